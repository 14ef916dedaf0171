package game;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.Timeout;

import unnamed.AssetCache;
import unnamed.Emulator;
import unnamed.Widget;

/** Each test starts a level from the menu, with no experience carried, and leaves it after. */
public abstract class LevelCase {

    @Rule
    public Timeout timeout = Timeout.seconds(60);

    protected Shooter s;

    @Before
    public void startLevel() throws Exception {
        GameState.setExperience(0);
        Emulator.startLevel();
        s = shooter();
    }

    /** The Engine takes every tick while a level runs, so startLevel needs it left first. */
    @After
    public void leaveLevel() throws Exception {
        if (shooter() != null)
            Emulator.press(Emulator.RIGHT_SOFT);
    }

    static Shooter shooter() throws Exception {
        return (Shooter) get(Engine.class, Engine.getInstance(), "shooter");
    }

    /** A field that no accessor shows. */
    static Object get(Class owner, Object o, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static boolean layer(String name) {
        return AssetCache.getInstance().getObject(name).isActive();
    }

    static Widget hud(String name) {
        return AssetCache.getInstance().getObject("world").getElement(name);
    }

    static String text(String name) throws Exception {
        return (String) get(Widget.class, hud(name), "text");
    }

    static boolean shown(String name) throws Exception {
        return ((Boolean) get(Widget.class, hud(name), "visible")).booleanValue();
    }

    static void walk(int key, int ticks) {
        Emulator.hold(key);
        Emulator.ticks(ticks);
        Emulator.release(key);
    }

    float health() {
        return s.getAttribute((byte) 0);
    }
}
