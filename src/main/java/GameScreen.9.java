import engine.ui.core.AnimatedSprite;
import engine.ui.core.GameCanvas;
import engine.ui.core.ResourceLoader;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends GameCanvas
{
    public static final byte codeEta = 90;
    private static boolean fastMode = true;
    short boxX = 80;
    short boxY = 200;
    short itemListX = 50;
    short bottomBound = 110;
    ResourceLoader resources = new ResourceLoader();
    private final int[][] itemTransformLocs;
    private final int[][] altTransformLocs;
    byte animFrame2;
    byte charWidth;
    byte lineHeight;
    byte facing;
    byte lives;
    byte[] indexList;
    static byte level2;
    byte difficulty;
    byte buyCount;
    private static boolean showingDetails;
    Image logoImage;
    byte iconIndex;
    private boolean[] toggles;
    byte menuIndex;
    public static MapRenderer level;
    public static Player2 player;
    public static Inventory game;
    static boolean soundOn2;
    public static AnimatedSprite digitFont;
    public static AnimatedSprite iconSheet;
    Image backBuffer;
    private final byte layoutCode;
    /**
     * This is computed once when the class loads, so GameCanvas.font must already be set by then.
     */
    static int halfHeight = GameCanvas.font.getHeight() / 2;
    int counter;
    static short[][] damageTable;
    private static int baseOffset = -7;

    static {

        level2 = 1;

        showingDetails = false;

    }

    private void paintItemView() {
        GameCanvas.screen.drawImage(backBuffer, 0, 0, 0);
        drawGoldCounter();

        GameCanvas.screen.setClip(GameCanvas.width / 2 - 84, GameCanvas.height / 2 - 88, 170, 180);
        for (int i = 0; i < 8; ++i) {
            for (int k = 0; k < 8; ++k) {
                drawCell(i, k, 2);
            }
        }

        iconSheet.draw(GameCanvas.width / 2, GameCanvas.height / 2, 5, 0, GameCanvas.screen);

        drawLabel(GameText.messages[16], GameCanvas.width / 2, -80 + (short)GameCanvas.height / 2 + GameScreen.halfHeight, GameCanvas.font, 0, 0, 0, 255, 255, 0,
                33);

        // The down arrow shows while entries remain after lives. The up arrow shows from lives >=
        // 3, when the window top is at index 1 or later and entry 0 is hidden.
        if (lives < indexList.length - 1) {
            iconSheet.drawFrame(GameCanvas.width / 2, GameCanvas.height / 2, 2, animFrame2, 0, GameCanvas.screen);
        }
        if (lives >= 3) {
            iconSheet.drawFrame(GameCanvas.width / 2, GameCanvas.height / 2, 1, animFrame2, 0, GameCanvas.screen);
        }

        ++animFrame2;
        if (animFrame2 >= iconSheet.frames[2].length) {
            animFrame2 = 0;
        }

        for (int i = 0; i < 3; ++i) {
            // game.originX is the y position of the selection cursor sprite, drawn at line 94. It
            // sits at centerX, centerX + 25 or centerX + 50 for visible rows 0, 1 and 2, so the
            // first visible entry is lives minus that row. For example, lives = 5 with the cursor
            // on row 2 shows indexList[3..5].
            if (game.originX == game.centerX) {
                // With the cursor on the top row the window shows lives to lives + 2, so indexList
                // needs two entries past lives here.
                drawItemSlot2(GameCanvas.screen, itemListX, (short) (bottomBound + 25 * i), indexList[lives + i]);
            } else if (game.originX == game.centerX + 25) {
                // The lives > 0 guard keeps lives - 1 + i from reaching -1 on row 1; line 89 does
                // the same for row 2 with lives > 1.
                if (lives > 0) {
                    drawItemSlot2(GameCanvas.screen, itemListX, (short) (bottomBound + 25 * i), indexList[lives - 1 + i]);
                }
            } else if (game.originX == game.centerX + 50 && lives > 1) {
                drawItemSlot2(GameCanvas.screen, itemListX, (short) (bottomBound + 25 * i), indexList[lives - 2 + i]);
            }
        }

        iconSheet.drawFrame(GameCanvas.width / 2, game.originX, 4, 0, 0, GameCanvas.screen);

        byte itemLineCount = 0;
        GameCanvas.screen.setClip(boxX, boxY, 100, 35);
        GameCanvas.screen.setColor(16252808);
        itemLineCount = drawWrappedText(game.goodsNames[indexList[lives]], (short) 100, boxX, (short) (boxY - facing), (short) 0);

        // Scroll the description upwards, restarting once all lines have passed
        if (facing / lineHeight <= itemLineCount) {
            ++facing;
        } else {
            facing = -40;
        }

        // difficulty is the sub-state of this screen: 0 browsing, 1 choosing a quantity, 2
        // refused, 3 timed message.
        switch (difficulty) {
            case 1: {
                iconSheet.drawFrame(GameCanvas.width / 2, GameCanvas.height / 2, 10, animFrame2, 0, GameCanvas.screen);

                int remainingDigits2 = buyCount;
                int columnPlacement = 0;
                // do/while draws at least one digit, so a value of 0 still shows "0". Digits go
                // right to left, 8 px apart: 125 puts 5 at +24, 2 at +16 and 1 at +8.
                do {
                    drawLabel(new StringBuffer().append("").append(remainingDigits2 % 10).toString(), GameCanvas.width / 2 + 24 + columnPlacement * -8,
                            GameCanvas.height / 2 - 37, GameCanvas.font, 74, 68, 6, 247, 255, 136, 20);
                    ++columnPlacement;
                } while ((remainingDigits2 /= 10) != 0);

                GameCanvas.screen.drawString(new StringBuffer().append("").append(GameScreen.damageTable[indexList[lives]][1] * buyCount).toString(),
                        GameCanvas.width / 2 + 20, GameCanvas.height / 2 - 14, 20);
                break;
            }
            case 2: {
                iconSheet.draw(GameCanvas.width / 2, GameCanvas.height / 2, 67, 0, GameCanvas.screen);
                break;
            }
            case 3: {
                drawBottomBar();
                drawLabel(GameText.messages[17], GameCanvas.width / 2, GameCanvas.height - 20 + GameScreen.halfHeight, GameCanvas.font, 74, 68, 6, 247, 255, 136,
                        33);
                break;
            }
        }
    }

    private void updateInput() {
        switch (difficulty) {
            case 0: {
                if (GameCanvas.keyHeld(1028)) {
                    if (lives > 0) {
                        --lives;
                        // Any cursor move restarts the description scroll just below the box top.
                        facing = (byte) (-charWidth);
                    }

                    if (game.originX > game.centerX) {
                        game.originX -= 25;
                    }
                    break;
                }
                if (GameCanvas.keyHeld(2304)) {
                    if (lives < indexList.length - 1) {
                        ++lives;
                        facing = (byte) (-charWidth);
                    }

                    if (game.originX < game.centerX + 50 && lives > 0) {
                        game.originX += 25;
                    }
                    break;
                }
                if (GameCanvas.keyHeld(49184) || hitTestButton(null, 3)) {
                    // Confirming opens the quantity state (1) only if one unit is affordable.
                    // Otherwise it opens the refusal state (2), which paintItemView shows with
                    // frame 67.
                    if (player.maxHealth >= GameScreen.damageTable[indexList[lives]][1]) {
                        difficulty = 1;
                    } else {
                        difficulty = 2;
                    }
                    break;
                }
                if (GameCanvas.keyHeld(65536) || hitTestButton(null, 4)) {
                    // showingDetails is set by paintQuantityPanel and cleared by paintCloseView.
                    // It records which of those screens was painted last, and backing out returns
                    // to it.
                    if (showingDetails) {
                        setState(105);
                    } else {
                        setState(110);
                    }
                    // Leaving resets the list position, cursor row and scroll, so the next visit
                    // starts at the top.
                    lives = 0;
                    game.originX = game.centerX;
                    facing = (byte) (-charWidth);
                    break;
                }
                break;
            }
            case 1: {
                if (GameCanvas.keyPressed(1028)) {
                    // The quantity only grows while buyCount + 1 units are still affordable, so
                    // the purchase at line 197 cannot cost more than player.maxHealth.
                    if (player.maxHealth >= GameScreen.damageTable[indexList[lives]][1] * (buyCount + 1)) {
                        ++buyCount;
                    }
                    break;
                }
                if (GameCanvas.keyPressed(2304)) {
                    if (buyCount > 1) {
                        --buyCount;
                    }
                    break;
                }
                if (GameCanvas.keyHeld(49184) || hitTestButton(null, 22)) {
                    player.maxHealth -= GameScreen.damageTable[indexList[lives]][1] * buyCount;
                    game.addSlot(indexList[lives], buyCount);
                    // buyCount is reset to 1 so the next quantity prompt starts at one unit.
                    buyCount = 1;
                    difficulty = 0;
                    break;
                }
                if (GameCanvas.keyHeld(65536) || hitTestButton(null, 23) || hitTestButton(null, 4)) {
                    buyCount = 1;
                    difficulty = 0;
                    break;
                }
                break;
            }
            case 2: {
                if (GameCanvas.keyHeld(114720)) {
                    difficulty = 0;
                    break;
                }
                break;
            }
            case 3: {
                // In state 3, buyCount doubles as a frame timer: the message stays for 10 updates
                // here and 20 in updateShopList, then browsing resumes with buyCount back at 1.
                ++buyCount;
                if (buyCount > 10) {
                    difficulty = 0;
                    buyCount = 1;
                    break;
                }
                break;
            }
        }
        handleKey(2);
    }

    private void drawItemSlot2(final Graphics graphics, final short x, final short y, final byte index) {
        // The icon is chosen by which id range the index falls in. Ids from lowLimit up to
        // midLimitA get no icon.
        if (index < game.lowLimit) {
            drawIconAt(x, y, 7);
        } else if (index >= game.midLimitA) {
            if (index < game.midLimitB - 12) {
                drawIconAt(x, y, 2);
            } else if (index < game.midLimitB - 8) {
                drawIconAt(x, y, 2);
            } else if (index < game.midLimitB - 4) {
                drawIconAt(x, y, 2);
            } else if (index < game.midLimitB) {
                drawIconAt(x, y, 2);
            } else if (index < game.midLimitC) {
                drawIconAt(x, y, 9);
            } else if (index < game.highLimitA) {
                drawIconAt(x, y, 3);
            } else if (index < game.highLimitB) {
                drawIconAt(x, y, 7);
            } else if (index < game.maxLimit) {
                drawIconAt(x, y, 4);
            }
        }
        // Ids at or past highLimitB all share name entry 45.
        if (index < game.highLimitB) {
            drawLabel(GameText.itemNames[index], x + 30, y + 2, GameCanvas.font, 74, 68, 6, 247, 255, 136, 20);
        } else {
            drawLabel(GameText.itemNames[45], x + 30, y + 2, GameCanvas.font, 74, 68, 6, 247, 255, 136, 20);
        }
        // The price is column 1 of damageTable, drawn right-aligned so its last digit sits at x +
        // 130.
        int remainingDigits = GameScreen.damageTable[index][1];
        int columnPlacement = 0;
        do {
            drawLabel(new StringBuffer().append("").append(remainingDigits % 10).toString(), x + 130 + columnPlacement * -8, y + 4, GameCanvas.font, 74, 68, 6,
                    247, 255, 136, 20);
            ++columnPlacement;
        } while ((remainingDigits /= 10) != 0);
    }

    // Draws the player's gold right-aligned, one digit sprite at a time
    private void drawGoldCounter() {
        int remainingDigits = player.maxHealth;
        int columnPlacement = 0;
        final short insetX = (short) (GameCanvas.width / 2 - 32);
        final short insetY = (short) (GameCanvas.height - 12);
        // The first pass only counts digits, so the last digit lands at insetX + count * 7 and the
        // number ends right-aligned. For example, 340 gives 3 digits: 0 at +21, 4 at +14 and 3 at
        // +7.
        do {
            ++columnPlacement;
        } while ((remainingDigits /= 10) != 0);
        remainingDigits = player.maxHealth;
        do {
            // Digit sprites are frames 18 to 27, chosen as 18 plus the digit value.
            digitFont.draw(insetX + columnPlacement * 7, insetY, 18 + remainingDigits % 10, 0, GameCanvas.screen);
            --columnPlacement;
        } while ((remainingDigits /= 10) != 0);
    }

    private void paintShopList() {
        GameCanvas.screen.drawImage(backBuffer, 0, 0, 0);
        drawGoldCounter();
        GameCanvas.screen.setClip(GameCanvas.width / 2 - 84, GameCanvas.height / 2 - 88, 170, 180);
        for (int i = 0; i < 8; ++i) {
            for (int k = 0; k < 8; ++k) {
                drawCell(i, k, 2);
            }
        }
        iconSheet.draw(GameCanvas.width / 2, GameCanvas.height / 2, 5, 0, GameCanvas.screen);
        iconSheet.draw(GameCanvas.width / 2, GameCanvas.height / 2, 50, 0, GameCanvas.screen);

        // The down arrow needs more than three slots and a selection that is not the last slot.
        if (game.slots.size() > 3 && game.selected != game.slots.size() - 1) {
            iconSheet.drawFrame(GameCanvas.width / 2, GameCanvas.height / 2, 2, animFrame2, 0, GameCanvas.screen);
        }
        if (game.selected >= 3) {
            iconSheet.drawFrame(GameCanvas.width / 2, GameCanvas.height / 2, 1, animFrame2, 0, GameCanvas.screen);
        }

        ++animFrame2;
        if (animFrame2 >= iconSheet.frames[2].length) {
            animFrame2 = 0;
        }

        for (int i = 0; i < 3; ++i) {
            // This condition reduces to slots.size() > i, so a list of two slots draws only rows 0
            // and 1.
            if (game.slots.size() > 0 && (game.slots.size() > 1 || i != 1 && i != 2) && (game.slots.size() > 2 || i != 2)) {
                // This is the same three-row window as paintItemView, but indexed by game.selected
                // into game.slots instead of lives into indexList.
                if (game.originX == game.centerX) {
                    game.drawSlot(GameCanvas.screen, itemListX, (short) (bottomBound + 25 * i), this, (TileSlot) game.slots.elementAt(game.selected + i));
                } else if (game.originX == game.centerX + 25) {
                    if (game.selected > 0) {
                        game.drawSlot(GameCanvas.screen, itemListX, (short) (bottomBound + 25 * i), this, (TileSlot) game.slots.elementAt(game.selected - 1 + i));
                    }
                } else if (game.originX == game.centerX + 50 && game.selected > 1) {
                    game.drawSlot(GameCanvas.screen, itemListX, (short) (bottomBound + 25 * i), this, (TileSlot) game.slots.elementAt(game.selected - 2 + i));
                }
            }
        }

        if (game.slots.size() > 0) {
            byte itemLineCount = 0;
            GameCanvas.screen.setClip(boxX, boxY, 100, 35);

            short rightMargin = 0;
            final TileSlot slotData = (TileSlot) game.slots.elementAt(game.selected);

            if (slotData.groupId < game.highLimitA && slotData.groupId >= game.midLimitA) {
                if (slotData.groupId < game.midLimitB) {
                    if (slotData.active) {
                        GameCanvas.screen.setColor(65280);

                        GameCanvas.screen.drawString(GameText.messages[10], boxX, boxY - facing, 0);

                        rightMargin = (short) (80 + charWidth * 3);
                    }
                } else if (slotData.groupId < game.midLimitC) {
                    if (slotData.active) {
                        GameCanvas.screen.setColor(65280);

                        GameCanvas.screen.drawString(GameText.messages[10], boxX, boxY - facing, 0);

                        rightMargin = (short) (80 + charWidth * 3);
                    }
                } else if (slotData.groupId < game.highLimitA) {
                    if (slotData.active) {
                        GameCanvas.screen.setColor(65280);

                        GameCanvas.screen.drawString(GameText.messages[10], boxX, boxY - facing, 0);

                        rightMargin = (short) (80 + charWidth * 3);
                    }
                }
            }

            GameCanvas.screen.setColor(16252808);

            itemLineCount = drawWrappedText(game.goodsNames[((TileSlot) game.slots.elementAt(game.selected)).groupId], (short) 100, boxX, (short) (boxY - facing),
                    rightMargin);

            if (facing / lineHeight <= itemLineCount) {
                ++facing;
            } else {
                facing = -40;
            }
        }
        iconSheet.drawFrame(GameCanvas.width / 2, game.originX, 4, 0, 0, GameCanvas.screen);

        switch (difficulty) {
            case 1: {
                iconSheet.drawFrame(GameCanvas.width / 2, GameCanvas.height / 2, 11, animFrame2, 0, GameCanvas.screen);

                int remainingDigits2 = buyCount;
                int columnPlacement2 = 0;
                do {
                    drawLabel(new StringBuffer().append("").append(remainingDigits2 % 10).toString(), GameCanvas.width / 2 + 24 + columnPlacement2 * -8,
                            GameCanvas.height / 2 - 37, GameCanvas.font, 74, 68, 6, 247, 255, 136, 20);
                    ++columnPlacement2;
                } while ((remainingDigits2 /= 10) != 0);

                // Price is looked up through lives, which updateShopList sets equal to
                // game.selected on every cursor move.
                GameCanvas.screen.drawString(new StringBuffer().append("")
                        .append(GameScreen.damageTable[((TileSlot) game.slots.elementAt(lives)).groupId][1] * buyCount).toString(), GameCanvas.width / 2 + 20,
                        GameCanvas.height / 2 - 14, 20);
                break;
            }
            case 2: {
                drawBottomBar();

                drawLabel(GameText.messages[18], GameCanvas.width / 2, GameCanvas.height - 20 + GameScreen.halfHeight, GameCanvas.font, 74, 68, 6, 247, 255,
                        136, 33);
                break;
            }
            case 3: {
                drawBottomBar();

                drawLabel(GameText.messages[19], GameCanvas.width / 2, GameCanvas.height - 20 + GameScreen.halfHeight, GameCanvas.font, 74, 68, 6, 247, 255,
                        136, 33);
                break;
            }
        }
    }

    private void updateShopList() {
        switch (difficulty) {
            case 0: {
                if (GameCanvas.keyHeld(1028)) {
                    if (game.selected > 0) {
                        --game.selected;
                        lives = game.selected;
                        facing = (byte) (-charWidth);
                    }
                    if (game.originX > game.centerX) {
                        game.originX -= 25;
                    }
                    break;
                }
                if (GameCanvas.keyHeld(2304)) {
                    if (game.selected < game.slots.size() - 1) {
                        ++game.selected;
                        lives = game.selected;
                        facing = (byte) (-charWidth);
                    }
                    if (game.originX < game.centerX + 50 && game.selected > 0) {
                        game.originX += 25;
                    }
                    break;
                }
                if (GameCanvas.keyHeld(49184) || hitTestButton(null, 3)) {
                    confirmSelection();
                    break;
                }
                if (GameCanvas.keyHeld(65536) || hitTestButton(null, 4)) {
                    setState(105);
                    game.selected = 0;
                    game.originX = game.centerX;
                    facing = (byte) (-charWidth);
                    lives = 0;
                    break;
                }
                break;
            }
            case 1: {
                if (GameCanvas.keyPressed(1028)) {
                    // The quantity can never exceed slotId, the number held in the stack.
                    if (((TileSlot) game.slots.elementAt(game.selected)).slotId >= buyCount + 1) {
                        ++buyCount;
                    }
                    break;
                }
                if (GameCanvas.keyPressed(2304)) {
                    if (buyCount > 1) {
                        --buyCount;
                    }
                    break;
                }
                if (GameCanvas.keyHeld(49184) || hitTestButton(null, 22)) {
                    // Selling pays price times quantity into player.maxHealth, the amount shown as
                    // gold by drawGoldCounter. It then takes the quantity off the stack count in
                    // slotId.
                    player.maxHealth += GameScreen.damageTable[((TileSlot) game.slots.elementAt(lives)).groupId][1] * buyCount;
                    ((TileSlot) game.slots.elementAt(game.selected)).slotId -= buyCount;
                    if (((TileSlot) game.slots.elementAt(game.selected)).slotId <= 0) {
                        game.removeSlot(game.selected);

                        // After removal, lives equal to the new size means the last slot was
                        // removed, so the selection steps back one to stay in range.
                        if (lives == game.slots.size()) {
                            --game.selected;
                        }
                    }
                    buyCount = 1;
                    difficulty = 3;
                    clampCursor();
                    break;
                }
                if (GameCanvas.keyHeld(65536) || hitTestButton(null, 4) || hitTestButton(null, 23)) {
                    buyCount = 1;
                    difficulty = 0;
                    break;
                }
                break;
            }
            case 2: {
                if (GameCanvas.keyHeld(114720)) {
                    difficulty = 0;
                    break;
                }
                break;
            }
            case 3: {
                drawBottomBar();

                drawLabel(GameText.messages[19], GameCanvas.width / 2, GameCanvas.height - 20 + GameScreen.halfHeight, GameCanvas.font, 74, 68, 6, 247, 255,
                        136, 33);

                ++buyCount;
                if (buyCount > 20) {
                    difficulty = 0;
                    buyCount = 1;
                    break;
                }
                break;
            }
        }
        handleKey(3);
    }

    private void drawBottomBar() {
        GameCanvas.screen.setClip(2, GameCanvas.height - 63, GameCanvas.width - 4, 63);

        for (int i = 0; i < 10; ++i) {
            for (int k = 0; k < 3; ++k) {
                drawCell(i, k, 0);
            }
        }

        iconSheet.draw(GameCanvas.width / 2, GameCanvas.height, 49, 0, GameCanvas.screen);
        drawMarker(49);

        // The clip is left as a two-character text box, and callers draw their message label into
        // it right after this returns.
        GameCanvas.screen.setClip(GameCanvas.width / 2 - 80, GameCanvas.height - 35, charWidth * 2, lineHeight);
    }

    private void paintOptions() {
        GameCanvas.screen.drawImage(backBuffer, 0, 0, 0);

        // At width 176 the HUD and gold counter are not drawn on this screen.
        if (GameCanvas.width != 176) {
            drawHud2();
            drawGoldCounter();
        }

        iconSheet.draw(GameCanvas.width / 2, GameCanvas.height / 2, 0, 0, GameCanvas.screen);

        if (GameScreen.fastMode) {
            iconSheet.draw(GameCanvas.width / 2, GameCanvas.height / 2, 13, 0, GameCanvas.screen);
        } else {
            iconSheet.draw(GameCanvas.width / 2, GameCanvas.height / 2, 71, 0, GameCanvas.screen);
        }

        if (toggles[0]) {
            iconSheet.draw(GameCanvas.width / 2, GameCanvas.height / 2, 41, 0, GameCanvas.screen);
        } else {
            iconSheet.draw(GameCanvas.width / 2, GameCanvas.height / 2, 42, 0, GameCanvas.screen);
        }

        if (toggles[1]) {
            iconSheet.draw(GameCanvas.width / 2, GameCanvas.height / 2, 43, 0, GameCanvas.screen);
        } else {
            iconSheet.draw(GameCanvas.width / 2, GameCanvas.height / 2, 44, 0, GameCanvas.screen);
        }

        if (GameScreen.fastMode) {
            if (GameScreen.soundOn2) {
                iconSheet.draw(GameCanvas.width / 2, GameCanvas.height / 2, 45, 0, GameCanvas.screen);
            } else {
                iconSheet.draw(GameCanvas.width / 2, GameCanvas.height / 2, 46, 0, GameCanvas.screen);
            }
        }

        iconSheet.draw(GameCanvas.width / 2, GameCanvas.height / 2, 54 + iconIndex, 0, GameCanvas.screen);
    }

    private void paintQuantityPanel() {
        if (!GameScreen.showingDetails) {
            GameScreen.showingDetails = true;
        }

        GameCanvas.screen.drawImage(backBuffer, 0, 0, 0);

        drawGoldCounter();

        GameCanvas.screen.setClip(GameCanvas.width / 2 - 84, GameCanvas.height / 2 - 85, 170, 192);

        for (int i = 0; i < 8; ++i) {
            for (int k = 0; k < 8; ++k) {
                drawCell(i, k, 1);
            }
        }

        GameCanvas.screen.setColor(15786041);

        GameCanvas.screen.drawString(new StringBuffer().append("").append(GameScreen.level2).toString(), GameCanvas.width / 2 + 64,
                GameCanvas.height / 2 + 87, 0x20 | 1);

        iconSheet.draw(GameCanvas.width / 2, GameCanvas.height / 2, 0, 0, GameCanvas.screen);

        iconSheet.draw(GameCanvas.width / 2, GameCanvas.height / 2, 15, 0, GameCanvas.screen);

        // The menu cursor moves 29 px per entry: index 0 draws at -44 and index 2 at +14 from
        // centre.
        iconSheet.draw(GameCanvas.width / 2, GameCanvas.height / 2 - 44 + menuIndex * 29, 1, 0, GameCanvas.screen);

        iconSheet.draw(GameCanvas.width / 2, GameCanvas.height / 2, 14, 0, GameCanvas.screen);
    }

    private void paintCloseView() {
        if (GameScreen.showingDetails) {
            GameScreen.showingDetails = false;
        }

        GameCanvas.screen.drawImage(backBuffer, 0, 0, 0);

        if (GameCanvas.width != 176) {
            drawHud2();
            drawGoldCounter();
        }

        iconSheet.draw(GameCanvas.width / 2, GameCanvas.height / 2, 0, 0, GameCanvas.screen);
    }

    private void paintGridOverlay() {
        GameCanvas.screen.setColor(0);
        GameCanvas.screen.fillRect(0, 0, GameCanvas.width, GameCanvas.height);

        GameCanvas.screen.setColor(16777215);

        GameScreen.level.drawEntities(GameCanvas.screen);

        GameCanvas.screen.setColor(16777215);
        GameCanvas.screen.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        // The outline is the visible map area in pixels: view tiles times tile size in each
        // direction.
        GameCanvas.screen.drawRect(GameScreen.level.clipX, GameScreen.level.clipY, GameScreen.level.viewTilesW * GameScreen.level.tileSize,
                GameScreen.level.viewTilesH * GameScreen.level.tileSize);

        GameCanvas.screen.drawString(GameText.messages[1], GameCanvas.width, GameCanvas.height, 40);
    }

    private void onEnter() {
    }

    private void onExit() {
    }

    private void onPause() {
    }

    private void paintIntro() {
        GameCanvas.screen.drawImage(backBuffer, 0, 0, 0);
        drawHud2();
        drawGoldCounter();
        GameCanvas.screen.setClip(GameCanvas.width / 2 - 84, GameCanvas.height / 2 - 85, 170, 192);
        for (int i = 0; i < 8; ++i) {
            for (int k = 0; k < 8; ++k) {
                drawCell(i, k, 1);
            }
        }
        iconSheet.draw(GameCanvas.width / 2, GameCanvas.height / 2, 0, 0, GameCanvas.screen);
        iconSheet.draw(GameCanvas.width / 2, GameCanvas.height / 2, 61, 0, GameCanvas.screen);
        // The game is saved and the state changes during the first paint, so this screen is drawn
        // only once.
        saveGame();
        setState(256);
    }
}
