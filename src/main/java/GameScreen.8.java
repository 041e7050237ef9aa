import javax.microedition.lcdui.Image;
import game.engine.core.GameCanvas;
import game.engine.core.AnimatedSprite;
import game.engine.core.MenuPanel;

public class GameScreen extends GameCanvas {

	public static final byte BYTE_LIMIT = 90;
	short boxX = 80;
	short boxY = 200;
	short itemListX = 50;
	short bottomBound = 110;
	private int counter;
	int menuIndex;
	byte state;
	byte menuIndex2; // used for menu selection
	boolean blink;
	byte animFrame2;
	byte charWidth;
	byte lineHeight;
	boolean dirty;
	byte facing;
	int mapType;
	static byte itemCount = 0;
	static byte itemIndex2 = 0;
	static short[] itemCosts = null;
	byte[] indexList;
	static byte level2 = 1;
	boolean choiceOpen;
	public static Player2 player;
	public static Inventory game;
	public static AnimatedSprite iconSheet;
	Image backBuffer;
	static byte pending = 0;
	private final byte codeEpsilon;
	/**
	 * Half the font height, added to y so labels anchored at 33 or 0x21 sit centred on a row.
	 */
	static int halfHeight = font.getHeight() / 2;
	MenuPanel textBox;
	static short[][] damageTable;
	static short[][] layoutTable;
	private static int maxLevel = 7;

	/**
	 * Keeps, in table order, the indices of damageTable rows whose first column lies in 1..level2.
	 * The temporary buffer holds at most 100 such rows.
	 */
	public void buildIndexList() {
		int n = 0;
		byte[] temp = new byte[100];
		for (byte i = 0; i < damageTable.length; i++) {
			if (damageTable[i][0] > level2 || damageTable[i][0] <= 0)
				continue;
			temp[n++] = i;
		}
		indexList = new byte[n];
		// Copies the first n collected indices so indexList has exactly the kept length.
		while (--n >= 0) {
			indexList[n] = temp[n];
		}
	}

