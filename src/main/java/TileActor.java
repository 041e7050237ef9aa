/*
 * Base state and helpers for an actor on a tile map. It keeps a position in map pixels and a
 * screen position equal to that minus the level's scroll, and the move methods recompute the
 * screen position after stepping. advanceAnim reads a hit box and a second box from the current
 * sprite frame. The hit box drives the tile probes over GameScreen.level.tileFlags, and both boxes
 * feed the actor-to-actor test in collidesWith. Horizontal steps call snapToTile to push the actor
 * out of solid tiles, while vertical walk and scan methods move a few pixels at a time until a
 * probe reports a hit. Stat fields feed damage, bar lengths and level costs, and subclasses supply
 * update and isReady.
 */
import javax.microedition.lcdui.Graphics;
import game.engine.core.AnimatedSprite;
import game.engine.core.GameCanvas;

public abstract class TileActor
{
    /**
     * Compared in snapToTile against 38, 39, 44, 45, 60 and 61; those kinds are pushed out of a
     * wall on the side opposite to the usual one.
     */
    protected byte kind;
    protected byte facing;
    protected byte frame;
    /**
     * Screen coordinates: map position minus the level's scroll. All box and tile tests compare in
     * screen space, so these must be refreshed after mapX or mapY change.
     */
    protected short screenX;
    protected short screenY;
    /**
     * Position in map pixels; the hit box offsets are added to it when finding which tiles are
     * covered.
     */
    protected short mapX;
    protected short mapY;
    /**
     * Scroll values cached by snapToTile and the tile probes each time they run; scanAhead also
     * refreshes cameraY on every step.
     */
    protected short cameraX;
    protected short cameraY;
    /**
     * When true, stepForward moves toward larger mapX and snapToTile pushes most kinds to the left
     * of a wall.
     */
    protected boolean mirrored;
    /**
     * Pixels per horizontal step, and also the number of one-pixel moves tried by scanRight,
     * scanLeft and scanDown, twice that in scanUp.
     */
    protected byte stepSize;
    /**
     * Hit box as offsets from the screen position, refilled from sprite bounds kind 1 by
     * advanceAnim; width and height are right minus left and bottom minus top. Used by the tile
     * probes and as the target box in collidesWith.
     */
    protected int hitLeft;
    protected int hitTop;
    protected int hitWidth;
    protected int hitHeight;
    protected int hitRight;
    protected int hitBottom;
    /**
     * Second box, from sprite bounds kind 2, filled alongside the hit box; collidesWith tests it
     * against the other actor's hit box.
     */
    protected int boxLeft;
    protected int boxTop;
    protected int boxWidth;
    protected int boxHeight;
    protected int boxRight;
    protected int boxBottom;
    protected byte extraA;
    protected byte extraB;
    /**
     * isAnimEnd fires at animFrame lastFrame - 1 and isAnimHalf at lastFrame - 3.
     */
    protected byte lastFrame;
    protected byte extraC;
    protected byte[] frameTable;
    /**
     * Scratch flags for isAnimEnd and isAnimHalf; both methods leave them false before returning.
     */
    protected boolean landed;
    protected boolean atCeiling;
    /**
     * Signed vertical speed: after fallStep is added, a positive value means walkRight is still
     * rising. fallStep is added on each walkRight or walkLeft call, and resetWalk restores
     * startVertical.
     */
    protected byte verticalSpeed;
    protected byte extraD;
    protected AnimatedSprite sprite;
    /**
     * animIndex picks the animation whose boxes advanceAnim reads, while paint draws animSet; both
     * share animFrame.
     */
    protected byte animIndex;
    protected byte animFrame;
    /**
     * Sprite orientation passed to fillBounds and draw, set to 0 or 2 by setFacingLeft and
     * setMirrored, which map mirrored to opposite values.
     */
    protected byte direction;
    protected byte extraE;
    protected byte jumpTimer;
    protected byte extraF;
    protected short hitPoints;
    protected short maxHitPoints;
    protected short health;
    protected short mana;
    protected short maxHealth;
    protected short maxMana;
    protected int xp;
    protected int nextLevelXp;
    /**
     * durationFor scales an amount by charge / chargeCap; charge starts at 20.
     */
    protected int charge;
    protected int chargeCap;
    protected short attack;
    protected short armor;
    protected short jumpHeight;
    protected short fallSpeed;
    protected short moveSpeed;
    protected boolean dying;
    protected byte extraG;
    protected byte extraH;
    /**
     * Added to verticalSpeed on each walk call; startVertical is the speed resetWalk restores.
     */
    protected byte fallStep;
    protected byte startVertical;
    protected final byte kindLimit;
    /**
     * walkOffset moves by 2 per walk step, up in walkRight and down in walkLeft; walkLimit is the
     * target offset worked out for the current call.
     */
    byte walkOffset;
    byte walkLimit;
    protected final byte maxFrames;
    protected boolean visible;
    /** Kept in a saved game only. */
    short soulLevel;
    short potionCount;
    /**
     * Full bar length in pixels, set by screenScale from the screen width; 0 until screenScale
     * runs.
     */
    int screenLayer;
    /**
     * Draw position and animation used by paint and paintAgain; animLength caches the frame count
     * of animSet for loadStats and clampFrame.
     */
    int drawX;
    int drawY;
    int animSet;
    int animLength;
    /**
     * Codes between 0 and 73, not all in order. Some values repeat (CODE_49 and CODE_63 are both
     * 58), so a switch over them cannot use both names as separate cases.
     */
    static final byte CODE_1 = 0;
    static final byte CODE_2 = 1;
    static final byte CODE_3 = 2;
    static final byte CODE_4 = 3;
    static final byte CODE_5 = 4;
    static final byte CODE_6 = 5;
    static final byte CODE_7 = 6;
    static final byte CODE_8 = 7;
    static final byte CODE_9 = 10;
    static final byte CODE_10 = 11;
    static final byte CODE_11 = 12;
    static final byte CODE_12 = 13;
    static final byte CODE_13 = 14;
    static final byte CODE_14 = 15;
    static final byte CODE_15 = 16;
    static final byte CODE_16 = 17;
    static final byte CODE_17 = 20;
    static final byte CODE_18 = 21;
    static final byte CODE_19 = 22;
    static final byte CODE_20 = 23;
    static final byte CODE_21 = 24;
    static final byte CODE_22 = 25;
    static final byte CODE_23 = 26;
    static final byte CODE_24 = 27;
    static final byte CODE_25 = 28;
    static final byte CODE_26 = 29;
    static final byte CODE_27 = 30;
    static final byte CODE_28 = 31;
    static final byte CODE_29 = 32;
    static final byte CODE_30 = 33;
    static final byte CODE_31 = 34;
    static final byte CODE_32 = 35;
    static final byte CODE_33 = 36;
    static final byte CODE_34 = 37;
    static final byte CODE_35 = 38;
    static final byte CODE_36 = 39;
    static final byte CODE_37 = 40;
    static final byte CODE_38 = 41;
    static final byte CODE_39 = 42;
    static final byte CODE_40 = 43;
    static final byte CODE_41 = 44;
    static final byte CODE_42 = 45;
    static final byte CODE_43 = 18;
    static final byte CODE_44 = 19;
    static final byte CODE_45 = 46;
    static final byte CODE_46 = 47;
    static final byte CODE_47 = 48;
    static final byte CODE_48 = 49;
    static final byte CODE_49 = 58;
    static final byte CODE_50 = 59;
    static final byte CODE_51 = 50;
    static final byte CODE_52 = 51;
    static final byte CODE_53 = 52;
    static final byte CODE_54 = 53;
    static final byte CODE_55 = 54;
    static final byte CODE_56 = 55;
    static final byte CODE_57 = 56;
    static final byte CODE_58 = 57;
    static final byte CODE_59 = 60;
    static final byte CODE_60 = 61;
    static final byte CODE_61 = 62;
    static final byte CODE_62 = 63;
    static final byte CODE_63 = 58;
    static final byte CODE_64 = 59;
    static final byte CODE_65 = 8;
    static final byte CODE_66 = 9;
    static final byte CODE_67 = 66;
    static final byte CODE_68 = 67;
    static final byte CODE_69 = 60;
    static final byte CODE_70 = 61;
    static final byte CODE_71 = 62;
    static final byte CODE_72 = 63;
    static final byte CODE_73 = 64;
    static final byte CODE_74 = 65;
    static final byte CODE_75 = 66;
    static final byte CODE_76 = 67;
    static final byte CODE_77 = 72;
    static final byte CODE_78 = 73;
    static final byte CODE_79 = 68;
    static final byte CODE_80 = 69;
    static final byte CODE_81 = 70;
    static final byte CODE_82 = 71;
    /**
     * A second run numbered 0 to 20 whose values overlap the first run's, so a value alone does
     * not tell which run it came from.
     */
    static final byte CODE_83 = 0;
    static final byte CODE_84 = 1;
    static final byte CODE_85 = 2;
    static final byte CODE_86 = 3;
    static final byte CODE_87 = 4;
    static final byte CODE_88 = 5;
    static final byte CODE_89 = 6;
    static final byte CODE_90 = 7;
    static final byte CODE_91 = 8;
    static final byte CODE_92 = 9;
    static final byte CODE_93 = 10;
    static final byte CODE_94 = 11;
    static final byte CODE_95 = 12;
    static final byte CODE_96 = 13;
    static final byte CODE_97 = 14;
    static final byte CODE_98 = 15;
    static final byte CODE_99 = 16;
    static final byte CODE_100 = 17;
    static final byte CODE_101 = 18;
    static final byte CODE_102 = 19;
    static final byte CODE_103 = 20;
    private final byte spawnSeed;
    
