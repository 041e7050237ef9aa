package game.engine.core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite sheet: frames cut from one or more images, and animations that list frames.
 * A definition takes two blocks of a pack. Block base holds a row a frame:
 * image x y w h dx dy, then the body box (type 1) left top right bottom, then the attack box
 * (type 2) left top right bottom; the frame's top left corner is drawn at (dx, dy) from the
 * origin, and a box left out is empty. Block base + 1 holds a row an animation: its frames.
 */
public class AnimatedSprite {

    /** The animations: one list of frame numbers each. */
    public short[][] animations;

    private short[][] frames;

    private Image[] images;

    private static int viewX, viewY, viewW, viewH;

    public AnimatedSprite(ResourceLoader loader, int base) {
        frames = loader.readTable(base);
        animations = loader.readTable(base + 1);
    }

    /** A copy sharing the other's frames and animations. */
    public AnimatedSprite(AnimatedSprite other) {
        frames = other.frames;
        animations = other.animations;
    }

    /**
     * The screen rectangle sprites are drawn in, whatever the caller's clip; a frame wholly
     * outside it is skipped.
     */
    public static void setViewport(int x, int y, int w, int h) {
        viewX = x;
        viewY = y;
        viewW = w;
        viewH = h;
    }

    public void setImage(Image image) {
        images = new Image[] {image};
    }

    public void setImages(Image[] images) {
        this.images = images;
    }

    public void shareImages(AnimatedSprite other) {
        images = other.images;
    }

    /** The frame shown at step frame of animation anim; steps wrap by the animation's length. */
    public int getFrameIndex(int anim, int frame) {
        short[] list = animations[anim];
        return list[(frame & 0x7fffffff) % list.length];
    }

    /** Draws a step of an animation at (x, y); transform 2 mirrors it about the origin. */
    public void draw(int x, int y, int anim, int step, int transform, Graphics g) {
        draw(x, y, getFrameIndex(anim, step), transform, g);
    }

    /** Draws a frame at (x, y); transform 2 mirrors it about the origin. */
    public void draw(int x, int y, int frame, int transform, Graphics g) {
        short[] f = frames[frame];
        int w = f[3];
        int h = f[4];
        int left = transform == Sprite.TRANS_MIRROR ? x - f[5] - w : x + f[5];
        int top = y + f[6];
        if (left >= viewX + viewW || top >= viewY + viewH || left + w <= viewX || top + h <= viewY) {
            return;
        }
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.setClip(viewX, viewY, viewW, viewH);
        g.drawRegion(images[f[0]], f[1], f[2], w, h, transform, left, top, Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * Writes the box of a frame, left top right bottom from the origin, into out; type 1 is the
     * body box, type 2 the attack box. Mirrored with transform 2.
     */
    public void fillBounds(int[] out, int frameIndex, int type, int transform) {
        short[] f = frames[frameIndex];
        int at = 3 + type * 4;
        for (int i = 0; i < 4; i++) {
            out[i] = at + i < f.length ? f[at + i] : 0;
        }
        if (transform == Sprite.TRANS_MIRROR) {
            int left = out[0];
            out[0] = -out[2];
            out[2] = -left;
        }
    }
}
