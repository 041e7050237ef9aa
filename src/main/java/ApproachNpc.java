/**
 * State machine for an NPC that turns toward the player without changing its own position. update2
 * dispatches on kind, and every kind it does not list falls to approach. approach picks walk state
 * 0 or 1, or turn state 18 or 19 within 40 pixels. Turns end in walk states, and attack states 20
 * and 21 end in 2 or 3. update forces 42, which counts up to 43, where loot drops and the actor is
 * removed.
 */
public class ApproachNpc extends Actor{

	public void init(short[] npcData)
	{
		cooldownMs = 150;
		stepSize = 2;
		boxSize = 5;
		applyStats(npcData);
	}
	protected void update()
	{
		if(kind != 42)
			kind = 42;
	}
	protected boolean isReady()
	{
		if(kind == 42)
			return true;
			return false;
	}
	public boolean decideState()
	{
		switch(kind)
		{
		case 0:
		case 19:
			setState((byte)21);
			return true;
		case 1:
		case 18:
			setState((byte)20);
			return true;
		case 20:
			setState((byte)21);
			return true;
			
		case 21:
			setState((byte)21);
			return true;
			
		}
		return false;
	}
	public void setState(byte sN)
	{
		animFrame = 0;
		kind = sN;
		selectSprite();
		lastFrame = (byte)sprite.animations[animIndex].length;
	}
	/**
	 * Kinds not listed here, such as 2 and 3, keep the previous animIndex.
	 */
	private void selectSprite()
	{
		switch(kind)
		{
		
		case 0:
		case 1:
			animIndex = 0;
			break;
		case 18:
		case 19:
			animIndex = 1;
			break;
		case 20:
		case 21:
			animIndex = 2; //attack animation
			break;
			
		}
	}
	
	public void update2()
	{
		switch(kind)
		{
		
		case 18:
						if(isAnimEnd())
							setState((byte)1);
						break;
		case 19:
						if(isAnimEnd())
							setState((byte)0);
						break;
		case 20:
						if(!ready)
							isReady(this);
						if(isAnimEnd())
						{
							setState((byte)2);
							ready = true;
						}
						break;
		case 21:
						if(!ready)
							isReady(this);
						if(isAnimEnd())
						{
							setState((byte)3);
							ready = true;
						}
						break;
					
		case 42: kind++;
							break;
		case 43: dropItems();
						GameScreen.actors.removeElement(this);
						break;
		
		default: approach();
					break;
		}
	}
	
	/**
	 * Acts only within 200 pixels horizontally while health is above 0; when the x values are
	 * equal nothing changes.
	 */
	protected void approach()
	{ 
		boolean approach = false;
		final short dist = (short)(GameScreen.player.mapX - mapX);
		if(Math.abs(dist) < 200)
			approach = true;
		if(dist>0 && approach && health>0 )//get into range
		{							//walk right
			if(Math.abs(dist) <= 40)
			{// attack
				if(kind != 19 && isAnimEnd())
				{
					setMirrored(true);
					setState((byte)19);
				}
			}
			else
			{
				if(kind != 0 )
				{
					setMirrored(true);
					setState((byte)0);
				}
			}
		}
		else if( dist<0 && approach && health>0 )//get into range
		{							//walk left
			if(Math.abs(dist) <= 40 )
			{
				if(kind != 18 && isAnimEnd())
				{
					setMirrored(false);
					setState((byte)18);
				}
			}
			else
			{
				if(kind != 1)
				{
					setMirrored(false);
					setState((byte)1);
				}
			}
		}
	}
}