    /**
     * The final fields kindLimit, maxFrames and spawnSeed get their only values here.
     */
    public TileActor() {
        this.charge = 20;
        this.kindLimit = 2;
        this.maxFrames = 10;
        this.screenLayer = 0;
        this.spawnSeed = 1;
    }
    
    public byte getKind() {
        return this.kind;
    }
    
    /**
     * stats must hold at least seven entries, read from index 0 and indices 2 to 6.
     */
    protected void applyStats(final short[] stats) {
        // health starts equal to maxHealth. The ratio methods divide the first by the second,
        // so a fresh actor reads full (60 in healthPercent).
        this.maxHealth = stats[0];
        this.health = this.maxHealth;
        this.attack = stats[2];
        this.armor = stats[3];
        this.jumpHeight = stats[4];
        this.fallSpeed = stats[5];
        this.moveSpeed = stats[6];
    }
    
    protected short computeDamage(final short base, final short armor, final int level) {
        // The remainder takes the sign of the drawn value, so spread runs from -9 to 9 and the
        // final damage varies by up to 9 percent either way.
        final int spread = Actor.random.nextInt() % 10;
        // armor reduces the damage by a saturating percentage
        final short damage = (short)((10 + level) * ((100 - armor * 6 * 100 / (100 + 6 * armor)) * base) / 1000);
        // Example: armor 10 gives 6000 / 160 = 37 percent reduction, so base 50 at level 0 gives
        // 10 * (63 * 50) / 1000 = 31; spread 5 adds 31 * 5 / 100 = 1 for 32, and spread -9
        // subtracts 2 for 29.
        return (short)(damage + damage * spread / 100);
    }
    
