import java.util.Enumeration;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import game.engine.core.AnimatedSprite;
import game.engine.core.GameCanvas;

// Game screen: draws the HUD, the actors and the board scene.
public class GameScreen extends GameCanvas {
    // Draws the "1" and "3" key hints in the HUD.
    private static boolean showKeyHints = false;
    // Lets checkStageTransition pick a stage table by map id.
    static boolean levelStarted;
    // Stage table chosen by checkStageTransition before switching to state 112.
    static int[][] activeTable;

    // Table for map 23 (unless menuLayoutB is already active).
    static final int[][] menuLayoutA = {{3, 8}, {0, 9}, {3, 10}};
    // Alternative table for map 23.
    static final int[][] menuLayoutB = {{0, 11}, {3, 12}};
    // Table for map 121 (unless menuLayoutD is already active).
    private final int[][] pathMedium;
    // Alternative table for map 121.
    static final int[][] menuLayoutD = {{3, 33}, {0, 34}, {3, 35}, {0, 36}, {3, 37}};

    // Table for map 182.
    private final int[][] levelTable;
    // Per-slot fill of the weapon gauge, 0 to 14 pixels.
    int[] hitCounts;
    // Per-slot tick counters that drive the fill.
    int[] missCounts;
    // Per-slot x offsets from the screen centre.
    int[] offsets;
    private final int[][] highScoreTable;

    // Animation ticks for the two timed HUD effects.
    private int flashTick;
    private int blinkTick;

    // Timer for the player's timed effect.
    int frameCounter2;

    // Pixel dimensions of one character cell in the text font.
    byte charWidth;
    byte lineHeight;
    // Whether the extra panel of the board scene is shown.
    boolean dialogOpen;

    // Set while the player overlaps a type-11 item and its prompt is shown.
    static boolean debugMode = false;
    // Enables the stage checks in checkStageTransition.
    static boolean cheatMode;
    /**
     * Its mapId picks the stage table in checkStageTransition.
     */
    public static MapRenderer level;
    // The player.
    public static Player2 player;
    // Actors drawn and updated each frame.
    public static Vector actors;
    // Drawn by drawEffects; cleared when the encounter state starts.
    public static Vector effects;
    // Items drawn and hit-tested by drawEnemies.
    public static Vector bullets;
    // Drawn by drawOverlays.
    public static Vector listC;
    // Drawn by drawHudItems.
    public static Vector effects2;
    // HUD sprite sheet.
    public static AnimatedSprite digitFont;
    // Sprite sheet of the board scene.
    public static AnimatedSprite iconSheet;

    // Background image of the board scene.
    Image backBuffer;
    // Selected row in the board scene (0-indexed).
    byte cursorPos;
    // Index of the last row drawn in the board scene.
    byte cursorFrame;

    // While set, actors get idle() instead of update().
    boolean paused;

    // Table for map 40.
    private final int[][] pairTable;

    // Offset of the prompt bubble drawn over items.
    static int labelOffsetX;
    static int labelOffsetY;

    // Draws the HUD: bars, gauges, the weapon indicator and its slots.
    private void drawHud(Graphics graphics) {
        digitFont.draw(0, 0, 1, 0, graphics);
        digitFont.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight, 2, 0, graphics);

