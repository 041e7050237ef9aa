import game.engine.core.GameCanvas;
import javax.microedition.lcdui.Canvas;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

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
                    return MIDletBridge.getMIDletAccess() != null && MIDletBridge.getMIDletAccess().getDisplayAccess() != null
                            && MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() instanceof GameScreen;
                }
            });
            display = MIDletBridge.getMIDletAccess().getDisplayAccess();
            screen = (GameScreen) display.getCurrent();
        }
        return screen;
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

    /** From launch, with sound off, to the title menu. */
    static void toTitle() throws Exception {
        start();
        waitForState(16);
        press(RIGHT_SOFT);
        waitForState(65536);
        press(RIGHT_SOFT);
        waitForState(128);
    }
}
