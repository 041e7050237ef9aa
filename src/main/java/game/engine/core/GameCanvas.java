package game.engine.core;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of the game's screen: holds the screen size, the Graphics of the frame being drawn, the
 * UI font, the current state and the key bits. Each paint runs one updateFrame(); the subclass's
 * run() is the loop thread that asks for the paints.
 */
public abstract class GameCanvas extends Canvas implements Runnable {

    public static int screenWidth;

    public static int screenHeight;

    /** Graphics of the frame being drawn; valid during updateFrame(). */
    public static Graphics graphics;

    /** The UI font. Set when the class loads, since the game's static fields read it. */
    public static Font font;

    /** Full-screen mode, applied when the canvas is shown. */
    public static boolean fullScreen;

    /** Keep the soft-key bar (normal mode) even when fullScreen is set. */
    public static boolean partialScreen;

    /** Keys held down (level) and keys pressed since the last frame (edge), as key bits. */
    private static int held, hit;

    static {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    public int state;

    public int previousState;

    /** Off-screen frame, kept between paints so a screen may redraw only a part of it. */
    private Image buffer;

    private Thread thread;

    protected GameCanvas() {
    }

    /** One frame of the game: draws the current state and handles its keys. */
    protected abstract void updateFrame();

    public void setScreenSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        buffer = Image.createImage(w, h);
        graphics = buffer.getGraphics();
    }

    /** Resets the clip to the whole screen and fills it with colour c, unless c is negative. */
    public static void clearScreen(int c) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (c >= 0) {
            graphics.setColor(c);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }
    }

    /** Forgets every key, so that a key held through a change of screen is not read after it. */
    public void setKeyCode(int code) {
        held = hit = 0;
    }

    /** True if a key of the mask was pressed since the last frame. */
    public static boolean isPressed(int mask) {
        return (hit & mask) != 0;
    }

    /** True while a key of the mask is held down (or was tapped since the last frame). */
    public static boolean isHeld(int mask) {
        return ((held | hit) & mask) != 0;
    }

    protected void paint(Graphics g) {
        if (buffer == null) {
            setScreenSize(getWidth(), getHeight());
        }
        updateFrame();
        hit = 0;
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /** Applies the screen mode and starts the loop thread once; keeps the state. */
    public void showNotify() {
        setFullScreenMode(fullScreen && !partialScreen);
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
        repaint();
    }

    public void hideNotify() {
    }

    protected void keyPressed(int keyCode) {
        int bit = keyBit(keyCode);
        held |= bit;
        hit |= bit;
    }

    /** A key held down repeats: each repeat counts as a new press. */
    protected void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    protected void keyReleased(int keyCode) {
        held &= ~keyBit(keyCode);
    }

    /**
     * The key bit of a key code: digits 0-9 are bits 0-9, then up, down, left, right, fire, the
     * left and right soft keys, # and *.
     */
    private int keyBit(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 1 << (keyCode - KEY_NUM0);
        }
        switch (keyCode) {
            case -6:
                return 1 << 15;
            case -7:
                return 1 << 16;
            case KEY_POUND:
                return 1 << 17;
            case KEY_STAR:
                return 1 << 18;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 1 << 10;
            case DOWN:
                return 1 << 11;
            case LEFT:
                return 1 << 12;
            case RIGHT:
                return 1 << 13;
            case FIRE:
                return 1 << 14;
        }
        return 0;
    }
}
