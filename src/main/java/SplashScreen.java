import game.engine.core.GameCanvas;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Splash screen: sound prompt, logo animation and the exit and
 * more-games dialogs.
 */
public class SplashScreen {
    
    /** Screen size */
    static int screenWidth;
    /**
     * Static and shared by all instances. Each new SplashScreen overwrites both values.
     */
    static int screenHeight;

    private GameScreen game;	

    /** Logo frames (0-8), sound prompt (9) and its header image (10). */
    private Image[] logoFrames = null;

    /** "More" button image. */
    private Image moreImage = null;

    /** Background of the more-games page, loaded on demand. */
    private Image lastImage = null;

    /** Back-to-menu button image. */
    private Image backMenuImage;

    /**
     * Frame counter for the main logo animation (increments every repaint,
     * reset after 55).
     */
    private int frameCount = 0;

    /**
     * Menu sub-state for the exit-prompt dialog.
     * 0 = "确认退出游戏?"，1 = "更多精彩游戏" page.
     */
    private int menuState = 0;

    /** Background music player for the splash screen. */
    private Player player;

    private final int bottomLeftAnchor   = Graphics.BOTTOM | Graphics.LEFT;     // 36
    private final int bottomRightAnchor  = Graphics.BOTTOM | Graphics.RIGHT;    // 40
    private final int bottomCenterAnchor = Graphics.BOTTOM | Graphics.HCENTER;  // 33
    private final int topCenterAnchor    = Graphics.TOP    | Graphics.HCENTER;  // 17
    private final int topRightAnchor     = Graphics.TOP    | Graphics.RIGHT;    // 24
    private final int topLeftAnchor      = Graphics.TOP    | Graphics.LEFT;     // 20

