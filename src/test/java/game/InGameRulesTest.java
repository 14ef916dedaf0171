package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import unnamed.AssetCache;
import unnamed.Emulator;
import unnamed.Vector3;
import unnamed.Widget;

/** The rules under a level: ammo, damage, experience, score and power-ups. */
public class InGameRulesTest extends LevelCase {

    private void reload() {
        Emulator.press('1');
        Emulator.ticks(10);
    }

    @Test
    public void clipAndReserveArithmetic() throws Exception {
        Weapon w = s.weapon; // clip 8 of 8, reserve 24 of 40
        w.clipAmmo = 3;
        reload();
        assertEquals("8/19", text("st23"));
        w.clipAmmo = 2;
        w.reserveAmmo = 4;
        reload();
        assertEquals("6/0", text("st23"));
        w.clipAmmo = 0;
        Emulator.press('1'); // nothing to reload from, nothing to fire
        assertEquals(0, s.getState());
        Emulator.press(Emulator.FIRE);
        assertEquals(0, s.getState());
        // Infinite ammo: the reserve is full again after each reload.
        w.infiniteAmmo = true;
        w.reserveAmmo = 40;
        Emulator.ticks(11); // an empty clip reloads by itself
        assertEquals("8/->", text("st23"));
        assertEquals(40, w.reserveAmmo);
        // Aimed fire spends ammoStep rounds.
        w.infiniteAmmo = false;
        w.ammoStep = 3;
        Emulator.press('0');
        Emulator.ticks(3);
        Emulator.press(Emulator.FIRE);
        Emulator.tick();
        assertEquals("5/40", text("st23"));
    }

    @Test
    public void damageMarksItsSectorAndKillsAtZero() throws Exception {
        // Facing -z from (0, 0); marker i lies (i - 4) * 45 degrees clockwise from ahead.
        int[][] from = {{0, -10}, {10, -10}, {10, -1}, {10, 10}, {0, 10}, {-10, 10}, {-10, -1}, {-10, -10}};
        String lit = "";
        for (int i = 0; i < from.length; i++) {
            Arrays.fill(s.hitDirectionTimers, 0);
            s.takeDamage(1, new Vector3(from[i][0], 0, from[i][1]));
            for (int m = 0; m < 8; m++)
                lit += s.hitDirectionTimers[m] == 10 ? "" + m : "";
        }
        assertEquals("45670123", lit);
        assertEquals("92/100", text("st5"));
        s.takeDamage(92, null);
        assertEquals(10, s.getState());
        assertEquals("0/100", text("st5"));
        s.takeDamage(5, null);
        assertEquals(0f, health(), 0f);
    }

    @Test
    public void experienceThresholdsGiveRanks() throws Exception {
        s.attributes[0] = 40;
        s.addExperience(99);
        assertEquals(0, s.rank);
        assertFalse(layer("expup"));
        s.addExperience(1); // 100: rank 1's threshold
        assertEquals(100, GameState.experience);
        assertEquals(1, s.rank);
        assertTrue(layer("expup"));
        assertEquals("100/100", text("st5"));
        Widget label = AssetCache.getInstance().getObject("expup").getElement("st2");
        assertEquals("Звание: Ефрейтор", get(Widget.class, label, "label"));
        Emulator.ticks(19);
        assertFalse(layer("expup"));
        // The next level starts at the rank of the experience it carries.
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.startLevel();
        assertEquals(1, shooter().rank);
    }

    @Test
    public void scoreQueueAwardsInTurnWithItsBonus() throws Exception {
        Shooter.queueScore(50, 10);
        Shooter.queueScore(15, 3);
        Shooter.queueScore(40, 0);
        Emulator.tick();
        assertTrue(shown("st35"));
        assertEquals("/50-2", text("st35"));
        Emulator.ticks(5);
        assertEquals(100, s.score); // bonus 10 doubles
        Emulator.tick();
        assertEquals("/15-1>3", text("st35"));
        Emulator.ticks(5);
        assertEquals(119, s.score); // bonus 3 adds 3 tenths, rounded down
        Emulator.ticks(6);
        assertEquals("/159", text("st17"));
        assertFalse(shown("st35"));
        s.addScore(999999);
        assertEquals(999999, s.score);
    }

    @Test
    public void powerUpTimersAndFrozenEnemies() throws Exception {
        walk(Emulator.UP, 6); // the enemy ahead reaches
        s.activatePowerUp((byte) 9);
        assertEquals(30, GameState.enemies[0].freezeTimer);
        Emulator.ticks(29);
        assertEquals(100f, health(), 0f);
        assertTrue(shown("st31"));
        Emulator.ticks(10); // thawed, it hits again
        assertEquals(97f, health(), 0f);
        assertFalse(shown("st31"));
        byte[] kinds = {0, 1, 2, 6};
        for (int i = 0; i < kinds.length; i++)
            s.activatePowerUp(kinds[i]);
        assertEquals("[50, 50, 40, 30, 0]", Arrays.toString(s.powerUpTimers));
        Emulator.ticks(9); // 2: the next hit costs no health
        assertEquals(10, s.hitDirectionTimers[4]);
        assertEquals(97f, health(), 0f);
        Emulator.press(Emulator.FIRE); // 6: the shot costs no round
        Emulator.tick();
        assertTrue(GameState.enemies[0].dead);
        assertEquals(8, s.weapon.clipAmmo);
        Emulator.ticks(40);
        for (int i = 27; i <= 30; i++)
            assertFalse(shown("st" + i));
    }
}
