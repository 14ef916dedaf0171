package game;

import javax.microedition.lcdui.Graphics;

/**
 * The main menu: texts 40 (start a level) and 41 (exit). Up and down choose, fire selects.
 */
public final class MenuScreen extends Screen
{
	private int selected;

	public final boolean init()
	{
		selected = 0;
		picture = menuImage;
		ready = true;
		return true;
	}

	public final void onKey(int keys)
	{
		if (!active)
			return;

		updateKeys();
		if (isKeyPressed(2 | 4))
		{
			selected = 1 - selected;
		}
		else if (isKeyPressed(1))
		{
			if (selected == 0)
				Engine.getInstance().start();
			else
				GameFlow.getInstance().setState((byte) 4);
		}
	}

	public final void paint(Graphics g)
	{
		if (picture != null)
			g.drawImage(picture, screenWidth() / 2, screenHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

		for (int i = 0; i < 2; i++)
		{
			int x = (screenWidth() - textWidth(40 + i)) / 2;
			int y = 180 + i * 40;
			g.setColor(0xFFFFFF);
			if (i == selected)
			{
				g.setColor(0xFFB400);
				// The marker blinks, on and off every 400 ms.
				if ((clock() / 400 & 1) == 0)
					g.drawString(">", x - 15, y, Graphics.LEFT | Graphics.TOP);
			}
			g.drawString(getText(40 + i), x, y, Graphics.LEFT | Graphics.TOP);
		}
	}
}