    protected byte healthPercent() {
        // Scales the ratio of health to maxHealth into 0 to 60, so equal values give 60.
        // maxHealth must not be 0.
        return (byte)(this.health * 60 / this.maxHealth);
    }
    
    protected int screenScale() {
        // full bar length depends on the screen width
        this.screenLayer = 171;
        if (GameCanvas.screenWidth == 176) {
            this.screenLayer = 141;
        }
        else if (GameCanvas.screenWidth == 128) {
            this.screenLayer = 61;
        }
        else if (GameCanvas.screenWidth == 208) {
            this.screenLayer = 141;
        }
        // With health 50, maxHealth 100 and a 128-wide screen this gives 61 * 50 / 100 = 30. As
        // a side effect screenLayer keeps the full-bar length, and 171 is used for any unlisted
        // width.
        return this.health * this.screenLayer / this.maxHealth;
    }
    
    protected byte manaPercent() {
        // Ratio of mana to maxMana on a 0 to 60 scale. maxMana must not be 0.
        return (byte)(this.mana * 60 / this.maxMana);
    }
    
    protected byte xpPercent() {
        // Ratio of xp to nextLevelXp on a 0 to 38 scale. nextLevelXp must not be 0.
        return (byte)(this.xp * 38 / this.nextLevelXp);
    }
    
    protected int costFor(final int level) {
        // Grows with the square of the next level: level 0 costs 32, level 1 costs 128, level 2
        // costs 288.
        return 32 * (level + 1) * (level + 1);
    }
    
    protected byte durationFor(final int amount) {
        // charge defaults to 20, so amount 5 with chargeCap 10 gives 10. chargeCap must not be
        // 0.
        return (byte)(this.charge * amount / this.chargeCap);
    }
    
    /**
     * Moves stepSize toward larger mapX when mirrored, else toward smaller, then lets snapToTile
     * push the actor out of any wall it entered. The undo rewinds mapX only when a boss is active
     * and the actor has left the map.
     */
    protected void stepForward() {
        if (this.mirrored) {
            this.mapX += this.stepSize;
            this.screenX = (short)(this.mapX - GameScreen.level.getScrollPxX());
            // snapToTile reads screenX, so screenX must be updated first.
            this.snapToTile();
            if (this.isCollidingHero()) {
                this.mapX -= this.stepSize;
            }
        }
        else {
            this.mapX -= this.stepSize;
            this.screenX = (short)(this.mapX - GameScreen.level.getScrollPxX());
            this.snapToTile();
            if (this.isCollidingHero()) {
                this.mapX += this.stepSize;
            }
        }
    }
    
