/*
 * Abstract base for map NPCs: each subclass supplies init, decideState and update2, and this class
 * holds the helpers those state machines call. Movement steps change mapX, undo the step when
 * snapToTile reports a blocked tile, and keep screenX in line with the level scroll. Attack and
 * fire cooldowns are timestamps polled each frame. On death, dropItems rolls loot from GameScreen
 * tables into GameScreen's pickups and effects lists. loadSprite lets actors of one type share
 * their images.
 */
import java.util.Enumeration;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import game.engine.core.AnimatedSprite;
import game.engine.core.ResourceLoader;

public abstract class Actor extends TileActor
{

	protected byte xpReward;
	protected short cooldownMs;
	protected long lastAttackTime;
	protected boolean ready = true;
	protected boolean fireReady = true;
	protected short fireDelay;
	protected long lastFireTime;
	protected boolean attacking;
	protected boolean attackStarted;
	/**
	 * Milliseconds an attack stays active once updateAttacking starts timing it.
	 */
	protected short attackDuration = 400;
	protected long attackStartTime;
	static Random random = new Random();
	static Bonus bonus;
	static boolean globalFlag;
	byte level = 1;
	/** A size set by each kind when it starts; nothing reads it. */
	protected byte boxSize;
	
	protected abstract void init(short[] objectData);
	protected void dropItems()
	{
		// dropChance is 0–49 and is compared with dropChances[frame][dropSelector]. An entry of 10
		// drops with 11 chances in 50, and any entry of 49 or more always drops.
		int dropChance = Math.abs(random.nextInt()%50);
		int arrayLength = GameScreen.dropGoods[frame].length;
		// dropGoods[frame] must not be empty, because a length of 0 makes the remainder throw
		// ArithmeticException.
		int dropSelector = Math.abs(random.nextInt()%arrayLength);
		if(dropChance <= GameScreen.dropChances[frame][dropSelector])
		{
			short soC = GameScreen.dropGoods[frame][dropSelector];
			short soD = GameScreen.goodsTable[soC][3];
			TileActor cl = new Pickup(soC, soD);
			cl.setMapX(mapX);
			cl.setWaypoint((short)(mapY-20));
			GameScreen.pickups.addElement(cl);
			if(Math.abs(random.nextInt()%5) == 0)// 1 in 5 chance
			{
				// The extra pickup's amount grows with level: at level 2 it is 20*2*2 plus 1 to 10
				// times 2, so 82 to 100.
				cl = new Pickup((short)100, (short)(20*level*level + (Math.abs(random.nextInt()%10) + 1) * level));
				cl.setMapX((short)(mapX-10));
				cl.setWaypoint((short)(mapY-20));
				GameScreen.pickups.addElement(cl);
			}
		}
		// Runs whether or not anything dropped.
		addEffect();
	}
	protected abstract boolean decideState();
	protected abstract void update2();
	/**
	 * Points the player's target at this actor's x and adds a Bonus effect at the player's
	 * offsetY, facing this actor's direction.
	 */
	protected void addEffect()
	{
		GameScreen.player.setTargetX(mapX);
		Bonus ar1 = new Bonus(mapX,GameScreen.player.offsetY, direction, (byte)8);
		GameScreen.effects.addElement(ar1);
	}
	protected void updateScreenPos()
	{
		screenX = (short)(mapX - GameScreen.level.getScrollPxX());
		screenY = (short)(mapY - GameScreen.level.getScrollPxY());
	}
	
