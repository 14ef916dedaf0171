/*
 * Plays one level per test through LevelCase, which starts it from the menu with zero experience
 * before each test and leaves it with the right soft key after. Each test gives keys and ticks
 * through Emulator, then reads Shooter and GameState fields, or the HUD widgets' private text,
 * visible and frames fields through LevelCase's reflection helpers. The canvas loop is stopped, so
 * nothing moves between calls. Each expected number follows from the ticks the test gives, and
 * adding or dropping a tick shifts every assertion after it.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.Emulator;
import unnamed.Widget;

/** A level from the menu's start item, played with the keys of the README. */
public class InGameTest extends LevelCase {

    @Test
    public void levelStartShowsTheHud() throws Exception {
        // The state right after the start press, before any other key: the world layer is on, no
        // rank-up layer shows, and the first inventory weapon is equipped.
        assertTrue(layer("world"));
        assertFalse(layer("expup"));
        assertEquals(3, GameState.enemyCount);
        assertEquals(15f, s.camera.position.y, 0f);
        assertEquals(0, s.getState());
        assertSame(Weapon.inventory.elementAt(0), s.weapon);
        assertEquals("100/100", text("st5"));
        assertEquals("8/24", text("st23"));
        assertEquals("/0", text("st17"));
        assertEquals("2", text("st7"));
    }

    @Test
    public void moveTurnLookAndRefusedSteps() {
        // One tick of DOWN moves z from 0 to 4, so a step is 4 units a tick, and one tick of UP
        // undoes it.
        walk(Emulator.DOWN, 1);
        assertEquals(4f, s.groundPosition.z, 0f);
        walk(Emulator.UP, 1);
        assertEquals(0f, s.groundPosition.z, 0f);
        walk('2', 3);
        assertEquals(6f, s.pitch, 0f);
        // This starts from the pitch of 6 left by the walk before, so the two pitch walks must
        // stay in this order.
        walk('8', 3);
        assertEquals(-3f, s.pitch, 0f);
        // Steps right to the level's edge at x 200, and no further; then back.
        walk('6', 52);
        // At 4 units a tick, 52 ticks would reach 208; the last two steps are refused at 200, and
        // 50 ticks of '4' bring x back to exactly 0.
        assertEquals(200f, s.groundPosition.x, 0f);
        walk('4', 50);
        assertEquals(0f, s.groundPosition.x, 0f);
        // Forward at the enemy at (0, -42): the step that comes within 8 units is refused.
        walk(Emulator.UP, 10);
        // Ten steps of 4 would reach -40, only 2 from the enemy. After 8 steps z is -32, 10 away,
        // and the next step to -36 would leave 6, so it and the one after are refused.
        assertEquals(-32f, s.groundPosition.z, 0f);
        // Walking UP lowers z, so the view starts along -z. Eighteen ticks of RIGHT turn it a
        // quarter turn to +x, and eighteen of LEFT turn it back; the 0.001 tolerance absorbs float
        // rounding.
        walk(Emulator.RIGHT, 18);
        assertEquals(1f, s.camera.direction.x, 0.001f);
        walk(Emulator.LEFT, 18);
        assertEquals(-1f, s.camera.direction.z, 0.001f);
    }

    @Test
    public void fireKillsTheEnemyAhead() throws Exception {
        Emulator.press(Emulator.FIRE);
        assertEquals(3, s.getState());
        // The shot lands on the tick after the press: one round leaves the clip (8 to 7), enemy 0
        // dies, and the other two live.
        Emulator.tick();
        assertEquals("7/24", text("st23"));
        assertTrue(GameState.enemies[0].dead);
        assertFalse(GameState.enemies[1].dead || GameState.enemies[2].dead);
        assertEquals(150, GameState.experience);
        assertEquals(1, s.rank);
        assertTrue(layer("expup"));
        Emulator.tick();
        assertTrue(shown("st35"));
        assertEquals(0, s.score);
        // The score is not added on the kill's tick: it is still 0 when st35 shows, and reaches 50
        // five ticks later.
        Emulator.ticks(5);
        assertEquals(50, s.score);
        assertEquals("/50", text("st17"));
    }

    @Test
    public void reloadByKeyAndWhenTheClipEmpties() throws Exception {
        Emulator.press(Emulator.FIRE);
        // The five ticks after the shot let the fire state end, so that '1' can start the reload,
        // state 5.
        Emulator.ticks(5);
        Emulator.press('1');
        assertEquals(5, s.getState());
        assertTrue(shown("gu5"));
        Emulator.ticks(10);
        assertFalse(shown("gu5"));
        // The reload refilled the clip from 7 to 8 by taking one round from the 24 held back.
        assertEquals("8/23", text("st23"));
        for (int shot = 0; shot < 8; shot++) {
            Emulator.press(Emulator.FIRE);
            Emulator.ticks(5);
        }
        // Eight shots of five ticks each empty the clip without a reload key.
        assertEquals("0/23", text("st23"));
        Emulator.tick();
        // One tick after the clip empties, the reload starts by itself; ten ticks later 8 rounds
        // are moved, so 23 falls to 15.
        assertEquals(5, s.getState());
        Emulator.ticks(10);
        assertEquals("8/15", text("st23"));
    }

