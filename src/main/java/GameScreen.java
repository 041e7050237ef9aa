import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class GameScreen
  extends engine.core.ui.GameCanvas
{
  MainMidlet midlet;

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

  private int itemIndex;

  private int columnsDrawn;

  private int barWidth;

  static boolean animG;

  engine.core.ui.ResourceLoader resources = new engine.core.ui.ResourceLoader();

  Image[] icons = new Image[5];

  private int menuIndex;

  private int stateIndex;

  private int spawnTimer;

  private int speed;

  private int timeLeft;

  private String[] helpLines;

  private String[] aboutLines;

  private String[] menuLabels;

  boolean paused;

  final int trayCount;

  int[] playerHits;

  int score;

  private final int[][] titleLayout;

  private final int[][] menuLayout;

  private final int[][] optionsLayout;

  private final int[][] storeLayout;

  private final int[][] helpLayout;

  private final int[][] endLayout;

  private final int[][] gameLayout;

  private final int[][] levelLayout;

  private final int[][] shopLayout;

  private int[][] activeLayout;

  static int[][] currentMenu;

  private final int[][] storeMenuLayout;

  private final int[][] optionsMenuLayout;

  static final int[][] titleMenuLayout = { { 3, 8 }, { 0, 9 }, { 3, 10 } };

  static final int[][] pauseMenuLayout = { { 0, 11 }, { 3, 12 } };

  static final int[][] menuLayoutC = { { 0, 65 } };

  private final int[][] helpMenuLayout;

  private final int[][] endMenuLayout;

  static final int[][] menuLayoutD = { { 3, 33 }, { 0, 34 }, { 3, 35 },
      { 0, 36 }, { 3, 37 } };

  private final int[][] levelMenuLayout;

  private final int[][] pauseLayout;

  static final int[][] defaultTable = { { 0, 50 } };

  static final int[][] menuLayoutF = { { 0, 51 }, { 0, 52 } };

  private final int[][] buyLayout;

  private final int[][] confirmLayout;

  private final int[][] exitLayout;

  private final int[][] soundLayout;

  private final int[][] creditsLayout;

  int[] hitCounts;

  int[] missCounts;

  private int lineY;

  private int scrollTicks;

  private int scrollIndex;

  byte difficulty;

  byte buyCount;

  byte mapWidth;

  byte mapHeight;

  static Image splashImage = null;

  static int animFrame;

  int roomIndex;

  boolean paintFlag;

  byte cameraX;

  static short messageCode = -1;

  static short totalTiles = 0;

  int[] slotValues;

  int[] slotTargets;

  int[] slotSpeeds;

  private int wipeWidth;

  private int flashTick;

  int bonusTotal;

  private final byte levelBase;

  byte menuIndex2;

  boolean inventoryOpen;

  byte cursor;

  byte bonusFlag;

  byte dropCount;

  byte gapSize;

  boolean menuActive;

  byte activeLevel;

  int mapIndex;

  static byte cursorRow = 0;

  static byte selectedSlot = 0;

  static short[] levelScores = null;

  String[] mapNames;

  byte hintId;

  byte[] extraData;

  static byte level2 = 1;

  byte itemOffset;

  byte levelStars;

  private static boolean exitRequested = false;

  static byte statCount = 0;

  final String website;

  private int[] columnOffsets;

  String[] creditLines;

  Image logoImage;

  static boolean pauseRequested = false;

  boolean intervalReady;

  boolean pendingShop;

  byte cursorPos;

  private boolean[] flags;

  byte facing;

  static boolean sfxOn = false;

  static boolean animH;

  private final byte keyLeft;

  private final byte keyRight;

  private final byte keyUp;

  private final byte keyDown;

  public static MapView mapView;

  public static Actor player;

  public static Inventory inventory;

  public static Vector actors;

  public static Vector effects;

  public static Vector listC;

  public static Vector bullets;

  public static Vector effects2;

  private engine.core.ui.AnimatedSprite animator;

  public final byte shopCount;

  static final byte ROW_HEIGHT = 36;

  private final byte jumpHeight;

  private final byte gravity;

  static boolean showAlert;

  private final byte thresholdB;

  private byte tickPhase;

  private Image backdropImage;

  private Image imageA;

  private Image overlayImage;

  private int fadeLevel;

  private int fadeTarget;

  private byte animTick;

  private byte fadeStage;

  static engine.core.ui.AnimatedSprite font;

  static engine.core.ui.AnimatedSprite iconFont;

  static Image backBuffer;

  int itemY;

  private byte cursorDelta;

  byte slotCount;

  byte slotIndex;

  public static engine.core.ui.AnimatedSprite healthIcon;

  public static engine.core.ui.AnimatedSprite coinIcon;

  int digitWidth;

  short cameraY;

  short bossX;

  short bossY;

  Image image;

  static byte soundTick = 0;

  byte lastSoundId;

  byte bossTimer;

  private final byte hintTimer;

  private final byte slideSpeed;

  private final byte fxStep;

  private final byte codeAfter;

  private final byte codeBeta;

  private final byte codeGamma;

  private final byte codeDelta;

  private final byte codeEpsilon;

  private final byte codeZeta;

  private final byte codeEta;

  private final byte codeTheta;

  private final byte codeIota;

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

  private final byte thresholdC;

  private final byte thresholdD;

  private final byte thresholdE;

  private int waveIndex;

  /**
   * Evaluated once when this class is initialized, so GameCanvas.mainFont must already be set by
   * then, and later font changes are not reflected.
   */
  static int halfHeight = engine.core.ui.GameCanvas.mainFont.getHeight() / 2;

  private int slideX;

  private int slideY;

  private int slideStep;

  private final byte codeJ;

  private final byte codeK;

  private final byte codeL;

  private final int[] timers;

  engine.core.ui.MenuPanel menuPanel;

  String[] levelNames;

  String[] shopLabels;

  int lives;

  int missTotal;

  int bossHp;

  int bonusCount;

  int trapCount;

  boolean winFlag;

  boolean autoRecover;

  boolean animB;

  boolean animD;

  long lastTickTime;

  final long endTime;

  static short[][] mapA;

  static short[][] damageTable;

  static short[][] layoutTable;

  static short[][] mapC;

  static short[][] mapD;

  static final int[][] spriteFrames = { { 12, 0, 12, 0, 12, 0, 12, 0 },
      { 37, 1, 42, 1, 13, 1, 21, 1 }, { 37, 2, 42, 2, 13, 2, 21, 2 },
      { 37, 3, 42, 3, 13, 3, 21, 3 }, { 37, 4, 42, 4, 13, 4, 21, 4 },
      { 38, 5, 43, 5, 17, 5, 25, 5 }, { 39, 6, 43, 6, 18, 6, 26, 6 },
      { 40, 7, 44, 7, 19, 7, 27, 7 }, { 41, 8, 42, 8, 20, 8, 28, 8 } };

  private final int[][] pathTable;

  static short[][] costTable;

  static int starCount;

  static int rewardTotal;

  String versionCode;

  extras.data.Resource tileSheet;

  private static final int MAX_TIME = 77;

  private static int hitStreak = 0;

  private static int comboCount = 0;

  private static int shotCount = 0;

  byte[] indexList;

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

  private static boolean soundOn = false;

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
  public boolean isButtonPressed(String label, int index) {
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
          59, 190, 121, 21, engine.core.ui.GameCanvas.screenWidth / 2 - 70, engine.core.ui.GameCanvas.screenHeight / 2 - 50, 70, 20,
          engine.core.ui.GameCanvas.screenWidth / 2 - 70, engine.core.ui.GameCanvas.screenHeight / 2 - 50 + 20, 70, 20,
          engine.core.ui.GameCanvas.screenWidth / 2 - 70, engine.core.ui.GameCanvas.screenHeight / 2 - 50 + 40, 70, 20,
          engine.core.ui.GameCanvas.screenWidth / 2 - 70, engine.core.ui.GameCanvas.screenHeight / 2 - 50 + 60, 70, 20,
          engine.core.ui.GameCanvas.screenWidth / 2 + 25, engine.core.ui.GameCanvas.screenHeight / 2 - 50, 20, 20,
          engine.core.ui.GameCanvas.screenWidth / 2 + 52, engine.core.ui.GameCanvas.screenHeight / 2 - 50, 20, 20,
          engine.core.ui.GameCanvas.screenWidth / 2 + 25, engine.core.ui.GameCanvas.screenHeight / 2 - 50 + 20, 20, 20,
          engine.core.ui.GameCanvas.screenWidth / 2 + 52, engine.core.ui.GameCanvas.screenHeight / 2 - 50 + 20, 20, 20,
          engine.core.ui.GameCanvas.screenWidth / 2 + 25, engine.core.ui.GameCanvas.screenHeight / 2 - 50 + 40, 20, 20,
          engine.core.ui.GameCanvas.screenWidth / 2 + 52, engine.core.ui.GameCanvas.screenHeight / 2 - 50 + 40, 20, 20,
          engine.core.ui.GameCanvas.screenWidth / 2 - 7, engine.core.ui.GameCanvas.screenHeight / 2 - 90, 14, 14,
          engine.core.ui.GameCanvas.screenWidth / 2 - 7, engine.core.ui.GameCanvas.screenHeight / 2 + 95, 14, 14,
          engine.core.ui.GameCanvas.screenWidth / 2 + 18, engine.core.ui.GameCanvas.screenHeight / 2 - 47, 12, 10,
          engine.core.ui.GameCanvas.screenWidth / 2 + 18, engine.core.ui.GameCanvas.screenHeight / 2 - 24, 12, 10,
          engine.core.ui.GameCanvas.screenWidth / 2 - 75, engine.core.ui.GameCanvas.screenHeight / 2 - 52, 150, 24,
          engine.core.ui.GameCanvas.screenWidth / 2 - 75, engine.core.ui.GameCanvas.screenHeight / 2 - 52 + 25, 150, 24,
          engine.core.ui.GameCanvas.screenWidth / 2 - 75, engine.core.ui.GameCanvas.screenHeight / 2 - 52 + 50, 150, 24,
          engine.core.ui.GameCanvas.screenWidth / 2 - 8, engine.core.ui.GameCanvas.screenHeight / 2 - 62, 14, 10,
          engine.core.ui.GameCanvas.screenWidth / 2 - 8, engine.core.ui.GameCanvas.screenHeight / 2 + 22, 14, 10,
          engine.core.ui.GameCanvas.screenWidth / 2 - 84, engine.core.ui.GameCanvas.screenHeight / 2 - 125, 30, 30,
          engine.core.ui.GameCanvas.screenWidth / 2 - 84 + 47, engine.core.ui.GameCanvas.screenHeight / 2 - 125, 30, 30,
          engine.core.ui.GameCanvas.screenWidth / 2 - 84 + 94, engine.core.ui.GameCanvas.screenHeight / 2 - 125, 30, 30,
          engine.core.ui.GameCanvas.screenWidth / 2 - 84 + 141, engine.core.ui.GameCanvas.screenHeight / 2 - 125, 30, 30,
          engine.core.ui.GameCanvas.screenWidth / 2 - 32, engine.core.ui.GameCanvas.screenHeight / 2 - 36, 62, 17,
          engine.core.ui.GameCanvas.screenWidth / 2 - 32, engine.core.ui.GameCanvas.screenHeight / 2 - 36 + 18, 62, 17,
          engine.core.ui.GameCanvas.screenWidth / 2 - 32, engine.core.ui.GameCanvas.screenHeight / 2 - 36 + 36, 62, 17,
          engine.core.ui.GameCanvas.screenWidth / 2 - 75, engine.core.ui.GameCanvas.screenHeight / 2 - 52, 150, 25,
          engine.core.ui.GameCanvas.screenWidth / 2 - 75, engine.core.ui.GameCanvas.screenHeight / 2 - 52 + 25, 150, 25,
          engine.core.ui.GameCanvas.screenWidth / 2 - 75, engine.core.ui.GameCanvas.screenHeight / 2 - 52 + 50, 150, 25,
          engine.core.ui.GameCanvas.screenWidth / 2 - 75, engine.core.ui.GameCanvas.screenHeight / 2 - 52 + 75, 150, 25,
          engine.core.ui.GameCanvas.screenWidth / 2 - 75, engine.core.ui.GameCanvas.screenHeight / 2 - 52 + 100, 150, 25,
          engine.core.ui.GameCanvas.screenWidth / 2 - 8, engine.core.ui.GameCanvas.screenHeight / 2 - 62, 14, 10,
          engine.core.ui.GameCanvas.screenWidth / 2 - 8, engine.core.ui.GameCanvas.screenHeight / 2 + 74, 14, 10 };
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
    int[] positions = { 0, engine.core.ui.GameCanvas.screenHeight - buttonHeight - margin,
        engine.core.ui.GameCanvas.screenWidth - buttonWidth - margin,
        engine.core.ui.GameCanvas.screenHeight - buttonHeight - margin,
        (engine.core.ui.GameCanvas.screenWidth - buttonWidth) / 2 - margin,
        engine.core.ui.GameCanvas.screenHeight - buttonHeight - margin,
        (engine.core.ui.GameCanvas.screenWidth - buttonWidth) / 2 - margin,
        engine.core.ui.GameCanvas.screenHeight - buttonHeight - margin - 10,
        (engine.core.ui.GameCanvas.screenWidth - buttonWidth) / 2 - margin,
        engine.core.ui.GameCanvas.screenHeight - buttonHeight / 2 - margin - 75 };
    // The hit box is 46 by 36, larger than the 40 by 20 button. On a 240 by 320 screen, index 1
    // sits at 194, 294 and matches x from 195 to 239 and y from 295 to 329, so the box reaches
    // past the screen bottom. Index 0 starts at x 0, so its leftmost column never matches.
    return isPointInRect(pointerX, pointerY, positions[2 * index], positions[2 * index + 1],
        buttonWidth + margin, buttonHeight + margin + 10);
  }
}
