import game.core.ui.GameCanvas;
import javax.microedition.lcdui.Image;

public class GameScreen extends GameCanvas
{

    private final int[][] colors;
    static boolean debugMode = false;
    private Image cachedImage;
    static short layoutTable[][];

    public static class Painter
    {

        // Draws text wrapped to maxWidth; '$' forces a line break. Returns the number of line breaks.
        public static byte drawWrappedText(int color, String text, short maxWidth, short x, short y, short indent)
        {
            GameCanvas.graphics.setColor(color);
            char chars[] = text.toCharArray();
            // The width of one wide reference glyph sets the cell size for every character.
            byte charWidth = (byte)GameCanvas.font.charWidth('\u4EBA');
            byte lineHeight = (byte)GameCanvas.font.getHeight();
            int column = 0;
            byte lines = 0;
            short lineStart = x;
            short cursorX = (short)(x + indent);
            for(int k = 0; k < chars.length; k++)
            {
                column++;
                // A '$' always takes the break branch and is never drawn. Because cursorX includes
                // the accumulated half-cell shifts, narrow characters let more characters fit on a
                // line.
                if(column * charWidth + cursorX <= lineStart + maxWidth && chars[k] != '$')
                {
                    // digits, lower-case letters and punctuation only take half a cell
                    if(k > 0 && (chars[k - 1] > '0' && chars[k - 1] < '9' || chars[k - 1] == '.' || chars[k - 1] > 'a' && chars[k - 1] < 'z' || chars[k - 1] == '\uFF0C' || chars[k - 1] == '\u3002'))
                        cursorX -= charWidth / 2;
                } else
                {
                    // The character that did not fit starts the new line in column 1. The indent
                    // applies only to the first line, since cursorX resets to lineStart.
                    y += lineHeight;
                    cursorX = lineStart;
                    column = 1;
                    lines++;
                    if(chars[k] == '$')
                    {
                        // Pulls the line start back one cell, because the next character's column
                        // becomes 2 and adds one cell back. With lineStart 10 and cell 12 it lands
                        // at 10 - 12 + 12 + 2 = 12, like column 1 of a wrapped line.
                        cursorX -= charWidth;
                        continue;
                    }
                }
                // Example: cursorX 10, cell width 12, column 3 gives x = 10 + 24 + 2 = 36.
                GameCanvas.graphics.drawChar(chars[k], cursorX + (charWidth * (column - 1) + 2), y, 0);
            }

            return lines;
        }

        public static void drawPanel(int x, int y, int w, int h)
        {
            // Three nested fills draw a 1 px outer border, a 1 px white rim and the body. Two
            // lines then shade the inner bottom and right edges.
            GameCanvas.graphics.setColor(0x6D2455);
            GameCanvas.graphics.fillRect(x, y, w, h);
            GameCanvas.graphics.setColor(0xffffff);
            GameCanvas.graphics.fillRect(x + 1, y + 1, w - 2, h - 2);
            GameCanvas.graphics.setColor(0xffdbab);
            GameCanvas.graphics.fillRect(x + 2, y + 2, w - 4, h - 4);
            GameCanvas.graphics.setColor(0xB66D55);
            GameCanvas.graphics.drawLine(x + 1, (y + h) - 2, (x + w) - 2, (y + h) - 2);
            GameCanvas.graphics.drawLine((x + w) - 2, y + 1, (x + w) - 2, (y + h) - 2);
        }

        public static void drawPlainPanel(int x, int y, int w, int h)
        {
            GameCanvas.graphics.setColor(0x4F4704);
            GameCanvas.graphics.fillRect(x, y, w, h);
            GameCanvas.graphics.setColor(0xF7FB85);
            GameCanvas.graphics.fillRect(x + 1, y + 1, w - 2, h - 2);
            GameCanvas.graphics.setColor(0xB78C01);
            GameCanvas.graphics.fillRect(x + 2, y + 2, w - 4, h - 4);
        }

        public static void drawBorderedRect(int fillColor, int borderColor, int x, int y, int w, int h)
        {
            GameCanvas.graphics.setColor(fillColor);
            GameCanvas.graphics.fillRect(x, y, w, h);
            GameCanvas.graphics.setColor(borderColor);
            GameCanvas.graphics.drawRect(x + 1, y + 1, w - 3, h - 3);
        }

