import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import app.engine.gfx.AnimSprite;
import app.engine.gfx.GameCanvas;
import billing.core.PurchaseDialog;

public class GameScreen extends GameCanvas
{
    private static boolean musicOn = true;
    short boxX = 80;
    short boxY = 200;
    short itemListX = 50;
    short bottomBound = 110;
    private int storedValue;
    static Image frameImage = null;
    byte modeFlag;
    byte animFrame2;
    byte charWidth;
    byte lineHeight;
    byte facing;
    private final byte screenMode;
    public static GameMap level;
    public static Actor player;
    public static Inventory game;
    static Image cursorImage;
    private byte subState;
    public static AnimSprite iconSheet;
    short savedOffset;
    Player musicPlayer;
    /**
     * Read once when the class loads, so a later change to textFont does not affect it.
     */
    static int halfFontHeight = GameCanvas.textFont.getHeight() / 2;
    static short[][] layoutTable;
    static short[][] offsetTable;
    PurchaseDialog dialog;
    private static int screenState = 0;
    private static int menuIndex = 0;
    private static int introCounter = 0;
    byte[] actionLimits;
    private static boolean seenTip = true;
    private static boolean introShown = false;
    private static boolean turnActive = false;
    private static int maxLevel = 7;
    public static int lastKey = 0;
    public static short speedMultiplier = 1;
    public static int timeLimit = 0;
    public static boolean pendingReward = false;
    byte[] extraData;
    byte[] boxTile;
    private static boolean pauseFlag = false;
    private static boolean altSlotOn = false;
    public static boolean altRewardOn = false;
    private static int shopIndex = 0;
    public static int listScroll = 0;
    private static int showWarning = 0;
    // Soft key codes handed to the purchase dialog
    private static int leftSoftKey = -6;
    private static int rightSoftKey = -7;

    /**
     * Only one of the first two key tests acts per call. The third test is independent and calls
     * setAction after them. The other handle*Keys methods follow the same pattern.
     */
    private void handleMoveKeys()
    {
        if (GameCanvas.ifOn(4112))
        {
            player.setFacingLeft(false);
            player.stepForward();
            player.setAction((byte) 50);
        } else if (GameCanvas.ifOn(8256))
        {
            player.stepForward();
        }

        if (GameCanvas.ifOn(16416))
        {
            player.setAction((byte) 27);
        }
    }

    private void handleStrikeKeys()
    {
        if (GameCanvas.ifOn(4112))
        {
            player.setAction((byte) 50);
        } else if (GameCanvas.ifOn(8256))
        {
            player.setFacingLeft(true);
            player.setAction((byte) 51);
        }

        if (GameCanvas.ifOn(16416))
        {
            player.setAction((byte) 34);
        }
    }

    private void handleGuardKeys()
    {
        if (GameCanvas.ifOn(4112))
        {
            player.setFacingLeft(false);
            player.setAction((byte) 50);
        } else if (GameCanvas.ifOn(8256))
        {
            player.setAction((byte) 51);
        }

        if (GameCanvas.ifOn(16416))
        {
            player.setAction((byte) 35);
        }
    }

    private void handleJumpKeys()
    {
        if (GameCanvas.ifOn(4112))
        {
            player.stepForward();
        } else if (GameCanvas.ifOn(8256))
        {
            player.setFacingLeft(true);
            player.stepForward();
            player.setAction((byte) 57);
        }

        if (GameCanvas.ifOn(16416))
        {
            player.setAction((byte) 28);
        }
    }

    private void handleDashKeys()
    {
        if (GameCanvas.ifOn(4112))
        {
            player.setFacingLeft(false);
            player.stepForward();
            player.setAction((byte) 56);
        } else if (GameCanvas.ifOn(8256))
        {
            player.stepForward();
        }

        if (GameCanvas.ifOn(16416))
        {
            player.setAction((byte) 29);
        }
    }

    private void handleSpinKeys()
    {
        if (GameCanvas.ifOn(4112))
        {
            player.setAction((byte) 56);
        } else if (GameCanvas.ifOn(8256))
        {
            player.setFacingLeft(true);
            player.setAction((byte) 57);
        }

        if (GameCanvas.ifOn(16416))
        {
            player.setAction((byte) 36);
        }
    }

