import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** More on the title connects and ends the game. */
public class MoreTest extends Handset {

    @Test
    public void moreConnectsAndEnds() throws Exception {
        toTitle();
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitFor("the MIDlet to end", new Condition() {
            public boolean holds() {
                return !(MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() instanceof GameScreen);
            }
        });
    }
}
