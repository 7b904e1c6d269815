/*
 * Checks that the options screen toggles the music flag and that the flag changes the next board's
 * size. It also checks the help form: its title, its text and its Back command. Only Back, sent
 * from that same form, brings the menu back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.device.ui.CommandUI;

public class OptionsHelpTest extends Player {

    static final int WHITE = 0xFFFFFF, GREY = 0x888888;

    /** Whether the choice drawn centred at x is white and has no grey, or the other way round. */
    static boolean choice(int x, int colour) {
        // The probe is a 40x16 box from x - 20 to x + 20 at y 117, so the labels centred at 70 and
        // 106 are tested apart.
        return shows(colour, x - 20, 117, 40, 16) && !shows(colour == WHITE ? GREY : WHITE, x - 20, 117, 40, 16);
    }

    @Test
    public void optionsToggleTheFlagAndANewGameTakesTheSmallBoard() throws Exception {
        menu();
        hold(DOWN, "the cursor on Continue", () -> screen.selectedIndex == 1);
        hold(DOWN, "the cursor on Options", () -> screen.selectedIndex == 2);
        hold(FIRE, "the options", () -> screen.state == 7);
        // Off starts white because musicOn starts false. A black pixel at 0,0 shows the options
        // screen has replaced the menu background.
        waitFor("Off white, On grey", () -> shows(0, 0, 0, 1, 1) && choice(70, WHITE) && choice(106, GREY));
        // LEFT turns the flag on, then RIGHT turns it off and on again, so each press of either
        // key flips the flag.
        hold(LEFT, "the flag on", () -> GameUtil.musicOn);
        waitFor("On white, Off grey", () -> choice(106, WHITE) && choice(70, GREY));
        hold(RIGHT, "the flag off", () -> !GameUtil.musicOn);
        hold(RIGHT, "the flag on again", () -> GameUtil.musicOn);
        // SOFT_RIGHT goes back to the menu with the cursor still on Options, which is why two UPs
        // reach New game.
        hold(SOFT_RIGHT, "the menu", () -> screen.state == 3);

        hold(UP, "the cursor on Continue", () -> screen.selectedIndex == 1);
        hold(UP, "the cursor on New game", () -> screen.selectedIndex == 0);
        hold(FIRE, "a new game", () -> screen.state == 12);
        // With musicOn set, a new game takes 5 columns, 1 row and 4 slots instead of 8, 2 and 3.
        assertEquals(5, GameUtil.columns);
        assertEquals(1, GameUtil.rows);
        assertEquals(4, GameUtil.slotCount);
        assertEquals(4, screen.slots.length);
        assertEquals(4, screen.grid.length);
    }

    Form openHelp() throws InterruptedException {
        menu();
        hold(UP, "the cursor on Exit", () -> screen.selectedIndex == 4);
        hold(UP, "the cursor on Help", () -> screen.selectedIndex == 3);
        // Help replaces the canvas as a Form rather than being drawn into the buffer.
        hold(FIRE, "the help", () -> GameMIDlet.display.getCurrent() instanceof Form);
        return (Form) GameMIDlet.display.getCurrent();
    }

    /** The command the help form shows, as the emulator's soft key gets it. */
    static Command helpCommand() {
        // Takes the first command the emulator's UI lists for the current displayable, which is
        // the help form.
        return ((CommandUI) display().getCurrentUI().getCommandsUI().elementAt(0)).getCommand();
    }

    @Test
    public void helpShowsItsTextAndBackReturnsToTheMenu() throws Exception {
        Form help = openHelp();
        assertEquals("Help", help.getTitle());
        String text = ((StringItem) help.get(0)).getText();
        assertTrue(text.startsWith("UP and DOWN"));
        Command back = helpCommand();
        assertEquals("Back", back.getLabel());

        // The command goes through the emulator's display, as a soft key press would.
        display().commandAction(back, help);
        waitFor("the game's screen", () -> screen.isShown());
        // Leaving help drops the form, so the next visit builds a new one, as the last assertion
        // checks.
        assertNull(screen.helpForm);
        assertEquals(3, screen.state);
        waitFor("the menu drawn", () -> shows(CURSOR, 157, 136, 16, 16));

        hold(FIRE, "the help again", () -> GameMIDlet.display.getCurrent() instanceof Form);
        assertNotSame("built again", help, GameMIDlet.display.getCurrent());
    }

    @Test
    public void otherCommandsOrDisplayablesLeaveTheHelpShown() throws Exception {
        Form help = openHelp();
        Command back = helpCommand();
        // An unknown command on the help form, and Back given with some other displayable, both
        // leave the help where it is.
        display().commandAction(new Command("Other", Command.SCREEN, 1), help);
        screen.commandAction(back, new Form("other"));
        assertSame(help, screen.helpForm);
        assertSame(help, GameMIDlet.display.getCurrent());
        assertFalse(screen.isShown());
    }
}
