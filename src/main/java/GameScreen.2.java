import game.core.ui.GameCanvas;
import game.core.ui.MenuPanel;

public class GameScreen extends GameCanvas {
    private static boolean hasPremium = true;
    private static boolean active = false;
    byte menuIndex2;
    byte animFrame2;
    byte charWidth;
    byte facing;
    int mapType;
    /**
     * These counters are static, so every GameScreen shares the same item count and item
     * selection.
     */
    static byte itemCount = 0;
    static byte itemIndex2 = 0;
    byte lives;
    /**
     * lives indexes indexList, whose entries select damageTable rows on screen 2.
     */
    byte[] indexList;
    byte difficulty;
    byte buyCount;
    private int[] gridY;
    boolean choiceOpen;
    byte iconIndex;
    public static Player2 player;
    public static Inventory game;
    static boolean soundOn2;
    static byte pending = 0;
    MenuPanel textBox;
    /**
     * Rows are chosen through indexList entries or a weapon's typeIndex. Column 1 is checked
     * against player.maxLevel and column 3 selects mapType.
     */
    static short[][] damageTable;
    private static int maxLevel = 7;
    byte[] extraData;
    byte[] boxTile;

    // Handles a button press for the given screen; cursor columns sit 25 pixels apart from centerX.
    private void handleKey(int keyCode) {
        // Nothing responds while active is false. keyCode picks which screen's buttons are tested,
        // and hitTestButton is always called with a null label.
        if (active) {
            switch (keyCode) {
            case 0:
                // Buttons 29 to 31 pick a row in iconIndex, and 33 to 38 also set that row's flag.
                // Row 2 and soundOn2 react only while hasPremium is set.
                if (hitTestButton((String) null, 29)) {
                    iconIndex = 0;
                } else if (hitTestButton((String) null, 30)) {
                    iconIndex = 1;
                } else if (hitTestButton((String) null, 31)) {
                    if (hasPremium) {
                        iconIndex = 2;
                    }
                } else if (hitTestButton((String) null, 33)) {
                    iconIndex = 0;
                    player.alertEnabled = true;
                } else if (hitTestButton((String) null, 34)) {
                    iconIndex = 0;
                    player.alertEnabled = false;
                } else if (hitTestButton((String) null, 35)) {
                    iconIndex = 1;
                    player.alertOn = true;
                } else if (hitTestButton((String) null, 36)) {
                    iconIndex = 1;
                    player.alertOn = false;
                } else if (hitTestButton((String) null, 37)) {
                    if (hasPremium) {
                        iconIndex = 2;
                        soundOn2 = true;
                    }
                } else if (hitTestButton((String) null, 38) && hasPremium) {
                    iconIndex = 2;
                    soundOn2 = false;
                }
                break;
            case 1:
                if (hitTestButton((String) null, 39)) {
                    textBox.setEnabled(false);
                } else if (hitTestButton((String) null, 40)) {
                    textBox.setEnabled(true);
                }
                break;
            case 2:
                // difficulty is the step within this screen: 0 browses with the cursor, 1 adjusts
                // buyCount, and 2 waits for button 24 to return to browsing.
                switch(difficulty) {
                case 0:
                    if (hitTestButton((String) null, 43)) {
                        if (game.originX == game.centerX) {
                            // Tapping the column already under the cursor confirms it. The
                            // damageTable row picked through indexList[lives] has its column 1
                            // compared with player.maxLevel. The quantity step (1) opens when
                            // maxLevel covers it, and the message step (2) opens otherwise.
                            if (player.maxLevel >= (int)damageTable[(int)indexList[lives]][1]) {
                                difficulty = 1;
                            } else {
                                difficulty = 2;
                            }
                            // This break leaves the difficulty switch, not the key switch.
                            // Confirming therefore skips the cursor reset below, so originX and
                            // facing keep their values.
                            break;
                        } else if (game.originX == game.centerX + 25) {
                            // Tapping another column moves lives by the column distance, so lives
                            // keeps naming the entry under the cursor. For example, from the +50
                            // column, tapping the first column subtracts 2.
                            lives -= 1;
                        } else if (game.originX == game.centerX + 50) {
                            lives -= 2;
                        }
                        game.originX = game.centerX;
                        // facing is reset to -charWidth on each cursor move.
                        facing = (byte)(-charWidth);
                    } else if (hitTestButton((String) null, 44)) {
                        if (game.originX == game.centerX + 25) {
                            if (player.maxLevel >= (int)damageTable[(int)indexList[lives]][1]) {
                                difficulty = 1;
                            } else {
                                difficulty = 2;
                            }
                            break;
                        } else if (game.originX == game.centerX + 50) {
                            lives -= 1;
                        } else if (game.originX == game.centerX) {
                            lives += 1;
                        }
                        game.originX = game.centerX + 25;
                        facing = (byte)(-charWidth);
                    } else if (hitTestButton((String) null, 45)) {
                        if (game.originX == game.centerX + 50) {
                            if (player.maxLevel >= (int)damageTable[(int)indexList[lives]][1]) {
                                difficulty = 1;
                            } else {
                                difficulty = 2;
                            }
                            break;
                        } else if (game.originX == game.centerX + 25) {
                            lives += 1;
                        } else if (game.originX == game.centerX) {
                            lives += 2;
                        }
                        game.originX = game.centerX + 50;
                        facing = (byte)(-charWidth);
                    } else if (hitTestButton((String) null, 46)) {
                        // lives stops at 0. The cursor steps left until it reaches the first
                        // column, and further presses only change lives.
                        if (lives > 0) {
                            lives -= 1;
                            facing = (byte)(-charWidth);
                        }
                        if (game.originX > game.centerX) {
                            game.originX -= 25;
                        }
                    } else if (hitTestButton((String) null, 47)) {
                        // lives stops at the last index of indexList. Once the cursor reaches the
                        // third column, further presses scroll the list instead of moving the
                        // cursor.
                        if (lives < indexList.length - 1) {
                            lives += 1;
                            facing = (byte)(-charWidth);
                        }
                        // The cursor stays on the first column while lives is 0.
                        if (game.originX < game.centerX + 50 && lives > 0) {
                            game.originX += 25;
                        }
                    }
                    break;
                case 1:
                    if (hitTestButton((String) null, 41)) {
                        // Raising the count requires maxLevel to cover the value for one more
                        // unit. With a value of 30 and buyCount 2, maxLevel must be at least 90 to
                        // reach 3.
                        if (player.maxLevel >= (int)damageTable[(int)indexList[lives]][1] * (buyCount + 1)) {
                            buyCount += 1;
                        }
                    } else if (hitTestButton((String) null, 42) && buyCount > 1) {
                        buyCount -= 1;
                    }
                    break;
                case 2:
                    if (hitTestButton((String) null, 24)) {
                        difficulty = 0;
                    }
                    break;
                }
                break;
            case 3:
                switch(difficulty) {
                case 0:
                    if (hitTestButton((String) null, 43)) {
                        if (game.originX == game.centerX) {
                            // Confirming the current column hands the choice to selectCurrentSlot.
                            // Leaving through break keeps the cursor where it is.
                            selectCurrentSlot();
                            break;
                        } else if (game.originX == game.centerX + 25) {
                            lives -= 1;
                            game.selected -= 1;
                        } else if (game.originX == game.centerX + 50) {
                            lives -= 2;
                            game.selected -= 2;
                        }
                        facing = (byte)(-charWidth);
                        game.originX = game.centerX;
                    } else if (hitTestButton((String) null, 44)) {
                        if (game.originX == game.centerX + 25) {
                            selectCurrentSlot();
                            break;
                        } else if (game.originX == game.centerX + 50) {
                            lives -= 1;
                            game.selected -= 1;
                        } else if (game.originX == game.centerX) {
                            lives += 1;
                            game.selected += 1;
                        }
                        facing = (byte)(-charWidth);
                        game.originX = game.centerX + 25;
                    } else if (hitTestButton((String) null, 45)) {
                        if (game.originX == game.centerX + 50) {
                            selectCurrentSlot();
                            break;
                        } else if (game.originX == game.centerX + 25) {
                            lives += 1;
                            game.selected += 1;
                        } else if (game.originX == game.centerX) {
                            lives += 2;
                            game.selected += 2;
                        }
                        facing = (byte)(-charWidth);
                        game.originX = game.centerX + 50;
                    } else if (hitTestButton((String) null, 46)) {
                        // Screen 3 keeps lives and game.selected in step. The column buttons move
                        // both by the same amount, and the arrows copy game.selected into lives.
                        if (game.selected > 0) {
                            game.selected -= 1;
                            lives = game.selected;
                            facing = (byte)(-charWidth);
                        }
                        if (game.originX > game.centerX) {
                            game.originX -= 25;
                        }
                    } else if (hitTestButton((String) null, 47)) {
                        if (game.selected < game.slots.size() - 1) {
                            game.selected += 1;
                            lives = game.selected;
                            facing = (byte)(-charWidth);
                        }
                        if (game.originX < game.centerX + 50 && game.selected > 0) {
                            game.originX += 25;
                        }
                    }
                    break;
                case 1:
                    if (hitTestButton((String) null, 41)) {
                        // The count cannot exceed the slotId of the selected TileSlot. With slotId
                        // 3, buyCount stops at 3.
                        if (((TileSlot)game.slots.elementAt((int)game.selected)).slotId >= buyCount + 1) {
                            buyCount += 1;
                        }
                    } else if (hitTestButton((String) null, 42) && buyCount > 1) {
                        buyCount -= 1;
                    }
                    break;
                case 2:
                    if (hitTestButton((String) null, 24)) {
                        difficulty = 0;
                    }
                    break;
                }
                break;
            case 4:
                switch(menuIndex2) {
                case 0:
                    // While paused, the column and arrow buttons are ignored and only the option
                    // buttons apply. The slot grid also moves only while pending is 0.
                    if (!game.paused) {
                        if (pending == 0) {
                            if (hitTestButton((String) null, 43)) {
                                if (game.originX == game.centerX) {
                                    // A selection past the last slot opens nothing.
                                    if (game.selected < game.slots.size()) {
                                        if (!game.paused) {
                                            game.paused = true;
                                        }
                                        // Opening the options highlights option 0 for kind 1 slots
                                        // and option 1 for every other kind.
                                        if (game.kindAt((int)game.selected) == 1) {
                                            game.counter = 0;
                                        } else {
                                            game.counter = 1;
                                        }
                                    }
                                    break;
                                } else if (game.originX == game.centerX + 25) {
                                    game.selected -= 1;
                                } else if (game.originX == game.centerX + 50) {
                                    game.selected -= 2;
                                }
                                facing = (byte)(-charWidth);
                                game.originX = game.centerX;
                            } else if (hitTestButton((String) null, 44)) {
                                if (game.originX == game.centerX + 25) {
                                    if (game.selected < game.slots.size()) {
                                        if (!game.paused) {
                                            game.paused = true;
                                        }
                                        if (game.kindAt((int)game.selected) == 1) {
                                            game.counter = 0;
                                        } else {
                                            game.counter = 1;
                                        }
                                    }
                                    break;
                                } else if (game.originX == game.centerX + 50) {
                                    game.selected -= 1;
                                } else if (game.originX == game.centerX) {
                                    game.selected += 1;
                                }
                                facing = (byte)(-charWidth);
                                game.originX = game.centerX + 25;
                            } else if (hitTestButton((String) null, 45)) {
                                if (game.originX == game.centerX + 50) {
                                    if (game.selected < game.slots.size()) {
                                        if (!game.paused) {
                                            game.paused = true;
                                        }
                                        if (game.kindAt((int)game.selected) == 1) {
                                            game.counter = 0;
                                        } else {
                                            game.counter = 1;
                                        }
                                    }
                                    break;
                                } else if (game.originX == game.centerX + 25) {
                                    game.selected += 1;
                                } else if (game.originX == game.centerX) {
                                    game.selected += 2;
                                }
                                facing = (byte)(-charWidth);
                                game.originX = game.centerX + 50;
                            } else if (hitTestButton((String) null, 46)) {
                                // The left arrow wraps from the first slot to the last and puts
                                // the cursor on the third column. The cursor then steps left only
                                // when the selection is within the first two slots; elsewhere the
                                // row scrolls under a fixed cursor. With two slots, a wrap ends at
                                // selected 1 on the middle column.
                                if (game.selected > 0) {
                                    game.selected -= 1;
                                    facing = (byte)(-charWidth);
                                } else {
                                    game.selected = (byte)(game.slots.size() - 1);
                                    game.originX = game.centerX + 50;
                                }
                                if (game.originX > game.centerX && game.selected < 2) {
                                    game.originX -= 25;
                                }
                            } else if (hitTestButton((String) null, 47)) {
                                // The right arrow wraps from the last slot to the first and puts
                                // the cursor back on the first column. After the wrap selected is
                                // 0, so the step right below is skipped.
                                if (game.selected < game.slots.size() - 1) {
                                    game.selected += 1;
                                    facing = (byte)(-charWidth);
                                } else {
                                    game.selected = 0;
                                    game.originX = game.centerX;
                                }
                                if (game.originX < game.centerX + 50 && game.selected > 0) {
                                    game.originX += 25;
                                }
                            }
                        }
                    } else if (!game.dirty) {
                        if (hitTestButton((String) null, 52)) {
                            // Options 52, 53 and 54 take two taps: the first moves the highlight
                            // held in counter, and the second acts. The confirm test runs before
                            // the equipped-weapon test, so an option that is already highlighted
                            // still acts on an equipped slot.
                            if (game.counter == 0) {
                                // When applySlot returns true and a slot exists before this one,
                                // the selection and cursor step back one. clampCursor then pulls
                                // the selection in so that all three visible columns map to slots.
                                if (game.applySlot(game.selected, player) && game.selected > 0) {
                                    game.selected -= 1;
                                    if (game.originX > game.centerX) {
                                        game.originX -= 25;
                                    }
                                }
                                game.paused = false;
                                game.dirty = false;
                                clampCursor();
                            } else if (game.slots.elementAt((int)game.selected) == player.currentWeapon || game.slots.elementAt((int)game.selected) == player.altWeapon || game.slots.elementAt((int)game.selected) == player.secondaryWeapon) {
                                // This is a return rather than a break, so the tab buttons 48 to
                                // 51 at the end are not tested for this press. The same holds for
                                // every return in screen 4.
                                return;
                            } else {
                                game.counter = 0;
                            }
                        } else if (hitTestButton((String) null, 53)) {
                            if (game.counter == 1) {
                                if (game.applySlot(game.selected, player) && game.selected > 0) {
                                    game.selected -= 1;
                                    if (game.originX > game.centerX) {
                                        game.originX -= 25;
                                    }
                                }
                                game.paused = false;
                                game.dirty = false;
                                clampCursor();
                            } else if (game.slots.elementAt((int)game.selected) == player.currentWeapon || game.slots.elementAt((int)game.selected) == player.altWeapon || game.slots.elementAt((int)game.selected) == player.secondaryWeapon) {
                                return;
                            } else if (game.kindAt((int)game.selected) == 2) {
                                game.counter = 1;
                            }
                        } else if (hitTestButton((String) null, 54)) {
                            if (game.counter == 2) {
                                // The second tap on option 54 only sets dirty. While dirty is set,
                                // none of the option buttons here respond.
                                game.dirty = true;
                            } else if (game.slots.elementAt((int)game.selected) != player.currentWeapon && game.slots.elementAt((int)game.selected) != player.altWeapon && game.slots.elementAt((int)game.selected) != player.secondaryWeapon) {
                                game.counter = 2;
                            } else {
                                return;
                            }
                        }
                    }
                    break;
                case 1:
                    if (hitTestButton((String) null, 43)) {
                        if (game.originX == game.centerX + 25) {
                            game.kindCode -= 1;
                        } else if (game.originX == game.centerX + 50) {
                            game.kindCode -= 2;
                        }
                        facing = (byte)(-charWidth);
                        game.originX = game.centerX;
                    } else if (hitTestButton((String) null, 44)) {
                        if (game.originX == game.centerX + 50) {
                            game.kindCode -= 1;
                        } else if (game.originX == game.centerX) {
                            game.kindCode += 1;
                        }
                        facing = (byte)(-charWidth);
                        game.originX = game.centerX + 25;
                    } else if (hitTestButton((String) null, 45)) {
                        if (game.originX == game.centerX + 25) {
                            game.kindCode += 1;
                        } else if (game.originX == game.centerX) {
                            game.kindCode += 2;
                        }
                        facing = (byte)(-charWidth);
                        game.originX = game.centerX + 50;
                    } else if (hitTestButton((String) null, 46)) {
                        // facing is reset even when the arrow changes nothing.
                        facing = (byte)(-charWidth);
                        if (game.kindCode > 0) {
                            game.kindCode -= 1;
                        }
                        if (game.originX > game.centerX) {
                            game.originX -= 25;
                        }
                    } else if (hitTestButton((String) null, 47)) {
                        facing = (byte)(-charWidth);
                        // The arrows keep kindCode within 0 to 3. The column buttons move kindCode
                        // by the column distance without that check.
                        if (game.kindCode < 3) {
                            game.kindCode += 1;
                        }
                        if (game.originX < game.centerX + 50 && game.kindCode > 0) {
                            game.originX += 25;
                        }
                    }
                    break;
                case 3:
                    if (!choiceOpen) {
                        if (hitTestButton((String) null, 55)) {
                            // Each item column button returns at once when there are fewer items
                            // than its position. For example, with 2 items, buttons 57 to 59 do
                            // nothing, not even a tab switch.
                            if (itemCount < 1) {
                                return;
                            }
                            if (game.originX == game.centerX) {
                                if (itemCount > 0) {
                                    // While choiceOpen is set, no item button on this tab
                                    // responds. The text shown is the entry of GameText.itemTexts
                                    // at itemIndex2.
                                    choiceOpen = true;
                                    textBox.showText(GameText.itemTexts[(int)itemIndex2], 136, 80, GameCanvas.textStyle);
                                }
                                break;
                            } else if (game.originX == game.centerX + 25) {
                                itemIndex2 -= 1;
                            } else if (game.originX == game.centerX + 50) {
                                itemIndex2 -= 2;
                            } else if (game.originX == game.centerX + 75) {
                                itemIndex2 -= 3;
                            } else if (game.originX == game.centerX + 100) {
                                itemIndex2 -= 4;
                            }
                            game.originX = game.centerX;
                            facing = (byte)(-charWidth);
                        } else if (hitTestButton((String) null, 56)) {
                            if (itemCount < 2) {
                                return;
                            }
                            if (game.originX == game.centerX + 25) {
                                if (itemCount > 0) {
                                    choiceOpen = true;
                                    textBox.showText(GameText.itemTexts[(int)itemIndex2], 136, 80, GameCanvas.textStyle);
                                }
                                break;
                            } else if (game.originX == game.centerX) {
                                itemIndex2 += 1;
                            } else if (game.originX == game.centerX + 50) {
                                itemIndex2 -= 1;
                            } else if (game.originX == game.centerX + 75) {
                                itemIndex2 -= 2;
                            } else if (game.originX == game.centerX + 100) {
                                itemIndex2 -= 3;
                            }
                            game.originX = game.centerX + 25;
                            facing = (byte)(-charWidth);
                        } else if (hitTestButton((String) null, 57)) {
                            if (itemCount < 3) {
                                return;
                            }
                            if (game.originX == game.centerX + 50) {
                                if (itemCount > 0) {
                                    choiceOpen = true;
                                    textBox.showText(GameText.itemTexts[(int)itemIndex2], 136, 80, GameCanvas.textStyle);
                                }
                                break;
                            } else if (game.originX == game.centerX) {
                                itemIndex2 += 2;
                            } else if (game.originX == game.centerX + 25) {
                                itemIndex2 += 1;
                            } else if (game.originX == game.centerX + 75) {
                                itemIndex2 -= 1;
                            } else if (game.originX == game.centerX + 100) {
                                itemIndex2 -= 2;
                            }
                            game.originX = game.centerX + 50;
                            facing = (byte)(-charWidth);
                        } else if (hitTestButton((String) null, 58)) {
                            if (itemCount < 4) {
                                return;
                            }
                            if (game.originX == game.centerX + 75) {
                                if (itemCount > 0) {
                                    choiceOpen = true;
                                    textBox.showText(GameText.itemTexts[(int)itemIndex2], 136, 80, GameCanvas.textStyle);
                                }
                                break;
                            } else if (game.originX == game.centerX) {
                                itemIndex2 += 3;
                            } else if (game.originX == game.centerX + 25) {
                                itemIndex2 += 2;
                            } else if (game.originX == game.centerX + 50) {
                                itemIndex2 += 1;
                            } else if (game.originX == game.centerX + 100) {
                                itemIndex2 -= 1;
                            }
                            game.originX = game.centerX + 75;
                            facing = (byte)(-charWidth);
                        } else if (hitTestButton((String) null, 59)) {
                            if (itemCount < 5) {
                                return;
                            }
                            if (game.originX == game.centerX + 100) {
                                if (itemCount > 0) {
                                    choiceOpen = true;
                                    textBox.showText(GameText.itemTexts[(int)itemIndex2], 136, 80, GameCanvas.textStyle);
                                }
                                break;
                            } else if (game.originX == game.centerX) {
                                itemIndex2 += 4;
                            } else if (game.originX == game.centerX + 25) {
                                itemIndex2 += 3;
                            } else if (game.originX == game.centerX + 50) {
                                itemIndex2 += 2;
                            } else if (game.originX == game.centerX + 75) {
                                itemIndex2 += 1;
                            }
                            game.originX = game.centerX + 100;
                            facing = (byte)(-charWidth);
                        } else if (hitTestButton((String) null, 60)) {
                            // The item arrows work only with more than five items. With five or
                            // fewer, every item has its own column.
                            if (itemCount > 5) {
                                // Here the cursor moves left before the wrap is tested. The wrap
                                // then places it on the fifth column, because itemCount is above 5
                                // at this point.
                                if (game.originX > game.centerX) {
                                    game.originX -= 25;
                                }
                                if (itemIndex2 > 0) {
                                    itemIndex2 -= 1;
                                    facing = (byte)(-charWidth);
                                } else {
                                    itemIndex2 = (byte)(itemCount - 1);
                                    if (itemCount == 2) {
                                        game.originX = game.centerX + 25;
                                    } else if (itemCount == 3) {
                                        game.originX = game.centerX + 50;
                                    } else if (itemCount == 4) {
                                        game.originX = game.centerX + 75;
                                    } else if (itemCount >= 5) {
                                        game.originX = game.centerX + 100;
                                    }
                                }
                            }
                        } else if (hitTestButton((String) null, 61)) {
                            if (itemCount > 5) {
                                if (itemIndex2 < itemCount - 1) {
                                    itemIndex2 += 1;
                                    facing = (byte)(-charWidth);
                                } else {
                                    itemIndex2 = 0;
                                    game.originX = game.centerX;
                                }
                                // After a wrap to the first item the selection is 0, so the cursor
                                // stays on the first column.
                                if (game.originX < game.centerX + 100 && itemIndex2 > 0) {
                                    game.originX += 25;
                                }
                            }
                        }
                    }
                    break;
                }
                // This point is reached after any break above, on every tab. Buttons 48 to 51
                // switch to tabs 0 to 3.
                if (hitTestButton((String) null, 48)) {
                    setMode(0);
                } else if (hitTestButton((String) null, 49)) {
                    setMode(1);
                } else if (hitTestButton((String) null, 50)) {
                    setMode(2);
                } else if (hitTestButton((String) null, 51)) {
                    setMode(3);
                }
                break;
            }
        }
    }

