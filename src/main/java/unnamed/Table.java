/*
 * Tiles image slot 0 from the top-left corner of the box, cutting off tiles at the box edges, then
 * restores the caller's clip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Row type 2 ("ta"): its image tiled over its box.
 */
public class Table extends Widget {

    protected void paint(Graphics g, int left, int top) {
        Image tile = frames[0];
        // An empty slot 0 draws nothing.
        if (tile == null)
            return;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // This intersects the caller's clip, so tiles never spill past the box.
        g.clipRect(left, top, width, height);
        for (int tileY = 0; tileY < height; tileY += tile.getHeight()) {
            for (int tileX = 0; tileX < width; tileX += tile.getWidth())
                g.drawImage(tile, left + tileX, top + tileY, Graphics.TOP | Graphics.LEFT);
        }
        // Later widgets need the caller's full clip back.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
