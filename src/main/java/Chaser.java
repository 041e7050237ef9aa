/*
 * Runs one ground enemy as a numeric state machine: kind picks both the animation, through
 * setAnimation, and the per-tick branch in update2, with even kinds unmirrored and odd kinds
 * mirrored. While walking, chasePlayer either patrols through wander or closes in and switches to
 * an attack state. The attack state launches an arcing projectile held in startX, startY, stage,
 * frameIndex, stepCount and finished. After the state switch, attackStep runs on every tick while
 * projectileFlying is set, moving the projectile, testing it against tiles through the tile-scan
 * helpers and damaging the player on contact. update forces kind 42, which ends in item drops and
 * removal from GameScreen.actors.
 */
import game.engine.core.GameCanvas;

public class Chaser extends Actor {
	boolean hit = false;
	boolean projectileFlying = false;
	/**
	 * Animation drawn for the projectile: 3 during flight, 4 for the impact sequence; attackStep
	 * puts it back to 3 when a shot ends.
	 */
	byte stage = 3;
	byte frameIndex = 0;
	int stepX = 5;
	/**
	 * Signed vertical step for the projectile's next tick, negative while rising; set back to -10
	 * for each new shot.
	 */
	int stepCount = -10;
	boolean finished = false;
	int startX;
	int startY;
	boolean facingRight;
	/**
	 * Projectile box offsets {left, top, right, bottom} relative to startX and startY, filled by
	 * captureHitbox.
	 */
	int[] hitBox = new int[4];
	/**
	 * Upper bound of the patrol counter pos; pickSpeed replaces it at init and on every
	 * turnAround.
	 */
	private int rangeMax = 200;
	/**
	 * Patrol counter that wander moves by dir each tick and keeps between 0 and rangeMax.
	 */
	private int pos;
	private byte dir;
	/**
	 * Horizontal pixel distances: the player is noticed within detectRange and attacked within
	 * attackRange.
	 */
	private int detectRange = 160;
	private int attackRange = 100;

	public void init(short[] stats) {
		xpReward = 12;
		cooldownMs = 150;
		stepSize = 2;
		boxSize = 10;
		pickSpeed();
		// pos starts at rangeMax with dir positive, so the first patrol leg counts pos down toward
		// 0.
		pos = rangeMax;
		dir = stepSize;
		startVertical = 19;
		verticalSpeed = startVertical;
		fallStep = -5;
		// Frame 0 gets a 40 px attack range and frame 4 gets 80 px; every other frame keeps 100.
		if (frame == 0)
			attackRange = 40;
		else if (frame == 4)
			attackRange = 80;
		applyStats(stats);
		// kind is assigned directly, not through setState, so animIndex and lastFrame are not
		// refreshed here.
		kind = 2;
	}

	/**
	 * The kind check keeps repeated calls from restarting the state-42 animation.
	 */
	protected void update() {
		if (kind != 42) {
			setState((byte) 42);
		}
	}

	protected boolean isReady() {
		if (kind == 42) {
			return true;
		}
		return false;
	}

	/**
	 * Walking or attacking states move to the same-facing state 20 or 21 and return true; 20 and
	 * 21 return true without restarting, and any other state returns false.
	 */
	public boolean decideState() {
		switch (kind) {
		case 2:
		case 18:
			setState((byte) 20);
			return true;

		case 3:
		case 19:
			setState((byte) 21);
			return true;

		case 20:
			return true;

		case 21:
			return true;
		}
		return false;
	}

	/**
	 * Math.abs of nextInt() % 5 gives 0 to 4, so rangeMax becomes one of 140, 80, 180, 50 or 110.
	 */
	public void pickSpeed() {
		switch (Math.abs(Actor.random.nextInt() % 5)) {
		case 0:
			rangeMax = 140;
			break;

		case 1:
			rangeMax = 80;
			break;

		case 2:
			rangeMax = 180;
			break;

		case 3:
			rangeMax = 50;
			break;

		case 4:
			rangeMax = 110;
			break;
		}
	}

	/**
	 * Restarts the animation: animFrame goes to 0 and lastFrame to the chosen animation's length,
	 * which the launch timing in update2 counts against. A kind with no case in setAnimation keeps
	 * the previous animIndex.
	 */
	public void setState(byte kind) {
		animFrame = 0;
		this.kind = kind;
		setAnimation();
		lastFrame = (byte) sprite.animations[animIndex].length;
	}

