/*
 * Tests the engine core without a running game: key state in GameCanvas, block reading in
 * ResourceLoader, sprite frames and drawing in AnimatedSprite, and text rows in MenuPanel.
 * Screen's run() does nothing, so no loop advances frames. frame() paints the screen once onto a
 * 1×1 image, which runs one updateFrame and ends that frame's presses. isPressed and isHeld are
 * static, so every Screen shares the key state.
 */
package game.engine.core;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

public class EngineTest {

    static class Screen extends GameCanvas {
        /**
         * Counts updates, so a test can tell that paint ran one.
         */
        int frames;

        protected void updateFrame() {
            frames++;
        }

        public void run() {
        }
    }

    @BeforeClass
    public static void phone() {
        Phone.start();
    }

    private static void frame(Screen s) {
        s.paint(Image.createImage(1, 1).getGraphics());
    }

    @Test
    public void keyCodesGiveTheirKeyBits() {
        Screen s = new Screen();
        // setKeyCode(-1) clears key state; the second test's last check shows it drops a held key.
        s.setKeyCode(-1);
        // Digit n sets bit 1 << n (5 gives 32). Up, down, left, right and fire take bits 10 to 14
        // (up is 1024 = 1 << 10). Codes -6 and -7 take bits 15 and 16, pound and star bits 17 and
        // 18.
        int[][] codeBit = {{Canvas.KEY_NUM0, 1}, {Canvas.KEY_NUM5, 32}, {Canvas.KEY_NUM9, 512},
            {s.getKeyCode(Canvas.UP), 1024}, {s.getKeyCode(Canvas.DOWN), 2048}, {s.getKeyCode(Canvas.LEFT), 4096},
            {s.getKeyCode(Canvas.RIGHT), 8192}, {s.getKeyCode(Canvas.FIRE), 16384}, {-6, 32768}, {-7, 65536},
            {Canvas.KEY_POUND, 131072}, {Canvas.KEY_STAR, 262144}};
        for (int i = 0; i < codeBit.length; i++) {
            s.keyPressed(codeBit[i][0]);
            // isPressed is true when any bit of the mask is pressed, so a false result for the
            // complement shows this code set no other bit.
            assertTrue("code " + codeBit[i][0], GameCanvas.isPressed(codeBit[i][1]));
            assertFalse("code " + codeBit[i][0], GameCanvas.isPressed(~codeBit[i][1]));
            // Release and a frame clear the key before the next code.
            s.keyReleased(codeBit[i][0]);
            frame(s);
        }
        // A digit is only its digit: the direction and fire masks include digits, not the reverse.
        s.keyPressed(Canvas.KEY_NUM2);
        // 1028 = 1024 | 4. It matches on bit 4, which digit 2 set, while 1024 alone fails.
        assertTrue(GameCanvas.isPressed(1028));
        assertFalse(GameCanvas.isPressed(1024));
    }

    @Test
    public void aPressLastsOneFrameAndAHoldLastsUntilRelease() {
        Screen s = new Screen();
        s.setScreenSize(240, 320);
        s.setKeyCode(-1);
        s.keyPressed(Canvas.KEY_NUM1);
        // Key 1 maps to bit 2. A frame ends the press, but the hold lasts until release.
        assertTrue(GameCanvas.isPressed(2) && GameCanvas.isHeld(2));
        frame(s);
        assertEquals(1, s.frames);
        assertFalse(GameCanvas.isPressed(2));
        assertTrue(GameCanvas.isHeld(2));
        s.keyReleased(Canvas.KEY_NUM1);
        assertFalse(GameCanvas.isHeld(2));
        // A tap between two frames is still seen by the next one.
        s.keyPressed(Canvas.KEY_NUM3);
        s.keyReleased(Canvas.KEY_NUM3);
        assertTrue(GameCanvas.isPressed(8) && GameCanvas.isHeld(8));
        frame(s);
        assertFalse(GameCanvas.isHeld(8));
        // A held key repeats as new presses.
        s.keyPressed(Canvas.KEY_NUM3);
        frame(s);
        // keyRepeated sets the pressed flag again for a key still held.
        s.keyRepeated(Canvas.KEY_NUM3);
        assertTrue(GameCanvas.isPressed(8));
        s.setKeyCode(-1);
        assertFalse(GameCanvas.isHeld(8));
    }

