/**
 * The game's texts.
 */
public class GameText {

    static String[] messages = new String[48];

    static String[] buttonLabels = new String[7];

    static String[] itemNames = new String[53];

    static String[] hintTexts = new String[46];

    static String[] tutorialTips = new String[14];

    static String[] itemTexts = new String[15];

    static String[] categoryNames = new String[18];

    static String[] categoryDescriptions = new String[16];

    static String[] shopTexts = new String[14];

    static String[][] dialogTexts = new String[2][44];
}
