import game.engine.core.AnimatedSprite;
import game.engine.core.GameCanvas;
import game.engine.core.MenuPanel;
import game.engine.core.ResourceLoader;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Main game screen: routes per-frame input by player.action and screenState, draws the HUD and 8x8
 * board into backBuffer, and runs the pause, inventory, options and map-scroll menus.
 */
public class GameScreen extends GameCanvas {
  public static final byte LIMIT = 90;
  private static boolean pauseFlag = true;
  short boxX = 80;
  ResourceLoader resources = new ResourceLoader();
  private String[] lines;
  private String[] labels;
  private final int[][] displayTable;
  static final int[][] stateCodes = {{0, 51}, {0, 52}};
  private final int[][] skillTable;
  private final int[][] itemTable;
  static int animFrame;
  static short frameTick = 0;
  private int storedValue;
  int frameCounter2;
  byte selection;
  boolean toggle;
  byte charWidth;
  byte facing;
  int mapType;
  static byte timer2 = 0;
  static byte action = 0;
  String[] helpText;
  boolean open;
  boolean booleanValue;
  byte input;
  private boolean[] toggles;
  private final byte initialLevel;
  public static MapRenderer level;
  public static Player2 player;
  public static Inventory game;
  private AnimatedSprite animatedSprite;
  static boolean soundOn2;
  private Image cachedImage;
  private byte subState;
  public static AnimatedSprite digitFont;
  public static AnimatedSprite iconSheet;
  short scrollX;
  Image backBuffer;
  static byte pending = 0;
  byte slot;
  byte maxValue;
  private final byte startMode;
  Player musicPlayer;
  byte currentTrack;
  MenuPanel textBox;
  String[] mapLayout;
  String[] mapNames;
  static short[][] levelTable;
  static short[][] damageTable;
  static short[][] attackTable;
  static short[][] levelTable2;
  static short[][] itemTable2;
  public static int lastKey = 0;
  byte[] extraData;
  byte[] boxTile;
  private static boolean replay = false;

  private void resetCooldown() {
    currentTrack = 20;
    playTrack(currentTrack);
  }

  private void loadEndImage() {
    resources.open("/end");
    cachedImage = resources.readImage(0);
    resources.close();
  }

  /**
   * Tables are read by position 0 to 4, so the assignment order must match the block order in
   * "/goodsValue". buildIndexList runs last, after all five tables exist.
   */
  private void loadGoodsData(ResourceLoader loader) {
    int idx = 0;
    loader.open("/goodsValue");
    damageTable = loader.readTable(idx); idx++;
    levelTable = loader.readTable(idx); idx++;
    attackTable = loader.readTable(idx); idx++;
    levelTable2 = loader.readTable(idx); idx++;
    itemTable2 = loader.readTable(idx);
    buildIndexList();
  }

  private void loadMapLayout(ResourceLoader loader) {
    loader.open("/mapdata");
    mapLayout = loader.readStrings(184);
    loadMapAssets(loader);
  }

  /**
   * "/mapdata" is opened again here, so this also works when called on its own. String blocks 184
   * to 187 are fixed positions in that file.
   */
  private void loadMapAssets(ResourceLoader loader) {
    loader.open("/mapdata");
    mapNames = loader.readStrings(185);
    lines = loader.readStrings(186);
    labels = loader.readStrings(187);
  }

  private void loadPlaceholder(ResourceLoader loader) {}

  private void clearCursorSprite() {
    animatedSprite = null;
  }