    private void handleSkillKeys()
    {
        if (GameCanvas.ifOn(4112))
        {
            player.setFacingLeft(false);
            player.setAction((byte) 56);
        } else if (GameCanvas.ifOn(8256))
        {
            player.setAction((byte) 57);
        }

        if (GameCanvas.ifOn(16416))
        {
            player.setAction((byte) 37);
        }
    }

    private void updateCursor()
    {
        // The camera moves first so that syncScreenPos uses the updated scroll.
        level.centerCamera(player.mapX, player.mapY, player.tickCooling, true);
        syncScreenPos();
    }

    /**
     * Screen position is the map position minus the scroll, narrowed to short. player must be a
     * HeroActor.
     */
    private void syncScreenPos()
    {
        ((HeroActor) player).screenX = (short) (player.mapX - level.scrollPxX);
        ((HeroActor) player).screenY = (short) (player.mapY - level.scrollPxY);
        player.tick(GameCanvas.graphics);
    }

    /**
     * frame is reduced modulo 4, so any non-negative counter cycles through the frames. A negative
     * frame gives a negative index. For example, frame 6 gives 6 % 4 = 2, entries 8 to 11, so the
     * source is (0, 0, 27, 30).
     */
    static void drawCursorFrame(int dstX, int dstY, int frame)
    {
        if (GameScreen.cursorImage == null)
        {
            return;
        }

        // Source rectangles (x, y, w, h) for the four cursor frames
        byte[] frames =
        {
            27, 0, 23, 30, 27, 0, 23, 30, 0, 0,
            27, 30, 0, 0, 27, 30
        };
        drawImageClipped(dstX, dstY, GameScreen.cursorImage, frames[4 * (frame % 4)],
            frames[4 * (frame % 4) + 1], frames[4 * (frame % 4) + 2],
            frames[4 * (frame % 4) + 3]);
    }

    /**
     * The clip is reset to the full screen here, so callers that drew inside a clip must set it
     * again.
     */
    static void drawLabel(String text, int dstX, int dstY, Font baseFont, int align, int width, int indent, int op, int os, int on, int sourceIndex)
    {
        GameCanvas.graphics.setFont(Font.getFont(0, 1, 8));
        GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameCanvas.graphics.setColor(255 << 16 | 0 << 8 | 0);
        GameCanvas.graphics.drawString(text, dstX, dstY, sourceIndex);
    }

    public void playTrack(byte track)
    {
        if (!GameScreen.musicOn)
        {
            return;
        }

        if (track == 0)
        {
            return;
        }

        InputStream is = null;

        // Several track numbers share one file. Numbers without a case leave the stream null.
        switch (track)
        {
            case 0:
                is = this.getClass().getResourceAsStream("/save.mid");
                break;

            case 1:
            case 2:
                is = this.getClass().getResourceAsStream("/one.mid");
                break;

            case 3:
            case 4:
                is = this.getClass().getResourceAsStream("/two.mid");
                break;

            case 5:
            case 6:
                is = this.getClass().getResourceAsStream("/three.mid");
                break;

            case 7:
            case 8:
            case 12:
                is = this.getClass().getResourceAsStream("/four.mid");
                break;

            case 10:
                is = this.getClass().getResourceAsStream("/boss.mid");
                break;

            case 20:
                is = this.getClass().getResourceAsStream("/menu.mid");
                break;
        }

        // The previous player is closed before a new one is created, so two MIDI players never
        // exist at once.
        if (this.musicPlayer != null)
        {
            this.musicPlayer.close();
            this.musicPlayer = null;
            System.gc();
        }

        try
        {
            this.musicPlayer = Manager.createPlayer(is, "audio/midi");
            // A loop count of -1 repeats the track indefinitely. The player is realized and
            // prefetched but not started here.
            this.musicPlayer.setLoopCount(-1);
            this.musicPlayer.realize();
            this.musicPlayer.prefetch();
        } catch (Exception exc)
        {
            exc.toString();
        }
    }

