import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import game.engine.core.AnimatedSprite;
import game.engine.core.GameCanvas;

/**
 * Per-scene controller covering input dispatch and rendering.
 */
public class GameScreen extends game.engine.core.GameCanvas {
	public static final byte LIMIT = 90;
	short boxX = 80;
	private int cursorIndex2;
	private final int[][] levelTable;
	static final int[][] defaultTable = { { 0, 50 } };
	private final int[][] attackTable;
	private final int[][] skillTable;
	static int animFrame;
	static short frameCounter = 0;
	boolean blink;
	byte menuIndex;
	static boolean debugMode = false;
	public static MapRenderer level;
	public static Player2 player;
	private byte animTick;
	public static AnimatedSprite digitFont;
	short scrollX;
	Image backBuffer;
	private static boolean turnActive = false;
	public static int lastKey = 0;
	private static boolean pauseFlag = false;

	/** Moves the menu cursor and opens the chosen menu entry. */
	private void handleMenuInput2() {
		int i = 2;
		// Only the first matching key in this chain acts each frame, so earlier keys mask later
		// ones.
		if (GameCanvas.isHeld(1028)) {
			// menuIndex is a byte cursor over entries 0 to 2; going below 0 puts it on entry 2.
			menuIndex--;
			if (menuIndex < 0)
				menuIndex = (byte) i;
		} else if (GameCanvas.isHeld(2304)) {
			menuIndex++;
			if (menuIndex > 2)
				menuIndex = (byte) i;
		} else if (GameCanvas.isHeld(49184) || hitTestButton(null, 3)) {
			switch (menuIndex) {
			case 0:
				setState(107);
				break;
			case 1:
				setState(108);
				break;
			case 2:
				setState(1);
				break;
			case 3:
				if (!turnActive)
					open(8);
				break;
			}
		} else if (GameCanvas.isHeld(65536) || hitTestButton(null, 4)) {
			// Back resets the cursor so the menu reopens on its first entry.
			setState(256);
			menuIndex = 0;
		} else if (hitTestButton(null, 19)) {
			setState(107);
		} else if (hitTestButton(null, 20)) {
			setState(108);
		} else if (hitTestButton(null, 21)) {
			setState(1);
		}
	}

	/** Switches the screen state from the confirm and back keys. */
	private void handleConfirmKey() {
		if (GameCanvas.isHeld(49184)) {
			setState(107);
		} else if (GameCanvas.isHeld(65536) || hitTestButton(null, 4)) {
			setState(101);
		} else if (GameCanvas.isHeld(64)) {
			setState(108);
		}
	}

	private void handleMoveKeysA() {
		// Holding key 1 leaves the player's state untouched for this frame.
		if (GameCanvas.isHeld(1))
			return;
		if (GameCanvas.isHeld(2) || hitTestButton(null, 10)) {
			player.setState((byte) 14);
		} else if (GameCanvas.isHeld(1028)) {
			player.setState((byte) 14);
		} else if (GameCanvas.isHeld(8) || hitTestButton(null, 11)) {
			player.setFacingLeft(true);
			player.setState((byte) 15);
		} else if (GameCanvas.isPressed(16416)) {
			player.setState((byte) 18);
		} else if (GameCanvas.isHeld(8256)) {
			player.setFacingLeft(true);
			player.stepForward();
			player.setState((byte) 9);
		} else if (GameCanvas.isPressed(4112)) {
			player.stepForward();
		} else if (GameCanvas.isHeld(128)) {
			// nothing
		} else if (GameCanvas.isPressed(2304)) {
			player.setState((byte) 62);
		} else if (!(GameCanvas.isHeld(512) || GameCanvas.isHeld(262144) || GameCanvas.isHeld(131072))) {
			player.setState((byte) 66);
		}
	}

	private void updateUpA() {
		if (GameCanvas.isPressed(4112)) {
			player.stepForward();
		} else if (GameCanvas.isPressed(8256)) {
			// The facing flag is set before stepForward runs.
			player.setFacingLeft(true);
			player.stepForward();
		}
	}

	/** Counterpart of updateUpA that clears the facing flag instead. */
	private void updateDownA() {
		if (GameCanvas.isPressed(4112)) {
			player.stepForward();
			// The facing flag is cleared only after stepForward has run.
			player.setFacingLeft(false);
		} else if (GameCanvas.isPressed(8256)) {
			player.stepForward();
		}
	}

