/*
 * Shows a story screen that reveals lines of text one at a time over a loading bar, then hands
 * control back to GameFlow. paint advances the reveal on its own frame counter, so the pacing
 * follows how often it is called. onKey finishes the remaining loading on its first call and
 * afterwards watches for a key or the end of the story, switching the flow to state 7 when either
 * happens.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.LevelData;

public final class StoryScreen extends Screen
{
	/**
	 * Bar target in pixels during preloading; the bar track drawn in paint is 190 pixels wide.
	 */
	private static final int BOTTOM_BAR = 126;

	/**
	 * Counts paint calls; lastAdvance holds the count at the most recent line advance, and their
	 * difference drives both the 15-frame pacing and the fade-in.
	 */
	private int frames;
	private int lastAdvance;
	/**
	 * True from init until the first onKey call, which completes loading.
	 */
	private boolean loading;

	private int paragraph;
	private int line;
	private String[][] story = {
			{"\u0412 \u0432\u043e\u0439\u043d\u0435 \u043d\u0435\u0442",
			"\u043f\u043e\u0431\u0435\u0434\u0438\u0442\u0435\u043b\u0435\u0439"},
			{"\u0412 2085\u0433. \u043c\u043e\u0449\u043d\u0430\u044f",
			"\u0417\u0432\u0435\u0437\u0434\u0430 \u0432\u0442\u043e\u0440\u0433\u043b\u0430\u0441\u044c",
			"\u041d\u0430 \u0437\u0435\u043c\u043b\u044e.",
			"\u0422\u044f\u0436\u0435\u043b\u0430\u044f \u0441\u0438\u0442\u0443\u0430\u0446\u0438\u044f."},
			{"\u041c\u0438\u043d\u043e\u0431\u043e\u0440\u043e\u043d\u044b \u0437\u0435\u043c\u043b\u0438",
			"\u0440\u0435\u0448\u0438\u043b\u043e \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c\u0441\u044f",
			"\u0432 \u043f\u0438\u0440\u0430\u043c\u0438\u0434\u044b"},
			{"\u0434\u043b\u044f \u043f\u043e\u0438\u0441\u043a\u0430 \u0437\u0430\u0449\u0438\u0442\u044b",
			"\u041d\u043e \u044f\u0434\u0435\u0440\u043d\u044b\u0439 \u0432\u0437\u0440\u044b\u0432",
			"\u0440\u0430\u0437\u0440\u0443\u0448\u0438\u043b \u0438\u0445."},
			{"\u0422\u043e\u0433\u0434\u0430 \u0431\u044b\u043b\u043e \u0440\u0435\u0448\u0435\u043d\u043e",
			"\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \"\u0412\u043e\u043b\u043a\u0430\"",
			"\u041d\u0430\u0437\u0430\u0434 \u0432 \u043f\u0440\u043e\u0448\u043b\u043e\u0435",
			"\u0434\u043e \u0432\u0437\u0440\u044b\u0432\u0430..."},
			{"\u0412\u043e\u043b\u043a \u043f\u0440\u0438\u0441\u0442\u0443\u043f\u0438\u043b \u043a",
			"\u0432\u044b\u043f\u043e\u043b\u043d\u0435\u043d\u0438\u044e. \u0412\u0435\u0441\u044c \u043c\u0438\u0440",
			"\u0422\u0435\u043f\u0435\u0440\u044c \u0432 \u0435\u0433\u043e \u0440\u0443\u043a\u0430\u0445!"}};
	private int textX;

	public final boolean init()
	{
		barTarget = BOTTOM_BAR;
		

	    frames = 0;
	    lastAdvance = 0;
	    paragraph = 0;
	    line = 0;
	    
	    // Every line is drawn at this x, which centres the first line of the first paragraph.
	    textX = (screenWidth() - stringWidth(this.story[0][0])) / 2;
	    preload();
	    	
	    loading = true;
	    
		return true;
	}
	
	/**
	 * Drops each paragraph row and then the array before the superclass release.
	 */
	public final void release()
	{
		if (story != null)
		{
			for (int i = 0; i < story.length; i++)
			{
				story[i] = null;
			}
			story = null;
		}
		super.release();
	}
	
	public final void paint(Graphics g)
	{
		// Once past the last paragraph, all lines of the last paragraph stay on screen in white,
		// spaced 30 pixels apart from y 85.
		if (this.paragraph > this.story.length - 1)
		{
			for (int i = 0; i < this.story[this.paragraph - 1].length; i++)
			{
				
				g.setColor( 0xFFFFFF );
				g.drawString(this.story[(this.story.length - 1)][i], this.textX, 85 + i * 30, Graphics.LEFT | Graphics.TOP);
			}
		}
		else
		{
			for (int i = 0; i <= this.line; i++)
			{
				if (i >= this.line)
				{
					if (i != this.line) {
						continue;
					}
					// the newest line fades in from dark to white
					int offsetFrames;
					// Offsets 0 to 5 step through six grey levels, so a new line turns white on
					// its seventh paint.
					if ((offsetFrames = this.frames - this.lastAdvance) == 0)
					{
						g.setColor(0x111111);
					}
					else if (offsetFrames == 1)
					{
						g.setColor(0x222222);
					}
					else if (offsetFrames == 2)
					{
						g.setColor(0x444444);
					}
					else if (offsetFrames == 3)
					{
						g.setColor(0x777777);
					}
					else if (offsetFrames == 4)
					{
						g.setColor(0x999999);
					}
					else if (offsetFrames == 5)
					{
						g.setColor(0xBBBBBB);
					}
					else
						g.setColor( 0xFFFFFF );
				}
				else
				{
					g.setColor( 0xFFFFFF );
				}

				g.drawString(this.story[this.paragraph][i], this.textX, 85 + i * 30, Graphics.LEFT | Graphics.TOP);
			}
			
		}
		
		this.frames += 1;
		if ((this.frames - this.lastAdvance >= 15) && (this.frames < 500))
		{
			if (this.paragraph < this.story.length)
			{
				if (this.line < this.story[this.paragraph].length - 1)
				{
					this.line += 1;
				}
				else
				{
					this.paragraph += 1;
					this.line = 0;
				}
			}
			else
			{
				// Pins the view to the last line of the last paragraph; starting from 500, frames
				// reaches 520 after 20 more paints, and onKey uses that value to leave.
				this.paragraph = this.story.length;
				this.line = (this.story[(this.paragraph - 1)].length - 1);
				this.frames = 500;
			}

			this.lastAdvance = this.frames;
		}
		
		if (loading)
		{
		   	g.setColor( 0x2B2B2B );
		   	g.fillRect( 25, 298, 190, 2 );
	        // While loading, the bar grows 2 pixels per paint toward barTarget over a dark
	        // 190-pixel track.
	        if( barWidth < barTarget ) {
	         	barWidth += 2;
	        }
	        g.setColor( 0xFFFFFF );
	        g.fillRect( 25, 298, barWidth, 2 );
		}
		
		if(!loading)
		{
			g.setColor( 0xFFFFFF );
			// Once loading is done, the label is drawn at the bottom-right, 2 pixels in from the
			// edges.
			g.drawString("Пропуск", screenWidth()-stringWidth("Пропуск")-2, (screenHeight()-gameFont().getHeight()-2), (Graphics.LEFT|Graphics.TOP));
		}

	}
		
	public final void onKey(int keys)
	{
		if (!active)
			return;
		
		if (loading)
		{
			// Runs once. It resets the bar, finishes loading, and loads level data and resets
			// weapons only when LevelData reports ready. It then fills the bar to the full 190
			// pixels before clearing loading.
			barWidth = 0 ;
			barTarget  = BOTTOM_BAR + 26;
			loadRemaining();
			
			if (LevelData.isReady())
			{
				try {
					LevelData.load();
				} catch (IOException e) {}
				barTarget = 190;
				Weapon.reset();
				ready = true;
			}
			
			if (barWidth < 190) 
			{
				barWidth = 190;
			}
			
			Screen.resetClock();

			loading = false;
		}
		updateKeys();
		// Key code 262144, or frames at exactly 520, ends the story and switches the flow to state
		// 7, where GameFlow builds the IntroScreen.
		if( isKeyPressed( 262144 ) || frames == 520 ) {
			GameFlow.getInstance().setState( (byte) 7 );
		}
	}

}