  /**
   * Actions without a case do nothing here, but handleInput and updateCursor still run every
   * frame.
   */
  private void dispatchState() {
    switch (player.action) {
      case 0: handleMenuKeysB(); break;
      case 1: handleMenuKeysA(); break;
      case 2: handleConfirmKeys(); break;
      case 3: handleCancelKeys(); break;
      case 6: handleBackKeys(); break;
      case 7: handleFireKeys(); break;
      case 10: handleFinishKeys(); break;
      case 11: handleLevelKeys(); break;
      case 14: handleSkillKeys(); break;
      case 15: handleItemKeys(); break;
      case 16: handleWaitKeys(); break;
      case 17: handleAttackKeys(); break;
      case 18: handleDefendKeys(); break;
      case 19: handleEndTurnKeys(); break;
      case 22: handleMoveKeysA(); break;
      case 23: handleMoveKeysB(); break;
      case 24: handleGuardKeys(); break;
      case 25: handleRetreatKeys(); break;
      case 26: handleSpecialKeysA(); break;
      case 27: handleSpecialKeysB(); break;
      case 28: handleTargetKeysA(); break;
      case 29: handleTargetKeysB(); break;
      case 50: updateUpA(); break;
      case 51: updateDownA(); break;
      case 52: updateUpB(); break;
      case 53: updateDownB(); break;
      case 54: updateLeftA(); break;
      case 55: updateRightA(); break;
      case 56: updateLeftB(); break;
      case 57: updateRightB(); break;
      case 58: handleSpecialKeysC(); break;
      case 62: handleTargetKeysC(); break;
      case 63: handleTargetKeysD(); break;
      default: break;
    }
    handleInput();
    updateCursor();
  }

  /**
   * Draw order matters: map, actors, player, then fonts on top. The clip is reset to the full
   * screen before the bars, because the earlier draws may leave a smaller clip. Bar widths are
   * taken straight from the percent getters, so 100 fills 100 pixels.
   */
  private void drawHud() {
    Graphics graphics = backBuffer.getGraphics();
    level.paint(graphics);
    drawActors(graphics);
    player.drawAt(graphics, animFrame);
    digitFont.draw(screenWidth / 2, screenHeight, 17, 0, graphics);
    digitFont.draw(0, 0, 1, 0, graphics);
    graphics.setClip(0, 0, screenWidth, screenHeight);
    graphics.setColor(145, 22, 0);
    graphics.fillRect(63, 4, player.healthPercent(), 4);
    graphics.setColor(96, 112, 153);
    graphics.fillRect(63, 13, player.energyPercent(), 4);
    graphics.setColor(207, 192, 33);
    graphics.fillRect(22, 37, player.staminaPercent(), 4);
  }

  private void drawEmpty(Graphics graphics) {}

  private void drawBoard(Graphics graphics) {
    // The clip box starts 84 px left and 85 px above the screen centre, and the 8x8 cells are
    // drawn inside it.
    graphics.setClip(screenWidth / 2 - 84, screenHeight / 2 - 85, 170, 192);
    for (int col = 0; col < 8; col++) {
      for (int row = 0; row < 8; row++) {
        drawCell(col, row, 1);
      }
    }
  }

  private void drawBoardOverlay(Graphics graphics) {
    graphics.setClip(screenWidth / 2 - 84, screenHeight / 2 - 88, 170, 180);
    for (int col = 0; col < 8; col++) {
      for (int row = 0; row < 8; row++) {
        drawCell(col, row, 2);
      }
    }
    iconSheet.draw(screenWidth / 2, screenHeight / 2, 60, 0, graphics);
  }

  private void handleInput() {
    // None of these actions run while screenState is 52. The first two return to state 101 (board
    // view) or state 100 (map scroll).
    if (isHeld(32768) || hitTestButton((String) null, 3)) {
      if (super.screenState != 52) {
        drawHud();
        drawBoard(backBuffer.getGraphics());
        super.screenState = 101;
      }
    } else if (isHeld(65536) || hitTestButton((String) null, 4)) {
      if (super.screenState != 52) {
        level.setScrollX(level.cursorCol);
        // The scroll is centred on the cursor, with the row shifted down by 15.
        level.setScrollY((short) (level.cursorRow + 15));
        super.screenState = 100;
      }
    } else if (isPressed(128) || hitTestButton((String) null, 9)) {
      player.reloadWeapon();
    }
  }

