import game.engine.core.GameCanvas;

/**
 * Opponent entity — AI-controlled fighter with enhanced detection
 * range and close-combat attack variety.
 */
public class Opponent extends Actor {

    /** AI detection/attack range from level definition. */
    private final int detectRange = GameScreen.level.getRange();

    /** Attack range: the canvas width. */
    private final int attackRange = GameCanvas.screenWidth;

    /** Distance threshold for choosing between close and distant attacks. */
    private final int closeRange = 80;

    /** AI randomization factor for move selection (1/5 chance). */
    private byte randomChance = 5;

    /**
     * Configure the opponent's stats from the given parameters.
     * 
     * @param params stat values
     */
    public void init(short[] params) {
        applyStats(params);

        cooldownMs = 150;
        fireDelay = 1600;
        attackDuration = 1920;
        stepSize = 2;

        boxSize = 5;

        // Stays set while this opponent exists and is cleared only when it is removed in state 43.
        GameScreen.bossActive = true;

        applyStats(params);

        // Faces away from the player's facing. A mirrored opponent starts in state 1, otherwise in
        // state 0.
        mirrored = !GameScreen.player.mirrored;
        setMirrored(mirrored);

        if (mirrored)
            setState((byte) 1);
        else
            setState((byte) 0);
    }

    protected void update() {
        if (kind != 42) setState((byte) 42);
    }

    protected boolean isReady() {
        if (kind == 42)
            return true;

        return false;
    }

    /**
     * 重写方法，动作也要按镜像处理
     * 
     * @param flag The flag to set.
     */
    public void setMirrored(boolean flag) {
        mirrored = flag;

        if (mirrored)
            direction = 0;
        else
            direction = 2;
    }