	/**
	 * Draws the backdrop, HUD and tiled window, then the tab chosen by menuIndex2, then the
	 * blinking tab cursor.
	 */
	private void paintMenu() {
		// Toggled on every paint, so the tab cursor below shows on alternate frames.
		blink = !blink; // flips true/false each cycle, for cursor flicker effect
		// First: draw the backdrop image
		graphics.drawImage(backBuffer, 0, 0, 0);
		drawHud2();
		drawGoldCounter();
		// Set a clipping area to contain the menu window
		if (screenWidth == 208)
			graphics.setClip(screenWidth / 2 - 84, screenHeight / 2 - 85 - 3 + 13, 170, 176 - 12);
		else
			graphics.setClip(screenWidth / 2 - 84, screenHeight / 2 - 85 - 3, 170, 176 + 1);
		// Draw the menu window's tile background
		for (int x = 0; x < 8; ++x)
			for (int y = 0; y < 8; ++y)
				drawCell(x, y, 2);
		switch (menuIndex2) {
		case 0: // items
			iconSheet.drawFrame(screenWidth / 2, screenHeight / 2, 5, 0, graphics);
			iconSheet.drawFrame(screenWidth / 2, screenHeight / 2, 50, 0, graphics);
			for (int i = 0; i < 3; ++i) {
				// With one slot only row 0 is drawn, and with two slots rows 0 and 1. Rows past
				// the end of the vector are never read.
				if (game.slots.size() <= 0)
					continue;
				if (game.slots.size() <= 1) {
					if (i == 1 || i == 2)
						continue;
				} else if (game.slots.size() <= 2 && i == 2)
					continue;
				// The cursor row decides where the three-row window starts. At centerX the cursor
				// is on row 0, so the window starts at selected. At +25 it starts at selected - 1,
				// and at +50 at selected - 2. The selected slot therefore always sits under the
				// cursor.
				if (game.originX == game.centerX) {
					game.drawSlot(graphics, itemListX, (short) (bottomBound + 25 * i), this, (TileSlot) game.slots
							.elementAt(game.selected + i));
					continue;
				}
				if (game.originX == game.centerX + 25) {
					if (game.selected <= 0)
						continue;
					game.drawSlot(graphics, itemListX, (short) (bottomBound + 25 * i), this, (TileSlot) game.slots
							.elementAt(game.selected - 1 + i));
					continue;
				}
				if (game.originX != game.centerX + 50 || game.selected <= 1)
					continue;
				game.drawSlot(graphics, itemListX, (short) (bottomBound + 25 * i), this, (TileSlot) game.slots
						.elementAt(game.selected - 2 + i));
			}

			if (game.slots.size() > 0) {
				graphics.setClip(boxX, boxY, 100, 35);
				short textOffset = 0;
				TileSlot slot = (TileSlot) game.slots.elementAt(game.selected);
				// A group inside rangeStart1 to rangeEnd that is active gets the green
				// messages[10] tag. Its name text is then indented by 80 + charWidth * 3.
				if (slot.groupId < game.rangeEnd && slot.groupId >= game.rangeStart1) {
					if (slot.groupId < game.rangeStart2) {
						if (slot.active) {
							graphics.setColor(0xff00);
							graphics.drawString(GameText.messages[10], boxX, boxY - facing, 0);
							textOffset = (short) (80 + charWidth * 3);
						}
					} else if (slot.groupId < game.rangeStart3) {
						if (slot.active) {
							graphics.setColor(0xff00);
							graphics.drawString(GameText.messages[10], boxX, boxY - facing, 0);
							textOffset = (short) (80 + charWidth * 3);
						}
					} else if (slot.groupId < game.rangeEnd && slot.active) {
						graphics.setColor(0xff00);
						graphics.drawString(GameText.messages[10], boxX, boxY - facing, 0);
						textOffset = (short) (80 + charWidth * 3);
					}
				}
				graphics.setColor(0xf7ff88);
				byte lineCount = drawWrappedText(game.goodsNames[((TileSlot) game.slots.elementAt(game.selected)).groupId],
						(short) 100, boxX, (short) (boxY - facing), textOffset);
				// The description scrolls up one pixel per frame because it is drawn at boxY -
				// facing. Once facing / lineHeight passes lineCount, it restarts 40 pixels below
				// the box. With lineHeight 12 and lineCount 3, facing climbs to 48 (48 / 12 = 4)
				// and then resets. lineHeight must be non-zero.
				if (facing / lineHeight <= lineCount)
					facing++;
				else
					facing = -40;
			}
			iconSheet.drawAnimFrame(screenWidth / 2, game.originX, 4, 0, 0, graphics); // item cursor

			if (game.paused) {
				if (game.dirty) {
					iconSheet.drawFrame(screenWidth / 2, screenHeight / 2, 17, 0, graphics);
					iconSheet.drawFrame(screenWidth / 2, screenHeight / 2, 18, 0, graphics);
					iconSheet.drawAnimFrame(screenWidth / 2, screenHeight / 2, 8, 0, 0, graphics);
					iconSheet.drawAnimFrame(screenWidth / 2, screenHeight / 2, 9, 0, 0, graphics);
				} else {
					iconSheet.drawFrame(screenWidth / 2, screenHeight / 2, 16, 0, graphics);
					if (game.kindAt((int) game.selected) == 1) {
						if (game.counter == 0)
							iconSheet.drawAnimFrame(screenWidth / 2, screenHeight / 2, 5, 1, 0, graphics);
						else
							iconSheet.drawAnimFrame(screenWidth / 2, screenHeight / 2, 5, 0, 0, graphics);
						iconSheet.drawAnimFrame(screenWidth / 2, screenHeight / 2, 6, 2, 0, graphics);
					} else if (game.kindAt((int) game.selected) == 2) {
						iconSheet.drawAnimFrame(screenWidth / 2, screenHeight / 2, 5, 2, 0, graphics);
						if (game.counter == 1)
							iconSheet.drawAnimFrame(screenWidth / 2, screenHeight / 2, 6, 1, 0, graphics);
						else
							iconSheet.drawAnimFrame(screenWidth / 2, screenHeight / 2, 6, 0, 0, graphics);
					} else {
						iconSheet.drawAnimFrame(screenWidth / 2, screenHeight / 2, 5, 2, 0, graphics);
						iconSheet.drawAnimFrame(screenWidth / 2, screenHeight / 2, 6, 2, 0, graphics);
					}
					// An equipped weapon gets the fixed variant of frame 7 and leaves the switch
					// at once. The tab cursor below is still drawn.
					if (game.slots.elementAt(game.selected) == player.currentWeapon
							|| game.slots.elementAt(game.selected) == player.altWeapon
							|| game.slots.elementAt(game.selected) == player.secondaryWeapon) {
						iconSheet.drawAnimFrame(screenWidth / 2, screenHeight / 2, 7, 2, 0, graphics);
						break;
					}
					if (game.counter == 2)
						iconSheet.drawAnimFrame(screenWidth / 2, screenHeight / 2, 7, 1, 0, graphics);
					else
						iconSheet.drawAnimFrame(screenWidth / 2, screenHeight / 2, 7, 0, 0, graphics);
				}
			} else {
				// pending selects the overlay: 0 animates the arrows, 1 shows the weapon name and
				// capacity, 2 shows messages[13].
				if (pending == 0) {
					iconSheet.drawAnimFrame(screenWidth / 2, screenHeight / 2, 2, animFrame2, 0, graphics);
					iconSheet.drawAnimFrame(screenWidth / 2, screenHeight / 2, 1, animFrame2, 0, graphics);
					++animFrame2;
					// animFrame2 wraps at the length of animation 2. Animation 1 is stepped with
					// the same counter.
					if (animFrame2 >= iconSheet.animations[2].length)
						animFrame2 = 0;
					break;
				}
				if (pending == 1) {
					iconSheet.drawFrame(screenWidth / 2, screenHeight / 2, 53, 0, graphics);
					drawLabel(GameText.itemNames[player.currentWeapon.groupId], 85, screenHeight / 2 - 40, font, 74, 68, 6,
							247, 255, 136, 20);
					// Shows capacity - 1 followed by capacity.
					drawLabel(GameText.messages[11] + (player.currentWeapon.capacity - 1) + GameText.messages[12]
							+ player.currentWeapon.capacity, screenWidth / 2, screenHeight / 2 + halfHeight, font, 0, 0,
							0, 0xff, 255, 0, 33);
					break;
				}
				if (pending == 2) {
					iconSheet.drawFrame(screenWidth / 2, screenHeight / 2, 52, 0, graphics);
					drawLabel(GameText.messages[13], screenWidth / 2, screenHeight / 2 + halfHeight, font, 0, 0, 0, 0xff,
							255, 0, 33);
				}
			}
			break;
		case 1:
			iconSheet.drawFrame(screenWidth / 2, screenHeight / 2, 5, 0, graphics);
			iconSheet.drawFrame(screenWidth / 2, screenHeight / 2, 51, 0, graphics);
			iconSheet.drawAnimFrame(screenWidth / 2, game.originX, 4, 0, 0, graphics); // item cursor
			// Only one arrow is drawn: animation 2 for kindCode below 3, animation 1 from 3 up.
			if (game.kindCode < 3)
				iconSheet.drawAnimFrame(screenWidth / 2, screenHeight / 2, 2, animFrame2, 0, graphics);
			if (game.kindCode > 2)
				iconSheet.drawAnimFrame(screenWidth / 2, screenHeight / 2, 1, animFrame2, 0, graphics);
			++animFrame2;
			if (animFrame2 >= iconSheet.animations[2].length)
				animFrame2 = 0;
			switch (mapType) {
			case 0:
				for (int i = 0; i < 3; ++i) {
					if (game.originX == game.centerX)
						drawIconAt(itemListX + 10, bottomBound + 10 + 25 * i, 83 + i + game.kindCode);
					else if (game.originX == game.centerX + 25) {
						if (game.kindCode > 0)
							drawIconAt(itemListX + 10, bottomBound + 10 + 25 * i, 82 + i + game.kindCode);
					} else if (game.originX == game.centerX + 50 && game.kindCode > 1)
						drawIconAt(itemListX + 10, bottomBound + 10 + 25 * i, 81 + i + game.kindCode);
				}
			default:
				break;
			}
			for (int i = 0; i < 3; ++i) {
				// Each mapType owns four consecutive categoryNames entries. With mapType 1,
				// kindCode 2 and the cursor at +25, rows read entries 5, 6 and 7. The cursor row
				// holds 6, which is 4 + 2.
				if (game.originX == game.centerX) {
					drawLabel(GameText.categoryNames[mapType * 4 + i + game.kindCode], screenWidth / 2, bottomBound + 10
							+ halfHeight + 25 * i, font, 70, 44, 21, 250, 239, 217, 33);
					continue;
				}
				if (game.originX == game.centerX + 25) {
					if (game.kindCode > 0) {
						drawLabel(GameText.categoryNames[mapType * 4 - 1 + i + game.kindCode], screenWidth / 2, bottomBound + 10
								+ halfHeight + 25 * i, font, 70, 44, 21, 250, 239, 217, 33);
					}
					continue;
				}
				if (game.originX == game.centerX + 50 && game.kindCode > 1)
					drawLabel(GameText.categoryNames[mapType * 4 - 2 + i + game.kindCode], screenWidth / 2, bottomBound + 10
							+ halfHeight + 25 * i, font, 70, 44, 21, 250, 239, 217, 33);
			}

			graphics.setClip(boxX, boxY, 100, 35);
			graphics.setColor(0xf7ff88);
			// The description scrolls only when the weapon's capacity reaches kindCode + 1.
			// Otherwise messages[14] is drawn without scrolling.
			if (player.currentWeapon.capacity >= game.kindCode + 1) {
				byte lineCount = drawWrappedText(GameText.categoryDescriptions[game.kindCode + mapType * 4], (short) 100, boxX,
						(short) (boxY - facing), (short) 0);
				if (facing / lineHeight <= lineCount)
					facing++;
				else
					facing = -40;
			} else
				drawWrappedText(GameText.messages[14], (short) 100, boxX, boxY, (short) 0);

			int numbers[] = { 1, 2 };
			switch (game.kindCode) {
			case 1:
				for (int i = 0; i < numbers.length && numbers[i] != 1; i++)
					;
			}
			break;
		case 2: // player stats
			iconSheet.drawFrame(screenWidth / 2, screenHeight / 2, 6, 0, graphics);
			drawIconAt(itemListX + 23, bottomBound + 85, 10);
			drawIconAt(itemListX + 70, bottomBound + 85, 11);
			drawIconAt(itemListX + 120, bottomBound + 85, 12);
			int leng = player.level;
			int j = 0; // digit position, counted from the right
			int dx = itemListX + 61;
			int dy = bottomBound - 6;
			int stride = 75;
			int spacing = 17;
			// Digits are drawn right to left, 8 pixels apart. 125 puts 5 at dx, 2 at dx - 8 and 1
			// at dx - 16. The do-while makes a value of 0 still print one "0".
			do {
				drawLabel("" + leng % 10, dx + -8 * j, dy, font, 0x4a, 0x44, 6, 0xf7, 0xff, 0x88, 0x14);
				++j;
			} while ((leng /= 10) != 0);
			// This is an integer percentage, so 37 of 40 shows 92. speedStatMax must be non-zero.
			leng = ((Hero) player).speedStat * 100 / player.speedStatMax;
			j = 0;
			// The "%" takes the rightmost slot, so the digits start one slot further left.
			drawLabel("%", dx + stride + -8 * j, dy, font, 0x4a, 0x44, 6, 0xf7, 0xff, 0x88, 0x14);
			j++;
			do {
				drawLabel("" + leng % 10, dx + stride + -8 * j, dy, font, 0x4a, 0x44, 6, 0xf7, 0xff, 0x88, 0x14);
				++j;
			} while ((leng /= 10) != 0);
			leng = player.health;
			j = 0;
			do {
				drawLabel("" + leng % 10, dx + -8 * j, dy + spacing, font, 0x4a, 0x44, 6, 0xf7, 0xff, 0x88, 0x14);
				++j;
			} while ((leng /= 10) != 0);
			// The current value ends at dx. The slash and the maximum continue leftwards on the
			// same j, so they sit to its left.
			drawLabel("/", dx + -8 * j, dy + spacing, font, 0x4a, 0x44, 6, 0xf7, 0xff, 0x88, 0x14);
			j++;
			leng = player.maxHealth;
			do {
				drawLabel("" + leng % 10, dx + -8 * j, dy + spacing, font, 0x4a, 0x44, 6, 0xf7, 0xff, 0x88, 0x14);
				++j;
			} while ((leng /= 10) != 0);
			leng = player.mana;
			j = 0;
			do {
				drawLabel("" + leng % 10, dx + stride + -8 * j, dy + spacing, font, 0x4a, 0x44, 6, 0xf7, 0xff, 0x88,
						0x14);
				++j;
			} while ((leng /= 10) != 0);
			drawLabel("/", dx + stride + -8 * j, dy + spacing, font, 0x4a, 0x44, 6, 0xf7, 0xff, 0x88, 0x14);
			j++;
			leng = player.maxMana;
			do {
				drawLabel("" + leng % 10, dx + stride + -8 * j, dy + spacing, font, 0x4a, 0x44, 6, 0xf7, 0xff, 0x88,
						0x14);
				++j;
			} while ((leng /= 10) != 0);
			leng = ((Hero) player).tileWidth;
			j = 0;
			do {
				drawLabel("" + leng % 10, dx + -8 * j, dy + spacing * 2, font, 0x4a, 0x44, 6, 0xf7, 0xff, 0x88, 0x14);
				++j;
			} while ((leng /= 10) != 0);
			leng = player.defensePower;
			j = 0;
			do {
				drawLabel("" + leng % 10, dx + stride + -8 * j, dy + spacing * 2, font, 0x4a, 0x44, 6, 0xf7, 0xff,
						0x88, 0x14);
				++j;
			} while ((leng /= 10) != 0);
			leng = player.gold;
			j = 0;
			do {
				drawLabel("" + leng % 10, dx + 50 + -8 * j, dy + spacing * 3, font, 0x4a, 0x44, 6, 0xf7, 0xff, 0x88,
						0x14);
				++j;
			} while ((leng /= 10) != 0);
			drawLabel(GameText.itemNames[player.currentWeapon.groupId], dx - 40 + -8 * j, dy + spacing * 6 + 5, font, 0x4a,
					0x44, 6, 0xf7, 0xff, 0x88, 0x14);
			drawLabel(GameText.itemNames[player.secondaryWeapon.groupId], dx + 20 + -8 * j, dy + spacing * 6 + 5, font,
					0x4a, 0x44, 6, 0xf7, 0xff, 0x88, 0x14);
			drawLabel(GameText.itemNames[player.altWeapon.groupId], dx + 70 + -8 * j, dy + spacing * 6 + 5, font, 0x4a, 0x44,
					6, 0xf7, 0xff, 0x88, 0x14);
			break;
			case 3:
				iconSheet.drawFrame(screenWidth / 2, screenHeight / 2, 4, 0, graphics);
				iconSheet.drawFrame(screenWidth / 2, screenHeight / 2, 10, 0, graphics);
				if (itemCount > 0) {
					iconSheet.drawAnimFrame(screenWidth / 2, game.originX, 4, 0, 0, graphics); // item cursor
					// The lower arrow appears only when more than five entries exist and the last
					// one is not selected. The upper arrow appears once the selection is past the
					// first five.
					if (itemCount > 5 && itemIndex2 < itemCount - 1) {
						iconSheet.drawAnimFrame(screenWidth / 2, screenHeight / 2 + 28 + 28, 2, animFrame2, 0, graphics);
					}
					if (itemIndex2 > 4) {
						iconSheet.drawAnimFrame(screenWidth / 2, screenHeight / 2, 1, animFrame2, 0, graphics);
					}
					++animFrame2;
					if (animFrame2 >= iconSheet.animations[2].length)
						animFrame2 = 0;
					// From index 5 on, the five visible costs end at itemIndex2 (itemIndex2 - 4
					// through itemIndex2). Below that, entries 0 to 4 are shown. In both loops a
					// zero cost stops the rows drawn.
					if (itemIndex2 >= 5) {
						int k = 10;
						for (int m = 4; m >= 0 && itemCosts[itemIndex2 - m] != 0; --m) {
							drawLabel(GameText.messages[9] + itemCosts[itemIndex2 - m], screenWidth / 2, bottomBound + k
									+ halfHeight, font, 0x4a, 0x44, 6, 0xf7, 0xff, 0x88, 0x21);
							k += 25;
						}
					} else {
						int k = 10;
						for (int m = 0; m < 5 && itemCosts[m] != 0; ++m) {
							drawLabel(GameText.messages[9] + itemCosts[m], screenWidth / 2, bottomBound + k + halfHeight,
									font, 0x4a, 0x44, 6, 0xf7, 0xff, 0x88, 0x21);
							k += 25;
						}
					}
					if (choiceOpen) {
						iconSheet.drawFrame(screenWidth / 2, screenHeight / 2, 53, 0, graphics);
						textBox.draw(graphics, screenWidth / 2 - 68, screenHeight / 2 - 40, 1, 0xf7ff88);
					}
				} else
					drawLabel(GameText.messages[15], screenWidth / 2, screenHeight / 2 + halfHeight, font, 0x4a, 0x44, 6,
							0xf7, 0xff, 0x88, 0x21);
				break;
			default:
				break;
		}
		// Tab cursor, drawn on every other frame
		int cursorOffset = 108;
		if (screenWidth == 208)
			cursorOffset = 91;
		if (blink)
			iconSheet.drawFrame(screenWidth / 2 - 70 + menuIndex2 * 47, screenHeight / 2 - cursorOffset, 8, 0, graphics);
	}

	/**
	 * Draws the backdrop, HUD and a tiled window holding textBox, with scroll arrows above and
	 * below it.
	 */
	private void paintTextScreen() {
		graphics.drawImage(backBuffer, 0, 0, 0);
		drawHud2();
		drawGoldCounter();
		graphics.setClip(screenWidth / 2 - 84, screenHeight / 2 - 85, 170, 192);
		for (int x = 0; x < 8; ++x)
			for (int y = 0; y < 8; ++y)
				drawCell(x, y, 1);
		iconSheet.drawFrame(screenWidth / 2, screenHeight / 2, 0, 0, graphics);
		textBox.draw(graphics, screenWidth / 2 - 80, screenHeight / 2 - 75, 0, 0xf7ff88);
		iconSheet.drawAnimFrame(screenWidth / 2, screenHeight / 2 + 75, 2, animFrame2, 0, graphics);
		iconSheet.drawAnimFrame(screenWidth / 2, screenHeight / 2 - 28, 1, animFrame2, 0, graphics);
		++animFrame2;
		if (animFrame2 >= iconSheet.animations[2].length)
			animFrame2 = 0;
	}
}
