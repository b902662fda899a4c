/*
 * MIDlet entry point: the first startApp call shows the Input singleton as the canvas and runs it
 * on a new thread, later calls change nothing, and destroyApp clears the display before notifying
 * destruction.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class Midlet extends MIDlet {

    public static Midlet instance;
    private Input canvas;

    public Midlet() {
        instance = this;
    }

    public final void destroyApp(boolean b) {

        Display.getDisplay( this ).setCurrent( null);
        notifyDestroyed();
    }

    public final void pauseApp() {
        notifyPaused();
    }

    public final void startApp() throws MIDletStateChangeException {

        if (canvas == null) {

            canvas = Input.getInstance();
            Display.getDisplay(this).setCurrent(canvas);
            new Thread( canvas).start();
        }
    }
}