    /**
     * Attempt to start a state-driven action.
     * 
     * @return {@code true} if an action was started
     */
    public boolean decideState() {
        // From facing states 2/3, abs(nextInt % 5) is 0 about one time in five. That picks special
        // states 46/47 and raises armor by 1000, which update2 removes when they end. Otherwise
        // the basic attack 20/21 is picked. Listed action states return true unchanged, so an
        // action in progress is never replaced.
        switch (kind) {
        case 2:
            if (Math.abs(random.nextInt() % randomChance) == 0) {
                armor += 1000;
                setState((byte) 46);
            } else
                setState((byte) 20);
            return true;
        case 3:
            if (Math.abs(random.nextInt() % randomChance) == 0) {
                armor += 1000;
                setState((byte) 47);
            } else
                setState((byte) 21);
            return true;
        case 18:
        case 19:
        case 20:
        case 21:
        case 46:
        case 47:
        case 58:
        case 59:
        case 62:
        case 63:
        case 48:
        case 49:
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

        selectAnimation();

        // States with no mapping, such as 38/39 and 43, keep the previous animIndex.
        lastFrame = (byte) sprite.animations[animIndex].length;
    }

     /**
     * Directly set the animation set index and reset the animation frame.
     * @param value animation index value
     */
    public void setAnimIndex(byte value) {
        animFrame = 0;
        animIndex = value;

        lastFrame = (byte) sprite.animations[animIndex].length;
    }

    /**
     * Move one step in the facing direction, undoing it when blocked.
     */
    protected void stepForward() {
        // A mirrored opponent moves right, otherwise left. A step that nudgePosition reports as
        // blocked (1) is undone, and screenX is recomputed after the undo so it matches the final
        // mapX.
        if (mirrored) {
            mapX += stepSize;

            cameraX = GameScreen.level.getScrollPxX();
            screenX = (short) (mapX - cameraX);

            if (snapToTile() == 1)
                mapX -= stepSize;

            cameraX = GameScreen.level.getScrollPxX();
            screenX = (short) (mapX - cameraX);
        } else {
            mapX -= stepSize;

            cameraX = GameScreen.level.getScrollPxX();
            screenX = (short) (mapX - cameraX);

            if (snapToTile() == 1)
                mapX += stepSize;

            cameraX = GameScreen.level.getScrollPxX();
            screenX = (short) (mapX - cameraX);
        }
    }

    /**
     * Map the opponent's current state to an animation sequence index
     * so the correct frame group is played.
     */
    private void selectAnimation() {
        switch (kind) {
        case 0:
        case 1:
            animIndex = 7;
            break;
        case 2:
        case 3:
            animIndex = 0;
            break;
        case 18:
        case 19:
            animIndex = 5;
            break;
        case 20:
        case 21:
            animIndex = 2;
            break;
        case 40:
        case 41:
            animIndex = 4;
            break;
        case 42:
            animIndex = 24;
            break;
        case 44:
        case 45:
            animIndex = 3;
            break;
        case 46:
        case 47:
            animIndex = 5;
            break;
        case 48:
        case 49:
            animIndex = 6;
            break;
        case 58:
        case 59:
            animIndex = 6;
            break;
        case 60:
        case 61:
            animIndex = 24;
            break;
        case 62:
        case 63:
            animIndex = 4;
            break;
        }
    }

    protected void update2() {
        // dying is set on the first call, so state 2 is forced exactly once, facing the way
        // state 2 faces.
        if (!dying) {
            setMirrored(false);
            setState((byte) 2);
            dying = true;
        }

        // The hit check runs on every frame, whatever the state.
        isReady(this);

        switch (kind) {
        case 0:
            if (isNearPlayer()) {
                setState((byte) 3);
            }
            break;
        case 1:
            if (isNearPlayer()) {
                setState((byte) 2);
            }
            break;
        case 18:
            if (isAnimEnd())
                setState((byte) 2);
            break;
        case 19:
            if (isAnimEnd())
                setState((byte) 3);
            break;
        case 20:
            // If the player's frame ends during this attack, the opponent switches to 44/45. That
            // chain runs 44/45 (pushed), then 60/61, then 40/41, then 46/47, and finally back to
            // 2/3.
            if (GameScreen.player.checkFrameEnd()) {
                setState((byte) 44);
                ready = true;
                break;
            }

            if (isAnimEnd()) {
                setState((byte) 2);
                ready = true;
            }
            break;
        case 21:
            if (GameScreen.player.checkFrameEnd()) {
                setState((byte) 45);
                ready = true;
                break;
            }

            if (isAnimEnd()) {
                setState((byte) 3);
                ready = true;
            }
            break;
        case 40:
            if (isAnimEnd()) {
                setAttacking(true);
                // Each entry into 46/47 adds 1000 here or in decideState, and 46/47 take exactly
                // that amount back when they end.
                armor += 1000;
                setState((byte) 46);
            }
            break;
        case 41:
            if (isAnimEnd()) {
                setAttacking(true);
                armor += 1000;
                setState((byte) 47);
            }
            break;
        case 42:
            kind = 43;
            break;
        case 43:
            dropItems();
            GameScreen.actors.removeElement(this);
            // Removal happens one frame after state 42, by way of 43. The fight flags are cleared
            // only at that point.
            GameScreen.bossActive = false;
            GameScreen.releaseResources = 1;
            break;
        case 44:
            pushDown();
            if (isAnimEnd()) {
                setState((byte) 60);
                ready = true;
            }
            break;
        case 45:
            pushUp();
            if (isAnimEnd()) {
                setState((byte) 61);
                ready = true;
            }
            break;
        case 46:
            if (isAnimEnd()) {
                armor -= 1000;
                setState((byte) 2);
            }
            break;
        case 47:
            if (isAnimEnd()) {
                armor -= 1000;
                setState((byte) 3);
            }
            break;
        case 48:
            if (isAnimEnd()) {
                setState((byte) 2);
            }
            break;
        case 49:
            if (isAnimEnd()) {
                setState((byte) 3);
            }
            break;
        case 38:
            pushDown();
            if (isAnimEnd())
                setState((byte) 60);
            break;
        case 39:
            pushUp();
            if (isAnimEnd())
                setState((byte) 61);
            break;
        case 58:
            if (isAnimEnd())
                setState((byte) 2);
            break;
        case 59:
            if (isAnimEnd())
                setState((byte) 3);
            break;
        case 60:
            if (isAnimEnd())
                setState((byte) 40);
            break;
        case 61:
            if (isAnimEnd())
                setState((byte) 41);
            break;
        case 62:
            if (isAnimEnd())
                setState((byte) 2);
            break;
        case 63:
            if (isAnimEnd())
                setState((byte) 3);
            break;
        default:
            updateAI();
            break;
        }

        // Top y of the bar. The frame box starts 3 pixels above and to the left of the bar.
        // Example: with canvasWidth 240 the box covers x 219..228 and the bar x 222..225.
        int holdTime = 27;

        // Opponent health bar near the right edge of the screen
        GameCanvas.graphics.setClip(GameCanvas.screenWidth - 18 - 3, holdTime - 3, 10, screenLayer + 6);
        GameScreen.drawBox(0, 0x00FFFFFF, GameCanvas.screenWidth - 18 - 3, holdTime - 3, 10, screenLayer + 6);

        // The two outer columns are darker and the 2-pixel middle column is brighter.
        GameCanvas.graphics.setColor(121, 23, 6);
        GameCanvas.graphics.fillRect(GameCanvas.screenWidth - 18, holdTime, 1, screenScale());
        GameCanvas.graphics.fillRect(GameCanvas.screenWidth - 18 + 3, holdTime, 1, screenScale());
        GameCanvas.graphics.setColor(174, 26, 0);
        GameCanvas.graphics.fillRect(GameCanvas.screenWidth - 18 + 1, holdTime, 2, screenScale());
    }

    /**
     * Determine if the opponent is close enough for contact attacks.
     */
    private boolean isNearPlayer() {
        short dx = (short) Math.abs((short) (GameScreen.player.mapX - mapX));

        // Near means under half the canvas width. Example: a 240 wide canvas makes it under 120
        // pixels.
        if (dx < (attackRange / 2))
            return true;

        return false;
    }

    /**
     * Shift 20 pixels left, undoing it when blocked or off the map.
     */
    protected void stepBack() {
        mapX -= 20;

        cameraX = GameScreen.level.getScrollPxX();
        screenX = (short) (mapX - cameraX);

        if (snapToTile() == 1 || isOffMap())
            mapX += 20;
    }

    /**
     * Shift 20 pixels right, undoing it when blocked or off the map.
     */
    protected void stepForward2() {
        mapX += 20;

        cameraX = GameScreen.level.getScrollPxX();
        screenX = (short) (mapX - cameraX);

        if (snapToTile() == 1 || isOffMap())
            mapX -= 20;
    }

    /**
     * Full AI decision loop: detect player, select attack/approach,
     * and range-check before striking.
     */
    protected void updateAI() {
        // With health 0, or with the player outside detectRange, neither branch runs and the
        // opponent stands still.
        boolean inRange = false;

        short dx = (short) (GameScreen.player.mapX - mapX);
        short dist = (short) Math.abs(dx);

        if (dist < detectRange)
            inRange = true;

        // dx >= 0 (player to the right or level) uses mirrored, odd states. dx < 0 uses even
        // states.
        if (dx >= 0 && inRange && health > 0) {
            if (dist <= attackRange) {
                // Attacks start only from walking state 3 once the fire cooldown allows. flag 0
                // gives 59 and 2 gives 49. Flags 1, 3 and 4 give close attack 19, but only within
                // closeRange, otherwise nothing happens this frame.
                if (kind == 3 && checkFireCooldown()) {
                    int flag = Math.abs(random.nextInt() % randomChance);

                    switch (flag) {
                    case 0:
                        setMirrored(true);
                        setState((byte) 59);
                        break;
                    case 2:
                        setMirrored(true);
                        setState((byte) 49);
                        break;
                    default:
                        if (dist < closeRange) {
                            setMirrored(true);
                            setState((byte) 19);
                        }
                        break;
                    }
                } else {
                    if (kind != 3) {
                        setMirrored(true);
                        setState((byte) 3);
                    }
                    // Steps only on animation frames 4-7 and from 12 on. The leftward branch below
                    // steps on every frame.
                    if ((animFrame > 3 && animFrame < 8) || animFrame > 11)
                        stepForward();
                }
            } else {
                if (kind != 3) {
                    setMirrored(true);
                    setState((byte) 3);
                }
                if ((animFrame > 3 && animFrame < 8) || animFrame > 11)
                    stepForward();
            }
        } else if (dx < 0 && inRange && health > 0) {
            if (dist <= attackRange) {
                if (kind == 2 && checkFireCooldown()) {
                    int flag = Math.abs(random.nextInt() % randomChance);

                    switch (flag) {
                    case 0:
                        setMirrored(false);
                        setState((byte) 58);
                        break;
                    case 2:
                        setMirrored(false);
                        setState((byte) 48);
                        break;
                    default:
                        if (dist < closeRange) {
                            setMirrored(false);
                            setState((byte) 18);
                        }
                        break;
                    }
                } else {
                    if (kind != 2) {
                        setMirrored(false);
                        setState((byte) 2);
                    }
                    stepForward();
                }
            } else {
                if (kind != 2) {
                    setMirrored(false);
                    setState((byte) 2);
                }
                stepForward();
            }
        }
    }
}
