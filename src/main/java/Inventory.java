/*
 * Keeps the player's possessions as a Vector of TileSlot entries, grouped by numeric group id into
 * the ranges that categoryOf maps to kinds. loadSlots rebuilds the list from saved rows and
 * re-equips flagged items on the shared GameScreen.player. addSlot inserts new items by id,
 * stacking ids below 16 and id 45 by raising slotId, while each weapon, armour or ring gets its
 * own slot. applySlot consumes or equips the slot at an index and changes the player's stats.
 * drawSlot renders one slot's icon, name, weapon level and count.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.engine.core.GameCanvas;
import game.engine.core.ResourceLoader;

public class Inventory {
	// field variable section

	//possesion columns
	final byte weaponKind = 1;
	final byte armorKind = 2;
	final byte ringKind = 3;
	final byte potionKind = 4;
	final byte keyItemKind = 5;
	final byte materialKind = 6;

	byte kindCode;
	String [] goodsNames;
	/**
	 * Holds TileSlot objects; the index into this Vector is what applySlot, removeSlot and kindAt
	 * take, so any removal shifts later indices down by one.
	 */
	Vector slots;

	int cursorY;

	/**
	 * Exclusive upper bounds of the group id ranges: below 10, 10-15, 16-31, 32-36, 37-41, 42-44,
	 * and 45 below goodsEnd.
	 */
	byte potionsEnd = 10;
	byte keyItemsEnd = 16;
	byte weaponsEnd = 32;
	byte armorEnd = 37;
	byte ringsEnd = 42;
	byte materialsEnd = 45;
	byte goodsEnd = 46;
	byte selected;
	byte pending;

	boolean paused = false;
	boolean dirty = false;

	byte counter= 0;

	int firstRowY = 120;

	
/**
 * Reads GameCanvas.screenWidth at construction, so that value fixes firstRowY; it also resets the
 * shared GameScreen.listScroll and cursorY to that row.
 */
public Inventory(GameScreen screen) {
	loadGoods();
	slots = new Vector();
	// The first row sits at half the screen width less 40, e.g. width 240 gives 80, replacing the
	// default 120.
	firstRowY = GameCanvas.screenWidth / 2 - 40;
	GameScreen.listScroll = firstRowY;
	cursorY = firstRowY;
}

/**
 * Below 10 is potionKind, 10-15 keyItemKind, 16-31 weaponKind, 32-36 armorKind, 37-41 ringKind,
 * 42-44 materialKind, and 45 up gives 0.
 */
public int categoryOf(int groupId) {
	if (groupId < potionsEnd) {
		return potionKind;
	} else if (groupId < keyItemsEnd) {
		return keyItemKind;
	} else if (groupId < weaponsEnd) {
		return weaponKind;
	} else if (groupId < armorEnd) {
		return armorKind;
	} else if (groupId < ringsEnd) {
		return ringKind;
	} else if (groupId < materialsEnd) {
		return materialKind;
	} else {
		return 0;
	}
}

/**
 * Scans in slot order: every slot with group id 16 goes through applySlot, and the first slot with
 * id 18 is removed along with the player's pending weapon, which ends the scan.
 */
public void updateSlots() {

	for (byte a = 0; a < slots.size(); a++) {
		if (((TileSlot) slots.elementAt(a)).groupId == 16) {
			applySlot(a, GameScreen.player);
		} else if (((TileSlot) slots.elementAt(a)).groupId == 18) {
			removeSlot(a);
			GameScreen.player.pendingWeapon=null;
			return;
		}
	}
}

/**
 * Each row is {groupId, count, active flag, timer, hitCount}, with columns 3 and 4 read only for
 * weapons; rows are appended in row order without sorting, and ids of 45 and up fall into no case
 * and are skipped.
 */
