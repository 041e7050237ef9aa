/*
 * Controls the player hero: its position, stats, weapons, drawing and a per-frame state machine
 * keyed by `kind`. tick runs updateState, tickCooling, updateCombo and checkDeath in that order,
 * and drawAt renders the body and weapon sprites using rows looked up in GameScreen.buttonLayouts.
 * Attack states find targets through canHit and inRange, which test the weapon box that
 * updateFrame last computed; contact damage comes from takeContactHit scanning GameScreen.actors.
 * setState reads sprite.animations, so loadRole must run before any state change. The class shares
 * a lot of state through GameScreen statics, including the inventory, the actor list, the level
 * scroll and the shake offsets.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import game.engine.core.AnimatedSprite;
import game.engine.core.GameCanvas;
import game.engine.core.ResourceLoader;

/**
 * Player actor driven by the kind state machine. checkDeath starts the death motion when health
 * reaches 0. attack scales the damage it deals, and getArmor returns armor.
 */
public class Player2 extends TileActor {
	public int score;
	public int bonus;
	public int ammo;

	/**
	 * Its hitCount picks the weapon's block in the resource file, its column pair in
	 * buttonLayouts, its comboSteps row and its weaponFrames table. Its timer sets chargeCap and
	 * its groupId keys goodsTable. It must be set before loadRole runs.
	 */
	public TileSlot currentWeapon;
	/**
	 * switchWeapon swaps this with currentWeapon, so after a swap it holds the weapon that was
	 * just put away.
	 */
	public TileSlot pendingWeapon;
	public TileSlot altWeapon;
	public TileSlot secondaryWeapon;

	/**
	 * capCharge sets this the first time charge hits the cap; nothing in this class clears it
	 * again.
	 */
	boolean capped;
	/**
	 * levelUp sets this; drawAt then draws a text label above the hero for 20 calls and clears it.
	 */
	boolean flashing;
	int flashTimer;
	boolean flip;

	/**
	 * Indexed by currentWeapon.hitCount, so hitCount must stay in 0..3. Each entry is the
	 * animFrame at which updateCombo ends the combo for that comboIndex.
	 */
	int[][] comboSteps = { { 2, 6, 11, 16 }, { 6, 15, 24 }, { 5, 11, 16, 23 },
			{ 5, 11, 15 } };
	int comboIndex;
	/**
	 * Set to 1 when the hitting actor's screenX is at or to the right of the hero's, otherwise 0.
	 * States 12, 13, 20 and 21 read it to choose the knock-back or recovery direction.
	 */
	private byte hitResult;

	private String label;
	private int paletteIndex;

	public short strength;
	public short agility;
	public short intellect;
	public short luck;
	public byte level;
	private String mood;

	public int gold;

	/** Kept in a saved game only. */
	short scrollCount;

	/** Nothing sets it: the hero's state is updated every frame. */
	byte mode;


	private byte stance;
	private byte guard;
	private byte rage;
	private byte defense2;
	private byte shakeY;
	private byte cooldownTimer;
	private byte spin;
	private byte dash;
	/**
	 * Frame counter for the bobbing death motion in update. It is reset to 0 when health drops to
	 * 0, so the motion starts from its first frame.
	 */
	private byte moveTimer;
	/**
	 * Becomes true again once 1500 ms have passed since lastHitTime and GameScreen.lastKey is at
	 * most 0. Each hit clears it, and drawSprite blinks the body while it is false.
	 */
	boolean vulnerable;
	/**
	 * Time in milliseconds, from System.currentTimeMillis, of the last damage taken.
	 */
	public long lastHitTime;
	static final short MAX_LEVEL_TIME = 3000;

	private long lastTick;
	private boolean fleeing;

public short targetX;
	public short offsetY;

	static Vector pool;
	/**
	 * After setCooling(true), tickCooling counts coolTimer 1, 2, ..., 6; at 6 it exceeds
	 * attackDelay and cooling ends, so it lasts six ticks.
	 */
	private boolean cooling;
	public byte coolTimer;
	/**
	 * Divides the maximum to get the low threshold for both the mana and health alerts.
	 */
	private final byte alertDivisor = 5;
	private final byte attackDelay = 5;
	public int hitCount;
	private boolean comboActive;
	public AnimatedSprite weaponSprite;
	private byte comboStep;
	/**
	 * The rise budget that resetCombo restores to stamina. stepLeft spends it, with fallStep taken
	 * off it on each call.
	 */
	private byte maxStamina = 14;
	private byte stamina;
	private byte stepLimit;
	/**
	 * Read by loadWeaponFrames from table 9 + hitCount. Rows 0 to 3 belong to finishing states 68
	 * to 71; column 1 is the damage multiplier and column 4 is the frame count used by
	 * checkFrameEnd.
	 */
	public short[][] weaponFrames;
	/**
	 * Gates the automatic use of slot 0 when health runs low, in takeContactHit and takeHit.
	 */
	public boolean alertEnabled = true;
	/**
	 * Gates the automatic use of inventory slots when mana runs low, in spendMana.
	 */
	public boolean alertOn = true;

	/**
	 * tileWidth and tileHeight are the map's tile size. mapX is the tile's horizontal centre and
	 * mapY its bottom edge: column 3, row 2 with 16 px tiles gives 56, 48.
	 */
	public Player2(short column, short row, byte tileWidth,
			byte tileHeight) {
		gold = 500;
		mapX = (short) (column * tileWidth + tileWidth / 2);
		mapY = (short) (row * tileHeight + tileHeight);
		// GameScreen.level must exist before construction. Screen position is map position minus
		// the scroll, the same formula restoreState and update use.
		cameraX = GameScreen.level.getScrollPxX();
		cameraY = GameScreen.level.getScrollPxY();
		screenX = (short) (mapX - cameraX);
		screenY = (short) (mapY - cameraY);
		stepSize = 12;
		moveSpeed = 12;
		// resetStats only touches numbers and verticalSpeed, so it is safe to call before any
		// sprite is loaded.
		resetStats();
		flashing = false;
	}

	/**
	 * Loads the body from entry 0 of "/role" with image 6, then the weapon through the same
	 * reader. currentWeapon must already be set.
	 */
	public void loadRole(ResourceLoader reader) {
		reader.open("/role");
		sprite = new AnimatedSprite(reader, 0);
		sprite.setImage(reader.loadImage(6));
		loadWeapon(reader);
	}

	private void loadWeapon(ResourceLoader reader) {
		// Each weapon uses a block of 7 entries, with its image 6 entries in: hitCount 2 gives
		// sprite 14 and image 20.
		int spriteIndex = currentWeapon.hitCount * 7;
		int frameTable = spriteIndex + 6;
		reader.open("/weapon");
		weaponSprite = new AnimatedSprite(reader, spriteIndex);
		weaponSprite.setImage(reader.loadImage(frameTable));
	}

	/**
	 * Reloads the weapon sprite only when switchWeapon actually swapped. It uses the same block
	 * formula as loadWeapon, with its own reader that it closes.
	 */
	public void reloadWeapon() {
		if (switchWeapon()) {
			int spriteIndex = currentWeapon.hitCount * 7;
			int frameTable = spriteIndex + 6;
			ResourceLoader reader = new ResourceLoader();
			reader.open("/weapon");
			weaponSprite = new AnimatedSprite(reader, spriteIndex);
			weaponSprite.setImage(reader.loadImage(frameTable));
			reader.close();
			reader = null;
		}
	}

	/**
	 * Refreshes two boxes for the current frame. The hit box (hit*) comes from the body sprite
	 * with box type 1, and the attack box (box*) from the weapon sprite's row layoutRow with type
	 * 2; inRange compares the attack box against targets. animFrame then advances, wrapping at the
	 * animation's length, only while a combo runs or while animIndex equals the body column of
	 * that layout row.
	 */
	private void updateFrame(int layoutRow) {
		int frameIndex = sprite.getFrameIndex(animIndex, animFrame);
		// A single array is reused for both boxes; each fillBounds call overwrites all four
		// values.
		int[] bounds = new int[4];
		sprite.fillBounds(bounds, frameIndex, 1, direction);
		hitLeft = bounds[0];
		hitTop = bounds[1];
		hitRight = bounds[2];
		hitBottom = bounds[3];
		hitWidth = hitRight - hitLeft;
		hitHeight = hitBottom - hitTop;
		frameIndex = weaponSprite.getFrameIndex(layoutRow, animFrame);
		weaponSprite.fillBounds(bounds, frameIndex, 2, direction);
		boxLeft = bounds[0];
		boxTop = bounds[1];
		boxRight = bounds[2];
		boxBottom = bounds[3];
		boxWidth = boxRight - boxLeft;
		boxHeight = boxBottom - boxTop;
		if (isComboActive() | animIndex == (byte) 
				GameScreen.buttonLayouts[layoutRow][currentWeapon.hitCount * 2]) {
			++animFrame;
			if (animFrame >= sprite.animations[animIndex].length) {
				animFrame = 0;
			}
		}
		bounds = null;
	}

