import static org.junit.Assert.*;

import org.junit.Test;

/** More on the title asks first: no goes back to the title, yes connects and ends the game. */
public class MoreTest extends Handset {

    @Test
    public void moreAsksThenConnectsAndEnds() throws Exception {
        toTitle();
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitForState(131072);
        frames(3);
        assertTrue("the prompt waits for an answer", gameShown());
        press(RIGHT_SOFT);
        waitForState(128);
        press(FIRE);
        waitForState(131072);
        press(LEFT_SOFT);
        waitForTheEnd();
    }
}