public void loadSlots(short [][] opts) {
	TileActor invStuff = null;
	short[] bkd = null;
	int a = 0;
	int b = 0;

	int group = opts.length;

	for (int i = 0; i < group; i++) {
		byte kind = (byte) opts[i][0];
		byte count = (byte) opts[i][1];
		switch (categoryOf(kind)) {

			case weaponKind:
				TileSlot weapons = new TileSlot(kind, count);
				weapons.timer = (byte) opts[i][3];
				weapons.hitCount = (byte) opts[i][4];
				if (opts[i][2] == 1) {
					weapons.active = true;
					// An equipped weapon sets attack to goodsTable column 4 plus 30, e.g. 12 gives
					// 42; currentWeapon is assigned before loadWeaponFrames and chargeCap read it,
					// and a timer of 2 gives chargeCap 200.
					GameScreen.player.attack = (short) (GameScreen.goodsTable[kind][4] + 30);
					GameScreen.player.currentWeapon = weapons;
					GameScreen.player.loadWeaponFrames();
					GameScreen.player.chargeCap = GameScreen.player.currentWeapon.timer * 100;
				}
				slots.addElement(weapons);
				break;
			case armorKind:
				TileSlot others = new TileSlot(kind, count);
				if (opts[i][2] == 1) {
					others.active = true;
					// Armour and rings both add goodsTable column 4 to armor, so several active
					// rows accumulate; armour is recorded as altWeapon and rings as
					// secondaryWeapon.
					GameScreen.player.armor += GameScreen.goodsTable[kind][4];
					GameScreen.player.altWeapon = others;
				}
				slots.addElement(others);
				break;
			case ringKind:
				TileSlot secondary = new TileSlot(kind, count);
				if (opts[i][2] == 1) {
					secondary.active = true;
					GameScreen.player.armor += GameScreen.goodsTable[kind][4];
					GameScreen.player.secondaryWeapon = secondary;
				}
				slots.addElement(secondary);
				break;
			case potionKind:
				TileSlot misc = new TileSlot(kind, count);
				slots.addElement(misc);
				break;
			case keyItemKind:
				TileSlot goods = new TileSlot(kind, count);
				slots.addElement(goods);
				break;
			case materialKind:
				TileSlot pins = new TileSlot(kind, count);
				slots.addElement(pins);
				break;
		}
	}
}

private void loadGoods() {
	ResourceLoader loader = new ResourceLoader();
	// Reads the string list from the "/goodsStr" resource into goodsNames.
	loader.open("/goodsStr");
	goodsNames = loader.readStrings(0);
	loader = loader = null;
}

/**
 * Returns 1 for ids below 16 and id 45, 2 for ids 16 to 44, and 0 otherwise; the index must be
 * valid for slots.
 */
public byte kindAt(int a) {
	TileSlot r = (TileSlot) slots.elementAt(a);

	if (r.groupId < potionsEnd) {
		return 1;
	} else if (r.groupId < keyItemsEnd) {
		return 1;
	} else if (r.groupId < weaponsEnd) {
		return 2;
	} else if (r.groupId < armorEnd) {
		return 2;
	} else if (r.groupId < ringsEnd) {
		return 2;
	} else if (r.groupId < materialsEnd) {
		return 2;
	} else if (r.groupId < goodsEnd) {
		return 1;
	}
	return 0;
}