    // '$' starts a new line; lines wider than maxX - x are wrapped
    void drawWrappedText(int color, String text, int x, int y, int maxX, int align)
    {
        try
        {
            int lastY = y;
            int lastX = x;
            GameCanvas.graphics.setColor(color);
            Font font = Font.getDefaultFont();
            int maxWidth = maxX - lastX;

            while (true)
            {
                int splitIndex = text.indexOf("$", 0);
                String ostr;

                if (splitIndex == -1)
                {
                    ostr = text;
                } else
                {
                    ostr = text.substring(0, splitIndex);
                    text = text.substring(splitIndex + 1, text.length());
                }

                while (true)
                {
                    if (font.stringWidth(ostr) <= maxWidth)
                    {
                        GameCanvas.graphics.drawString(ostr, lastX, lastY, align);
                        // The line step is 2 * halfFontHeight + 1. A font 15 high gives 7 * 2 + 1
                        // = 15, and one 16 high gives 17.
                        lastY += 2 * GameScreen.halfFontHeight + 1;

                        if (splitIndex <= 0)
                        {
                            return;
                        }

                        break;
                    }

                    int length = ostr.length();
                    String tmpStr = null;

                    // Finds the first prefix at least maxWidth wide and draws it minus its last
                    // character. The rest is checked again.
                    for (int i = 1; i <= length; i++)
                    {
                        if (font.substringWidth(ostr, 0, i) >= maxWidth)
                        {
                            tmpStr = ostr.substring(0, i - 1);
                            GameCanvas.graphics.drawString(tmpStr, lastX, lastY, align);
                            lastY += 2 * GameScreen.halfFontHeight + 1;
                            ostr = ostr.substring(i - 1, length);
                            break;
                        }
                    }
                }
            }
        } catch (Exception excpt)
        {
            excpt.printStackTrace();
            System.out.println(" **** draw_String Error !!! ****");
        }
    }

    /**
     * Needs w and h of at least 4, or the inner fills get negative sizes. The dark lines along the
     * bottom and right lie over the white inset.
     */
    void drawPanel(int x, int y, int w, int h)
    {
        GameCanvas.graphics.setColor(0x6D2455);
        GameCanvas.graphics.fillRect(x, y, w, h);
        GameCanvas.graphics.setColor(0xFFFFFF);
        GameCanvas.graphics.fillRect(x + 1, y + 1, w - 2, h - 2);
        GameCanvas.graphics.setColor(0xFFDBAB);
        GameCanvas.graphics.fillRect(x + 2, y + 2, w - 4, h - 4);
        GameCanvas.graphics.setColor(0xB66D55);
        GameCanvas.graphics.drawLine(x + 1, y + h - 2, x + w - 2, y + h - 2);
        GameCanvas.graphics.drawLine(x + w - 2, y + 1, x + w - 2, y + h - 2);
    }

    public static void drawBox(int bg, int border, int x, int y, int w, int h)
    {
        GameCanvas.graphics.setColor(bg);
        GameCanvas.graphics.fillRect(x, y, w, h);
        GameCanvas.graphics.setColor(border);
        // The border spans x + 1 to x + w - 2, leaving a one-pixel margin of bg on every side.
        GameCanvas.graphics.drawRect(x + 1, y + 1, w - 3, h - 3);
    }

