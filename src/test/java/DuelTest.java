import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The boss's finishing duel failed (a wrong digit, or too slow), then won, and the ending. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DuelTest extends Handset {

    @Before
    public void bossRoomReached() throws Exception {
        bossRoom();
    }

    /**
     * The boss regains 3/10 of its maximum: with 200 max HP it gains 60. Multiplying before
     * dividing keeps the integer result from truncating to 0.
     */
    private void failed(int bossHp, int heroHp, int floor) throws Exception {
        waitForState(256);
        assertTrue("the hero is hit", GameScreen.player.health < heroHp);
        assertEquals("the boss regains 30 %", bossHp + boss.maxHealth * 3 / 10, boss.health);
        // A lost duel must leave Actor.globalFlag cleared.
        assertFalse(Actor.globalFlag);
        standing();
        assertEquals("back on the floor", floor, GameScreen.player.mapY);
        assertEquals(256, screen.state);
        assertEquals(182, GameScreen.level.levelId);
    }

    @Test
    public void aWrongDigitFailsTheDuel() throws Exception {
        int floor = GameScreen.player.mapY;
        bringOnTheDuel();
        waitForInput();
        // Reads the game's private digit array by reflection.
        int[] digits = (int[]) get("sequence");
        int bossHp = boss.health;
        int heroHp = GameScreen.player.health;
        // The boss fights back: a hero it hit less than 1.5 s ago cannot be hit again yet.
        waitFor("the boss's last blow to wear off", new Condition() {
            public boolean holds() {
                return System.currentTimeMillis() - GameScreen.player.lastHitTime >= 1500;
            }
        });
        // digits[0] % 9 + 1 maps any digit 0 to 9 to a different one from 1 to 9: 4 becomes 5 and
        // 9 becomes 1. The first key is therefore always wrong.
        press(Canvas.KEY_NUM0 + digits[0] % 9 + 1);
        failed(bossHp, heroHp, floor);
    }

    @Test
    public void bWaitingOutTheTimeFailsTheDuel() throws Exception {
        int floor = GameScreen.player.mapY;
        // Lets the 1.5 s window since the boss's last blow pass, so the penalty hit for failing
        // can land.
        Thread.sleep(1600);
        bringOnTheDuel();
        waitForInput();
        int bossHp = boss.health;
        int heroHp = GameScreen.player.health;
        // Pressing nothing for 3.5 s runs out the duel's time.
        Thread.sleep(3500);
        failed(bossHp, heroHp, floor);
    }

    @Test
    public void cFourRoundsWonFinishTheBoss() throws Exception {
        Thread.sleep(1600);
        bringOnTheDuel();
        for (int round = 0; round < 4; round++) {
            waitForInput();
            assertEquals(111, screen.state);
            // Cloned so that changes the game makes to its own array while keys are pressed do not
            // alter the digits being typed.
            int[] digits = ((int[]) get("sequence")).clone();
            // Each round asks for either one digit or three.
            assertTrue(digits.length == 1 || digits.length == 3);
            for (int i = 0; i < digits.length; i++) {
                press(Canvas.KEY_NUM0 + digits[i]);
            }
        }
        waitForState(256);
        waitFor("the boss to die", new Condition() {
            public boolean holds() {
                return !GameScreen.actors.contains(boss);
            }
        });
        // After the boss dies, releaseResources must read 1.
        assertEquals(1, GameScreen.releaseResources);
        // The boss drops an element stone. Where it lies on the way back, its first pickup explains
        // itself.
        holdUntil(LEFT, "room 6 or the stone's message", new Condition() {
            public boolean holds() {
                return GameScreen.level.levelId == 6 || screen.state == 112;
            }
        });
        // The stone's message appears only when the stone lies on the path back, so this branch
        // may be skipped.
        if (screen.state == 112) {
            readOn();
            holdUntil(LEFT, "room 6", inRoom(6));
        }
        waitForState(256);
        holdUntil(RIGHT, "the boss's room", inRoom(182));
        waitForState(256);
        // Re-entering the boss's room must show no actors.
        assertEquals("the room stays cleared", 0, GameScreen.actors.size());
    }

    @Test
    public void dTheEndingFollowsTheLastBossRoom() throws Exception {
        // Depends on c having cleared the boss. Going right from room 182 leads to room 181, and
        // then states 112, 60, 99 and 128 follow in that order.
        holdUntil(RIGHT, "room 181", inRoom(181));
        waitForState(112);
        readOn();
        waitForState(60);
        waitForState(99);
        waitForState(128);
    }
}