	private void updateUpB() {
		if (GameCanvas.isPressed(4112)) {
			player.stepForward();
		} else if (GameCanvas.isPressed(8256)) {
			player.setFacingLeft(true);
			player.stepForward();
		}
	}

	private void updateDownB() {
		if (GameCanvas.isPressed(4112)) {
			player.stepForward();
			player.setFacingLeft(false);
		} else if (GameCanvas.isPressed(8256)) {
			player.stepForward();
		}
	}

	private void updateLeftA() {
		if (GameCanvas.isPressed(4112)) {
			player.stepForward();
		} else if (GameCanvas.isPressed(8256)) {
			player.setFacingLeft(true);
			player.stepForward();
		}
	}

	private void updateRightA() {
		if (GameCanvas.isPressed(4112)) {
			player.stepForward();
			player.setFacingLeft(false);
		} else if (GameCanvas.isPressed(8256)) {
			player.stepForward();
		}
	}

	private void updateLeftB() {
		if (GameCanvas.isPressed(4112)) {
			player.stepForward();
		} else if (GameCanvas.isPressed(8256)) {
			player.setFacingLeft(true);
			player.stepForward();
		}
	}

	private void updateRightB() {
		if (GameCanvas.isPressed(4112)) {
			player.stepForward();
			player.setFacingLeft(false);
		} else if (GameCanvas.isPressed(8256)) {
			player.stepForward();
		}
	}

	/** Draws the whole scene into the back buffer. */
	private void render() {
		// Layers are drawn back to front: the level first, the digit font last and on top.
		Graphics g = backBuffer.getGraphics();
		level.paint(g);
		drawEnemies(g);
		drawOverlays(g);
		drawActors(g);
		// The player is drawn over enemies, overlays and other actors, but under effects.
		player.drawAt(g, animFrame);
		drawEffects(g);
		digitFont.draw(screenWidth / 2, screenHeight, 17, 0, g);
	}

	/** Draws the three status bars of the player. */
	private void drawHud2() {
		if (super.status != 256 || super.status != 52 || super.status != 112 || super.status != 112 || super.status != 8)
			return;

		screenGraphics.setColor(222, 134, 47);
		// Each bar is a one-pixel line whose length equals the percentage, e.g. healthPercent 40
		// draws from x 63 to x 103.
		screenGraphics.drawLine(63, 5, player.healthPercent() + 63, 5);

		screenGraphics.setColor(93, 173, 228);
		screenGraphics.drawLine(63, 14, player.attackPercent() + 63, 14);

		screenGraphics.setColor(252, 250, 117);
		// The speed bar starts at x 22 rather than 63.
		screenGraphics.drawLine(22, 38, player.speedPercent() + 22, 38);
	}

	private void handleActionKeys() {
		if (GameCanvas.isHeld(1) || hitTestButton(null, 7)) {
			// Weapon level gates each trigger: 1 or more for trigger0, 2 or more for trigger1, 3
			// or more for trigger2, and exactly 4 for trigger3.
			if (player.currentWeapon.level >= 3)
				checkTrigger2();
			return;
		}
		if (GameCanvas.isHeld(2) || hitTestButton(null, 10)) {
			player.setState((byte) 14);
			return;
		}
		if (GameCanvas.isHeld(1028)) {
			player.setState((byte) 6);
			return;
		}
		if (GameCanvas.isHeld(8) || hitTestButton(null, 11)) {
			player.setFacingLeft(true);
			player.setState((byte) 15);
			return;
		}
		if (GameCanvas.isPressed(16416)) {
			// In debugMode, capCharge and attackRange are overwritten only while turnActive.
			// render() runs at once so the back buffer shows the new state without waiting for the
			// next frame.
			if (debugMode) {
				if (turnActive) {
					player.capCharge = player.defense;
					player.attackRange = player.baseAttack;
				}
				setState(105);
				render();
			} else {
				player.setComboActive(true);
				player.setState((byte) 18);
			}
			return;
		}
		if (GameCanvas.isPressed(4112)) {
			player.stepForward();
			player.setState((byte) 2);
			return;
		}
		if (GameCanvas.isPressed(8256)) {
			player.setFacingLeft(true);
			player.stepForward();
			player.setState((byte) 3);
			return;
		}
		// While key 128 is held, the cooling toggle and trigger checks below are skipped for this
		// frame.
		if (GameCanvas.isHeld(128))
			return;

		if (GameCanvas.isPressed(2304)) {
			// Each press toggles cooling. Leaving it sets state 10; entering it sets state 62.
			if (player.isCooling()) {
				player.setCooling(false);
				player.setState((byte) 10);
				if (player.onSpecialTile()) {
					// The waypoint is 16 below mapY, e.g. mapY 100 gives 116. The short cast wraps
					// if mapY + 16 exceeds 32767.
					player.setWaypoint((short) (player.mapY + 16));
				}
			} else {
				player.setCooling(true);
				player.setState((byte) 62);
			}
			return;
		}
		if (GameCanvas.isHeld(512) || hitTestButton(null, 5)) {
			if (player.currentWeapon.level >= 1)
				checkTrigger0();
			return;
		}
		if (GameCanvas.isHeld(262144) || hitTestButton(null, 6)) {
			if (player.currentWeapon.level >= 2)
				checkTrigger1();
			return;
		}
		if (GameCanvas.isHeld(131072) || hitTestButton(null, 8)) {
			if (player.currentWeapon.level == 4)
				checkTrigger3();
			return;
		}
	}