	/**
	 * health starts equal to maxHealth and mana equal to maxMana. nextLevelXp is
	 * the xp needed for the next level.
	 */
	public void resetStats() {
		maxHealth = 200;
		maxMana = 200;
		health = maxHealth;
		mana = maxMana;
		strength = 17;
		agility = 12;
		intellect = 11;
		luck = 9;
		mood = "good";
		level = 1;
		charge = 0;
		xp = 0;
		nextLevelXp = costFor(level);
		// stepLeft and stepRight add fallStep to stamina on every call, and resetPower copies
		// startVertical into verticalSpeed.
		fallStep = -5;
		startVertical = 24;
		maxStamina = 14;
		stamina = maxStamina;
		resetPower();
	}

	/**
	 * data must hold at least 14 values in this order: position, maxHealth, maxMana,
	 * health, mana, the four stats, level, charge, xp and gold. mood,
	 * stamina and the jump values are reset rather than restored.
	 */
	public void restoreState(short[] data) {
		mapX = data[0];
		mapY = data[1];
		cameraX = GameScreen.level.getScrollPxX();
		cameraY = GameScreen.level.getScrollPxY();
		screenX = (short) (mapX - cameraX);
		screenY = (short) (mapY - cameraY);
		maxHealth = data[2];
		maxMana = data[3];
		health = data[4];
		mana = data[5];
		strength = data[6];
		agility = data[7];
		intellect = data[8];
		luck = data[9];
		mood = "good";
		level = (byte) data[10];
		charge = data[11];
		xp = data[12];
		gold = data[13];
		// nextLevelXp is not stored in the saved data; it is derived again from the restored
		// level.
		nextLevelXp = costFor(level);
		fallStep = -5;
		startVertical = 24;
		maxStamina = 14;
		stamina = maxStamina;
		resetPower();
	}

	/**
	 * Grants at most one level per call, even if xp covers several. level is raised before
	 * the test, so outside endless mode the step from 9 to 10 ends the game instead of granting
	 * stats, and xp is left untouched. Each granted level adds 10 maxHealth, 5 maxMana
	 * and 2 to both attack and armor, and refills health and mana.
	 */
	public void levelUp() {
		if (xp >= nextLevelXp) {
			++level;
			// With `|`, both sides are always evaluated. If level was already 10, ++level gives 11
			// and the else branch puts it back to 10, so pendingReward is set again on every call
			// while xp stays at or above nextLevelXp.
			if (GameScreen.altRewardOn | level < 10) {
				xp -= nextLevelXp;
				nextLevelXp = costFor(level);
				maxHealth += 10;
				health = maxHealth;
				maxMana += 5;
				mana = maxMana;
				attack += 2;
				armor += 2;
				flashing = true;
			} else {
				level = 10;
				GameScreen.pendingReward = true;

			}
		}
	}

	/**
	 * maxMana / 5 sets the alert threshold: 200 gives 40.
	 */
	public void spendMana(int amount) {
		mana -= amount;
		// The test runs before clamping, so a negative mana still triggers the alert and applySlot
		// can refill it before the clamp below.
		if (mana <= maxMana / alertDivisor) {
			if (alertOn) {
				// Walks slots from index 0 and stops at the first one whose groupId reaches
				// potionsEnd - 2, so the vector must hold such a slot. Any earlier slot with
				// groupId of at least potionsEnd / 2 is applied.
				for (int i = 0; ((TileSlot) GameScreen.inventory.slots.elementAt(i)).groupId < GameScreen.inventory.potionsEnd - 2; ++i) {
					if (((TileSlot) GameScreen.inventory.slots.elementAt(i)).groupId >= GameScreen.inventory.potionsEnd / 2) {
						GameScreen.showAlert = true;
						GameScreen.alertId = ((TileSlot) GameScreen.inventory.slots
								.elementAt(i)).groupId;
						GameScreen.inventory.applySlot((byte) i, this);
					}
				}
			}
		}
		// Clamped last, so the value applySlot left behind wins when it is non-negative.
		if (mana < 0) {
			mana = 0;
		}
	}

	/**
	 * Called after every charge gain in hitEnemies and touchEnemies, which keeps charge strictly
	 * below chargeCap.
	 */
	public void capCharge() {
		if (charge >= chargeCap) {
			charge = chargeCap - 1;
			if (!capped) {
				capped = true;
			}
		}
	}

	/**
	 * Restores verticalSpeed from startVertical, which is 24 after resetStats or restoreState.
	 */
	public void resetPower() {
		verticalSpeed = startVertical;
	}

	/**
	 * When state is 0, the layout row comes from the charge tier (charge / 100). Any other state
	 * value is used as the row for kinds 68 to 71. Column hitCount * 2 + 1 of
	 * GameScreen.buttonLayouts gives the weapon's row, and column hitCount * 2 gives the body's.
	 */
	public void drawAt(Graphics g, int state) {
		int rowIndex = 0;
		int stanceIndex = 0;
		int layoutRow = 0;
		if (state == 0) {
			rowIndex = charge / 100;
		} else {
			stanceIndex = state;
		}
		// Charged attacks 18 and 19 pick their row from the charge tier, states 22 to 37 use row
		// 0, finishers 68 to 71 use the row given by state, and any other state draws only the
		// body.
		switch (kind) {
		case 18:
		case 19:
			// Rows start at 1 here: charge 250 gives tier 2 and row 3.
			rowIndex = 1 + rowIndex;
			layoutRow = GameScreen.buttonLayouts[rowIndex][currentWeapon.hitCount * 2 + 1];
			// updateFrame must run before both draws: it refreshes the boxes and may advance
			// animFrame, which both sprites then use.
			updateFrame(layoutRow);
			drawSprite(g);
			weaponSprite.draw(screenX + GameScreen.labelOffsetX, screenY
					+ GameScreen.labelOffsetY, layoutRow, animFrame, direction,
					g);
			break;
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
			rowIndex = 0;
			layoutRow = GameScreen.buttonLayouts[rowIndex][currentWeapon.hitCount * 2 + 1];
			updateFrame(layoutRow);
			drawSprite(g);
			weaponSprite.draw(screenX + GameScreen.labelOffsetX, screenY
					+ GameScreen.labelOffsetY, layoutRow, animFrame, direction,
					g);
			break;
		case 68:
		case 69:
		case 70:
		case 71:
			rowIndex = stanceIndex;
			layoutRow = GameScreen.buttonLayouts[rowIndex][currentWeapon.hitCount * 2 + 1];
			updateFrame(layoutRow);
			drawSprite(g);
			weaponSprite.draw(screenX + GameScreen.labelOffsetX, screenY
					+ GameScreen.labelOffsetY, layoutRow, animFrame, direction,
					g);
			break;
		default:
			// Non-attack states advance the animation without refreshing the hit or attack boxes.
			advanceAnim();
			drawSprite(g);
		}
		// The label sits 15 px above the top of the hit box, shifted by GameScreen.halfHeight, and
		// stays up for 20 draw calls.
		if (flashing) {
			GameScreen.drawLabel(GameText.messages[22], screenX, 
					screenY - hitHeight - 15 + GameScreen.halfHeight,
					GameCanvas.font, 255, 255, 255, 255, 255, 0, 33);
			++flashTimer;
			if (flashTimer >= 20) {
				flashTimer = 0;
				flashing = false;
			}
		}
	}

