package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ResourceCache;

/**
 * Base of the front end's screens. The statics carry one session's loading: preload and
 * loadRemaining each advance loadProgress, and GameFlow state 9 waits for 2.
 */
public abstract class Screen extends ResourceCache
{
	public static int loadProgress;

	/** The menu's background, read by loadRemaining while the story runs. */
	static Image menuImage;
	/** The picture of the screen on show; releaseResources drops it. */
	static Image picture;

	private static long clockStart;

	protected int barTarget;
	protected int barWidth;
	protected boolean ready;

	public abstract boolean init();

	public abstract void paint(Graphics g);

	public abstract void onKey(int keys);

	public void release()
	{
		setActive(false);
	}

	public boolean isFinished()
	{
		return ready;
	}

	/** The first loading step: the sky of the levels. */
	protected final void preload()
	{
		GameState.skyImage = loadImage((byte) 5, "sky");
		loadProgress++;
	}

	/** The second loading step: what the menu shows. */
	protected final void loadRemaining()
	{
		menuImage = loadImage((byte) 5, "menu");
		loadProgress++;
	}

	public static void releaseResources()
	{
		picture = null;
		System.gc();
	}

	/**
	 * Builds the texts and the number tables from the c.txt rows: "t", id, text is a text;
	 * n, v0, v1... is the next row of tables[n] (n = 0..10). False when a row is malformed.
	 */
	public static boolean initGlobals(Object[][] rows)
	{
		int maxId = -1;
		int[] counts = new int[11];
		try
		{
			for (int i = 0; i < rows.length; i++)
			{
				if (rows[i].length < 2)
					return false;
				if ("t".equals(rows[i][0]))
				{
					int id = Integer.parseInt((String) rows[i][1]);
					if (id < 0)
						return false;
					if (id > maxId)
						maxId = id;
				}
				else
				{
					int n = Integer.parseInt((String) rows[i][0]);
					if (n < 0 || n > 10)
						return false;
					counts[n]++;
				}
			}

			String[] newTexts = new String[maxId + 1];
			int[][][] newTables = new int[11][][];
			for (int n = 0; n < 11; n++)
			{
				newTables[n] = new int[counts[n]][];
				counts[n] = 0;
			}
			for (int i = 0; i < rows.length; i++)
			{
				Object[] row = rows[i];
				if ("t".equals(row[0]))
				{
					newTexts[Integer.parseInt((String) row[1])] = row.length > 2 ? (String) row[2] : "";
				}
				else
				{
					int n = Integer.parseInt((String) row[0]);
					int[] values = new int[row.length - 1];
					for (int j = 0; j < values.length; j++)
						values[j] = Integer.parseInt((String) row[j + 1]);
					newTables[n][counts[n]++] = values;
				}
			}
			texts = newTexts;
			tables = newTables;
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	/** A new session: nothing is loaded yet. */
	public static void beginSession()
	{
		loadProgress = 0;
		GameState.skyImage = null;
		menuImage = null;
		resetClock();
	}

	public static void resetClock()
	{
		clockStart = System.currentTimeMillis();
	}

	/** Milliseconds since the last resetClock. */
	protected static long clock()
	{
		return System.currentTimeMillis() - clockStart;
	}

	public static void paintLoading(Graphics g)
	{
		g.drawString(getText(2), screenWidth() / 2, screenHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
	}

	/** The loading text over a bar that is full at loadProgress 2. */
	public static void paintProgress(Graphics g)
	{
		paintLoading(g);
		g.setColor(0x2B2B2B);
		g.fillRect(25, 298, 190, 2);
		g.setColor(0xFFFFFF);
		g.fillRect(25, 298, 190 * Math.min(loadProgress, 2) / 2, 2);
	}
}
