/*
 * Paints a button inside the box at left and top given by the caller: its first image centred
 * there, then its label in its colour and the game font.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Row type 1 ("bt"): its image and its label, both centred in its box.
 */
public class Button extends Widget {

    protected void paint(Graphics g, int left, int top) {
        int centerX = left + width / 2;
        int centerY = top + height / 2;
        if (frames[0] != null)
            g.drawImage(frames[0], centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
        if (label != null) {
            Font font = ResourceCache.gameFont();
            g.setColor(color);
            g.setFont(font);
            // The top is raised by half the font height so the text centres vertically.
            g.drawString(label, centerX, centerY - font.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
