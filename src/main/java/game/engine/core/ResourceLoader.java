/*
 * Turns numbered blocks of the open pack into classpath resources and parses them. open sets the
 * folder prefix that every later load uses, and close clears it. Text blocks go through readLines,
 * which reads the whole file as UTF-8 and splits it into lines. The number readers all build on
 * readTable, which splits each line into numbers with parseRow. Images load singly or as a run of
 * consecutive numbers. Failures come out as RuntimeExceptions that name the resource.
 */
package game.engine.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Reads the game's packs. A pack is a folder of the application's resources ("/system",
 * "/npc0" ...) and each numbered block a file in it: n.png for an image, n.txt for text. A text
 * block holds a string a line, or numbers a row, separated by spaces.
 */
public class ResourceLoader {

    /**
     * Folder prefix of every resource name; open must set it before any load.
     */
    private String pack;

    /** Opens a pack, in place of the one open before. */
    public void open(String path) {
        pack = path;
    }

    public void close() {
        pack = null;
    }

    /**
     * Wraps the checked IOException in a RuntimeException carrying the path, so callers need no
     * try.
     */
    public Image loadImage(int entry) {
        try {
            return Image.createImage(pack + "/" + entry + ".png");
        } catch (IOException e) {
            throw new RuntimeException(pack + "/" + entry + ".png: " + e);
        }
    }

    /** The images from block first on, up to the first number with no image. */
    public Image[] loadImages(int first) {
        Vector list = new Vector();
        // Each image found moves the probe on by one, since the next number is first +
        // list.size(). For example, with first 10, where 10.png and 11.png exist and 12.png does
        // not, two images are returned. A gap ends the run, so images after it are not read.
        while (getClass().getResourceAsStream(pack + "/" + (first + list.size()) + ".png") != null) {
            list.addElement(loadImage(first + list.size()));
        }
        Image[] images = new Image[list.size()];
        list.copyInto(images);
        return images;
    }

    /**
     * Lines come back as read: blank lines are kept, and only a trailing \r is removed.
     */
    public String[] readStrings(int entry) {
        return readLines(entry);
    }

    /**
     * Each line becomes one row, so rows may differ in length and a blank line gives an empty row.
     * The short cast wraps out-of-range values: 40000 becomes -25536.
     */
    public short[][] readTable(int entry) {
        String[] lines = readLines(entry);
        short[][] table = new short[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            int[] row = parseRow(lines[i]);
            table[i] = new short[row.length];
            for (int j = 0; j < row.length; j++) {
                table[i][j] = (short) row[j];
            }
        }
        return table;
    }

    /**
     * Narrows each value again, to byte, so 200 becomes -56.
     */
    public byte[][] loadByteGrid(int entry) {
        short[][] table = readTable(entry);
        byte[][] grid = new byte[table.length][];
        for (int i = 0; i < table.length; i++) {
            grid[i] = new byte[table[i].length];
            for (int j = 0; j < table[i].length; j++) {
                grid[i][j] = (byte) table[i][j];
            }
        }
        return grid;
    }

    /** All the numbers of a block, row after row. */
    public short[] loadShorts(int entry) {
        // First pass sums the row lengths to size the array; the second copies the rows in order,
        // so row boundaries are lost.
        short[][] table = readTable(entry);
        int n = 0;
        for (int i = 0; i < table.length; i++) {
            n += table[i].length;
        }
        short[] all = new short[n];
        n = 0;
        for (int i = 0; i < table.length; i++) {
            System.arraycopy(table[i], 0, all, n, table[i].length);
            n += table[i].length;
        }
        return all;
    }

    private String[] readLines(int entry) {
        String name = pack + "/" + entry + ".txt";
        InputStream in = getClass().getResourceAsStream(name);
        if (in == null) {
            throw new RuntimeException(name + " not found");
        }
        String text;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // The loop stops once read returns 0 or -1.
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            in.close();
            // Decodes only after every byte is collected, so a multi-byte character split across
            // two 1024-byte reads is joined.
            text = new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(name + ": " + e);
        }
        Vector lines = new Vector();
        int start = 0;
        // A trailing newline adds no empty last line, because the loop ends when start reaches the
        // length. An empty file gives no lines. For example, "1 2\r\n3" splits into "1 2" and "3".
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            // Drops the \r of CRLF line ends so it does not reach parseRow or readStrings callers.
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            lines.addElement(line);
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Any character up to ' ' separates numbers, tabs included. For example, " 3\t-4 " gives [3,
     * -4]. Integer.parseInt throws NumberFormatException on any token that is not a number.
     */
    private static int[] parseRow(String line) {
        Vector numbers = new Vector();
        int i = 0;
        while (i < line.length()) {
            while (i < line.length() && line.charAt(i) <= ' ') {
                i++;
            }
            int start = i;
            while (i < line.length() && line.charAt(i) > ' ') {
                i++;
            }
            // Skips the empty token left by trailing blanks.
            if (i > start) {
                numbers.addElement(line.substring(start, i));
            }
        }
        int[] row = new int[numbers.size()];
        for (int j = 0; j < row.length; j++) {
            row[j] = Integer.parseInt((String) numbers.elementAt(j));
        }
        return row;
    }
}