public void addSlot(int groupId, int count) {
	// An empty inventory takes any id as its first slot, which also guarantees a last slot exists
	// for the id 45 branch below.
	if (slots.size() == 0) {
		TileSlot v = new TileSlot((byte) groupId, (byte) count);
		slots.addElement(v);
	} else if (groupId < keyItemsEnd) { //smallitem 0-9 and goods 10-15
		// Ids below 16 are inserted before the first higher id or stacked onto an equal one, e.g.
		// adding 3 to a slot holding 5 gives 8; counter equals size only when every slot was
		// passed, which means append.
		int counter = 0;

		for (int i = 0; i < slots.size(); i++) {
			TileSlot r = (TileSlot) slots.elementAt(i);
			if (groupId < r.groupId) {
				TileSlot t = new TileSlot((byte) groupId, (byte) count);

				slots.insertElementAt(t, i);
				return;

			} else if (groupId == r.groupId) {
				r.slotId += count; //the count of smallitem ++
				return;

			} else {
				counter++;
			}
		}
		if (counter == slots.size()) {
			TileSlot t = new TileSlot((byte) groupId, (byte) count);
			slots.addElement(t);
		}
	} else if (groupId >= keyItemsEnd && groupId < weaponsEnd) { //weapon 16-31
		int counter = 0;
		TileSlot w;

		// The bound runs to size inclusive, so the append case is reached at i == size.
		for (int i = 0; i <= slots.size(); i++) {
			// Weapons go before the first equal or higher id, so duplicates get separate slots
			// instead of stacking; past the last slot they are appended, set up the same way.
			if (i == slots.size() || groupId <= ((TileSlot) slots.elementAt(i)).groupId) {
				w = new TileSlot((byte) groupId, (byte) count);
				// hitCount comes from goodsTable column 3: 2 gives 0, 1 gives 1, 5 gives 2, 0
				// gives 3, and other values leave the constructor's value; every new weapon starts
				// at timer 1.
				if (GameScreen.goodsTable[w.groupId][3] == 2) {
					w.hitCount = 0;
				} else if (GameScreen.goodsTable[w.groupId][3] == 1) {
					w.hitCount = 1;
				} else if (GameScreen.goodsTable[w.groupId][3] == 5) {
					w.hitCount = 2;
				} else if (GameScreen.goodsTable[w.groupId][3] == 0) {
					w.hitCount = 3;
				}
				w.timer = 1;
				slots.insertElementAt(w, i);
				counter = 0;
				return;

			} else {
				counter++;
			}
		}

	} else if (groupId >= weaponsEnd && groupId < armorEnd) {
		int counter = 0;
		TileSlot a;

		for (int i = 0; i < slots.size(); i++) {
			// Armour is inserted before the first slot with an equal or higher id, so duplicates
			// take separate slots; rings below follow the same rule.
			if (groupId <= ((TileSlot) slots.elementAt(i)).groupId) {
				a = new TileSlot((byte) groupId, (byte) count);
				slots.insertElementAt(a, i);
				return;

			} else {
				counter++;
			}
		}
		if (counter == slots.size()) {
			a = new TileSlot((byte) groupId, (byte) count);
			slots.addElement(a);
		}

	} else if (groupId >= armorEnd && groupId < ringsEnd) {
		int counter = 0;
		TileSlot a;

		for (int i = 0; i < slots.size(); i++) {
			if (groupId <= ((TileSlot) slots.elementAt(i)).groupId) {
				a = new TileSlot((byte) groupId, (byte) count);
				slots.insertElementAt(a, i);
				return;

			} else {
				counter++;
			}
		}
		if (counter == slots.size()) {
			a = new TileSlot((byte) groupId, (byte) count);
			slots.addElement(a);
		}
	} else if (groupId == goodsEnd - 1) {

		// Id 45 compares only with the last slot: a lower last id appends a new slot, an equal one
		// stacks, and a higher one leaves the list unchanged.
		TileSlot a = (TileSlot) slots.elementAt(slots.size() - 1);

		if (groupId > a.groupId) {
			TileSlot m = new TileSlot((byte) groupId, (byte) count);
			slots.insertElementAt(m, slots.size());
		} else if (groupId == a.groupId) {
			a.slotId += count;

		}
	} else if (groupId >= ringsEnd) {
		// The remaining ids, 42 to 44 and anything above 45, are appended at the end without
		// ordering or stacking.
		TileSlot mm = new TileSlot((byte) groupId, (byte) count);
		slots.insertElementAt(mm, slots.size());
		return;

	}

}

/**
 * Also clears the player's pendingWeapon when it refers to the removed slot, so the player never
 * keeps it pending.
 */
public void removeSlot(byte index) {
	int b = index;
	TileSlot s = (TileSlot) (slots.elementAt(index));
	slots.removeElementAt(b);
	if (GameScreen.player.pendingWeapon == s) {
		GameScreen.player.pendingWeapon = null;
	}
	s = null;
}


/**
 * Returns true only when a consumable's count reaches zero and its slot is removed, telling
 * callers that indices after num have shifted.
 */