        // Centered message box; buttons selects which button labels are drawn below the lines.
        public static void drawMessageBox(int color, String lines[], int buttons)
        {
            // Picks the longest line by character count, not pixel width. Lines must hold at least
            // one entry, or lines[longest] throws.
            int longest = 0;
            for(int idx = 0; idx < lines.length; idx++)
                if(lines[longest].length() < lines[idx].length())
                    longest = idx;

            byte charWidth = (byte)GameCanvas.font.charWidth('\u4EBA');
            int extra = 0;
            if(buttons > 0)
                extra = 2;
            int rows = lines.length + extra;
            int boxWidth = GameCanvas.font.stringWidth(lines[longest]) + 6 + 10;
            // With buttons, two extra rows are added and each row grows by 2 px. Example: 3 lines,
            // font height 12 gives 5 rows of 14, so the box is 5 * 14 + 6 = 76 px tall.
            int rowHeight = GameCanvas.font.getHeight() + extra;
            int boxX = GameCanvas.width / 2 - boxWidth / 2;
            int boxY = GameCanvas.height / 2 - (rows * rowHeight) / 2;
            // The clip is left set to the box, so later drawing outside it is cut off until the
            // caller resets it.
            GameCanvas.graphics.setClip(boxX, boxY, boxWidth, rowHeight * rows + 6);
            GameCanvas.graphics.setColor(0x4F4704);
            GameCanvas.graphics.fillRect(boxX, boxY, boxWidth, rowHeight * rows + 6);
            GameCanvas.graphics.setColor(0xF7FB85);
            GameCanvas.graphics.fillRect(boxX + 1, boxY + 1, boxWidth - 2, (rowHeight * rows + 6) - 2);
            GameCanvas.graphics.setColor(0xB78C01);
            GameCanvas.graphics.fillRect(boxX + 2, boxY + 2, boxWidth - 4, (rowHeight * rows + 6) - 4);
            for(int row = 0; row < lines.length; row++)
                drawWrappedText(color, lines[row], (short)(boxWidth - 6), (short)(boxX + 3), (short)((boxY + 2) + row * rowHeight), (short)0);

            if(buttons == 1)
                drawWrappedText(color, GameText.buttonLabels[2], (short)(boxWidth - 6), (short)((boxX + boxWidth / 2) - charWidth), (short)((boxY + 2) + (rows - 1) * rowHeight), (short)0);
            if(buttons == 2)
            {
                drawWrappedText(color, GameText.buttonLabels[2], (short)(boxWidth - 6), (short)(boxX + 3), (short)((boxY + 2) + (rows - 1) * rowHeight), (short)0);
                // The second label is placed two cells plus 6 px left of the box's right edge.
                drawWrappedText(color, GameText.buttonLabels[1], (short)(boxWidth - 6), (short)(((boxX + boxWidth) - 2 * charWidth) - 6), (short)((boxY + 2) + (rows - 1) * rowHeight), (short)0);
            }
        }

        public static void drawTextBlock(int bgColor, int textColor, int x, int y, int width, String text)
        {
            // The background height comes from the total text width divided by the block width,
            // plus one line. Example: 250 px of text in width 100 gives 3 lines.
            int lineCount = GameCanvas.font.stringWidth(text) / width + 1;
            int lineHeight = GameCanvas.font.getHeight();
            GameCanvas.graphics.setColor(bgColor);
            GameCanvas.graphics.fillRect(x, y, width + 4, lineCount * lineHeight);
            GameCanvas.graphics.setColor(textColor);
            drawWrappedText(textColor, text, (short)width, (short)(x + 2), (short)(y + 2), (short)0);
        }

        public static void drawTextLines(int bgColor, int textColor, int x, int y, String lines[])
        {
            int longest = 0;
            for(int idx = 0; idx < lines.length; idx++)
                if(lines[longest].length() < lines[idx].length())
                    longest = idx;

            int textWidth = GameCanvas.font.stringWidth(lines[longest]);
            int lineHeight = GameCanvas.font.getHeight();
            GameCanvas.graphics.setColor(bgColor);
            GameCanvas.graphics.fillRect(x, y, textWidth + 4, lines.length * lineHeight);
            GameCanvas.graphics.setColor(textColor);
            for(int row = 0; row < lines.length; row++)
                drawWrappedText(textColor, lines[row], (short)textWidth, (short)(x + 2), (short)((y + 2) + row * lineHeight), (short)0);

        }

