package game;

import javax.microedition.lcdui.Graphics;

/**
 * The intro pages, texts 50 on, under the logo. Fire turns the page; after the last page, or
 * on the right soft key, the flow goes on to the menu (state 9).
 */
public final class IntroScreen extends Screen
{
	private int page;
	private int pages;

	public final boolean init()
	{
		page = 0;
		pages = 0;
		while (50 + pages < texts.length && texts[50 + pages] != null)
			pages++;
		picture = loadImage((byte) 5, "cwa");
		return true;
	}

	public final void onKey(int keys)
	{
		if (!active)
			return;

		updateKeys();
		if (isKeyPressed(1))
			page++;
		if (page >= pages || isKeyPressed(262144))
			GameFlow.getInstance().setState((byte) 9);
	}

	public final void paint(Graphics g)
	{
		int y = 20;
		if (picture != null)
		{
			g.drawImage(picture, screenWidth() / 2, y, Graphics.HCENTER | Graphics.TOP);
			y += picture.getHeight();
		}
		y += 20;

		// The page wraps at the last space that keeps a line within the screen.
		g.setColor(0xFFFFFF);
		if (page < pages)
		{
			String text = getText(50 + page);
			int width = screenWidth() - 20;
			int start = 0;
			while (start < text.length())
			{
				int end = text.length();
				while (stringWidth(text.substring(start, end)) > width)
				{
					int space = text.lastIndexOf(' ', end - 1);
					if (space <= start)
						break;
					end = space;
				}
				g.drawString(text.substring(start, end), 10, y, Graphics.LEFT | Graphics.TOP);
				y += gameFont().getHeight() + 4;
				start = end + 1;
			}
		}
		g.drawString("Пропуск", screenWidth() - stringWidth("Пропуск") - 2, screenHeight() - gameFont().getHeight() - 2, Graphics.LEFT | Graphics.TOP);
	}
}
