/*
 * Plays a new game from the title through loading, the story and the movement tutorial, then
 * checks walking, jumping, room changes and the world map. play() sets up only while no screen
 * exists, so the three tests share one session. They run in name order, and the hero's position
 * carries from one test to the next. Every test must begin in play, state 256.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** New game: loading, story, movement tutorial, play, room change and the world map. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest extends Handset {

    @Before
    public void play() throws Exception {
        if (screen == null) {
            toTitle();
            press(FIRE);
            waitForState(16384);
            waitForState(51);
            assertEquals(1, GameScreen.level.levelId);
            assertEquals(88, GameScreen.player.mapX);
            // Three fires page through state 51 to the tutorial in state 52.
            press(FIRE);
            press(FIRE);
            press(FIRE);
            waitForState(52);
            press(Canvas.KEY_NUM7);
            assertEquals("a wrong key does nothing", 0, num("tutorialStep"));
            tutorial();
            Player2 hero = GameScreen.player;
            assertEquals(200, hero.maxHealth);
            assertEquals(500, hero.gold);
            assertEquals(1, hero.level);
        }
        assertEquals(256, screen.state);
    }

    @Test
    public void theHeroWalksJumpsAndChangesRooms() throws Exception {
        Player2 hero = GameScreen.player;
        int y = hero.mapY;
        // Screen y grows downward, so a jump lowers mapY.
        press(UP);
        assertTrue("jumps", hero.mapY < y);
        standing();
        assertTrue("lands", hero.mapY <= y);
        holdUntil(RIGHT, "room 2", inRoom(2));
        assertTrue("the camera followed", GameScreen.level.getScrollPxX() == 0);
        waitForState(112);
        // tileStates is indexed from room 1 at index 0, so room 2's entry is index 1; 2 marks a
        // visited room.
        assertEquals("the first visit is marked", 2, GameScreen.level.tileStates[1]);
        // State 112 shows the first-visit text, and fire pages on until play resumes.
        while (screen.state == 112) {
            press(FIRE);
        }
        assertEquals(256, screen.state);
        assertTrue("placed at the west edge", hero.mapX < 40);
        standing();
        holdUntil(LEFT, "room 1", inRoom(1));
        waitForState(256);
        assertTrue("placed at the east edge", hero.mapX > 400);
        assertEquals(240, GameScreen.level.getScrollPxX());
        // Down twice on the drop-through floor leads to the room below.
        while (hero.mapX > 206 || hero.mapX < 186) {
            // Moves one press at a time until mapX lies within 186..206.
            press(hero.mapX > 206 ? LEFT : RIGHT);
        }
        standing();
        press(DOWN);
        press(DOWN);
        waitFor("the room below", inRoom(4));
        waitForState(256);
        // The hero enters room 4 near the top (mapY < 100) and falls below 200 before landing.
        assertTrue(hero.mapY < 100);
        waitFor("the landing", new Condition() {
            public boolean holds() {
                return hero.mapY > 200;
            }
        });
        standing();
        int x = hero.mapX;
        press(RIGHT);
        assertTrue("landed facing left, the right key walks right", hero.mapX > x);
    }

    @Test
    public void theRoomsBelowAndAboveLeadBackToTheStartRoom() throws Exception {
        climbTo(107, 1);
        climbTo(155, 8);
        press(DOWN);
        press(DOWN);
        waitFor("the start room", inRoom(1));
        waitForState(256);
    }

    @Test
    public void theWorldMapScrollsToItsEdgesAndReturns() throws Exception {
        press(RIGHT_SOFT);
        waitForState(100);
        for (int i = 0; i < 3; i++) {
            press(LEFT);
        }
        // Three lefts push past the edge, and scrollX clamps at 0 without going negative.
        assertEquals("stops at the edge", 0, GameScreen.level.scrollX);
        press(RIGHT);
        assertTrue(GameScreen.level.scrollX > 0);
        press(RIGHT_SOFT);
        waitForState(256);
    }
}
