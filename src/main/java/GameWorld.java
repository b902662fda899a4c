/*
 * Runs the play field as one screen: update() advances game state and paint() draws it, and each
 * branches on the static mode. Mode 0 loads a level over eleven update calls indexed by stepIndex
 * and then enters mode 6. Modes 1 and 6 are live play, mode 3 handles prompts (revive, chest), 2
 * and 7 show menus, and 4 waits in a story dialog. The static actors, drawOrder and visibleActors
 * arrays, with the parallel monsters and visibleMonsters lists, are kept in step by addActor,
 * removeActor and sortActors. The camera position is shared: followCamera moves it during play and
 * every draw routine subtracts it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//游戏主世界: 摄像机跟随、Actor排序、天气特效、技能栏、选择框、消息队列
public final class GameWorld implements GameScreen {
	/**
	 * Created on first getInstance call and reused afterwards.
	 */
	private static GameWorld instance;

	/**
	 * Top-left of the 240x320 viewport in map coordinates, clamped to the map by followCamera.
	 */
	public static int cameraX,cameraY;	//摄像机坐标
	/**
	 * Selects the branch taken by both update and paint; changed through setMode.
	 */
	public static byte mode=0;
	public boolean needRedraw=false;

	public static Actor[] actors;	//所有Actor
	public static int actorCount;		//Actor数量
	/**
	 * Permutation of actor indices 0..actorCount-1, kept ordered by the key y + (depth<<10) in
	 * sortActors.
	 */
	public short[] drawOrder;
	/**
	 * Actor indices in drawOrder sequence that passed isVisible on the last sort; visibleCount is
	 * how many are valid.
	 */
	public short[] visibleActors;			//可见Actor
	public static int visibleCount;				//可见Actor数量


	/**
	 * Combatant actors cast to Inventory, in the order they were added; each one's index field is
	 * set to its slot when added.
	 */
	public static Inventory[] monsters =new Inventory[300];
	/**
	 * Indices into monsters that passed isVisible, in monsters order.
	 */
	public static short[] visibleMonsters=new short[300];
	public static int monsterCount;
	public static int visibleMonsterCount;

	private GameData2 gameData;
	/**
	 * Current loading step, 0 to 10, advanced once per update while in mode 0.
	 */
	private byte stepIndex;


	public static boolean showMessageBar=false;
	public static boolean showMenu=false;
	public static int menuMode;
	public static boolean showDialog=false;
	public static boolean showTravelShop=false;
	public static boolean showTraining=false;
	public static boolean showPopup=false;
	public static boolean awaitingChoice=false;
	public static boolean awaitingRevive=false;
	public static boolean roundOver=false;
	public static boolean showFlash=false;
	public static boolean paused=false;
	public static boolean showTeleport=false;
	public static boolean ready=false;
	public static boolean loaded=false;
	public boolean saveLocked;
	/**
	 * Counts down once per drawEffects call; the effect is drawn while it is positive or -1.
	 */
	private int effectTimer=0;	//特效显示时间, -1为一直显示
	/**
	 * When 0 or more, drawWorld draws this background instead of the tiled map; load step 2 resets
	 * it to -1.
	 */
	public int backgroundIndex=-1;	//背景精灵索引
	public int backgroundId=0;
	public static boolean showBackground=false;
	private AnimationData pet;
	/**
	 * Offset currently added to the camera; paint subtracts it before applying the next one.
	 */
	public int shakeDx,shakeDy;		//屏幕抖动向量
	public int shakeTimer=0;			//屏幕抖动时间

	/**
	 * 576 = 24*24 translucent dark pixels, drawn with scanlength 24 as the cooldown shade over
	 * skill slots.
	 */
	private int[] overlayPixels;

	/**
	 * One entry is picked at random into tipIndex whenever setMode(0) starts a load.
	 */
	public static final char[][] tips = {
			"GamePortal.".toCharArray(),
			"GamePortal.".toCharArray(),
			"GamePortal.".toCharArray(),
			"S\u01b0\u0309 du\u0323ng c\u01b0\u01a1\u0300ng \u0111a\u0323i ky\u0303 n\u0103ng bi\u00ea\u0301n th\u00e2n Di\u0323 Hoa\u0309, ba\u0323n se\u0303 ma\u0323nh h\u01a1n.".toCharArray(),
			"GamePortal.".toCharArray(),
			"Ch\u00ea\u0301 thu\u00f4\u0301c la\u0300 tro\u0323ng y\u00ea\u0301u nh\u00e2\u0301t, r\u00e2\u0301t nhanh th\u0103ng c\u00e2\u0301p s\u01b0\u0301c ma\u0323nh".toCharArray(),
			"GamePortal.".toCharArray(),
			"GamePortal.".toCharArray(),
			"GamePortal.".toCharArray(),
			"\u0110\u0103\u0309ng c\u00e2\u0301p Luy\u00ea\u0323n D\u01b0\u01a1\u0323c S\u01b0 se\u0303 a\u0309nh h\u01b0\u01a1\u0309ng \u0111\u00ea\u0301n ty\u0309 l\u00ea\u0323 tha\u0300nh c\u00f4ng luy\u00ea\u0323n ch\u00ea\u0301 \u0111an".toCharArray(),
			"GamePortal.".toCharArray(),
			"GamePortal.".toCharArray(),
		};

	public static byte tipIndex;


	/**
	 * Index 0 is the frame count left, at 25*60 frames per minute; index 1 is passed to showResult
	 * when it runs out.
	 */
	public static int[] challengeTimer={0,0};	//限时提示 {帧数,模式}
	/**
	 * Set by requestRedraw; modes 2, 3, 4 and 7 redraw the world only while it is set, then clear
	 * it.
	 */
	private static boolean needFullRedraw=false;



	//遮罩效果相关
	public int[] flashPixels;		//遮罩像素
	public Image flashImage;			//遮罩图片
	/**
	 * 0 is idle, 1 fade-in, 2 fade-out; fadeSpeed is the counter both phases step by 2 per frame.
	 */
	private int fadePhase;				//过场阶段
	private int fadeSpeed;				//过场进度

	/**
	 * [0][0] is the fade-in limit (counter/5 reaching 12) and [1][0] the fade-out start, giving a
	 * counter of 499.
	 */
	private int[][] fadeConfig ={{12},{100}};



	/**
	 * update and paint share throttleCounter: a call that finds it below 3 increments it and
	 * returns, a call that finds it at 3 resets it and runs.
	 */
	public boolean throttled;
	public int throttleCounter;


	/**
	 * Used only when cameraFollow is set; they are the distances kept between the hero and the
	 * viewport edges.
	 */
	public static int cameraMarginX;
	public static int cameraMarginY;
	public static boolean cameraFollow;
	/**
	 * Particle rows for the weather effect; column meanings depend on effectType.
	 */
	private short[][] effects;
	private byte effectType;
	private int effectParam;

	private boolean hasBubbles=false;
	/**
	 * Rows of 8: remaining frames, kind index, parameter, map x, map y, x step, y step, starting
	 * frames.
	 */
	private int[][] bubbles=new int[10][8];

	/**
	 * Set by setBar and cleared on entering mode 0; flushPending uses it to choose the energy
	 * multiplier.
	 */
	public boolean fastMode=false;

	/**
	 * Set by setBar and cleared by drawBar, so the bar is painted once per new value.
	 */
	private boolean barDirty=false;
	private int barValue;
	private int barMax;
	/**
	 * Count built up by addPendingExp and paid out as energy when pendingDelay reaches 0.
	 */
	private int pendingExp=0;
	private int pendingDelay=0;
	/**
	 * Slides by 6 per frame between -40 and 0 and is passed as the panel's second draw coordinate.
	 */
	private short panelOffsetX=0;
	/**
	 * Cycles 4 to 0 for the low-hp blink in drawCharacterPanel.
	 */
	public static byte blinkTimer=4;
	/**
	 * Scroll position of the full-energy bar animation, wrapping from 1 back to 58.
	 */
	private int cooldownFrames=58;
	/**
	 * Skill bar anchor, sliding by 6 per frame between 320 and 350.
	 */
	private short panelY=320;

	//宝箱选择状态
	private boolean lowFunds=false;
	private boolean chestOffer=false;
	private boolean inTransition=false;
	private Enemy offeredChest;
	private int chestCost;

	//选择框与消息队列
	private byte textLineCount=0;
	private boolean showChoiceBox=false;
	private boolean showSideMenu=false;
	/**
	 * Cursor shared by the side menu (0 to 4) and the choice box (0 to choices.length-1).
	 */
	private byte selection;
	private char[][] textLines=new char[5][];
	private String[] choices=new String[2];
	/**
	 * Ring buffer indices: equal means empty, and addMessage stops at 39 stored entries so a full
	 * buffer never looks empty.
	 */
	private byte queueRead=0;
	private byte queueWrite=0;
	private int queueCount=0;
	/**
	 * Countdown before the head message is dropped; it falls faster when the queue is long.
	 */
	private byte messageTimer=25;
	private short[][] messageQueue=new short[40][];
	//消息横幅帧序列
	private static final short[][] bannerFrames={
		{179,18,152,153,165},{4,5,154,155,156,165},{157,158,159,160},
		{66,14},{161,77},{161,77,162,163},
		{164,89,152,153,165},{166,167,168,152,5,96,38,4,5},{24,14,224,225}
	};


	public static short[][] slots=new short[5][4];

	/**
	 * Binds the shared GameData2 instance used by the loading steps.
	 */
	private GameWorld(){gameData=GameData2.getInstance();}

	public static GameWorld getInstance(){
		if(instance==null){
			instance=new GameWorld();
		}
		return instance;
	}

	/**
	 * Drops the cooldown overlay and resets level data and the map; initOverlay must run again
	 * before drawSkillBar uses overlayPixels.
	 */
	public final void reset(){
		overlayPixels=null;
		GameData2.getInstance().reset();
		MapManager.getInstance().reset();
	}

	/**
	 * Builds the cooldown shade and enters loading mode, so it starts a level load.
	 */
	public final void initOverlay(){
		overlayPixels=new int[576];
		for(int i=0;i<overlayPixels.length;i++){
			overlayPixels[i]=0x99000000;
		}
		setMode((byte)0);
	}

	//启动限时提示 (sec=分钟数, mode=到期显示的模式)
	public static void startTimer(int sec,int mode){
		if(sec==0){
			challengeTimer[0]=0;
		}
		else{
			challengeTimer[0]=(sec+1)*25*60 -1;
		}
		challengeTimer[1]=mode;
	}

	/**
	 * Treats any count under one minute as finished, which is why startTimer adds an extra minute.
	 */
	private static boolean isTimerDone(){
		if(challengeTimer[0]<1500){
			challengeTimer[0]=0;
		}
		if(challengeTimer[0]==0){
			return true;
		}
		return false;
	}

	/**
	 * Draws the background, or the map at the camera position, and then all visible objects from
	 * back to front.
	 */
	private void drawWorld(Graphics g){
		if(backgroundIndex>=0){
			Draw.drawBackground(g,backgroundIndex,0,0,240,320);
		}
		else{
			//背景
			Draw.drawBackground(g, 0, 0, 0,240,320);
			//地图
			MapManager.getInstance().setView(cameraX,cameraY);
			MapManager.getInstance().paint(g, 0, 0);
		}

		//按深度交替绘制Actor与Dispatcher中的对象
		int i=0,j=0;
		int entryCount=Dispatcher.getInstance().count;
		Dispatcher dispatcher = Dispatcher.getInstance();
		while(i<visibleCount && j<entryCount){
			if(actors[visibleActors[i]].y + (actors[visibleActors[i]].depth<<10)
					< dispatcher.entries[dispatcher.order[j]].y + dispatcher.entries[dispatcher.order[j]].depth){
				 actors[visibleActors[i]].paint(g);
				 i++;
			}
			else{
				dispatcher.entries[dispatcher.order[j]].paint(g);
				j++;
			}
		}
		// Whichever list still has entries after the merge is painted in its own order.
		while(i<visibleCount){
			 actors[visibleActors[i]].paint(g);
			 i++;
		}
		while (j<entryCount){
				dispatcher.entries[dispatcher.order[j]].paint(g);
			j++;
		}


		//限时提示
		if(challengeTimer[0]>0){
			Draw.drawNumber(g, challengeTimer[0]/25/60, 220, 160, 0, 40);
			challengeTimer[0]--;
			if(isTimerDone()){
				getInstance().setMode(6);
				BattleUI.getInstance().showResult(challengeTimer[1]);
			}
		}

	}

	//绘制覆盖层Actor
	private void drawForeground(Graphics g){
		for(int i=0;i<visibleCount;i++){
			if(actors[visibleActors[i]].depth>=100){
				 actors[visibleActors[i]].paint(g);
			}
		}
		for(int j=0;j<Dispatcher.getInstance().count;j++){
			if(Dispatcher.getInstance().entries[Dispatcher.getInstance().order[j]].depth>=100){
				Dispatcher.getInstance().entries[Dispatcher.getInstance().order[j]].paint(g);
			}
		}
	}

	public static void requestRedraw(){
		needFullRedraw=true;
	}

	//GameScreen.绘制管线
	public final void paint(Graphics g){
		if(throttled){
			if(throttleCounter<3){
				throttleCounter++;
				return;
			}
			throttleCounter=0;
		}
		switch(mode){
		case 0:
			//加载页绘制
			GameMenu.getInstance();
			GameMenu.paintLoading(g,stepIndex);
			break;
		case 1:
		case 6:
			if(needFullRedraw){
				drawWorld(g);
				needFullRedraw=false;
			}
			if(showMenu){
				if(menuMode==1){
					GameMenu.getInstance().paintGauge(g);
				}
				else{
					GameMenu.getInstance().paint(g);
				}
			}
			else if(showTeleport){
				GameMenu.getInstance().paintTeleportMap(g);
				break;
			}
			else{
				//抖动屏幕
				if(shakeTimer>0){
					cameraX-=shakeDx;
					cameraY-=shakeDy;
					if((Input.frameCount&1)==0){
						shakeDx=RandomUtil.range(-1, 1);
						shakeDy=RandomUtil.range(3, 4);
					}
					else{
						shakeDx=-shakeDx;
						shakeDy=-shakeDy;
					}
					cameraX+=shakeDx;
					cameraY+=shakeDy;
					shakeTimer--;
				}

				if(GameMenu.inputLocked){
					GameMenu.getInstance().paintText(g);
				}
				else{
					if(showTraining){
						GameMenu.getInstance();
					}
					else{
						Draw.drawBackground(g,0,0,240,320,0);
						drawWorld(g);
						drawBubbles(g);
						// -1 keeps the effect on without a countdown.
						if(effectTimer>0 || effectTimer==-1){
							drawEffects(g);
						}
						// The pet animation is drawn and advanced only in free play.
						if(mode==1 && pet!=null){
							pet.paint(g);
							pet.update();
						}
					}
					
					// Free play shows the bar, character panel and skill bar; the battle mode
					// shows the battle interface instead.
					switch(mode){
					case 1:
						drawBar(g);
						drawCharacterPanel(g);
						drawSkillBar(g);
						break;
					case 6:
						BattleUI.getInstance().paint(g);
						break;
					}
					if(showMessageBar){
						MessageBox.getInstance().paintBar(g);
					}
					if(showBackground){
						Draw.drawBackground(g,backgroundId,0,0,240,320);
					}
					if(showChoiceBox){
						drawChoiceBox(g);
					}
					if(showSideMenu){
						drawSideMenu(g);
					}
					if(showTravelShop){
						GameMenu.getInstance().paintTravelShop(g);
					}

					// The dark mask covers the scene and then foreground actors are drawn over it
					// again.
					if(showFlash){
						drawVignette(g,0,0);
						drawForeground(g);
					}

					// The message banner and fade are drawn after every other overlay in this
					// branch.
					drawMessageQueue(g);
					drawFade(g);
				}
			}
			break;
		// The world under the menu is redrawn only after requestRedraw, which setMode(2) calls.
		case 2:
			if(needFullRedraw){
				drawWorld(g);
				if(pet!=null){
					pet.paint(g);
					pet.update();
				}
				needFullRedraw=false;
			}
			GameMenu.getInstance().paint(g);
			break;
		// The prompt mode draws the world and HUD once, then the choice box or the transition menu
		// on top.
		case 3:
			if(needFullRedraw){
				drawWorld(g);
				drawBar(g);
				drawCharacterPanel(g);
				needFullRedraw=false;
			}
			if(showChoiceBox){
				drawChoiceBox(g);
			}
			else if(inTransition){
				GameMenu.getInstance().paint(g);
			}

			break;
		case 4:
			if(needFullRedraw){
				drawWorld(g);
				needFullRedraw=false;
			}
			break;
		// The skill page redraws the scene behind it only when a full redraw was requested.
		case 7:
			if(needFullRedraw){
				drawWorld(g);
				drawCharacterPanel(g);
				drawSkillBar(g);
				if(showFlash){
					drawVignette(g,0,0);
					drawForeground(g);
				}

				needFullRedraw=false;
			}

			GameMenu.getInstance();
			GameMenu.paintPopup(g);
			break;
		}
		if(showDialog){
			MessageBox.getInstance().paint(g);
		}
		if(showPopup){
			Popup.getInstance().paint(g);
		}
	}

	//半透明遮屏, 有光圈图片时只露出光圈周围
	private void drawVignette(Graphics g,int ox,int oy){
		if(flashImage==null){
			//整屏铺满遮罩像素
			for(int i=0;i<3;i++){
				for(int j=0;j<4;j++){
					g.drawRGB(flashPixels,0,0,i*96,j*96,96,96,true);
				}
			}
		}
		else{
			//光圈图片, 四周填黑

			int size = flashImage.getHeight();
			g.setColor(0);
			int flashSourceIdx=findMonsterIndex(10,0);
			int x=monsters[flashSourceIdx].x - cameraX - size;
			int y=monsters[flashSourceIdx].y - cameraY - size - 25;
			g.fillRect(0,0,240,y);
			g.fillRect(0,y + size*2,240,320 - y - size*2);

			g.fillRect(0,0,x,320);
			g.fillRect(x + size*2,0,240 - x - size*2,320);
			// The same size x size quadrant is drawn four times, with transform codes 0 to 3, to
			// build the lit square.
			Draw.drawRegion(g,flashImage,0,0,size,size,0,x,y);
			Draw.drawRegion(g,flashImage,0,0,size,size,1,x+size,y);
			Draw.drawRegion(g,flashImage,0,0,size,size,2,x,y+size);
			Draw.drawRegion(g,flashImage,0,0,size,size,3,x+size,y+size);
		}
	}

	//四个角边框显示
	public final void drawCornerFrame(Graphics g){
		if(flashImage!=null){
			int size = flashImage.getHeight();
			int imgSize=flashImage.getWidth();
			int flashSourceIdx=findMonsterIndex(10,0);
			int x=monsters[flashSourceIdx].x - cameraX - (imgSize-size);
			int y=monsters[flashSourceIdx].y - cameraY - (imgSize-size) - 25;

			Draw.drawRegion(g,flashImage,size,0,imgSize-size,imgSize-size,0,x+imgSize-size,y);
			Draw.drawRegion(g,flashImage,size,0,imgSize-size,imgSize-size,1,x,y);
			Draw.drawRegion(g,flashImage,size,0,imgSize-size,imgSize-size,2,x+imgSize-size,y+imgSize-size);
			Draw.drawRegion(g,flashImage,size,0,imgSize-size,imgSize-size,3,x,y+imgSize-size);
		}
	}

	/**
	 * Phase 1 only advances its counter: from 0 it reaches 60 after 30 frames, is set to 59 and
	 * goes idle. Phase 2 starts at 499 and loses 2 per frame. At 143 the 17 black strips 20 pixels
	 * apart appear, at 123 they are 20 high and cover the screen, and the counter then stays at 0
	 * with the phase still 2.
	 */
	private void drawFade(Graphics g){
		if(fadePhase==1){
			//渐显效果
			fadeSpeed++;
			fadeSpeed++;
			if(fadeSpeed/5 >= fadeConfig[0][0]){
				fadeSpeed=fadeConfig[0][0]*5-1;
				fadePhase=0;
			}
			drawForeground(g);
		}
		else if(fadePhase==2){
			//渐隐效果
			final int height=fadeSpeed;

			if(height<=143){
				g.setColor(0);
				for(int i=0;i<17;i++){
					g.fillRect(0,i*20,240,143-height);
				}
			}
			fadeSpeed--;
			fadeSpeed--;
			if(fadeSpeed/5 <= 0){
				fadeSpeed=0;
			}
			drawForeground(g);
		}
	}

	/**
	 * Picks the mask alpha: 1 is 0x55, 2 is 0xaa, 3 is opaque, and 4 or any other value is 0x99.
	 * Mode 4 also loads the light image once; if loading fails, flashImage stays null and the
	 * vignette falls back to the full-screen mask.
	 */
	public final void setFlashMode(int mode){
		flashPixels=new int[96];
		//遮屏像素颜色
		int color=0x99000000;	//alphaRGB
		switch(mode){
		case 1:
			color=0x55000000;
			break;
		case 2:
			color=0xaa000000;
			break;
		case 3:
			color=0xff000000;
			break;
		case 4:
			if(flashImage==null){
				try{
					flashImage=Image.createImage("/u/guang.png");
				}catch(Exception ex){}
			}
			color=0x99000000;	//alpha RGB
			break;
		}
		for(int i=0;i<flashPixels.length;i++){
			flashPixels[i]=color;
		}
		// Mode 0 or less turns the mask off and drops the light image.
		if(mode>0){
			showFlash=true;
		}
		else{
			flashImage=null;
			showFlash=false;
		}
	}

	//过场 0,1:渐显 2:渐隐 >=3:遮屏模式(arg-3)
	public final void setFadePhase(int arg){
		if(arg>=3){
			setFlashMode(arg-3);
			return;
		}
		switch(arg){
		case 0:
		case 1:
			fadeSpeed=0;
			break;
		case 2:
			fadeSpeed=fadeConfig[1][0]*5-1;
			break;
		}
		fadePhase=arg;
	}

	//GameScreen.更新管线
	public final void update(){
		if(throttled){
			if(throttleCounter<3){
				throttleCounter++;
				return;
			}
			throttleCounter=0;
		}
		switch(mode){
		case 0:
			//分步加载
			switch(stepIndex){
			// Step 0 clears effects, loader state, level resources and input so nothing from the
			// previous level carries over.
			case 0:
				Input.setLoading(true);
				setEffect((byte)-1,0);
				Loader.clear();
				GameData2.releaseResources();
				gameData.reset();
				Input.pressed=0;
				shakeTimer=0;
				break;
			case 1:
				Input.getInstance().releaseKeys();
				break;
			case 2:
				GameData2.loadLevel(GameData2.currentMap);
				gameData.initMap();
				backgroundIndex=-1;
				break;
			case 3:
				gameData.loadScene(GameData2.currentMap);
				break;
			// Arrays are sized to the loaded actor count, and drawOrder starts as the identity
			// order that sortActors later reorders.
			case 4:
				GameData2.loadActors(GameData2.currentMap);
				visibleCount=actorCount;
				drawOrder=new short[actors.length];
				visibleActors =new short[actors.length];
				for(short i=0;i<actorCount;i++){
					drawOrder[i]=i;
				}
				GameData2.initTriggers();
				GameData2.initNpcs();
				GameData2.initItems();
				break;
			// Places the hero at the level start and snaps the camera there before the map view is
			// initialised in step 7.
			case 5:
				GameData.hero.setPosition(GameData2.startX, GameData2.startY);
				GameData.hero.setDirection((byte) GameData2.startDirection);
				GameData.hero.setWeapon(GameData.hero.getWeapon(0));
				followCamera(GameData2.startX,GameData2.startY);
				GameData.hero.refresh();
				if(GameData.companions!=null && GameData.companions[0][0]!=-1){
					Menu menu;
					menu=new Menu();
					menu.open(GameData.companions[0][0]);
				}
				break;
			case 6:
				BattleUI.getInstance().init();
				break;
			case 7:
				//初始化相机
				MapManager.getInstance().init();
				MapManager.getInstance().initView(cameraX,cameraY);
				break;
			case 8:
				GameData.getInstance().setComboAnimator(GameData.selection[0]);
				Dispatcher.getInstance().init();
				if (pet == null) {
					pet = AnimationData.load ("/u/mon");
					pet.setPosition (216, 317);
				}
				break;
			case 9:
				clearBubbles();
				pendingExp=0;
				Input.getInstance().releaseKeys();
				GameData.phase=0;
				break;
			// The final step returns before stepIndex++, so stepIndex stays 0 for the next load;
			// it then enters mode 6 and sorts actors so the first frame draws in depth order.
			case 10:
				Input.setLoading(false);
				Loader.start(GameData2.levelMusic);
				stepIndex=0;
				MessageBox.getInstance().showBanner(GameData2.levelName, GameData2.levelDesc, 40, 1);
				setMode(6);
				BattleUI.getInstance().update();
				sortActors();
				stepIndex=0;
				return;
			}
			stepIndex++;
			break;
		// Order matters: actors and game data move first, then the camera follows the hero, then
		// pending energy is paid, and both sorts run last so paint sees the new order.
		case 1:
			for(int i=0;i<actorCount;i++){
				 actors[i].update();
				 actors[i].animate();
			}
			GameData.getInstance().update();

			followCamera(GameData.hero.x,GameData.hero.y);
			if(BattleUI.active){
				BattleUI.getInstance().update();
			}


			flushPending();
			Dispatcher.getInstance().update();
			Dispatcher.getInstance().sort();
			sortActors();
			break;
		case 2:
			GameMenu.getInstance().update();
			break;
		// Only one prompt is handled per frame, in priority order: revive choice, closing dialog,
		// popup result, chest offer, transition, plain dialog.
		case 3:
			if(awaitingRevive){
				int res=getInstance().navigateChoice();
				switch(res){
				case -1:
					//等待玩家选择
					break;
				// Choosing 0 consumes item (3,22,1), refills energy and hp and returns to free
				// play; choosing 1 lets the hero stay down and finish dying.
				case 0:
					GameData.getInstance().inputLocked=false;
					GameData.getInstance().consumeItem(3,22,1);
					GameData.hero.refresh();
					GameData.addEnergy(GameData.maxEnergy);
					GameData.hero.setState(0,0,125);
					GameData.hero.restoreHp(99999);
					awaitingRevive=false;
					setMode(1);
					return;
				case 1:
					GameData.getInstance().inputLocked=false;
					awaitingRevive=false;
					GameData.hero.stayDown();
					setMode(1);
					GameData.hero.finishDeath();
					return;
				}
				break;
			}
			else if(awaitingChoice){
				MessageBox.getInstance().update();
				if(!showDialog){
					awaitingChoice=false;
					Popup.getInstance().show(Popup.revivePopup,2);
					showPopup=true;
					return;
				}
				break;
			}
			else if(showPopup){
				if(!Popup.getInstance().isShowing()){
					showPopup=false;
					Popup.getInstance();
					switch(Popup.getResult()){
					// Result 3 with a dead hero restores hp to stat 3. Slot info 0 starts a fresh
					// game; otherwise the save for slot 0 or 1 is reloaded. Either way mode 0 runs
					// the loading steps again.
					case 3:
						if(GameData.hero.hp<=0){
							GameData.hero.hp=GameData.hero.getStat(3);
							if(GameData2.slotInfo[GameData2.saveSlot][0]==0){
								GameData2.getInstance().resetProgress();

								GameData.getInstance().inputLocked=false;
								GameData.getInstance().reset();
								Input.getInstance().setScreen(GameWorld.getInstance());
								GameWorld.getInstance().setMode(0);
								return;
							}
							else{
								switch(GameData2.saveSlot){
								case 0:
									GameData2.getInstance().loadSave("dpcq2_1");
									break;
								case 1:
									GameData2.getInstance().loadSave("dpcq2_2");
									break;
								}
								GameData.getInstance().inputLocked=false;
								getInstance().setMode(0);
								return;
							}
						}
						break;
					}
					setMode(1);
					return;
				}
				return;
			}
			else if(chestOffer){
				//宝箱选择框
				updateChestOffer();
				return;
			}
			else if(inTransition){
				if(GameMenu.getInstance().state==0){
					inTransition=false;
					setMode(1);
					return;
				}
				GameMenu.getInstance().update();
				break;
			}
			else if(showDialog){
				MessageBox.getInstance().update();
				if(!showDialog){
					setMode(1);
					return;
				}
			}
			break;
		// Key code 12304 closes the dialog and hands input to Story, starting it with skipping on.
		case 4:
			if(showDialog){
				if(Input.wasPressed(12304)){
					showDialog=false;
					Input.getInstance().setScreen(Story.getInstance());
					Story.started=true;
					Story.getInstance().skipping=true;
					Story.getInstance().start(1);
					return;
				}
			}
			break;
		// While the battle interface is active, only actors of kind 11 get update; a GameMenu
		// input lock stops the step, the sorts and the animation for that frame.
		case 6:
			BattleUI.getInstance().update();
			for(int i=0;i<actorCount;i++){
				if(actors[i].kind==11){
					actors[i].update();
					actors[i].animate();
				}
			}

			if(GameMenu.inputLocked){
				return;
			}
			if(showDialog){
				MessageBox.getInstance().update();
			}

			BattleUI.getInstance().step();
			Dispatcher.getInstance().sort();
			sortActors();
			for(int i=0;i<actorCount;i++){
				 actors[i].animate();
			}
			break;
		case 7:
			//技能页
			GameMenu.getInstance();
			GameMenu.updatePopup();
			break;
		}
	}

	/**
	 * A horizontal margin of 120 is stored as 112; the vertical margin is kept as given.
	 */
	public static void setCameraMargins(int marginX,int marginY,boolean cameraFollow){
		GameWorld.cameraFollow=cameraFollow;
		if(marginX==120){
			GameWorld.cameraMarginX=112;
		}
		else{
			GameWorld.cameraMarginX=marginX;
		}
		GameWorld.cameraMarginY=marginY;
	}

	//相机跟随主角移动
	public static void followCamera(int actorX,int actorY){
		if(cameraFollow){
			if(actorX-cameraX<cameraMarginX){
				cameraX=actorX-cameraMarginX;
			}
			else if(actorX-cameraX>240-cameraMarginX){
				cameraX=actorX-(240-cameraMarginX);
			}
			if(actorY-cameraY<cameraMarginY){
				cameraY=actorY-cameraMarginY;
			}
			else if(actorY-cameraY>320-cameraMarginY){
				cameraY=actorY-(320-cameraMarginY);
			}
		}
		else{
			if(actorX-cameraX<112){
				cameraX=actorX+8 - 120;
			}
			else if(actorX-cameraX>128){
				cameraX=actorX-8 - 120;
			}
			if(actorY-cameraY<152){
				cameraY=actorY+8 - 160;
			}
			else if(actorY-cameraY>152){
				cameraY=actorY-8 - 160;
			}
		}
		cameraX= cameraX<0 ?0:cameraX;
		cameraX= cameraX>MapManager.getInstance().width-240 ?(MapManager.getInstance().width-240>0?MapManager.getInstance().width-240:0):cameraX;
		cameraY= cameraY<0 ?0:cameraY;
		cameraY= cameraY>MapManager.getInstance().height-320 ?(MapManager.getInstance().height-320>0?MapManager.getInstance().height-320:0):cameraY;
	}

	/**
	 * Always releases keys and clears Input.pressed so a press does not carry into the new mode.
	 * Entering 0 restarts loading with a new tip, entering 2 requests a redraw and restarts the
	 * menu, and entering 6 while GameData.phase is 1 or 3 resets the phase to 0.
	 */
	public final void setMode(int gameMode){
		Input.getInstance().releaseKeys();
		switch(gameMode){
		case 0:
			fastMode=false;
			stepIndex=0;
			tipIndex=((byte)RandomUtil.range(0, tips.length-1));
			break;
		case 2:
			requestRedraw();
			GameMenu.getInstance().restart();
			break;
		case 6:
			switch(GameData.phase){
			case 1:
			case 3:
				GameData.getInstance().setPhase((byte)0);
				Input.pressed=0;
				mode=(byte)gameMode;
				return;
			}
		}
		Input.pressed=0;
		mode=(byte)gameMode;

	}

	//Actor排序(隔帧执行)
	private void sortActors(){
		if((Input.frameCount&1)==0){
			return;
		}
		//按深度插入排序
		int j=0;
		for(short i=0;i<actorCount-1;i++){
			if(actors[drawOrder[i]].y + (actors[drawOrder[i]].depth<<10)
					> actors[drawOrder[i+1]].y + (actors[drawOrder[i+1]].depth<<10)){
				short key=drawOrder[i+1];
				for(j=i;j>=0;j--){
					if(actors[key].y + (actors[key].depth<<10)
							>= actors[drawOrder[j]].y + (actors[drawOrder[j]].depth<<10)){
						System.arraycopy(drawOrder, j+1, drawOrder, j+2, i-j);
						drawOrder[j+1]=key;
						break;
					}
					else if(j==0){
						System.arraycopy(drawOrder, j, drawOrder, j+1, i-j+1);
						drawOrder[j]=key;
					}
				}
			}
		}

		short s;
		//不在视口中的Actor不绘制
		visibleCount=0;
		for(s=0;s<actorCount;s++){
			if(actors[drawOrder[s]].isVisible())
			{
				visibleActors[visibleCount]=drawOrder[s];
				visibleCount++;
			}
		}
		visibleMonsterCount=0;
		for(s=0;s<monsterCount;s++){
			if(monsters[s].isVisible())
			{
				visibleMonsters[visibleMonsterCount]=s;
				visibleMonsterCount++;
			}
		}
	}

	//天气特效 type:特效类型(-1清除) duration:持续帧数
	public final void setEffect(byte type,int duration){
		if(type==-1){
			//清除特效
			effectTimer=0;
			effects=null;
			return;
		}
		effectTimer=duration;
		effectType=type;
		switch(type){
		case 0:
			effects=new short[60][4];
			effectParam=6;
			break;
		case 1:
			effects=new short[60][5];
			break;
		case 2:
			effects=new short[60][5];
			effectParam=6;
			for(int i=0;i<effects.length;i++){
				effects[i][0]=((short)RandomUtil.range(300, 500));	//寿命
				effects[i][1]=((short)RandomUtil.range(1,5));	//大小
				effects[i][2]=((short)RandomUtil.range(0, 320+240));
				effects[i][3]=effects[i][2] < 240?(short)0:(short)(effects[i][2] - 240);
				effects[i][2]=effects[i][2] > 240?(short)240:effects[i][2];
				effects[i][3] += RandomUtil.range(-30, 30);
				effects[i][2] += RandomUtil.range(-30, 30);
				effects[i][4]=effects[i][1];
			}
			break;
		}
	}

	/**
	 * Particle rows whose life is 0 are respawned in the same frame, so the number of particles
	 * stays 60.
	 */
	private void drawEffects(Graphics g){
		switch(effectType){
		case 0:
			//斜线下落, 落地后散开
			g.setColor(0xffffff);
			for(byte i=0;i<effects.length;i++){
				if(effects[i][0]==0){
					effects[i][0]=(short)RandomUtil.range(13, 17);	//寿命
					effects[i][1]=(short)RandomUtil.range(0, 320+240);
					effects[i][2]=(short)(effects[i][1] - 240);
					effects[i][2]=effects[i][2] < 0?(short)0:effects[i][2];
					effects[i][1] -= effects[i][2];
					effects[i][3]=(short)RandomUtil.range(4, 20);	//长度
				}
				else{
					if(effects[i][2] <= 320 && effects[i][1] >= 0){
						if(effects[i][0] < 5){
							g.drawArc(effects[i][1] - (effects[i][3]>>effects[i][0])
									, effects[i][2] - ((effects[i][3]>>effects[i][0])>>1)
									, (effects[i][3]>>effects[i][0])<<1, effects[i][3]>>effects[i][0], 0, 360);
						}
						else{
							g.drawLine(effects[i][1], effects[i][2], effects[i][1] + ((effects[i][3]*effectParam)>>4), effects[i][2]-effects[i][3]);
							effects[i][1] -= ((effects[i][3]*effectParam)>>3);
							effects[i][2] += (effects[i][3]<<1);
						}
						effects[i][0]--;
					}
					else{
						effects[i][0]=0;
					}
				}
			}
			break;
		case 1:
			//飘落的圆点
			for(byte i=0;i<effects.length;i++){
				if(effects[i][0]==0){
					effects[i][0]=45;	//寿命
					effects[i][1]=(short)RandomUtil.range(4, 8);	//大小
					effects[i][2]=(short)RandomUtil.range(-30, 240+30);
					effects[i][3]=(short)RandomUtil.range(-80, 0);
					effects[i][4]=effects[i][1];
				}
				else{
					effects[i][3]+=effects[i][1];
					if(effects[i][4] > 2){
						effects[i][2] += RandomUtil.range(-effects[i][1]<<1, effects[i][1]<<1);
						effects[i][4]=0;
					}
					else{
						effects[i][4]++;
					}
					g.setColor(0x5555ff);
					g.fillArc(effects[i][2] - (effects[i][1]>>1), effects[i][3] - (effects[i][1]>>1), effects[i][1], effects[i][1], 0, 360);
					g.setColor(0xffffff);
					effectParam=(byte)(effects[i][1]-2 - (effects[i][1] >> 3));
					g.fillArc(effects[i][2] - (effectParam>>1), effects[i][3] - (effectParam>>1), effectParam, effectParam, 0, 360);

					effects[i][0]--;
					if(effects[i][3] > 320 || effects[i][2] < 0 || effects[i][2] > 240){
						effects[i][0]=0;
					}
				}
			}
			break;
		case 2:
			//飘落的彩色小块
			for(byte i=0;i<effects.length;i++){
				if(effects[i][0]==0){
					effects[i][0]=(short)RandomUtil.range(300, 500);	//寿命
					effects[i][1]=(short)RandomUtil.range(1,5);	//大小
					effects[i][2]=(short)RandomUtil.range(0, 320+240);
					effects[i][3]=effects[i][2] < 240?(short)0:(short)(effects[i][2] - 240);
					effects[i][2]=effects[i][2] > 240?(short)240:effects[i][2];
					effects[i][4]=effects[i][1];
				}
				else{
					if(effects[i][4] > 2){
						effects[i][2] += RandomUtil.range(-((effects[i][1]*6)>>3), (effects[i][1]*6)>>3);
					}
					else{
						effects[i][4]++;
					}
					effects[i][2] -= (effects[i][1]*3)>>3;
					effects[i][3] += effects[i][1]>>1;

					effects[i][0]--;

					switch(RandomUtil.range(0,2)){
					case 0:
						g.setColor(0xc178c5);
						break;
					case 1:
						g.setColor(0x6b5895);
						break;
					case 2:
						g.setColor(0x8965b7);
						break;
					default:
						break;
					}
					g.fillRect(effects[i][2] + (effects[i][1]>>2), effects[i][3], effects[i][1]>>1, effects[i][1]);
					g.fillRect(effects[i][2], effects[i][3] + (effects[i][1]>>2), effects[i][1], effects[i][1]>>1);

					if(effects[i][2] < -20 || effects[i][3] > 320+15){
						effects[i][0]=0;
					}
				}
			}
			break;
		case 4:
			//全黑
			g.setColor(0);
			g.fillRect(0,0,240,320);
			break;
		}

		// Reaching 0 drops the particles; -1 never counts down.
		if(effectTimer>0){
			if(--effectTimer==0){
				effects=null;
			}
		}
	}

	/**
	 * hasBubbles is cleared and set again only if some bubble is still alive, so drawing stops
	 * once all have expired. The elapsed frame count [7]-[0] is passed to the drawer, and a
	 * parameter of 1 keeps the bubble in place.
	 */
	private void drawBubbles(Graphics g){
		if(!hasBubbles){
			return;
		}
		hasBubbles=false;
		for(int i=0;i<bubbles.length;i++){
			if(bubbles[i][0] >0){
				Draw.drawPopupEffect(g, bubbles[i][1], bubbles[i][2], bubbles[i][3]-cameraX, bubbles[i][4]-cameraY, bubbles[i][7]-bubbles[i][0], i);
				if(bubbles[i][2]!=1){
					//直线移动
					bubbles[i][3] += bubbles[i][5];
					bubbles[i][4] += bubbles[i][6];
				}
				bubbles[i][0]--;
				hasBubbles=true;
			}
		}
	}

	/**
	 * Takes the first expired slot. If every slot is busy, the array grows by 5 and the first new
	 * slot is used. Kind 1 gets a lifetime of digits*3+12, for example 250 gives 21 frames.
	 */
	public final void addBubble(int time,int index,int param0,int baseX,int baseY,int offsetX,int offsetY){
		hasBubbles=true;
		int i=0;
		for(;i<bubbles.length;i++){
			if(bubbles[i][0]<=0){
				break;
			}
			if(i==bubbles.length-1){
				int[][] newbub=new int[bubbles.length+5][8];
				for(int j=0;j<bubbles.length;j++){
					newbub[j]=bubbles[j];
				}
				bubbles=newbub;
				i++;
				break;
			}
		}
		bubbles[i][7]=bubbles[i][0]=time;
		bubbles[i][1]=index;
		bubbles[i][2]=param0;
		bubbles[i][3]=baseX;
		bubbles[i][4]=baseY;
		bubbles[i][5]=offsetX;
		bubbles[i][6]=offsetY;

		if(index==1){
			//显示时间按数字位数计算
			int digits=0;
			int num=bubbles[i][2];
			do{
				digits++;
			}while((num/=10)>0);

			bubbles[i][7]=bubbles[i][0]=digits*3+12;
		}
	}

	private void clearBubbles(){
		hasBubbles=false;
		for(int i=0;i<bubbles.length;i++){
			bubbles[i][0]=0;
		}
	}

	/**
	 * Stores the value and marks the bar for one redraw.
	 */
	public final void setBar(int value,int max){
		this.barValue=value;
		this.barMax=max;
		barDirty=true;
		if(!fastMode){
			fastMode=true;
		}
	}

	/**
	 * Up to half of max, red fills value*412/max pixels. Above half, red fills all 206 and green
	 * covers (2*value-max)*206/max; for max 100 and value 75 that is 103.
	 */
	private void drawBar(Graphics g){
		if(!barDirty){
			return;
		}
		barDirty=false;

		g.setColor(0);
		g.drawRect(16, 272, 207, 4);

		g.setColor(0x444444);
		g.fillRect(17, 273, 206, 3);

		if(barValue>barMax/2){
			g.setColor(0xf23a1f);
			g.fillRect(17, 273, 206, 1);
			g.setColor(0x9d2719);
			g.fillRect(17, 274, 206, 2);
		}
		else{
			g.setColor(0xf23a1f);
			g.fillRect(17, 273, barValue*206*2 / barMax, 1);
			g.setColor(0x9d2719);
			g.fillRect(17, 274, barValue*206*2 / barMax, 2);
		}
		if(barValue>barMax/2){
			g.setColor(0x00ff00);
			g.fillRect(17, 273, ((barValue*2 - barMax)*206)/barMax, 3);
		}
	}

	/**
	 * Each call adds one unit and restarts a 38-frame wait, so bursts are paid out together.
	 */
	public final void addPendingExp(){pendingExp++;pendingDelay=38;}

	/**
	 * Called every free-play frame. Energy is added once no call has come in for 38 frames:
	 * pending*3 in fast mode, otherwise pending*2/3 rounded down (4 gives 2).
	 */
	private void flushPending(){
		if(pendingDelay>0){pendingDelay--;return;}
		GameData.addEnergy(fastMode ? pendingExp*3 : pendingExp*2/3);
		pendingExp=0;
	}

	/**
	 * The panel slides out of the way while the hero is near the top-left.
	 */
	private void drawCharacterPanel(Graphics g){

		//主角靠近左上角时面板上移
		if(GameData.hero.y -cameraY < 80
				&& GameData.hero.x -cameraX <110)
		{
			panelOffsetX=(panelOffsetX-=6)<-40 ?(short)-40:panelOffsetX;
		}
		else{
			panelOffsetX=(panelOffsetX+=6)>0 ?(short)0:panelOffsetX;
		}
		GameData2.hudSprite.draw(g,0,0,panelOffsetX);

		//hp bar
		Draw.setClipping(true);
		// The hp bar is clipped to 70*hp/maxHp pixels; below 30% the warning frame shows when
		// blinkTimer is 4 or 0, that is two frames on and three off.
		Draw.setClip(37,panelOffsetX,70*GameData.hero.hp/GameData.hero.getStat(3),17);
		GameData2.hudSprite.draw(g,1,0,panelOffsetX);
		if (GameData.hero.hp < (GameData.hero.getStat(3))*30/100) {
			if (blinkTimer % 4 == 0)
			{
				GameData2.hudSprite.draw(g,4,0,panelOffsetX);
			}
			if (blinkTimer > 0)
			{
				blinkTimer--;
			}
			else if (blinkTimer <= 0)
			{
				blinkTimer = 4;
			}
		}
		Draw.setClipping(false);

		//energy bar
		Draw.setClipping(true);
		// At full energy the bar sprite is drawn twice, 58 pixels apart, and shifted one pixel per
		// frame so it scrolls and wraps every 58 frames.
		Draw.setClip(38,panelOffsetX,58*GameData.energy / GameData.maxEnergy,27);
		if(GameData.energy>=GameData.maxEnergy){
			GameData2.hudSprite.draw(g,2,58-cooldownFrames,panelOffsetX);
			GameData2.hudSprite.draw(g,2,-cooldownFrames,panelOffsetX);
			cooldownFrames--;
			if(cooldownFrames<=0){cooldownFrames=58;}
		}else{
			GameData2.hudSprite.draw(g,2,0,panelOffsetX);
		}
		GameData2.hudSprite.draw(g,3,0,panelOffsetX);
		Draw.setClipping(false);

		GameData2.hudSprite.drawAnimation(g,0,panelOffsetX,0);
	}

	/**
	 * Not drawn on maps 60 and 62. The bar slides down while the hero is within 30 pixels of the
	 * bottom.
	 */
	private void drawSkillBar(Graphics g){
		if(GameData2.currentMap==62 || GameData2.currentMap==60){
			return;
		}
		//主角靠近底部时技能栏下移
		if(GameData.hero.y -cameraY > 320-30){
			panelY=(panelY+=6)>350 ?(short)350:panelY;
		}
		else{
			panelY=(panelY-=6)<320 ?(short)320:panelY;
		}
		GameData2.hudSprite.draw(g,22,120,panelY);
		short scale = 1;
		// quickBar rows are type, id and remaining cooldown. Type 8 takes its cooldown length from
		// itemData column 6 and falls through to icon drawing; other types get a count label and
		// length 50.
		for(int i=0;i<4;i++){
			switch(GameData.quickBar[i][0]){
			case 8:
				scale=GameData2.itemData[GameData.quickBar[i][1]][6];
			case 0:
				GameMenu.getInstance();
				GameMenu.paintItemIcon(g, GameData.quickBar[i][0], GameData.quickBar[i][1], 91+i*28, panelY);
				break;
			default:
				GameMenu menu=GameMenu.getInstance();
				short type=GameData.quickBar[i][0];
				short id=GameData.quickBar[i][1];
				GameData.getInstance();
				menu.paintItemBar(g,type, id,
						GameData.getItemCount(GameData.quickBar[i][0], GameData.quickBar[i][1]), 92+i*28, panelY+1);
				scale=50;
				break;
			}
			//冷却遮罩
			if(GameData.quickBar[i][2]>0){
				g.drawRGB(overlayPixels, 0, 24, 65+i*28
						, panelY-25, GameData.quickBar[i][2]*24/scale, 24, true);
				GameData.quickBar[i][2]--;
			}
		}

		GameData2.hudSprite.draw(g,5,120,panelY);
		GameData2.hudSprite.draw(g,6,120,panelY);
	}

	//打开宝箱确认框
	public final void offerChest(Enemy enemy){
		chestOffer=true;
		offeredChest=enemy;
		chestCost=0;
		for(int i=0;i<GameData2.dropTables[enemy.type].length;i++){
			chestCost+=GameTables.itemTable[GameData2.dropTables[enemy.type][i][0]][GameData2.dropTables[enemy.type][i][1]][2]*20*GameData2.dropTables[enemy.type][i][2];
		}
		setChoicePrompt("Hao t\u00f4\u0301n"+(chestCost)+"Kim ti\u00ea\u0300n m\u01a1\u0309 ra Th\u00e2\u0300n Bi\u0301 Ba\u0309o R\u01b0\u01a1ng, thu \u0111\u01b0\u01a1\u0323c c\u01b0\u01a1\u0300ng l\u01b0\u0323c \u00e2\u0309n d\u00e2\u0301u trang bi\u0323",
				new String[]{"\u0110\u01b0\u01a1\u0323c","Kh\u00f4ng"});
		setMode(3);
	}

	/**
	 * While a message is up, key 12304 closes everything; if coins are still short after a failed
	 * purchase, the shop popup opens, otherwise play resumes. Key 8192 cancels the offer.
	 */
	private void updateChestOffer(){
		if(showDialog){
			if(Input.wasPressed(12304)){
				chestOffer=false;
				showDialog=false;
				showChoiceBox=false;
				if(GameData.coins<chestCost){
					if(lowFunds){
						Popup.getInstance().show(Popup.shopPopup,2);
						showPopup=true;
						return;
					}
					setMode(1);
					return;
				}
				setMode(1);
				return;
			}
			return;
		}
		if(Input.wasPressed(8192)){
			setMode(1);
			chestOffer=false;
			showChoiceBox=false;
			return;
		}

		switch(navigateChoice()){
		// Paying deducts the cost, activates the chest, dispatches event 6 for it and marks it
		// opened by id. Without enough coins only the message is shown and lowFunds is set.
		case 0:
			if(GameData.coins<chestCost){
				MessageBox.getInstance().show(5, "Kim ti\u00ea\u0300n ch\u01b0a \u0111u\u0309!".toCharArray());
				lowFunds=true;
				return;
			}
			GameData.getInstance();
			GameData.addCoins(-chestCost);
			GameTables.activate(offeredChest.type, offeredChest);
			Dispatcher.getInstance().dispatch(offeredChest,6);
			GameData2.mysteryChestOpened[offeredChest.id]=true;
			setMode(1);
			chestOffer=false;
			return;
		// Choice 1 shows the contents and clears lowFunds, so closing that message just resumes
		// play.
		case 1:
			MessageBox.getInstance().showChestContents(offeredChest.type);
			lowFunds=false;
			break;
		}
	}

	/**
	 * Positions follow drawSideMenu: 0 and 1 on the top row, 2 in the middle, 3 and 4 on the
	 * bottom. Keys 1 and 2 step through 0 to 4 and keys 4 and 8 jump between rows. Key 4112 hides
	 * the menu and returns the position; otherwise -1.
	 */
	public final int navigateMenu(){
		if(Input.wasPressed(1)){
			selection=++selection>4 ?4:selection;
		}
		else if(Input.wasPressed(2)){
			selection=--selection<0 ?0:selection;
		}
		else if(Input.wasPressed(4)){
			if(selection<=1){
				selection=2;
			}
			else if(selection==2){
				selection=3;
			}
		}
		else if(Input.wasPressed(8)){
			if(selection>=3){
				selection=2;
			}
			else if(selection==2){
				selection=0;
			}
		}
		else if(Input.wasPressed(4112)){
			showSideMenu=false;
			return selection;
		}
		return -1;
	}

	public final void openSideMenu(){
		selection=0;
		showSideMenu=true;
	}

	/**
	 * The top row boxes are at x 43 and 152 (109 apart), the middle one at 98, and the bottom row
	 * reuses the top row's x positions.
	 */
	private void drawSideMenu(Graphics g){
		if(selection<=1){
			GameMenu.getInstance().paintBox(g,0,45,60,43+selection*109,69);
		}
		else if(selection==2){
			GameMenu.getInstance().paintBox(g,0,45,60,98,130);
		}
		else{
			GameMenu.getInstance().paintBox(g,0,45,60,43+(selection-3)*109,189);
		}
	}

	/**
	 * Moves the cursor within the choices, clamped at both ends; key 4112 hides the box and
	 * returns the index, and every other frame returns -1.
	 */
	public final int navigateChoice(){
		if(Input.wasPressed(8)){
			selection=--selection<=0 ?0:selection;
		}
		else if(Input.wasPressed(4)){
			selection=++selection>=choices.length ?(byte)(choices.length-1):selection;
		}
		else if(Input.wasPressed(4112)){
			showChoiceBox=false;
			return selection;
		}
		return -1;
	}

	/**
	 * Wraps at 152 pixels: a character that pushes the width past 152 starts the next line. An
	 * empty text gives no lines. A prompt needing more than five lines throws inside the try, and
	 * the catch leaves choices and showChoiceBox unchanged.
	 */
	public final void setChoicePrompt(String text,String[] views){
		try{
			char[] str=text.toCharArray();
			//按宽度152分行
			int width=0;
			int pos=0;
			textLineCount=0;
			for(int i=0;i<str.length;i++){

				width+=FontMetrics.font.charWidth(str[i]);

				if(width > 152){
					textLines[textLineCount]=new char[i-pos];
					for(int j=0;j<textLines[textLineCount].length;j++){
						textLines[textLineCount][j]=str[pos+j];
					}
					width=FontMetrics.font.charWidth(str[i]);
					pos=i;
					textLineCount++;
				}
				if(i==str.length-1){
					textLines[textLineCount]=new char[i-pos + 1];
					for(int j=0;j<textLines[textLineCount].length;j++){
						textLines[textLineCount][j]=str[pos+j];
					}
					textLineCount++;
				}
			}
			//选项框
			choices=new String[views.length];
			for(int i=0;i<views.length;i++){
				choices[i]=views[i];
			}
			//状态初始化
			selection=0;
			showChoiceBox=true;
		}catch(Exception ex){

		}
	}

	/**
	 * The box height shrinks as choices are added: 2 choices give 116. Options start at y 282-n*32
	 * and are 32 apart, so two choices sit at 218 and 250.
	 */
	private void drawChoiceBox(Graphics g){
		GameMenu.getInstance().paintTheme(g, 7, 32, 58, 176, 204);

		g.setColor(0x22242c);
		g.fillRect(40,70,160,52-(choices.length-4)*32);
		g.setColor(0x801b3f);
		g.drawRect(40,70,160,52-(choices.length-4)*32);
		//文字
		g.setColor(0xffffff);
		for(byte i=0;i<textLineCount;i++){
			g.drawChars(textLines[i],0,textLines[i].length,120,72+i*(FontMetrics.lineHeight+2),17);
		}
		//选项
		for(byte i=0;i<choices.length;i++){
			GameMenu.uiSprites.draw(g,(i==selection?23:24),120,282-choices.length*32 + i*32);
			if(i==selection){
				GameMenu.getInstance().paintBox(g,2,74,18,83,261-choices.length*32 + i*32);
			}
			g.setColor(0xffffff);
			g.drawString(choices[i],120,(271-choices.length*32 - FontMetrics.textOffset)+i*32,17);
		}
	}

	/**
	 * The first element is the message type read by drawMessageQueue. An empty queue computes a
	 * count of 40 here, which is not the full value 39, so the message is accepted; at 39 new
	 * messages are dropped.
	 */
	public final void addMessage(short[] msg){
		if(queueWrite > queueRead){
			queueCount=queueWrite - queueRead;
		}
		else{
			queueCount=queueWrite + messageQueue.length- queueRead;
		}
		if(queueCount==(messageQueue.length-1)){//full
			return;
		}
		messageQueue[queueWrite]=msg;
		queueWrite=++queueWrite >=messageQueue.length ?(byte)0:queueWrite;
	}

	/**
	 * Only the head message is drawn. Item messages place the icon and count after the item name,
	 * at 12 pixels per character.
	 */
	private void drawMessageQueue(Graphics g){
		if(queueRead==queueWrite){
			return;
		}
		GameMenu.getInstance().paintTheme(g,7,60,264,120,20);
		switch(messageQueue[queueRead][0]){
		case 0:
		case 1:
		case 2:
		case 3:
		case 6:
		case 7:
			Draw.drawText(g,bannerFrames[messageQueue[queueRead][0]],5,120,274,2);
			break;
		case 4:
			Draw.drawText(g,bannerFrames[4],0,70,274,1);
			GameMenu.getInstance();
			GameMenu.paintItemLabel(g,messageQueue[queueRead][1],messageQueue[queueRead][2],106,274,1);
			Draw.drawIcon(g,3,106+GameTables.itemTexts[messageQueue[queueRead][1]][messageQueue[queueRead][2] << 1].length*12,274,1,6);
			Draw.drawNumber(g,messageQueue[queueRead][3],113+GameTables.itemTexts[messageQueue[queueRead][1]][messageQueue[queueRead][2] << 1].length*12,274,1,6);
			break;
		case 5:
			Draw.drawText(g,bannerFrames[5],0,70,274,1);
			Draw.drawNumber(g,messageQueue[queueRead][1],130,274,1,6);
			break;
		}
		//队列越长消息切换越快
		if(queueWrite > queueRead){
			queueCount=queueWrite - queueRead;
		}
		else{
			queueCount=queueWrite + messageQueue.length- queueRead;
		}
		messageTimer-=queueCount > 25 ?25:queueCount;
		if(messageTimer<0){
			queueRead=++queueRead >=messageQueue.length ?(byte)0:queueRead;
			messageTimer=25;
		}
	}

	/**
	 * A duplicate is ignored. Parallel arrays grow by 5 together when full, and the new actor goes
	 * to the end of drawOrder until sortActors moves it. Combatants are also appended to monsters
	 * with their index set.
	 */
	public final void addActor(Actor actor){
		for(short i=0;i<actorCount;i++){
			if(actor==actors[i]){
				return;
			}
		}

		actorCount++;
		if(actorCount>actors.length){
			Actor[] buffer=new Actor[actors.length+5];
			System.arraycopy(actors, 0,buffer, 0, actors.length);
			actors=buffer;

			short[] orderBuffer=new short[drawOrder.length+5];
			System.arraycopy(drawOrder, 0,orderBuffer, 0, drawOrder.length);
			drawOrder=orderBuffer;

			short[] visibleBuffer=new short[visibleActors.length+5];
			System.arraycopy(visibleActors, 0,visibleBuffer, 0, visibleActors.length);
			visibleActors=visibleBuffer;
		}
		actors[actorCount-1]= actor;
		drawOrder[actorCount-1]=((short)(actorCount-1));

		if(actor.combatant){
			monsterCount++;
			if (monsterCount > monsters.length) {
	            Inventory[] buffer = new Inventory[monsters.length + 5];
	            System.arraycopy(monsters, 0, buffer, 0, monsters.length);
	            monsters = buffer;
	        }
			monsters[monsterCount - 1] = (Inventory) actor;
			monsters[monsterCount - 1].index = monsterCount - 1;

			visibleMonsters[monsterCount-1]=((short)(monsterCount-1));

		}
	}

	/**
	 * Removes from monsters first, then disposes and compacts actors. drawOrder and visibleActors
	 * are reset to identity, so until sortActors next runs on an odd frame all actors count as
	 * visible, in array order.
	 */
	public final void removeActor(Actor actor){
		if(actor.combatant){
			short s=0;
			for(s=0;s<monsterCount;s++){
				if(monsters[s]==actor){
					System.arraycopy(monsters, s+1, monsters, s, monsterCount-s-1);
					monsterCount--;
					monsters[monsterCount]=null;
					break;
				}
			}
		}

		for(short s=0;s<actorCount;s++){
			if(actor==actors[s]){
				actor.dispose();
				System.arraycopy(actors, s+1, actors, s, actorCount-s-1);
				actorCount--;
				actors[actorCount]=null;
				for(short j=0;j<actorCount;j++){
					drawOrder[j]=j;
					visibleActors[j]=j;
				}
				visibleCount=actorCount;
				sortActors();
				return;
			}
		}
	}

	/**
	 * Returns the first living monster of kind 8, or -1.
	 */
	public static int findBoss(){
		for(int i=0;i<monsterCount;i++){
			if(monsters[i].kind==8 && monsters[i].hp>0){
				return i;
			}
		}
		return -1;
	}

	//按类型和ID查找
	public static int findMonsterIndex(int state,int id){
		for(int i=0;i<monsterCount;i++){
			if(monsters[i].kind==state && monsters[i].id==id){
				return i;
			}
		}
		return -1;
	}

	//查找最近的目标
	public static int findNearestTarget(Inventory actor){
		int minDist=30000;
		int dist=0;
		int nearest=0;
		nearest=-1;
		switch(actor.team){
		case 1:
			for(int i=0;i<monsterCount;i++){
				if((Inventory.isEnemy((byte)1,monsters[i].team)) && monsters[i].isAlive()){
					dist=actor.distanceTo(monsters[i]);
					if((dist < minDist)){
						minDist=dist;
						nearest=i;
					}
				}

			}
			break;

		case 2:
			//目标为主角
			if(actor.distanceTo(GameData.hero)<30000){
				nearest=GameData.hero.index;
			}
			break;
		}
		return nearest;
	}
}