	private void setAnimation() {
		switch (kind) {
		case 2:
		case 3:
			animIndex = 0;
			break;
		case 4:
		case 5:
			animIndex = 5;
			break;
		case 44:
			animIndex = 8;
			break;
		case 45:
			animIndex = 8;
			break;
		case 20:
		case 21:
			animIndex = 1;
			break;
		case 18:
		case 19:
			animIndex = 2;
			break;
		case 42:
			animIndex = 7;
			break;
		case 40:
		case 41:
			animIndex = 6;
			break;
		case 38:
		case 39:
			animIndex = 9;
			break;
		default:
			break;
		}
	}

	/**
	 * Called once per tick; each case continues its state or moves on when its animation or walk
	 * finishes. From 20 the chain runs 44, 38, 4, 40 and back to 2 (odd kinds on the mirrored
	 * side), and 44, 45, 38 and 39 also call pushDown or pushUp every tick.
	 */
	public void update2() {
		switch (kind) {
		case 2:
			chasePlayer();
			break;

		case 3:
			chasePlayer();
			break;

		case 18: {
			// The projectile launches when 15 frames of the attack animation remain; with a
			// 20-frame animation that is at animFrame 5.
			if (lastFrame - animFrame == 15) {
				captureHitbox();
				projectileFlying = true;
			}
			if (isAnimEnd()) {
				setState((byte) 2);
			}
			break;
		}

		case 19: {
			if (lastFrame - animFrame == 15) {
				captureHitbox();
				projectileFlying = true;
			}
			if (isAnimEnd()) {
				setState((byte) 3);
			}
			break;
		}

		case 20: {
			// isReady(this) is repeated each tick until ready is set, which happens only when this
			// state leaves.
			if (!ready) {
				isReady(this);
			}
			// When checkFrameEnd reports true, the break skips the animation-end branch.
			if (GameScreen.player.checkFrameEnd()) {
				setState((byte) 44);
				ready = true;
				break;
			}
			if (isAnimEnd()) {
				setState((byte) 2);
				ready = true;
			}
			break;
		}

		case 21: {
			if (!ready) {
				isReady(this);
			}
			if (GameScreen.player.checkFrameEnd()) {
				setState((byte) 45);
				ready = true;
				break;
			}
			if (isAnimEnd()) {
				setState((byte) 3);
				ready = true;
			}
			break;
		}

		case 38:
			pushDown();
			if (walkLeft()) {
				setState((byte) 4);
			}
			break;

		case 39:
			pushUp();
			if (walkLeft()) {
				setState((byte) 5);
			}
			break;

		case 4:
			if (isAnimEnd()) {
				setState((byte) 40);
			}
			break;

		case 5:
			if (isAnimEnd()) {
				setState((byte) 41);
			}
			break;

		case 40:
			if (isAnimEnd()) {
				setState((byte) 2);
			}
			break;

		case 41:
			if (isAnimEnd()) {
				setState((byte) 3);
			}
			break;

		// 54 and 55 are entered by chasePlayer without setState, so the previous animation keeps
		// playing until walkLeft returns true.
		case 54:
			if (walkLeft()) {
				setState((byte) 2);
			}
			break;

		case 55:
			if (walkLeft()) {
				setState((byte) 3);
			}
			break;
		case 42:
			if (isAnimEnd()) {
				setState((byte) 43);
			}
			break;

		// Removal happens inside the tick, and the projectile block below still runs afterwards
		// while a shot is flying.
		case 43: {
			dropItems();
			GameScreen.actors.removeElement(this);
			break;
		}
		case 44:
			pushDown();
			if (walkRight()) {
				setState((byte) 38);
			}
			break;

		case 45:
			pushUp();
			if (walkRight()) {
				setState((byte) 39);
			}
			break;
		default:
			break;
		}
		// The projectile advances whatever the state, so a shot keeps flying after the enemy
		// changes state.
		if (projectileFlying) {
			attackStep();
		}
	}

	/**
	 * The launch point is fixed relative to the enemy, 3 px left and 80 px up, and the direction
	 * is frozen from mirrored, so later turning does not steer the shot.
	 */
	private void captureHitbox() {
		startX = mapX - 3;
		startY = mapY - 80;
		facingRight = mirrored;
		sprite.fillBounds(hitBox, 11, 1, 0);
	}

