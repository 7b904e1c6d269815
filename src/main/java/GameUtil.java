/*
 * Holds static state that every screen shares: the music flag, the frame counter, the off-screen
 * buffer, the board set up by a new game, and the menu labels. It also has helpers that load
 * images, draw outlined text and return numbered lines from a text resource. The string table is
 * read on the first getString call and kept for the rest of the run.
 */
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Settings and helpers shared by the screens.
 */
public class GameUtil {

    public static boolean musicOn = false; // the option toggled on the options screen
    public static int frameCounter = 0;    // frames drawn, 0..119

    // off-screen buffer of the 176x220 screen
    public static Image buffer = null;
    public static Graphics bufferGraphics = null;

    // set up by a new game
    public static int seed = 0;
    public static int columns = 0;
    public static int rows = 0;
    public static int slotCount = 0;
    public static Vector pool = new Vector();

    // main menu entries, in the order of GameScreen.handleSelection()
    public static String[] menuItems = {"New game", "Continue", "Options", "Help", "Exit"};

    private static String[] strings = null; // lines of /strings.txt, read on first use

    /**
     * Returns the image at path, or null where it can't be read.
     */
    public static Image loadImage(String path) {
        // Any failure, a missing resource included, becomes null, so callers such as Cursor.draw
        // must check the result.
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Draws text in colour with a one pixel outline in outlineColour.
     */
    public static void drawText(Graphics g, String text, int x, int y, int colour, int outlineColour, int anchor) {
        // The outline is four copies of the text, moved one pixel left, right, up and down. The
        // real text is drawn last so it sits on top of them. Diagonal corners get no outline.
        g.setColor(outlineColour);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(colour);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Returns string n: line n, counted from 0, of the UTF-8 resource /strings.txt.
     */
    public static String getString(int n) {
        if (strings == null) {
            Vector lines = new Vector();
            StringBuffer line = new StringBuffer();
            try {
                InputStream in = GameUtil.class.getResourceAsStream("/strings.txt");
                InputStreamReader reader = new InputStreamReader(in, "UTF-8");
                int c;
                while ((c = reader.read()) != -1) {
                    // A newline ends a line and carriage returns are dropped, so LF and CRLF files
                    // give the same strings.
                    if (c == '\n') {
                        lines.addElement(line.toString());
                        line.setLength(0);
                    } else if (c != '\r') {
                        line.append((char) c);
                    }
                }
                reader.close();
            } catch (Exception e) {
                // a missing or broken resource leaves the lines read so far
            }
            // The text after the last newline is always added. A file that ends in a newline
            // therefore gets a final empty entry, and a resource that cannot be opened leaves a
            // table of one entry.
            lines.addElement(line.toString());
            strings = new String[lines.size()];
            lines.copyInto(strings);
        }
        // An n past the last line throws ArrayIndexOutOfBoundsException.
        return strings[n];
    }
}
