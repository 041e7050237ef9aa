/*
 * Exercises Continue and the merchant through key presses on one session, because launched() opens
 * the title only while no screen exists. The tests run in name order, and each picks up where the
 * last stopped. Test a ends in play in room 6. Tests b and c start in the merchant's menu (state
 * 105) and return to it. Test d saves there, quits to the title and uses Continue to check that
 * the saved values come back.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Continue from the title; the merchant: buy, sell and save; and Continue into the saved game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest extends Handset {

    @Before
    public void launched() throws Exception {
        if (screen == null) {
            toTitle();
        }
    }

    private static TileSlot slot(int index) {
        return (TileSlot) GameScreen.inventory.slots.elementAt(index);
    }

    /** From play in room 6, over to the merchant and into his menu. */
    private void merchant() throws Exception {
        // walkTo(168) places the hero by the merchant; his bubble must show before fire opens the
        // shop.
        walkTo(168);
        assertTrue("the merchant's bubble", GameScreen.nearMerchant);
        press(FIRE);
        waitForState(105);
    }

    @Test
    public void aContinueWithNoSaveEntersPlayInTheFirstRoom() throws Exception {
        // What a first save that stopped after its first record leaves: no whole save.
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("record", true);
        // A single one-byte record in "record" is not a whole save, so Continue must act as a new
        // game: level 1, 500 gold, weapon group 16.
        store.addRecord(new byte[] {2}, 0, 1);
        store.closeRecordStore();
        // From the title's top row, one down selects Continue.
        press(DOWN);
        press(FIRE);
        waitForState(16384);
        waitForState(256);
        assertEquals(1, GameScreen.level.levelId);
        assertEquals(500, GameScreen.player.gold);
        assertEquals(16, GameScreen.player.currentWeapon.groupId);
        // The test walks on to room 6 and lets readOn() finish its first-visit text (state 112).
        toRoom2();
        holdUntil(RIGHT, "room 6", inRoom(6));
        waitForState(112);
        readOn();
    }

    @Test
    public void bBuyingCostsGoldAndTooLittleGoldIsRefused() throws Exception {
        Player2 hero = GameScreen.player;
        merchant();
        // Fire on the merchant's first row opens buying (107) with item 0 selected.
        press(FIRE);
        waitForState(107);
        assertEquals(0, screen.indexList[num("shopSelection")]);
        int gold = hero.gold;
        int count = slot(0).slotId;
        press(FIRE);
        assertEquals("the quantity box", 1, num("menuStep"));
        // Up raises the quantity. Each unit costs 20 gold, so buying 2 takes 40.
        press(UP);
        int bought = num("buyCount");
        assertTrue(bought >= 2);
        press(FIRE);
        assertEquals(gold - 20 * bought, hero.gold);
        assertEquals(count + bought, slot(0).slotId);
        // With 10 gold, less than one unit's 20, the purchase is refused (menuStep 2), and fire
        // dismisses the refusal.
        hero.gold = 10;
        press(FIRE);
        assertEquals("refused", 2, num("menuStep"));
        press(FIRE);
        assertEquals(0, num("menuStep"));
        // Gold is restored so the later save keeps the real amount.
        hero.gold = gold;
        press(RIGHT_SOFT);
        waitForState(105);
    }

    @Test
    public void cSellingPaysAndEquippedGearIsRefused() throws Exception {
        Player2 hero = GameScreen.player;
        // Down selects the merchant's second row, selling (108).
        press(DOWN);
        press(FIRE);
        waitForState(108);
        while (slot(GameScreen.inventory.selected) != hero.currentWeapon) {
            press(DOWN);
        }
        press(FIRE);
        assertEquals("equipped gear is refused", 2, num("menuStep"));
        press(FIRE);
        while (GameScreen.inventory.selected > 0) {
            press(UP);
        }
        int gold = hero.gold;
        int count = slot(0).slotId;
        press(FIRE);
        assertEquals(1, num("menuStep"));
        // Selling pays the same 20 per unit, so selling 2 adds 40 gold.
        press(UP);
        int sold = num("buyCount");
        press(FIRE);
        assertEquals(gold + 20 * sold, hero.gold);
        assertEquals(count - sold, slot(0).slotId);
        // The sold message returns menuStep to 0 by itself, so the test waits for that before
        // pressing. num's checked exception is wrapped because holds() declares none.
        waitFor("the sold message to go", new Condition() {
            public boolean holds() {
                try {
                    return num("menuStep") == 0;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        press(RIGHT_SOFT);
        waitForState(105);
    }

    @Test
    public void dASavedGameComesBackOnContinue() throws Exception {
        Player2 hero = GameScreen.player;
        // One more down from the sell row selects the third row. Continue later finds the values
        // read here, so this row saved the game before returning to play.
        press(DOWN);
        press(FIRE);
        waitForState(256);
        int gold = hero.gold;
        int x = hero.mapX;
        int slots = GameScreen.inventory.slots.size();
        int potions = slot(0).slotId;
        // Gold set to 1 after the save must not survive the reload.
        hero.gold = 1;
        press(LEFT_SOFT);
        waitForState(101);
        // Menu row 3 is quit. Two fires open and confirm it, reaching the title.
        for (int i = 0; i < 3; i++) {
            press(DOWN);
        }
        press(FIRE);
        press(FIRE);
        waitForState(128);
        // fadeStage is the title cursor row, and Continue is row 1.
        while (num("fadeStage") != 1) {
            press(DOWN);
        }
        press(FIRE);
        waitForState(256);
        // The player is read again, as loading may put a new object in GameScreen.player.
        hero = GameScreen.player;
        assertEquals(6, GameScreen.level.levelId);
        assertEquals(gold, hero.gold);
        assertEquals(x, hero.mapX);
        assertEquals(slots, GameScreen.inventory.slots.size());
        assertEquals(potions, slot(0).slotId);
        assertEquals(16, hero.currentWeapon.groupId);
        assertEquals("room 2 was seen", 2, GameScreen.level.tileStates[1]);
    }
}
