package unnamed;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import game.GameFlow;

/**
 * Starts the MIDlet once in MicroEmulator's headless device, as a user starts it, and records
 * the flow's states up to the caution screen. Then it stops the canvas's loop, so that tests
 * tick the canvas themselves, one tick a call, with keys given as a user gives them.
 */
public final class Emulator {

    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;
    public static final int FIRE = -5;
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;

    /** The flow's states seen from startApp to the caution screen, in order. */
    public static final Vector startStates = new Vector();

    private static SMSPackDemoMIDlet midlet;
    private static Image screen;

    public static synchronized SMSPackDemoMIDlet start() throws InterruptedException {
        if (midlet != null)
            return midlet;
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "unnamed.SMSPackDemoMIDlet"});
        midlet = (SMSPackDemoMIDlet) MIDletBridge.getCurrentMIDlet();
        screen = Image.createImage(240, 320);
        GameFlow flow = GameFlow.getInstance();
        int last = -1;
        for (int wait = 0; wait < 1000 && last != 5; wait++) {
            int state = flow.getState();
            if (state != last)
                startStates.addElement(new Integer(state));
            last = state;
            Thread.sleep(5);
        }
        flow.setActive(false);
        while (current() == ResourceCache.canvas)
            Thread.sleep(5);
        return midlet;
    }

    public static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Waits for the display to show what: a screen, or a screen of a class (setCurrent is queued). */
    public static Displayable showing(Object what) throws InterruptedException {
        for (int wait = 0; wait < 400 && what != current()
                && !(what instanceof Class && ((Class) what).isInstance(current())); wait++)
            Thread.sleep(5);
        return current();
    }

    /** A key press, held until release. */
    public static void hold(int keyCode) {
        ((StartScreen) ResourceCache.canvas).keyPressed(keyCode);
    }

    public static void release(int keyCode) {
        ((StartScreen) ResourceCache.canvas).keyReleased(keyCode);
    }

    /** Press and release between two ticks. */
    public static void tap(int keyCode) {
        hold(keyCode);
        release(keyCode);
    }

    /** One tick of the canvas's loop, then a paint of what it shows. */
    public static void tick() {
        StartScreen canvas = (StartScreen) ResourceCache.canvas;
        canvas.tick();
        canvas.paint(screen.getGraphics());
    }

    public static void ticks(int count) {
        for (int i = 0; i < count; i++)
            tick();
    }

    /** A tap, then one tick. */
    public static void press(int keyCode) {
        tap(keyCode);
        tick();
    }

    /** Activates the flow again and goes through caution, story and intro to the menu. */
    public static void toMenu() throws InterruptedException {
        start();
        GameFlow flow = GameFlow.getInstance();
        flow.setActive(true);
        while (flow.getState() != 5)
            tick();
        press(FIRE);
        ticks(2);
        press(RIGHT_SOFT);
        tick();
        press(RIGHT_SOFT);
        while (flow.getState() != 10)
            tick();
    }

    /** From the menu, the start item: a level begins. */
    public static void startLevel() throws InterruptedException {
        toMenu();
        press(FIRE);
    }

    /** Gives the command labelled label on the current screen, as its soft key does. */
    public static void command(String label) throws Exception {
        Displayable shown = current();
        Method commands = Displayable.class.getDeclaredMethod("getCommands", new Class[0]);
        commands.setAccessible(true);
        Vector list = (Vector) commands.invoke(shown, new Object[0]);
        for (int i = 0; i < list.size(); i++) {
            Command c = (Command) list.elementAt(i);
            if (c.getLabel().equals(label)) {
                MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, shown);
                return;
            }
        }
        throw new IllegalArgumentException(label);
    }
}