        byte weaponLevel = player.weapon.level == 4 ? 4 : player.weapon.level;
        if (player.capped) {
            // The & 255 keeps the animation tick in 0 to 255. It only advances on frames where the
            // effect is drawn.
            digitFont.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight, 2, ++flashTick & 255, 0, graphics);
        }
        if (player.attackLongRange > 0) {
            digitFont.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight, 1, ++blinkTick & 255, 0, graphics);
        }

        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // Key hint boxes (x, y, width, height in groups of four).
        if (showKeyHints) {
            int[] coords = {GameCanvas.screenWidth / 2 - 30, GameCanvas.screenHeight - 50, 58, 20, GameCanvas.screenWidth / 2 - 64, GameCanvas.screenHeight - 54, 17, 26,
                    GameCanvas.screenWidth / 2 + 45, GameCanvas.screenHeight - 54, 17, 26, 0, GameCanvas.screenHeight - 30, 31, 30, GameCanvas.screenWidth - 40,
                    GameCanvas.screenHeight - 30, 40, 30, 81, 292, 20, 20, 109, 292, 20, 20, 137, 292, 20, 20, 165, 292, 20, 20, 193,
                    294, 18, 18, 50, 292, 17, 17, 67, 292, 17, 17};
            // Only entries 40 to 47 are read. They are fixed positions that do not follow the
            // screen size, for example (50, 292) at 17x17.
            Painter.drawBox(coords[40], coords[41], coords[42], coords[43]);
            graphics.setColor(0);
            graphics.drawString("1", coords[40] + 4, coords[41] - 1, 0);
            Painter.drawBox(coords[44], coords[45], coords[46], coords[47]);
            graphics.setColor(0);
            graphics.drawString("3", coords[44] + 4, coords[45] - 1, 0);
        }

        // HP bar (red).
        graphics.setColor(0x911600);
        graphics.fillRect(63, 4, player.healthBarWidth(), 4);
        graphics.setColor(0xDE862F);
        graphics.drawLine(63, 5, player.healthBarWidth() + 63, 5);

        // MP bar (blue).
        graphics.setColor(0x607099);
        graphics.fillRect(63, 13, player.manaBarWidth(), 4);
        graphics.setColor(0x5DADE4);
        graphics.drawLine(63, 14, player.manaBarWidth() + 63, 14);

        // Charge bar (yellow).
        graphics.setColor(0xCFC021);
        graphics.fillRect(22, 37, player.chargeBarWidth(), 4);
        graphics.setColor(0xFCFA75);
        graphics.drawLine(22, 38, player.chargeBarWidth() + 22, 38);

        // Weapon power bar.
        int gaugeWidth = 0;
        // Levels 1 to 4 give 26, 53, 80 and 107 pixels. Any other level leaves 0.
        switch (weaponLevel) {
            case 1:
                gaugeWidth = 26;
                break;
            case 2:
                gaugeWidth = 53;
                break;
            case 3:
                gaugeWidth = 80;
                break;
            case 4:
                gaugeWidth = 107;
                break;
        }
        graphics.setColor(0xDE862F);
        // The bar starts 38 px left of centre, at x = 82 on a 240-pixel screen.
        graphics.fillRect(GameCanvas.screenWidth / 2 - 38, GameCanvas.screenHeight - 6, player.powerBarWidth(gaugeWidth), 2);
        graphics.setColor(0x9A5B1E);
        graphics.drawLine(GameCanvas.screenWidth / 2 - 38, GameCanvas.screenHeight - 6, GameCanvas.screenWidth / 2 - 38 + player.powerBarWidth(gaugeWidth), GameCanvas.screenHeight - 6);

        // Levels 1 to 4 select frames 3 to 6.
        digitFont.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight, 2 + weaponLevel, 0, graphics);

        // Count down the timed effect; while capped it lasts 100 frames.
        if (player.attackLongRange > 0) {
            // Uncapped, attackLongRange drops by 10 every 12 frames, so 60 lasts 72 frames. While
            // capped it is not reduced; after 100 frames the cap ends and the countdown resumes.
            // frameCounter2 is not reset when the effect runs out.
            frameCounter2++;
            if (!player.capped) {
                if (frameCounter2 >= 12) {
                    frameCounter2 = 0;
                    player.attackLongRange -= 10;
                }
            } else if (frameCounter2 >= 100) {
                frameCounter2 = 0;
                player.capped = false;
            }
        }

        // Weapon type icon.
        int labelX = 0;
        // Weapon types outside 0 to 3 pass frame 0.
        switch (player.weapon.type) {
            case 0:
                labelX = 95;
                break;
            case 1:
                labelX = 91;
                break;
            case 2:
                labelX = 71;
                break;
            case 3:
                labelX = 75;
                break;
        }
        drawIconAt(GameCanvas.screenWidth / 2, GameCanvas.screenHeight, labelX);

        // Slots 0 to weaponLevel - 1 are read, so offsets, hitCounts, missCounts and weaponFrames
        // need at least that many entries (up to 4).
        for (int slot = 0; slot < weaponLevel; slot++) {
            // The clip shows only the lower 14 - hitCounts rows of the dark square, so the cover
            // shrinks from the top as hitCounts climbs and nothing is drawn at 14. This clip stays
            // in effect after drawHud returns.
            graphics.setClip(GameCanvas.screenWidth / 2 + offsets[slot], GameCanvas.screenHeight - 24 + hitCounts[slot], 14, 14 - hitCounts[slot]);
            graphics.setColor(4734497);
            graphics.fillRect(GameCanvas.screenWidth / 2 + offsets[slot], GameCanvas.screenHeight - 24, 14, 14);
            if (hitCounts[slot] < 14) {
                // The threshold is weaponFrames[slot][3] / 14 ticks per pixel, so 70 gives 5 ticks
                // and about 70 frames to fill. Below 14 the division yields 0, the test always
                // passes, and the slot grows one pixel per frame.
                if (++missCounts[slot] >= player.weaponFrames[slot][3] / 14) {
                    missCounts[slot] = 0;
                    hitCounts[slot]++;
                }
            }
        }
    }

    // Renders all actors.
    private void drawActors(Graphics graphics) {
        Enumeration enumeration = actors.elements();
        while (enumeration.hasMoreElements()) {
            ((Actor) enumeration.nextElement()).render(graphics);
        }
        Object unused = null;
    }

    // Second actor pass: calls paint2() on each one.
    private void drawActorsOverlay(Graphics graphics) {
        Enumeration enumeration = actors.elements();
        while (enumeration.hasMoreElements()) {
            ((Actor) enumeration.nextElement()).paint2(graphics);
        }
    }

    // Draws each actor, then runs idle() while paused or update() otherwise.
    private void drawAndUpdateActors(Graphics graphics) {
        Enumeration enumeration = actors.elements();
        while (enumeration.hasMoreElements()) {
            TileActor actor = (Actor) enumeration.nextElement();
            // Painting comes before the tick, so each actor is shown as it was before this frame's
            // idle() or update().
            actor.paint(graphics);
            if (paused) {
                actor.idle();
            } else {
                actor.update();
            }
        }
    }

    // Draws every entry of listC.
    private void drawOverlays(Graphics graphics) {
        Enumeration enumeration = listC.elements();
        while (enumeration.hasMoreElements()) {
            ((Pickup) enumeration.nextElement()).paint3(graphics);
        }
        Object unused = null;
    }

    // Ticks each actor and, when enabled, switches to the encounter state (111)
    // or to state 112 with the stage table of the current map.
    private void checkStageTransition() {
        Enumeration enumeration = actors.elements();
        while (enumeration.hasMoreElements()) {
            Actor actor = (Actor) enumeration.nextElement();
            // update2 runs for every actor whether or not cheatMode is set.
            actor.update2();
            if (cheatMode) {
                // The state check lets the encounter set-up run once: the first actor ticked while
                // Actor.sharedFlag is set becomes the opponent, and later actors see state 111.
                if (Actor.sharedFlag && super.state != 111) {
                    super.state = 111;
                    player.setY((int) ((TileActor) player).screenY);
                    player.setAction(0);
                    // Both end up on the player's screenY. With a 240-pixel screen the player goes
                    // to 100 and the actor to 150, or to 140 and 90.
                    if (player.tickCooling) {
                        int x = GameCanvas.screenWidth / 2 - 20;
                        player.setDrawX(x);
                        actor.setDrawX(x + 50);
                    } else {
                        int x = GameCanvas.screenWidth / 2 + 20;
                        player.setDrawX(x);
                        actor.setDrawX(x - 50);
                    }
                    actor.setY((int) ((TileActor) player).screenY);
                    actor.setAction(7);
                    if (actor instanceof Opponent) {
                        ((Opponent) actor).setMirrored(!player.tickCooling);
                    } else {
                        actor.setMirrored(!player.tickCooling);
                    }
                    ((GameCanvas) this).setMode(-1);
                    // Effects from before the encounter are dropped.
                    effects.removeAllElements();
                }
                // Other map ids leave activeTable and the state unchanged. For maps 23 and 121 an
                // alternative table that is already active is kept.
                if (levelStarted && super.state != 116) {
                    if (level.mapId == 23) {
                        if (activeTable != menuLayoutB) {
                            activeTable = menuLayoutA;
                        }
                        setState(112);
                    } else if (level.mapId == 40) {
                        // Here setState(112) runs before activeTable is assigned, the reverse of
                        // the other maps.
                        setState(112);
                        activeTable = pairTable;
                    } else if (level.mapId == 121) {
                        if (activeTable != menuLayoutD) {
                            activeTable = pathMedium;
                        }
                        setState(112);
                    } else if (level.mapId == 182) {
                        activeTable = levelTable;
                        setState(112);
                    }
                }
            }
            Object unused = null;
        }
        Object unused = null;
    }

    private void drawEffects(Graphics graphics) {
        Enumeration enumeration = effects.elements();
        while (enumeration.hasMoreElements()) {
            ((Bonus) enumeration.nextElement()).draw(graphics);
        }
        Object unused = null;
    }

    // Draws all items. For a type-11 item that overlaps the player's box,
    // a prompt bubble is drawn above it and debugMode is set; otherwise it is cleared.
    private void drawEnemies(Graphics graphics) {
        Enumeration enumeration = bullets.elements();
        while (enumeration.hasMoreElements()) {
            Item item = (Item) enumeration.nextElement();
            item.draw(graphics);
            if (item.type == 11) {
                // The item counts as a 48x48 box centred on its position and the player's box as
                // screenX - hitRight to screenX - hitLeft (likewise vertically). The comparisons
                // are strict, so touching edges do not count.
                if (item.screenX - 24 < ((TileActor) player).screenX - player.hitLeft
                        && item.screenX + 24 > ((TileActor) player).screenX - player.hitRight
                        && item.screenY - 24 < ((TileActor) player).screenY - player.hitTop
                        && item.screenY + 24 > ((TileActor) player).screenY - player.hitBottom) {
                    // debugMode is one shared flag, so with several type-11 items the last one
                    // enumerated decides its final value.
                    if (!debugMode) {
                        debugMode = true;
                    }
                    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    // Radii 12 and 11 in black under a radius-10 fill give a two-pixel outline,
                    // centred 85 px above the item plus the label offsets.
                    fillCircle(0, item.screenX + labelOffsetX, item.screenY - 85 + labelOffsetY, 12);
                    fillCircle(0, item.screenX + labelOffsetX, item.screenY - 85 + labelOffsetY, 11);
                    fillCircle(11048218, item.screenX + labelOffsetX, item.screenY - 85 + labelOffsetY, 10);
                    graphics.setColor(16777215);
                    // Anchor 33 is HCENTER | BOTTOM, so the text's bottom sits 10 px below the
                    // centre, on the inner circle's edge.
                    graphics.drawString("5", item.screenX + labelOffsetX, item.screenY - 85 + labelOffsetY + 10, 33);
                } else if (debugMode) {
                    debugMode = false;
                }
            }
        }
        Object unused = null;
    }

    private void drawHudItems(Graphics graphics) {
        Enumeration enumeration = effects2.elements();
        while (enumeration.hasMoreElements()) {
            ((Bonus) enumeration.nextElement()).draw(graphics);
        }
        Object unused = null;
    }

    // Draws the board scene: background, 8x8 cells, the row frames with the
    // cursor on the selected row, and the extra panel when dialogOpen is set.
    private void drawBoardScene() {
        GameCanvas.bufferGraphics.drawImage(backBuffer, 0, 0, 0);
        drawHud2();
        drawGoldCounter();
        // The 170x192 clip spans x from the centre - 84 to the centre + 86. It also cuts every
        // icon drawn after it, the extra panel included.
        GameCanvas.bufferGraphics.setClip(GameCanvas.screenWidth / 2 - 84, GameCanvas.screenHeight / 2 - 85, 170, 192);
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 8; row++) {
                drawCell(col, row, 1);
            }
        }

        // Row frames, rows 0 to cursorFrame.
        cursorFrame = 3;
        iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 0, 0, GameCanvas.bufferGraphics);
        // Since cursorFrame is reset to 3 on each call, four frames are always drawn, at the
        // centre - 46, - 16, + 14 and + 44.
        for (int i = 0; i <= cursorFrame; i++) {
            iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + i * 30 - 60 + 14, 73, 0, GameCanvas.bufferGraphics);
        }

        // Cursor on the selected row.
        iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + cursorPos * 30 - 60 + 14, 1, 0, GameCanvas.bufferGraphics);

        // Frame 72 is drawn after the cursor, so it lies on top of it.
        iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 72, 0, GameCanvas.bufferGraphics);

        // Extra panel.
        if (dialogOpen) {
            iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 17, 0, GameCanvas.bufferGraphics);
            iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 62, 0, GameCanvas.bufferGraphics);
            iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 39, 0, GameCanvas.bufferGraphics);
            iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 40, 0, GameCanvas.bufferGraphics);
        }
    }

    // Word-wraps a string into a rectangular area and returns the number of line breaks.
    // A character after a digit, lowercase letter, '.', '，' or '。' moves half a cell left.
    private byte drawWrappedText(String text, short width, short x, short y, short indent) {
        char[] chars = text.toCharArray();
        int col = 0;
        byte lines = 0;
        short startX = x;
        short lineX = (short) (x + indent);

        // Only the first line starts at x + indent; wrapped lines start at x. With charWidth 12, x
        // 10, width 100 and no indent, eight cells fit (8 * 12 + 10 = 106 <= 110) and the ninth
        // wraps.
        for (int i = 0; i < chars.length; i++) {
            col++;
            if (col * charWidth + lineX > startX + width) {
                y += lineHeight;
                lineX = startX;
                col = 1;
                lines++;
            } else if (i > 0 && ((chars[i - 1] >= '0' && chars[i - 1] <= '9')
                            || chars[i - 1] == '.'
                            || (chars[i - 1] >= 'a' && chars[i - 1] <= 'z')
                            || chars[i - 1] == '，'
                            || chars[i - 1] == '。')) {
                // The half-cell step accumulates along a line and lowers lineX, so narrow
                // characters let more fit before a wrap. An odd width steps by the floor, e.g. 11
                // gives 5.
                lineX -= charWidth / 2;
            }
            GameCanvas.bufferGraphics.drawChar(chars[i], lineX + charWidth * (col - 1) + 2, y, 0);
        }
        // This counts wraps: non-empty text uses the returned value + 1 lines, and empty text
        // returns 0 and draws nothing.
        return lines;
    }
}