  private void handleMenuInputOnGame() {
    if (!open) {
      // The slot index wraps within 0..maxValue. Left and right keys (4112 and 8256) are ignored
      // in this menu.
      if (isPressed(1028)) {
        slot--;
        if (slot < 0) {
          slot = maxValue;
        }
      } else if (!isPressed(4112) && !isPressed(8256)) {
        if (isPressed(2304)) {
          slot++;
          if (slot > maxValue) {
            slot = 0;
          }
        } else if (isPressed(49184) || hitTestButton((String) null, 3)) {
          switch (slot) {
            case 0:
              setState(102);
              drawHud();
              drawBoardOverlay(backBuffer.getGraphics());
              break;
            case 1:
              setState(106);
              textBox.showText(helpText[0], 165, 180, textColor);
              break;
            case 2:
              // The snapshot must be taken before state 109, because the options screen edits
              // toggles and soundOn2 and uses this copy on cancel.
              saveOptions();
              setState(109);
              break;
            case 3:
              open = true;
              break;
            case 4:
              open = true;
              break;
          }
        } else if (isPressed(65536) || hitTestButton((String) null, 4)) {
          slot = 0;
          setState(256);
        }
      }
      // Touch buttons 25 to 28 are checked even after a key was handled in the same frame. They do
      // the same as slots 0 to 3.
      if (hitTestButton((String) null, 25)) {
        setState(102);
        drawHud();
        drawBoardOverlay(backBuffer.getGraphics());
      } else if (hitTestButton((String) null, 26)) {
        setState(106);
        textBox.showText(helpText[0], 165, 180, textColor);
      } else if (hitTestButton((String) null, 27)) {
        saveOptions();
        setState(109);
      } else if (hitTestButton((String) null, 28)) {
        open = true;
      }
    } else {
      if (isPressed(49184) || hitTestButton((String) null, 17)) {
        setState(50);
        slot = 0;
        open = false;
      } else if (isPressed(65536) || hitTestButton((String) null, 18)) {
        open = false;
      }
    }
  }

  private void saveOptions() {
    toggles[0] = player.alertEnabled;
    toggles[1] = player.alertOn;
    toggles[2] = soundOn2;
  }

  private void handleVolumeInput() {
    if (isPressed(1028)) {
      // Both scroll axes stay within 0..60.
      if (level.scrollY > 0) {
        level.scrollY--;
      }
    } else if (isPressed(4112)) {
      if (level.scrollX > 0) {
        level.scrollX--;
      }
    } else if (isPressed(8256)) {
      if (level.scrollX < 60) {
        level.scrollX++;
      }
    } else if (isPressed(2304)) {
      if (level.scrollY < 60) {
        level.scrollY++;
      }
    } else if (isPressed(65536) || hitTestButton(GameText.messages[1], 1)) {
      setState(256);
    }
  }

