package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import game.Engine;
import game.GameFlow;

/**
 * The game's full-screen canvas and its loop: about 100 ms a tick, it runs the Engine while a
 * level runs (and the flow is not paused), else the GameFlow. When the flow deactivates the
 * loop ends and the MIDlet's main form follows.
 */
public final class StartScreen extends Canvas implements Runnable {

    private static final int TICK = 100;

    private final SMSPackDemoMIDlet midlet;

    public StartScreen(Display display, SMSPackDemoMIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        ResourceCache.canvas = this;
        display.setCurrent(this);
        GameFlow.getInstance().setActive(true);
        new Thread(this).start();
    }

    public void run() {
        GameFlow flow = GameFlow.getInstance();
        // A StartScreen built by a later startApp takes over the loop.
        while (flow.active && ResourceCache.canvas == this) {
            long start = System.currentTimeMillis();
            tick();
            long rest = TICK - (System.currentTimeMillis() - start);
            if (rest > 0) {
                try {
                    Thread.sleep(rest);
                } catch (InterruptedException e) {
                }
            }
        }
        if (ResourceCache.canvas == this)
            midlet.show();
    }

    /** One tick: this tick's presses go to the Engine or the flow, then the screen repaints. */
    void tick() {
        GameFlow flow = GameFlow.getInstance();
        synchronized (this) {
            ResourceCache.keysThisTick = ResourceCache.keysLatched;
            ResourceCache.keysLatched = 0;
        }
        if (engineRuns(flow)) {
            Engine.getInstance().update(ResourceCache.keysHeld);
        } else {
            if (ResourceCache.keysThisTick != 0)
                flow.onKeyEvent(ResourceCache.keysHeld);
            flow.update(ResourceCache.keysHeld);
        }
        repaint();
        serviceRepaints();
    }

    private static boolean engineRuns(GameFlow flow) {
        return Engine.getInstance().active && flow.getState() != 2;
    }

    protected void paint(Graphics g) {
        GameFlow flow = GameFlow.getInstance();
        if (engineRuns(flow))
            Engine.getInstance().paint(g);
        else
            flow.paint(g);
    }

    protected void keyPressed(int keyCode) {
        int bit = toBit(keyCode);
        synchronized (this) {
            ResourceCache.keysHeld |= bit;
            ResourceCache.keysLatched |= bit;
        }
    }

    protected void keyReleased(int keyCode) {
        ResourceCache.keysHeld &= ~toBit(keyCode);
    }

    protected void hideNotify() {
        GameFlow.getInstance().beginLoad();
    }

    /** The key bit of a key code (see ResourceCache); 0 for keys the game doesn't use. */
    private int toBit(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
            return 32 << (keyCode - KEY_NUM0);
        switch (keyCode) {
            case -6:
                return 131072;
            case -7:
                return 262144;
            default:
                break;
        }
        switch (getGameAction(keyCode)) {
            case FIRE:
                return 1;
            case UP:
                return 2;
            case DOWN:
                return 4;
            case LEFT:
                return 8;
            case RIGHT:
                return 16;
            default:
                return 0;
        }
    }
}
