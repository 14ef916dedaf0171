package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A static HUD element (row type 0, "st"): its frame images drawn over each other, a number
 * text drawn from a glyph strip, and a label in the system font. Row: id, type, x, y, width,
 * height, visible (0/1), then one image id (-1 none) per frame slot.
 */
public class Widget extends Node {

    /** The glyph order of the strips that setText draws from. */
    private static final String GLYPHS = "0123456789/->";

    protected short x;
    protected short y;
    protected boolean visible;
    protected Image[] frames;
    protected String label;
    protected int color = 0xFFFFFF;

    private Image font;
    private String text;
    private int glyphWidth;
    private int glyphHeight;

    /**
     * Widgets are placed like their scene.
     */
    public final void setScene(Scene scene) {
        originX = scene.originX;
        originY = scene.originY;
    }

    public final void init(short[] row) {
        x = row[2];
        y = row[3];
        setWidth(row[4]);
        setHeight(row[5]);
        visible = row[6] != 0;
        frames = new Image[row.length - 7];
        for (int i = 0; i < frames.length; ++i)
            setFrame(i, row[7 + i]);
    }

    /**
     * Draws the widget at its place in the layout, only while it is active and visible.
     */
    public final void render(Graphics g) {
        if (!isActive() || !visible)
            return;
        paint(g, originX + x, originY + y);
    }

    protected void paint(Graphics g, int left, int top) {
        for (int i = 0; i < frames.length; ++i) {
            if (frames[i] != null)
                g.drawImage(frames[i], left, top, Graphics.TOP | Graphics.LEFT);
        }
        if (text != null && font != null) {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            for (int i = 0; i < text.length(); ++i) {
                int glyph = GLYPHS.indexOf(text.charAt(i));
                if (glyph < 0)
                    continue;
                int glyphX = left + i * glyphWidth;
                g.clipRect(glyphX, top, glyphWidth, glyphHeight);
                g.drawImage(font, glyphX - glyph * glyphWidth, top, Graphics.TOP | Graphics.LEFT);
                g.setClip(clipX, clipY, clipWidth, clipHeight);
            }
        }
        if (label != null) {
            g.setColor(color);
            g.setFont(ResourceCache.gameFont());
            g.drawString(label, left, top, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * A plain widget does not change with time.
     */
    public void update(int elapsed) {
    }

    public final void activate() {
        setActive(true);
    }

    public final void deactivate() {
        setActive(false);
    }

    /**
     * Shows text with the glyphs of the strip image fontImageId, one glyphWidth wide cell per
     * character of "0123456789/->".
     */
    public final void setText(int fontImageId, String text, int glyphWidth, int glyphHeight) {
        font = getEngine().getImage(fontImageId);
        this.text = text;
        this.glyphWidth = glyphWidth;
        this.glyphHeight = glyphHeight;
    }

    public final void setImage(Image image) {
        frames[0] = image;
    }

    /**
     * Puts image imageId into frame slot (-1 leaves the slot empty).
     */
    public final void setFrame(int slot, int imageId) {
        frames[slot] = getEngine().getImage(imageId);
    }

    public final void setX(short x) {
        this.x = x;
    }

    public final void setY(short y) {
        this.y = y;
    }

    public final short getX() {
        return x;
    }

    public final short getY() {
        return y;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setColor(int color) {
        this.color = color;
    }
}