public boolean applySlot(byte num, Player2 myPlayer) {

	TileSlot v = (TileSlot) slots.elementAt(num);

	if (v.groupId < potionsEnd) {//use of 0-9
		// Ids 0 to 3 heal a quarter per step of maxHealth, e.g. id 2 with maxHealth 200 heals 150,
		// capped at the maximum; id 4 raises maxHealth by 50; ids 5 to 8 restore (id - 4) quarters
		// of maxMana; id 9 raises maxMana by 20.
		if (v.groupId < 4) {
			myPlayer.health += (myPlayer.maxHealth * (v.groupId + 1) / 4);
			if (myPlayer.health > myPlayer.maxHealth) {
				myPlayer.health = myPlayer.maxHealth;
			}

		} else if (v.groupId == 4) {
			myPlayer.maxHealth += 50;

		} else if (v.groupId < 9) {

			myPlayer.mana += (myPlayer.maxMana * (v.groupId - 4) / 4);
			if (myPlayer.mana > myPlayer.maxMana) {
				myPlayer.mana = myPlayer.maxMana;
			}
		} else {
			myPlayer.maxMana += 20;
		}
		v.slotId--;
		if (v.slotId == 0) {
			slots.removeElementAt(num);
			return true;
		}

	} else if (v.groupId < keyItemsEnd) {
		switch (GameScreen.goodsTable[v.groupId][4]) {
			
		}
		// Key items are not consumed and report false.
		return false;
	} else if (v.groupId < weaponsEnd) {
		// Equipping an inactive weapon clears active on every slot with id 16 to 31, then needs a
		// non-null currentWeapon to deactivate; currentWeapon is set before loadWeaponFrames and
		// resetForWeapon, and an already active weapon changes nothing.
		if (!v.active) {
			for (int i = 0; i < slots.size(); i++) {

				if (!(((TileSlot) slots.elementAt(i)).groupId < keyItemsEnd)
						&& (((TileSlot) slots.elementAt(i)).groupId < weaponsEnd)) {
					TileSlot a = (TileSlot) (slots.elementAt(i));
					a.active = false;
					slots.setElementAt(a, i);
				}
			}myPlayer.currentWeapon.active = false;
			v.active = true;
			myPlayer.setPendingWeapon();
			myPlayer.adjustHitPower(GameScreen.goodsTable[v.groupId][4]);
			myPlayer.currentWeapon = v;
			myPlayer.loadWeaponFrames();
			myPlayer.resetForWeapon();
			
		}
	} else if (v.groupId < armorEnd) {

		// Same pattern for armour ids 32 to 36, using altWeapon, which must be non-null, and
		// adjustAltReach with goodsTable column 4.
		if (!v.active) {
			for (int i = 0; i < slots.size(); i++) {

				if (!(((TileSlot) slots.elementAt(i)).groupId < weaponsEnd)
						&& (((TileSlot) slots.elementAt(i)).groupId < armorEnd)) {
					TileSlot a = (TileSlot) (slots.elementAt(i));
					a.active = false;
					slots.setElementAt(a, i);
				}
			}
			myPlayer.altWeapon.active = false;
			v.active = true;
			myPlayer.adjustAltReach(GameScreen.goodsTable[v.groupId][4]);
			myPlayer.altWeapon = v;
		}

	} else if (v.groupId < ringsEnd) {
		// Same pattern for ring ids 37 to 41, using secondaryWeapon and adjustSecondaryReach; ids
		// 42 to 44 match no branch and return false.
		if (!v.active) {
			for (int i = 0; i < slots.size(); i++) {

				if (!(((TileSlot) slots.elementAt(i)).groupId < armorEnd)
						&& (((TileSlot) slots.elementAt(i)).groupId < ringsEnd)) {
					TileSlot a = (TileSlot) (slots.elementAt(i));
					a.active = false;
					slots.setElementAt(a, i);
				}
			}
			myPlayer.secondaryWeapon.active = false;
			v.active = true;
			myPlayer.adjustSecondaryReach(GameScreen.goodsTable[v.groupId][4]);
			myPlayer.secondaryWeapon = v;
		}
	} else if (v.groupId >= materialsEnd && v.groupId < goodsEnd) {

		// Id 45 raises the current weapon's timer up to 4, e.g. 3 becomes 4 with chargeCap 400,
		// sets GameScreen.pending to 1 and spends one; at 4 it sets pending to 2 and spends
		// nothing.
		if (myPlayer.currentWeapon.timer < 4) {
			myPlayer.currentWeapon.timer++;
			myPlayer.chargeCap = myPlayer.currentWeapon.timer * 100;
			GameScreen.pending = 1;
			v.slotId--;
		} else {
			GameScreen.pending = 2;
		}
		if (v.slotId == 0) {
			slots.removeElementAt(num);
			return true;
		}
	}
	return false;
}