  private void handleSelectionInput() {
    // selection is the tab index, 0 to 3. Left and right wrap through the tabs.
    switch (selection) {
      case 0:
        if (!game.paused) {
          // pending 1 counts frames and pending 2 just waits; both end on confirm.
          if (pending == 0) {
            if (isPressed(4112)) {
              facing = (byte) -charWidth;
              game.originX = game.centerX;
              game.selected = 0;
              // Inside case 0, selection is always 0, so this always wraps to 3.
              if (selection > 0) {
                selection--;
              } else {
                selection = 3;
              }
            } else if (isPressed(8256)) {
              facing = (byte) -charWidth;
              game.originX = game.centerX;
              game.selected = 0;
              if (selection < 3) {
                selection++;
                // Column 3 of the weapon's row sets mapType: 2 gives 0, 5 gives 1, 0 gives 2, and
                // 1 gives 3. Any other value leaves mapType unchanged.
                if (damageTable[player.currentWeapon.index][3] == 2) {
                  mapType = 0;
                } else if (damageTable[player.currentWeapon.index][3] == 5) {
                  mapType = 1;
                } else if (damageTable[player.currentWeapon.index][3] == 0) {
                  mapType = 2;
                } else if (damageTable[player.currentWeapon.index][3] == 1) {
                  mapType = 3;
                }
              } else {
                selection = 0;
              }
            } else if (isPressed(1028)) {
              // originX moves in steps of 25 between centerX and centerX+50. Wrapping to the last
              // slot jumps straight to centerX+50.
              if (game.originX > game.centerX) {
                game.originX -= 25;
              }
              if (game.selected > 0) {
                game.selected--;
                facing = (byte) -charWidth;
              } else {
                game.selected = (byte) (game.slots.size() - 1);
                game.originX = game.centerX + 50;
              }
            } else if (isPressed(2304)) {
              if (game.selected < game.slots.size() - 1) {
                game.selected++;
                facing = (byte) -charWidth;
              } else {
                game.selected = 0;
                game.originX = game.centerX;
              }
              if (game.originX < game.centerX + 50 && game.selected > 0) {
                game.originX += 25;
              }
            } else if (isPressed(49184) || hitTestButton((String) null, 3)) {
              // Confirm enters the item-action phase (game.paused). Kind 1 items start in mode 0,
              // all others in mode 1.
              if (game.selected < game.slots.size()) {
                if (!game.paused) {
                  game.paused = true;
                }
                if (game.kindAt(game.selected) == 1) {
                  game.cursorMode = 0;
                } else {
                  game.cursorMode = 1;
                }
              }
            } else if (isPressed(65536) || hitTestButton((String) null, 4)) {
              drawHud();
              drawBoard(backBuffer.getGraphics());
              setState(101);
              game.selected = 0;
              game.originX = game.centerX;
              facing = (byte) -charWidth;
            }
          } else if (pending == 1) {
            frameCounter2++;
            if (isPressed(49184)) {
              pending = 0;
            }
          } else if (pending == 2) {
            if (isPressed(49184)) {
              pending = 0;
            }
          }
        } else if (!game.dirty) {
          if (isPressed(1028)) {
            // Items held as current, alt or secondary weapon cannot change action. The return also
            // skips handleKey(4) for this frame.
            if (game.slots.elementAt(game.selected) != player.currentWeapon
                && game.slots.elementAt(game.selected) != player.altWeapon
                && game.slots.elementAt(game.selected) != player.secondaryWeapon) {
              // cursorMode cycles 0 to 2. Kind 1 items skip mode 1 and kind 2 items skip mode 0,
              // so each kind moves between only two modes.
              game.cursorMode--;
              if (game.cursorMode < 0) game.cursorMode = 2;
              if (game.kindAt(game.selected) == 1 && game.cursorMode == 1) {
                game.cursorMode = 0;
              } else if (game.kindAt(game.selected) == 2 && game.cursorMode == 0) {
                game.cursorMode = 2;
              }
            } else {
              // equipped items keep their action; skip the key handling below
              return;
            }
          } else if (isPressed(2304)) {
            if (game.slots.elementAt(game.selected) != player.currentWeapon
                && game.slots.elementAt(game.selected) != player.altWeapon
                && game.slots.elementAt(game.selected) != player.secondaryWeapon) {
              game.cursorMode++;
              if (game.cursorMode > 2) game.cursorMode = 0;
              if (game.kindAt(game.selected) == 1 && game.cursorMode == 1) {
                game.cursorMode = 2;
              } else if (game.kindAt(game.selected) == 2 && game.cursorMode == 0) {
                game.cursorMode = 1;
              }
            } else {
              return;
            }
          } else if (isPressed(49184) || hitTestButton((String) null, 3)) {
            switch (game.cursorMode) {
              case 0:
              case 1:
                // When applySlot reports true and the cursor is not on the first entry, the cursor
                // steps back one entry and the view scrolls with it.
                if (game.applySlot(game.selected, player)) {
                  if (game.selected > 0) {
                    game.selected--;
                    if (game.originX > game.centerX) {
                      game.originX -= 25;
                    }
                  }
                }
                game.paused = false;
                game.dirty = false;
                break;
              case 2:
                // Mode 2 does not discard yet; it only opens the confirmation.
                game.dirty = true;
                break;
            }
            clampCursor();
          } else if (isPressed(65536) || hitTestButton((String) null, 4)) {
            game.paused = false;
          }
        } else if (isPressed(49184) || hitTestButton((String) null, 17)) {
          game.removeSlot(game.selected);
          // If the removed entry was the last one, selected now equals size and must step back.
          // originX is pulled back only while selected is 1 or 2.
          if (game.selected == game.slots.size()) {
            if (game.selected > 0 && game.selected < 3) {
              game.originX -= 25;
            }
            if (game.selected > 0) {
              game.selected--;
            }
          }
          game.paused = false;
          game.dirty = false;
          clampCursor();
        } else if (isPressed(65536) || hitTestButton((String) null, 18)) {
          game.paused = false;
          game.dirty = false;
        }
        break;
      case 1:
        if (isPressed(4112)) {
          facing = (byte) -charWidth;
          game.originX = game.centerX;
          game.kindCode = 0;
          if (selection > 0) {
            selection--;
          } else {
            selection = 3;
          }
        } else if (isPressed(8256)) {
          facing = (byte) -charWidth;
          game.originX = game.centerX;
          game.kindCode = 0;
          if (selection < 3) {
            selection++;
          } else {
            selection = 0;
          }
        } else if (isPressed(1028)) {
          facing = (byte) -charWidth;
          if (game.kindCode > 0) {
            game.kindCode--;
          }
          if (game.originX > game.centerX) {
            game.originX -= 25;
          }
        } else if (isPressed(2304)) {
          facing = (byte) -charWidth;
          if (game.kindCode < 3) {
            game.kindCode++;
          }
          if (game.originX < game.centerX + 50 && game.kindCode > 0) {
            game.originX += 25;
          }
        } else if (!isPressed(49184)) {
          if (isPressed(65536) || hitTestButton((String) null, 4)) {
            selection = 0;
            drawHud();
            drawBoard(backBuffer.getGraphics());
            setState(101);
          }
        }
        break;
      case 2:
        if (isPressed(4112)) {
          if (selection > 0) {
            selection--;
            if (damageTable[player.currentWeapon.index][3] == 2) {
              mapType = 0;
            } else if (damageTable[player.currentWeapon.index][3] == 5) {
              mapType = 1;
            } else if (damageTable[player.currentWeapon.index][3] == 0) {
              mapType = 2;
            } else if (damageTable[player.currentWeapon.index][3] == 1) {
              mapType = 3;
            }
          } else {
            selection = 3;
          }
        } else if (isPressed(8256)) {
          if (selection < 3) {
            selection++;
          } else {
            selection = 0;
          }
        } else if (!isPressed(1028)) {
          if (!isPressed(2304)) {
            if (!isPressed(49184)) {
              if (isPressed(65536) || hitTestButton((String) null, 4)) {
                selection = 0;
                drawHud();
                drawBoard(backBuffer.getGraphics());
                setState(101);
              }
            }
          }
        }
        break;
      case 3:
        if (!booleanValue) {
          if (isPressed(4112)) {
            facing = (byte) -charWidth;
            game.originX = game.centerX;
            if (selection > 0) {
              selection--;
            } else {
              selection = 3;
            }
            action = 0;
          } else if (isPressed(8256)) {
            facing = (byte) -charWidth;
            game.originX = game.centerX;
            if (selection < 3) {
              selection++;
            } else {
              selection = 0;
            }
            action = 0;
          } else if (isPressed(1028)) {
            // timer2 is the entry count, and action indexes 0..timer2-1. With no entries, nothing
            // moves. Wrapping to the last entry sets originX to centerX + 25*(timer2-1), capped at
            // +100. For example, timer2 = 3 gives action 2 and centerX+50.
            if (timer2 > 0) {
              if (game.originX > game.centerX) {
                game.originX -= 25;
              }
              if (action > 0) {
                action--;
                facing = (byte) -charWidth;
              } else {
                action = (byte) (timer2 - 1);
                if (timer2 == 2) {
                  game.originX = game.centerX + 25;
                } else if (timer2 == 3) {
                  game.originX = game.centerX + 50;
                } else if (timer2 == 4) {
                  game.originX = game.centerX + 75;
                } else if (timer2 >= 5) {
                  game.originX = game.centerX + 100;
                }
              }
            }
          } else if (isPressed(2304)) {
            if (timer2 > 0) {
              if (action < timer2 - 1) {
                action++;
                facing = (byte) -charWidth;
              } else {
                action = 0;
                game.originX = game.centerX;
              }
              if (game.originX < game.centerX + 100 && action > 0) {
                game.originX += 25;
              }
            }
          } else if (isPressed(49184) || hitTestButton((String) null, 3)) {
            if (timer2 > 0) {
              booleanValue = true;
              // booleanValue means the text box for the chosen entry is open. Up and down then
              // only hide or show it, and back closes it.
              textBox.showText(GameText.choices[action], 136, 80, textColor);
            }
          } else if (isPressed(65536) || hitTestButton((String) null, 4)) {
            if (booleanValue) {
              booleanValue = false;
            } else {
              selection = 0;
              drawHud();
              drawBoard(backBuffer.getGraphics());
              setState(101);
            }
          }
        } else {
          if (isPressed(1028)) {
            textBox.setVisible(false);
          } else if (isPressed(2304)) {
            textBox.setVisible(true);
          } else if (isPressed(65536) || hitTestButton((String) null, 4)) {
            booleanValue = false;
          }
        }
        break;
    }
    handleKey(4);
  }

