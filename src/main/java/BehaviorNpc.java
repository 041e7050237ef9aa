/**
 * Patrolling NPC state machine keyed on kind, with update2 dispatching each frame. In walk states
 * 2 and 3, chaseOrAttack closes on the player, starts a turn (18/19) that ends back in walking, or
 * wanders back and forth. If the player's checkFrameEnd is true during attack state 20 or 21, the
 * NPC runs the chain 44/45, 38/39, 4/5, 40/41 back to walking. Blocked ground switches it to
 * 54/55, which walk left until walkLeft returns true. update forces 42, which walks left and then
 * drops loot and removes the actor.
 */
public class BehaviorNpc extends Actor{
	
	boolean useTable;
	int behavior;
	int[][] behaviorTable;
	/**
	 * Length of one wander leg, re-rolled by randomizeRange on each turn.
	 */
	private int wanderRange = 200;
	private int wanderOffset;
	private byte wanderStep;
	private int chaseRange = 160;
	private int attackRange;
	
	
	public void init(short[] npcData)
	{
		xpReward = 12;
		cooldownMs = 150;
		stepSize = 2;
		boxSize = 10;
		randomizeRange();
		wanderOffset = wanderRange;
		wanderStep = stepSize;
		startVertical = 19;
		verticalSpeed = startVertical;
		fallStep = -5;
		// frame is read before loadData. Other frames keep attackRange at 0 and chaseRange at
		// 160.
		if(frame == 0)
		{
			attackRange = 40;
			chaseRange = 40;
		}
		else if(frame == 4)
		{
			attackRange = 70;
			chaseRange = 70;
		}
		applyStats(npcData);
		// Set directly rather than through setState, so animFrame and animIndex are not reset
		// here.
		kind = 2;
	}
	protected void update()
	{
		if(kind != 42)
			setState((byte)42);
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
		case 2:
		case 18:
				setState((byte)20);
				return true;
		case 3:
		case 19:
				setState((byte)21);
			return true;
		case 20:
			return true;
		case 21:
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
		case 2:
		case 3:
			animIndex = 0;
			break;
		case 18:
		case 19:
			animIndex = 1;
			break;
		case 20:
		case 21:
			animIndex = 2;
			break;
		case 44:
		case 45:
			animIndex = 3;
			break;
		case 38:
		case 39:
			animIndex = 4;
			break;
		case 4:
		case 5:
			animIndex = 5;
			break;
		case 42:
			animIndex = 7;
			break;
		case 40:
		case 41:
			animIndex = 8;
			break;
		}
	}
	
	public void update2()
	{
		switch(kind)
		{
		case 2:
						chaseOrAttack();
			break;
		case 3:
						chaseOrAttack();
			break;
		case 4:
						if(isAnimEnd())
							setState((byte)40);
						break;
		case 5:
						if(isAnimEnd())
							setState((byte)41);
						break;
		case 18:
						if(isAnimEnd())
							setState((byte)2);
						break;
		case 19:
						if(isAnimEnd())
							setState((byte)3);
						break;
		case 20:
						if(!ready)
							isReady(this);
						// A true checkFrameEnd on the player takes precedence over the end of this
						// attack animation.
						if(GameScreen.player.checkFrameEnd())
						{
							setState((byte)44);
							ready = true;
						}
						else if(isAnimEnd())
						{
							setState((byte)2);
							ready = true;
						}
						break;
		case 21:
						if(!ready)
							isReady(this);
						if(GameScreen.player.checkFrameEnd())
						{
							setState((byte)45);
							ready = true;
						}
						else if(isAnimEnd())
						{
							setState((byte)3);
							ready = true;
						}
						break;
		case 38:
						pushDown();
								if(walkLeft())
									setState((byte)4);
								break;
		case 39:
						pushUp();
								if(walkLeft())
									setState((byte)5);
								break;
		case 40:
						if(isAnimEnd())
							setState((byte)2);
						break;
		case 41:
						if(isAnimEnd())
							setState((byte)3);
						break;
		// Stays 42 until walkLeft reports true; 43 then drops loot and removes the actor on the
		// next update.
		case 42: 
							if(walkLeft())
								setState((byte)43);
								break;
		case 43: dropItems();
						GameScreen.actors.removeElement(this);
						break;
		case 44:
					pushDown();
							if(walkRight())
								setState((byte)38);
							break;
		case 45:
					pushUp();
							if(walkRight())
								setState((byte)39);
							break;
		case 55:
							if(walkLeft())
								setState((byte)3);
							break;
		case 54:
							if(walkLeft())
								setState((byte)2);
							break;
		}
	}
	
	public void randomizeRange()
	{
		switch(Math.abs(random.nextInt()%5))
		{
		case 0: wanderRange = 140;
						break;
		case 1: wanderRange = 80;
						break;
		case 2: wanderRange = 180;
						break;
		case 3: wanderRange = 50;
						break;
		case 4: wanderRange = 110;
						break;
		}
	}
	
	/**
	 * Rolls 0 to 4 and takes the behaviour of the first row whose column 0 exceeds the roll: with
	 * {{2,0},{5,1}}, rolls 0–1 give 0 and rolls 2–4 give 1. If no row exceeds the roll, behavior
	 * stays unchanged.
	 */
	public void chooseBehavior(int[][] table)
	{
		int behaviorChance = Math.abs(random.nextInt()%5);

		for(int i = 0; i < table.length; i++)
		{
			if(behaviorChance < table[i][0])
			{
				behavior = table[i][1];
				break;
			}
		}
	}
	/**
	 * When useTable is set, this call only picks a behaviour; the switch runs only when useTable
	 * is clear.
	 */
	protected void runBehavior()
	{
		if(useTable)
			chooseBehavior(behaviorTable);
		else
		{
			switch(behavior)
			{
			case 0: moveTowardPlayer();
					break;
			case 1: attackOrChase();
					break;
			case 2: behaviorWait();
					break;
			case 3: behaviorGuard();
					break;
			case 4: behaviorFlee();
					break;
			}
		}
	}
	protected void moveTowardPlayer()
	{
		if(Math.abs(mapX - GameScreen.player.mapX) > attackRange)
		{
			if(mapX - GameScreen.player.mapX < 0)
			{
				setMirrored(false);
				setState((byte)2);
				stepForward();
			}
			else
			{
				setMirrored(true);
				setState((byte)3);
				stepForward();
			}
		}
	}
	/**
	 * Same logic as chaseOrAttack.
	 */
	protected void attackOrChase()
	{
		boolean approach = false;
		final short dist = (short)(GameScreen.player.mapX - mapX);
		final short distY = (short)(mapY - GameScreen.player.mapY);
		boolean below = GameScreen.player.mapY >= mapY + hitTop;
		if(Math.abs(dist) < chaseRange && distY >= 0 && below)//get into range
			approach = true;

		if(dist > 0 && approach && health > 0 )//get into range
		{							//walk right
			if(Math.abs(dist) <= attackRange)
			{// attack
				if(kind != 19)
				{
					setMirrored(true);
					setState((byte)19);
				}
			}
			else
			{
				if(checkTileHit() == 0)
					kind = 55;
				else if(kind != 3)
				{
					setMirrored(true);
					setState((byte)3);
				}
				stepForward();
			}
		}
		else if( dist < 0 && approach && health > 0)//get into range
		{							//walk left
			if(Math.abs(dist) <= attackRange )
			{
				if(kind != 18 && isAnimEnd())
				{
					setMirrored(false);
					setState((byte)18);
				}
			}
			else
			{
				if(checkTileHit() == 0)
					kind = 54;
				else if(kind != 2)
				{
					setMirrored(false);
					setState((byte)2);
				}
				stepForward();
			}
		}
		else if(!approach && health > 0)
		{
			wander();
		}
	}
	protected void behaviorWait()
	{
		
	}
	protected void behaviorGuard()
	{
		
	}
	protected void behaviorFlee()
	{
		
	}
	
	protected void chaseOrAttack()
	{
		boolean approach = false;
		final short dist = (short)(GameScreen.player.mapX - mapX);
		final short distY = (short)(mapY - GameScreen.player.mapY);
		boolean below = GameScreen.player.mapY >= mapY + hitTop;
		// Approach needs the player within chaseRange horizontally, with player.mapY from mapY +
		// hitTop up to mapY.
		if(Math.abs(dist) < chaseRange && distY >= 0 && below)//get into range
			approach = true;

		if(dist > 0 && approach && health > 0 )//get into range
		{							//walk right
			if(Math.abs(dist) <= attackRange)
			{// attack
				if(kind != 19)
				{
					setMirrored(true);
					setState((byte)19);
				}
			}
			else
			{
				// kind is set without setState, so the current animation carries on while state 55
				// walks left.
				if(checkTileHit() == 0)
					kind = 55;
				else if(kind != 3)
				{
					setMirrored(true);
					setState((byte)3);
				}
				stepForward();
			}
		}
		else if( dist < 0 && approach && health > 0)//get into range
		{							//walk left
			if(Math.abs(dist) <= attackRange )
			{
				if(kind != 18 && isAnimEnd())
				{
					setMirrored(false);
					setState((byte)18);
				}
			}
			else
			{
				if(checkTileHit() == 0)
					kind = 54;
				else if(kind != 2)
				{
					setMirrored(false);
					setState((byte)2);
				}
				stepForward();
			}
		}
		else if(!approach && health > 0)
		{
			wander();
		}
	}
	
	private void turnAround()
	{
		if(mirrored)
		{
			setMirrored(false);
			setState((byte)2);
			randomizeRange();
		}
		else
		{
			setMirrored(true);
			setState((byte)3);
			randomizeRange();
		}
	}
	
	/**
	 * Moves wanderOffset by wanderStep each call and reverses at either bound, flipping the step's
	 * sign. With wanderRange 80 and stepSize 2, the offset counts down from 80 and reaches -2 on
	 * the 41st call, where it is reset to 0 and the actor turns. turnAround re-rolls wanderRange,
	 * so an offset above the new range turns again on the next call. stepForward runs on every
	 * call.
	 */
	private void wander()
	{
		wanderOffset-= wanderStep;
		if(snapToTile() == 1 || isOffMap() || checkTileHit()==0)
		{
			turnAround();
		}
		else if(wanderOffset < 0)
		{
			wanderStep = (byte)-stepSize;
			wanderOffset = 0;
			turnAround();
		}
		else if(wanderOffset > wanderRange)
		{
			wanderStep = stepSize;
			wanderOffset = wanderRange;
			turnAround();
		}
		stepForward();
	}
}
