import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The boss's finishing duel (its fail paths, and a duel won) and the ending. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DuelTest extends Handset {

    static Opponent boss;

    @Before
    public void bossRoom() throws Exception {
        if (screen == null) {
            toTitle();
            newGame();
            toRoom2();
            holdUntil(RIGHT, "room 6", inRoom(6));
            waitForState(112);
            readOn();
            holdUntil(RIGHT, "the boss's room", inRoom(182));
            waitFor("play or a dialogue", new Condition() {
                public boolean holds() {
                    return screen.state == 256 || screen.state == 112;
                }
            });
            readOn();
            boss = (Opponent) GameScreen.actors.elementAt(0);
        }
        assertEquals(256, screen.state);
    }

    /** Brings the boss to 20 % and fights until the duel starts. */
    private void bringOnTheDuel() throws Exception {
        Player2 hero = GameScreen.player;
        boss.attackPower = (short) (boss.defense * 2 / 10 + 1);
        for (int i = 0; i < 300 && screen.state != 111; i++) {
            standing();
            if (screen.state == 111) {
                break;
            }
            int dx = boss.mapX - hero.mapX;
            if (Math.abs(dx) > 24 || (dx > 0) != hero.mirrored) {
                press(dx > 0 ? RIGHT : LEFT);
            } else {
                press(FIRE);
            }
        }
        waitForState(111);
    }

    private void waitForInput() throws Exception {
        waitFor("the digits", new Condition() {
            public boolean holds() {
                try {
                    return num("gameState") == 1 && get("sequence") != null || screen.state != 111;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    private void failed(int bossHp, int heroHp) throws Exception {
        waitForState(256);
        assertTrue("the hero is hit", GameScreen.player.attackPower < heroHp);
        assertEquals("the boss regains 30 %", bossHp + boss.defense * 3 / 10, boss.attackPower);
        assertFalse(Actor.globalFlag);
    }

    @Test
    public void aWrongDigitFailsTheDuel() throws Exception {
        bringOnTheDuel();
        waitForInput();
        int[] digits = (int[]) get("sequence");
        int bossHp = boss.attackPower;
        int heroHp = GameScreen.player.attackPower;
        press(Canvas.KEY_NUM0 + digits[0] % 9 + 1);
        failed(bossHp, heroHp);
    }

    @Test
    public void bWaitingOutTheTimeFailsTheDuel() throws Exception {
        Thread.sleep(1600);
        bringOnTheDuel();
        waitForInput();
        int bossHp = boss.attackPower;
        int heroHp = GameScreen.player.attackPower;
        Thread.sleep(3500);
        failed(bossHp, heroHp);
    }

    @Test
    public void cFourRoundsWonFinishTheBoss() throws Exception {
        Thread.sleep(1600);
        bringOnTheDuel();
        for (int round = 0; round < 4; round++) {
            waitForInput();
            assertEquals(111, screen.state);
            int[] digits = ((int[]) get("sequence")).clone();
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
        assertEquals(1, GameScreen.releaseResources);
        holdUntil(LEFT, "room 6", inRoom(6));
        waitForState(256);
        holdUntil(RIGHT, "the boss's room", inRoom(182));
        waitForState(256);
        assertEquals("the room stays cleared", 0, GameScreen.actors.size());
    }

    @Test
    public void dTheEndingFollowsTheLastBossRoom() throws Exception {
        holdUntil(RIGHT, "room 181", inRoom(181));
        waitForState(112);
        readOn();
        waitForState(60);
        waitForState(99);
        waitForState(128);
    }
}