    @Test
    public void aimInAndOutZoomsAndScopes() throws Exception {
        s.selectWeapon(1); // the rifle: zoom 20, scope 1
        Emulator.press('0');
        assertEquals(6, s.getState());
        // Aiming in narrows the field of view over three ticks and stops at 20, the rifle's zoom,
        // with the scope on and the crosshair hidden.
        assertEquals("40 30 20 ", fovSteps());
        assertTrue(s.aiming);
        assertTrue(s.weapon.scoped);
        assertFalse(s.crosshairVisible);
        Emulator.press('0');
        assertEquals(7, s.getState());
        // Aiming out widens it back to 60 in three ticks, and only then is the state 0 again.
        assertEquals("30 40 60 ", fovSteps());
        assertEquals(0, s.getState());
        assertFalse(s.aiming);
        assertFalse(s.weapon.scoped);
        assertTrue(s.crosshairVisible);
    }

    /**
     * Ticks first, then reads Camera's private fieldOfView and rounds it, so the string holds the
     * value after each of three ticks, not the one before them.
     */
    private String fovSteps() throws Exception {
        String steps = "";
        for (int i = 0; i < 3; i++) {
            Emulator.tick();
            steps += Math.round((Float) get(unnamed.Camera.class, s.camera, "fieldOfView")) + " ";
        }
        return steps;
    }

    @Test
    public void switchWeaponBothWays() throws Exception {
        // The first pass switches to inventory slot 1 and the second back to 0. Each switch takes
        // state 8 for five ticks, and st20 then shows the equipped weapon's icon, st21 the
        // other's.
        for (int to = 1; to >= 0; to--) {
            Emulator.press('3');
            assertEquals(8, s.getState());
            Emulator.ticks(5);
            assertEquals(0, s.getState());
            assertSame(Weapon.inventory.elementAt(to), s.weapon);
            assertEquals(to == 1 ? "5/10" : "8/24", text("st23"));
            assertSame(Weapon.icons[to], icon("st20"));
            assertSame(Weapon.icons[1 - to], icon("st21"));
        }
    }

    /**
     * The first frame of the widget's private frames array, compared by identity with
     * Weapon.icons.
     */
    private static Image icon(String name) throws Exception {
        return ((Image[]) get(Widget.class, hud(name), "frames"))[0];
    }

    @Test
    public void throwUntilNoneLeft() throws Exception {
        Emulator.press('7');
        assertEquals("1", text("st7"));
        assertTrue(shown("st33"));
        Emulator.press('9');
        assertEquals("0", text("st7"));
        assertTrue(shown("st34"));
        // With none left, the key changes nothing: the count stays 0 and does not go negative.
        Emulator.press('7');
        assertEquals(0, GameState.throwableCount);
        assertEquals("0", text("st7"));
        // After 40 ticks both markers are hidden again.
        Emulator.ticks(40);
        assertFalse(shown("st33") || shown("st34"));
    }

    @Test
    public void enemyHitsKillAndFireRevives() throws Exception {
        walk(Emulator.UP, 6); // the enemy ahead reaches 20
        Emulator.ticks(9);
        assertEquals("97/100", text("st5"));
        assertEquals(10, s.hitDirectionTimers[4]);
        // Ticks until state 10, at most 400, so a game that never reaches it fails on the next
        // assertion instead of running on.
        for (int i = 0; i < 400 && s.getState() != 10; i++)
            Emulator.tick();
        assertEquals("0/100", text("st5"));
        Emulator.tick();
        assertEquals(10, Engine.getInstance().getScreen());
        Emulator.press(Emulator.FIRE); // too early: still falling
        assertEquals(10, s.getState());
        // Eighteen more ticks are needed before FIRE is taken.
        Emulator.ticks(18);
        Emulator.press(Emulator.FIRE);
        assertEquals(0, s.getState());
        assertEquals(9, Engine.getInstance().getScreen());
        // Reviving leaves 5 health, puts z back at 0 and starts power-up timer 2.
        assertEquals("5/100", text("st5"));
        assertEquals(0f, s.groundPosition.z, 0f);
        assertTrue(s.powerUpTimers[2] > 0);
    }

    @Test
    public void pickupsOfEachKind() throws Exception {
        s.attributes[0] = 50; // wounded, so that the heal shows
        walk(Emulator.DOWN, 5); // heal 25 at (0, 20)
        // Health starts from the 50 set above and gains 25.
        assertEquals("75/100", text("st5"));
        walk('6', 5); // more maximum health at (20, 20)
        // The maximum rises to 105 and health is filled up to it as well.
        assertEquals("105/105", text("st5"));
        walk(Emulator.UP, 10); // weapon 2 at (20, -20)
        assertEquals(3, Weapon.inventory.size());
        assertEquals(2, ((Weapon) Weapon.inventory.lastElement()).type);
        walk('4', 10); // a throwable at (-20, -20)
        assertEquals("3", text("st7"));
        // z stays at -20 on this leg, so the pick-up is taken from the point 10 units short of it,
        // (-40, -20).
        walk('4', 5); // power-up 9 at (-40, -30)
        assertEquals(30, s.powerUpTimers[4]);
        assertTrue(shown("st31"));
        // The same pick-up also sets enemy 2's freeze timer to 30.
        assertEquals(30, GameState.enemies[2].freezeTimer);
    }

    @Test
    public void rightSoftLeavesToTheMenu() throws Exception {
        Emulator.press(Emulator.FIRE);
        Emulator.ticks(7); // the kill's rank-up shows, its score is in
        assertTrue(layer("expup"));
        // The right soft key ends the level: no Shooter is left, both layers are off and the flow
        // is back at 10. leaveLevel relies on this after each test.
        Emulator.press(Emulator.RIGHT_SOFT);
        assertNull(shooter());
        assertFalse(layer("world") || layer("expup"));
        assertEquals(10, GameFlow.getInstance().getState());
        Emulator.press(Emulator.FIRE); // the menu's start item again
        // The menu still has its start item selected, so FIRE alone starts a new level.
        assertNotNull(shooter());
    }
}