/**
 * Icons by id: below 10 and 42 to 44 use 7, 16 to 31 use 2, 32 to 36 use 9, 37 to 41 use 3, and 45
 * uses 4; ids 10 to 15 draw no icon.
 */
public void drawSlot(Graphics m, short x, short y,GameScreen laFrz, TileSlot it) {
	int index = 0;

	//draw the icon of weapons
	if (it.groupId < potionsEnd) {//use of 0-9

		GameScreen.drawIconAt(x,y, 7);

	} else if (it.groupId >= keyItemsEnd) {

		if (it.groupId < weaponsEnd - 12) {
			GameScreen.drawIconAt(x,y, 2);
		} else if (it.groupId < weaponsEnd - 8) {
			GameScreen.drawIconAt(x,y, 2);
		} else if (it.groupId < weaponsEnd - 4) {
			GameScreen.drawIconAt(x,y, 2);
		} else if (it.groupId < weaponsEnd) {
			GameScreen.drawIconAt(x,y, 2);
		} else if (it.groupId < armorEnd) {
			GameScreen.drawIconAt(x,y, 9);
		} else if (it.groupId < ringsEnd) {
			GameScreen.drawIconAt(x,y, 3);
		} else if (it.groupId < materialsEnd) {
			GameScreen.drawIconAt(x,y, 7);

		} else if (it.groupId < goodsEnd) {
			GameScreen.drawIconAt(x,y, 4);
		}

	}

	// draw string
	if (it.groupId < materialsEnd) {
		GameScreen.drawLabel(GameText.itemNames[it.groupId], x + 30, y + 2, GameCanvas.font, 
				74, 68, 6,
				247, 255, 136, 20);
	} else {
		GameScreen.drawLabel(GameText.itemNames[45], x + 30, y + 2, GameCanvas.font, 
				74, 68, 6,
				247, 255, 136, 20);
	}
		
	// A weapon with a nonzero timer shows the timer 20 px past its name and entry 46 8 px further;
	// e.g. a 6-character name with charWidth 6 puts the digit at x + 86 and the label at x + 94.
	if (it.groupId >= keyItemsEnd && it.groupId < weaponsEnd) {
		//draw weapon times and status
		if (it.timer != 0) {
			int beginx = x + 30 + GameText.itemNames[it.groupId].length()
			* laFrz.charWidth;
			GameScreen.drawLabel(GameText.itemNames[46], beginx + 20
					+ 8, y + 4, GameCanvas.font, 
					74, 68, 6,
					247, 255, 136, 20);
			GameScreen.drawLabel("" + it.timer, beginx + 20, y + 4, GameCanvas.font, 
					74, 68, 6,
					247, 255, 136, 20);
		}

	}
	//draw count, digit by digit from the right
	if ((it.groupId < 10 || it.groupId < 49 && it.groupId > 44)) {
		// Applies to ids below 10 and 45 to 48; a count of 25 draws 5 at x + 130 and 2 at x + 120,
		// and the do-while still draws a single 0 for a zero count.
		int a = it.slotId;
		do {
			index++;
			GameScreen.drawLabel("" + a % 10, x + 130 - 10
					* (index - 1), y + 4, GameCanvas.font, 
					74, 68, 6,
					247, 255, 136, 20);
		} while ((a /= 10) != 0);
	}
}


}