	/** Counterpart of handleActionKeys for the other facing. */
	private void handleAltActionKeys() {
		if (GameCanvas.isHeld(1) || hitTestButton(null, 7)) {
			if (player.currentWeapon.level >= 3)
				checkTrigger2();
			return;
		}
		if (GameCanvas.isHeld(2) || hitTestButton(null, 10)) {
			player.setFacingLeft(false);
			player.setState((byte) 14);
			return;
		}
		if (GameCanvas.isHeld(1028)) {
			player.setState((byte) 7);
			return;
		}
		if (GameCanvas.isHeld(8) || hitTestButton(null, 11)) {
			player.stepForward();
			player.setState((byte) 15);
			return;
		}
		if (GameCanvas.isPressed(4112)) {
			player.setFacingLeft(false);
			player.stepForward();
			player.setState((byte) 2);
			return;
		}
		if (GameCanvas.isPressed(16416)) {
			if (debugMode) {
				if (turnActive) {
					player.capCharge = player.defense;
					player.attackRange = player.baseAttack;
				}
				setState(105);
				render();
			} else {
				player.setComboActive(true);
				player.setState((byte) 19);
			}
			return;
		}
		if (GameCanvas.isPressed(8256)) {
			player.stepForward();
			player.setState((byte) 3);
			return;
		}
		if (GameCanvas.isHeld(128))
			return;

		if (GameCanvas.isPressed(2304)) {
			if (player.isCooling()) {
				player.setCooling(false);
				player.setState((byte) 11);
				if (player.onSpecialTile()) {
					player.setWaypoint((short) (player.mapY + 16));
				}
			} else {
				player.setCooling(true);
				player.setState((byte) 63);
			}
			return;
		}
		if (GameCanvas.isHeld(512) || hitTestButton(null, 5)) {
			if (player.currentWeapon.level >= 1)
				checkTrigger0();
			return;
		}
		if (GameCanvas.isHeld(262144) || hitTestButton(null, 6)) {
			if (player.currentWeapon.level >= 2)
				checkTrigger1();
			return;
		}
		if (GameCanvas.isHeld(131072) || hitTestButton(null, 8)) {
			if (player.currentWeapon.level == 4)
				checkTrigger3();
			return;
		}
	}

	private void handleSkillKeys() {
		if (GameCanvas.isHeld(4112)) {
			player.stepForward();
			player.setState((byte) 2);
			return;
		}
		if (GameCanvas.isHeld(8256)) {
			player.setFacingLeft(true);
			player.stepForward();
			player.setState((byte) 3);
			return;
		}
		// A press of 2304 leaves the state unchanged instead of idling.
		if (GameCanvas.isPressed(2304))
			return;
		player.setState((byte) 1);
	}

