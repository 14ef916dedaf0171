/*
 * Tests the loader, scene and asset-cache rules the HUD is built on. Section loading is checked on
 * small files in /Bad and /Missing. Layer activation is checked on the private activeObjects list
 * of the shared AssetCache, and image slots by object identity. Two tests start the emulator
 * first, so that the world and expup scenes and image slot 18 come from the game's own data.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules under the HUD: the data files' sections, the layers' order and the image slots. */
public class FrameworkTest {

    @Test
    public void loaderKeepsOnlyTheAskedSectionAndRefusesWhatIsMissing() throws Exception {
        SceneLoader loader = SceneLoader.getInstance();
        // The file has several sections; load keeps only the rows of the one asked for, one row
        // for "other" and two for "cwa". It returns false for a section the file lacks or a file
        // that is not there.
        assertTrue(loader.load("/Bad/c", "other"));
        Object[][] rows = loader.getTable();
        assertEquals(1, rows.length);
        assertEquals("a", rows[0][0]);
        assertEquals("1", rows[0][1]);
        assertTrue(loader.load("/Bad/c", "cwa"));
        assertEquals(2, loader.getTable().length);
        assertFalse(loader.load("/Bad/c", "none"));
        assertFalse(loader.load("/Missing/c", "cwa"));

        assertTrue(loader.loadScenes("/Data/ui/hud", "3d"));
        short[][][] scenes = loader.getScenes();
        // The hud file's 3d section gives two scenes, the second with five rows.
        assertEquals(2, scenes.length);
        assertEquals(5, scenes[1].length);
        assertFalse(loader.loadScenes("/Missing/hud", "3d"));
    }

    @Test
    public void missingSceneFileOrUnknownRowTypeIsRefused() throws Exception {
        AssetCache.getInstance().loadLayers("none", new Object[] {"other"});
        assertNull(AssetCache.getInstance().getObject("other"));
        // No scene is registered for a missing file, and init returns false for the row type it
        // does not know.
        assertFalse(new Scene().init(new short[][] {{1, 5, 0, 0, 8, 8, 1, -1}}, (short) 240, (short) 320));
    }

    @Test
    public void layersDrawInActivationOrderAndJoinOnce() throws Exception {
        Emulator.start();
        AssetCache assets = AssetCache.getInstance();
        Field field = AssetCache.class.getDeclaredField("activeObjects");
        field.setAccessible(true);
        Vector active = (Vector) field.get(assets);
        Scene world = assets.getObject("world");
        Scene expup = assets.getObject("expup");
        assertFalse(world.isActive());
        assertFalse(world.getElement("st5").isActive());

        // Activation order is list order: a second activation of world adds no entry, and an
        // unknown name adds nothing, so two entries remain with world last.
        assets.setActive("expup", true);
        assets.setActive("world", true);
        assets.setActive("world", true);
        assets.setActive("nothing", true);
        assertEquals(2, active.size());
        assertSame(world, active.lastElement());
        assertTrue(world.getElement("gu0") instanceof Guide);
        // Activating a layer activates its elements, and deactivating it turns them off again.
        assertTrue(world.getElement("st5").isActive());

        assets.setActive("expup", false);
        // Deactivating and activating again moves expup to the end instead of keeping its old
        // place.
        assets.setActive("expup", true);
        assertSame(expup, active.lastElement());
        assertEquals(2, active.size());
        assets.setActive("expup", false);
        assets.setActive("world", false);
        assertEquals(0, active.size());
        assertFalse(world.getElement("st5").isActive());
    }

    @Test
    public void imageSlotsCacheUntilCleared() throws Exception {
        Emulator.start();
        AssetCache assets = AssetCache.getInstance();
        // Slot -1 gives null, a slot's image is kept until clearImages, and the slot then loads a
        // new one that is kept in turn.
        assertNull(assets.getImage(-1));
        Image first = assets.getImage(18);
        assertSame(first, assets.getImage(18));
        assets.clearImages();
        Image again = assets.getImage(18);
        assertNotSame(first, again);
        assertSame(again, assets.getImage(18));
    }
}
