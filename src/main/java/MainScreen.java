/*
 * Each paint draws the current state into the shared buffer with a single GameScreen method, then
 * copies the whole buffer in one call. The display therefore never shows a frame that is only
 * partly drawn.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The screen GameMIDlet shows: each frame draws the current state into the off-screen
 * buffer with GameScreen's own methods, then copies the buffer to the display.
 */
public class MainScreen extends GameScreen {

    public MainScreen(GameMIDlet midlet) {
        super(midlet);
    }

    protected void paint(Graphics g) {
        // States with no case here, such as 4, 11, 12 and 13, draw nothing new, so the buffer
        // keeps the last frame drawn.
        switch (state) {
            case 18:
                // start-up steps: the menu (state 3) is refused until stage reaches 4
                if (stage < 4) stage++;
                drawTitle(GameUtil.bufferGraphics);
                break;
            case 3:
                drawGameScreen(GameUtil.bufferGraphics);
                break;
            case 7:
                drawOptions(GameUtil.bufferGraphics);
                break;
            case 6:
                showHelp();
                break;
        }
        g.drawImage(GameUtil.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
}
