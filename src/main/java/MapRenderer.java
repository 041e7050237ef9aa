/*
 * Runs a room-based world map: it loads tile sheets and map tables through a ResourceLoader, finds
 * the room under a cursor cell, spawns that room's items and actors, and paints both the scrolled
 * room and a minimap of all rooms. Each entities row is {size index + 1, column, row, level id},
 * and entitySizes gives a room's width and height in screens. findTriggeredEntity drives
 * resolveMode, loadLevel, loadMapValues and loadObjects in that order. loadLevel must run before
 * any room lookup, because its first call fills entities and entitySizes. Much shared state sits
 * in GameScreen statics: the current level instance, the player, the object vectors and the label
 * offsets.
 */
import game.engine.core.AnimatedSprite;
import game.engine.core.GameCanvas;
import game.engine.core.ResourceLoader;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapRenderer {
    /**
     * Pixel origin of the minimap; the constructor puts the clip rectangle at half these values,
     * which is (10, 10).
     */
    byte offsetX = 20;
    byte offsetY = 20;
    /**
     * Side in pixels of one map cell on the minimap.
     */
    short tileSize = 20;
    /**
     * Minimap scroll in map cells, moved by setScrollX/setScrollY and followTarget; it is separate
     * from the pixel scroll.
     */
    short scrollX;
    short scrollY;
    /**
     * Number of minimap cells visible across and down; the constructor chooses these from the
     * screen width.
     */
    short viewTilesW;
    short viewTilesH;
    short clipX;
    short clipY;
    /**
     * Set by computeTarget and read back by followTarget.
     */
    short targetX;
    short targetY;
    short marginX = 5;
    short marginY = 10;
    /**
     * One state byte per minimap entry: 0 and 1 draw red (1 adds a white outline) and 2 draws
     * blue. drawEntities indexes it by entity position, while loadObjects and markTileSeen use
     * levelId - 1, so indexes must stay below 200.
     */
    byte[] tileStates = new byte[200];
    private int cellW;
    private int skyHeight;
    private int stepHeight;
    private int panelWidth;
    private int fgWidth;
    private int bgWidth;
    private int parallaxOffset;
    public short[][] entities;
    /**
     * Per size index: [width, height] of a room in screens; the snap methods multiply these by 240
     * and 320 pixels.
     */
    public byte[][] entitySizes;
    /**
     * Origin cell of the current room; the row is the entity row minus 12.
     */
    public short tileCol;
    public short tileRow;
    /**
     * Map cell that findTriggeredEntity resolves to a room.
     */
    public short cursorCol;
    public short cursorRow;
    /**
     * Current room id, taken from column 3 of an entities row; loadTiles treats 0 as room 1.
     */
    public short levelId;
    /**
     * Size index of the current room (entities[n][0] - 1); it also selects the pair of /mapValue
     * tables.
     */
    public short entityIndex;
    /**
     * Screen cell inside the current room where the cursor landed, counted from the room origin.
     */
    public byte subX;
    public byte subY;
    /**
     * Guards the one-time load of entities and entitySizes in loadLevel.
     */
    private boolean mapLoaded;
    /**
     * Selects the tile sheet, layout widths and background in loadLevel, computeLayout and paint;
     * resolveMode changes it on certain room transitions.
     */
    public byte mode;
    /**
     * Pixel size of one room screen, used to turn pixel scroll and player positions into cell
     * offsets.
     */
    int screenWidthPx = 240;
    int screenHeightPx = 320;
    // level transitions: {level A, level B, mode when going A -> B, mode when going B -> A}
    private short[][] modePairs = {
        {3,  9,   1, 0},
        {11, 12,  1, 0},
        {25, 27,  1, 0},
        {35, 36,  1, 0},
        {38, 39,  1, 0},
        {18, 19,  0, 1},
        {29, 30,  0, 1},
        {40, 41,  0, 1},
        {43, 44,  2, 0},
        {82, 83,  3, 2},
        {123,124, 4, 3},
        {158,159, 2, 4},
        {161,162, 4, 2}
    };
    private byte pad;
    /**
     * When true, centerCamera leaves horizontal scroll alone; vertical follow and clamping still
     * run.
     */
    static boolean lockScroll = false;
    /**
     * Read from GameCanvas once, when the object is built.
     */
    private final short viewW = (short)GameCanvas.screenWidth;
    private final short viewH = (short)GameCanvas.screenHeight;
    /**
     * Pixel scroll of the room view; paintTiles and the layer painters read it.
     */
    public short scrollPxX;
    public short scrollPxY;
    /**
     * Room tiles as [row][column]; 0 is empty, and a value v draws sheet tile v - 1.
     */
    private short[][] tileMap;
    public byte[][] tileFlags;
    /**
     * Flat object records of five shorts each, parsed by loadObjects.
     */
    private short[] objectData;
    private final byte spriteW = 16;
    private final byte spriteH = 16;
    private final byte panelOffset = 40;
    /**
     * Distance in pixels that centerCamera keeps the followed point from one view edge; a
     * 240-pixel view gives (240 - 40) / 2 = 100.
     */
    private final int maxScrollX = (viewW - panelOffset) / 2;
    private final byte originX = 0;
    private final byte frameH = 12;
    private final byte frameW = 8;
    /**
     * Number of tile columns in the current sheet, needed to find a tile's row and column in the
     * image.
     */
    private byte tilesPerRow;
    private Image tilesImage;
    private Image bgImage;
    private Image fgImage;
    private Image overlayImage;
    private Image auxImage;
    private int tmpA;
    private int tmpB;

    /**
     * Uses an 11 x 12 minimap window by default and switches to 15 x 10, 8 x 9 or 9 x 9 for screen
     * widths 320, 176 and 208.
     */
    public MapRenderer() {
        this.scrollX = 0;
        this.scrollY = 12;
        this.viewTilesW = 11;
        this.viewTilesH = 12;
        if (GameCanvas.screenWidth == 320) {
            this.viewTilesW = 15;
            this.viewTilesH = 10;
        } else if (GameCanvas.screenWidth == 176) {
            this.viewTilesW = 8;
            this.viewTilesH = 9;
        } else if (GameCanvas.screenWidth == 208) {
            this.viewTilesW = 9;
            this.viewTilesH = 9;
        }
        this.clipX = (short)(this.offsetX / 2);
        this.clipY = (short)(this.offsetY / 2);
        // Entry 0 starts in state 2, so it is drawn blue before it is ever visited.
        this.tileStates[0] = 2;
    }

    public void applyMapData(short[][] tiles, short[][] flags, short rowStart, short colStart) {
    }

    /**
     * Moves an entry only from 0 to 2; entries in state 1 or 2 stay as they are.
     */
    public void markTileSeen(short index) {
        if (this.tileStates[index] == 0) {
            this.tileStates[index] = 2;
        }
    }

    /**
     * Leaves a lead of 5 cells and clamps at 0: v = 12 gives 7, and v = 3 gives 0.
     */
    public void setScrollX(short v) {
        if (v < 5) {
            this.scrollX = 0;
        } else {
            this.scrollX = (short)(v - 5);
        }
    }

    public void setScrollY(short v) {
        if (v < 5) {
            this.scrollY = 0;
        } else {
            this.scrollY = (short)(v - 5);
        }
    }

    /**
     * Draws all white frames first and all fills second, so no room's 2-pixel frame can cover a
     * neighbouring room's fill.
     */
    public void drawEntities(Graphics g) {
        g.setClip(this.clipX, this.clipY, this.viewTilesW * this.tileSize, this.viewTilesH * this.tileSize);
        for (int i = 0; i < this.entities.length; i++) {
            // Culls rooms outside the window, with a 20-cell allowance on the left and top so that
            // large rooms starting off-window are kept.
            if (this.entities[i][1] < this.scrollX - 20
                || this.entities[i][2] < this.scrollY - 20
                || this.entities[i][1] > this.scrollX + this.viewTilesW
                || this.entities[i][2] > this.scrollY + this.viewTilesH) {
                continue;
            }
            g.setColor(16777215);
            // Example: column 14, scrollX 10, size 2 wide gives x = 4 * 20 - 2 + 20 = 98 and width
            // 2 * 20 + 4 = 44.
            g.fillRect((this.entities[i][1] - this.scrollX) * this.tileSize - 2 + this.offsetX,
                (this.entities[i][2] - this.scrollY) * this.tileSize - 2 + this.offsetY,
                this.entitySizes[this.entities[i][0] - 1][0] * this.tileSize + 4,
                this.entitySizes[this.entities[i][0] - 1][1] * this.tileSize + 4);
        }
        for (int i = 0; i < this.entities.length; i++) {
            if (this.entities[i][1] < this.scrollX - 20
                || this.entities[i][2] < this.scrollY - 20
                || this.entities[i][1] > this.scrollX + this.viewTilesW
                || this.entities[i][2] > this.scrollY + this.viewTilesH) {
                continue;
            }
            // Any state of 1 or less is filled red.
            if (this.tileStates[i] <= 1) {
                g.setColor(16711680);
                g.fillRect((this.entities[i][1] - this.scrollX) * this.tileSize + this.offsetX,
                    (this.entities[i][2] - this.scrollY) * this.tileSize + this.offsetY,
                    this.entitySizes[this.entities[i][0] - 1][0] * this.tileSize,
                    this.entitySizes[this.entities[i][0] - 1][1] * this.tileSize);
                if (this.tileStates[i] == 1) {
                    g.setColor(16777215);
                    g.drawRect((this.entities[i][1] - this.scrollX) * this.tileSize + this.offsetX,
                        (this.entities[i][2] - this.scrollY) * this.tileSize + this.offsetY,
                        this.entitySizes[this.entities[i][0] - 1][0] * this.tileSize,
                        this.entitySizes[this.entities[i][0] - 1][1] * this.tileSize);
                }
                continue;
            }
            // States above 2 get only the white frame from the first pass.
            if (this.tileStates[i] != 2) {
                continue;
            }
            // State-2 rooms are filled blue, inset by one pixel so the white frame shows around
            // them.
            g.setColor(255);
            g.fillRect((this.entities[i][1] - this.scrollX) * this.tileSize + 1 + this.offsetX,
                (this.entities[i][2] - this.scrollY) * this.tileSize + 1 + this.offsetY,
                this.entitySizes[this.entities[i][0] - 1][0] * this.tileSize - 1,
                this.entitySizes[this.entities[i][0] - 1][1] * this.tileSize - 1);
            // Only the entry whose index equals the current level id minus 1 gets the player
            // marker.
            if (GameScreen.level.levelId - 1 != i) {
                continue;
            }
            // marker for the player's position inside the current room
            g.setColor(65280);
            // Player pixels shrink so that a full screen maps to one cell: mapX 240 / 12 = 20 and
            // mapY 320 / 16 = 20, both equal to tileSize.
            g.fillRect((this.entities[i][1] - this.scrollX) * this.tileSize + GameScreen.level.subX + this.offsetX + GameScreen.player.mapX / 12,
                (this.entities[i][2] - this.scrollY) * this.tileSize + GameScreen.level.subY + this.offsetY + GameScreen.player.mapY / 16, 4, 4);
        }
    }

    /**
     * Records the current room's minimap position plus the margins, for followTarget to compare
     * against later.
     */
    public void computeTarget() {
        this.targetX = (short)(this.entities[GameScreen.level.entityIndex][1] + this.marginX);
        this.targetY = (short)(this.entities[GameScreen.level.entityIndex][2] + this.marginY);
    }

    /**
     * Shifts the scroll by the target minus the room's position: column 7 with target 12 adds 5 to
     * scrollX.
     */
    public void followTarget() {
        this.scrollX = (short)(this.scrollX + (this.targetX - this.entities[GameScreen.level.entityIndex][1]));
        this.scrollY = (short)(this.scrollY + (this.targetY - this.entities[GameScreen.level.entityIndex][2]));
    }

    private void releaseTiles() {
        if (this.tilesImage != null) {
            this.tilesImage = null;
        }
    }

    /**
     * Mode sets cellW (112 for modes 1, 3 and 4) or bgWidth (128 for mode 2); any loaded image
     * then overrides these. Called from loadLevel, the images were just cleared, so the mode
     * values stand.
     */
    private void computeLayout() {
        if (this.mode == 4 || this.mode == 1 || this.mode == 3) {
            this.cellW = 112;
        } else if (this.mode == 2) {
            this.bgWidth = 128;
        }
        if (this.bgImage != null) {
            this.cellW = this.bgImage.getWidth();
        }
        if (this.fgImage != null) {
            this.fgWidth = this.fgImage.getWidth();
        }
        if (this.fgImage != null) {
            this.bgWidth = this.overlayImage.getWidth();
        }
        this.panelWidth = 112;
    }

    /**
     * Drops every image and the sprite sheet, then reloads by mode. A mode outside 0 to 4 leaves
     * tilesImage null.
     */
    public void loadLevel(ResourceLoader cache) {
        this.auxImage = null;
        this.overlayImage = null;
        this.bgImage = null;
        this.fgImage = null;
        this.tilesImage = null;
        GameScreen.spriteSheet = null;
        // The tile sheet and tilesPerRow come from /mapImg by mode; only modes 0 and 2 set
        // skyHeight and stepHeight.
        cache.open("/mapImg");
        switch (this.mode) {
            case 0:
                this.tilesPerRow = 20;
                this.tilesImage = cache.loadImage(0);
                this.skyHeight = 128;
                this.stepHeight = 48;
                break;
            case 1:
            case 4:
                this.tilesPerRow = 18;
                this.tilesImage = cache.loadImage(1);
                break;
            case 2:
                this.tilesPerRow = 18;
                this.tilesImage = cache.loadImage(2);
                this.stepHeight = 176;
                this.skyHeight = 96;
                break;
            case 3:
                this.tilesPerRow = 20;
                this.tilesImage = cache.loadImage(3);
                break;
        }
        this.computeLayout();
        cache.open("/menu");
        // The sprite sheet always comes from /menu image 17, whatever the mode.
        GameScreen.spriteSheet = new AnimatedSprite(cache, 11);
        GameScreen.spriteSheet.setImage(cache.loadImage(17));
        // The room tables are read from /mapdata only once; table 0 holds the sizes and table 1
        // holds the entities.
        if (!this.mapLoaded) {
            int n = 0;
            cache.open("/mapdata");
            this.entitySizes = cache.loadByteGrid(n);
            this.entities = cache.readTable((byte)(n + 1));
            this.mapLoaded = true;
        }
    }

    /**
     * Loads the tile sheet, then enters room levelId at the screen its scroll shows; a new map
     * starts in room 1.
     */
    public void loadTiles(ResourceLoader cache) {
        // loadLevel runs first so that entities exists even on the first call.
        this.loadLevel(cache);
        short id = this.levelId == 0 ? 1 : this.levelId;
        // There is no break, so if several rows carry the id, the last one wins.
        for (int n = 0; n < this.entities.length; n++) {
            if (this.entities[n][3] == id) {
                // Example: column 3, row 14, scrollPxX 500, scrollPxY 0 gives cursor (3 + 500 /
                // 240, 14 - 12) = (5, 2).
                this.cursorCol = (short)(this.entities[n][1] + this.scrollPxX / this.screenWidthPx);
                this.cursorRow = (short)(this.entities[n][2] - 12 + this.scrollPxY / this.screenHeightPx);
            }
        }
        this.findTriggeredEntity(cache);
    }

    private void prepareLevel(ResourceLoader cache) {

    }

    /**
     * Reads the current room's tiles, flags and object records; entityIndex and levelId must
     * already name the new room.
     */
    private void loadMapValues(ResourceLoader cache) {
        this.tileMap = (short[][])null;
        this.tileFlags = (byte[][])null;
        this.objectData = null;
        int n = 0;
        cache.open("/mapValue");
        // Each size index owns two adjacent tables: the tile map at 2k and the flags at 2k + 1.
        int n2 = this.entityIndex * 2;
        this.tileMap = cache.readTable(n2);
        this.tileFlags = cache.loadByteGrid(n2 + 1);
        cache.open("/mapdata");
        // Object records start at /mapdata table 2, after the size and entity tables, so level 1
        // reads table 2.
        this.objectData = cache.loadShorts(this.levelId + 1);
        // Runs last because it needs the subX and subY that findTriggeredEntity has just set.
        this.computeOffsets();
    }

    private void computeOffsets() {
        // Both branches give 0, so only the screen index and the in-screen remainder count.
        int n = (this.subX == 0) ? 0 : (this.screenWidthPx - this.screenWidthPx);
        int n2 = (this.subY == 0) ? 0 : (this.screenHeightPx - this.screenHeightPx);
        int n3 = this.getScrollPxX() % this.screenWidthPx;
        int n4 = this.getScrollPxY() % this.screenHeightPx;
        // Moves the scroll onto screen subX but keeps the offset within a screen: subX 2 and
        // scrollPxX 250 give 480 + 10 = 490.
        short rebasedX = (short)(n + this.screenWidthPx * this.subX + n3);
        short rebasedY = (short)(n2 + this.screenHeightPx * this.subY + n4);
        this.setScrollPxX(rebasedX);
        this.setScrollPxY(rebasedY);
    }

    /**
     * Looks up the cell one row above the current room's top row, at the player's screen column,
     * then scrolls to the bottom of the room found. If no room is found, the old room's height is
     * used.
     */
    public void snapDownward(ResourceLoader cache) {
        this.cursorCol = (short)(this.tileCol + GameScreen.player.mapX / this.screenWidthPx);
        this.cursorRow = (short)(this.tileRow - 1);
        this.findTriggeredEntity(cache);
        this.scrollPxY = (short)(this.entitySizes[this.entityIndex][1] * this.screenHeightPx - this.viewH);
    }

    /**
     * Looks up the cell under the player's pixel position, relative to the current room origin,
     * then scrolls to the top.
     */
    public void snapUpward(ResourceLoader cache) {
        this.cursorCol = (short)(this.tileCol + GameScreen.player.mapX / this.screenWidthPx);
        this.cursorRow = (short)(this.tileRow + GameScreen.player.mapY / this.screenHeightPx);
        this.findTriggeredEntity(cache);
        this.scrollPxY = 0;
    }

    /**
     * Looks up the cell one column left of the current room, at the player's screen row, then
     * scrolls to the right edge of the room found.
     */
    public void snapLeft(ResourceLoader cache) {
        this.cursorCol = (short)(this.tileCol - 1);
        this.cursorRow = (short)(this.tileRow + GameScreen.player.mapY / this.screenHeightPx);
        this.findTriggeredEntity(cache);
        // Example: a room 3 screens wide with a 240-pixel view gives 720 - 240 = 480.
        this.scrollPxX = (short)(this.entitySizes[this.entityIndex][0] * this.screenWidthPx - this.viewW);
    }

    /**
     * Looks up the cell under the player's pixel position, relative to the current room origin,
     * then scrolls to the left edge.
     */
    public void snapRight(ResourceLoader cache) {
        this.cursorCol = (short)(this.tileCol + GameScreen.player.mapX / this.screenWidthPx);
        this.cursorRow = (short)(this.tileRow + GameScreen.player.mapY / this.screenHeightPx);
        this.findTriggeredEntity(cache);
        this.scrollPxX = 0;
    }

    /**
     * Walks every cell each room covers and stops at the first one equal to the cursor. If no cell
     * matches, nothing changes and the loader is not closed.
     */
    public void findTriggeredEntity(ResourceLoader cache) {
        int length = this.entities.length;
        for (short n = 0; n < length; n++) {
            // Entity column 0 is 1-based; entitySizes is 0-based.
            short i = (short)(this.entities[n][0] - 1);
            short n2 = (short)this.entitySizes[i][1];
            short n3 = (short)this.entitySizes[i][0];
            for (short n4 = 0; n4 < n2; n4++) {
                for (short n5 = 0; n5 < n3; n5++) {
                    // Room rows are stored 12 higher than cursor rows, so 12 is subtracted before
                    // comparing.
                    if (this.cursorCol == this.entities[n][1] + n5
                        && this.cursorRow == this.entities[n][2] - 12 + n4) {
                        // Must run before levelId is overwritten, because the transition table is
                        // keyed on the room being left.
                        if (this.resolveMode(this.levelId, this.entities[n][3])) {
                            this.loadLevel(cache);
                        }
                        this.levelId = this.entities[n][3];
                        this.entityIndex = i;
                        this.subY = (byte)n4;
                        this.subX = (byte)n5;
                        this.tileRow = (short)(this.entities[n][2] - 12);
                        this.tileCol = this.entities[n][1];
                        // Loads map values before objects, because loadObjects parses the
                        // objectData filled here.
                        this.loadMapValues(cache);
                        this.loadObjects(cache);
                        // Closes whichever resource loadMapValues opened last.
                        cache.close();
                        Object b = null;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Scans the pairs in order and stops at the first match. Going 3 to 9 sets mode 1, 9 to 3 sets
     * mode 0, and 82 to 83 sets mode 3. Returns false and keeps the mode when no pair matches.
     */
    private boolean resolveMode(int currentLevelId, int targetLevelId) {
        int length = this.modePairs.length;
        int spareA = 0;
        int spareB = 0;
        for (int i = 0; i < length; i++) {
            short modePairLevelIdA = this.modePairs[i][0];
            short modePairLevelIdB = this.modePairs[i][1];
            if (currentLevelId == modePairLevelIdA && targetLevelId == modePairLevelIdB) {
                this.mode = (byte)this.modePairs[i][2];
                return true;
            }
            if (currentLevelId == modePairLevelIdB && targetLevelId == modePairLevelIdA) {
                this.mode = (byte)this.modePairs[i][3];
                return true;
            }
        }
        return false;
    }

    public void loadObjects(ResourceLoader cache) {
        // Clears all four object vectors before the early return below, so skipped rooms end up
        // empty.
        GameScreen.actors.removeAllElements();
        GameScreen.mapItems.removeAllElements();
        GameScreen.pickups.removeAllElements();
        GameScreen.effects2.removeAllElements();
        // Rooms 5, 23, 40, 82, 121 and 182 spawn nothing once their entry is in state 2; rooms 160
        // and 162 never spawn anything.
        if ((this.levelId == 5 && this.tileStates[this.levelId - 1] == 2)
            || (this.levelId == 23 && this.tileStates[this.levelId - 1] == 2)
            || (this.levelId == 40 && this.tileStates[this.levelId - 1] == 2)
            || (this.levelId == 82 && this.tileStates[this.levelId - 1] == 2)
            || (this.levelId == 121 && this.tileStates[this.levelId - 1] == 2)
            || (this.levelId == (short)182 && this.tileStates[this.levelId - 1] == 2)
            || this.levelId == (short)160
            || this.levelId == (short)162) {
            return;
        }
        GameScreen.bossActive = false;
        if (Ball.sprite2 != null) {
            Ball.releaseResources();
        }
        // objectData length should be a multiple of 5; a partial trailing record would index past
        // the end.
        int length = this.objectData.length;
        int spareA = 0;
        int spareB = 0;
        int spareC = 0;
        int spareD = 0;
        int spareE = 0;
        int pos = 0;
        // each record is five shorts: column, row, kind, subtype, extra value
        while (pos < length) {
            short tileCol = this.objectData[pos++];
            short tileRow = this.objectData[pos++];
            short kind = this.objectData[pos++];
            short subtype = this.objectData[pos++];
            short extra = this.objectData[pos++];
            switch (kind) {
                case 4:
                    Item itemBlock;
                    // In room 6, a subtype-11 block is always placed at column 10, whatever its
                    // record says.
                    if (subtype == 11 && this.levelId == 6) {
                        tileCol = 10;
                    }
                    // Objects sit at the horizontal centre and bottom edge of their tile: column
                    // 3, row 2 gives (56, 48).
                    itemBlock = new Item(tileCol * 16 + 8, tileRow * 16 + 16);
                    itemBlock.setType(subtype);
                    GameScreen.mapItems.addElement(itemBlock);
                    break;
                case 5:
                    // Pickups already recorded in collected for this level and tile are skipped.
                    // So are type-2 pickups whose value appears in scrolls.
                    if (this.isNotCollected(tileCol, tileRow)) {
                        int n3 = 1;
                        // scrolls may be null, in which case no type-2 pickup is filtered.
                        if (subtype == 2 && GameScreen.scrolls != null) {
                            for (int i = 0; i < GameScreen.scrolls.length; i++) {
                                if (extra == GameScreen.scrolls[i]) {
                                    n3 = 0;
                                }
                            }
                        }
                        if (n3 != 0) {
                            Item item = null;
                            item = new Item(tileCol * 16 + 8, tileRow * 16 + 16);
                            item.setType(subtype);
                            item.setOffset(tileCol, tileRow);
                            item.setState(kind);
                            item.setValue(extra);
                            GameScreen.mapItems.addElement(item);
                        }
                    }
                    break;
                case 6:
                    // In room 110, subtype 65 is swapped for 68.
                    if (this.levelId == 110 && subtype == 65) {
                        subtype = 68;
                    }
                    Item item2 = null;
                    item2 = new Item(tileCol * 16 + 8, tileRow * 16 + 16);
                    item2.setType(subtype);
                    item2.setState(kind);
                    GameScreen.mapItems.addElement(item2);
                    break;
                case 1:
                case 2:
                case 3:
                    // Tested before remapping, so the skip applies to the raw subtypes 0, 5 and 7;
                    // continue is reached only after pos has passed all five fields.
                    if (this.levelId == 40 && (subtype == 0 || subtype == 7 || subtype == 5)) {
                        continue;
                    }
                    Actor actor = null;
                    // Subtypes are remapped before the constructor switch, and the remapped value
                    // also indexes GameScreen.actorStats.
                    if (subtype == 4 || subtype == 7 || subtype == 5) {
                        subtype = 0;
                    } else if (subtype == 6) {
                        subtype = 8;
                    }
                    switch (subtype) {
                        case 9:
                            actor = new Opponent();
                            break;
                        case 7:
                            actor = new Chaser();
                            break;
                        case 3:
                            actor = new ChaserNpc();
                            break;
                        case 8:
                            actor = new Crawler();
                            break;
                        case 5:
                            actor = new ApproachNpc();
                            break;
                        case 6:
                            actor = new Ball();
                            if (Ball.sprite2 == null) {
                                Ball.loadResources();
                            }
                            break;
                        case 0:
                        case 4:
                            actor = new BehaviorNpc();
                            break;
                    }
                    // The same centre-and-bottom placement as for items: x from the column and the
                    // waypoint from the row.
                    actor.setMapX((short)(tileCol * 16 + 8));
                    actor.setWaypoint((short)(tileRow * 16 + 16));
                    actor.setType((byte)subtype);
                    actor.loadSprite((byte)((length - 1) / 3), actor.getType(), cache);
                    // Actor stats are taken by the remapped subtype.
                    actor.init(GameScreen.actorStats[subtype]);
                    GameScreen.actors.addElement(actor);
                    break;
            }
        }
    }

    /**
     * A missing collected means nothing has been collected yet.
     */
    private boolean isNotCollected(int tileCol, int tileRow) {
        if (GameScreen.collected == null) {
            return true;
        }
        // Each collected row is {level id, column, row}; a pickup is skipped only when all three
        // match.
        int length = GameScreen.collected.length;
        for (int i = 0; i < length; i++) {
            short layoutLevelId = GameScreen.collected[i][0];
            short layoutTileCol = GameScreen.collected[i][1];
            short layoutTileRow = GameScreen.collected[i][2];
            if (layoutLevelId == this.levelId && layoutTileCol == tileCol && layoutTileRow == tileRow) {
                return false;
            }
        }
        return true;
    }

    /**
     * Needs tileMap loaded and takes the width from row 0: 60 columns give 960.
     */
    public short getMapPixelWidth() {
        return (short)(this.tileMap[0].length * 16);
    }

    public short getMapPixelHeight() {
        return (short)(this.tileMap.length * 16);
    }

    public short getViewWidth() {
        return this.viewW;
    }

    public short getViewHeight() {
        return this.viewH;
    }

    /** How near the hero must come before a fighter of this room notices him: the room's width. */
    public int getRange() {
        return getMapPixelWidth();
    }

    public byte getTileWidth() {
        return (byte)16;
    }

    public byte getTileHeight() {
        return (byte)16;
    }

    public short getScrollPxX() {
        return this.scrollPxX;
    }

    public short getScrollPxY() {
        return this.scrollPxY;
    }

    public void setScrollPxX(short scrollPxX) {
        this.scrollPxX = scrollPxX;
    }

    public void setScrollPxY(short scrollPxY) {
        this.scrollPxY = scrollPxY;
    }

    /**
     * Fills a background by mode, then draws tiles on top. Any other mode value gets tiles only.
     */
    public void paint(Graphics g) {
        switch (this.mode) {
            case 0:
                g.setColor(192, 218, 235);
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                // Mode 0 adds bands starting at skyHeight, which loadLevel set to 128.
                this.fillBands(g, this.skyHeight, 192, 218, 235);
                break;
            case 1:
            case 4:
                g.setColor(0);
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                this.paintGridLines(g);
                break;
            case 2:
                // Rooms 159 to 161 get plain black instead of the blue fill.
                if (GameScreen.level.levelId == 159 || GameScreen.level.levelId == 160 || GameScreen.level.levelId == 161) {
                    g.setColor(0);
                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                } else {
                    g.setColor(33, 131, 203);
                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    // Fills the view rectangle again with the same blue, clipped to the view.
                    this.fillSolid(g, 33, 131, 203);
                }
                break;
            case 3:
                g.setColor(0);
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                this.paintGridLines(g);
                break;
        }
        this.paintTiles(g);
    }

    /**
     * Draws five 16-pixel bands in one colour, shifted by the label offsets; from 128 they cover y
     * = 128 to 208.
     */
    private void fillBands(Graphics g, int startY, int rA, int gA, int bA) {
        g.setClip(0, 0, this.viewW, this.viewH);
        int length = 5;
        int y = startY;
        for (int i = 0; i < length; i++, y += 16) {
            if (i == 0 || i == 4) {
                g.setColor(rA, gA, bA);
            } else {
                g.setColor(rA, gA, bA);
            }
            g.fillRect(GameScreen.labelOffsetX, y + GameScreen.labelOffsetY, this.viewW,
                16);
        }
    }

    private void fillSolid(Graphics g, int r, int gr, int b) {
        g.setClip(0, 0, this.viewW, this.viewH);
        g.setColor(r, gr, b);
        g.fillRect(0, 0, this.viewW, this.viewH);
    }

    /**
     * Only modes 1, 3 and 4 call this, and computeLayout sets cellW to 112 for exactly those
     * modes, so the divisions never see 0.
     */
    private void paintGridLines(Graphics g) {
        g.setClip(0, 0, this.viewW, this.viewH);
        int n = this.scrollPxX / 4;
        int n2 = this.getMapPixelWidth() / this.cellW + 1;
        int n3 = this.viewW / this.cellW + 1;
        int n4 = n / this.cellW;
        int n5 = (n4 > 0) ? n4 : 0;
        // The end index is the first cell plus the visible count, capped at the total; the start
        // is the end minus the visible count, floored at 0. Map width 960, cellW 112 and scroll
        // 480 give 9 total, 3 visible, first 1, end 4, start 1.
        int n6 = ((n5 + n3 < n2) ? (n5 + n3) : n2) - ((n3 > (((n5 + n3 < n2) ? (n5 + n3) : n2)) ? (((n5 + n3 < n2) ? (n5 + n3) : n2)) : n3));
        int x = this.cellW * n6 - this.scrollPxX;
        while (n6 < ((n5 + n3 < n2) ? (n5 + n3) : n2) + 1 && n6 < n2) {
            g.fillRect(x + GameScreen.labelOffsetX, GameScreen.labelOffsetY, 112, 352);
            n6++;
            x += this.cellW;
        }
    }

    /**
     * Draws only the tiles inside the window, one tile wider and taller than the view, and pulls
     * the start back so the window stays full at the far edge.
     */
    private void paintTiles(Graphics g) {
        int length = this.tileMap[0].length;
        int length2 = this.tileMap.length;
        int n = this.viewW / 16 + 1;
        int n2 = this.viewH / 16 + 1;
        int n3 = this.scrollPxX / 16;
        int n4 = (n3 > 0) ? n3 : 0;
        int n5 = (n4 + n < length) ? (n4 + n) : length;
        // Example: 60 columns with a 240-pixel view gives 16 columns; scroll 720 gives end min(61,
        // 60) = 60 and start 44. The indices are narrowed to byte, so this holds only up to 127.
        int n6 = (byte)(n5 - ((n > n5) ? n5 : n));
        byte b = (byte)(this.scrollPxY / 16);
        byte b2 = (b > 0) ? b : 0;
        byte b3 = (byte)((b2 + n2 < length2) ? (b2 + n2) : length2);
        int b4 = (byte)(b3 - ((n2 > b3) ? b3 : n2));
        int y = 16 * b4 - this.scrollPxY;
        while (b4 < b3 && b4 < length2) {
            int x = 16 * n6 - this.scrollPxX;
            int n7 = n6;
            while (n7 < n5 && n7 < length) {
                short v;
                if ((v = this.tileMap[b4][n7]) != 0) {
                    // The clip is reset to the view before each tile, because clipRect only
                    // intersects with the current clip.
                    g.setClip(GameScreen.labelOffsetX, GameScreen.labelOffsetY, this.viewW,
                        this.viewH);
                    g.clipRect(x + GameScreen.labelOffsetX, y + GameScreen.labelOffsetY, 16, 16);
                    // shift the tile sheet so the wanted tile lands in the clipped cell
                    short n8 = (short)(x - (v - 1) % this.tilesPerRow * 16);
                    // Example: v = 23 on a 20-wide sheet is index 22, sheet column 2 and row 1, so
                    // the sheet is drawn at (x - 32, y - 16).
                    short n9 = (short)(y - (v - 1) / this.tilesPerRow * 16);
                    g.drawImage(this.tilesImage, n8 + GameScreen.labelOffsetX,
                        n9 + GameScreen.labelOffsetY, 0);
                    switch (this.tileFlags[b4][n7]) {
                        default:
                            break;
                    }
                }
                n7++;
                x += 16;
            }
            b4++;
            y += 16;
        }
    }

    /**
     * Scrolls the image strip at one eighth of the pixel scroll. parallaxOffset drifts one pixel
     * left per call, so the strip keeps moving while the view is still.
     */
    private void paintParallax(Graphics g, Image img, int cellW, int y, int anchor) {
        int n = this.scrollPxX / 8;
        int n2 = this.getMapPixelWidth() / cellW + 1;
        int n3 = this.viewW / cellW + 1;
        int n4 = n / cellW;
        int n5 = (n4 > 0) ? n4 : 0;
        int n6 = ((n5 + n3 < n2) ? (n5 + n3) : n2) - ((n3 > (((n5 + n3 < n2) ? (n5 + n3) : n2)) ? (((n5 + n3 < n2) ? (n5 + n3) : n2)) : n3));
        int x = cellW * n6 - n + this.parallaxOffset;
        while (n6 < ((n5 + n3 < n2) ? (n5 + n3) : n2) + 1 && n6 < n2 + 1) {
            g.drawImage(img, x + GameScreen.labelOffsetX, y + GameScreen.labelOffsetY, anchor);
            n6++;
            x += cellW;
        }
        // Wraps the drift by one cell: with cellW 128 the offset runs 0 to -128, then -129 becomes
        // -1.
        if (--this.parallaxOffset < -cellW) {
            this.parallaxOffset += cellW;
        }
    }

    /**
     * Tiles img across the layer like paintParallax, scrolling at 1/offset of the pixel scroll
     * with no drift; offset must not be 0.
     */
    private void paintScrollingLayer(Graphics g, Image img, int cellW, int n, int n2, int offset) {
        int n3 = this.scrollPxX / offset;
        int n4 = this.getMapPixelWidth() / cellW + 1;
        int n5 = this.viewW / cellW + 1;
        int n6 = n3 / cellW;
        int n7 = (n6 > 0) ? n6 : 0;
        int n8 = ((n7 + n5 < n4) ? (n7 + n5) : n4) - ((n5 > (((n7 + n5 < n4) ? (n7 + n5) : n4)) ? (((n7 + n5 < n4) ? (n7 + n5) : n4)) : n5));
        int x = cellW * n8 - n3;
        while (n8 < ((n7 + n5 < n4) ? (n7 + n5) : n4) + 1 && n8 < n4) {
            g.drawImage(img, x + GameScreen.labelOffsetX, n + GameScreen.labelOffsetY, n2);
            n8++;
            x += cellW;
        }
    }

    /**
     * Eases the scroll toward a point (n, n2), in steps when it is more than 10 pixels off and
     * snapping otherwise, then clamps to the map. b places the point maxScrollX from the left
     * edge, and !b places it that far from the right edge.
     */
    protected final void centerCamera(int n, int n2, boolean b, boolean b2) {
        if (!MapRenderer.lockScroll) {
            if (!b) {
                // With a 240 view, !b aims for n - 140: catching up backwards takes steps of 12,
                // forwards steps of 8.
                if (this.scrollPxX + this.viewW - this.maxScrollX - n > 10) {
                    this.scrollPxX -= 12;
                } else if (this.scrollPxX + this.viewW - this.maxScrollX - n < -10) {
                    this.scrollPxX += 8;
                } else {
                    this.scrollPxX = (short)(n - (this.viewW - this.maxScrollX));
                }
            } else if (this.scrollPxX + this.maxScrollX - n > 10) {
                this.scrollPxX -= 8;
            } else if (this.scrollPxX + this.maxScrollX - n < -10) {
                this.scrollPxX += 12;
            } else {
                this.scrollPxX = (short)(n - this.maxScrollX);
            }
        }
        // Vertical always follows, aiming for n2 - viewH / 2 - pad in steps of 16; n2 400 with
        // viewH 320 aims for 240.
        if (this.scrollPxY + (this.viewH >>> 1) + this.pad - n2 > 10) {
            this.scrollPxY -= 16;
        } else if (this.scrollPxY + (this.viewH >>> 1) + this.pad - n2 < -10) {
            this.scrollPxY += 16;
        } else {
            this.scrollPxY = (short)(n2 - (this.viewH >>> 1) - this.pad);
        }
        // Clamps to [0, map size - view size]; a map smaller than the view leaves a negative
        // scroll.
        this.scrollPxX = this.scrollPxX > 0 ? this.scrollPxX : 0;
        this.scrollPxX = (short)((this.scrollPxX + this.viewW < this.getMapPixelWidth() ? this.scrollPxX + this.viewW : this.getMapPixelWidth()) - this.viewW);
        this.scrollPxY = this.scrollPxY > 0 ? this.scrollPxY : 0;
        this.scrollPxY = (short)((this.scrollPxY + this.viewH < this.getMapPixelHeight() ? this.scrollPxY + this.viewH : this.getMapPixelHeight()) - this.viewH);
    }
}