	// Moves the attack along its arc, then hits the player on contact.
	private void attackStep() {
		// Drawn before moving, so each tick shows the position reached on the previous tick.
		sprite.draw(startX - GameScreen.level.getScrollPxX(), startY
				- GameScreen.level.getScrollPxY(), stage, frameIndex, 0,
				GameCanvas.graphics);
		if (!finished) {
			// Horizontal speed is stepX, 5 px per tick; at the apex on the sixth tick the shot has
			// moved 30 px sideways and risen 30 px.
			if (facingRight) {
				startX += stepX;
			} else {
				startX -= stepX;
			}
			// Each tick moves the attack |stepCount| pixels vertically, one pixel at a time,
			// checking collisions at every pixel. stepCount starts at -10 and grows by 2, so the
			// rise is 10, 8, 6, 4, 2, 0 pixels and then the fall grows by 2 each tick. It stops at
			// the first pixel that meets a tile or leaves the map.
			for (int i = 0; i < Math.abs(stepCount); i++) {
				if (stepCount > 0) {
					startY++;
				} else if (stepCount < 0) {
					startY--;
				}
				if (tileCollisionType() != 0 || hitsTile() || startX <= 0
						|| startX >= GameScreen.level.getMapPixelWidth()
						|| startY >= GameScreen.level.getMapPixelHeight()) {
					finished = true;
					break;
				}
			}
			stepCount += 2;
		}
		// Frames loop within the flight stage; the impact stage steps its own below.
		if (!finished && ++frameIndex >= sprite.animations[stage].length) {
			frameIndex = 0;
		}
		if (finished) {
			// The first finished tick only switches to the impact stage; the player is tested from
			// the next tick on, on every impact frame until that animation ends.
			if (stage == 3) {
				stage++;
				frameIndex = 0;
			} else {
				// && short-circuits, so takeHit is called only while the box overlaps; the player
				// goes to state 45 or 44 according to its own mirrored flag.
				if (overlapsActor(GameScreen.player, hitBox)
						&& GameScreen.player.takeHit(attack)) {
					if (GameScreen.player.mirrored) {
						GameScreen.player.setState((byte) 45);
					} else {
						GameScreen.player.setState((byte) 44);
					}
				}
				// The end of the impact animation puts every shot field back to its launch value,
				// so the next attack starts fresh.
				if (++frameIndex >= sprite.animations[stage].length) {
					frameIndex = 0;
					stage = 3;
					projectileFlying = false;
					finished = false;
					stepCount = -10;
				}
			}
		} else if (overlapsActor(GameScreen.player, hitBox)) {
			// A mid-flight hit ends the flight at once; the impact stage begins on the next tick.
			finished = true;
			if (GameScreen.player.takeHit(attack)) {
				if (GameScreen.player.mirrored) {
					GameScreen.player.setState((byte) 45);
				} else {
					GameScreen.player.setState((byte) 44);
				}
			}
		}
	}

	/**
	 * Converts the projectile box from map to screen space by subtracting the scroll, then passes
	 * it and the actor's screen hit rectangle to overlaps, each as left, top, right, bottom.
	 */
	protected boolean overlapsActor(TileActor actor, int[] box) {
		if (overlaps(startX - GameScreen.level.getScrollPxX() + box[0], startY
				- GameScreen.level.getScrollPxY() + box[1], startX
				- GameScreen.level.getScrollPxX() + box[2], startY
				- GameScreen.level.getScrollPxY() + box[3], actor.screenX
				+ actor.hitLeft, actor.screenY + actor.hitTop, actor.screenX
				+ actor.hitRight, actor.screenY + actor.hitBottom)) {
			return true;
		}
		return false;
	}

	/**
	 * Same conversion as overlapsActor, but against a rectangle already given in screen
	 * coordinates.
	 */
	protected boolean overlapsHitBox(int[] box, int rx1, int ry1, int rx2, int ry2) {
		if (overlaps(startX - GameScreen.level.getScrollPxX() + box[0], startY
				- GameScreen.level.getScrollPxY() + box[1], startX
				- GameScreen.level.getScrollPxX() + box[2], startY
				- GameScreen.level.getScrollPxY() + box[3], rx1, ry1, rx2, ry2)) {
			return true;
		}
		return false;
	}

