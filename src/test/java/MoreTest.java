import static org.junit.Assert.*;

import org.junit.Test;

/** More on the title connects and ends the game. */
public class MoreTest extends Handset {

    @Test
    public void moreConnectsAndEnds() throws Exception {
        toTitle();
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitForTheEnd();
    }
}
