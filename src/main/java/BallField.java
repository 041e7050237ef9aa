/*
 * Keeps a list of Walker projectiles, turns homing ones toward a target, moves and draws them each
 * frame, and damages GameScreen.player when one overlaps the player's box. The constructor loads
 * one ball image and fills a 36-entry table of steps on a 1024 scale: index 0 points up (0,
 * -1024), 9 right, 18 down and 27 left, with y growing downward. angleIndex maps a
 * walker-to-target offset onto those same 36 indexes. steerSprite uses it to move a homing
 * walker's pathIndex by up to two indexes per call. updateSprites then ticks each walker and drops
 * it when Walker.tick returns true. The walker list and the index of the last walker that hit are
 * static, so every instance shares them.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.engine.core.AnimatedSprite;
import game.engine.core.ResourceLoader;

public class BallField {
    ResourceLoader ballImages;
    AnimatedSprite ballSprite;
    /**
     * Components for the eight in-between directions of each quarter, on the same scale as the
     * 1024 axis entries; arcY holds the same values reversed, so entry k of each pairs up as the
     * two parts of one step.
     */
    public final short[] arcX = new short[]{
            160, 333, 496, 644, 773, 878, 956, 1005
    };
    public final short[] arcY = new short[]{
            1005, 956, 878, 773, 644, 496, 333, 160
    };
    /**
     * Ratios on the 1024 scale, one per in-between direction of a quarter and rising with it;
     * angleIndex picks the one nearest to the walker-to-target ratio.
     */
    public final int[] angleThresholds = {
            181, 373, 591, 859, 1220, 1774, 2813, 5807
    };
    /**
     * Row i holds the x and y step for direction i, filled once in initialize.
     */
    public int[][] directionOffsets;
    int spawnTimer;
    int bounceTimer;

    public BallField() {
        initialize();
    }

    //initialize ball resources and direction table
    private void initialize() {
        // ballSprite is given image 6 before the loader is closed and set to null, so ballImages
        // stays null after construction.
        ballImages = new ResourceLoader();
        ballImages.open("/ball");
        ballSprite = new AnimatedSprite(ballImages, 0);
        ballSprite.setImage(ballImages.loadImage(6));
        ballImages.close();
        ballImages = null;
        // Replaces the static list, so any walkers added through an earlier instance are dropped.
        sprites = new Vector();
        directionOffsets = new int[36][2];
        // sector always equals index; the four axis cases are tested first, so the range tests
        // below only see in-between directions. Example: index 3 gets (arcX[2], -arcY[2]) = (496,
        // -878), and index 12 gets (arcY[2], arcX[2]) = (878, 496).
        int sector = 0;
        for (int index = 0; index < 36; ++index) {
            if (sector == 0) {
                directionOffsets[index][0] = 0;
                directionOffsets[index][1] = -1024;
            } else if (sector == 9) {
                directionOffsets[index][0] = 1024;
                directionOffsets[index][1] = 0;
            } else if (sector == 18) {
                directionOffsets[index][0] = 0;
                directionOffsets[index][1] = 1024;
            } else if (sector == 27) {
                directionOffsets[index][0] = -1024;
                directionOffsets[index][1] = 0;
            } else if (sector < 9) {
                // Up-right quarter: x positive, y negative, turning from up toward right as sector
                // grows.
                directionOffsets[index][0] = arcX[sector - 1];
                directionOffsets[index][1] = -arcY[sector - 1];
            } else if (sector < 18) {
                // Down-right quarter: the parts swap, so sector 10 is (1005, 160), close to
                // straight right.
                directionOffsets[index][0] = arcY[sector - 9 - 1];
                directionOffsets[index][1] = arcX[sector - 9 - 1];
            } else if (sector < 27) {
                // Down-left quarter: sector 19 is (-160, 1005), close to straight down.
                directionOffsets[index][0] = -arcX[sector - 18 - 1];
                directionOffsets[index][1] = arcY[sector - 18 - 1];
            } else if (sector < 36) {
                // Up-left quarter: sector 28 is (-1005, -160), close to straight left.
                directionOffsets[index][0] = -arcY[sector - 27 - 1];
                directionOffsets[index][1] = -arcX[sector - 27 - 1];
            }
            ++sector;
        }
    }

    //update sprite animation and collisions
    public void updateSprites(int[][] targets) {
        // Each walker is steered, ticked and then tested against the player, in that order, so a
        // homing walker's new pathIndex is already set when tick runs.
        for (int index = 0; index < sprites.size(); ++index) {
            //        Homing sprites turn toward the first target
            if (((Walker) sprites.elementAt(index)).shotKind == 3) {
                steerSprite(index, targets);
            }
            if (((Walker) sprites.elementAt(index)).tick(this)) {
                // After removal the next walker shifts into this slot, so the index is stepped
                // back to visit it.
                sprites.removeElementAt(index);
                --index;
            } else {
//            Check if sprite touches player so that we can inflict damage
                int targetCount = targets.length;
                // The test runs once per targets entry, always against GameScreen.player; an empty
                // targets array skips it, and the break ends the loop after the first hit.
                for (int idx = 0; idx < targetCount; ++idx) {
                    if (GameScreen.player.health > 0 && collides(GameScreen.player, (Walker) sprites.elementAt(index))) {
                        // A homing walker that lands pushes the player back through knockBack when
                        // takeHit returns true; its hit flag is set first, so later frames skip it
                        // here.
                        if ((((Walker) sprites.elementAt(index)).shotKind == 3)
                                & !((Walker) sprites.elementAt(index)).hit) {
                            ((Walker) sprites.elementAt(index)).hit = true;
                            if (GameScreen.player.takeHit(
                                    ((Walker) sprites.elementAt(index)).damage)) {
                                GameScreen.player.knockBack();
                            }
                            // Records the list position of the latest walker to hit; the byte cast
                            // wraps positions above 127 to negative values.
                            hitIndex = (byte) index;
                            break;
                        }
                        // Any other walker not yet marked puts the player into state 45 when
                        // mirrored and 44 otherwise, if takeHit returns true. A homing walker
                        // never reaches here unmarked, because the branch above marks it and
                        // breaks.
                        if (!((Walker) sprites.elementAt(index)).hit) {
                            ((Walker) sprites.elementAt(index)).hit = true;
                            if (GameScreen.player.takeHit(
                                    ((Walker) sprites.elementAt(index)).damage)) {
                                if (GameScreen.player.mirrored) {
                                    GameScreen.player.setState((byte) 45);
                                } else {
                                    GameScreen.player.setState((byte) 44);
                                }
                            }
                            hitIndex = (byte) index;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the first row of targets is used, since targetCount stays 0; with an empty array or a
     * walker that is not homing, nothing changes. The target is in pixels while worldX and worldY
     * are on the 1024 scale, and angleIndex handles the shift.
     */
    public void steerSprite(int index, int[][] targets) {
        int currentIndex;
        int targetCount = 0;
        if (((Walker) sprites.elementAt(index)).shotKind == 3
                && targetCount < targets.length) {
            int positionX = targets[targetCount][0];
            int positionY = targets[targetCount][1];
            currentIndex = angleIndex(((Walker) sprites.elementAt(index)).worldX,
                    ((Walker) sprites.elementAt(index)).worldY, positionX, positionY);
            // The first branch takes a signed turn. For pathIndex up to 18, that is any target
            // less than 18 steps ahead or any distance behind. For pathIndex above 18, it is a
            // target ahead, or 18 or more behind, which means ahead past 0. The else branch covers
            // the rest, where turning down is shorter, for example pathIndex 30 with target 25.
            if ((((Walker) sprites.elementAt(index)).pathIndex <= 18 && currentIndex -
                    ((Walker) sprites.elementAt(index)).pathIndex < 18) || (((Walker) sprites.elementAt(index)).pathIndex > 18
                    && (currentIndex - ((Walker) sprites.elementAt(index)).pathIndex
                    >= 0 || currentIndex - ((Walker) sprites.elementAt(index)).pathIndex
                    <= -18))) {
                // The turn goes the short way, through 0 when the target lies past it: from 30 to
                // 5 is 11 steps up. At most 2 steps are taken either way.
                int turn = currentIndex - ((Walker) sprites.elementAt(index)).pathIndex;
                if (turn <= -18) {
                    turn += 36;
                }
                ((Walker) sprites.elementAt(index)).pathIndex += (turn > 2 ? 2 : turn < -2 ? -2 : turn);
                // A turn past 0 or 35 wraps by 36, keeping the index valid for directionOffsets.
                if (((Walker) sprites.elementAt(index)).pathIndex < 0) {
                    ((Walker) sprites.elementAt(index)).pathIndex += 36;
                } else if (((Walker) sprites.elementAt(index)).pathIndex > 35) {
                    ((Walker) sprites.elementAt(index)).pathIndex -= 36;
                }
            } else {
                // The turn back, (36 - difference) % 36 steps, at most 2: one step back from 0
                // is 35.
                int turn = (36 - (currentIndex - ((Walker) sprites.elementAt(index)).pathIndex)) % 36;
                ((Walker) sprites.elementAt(index)).pathIndex -= (turn <= 2 ? turn : 2);
                // Example: pathIndex 2 with target 30 gives a turn of (36 - 28) % 36 = 8, so 2 is
                // subtracted and pathIndex becomes 0; from pathIndex 1 it would reach -1, wrapped
                // here to 35.
                if (((Walker) sprites.elementAt(index)).pathIndex < 0) {
                    ((Walker) sprites.elementAt(index)).pathIndex += 36;
                }
            }
        }
    }

    //draw sprites
    public void paintSprites(Graphics graphics) {
        // Walkers are drawn in list order, oldest first, each given this field.
        Enumeration enumeration = sprites.elements();
        while (enumeration.hasMoreElements()) {
            ((Walker) enumeration.nextElement()).drawAt(graphics, this);
        }
    }

    /**
     * Point A is on the 1024 scale and is shifted down to pixels; point B is already in pixels.
     * Same x gives 18 when B is below A and 0 otherwise, which includes coincident points; same y
     * gives 9 or 27. Otherwise each quarter divides the two distances, with the one that grows
     * toward the next axis on top, scales by 1024 and adds the nearest threshold's index 1..8 to
     * the quarter base 0, 9, 18 or 27.
     */
    public int angleIndex(int positionA_x, int positionA_y, int positionB_x, int positionB_y) {
        int positionAA_x = positionA_x >> 10;
        int positionAA_y = positionA_y >> 10;
        int val1 = 0;
        int val2 = 0;
        int diff = 0;
        if (positionAA_x == positionB_x) {
            diff = positionAA_y < positionB_y ? 18 : 0;
            return diff;
        }
        if (positionAA_y == positionB_y) {
            diff = positionAA_x < positionB_x ? 9 : 27;
            return diff;
        }
        // Example: A at pixel (100, 200) and B at (110, 190) give diff = 10 * 1024 / 10 = 1024;
        // the nearest threshold is 859 (165 away, against 196 for 1220), so the result is 4.
        if (positionAA_x < positionB_x && positionAA_y > positionB_y) {
            diff = (positionB_x - positionAA_x) * 1024
                    / (positionAA_y - positionB_y);
            // val2 starts at diff, so a threshold wins only when it is nearer than diff itself.
            // For B at (101, 220), diff = 1024 / 20 = 51, no threshold is within 51, and the
            // result stays 0. Ties keep the earlier index because the test is strict.
            val2 = diff;
            for (int index = 1; index < 9; ++index) {
                if (val2 > (diff < angleThresholds[index - 1] ?
                        angleThresholds[index - 1] - diff : diff -
                        angleThresholds[index - 1])) {
                    val2 = diff < angleThresholds[index - 1] ?
                            angleThresholds[index - 1] - diff : diff - angleThresholds[
                            index - 1];
                    val1 = index;
                }
            }
        } else if (positionAA_x < positionB_x && positionAA_y < positionB_y) {
            // Below and right: the ratio is y over x, so small values land near 9.
            diff = (positionB_y - positionAA_y) * 1024
                    / (positionB_x - positionAA_x);
            val2 = diff;
            for (int index = 1; index < 9; ++index) {
                if (val2 > (diff < angleThresholds[index - 1] ?
                        angleThresholds[index - 1] - diff : diff -
                        angleThresholds[index - 1])) {
                    val2 = diff < angleThresholds[index - 1] ?
                            angleThresholds[index - 1] - diff : diff - angleThresholds[
                            index - 1];
                    val1 = index;
                }
            }
            val1 += 9;
        } else if (positionAA_x > positionB_x && positionAA_y < positionB_y) {
            // Below and left: x over y, so small values land near 18.
            diff = (positionAA_x - positionB_x) * 1024
                    / (positionB_y - positionAA_y);
            val2 = diff;
            for (int index = 1; index < 9; ++index) {
                if (val2 > (diff < angleThresholds[index - 1] ?
                        angleThresholds[index - 1] - diff : diff -
                        angleThresholds[index - 1])) {
                    val2 = diff < angleThresholds[index - 1] ?
                            angleThresholds[index - 1] - diff : diff - angleThresholds[
                            index - 1];
                    val1 = index;
                }
            }
            val1 += 18;
        } else if (positionAA_x > positionB_x && positionAA_y > positionB_y) {
            // Above and left: y over x, so small values land near 27.
            diff = (positionAA_y - positionB_y) * 1024
                    / (positionAA_x - positionB_x);
            val2 = diff;
            for (int index = 1; index < 9; ++index) {
                if (val2 > (diff < angleThresholds[index - 1] ?
                        angleThresholds[index - 1] - diff : diff -
                        angleThresholds[index - 1])) {
                    val2 = diff < angleThresholds[index - 1] ?
                            angleThresholds[index - 1] - diff : diff - angleThresholds[
                            index - 1];
                    val1 = index;
                }
            }
            val1 += 27;
        }
        return val1;
    }

    /**
     * Tests whether point (left, top) lies in a width-by-height box centred on (centerX, centerY),
     * edges included; the shift rounds each half down, so width 5 spans centerX - 2 to centerX +
     * 2.
     */
    private boolean overlaps(int left, int top, int centerX, int centerY, int width, int height) {
        if (left >= centerX - (width >> 1) && left
                <= centerX + (width >> 1) && top
                >= centerY - (height >> 1) && top
                <= centerY + (height >> 1)) {
            return true;
        }
        return false;
    }

    /**
     * Walker positions are 1024-scaled and shifted to pixels; player coordinates are already
     * pixels.
     */
    boolean collides(Player2 player, Walker walker) {
        // Boxes that only share an edge do not count, because rectOverlap compares strictly.
        if (rectOverlap((walker.worldX >> 10) + walker.hitLeft, (walker.worldY >> 10) +
                walker.hitTop, (walker.worldX >> 10) + walker.hitRight, (walker.worldY >> 10) +
                walker.hitBottom, player.mapX + player.boxLeft, player.mapY + player.boxTop,
                player.mapX + player.boxRight, player.mapY + player.boxBottom)) {
            return true;
        }
        return false;
    }

    //test whether two rectangles overlap
    protected boolean rectOverlap(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2) {
        // Example: x spans 0..10 and 10..20 fail, since left2 < right1 becomes 10 < 10; any shared
        // interior area passes.
        return left2 < right1 && top2 < bottom1 && right2 > left1 && bottom2 > top1;
    }

    /**
     * area is read as centre x, centre y, width and height in pixels; only the walker's position
     * point is tested, not its hit box.
     */
    public boolean inBounds(Walker sprite, int[] area) {
        return overlaps(sprite.worldX >> 10, sprite.worldY >> 10, area[0], area[1], area[2], area[3]);
    }

    public void addSprite(int posX, int posY, int extentLeft, int extentTop, int extentRight, int extentBottom, int spriteId, int velocity) {
        // Appends to the shared static list, so the walker is handled from the next updateSprites
        // and paintSprites call.
        sprites.addElement(new Walker(posX, posY, extentLeft, extentTop, extentRight, extentBottom, spriteId, velocity));
    }

    public void addSpriteWithBounds(int posX, int posY, int extentLeft, int extentTop, int extentRight, int extentBottom, int spriteId, int velocity,
                         int boundsLeft, int boundsTop) {
        sprites.addElement(new Walker(posX, posY, extentLeft, extentTop, extentRight, extentBottom, spriteId, velocity, boundsLeft, boundsTop));
    }

    /**
     * Null until the first BallField is built, so updateSprites or addSprite before then throws
     * NullPointerException.
     */
    static Vector sprites = null;
    /**
     * Starts at -1 and is set only by updateSprites, never reset within this class.
     */
    static byte hitIndex = -1;

}
