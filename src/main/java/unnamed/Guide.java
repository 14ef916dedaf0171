package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Row type 3 ("gu"): a bar whose filled share of its box is value / maximum, filled in its
 * colour with its image drawn clipped to the filled part. Mode 0 fills left to right, 1 right
 * to left, 2 bottom to top.
 */
public class Guide extends Widget {

    private long maximum;
    private long value;
    private byte mode;

    public final void setMaximum(long maximum) {
        this.maximum = maximum;
    }

    public final void setValue(long value) {
        this.value = value;
    }

    public final void setMode(byte mode) {
        this.mode = mode;
    }

    protected void paint(Graphics g, int left, int top) {
        // Nothing is filled until a maximum is set.
        if (maximum <= 0)
            return;
        int fillX = left;
        int fillY = top;
        int fillWidth = width;
        int fillHeight = height;
        if (mode == 2) {
            fillHeight = (int)(value * height / maximum);
            fillY = top + height - fillHeight;
        } else {
            fillWidth = (int)(value * width / maximum);
            if (mode == 1)
                fillX = left + width - fillWidth;
        }
        g.setColor(color);
        g.fillRect(fillX, fillY, fillWidth, fillHeight);
        if (frames[0] != null) {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            g.clipRect(fillX, fillY, fillWidth, fillHeight);
            g.drawImage(frames[0], left, top, Graphics.TOP | Graphics.LEFT);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }
}
