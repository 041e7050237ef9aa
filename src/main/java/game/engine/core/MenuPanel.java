package game.engine.core;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A scrolling text box. The text is laid out in cells of the font's widest character, perRow to
 * a row; a '^' ends a row. Positions count cells, so a row starts at a multiple of perRow.
 */
public class MenuPanel {

    /** Cells laid out, the last row filled up: rows are cursor / perRow. */
    public int cursor;

    /** Cells to a row. */
    public int perRow = 1;

    /** The first cell shown; moves a row at a time by scroll, a cell at a time by advance. */
    public int scrollPos;

    private char[] cells = new char[0];

    private int boxWidth, boxHeight, lineHeight;

    public MenuPanel(int mode) {
    }

    /** Lays text out in a box of width x height pixels, and shows its top. */
    public void setText(String text, int width, int height, Font font) {
        boxWidth = width;
        boxHeight = height;
        lineHeight = font.getHeight();
        perRow = Math.max(1, width / font.charWidth('\u4EBA'));
        StringBuffer laid = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '^') {
                laid.append(c);
            } else if (laid.length() % perRow != 0 || i > 0 && text.charAt(i - 1) == '^') {
                do {
                    laid.append(' ');
                } while (laid.length() % perRow != 0);
            }
        }
        while (laid.length() % perRow != 0) {
            laid.append(' ');
        }
        cursor = laid.length();
        cells = new char[cursor];
        laid.getChars(0, cursor, cells, 0);
        scrollPos = 0;
    }

    /** Scrolls a row down (true) or up (false), within the text. */
    public void scroll(boolean down) {
        scrollPos += down ? perRow : -perRow;
        advance(0);
    }

    /** Moves the text n cells on, stopping when its last row is at the top. */
    public void advance(int n) {
        scrollPos = Math.max(0, Math.min(scrollPos + n, cursor - perRow));
    }

    /** Draws the rows in view with their top left at (x, y), in colour color, inside the box. */
    public void draw(Graphics g, int x, int y, int mode, int color) {
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, boxWidth, boxHeight);
        g.setColor(color);
        int cellWidth = boxWidth / perRow;
        int top = y - scrollPos % perRow * lineHeight / perRow;
        for (int row = scrollPos / perRow; row * perRow < cursor && top < y + boxHeight; row++) {
            for (int col = 0; col < perRow; col++) {
                g.drawChar(cells[row * perRow + col], x + col * cellWidth, top, Graphics.TOP | Graphics.LEFT);
            }
            top += lineHeight;
        }
        g.setClip(cx, cy, cw, ch);
    }
}