	private void drawSprite(Graphics g) {
		// blink while invulnerable after a hit
		if (!vulnerable) {
			// Toggling on every call draws the body every other frame while invulnerable.
			flip = !flip;
		} else {
			flip = true;
		}
		// Blinking stops once health is 0 or no actors remain, so a dead actor is always
		// drawn.
		if (flip || health <= 0 || GameScreen.actors.size() == 0) {
			sprite.draw(screenX + GameScreen.labelOffsetX, screenY
					+ GameScreen.labelOffsetY, animIndex, animFrame, direction,
					g);
		}
	}

	/**
	 * Draws the body at the current frame without blinking and without advancing the animation.
	 */
	public void drawBody(Graphics g) {
		sprite.draw(screenX + GameScreen.labelOffsetX, screenY
				+ GameScreen.labelOffsetY, animIndex, animFrame, direction, g);
	}

	private void tickCooling() {
		if (cooling) {
			++coolTimer;
			if (coolTimer > attackDelay) {
				cooling = false;
				coolTimer = 0;
			}
		}
	}

	/**
	 * takeContactHit has already set hitResult, which state 12 reads on the next updateState call
	 * to choose the knock-back.
	 */
	private void tryAttackLeft() {
		if (takeContactHit()) {
			setState((byte) 12);
		}
	}

	private void tryAttackRight() {
		if (takeContactHit()) {
			setState((byte) 13);
		}
	}

	/**
	 * Runs one step of the state machine for the current kind. Kinds with no case, such as 8 or 9,
	 * do nothing here.
	 */
	public void updateState(Graphics g) {
		switch (kind) {
		case 0:
			// This is the same test isAirborne makes; when it holds, the hero switches to state
			// 11.
			if (checkTileHit() == 0 && !scanUp()) {
				setState((byte) 11);
			}
			// Called only for its side effects: damage, a state change and hitResult.
			if (takeContactHit()) {
			}
			break;
		case 1:
			if (checkTileHit() == 0) {
				if (!scanLeft()) {
					setState((byte) 10);
				}
			} else if (takeContactHit()) {
			}
			// state 1 also runs the checks of state 0
			if (checkTileHit() == 0 && !scanUp()) {
				setState((byte) 11);
			}
			if (takeContactHit()) {
			}
			break;
		case 2:
			// This reset block appears in many states. It clears the screen-shake offsets and ends
			// any combo, so leaving an attack never leaves GameScreen offset.
			if(comboIndex != 0)
			{
			GameScreen.labelOffsetX = 0;
			GameScreen.labelOffsetY = 0;
			comboActive = false;
			comboIndex = 0;
			}
			// checkTileHit is evaluated again in each test, so the branches can see different
			// results if it changes between calls.
			if (checkTileHit() != 2) {
				if (checkTileHit() == 3) {
					scanRight();
				} else if (checkTileHit() == 0 && !scanUp()) {
					setState((byte) 10);
				}
			}
			if (takeContactHit()) {
				break;
			}
			break;

		case 3:
			if(comboIndex != 0)
			{
			GameScreen.labelOffsetX = 0;
			GameScreen.labelOffsetY = 0;
			comboActive = false;
			comboIndex = 0;
			}
			if (checkTileHit() == 2) {
				scanRight();
			} else if (checkTileHit() == 3) {
				scanDown();
			} else if (checkTileHit() == 0 && !scanUp()) {
				setState((byte) 11);
			}
			if (takeContactHit()) {
				break;
			}
			break;

		case 6:
			if(comboIndex != 0)
			{
			GameScreen.labelOffsetX = 0;
			GameScreen.labelOffsetY = 0;
			comboActive = false;
			comboIndex = 0;
			}
			if (walkRight()) {
				setState((byte) 10);
			}
			// Runs after the walk step, so a contact hit in the same frame overrides the state
			// just chosen.
			tryAttackLeft();
			break;
		case 7:
			if(comboIndex != 0)
			{
			GameScreen.labelOffsetX = 0;
			GameScreen.labelOffsetY = 0;
			comboActive = false;
			comboIndex = 0;
			}
			if (walkRight()) {
				setState((byte) 11);
			}
			tryAttackRight();
			break;

		case 10:
			if (walkLeft()) {
				setState((byte) 1);
			}
			tryAttackLeft();
			break;
		case 11:
			if (walkLeft()) {
				setState((byte) 0);
			}
			tryAttackRight();
			break;

		case 12:
			// Restores the rise budget before knock-back. The full chain is 12/13, then 44/45
			// rising, 38/39 falling, 4/5 landing, 40/41, and back to 1/0.
			resetCombo();
			switch (hitResult) {
			case 0:
				setState((byte) 44);
				break;
			case 1:
				setFacingLeft(true);
				setState((byte) 45);
				break;
			}
			break;

		case 13:
			resetCombo();
			switch (hitResult) {
			case 0:
				setFacingLeft(false);
				setState((byte) 44);
				break;
			case 1:
				setState((byte) 45);
				break;
			}
			break;
		case 16:

			moveBack();
			if (walkLeft()) {
				setState((byte) 1);
			}
			tryAttackLeft();
			break;
		case 17:

			stepAway();
			if (walkLeft()) {
				setState((byte) 0);
			}
			tryAttackRight();
			break;
		case 14:
			if(comboIndex != 0)
			{
			GameScreen.labelOffsetX = 0;
			GameScreen.labelOffsetY = 0;
			comboActive = false;
			comboIndex = 0;
			}
			moveBack();
			if (walkRight()) {
				setState((byte) 16);
			}
			tryAttackLeft();
			break;

		case 15:
			if(comboIndex != 0)
			{
			GameScreen.labelOffsetX = 0;
			GameScreen.labelOffsetY = 0;
			comboActive = false;
			comboIndex = 0;
			}
			stepAway();
			if (walkRight()) {
				setState((byte) 17);
			}
			tryAttackRight();
			break;
		// Waits for the landing animation to finish before moving on to 40 or 41.
		case 4:
			if (isAnimEnd()) {
				setState((byte) 40);
			}
			break;
		case 5:
			if (isAnimEnd()) {
				setState((byte) 41);
			}
			break;
		case 38:
			// Falls through stepRight each frame until a floor tile ends the fall.
			pushDown();
			if (stepRight()) {
				setState((byte) 4);
			}
			break;
		case 39:
			pushUp();
			if (stepRight()) {
				setState((byte) 5);
			}
			break;
		case 40:
			if (isAnimEnd()) {
				setState((byte) 1);
			}
			break;
		case 41:
			if (isAnimEnd()) {
				setState((byte) 0);
			}
			break;
		case 44:
			if(comboIndex != 0)
			{
			GameScreen.labelOffsetX = 0;
			GameScreen.labelOffsetY = 0;
			comboActive = false;
			comboIndex = 0;
			}
			pushDown();
			// stepLeft returns true at the top of the rise or on a hazard tile, and the hero then
			// starts falling.
			if (stepLeft()) {
				setState((byte) 38);
			}
			break;

		case 45:
			if(comboIndex != 0)
			{
			GameScreen.labelOffsetX = 0;
			GameScreen.labelOffsetY = 0;
			comboActive = false;
			comboIndex = 0;
			}
			pushUp();
			if (stepLeft()) {
				setState((byte) 39);
			}
			break;
		case 20:
			if(comboIndex != 0)
			{
			GameScreen.labelOffsetX = 0;
			GameScreen.labelOffsetY = 0;
			comboActive = false;
			comboIndex = 0;
			}
			// Once the hit animation ends, the hero goes back to state 1 or 0, turned according to
			// which side the hit came from.
			if (isAnimEnd()) {
				switch (hitResult) {
				case 0:
					setState((byte) 1);
					break;
				case 1:
					setFacingLeft(true);
					setState((byte) 0);
					break;
				}
			}
			break;
		case 21:
			if(comboIndex != 0)
			{
			GameScreen.labelOffsetX = 0;
			GameScreen.labelOffsetY = 0;
			comboActive = false;
			comboIndex = 0;
			}
			if (isAnimEnd()) {
				switch (hitResult) {
				case 0:
					setFacingLeft(false);
					setState((byte) 1);
					break;
				case 1:
					setState((byte) 0);
					break;
				}
			}
			break;
		case 50:

			// States 50 to 57 form the follow-up chains: 50 goes to 56 and then 1, and 52 goes to
			// 54 and then 1, with the odd states as the mirrored chain.
			if (walkRight()) {
				setState((byte) 56);
			}
			tryAttackLeft();
			break;
		case 51:

			if (walkRight()) {
				setState((byte) 57);
			}
			tryAttackRight();
			break;
		case 52:

			moveBack();
			if (walkRight()) {
				setState((byte) 54);
			}
			tryAttackLeft();
			break;
		case 53:

			stepAway();
			if (walkRight()) {
				setState((byte) 55);
			}
			tryAttackRight();
			break;
		case 54:

			moveBack();
			if (walkLeft()) {
				setState((byte) 1);
			}
			tryAttackLeft();
			break;
		case 55:

			stepAway();
			if (walkLeft()) {
				setState((byte) 0);
			}
			tryAttackRight();
			break;
		case 56:

			if (walkLeft()) {
				setState((byte) 1);
			}
			tryAttackLeft();
			break;
		case 57:

			if (walkLeft()) {
				setState((byte) 0);
			}
			tryAttackRight();
			break;
		case 18:
		case 19:
			// Charged attacks test for hits on every frame they run, not only once.
			touchEnemies(g);
			if (takeContactHit()) {
			}
			break;
		case 22:
			touchEnemies(g);
			// setState keeps animFrame for states 22 to 37, so switching to 24 continues the same
			// animation. If that frame is already at its end, the hero goes on to 56 in the same
			// tick.
			if (walkRight()) {
				setState((byte) 24);
				if (isAnimEnd()) {
					setState((byte) 56);
				}
			} else if (isAnimEnd()) {
				setState((byte) 50);
			}
			break;
		case 23:
			touchEnemies(g);
			if (walkRight()) {
				setState((byte) 25);
				if (isAnimEnd()) {
					setState((byte) 57);
				}
			} else if (isAnimEnd()) {
				setState((byte) 51);
			}
			break;
		case 26:
			touchEnemies(g);
			if (walkRight()) {
				setState((byte) 28);
				if (isAnimEnd()) {
					setState((byte) 56);
				}
			} else if (isAnimEnd()) {
				setState((byte) 50);
			}
			break;
		case 27:
			touchEnemies(g);
			if (walkRight()) {
				setState((byte) 29);
				if (isAnimEnd()) {
					setState((byte) 57);
				}
			} else if (isAnimEnd()) {
				setState((byte) 51);
			}
			break;
		case 30:
			touchEnemies(g);

			moveBack();
			if (walkRight()) {
				setState((byte) 32);
				if (isAnimEnd()) {
					setState((byte) 54);
				}
			} else if (isAnimEnd()) {
				setState((byte) 52);
			}
			break;
		case 34:
			touchEnemies(g);

			moveBack();
			if (walkRight()) {
				setState((byte) 36);
				if (isAnimEnd()) {
					setState((byte) 54);
				}
			} else if (isAnimEnd()) {
				setState((byte) 52);
			}
			break;
		case 31:
			touchEnemies(g);

			stepAway();
			if (walkRight()) {
				setState((byte) 33);
				if (isAnimEnd()) {
					setState((byte) 55);
				}
			} else if (isAnimEnd()) {
				setState((byte) 53);
			}
			break;
		case 35:
			touchEnemies(g);

			stepAway();
			if (walkRight()) {
				setState((byte) 37);
				if (isAnimEnd()) {
					setState((byte) 55);
				}
			} else if (isAnimEnd()) {
				setState((byte) 53);
			}
			break;
		case 68:
			// Finishing attacks hit on every frame until the animation ends, then return to idle.
			hitEnemies(g);
			if (isAnimEnd()) {
				resetToIdle();
			}
			break;
		case 69:
			hitEnemies(g);
			if (isAnimEnd()) {
				resetToIdle();
			}
			break;
		case 70:
			hitEnemies(g);
			if (isAnimEnd()) {
				resetToIdle();
			}
			break;
		case 71:
			hitEnemies(g);
			if (isAnimEnd()) {
				resetToIdle();
			}
			break;
		case 24:
		case 28:
			touchEnemies(g);
			if (walkLeft()) {
				setState((byte) 1);
			} else if (isAnimEnd()) {
				setState((byte) 56);
			}
			break;
		case 25:
		case 29:
			touchEnemies(g);
			if (walkLeft()) {
				setState((byte) 0);
			} else if (isAnimEnd()) {
				setState((byte) 57);
			}
			break;
		case 32:
		case 36:
			touchEnemies(g);

			moveBack();
			if (walkLeft()) {
				setState((byte) 1);
			} else if (isAnimEnd()) {
				setState((byte) 54);
			}
			break;
		case 33:
		case 37:
			touchEnemies(g);

			stepAway();
			if (walkLeft()) {
				setState((byte) 0);
			} else if (isAnimEnd()) {
				setState((byte) 55);
			}
			break;
		case 62:
		case 63:
		   if(comboIndex != 0)
			{
			GameScreen.labelOffsetX = 0;
			GameScreen.labelOffsetY = 0;
			comboActive = false;
			comboIndex = 0;
			}
			if (takeContactHit()) {
			}
			break;

		}
	}