    protected void spawnParticles(final short amount, final int x, final int y, final int height, final byte type) {
        // Math.abs keeps the roll in 0 to 9; rolls 0 and 1 take the rare branch.
        final byte roll = (byte)Math.abs(Actor.random.nextInt() % 10);
        int multiplier = 1;
        int bonusKind;
        // one roll in five gives the rarer bonus and doubles the value
        if (roll < 2) {
            bonusKind = 1;
            multiplier = 2;
        }
        else {
            bonusKind = 0;
        }
        // Two Bonus objects join GameScreen.effects: this one at half height with bonusKind, the
        // next at full height carrying the value.
        GameScreen.effects.addElement(new Bonus(x, y + height / 2, type, (byte)bonusKind));
        int valueKind = 0;
        switch (bonusKind) {
            case 0: {
                valueKind = 2;
                break;
            }
            case 1: {
                valueKind = 10;
                break;
            }
            default: {
                break;
            }
        }
        // Example: amount 15 with roll 1 gives valueKind 10 and value 30; with roll 7 it gives
        // valueKind 2 and value 15.
        final Bonus obj = new Bonus(x, y + height, type, (byte)valueKind);
        obj.setValue((short)(multiplier * amount));
        GameScreen.effects.addElement(obj);
    }
    
    /**
     * Only true while a boss is about and only when the actor is off the map, so the step callers
     * undo a move only in that case.
     */
    protected boolean isCollidingHero() {
        return GameScreen.bossActive && this.isOffMap();
    }
    
    /**
     * Same as the unmirrored branch of stepForward: moves stepSize toward smaller mapX whatever
     * mirrored holds.
     */
    public void moveBack() {
        this.mapX -= this.stepSize;
        this.screenX = (short)(this.mapX - GameScreen.level.getScrollPxX());
        this.snapToTile();
        if (this.isCollidingHero()) {
            this.mapX += this.stepSize;
        }
    }
    
    /**
     * Moves a fixed 10 pixels toward larger mapX, regardless of stepSize or facing.
     */
    public void pushDown() {
        this.mapX += 10;
        this.screenX = (short)(this.mapX - GameScreen.level.getScrollPxX());
        this.snapToTile();
        // Unlike the step moves, this undo also happens with no boss about whenever the actor
        // leaves the map.
        if (this.isCollidingHero() || this.isOffMap()) {
            this.mapX -= 10;
        }
    }
    
    /**
     * Moves 10 pixels toward smaller mapX. The undo runs whenever the actor ends off the map,
     * since isCollidingHero can only be true then.
     */
    protected void pushUp() {
        this.mapX -= 10;
        this.screenX = (short)(this.mapX - GameScreen.level.getScrollPxX());
        this.snapToTile();
        if (this.isCollidingHero() || this.isOffMap()) {
            this.mapX += 10;
        }
    }
    
    /**
     * Always moves toward larger mapX by stepSize, with the same wall push and boss-only edge undo
     * as stepForward.
     */
    protected void stepAway() {
        this.mapX += this.stepSize;
        this.screenX = (short)(this.mapX - GameScreen.level.getScrollPxX());
        this.snapToTile();
        if (this.isCollidingHero()) {
            this.mapX -= this.stepSize;
        }
    }
    
    /**
     * Rises by up to verticalSpeed pixels, 2 at a time, returning true when a solid tile is found
     * above (onHazardTile) or when the speed has run out. Example with startVertical 6 and
     * fallStep -2: the first call climbs 6 pixels (offset 6, speed 4) and the next climbs 4
     * (offset 10, speed 2). The third sees speed 0, takes the apex branch and returns true.
     */
    protected boolean walkRight() {
        this.walkLimit = (byte)(this.walkOffset + this.verticalSpeed);
        this.verticalSpeed += this.fallStep;
        // Apex branch: no pixels are moved; walkOffset advances toward walkLimit unless a ceiling
        // is found, then drops by 10.
        if (this.verticalSpeed <= 0) {
            for (byte offset = this.walkOffset; offset < this.walkLimit; offset += 2) {
                if (this.onHazardTile()) {
                    return true;
                }
                this.walkOffset += 2;
            }
            this.walkOffset -= 10;
            return true;
        }
        // still rising: move up two pixels per step
        for (byte offset = this.walkOffset; offset < this.walkLimit; offset += 2) {
            if (this.onHazardTile()) {
                return true;
            }
            this.walkOffset += 2;
            // screenY is refreshed after each 2-pixel climb so the next onHazardTile check sees
            // the new height.
            this.mapY -= 2;
            this.screenY = (short)(this.mapY - GameScreen.level.getScrollPxY());
        }
        // false means keep rising on the next call.
        return false;
    }
    
    /**
     * Restores the walk state for a new jump; walkLeft calls it on landing.
     */
    public void resetWalk() {
        this.walkOffset = 0;
        this.verticalSpeed = this.startVertical;
        this.walkLimit = 0;
    }
    