    public SplashScreen(int width, int height, GameScreen game) {
        screenWidth = width;
        screenHeight = height;
        this.game = game;

        try {
            // If an IOException occurs, loading stops at the failing image, which leaves it and
            // every later slot null.
            logoFrames = new Image[11];
            logoFrames[0] = Image.createImage("/logoadd/000.png");
            logoFrames[1] = Image.createImage("/logoadd/001.png");
            logoFrames[2] = Image.createImage("/logoadd/002.png");
            logoFrames[3] = Image.createImage("/logoadd/003.png");
            logoFrames[4] = Image.createImage("/logoadd/004.png");
            logoFrames[5] = Image.createImage("/logoadd/005.png");
            logoFrames[6] = Image.createImage("/logoadd/006.png");
            logoFrames[7] = Image.createImage("/logoadd/007.png");
            logoFrames[8] = Image.createImage("/logoadd/008.png");
            logoFrames[9] = Image.createImage("/logoadd/soundAsk.png");
            logoFrames[10] = Image.createImage("/logoadd/back.png");

            this.moreImage = Image.createImage("/logoadd/more.png");
            this.backMenuImage = Image.createImage("/logoadd/backmenu.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Paint the sound prompt; the left soft key turns sound on and
     * starts the music, the right one turns it off.
     */
    public void paintIntro(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x00000000);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // The prompt sits on the bottom edge. Frame 6 is stacked right above it by subtracting the
        // prompt's height.
        g.drawImage(logoFrames[9], ( screenWidth >> 1 ), screenHeight, bottomCenterAnchor);        
        g.drawImage(logoFrames[10], ( screenWidth >> 1 ), 40, topCenterAnchor);
        g.drawImage(logoFrames[6], ( screenWidth >> 1 ), (screenHeight - logoFrames[9].getHeight()), bottomCenterAnchor);

        // Input is polled on each repaint. When both soft keys are down, the left one wins.
        if (GameCanvas.isPressed(49184) || game.hitTestButton(GameText.buttonLabels[0], 0)) {
            GameScreen.soundEnabled = true;
            playMusic();
            game.setState(0);
        } else if (GameCanvas.isPressed(65536) || game.hitTestButton(GameText.buttonLabels[1], 1)) {
            GameScreen.soundEnabled = false;
            game.setState(0);
        }
    }

    /**
     * Paint the full-screen logo animation.
     * Frame 0 is drawn at the centre; the three overlay images cycle
     * and then settle as frameCount advances. After 55 frames the
     * screen state is switched.
     *
     * @param g graphics context
     */
    public void paintAnimation(Graphics g) {
        // Example timeline: frames 1-10 show 6,1,2. From 11 the left overlay cycles 3..5 by
        // frameCount%3. The middle overlay joins from 14 and the right from 16, each one step
        // ahead of its neighbour and wrapping 5 to 3 (frame 20 gives 5,3,4). The overlays settle
        // to 6 at 33, 7 at 41 and 8 at 46.
        frameCount++;
        g.setColor(0x00000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // clipRect only intersects with the current clip, so it cannot widen a smaller clip left
        // from earlier painting.
        g.clipRect(0, 0, screenWidth + 1, screenHeight + 1);
        // Center logo drawn at midpoint.
        g.drawImage(logoFrames[0], (screenWidth >> 1), (screenHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
        int overlay0 = 6;
        int overlay1 = 1;
        int overlay2 = 2;
        // All three stay 0, so the overlays share the screen's vertical centre.
        int offsetY0 = 0;
        int offsetY1 = 0;
        int offsetY2 = 0;
        if (frameCount > 10) {
            overlay0 = (frameCount % 3) + 3;
        }
        if (frameCount > 13) {
            if (overlay0 == 5) {
                overlay1 = 3;
            } else {
                overlay1 = overlay0 + 1;
            }
        }
        if (frameCount > 15) {
            if (overlay1 == 5) {
                overlay2 = 3;
            } else {
                overlay2 = overlay1 + 1;
            }
        }
        if (frameCount > 32) {
            overlay1 = 6;
        }
        if (frameCount > 40) {
            overlay0 = 7;
        }
        if (frameCount > 45) {
            overlay2 = 8;
        }
        // On frame 56 the state switches, yet this frame still draws. The reset makes a later
        // replay start again from frame 1.
        if (frameCount > 55) {
            frameCount = 0;
            game.setState(65536);
        }
        // Overlay images appear at fixed offsets from center.
        g.drawImage(logoFrames[overlay0], ( screenWidth >> 1 ) - 53, ( screenHeight >> 1 ) + offsetY0, Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(logoFrames[overlay1], ( screenWidth >> 1 ) - 1, ( screenHeight >> 1 ) + offsetY1, Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(logoFrames[overlay2], ( screenWidth >> 1 ) + 51, ( screenHeight >> 1 ) + offsetY2, Graphics.VCENTER | Graphics.HCENTER);
    }

    /**
     * Paint the "connect and exit" prompt with "是" / "否" soft-key labels;
     * "是" opens the web link and exits.
     */
    public void paintExitPrompt(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x00000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0x00FFFFFF);
        g.drawString("\u8fde\u63a5\u7f51\u7edc", (screenWidth >> 1), (screenHeight >> 1), bottomCenterAnchor);
        g.drawString("\u5e76\u9000\u51fa\u6e38\u620f?", (screenWidth >> 1), (screenHeight >> 1), topCenterAnchor);
        g.drawString("\u662f", 4, screenHeight - 4, bottomLeftAnchor);
        g.drawString("\u5426", screenWidth - 4, screenHeight - 4, bottomRightAnchor);
        exitToWeb();
    }

    /**
     * On "是", stops the game music if any, requests the platform connection and exits. A failed
     * request is logged and the MIDlet exits anyway. "否" goes back to the title, as in the exit
     * dialog; until either is pressed the prompt stays.
     */
    private void exitToWeb() {
        if (!(GameCanvas.isPressed(49184) || game.hitTestButton(GameText.buttonLabels[0], 0))) {
            if (GameCanvas.isPressed(65536) || game.hitTestButton(GameText.buttonLabels[1], 1)) {
                game.setState(128);
            }
            return;
        }

        if (game.musicPlayer != null) {
            try {
                game.musicPlayer.stop(); 
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }

        try {
            // platformRequest throws ConnectionNotFoundException when the platform cannot handle
            // the request.
            CMidlet.instance.platformRequest("  ");
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
            System.out.println("\u8fde\u63a5\u7f51\u7edc\u5931\u8d25");
        }
        CMidlet.instance.notifyDestroyed();
    }

    /**
     * Draw the "more" button image at the given position.
     */
    public void paintMoreButton(int x, int y, Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        // The bottom-centre anchor makes (x, y) the middle of the button's bottom edge.
        g.drawImage(moreImage, x, y, bottomCenterAnchor);
    }

    /**
     * Draw the back-to-menu button image at the given position.
     */
    public void paintBackMenu(int x, int y, Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        // The top-centre anchor makes (x, y) the middle of the button's top edge.
        g.drawImage(backMenuImage, x, y, topCenterAnchor);
    }

    /**
     * Paint the exit dialog: state 0 asks to confirm exiting, state 1
     * shows the more-games page.
     */
    public void paintDialog(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x00000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0x00FFFFFF);
        switch (menuState) {
        case 0:
            g.drawString("\u786e\u8ba4\u9000\u51fa\u6e38\u620f\uff1f", (screenWidth >> 1), (screenHeight >> 1), topCenterAnchor);
            // "是" (yes) / "否" (no) soft-key labels
            g.drawString("\u662f", 4, screenHeight - 4, bottomLeftAnchor);
            g.drawString("\u5426", screenWidth - 4, screenHeight - 4, bottomRightAnchor);
            break;
        case 1:
            // The background is loaded on the first frame; drawing starts on the next.
            if (lastImage == null) {
                try {
                    lastImage = Image.createImage("/logoadd/last.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Skips drawing this frame but still reaches handleMenuKeys. If the load fails,
                // lastImage stays null and the load is retried on every frame.
                break;
            }
            g.drawImage(lastImage, 0, 0, topLeftAnchor);
            g.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", ( screenWidth >> 1 ), ( screenHeight >> 1 ) - 60, Graphics.TOP | Graphics.HCENTER);
            g.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053", ( screenWidth >> 1 ), ( screenHeight >> 1 ) - 30, Graphics.TOP | Graphics.HCENTER);
            g.drawString("  ", ( screenWidth >> 1 ), ( screenHeight >> 1 ), Graphics.TOP | Graphics.HCENTER);
            g.drawString("\u786e\u8ba4", 4, screenHeight - 4, bottomLeftAnchor);
            g.drawString("\u9000\u51fa", screenWidth - 4, screenHeight - 4, bottomRightAnchor);
            break;
        default:
            break;
        }
        // Runs after drawing, so a menuState change made here first shows on the next repaint.
        handleMenuKeys();
    }

    /**
     * Handle the left/right soft-key presses in the dialog menu.
     */
    private void handleMenuKeys() {
        switch (menuState) {
        case 0:     // "是" shows the more-games page, "否" leaves the dialog
            if (GameCanvas.isPressed(49184) || game.hitTestButton(GameText.buttonLabels[0], 0)) {
                menuState = 1;
            } else if (GameCanvas.isPressed(65536) || game.hitTestButton(GameText.buttonLabels[1], 1)) {
                game.setState(128);
            }
            break;
        case 1:
            if (GameCanvas.isPressed(49184) || game.hitTestButton(GameText.buttonLabels[0], 0)) {
                if (game.musicPlayer != null) {
                    try {
                        game.musicPlayer.stop(); 
                    } catch (MediaException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    CMidlet.instance.platformRequest("  ");
                } catch (ConnectionNotFoundException e) {
                    e.printStackTrace();
                    System.out.println("\u8fde\u63a5\u7f51\u7edc\u5931\u8d25");
                }
                // notifyDestroyed returns normally, so the statements after it still run.
                CMidlet.instance.notifyDestroyed();

                if (lastImage != null) {        
                    lastImage = null;
                }
            } else if (GameCanvas.isPressed(65536) || game.hitTestButton(GameText.buttonLabels[1], 1)) {
                CMidlet.instance.notifyDestroyed();
                
                if (lastImage != null) {        
                    lastImage = null;
                }
            }
            break;
        }
    }

    public void playMusic() {
        // getResourceAsStream returns null for a missing file. createPlayer then throws, the catch
        // below takes it, and music stays off.
        InputStream is = getClass().getResourceAsStream("/logoadd/9.mid");

        try {
            // realize and prefetch acquire the player's resources before start. start would also
            // perform both steps implicitly.
            this.player = Manager.createPlayer(is, "audio/midi");
            this.player.realize();
            this.player.prefetch();
            this.player.start();            
        } catch (Exception ex) {
	    ex.toString();
        }
    }

    public void releaseImages() {
        if (logoFrames != null) {
            // Drops only the logo frames. The button and more-games images stay loaded.
            logoFrames = null;
        }
        // The splash tune ends with the splash; the title plays its own.
        if (player != null) {
            player.close();
            player = null;
        }

        // Only a hint to reclaim the dropped images.
        System.gc();
    }
}
