import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Game screen that runs loading, the title and dialogue phases and the key-sequence duel, driven
 * by the state fields below.
 */
public class GameScreen extends game.engine.core.GameCanvas {
    SplashScreen pageView;
    private static boolean fastMode = true;

    int scrollStep = 25;
    private int columnsDrawn;
    private int screenState;

    static int[][] activeTiles;

    private int cursorIndex2;
    public static MapRenderer level;

    public static Player2 player;

    public static Vector actors;
    public static Vector effects;

    static boolean musicEnabled;
    int barWidth;

    boolean textDone;

    private int textColor;

    private int lineIndex;

    private int pauseTicks;

    private String[] lines;

    int[] sequence; // keys the player has to enter
    int score; // position of the next key to enter

    private final int[][] layoutA;

    private final int[][] layoutB;

    private final int[][] layoutC;

    private final int[][] layoutD;

    private final int[][] layoutE;

    private final int[][] layoutF;

    private final int[][] layoutG;

    private final int[][] layoutH;

    private final int[][] layoutDefault;

    /**
     * Row columns as used in updateGameplay: 0 player anim set, 1 opponent anim set, 2 sequence
     * length, 3 palette index, 4 x offset, 5 y offset, 6 bonus variant. One row is used per round.
     */
    private int[][] activeLayout;

    int[] playerHits, playerMisses;

    public static game.engine.core.AnimatedSprite iconSheet;
    int levelIndex;


    boolean intervalReady;
    boolean inputPressed;

    private final byte backgroundIndex;
    Player musicPlayer;
    game.engine.core.MenuPanel textBox;

    private final int[] frameTimes;

    private short fadeAlpha;

    static int halfHeight = game.engine.core.GameCanvas.font.getHeight() / 2;

    private int scrollTicks;
    private int scrollIndex;

    String[] mapLayout;
    int flashCounter;
    int gameState;
    int roundIndex;

    long lastTickTime;
    boolean paused;

    private void fadeInScreen(Graphics graphics) {

        if (player.isMoving()) {
            int width = game.engine.core.GameCanvas.screenWidth;
            int height = game.engine.core.GameCanvas.screenHeight;


            // The fresh array is all zero, so every colour channel read below is 0 and each pixel
            // becomes black with alpha fadeAlpha.
            int pixels[] = new int[width * height];


            for (int idx = 0; idx < pixels.length; idx++) {


                int registerValueA = pixels[idx] >> 16 & (0xff);
                int registerValueR = pixels[idx] >> 8 & (0xff);
                int registerValueG = pixels[idx] & (0xff);


                // Only the low 8 bits of fadeAlpha survive the shift by 24, so 260 gives an alpha
                // of 4.
                pixels[idx] = (fadeAlpha << 24) | (registerValueA << 16) | (registerValueR << 8) | registerValueG;
            }

            fadeAlpha += 10;

            if (fadeAlpha >= game.engine.core.GameCanvas.screenWidth - 10) {
                fadeAlpha = 0;
                super.state = 50;
            }
            else if (fadeAlpha == 60) {


            }


            graphics.setClip(0, 0, width, height);

            graphics.drawRGB(pixels, 0, width, 0, 0, width, height, true);
        }


    }

    public void setState(int state) {

        // prevState is kept while leaving state 2048, so it still holds the state that was active
        // before 2048.
        if (super.state != 2048)
            super.prevState = super.state;
        super.state = state;
    }

    private void runController() {

        pageView.draw(game.engine.core.GameCanvas.graphics);

    }

    private boolean isIntervalElapsed() {
        if (intervalReady) {
            lastTickTime = System.currentTimeMillis();
            intervalReady = false;
            return true;
        }
        // The call that sees more than 3000 ms only raises the flag; the next call returns true
        // and restarts the window.
        if (System.currentTimeMillis() - lastTickTime > 3000)
            intervalReady = true;
        return false;
    }