	/**
	 * Detection needs no shot in flight, a horizontal gap under detectRange, and the player's mapY
	 * between mapY + hitTop and mapY; with mapY 200 and hitTop -40 the player must stand at 160 to
	 * 200. With distX 0 or health at or below 0 nothing happens this tick.
	 */
	protected void chasePlayer() {
		boolean detectedPlayer = false;
		short distX = (short) (GameScreen.player.mapX - mapX);
		short distY = (short) (mapY - GameScreen.player.mapY);
		boolean withinVertical = GameScreen.player.mapY >= mapY + hitTop;
		if (!projectileFlying && Math.abs(distX) < detectRange && distY >= 0
				&& withinVertical) {
			detectedPlayer = true;
		}
		// distX > 0 means the player is at larger x, so the mirrored states 19 and 3 are used.
		if (distX > 0 && detectedPlayer && health > 0) {
			if (Math.abs(distX) <= attackRange) {
				if (kind != 19) {
					setMirrored(true);
					setState((byte) 19);
				}
			} else {
				if (!scanAhead()) {
					// When scanAhead fails, kind becomes 55 directly and update2 then calls
					// walkLeft until it returns true.
					kind = 55;
				} else if (kind != 3) {
					setMirrored(true);
					setState((byte) 3);
				}
				stepForward();
			}
		} else if (distX < 0 && detectedPlayer && health > 0) {
			if (Math.abs(distX) <= attackRange) {
				if (kind != 18) {
					// On this side the switch to attack state 18 also waits for the current
					// animation to end.
					if (isAnimEnd()) {
						setMirrored(false);
						setState((byte) 18);
					}
				}
			} else {
				if (!scanAhead()) {
					kind = 54;
				} else if (kind != 2) {
					setMirrored(false);
					setState((byte) 2);
				}
				stepForward();
			}
		} else if (!detectedPlayer && health > 0) {
			wander();
		}
	}

	/**
	 * Flips facing, restarts the matching walk state and draws a new rangeMax, so each patrol leg
	 * can differ in length.
	 */
	private void turnAround() {
		if (mirrored) {
			setMirrored(false);
			setState((byte) 2);
			pickSpeed();
		} else {
			setMirrored(true);
			setState((byte) 3);
			pickSpeed();
		}
	}

	/**
	 * With rangeMax 80 and stepSize 2, pos goes 80, 78, and so on, and drops below 0 on the 41st
	 * tick; it is then clamped to 0 and dir and facing flip. An obstacle turn (snapToTile, off map
	 * or failed scanAhead, checked in that order) flips facing but keeps pos and dir. stepForward
	 * runs on every call, including turning ticks.
	 */
	private void wander() {
		pos -= dir;
		if (snapToTile() == 1 || isOffMap() || !scanAhead()) {
			turnAround();
		} else if (pos < 0) {
			dir = (byte) -stepSize;
			pos = 0;
			turnAround();
		} else if (pos > rangeMax) {
			dir = stepSize;
			pos = rangeMax;
			turnAround();
		}
		stepForward();
	}

	/**
	 * Scans only tiles under the projectile's hitBox, choosing them from map coordinates: tile
	 * width 16, startX 100 and hitBox offsets -8 and 8 give columns 5 to 6. Start indices below 0
	 * are raised to 0 and end indices are capped by the tileFlags size. Each flag-1 tile is moved
	 * to screen space and tested; the first overlap returns 1. The scroll is also stored in
	 * cameraX and cameraY.
	 */
	protected byte hitSolidTile() {
		byte tileW = GameScreen.level.getTileWidth();
		byte tileH = GameScreen.level.getTileHeight();
		byte startCol = (byte) ((startX + hitBox[0]) / tileW);
		if (startCol <= 0) {
			startCol = 0;
		}
		byte endCol = (byte) ((startX + hitBox[2]) / tileW);
		byte startRow = (byte) ((startY + hitBox[1]) / tileH);
		if (startRow <= 0) {
			startRow = 0;
		}
		byte endRow = (byte) ((startY + hitBox[3]) / tileH);
		byte colCount = (byte) GameScreen.level.tileFlags[0].length;
		byte rowCount = (byte) GameScreen.level.tileFlags.length;
		cameraX = GameScreen.level.getScrollPxX();
		cameraY = GameScreen.level.getScrollPxY();

		int tileX = 0;
		int tileY = 0;

		for (byte row = startRow; row <= endRow && row < rowCount; row++) {
			for (byte col = startCol; col <= endCol && col < colCount; col++) {
				if (GameScreen.level.tileFlags[row][col] == 1) {
					tileX = col * tileW - cameraX;
					tileY = row * tileH - cameraY;

					int swordReach = Math.abs(hitLeft) > Math.abs(hitRight) ? Math
							.abs(hitLeft) : Math.abs(hitRight);
					swordReach++;

					if (overlapsTile((short) tileX, (short) tileY, tileW, tileH)) {
						return (byte) 1;
					}
				}
			}
		}
		return (byte) 0;
	}

