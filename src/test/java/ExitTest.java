import static org.junit.Assert.*;

import org.junit.Test;

/** Leaving the game from the title: Exit with its confirm and more-games pages, and More. */
public class ExitTest extends Handset {

    @Test
    public void exitAsksThenShowsMoreGamesThenEnds() throws Exception {
        toTitle();
        press(UP);
        press(FIRE);
        waitForState(4096);
        press(RIGHT_SOFT);
        waitForState(128);
        press(FIRE);
        waitForState(4096);
        press(LEFT_SOFT);
        frames(2);
        assertEquals("the more-games page", 4096, screen.state);
        assertTrue(gameShown());
        press(FIRE);
        waitForTheEnd();
    }
}
