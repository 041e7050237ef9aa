/*
 * A map item that falls 2 px per step until a tile stops it and, on touching the player, leaves
 * GameScreen.pickups and either adds gold for type 100 or enters the inventory through addSlot.
 * paint3 drives each frame: syncPosition turns map coordinates into screen ones from the level
 * scroll, loadFrames refreshes the hit box, the item is drawn, then stepForward moves it and
 * checks for pickup.
 */
import javax.microedition.lcdui.Graphics;

//items collected on the map

public class Pickup extends TileActor {
 private short imageId;
 private short itemType;

 public Pickup(short itemType, short imageId) {
	this.itemType = itemType;
	this.imageId = imageId;
 }

 /**
  * Both boxes are compared in screen coordinates, so both actors need up-to-date screenX and
  * screenY.
  */
 boolean collidesWith(Player2 myPlayer) {
	if (overlaps(screenX + hitLeft, screenY + hitTop, screenX + hitRight,
		screenY + hitBottom, myPlayer.screenX + myPlayer.hitLeft,
		myPlayer.screenY + myPlayer.hitTop, myPlayer.screenX
			+ myPlayer.hitRight, myPlayer.screenY
			+ myPlayer.hitBottom)) {
	 return true;
	}
	return false;

 }

 protected void syncPosition() {
	screenX = (short) (mapX - GameScreen.level.getScrollPxX());
	screenY = (short) (mapY - GameScreen.level.getScrollPxY());
 }

 public void loadFrames() {

	int[] collisionRect = new int[4];
	// Gold takes its box from digitFont frame 12 for its direction; other items use a fixed box 19
	// px wide and 20 px high.
	if (itemType == 100) {
	 GameScreen.digitFont.fillBounds(collisionRect, 12, 1, direction);
	} else {
	 collisionRect[0] = 0;
	 collisionRect[1] = 0;
	 collisionRect[2] = 19;
	 collisionRect[3] = 20;
	}
	hitLeft = collisionRect[0];
	hitTop = collisionRect[1];
	hitRight = collisionRect[2];
	hitBottom = collisionRect[3];
	hitWidth = hitRight - hitLeft;
	hitHeight = hitBottom - hitTop;
 }

 public void paint3(Graphics g) {

	syncPosition();
	loadFrames();
	if (itemType == 100) {
	 GameScreen.digitFont.draw(screenX + GameScreen.labelOffsetX,
		screenY + GameScreen.labelOffsetY, 0, ++animFrame & 255, 0, g);
	} else {
	 GameScreen.drawIconAt(screenX + GameScreen.labelOffsetX, screenY
		+ GameScreen.labelOffsetY, imageId);
	}
	stepForward();
 }

 public void stepForward() {
	this.mapY += 2;
	// Tile results 1, 2 or 3 undo the fall, keeping the item resting on that tile.
	if (checkTileHit() == 1 || checkTileHit() == 2
		|| checkTileHit() == 3) {
	 mapY -= 2;
	}
	if (collidesWith(GameScreen.player)) {
	 // Item 100 raises gold by imageId instead of entering the inventory.
	 if (itemType == 100) {

		GameScreen.player.gold += imageId;
		GameScreen.showWarning = true;
		GameScreen.messageCode = itemType;

	  GameScreen.messageNumber = imageId;

		GameScreen.pickups.removeElement(this);
	 } else {
		GameScreen.showWarning = true;
		GameScreen.messageCode = itemType;
		GameScreen.inventory.addSlot(itemType, 1);
		GameScreen.pickups.removeElement(this);
		// The first pickup of item 45 switches to the stone's dialogue; stoneFound stops repeats.
		if (!GameScreen.stoneFound && itemType == 45) {
		 GameScreen.dialogue = GameScreen.stoneDialogue;
		 GameScreen.levelStarted = true;
		 GameScreen.stoneFound = true;
		}

	 }
	}
 }

 protected void update() {
 }

 protected boolean isReady() {
	return false;

 }
}
