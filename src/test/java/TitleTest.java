/*
 * Checks the launch prompt and the title menu: cursor wrap, options, help, about and pausing. No
 * test order is fixed. The one launch happens in title() while no screen exists. Each test puts
 * the title cursor back on row 0, since the next test counts its presses from there.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** From launch to the title menu, what the title offers, and a pause. */
public class TitleTest extends Handset {

    @Before
    public void title() throws Exception {
        if (screen == null) {
            start();
            waitForState(16);
            press(Canvas.KEY_NUM1);
            assertEquals("another key does nothing at the sound prompt", 16, screen.state);
            toTitle();
        }
        assertEquals(128, screen.state);
    }

    @Test
    public void theMenuMovesWithWrap() throws Exception {
        assertEquals(0, num("fadeStage"));
        // The title has rows 0 to 6. Up from 0 wraps to 6, and two downs from 6 give 0 and then 1.
        press(UP);
        assertEquals(6, num("fadeStage"));
        press(DOWN);
        press(DOWN);
        assertEquals(1, num("fadeStage"));
        press(UP);
    }

    @Test
    public void optionsToggleAndApplyOnOk() throws Exception {
        for (int i = 0; i < 3; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitForState(2097152);
        boolean autoHp = ((boolean[]) get("toggles"))[0];
        press(RIGHT);
        assertEquals(!autoHp, ((boolean[]) get("toggles"))[0]);
        press(DOWN);
        press(DOWN);
        press(LEFT);
        assertTrue("music on", GameScreen.soundEnabled);
        // Options has three rows: a third down from row 0 comes back to row 0.
        press(DOWN);
        assertEquals("rows wrap", 0, screen.iconIndex);
        press(RIGHT_SOFT);
        assertEquals("right soft does not leave", 2097152, screen.state);
        // Only left soft applies the options and leaves. The sound setting then starts the tune.
        press(LEFT_SOFT);
        waitForState(128);
        assertTrue(GameScreen.soundEnabled);
        assertNotNull("the tune was started", screen.musicPlayer);
        // Three ups take the cursor from row 3 back to 0.
        press(UP);
        press(UP);
        press(UP);
    }

    @Test
    public void helpAndAboutScrollAndGoBack() throws Exception {
        // Help is row 4 (state 8) and about is row 5 (state 32). After each screen, the same
        // number of ups returns the cursor to row 0.
        int[] entries = {4, 5};
        int[] states = {8, 32};
        for (int k = 0; k < 2; k++) {
            for (int i = 0; i < entries[k]; i++) {
                press(DOWN);
            }
            press(FIRE);
            waitForState(states[k]);
            // The scroll is reset first so the check starts from the top. One down moves a whole
            // row of perRow cells.
            screen.textBox.scrollPos = 0;
            press(DOWN);
            assertTrue("scrolled down", screen.textBox.scrollPos >= screen.textBox.perRow);
            int at = screen.textBox.scrollPos;
            press(UP);
            assertTrue("scrolled up", screen.textBox.scrollPos < at);
            press(RIGHT_SOFT);
            waitForState(128);
            for (int i = 0; i < entries[k]; i++) {
                press(UP);
            }
        }
    }

    @Test
    public void aPauseShowsThePauseScreenAndResumesTheSameScreen() throws Exception {
        press(DOWN);
        // pauseApp leads to the pause screen (2048), where fire is ignored and right soft resumes.
        // startApp keeps the same canvas current, with the cursor still on row 1.
        MIDletBridge.getMIDletAccess().pauseApp();
        waitForState(2048);
        press(FIRE);
        assertEquals("only right soft resumes", 2048, screen.state);
        press(RIGHT_SOFT);
        waitForState(128);
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(screen, MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent());
        assertEquals(128, screen.state);
        assertEquals(1, num("fadeStage"));
        press(UP);
    }
}