	/**
	 * Clears the shared GameScreen.animFrame and returns to idle, state 0 when mirrored and 1
	 * otherwise.
	 */
	private void resetToIdle() {
		GameScreen.animFrame = 0;
		if (mirrored) {
			setState((byte) 0);
		} else {
			setState((byte) 1);
		}
	}

	/**
	 * checkDeath runs last, so at 0 health the death motion replaces whatever state updateState
	 * chose this frame.
	 */
	public void tick(Graphics g) {
		updateState(g);
		tickCooling();
		updateCombo();
		checkDeath();
	}

	/**
	 * Tests for exactly 0; takeContactHit and takeHit clamp health to 0 so this matches.
	 */
	private void checkDeath() {
		if (health == 0) {
			update();
		}
	}

	/**
	 * Moves the hero up by 2 px per step. After resetCombo (comboStep 0, stamina 14), the first
	 * call rises 7 steps (14 px) and leaves stamina 9 and comboStep 14. The second call rises 5
	 * steps (10 px). The third call finds stamina -1, scans without moving, pulls comboStep back
	 * by 10 and returns true to start the fall.
	 */
	private boolean stepLeft() {
		stepLimit = (byte) (comboStep + stamina);
		stamina += fallStep;
		if (stamina <= 0) {
			for (byte step = comboStep; step < stepLimit; step += 2) {
				// A hazard tile ends the rise early and returns true.
				if (onHazardTile()) {
					return true;
				}
				comboStep += 2;
			}
			comboStep -= 10;
			return true;
		} else {
			for (byte step = comboStep; step < stepLimit; step += 2) {
				if (onHazardTile()) {
					return true;
				}
				comboStep += 2;
				mapY -= 2;
				screenY = (short) (mapY - GameScreen.level.getScrollPxY());
			}
			return false;
		}
	}

	private void resetCombo() {
		comboStep = 0;
		stamina = maxStamina;
		stepLimit = 0;
	}

	/**
	 * Moves the hero down by 2 px per step, and each call goes further than the last. From stamina
	 * -1 the first call moves 3 steps (6 px) and the next 6 steps (12 px). Touching a tile of type
	 * 1 or 3 restores the rise budget and returns true.
	 */
	private boolean stepRight() {
		if (stamina > 0) {
			stamina = 0;
		}
		stepLimit = (byte) (comboStep + stamina - 10);
		stamina += fallStep;
		int distance = Math.abs(stamina);
		for (byte step = 0; step < distance; step += 2) {
			if (checkTileHit() == 1 || checkTileHit() == 3) {
				resetCombo();
				return true;
			}
			comboStep -= 2;
			mapY += 2;
			screenY = (short) (mapY - GameScreen.level.getScrollPxY());
		}
		return false;
	}