    /**
     * Falls by the size of verticalSpeed after fallStep is added, two pixels at a time. A positive
     * speed is first set to 0, so the fall starts from rest. Example with fallStep -2 from rest:
     * successive calls move 2, then 4, then 6 pixels. Returns true, after resetWalk, as soon as
     * checkTileHit reports anything.
     */
    protected boolean walkLeft() {
        if (this.verticalSpeed > 0) {
            this.verticalSpeed = 0;
        }
        this.walkLimit = (byte)(this.walkOffset + this.verticalSpeed - 10);
        this.verticalSpeed += this.fallStep;
        final int distance = Math.abs(this.verticalSpeed);
        // An odd distance rounds up: distance 5 runs steps 0, 2 and 4 and moves 6 pixels.
        for (byte step = 0; step < distance; step += 2) {
            // checkTileHit returns only 0 to 3, so this tests for any hit; the scan may run up to
            // three times per step.
            if (this.checkTileHit() == 1 || this.checkTileHit() == 2 || this.checkTileHit() == 3) {
                this.resetWalk();
                return true;
            }
            this.walkOffset -= 2;
            this.mapY += 2;
            this.screenY = (short)(this.mapY - GameScreen.level.getScrollPxY());
        }
        return false;
    }
    
    /**
     * Within the horizontal map bounds (edges included, unlike isOffMap), moves up one pixel at a
     * time for up to stepSize pixels, stopping with true only on a checkTileHit result of 1.
     */
    protected boolean scanRight() {
        if (this.mapX >= 0 && this.mapX <= GameScreen.level.getMapPixelWidth()) {
            for (int step = 0; step < this.stepSize; ++step) {
                if (this.checkTileHit() == 1) {
                    return true;
                }
                --this.mapY;
                this.screenY = (short)(this.mapY - GameScreen.level.getScrollPxY());
            }
        }
        return false;
    }
    
    /**
     * Moves down one pixel at a time for up to stepSize pixels and stops on any checkTileHit
     * result.
     */
    protected boolean scanLeft() {
        if (this.mapX >= 0 && this.mapX <= GameScreen.level.getMapPixelWidth()) {
            for (int step = 0; step < this.stepSize; ++step) {
                if (this.checkTileHit() == 1 || this.checkTileHit() == 2 || this.checkTileHit() == 3) {
                    return true;
                }
                ++this.mapY;
                this.screenY = (short)(this.mapY - GameScreen.level.getScrollPxY());
            }
        }
        return false;
    }
    
    /**
     * Same body as scanLeft.
     */
    protected boolean scanDown() {
        if (this.mapX >= 0 && this.mapX <= GameScreen.level.getMapPixelWidth()) {
            for (int step = 0; step < this.stepSize; ++step) {
                if (this.checkTileHit() == 1 || this.checkTileHit() == 2 || this.checkTileHit() == 3) {
                    return true;
                }
                ++this.mapY;
                this.screenY = (short)(this.mapY - GameScreen.level.getScrollPxY());
            }
        }
        return false;
    }
    
    /**
     * Moves down like scanDown but tries twice as many pixels, 2 * stepSize.
     */
    protected boolean scanUp() {
        if (this.mapX >= 0 && this.mapX <= GameScreen.level.getMapPixelWidth()) {
            for (int step = 0; step < this.stepSize * 2; ++step) {
                if (this.checkTileHit() == 1 || this.checkTileHit() == 2 || this.checkTileHit() == 3) {
                    return true;
                }
                ++this.mapY;
                this.screenY = (short)(this.mapY - GameScreen.level.getScrollPxY());
            }
        }
        return false;
    }
    
    /**
     * Drops up to 10 pixels with no map-bounds check, stopping only on result 1, so tiles reported
     * as 2 or 3 do not stop it.
     */
    protected boolean scanAhead() {
        for (int step = 0; step < 10; ++step) {
            if (this.checkTileHit() == 1) {
                return true;
            }
            ++this.mapY;
            this.cameraY = GameScreen.level.getScrollPxY();
            this.screenY = (short)(this.mapY - this.cameraY);
        }
        return false;
    }
    
    /**
     * The edges, 0 and the map's pixel width, count as off the map.
     */
    protected boolean isOffMap() {
        if (this.mapX <= 0 || this.mapX >= GameScreen.level.getMapPixelWidth()) {
            return true;
        }
        return false;
    }
    
    protected boolean isIdle() {
        if (this.mirrored) {}
        return false;
    }
    
