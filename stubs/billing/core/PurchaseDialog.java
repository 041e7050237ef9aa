package billing.core;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the operator's billing SDK. It bills nothing and shows nothing: every purchase is
 * answered as not bought.
 */
public class PurchaseDialog {

    public void prepare() {
    }

    /** Asks to buy content; always answers false, not bought. */
    public boolean confirm(Canvas owner, String content, String code, byte limit, int leftSoftKey, int rightSoftKey) {
        return false;
    }
}
