import game.engine.core.AnimatedSprite;
import game.engine.core.GameCanvas;
import game.engine.core.ResourceLoader;

/**
 * Ball enemy that rolls back and forth and launches an effect sprite
 * at the player when close.
 */
public class Ball extends Actor {

    /** Ball-specific animation resource. */
    public static AnimatedSprite sprite2;

    /** Effect field for the ball's visual effects. */
    static BallField effects;

    /** Player bounds passed to the effect field each frame. */
    static int[][] bounds;

    /**
     * Set when an effect is fired and cleared only when move turns the ball around, so the ball
     * launches at most once per patrol leg.
     */
    private boolean launched;
    /**
     * Patrol distance travelled, clamped to the range 0..limit by move.
     */
    private int offset;
    private byte speed;
    /**
     * Serves as both the patrol length and the player distance within which the ball reacts.
     */
    private final int limit = 200;

    /**
     * Initialize the ball's stats from the given parameters.
     *
     * @param params stat values
     */
    public void init(short[] params) {
        cooldownMs = 150;
        stepSize = 2;

        speed = 2;
        boxSize = 5;
        applyStats(params);
    }

    protected void update() {
        // State 42 starts removal. update2 turns 42 into 43, and on the next frame drops items and
        // removes the ball.
        if (kind != 42) setState((byte) 42);
    }

    protected boolean isReady() {
        if (kind == 42)
            return true;

        return false;
    }

    /**
     * Switch idle and bounce states to their attack states.
     * 
     * @return true if a new state was started
     */
    public boolean decideState() {
        // Rolling states 2/3 and launch states 18/19 go to attack states 20/21, keeping the
        // facing.
        switch (kind) {
        case 2:
        case 18:
            setState((byte) 20);
            return true;
        case 3:
        case 19:
            setState((byte) 21);
            return true;
        }

        return false;
    }

    /**
     * Switch to the given state and restart its animation.
     * 
     * @param value state constant
     */
    public void setState(byte value) {
        animFrame = 0;
        kind = value;

        selectFrameSet();

        // Recomputed after the frame set is chosen. States with no mapping, such as 42, keep the
        // previous animIndex.
        lastFrame = (byte) sprite.animations[animIndex].length;
    }

    /**
     * Map the ball's logical state to an animation frame set index.
     */
    private void selectFrameSet() {
        switch (kind) {
        case 2:
        case 3:
            animIndex = 0;
            break;
        case 18:
        case 19:
            animIndex = 1;
            break;
        case 20:
        case 21:
            animIndex = 2;
            break;
        }
    }

    public void update2() {
        switch (kind) {
        case 18:
            if (isAnimEnd())
                setState((byte) 2);
            break;
        case 19:
            if (isAnimEnd())
                setState((byte) 3);
            break;
        case 20:
            // While ready is false the hit check runs on every frame of the attack. Reaching the
            // end sets ready again.
            if (!ready)
                isReady(this);

            if (isAnimEnd()) {
                setState((byte) 2);
                ready = true;
            }
            break;
        case 21:
            if (!ready)
                isReady(this);
            
            if (isAnimEnd()) {
                setState((byte) 3);
                ready = true;
            }
            break;
        case 42:
            kind = 43;
            break;
        case 43:
            dropItems();
            GameScreen.actors.removeElement(this);
            break;
        default:
            tryLaunch();
            break;
        }
    }

    /**
     * Toggle movement direction and swap animation.
     */
    private void flipDirection() {
        if (mirrored) {
            setMirrored(false);
            setState((byte) 2);
        } else {
            setMirrored(true);
            setState((byte) 3);
        }
    }

    /**
     * Advance the ball's patrol offset and turn around when it leaves
     * the map or reaches either end of its range.
     */
    private void move() {
        // speed starts at 2, so offset first shrinks. Example with stepRate 2: offset 1 becomes
        // -1, is clamped to 0, and speed becomes -2, so offset then grows toward limit.
        offset -= speed;

        // A turn at the map edge keeps both offset and speed unchanged.
        if (isOffMap()) {
            flipDirection();
            launched = false;
        } else if (offset < 0) {        
            speed = (byte) -stepSize;
            offset = 0;

            flipDirection();
            launched = false;
        } else if (offset > limit) {
            speed = stepSize;
            offset = limit;

            flipDirection();
            launched = false;
        }

        // Runs on every frame, including the frame that turns around.
        stepForward();
    }

    /**
     * Check if ball should launch an attack on player.
     */
    protected void tryLaunch() {
        short dx = (short) (GameScreen.player.mapX - mapX);
        boolean inRange = false;

        // The ball reacts only to a player less than limit (200) pixels away on either side.
        if (Math.abs(dx) < limit)
            inRange = true;

        move();

        // A positive dx means the player has a larger mapX. A launch needs the player within 24
        // pixels, the current animation finished, and no launch yet on this leg.
        if (dx > 0 && inRange && health > 0) {
            if (dx <= 24 && kind != 19  && isAnimEnd() && !launched) {
                // The effect starts one hit width ahead on the player's side and half a hit height
                // above mapY.
                Ball.effects.addSprite(mapX + hitWidth, mapY - hitHeight / 2, 5, 3, 0, 10, 10, attack);
                launched = true;
                setMirrored(true);
                setState((byte) 19);
            }
        } else if (dx < 0 && inRange && health > 0) {      
            if (dx >= -24 && kind != 18  && isAnimEnd() && !launched) {
                Ball.effects.addSprite(mapX - hitWidth, mapY - hitHeight / 2, 5, 3, 0, 10, 10, attack);
                launched = true;
                setMirrored(false);
                setState((byte) 18);
            }
        }
    }

    /**
     * Load ball-specific animation resources.
     */
    public static void loadResources() {
        ResourceLoader loader = new ResourceLoader();
        loader.open("/ball");

        sprite2 = new AnimatedSprite(loader, 0);
        sprite2.setImage(loader.loadImage(6));

        loader.close();
        loader = null;

        effects = new BallField();

        // A single row, allocated once and refilled with the player's box on every updateBounds
        // call.
        bounds = new int[1][4];
        bounds[0][0] = 0;
        bounds[0][1] = 0;
        bounds[0][2] = 0;
        bounds[0][3] = 0;
    }

    /**
     * Release ball-specific resources.
     */
    public static void releaseResources() {
        sprite2 = null;
        bounds = null;
        effects = null;
    }

    /**
     * Update the effect sprites against the player's bounds and draw them.
     */
    public static void updateBounds() {
        // Skipped after releaseResources or when no effect is alive, so the player is read only
        // while effects exist.
        if (Ball.effects != null && Ball.effects.sprites.size() > 0) {
            bounds[0][0] = GameScreen.player.mapX;
            bounds[0][1] = GameScreen.player.mapY - GameScreen.player.hitHeight / 2;
            bounds[0][2] = GameScreen.player.hitWidth;
            bounds[0][3] = GameScreen.player.hitHeight;
            Ball.effects.updateSprites(bounds);
            Ball.effects.paintSprites(GameCanvas.graphics);
        }
    }

    /**
     * Draw the effect sprites.
     */
    public static void drawEffects() {
        if (Ball.effects != null && Ball.effects.sprites.size() > 0) {
            Ball.effects.paintSprites(GameCanvas.graphics);
        }
    }
}