	/**
	 * Uses the same key chain as handleSkillKeys, but clears facing before stepping and idles to
	 * state 0 instead of 1.
	 */
	private void handleItemKeys() {
		if (GameCanvas.isHeld(4112)) {
			player.setFacingLeft(false);
			player.stepForward();
			player.setState((byte) 2);
			return;
		}
		if (GameCanvas.isHeld(8256)) {
			player.stepForward();
			player.setState((byte) 3);
			return;
		}
		if (GameCanvas.isPressed(2304))
			return;
		player.setState((byte) 0);
	}

	private void handleGuardKeys() {
		if (GameCanvas.isHeld(1))
			return;
		if (GameCanvas.isHeld(2) || hitTestButton(null, 10)) {
			player.setState((byte) 14);
		} else if (GameCanvas.isHeld(1028)) {
			player.setState((byte) 14);
		} else if (GameCanvas.isHeld(8) || hitTestButton(null, 11)) {
			player.setFacingLeft(true);
			player.setState((byte) 15);
		} else if (GameCanvas.isPressed(16416)) {
			if (debugMode) {
				if (turnActive) {
					player.capCharge = player.defense;
					player.attackRange = player.baseAttack;
				}
				setState(105);
				render();
			} else {
				player.setState((byte) 18);
			}
		} else if (GameCanvas.isHeld(8256)) {
			player.setFacingLeft(true);
			player.stepForward();
			player.setState((byte) 3);
		} else if (GameCanvas.isPressed(4112)) {
			player.stepForward();
		} else if (GameCanvas.isHeld(128))
			return;
		else if (GameCanvas.isPressed(2304)) {
			player.setState((byte) 62);
		} else if (!(GameCanvas.isHeld(512) || GameCanvas.isHeld(262144) || GameCanvas.isHeld(131072))) {
			// Falls back to state 1 only when no trigger key is held.
			player.setState((byte) 1);
		}
	}

	private void handleWaitKeys() {
		if (GameCanvas.isHeld(1))
			return;
		if (GameCanvas.isHeld(2) || hitTestButton(null, 10)) {
			player.setFacingLeft(false);
			player.setState((byte) 14);
		} else if (GameCanvas.isHeld(1028)) {
			player.setState((byte) 15);
		} else if (GameCanvas.isHeld(8) || hitTestButton(null, 11)) {
			player.setState((byte) 15);
		} else if (GameCanvas.isPressed(16416)) {
			if (debugMode) {
				if (turnActive) {
					player.capCharge = player.defense;
					player.attackRange = player.baseAttack;
				}
				setState(105);
				render();
			} else {
				player.setState((byte) 19);
			}
		} else if (GameCanvas.isHeld(4112)) {
			player.setFacingLeft(false);
			player.stepForward();
			player.setState((byte) 2);
		} else if (GameCanvas.isPressed(8256)) {
			player.stepForward();
		} else if (GameCanvas.isHeld(128))
			return;
		else if (GameCanvas.isPressed(2304)) {
			player.setState((byte) 63);
		} else if (!(GameCanvas.isHeld(512) || GameCanvas.isHeld(262144) || GameCanvas.isHeld(131072))) {
			// Falls back to state 0 only when no trigger key is held.
			player.setState((byte) 0);
		}
	}

	/** Advances the combo when the actor's frame matches the expected step. */
	private void handleAttackKeys() {
		// Key 2304 is checked first, so it overrides movement and combo input.
		if (GameCanvas.isPressed(2304)) {
			player.setState((byte) 62);
		} else if (GameCanvas.isPressed(8256)) {
			player.setFacingLeft(true);
			player.stepForward();
			player.setState((byte) 3);
		} else if (GameCanvas.isPressed(16416)) {
			if (player.isComboActive()) {
				// Advances comboIndex only when the actor's current frame equals the expected step
				// for this weapon type. comboIndex must stay below the length of that comboSteps
				// row, or the lookup throws ArrayIndexOutOfBoundsException.
				if (((TileActor) player).animFrame == player.comboSteps[player.currentWeapon.weaponType][player.comboIndex])
					player.comboIndex++;
			} else {
				player.setComboActive(true);
			}
		} else if (GameCanvas.isPressed(4112)) {
			player.stepForward();
			player.setState((byte) 2);
		} else if (GameCanvas.isPressed(16416) || player.isComboActive()) {
			// nothing
		} else {
			player.setState((byte) 1);
		}
	}