    private void updateTitleScreen() {

        game.engine.core.GameCanvas.graphics.setColor(0x000000);
        game.engine.core.GameCanvas.graphics.fillRect(0, 0, game.engine.core.GameCanvas.screenWidth, game.engine.core.GameCanvas.screenHeight);
        // flashCounter stops at 8, so the white flash shows only on counts 2 and 4.
        if (flashCounter < 8)
            ++flashCounter;
        if (flashCounter % 2 == 0 && flashCounter < 6) {

            game.engine.core.GameCanvas.graphics.setColor(0xffffff);
            game.engine.core.GameCanvas.graphics.fillRect(0, 0, game.engine.core.GameCanvas.screenWidth, game.engine.core.GameCanvas.screenHeight);
        }

        switch (screenState) {
            case 0:
                // The counter climbs to 4 here and is run back down to 0 in case 2 before play
                // starts.
                int limit = 5;
                if (++cursorIndex2 >= limit) {
                    cursorIndex2 = limit - 1;

                    // Only level 13 shows the dialogue in case 1; other levels go straight to the
                    // count-down.
                    if (level.levelId == 13) {
                        screenState = 1;
                    }
                    else {
                        screenState = 2;

                        textDone = true;

                    }
                    textBox.setText(lines[0], game.engine.core.GameCanvas.screenWidth - 20, 60, game.engine.core.GameCanvas.font);
                    textColor = 0xF7FF88;
                }

                break;
            case 1:

                if (!textDone) {

                    drawBoard();
                    game.engine.core.GameCanvas.graphics.setClip(0, 0, game.engine.core.GameCanvas.screenWidth, game.engine.core.GameCanvas.screenHeight);
                    // The last line shows messages[5] in red instead of messages[4].
                    if (lineIndex == lines.length - 1) {

                        game.engine.core.GameCanvas.graphics.setColor(0xff0000);

                        drawLabel(GameText.messages[5], game.engine.core.GameCanvas.screenWidth / 2, game.engine.core.GameCanvas.screenHeight - 75 + halfHeight, game.engine.core.GameCanvas.font, 32, 78, 76, 255, 0, 0, 33);


                    }
                    else {
                        game.engine.core.GameCanvas.graphics.setColor(0xff);

                        drawLabel(GameText.messages[4], game.engine.core.GameCanvas.screenWidth / 2, game.engine.core.GameCanvas.screenHeight - 75 + halfHeight, game.engine.core.GameCanvas.font, 32, 78, 76, 0x86, 0xE4, 0xE1, 33);

                    }


                    textBox.draw(game.engine.core.GameCanvas.graphics, 10, game.engine.core.GameCanvas.screenHeight - 59, 0, textColor);


                    if (game.engine.core.GameCanvas.isKeyDown(16416) || hitTestButton(GameText.messages[4], 4)) {
                        int col = textBox.cursor % textBox.perRow;
                        int row = textBox.cursor / textBox.perRow;

                        // When the cursor sits at column 0 it has just wrapped onto a new row, so
                        // the last full row is the one before. With perRow 10 and cursor 30, row
                        // is 3 and targetRow is 2.
                        int targetRow = col == 0 ? row - 1 : row;
                        // Confirming first scrolls the box one row further; only once every row
                        // has been shown does it move to the next line.
                        if (columnsDrawn >= targetRow) {
                            if (++lineIndex >= lines.length) {
                                screenState = 2;
                                lineIndex = 0;
                                textDone = true;


                            }
                            else {
                                // The second line is drawn in red; all other lines use the yellow
                                // colour.
                                if (lineIndex == 1) {
                                    textColor = 0xff0000;

                                }
                                else
                                    textColor = 0xF7FF88;
                                textBox.setText(lines[lineIndex], game.engine.core.GameCanvas.screenWidth - 20, 140, game.engine.core.GameCanvas.font);
                            }
                        }
                        else {
                            ++columnsDrawn;
                            textBox.setScrolling(true);
                        }
                    }
                }
                else {

                    if (++pauseTicks > 30) {
                        pauseTicks = 0;
                        screenState = 2;

                    }

                }
                break;
            case 2:
                if (--cursorIndex2 <= 0) {
                    screenState = 3;

                }
                break;
            case 3:
                drawAndUpdateActors(game.engine.core.GameCanvas.graphics);
                player.draw(game.engine.core.GameCanvas.graphics);
                if (paused) {
                    player.advanceFrame();
                    player.drawWeapon(game.engine.core.GameCanvas.graphics);
                }
                else {

                    player.update();
                }
                updateGameplay();

                drawSequence();

                drawEffects(game.engine.core.GameCanvas.graphics);

                break;
            default:
                break;
        }


    }

