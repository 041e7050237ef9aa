import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The boss's finishing duel failed: a wrong digit, or too slow. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DuelFailTest extends Handset {

    @Before
    public void bossRoomReached() throws Exception {
        bossRoom();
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
}
