package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Base of the game's parts: the shared tables and texts, image loading, the screen size and
 * the keys. Key bits: 1 fire, 2 up, 4 down, 8 left, 16 right, 32 << n the number key n,
 * 131072 left soft key, 262144 right soft key.
 */
public abstract class ResourceCache {

    /** Number tables of c.txt, by table number; set by Screen.initGlobals. */
    public static int[][][] tables;
    /** Texts of c.txt, by id; set by Screen.initGlobals. */
    protected static String[] texts;

    /** [3] holds c.txt and the level file. */
    public static String[] dataPaths = {"/Data/", "/Data/", "/Data/", "/Data/"};
    /** [5] UI images and scene files, [6] weapon images. */
    public static String[] pathPrefixes = {"/Data/", "/Data/", "/Data/", "/Data/", "/Data/", "/Data/ui/", "/Data/gun/"};

    /** The game canvas; StartScreen sets it and the key bits below. */
    static Canvas canvas;
    /** Keys held now, keys pressed since the last tick, and keys pressed in this tick. */
    static int keysHeld;
    static int keysLatched;
    static int keysThisTick;

    protected boolean active;
    private int pressed;

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Repaints the canvas now. */
    public final void refresh() {
        if (canvas != null) {
            canvas.repaint();
            canvas.serviceRepaints();
        }
    }

    /** Takes this tick's presses, so every part that asks in one tick sees the same press. */
    protected final void updateKeys() {
        pressed = keysThisTick;
    }

    protected final boolean isKeyPressed(int mask) {
        return (pressed & mask) != 0;
    }

    public static int screenWidth() {
        return canvas == null ? 240 : canvas.getWidth();
    }

    public static int screenHeight() {
        return canvas == null ? 320 : canvas.getHeight();
    }

    public static Font gameFont() {
        return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }

    public static int stringWidth(String text) {
        return gameFont().stringWidth(text);
    }

    public static int textWidth(int textId) {
        return stringWidth(getText(textId));
    }

    public static String getText(int id) {
        return texts[id];
    }

    /** Loads pathPrefixes[hint] + name + ".png"; null when it can't be read. */
    public static Image loadImage(byte hint, String name) {
        try {
            return Image.createImage(pathPrefixes[hint] + name + ".png");
        } catch (IOException e) {
            System.out.println("cannot load " + pathPrefixes[hint] + name + ".png");
            return null;
        }
    }

    protected final void attachScreen(ResourceCache screen) {
        screen.setActive(true);
    }

    /** The image slots and the HUD layers of the scene file "hud". */
    protected final boolean initResources() {
        AssetCache cache = AssetCache.getInstance();
        cache.allocateImages(128);
        cache.loadLayers("hud", new Object[] {"world", "expup"});
        return cache.getObject("world") != null;
    }

    /** The layout size that a Scene gets. */
    public final short getTileWidth() {
        return 240;
    }

    public final short getTileHeight() {
        return 320;
    }

    /** Where the 240x320 layout sits on the screen. */
    public final int getOriginX() {
        return (screenWidth() - getTileWidth()) / 2;
    }

    public final int getOriginY() {
        return (screenHeight() - getTileHeight()) / 2;
    }
}
