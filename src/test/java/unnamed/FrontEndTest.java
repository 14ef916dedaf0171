/*
 * Drives GameFlow from the MIDlet's start through caution, story, intro and menu to a level and
 * out, one Emulator tick at a time. It also checks the pause on hideNotify, the exit question and
 * the end of the flow. GameFlow, Screen.loadProgress and ResourceCache.dataPaths are shared
 * statics: setActive(true) restarts the flow at state 3, and a test that changes a shared value
 * puts it back. Each test starts from Emulator.start or toMenu and relies on the flow being
 * restartable.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

import game.Engine;
import game.GameFlow;
import game.Screen;
import game.Weapon;

/** The flow from the MIDlet's start, driven tick by tick as the canvas drives it. */
public class FrontEndTest {

    private final GameFlow flow = GameFlow.getInstance();

    /**
     * At most 50 ticks, then the assertion, so a flow that never reaches the state fails with the
     * state it is in instead of hanging.
     */
    private void untilState(int state) {
        for (int i = 0; i < 50 && flow.getState() != state; i++)
            Emulator.tick();
        assertEquals(state, flow.getState());
    }

    /** From a new start of the flow, fire on the caution screen. */
    private void toStory() throws InterruptedException {
        Emulator.start();
        flow.setActive(true);
        untilState(5);
        Emulator.press(Emulator.FIRE);
    }

    @Test
    public void startShowsSplashLogoThenWaitsOnCaution() throws Exception {
        Emulator.start();
        String seen = Emulator.startStates.toString();
        assertTrue(seen, seen.endsWith("12, 13, 5]"));

        // Activating the flow again sets state 3. One tick reaches 12, which holds for ten ticks
        // in all; the eleventh reaches 13, and ten more reach 5, which waits for a key.
        flow.setActive(true);
        assertEquals(3, flow.getState());
        Emulator.tick();
        assertEquals(12, flow.getState());
        Emulator.ticks(9);
        assertEquals(12, flow.getState());
        Emulator.tick();
        assertEquals(13, flow.getState());
        Emulator.ticks(10);
        assertEquals(5, flow.getState());
        Emulator.ticks(20);
        assertEquals(5, flow.getState());
        Emulator.press(Emulator.FIRE);
        assertEquals(14, flow.getState());
    }

    @Test
    public void storyLoadsTheRestAndLeavesOnSkipOrAtFrame520() throws Exception {
        toStory();
        Emulator.tick();
        assertEquals(15, flow.getState());
        // Each story tick loads one more part. By the second, two weapons are in the inventory,
        // which the level tests rely on.
        assertEquals(1, Screen.loadProgress);
        Emulator.tick();
        assertEquals(2, Screen.loadProgress);
        assertEquals(2, Weapon.inventory.size());
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals(7, flow.getState());

        // A second start of the flow: without a skip, the story is still running after 280 ticks
        // and moves on to 7 by itself within 50 more.
        toStory();
        Emulator.ticks(280);
        assertEquals(15, flow.getState());
        untilState(7);
    }

    @Test
    public void introTurnsItsPagesThenLeadsToTheMenu() throws Exception {
        toStory();
        Emulator.ticks(2);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.tick();
        assertEquals(8, flow.getState());
        Emulator.ticks(5);
        for (int page = 1; page < 4; page++)
            Emulator.press(Emulator.FIRE);
        // Three FIRE presses turn pages and stay in 8; the fourth leads to 9.
        assertEquals(8, flow.getState());
        Emulator.press(Emulator.FIRE);
        assertEquals(9, flow.getState());
    }

    @Test
    public void menuWaitsForLoadingThenStartsALevel() throws Exception {
        Emulator.toMenu();
        flow.setState((byte) 9);
        // Loading is set back by hand: the menu waits in 9 while it is 1, and moves on once it is
        // 2, which also leaves the shared value as the other tests need it.
        Screen.loadProgress = 1;
        Emulator.ticks(5);
        assertEquals(9, flow.getState());
        Screen.loadProgress = 2;
        untilState(10);
        Emulator.press(Emulator.FIRE);
        assertTrue(Engine.getInstance().active);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertFalse(Engine.getInstance().active);
        assertEquals(10, flow.getState());
    }

    @Test
    public void pauseWhileHiddenAndBackToTheStateBefore() throws Exception {
        Emulator.toMenu();
        StartScreen canvas = (StartScreen) ResourceCache.canvas;
        canvas.hideNotify();
        canvas.hideNotify();
        // Two hides in a row still leave the way back to the menu: FIRE does not end the pause,
        // and the right soft key returns to 10, not to the pause.
        assertEquals(2, flow.getState());
        Emulator.press(Emulator.FIRE);
        assertEquals(2, flow.getState());
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals(10, flow.getState());

        // In a level the pause holds the Engine, and the right soft key resumes it.
        Emulator.press(Emulator.FIRE);
        canvas.hideNotify();
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue(Engine.getInstance().active);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertFalse(Engine.getInstance().active);
    }

    @Test
    public void exitQuestionGoesBackOrEndsTheFlowAndShowsTheForm() throws Exception {
        Emulator.toMenu();
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals(4, flow.getState());
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals(10, flow.getState());
        // The cursor is still on the second item, so FIRE alone asks again.
        Emulator.press(Emulator.FIRE);
        assertEquals(4, flow.getState());

        Form form = (Form) Emulator.current();
        int items = form.size();
        Emulator.press(Emulator.LEFT_SOFT);
        assertEquals(1, flow.getState());
        // The canvas's loop, run as a thread once the flow has ended in state 1, returns within
        // two seconds. The MIDlet's form is then shown with one item more.
        Thread loop = new Thread((StartScreen) ResourceCache.canvas);
        loop.start();
        loop.join(2000);
        assertFalse(loop.isAlive());
        assertSame(form, Emulator.current());
        assertEquals(items + 1, form.size());
    }

    @Test
    public void missingOrBadDataEndsTheFlow() throws Exception {
        Emulator.start();
        String folder = ResourceCache.dataPaths[3];
        try {
            ResourceCache.dataPaths[3] = "/Missing/";
            flow.setActive(true);
            Emulator.tick();
            assertEquals(1, flow.getState());
            ResourceCache.dataPaths[3] = "/Bad/";
            flow.setActive(true);
            Emulator.tick();
            assertEquals(1, flow.getState());
        } finally {
            ResourceCache.dataPaths[3] = folder;
        }
        flow.setActive(true);
        Emulator.tick();
        assertEquals(12, flow.getState());
    }

    @Test
    public void aKeyHeldOverTwoTicksIsOnePress() throws Exception {
        Emulator.toMenu();
        Emulator.hold(Emulator.DOWN);
        Emulator.ticks(2);
        Emulator.release(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        // DOWN held over two ticks counts as one press, so FIRE reaches the same state 4 as one
        // DOWN press does in the exit test.
        assertEquals(4, flow.getState());
    }

    @Test
    public void refusedStatesChangeNothing() throws Exception {
        Emulator.toMenu();
        byte before = flow.getPreviousState();
        flow.setState((byte) 18);
        // State 18 is refused: both the current and the previous state stay as they were.
        assertEquals(10, flow.getState());
        assertEquals(before, flow.getPreviousState());
    }
}
