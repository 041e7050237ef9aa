import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet entry point. Manages application lifecycle and hosts
 * the single GameScreen instance.
 */
public class CMidlet extends MIDlet {

    GameScreen canvas;

    /** Singleton reference for cross-screen access. */
    static CMidlet instance = null;

    public CMidlet() {
        // Set on construction so other screens can reach platformRequest and notifyDestroyed
        // through the static reference.
        instance = this;
    }

    protected void destroyApp(boolean unconditional)
            throws MIDletStateChangeException {
        // No action needed
    }

    protected void pauseApp() {
        canvas.hideNotify();
    }

    protected void startApp() throws MIDletStateChangeException {
        // The canvas is built only on the first start. Later starts after a pause resume the same
        // canvas through showNotify, which keeps its state.
        if (canvas == null) {
            canvas = new GameScreen();
            Display.getDisplay(this).setCurrent(canvas);
        } else {
            canvas.showNotify();
        }
    }

    /**
     * Tell the application manager that the MIDlet has exited.
     */
    public void exitApp() {
        notifyDestroyed();
    }
}
