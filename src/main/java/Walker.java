/*
 * A projectile kept in fixed-point map coordinates, pixels shifted left 10 bits, that moves each
 * step by a BallField.directionOffsets entry times speed. tick sends kind 1 to advance and every
 * other kind to advanceChecked; both stop moving once the projectile meets a non-empty player box
 * and report done when burstFrame reaches 3. The first constructor takes its hit box from sprite
 * frame 24.
 */
import javax.microedition.lcdui.Graphics;

// moving object that is triggered by contact with the player
public class Walker extends TileActor {
 public int worldX;
 public int worldY;
 public int pathIndex;
 public int speed;
 public int shotKind;
 public int spanX;
 public int spanY;
 public int timer;
 int[] bounds = new int[4];
 int frameCounter;
 byte burstFrame;
 boolean triggered;
 /** Set once the projectile has hurt the player, so it hurts once. */
 boolean hit;
 short damage;

 /**
  * Needs GameScreen.actors to be non-empty: the first actor's sprite supplies the box when its
  * frame is 2, otherwise Ball.sprite2 does.
  */
 public Walker(int x, int y, int speed, int kind, int pathStart, int spanX,
	int spanY, int timer) {
	initBounds(x, y, speed, kind, pathStart, spanX, spanY, timer);
 }

 /**
  * Sets direction as well and copies the hit box from the bounds array as it stands at
  * construction; extra is not read.
  */
 public Walker(int x, int y, int speed, int kind, int pathIdx, int spanX,
	int spanY, int timer, int dir, int extra) {
	// Shifting by 10 stores 1/1024-pixel units, e.g. x 50 becomes 51200 and >> 10 gives back 50;
	// an offset of 1 with speed 1024 moves one pixel per step.
	worldX = x << 10;
	worldY = y << 10;
	shotKind = kind;
	this.speed = speed;
	this.pathIndex = pathIdx;
	this.spanX = spanX;
	this.spanY = spanY;
	hitLeft = (byte) bounds[0];
	hitTop = (byte) bounds[1];
	hitRight = (byte) bounds[2];
	hitBottom = (byte) bounds[3];
	this.timer = timer;
	direction = (byte) dir;
 }

 private void initBounds(int x, int y, int speed, int kind, int pathStart,
	int spanX, int spanY, int timer) {
	worldX = x << 10;
	worldY = y << 10;
	shotKind = kind;
	this.speed = speed;
	pathIndex = pathStart;
	this.spanX = spanX;
	this.spanY = spanY;
	if (((TileActor) GameScreen.actors.elementAt(0)).frame == 2) {
	 ((TileActor) GameScreen.actors.elementAt(0)).sprite.fillBounds(bounds,
		24, 1, 0);
	} else {
	 Ball.sprite2.fillBounds(bounds, 24, 1, 0);
	}
	hitLeft = (byte) bounds[0];
	hitTop = (byte) bounds[1];
	hitRight = (byte) bounds[2];
	hitBottom = (byte) bounds[3];
	this.timer = timer;
 }

 //-----------moving and interrelated events

 public boolean tick(BallField ll) {

	switch (shotKind) {
	 case 1:
		return advance(ll);
	 case 2:
		return advanceChecked(ll);
	 case 3:
		return advanceChecked(ll);
	 case 4:
		return advanceChecked(ll);
	 default:
		return advanceChecked(ll);
	}
 }

 public void drawAt(Graphics g, BallField ll) {

	switch (shotKind) {
	 case 1:
		break;
	 case 2:
		break;
	 case 3:
		if (!triggered) {
		 // Only kind 3 draws, and its triggered drawing advances burstFrame; tick returns true
		 // once that reaches 3.
		 ll.ballSprite.draw((worldX >> 10)
			- GameScreen.level.getScrollPxX(), (worldY >> 10)
			- GameScreen.level.getScrollPxY(), 1,
			frameCounter++ & 255, 0, g);
		} else {
		 ll.ballSprite.draw((worldX >> 10)
			- GameScreen.level.getScrollPxX(), (worldY >> 10)
			- GameScreen.level.getScrollPxY(), 2, burstFrame++,
			0, g);

		}
		break;
	 case 4:
		break;
	}
 }

 public boolean advanceChecked(BallField ll) {
	if (!triggered) {

	 this.worldX = (worldX + ll.directionOffsets[pathIndex][0] * speed);
	 this.worldY = (worldY + ll.directionOffsets[pathIndex][1] * speed);

	 // The player must have at least one nonzero box edge to trigger; the non-short-circuit | and
	 // & evaluate hitsPlayer on every call.
	 if ((GameScreen.player.boxRight != 0 | GameScreen.player.boxBottom != 0
		| GameScreen.player.boxLeft != 0 | GameScreen.player.boxTop != 0)
		& hitsPlayer(GameScreen.player)) {
		triggered = true;
	 }

	} else if (burstFrame == 3) {
	 return true;
	}
	return false;
 }

 public boolean advance(BallField ll) {
	if (!triggered) {

	 this.worldX = (worldX + ll.directionOffsets[pathIndex][0] * speed);
	 this.worldY = (worldY + ll.directionOffsets[pathIndex][1] * speed);

	 if ((GameScreen.player.boxRight != 0 | GameScreen.player.boxBottom != 0
		| GameScreen.player.boxLeft != 0 | GameScreen.player.boxTop != 0)
		& hitsPlayer(GameScreen.player)) {
		triggered = true;
	 }

	}

	if (burstFrame == 3) {
	 return true;
	}
	return false;
 }

 /**
  * Compares the projectile's box at its pixel map position with the player's box offsets added to
  * mapX and mapY, both in map coordinates.
  */
 boolean hitsPlayer(Player2 myPlayer) {
	if (overlaps((worldX >> 10) + hitLeft, (worldY >> 10) + hitTop,
		(worldX >> 10) + hitRight, (worldY >> 10) + hitBottom,
		myPlayer.mapX + myPlayer.boxLeft,
		myPlayer.mapY + myPlayer.boxTop,
		myPlayer.mapX + myPlayer.boxRight,
		myPlayer.mapY + myPlayer.boxBottom)) {
	 return true;
	}
	return false;
 }

 protected void update() {
 }

 protected boolean isReady() {
	return false;
 }
}
