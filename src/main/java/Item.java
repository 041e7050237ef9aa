/*
 * Draws and updates one map object each frame, skipping it when more than 50 px off screen and
 * letting state and type choose what is drawn and what tick does. Depending on type, tick slides
 * or drops the object, adds a scroll number to a sorted table, or records the pickup and spawns a
 * Pickup; state 100 instead adds value to the player's gold on contact. An object whose type
 * becomes removeMarker removes itself from GameScreen.mapItems at the end of tick.
 */
import javax.microedition.lcdui.Graphics;
import game.engine.core.GameCanvas;

public class Item {
	private final byte removeMarker = 127;
	private final byte step = 2;
	public int x;
	public int y;
	public int screenX;
	public int screenY;
	public int type;
	int state = 0;
	public int frame;
	public int value;
	int caseId;
	protected int left;
	protected int top;
	protected int width;
	protected int height;
	protected int right;
	protected int bottom;
	/**
	 * Stored with levelId in GameScreen.collected when a type-1 item is taken.
	 */
	short offsetX;
	short offsetY;

	public Item(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setOffset(short offsetX, short offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	private void updateScreenPosition() {
		screenX = x - GameScreen.level.getScrollPxX();
		screenY = y - GameScreen.level.getScrollPxY();
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCase(int caseId) {
		this.caseId = caseId;
	}

	public void draw(Graphics g2d) {
		updateScreenPosition();

		// Culling returns before tick, so off-screen items neither move nor can be picked up.
		if (screenX < -50 || screenX > GameCanvas.screenWidth + 50 || screenY < -50
				|| screenY > GameCanvas.screenHeight + 50)
			return;

		switch (state) {
		case 100: {
			GameScreen.digitFont.draw(screenX + GameScreen.labelOffsetX,
					screenY + GameScreen.labelOffsetY, 8, 0, g2d);
			loadBoundsFromAnimation();

			if (inPickupRange(GameScreen.player)) {
				GameScreen.player.gold += value;
				GameScreen.mapItems.removeElement(this);
			}
			break;
		}

		case 6:
			break;

		case 5: {
			GameScreen.spriteSheet.draw(screenX + GameScreen.labelOffsetX, screenY
					+ GameScreen.labelOffsetY, type, ++frame & 255, 0, g2d);
			tick();
			break;
		}

		default: {
			// In the default state only type 11 is drawn, with transform 0 when the player is to
			// its right on screen and 2 otherwise; every type still runs tick.
			switch (type) {
			case 11:
				if (GameScreen.player.screenX - screenX > 0) {
					GameScreen.spriteSheet.draw(screenX + GameScreen.labelOffsetX, screenY
							+ GameScreen.labelOffsetY, type, ++frame & 255, 0, g2d);
				} else {
					GameScreen.spriteSheet.draw(screenX + GameScreen.labelOffsetX, screenY
							+ GameScreen.labelOffsetY, type, ++frame & 255, 2, g2d);
				}
				break;
			}
			tick();
			break;
		}
		}
	}

	public void tick() {
		switch (type) {
		case 2: {
			// Outside state 5, a type-2 item slides left 2 px per tick and is removed once x is
			// below 0.
			if (state != 5) {
				x -= step;
				if (x < 0) {
					type = removeMarker;
				}
				break;
			}

			if (inPickupRange(GameScreen.player)) {
				GameScreen.scrollsFound++;
				GameScreen.showWarning = true;
				GameScreen.messageCode = 101;
				GameScreen.messageNumber = (short) value;

				short[] found;
				if (GameScreen.scrolls != null) {
					// Copies entries up to the first zero slot, where value goes: {3, 7, 0, ...}
					// with value 5 becomes {3, 7, 5, 0, ...}. With no zero slot, value is not
					// added.
					found = new short[GameScreen.scrolls.length];
					for (int i = 0; i < GameScreen.scrolls.length; i++) {
						if (GameScreen.scrolls[i] == 0) {
							found[i] = (short) value;
							break;
						}
						found[i] = GameScreen.scrolls[i];
					}
					// Exchange sort over the nonzero prefix, each inner pass stopping at the first
					// zero, so {3, 7, 5} ends as {3, 5, 7} with zeros kept last.
					for (int i = 0; i < found.length; i++) {
						for (int j = i + 1; j < found.length; j++) {
							if (found[j] == 0) {
								break;
							}
							if (found[j] < found[i]) {
								short swap = found[j];
								found[j] = found[i];
								found[i] = swap;
							}
						}
					}
				} else {
					// The first pickup creates a 15-slot table holding only value, switches
					// the dialogue and marks the level started.
					found = new short[15];
					found[0] = (short) value;
					GameScreen.dialogue = GameScreen.firstScrollDialogue;
					GameScreen.levelStarted = true;
				}
				GameScreen.scrolls = found;
				type = removeMarker;
			}
			break;
		}

		case 4: {
			y += 2;
			// Falls 2 px per tick and is removed once y exceeds GameCanvas.screenHeight.
			if (y > GameCanvas.screenHeight) {
				type = removeMarker;
			}
			break;
		}

		case 1: {
			loadBoundsFromSprite();
			// The non-short-circuit | evaluates all four tests; pickup is allowed when any player
			// box edge is nonzero.
			boolean canPickUp = GameScreen.player.boxRight != 0 | GameScreen.player.boxBottom != 0 | GameScreen.player.boxLeft != 0
					| GameScreen.player.boxTop != 0;

			if (canPickUp & overlapsPlayer(GameScreen.player)) {
				short[] entry = { GameScreen.level.levelId, offsetX, offsetY };
				if (GameScreen.collected == null) {
					// The first record creates the array; each later one copies it into an array
					// one longer.
					GameScreen.collected = new short[1][1];
					GameScreen.collected[0] = entry;
				} else {
					int len = GameScreen.collected.length;
					short[][] expanded = new short[len + 1][];
					System.arraycopy(GameScreen.collected, 0, expanded, 0, len);
					expanded[len] = entry;
					GameScreen.collected = expanded;
				}

				// type 0 matches no case, so the item is collected only once and stays in
				// mapItems.
				type = 0;
				System.out.println(value);

				// Values below 50 index goodsTable for the weapon. Larger values become a
				// kind-100 Pickup carrying the value.
				if (value < 50) {
					short weapon = GameScreen.goodsTable[value][3];
					TileActor drop = new Pickup((short) ((byte) value), weapon);
					drop.setMapX((short) (x - 15));
					drop.setWaypoint((short) (y - 50));
					GameScreen.pickups.addElement(drop);
				} else {
					TileActor drop = new Pickup((short) 100, (short) value);
					drop.setMapX((short) (x - 15));
					drop.setWaypoint((short) (y - 50));
					GameScreen.pickups.addElement(drop);
				}
			}
			break;
		}
		}

		if (type == removeMarker) {
			GameScreen.mapItems.removeElement(this);
		}
	}

	public void loadBoundsFromSprite() {
		int[] bounds = new int[4];
		GameScreen.spriteSheet.fillBounds(bounds, 1, 1, 0);
		left = bounds[0];
		top = bounds[1];
		right = bounds[2];
		bottom = bounds[3];
		width = right - left;
		height = bottom - top;
	}

	public void loadBoundsFromAnimation() {
		int animIdx = GameScreen.digitFont.getFrameIndex(state, frame);
		int[] bounds = new int[4];
		GameScreen.digitFont.fillBounds(bounds, animIdx, 1, 0);
		left = bounds[0];
		top = bounds[1];
		right = bounds[2];
		bottom = bounds[3];
		width = right - left;
		height = bottom - top;
	}

	boolean overlapsPlayer(Player2 player) {
		if (intersects(screenX + left, screenY + top, screenX + right, screenY
				+ bottom, player.screenX + player.boxLeft, player.screenY
				+ player.boxTop, player.screenX + player.boxRight, player.screenY
				+ player.boxBottom)) {
			return true;
		}
		return false;
	}

	/**
	 * Extends the item's box 20 px upward and tests it against the player's hit rectangle, not the
	 * box rectangle that overlapsPlayer uses.
	 */
	boolean inPickupRange(Player2 player) {
		if (intersects(screenX + left, screenY + top - 20, screenX + right,
				screenY + bottom, player.screenX + player.hitLeft,
				player.screenY + player.hitTop, player.screenX
						+ player.hitRight, player.screenY + player.hitBottom)) {
			return true;
		}
		return false;
	}

	/**
	 * Comparisons are strict, so rectangles that only share an edge, such as x2 100 and x3 100, do
	 * not intersect.
	 */
	protected boolean intersects(int x1, int y1, int x2, int y2, int x3, int y3,
			int x4, int y4) {
		return (x3 < x2 && y3 < y2 && x4 > x1 && y4 > y1);
	}

}
