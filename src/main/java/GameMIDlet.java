/*
 * Entry point of the application. The first startApp builds the main screen and starts its frame
 * thread. Every later start or resume shows that same screen again, and exitApp ends the
 * application.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

    public static Display display = null; // the display the screens are shown on
    private GameScreen screen = null;       // created once, on the first startApp()

    protected void startApp() {
        // The null check keeps a resume after a pause from building a second screen with a second
        // frame thread.
        if (screen == null) {
            display = Display.getDisplay(this);
            screen = new MainScreen(this);
            screen.startThread();
        }
        display.setCurrent(screen);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Called by the Exit entry of the main menu once the frame loop is stopped.
     */
    public void exitApp() {
        destroyApp(true);
        notifyDestroyed();
    }
}