	/**
	 * Actors of the same type (frame) share one image set: the first match in GameScreen.actors is
	 * copied and its images shared, and six images are loaded only when no match exists. The
	 * reader is closed on both paths.
	 */
	protected void loadSprite(byte secondRow, byte levelActor, ResourceLoader ri)
	{
		ri.open("/npc"+levelActor);
		Enumeration tempElem = GameScreen.actors.elements();
		while(tempElem.hasMoreElements())
		{
			Actor tempNPC = (Actor)tempElem.nextElement();
			if(levelActor == tempNPC.getType())
			{
				// reuse the images of an already loaded actor of the same type
				sprite = new AnimatedSprite(tempNPC.sprite);
				sprite.shareImages(tempNPC.sprite);
				ri.close();
				return;
			}
		}
		sprite = new AnimatedSprite(ri,0);
		sprite.setImages(ri.loadImages(6));
		ri.close();
	}
	protected void setType(byte t)
	{
		frame = t;
	}
	protected byte getType()
	{
		return frame;
	}
	protected short getXpReward()
	{
		return (short)(xpReward*GameScreen.speedMultiplier);
	}
	protected int getCharge()
	{
		return charge;
	}
	/**
	 * mirrored steps right by stepSize, otherwise left; if snapToTile then returns 1 the step is
	 * undone, and screenX is recomputed for the final position.
	 */
	protected void stepForward()
	{
		if(mirrored)
		{
			mapX+= stepSize;
			cameraX = GameScreen.level.getScrollPxX();
			screenX = (short)(mapX - cameraX);
			if(snapToTile() == 1)
				mapX-= stepSize;
			cameraX = GameScreen.level.getScrollPxX();
			screenX = (short)(mapX - cameraX);
		}
		else
		{
			mapX-= stepSize;
			cameraX = GameScreen.level.getScrollPxX();
			screenX = (short)(mapX - cameraX);
			if(snapToTile() == 1)
				mapX+= stepSize;
			cameraX = GameScreen.level.getScrollPxX();
			screenX = (short)(mapX - cameraX);
		}
	}
	protected void moveRight()
	{
		mapX+= 5;
		cameraX = GameScreen.level.getScrollPxX();
		screenX = (short)(mapX - cameraX);
		// The 5-pixel step is also undone when it leaves the map.
		if(snapToTile() == 1 || isOffMap())
			mapX-= 5;
		cameraX = GameScreen.level.getScrollPxX();
		screenX = (short)(mapX - cameraX);
	}
	protected void moveLeft()
	{
		mapX-= 5;
		cameraX = GameScreen.level.getScrollPxX();
		screenX = (short)(mapX - cameraX);
		if(snapToTile() == 1 || isOffMap())
			mapX+= 5;
		cameraX = GameScreen.level.getScrollPxX();
		screenX = (short)(mapX - cameraX);
	}
	/**
	 * Only sets ready back to true, once more than cooldownMs milliseconds have passed since
	 * lastAttackTime; it never clears the flag.
	 */
	protected boolean isReady(Actor act)
	{
		if(System.currentTimeMillis() - lastAttackTime > cooldownMs)
			ready = true;
		return ready;
	}
	protected void setAttacking(boolean att)
	{
		attacking = att;
	}
	protected boolean isAttacking()
	{
		return attacking;
	}
	/**
	 * The first call while attacking records the start time, and later calls end the attack after
	 * attackDuration ms. Returns true on every call made while attacking, including the one that
	 * ends it.
	 */
	protected boolean updateAttacking()
	{
		if(attacking)
		{
			if(!attackStarted)// attack animation started
			{
				attackStarted = true;
				attackStartTime = System.currentTimeMillis();
			}
			else// currently animating
			{
				if(System.currentTimeMillis() - attackStartTime > attackDuration)
				{
					attacking = false;
					attackStarted = false;
				}
			}
			return true;
		}
		else
			return false;
	}
	/**
	 * Returns true and starts the delay when a shot may fire. After fireDelay ms the next call
	 * only re-arms the flag and still returns false: with fireDelay 500, a shot at 0 and calls at
	 * 600 and 620 fire again at 620.
	 */
	protected boolean checkFireCooldown()
	{
		if(fireReady)
		{
			fireReady = false;
			lastFireTime = System.currentTimeMillis();
			return true;
		}
		else// not ready
		{
			if(System.currentTimeMillis() - lastFireTime > fireDelay)// ready
			{
				fireReady = true;
			}
			return false;
		}
	}
	protected void render(Graphics g)
	{
		updateScreenPos();
		advanceAnim();
		if(!dying)
		{
			lastFrame = (byte)sprite.animations[animIndex].length;
			dying = true;
		}
		// skip drawing when outside the visible area
		if(screenX < -30 || screenX > GameScreen.level.getViewWidth()+30 || screenY < -30 || screenY > GameScreen.level.getViewHeight()+30)
			return;
		sprite.draw(
				screenX+GameScreen.labelOffsetX, screenY+GameScreen.labelOffsetY,
				animIndex, animFrame, direction, g
				);
	}
	
	/**
	 * Draws with the position and frame from the last render, without advancing the animation or
	 * culling.
	 */
	public void paint2(Graphics g)
	{
		sprite.draw(
				screenX+GameScreen.labelOffsetX, screenY+GameScreen.labelOffsetY,
				animIndex, animFrame, direction, g
				);
	}

}
