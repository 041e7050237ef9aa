/*
 * Plays a new game into room 2 and checks what collecting does there. A chest's stone reaches the
 * inventory, the scroll count reaches three, gold is added, and opened chests and read scrolls
 * stay gone after the room is left and re-entered. has searches the inventory slots for a group
 * id, and opened waits until GameScreen.collected holds a given number of chest records. The test
 * ends by checking that the merchant's tier rises once the hero reaches room 6.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Collecting: an item from a chest, scrolls, gold, and a chest that opens once only. */
public class CollectTest extends Handset {

    /**
     * Matches on groupId only; the slot's count plays no part.
     */
    private static boolean has(int id) {
        for (int i = 0; i < GameScreen.inventory.slots.size(); i++) {
            if (((TileSlot) GameScreen.inventory.slots.elementAt(i)).groupId == id) {
                return true;
            }
        }
        return false;
    }

    private static void opened(final int chests) throws InterruptedException {
        waitFor(chests + " chests opened", new Condition() {
            public boolean holds() {
                // collected is null until a chest opens, and it grows by one record per chest.
                return GameScreen.collected != null && GameScreen.collected.length == chests;
            }
        });
    }

    @Test
    public void chestsScrollsAndGoldAreCollectedOnce() throws Exception {
        toTitle();
        newGame();
        toRoom2();
        Player2 hero = GameScreen.player;
        walkTo(36);
        // Faces the chest at x 36, then fires to open it.
        press(RIGHT);
        press(FIRE);
        opened(1);
        // Compares the first chest's record element by element.
        assertArrayEquals(new short[] {2, 4, 15}, GameScreen.collected[0]);
        assertEquals("the chest drops the element stone", 1, GameScreen.pickups.size());
        assertFalse(has(45));
        walkTo(72);
        waitFor("the stone picked up", new Condition() {
            public boolean holds() {
                return GameScreen.pickups.isEmpty();
            }
        });
        assertTrue(has(45));
        assertEquals(45, GameScreen.messageCode);
        waitForState(112);
        readOn();
        walkTo(140);
        assertEquals("three scrolls", 3, GameScreen.scrollsFound);
        assertEquals(1, GameScreen.scrolls[0]);
        readOn();
        // Gold is read just before the second chest so that the check stays relative: afterwards
        // it must be exactly 300 more.
        int gold = hero.gold;
        walkTo(144);
        press(RIGHT);
        press(FIRE);
        opened(2);
        walkTo(168);
        waitFor("the gold picked up", new Condition() {
            public boolean holds() {
                return GameScreen.pickups.isEmpty();
            }
        });
        assertEquals(gold + 300, hero.gold);
        assertEquals(100, GameScreen.messageCode);
        // Leaving for room 1 and coming back rebuilds room 2 from the saved state. That is what
        // the empty mapItems check relies on.
        holdUntil(LEFT, "room 1", inRoom(1));
        waitForState(256);
        holdUntil(RIGHT, "room 2", inRoom(2));
        waitForState(256);
        assertEquals("opened chests and read scrolls do not come back", 0, GameScreen.mapItems.size());
        // Three scrolls raise the merchant's tier once the hero reaches the market.
        assertEquals(1, GameScreen.shopLevel);
        holdUntil(RIGHT, "room 6", inRoom(6));
        waitForState(112);
        readOn();
        waitFor("the next shop tier", new Condition() {
            public boolean holds() {
                return GameScreen.shopLevel == 2;
            }
        });
        readOn();
        assertEquals(2, GameScreen.shopLevel);
    }
}