    /**
     * Shows the sw x sh region at (sx, sy) of img at (x, y) by clipping and shifting the whole
     * image. For example, sx 96 and sy 0 draw the image at x - 96 with only 19 x 17 visible. The
     * clip is then reset to the full screen, so any clip the caller set is lost.
     */
    public static void drawImageClipped(int x, int y, Image img, int sx, int sy, int sw, int sh)
    {
        GameCanvas.graphics.setClip(x, y, sw, sh);
        GameCanvas.graphics.drawImage(img, x - sx, y - sy, 0);
        GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    void drawCircleOutline(int color, int cx, int cy, int r)
    {
        GameCanvas.graphics.setColor(color);
        // Arc sizes equal to the full size turn the rounded rectangle into a circle of diameter
        // 2r.
        GameCanvas.graphics.drawRoundRect(cx - r, cy - r, 2 * r, 2 * r, 2 * r, 2 * r);
    }

    void fillCircle(int color, int cx, int cy, int r)
    {
        GameCanvas.graphics.setColor(color);
        GameCanvas.graphics.fillArc(cx - r, cy - r, 2 * r, 2 * r, 0, 360);
    }

    public void idleUpdate(int idleCount)
    {}

    // Requests the purchase prompt for the given menu entry; run() shows it
    public void open(int menuId)
    {
        // screenState is reset to 0 so that run() shows the prompt for this entry.
        super.gameState = 77;
        GameScreen.menuIndex = menuId;
        GameScreen.screenState = 0;

        if (super.gameState != 2048)
        {
            super.previousState = super.gameState;
        }
    }

    /**
     * item indexes itemNames and must be in range. Items at or above lowLimit but below midLimitA
     * get no icon. Items at or above maxLimit use the 19 x 17 region at (96, 0) of frameImage.
     */
    private void drawItemSlot(Graphics g, short x, short y, byte item)
    {
        if (item < game.lowLimit)
        {
            drawIconAt(x, y, 7);
        } else if (item >= game.midLimitA)
        {
            if (item < game.midLimitB - 12)
            {
                drawIconAt(x, y, 2);
            } else if (item < game.midLimitB - 8)
            {
                drawIconAt(x, y, 2);
            } else if (item < game.midLimitB - 4)
            {
                drawIconAt(x, y, 2);
            } else if (item < game.midLimitB)
            {
                drawIconAt(x, y, 2);
            } else if (item < game.midLimitC)
            {
                drawIconAt(x, y, 9);
            } else if (item < game.highLimitA)
            {
                drawIconAt(x, y, 3);
            } else if (item < game.highLimitB)
            {
                drawIconAt(x, y, 7);
            } else if (item < game.maxLimit)
            {
                drawIconAt(x, y, 4);
            } else
            {
                drawImageClipped(x, y, GameScreen.frameImage, 96, 0, 19, 17);
            }
        }

        drawLabel(GameText.itemNames[item], x + 30, y + 2, GameCanvas.textFont, 74, 68, 6,
            247, 255, 136, 20);

        if (item == 50)
        {
            return;
        }

        int deltaX    = 10;

        if (item == 48)
        {
            int deltaY = 20;
        }
    }

    // Copies the entries of boxTile that the current flags allow into extraData
    public void buildItemList()
    {
        int validCount = 0;
        byte[] tmp    = new byte[100];

        for (byte i = 0; i < boxTile.length; i++)
        {
            if ((i != 8 || !GameScreen.pauseFlag)
                    && (i != 9 || GameScreen.altSlotOn)
                    && (i != 10 || !GameScreen.altSlotOn)
                    && (i != 11 || !GameScreen.altRewardOn)
                    && (i != 1 && i != 2 && i != 3))
            {
                tmp[validCount++] = boxTile[i];
            }
        }

        extraData = new byte[validCount];

        // Keeps the selection inside the shorter list. With no entries left, shopIndex ends at -1.
        if (GameScreen.shopIndex >= validCount)
        {
            GameScreen.shopIndex = validCount - 1;
        }

        // Copies from the end down to 0. Order is kept.
        while (--validCount >= 0)
        {
            extraData[validCount] = tmp[validCount];
        }
    }

    private void drawShop()
    {
        GameCanvas.graphics.setClip(GameCanvas.screenWidth / 2 - 84, GameCanvas.screenHeight / 2 - 88, 170, 180);

        for (int i = 0; i < 8; i++)
        {
            for (int j = 0; j < 8; j++)
            {
                this.drawCell(i, j, 2);
            }
        }

        GameScreen.iconSheet.drawAnimation(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 5, 0,
            GameCanvas.graphics);

        drawLabel("VIP商店", GameCanvas.screenWidth / 2,
            (short) GameCanvas.screenHeight / 2 - 82 + GameScreen.halfFontHeight, GameCanvas.textFont, 0, 0, 0, 255,
            255, 0, 33);

        if (GameScreen.shopIndex < this.extraData.length)
        {
            GameScreen.iconSheet.drawFrame(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 2,
                this.animFrame2, 0, GameCanvas.graphics);
        }

        if (GameScreen.shopIndex >= 3)
        {
            GameScreen.iconSheet.drawFrame(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 1,
                this.animFrame2, 0, GameCanvas.graphics);
        }

        this.animFrame2++;

        // Wraps the shared animation counter at the length of sequence 2.
        if (this.animFrame2 >= GameScreen.iconSheet.frames[2].length)
        {
            this.animFrame2 = 0;
        }

        // Shows a three-row window. Until shopIndex reaches 3, the first three entries are shown,
        // so extraData needs at least three entries. After that the window ends at the selection,
        // e.g. shopIndex 5 shows entries 3, 4 and 5 at bottomBound, +25 and +50.
        if (GameScreen.shopIndex < 3)
        {
            this.drawItemSlot(GameCanvas.graphics, this.itemListX, this.bottomBound,
                this.extraData[0]);
            this.drawItemSlot(GameCanvas.graphics, this.itemListX,
                (short) (this.bottomBound + 25), this.extraData[1]);
            this.drawItemSlot(GameCanvas.graphics, this.itemListX,
                (short) (this.bottomBound + 50), this.extraData[2]);
        } else
        {
            this.drawItemSlot(GameCanvas.graphics, this.itemListX, this.bottomBound,
                this.extraData[GameScreen.shopIndex - 2]);
            this.drawItemSlot(GameCanvas.graphics, this.itemListX,
                (short) (this.bottomBound + 25),
                this.extraData[GameScreen.shopIndex - 1]);
            this.drawItemSlot(GameCanvas.graphics, this.itemListX,
                (short) (this.bottomBound + 50),
                this.extraData[GameScreen.shopIndex]);
        }

        GameScreen.iconSheet.drawFrame(GameCanvas.screenWidth / 2, GameScreen.listScroll, 4, 0,
            0, GameCanvas.graphics);

        String itemDesc = "";

        // Ids 47 to 52 take their text from shopTexts 0 to 5. Id 46 and ids above 52 leave the
        // description empty. Ids 45 and below index goodsNames.
        if (this.extraData[GameScreen.shopIndex] > 45)
        {
            switch (this.extraData[GameScreen.shopIndex])
            {
                case 47:
                    itemDesc = GameText.shopTexts[0];
                    break;

                case 48:
                    itemDesc = GameText.shopTexts[1];
                    break;

                case 49:
                    itemDesc = GameText.shopTexts[2];
                    break;

                case 50:
                    itemDesc = GameText.shopTexts[3];
                    break;

                case 51:
                    itemDesc = GameText.shopTexts[4];
                    break;

                case 52:
                    itemDesc = GameText.shopTexts[5];
                    break;
            }
        } else
        {
            itemDesc = GameScreen.game.goodsNames[this.extraData[GameScreen.shopIndex]];
        }

        GameCanvas.graphics.setClip(this.boxX, this.boxY, 100, 35);
        GameCanvas.graphics.setColor(16252808);
        byte line = this.drawTextLines(itemDesc, (short) 100, this.boxX,
            (short) (this.boxY - this.facing), (short) 0);

        // Scroll the description upwards, restarting below the box at the end
        if (this.facing / this.lineHeight <= line)
        {
            this.facing++;
        } else
        {
            this.facing = -40;
        }

        // The countdown is decremented before it is tested, so setting showWarning to 20 shows the
        // box for 19 frames.
        if (GameScreen.showWarning > 0)
        {
            GameScreen.showWarning--;
        }

        if (GameScreen.showWarning > 0)
        {
            GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            Painter.drawMessageBox(16251781, new String[]
                    {
                        "\u4e0d\u662f\u77ed\u4ee3\u7248"
                    }, 1);
        }
    }

    private void handleInput2()
    {
        if (GameCanvas.wasKeyPressed(49184))
        {
            showWarning = 20;
        } else if (GameCanvas.wasKeyPressed(65536) || this.hitTestButton(null, 4))
        {
            GameScreen.shopIndex    = 0;
            GameScreen.listScroll    = GameScreen.game.centerX;
            // Each new selection restarts the description scroll at -charWidth.
            this.facing             = (byte) (-this.charWidth);
            this.setState(101);
        } else if (GameCanvas.wasKeyPressed(1028))
        {
            if (GameScreen.shopIndex > 0)
            {
                GameScreen.shopIndex--;
                this.facing = (byte) (-this.charWidth);
            }

            // listScroll stays between centerX and centerX + 50 in steps of 25, matching the
            // 25-pixel row spacing of the three-row window.
            if (GameScreen.listScroll > GameScreen.game.centerX && GameScreen.shopIndex < 2)
            {
                GameScreen.listScroll -= 25;
            }
        } else if (GameCanvas.wasKeyPressed(2304))
        {
            if (GameScreen.shopIndex < this.extraData.length - 1)
            {
                GameScreen.shopIndex++;
                this.facing = (byte) (-this.charWidth);
            }

            if (GameScreen.listScroll < GameScreen.game.centerX + 50 && GameScreen.shopIndex > 0)
            {
                GameScreen.listScroll += 25;
            }
        }
    }

    private void onDialogStart()
    {}

    private void onDialogEnd()
    {}

    private void drawDialog()
    {
        int mbaseX = 150;
        int mbaseY    = 180;

        Painter.drawBorderedRect(0, 16777215, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        switch (GameScreen.screenState)
        {
            case 1:
                String[] head = new String[]
                    {
                        GameText.shopTexts[7]
                    };
                String[] menuBody = new String[]
                    {
                        "", "", "", ""
                    };

                // For entry 6 the loop writes rows 1 and 2 on every pass, and rows 0 and 3 stay
                // empty. For other entries, row i comes from dialogTexts[1][4 * menuIndex + i],
                // e.g. entry 2 uses 8 to 11. The box always has 1 + 4 + 2 = 7 lines.
                for (int i = 0; i < menuBody.length; i++)
                    if (GameScreen.menuIndex == 6)
                    {
                        menuBody[1] = GameText.shopTexts[8];
                        menuBody[2] = GameText.itemNames[this.extraData[GameScreen.shopIndex]];
                    } else
                    {
                        menuBody[i] = GameText.dialogTexts[1][4 * GameScreen.menuIndex + i];
                    }

                String[] tail = new String[]
                    {
                        GameText.shopTexts[9], GameText.shopTexts[10]
                    };
                String[] buffer = new String[head.length + menuBody.length
                    + tail.length];
                System.arraycopy(head, 0, buffer, 0, head.length);
                System.arraycopy(menuBody, 0, buffer, head.length, menuBody.length);
                System.arraycopy(tail, 0, buffer, head.length + menuBody.length,
                    tail.length);
                Painter.drawMessageBox(16251781, buffer, 1);
                break;

            case 2:
                Painter.drawMessageBox(16251781,
                    new String[]
                    {
                        GameText.shopTexts[13]
                    }, 0);
                break;

            case 3:
                Painter.drawMessageBox(16251781,
                    new String[]
                    {
                        GameText.shopTexts[11], GameText.shopTexts[12]
                    }, 1);
                break;
        }
    }

    private void applyAction()
    {
        switch (GameScreen.menuIndex)
        {
            case 0:
                GameScreen.game.addSlot(0, 2);
                GameScreen.game.addSlot(5, 2);
                GameScreen.introCounter    = 0;
                GameScreen.introShown        = true;
                break;

            case 1:
                GameScreen.speedMultiplier    = 3;
                // 3 * 60 * 1000 = 180000.
                GameScreen.timeLimit       = 3 * 60 * 1000;
                break;

            case 2:
                GameScreen.speedMultiplier    = 6;
                GameScreen.timeLimit       = 3 * 60 * 1000;
                break;

            case 3:
                GameScreen.game.addSlot(0, 3);
                GameScreen.game.addSlot(1, 2);
                GameScreen.game.addSlot(5, 3);
                GameScreen.game.addSlot(6, 2);
                GameScreen.speedMultiplier    = 3;
                GameScreen.timeLimit       = 3 * 60 * 1000;
                this.player.maxHealth += 1000;
                GameScreen.pauseFlag         = true;
                break;

            case 4:
                GameScreen.altSlotOn = true;
                break;

            case 5:
                GameScreen.altRewardOn = true;
                break;

            case 6:
                // Adds the item selected in the shop list, so extraData and shopIndex must still
                // match what the prompt showed.
                GameScreen.game.addSlot(this.extraData[GameScreen.shopIndex], 1);
                break;

            case 7:
                this.player.maxHealth += 2000;
                break;

            case 8:
                GameScreen.turnActive = true;
                break;

            case 9:
                // Only maxLevel 7 or 8 raises the level. With any other value, charge and range
                // are still reset below.
                if (GameScreen.maxLevel == 7)
                {
                    this.player.level += 2;
                } else if (GameScreen.maxLevel == 8)
                {
                    this.player.level += 3;
                    this.player.readyToAttack             = false;
                    GameScreen.lastKey = 30000;
                }

                this.player.capCharge    = this.player.defense;
                this.player.attackRange= this.player.baseRange;

                if (this.player.tickCooling)
                {
                    this.player.setAction((byte) 0);
                } else
                {
                    this.player.setAction((byte) 1);
                }

                break;

            case 10:
                GameScreen.seenTip = true;
                break;
        }
    }

    private void handleConfirm()
    {
        switch (GameScreen.screenState)
        {
            // State 1 follows an accepted prompt and state 3 a declined one. Other states ignore
            // input.
            case 1:
                switch (GameScreen.menuIndex)
                {
                    case 0:
                        if (GameCanvas.wasKeyPressed(49184))
                        {
                            this.setState(111);
                        }

                        break;

                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        // With entry 5 and a pending reward, state 256 is entered and the flag is
                        // cleared, so this path is taken once. Otherwise the list is rebuilt so it
                        // reflects flags set in applyAction.
                        if (GameCanvas.wasKeyPressed(49184))
                            if (GameScreen.menuIndex == 5 && GameScreen.pendingReward)
                            {
                                this.setState(256);
                                GameScreen.pendingReward = false;
                            } else
                            {
                                this.buildItemList();
                                this.setState(110);
                            }

                        break;

                    case 7:
                        if (GameCanvas.wasKeyPressed(49184))
                        {
                            this.setState(107);
                        }

                        break;

                    case 8:
                        if (GameCanvas.wasKeyPressed(49184))
                        {
                            this.setState(105);
                        }

                        break;

                    case 9:
                        if (GameCanvas.wasKeyPressed(49184))
                        {
                            this.setState(256);
                        }

                        break;

                    case 10:
                        if (GameCanvas.wasKeyPressed(49184))
                        {
                            this.syncCursorToShop();
                        }

                        break;
                }

                break;

            case 3:
                switch (GameScreen.menuIndex)
                {
                    case 0:
                        if (GameCanvas.wasKeyPressed(49184))
                        {
                            this.setState(50);
                        }

                        break;

                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        // Unlike the accepted branch, this goes to 110 without rebuilding the
                        // list, so extraData keeps its earlier contents.
                        if (GameCanvas.wasKeyPressed(49184))
                            if (GameScreen.menuIndex == 5 && GameScreen.pendingReward)
                            {
                                this.setState(256);
                                GameScreen.pendingReward = false;
                            } else
                            {
                                this.setState(110);
                            }

                        break;

                    case 7:
                        if (GameCanvas.wasKeyPressed(49184))
                        {
                            this.setState(107);
                        }

                        break;

                    case 8:
                        if (GameCanvas.wasKeyPressed(49184))
                        {
                            this.setState(105);
                        }

                        break;

                    case 9:
                        if (GameCanvas.wasKeyPressed(49184))
                        {
                            this.setState(50);
                        }

                        break;

                    case 10:
                        if (GameCanvas.wasKeyPressed(49184))
                        {
                            this.setState(128);
                        }

                        break;
                }

                break;
        }
    }

    public void run()
    {
        while (true)
        {
            this.repaint();

            String content = null;

            // A prompt requested by open() is shown once, then the result is stored in screenState
            if (super.gameState == 77 && GameScreen.screenState == 0)
            {
                // Entry 6 reads extraData at shopIndex, so buildItemList must have run and
                // produced a valid selection first.
                if (GameScreen.menuIndex == 6)
                {
                    content = GameText.shopTexts[6]
                        + GameText.itemNames[this.extraData[GameScreen.shopIndex]] + " "
                        + GameScreen.game.goodsNames[this.extraData[GameScreen.shopIndex]];
                } else if (GameScreen.menuIndex == 5 && !GameScreen.pendingReward)
                {
                    content = GameText.dialogTexts[0][6];
                } else
                {
                    content = GameText.dialogTexts[0][GameScreen.menuIndex];
                }

                try
                {
                    this.dialog.prepare();
                    // actionLimits is indexed by menuIndex, so it needs an entry for every menu id
                    // passed to open(), 0 to 10.
                    boolean accepted = this.dialog.confirm(this, content, "0",
                            this.actionLimits[GameScreen.menuIndex], GameScreen.leftSoftKey, GameScreen.rightSoftKey);

                    if (!accepted)
                    {
                        GameScreen.screenState = 3;
                    } else
                    {
                        // Effects are applied only after the player accepts, and before
                        // screenState changes, so handleConfirm sees the new flags.
                        this.applyAction();
                        GameScreen.screenState = 1;
                        this.onDialogStart();
                    }
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            try
            {
                Thread.sleep(80);
            } catch (Exception exc)
            {
                exc.printStackTrace();
            }
        }
    }
}