	private void handleDefendKeys() {
		if (GameCanvas.isPressed(2304)) {
			player.setState((byte) 63);
		} else if (GameCanvas.isPressed(4112)) {
			player.setFacingLeft(false);
			player.stepForward();
			player.setState((byte) 2);
		} else if (GameCanvas.isPressed(16416)) {
			// Same combo rule as handleAttackKeys: comboIndex must stay inside the comboSteps row
			// for the current weaponType.
			if (player.isComboActive()) {
				if (((TileActor) player).animFrame == player.comboSteps[player.currentWeapon.weaponType][player.comboIndex])
					player.comboIndex++;
			} else {
				player.setComboActive(true);
			}
		} else if (GameCanvas.isPressed(8256)) {
			player.stepForward();
			player.setState((byte) 3);
		} else if (GameCanvas.isPressed(16416) || player.isComboActive()) {
			// nothing
		} else {
			player.setState((byte) 0);
		}
	}

	private void handleEndTurnKeys() {
		// Direction input applies only while key 1 is not held.
		if (!GameCanvas.isHeld(1)) {
			if (GameCanvas.isHeld(2) || hitTestButton(null, 10)) {
				player.resetPower();
				player.setState((byte) 52);
			} else if (GameCanvas.isHeld(1028)) {
				player.resetPower();
				player.setState((byte) 50);
			} else if (GameCanvas.isHeld(8) || hitTestButton(null, 11)) {
				player.resetPower();
				player.setFacingLeft(true);
				player.setState((byte) 53);
			} else if (GameCanvas.isPressed(4112)) {
				player.stepForward();
			} else if (GameCanvas.isPressed(8256)) {
				player.setFacingLeft(true);
				player.stepForward();
				player.setState((byte) 7);
			} else if (GameCanvas.isHeld(128) || GameCanvas.isHeld(2304) || GameCanvas.isHeld(512) || GameCanvas.isHeld(262144)
					|| GameCanvas.isHeld(131072)) {
			}
		}
		// This check sits outside the isHeld(1) guard and runs after the direction chain, so state
		// 22 replaces any state set above in the same call.
		if (GameCanvas.isPressed(16416)) {
			player.setState((byte) 22);
		}
	}

	private void handleRetreatKeys() {
		if (!GameCanvas.isHeld(1)) {
			if (GameCanvas.isHeld(2) || hitTestButton(null, 10)) {
				player.resetPower();
				player.setFacingLeft(false);
				player.setState((byte) 52);
			} else if (GameCanvas.isHeld(1028)) {
				player.resetPower();
				player.setState((byte) 51);
			} else if (GameCanvas.isHeld(8) || hitTestButton(null, 11)) {
				player.resetPower();
				player.setState((byte) 53);
			} else if (GameCanvas.isPressed(4112)) {
				player.setFacingLeft(false);
				player.stepForward();
				player.setState((byte) 6);
			} else if (GameCanvas.isPressed(8256)) {
				player.stepForward();
			} else if (GameCanvas.isHeld(128) || GameCanvas.isHeld(2304) || GameCanvas.isHeld(512) || GameCanvas.isHeld(262144)
					|| GameCanvas.isHeld(131072)) {
			}
		}
		// Runs after the direction chain and even while key 1 is held, so state 23 wins over any
		// state set above.
		if (GameCanvas.isPressed(16416)) {
			player.setState((byte) 23);
		}
	}

	private void handleSpecialKeysA() {
		if (GameCanvas.isHeld(2) || hitTestButton(null, 10)) {
			player.resetPower();
			player.setState((byte) 52);
		} else if (GameCanvas.isHeld(1028)) {
			player.resetPower();
			player.setState((byte) 50);
		} else if (GameCanvas.isHeld(8) || hitTestButton(null, 11)) {
			player.resetPower();
			player.setFacingLeft(true);
			player.setState((byte) 53);
		} else if (GameCanvas.isPressed(4112)) {
			player.setState((byte) 6);
		} else if (GameCanvas.isPressed(8256)) {
			player.setFacingLeft(true);
			player.setState((byte) 7);
		}
		// Runs after the direction chain, so state 30 replaces whatever state the chain set in
		// this call.
		if (GameCanvas.isPressed(16416)) {
			player.setState((byte) 30);
		}
	}