	/**
	 * Same tile scan, returning the first match in row-major order: 2 for an overlapping type-3
	 * tile, 3 for an overlapping type-4 tile, 1 for another nonzero tile that isBelowClearTile
	 * accepts, else 0. attackStep ends the flight on any nonzero result.
	 */
	public byte tileCollisionType() {
		byte tileW = GameScreen.level.getTileWidth();
		byte tileH = GameScreen.level.getTileHeight();

		byte startCol = (byte) ((startX + hitBox[0]) / tileW);
		if (startCol <= 0) {
			startCol = 0;
		}
		byte endCol = (byte) ((startX + hitBox[2]) / tileW);
		byte startRow = (byte) ((startY + hitBox[1]) / tileH);
		if (startRow <= 0) {
			startRow = 0;
		}
		byte endRow = (byte) ((startY + hitBox[3]) / tileH);
		byte colCount = (byte) GameScreen.level.tileFlags[0].length;
		byte rowCount = (byte) GameScreen.level.tileFlags.length;
		cameraX = GameScreen.level.getScrollPxX();
		cameraY = GameScreen.level.getScrollPxY();

		int tileX = 0;
		int tileY = 0;

		for (byte row = startRow; row <= endRow && row < rowCount; row++) {
			for (byte col = startCol; col <= endCol && col < colCount; col++) {
				byte tileType = GameScreen.level.tileFlags[row][col];

				if (tileType == 3) {
					tileX = col * tileW - cameraX;
					tileY = row * tileH - cameraY;
					if (overlapsTile((short) tileX, (short) tileY, tileW, tileH)) {
						return (byte) 2;
					}
				} else if (tileType == 4) {
					tileX = col * tileW - cameraX;
					tileY = row * tileH - cameraY;
					if (overlapsTile((short) tileX, (short) tileY, tileW, tileH)) {
						return 3;
					}
				} else if (tileType != 0) {
					tileX = col * tileW - cameraX;
					tileY = row * tileH - cameraY;
					if (isBelowClearTile((short) tileX, (short) tileY, tileW,
							tileH)) {
						return 1;
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Same scan as hitSolidTile, returning true on the first flag-1 tile whose rectangle overlaps
	 * the projectile box.
	 */
	public boolean hitsTile() {
		byte tileW = GameScreen.level.getTileWidth();
		byte tileH = GameScreen.level.getTileHeight();

		byte startCol = (byte) ((startX + hitBox[0]) / tileW);
		if (startCol <= 0) {
			startCol = 0;
		}
		byte endCol = (byte) ((startX + hitBox[2]) / tileW);
		byte startRow = (byte) ((startY + hitBox[1]) / tileH);
		if (startRow <= 0) {
			startRow = 0;
		}
		byte endRow = (byte) ((startY + hitBox[3]) / tileH);
		byte colCount = (byte) GameScreen.level.tileFlags[0].length;
		byte rowCount = (byte) GameScreen.level.tileFlags.length;
		cameraX = GameScreen.level.getScrollPxX();
		cameraY = GameScreen.level.getScrollPxY();

		for (byte row = startRow; row <= endRow && row < rowCount; row++) {
			for (byte col = startCol; col <= endCol && col < colCount; col++) {
				if (GameScreen.level.tileFlags[row][col] == 1) {
					int tileX = col * tileW - cameraX;
					int tileY = row * tileH - cameraY;

					if (overlapsTileRect((short) tileX, (short) tileY, tileW,
							tileH)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public boolean overlapsTile(short tileX, short tileY, byte width,
			byte height) {
		return overlapsHitBox(hitBox, tileX, tileY, tileX + width, tileY + height) ? true
				: false;
	}

	/**
	 * True only when startY is at most the passed tileY and the projectile box does not overlap
	 * the tile; an overlapping tile gives false.
	 */
	public boolean isBelowClearTile(short tileX, short tileY, byte width,
			byte height) {
		if (startY <= tileY
				&& !overlapsHitBox(hitBox, tileX, tileY, tileX + width, tileY
						+ height)) {
			return true;
		}
		return false;
	}

	public boolean overlapsTileRect(short tileX, short tileY, byte width,
			byte height) {
		return overlapsHitBox(hitBox, tileX, tileY, tileX + width, tileY + height) ? true
				: false;
	}
}
