package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Row type 4 ("sb"): a track outline over its box and a square thumb at its top.
 */
public class ScrollBar extends Widget {

    protected void paint(Graphics g, int left, int top) {
        g.setColor(color);
        g.drawRect(left, top, width - 1, height - 1);
        g.fillRect(left, top, width, width);
    }
}
