/*
 * Runs a singleton state machine that takes the game from resource loading through splash images,
 * a story screen, an intro screen and a menu, keeping one current Screen at a time. The state is a
 * byte. setState records the prior value, resets the per-state tick counter and flags a change, so
 * releaseScreen frees the old screen's images only once per change. update advances the machine
 * once per call and reads keys through the inherited key helpers, while paint draws whatever the
 * current state shows. While active in states 8 and 10, update does nothing and onKeyEvent
 * forwards keys straight to the attached screen instead.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AssetCache;
import unnamed.ResourceCache;
import unnamed.SceneLoader;

public final class GameFlow extends ResourceCache
{
	private static GameFlow instance;
	private static Image caution;
	private static Image backgroundImage;
	/**
	 * Set by every accepted setState call; releaseScreen acts only while it is set and then clears
	 * it, so repeated calls after one change free the screen just once.
	 */
	private static boolean stateChanged;

	private byte state = 0;
	/**
	 * Holds the state from before the last setState; restorePrevious returns to it when leaving
	 * states 2 and 4.
	 */
	private byte previousState;

	private Screen screen;
	private Object[][] globals;
	/**
	 * Per-state counter that setState zeroes; states 12 and 13 each wait 10 update calls on it.
	 */
	private int tick; 

	static
	 {
		instance  = null;
		caution   = null;
		backgroundImage     = null;
		stateChanged = false;
	}
	
	public static GameFlow getInstance()
	{
		if (instance == null)
			instance = new GameFlow();
		return instance;
	}
	
	private GameFlow()
	{	
	}
	
	/**
	 * Activation starts the loading chain at state 3 before the superclass activation runs;
	 * deactivation goes to state 1 through deactivate.
	 */
	public final void setActive(boolean active)
	{
		if (active)
		{
			setState((byte) 3);
			super.setActive(true);
		}
		else
		{
			deactivate();
		}
	}
	
	private void deactivate()
	{
		setState((byte) 1);
		super.setActive(false);
	}
	
	/**
	 * Entering state 2 only once keeps previousState pointing at the state to return to; a second
	 * setState(2) while already in state 2 would overwrite it with 2.
	 */
	public final void beginLoad()
	{
		if(state != 2)
		{
			setState((byte) 2);
			refresh();
		}
	}
	
	/**
	 * Assigns state directly instead of calling setState, so previousState, tick and stateChanged
	 * keep their values.
	 */
	private void restorePrevious()
	{
		state = previousState;
		refresh();
	}
	
	private void releaseScreen()
	{
		if (stateChanged)
		{
			Screen.releaseResources();
			if (screen != null) {
				screen.release();
				screen = null;
			}
			AssetCache.getInstance().clearImages();
			stateChanged = false;
		}
	}
	
	public final void setState(byte newState)
	{
		// States 18 and above are ignored and leave the machine unchanged.
		if (newState >= 18)
			return;
		
		stateChanged  = true;
		previousState = state;
		state         = newState;
		tick          = 0;
		
		// Entering state 9 frees the current screen at once, so case 9 in update finds screen null
		// and builds a fresh MenuScreen.
		if (state == 9)
			releaseScreen();
	}
	
	/**
	 * Makes 8 the state that restorePrevious returns to from state 2 or 4.
	 */
	public final void markPendingState(byte value)
	{
		previousState = 8;
	}
	
	public final byte getPreviousState()
	{
		return previousState;
	}
	
	public final byte getState()
	{
		return state;
	}
	
	public final void update(int keys)
	{	
		// While active, states 8 and 10 take input only through onKeyEvent, so update skips them
		// entirely, including updateKeys.
		if (active && (state == 8 || state == 10))
			return;
		
		updateKeys();
		
		switch (state)
		{
			case 2:
				if (isKeyPressed(262144))
					restorePrevious();
				break;
				
			case 3:
			{	
				boolean ok = false;
					
				SceneLoader loader = SceneLoader.getInstance();
		        // The table file name is dataPaths[3] followed by "c". If loading, global setup or
		        // resource setup fails, the flow deactivates to state 1 instead of continuing.
		        if( loader.load( new StringBuffer().append( dataPaths[ 3 ] ).append( "c" ).toString(), "cwa") )
		        {
		        	globals = loader.getTable();
		        	loader.close();
		        	
		        	// initResources is tried only after Screen.initGlobals returns true, and both
		        	// must succeed for ok to be set.
		        	if (!Screen.initGlobals( globals )) {
		        		System.out.println( "initGlobal error!!" );
		        	} else if (!initResources()) {
		        		System.out.println( "initGlobal error!!" );
		        	} else {
		        		ok = true;
		        	}
		        } else {
		        	System.out.println( "cannot find c.txt!!" );
		        }
				
				if (ok)
					setState((byte) 12);
				else
					deactivate();
				break;
			}
			
			case 4:
				if (isKeyPressed(131072)) {
					deactivate();
				} else if (isKeyPressed(262144)) {
					restorePrevious();
				}
				break;

			case 12:
			{
				tick++;
				// Waits 10 updates while paint shows the background, then loads the next image and
				// drops the background reference before moving to state 13.
				if( tick >= 10) {
					caution = loadImage( (byte)5, "cwa");
					tick  = 0;
					backgroundImage = null;
					setState( (byte) 13 );
				}
				break;
			}
	            
			case 13:
			{
				tick++;
				// After another 10 updates the image is replaced, and state 5 then waits for a
				// key.
				if( tick >= 10) {
					caution = null;
					caution = loadImage( (byte)5, "caution");
					setState( (byte) 5 );
				}
				break;
			}
	            
			case 5:
				if (isKeyPressed(1))
				{
					caution = null;
					Screen.beginSession();
					setState((byte) 14);
				}
				break;
				
			case 7:
			{
			  // Frees the previous screen before building the IntroScreen; the following
			  // setState(8) sets stateChanged again for the next release.
			  releaseScreen();
			  screen = new IntroScreen();
			  screen.init();
			  attachScreen(screen);
			  setState( (byte) 8 );
			  Screen.resetClock();
			  break;
			}
			
            case 9:
            {
            	// Waits until Screen.loadProgress reaches 2. The first update after that only
            	// creates and attaches the menu; later updates check whether it has finished and
            	// then move to state 10.
            	if (Screen.loadProgress >= 2)
            	{
            		if (screen == null)
            		{
            			screen = new MenuScreen();
            			screen.init();
            			attachScreen(screen);
            			Screen.resetClock();
            			break;
            		}
            		
					if (screen.isFinished())
					{
						setState( (byte) 10 );
					}
            	}
            	break;
            }
            
            case 14:
            {
                 releaseScreen();
                 screen = new StoryScreen();
                 screen.init();
                 attachScreen(screen);
                 setState( (byte) 15 );
                 Screen.resetClock();             
				 break;
            }
            
            case 15:
            	// State 15 passes each update's keys to the StoryScreen, which moves the flow to
            	// state 7 itself.
            	screen.onKey(keys);
			    break;

            default:
            	break;
		}			
	}
	
	public final void onKeyEvent(int keys)
	{
		if (active && (state == 8 || state == 10)) {
			updateKeys();
			screen.onKey(keys);
		}
	}
	
    
	public final void paint(Graphics g)
	{
		if (!active)
			return;

		// Each frame starts by clearing the whole screen to black and setting white text in the
		// game font; the cases below draw over that.
		g.setColor( 0 );
        g.fillRect( 0, 0, screenWidth(), screenHeight() );
        g.setColor( 0xFFFFFF );
        
        g.setFont( gameFont() );
        
		switch (state)
		{	
			case 5:
				if( caution != null ) {
					g.drawImage( caution, 0, 0, (Graphics.LEFT | Graphics.TOP));
				}
				break;
				
			case 7:
			case 14:
				Screen.paintLoading(g);
				break;

			case 9:
				Screen.paintProgress(g);
				break;
				
			case 2:
            {
                g.setColor( 0xFFB400 );
                // Subtraction binds tighter than >>, so x is (width minus text width) / 2, which
                // centres the text; a 240-wide screen and 100-wide text give x = 70.
                g.drawString(getText(1),
                		screenWidth()-stringWidth(getText(1)) >> 1,
                		150, Graphics.LEFT|Graphics.TOP);
                g.setColor( 0xFEE40B );
                // Right-aligned, with a 10-pixel margin from the right and bottom edges.
                g.drawString(getText(3), screenWidth()-10-textWidth(3), (screenHeight()-10-gameFont().getHeight()), Graphics.LEFT|Graphics.TOP);
                break;
            }

			case 4:
            {
                g.setColor( 0xFFB400 );
                g.drawString(getText(6),
                		screenWidth()-textWidth(6) >> 1,
                		150, Graphics.LEFT|Graphics.TOP);
                g.setColor( 0xFEE40B );
                // Text 4 sits at the bottom-left and text 5 at the bottom-right, each 10 pixels in
                // from the edges.
                g.drawString(getText(4), 10, (screenHeight()-10-gameFont().getHeight()), Graphics.LEFT|Graphics.TOP);
                g.drawString(getText(5), screenWidth()-10-textWidth(5), (screenHeight()-10-gameFont().getHeight()), Graphics.LEFT|Graphics.TOP);
                break;
            }
				
	        case 12:
	        	//背景
	        {
	            try {
					// The background image is created again on every paint in state 12 and drawn
					// centred on a white fill.
					backgroundImage = Image.createImage("/Data/ui/dangle.png");
	            } catch (IOException ex) {
	            	ex.printStackTrace();
	            }
	            g.setColor(0xFFFFFF);
            	g.fillRect(0, 0, screenWidth(), screenHeight());
	            // Centring example: a 240-wide screen and a 200-wide image give x = 20.
	            g.drawImage(backgroundImage, 
	            		(screenWidth()-backgroundImage.getWidth()) / 2,
	            		(screenHeight()-backgroundImage.getHeight()) / 2,
	            		Graphics.LEFT | Graphics.TOP);
	            break;
	        }

	        case 13:
	        	if( caution != null ) {
	        		g.drawImage( caution,
	        				(screenWidth()-caution.getWidth()) / 2,
	        				(screenHeight()-caution.getHeight()) / 2,
	        				(Graphics.LEFT | Graphics.TOP));
	        	}
	        	break;
	
			case 8:
			case 10:
			case 15:
				if( screen != null )
				{
					screen.paint(g);
				}
				break;

			default:
				break;
		}
	}
}