    /**
     * Builds a new sequence of count keys; a count of 0 gives an empty sequence.
     */
    private void randomizeSequence(int count) {
        sequence = new int[count];
        for (int i = 0; i < count; i++) {
            // The remainder of nextInt() % 9 lies in -8..8, so the abs plus one gives 1..9, the
            // same range as the key codes. Values 0 and 10 are never generated because they mark
            // an entered key and a wrong key.
            sequence[i] = Math.abs(Actor.random.nextInt() % 9) + 1;
        }
    }

    private void selectLayoutForStage() {
        switch (player.currentWeapon.index) {
            case 0:
                this.activeLayout = layoutC;
                break;
            case 1:
                this.activeLayout = layoutD;
                break;
            case 2:
                this.activeLayout = layoutA;
                break;
            case 3:
                this.activeLayout = layoutB;
                break;
            // An index outside 0..3 leaves activeLayout unchanged.
            default:
                break;
        }
    }

    private void selectLayoutOther() {
        switch (player.currentWeapon.index) {
            case 0:
                this.activeLayout = layoutG;
                break;
            case 1:
                this.activeLayout = layoutH;
                break;
            case 2:
                this.activeLayout = layoutE;
                break;
            case 3:
                this.activeLayout = layoutF;
                break;
            default:
                break;
        }
    }

    private void selectDefaultLayout() {
        switch (player.currentWeapon.index) {
            case 0:
                this.activeLayout = layoutDefault;
                break;
            case 1:
                this.activeLayout = layoutDefault;
                break;
            case 2:
                this.activeLayout = layoutDefault;
                break;
            case 3:
                this.activeLayout = layoutDefault;
                break;
            default:
                break;
        }
    }