    @Test
    public void readsEveryKindOfBlock() {
        ResourceLoader r = new ResourceLoader();
        // open only names a pack path. A missing pack fails later, when a block is read.
        r.open("/testpack");
        // Block 2 read as strings gives three entries with the middle one empty. The ^ stays in
        // the text, and MenuPanel treats it as a row break.
        assertArrayEquals(new String[] {"第一行^下一行", "", "last"}, r.readStrings(2));
        // Block 3 is read as a table of rows, as shorts and as a byte grid. Row 1 of the table is
        // empty.
        short[][] table = r.readTable(3);
        assertEquals(3, table.length);
        assertArrayEquals(new short[] {1, -2, 300}, table[0]);
        assertEquals(0, table[1].length);
        assertArrayEquals(new short[] {1, -2, 300, 7}, r.loadShorts(3));
        assertArrayEquals(new byte[] {1, -2, 44}, r.loadByteGrid(3)[0]);
        // Block 4 is read as one image 4 wide and as a list of two images.
        assertEquals(4, r.loadImage(4).getWidth());
        Image[] images = r.loadImages(4);
        assertEquals(2, images.length);
        assertEquals(1, images[1].getWidth());
        r.open("/missing");
        try {
            r.readStrings(0);
            fail();
        } catch (RuntimeException e) {
            // The message names the file tried: the pack path, the block number and .txt.
            assertTrue(e.getMessage().indexOf("/missing/0.txt") >= 0);
        }
    }

    @Test
    public void spriteStepsWrapAndMirrorTheirFramesAndBoxes() {
        ResourceLoader r = new ResourceLoader();
        r.open("/testpack");
        AnimatedSprite sprite = new AnimatedSprite(r, 0);
        sprite.setImage(r.loadImage(4));
        // The expected frames show that the step wraps: 3 gives frame 1 and 254 gives frame 0.
        assertEquals(1, sprite.getFrameIndex(0, 3));
        assertEquals(0, sprite.getFrameIndex(0, 254));
        assertEquals(1, sprite.getFrameIndex(1, 7));
        int[] box = new int[4];
        sprite.fillBounds(box, 0, 1, 0);
        assertArrayEquals(new int[] {-1, -1, 1, 1}, box);
        sprite.fillBounds(box, 0, 2, 2);
        assertArrayEquals(new int[] {-3, 0, 0, 1}, box);
        sprite.fillBounds(box, 1, 2, 0);
        assertArrayEquals(new int[] {0, 0, 0, 0}, box);

        AnimatedSprite.setViewport(0, 0, 8, 8);
        AnimatedSprite copy = new AnimatedSprite(sprite);
        copy.shareImages(sprite);
        int[] px = new int[1];
        Image plain = Image.createImage(8, 8);
        // The same pixel (2, 2) reads red in the plain draw and blue in the mirrored one, so
        // mirroring changes which image pixel lands there.
        copy.draw(4, 4, 0, 2, 0, plain.getGraphics());
        plain.getRGB(px, 0, 1, 2, 2, 1, 1);
        assertEquals(0xff0000, px[0] & 0xffffff);
        Image mirrored = Image.createImage(8, 8);
        copy.draw(4, 4, 0, 0, 2, mirrored.getGraphics());
        mirrored.getRGB(px, 0, 1, 2, 2, 1, 1);
        assertEquals(0x0000ff, px[0] & 0xffffff);
    }

    @Test
    public void textBoxBreaksRowsAndScrollsWithinItsText() {
        MenuPanel box = new MenuPanel(0);
        Font font = GameCanvas.font;
        // One character cell's width times four makes rows of four cells.
        int cell = font.charWidth('\u4EBA');
        box.setText("ab^^cdefg", cell * 4, font.getHeight(), font);
        assertEquals(4, box.perRow);
        // "ab" padded, a blank row, "cdef", "g" padded.
        assertEquals(16, box.cursor);
        // scroll moves by whole rows of perRow cells and stops at the top and at the last row's
        // start. Five downs give 4, 8, 12, then stay at 12, which is 16 cells minus one row.
        box.scroll(false);
        assertEquals(0, box.scrollPos);
        for (int i = 0; i < 5; i++) {
            box.scroll(true);
        }
        assertEquals(12, box.scrollPos);
        // advance moves by single cells and not past 12. After scrolling back to 8, advance(1)
        // gives 9.
        box.advance(3);
        assertEquals(12, box.scrollPos);
        box.scroll(false);
        box.advance(1);
        assertEquals(9, box.scrollPos);
        // Empty text has nothing to advance through, so scrollPos stays 0.
        box.setText("", cell * 4, 20, font);
        box.advance(1);
        assertEquals(0, box.scrollPos);
    }
}
