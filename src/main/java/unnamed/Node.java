package unnamed;

/**
 * Base of scenes and widgets: the active flag, the size and the origin of the layout on the
 * screen.
 */
public class Node {

    /** Where the 240x320 layout sits on the screen. */
    protected int originX;
    protected int originY;

    protected short width;
    protected short height;

    private boolean active;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public final void setWidth(short width) {
        this.width = width;
    }

    public final void setHeight(short height) {
        this.height = height;
    }

    /**
     * What draws the scenes.
     */
    public final AssetCache getEngine() {
        return AssetCache.getInstance();
    }

    public final void reportError(Object source, String message) {
        System.out.println(source == null ? message : source + ": " + message);
    }
}
