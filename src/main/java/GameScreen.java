import game.engine.core.AnimatedSprite;
import game.engine.core.GameCanvas;
import game.engine.core.MenuPanel;
import game.engine.core.ResourceLoader;
import billing.core.PurchaseDialog;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class GameScreen
  extends GameCanvas
{
  CMidlet midlet;

  private static final byte STATE_TITLE = 10;

  private static final byte STATE_MENU = 20;

  private static final byte STATE_GAME = 30;

  private static final byte STATE_OPTIONS = 40;

  private static final byte STATE_STORE = 60;

  public static final byte STATE_HELP = 70;

  public static final byte STATE_END = 80;

  public static final byte LIMIT = 90;

  private static final byte STATE_SHOP = 60;

  private static final boolean showDebug = false;

  public static final boolean demoMode = false;

  private static final boolean testBuild = false;

  private static final boolean fullscreen = true;

  private static final boolean allowCheats = false;

  private static boolean musicOn = true;

  /**
   * Gates all touch input: while false, pointer events are ignored and isButtonPressed always
   * returns false.
   */
  private static boolean touchActive = false;

  private static int pointerX = 0;

  private static int pointerY = 0;

  short boxX = 80;

  short boxY = 200;

  short itemListX = 50;

  short bottomBound = 110;

  int scrollStep = 25;

  private int dialogueLine;

  private int columnsDrawn;

  private int barWidth;

  static boolean animG;

  ResourceLoader resources = new ResourceLoader();

  Image[] icons = new Image[5];

  private int menuIndex = 0;

  private int dialogueStep;

  private int spawnTimer;

  private int speed = 1;

  private int timeLeft;

  private String[] helpLines;

  private String[] aboutLines;

  private String[] menuLabels;

  boolean paused;

  final int trayCount = 50;

  int[] playerHits;

  int score = 0;

  private final int[][] titleLayout = new int[][]{{33, 14, 1, 10, 15, 40, 49}, {34, 15, 3, 11, 15, 40, 50},
            {35, 16, 3, 12, 30, 50, 51}, {36, 17, 3, 13, 30, 50, 71}};

  private final int[][] menuLayout = new int[][]{{29, 11, 1, 9, 15, 40, 45}, {30, 12, 3, 10, 15, 40, 46},
            {31, 13, 3, 11, 30, 50, 47}, {32, 18, 3, 12, 30, 50, 48}};

  private final int[][] optionsLayout = new int[][]{{45, 23, 1, 9, 15, 40, 75}, {46, 24, 3, 10, 15, 40, 76},
            {47, 25, 3, 11, 30, 50, 77}, {48, 26, 3, 12, 30, 50, 78}};

  private final int[][] storeLayout = new int[][]{{49, 19, 1, 10, 15, 40, 72}, {50, 20, 3, 11, 15, 40, 73},
            {51, 21, 3, 12, 30, 50, 74}, {52, 22, 3, 13, 30, 50, 71}};

  private final int[][] helpLayout = new int[][]{{57, 12, 1, 14, 0, 0, 86}, {58, 13, 3, 15, 0, 0, 87},
            {59, 14, 3, 16, 0, 0, 88}, {60, 15, 3, 17, 0, 0, 89}};

  private final int[][] endLayout = new int[][]{{61, 16, 1, 13, 0, 0, 90}, {62, 17, 3, 14, 0, 0, 91},
            {63, 18, 3, 15, 0, 0, 92}, {64, 19, 3, 16, 0, 0, 93}};

  private final int[][] gameLayout = new int[][]{{53, 8, 1, 13, 0, 0, 82}, {54, 9, 3, 14, 0, 0, 83},
            {55, 10, 3, 15, 0, 0, 84}, {56, 11, 3, 16, 0, 0, 85}};

  private final int[][] levelLayout = new int[][]{{65, 20, 1, 14, 0, 0, 94}, {66, 21, 3, 15, 0, 0, 95},
            {67, 22, 3, 16, 0, 0, 96}, {68, 23, 3, 17, 0, 0, 97}};

  private final int[][] shopLayout = new int[][]{{69, 14, 1, 17, 0, 0, 98}, {70, 15, 3, 17, 0, 0, 99},
            {71, 16, 3, 18, 0, 0, 100}, {72, 17, 3, 18, 0, 0, 101}};

  private int[][] activeLayout;

  static int[][] currentMenu;

  private final int[][] storeMenuLayout = new int[][]{{1, 5}};

  private final int[][] optionsMenuLayout = new int[][]{{0, 6}, {0, 7}};

  static final int[][] titleMenuLayout = { { 3, 8 }, { 0, 9 }, { 3, 10 } };

  static final int[][] pauseMenuLayout = { { 0, 11 }, { 3, 12 } };

  static final int[][] room124Dialogue = { { 0, 65 } };

  private final int[][] helpMenuLayout = new int[][]{{0, 14}, {2, 15}, {0, 16}, {2, 17}, {0, 18}, {2, 19}, {0, 20},
            {2, 21}, {0, 22}, {2, 23}, {0, 24}, {2, 25}, {0, 26}, {2, 27}};

  private final int[][] endMenuLayout = new int[][]{{3, 28}, {0, 29}, {3, 30}, {0, 31}, {3, 32}};

  static final int[][] room121AltDialogue = { { 3, 33 }, { 0, 34 }, { 3, 35 },
      { 0, 36 }, { 3, 37 } };

  private final int[][] levelMenuLayout = new int[][]{{2, 38}, {0, 39}, {2, 40}, {0, 41}, {2, 42}, {0, 43}, {2, 44},
            {0, 45}, {2, 46}, {0, 47}};

  private final int[][] pauseLayout = new int[][]{{14, 48}, {0, 49}};

  static final int[][] stoneDialogue = { { 0, 50 } };

  static final int[][] firstScrollDialogue = { { 0, 51 }, { 0, 52 } };

  private final int[][] buyLayout = new int[][]{{2, 53}, {0, 54}, {2, 55}, {0, 56}, {2, 57}, {0, 58},
            {2, 59}, {0, 60}, {2, 61}, {0, 62}, {2, 63}, {0, 64}};

  private final int[][] confirmLayout = new int[][]{{2, 66}, {0, 67}, {2, 68}, {0, 69}, {2, 70}, {0, 71},
            {2, 72}, {0, 73}};

  private final int[][] exitLayout = new int[][]{{2, 74}};

  private final int[][] soundLayout = new int[][]{{2, 75}};

  private final int[][] creditsLayout = new int[][]{{2, 76}};

  int[] hitCounts = new int[4];

  int[] missCounts = new int[4];

  private int lineY;

  private int scrollTicks;

  private int scrollIndex;

  byte menuStep = 0;

  byte buyCount = 1;

  byte mapWidth;

  byte mapHeight;

  static Image splashImage = null;

  static int animFrame;

  int roomIndex;

  boolean paintFlag;

  byte cameraX = 0;

  static short messageCode = -1;

  static short totalTiles = 0;

  int[] slotValues;

  int[] slotTargets;

  int[] slotSpeeds;

  private int wipeWidth;

  private int flashTick;

  int bonusTotal;

  private final byte levelBase = 116;

  byte bagTab = 0;

  boolean inventoryOpen;

  byte cursor;

  byte bonusFlag;

  byte dropCount;

  byte gapSize = 5;

  boolean menuActive;

  byte activeLevel;

  int mapIndex;

  static byte cursorRow = 0;

  static byte selectedSlot = 0;

  static short[] levelScores = null;

  String[] mapNames;

  static byte hintId;

  byte[] extraData = null;

  static byte shopLevel = 1;

  byte itemOffset;

  byte levelStars;

  private static boolean exitRequested = false;

  static byte statCount = 0;

  final String website = "record";

  private int[] columnOffsets;

  String[] creditLines;

  Image logoImage;

  static boolean pauseRequested = false;

  boolean intervalReady;

  boolean pendingShop;

  byte cursorPos;

  private boolean[] flags;

  byte textScroll;

  static boolean sfxOn = false;

  static boolean animH;

  private final byte keyLeft = 2;

  private final byte keyRight = 3;

  private final byte keyUp = 4;

  private final byte keyDown = 5;

  public static MapRenderer mapView;

  public static Player2 player;

  public static Inventory inventory;

  public static Vector actors;

  public static Vector effects;

  public static Vector pickups;

  public static Vector mapItems;

  public static Vector effects2;

  private AnimatedSprite animator;

  public final byte shopCount = 20;

  static final byte ROW_HEIGHT = 36;

  private final byte jumpHeight = 40;

  private final byte gravity = 33;

  static boolean showAlert = false;

  private final byte thresholdB = 60;

  private byte tickPhase;

  private Image backdropImage;

  private Image imageA;

  private Image overlayImage;

  private int fadeLevel;

  private int fadeTarget;

  private byte animTick;

  private byte fadeStage;

  static AnimatedSprite fontSprite;

  static AnimatedSprite iconFont;

  Image backBuffer = null;

  int itemY;

  private byte cursorDelta;

  byte slotCount;

  byte slotIndex;

  public static AnimatedSprite healthIcon;

  public static AnimatedSprite coinIcon;

  int digitWidth;

  short cameraY = 0;

  short bossX;

  short bossY;

  Image image;

  static byte soundTick = 0;

  byte lastSoundId;

  byte bossTimer;

  private final byte hintTimer = 99;

  private final byte slideSpeed = 100;

  private final byte fxStep = 101;

  private final byte codeAfter = 102;

  private final byte codeBeta = 104;

  private final byte codeGamma = 105;

  private final byte codeDelta = 107;

  private final byte codeEpsilon = 108;

  private final byte codeZeta = 103;

  private final byte codeEta = 106;

  private final byte codeTheta = 109;

  private final byte codeIota = 110;

  static final byte CODE_A = 111;

  static final byte CODE_B = 112;

  static boolean animI = false;

  static boolean noticeShown = false;

  static byte waveCount;

  static boolean levelStarted = false;

  static byte soundState;

  Player musicPlayer;

  byte volume;

  private short bombCount;

  private final byte thresholdC = 70;

  private final byte thresholdD = 51;

  private final byte thresholdE = 52;

  private int waveIndex;

  /**
   * Evaluated once when this class is initialized, so GameCanvas.font must already be set by
   * then, and later font changes are not reflected.
   */
  static int halfHeight = GameCanvas.font.getHeight() / 2;

  private int slideX;

  private int slideY;

  private int slideStep;

  private final byte codeJ = 51;

  private final byte codeK = 52;

  private final byte codeL = 53;

  private final int[] timers = new int[]{80, 80, 80, 50, 30, 80, 80};

  MenuPanel menuPanel;

  String[] levelNames;

  String[] shopLabels;

  int shopSelection = 0;

  int missTotal;

  int bossHp;

  int bonusCount;

  int trapCount;

  boolean winFlag;

  boolean autoRecover = false;

  boolean animB;

  boolean animD;

  long lastTickTime;

  final long endTime = 3000L;

  static short[][] actorStats;

  static short[][] goodsTable;

  static short[][] collected;

  static short[][] dropGoods;

  static short[][] dropChances;

  static final int[][] buttonLayouts = { { 12, 0, 12, 0, 12, 0, 12, 0 },
      { 37, 1, 42, 1, 13, 1, 21, 1 }, { 37, 2, 42, 2, 13, 2, 21, 2 },
      { 37, 3, 42, 3, 13, 3, 21, 3 }, { 37, 4, 42, 4, 13, 4, 21, 4 },
      { 38, 5, 43, 5, 17, 5, 25, 5 }, { 39, 6, 43, 6, 18, 6, 26, 6 },
      { 40, 7, 44, 7, 19, 7, 27, 7 }, { 41, 8, 42, 8, 20, 8, 28, 8 } };

  private final int[][] pathTable = new int[][]{{1, 0}, {0, 1}, {1, 2}, {0, 3}, {1, 4}};

  static short[][] startSlots;

  static int starCount;

  static int rewardTotal;

  String versionCode = "073001";

  ResourceLoader tileSheet;

  private static final int MAX_TIME = 77;

  private static int hitStreak = 0;

  private static int comboCount = 0;

  private static int shotCount = 0;

  byte[] indexList = null;

  private static boolean vibrate = true;

  private static boolean noAds = false;

  private static boolean lockedMode = false;

  private static int maxLevel = 7;

  public static int coins = 0;

  public static short statMult = 1;

  public static int highScore = 0;

  public static boolean gameOver = false;

  byte[] indexListB;

  byte[] levelLocks;

  static boolean stoneFound = false;

  private static boolean demoShown = false;

  public static boolean resumeRequested = false;

  private static int scoreBase = 0;

  public static int totalScore = 0;

  private static int lastDirection = 0;

  private static int offsetA = -6;

  private static int offsetB = -7;

  protected void pointerPressed(int x, int y) {
    // Only the latest press is kept; a second press before any hit test overwrites the first.
    if (touchActive) {
      pointerX = x;
      pointerY = y;
    }
  }

  protected void pointerReleased(int x, int y) {
    if (touchActive) {
      // Release clears the position to -1, so a press that no hit test checks before the finger
      // lifts is lost.
      pointerX = -1;
      pointerY = -1;
    }
  }

  /**
   * Drags are ignored, so hit tests always use the point where the press began.
   */
  protected void pointerDragged(int x, int y) {}

  public boolean isPointInRect(int px, int py, int rx, int ry, int w,
      int h) {
    // Strict comparisons leave the rectangle's edges out. A rectangle at x 0 never matches a press
    // on pixel column 0, and the reset value -1 stays outside any rectangle whose left and top
    // edges are at 0 or more.
    if ((px > rx) && (px < (rx + w)) && (py > ry) && (py < (ry + h))) {
      // A hit consumes the press. The stored position is cleared, so later tests in the same pass,
      // and in later passes, see no press until the next pointerPressed.
      pointerX = -1;
      pointerY = -1;
      return true;
    }
    return false;
  }

  // Hit-tests the last pointer position against touch button "index": a null
  // label uses the fixed screen layout table, otherwise the soft-button layout.
  public boolean hitTestButton(String label, int index) {
    if (!touchActive) {
      return false;
    }
    // The table is rebuilt on every call, so its screen-centred entries follow the current
    // screenWidth and screenHeight.
    if (label == null) {
      // Four ints per button: x, y, width, height. There are 62 entries, so valid indexes run from
      // 0 to 61; any other index throws ArrayIndexOutOfBoundsException.
      int[] rects = { 91, 270, 58, 20, 56, 266, 17, 26, 165, 266, 17, 26, 0, 290, 31, 30, 218, 291, 40, 30, 81, 292,
          24, 40, 109, 292, 24, 40, 137, 292, 24, 40, 165, 292, 24, 40, 193, 294, 1, 1, 52, 292, 15, 15, 67,
          292, 15, 15, 61, 89, 121, 21, 61, 119, 121, 21, 61, 149, 121, 21, 61, 179, 121, 21, 61, 209, 121,
          21, 51, 160, 70, 21, 122, 160, 70, 21, 59, 105, 120, 16, 59, 135, 120, 16, 59, 164, 120, 16, 50,
          184, 70, 20, 121, 184, 70, 20, 0, 0, 240, 320, 59, 100, 121, 21, 59, 130, 121, 21, 59, 160, 121, 21,
          59, 190, 121, 21, GameCanvas.screenWidth / 2 - 70, GameCanvas.screenHeight / 2 - 50, 70, 20,
          GameCanvas.screenWidth / 2 - 70, GameCanvas.screenHeight / 2 - 50 + 20, 70, 20,
          GameCanvas.screenWidth / 2 - 70, GameCanvas.screenHeight / 2 - 50 + 40, 70, 20,
          GameCanvas.screenWidth / 2 - 70, GameCanvas.screenHeight / 2 - 50 + 60, 70, 20,
          GameCanvas.screenWidth / 2 + 25, GameCanvas.screenHeight / 2 - 50, 20, 20,
          GameCanvas.screenWidth / 2 + 52, GameCanvas.screenHeight / 2 - 50, 20, 20,
          GameCanvas.screenWidth / 2 + 25, GameCanvas.screenHeight / 2 - 50 + 20, 20, 20,
          GameCanvas.screenWidth / 2 + 52, GameCanvas.screenHeight / 2 - 50 + 20, 20, 20,
          GameCanvas.screenWidth / 2 + 25, GameCanvas.screenHeight / 2 - 50 + 40, 20, 20,
          GameCanvas.screenWidth / 2 + 52, GameCanvas.screenHeight / 2 - 50 + 40, 20, 20,
          GameCanvas.screenWidth / 2 - 7, GameCanvas.screenHeight / 2 - 90, 14, 14,
          GameCanvas.screenWidth / 2 - 7, GameCanvas.screenHeight / 2 + 95, 14, 14,
          GameCanvas.screenWidth / 2 + 18, GameCanvas.screenHeight / 2 - 47, 12, 10,
          GameCanvas.screenWidth / 2 + 18, GameCanvas.screenHeight / 2 - 24, 12, 10,
          GameCanvas.screenWidth / 2 - 75, GameCanvas.screenHeight / 2 - 52, 150, 24,
          GameCanvas.screenWidth / 2 - 75, GameCanvas.screenHeight / 2 - 52 + 25, 150, 24,
          GameCanvas.screenWidth / 2 - 75, GameCanvas.screenHeight / 2 - 52 + 50, 150, 24,
          GameCanvas.screenWidth / 2 - 8, GameCanvas.screenHeight / 2 - 62, 14, 10,
          GameCanvas.screenWidth / 2 - 8, GameCanvas.screenHeight / 2 + 22, 14, 10,
          GameCanvas.screenWidth / 2 - 84, GameCanvas.screenHeight / 2 - 125, 30, 30,
          GameCanvas.screenWidth / 2 - 84 + 47, GameCanvas.screenHeight / 2 - 125, 30, 30,
          GameCanvas.screenWidth / 2 - 84 + 94, GameCanvas.screenHeight / 2 - 125, 30, 30,
          GameCanvas.screenWidth / 2 - 84 + 141, GameCanvas.screenHeight / 2 - 125, 30, 30,
          GameCanvas.screenWidth / 2 - 32, GameCanvas.screenHeight / 2 - 36, 62, 17,
          GameCanvas.screenWidth / 2 - 32, GameCanvas.screenHeight / 2 - 36 + 18, 62, 17,
          GameCanvas.screenWidth / 2 - 32, GameCanvas.screenHeight / 2 - 36 + 36, 62, 17,
          GameCanvas.screenWidth / 2 - 75, GameCanvas.screenHeight / 2 - 52, 150, 25,
          GameCanvas.screenWidth / 2 - 75, GameCanvas.screenHeight / 2 - 52 + 25, 150, 25,
          GameCanvas.screenWidth / 2 - 75, GameCanvas.screenHeight / 2 - 52 + 50, 150, 25,
          GameCanvas.screenWidth / 2 - 75, GameCanvas.screenHeight / 2 - 52 + 75, 150, 25,
          GameCanvas.screenWidth / 2 - 75, GameCanvas.screenHeight / 2 - 52 + 100, 150, 25,
          GameCanvas.screenWidth / 2 - 8, GameCanvas.screenHeight / 2 - 62, 14, 10,
          GameCanvas.screenWidth / 2 - 8, GameCanvas.screenHeight / 2 + 74, 14, 10 };
      // Example: index 3 reads rects[12..15] = 0, 290, 31, 30, which matches x from 1 to 30 and y
      // from 291 to 319.
      return isPointInRect(pointerX, pointerY, rects[4 * index], rects[4 * index + 1], rects[4 * index + 2],
          rects[4 * index + 3]);
    }
    // Only whether label is null matters here; its text is never read.
    int buttonWidth = 40;
    int buttonHeight = 20;
    int margin = 6;
    // Two ints per button, x then y. There are five buttons, so index runs from 0 to 4 and
    // anything else throws ArrayIndexOutOfBoundsException.
    int[] positions = { 0, GameCanvas.screenHeight - buttonHeight - margin,
        GameCanvas.screenWidth - buttonWidth - margin,
        GameCanvas.screenHeight - buttonHeight - margin,
        (GameCanvas.screenWidth - buttonWidth) / 2 - margin,
        GameCanvas.screenHeight - buttonHeight - margin,
        (GameCanvas.screenWidth - buttonWidth) / 2 - margin,
        GameCanvas.screenHeight - buttonHeight - margin - 10,
        (GameCanvas.screenWidth - buttonWidth) / 2 - margin,
        GameCanvas.screenHeight - buttonHeight / 2 - margin - 75 };
    // The hit box is 46 by 36, larger than the 40 by 20 button. On a 240 by 320 screen, index 1
    // sits at 194, 294 and matches x from 195 to 239 and y from 295 to 329, so the box reaches
    // past the screen bottom. Index 0 starts at x 0, so its leftmost column never matches.
    return isPointInRect(pointerX, pointerY, positions[2 * index], positions[2 * index + 1],
        buttonWidth + margin, buttonHeight + margin + 10);
  }

    SplashScreen pageView;
    private static boolean fastMode = true;
    private String[] labels;
    final int maxTries = 50;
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
    static int[][] dialogue;
    private final int[][] tableJ = new int[][]{{1, 5}};
    private final int[][] room2Dialogue = new int[][]{{0, 6}, {0, 7}};
    private final int[][] room6Dialogue = new int[][]{{0, 14}, {2, 15}, {0, 16}, {2, 17}, {0, 18}, {2, 19}, {0, 20},
            {2, 21}, {0, 22}, {2, 23}, {0, 24}, {2, 25}, {0, 26}, {2, 27}};
    private final int[][] room121Dialogue = new int[][]{{3, 28}, {0, 29}, {3, 30}, {0, 31}, {3, 32}};
    private final int[][] room181Dialogue = new int[][]{{2, 38}, {0, 39}, {2, 40}, {0, 41}, {2, 42}, {0, 43}, {2, 44},
            {0, 45}, {2, 46}, {0, 47}};
    private final int[][] bossDialogue = new int[][]{{14, 48}, {0, 49}};
    private final int[][] fourteenScrollsDialogue = new int[][]{{2, 53}, {0, 54}, {2, 55}, {0, 56}, {2, 57}, {0, 58},
            {2, 59}, {0, 60}, {2, 61}, {0, 62}, {2, 63}, {0, 64}};
    private final int[][] room181ReturnDialogue = new int[][]{{2, 66}, {0, 67}, {2, 68}, {0, 69}, {2, 70}, {0, 71},
            {2, 72}, {0, 73}};
    private final int[][] threeScrollsDialogue = new int[][]{{2, 74}};
    private final int[][] sixScrollsDialogue = new int[][]{{2, 75}};
    private final int[][] tenScrollsDialogue = new int[][]{{2, 76}};
    private int tutorialStep;
    static Image frameImage = null;
    int counter = 0;
    byte dir = 0;
    int[] offsets = new int[]{-36, -8, 20, 48};
    int frameCounter2;
    private final byte startMode = 116;
    boolean blink = false;
    byte charWidth;
    boolean dirty = false;
    int mapType = 1;
    static byte releaseResources = 0;
    final String storeName = "record";
    boolean dialogOpen = false;
    boolean choiceOpen = false;
    byte iconIndex = 0;
    private boolean[] toggles = new boolean[4];
    private final byte initialLevel = 2;
    public static MapRenderer level;
    public final byte stepSize = 20;
    static boolean soundEnabled;
    private final byte maxSpeed = 100;
    private Image background;
    private Image cachedImage;
    static AnimatedSprite spriteSheet;
    private byte endReason;
    public static AnimatedSprite digitFont;
    public static AnimatedSprite iconSheet;
    int levelIndex = 0;
    short scrollX = 0;
    byte cursorFrame = 4;
    private final byte codeStart = 99;
    private final byte backgroundIndex = 100;
    private final byte codeNext = 101;
    byte currentTrack;
    private short fadeAlpha;
    private final byte thresholdA = 50;
    private final byte thresholdF = 53;
    private final int[] frameTimes = new int[]{80, 80, 80, 50, 30, 80, 80};
    MenuPanel textBox;
    String[] mapLayout;
    int gameState;
    private final int[][] room40Dialogue = new int[][]{{1, 0}, {0, 1}, {1, 2}, {0, 3}, {1, 4}};
    byte[] actionLimits = new byte[]{2, 2, 4, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 2};
    byte[] boxTile = new byte[]{19, 23, 27, 31, 36, 41, 47, 48, 49, 50, 51, 52};
    private static int delayCount = -7;

    /**
     * menuStep is 2 only when the selected slot is active and its groupId lies in one of the
     * three half-open ranges from keyItemsEnd up to ringsEnd. Every other case gives 1.
     */
    private void confirmSelection() {
        if (((TileSlot) inventory.slots.elementAt(inventory.selected)).groupId >= inventory.keyItemsEnd
                && ((TileSlot) inventory.slots.elementAt(inventory.selected)).groupId < inventory.weaponsEnd) {
            if (((TileSlot) inventory.slots.elementAt(inventory.selected)).active) {
                menuStep = 2;
            } else {
                menuStep = 1;
            }
        } else if (((TileSlot) inventory.slots.elementAt(inventory.selected)).groupId >= inventory.weaponsEnd
                && ((TileSlot) inventory.slots.elementAt(inventory.selected)).groupId < inventory.armorEnd) {
            if (((TileSlot) inventory.slots.elementAt(inventory.selected)).active) {
                menuStep = 2;
            } else {
                menuStep = 1;
            }
        } else if (((TileSlot) inventory.slots.elementAt(inventory.selected)).groupId >= inventory.armorEnd
                && ((TileSlot) inventory.slots.elementAt(inventory.selected)).groupId < inventory.ringsEnd) {
            if (((TileSlot) inventory.slots.elementAt(inventory.selected)).active) {
                menuStep = 2;
            } else {
                menuStep = 1;
            }
        } else {
            menuStep = 1;
        }
    }

    public void hideNotify() {
        // Music keeps playing when hidden during state 16384; the same exception applies when it
        // is restarted on resume.
        if (super.state != 16384 && soundEnabled) {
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
                touchActive = true;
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
        toggles[2] = soundEnabled;
        AnimatedSprite.setViewport(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        resetCooldown();
        initGame();
        pageView = new SplashScreen(GameCanvas.screenWidth, GameCanvas.screenHeight, this);
        setState(16);
    }

    /**
     * The screens before the loading bar (sound prompt, logo and the screen after it) need only
     * the splash screen, which the constructor makes, and the fields' own values; the game itself
     * is built when one is started.
     */
    private void initGame() {
    }

    protected void updateFrame() {
        GameCanvas.clearScreen(-1);

        // The font is set again on every frame: face 0, style 1 (bold), size 8 (small). Any
        // handler that changes it is undone on the next frame.
        GameCanvas.graphics.setFont(Font.getFont(0, 1, 8));

        switch (super.state) {
            case 0:
                runController();
                break;

            case 1:
                paintSaving();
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
                drawHelp();
                break;

            case 16:
                drawSoundPrompt();
                break;

            case 32:
                drawAbout();
                break;

            case 50:
                releaseMemory();
                currentTrack = 20;

                if (soundEnabled) {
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
                updateTutorial();
                break;

            case 53:
                drawWipe();
                break;

            case 60:
                GameCanvas.graphics.setColor(0x00000000);
                GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                // The image is centred on both axes at the screen centre.
                GameCanvas.graphics.drawImage(cachedImage, GameCanvas.screenWidth / 2,
                        GameCanvas.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                releaseMemory();
                frameCounter2++;

                // The end image stays up for 101 frames before the menu track and the loading bar
                // take over. releaseMemory runs each frame but only nulls references again.
                if (frameCounter2 > 100) {
                    currentTrack = 0;

                    if (soundEnabled) {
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
                GameCanvas.graphics.setColor(0x00000000);
                GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                GameCanvas.graphics.setColor(0x00ffffff);
                GameCanvas.graphics.drawString(GameText.messages[3], 50,
                        100, 0);
                releaseMemory();
                frameCounter2++;

                if (frameCounter2 > 100) {
                    currentTrack = 0;

                    if (soundEnabled) {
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
                paintWorldMap();
                handleWorldMapInput();
                break;

            case 101:
                drawPauseMenu();
                handlePauseMenuInput();
                break;

            case 102:
                paintBag();
                handleBagInput();
                break;

            case 105:
                paintMerchantMenu();
                handleMerchantMenuInput();
                break;

            case 106:
                paintHelp();
                handleHelpInput();
                break;

            case 107:
                paintBuyList();
                updateBuyList();
                break;

            case 108:
                paintSellList();
                updateSellList();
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
                updateEncounter();
                break;

            case 112:
                updateDialogue();
                break;

            case 128:
                updateTitle();
                break;

            case 256:
                renderFrame();
                fadeInScreen(GameCanvas.graphics);

                if (level.levelId == 181 && level.tileStates[181] == 2) {
                    drawFadeOut(GameCanvas.graphics);
                    // This is reset on every fade frame, so state 60 always counts its 100 frames
                    // from zero.
                    frameCounter2 = 0;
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

                GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                GameCanvas.graphics.setColor(0x00000000);
                GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                GameCanvas.graphics.setColor(0x00ffffff);
                // The first message's bottom centre is at the point; the second message sits in the
                // bottom-right corner, 2 pixels in.
                GameCanvas.graphics.drawString(GameText.messages[0],
                        GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
                GameCanvas.graphics.drawString(GameText.messages[1],
                        GameCanvas.screenWidth - 2,
                        GameCanvas.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);

                // The pause screen stays up until key mask 65536 or button 24 is pressed; only
                // then are the state and music restored.
                if (GameCanvas.isPressed(65536)
                        || hitTestButton(null, 24)) {
                    setState(super.previousState);

                    if (super.state != 16384 && soundEnabled) {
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
                pageView.paintDialog(GameCanvas.graphics);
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
                pageView.paintExitPrompt(GameCanvas.graphics);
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
        actorStats = null;
        goodsTable = null;
        dropGoods = null;
        dropChances = null;
        startSlots = null;
        level = null;
        player = null;
        inventory = null;
        actors = null;
        effects = null;
        mapItems = null;
        pickups = null;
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

        // The end test uses the screen width, and 255 on a screen wider than 265, so the alpha
        // stays inside one byte.
        if (fadeAlpha >= GameCanvas.screenWidth - 10 || fadeAlpha > 255) {
            fadeAlpha = 0;
            super.state = 60;
            loadEndImage();
            frameCounter2 = 0;
        }

        graphics.setClip(0, 0, width, height);
        graphics.drawRGB(pixelData, 0, width, 0, 0, width,
                height, true);
    }

    private void drawWipe() {
        renderFrame();
        GameCanvas.graphics.setColor(0x00000000);
        GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameCanvas.graphics.fillRect(0, 0, wipeWidth, GameCanvas.screenHeight);
        GameCanvas.graphics.fillRect(GameCanvas.screenWidth - wipeWidth, 0, wipeWidth,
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
        level.paint(GameCanvas.graphics);

        Ball.drawEffects();
        drawMapItems(GameCanvas.graphics);
        drawActorsOverlay(GameCanvas.graphics);
        drawPickups(GameCanvas.graphics);

        // updateState runs in every player mode, and always before drawBody, so the body is drawn
        // with the state updated this frame.
        if (GameScreen.player.mode == 1) {
            if (GameScreen.player.mode != 0) {
                GameScreen.player.updateState(GameCanvas.graphics);
            }
        } else {
            GameScreen.player.updateState(GameCanvas.graphics);
        }

        GameScreen.player.drawBody(GameCanvas.graphics);
        drawHud(GameCanvas.graphics);
        drawBoard();
    }

    private void updateDialogue() {
        drawGameFrame();

        switch (dialogueStep) {
            case 0:
                dialogueLine = 0;
                dialogueStep = 1;
                // Column 1 of each dialogue row is an index into labels.
                textBox.setText(labels[dialogue[dialogueLine][1]],
                        GameCanvas.screenWidth - 20, 60, GameCanvas.font);
                break;

            case 1:

                if (GameCanvas.isPressed(16416)
                        || hitTestButton(
                                GameText.buttonLabels[4], 4)) {
                    final int col = textBox.cursor % textBox.perRow;
                    final int row = textBox.cursor / textBox.perRow;
                    // a full last line belongs to the previous row
                    final int targetRow = (col == 0) ? row - 1 : row;

                    if (columnsDrawn >= targetRow) {
                        dialogueLine++;

                        // After the last entry of the dialogue, play resumes in state 256 and
                        // the dialogue's counters are reset, so a later dialogue starts again
                        // from its first label.
                        if (dialogueLine >= dialogue.length) {
                            setState(256);
                            dialogueStep = 0;
                            dialogueLine = 0;
                            levelStarted = false;
                        } else {
                            textBox.setText(
                                    labels[dialogue[dialogueLine][1]],
                                    GameCanvas.screenWidth - 20, 60, GameCanvas.font);
                        }

                        columnsDrawn = 0;
                    } else {
                        columnsDrawn++;
                        textBox.scroll(true);
                    }
                }

                break;

            default:
                break;
        }

        textBox.draw(GameCanvas.graphics, 10,
                GameCanvas.screenHeight - 59, 0, 16252808);
        GameCanvas.graphics.setColor(0x00ff0000);
        drawLabel(GameText.buttonLabels[4], GameCanvas.screenWidth / 2,
                GameCanvas.screenHeight - (75) + halfHeight, GameCanvas.font,
                32, 78, 76, 134, 228, 225,
                33);
    }
    byte iconFrame;
    /**
     * These counters are static, so every GameScreen shares the same item count and item
     * selection.
     */
    static byte scrollsFound = 0;
    static byte selectedScroll = 0;
    private int[] gridY;
    static byte pending = 0;

    // Handles a button press for the given screen; cursor rows sit 25 pixels apart from firstRowY.
    private void handleKey(int keyCode) {
        // Nothing responds while active is false. keyCode picks which screen's buttons are tested,
        // and hitTestButton is always called with a null label.
        if (touchActive) {
            switch (keyCode) {
            case 0:
                // Buttons 29 to 31 pick a row in iconIndex, and 33 to 38 also set that row's flag.
                // Row 2 and soundEnabled react only while hasPremium is set.
                if (hitTestButton((String) null, 29)) {
                    iconIndex = 0;
                } else if (hitTestButton((String) null, 30)) {
                    iconIndex = 1;
                } else if (hitTestButton((String) null, 31)) {
                    if (fastMode) {
                        iconIndex = 2;
                    }
                } else if (hitTestButton((String) null, 33)) {
                    iconIndex = 0;
                    player.alertEnabled = true;
                } else if (hitTestButton((String) null, 34)) {
                    iconIndex = 0;
                    player.alertEnabled = false;
                } else if (hitTestButton((String) null, 35)) {
                    iconIndex = 1;
                    player.alertOn = true;
                } else if (hitTestButton((String) null, 36)) {
                    iconIndex = 1;
                    player.alertOn = false;
                } else if (hitTestButton((String) null, 37)) {
                    if (fastMode) {
                        iconIndex = 2;
                        soundEnabled = true;
                    }
                } else if (hitTestButton((String) null, 38) && fastMode) {
                    iconIndex = 2;
                    soundEnabled = false;
                }
                break;
            case 1:
                if (hitTestButton((String) null, 39)) {
                    textBox.scroll(false);
                } else if (hitTestButton((String) null, 40)) {
                    textBox.scroll(true);
                }
                break;
            case 2:
                // menuStep is the step within this screen: 0 browses with the cursor, 1 adjusts
                // buyCount, and 2 waits for button 24 to return to browsing.
                switch(menuStep) {
                case 0:
                    if (hitTestButton((String) null, 43)) {
                        if (inventory.cursorY == inventory.firstRowY) {
                            // Tapping the row already under the cursor confirms it. The
                            // price in column 1 of the goodsTable row picked through
                            // indexList[shopSelection] is compared with player.gold. The quantity
                            // step (1) opens when the gold covers it, and the message step (2)
                            // opens otherwise.
                            if (player.gold >= goodsTable[indexList[shopSelection]][1]) {
                                menuStep = 1;
                            } else {
                                menuStep = 2;
                            }
                            // This break leaves the menuStep switch, not the key switch.
                            // Confirming therefore skips the cursor reset below, so cursorY and
                            // textScroll keep their values.
                            break;
                        } else if (inventory.cursorY == inventory.firstRowY + 25) {
                            // Tapping another row moves shopSelection by the row distance, so
                            // shopSelection keeps naming the entry under the cursor. For example,
                            // from the +50 row, tapping the first row subtracts 2.
                            shopSelection -= 1;
                        } else if (inventory.cursorY == inventory.firstRowY + 50) {
                            shopSelection -= 2;
                        }
                        inventory.cursorY = inventory.firstRowY;
                        // textScroll is reset to -charWidth on each cursor move.
                        textScroll = (byte)(-charWidth);
                    } else if (hitTestButton((String) null, 44)) {
                        if (inventory.cursorY == inventory.firstRowY + 25) {
                            if (player.gold >= goodsTable[indexList[shopSelection]][1]) {
                                menuStep = 1;
                            } else {
                                menuStep = 2;
                            }
                            break;
                        } else if (inventory.cursorY == inventory.firstRowY + 50) {
                            shopSelection -= 1;
                        } else if (inventory.cursorY == inventory.firstRowY) {
                            shopSelection += 1;
                        }
                        inventory.cursorY = inventory.firstRowY + 25;
                        textScroll = (byte)(-charWidth);
                    } else if (hitTestButton((String) null, 45)) {
                        if (inventory.cursorY == inventory.firstRowY + 50) {
                            if (player.gold >= goodsTable[indexList[shopSelection]][1]) {
                                menuStep = 1;
                            } else {
                                menuStep = 2;
                            }
                            break;
                        } else if (inventory.cursorY == inventory.firstRowY + 25) {
                            shopSelection += 1;
                        } else if (inventory.cursorY == inventory.firstRowY) {
                            shopSelection += 2;
                        }
                        inventory.cursorY = inventory.firstRowY + 50;
                        textScroll = (byte)(-charWidth);
                    } else if (hitTestButton((String) null, 46)) {
                        // shopSelection stops at 0. The cursor steps up until it reaches the
                        // first row, and further presses only change shopSelection.
                        if (shopSelection > 0) {
                            shopSelection -= 1;
                            textScroll = (byte)(-charWidth);
                        }
                        if (inventory.cursorY > inventory.firstRowY) {
                            inventory.cursorY -= 25;
                        }
                    } else if (hitTestButton((String) null, 47)) {
                        // shopSelection stops at the last index of indexList. Once the cursor
                        // reaches the third row, further presses scroll the list instead of
                        // moving the cursor.
                        if (shopSelection < indexList.length - 1) {
                            shopSelection += 1;
                            textScroll = (byte)(-charWidth);
                        }
                        // The cursor stays on the first row while shopSelection is 0.
                        if (inventory.cursorY < inventory.firstRowY + 50 && shopSelection > 0) {
                            inventory.cursorY += 25;
                        }
                    }
                    break;
                case 1:
                    if (hitTestButton((String) null, 41)) {
                        // Raising the count requires the gold to cover the price of one more
                        // unit. With a price of 30 and buyCount 2, the gold must be at least 90 to
                        // reach 3.
                        if (player.gold >= goodsTable[indexList[shopSelection]][1] * (buyCount + 1)) {
                            buyCount += 1;
                        }
                    } else if (hitTestButton((String) null, 42) && buyCount > 1) {
                        buyCount -= 1;
                    }
                    break;
                case 2:
                    if (hitTestButton((String) null, 24)) {
                        menuStep = 0;
                    }
                    break;
                }
                break;
            case 3:
                switch(menuStep) {
                case 0:
                    if (hitTestButton((String) null, 43)) {
                        if (inventory.cursorY == inventory.firstRowY) {
                            // Confirming the current column hands the choice to selectCurrentSlot.
                            // Leaving through break keeps the cursor where it is.
                            confirmSelection();
                            break;
                        } else if (inventory.cursorY == inventory.firstRowY + 25) {
                            shopSelection -= 1;
                            inventory.selected -= 1;
                        } else if (inventory.cursorY == inventory.firstRowY + 50) {
                            shopSelection -= 2;
                            inventory.selected -= 2;
                        }
                        textScroll = (byte)(-charWidth);
                        inventory.cursorY = inventory.firstRowY;
                    } else if (hitTestButton((String) null, 44)) {
                        if (inventory.cursorY == inventory.firstRowY + 25) {
                            confirmSelection();
                            break;
                        } else if (inventory.cursorY == inventory.firstRowY + 50) {
                            shopSelection -= 1;
                            inventory.selected -= 1;
                        } else if (inventory.cursorY == inventory.firstRowY) {
                            shopSelection += 1;
                            inventory.selected += 1;
                        }
                        textScroll = (byte)(-charWidth);
                        inventory.cursorY = inventory.firstRowY + 25;
                    } else if (hitTestButton((String) null, 45)) {
                        if (inventory.cursorY == inventory.firstRowY + 50) {
                            confirmSelection();
                            break;
                        } else if (inventory.cursorY == inventory.firstRowY + 25) {
                            shopSelection += 1;
                            inventory.selected += 1;
                        } else if (inventory.cursorY == inventory.firstRowY) {
                            shopSelection += 2;
                            inventory.selected += 2;
                        }
                        textScroll = (byte)(-charWidth);
                        inventory.cursorY = inventory.firstRowY + 50;
                    } else if (hitTestButton((String) null, 46)) {
                        // Screen 3 keeps shopSelection and inventory.selected in step. The column
                        // buttons move both by the same amount, and the arrows copy
                        // inventory.selected into shopSelection.
                        if (inventory.selected > 0) {
                            inventory.selected -= 1;
                            shopSelection = inventory.selected;
                            textScroll = (byte)(-charWidth);
                        }
                        if (inventory.cursorY > inventory.firstRowY) {
                            inventory.cursorY -= 25;
                        }
                    } else if (hitTestButton((String) null, 47)) {
                        if (inventory.selected < inventory.slots.size() - 1) {
                            inventory.selected += 1;
                            shopSelection = inventory.selected;
                            textScroll = (byte)(-charWidth);
                        }
                        if (inventory.cursorY < inventory.firstRowY + 50 && inventory.selected > 0) {
                            inventory.cursorY += 25;
                        }
                    }
                    break;
                case 1:
                    if (hitTestButton((String) null, 41)) {
                        // The count cannot exceed the slotId of the selected TileSlot. With slotId
                        // 3, buyCount stops at 3.
                        if (((TileSlot)inventory.slots.elementAt(inventory.selected)).slotId >= buyCount + 1) {
                            buyCount += 1;
                        }
                    } else if (hitTestButton((String) null, 42) && buyCount > 1) {
                        buyCount -= 1;
                    }
                    break;
                case 2:
                    if (hitTestButton((String) null, 24)) {
                        menuStep = 0;
                    }
                    break;
                }
                break;
            case 4:
                switch(bagTab) {
                case 0:
                    // While paused, the column and arrow buttons are ignored and only the option
                    // buttons apply. The slot grid also moves only while pending is 0.
                    if (!inventory.paused) {
                        if (pending == 0) {
                            if (hitTestButton((String) null, 43)) {
                                if (inventory.cursorY == inventory.firstRowY) {
                                    // A selection past the last slot opens nothing.
                                    if (inventory.selected < inventory.slots.size()) {
                                        if (!inventory.paused) {
                                            inventory.paused = true;
                                        }
                                        // Opening the options highlights option 0 for kind 1 slots
                                        // and option 1 for every other kind.
                                        if (inventory.kindAt(inventory.selected) == 1) {
                                            inventory.counter = 0;
                                        } else {
                                            inventory.counter = 1;
                                        }
                                    }
                                    break;
                                } else if (inventory.cursorY == inventory.firstRowY + 25) {
                                    inventory.selected -= 1;
                                } else if (inventory.cursorY == inventory.firstRowY + 50) {
                                    inventory.selected -= 2;
                                }
                                textScroll = (byte)(-charWidth);
                                inventory.cursorY = inventory.firstRowY;
                            } else if (hitTestButton((String) null, 44)) {
                                if (inventory.cursorY == inventory.firstRowY + 25) {
                                    if (inventory.selected < inventory.slots.size()) {
                                        if (!inventory.paused) {
                                            inventory.paused = true;
                                        }
                                        if (inventory.kindAt(inventory.selected) == 1) {
                                            inventory.counter = 0;
                                        } else {
                                            inventory.counter = 1;
                                        }
                                    }
                                    break;
                                } else if (inventory.cursorY == inventory.firstRowY + 50) {
                                    inventory.selected -= 1;
                                } else if (inventory.cursorY == inventory.firstRowY) {
                                    inventory.selected += 1;
                                }
                                textScroll = (byte)(-charWidth);
                                inventory.cursorY = inventory.firstRowY + 25;
                            } else if (hitTestButton((String) null, 45)) {
                                if (inventory.cursorY == inventory.firstRowY + 50) {
                                    if (inventory.selected < inventory.slots.size()) {
                                        if (!inventory.paused) {
                                            inventory.paused = true;
                                        }
                                        if (inventory.kindAt(inventory.selected) == 1) {
                                            inventory.counter = 0;
                                        } else {
                                            inventory.counter = 1;
                                        }
                                    }
                                    break;
                                } else if (inventory.cursorY == inventory.firstRowY + 25) {
                                    inventory.selected += 1;
                                } else if (inventory.cursorY == inventory.firstRowY) {
                                    inventory.selected += 2;
                                }
                                textScroll = (byte)(-charWidth);
                                inventory.cursorY = inventory.firstRowY + 50;
                            } else if (hitTestButton((String) null, 46)) {
                                // The left arrow wraps from the first slot to the last and puts
                                // the cursor on the third column. The cursor then steps left only
                                // when the selection is within the first two slots; elsewhere the
                                // row scrolls under a fixed cursor. With two slots, a wrap ends at
                                // selected 1 on the middle column.
                                if (inventory.selected > 0) {
                                    inventory.selected -= 1;
                                    textScroll = (byte)(-charWidth);
                                } else {
                                    inventory.selected = (byte)(inventory.slots.size() - 1);
                                    inventory.cursorY = inventory.firstRowY + 50;
                                }
                                if (inventory.cursorY > inventory.firstRowY && inventory.selected < 2) {
                                    inventory.cursorY -= 25;
                                }
                            } else if (hitTestButton((String) null, 47)) {
                                // The right arrow wraps from the last slot to the first and puts
                                // the cursor back on the first column. After the wrap selected is
                                // 0, so the step right below is skipped.
                                if (inventory.selected < inventory.slots.size() - 1) {
                                    inventory.selected += 1;
                                    textScroll = (byte)(-charWidth);
                                } else {
                                    inventory.selected = 0;
                                    inventory.cursorY = inventory.firstRowY;
                                }
                                if (inventory.cursorY < inventory.firstRowY + 50 && inventory.selected > 0) {
                                    inventory.cursorY += 25;
                                }
                            }
                        }
                    } else if (!inventory.dirty) {
                        if (hitTestButton((String) null, 52)) {
                            // Options 52, 53 and 54 take two taps: the first moves the highlight
                            // held in counter, and the second acts. The confirm test runs before
                            // the equipped-weapon test, so an option that is already highlighted
                            // still acts on an equipped slot.
                            if (inventory.counter == 0) {
                                // When applySlot returns true and a slot exists before this one,
                                // the selection and cursor step back one. clampCursor then pulls
                                // the selection in so that all three visible columns map to slots.
                                if (inventory.applySlot(inventory.selected, player) && inventory.selected > 0) {
                                    inventory.selected -= 1;
                                    if (inventory.cursorY > inventory.firstRowY) {
                                        inventory.cursorY -= 25;
                                    }
                                }
                                inventory.paused = false;
                                inventory.dirty = false;
                                clampCursor();
                            } else if (inventory.slots.elementAt(inventory.selected) == player.currentWeapon || inventory.slots.elementAt(inventory.selected) == player.altWeapon || inventory.slots.elementAt(inventory.selected) == player.secondaryWeapon) {
                                // This is a return rather than a break, so the tab buttons 48 to
                                // 51 at the end are not tested for this press. The same holds for
                                // every return in screen 4.
                                return;
                            } else {
                                inventory.counter = 0;
                            }
                        } else if (hitTestButton((String) null, 53)) {
                            if (inventory.counter == 1) {
                                if (inventory.applySlot(inventory.selected, player) && inventory.selected > 0) {
                                    inventory.selected -= 1;
                                    if (inventory.cursorY > inventory.firstRowY) {
                                        inventory.cursorY -= 25;
                                    }
                                }
                                inventory.paused = false;
                                inventory.dirty = false;
                                clampCursor();
                            } else if (inventory.slots.elementAt(inventory.selected) == player.currentWeapon || inventory.slots.elementAt(inventory.selected) == player.altWeapon || inventory.slots.elementAt(inventory.selected) == player.secondaryWeapon) {
                                return;
                            } else if (inventory.kindAt(inventory.selected) == 2) {
                                inventory.counter = 1;
                            }
                        } else if (hitTestButton((String) null, 54)) {
                            if (inventory.counter == 2) {
                                // The second tap on option 54 only sets dirty. While dirty is set,
                                // none of the option buttons here respond.
                                inventory.dirty = true;
                            } else if (inventory.slots.elementAt(inventory.selected) != player.currentWeapon && inventory.slots.elementAt(inventory.selected) != player.altWeapon && inventory.slots.elementAt(inventory.selected) != player.secondaryWeapon) {
                                inventory.counter = 2;
                            } else {
                                return;
                            }
                        }
                    }
                    break;
                case 1:
                    if (hitTestButton((String) null, 43)) {
                        if (inventory.cursorY == inventory.firstRowY + 25) {
                            inventory.kindCode -= 1;
                        } else if (inventory.cursorY == inventory.firstRowY + 50) {
                            inventory.kindCode -= 2;
                        }
                        textScroll = (byte)(-charWidth);
                        inventory.cursorY = inventory.firstRowY;
                    } else if (hitTestButton((String) null, 44)) {
                        if (inventory.cursorY == inventory.firstRowY + 50) {
                            inventory.kindCode -= 1;
                        } else if (inventory.cursorY == inventory.firstRowY) {
                            inventory.kindCode += 1;
                        }
                        textScroll = (byte)(-charWidth);
                        inventory.cursorY = inventory.firstRowY + 25;
                    } else if (hitTestButton((String) null, 45)) {
                        if (inventory.cursorY == inventory.firstRowY + 25) {
                            inventory.kindCode += 1;
                        } else if (inventory.cursorY == inventory.firstRowY) {
                            inventory.kindCode += 2;
                        }
                        textScroll = (byte)(-charWidth);
                        inventory.cursorY = inventory.firstRowY + 50;
                    } else if (hitTestButton((String) null, 46)) {
                        // textScroll is reset even when the arrow changes nothing.
                        textScroll = (byte)(-charWidth);
                        if (inventory.kindCode > 0) {
                            inventory.kindCode -= 1;
                        }
                        if (inventory.cursorY > inventory.firstRowY) {
                            inventory.cursorY -= 25;
                        }
                    } else if (hitTestButton((String) null, 47)) {
                        textScroll = (byte)(-charWidth);
                        // The arrows keep kindCode within 0 to 3. The column buttons move kindCode
                        // by the column distance without that check.
                        if (inventory.kindCode < 3) {
                            inventory.kindCode += 1;
                        }
                        if (inventory.cursorY < inventory.firstRowY + 50 && inventory.kindCode > 0) {
                            inventory.cursorY += 25;
                        }
                    }
                    break;
                case 3:
                    if (!choiceOpen) {
                        if (hitTestButton((String) null, 55)) {
                            // Each item column button returns at once when there are fewer items
                            // than its position. For example, with 2 items, buttons 57 to 59 do
                            // nothing, not even a tab switch.
                            if (scrollsFound < 1) {
                                return;
                            }
                            if (inventory.cursorY == inventory.firstRowY) {
                                if (scrollsFound > 0) {
                                    // While choiceOpen is set, no item button on this tab
                                    // responds. The text shown is the entry of GameText.scrollTexts
                                    // at selectedScroll.
                                    choiceOpen = true;
                                    textBox.setText(GameText.scrollTexts[selectedScroll], 136, 80, GameCanvas.font);
                                }
                                break;
                            } else if (inventory.cursorY == inventory.firstRowY + 25) {
                                selectedScroll -= 1;
                            } else if (inventory.cursorY == inventory.firstRowY + 50) {
                                selectedScroll -= 2;
                            } else if (inventory.cursorY == inventory.firstRowY + 75) {
                                selectedScroll -= 3;
                            } else if (inventory.cursorY == inventory.firstRowY + 100) {
                                selectedScroll -= 4;
                            }
                            inventory.cursorY = inventory.firstRowY;
                            textScroll = (byte)(-charWidth);
                        } else if (hitTestButton((String) null, 56)) {
                            if (scrollsFound < 2) {
                                return;
                            }
                            if (inventory.cursorY == inventory.firstRowY + 25) {
                                if (scrollsFound > 0) {
                                    choiceOpen = true;
                                    textBox.setText(GameText.scrollTexts[selectedScroll], 136, 80, GameCanvas.font);
                                }
                                break;
                            } else if (inventory.cursorY == inventory.firstRowY) {
                                selectedScroll += 1;
                            } else if (inventory.cursorY == inventory.firstRowY + 50) {
                                selectedScroll -= 1;
                            } else if (inventory.cursorY == inventory.firstRowY + 75) {
                                selectedScroll -= 2;
                            } else if (inventory.cursorY == inventory.firstRowY + 100) {
                                selectedScroll -= 3;
                            }
                            inventory.cursorY = inventory.firstRowY + 25;
                            textScroll = (byte)(-charWidth);
                        } else if (hitTestButton((String) null, 57)) {
                            if (scrollsFound < 3) {
                                return;
                            }
                            if (inventory.cursorY == inventory.firstRowY + 50) {
                                if (scrollsFound > 0) {
                                    choiceOpen = true;
                                    textBox.setText(GameText.scrollTexts[selectedScroll], 136, 80, GameCanvas.font);
                                }
                                break;
                            } else if (inventory.cursorY == inventory.firstRowY) {
                                selectedScroll += 2;
                            } else if (inventory.cursorY == inventory.firstRowY + 25) {
                                selectedScroll += 1;
                            } else if (inventory.cursorY == inventory.firstRowY + 75) {
                                selectedScroll -= 1;
                            } else if (inventory.cursorY == inventory.firstRowY + 100) {
                                selectedScroll -= 2;
                            }
                            inventory.cursorY = inventory.firstRowY + 50;
                            textScroll = (byte)(-charWidth);
                        } else if (hitTestButton((String) null, 58)) {
                            if (scrollsFound < 4) {
                                return;
                            }
                            if (inventory.cursorY == inventory.firstRowY + 75) {
                                if (scrollsFound > 0) {
                                    choiceOpen = true;
                                    textBox.setText(GameText.scrollTexts[selectedScroll], 136, 80, GameCanvas.font);
                                }
                                break;
                            } else if (inventory.cursorY == inventory.firstRowY) {
                                selectedScroll += 3;
                            } else if (inventory.cursorY == inventory.firstRowY + 25) {
                                selectedScroll += 2;
                            } else if (inventory.cursorY == inventory.firstRowY + 50) {
                                selectedScroll += 1;
                            } else if (inventory.cursorY == inventory.firstRowY + 100) {
                                selectedScroll -= 1;
                            }
                            inventory.cursorY = inventory.firstRowY + 75;
                            textScroll = (byte)(-charWidth);
                        } else if (hitTestButton((String) null, 59)) {
                            if (scrollsFound < 5) {
                                return;
                            }
                            if (inventory.cursorY == inventory.firstRowY + 100) {
                                if (scrollsFound > 0) {
                                    choiceOpen = true;
                                    textBox.setText(GameText.scrollTexts[selectedScroll], 136, 80, GameCanvas.font);
                                }
                                break;
                            } else if (inventory.cursorY == inventory.firstRowY) {
                                selectedScroll += 4;
                            } else if (inventory.cursorY == inventory.firstRowY + 25) {
                                selectedScroll += 3;
                            } else if (inventory.cursorY == inventory.firstRowY + 50) {
                                selectedScroll += 2;
                            } else if (inventory.cursorY == inventory.firstRowY + 75) {
                                selectedScroll += 1;
                            }
                            inventory.cursorY = inventory.firstRowY + 100;
                            textScroll = (byte)(-charWidth);
                        } else if (hitTestButton((String) null, 60)) {
                            // The item arrows work only with more than five items. With five or
                            // fewer, every item has its own column.
                            if (scrollsFound > 5) {
                                // Here the cursor moves left before the wrap is tested. The wrap
                                // then places it on the fifth column, because scrollsFound is above
                                // 5 at this point.
                                if (inventory.cursorY > inventory.firstRowY) {
                                    inventory.cursorY -= 25;
                                }
                                if (selectedScroll > 0) {
                                    selectedScroll -= 1;
                                    textScroll = (byte)(-charWidth);
                                } else {
                                    selectedScroll = (byte)(scrollsFound - 1);
                                    if (scrollsFound == 2) {
                                        inventory.cursorY = inventory.firstRowY + 25;
                                    } else if (scrollsFound == 3) {
                                        inventory.cursorY = inventory.firstRowY + 50;
                                    } else if (scrollsFound == 4) {
                                        inventory.cursorY = inventory.firstRowY + 75;
                                    } else if (scrollsFound >= 5) {
                                        inventory.cursorY = inventory.firstRowY + 100;
                                    }
                                }
                            }
                        } else if (hitTestButton((String) null, 61)) {
                            if (scrollsFound > 5) {
                                if (selectedScroll < scrollsFound - 1) {
                                    selectedScroll += 1;
                                    textScroll = (byte)(-charWidth);
                                } else {
                                    selectedScroll = 0;
                                    inventory.cursorY = inventory.firstRowY;
                                }
                                // After a wrap to the first item the selection is 0, so the cursor
                                // stays on the first column.
                                if (inventory.cursorY < inventory.firstRowY + 100 && selectedScroll > 0) {
                                    inventory.cursorY += 25;
                                }
                            }
                        }
                    }
                    break;
                }
                // This point is reached after any break above, on every tab. Buttons 48 to 51
                // switch to tabs 0 to 3.
                if (hitTestButton((String) null, 48)) {
                    selectTab(0);
                } else if (hitTestButton((String) null, 49)) {
                    selectTab(1);
                } else if (hitTestButton((String) null, 50)) {
                    selectTab(2);
                } else if (hitTestButton((String) null, 51)) {
                    selectTab(3);
                }
                break;
            }
        }
    }

    // Keeps the selection consistent with the cursor column after the slot list shrank.
    private void clampCursor() {
        // A cursor on column c (0 to 2) needs slots from selected up to selected+2-c, so selected
        // may be at most size-3+c. For example, with 4 slots and the cursor on the first column, a
        // selection of 2 or 3 becomes 1. It never goes below 0: with 2 slots it stays on the first.
        if (inventory.cursorY == inventory.firstRowY) {
            if (inventory.selected >= inventory.slots.size() - 2) {
                inventory.selected = (byte)Math.max(inventory.slots.size() - 3, 0);
            }
        } else if (inventory.cursorY == inventory.firstRowY + 25) {
            if (inventory.selected >= inventory.slots.size() - 1) {
                inventory.selected = (byte)Math.max(inventory.slots.size() - 2, 0);
            }
        } else if (inventory.cursorY == inventory.firstRowY + 50 && inventory.selected >= inventory.slots.size()) {
            inventory.selected = (byte)Math.max(inventory.slots.size() - 1, 0);
        }
    }

    // Switches to another tab and resets the cursor.
    private void selectTab(int mode) {
        // Every tab switch puts the cursor back on the first column and kindCode back to 0.
        textScroll = (byte)(-charWidth);
        inventory.cursorY = inventory.firstRowY;
        inventory.kindCode = 0;
        bagTab = (byte)mode;
        // Only the items tab restarts its selection; the other tabs keep inventory.selected.
        if (bagTab == 3) {
            selectedScroll = 0;
        }
        if (bagTab == 1) {
            inventory.kindCode = 0;
            // Column 3 of the current weapon's goodsTable row picks mapType: 2 gives 0, 5 gives
            // 1, 0 gives 2 and 1 gives 3. Any other value leaves mapType unchanged.
            if (goodsTable[player.currentWeapon.groupId][3] == 2) {
                mapType = 0;
            } else if (goodsTable[player.currentWeapon.groupId][3] == 5) {
                mapType = 1;
            } else if (goodsTable[player.currentWeapon.groupId][3] == 0) {
                mapType = 2;
            } else if (goodsTable[player.currentWeapon.groupId][3] == 1) {
                mapType = 3;
            }
        }
    }
    private int screenState;

    private int cursorIndex2;

    boolean textDone;

    private int textColor;

    private int lineIndex;

    private int pauseTicks;

    private String[] lines;

    int[] sequence;

    int[] playerMisses;
    boolean inputPressed;
    int flashCounter;
    int roundIndex;

    private void fadeInScreen(Graphics graphics) {

        if (player.isReady()) {
            int width = GameCanvas.screenWidth;
            int height = GameCanvas.screenHeight;


            // The fresh array is all zero, so every colour channel read below is 0 and each pixel
            // becomes black with alpha fadeAlpha.
            int pixels[] = new int[width * height];


            for (int idx = 0; idx < pixels.length; idx++) {


                int registerValueA = pixels[idx] >> 16 & (0xff);
                int registerValueR = pixels[idx] >> 8 & (0xff);
                int registerValueG = pixels[idx] & (0xff);


                // Only the low 8 bits of fadeAlpha survive the shift by 24; the end test below
                // keeps it within 255.
                pixels[idx] = (fadeAlpha << 24) | (registerValueA << 16) | (registerValueR << 8) | registerValueG;
            }

            fadeAlpha += 10;

            if (fadeAlpha >= GameCanvas.screenWidth - 10 || fadeAlpha > 255) {
                fadeAlpha = 0;
                super.state = 50;
            }
            else if (fadeAlpha == 60) {


            }


            graphics.setClip(0, 0, width, height);

            graphics.drawRGB(pixels, 0, width, 0, 0, width, height, true);
        }


    }

    public void setState(int state) {

        // prevState is kept while leaving state 2048, so it still holds the state that was active
        // before 2048.
        if (super.state != 2048)
            super.previousState = super.state;
        super.state = state;
    }

    private void runController() {

        pageView.paintAnimation(GameCanvas.graphics);

    }

    private boolean isIntervalElapsed() {
        if (intervalReady) {
            lastTickTime = System.currentTimeMillis();
            intervalReady = false;
            return true;
        }
        // The call that sees more than 3000 ms only raises the flag; the next call returns true
        // and restarts the window.
        if (System.currentTimeMillis() - lastTickTime > 3000)
            intervalReady = true;
        return false;
    }

    private void updateEncounter() {

        GameCanvas.graphics.setColor(0x000000);
        GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // flashCounter stops at 8, so the white flash shows only on counts 2 and 4.
        if (flashCounter < 8)
            ++flashCounter;
        if (flashCounter % 2 == 0 && flashCounter < 6) {

            GameCanvas.graphics.setColor(0xffffff);
            GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }

        switch (screenState) {
            case 0:
                // The counter climbs to 4 here and is run back down to 0 in case 2 before play
                // starts.
                int limit = 5;
                if (++cursorIndex2 >= limit) {
                    cursorIndex2 = limit - 1;

                    // Only level 13 shows the dialogue in case 1; other levels go straight to the
                    // count-down.
                    if (level.levelId == 13) {
                        screenState = 1;
                    }
                    else {
                        screenState = 2;

                        textDone = true;

                    }
                    textBox.setText(lines[0], GameCanvas.screenWidth - 20, 60, GameCanvas.font);
                    textColor = 0xF7FF88;
                }

                break;
            case 1:

                if (!textDone) {

                    drawBoard();
                    GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    // The last line shows messages[5] in red instead of messages[4].
                    if (lineIndex == lines.length - 1) {

                        GameCanvas.graphics.setColor(0xff0000);

                        drawLabel(GameText.messages[5], GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 75 + halfHeight, GameCanvas.font, 32, 78, 76, 255, 0, 0, 33);


                    }
                    else {
                        GameCanvas.graphics.setColor(0xff);

                        drawLabel(GameText.messages[4], GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 75 + halfHeight, GameCanvas.font, 32, 78, 76, 0x86, 0xE4, 0xE1, 33);

                    }


                    textBox.draw(GameCanvas.graphics, 10, GameCanvas.screenHeight - 59, 0, textColor);


                    if (GameCanvas.isPressed(16416) || hitTestButton(GameText.messages[4], 4)) {
                        int col = textBox.cursor % textBox.perRow;
                        int row = textBox.cursor / textBox.perRow;

                        // When the cursor sits at column 0 it has just wrapped onto a new row, so
                        // the last full row is the one before. With perRow 10 and cursor 30, row
                        // is 3 and targetRow is 2.
                        int targetRow = col == 0 ? row - 1 : row;
                        // Confirming first scrolls the box one row further; only once every row
                        // has been shown does it move to the next line.
                        if (columnsDrawn >= targetRow) {
                            columnsDrawn = 0;
                            if (++lineIndex >= lines.length) {
                                screenState = 2;
                                lineIndex = 0;
                                textDone = true;


                            }
                            else {
                                // The second line is drawn in red; all other lines use the yellow
                                // colour.
                                if (lineIndex == 1) {
                                    textColor = 0xff0000;

                                }
                                else
                                    textColor = 0xF7FF88;
                                textBox.setText(lines[lineIndex], GameCanvas.screenWidth - 20, 140, GameCanvas.font);
                            }
                        }
                        else {
                            ++columnsDrawn;
                            textBox.scroll(true);
                        }
                    }
                }
                else {

                    if (++pauseTicks > 30) {
                        pauseTicks = 0;
                        screenState = 2;

                    }

                }
                break;
            case 2:
                if (--cursorIndex2 <= 0) {
                    screenState = 3;

                }
                break;
            case 3:
                drawAndUpdateActors(GameCanvas.graphics);
                player.paint(GameCanvas.graphics);
                if (paused) {
                    player.loadStats();
                    player.drawWeapon(GameCanvas.graphics);
                }
                updateDuel();

                drawSequence();

                drawEffects(GameCanvas.graphics);

                break;
            default:
                break;
        }


    }

    /**
     * Builds a new sequence of count keys; a count of 0 gives an empty sequence.
     */
    private void randomizeSequence(int count) {
        sequence = new int[count];
        for (int i = 0; i < count; i++) {
            // The remainder of nextInt() % 9 lies in -8..8, so the abs plus one gives 1..9, the
            // same range as the key codes. Values 0 and 10 are never generated because they mark
            // an entered key and a wrong key.
            sequence[i] = Math.abs(Actor.random.nextInt() % 9) + 1;
        }
    }

    private void selectLayoutForStage() {
        switch (player.currentWeapon.hitCount) {
            case 0:
                this.activeLayout = layoutC;
                break;
            case 1:
                this.activeLayout = layoutD;
                break;
            case 2:
                this.activeLayout = layoutA;
                break;
            case 3:
                this.activeLayout = layoutB;
                break;
            // An index outside 0..3 leaves activeLayout unchanged.
            default:
                break;
        }
    }

    private void selectLayoutOther() {
        switch (player.currentWeapon.hitCount) {
            case 0:
                this.activeLayout = layoutG;
                break;
            case 1:
                this.activeLayout = layoutH;
                break;
            case 2:
                this.activeLayout = layoutE;
                break;
            case 3:
                this.activeLayout = layoutF;
                break;
            default:
                break;
        }
    }

    private void selectDefaultLayout() {
        switch (player.currentWeapon.hitCount) {
            case 0:
                this.activeLayout = layoutDefault;
                break;
            case 1:
                this.activeLayout = layoutDefault;
                break;
            case 2:
                this.activeLayout = layoutDefault;
                break;
            case 3:
                this.activeLayout = layoutDefault;
                break;
            default:
                break;
        }
    }

    private void updateDuel() {

        switch (gameState) {
            case 0:
                // An Opponent takes the layout of the current weapon, any other first actor the
                // default layout.
                if (actors.elementAt(0) instanceof Opponent) {
                    selectLayoutOther();
                } else {
                    selectDefaultLayout();
                }
                randomizeSequence(activeLayout[roundIndex][2]);

                gameState = 1; // accept input

                lastTickTime = System.currentTimeMillis();
                int length = sequence.length;
                playerHits = new int[length];
                playerMisses = new int[length];
                break;
            case 1:
                // Timing out only sets gameState here; a key pressed in the same tick is still
                // checked below.
                if (isIntervalElapsed()) {
                    gameState = 2; // time is up
                }
                int key = 0;

                // The mask order decides precedence: only the first pressed key in this chain is
                // taken, and masks 2..512 map to keys 1..9.
                if (GameCanvas.isPressed(2)) {
                    key = 1;
                    inputPressed = true;
                }
                else if (GameCanvas.isPressed(4)) {
                    key = 2;
                    inputPressed = true;
                }

                else if (GameCanvas.isPressed(8)) {
                    key = 3;
                    inputPressed = true;
                }
                else if (GameCanvas.isPressed(16)) {
                    key = 4;
                    inputPressed = true;
                }

                else if (GameCanvas.isPressed(32)) {
                    key = 5;
                    inputPressed = true;
                }
                else if (GameCanvas.isPressed(64)) {
                    key = 6;
                    inputPressed = true;
                }
                else if (GameCanvas.isPressed(128)) {
                    key = 7;
                    inputPressed = true;
                }
                else if (GameCanvas.isPressed(256)) {
                    key = 8;
                    inputPressed = true;
                }
                else if (GameCanvas.isPressed(512)) {
                    key = 9;
                    inputPressed = true;
                }

                if (inputPressed) {

                    //check validity of key

                    if (sequence[score] == key) { //correct

                        sequence[score] = 0;//delete key
                        if (++score >= sequence.length) { // keys sequence completed

                            score = 0;

                            paused = true;
                            gameState = 3; // animations
                            player.setAnimSet(activeLayout[roundIndex][0]);
                            ((Actor) actors.elementAt(0)).setAnimSet(activeLayout[roundIndex][1]);

                            player.setPaletteIndex(activeLayout[roundIndex][3]);

                            int spareA = 0, spareB = 0;

                            // The bonus is placed on the side the player faces; the y offset is
                            // always subtracted.
                            if (player.mirrored) {

                                spareA = ((Actor) actors.elementAt(0)).drawX + activeLayout[roundIndex][4];
                                spareB = ((Actor) actors.elementAt(0)).drawY - activeLayout[roundIndex][5];

                            }
                            else {
                                spareA = ((Actor) actors.elementAt(0)).drawX - activeLayout[roundIndex][4];
                                spareB = ((Actor) actors.elementAt(0)).drawY - activeLayout[roundIndex][5];

                            }

                            // The scroll offset is added to the first actor's draw position before
                            // the bonus is built.
                            int bonusX = spareA + level.getScrollPxX();
                            int bonusY = spareB + level.getScrollPxY();
                            Bonus bonus = new Bonus(bonusX, bonusY, player.direction, (byte) 9);
                            bonus.setVariant((byte) activeLayout[roundIndex][6]);

                            effects.addElement(bonus);

                        }
                    }
                    else { // sequence wrongly entered
                        // The wrong slot is marked so drawSequence shows an X, and the round then
                        // fails.
                        sequence[score] = 10;// set a red X
                        gameState = 2;
                    }

                    inputPressed = false;
                }
                break;
            case 2:

                // This failure path resets the round counter and lets the player and the opponent
                // both act.
                setState(256);
                paused = false;
                Actor.globalFlag = false;
                roundIndex = 0;
                player.takeHit(((Actor) actors.elementAt(0)).attack);

                if (player.mirrored) {
                    player.setState((byte) 45);
                }
                else {
                    player.setState((byte) 44);
                }

                if (((Actor) actors.elementAt(0)) instanceof Opponent) {
                    if (((Actor) actors.elementAt(0)).mirrored)
                        ((Opponent) actors.elementAt(0)).setState((byte) 3);
                    else
                        ((Opponent) actors.elementAt(0)).setState((byte) 2);

                    ((Actor) actors.elementAt(0)).health += (((Actor) actors.elementAt(0)).maxHealth * 3) / 10;
                    ((Opponent) actors.elementAt(0)).ready = true;
                }

                gameState = 0; // reset for new requests
                sequence = null;

                score = 0;
                screenState = 0;


                break;

            case 3:
                // The next round starts only after the player's current animation reaches its last
                // frame.
                if (player.animFrame == player.animLength - 1) {
                    gameState = 0;

                    ++roundIndex;

                    // All rows of the layout have been played, so the round state is cleared.
                    if (roundIndex >= activeLayout.length) {

                        paused = false;
                        Actor.globalFlag = false;
                        roundIndex = 0;
                        player.resetForWeapon();

                        sequence = null;
                        score = 0;
                        screenState = 0;

                        setState(112);

                        if (player.mirrored) {
                            player.setState((byte) 0);
                        }
                        else {
                            player.setState((byte) 1);
                        }

                        if (((Actor) actors.elementAt(0)) instanceof Opponent) {
                            ((Opponent) actors.elementAt(0)).setState((byte) 42);
                            // For an Opponent this overrides the 112 set above, so the final state
                            // is 256.
                            dialogue = null;
                            setState(256);
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    private void drawSequence() {

        if (sequence == null)
            return;

        int width;
        int length = sequence.length;
        int shift;
        if (length % 2 != 0) {
            shift = 0;
        }
        else {
            shift = 50 / 2;
        }

        // Slots are 50 px apart and centred on the screen middle. For 4 keys the shift is 25, so
        // width = 2*50-25 = 75 and the centres fall at -75, -25, 25 and 75; for 3 keys the width
        // is 50 and the centres are -50, 0 and 50.
        width = length / 2 * 50 - shift;
        int startX = GameCanvas.screenWidth / 2 - width;// initial x
        int offsetX = 0;
        int spare = 0;

        for (int idx = 0; idx < length; idx++) {

            int value = sequence[idx];

            if (value == 0) {// entered correctly, pulse the bubble
                GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                // This is incremented once per entered key per frame, so the pulse runs faster as
                // more keys are entered.
                ++flashCounter;
                int size = 10;
                if (flashCounter % 3 == 0) {
                    size = 10;

                }
                else if (flashCounter % 3 == 1) {
                    size = 12; // blink effect

                }
                else if (flashCounter % 3 == 2) {
                    size = 14;

                }

                // Two black circles one and two pixels larger give the bubble its outline.
                fillCircle(0x000000, startX + offsetX, 80, size + 2);
                fillCircle(0x000000, startX + offsetX, 80, size + 1);
                fillCircle(0xA8951A, startX + offsetX, 80, size);

            }
            else {
                GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

                fillCircle(0x000000, startX + offsetX, 80, 12);
                fillCircle(0x000000, startX + offsetX, 80, 11);
                fillCircle(0xA8951A, startX + offsetX, 80, 10);
                GameCanvas.graphics.setColor(0xffffff);

                if (value == 10) {
                    // y 90 is the text's bottom edge, under the bubble centre at 80.
                    GameCanvas.graphics.drawString("X", startX + offsetX, 90, Graphics.BOTTOM | Graphics.HCENTER);
                }
                else {
                    GameCanvas.graphics.drawString("" + sequence[idx], startX + offsetX, 90, Graphics.BOTTOM | Graphics.HCENTER);
                }
            }

            offsetX += 50;

        }
    }

    private void drawLoadingBar() {

        // barWidth is 0 only on the first frame of loading, so the music is stopped once.
        if (barWidth == 0) {

            if (musicPlayer != null) {
                try {
                    musicPlayer.stop();
                } catch (MediaException e) {
                    e.printStackTrace();
                }
            }
        }

        GameCanvas.graphics.setColor(0x000000);

        GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        GameCanvas.graphics.setColor(0xf3d57f);

        GameCanvas.graphics.drawString(GameText.messages[23], GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 3 * halfHeight, Graphics.BOTTOM | Graphics.HCENTER);

        int lineY = GameCanvas.screenHeight / 2 + 15;


        GameCanvas.graphics.setColor(0x000000);

        GameCanvas.graphics.drawLine(0, lineY, GameCanvas.screenWidth, lineY);


        GameCanvas.graphics.setColor(0xff0000);

        GameCanvas.graphics.drawLine(0, lineY, barWidth, lineY);

        barWidth += 10;

        // barWidth grows in steps of 10 from 0, so it equals 100 exactly once and the menu
        // resources load once.
        if (barWidth == 100) {

            loadMenuResources();

        }
        else if (barWidth >= GameCanvas.screenWidth) {
            barWidth = 0;
            if (!fastMode)
                setState(128);
            else
                setState(16);

            // The final state is always 128; the earlier setState only decides what prevState
            // holds.
            pageView.releaseImages();
            setState(128);

            if (soundEnabled) {
                try {
                    musicPlayer.start();
                } catch (MediaException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private void updateTextScroll() {

        GameCanvas.graphics.setColor(0x000000);

        GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        GameCanvas.graphics.setColor(0xff0000);

        GameCanvas.graphics.drawString(GameText.messages[4], GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 10, Graphics.BOTTOM | Graphics.HCENTER);

        textBox.draw(GameCanvas.graphics, 20, GameCanvas.screenHeight / 2, 0, 0xffffff);
        textBox.advance(1);


        // Auto-advance waits until the box shows its last row, or the text fits in one row.
        if (textBox.scrollPos == textBox.cursor - textBox.perRow || textBox.cursor <= textBox.perRow) {


            // frameTimes[scrollIndex] is the number of ticks a page stays up, so frameTimes needs
            // an entry for every page in mapLayout.
            if (++scrollTicks % frameTimes[scrollIndex] == 0) {
                ++scrollIndex;
                if (scrollIndex < mapLayout.length) {
                    textBox.setText(mapLayout[scrollIndex], GameCanvas.screenWidth - 40, 88, GameCanvas.font);
                }
                else {
                    mapLayout = null;
                    scrollIndex = 0;
                    scrollTicks = 0;
                    textBox.setText("", GameCanvas.screenWidth - 80, 80, GameCanvas.font);
                    setState(52);
                    // The pages are gone, so a confirm in this same frame has nothing to turn.
                    return;
                }
            }
        }
        // Confirming skips the wait and jumps to the next page straight away.
        if (GameCanvas.isPressed(16416) || hitTestButton(GameText.messages[4], 3)) {


            scrollTicks = 0;
            ++scrollIndex;
            if (scrollIndex < mapLayout.length) {
                textBox.setText(mapLayout[scrollIndex], GameCanvas.screenWidth - 40, 88, GameCanvas.font);
            }
            else {
                mapLayout = null;
                scrollIndex = 0;
                scrollTicks = 0;
                textBox.setText("", GameCanvas.screenWidth - 80, 80, GameCanvas.font);
                setState(52);

            }
        }
    }

    public void drawCell(int col, int row, int mode) {

        GameCanvas.graphics.setColor(0x483E21);
        if (mode == 0) {
            // Mode 0 draws a 24 px grid 240 px wide from 117 px left of centre. Its rows start 63,
            // 39 and 15 px above the bottom, so the third row is cut by the 63 px clip.
            GameCanvas.graphics.fillRect(GameCanvas.screenWidth / 2 - 117 + 24 * col, GameCanvas.screenHeight - 63 + 24 * row, 24, 24);
        }
        else if (mode == 1) {
            GameCanvas.graphics.fillRect(GameCanvas.screenWidth / 2 - 84 + col * 24, GameCanvas.screenHeight / 2 - 85 + row * 24, 24, 24);

        }
        else if (mode == 2) {
            GameCanvas.graphics.fillRect(GameCanvas.screenWidth / 2 - 84 + col * 24, GameCanvas.screenHeight / 2 - 88 + row * 24, 24, 24);
        }
    }

    private void drawBoard() {

        // The clip keeps the board inside the bottom 63 px, with 2 px kept clear at each side.
        GameCanvas.graphics.setClip(2, GameCanvas.screenHeight - 63, GameCanvas.screenWidth - 4, 63);
        for (int col = 0; col < 10; col++) {
            for (int row = 0; row < 3; row++) {
                this.drawCell(col, row, 0);
            }
        }

        this.drawMarker(49);
        iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight, 49, 0, GameCanvas.graphics);

    }

	private String[] menuTexts;
	private int cursorIndex;
	String[] helpText;
	String[] creditsText;

	private void updateTutorial() {

		// The cursor is not updated while player.kind is 0–3 or 68–71, which are exactly the
		// states the tutorial switch below drives itself.
		if (player.kind != 1 && player.kind != 0 && player.kind != 2
				&& player.kind != 3 && player.kind != 68 && player.kind != 69 && player.kind != 70 && player.kind != 71) {
			updateCursor();
		}
		level.paint(GameCanvas.graphics);

		drawMapItems(GameCanvas.graphics);
		drawActors(GameCanvas.graphics);
		drawPickups(GameCanvas.graphics);
		player.drawAt(GameCanvas.graphics, animFrame);

		drawEffects(GameCanvas.graphics);

		drawHud(GameCanvas.graphics);
		checkStageTransition();
		drawBoard();

		// true when the hero is tapped on screen
		boolean x = isPointInRect(pointerX, pointerY, player.screenX - 21,
				player.screenY - 85 - 22, 42, 44);

		// Tutorial: each step waits for its key (or a tap on the hero) and then shows the next tip
		switch (this.cursorIndex) {
		// The first frame only sets up the tutorial: it moves cursorIndex to 1 and shows tip 0.
		// The steps themselves start on the next frame.
		case 0:
			this.cursorIndex = 1;
			this.tutorialStep = 0;
			this.textBox.setText((GameText.tutorialTips)[this.tutorialStep], GameCanvas.screenWidth - 20, 60, GameCanvas.font);
			break;
		case 1:
			// tutorialStep is the tutorial step. It indexes both tutorialTips and the key-hint
			// array below, and it only ever moves forward by one.
			switch (this.tutorialStep) {
			case 0:
				if ((GameCanvas.isPressed(1028)) || (x)) {
					player.setState((byte) 7);
					this.tutorialStep = 1;
					this.textBox.setText((GameText.tutorialTips)[this.tutorialStep], GameCanvas.screenWidth - 20, 60, GameCanvas.font);
				}
				break;
			case 1:
				switch (player.kind) {
				case 0:
					// The first press sets cooling and state 63. After the key is released (case
					// 63), the next press clears cooling and sets state 11. The step advances only
					// if the player stands on a drop-through floor, moving him 16 pixels down.
					if ((GameCanvas.isPressed(2304)) || (x)) {
						if (player.isCooling()) {
							player.setCooling(false);
							player.setState((byte) 11);
							if (player.onSpecialTile()) {
								player.setWaypoint((short) (player.mapY + 16));
								this.tutorialStep = 2;
								this.textBox.setText((GameText.tutorialTips)[this.tutorialStep], GameCanvas.screenWidth - 20, 60, GameCanvas.font);
							}
						} else {
							player.setCooling(true);
							player.setState((byte) 63);
						}
					}
					break;
				case 63:
					if ((!GameCanvas.isPressed(2304)) || (x)) {
						player.setState((byte) 0);
					}
					break;
				}
				break;
			case 2:
				switch (player.kind) {
				case 0:
					if ((GameCanvas.isPressed(4112)) || (x)) {
						player.setFacingLeft(false);
						player.stepForward();
						player.setState((byte) 2);
					}
					break;
				case 2:
					player.stepForward();
					if (player.isAnimEnd()) {
						player.setState((byte) 1);
						this.tutorialStep = 3;
						this.textBox.setText((GameText.tutorialTips)[this.tutorialStep], GameCanvas.screenWidth - 20, 60, GameCanvas.font);
					}
					break;
				}
				break;
			case 3:
				switch (player.kind) {
				case 1:
					if ((GameCanvas.isPressed(8256)) || (x)) {
						player.setFacingLeft(true);
						player.stepForward();
						player.setState((byte) 3);
					}
					break;
				case 3:
					player.stepForward();
					if (player.isAnimEnd()) {
						player.setState((byte) 0);
						this.tutorialStep = 4;
						this.textBox.setText((GameText.tutorialTips)[this.tutorialStep], GameCanvas.screenWidth - 20, 60, GameCanvas.font);
					}
					break;
				}
				break;
			case 4:
				if ((GameCanvas.isPressed(2)) || (x)) {
					player.setFacingLeft(false);
					player.setState((byte) 14);
					this.tutorialStep = 5;
					this.textBox.setText((GameText.tutorialTips)[this.tutorialStep], GameCanvas.screenWidth - 20, 60, GameCanvas.font);
				}
				break;
			case 5:
				if ((GameCanvas.isPressed(8)) || (x)) {
					player.setFacingLeft(true);
					player.setState((byte) 15);
					this.tutorialStep = 6;
					this.textBox.setText((GameText.tutorialTips)[this.tutorialStep], GameCanvas.screenWidth - 20, 60, GameCanvas.font);
				}
				break;
			case 6:
				switch (player.kind) {
				case 0:
					if ((GameCanvas.isPressed(16416)) || (x)) {
						player.setComboActive(true);
						player.setState((byte) 19);
					}
					break;
				case 19:
					if ((GameCanvas.isPressed(16416)) || (x)) {
						// The combo advances only when the current animation frame equals the step
						// stored for this weapon type and combo position. Holding the key on other
						// frames has no effect.
						if ((player.isComboActive()) && (player.frame == player.comboSteps[player.currentWeapon.hitCount][player.comboIndex])) {
							player.comboIndex++;
						}
					}
					if (player.isAnimEnd()) {
						player.setState((byte) 0);
						this.tutorialStep = 7;
						this.textBox.setText((GameText.tutorialTips)[this.tutorialStep], GameCanvas.screenWidth - 20, 60, GameCanvas.font);
					}
					break;
				}
				break;
			case 7:
				switch (player.kind) {
				case 0:
					if ((GameCanvas.isPressed(512)) || (x)) {
						checkTrigger0();
					}
					break;
				case 68:
					if (player.isAnimEnd()) {
						player.setState((byte) 0);
						this.tutorialStep = 8;
						this.textBox.setText((GameText.tutorialTips)[this.tutorialStep], GameCanvas.screenWidth - 20, 60, GameCanvas.font);
					}
					break;
				}
				break;
			case 8:
				switch (player.kind) {
				case 0:
					if ((GameCanvas.isPressed(262144)) || (x)) {
						checkTrigger1();
					}
					break;
				case 69:
					if (player.isAnimEnd()) {
						player.setState((byte) 0);
						this.tutorialStep = 9;
						this.textBox.setText((GameText.tutorialTips)[this.tutorialStep], GameCanvas.screenWidth - 20, 60, GameCanvas.font);
					}
					break;
				}
				break;
			case 9:
				switch (player.kind) {
				case 0:
					if ((GameCanvas.isPressed(1)) || (x)) {
						checkTrigger2();
					}
					break;
				case 70:
					if (player.isAnimEnd()) {
						player.setState((byte) 0);
						this.tutorialStep = 10;
						this.textBox.setText((GameText.tutorialTips)[this.tutorialStep], GameCanvas.screenWidth - 20, 60, GameCanvas.font);
					}
					break;
				}
				break;
			case 10:
				switch (player.kind) {
				case 0:
					if ((GameCanvas.isPressed(131072)) || (x)) {
						checkTrigger3();
					}
					break;
				case 71:
					if (player.isAnimEnd()) {
						// animFrame is static and is also passed to player.drawAt, so resetting it
						// here restarts that shared counter for the remaining steps.
						animFrame = 0;
						player.setState((byte) 0);
						this.tutorialStep = 11;
						this.textBox.setText((GameText.tutorialTips)[this.tutorialStep], GameCanvas.screenWidth - 20, 60, GameCanvas.font);
					}
					break;
				}
				break;
			case 11:
				// Steps 11–13 advance on the key or on a tap of button 4. The button label is
				// redrawn every frame while waiting.
				if ((GameCanvas.isPressed(16416)) || (hitTestButton(GameText.buttonLabels[4], 4))) {
					this.tutorialStep = 12;
					this.textBox.setText((GameText.tutorialTips)[this.tutorialStep], GameCanvas.screenWidth - 20, 60, GameCanvas.font);
				}
				GameCanvas.graphics.setColor(16711680);
				drawLabel(GameText.buttonLabels[4], GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 75 + halfHeight, GameCanvas.font, 32,
						78, 76, 134, 228, 225, 33);
				break;
			case 12:
				if ((GameCanvas.isPressed(16416)) || (hitTestButton(GameText.buttonLabels[4], 4))) {
					this.tutorialStep = 13;
					this.textBox.setText((GameText.tutorialTips)[this.tutorialStep], GameCanvas.screenWidth - 20, 60, GameCanvas.font);
				}
				GameCanvas.graphics.setColor(16711680);
				drawLabel(GameText.buttonLabels[4], GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 75 + halfHeight, GameCanvas.font, 32,
						78, 76, 134, 228, 225, 33);
				break;
			case 13:
				if ((GameCanvas.isPressed(16416)) || (hitTestButton(GameText.buttonLabels[4], 4))) {
					// Resetting cursorIndex makes the tutorial start again from tip 0 the next
					// time this screen runs. tutorialStep is still 13 here, so the last tip is set
					// once more.
					this.cursorIndex = 0;
					setState(256);
					this.textBox.setText((GameText.tutorialTips)[this.tutorialStep], GameCanvas.screenWidth - 20, 60, GameCanvas.font);
				}
				GameCanvas.graphics.setColor(16711680);
				drawLabel(GameText.buttonLabels[4], GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 75 + halfHeight, GameCanvas.font, 32,
						78, 76, 134, 228, 225, 33);
			}

			break;
		}

		this.textBox.draw(GameCanvas.graphics, 10, GameCanvas.screenHeight - 59, 0, 16252808);

		// key hint bubble above the hero
		if (((player.kind == 1) || (player.kind == 0)) && (this.tutorialStep < 11)) {
			// The clip is reset so the earlier drawing calls cannot cut off the bubble.
			GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			// Three concentric fills with radii 12, 11 and 10 produce a two-pixel dark ring around
			// the coloured disc.
			fillCircle(0, player.screenX, player.screenY - 85, 12);
			fillCircle(0, player.screenX, player.screenY - 85, 11);
			fillCircle(11048218, player.screenX, player.screenY - 85, 10);

			GameCanvas.graphics.setColor(16777215);
			// There are 11 entries, one for each step 0–10. The tutorialStep < 11 test above keeps
			// the index in range.
			String[] ss = { "2", "8", "4", "6", "1", "3", "5", "9", "*", "0", "#" };

			GameCanvas.graphics.drawString(ss[this.tutorialStep], player.screenX,
			player.screenY - 85 + 10, Graphics.BOTTOM | Graphics.HCENTER);
		}
		// These are restored from their base values at the end of every frame.
		player.health = player.maxHealth;
		player.mana = player.maxMana;
	}

	private void drawSoundPrompt() {
		this.pageView.paintIntro(GameCanvas.graphics);
	}

	private void releaseImages() {
		this.background = null;
		this.animator = null;
	}

	/**
	 * The order matters: pickTip uses textBox, and releaseImages drops the title background and
	 * animator. updateTitle dereferences both, so they must be assigned again before the title is
	 * drawn.
	 */
	private void showTip() {
		setState(16384);
		pickTip();
		releaseImages();
	}

	private void updateTitle() {
		int frameLimit = 6;
		GameCanvas.graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		// animTick is a byte, so the post-increment wraps from 127 to -128. The & 0xFF turns that
		// back into 0–255; for example, -128 becomes 128.
		this.animator.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 20, 0, this.animTick++ & 0xFF,
		0, GameCanvas.graphics);
		GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		// fadeStage is the selected menu entry, 0–6. Entries 0 and 1 draw frames 0 and 1, entry 2
		// draws the more button, entry 3 draws the logo, and entries 4–6 draw frames 2–4.
		if (this.fadeStage < 2) {
			this.animator.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 20, this.fadeStage, 0, GameCanvas.graphics);
		} else if (this.fadeStage == 2) {
			this.pageView.paintMoreButton(GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 32, GameCanvas.graphics);
		} else if (this.fadeStage == 3) {
			GameCanvas.graphics.drawImage(this.logoImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 32, Graphics.BOTTOM | Graphics.HCENTER);
		} else {
			this.animator.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 20, this.fadeStage - 2, 0, GameCanvas.graphics);
		}

		if (GameCanvas.isPressed(49184) || hitTestButton((String) null, 0)) {
			switch (this.fadeStage) {
			case 0:
				// endReason records which entry, 1 or 2, started the tip screen.
				this.endReason = 1;
				showTip();
				break;
			case 1:
				this.endReason = 2;
				showTip();
				break;
			case 2:
				setState(131072);
				break;
			case 3:
				setState(2097152);
				break;
			case 4:
				setState(8);
				this.textBox.setText(this.helpText[0], GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 30, GameCanvas.font);
				break;
			case 5:
				setState(32);
				this.textBox.setText(this.creditsText[0], GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 30, GameCanvas.font);
				break;
			case 6:
				setState(4096);
			}

		} else if ((GameCanvas.isPressed(5140)) || (hitTestButton((String) null, 1))) {
			// Moving up from 0 wraps to frameLimit (6). Moving down from 6 wraps to 0.
			this.fadeStage = ((byte) (this.fadeStage - 1));
			if (this.fadeStage < 0)
				this.fadeStage = ((byte) frameLimit);
		} else if ((GameCanvas.isPressed(10560)) || (hitTestButton((String) null, 2))) {
			this.fadeStage = ((byte) (this.fadeStage + 1));
			if (this.fadeStage > frameLimit)
				this.fadeStage = 0;
		}
	}

	private void updateEmpty() {
	}

	private void drawLoading() {
		GameCanvas.graphics.setColor(0);
		GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		GameCanvas.graphics.setColor(16777215);
		GameCanvas.graphics.drawString(GameText.buttonLabels[4], GameCanvas.screenWidth / 2, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
		GameCanvas.graphics.drawString(GameText.buttonLabels[1], GameCanvas.screenWidth, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);

		if (GameCanvas.isPressed(65536))
			setState(128);
	}

	/** After the logo the menu loads behind the loading bar (99), which then shows the title. */
	private void updateSoundMenu() {
		setState(99);
	}

	private void handleSoundInput() {
		int maxIndex;
		// Without fastMode there is no sound row, so only rows 0 and 1 can be selected.
		// drawOptions likewise skips the sound icons.
		if (!fastMode ) {
			maxIndex = 1;
		} else {
			maxIndex = 2;
		}

		// Both up and down movement wrap around between 0 and maxIndex.
		if (GameCanvas.isPressed(1028)) {
			if (this.iconIndex > 0)
				this.iconIndex = ((byte) (this.iconIndex - 1));
			else
				this.iconIndex = ((byte) maxIndex);
		} else if (GameCanvas.isPressed(2304)) {
			if (this.iconIndex < maxIndex)
				this.iconIndex = ((byte) (this.iconIndex + 1));
			else
				this.iconIndex = 0;
		} else if (GameCanvas.isPressed(12368)) {
			switch (this.iconIndex) {
			case 0:
				this.toggles[0] = (!this.toggles[0]);
				break;
			case 1:
				this.toggles[1] = (!this.toggles[1]);
				break;
			case 2:
				soundEnabled = !soundEnabled;
			}

		} else if ((GameCanvas.isPressed(49184)) || (hitTestButton((String) null, 3))) {
			// Confirming applies the sound setting: it starts the existing player, or loads the
			// current track first if there is none. A MediaException is only printed, and the
			// screen still changes to 128.
			if (soundEnabled) {
				if (this.musicPlayer != null) {
					try {
						this.musicPlayer.start();
					} catch (MediaException e1) {
						e1.printStackTrace();
					}
				} else {
					playTrack(this.currentTrack);
					try {
						this.musicPlayer.start();
					} catch (MediaException e1) {
						e1.printStackTrace();
					}
				}
			} else if (this.musicPlayer != null)
				try {
					this.musicPlayer.stop();
				} catch (MediaException e) {
					e.printStackTrace();
				}

			setState(128);
		} else {
			handleKey(0);
		}
	}

	private void drawOptions() {
		GameCanvas.clearScreen(0);
		iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 0, 0, GameCanvas.graphics);
		if (fastMode)
			iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 13, 0, GameCanvas.graphics);
		else {
			iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 71, 0, GameCanvas.graphics);
		}

		if (this.toggles[0])
			iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 41, 0, GameCanvas.graphics);
		else
			iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 42, 0, GameCanvas.graphics);

		if (this.toggles[1])
			iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 43, 0, GameCanvas.graphics);
		else
			iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 44, 0, GameCanvas.graphics);

		if (fastMode) {
			if (soundEnabled)
				iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 45, 0, GameCanvas.graphics);
			else {
				iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 46, 0, GameCanvas.graphics);
			}
		}

		// The highlight frame is 54 plus the selected row, so frames 54–56 must match rows 0–2.
		iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 54 + this.iconIndex,
				0, GameCanvas.graphics);
		GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		GameCanvas.graphics.fillRect(0, GameCanvas.screenHeight - GameCanvas.graphics.getFont().getHeight(),
				GameCanvas.graphics.getFont().charWidth('确') * 2,
				GameCanvas.graphics.getFont().getHeight());
		GameCanvas.graphics.setColor(16251781);
		GameCanvas.graphics.drawString("确定",
		0, GameCanvas.screenHeight,
		Graphics.BOTTOM | Graphics.LEFT);
	}

	private void drawHelp() {
		GameCanvas.graphics.setColor(0);
		GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		GameCanvas.graphics.setColor(16252808);
		GameCanvas.graphics.drawString(GameText.buttonLabels[5], GameCanvas.screenWidth / 2, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
		GameCanvas.graphics.drawString(GameText.buttonLabels[1], GameCanvas.screenWidth, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
		this.textBox.draw(GameCanvas.graphics, 15, 20, 0, 16252808);
		this.textBox.advance(1);

		if ((GameCanvas.isPressed(1024)) || (GameCanvas.isPressed(1028)))
			this.textBox.scroll(false);
		else if ((GameCanvas.isPressed(2048)) || (GameCanvas.isPressed(2304)))
			this.textBox.scroll(true);
		else if ((GameCanvas.isPressed(65536)) || (hitTestButton(GameText.buttonLabels[1], 1))) {
			// The offset is reset so the text starts at the top the next time it is opened.
			this.textBox.scrollPos = 0;
			setState(128);
		}
	}

	private void drawAbout() {
		GameCanvas.graphics.setColor(0);
		GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		GameCanvas.graphics.setColor(16252808);
		GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		GameCanvas.graphics.drawString(GameText.buttonLabels[6], GameCanvas.screenWidth / 2, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);

		GameCanvas.graphics.drawString(GameText.buttonLabels[1], GameCanvas.screenWidth, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
		this.textBox.draw(GameCanvas.graphics, 10, 10, 0, 16252808);

		if (GameCanvas.isPressed(1024))
			this.textBox.scroll(false);
		else if (GameCanvas.isPressed(2048))
			this.textBox.scroll(true);
		else if ((GameCanvas.isPressed(65536)) || (hitTestButton(GameText.buttonLabels[1], 1)))
			setState(128);
	}

	private void pickTip() {
		int length = this.menuTexts.length;
		// nextInt() % length lies between -(length-1) and length-1, and abs maps it to
		// 0..length-1. For example, with length 8, -13 % 8 = -5, which becomes 5. menuTexts must
		// have more than 6 entries, because entry 6 is overwritten on every call.
		int abs = Math.abs(Actor.random.nextInt() % length);
		this.menuTexts[6] = "大怪只有通过绝杀模式才能消灭。";
		this.textBox.setText(this.menuTexts[abs], GameCanvas.screenWidth - 40, 70, GameCanvas.font);

		for (int i = 0; i < length; i++)
			System.out.println(i + this.menuTexts[i]);
	}

	public void checkHeroBounds() {
		// The comparisons are strict, so a position exactly at 0 or at the map width or height
		// still counts as inside. Each side gives its own endReason (3–6) and the same next screen
		// as showTip.
		if (player.mapX > level.getMapPixelWidth()) {
			this.endReason = 3;
			super.state = 16384;
			pickTip();
		} else if (player.mapX < 0) {
			this.endReason = 4;
			super.state = 16384;
			pickTip();
		} else if (player.mapY > level.getMapPixelHeight()) {
			this.endReason = 5;
			super.state = 16384;
			pickTip();
		} else if (player.mapY < 0) {
			// On level 6, leaving through the top does not end the run.
			if (level.levelId == 6)
				return;
			this.endReason = 6;
			super.state = 16384;
			pickTip();
		}
	}
   static short messageNumber = 0;
   byte lineHeight;
   static short[] scrolls = null;
   static boolean nearMerchant = false;
   static boolean bossActive;
   static boolean showWarning = false;
   static boolean showHint = false;
   static byte alertId;

   // Loading screen: the bar grows each frame; at 120 the requested scene is built,
   // once it reaches the screen width the music and the next state are chosen.
   private void updateTransition() {
      // Music stops only on the first frame of a load, while the bar is still 0.
      if (this.barWidth == 0 && soundEnabled) {
         try {
            this.musicPlayer.stop();
         } catch (MediaException e1) {
            e1.printStackTrace();
         }
      }

      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.setColor(243, 213, 127);
      graphics.drawString(GameText.messages[23], screenWidth / 2, screenHeight / 2 - 3 * halfHeight, Graphics.BOTTOM | Graphics.HCENTER);
      int barY = screenHeight / 2 + 15;
      graphics.setColor(0);
      graphics.drawLine(0, barY, screenWidth, barY);
      graphics.setColor(16711680);
      graphics.drawLine(0, barY, this.barWidth, barY);
      this.barWidth += 10;
      this.textBox.draw(graphics, 20, barY + 10, 0, 16252808);
      // Reached on the twelfth call, since the bar starts at 0 and gains 10 after each draw. The
      // screen must be wider than 120 pixels; otherwise the branch below resets the bar before it
      // ever equals 120, and the scene is never built.
      if (this.barWidth == 120) {
         this.setKeyCode(-1);
         switch (this.endReason) {
            case 1: {
               scrollsFound = 0;
               this.clearGameData();
               actors = new Vector();
               effects = new Vector();
               mapItems = new Vector();
               pickups = new Vector();
               effects2 = new Vector();
               this.loadGoodsData(this.resources);
               level = new MapRenderer();
               this.loadMapLayout(this.resources);
               level.loadTiles(this.resources);
               level.loadObjects(this.resources);
               player = new Player2((short)5, (short)11, level.getTileWidth(), level.getTileHeight());
               inventory = new Inventory(this);
               inventory.loadSlots(startSlots);
               player.resetStats();
               player.loadRole(this.resources);
               this.loadResources(this.resources);
               this.loadPlaceholder(this.resources);
               player.verticalSpeed = 0;
               player.setActive(true);
               this.prepareLevel();
               // The back buffer is made on the first load only and is reused by every later load.
               if (this.backBuffer == null) {
                  this.backBuffer = Image.createImage(screenWidth, screenHeight);
               }
               nearMerchant = false;
               break;
            }
            case 2: {
               this.clearGameData();
               actors = new Vector();
               effects = new Vector();
               mapItems = new Vector();
               pickups = new Vector();
               effects2 = new Vector();
               this.loadGoodsData(this.resources);
               level = new MapRenderer();
               this.loadMapLayout(this.resources);
               player = new Player2((short)5, (short)11, level.getTileWidth(), level.getTileHeight());
               inventory = new Inventory(this);
               // Runs after player and inventory are created and before tiles, objects and sprites
               // load. New games instead call loadCosts and resetState at this point.
               loadGame();
               level.loadTiles(this.resources);
               level.loadObjects(this.resources);
               player.loadRole(this.resources);
               this.loadResources(this.resources);
               this.loadPlaceholder(this.resources);
               player.verticalSpeed = 0;
               player.setActive(true);
               this.prepareLevel();
               if (this.backBuffer == null) {
                  this.backBuffer = Image.createImage(screenWidth, screenHeight);
               }
               break;
            }
            case 3:
               // Only the east transition copies the toggles onto the player.
               player.alertEnabled = this.toggles[0];
               player.alertOn = this.toggles[1];
               // Map-edge loads keep the current lists and only recreate any that are null. New
               // and saved games replace all five lists.
               if (mapItems == null) {
                  mapItems = new Vector();
               }
               if (pickups == null) {
                  pickups = new Vector();
               }
               if (effects2 == null) {
                  effects2 = new Vector();
               }
               if (actors == null) {
                  actors = new Vector();
               }
               level.snapRight(this.resources);
               player.setMapX((short)(level.getTileWidth() + 8));
               // Brings posX down into one 320-pixel page, leaving a value of at most 320, then
               // adds the page offset back. For example, 658 becomes 338 and then 18; with pageX
               // two pages past originPageX that gives 18 + 640 = 658, and minus 8 gives 650.
               while (player.mapX > 320) {
                  player.mapX -= 320;
               }
               player.mapX += (level.cursorCol - level.tileCol) * 320;
               player.mapX -= 8;
               this.updatePlayerPose();
               break;
            case 4:
               if (mapItems == null) {
                  mapItems = new Vector();
               }
               if (pickups == null) {
                  pickups = new Vector();
               }
               if (effects2 == null) {
                  effects2 = new Vector();
               }
               if (actors == null) {
                  actors = new Vector();
               }
               level.snapLeft(this.resources);
               player.setMapX((short)(level.getMapPixelWidth() - (level.getTileWidth() + 8)));
               while (player.mapX > 320) {
                  player.mapX -= 320;
               }
               player.mapX += (level.cursorCol - level.tileCol) * 320;
               player.mapX -= 8;
               this.updatePlayerPose();
               break;
            case 5:
               if (mapItems == null) {
                  mapItems = new Vector();
               }
               if (pickups == null) {
                  pickups = new Vector();
               }
               if (effects2 == null) {
                  effects2 = new Vector();
               }
               if (actors == null) {
                  actors = new Vector();
               }
               level.snapUpward(this.resources);
               player.setWaypoint((short)(level.getTileHeight() + 8));
               // Same reduction as for x, using 240-pixel pages. For example, 500 becomes 260 and
               // then 20; one page down gives 260.
               while (player.mapY > 240) {
                  player.mapY -= 240;
               }
               player.mapY += (level.cursorRow - level.tileRow) * 240;
               this.updatePlayerPose();
               break;
            case 6:
               if (mapItems == null) {
                  mapItems = new Vector();
               }
               if (pickups == null) {
                  pickups = new Vector();
               }
               if (effects2 == null) {
                  effects2 = new Vector();
               }
               if (actors == null) {
                  actors = new Vector();
               }
               level.snapDownward(this.resources);
               player.setWaypoint((short)(level.getMapPixelHeight() - 72));
               while (player.mapY > 240) {
                  player.mapY -= 240;
               }
               player.mapY += (level.cursorRow - level.tileRow) * 240;
               this.updatePlayerPose();
               break;
            default:
               break;
         }

         // Releases the loader after building, whichever case ran, including the no-op default.
         this.resources.close();
      } else if (this.barWidth >= screenWidth) {
         this.barWidth = 0;
         switch (this.endReason) {
            case 1:
               this.currentTrack = 1;
               this.setState(51);
               this.textBox.setText(this.mapLayout[0], screenWidth - 40, 88, font);
               break;
            case 2:
               // mapId is 1-based here: row mapId - 1 of the room table is used, and column 4 holds the
               // track number.
               this.currentTrack = (byte)level.entities[level.levelId - 1][4];
               try {
                  RecordStore store = RecordStore.openRecordStore("record", true);
                  if (store.getNumRecords() <= 0) {
                     this.setState(51);
                  } else {
                     this.setState(256);
                  }
                  store.closeRecordStore();
               } catch (RecordStoreFullException e1) {
                  e1.printStackTrace();
               } catch (RecordStoreNotFoundException e1) {
                  e1.printStackTrace();
               } catch (RecordStoreException e1) {
                  e1.printStackTrace();
               }
               this.setState(256);
               break;
            default:
               // The boss's track always overrides the map's own track.
               if (bossActive) {
                  this.currentTrack = 10;
               } else if (this.currentTrack != (byte)level.entities[level.levelId - 1][4]) {
                  this.currentTrack = (byte)level.entities[level.levelId - 1][4];
               }

               // Checks run in order and the first match wins. Each tested flag sits at mapId - 1,
               // except the second test for 181, which reads flag 181. So on map 181 an unset flag
               // 180 takes precedence over it.
               if (level.levelId == 2 && level.tileStates[1] != 2) {
                  dialogue = this.room2Dialogue;
                  this.setState(112);
               } else if (level.levelId == 6 && level.tileStates[5] != 2) {
                  dialogue = this.room6Dialogue;
                  this.setState(112);
               } else if (level.levelId == 181 && level.tileStates[180] != 2) {
                  dialogue = this.room181Dialogue;
                  this.setState(112);
               } else if (level.levelId == 181 && level.tileStates[181] == 2) {
                  dialogue = this.room181ReturnDialogue;
                  this.setState(112);
               } else if (level.levelId == 124 && level.tileStates[123] != 2) {
                  dialogue = room124Dialogue;
                  this.setState(112);
               } else {
                  this.setState(256);
               }
               // Runs for every map-change reason, whichever state was chosen above.
               level.markTileSeen((short)(level.levelId - 1));
               break;
         }

         playTrack(this.currentTrack);
         if (soundEnabled) {
            if (this.musicPlayer != null) {
               try {
                  this.musicPlayer.start();
               } catch (MediaException e1) {
                  e1.printStackTrace();
               }
            } else {
               // When loadTrack leaves musicPlayer null, it is loaded once more before start is
               // called.
               playTrack(this.currentTrack);
               try {
                  this.musicPlayer.start();
               } catch (MediaException e1) {
                  e1.printStackTrace();
               }
            }
         }
      }
   }

   /** Forgets the progress of the game played before: opened chests, scrolls, shop tier and boss. */
   private void clearGameData() {
      collected = null;
      scrolls = new short[15];
      shopLevel = 1;
      releaseResources = 0;
      stoneFound = false;
      this.autoRecover = false;
   }

   /** Puts the hero in his standing pose and the camera on him, in the room just entered. */
   private void prepareLevel() {
      this.updatePlayerPose();
      level.centerCamera(player.mapX, player.mapY, player.mirrored, true);
   }

   // Picks the player's standing pose after a map change.
   private void updatePlayerPose() {
      // Facing right gives pose 11 in the air and 0 on the ground; facing left gives 10 and 1. The
      // sprite is refreshed both before and after the pose change.
      if (player.mirrored) {
         player.advanceAnim();
         if (player.isAirborne()) {
            player.setState((byte)11);
         } else {
            player.setState((byte)0);
         }
      } else {
         player.advanceAnim();
         if (player.isAirborne()) {
            player.setState((byte)10);
         } else {
            player.setState((byte)1);
         }
      }
      player.advanceAnim();
   }

   /**
    * Cases 2–9 draw with (x, y) as the top-left corner. Cases 10–12 and 83–86 subtract half
    * the icon size, so they draw centred. Cases 6, 8 and unknown codes draw nothing.
    */
   public static void drawIconAt(int x, int y, int code) {
      switch (code) {
         case 2:
            drawImageClipped(x, y, frameImage, 0, 20, 18, 20);
            break;
         case 3:
            drawImageClipped(x, y, frameImage, 38, 20, 18, 20);
            break;
         case 4:
            // A 1-pixel-wide strip of the sheet; cases 4 and 5 draw the same strip.
            drawImageClipped(x, y, frameImage, 56, 20, 1, 20);
            break;
         case 5:
            drawImageClipped(x, y, frameImage, 56, 20, 1, 20);
            break;
         case 6:
         case 8:
         default:
            break;
         case 7:
            drawImageClipped(x, y, frameImage, 0, 0, 16, 20);
            break;
         case 9:
            drawImageClipped(x, y, frameImage, 18, 20, 20, 20);
            break;
         case 10:
            drawImageClipped(x - 9, y - 10, frameImage, 0, 20, 18, 20);
            break;
         case 11:
            drawImageClipped(x - 9, y - 10, frameImage, 38, 20, 18, 20);
            break;
         case 12:
            drawImageClipped(x - 10, y - 10, frameImage, 18, 20, 20, 20);
            break;
         case 83:
            drawImageClipped(x - 10, y - 10, frameImage, 16, 0, 20, 20);
            break;
         case 84:
            drawImageClipped(x - 10, y - 10, frameImage, 36, 0, 20, 20);
            break;
         case 85:
            drawImageClipped(x - 10, y - 10, frameImage, 56, 0, 20, 20);
            break;
         case 86:
            drawImageClipped(x - 10, y - 10, frameImage, 76, 0, 20, 20);
            break;
         case 95:
            // Draws four 20×20 icons 28 pixels apart starting 39 pixels left of x, then a small
            // glyph under each one at the same spacing.
            for(int i = 0; i < 4; ++i) {
               drawImageClipped(x - 39 + 28 * i, y - 27, frameImage, 16 + 20 * i, 0, 20, 20);
            }

            drawImageClipped(x - 19, y - 16, frameImage, 74, 31, 7, 9);
            drawImageClipped(x - 19 + 28, y - 16, frameImage, 81, 31, 6, 9);
            drawImageClipped(x - 19 + 56, y - 16, frameImage, 74, 22, 7, 9);
            drawImageClipped(x - 19 + 84, y - 16, frameImage, 81, 22, 7, 9);
      }

   }

   private void loadResources(ResourceLoader loader) {
      loader.open("/system");
      digitFont = new AnimatedSprite(loader, 0);
      digitFont.setImage(loader.loadImage(12));
      frameImage = loader.loadImage(14);
      // A full-width character is measured, so charWidth is the width of one wide glyph. It is
      // stored in a byte, so widths above 127 wrap.
      this.charWidth = (byte)font.charWidth('人');
      this.lineHeight = (byte)font.getHeight();
   }

   private void clearState() {
   }

   /**
    * Draw order sets the layering: map, wipe, enemies, HUD items, actors and overlays come first.
    * The player is drawn over those, effects over the player, and the HUD last. The bounds and
    * stage checks run only after everything is drawn.
    */
   private void renderFrame() {
      this.dispatchState();
      level.paint(graphics);
      Ball.updateBounds();
      this.drawMapItems(graphics);
      this.drawHudItems(graphics);
      this.drawActors(graphics);
      this.drawPickups(graphics);
      player.drawAt(graphics, animFrame);
      this.drawEffects(graphics);
      this.drawHud(graphics);
      this.noOpUpdate();
      this.checkHeroBounds();
      this.checkStageTransition();
      int col;
      int row;
      if (showAlert) {
         // The panel behind the message is 10 × 3 cells, clipped to the bottom 63 pixels with a
         // 2-pixel side margin.
         graphics.setClip(2, screenHeight - 63, screenWidth - 4, 63);

         for(col = 0; col < 10; ++col) {
            for(row = 0; row < 3; ++row) {
               this.drawCell(col, row, 0);
            }
         }

         iconSheet.draw(screenWidth / 2, screenHeight, 49, 0, graphics);
         this.drawMarker(49);
         // Text labels start charWidth * 2 to the right of the prefix, which is the width of two
         // full-width characters.
         graphics.setClip(screenWidth / 2 - 80, screenHeight - 35, this.charWidth * 2, this.lineHeight);
         graphics.setColor(16252808);
         graphics.drawString(GameText.messages[7], screenWidth / 2 - 80, screenHeight - 35, 0);
         drawLabel(GameText.hintTexts[alertId], screenWidth / 2 - 80 + this.charWidth * 2, screenHeight - 35, font, 74, 68, 6, 247, 255, 136, 20);
         // Alert, hint and warning all share one counter. An alert and a hint shown together
         // advance it twice per frame, so both end sooner.
         ++this.dir;
         if (this.dir == 20) {
            showAlert = false;
            this.dir = 0;
            alertId = -1;
         }
      }

      // An alert can appear together with a hint or a warning, but a hint suppresses the warning
      // for as long as it shows.
      if (showHint) {
         graphics.setClip(2, screenHeight - 63, screenWidth - 4, 63);

         for(col = 0; col < 10; ++col) {
            for(row = 0; row < 3; ++row) {
               this.drawCell(col, row, 0);
            }
         }

         iconSheet.draw(screenWidth / 2, screenHeight, 49, 0, graphics);
         this.drawMarker(49);
         graphics.setClip(screenWidth / 2 - 80, screenHeight - 35, this.charWidth * 2, this.lineHeight);
         graphics.setColor(16252808);
         graphics.drawString(GameText.messages[7], screenWidth / 2 - 80, screenHeight - 35, 0);
         drawLabel(GameText.hintTexts[hintId], screenWidth / 2 - 80 + this.charWidth * 2, screenHeight - 35, font, 74, 68, 6, 247, 255, 136, 20);
         ++this.dir;
         if (this.dir == 20) {
            showHint = false;
            this.dir = 0;
            hintId = -1;
         }
      } else if (showWarning) {
         graphics.setClip(2, screenHeight - 63, screenWidth - 4, 63);

         for(col = 0; col < 10; ++col) {
            for(row = 0; row < 3; ++row) {
               this.drawCell(col, row, 0);
            }
         }

         iconSheet.draw(screenWidth / 2, screenHeight, 49, 0, graphics);
         this.drawMarker(49);
         graphics.setClip(screenWidth / 2 - 80, screenHeight - 35, this.charWidth * 2, this.lineHeight);
         graphics.setColor(16252808);
         graphics.drawString(GameText.messages[8], screenWidth / 2 - 80, screenHeight - 35, 0);
         // Codes 100 and 101 are not hint indexes. They print messageNumber after or before a text,
         // with the clip widened to 200 pixels so the number fits. Any other code must be a valid
         // index into hintTexts.
         if (messageCode == 100) {
            graphics.setClip(screenWidth / 2 - 80, screenHeight - 35, 200, this.lineHeight);
            graphics.drawString(new StringBuffer().append(messageNumber).append(GameText.messages[24]).toString(), screenWidth / 2 - 80 + this.charWidth * 2, screenHeight - 35, 0);
         } else if (messageCode == 101) {
            graphics.setClip(screenWidth / 2 - 80, screenHeight - 35, 200, this.lineHeight);
            graphics.drawString(new StringBuffer().append(GameText.messages[9]).append(messageNumber).toString(), screenWidth / 2 - 80 + this.charWidth * 2, screenHeight - 35, 0);
         } else {
            drawLabel(GameText.hintTexts[messageCode], screenWidth / 2 - 80 + this.charWidth * 2, screenHeight - 35, font, 74, 68, 6, 247, 255, 136, 20);
         }

         ++this.dir;
         // Warnings stay up for 40 frames, twice as long as hints and alerts.
         if (this.dir == 40) {
            showWarning = false;
            this.dir = 0;
            messageCode = -1;
         }
      }

      // Only one dialogue can be chosen per frame. Index 13 is checked first and fires once,
      // guarded by autoRecover. Indexes 2, 5 and 9 fire in that order, because shopLevel steps
      // 1→2→3→4 and each test needs the previous step.
      if (this.currentTrack == 0 && scrolls != null && scrolls[13] != 0 && !this.autoRecover) {
         levelStarted = true;
         dialogue = this.fourteenScrollsDialogue;
         this.autoRecover = true;
      } else if (this.currentTrack == 0 && scrolls != null && scrolls[2] != 0 && shopLevel == 1) {
         dialogue = this.threeScrollsDialogue;
         levelStarted = true;
         ++shopLevel;
         this.buildIndexList();
      } else if (this.currentTrack == 0 && scrolls != null && scrolls[5] != 0 && shopLevel == 2) {
         dialogue = this.sixScrollsDialogue;
         levelStarted = true;
         ++shopLevel;
         this.buildIndexList();
      } else if (this.currentTrack == 0 && scrolls != null && scrolls[9] != 0 && shopLevel == 3) {
         dialogue = this.tenScrollsDialogue;
         levelStarted = true;
         ++shopLevel;
         this.buildIndexList();
      }

      // This is re-entered on every frame while levelStarted remains set, not just on the frame it
      // was raised.
      if (levelStarted) {
         this.setState(112);
      }

   }

   private void noOpUpdate() {
   }

   private void checkTrigger0() {
      // Fires only when the count is exactly 14 and the range strictly exceeds the cost. With a
      // cost of 20, a range of 30 fires and a range of 20 does not. The counter resets only when
      // the trigger fires.
      if (this.hitCounts[0] == 14 && player.mana > player.weaponFrames[0][2]) {
         player.setState((byte)68);
         animFrame = 5;
         this.hitCounts[0] = 0;
         player.spendMana(player.weaponFrames[0][2]);
      }

   }

   private void checkTrigger1() {
      if (this.hitCounts[1] == 14 && player.mana > player.weaponFrames[1][2]) {
         player.setState((byte)69);
         animFrame = 6;
         this.hitCounts[1] = 0;
         player.spendMana(player.weaponFrames[1][2]);
      }

   }

   private void checkTrigger2() {
      if (this.hitCounts[2] == 14 && player.mana > player.weaponFrames[2][2]) {
         player.setState((byte)70);
         animFrame = 7;
         this.hitCounts[2] = 0;
         player.spendMana(player.weaponFrames[2][2]);
      }

   }

   private void checkTrigger3() {
      if (this.hitCounts[3] == 14 && player.mana > player.weaponFrames[3][2]) {
         player.setState((byte)71);
         animFrame = 8;
         this.hitCounts[3] = 0;
         player.spendMana(player.weaponFrames[3][2]);
      }

   }

    // Dialogue for map 23 (unless room23AltDialogue is already active).
    static final int[][] room23Dialogue = {{3, 8}, {0, 9}, {3, 10}};
    // Alternative dialogue for map 23.
    static final int[][] room23AltDialogue = {{0, 11}, {3, 12}};
    private int[][] highScoreTable;
    private int blinkTick;

    // Offset of the prompt bubble drawn over items.
    static int labelOffsetX;
    static int labelOffsetY;

    // Draws the HUD: bars, gauges, the weapon indicator and its slots.
    private void drawHud(Graphics graphics) {
        digitFont.draw(0, 0, 1, 0, graphics);
        digitFont.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight, 2, 0, graphics);

        byte weaponLevel = player.currentWeapon.timer == 4 ? 4 : player.currentWeapon.timer;
        if (player.capped) {
            // The & 255 keeps the animation tick in 0 to 255. It only advances on frames where the
            // effect is drawn.
            digitFont.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight, 2, ++flashTick & 255, 0, graphics);
        }
        if (player.charge > 0) {
            digitFont.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight, 1, ++blinkTick & 255, 0, graphics);
        }

        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // Key hint boxes (x, y, width, height in groups of four).
        if (touchActive) {
            int[] coords = {GameCanvas.screenWidth / 2 - 30, GameCanvas.screenHeight - 50, 58, 20, GameCanvas.screenWidth / 2 - 64, GameCanvas.screenHeight - 54, 17, 26,
                    GameCanvas.screenWidth / 2 + 45, GameCanvas.screenHeight - 54, 17, 26, 0, GameCanvas.screenHeight - 30, 31, 30, GameCanvas.screenWidth - 40,
                    GameCanvas.screenHeight - 30, 40, 30, 81, 292, 20, 20, 109, 292, 20, 20, 137, 292, 20, 20, 165, 292, 20, 20, 193,
                    294, 18, 18, 50, 292, 17, 17, 67, 292, 17, 17};
            // Only entries 40 to 47 are read. They are fixed positions that do not follow the
            // screen size, for example (50, 292) at 17x17.
            Painter.drawPlainPanel(coords[40], coords[41], coords[42], coords[43]);
            graphics.setColor(0);
            graphics.drawString("1", coords[40] + 4, coords[41] - 1, 0);
            Painter.drawPlainPanel(coords[44], coords[45], coords[46], coords[47]);
            graphics.setColor(0);
            graphics.drawString("3", coords[44] + 4, coords[45] - 1, 0);
        }

        // HP bar (red).
        graphics.setColor(0x911600);
        graphics.fillRect(63, 4, player.healthPercent(), 4);
        graphics.setColor(0xDE862F);
        graphics.drawLine(63, 5, player.healthPercent() + 63, 5);

        // MP bar (blue).
        graphics.setColor(0x607099);
        graphics.fillRect(63, 13, player.manaPercent(), 4);
        graphics.setColor(0x5DADE4);
        graphics.drawLine(63, 14, player.manaPercent() + 63, 14);

        // Charge bar (yellow).
        graphics.setColor(0xCFC021);
        graphics.fillRect(22, 37, player.xpPercent(), 4);
        graphics.setColor(0xFCFA75);
        graphics.drawLine(22, 38, player.xpPercent() + 22, 38);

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
        graphics.fillRect(GameCanvas.screenWidth / 2 - 38, GameCanvas.screenHeight - 6, player.durationFor(gaugeWidth), 2);
        graphics.setColor(0x9A5B1E);
        graphics.drawLine(GameCanvas.screenWidth / 2 - 38, GameCanvas.screenHeight - 6, GameCanvas.screenWidth / 2 - 38 + player.durationFor(gaugeWidth), GameCanvas.screenHeight - 6);

        // Levels 1 to 4 select frames 3 to 6.
        digitFont.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight, 2 + weaponLevel, 0, graphics);

        // Count down the timed effect; while capped it lasts 100 frames.
        if (player.charge > 0) {
            // Uncapped, attackLongRange drops by 10 every 12 frames, so 60 lasts 72 frames. While
            // capped it is not reduced; after 100 frames the cap ends and the countdown resumes.
            // frameCounter2 is not reset when the effect runs out.
            frameCounter2++;
            if (!player.capped) {
                if (frameCounter2 >= 12) {
                    frameCounter2 = 0;
                    player.charge -= 10;
                }
            } else if (frameCounter2 >= 100) {
                frameCounter2 = 0;
                player.capped = false;
            }
        }

        // Weapon type icon.
        int labelX = 0;
        // Weapon types outside 0 to 3 pass frame 0.
        switch (player.currentWeapon.hitCount) {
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
                actor.loadStats();
            } else {
                actor.update();
            }
        }
    }

    // Draws every pickup lying on the map.
    private void drawPickups(Graphics graphics) {
        Enumeration enumeration = pickups.elements();
        while (enumeration.hasMoreElements()) {
            ((Pickup) enumeration.nextElement()).paint3(graphics);
        }
    }

    // Ticks each actor and, when enabled, switches to the encounter state (111)
    // or to state 112 with the dialogue of the current map.
    private void checkStageTransition() {
        Enumeration enumeration = actors.elements();
        while (enumeration.hasMoreElements()) {
            Actor actor = (Actor) enumeration.nextElement();
            // update2 runs for every actor whether or not bossActive is set.
            actor.update2();
            if (bossActive) {
                // The state check lets the encounter set-up run once: the first actor ticked while
                // Actor.sharedFlag is set becomes the opponent, and later actors see state 111.
                if (Actor.globalFlag && super.state != 111) {
                    super.state = 111;
                    player.setDrawY(player.screenY);
                    player.setAnimSet(0);
                    // Both end up on the player's screenY. With a 240-pixel screen the player goes
                    // to 100 and the actor to 150, or to 140 and 90.
                    if (player.mirrored) {
                        int x = GameCanvas.screenWidth / 2 - 20;
                        player.setDrawX(x);
                        actor.setDrawX(x + 50);
                    } else {
                        int x = GameCanvas.screenWidth / 2 + 20;
                        player.setDrawX(x);
                        actor.setDrawX(x - 50);
                    }
                    actor.setDrawY(player.screenY);
                    actor.setAnimSet(7);
                    if (actor instanceof Opponent) {
                        ((Opponent) actor).setMirrored(!player.mirrored);
                    } else {
                        actor.setMirrored(!player.mirrored);
                    }
                    setKeyCode(-1);
                    // Effects from before the encounter are dropped.
                    effects.removeAllElements();
                }
                // Other map ids leave the dialogue and the state unchanged. For maps 23 and 121 an
                // alternative dialogue that is already active is kept.
                if (levelStarted && super.state != 116) {
                    if (level.levelId == 23) {
                        if (dialogue != room23AltDialogue) {
                            dialogue = room23Dialogue;
                        }
                        setState(112);
                    } else if (level.levelId == 40) {
                        // Here setState(112) runs before activeTable is assigned, the reverse of
                        // the other maps.
                        setState(112);
                        dialogue = room40Dialogue;
                    } else if (level.levelId == 121) {
                        if (dialogue != room121AltDialogue) {
                            dialogue = room121Dialogue;
                        }
                        setState(112);
                    } else if (level.levelId == 182) {
                        dialogue = bossDialogue;
                        setState(112);
                    }
                }
            }
        }
    }

    private void drawEffects(Graphics graphics) {
        Enumeration enumeration = effects.elements();
        while (enumeration.hasMoreElements()) {
            ((Bonus) enumeration.nextElement()).draw(graphics);
        }
    }

    // Draws all items. For a type-11 item that overlaps the player's box,
    // a prompt bubble is drawn above it and nearMerchant is set; otherwise it is cleared.
    private void drawMapItems(Graphics graphics) {
        Enumeration enumeration = mapItems.elements();
        while (enumeration.hasMoreElements()) {
            Item item = (Item) enumeration.nextElement();
            item.draw(graphics);
            if (item.type == 11) {
                // The item counts as a 48x48 box centred on its position and the player's box as
                // screenX - hitRight to screenX - hitLeft (likewise vertically). The comparisons
                // are strict, so touching edges do not count.
                if (item.screenX - 24 < player.screenX - player.hitLeft
                        && item.screenX + 24 > player.screenX - player.hitRight
                        && item.screenY - 24 < player.screenY - player.hitTop
                        && item.screenY + 24 > player.screenY - player.hitBottom) {
                    // nearMerchant is one shared flag, so with several type-11 items the last one
                    // enumerated decides its final value.
                    if (!nearMerchant) {
                        nearMerchant = true;
                    }
                    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    // Radii 12 and 11 in black under a radius-10 fill give a two-pixel outline,
                    // centred 85 px above the item plus the label offsets.
                    fillCircle(0, item.screenX + labelOffsetX, item.screenY - 85 + labelOffsetY, 12);
                    fillCircle(0, item.screenX + labelOffsetX, item.screenY - 85 + labelOffsetY, 11);
                    fillCircle(11048218, item.screenX + labelOffsetX, item.screenY - 85 + labelOffsetY, 10);
                    graphics.setColor(16777215);
                    // The text's bottom sits 10 px below the centre, on the inner circle's edge.
                    graphics.drawString("5", item.screenX + labelOffsetX, item.screenY - 85 + labelOffsetY + 10, Graphics.BOTTOM | Graphics.HCENTER);
                } else if (nearMerchant) {
                    nearMerchant = false;
                }
            }
        }
    }

    private void drawHudItems(Graphics graphics) {
        Enumeration enumeration = effects2.elements();
        while (enumeration.hasMoreElements()) {
            ((Bonus) enumeration.nextElement()).draw(graphics);
        }
    }

    // Draws the board scene: background, 8x8 cells, the row frames with the
    // cursor on the selected row, and the extra panel when dialogOpen is set.
    private void drawPauseMenu() {
        GameCanvas.graphics.drawImage(backBuffer, 0, 0, 0);
        drawBarLights();
        drawGoldCounter();
        // The 170x192 clip spans x from the centre - 84 to the centre + 86. It also cuts every
        // icon drawn after it, the extra panel included.
        GameCanvas.graphics.setClip(GameCanvas.screenWidth / 2 - 84, GameCanvas.screenHeight / 2 - 85, 170, 192);
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 8; row++) {
                drawCell(col, row, 1);
            }
        }

        // Row frames, rows 0 to cursorFrame.
        cursorFrame = 3;
        iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 0, 0, GameCanvas.graphics);
        // Since cursorFrame is reset to 3 on each call, four frames are always drawn, at the
        // centre - 46, - 16, + 14 and + 44.
        for (int i = 0; i <= cursorFrame; i++) {
            iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + i * 30 - 60 + 14, 73, 0, GameCanvas.graphics);
        }

        // Cursor on the selected row.
        iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + cursorPos * 30 - 60 + 14, 1, 0, GameCanvas.graphics);

        // Frame 72 is drawn after the cursor, so it lies on top of it.
        iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 72, 0, GameCanvas.graphics);

        // Extra panel.
        if (dialogOpen) {
            iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 17, 0, GameCanvas.graphics);
            iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 62, 0, GameCanvas.graphics);
            iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 39, 0, GameCanvas.graphics);
            iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 40, 0, GameCanvas.graphics);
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
            GameCanvas.graphics.drawChar(chars[i], lineX + charWidth * (col - 1) + 2, y, 0);
        }
        // This counts wraps: non-empty text uses the returned value + 1 lines, and empty text
        // returns 0 and draws nothing.
        return lines;
    }

	public static final byte BYTE_LIMIT = 90;

	/**
	 * Keeps, in table order, the indices of goodsTable rows whose first column lies in
	 * 1..shopLevel. The temporary buffer holds at most 100 such rows.
	 */
	public void buildIndexList() {
		int n = 0;
		byte[] temp = new byte[100];
		for (byte i = 0; i < goodsTable.length; i++) {
			if (goodsTable[i][0] > shopLevel || goodsTable[i][0] <= 0)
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
	 * Draws the backdrop, HUD and tiled window, then the tab chosen by bagTab, then the
	 * blinking tab cursor.
	 */
	private void paintBag() {
		// Toggled on every paint, so the tab cursor below shows on alternate frames.
		blink = !blink; // flips true/false each cycle, for cursor flicker effect
		// First: draw the backdrop image
		graphics.drawImage(backBuffer, 0, 0, 0);
		drawBarLights();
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
		switch (bagTab) {
		case 0: // items
			iconSheet.draw(screenWidth / 2, screenHeight / 2, 5, 0, graphics);
			iconSheet.draw(screenWidth / 2, screenHeight / 2, 50, 0, graphics);
			for (int i = 0; i < 3; ++i) {
				// With one slot only row 0 is drawn, and with two slots rows 0 and 1. Rows past
				// the end of the vector are never read.
				if (inventory.slots.size() <= 0)
					continue;
				if (inventory.slots.size() <= 1) {
					if (i == 1 || i == 2)
						continue;
				} else if (inventory.slots.size() <= 2 && i == 2)
					continue;
				// The cursor row decides where the three-row window starts. At firstRowY the cursor
				// is on row 0, so the window starts at selected. At +25 it starts at selected - 1,
				// and at +50 at selected - 2. The selected slot therefore always sits under the
				// cursor.
				if (inventory.cursorY == inventory.firstRowY) {
					inventory.drawSlot(graphics, itemListX, (short) (bottomBound + 25 * i), this, (TileSlot) inventory.slots
							.elementAt(inventory.selected + i));
					continue;
				}
				if (inventory.cursorY == inventory.firstRowY + 25) {
					if (inventory.selected <= 0)
						continue;
					inventory.drawSlot(graphics, itemListX, (short) (bottomBound + 25 * i), this, (TileSlot) inventory.slots
							.elementAt(inventory.selected - 1 + i));
					continue;
				}
				if (inventory.cursorY != inventory.firstRowY + 50 || inventory.selected <= 1)
					continue;
				inventory.drawSlot(graphics, itemListX, (short) (bottomBound + 25 * i), this, (TileSlot) inventory.slots
						.elementAt(inventory.selected - 2 + i));
			}

			if (inventory.slots.size() > 0) {
				graphics.setClip(boxX, boxY, 100, 35);
				short textOffset = 0;
				TileSlot slot = (TileSlot) inventory.slots.elementAt(inventory.selected);
				// A group inside rangeStart1 to rangeEnd that is active gets the green
				// messages[10] tag. Its name text is then indented by 80 + charWidth * 3.
				if (slot.groupId < inventory.ringsEnd && slot.groupId >= inventory.keyItemsEnd) {
					if (slot.groupId < inventory.weaponsEnd) {
						if (slot.active) {
							graphics.setColor(0xff00);
							graphics.drawString(GameText.messages[10], boxX, boxY - textScroll, 0);
							textOffset = (short) (80 + charWidth * 3);
						}
					} else if (slot.groupId < inventory.armorEnd) {
						if (slot.active) {
							graphics.setColor(0xff00);
							graphics.drawString(GameText.messages[10], boxX, boxY - textScroll, 0);
							textOffset = (short) (80 + charWidth * 3);
						}
					} else if (slot.groupId < inventory.ringsEnd && slot.active) {
						graphics.setColor(0xff00);
						graphics.drawString(GameText.messages[10], boxX, boxY - textScroll, 0);
						textOffset = (short) (80 + charWidth * 3);
					}
				}
				graphics.setColor(0xf7ff88);
				byte lineCount = drawWrappedText(inventory.goodsNames[((TileSlot) inventory.slots.elementAt(inventory.selected)).groupId],
						(short) 100, boxX, (short) (boxY - textScroll), textOffset);
				// The description scrolls up one pixel per frame because it is drawn at boxY -
				// textScroll. Once textScroll / lineHeight passes lineCount, it restarts 40 pixels
				// below the box. With lineHeight 12 and lineCount 3, textScroll climbs to 48 (48 /
				// 12 = 4) and then resets. lineHeight must be non-zero.
				if (textScroll / lineHeight <= lineCount)
					textScroll++;
				else
					textScroll = -40;
			}
			iconSheet.draw(screenWidth / 2, inventory.cursorY, 4, 0, 0, graphics); // item cursor

			if (inventory.paused) {
				if (inventory.dirty) {
					iconSheet.draw(screenWidth / 2, screenHeight / 2, 17, 0, graphics);
					iconSheet.draw(screenWidth / 2, screenHeight / 2, 18, 0, graphics);
					iconSheet.draw(screenWidth / 2, screenHeight / 2, 8, 0, 0, graphics);
					iconSheet.draw(screenWidth / 2, screenHeight / 2, 9, 0, 0, graphics);
				} else {
					iconSheet.draw(screenWidth / 2, screenHeight / 2, 16, 0, graphics);
					if (inventory.kindAt(inventory.selected) == 1) {
						if (inventory.counter == 0)
							iconSheet.draw(screenWidth / 2, screenHeight / 2, 5, 1, 0, graphics);
						else
							iconSheet.draw(screenWidth / 2, screenHeight / 2, 5, 0, 0, graphics);
						iconSheet.draw(screenWidth / 2, screenHeight / 2, 6, 2, 0, graphics);
					} else if (inventory.kindAt(inventory.selected) == 2) {
						iconSheet.draw(screenWidth / 2, screenHeight / 2, 5, 2, 0, graphics);
						if (inventory.counter == 1)
							iconSheet.draw(screenWidth / 2, screenHeight / 2, 6, 1, 0, graphics);
						else
							iconSheet.draw(screenWidth / 2, screenHeight / 2, 6, 0, 0, graphics);
					} else {
						iconSheet.draw(screenWidth / 2, screenHeight / 2, 5, 2, 0, graphics);
						iconSheet.draw(screenWidth / 2, screenHeight / 2, 6, 2, 0, graphics);
					}
					// An equipped weapon gets the fixed variant of frame 7 and leaves the switch
					// at once. The tab cursor below is still drawn.
					if (inventory.slots.elementAt(inventory.selected) == player.currentWeapon
							|| inventory.slots.elementAt(inventory.selected) == player.altWeapon
							|| inventory.slots.elementAt(inventory.selected) == player.secondaryWeapon) {
						iconSheet.draw(screenWidth / 2, screenHeight / 2, 7, 2, 0, graphics);
						break;
					}
					if (inventory.counter == 2)
						iconSheet.draw(screenWidth / 2, screenHeight / 2, 7, 1, 0, graphics);
					else
						iconSheet.draw(screenWidth / 2, screenHeight / 2, 7, 0, 0, graphics);
				}
			} else {
				// pending selects the overlay: 0 animates the arrows, 1 shows the weapon name and
				// capacity, 2 shows messages[13].
				if (pending == 0) {
					iconSheet.draw(screenWidth / 2, screenHeight / 2, 2, iconFrame, 0, graphics);
					iconSheet.draw(screenWidth / 2, screenHeight / 2, 1, iconFrame, 0, graphics);
					++iconFrame;
					// iconFrame wraps at the length of animation 2. Animation 1 is stepped with
					// the same counter.
					if (iconFrame >= iconSheet.animations[2].length)
						iconFrame = 0;
					break;
				}
				if (pending == 1) {
					iconSheet.draw(screenWidth / 2, screenHeight / 2, 53, 0, graphics);
					drawLabel(GameText.itemNames[player.currentWeapon.groupId], 85, screenHeight / 2 - 40, font, 74, 68, 6,
							247, 255, 136, 20);
					// Shows capacity - 1 followed by capacity.
					drawLabel(GameText.messages[11] + (player.currentWeapon.timer - 1) + GameText.messages[12]
							+ player.currentWeapon.timer, screenWidth / 2, screenHeight / 2 + halfHeight, font, 0, 0,
							0, 0xff, 255, 0, 33);
					break;
				}
				if (pending == 2) {
					iconSheet.draw(screenWidth / 2, screenHeight / 2, 52, 0, graphics);
					drawLabel(GameText.messages[13], screenWidth / 2, screenHeight / 2 + halfHeight, font, 0, 0, 0, 0xff,
							255, 0, 33);
				}
			}
			break;
		case 1:
			iconSheet.draw(screenWidth / 2, screenHeight / 2, 5, 0, graphics);
			iconSheet.draw(screenWidth / 2, screenHeight / 2, 51, 0, graphics);
			iconSheet.draw(screenWidth / 2, inventory.cursorY, 4, 0, 0, graphics); // item cursor
			// Only one arrow is drawn: animation 2 for kindCode below 3, animation 1 from 3 up.
			if (inventory.kindCode < 3)
				iconSheet.draw(screenWidth / 2, screenHeight / 2, 2, iconFrame, 0, graphics);
			if (inventory.kindCode > 2)
				iconSheet.draw(screenWidth / 2, screenHeight / 2, 1, iconFrame, 0, graphics);
			++iconFrame;
			if (iconFrame >= iconSheet.animations[2].length)
				iconFrame = 0;
			switch (mapType) {
			case 0:
				for (int i = 0; i < 3; ++i) {
					if (inventory.cursorY == inventory.firstRowY)
						drawIconAt(itemListX + 10, bottomBound + 10 + 25 * i, 83 + i + inventory.kindCode);
					else if (inventory.cursorY == inventory.firstRowY + 25) {
						if (inventory.kindCode > 0)
							drawIconAt(itemListX + 10, bottomBound + 10 + 25 * i, 82 + i + inventory.kindCode);
					} else if (inventory.cursorY == inventory.firstRowY + 50 && inventory.kindCode > 1)
						drawIconAt(itemListX + 10, bottomBound + 10 + 25 * i, 81 + i + inventory.kindCode);
				}
			default:
				break;
			}
			for (int i = 0; i < 3; ++i) {
				// Each mapType owns four consecutive categoryNames entries. With mapType 1,
				// kindCode 2 and the cursor at +25, rows read entries 5, 6 and 7. The cursor row
				// holds 6, which is 4 + 2.
				if (inventory.cursorY == inventory.firstRowY) {
					drawLabel(GameText.categoryNames[mapType * 4 + i + inventory.kindCode], screenWidth / 2, bottomBound + 10
							+ halfHeight + 25 * i, font, 70, 44, 21, 250, 239, 217, 33);
					continue;
				}
				if (inventory.cursorY == inventory.firstRowY + 25) {
					if (inventory.kindCode > 0) {
						drawLabel(GameText.categoryNames[mapType * 4 - 1 + i + inventory.kindCode], screenWidth / 2, bottomBound + 10
								+ halfHeight + 25 * i, font, 70, 44, 21, 250, 239, 217, 33);
					}
					continue;
				}
				if (inventory.cursorY == inventory.firstRowY + 50 && inventory.kindCode > 1)
					drawLabel(GameText.categoryNames[mapType * 4 - 2 + i + inventory.kindCode], screenWidth / 2, bottomBound + 10
							+ halfHeight + 25 * i, font, 70, 44, 21, 250, 239, 217, 33);
			}

			graphics.setClip(boxX, boxY, 100, 35);
			graphics.setColor(0xf7ff88);
			// The description scrolls only when the weapon's capacity reaches kindCode + 1.
			// Otherwise messages[14] is drawn without scrolling.
			if (player.currentWeapon.timer >= inventory.kindCode + 1) {
				byte lineCount = drawWrappedText(GameText.categoryDescriptions[inventory.kindCode + mapType * 4], (short) 100, boxX,
						(short) (boxY - textScroll), (short) 0);
				if (textScroll / lineHeight <= lineCount)
					textScroll++;
				else
					textScroll = -40;
			} else
				drawWrappedText(GameText.messages[14], (short) 100, boxX, boxY, (short) 0);

			int numbers[] = { 1, 2 };
			switch (inventory.kindCode) {
			case 1:
				for (int i = 0; i < numbers.length && numbers[i] != 1; i++)
					;
			}
			break;
		case 2: // player stats
			iconSheet.draw(screenWidth / 2, screenHeight / 2, 6, 0, graphics);
			drawIconAt(itemListX + 23, bottomBound + 85, 10);
			drawIconAt(itemListX + 70, bottomBound + 85, 11);
			drawIconAt(itemListX + 120, bottomBound + 85, 12);
			int number = player.level;
			int j = 0; // digit position, counted from the right
			int dx = itemListX + 61;
			int dy = bottomBound - 6;
			int stride = 75;
			int spacing = 17;
			// Digits are drawn right to left, 8 pixels apart. 125 puts 5 at dx, 2 at dx - 8 and 1
			// at dx - 16. The do-while makes a value of 0 still print one "0".
			do {
				drawLabel("" + number % 10, dx + -8 * j, dy, font, 0x4a, 0x44, 6, 0xf7, 0xff, 0x88, 0x14);
				++j;
			} while ((number /= 10) != 0);
			// This is an integer percentage, so 37 of 40 shows 92. speedStatMax must be non-zero.
			number = player.xp * 100 / player.nextLevelXp;
			j = 0;
			// The "%" takes the rightmost slot, so the digits start one slot further left.
			drawLabel("%", dx + stride + -8 * j, dy, font, 0x4a, 0x44, 6, 0xf7, 0xff, 0x88, 0x14);
			j++;
			do {
				drawLabel("" + number % 10, dx + stride + -8 * j, dy, font, 0x4a, 0x44, 6, 0xf7, 0xff, 0x88, 0x14);
				++j;
			} while ((number /= 10) != 0);
			number = player.health;
			j = 0;
			do {
				drawLabel("" + number % 10, dx + -8 * j, dy + spacing, font, 0x4a, 0x44, 6, 0xf7, 0xff, 0x88, 0x14);
				++j;
			} while ((number /= 10) != 0);
			// The current value ends at dx. The slash and the maximum continue leftwards on the
			// same j, so they sit to its left.
			drawLabel("/", dx + -8 * j, dy + spacing, font, 0x4a, 0x44, 6, 0xf7, 0xff, 0x88, 0x14);
			j++;
			number = player.maxHealth;
			do {
				drawLabel("" + number % 10, dx + -8 * j, dy + spacing, font, 0x4a, 0x44, 6, 0xf7, 0xff, 0x88, 0x14);
				++j;
			} while ((number /= 10) != 0);
			number = player.mana;
			j = 0;
			do {
				drawLabel("" + number % 10, dx + stride + -8 * j, dy + spacing, font, 0x4a, 0x44, 6, 0xf7, 0xff, 0x88,
						0x14);
				++j;
			} while ((number /= 10) != 0);
			drawLabel("/", dx + stride + -8 * j, dy + spacing, font, 0x4a, 0x44, 6, 0xf7, 0xff, 0x88, 0x14);
			j++;
			number = player.maxMana;
			do {
				drawLabel("" + number % 10, dx + stride + -8 * j, dy + spacing, font, 0x4a, 0x44, 6, 0xf7, 0xff, 0x88,
						0x14);
				++j;
			} while ((number /= 10) != 0);
			number = player.attack;
			j = 0;
			do {
				drawLabel("" + number % 10, dx + -8 * j, dy + spacing * 2, font, 0x4a, 0x44, 6, 0xf7, 0xff, 0x88, 0x14);
				++j;
			} while ((number /= 10) != 0);
			number = player.armor;
			j = 0;
			do {
				drawLabel("" + number % 10, dx + stride + -8 * j, dy + spacing * 2, font, 0x4a, 0x44, 6, 0xf7, 0xff,
						0x88, 0x14);
				++j;
			} while ((number /= 10) != 0);
			number = player.gold;
			j = 0;
			do {
				drawLabel("" + number % 10, dx + 50 + -8 * j, dy + spacing * 3, font, 0x4a, 0x44, 6, 0xf7, 0xff, 0x88,
						0x14);
				++j;
			} while ((number /= 10) != 0);
			drawLabel(GameText.itemNames[player.currentWeapon.groupId], dx - 40 + -8 * j, dy + spacing * 6 + 5, font, 0x4a,
					0x44, 6, 0xf7, 0xff, 0x88, 0x14);
			drawLabel(GameText.itemNames[player.secondaryWeapon.groupId], dx + 20 + -8 * j, dy + spacing * 6 + 5, font,
					0x4a, 0x44, 6, 0xf7, 0xff, 0x88, 0x14);
			drawLabel(GameText.itemNames[player.altWeapon.groupId], dx + 70 + -8 * j, dy + spacing * 6 + 5, font, 0x4a, 0x44,
					6, 0xf7, 0xff, 0x88, 0x14);
			break;
			case 3:
				iconSheet.draw(screenWidth / 2, screenHeight / 2, 4, 0, graphics);
				iconSheet.draw(screenWidth / 2, screenHeight / 2, 10, 0, graphics);
				if (scrollsFound > 0) {
					iconSheet.draw(screenWidth / 2, inventory.cursorY, 4, 0, 0, graphics); // item cursor
					// The lower arrow appears only when more than five entries exist and the last
					// one is not selected. The upper arrow appears once the selection is past the
					// first five.
					if (scrollsFound > 5 && selectedScroll < scrollsFound - 1) {
						iconSheet.draw(screenWidth / 2, screenHeight / 2 + 28 + 28, 2, iconFrame, 0, graphics);
					}
					if (selectedScroll > 4) {
						iconSheet.draw(screenWidth / 2, screenHeight / 2, 1, iconFrame, 0, graphics);
					}
					++iconFrame;
					if (iconFrame >= iconSheet.animations[2].length)
						iconFrame = 0;
					// From index 5 on, the five visible scrolls end at selectedScroll
					// (selectedScroll - 4 through selectedScroll). Below that, entries 0 to 4 are
					// shown. In both loops a zero entry stops the rows drawn.
					if (selectedScroll >= 5) {
						int k = 10;
						for (int m = 4; m >= 0 && scrolls[selectedScroll - m] != 0; --m) {
							drawLabel(GameText.messages[9] + scrolls[selectedScroll - m], screenWidth / 2, bottomBound + k
									+ halfHeight, font, 0x4a, 0x44, 6, 0xf7, 0xff, 0x88, 0x21);
							k += 25;
						}
					} else {
						int k = 10;
						for (int m = 0; m < 5 && scrolls[m] != 0; ++m) {
							drawLabel(GameText.messages[9] + scrolls[m], screenWidth / 2, bottomBound + k + halfHeight,
									font, 0x4a, 0x44, 6, 0xf7, 0xff, 0x88, 0x21);
							k += 25;
						}
					}
					if (choiceOpen) {
						iconSheet.draw(screenWidth / 2, screenHeight / 2, 53, 0, graphics);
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
			iconSheet.draw(screenWidth / 2 - 70 + bagTab * 47, screenHeight / 2 - cursorOffset, 8, 0, graphics);
	}

	/**
	 * Draws the backdrop, HUD and a tiled window holding textBox, with scroll arrows above and
	 * below it.
	 */
	private void paintHelp() {
		graphics.drawImage(backBuffer, 0, 0, 0);
		drawBarLights();
		drawGoldCounter();
		graphics.setClip(screenWidth / 2 - 84, screenHeight / 2 - 85, 170, 192);
		for (int x = 0; x < 8; ++x)
			for (int y = 0; y < 8; ++y)
				drawCell(x, y, 1);
		iconSheet.draw(screenWidth / 2, screenHeight / 2, 0, 0, graphics);
		textBox.draw(graphics, screenWidth / 2 - 80, screenHeight / 2 - 75, 0, 0xf7ff88);
		iconSheet.draw(screenWidth / 2, screenHeight / 2 + 75, 2, iconFrame, 0, graphics);
		iconSheet.draw(screenWidth / 2, screenHeight / 2 - 28, 1, iconFrame, 0, graphics);
		++iconFrame;
		if (iconFrame >= iconSheet.animations[2].length)
			iconFrame = 0;
	}
    private int[][] itemTransformLocs;
    private int[][] altTransformLocs;
    private static boolean showingDetails;
    private byte layoutCode;
    private static int baseOffset = -7;

    static {

        shopLevel = 1;

        showingDetails = false;

    }

    private void paintBuyList() {
        GameCanvas.graphics.drawImage(backBuffer, 0, 0, 0);
        drawGoldCounter();

        GameCanvas.graphics.setClip(GameCanvas.screenWidth / 2 - 84, GameCanvas.screenHeight / 2 - 88, 170, 180);
        for (int i = 0; i < 8; ++i) {
            for (int k = 0; k < 8; ++k) {
                drawCell(i, k, 2);
            }
        }

        iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 5, 0, GameCanvas.graphics);

        drawLabel(GameText.messages[16], GameCanvas.screenWidth / 2, -80 + (short)GameCanvas.screenHeight / 2 + GameScreen.halfHeight, GameCanvas.font, 0, 0, 0, 255, 255, 0,
                33);

        // The down arrow shows while entries remain after shopSelection. The up arrow shows from
        // shopSelection >= 3, when the window top is at index 1 or later and entry 0 is hidden.
        if (shopSelection < indexList.length - 1) {
            iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 2, iconFrame, 0, GameCanvas.graphics);
        }
        if (shopSelection >= 3) {
            iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 1, iconFrame, 0, GameCanvas.graphics);
        }

        ++iconFrame;
        if (iconFrame >= iconSheet.animations[2].length) {
            iconFrame = 0;
        }

        for (int i = 0; i < 3; ++i) {
            // inventory.cursorY is the y position of the selection cursor sprite, drawn after this
            // loop. It sits at firstRowY, firstRowY + 25 or firstRowY + 50 for visible rows 0, 1
            // and 2, so the first visible entry is shopSelection minus that row. For example,
            // shopSelection = 5 with the cursor on row 2 shows indexList[3..5].
            if (inventory.cursorY == inventory.firstRowY) {
                // With the cursor on the top row the window shows shopSelection to shopSelection +
                // 2, so indexList needs two entries past shopSelection here.
                drawItemSlot2(GameCanvas.graphics, itemListX, (short) (bottomBound + 25 * i), indexList[shopSelection + i]);
            } else if (inventory.cursorY == inventory.firstRowY + 25) {
                // The shopSelection > 0 guard keeps shopSelection - 1 + i from reaching -1 on row
                // 1; the next branch does the same for row 2 with shopSelection > 1.
                if (shopSelection > 0) {
                    drawItemSlot2(GameCanvas.graphics, itemListX, (short) (bottomBound + 25 * i), indexList[shopSelection - 1 + i]);
                }
            } else if (inventory.cursorY == inventory.firstRowY + 50 && shopSelection > 1) {
                drawItemSlot2(GameCanvas.graphics, itemListX, (short) (bottomBound + 25 * i), indexList[shopSelection - 2 + i]);
            }
        }

        iconSheet.draw(GameCanvas.screenWidth / 2, inventory.cursorY, 4, 0, 0, GameCanvas.graphics);

        byte itemLineCount = 0;
        GameCanvas.graphics.setClip(boxX, boxY, 100, 35);
        GameCanvas.graphics.setColor(16252808);
        itemLineCount = drawWrappedText(inventory.goodsNames[indexList[shopSelection]], (short) 100, boxX, (short) (boxY - textScroll), (short) 0);

        // Scroll the description upwards, restarting once all lines have passed
        if (textScroll / lineHeight <= itemLineCount) {
            ++textScroll;
        } else {
            textScroll = -40;
        }

        // menuStep is the sub-state of this screen: 0 browsing, 1 choosing a quantity, 2
        // refused, 3 timed message.
        switch (menuStep) {
            case 1: {
                iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 10, iconFrame, 0, GameCanvas.graphics);

                int remainingDigits2 = buyCount;
                int columnPlacement = 0;
                // do/while draws at least one digit, so a value of 0 still shows "0". Digits go
                // right to left, 8 px apart: 125 puts 5 at +24, 2 at +16 and 1 at +8.
                do {
                    drawLabel(new StringBuffer().append("").append(remainingDigits2 % 10).toString(), GameCanvas.screenWidth / 2 + 24 + columnPlacement * -8,
                            GameCanvas.screenHeight / 2 - 37, GameCanvas.font, 74, 68, 6, 247, 255, 136, 20);
                    ++columnPlacement;
                } while ((remainingDigits2 /= 10) != 0);

                GameCanvas.graphics.drawString(new StringBuffer().append("").append(GameScreen.goodsTable[indexList[shopSelection]][1] * buyCount).toString(),
                        GameCanvas.screenWidth / 2 + 20, GameCanvas.screenHeight / 2 - 14, Graphics.TOP | Graphics.LEFT);
                break;
            }
            case 2: {
                iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 67, 0, GameCanvas.graphics);
                break;
            }
            case 3: {
                drawBottomBar();
                drawLabel(GameText.messages[17], GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 20 + GameScreen.halfHeight, GameCanvas.font, 74, 68, 6, 247, 255, 136,
                        33);
                break;
            }
        }
    }

    private void updateBuyList() {
        switch (menuStep) {
            case 0: {
                if (GameCanvas.isPressed(1028)) {
                    if (shopSelection > 0) {
                        --shopSelection;
                        // Any cursor move restarts the description scroll just below the box top.
                        textScroll = (byte) (-charWidth);
                    }

                    if (inventory.cursorY > inventory.firstRowY) {
                        inventory.cursorY -= 25;
                    }
                    break;
                }
                if (GameCanvas.isPressed(2304)) {
                    if (shopSelection < indexList.length - 1) {
                        ++shopSelection;
                        textScroll = (byte) (-charWidth);
                    }

                    if (inventory.cursorY < inventory.firstRowY + 50 && shopSelection > 0) {
                        inventory.cursorY += 25;
                    }
                    break;
                }
                if (GameCanvas.isPressed(49184) || hitTestButton(null, 3)) {
                    // Confirming opens the quantity state (1) only if one unit is affordable.
                    // Otherwise it opens the refusal state (2), which paintBuyList shows with
                    // frame 67.
                    if (player.gold >= GameScreen.goodsTable[indexList[shopSelection]][1]) {
                        menuStep = 1;
                    } else {
                        menuStep = 2;
                    }
                    break;
                }
                if (GameCanvas.isPressed(65536) || hitTestButton(null, 4)) {
                    // showingDetails is set by paintMerchantMenu and cleared by paintCloseView.
                    // It records which of those screens was painted last, and backing out returns
                    // to it.
                    if (showingDetails) {
                        setState(105);
                    } else {
                        setState(110);
                    }
                    // Leaving resets the list position, cursor row and scroll, so the next visit
                    // starts at the top.
                    shopSelection = 0;
                    inventory.cursorY = inventory.firstRowY;
                    textScroll = (byte) (-charWidth);
                    break;
                }
                break;
            }
            case 1: {
                if (GameCanvas.isHeld(1028)) {
                    // The quantity only grows while buyCount + 1 units are still affordable, so
                    // the purchase below cannot cost more than player.gold.
                    if (player.gold >= GameScreen.goodsTable[indexList[shopSelection]][1] * (buyCount + 1)) {
                        ++buyCount;
                    }
                    break;
                }
                if (GameCanvas.isHeld(2304)) {
                    if (buyCount > 1) {
                        --buyCount;
                    }
                    break;
                }
                if (GameCanvas.isPressed(49184) || hitTestButton(null, 22)) {
                    player.gold -= GameScreen.goodsTable[indexList[shopSelection]][1] * buyCount;
                    inventory.addSlot(indexList[shopSelection], buyCount);
                    // buyCount is reset to 1 so the next quantity prompt starts at one unit.
                    buyCount = 1;
                    menuStep = 0;
                    break;
                }
                if (GameCanvas.isPressed(65536) || hitTestButton(null, 23) || hitTestButton(null, 4)) {
                    buyCount = 1;
                    menuStep = 0;
                    break;
                }
                break;
            }
            case 2: {
                if (GameCanvas.isPressed(114720)) {
                    menuStep = 0;
                    break;
                }
                break;
            }
            case 3: {
                // In state 3, buyCount doubles as a frame timer: the message stays for 10 updates
                // here and 20 in updateSellList, then browsing resumes with buyCount back at 1.
                ++buyCount;
                if (buyCount > 10) {
                    menuStep = 0;
                    buyCount = 1;
                    break;
                }
                break;
            }
        }
        handleKey(2);
    }

    private void drawItemSlot2(final Graphics graphics, final short x, final short y, final byte index) {
        // The icon is chosen by which id range the index falls in. Ids from potionsEnd up to
        // keyItemsEnd get no icon.
        if (index < inventory.potionsEnd) {
            drawIconAt(x, y, 7);
        } else if (index >= inventory.keyItemsEnd) {
            if (index < inventory.weaponsEnd - 12) {
                drawIconAt(x, y, 2);
            } else if (index < inventory.weaponsEnd - 8) {
                drawIconAt(x, y, 2);
            } else if (index < inventory.weaponsEnd - 4) {
                drawIconAt(x, y, 2);
            } else if (index < inventory.weaponsEnd) {
                drawIconAt(x, y, 2);
            } else if (index < inventory.armorEnd) {
                drawIconAt(x, y, 9);
            } else if (index < inventory.ringsEnd) {
                drawIconAt(x, y, 3);
            } else if (index < inventory.materialsEnd) {
                drawIconAt(x, y, 7);
            } else if (index < inventory.goodsEnd) {
                drawIconAt(x, y, 4);
            }
        }
        // Ids at or past materialsEnd all share name entry 45.
        if (index < inventory.materialsEnd) {
            drawLabel(GameText.itemNames[index], x + 30, y + 2, GameCanvas.font, 74, 68, 6, 247, 255, 136, 20);
        } else {
            drawLabel(GameText.itemNames[45], x + 30, y + 2, GameCanvas.font, 74, 68, 6, 247, 255, 136, 20);
        }
        // The price is column 1 of goodsTable, drawn right-aligned so its last digit sits at x +
        // 130.
        int remainingDigits = GameScreen.goodsTable[index][1];
        int columnPlacement = 0;
        do {
            drawLabel(new StringBuffer().append("").append(remainingDigits % 10).toString(), x + 130 + columnPlacement * -8, y + 4, GameCanvas.font, 74, 68, 6,
                    247, 255, 136, 20);
            ++columnPlacement;
        } while ((remainingDigits /= 10) != 0);
    }

    // Draws the player's gold right-aligned, one digit sprite at a time
    private void drawGoldCounter() {
        int remainingDigits = player.gold;
        int columnPlacement = 0;
        final short insetX = (short) (GameCanvas.screenWidth / 2 - 32);
        final short insetY = (short) (GameCanvas.screenHeight - 12);
        // The first pass only counts digits, so the last digit lands at insetX + count * 7 and the
        // number ends right-aligned. For example, 340 gives 3 digits: 0 at +21, 4 at +14 and 3 at
        // +7.
        do {
            ++columnPlacement;
        } while ((remainingDigits /= 10) != 0);
        remainingDigits = player.gold;
        do {
            // Digit sprites are frames 18 to 27, chosen as 18 plus the digit value.
            digitFont.draw(insetX + columnPlacement * 7, insetY, 18 + remainingDigits % 10, 0, GameCanvas.graphics);
            --columnPlacement;
        } while ((remainingDigits /= 10) != 0);
    }

    private void paintSellList() {
        GameCanvas.graphics.drawImage(backBuffer, 0, 0, 0);
        drawGoldCounter();
        GameCanvas.graphics.setClip(GameCanvas.screenWidth / 2 - 84, GameCanvas.screenHeight / 2 - 88, 170, 180);
        for (int i = 0; i < 8; ++i) {
            for (int k = 0; k < 8; ++k) {
                drawCell(i, k, 2);
            }
        }
        iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 5, 0, GameCanvas.graphics);
        iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 50, 0, GameCanvas.graphics);

        // The down arrow needs more than three slots and a selection that is not the last slot.
        if (inventory.slots.size() > 3 && inventory.selected != inventory.slots.size() - 1) {
            iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 2, iconFrame, 0, GameCanvas.graphics);
        }
        if (inventory.selected >= 3) {
            iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 1, iconFrame, 0, GameCanvas.graphics);
        }

        ++iconFrame;
        if (iconFrame >= iconSheet.animations[2].length) {
            iconFrame = 0;
        }

        for (int i = 0; i < 3; ++i) {
            // This condition reduces to slots.size() > i, so a list of two slots draws only rows 0
            // and 1.
            if (inventory.slots.size() > 0 && (inventory.slots.size() > 1 || i != 1 && i != 2) && (inventory.slots.size() > 2 || i != 2)) {
                // This is the same three-row window as paintBuyList, but indexed by
                // inventory.selected into inventory.slots instead of shopSelection into indexList.
                if (inventory.cursorY == inventory.firstRowY) {
                    inventory.drawSlot(GameCanvas.graphics, itemListX, (short) (bottomBound + 25 * i), this, (TileSlot) inventory.slots.elementAt(inventory.selected + i));
                } else if (inventory.cursorY == inventory.firstRowY + 25) {
                    if (inventory.selected > 0) {
                        inventory.drawSlot(GameCanvas.graphics, itemListX, (short) (bottomBound + 25 * i), this, (TileSlot) inventory.slots.elementAt(inventory.selected - 1 + i));
                    }
                } else if (inventory.cursorY == inventory.firstRowY + 50 && inventory.selected > 1) {
                    inventory.drawSlot(GameCanvas.graphics, itemListX, (short) (bottomBound + 25 * i), this, (TileSlot) inventory.slots.elementAt(inventory.selected - 2 + i));
                }
            }
        }

        if (inventory.slots.size() > 0) {
            byte itemLineCount = 0;
            GameCanvas.graphics.setClip(boxX, boxY, 100, 35);

            short rightMargin = 0;
            final TileSlot slotData = (TileSlot) inventory.slots.elementAt(inventory.selected);

            if (slotData.groupId < inventory.ringsEnd && slotData.groupId >= inventory.keyItemsEnd) {
                if (slotData.groupId < inventory.weaponsEnd) {
                    if (slotData.active) {
                        GameCanvas.graphics.setColor(65280);

                        GameCanvas.graphics.drawString(GameText.messages[10], boxX, boxY - textScroll, 0);

                        rightMargin = (short) (80 + charWidth * 3);
                    }
                } else if (slotData.groupId < inventory.armorEnd) {
                    if (slotData.active) {
                        GameCanvas.graphics.setColor(65280);

                        GameCanvas.graphics.drawString(GameText.messages[10], boxX, boxY - textScroll, 0);

                        rightMargin = (short) (80 + charWidth * 3);
                    }
                } else if (slotData.groupId < inventory.ringsEnd) {
                    if (slotData.active) {
                        GameCanvas.graphics.setColor(65280);

                        GameCanvas.graphics.drawString(GameText.messages[10], boxX, boxY - textScroll, 0);

                        rightMargin = (short) (80 + charWidth * 3);
                    }
                }
            }

            GameCanvas.graphics.setColor(16252808);

            itemLineCount = drawWrappedText(inventory.goodsNames[((TileSlot) inventory.slots.elementAt(inventory.selected)).groupId], (short) 100, boxX, (short) (boxY - textScroll),
                    rightMargin);

            if (textScroll / lineHeight <= itemLineCount) {
                ++textScroll;
            } else {
                textScroll = -40;
            }
        }
        iconSheet.draw(GameCanvas.screenWidth / 2, inventory.cursorY, 4, 0, 0, GameCanvas.graphics);

        switch (menuStep) {
            case 1: {
                iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 11, iconFrame, 0, GameCanvas.graphics);

                int remainingDigits2 = buyCount;
                int columnPlacement2 = 0;
                do {
                    drawLabel(new StringBuffer().append("").append(remainingDigits2 % 10).toString(), GameCanvas.screenWidth / 2 + 24 + columnPlacement2 * -8,
                            GameCanvas.screenHeight / 2 - 37, GameCanvas.font, 74, 68, 6, 247, 255, 136, 20);
                    ++columnPlacement2;
                } while ((remainingDigits2 /= 10) != 0);

                // Price is looked up through shopSelection, which updateSellList sets equal to
                // inventory.selected on every cursor move.
                GameCanvas.graphics.drawString(new StringBuffer().append("")
                        .append(GameScreen.goodsTable[((TileSlot) inventory.slots.elementAt(shopSelection)).groupId][1] * buyCount).toString(), GameCanvas.screenWidth / 2 + 20,
                        GameCanvas.screenHeight / 2 - 14, Graphics.TOP | Graphics.LEFT);
                break;
            }
            case 2: {
                drawBottomBar();

                drawLabel(GameText.messages[18], GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 20 + GameScreen.halfHeight, GameCanvas.font, 74, 68, 6, 247, 255,
                        136, 33);
                break;
            }
            case 3: {
                drawBottomBar();

                drawLabel(GameText.messages[19], GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 20 + GameScreen.halfHeight, GameCanvas.font, 74, 68, 6, 247, 255,
                        136, 33);
                break;
            }
        }
    }

    private void updateSellList() {
        switch (menuStep) {
            case 0: {
                if (GameCanvas.isPressed(1028)) {
                    if (inventory.selected > 0) {
                        --inventory.selected;
                        shopSelection = inventory.selected;
                        textScroll = (byte) (-charWidth);
                    }
                    if (inventory.cursorY > inventory.firstRowY) {
                        inventory.cursorY -= 25;
                    }
                    break;
                }
                if (GameCanvas.isPressed(2304)) {
                    if (inventory.selected < inventory.slots.size() - 1) {
                        ++inventory.selected;
                        shopSelection = inventory.selected;
                        textScroll = (byte) (-charWidth);
                    }
                    if (inventory.cursorY < inventory.firstRowY + 50 && inventory.selected > 0) {
                        inventory.cursorY += 25;
                    }
                    break;
                }
                if (GameCanvas.isPressed(49184) || hitTestButton(null, 3)) {
                    confirmSelection();
                    break;
                }
                if (GameCanvas.isPressed(65536) || hitTestButton(null, 4)) {
                    setState(105);
                    inventory.selected = 0;
                    inventory.cursorY = inventory.firstRowY;
                    textScroll = (byte) (-charWidth);
                    shopSelection = 0;
                    break;
                }
                break;
            }
            case 1: {
                if (GameCanvas.isHeld(1028)) {
                    // The quantity can never exceed slotId, the number held in the stack.
                    if (((TileSlot) inventory.slots.elementAt(inventory.selected)).slotId >= buyCount + 1) {
                        ++buyCount;
                    }
                    break;
                }
                if (GameCanvas.isHeld(2304)) {
                    if (buyCount > 1) {
                        --buyCount;
                    }
                    break;
                }
                if (GameCanvas.isPressed(49184) || hitTestButton(null, 22)) {
                    // Selling pays price times quantity into player.gold, the amount shown as
                    // gold by drawGoldCounter. It then takes the quantity off the stack count in
                    // slotId.
                    player.gold += GameScreen.goodsTable[((TileSlot) inventory.slots.elementAt(shopSelection)).groupId][1] * buyCount;
                    ((TileSlot) inventory.slots.elementAt(inventory.selected)).slotId -= buyCount;
                    if (((TileSlot) inventory.slots.elementAt(inventory.selected)).slotId <= 0) {
                        inventory.removeSlot(inventory.selected);

                        // After removal, shopSelection equal to the new size means the last slot
                        // was removed, so the selection steps back one to stay in range.
                        if (shopSelection == inventory.slots.size()) {
                            --inventory.selected;
                        }
                    }
                    buyCount = 1;
                    menuStep = 3;
                    clampCursor();
                    // The price is looked up by shopSelection, which follows the selection.
                    shopSelection = inventory.selected;
                    break;
                }
                if (GameCanvas.isPressed(65536) || hitTestButton(null, 4) || hitTestButton(null, 23)) {
                    buyCount = 1;
                    menuStep = 0;
                    break;
                }
                break;
            }
            case 2: {
                if (GameCanvas.isPressed(114720)) {
                    menuStep = 0;
                    break;
                }
                break;
            }
            case 3: {
                drawBottomBar();

                drawLabel(GameText.messages[19], GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 20 + GameScreen.halfHeight, GameCanvas.font, 74, 68, 6, 247, 255,
                        136, 33);

                ++buyCount;
                if (buyCount > 20) {
                    menuStep = 0;
                    buyCount = 1;
                    break;
                }
                break;
            }
        }
        handleKey(3);
    }

    private void drawBottomBar() {
        GameCanvas.graphics.setClip(2, GameCanvas.screenHeight - 63, GameCanvas.screenWidth - 4, 63);

        for (int i = 0; i < 10; ++i) {
            for (int k = 0; k < 3; ++k) {
                drawCell(i, k, 0);
            }
        }

        iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight, 49, 0, GameCanvas.graphics);
        drawMarker(49);

        // The clip is left as a two-character text box, and callers draw their message label into
        // it right after this returns.
        GameCanvas.graphics.setClip(GameCanvas.screenWidth / 2 - 80, GameCanvas.screenHeight - 35, charWidth * 2, lineHeight);
    }

    /** Draws the running animation anim over the bottom panel, as its marker. */
    private void drawMarker(int anim) {
        iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight, anim, this.animTick++ & 0xFF, 0, GameCanvas.graphics);
    }

    private void paintOptions() {
        GameCanvas.graphics.drawImage(backBuffer, 0, 0, 0);

        // At width 176 the HUD and gold counter are not drawn on this screen.
        if (GameCanvas.screenWidth != 176) {
            drawBarLights();
            drawGoldCounter();
        }

        iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 0, 0, GameCanvas.graphics);

        if (GameScreen.fastMode) {
            iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 13, 0, GameCanvas.graphics);
        } else {
            iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 71, 0, GameCanvas.graphics);
        }

        if (toggles[0]) {
            iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 41, 0, GameCanvas.graphics);
        } else {
            iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 42, 0, GameCanvas.graphics);
        }

        if (toggles[1]) {
            iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 43, 0, GameCanvas.graphics);
        } else {
            iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 44, 0, GameCanvas.graphics);
        }

        if (GameScreen.fastMode) {
            if (GameScreen.soundEnabled) {
                iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 45, 0, GameCanvas.graphics);
            } else {
                iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 46, 0, GameCanvas.graphics);
            }
        }

        iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 54 + iconIndex, 0, GameCanvas.graphics);
    }

    private void paintMerchantMenu() {
        if (!GameScreen.showingDetails) {
            GameScreen.showingDetails = true;
        }

        GameCanvas.graphics.drawImage(backBuffer, 0, 0, 0);

        drawGoldCounter();

        GameCanvas.graphics.setClip(GameCanvas.screenWidth / 2 - 84, GameCanvas.screenHeight / 2 - 85, 170, 192);

        for (int i = 0; i < 8; ++i) {
            for (int k = 0; k < 8; ++k) {
                drawCell(i, k, 1);
            }
        }

        GameCanvas.graphics.setColor(15786041);

        GameCanvas.graphics.drawString(new StringBuffer().append("").append(GameScreen.shopLevel).toString(), GameCanvas.screenWidth / 2 + 64,
                GameCanvas.screenHeight / 2 + 87, Graphics.BOTTOM | Graphics.HCENTER);

        iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 0, 0, GameCanvas.graphics);

        iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 15, 0, GameCanvas.graphics);

        // The menu cursor moves 29 px per entry: index 0 draws at -44 and index 2 at +14 from
        // centre.
        iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 44 + menuIndex * 29, 1, 0, GameCanvas.graphics);

        iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 14, 0, GameCanvas.graphics);
    }

    private void paintCloseView() {
        if (GameScreen.showingDetails) {
            GameScreen.showingDetails = false;
        }

        GameCanvas.graphics.drawImage(backBuffer, 0, 0, 0);

        if (GameCanvas.screenWidth != 176) {
            drawBarLights();
            drawGoldCounter();
        }

        iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 0, 0, GameCanvas.graphics);
    }

    private void paintWorldMap() {
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        GameCanvas.graphics.setColor(16777215);

        GameScreen.level.drawEntities(GameCanvas.graphics);

        GameCanvas.graphics.setColor(16777215);
        GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // The outline is the visible map area in pixels: view tiles times tile size in each
        // direction.
        GameCanvas.graphics.drawRect(GameScreen.level.clipX, GameScreen.level.clipY, GameScreen.level.viewTilesW * GameScreen.level.tileSize,
                GameScreen.level.viewTilesH * GameScreen.level.tileSize);

        GameCanvas.graphics.drawString(GameText.messages[1], GameCanvas.screenWidth, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
    }

    private void onEnter() {
    }

    private void onExit() {
    }

    private void onPause() {
    }

    private void paintSaving() {
        GameCanvas.graphics.drawImage(backBuffer, 0, 0, 0);
        drawBarLights();
        drawGoldCounter();
        GameCanvas.graphics.setClip(GameCanvas.screenWidth / 2 - 84, GameCanvas.screenHeight / 2 - 85, 170, 192);
        for (int i = 0; i < 8; ++i) {
            for (int k = 0; k < 8; ++k) {
                drawCell(i, k, 1);
            }
        }
        iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 0, 0, GameCanvas.graphics);
        iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 61, 0, GameCanvas.graphics);
        // The game is saved and the state changes during the first paint, so this screen is drawn
        // only once.
        saveGame();
        setState(256);
    }

	/**
	 * Returns null when the read fails. loadGame reads only a store that holds all 10 records, and
	 * indexes the result without checking, except for record 6.
	 */
	public byte[] readRecord(int selIndex, RecordStore rs) {
		byte[] recordData = null;
		try {
			recordData = rs.getRecord(selIndex);
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return recordData;
	}

	/** Returns false when the record could not be written. The store is closed either way. */
	public boolean writeRecord(byte[] src, int selSave) {
		RecordStore rs = null;
		// 保存一个记录
		try {
			rs = RecordStore.openRecordStore("record", true);
			int nums = rs.getNumRecords();
			// RMS IDs start at 1 and no record is deleted, so the store holds records 1 to nums.
			// A record past them is appended, and the record ID then depends only on call order.
			// That is why saveGame must write records 1 to 10 in exactly that order. A record
			// that exists, even from a save that stopped partway, is overwritten.
			if (nums < selSave) {
				rs.addRecord(src, 0, src.length);
			} else {
				rs.setRecord(selSave, src, 0, src.length);
			}
			return true;
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/** Nothing more is done once a game is written. */
	private void onGameSaved() {
	}

	/** Nothing more is done once a game is read: the loader goes on building the world. */
	private void onGameLoaded() {
	}

	private void saveGame() {
		byte[] ticks = new byte[2];
		// The first record that cannot be written ends the save, so onGameSaved runs only for a
		// whole one.
		if (!writeRecord(level.tileStates, 1))
			return;
		
		//地图状态
		byte[] mapStatus = new byte[11];

		byte[] twoBytes = shortToBytes(level.levelId);
		mapStatus[0] = twoBytes[0];
		mapStatus[1] = twoBytes[1];
		// sceneIndex, playerLevel, releaseResources and shopLevel are each stored as a single byte.
		mapStatus[2] = level.mode;

		twoBytes = shortToBytes(player.mapX);
		mapStatus[3] = twoBytes[0];
		mapStatus[4] = twoBytes[1];
		
		twoBytes = shortToBytes(player.mapY);
		mapStatus[5] = twoBytes[0];
		mapStatus[6] = twoBytes[1];

		twoBytes = shortToBytes(level.scrollPxX);
		mapStatus[7] = twoBytes[0];
		mapStatus[8] = twoBytes[1];

		
		twoBytes = shortToBytes(level.scrollPxY);
		mapStatus[9] = twoBytes[0];
		mapStatus[10] = twoBytes[1];

		if (!writeRecord(mapStatus, 2))
			return;
		
		// 玩家的数据
		mapStatus = null;
		// Record 3 holds 29 bytes: 14 two-byte stats plus playerLevel as a single byte at offset
		// 4.
		mapStatus = new byte[29];

		twoBytes = shortToBytes(player.health);
		mapStatus[0] = twoBytes[0];
		mapStatus[1] = twoBytes[1];

		twoBytes = shortToBytes(player.mana);
		mapStatus[2] = twoBytes[0];
		mapStatus[3] = twoBytes[1];
		
		mapStatus[4]=player.level;
		
		
		twoBytes = shortToBytes((short) player.xp);
		mapStatus[5] = twoBytes[0];
		mapStatus[6] = twoBytes[1];
		
		
		twoBytes = shortToBytes((short) player.gold);
		mapStatus[7] = twoBytes[0];
		mapStatus[8] = twoBytes[1];
				
		
		twoBytes = shortToBytes(player.maxHealth);
		mapStatus[9] = twoBytes[0];
		mapStatus[10] = twoBytes[1];

		
		twoBytes = shortToBytes(player.maxMana);
		mapStatus[11] = twoBytes[0];
		mapStatus[12] = twoBytes[1];

		
		twoBytes = shortToBytes(player.attack);
		mapStatus[13] = twoBytes[0];
		mapStatus[14] = twoBytes[1];

		
		twoBytes = shortToBytes(player.maxHealth);
		mapStatus[15] = twoBytes[0];
		mapStatus[16] = twoBytes[1];
		
		
		twoBytes = shortToBytes(player.agility);
		mapStatus[17] = twoBytes[0];
		mapStatus[18] = twoBytes[1];
		
		
		twoBytes = shortToBytes(player.luck);
		mapStatus[19] = twoBytes[0];
		mapStatus[20] = twoBytes[1];
		
		// These values are narrowed to short before storing, so anything outside -32768..32767
		// will not round-trip.
		twoBytes =  shortToBytes((short)player.charge);
		
		mapStatus[21] = twoBytes[0];
		mapStatus[22] = twoBytes[1];


		
        twoBytes=shortToBytes(player.soulLevel);
		mapStatus[23]=twoBytes[0];
		mapStatus[24]=twoBytes[1];
		
        
		twoBytes=shortToBytes(player.scrollCount);
		mapStatus[25]=twoBytes[0];
		mapStatus[26]=twoBytes[1];
		
		twoBytes = shortToBytes(player.potionCount);
		mapStatus[27] = twoBytes[0];
		mapStatus[28] = twoBytes[1];
        
		if (!writeRecord(mapStatus, 3))
			return;
		
		byte[] releaseData=new byte[1];
		releaseData[0]=releaseResources;
		if (!writeRecord(releaseData,4))
			return;
		//写入：物品槽，武器情况，装备情况信息
		byte[] slotsData = new byte[inventory.slots.size()*5];
		for (int n = 0; n < slotsData.length; n+=5) {
			slotsData[n] = ((TileSlot) inventory.slots.elementAt(n/5)).groupId;
			slotsData[n + 1] = ((TileSlot) inventory.slots.elementAt(n/5)).slotId;
			if (slotsData[n] < inventory.weaponsEnd && slotsData[n] >= inventory.keyItemsEnd){
				if (((TileSlot) inventory.slots.elementAt(n/5)).active)
					slotsData[n + 2] = 1;
				slotsData[n + 3] = ((TileSlot) inventory.slots.elementAt(n/5)).timer;
				slotsData[n + 4] = ((TileSlot) inventory.slots
						.elementAt(n/5)).hitCount;
			}
			else if (slotsData[n] < inventory.armorEnd&& slotsData[n] >= inventory.weaponsEnd) {
				if (((TileSlot) inventory.slots.elementAt(n/5)).active)
					slotsData[n + 2] = 1;
			}else if (slotsData[n] < inventory.ringsEnd
					&& slotsData[n] >= inventory.armorEnd) {
				if (((TileSlot) inventory.slots.elementAt(n/5)).active)
					slotsData[n + 2] = 1;
			}
		}
		
		if (!writeRecord(slotsData, 5))
			return;
		slotsData=null;
		
		byte[] layoutData = null;
		// With no layout, a single {0, 0, 0} row is saved so record 6 always exists and keeps its
		// ID. The buffer size assumes every row is as wide as row 0.
		if (collected == null) {
			
			final short[] subTable = { 0, 0, 0 };
			collected = new short[1][3];
			collected[0] = subTable;
		}
		if (collected != null) {
			layoutData = new byte[collected.length
					* collected[0].length * 2];
			for (int i = 0, m = 0; i < collected.length; i++) {

				for (int j = 0; j < collected[i].length; j++) {
					byte[] eachLayoutData = shortToBytes(collected[i][j]);
					layoutData[m++] = eachLayoutData[0];
					layoutData[m++] = eachLayoutData[1];
				}
			}
		}
		if (!writeRecord(layoutData, 6))
			return;
		layoutData = null;
		
		byte[] sendData = new byte[1];
 		if (stoneFound)
 			sendData[0] = 1;
		else
			sendData[0] = 0;
			if (!writeRecord(sendData, 7))
				return;

			sendData = null;
			
			twoBytes = null;
			if (scrolls == null) {
				scrolls = new short[15];
			}
			// Record 8 is laid out as scrollsFound, the autoRecover flag, then 2 bytes per scroll.
			// The default 15 scrolls make 32 bytes.
			byte[] metaData = new byte[2 + scrolls.length * 2];
			twoBytes = shortToBytes(player.health);
			metaData[0] = scrollsFound;
			if (autoRecover)
				metaData[1] = 1;
			else
				metaData[1] = 0;
			for (int i = 0; i < scrolls.length * 2; i += 2) {
				twoBytes = shortToBytes(scrolls[i / 2]);
				metaData[i + 2] = twoBytes[0];
				metaData[i + 3] = twoBytes[1];
			}
			if (!writeRecord(metaData, 8))
				return;
			
			byte[] gameData=new byte[1];
			gameData[0]=shopLevel;
			if (!writeRecord(gameData,9))
				return;
    		gameData=new byte[1];
    		gameData[0]=scrollsFound;
    		if (!writeRecord(gameData,10))
    			return;
    		twoBytes = null;
    		gameData=null;
    		onGameSaved();
	}
	

	private boolean loadGame(){
		RecordStore rs = null;
		// 加载记录
		try {
			rs = RecordStore.openRecordStore(
					"record", true);
			int nums = rs.getNumRecords();
			// A store without the 10 records of a whole save (none yet, or a first save that
			// stopped partway) means no save. Default slots are loaded from startSlots and false
			// is returned, so no record is read. Passing true creates the store if it is absent.
			if (nums < 10) {
				inventory.loadSlots(startSlots);
				rs.closeRecordStore();
				return false;
			}
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		// A store that cannot be opened is no save either.
		if (rs == null) {
			inventory.loadSlots(startSlots);
			return false;
		}
		level.tileStates = readRecord(1, rs);
		
		byte[] twoBytes = new byte[2];
		byte[] mapData=readRecord(2, rs);
		twoBytes[0] = mapData[0];
		twoBytes[1] = mapData[1];
		level.levelId = this.bytesToShort(twoBytes);
		level.mode = mapData[2];
		twoBytes[0] = mapData[3];
		twoBytes[1] = mapData[4];
		player.mapX= this.bytesToShort(twoBytes);
		twoBytes[0] = mapData[5];
		twoBytes[1] = mapData[6];
		player.mapY= this.bytesToShort(twoBytes);
		twoBytes[0] = mapData[7];
		twoBytes[1] = mapData[8];
		level.scrollPxX= this.bytesToShort(twoBytes);
		twoBytes[0] = mapData[9];
		twoBytes[1] = mapData[10];
		level.scrollPxY= this.bytesToShort(twoBytes);
		
		mapData=null;
		mapData=readRecord(3, rs);
		// Record 3 is read in byte order, but the values go into the setStats array in a different
		// order. For example, maxHp from bytes 9-10 goes to index 2, and playerLevel from byte 4
		// goes to index 10. Keep this mapping in step with saveGame.
		short[] heroStats = new short[14];
		twoBytes[0] = mapData[0];
		twoBytes[1] = mapData[1];
		heroStats[0] = this.bytesToShort(twoBytes);
		twoBytes[0] = mapData[2];
		twoBytes[1] = mapData[3];
		heroStats[1] = this.bytesToShort(twoBytes);
		heroStats[10] = (short)mapData[4];
		twoBytes[0] = mapData[5];
		twoBytes[1] = mapData[6];
		heroStats[4] = this.bytesToShort(twoBytes);
		twoBytes[0] = mapData[7];
		twoBytes[1] = mapData[8];
		heroStats[5] = this.bytesToShort(twoBytes);
		twoBytes[0] = mapData[9];
		twoBytes[1] = mapData[10];
		heroStats[2] = this.bytesToShort(twoBytes);
		twoBytes[0] = mapData[11];
		twoBytes[1] = mapData[12];
		heroStats[3] = this.bytesToShort(twoBytes);
		twoBytes[0] = mapData[13];
		twoBytes[1] = mapData[14];
		heroStats[6] = this.bytesToShort(twoBytes);
		twoBytes[0] = mapData[15];
		twoBytes[1] = mapData[16];
		heroStats[7] = this.bytesToShort(twoBytes);
		twoBytes[0] = mapData[17];
		twoBytes[1] = mapData[18];
		heroStats[8] = this.bytesToShort(twoBytes);
		twoBytes[0] = mapData[19];
		twoBytes[1] = mapData[20];
		heroStats[9] = this.bytesToShort(twoBytes);
		twoBytes[0] = mapData[21];
		twoBytes[1] = mapData[22];
		heroStats[11] = this.bytesToShort(twoBytes);
		twoBytes[0] = mapData[23];
		twoBytes[1] = mapData[24];
		heroStats[12] = this.bytesToShort(twoBytes);
		twoBytes[0] = mapData[25];
		twoBytes[1] = mapData[26];
		heroStats[13] = this.bytesToShort(twoBytes);
		
		twoBytes[0] = mapData[27];
		twoBytes[1] = mapData[28];
		player.potionCount=this.bytesToShort(twoBytes);
		
		player.setStats(heroStats);
		mapData=null;
		heroStats=null;
		
		mapData=readRecord(4, rs);
		releaseResources=mapData[0];
		
		mapData = null;
		mapData = readRecord(5, rs);
		//从记录单读取有关的信息
		for (int n = 0; n < mapData.length; n+=5) {
			if ( mapData[n] < inventory.weaponsEnd
					&& mapData[n] >= inventory.keyItemsEnd) {
				TileSlot slot = new TileSlot(mapData[n],
						mapData[n + 1]);
				if (mapData[n + 2] == 1) {
					slot.active = true;
					slot.timer = mapData[n + 3];
					slot.hitCount = mapData[n + 4];
					player.currentWeapon = slot;
					player.loadWeaponFrames();
					// For example, timer 3 gives a gauge of 300.
					player.chargeCap = player.currentWeapon.timer * 100;
				}
				else {
					slot.active = false;
					slot.timer = mapData[n + 3];
					slot.hitCount = mapData[n + 4];
				}
				inventory.slots.addElement(slot);
				
			} else if (mapData[n] < inventory.armorEnd
					&&  mapData[n] >= inventory.weaponsEnd) {
				TileSlot slot = new TileSlot(mapData[n],
						mapData[n + 1]);   //依次读取组ID和子ID
				if (mapData[n + 2] == 1) {
					slot.active = true;
					player.armor += goodsTable[slot.groupId][4];
					player.altWeapon = slot;
				} else
					slot.active = false;
				inventory.slots.addElement(slot);
			} else if (mapData[n] < inventory.ringsEnd
					&& mapData[n] >= inventory.armorEnd) {
				TileSlot slot = new TileSlot(mapData[n],
						mapData[n + 1]);
				if (mapData[n + 2] == 1) {
					slot.active = true;
					player.armor+=goodsTable[slot.groupId][4];
					player.secondaryWeapon = slot;

				} else
					slot.active = false;
				inventory.slots.addElement(slot);
			} else {
				TileSlot slot = new TileSlot(mapData[n],
						mapData[n + 1]);
				inventory.slots.addElement(slot);
			}
		}
		mapData = null;
		
		mapData=readRecord(6, rs);
		if(mapData!=null){
			// Each row is 3 shorts, or 6 bytes. A 12-byte record gives 2 rows.
			collected = new short[mapData.length / 6][3];
			int m = 0;
			for (int i = 0; i < collected.length; ++i) {
				for (int j = 0; j < collected[i].length; j++) {
					twoBytes[0] = mapData[m++];
					twoBytes[1] = mapData[m++];
					collected[i][j] = bytesToShort(twoBytes);
				}
			}
		}
		
		mapData=null;
		mapData=readRecord(7, rs);
		// Any value other than 1 leaves stoneFound false.
		if (mapData[0] == 1)
			stoneFound = true;
		else
			stoneFound = false;
		
		mapData=null;
    	mapData=readRecord(8, rs);

		scrollsFound=mapData[0];
	

		if (mapData[1] == 1)
			autoRecover = true;
		else
			autoRecover = false;
		int m = 0;
		int reduce = 2;
		// 前两个字节是道具数和补给开关
		scrolls = new short[ mapData.length / 2 - 1];
		for (int i = 0; i < scrolls.length; i++) {
			twoBytes[0] = mapData[m + reduce];
			twoBytes[1] = mapData[m + reduce + 1];
			scrolls[i] = bytesToShort(twoBytes);
			m += 2;
		}
    	mapData=readRecord(9, rs);
   		shopLevel=mapData[0];
   		
   		mapData=null;
    	mapData=readRecord(10, rs);
   		// This replaces the scrollsFound read from record 8, so record 10 decides the final value.
   		scrollsFound=mapData[0];
		onGameLoaded();
		try {
			rs.closeRecordStore();
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return true;
	}
							
	public short bytesToShort(byte[] b) {
		// Big-endian decode: the low byte is masked with 0xff so it is not sign-extended, while
		// the high byte keeps the sign. {0x01, 0xF4} gives 500 and {0xFF, 0xFE} gives -2.
		return (short) ((b[0] << 8) | b[1] & 0xff);
	}
	
	
	/**
	 * Inverse of bytesToShort: high byte first, so 500 becomes {0x01, 0xF4}. Every two-byte field
	 * in the save records uses this order.
	 */
	public byte[] shortToBytes(short i) {
		byte[] b = new byte[2];
		b[0] = (byte) (i >> 8);
		b[1] = (byte) ( i & 0xff);
		return b;
	}

	public void notifyExit() {
		CMidlet.instance.exitApp();
	}

    private void loadMenuResources()
    {
    	try{
  	      logoImage=Image.createImage("/option.png");
    	}catch (IOException e) {
			e.printStackTrace();
		}
        resources.open("/system");
        iconSheet = new AnimatedSprite(resources, 6);
        // The image from the pack is set first. It stays in use if the PNG below fails to load.
        iconSheet.setImage(resources.loadImage(13));
        try{
  	      iconSheet.setImage(Image.createImage("/logoadd/gameui.png"));
    	}catch (IOException e) {
			e.printStackTrace();
		}
        // The system pack must be closed before the menu pack is opened on the same loader.
        resources.close();
        resources.open("/menu");
        animator = new AnimatedSprite(resources, 0);
        animator.setImage(resources.loadImage(6));
        // As with the icon sheet, this image is kept only if the PNG cannot be read.
        background = resources.loadImage(7);
        try{
  	      background=Image.createImage("/logoadd/shouping.png");
    	}catch (IOException e) {
			e.printStackTrace();
		}
        helpText = resources.readStrings(8);
        // This replaces the first help string from the pack. A '^' marks a line break for the text
        // box.
        helpText[0]="基本操作^"+
			"数字1 ：后跳^"+
			"数字2 ：上跳^"+
			"数字3 ：前跳^"+
			"数字4 ：向后走^"+
			"数字5 ：攻击^"+
			"数字6 ：前进^"+
			"数字9 ：技能1^"+
			"数字8 ：下蹲，双击下跳^"+
			"数字7 ：副武器切换^"+
	        "*       ：技能2^"+
	        "数字0 ：技能3^"+
	        "#        ：技能4^"+
	        "导航键：方向和攻击^^"+
			"            基本属性^"+
			"血是主人公的生命，减少到0后死亡；"+
			"蓝是技能值，释放技能会消耗技能值。"+
			"在升级之后主人公各项属性都会增加。^^"+
			"            自动补给:^"+
			"系统默认生命和技能值低于20%，会自动使用药剂补给。药剂从最低级的开始使用。自动补给可以在选项内关闭。^^"+
			"            附魔^"+
			"通过元素石可以给武器附魔来提升武器等级。附魔之后会得到新的武器技能和潜在属性。^^"+
			"            魂力^"+
			"魂力槽位于屏幕正下方，初始一段长度，在武器附魔升级后魂力槽会增加段数，最多四段。通过击敌积攒魂力，魂力槽每满一段武器相应属性会提升一级，属性的提升会增加攻击距离和攻击力。注意：魂力是会逐渐减少的。^^"+
            "            绝杀模式^"+
			"对大怪时在大怪濒死时即进入绝杀模式。绝杀是消灭大怪的唯一手段！^^"+
			"            副手武器^"+
			"系统自动将上次使用的武器设置为副手武器。^"+
			"            羊皮卷轴^"+
			"记录故事线索的载体，同时也是米娜所要收集的珍贵物品。通过帮助米娜收集羊皮卷轴，可以在她那购买到更多的道具。^"
			;
        // The touch instructions are appended only when active is set.
        if(touchActive)
        	helpText[0]+="            触摸说明：^在教学过程中数字,*,#都可以直接点击触摸屏来实现";
        menuTexts = resources.readStrings(9);
        creditsText = resources.readStrings(10);
        textBox = new MenuPanel(0);
        
        creditsText = new String[] { "游戏名称：" +
                "^猎龙者" +
                "^^开发公司：" +
                "^示例软件工作室" +
                "^^运营公司：" +
                "^示例软件工作室" +
                "^^版本：1.0" +
                "^^客服电话：" +
                "^000-00000000" +
                "^^客服邮箱：" +
                "^support@mail.example" +
                "^^" };
        // The box is laid out 20 pixels narrower and 50 pixels shorter than the screen.
        textBox.setText(helpText[0],
                GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 50, GameCanvas.font);
        resources.close();
    }
  private int[][] displayTable;
  static final int[][] stateCodes = {{0, 51}, {0, 52}};
  private int[][] itemTable;
  static short frameTick = 0;
  private int storedValue;
  boolean toggle;
  private AnimatedSprite animatedSprite;
  private byte subState;
  public static int lastKey = 0;
  private static boolean replay = false;

  private void resetCooldown() {
    currentTrack = 20;
    playTrack(currentTrack);
  }

  private void loadEndImage() {
    resources.open("/end");
    cachedImage = resources.loadImage(0);
    resources.close();
  }

  /**
   * Tables are read by position 0 to 4, so the assignment order must match the block order in
   * "/goodsValue". buildIndexList runs last, after all five tables exist.
   */
  private void loadGoodsData(ResourceLoader loader) {
    int idx = 0;
    loader.open("/goodsValue");
    goodsTable = loader.readTable(idx); idx++;
    actorStats = loader.readTable(idx); idx++;
    dropGoods = loader.readTable(idx); idx++;
    dropChances = loader.readTable(idx); idx++;
    startSlots = loader.readTable(idx);
    buildIndexList();
  }

  private void loadMapLayout(ResourceLoader loader) {
    loader.open("/mapdata");
    mapLayout = loader.readStrings(184);
    loadMapAssets(loader);
  }

  /**
   * "/mapdata" is opened again here, so this also works when called on its own. String blocks 184
   * to 187 are fixed positions in that file.
   */
  private void loadMapAssets(ResourceLoader loader) {
    loader.open("/mapdata");
    mapNames = loader.readStrings(185);
    lines = loader.readStrings(186);
    labels = loader.readStrings(187);
  }

  private void loadPlaceholder(ResourceLoader loader) {}

  private void clearCursorSprite() {
    animatedSprite = null;
  }

  /** Walking (state 2): a step each frame while the key is held, and the keys of standing. */
  private void handleConfirmKeys() {
    if (GameCanvas.isHeld(4112)) {
      player.stepForward();
    } else {
      player.setState((byte) 1);
    }
    handleActionKeys();
  }

  /** Walking the other way (state 3), as handleConfirmKeys. */
  private void handleCancelKeys() {
    if (GameCanvas.isHeld(8256)) {
      player.stepForward();
    } else {
      player.setState((byte) 0);
    }
    handleAltActionKeys();
  }

  /** Counterpart of handleMoveKeysA for the other facing. */
  private void handleMoveKeysB() {
    if (GameCanvas.isHeld(1))
      return;
    if (GameCanvas.isHeld(2) || hitTestButton(null, 10)) {
      player.setFacingLeft(false);
      player.setState((byte) 14);
    } else if (GameCanvas.isHeld(1028)) {
      player.setState((byte) 15);
    } else if (GameCanvas.isHeld(8) || hitTestButton(null, 11)) {
      player.setState((byte) 15);
    } else if (GameCanvas.isPressed(16416)) {
      player.setState((byte) 19);
    } else if (GameCanvas.isHeld(4112)) {
      player.setFacingLeft(false);
      player.stepForward();
      player.setState((byte) 2);
    } else if (GameCanvas.isPressed(8256)) {
      player.stepForward();
    } else if (GameCanvas.isHeld(128)) {
      // nothing
    } else if (GameCanvas.isPressed(2304)) {
      player.setState((byte) 63);
    } else if (!(GameCanvas.isHeld(512) || GameCanvas.isHeld(262144) || GameCanvas.isHeld(131072))) {
      player.setState((byte) 0);
    }
  }

  /** The hero never enters state 58, so it has no keys. */
  private void handleSpecialKeysC() {
  }

  /**
   * Actions without a case do nothing here, but handleInput and updateCursor still run every
   * frame.
   */
  private void dispatchState() {
    switch (player.kind) {
      case 0: handleAltActionKeys(); break;
      case 1: handleActionKeys(); break;
      case 2: handleConfirmKeys(); break;
      case 3: handleCancelKeys(); break;
      case 6: handleBackKeys(); break;
      case 7: handleFireKeys(); break;
      case 10: handleFinishKeys(); break;
      case 11: handleMoveKeys(); break;
      case 14: handleSkillKeys(); break;
      case 15: handleItemKeys(); break;
      case 16: handleEndTurnKeys(); break;
      case 17: handleWaitKeys(); break;
      case 18: handleAttackKeys(); break;
      case 19: handleDefendKeys(); break;
      case 22: handleMoveKeysA(); break;
      case 23: handleMoveKeysB(); break;
      case 24: handleGuardKeys(); break;
      case 25: handleRetreatKeys(); break;
      case 26: handleSpecialKeysA(); break;
      case 27: handleSpecialKeysB(); break;
      case 28: handleTargetKeysA(); break;
      case 29: handleTargetKeysB(); break;
      case 50: updateUpA(); break;
      case 51: updateDownA(); break;
      case 52: updateUpB(); break;
      case 53: updateDownB(); break;
      case 54: updateLeftA(); break;
      case 55: updateRightA(); break;
      case 56: updateLeftB(); break;
      case 57: updateRightB(); break;
      case 58: handleSpecialKeysC(); break;
      case 62: handleTargetKeysC(); break;
      case 63: handleTargetKeysD(); break;
      default: break;
    }
    handleInput();
    updateCursor();
  }

  /**
   * Draw order matters: map, actors, player, then fonts on top. The clip is reset to the full
   * screen before the bars, because the earlier draws may leave a smaller clip. Bar widths are
   * taken straight from the percent getters, so 100 fills 100 pixels.
   */
  private void drawMenuBackdrop() {
    Graphics graphics = backBuffer.getGraphics();
    level.paint(graphics);
    drawActors(graphics);
    player.drawAt(graphics, animFrame);
    digitFont.draw(screenWidth / 2, screenHeight, 17, 0, graphics);
    digitFont.draw(0, 0, 1, 0, graphics);
    graphics.setClip(0, 0, screenWidth, screenHeight);
    graphics.setColor(145, 22, 0);
    graphics.fillRect(63, 4, player.healthPercent(), 4);
    graphics.setColor(96, 112, 153);
    graphics.fillRect(63, 13, player.manaPercent(), 4);
    graphics.setColor(207, 192, 33);
    graphics.fillRect(22, 37, player.xpPercent(), 4);
  }

  private void drawEmpty(Graphics graphics) {}

  private void drawBoard(Graphics graphics) {
    // The clip box starts 84 px left and 85 px above the screen centre, and the 8x8 cells are
    // drawn inside it.
    graphics.setClip(screenWidth / 2 - 84, screenHeight / 2 - 85, 170, 192);
    for (int col = 0; col < 8; col++) {
      for (int row = 0; row < 8; row++) {
        drawCell(col, row, 1);
      }
    }
  }

  private void drawBoardOverlay(Graphics graphics) {
    graphics.setClip(screenWidth / 2 - 84, screenHeight / 2 - 88, 170, 180);
    for (int col = 0; col < 8; col++) {
      for (int row = 0; row < 8; row++) {
        drawCell(col, row, 2);
      }
    }
    iconSheet.draw(screenWidth / 2, screenHeight / 2, 60, 0, graphics);
  }

  private void handleInput() {
    // None of these actions run while screenState is 52. The first two return to state 101 (board
    // view) or state 100 (map scroll).
    if (isPressed(32768) || hitTestButton((String) null, 3)) {
      if (super.state != 52) {
        drawMenuBackdrop();
        drawBoard(backBuffer.getGraphics());
        super.state = 101;
      }
    } else if (isPressed(65536) || hitTestButton((String) null, 4)) {
      if (super.state != 52) {
        level.setScrollX(level.cursorCol);
        // The scroll is centred on the cursor, with the row shifted down by 15.
        level.setScrollY((short) (level.cursorRow + 15));
        super.state = 100;
      }
    } else if (isPressed(128) || hitTestButton((String) null, 9)) {
      if (super.state != 52) {
        player.reloadWeapon();
      }
    }
  }

  private void handlePauseMenuInput() {
    if (!dialogOpen) {
      // The slot index wraps within 0..maxValue. Left and right keys (4112 and 8256) are ignored
      // in this menu.
      if (isPressed(1028)) {
        cursorPos--;
        if (cursorPos < 0) {
          cursorPos = cursorFrame;
        }
      } else if (!isPressed(4112) && !isPressed(8256)) {
        if (isPressed(2304)) {
          cursorPos++;
          if (cursorPos > cursorFrame) {
            cursorPos = 0;
          }
        } else if (isPressed(49184) || hitTestButton((String) null, 3)) {
          switch (cursorPos) {
            case 0:
              setState(102);
              drawMenuBackdrop();
              drawBoardOverlay(backBuffer.getGraphics());
              break;
            case 1:
              setState(106);
              textBox.setText(helpText[0], 165, 180, GameCanvas.font);
              break;
            case 2:
              // The snapshot must be taken before state 109, because the options screen edits
              // toggles and soundEnabled and uses this copy on cancel.
              saveOptions();
              setState(109);
              break;
            case 3:
              dialogOpen = true;
              break;
            case 4:
              dialogOpen = true;
              break;
          }
        } else if (isPressed(65536) || hitTestButton((String) null, 4)) {
          cursorPos = 0;
          setState(256);
        }
      }
      // Touch buttons 25 to 28 are checked even after a key was handled in the same frame. They do
      // the same as slots 0 to 3.
      if (hitTestButton((String) null, 25)) {
        setState(102);
        drawMenuBackdrop();
        drawBoardOverlay(backBuffer.getGraphics());
      } else if (hitTestButton((String) null, 26)) {
        setState(106);
        textBox.setText(helpText[0], 165, 180, GameCanvas.font);
      } else if (hitTestButton((String) null, 27)) {
        saveOptions();
        setState(109);
      } else if (hitTestButton((String) null, 28)) {
        dialogOpen = true;
      }
    } else {
      if (isPressed(49184) || hitTestButton((String) null, 17)) {
        setState(50);
        cursorPos = 0;
        dialogOpen = false;
      } else if (isPressed(65536) || hitTestButton((String) null, 18)) {
        dialogOpen = false;
      }
    }
  }

  private void saveOptions() {
    toggles[0] = player.alertEnabled;
    toggles[1] = player.alertOn;
    toggles[2] = soundEnabled;
  }

  private void handleWorldMapInput() {
    if (isPressed(1028)) {
      // Both scroll axes stay within 0..60.
      if (level.scrollY > 0) {
        level.scrollY--;
      }
    } else if (isPressed(4112)) {
      if (level.scrollX > 0) {
        level.scrollX--;
      }
    } else if (isPressed(8256)) {
      if (level.scrollX < 60) {
        level.scrollX++;
      }
    } else if (isPressed(2304)) {
      if (level.scrollY < 60) {
        level.scrollY++;
      }
    } else if (isPressed(65536) || hitTestButton(GameText.messages[1], 1)) {
      setState(256);
    }
  }

  private void handleBagInput() {
    // selection is the tab index, 0 to 3. Left and right wrap through the tabs.
    switch (bagTab) {
      case 0:
        if (!inventory.paused) {
          // pending 1 counts frames and pending 2 just waits; both end on confirm.
          if (pending == 0) {
            if (isPressed(4112)) {
              textScroll = (byte) -charWidth;
              inventory.cursorY = inventory.firstRowY;
              inventory.selected = 0;
              // Inside case 0, selection is always 0, so this always wraps to 3.
              if (bagTab > 0) {
                bagTab--;
              } else {
                bagTab = 3;
              }
            } else if (isPressed(8256)) {
              textScroll = (byte) -charWidth;
              inventory.cursorY = inventory.firstRowY;
              inventory.selected = 0;
              if (bagTab < 3) {
                bagTab++;
                // Column 3 of the weapon's row sets mapType: 2 gives 0, 5 gives 1, 0 gives 2, and
                // 1 gives 3. Any other value leaves mapType unchanged.
                if (goodsTable[player.currentWeapon.groupId][3] == 2) {
                  mapType = 0;
                } else if (goodsTable[player.currentWeapon.groupId][3] == 5) {
                  mapType = 1;
                } else if (goodsTable[player.currentWeapon.groupId][3] == 0) {
                  mapType = 2;
                } else if (goodsTable[player.currentWeapon.groupId][3] == 1) {
                  mapType = 3;
                }
              } else {
                bagTab = 0;
              }
            } else if (isPressed(1028)) {
              // cursorY moves in steps of 25 between firstRowY and firstRowY+50. Wrapping to the
              // last slot jumps straight to firstRowY+50.
              if (inventory.cursorY > inventory.firstRowY) {
                inventory.cursorY -= 25;
              }
              if (inventory.selected > 0) {
                inventory.selected--;
                textScroll = (byte) -charWidth;
              } else if (inventory.slots.size() > 0) {
                inventory.selected = (byte) (inventory.slots.size() - 1);
                inventory.cursorY = inventory.firstRowY + 50;
              }
            } else if (isPressed(2304)) {
              if (inventory.selected < inventory.slots.size() - 1) {
                inventory.selected++;
                textScroll = (byte) -charWidth;
              } else {
                inventory.selected = 0;
                inventory.cursorY = inventory.firstRowY;
              }
              if (inventory.cursorY < inventory.firstRowY + 50 && inventory.selected > 0) {
                inventory.cursorY += 25;
              }
            } else if (isPressed(49184) || hitTestButton((String) null, 3)) {
              // Confirm enters the item-action phase (inventory.paused). Kind 1 items start in mode
              // 0, all others in mode 1.
              if (inventory.selected < inventory.slots.size()) {
                if (!inventory.paused) {
                  inventory.paused = true;
                }
                if (inventory.kindAt(inventory.selected) == 1) {
                  inventory.counter = 0;
                } else {
                  inventory.counter = 1;
                }
              }
            } else if (isPressed(65536) || hitTestButton((String) null, 4)) {
              drawMenuBackdrop();
              drawBoard(backBuffer.getGraphics());
              setState(101);
              inventory.selected = 0;
              inventory.cursorY = inventory.firstRowY;
              textScroll = (byte) -charWidth;
            }
          } else if (pending == 1) {
            frameCounter2++;
            if (isPressed(49184)) {
              pending = 0;
            }
          } else if (pending == 2) {
            if (isPressed(49184)) {
              pending = 0;
            }
          }
        } else if (!inventory.dirty) {
          if (isPressed(1028)) {
            // Items held as current, alt or secondary weapon cannot change action. The return also
            // skips handleKey(4) for this frame.
            if (inventory.slots.elementAt(inventory.selected) != player.currentWeapon
                && inventory.slots.elementAt(inventory.selected) != player.altWeapon
                && inventory.slots.elementAt(inventory.selected) != player.secondaryWeapon) {
              // cursorMode cycles 0 to 2. Kind 1 items skip mode 1 and kind 2 items skip mode 0,
              // so each kind moves between only two modes.
              inventory.counter--;
              if (inventory.counter < 0) inventory.counter = 2;
              if (inventory.kindAt(inventory.selected) == 1 && inventory.counter == 1) {
                inventory.counter = 0;
              } else if (inventory.kindAt(inventory.selected) == 2 && inventory.counter == 0) {
                inventory.counter = 2;
              }
            } else {
              // equipped items keep their action; skip the key handling below
              return;
            }
          } else if (isPressed(2304)) {
            if (inventory.slots.elementAt(inventory.selected) != player.currentWeapon
                && inventory.slots.elementAt(inventory.selected) != player.altWeapon
                && inventory.slots.elementAt(inventory.selected) != player.secondaryWeapon) {
              inventory.counter++;
              if (inventory.counter > 2) inventory.counter = 0;
              if (inventory.kindAt(inventory.selected) == 1 && inventory.counter == 1) {
                inventory.counter = 2;
              } else if (inventory.kindAt(inventory.selected) == 2 && inventory.counter == 0) {
                inventory.counter = 1;
              }
            } else {
              return;
            }
          } else if (isPressed(49184) || hitTestButton((String) null, 3)) {
            switch (inventory.counter) {
              case 0:
              case 1:
                // When applySlot reports true and the cursor is not on the first entry, the cursor
                // steps back one entry and the view scrolls with it.
                if (inventory.applySlot(inventory.selected, player)) {
                  if (inventory.selected > 0) {
                    inventory.selected--;
                    if (inventory.cursorY > inventory.firstRowY) {
                      inventory.cursorY -= 25;
                    }
                  }
                }
                inventory.paused = false;
                inventory.dirty = false;
                break;
              case 2:
                // Mode 2 does not discard yet; it only opens the confirmation.
                inventory.dirty = true;
                break;
            }
            clampCursor();
          } else if (isPressed(65536) || hitTestButton((String) null, 4)) {
            inventory.paused = false;
          }
        } else if (isPressed(49184) || hitTestButton((String) null, 17)) {
          inventory.removeSlot(inventory.selected);
          // If the removed entry was the last one, selected now equals size and must step back.
          // cursorY is pulled back only while selected is 1 or 2.
          if (inventory.selected == inventory.slots.size()) {
            if (inventory.selected > 0 && inventory.selected < 3) {
              inventory.cursorY -= 25;
            }
            if (inventory.selected > 0) {
              inventory.selected--;
            }
          }
          inventory.paused = false;
          inventory.dirty = false;
          clampCursor();
        } else if (isPressed(65536) || hitTestButton((String) null, 18)) {
          inventory.paused = false;
          inventory.dirty = false;
        }
        break;
      case 1:
        if (isPressed(4112)) {
          textScroll = (byte) -charWidth;
          inventory.cursorY = inventory.firstRowY;
          inventory.kindCode = 0;
          if (bagTab > 0) {
            bagTab--;
          } else {
            bagTab = 3;
          }
        } else if (isPressed(8256)) {
          textScroll = (byte) -charWidth;
          inventory.cursorY = inventory.firstRowY;
          inventory.kindCode = 0;
          if (bagTab < 3) {
            bagTab++;
          } else {
            bagTab = 0;
          }
        } else if (isPressed(1028)) {
          textScroll = (byte) -charWidth;
          if (inventory.kindCode > 0) {
            inventory.kindCode--;
          }
          if (inventory.cursorY > inventory.firstRowY) {
            inventory.cursorY -= 25;
          }
        } else if (isPressed(2304)) {
          textScroll = (byte) -charWidth;
          if (inventory.kindCode < 3) {
            inventory.kindCode++;
          }
          if (inventory.cursorY < inventory.firstRowY + 50 && inventory.kindCode > 0) {
            inventory.cursorY += 25;
          }
        } else if (!isPressed(49184)) {
          if (isPressed(65536) || hitTestButton((String) null, 4)) {
            bagTab = 0;
            drawMenuBackdrop();
            drawBoard(backBuffer.getGraphics());
            setState(101);
          }
        }
        break;
      case 2:
        if (isPressed(4112)) {
          if (bagTab > 0) {
            bagTab--;
            if (goodsTable[player.currentWeapon.groupId][3] == 2) {
              mapType = 0;
            } else if (goodsTable[player.currentWeapon.groupId][3] == 5) {
              mapType = 1;
            } else if (goodsTable[player.currentWeapon.groupId][3] == 0) {
              mapType = 2;
            } else if (goodsTable[player.currentWeapon.groupId][3] == 1) {
              mapType = 3;
            }
          } else {
            bagTab = 3;
          }
        } else if (isPressed(8256)) {
          if (bagTab < 3) {
            bagTab++;
          } else {
            bagTab = 0;
          }
        } else if (!isPressed(1028)) {
          if (!isPressed(2304)) {
            if (!isPressed(49184)) {
              if (isPressed(65536) || hitTestButton((String) null, 4)) {
                bagTab = 0;
                drawMenuBackdrop();
                drawBoard(backBuffer.getGraphics());
                setState(101);
              }
            }
          }
        }
        break;
      case 3:
        if (!choiceOpen) {
          if (isPressed(4112)) {
            textScroll = (byte) -charWidth;
            inventory.cursorY = inventory.firstRowY;
            if (bagTab > 0) {
              bagTab--;
            } else {
              bagTab = 3;
            }
            selectedScroll = 0;
          } else if (isPressed(8256)) {
            textScroll = (byte) -charWidth;
            inventory.cursorY = inventory.firstRowY;
            if (bagTab < 3) {
              bagTab++;
            } else {
              bagTab = 0;
            }
            selectedScroll = 0;
          } else if (isPressed(1028)) {
            // timer2 is the entry count, and action indexes 0..timer2-1. With no entries, nothing
            // moves. Wrapping to the last entry sets cursorY to firstRowY + 25*(timer2-1), capped
            // at +100. For example, timer2 = 3 gives action 2 and firstRowY+50.
            if (scrollsFound > 0) {
              if (inventory.cursorY > inventory.firstRowY) {
                inventory.cursorY -= 25;
              }
              if (selectedScroll > 0) {
                selectedScroll--;
                textScroll = (byte) -charWidth;
              } else {
                selectedScroll = (byte) (scrollsFound - 1);
                if (scrollsFound == 2) {
                  inventory.cursorY = inventory.firstRowY + 25;
                } else if (scrollsFound == 3) {
                  inventory.cursorY = inventory.firstRowY + 50;
                } else if (scrollsFound == 4) {
                  inventory.cursorY = inventory.firstRowY + 75;
                } else if (scrollsFound >= 5) {
                  inventory.cursorY = inventory.firstRowY + 100;
                }
              }
            }
          } else if (isPressed(2304)) {
            if (scrollsFound > 0) {
              if (selectedScroll < scrollsFound - 1) {
                selectedScroll++;
                textScroll = (byte) -charWidth;
              } else {
                selectedScroll = 0;
                inventory.cursorY = inventory.firstRowY;
              }
              if (inventory.cursorY < inventory.firstRowY + 100 && selectedScroll > 0) {
                inventory.cursorY += 25;
              }
            }
          } else if (isPressed(49184) || hitTestButton((String) null, 3)) {
            if (scrollsFound > 0) {
              choiceOpen = true;
              // booleanValue means the text box for the chosen entry is open. Up and down then
              // only hide or show it, and back closes it.
              textBox.setText(GameText.scrollTexts[selectedScroll], 136, 80, GameCanvas.font);
            }
          } else if (isPressed(65536) || hitTestButton((String) null, 4)) {
            if (choiceOpen) {
              choiceOpen = false;
            } else {
              bagTab = 0;
              drawMenuBackdrop();
              drawBoard(backBuffer.getGraphics());
              setState(101);
            }
          }
        } else {
          if (isPressed(1028)) {
            textBox.scroll(false);
          } else if (isPressed(2304)) {
            textBox.scroll(true);
          } else if (isPressed(65536) || hitTestButton((String) null, 4)) {
            choiceOpen = false;
          }
        }
        break;
    }
    handleKey(4);
  }

  private void handleHelpInput() {
    if (isPressed(1024) || isPressed(1028)) {
      textBox.scroll(false);
    } else if (isPressed(2048) || isPressed(2304)) {
      textBox.scroll(true);
    } else if (isPressed(65536) || hitTestButton((String) null, 4)) {
      setState(101);
    } else {
      handleKey(1);
    }
  }

  private void handleOptionsInput() {
    int maxIndex = 2;
    // While pauseFlag is false, the list stops at row 1, so the sound row (2) cannot be reached.
    if (!fastMode) {
      maxIndex = 1;
    }
    if (isPressed(1028)) {
      if (iconIndex > 0) {
        iconIndex--;
      } else {
        iconIndex = (byte) maxIndex;
      }
    } else if (isPressed(2304)) {
      if (iconIndex < maxIndex) {
        iconIndex++;
      } else {
        iconIndex = 0;
      }
    } else if (isPressed(12368)) {
      switch (iconIndex) {
        case 0:
          toggles[0] = !toggles[0];
          break;
        case 1:
          toggles[1] = !toggles[1];
          break;
        case 2:
          soundEnabled = !soundEnabled;
          break;
      }
    } else if (isPressed(49184) || hitTestButton((String) null, 3)) {
      // start is called right after playTrack, so playTrack must leave musicPlayer non-null. Media
      // errors are only printed, and the screen still returns to state 101.
      if (soundEnabled) {
        if (musicPlayer != null) {
          try {
            musicPlayer.start();
          } catch (MediaException e) {
            e.printStackTrace();
          }
        } else {
          playTrack(currentTrack);
          try {
            musicPlayer.start();
          } catch (MediaException e) {
            e.printStackTrace();
          }
        }
      } else if (musicPlayer != null) {
        try {
          musicPlayer.stop();
        } catch (MediaException e) {
          e.printStackTrace();
        }
      }
      player.alertEnabled = toggles[0];
      player.alertOn = toggles[1];
      setState(101);
    } else if (isPressed(65536) || hitTestButton((String) null, 4)) {
      // Cancel restores soundEnabled from the snapshot and puts the player's own alert settings
      // back into toggles[0] and toggles[1], so the edits are dropped.
      toggles[0] = player.alertEnabled;
      toggles[1] = player.alertOn;
      soundEnabled = toggles[2];
      setState(101);
    } else {
      handleKey(0);
    }
  }
	private static boolean turnActive = false;
	private static boolean pauseFlag = false;

	/** Moves the menu cursor and opens the chosen menu entry. */
	private void handleMerchantMenuInput() {
		int i = 2;
		// Only the first matching key in this chain acts each frame, so earlier keys mask later
		// ones.
		if (GameCanvas.isPressed(1028)) {
			// menuIndex is a byte cursor over entries 0 to 2; going below 0 puts it on entry 2.
			menuIndex--;
			if (menuIndex < 0)
				menuIndex = (byte) i;
		} else if (GameCanvas.isPressed(2304)) {
			menuIndex++;
			if (menuIndex > 2)
				menuIndex = 0;
		} else if (GameCanvas.isPressed(49184) || hitTestButton(null, 3)) {
			switch (menuIndex) {
			case 0:
				setState(107);
				break;
			case 1:
				setState(108);
				break;
			case 2:
				setState(1);
				break;
			case 3:
				if (!turnActive)
					open(8);
				break;
			}
		} else if (GameCanvas.isPressed(65536) || hitTestButton(null, 4)) {
			// Back resets the cursor so the menu reopens on its first entry.
			setState(256);
			menuIndex = 0;
		} else if (hitTestButton(null, 19)) {
			setState(107);
		} else if (hitTestButton(null, 20)) {
			setState(108);
		} else if (hitTestButton(null, 21)) {
			setState(1);
		}
	}

	/** Switches the screen state from the confirm and back keys. */
	private void handleConfirmKey() {
		if (GameCanvas.isPressed(49184)) {
			setState(107);
		} else if (GameCanvas.isPressed(65536) || hitTestButton(null, 4)) {
			setState(101);
		} else if (GameCanvas.isPressed(64)) {
			setState(108);
		}
	}

	private void handleMoveKeysA() {
		// Holding key 1 leaves the player's state untouched for this frame.
		if (GameCanvas.isHeld(1))
			return;
		if (GameCanvas.isHeld(2) || hitTestButton(null, 10)) {
			player.setState((byte) 14);
		} else if (GameCanvas.isHeld(1028)) {
			player.setState((byte) 14);
		} else if (GameCanvas.isHeld(8) || hitTestButton(null, 11)) {
			player.setFacingLeft(true);
			player.setState((byte) 15);
		} else if (GameCanvas.isPressed(16416)) {
			player.setState((byte) 18);
		} else if (GameCanvas.isHeld(8256)) {
			player.setFacingLeft(true);
			player.stepForward();
			player.setState((byte) 3);
		} else if (GameCanvas.isPressed(4112)) {
			player.stepForward();
		} else if (GameCanvas.isHeld(128)) {
			// nothing
		} else if (GameCanvas.isPressed(2304)) {
			player.setState((byte) 62);
		} else if (!(GameCanvas.isHeld(512) || GameCanvas.isHeld(262144) || GameCanvas.isHeld(131072))) {
			player.setState((byte) 1);
		}
	}

	private void updateUpA() {
		if (GameCanvas.isHeld(4112)) {
			player.stepForward();
		} else if (GameCanvas.isHeld(8256)) {
			// The facing flag is set before stepForward runs.
			player.setFacingLeft(true);
			player.stepForward();
		}
	}

	/** Counterpart of updateUpA that clears the facing flag instead. */
	private void updateDownA() {
		if (GameCanvas.isHeld(4112)) {
			player.stepForward();
			// The facing flag is cleared only after stepForward has run.
			player.setFacingLeft(false);
		} else if (GameCanvas.isHeld(8256)) {
			player.stepForward();
		}
	}

	private void updateUpB() {
		if (GameCanvas.isHeld(4112)) {
			player.stepForward();
		} else if (GameCanvas.isHeld(8256)) {
			player.setFacingLeft(true);
			player.stepForward();
		}
	}

	private void updateDownB() {
		if (GameCanvas.isHeld(4112)) {
			player.stepForward();
			player.setFacingLeft(false);
		} else if (GameCanvas.isHeld(8256)) {
			player.stepForward();
		}
	}

	private void updateLeftA() {
		if (GameCanvas.isHeld(4112)) {
			player.stepForward();
		} else if (GameCanvas.isHeld(8256)) {
			player.setFacingLeft(true);
			player.stepForward();
		}
	}

	private void updateRightA() {
		if (GameCanvas.isHeld(4112)) {
			player.stepForward();
			player.setFacingLeft(false);
		} else if (GameCanvas.isHeld(8256)) {
			player.stepForward();
		}
	}

	private void updateLeftB() {
		if (GameCanvas.isHeld(4112)) {
			player.stepForward();
		} else if (GameCanvas.isHeld(8256)) {
			player.setFacingLeft(true);
			player.stepForward();
		}
	}

	private void updateRightB() {
		if (GameCanvas.isHeld(4112)) {
			player.stepForward();
			player.setFacingLeft(false);
		} else if (GameCanvas.isHeld(8256)) {
			player.stepForward();
		}
	}

	/** Draws the whole scene into the back buffer. */
	private void render() {
		// Layers are drawn back to front: the level first, the digit font last and on top.
		Graphics g = backBuffer.getGraphics();
		level.paint(g);
		drawMapItems(g);
		drawPickups(g);
		drawActors(g);
		// The player is drawn over enemies, overlays and other actors, but under effects.
		player.drawAt(g, animFrame);
		drawEffects(g);
		digitFont.draw(screenWidth / 2, screenHeight, 17, 0, g);
	}

	/**
	 * Draws the light lines of the player's three status bars over a menu's backdrop. The play
	 * screens draw their bars whole, so nothing is drawn in their states.
	 */
	private void drawBarLights() {
		if (super.state == 256 || super.state == 52 || super.state == 112 || super.state == 8)
			return;

		graphics.setColor(222, 134, 47);
		// Each bar is a one-pixel line whose length equals the percentage, e.g. healthPercent 40
		// draws from x 63 to x 103.
		graphics.drawLine(63, 5, player.healthPercent() + 63, 5);

		graphics.setColor(93, 173, 228);
		graphics.drawLine(63, 14, player.manaPercent() + 63, 14);

		graphics.setColor(252, 250, 117);
		// The XP bar starts at x 22 rather than 63.
		graphics.drawLine(22, 38, player.xpPercent() + 22, 38);
	}

	private void handleActionKeys() {
		if (GameCanvas.isHeld(1) || hitTestButton(null, 7)) {
			// Weapon level gates each trigger: 1 or more for trigger0, 2 or more for trigger1, 3
			// or more for trigger2, and exactly 4 for trigger3.
			if (player.currentWeapon.timer >= 3)
				checkTrigger2();
			return;
		}
		if (GameCanvas.isHeld(2) || hitTestButton(null, 10)) {
			player.setState((byte) 14);
			return;
		}
		if (GameCanvas.isHeld(1028)) {
			player.setState((byte) 6);
			return;
		}
		if (GameCanvas.isHeld(8) || hitTestButton(null, 11)) {
			player.setFacingLeft(true);
			player.setState((byte) 15);
			return;
		}
		if (GameCanvas.isPressed(16416)) {
			// Near the merchant, health and mana are refilled only while turnActive.
			// render() runs at once so the back buffer shows the new state without waiting for the
			// next frame.
			if (nearMerchant) {
				if (turnActive) {
					player.health = player.maxHealth;
					player.mana = player.maxMana;
				}
				setState(105);
				render();
			} else {
				player.setComboActive(true);
				player.setState((byte) 18);
			}
			return;
		}
		if (GameCanvas.isPressed(4112)) {
			player.stepForward();
			player.setState((byte) 2);
			return;
		}
		if (GameCanvas.isPressed(8256)) {
			player.setFacingLeft(true);
			player.stepForward();
			player.setState((byte) 3);
			return;
		}
		// While key 128 is held, the cooling toggle and trigger checks below are skipped for this
		// frame.
		if (GameCanvas.isHeld(128))
			return;

		if (GameCanvas.isPressed(2304)) {
			// Each press toggles cooling. Leaving it sets state 10; entering it sets state 62.
			if (player.isCooling()) {
				player.setCooling(false);
				player.setState((byte) 10);
				if (player.onSpecialTile()) {
					// The waypoint is 16 below mapY, e.g. mapY 100 gives 116. The short cast wraps
					// if mapY + 16 exceeds 32767.
					player.setWaypoint((short) (player.mapY + 16));
				}
			} else {
				player.setCooling(true);
				player.setState((byte) 62);
			}
			return;
		}
		if (GameCanvas.isHeld(512) || hitTestButton(null, 5)) {
			if (player.currentWeapon.timer >= 1)
				checkTrigger0();
			return;
		}
		if (GameCanvas.isHeld(262144) || hitTestButton(null, 6)) {
			if (player.currentWeapon.timer >= 2)
				checkTrigger1();
			return;
		}
		if (GameCanvas.isHeld(131072) || hitTestButton(null, 8)) {
			if (player.currentWeapon.timer == 4)
				checkTrigger3();
			return;
		}
	}

	/** Counterpart of handleActionKeys for the other facing. */
	private void handleAltActionKeys() {
		if (GameCanvas.isHeld(1) || hitTestButton(null, 7)) {
			if (player.currentWeapon.timer >= 3)
				checkTrigger2();
			return;
		}
		if (GameCanvas.isHeld(2) || hitTestButton(null, 10)) {
			player.setFacingLeft(false);
			player.setState((byte) 14);
			return;
		}
		if (GameCanvas.isHeld(1028)) {
			player.setState((byte) 7);
			return;
		}
		if (GameCanvas.isHeld(8) || hitTestButton(null, 11)) {
			player.stepForward();
			player.setState((byte) 15);
			return;
		}
		if (GameCanvas.isPressed(4112)) {
			player.setFacingLeft(false);
			player.stepForward();
			player.setState((byte) 2);
			return;
		}
		if (GameCanvas.isPressed(16416)) {
			if (nearMerchant) {
				if (turnActive) {
					player.health = player.maxHealth;
					player.mana = player.maxMana;
				}
				setState(105);
				render();
			} else {
				player.setComboActive(true);
				player.setState((byte) 19);
			}
			return;
		}
		if (GameCanvas.isPressed(8256)) {
			player.stepForward();
			player.setState((byte) 3);
			return;
		}
		if (GameCanvas.isHeld(128))
			return;

		if (GameCanvas.isPressed(2304)) {
			if (player.isCooling()) {
				player.setCooling(false);
				player.setState((byte) 11);
				if (player.onSpecialTile()) {
					player.setWaypoint((short) (player.mapY + 16));
				}
			} else {
				player.setCooling(true);
				player.setState((byte) 63);
			}
			return;
		}
		if (GameCanvas.isHeld(512) || hitTestButton(null, 5)) {
			if (player.currentWeapon.timer >= 1)
				checkTrigger0();
			return;
		}
		if (GameCanvas.isHeld(262144) || hitTestButton(null, 6)) {
			if (player.currentWeapon.timer >= 2)
				checkTrigger1();
			return;
		}
		if (GameCanvas.isHeld(131072) || hitTestButton(null, 8)) {
			if (player.currentWeapon.timer == 4)
				checkTrigger3();
			return;
		}
	}

	private void handleSkillKeys() {
		if (GameCanvas.isHeld(4112)) {
			player.stepForward();
			player.setState((byte) 2);
			return;
		}
		if (GameCanvas.isHeld(8256)) {
			player.setFacingLeft(true);
			player.stepForward();
			player.setState((byte) 3);
			return;
		}
		// A press of 2304 leaves the state unchanged instead of idling.
		if (GameCanvas.isPressed(2304))
			return;
		player.setState((byte) 1);
	}

	/**
	 * Uses the same key chain as handleSkillKeys, but clears facing before stepping and idles to
	 * state 0 instead of 1.
	 */
	private void handleItemKeys() {
		if (GameCanvas.isHeld(4112)) {
			player.setFacingLeft(false);
			player.stepForward();
			player.setState((byte) 2);
			return;
		}
		if (GameCanvas.isHeld(8256)) {
			player.stepForward();
			player.setState((byte) 3);
			return;
		}
		if (GameCanvas.isPressed(2304))
			return;
		player.setState((byte) 0);
	}

	private void handleGuardKeys() {
		if (GameCanvas.isHeld(1))
			return;
		if (GameCanvas.isHeld(2) || hitTestButton(null, 10)) {
			player.setState((byte) 14);
		} else if (GameCanvas.isHeld(1028)) {
			player.setState((byte) 14);
		} else if (GameCanvas.isHeld(8) || hitTestButton(null, 11)) {
			player.setFacingLeft(true);
			player.setState((byte) 15);
		} else if (GameCanvas.isPressed(16416)) {
			if (nearMerchant) {
				if (turnActive) {
					player.health = player.maxHealth;
					player.mana = player.maxMana;
				}
				setState(105);
				render();
			} else {
				player.setState((byte) 18);
			}
		} else if (GameCanvas.isHeld(8256)) {
			player.setFacingLeft(true);
			player.stepForward();
			player.setState((byte) 3);
		} else if (GameCanvas.isPressed(4112)) {
			player.stepForward();
		} else if (GameCanvas.isHeld(128))
			return;
		else if (GameCanvas.isPressed(2304)) {
			player.setState((byte) 62);
		} else if (!(GameCanvas.isHeld(512) || GameCanvas.isHeld(262144) || GameCanvas.isHeld(131072))) {
			// Falls back to state 1 only when no trigger key is held.
			player.setState((byte) 1);
		}
	}

	private void handleWaitKeys() {
		if (GameCanvas.isHeld(1))
			return;
		if (GameCanvas.isHeld(2) || hitTestButton(null, 10)) {
			player.setFacingLeft(false);
			player.setState((byte) 14);
		} else if (GameCanvas.isHeld(1028)) {
			player.setState((byte) 15);
		} else if (GameCanvas.isHeld(8) || hitTestButton(null, 11)) {
			player.setState((byte) 15);
		} else if (GameCanvas.isPressed(16416)) {
			if (nearMerchant) {
				if (turnActive) {
					player.health = player.maxHealth;
					player.mana = player.maxMana;
				}
				setState(105);
				render();
			} else {
				player.setState((byte) 19);
			}
		} else if (GameCanvas.isHeld(4112)) {
			player.setFacingLeft(false);
			player.stepForward();
			player.setState((byte) 2);
		} else if (GameCanvas.isPressed(8256)) {
			player.stepForward();
		} else if (GameCanvas.isHeld(128))
			return;
		else if (GameCanvas.isPressed(2304)) {
			player.setState((byte) 63);
		} else if (!(GameCanvas.isHeld(512) || GameCanvas.isHeld(262144) || GameCanvas.isHeld(131072))) {
			// Falls back to state 0 only when no trigger key is held.
			player.setState((byte) 0);
		}
	}

	/** Advances the combo when the actor's frame matches the expected step. */
	private void handleAttackKeys() {
		// Key 2304 is checked first, so it overrides movement and combo input.
		if (GameCanvas.isPressed(2304)) {
			player.setState((byte) 62);
		} else if (GameCanvas.isPressed(8256)) {
			player.setFacingLeft(true);
			player.stepForward();
			player.setState((byte) 3);
		} else if (GameCanvas.isPressed(16416)) {
			if (player.isComboActive()) {
				// Advances comboIndex only when the actor's current frame equals the expected step
				// for this weapon type. comboIndex must stay below the length of that comboSteps
				// row, or the lookup throws ArrayIndexOutOfBoundsException.
				if (player.animFrame == player.comboSteps[player.currentWeapon.hitCount][player.comboIndex])
					player.comboIndex++;
			} else {
				player.setComboActive(true);
			}
		} else if (GameCanvas.isPressed(4112)) {
			player.stepForward();
			player.setState((byte) 2);
		} else if (GameCanvas.isPressed(16416) || player.isComboActive()) {
			// nothing
		} else {
			player.setState((byte) 1);
		}
	}

	private void handleDefendKeys() {
		if (GameCanvas.isPressed(2304)) {
			player.setState((byte) 63);
		} else if (GameCanvas.isPressed(4112)) {
			player.setFacingLeft(false);
			player.stepForward();
			player.setState((byte) 2);
		} else if (GameCanvas.isPressed(16416)) {
			// Same combo rule as handleAttackKeys: comboIndex must stay inside the comboSteps row
			// for the current weaponType.
			if (player.isComboActive()) {
				if (player.animFrame == player.comboSteps[player.currentWeapon.hitCount][player.comboIndex])
					player.comboIndex++;
			} else {
				player.setComboActive(true);
			}
		} else if (GameCanvas.isPressed(8256)) {
			player.stepForward();
			player.setState((byte) 3);
		} else if (GameCanvas.isPressed(16416) || player.isComboActive()) {
			// nothing
		} else {
			player.setState((byte) 0);
		}
	}

	private void handleEndTurnKeys() {
		// Direction input applies only while key 1 is not held.
		if (!GameCanvas.isHeld(1)) {
			if (GameCanvas.isHeld(2) || hitTestButton(null, 10)) {
				player.resetPower();
				player.setState((byte) 52);
			} else if (GameCanvas.isHeld(1028)) {
				player.resetPower();
				player.setState((byte) 50);
			} else if (GameCanvas.isHeld(8) || hitTestButton(null, 11)) {
				player.resetPower();
				player.setFacingLeft(true);
				player.setState((byte) 53);
			} else if (GameCanvas.isPressed(4112)) {
				player.stepForward();
			} else if (GameCanvas.isPressed(8256)) {
				player.setFacingLeft(true);
				player.stepForward();
				player.setState((byte) 7);
			} else if (GameCanvas.isHeld(128) || GameCanvas.isHeld(2304) || GameCanvas.isHeld(512) || GameCanvas.isHeld(262144)
					|| GameCanvas.isHeld(131072)) {
			}
		}
		// This check sits outside the isHeld(1) guard and runs after the direction chain, so state
		// 22 replaces any state set above in the same call.
		if (GameCanvas.isPressed(16416)) {
			player.setState((byte) 22);
		}
	}

	private void handleRetreatKeys() {
		if (!GameCanvas.isHeld(1)) {
			if (GameCanvas.isHeld(2) || hitTestButton(null, 10)) {
				player.resetPower();
				player.setFacingLeft(false);
				player.setState((byte) 52);
			} else if (GameCanvas.isHeld(1028)) {
				player.resetPower();
				player.setState((byte) 51);
			} else if (GameCanvas.isHeld(8) || hitTestButton(null, 11)) {
				player.resetPower();
				player.setState((byte) 53);
			} else if (GameCanvas.isPressed(4112)) {
				player.setFacingLeft(false);
				player.stepForward();
				player.setState((byte) 6);
			} else if (GameCanvas.isPressed(8256)) {
				player.stepForward();
			} else if (GameCanvas.isHeld(128) || GameCanvas.isHeld(2304) || GameCanvas.isHeld(512) || GameCanvas.isHeld(262144)
					|| GameCanvas.isHeld(131072)) {
			}
		}
		// Runs after the direction chain and even while key 1 is held, so state 23 wins over any
		// state set above.
		if (GameCanvas.isPressed(16416)) {
			player.setState((byte) 23);
		}
	}

	private void handleSpecialKeysA() {
		if (GameCanvas.isHeld(2) || hitTestButton(null, 10)) {
			player.resetPower();
			player.setState((byte) 52);
		} else if (GameCanvas.isHeld(1028)) {
			player.resetPower();
			player.setState((byte) 50);
		} else if (GameCanvas.isHeld(8) || hitTestButton(null, 11)) {
			player.resetPower();
			player.setFacingLeft(true);
			player.setState((byte) 53);
		} else if (GameCanvas.isPressed(4112)) {
			player.setState((byte) 6);
		} else if (GameCanvas.isPressed(8256)) {
			player.setFacingLeft(true);
			player.setState((byte) 7);
		}
		// Runs after the direction chain, so state 30 replaces whatever state the chain set in
		// this call.
		if (GameCanvas.isPressed(16416)) {
			player.setState((byte) 30);
		}
	}

	private void handleSpecialKeysB() {
		if (GameCanvas.isHeld(2) || hitTestButton(null, 10)) {
			player.setFacingLeft(false);
			player.resetPower();
			player.setState((byte) 52);
		} else if (GameCanvas.isHeld(1028)) {
			player.resetPower();
			player.setState((byte) 51);
		} else if (GameCanvas.isHeld(8) || hitTestButton(null, 11)) {
			player.resetPower();
			player.setState((byte) 53);
		} else if (GameCanvas.isPressed(4112)) {
			player.setFacingLeft(false);
			player.setState((byte) 6);
		} else if (GameCanvas.isPressed(8256)) {
			player.setState((byte) 7);
		}
		if (GameCanvas.isPressed(16416)) {
			player.setState((byte) 31);
		}
	}

	private void handleTargetKeysA() {
		if (GameCanvas.isHeld(2) || hitTestButton(null, 10)) {
			player.resetPower();
			player.setState((byte) 52);
		} else if (GameCanvas.isHeld(1028)) {
			player.resetPower();
			player.setState((byte) 50);
		} else if (GameCanvas.isHeld(8) || hitTestButton(null, 11)) {
			player.resetPower();
			player.setFacingLeft(true);
			player.setState((byte) 53);
		} else if (GameCanvas.isPressed(4112)) {
			player.stepForward();
		} else if (GameCanvas.isPressed(8256)) {
			player.setFacingLeft(true);
			player.stepForward();
			player.setState((byte) 11);
		}
		if (GameCanvas.isPressed(16416)) {
			player.setState((byte) 24);
		}
	}

	private void handleTargetKeysB() {
		if (GameCanvas.isHeld(2) || hitTestButton(null, 10)) {
			player.resetPower();
			player.setFacingLeft(false);
			player.setState((byte) 52);
		} else if (GameCanvas.isHeld(1028)) {
			player.resetPower();
			player.setState((byte) 51);
		} else if (GameCanvas.isHeld(8) || hitTestButton(null, 11)) {
			player.resetPower();
			player.setState((byte) 53);
		} else if (GameCanvas.isPressed(4112)) {
			player.setFacingLeft(false);
			player.stepForward();
			player.setState((byte) 10);
		} else if (GameCanvas.isPressed(8256)) {
			player.stepForward();
		}
		if (GameCanvas.isPressed(16416)) {
			player.setState((byte) 25);
		}
	}

	private void handleTargetKeysC() {
		if (GameCanvas.isHeld(2) || hitTestButton(null, 10)) {
			player.resetPower();
			player.setState((byte) 52);
		} else if (GameCanvas.isHeld(1028)) {
			player.resetPower();
			player.setState((byte) 50);
		} else if (GameCanvas.isHeld(8) || hitTestButton(null, 11)) {
			player.resetPower();
			player.setFacingLeft(true);
			player.setState((byte) 53);
		} else if (GameCanvas.isPressed(4112)) {
			player.setState((byte) 10);
		} else if (GameCanvas.isPressed(8256)) {
			player.setFacingLeft(true);
			player.setState((byte) 11);
		} else if (!GameCanvas.isHeld(2304)) {
			// Released: standing again, a second press within the cooling time drops through.
			player.setState((byte) 1);
		}
		if (GameCanvas.isPressed(16416)) {
			player.setState((byte) 32);
		}
	}

	private void handleTargetKeysD() {
		if (GameCanvas.isHeld(2) || hitTestButton(null, 10)) {
			player.resetPower();
			player.setFacingLeft(false);
			player.setState((byte) 52);
		} else if (GameCanvas.isHeld(1028)) {
			player.resetPower();
			player.setState((byte) 51);
		} else if (GameCanvas.isHeld(8) || hitTestButton(null, 11)) {
			player.resetPower();
			player.setState((byte) 53);
		} else if (GameCanvas.isPressed(4112)) {
			player.setFacingLeft(false);
			player.setState((byte) 10);
		} else if (GameCanvas.isPressed(8256)) {
			player.setState((byte) 11);
		} else if (!GameCanvas.isHeld(2304)) {
			player.setState((byte) 0);
		}
		if (GameCanvas.isPressed(16416)) {
			player.setState((byte) 33);
		}
	}

	/**
	 * Only key 8256 changes state here. Key 4112 steps without touching state, unless 16416 sets
	 * state 26 afterwards.
	 */
	private void handleFinishKeys() {
		if (GameCanvas.isPressed(4112)) {
			player.stepForward();
		} else if (GameCanvas.isPressed(8256)) {
			player.setFacingLeft(true);
			player.stepForward();
			player.setState((byte) 51);
		}
		if (GameCanvas.isPressed(16416)) {
			player.setState((byte) 26);
		}
	}
    byte modeFlag;
    private byte screenMode;
    static Image cursorImage;
    short savedOffset;
    static short[][] offsetTable;
    PurchaseDialog dialog;
    private static int dialogState = 0;
    private static int dialogId = 0;
    private static int introCounter = 0;
    private static boolean seenTip = true;
    private static boolean introShown = false;
    public static short speedMultiplier = 1;
    public static int timeLimit = 0;
    public static boolean pendingReward = false;
    private static boolean altSlotOn = false;
    public static boolean altRewardOn = false;
    private static int shopIndex = 0;
    public static int listScroll = 0;
    private static int warningTimer = 0;
    // Soft key codes handed to the purchase dialog
    private static int leftSoftKey = -6;
    private static int rightSoftKey = -7;

    /**
     * Only one of the first two key tests acts per call. The third test is independent and calls
     * setAction after them. The other handle*Keys methods follow the same pattern.
     */
    private void handleMoveKeys()
    {
        if (GameCanvas.isHeld(4112))
        {
            player.setFacingLeft(false);
            player.stepForward();
            player.setState((byte) 50);
        } else if (GameCanvas.isHeld(8256))
        {
            player.stepForward();
        }

        if (GameCanvas.isHeld(16416))
        {
            player.setState((byte) 27);
        }
    }

    private void handleStrikeKeys()
    {
        if (GameCanvas.isHeld(4112))
        {
            player.setState((byte) 50);
        } else if (GameCanvas.isHeld(8256))
        {
            player.setFacingLeft(true);
            player.setState((byte) 51);
        }

        if (GameCanvas.isHeld(16416))
        {
            player.setState((byte) 34);
        }
    }

    private void handleGuardComboKeys()
    {
        if (GameCanvas.isHeld(4112))
        {
            player.setFacingLeft(false);
            player.setState((byte) 50);
        } else if (GameCanvas.isHeld(8256))
        {
            player.setState((byte) 51);
        }

        if (GameCanvas.isHeld(16416))
        {
            player.setState((byte) 35);
        }
    }

    private void handleBackKeys()
    {
        if (GameCanvas.isHeld(4112))
        {
            player.stepForward();
        } else if (GameCanvas.isHeld(8256))
        {
            player.setFacingLeft(true);
            player.stepForward();
            player.setState((byte) 57);
        }

        if (GameCanvas.isHeld(16416))
        {
            player.setState((byte) 28);
        }
    }

    private void handleFireKeys()
    {
        if (GameCanvas.isHeld(4112))
        {
            player.setFacingLeft(false);
            player.stepForward();
            player.setState((byte) 56);
        } else if (GameCanvas.isHeld(8256))
        {
            player.stepForward();
        }

        if (GameCanvas.isHeld(16416))
        {
            player.setState((byte) 29);
        }
    }

    private void handleSpinKeys()
    {
        if (GameCanvas.isHeld(4112))
        {
            player.setState((byte) 56);
        } else if (GameCanvas.isHeld(8256))
        {
            player.setFacingLeft(true);
            player.setState((byte) 57);
        }

        if (GameCanvas.isHeld(16416))
        {
            player.setState((byte) 36);
        }
    }

    private void handleSkillComboKeys()
    {
        if (GameCanvas.isHeld(4112))
        {
            player.setFacingLeft(false);
            player.setState((byte) 56);
        } else if (GameCanvas.isHeld(8256))
        {
            player.setState((byte) 57);
        }

        if (GameCanvas.isHeld(16416))
        {
            player.setState((byte) 37);
        }
    }

    private void updateCursor()
    {
        // The camera moves first so that syncScreenPos uses the updated scroll.
        level.centerCamera(player.mapX, player.mapY, player.mirrored, true);
        syncScreenPos();
    }

    /**
     * Screen position is the map position minus the scroll, narrowed to short. player must be a
     * HeroActor.
     */
    private void syncScreenPos()
    {
        (player).screenX = (short) (player.mapX - level.scrollPxX);
        (player).screenY = (short) (player.mapY - level.scrollPxY);
        player.tick(GameCanvas.graphics);
    }

    /**
     * frame is reduced modulo 4, so any non-negative counter cycles through the frames. A negative
     * frame gives a negative index. For example, frame 6 gives 6 % 4 = 2, entries 8 to 11, so the
     * source is (0, 0, 27, 30).
     */
    static void drawCursorFrame(int dstX, int dstY, int frame)
    {
        if (GameScreen.cursorImage == null)
        {
            return;
        }

        // Source rectangles (x, y, w, h) for the four cursor frames
        byte[] frames =
        {
            27, 0, 23, 30, 27, 0, 23, 30, 0, 0,
            27, 30, 0, 0, 27, 30
        };
        drawImageClipped(dstX, dstY, GameScreen.cursorImage, frames[4 * (frame % 4)],
            frames[4 * (frame % 4) + 1], frames[4 * (frame % 4) + 2],
            frames[4 * (frame % 4) + 3]);
    }

    /**
     * The clip is reset to the full screen here, so callers that drew inside a clip must set it
     * again.
     */
    static void drawLabel(String text, int dstX, int dstY, Font baseFont, int align, int width, int indent, int op, int os, int on, int sourceIndex)
    {
        GameCanvas.graphics.setFont(Font.getFont(0, 1, 8));
        GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameCanvas.graphics.setColor(255 << 16 | 0 << 8 | 0);
        GameCanvas.graphics.drawString(text, dstX, dstY, sourceIndex);
    }

    public void playTrack(byte track)
    {
        if (!GameScreen.musicOn)
        {
            return;
        }

        if (track == 0)
        {
            return;
        }

        InputStream is = null;

        // Several track numbers share one file. Numbers without a case leave the stream null.
        switch (track)
        {
            case 0:
                is = this.getClass().getResourceAsStream("/save.mid");
                break;

            case 1:
            case 2:
                is = this.getClass().getResourceAsStream("/one.mid");
                break;

            case 3:
            case 4:
                is = this.getClass().getResourceAsStream("/two.mid");
                break;

            case 5:
            case 6:
                is = this.getClass().getResourceAsStream("/three.mid");
                break;

            case 7:
            case 8:
            case 12:
                is = this.getClass().getResourceAsStream("/four.mid");
                break;

            case 10:
                is = this.getClass().getResourceAsStream("/boss.mid");
                break;

            case 20:
                is = this.getClass().getResourceAsStream("/menu.mid");
                break;
        }

        // The previous player is closed before a new one is created, so two MIDI players never
        // exist at once.
        if (this.musicPlayer != null)
        {
            this.musicPlayer.close();
            this.musicPlayer = null;
            System.gc();
        }

        try
        {
            this.musicPlayer = Manager.createPlayer(is, "audio/midi");
            // A loop count of -1 repeats the track indefinitely. The player is realized and
            // prefetched but not started here.
            this.musicPlayer.setLoopCount(-1);
            this.musicPlayer.realize();
            this.musicPlayer.prefetch();
        } catch (Exception exc)
        {
            exc.toString();
        }
    }

    // '$' starts a new line; lines wider than maxX - x are wrapped
    void drawWrappedText(int color, String text, int x, int y, int maxX, int align)
    {
        try
        {
            int lastY = y;
            int lastX = x;
            GameCanvas.graphics.setColor(color);
            Font font = Font.getDefaultFont();
            int maxWidth = maxX - lastX;

            while (true)
            {
                int splitIndex = text.indexOf("$", 0);
                String ostr;

                if (splitIndex == -1)
                {
                    ostr = text;
                } else
                {
                    ostr = text.substring(0, splitIndex);
                    text = text.substring(splitIndex + 1, text.length());
                }

                while (true)
                {
                    if (font.stringWidth(ostr) <= maxWidth)
                    {
                        GameCanvas.graphics.drawString(ostr, lastX, lastY, align);
                        // The line step is 2 * halfFontHeight + 1. A font 15 high gives 7 * 2 + 1
                        // = 15, and one 16 high gives 17.
                        lastY += 2 * GameScreen.halfHeight + 1;

                        if (splitIndex < 0)
                        {
                            return;
                        }

                        break;
                    }

                    int length = ostr.length();
                    String tmpStr = null;

                    // Finds the first prefix at least maxWidth wide and draws it minus its last
                    // character. The rest is checked again.
                    for (int i = 1; i <= length; i++)
                    {
                        if (font.substringWidth(ostr, 0, i) >= maxWidth)
                        {
                            tmpStr = ostr.substring(0, i - 1);
                            GameCanvas.graphics.drawString(tmpStr, lastX, lastY, align);
                            lastY += 2 * GameScreen.halfHeight + 1;
                            ostr = ostr.substring(i - 1, length);
                            break;
                        }
                    }
                }
            }
        } catch (Exception excpt)
        {
            excpt.printStackTrace();
            System.out.println(" **** draw_String Error !!! ****");
        }
    }

    /**
     * Needs w and h of at least 4, or the inner fills get negative sizes. The dark lines along the
     * bottom and right lie over the white inset.
     */
    void drawPanel(int x, int y, int w, int h)
    {
        GameCanvas.graphics.setColor(0x6D2455);
        GameCanvas.graphics.fillRect(x, y, w, h);
        GameCanvas.graphics.setColor(0xFFFFFF);
        GameCanvas.graphics.fillRect(x + 1, y + 1, w - 2, h - 2);
        GameCanvas.graphics.setColor(0xFFDBAB);
        GameCanvas.graphics.fillRect(x + 2, y + 2, w - 4, h - 4);
        GameCanvas.graphics.setColor(0xB66D55);
        GameCanvas.graphics.drawLine(x + 1, y + h - 2, x + w - 2, y + h - 2);
        GameCanvas.graphics.drawLine(x + w - 2, y + 1, x + w - 2, y + h - 2);
    }

    public static void drawBox(int bg, int border, int x, int y, int w, int h)
    {
        GameCanvas.graphics.setColor(bg);
        GameCanvas.graphics.fillRect(x, y, w, h);
        GameCanvas.graphics.setColor(border);
        // The border spans x + 1 to x + w - 2, leaving a one-pixel margin of bg on every side.
        GameCanvas.graphics.drawRect(x + 1, y + 1, w - 3, h - 3);
    }

    /**
     * Shows the sw x sh region at (sx, sy) of img at (x, y) by clipping and shifting the whole
     * image. For example, sx 96 and sy 0 draw the image at x - 96 with only 19 x 17 visible. The
     * clip is then reset to the full screen, so any clip the caller set is lost.
     */
    public static void drawImageClipped(int x, int y, Image img, int sx, int sy, int sw, int sh)
    {
        GameCanvas.graphics.setClip(x, y, sw, sh);
        GameCanvas.graphics.drawImage(img, x - sx, y - sy, 0);
        GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    void drawCircleOutline(int color, int cx, int cy, int r)
    {
        GameCanvas.graphics.setColor(color);
        // Arc sizes equal to the full size turn the rounded rectangle into a circle of diameter
        // 2r.
        GameCanvas.graphics.drawRoundRect(cx - r, cy - r, 2 * r, 2 * r, 2 * r, 2 * r);
    }

    void fillCircle(int color, int cx, int cy, int r)
    {
        GameCanvas.graphics.setColor(color);
        GameCanvas.graphics.fillArc(cx - r, cy - r, 2 * r, 2 * r, 0, 360);
    }

    public void idleUpdate(int idleCount)
    {}

    // Requests the purchase prompt for the given menu entry; run() shows it
    public void open(int menuId)
    {
        // screenState is reset to 0 so that run() shows the prompt for this entry.
        super.state = 77;
        GameScreen.dialogId = menuId;
        GameScreen.dialogState = 0;

        if (super.state != 2048)
        {
            super.previousState = super.state;
        }
    }

    /**
     * item indexes itemNames and must be in range. Items at or above potionsEnd but below
     * keyItemsEnd get no icon. Items at or above goodsEnd use the 19 x 17 region at (96, 0) of
     * frameImage.
     */
    private void drawItemSlot(Graphics g, short x, short y, byte item)
    {
        if (item < inventory.potionsEnd)
        {
            drawIconAt(x, y, 7);
        } else if (item >= inventory.keyItemsEnd)
        {
            if (item < inventory.weaponsEnd - 12)
            {
                drawIconAt(x, y, 2);
            } else if (item < inventory.weaponsEnd - 8)
            {
                drawIconAt(x, y, 2);
            } else if (item < inventory.weaponsEnd - 4)
            {
                drawIconAt(x, y, 2);
            } else if (item < inventory.weaponsEnd)
            {
                drawIconAt(x, y, 2);
            } else if (item < inventory.armorEnd)
            {
                drawIconAt(x, y, 9);
            } else if (item < inventory.ringsEnd)
            {
                drawIconAt(x, y, 3);
            } else if (item < inventory.materialsEnd)
            {
                drawIconAt(x, y, 7);
            } else if (item < inventory.goodsEnd)
            {
                drawIconAt(x, y, 4);
            } else
            {
                drawImageClipped(x, y, GameScreen.frameImage, 96, 0, 19, 17);
            }
        }

        drawLabel(GameText.itemNames[item], x + 30, y + 2, GameCanvas.font, 74, 68, 6,
            247, 255, 136, 20);

        if (item == 50)
        {
            return;
        }

        int deltaX    = 10;

        if (item == 48)
        {
            int deltaY = 20;
        }
    }

    // Copies the entries of boxTile that the current flags allow into extraData
    public void buildItemList()
    {
        int validCount = 0;
        byte[] tmp    = new byte[100];

        for (byte i = 0; i < boxTile.length; i++)
        {
            if ((i != 8 || !GameScreen.pauseFlag)
                    && (i != 9 || GameScreen.altSlotOn)
                    && (i != 10 || !GameScreen.altSlotOn)
                    && (i != 11 || !GameScreen.altRewardOn)
                    && (i != 1 && i != 2 && i != 3))
            {
                tmp[validCount++] = boxTile[i];
            }
        }

        extraData = new byte[validCount];

        // Keeps the selection inside the shorter list. With no entries left, shopIndex ends at -1.
        if (GameScreen.shopIndex >= validCount)
        {
            GameScreen.shopIndex = validCount - 1;
        }

        // Copies from the end down to 0. Order is kept.
        while (--validCount >= 0)
        {
            extraData[validCount] = tmp[validCount];
        }
    }

    private void drawShop()
    {
        GameCanvas.graphics.setClip(GameCanvas.screenWidth / 2 - 84, GameCanvas.screenHeight / 2 - 88, 170, 180);

        for (int i = 0; i < 8; i++)
        {
            for (int j = 0; j < 8; j++)
            {
                this.drawCell(i, j, 2);
            }
        }

        GameScreen.iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 5, 0,
            GameCanvas.graphics);

        drawLabel("VIP商店", GameCanvas.screenWidth / 2,
            (short) GameCanvas.screenHeight / 2 - 82 + GameScreen.halfHeight, GameCanvas.font, 0, 0, 0, 255,
            255, 0, 33);

        if (GameScreen.shopIndex < this.extraData.length)
        {
            GameScreen.iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 2,
                this.iconFrame, 0, GameCanvas.graphics);
        }

        if (GameScreen.shopIndex >= 3)
        {
            GameScreen.iconSheet.draw(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 1,
                this.iconFrame, 0, GameCanvas.graphics);
        }

        this.iconFrame++;

        // Wraps the shared animation counter at the length of sequence 2.
        if (this.iconFrame >= GameScreen.iconSheet.animations[2].length)
        {
            this.iconFrame = 0;
        }

        // Shows a three-row window. Until shopIndex reaches 3, the first three entries are shown,
        // so extraData needs at least three entries. After that the window ends at the selection,
        // e.g. shopIndex 5 shows entries 3, 4 and 5 at bottomBound, +25 and +50.
        if (GameScreen.shopIndex < 3)
        {
            this.drawItemSlot(GameCanvas.graphics, this.itemListX, this.bottomBound,
                this.extraData[0]);
            this.drawItemSlot(GameCanvas.graphics, this.itemListX,
                (short) (this.bottomBound + 25), this.extraData[1]);
            this.drawItemSlot(GameCanvas.graphics, this.itemListX,
                (short) (this.bottomBound + 50), this.extraData[2]);
        } else
        {
            this.drawItemSlot(GameCanvas.graphics, this.itemListX, this.bottomBound,
                this.extraData[GameScreen.shopIndex - 2]);
            this.drawItemSlot(GameCanvas.graphics, this.itemListX,
                (short) (this.bottomBound + 25),
                this.extraData[GameScreen.shopIndex - 1]);
            this.drawItemSlot(GameCanvas.graphics, this.itemListX,
                (short) (this.bottomBound + 50),
                this.extraData[GameScreen.shopIndex]);
        }

        GameScreen.iconSheet.draw(GameCanvas.screenWidth / 2, GameScreen.listScroll, 4, 0,
            0, GameCanvas.graphics);

        String itemDesc = "";

        // Ids 47 to 52 take their text from shopTexts 0 to 5. Id 46 and ids above 52 leave the
        // description empty. Ids 45 and below index goodsNames.
        if (this.extraData[GameScreen.shopIndex] > 45)
        {
            switch (this.extraData[GameScreen.shopIndex])
            {
                case 47:
                    itemDesc = GameText.shopTexts[0];
                    break;

                case 48:
                    itemDesc = GameText.shopTexts[1];
                    break;

                case 49:
                    itemDesc = GameText.shopTexts[2];
                    break;

                case 50:
                    itemDesc = GameText.shopTexts[3];
                    break;

                case 51:
                    itemDesc = GameText.shopTexts[4];
                    break;

                case 52:
                    itemDesc = GameText.shopTexts[5];
                    break;
            }
        } else
        {
            itemDesc = GameScreen.inventory.goodsNames[this.extraData[GameScreen.shopIndex]];
        }

        GameCanvas.graphics.setClip(this.boxX, this.boxY, 100, 35);
        GameCanvas.graphics.setColor(16252808);
        byte line = this.drawWrappedText(itemDesc, (short) 100, this.boxX,
            (short) (this.boxY - this.textScroll), (short) 0);

        // Scroll the description upwards, restarting below the box at the end
        if (this.textScroll / this.lineHeight <= line)
        {
            this.textScroll++;
        } else
        {
            this.textScroll = -40;
        }

        // The countdown is decremented before it is tested, so setting showWarning to 20 shows the
        // box for 19 frames.
        if (GameScreen.warningTimer > 0)
        {
            GameScreen.warningTimer--;
        }

        if (GameScreen.warningTimer > 0)
        {
            GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            Painter.drawMessageBox(16251781, new String[]
                    {
                        "\u4e0d\u662f\u77ed\u4ee3\u7248"
                    }, 1);
        }
    }

    private void handleInput2()
    {
        if (GameCanvas.isPressed(49184))
        {
            warningTimer = 20;
        } else if (GameCanvas.isPressed(65536) || this.hitTestButton(null, 4))
        {
            GameScreen.shopIndex    = 0;
            GameScreen.listScroll    = GameScreen.inventory.firstRowY;
            // Each new selection restarts the description scroll at -charWidth.
            this.textScroll             = (byte) (-this.charWidth);
            this.setState(101);
        } else if (GameCanvas.isPressed(1028))
        {
            if (GameScreen.shopIndex > 0)
            {
                GameScreen.shopIndex--;
                this.textScroll = (byte) (-this.charWidth);
            }

            // listScroll stays between firstRowY and firstRowY + 50 in steps of 25, matching the
            // 25-pixel row spacing of the three-row window.
            if (GameScreen.listScroll > GameScreen.inventory.firstRowY && GameScreen.shopIndex < 2)
            {
                GameScreen.listScroll -= 25;
            }
        } else if (GameCanvas.isPressed(2304))
        {
            if (GameScreen.shopIndex < this.extraData.length - 1)
            {
                GameScreen.shopIndex++;
                this.textScroll = (byte) (-this.charWidth);
            }

            if (GameScreen.listScroll < GameScreen.inventory.firstRowY + 50 && GameScreen.shopIndex > 0)
            {
                GameScreen.listScroll += 25;
            }
        }
    }

    private void onDialogStart()
    {}

    private void onDialogEnd()
    {}

    private void drawDialog()
    {
        int mbaseX = 150;
        int mbaseY    = 180;

        Painter.drawBorderedRect(0, 16777215, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        switch (GameScreen.dialogState)
        {
            case 1:
                String[] head = new String[]
                    {
                        GameText.shopTexts[7]
                    };
                String[] menuBody = new String[]
                    {
                        "", "", "", ""
                    };

                // For entry 6 the loop writes rows 1 and 2 on every pass, and rows 0 and 3 stay
                // empty. For other entries, row i comes from dialogTexts[1][4 * menuIndex + i],
                // e.g. entry 2 uses 8 to 11. The box always has 1 + 4 + 2 = 7 lines.
                for (int i = 0; i < menuBody.length; i++)
                    if (GameScreen.dialogId == 6)
                    {
                        menuBody[1] = GameText.shopTexts[8];
                        menuBody[2] = GameText.itemNames[this.extraData[GameScreen.shopIndex]];
                    } else
                    {
                        menuBody[i] = GameText.dialogTexts[1][4 * GameScreen.dialogId + i];
                    }

                String[] tail = new String[]
                    {
                        GameText.shopTexts[9], GameText.shopTexts[10]
                    };
                String[] buffer = new String[head.length + menuBody.length
                    + tail.length];
                System.arraycopy(head, 0, buffer, 0, head.length);
                System.arraycopy(menuBody, 0, buffer, head.length, menuBody.length);
                System.arraycopy(tail, 0, buffer, head.length + menuBody.length,
                    tail.length);
                Painter.drawMessageBox(16251781, buffer, 1);
                break;

            case 2:
                Painter.drawMessageBox(16251781,
                    new String[]
                    {
                        GameText.shopTexts[13]
                    }, 0);
                break;

            case 3:
                Painter.drawMessageBox(16251781,
                    new String[]
                    {
                        GameText.shopTexts[11], GameText.shopTexts[12]
                    }, 1);
                break;
        }
    }

    private void applyAction()
    {
        switch (GameScreen.dialogId)
        {
            case 0:
                GameScreen.inventory.addSlot(0, 2);
                GameScreen.inventory.addSlot(5, 2);
                GameScreen.introCounter    = 0;
                GameScreen.introShown        = true;
                break;

            case 1:
                GameScreen.speedMultiplier    = 3;
                // 3 * 60 * 1000 = 180000.
                GameScreen.timeLimit       = 3 * 60 * 1000;
                break;

            case 2:
                GameScreen.speedMultiplier    = 6;
                GameScreen.timeLimit       = 3 * 60 * 1000;
                break;

            case 3:
                GameScreen.inventory.addSlot(0, 3);
                GameScreen.inventory.addSlot(1, 2);
                GameScreen.inventory.addSlot(5, 3);
                GameScreen.inventory.addSlot(6, 2);
                GameScreen.speedMultiplier    = 3;
                GameScreen.timeLimit       = 3 * 60 * 1000;
                this.player.gold += 1000;
                GameScreen.pauseFlag         = true;
                break;

            case 4:
                GameScreen.altSlotOn = true;
                break;

            case 5:
                GameScreen.altRewardOn = true;
                break;

            case 6:
                // Adds the item selected in the shop list, so extraData and shopIndex must still
                // match what the prompt showed.
                GameScreen.inventory.addSlot(this.extraData[GameScreen.shopIndex], 1);
                break;

            case 7:
                this.player.gold += 2000;
                break;

            case 8:
                GameScreen.turnActive = true;
                break;

            case 9:
                // Only maxLevel 7 or 8 raises the level. With any other value, health and mana
                // are still refilled below.
                if (GameScreen.maxLevel == 7)
                {
                    this.player.level += 2;
                } else if (GameScreen.maxLevel == 8)
                {
                    this.player.level += 3;
                    this.player.vulnerable             = false;
                    GameScreen.lastKey = 30000;
                }

                this.player.health    = this.player.maxHealth;
                this.player.mana= this.player.maxMana;

                if (this.player.mirrored)
                {
                    this.player.setState((byte) 0);
                } else
                {
                    this.player.setState((byte) 1);
                }

                break;

            case 10:
                GameScreen.seenTip = true;
                break;
        }
    }

    /** Back to the shop front, its list built again. */
    private void syncCursorToShop()
    {
        this.buildItemList();
        this.setState(110);
    }

    private void handleConfirm()
    {
        switch (GameScreen.dialogState)
        {
            // State 1 follows an accepted prompt and state 3 a declined one. Other states ignore
            // input.
            case 1:
                switch (GameScreen.dialogId)
                {
                    case 0:
                        if (GameCanvas.isPressed(49184))
                        {
                            this.setState(111);
                        }

                        break;

                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        // With entry 5 and a pending reward, state 256 is entered and the flag is
                        // cleared, so this path is taken once. Otherwise the list is rebuilt so it
                        // reflects flags set in applyAction.
                        if (GameCanvas.isPressed(49184))
                            if (GameScreen.dialogId == 5 && GameScreen.pendingReward)
                            {
                                this.setState(256);
                                GameScreen.pendingReward = false;
                            } else
                            {
                                this.buildItemList();
                                this.setState(110);
                            }

                        break;

                    case 7:
                        if (GameCanvas.isPressed(49184))
                        {
                            this.setState(107);
                        }

                        break;

                    case 8:
                        if (GameCanvas.isPressed(49184))
                        {
                            this.setState(105);
                        }

                        break;

                    case 9:
                        if (GameCanvas.isPressed(49184))
                        {
                            this.setState(256);
                        }

                        break;

                    case 10:
                        if (GameCanvas.isPressed(49184))
                        {
                            this.syncCursorToShop();
                        }

                        break;
                }

                break;

            case 3:
                switch (GameScreen.dialogId)
                {
                    case 0:
                        if (GameCanvas.isPressed(49184))
                        {
                            this.setState(50);
                        }

                        break;

                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        // Unlike the accepted branch, this goes to 110 without rebuilding the
                        // list, so extraData keeps its earlier contents.
                        if (GameCanvas.isPressed(49184))
                            if (GameScreen.dialogId == 5 && GameScreen.pendingReward)
                            {
                                this.setState(256);
                                GameScreen.pendingReward = false;
                            } else
                            {
                                this.setState(110);
                            }

                        break;

                    case 7:
                        if (GameCanvas.isPressed(49184))
                        {
                            this.setState(107);
                        }

                        break;

                    case 8:
                        if (GameCanvas.isPressed(49184))
                        {
                            this.setState(105);
                        }

                        break;

                    case 9:
                        if (GameCanvas.isPressed(49184))
                        {
                            this.setState(50);
                        }

                        break;

                    case 10:
                        if (GameCanvas.isPressed(49184))
                        {
                            this.setState(128);
                        }

                        break;
                }

                break;
        }
    }

    public void run()
    {
        while (true)
        {
            this.repaint();

            String content = null;

            // A prompt requested by open() is shown once, then the result is stored in screenState
            if (super.state == 77 && GameScreen.dialogState == 0)
            {
                // Entry 6 reads extraData at shopIndex, so buildItemList must have run and
                // produced a valid selection first.
                if (GameScreen.dialogId == 6)
                {
                    content = GameText.shopTexts[6]
                        + GameText.itemNames[this.extraData[GameScreen.shopIndex]] + " "
                        + GameScreen.inventory.goodsNames[this.extraData[GameScreen.shopIndex]];
                } else if (GameScreen.dialogId == 5 && !GameScreen.pendingReward)
                {
                    content = GameText.dialogTexts[0][6];
                } else
                {
                    content = GameText.dialogTexts[0][GameScreen.dialogId];
                }

                try
                {
                    this.dialog.prepare();
                    // actionLimits is indexed by menuIndex, so it needs an entry for every menu id
                    // passed to open(), 0 to 10.
                    boolean accepted = this.dialog.confirm(this, content, "0",
                            this.actionLimits[GameScreen.dialogId], GameScreen.leftSoftKey, GameScreen.rightSoftKey);

                    if (!accepted)
                    {
                        GameScreen.dialogState = 3;
                    } else
                    {
                        // Effects are applied only after the player accepts, and before
                        // screenState changes, so handleConfirm sees the new flags.
                        this.applyAction();
                        GameScreen.dialogState = 1;
                        this.onDialogStart();
                    }
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            try
            {
                Thread.sleep(80);
            } catch (Exception exc)
            {
                exc.printStackTrace();
            }
        }
    }

    public static class Painter
    {

        // Draws text wrapped to maxWidth; '$' forces a line break. Returns the number of line breaks.
        public static byte drawWrappedText(int color, String text, short maxWidth, short x, short y, short indent)
        {
            GameCanvas.graphics.setColor(color);
            char chars[] = text.toCharArray();
            // The width of one wide reference glyph sets the cell size for every character.
            byte charWidth = (byte)GameCanvas.font.charWidth('\u4EBA');
            byte lineHeight = (byte)GameCanvas.font.getHeight();
            int column = 0;
            byte lines = 0;
            short lineStart = x;
            short cursorX = (short)(x + indent);
            for(int k = 0; k < chars.length; k++)
            {
                column++;
                // A '$' always takes the break branch and is never drawn. Because cursorX includes
                // the accumulated half-cell shifts, narrow characters let more characters fit on a
                // line.
                if(column * charWidth + cursorX <= lineStart + maxWidth && chars[k] != '$')
                {
                    // digits, lower-case letters and punctuation only take half a cell
                    if(k > 0 && (chars[k - 1] >= '0' && chars[k - 1] <= '9' || chars[k - 1] == '.' || chars[k - 1] >= 'a' && chars[k - 1] <= 'z' || chars[k - 1] == '\uFF0C' || chars[k - 1] == '\u3002'))
                        cursorX -= charWidth / 2;
                } else
                {
                    // The character that did not fit starts the new line in column 1. The indent
                    // applies only to the first line, since cursorX resets to lineStart.
                    y += lineHeight;
                    cursorX = lineStart;
                    column = 1;
                    lines++;
                    if(chars[k] == '$')
                    {
                        // Pulls the line start back one cell, because the next character's column
                        // becomes 2 and adds one cell back. With lineStart 10 and cell 12 it lands
                        // at 10 - 12 + 12 + 2 = 12, like column 1 of a wrapped line.
                        cursorX -= charWidth;
                        continue;
                    }
                }
                // Example: cursorX 10, cell width 12, column 3 gives x = 10 + 24 + 2 = 36.
                GameCanvas.graphics.drawChar(chars[k], cursorX + (charWidth * (column - 1) + 2), y, 0);
            }

            return lines;
        }

        public static void drawPanel(int x, int y, int w, int h)
        {
            // Three nested fills draw a 1 px outer border, a 1 px white rim and the body. Two
            // lines then shade the inner bottom and right edges.
            GameCanvas.graphics.setColor(0x6D2455);
            GameCanvas.graphics.fillRect(x, y, w, h);
            GameCanvas.graphics.setColor(0xffffff);
            GameCanvas.graphics.fillRect(x + 1, y + 1, w - 2, h - 2);
            GameCanvas.graphics.setColor(0xffdbab);
            GameCanvas.graphics.fillRect(x + 2, y + 2, w - 4, h - 4);
            GameCanvas.graphics.setColor(0xB66D55);
            GameCanvas.graphics.drawLine(x + 1, (y + h) - 2, (x + w) - 2, (y + h) - 2);
            GameCanvas.graphics.drawLine((x + w) - 2, y + 1, (x + w) - 2, (y + h) - 2);
        }

        public static void drawPlainPanel(int x, int y, int w, int h)
        {
            GameCanvas.graphics.setColor(0x4F4704);
            GameCanvas.graphics.fillRect(x, y, w, h);
            GameCanvas.graphics.setColor(0xF7FB85);
            GameCanvas.graphics.fillRect(x + 1, y + 1, w - 2, h - 2);
            GameCanvas.graphics.setColor(0xB78C01);
            GameCanvas.graphics.fillRect(x + 2, y + 2, w - 4, h - 4);
        }

        public static void drawBorderedRect(int fillColor, int borderColor, int x, int y, int w, int h)
        {
            GameCanvas.graphics.setColor(fillColor);
            GameCanvas.graphics.fillRect(x, y, w, h);
            GameCanvas.graphics.setColor(borderColor);
            GameCanvas.graphics.drawRect(x + 1, y + 1, w - 3, h - 3);
        }

        // Centered message box; buttons selects which button labels are drawn below the lines.
        public static void drawMessageBox(int color, String lines[], int buttons)
        {
            // Picks the longest line by character count, not pixel width. Lines must hold at least
            // one entry, or lines[longest] throws.
            int longest = 0;
            for(int idx = 0; idx < lines.length; idx++)
                if(lines[longest].length() < lines[idx].length())
                    longest = idx;

            byte charWidth = (byte)GameCanvas.font.charWidth('\u4EBA');
            int extra = 0;
            if(buttons > 0)
                extra = 2;
            int rows = lines.length + extra;
            int boxWidth = GameCanvas.font.stringWidth(lines[longest]) + 6 + 10;
            // With buttons, two extra rows are added and each row grows by 2 px. Example: 3 lines,
            // font height 12 gives 5 rows of 14, so the box is 5 * 14 + 6 = 76 px tall.
            int rowHeight = GameCanvas.font.getHeight() + extra;
            int boxX = GameCanvas.screenWidth / 2 - boxWidth / 2;
            int boxY = GameCanvas.screenHeight / 2 - (rows * rowHeight) / 2;
            // The clip is left set to the box, so later drawing outside it is cut off until the
            // caller resets it.
            GameCanvas.graphics.setClip(boxX, boxY, boxWidth, rowHeight * rows + 6);
            GameCanvas.graphics.setColor(0x4F4704);
            GameCanvas.graphics.fillRect(boxX, boxY, boxWidth, rowHeight * rows + 6);
            GameCanvas.graphics.setColor(0xF7FB85);
            GameCanvas.graphics.fillRect(boxX + 1, boxY + 1, boxWidth - 2, (rowHeight * rows + 6) - 2);
            GameCanvas.graphics.setColor(0xB78C01);
            GameCanvas.graphics.fillRect(boxX + 2, boxY + 2, boxWidth - 4, (rowHeight * rows + 6) - 4);
            for(int row = 0; row < lines.length; row++)
                drawWrappedText(color, lines[row], (short)(boxWidth - 6), (short)(boxX + 3), (short)((boxY + 2) + row * rowHeight), (short)0);

            if(buttons == 1)
                drawWrappedText(color, GameText.buttonLabels[2], (short)(boxWidth - 6), (short)((boxX + boxWidth / 2) - charWidth), (short)((boxY + 2) + (rows - 1) * rowHeight), (short)0);
            if(buttons == 2)
            {
                drawWrappedText(color, GameText.buttonLabels[2], (short)(boxWidth - 6), (short)(boxX + 3), (short)((boxY + 2) + (rows - 1) * rowHeight), (short)0);
                // The second label is placed two cells plus 6 px left of the box's right edge.
                drawWrappedText(color, GameText.buttonLabels[1], (short)(boxWidth - 6), (short)(((boxX + boxWidth) - 2 * charWidth) - 6), (short)((boxY + 2) + (rows - 1) * rowHeight), (short)0);
            }
        }

        public static void drawTextBlock(int bgColor, int textColor, int x, int y, int width, String text)
        {
            // The background height comes from the total text width divided by the block width,
            // plus one line. Example: 250 px of text in width 100 gives 3 lines.
            int lineCount = GameCanvas.font.stringWidth(text) / width + 1;
            int lineHeight = GameCanvas.font.getHeight();
            GameCanvas.graphics.setColor(bgColor);
            GameCanvas.graphics.fillRect(x, y, width + 4, lineCount * lineHeight);
            GameCanvas.graphics.setColor(textColor);
            drawWrappedText(textColor, text, (short)width, (short)(x + 2), (short)(y + 2), (short)0);
        }

        public static void drawTextLines(int bgColor, int textColor, int x, int y, String lines[])
        {
            int longest = 0;
            for(int idx = 0; idx < lines.length; idx++)
                if(lines[longest].length() < lines[idx].length())
                    longest = idx;

            int textWidth = GameCanvas.font.stringWidth(lines[longest]);
            int lineHeight = GameCanvas.font.getHeight();
            GameCanvas.graphics.setColor(bgColor);
            GameCanvas.graphics.fillRect(x, y, textWidth + 4, lines.length * lineHeight);
            GameCanvas.graphics.setColor(textColor);
            for(int row = 0; row < lines.length; row++)
                drawWrappedText(textColor, lines[row], (short)textWidth, (short)(x + 2), (short)((y + 2) + row * lineHeight), (short)0);

        }

        public static void drawCaptionedBox(int x, int y, int w, int h, String text, int textColor)
        {
            GameCanvas.graphics.setColor(0x4F4704);
            GameCanvas.graphics.fillRect(x, y, w, h);
            GameCanvas.graphics.setColor(0xF7FB85);
            GameCanvas.graphics.fillRect(x + 1, y + 1, w - 2, h - 2);
            GameCanvas.graphics.setColor(0xB78C01);
            GameCanvas.graphics.fillRect(x + 2, y + 2, w - 4, h - 4);
            drawWrappedText(textColor, text, (short)(w - 8), (short)(x + 6), (short)(y + 6), (short)0);
            // The labels use the color left by drawWrappedText, which is textColor.
            GameCanvas.graphics.drawString(GameText.buttonLabels[2], x + 4, (y + h) - 3 - GameCanvas.font.getHeight(), 0);
            GameCanvas.graphics.drawString(GameText.buttonLabels[1], (x + w) - GameCanvas.font.stringWidth(GameText.buttonLabels[1]) - 4, (y + h) - 3 - GameCanvas.font.getHeight(), 0);
        }

        public static void drawSelectionBox(int x, int y, int w, int h, int itemHeight, int selected, String items[])
        {
            GameCanvas.graphics.setColor(0x4F4704);
            GameCanvas.graphics.fillRect(x, y, w, h);
            GameCanvas.graphics.setColor(0xF7FB85);
            GameCanvas.graphics.fillRect(x + 1, y + 1, w - 2, h - 2);
            GameCanvas.graphics.setColor(0xB78C01);
            GameCanvas.graphics.fillRect(x + 2, y + 2, w - 4, h - 4);
            if(itemHeight > 0)
            {
                GameCanvas.graphics.setColor(0);
                // The highlight sits behind the selected item, inside a list centered vertically
                // in the box. When itemHeight > 0, selected must index items.
                GameCanvas.graphics.fillRect((x + w / 2) - GameCanvas.font.stringWidth(items[selected]) / 2 - 3, (y + h / 2) - (items.length * itemHeight) / 2 + selected * itemHeight, GameCanvas.font.stringWidth(items[selected]) + 6, itemHeight);
                for(int row = 0; row < items.length; row++)
                {
                    GameCanvas.graphics.setColor(0xF7FB85);
                    GameCanvas.graphics.drawString(items[row], (x + w / 2) - GameCanvas.font.stringWidth(items[row]) / 2, ((y + h / 2) - (items.length * itemHeight) / 2 + itemHeight / 2 - GameCanvas.font.getHeight() / 2) + row * itemHeight, 0);
                }

            }
            // The button labels take the item colour, with or without items.
            GameCanvas.graphics.setColor(0xF7FB85);
            GameCanvas.graphics.drawString(GameText.buttonLabels[2], x + 4, (y + h) - 3 - GameCanvas.font.getHeight(), 0);
            GameCanvas.graphics.drawString(GameText.buttonLabels[1], (x + w) - GameCanvas.font.stringWidth(GameText.buttonLabels[1]) - 4, (y + h) - 3 - GameCanvas.font.getHeight(), 0);
        }

        public static void drawCircleOutline(int color, int cx, int cy, int radius)
        {
            GameCanvas.graphics.setColor(color);
            // A round rect whose arc equals its full size draws as a circle.
            GameCanvas.graphics.drawRoundRect(cx - radius, cy - radius, 2 * radius, 2 * radius, 2 * radius, 2 * radius);
        }

        public static void fillCircle(int color, int cx, int cy, int radius)
        {
            GameCanvas.graphics.setColor(color);
            GameCanvas.graphics.fillArc(cx - radius, cy - radius, 2 * radius, 2 * radius, 0, 360);
        }

        // Draws the w x h region of image starting at (srcX, srcY) at (x, y).
        public static void drawClippedImage(int x, int y, Image image, int srcX, int srcY, int w, int h)
        {
            GameCanvas.graphics.setClip(x, y, w, h);
            GameCanvas.graphics.drawImage(image, x - srcX, y - srcY, 0);
            // The clip is reset to the full screen, not to whatever clip was set before the call.
            GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }

        public static void drawGrid(int color, int x, int y, int w, int h)
        {
            GameCanvas.graphics.setColor(color);
            // Draws every second row and, below, every second column. The offsets include h and w
            // themselves when they are even.
            for(int offset = 0; offset < h + 1; offset += 2)
                GameCanvas.graphics.drawLine(x, y + offset, (x + w) - 1, y + offset);

            for(int offset = 0; offset < w + 1; offset += 2)
                GameCanvas.graphics.drawLine(x + offset, y, x + offset, (y + h) - 1);

        }

        // Moves value one step back toward the range 0..limit-1 when it lies outside.
        int stepTowards(int value, int limit)
        {
            // Example with limit 5: 7 becomes 6, -2 becomes -1, and 3 is returned unchanged.
            if(value >= limit)
                return value - 1;
            if(value < 0)
                return value + 1;
            return value;
        }
    }

}
