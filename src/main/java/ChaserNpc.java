/*
 * Chasing NPC that waits in state 1, calling chase once the player is within 100 pixels
 * horizontally, then moves in states 44 and 45 with a bobbing step. chase runs a cycle.
 * approachPlayer closes in and descends until it touches the player or reaches depth, then sets
 * stopped. retreat rises to y 50 and sets pausing, and a one-second timer clears both flags.
 * update forces 42, which removes the actor on the following update without dropping loot.
 */
import game.engine.core.GameCanvas;

public class ChaserNpc extends Actor{
	private byte tickCounter;
	private final byte maxCooldown = 100;
	private final short detectRange = 1000;
	private long timerStart;
	private boolean timerRunning;
	private boolean stopped;
	private final byte moveSpeed2 = 50;
	private boolean pausing;
	
	public void init(short[] npcData)
	{
		cooldownMs = 150;
		stepSize = 3;
		applyStats(npcData);
		setState((byte)1);
	}
	protected void update()
	{
		if(kind != 42)
			setState((byte)42);
	}
	protected boolean isReady()
	{
		if(kind == 42 || kind == 43)
			return true;
		return false;
	}
	private void approachPlayer()
	{
		if(mapX < GameScreen.player.mapX){
			if(kind != 45)
			{
				setState((byte)45);
			}
			// Moves only while the step stays short of the player's x: with stepSize 3, going from
			// x 90 toward 100 it moves to 94, then 98, and stops there.
			if(mapX+stepSize+1 < GameScreen.player.mapX)
				mapX+= stepSize+1;
		}
		else
		{
			if(kind != 44)
			{
				setState((byte)44);
			}
			if(mapX-stepSize-1 >= GameScreen.player.mapX)
				mapX-= stepSize+1;
		}
		// Descends by stepSize+2 until mapY reaches player.mapY + hitTop/2; reaching that depth,
		// or touching the player, sets stopped so chase switches to retreat.
		if(mapY<GameScreen.player.mapY+GameScreen.player.hitTop/2)
			mapY+= stepSize+2;
		else
			stopped = true;
				
		if(collidesWith(GameScreen.player))
		{
			stopped = true;
		}
	}
	private void retreat()
	{
		stepForward();
		if(mapY > 50)
			mapY-= stepSize;
		if(mapY <= 50)
			pausing = true;
	}
	public boolean decideState()
	{
		switch(kind)
		{
		case 20:
		case 44:
			setState((byte)20);
			return true;
		case 21:
		case 45:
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
	private void selectSprite()
	{
		switch(kind)
		{
		case 20:
		case 21:
			animIndex = 1;
			break;
		case 44:
		case 45:
			animIndex = 0;
			break;
			
		case 0:
		case 1:
			animIndex = 2;
			break;
			
		}
	}
	
	public void update2()
	{
		switch(kind)
		{
		case 1: //if player is nearby, start chasing
						if(Math.abs((short)(GameScreen.player.mapX - mapX)) < 100)
							chase();
						break;
		case 20:
					if(!ready)
						isReady(this);
					if(isAnimEnd())
					{
						setState((byte)44);
						ready = true;
					}
					break;
		case 21:
					if(!ready)
						isReady(this);
					if(isAnimEnd())
					{
						setState((byte)45);
						ready = true;
					}
					break;
		case 42:
			kind++;
							break;
		case 43: GameScreen.actors.removeElement(this);
						break;
		case 44:
						setMirrored(false);
						chase();
						animateStep();
						break;
		case 45:
						setMirrored(true);
						chase();
						animateStep();
						break;
		}
	}
	/**
	 * Bobs over a 20-tick cycle: mapY decreases by 1 for ticks 0–9 and increases by 1 for ticks
	 * 10–19, netting zero.
	 */
	private void animateStep()
	{
		if(tickCounter < 10)
			mapY--;
		else
			mapY++;
		tickCounter++;
		tickCounter %= 20;
	}

	protected void chase() {
		final short dist = (short)(GameScreen.player.mapX - mapX);
		
		// after retreating, hold position for one second
		if(pausing)
		{
			if(!timerRunning)
			{
				timerRunning = true;
				timerStart = System.currentTimeMillis();
			}
			if(System.currentTimeMillis() - timerStart >= 1000)
			{
				timerRunning = false;
				stopped = false;
				pausing = false;
			}
		}
		if((!pausing && stopped))
			retreat();
		// The close-range approach is skipped while the pause timer runs; during the pause the
		// next branch keeps stepping in the current direction for states 44 and 45.
		if(Math.abs(dist)<100 && !timerRunning ) //close enough
		{
				if(!stopped)
					approachPlayer();
		}
		else if((Math.abs(dist) < GameCanvas.screenWidth && Math.abs(dist) >= 100) || timerRunning)
		{
			if(!timerRunning)
			{//get into range
					if(dist >= 0)
					{								//walk right
						if(kind != 45)
						{
							setState((byte)45);
							setMirrored(true);
						}
						stepForward();
					}
					else
					{									//walk left
						if(kind != 44)
						{
							setState((byte)44);
							setMirrored(false);
						}
						stepForward();
					}
			}
			else{
				switch(kind)
				{
				case 44:
								stepForward();
								break;
				case 45:
								stepForward();
								break;
				}
			}
		}
	}
	/**
	 * Unlike Actor.stepForward, this has no tile check that undoes the step.
	 */
	protected void stepForward() {
		if(mirrored)
		{
			mapX+= stepSize;
			cameraX = GameScreen.level.getScrollPxX();
			screenX = (short)(mapX - cameraX);
		}
		else
		{
			mapX-= stepSize;
			cameraX = GameScreen.level.getScrollPxX();
			screenX = (short)(mapX - cameraX);
		}
	}
}