    private void updateGameplay() {

        switch (gameState) {
            case 0:
                if (actors.elementAt(0) instanceof Opponent) {
                    selectLayoutOther();
                }
                // The layout is switched only for an Opponent; any other first actor keeps
                // whatever activeLayout already holds.
                randomizeSequence(activeLayout[roundIndex][2]);

                gameState = 1; // accept input

                lastTickTime = System.currentTimeMillis();
                int length = sequence.length;
                playerHits = new int[length];
                playerMisses = new int[length];
                break;
            case 1:
                // Timing out only sets gameState here; a key pressed in the same tick is still
                // checked below.
                if (isIntervalElapsed()) {
                    gameState = 2; // time is up
                }
                int key = 0;

                // The mask order decides precedence: only the first pressed key in this chain is
                // taken, and masks 2..512 map to keys 1..9.
                if (game.engine.core.GameCanvas.isKeyDown(2)) {
                    key = 1;
                    inputPressed = true;
                }
                else if (game.engine.core.GameCanvas.isKeyDown(4)) {
                    key = 2;
                    inputPressed = true;
                }

                else if (game.engine.core.GameCanvas.isKeyDown(8)) {
                    key = 3;
                    inputPressed = true;
                }
                else if (game.engine.core.GameCanvas.isKeyDown(16)) {
                    key = 4;
                    inputPressed = true;
                }

                else if (game.engine.core.GameCanvas.isKeyDown(32)) {
                    key = 5;
                    inputPressed = true;
                }
                else if (game.engine.core.GameCanvas.isKeyDown(64)) {
                    key = 6;
                    inputPressed = true;
                }
                else if (game.engine.core.GameCanvas.isKeyDown(128)) {
                    key = 7;
                    inputPressed = true;
                }
                else if (game.engine.core.GameCanvas.isKeyDown(256)) {
                    key = 8;
                    inputPressed = true;
                }
                else if (game.engine.core.GameCanvas.isKeyDown(512)) {
                    key = 9;
                    inputPressed = true;
                }

                if (inputPressed) {

                    //check validity of key

                    if (sequence[score] == key) { //correct

                        sequence[score] = 0;//delete key
                        if (++score >= sequence.length) { // keys sequence completed

                            score = 0;

                            paused = true;
                            gameState = 3; // animations
                            player.setAnimSet(activeLayout[roundIndex][0]);
                            ((Actor) actors.elementAt(0)).setAnimSet(activeLayout[roundIndex][1]);

                            player.setPaletteIndex(activeLayout[roundIndex][3]);

                            int spareA = 0, spareB = 0;

                            // The bonus is placed on the side the player faces; the y offset is
                            // always subtracted.
                            if (player.mirrored) {

                                spareA = ((Actor) actors.elementAt(0)).drawX + activeLayout[roundIndex][4];
                                spareB = ((Actor) actors.elementAt(0)).drawY - activeLayout[roundIndex][5];

                            }
                            else {
                                spareA = ((Actor) actors.elementAt(0)).drawX - activeLayout[roundIndex][4];
                                spareB = ((Actor) actors.elementAt(0)).drawY - activeLayout[roundIndex][5];

                            }

                            // The scroll offset is added to the first actor's draw position before
                            // the bonus is built.
                            int bonusX = spareA + level.getScrollPxX();
                            int bonusY = spareB + level.getScrollPxY();
                            Bonus bonus = new Bonus(bonusX, bonusY, player.bonusType, (byte) 9);
                            bonus.setVariant((byte) activeLayout[roundIndex][6]);

                            effects.addElement(bonus);

                        }
                    }
                    else { // sequence wrongly entered
                        // The wrong slot is marked so drawSequence shows an X, and the round then
                        // fails.
                        sequence[score] = 10;// set a red X
                        gameState = 2;
                    }

                    inputPressed = false;
                }
                break;
            case 2:

                // This failure path resets the round counter and lets the player and the opponent
                // both act.
                setState(256);
                paused = false;
                Actor.sharedFlag = false;
                roundIndex = 0;
                player.attackWith(((Actor) actors.elementAt(0)).tileWidth);

                if (player.mirrored) {
                    player.setState((byte) 45);
                }
                else {
                    player.setState((byte) 44);
                }

                if (((Actor) actors.elementAt(0)) instanceof Opponent) {
                    if (((Actor) actors.elementAt(0)).mirrored)
                        ((Opponent) actors.elementAt(0)).setState((byte) 3);
                    else
                        ((Opponent) actors.elementAt(0)).setState((byte) 2);

                    ((Actor) actors.elementAt(0)).velocity += (((Actor) actors.elementAt(0)).defense * 3) / 10;
                    ((Opponent) actors.elementAt(0)).ready = true;
                }

                gameState = 0; // reset for new requests
                sequence = null;

                score = 0;
                screenState = 0;


                break;

            case 3:
                // The next round starts only after the player's current animation reaches its last
                // frame.
                if (((TileActor) player).animFrame == player.animLength - 1) {
                    gameState = 0;

                    ++roundIndex;

                    // All rows of the layout have been played, so the round state is cleared.
                    if (roundIndex >= activeLayout.length) {

                        paused = false;
                        Actor.sharedFlag = false;
                        roundIndex = 0;
                        player.resetForWeapon();

                        sequence = null;
                        score = 0;
                        screenState = 0;

                        setState(112);

                        if (player.mirrored) {
                            player.setState((byte) 0);
                        }
                        else {
                            player.setState((byte) 1);
                        }

                        if (((Actor) actors.elementAt(0)) instanceof Opponent) {
                            ((Opponent) actors.elementAt(0)).setState((byte) 42);
                            // For an Opponent this overrides the 112 set above, so the final state
                            // is 256.
                            activeTiles = null;
                            setState(256);
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    private void drawSequence() {

        if (sequence == null)
            return;

        int width;
        int length = sequence.length;
        int shift;
        if (length % 2 != 0) {
            shift = 0;
        }
        else {
            shift = 50 / 2;
        }

        // Slots are 50 px apart and centred on the screen middle. For 4 keys the shift is 25, so
        // width = 2*50-25 = 75 and the centres fall at -75, -25, 25 and 75; for 3 keys the width
        // is 50 and the centres are -50, 0 and 50.
        width = length / 2 * 50 - shift;
        int startX = game.engine.core.GameCanvas.screenWidth / 2 - width;// initial x
        int offsetX = 0;
        int spare = 0;

        for (int idx = 0; idx < length; idx++) {

            int value = sequence[idx];

            if (value == 0) {// entered correctly, pulse the bubble
                game.engine.core.GameCanvas.graphics.setClip(0, 0, game.engine.core.GameCanvas.screenWidth, game.engine.core.GameCanvas.screenHeight);
                // This is incremented once per entered key per frame, so the pulse runs faster as
                // more keys are entered.
                ++flashCounter;
                int size = 10;
                if (flashCounter % 3 == 0) {
                    size = 10;

                }
                else if (flashCounter % 3 == 1) {
                    size = 12; // blink effect

                }
                else if (flashCounter % 3 == 2) {
                    size = 14;

                }

                // Two black circles one and two pixels larger give the bubble its outline.
                fillCircle(0x000000, startX + offsetX, 80, size + 2);
                fillCircle(0x000000, startX + offsetX, 80, size + 1);
                fillCircle(0xA8951A, startX + offsetX, 80, size);

            }
            else {
                game.engine.core.GameCanvas.graphics.setClip(0, 0, game.engine.core.GameCanvas.screenWidth, game.engine.core.GameCanvas.screenHeight);

                fillCircle(0x000000, startX + offsetX, 80, 12);
                fillCircle(0x000000, startX + offsetX, 80, 11);
                fillCircle(0xA8951A, startX + offsetX, 80, 10);
                game.engine.core.GameCanvas.graphics.setColor(0xffffff);

                if (value == 10) {
                    // Anchor 33 is HCENTER | BOTTOM, so y 90 is the baseline edge under the bubble
                    // centre at 80.
                    game.engine.core.GameCanvas.graphics.drawString("X", startX + offsetX, 90, 33);
                }
                else {
                    game.engine.core.GameCanvas.graphics.drawString("" + sequence[idx], startX + offsetX, 90, 33);
                }
            }

            offsetX += 50;

        }
    }

    private void drawLoadingBar() {

        // barWidth is 0 only on the first frame of loading, so the music is stopped once.
        if (barWidth == 0) {

            if (musicPlayer != null) {
                try {
                    musicPlayer.stop();
                } catch (MediaException e) {
                    e.printStackTrace();
                }
            }
        }

        game.engine.core.GameCanvas.graphics.setColor(0x000000);

        game.engine.core.GameCanvas.graphics.fillRect(0, 0, game.engine.core.GameCanvas.screenWidth, game.engine.core.GameCanvas.screenHeight);

        game.engine.core.GameCanvas.graphics.setColor(0xf3d57f);

        game.engine.core.GameCanvas.graphics.drawString(GameText.labels[23], game.engine.core.GameCanvas.screenWidth / 2, game.engine.core.GameCanvas.screenHeight / 2 - 3 * halfHeight, 33);

        int lineY = game.engine.core.GameCanvas.screenHeight / 2 + 15;


        game.engine.core.GameCanvas.graphics.setColor(0x000000);

        game.engine.core.GameCanvas.graphics.drawLine(0, lineY, game.engine.core.GameCanvas.screenWidth, lineY);


        game.engine.core.GameCanvas.graphics.setColor(0xff0000);

        game.engine.core.GameCanvas.graphics.drawLine(0, lineY, barWidth, lineY);

        barWidth += 10;

        // barWidth grows in steps of 10 from 0, so it equals 100 exactly once and the menu
        // resources load once.
        if (barWidth == 100) {

            loadMenuResources();

        }
        else if (barWidth >= game.engine.core.GameCanvas.screenWidth) {
            barWidth = 0;
            if (!fastMode)
                setState(128);
            else
                setState(16);

            // The final state is always 128; the earlier setState only decides what prevState
            // holds.
            pageView.loadResources();
            setState(128);

            if (musicEnabled) {
                try {
                    musicPlayer.start();
                } catch (MediaException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private void updateTextScroll() {

        game.engine.core.GameCanvas.graphics.setColor(0x000000);

        game.engine.core.GameCanvas.graphics.fillRect(0, 0, game.engine.core.GameCanvas.screenWidth, game.engine.core.GameCanvas.screenHeight);

        game.engine.core.GameCanvas.graphics.setColor(0xff0000);

        game.engine.core.GameCanvas.graphics.drawString(GameText.messages[4], game.engine.core.GameCanvas.screenWidth / 2, game.engine.core.GameCanvas.screenHeight - 10, 33);

        textBox.draw(game.engine.core.GameCanvas.graphics, 20, game.engine.core.GameCanvas.screenHeight / 2, 0, 0xffffff);
        textBox.advance(1);


        // Auto-advance waits until the box shows its last row, or the text fits in one row.
        if (textBox.scrollPos == textBox.cursor - textBox.perRow || textBox.cursor <= textBox.perRow) {


            // frameTimes[scrollIndex] is the number of ticks a page stays up, so frameTimes needs
            // an entry for every page in mapLayout.
            if (++scrollTicks % frameTimes[scrollIndex] == 0) {
                ++scrollIndex;
                if (scrollIndex < mapLayout.length) {
                    textBox.setText(mapLayout[scrollIndex], game.engine.core.GameCanvas.screenWidth - 40, 88, game.engine.core.GameCanvas.font);
                }
                else {
                    mapLayout = null;
                    scrollIndex = 0;
                    scrollTicks = 0;
                    textBox.setText("", game.engine.core.GameCanvas.screenWidth - 80, 80, game.engine.core.GameCanvas.font);
                    setState(52);

                }
            }
        }
        // Confirming skips the wait and jumps to the next page straight away.
        if (game.engine.core.GameCanvas.isKeyDown(16416) || hitTestButton(GameText.messages[4], 3)) {


            scrollTicks = 0;
            ++scrollIndex;
            if (scrollIndex < mapLayout.length) {
                textBox.setText(mapLayout[scrollIndex], game.engine.core.GameCanvas.screenWidth - 40, 88, game.engine.core.GameCanvas.font);
            }
            else {
                mapLayout = null;
                scrollIndex = 0;
                scrollTicks = 0;
                textBox.setText("", game.engine.core.GameCanvas.screenWidth - 80, 80, game.engine.core.GameCanvas.font);
                setState(52);

            }
        }
    }

    public void drawCell(int col, int row, int mode) {

        game.engine.core.GameCanvas.graphics.setColor(0x483E21);
        if (mode == 0) {
            // Mode 0 draws a 24 px grid 240 px wide from 117 px left of centre. Its rows start 63,
            // 39 and 15 px above the bottom, so the third row is cut by the 63 px clip.
            game.engine.core.GameCanvas.graphics.fillRect(game.engine.core.GameCanvas.screenWidth / 2 - 117 + 24 * col, game.engine.core.GameCanvas.screenHeight - 63 + 24 * row, 24, 24);
        }
        else if (mode == 1) {
            game.engine.core.GameCanvas.graphics.fillRect(game.engine.core.GameCanvas.screenWidth / 2 - 84 + col * 24, game.engine.core.GameCanvas.screenHeight / 2 - 85 + row * 24, 24, 24);

        }
        else if (mode == 2) {
            game.engine.core.GameCanvas.graphics.fillRect(game.engine.core.GameCanvas.screenWidth / 2 - 84 + col * 24, game.engine.core.GameCanvas.screenHeight / 2 - 88 + row * 24, 24, 24);
        }
    }

    private void drawBoard() {

        // The clip keeps the board inside the bottom 63 px, with 2 px kept clear at each side.
        game.engine.core.GameCanvas.graphics.setClip(2, game.engine.core.GameCanvas.screenHeight - 63, game.engine.core.GameCanvas.screenWidth - 4, 63);
        for (int col = 0; col < 10; col++) {
            for (int row = 0; row < 3; row++) {
                this.drawCell(col, row, 0);
            }
        }

        this.setFrame(49);
        iconSheet.draw(game.engine.core.GameCanvas.screenWidth / 2, game.engine.core.GameCanvas.screenHeight, 49, 0, game.engine.core.GameCanvas.graphics);

    }

}
