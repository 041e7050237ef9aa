import java.io.IOException;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;
import game.engine.core.GameCanvas;
import game.engine.core.AnimatedSprite;
import game.engine.core.MenuPanel;
import game.engine.core.ResourceLoader;

/**
 * 游戏屏幕
 * 
 */
public class GameScreen extends GameCanvas {
	private static boolean active = false;
	int scrollStep = 25;
	ResourceLoader resources = new ResourceLoader();
	private String[] menuTexts;
	private final int[][] slotCoordsY;
	boolean autoRecover;
	byte dir;
	static byte itemCount = 0;
	static short[] itemCosts = null;
	/** 文本数组 */
	String[] helpText;
	static byte level2 = 1;
	static byte releaseResources = 0;
	String[] creditsText;
	Image logoImage;
	static boolean soundOn = false;
	public static MapRenderer level;

	/** 主人公的引用 */
	public static Player2 player;
	public static Inventory game;

	private AnimatedSprite animator;
	private Image background;

	/** UI图层 */
	public static AnimatedSprite iconSheet;

	MenuPanel textBox;
	static short[][] damageTable;
	static short[][] costTable;
	static short[][] layoutTable;

	/**
	 * Returns null when the read fails. Callers index the result without checking, except for
	 * record 6.
	 */
	public byte[] readRecord(int selIndex, RecordStore rs) {
		byte[] recordData = null;
		try {
			recordData = rs.getRecord(selIndex);
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return recordData;
	}

	public void writeRecord(byte[] src, int selSave) {
		RecordStore rs = null;
		// 保存一个记录
		try {
			rs = RecordStore.openRecordStore("record", true);
			int nums = rs.getNumRecords();
			// While the store has fewer than 10 records, each call appends and selSave is ignored.
			// The record ID then depends only on call order, with RMS IDs starting at 1. That is
			// why saveGame must write records 1 to 10 in exactly that order. Once 10 records
			// exist, selSave picks the record to overwrite.
			if (nums < 10) {
				rs.addRecord(src, 0, src.length);
			} else {
				rs.setRecord(selSave, src, 0, src.length);
			}
			rs.closeRecordStore();
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	private void saveGame() {
		byte[] ticks = new byte[2];
		writeRecord(level.recordData, 1);
		
		//地图状态
		byte[] mapStatus = new byte[11];

		byte[] fourShort = shortToBytes(level.mapIndex);
		mapStatus[0] = fourShort[0];
		mapStatus[1] = fourShort[1];
		// sceneIndex, playerLevel, releaseResources and level2 are each stored as a single byte.
		mapStatus[2] = level.sceneIndex;

		fourShort = shortToBytes(level.posX);
		mapStatus[3] = fourShort[0];
		mapStatus[4] = fourShort[1];
		
		fourShort = shortToBytes(level.posY);
		mapStatus[5] = fourShort[0];
		mapStatus[6] = fourShort[1];

		fourShort = shortToBytes(level.viewX);
		mapStatus[7] = fourShort[0];
		mapStatus[8] = fourShort[1];

		
		fourShort = shortToBytes(level.viewY);
		mapStatus[9] = fourShort[0];
		mapStatus[10] = fourShort[1];

		writeRecord(mapStatus, 2);
		
		// 玩家的数据
		mapStatus = null;
		// Record 3 holds 29 bytes: 14 two-byte stats plus playerLevel as a single byte at offset
		// 4.
		mapStatus = new byte[29];

		fourShort = shortToBytes(player.hp);
		mapStatus[0] = fourShort[0];
		mapStatus[1] = fourShort[1];

		fourShort = shortToBytes(player.mp);
		mapStatus[2] = fourShort[0];
		mapStatus[3] = fourShort[1];
		
		mapStatus[4]=player.playerLevel;
		
		
		fourShort = shortToBytes(player.exp);
		mapStatus[5] = fourShort[0];
		mapStatus[6] = fourShort[1];
		
		
		fourShort = shortToBytes(player.gold);
		mapStatus[7] = fourShort[0];
		mapStatus[8] = fourShort[1];
				
		
		fourShort = shortToBytes(player.maxHp);
		mapStatus[9] = fourShort[0];
		mapStatus[10] = fourShort[1];

		
		fourShort = shortToBytes(player.maxMp);
		mapStatus[11] = fourShort[0];
		mapStatus[12] = fourShort[1];

		
		fourShort = shortToBytes(player.attack);
		mapStatus[13] = fourShort[0];
		mapStatus[14] = fourShort[1];

		
		fourShort = shortToBytes(player.defense);
		mapStatus[15] = fourShort[0];
		mapStatus[16] = fourShort[1];
		
		
		fourShort = shortToBytes(player.agility);
		mapStatus[17] = fourShort[0];
		mapStatus[18] = fourShort[1];
		
		
		fourShort = shortToBytes(player.luck);
		mapStatus[19] = fourShort[0];
		mapStatus[20] = fourShort[1];
		
		// These values are narrowed to short before storing, so anything outside -32768..32767
		// will not round-trip.
		fourShort =  shortToBytes((short)player.soulPower);
		
		mapStatus[21] = fourShort[0];
		mapStatus[22] = fourShort[1];


		
        fourShort=shortToBytes((short)((TileActor)player).soulLevel);
		mapStatus[23]=fourShort[0];
		mapStatus[24]=fourShort[1];
		
        
		fourShort=shortToBytes((short)player.scrollCount);
		mapStatus[25]=fourShort[0];
		mapStatus[26]=fourShort[1];
		
		fourShort = shortToBytes(((TileActor)player).potionCount);
		mapStatus[27] = fourShort[0];
		mapStatus[28] = fourShort[1];
        
		writeRecord(mapStatus, 3);
		
		byte[] releaseData=new byte[1];
		releaseData[0]=releaseResources;
		writeRecord(releaseData,4);
		//写入：物品槽，武器情况，装备情况信息
		byte[] slotsData = new byte[game.items.size()*5];
		for (int n = 0; n < slotsData.length; n+=5) {
			slotsData[n] = ((TileSlot) game.items.elementAt(n/5)).groupId;
			slotsData[n + 1] = ((TileSlot) game.items.elementAt(n/5)).slotId;
			if (slotsData[n] < game.altWeaponStart && slotsData[n] >= game.weaponStart){
				if (((TileSlot) game.items.elementAt(n/5)).equipped)
					slotsData[n + 2] = 1;
				slotsData[n + 3] = ((TileSlot) game.items.elementAt(n/5)).timer;
				slotsData[n + 4] = ((TileSlot) game.items
						.elementAt(n/5)).hitCount;
			}
			else if (slotsData[n] < game.secondaryStart&& slotsData[n] >= game.altWeaponStart) {
				if (((TileSlot) game.items.elementAt(n/5)).equipped)
					slotsData[n + 2] = 1;
			}else if (slotsData[n] < game.secondaryEnd
					&& slotsData[n] >= game.secondaryStart) {
				if (((TileSlot) game.items.elementAt(n/5)).equipped)
					slotsData[n + 2] = 1;
			}
		}
		
		writeRecord(slotsData, 5);
		slotsData=null;
		
		byte[] layoutData = null;
		// With no layout, a single {0, 0, 0} row is saved so record 6 always exists and keeps its
		// ID. The buffer size assumes every row is as wide as row 0.
		if (layoutTable == null) {
			
			final short[] subTable = { 0, 0, 0 };
			layoutTable = new short[1][3];
			layoutTable[0] = subTable;
		}
		if (layoutTable != null) {
			layoutData = new byte[layoutTable.length
					* layoutTable[0].length * 2];
			for (int i = 0, m = 0; i < layoutTable.length; i++) {

				for (int j = 0; j < layoutTable[i].length; j++) {
					byte[] eachLayoutData = shortToBytes(layoutTable[i][j]);
					layoutData[m++] = eachLayoutData[0];
					layoutData[m++] = eachLayoutData[1];
				}
			}
		}
		writeRecord(layoutData, 6);
		layoutData = null;
		
		byte[] sendData = new byte[1];
 		if (soundOn)
 			sendData[0] = 1;
		else
			sendData[0] = 0;
			writeRecord(sendData, 7);

			sendData = null;
			
			fourShort = null;
			if (itemCosts == null) {
				itemCosts = new short[15];
			}
			// Record 8 is laid out as itemCount, the autoRecover flag, then 2 bytes per cost. The
			// default 15 costs make 32 bytes.
			byte[] metaData = new byte[2 + itemCosts.length * 2];
			fourShort = shortToBytes(player.hp);
			metaData[0] = itemCount;
			if (autoRecover)
				metaData[1] = 1;
			else
				metaData[1] = 0;
			for (int i = 0; i < itemCosts.length * 2; i += 2) {
				fourShort = shortToBytes(itemCosts[i / 2]);
				metaData[i + 2] = fourShort[0];
				metaData[i + 3] = fourShort[1];
			}
			writeRecord(metaData, 8);
			
			byte[] gameData=new byte[1];
			gameData[0]=level2;
			writeRecord(gameData,9);
    		gameData=new byte[1];
    		gameData[0]=itemCount;
    		writeRecord(gameData,10);
    		fourShort = null;
    		gameData=null;
    		onGameSaved();
	}
	

	private boolean loadGame(){
		RecordStore rs = null;
		// 加载记录
		try {
			rs = RecordStore.openRecordStore(
					"record", true);
			int nums = rs.getNumRecords();
			// An empty store means no save yet. Default slots are loaded from costTable and false
			// is returned, so no record is read. Passing true creates the store if it is absent.
			if (nums <= 0) {
				game.loadSlots(costTable);
				rs.closeRecordStore();
				return false;
			}
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		level.recordData = readRecord(1, rs);
		
		byte[] temdata = new byte[2];
		byte[] mapData=readRecord(2, rs);
		temdata[0] = mapData[0];
		temdata[1] = mapData[1];
		level.mapIndex = this.bytesToShort(temdata);
		level.sceneIndex = mapData[2];
		temdata[0] = mapData[3];
		temdata[1] = mapData[4];
		level.posX= this.bytesToShort(temdata);
		temdata[0] = mapData[5];
		temdata[1] = mapData[6];
		level.posY= this.bytesToShort(temdata);
		temdata[0] = mapData[7];
		temdata[1] = mapData[8];
		level.viewX= this.bytesToShort(temdata);
		temdata[0] = mapData[9];
		temdata[1] = mapData[10];
		level.viewY= this.bytesToShort(temdata);
		
		mapData=null;
		mapData=readRecord(3, rs);
		// Record 3 is read in byte order, but the values go into the setStats array in a different
		// order. For example, maxHp from bytes 9-10 goes to index 2, and playerLevel from byte 4
		// goes to index 10. Keep this mapping in step with saveGame.
		short[] eternalJushuData = new short[14];
		temdata[0] = mapData[0];
		temdata[1] = mapData[1];
		eternalJushuData[0] = this.bytesToShort(temdata);
		temdata[0] = mapData[2];
		temdata[1] = mapData[3];
		eternalJushuData[1] = this.bytesToShort(temdata);
		eternalJushuData[10] = (short)mapData[4];
		temdata[0] = mapData[5];
		temdata[1] = mapData[6];
		eternalJushuData[4] = this.bytesToShort(temdata);
		temdata[0] = mapData[7];
		temdata[1] = mapData[8];
		eternalJushuData[5] = this.bytesToShort(temdata);
		temdata[0] = mapData[9];
		temdata[1] = mapData[10];
		eternalJushuData[2] = this.bytesToShort(temdata);
		temdata[0] = mapData[11];
		temdata[1] = mapData[12];
		eternalJushuData[3] = this.bytesToShort(temdata);
		temdata[0] = mapData[13];
		temdata[1] = mapData[14];
		eternalJushuData[6] = this.bytesToShort(temdata);
		temdata[0] = mapData[15];
		temdata[1] = mapData[16];
		eternalJushuData[7] = this.bytesToShort(temdata);
		temdata[0] = mapData[17];
		temdata[1] = mapData[18];
		eternalJushuData[8] = this.bytesToShort(temdata);
		temdata[0] = mapData[19];
		temdata[1] = mapData[20];
		eternalJushuData[9] = this.bytesToShort(temdata);
		temdata[0] = mapData[21];
		temdata[1] = mapData[22];
		eternalJushuData[11] = this.bytesToShort(temdata);
		temdata[0] = mapData[23];
		temdata[1] = mapData[24];
		eternalJushuData[12] = this.bytesToShort(temdata);
		temdata[0] = mapData[25];
		temdata[1] = mapData[26];
		eternalJushuData[13] = this.bytesToShort(temdata);
		
		temdata[0] = mapData[27];
		temdata[1] = mapData[28];
		((TileActor)player).potionCount=this.bytesToShort(temdata);
		
		player.setStats(eternalJushuData);
		mapData=null;
		eternalJushuData=null;
		
		mapData=readRecord(4, rs);
		releaseResources=mapData[0];
		
		mapData = null;
		mapData = readRecord(5, rs);
		//从记录单读取有关的信息
		for (int n = 0; n < mapData.length; n+=5) {
			if ( mapData[n] < game.altWeaponStart
					&& mapData[n] >= game.weaponStart) {
				TileSlot slot = new TileSlot(mapData[n],
						mapData[n + 1]);
				if (mapData[n + 2] == 1) {
					slot.equipped = true;
					slot.timer = mapData[n + 3];
					slot.hitCount = mapData[n + 4];
					player.currentWeapon = slot;
					player.loadWeaponFrames();
					// For example, timer 3 gives a gauge of 300.
					player.weaponGauge = (player.currentWeapon.timer == 4 ? (byte)4
							: player.currentWeapon.timer) * 100;
				}
				else {
					slot.equipped = false;
					slot.timer = mapData[n + 3];
					slot.hitCount = mapData[n + 4];
				}
				game.items.addElement(slot);
				
			} else if (mapData[n] < game.secondaryStart
					&&  mapData[n] >= game.altWeaponStart) {
				TileSlot slot = new TileSlot(mapData[n],
						mapData[n + 1]);   //依次读取组ID和子ID
				if (mapData[n + 2] == 1) {
					slot.equipped = true;
					player.attackBonus += damageTable[slot.groupId][4];
					player.altWeapon = slot;
				} else
					slot.equipped = false;
				game.items.addElement(slot);
			} else if (mapData[n] < game.secondaryEnd
					&& mapData[n] >= game.secondaryStart) {
				TileSlot slot = new TileSlot(mapData[n],
						mapData[n + 1]);
				if (mapData[n + 2] == 1) {
					slot.equipped = true;
					player.attackBonus+=damageTable[slot.groupId][4];
					player.secondaryWeapon = slot;

				} else
					slot.equipped = false;
				game.items.addElement(slot);
			} else {
				TileSlot slot = new TileSlot(mapData[n],
						mapData[n + 1]);
				game.items.addElement(slot);
			}
		}
		mapData = null;
		
		mapData=readRecord(6, rs);
		if(mapData!=null){
			// Each row is 3 shorts, or 6 bytes. A 12-byte record gives 2 rows.
			layoutTable = new short[mapData.length / 6][3];
			int m = 0;
			for (int i = 0; i < layoutTable.length; ++i) {
				for (int j = 0; j < layoutTable[i].length; j++) {
					temdata[0] = mapData[m++];
					temdata[1] = mapData[m++];
					layoutTable[i][j] = bytesToShort(temdata);
				}
			}
		}
		
		mapData=null;
		mapData=readRecord(7, rs);
		// Any value other than 1 turns sound off.
		if (mapData[0] == 1)
			soundOn = true;
		else
			soundOn = false;
		
		mapData=null;
    	mapData=readRecord(8, rs);

		itemCount=mapData[0];
	

		if (mapData[1] == 1)
			autoRecover = true;
		else
			autoRecover = false;
		int m = 0;
		int reduce = 2;
		// 前两个字节是道具数和补给开关
		itemCosts = new short[ mapData.length / 2 - 1];
		for (int i = 0; i < itemCosts.length; i++) {
			temdata[0] = mapData[m + reduce];
			temdata[1] = mapData[m + reduce + 1];
			itemCosts[i] = bytesToShort(temdata);
			m += 2;
		}
    	mapData=readRecord(9, rs);
   		level2=mapData[0];
   		
   		mapData=null;
    	mapData=readRecord(10, rs);
   		// This replaces the itemCount read from record 8, so record 10 decides the final value.
   		itemCount=mapData[0];
		onGameLoaded();
		try {
			rs.closeRecordStore();
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return true;
	}
							
	public short bytesToShort(byte[] b) {
		// Big-endian decode: the low byte is masked with 0xff so it is not sign-extended, while
		// the high byte keeps the sign. {0x01, 0xF4} gives 500 and {0xFF, 0xFE} gives -2.
		short i= (short) (((b[0] << 8) | b[1] & 0xff));
		return i;
	}
	
	
	/**
	 * Inverse of bytesToShort: high byte first, so 500 becomes {0x01, 0xF4}. Every two-byte field
	 * in the save records uses this order.
	 */
	public byte[] shortToBytes(short i) {
		byte[] b = new byte[2];
		b[0] = (byte) (i >> 8);
		b[1] = (byte) ( i & 0xff);
		return b;
	}

	public void notifyExit() {
		CMidlet.instance.exitApp();
	}

    private void loadMenuResources()
    {
    	try{
  	      logoImage=Image.createImage("/option.png");
    	}catch (IOException e) {
			e.printStackTrace();
		}
        resources.open("/system");
        iconSheet = new AnimatedSprite(resources, 6);
        // The image from the pack is set first. It stays in use if the PNG below fails to load.
        iconSheet.setImage(resources.getImage(13));
        try{
  	      iconSheet.setImage(Image.createImage("/logoadd/gameui.png"));
    	}catch (IOException e) {
			e.printStackTrace();
		}
        // The system pack must be closed before the menu pack is opened on the same loader.
        resources.close();
        resources.open("/menu");
        animator = new AnimatedSprite(resources, 0);
        animator.setImage(resources.getImage(6));
        // As with the icon sheet, this image is kept only if the PNG cannot be read.
        background = resources.getImage(7);
        try{
  	      background=Image.createImage("/logoadd/shouping.png");
    	}catch (IOException e) {
			e.printStackTrace();
		}
        helpText = resources.getStrings(8);
        // This replaces the first help string from the pack. A '^' marks a line break for the text
        // box.
        helpText[0]="基本操作^"+
			"数字1 ：后跳^"+
			"数字2 ：上跳^"+
			"数字3 ：前跳^"+
			"数字4 ：向后走^"+
			"数字5 ：攻击^"+
			"数字6 ：前进^"+
			"数字9 ：技能1^"+
			"数字8 ：下蹲，双击下跳^"+
			"数字7 ：副武器切换^"+
	        "*       ：技能2^"+
	        "数字0 ：技能3^"+
	        "#        ：技能4^"+
	        "导航键：方向和攻击^^"+
			"            基本属性^"+
			"血是主人公的生命，减少到0后死亡；"+
			"蓝是技能值，释放技能会消耗技能值。"+
			"在升级之后主人公各项属性都会增加。^^"+
			"            自动补给:^"+
			"系统默认生命和技能值低于20%，会自动使用药剂补给。药剂从最低级的开始使用。自动补给可以在选项内关闭。^^"+
			"            附魔^"+
			"通过元素石可以给武器附魔来提升武器等级。附魔之后会得到新的武器技能和潜在属性。^^"+
			"            魂力^"+
			"魂力槽位于屏幕正下方，初始一段长度，在武器附魔升级后魂力槽会增加段数，最多四段。通过击敌积攒魂力，魂力槽每满一段武器相应属性会提升一级，属性的提升会增加攻击距离和攻击力。注意：魂力是会逐渐减少的。^^"+
            "            绝杀模式^"+
			"对大怪时在大怪濒死时即进入绝杀模式。绝杀是消灭大怪的唯一手段！^^"+
			"            副手武器^"+
			"系统自动将上次使用的武器设置为副手武器。^"+
			"            羊皮卷轴^"+
			"记录故事线索的载体，同时也是米娜所要收集的珍贵物品。通过帮助米娜收集羊皮卷轴，可以在她那购买到更多的道具。^"
			;
        // The touch instructions are appended only when active is set.
        if(active)
        	helpText[0]+="            触摸说明：^在教学过程中数字,*,#都可以直接点击触摸屏来实现";
        menuTexts = resources.getStrings(9);
        creditsText = resources.getStrings(10);
        textBox = new MenuPanel(0);
        
        creditsText = new String[] { "游戏名称：" +
                "^猎龙者" +
                "^^开发公司：" +
                "^示例软件工作室" +
                "^^运营公司：" +
                "^示例软件工作室" +
                "^^版本：1.0" +
                "^^客服电话：" +
                "^000-00000000" +
                "^^客服邮箱：" +
                "^support@mail.example" +
                "^^" };
        // The box is laid out 20 pixels narrower and 50 pixels shorter than the screen.
        textBox.setText(helpText[0],
                GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 50, GameCanvas.fontHeight);
        resources.close();
    }
}
