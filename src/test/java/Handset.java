import game.engine.core.GameCanvas;
import javax.microedition.lcdui.Canvas;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import static org.junit.Assert.assertEquals;

/** The game as a phone runs it: CMidlet started headless in MicroEmulator, driven by its keys. */
class Handset {

    static final int UP = -101, DOWN = -102, LEFT = -103, RIGHT = -104, FIRE = -105, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static GameScreen screen;

    private static DisplayAccess display;

    /** Starts the MIDlet once for the test class (each class runs in its own process). */
    static GameScreen start() throws Exception {
        if (screen == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "--device", "org/microemu/device/resizable/device.xml", "--resizableDevice", "240", "320", "CMidlet"});
            waitFor("the game's canvas", new Condition() {
                public boolean holds() {
                    return gameShown();
                }
            });
            display = MIDletBridge.getMIDletAccess().getDisplayAccess();
            screen = (GameScreen) display.getCurrent();
        }
        return screen;
    }

    /** True while the game's canvas is the phone's screen. */
    static boolean gameShown() {
        return MIDletBridge.getMIDletAccess() != null && MIDletBridge.getMIDletAccess().getDisplayAccess() != null
                && MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() instanceof GameScreen;
    }

    static void waitForTheEnd() throws InterruptedException {
        waitFor("the MIDlet to end", new Condition() {
            public boolean holds() {
                return !gameShown();
            }
        });
    }

    /** A field of the game screen, private ones too. */
    static Object get(String name) throws Exception {
        java.lang.reflect.Field f = GameScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(screen);
    }

    static int num(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, Condition c) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + (screen == null ? "" : ", state " + screen.state));
            }
            Thread.sleep(5);
        }
    }

    static void waitForState(final int state) throws InterruptedException {
        waitFor("state " + state, new Condition() {
            public boolean holds() {
                return screen.state == state;
            }
        });
    }

    private static int code(int key) {
        switch (key) {
            case UP: return screen.getKeyCode(Canvas.UP);
            case DOWN: return screen.getKeyCode(Canvas.DOWN);
            case LEFT: return screen.getKeyCode(Canvas.LEFT);
            case RIGHT: return screen.getKeyCode(Canvas.RIGHT);
            case FIRE: return screen.getKeyCode(Canvas.FIRE);
            default: return key;
        }
    }

    /** Presses and releases a key (a phone key code, or UP ... FIRE), and lets a frame read it. */
    static void press(int key) throws InterruptedException {
        hold(key, 0);
    }

    /** Holds a key down for ms milliseconds, then lets a frame read its release. */
    static void hold(int key, long ms) throws InterruptedException {
        display.keyPressed(code(key));
        waitFor("the key", new Condition() {
            public boolean holds() {
                return GameCanvas.isHeld(0x7ffff);
            }
        });
        Thread.sleep(ms);
        display.keyReleased(code(key));
        frames(1);
    }

    /** Holds a key down until the condition holds, repeating as a phone's key does, then releases it. */
    static void holdUntil(int key, String what, Condition c) throws InterruptedException {
        display.keyPressed(code(key));
        try {
            long end = System.currentTimeMillis() + 20000;
            while (!c.holds()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what + ", state " + screen.state);
                }
                Thread.sleep(100);
                display.keyRepeated(code(key));
            }
        } finally {
            display.keyReleased(code(key));
        }
        frames(1);
    }

    /** Waits until n frames have read the keys. */
    static void frames(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            waitFor("a frame", new Condition() {
                public boolean holds() {
                    return !GameCanvas.isHeld(0x7ffff);
                }
            });
            Thread.sleep(85);
        }
    }

    static int kind() throws Exception {
        java.lang.reflect.Field f = TileActor.class.getDeclaredField("kind");
        f.setAccessible(true);
        return ((Number) f.get(GameScreen.player)).intValue();
    }

    /** Waits until the hero stands (idle, either way), or the game leaves play. */
    static void standing() throws Exception {
        waitFor("the hero to stand", new Condition() {
            public boolean holds() {
                try {
                    return kind() <= 1 || screen.state != 256 && screen.state != 52;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /** Presses key for the tutorial step now shown, once the hero stands, and waits for the next. */
    static void tutorialStep(int key, final int next) throws Exception {
        standing();
        press(key);
        waitFor("tutorial step " + next, new Condition() {
            public boolean holds() {
                try {
                    return num("tutorialStep") == next || screen.state == 256;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /** A skill key, once its gauge is full. */
    static void skillStep(final int gauge, int key, int next) throws Exception {
        waitFor("gauge " + gauge, new Condition() {
            public boolean holds() {
                try {
                    return ((int[]) get("hitCounts"))[gauge] == 14;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        tutorialStep(key, next);
    }

    /** From the title, New game through the story pages and the movement tutorial into play. */
    static void newGame() throws Exception {
        press(FIRE);
        waitForState(51);
        while (screen.state == 51) {
            press(FIRE);
        }
        tutorial();
    }

    /** The movement tutorial, a step a key, into play. */
    static void tutorial() throws Exception {
        waitForState(52);
        tutorialStep(UP, 1);
        standing();
        press(DOWN);
        frames(1);
        tutorialStep(DOWN, 2);
        tutorialStep(LEFT, 3);
        tutorialStep(RIGHT, 4);
        tutorialStep(Canvas.KEY_NUM1, 5);
        tutorialStep(Canvas.KEY_NUM3, 6);
        tutorialStep(FIRE, 7);
        skillStep(0, Canvas.KEY_NUM9, 8);
        skillStep(1, Canvas.KEY_STAR, 9);
        skillStep(2, Canvas.KEY_NUM0, 10);
        skillStep(3, Canvas.KEY_POUND, 11);
        tutorialStep(FIRE, 12);
        tutorialStep(FIRE, 13);
        standing();
        press(FIRE);
        waitForState(256);
        standing();
    }

    /** Walks, a step a tap, until the hero stands within 6 px of x (facing the way he last went) or play stops. */
    static void walkTo(int x) throws Exception {
        for (int i = 0; i < 80 && screen.state == 256 && Math.abs(GameScreen.player.mapX - x) > 6; i++) {
            standing();
            press(GameScreen.player.mapX < x ? RIGHT : LEFT);
        }
        if (screen.state == 256) {
            standing();
        }
    }

    /** From the start room, down through its thin floor into the room below. */
    static void toRoom4() throws Exception {
        for (int i = 0; i < 4 && GameScreen.level.levelId == 1; i++) {
            walkTo(204);
            press(DOWN);
            press(DOWN);
            standing();
        }
        waitFor("the room below", inRoom(4));
        waitForState(256);
        standing();
    }

    /** Jumps up from x, platform by platform, until the hero leaves the room by its top for level. */
    static void climbTo(int x, int level) throws Exception {
        for (int i = 0; i < 20 && GameScreen.level.levelId != level; i++) {
            if (Math.abs(GameScreen.player.mapX - x) > 6) {
                walkTo(x);
            }
            press(UP);
            standing();
        }
        waitFor("level " + level, inRoom(level));
        waitForState(256);
        standing();
    }

    /** Presses fire until the dialogue or text screen shown is left for play. */
    static void readOn() throws Exception {
        for (int i = 0; i < 60 && screen.state != 256; i++) {
            press(FIRE);
        }
        assertEquals(256, screen.state);
    }

    static Condition inRoom(final int level) {
        return new Condition() {
            public boolean holds() {
                return GameScreen.level.levelId == level;
            }
        };
    }

    /** From play in the start room, east into room 2 and past its story. */
    static void toRoom2() throws Exception {
        holdUntil(RIGHT, "room 2", inRoom(2));
        waitForState(112);
        readOn();
    }

    /** From launch into play after a new game, once for the test class. */
    static void toPlay() throws Exception {
        if (screen == null) {
            toTitle();
            newGame();
        }
        assertEquals(256, screen.state);
    }

    static Opponent boss;

    /** From launch to play in the last boss's room, once for the test class. */
    static void bossRoom() throws Exception {
        if (screen == null) {
            toTitle();
            newGame();
            toRoom2();
            holdUntil(RIGHT, "room 6", inRoom(6));
            waitForState(112);
            readOn();
            holdUntil(RIGHT, "the boss's room", inRoom(182));
            waitFor("play or a dialogue", new Condition() {
                public boolean holds() {
                    return screen.state == 256 || screen.state == 112;
                }
            });
            readOn();
            boss = (Opponent) GameScreen.actors.elementAt(0);
        }
        assertEquals(256, screen.state);
    }

    /** A step toward the enemy, or a blow with 5 once the hero faces it within reach. */
    static void strike(TileActor enemy) throws Exception {
        Player2 hero = GameScreen.player;
        int dx = enemy.mapX - hero.mapX;
        if (Math.abs(dx) > 24 || (dx > 0) != hero.mirrored) {
            press(dx > 0 ? RIGHT : LEFT);
        } else {
            press(FIRE);
        }
    }

    /** Fights the boss with 5 until the duel starts (at 20 % of its HP). */
    static void bringOnTheDuel() throws Exception {
        for (int i = 0; i < 300 && screen.state != 111; i++) {
            standing();
            if (screen.state == 111) {
                break;
            }
            strike(boss);
        }
        waitForState(111);
    }

    static void waitForInput() throws Exception {
        waitFor("the digits", new Condition() {
            public boolean holds() {
                try {
                    return num("gameState") == 1 && get("sequence") != null || screen.state != 111;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /** From launch, with sound off, to the title menu. */
    static void toTitle() throws Exception {
        start();
        waitForState(16);
        press(RIGHT_SOFT);
        waitForState(128);
    }
}
