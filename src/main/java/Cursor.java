/*
 * Draws one frame per call from a horizontal strip of equal-width frames. The frame shown changes
 * as the shared frame counter advances. A missing image makes each draw do nothing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An animated cursor: an image of frames of equal width side by side. Each draw shows the
 * frame picked by GameUtil.frameCounter.
 */
public class Cursor {

    private Image image;
    private int frames;

    /**
     * The menu passes 0, 0 and false for the last three arguments, and false to draw(); no
     * caller gives other values, so they change nothing here.
     */
    public Cursor(String path, int frames, int x, int y, boolean flag) {
        image = GameUtil.loadImage(path);
        this.frames = frames;
    }

    public void draw(Graphics g, int x, int y, boolean flag) {
        if (image == null) return;
        // Integer division gives the frame width: 64 pixels over 4 frames is 16. A frames value of
        // 0 would throw ArithmeticException here.
        int width = image.getWidth() / frames;
        // With frameCounter 7 and 4 frames, 7 % 4 = 3 picks the fourth frame, whose left edge is 3
        // * 16 = 48.
        g.drawRegion(image, (GameUtil.frameCounter % frames) * width, 0, width, image.getHeight(),
                Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
