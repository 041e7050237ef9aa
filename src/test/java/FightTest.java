/*
 * Runs fight scenarios on one game per class. The @Before toPlay starts a new game only the first
 * time, so the name-ordered tests share the hero's level, room and inventory. Tests press keys
 * through Handset, read private fields by reflection, and call game methods such as takeHit and
 * dropItems directly. The last test by name kills the hero, so it has to stay last.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Fighting, skills, hits and potions, a level-up, and dying. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest extends Handset {

    @Before
    public void play() throws Exception {
        toPlay();
    }

    @Test
    public void gaugeAndMpGateTheSkillsAndSevenNeedsAnOffHandWeapon() throws Exception {
        final Player2 hero = GameScreen.player;
        // Reflection returns the game's own array, so writing gauges[0] = 0 really empties the
        // gauge in the game.
        final int[] gauges = (int[]) get("hitCounts");
        gauges[0] = 0;
        press(Canvas.KEY_NUM9);
        // kind() <= 1 means the hero still stands idle, as in Handset.standing.
        assertTrue("an empty gauge does nothing", kind() <= 1);
        waitFor("a full gauge", new Condition() {
            public boolean holds() {
                // A gauge is full at 14, the same value skillStep waits for.
                return gauges[0] == 14;
            }
        });
        int mp = hero.mana;
        press(Canvas.KEY_NUM9);
        assertEquals(68, kind());
        // The skill's MP cost is weaponFrames[0][2].
        assertEquals("the skill costs its MP", mp - hero.weaponFrames[0][2], hero.mana);
        standing();
        waitFor("a full gauge", new Condition() {
            public boolean holds() {
                return gauges[0] == 14;
            }
        });
        // With mana exactly equal to the cost, the skill is expected to be refused, so more than
        // the cost is needed.
        hero.mana = hero.weaponFrames[0][2];
        press(Canvas.KEY_NUM9);
        assertTrue("not enough MP", kind() <= 1);
        // Restores full mana so the later tests start full.
        hero.mana = hero.maxMana;
        TileSlot weapon = hero.currentWeapon;
        assertNull(hero.pendingWeapon);
        // With no pendingWeapon, key 7 must leave the very same weapon object in hand.
        press(Canvas.KEY_NUM7);
        assertSame(weapon, hero.currentWeapon);
    }

    @Test
    public void hitsHurtOnceInTheirWindowAndLowHpTakesAPotion() throws Exception {
        Player2 hero = GameScreen.player;
        // Waits out the 1.5 s window after earlier hits, so the first takeHit lands.
        Thread.sleep(1600);
        int hp = hero.health;
        assertTrue(hero.takeHit((short) 30));
        int hurt = hero.health;
        assertTrue(hurt < hp);
        // A second hit straight after the first is refused and health is unchanged.
        assertFalse("invulnerable for a while after a hit", hero.takeHit((short) 30));
        assertEquals(hurt, hero.health);
        Thread.sleep(1600);
        // The test expects slot 0 to hold the potions (groupId 0), with slotId as their count.
        TileSlot potions = (TileSlot) GameScreen.inventory.slots.elementAt(0);
        assertEquals(0, potions.groupId);
        int count = potions.slotId;
        hero.health = 45;
        // A 10-point hit at 45 HP uses one potion, and the hero ends above 45 despite the hit.
        assertTrue(hero.takeHit((short) 10));
        assertEquals("the auto potion is used", count - 1, potions.slotId);
        assertTrue(hero.health > 45);
    }

    /**
     * Fights the room's BehaviorNpcs, the only monsters that give experience, until none is left
     * or the hero levels up.
     */
    private void fightTheRoom() throws Exception {
        Player2 hero = GameScreen.player;
        // At most 300 actions; the loop stops as soon as the level changes.
        for (int i = 0; i < 300 && hero.level == 1; i++) {
            standing();
            TileActor enemy = null;
            for (int k = 0; k < GameScreen.actors.size(); k++) {
                Object actor = GameScreen.actors.elementAt(k);
                // Picks the last BehaviorNpc in the list whose isReady() is false.
                if (actor instanceof BehaviorNpc && !((BehaviorNpc) actor).isReady()) {
                    enemy = (TileActor) actor;
                }
            }
            if (enemy == null) {
                return;
            }
            strike(enemy);
        }
    }

    @Test
    public void killingGivesXpAndALevelUp() throws Exception {
        Player2 hero = GameScreen.player;
        int maxHealth = hero.maxHealth;
        int attack = hero.attack;
        toRoom4();
        assertEquals(8, GameScreen.actors.size());
        fightTheRoom();
        // Six kills giving 72 xp means 12 per kill.
        assertEquals("six kills", 72, hero.xp);
        assertEquals(1, hero.level);
        // Climbs out to room 1 and comes back, so room 4 gives a second fight.
        climbTo(107, 1);
        toRoom4();
        fightTheRoom();
        assertEquals(2, hero.level);
        // Reaching level 2 adds 10 to maxHealth and 2 to attack.
        assertEquals(maxHealth + 10, hero.maxHealth);
        assertEquals(attack + 2, hero.attack);
    }

    @Test
    public void lootFollowsTheDropTable() throws Exception {
        Actor enemy = (Actor) GameScreen.actors.elementAt(0);
        // The table row is the game's own array, chosen by the enemy's frame. Filling it changes
        // real drops, and kept holds the original values.
        short[] thresholds = GameScreen.dropChances[enemy.frame];
        short[] kept = (short[]) thresholds.clone();
        int loot = GameScreen.pickups.size();
        // -1 lies below every roll and 49 above every roll, as the assertion messages state.
        java.util.Arrays.fill(thresholds, (short) -1);
        enemy.dropItems();
        assertEquals("below every roll: nothing drops", loot, GameScreen.pickups.size());
        java.util.Arrays.fill(thresholds, (short) 49);
        enemy.dropItems();
        assertTrue("above every roll: its goods drop", GameScreen.pickups.size() > loot);
        // Puts back the original chances so the tests that follow see the real table.
        System.arraycopy(kept, 0, thresholds, 0, kept.length);
    }

    @Test
    public void zeroHpPlaysTheDeathAndReturnsToTheTitle() throws Exception {
        Player2 hero = GameScreen.player;
        hero.alertEnabled = false;
        // Damage of twice the current health is lethal once a hit lands. The loop retries every
        // 100 ms, up to 100 times, while the hit window still refuses hits.
        for (int i = 0; i < 100 && !hero.takeHit((short) (hero.health * 2)); i++) {
            Thread.sleep(100);
        }
        assertEquals(0, hero.health);
        waitFor("the death motion", new Condition() {
            public boolean holds() {
                try {
                    // Either kind, 72 or 73, counts as the death motion.
                    return kind() == 72 || kind() == 73;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // State 50 must come first, then state 128, the title menu that toTitle also waits for.
        waitForState(50);
        waitForState(128);
    }
}
