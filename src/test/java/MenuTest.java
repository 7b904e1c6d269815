/*
 * Drives the main menu with key events sent through the emulator and checks the screen's fields
 * and buffer pixels. It covers cursor movement with wrap-around, new-game setup, the two-step
 * Continue, Exit stopping the frame loop, and what hiding the screen does.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class MenuTest extends Player {

    @Test
    public void upAndDownMoveTheCursorAndWrapAtBothEnds() throws Exception {
        leaveSplash();
        press(DOWN);
        // DOWN is pressed while the menu is still sliding in, so this checks that a key held
        // during the slide-in is recorded and later acted on.
        waitFor("DOWN held", () -> screen.keysHeld != 0);
        assertTrue("held during the slide-in", screen.slideOffset > 0);
        waitFor("the cursor on Continue", () -> screen.selectedIndex == 1);
        release(DOWN);
        // Cursor rows are 22 pixels apart at x 157: the first entry at y 70, Continue at 92, Help
        // at 136 and Exit at 70 + 4 * 22 = 158.
        waitFor("the cursor drawn a row lower", () -> shows(CURSOR, 157, 92, 16, 16));
        hold(UP, "the first entry", () -> screen.selectedIndex == 0);
        // From index 0, UP wraps to index 4, the last of the five menuItems.
        hold(UP, "the wrap to Exit", () -> screen.selectedIndex == 4);
        waitFor("the cursor drawn at Exit", () -> shows(CURSOR, 157, 158, 16, 16));
        hold(DOWN, "the wrap to New game", () -> screen.selectedIndex == 0);
    }

    @Test
    public void newGameSetsUpTheBoard() throws Exception {
        menu();
        // what an earlier game would leave behind
        GameUtil.pool.addElement("left over");
        GameUtil.seed = 7;
        GameUtil.columns = GameUtil.rows = GameUtil.slotCount = 0;
        screen.position = 9;
        // SOFT_LEFT on New game starts a game, just as FIRE does in the other tests.
        hold(SOFT_LEFT, "a new game", () -> screen.state == 12);
        assertNull(screen.background);
        // The leftover entry is gone and the pool holds bytes 0 to 6, so none of the stale values
        // set above survive a new game.
        assertEquals(7, GameUtil.pool.size());
        for (int i = 0; i < 7; i++) {
            assertEquals(Byte.valueOf((byte) i), GameUtil.pool.elementAt(i));
        }
        // With musicOn off, the board is 8 columns by 2 rows with 3 slots, and the grid is 3 rows
        // of 4 cells. The seed resets to 123 and the position to 0.
        assertEquals(123, GameUtil.seed);
        assertEquals(8, GameUtil.columns);
        assertEquals(2, GameUtil.rows);
        assertEquals(3, GameUtil.slotCount);
        assertEquals(3, screen.slots.length);
        assertEquals(3, screen.grid.length);
        assertEquals(4, screen.grid[0].length);
        assertEquals(0, screen.position);
    }

    @Test
    public void continueDoesNothingWithoutAGameAndResumesOnceWithOne() throws Exception {
        menu();
        hold(DOWN, "the cursor on Continue", () -> screen.selectedIndex == 1);
        // FIRE on Continue with no game to resume keeps the state at 3, the menu.
        press(FIRE);
        frames(2);
        release(FIRE);
        assertEquals(3, screen.state);
        waitFor("the menu drawn", () -> shows(CURSOR, 157, 92, 16, 16));

        // the missing game sets these
        screen.active = true;
        screen.resumeAvailable = true;
        // With a game to resume, Continue moves to state 13 and clears resumeAvailable, so the
        // resume happens only once.
        hold(FIRE, "the resumed game", () -> screen.state == 13);
        assertFalse(screen.resumeAvailable);
        frames(2);
        // State 13 has no paint case, so the buffer still holds the menu background.
        assertTrue("the last menu frame stays on screen", shows(BACKGROUND, 0, 0, 1, 1));

        screen.setState((byte) 3); // the game returning to the menu
        // With resumeAvailable cleared, Continue moves to state 4 instead.
        hold(FIRE, "the game", () -> screen.state == 4);
    }

    @Test
    public void exitEndsTheFrameLoopAndTheMidlet() throws Exception {
        menu();
        hold(UP, "the cursor on Exit", () -> screen.selectedIndex == 4);
        press(FIRE);
        // Exit hands control back to the emulator's launcher MIDlet.
        waitFor("the launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        int frame = GameUtil.frameCounter;
        // An unchanged counter after half a second shows that the frame thread stopped too, not
        // only the MIDlet.
        Thread.sleep(500);
        assertEquals("no frame after exit", frame, GameUtil.frameCounter);
    }

    @Test
    public void leavingTheScreenPausesAGameInPlayAndElseReturnsToTheMenu() throws Exception {
        menu();
        screen.active = true; // the missing game sets this
        hold(DOWN, "the cursor on Continue", () -> screen.selectedIndex == 1);
        hold(FIRE, "the game", () -> screen.state == 4);
        Form elsewhere = new Form("elsewhere");
        // Hiding the canvas during an active game moves it to state 11 and leaves active set.
        GameMIDlet.display.setCurrent(elsewhere);
        waitFor("the pause", () -> screen.state == 11);
        assertTrue(screen.active);

        GameMIDlet.display.setCurrent(screen);
        waitFor("the game's screen", () -> screen.isShown());
        // Hiding it again while paused ends the game: the menu returns and active is cleared.
        GameMIDlet.display.setCurrent(elsewhere);
        waitFor("the menu", () -> screen.state == 3 && !screen.active);
    }
}