	private void handleSpecialKeysB() {
		if (GameCanvas.isHeld(2) || hitTestButton(null, 10)) {
			player.setFacingLeft(false);
			player.resetPower();
			player.setState((byte) 52);
		} else if (GameCanvas.isHeld(1028)) {
			player.resetPower();
			player.setState((byte) 51);
		} else if (GameCanvas.isHeld(8) || hitTestButton(null, 11)) {
			player.resetPower();
			player.setState((byte) 53);
		} else if (GameCanvas.isPressed(4112)) {
			player.setFacingLeft(false);
			player.setState((byte) 6);
		} else if (GameCanvas.isPressed(8256)) {
			player.setState((byte) 7);
		}
		if (GameCanvas.isPressed(16416)) {
			player.setState((byte) 31);
		}
	}

	private void handleTargetKeysA() {
		if (GameCanvas.isHeld(2) || hitTestButton(null, 10)) {
			player.resetPower();
			player.setState((byte) 52);
		} else if (GameCanvas.isHeld(1028)) {
			player.resetPower();
			player.setState((byte) 50);
		} else if (GameCanvas.isHeld(8) || hitTestButton(null, 11)) {
			player.resetPower();
			player.setFacingLeft(true);
			player.setState((byte) 53);
		} else if (GameCanvas.isPressed(4112)) {
			player.stepForward();
		} else if (GameCanvas.isPressed(8256)) {
			player.setFacingLeft(true);
			player.stepForward();
			player.setState((byte) 11);
		}
		if (GameCanvas.isPressed(16416)) {
			player.setState((byte) 24);
		}
	}

	private void handleTargetKeysB() {
		if (GameCanvas.isHeld(2) || hitTestButton(null, 10)) {
			player.resetPower();
			player.setFacingLeft(false);
			player.setState((byte) 52);
		} else if (GameCanvas.isHeld(1028)) {
			player.resetPower();
			player.setState((byte) 51);
		} else if (GameCanvas.isHeld(8) || hitTestButton(null, 11)) {
			player.resetPower();
			player.setState((byte) 53);
		} else if (GameCanvas.isPressed(4112)) {
			player.setFacingLeft(false);
			player.stepForward();
			player.setState((byte) 10);
		} else if (GameCanvas.isPressed(8256)) {
			player.stepForward();
		}
		if (GameCanvas.isPressed(16416)) {
			player.setState((byte) 25);
		}
	}

	private void handleTargetKeysC() {
		if (GameCanvas.isHeld(2) || hitTestButton(null, 10)) {
			player.resetPower();
			player.setState((byte) 52);
		} else if (GameCanvas.isHeld(1028)) {
			player.resetPower();
			player.setState((byte) 50);
		} else if (GameCanvas.isHeld(8) || hitTestButton(null, 11)) {
			player.setFacingLeft(true);
			player.setState((byte) 53);
		} else if (GameCanvas.isPressed(4112)) {
			player.setState((byte) 10);
		} else if (GameCanvas.isPressed(8256)) {
			player.setFacingLeft(true);
			player.setState((byte) 11);
		}
		if (GameCanvas.isPressed(16416)) {
			player.setState((byte) 32);
		}
	}

	private void handleTargetKeysD() {
		if (GameCanvas.isHeld(2) || hitTestButton(null, 10)) {
			player.resetPower();
			player.setFacingLeft(false);
			player.setState((byte) 52);
		} else if (GameCanvas.isHeld(1028)) {
			player.resetPower();
			player.setState((byte) 51);
		} else if (GameCanvas.isHeld(8) || hitTestButton(null, 11)) {
			player.resetPower();
			player.setState((byte) 53);
		} else if (GameCanvas.isPressed(4112)) {
			player.setFacingLeft(false);
			player.setState((byte) 10);
		} else if (GameCanvas.isPressed(8256)) {
			player.setState((byte) 11);
		}
		if (GameCanvas.isPressed(16416)) {
			player.setState((byte) 33);
		}
	}

	/**
	 * Only key 8256 changes state here. Key 4112 steps without touching state, unless 16416 sets
	 * state 26 afterwards.
	 */
	private void handleFinishKeys() {
		if (GameCanvas.isPressed(4112)) {
			player.stepForward();
		} else if (GameCanvas.isPressed(8256)) {
			player.setFacingLeft(true);
			player.stepForward();
			player.setState((byte) 51);
		}
		if (GameCanvas.isPressed(16416)) {
			player.setState((byte) 26);
		}
	}
}
