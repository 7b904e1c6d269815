/*
 * Checks the splash state: its background, the blinking prompt and the ten-per-second frame rate.
 * It also checks leaving it for the menu with any key once start-up is done, and that each key
 * maps to one bit in keysHeld and keysPressed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest extends Player {

    static final int PROMPT = 0xFFFF00;

    @Test
    public void splashShowsBackgroundAndBlinkingPromptAtTenFramesASecond() throws Exception {
        assertEquals(18, screen.state);
        waitFor("the background", () -> shows(BACKGROUND, 0, 0, 1, 1));
        waitFor("the prompt", () -> shows(PROMPT, 0, 190, 176, 20));
        waitFor("the prompt blinking off", () -> !shows(PROMPT, 0, 190, 176, 20));
        long start = System.currentTimeMillis();
        frames(20);
        long took = System.currentTimeMillis() - start;
        // Twenty frames at ten a second take about two seconds. The bounds allow a part frame at
        // the start and a slow host.
        assertTrue("20 frames took " + took + " ms", took >= 1800 && took < 4000);
    }

    @Test
    public void anyKeyLeavesSplashForMenuSlidingIn() throws Exception {
        waitFor("start-up", () -> screen.stage == 4);
        // KEY_NUM5, a plain digit, shows that any key leaves the splash, not only FIRE.
        hold(Canvas.KEY_NUM5, "the menu sliding in", () -> screen.state == 3 && screen.slideOffset > 0);
        // A title pixel at 91,34 appears only once the slide-in has ended.
        waitFor("the title in place", () -> shows(TITLE, 91, 34, 1, 1));
        waitFor("the cursor at the first entry", () -> shows(CURSOR, 157, 70, 16, 16));
        assertEquals(0, screen.slideOffset);
    }

    @Test
    public void keyPressedDuringStartUpLeavesSplashOnceDone() throws Exception {
        press(FIRE);
        waitFor("the key", () -> screen.keysHeld != 0);
        // A key held from the first frames is kept until stage reaches 4 and is then acted on.
        assertTrue("pressed during start-up", screen.stage < 4);
        waitFor("the menu", () -> screen.state == 3);
        // the menu is refused until start-up is done, and start-up stops in any other state
        assertEquals(4, screen.stage);
        release(FIRE);
    }

    @Test
    public void keysSetTheirBitsAndReleaseClearsThem() throws Exception {
        screen.stopThread();
        Thread.sleep(300); // lets the frame in flight end, so no frame takes the keys
        for (int digit = 0; digit <= 8; digit++) {
            // Digits 0 to 8 map to bits 0 to 8. The arrows, FIRE, star, pound and the soft keys
            // map to bits 10 to 18.
            checkKey(Canvas.KEY_NUM0 + digit, digit);
        }
        int[][] keys = {{LEFT, 10}, {UP, 11}, {RIGHT, 12}, {DOWN, 13}, {FIRE, 14},
                {Canvas.KEY_STAR, 15}, {Canvas.KEY_POUND, 16}, {SOFT_LEFT, 17}, {SOFT_RIGHT, 18}};
        for (int[] key : keys) {
            checkKey(key[0], key[1]);
        }
    }

    void checkKey(int key, int bit) throws InterruptedException {
        press(key);
        // A press sets exactly one bit in both masks, for example DOWN gives 1 << 13 = 8192, and a
        // release clears both. This check needs the frame loop stopped, so no frame takes
        // keysPressed first.
        waitFor("bit " + bit + " of key " + key, () -> screen.keysHeld == 1 << bit && screen.keysPressed == 1 << bit);
        release(key);
        waitFor("release of key " + key, () -> screen.keysHeld == 0 && screen.keysPressed == 0);
    }
}
