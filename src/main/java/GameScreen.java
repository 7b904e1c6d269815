import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameScreen extends BaseScreen implements CommandListener, Runnable {

    // runtime flags
    public boolean active = false;                 // set while a game can be continued from the menu
    public GameMIDlet midlet = null;               // reference to the MIDlet that created this screen
    public byte state = 0;                         // current screen state

    // animation / timing
    public long lastFrameTime;                    // start time of the current frame, then its duration (ms)

    // thread driving the repaint loop (GameScreen runs as a Runnable)
    private volatile Thread thread;

    // input state:
    // keysHeld: bits of the keys currently held down
    // keysPressed: copy of keysHeld taken on every key event; bits are consumed by the checks below
    public int keysHeld = 0;
    public int keysPressed = 0;

    // image shown on the splash screen
    private Image menuImage = null;

    // cached menu images (see clearImages() and loadImages())
    public Image background = null;   // Background image used for the menu screen
    private Image titleImage = null;   // menu text image
    private Cursor cursor = null;      // selection cursor of the main menu
    private Image logoImage = null;    // drawn while no game is active

    public byte selectedIndex = 0;   // selected main menu entry
    // slide animation offset used when the menu comes in
    public int slideOffset = 0;

    public byte reserved = 0;
    public boolean started = false;

    public boolean resumeAvailable = false; // when set, continuing a game goes to state 13 once
    public byte mode = 0;                   // game mode
    public byte subMode = 0;                // sub mode, derived from mode on a new game
    public byte highlight = 1;              // selects the colour of the options title
    /**
     * Both arrays are sized by GameUtil.slotCount on each new game and stay null until the first
     * one.
     */
    public int[] slots;  // one entry per slot
    public int[][] grid; // four values per slot
    public int position; // reset to 0 on a new game
    public byte stage = 0; // the menu state is refused while this is below 4
    public Form helpForm = null; // Form shown for help/info

    public GameScreen(GameMIDlet midlet) {
        /*
         * One-time setup:
         * - Save the MIDlet reference so callbacks use the correct display.
         * - Create a 176x220 off-screen buffer and reset the shared game settings.
         */
        this.midlet = midlet;
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // The screen starts in state 18. setState also clears both key masks.
        setState((byte) 18);
        GameUtil.musicOn = false;
        GameUtil.frameCounter = 0;
        GameUtil.buffer = Image.createImage(176, 220);
        GameUtil.bufferGraphics = GameUtil.buffer.getGraphics();
        // These defaults match the false branch of the new-game setup in handleSelection().
        GameUtil.seed = 123;
        GameUtil.columns = 8;
        GameUtil.rows = 2;
        GameUtil.slotCount = 3;
    }

    public final void setState(byte newState) {
        // the menu state (3) is only entered once stage has reached 4
        if (newState == 3 && stage < 4) return;

        state = newState;

        switch (state) {
            case 3:
                loadImages();
                break;
            default:
                break;
        }

        // This runs on every accepted transition, so the key that caused it is not seen by the
        // next state. A refused state 3 returns before this and leaves the keys untouched.
        clearKeys();
    }

    private void clearImages() {
        background = null;
        titleImage = null;
        cursor = null;
        logoImage = null;
    }

    private void loadImages() {
        if (logoImage == null) logoImage = GameUtil.loadImage("/cgame.png");
        if (background == null) background = GameUtil.loadImage("/menu.png");
        if (titleImage == null) titleImage = GameUtil.loadImage("/menuword.png");
        if (cursor == null)
            cursor = new Cursor("/cur.png", 2, 0, 0, false);
    }

    public final synchronized void startThread() {
        thread = new Thread(this);
        thread.start();
    }

    public final synchronized void stopThread() {
        thread = null;
    }

    public void run() {
        Thread current = Thread.currentThread();

        // The loop ends once stopThread() nulls the field or startThread() replaces it. The old
        // thread finishes its current frame first.
        while (current == thread) {
            try {
                GameUtil.frameCounter++;
                // The counter runs 0..119. 120 is even, so the even/odd blink in drawTitle keeps
                // alternating across the wrap.
                if (GameUtil.frameCounter == 120) {
                    GameUtil.frameCounter = 0;
                }

                lastFrameTime = System.currentTimeMillis();

                if (isShown()) {
                    repaint();
                    serviceRepaints();
                }

                // wait to cap the frame rate at ~10 FPS (100ms per frame)
                lastFrameTime = System.currentTimeMillis() - lastFrameTime;
                if (lastFrameTime < 100L) {
                    synchronized (this) {
                        // A frame that took 30 ms waits 70 ms, keeping about 10 frames per second.
                        // wait() releases this monitor, so startThread() and stopThread() are not
                        // blocked meanwhile.
                        wait(100L - lastFrameTime);
                    }
                } else {
                    Thread.yield(); // the frame used up its whole time budget
                }

            } catch (Exception ex) {
                // ignore and keep loop alive
            }
        }
    }

    /**
     * keyPressed
     *
     * - Sets bits in `keysHeld`: soft keys (-7, -6) bits 18 and 17, '#' bit 16,
     *   '*' bit 15, digits 0-8 bits 0-8.
     * - For all keys except the soft keys and -11, Canvas.getGameAction(keyCode)
     *   maps LEFT, UP, RIGHT, DOWN and FIRE to bits 10-14.
     * - Afterwards `keysPressed` is set to a copy of `keysHeld`.
     */
    public void keyPressed(int keyCode) {

        switch (keyCode) {
            case -7:
                keysHeld |= 0x40000;
                break;
            case -6:
                keysHeld |= 0x20000;
                break;
            case KEY_POUND:
                keysHeld |= 0x10000;
                break;
            case KEY_STAR:
                keysHeld |= 0x8000;
                break;
            case KEY_NUM0:
                keysHeld |= 1;
                break;
            case KEY_NUM1:
                keysHeld |= 0x2;
                break;
            case KEY_NUM2:
                keysHeld |= 0x4;
                break;
            case KEY_NUM3:
                keysHeld |= 0x8;
                break;
            case KEY_NUM4:
                keysHeld |= 0x10;
                break;
            case KEY_NUM5:
                keysHeld |= 0x20;
                break;
            case KEY_NUM6:
                keysHeld |= 0x40;
                break;
            case KEY_NUM7:
                keysHeld |= 0x80;
                break;
            case KEY_NUM8:
                keysHeld |= 0x100;
                break;
        }

        // Map directional/FIRE keys through getGameAction(), skipping the soft keys and -11.
        if (keyCode != -6 &&
                keyCode != -7 &&
                keyCode != -11) {
            // getGameAction throws IllegalArgumentException for a code that is not a valid key
            // code, and nothing here catches it; the codes excluded above never reach it. A digit
            // the device maps to a game action sets both its digit bit and its direction bit.
            switch (getGameAction(keyCode)) {
                case UP:
                    keysHeld |= 0x800;
                    break;
                case LEFT:
                    keysHeld |= 0x400;
                    break;
                case RIGHT:
                    keysHeld |= 0x1000;
                    break;
                case DOWN:
                    keysHeld |= 0x2000;
                    break;
                case FIRE:
                    keysHeld |= 0x4000;
                    break;
            }
        }

        // Update `keysPressed` for consumers of wasKeyPressed() and consumeKey().
        keysPressed = keysHeld;
    }


    /**
     * keyReleased
     *
     * - Clears the bits in `keysHeld` that keyPressed sets for the same key,
     *   using the same mapping.
     */
    public void keyReleased(int keyCode) {

        switch (keyCode) {
            case -7:
                keysHeld &= ~0x40000;
                break;
            case -6:
                keysHeld &= ~0x20000;
                break;
            case KEY_POUND:
                keysHeld &= ~0x10000;
                break;
            case KEY_STAR:
                keysHeld &= ~0x8000;
                break;
            case KEY_NUM0:
                keysHeld &= ~1;
                break;
            case KEY_NUM1:
                keysHeld &= ~0x2;
                break;
            case KEY_NUM2:
                keysHeld &= ~0x4;
                break;
            case KEY_NUM3:
                keysHeld &= ~0x8;
                break;
            case KEY_NUM4:
                keysHeld &= ~0x10;
                break;
            case KEY_NUM5:
                keysHeld &= ~0x20;
                break;
            case KEY_NUM6:
                keysHeld &= ~0x40;
                break;
            case KEY_NUM7:
                keysHeld &= ~0x80;
                break;
            case KEY_NUM8:
                keysHeld &= ~0x100;
                break;
        }

        if (keyCode != -6 &&
                keyCode != -7 &&
                keyCode != -11) {
            switch (getGameAction(keyCode)) {
                case UP:
                    keysHeld &= ~0x800;
                    break;
                case LEFT:
                    keysHeld &= ~0x400;
                    break;
                case RIGHT:
                    keysHeld &= ~0x1000;
                    break;
                case DOWN:
                    keysHeld &= ~0x2000;
                    break;
                case FIRE:
                    keysHeld &= ~0x4000;
                    break;
            }
        }

        // Mirror the cleared `keysHeld` bits into `keysPressed`.
        keysPressed = keysHeld;
    }


    /**
     * wasKeyPressed (bit-based single-key test)
     *
     * - If the requested bit is set in `keysPressed`, it is cleared there and
     *   true is returned, so the press is handled once.
     * - Otherwise the method falls back to testing `keysHeld` to see whether
     *   the key is currently being held down.
     */
    public final boolean wasKeyPressed(byte bit) {
        // Check and consume a pending press (keysPressed)
        if (((keysPressed >>> bit) & 1) == 1) {
            // bit is expected in 0..18. Java masks an int shift count to five bits, so 32
            // would test bit 0.
            keysPressed &= ~(1 << bit);
            return true;
        }

        // Otherwise consider the current held state
        if (((keysHeld >>> bit) & 1) == 1) {
            // A held key keeps returning true on every call, even after its pending bit was
            // consumed. Use consumeKey() for one action per press.
            return true;
        }

        return false;
    }


    /**
     * consumeKey (explicit single-shot consumption helper)
     *
     * - Returns true if the bit was set in `keysPressed`, and then clears it
     *   both there and in `keysHeld`, so the key is not seen as held afterwards.
     */
    public final boolean consumeKey(byte bit) {
        if (((keysPressed >>> bit) & 1) == 1) {
            keysPressed &= ~(1 << bit);
            // Clearing the held bit too means a key kept down is not reported again until its next
            // keyPressed.
            keysHeld &= ~(1 << bit);
            return true;
        }
        return false;
    }

    /**
     * clearKeys
     *
     * Resets both the pending (`keysPressed`) and held (`keysHeld`) masks,
     * e.g. on state transitions so stale keys do not leak into another screen.
     */
    public final void clearKeys() {
        keysPressed = 0;
        keysHeld = 0;
    }


    /**
     * showHelp (build-then-show pattern)
     *
     * Builds the help Form on demand and switches the Display to it. The Form
     * is reused until commandAction() drops it (helpForm = null).
     */
    public final void showHelp() {
        if (helpForm == null) {
            helpForm = new Form(GameUtil.getString(5));
            helpForm.append(GameUtil.getString(8));
            // Add a Back command of type OK and register this screen as its listener so
            // commandAction() will be invoked when the user selects Back.
            helpForm.addCommand(new Command(GameUtil.getString(20), Command.OK, 1));
            helpForm.setCommandListener(this);
        }

        // Show the help form and switch this screen to the menu state.
        midlet.display.setCurrent(helpForm);
        // While stage is below 4 this call is refused, so the state stays unchanged while the form
        // is shown.
        setState((byte) 3);
    }

    /**
     * commandAction
     *
     * Handles the Back command (type OK) of `helpForm` only: returns to this
     * canvas and drops the form.
     */
    public void commandAction(Command c, Displayable d) {
        if (d == helpForm) {
            // Nulling the form makes the next showHelp() build it again.
            if (c.getCommandType() == Command.OK) {
                midlet.display.setCurrent(this);
                helpForm = null;
            }
        }
    }

    public void hideNotify() {
        // Leaving while in state 4 goes to state 11. Any other state returns to the menu and
        // clears active, even when setState(3) is refused.
        if (state == 4) {
            setState((byte) 11);
        } else {
            setState((byte) 3);
            active = false;
        }
    }

    /**
     * drawTitle
     *
     * Splash screen: draws the menu image and a blinking prompt text.
     * Any key switches to the menu with the slide-in offset set to 85.
     */
    public final void drawTitle(Graphics g) {
        // Any pending key leaves the splash, soft keys included. menuImage is dropped because the
        // menu state loads the same file into background.
        if (keysPressed != 0) {
            setState((byte) 3);
            slideOffset = 85;
            menuImage = null;
            return;
        }

        if (menuImage == null) menuImage = GameUtil.loadImage("/menu.png");

        g.drawImage(menuImage, 88, 110, Graphics.VCENTER | Graphics.HCENTER);
        // The prompt is drawn on even frames only, so it blinks about 100 ms on and 100 ms off.
        if (GameUtil.frameCounter % 2 == 0) {
            GameUtil.drawText(g, GameUtil.getString(11), 88, 190, 0xFFFF00, 0xFF0000, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * drawGameScreen
     *
     * Draws the main menu. handleMenuInput() runs first; if it returns true
     * nothing is drawn this frame. The menu text slides in by `slideOffset`,
     * which drops by 5 each frame; the cursor is only drawn once it reaches 0.
     */
    public final void drawGameScreen(Graphics g) {
        // Entry 0 clears the menu images via clearImages(), and the other accepted entries change
        // state, so drawing stops for this frame.
        if (handleMenuInput()) return;

        // Clear the screen and draw the background and menu images
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 176, 220);
        g.drawImage(background, 88, 110, Graphics.VCENTER | Graphics.HCENTER);
        // An offset of 85 puts the title at x 176, the right edge of the 176-wide screen. At 5 per
        // frame it reaches 0 after 17 frames, about 1.7 s at 10 FPS.
        g.drawImage(titleImage, 91 + slideOffset, 34, Graphics.LEFT | Graphics.TOP);
        if (!active) g.drawImage(logoImage, 101 + slideOffset, 79, Graphics.LEFT | Graphics.TOP);

        // Cursor
        if (slideOffset <= 0) {
            // The clamp keeps a start value that is not a multiple of 5 from going negative.
            slideOffset = 0;
            // Entry rows are 22 pixels apart, so index 4 puts the cursor at y 158.
            cursor.draw(g, 157, 70 + (selectedIndex * 22), false);
        }

        if (slideOffset > 0) slideOffset -= 5;
    }

    /**
     * handleMenuInput
     *
     * Only active once the slide-in has finished. FIRE (bit 14) or the soft
     * key in bit 17 accepts the selected entry; UP (bit 11) and DOWN (bit 13)
     * move the cursor with wrap-around. Returns true when an entry other than
     * index 1 was accepted, or index 1 with a game active (its images are then
     * dropped), so the caller skips drawing this frame.
     */
    private final boolean handleMenuInput() {
        boolean stopProcess = false;
        boolean slideFinished = slideOffset == 0;

        // Keys pressed during the slide-in are not cleared here, so they take effect on the first
        // frame after it ends.
        if (slideFinished) {
            // nothing pressed, just draw the menu
            if (keysPressed == 0) return false;

            // accept
            if (wasKeyPressed((byte) 14) || wasKeyPressed((byte) 17)) {
                handleSelection();
                if (selectedIndex != 1 || active) stopProcess = true;
            }
            // move up, wrapping to the last entry
            else if (wasKeyPressed((byte) 11)) {
                selectedIndex--;
                // selectedIndex is a byte, so menuItems must hold at most 127 entries.
                if (selectedIndex < 0) selectedIndex = (byte) (GameUtil.menuItems.length - 1);
            }
            // move down, wrapping to the first entry
            else if (wasKeyPressed((byte) 13)) {
                selectedIndex++;
                if (selectedIndex == GameUtil.menuItems.length) selectedIndex = 0;
            }

            // This also drops keys that matched none of the checks, and the accept bit left
            // unconsumed when the first test short-circuits.
            clearKeys();
        }

        return stopProcess;
    }

    private void handleSelection() {
        switch (selectedIndex) {
            case 0:
                clearImages();
                // start a new game
                System.out.println("aaaaaa");
                mode = 0;
                GameUtil.pool.removeAllElements();
                // The pool holds seven Byte values 0..6. removeAllElements() first keeps entries
                // of a previous game out.
                for (byte i = 0; i < 7; i++) GameUtil.pool.addElement(new Byte(i));
                // This is the same seed as the constructor, so every new game starts from 123.
                GameUtil.seed = 123;

                if (mode == 2) subMode = 3;
                else subMode = 0;

                // board dimensions depend on the option flag
                if (GameUtil.musicOn) {
                    GameUtil.columns = 5;
                    GameUtil.rows = 1;
                    GameUtil.slotCount = 4;
                } else {
                    GameUtil.columns = 8;
                    GameUtil.rows = 2;
                    GameUtil.slotCount = 3;
                }

                // one entry per slot, and four values per slot
                slots = new int[GameUtil.slotCount];
                grid = new int[GameUtil.slotCount][4];

                position = 0;
                started = false;
                setState((byte) 12);
                break;

            case 1:
                if (active) {
                    clearImages();
                    // resumeAvailable is one-shot: state 13 is entered once per time it is set,
                    // and after that continuing goes to state 4.
                    if (resumeAvailable) {
                        setState((byte) 13);
                        resumeAvailable = false;
                    } else {
                        setState((byte) 4);
                    }
                }
                break;

            case 2:
                setState((byte) 7);
                break;
            case 3:
                setState((byte) 6);
                break;
            case 4:
                // Stopping first ends the repaint loop after its current frame, before the MIDlet
                // exits.
                stopThread();
                midlet.exitApp();
                break;
        }
    }

    /**
     * Options screen: LEFT or RIGHT toggles the global option flag; the soft
     * keys or FIRE return to the menu. Draws the title and both choices, the
     * active one in white.
     */
    public final void drawOptions(Graphics g) {

        if (wasKeyPressed((byte) 17) || wasKeyPressed((byte) 18) || wasKeyPressed((byte) 14)) {
            // Soft keys or FIRE return to the menu.
            setState((byte) 3);
            // setState(3) returns early while stage is below 4. This explicit clear still drops
            // the keys in that case.
            clearKeys();
            return;
        } else if (wasKeyPressed((byte) 10)) {
            // LEFT toggles the option.
            GameUtil.musicOn = !GameUtil.musicOn;
        } else if (wasKeyPressed((byte) 12)) {
            // RIGHT toggles the option.
            GameUtil.musicOn = !GameUtil.musicOn;
        }

        clearKeys();

        // Draw options screen backdrop and text.
        g.setColor(0x000000);
        g.fillRect(0, 0, 176, 220);

        // Page title
        g.setColor(highlight == 1 ? 0xFF0000 : 0xFFFF00);
        g.drawString(GameUtil.getString(27), 88, 87, Graphics.HCENTER | Graphics.TOP);

        // Choices, highlighted depending on the current flag.
        g.setColor(GameUtil.musicOn ? 0xFFFFFF : 0x888888);
        // String 29 is white while the flag is on, and string 28 at x 70 is white while it is off.
        // The other one stays grey.
        g.drawString(GameUtil.getString(29), 106, 117, Graphics.HCENTER | Graphics.TOP);

        g.setColor(!GameUtil.musicOn ? 0xFFFFFF : 0x888888);
        g.drawString(GameUtil.getString(28), 70, 117, Graphics.HCENTER | Graphics.TOP);
    }

}
