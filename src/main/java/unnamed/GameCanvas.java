/*
 * Runs a 360 by 360 full-screen game canvas: the constructor starts a thread whose run loop calls
 * repaint about every interval milliseconds, and each paint runs runFrame, which advances logic
 * through the updateGame state machine (INTRO, MAIN, NEXT, LOADING, LEVEL, PLAY, with QUIT,
 * RESTART and EXIT branches) and then draws the same state in paintCurState. The static
 * currentState and pauseMenuOpen, plus the gameScreen and playScreen objects, are shared by the
 * render loop, key callbacks and a loader thread started in LOADING. Progress is kept as
 * comma-joined strings in SaveStore records named after the player, and each build method must run
 * before its matching save so the record holds the current tables. Loading reverses this by
 * parsing the string back into arrays with parseIntList or splitFirst.
 */
package unnamed;

import game.PipleMidlet;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Canvas and Runnable at once: the Runnable side is the frame pump, and the Canvas side does the
 * per-frame work inside paint.
 */
public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * Top-level state, one of INTRO through RESTART; static so other screens can read it as
	 * GameCanvas.currentState, and written only by the constructor and setState.
	 */
	public static int currentState;
	public final int cheatSequence[] = {16384, 32768, 32, 32768};
	public boolean repainting;
	public boolean suspended;
	public boolean resumed;
	public PipleMidlet midlet;
	public GameScreen gameScreen;			//MENU SYSTEM
	public PlayScreen playScreen;
	public static Random rand;
	
	/**
	 * frameCounter counts frames since the last setState; fadeCounter is the 0 to 100 progress
	 * value used by the LOADING state and drawn by drawLoadingProgress.
	 */
	public int frameCounter, fadeCounter;
	/**
	 * Timing of the last frame in milliseconds; run reads frameDuration from its own thread to
	 * size the sleep between repaints.
	 */
	public long frameTime, elapsedTime, frameStart, frameEnd, frameDuration;
	/**
	 * Target frame length in milliseconds used by run.
	 */
	public int interval = 80;
	/**
	 * When true, runFrame restarts the frame clock at the end of the current frame.
	 */
	public boolean throttleReset = true;
	public boolean started;
	
	public String name;
	public int editSlot;
	/**
	 * Slot names, saved in order ahead of slotCharacters by buildNameString.
	 */
	public String playerNames[];
	public int slotCharacters[] = new int[3];
	public int selectedCharacter;
	public String saveData;
	public boolean ready;
	
	public static boolean pauseMenuOpen;
	
	public boolean pauseState;
	public boolean stopThread;
	/**
	 * One random index per tile of the loading pipe strip, each selecting from grayPipe and
	 * selectPipe.
	 */
	public int pipeRow[];
	/**
	 * One of NORMAL, ARCADE, BOSS or SPEEDP; chooses which table the save, load, unlock and score
	 * methods act on.
	 */
	public int gameMode;
	public int tempMode;
	
	public boolean scoreChanged;
	public boolean boxChanged;
	public boolean effortChanged;
	public boolean advanceRequested;
	
	public boolean keyLocked;			//demo mode
	public boolean cheatUnlocked;		//cheat key sequence entered
	public boolean allUnlocked;	//cheat: every level and mode playable
	public boolean allBoxesOpenable;		//cheat: every box cell can be opened
	public boolean debugKeys;			//lets PlayScreen's debug keys end a round
	public int challengeLevel;			//extra mode level, 0..32
	public boolean introSeen;			//level tutorial already shown
	public int winBonus;				//added to a level's win target
	
	public static final int INTRO = 0;
	public static final int MAIN = 1;
	public static final int NEXT = 2;
	public static final int PLAY = 3;
	public static final int LOADING = 5;
	public static final int QUIT = 6;
	public static final int LEVEL = 7;
	public static final int EXIT = 8;
	public static final int RESTART = 9;
	
	public static final int NORMAL = 1;
	public static final int ARCADE = 2;
	public static final int BOSS = 3;
	public static final int SPEEDP = 4;
	
	/**
	 * One row per normal level with three string cells: column 0 is "1" when the level is open,
	 * column 1 the best score, column 2 the medal rank, as drawScorePanel reads them.
	 */
	public String worldArr[][] = new String[56][3];
	private String worldScore;
	public int arcadeScore;		//save
	/**
	 * Same three-cell layout for the 21 boss slots; paintLevelIntro groups the slots by seven.
	 */
	public String boneArr[][] = new String[21][3];
	private String boneScore;	//save
	/**
	 * Fifteen flags; clearEff counts the entries equal to 1, and loadEff may replace the array
	 * with one whose length matches the saved list.
	 */
	public int effArr[] = new int[15];
	public int effCount;
	/**
	 * -1 means no entry selected; clearEff restores it.
	 */
	public int selectedEffort = -1;
	public int effortCursor;	
	public String effScore;
	public String musicLoc = "/music/";
	public MenuScreen musicPlayer = null;
	
	public int musicVolume = 100;
	public int savedVolume = 100;
	
	public boolean musicOn;
	public boolean musicStopped;
	/**
	 * Indexed by track number; musicTracks gives each track a row whose first value is its index,
	 * and musicPreload marks only the first track for preloading.
	 */
	public String musicFile[] = {musicLoc + "title.mid", musicLoc + "start.mid", musicLoc + "move.mid", 
			musicLoc + "confirm.mid", musicLoc + "pipefall.mid", musicLoc + "pipebroke.mid", 
			musicLoc + "pipefail.mid", musicLoc + "reward.mid", musicLoc + "win.mid", 
			musicLoc + "lose.mid", musicLoc + "boss.mid", musicLoc + "flow.mid"};
	public int musicTracks[][] = {{0,0,0},{1,0,0}, {2,0,0}, {3,0,0}, {4,0,0}, {5,0,0}, 
			{6,0,0}, {7,0,0}, {8,0,0}, {9,0,0}, {10,0,0}, {11,0,0}};
	public boolean musicPreload[] = {true,false,false,false,false,false,false,false,
			false,false,false,false};
	
	public String[] labels;
	public BitmapFont titleFont, bigFont, smallFont;		//GAME TEXT
	private Image grayPipe[];
	private Image selectPipe[];
	private Image background;
	private Image arrowImage;		//MENU IMAGES
	public Image starImages[];
	/**
	 * Clearing this ends run's loop, which then frees both screens and quits the midlet.
	 */
	public boolean threadRunning = true;
	public Thread pipeThread;
	
	/**
	 * Sets INTRO before starting the thread, so the first frames take updateGame's INTRO branch
	 * that creates gameScreen; rand is created first because randomInt is static and used from
	 * other code.
	 */
	public GameCanvas(PipleMidlet m) {
		this.setFullScreenMode(true);		
		midlet = m;
		currentState = GameCanvas.INTRO;
		rand = new Random();
		musicVolume = 100;
		pipeThread = new Thread(this);
		pipeThread.start();
	}
	
	/**
	 * Applied after every frame so the next paint starts with a full-screen clip.
	 */
	private static void setGraphicsProp(Graphics g){
		g.setClip(0, 0, 360, 360);
		g.setColor(0xff0000);
	}

	/**
	 * Runs on the loader thread from LOADING: pending saves are written first, the level counter
	 * is advanced if requested, then the level-intro images are loaded. An IOException stops at
	 * the failing image and leaves the earlier ones loaded.
	 */
	private void loadImages() {
		try {
			// Each pending flag is cleared here so the save runs once per level load;
			// buildSaveStrings must run before saveScore because saveScore writes the worldScore or
			// boneScore string that buildSaveStrings rebuilds.
			if(scoreChanged) {
				buildSaveStrings();
				saveScore();
				scoreChanged = false;
			}
			saveBox();
			if(effortChanged) {
				effortChanged = false;
				saveEffList();
				saveEff();
			}

			// Advances to the next level once; boss stops at 20 and arcade at 15, while normal
			// mode rolls stage over into the next mission after stagesPerChapter - 1.
			if(advanceRequested) {
				if(gameMode == BOSS) {
					if(gameScreen.bossSlot < 20)
						gameScreen.bossSlot++;
				} else if(gameMode == ARCADE) {
					if(gameScreen.arcadeIndex < 15)
						gameScreen.arcadeIndex++;
				} else if(gameScreen.chapterLevel < gameScreen.stagesPerChapter - 1) {
					gameScreen.chapterLevel++;
				} else {
					gameScreen.chapterIndex++;
					gameScreen.chapterLevel = 0;
				}
				System.out.println("mission=" + gameScreen.chapterIndex);
				System.out.println("stage=" + gameScreen.chapterLevel);
				advanceRequested = false;				
			}
			
			// Three pipe variants, each as a plain image and a highlighted one named with the "-1"
			// suffix.
			grayPipe = new Image[3];
			selectPipe = new Image[3];
			for(int i = 0;i < grayPipe.length;i++) {
				grayPipe[i] = Image.createImage("/loading"+(i + 1)+".png");
				selectPipe[i] = Image.createImage("/loading"+(i + 1)+"-1.png");
			}
			background = Image.createImage("/bg2.png");
			arrowImage = Image.createImage("/tap.png");
			

			// Must follow the image loads because randomizePipeRow sizes the row from grayPipe[0].
			randomizePipeRow();
		} catch(IOException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Enough tiles to cover the 360 px width plus one for the partly visible tile; with a 40 px
	 * tile that gives 360 / 40 + 1 = 10 entries, each a random index from 0 to 2.
	 */
	private void randomizePipeRow() {
		int n = (360 / grayPipe[0].getWidth()) + 1;
		pipeRow = new int[n];
		for(int i = 0;i < n;i++) {
			pipeRow[i] = GameCanvas.randomInt(0, grayPipe.length - 1);
		}
	}
	
	/**
	 * Drops the level-intro images so the collector can reclaim them before play starts;
	 * paintLevelIntro must not run again until loadImages reloads them.
	 */
	private void removeImage() {
		grayPipe = null;
		selectPipe = null;
		background = null;
		arrowImage = null;
		System.gc();
	}

	/**
	 * Sets bigFont and titleFont only; smallFont is not assigned here.
	 */
	public final void initFonts() {
		//font list
		bigFont = new BitmapFont("/bigfont.ssf");
		titleFont = new BitmapFont("/titlefont.ssf");
}

/**
 * Resetting fadeCounter to 0 is what lets the LOADING branch start its loader thread again;
 * RESTART also reinitializes playScreen at once, so playScreen must exist when that state is set.
 */
public final void setState(int state) {
	frameCounter = 0;
	fadeCounter = 0;
	currentState = state;
	if(state == RESTART) {
		playScreen.initialize();	
	}
}

private void initPlay() {
	playScreen = new PlayScreen(this);	
	
}

/**
 * Returns a value from start to stop inclusive by taking a non-negative random number modulo the
 * range size; randomInt(0, 2) uses modulo 3 and yields 0, 1 or 2. stop must not be less than
 * start.
 */
public static int randomInt(int start, int stop) {
	int intResult;
	
	intResult = Math.abs(rand.nextInt()) % (stop + 1 - start);	
	intResult += start;
	return intResult;
}

/**
 * Called from the QUIT state; frees the play screen and returns to the main menu with gameScreen
 * state 5.
 */
private void cleanPlay() {
	playScreen.cleanup();
	playScreen.freeImages();		
	playScreen = null;	
	setState(MAIN);
	gameScreen.enterState(5);
	// Marks the menu images as not loaded, since gameScreen.removeImages dropped them when play
	// began in NEXT.
	gameScreen.menuImagesReady = false;
}

/**
 * Called from the RESTART state; resets the level and moves to LOADING, which reloads the play
 * screen.
 */
private void restartLevel() {		
	// Frees and resets the play screen, then LOADING starts a new loader thread that calls
	// playScreen.loadImages again; setState(RESTART) has already called playScreen.initialize.
	playScreen.cleanup();
	playScreen.freeImages();
	playScreen.reset();
	playScreen.roundState = 0;
	setState(LOADING);
}

/**
 * Draws a filled box with a one-pixel outline and bevel lines, then places text according to
 * gameScreen.state: states 11, 23, 26 and 28 centre it in the box; states 2 and 22 centre it on x
 * + w / 2 with w - 30 width; any other state top-aligns it in a region five times the box height,
 * so long text may run below the box.
 */
public final void drawTextBox(Graphics g, int x, int y, int w, int h, int offsetY, BitmapFont font, String text) {
	g.setColor(3641267);
	g.fillRect(x, y, w, h);
	g.setColor(0);
	g.drawRect(x, y, w, h);
	g.setColor(15519366);
	g.drawLine(x + 1, y + 1, x + w - 2, y + 1);
	g.drawLine(x + 1, y + 2, x + w - 2, y + 2);
	g.drawLine(x + 1, y + h - 2, x + w - 2, y + h - 2);
	g.drawLine(x + 1, y + h - 3, x + w - 2, y + h - 3);
	g.setColor(13401927);
	g.drawLine(x + 1, y + 3, x + w - 2, y + 3);
	g.setColor(10574119);
	g.drawLine(x + 1, y + h - 1, x + w - 2, y + h - 1);
	g.drawLine(x + 1, y + 3, x + 1, y + 3 + h - 4);
	g.setColor(13017935);
	g.drawLine(x + 1 + w - 2, y + 1, x + 1 + w - 2, y + 1 + h - 4);
	if(text != null) {
		int state = gameScreen.state;
		if(state == 11 || state == 23 || state == 26 || state == 28) {
			font.drawText(g, text, x + 5, offsetY + y, w - 10, h, Graphics.HCENTER | Graphics.VCENTER);
		} else if(state == 2 || state == 22) {
			font.drawText(16, g, text, w - 30, x + w / 2, offsetY + y + font.getHeight() / 2 + 4,
					Graphics.HCENTER | Graphics.VCENTER);
		} else {
			font.drawText(g, text, x + 5, offsetY + y, w - 10, 5 * h, Graphics.HCENTER | Graphics.TOP);
		}
	}
}

// draws a framed bar and returns the inner area {x, y, width, height}
public static int[] drawFrame(Graphics g, Image[] images, int x, int y, int w) {
	// The frame spans images[0]'s height less one; the inner area shrinks as the three line pairs
	// are drawn.
	int h = images[0].getHeight() - 1;
	g.drawImage(images[0], x, y, 0);
	if(images[1] == null) {
		// Without a right cap, the left cap is drawn again at the right edge through GraphicsUtil
		// with transform value 8192.
		GraphicsUtil.wrap(g).drawImage(images[0], x + w - images[0].getWidth(), y, 0, 8192);
	} else {
		g.drawImage(images[1], x + w, y, Graphics.RIGHT | Graphics.TOP);
	}
	int lineW = w - images[0].getWidth() * 2;
	int lineX = x + images[0].getWidth();
	g.setColor(7685927);
	g.drawLine(lineX, y, lineX + lineW, y);
	g.setColor(7027990);
	g.drawLine(lineX, y + h, lineX + lineW, y + h);
	// Each step moves one pixel inward from top and bottom: y grows by 1 and h drops by 2. With a
	// cap 41 px high, h starts at 40 and the returned area begins 3 px lower with height 34.
	y++;
	h -= 2;
	g.setColor(16487220);
	g.drawLine(lineX, y, lineX + lineW, y);
	g.setColor(16487220);
	g.drawLine(lineX, y + h, lineX + lineW, y + h);
	y++;
	h -= 2;
	g.setColor(5516563);
	g.drawLine(lineX, y, lineX + lineW, y);
	g.setColor(5516563);
	g.drawLine(lineX, y + h, lineX + lineW, y + h);
	y++;
	h -= 2;
	return new int[]{lineX, y, lineW, h};
}

/**
 * Draws a white backing, the hi-score frame and a label box, then the score and medal only when
 * column 0 of the row is "1".
 */
public final void drawScorePanel(Graphics g, int x, int y, int w, String[][] scores, int index) {
	g.setColor(16777215);
	g.fillRect(x + 3, y + 1, w - 6, gameScreen.hiImages[0].getHeight() - 1 - 2);
	g.setColor(0);
	int[] area = drawFrame(g, gameScreen.hiImages, x, y, w);
	int areaX = area[0];
	int areaY = area[1];
	int areaW = area[2];
	int areaH = area[3];
	// The label and score boxes are each 3/8 of the inner height and 3/4 of its width; an inner
	// height of 80 gives 30 px boxes.
	int boxH = areaH * 3 / 8;
	int boxW = areaW * 3 / 4;
	drawTextBox(g, areaX, areaY + 7, boxW, boxH, 0, bigFont, labels[TextKeys.pHIGHSCORE]);
	if(scores[index][0].equals("1")) {
		drawTextBox(g, areaX, areaY + 11 + boxH, boxW, boxH, 0, bigFont, scores[index][1]);
		// The rank in column 2 is mapped to 2 - rank to pick the medal image width, and drawMedal
		// gets 2 - starIndex, which is the rank again; the rank must be 0, 1 or 2 for the array
		// index to stay in range.
		int starIndex = 2 - Integer.parseInt(scores[index][2]);
		int starWidth = gameScreen.medalImages[starIndex].getWidth();
		// No medal is drawn for a score of "0".
		if(!scores[index][1].equals("0")) {
			gameScreen.drawMedal(g, areaX + areaW - starWidth, areaY + areaH - 3, 2 - starIndex);
		}
	}
}

/**
 * Same edge technique as drawFrame but with the pause images and five line pairs; the caller gets
 * back the original top y, not the inner area.
 */
public final int drawPanel(Graphics g, int x, int y, int w) {
	int h = gameScreen.pauseImages[0].getHeight() - 1;
	g.setColor(0);
	int top = y;
	g.drawImage(gameScreen.pauseImages[0], x, y, 0);
	if(gameScreen.pauseImages[1] != null) {
		g.drawImage(gameScreen.pauseImages[1], x + w, y, Graphics.RIGHT | Graphics.TOP);
	} else {
		GraphicsUtil.wrap(g).drawImage(gameScreen.pauseImages[0],
				x + w - gameScreen.pauseImages[0].getWidth(), y, 0, 8192);
	}
	int lineW = w - gameScreen.pauseImages[0].getWidth() * 2;
	int lineX = x + gameScreen.pauseImages[0].getWidth();
	g.drawLine(lineX, y, lineX + lineW, y);
	g.setColor(0);
	g.drawLine(lineX, y + h, lineX + lineW, y + h);
	y++;
	h -= 2;
	g.setColor(14718290);
	g.drawLine(lineX, y, lineX + lineW, y);
	g.setColor(11822895);
	g.drawLine(lineX, y + h, lineX + lineW, y + h);
	y++;
	h -= 2;
	g.setColor(15573084);
	g.drawLine(lineX, y, lineX + lineW, y);
	g.setColor(13792829);
	g.drawLine(lineX, y + h, lineX + lineW, y + h);
	y++;
	h -= 2;
	g.setColor(13069616);
	g.drawLine(lineX, y, lineX + lineW, y);
	g.drawLine(lineX, y + h, lineX + lineW, y + h);
	y++;
	h -= 2;
	g.setColor(14055992);
	g.drawLine(lineX, y, lineX + lineW, y);
	g.drawLine(lineX, y + h, lineX + lineW, y + h);
	return top;
}

/**
 * Needs background, arrowImage and grayPipe from loadImages, so it can only paint after LOADING
 * has finished; it tiles the background, centres a panel vertically and lists the mode title,
 * level text, star thresholds and the animated pipe strip.
 */
private void paintLevelIntro(Graphics g) {
	
	g.setColor(0x071051);
	g.fillRect(0, 0, 360, 360);
	int n = (360 / background. getWidth()) + 1;
	int moveX = background.getWidth();
	for(int i = 0;i < n;i++){
		g.drawImage(background, i * moveX, 0, 0);
	}
	
	int arrowSpace = 2;
	int menuHeight = gameScreen.pauseImages[0].getHeight();
	int menuY =  (360 - menuHeight) / 2;
	int menuShift = -10;

	
	// Still uses the dark fill colour set at the top, as the image draws do not change the colour.
	g.fillRect(12, 2 + menuY , 336, menuHeight - 4);
	g.drawImage(arrowImage, 18, 8 + menuY, 0);
	String sublabel = null;
	int slotSize = starImages[0].getHeight() + arrowSpace;
	String label = null;
	if(gameMode == NORMAL){
		label = labels[TextKeys.pMAISSION];
		sublabel = labels[TextKeys.pLEVEL] + ": " + (gameScreen.chapterIndex + 1) +" - "+ (gameScreen.chapterLevel + 1);
	}
	else if(gameMode == ARCADE) {
		label = labels[TextKeys.pARCADE];
		sublabel = labels[TextKeys.pLEVEL] + ": " + (gameScreen.arcadeIndex + 1);
	}
	else if(gameMode == BOSS) {		
		label = labels[TextKeys.pBONEEATER];
		// Boss slots come in groups of seven per board size: slot 9 falls in 7 to 13 and shows
		// "4X4 - 3" since 9 % 7 + 1 = 3.
		if(gameScreen.bossSlot < 7) {
			sublabel = labels[TextKeys.pLEVEL] + " 3X3"+" - "+(gameScreen.bossSlot % 7 + 1);
		}
		else if(gameScreen.bossSlot < 14) {
			sublabel = labels[TextKeys.pLEVEL] + " 4X4"+" - "+(gameScreen.bossSlot % 7 + 1);
		}
		else {
			sublabel = labels[TextKeys.pLEVEL] + " 5X5"+" - "+(gameScreen.bossSlot % 7 + 1);
		}
	}
	else if(gameMode == SPEEDP) {
		label = labels[TextKeys.pSPEEDPIPE];
		sublabel = " ";
	}
	
	bigFont.drawString(g, label, 180, 30 + (menuY + menuShift), Graphics.HCENTER | Graphics.TOP);
	bigFont.drawText(g, sublabel, 10, 30 + bigFont.getHeight() +
			bigFont.lineSpacing + (menuY + menuShift), 340 , bigFont.getHeight() * 3, Graphics.HCENTER | Graphics.TOP);
	
	// One row per star image, each paired with the matching playScreen.scoreThresholds entry, so
	// that array must be at least as long as starImages.
	for(int i=0;i < starImages.length;i++) {
		g.drawImage(starImages[i], 160, 90 + i * slotSize + (menuY + menuShift), 
				Graphics.RIGHT | Graphics.TOP);	
		bigFont.drawString(g, playScreen.scoreThresholds[i] + "", 181, 90 + i * slotSize + (menuY + menuShift), 
				Graphics.LEFT | Graphics.TOP);
	}
	
	// Clips the pipe strip to the panel interior so the tiles past the edges are cut off.
	g.setClip(12, 12, 336, menuHeight - 4 + (menuY + menuShift));
	for(int i=0;i < pipeRow.length;i++){
		int pipeX = i * grayPipe[0].getWidth();
		int pipeY = 10 + gameScreen.pauseImages[0].getHeight() - 3 - grayPipe[0].getHeight();
		g.drawImage(grayPipe[pipeRow[i]], pipeX, pipeY + (menuY + menuShift), 0);	
		// The highlight walks along the strip one tile per frame; with 10 tiles, frame 23
		// highlights tile 3.
		if(frameCounter % pipeRow.length == i)
			g.drawImage(selectPipe[pipeRow[i]], pipeX, pipeY + (menuY + menuShift), 0);
	}
	
	g.setClip(0, 0, 360,360);
	
	// The panel edges are drawn last, over the strip and text.
	drawPanel(g, 10, menuY, 340 );
	gameScreen.drawSoftKeys(g, labels[TextKeys.pSOFTKEY_LEFT], labels[TextKeys.pSOFTKEY_RIGHT]);
		
}

public final void drawPauseScreen(Graphics g) {
		
	// Clears the whole screen even before fonts exist, in which case only black is shown.
	g.setColor(0);
	g.fillRect(0,0, 360,360);
	String p2 = "Press center key (or key 5) to continue";
	if(bigFont != null) {
		bigFont.drawText(g, p2, 10, 10, 340, 340, Graphics.HCENTER | Graphics.VCENTER);
	}			
}

/**
 * Draws whatever updateGame just advanced; states without a case draw nothing but still get the
 * dialog pass below.
 */
private void paintCurState(Graphics g) {
	g.setClip(0, 0, 360, 360 );
	switch(GameCanvas.currentState) {
	case MAIN:
		gameScreen.renderCurrentState(g);
		break;
	case PLAY:
		// While paused, the play screen draws only its overlay and the pause menu goes on top,
		// instead of a full play frame.
		if(pauseMenuOpen) {
			playScreen.paintOverlay(g);
			gameScreen.drawPauseOverlay(g);
			break;
		}
		playScreen.draw(g);
		break;
	case LOADING:
		gameScreen.drawLoadingProgress(g, fadeCounter);
		break;
	case LEVEL:
		paintLevelIntro(g);
		break;
	default:
		break;
	}
	
	// A dialog open on the menu screen is drawn last, above every state.
	if(gameScreen != null) {
		g.setClip(0, 0, 360, 360 );
		if(gameScreen.dialogOpen)
			gameScreen.drawDialog(g);
	}		
}

/**
 * Advances one frame of game logic; while a menu dialog is open only handleDialogInput runs, and the
 * INTRO branch builds the menu screen and music on the first frame.
 */
private void updateGame() {
	// The first branch runs only when gameScreen exists and no dialog is open; otherwise the else
	// branch handles INTRO, and the dialog input step below runs.
	frameCounter++;
	if(gameScreen != null && !gameScreen.dialogOpen)
		switch(GameCanvas.currentState) {
		case MAIN:
			gameScreen.updateCurrentState();	
			break;
		case NEXT:
			// Switching to play stops the menu music, creates the play screen and releases the
			// menu images before the loading fade begins.
			musicPlayer.stop();
			initPlay();
			gameScreen.removeImages();
			setState(LOADING);
			break;
		case PLAY:
			// The soft key pauses only while roundState is 0; the key is released and input cleared
			// so the press does not repeat next frame.
			if(KeyInput.isPressed(65536) && playScreen.roundState == 0 && !pauseMenuOpen) {
				if(playScreen.roundState == 0) {
					pauseMenuOpen = true;
					gameScreen.selectedIndex = 0;
					// Releases key code 48 in KeyInput and clears the input so the pause press is
					// not also read by the pause overlay.
					keyReleased(48);
					KeyInput.clear();
					
					playScreen.speedingUp = false;
					playScreen.speedLatch = true;
				}
				KeyInput.clear();
			}
			if(pauseMenuOpen) {
				playScreen.speedLatch = false;
				playScreen.speedingUp = false;
				gameScreen.handlePauseOverlayInput();
			} else {
				playScreen.update();
			}
			break;
		case LOADING:
			// fadeCounter grows by 1 per frame until the level reports loaded, then by 15 per
			// frame up to 100; if loading ends at 40, the fade reaches 100 four frames later (55,
			// 70, 85, 100).
			if(playScreen.loaded) {
				fadeCounter+=15;
				if(fadeCounter > 100) {
					fadeCounter = 100;
				}
			}else {
				fadeCounter++;
			}
			if(fadeCounter > 100)
				fadeCounter = 100;
			// The loader thread starts only when fadeCounter equals 1, so it runs once per entry
			// into LOADING because setState resets fadeCounter to 0.
			if(fadeCounter == 1) {
				Thread t = new Thread(new Runnable() {
					public void run() {
						// Both calls run on the new thread, so the frame loop keeps drawing the
						// loading screen while images load.
						prepareLevel(GameCanvas.this); 					
						playScreen.loadImages();
					}
				});
				t.start();
			}
			// Leaves LOADING only when the fade is full and loading is done; loaded is cleared so
			// the next LOADING waits for a fresh load.
			if(fadeCounter == 100 && playScreen.loaded) {
				setState(LEVEL);
				playScreen.loaded = false;
			}
			break;
		case QUIT:
			cleanPlay();
			break;
		case LEVEL:
			// Leaving LEVEL drops the level-select images before play starts; pauseMenuOpen is
			// cleared so the pause menu does not show.
			if(KeyInput.isPressed(65536) || KeyInput.isPressed(262144)) {
				removeImage();
				setState(PLAY);
				pauseMenuOpen = false;
			} else if(KeyInput.isPressed(131072) && !gameScreen.dialogOpen) {
				gameScreen.setDialogAction(2);
				KeyInput.clear();
			}
			break;
		case EXIT:
			// Waits in EXIT until gameScreen.unlockLevel reaches 1, then moves the menu to state
			// 100 and starts a new level via NEXT.
			if(gameScreen.unlockLevel == 1) {
				gameScreen.enterState(100);
				setState(NEXT);	
			}
			break;
		case RESTART:		
			restartLevel();
			break;
		default:
			break;
		}
	else {
		switch(GameCanvas.currentState) {
		case INTRO:
			// The menu screen and music player are built here on the first frame, not in the
			// constructor.
			gameScreen = new GameScreen(this);
			musicPlayer = new MenuScreen(musicFile, musicTracks, musicPreload, false);
			setState(MAIN);
			break;
			default:
				break;
		}
	}

	// Runs after the state step, so a dialog opened during this frame starts taking input in the
	// same frame.
	if(gameScreen != null && gameScreen.dialogOpen) {
		gameScreen.handleDialogInput();		
	}
}

/**
 * Copies only pixels whose alpha byte is not zero, adding color to the whole ARGB value; fully
 * transparent pixels stay 0. If getRGB throws, arr stays all zero and the result is fully
 * transparent.
 */
public static Image tintImage(int color, Image image) {
	int w = image.getWidth();
	int h = image.getHeight();
	int[] arr = new int[w * h];
	int[] rgb = new int[w * h];
	try {
		image.getRGB(arr, 0, w, 0, 0, w, h);
	} catch (Exception e) {
		e.printStackTrace();
	}

	for (int i = 0; i < rgb.length; i++) {
		if ((arr[i] >> 24) != 0) {	
			rgb[i] = arr[i] + color;
		}
	}
	return Image.createRGBImage(rgb, w, h, true);
}

/**
 * Splits at the first occurrence of a one-character separator: "Ann,2,EOF" gives {"Ann", "2,EOF"}.
 * A string starting with "EOF" returns null, and a string without the separator throws
 * StringIndexOutOfBoundsException.
 */
private static String[] splitFirst(String str, String s) {
	if(str.startsWith("EOF")) {
		return null;
	}
	String[] splitScores = new String[2];
	splitScores[0] = str.substring(0, str.indexOf(s));
	splitScores[1] = str.substring(str.indexOf(s)+1 , str.length());
	return splitScores;
}

/**
 * Also called from paint when the screen is too narrow, so a rotated screen pauses the game the
 * same way as losing focus.
 */
public final void hideNotify() {
	super.hideNotify();		
	doPause();
}

public final void showNotify() {
	super.showNotify();
}

/**
 * Pauses music on hide and, outside states 13, 17 and 34, shows the continue screen once fonts
 * exist; during play, the pause menu opens (pauseMenuOpen) unless roundState is 1 or 2.
 */
private void doPause() {
	// Music is paused, and also stopped while musicOn is set.
	if(musicPlayer != null) {
		musicPlayer.pause();
		if(musicOn) {
			musicPlayer.stop();
		}
	}
	if(!stopThread) {
		if(gameScreen != null && gameScreen.state != 13
				&& gameScreen.state != 17
				&& gameScreen.state != 34){
			if(bigFont != null){
				// pauseState makes runFrame show the continue screen instead of running the game
				// until the resume key is pressed.
				pauseState= true;
			}
		}
	
		if(GameCanvas.currentState == PLAY) {
			// Round states 1 and 2 do not open the pause menu, but key input and speed-up are
			// still cleared.
			if(playScreen.roundState != 1 && playScreen.roundState != 2) {
				pauseMenuOpen = true;
			}
			keyReleased(48);
			KeyInput.clear();
			if(playScreen != null) {
				playScreen.speedingUp = false;
				playScreen.speedLatch = false;
			}
		}
	}
}

/**
 * Feeds one press and release of the key into KeyInput in one call.
 */
public final void simulateKey(int key) {
	keyPressed(key);
	keyReleased(key);
}

public final void pointerPressed(int x, int y) {
	super.pointerPressed(x, y);
}

public final void pointerReleased(int x, int y) {
	super.pointerReleased(x, y);
}

public final void keyPressed(int keyCode) {
	// Key presses are ignored while the screen is narrower than 360 px, when paint shows the
	// rotate message.
	if(getWidth() < 360) return;
	KeyInput.press(keyCode);
}

public final void keyReleased(int keyCode) {
	KeyInput.release(keyCode);
}

private void runFrame(Graphics g) {
	try {
	
		g.setClip(0, 0, 360, 360);
	
		// While paused only KeyInput is updated and the pause screen drawn; game logic and the
		// frame clock do not advance.
		if(pauseState) {
			frameCounter++;
			KeyInput.update();
			drawPauseScreen(g);
			
			if(KeyInput.isPressed(262144)) {
				pauseState = false;
				KeyInput.clear();
				// Resuming in the menu restarts music, except when music is on and the menu is in
				// state 30, 10, 9 or 11, where the method returns without resuming.
				if(GameCanvas.currentState == MAIN) {
					if(musicOn && gameScreen != null && (gameScreen.state == 30
							|| gameScreen.state == 10 || gameScreen.state == 9
							|| gameScreen.state == 11))
					return;	
					musicPlayer.resume();
				}
			}
			return;
		}
		
		// After a gap of a second or more, throttleReset resets the frame clock after this frame so a
		// long pause does not count as elapsed time.
		if(!throttleReset) {
			elapsedTime = System.currentTimeMillis();
			if(elapsedTime - frameTime >= 1000L) {
				throttleReset = true;
			}
		}
	
		frameStart = System.currentTimeMillis(); 
		KeyInput.update();
		
		updateGame();
		paintCurState(g);
		
		frameEnd = System.currentTimeMillis();
		// frameDuration covers input, logic and drawing of this frame and sets the sleep in run.
		frameDuration = frameEnd-frameStart;
		//set up init clock time
		if(throttleReset) {
			frameTime = System.currentTimeMillis();	
			elapsedTime = frameTime;
			throttleReset = false;
		}
	} catch(RuntimeException e) {
		e.printStackTrace();
	}	
}


public final void paint(Graphics g) {
	String s = "PLEASE RETURN THE SCREEN";
	String s1 = "TO PREVIOUS POSITION TO";
	String s2 = "CONTINUE PLAYING";
	String s3 = "";
	// Below 360 px wide, only the rotate message is drawn and the game is paused through
	// hideNotify.
	if(getWidth() < 360) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(16777215);
		g.drawString(s, getWidth() / 2, getHeight() / 2 - 25, Graphics.HCENTER | Graphics.TOP);
		g.drawString(s1, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
		g.drawString(s2, getWidth() / 2, getHeight() / 2 + 25, Graphics.HCENTER | Graphics.TOP);
		g.drawString(s3, getWidth() / 2, getHeight() / 2 + 50, Graphics.HCENTER | Graphics.TOP);
		hideNotify();
		showNotify();
		return;
	}
	runFrame(g);
	// Resets the clip on g after the frame.
	setGraphicsProp(g);
}


/**
 * Each pass requests a repaint and then sleeps; the sleep tops the frame up to interval ms, so a
 * frame taking 30 ms is followed by a 50 ms sleep.
 */
public final void run() {
	while(threadRunning) {
		boolean forceDelay = false;

		try {
			if(gameScreen != null && (gameScreen.state == 34 
					|| gameScreen.state == 17 
					|| gameScreen.state == 13
					|| gameScreen.state == 14))
				forceDelay = true;						
			repaint();
			// In menu state 18 the loop waits for the paint to finish before sleeping.
			if(gameScreen != null && gameScreen.state == 18) {
				serviceRepaints();
			}
		} catch(RuntimeException e) {
			e.printStackTrace();
		}
		try {
			// Menu states 34, 17, 13 and 14 use a fixed 200 ms sleep and skip the frame-time
			// calculation.
			if(forceDelay == true) {
				Thread.sleep(200);
				continue;
			}
			// 80 ms per frame = 12.5 frames / sec
			int targetFD = interval;
			if( this.frameDuration <  targetFD){
				Thread.sleep(targetFD - frameDuration);
			}			
		} catch(InterruptedException e){
			e.printStackTrace();
		}		

	}
	// Reached once threadRunning is false: both screens are released before the midlet is told to
	// quit.
	if(gameScreen != null) {
		gameScreen.removeImages();
	}	
	if(playScreen != null){
		playScreen.cleanup();
	}
	
	gameScreen = null;
	playScreen = null;
	System.gc();
	midlet.quitApp();
}

// The boss beam takes life from the play screen's leak gauge, which loses the round when full.
public final void addLife(int n) {
	playScreen.leakGauge -= n;
}

public final void playMusic(int track) {
	// Does nothing while music is off; otherwise stops the current track, then loops track 0 or
	// plays track 1 once, and any other track is only stopped.
	if(!musicOn)return;
	musicPlayer.stop();
	switch(track) {
	// Track 0 loops (-1); track 1 plays once.
	case 0:
		musicPlayer.play(track, -1);
		break;
	case 1:
		musicPlayer.play(track, 1);
		break;
	default:
		break;
	}
}

/**
 * Slot 0 holds the text still to parse; parseNextInt shortens it in place on each call.
 */
private static String[] toParseBuffer(String string) {
	String[] stringSplit = new String[2];
	stringSplit[0] = string;
	stringSplit[1] = "";
	return stringSplit;
}

/**
 * Reads exactly playScreen.columns values; missing values parse from an empty remainder and come
 * back as 0.
 */
public final int[] parseRow(String string) {
	try {
		String[] stringSplit = toParseBuffer(string);
		int[] stringArray = new int[playScreen.columns];
		for(int i = 0;i < stringArray.length;i++) {
			stringArray[i] = parseNextInt(stringSplit);
		}
		return stringArray;
	} catch(RuntimeException e) {
		e.printStackTrace();
	}
	return null;
}

/**
 * The value count is the number of commas plus one: "1,0,2" gives three values. An empty or
 * unparsable field comes back as 0 from parseNextInt, and any other failure returns null.
 */
public final int[] parseIntList(String string) {
	try {
		String[] stringSplit = null;
		int n = 1;

		stringSplit = toParseBuffer(string);
		for(int i=0;i < string.length();i++) {
			if(string.charAt(i) == ',')
				n++;
		}
		
		int[] stringArray = new int[n];
		for(int i = 0;i < stringArray.length;i++) {
			stringArray[i] = parseNextInt(stringSplit);
		}
		return stringArray;
	} catch(Exception e) {
		e.printStackTrace();
	}
	return null;
}

/**
 * Parses the text up to the first comma and removes it, plus one space after the comma, from
 * arr[0]: "12, 7,3" returns 12 and leaves "7,3". With no comma left, the whole remainder is parsed
 * and arr[0] is left unchanged, so a further call parses the same value again.
 */
private static int parseNextInt(String[] arr) {
	try {
		int i;
		for(i=0;i < arr[0].length();i++) {
			if(arr[0].charAt(i) == ','){
				String tempString = null;
				if(i == 0){
					tempString = arr[0].substring(i);
				}
				else{
					tempString = arr[0].substring(0, i);
				}
				int length = arr[0].length();
				if(i < (arr[0].length() - 1)){
					if(arr[0].charAt(i + 1) == ' ')
						i++;
				}
				// The remainder is updated before parsing, so a field that fails to parse still
				// advances the buffer and yields 0.
				arr[0] = arr[0].substring(i + 1, length);
				return Integer.parseInt(tempString);
			}
		}
		return Integer.parseInt(arr[0].substring(0, i));		
	} catch(NumberFormatException e) {
		e.printStackTrace();
	}
	return 0;
}

/**
 * Recounts the entries equal to 1 and resets the cursor and selection; call after effArr changes.
 */
public final void clearEff() {
	effCount = 0;	//clear
	effortCursor = 0;
	selectedEffort = -1;
	for(int i=0;i < effArr.length;i++) {
		if(effArr[i] == 1) {
			effCount++;
		}
	}
}

/**
 * Joins every entry with commas, so 15 flags give 15 values, the form loadEff parses back.
 */
private void saveEffList() {
	int i = 0;
		effScore = null;
		for(i=0;i < effArr.length;i++) {
			if(effScore == null) {
				effScore = effArr[i] + "";
			} else {
				effScore += ("," + effArr[i]);
			}
		}		
}

/**
 * Writes the string built by saveEffList, so that must run first; the record store name includes
 * the player name.
 */
private void saveEff() {
	try {
		SaveStore sf = new SaveStore();		
		sf.open("effort" + name);
		sf.write("effData", effScore);
		sf.close();
	} catch(RecordStoreFullException e) {
		e.printStackTrace();
	} catch(RecordStoreNotFoundException e) {
		e.printStackTrace();
	} catch(RecordStoreNotOpenException e) {
		e.printStackTrace();
	} catch(InvalidRecordIDException e) {
		e.printStackTrace();
	} catch(RecordStoreException e) {
		e.printStackTrace();
	}
}

public final void loadEff() {
	System.out.println("load effort");
	effScore = null;
	try {
		SaveStore sf = new SaveStore();		
		sf.open("effort" + name);
		String tempBuff = SaveStore.read("effData");
		if(tempBuff != null) {			//save file
			effScore = tempBuff;
			// effArr takes the parsed list, so its length follows the saved value count; if
			// parsing fails it becomes null.
			effArr = parseIntList(effScore);
		}
		sf.close();
	} catch(RecordStoreFullException e) {
		e.printStackTrace();
	} catch(RecordStoreNotFoundException e) {
		e.printStackTrace();
	} catch(RecordStoreNotOpenException e) {
		e.printStackTrace();
	} catch(InvalidRecordIDException e) {
		e.printStackTrace();
	} catch(RecordStoreException e) {
		e.printStackTrace();
	}
}

/** Saves the box record once after a box was opened in play. */
void saveBox() {
			if(boxChanged) {
				boxChanged = false;
				saveBoxList();
				saveBoxStore();
			}
}

/**
 * Joins gameScreen.unlockStates the same way as saveEffList, for saveBoxStore to write.
 */
private void saveBoxList() {
	int i = 0;
		gameScreen.boxSaveText = null;	
		for(i=0;i < gameScreen.unlockStates.length;i++) {		
			if(gameScreen.boxSaveText == null) {
				gameScreen.boxSaveText = gameScreen.unlockStates[i] + "";
			} else {
				gameScreen.boxSaveText += ("," + gameScreen.unlockStates[i]);
			}
		}	
		
}

private void   saveBoxStore() {
	try {					
		SaveStore sf = new SaveStore();
		sf.open("box" + name);
		sf.write("boxData", gameScreen.boxSaveText);
		sf.close();
	} catch(RecordStoreFullException e) {
		e.printStackTrace();
	} catch(RecordStoreNotFoundException e) {
		e.printStackTrace();
	} catch(RecordStoreNotOpenException e) {
		e.printStackTrace();
	} catch(InvalidRecordIDException e) {
		e.printStackTrace();
	} catch(RecordStoreException e) {
		e.printStackTrace();
	}
}

public final void loadBox() {
	try {
		System.out.println("loadBox");
		gameScreen.boxSaveText = null;		
		SaveStore sf = new SaveStore();
		sf.open("box" + name);
		String tempBuff = SaveStore.read("boxData");
		if(tempBuff != null) {			
			gameScreen.boxSaveText = tempBuff;
			// unlockStates is replaced by the parsed list and takes its length from the saved
			// data.
			gameScreen.unlockStates = parseIntList(gameScreen.boxSaveText);	
		}
		sf.close();
	} catch(RecordStoreFullException e) {
		e.printStackTrace();
	} catch(RecordStoreNotFoundException e) {
		e.printStackTrace();
	} catch(RecordStoreNotOpenException e) {
		e.printStackTrace();
	} catch(InvalidRecordIDException e) {
		e.printStackTrace();
	} catch(RecordStoreException e) {
		e.printStackTrace();
	}
}

/**
 * Format is the names, then the scores, then "EOF", all comma-joined; loadName reads the same
 * order back, so playerNames.length and slotCharacters.length must match between save and load.
 */
public final void buildNameString() {
	int i = 0;
		saveData = null;
		for(i = 0;i < playerNames.length;i++) {			
			// The first name starts the string, so later fields get a leading comma: names
			// {"A","B","C"} with characters {0,2,1} give "A,B,C,0,2,1,EOF".
			if(saveData == null) {		
				saveData = playerNames[i];
			} else {
				saveData += ("," + playerNames[i]);		
			}
		}
		for(i = 0;i < slotCharacters.length;i++) {
			saveData += ("," + slotCharacters[i]);
		}
		saveData += ",EOF";
}

public final void saveName() {
	try {
		System.out.println("save name");
		SaveStore sf = new SaveStore();
		// One shared record for all slots, unlike the score and box records that include the
		// player name.
		sf.open("name3");
		sf.write("nameData", saveData);
		sf.close();
	} catch(RecordStoreFullException e) {
		e.printStackTrace();
	} catch(RecordStoreNotFoundException e) {
		e.printStackTrace();
	} catch(RecordStoreNotOpenException e) {
		e.printStackTrace();
	} catch(InvalidRecordIDException e) {
		e.printStackTrace();
	} catch(RecordStoreException e) {
		e.printStackTrace();
	}			
}

public final void loadName() {
	SaveStore sf = new SaveStore();
	try {
		System.out.println("load name");
		saveData = null;
		sf.open("name3");
		String tempBuff = SaveStore.read("nameData");
		// With no saved record, playerNames and slotCharacters keep their current values.
		if(tempBuff != null) {
			saveData = tempBuff;				//save file
			int i = 0;
			// Each splitFirst call takes one field off the front; a name containing a comma shifts
			// every later field.
			for(i=0;i < playerNames.length;i++) {
				String tempString[] = splitFirst(saveData, ",");
				playerNames[i] = tempString[0];
				saveData = tempString[1];
			}
			for(i=0;i < slotCharacters.length;i++) {
				String tempString[] = splitFirst(saveData, ",");
				slotCharacters[i] = Integer.parseInt(tempString[0]);
				saveData = tempString[1];
			}
		}
	} catch(RecordStoreFullException e) {
		e.printStackTrace();
	} catch(RecordStoreNotFoundException e) {
		e.printStackTrace();
	} catch(RecordStoreNotOpenException e) {
		e.printStackTrace();
	} catch(InvalidRecordIDException e) {
		e.printStackTrace();
	} catch(RecordStoreException e) {
		e.printStackTrace();
	} catch(java.lang.NumberFormatException e) {
		e.printStackTrace();
	} catch(RuntimeException e) {
		e.printStackTrace();
	} finally {
		try {
			sf.close();
		} catch(RecordStoreException e) {
			e.printStackTrace();
		}
	}
}

/**
 * Sets every cell to "0" except column 0 of the first row, so only the first normal level starts
 * marked as open; the save string is cleared too.
 */
private void resetWorldMatrix() {
	int i = 0;
	int j = 0;
	for(i=0;i < worldArr.length;i++) {
		for(j=0;j < worldArr[0].length;j++) {
			if(i == 0 && j == 0){
				worldArr[i][j] = 1 + "";
			}
			else {
				worldArr[i][j] = 0 + "";
			}
		}
	}
		worldScore = null;
}

/**
 * Same reset for the boss table: only boss slot 0 starts marked as open.
 */
private void resetBoneMatrix() {
	int i = 0;
	int j = 0;
	for(i=0;i < boneArr.length;i++) {
		for(j=0;j < boneArr[0].length;j++) {
			if(i == 0 && j == 0){
				boneArr[i][j] = 1 + "";
			}
			else {
				boneArr[i][j] = 0 + "";
			}
		}
	}	
		boneScore = null;
}


public final void unlockCurrentLevel(){
	if(gameMode == NORMAL){
		// Index of the current normal level, counted mission by mission; mission 1 stage 2 with 8
		// stages per mission gives 10.
		int boardIndex = (gameScreen.chapterIndex * gameScreen.stagesPerMission) + gameScreen.chapterLevel;
		worldArr[boardIndex][0] = 1 + "";
	} else if(gameMode == BOSS){
		// bossSlot indexes boneArr directly, so it must be between 0 and 20.
		int boneIndex = gameScreen.bossSlot;
		boneArr[boneIndex][0] = 1 + "";
	}
}

//save high score
public final void recordHighScore() {
	// Marks the level open and keeps the higher score with its medal rank; a level with no score
	// yet takes the current score and rank directly.
	if(gameMode == NORMAL){
		int boardIndex = (gameScreen.chapterIndex * gameScreen.stagesPerMission) + gameScreen.chapterLevel;
		worldArr[boardIndex][0] = 1 + "";
		int tempScore = 0;
		// These are reference comparisons with the literals, so a parsed "" or "null" string that
		// is a different object still reaches parseInt.
		if(worldArr[boardIndex][1] != null 
				&& worldArr[boardIndex][1] != ""
					&& worldArr[boardIndex][1] != "null"){
			tempScore = Integer.parseInt(worldArr[boardIndex][1]);
			if(playScreen.totalScore > tempScore) {
				worldArr[boardIndex][1] = playScreen.totalScore + "";
				worldArr[boardIndex][2] = playScreen.medalRank + "";
			}
		} else {
			worldArr[boardIndex][1] = playScreen.totalScore + "";
			worldArr[boardIndex][2] = playScreen.medalRank + "";
		}
	} else if(gameMode == BOSS) {		
		int boneIndex = gameScreen.bossSlot;
		boneArr[boneIndex][0] = 1 + "";
		int tempScore = 0;
		if(boneArr[boneIndex][1] != null 
				&& boneArr[boneIndex][1] != "" 
					&& boneArr[boneIndex][1] != "null"){
			tempScore = Integer.parseInt(boneArr[boneIndex][1]);
			if(playScreen.totalScore > tempScore) {
				boneArr[boneIndex][1] = playScreen.totalScore + "";
				boneArr[boneIndex][2] = playScreen.medalRank + "";
			}
		} else {
			// A boss row with no earlier score gets 0 for both score and rank.
			boneArr[boneIndex][1] = 0 + "";
			boneArr[boneIndex][2] = 0 + "";
		}
	}
}

/**
 * Appends one cell to the save string of the current mode; buildSaveStrings resets that string to
 * null first so the comma only goes between cells.
 */
private void appendScoreCell(String s) {
	if(gameMode == NORMAL){
		if(worldScore == null){
			this.worldScore =  s;
		}	
		else{
			this.worldScore += ("," + s);
		}
	} 
	else if(gameMode == BOSS) {
		if(boneScore == null){
			this.boneScore =  s;
		}	
		else{
			this.boneScore += ("," + s);
		}
	}
}

/**
 * Flattens the score table row by row, three cells per level, matching the read order of loadScore
 * and loadBossBoard.
 */
public final void buildSaveStrings() {
	// A full table gives 56 * 3 = 168 values for normal mode and 21 * 3 = 63 for boss mode; ARCADE
	// and SPEEDP build nothing.
	int i = 0;
	int j = 0;
	if(gameMode == NORMAL){
		worldScore = null;
		for(i=0;i < worldArr.length;i++) {
			for(j=0;j < worldArr[0].length;j++) {			
				appendScoreCell(worldArr[i][j] + "");
			}
		}				
	} 
	else if(gameMode == BOSS) {
		boneScore = null;
		for(i=0;i < boneArr.length;i++) {
			for(j=0;j < boneArr[0].length;j++) {								
				appendScoreCell(boneArr[i][j] + "");
			}
		}		
	}
}

public final void saveScore() {
	try {
		System.out.println("save bone");
		SaveStore sf = new SaveStore();		

		// Each mode writes its own record: normal and boss write the strings from
		// buildSaveStrings, while arcade writes only when the round beat the stored best.
		if(gameMode == NORMAL){
			sf.open("worldData7" + name);
			sf.write("worldData", worldScore);
		} else if(gameMode == ARCADE) {
			if(playScreen.totalScore > arcadeScore) {
				arcadeScore = playScreen.totalScore;
				sf.open("arcadData" + name);
				sf.write("arcadData", arcadeScore+"");
			}
		} else if(gameMode == BOSS) {	
			sf.open("boneData" + name);		
			sf.write("boneData", boneScore);			
		}
		sf.close();
	} catch(RecordStoreNotOpenException e) {
		e.printStackTrace();
	} catch(InvalidRecordIDException e) {
		e.printStackTrace();
	} catch(RecordStoreFullException e) {
		e.printStackTrace();
	} catch(RecordStoreException e) {
		e.printStackTrace();
	}
}

public final void loadArcade() {
	try {
		System.out.println("load arcad score");
		SaveStore sf = new SaveStore();		
		sf.open("arcadData" + name);
		String tempBuff = SaveStore.read("arcadData");
		if(tempBuff != null) {			//save file
			// A value that does not parse leaves arcadeScore unchanged.
			arcadeScore = Integer.parseInt(tempBuff);
		}
		sf.close();
	} catch(java.lang.NumberFormatException e) {
		e.printStackTrace();
	} catch(RecordStoreFullException e) {
		e.printStackTrace();
	} catch(RecordStoreNotFoundException e) {
		e.printStackTrace();
	} catch(RecordStoreNotOpenException e) {
		e.printStackTrace();
	} catch(InvalidRecordIDException e) {
		e.printStackTrace();
	} catch(RecordStoreException e) {
		e.printStackTrace();
	}
}

public final void loadBossBoard() {			//initialize label
	// The table is reset first, so with no saved record every slot but the first stays closed.
	resetBoneMatrix();
	try {		
		SaveStore sf = new SaveStore();		
		sf.open("boneData" + name);
		String tempBuff = SaveStore.read("boneData");
		
		if(tempBuff != null) {			//save file
			boneScore = tempBuff;
			// The saved list must hold at least 21 * 3 = 63 values, or indexing cellValues past its
			// end throws out of this method.
			int[] cellValues = parseIntList(boneScore);
			int k = 0;
			for(int i = 0;i < boneArr.length;i++) {
				for(int j = 0;j < boneArr[0].length;j++) {
					boneArr[i][j] = cellValues[k] + "";
					k++;
				}
			}
		}
		sf.close();
	} catch(RecordStoreFullException e) {
		e.printStackTrace();
	} catch(RecordStoreNotFoundException e) {
		e.printStackTrace();
	} catch(RecordStoreNotOpenException e) {
		e.printStackTrace();
	} catch(InvalidRecordIDException e) {
		e.printStackTrace();
	} catch(RecordStoreException e) {
		e.printStackTrace();
	}
}

public final void loadScore() {
	try {
		System.out.println("load world score");		
		// Reset before reading so a missing record still leaves a valid table; like the boss
		// board, the saved list must hold at least 168 values to fill every cell.
		resetWorldMatrix();
		System.out.println("name=" + name);
		SaveStore sf = new SaveStore();		
		sf.open("worldData7" + name);
		String tempBuff = SaveStore.read("worldData");
		
		if(tempBuff != null) {			//save file
			worldScore = tempBuff;
			int[] cellValues = parseIntList(worldScore);
			int k = 0;
			for(int i=0;i < worldArr.length;i++) {
				for(int j=0;j < worldArr[0].length;j++) {
					worldArr[i][j] = cellValues[k] + "";
					k++;
				}
			}
		}
		sf.close();
	} catch(RecordStoreFullException e) {
		e.printStackTrace();
	} catch(RecordStoreNotFoundException e) {
		e.printStackTrace();
	} catch(RecordStoreNotOpenException e) {
		e.printStackTrace();
	} catch(InvalidRecordIDException e) {
		e.printStackTrace();
	} catch(RecordStoreException e) {
		e.printStackTrace();
	} 
	
}

/**
 * Runs on the loader thread started from the LOADING state; applies pending saves and level
 * advance, then loads level-select images before playScreen.loadImages() runs.
 */
public static void prepareLevel(GameCanvas gc) {
    // gc is the canvas that owns the loading state; its loadImages applies the saves and advance
    // before loading images.
    gc.loadImages();
  }



}
