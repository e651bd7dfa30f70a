/*
 * Ties the application lifecycle to the canvas's game loop, which startLoop and stopLoop drive.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts. The canvas is made once; each start makes it current and runs its
 * loop, and a pause or destroy stops the loop.
 */
public class GameMIDlet extends MIDlet {

    private GameCanvas canvas;

    public void startApp() {
        // The canvas is kept across pause and resume, so a restart continues on the same canvas.
        if (canvas == null)
            canvas = new GameCanvas(this);
        Display.getDisplay(this).setCurrent(canvas);
        canvas.startLoop();
    }

    public void pauseApp() {
        canvas.stopLoop();
    }

    public void destroyApp(boolean unconditional) {
        if (canvas != null)
            canvas.stopLoop();
    }

    public void exitApp() {
        // The loop is stopped before the host is told the MIDlet is done.
        destroyApp(true);
        notifyDestroyed();
    }
}
