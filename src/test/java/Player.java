/*
 * Base class for the UI tests. Before each test it launches the MIDlet in a fresh headless
 * MicroEmulator and keeps its GameScreen, and after each test it stops that screen's frame thread.
 * Tests send keys through the emulator and poll the screen's fields, the frame counter and the
 * off-screen buffer, each wait timing out after ten seconds.
 */
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless host before each test, as a player starts it,
 * and works its keys through the emulator's event queue.
 */
public abstract class Player {

    /**
     * Key codes the screen reads, the soft keys included.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    // colours of the placeholder images
    static final int BACKGROUND = 0x203080, TITLE = 0x30A040, CURSOR = 0xE02020;

    GameScreen screen;

    @Before
    public void startGame() throws Exception {
        System.setProperty("java.awt.headless", "true");
        // Cleared so that the wait below cannot pass on the previous test's display.
        GameMIDlet.display = null;
        // Loading the MIDlet with the system class loader lets the tests read and set the same
        // static fields the game uses, such as GameUtil's. Record stores are kept in memory.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
        // the display shows the previous test's screen until the new one is set
        waitFor("the game's screen", () -> GameMIDlet.display != null && GameMIDlet.display.getCurrent() instanceof GameScreen
                && ((GameScreen) GameMIDlet.display.getCurrent()).midlet == MIDletBridge.getCurrentMIDlet());
        screen = (GameScreen) GameMIDlet.display.getCurrent();
    }

    @After
    public void stopFrameLoop() {
        // Without this, the previous test's frame thread would keep running and moving the shared
        // frame counter.
        screen.stopThread();
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Each wait fails after ten seconds rather than hanging the run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** Waits until n more frames have started, so the frames before them are drawn. */
    static void frames(int n) throws InterruptedException {
        int first = GameUtil.frameCounter;
        // The counter wraps from 119 to 0, so the gap is taken mod 120: from 115 to a counter of 3
        // gives (3 - 115 + 120) % 120 = 8. A wait for 120 or more frames can never end.
        waitFor(n + " frames", () -> (GameUtil.frameCounter - first + 120) % 120 >= n);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void press(int key) {
        display().keyPressed(key);
    }

    static void release(int key) {
        display().keyReleased(key);
    }

    /** Keeps key down until the game has done what is asked, then lets it go. */
    static void hold(int key, String what, BooleanSupplier done) throws InterruptedException {
        press(key);
        waitFor(what, done);
        release(key);
    }

    /** Leaves the splash with FIRE, once start-up lets it, for the menu sliding in. */
    void leaveSplash() throws InterruptedException {
        // FIRE stays down until the menu starts sliding in, which covers a start-up still in
        // progress.
        hold(FIRE, "the menu sliding in", () -> screen.state == 3 && screen.slideOffset > 0);
    }

    /** Leaves the splash and waits until the menu has slid in. */
    void menu() throws InterruptedException {
        leaveSplash();
        waitFor("the slide-in", () -> screen.slideOffset == 0);
    }

    /** Whether the screen's buffer has a pixel of colour in the given rectangle. */
    static boolean shows(int colour, int x, int y, int width, int height) {
        int[] argb = new int[width * height];
        // Reads the shared buffer, so it sees the last frame drawn rather than the display. The
        // alpha byte is masked off before the compare.
        GameUtil.buffer.getRGB(argb, 0, width, x, y, width, height);
        for (int pixel : argb) {
            if ((pixel & 0xFFFFFF) == colour) return true;
        }
        return false;
    }
}