    /**
     * Finds the tile columns and rows covered by the hit box, clamping negative first indices to 0
     * and stopping at the tileFlags bounds. For the first flag-1 tile that strictly spans the line
     * one pixel above screenY, it moves mapX beside that tile with a gap of margin and returns 1;
     * otherwise it returns 0. Tile indices and map sizes are held in bytes, so the map must stay
     * within 127 columns and rows.
     */
    protected byte snapToTile() {
        final byte tileWidth = GameScreen.level.getTileWidth();
        final byte tileHeight = GameScreen.level.getTileHeight();
        final byte firstCol = (byte)((this.mapX + this.hitLeft) / tileWidth) > 0 ? (byte)((this.mapX + this.hitLeft) / tileWidth) : (byte)0;
        final byte lastCol = (byte)((this.mapX + this.hitRight) / tileWidth);
        final byte firstRow = (byte)((this.mapY + this.hitTop) / tileHeight) > 0 ? (byte)((this.mapY + this.hitTop) / tileHeight) : (byte)0;
        final byte lastRow = (byte)((this.mapY + this.hitBottom) / tileHeight);
        final byte len = (byte)GameScreen.level.tileFlags[0].length;
        final byte len2 = (byte)GameScreen.level.tileFlags.length;
        this.cameraX = GameScreen.level.getScrollPxX();
        this.cameraY = GameScreen.level.getScrollPxY();
        for (byte row = firstRow; row <= lastRow && row < len2; ++row) {
            for (byte col = firstCol; col <= lastCol && col < len; ++col) {
                if (GameScreen.level.tileFlags[row][col] == 1) {
                    // Adding cameraX back to tileX later gives the tile's map x, col * tileWidth.
                    final short tileX = (short)(col * tileWidth - this.cameraX);
                    final short tileY = (short)(row * tileHeight - this.cameraY);
                    // Example: hitLeft -6 and hitRight 8 give margin 9, so with 16-pixel tiles and
                    // column 5 the actor lands at mapX 80 - 9 = 71 on the left side or 80 + 16 + 9
                    // = 105 on the right side.
                    final int margin = (Math.abs(this.hitLeft) > Math.abs(this.hitRight) ? Math.abs(this.hitLeft) : Math.abs(this.hitRight)) + 1;
                    if (this.hitsTileRect(tileX, tileY, tileWidth, tileHeight)) {
                        // push the actor out of the wall; some kinds are pushed the other way
                        if (this.mirrored) {
                            if (this.kind == 44 || this.kind == 60 || this.kind == 45 || this.kind == 61 || this.kind == 38 || this.kind == 39) {
                                this.mapX = (short)(tileX + this.cameraX + tileWidth + margin);
                            }
                            else {
                                this.mapX = (short)(tileX + this.cameraX - margin);
                            }
                        }
                        else if (this.kind == 45 || this.kind == 61 || this.kind == 44 || this.kind == 60 || this.kind == 38 || this.kind == 39) {
                            this.mapX = (short)(tileX + this.cameraX - margin);
                        }
                        else {
                            this.mapX = (short)(tileX + this.cameraX + tileWidth + margin);
                        }
                        // Only the first wall found is handled; any later overlap waits for the
                        // next call.
                        this.screenX = (short)(this.mapX - GameScreen.level.getScrollPxX());
                        return 1;
                    }
                }
            }
        }
        return 0;
    }
    
    /**
     * Scans the same tile range as snapToTile and returns on the first match in row order. A
     * flag-3 tile spanning the line above screenY gives 2 and a flag-4 tile gives 3; any other
     * nonzero tile whose top lies at or below screenY gives 1. Otherwise it returns 0.
     */
    public byte checkTileHit() {
        final byte tileWidth = GameScreen.level.getTileWidth();
        final byte tileHeight = GameScreen.level.getTileHeight();
        final byte firstCol = (byte)((this.mapX + this.hitLeft) / tileWidth) > 0 ? (byte)((this.mapX + this.hitLeft) / tileWidth) : (byte)0;
        final byte lastCol = (byte)((this.mapX + this.hitRight) / tileWidth);
        final byte firstRow = (byte)((this.mapY + this.hitTop) / tileHeight) > 0 ? (byte)((this.mapY + this.hitTop) / tileHeight) : (byte)0;
        final byte lastRow = (byte)((this.mapY + this.hitBottom) / tileHeight);
        final byte len = (byte)GameScreen.level.tileFlags[0].length;
        final byte len2 = (byte)GameScreen.level.tileFlags.length;
        this.cameraX = GameScreen.level.getScrollPxX();
        this.cameraY = GameScreen.level.getScrollPxY();
        for (byte row = firstRow; row <= lastRow && row < len2; ++row) {
            for (byte col = firstCol; col <= lastCol && col < len; ++col) {
                final byte flag = GameScreen.level.tileFlags[row][col];
                if (flag == 3) {
                    if (this.hitsTileRect((short)(col * tileWidth - this.cameraX), (short)(row * tileHeight - this.cameraY), tileWidth, tileHeight)) {
                        return 2;
                    }
                }
                else if (flag == 4) {
                    if (this.hitsTileRect((short)(col * tileWidth - this.cameraX), (short)(row * tileHeight - this.cameraY), tileWidth, tileHeight)) {
                        return 3;
                    }
                }
                else if (flag != 0 && this.hitsFloorRect((short)(col * tileWidth - this.cameraX), (short)(row * tileHeight - this.cameraY), tileWidth, tileHeight)) {
                    return 1;
                }
            }
        }
        return 0;
    }
    