    // Keeps the selection consistent with the cursor column after the slot list shrank.
    private void clampCursor() {
        // A cursor on column c (0 to 2) needs slots from selected up to selected+2-c, so selected
        // may be at most size-3+c. For example, with 4 slots and the cursor on the first column, a
        // selection of 2 or 3 becomes 1.
        if (game.originX == game.centerX) {
            if (game.selected >= game.slots.size() - 2) {
                game.selected = (byte)(game.slots.size() - 3);
            }
        } else if (game.originX == game.centerX + 25) {
            if (game.selected >= game.slots.size() - 1) {
                game.selected = (byte)(game.slots.size() - 2);
            }
        } else if (game.originX == game.centerX + 50 && game.selected >= game.slots.size()) {
            game.selected = (byte)(game.slots.size() - 1);
        }
    }

    // Switches to another tab and resets the cursor.
    private void setMode(int mode) {
        // Every tab switch puts the cursor back on the first column and kindCode back to 0.
        facing = (byte)(-charWidth);
        game.originX = game.centerX;
        game.kindCode = 0;
        menuIndex2 = (byte)mode;
        // Only the items tab restarts its selection; the other tabs keep game.selected.
        if (menuIndex2 == 3) {
            itemIndex2 = 0;
        }
        if (menuIndex2 == 1) {
            game.kindCode = 0;
            // Column 3 of the current weapon's damageTable row picks mapType: 2 gives 0, 5 gives
            // 1, 0 gives 2 and 1 gives 3. Any other value leaves mapType unchanged.
            if ((int)damageTable[(int)player.currentWeapon.typeIndex][3] == 2) {
                mapType = 0;
            } else if ((int)damageTable[(int)player.currentWeapon.typeIndex][3] == 5) {
                mapType = 1;
            } else if ((int)damageTable[(int)player.currentWeapon.typeIndex][3] == 0) {
                mapType = 2;
            } else if ((int)damageTable[(int)player.currentWeapon.typeIndex][3] == 1) {
                mapType = 3;
            }
        }
    }
}
