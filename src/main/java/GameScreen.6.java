import game.engine.core.AnimatedSprite;
import game.engine.core.GameCanvas;
import game.engine.core.MenuPanel;
import game.engine.core.ResourceLoader;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameScreen extends GameCanvas {
   static boolean levelStarted;
   ResourceLoader resources = new ResourceLoader();
   private int cursorIndex2;
   static int[][] activeTiles;
   private final int[][] tableK;
   static final int[][] menuLayoutC = new int[][]{{0, 65}};
   private final int[][] tableL;
   private final int[][] colors;
   private final int[][] slotCoordsX;
   private final int[][] slotCoordsY;
   private final int[][] attackTable;
   private final int[][] skillTable;
   private final int[][] tableV;
   static Image frameImage = null;
   static int animFrame;
   int counter;
   boolean autoRecover;
   byte dir;
   static short messageCode = -1;
   static short frameCounter = 0;
   int[] hitCounts;
   byte animFrame2;
   byte charWidth;
   byte lineHeight;
   static byte itemCount = 0;
   static short[] itemCosts = null;
   static byte level2 = 1;
   private int[] gridY;
   String[] creditsText;
   private boolean[] toggles;
   static boolean debugMode = false;
   static boolean cheatMode;
   public static MapRenderer level;
   public static Player2 player;
   public static Inventory game;
   public static Vector actors;
   public static Vector effects;
   public static Vector bullets;
   public static Vector listC;
   public static Vector effects2;
   static boolean soundOn2;
   int barWidth;
   private byte endReason;
   public static AnimatedSprite digitFont;
   public static AnimatedSprite iconSheet;
   Image backBuffer;
   static boolean showWarning = false;
   static boolean showHint = false;
   static byte hintId;
   static boolean showAlert = false;
   static byte alertId;
   Player musicPlayer;
   byte currentTrack;
   static int halfHeight = font.getHeight() / 2;
   MenuPanel textBox;
   String[] mapLayout;
   static short[][] costTable;

   // Loading screen: the bar grows each frame; at 120 the requested scene is built,
   // once it reaches the screen width the music and the next state are chosen.
   private void drawLoading() {
      // Music stops only on the first frame of a load, while the bar is still 0.
      if (this.barWidth == 0 && soundOn2) {
         try {
            this.musicPlayer.stop();
         } catch (MediaException e1) {
            e1.printStackTrace();
         }
      }

      graphics.setColor(0);
      graphics.fillRect(0, 0, width, height);
      graphics.setColor(243, 213, 127);
      graphics.drawString(GameText.texts[23], width / 2, height / 2 - 3 * halfHeight, 33);
      int barY = height / 2 + 15;
      graphics.setColor(0);
      graphics.drawLine(0, barY, width, barY);
      graphics.setColor(16711680);
      graphics.drawLine(0, barY, this.barWidth, barY);
      this.barWidth += 10;
      this.textBox.draw(graphics, 20, barY + 10, 0, 16252808);
      // Reached on the twelfth call, since the bar starts at 0 and gains 10 after each draw. The
      // screen must be wider than 120 pixels; otherwise the branch below resets the bar before it
      // ever equals 120, and the scene is never built.
      if (this.barWidth == 120) {
         this.setKeyCode(-1);
         switch (this.endReason) {
            case 1: {
               itemCount = 0;
               this.clearGameData();
               actors = new Vector();
               effects = new Vector();
               bullets = new Vector();
               listC = new Vector();
               effects2 = new Vector();
               this.loadNewGame(this.resources);
               level = new MapRenderer();
               this.loadMapData(this.resources);
               level.loadTiles(this.resources);
               level.loadObjects(this.resources);
               player = new Player2((short)5, (short)11, level.getEntryX(), level.getEntryY());
               game = new Inventory(this);
               game.loadCosts(costTable);
               player.resetState();
               player.loadSprites(this.resources);
               this.loadResources(this.resources);
               this.loadEffectSprites(this.resources);
               Actor actor = player;
               actor.speedX = 0;
               actor.speedY = 0;
               player.setActive(true);
               this.prepareLevel();
               // The back buffer is made on the first load only and is reused by every later load.
               if (this.backBuffer == null) {
                  this.backBuffer = Image.createImage(width, height);
               }
               debugMode = false;
               break;
            }
            case 2: {
               this.clearGameData();
               actors = new Vector();
               effects = new Vector();
               bullets = new Vector();
               listC = new Vector();
               effects2 = new Vector();
               this.loadSavedGame(this.resources);
               level = new MapRenderer();
               this.loadMapData(this.resources);
               player = new Player2((short)5, (short)11, level.getEntryX(), level.getEntryY());
               game = new Inventory(this);
               // Runs after player and game are created and before tiles, objects and sprites
               // load. New games instead call loadCosts and resetState at this point.
               this.restoreProgress();
               level.loadTiles(this.resources);
               level.loadObjects(this.resources);
               player.loadSprites(this.resources);
               this.loadResources(this.resources);
               this.loadEffectSprites(this.resources);
               Actor actor = player;
               actor.speedX = 0;
               actor.speedY = 0;
               player.setActive(true);
               this.prepareLevel();
               if (this.backBuffer == null) {
                  this.backBuffer = Image.createImage(width, height);
               }
               break;
            }
            case 3:
               // Only the east transition copies the toggles onto the player.
               player.boostActive = this.toggles[0];
               player.guardActive = this.toggles[1];
               // Map-edge loads keep the current lists and only recreate any that are null. New
               // and saved games replace all five lists.
               if (bullets == null) {
                  bullets = new Vector();
               }
               if (listC == null) {
                  listC = new Vector();
               }
               if (effects2 == null) {
                  effects2 = new Vector();
               }
               if (actors == null) {
                  actors = new Vector();
               }
               level.loadEastMap(this.resources);
               player.setX((short)(level.getEntryX() + 8));
               // Brings posX down into one 320-pixel page, leaving a value of at most 320, then
               // adds the page offset back. For example, 658 becomes 338 and then 18; with pageX
               // two pages past originPageX that gives 18 + 640 = 658, and minus 8 gives 650.
               while (player.posX > 320) {
                  player.posX -= 320;
               }
               player.posX += (level.pageX - level.originPageX) * 320;
               player.posX -= 8;
               this.updatePlayerPose();
               break;
            case 4:
               if (bullets == null) {
                  bullets = new Vector();
               }
               if (listC == null) {
                  listC = new Vector();
               }
               if (effects2 == null) {
                  effects2 = new Vector();
               }
               if (actors == null) {
                  actors = new Vector();
               }
               level.loadWestMap(this.resources);
               player.setX((short)(level.getPixelWidth() - (level.getEntryX() + 8)));
               while (player.posX > 320) {
                  player.posX -= 320;
               }
               player.posX += (level.pageX - level.originPageX) * 320;
               player.posX -= 8;
               this.updatePlayerPose();
               break;
            case 5:
               if (bullets == null) {
                  bullets = new Vector();
               }
               if (listC == null) {
                  listC = new Vector();
               }
               if (effects2 == null) {
                  effects2 = new Vector();
               }
               if (actors == null) {
                  actors = new Vector();
               }
               level.loadSouthMap(this.resources);
               player.setY((short)(level.getEntryY() + 8));
               // Same reduction as for x, using 240-pixel pages. For example, 500 becomes 260 and
               // then 20; one page down gives 260.
               while (player.posY > 240) {
                  player.posY -= 240;
               }
               player.posY += (level.pageY - level.originPageY) * 240;
               this.updatePlayerPose();
               break;
            case 6:
               if (bullets == null) {
                  bullets = new Vector();
               }
               if (listC == null) {
                  listC = new Vector();
               }
               if (effects2 == null) {
                  effects2 = new Vector();
               }
               if (actors == null) {
                  actors = new Vector();
               }
               level.loadNorthMap(this.resources);
               player.setY((short)(level.getPixelHeight() - 72));
               while (player.posY > 240) {
                  player.posY -= 240;
               }
               player.posY += (level.pageY - level.originPageY) * 240;
               this.updatePlayerPose();
               break;
            default:
               break;
         }

         // Releases the loader after building, whichever case ran, including the no-op default.
         this.resources.release();
      } else if (this.barWidth >= width) {
         this.barWidth = 0;
         switch (this.endReason) {
            case 1:
               this.currentTrack = 1;
               this.setState(51);
               this.textBox.setText(this.mapLayout[0], width - 40, 88, font);
               break;
            case 2:
               // mapId is 1-based here: row mapId - 1 of mapInfo is used, and column 4 holds the
               // track number.
               this.currentTrack = (byte)level.mapInfo[level.mapId - 1][4];
               try {
                  RecordStore store = RecordStore.openRecordStore("record", true);
                  if (store.getNumRecords() <= 0) {
                     this.setState(51);
                  } else {
                     this.setState(256);
                  }
                  store.closeRecordStore();
               } catch (RecordStoreFullException e1) {
                  e1.printStackTrace();
               } catch (RecordStoreNotFoundException e1) {
                  e1.printStackTrace();
               } catch (RecordStoreException e1) {
                  e1.printStackTrace();
               }
               this.setState(256);
               break;
            default:
               // Cheat mode always overrides the map's own track.
               if (cheatMode) {
                  this.currentTrack = 10;
               } else if (this.currentTrack != (byte)level.mapInfo[level.mapId - 1][4]) {
                  this.currentTrack = (byte)level.mapInfo[level.mapId - 1][4];
               }

               // Checks run in order and the first match wins. Each tested flag sits at mapId - 1,
               // except the second test for 181, which reads flag 181. So on map 181 an unset flag
               // 180 takes precedence over it.
               if (level.mapId == 2 && level.mapFlags[1] != 2) {
                  activeTiles = this.tableK;
                  this.setState(112);
               } else if (level.mapId == 6 && level.mapFlags[5] != 2) {
                  activeTiles = this.tableL;
                  this.setState(112);
               } else if (level.mapId == 181 && level.mapFlags[180] != 2) {
                  activeTiles = this.colors;
                  this.setState(112);
               } else if (level.mapId == 181 && level.mapFlags[181] == 2) {
                  activeTiles = this.slotCoordsY;
                  this.setState(112);
               } else if (level.mapId == 124 && level.mapFlags[123] != 2) {
                  activeTiles = menuLayoutC;
                  this.setState(112);
               } else {
                  this.setState(256);
               }
               // Runs for every map-change reason, whichever state was chosen above.
               level.enterMap((short)(level.mapId - 1));
               break;
         }

         this.loadTrack(this.currentTrack);
         if (soundOn2) {
            if (this.musicPlayer != null) {
               try {
                  this.musicPlayer.start();
               } catch (MediaException e1) {
                  e1.printStackTrace();
               }
            } else {
               // When loadTrack leaves musicPlayer null, it is loaded once more before start is
               // called.
               this.loadTrack(this.currentTrack);
               try {
                  this.musicPlayer.start();
               } catch (MediaException e1) {
                  e1.printStackTrace();
               }
            }
         }
      }
   }

   // Picks the player's standing pose after a map change.
   private void updatePlayerPose() {
      // Facing right gives pose 11 in the air and 0 on the ground; facing left gives 1 and 10. The
      // sprite is refreshed both before and after the pose change.
      if (player.facingRight) {
         player.refreshSprite();
         if (player.isAirborne()) {
            player.setState((byte)11);
         } else {
            player.setState((byte)0);
         }
      } else {
         player.refreshSprite();
         if (player.isAirborne()) {
            player.setState((byte)1);
         } else {
            player.setState((byte)10);
         }
      }
      player.refreshSprite();
   }

   /**
    * Cases 2–9 draw with (var0, var1) as the top-left corner. Cases 10–12 and 83–86 subtract half
    * the icon size, so they draw centred. Cases 6, 8 and unknown codes draw nothing.
    */
   public static void drawIconAt(int var0, int var1, int var2) {
      switch (var2) {
         case 2:
            drawImageClipped(var0, var1, frameImage, 0, 20, 18, 20);
            break;
         case 3:
            drawImageClipped(var0, var1, frameImage, 38, 20, 18, 20);
            break;
         case 4:
            // A 1-pixel-wide strip of the sheet; cases 4 and 5 draw the same strip.
            drawImageClipped(var0, var1, frameImage, 56, 20, 1, 20);
            break;
         case 5:
            drawImageClipped(var0, var1, frameImage, 56, 20, 1, 20);
            break;
         case 6:
         case 8:
         default:
            break;
         case 7:
            drawImageClipped(var0, var1, frameImage, 0, 0, 16, 20);
            break;
         case 9:
            drawImageClipped(var0, var1, frameImage, 18, 20, 20, 20);
            break;
         case 10:
            drawImageClipped(var0 - 9, var1 - 10, frameImage, 0, 20, 18, 20);
            break;
         case 11:
            drawImageClipped(var0 - 9, var1 - 10, frameImage, 38, 20, 18, 20);
            break;
         case 12:
            drawImageClipped(var0 - 10, var1 - 10, frameImage, 18, 20, 20, 20);
            break;
         case 83:
            drawImageClipped(var0 - 10, var1 - 10, frameImage, 16, 0, 20, 20);
            break;
         case 84:
            drawImageClipped(var0 - 10, var1 - 10, frameImage, 36, 0, 20, 20);
            break;
         case 85:
            drawImageClipped(var0 - 10, var1 - 10, frameImage, 56, 0, 20, 20);
            break;
         case 86:
            drawImageClipped(var0 - 10, var1 - 10, frameImage, 76, 0, 20, 20);
            break;
         case 95:
            // Draws four 20×20 icons 28 pixels apart starting 39 pixels left of var0, then a small
            // glyph under each one at the same spacing.
            for(int var3 = 0; var3 < 4; ++var3) {
               drawImageClipped(var0 - 39 + 28 * var3, var1 - 27, frameImage, 16 + 20 * var3, 0, 20, 20);
            }

            drawImageClipped(var0 - 19, var1 - 16, frameImage, 74, 31, 7, 9);
            drawImageClipped(var0 - 19 + 28, var1 - 16, frameImage, 81, 31, 6, 9);
            drawImageClipped(var0 - 19 + 56, var1 - 16, frameImage, 74, 22, 7, 9);
            drawImageClipped(var0 - 19 + 84, var1 - 16, frameImage, 81, 22, 7, 9);
      }

   }

   private void loadResources(ResourceLoader var1) {
      var1.setPath("/system");
      digitFont = new AnimatedSprite(var1, 0);
      digitFont.setImage(var1.loadImage(12));
      frameImage = var1.loadImage(14);
      // A full-width character is measured, so charWidth is the width of one wide glyph. It is
      // stored in a byte, so widths above 127 wrap.
      this.charWidth = (byte)font.charWidth('人');
      this.lineHeight = (byte)font.getHeight();
   }

   private void clearState() {
   }

   /**
    * Draw order sets the layering: map, wipe, enemies, HUD items, actors and overlays come first.
    * The player is drawn over those, effects over the player, and the HUD last. The bounds and
    * stage checks run only after everything is drawn.
    */
   private void renderFrame() {
      this.dispatchState();
      level.paint(graphics);
      Painter.drawWipe();
      this.drawEnemies(graphics);
      this.drawHudItems(graphics);
      this.drawActors(graphics);
      this.drawOverlays(graphics);
      player.drawAt(graphics, animFrame);
      this.drawEffects(graphics);
      this.drawHud(graphics);
      this.noOpUpdate();
      this.checkHeroBounds();
      this.checkStageTransition();
      int var2;
      int var3;
      if (showAlert) {
         // The panel behind the message is 10 × 3 cells, clipped to the bottom 63 pixels with a
         // 2-pixel side margin.
         graphics.setClip(2, height - 63, width - 4, 63);

         for(var2 = 0; var2 < 10; ++var2) {
            for(var3 = 0; var3 < 3; ++var3) {
               this.drawCell(var2, var3, 0);
            }
         }

         iconSheet.draw(width / 2, height, 49, 0, graphics);
         this.setFrame(49);
         // Text labels start charWidth * 2 to the right of the prefix, which is the width of two
         // full-width characters.
         graphics.setClip(width / 2 - 80, height - 35, this.charWidth * 2, this.lineHeight);
         graphics.setColor(16252808);
         graphics.drawString(GameText.texts[7], width / 2 - 80, height - 35, 0);
         drawLabel(GameText.hintTexts[alertId], width / 2 - 80 + this.charWidth * 2, height - 35, font, 74, 68, 6, 247, 255, 136, 20);
         // Alert, hint and warning all share one counter. An alert and a hint shown together
         // advance it twice per frame, so both end sooner.
         ++this.dir;
         if (this.dir == 20) {
            showAlert = false;
            this.dir = 0;
            alertId = -1;
         }
      }

      // An alert can appear together with a hint or a warning, but a hint suppresses the warning
      // for as long as it shows.
      if (showHint) {
         graphics.setClip(2, height - 63, width - 4, 63);

         for(var2 = 0; var2 < 10; ++var2) {
            for(var3 = 0; var3 < 3; ++var3) {
               this.drawCell(var2, var3, 0);
            }
         }

         iconSheet.draw(width / 2, height, 49, 0, graphics);
         this.setFrame(49);
         graphics.setClip(width / 2 - 80, height - 35, this.charWidth * 2, this.lineHeight);
         graphics.setColor(16252808);
         graphics.drawString(GameText.texts[7], width / 2 - 80, height - 35, 0);
         drawLabel(GameText.hintTexts[hintId], width / 2 - 80 + this.charWidth * 2, height - 35, font, 74, 68, 6, 247, 255, 136, 20);
         ++this.dir;
         if (this.dir == 20) {
            showHint = false;
            this.dir = 0;
            hintId = -1;
         }
      } else if (showWarning) {
         graphics.setClip(2, height - 63, width - 4, 63);

         for(var2 = 0; var2 < 10; ++var2) {
            for(var3 = 0; var3 < 3; ++var3) {
               this.drawCell(var2, var3, 0);
            }
         }

         iconSheet.draw(width / 2, height, 49, 0, graphics);
         this.setFrame(49);
         graphics.setClip(width / 2 - 80, height - 35, this.charWidth * 2, this.lineHeight);
         graphics.setColor(16252808);
         graphics.drawString(GameText.texts[8], width / 2 - 80, height - 35, 0);
         // Codes 100 and 101 are not hint indexes. They print frameCounter after or before a text,
         // with the clip widened to 200 pixels so the number fits. Any other code must be a valid
         // index into hintTexts.
         if (messageCode == 100) {
            graphics.setClip(width / 2 - 80, height - 35, 200, this.lineHeight);
            graphics.drawString(new StringBuffer().append(frameCounter).append(GameText.texts[24]).toString(), width / 2 - 80 + this.charWidth * 2, height - 35, 0);
         } else if (messageCode == 101) {
            graphics.setClip(width / 2 - 80, height - 35, 200, this.lineHeight);
            graphics.drawString(new StringBuffer().append(GameText.texts[9]).append(frameCounter).toString(), width / 2 - 80 + this.charWidth * 2, height - 35, 0);
         } else {
            drawLabel(GameText.hintTexts[messageCode], width / 2 - 80 + this.charWidth * 2, height - 35, font, 74, 68, 6, 247, 255, 136, 20);
         }

         ++this.dir;
         // Warnings stay up for 40 frames, twice as long as hints and alerts.
         if (this.dir == 40) {
            showWarning = false;
            this.dir = 0;
            messageCode = -1;
         }
      }

      // Only one tutorial table can be chosen per frame. Index 13 is checked first and fires once,
      // guarded by autoRecover. Indexes 2, 5 and 9 fire in that order, because level2 steps
      // 1→2→3→4 and each test needs the previous step.
      if (this.currentTrack == 0 && itemCosts != null && itemCosts[13] != 0 && !this.autoRecover) {
         levelStarted = true;
         activeTiles = this.slotCoordsX;
         this.autoRecover = true;
      } else if (this.currentTrack == 0 && itemCosts != null && itemCosts[2] != 0 && level2 == 1) {
         activeTiles = this.attackTable;
         levelStarted = true;
         ++level2;
         this.buildIndexList();
      } else if (this.currentTrack == 0 && itemCosts != null && itemCosts[5] != 0 && level2 == 2) {
         activeTiles = this.skillTable;
         levelStarted = true;
         ++level2;
         this.buildIndexList();
      } else if (this.currentTrack == 0 && itemCosts != null && itemCosts[9] != 0 && level2 == 3) {
         activeTiles = this.tableV;
         levelStarted = true;
         ++level2;
         this.buildIndexList();
      }

      // This is re-entered on every frame while levelStarted remains set, not just on the frame it
      // was raised.
      if (levelStarted) {
         this.setState(112);
      }

   }

   private void noOpUpdate() {
   }

   private void checkTrigger0() {
      // Fires only when the count is exactly 14 and the range strictly exceeds the cost. With a
      // cost of 20, a range of 30 fires and a range of 20 does not. The counter resets only when
      // the trigger fires.
      if (this.hitCounts[0] == 14 && player.attackRange > player.weaponFrames[0][2]) {
         player.setState((byte)68);
         animFrame = 5;
         this.hitCounts[0] = 0;
         player.takeDamage(player.weaponFrames[0][2]);
      }

   }

   private void checkTrigger1() {
      if (this.hitCounts[1] == 14 && player.attackRange > player.weaponFrames[1][2]) {
         player.setState((byte)69);
         animFrame = 6;
         this.hitCounts[1] = 0;
         player.takeDamage(player.weaponFrames[1][2]);
      }

   }

   private void checkTrigger2() {
      if (this.hitCounts[2] == 14 && player.attackRange > player.weaponFrames[2][2]) {
         player.setState((byte)70);
         animFrame = 7;
         this.hitCounts[2] = 0;
         player.takeDamage(player.weaponFrames[2][2]);
      }

   }

   private void checkTrigger3() {
      if (this.hitCounts[3] == 14 && player.attackRange > player.weaponFrames[3][2]) {
         player.setState((byte)71);
         animFrame = 8;
         this.hitCounts[3] = 0;
         player.takeDamage(player.weaponFrames[3][2]);
      }

   }
}
