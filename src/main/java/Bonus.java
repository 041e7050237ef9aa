/*
 * Shows a short-lived effect at a world position. Each draw call converts that position to screen
 * coordinates from the level scroll, then acts according to type. Types 2 and 10 rise 3 pixels per
 * call for ten calls through advance and then switch themselves to type 7, and a type-7 bonus
 * removes itself from GameScreen.effects on its next draw. The constructor picks a variant from
 * the type, either fixed or drawn from Actor.random.
 */
import javax.microedition.lcdui.Graphics;

public class Bonus {
    int worldX;
    int worldY;
    int timer;

    public Bonus(int posX, int posY, byte family, byte kind) {
        worldX = posX;
        worldY = posY;
        group = family;
        type = kind;
        // type must already be set here, because chooseVariant reads it.
        chooseVariant();
    }

    public void setVariant(byte id) {
        variant = id;
    }

    //draw and advance bonus state
    public void draw(Graphics graphics) {
        // Screen coordinates are taken before advance moves worldY, so the drawn position trails
        // the stored one by one call.
        updatePosition();
        switch (type) {
            case 0:
            case 1:
            case 3:
            case 8:
                drawFrame(graphics);
                break;
            case 2:
                drawDigits(graphics);
                break;
            case 4:
                drawOutline(graphics);
                break;
            case 7:
                // A removed bonus takes itself out of GameScreen.effects from inside its own draw.
                GameScreen.effects.removeElement(this);
                break;
            case 10:
                drawDigits(graphics);
                break;
            default:
                break;
        }
    }

    private void drawFrame(Graphics graphics) {
    }

    /**
     * Math.abs of a remainder by 3 is 0, 1 or 2 whatever the sign of nextInt, giving 24..26 for
     * type 0 and 21..23 for type 1; a remainder by 1 is always 0, so type 8 always gets 43. Other
     * types keep variant 0 unless setVariant is called.
     */
    private void chooseVariant() {
        switch (type) {
            case 0:
                variant = (byte) (Math.abs(Actor.random.nextInt() % 3) +
                        24);
                break;
            case 1:
                variant = (byte) (Math.abs(Actor.random.nextInt() % 3) +
                        21);
                break;
            case 3:
                variant = 27;
                break;
            case 8:
                variant = (byte) (Math.abs(Actor.random.nextInt() % 1) +
                        43);
                break;
            default:
                break;
        }
    }

    private void advance() {
        // Trace from age 0: calls 1 to 10 raise the bonus by 3 each, 30 in all; call 11 leaves it
        // in place; call 12 resets age and sets type 7, so the following draw removes the bonus.
        ++age;
        if (age < 11) {
            worldY -= 3;
        } else if (age > 11) {
            age = 0;
            type = 7;
        }
    }

    //step through the decimal digits of the value
    private void drawDigits(Graphics graphics) {
        advance();
        int digitIndex = 0;
        byte digitCount = 0;
        // Value 305 yields digits 5, 0 and 3 with a count of 3; value 0 still counts one digit,
        // since the loop tests only after dividing.
        short remainingValue = value;
        while (true) {
            byte digitValue = (byte) (remainingValue % 10);
            switch (type) {
                default:
                    ++digitCount;
                    if ((remainingValue /= 10) == 0) {
                        return;
                    }
                    continue;
            }
        }
    }

    private void drawOutline(Graphics graphics) {
    }

    private void updatePosition() {
        // Both scroll values come from GameScreen.level, which must be set before any draw.
        screenX = worldX - GameScreen.level.getScrollPxX();
        screenY = worldY - GameScreen.level.getScrollPxY();
    }

    public void setValue(short points) {
        value = points;
    }

    /**
     * advance changes this to 7 once a rising bonus has finished.
     */
    private byte type;
    private byte group;
    int screenX;
    int screenY;
    short value;
    private byte age;
    private byte variant;
    private byte flag;
    static final byte STATE_IDLE = 0;
    static final byte STATE_ACTIVE = 1;
    static final byte STATE_DONE = 2;
    static final byte KIND_SCORE = 0;
    static final byte KIND_BONUS = 1;
    static final byte KIND_TIMER = 2;
    static final byte KIND_EXPIRING = 10;
    static final byte KIND_FLASH = 9;
    static final byte STATE_WAIT = 3;
    static final byte KIND_CHAIN = 11;
    static final byte KIND_NOVA = 14;
    static final byte STATE_PAUSE = 2;
    static final byte KIND_LIFE = 6;
    static final byte KIND_HIT = 4;
    static final byte KIND_GOAL = 3;
    static final byte KIND_REMOVED = 7;
    static final byte KIND_SPARK = 8;
    static final byte DIGIT_SPACING = 8;
    static final byte VARIANT_RED = 24;
    static final byte VARIANT_BLUE = 21;
    static final byte VARIANT_GREEN = 27;
    static final byte VARIANT_GOLD = 43;
}