	/**
	 * Applies at most one enemy contact per call. It returns true after the first colliding actor
	 * that lands while the hero is vulnerable. With an empty actor list the loop never runs, so
	 * vulnerability is not restored here.
	 */
	private boolean takeContactHit() {
		Enumeration enemies = GameScreen.actors.elements();
		while (enemies.hasMoreElements()) {
			if (System.currentTimeMillis() - lastHitTime >= 1500L
					&& GameScreen.lastKey <= 0) {
				vulnerable = true;
			}
			TileActor tile = (Actor) enemies.nextElement();
			if (tile.collidesWith(this) && vulnerable) {
				short damage = 0;
				// Each known actor type sends the hero to state 20 or 21. An actor of any other
				// type still uses up the invulnerability window but deals 0 damage and changes no
				// state.
				if (tile instanceof BehaviorNpc) {
					TileActor enemy = (BehaviorNpc) tile;
					if (mirrored) {
						setState((byte) 21);
					} else {
						setState((byte) 20);
					}
					damage = computeDamage(enemy.attack, armor, 0);
				} else if (tile instanceof Opponent) {
					TileActor enemy = (Opponent) tile;
					// For Opponent, the kind scales the damage: ×2 for 46/47 and ×4 for 48/49,
					// which both knock back, ×3 for 58/59, and ×1 with no state change otherwise.
					switch (enemy.kind) {
					case 18:
					case 19:
						if (mirrored) {
							setState((byte) 21);
						} else {
							setState((byte) 20);
						}
						damage = computeDamage(enemy.attack, armor, 0);
						break;
					case 46:
					case 47:
						if (mirrored) {
							setState((byte) 45);
						} else {
							setState((byte) 44);
						}
						damage = computeDamage((short) (enemy.attack * 2),
								armor, 0);
						break;

					case 48:
					case 49:
						if (mirrored) {
							setState((byte) 45);
						} else {
							setState((byte) 44);
						}
						damage = computeDamage((short) (enemy.attack * 4),
								armor, 0);
						break;
					case 58:
					case 59:
						if (mirrored) {
							setState((byte) 21);
						} else {
							setState((byte) 20);
						}
						damage = computeDamage((short) (enemy.attack * 3),
								armor, 0);
						break;

					default:
						damage = computeDamage(enemy.attack, armor, 0);
						break;
					}
				} else if (tile instanceof ChaserNpc) {
					TileActor enemy = (ChaserNpc) tile;
					if (mirrored) {
						setState((byte) 21);
					} else {
						setState((byte) 20);
					}
					damage = computeDamage(enemy.attack, armor, 0);
				} else if (tile instanceof Crawler) {
					TileActor enemy = (Crawler) tile;
					if (mirrored) {
						setState((byte) 21);
					} else {
						setState((byte) 20);
					}
					damage = computeDamage(enemy.attack, armor, 0);
				} else if (tile instanceof ApproachNpc) {
					TileActor enemy = (ApproachNpc) tile;
					if (mirrored) {
						setState((byte) 21);
					} else {
						setState((byte) 20);
					}
					damage = computeDamage(enemy.attack, armor, 0);
				} else if (tile instanceof Ball) {
					TileActor enemy = (Ball) tile;
					if (mirrored) {
						setState((byte) 21);
					} else {
						setState((byte) 20);
					}
					damage = computeDamage(enemy.attack, armor, 0);
				} else if (tile instanceof Chaser) {
					TileActor enemy = (Chaser) tile;
					if (mirrored) {
						setState((byte) 21);
					} else {
						setState((byte) 20);
					}
					damage = computeDamage(enemy.attack, armor, 0);

				}
				// The particles show the value before it is taken off health.
				spawnParticles(damage, mapX, mapY, hitTop, direction);
				health -= damage;
				// With maxHealth 200, the hint fires at 40 or below, and only for slot 0 when its
				// groupId is below potionsEnd / 2 - 1.
				if (health <= maxHealth / alertDivisor && alertEnabled
						&& ((TileSlot) GameScreen.inventory.slots.elementAt(0)).groupId < GameScreen.inventory.potionsEnd / 2 - 1) {
					GameScreen.showHint = true;
					GameScreen.hintId = ((TileSlot) GameScreen.inventory.slots
							.elementAt(0)).groupId;
					GameScreen.inventory.applySlot((byte) 0, this);
				}

				// The clamp makes checkDeath's test for exactly 0 match, and resetting moveTimer
				// starts the death motion from its first frame.
				if (health <= 0) {
					health = 0;
					moveTimer = 0;
				}
				lastHitTime = System.currentTimeMillis();
				vulnerable = false;
				if (tile.screenX >= screenX) {
					hitResult = 1;
				} else {
					hitResult = 0;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Works like takeContactHit for damage that does not come from contact. Returns false and deals
	 * nothing while the invulnerability window is still running.
	 */
	public boolean takeHit(short damage) {
		if (System.currentTimeMillis() - lastHitTime >= 1500L
				&& GameScreen.lastKey <= 0) {
			vulnerable = true;
		}
		if (vulnerable) {
			// Incoming damage is reduced through computeDamage with the hero's armor. The same
			// low-health hint from slot 0 applies as in takeContactHit.
			short dealt = computeDamage(damage, armor, 0);
			spawnParticles(dealt, mapX, mapY, hitTop, direction);
			health -= dealt;
			if (health <= maxHealth / alertDivisor && alertEnabled
					&& ((TileSlot) GameScreen.inventory.slots.elementAt(0)).groupId < GameScreen.inventory.potionsEnd / 2 - 1) {
				GameScreen.showHint = true;
				GameScreen.hintId = ((TileSlot) GameScreen.inventory.slots
						.elementAt(0)).groupId;
				GameScreen.inventory.applySlot((byte) 0, this);
			}
			if (health <= 0) {
				health = 0;

				moveTimer = 0;
			}
			lastHitTime = System.currentTimeMillis();
			vulnerable = false;
			return true;
		}
		return false;
	}

	/**
	 * Takes the stats of a saved game: HP, MP, max HP, max MP, XP, gold, attack, max HP again,
	 * agility, luck, level, charge, soul level and scroll count.
	 */
	public void setStats(short[] data) {
		health = data[0];
		mana = data[1];
		maxHealth = data[2];
		maxMana = data[3];
		xp = data[4];
		gold = data[5];
		attack = data[6];
		agility = data[8];
		luck = data[9];
		level = (byte) data[10];
		charge = data[11];
		soulLevel = data[12];
		scrollCount = data[13];
		// Derived from the restored level, as in restoreState.
		nextLevelXp = costFor(level);
	}

	/** True while nothing is under the hero's feet. */
	public boolean isAirborne() {
		return checkTileHit() == 0 && !scanUp();
	}

	/** Shows or hides the hero. */
	public void setActive(boolean active) {
		visible = active;
	}

	/** Throws the hero back, away from the side it faces. */
	public void knockBack() {
		setState((byte) (mirrored ? 45 : 44));
	}

	/**
	 * Uses a 100000 ms window instead of 1500 ms and targets idle actors. Damage is the actor's
	 * attack minus the player's armor, at least 1: attack 12 against armor 15 gives 1.
	 */
	private boolean attackLongRange() {
		Enumeration enemies = GameScreen.actors.elements();
		while (enemies.hasMoreElements()) {
			if (System.currentTimeMillis() - lastHitTime >= 100000L
					&& GameScreen.lastKey <= 0) {
				vulnerable = true;
			}
			TileActor tile = (Actor) enemies.nextElement();

			if (tile.isIdle() && vulnerable) {
				int damage = 0;
				if (tile instanceof BehaviorNpc) {
					damage = (short) (((BehaviorNpc) tile).attack - GameScreen.player
							.getArmor());
					if (damage < 1) {
						damage = 1;
					}
					hitPoints -= damage;
					if (hitPoints <= 0) {
						hitPoints = 0;
						moveTimer = 0;
					}
				} else if (tile instanceof Opponent) {
					damage = (short) (((Opponent) tile).attack - GameScreen.player
							.getArmor());
					if (damage < 1) {
						damage = 1;
					}
					if (hitPoints <= 0) {
						hitPoints = 0;
						moveTimer = 0;
					}
				} else if (tile instanceof ChaserNpc) {
					damage = (short) (((ChaserNpc) tile).attack - GameScreen.player
							.getArmor());
					if (damage < 1) {
						damage = 1;
					}
					if (hitPoints <= 0) {
						hitPoints = 0;
						moveTimer = 0;
					}
				} else if (tile instanceof Crawler) {
					damage = (short) (((Crawler) tile).attack - GameScreen.player
							.getArmor());
					if (damage < 1) {
						damage = 1;
					}
					if (hitPoints <= 0) {
						hitPoints = 0;
						moveTimer = 0;
					}
				} else if (tile instanceof ApproachNpc) {
					damage = (short) (((ApproachNpc) tile).attack - GameScreen.player
							.getArmor());
					if (damage < 1) {
						damage = 1;
					}
					if (hitPoints <= 0) {
						hitPoints = 0;
						moveTimer = 0;
					}
				} else if (tile instanceof Ball) {
					damage = (short) (((Ball) tile).attack - GameScreen.player
							.getArmor());
					if (damage < 1) {
						damage = 1;
					}
					if (hitPoints <= 0) {
						hitPoints = 0;
						moveTimer = 0;
					}
				} else if (tile instanceof Chaser) {
					damage = (short) (((Chaser) tile).attack - GameScreen.player
							.getArmor());
					if (damage < 1) {
						damage = 1;
					}
					if (hitPoints <= 0) {
						hitPoints = 0;
						moveTimer = 0;
					}
				}
				lastHitTime = System.currentTimeMillis();
				vulnerable = false;
				if (tile.screenX >= screenX) {
					hitResult = 1;
				} else {
					hitResult = 0;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * The flag is latched: a call that finds the condition sets atCeiling and returns false, and
	 * the next call clears it and returns true.
	 */
	protected boolean checkFrameEnd() {
		if (atCeiling) {
			atCeiling = false;
			return true;
		} else {
			switch (kind) {
			case 68:

				// Example: with lastFrame 10 and column 4 equal to 3, the flag is set once
				// animFrame passes 7. A column value of 0 sets it at once.
				if (weaponFrames[0][4] > 0) {
					atCeiling = animFrame > lastFrame - weaponFrames[0][4];
					break;
				} else if (weaponFrames[0][4] == 0) {
					atCeiling = true;
					break;
				}
				break;
			case 69:

				if (weaponFrames[1][4] > 0) {
					atCeiling = animFrame > lastFrame - weaponFrames[1][4];
					break;
				} else if (weaponFrames[1][4] == 0) {
					atCeiling = true;
					break;
				}
				break;
			case 70:

				if (weaponFrames[2][4] > 0) {
					atCeiling = animFrame > lastFrame - weaponFrames[2][4];
					break;
				} else if (weaponFrames[2][4] == 0) {
					atCeiling = true;
					break;
				}
				break;
			case 71:

				if (weaponFrames[3][4] > 0) {
					atCeiling = animFrame > lastFrame - weaponFrames[3][4];
					break;
				} else if (weaponFrames[3][4] == 0) {
					atCeiling = true;
					break;
				}
				break;
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
				// States 22 to 28 never set the flag here.
				break;

			default:
				// Other states flag the last frame, lastFrame - 1.
				atCeiling = animFrame == lastFrame - 1;
				return false;
			}
			return false;
		}
	}

	/**
	 * Damage from the finishing attacks 68 to 71 is attack multiplied by column 1 of the
	 * matching weaponFrames row, with a minimum of 1. Each hit adds the target's getCharge() to the
	 * charge, capped by capCharge. A kill adds the target's getXpReward() to xp and may
	 * level up.
	 */
	private void hitEnemies(Graphics g) {
		// The compound assignment narrows to short: attack 20 with a multiplier of 3 gives 60.
		short power = attack;
		switch (kind) {
		case 68:

			power *= weaponFrames[0][1];
			break;
		case 69:

			power *= weaponFrames[1][1];
			break;
		case 70:

			power *= weaponFrames[2][1];
			break;
		case 71:

			power *= weaponFrames[3][1];
			break;
		}

		Enumeration enemies = GameScreen.actors.elements();
		while (enemies.hasMoreElements()) {
			Actor tile = (Actor) enemies.nextElement();
			// `&&` binds tighter than `||`, so a target is skipped when canHit rejects it, or when
			// the weapon's hitCount is non-zero and the target is not ready.
			if (currentWeapon.hitCount != 0 && !tile.ready
					|| !canHit(tile)) {
				continue;
			}
			if (currentWeapon.hitCount != 0 && kind != 68 && kind != 69
					&& kind != 70 && kind != 71) {
				if (tile.kind == 20 || tile.kind == 21) {
					tile.isReady(tile);
				} else if (tile.kind == 2 || tile.kind == 3) {
					tile.isReady(tile);
				}
			}
			short damage;

			if (tile instanceof BehaviorNpc) {
				BehaviorNpc actor = (BehaviorNpc) tile;
				damage = computeDamage(power, actor.armor, 0);
				// Every hit deals at least 1, even when armor covers all of the power.
				if (damage < 1) {
					damage = 1;
				}
				actor.health -= damage;

				// Charge grows on every hit, not only on kills, and capCharge clamps it right
				// after.
				charge += actor.getCharge();
				capCharge();
				spawnParticles(damage, actor.mapX, actor.mapY, actor.hitTop,
						actor.direction);
				if (actor.health <= 0) {
					xp += actor.getXpReward();
					levelUp();
					actor.update();
				}
			} else if (tile instanceof ChaserNpc) {
				ChaserNpc actor = (ChaserNpc) tile;
				damage = computeDamage(power, actor.armor, 0);
				if (damage < 1) {
					damage = 1;
				}
				actor.health -= damage;

				charge += actor.getCharge();
				capCharge();
				spawnParticles(damage, actor.mapX, actor.mapY, actor.hitTop,
						actor.direction);
				if (actor.health <= 0) {
					xp += actor.getXpReward();
					levelUp();
					actor.update();
				}
			} else if (tile instanceof Crawler) {
				Crawler actor = (Crawler) tile;
				damage = computeDamage(power, actor.armor, 0);
				if (damage < 1) {
					damage = 1;
				}
				actor.health -= damage;

				charge += actor.getCharge();
				capCharge();
				spawnParticles(damage, actor.mapX, actor.mapY, actor.hitTop,
						actor.direction);
				if (actor.health <= 0) {
					xp += actor.getXpReward();
					levelUp();
					actor.update();
				}
			} else if (tile instanceof ApproachNpc) {
				ApproachNpc actor = (ApproachNpc) tile;
				damage = computeDamage(power, actor.armor, 0);
				if (damage < 1) {
					damage = 1;
				}
				actor.health -= damage;

				charge += actor.getCharge();
				capCharge();
				spawnParticles(damage, actor.mapX, actor.mapY, actor.hitTop,
						actor.direction);
				if (actor.health <= 0) {
					xp += actor.getXpReward();
					levelUp();
					actor.update();
				}
			} else if (tile instanceof Ball) {
				Ball actor = (Ball) tile;
				damage = computeDamage(power, actor.armor, 0);
				if (damage < 1) {
					damage = 1;
				}
				actor.health -= damage;

				charge += actor.getCharge();
				capCharge();
				spawnParticles(damage, actor.mapX, actor.mapY, actor.hitTop,
						actor.direction);
				if (actor.health <= 0) {
					xp += actor.getXpReward();
					levelUp();
					actor.update();
				}
			} else if (tile instanceof Chaser) {
				Chaser actor = (Chaser) tile;
				damage = computeDamage(power, actor.armor, 0);
				if (damage < 1) {
					damage = 1;
				}
				actor.health -= damage;

				charge += actor.getCharge();
				capCharge();
				spawnParticles(damage, actor.mapX, actor.mapY, actor.hitTop,
						actor.direction);
				if (actor.health <= 0) {
					xp += actor.getXpReward();
					levelUp();
					actor.update();
				}
			} else if (tile instanceof Opponent) {
				Opponent actor = (Opponent) tile;
				damage = computeDamage(power, actor.armor, 0);
				if (damage < 1) {
					damage = 1;
				}
				actor.health -= damage;

				charge += actor.getCharge();
				capCharge();
				spawnParticles(damage, actor.mapX, actor.mapY, actor.hitTop,
						actor.direction);
				// Sets the shared flag once an Opponent drops to 20 % of its maxHealth: 500 gives
				// 100.
				if (actor.health <= actor.maxHealth * 2 / 10
						&& !Actor.globalFlag) {
					Actor.globalFlag = true;
				}
				if (actor.health <= 0) {
					xp += actor.getXpReward();
					levelUp();
					// Killing an Opponent also clears the boss flag on GameScreen.
					GameScreen.bossActive = false;
					actor.update();
				}
			}
		}
	}

	/**
	 * Works like hitEnemies but uses plain attack as power. It also consumes the target's ready
	 * flag and stamps its lastAttackTime. For kinds 20/21, it sets the target's animFrame to 1.
	 */
	private void touchEnemies(Graphics g) {
		Enumeration enemies = GameScreen.actors.elements();
		while (enemies.hasMoreElements()) {
			Actor tile = (Actor) enemies.nextElement();
			if (currentWeapon.hitCount != 0 && !tile.ready
					|| !canHit(tile)) {
				continue;
			}
			if (tile.ready) {
				tile.ready = false;
				tile.lastAttackTime = System.currentTimeMillis();
				if (tile.kind == 20 || tile.kind == 21) {
					tile.animFrame = 1;
				}
			}
			if (currentWeapon.hitCount != 0 && kind != 68 && kind != 69
					&& kind != 70 && kind != 71) {
				if (tile.kind == 20 || tile.kind == 21) {
					tile.isReady(tile);

				} else if (tile.kind == 2 || tile.kind == 3) {
					tile.isReady(tile);
				}
			}
			// Power here is plain attack, with no weaponFrames multiplier.
			short damage;
			if (tile instanceof BehaviorNpc) {
				BehaviorNpc actor = (BehaviorNpc) tile;
				damage = computeDamage(attack, actor.armor, 0);
				if (damage < 1) {
					damage = 1;
				}
				actor.health -= damage;

				charge += actor.getCharge();
				capCharge();
				spawnParticles(damage, actor.mapX, actor.mapY, actor.hitTop,
						actor.direction);
				if (actor.health <= 0) {
					xp += actor.getXpReward();
					levelUp();
					actor.update();
				}
			} else if (tile instanceof ChaserNpc) {
				ChaserNpc actor = (ChaserNpc) tile;
				damage = computeDamage(attack, actor.armor, 0);
				if (damage < 1) {
					damage = 1;
				}
				actor.health -= damage;

				charge += actor.getCharge();
				capCharge();
				spawnParticles(damage, actor.mapX, actor.mapY, actor.hitTop,
						actor.direction);
				if (actor.health <= 0) {
					xp += actor.getXpReward();
					levelUp();
					actor.update();
				}
			} else if (tile instanceof Crawler) {
				Crawler actor = (Crawler) tile;
				damage = computeDamage(attack, actor.armor, 0);
				if (damage < 1) {
					damage = 1;
				}
				actor.health -= damage;

				charge += actor.getCharge();
				capCharge();
				spawnParticles(damage, actor.mapX, actor.mapY, actor.hitTop,
						actor.direction);
				if (actor.health <= 0) {
					xp += actor.getXpReward();
					levelUp();
					actor.update();
				}
			} else if (tile instanceof ApproachNpc) {
				ApproachNpc actor = (ApproachNpc) tile;
				damage = computeDamage(attack, actor.armor, 0);
				if (damage < 1) {
					damage = 1;
				}
				actor.health -= damage;

				charge += actor.getCharge();
				capCharge();
				spawnParticles(damage, actor.mapX, actor.mapY, actor.hitTop,
						actor.direction);
				if (actor.health <= 0) {
					xp += actor.getXpReward();
					levelUp();
					actor.update();
				}
			} else if (tile instanceof Ball) {
				Ball actor = (Ball) tile;
				damage = computeDamage(attack, actor.armor, 0);
				if (damage < 1) {
					damage = 1;
				}
				actor.health -= damage;

				charge += actor.getCharge();
				capCharge();
				spawnParticles(damage, actor.mapX, actor.mapY, actor.hitTop,
						actor.direction);
				if (actor.health <= 0) {
					xp += actor.getXpReward();
					levelUp();
					actor.update();
				}
			} else if (tile instanceof Chaser) {
				Chaser actor = (Chaser) tile;
				damage = computeDamage(attack, actor.armor, 0);
				if (damage < 1) {
					damage = 1;
				}
				actor.health -= damage;

				charge += actor.getCharge();
				capCharge();
				spawnParticles(damage, actor.mapX, actor.mapY, actor.hitTop,
						actor.direction);
				if (actor.health <= 0) {
					xp += actor.getXpReward();
					levelUp();
					actor.update();
				}
			} else if (tile instanceof Opponent) {
				Opponent actor = (Opponent) tile;
				damage = computeDamage(attack, actor.armor, 0);
				if (damage < 1) {
					damage = 1;
				}
				actor.health -= damage;

				charge += actor.getCharge();
				capCharge();
				spawnParticles(damage, actor.mapX, actor.mapY, actor.hitTop,
						actor.direction);
				// Uses the same 20 % shared-flag threshold as hitEnemies.
				if (actor.health <= actor.maxHealth * 2 / 10
						&& !Actor.globalFlag) {
					Actor.globalFlag = true;
				}
				if (actor.health <= 0) {
					xp += actor.getXpReward();
					levelUp();
					GameScreen.bossActive = false;
					actor.update();
				}
			}
		}
	}

	/**
	 * Only the attack states 18/19, 22 to 37 and 68 to 71 can reach a target; in any other state
	 * hitEnemies and touchEnemies hit nothing.
	 */
	private boolean canHit(Actor actor) {
		switch (kind) {
		case 18:
		case 19:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 68:
		case 69:
		case 70:
		case 71:
			return inRange(actor);

		}
		return false;
	}

	/**
	 * Both boxes are turned into screen coordinates: the hero's attack box from updateFrame
	 * against the target's hit box. An overlapping target whose isReady() is true is rejected;
	 * otherwise the target's decideState() gives the answer.
	 */
	private boolean inRange(Actor actor) {
		int attackLeft = screenX + boxLeft;
		int attackTop = screenY + boxTop;
		int attackRight = screenX + boxRight;
		int attackBottom = screenY + boxBottom;
		int enemyLeft = actor.screenX + actor.hitLeft;
		int enemyTop = actor.screenY + actor.hitTop;
		int hitRight = actor.screenX + actor.hitRight;
		int hitBottom = actor.screenY + actor.hitBottom;
		if (overlaps(enemyLeft, enemyTop, hitRight, hitBottom, attackLeft, attackTop,
				attackRight, attackBottom)) {
			if (!actor.isReady()) {
				return actor.decideState();
			}
		}
		return false;
	}

	/**
	 * Always restarts coolTimer, even when cooling is being switched off.
	 */
	public void setCooling(boolean cooling) {
		this.cooling = cooling;
		coolTimer = 0;
	}

	public void setComboActive(boolean comboActive) {
		this.comboActive = comboActive;
	}

	public boolean isCooling() {
		return cooling;
	}

	public boolean isComboActive() {
		return comboActive;
	}

	public short getArmor() {
		return armor;
	}

	private void updateCombo() {
		if (comboActive) {
// The shake happens only on the last step of a charged combo (charge above 300). Offsets
// alternate ±10 then ±5 px over the four frames from frameCount - 5 to frameCount - 2.
if(charge > 300 && comboIndex == comboSteps[currentWeapon.hitCount].length - 1)
			{
			  if(animFrame == lastFrame - 5){
				GameScreen.labelOffsetX = 10;
					GameScreen.labelOffsetY = -2;}
			  else if(animFrame == lastFrame - 4){
				GameScreen.labelOffsetX = -10;
					GameScreen.labelOffsetY = 2;}
			  else if(animFrame == lastFrame - 3){
				GameScreen.labelOffsetX = 5;
					GameScreen.labelOffsetY = -2;}
			  else if(animFrame == lastFrame - 2){
				GameScreen.labelOffsetX = -5;
					GameScreen.labelOffsetY = 2;}
				   }
			// This reset runs before comboSteps is indexed below. Without it, a comboIndex equal
			// to the row length would index past the end of the row.
			if (comboIndex == comboSteps[currentWeapon.hitCount].length) {
				GameScreen.labelOffsetX = 0;
				GameScreen.labelOffsetY = 0;
				comboIndex = 0;
				comboActive = false;
			}
			// The combo ends when animFrame reaches the step frame: with hitCount 0 and comboIndex
			// 1, it stops at frame 6.
			if (animFrame == comboSteps[currentWeapon.hitCount][comboIndex]) {
				GameScreen.labelOffsetX = 0;
				GameScreen.labelOffsetY = 0;
				comboActive = false;
				comboIndex = 0;
			}
		}
	}

	private boolean isComboLocked() {
		return comboActive;
	}

	public void setTargetX(short targetX) {
		this.targetX = targetX;
		// offsetY is the vertical middle of the hit box: mapY 120 with hitHeight 30 gives 105.
		offsetY = (short) (mapY - hitHeight / 2);
	}

	/**
	 * Runs every tick once health is 0. It enters state 72 or 73 once, drifts 1 px per frame
	 * toward the side it faces, and bobs: up on moveTimer 1 to 24, down on 25 to 49, then restarts
	 * at 50. Each cycle therefore ends 1 px lower.
	 */
	protected void update() {
		if (mirrored) {
			if (kind != 73) {
				setState((byte) 73);
			}
			--mapX;
		} else {
			++mapX;
			if (kind != 72) {
				setState((byte) 72);
			}
		}
		++moveTimer;
		if (moveTimer < 25) {
			--mapY;
		} else if (moveTimer < 50) {
			++mapY;
		} else {
			moveTimer = 0;
		}
		cameraX = GameScreen.level.getScrollPxX();
		cameraY = GameScreen.level.getScrollPxY();
		screenX = (short) (mapX - cameraX);
		screenY = (short) (mapY - cameraY);
	}

	/**
	 * True only during the death motion, states 72 and 73.
	 */
	protected boolean isReady() {
		if (kind == 72 | kind == 73) {
			return true;
		}
		return false;
	}

	/**
	 * Maps kind to the body's animation row. A kind with no case, such as 8, keeps the previous
	 * animIndex.
	 */
	private void updateFrameIndex() {
		switch (kind) {
		case 0:
		case 1:
			animIndex = 0;
			break;
		case 2:
		case 3:
			animIndex = 1;
			break;
		case 4:
		case 5:
			animIndex = 8;
			break;
		case 6:
		case 7:
		case 14:
		case 15:
		case 50:
		case 51:
		case 52:
		case 53:
			animIndex = 3;
			break;
		case 10:
		case 11:
		case 16:
		case 17:
		case 54:
		case 55:
		case 56:
		case 57:
			animIndex = 5;
			break;
		case 38:
		case 39:
			animIndex = 10;
			break;
		case 40:
		case 41:
			animIndex = 11;
			break;
		case 44:
		case 45:
		case 12:
		case 13:
			animIndex = 9;
			break;
		case 18:
		case 19:
			int tier = charge / 100;
			// Tiers 3 and 4 both use layout row 4. capCharge keeps charge below chargeCap, so
			// the tier stays below the weapon's timer.
			animIndex = (byte) GameScreen.buttonLayouts[1 + (tier == 4 ? 3 : tier)][currentWeapon.hitCount * 2];
			break;
		case 20:
		case 21:
			animIndex = 7;
			break;
		case 62:
		case 63:
			animIndex = 6;
			break;
		case 68:
			animIndex = (byte) GameScreen.buttonLayouts[5][currentWeapon.hitCount * 2];
			break;
		case 69:
			animIndex = (byte) GameScreen.buttonLayouts[6][currentWeapon.hitCount * 2];
			break;
		case 70:
			animIndex = (byte) GameScreen.buttonLayouts[7][currentWeapon.hitCount * 2];
			break;
		case 71:
			animIndex = (byte) GameScreen.buttonLayouts[8][currentWeapon.hitCount * 2];
			break;
		case 72:
			animIndex = 9;
			break;
		case 73:
			animIndex = 9;
			break;
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
			int baseRow = 0;
			animIndex = (byte) GameScreen.buttonLayouts[baseRow][currentWeapon.hitCount * 2];
			break;
		}
	}

	/**
	 * Idle, standing, charged and recovery kinds go to state 20 or 21, the same states
	 * takeContactHit uses for an ordinary hit. Moving and attack-chain kinds go to knock-back 44
	 * or 45. Any other kind is left unchanged.
	 */
	public void handleInput() {
		switch (kind) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 18:
		case 19:
		case 62:
		case 63:
			if (mirrored) {
				setState((byte) 21);
			} else {
				setState((byte) 20);
			}
			break;
		case 6:
		case 7:
		case 10:
		case 11:
		case 14:
		case 15:
		case 16:
		case 17:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 50:
		case 51:
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
			if (mirrored) {
				setState((byte) 45);
			} else {
				setState((byte) 44);
			}
			break;
		}
	}

	public void setState(byte state) {
		// States 22 to 37 keep animFrame so the attack chains flow on without restarting the
		// animation; every other state restarts at frame 0.
		switch (state) {
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
			break;
		default:
			animFrame = 0;
			break;
		}
		// kind must be set before updateFrameIndex, which switches on it. lastFrame then needs
		// sprite to be loaded.
		kind = state;
		updateFrameIndex();
		lastFrame = (byte) sprite.animations[animIndex].length;
	}

	public void drawWeapon(Graphics g) {
		// Draws the weapon at drawX and drawY, using the row set by setPaletteIndex.
		weaponSprite.draw(drawX, drawY, paletteIndex, animFrame, direction, g);
	}

	public void setPaletteIndex(int newIndex) {
		paletteIndex = newIndex;
	}

	/**
	 * Reads table 9 + hitCount from "/weapon": hitCount 2 reads table 11. switchWeapon calls this
	 * after currentWeapon has changed.
	 */
	public void loadWeaponFrames() {
		ResourceLoader reader = new ResourceLoader();
		reader.open("/weapon");
		weaponFrames = reader.readTable(9 + currentWeapon.hitCount);
		reader.close();
		reader = null;
	}

	public boolean switchWeapon() {
		int grp = 0;
		TileSlot slot = null;
		if (pendingWeapon != null) {
			// This must run while currentWeapon is still the old weapon, because adjustHitPower
			// subtracts the bonus of currentWeapon's group before adding the new one.
			adjustHitPower(GameScreen.goodsTable[pendingWeapon.groupId][4]);
			// Marks the new weapon's slot active and clears every other slot whose groupId lies in
			// [keyItemsEnd, weaponsEnd).
			for (grp = 0; grp < GameScreen.inventory.slots.size(); ++grp) {
				slot = (TileSlot) GameScreen.inventory.slots.elementAt(grp);
				if (slot.groupId == pendingWeapon.groupId) {
					slot.active = true;
					GameScreen.inventory.slots.setElementAt(slot, grp);
				} else if (slot.groupId >= GameScreen.inventory.keyItemsEnd && slot.groupId < GameScreen.inventory.weaponsEnd) {
					slot.active = false;
					GameScreen.inventory.slots.setElementAt(slot, grp);
				}
			}
			currentWeapon.active = false;
			pendingWeapon.active = true;
			// The swap makes pendingWeapon the old weapon, so a second call switches back.
			TileSlot previous = currentWeapon;
			currentWeapon = pendingWeapon;
			loadWeaponFrames();
			pendingWeapon = previous;
			// Charge restarts at 0 and the cap follows the weapon's timer. Timer 3 gives
			// chargeCap 300, so capCharge holds charge at 299 at most.
			charge = 0;
			chargeCap = currentWeapon.timer * 100;
			return true;
		}
		return false;
	}

	public void setPendingWeapon() {
		pendingWeapon = currentWeapon;
	}

	/**
	 * Resets charge and chargeCap and reloads the weapon sprite for currentWeapon without swapping
	 * weapons. It does not reload weaponFrames.
	 */
	public void resetForWeapon() {
		charge = 0;
		chargeCap = currentWeapon.timer * 100;
		int spriteIndex = currentWeapon.hitCount * 7;
		int frameTable = spriteIndex + 6;
		ResourceLoader reader = new ResourceLoader();
		reader.open("/weapon");
		weaponSprite = new AnimatedSprite(reader, spriteIndex);
		weaponSprite.setImage(reader.loadImage(frameTable));
		reader.close();
		reader = null;
	}

	/**
	 * Replaces the current weapon's bonus in attack. With attack 20, an old bonus of 5 and
	 * numHits 8, the result is 23.
	 */
	public void adjustHitPower(int numHits) {
		attack -= GameScreen.goodsTable[currentWeapon.groupId][4];
		attack += (short) numHits;
	}

	/**
	 * The same bonus swap, applied to armor and keyed by altWeapon's group.
	 */
	public void adjustAltReach(int amount) {
		armor -= GameScreen.goodsTable[altWeapon.groupId][4];
		armor += (short) amount;
	}

	/**
	 * The same bonus swap, applied to armor and keyed by secondaryWeapon's group.
	 */
	public void adjustSecondaryReach(int amount) {
		armor -= GameScreen.goodsTable[secondaryWeapon.groupId][4];
		armor += (short) amount;
	}
}