  private void handleDialogInput() {
    if (isPressed(1024) || isPressed(1028)) {
      textBox.setVisible(false);
    } else if (isPressed(2048) || isPressed(2304)) {
      textBox.setVisible(true);
    } else if (isPressed(65536) || hitTestButton((String) null, 4)) {
      setState(101);
    } else {
      handleKey(1);
    }
  }

  private void handleOptionsInput() {
    int maxIndex = 2;
    // While pauseFlag is false, the list stops at row 1, so the sound row (2) cannot be reached.
    if (!pauseFlag) {
      maxIndex = 1;
    }
    if (isPressed(1028)) {
      if (input > 0) {
        input--;
      } else {
        input = (byte) maxIndex;
      }
    } else if (isPressed(2304)) {
      if (input < maxIndex) {
        input++;
      } else {
        input = 0;
      }
    } else if (isPressed(12368)) {
      switch (input) {
        case 0:
          toggles[0] = !toggles[0];
          break;
        case 1:
          toggles[1] = !toggles[1];
          break;
        case 2:
          soundOn2 = !soundOn2;
          break;
      }
    } else if (isPressed(49184) || hitTestButton((String) null, 3)) {
      // start is called right after playTrack, so playTrack must leave musicPlayer non-null. Media
      // errors are only printed, and the screen still returns to state 101.
      if (soundOn2) {
        if (musicPlayer != null) {
          try {
            musicPlayer.start();
          } catch (MediaException e) {
            e.printStackTrace();
          }
        } else {
          playTrack(currentTrack);
          try {
            musicPlayer.start();
          } catch (MediaException e) {
            e.printStackTrace();
          }
        }
      } else if (musicPlayer != null) {
        try {
          musicPlayer.stop();
        } catch (MediaException e) {
          e.printStackTrace();
        }
      }
      player.alertEnabled = toggles[0];
      player.alertOn = toggles[1];
      setState(101);
    } else if (isPressed(65536) || hitTestButton((String) null, 4)) {
      // Cancel restores soundOn2 from the snapshot but still copies toggles[0] and toggles[1] to
      // the player.
      player.alertEnabled = toggles[0];
      player.alertOn = toggles[1];
      soundOn2 = toggles[2];
      setState(101);
    } else {
      handleKey(0);
    }
  }
}
