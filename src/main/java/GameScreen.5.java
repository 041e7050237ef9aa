import engine.core.ui.AnimatedSprite;
import engine.core.ui.GameCanvas;
import engine.core.ui.MenuPanel;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class GameScreen extends GameCanvas {
	SplashScreen pageView;
	private static boolean fastMode = true;

	private static int cursorX = 0;
	private static int cursorY = 0;

	private int columnsDrawn;

	private int cursorIndex2;

	private String[] menuTexts;
	private int cursorIndex;
	private int lastKey2;
	static int animFrame;
	int counter;
	String[] helpText;
	String[] creditsText;
	Image logoImage;

	byte iconIndex;
	private boolean[] toggles;

	public static MapRenderer level;
	public static Player2 player;

	private AnimatedSprite animator;

	static boolean soundOn2;
	private Image background;

	private byte animTick;

	private byte fadeStage;

	private byte endReason;
	public static AnimatedSprite iconSheet;

	short cameraX;
	short cameraY;

	Player musicPlayer;
	byte currentTrack;

	static int halfHeight = GameCanvas.font.getHeight() / 2;
	MenuPanel textBox;

	private void updateScreen() {

		// The cursor is not updated while player.kind is 0–3 or 68–71, which are exactly the
		// states the tutorial switch below drives itself.
		if (player.kind != 1 && player.kind != 0 && player.kind != 2
				&& player.kind != 3 && player.kind != 68 && player.kind != 69 && player.kind != 70 && player.kind != 71) {
			updateCursor();
		}
		level.paint(GameCanvas.gfx);

		drawEnemies(GameCanvas.gfx);
		drawActors(GameCanvas.gfx);
		drawOverlays(GameCanvas.gfx);
		player.drawAt(GameCanvas.gfx, animFrame);

		drawEffects(GameCanvas.gfx);

		drawHud(GameCanvas.gfx);
		checkStageTransition();
		drawBoard();

		// true when the hero is tapped on screen
		boolean x = isPointInRect(cursorX, cursorY, ((TileActor) player).screenX - 21,
				((TileActor) player).screenY - 85 - 22, 42, 44);

		// Tutorial: each step waits for its key (or a tap on the hero) and then shows the next tip
		switch (this.cursorIndex) {
		// The first frame only sets up the tutorial: it moves cursorIndex to 1 and shows tip 0.
		// The steps themselves start on the next frame.
		case 0:
			this.cursorIndex = 1;
			this.lastKey2 = 0;
			this.textBox.setText((GameText.tutorialTips)[this.lastKey2], GameCanvas.screenWidth - 20, 60, GameCanvas.font);
			break;
		case 1:
			// lastKey2 is the tutorial step. It indexes both tutorialTips and the key-hint array
			// below, and it only ever moves forward by one.
			switch (this.lastKey2) {
			case 0:
				if ((GameCanvas.isKeyPressed(1028)) || (x)) {
					player.setState((byte) 7);
					this.lastKey2 = 1;
					this.textBox.setText((GameText.tutorialTips)[this.lastKey2], GameCanvas.screenWidth - 20, 60, GameCanvas.font);
				}
				break;
			case 1:
				switch (player.kind) {
				case 0:
					// The first press sets cooling and state 63. After the key is released (case
					// 63), the next press clears cooling and sets state 11. The step advances only
					// if the player is then ready, moving it 16 pixels down.
					if ((GameCanvas.isKeyDown(2304)) || (x)) {
						if (player.isCooling()) {
							player.setCooling(false);
							player.setState((byte) 11);
							if (player.isReady()) {
								player.moveToY((short) (player.mapY + 16));
								this.lastKey2 = 2;
								this.textBox.setText((GameText.tutorialTips)[this.lastKey2], GameCanvas.screenWidth - 20, 60, GameCanvas.font);
							}
						} else {
							player.setCooling(true);
							player.setState((byte) 63);
						}
					}
					break;
				case 63:
					if ((!GameCanvas.isKeyDown(2304)) || (x)) {
						player.setState((byte) 0);
					}
					break;
				}
				break;
			case 2:
				switch (player.kind) {
				case 0:
					if ((GameCanvas.isKeyDown(4112)) || (x)) {
						player.setFacing(false);
						player.move();
						player.setState((byte) 2);
					}
					break;
				case 2:
					player.move();
					if (player.isAnimationDone()) {
						player.setState((byte) 1);
						this.lastKey2 = 3;
						this.textBox.setText((GameText.tutorialTips)[this.lastKey2], GameCanvas.screenWidth - 20, 60, GameCanvas.font);
					}
					break;
				}
				break;
			case 3:
				switch (player.kind) {
				case 1:
					if ((GameCanvas.isKeyDown(8256)) || (x)) {
						player.setFacing(true);
						player.move();
						player.setState((byte) 3);
					}
					break;
				case 3:
					player.move();
					if (player.isAnimationDone()) {
						player.setState((byte) 0);
						this.lastKey2 = 4;
						this.textBox.setText((GameText.tutorialTips)[this.lastKey2], GameCanvas.screenWidth - 20, 60, GameCanvas.font);
					}
					break;
				}
				break;
			case 4:
				if ((GameCanvas.isKeyPressed(2)) || (x)) {
					player.setFacing(false);
					player.setState((byte) 14);
					this.lastKey2 = 5;
					this.textBox.setText((GameText.tutorialTips)[this.lastKey2], GameCanvas.screenWidth - 20, 60, GameCanvas.font);
				}
				break;
			case 5:
				if ((GameCanvas.isKeyPressed(8)) || (x)) {
					player.setFacing(true);
					player.setState((byte) 15);
					this.lastKey2 = 6;
					this.textBox.setText((GameText.tutorialTips)[this.lastKey2], GameCanvas.screenWidth - 20, 60, GameCanvas.font);
				}
				break;
			case 6:
				switch (player.kind) {
				case 0:
					if ((GameCanvas.isKeyPressed(16416)) || (x)) {
						player.setAttacking(true);
						player.setState((byte) 19);
					}
					break;
				case 19:
					if ((GameCanvas.isKeyDown(16416)) || (x)) {
						// The combo advances only when the current animation frame equals the step
						// stored for this weapon type and combo position. Holding the key on other
						// frames has no effect.
						if ((player.canCombo()) && (((TileActor) player).frame == player.comboSteps[player.currentWeapon.type][player.comboIndex])) {
							player.comboIndex++;
						}
					}
					if (player.isAnimationDone()) {
						player.setState((byte) 0);
						this.lastKey2 = 7;
						this.textBox.setText((GameText.tutorialTips)[this.lastKey2], GameCanvas.screenWidth - 20, 60, GameCanvas.font);
					}
					break;
				}
				break;
			case 7:
				switch (player.kind) {
				case 0:
					if ((GameCanvas.isKeyPressed(512)) || (x)) {
						checkTrigger0();
					}
					break;
				case 68:
					if (player.isAnimationDone()) {
						player.setState((byte) 0);
						this.lastKey2 = 8;
						this.textBox.setText((GameText.tutorialTips)[this.lastKey2], GameCanvas.screenWidth - 20, 60, GameCanvas.font);
					}
					break;
				}
				break;
			case 8:
				switch (player.kind) {
				case 0:
					if ((GameCanvas.isKeyPressed(262144)) || (x)) {
						checkTrigger1();
					}
					break;
				case 69:
					if (player.isAnimationDone()) {
						player.setState((byte) 0);
						this.lastKey2 = 9;
						this.textBox.setText((GameText.tutorialTips)[this.lastKey2], GameCanvas.screenWidth - 20, 60, GameCanvas.font);
					}
					break;
				}
				break;
			case 9:
				switch (player.kind) {
				case 0:
					if ((GameCanvas.isKeyPressed(1)) || (x)) {
						checkTrigger2();
					}
					break;
				case 70:
					if (player.isAnimationDone()) {
						player.setState((byte) 0);
						this.lastKey2 = 10;
						this.textBox.setText((GameText.tutorialTips)[this.lastKey2], GameCanvas.screenWidth - 20, 60, GameCanvas.font);
					}
					break;
				}
				break;
			case 10:
				switch (player.kind) {
				case 0:
					if ((GameCanvas.isKeyPressed(131072)) || (x)) {
						checkTrigger3();
					}
					break;
				case 71:
					if (player.isAnimationDone()) {
						// animFrame is static and is also passed to player.drawAt, so resetting it
						// here restarts that shared counter for the remaining steps.
						animFrame = 0;
						player.setState((byte) 0);
						this.lastKey2 = 11;
						this.textBox.setText((GameText.tutorialTips)[this.lastKey2], GameCanvas.screenWidth - 20, 60, GameCanvas.font);
					}
					break;
				}
				break;
			case 11:
				// Steps 11–13 advance on the key or on a tap of button 4. The button label is
				// redrawn every frame while waiting.
				if ((GameCanvas.isKeyPressed(16416)) || (hitTestButton(GameText.buttonLabels[4], 4))) {
					this.lastKey2 = 12;
					this.textBox.setText((GameText.tutorialTips)[this.lastKey2], GameCanvas.screenWidth - 20, 60, GameCanvas.font);
				}
				GameCanvas.gfx.setColor(16711680);
				drawLabel(GameText.buttonLabels[4], GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 75 + halfHeight, GameCanvas.font, 32,
						78, 76, 134, 228, 225, 33);
				break;
			case 12:
				if ((GameCanvas.isKeyPressed(16416)) || (hitTestButton(GameText.buttonLabels[4], 4))) {
					this.lastKey2 = 13;
					this.textBox.setText((GameText.tutorialTips)[this.lastKey2], GameCanvas.screenWidth - 20, 60, GameCanvas.font);
				}
				GameCanvas.gfx.setColor(16711680);
				drawLabel(GameText.buttonLabels[4], GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 75 + halfHeight, GameCanvas.font, 32,
						78, 76, 134, 228, 225, 33);
				break;
			case 13:
				if ((GameCanvas.isKeyPressed(16416)) || (hitTestButton(GameText.buttonLabels[4], 4))) {
					// Resetting cursorIndex makes the tutorial start again from tip 0 the next
					// time this screen runs. lastKey2 is still 13 here, so the last tip is set
					// once more.
					this.cursorIndex = 0;
					changeScreen(256);
					this.textBox.setText((GameText.tutorialTips)[this.lastKey2], GameCanvas.screenWidth - 20, 60, GameCanvas.font);
				}
				GameCanvas.gfx.setColor(16711680);
				drawLabel(GameText.buttonLabels[4], GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 75 + halfHeight, GameCanvas.font, 32,
						78, 76, 134, 228, 225, 33);
			}

			break;
		}

		this.textBox.paint(GameCanvas.gfx, 10, GameCanvas.screenHeight - 59, 0, 16252808);

		// key hint bubble above the hero
		if (((player.kind == 1) || (player.kind == 0)) && (this.lastKey2 < 11)) {
			// The clip is reset so the earlier drawing calls cannot cut off the bubble.
			GameCanvas.gfx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			// Three concentric fills with radii 12, 11 and 10 produce a two-pixel dark ring around
			// the coloured disc.
			fillCircle(0, ((TileActor) player).screenX, ((TileActor) player).screenY - 85, 12);
			fillCircle(0, ((TileActor) player).screenX, ((TileActor) player).screenY - 85, 11);
			fillCircle(11048218, ((TileActor) player).screenX, ((TileActor) player).screenY - 85, 10);

			GameCanvas.gfx.setColor(16777215);
			// There are 11 entries, one for each step 0–10. The lastKey2 < 11 test above keeps the
			// index in range.
			String[] ss = { "2", "8", "4", "6", "1", "3", "5", "9", "*", "0", "#" };

			GameCanvas.gfx.drawString(ss[this.lastKey2], ((TileActor) player).screenX,
			((TileActor) player).screenY - 85 + 10, 33);
		}
		// These are restored from their base values at the end of every frame.
		player.stepLeft = player.defense;
		player.attackRange = player.baseAttackRange;
	}

	private void drawSceneDrawer() {
		this.pageView.paintIntro(GameCanvas.gfx);
	}

	private void releaseImages() {
		this.background = null;
		this.animator = null;
	}

	/**
	 * The order matters: pickTip uses textBox, and releaseImages drops the title background and
	 * animator. updateTitle dereferences both, so they must be assigned again before the title is
	 * drawn.
	 */
	private void showTip() {
		changeScreen(16384);
		pickTip();
		releaseImages();
	}

	private void updateTitle() {
		int frameLimit = 6;
		GameCanvas.gfx.drawImage(background, 0, 0, 20);
		// animTick is a byte, so the post-increment wraps from 127 to -128. The & 0xFF turns that
		// back into 0–255; for example, -128 becomes 128.
		this.animator.drawAnimated(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 20, 0, this.animTick++ & 0xFF,
		0, GameCanvas.gfx);
		GameCanvas.gfx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		// fadeStage is the selected menu entry, 0–6. Entries 0 and 1 draw frames 0 and 1, entry 2
		// draws the more button, entry 3 draws the logo, and entries 4–6 draw frames 2–4.
		if (this.fadeStage < 2) {
			this.animator.drawFrame(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 20, this.fadeStage, 0, GameCanvas.gfx);
		} else if (this.fadeStage == 2) {
			this.pageView.paintMoreButton(GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 32, GameCanvas.gfx);
		} else if (this.fadeStage == 3) {
			GameCanvas.gfx.drawImage(this.logoImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 32, 33);
		} else {
			this.animator.drawFrame(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 20, this.fadeStage - 2, 0, GameCanvas.gfx);
		}

		if (GameCanvas.isKeyPressed(49184) || hitTestButton((String) null, 0)) {
			switch (this.fadeStage) {
			case 0:
				// endReason records which entry, 1 or 2, started the tip screen.
				this.endReason = 1;
				showTip();
				break;
			case 1:
				this.endReason = 2;
				showTip();
				break;
			case 2:
				changeScreen(131072);
				break;
			case 3:
				changeScreen(2097152);
				break;
			case 4:
				changeScreen(8);
				this.textBox.setText(this.helpText[0], GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 30, GameCanvas.font);
				break;
			case 5:
				changeScreen(32);
				this.textBox.setText(this.creditsText[0], GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 30, GameCanvas.font);
				break;
			case 6:
				changeScreen(4096);
			}

		} else if ((GameCanvas.isKeyPressed(5140)) || (hitTestButton((String) null, 1))) {
			// Moving up from 0 wraps to frameLimit (6). Moving down from 6 wraps to 0.
			this.fadeStage = ((byte) (this.fadeStage - 1));
			if (this.fadeStage < 0)
				this.fadeStage = ((byte) frameLimit);
		} else if ((GameCanvas.isKeyPressed(10560)) || (hitTestButton((String) null, 2))) {
			this.fadeStage = ((byte) (this.fadeStage + 1));
			if (this.fadeStage > frameLimit)
				this.fadeStage = 0;
		}
	}

	private void updateEmpty() {
	}

	private void drawLoading() {
		GameCanvas.gfx.setColor(0);
		GameCanvas.gfx.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		GameCanvas.gfx.setColor(16777215);
		GameCanvas.gfx.drawString(GameText.softKeyLabels[4], GameCanvas.screenWidth / 2, GameCanvas.screenHeight, 33);
		GameCanvas.gfx.drawString(GameText.softKeyLabels[1], GameCanvas.screenWidth, GameCanvas.screenHeight, 40);

		if (GameCanvas.isKeyPressed(65536))
			changeScreen(128);
	}

	private void handleSoundInput() {
		int maxIndex;
		// Without fastMode there is no sound row, so only rows 0 and 1 can be selected.
		// drawOptions likewise skips the sound icons.
		if (!fastMode ) {
			maxIndex = 1;
		} else {
			maxIndex = 2;
		}

		// Both up and down movement wrap around between 0 and maxIndex.
		if (GameCanvas.isKeyPressed(1028)) {
			if (this.iconIndex > 0)
				this.iconIndex = ((byte) (this.iconIndex - 1));
			else
				this.iconIndex = ((byte) maxIndex);
		} else if (GameCanvas.isKeyPressed(2304)) {
			if (this.iconIndex < maxIndex)
				this.iconIndex = ((byte) (this.iconIndex + 1));
			else
				this.iconIndex = 0;
		} else if (GameCanvas.isKeyPressed(12368)) {
			switch (this.iconIndex) {
			case 0:
				this.toggles[0] = (!this.toggles[0]);
				break;
			case 1:
				this.toggles[1] = (!this.toggles[1]);
				break;
			case 2:
				soundOn2 = !soundOn2;
			}

		} else if ((GameCanvas.isKeyPressed(49184)) || (hitTestButton((String) null, 3))) {
			// Confirming applies the sound setting: it starts the existing player, or loads the
			// current track first if there is none. A MediaException is only printed, and the
			// screen still changes to 128.
			if (soundOn2) {
				if (this.musicPlayer != null) {
					try {
						this.musicPlayer.start();
					} catch (MediaException e1) {
						e1.printStackTrace();
					}
				} else {
					playTrack(this.currentTrack);
					try {
						this.musicPlayer.start();
					} catch (MediaException e1) {
						e1.printStackTrace();
					}
				}
			} else if (this.musicPlayer != null)
				try {
					this.musicPlayer.stop();
				} catch (MediaException e) {
					e.printStackTrace();
				}

			changeScreen(128);
		} else {
			handleKey(0);
		}
	}

	private void drawOptions() {
		GameCanvas.clearScreen(0);
		iconSheet.drawFrame(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 0, 0, GameCanvas.gfx);
		if (fastMode)
			iconSheet.drawFrame(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 13, 0, GameCanvas.gfx);
		else {
			iconSheet.drawFrame(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 71, 0, GameCanvas.gfx);
		}

		if (this.toggles[0])
			iconSheet.drawFrame(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 41, 0, GameCanvas.gfx);
		else
			iconSheet.drawFrame(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 42, 0, GameCanvas.gfx);

		if (this.toggles[1])
			iconSheet.drawFrame(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 43, 0, GameCanvas.gfx);
		else
			iconSheet.drawFrame(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 44, 0, GameCanvas.gfx);

		if (fastMode) {
			if (soundOn2)
				iconSheet.drawFrame(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 45, 0, GameCanvas.gfx);
			else {
				iconSheet.drawFrame(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 46, 0, GameCanvas.gfx);
			}
		}

		// The highlight frame is 54 plus the selected row, so frames 54–56 must match rows 0–2.
		iconSheet.drawFrame(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 54 + this.iconIndex,
				0, GameCanvas.gfx);
		GameCanvas.gfx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		GameCanvas.gfx.fillRect(0, GameCanvas.screenHeight - GameCanvas.gfx.getFont().getHeight(),
				GameCanvas.gfx.getFont().charWidth('确') * 2,
				GameCanvas.gfx.getFont().getHeight());
		GameCanvas.gfx.setColor(16251781);
		GameCanvas.gfx.drawString("确定",
		0 - 0, GameCanvas.screenHeight - 0,
		Graphics.BOTTOM | Graphics.LEFT);
	}

	private void drawSettings() {
		GameCanvas.gfx.setColor(0);
		GameCanvas.gfx.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		GameCanvas.gfx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		GameCanvas.gfx.setColor(16252808);
		GameCanvas.gfx.drawString(GameText.softKeyLabels[5], GameCanvas.screenWidth / 2, GameCanvas.screenHeight, 33);
		GameCanvas.gfx.drawString(GameText.softKeyLabels[1], GameCanvas.screenWidth, GameCanvas.screenHeight, 40);
		this.textBox.paint(GameCanvas.gfx, 15, 20, 0, 16252808);
		this.textBox.update(1);

		if ((GameCanvas.isKeyPressed(1024)) || (GameCanvas.isKeyPressed(1028)))
			this.textBox.scroll(false);
		else if ((GameCanvas.isKeyPressed(2048)) || (GameCanvas.isKeyPressed(2304)))
			this.textBox.scroll(true);
		else if ((GameCanvas.isKeyPressed(65536)) || (hitTestButton(GameText.softKeyLabels[1], 1))) {
			// The offset is reset so the text starts at the top the next time it is opened.
			this.textBox.offset = 0;
			changeScreen(128);
		}
	}

	private void drawAbout() {
		GameCanvas.gfx.setColor(0);
		GameCanvas.gfx.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		GameCanvas.gfx.setColor(16252808);
		GameCanvas.gfx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		GameCanvas.gfx.drawString(GameText.softKeyLabels[6], GameCanvas.screenWidth / 2, GameCanvas.screenHeight, 33);

		GameCanvas.gfx.drawString(GameText.softKeyLabels[1], GameCanvas.screenWidth, GameCanvas.screenHeight, 40);
		this.textBox.paint(GameCanvas.gfx, 10, 10, 0, 16252808);

		if (GameCanvas.isKeyPressed(1024))
			this.textBox.scroll(false);
		else if (GameCanvas.isKeyPressed(2048))
			this.textBox.scroll(true);
		else if ((GameCanvas.isKeyPressed(65536)) || (hitTestButton(GameText.softKeyLabels[1], 1)))
			changeScreen(128);
	}

	private void pickTip() {
		int length = this.menuTexts.length;
		// nextInt() % length lies between -(length-1) and length-1, and abs maps it to
		// 0..length-1. For example, with length 8, -13 % 8 = -5, which becomes 5. menuTexts must
		// have more than 6 entries, because entry 6 is overwritten on every call.
		int abs = Math.abs(Actor.random.nextInt() % length);
		this.menuTexts[6] = "大怪只有通过绝杀模式才能消灭。";
		this.textBox.setText(this.menuTexts[abs], GameCanvas.screenWidth - 40, 70, GameCanvas.font);

		for (int i = 0; i < length; i++)
			System.out.println(i + this.menuTexts[i]);
	}

	public void checkHeroBounds() {
		// The comparisons are strict, so a position exactly at 0 or at the map width or height
		// still counts as inside. Each side gives its own endReason (3–6) and the same next screen
		// as showTip.
		if (player.mapX > level.getMapPixelWidth()) {
			this.endReason = 3;
			super.nextScreen = 16384;
			pickTip();
		} else if (player.mapX < 0) {
			this.endReason = 4;
			super.nextScreen = 16384;
			pickTip();
		} else if (player.mapY > level.getMapPixelHeight()) {
			this.endReason = 5;
			super.nextScreen = 16384;
			pickTip();
		} else if (player.mapY < 0) {
			// On level 6, leaving through the top does not end the run.
			if (level.levelId == 6)
				return;
			this.endReason = 6;
			super.nextScreen = 16384;
			pickTip();
		}
	}
}