        public static void drawCaptionedBox(int x, int y, int w, int h, String text, int textColor)
        {
            GameCanvas.graphics.setColor(0x4F4704);
            GameCanvas.graphics.fillRect(x, y, w, h);
            GameCanvas.graphics.setColor(0xF7FB85);
            GameCanvas.graphics.fillRect(x + 1, y + 1, w - 2, h - 2);
            GameCanvas.graphics.setColor(0xB78C01);
            GameCanvas.graphics.fillRect(x + 2, y + 2, w - 4, h - 4);
            drawWrappedText(textColor, text, (short)(w - 8), (short)(x + 6), (short)(y + 6), (short)0);
            // The labels use the color left by drawWrappedText, which is textColor.
            GameCanvas.graphics.drawString(GameText.buttonLabels[2], x + 4, (y + h) - 3 - GameCanvas.font.getHeight(), 0);
            GameCanvas.graphics.drawString(GameText.buttonLabels[1], (x + w) - GameCanvas.font.stringWidth(GameText.buttonLabels[1]) - 4, (y + h) - 3 - GameCanvas.font.getHeight(), 0);
        }

        public static void drawSelectionBox(int x, int y, int w, int h, int itemHeight, int selected, String items[])
        {
            GameCanvas.graphics.setColor(0x4F4704);
            GameCanvas.graphics.fillRect(x, y, w, h);
            GameCanvas.graphics.setColor(0xF7FB85);
            GameCanvas.graphics.fillRect(x + 1, y + 1, w - 2, h - 2);
            GameCanvas.graphics.setColor(0xB78C01);
            GameCanvas.graphics.fillRect(x + 2, y + 2, w - 4, h - 4);
            if(itemHeight > 0)
            {
                GameCanvas.graphics.setColor(0);
                // The highlight sits behind the selected item, inside a list centered vertically
                // in the box. When itemHeight > 0, selected must index items.
                GameCanvas.graphics.fillRect((x + w / 2) - GameCanvas.font.stringWidth(items[selected]) / 2 - 3, (y + h / 2) - (items.length * itemHeight) / 2 + selected * itemHeight, GameCanvas.font.stringWidth(items[selected]) + 6, itemHeight);
                for(int row = 0; row < items.length; row++)
                {
                    // This color stays set afterwards. The button labels are drawn in it, or in
                    // the inner fill color when itemHeight <= 0.
                    GameCanvas.graphics.setColor(0xF7FB85);
                    GameCanvas.graphics.drawString(items[row], (x + w / 2) - GameCanvas.font.stringWidth(items[row]) / 2, ((y + h / 2) - (items.length * itemHeight) / 2 + itemHeight / 2 - GameCanvas.font.getHeight() / 2) + row * itemHeight, 0);
                }

            }
            GameCanvas.graphics.drawString(GameText.buttonLabels[2], x + 4, (y + h) - 3 - GameCanvas.font.getHeight(), 0);
            GameCanvas.graphics.drawString(GameText.buttonLabels[1], (x + w) - GameCanvas.font.stringWidth(GameText.buttonLabels[1]) - 4, (y + h) - 3 - GameCanvas.font.getHeight(), 0);
        }

        public static void drawCircleOutline(int color, int cx, int cy, int radius)
        {
            GameCanvas.graphics.setColor(color);
            // A round rect whose arc equals its full size draws as a circle.
            GameCanvas.graphics.drawRoundRect(cx - radius, cy - radius, 2 * radius, 2 * radius, 2 * radius, 2 * radius);
        }

        public static void fillCircle(int color, int cx, int cy, int radius)
        {
            GameCanvas.graphics.setColor(color);
            GameCanvas.graphics.fillArc(cx - radius, cy - radius, 2 * radius, 2 * radius, 0, 360);
        }

        // Draws the w x h region of image starting at (srcX, srcY) at (x, y).
        public static void drawClippedImage(int x, int y, Image image, int srcX, int srcY, int w, int h)
        {
            GameCanvas.graphics.setClip(x, y, w, h);
            GameCanvas.graphics.drawImage(image, x - srcX, y - srcY, 0);
            // The clip is reset to the full screen, not to whatever clip was set before the call.
            GameCanvas.graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        }

        public static void drawGrid(int color, int x, int y, int w, int h)
        {
            GameCanvas.graphics.setColor(color);
            // Draws every second row and, below, every second column. The offsets include h and w
            // themselves when they are even.
            for(int offset = 0; offset < h + 1; offset += 2)
                GameCanvas.graphics.drawLine(x, y + offset, (x + w) - 1, y + offset);

            for(int offset = 0; offset < w + 1; offset += 2)
                GameCanvas.graphics.drawLine(x + offset, y, x + offset, (y + h) - 1);

        }

        // Moves value one step back toward the range 0..limit-1 when it lies outside.
        int stepTowards(int value, int limit)
        {
            // Example with limit 5: 7 becomes 6, -2 becomes -1, and 3 is returned unchanged.
            if(value >= limit)
                return value - 1;
            if(value < 0)
                return value + 1;
            return value;
        }
    }

}
