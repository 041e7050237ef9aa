/*
 * Drives the in-game menu with key presses and checks the static GameScreen inventory and player
 * after each step. menu() opens the menu from play, moves down to a row and waits for that row's
 * screen state. back() returns from a sub-screen to play, and tests a to e end with it. The
 * annotation fixes the order to method names, a to g.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The in-game menu: inventory, help, options, quit; and resume. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends Handset {

    @Before
    public void play() throws Exception {
        toPlay();
    }

    /** Opens the menu and its row, from play. */
    private void menu(int row, int state) throws Exception {
        // Left soft from play opens the menu in state 101 with the cursor on row 0, so row downs
        // reach row n: 0 inventory (102), 1 help (106), 2 options (109), 3 quit.
        press(LEFT_SOFT);
        waitForState(101);
        for (int i = 0; i < row; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitForState(state);
    }

    private void back() throws Exception {
        // The first right soft returns to the menu (101) and the second closes it to play (256);
        // waiting in between keeps the second press from reaching the sub-screen.
        press(RIGHT_SOFT);
        waitForState(101);
        press(RIGHT_SOFT);
        waitForState(256);
    }

    private static TileSlot slot(int index) {
        // The tests read groupId as the item kind and slotId as the count held in a slot.
        return (TileSlot) GameScreen.inventory.slots.elementAt(index);
    }

    /** True once a frame shows the HP bar's light line (drawn over the menu's backdrop). */
    private static final Condition HP_LINE = new Condition() {
        public boolean holds() {
            try {
                // Samples the one pixel at (63, 5) of the canvas's private off-screen buffer, read
                // by reflection; the mask drops the alpha byte so only RGB is compared. Errors are
                // rethrown unchecked because holds() declares no exceptions.
                java.lang.reflect.Field f = game.engine.core.GameCanvas.class.getDeclaredField("buffer");
                f.setAccessible(true);
                int[] pixel = new int[1];
                ((javax.microedition.lcdui.Image) f.get(screen)).getRGB(pixel, 0, 1, 63, 5, 1, 1);
                return (pixel[0] & 0xffffff) == 0xDE862F;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    };

    @Test
    public void aPotionIsUsedFromTheInventory() throws Exception {
        Player2 hero = GameScreen.player;
        // Health starts at 100, well under the maximum of 200, so the potion's effect is exact:
        // 100 plus 50 gives the 150 checked below.
        hero.health = 100;
        menu(0, 102);
        waitFor("the status bars over the menu", HP_LINE);
        assertEquals(0, slot(0).groupId);
        int count = slot(0).slotId;
        // The first fire opens the action popup and the second takes its default action, using one
        // potion.
        press(FIRE);
        assertTrue("the action popup", GameScreen.inventory.paused);
        press(FIRE);
        assertEquals(count - 1, slot(0).slotId);
        assertEquals(150, hero.health);
        back();
    }

    @Test
    public void bEquippingAWeaponMakesTheOldOneTheOffHandAndSevenSwaps() throws Exception {
        Player2 hero = GameScreen.player;
        // The old weapon object is kept because equipping stores it as pendingWeapon, and key 7
        // swaps the two.
        TileSlot old = hero.currentWeapon;
        menu(0, 102);
        // Three downs from slot 0 reach slot 3, which holds group 17.
        for (int i = 0; i < 3; i++) {
            press(DOWN);
        }
        assertEquals(17, slot(GameScreen.inventory.selected).groupId);
        press(FIRE);
        assertEquals("equip is offered", 1, GameScreen.inventory.counter);
        press(FIRE);
        assertEquals(17, hero.currentWeapon.groupId);
        assertSame(old, hero.pendingWeapon);
        back();
        // Key 7 in play swaps the current and pending weapons. Two presses end with group 17
        // equipped again.
        press(javax.microedition.lcdui.Canvas.KEY_NUM7);
        assertSame(old, hero.currentWeapon);
        press(javax.microedition.lcdui.Canvas.KEY_NUM7);
        assertEquals(17, hero.currentWeapon.groupId);
    }

    @Test
    public void cAnElementStoneRaisesTheWeaponLevelOrStaysAtTheMaximum() throws Exception {
        Player2 hero = GameScreen.player;
        // addSlot appends, so the stone sits at the last index, size - 1.
        GameScreen.inventory.addSlot(45, 1);
        int stone = GameScreen.inventory.slots.size() - 1;
        // timer holds the weapon level here, starting at 1.
        assertEquals(1, hero.currentWeapon.timer);
        menu(0, 102);
        while (GameScreen.inventory.selected != stone) {
            press(DOWN);
        }
        // Fire opens the popup and fire again uses the stone. pending is 1 while a raised level is
        // shown and 2 when the level is already at the maximum. Fire clears it to 0.
        press(FIRE);
        press(FIRE);
        assertEquals(2, hero.currentWeapon.timer);
        assertEquals("the level shown", 1, GameScreen.pending);
        press(FIRE);
        assertEquals(0, GameScreen.pending);
        assertEquals("the stone is spent", stone, GameScreen.inventory.slots.size());
        // Level 4 is the maximum. A second stone shows pending 2, leaves the level at 4 and stays
        // in the inventory (size stone + 1). It lands at the same index because the first stone
        // was removed.
        hero.currentWeapon.timer = 4;
        GameScreen.inventory.addSlot(45, 1);
        while (GameScreen.inventory.selected != stone) {
            press(DOWN);
        }
        press(FIRE);
        press(FIRE);
        assertEquals(2, GameScreen.pending);
        assertEquals(4, hero.currentWeapon.timer);
        press(FIRE);
        assertEquals("kept at the maximum", stone + 1, GameScreen.inventory.slots.size());
        back();
    }

    @Test
    public void dDiscardAsksAndEquippedGearKeepsItsAction() throws Exception {
        menu(0, 102);
        // Compared by identity, since currentWeapon is one of the slot objects.
        while (slot(GameScreen.inventory.selected) != GameScreen.player.currentWeapon) {
            press(DOWN);
        }
        press(FIRE);
        int action = GameScreen.inventory.counter;
        // Down does not move counter here, so equipped gear offers a single action and discard is
        // out of reach.
        press(DOWN);
        assertEquals("equipped gear cannot be discarded", action, GameScreen.inventory.counter);
        press(RIGHT_SOFT);
        assertFalse(GameScreen.inventory.paused);
        while (GameScreen.inventory.selected != 1) {
            press(UP);
        }
        assertEquals(5, slot(1).groupId);
        int size = GameScreen.inventory.slots.size();
        press(FIRE);
        press(DOWN);
        assertEquals("discard", 2, GameScreen.inventory.counter);
        // Fire on discard only sets dirty and asks; the second fire removes the slot.
        press(FIRE);
        assertTrue("asks first", GameScreen.inventory.dirty);
        press(FIRE);
        assertEquals(size - 1, GameScreen.inventory.slots.size());
        back();
    }

    @Test
    public void eTheInfoTabsTurnWithLeftAndRight() throws Exception {
        menu(0, 102);
        // Right turns bagTab 0, 1, 2, 3. On tab 3, fire leaves selectedScroll at 0 because nothing
        // is stored.
        for (int tab = 1; tab <= 3; tab++) {
            press(RIGHT);
            assertEquals(tab, num("bagTab"));
        }
        press(FIRE);
        assertEquals("an empty archive opens nothing", 0, num("selectedScroll"));
        // Right wraps 3 to 0 and left wraps 0 to 3. The last right returns to tab 0 before
        // leaving.
        press(RIGHT);
        assertEquals(0, num("bagTab"));
        press(LEFT);
        assertEquals(3, num("bagTab"));
        press(RIGHT);
        back();
    }

    @Test
    public void fHelpScrollsAndOptionsToggleAndApply() throws Exception {
        menu(1, 106);
        press(DOWN);
        assertTrue(screen.textBox.scrollPos > 0);
        press(UP);
        assertEquals(0, screen.textBox.scrollPos);
        press(RIGHT_SOFT);
        waitForState(101);
        // The cursor is still on help, so one down reaches options. Right flips the first toggle
        // and fire applies it to alertEnabled.
        press(DOWN);
        press(FIRE);
        waitForState(109);
        boolean auto = GameScreen.player.alertEnabled;
        press(RIGHT);
        press(FIRE);
        waitForState(101);
        assertEquals(!auto, GameScreen.player.alertEnabled);
        // Fire reopens options from the same row. Right soft then cancels the flip, so
        // alertEnabled and the stored toggles[0] keep the applied value.
        press(FIRE);
        waitForState(109);
        press(RIGHT);
        press(RIGHT_SOFT);
        waitForState(101);
        assertEquals("cancel drops the edit", !auto, GameScreen.player.alertEnabled);
        assertEquals(!auto, ((boolean[]) get("toggles"))[0]);
        // The menu is already showing, so one right soft reaches play without back().
        press(RIGHT_SOFT);
        waitForState(256);
    }

    @Test
    public void gQuitAsksAndReturnsToTheTitle() throws Exception {
        // Quit keeps state 101 and opens a dialog over the menu. Right soft declines. The cursor
        // stays on quit, so fire reopens the dialog, and a second fire passes state 99 on the way
        // to the title (128).
        menu(3, 101);
        assertTrue(screen.dialogOpen);
        press(RIGHT_SOFT);
        assertFalse(screen.dialogOpen);
        press(FIRE);
        assertTrue(screen.dialogOpen);
        press(FIRE);
        waitForState(99);
        waitForState(128);
    }
}
