/**
 * Moves an enemy along a wave: animate steps it sideways by stepSize, 2 or 3 from init, and adds a
 * vertical speed that swings between -3 and 3 times stepSize. Horizontal position wraps between
 * about -20 and rangeX, so it keeps looping across. States 20 and 21 wait on ready before moving
 * as 44 and 45, and update leads through 42 to removal in 43.
 */
public class Crawler extends Actor {
	int phaseA = 0;
	int speedX = 9;
	int speedDir = -1;
	int rangeX;
	private byte tickCount;
	private final byte limit = 50;
	private boolean flipped;
	private boolean turned;

	public void init(short[] stats) {
		cooldownMs = 150;
		stepSize = (byte) (Math.abs(Actor.random.nextInt() % 2) + 2);
		rangeX = GameScreen.level.screenWidthPx
				* GameScreen.level.entitySizes[GameScreen.level.entities[GameScreen.level.levelId - 1][0] - 1][0];
		applyStats(stats);
		if (GameScreen.player.mirrored) {
			setState((byte) 44);
		} else {
			setState((byte) 45);
		}
	}

	protected void update() {
		if (kind != 42) {
			setState((byte) 42);
		}
	}

	protected boolean isReady() {
		if (kind == 42 || kind == 43) {
			return true;
		}
		return false;
	}

	public boolean decideState() {
		switch (kind) {
		case 44:
		case 20:
			setState((byte) 20);
			return true;

		case 45:
		case 21:
			setState((byte) 21);
			return true;
		}
		return false;
	}

	public void setState(byte kind) {
		animFrame = 0;
		this.kind = kind;
		resetFrame();
		lastFrame = (byte) sprite.animations[animIndex].length;
	}

	private void resetFrame() {
		switch (kind) {
		case 20:
		case 21:
		case 44:
		case 45:
			animIndex = 0;
			break;
		default:
			break;
		}
	}

	public void update2() {
		switch (kind) {
		case 20: {
			if (!ready) {
				isReady(this);
			}
			if (isAnimEnd()) {
				setState((byte) 44);
				ready = true;
			}
			break;
		}

		case 21: {
			if (!ready) {
				isReady(this);
			}
			if (isAnimEnd()) {
				setState((byte) 45);
				ready = true;
			}
			break;
		}

		case 44:
			setMirrored(false);
			animate();
			break;

		case 45:
			setMirrored(true);
			animate();
			break;

		case 42:
			// 42 is left after a single tick; removal follows on the next tick in 43.
			kind = 43;
			break;

		case 43: {
			GameScreen.actors.removeElement(this);
			break;
		}
		}
	}

	private void bobVertical() {
		if (tickCount < 10) {
			mapY--;
		} else {
			mapY++;
		}
		tickCount++;
		tickCount %= 20;
	}

	protected void stepForward() {
		if (mirrored) {
			mapX += stepSize;
			cameraX = GameScreen.level.getScrollPxX();
			screenX = (short) (mapX - cameraX);
			// screenX is computed before the wrap, so it trails the wrapped mapX by one tick.
			if (mapX > rangeX) {
				mapX = -20;
			}
		} else {
			mapX -= stepSize;
			cameraX = GameScreen.level.getScrollPxX();
			screenX = (short) (mapX - cameraX);
			if (mapX < -30) {
				mapX = (short) rangeX;
			}
		}
	}

	protected void animate() {
		stepForward();
		mapY += speedX;
		cameraY = GameScreen.level.getScrollPxY();
		screenY = (short) (mapY - cameraY);
		speedX += speedDir;

		// speedX starts at 9 and falls by 1 each tick until it equals -3 times stepSize, then
		// rises to +3 times stepSize; with stepSize 2 it then swings between -6 and 6.
		if (speedX == -stepSize * 3) {
			speedDir = 1;
		} else if (speedX == stepSize * 3) {
			speedDir = -1;
		}
	}
}
