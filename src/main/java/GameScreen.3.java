import game.engine.core.AnimatedSprite;
import game.engine.core.GameCanvas;
import game.engine.core.MenuPanel;
import game.engine.core.ResourceLoader;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class GameScreen extends GameCanvas {

    SplashScreen pageView;
    private static boolean fastMode = true;
    private static boolean active = false;
    short boxX = 80;
    short boxY = 200;
    short itemListX = 50;
    short bottomBound = 110;
    int scrollStep = 25;
    private int stateIndex;
    private int itemIndex;
    private int columnsDrawn;
    static boolean levelStarted;
    ResourceLoader resources = new ResourceLoader();
    private String[] labels;
    final int maxTries = 50;
    int score = 0;
    private final int[][] layoutA = new int[][]{{33, 14, 1, 10, 15, 40, 49}, {34, 15, 3, 11, 15, 40, 50},
            {35, 16, 3, 12, 30, 50, 51}, {36, 17, 3, 13, 30, 50, 71}};
    private final int[][] layoutB = new int[][]{{29, 11, 1, 9, 15, 40, 45}, {30, 12, 3, 10, 15, 40, 46},
            {31, 13, 3, 11, 30, 50, 47}, {32, 18, 3, 12, 30, 50, 48}};
    private final int[][] layoutC = new int[][]{{45, 23, 1, 9, 15, 40, 75}, {46, 24, 3, 10, 15, 40, 76},
            {47, 25, 3, 11, 30, 50, 77}, {48, 26, 3, 12, 30, 50, 78}};
    private final int[][] layoutD = new int[][]{{49, 19, 1, 10, 15, 40, 72}, {50, 20, 3, 11, 15, 40, 73},
            {51, 21, 3, 12, 30, 50, 74}, {52, 22, 3, 13, 30, 50, 71}};
    private final int[][] layoutE = new int[][]{{57, 12, 1, 14, 0, 0, 86}, {58, 13, 3, 15, 0, 0, 87},
            {59, 14, 3, 16, 0, 0, 88}, {60, 15, 3, 17, 0, 0, 89}};
    private final int[][] layoutF = new int[][]{{61, 16, 1, 13, 0, 0, 90}, {62, 17, 3, 14, 0, 0, 91},
            {63, 18, 3, 15, 0, 0, 92}, {64, 19, 3, 16, 0, 0, 93}};
    private final int[][] layoutG = new int[][]{{53, 8, 1, 13, 0, 0, 82}, {54, 9, 3, 14, 0, 0, 83},
            {55, 10, 3, 15, 0, 0, 84}, {56, 11, 3, 16, 0, 0, 85}};
    private final int[][] layoutH = new int[][]{{65, 20, 1, 14, 0, 0, 94}, {66, 21, 3, 15, 0, 0, 95},
            {67, 22, 3, 16, 0, 0, 96}, {68, 23, 3, 17, 0, 0, 97}};
    private final int[][] layoutDefault = new int[][]{{69, 14, 1, 17, 0, 0, 98}, {70, 15, 3, 17, 0, 0, 99},
            {71, 16, 3, 18, 0, 0, 100}, {72, 17, 3, 18, 0, 0, 101}};
    static int[][] activeTiles;
    private final int[][] tableJ = new int[][]{{1, 5}};
    private final int[][] tableK = new int[][]{{0, 6}, {0, 7}};
    private final int[][] tableL = new int[][]{{0, 14}, {2, 15}, {0, 16}, {2, 17}, {0, 18}, {2, 19}, {0, 20},
            {2, 21}, {0, 22}, {2, 23}, {0, 24}, {2, 25}, {0, 26}, {2, 27}};
    private final int[][] pathMedium = new int[][]{{3, 28}, {0, 29}, {3, 30}, {0, 31}, {3, 32}};
    private final int[][] colors = new int[][]{{2, 38}, {0, 39}, {2, 40}, {0, 41}, {2, 42}, {0, 43}, {2, 44},
            {0, 45}, {2, 46}, {0, 47}};
    private final int[][] levelTable = new int[][]{{14, 48}, {0, 49}};
    static final int[][] defaultTable = new int[][]{{0, 50}};
    static final int[][] menuLayoutF = new int[][]{{0, 51}, {0, 52}};
    private final int[][] slotCoordsX = new int[][]{{2, 53}, {0, 54}, {2, 55}, {0, 56}, {2, 57}, {0, 58},
            {2, 59}, {0, 60}, {2, 61}, {0, 62}, {2, 63}, {0, 64}};
    private final int[][] slotCoordsY = new int[][]{{2, 66}, {0, 67}, {2, 68}, {0, 69}, {2, 70}, {0, 71},
            {2, 72}, {0, 73}};
    private final int[][] attackTable = new int[][]{{2, 74}};
    private final int[][] skillTable = new int[][]{{2, 75}};
    private final int[][] tableV = new int[][]{{2, 76}};
    private int lastKey2;
    private int speed = 1;
    static Image frameImage;
    int counter = 0;
    boolean autoRecover = false;
    byte dir = 0;
    int[] hitCounts = new int[4];
    int[] missCounts = new int[4];
    int[] offsets = new int[]{-36, -8, 20, 48};
    int frameCounter;
    private final byte startMode = 116;
    byte menuIndex2 = 0;
    boolean blink = false;
    byte charWidth;
    boolean dirty = false;
    /**
     * Fields are set up in declaration order, so charWidth is still 0 here and facing starts at 0.
     */
    byte facing = (byte) -charWidth;
    int mapType = 1;
    byte lives = 0;
    byte[] indexList = null;
    byte difficulty = 0;
    byte buyCount = 1;
    static byte releaseResources;
    final String storeName = "record";
    boolean dialogOpen = false;
    boolean choiceOpen = false;
    byte iconIndex = 0;
    private boolean[] toggles = new boolean[4];
    byte menuIndex = 0;
    private final byte initialLevel = 2;
    private final byte keyRight = 3;
    private final byte keyUp = 4;
    private final byte keyDown = 5;
    public static MapRenderer level;
    public static Player2 player;
    public static Inventory game;
    public static Vector actors;
    public static Vector effects;
    public static Vector bullets;
    public static Vector listC;
    public static Vector effects2;
    private AnimatedSprite animator;
    public final byte stepSize = 20;
    private final byte jumpHeight = 40;
    private final byte gravity = 33;
    static boolean soundOn2;
    private final byte maxSpeed = 100;
    private Image background;
    private Image cachedImage;
    private byte fadeStage;
    static AnimatedSprite spriteSheet;
    int barWidth;
    private byte endReason;
    byte gapSize = 5;
    public static AnimatedSprite digitFont;
    public static AnimatedSprite iconSheet;
    int levelIndex = 0;
    short scrollX = 0;
    short cameraX = 0;
    short cameraY = 0;
    Image backBuffer = null;
    byte cursorFrame = 4;
    private final byte codeStart = 99;
    private final byte backgroundIndex = 100;
    private final byte codeNext = 101;
    private final byte codeAfter = 102;
    private final byte codeBeta = 104;
    private final byte codeGamma = 105;
    private final byte codeDelta = 107;
    private final byte codeEpsilon = 108;
    private final byte codeZeta = 103;
    private final byte codeEta = 106;
    private final byte codeTheta = 109;
    private final byte codeIota = 110;
    Player musicPlayer;
    byte currentTrack;
    private short fadeAlpha;
    private final byte thresholdA = 50;
    private final byte thresholdB = 60;
    private final byte thresholdC = 70;
    private int wipeWidth;
    /**
     * Computed once, when the class loads, from the default font height. Changing the font later
     * does not update it.
     */
    static int halfHeight = GameCanvas.defaultFont.getHeight() / 2;
    private final byte thresholdD = 51;
    private final byte thresholdE = 52;
    private final byte thresholdF = 53;
    private final int[] frameTimes = new int[]{80, 80, 80, 50, 30, 80, 80};
    MenuPanel textBox;
    String[] mapLayout;
    String[] mapNames;
    int gameState;
    final long endTime = 3000L;
    static short[][] mapA;
    static short[][] damageTable;
    static short[][] mapC;
    static short[][] mapD;
    static short[][] costTable;
    private final int[][] pairTable = new int[][]{{1, 0}, {0, 1}, {1, 2}, {0, 3}, {1, 4}};
    String versionCode = "073001";
    byte[] actionLimits = new byte[]{2, 2, 4, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 2};
    byte[] extraData = null;
    byte[] boxTile = new byte[]{19, 23, 27, 31, 36, 41, 47, 48, 49, 50, 51, 52};
    private static int delayCount = -7;

    /**
     * difficulty is 2 only when the selected slot is active and its groupId lies in one of the
     * three half-open ranges from midLimitA up to highLimitA. Every other case gives 1.
     */
    private void updateDifficulty() {
        if (((TileSlot) game.slots.elementAt(game.selected)).groupId >= game.midLimitA
                && ((TileSlot) game.slots.elementAt(game.selected)).groupId < game.midLimitB) {
            if (((TileSlot) game.slots.elementAt(game.selected)).active) {
                difficulty = 2;
            } else {
                difficulty = 1;
            }
        } else if (((TileSlot) game.slots.elementAt(game.selected)).groupId >= game.midLimitB
                && ((TileSlot) game.slots.elementAt(game.selected)).groupId < game.midLimitC) {
            if (((TileSlot) game.slots.elementAt(game.selected)).active) {
                difficulty = 2;
            } else {
                difficulty = 1;
            }
        } else if (((TileSlot) game.slots.elementAt(game.selected)).groupId >= game.midLimitC
                && ((TileSlot) game.slots.elementAt(game.selected)).groupId < game.highLimitA) {
            if (((TileSlot) game.slots.elementAt(game.selected)).active) {
                difficulty = 2;
            } else {
                difficulty = 1;
            }
        } else {
            difficulty = 1;
        }
    }

    public void hideNotify() {
        // Music keeps playing when hidden during state 16384; the same exception applies when it
        // is restarted on resume.
        if (super.state != 16384 && soundOn2) {
            try {
                if (musicPlayer != null) {
                    musicPlayer.stop();
                }
            } catch (MediaException e1) {
                e1.printStackTrace();
            }
        }

        // The pause state itself is never stored as the state to return to. Otherwise a second
        // hide while already paused would lose the state to resume.
        if (super.state != 2048) {
            super.previousState = super.state;
        }

        super.state = 2048;
    }

    public GameScreen() {
        // The selector is the constant 60, so only that case runs. Every other case, including its
        // field and fastMode changes, never runs.
        switch (60) {
            case 10:
                setScreenSize(240, 320);
                active = true;
                GameCanvas.fullScreen = true;
                break;
            case 20:
                setScreenSize(240, 320);
                fastMode = false;
                GameCanvas.fullScreen = true;
                break;
            case 30:
                setScreenSize(208, 208);
                boxX = 50;
                boxY = 146;
                itemListX = 34;
                bottomBound = 52;
                GameCanvas.fullScreen = true;
                break;
            case 40:
                setScreenSize(208, 208);
                fastMode = false;
                boxX = 50;
                boxY = 146;
                itemListX = 34;
                bottomBound = 52;
                GameCanvas.fullScreen = true;
                break;
            case 60:
                setScreenSize(240, 320);
                GameCanvas.fullScreen = true;
                break;
            case 70:
                setScreenSize(240, 294);
                GameCanvas.partialScreen = true;
                break;
            case 80:
                setScreenSize(240, 273);
                GameCanvas.fullScreen = true;
                break;
            case 90:
                setScreenSize(240, 300);
                GameCanvas.partialScreen = true;
                break;
            default:
                break;
        }
        // These overwrite whatever the switch set, so the layout always follows the real screen
        // size. With 240x320: boxX 80, boxY 200, itemListX 50, bottomBound 110, the same values as
        // the field defaults.
        boxX = (short) (GameCanvas.screenWidth / 2 - 40);
        boxY = (short) (GameCanvas.screenHeight / 2 + 40);
        itemListX = (short) (GameCanvas.screenWidth / 2 - 70);
        bottomBound = (short) (GameCanvas.screenHeight / 2 - 50);

        toggles[0] = true;
        toggles[1] = true;
        toggles[2] = soundOn2;
        AnimatedSprite.setViewport(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        resetCooldown();
        initGame();
        pageView = new SplashScreen(GameCanvas.screenWidth, GameCanvas.screenHeight, this);
        setState(16);
    }

    protected void updateFrame() {
        GameCanvas.beginFrame(-1);

        // The font is set again on every frame: face 0, style 1 (bold), size 8 (small). Any
        // handler that changes it is undone on the next frame.
        GameCanvas.gfx.setFont(Font.getFont(0, 1, 8));

        switch (super.state) {
            case 0:
                runController();
                break;

            case 1:
                paintIntro();
                break;

            case 2:
                onExit();
                break;

            case 3:
                clearState();
                break;

            case 4:
                onPause();
                break;

            case 8:
                drawSettings();
                break;

            case 16:
                drawSceneDrawer();
                break;

            case 32:
                drawAbout();
                break;

            case 50:
                releaseMemory();
                currentTrack = 20;

                if (soundOn2) {
                    // The old player is closed before playTrack so only one player holds the audio
                    // device.
                    musicPlayer.close();
                    playTrack(currentTrack);

                    try {
                        musicPlayer.start();
                    } catch (MediaException e1) {
                        e1.printStackTrace();
                    }
                }

                endReason = 1;
                super.state = 99;
                break;

            case 51:
                updateTextScroll();
                break;

            case 52:
                updateScreen();
                break;

            case 53:
                drawWipe();
                break;

            case 60:
                GameCanvas.gfx.setColor(0x00000000);
                GameCanvas.gfx.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                // Anchor 3 centres the image on both axes at the screen centre.
                GameCanvas.gfx.drawImage(cachedImage, GameCanvas.screenWidth / 2,
                        GameCanvas.screenHeight / 2,
                        3);
                releaseMemory();
                frameCounter++;

                // The end image stays up for 101 frames before the menu track and the loading bar
                // take over. releaseMemory runs each frame but only nulls references again.
                if (frameCounter > 100) {
                    currentTrack = 0;

                    if (soundOn2) {
                        musicPlayer.close();
                        playTrack(currentTrack);

                        try {
                            musicPlayer.start();
                        } catch (MediaException e1) {
                            e1.printStackTrace();
                        }
                    }

                    endReason = 1;
                    // The end image is dropped before leaving this state so it can be collected.
                    cachedImage = null;
                    super.state = 99;
                }

                break;

            case 70:
                GameCanvas.gfx.setColor(0x00000000);
                GameCanvas.gfx.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                GameCanvas.gfx.setColor(0x00ffffff);
                GameCanvas.gfx.drawString(GameText.messages[3], 50,
                        100, 0);
                releaseMemory();
                frameCounter++;

                if (frameCounter > 100) {
                    currentTrack = 0;

                    if (soundOn2) {
                        musicPlayer.close();
                        playTrack(currentTrack);

                        try {
                            musicPlayer.start();
                        } catch (MediaException e1) {
                            e1.printStackTrace();
                        }
                    }

                    endReason = 1;
                    super.state = 99;
                }

                break;

            case 77:
                drawDialog();
                handleConfirm();
                break;

            case 99:
                drawLoadingBar();
                break;

            case 100:
                paintGridOverlay();
                handleVolumeInput();
                break;

            case 101:
                drawBoardScene();
                handleMenuInput();
                break;

            case 102:
                paintMenu();
                handleSelectionInput();
                break;

            case 105:
                paintQuantityPanel();
                handleMenuInput2();
                break;

            case 106:
                paintBackdrop();
                handleDialogInput();
                break;

            case 107:
                paintItemView();
                updateInput();
                break;

            case 108:
                paintShopList();
                updateShopList();
                break;

            case 109:
                paintOptions();
                handleOptionsInput();
                break;

            case 110:
                paintCloseView();
                handleConfirmKey();
                break;

            case 111:
                updateTitleScreen();
                break;

            case 112:
                updateHelp();
                break;

            case 128:
                updateTitle();
                break;

            case 256:
                renderFrame();
                fadeInScreen(GameCanvas.gfx);

                if (level.levelId == 181 && level.tileStates[181] == 2) {
                    drawFadeOut(GameCanvas.gfx);
                    // This is reset on every fade frame, so state 60 always counts its 100 frames
                    // from zero.
                    frameCounter = 0;
                }

                break;

            case 512:
                onEnter();
                break;

            case 2048:

                // A hide during state 77 returns straight to it without the pause screen or a key
                // press.
                if (super.previousState == 77) {
                    setState(super.previousState);
                    return;
                }

                GameCanvas.gfx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                GameCanvas.gfx.setColor(0x00000000);
                GameCanvas.gfx.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                GameCanvas.gfx.setColor(0x00ffffff);
                // Anchor 33 places the text's bottom centre at the point. Anchor 40 below puts the
                // second message in the bottom-right corner, 2 pixels in.
                GameCanvas.gfx.drawString(GameText.messages[0],
                        GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2,
                        33);
                GameCanvas.gfx.drawString(GameText.messages[1],
                        GameCanvas.screenWidth - 2,
                        GameCanvas.screenHeight - 2,
                        40);

                // The pause screen stays up until key mask 65536 or button 24 is pressed; only
                // then are the state and music restored.
                if (GameCanvas.isKeyDown(65536)
                        || hitTestButton(null, 24)) {
                    setState(super.previousState);

                    if (super.state != 16384 && soundOn2) {
                        playTrack(currentTrack);

                        try {
                            musicPlayer.start();
                        } catch (MediaException e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                break;

            case 4096:
                pageView.paintDialog(GameCanvas.gfx);
                break;

            case 16384:
                updateTransition();
                break;

            case 32768:
                updateEmpty();
                break;

            case 65536:
                updateSoundMenu();
                break;

            case 131072:
                pageView.paintExitPrompt(GameCanvas.gfx);
                break;

            case 1048576:
                drawLoading();
                break;

            case 2097152:
                drawOptions();
                handleSoundInput();
                break;

            default:
                break;
        }
    }

    /**
     * This nulls the level, player, inventory, actor lists, maps and sprites so the garbage
     * collector can reclaim them. Any state that paints the game scene will fail until these are
     * loaded again.
     */
    private void releaseMemory() {
        textBox = null;
        mapLayout = null;
        mapNames = null;
        mapA = null;
        damageTable = null;
        mapC = null;
        mapD = null;
        costTable = null;
        level = null;
        player = null;
        game = null;
        actors = null;
        effects = null;
        bullets = null;
        listC = null;
        effects2 = null;
        animator = null;
        background = null;
        spriteSheet = null;
        digitFont = null;
        iconSheet = null;
        frameImage = null;
        System.gc();
    }

    private void drawFadeOut(Graphics graphics) {
        final int width = GameCanvas.screenWidth;
        final int height = GameCanvas.screenHeight;
        // The buffer is new on every call, so every pixel starts at zero and red, green and blue
        // stay zero. Only the alpha byte changes, which with processAlpha set to true draws a
        // black veil that darkens by 10 each frame. On a 240-wide screen the drawn alpha runs 0,
        // 10, … 220; the step that reaches 230 switches to state 60.
        final int[] pixelData = new int[width * height];

        for (int index = 0; index < pixelData.length; index++) {
            final int r = (pixelData[index] >> 16) & 0xFF;
            final int g = (pixelData[index] >> 8) & 0xFF;
            final int b = pixelData[index] & 0xFF;
            pixelData[index] = (fadeAlpha << 24) | (r << 16) | (g << 8) | b;
        }

        fadeAlpha += 10;

        // The end test uses the screen width, not 255, so the alpha stays inside one byte only
        // while screenWidth - 10 is at most 265.
        if (fadeAlpha >= GameCanvas.screenWidth - 10) {
            fadeAlpha = 0;
            super.state = 60;
            loadEndImage();
            frameCounter = 0;
        }

        graphics.setClip(0, 0, width, height);
        graphics.drawRGB(pixelData, 0, width, 0, 0, width,
                height, true);
    }

    private void drawWipe() {
        renderFrame();
        GameCanvas.gfx.setColor(0x00000000);
        GameCanvas.gfx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameCanvas.gfx.fillRect(0, 0, wipeWidth, GameCanvas.screenHeight);
        GameCanvas.gfx.fillRect(GameCanvas.screenWidth - wipeWidth, 0, wipeWidth,
                GameCanvas.screenHeight);
        wipeWidth += 5;

        // Each frame both black bars grow by 5 from the sides. On a 240-wide screen they meet
        // after 24 frames, and wipeWidth is reset for the next wipe.
        if (wipeWidth >= (GameCanvas.screenWidth / 2)) {
            wipeWidth = 0;
            setState(111);
        }
    }

    /**
     * Renderiza la escena de juego.
     */
    private void drawGameFrame() {
        // Drawing goes back to front. Level, layer, enemies, actors and overlays come first, then
        // the player, HUD and board on top.
        level.paint(GameCanvas.gfx);

        Painter.paintLayer();
        drawEnemies(GameCanvas.gfx);
        drawActorsOverlay(GameCanvas.gfx);
        drawOverlays(GameCanvas.gfx);

        // updateState runs in every player mode, and always before drawBody, so the body is drawn
        // with the state updated this frame.
        if (GameScreen.player.mode == 1) {
            if (GameScreen.player.mode != 0) {
                GameScreen.player.updateState(GameCanvas.gfx);
            }
        } else {
            GameScreen.player.updateState(GameCanvas.gfx);
        }

        GameScreen.player.drawBody(GameCanvas.gfx);
        drawHud(GameCanvas.gfx);
        drawBoard();
    }

    private void updateHelp() {
        drawGameFrame();

        switch (stateIndex) {
            case 0:
                itemIndex = 0;
                stateIndex = 1;
                // Column 1 of each activeTiles row is an index into labels.
                textBox.setText(labels[activeTiles[itemIndex][1]],
                        GameCanvas.screenWidth - 20, 60, GameCanvas.defaultFont);
                break;

            case 1:

                if (GameCanvas.isKeyDown(16416)
                        || hitTestButton(
                                GameText.buttonLabels[4], 4)) {
                    final int col = textBox.charCount % textBox.charsPerLine;
                    final int row = textBox.charCount / textBox.charsPerLine;
                    // a full last line belongs to the previous row
                    final int targetRow = (col == 0) ? row - 1 : row;

                    if (columnsDrawn >= targetRow) {
                        itemIndex++;

                        // After the last entry of activeTiles the tutorial ends in state 256 and
                        // its counters are reset, so a later entry starts again from the first
                        // label.
                        if (itemIndex >= activeTiles.length) {
                            setState(256);
                            stateIndex = 0;
                            itemIndex = 0;
                            levelStarted = false;
                        } else {
                            textBox.setText(
                                    labels[activeTiles[itemIndex][1]],
                                    GameCanvas.screenWidth - 20, 60, GameCanvas.defaultFont);
                        }

                        columnsDrawn = 0;
                    } else {
                        columnsDrawn++;
                        textBox.advance(true);
                    }
                }

                break;

            default:
                break;
        }

        textBox.paint(GameCanvas.gfx, 10,
                GameCanvas.screenHeight - 59, 0, 16252808);
        GameCanvas.gfx.setColor(0x00ff0000);
        drawLabel(GameText.buttonLabels[4], GameCanvas.screenWidth / 2,
                GameCanvas.screenHeight - (75) + halfHeight, GameCanvas.defaultFont,
                32, 78, 76, 134, 228, 225,
                33);
    }

    private void drawLoadingBar() {
        GameCanvas.gfx.setColor(0x00000000);
        GameCanvas.gfx.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameCanvas.gfx.setColor(243, 213, 127);
        GameCanvas.gfx.drawString(GameText.messages[23],
                GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - (3 * halfHeight),
                33);

        final int lineY = GameCanvas.screenHeight / 2 + 15;
        GameCanvas.gfx.setColor(0);
        GameCanvas.gfx.drawLine(0, lineY, GameCanvas.screenWidth, lineY);
        GameCanvas.gfx.setColor(0x00ff0000);
        GameCanvas.gfx.drawLine(0, lineY, barWidth, lineY);
        barWidth += 10;

        // This is an equality test, so it relies on barWidth starting at 0 and growing by exactly
        // 10. The resources then load once, on the second frame, after one empty bar has been
        // drawn. Any other start value or step would skip the load.
        if (barWidth == 20) {
            loadMenuResources();
        } else if (barWidth >= GameCanvas.screenWidth - 10) {
            barWidth = 0;
            fadeStage = 0;
            setState(128);
        }
    }

}
