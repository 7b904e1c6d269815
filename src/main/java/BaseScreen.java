/*
 * Gives every game screen a canvas that switches to full-screen mode as it is built, before any
 * subclass setup runs.
 */
import javax.microedition.lcdui.Canvas;

/**
 * The canvas the game screens are drawn on. It takes the whole 176x220 display, soft key
 * rows included, because the screens draw there and read the soft keys -6 and -7 themselves.
 */
public abstract class BaseScreen extends Canvas {

    public BaseScreen() {
        setFullScreenMode(true);
    }
}