    /**
     * True when a flag-2 tile in the hit box range has its top at or below screenY.
     */
    public boolean onSpecialTile() {
        final byte tileWidth = GameScreen.level.getTileWidth();
        final byte tileHeight = GameScreen.level.getTileHeight();
        final byte firstCol = (byte)((this.mapX + this.hitLeft) / tileWidth) > 0 ? (byte)((this.mapX + this.hitLeft) / tileWidth) : (byte)0;
        final byte lastCol = (byte)((this.mapX + this.hitRight) / tileWidth);
        final byte firstRow = (byte)((this.mapY + this.hitTop) / tileHeight) > 0 ? (byte)((this.mapY + this.hitTop) / tileHeight) : (byte)0;
        final byte lastRow = (byte)((this.mapY + this.hitBottom) / tileHeight);
        final byte len = (byte)GameScreen.level.tileFlags[0].length;
        final byte len2 = (byte)GameScreen.level.tileFlags.length;
        this.cameraX = GameScreen.level.getScrollPxX();
        this.cameraY = GameScreen.level.getScrollPxY();
        for (byte row = firstRow; row <= lastRow && row < len2; ++row) {
            for (byte col = firstCol; col <= lastCol && col < len; ++col) {
                if (GameScreen.level.tileFlags[row][col] == 2 && this.hitsFloorRect((short)(col * tileWidth - this.cameraX), (short)(row * tileHeight - this.cameraY), tileWidth, tileHeight)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * True when a flag-1 tile overlaps the strip 16 pixels wide around screenX, running from
     * screenY + hitTop to one pixel above screenY; walkRight uses it to stop a rise.
     */
    public boolean onHazardTile() {
        final byte tileWidth = GameScreen.level.getTileWidth();
        final byte tileHeight = GameScreen.level.getTileHeight();
        final byte firstCol = (byte)((this.mapX + this.hitLeft) / tileWidth) > 0 ? (byte)((this.mapX + this.hitLeft) / tileWidth) : (byte)0;
        final byte lastCol = (byte)((this.mapX + this.hitRight) / tileWidth);
        final byte firstRow = (byte)((this.mapY + this.hitTop) / tileHeight) > 0 ? (byte)((this.mapY + this.hitTop) / tileHeight) : (byte)0;
        final byte lastRow = (byte)((this.mapY + this.hitBottom) / tileHeight);
        final byte len = (byte)GameScreen.level.tileFlags[0].length;
        final byte len2 = (byte)GameScreen.level.tileFlags.length;
        this.cameraX = GameScreen.level.getScrollPxX();
        this.cameraY = GameScreen.level.getScrollPxY();
        for (byte row = firstRow; row <= lastRow && row < len2; ++row) {
            for (byte col = firstCol; col <= lastCol && col < len; ++col) {
                if (GameScreen.level.tileFlags[row][col] == 1 && this.hitsAboveRect((short)(col * tileWidth - this.cameraX), (short)(row * tileHeight - this.cameraY), tileWidth, tileHeight)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Strict comparisons: boxes that only share an edge, such as right 10 and otherLeft 10, do not
     * overlap. A box with equal top and bottom is a line, and it matches only when the other box
     * spans it strictly.
     */
    protected boolean overlaps(final int left, final int top, final int right, final int bottom, final int otherLeft, final int otherTop, final int otherRight, final int otherBottom) {
        return otherLeft < right && otherTop < bottom && otherRight > left && otherBottom > top;
    }
    
    /**
     * The actor side is a horizontal line at screenY - 1 from hitLeft to hitRight, so a tile
     * counts only when it strictly spans that line.
     */
    private boolean hitsTileRect(final short tileX, final short tileY, final byte width, final byte height) {
        return this.overlaps(this.screenX + this.hitLeft, this.screenY - 1, this.screenX + this.hitRight, this.screenY - 1, tileX, tileY, tileX + width, tileY + height);
    }
    
    /**
     * Because screenY <= tileY rules out tileY < screenY, the overlap test cannot pass here, and
     * the result is simply whether the tile's top is at or below screenY.
     */
    private boolean hitsFloorRect(final short tileX, final short tileY, final byte width, final byte height) {
        return this.screenY <= tileY && !this.overlaps(this.screenX + this.hitLeft + 1, this.screenY, this.screenX + this.hitRight - 1, this.screenY, tileX, tileY, tileX + width, tileY + height);
    }
    
    /**
     * The strip is 16 pixels wide, centred on screenX, and does not depend on hitLeft or hitRight.
     */
    private boolean hitsAboveRect(final short tileX, final short tileY, final byte width, final byte height) {
        return this.overlaps(this.screenX - 8, this.screenY + this.hitTop, this.screenX + 8, this.screenY - 1, tileX, tileY, tileX + width, tileY + height);
    }
    
    /**
     * Compares this actor's second box with the other actor's hit box, both in screen space, so
     * both screen positions must be current.
     */
    protected boolean collidesWith(final TileActor tileActor) {
        return this.overlaps(this.screenX + this.boxLeft, this.screenY + this.boxTop, this.screenX + this.boxRight, this.screenY + this.boxBottom, tileActor.screenX + tileActor.hitLeft, tileActor.screenY + tileActor.hitTop, tileActor.screenX + tileActor.hitRight, tileActor.screenY + tileActor.hitBottom);
    }
    
    /**
     * mirrored true gives direction 0 here but 2 in setMirrored; pick the setter that matches the
     * sprite orientation wanted.
     */
    public void setFacingLeft(final boolean mirrored) {
        this.mirrored = mirrored;
        if (this.mirrored) {
            this.direction = 0;
        }
        else {
            this.direction = 2;
        }
    }
    
    public void setMirrored(final boolean mirrored) {
        this.mirrored = mirrored;
        if (this.mirrored) {
            this.direction = 2;
        }
        else {
            this.direction = 0;
        }
    }
    
    /**
     * Keeps screenX in step with the new map position.
     */
    public void setMapX(final short mapX) {
        this.mapX = mapX;
        this.screenX = (short)(this.mapX - GameScreen.level.getScrollPxX());
    }
    
    /**
     * Sets mapY and keeps screenY in step with it.
     */
    public void setWaypoint(final short mapY) {
        this.mapY = mapY;
        this.screenY = (short)(this.mapY - GameScreen.level.getScrollPxY());
    }
    
    /**
     * Matches only the exact frame, so while animFrame steps by one it is true once per pass
     * through an animation.
     */
    protected boolean isAnimEnd() {
        this.landed = (this.animFrame == this.lastFrame - 1);
        if (this.landed) {
            this.landed = false;
            return true;
        }
        return false;
    }
    
    protected boolean isAnimHalf() {
        this.atCeiling = (this.animFrame == this.lastFrame - 3);
        if (this.atCeiling) {
            this.atCeiling = false;
            return true;
        }
        return false;
    }
    
    /**
     * Reads both boxes for the current frame before advancing, so they describe the frame just
     * shown and not the next one. The one int[4] is reused, so the hit values are copied out
     * before the second fillBounds call overwrites it. The frame wraps to 0 at the length of
     * animations[animIndex].
     */
    public void advanceAnim() {
        final int hitFrame = this.sprite.getFrameIndex(this.animIndex, this.animFrame);
        final int[] box = new int[4];
        this.sprite.fillBounds(box, hitFrame, 1, this.direction);
        this.hitLeft = box[0];
        this.hitTop = box[1];
        this.hitRight = box[2];
        this.hitBottom = box[3];
        this.hitWidth = this.hitRight - this.hitLeft;
        this.hitHeight = this.hitBottom - this.hitTop;
        final int boxFrame = this.sprite.getFrameIndex(this.animIndex, this.animFrame);
        this.sprite.fillBounds(box, boxFrame, 2, this.direction);
        this.boxLeft = box[0];
        this.boxTop = box[1];
        this.boxRight = box[2];
        this.boxBottom = box[3];
        this.boxWidth = this.boxRight - this.boxLeft;
        this.boxHeight = this.boxBottom - this.boxTop;
        if (++this.animFrame >= this.sprite.animations[this.animIndex].length) {
            this.animFrame = 0;
        }
    }
    
    /**
     * Draws with animSet, not animIndex; paintAgain does the same draw.
     */
    public void paint(final Graphics graphics) {
        this.sprite.draw(this.drawX, this.drawY, this.animSet, this.animFrame, this.direction, graphics);
    }
    
    public void paintAgain(final Graphics graphics) {
        this.sprite.draw(this.drawX, this.drawY, this.animSet, this.animFrame, this.direction, graphics);
    }
    
    /**
     * Loops animFrame through animLength frames, wrapping to 0.
     */
    public void loadStats() {
        if (++this.animFrame >= this.animLength) {
            this.animFrame = 0;
        }
    }
    
    /**
     * Stops at the last frame: with animLength 4 the frame goes 1, 2, 3 and then stays 3.
     */
    public void clampFrame() {
        final int animLength = this.animLength;
        if (++this.animFrame >= animLength) {
            this.animFrame = (byte)(animLength - 1);
        }
    }
    
    public void setDrawX(final int drawX) {
        this.drawX = drawX;
    }
    
    public void setDrawY(final int drawY) {
        this.drawY = drawY;
    }
    
    /**
     * Starts the new set from frame 0 and caches its length; call it before loadStats or
     * clampFrame so animLength matches animSet.
     */
    public void setAnimSet(final int animSet) {
        this.animSet = animSet;
        this.animFrame = 0;
        this.animLength = this.sprite.animations[this.animSet].length;
    }
    
    protected abstract void update();
    
    protected abstract boolean isReady();
}
