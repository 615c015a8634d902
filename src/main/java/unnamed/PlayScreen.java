package unnamed;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the play state of one level together with all the images and sprites that level draws.
 */
public final class PlayScreen {
    public GameCanvas game;
    // 0 = 进行中, 1 = 胜利, 2 = 失败
    public int roundState;
    public boolean loaded;
    private int[][] grid;
    private int[][] specialGrid;
    private int[] hinderFlags;        // 1 where the level uses the hinder image of that index
    /**
     * The counter ceiling for each side's animation in drawSideWater.
     */
    private int fillFrames = 60;
    /**
     * How much a side's counter advances per frame when it is not locked.
     */
    private int flowSpeed = 1;
    private int fastFlowSpeed = 100;
    public boolean speedingUp;
    public boolean speedLatch;
    private boolean fastFlowLevel;
    /**
     * The cell edge length in pixels. It is used for arm placement, arc radius and corner offsets.
     */
    /** 格子边长 */
    private int cellSize2 = 0x15;
    /**
     * maxItemIndex is the last index of this 17-entry array.
     */
    public int[] itemCodes = {1, 2, 3, 4, 5, 6, 7, 0x52, 0x53, 0x54, 0x37, 0x38, 0x24, 0x25, 0x26, 0x27, 0x73};
    public int maxItemIndex = 16;
    public boolean allowBridge;
    public boolean allowCorner83;
    public boolean allowCorner84;
    public boolean allowRandom;
    public boolean allowSlow;
    public boolean allowOneWay;
    public boolean hideQueue;
    public int prevItemCode;
    public int prevItemIndex;
    public int randomCycleCode = 1;
    public int scanCell;
    public int columns;
    public int rows;
    public int boardX;
    public int boardY;
    public int scrollOffsetX;
    public int scrollOffsetY;
    public int scrolledX;
    public int scrolledY;
    /**
     * Lower bound for scrollOffsetX and scrollOffsetY, which stay in [scrollLimit, 0].
     */
    public int scrollLimit;
    public boolean startAtFarEnd;
    public boolean autoScrolling;
    /** 每个格子的数据项数 */
    public int cellAttrCount = 56;
    /**
     * One row per cell at index row * columns + col. Column 0 is the tile id, 1 and 2 the current
     * offset, 3 and 4 the target, 19 the grass image, 50 the effect slot or -1.
     */
    public int[][] cells;
    public int queueLength = 0x1e;
    /**
     * The last row (index queueLength - 1) supplies the tile previewed at the cursor.
     */
    public int[][] queue = new int[queueLength][6];
    /**
     * Ten source entries; column 1 holds the start times read from "startTime:".
     */
    public int[][] sourceSlots = new int[0xa][2];
    public int sourceCount;
    public int sourceIndex;
    public int effectSlots = 5;
    /**
     * The 12 here matches layerRows.
     */
    public int[][][] effectNodes = new int[effectSlots][0xc][8];
    public int nodeSize = 12;
    public int[] effectFadeFrom = new int[effectSlots];
    public int[] effectPosX = new int[effectSlots];
    public int[] effectPosY = new int[effectSlots];
    public boolean[] effectInUse = new boolean[effectSlots];
    public int[] effectColor = new int[effectSlots];
    public  int[] effectAge = new int[effectSlots];
    public int leakGauge;
    public int leakGaugeMax = 60;
    public int leakGaugeSteps = 0x18;
    public boolean bannerVisible;
    public boolean boss;
    public int bannerX;
    public int bannerY;
    public int bannerTargetX;
    /** Boss 阶段计时器 */
    public int bossTimer;
    /** 飞行物：[0] 帧, [1] x, [2] y */
    public int[][] flyers = new int[5][3];
    /** 陨石：[0] 激活, [1][2] 位置, [3][4] 目标, [5] 横向步长, [6] 下落速度, [7..12] 拖尾, [13] 目标格子 */
    public int[][] meteors = new int[5][14];
    public int[] targetCells;
    public int bossTargetCell;
    /** 格子池中剩余数量 */
    public int poolSize;
    public int aimX;
    public int aimY;
    public int aimTargetX;
    public int aimTargetY;
    public int attackFrame;
    public int attackRoll;
    public int attackDuration = 20;
    /**
     * These are the cell ids 0 to 79. poolSize is the live length, and entries past it are stale.
     */
    public int[] cellPool = new int[80];
    public int[][] id = new int[10][5];
    public int screenImageCount;
    public int[][] pairCells;
    public int[] exitPos = new int[2];
    public int[] entryPos = new int[2];
    private String[] levelLines;
    private int sweepCell = -1;
    private int panelFrame;
    private int loseSlide;
    private int winPanelWidth;
    private int winPanelHeight;
    private int targetsLeft;
    private int bonusScore;
    private int penaltyScore;
    private int combo;
    public int totalScore;
    public boolean boxMission;
    public int boxCell;
    public int boxNumber;
    public boolean risingBoxShown;
    public int risingBoxX;
    public int risingBoxY;
    public static boolean tutorialActive;
    public int[] levelTimes;
    public int animIndex;
    public int[] fireTimes;
    public int fireCount;
    //选择处放的图片坐标
    public int[][] buttonPositions = new int[8][2];
    public int leftColumnX;
    public int rightColumnX;
    public int buttonSpacing;
    public int upperRowY;
    public int lowerRowY;
    public Image[] plainPipeImages;
    public Image[] blinkPipeImages;
    public int pipeImageCount = 10;
    public Image[] emitterImages;
    public Image[] receiverImages;
    public Image[] crossImages;
    public Image[] glowImages;
    public Image[] ringPieceImages;
    public Image[] blueRingImages;
    public Image[] greenRingImages;
    public Image[] pinkRingImages;
    public Image[] redRingImages;
    public Image[] yellowRingImages;
    public Image[] blinkRingImages;
    public Image[] lightImages;
    public int lightCount = 9;
    public Image[] groundImages;
    public Image[] waterOutImages;
    public Image backImage;
    public Image[] paperImages;
    public Image[] choiceImages;
    public Image dotImage;
    public Image disableImage;
    public Image switchImage;
    public Image[] uiImages;
    public Image[] singleImages;
    public  Image[] hinderImages;
    public Image[] waterGrassImages;
    public Image[] handImages;
    public Image[] wrapArrowImages;
    public Image[] linkArrowImages;
    public Image changeImage;
    public Image[] pairNumberImages;
    public Image[] redGroundImages;
    public Image[] bangshouImages;
    public Image[] brokenTileImages;
    public Image[] screenDecorImages;
    public Image[] barImages;
    public Image pumpImage;
    public Image bannerImage;
    public Image portraitImage;
    public Image meteorImage;
    public Image spotlightImage;
    public Image markerImage;
    public Image starImage;
    public Image bombImage;
    public Image randomImage;
    public Image bossAppearImage;
    public Image leftKeyImage;
    public Image boxStarImage;
    public Image buttonImage;
    public Image backdrop;             // full-screen translucent shadow overlay
    public int[] stripeOffsets;
    public Image zeroImage;
    public Graphics backdropGraphics;
    public int introFrame;
    /**
     * Phases of introFrame: up to introHintEnd the hint hand shows, below introLength the board
     * scrolls, at introLength it snaps into place, and above it play overlays start.
     */
    public int introHintEnd = 15;
    public int introLength = 60;
    public Assets arrowSprite;
    public Assets outFlowSprite;
    public Assets starSprite;
    public Assets burstSprite;
    public Assets gearSprite;
    public Assets hinderSprite;
    public Assets bossSprite;
    public Assets bombSprite;
    public Assets dropSprite;
    public Assets mainFlowSprite;
    public int burstX;
    public int burstY;
    public int pumpBoost;
    public boolean burstShown;
    public int scrollMode;
    public boolean sideTimersEnabled;
    public int sideTimerSeconds = 6;
    public int currentSide;
    public static int MODE_SINGLE = 1;
    public static int MODE_DOUBLE = 2;
    public int colorTimer;
    public int colorStep;
    public boolean timeLimited;
    public int timeLeft;
    public int cursor;
    private int moveRepeat;
    public String pressLabel = "pressM";
    public String speedLabel = "fast";
    public boolean visible = true;
    private int fadeStep = 4;
    public int noDropTarget;
    public int[] scoreThresholds;
    public int medalRank;
    private boolean hitCellFlowing;
    public boolean sweepDone;
	public static final int DIRECTION_DOWN = 2;
	public static final int DIRECTION_LEFT = 4;
	public static final int DIRECTION_RIGHT = 3;
	public static final int DIRECTION_UP = 1;
	private static final int INDEX_COLOR_RIGHT = 29;
	private static final int INDEX_COLOR_UP = 30;
	private static final int INDEX_COLOR_DOWN = 28;
	private static final int INDEX_COLOR_LEFT = 27;
	private static final int INDEX_COLOR_LINKED = 26;
	private static final int INDEX_LINK_MARK = 49;
	private static final int INDEX_ARROW_DIR = 24;
	private static final int INDEX_STATE = 23;
	private static final int INDEX_TYPE = 0;
	private static final int INDEX_VISITED_FLAG = 53;
	private static final int STATE_MUST_PASS = 7;
	private static final int TYPE_MUST_PASS_1 = 57;
	private static final int TYPE_MUST_PASS_2 = 58;
	private static final int TOKEN_EXIT = 114;
	private static final int TOKEN_TYPE_1 = 101;
	private static final int TOKEN_TYPE_10 = 110;
	private static final int TOKEN_TYPE_11 = 111;
	private static final int TOKEN_TYPE_12 = 112;
	private static final int TOKEN_TYPE_13 = 113;
	private static final int TOKEN_TYPE_2 = 102;
	private static final int TOKEN_TYPE_3 = 103;
	private static final int TOKEN_TYPE_4 = 104;
	private static final int TOKEN_TYPE_5 = 105;
	private static final int TOKEN_TYPE_6 = 106;
	private static final int TOKEN_TYPE_7 = 107;
	private static final int TOKEN_TYPE_8 = 108;
	private static final int TOKEN_TYPE_9 = 109;

    public PlayScreen(GameCanvas game) {
        noDropTarget = 0;
        scoreThresholds = new int[3];
        this.game = game;
    }

    /**
     * Loads every image and sprite for the current level and places the on-screen
     * buttons. Levels are numbered from 0, and file names use level + 1.
     */
    public final void loadImages() {
        try {
            // The loading loops below are bounded by the lengths of arrays made here, so this call
            // has to come first or they would fail on null arrays.
            allocateImages();
            loadLangFile();
            refillQueue();
            plainPipeImages = new Image[pipeImageCount];
            blinkPipeImages = new Image[pipeImageCount];
            lightImages = new Image[lightCount];
            // Level 3 has 9 ground images and level 7 has 5; all other levels have 4.
            if (game.gameScreen.chapterIndex == 3) {
                groundImages = new Image[9];
            } else if (game.gameScreen.chapterIndex == 7) {
                groundImages = new Image[5];
            } else {
                groundImages = new Image[4];
            }
            for (int i = 0; i < pipeImageCount; i++) {
                // Entry 0 stays null and files are numbered from 1. The same holds for the dark
                // pipe, open, exit, cross and light sets, so index 0 of these arrays must never be
                // drawn.
                if (i == 0) {
                    plainPipeImages[i] = null;
                } else {
                    plainPipeImages[i] = Image.createImage(new StringBuffer().append("/pipe").append(i).append("_lv1.png")
                            .toString());
                }
            }
            for (int i = 0; i < blinkPipeImages.length; i++) {
                if (i == 0) {
                    blinkPipeImages[i] = null;
                } else {
                    blinkPipeImages[i] = Image.createImage(new StringBuffer().append("/Dpipe").append(i).append("_lv1.png")
                            .toString());
                }
            }
            for (int i = 0; i < emitterImages.length; i++) {
                if (i == 0) {
                    emitterImages[i] = null;
                } else {
                    emitterImages[i] = Image.createImage(new StringBuffer().append("/open").append(i).append("_lv1.png")
                            .toString());
                }
            }
            for (int i = 0; i < receiverImages.length; i++) {
                if (i == 0) {
                    receiverImages[i] = null;
                } else {
                    receiverImages[i] = Image.createImage(new StringBuffer().append("/exit").append(i).append("_lv1.png")
                            .toString());
                }
            }
            for (int i = 0; i < crossImages.length; i++) {
                if (i == 0) {
                    crossImages[i] = null;
                } else {
                    crossImages[i] = Image.createImage(new StringBuffer().append("/cross").append(i).append("_lv1.png")
                            .toString());
                }
            }
            // All six ring colours share this loop and are bounded by ringPieceImages.length, so
            // each colour array must be at least as long as ringPieceImages.
            for (int i = 0; i < ringPieceImages.length; i++) {
                ringPieceImages[i] = Image.createImage(new StringBuffer().append("/ring").append(i).append("_lv1.png").toString());
                blueRingImages[i] = Image.createImage(new StringBuffer().append("/Bring").append(i).append("_lv1.png").toString());
                greenRingImages[i] = Image.createImage(new StringBuffer().append("/Gring").append(i).append("_lv1.png").toString());
                pinkRingImages[i] = Image.createImage(new StringBuffer().append("/Pring").append(i).append("_lv1.png").toString());
                redRingImages[i] = Image.createImage(new StringBuffer().append("/Rring").append(i).append("_lv1.png").toString());
                yellowRingImages[i] = Image.createImage(new StringBuffer().append("/Yring").append(i).append("_lv1.png").toString());
            }
            for (int i = 0; i < blinkRingImages.length; i++) {
                blinkRingImages[i] = Image.createImage(new StringBuffer().append("/Dring").append(i).append("_lv1.png").toString());
            }
            for (int i = 0; i < lightImages.length; i++) {
                if (i == 0) {
                    lightImages[i] = null;
                } else {
                    lightImages[i] = Image.createImage(new StringBuffer().append("/light").append(i).append("_lv1.png")
                            .toString());
                }
            }
            // Entry 3 is loaded from a fixed PNG name. Every other entry goes through loadImage
            // with a base name that has no extension.
            for (int i = 0; i < groundImages.length; i++) {
                if (i == 3) {
                    groundImages[i] = Image.createImage("/ground3_lv.png");
                } else {
                    groundImages[i] = loadImage(new StringBuffer().append("/ground").append(i).append("_lv").toString());
                }
            }
            for (int i = 0; i < waterOutImages.length; i++) {
                waterOutImages[i] = Image.createImage(new StringBuffer().append("/waterout_").append(i).append(".png").toString());
            }
            for (int i = 0; i < waterGrassImages.length; i++) {
                waterGrassImages[i] = Image.createImage(new StringBuffer().append("/shuicao").append(i).append(".png").toString());
            }
            for (int i = 0; i < redGroundImages.length; i++) {
                redGroundImages[i] = Image.createImage(new StringBuffer().append("/red_ground").append(i).append(".png").toString());
            }
            for (int i = 0; i < linkArrowImages.length; i++) {
                linkArrowImages[i] = Image.createImage(new StringBuffer().append("/arrow").append(i).append(".png").toString());
            }
            for (int i = 0; i < glowImages.length; i++) {
                glowImages[i] = Image.createImage(new StringBuffer().append("/nlight").append(i).append(".png").toString());
            }
            for (int i = 0; i < brokenTileImages.length; i++) {
                brokenTileImages[i] = Image.createImage(new StringBuffer().append("/broken").append(i).append(".png").toString());
            }
            // black full-screen layer turned into a translucent overlay
            backdrop = Image.createImage(360, 360);
            // The backdropGraphics field keeps the backdrop's Graphics after the fill.
            backdropGraphics = backdrop.getGraphics();
            backdropGraphics.setColor(0);
            backdropGraphics.fillRect(0, 0, 360, 360);
            // The black 360 by 360 fill is passed through GameCanvas.tintImage to make the
            // translucent overlay kept in backdrop.
            backdrop = GameCanvas.tintImage(-1157627904, backdrop);
            // Each of levels 0 to 7 picks its own flags, and the hinder loop below reads them by
            // index, so the level must be within 0 to 7 when this runs.
            if (game.gameScreen.chapterIndex == 0) {
                hinderFlags = new int[]{1, 1, 0, 1, 0, 0};
            } else if (game.gameScreen.chapterIndex == 1) {
                hinderFlags = new int[]{1, 1, 1, 1, 0, 0};
            } else if (game.gameScreen.chapterIndex == 2) {
                hinderFlags = new int[]{1, 1, 1, 0, 0, 0};
            } else if (game.gameScreen.chapterIndex == 3) {
                hinderFlags = new int[]{1, 1, 1, 0, 0, 0};
            } else if (game.gameScreen.chapterIndex == 4) {
                hinderFlags = new int[]{1, 1, 1, 0, 0, 0};
            } else if (game.gameScreen.chapterIndex == 5) {
                hinderFlags = new int[]{1, 1, 0, 1, 0, 0};
                dropSprite = new Assets("/ball.dat", "/ball.png");
                dropSprite.setAction(1, -1);
            } else if (game.gameScreen.chapterIndex == 6) {
                hinderFlags = new int[]{1, 0, 0, 1, 0, 0};
            } else if (game.gameScreen.chapterIndex == 7) {
                hinderFlags = new int[]{1, 1, 0, 1, 0, 0};
            }
            // Only flagged entries are loaded. The others stay null, so code that draws a hinder
            // image must check the same flag first.
            for (int i = 0; i < hinderImages.length; i++) {
                if (hinderFlags[i] == 1) {
                    System.out.println(new StringBuffer().append("i=").append(i).toString());
                    hinderImages[i] = loadImage(new StringBuffer().append("/hinder").append(i).append("_lv").toString());
                }
            }
            if (game.gameScreen.chapterIndex == 6) {
                // Level 6's flags set index 3, so hinderImages[3] has been loaded by the loop
                // above before this sprite uses it.
                hinderSprite = new Assets("/hinder.dat", hinderImages[3]);
            }
            for (int i = 0; i < handImages.length; i++) {
                handImages[i] = Image.createImage(new StringBuffer().append("/hand").append(i).append(".png").toString());
            }
            for (int i = 0; i < singleImages.length; i++) {
                singleImages[i] = Image.createImage(new StringBuffer().append("/single").append(i).append(".png").toString());
            }
            for (int i = 0; i < wrapArrowImages.length; i++) {
                wrapArrowImages[i] = Image.createImage(new StringBuffer().append("/tunnel").append(i).append(".png").toString());
            }
            for (int i = 0; i < uiImages.length; i++) {
                uiImages[i] = Image.createImage(new StringBuffer().append("/ui").append(i).append(".png").toString());
            }
            for (int i = 0; i < barImages.length; i++) {
                barImages[i] = Image.createImage(new StringBuffer().append("/teach").append(i).append(".png").toString());
            }
            // Font and bangshou files are numbered from 1, so index i loads file i + 1.
            for (int i = 0; i < pairNumberImages.length; i++) {
                pairNumberImages[i] = Image.createImage(new StringBuffer().append("/number_").append(i + 1).append(".png").toString());
            }
            for (int i = 0; i < bangshouImages.length; i++) {
                bangshouImages[i] = Image.createImage(new StringBuffer().append("/bangshou").append(i + 1).append(".png")
                        .toString());
            }
            // This is reset to 0 so that levels 1, 3 and 5, which have no screen images, skip the
            // loop. For level 4 it loads /screen0_lv5.png through /screen6_lv5.png.
            screenImageCount = 0;
            if (game.gameScreen.chapterIndex == 0) {
                screenImageCount = 4;
            } else if (game.gameScreen.chapterIndex == 2) {
                screenImageCount = 3;
            } else if (game.gameScreen.chapterIndex == 4) {
                screenImageCount = 7;
            } else if (game.gameScreen.chapterIndex == 6) {
                screenImageCount = 4;
            } else if (game.gameScreen.chapterIndex == 7) {
                screenImageCount = 2;
            }
            if (screenImageCount != 0) {
                screenDecorImages = new Image[screenImageCount];
                for (int i = 0; i < screenImageCount; i++) {
                    screenDecorImages[i] = Image.createImage(new StringBuffer().append("/screen").append(i).append("_lv")
                            .append(game.gameScreen.chapterIndex + 1).append(".png").toString());
                }
            }
            for (int i = 0; i < choiceImages.length; i++) {
                choiceImages[i] = Image.createImage(new StringBuffer().append("/chose").append(i).append(".png").toString());
            }
            for (int i = 0; i < paperImages.length; i++) {
                paperImages[i] = Image.createImage(new StringBuffer().append("/wrikle_").append(i).append(".png").toString());
            }
            disableImage = Image.createImage("/disable.png");
            switchImage = Image.createImage("/swith.png");
            changeImage = Image.createImage("/change.png");
            dotImage = Image.createImage("/number.png");
            pumpImage = Image.createImage("/pump.png");
            starImage = Image.createImage("/star.png");
            // gameMode must already be set, since it decides whether the plus marker or the step
            // marker is loaded.
            if (currentSide == MODE_DOUBLE) {
                markerImage = Image.createImage("/plus.png");
            } else {
                markerImage = Image.createImage("/step.png");
            }
            bombImage = Image.createImage("/bomb.png");
            randomImage = Image.createImage("/random.png");
            leftKeyImage = Image.createImage("/leftKey.png");
            buttonImage = Image.createImage("/button.png");
            boxStarImage = Image.createImage("/box_star.png");
            bombSprite = new Assets("/bomb.dat", bombImage);
            bombSprite.mode = 1;
            starSprite = new Assets("/star.dat", starImage);
            burstSprite = new Assets("/star.dat", starImage);
            burstSprite.setAction(1, 1);
            zeroImage = Image.createImage("/zero.png");
            // All three flow sprites share paperImages[3], so paperImages must have at least 4
            // entries.
            mainFlowSprite = new Assets("/shuiliu.dat", paperImages[3]);
            mainFlowSprite.setAction(1, -1);
            arrowSprite = new Assets("/shuiliu.dat", paperImages[3]);
            outFlowSprite = new Assets("/shuiliu.dat", paperImages[3]);
            // Level numbers are zero-based while file names start at 1, so level 0 loads
            // /bg_lv1.png.
            backImage = Image.createImage(new StringBuffer().append("/bg_lv").append(game.gameScreen.chapterIndex + 1).append(".png").toString());
            // Only levels below 7 have boss attack and small images. Level 7 shows /man_win.png
            // instead and leaves bannerImage unset.
            if (game.gameScreen.chapterIndex < 7) {
                bannerImage = Image.createImage(new StringBuffer().append("/boss_attack_lv").append(game.gameScreen.chapterIndex + 1).append(".png")
                        .toString());
                portraitImage = Image.createImage(new StringBuffer().append("/boss_small_lv").append(game.gameScreen.chapterIndex + 1).append(".png")
                        .toString());
            } else {
                portraitImage = Image.createImage("/man_win.png");
            }
            // Levels 3 to 6 use still boss images, and level 5 gets no action image at all. Levels
            // 0 to 2 get an animated bossSprite whose .dat and .png names end in level + 1. Level
            // 7 matches none of the inner cases and loads nothing here.
            if (game.gameScreen.chapterIndex != 0 && game.gameScreen.chapterIndex != 1 && game.gameScreen.chapterIndex != 2) {
                if (game.gameScreen.chapterIndex == 3) {
                    meteorImage = Image.createImage("/boss_action4.png");
                    bossAppearImage = Image.createImage("/bossapear1.png");
                } else if (game.gameScreen.chapterIndex == 4) {
                    meteorImage = Image.createImage("/boss_action5.png");
                    spotlightImage = Image.createImage("/black.png");
                    bossAppearImage = Image.createImage("/bossapear3.png");
                } else if (game.gameScreen.chapterIndex == 5) {
                    bossAppearImage = Image.createImage("/bossapear3.png");
                } else if (game.gameScreen.chapterIndex == 6) {
                    bossAppearImage = Image.createImage("/bossapear2.png");
                    meteorImage = Image.createImage("/boss_action7.png");
                }
            } else {
                bossSprite = new Assets(new StringBuffer().append("/boss_action").append(game.gameScreen.chapterIndex + 1).append(".dat").toString(),
                        new StringBuffer().append("/boss_action").append(game.gameScreen.chapterIndex + 1).append(".png").toString());
                bossSprite.mode = 1;
                if (game.gameScreen.chapterIndex == 0) {
                    bossAppearImage = Image.createImage("/bossapear0.png");
                } else if (game.gameScreen.chapterIndex == 1) {
                    bossAppearImage = Image.createImage("/bossapear1.png");
                } else if (game.gameScreen.chapterIndex == 2) {
                    bossAppearImage = Image.createImage("/bossapear2.png");
                }
            }
            if (game.gameScreen.chapterIndex == 3) {
                gearSprite = new Assets("/gear.dat", "/gear.png");
            } else {
                resetParticles();
            }
            // Level 7 sets no bossAppearImage in the branches above, so this guard keeps getWidth
            // from being called on null.
            if (game.gameScreen.chapterIndex < 7) {
                // x offsets of the boss-appear tiles across the screen width
                int count = 360 / bossAppearImage.getWidth() + 3;
                stripeOffsets = new int[count];
                for (int index = 0; index < count; index++) {
                    stripeOffsets[index] = (index - 1) * bossAppearImage.getWidth();
                }
            }
            leftColumnX = 130;
            rightColumnX = 230;
            buttonSpacing = 50;
            // The two button rows come from the height of uiImages[0]. With a 100-pixel image, the
            // rows sit at y 42 and y 90.
            upperRowY = uiImages[0].getHeight() / 2 - 8;
            lowerRowY = uiImages[0].getHeight() - 10;
            buttonPositions[0][0] = leftColumnX;
            buttonPositions[0][1] = upperRowY;
            buttonPositions[1][0] = rightColumnX;
            buttonPositions[1][1] = upperRowY;
            buttonPositions[2][0] = leftColumnX;
            buttonPositions[2][1] = lowerRowY;
            buttonPositions[3][0] = rightColumnX;
            buttonPositions[3][1] = lowerRowY;
            // Buttons 4 and 5 copy columns 3 and 4 of the last two slot rows (28 and 29 when
            // queueLength is 30), so refillQueue must have run before this point.
            buttonPositions[4][0] = queue[queueLength - 2][3];
            buttonPositions[4][1] = queue[queueLength - 2][4];
            buttonPositions[5][0] = queue[queueLength - 1][3];
            buttonPositions[5][1] = queue[queueLength - 1][4];
            buttonPositions[6][0] = 180;
            // This button sits just above a water grass image drawn against the bottom of the
            // screen.
            buttonPositions[6][1] = 358 - waterGrassImages[0].getHeight();
            buttonPositions[7][0] = 180;
            buttonPositions[7][1] = 5;
            // This is set only after every image has loaded. If an IOException occurs, it stays
            // false, while the images loaded before the failure remain assigned.
            loaded = true;
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * These array sizes set how many files each loading loop reads. pipeImageCount and lightCount
     * are reset here because loadImages sizes the pipe and light arrays from them right after this
     * call.
     */
    private void allocateImages() {
        pipeImageCount = 10;
        emitterImages = new Image[5];
        receiverImages = new Image[5];
        crossImages = new Image[5];
        glowImages = new Image[5];
        ringPieceImages = new Image[3];
        blueRingImages = new Image[3];
        greenRingImages = new Image[3];
        pinkRingImages = new Image[3];
        redRingImages = new Image[3];
        yellowRingImages = new Image[3];
        blinkRingImages = new Image[3];
        lightCount = 9;
        waterOutImages = new Image[4];
        paperImages = new Image[5];
        choiceImages = new Image[2];
        uiImages = new Image[2];
        singleImages = new Image[4];
        hinderImages = new Image[6];
        waterGrassImages = new Image[2];
        handImages = new Image[4];
        wrapArrowImages = new Image[4];
        linkArrowImages = new Image[4];
        pairNumberImages = new Image[4];
        redGroundImages = new Image[2];
        bangshouImages = new Image[4];
        brokenTileImages = new Image[4];
        barImages = new Image[2];
    }

    /**
     * Drops the image and sprite references and asks for garbage collection. loaded turns
     * false, so loadImages has to run again before drawing.
     */
    public final void freeImages() {
        plainPipeImages = null;
        blinkPipeImages = null;
        emitterImages = null;
        ringPieceImages = null;
        blueRingImages = null;
        greenRingImages = null;
        pinkRingImages = null;
        redRingImages = null;
        yellowRingImages = null;
        blinkRingImages = null;
        lightImages = null;
        groundImages = null;
        waterOutImages = null;
        backImage = null;
        paperImages = null;
        choiceImages = null;
        dotImage = null;
        waterGrassImages = null;
        hinderImages = null;
        disableImage = null;
        crossImages = null;
        switchImage = null;
        handImages = null;
        singleImages = null;
        linkArrowImages = null;
        wrapArrowImages = null;
        uiImages = null;
        changeImage = null;
        pumpImage = null;
        bannerImage = null;
        portraitImage = null;
        meteorImage = null;
        spotlightImage = null;
        starImage = null;
        screenDecorImages = null;
        barImages = null;
        pairNumberImages = null;
        markerImage = null;
        bombImage = null;
        randomImage = null;
        bossAppearImage = null;
        leftKeyImage = null;
        buttonImage = null;
        boxStarImage = null;
        redGroundImages = null;
        bangshouImages = null;
        arrowSprite = null;
        outFlowSprite = null;
        starSprite = null;
        hinderSprite = null;
        bossSprite = null;
        zeroImage = null;
        glowImages = null;
        mainFlowSprite = null;
        loaded = false;
        System.gc();
    }

    /*
     * Gameplay screen. Owns the cell grid, the piece queue and the sources.
     *
     * Responsibilities:
     *   - Hold cell state in `cells`, one array of attributes per board cell
     *     (index = row * columns + column).
     *   - Manage `queue` (pieces to place) and `sourceSlots`.
     *   - Drive cursor movement and tile placement from the D-pad / fire keys.
     *   - Render the board.
     */

   /**
    * Builds the playfield from a level grid and sets the board layout
    * offsets from the draw order. Also places random start/end tiles in
    * SPEEDP mode and picks a random box field.
    */
   private void loadLevel(int[][] levelGrid) {
      cells = null;
      System.gc();
      // Each cell carries cellAttrCount (56) int attributes. The old array is dropped and collected
      // first so both boards are never held at once. scanCell is the running cell index (row *
      // columns + column) for the build loop and goes back to 0 afterwards.
      cells = new int[rows * columns][cellAttrCount];
      scanCell = 0;
      resetPairSlots();
      clearScore();
      if (game.gameMode == GameCanvas.NORMAL) {
         if (game.gameScreen.chapterIndex == 2) {
            sideTimersEnabled = true;
         } else if (game.gameScreen.chapterIndex == 4) {
            if (game.gameScreen.chapterLevel == 1
                  || game.gameScreen.chapterLevel == 6) {
               sideTimersEnabled = true;
            }
         } else if (game.gameScreen.chapterIndex == 5) {
            if (game.gameScreen.chapterLevel == 3) {
               sideTimersEnabled = true;
               sideTimerSeconds = 3;
            }
         } else if (game.gameScreen.chapterIndex == 6) {
            if (game.gameScreen.chapterLevel == 5) {
               sideTimersEnabled = true;
            }
         }
      }
      if (scrollMode == 1) {
         // Horizontal scrolling with ten columns visible. With cellSize2 = 21, boardX = 180 - 105
         // = 75, and 16 columns give scrollLimit = -(6 * 21) = -126. When selecting, the view
         // starts unscrolled; otherwise it starts at the far limit.
         boardX = 180 - (10 * cellSize2) / 2;
         boardY = 207 - rows * cellSize2 / 2;
         scrollLimit = -((columns - 10) * cellSize2);
         if (startAtFarEnd) {
            scrollOffsetX = 0;
         } else {
            scrollOffsetX = scrollLimit;
         }
      } else if (scrollMode == 2) {
         // Vertical scrolling with eight rows visible, the same scheme as scrollMode 1 applied to
         // scrollOffsetY.
         boardX = 180 - columns * cellSize2 / 2;
         boardY = 207 - (8 * cellSize2) / 2;
         scrollLimit = -((rows - 8) * cellSize2);
         if (startAtFarEnd) {
            scrollOffsetY = 0;
         } else {
            scrollOffsetY = scrollLimit;
         }
      } else {
         boardX = 180 - columns * cellSize2 / 2;
         boardY = 207 - rows * cellSize2 / 2;
      }
      // Must run before the build loop: it zeroes sourceCount, which the loop uses as the count of
      // entries written into sourceSlots.
      resetSources();
      if (game.gameMode == GameCanvas.SPEEDP) {
         // The exit goes in index range 0..29 or 50..79 and the entry in the other band. These
         // ranges are fixed numbers and do not follow rows or columns.
         int startSide = GameCanvas.randomInt(0, 1);
         for (int pass = 0; pass < 2; pass++) {
            if (pass == 0) {
               if (startSide == 0) {
                  exitPos[0] = GameCanvas.randomInt(0, 29);
               } else {
                  exitPos[0] = GameCanvas.randomInt(50, 79);
               }
               // The exit type is picked so its single opening faces into the board. A left-column
               // cell gets 9, which only opens toward direction 3 (right). Right gets 11 (left),
               // top gets 10 (down), bottom gets 8 (up). An interior cell gets a random exit type.
               if (isLeftColumnOpen(exitPos[0])) {
                  exitPos[1] = 9;
               } else if (isRightColumnOpen(exitPos[0])) {
                  exitPos[1] = 11;
               } else if (isTopRow(exitPos[0])) {
                  exitPos[1] = 10;
               } else if (isBottomRow(exitPos[0])) {
                  exitPos[1] = 8;
               } else {
                  exitPos[1] = GameCanvas.randomInt(8, 11);
               }
            } else if (pass == 1) {
               if (startSide == 0) {
                  entryPos[0] = GameCanvas.randomInt(50, 79);
               } else {
                  entryPos[0] = GameCanvas.randomInt(0, 29);
               }
               // Entry types follow the same rule with 13/15/14/12 for left/right/top/bottom.
               if (isLeftColumnOpen(entryPos[0])) {
                  entryPos[1] = 13;
               } else if (isRightColumnOpen(entryPos[0])) {
                  entryPos[1] = 15;
               } else if (isTopRow(entryPos[0])) {
                  entryPos[1] = 14;
               } else if (isBottomRow(entryPos[0])) {
                  entryPos[1] = 12;
               } else {
                  entryPos[1] = GameCanvas.randomInt(12, 15);
               }
            }
         }
      }
      for (int row = 0; row < rows; row++) {
         for (int col = 0; col < columns; col++) {
            cells[scanCell][INDEX_TYPE] = levelGrid[row][col];
            int swapValue = wrapCodeAt(row, col);
            // The mode-4 override comes after the level value is copied and before classification,
            // so the replaced type gets its attributes set below.
            if (game.gameMode == GameCanvas.SPEEDP) {
               if (scanCell == exitPos[0]) {
                  cells[scanCell][INDEX_TYPE] = exitPos[1];
               }
               if (scanCell == entryPos[0]) {
                  cells[scanCell][INDEX_TYPE] = entryPos[1];
               }
            }
            // Attribute 19 == 3 marks a cell isMovable always rejects. The chain below can
            // overwrite it, and type 16 keeps whatever this line set.
            if (isBlock(scanCell) || isEmitter(scanCell)
                  || isReceiver(scanCell)
                  || isSwitch2(scanCell)
                  || isDirectional(scanCell)) {
               cells[scanCell][19] = 3;
            }
            if (cells[scanCell][INDEX_TYPE] == 24) {
               cells[scanCell][19] = 1;
            } else if (cells[scanCell][INDEX_TYPE] == 25) {
               cells[scanCell][19] = 2;
            } else if (cells[scanCell][INDEX_TYPE] == 16) {
               /* empty */
            } else if (cells[scanCell][INDEX_TYPE] == 85) {
               cells[scanCell][19] = 4;
            } else if (cells[scanCell][INDEX_TYPE] == 86) {
               cells[scanCell][19] = 5;
            } else if (cells[scanCell][INDEX_TYPE] == 87) {
               cells[scanCell][19] = 6;
            } else if (cells[scanCell][INDEX_TYPE] == 88) {
               cells[scanCell][19] = 7;
            } else if (cells[scanCell][INDEX_TYPE] == 89) {
               cells[scanCell][19] = 8;
            } else if (cells[scanCell][INDEX_TYPE] == 30) {
               cells[scanCell][INDEX_TYPE] = 1;
               cells[scanCell][INDEX_STATE] = 1;
               cells[scanCell][19] = 3;
            } else if (cells[scanCell][INDEX_TYPE] == 31) {
               cells[scanCell][INDEX_TYPE] = 2;
               cells[scanCell][INDEX_STATE] = 1;
               cells[scanCell][19] = 3;
            } else if (!isEmptyGround(scanCell)) {
               cells[scanCell][19] = 3;
            }
            if (swapValue != 0) {
               setWrapCode(scanCell, swapValue);
            }
            if (isExitCell(scanCell)) {
               initColorLinks(scanCell);
            }
            initSpecialColorLinks(scanCell);
            // Attributes 31..34 all start at 80.
            for (int slot = 0; slot < 4; slot++) {
               cells[scanCell][31 + slot] = 80;
            }
            if (isSwapTile(scanCell)) {
               applySwap(scanCell);
            } else if (isHiddenTile(scanCell)) {
               markHidden(scanCell);
            } else if (isSlowTile(scanCell)) {
               lockCell(scanCell);
            } else if (isPairTile(scanCell)) {
               markPaired(scanCell);
               registerPair(scanCell);
            } else if (isMustPassTile(scanCell)) {
               markMustPass(scanCell);
            }
            setArrowDirection(scanCell);
            // -1 in attributes 39..42 and 50 marks "not set".
            cells[scanCell][39] = -1;
            cells[scanCell][40] = -1;
            cells[scanCell][41] = -1;
            cells[scanCell][42] = -1;
            cells[scanCell][50] = -1;
            clearPopup(scanCell);
            if (isTileCell(scanCell)) {
               markVisited(scanCell);
               convertTileCell(scanCell);
               setArrowDirection(scanCell);
            }
            // Types 8..11 are exits. Each exit is flagged and its index is appended to sourceSlots,
            // using sourceCount as the count. sourceSlots has ten rows, so an eleventh exit on one
            // board throws.
            if (cells[scanCell][INDEX_TYPE] >= 8
                  && cells[scanCell][INDEX_TYPE] <= 0xb) {
               cells[scanCell][7] = 1;
               sourceSlots[sourceCount][0] = scanCell;
               sourceCount++;
            }
            // Attributes 1 and 2 get a random magnitude 0..3600 with a random sign.
            int sign = 1;
            if (GameCanvas.randomInt(0, 100) < 50) {
               sign = -1;
            }
            cells[scanCell][1] = sign
                  * GameCanvas.randomInt(0, 3600);
            sign = 1;
            if (GameCanvas.randomInt(0, 100) < 50) {
               sign = -1;
            }
            cells[scanCell][2] = sign
                  * GameCanvas.randomInt(0, 3600);
            // Pixel position of the cell's top-left corner. For example, column 3 sits at boardX +
            // 3 * 21 = boardX + 63.
            cells[scanCell][3] = boardX + col * cellSize2;
            cells[scanCell][4] = boardY + row * cellSize2;
            // Start cursor. scrollMode 1 uses the middle row, at column columns - 6 when selecting
            // or column 4 otherwise. scrollMode 2 uses the middle column, at row rows - 5 when
            // selecting or row 3 otherwise. Any other draw order uses the board centre. With 8
            // rows, "middle" means row 3.
            if (scrollMode == 1) {
               if (startAtFarEnd) {
                  if (row == rows / 2 - 1) {
                     if (col == columns - 5 - 1) {
                        cursor = scanCell;
                     }
                  }
               } else if (row == rows / 2 - 1) {
                  if (col == 4) {
                     cursor = scanCell;
                  }
               }
            } else if (scrollMode == 2) {
               if (startAtFarEnd) {
                  if (row == rows - 4 - 1) {
                     if (col == columns / 2 - 1) {
                        cursor = scanCell;
                     }
                  }
               } else if (row == 3) {
                  if (col == columns / 2 - 1) {
                     cursor = scanCell;
                  }
               }
            } else if (row == rows / 2 - 1) {
               if (col == columns / 2 - 1) {
                  cursor = scanCell;
               }
            }
            if (hasAnyLink(scanCell)) {
               propagateLinks(scanCell);
            }
            fastFlowLevel = false;
            if (game.gameScreen.chapterIndex == 4
                  || game.gameScreen.chapterIndex == 7) {
               fastFlowLevel = true;
            }
            if (isEmitter(scanCell)) {
               targetsLeft++;
            } else if (isSwitch2(scanCell)) {
               targetsLeft += 1;
            }
            scanCell++;
         }
      }
      // This is a separate pass so every cell is fully built before any switch is registered.
      scanCell = 0;
      for (int row = 0; row < rows; row++) {
         for (int col = 0; col < columns; col++) {
            if (isSwitch2(scanCell)) {
               addSwitch(scanCell);
            }
            scanCell++;
         }
      }
      if (tutorialActive) {
         selectTutorialDialog();
         game.gameScreen.textScroll = 0;
      }
      // Repeats until it hits a special cell among indices 0..79. If none exists, the loop does
      // not end.
      if (boxMission) {
         do {
            boxCell = GameCanvas.randomInt(0, 79);
            System.out.println(new StringBuffer().append("boxfield=").append(boxCell).toString());
         } while (!isEmptyGround(boxCell));
      }
      game.unlockCurrentLevel();
      if (game.gameScreen.difficultyIndex == 1) {
         // Start each rotatable cell at a random orientation.
         for (int cell = 0; cell < cells.length; cell++) {
            // rotateCell(cell, false) returns -1 for cells that cannot rotate. Each true call
            // yields the type one step further on, so 0..3 steps are applied.
            if (rotateCell(cell, false) != -1) {
               int turns = GameCanvas.randomInt(0, 3);
               for (int turn = 0; turn < turns; turn++) {
                  cells[cell][INDEX_TYPE] = rotateCell(cell, true);
               }
            }
         }
      }
   }

   private void releaseCells() {
      cells = null;
      System.gc();
   }

   private void resetSources() {
      sourceCount = 0;
      for (int index = 0; index < sourceSlots.length; index++) {
         sourceSlots[index][0] = -1;
      }
   }

   /**
    * A cell is movable when it is not fixed (attribute 19 != 3) and is either a basic tile with no
    * water or an empty ground cell.
    */
   private boolean isMovable(int cell) {
      if (cells[cell][19] == 3) {
         return false;
      }
      if (isBasicTile(cell) && !hasWater(cell)
            || isEmptyGround(cell)) {
         return true;
      }
      return false;
   }

   /**
    * While keys are locked, only a fresh press counts; otherwise holding the key repeats.
    */
   private boolean isKeyDown(int key) {
      if (game.keyLocked) {
         return KeyInput.isPressed(key);
      }
      return KeyInput.isHeld(key);
   }

   private void handleInput() {
      if (KeyInput.noKeyHeld()) {
         moveRepeat = 0;
      }
      // Key-repeat: the first frame moves, frames 2..9 of a hold are ignored, and from frame 10 on
      // it moves every frame. Releasing all keys resets the count. Keys 1/8/2/4 are
      // up/right/down/left.
      if (isKeyDown(1)) {
         moveRepeat++;
         if (moveRepeat > 1 && moveRepeat < 10) {
            return;
         }
         if (cursor - columns >= 0) {
            cursor -= columns;
            isVisibleCell(cursor);
         }
         game.playMusic(2);
      } else if (isKeyDown(8)) {
         moveRepeat++;
         if (moveRepeat > 1 && moveRepeat < 10) {
            return;
         }
         // The cursor is a flat index, so right and left run on into the next or previous row
         // instead of stopping at the edge.
         if (cursor < cells.length - 1) {
            cursor++;
            isVisibleCell(cursor);
         }
         game.playMusic(2);
      } else if (isKeyDown(2)) {
         moveRepeat++;
         if (moveRepeat > 1 && moveRepeat < 10) {
            return;
         }
         if (cursor + columns < cells.length) {
            cursor += columns;
            isVisibleCell(cursor);
         }
         game.playMusic(2);
      } else if (isKeyDown(4)) {
         moveRepeat++;
         if (moveRepeat > 1 && moveRepeat < 10) {
            return;
         }
         if (cursor > 0) {
            cursor--;
            isVisibleCell(cursor);
         }
         game.playMusic(2);
      }
      if (KeyInput.isPressed(262144)) {
         boolean dispensed = false;
         if (isMovable(cursor)) {
            cells[cursor][INDEX_STATE] = 0;
            cells[cursor][INDEX_ARROW_DIR] = 0;
            if (!isEmptyGround(cursor) || hasBallDrop(cursor)) {
               if (game.gameMode != GameCanvas.BOSS) {
                  // Placing a 2 on an 82, or an 82 on a 2, merges them into a crossing below, so
                  // this charge of -25 is skipped for that case. The queue's current piece is
                  // always the last slot, queue[queueLength - 1].
                  if ((cells[cursor][INDEX_TYPE] != 82
                         || queue[queueLength - 1][0] != 2)
                        && (cells[cursor][INDEX_TYPE] != 2
                        || queue[queueLength - 1][0] != 82)) {
                     startWobble(cursor);
                     setWobblePeak(cursor, cellSize2 * 2 / 3);
                     cells[cursor][43] = 1;
                     bombSprite.setAction(0, 1, true);
                     addScore(cursor, -25, false);
                  }
                  game.playMusic(5);
                  dispensed = true;
               }
            }
            // A cell holding a dropped ball needs three presses. The third press resets its
            // counters and replaces the cell with the current piece.
            if (hasBallDrop(cursor)) {
               cells[cursor][47]++;
               if (cells[cursor][47] > 2) {
                  cells[cursor][47] = 0;
                  cells[cursor][48] = 0;
                  // Piece type 115 places randomCycleCode instead of itself.
                  if (queue[queueLength - 1][0] == 115) {
                     cells[cursor][INDEX_TYPE] = randomCycleCode;
                  } else {
                     cells[cursor][INDEX_TYPE] = queue[queueLength - 1][0];
                  }
                  cells[cursor][36] = 0;
                  game.playMusic(5);
                  dispensed = true;
               }
            } else if (game.gameMode != GameCanvas.BOSS) {
               // 82 lets flow go left/right and 2 up/down, so combining them gives 7, which opens
               // all four ways.
               if (cells[cursor][INDEX_TYPE] == 82
                     && queue[queueLength - 1][0] == 2
                     || cells[cursor][INDEX_TYPE] == 2
                     && queue[queueLength - 1][0] == 82) {
                  cells[cursor][INDEX_TYPE] = 7;
                  cells[cursor][36] = 0;
               } else {
                  if (queue[queueLength - 1][0] == 115) {
                     cells[cursor][INDEX_TYPE] = randomCycleCode;
                  } else if (queue[queueLength - 1][0] == 55
                        || queue[queueLength - 1][0] == 56) {
                     cells[cursor][INDEX_TYPE] = queue[queueLength - 1][0];
                     cells[cursor][36] = 0;
                     lockCell(cursor);
                  } else if (queue[queueLength - 1][0] == 36
                        || queue[queueLength - 1][0] == 37
                        || queue[queueLength - 1][0] == 38
                        || queue[queueLength - 1][0] == 39) {
                     cells[cursor][INDEX_TYPE] = queue[queueLength - 1][0];
                     cells[cursor][36] = 0;
                     setArrowDirection(cursor);
                  } else {
                     cells[cursor][INDEX_TYPE] = queue[queueLength - 1][0];
                  }
                  cells[cursor][36] = 0;
               }
            } else if (isEmptyGround(cursor)) {
               if (queue[queueLength - 1][0] == 36
                     || queue[queueLength - 1][0] == 37
                     || queue[queueLength - 1][0] == 38
                     || queue[queueLength - 1][0] == 39) {
                  cells[cursor][INDEX_TYPE] = queue[queueLength - 1][0];
                  cells[cursor][36] = 0;
                  setArrowDirection(cursor);
               } else {
                  if (queue[queueLength - 1][0] == 115) {
                     cells[cursor][INDEX_TYPE] = randomCycleCode;
                  } else {
                     cells[cursor][INDEX_TYPE] = queue[queueLength - 1][0];
                  }
                  cells[cursor][36] = 0;
               }
               shiftQueue();
            }
            if (!dispensed) {
               game.playMusic(4);
            }
            propagateFlow();
         } else {
            // On a non-movable cell, fire rotates it if rotation mode is on and the cell has no
            // water.
            if (game.gameScreen.difficultyIndex == 1
                  && rotateCell(cursor, false) != -1
                  && !hasWater(cursor)) {
               cells[cursor][INDEX_TYPE] = rotateCell(cursor, true);
               propagateFlow();
            }
            if (cells[cursor][INDEX_TYPE] == 82
                  && queue[queueLength - 1][0] == 2
                  || cells[cursor][INDEX_TYPE] == 2
                  && queue[queueLength - 1][0] == 82) {
               cells[cursor][INDEX_TYPE] = 7;
               cells[cursor][36] = 0;
               shiftQueue();
               propagateFlow();
               game.playMusic(4);
            } else {
               game.playMusic(6);
            }
         }
         if (isTransformed(cursor) && !hasWater(cursor)) {
            swapTypes(cursor);
            propagateFlow();
         }
      }
   }

   private boolean isLeftColumnOpen(int cell) {
      // Wrap code 76 makes the left edge count as not open, so getNeighbor follows the wrap link
      // instead of stopping.
      if (getWrapCode(cell) == 76) {
         return false;
      }
      if (cell % columns == 0) {
         return true;
      }
      return false;
   }

   private boolean isLeftColumn(int cell) {
      if (cell % columns == 0) {
         return true;
      }
      return false;
   }

   private boolean isRightColumnOpen(int cell) {
      if (getWrapCode(cell) == 74) {
         return false;
      }
      if (cell % columns == columns - 1) {
         return true;
      }
      return false;
   }

   private boolean isRightColumn(int cell) {
      if (cell % columns == columns - 1) {
         return true;
      }
      return false;
   }

   private boolean isTopRow(int cell) {
      if (cell / columns == 0) {
         return true;
      }
      return false;
   }

   private boolean isBottomRow(int cell) {
      if (cell / columns == rows - 1) {
         return true;
      }
      return false;
   }

   /**
    * Directions are 1 = left, 3 = right, 4 = up, 2 = down. Returns -1 when the step leaves the
    * board or the index is out of range.
    */
   private int getNeighbor(int cellIndex, int direction) {
      int nextCell = 0;
      if (cellIndex < 0 || cellIndex >= cells.length) {
         return -1;
      }
      switch (direction) {
         case 1:
            // Left and right need this explicit edge test because a flat ±1 step would otherwise
            // land on the neighbouring row. Up and down fall off the array and are caught by the
            // bounds checks.
            if (getWrapCode(cellIndex)
                  != 100
                  && isLeftColumnOpen(cellIndex)) {
               return -1;
            }
            // Wrap codes 76/74/73/75 redirect left/right/up/down to getWrapPartners()[0]. Target
            // 100 on the matching edge wraps to the linked cell, [0] for columns and [1] for rows.
            if (getWrapCode(cellIndex) == 76) {
               nextCell = getWrapPartners(cellIndex)[0];
            } else if (getWrapCode(cellIndex)
                  == 100
                  && isLeftColumnOpen(cellIndex)) {
               nextCell = getWrapPartners(cellIndex)[0];
            } else {
               nextCell = cellIndex - 1;
            }
            if (nextCell >= 0) {
               return nextCell;
            }
            break;
         case 3:
            if (getWrapCode(cellIndex)
                  != 100
                  && isRightColumnOpen(cellIndex)) {
               return -1;
            }
            if (getWrapCode(cellIndex) == 74) {
               nextCell = getWrapPartners(cellIndex)[0];
            } else if (getWrapCode(cellIndex)
                  == 100
                  && isRightColumnOpen(cellIndex)) {
               nextCell = getWrapPartners(cellIndex)[0];
            } else {
               nextCell = cellIndex + 1;
            }
            if (nextCell < cells.length) {
               return nextCell;
            }
            break;
         case 4:
            if (getWrapCode(cellIndex) == 73) {
               nextCell = getWrapPartners(cellIndex)[0];
            } else if (getWrapCode(cellIndex)
                  == 100
                  && isTopRow(cellIndex)) {
               nextCell = getWrapPartners(cellIndex)[1];
            } else {
               nextCell = cellIndex - columns;
            }
            if (nextCell >= 0) {
               return nextCell;
            }
            break;
         case 2:
            if (getWrapCode(cellIndex) == 75) {
               nextCell = getWrapPartners(cellIndex)[0];
            } else if (getWrapCode(cellIndex)
                  == 100
                  && isBottomRow(cellIndex)) {
               nextCell = getWrapPartners(cellIndex)[1];
            } else {
               nextCell = cellIndex + columns;
            }
            if (nextCell < cells.length) {
               return nextCell;
            }
            break;
         default:
            return -1;
      }
      return -1;
   }

   /**
    * Pairs 1 with 3 and 2 with 4. Any other value gives -1, which canMoveInDirection rejects.
    */
   private static int oppositeDirection(int direction) {
      switch (direction) {
         case 1:
            return 3;
         case 2:
            return 4;
         case 3:
            return 1;
         case 4:
            return 2;
         default:
            return -1;
      }
   }

   private boolean canMoveInDirection(int cell, int direction) {
      if (cell == -1 || direction == -1) {
         return false;
      }
      // A non-zero attribute 24 closes every side of the cell.
      if (cells[cell][INDEX_ARROW_DIR] != 0) {
         return false;
      }
      int type = cells[cell][INDEX_TYPE];
      switch (type) {
         // Openings per type: 1 and 82 left/right; 2 up/down; 4 right/up; 3 left/up; 6 down/left;
         // 5 right/down; 83, 84 and 7 all sides. Exits and entries open one side only: 8 and 12
         // up, 9 and 13 right, 10 and 14 down, 11 and 15 left. Unlisted types are closed.
         case 1:
            if (direction == 1 || direction == 3) {
               return true;
            }
            return false;
         case 82:
            if (direction == 1 || direction == 3) {
               return true;
            }
            return false;
         case 2:
            if (direction == 2 || direction == 4) {
               return true;
            }
            return false;
         case 4:
            if (direction == 3 || direction == 4) {
               return true;
            }
            return false;
         case 3:
            if (direction == 1 || direction == 4) {
               return true;
            }
            return false;
         case 6:
            if (direction == 2 || direction == 1) {
               return true;
            }
            return false;
         case 5:
            if (direction == 3 || direction == 2) {
               return true;
            }
            return false;
         case 83:
            if (direction == 1 || direction == 2 || direction == 3
                  || direction == 4) {
               return true;
            }
            return false;
         case 84:
            if (direction == 1 || direction == 2 || direction == 3
                  || direction == 4) {
               return true;
            }
            return false;
         case 7:
            if (direction == 1 || direction == 2 || direction == 3
                  || direction == 4) {
               return true;
            }
            return false;
         case 11:
            if (direction == 1) {
               return true;
            }
            return false;
         case 9:
            if (direction == 3) {
               return true;
            }
            return false;
         case 8:
            if (direction == 4) {
               return true;
            }
            return false;
         case 10:
            if (direction == 2) {
               return true;
            }
            return false;
         case 12:
            if (direction == 4) {
               return true;
            }
            return false;
         case 15:
            if (direction == 1) {
               return true;
            }
            return false;
         case 13:
            if (direction == 3) {
               return true;
            }
            return false;
         case 14:
            if (direction == 2) {
               return true;
            }
            return false;
      }
      return false;
   }


    private int getDirection(int cell, int dir) {
        int entryDir = dir;

        // An out-of-range cell means no exit rather than an exception.
        if (cell < 0 || cell >= cells.length)
            return -1;

        int type = cells[cell][INDEX_TYPE];

        // A paired cell takes its exit from column 25, using the same 8..11 codes as emitters
        // (8→4, 9→3, 10→2, 11→1).
        if (isPaired(cell)) {
            switch (cells[cell][25]) {
                case 8:
                    return 4;

                case 9:
                    return 3;

                case 10:
                    return 2;

                case 11:
                    return 1;
            }
        } else if (hasArrow(cell)) {
            switch (type) {
                case 1:
                case 2:
                case 3:
                case 4:
                    // Only arrow cells of types 1-4 have an exit. Other arrow types fall through
                    // to -1.
                    return toOppositeCode(cell);
            }
        } else if (isPaired(cell)) {
            // Never reached: isPaired is already tested above.
            if (getMarkerKind(cell) != 0) {
            }
        } else {
            switch (type) {
                case 1:
                    // An entry side a piece does not accept falls to the final -1.
                    if (entryDir == 1)
                        return 3;
                    else if (entryDir == 3)
                        return 1;
                    break;

                case 2:
                    if (entryDir == 2)
                        return 4;
                    else if (entryDir == 4)
                        return 2;
                    break;

                case 3:
                    if (entryDir == 1)
                        return 4;
                    else if (entryDir == 4)
                        return 1;
                    break;

                case 4:
                    if (entryDir == 3)
                        return 4;
                    else if (entryDir == 4)
                        return 3;
                    break;

                case 5:
                    if (entryDir == 3)
                        return 2;
                    else if (entryDir == 2)
                        return 3;
                    break;

                case 6:
                    if (entryDir == 1)
                        return 2;
                    else if (entryDir == 2)
                        return 1;
                    break;

                case 7:
                    // Type 7 is a crossing: 1↔3 and 2↔4 pass straight through. Types 83 and 84
                    // pair the sides as 1↔2 with 3↔4, and 1↔4 with 2↔3.
                    if (entryDir == 1)
                        return 3;
                    else if (entryDir == 3)
                        return 1;
                    else if (entryDir == 2)
                        return 4;
                    else if (entryDir == 4)
                        return 2;
                    break;

                case 8:
                    return 4;

                case 9:
                    return 3;

                case 10:
                    return 2;

                case 11:
                    return 1;

                // These types never pass flow, whatever the entry side.
                case 16:
                case 17:
                case 24:
                case 25:
                case 85:
                case 86:
                case 87:
                case 88:
                case 89:
                    return -1;

                case 26:
                case 27:
                case 28:
                case 29:
                    int[] aux = switchEndpoints(cell);
                    return aux[0];

                case 32:
                case 33:
                case 34:
                case 35:
                    return directionIndex(cell);

                case 82:
                    if (entryDir == 1)
                        return 3;
                    else if (entryDir == 3)
                        return 1;
                    break;

                case 83:
                    if (entryDir == 1)
                        return 2;
                    else if (entryDir == 2)
                        return 1;
                    else if (entryDir == 3)
                        return 4;
                    else if (entryDir == 4)
                        return 3;
                    break;

                case 84:
                    if (entryDir == 1)
                        return 4;
                    else if (entryDir == 4)
                        return 1;
                    else if (entryDir == 2)
                        return 3;
                    else if (entryDir == 3)
                        return 2;
                    break;

                default:
                    return -1;
            }
        }
        return -1;
    }

    private boolean isEmitter(final int cell) {
        // Like isReceiver, this has no bounds check, so the index must be a valid cell.
        return cells[cell][INDEX_TYPE] >= 8 && cells[cell][INDEX_TYPE] <= 11;
    }

    private boolean isReceiver(final int cell) {
        return cells[cell][INDEX_TYPE] >= 12 && cells[cell][INDEX_TYPE] <= 15;
    }

    private boolean hasWater(int id) {
        if (id < 0 || id >= cells.length)
            return false;

        return ((cells[id][8] != 0) || (cells[id][9] != 0) || (cells[id][10] != 0) || (cells[id][11] != 0));
    }

    private boolean isFilledCrossing(int id) {
        if (cells[id][INDEX_TYPE] != 7)
            return false;
        else if (cells[id][8] < 0 && cells[id][9] < 0 && cells[id][10] < 0 && cells[id][11] < 0)
            return true;
        return false;
    }

    private boolean hasWaterOnSide(final int cell, final int dir) {
        if (cell < 0 || cell >= cells.length)
            return false;
        // Sides 1..4 map to columns 8..11, the same columns hasWater checks.
        return cells[cell][dir + 7] != 0;
    }

    private boolean isCurvedPipe(int instanceId) {
        int type = cells[instanceId][INDEX_TYPE];
        return type == 3 || type == 4 || type == 5 || type == 6 || type == 82;
    }

    private static void drawArcRing(Graphics g, int x, int y, int startAngle, int arcWidth, int line) {
        int width = arcWidth;
        y--;
        for (int i = -3; i < 8; i++) {
            int currentRadius = (width + i) / 2;
            // Eleven arcs from width-3 to width+7 give a thick stroke. The height is twice the
            // width, so each ring is an ellipse twice as tall as it is wide.
            g.drawArc(x - currentRadius, y - currentRadius, width + i, 2 * (width + i), startAngle, line);
        }
    }

    private static void drawArcFill(Graphics g, int x, int y, int startAngle, int arcWidth, int line) {
        // Arc spans under 10 degrees either way are skipped. The line parameter is passed to
        // drawArc as the arc angle.
        if (line < 10 && line > -10)
            return;

        int width = arcWidth;
        y--;
        for (int i = -3; i < 8; i++) {
            int currentRadius = (width + i) / 2;
            g.drawArc(x - currentRadius, y - currentRadius, width + i, width + i, startAngle, line);
        }
    }

    private static void drawArcPulse(Graphics g, int x, int y, int startAngle, int arcWidth, int line) {
        int segments = 10;

        if (line < 10 && line > -10)
            return;

        int width = arcWidth;
        y--;
        // This loop runs i from -7 to 3, eleven arcs like drawArcFill, but each arc is 4 pixels
        // smaller.
        for (int i = -7; i < (segments - 6); i++) {
            int currentRadius = (width + i) / 2;
            g.drawArc(x - currentRadius, y - currentRadius, width + i, width + i, startAngle, line);
        }
    }

    private static void drawLinkLines(Graphics g, int size, int x1, int y1, int x2, int y2) {
        if (size <= 0)
            return;

        if (x1 == x2 && y1 != y2) {
            // Vertical connection
            if (y2 > y1) {
                // Downward
                if (y1 + size >= y2)
                    size = y2 - y1;
                g.drawLine(x1 - 1, y1, x2 - 1, y1 + size + 1);
                g.drawLine(x1 + 1, y1, x2 + 1, y1 + size + 1);
                g.drawLine((x1 - 2), y1, (x2 - 2), y1 + size + 1);
                g.drawLine((x1 + 2), y1, (x2 + 2), y1 + size + 1);
                g.drawLine(x1, y1, x2, y1 + size + 1);
            } else {
                // Upward
                if (y1 - size <= y2)
                    size = y1 - y2;
                g.drawLine(x1 - 1, y1, x2 - 1, y1 - size - 1);
                g.drawLine(x1 + 1, y1, x2 + 1, y1 - size - 1);
                g.drawLine((x1 - 2), y1, (x2 - 2), y1 - size - 1);
                g.drawLine((x1 + 2), y1, (x2 + 2), y1 - size - 1);
                g.drawLine(x1, y1, x2, y1 - size - 1);
            }
        } else if (x1 != x2 && y1 == y2) {
            // Horizontal connection
            if (x2 > x1) {
                // Right
                if (x1 + size >= x2)
                    size = x2 - x1;
                // Horizontal strokes cover offsets -3..+1 while vertical ones cover -2..+2. Points
                // that are equal or diagonal draw nothing.
                g.drawLine(x1, y1 - 2, x1 + size + 1, y2 - 2);
                g.drawLine(x1, y1 - 3, x1 + size + 1, y2 - 3);
                g.drawLine(x1, y1 - 1, x1 + size + 1, y2 - 1);
                g.drawLine(x1, y1 + 1, x1 + size + 1, y2 + 1);
                g.drawLine(x1, y1, x1 + size + 1, y2);
            } else {
                // Left
                if (x1 - size <= x2)
                    size = x1 - x2;
                g.drawLine(x1, y1 - 2, x1 - size - 1, y2 - 2);
                g.drawLine(x1, y1 - 3, x1 - size - 1, y2 - 3);
                g.drawLine(x1, y1 - 1, x1 - size - 1, y2 - 1);
                g.drawLine(x1, y1 + 1, x1 - size - 1, y2 + 1);
                g.drawLine(x1, y1, x1 - size - 1, y2);
            }
        }
    }

    private int[] resolveLink(int cell, int inDir) {
        int targetCell;
        int outDir;

        // An emitter leaves in its own direction, whatever the entry side.
        if (isEmitter(cell)) {
            // An emitter is asked with entry side 0 because its exit does not depend on the entry.
            outDir = getDirection(cell, 0);
            targetCell = getNeighbor(cell, outDir);
        } else {
            outDir = getDirection(cell, inDir);
            targetCell = getNeighbor(cell, outDir);
        }

        if (targetCell == -1)
            return new int[] { -1, -1 };

        // The next cell is entered from the side opposite the one just left.
        int targetEntryDir = oppositeDirection(outDir);
        if (isSwitch2(targetCell)) {
            // Entry direction must match this cell's switch direction
            if (targetEntryDir != switchDirection(targetCell))
                return new int[] { -1, targetEntryDir };
        } else if (isDirectional(targetCell)) {
            // Entry into a directional cell is allowed only when acceptsEntry is true for that
            // side.
            if (!acceptsEntry(targetCell, targetEntryDir))
                return new int[] { -1, targetEntryDir };
        } else if (hasArrow(targetCell)) {
            // Entry must match the cell's arrow direction
            if (targetEntryDir != toDirectionCode(targetCell))
                return new int[] { -1, targetEntryDir };
        } else if (isPaired(targetCell)) {
            if (getMarkerKind(targetCell) != 0) {
                int opposite;
                int aux = getPairPartner(targetCell);
                int auxDir = getPairDirection(aux);
                opposite = oppositeDirection(auxDir);
                int markerDir = getMarkerDirection(targetCell);
                // Side of the marker cell from which the flow arrives
                int arrivalSide = 0;
                // The side is taken from where the previous cell sits relative to this one: above
                // gives 4, below 2, left 1 and right 3.
                if (cell == targetCell - columns)
                    arrivalSide = 4;
                else if (cell == targetCell + columns)
                    arrivalSide = 2;
                else if (cell == targetCell - 1)
                    arrivalSide = 1;
                else if (cell == targetCell + 1)
                    arrivalSide = 3;
                // Flow jumps to the partner cell only when it arrives from the side given by the
                // marker direction. It then enters the partner from the side opposite the
                // partner's own direction. From any other side the step is blocked, but the
                // returned side is still that opposite one.
                if (arrivalSide == markerDir)
                    return new int[] { aux, opposite };
                return new int[] { -1, opposite };
            }
            return new int[] { -1, targetEntryDir };
        } else if (!canMoveInDirection(targetCell, targetEntryDir))
            return new int[] { -1, targetEntryDir };

        return new int[] { targetCell, targetEntryDir };
    }

    private void propagateFlow() {
        // Flags are cleared before the walk so only cells reached in this pass stay marked.
        clearFlowFlags();
        clearAllTargets();

        // Only the first sourceCount rows of sourceSlots are flow sources, so sourceCount must not
        // exceed the 10 rows allocated.
        for (int i = 0; i < sourceCount; i++) {
            int id = sourceSlots[i][0];
            int direction = -1;
            int[] nextCell = null;

            // A switch start cell is only treated as such on the first step.
            boolean firstStep = true;

            while (true) {
                if (isSwitch2(id) && firstStep) {
                    // A switch source starts flow only when its flag in column 7 is set, and then
                    // leaves through the second endpoint. getDirection uses the first endpoint for
                    // switches reached later in the walk.
                    if (cells[id][7] == 1) {
                        int[] aux = switchEndpoints(id);
                        int exitDir = aux[1];
                        int nextInt = getNeighbor(id, exitDir);
                        int entryDir = oppositeDirection(exitDir);
                        if (!canMoveInDirection(nextInt, entryDir))
                            nextCell = new int[] { -1, entryDir };
                        else
                            nextCell = new int[] { nextInt, entryDir };
                    } else
                        nextCell = new int[] { -1, -1 };
                    firstStep = false;
                } else {
                    firstStep = false;
                    nextCell = resolveLink(id, direction);
                }

                // A blocked step returns -1 in the first slot and ends the walk. id then stays on
                // the last cell that carried flow, and that cell receives the target below.
                if (nextCell[0] != -1 && nextCell[1] != -1) {
                    int nextId = nextCell[0];
                    direction = nextCell[1];

                    // Mark the reached cell as carrying flow
                    cells[nextId][7] = 1;

                    // Walking stops on a receiver or another emitter, so flow never passes through
                    // them.
                    if (isReceiver(nextId) || isEmitter(nextId))
                        break;

                    id = nextId;
                } else
                    break;
            }

            // Since && binds tighter than ||, this reads (id != -1 && direction != -1) ||
            // isEmitter(id). A source emitter whose first step was blocked still gets a target,
            // even though direction is still -1.
            if (id != -1 && direction != -1 || isEmitter(id))
                setTarget(id, getDirection(id, direction));
        }
    }

    private void clearFlowFlags() {
        for (int i = 0; i < cells.length; i++) {
            // Emitters (types 8-11) keep their flag; all other cells are cleared.
            if (cells[i][INDEX_TYPE] < 8 || cells[i][INDEX_TYPE] > 11)
                cells[i][7] = 0;
        }
    }

    private int[] getAdjacentCells(int cellId) {
        int up = -1;
        int down = -1;
        int left = -1;
        int right = -1;

        // Order is up, down, left, right, with -1 on each edge side; updateWobble relies on -1
        // meaning absent.
        if (!isTopRow(cellId))
            up = cellId - columns;
        if (!isBottomRow(cellId))
            down = cellId + columns;
        if (!isLeftColumnOpen(cellId))
            left = cellId - 1;
        if (!isRightColumnOpen(cellId))
            right = cellId + 1;

        return new int[] { up, down, left, right };
    }

    private int[] getAllNeighbors(int cellId) {
        int centerId = cellId;

        int upperCellId = -1;
        int lowerCellId = -1;
        int leftCellId = -1;
        int rightCellId = -1;

        int upperLeftCellId = -1;
        int upperRightCellId = -1;
        int lowerLeftCellId = -1;
        int lowerRightCellId = -1;

        if (!isTopRow(cellId))
            upperCellId = cellId - columns;
        if (!isBottomRow(cellId))
            lowerCellId = cellId + columns;
        if (!isLeftColumnOpen(cellId))
            leftCellId = cellId - 1;
        if (!isRightColumnOpen(cellId))
            rightCellId = cellId + 1;

        // A diagonal exists only when both of its orthogonal neighbours do. The result is always
        // nine entries: centre, up, down, left, right, then the four corners, with -1 for any that
        // are missing.
        if (upperCellId != -1 && leftCellId != -1)
            upperLeftCellId = upperCellId - 1;
        if (upperCellId != -1 && rightCellId != -1)
            upperRightCellId = upperCellId + 1;
        if (lowerCellId != -1 && leftCellId != -1)
            lowerLeftCellId = lowerCellId - 1;
        if (lowerCellId != -1 && rightCellId != -1)
            lowerRightCellId = lowerCellId + 1;

        return new int[] { centerId, upperCellId, lowerCellId, leftCellId, rightCellId, upperLeftCellId,
                upperRightCellId, lowerLeftCellId, lowerRightCellId };
    }

    private void startWobble(int cellId) {
        cells[cellId][6] = 1; // Starts the wobble
    }

    private void setWobblePeak(int cellId, int capacity) {
        cells[cellId][44] = capacity; // Peak level
    }

    private boolean riseToPeak(int cellId, int amount) {
        cells[cellId][45] += amount; // Current level
        // The level is clamped to the peak in column 44, and true is returned once the peak is
        // reached.
        if (cells[cellId][45] >= cells[cellId][44]) {
            cells[cellId][45] = cells[cellId][44];
            return true;
        }
        return false;
    }

    private boolean fallToZero(int cellId, int amount) {
        cells[cellId][45] -= amount;
        if (cells[cellId][45] <= 0) {
            cells[cellId][45] = 0;
            return true;
        }
        return false;
    }

    private boolean fallToTrough(int cellId, int amount) {
        cells[cellId][45] -= amount;
        if (cells[cellId][45] <= -cells[cellId][44]) {
            cells[cellId][45] = -cells[cellId][44];
            return true;
        }
        return false;
    }

    private boolean riseToZero(int cellId, int amount) {
        cells[cellId][45] += amount;
        if (cells[cellId][45] >= 0) {
            cells[cellId][45] = 0;
            return true;
        }
        return false;
    }

    private int getWobbleOffset(int cellId) {
        return cells[cellId][45]; // Current level
    }

    private boolean isWobbling(int cellId) {
        if (cells[cellId][6] == 0)
            return false;
        else
            return true;
    }

    private void updateWobble(int cellId) {
        switch (cells[cellId][6]) {
            case 1: // Rising to the peak
                if (riseToPeak(cellId, 4)) {
                    cells[cellId][6] = 2;
                    // Start free neighbours with a lower peak
                    int[] neighbors = getAdjacentCells(cellId);
                    for (int i = 0; i < neighbors.length; i++) {
                        int neighborId = neighbors[i];
                        if (neighborId != -1) {
                            if (neighborId < cells.length) {
                                // Only neighbours inside the cells array are tested. Adjacency for
                                // off-board sides is already -1.
                                switch (cells[neighborId][6]) {
                                    case 0:
                                        // Each ring outward gets a peak 4 lower, and no neighbour
                                        // starts below 4. A cell with peak 12 starts its
                                        // neighbours at 8, those start theirs at 4, and the spread
                                        // stops there. Only idle neighbours (phase 0) are started,
                                        // so a cell already moving is not restarted.
                                        int newPeak = cells[cellId][44] - 4;
                                        if (newPeak >= 4) {
                                            startWobble(neighborId);
                                            setWobblePeak(neighborId, newPeak);
                                        }
                                        break;

                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
            break;

            case 2: // Falling back to zero
                if (fallToZero(cellId, 4)) {
                    cells[cellId][6] = 3;
                }
            break;

            case 3: // Falling to the negative peak
                if (fallToTrough(cellId, 4)) {
                    cells[cellId][6] = 4;
                }
            break;

            // One wave cycle runs through phases 1→2→3→4 in steps of 4. Each finished cycle lowers
            // the peak by fadeStep and bumps the count in column 46. The cell goes idle when the
            // peak falls to fadeStep or below, or after the second cycle. A peak of 12 drops to 8
            // after the first cycle and resets after the second.
            case 4: // Rising back to zero; then shrink the peak or stop
                if (riseToZero(cellId, 4)) {
                    cells[cellId][6] = 1;
                    cells[cellId][46]++;
                    cells[cellId][44] -= fadeStep;
                    if (cells[cellId][44] <= fadeStep || cells[cellId][46] > 1) {
                        cells[cellId][44] = 0;
                        cells[cellId][45] = 0;
                        cells[cellId][6] = 0;
                        cells[cellId][46] = 0;
                    }
                }
            break;
        }
    }

    private boolean isVisibleCell(int instanceId) {
        int cellX = cellLeft(instanceId);
        int cellY = cellTop(instanceId);
        // With cellSize2 at 21 this is 89+21+270-36-42 = 302, so cells below y 294 are hidden.
        int bottomEdge = (89 + cellSize2) + 270 - 36 - (2 * cellSize2);

        // A cell outside the board area moves the cursor back inside
        // once the intro has flown the cells in: until then they are not where they will rest.
        boolean pushCursor = instanceId == cursor && introFrame > introLength;
        if (cellX + cellSize2 < cellSize2) {
            if (pushCursor)
                cursor++;
            return false;
        }
        if (cellX > (360 - cellSize2)) {
            if (pushCursor)
                cursor--;
            return false;
        }

        if (cellY < 97) {
            if (pushCursor)
                cursor += columns;
            return false;
        }
        if (cellY > bottomEdge - 8) {
            if (pushCursor)
                cursor -= columns;
            return false;
        }
        return true;
    }

    private void setBoardClip(Graphics g) {
        if (game.gameMode != GameCanvas.ARCADE)
            return;
        // With cellSize2 at 21 the clip is x 10, y 103, width 340, height 208. It is applied only
        // in ARCADE mode and left unchanged otherwise.
        g.setClip(cellSize2 / 2, 90 + cellSize2 - 2 * 4, 360 - (cellSize2 / 2) * 2, (234 - 2 * cellSize2) + 2 * 8);
    }


    /**
     * Draws and updates the whole board in three row-major passes: base tiles, then connection
     * logic and pieces, then overlays. It then runs the intro phases and draws the frame.
     */
    private void drawBoard(Graphics g) {
       
        int boardWidthCells = columns;  // 游戏板宽度(单位:格子)
        int boardHeightCells = rows; // 游戏板高度(单位:格子)
        
        scanCell = 0;
        int v1, v2, v3;
        // Reset each frame, then set when any hit cell has water.
        hitCellFlowing = false; 

        // 1. 处理移动逻辑
        if (autoScrolling && game.throttleReset && this.roundState == 0) {
            if (this.scrollMode == 1) {
                if (this.startAtFarEnd) {
                    ++this.scrollOffsetX;
                    if (this.scrollOffsetX > 0) {
                        this.scrollOffsetX = 0;
                    } else {
                        ++this.scrolledX;
                    }
                } else {
                    --this.scrollOffsetX;
                    if (this.scrollOffsetX < this.scrollLimit) {
                        this.scrollOffsetX = this.scrollLimit;
                    } else {
                        --this.scrolledX;
                    }
                }
            } else if (this.scrollMode == 2) {
                if (this.startAtFarEnd) {
                    ++this.scrollOffsetY;
                    if (this.scrollOffsetY > 0) {
                        this.scrollOffsetY = 0;
                    } else {
                        ++this.scrolledY;
                    }
                } else {
                    --this.scrollOffsetY;
                    if (this.scrollOffsetY < this.scrollLimit) {
                        this.scrollOffsetY = this.scrollLimit;
                    } else {
                        --this.scrolledY;
                    }
                }
            }
        }
        
        // 3. 绘制游戏板
        g.setClip(0, 90, 360, 234);
        setBoardClip(g);
        for (int row = 0; row < boardHeightCells; ++row) {
            for (int col = 0; col < boardWidthCells; ++col) {
                int wobbleY;
                // The wobble offset is advanced only in this first pass. Later passes read
                // getWobbleOffset without updating, so it moves once per frame.
                if (isWobbling(scanCell)) {
                    updateWobble(scanCell);
                    wobbleY = getWobbleOffset(scanCell);
                } else {
                    wobbleY = 0;
                }

                if (isVisibleCell(scanCell)) {
                    if (isCellHit(scanCell)) {
                        if (hasWater(scanCell)) {
                            hitCellFlowing = true;
                        }
                        // 两帧交替闪烁
                        if (game.frameCounter % 10 < 8) {
                            g.drawImage(redGroundImages[0],
                                    scrollOffsetX + cells[scanCell][1],
                                    scrollOffsetY + cells[scanCell][2]
                                    + wobbleY, 0);
                        } else {
                            g.drawImage(redGroundImages[1],
                                    scrollOffsetX + cells[scanCell][1],
                                    scrollOffsetY + cells[scanCell][2]
                                    + wobbleY, 0);
                        }
                    } else {

                        g.drawImage(groundImages[cells[scanCell][19]],
                                scrollOffsetX + cells[scanCell][1],
                                scrollOffsetY + cells[scanCell][2]
                                + wobbleY, 0);

                        if (this.boxMission && introFrame > introHintEnd && introFrame < introLength) {

                            if (this.game.gameScreen.unlockStates[this.boxNumber - 1] == 0) {

                                int sparkleType = GameCanvas.randomInt(0, 1);
                                drawBoxSparkle(g, scanCell, sparkleType);
                            }

                        }
                    }
                    if (isWrapCell(scanCell)) {
                        drawWrapArrows(g, scanCell);
                    }
                    if (hasLinkMark(scanCell)) {
                        drawLinkMark(g, scanCell);
                    }
                }
                ++scanCell;
            }
        }
        // scanCell is reused as the running cell index (row * columns + col), so it must be reset
        // to 0 before each pass.
        scanCell = 0;
        g.setColor(64, 224, 224);
        if (this.scrollMode == 1) {
            // With scrollMode 1 the clip extends a third of a cell to the left. With cellSize2 21
            // that is x - 7 and width 360 - 14.
            g.setClip(this.boardX - this.cellSize2 / 3, this.boardY, 360 - cellSize2 * 2 / 3, rows * cellSize2);
        } else {
            g.setClip(boardX, boardY, columns * cellSize2, rows * cellSize2);
        }

        for (int si = 0; si < effectSlots; si++) {
            if (effectInUse[si]) {
                drawEffects(g, si, effectPosX[si], effectPosY[si]);
            } else {

                drawFading(g, si);
            }
        }

        // The clip is restored after the effect pass narrowed it.
        g.setClip(0, 90, 360, 234);
        setBoardClip(g);

        // 4. 处理交互和逻辑
        for (int row = 0; row < boardHeightCells; ++row) {
            for (int col = 0; col < boardWidthCells; ++col) {
                int wobbleY;
                if (isWobbling(scanCell)) {
                    wobbleY = getWobbleOffset(scanCell);
                } else {
                    wobbleY = 0;
                }
                if (isVisibleCell(scanCell)) {
                    if (isBlock(scanCell)) {
                        drawTileIcon(g, cells[scanCell][INDEX_TYPE],
                                scrollOffsetX + cells[scanCell][1],
                                scrollOffsetY + cells[scanCell][2]
                                + wobbleY);

                    }

                    if (isLocked(scanCell)) {
                        drawSlowPipe(g, cells[scanCell][INDEX_TYPE],
                                scrollOffsetX + cells[scanCell][1],
                                scrollOffsetY + cells[scanCell][2]
                                + wobbleY, 2);
                    } else if (isPaired(scanCell)) {
                        drawPairIcon(g, scanCell);
                    } else {
                        drawPieceImage(g, cells[scanCell][INDEX_TYPE],
                                scrollOffsetX + cells[scanCell][1],
                                scrollOffsetY + cells[scanCell][2] + wobbleY, 2,
                                false);
                        if (isTransformed(scanCell)) {
                            drawSwapIcon(g, scanCell);
                        }
                    }
                }

                // 5. 处理移动动画: 当前位置向目标位置逼近一半
                if (GameCanvas.randomInt(0, 100) < 60) {
                    if (cells[scanCell][1] != cells[scanCell][3]) {
                        // Each pass moves the cell half the remaining distance toward its target
                        // in cells[][3] and cells[][4], because integer division truncates. For
                        // example, 0 toward 21 goes 10, 15, 18, 19, 20, then snaps to 21. The snap
                        // matters because a gap of 1 halves to 0 and would never close.
                        cells[scanCell][1] += (cells[scanCell][3] - cells[scanCell][1]) / 2;
                        if (Math.abs(cells[scanCell][3] - cells[scanCell][1]) <= 1) {
                            cells[scanCell][1] = cells[scanCell][3];
                        }
                    }
                    if (cells[scanCell][2] != cells[scanCell][4]) {
                        cells[scanCell][2] += (cells[scanCell][4] - cells[scanCell][2]) / 2;
                        if (Math.abs(cells[scanCell][4] - cells[scanCell][2]) <= 1) {
                            cells[scanCell][2] = cells[scanCell][4];
                        }
                    }
                }

                for (int dir = 1; dir <= 4; ++dir) {
                    int leakSlot;
                    if (discharge(scanCell, dir)) {
                        if (sideTimersEnabled) {
                            startTimer(scanCell, dir);
                        }

                        if (canPass(scanCell, dir)) {
                            if (!isDirectional(scanCell)) {
                                deactivate(scanCell, dir);

                            }

                            // 处理传送点
                            if (getMarkerKind(scanCell) != 0) {
                                v1 = getPairPartner(scanCell);
                                v2 = getPairDirection(v1);
                                // For a direction d in 1..4, columns d + 7 (8..11) and d + 11
                                // (12..15) are set together. Column d + 11 is what later decides
                                // whether drawSideWater runs.
                                cells[v1][v2 + 7] = 1;
                                cells[v1][v2 + 11] = 1;
                            } else if (!isDirectional(scanCell)) {
                                v1 = getDirection(scanCell, dir);
                                if (!isReceiver(scanCell)) {
                                    cells[scanCell][v1 + 7] = 1;
                                    cells[scanCell][v1 + 11] = 1;
                                }
                            } else {
                                // A directional cell only passes through when the flag on the side
                                // opposite the incoming direction is set.
                                v3 = oppositeDirection2(dir);
                                if (hasWaterOnSide(scanCell, v3)) {
                                    deactivate(scanCell, dir);
                                    v2 = getDirection(scanCell, dir);
                                    cells[scanCell][v2 + 7] = 1;
                                    cells[scanCell][v2 + 11] = 1;
                                }
                            }

                            if (isSwitch2(scanCell)) {
                                startSource(scanCell);
                            } else if (isHidden(scanCell)) {
                                clearState(scanCell);
                                startEffect(cellCenterX(scanCell),
                                        cellCenterY(scanCell));
                                burstShown = true;

                                // Hidden cells score 600 when speeding up, otherwise 500.
                                v1 = speedingUp ? 600 : 500;
                                addScore(scanCell, v1, false);
                            } else if (isReceiver(scanCell)) {
                                
                                System.out.println(" at end");

                                targetsLeft--;
                                System.out.println("win_num=" + targetsLeft);
                                
                                if(currentSide ==MODE_SINGLE){
                                	colorTimer++;
                                }
                                
                                // When targetsLeft reaches zero, colorTimer decides the outcome:
                                // below colorStep sets roundState 2 and sends input 9, otherwise it
                                // sets roundState 1 and sends input 8.
                                if (targetsLeft <= 0) {
                                	if(colorTimer<colorStep){
                                		this.roundState = 2;
                                		  game.playMusic(9);
                                	}else{
                                		System.out.println("you win");
                                		
                                		this.roundState = 1;
                                		 game.playMusic(8);
                                	}
                                 
                                }
                               
                            }
                        } else {
                            v1 = getNeighbor(scanCell, dir);
                            v3 = oppositeDirection(dir);
                            boolean connected = tryConnect(scanCell, dir, v1, v3);
                            // Connecting into a neighbour that already has the opposite flag set
                            // ends the round as failed, unless this cell is directional.
                            if (hasWaterOnSide(v1, v3) && !isDirectional(scanCell)) {
                                this.roundState = 2;
                                 game.playMusic(9);
                            } else if ((!canMoveInDirection(v1, v3) && !acceptsEntry(v1, v3))
                                    && v3 != getMarkerDirection(v1)
                                    && v3 != switchDirection(v1)
                                    && v3 != toArrowIndex(v1)
                                    && v3 != toDirectionCode(v1) || !connected
                                    || isEmitter(v1)) {
                                // 无法连通时播放动画

                                if (cells[scanCell][50] == -1) {
                                    // getNeighbor may return -1. In that case the effect is
                                    // centred on this cell's own target position instead, offset
                                    // by cellSize2 / 2 (10 with 21) to reach the centre.
                                    if (v1 != -1) {
                                        leakSlot = spawnEffect(cells[v1][3] + cellSize2 / 2, cells[v1][4] + cellSize2 / 2);
                                    } else {

                                        leakSlot = spawnEffect(cells[scanCell][3] + cellSize2 / 2, cells[scanCell][4] + cellSize2 / 2);

                                    }
                                    cells[scanCell][50] = leakSlot;

                                    // A negative slot id from spawnEffect leaves effectColor
                                    // untouched.
                                    if (leakSlot > -1) {
                                        if (isColorLinked(scanCell)) {
                                            effectColor[leakSlot] = getLinkedColor(scanCell, dir);
                                        } else {
                                            effectColor[leakSlot] = getSideColor(scanCell, dir);
                                        }
                                    }
                                }
                            } else {
                                // 处理命中逻辑
                                deactivate(scanCell, dir);
                                if (cells[v1][v3 + 7] == 0) {
                                    cells[v1][v3 + 7] = 1;
                                    cells[v1][v3 + 11] = 1;
                                    markWatered(v1);
                                }

                                releaseEffect(cells[scanCell][50]);
                                cells[scanCell][50] = -1;

                                // 处理延迟
                                if (isPump(v1)) {
                                    pumpBoost += 3;
                                } else if (pumpBoost > 0) {
                                    pumpBoost--;
                                }

                                // 处理分数
                                boolean toCombo = false;
                                // Score per hit is 100, or 200 when speeding up. isFilledCrossing
                                // multiplies it by 4 (400 or 800) and passes the toCombo flag.
                                v1 = 100;
                                if (speedingUp || speedLatch) {
                                    v1 += 100;
                                }
                                if (isFilledCrossing(scanCell)) {
                                    v1 *= 4;
                                    toCombo = true;
                                }
                                addScore(scanCell, v1, toCombo);

                                // In MODE_SINGLE every hit counts toward colorTimer. Otherwise
                                // only hits on cells where isMustPass is true count.
                                if (currentSide == MODE_SINGLE) {
                                    colorTimer++;
                                } else if (isMustPass(scanCell)) {
                                    colorTimer++;
                                }
                            }

                            if (isDirectional(scanCell)) {
                                targetsLeft--;

                            }

                            if (this.boxMission && this.boxCell == scanCell) {
                                System.out.println("boxnum=" + boxNumber);
                                // boxNumber is 1-based into unlockStates. The box is opened only
                                // once, a save is requested, and the rising box starts from this
                                // cell.
                                if (this.game.gameScreen.unlockStates[this.boxNumber - 1] == 0) {
                                    this.game.gameScreen.unlockStates[this.boxNumber - 1] = 1;
                                    this.game.boxChanged = true;

                                    startRisingBox(scanCell);

                                }

                            }

                            if (isFilledCrossing(scanCell)) {
                                startEffect(cellCenterX(scanCell),
                                        cellCenterY(scanCell));
                                burstShown = true;
                            }

                            // If the cell stopped being visible during discharge, the round ends
                            // as failed.
                            if (!isVisibleCell(scanCell)) {
                                this.roundState = 2;
                                 game.playMusic(9);
                            }
                        }
                    }

                    // Slots only tick and claim while no effect is active.
                    if (isTimerRunning(scanCell, dir) && sideTimersEnabled
                            && !hasActiveEffect()) {
                        tickTimer(scanCell, dir);
                        claimCell(scanCell, dir);
                    }

                    if (cells[scanCell][dir + 11] > 0 && !isClaimed(scanCell, dir)) {
                        drawSideWater(g, scanCell, dir);
                    }
                }

                if (isVisibleCell(scanCell)) {
                    if (cells[scanCell][7] == 1) {
                        drawCell(g, cells[scanCell][INDEX_TYPE], scanCell,
                                scrollOffsetX + cells[scanCell][1],
                                scrollOffsetY + cells[scanCell][2] + wobbleY, 2);
                    } else {
                        drawCell(g, cells[scanCell][INDEX_TYPE], scanCell,
                                scrollOffsetX + cells[scanCell][1],
                                scrollOffsetY + cells[scanCell][2] + wobbleY, 1);
                    }

                    if (isCellHit(scanCell)) {
                        drawHitMarker(g, scanCell);
                    }
                    // chapters 3 to 6 load no boss sprite, so their hit shows the marker alone
                    if (isCellHit(scanCell) && hasWater(scanCell) && bossSprite != null) {
                        int effX, effY;
                        effX = cellCenterX(scanCell);
                        effY = cellCenterY(scanCell);
                        bossSprite.drawFrame(g, effX, effY, 12 + game.frameCounter % 8);
                    }
                    if (hasBallDrop(scanCell)) {
                        if (advanceDrop(scanCell)) {
                            drawDropLanding(g, scanCell, game.frameCounter);
                        } else {
                            drawDrop(g, scanCell);
                        }
                    }
                }
                ++scanCell;
            }
        }
       
        scanCell = 0;
        setBoardClip(g);
        // 9. 绘制交互提示
        for (int row = 0; row < boardHeightCells; ++row) {
            for (int col = 0; col < boardWidthCells; ++col) {
                int wobbleY;
                int anim;

                if (isVisibleCell(scanCell)) {
                    if (isWobbling(scanCell)) {
                        wobbleY = getWobbleOffset(scanCell);
                    } else {
                        wobbleY = 0;
                    }
                    // Overlays may extend past the board, so this pass draws with the full 360x360
                    // clip.
                    g.setClip(0, 0, 360, 360);
                    if (cells[scanCell][20] != 0) {
                        drawArrows(g, scanCell);
                    }
                    if (cells[scanCell][INDEX_ARROW_DIR] != 0) {
                        drawArrowAt(g, scanCell);
                    }
                    if (isHidden(scanCell)) {
                        drawCellEffect(g, scanCell);
                    }
                    if (this.boxMission && this.game.gameScreen.unlockStates[this.boxNumber - 1] == 0 && introFrame > introLength && scanCell == this.boxCell) {
                        for (int j = 0; j < 3; ++j) {
                            anim = j % 2;
                            drawBoxSparkle(g, scanCell, anim);//选中光圈
                        }
                    }
                    if (isEmitter(scanCell) || isReceiver(scanCell)) {
                        if (isEmitter(scanCell)) {
                            drawDotSprite(g, scanCell, emitterFrame(scanCell));
                        }

                        if (introFrame > introHintEnd && introFrame < introLength) {
                            drawHandAtCell(g, scanCell);
                        }
                    }

                    if (cells[scanCell][INDEX_STATE] == 1) {
                        drawPump(g, scrollOffsetX + cells[scanCell][1],
                                scrollOffsetY + cells[scanCell][2], wobbleY);
                    }

                    // 倒计时数字
                    if (introFrame > introLength && sourceIndex < sourceSlots.length && sourceSlots[sourceIndex][0] == scanCell) {
                        if (sourceSlots[sourceIndex][1] > 0) {
                            game.titleFont.drawString(g, sourceSlots[sourceIndex][1] + "",
                                    scrollOffsetX + cells[scanCell][1],
                                    scrollOffsetY + cells[scanCell][2], 20);
                            // The countdown only ticks on frames where speedingUp, speedLatch or
                            // game.throttleReset is set.
                            if (this.speedingUp || speedLatch || game.throttleReset) {
                                sourceSlots[sourceIndex][1]--;
                            }
                        } else if (sourceSlots[sourceIndex][1] == 0) {
                            if (!isSwitch2(scanCell)) {
                                sourceSlots[sourceIndex][1]--;
                                startSource(sourceSlots[sourceIndex][0]);
                            }
                            if (this.scrollMode != 0) {
                                this.autoScrolling = true;
                            }
                        }
                        ++sourceIndex;
                    }
                    // 绘制选中格子
                    if (this.cursor == scanCell && introFrame > introLength) {
                        g.setClip(0, 0, 360, 360);
                        if (!isMovable(cursor)) {
                            if (game.gameScreen.difficultyIndex == 1) {
                                if (rotateCell(cursor, false) != -1 && !hasWater(cursor)) {
                                    g.drawImage(changeImage,
                                            scrollOffsetX + cells[scanCell][1],
                                            scrollOffsetY + cells[scanCell][2], 0);
                                } else {
                                    g.drawImage(
                                            disableImage,
                                            scrollOffsetX + cells[scanCell][1],
                                            scrollOffsetY + cells[scanCell][2], 0);
                                }
                            } else {
                                if (isCellHit(scanCell)) {
                                    drawHitAnimation(g, scanCell);
                                } else if (isTransformed(scanCell) && !hasWater(scanCell)) {
                                    g.drawImage(changeImage,
                                            scrollOffsetX + cells[scanCell][1],
                                            scrollOffsetY + cells[scanCell][2], 0);
                                } else if ((cells[cursor][INDEX_TYPE] == 82 && queue[queueLength - 1][0] == 2)
                                        || (cells[cursor][INDEX_TYPE] == 2 && queue[queueLength - 1][0] == 82)) {
                                    drawPieceImage(g, queue[queueLength - 1][0],
                                            scrollOffsetX + cells[scanCell][1],
                                            scrollOffsetY + cells[scanCell][2], 100, false);
                                    drawCell(g, queue[queueLength - 1][0], scanCell,
                                            scrollOffsetX + cells[scanCell][1],
                                            scrollOffsetY + cells[scanCell][2], 100);
                                } else {
                                    g.drawImage(disableImage,
                                            scrollOffsetX + cells[scanCell][1],
                                            scrollOffsetY + cells[scanCell][2], 0);
                                }
                            }
                        } else if (game.gameMode == GameCanvas.BOSS) {
                            if (isEmptyGround(cursor)) {
                                drawPieceImage(g, queue[queueLength - 1][0],
                                        scrollOffsetX + cells[scanCell][1],
                                        scrollOffsetY + cells[scanCell][2], 100, false);
                                drawCell(g, queue[queueLength - 1][0], scanCell,
                                        scrollOffsetX + cells[scanCell][1],
                                        scrollOffsetY + cells[scanCell][2], 100);
                            } else {
                                g.drawImage(disableImage,
                                        scrollOffsetX + cells[scanCell][1],
                                        scrollOffsetY + cells[scanCell][2], 0);
                            }
                        } else {
                            if (isCellHit(scanCell)) {
                                drawHitAnimation(g, scanCell);
                            } else {
                                drawPieceImage(g, queue[queueLength - 1][0],
                                        scrollOffsetX + cells[scanCell][1],
                                        scrollOffsetY + cells[scanCell][2], 100, false);
                                drawCell(g, queue[queueLength - 1][0], scanCell,
                                        scrollOffsetX + cells[scanCell][1],
                                        scrollOffsetY + cells[scanCell][2], 100);
                            }
                        }
                    }

                    if (isMustPass(scanCell)) {
                        drawMustPassMark(g, scanCell);
                    }

                    if (cells[scanCell][43] == 1) {
                        int effX, effY;
                        // 绘制特效
                        effX = cellCenterX(scanCell);
                        effY = cellCenterY(scanCell);
                        // The flag in column 43 is cleared once bombSprite.draw returns true.
                        if (bombSprite.draw(g, effX, effY)) {
                            cells[scanCell][43] = 0;
                        }
                    }
                    drawPopup(g, scanCell);
                }
                ++scanCell;
            }
        }
        // 开场动画: 先显示提示, 再把棋盘滚动到位
        if (introFrame <= introHintEnd) {
            // The hint hand waits until frameCounter exceeds 30, then advances once every second
            // frame. With tutorialActive set this branch never advances introFrame.
            if (game.frameCounter > 30 && !tutorialActive) {
            
                if (game.frameCounter % 2 == 0) {
                    introFrame++;
                }
                drawHand(g, 180, 180);
            }
           
        } else if (introFrame < introLength) {
            int b;

            introFrame++;
            // Per-frame scroll step for the intro slide. With the defaults the divisor is 60 - 15
            // = 45, so a scrollLimit of -135 gives -3 - 1 = -4. Java division truncates toward
            // zero.
            b = scrollLimit / (introLength - introHintEnd) - 1;

            if (startAtFarEnd) {
                if (scrollMode == 1) {
                   scrollOffsetX += b;
                    if (scrollOffsetX < scrollLimit) {
                        scrollOffsetX = scrollLimit;
                    }
                } else if (scrollMode == 2) {
                	scrollOffsetY += b;
                    if (scrollOffsetY < scrollLimit) {
                        scrollOffsetY  = scrollLimit;
                    }
                }
            } else {
                if (this.scrollOffsetX != 0) {
                    scrollOffsetX -= b;
                    if (Math.abs(scrollOffsetX) <= 1) {
                        scrollOffsetX = 0;
                    }
                } else if (this.scrollOffsetY != 0) {
                    scrollOffsetY -= b;
                    if (Math.abs(scrollOffsetY) <= 1) {
                        scrollOffsetY = 0;
                    }
                }
            }
        } else if (introFrame == introLength) {
            introFrame++;
            if (startAtFarEnd) {
                if (scrollMode == 1) {
                    scrollOffsetX = scrollLimit;
                } else if (scrollMode == 2) {
                    scrollOffsetY = scrollLimit;
                }
            } else if (scrollOffsetX != 0) {
                scrollOffsetX = 0;
            } else if (scrollOffsetY != 0) {
                scrollOffsetY = 0;
            }
        } 
        sourceIndex = 0;
        scanCell = 0;
        if (burstShown) {
            drawEffect(g);
        }
           
        // Two nested rectangles, the second one pixel further out on every side. With cellSize2 21
        // they are (10, 103, 340, 208) and (9, 102, 342, 210).
        if (scrollMode != 0) {
            g.setClip(0, 0, 360, 360);
            for (int j = 0; j < 2; ++j) {
                int len = cellSize2 / 2;
                int duration = (360 - 2 * len);
                if (j == 0) {
                    g.setColor(8100803);
                } else {
                    g.setColor(11455212);
                }
                int x2 = len - j;
                int y2 = 90 + cellSize2 - j - 8;
                g.drawRect(x2, y2, duration + 2 * j, 234 + 2 * j - 2 * cellSize2 + 16);
            }
        }
        
        // speedLatch only affects scoring and countdowns for the frame in which it was set.
        speedLatch = false;
    }

//绘制闪烁的星星
    private void drawBoxSparkle(Graphics g, int cellIndex, int animType) {
        int x = cellLeft(cellIndex);
        int y = cellTop(cellIndex);
        x = GameCanvas.randomInt(x, x + cellSize2);
        y = GameCanvas.randomInt(y, y + cellSize2);
        x -= 3;
        y -= 3;
        int t = game.frameCounter % 2;
        if (animType != 0) {
            t = 1 - t;
        }
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        g.setClip(x - 3, y, 7, 7);
        g.drawImage(boxStarImage, x - 3 - t * 7, y, 0);
        // The caller's clip is put back so later drawing isn't cut to the star.
        g.setClip(clipX, clipY, clipW, clipH);
    }

    private void startRisingBox(int cell) {
        this.risingBoxX = cellCenterX(cell);
        this.risingBoxY = cellCenterY(cell);
        this.risingBoxShown = true;
    }

    /**
     * Anchor 3 centres the opened box image both ways. It rises 10 pixels per call and stops once
     * it passes the top edge.
     */
    private void drawRisingBox(Graphics g) {
        g.drawImage(game.gameScreen.boxImages[1], this.risingBoxX, this.risingBoxY, 3);
        this.risingBoxY -= 10;
        if (this.risingBoxY < 0) {
            this.risingBoxShown = false;
        }
    }

    /**
     * Ids not listed map to 0, the same index as code 1.
     */
    private int indexOfTileId(int id) {
        for (int k = 0; k < itemCodes.length; k++) {
            if (id == itemCodes[k]) {
                return k;
            }
        }
        return 0;
    }

    private static boolean isSoundMuted() {
        return false;
    }

    private static boolean isNetworkGame() {
        return false;
    }

    /**
     * Holds the bullet queue. Each row keeps the code in column 0, the current x and y in 1 and 2, and
     * the target x and y in 3 and 4. Slots fill from index 0 upward, and the last slot is drawn
     * highlighted.
     */

	//添加item
    private void addItem(int num)
    {
        for(int i = 0; i < queueLength; i++)
            if(queue[i][0] == 0)
            {
                // Skips the index used last time, so two neighbours never come from the same
                // index.
                if(num == prevItemIndex)
                    num++;
                // itemCodes has 17 entries, so 16 is the last valid index, and a bump past it
                // wraps to index 0.
                if(num > maxItemIndex)
                    num = 0;
                queue[i][0] = itemCodes[num];
                // A special code is only kept while its flag is set. Otherwise it is swapped for 1
                // when muted, 2 in a network game, or a random plain code.
                if(!allowBridge && queue[i][0] == 82)
                    if(isSoundMuted())
                        queue[i][0] = 1;
                    else
                    if(isNetworkGame())
                        queue[i][0] = 2;
                    else
                        queue[i][0] = GameCanvas.randomInt(1, 7);
                if(!allowCorner83 && queue[i][0] == 83)
                    if(isSoundMuted())
                        queue[i][0] = 1;
                    else
                    if(isNetworkGame())
                        queue[i][0] = 2;
                    else
                        queue[i][0] = GameCanvas.randomInt(1, 7);
                if(!allowCorner84)
                {
                    if(queue[i][0] == 84)
                        if(isSoundMuted())
                            queue[i][0] = 1;
                        else
                        if(isNetworkGame())
                            queue[i][0] = 2;
                        else
                            queue[i][0] = GameCanvas.randomInt(1, 7);
                    if(queue[i][0] == 0)
                    {
                        System.out.println("44444444444444444");
                        System.out.println((new StringBuffer("i=")).append(i).toString());
                        System.out.println((new StringBuffer("item=")).append(queue[i][0]).toString());
                        System.out.println((new StringBuffer("num=")).append(num).toString());
                    }
                }
                if(!allowRandom)
                {
                    if(queue[i][0] == 115)
                        if(isSoundMuted())
                            queue[i][0] = 1;
                        else
                        if(isNetworkGame())
                            queue[i][0] = 2;
                        else
                            queue[i][0] = GameCanvas.randomInt(1, 7);
                    if(queue[i][0] == 0)
                    {
                        System.out.println("555555555555555");
                        System.out.println((new StringBuffer("i=")).append(i).toString());
                        System.out.println((new StringBuffer("item=")).append(queue[i][0]).toString());
                        System.out.println((new StringBuffer("num=")).append(num).toString());
                    }
                }
                if(!allowSlow)
                {
                    if(queue[i][0] == 55 || queue[i][0] == 56)
                        if(isSoundMuted())
                            queue[i][0] = 1;
                        else
                        if(isNetworkGame())
                            queue[i][0] = 2;
                        else
                            queue[i][0] = GameCanvas.randomInt(1, 7);
                    if(queue[i][0] == 0)
                    {
                        System.out.println("6666666666666666");
                        System.out.println((new StringBuffer("i=")).append(i).toString());
                        System.out.println((new StringBuffer("item=")).append(queue[i][0]).toString());
                        System.out.println((new StringBuffer("num=")).append(num).toString());
                    }
                }
                if(!allowOneWay)
                {
                    if(queue[i][0] == 36 || queue[i][0] == 37 || queue[i][0] == 38 || queue[i][0] == 39)
                        if(isSoundMuted())
                            queue[i][0] = 1;
                        else
                        if(isNetworkGame())
                            queue[i][0] = 2;
                        else
                            queue[i][0] = GameCanvas.randomInt(1, 7);
                    if(queue[i][0] == 0)
                    {
                        System.out.println("17777777777777");
                        System.out.println((new StringBuffer("i=")).append(i).toString());
                        System.out.println((new StringBuffer("item=")).append(queue[i][0]).toString());
                        System.out.println((new StringBuffer("num=")).append(num).toString());
                    }
                }
                // A code equal to the previous one is bumped by one, and anything past 7 wraps to
                // 1. So a repeated special code such as 82 becomes 1.
                if(queue[i][0] == prevItemCode)
                {
                    queue[i][0]++;
                    if(queue[i][0] > 7)
                        queue[i][0] = 1;
                }
                if(queue[i][0] == 0)
                {
                    System.out.println("888888888888888");
                    System.out.println((new StringBuffer("i=")).append(i).toString());
                    System.out.println((new StringBuffer("item=")).append(queue[i][0]).toString());
                    System.out.println((new StringBuffer("num=")).append(num).toString());
                }
                // The slot step is 21*3/2 = 31. Slot 25 sits at x 10 and the last slot (29) at
                // 134. Lower slots land at negative x and are never drawn.
                queue[i][3] = 10 + (i - queueLength + 5) * (cellSize2 * 3 / 2);
                // The y target starts at 69. It drops by 3 for codes other than 3 and 4, by 3 more
                // for codes 5 and 6, and by 3 more for every code: 66 for 3 and 4, 60 for 5 and 6.
                queue[i][4] = 90 - cellSize2;
                //精确调整带棱角的 子弹位置
                if(queue[i][0] != 3 && queue[i][0] != 4)
                    queue[i][4] -= 3;
                if(queue[i][0] == 5 || queue[i][0] == 6)
                    queue[i][4] -= 3;
                queue[i][4] -= 3;//还是要调整
                // prevItemCode and prevItemIndex keep the last code and its index for the duplicate
                // checks of the next call.
                prevItemCode = queue[i][0];
                prevItemIndex = indexOfTileId(prevItemCode);
                break;
            }
    }

	/**
	 * Places the given code in the first empty slot with the same targets as addItem, but without
	 * flag filtering or index tracking. It still updates prevItemCode.
	 */
	private void pushItem(int code) {
		for (int row = 0; row < queueLength; row++) {
			if (queue[row][0] == 0) {
				queue[row][0] = code;
				queue[row][3] = 10 + (row - queueLength + 5) * (cellSize2 * 3 / 2);
				queue[row][4] = 90 - cellSize2;
				// 精确调整带棱角的 子弹位置
				if (queue[row][0] != 3 && queue[row][0] != 4)
					queue[row][4] -= 3;
				if (queue[row][0] == 5 || queue[row][0] == 6)
					queue[row][4] -= 3;
				queue[row][4] -= 3;
				prevItemCode = queue[row][0];
				break;
			}
		}
	}

	private void clearQueue() {
		for (int k = 0; k < queueLength; k++) {
			queue[k][0] = 0;
		}
	}

	/**
	 * Shifts the codes and current positions one slot toward the end and empties slot 0. It
	 * returns the code that was in the last slot. Target columns 3 and 4 stay with the slot, so a
	 * shifted item glides from its old spot to the new slot's target.
	 */
	private int shiftQueue() {
		int num = 0;
		num = queue[queueLength - 1][0];
		for (int k = queueLength - 1; k > -1; k--) {
			if (k != 0) {
				queue[k][0] = queue[k - 1][0];
				queue[k][1] = queue[k - 1][1];
				queue[k][2] = queue[k - 1][2];
			} else {
				queue[k][0] = 0;
				queue[k][1] = 0;
				queue[k][2] = 0;
			}
		}

		return num;
	}

	/**
	 * Refills every slot unless gameMode is 3, then reloads the level. The fixed bullets are
	 * written after the refill, so they overwrite the random codes in the last slots. A
	 * RuntimeException is printed and swallowed, leaving the queue as far as it got.
	 */
	private void refillQueue() {
		try {
			// 重刷队列
			if (game.gameMode != GameCanvas.BOSS) {
				clearQueue();
				for (int j = 0; j < queueLength; j++) {
					addItem(GameCanvas.randomInt(0, maxItemIndex));
				}
			}
			// 重刷关卡
			loadLevel(grid);
			
			// 固定关卡子弹
			if (game.gameScreen.chapterIndex == 1 && game.gameScreen.chapterLevel == 0)
				queue[queueLength - 1][0] = 115;
			else if (game.gameScreen.chapterIndex == 0 && game.gameScreen.chapterLevel == 0) {
				queue[queueLength - 1][0] = 1;
				queue[queueLength - 2][0] = 6;
			}
		} catch (RuntimeException runtimeexception) {
			runtimeexception.printStackTrace();
		}
	}

	/**
	 * 绘子弹
	 * 
	 * @param g
	 */
	private void paintQueue(Graphics g) {
		if (hideQueue)
			return;

		for (int k = 0; k < queueLength; k++) {
			if (queue[k][0] > 0) {
				// Only the last five slots are drawn. The last one gets state 100, which adds the
				// selection background and the blink.
				if (k >= queueLength - 5) {
					if (k == queueLength - 1) {

						drawPieceImage(g, queue[k][0], queue[k][1], queue[k][2],
								100, true);
						drawCell(g, queue[k][0], -1, queue[k][1], queue[k][2],
								100);
					} else {

						drawPieceImage(g, queue[k][0], queue[k][1], queue[k][2], 0,
								true);
						drawCell(g, queue[k][0], -1, queue[k][1], queue[k][2],
								0);
					}
				}
			} else if (queue[k][0] == 0) {
				// Empty slots are refilled while painting, except in BOSS mode, so the queue tops
				// itself up every frame.
				if (game.gameMode != GameCanvas.BOSS) {
					addItem(GameCanvas.randomInt(0, maxItemIndex));
				}
			}
			if (queue[k][1] != queue[k][3]) {
				// Each frame moves half the remaining gap. For example, x going from 10 toward 134
				// steps through 72, 103, 118, 126, 130, 132 and 133, then snaps to 134.
				queue[k][1] += (queue[k][3] - queue[k][1]) / 2;
				// A gap of 1 halves to 0 in integer division, so without this snap the item would
				// stop one pixel short.
				if (Math.abs(queue[k][3] - queue[k][1]) <= 1)
					queue[k][1] = queue[k][3];
			}
			if (queue[k][2] != queue[k][4]) {
				queue[k][2] += (queue[k][4] - queue[k][2]) / 2;
				if (Math.abs(queue[k][4] - queue[k][2]) <= 1)
					queue[k][2] = queue[k][4];
			}
		}

		// Resets the clip to the full 360x360 area for whatever is painted next.
		g.setClip(0, 0, 360, 360);
	}

	/**
	 * 绘itemDraw
	 * 
	 * @param g
	 * @param item
	 * @param x
	 * @param y
	 */
	private void drawSlowPipe(Graphics g, int item, int x, int y, int num) {
		int i2 = ((ringPieceImages[2]).getHeight()) / 2;
		x += (cellSize2 / 2);
		y += (cellSize2 / 2);
		switch (item) {
		case 1:
			g.drawImage(plainPipeImages[8], x, y, Graphics.HCENTER | Graphics.VCENTER);
			if (num == 100) {
				// frameCounter % 10 > 5 holds for 6 to 9, so the blink overlay shows 4 frames out
				// of every 10.
				if (game.frameCounter % 10 > 5)
					g.drawImage(blinkPipeImages[8], x, y, Graphics.HCENTER
							| Graphics.VCENTER);
			}
			break;
		case 2:
			g.drawImage(plainPipeImages[9], x, y-i2+2, Graphics.HCENTER | Graphics.VCENTER);
			if (num == 100) {
				if (game.frameCounter % 10 > 5)
					g.drawImage(blinkPipeImages[9], x, y-i2+2, Graphics.HCENTER
							| Graphics.VCENTER);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 绘picDraw
	 * 
	 * @param g
	 * @param item
	 * @param i
	 * @param j
	 * @param state
	 */
	private void drawPieceImage(Graphics g, int item, int i, int j, int state, boolean inQueue) {

		int i2 = ((ringPieceImages[2]).getHeight()) / 2;
		//添加子弹背景
		if (state != 0 && state != 1 && state != 2) {
			if (game.gameScreen.unlockLevel != 1 && game.keyLocked) {
				if (game.gameScreen.unlockLevel == 2)
					g.drawImage(choiceImages[1], i, j, 0);
			} else {
				g.drawImage(choiceImages[0], i, j, 0);
			}
		}
		// j2 is the bottom edge of the cell, taken before j moves to the centre.
		int j2 = j + cellSize2;
		j += (cellSize2 / 2);
		i += (cellSize2 / 2);

		switch (item) {
		case 1:
			g.drawImage(plainPipeImages[1], i, j, Graphics.HCENTER | Graphics.VCENTER);
			if (state == 100) {
				if (game.frameCounter % 10 > 5)
					g.drawImage(blinkPipeImages[1], i, j, Graphics.HCENTER
							| Graphics.VCENTER);
			}
			break;
		case 2:
			
			g.drawImage(plainPipeImages[2], i, j - i2 + 1, Graphics.HCENTER | Graphics.VCENTER);
			if (state == 100) {
				if (game.frameCounter % 10 > 5)
					g.drawImage(blinkPipeImages[2], i, j - i2 + 1, Graphics.HCENTER
							| Graphics.VCENTER);
			}
			break;
		case 3:
			
			g.drawImage(plainPipeImages[3], i, j - i2 + 1, Graphics.HCENTER
					| Graphics.VCENTER);
			if (state == 100) {
				if (game.frameCounter % 10 > 5)
					g.drawImage(blinkPipeImages[3], i, j - i2 + 1,
							Graphics.HCENTER | Graphics.VCENTER);
			}
			break;
		case 4:
			g.drawImage(plainPipeImages[4], i, j - i2 + 1, Graphics.HCENTER | Graphics.VCENTER);
			if (state == 100) {
				if (game.frameCounter % 10 > 5)
					g.drawImage(blinkPipeImages[4], i, j - i2 + 1, Graphics.HCENTER
							| Graphics.VCENTER);
			}
			break;
		case 5:
			g.drawImage(plainPipeImages[5], i, j+1, Graphics.HCENTER | Graphics.VCENTER);
			if (state == 100) {
				if (game.frameCounter % 10 > 5)
					g.drawImage(blinkPipeImages[5], i, j+1, Graphics.HCENTER
							| Graphics.VCENTER);
			}
			break;
		case 6:

			g.drawImage(plainPipeImages[6], i - 1, j +1,
					Graphics.HCENTER | Graphics.VCENTER);
			if (state == 100) {
				if (game.frameCounter % 10 > 5)
					g.drawImage(blinkPipeImages[6], i - 1, j + 1,
							Graphics.HCENTER | Graphics.VCENTER);
			}
			break;
		case 7:
			g.drawImage(plainPipeImages[2], i, j - i2, Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(plainPipeImages[7], i + 1, j - 4, Graphics.HCENTER
					| Graphics.VCENTER);
			if (state == 100) {
				if (game.frameCounter % 10 > 5) {
					g.drawImage(blinkPipeImages[2], i, j - i2, Graphics.HCENTER
							| Graphics.VCENTER);
					g.drawImage(blinkPipeImages[7], i + 1, j - 4,
							Graphics.HCENTER | Graphics.VCENTER);
				}
			}
			break;
		case 8:
			g.drawImage(emitterImages[1], i, j, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 9:
			g.drawImage(emitterImages[2], i, j, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 10:
			g.drawImage(emitterImages[3], i, j, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 11:
			g.drawImage(emitterImages[4], i, j, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 12:
			// 17 is HCENTER|TOP, so the image is anchored by its top centre above the cell.
			g.drawImage(receiverImages[1], i, j - (cellSize2 / 2) - i2, 17);
			break;
		case 13:
			// 6 is VCENTER|LEFT, so the image is anchored at the cell's left edge.
			g.drawImage(receiverImages[2], i - (cellSize2 / 2), j, 6);
			break;
		case 14:
			// 33 is HCENTER|BOTTOM, so the image is anchored by its bottom centre below the cell's
			// bottom edge.
			g.drawImage(receiverImages[3], i, j2 + i2, 33);
			break;
		case 15:
			g.drawImage(receiverImages[4], i - (cellSize2 / 2), j, 6);
			break;
		case 26:
		case 32:
			g.drawImage(crossImages[1], i, j - 2, Graphics.HCENTER
					| Graphics.VCENTER);
			break;
		case 27:
		case 33:
			g.drawImage(crossImages[2], i + 1, j, Graphics.HCENTER
					| Graphics.VCENTER);
			break;
		case 28:
		case 34:
			g.drawImage(crossImages[3], i, j, Graphics.HCENTER
					| Graphics.VCENTER);
			break;
		case 29:
		case 35:
			g.drawImage(crossImages[4], i - 1, j, Graphics.HCENTER
					| Graphics.VCENTER);
			break;
		case 36:
			g.drawImage(plainPipeImages[1], i, j, Graphics.HCENTER | Graphics.VCENTER);
			if (state == 100) {
				if (game.frameCounter % 10 > 5)
					g.drawImage(blinkPipeImages[1], i, j, Graphics.HCENTER
							| Graphics.VCENTER);
			}
			drawArrowMark(g, i, j, 1);
			break;
		case 37:
			g.drawImage(plainPipeImages[1], i, j, Graphics.HCENTER | Graphics.VCENTER);
			if (state == 100) {
				if (game.frameCounter % 10 > 5)
					g.drawImage(blinkPipeImages[1], i, j, Graphics.HCENTER
							| Graphics.VCENTER);
			}
			drawArrowMark(g, i, j, 2);
			break;
		case 38:
			g.drawImage(plainPipeImages[2], i, j - i2+1, Graphics.HCENTER
					| Graphics.VCENTER);
			if (state == 100) {
				if (game.frameCounter % 10 > 5)
					g.drawImage(blinkPipeImages[2], i, j - i2+1, Graphics.HCENTER
							| Graphics.VCENTER);
			}
			drawArrowMark(g, i, j, 3);
			break;
		case 39:
			g.drawImage(plainPipeImages[2], i, j - i2+1, Graphics.HCENTER
					| Graphics.VCENTER);
			if (state == 100) {
				if (game.frameCounter % 10 > 5)
					g.drawImage(blinkPipeImages[2], i, j - i2+1, Graphics.HCENTER
							| Graphics.VCENTER);
			}
			drawArrowMark(g, i, j, 4);
			break;
		case 55:
			g.drawImage(plainPipeImages[8], i+1, j, Graphics.HCENTER | Graphics.VCENTER);
			if (state == 100) {
				if (game.frameCounter % 10 > 5)
					g.drawImage(blinkPipeImages[8], i+1, j, Graphics.HCENTER
							| Graphics.VCENTER);
			}
			break;
		case 56:
			g.drawImage(plainPipeImages[9], i, j - i2+1, Graphics.HCENTER
					| Graphics.VCENTER);
			if (state == 100) {
				if (game.frameCounter % 10 > 5)
					g.drawImage(blinkPipeImages[9], i, j - i2+1,
							Graphics.HCENTER | Graphics.VCENTER);
			}
			break;
		case 82:

			g.drawImage(plainPipeImages[7], i+1, j - i2, Graphics.HCENTER
					| Graphics.VCENTER);
			if (state == 100) {
				if (game.frameCounter % 10 > 5)
					g.drawImage(blinkPipeImages[7], i+1, j - i2,
							Graphics.HCENTER | Graphics.VCENTER);
			}
			break;
		case 83:
			
			g.drawImage(plainPipeImages[6], i-1, j+1, Graphics.HCENTER
					| Graphics.VCENTER);
			g.drawImage(plainPipeImages[4], i, j - i2, Graphics.HCENTER
					| Graphics.VCENTER);
			if (state == 100) {
				if (game.frameCounter % 10 > 5){
					g.drawImage(blinkPipeImages[6], i-1, j + 1, Graphics.HCENTER
							| Graphics.VCENTER);
					g.drawImage(blinkPipeImages[4], i, j - i2, Graphics.HCENTER
							| Graphics.VCENTER);
				}
			}
			break;
		case 84:
			
			g.drawImage(plainPipeImages[5], i, j+1, Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(plainPipeImages[3], i, j - i2+1, Graphics.HCENTER
					| Graphics.VCENTER);
			if (state == 100) {
				if (game.frameCounter % 10 > 5){
					g.drawImage(blinkPipeImages[5], i, j + 1, Graphics.HCENTER
							| Graphics.VCENTER);
					g.drawImage(blinkPipeImages[3], i, j - i2+1,
							Graphics.HCENTER | Graphics.VCENTER);
				}
			}
			break;
		case 115:
				// Without inQueue, the cell cycles through codes 1 to 7, advancing only on frames
				// where throttleReset is set. The recursive call always passes 1 to 7, never 115,
				// so it cannot recurse again. The coordinates go back to the corner because
				// drawCell recentres them.
				if (inQueue) {
					g.drawImage(randomImage, i, j , Graphics.HCENTER
							| Graphics.VCENTER);
				} 
				else {
					// 依次轮换显示 1~7 号子弹
					if (game.throttleReset) {
						randomCycleCode++;
					}
					if (randomCycleCode > 7) {
						randomCycleCode = 1;

					}
					drawPieceImage(g, randomCycleCode, i - (cellSize2 / 2), j - (cellSize2 / 2), state, false);
					drawCell(g, randomCycleCode, -1, i - (cellSize2 / 2), j - (cellSize2 / 2), 0);
				}
			break;
		}
	}

	/**
	 * Maps sides 1 to 4 to the water columns 8 to 11; any other code gives -1.
	 */
	private static int sideToWaterColumn(int item) {
		switch (item) {
		case 1:
			return 8;
		case 2:
			return 9;
		case 3:
			return 10;
		case 4:
			return 11;
		}
		return -1;
	}

	/**
	 * 绘drawSprite
	 * 
	 * @param g
	 * @param item
	 * @param side
	 * @param x
	 * @param y
	 * @param anchor
	 */
	private void drawSprite(Graphics g, int item, int side, int x, int y,
			int anchor) {
		Image[] armImages = null;
		int k = 0;
		int l = 0;
		// Side 1 or 3 uses frame 0, side 2 frame 2 and side 4 frame 1; any other side falls back
		// to frame 0.
		if (side == 1 || side == 3)
			k = 0;
		else if (side == 2)
			k = 2;
		else if (side == 4)
			k = 1;
		// The link value picks the sprite set. An item of -1, an unmarked item, or a link outside
		// 77 to 81 uses ringPieceImages.
		if (item != -1 && isColorLinked(item)) {
			l = getLinkedColor(item, side);
			if (l == 80) {
				armImages = blueRingImages;
			} else if (l == 79) {
				armImages = greenRingImages;
			} else if (l == 78) {
				armImages = pinkRingImages;
			} else if (l == 77) {
				armImages = redRingImages;
			} else if (l == 81) {
				armImages = yellowRingImages;
			} else {
				armImages = ringPieceImages;
			}

		} else {
			armImages = ringPieceImages;
		}
		if (armImages != null)
			g.drawImage(armImages[k], x, y, anchor);
	}

    /**
     * Draws grid cells as sprite arms and overlays. It also animates per-side progress stored in
     * cells[actor], drawn as coloured arcs.
     */

    /**
     * Draws the arms of one cell. drawMode 2 adds a blinking centre overlay, and drawMode 100
     * flashes highlight tiles over the arms. Types not listed draw nothing.
     */
    private void drawCell(Graphics g, int cellType, int armCell, int x, int y, int drawMode) {
        // sprite sides:
        // 1: left
        // 2: bottom
        // 3: right
        // 4: top

        int v = cellSize2 / 2;
        // For cellSize2 21, right is x + 22, bottom is y + 21, and the centre is (x + 10, y + 10).
        int right = x + cellSize2 + 1;
        int bottom = y + cellSize2;
        int centerX = x + v;
        int centerY = y + v;
        // Half the height of the bottom-arm image. It lifts top arms above the cell and shifts
        // vertical overlays to line up with them.
        int armHalfH = ringPieceImages[2].getHeight() / 2;
        switch (cellType) {
        case 1:
        case 36:
        case 37:
        case 55: {
            if (drawMode == 2)
                drawOverlay(g, 1, centerX, centerY, 3);
            // left
            drawSprite(g, armCell, 1, x, centerY, Graphics.LEFT | Graphics.VCENTER);
            // right
            drawSprite(g, armCell, 3, right, centerY, Graphics.RIGHT | Graphics.VCENTER);

            // The highlight shows on frames 6-9 of every 10, giving a 4-in-10 blink.
            if (drawMode == 100
                    && game.frameCounter % 10 > 5) {
                g.drawImage(blinkRingImages[0], x, centerY,
                        Graphics.LEFT | Graphics.VCENTER);
                g.drawImage(blinkRingImages[0], right, centerY,
                        Graphics.RIGHT | Graphics.VCENTER);
            }
            break;
        }

            case 2:
            case 38:
            case 39:
            case 56: {
                if (drawMode == 2) {
                    // A locked cell uses overlay 8 in place of 2, at the same position.
                    if (isLocked(armCell)) {
                        // locked head
                        drawOverlay(g, 8, centerX, centerY - armHalfH + 1, 3);
                    } else {
                        drawOverlay(g, 2, centerX, centerY - armHalfH + 1, 3);
                    }
                }

                // top
                drawSprite(g, armCell, 4, centerX, y - armHalfH, Graphics.HCENTER | Graphics.TOP);
                // bottom
                drawSprite(g, armCell, 2, centerX, bottom + 1, Graphics.HCENTER
                        | Graphics.BOTTOM);

                if (drawMode == 100 && game.frameCounter % 10 > 5) {
                    g.drawImage(blinkRingImages[1], centerX, y - armHalfH, Graphics.HCENTER
                            | Graphics.TOP);
                    g.drawImage(blinkRingImages[2], centerX, bottom + 1,
                            Graphics.HCENTER | Graphics.BOTTOM);
                }

                break;
            }
            case 3: {

                if (drawMode == 2) {
                    drawOverlay(g, 3, centerX, centerY - armHalfH + 2, 3);
                }
                // left
                g.drawImage(ringPieceImages[0], x, centerY, Graphics.LEFT
                        | Graphics.VCENTER);
                // top
                g.drawImage(ringPieceImages[1], centerX, y - armHalfH, Graphics.HCENTER
                        | Graphics.TOP);
                if (drawMode == 100 && game.frameCounter % 10 > 5) {
                    g.drawImage(blinkRingImages[0], x, centerY, Graphics.LEFT | Graphics.VCENTER);
                    g.drawImage(blinkRingImages[1], centerX, y - armHalfH, Graphics.HCENTER
                            | Graphics.TOP);
                }
                break;
            }
            case 4: {
                if (drawMode == 2) {
                    drawOverlay(g, 4, centerX, centerY - armHalfH, 3);
                }
                // right
                g.drawImage(ringPieceImages[0], right - 1, centerY, Graphics.RIGHT | Graphics.VCENTER);
                // top
                g.drawImage(ringPieceImages[1], centerX, y - armHalfH, Graphics.HCENTER
                        | Graphics.TOP);
                if (drawMode == 100
                        && game.frameCounter % 10 > 5) {
                    g.drawImage(blinkRingImages[0], right - 1, centerY, Graphics.RIGHT | Graphics.VCENTER)
                            ;
                    g.drawImage(blinkRingImages[1], centerX, y - armHalfH, Graphics.HCENTER
                            | Graphics.TOP);
                }
                break;
            }
            case 5: {

                if (drawMode == 2) {
                    drawOverlay(g, 5, centerX, centerY + 1, 3);
                }
                // right
                g.drawImage(ringPieceImages[0], right, centerY, Graphics.RIGHT | Graphics.VCENTER);
                // bottom
                g.drawImage(ringPieceImages[2], centerX, bottom + 1, Graphics.HCENTER | Graphics.BOTTOM);
                if (drawMode == 100 && game.frameCounter % 10 > 5) {
                    g.drawImage(blinkRingImages[0], right, centerY, Graphics.RIGHT | Graphics.VCENTER);
                    g.drawImage(blinkRingImages[2], centerX, bottom + 1, Graphics.HCENTER
                            | Graphics.BOTTOM);
                }
                break;
            }
            case 6: {
                if (drawMode == 2) {
                    drawOverlay(g, 6, centerX, centerY + 1, 3);
                }
                // left
                g.drawImage(ringPieceImages[0], x, centerY, Graphics.LEFT | Graphics.VCENTER);
                // bottom
                g.drawImage(ringPieceImages[2], centerX, bottom + 1, Graphics.HCENTER | Graphics.BOTTOM);
                if (drawMode == 100 && game.frameCounter % 10 > 5) {
                    g.drawImage(blinkRingImages[0], x, centerY, Graphics.LEFT | Graphics.VCENTER);
                    g.drawImage(blinkRingImages[2], centerX, bottom + 1, Graphics.HCENTER
                            | Graphics.BOTTOM);
                }
                break;
            }
            case 7: {
                g.drawImage(ringPieceImages[0], x, centerY, Graphics.LEFT | Graphics.VCENTER);
                g.drawImage(ringPieceImages[0], right, centerY, Graphics.RIGHT | Graphics.VCENTER);
                if (drawMode == 2) {
                    // The overlay sits 5 pixels above centre, clear of the crossing arms.
                    drawOverlay(g, 7, centerX, centerY - 5, 3);
                }
                // top
                g.drawImage(ringPieceImages[1], centerX, y - armHalfH, Graphics.HCENTER | Graphics.TOP);
                // bottom
                g.drawImage(ringPieceImages[2], centerX, bottom + 1, Graphics.HCENTER | Graphics.BOTTOM);
                if (drawMode == 100 && game.frameCounter % 10 > 5) {
                    g.drawImage(blinkRingImages[1], centerX, y - armHalfH, Graphics.HCENTER
                            | Graphics.TOP);
                    g.drawImage(blinkRingImages[2], centerX, bottom + 1, Graphics.HCENTER
                            | Graphics.BOTTOM);
                }
                break;
            }

            case 8:
            case 12:
            case 59: {
                // top
                drawSprite(g, armCell, 4, centerX, y - armHalfH, Graphics.HCENTER
                        | Graphics.TOP);
                break;
            }
            case 9:
            case 13:
            case 60: {
                // right
                drawSprite(g, armCell, 3, right, centerY, Graphics.RIGHT | Graphics.VCENTER);
                break;
            }
            case 10:
            case 14:
            case 61: {
                // bottom
                drawSprite(g, armCell, 2, centerX, bottom + 1, Graphics.HCENTER | Graphics.BOTTOM);
                break;
            }
            case 11:
            case 15:
            case 62: {
                // left
                drawSprite(g, armCell, 1, x, centerY, Graphics.LEFT | Graphics.VCENTER);
                break;
            }

            case 26:

            case 32: {
                drawSprite(g, armCell, 1, x, centerY, Graphics.LEFT | Graphics.VCENTER);
                drawSprite(g, armCell, 3, right, centerY, Graphics.RIGHT | Graphics.VCENTER);
                drawSprite(g, armCell, 4, centerX, y - armHalfH, Graphics.HCENTER
                        | Graphics.TOP);
                break;
            }
            case 27:
            case 33: {
                drawSprite(g, armCell, 3, right, centerY, Graphics.RIGHT | Graphics.VCENTER);
                drawSprite(g, armCell, 4, centerX, y - armHalfH, Graphics.HCENTER
                        | Graphics.TOP);
                drawSprite(g, armCell, 2, centerX, bottom + 1, Graphics.HCENTER | Graphics.BOTTOM);
                break;
            }
            case 28:
            case 34: {
                drawSprite(g, armCell, 1, x, centerY, Graphics.LEFT | Graphics.VCENTER);
                drawSprite(g, armCell, 3, right, centerY, Graphics.RIGHT | Graphics.VCENTER);
                drawSprite(g, armCell, 2, centerX, bottom + 1, Graphics.HCENTER | Graphics.BOTTOM);
                break;
            }
            case 29:
            case 35: {
                drawSprite(g, armCell, 4, centerX, y - armHalfH, Graphics.HCENTER
                        | Graphics.TOP);
                drawSprite(g, armCell, 2, centerX, bottom + 1, Graphics.HCENTER | Graphics.BOTTOM);
                drawSprite(g, armCell, 1, x, centerY, Graphics.LEFT | Graphics.VCENTER);
                break;
            }

            case 82:

                g.drawImage(ringPieceImages[0], x, centerY, Graphics.LEFT | Graphics.VCENTER);
                g.drawImage(ringPieceImages[0], right, centerY, Graphics.RIGHT | Graphics.VCENTER);
                if (drawMode == 2) {
                    drawOverlay(g, 7, centerX, centerY - 5, 3);
                }

                if (drawMode == 100 && game.frameCounter % 10 > 5) {
                    return;
                }
                break;

            case 83: {
                if (drawMode == 2) {
                    drawOverlay(g, 6, centerX, centerY + 1, 3);
                    // Code 83 reuses the overlays of shapes 6 and 4 at their usual offsets.
                    drawOverlay(g, 4, centerX, centerY - armHalfH, 3);
                }
                // left
                g.drawImage(ringPieceImages[0], x, centerY, Graphics.LEFT | Graphics.VCENTER);
                // bottom
                g.drawImage(ringPieceImages[2], centerX, bottom + 1, Graphics.HCENTER | Graphics.BOTTOM)
                        ;
                // right
                g.drawImage(ringPieceImages[0], right, centerY, Graphics.RIGHT | Graphics.VCENTER);
                // top
                g.drawImage(ringPieceImages[1], centerX, y - armHalfH, Graphics.HCENTER | Graphics.TOP)
                        ;
                if (drawMode == 100 && game.frameCounter % 10 > 5) {
                    g.drawImage(blinkRingImages[0], x, centerY, Graphics.LEFT | Graphics.VCENTER);
                    g.drawImage(blinkRingImages[2], centerX, bottom + 1, Graphics.HCENTER
                            | Graphics.BOTTOM);
                    g.drawImage(blinkRingImages[0], right, centerY, Graphics.RIGHT | Graphics.VCENTER);
                    g.drawImage(blinkRingImages[1], centerX, y - armHalfH, Graphics.HCENTER
                            | Graphics.TOP);
                }
                break;
            }
            case 84: {
                if (drawMode == 2) {
                    drawOverlay(g, 5, centerX, centerY + 1, 3);
                    // Code 84 reuses the overlays of shapes 5 and 3 at their usual offsets.
                    drawOverlay(g, 3, centerX, centerY - armHalfH + 2, 3);
                }
                // right
                g.drawImage(ringPieceImages[0], right, centerY, Graphics.RIGHT | Graphics.VCENTER);
                // bottom
                g.drawImage(ringPieceImages[2], centerX, bottom + 1, Graphics.HCENTER | Graphics.BOTTOM)
                        ;
                // left
                g.drawImage(ringPieceImages[0], x, centerY, Graphics.LEFT | Graphics.VCENTER);
                // top
                g.drawImage(ringPieceImages[1], centerX, y - armHalfH, Graphics.HCENTER | Graphics.TOP)
                        ;
                if (drawMode == 100 && game.frameCounter % 10 > 5) {
                    g.drawImage(blinkRingImages[0], right, centerY, Graphics.RIGHT | Graphics.VCENTER);
                    g.drawImage(blinkRingImages[2], centerX, bottom + 1, Graphics.HCENTER
                            | Graphics.BOTTOM);
                    g.drawImage(blinkRingImages[0], x, centerY, Graphics.LEFT | Graphics.VCENTER);
                    g.drawImage(blinkRingImages[1], centerX, y - armHalfH, Graphics.HCENTER
                            | Graphics.TOP);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The overlay is visible on 15 of every 20 frames. Anchor 3 is HCENTER | VCENTER.
     */
    private void drawOverlay(Graphics g, int index, int x, int y, int anchor) {
        if (game.frameCounter % 20 < 15)
            g.drawImage(lightImages[index], x, y, anchor);
    }

    // Returns the side index (1-4) for a direction code (8-11), or -1 otherwise
    private static int waterColumnToSide(int direction) {
        switch (direction) {
            case 8:  return 1;
            case 9:  return 2;
            case 10: return 3;
            case 11: return 4;
            default: return -1;
        }
    }

    // Advances the fill counter of one started side and draws that side's water
    private void drawSideWater(Graphics graphics, int actor, int direction) {
        // An actor that cannot move this way, has no arrow, and is not paired, a switch or
        // directional has nothing to show.
        if (!canMoveInDirection(actor, direction) && !hasArrow(actor)
                && !isPaired(actor) && !isSwitch2(actor) && !isDirectional(actor))
            return;

        int linkedSide = 0, flowMode = 0;

        if (hasArrow(actor))
            linkedSide = toOppositeCode(actor);
        else
            linkedSide = getDirection(actor, direction);

        // A negative slot would index cells[actor] below zero in the progress step, so
        // sideToWaterColumn(direction) must give a valid index here.
        int slot = sideToWaterColumn(direction);
        int slot2 = sideToWaterColumn(linkedSide);

        // flowMode is 1 when linkedSide has no side index. Otherwise paired actors choose
        // by marker kind, and all others choose by whether that side's value has been started
        // (non-zero).
        if (slot2 == -1)
            flowMode = 1;
        else {
            if (isPaired(actor)) {
                if (getMarkerKind(actor) == 0)
                    flowMode = 2;
                else
                    flowMode = 1;
            } else {
                if (cells[actor][slot2] == 0)
                    flowMode = 1;
                else
                    flowMode = 2;
            }
        }

        // Advance the progress counter of this side
        int p = slot + 4;
        // Each side keeps two entries in cells[actor]. The displayed value sits at slot and its
        // frame counter at slot + 4. A side animates only after it has been started (a value above
        // 0) and stops once its counter reaches fillFrames.
        if (cells[actor][p] < fillFrames && cells[actor][slot] > 0) {
            // Counters advance only while roundState is 0. The clamp to 1 below still applies
            // otherwise.
            if (roundState == 0) {
                // When speeding up, a counter still at 0 is bumped to 1 before the step, so it
                // moves by flowSpeed + 1 on that frame.
                if (speedingUp || speedLatch) {
                    if (cells[actor][p] == 0)
                        cells[actor][p] = 1;
                    cells[actor][p] += flowSpeed;
                } else {
                    if (isLocked(actor)) {
                        // Locked actors advance only every fifth frame
                        if (game.frameCounter % 5 == 0)
                            cells[actor][p]++;
                    } else
                        cells[actor][p] += flowSpeed;
                }
                if (isCurvedPipe(actor)) {
                    // Maps the counter range 0-60 onto a 0-45 degree sweep using fixed-point math
                    // scaled by 10000. A counter of 30 gives 300000 / 60 = 5000, then 5000 * 45 /
                    // 10000 = 22. A counter of 60 gives 45.
                    cells[actor][slot] = ((cells[actor][p] * 10000 / fillFrames) * 45) / 10000;
                } else {
                    // Maps the counter onto half a cell. A counter of 60 gives 600000 / 120 =
                    // 5000, then 5000 * 21 / 10000 = 10, which is cellSize2 / 2. A counter of 30
                    // gives 5.
                    cells[actor][slot] = ((cells[actor][p] * 10000 / (2 * fillFrames)) * cellSize2)
                            / 10000;
                }
            }
            // Integer truncation turns small counters into 0. For example, a counter of 1 on a
            // rotatable side gives 10000 / 60 = 166, then 166 * 45 / 10000 = 0. A side left at 0
            // would fail the "> 0" test above and never advance again, so it is forced to at least
            // 1.
            if (cells[actor][slot] == 0)
                cells[actor][slot] = 1;
        }

        //Draw colorful direction
        int direction2 = waterColumnToSide(slot);
        setPaletteColor(graphics, getSideColor(actor, direction2));
        // The colour is set even when the arcs are skipped. For emitters, receivers and paired
        // actors, only the colour state changes.
        if(!(isEmitter(actor) || isReceiver(actor) || isPaired(actor))){
                // For slot 8-11, waterColumnToSide returns 1-4, so direction2 + 7 equals slot. The
                // progress drawn is then the value just computed above.
                if (isCurvedPipe(actor))
                    drawWaterArc(graphics, actor, direction2, flowMode,
                            cells[actor][direction2 + 7], 1);
                else
                    drawWaterLine(graphics, actor, direction2, flowMode, cells[actor][direction2 + 7], 1);
        }
    }

    /**
     * Marker codes 77-81 each select a fixed colour. Any other code leaves the current colour
     * unchanged.
     */
    private static void setPaletteColor(Graphics g, int color) {
        switch (color) {
            case 77: g.setColor(0xDF4040); break;
            case 78: g.setColor(0xE040E0); break;
            case 79: g.setColor(0x40E040); break;
            case 80: g.setColor(0x40E0E0); break;
            case 81: g.setColor(0xE0C020); break;
            default: break;
        }
    }

    private void drawWaterArc(Graphics g, int actor, int direction, int drawMode, int progress, int mirror) {
        if (!canMoveInDirection(actor, direction))
            return;
        // Only the magnitude is kept. Each case below applies its own sign, so the sign the caller
        // passes has no effect.
        if (progress < 0)
            progress = 0 - progress;

        // Entry 0 of cells[actor] holds the shape code. These codes are the same values drawCell
        // switches on.
        int pipeShape = cells[actor][INDEX_TYPE];
        int baseX = cellLeft(actor);
        int baseY = cellTop(actor);
        if (!isVisibleCell(actor))
            return;
        // With progress between 0 and 45, mode 1 starts one arc at each arm's angle and extends it
        // by the signed progress toward the shared middle angle. For example, 270 + p and 0 - p
        // both end at 315 when p = 45. Mode 2 starts both arcs at the middle angle and extends
        // them outward. Any other mode draws the full spans with no animation.
        if (mirror == 1)
            switch (pipeShape) {

                // Each corner shape centres its arcs on the cell corner between its two arms.
                // Shape 3 has left (1) and top (4) arms, so its arcs sit at the top-left corner
                // (baseX, baseY). This matches the arms drawCell draws for the same code.
                case 3:
                    if (drawMode == 1)
                        switch (direction) {
                            case 1:
                                drawArcPulse(g, baseX, baseY, 270, cellSize2, progress);
                                break;
                            case 4:
                                drawArcPulse(g, baseX, baseY, 0, cellSize2, 0 - progress);
                                break;
                        }
                    else if (drawMode == 2)
                        switch (direction) {
                            case 1:
                                drawArcPulse(g, baseX, baseY, 315, cellSize2, 0 - progress);
                                break;
                            case 4:
                                drawArcPulse(g, baseX, baseY, 315, cellSize2, progress);
                                break;
                        }
                    else
                        switch (direction) {
                            case 1:
                                drawArcPulse(g, baseX, baseY, 270, cellSize2, 45);
                                break;
                            case 4:
                                drawArcPulse(g, baseX, baseY, 315, cellSize2, 45);
                                break;
                        }
                    break;

                // Code 83 combines two corners. Left (1) and bottom (2) are centred on the
                // bottom-left corner, and right (3) and top (4) on the top-right corner. This
                // pairs with drawCell drawing overlays 6 and 4 for 83.
                case 83:
                    if (drawMode == 1)
                        switch (direction) {
                            case 1:
                                drawArcPulse(g, baseX, baseY + cellSize2, 270, cellSize2, progress);
                                break;
                            case 2:
                                drawArcFill(g, baseX, baseY + cellSize2, 180, cellSize2, 0 - progress);
                                break;
                            case 3:
                                drawArcFill(g, baseX + cellSize2, baseY, 90, cellSize2, progress);
                                break;
                            case 4:
                                drawArcPulse(g, baseX + cellSize2, baseY, 0, cellSize2, 0 - progress);
                                break;
                        }
                    else if (drawMode == 2)
                        switch (direction) {
                            case 1:
                                drawArcPulse(g, baseX, baseY + cellSize2, 315, cellSize2, 0 - progress);
                                break;
                            case 2:
                                drawArcFill(g, baseX, baseY + cellSize2, 135, cellSize2, progress);
                                break;
                            case 3:
                                drawArcFill(g, baseX + cellSize2, baseY, 135, cellSize2, 0 - progress);
                                break;
                            case 4:
                                drawArcPulse(g, baseX + cellSize2, baseY, 315, cellSize2, progress);
                                break;
                        }
                    else
                        switch (direction) {
                            case 1:
                                drawArcPulse(g, baseX, baseY + cellSize2, 270, cellSize2, 45);
                                break;
                            case 2:
                                drawArcFill(g, baseX, baseY + cellSize2, 135, cellSize2, 45);
                                break;
                            case 3:
                                drawArcFill(g, baseX + cellSize2, baseY, 90, cellSize2, 45);
                                break;
                            case 4:
                                drawArcPulse(g, baseX + cellSize2, baseY, 315, cellSize2, 45);
                                break;
                        }
                    break;

                // Code 84 centres left (1) and top (4) on the top-left corner, and bottom (2) and
                // right (3) on the bottom-right corner. This pairs with drawCell's overlays 3 and
                // 5.
                case 84:
                    if (drawMode == 1)
                        switch (direction) {
                            case 1:
                                drawArcPulse(g, baseX, baseY, 270, cellSize2, progress);
                                break;
                            case 2:
                                drawArcFill(g, baseX + cellSize2, baseY + cellSize2, 180, cellSize2, 0 - progress);
                                break;
                            case 3:
                                drawArcFill(g, baseX + cellSize2, baseY + cellSize2, 90, cellSize2, progress);
                                break;
                            case 4:
                                drawArcPulse(g, baseX, baseY, 0, cellSize2, 0 - progress);
                                break;
                        }
                    else if (drawMode == 2)
                        switch (direction) {
                            case 1:
                                drawArcPulse(g, baseX, baseY, 315, cellSize2, 0 - progress);
                                break;
                            case 2:
                                drawArcFill(g, baseX + cellSize2, baseY + cellSize2, 135, cellSize2, progress);
                                break;
                            case 3:
                                drawArcFill(g, baseX + cellSize2, baseY + cellSize2, 135, cellSize2, 0 - progress);
                                break;
                            case 4:
                                drawArcPulse(g, baseX, baseY, 315, cellSize2, progress);
                                break;
                        }
                    else
                        switch (direction) {
                            case 1:
                                drawArcPulse(g, baseX, baseY, 270, cellSize2, 45);
                                break;
                            case 2:
                                drawArcFill(g, baseX + cellSize2, baseY + cellSize2, 135, cellSize2, 45);
                                break;
                            case 3:
                                drawArcFill(g, baseX + cellSize2, baseY + cellSize2, 90, cellSize2, 45);
                                break;
                            case 4:
                                drawArcPulse(g, baseX, baseY, 315, cellSize2, 45);
                                break;
                        }
                    break;

                // Code 82 has only left (1) and right (3) arms. Its ring is centred at (baseX +
                // 10, baseY + 17) when cellSize2 is 21.
                case 82:
                    if (drawMode == 1)
                        switch (direction) {
                            case 1:
                                drawArcRing(g, baseX + (cellSize2 / 2), baseY + (cellSize2 - 4), 135, cellSize2,
                                        0 - progress);
                                break;

                            case 3:
                                drawArcRing(g, baseX + (cellSize2 / 2), baseY + (cellSize2 - 4), 45, cellSize2,
                                        progress);
                                break;
                        }
                    else if (drawMode == 2)
                        switch (direction) {
                            case 1:
                                drawArcRing(g, baseX + (cellSize2 / 2), baseY + (cellSize2 - 4), 90, cellSize2,
                                        progress);
                                break;
                            case 3:
                                drawArcRing(g, baseX + (cellSize2 / 2), baseY + (cellSize2 - 4), 90, cellSize2,
                                        0 - progress);
                                break;

                        }
                    else
                        switch (direction) {
                            case 1:
                                drawArcRing(g, baseX + (cellSize2 / 2), baseY + (cellSize2 - 4), 45, cellSize2, 45);
                                break;
                            case 3:
                                drawArcRing(g, baseX + (cellSize2 / 2), baseY + (cellSize2 - 4), 90, cellSize2, 45);
                                break;
                        }
                    break;

                // Shape 4 has right (3) and top (4) arms, so its arcs are centred on the top-right
                // corner (baseX + cellSize2, baseY).
                case 4:
                    if (drawMode == 1)
                        switch (direction) {
                            case 3:
                                drawArcFill(g, baseX + cellSize2, baseY, 270, cellSize2, 0 - progress);
                                break;
                            case 4:
                                drawArcFill(g, baseX + cellSize2, baseY, 180, cellSize2, progress);
                                break;
                        }
                    else if (drawMode == 2)
                        switch (direction) {
                            case 3:
                                drawArcFill(g, baseX + cellSize2, baseY, 225, cellSize2, progress);
                                break;
                            case 4:
                                drawArcFill(g, baseX + cellSize2, baseY, 225, cellSize2, 0 - progress);
                                break;
                        }
                    else
                        switch (direction) {
                            case 3:
                                drawArcFill(g, baseX + cellSize2, baseY, 255, cellSize2, 45);
                                break;
                            case 4:
                                drawArcFill(g, baseX + cellSize2, baseY, 170, cellSize2, 55);
                                break;
                        }
                    break;

                // Shape 5 has bottom (2) and right (3) arms, centred on the bottom-right corner.
                case 5:
                    if (drawMode == 1)
                        switch (direction) {
                            case 2:
                                drawArcFill(g, baseX + cellSize2, baseY + cellSize2, 180, cellSize2, 0 - progress);
                                break;
                            case 3:
                                drawArcFill(g, baseX + cellSize2, baseY + cellSize2, 90, cellSize2, progress);
                                break;
                        }
                    else if (drawMode == 2)
                        switch (direction) {
                            case 2:
                                drawArcFill(g, baseX + cellSize2, baseY + cellSize2, 135, cellSize2, progress);
                                break;
                            case 3:
                                drawArcFill(g, baseX + cellSize2, baseY + cellSize2, 135, cellSize2, 0 - progress);
                                break;
                        }
                    else
                        switch (direction) {
                            case 2:
                                drawArcFill(g, baseX + cellSize2, baseY + cellSize2, 135, cellSize2, 45);
                                break;
                            case 3:
                                drawArcFill(g, baseX + cellSize2, baseY + cellSize2, 90, cellSize2, 45);
                                break;
                        }
                    break;

                // Shape 6 has left (1) and bottom (2) arms, centred on the bottom-left corner.
                case 6:
                    if (drawMode == 1)
                        switch (direction) {
                            case 1:
                                drawArcFill(g, baseX, baseY + cellSize2, 90, cellSize2, 0 - progress);
                                break;
                            case 2:
                                drawArcFill(g, baseX, baseY + cellSize2, 0, cellSize2, progress);
                                break;
                        }
                    else if (drawMode == 2)
                        switch (direction) {
                            case 1:
                                drawArcFill(g, baseX, baseY + cellSize2, 45, cellSize2, progress);
                                break;
                            case 2:
                                drawArcFill(g, baseX, baseY + cellSize2, 45, cellSize2, 0 - progress);
                                break;
                        }
                    else
                        switch (direction) {
                            case 1:
                                drawArcFill(g, baseX, baseY + cellSize2, 45, cellSize2, 45);
                                break;
                            case 2:
                                drawArcFill(g, baseX, baseY + cellSize2, 0, cellSize2, 45);
                                break;
                        }
                    break;
            }
        else
            switch (pipeShape) {

                // Without mirroring, the mode 1 and mode 2 arcs of the mirrored branch trade
                // places for each shape. Only shapes 3, 4, 5 and 6 are handled, and any other mode
                // draws nothing.
                case 3:
                    if (drawMode == 1)
                        switch (direction) {
                            case 1:
                                drawArcFill(g, baseX, baseY, 315, cellSize2, 0 - progress);
                                break;
                            case 4:
                                drawArcFill(g, baseX, baseY, 315, cellSize2, progress);
                                break;
                        }
                    else if (drawMode == 2)
                        switch (direction) {
                            case 1:
                                drawArcFill(g, baseX, baseY, 270, cellSize2, progress);
                                break;
                            case 4:
                                drawArcFill(g, baseX, baseY, 0, cellSize2, 0 - progress);
                                break;
                        }
                    break;

                case 4:
                    if (drawMode == 1)
                        switch (direction) {
                            case 3:
                                drawArcFill(g, baseX + cellSize2, baseY, 225, cellSize2, progress);
                                break;
                            case 4:
                                drawArcFill(g, baseX + cellSize2, baseY, 225, cellSize2, 0 - progress);
                                break;
                        }
                    else if (drawMode == 2)
                        switch (direction) {
                            case 3:
                                drawArcFill(g, baseX + cellSize2, baseY, 270, cellSize2, 0 - progress);
                                break;
                            case 4:
                                drawArcFill(g, baseX + cellSize2, baseY, 180, cellSize2, progress);
                                break;
                        }
                    break;

                case 5:
                    if (drawMode == 1)
                        switch (direction) {
                            case 2:
                                drawArcFill(g, baseX + cellSize2, baseY + cellSize2, 135, cellSize2, progress);
                                break;
                            case 3:
                                drawArcFill(g, baseX + cellSize2, baseY + cellSize2, 135, cellSize2, 0 - progress);
                                break;
                        }
                    else if (drawMode == 2)
                        switch (direction) {
                            case 2:
                                drawArcFill(g, baseX + cellSize2, baseY + cellSize2, 180, cellSize2, 0 - progress);
                                break;
                            case 3:
                                drawArcFill(g, baseX + cellSize2, baseY + cellSize2, 90, cellSize2, progress);
                                break;
                        }
                    break;

                case 6:
                    if (drawMode == 1)
                        switch (direction) {
                            case 1:
                                drawArcFill(g, baseX, baseY + cellSize2, 45, cellSize2, progress);
                                break;
                            case 2:
                                drawArcFill(g, baseX, baseY + cellSize2, 45, cellSize2, 0 - progress);
                                break;
                        }
                    else if (drawMode == 2)
                        switch (direction) {
                            case 1:
                                drawArcFill(g, baseX, baseY + cellSize2, 90, cellSize2, 0 - progress);
                                break;
                            case 2:
                                drawArcFill(g, baseX, baseY + cellSize2, 0, cellSize2, progress);
                                break;
                        }
                    break;
            }
    }

    /**
     * Runs one round on a 360 by 360 screen. update() and draw() both branch on roundState, and the
     * win and lose panels slide in over the frozen board.
     */

    /**
     * Draws one link segment in the cell given by lineCell. It exits early unless the cell can
     * move, is paired or has an arrow, and it also exits when the cell is off screen. lineSide
     * picks the edge: 1 is left, 2 is bottom, 3 is right and 4 is top. lineMode and lineMirror
     * together decide whether the segment runs from that edge to the centre or from the centre out
     * to it.
     */
    private void drawWaterLine(Graphics g, int lineCell, int lineSide, int lineMode, int lineProgress,
            int lineMirror) {
        // Only the magnitude of lineProgress is passed on to drawLinkLines, so a negative value
        // acts like its positive twin.
        if (lineProgress < 0)
            lineProgress = -lineProgress;
        if (!canMoveInDirection(lineCell, lineSide) && !isPaired(lineCell) && !hasArrow(lineCell))
            return;
        int x1 = cellLeft(lineCell);
        int y1 = cellTop(lineCell);
        int x2 = x1 + cellSize2;
        int y2 = y1 + cellSize2;
        // The centre uses integer division. With cellSize2 = 21, xh = x1 + 10.
        int xh = x1 + cellSize2 / 2;
        int yh = y1 + cellSize2 / 2;

        if (!isVisibleCell(lineCell))
            return;
        if (lineMirror == 1) {
            if (lineMode == 1) {
                switch (lineSide) {
                    case 1:
                        drawLinkLines(g, lineProgress, x1, yh, xh, yh);
                        break;
                    case 2:
                        drawLinkLines(g, lineProgress, xh, y2, xh, yh);
                        break;
                    case 3:
                        drawLinkLines(g, lineProgress, x2, yh, xh, yh);
                        break;
                    case 4:
                        drawLinkLines(g, lineProgress, xh, y1, xh, yh);
                        break;
                }
            } else if (lineMode == 2) {
                switch (lineSide) {
                    case 1:
                        drawLinkLines(g, lineProgress, xh, yh, x1, yh);
                        break;
                    case 2:
                        drawLinkLines(g, lineProgress, xh, yh, xh, y2);
                        break;
                    case 3:
                        drawLinkLines(g, lineProgress, xh, yh, x2, yh);
                        break;
                    case 4:
                        drawLinkLines(g, lineProgress, xh, yh, xh, y1);
                        break;
                }
            } else {
                switch (lineSide) {
                    case 1:
                        g.drawLine(x1, yh, xh, yh);
                        break;
                    case 2:
                        g.drawLine(xh, y2, xh, yh);
                        break;
                    case 3:
                        g.drawLine(x2, yh, xh, yh);
                        break;
                    case 4:
                        g.drawLine(xh, y1, xh, yh);
                        break;
                }
            }
        } else {
            // With lineMirror not 1, the directions for lineMode 1 and 2 are swapped, and any other
            // lineMode draws nothing.
            if (lineMode == 1) {
                switch (lineSide) {
                    case 1:
                        drawLinkLines(g, lineProgress, xh, yh, x1, yh);
                        break;
                    case 2:
                        drawLinkLines(g, lineProgress, xh, yh, xh, y2);
                        break;
                    case 3:
                        drawLinkLines(g, lineProgress, xh, yh, x2, yh);
                        break;
                    case 4:
                        drawLinkLines(g, lineProgress, xh, yh, xh, y1);
                        break;
                }
            } else if (lineMode == 2) {
                switch (lineSide) {
                    case 1:
                        drawLinkLines(g, lineProgress, x1, yh, xh, yh);
                        break;
                    case 2:
                        drawLinkLines(g, lineProgress, xh, y2, xh, yh);
                        break;
                    case 3:
                        drawLinkLines(g, lineProgress, x2, yh, xh, yh);
                        break;
                    case 4:
                        drawLinkLines(g, lineProgress, xh, y1, xh, yh);
                        break;
                }
            }
        }
    }

    private void drawBackground2(Graphics g) {
        drawBackground(g);
        if (roundState == 0)
            g.drawImage(leftKeyImage, 0, 360 - leftKeyImage.getHeight(), 0);

        // The frame overlay is drawn with its bottom-right corner at 360,360 (anchor 40 is BOTTOM
        // | RIGHT), and not during a tutorial.
        if (roundState == 0 && !tutorialActive) {
            g.drawImage(zeroImage, 360, 360, 40);
        }
    }

    /**
     * Clears all per-round fields first. The three calls at the end then run against that cleared
     * state.
     */
    public final void reset() {
        scanCell = 0;
        introFrame = 0;
        sweepDone = false;
        boss = false;
        bossTargetCell = 0;
        resetBossTimer();
        burstShown = false;
        allowRandom = false;
        allowCorner83 = false;
        allowCorner84 = false;
        allowOneWay = false;
        allowBridge = false;
        allowSlow = false;
        tutorialActive = false;
        tutorialActive = false;
        boxMission = false;
        timeLimited = false;
        timeLimited = false;
        timeLeft = 0;
        risingBoxShown = false;
        visible = true;
        scrollMode = 0;
        pumpBoost = 0;
        sideTimerSeconds = 6;
        sideTimersEnabled = false;
        autoScrolling = false;
        currentSide = MODE_SINGLE;
        colorTimer = 0;
        colorStep = 0;
        scrolledX = 0;
        scrolledY = 0;
        scrollOffsetX = 0;
        scrollOffsetY = 0;
        fireTimes = null;
        hideQueue = false;
        fireCount = 0;
        animIndex = 0;
        speedLatch = false;
        moveRepeat = 0;

        resetSources();
        releaseCells();
        prepareRound();
    }

    // The next loadImages parses the level again and builds the board and the queue, so only what
    // that leaves alone is cleared here: the queue that a fixed piece list appends to, and the boss
    // banner that blocks input.
    private void prepareRound() {
        clearQueue();
        hideBanner();
    }

    // roundState: 0 playing, 1 won, 2 lost
    public final void update() {
        switch (roundState) {
            case 0:
                // During a tutorial only the dialog advances and the round does not update.
                if (tutorialActive) {
                    advanceDialog();
                    return;
                }

                // These shortcut keys end the round directly, but only while game.debugKeys is
                // set.
                if (game.debugKeys) {
                    if (KeyInput.isPressed(16384)) {
                        System.out.println("you win");

                        roundState = 1;
                        game.playMusic(8);
                    } else if (KeyInput.isPressed(32768)) {
                        roundState = 2;
                        game.playMusic(9);
                    }
                }
                updatePlaying();
                return;
            case 1:
                speedingUp = false;
                handleWinMenu();
                break;
            case 2:
                speedingUp = false;
                handleLoseMenu();
                return;
        }
    }

    private void selectTutorialDialog() {

        levelTimes = null;

        if (game.gameScreen.chapterIndex == 0) {
            if (game.gameScreen.chapterLevel == 0) {
                levelTimes = TextKeys.DIALOG_0_0;
            } else if (game.gameScreen.chapterLevel == 1) {
                levelTimes = TextKeys.DIALOG_0_1;
            } else if (game.gameScreen.chapterLevel == 2) {
                levelTimes = TextKeys.DIALOG_0_2;
            } else if (game.gameScreen.chapterLevel == 3) {
                levelTimes = TextKeys.DIALOG_0_3;
            } else if (game.gameScreen.chapterLevel == 4) {
                levelTimes = TextKeys.DIALOG_0_4;
            } else if (game.gameScreen.chapterLevel == 5) {
                levelTimes = TextKeys.DIALOG_0_5;
            } else if (game.gameScreen.chapterLevel == 7) {
                levelTimes = TextKeys.DIALOG_0_7;
            }
        } else if (game.gameScreen.chapterIndex == 1) {
            if (game.gameScreen.chapterLevel == 0) {
                levelTimes = TextKeys.DIALOG_1_0;
            } else if (game.gameScreen.chapterLevel == 1) {
                levelTimes = TextKeys.DIALOG_1_1;
            } else if (game.gameScreen.chapterLevel == 2) {
                levelTimes = TextKeys.DIALOG_1_2;
            } else if (game.gameScreen.chapterLevel == 4) {
                levelTimes = TextKeys.DIALOG_1_4;
            } else if (game.gameScreen.chapterLevel == 5) {
                levelTimes = TextKeys.DIALOG_1_5;
            } else if (game.gameScreen.chapterLevel == 7) {
                levelTimes = TextKeys.DIALOG_1_7;
            }
        } else if (game.gameScreen.chapterIndex == 2) {
            if (game.gameScreen.chapterLevel == 0) {
                levelTimes = TextKeys.DIALOG_2_0;
            } else if (game.gameScreen.chapterLevel == 1) {
                levelTimes = TextKeys.DIALOG_2_1;
            } else if (game.gameScreen.chapterLevel == 2) {
                levelTimes = TextKeys.DIALOG_2_2;
            } else if (game.gameScreen.chapterLevel == 3) {
                levelTimes = TextKeys.DIALOG_2_3;
            } else if (game.gameScreen.chapterLevel == 4) {
                levelTimes = TextKeys.DIALOG_2_4;
            } else if (game.gameScreen.chapterLevel == 6) {
                levelTimes = TextKeys.DIALOG_2_6;
            } else if (game.gameScreen.chapterLevel == 7) {
                levelTimes = TextKeys.DIALOG_2_7;
            }
        } else if (game.gameScreen.chapterIndex == 3) {
            if (game.gameScreen.chapterLevel == 0) {
                levelTimes = TextKeys.DIALOG_3_0;
            } else if (game.gameScreen.chapterLevel == 2) {
                levelTimes = TextKeys.DIALOG_3_2;
            } else if (game.gameScreen.chapterLevel == 3) {
                levelTimes = TextKeys.DIALOG_3_3;
            } else if (game.gameScreen.chapterLevel == 5) {
                levelTimes = TextKeys.DIALOG_3_5;
            } else if (game.gameScreen.chapterLevel == 7) {
                levelTimes = TextKeys.DIALOG_3_7;
            }
        } else if (game.gameScreen.chapterIndex == 4) {
            if (game.gameScreen.chapterLevel == 0) {
                levelTimes = TextKeys.DIALOG_4_0;
            } else if (game.gameScreen.chapterLevel == 2) {
                levelTimes = TextKeys.DIALOG_4_2;
            } else if (game.gameScreen.chapterLevel == 7) {
                levelTimes = TextKeys.DIALOG_4_7;
            }
        } else if (game.gameScreen.chapterIndex == 5) {
            if (game.gameScreen.chapterLevel == 0) {
                levelTimes = TextKeys.DIALOG_5_0;
            } else if (game.gameScreen.chapterLevel == 4) {
                levelTimes = TextKeys.DIALOG_5_4;
            } else if (game.gameScreen.chapterLevel == 7) {
                levelTimes = TextKeys.DIALOG_5_7;
            }
        } else if (game.gameScreen.chapterIndex == 6) {
            if (game.gameScreen.chapterLevel == 0) {
                levelTimes = TextKeys.DIALOG_6_0;
            } else if (game.gameScreen.chapterLevel == 7) {
                levelTimes = TextKeys.DIALOG_6_7;
            }
        }
    }

    private void drawTutorialDialog(Graphics g) {
        g.drawImage(portraitImage, 360, 360, 40);

        // frameCounter % 5 bobs the shadow between 0 and 4 pixels down.
        g.drawImage(buttonImage, 360, 350 + game.frameCounter % 5, 40);
        int w, h, y, x;
        h = 0;

        w = 360 - portraitImage.getWidth();
        int[] results;
        x = (results = drawBar(g, 15, 360 - barImages[0].getHeight() + 0,
                w))[0];
        y = results[1];
        int barInnerW = results[2];
        int barInnerH = results[3];
        // levelTimes must be non-null here. selectTutorialDialog leaves it null for any chapter and
        // stage pair it does not list.
        game.gameScreen.drawWrappedText(g, x + 3, y, barInnerW - 6, barInnerH, game.labels[levelTimes[animIndex]]);

        if (fireTimes != null) {

            // A positive entry n marks cell n - 1. A negative entry -n uses buttonPositions[n - 1],
            // so -1 through -8 are valid.
            if (fireTimes[fireCount] > 0) {
                drawHandAtCell(g, fireTimes[fireCount] - 1);

            } else { // -를 한경우는 0셀번호를 표시하고자 했을때의 대응

                // These two values show no bubble at all.
                if (fireTimes[fireCount] == -99 || fireTimes[fireCount] == -7) {

                } else {
                    int a = -fireTimes[fireCount];
                    drawHand(g, buttonPositions[a - 1][0], buttonPositions[a - 1][1]);
                }
            }
        }
    }

    private int[] drawBar(Graphics g, int x, int y, int w) {
        g.setColor(8625597);
        int h;
        h = barImages[0].getHeight() - 1;
        g.fillRect(x + 3, y + 1, w - 6, h - 2);

        g.drawImage(barImages[0], x, y, 0);
        // Without a right cap image, the left cap is drawn again at the right end through the
        // direct graphics path.
        if (barImages[1] != null) {
            g.drawImage(barImages[1], x + w, y, 24);
        } else {
            GraphicsUtil
                    .wrap(g)
                    .drawImage(
                            barImages[0],
                            (x + w) - barImages[0].getWidth(),
                            y,
                            0,
                            8192);
        }
        // The inner box is measured from the original y and h, before the edge lines below shift
        // them.
        int innerW = w - 4;
        int innerH = h - 4;
        int w1 = w - barImages[0].getWidth() * 2;
        int x0 = x + 2;
        int h1 = y + 2;
        int x1 = x + barImages[0].getWidth();
        g.setColor(7685927);
        g.drawLine(x1, y, x1 + w1, y);
        g.setColor(7027990);
        g.drawLine(x1, y + h, x1 + w1, y + h);
        // Each step moves y down by 1 and h by -2, so the bottom line moves up by 1. For a bar
        // image 20 high, h = 19 and the pairs land at y/y+19, y+1/y+18 and y+2/y+17.
        y++;
        h -= 2;
        g.setColor(16487220);
        g.drawLine(x1, y, x1 + w1, y);
        g.setColor(16487220);
        g.drawLine(x1, y + h, x1 + w1, y + h);
        y++;
        h -= 2;
        g.setColor(5516563);
        g.drawLine(x1, y, x1 + w1, y);
        g.setColor(5516563);
        g.drawLine(x1, y + h, x1 + w1, y + h);

        // Returns {x + 2, y + 2, w - 4, h - 4}, which is the text area inside the bar.
        int a[] = {x0, h1, innerW, innerH};
        return a;
    }

    private void advanceDialog() {
        if (KeyInput.isPressed(131072)
                || KeyInput.isPressed(2)) {
            animIndex++;
            game.gameScreen.textScroll = 0;
            // The last entry of levelTimes is never shown as a line. Reaching it ends the
            // tutorial and rewinds animIndex to 0.
            if (animIndex > levelTimes.length - 2) {
                tutorialActive = false;
                animIndex = 0;
            }
            // fireCount stops at the last index and is not rewound here.
            if (fireTimes != null && fireCount < fireTimes.length - 1) {
                fireCount++;
            }
        }
    }

    private void updatePlaying() {
        // Gameplay input waits until introFrame has reached introLength, and while bannerVisible is
        // set.
        if (introFrame < introLength || bannerVisible)
            return;

        handleInput();

        // flowSpeed is 1 by default and 15 while the drop is sped up. When fastFlowLevel is set,
        // fastFlowSpeed replaces either value.
        flowSpeed = 1;
        if (fastFlowLevel) {
            flowSpeed = fastFlowSpeed;
        }

        speedingUp = false;

        if (KeyInput.isPressed(16)) {
            // a fresh press does not speed up the drop
        } else if ((KeyInput.isHeld(16) || KeyInput.isHeld(131072)) && !speedLatch) {
            flowSpeed = 15;
            if (fastFlowLevel) {
                flowSpeed = fastFlowSpeed;
            }
            speedingUp = true;
        } else if (!KeyInput.isPressed(131072) && speedLatch) {
            flowSpeed = 15;
            if (fastFlowLevel) {
                flowSpeed = fastFlowSpeed;
            }
        }

        // A pending pumpBoost forces the sped-up delay and sets speedingUp whatever the keys say.
        if (pumpBoost > 0) {
            flowSpeed = 15;

            if (fastFlowLevel) {
                flowSpeed = fastFlowSpeed;
            }
            speedingUp = true;
        }

        if (KeyInput.isPressed(262144) && isMovable(cursor)) {
            // Game mode 3 never shifts the queue or adds a new item.
            if (game.gameMode != GameCanvas.BOSS) {
                shiftQueue();
                addItem(GameCanvas.randomInt(0, maxItemIndex));
            }
        }
    }

    private void handleWinMenu() {
        game.gameScreen.handleWinMenuInput();
    }

    private void handleLoseMenu() {
        game.gameScreen.handleLoseMenuInput();
    }

    public final void draw(Graphics g) {
        switch (roundState) {
            case 0:
                drawPlaying(g);
                return;
            case 1:
                drawWinScreen(g);
                return;
            case 2:
                drawLoseScreen(g);
        }
    }

    private void drawPlaying(Graphics g) {
        drawBackground2(g);
        paintQueue(g);

        if (scrollMode != 2)
            drawGauge(g);

        drawBoard(g);

        // propagateFlow runs only on the frame where introFrame equals introLength exactly.
        if (introFrame == introLength) {
            propagateFlow();
        }

        // Earlier draws may narrow the clip, so it is widened back to the full screen before the
        // arrow and the late gauge.
        g.setClip(0, 0, 360, 360);

        if (risingBoxShown) {
            drawRisingBox(g);
        }

        // scrollMode 2 moves the gauge from under the board to on top of everything drawn so far.
        if (scrollMode == 2)
            drawGauge(g);

        g.setClip(0, 0, 360, 360);

        if (tutorialActive) {
            drawTutorialDialog(g);
        }

        updateBoss(g);

        // time limit
        if (leakGauge > leakGaugeMax) {
            // When time runs out, leakGauge is pinned at 100 and the round switches to the lose
            // state.
            leakGauge = 100;

            roundState = 2;
            game.playMusic(9);
        }

        if (timeLimited && timeLeft == 0) {
            roundState = 2;
            game.playMusic(9);
        }

        if (tutorialActive) {
            // During a tutorial introFrame is cleared every frame, which keeps updatePlaying's gate
            // closed.
            introFrame = 0;
        }
    }

    /**
     * True only when the win panel has finished both animations, meaning winPanelHeight has reached
     * the panel image height and winPanelWidth is 300.
     */
    public final boolean isPanelOpen() {
        int d = game.gameScreen.pauseImages[0].getHeight();
        if (winPanelHeight == d && winPanelWidth == 300)
            return true;
        return false;
    }

    private void drawScore(Graphics g) {
        // t is one text row. The score rows sit at 20, 20 + t and 20 + 2t. The total label sits at
        // 20 + 4t and its value at 20 + 5t.
        int t = game.bigFont.getHeight() + game.bigFont.lineSpacing;

        game.smallFont.drawText(
                15,
                g,
                game.labels[TextKeys.BONUS_SCORE],
                160,
                40,
                20,
                20);
        // Anchor 24 is TOP | RIGHT, so the numbers are right-aligned at x = 310 while the labels
        // use TOP | LEFT (20) at x = 40.
        game.bigFont.drawString(g,
                bonusScore + "",
                310,
                20,
                24);

        game.smallFont.drawText(
                16,
                g,
                game.labels[TextKeys.COUNT_SCORE],
                160,
                40,
                20 + t,
                20);
        game.bigFont.drawString(g,
                penaltyScore + "",
                310,
                20 + t,
                24);

        game.smallFont.drawText(
                17,
                g,
                game.labels[TextKeys.COMBO_SCORE],
                160,
                40,
                20 + t * 2,
                20);
        game.bigFont.drawString(g,
                combo + "",
                310,
                20 + t * 2,
                24);

        g.setColor(0);
        // On the lose screen winPanelWidth never animates, so it is forced to 300 here and the
        // divider spans x = 40 to 320.
        if (roundState == 2)
            winPanelWidth = 300;

        // The divider is four one-pixel lines at 20 + 3t through 20 + 3t + 3. The outer two are
        // black and the inner two coloured.
        g.drawLine(
                40,
                20 + t * 3,
                40 + winPanelWidth - 20,
                20 + t * 3);
        g.drawLine(
                40,
                20 + t * 3 + 3,
                40 + winPanelWidth - 20,
                20 + t * 3 + 3);
        g.setColor(15698485);
        g.drawLine(
                40,
                20 + t * 3 + 1,
                40 + winPanelWidth - 20,
                20 + t * 3 + 1);
        g.setColor(14581297);
        g.drawLine(
                40,
                20 + t * 3 + 2,
                40 + winPanelWidth - 20,
                20 + t * 3 + 2);

        game.smallFont.drawText(
                14,
                g,
                game.labels[TextKeys.TOTAL_SCORE],
                160,
                40,
                20 + t * 4,
                20);
        // totalScore is clamped at 0 and later compared against scoreThresholds for the rank.
        totalScore = bonusScore + penaltyScore + combo;
        if (totalScore < 0)
            totalScore = 0;
        game.bigFont.drawString(g,
                totalScore + "",
                40,
                20 + t * 5,
                20);

        System.out.println("score " + t);
    }

    public final void initialize() {
        sweepCell = -1;
        panelFrame = 0;
        loseSlide = 0;
        winPanelWidth = 0;
        winPanelHeight = 0;
        targetsLeft = 0;
        // Resets the panel animation and puts the screen back into the playing state.
        roundState = 0;
    }

    private void drawWinScreen(Graphics g) {
        drawBackground2(g);
        drawBoard(g);
        g.setClip(0, 0, 360, 360);
        int wh = game.gameScreen.pauseImages[0].getHeight();
        if (runBombSweep(g)) {
            panelFrame++;
            // On the first frame runBombSweep allows, only the start values are set. The panel is
            // drawn from the next frame on.
            if (panelFrame == 1) {
                initWinSlide();
            } else {
                if (winPanelWidth != 300) {
                    // Each frame closes half the gap to 300 and snaps once it is within 1.
                    // Starting at 10 it goes 155, 227, 263, 281, 290, 295, 297, 298, then 299
                    // snaps to 300, nine frames in all.
                    winPanelWidth += (300 - winPanelWidth) / 2;
                    if (300 - winPanelWidth <= 1) {
                        winPanelWidth = 300;
                    }
                }
                // winPanelHeight grows toward the panel image height in the same way. onPanelOpened
                // fires only on the frame it snaps, because after that winPanelHeight equals wh and
                // this branch is skipped.
                if (winPanelHeight != wh) {
                    winPanelHeight += (wh - winPanelHeight) / 2;
                    if (wh - winPanelHeight <= 1) {
                        winPanelHeight = wh;
                        game.gameScreen.onPanelOpened();
                    }
                }
                g.setColor(462929);
                // Everything after this is clipped to the growing box until the clip is reset
                // below.
                g.setClip(30,
                        10,
                        winPanelWidth,
                        winPanelHeight);
                g.fillRect(
                        33,
                        10 + 3,
                        winPanelWidth - 3 * 2,
                        winPanelHeight - 3 * 2);
                g.drawImage(
                        portraitImage,
                        30 + winPanelWidth - 3,
                        10 + winPanelHeight - 3,
                        40);
                game.drawPanel(g, 30, 10, winPanelWidth);

                if (isPanelOpen()) {
                    // Rank 0 is the best. scoreThresholds must hold at least three entries, and
                    // only indices 1 and 2 are read here.
                    if (totalScore >= scoreThresholds[2])
                        medalRank = 0;
                    else if (totalScore >= scoreThresholds[1])
                        medalRank = 1;
                    else
                        medalRank = 2;

                    game.gameScreen.drawMedal(
                            g, 40,
                            10 + winPanelHeight - 3 - game.gameScreen.medalImages[0].getHeight(), medalRank);
                    game.titleFont.drawString(g, game.labels[TextKeys.WIN_MESSAGE], 40, 10 + winPanelHeight - 2 + 0, 36);
                }
                g.setClip(0, 0, 360, 360);
            }
            if (isPanelOpen()) {
                drawScore(g);
                game.gameScreen.drawWinList(g);
            }
        }

        // Soft keys are drawn only if none of the early returns apply. The left-only soft key
        // additionally needs sweepDone.
        if (game.gameScreen.selectedIndex == 1 && game.keyLocked) return;
        if (game.gameScreen.dialogOpen) {
            game.gameScreen.drawSoftKeys(g, game.labels[TextKeys.SOFT_KEY_LEFT], game.labels[TextKeys.SOFT_KEY_RIGHT]);
            return;
        }
        if (game.gameScreen.chapterLevel == 7 && game.gameScreen.chapterIndex == 6 && game.gameScreen.selectedIndex == 0 && game.gameMode == GameCanvas.NORMAL) return;
        if (game.gameScreen.arcadeIndex == 15 && game.gameScreen.selectedIndex == 0) return;
        if (game.gameScreen.bossSlot == 20 && game.gameScreen.selectedIndex == 0) return;
        if (sweepDone)
            game.gameScreen.drawSoftKeys(g, game.labels[TextKeys.SOFT_KEY_LEFT], null);
    }

    private void drawLoseScreen(Graphics g) {
        drawBackground2(g);
        drawBoard(g);
        g.setClip(0, 0, 360, 360);
        int wh = game.gameScreen.pauseImages[0].getHeight();
        if (runBombSweep(g)) {
            panelFrame++;
            if (panelFrame == 1) {
                initLoseSlide();
            } else {
                if (10 != loseSlide) {
                    // loseSlide drops in from -180 toward 10, halving the gap each frame: -85,
                    // -38, -14, -2, 4, 7, 8, then 9 snaps to 10.
                    loseSlide += (10 - loseSlide) / 2;
                    if (10 - loseSlide <= 1) {
                        loseSlide = 10;
                        game.gameScreen.onPanelOpened();
                    }
                }
                g.setColor(462929);
                g.setClip(30,
                        loseSlide,
                        300,
                        wh);
                g.fillRect(
                        33,
                        loseSlide + 3,
                        300 - 3 * 2,
                        wh - 3 * 2);
                g.drawImage(
                        portraitImage,
                        30 + 300 - 3,
                        loseSlide + wh - 3,
                        40);
                game.drawPanel(g, 30, loseSlide, 300);
                game.titleFont.drawString(g, game.labels[TextKeys.LOSE_MESSAGE], 40, loseSlide + wh - 2, 36);
                g.setClip(0, 0, 360, 360);
            }
            // Rank, score and lose menu only appear once the slide has settled at 10.
            if (10 == loseSlide) {
                if (totalScore >= scoreThresholds[2])
                    medalRank = 0;
                else if (totalScore >= scoreThresholds[1])
                    medalRank = 1;
                else
                    medalRank = 2;

                game.gameScreen.drawMedal(g, 40, 10 + wh - 3 - game.gameScreen.medalImages[0].getHeight(), medalRank);
                drawScore(g);
                game.gameScreen.drawLoseList(g);
            }
        }
        if (game.gameScreen.selectedIndex == 1 && game.keyLocked) return;
        if (game.gameScreen.dialogOpen) {
            game.gameScreen.drawSoftKeys(g, game.labels[TextKeys.SOFT_KEY_LEFT], game.labels[TextKeys.SOFT_KEY_RIGHT]);
            return;
        }
        if (game.gameScreen.chapterLevel == 7 && game.gameMode == GameCanvas.NORMAL && game.gameScreen.selectedIndex == 0) return;
        if (game.gameScreen.arcadeIndex == 15 && game.gameScreen.selectedIndex == 0) return;
        if (game.gameScreen.bossSlot == 20 && game.gameScreen.selectedIndex == 0) return;
        if (sweepDone)
            game.gameScreen.drawSoftKeys(g, game.labels[TextKeys.SOFT_KEY_LEFT], null);
    }

    private void initLoseSlide() {
        loseSlide = -180;
    }

    private void initWinSlide() {
        winPanelWidth = 10;
        winPanelHeight = 10;
    }

    public final void paintOverlay(Graphics g) {
        game.gameScreen.renderCurrentState(g);

        // Restores the full-screen clip that the overlay may have changed.
        g.setClip(0, 0, 360, 360);
    }


	private   void    startSource(final int p) { // p:index
		final int b = cells[p][INDEX_TYPE];
		
		// Only emitter and switch cells get connection flags; other cells are left unchanged.
		if(!isEmitter(p) && !isSwitch2(p)) return;
		
		switch(b) {
		case 8:  { cells[p][11] = 1; cells[p][15] = 1; break; }
		case 9:  { cells[p][10] = 1; cells[p][14] = 1; break; }
		case 10: { cells[p][9]  = 1; cells[p][13] = 1; break; }
		case 11: { cells[p][8]  = 1; cells[p][12] = 1; break; }
		
		case 26: { cells[p][10] = 1; cells[p][14] = 1; break; }	
		case 27: { cells[p][9]  = 1; cells[p][13] = 1; break; }	
		case 28: { cells[p][8]  = 1; cells[p][12] = 1; break; }	
		case 29: { cells[p][11] = 1; cells[p][15] = 1; break; }	
		default: break;
		}
	}

	private   boolean isCharged(final int p, final int dir) { // p:index
		// Per-direction timers sit at index 11 + dir, four slots past the direction flags at 7 +
		// dir.
		if(cells[p][7 + dir + 4] >= fillFrames) return true;
		
		return false;
	}

	private   boolean discharge(final int p, final int dir) { // p:index
		// Fires only if the direction is active (positive) and its timer has reached fillFrames;
		// the timer is then clamped to fillFrames.
		if(cells[p][7 + dir] > 0 && cells[p][7 + dir + 4] >= fillFrames) {
			cells[p][7 + dir + 4] 	= fillFrames;
			
			return true;
		}
		
		return false;
	}

	private   void    deactivate(final int p, final int dir) { // p:index
		// Negation keeps the magnitude while marking the direction off; a value already zero or
		// negative is left as it is.
		if(cells[p][7 + dir] > 0) {
			cells[p][7 + dir] = -1 * cells[p][7 + dir];
		}
	}

	private   boolean canPass(final int p, final int dir) {
		final int dir2 = getDirection(p, dir);
		final int dir3 = dir2 + 11;
		
		// Receivers and marked cells pass regardless of the flag at index dir + 11.
		if(isReceiver(p)) return true;
		if(cells[p][dir3] == 0) 
			return true;
		else {
			if(getMarkerKind(p) != 0) return true;
		}
		
		return false;
	}

	private   void    setTarget(final int p, final int t) {
		cells[p][20] = t;
	}

	private   void    clearTarget(final int p) {
		cells[p][20] = 0;		
	}

	private   void    clearAllTargets() {
		for(int p = 0; p < cells.length; p++) { // p:index
			clearTarget(p);
		}
	}

	private   void    drawArrows(final Graphics g, final int i) {
		int wrapPartner = 0;
		
		if(isWrapCell(i)) {
			if(getWrapCode(i) != 100) {
				final int h = cells[i][INDEX_TYPE];
				
				wrapPartner = getWrapPartners(i)[0];
				
				if(!isEmptyGround(i) && !isEmptyGround(wrapPartner)) wrapPartner = 0;	
				
				if(isRightColumn(i)) {
					if(h != 1 && h != 4 && h != 5 && h != 82) wrapPartner = 0;
				}
				else if(isLeftColumn(i)) {
					if(h != 1 && h != 3 && h != 6 && h != 82) wrapPartner = 0;
				}
				else if(isBottomRow(i)) {
					if(h != 2 && h != 5 && h != 6) wrapPartner = 0;
				}
				else if(isTopRow(i)) {
					if(h != 2 && h != 3 && h != 4) wrapPartner = 0;
				}
			}
		}
		
		
		final int target = cells[i][20];
		
		// on a wrap cell, the arrows belong to the wrap partner's cell
		final int n = wrapPartner != 0 ? wrapPartner : i;
		
		final int newType = cells[n][INDEX_TYPE];
		
		int x = scrollOffsetX + cells[n][1] + cellSize2 / 2;
		int y = scrollOffsetY + cells[n][2] + cellSize2 / 2;
		
		int pipeX = x;
		int pipeY = y;
		
		// When drawing on the partner the arrow is not offset, so it sits on the partner's centre.
		final int size = wrapPartner != 0 ? 0 : cellSize2;
		
		// A target of 0 or below means no arrow.
		if(target <= 0) return;

		int receiver = 0;
		switch(target) {		
			// At the grid ends the receiver falls back to the cell itself.
			case 1: { x -= size; receiver = n - 1 >= 0        ? n - 1        : n; arrowSprite.setAction(3, -1, true); break; }
			case 2: { y += size; receiver = n + columns < cells.length ? n + columns : n; arrowSprite.setAction(0, -1, true); break; }
			case 3: { x += size; receiver = n + 1 < cells.length       ? n + 1       : n; arrowSprite.setAction(2, -1, true); break; }
			case 4: { y -= size; receiver = n - columns >= 0           ? n - columns : n; arrowSprite.setAction(4, -1, true); break; }
			default: break;
		}
		
		if(!hasActiveEffect() && !isReceiver(receiver)) {
			// The arrow blinks, showing 8 frames out of every 10.
			if(game.frameCounter % 10 < 8) {
				g.drawImage(waterOutImages[target - 1], x, y, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		
		if(newType == 26 || newType == 27 || newType == 28 || newType == 29) {
			int dir = 0;
			
			switch(newType) {
				case 26: { pipeX += cellSize2; if(cells[n + 1][7] == 0)       dir = 3; break; }
				case 27: { pipeY += cellSize2; if(cells[n + columns][7] == 0) dir = 2; break; }
				case 28: { pipeX -= cellSize2; if(cells[n - 1][7] == 0)       dir = 1; break; }
				case 29: { pipeY -= cellSize2; if(cells[n - columns][7] == 0) dir = 4; break; }
			}
			
			if(dir != 0 && game.frameCounter % 10 < 8) {
				g.drawImage(waterOutImages[dir - 1], pipeX, pipeY, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
	}

	private   int     findFreeEffect() {
		for(int i = 0; i < effectSlots; i++) {
			// Returns the first slot not in use, or -1 when all effectSlots slots are busy.
			if(!effectInUse[i]) {
				game.playMusic(11);
				
				return i;
			}
		}
		
		return -1;
	}

	private   boolean hasActiveEffect() {
		for(int i = 0; i < effectSlots; i++) {
			if(effectInUse[i]) return true;
		}
		
		return false;
	}

	private   void    releaseEffect(final int effect) {
		// -1, as returned when no slot was free, is ignored.
		if(effect > -1) effectInUse[effect] = false;
	}

	private   int     spawnEffect(int x, int y) {
		final int effect = findFreeEffect();
		
		resetEffect(effect);
		
		// Node 0 is the root; drawEffects moves it to the position passed in each frame.
		effectNodes[effect][0][0] = 1;
		
		effectPosX[effect] = x;
		effectPosY[effect] = y;
		
		effectAge[effect] = 0;
		effectInUse[effect] = true;
		
		// Fading starts at the last node index, 11 for 12 nodes.
		effectFadeFrom[effect] = (effectNodes[effect].length - 1);
		
		return effect;
	}

	private   void    resetEffect(final int effect) {
		for(int i2 = 0; i2 < effectNodes[effect].length; i2++) {
			for(int i3 = 0; i3 < effectNodes[effect][0].length; i3++) {
				effectNodes[effect][i2][i3] = 0;
			}
		}
		
		effectPosX[effect] = 0;
		effectPosY[effect] = 0;
		
		effectInUse[effect] = false;
	}

	private     static void fillCircle(final Graphics g, final int x, final int y, final int r) {
		final int s = r / 2;
		// r is the diameter; offsetting by r / 2 centres the circle on x, y.
		g.fillArc(x - s, y - s, r, r, 0, 360);
	}

	private   void    drawDiamond(final Graphics g, final int x, final int y, final int s) {	
		g.fillRect( x, y, 2, 2);
		
		// Five circles of diameter s + 1 around the point together form the shape.
		final int[] a = new int[] {x - s/2, x, x + s/2, x + s/2, x};
		final int[] b = new int[] {y, y + s/2, y + s/4, y - s/4, y - s/2};
		
		for(int i = 0; i < 5; i++) {
			fillCircle(g, a[i], b[i], s + 1);
		}
	}

	private   int     findFreeNode(final int effect) {
		for(int i = 0; i < effectNodes[effect].length; i++) {
			if(effectNodes[effect][i][0] == 0) return i;
		}
		
		return -1;
	}

	private   void    setNode(final int effect, final int node, final int x, final int y) {
		effectNodes[effect][node][0] = 1;
		
		effectNodes[effect][node][1] = x;
		effectNodes[effect][node][2] = y;
	}

	private   int[]   getTopLeft(final int effect, final int node) {
		final int x = effectNodes[effect][node][1];
		final int y = effectNodes[effect][node][2];
		final int s = effectNodes[effect][node][3];
		
		// Index 3 holds the node size, used as the half-extent for each corner.
		return new int[] {x - s, y - s};
	}

	private   int[]   getTopRight(final int effect, final int node) {
		final int x = effectNodes[effect][node][1];
		final int y = effectNodes[effect][node][2];
		final int s = effectNodes[effect][node][3];
		
		return new int[] {x + s, y - s};
	}

	private   int[]   getBottomLeft(final int effect, final int node) {
		final int x = effectNodes[effect][node][1];
		final int y = effectNodes[effect][node][2];
		final int s = effectNodes[effect][node][3];
		
		return new int[] {x - s, y + s};
	}

	private   int[]   getBottomRight(final int effect, final int node) {
		final int x = effectNodes[effect][node][1];
		final int y = effectNodes[effect][node][2];
		final int s = effectNodes[effect][node][3];
		
		return new int[] {x + s, y + s};
	}

	private   void    markLeftTaken(final int effect, final int node) {
		effectNodes[effect][node][4] = 1;
	}

	private   void    markRightTaken(final int effect, final int node) {
		effectNodes[effect][node][5] = 1;
	}

	private   void    markUpTaken(final int effect, final int node) {
		effectNodes[effect][node][6] = 1;
	}

	private   void    markDownTaken(final int effect, final int node) {
		effectNodes[effect][node][7] = 1;
	}

	private   boolean isSideFree(final int effect, final int node, final int side) {
		// side 0 to 3 maps to the left, right, up and down flags at indices 4 to 7.
		if(effectNodes[effect][node][4 + side] == 0) return true;
		
		return false;
	}

	public  final void cleanup() {
		// Old arrays are dropped before System.gc() so they can be collected before the new ones
		// are allocated.
		effectNodes = null;
		effectFadeFrom = null;
		effectPosX = null;
		effectPosY = null;
		
		effectInUse = null;
		effectColor = null;
		
		effectAge = null;		

		leakGauge = 0;
		targetsLeft = 0;
		
		System.gc();
		
		effectNodes = new int[effectSlots][12][8];
		effectFadeFrom = new int[effectSlots];
		effectPosX        = new int[effectSlots];
		effectPosY        = new int[effectSlots];
		
		effectInUse       = new boolean[effectSlots];
		effectColor       = new int[effectSlots];
		
		effectAge = new int[effectSlots];
	}

	private   void    drawEffects(final Graphics g, final int effect, final int x, final int y) {
		for(int i1 = 0; i1 < effectNodes[effect].length; i1++) {		
			if(effectNodes[effect][i1][0] == 1) {
				int x2, y2;
				
				if(i1 != 0) {
					x2 = effectNodes[effect][i1][1];
					y2 = effectNodes[effect][i1][2];
				}
				else {
					effectNodes[effect][i1][1] = x;
					effectNodes[effect][i1][2] = y;
					
					x2 = x;
					y2 = y;
				}		
				
				setPaletteColor(g, effectColor[effect]);
				drawDiamond(g, x2 + scrollOffsetX, y2 + scrollOffsetY, effectNodes[effect][i1][3]);
				
				// Size closes half the gap to nodeSize each frame, e.g. 0, 6, 9, 10, 11; once
				// within 1 it grows by 1 every other frame until it passes nodeSize * 3.
				if(nodeSize - effectNodes[effect][i1][3] > 1) {
					effectNodes[effect][i1][3] += (nodeSize - effectNodes[effect][i1][3]) / 2;
				}
				else {
					if(effectNodes[effect][i1][3] <= nodeSize * 3) {
						if(game.frameCounter % 2 == 0) {
							effectNodes[effect][i1][3]++;
						}
					}
					
					final int newNode = findFreeNode(effect);
					
					// Branching stops once this node reaches nodeSize * 3 / 2 (18) or all 12 nodes
					// are live.
					if(effectNodes[effect][i1][3] >= nodeSize * 3 / 2 || newNode == -1) continue;
					
					// grow a new node towards a random free corner (values 4..7 spawn nothing)
					int linkNode = Math.abs(GameCanvas.rand.nextInt()) % 8;
					
					if(linkNode >= 4) continue;
					
					if(!isSideFree(effect, i1, linkNode)) continue;
					
					int[] nodePos = null;
					
					// Each link sets one taken flag on the parent and one on the child, so neither
					// spawns again through those sides.
					if(linkNode == 0) {
						markLeftTaken(effect, i1); 
						markDownTaken(effect, newNode); 
						
						nodePos = getTopLeft(effect, i1);
					} else if(linkNode == 1) {
						markRightTaken(effect, i1);
						markUpTaken(effect, newNode);
						
						nodePos = getTopRight(effect, i1);
					} else if(linkNode == 2) {
						markUpTaken(effect, i1);    
						markRightTaken(effect, newNode);
						
						nodePos = getBottomLeft(effect, i1);
					} else if(linkNode == 3) { 
						markDownTaken(effect, i1);  
						markLeftTaken(effect, newNode); 
						
						nodePos = getBottomRight(effect, i1);
					}
					
					setNode(effect, newNode, nodePos[0], nodePos[1]);
				}
			}
		}
		
		g.setColor(0xFF0000);
		
		int h = effectColor[effect];
		// Expects effectColor of at least 77 so that it indexes paperImages.
		int h2 = h - 77;
		
		effectAge[effect]++;
		
		mainFlowSprite.setImage(paperImages[h2]);
		
		mainFlowSprite.clip.setClip(boardX, boardY, columns * cellSize2, 2 * rows * cellSize2);
		
		// The bomb sprite appears only after 10 frames of the effect.
		if(effectAge[effect] > 10) mainFlowSprite.drawFrame(g, scrollOffsetX + effectPosX[effect], scrollOffsetY + effectPosY[effect], game.frameCounter % 4);
	}

	private   void    drawFading(final Graphics g, final int effect) {
		if(effectNodes[effect][0][3] == 0) return;
		
		for(int i1 = 0; i1 < effectNodes[effect].length; i1++) {		
			if(effectNodes[effect][i1][0] == 1) {
				int x = effectNodes[effect][i1][1] + scrollOffsetX;
				int y = effectNodes[effect][i1][2] + scrollOffsetY;
				
				setPaletteColor(g, effectColor[effect]);
				drawDiamond(g, x, y, effectNodes[effect][i1][3]);
				
				// effectFadeFrom drops by 3 per call, so shrinking moves from the last node toward
				// the root, e.g. 11, 8, 5, 2, 0.
				if(i1 >= effectFadeFrom[effect]) {
					if(effectNodes[effect][i1][3] > nodeSize) {
						effectNodes[effect][i1][3]--;
					} 
					else { 
						// Below nodeSize the size halves toward zero, e.g. 12, 6, 3, 2, 1, then
						// the node is cleared and its slot can be reused.
						effectNodes[effect][i1][3] += (0 - effectNodes[effect][i1][3]) / 2;
						
						if(effectNodes[effect][i1][3] <= 1) {
							effectNodes[effect][i1][3] = 0;
							effectNodes[effect][i1][0] = 0;
						}
					}
				}
			}
		}
		
		effectFadeFrom[effect] -= 3;	
		if(effectFadeFrom[effect] < 0) effectFadeFrom[effect] = 0;
	}

	// image, x, y
	private   void    drawSpriteFrame(final Graphics g, final int i, int x, int y) {
		// Sheet is a 3 x 3 grid; i runs 0 to 14, five per row, with the last two columns mirroring
		// back.
		int row = i / 5;
		int col = i % 5;
		
		// frame columns play forward and back: 0,1,2,1,0
		if(col == 3) col = 1; else
		if(col == 4) col = 0;
		
		int width = dotImage.getWidth() / 3;
		int height = dotImage.getHeight() / 3;
		
		x = x - (width / 2);
		y = y - (height / 2);
		
		g.setClip(x, y, width, height);
		g.drawImage(dotImage, x - (col * width), y - (row * height), 0);
	}

	private   void    drawGauge(final Graphics g) {
		g.drawImage(waterGrassImages[0], 180, 365 - 7, Graphics.BOTTOM | Graphics.HCENTER);
		
		g.setClip(180 - (waterGrassImages[1].getWidth() / 2) + 8, 365 - 7 - waterGrassImages[1].getHeight(), leakGauge, waterGrassImages[1].getHeight());
		g.drawImage(waterGrassImages[1], 180, 365 - 7, Graphics.BOTTOM | Graphics.HCENTER);
		
		
		// gauge
		if(game.throttleReset) {
			if(!hasActiveEffect() && !hitCellFlowing) {
				if(leakGauge    > 0) leakGauge--; 
			} else if(leakGauge <= leakGaugeMax) leakGauge += leakGaugeMax / leakGaugeSteps; 
		}
	}

	private   void    drawTileIcon(final Graphics g, final int h, int x, int y) {
		// Tile types start at 18, so block types 0x12 to 0x17 map to images 0 to 5.
		int h2 = h - 18;
		
		if(hinderImages[h2] == null) return;
		
		if(h2 < 3) {
			if(game.gameScreen.chapterIndex == 0 && h2 == 0) g.drawImage(hinderImages[h2], x, y, 0);
			else                        g.drawImage(hinderImages[h2], x, y - 5, 0);
		}
		else {
			 int w, h1, n;
			
			// Stage 6 reuses sprite sequences 0 and 1 for icons 3 and 4.
			if(game.gameScreen.chapterIndex == 6) {
				if(h2 == 3) h2 = 0; else
				if(h2 == 4) h2 = 1;
				
				hinderSprite.setAction(h2, -1);
				hinderSprite.drawFrame(g, x + cellSize2/2, y + cellSize2/2 - 5, game.frameCounter % 6);
			} 
			else if(game.gameScreen.chapterIndex == 1) {
				w = hinderImages[h2].getWidth() / 5;
				h1 = hinderImages[h2].getHeight();
				n = game.frameCounter % 5;
						
				g.setClip(x, y, w, h1);
				g.drawImage(hinderImages[h2], x - n * w, y - cellSize2/4, 0);	
			}
			else if(game.gameScreen.chapterIndex == 7) {
				w = hinderImages[h2].getWidth() / 6;
				h1 = hinderImages[h2].getHeight();
				n = game.frameCounter % 6;
				
				g.setClip(x, y - 5, w, h1 + 10);
				g.drawImage(hinderImages[h2], x - n * w, y - cellSize2/4, 0);						
			}
			else {
				w = hinderImages[h2].getWidth() / 4;
				h1 = hinderImages[h2].getHeight();
				// Four-frame strip played forward and back over 7 ticks: 0,1,2,3,2,1,0.
				n = game.frameCounter % 7;
				
				switch(n) {
					case 4: n = 2; break;
					case 5: n = 1; break;
					case 6: n = 0; break;
				}
			
				g.setClip(x, y - 5, w, h1 + 10);				
				g.drawImage(hinderImages[h2], x - n * w, y, 0);
			}
		}
		
		// Restores a full-screen clip for later drawing.
		g.setClip(0, 0, 360, 360);
	}

	private boolean isBlock(final int p) { // p:index
		if(cells[p][INDEX_TYPE] >= 0x12 && cells[p][INDEX_TYPE] <= 0x17) 
			return true;
		
		return false;
	}

	private boolean isEmptyGround(final int p) { // p:index			
		if(cells[p][INDEX_TYPE] == 0x10 || cells[p][INDEX_TYPE] == 0x18 || cells[p][INDEX_TYPE] == 0x19
			|| (cells[p][INDEX_TYPE] >= 0x55 && cells[p][INDEX_TYPE] <= 0x59)) 
			return true;
		
		return false;
	}

	private boolean isDirectional(final int p) { // p:index
		if(p == -1) return false;
		
		if(cells[p][INDEX_TYPE] >= 0x20 && cells[p][INDEX_TYPE] <= 0x23) return true;
		
		return false;
	}

	private boolean acceptsEntry(final int p, int dir) { // p:index
		if(!isDirectional(p)) return false;
		
		// 0x20 and 0x22 fall through into the next check, so they accept all four directions 1 to
		// 4, while 0x21 and 0x23 accept only 2 and 4.
		switch(cells[p][INDEX_TYPE]) {
			case 0x20:
			case 0x22:
				if(dir == 1 || dir == 3) return true;
				
				// falls through
			
			case 0x21: 
			case 0x23:
				if(dir == 2 || dir == 4) return true;
				
				break;
			
			default: return false;
		}
		
		return false;
	}

	private   static int oppositeDirection2(final int dir) {
		// Directions are 1 to 4, with 1/3 and 2/4 opposite; anything else gives -1.
		if(dir == 1) return 3;
		if(dir == 3) return 1;
		if(dir == 2) return 4;
		if(dir == 4) return 2;
		
		return -1;
	}

	private int directionIndex(final int n) { // n:index
		if(!isDirectional(n)) return -1;
		
		switch(cells[n][INDEX_TYPE]) {
			case 0x20: return 4; case 0x21: return 3; 
			case 0x22: return 2; case 0x23: return 1;
		}
		
		return -1;
	}

	private boolean isSwitch2(final int p) {
		if(p == -1) return false;
		
		if(cells[p][INDEX_TYPE] >= 26 && cells[p][INDEX_TYPE] <= 29) return true;
		
		return false;
	}

	private   void    addSwitch(final int s) {
		if(isSwitch2(s)) {
			// Each row holds a switch cell index and a zero; sourceCount advances only for switch
			// cells.
			sourceSlots[sourceCount][0] = s;
			sourceSlots[sourceCount][1] = 0;
			
			sourceCount++;
		}
	}

	private   int     switchDirection(final int n) {
		if(!isSwitch2(n)) return -1;
		
		switch(cells[n][INDEX_TYPE]) {
			case 26: return 4;
			case 27: return 3;
			case 28: return 2;
			case 29: return 1;		
		}
		
		return -1;
	}

	private   int[]   switchEndpoints(final int n) {
		if(!isSwitch2(n)) return null;
		
		switch(cells[n][INDEX_TYPE]) {
			// Pairs of directions per switch type, in the same order as switchDirection's cases.
			case 26: return new int[] {1, 3};
			case 27: return new int[] {4, 2};
			case 28: return new int[] {3, 1};
			case 29: return new int[] {2, 4};		
		}
		
		return null;
	}

	private boolean isOnFlowPath(final int i) { // i:index		
		if(cells[i][7] == 1) return true;
		
		return false;
	}

	private   void    drawPump(final Graphics g, int x, int y, int offset) {
		final int img1SrcY = pumpImage.getHeight();
		final int img1SrcX = pumpImage.getWidth() / 3;
		
		x++;
		
		// Three-frame strip played 0,1,2,1,0.
		int n = game.frameCounter % 5;
		
		if(n == 3) { 
			n = 1; 
		}
		else
		if(n == 4) {
			n = 0; 
		}
		
		g.setClip(x, y + offset, img1SrcX, img1SrcY);
		g.drawImage(pumpImage, x - (n * img1SrcX), y + offset, 0);
		
		// Clip reset, as in drawTileIcon.
		g.setClip(0, 0, 360, 360);
	}

	private boolean isPump(final int n) {
		if(cells[n][INDEX_STATE] == 1) return true;
		
		return false;
	}


    private final void drawDotSprite(javax.microedition.lcdui.Graphics g, int dot, int frame)
    {
        int w = dotImage.getWidth() / 4;
        int drawH = dotImage.getHeight();
        
        
        
        
        // With cellSize2 = 21, half a cell is 10 px, so the sprite centre sits 7 px right of and 5
        // px below the cell's origin.
        int midX = scrollOffsetX + cells[dot][1] + cellSize2 / 2 - 3;
        int midY = scrollOffsetY + cells[dot][2] + 5;
        
        
        int drawX = midX - w / 2;
        int drawY = midY - drawH / 2;

        
        int shiftX = 0;
        // Types 8, 10 and 11 draw 2 px further right; type 9 does not.
        if((cells[dot][INDEX_TYPE] == 8) || (cells[dot][INDEX_TYPE] == 10) || (cells[dot][INDEX_TYPE] == 11))
        {
            shiftX = 2;
        }

        // the sprite sheet holds four frames side by side
        g.setClip(drawX + shiftX, drawY, w, drawH);
        // The sheet is shifted left by frame % 4 frame widths so only that frame falls inside the
        // clip. With w = 12, frame 6 draws the sheet 24 px left of drawX.
        g.drawImage(dotImage, drawX - frame % 4 * w + shiftX, drawY, 0);

        
        // Restores the full 360 by 360 area. Keeping the one-frame clip would cut off everything
        // drawn afterwards.
        g.setClip(0, 0, 360, 360);
    }

    private final int emitterFrame(int dot)
    {
        // Types 8 to 11 each pair with one isCharged argument (4 down to 1) and one column (15
        // down to 12). The bobbing offset applies only when the cell is not charged and that
        // column is non-zero. Every other case gives 0.
        switch(cells[dot][INDEX_TYPE])
        {
            case 8:
                if((this.isCharged(dot, 4)) || (cells[dot][15] == 0))
                {
                    break;
                }
                return game.frameCounter / 2;

            case 9:
                if((this.isCharged(dot, 3)) || (cells[dot][14] == 0))
                {
                    break;
                }
                return game.frameCounter / 2;

            case 10:
                if((this.isCharged(dot, 2)) || (cells[dot][13] == 0))
                {
                    break;
                }
                return game.frameCounter / 2;

            case 11:
                if((this.isCharged(dot, 1)) || (cells[dot][12] == 0))
                {
                    break;
                }
                return game.frameCounter / 2;

            default:
                break;
        }
        return 0;
    }

    private final void drawHand(javax.microedition.lcdui.Graphics g, int x, int y)
    {
        
        int offsetX = 0;
        int offsetY = 0;
        // Anchors are sums of Graphics flags: 20 is TOP|LEFT, 24 TOP|RIGHT, 36 BOTTOM|LEFT, 40
        // BOTTOM|RIGHT. 180 is the middle of the 360 px area. A point on a centre line that fails
        // the first three tests lands in the last branch.
        int anchor;
        int orientation;
        
        // pick the screen quadrant the bubble points into
        if((x < 180) && (y < 180))
        {
            anchor = 20;
            orientation = 2;
        } else
        if((x > 180) && (y <= 180))
        {
            anchor = 24;
            orientation = 3;
        } else
        if((x <= 180) && (y > 180))
        {
            anchor = 36;
            orientation = 0;
        } else
        {
            anchor = 40;
            orientation = 1;
        }

        // bob phase runs 0..3 and back to 0
        int period = 7;
        // Frame 12 gives 12 % 7 = 5, which folds to phase 1. Phase 0 shows on two frames in a row,
        // at 6 and at the next 0.
        int phase = game.frameCounter % period;
        switch(phase)
        {
            case 4:
            case 5:
            case 6:
                phase = 6 - phase;
                break;

        }
        // Each phase moves the bubble 2 px diagonally away from its anchor corner, toward the
        // middle of the screen, up to 6 px at phase 3.
        switch(anchor)
        {
            case 20:
                if(phase == 0)
                {
                    offsetX = 0;
                    offsetY = 0;
                } else
                if(phase == 1)
                {
                    offsetX = 2;
                    offsetY = 2;
                } else
                if(phase == 2)
                {
                    offsetX = 4;
                    offsetY = 4;
                } else
                if(phase == 3)
                {
                    offsetX = 6;
                    offsetY = 6;
                }
                break;

            case 24:
                if(phase == 0)
                {
                    offsetX = 0;
                    offsetY = 0;
                } else
                if(phase == 1)
                {
                    offsetX = -2;
                    offsetY = 2;
                } else
                if(phase == 2)
                {
                    offsetX = -4;
                    offsetY = 4;
                } else
                if(phase == 3)
                {
                    offsetX = -6;
                    offsetY = 6;
                }
                break;

            case 36:
                if(phase == 0)
                {
                    offsetX = 0;
                    offsetY = 0;
                } else
                if(phase == 1)
                {
                    offsetX = 2;
                    offsetY = -2;
                } else
                if(phase == 2)
                {
                    offsetX = 4;
                    offsetY = -4;
                } else
                if(phase == 3)
                {
                    offsetX = 6;
                    offsetY = -6;
                }
                break;

            case 40:
                if(phase == 0)
                {
                    offsetX = 0;
                    offsetY = 0;
                } else
                if(phase == 1)
                {
                    offsetX = -2;
                    offsetY = -2;
                } else
                if(phase == 2)
                {
                    offsetX = -4;
                    offsetY = -4;
                } else
                if(phase == 3)
                {
                    offsetX = -6;
                    offsetY = -6;
                }
                break;

        }
        g.drawImage(handImages[orientation], x + offsetX, y + offsetY, anchor);
    }

    private final void drawHandAtCell(javax.microedition.lcdui.Graphics g, int cell)
    {
        // The bubble is anchored at the cell centre, 10 px in from the cell's origin at cellSize2
        // = 21.
        int x = scrollOffsetX + cells[cell][1] + cellSize2 / 2;
        int y = scrollOffsetY + cells[cell][2] + cellSize2 / 2;
        
        
        int offsetX = 0;
        int offsetY = 0;
        int halfColumns = columns / 2;
        int halfRows = rows / 2;
        int anchor;
        int orientation;
        
        
        // Picks among the same four anchor and image pairs as drawHand, but by comparing the
        // cell index with half the column count and half the row count.
        if((cell <= halfColumns) && (cell <= halfRows))
        {
            anchor = 20;
            orientation = 2;
        } else
        if((cell > halfColumns) && (cell <= halfRows))
        {
            anchor = 24;
            orientation = 3;
        } else
        if((cell <= halfColumns) && (cell > halfRows))
        {
            anchor = 36;
            orientation = 0;
        } else
        {
            anchor = 40;
            orientation = 1;
        }

        // bob phase runs 0..3 and back to 0
        int period = 7;
        int phase = game.frameCounter % period;
        switch(phase)
        {
            case 4:
            case 5:
            case 6:
                phase = 6 - phase;
                break;

        }
        
        switch(anchor)
        {
            case 20:
                if(phase == 0)
                {
                    offsetX = 0;
                    offsetY = 0;
                } else
                if(phase == 1)
                {
                    offsetX = 2;
                    offsetY = 2;
                } else
                if(phase == 2)
                {
                    offsetX = 4;
                    offsetY = 4;
                } else
                if(phase == 3)
                {
                    offsetX = 6;
                    offsetY = 6;
                }
                break;

            case 24:
                if(phase == 0)
                {
                    offsetX = 0;
                    offsetY = 0;
                } else
                if(phase == 1)
                {
                    offsetX = -2;
                    offsetY = 2;
                } else
                if(phase == 2)
                {
                    offsetX = -4;
                    offsetY = 4;
                } else
                if(phase == 3)
                {
                    offsetX = -6;
                    offsetY = 6;
                }
                break;

            case 36:
                if(phase == 0)
                {
                    offsetX = 0;
                    offsetY = 0;
                } else
                if(phase == 1)
                {
                    offsetX = 2;
                    offsetY = -2;
                } else
                if(phase == 2)
                {
                    offsetX = 4;
                    offsetY = -4;
                } else
                if(phase == 3)
                {
                    offsetX = 6;
                    offsetY = -6;
                }
                break;

            case 40:
                if(phase == 0)
                {
                    offsetX = 0;
                    offsetY = 0;
                } else
                if(phase == 1)
                {
                    offsetX = -2;
                    offsetY = -2;
                } else
                if(phase == 2)
                {
                    offsetX = -4;
                    offsetY = -4;
                } else
                if(phase == 3)
                {
                    offsetX = -6;
                    offsetY = -6;
                }
                break;

        }
        g.drawImage(handImages[orientation], x + offsetX, y + offsetY, anchor);
    }

    private final boolean isBasicTile(int dot)
    {
        // Basic tiles are types 1 to 7 and 82 to 84.
        if((cells[dot][INDEX_TYPE] >= 1) && (cells[dot][INDEX_TYPE] <= 7) || (cells[dot][INDEX_TYPE] >= 82) && (cells[dot][INDEX_TYPE] <= 84))
        {
            return true;
        } else
        {
            return false;
        }
    }

    private final int getArrowDirection(int dot)
    {
        if(cells[dot][INDEX_TYPE] == 36)
        {
            return 1;
        }
        if(cells[dot][INDEX_TYPE] == 37)
        {
            return 2;
        }
        if(cells[dot][INDEX_TYPE] == 38)
        {
            return 3;
        }
        if(cells[dot][INDEX_TYPE] == 39)
        {
            return 4;
        } else
        {
            return 0;
        }
    }

    private final void drawArrowMark(javax.microedition.lcdui.Graphics g, int x, int y, int type)
    {
        
        int offsetY = 0;
        
        
        if((type == 3) || (type == 4))
        {
            offsetY = -3;
        }
        // type must be 1 to 4. Anchor 3 is HCENTER|VCENTER. Types 3 and 4 sit 3 px higher.
        g.drawImage(singleImages[type - 1], x, y + offsetY, 3);
    }

    private final void drawArrowAt(javax.microedition.lcdui.Graphics g, int cell)
    {
        int x = scrollOffsetX + cells[cell][1] + cellSize2 / 2;
        int y = scrollOffsetY + cells[cell][2] + cellSize2 / 2;
        
        
        // Column 24 must be non-zero (see hasArrow), otherwise the image index is -1.
        int type = cells[cell][INDEX_ARROW_DIR];
        int offsetY = 0;
        
        
        // setArrowDirection turns directions 3 and 4 into type 2, so this 3 px lift matches
        // drawArrowMark's lift for those directions.
        if(cells[cell][INDEX_TYPE] == 2)
        {
            offsetY = -3;
        }
        g.drawImage(singleImages[type - 1], x, y + offsetY, 3);
    }

    private final boolean hasArrow(int dot)
    {
        if(cells[dot][INDEX_ARROW_DIR] != 0)
        {
            return true;
        } else
        {
            return false;
        }
    }

    private final void setArrowDirection(int dot)
    {
        // Column 24 must be written before column 0 is overwritten, since getArrowDirection reads
        // the arrow type from column 0. Types 36 and 37 become basic type 1, and 38 and 39 become
        // 2. Any other type gets direction 0 and keeps its type.
        cells[dot][INDEX_ARROW_DIR] = getArrowDirection(dot);
        if((cells[dot][INDEX_ARROW_DIR] == 1) || (cells[dot][INDEX_ARROW_DIR] == 2))
        {
            cells[dot][INDEX_TYPE] = 1;
        } else
        if((cells[dot][INDEX_ARROW_DIR] == 3) || (cells[dot][INDEX_ARROW_DIR] == 4))
        {
            cells[dot][INDEX_TYPE] = 2;
        }
    }

    private final int toArrowIndex(int type)
    {
        if(type == -1)
        {
            return 0;
        }
        // Gives the same code that toDirectionCode gives after setArrowDirection: 36 gives 3
        // either way, 37 gives 1, 38 gives 2, 39 gives 4. -1 means no cell.
        switch(cells[type][INDEX_TYPE])
        {
        case 37:
            return 1;

        case 38:
            return 2;

        case 36:
            return 3;

        case 39:
            return 4;

        default:
            return 0;
        }
    }

    private final int toDirectionCode(int type)
    {
        if(type == -1)
        {
            return 0;
        }
        switch(cells[type][INDEX_ARROW_DIR])
        {
        case 2:
            return 1;

        case 3:
            return 2;

        case 1:
            return 3;

        case 4:
            return 4;

        default:
            return 0;
        }
    }

    private final int toOppositeCode(int type)
    {
        // There is no -1 check here, so type must be a valid cell index.
        switch(cells[type][INDEX_ARROW_DIR])
        {
        case 2:
            return 3;

        case 3:
            return 4;

        case 1:
            return 1;

        case 4:
            return 2;

        default:
            return 0;
        }
    }

    private final boolean isSwapTile(int dot)
    {
        if((cells[dot][INDEX_TYPE] >= 47) && (cells[dot][INDEX_TYPE] <= 54))
        {
            return true;
        } else
        {
            return false;
        }
    }

    private final boolean isTransformed(int dot)
    {
        if(cells[dot][INDEX_STATE] == 2)
        {
            return true;
        } else
        {
            return false;
        }
    }

    private final void drawSwapIcon(javax.microedition.lcdui.Graphics g, int swapCell)
    {
        
        int x = cellCenterX(scanCell);
        int y = cellCenterY(scanCell) - 2;
        
        
        int type = cells[swapCell][INDEX_TYPE];
        // Type 3 uses image 0, so the type here must be at least 3.
        int imgIdx = type - 3;
        g.drawImage(bangshouImages[imgIdx], x, y, 3);
    }

    private final void applySwap(int dot)
    {
        // The flag is set before the switch because isSwapTile reads column 0, which the switch
        // overwrites. Each swap type leaves one basic type in column 0 and the other in column 25;
        // 53, for example, becomes 3 with 6 held back. swapTypes then exchanges the two. Types
        // that are not swap tiles are unchanged.
        if(isSwapTile(dot))
        {
            cells[dot][INDEX_STATE] = 2;
        }
        switch(cells[dot][INDEX_TYPE])
        {
        case 49:
            cells[dot][INDEX_TYPE] = 4;
            cells[dot][25] = 5;
            break;

        case 50:
            cells[dot][INDEX_TYPE] = 5;
            cells[dot][25] = 4;
            break;

        case 48:
            cells[dot][INDEX_TYPE] = 3;
            cells[dot][25] = 4;
            break;

        case 47:
            cells[dot][INDEX_TYPE] = 4;
            cells[dot][25] = 3;
            break;

        case 51:
            cells[dot][INDEX_TYPE] = 5;
            cells[dot][25] = 6;
            break;

        case 52:
            cells[dot][INDEX_TYPE] = 6;
            cells[dot][25] = 5;
            break;

        case 53:
            cells[dot][INDEX_TYPE] = 3;
            cells[dot][25] = 6;
            break;

        case 54:
            cells[dot][INDEX_TYPE] = 6;
            cells[dot][25] = 3;
            break;

        }
    }

    private final void swapTypes(int dot)
    {
        int tmp = cells[dot][INDEX_TYPE];
        cells[dot][INDEX_TYPE] = cells[dot][25];
        cells[dot][25] = tmp;
    }

    private final boolean isHiddenTile(int dot)
    {
        if((cells[dot][INDEX_TYPE] >= 40) && (cells[dot][INDEX_TYPE] <= 46))
        {
            return true;
        } else
        {
            return false;
        }
    }

    private final boolean isHidden(int dot)
    {
        if(cells[dot][INDEX_STATE] == 4)
        {
            return true;
        } else
        {
            return false;
        }
    }

    private final void clearState(int dot)
    {
        // Column 23 holds one state at a time (2 transformed, 4 hidden, 5 locked, 6 paired), so
        // this clears whichever one was set.
        cells[dot][INDEX_STATE] = 0;
    }

    private final void markHidden(int dot)
    {
        cells[dot][INDEX_STATE] = 4;
        // Hover types 40 to 46 become basic types 1 to 7; 42 becomes 3.
        cells[dot][INDEX_TYPE] -= 39;
    }

    private final void drawCellEffect(javax.microedition.lcdui.Graphics g, int cell)
    {
        
        int x = cellCenterX(cell);
        int y = cellCenterY(cell);
        
        
        int offsetY = 0;
        if(cells[cell][INDEX_TYPE] == 2)
        {
            offsetY = -3;
        }
        starSprite.drawFrame(g, x, y + offsetY, game.frameCounter % 5);
    }

    private final void startEffect(int x, int y)
    {
        burstSprite.setAction(1, 1, true);
        burstX = x;
        burstY = y;
    }

    private final void drawEffect(javax.microedition.lcdui.Graphics g)
    {
        burstSprite.draw(g, burstX, burstY);
    }

    private final boolean isSlowTile(int dot)
    {
        if((cells[dot][INDEX_TYPE] == 55) || (cells[dot][INDEX_TYPE] == 56))
        {
            return true;
        } else
        {
            return false;
        }
    }

    private final boolean isLocked(int dot)
    {
        if(cells[dot][INDEX_STATE] == 5)
        {
            return true;
        } else
        {
            return false;
        }
    }

    private final void lockCell(int dot)
    {
        // Special types 55 and 56 become 1 and 2.
        cells[dot][INDEX_TYPE] -= 54;
        cells[dot][INDEX_STATE] = 5;
    }

    private final void resetPairSlots()
    {
        pairCells = null;
        // There are ten slots, one per digit: marker kinds 63 to 72 and pair kinds 90 to 99 both
        // map to 0 to 9. Column 0 holds the marker cell and column 1 the pair cell. An entry never
        // filled reads 0, the same as cell 0.
        pairCells = new int[10][2];
    }

    private final void markPaired(int dot)
    {
        if(isPairTile(dot))
        {
            cells[dot][INDEX_STATE] = 6;
        }
        // Column 25 is set for any type. For pair types 59 to 62 it becomes 8 to 11, the range
        // that drawPairIcon and the direction getters read.
        cells[dot][25] = cells[dot][INDEX_TYPE];
        cells[dot][25] -= 51;
    }

    private final void drawPairIcon(javax.microedition.lcdui.Graphics g, int dot)
    {
        
        int type = cells[dot][25];
        
        int x = cellLeft(dot);
        
        int y = cellTop(dot);
        
        int cx = x + cellSize2 / 2;
        int cy = y + cellSize2 / 2;
        
        
        // Values 8 to 11 select emitterImages 1 to 4. Pair type 61 is stored as 10 and shows
        // emitterImages[3].
        switch(type)
        {
            case 8:
                g.drawImage(emitterImages[1], cx, cy, 3);
                break;

            case 9:
                g.drawImage(emitterImages[2], cx, cy, 3);
                break;

            case 10:
                g.drawImage(emitterImages[3], cx, cy, 3);
                break;

            case 11:
                g.drawImage(emitterImages[4], cx, cy, 3);
                break;

        }
        
        
        // The digit image is the pair kind minus 90 or, failing that, the marker kind minus 63. A
        // cell with neither kind gives index -63.
        int pairKind = getPairKind(dot);
        if(pairKind == 0)
        {
            int markerKind = getMarkerKind(dot);
            pairKind = markerKind - 63;
        } else
        {
            pairKind -= 90;
        }
        g.drawImage(pairNumberImages[pairKind], cx, cy, 3);
    }

    private final void registerPair(int dot)
    {
        // Only paired cells register. Marker cells fill column 0 of their slot and pair cells fill
        // column 1, so marker 65 and pair 92 share slot 2. A paired cell with neither grid kind
        // would index slot -63.
        if(!isPaired(dot))
        {
            return;
        }
        int pairKind = getPairKind(dot);
        if(pairKind == 0)
        {
            int markerKind = getMarkerKind(dot);
            int idx = markerKind - 63;
            pairCells[idx][0] = dot;
        } else
        {
            pairCells[pairKind - 90][1] = dot;
        }
    }

    private final boolean isPairTile(int dot)
    {
        if((cells[dot][INDEX_TYPE] >= 59) && (cells[dot][INDEX_TYPE] <= 62))
        {
            return true;
        } else
        {
            return false;
        }
    }

    private final boolean isPaired(int dot)
    {
        if(cells[dot][INDEX_STATE] == 6)
        {
            return true;
        } else
        {
            return false;
        }
    }

    private final int gridValueAt(int r, int c)
    {
        // With no grid loaded every cell reads 0, so no cell has a marker kind, a pair kind or a
        // special value.
        if(specialGrid == null)
        {
            return 0;
        } else
        {
            return specialGrid[r][c];
        }
    }

    private final int gridValueOfIndex(int index)
    {
        
        // Indexes are row-major: with 8 columns, index 19 is row 2, column 3.
        int value = gridValueAt(index / columns, index % columns);
        return value;
        
    }

    private final int getPairKind(int dot)
    {
        
        int value = gridValueAt(dot / columns, dot % columns);
        
        if((value >= 90) && (value <= 99))
        {
            return value;
        } else
        {
            return 0;
        }
    }

    private final int getMarkerKind(int dot)
    {
        if(dot == -1)
        {
            return 0;
        }
        int value = gridValueAt(dot / columns, dot % columns);
        
        if((value >= 63) && (value <= 72))
        {
            return value;
        } else
        {
            return 0;
        }
    }

    private final int getMarkerDirection(int dot)
    {
        if(getMarkerKind(dot) == 0)
        {
            return -1;
        }
        // Uses the same mapping as the isCharged arguments in emitterFrame: 11 gives 1, down to 8
        // giving 4. Returns -1 when the cell has no marker kind or column 25 is outside 8 to 11.
        switch(cells[dot][25])
        {
        case 11:
            return 1;

        case 10:
            return 2;

        case 9:
            return 3;

        case 8:
            return 4;
        }
        return -1;
    }

    private final int getPairDirection(int dot)
    {
        if(getPairKind(dot) == 0)
        {
            return -1;
        }
        switch(cells[dot][25])
        {
        case 11:
            return 1;
            
        case 10:
            return 2;
            
        case 9:
            return 3;

        case 8:
            return 4;
        }
        return -1;
    }

    /**
     * Only a marker-side cell has a partner: the pair cell registered in the same slot.
     * registerPair must have run for both cells first.
     */
    private final int getPairPartner(int dot)
    {
        if(!isPaired(dot))
        {
            return -1;
        }
        int pairKind = getPairKind(dot);
        if(pairKind == 0)
        {
        int markerKind = getMarkerKind(dot);
        int idx = markerKind - 63;
        
        int partner = pairCells[idx][1];
        return partner;
        } else
        {
            return -1;
        }
    }

    private final int wrapCodeAt(int r, int c)
    {
        if(specialGrid == null)
        {
            return 0;
        }
        int value = specialGrid[r][c];
        // Passes through only 100 and 73 to 76, the values setWrapCode works with; everything
        // else reads 0.
        switch(value)
        {
            case 100:
                return 100;

            case 73:
                return 73;

            case 74:
                return 74;

            case 75:
                return 75;

            case 76:
                return 76;

        }
        return 0;
    }

    private final boolean isWrapCell(int slot)
    {
        if(cells[slot][35] == 3)
        {
            return true;
        }
        return false;
    }

    private final int getWrapCode(int slot)
    {
        // The target counts only while column 35 is 3; otherwise this returns 0.
        if(cells[slot][35] != 3)
        {
            return 0;
        }
        return cells[slot][54];
    }

    /**
     * Does nothing unless the cell touches at least one open edge. Otherwise it marks the cell as
     * a wrap cell (column 35 = 3) and marks its partner or partners too.
     */
    private final void setWrapCode(int slot, int value)
    {
        if(!isLeftColumnOpen(slot) && !isRightColumnOpen(slot) && !isTopRow(slot) && !isBottomRow(slot))
        {
            return;
        }
        // The target must be stored before any getWrapPartners call below, because getWrapPartners
        // reads cells[slot][54] to pick the partner it returns.
        cells[slot][35] = 3;
        cells[slot][54] = value;
        // With 100, each open edge's wrap partner gets the value that points back here. A partner
        // already at 100 is left as it is.
        if(value == 100)
        {
            int partner1 = 0;
            if(isLeftColumnOpen(slot))
            {
                partner1 = getWrapPartners(slot)[0];
                if(getWrapCode(partner1) != 100)
                {
                    cells[partner1][35] = 3;
                    cells[partner1][54] = 74;
                }
            }
            if(isRightColumnOpen(slot))
            {
                partner1 = getWrapPartners(slot)[0];
                if(getWrapCode(partner1) != 100)
                {
                    cells[partner1][35] = 3;
                    cells[partner1][54] = 76;
                }
            }
            if(isTopRow(slot))
            {
                partner1 = getWrapPartners(slot)[1];
                if(getWrapCode(partner1) != 100)
                {
                    cells[partner1][35] = 3;
                    cells[partner1][54] = 75;
                }
            }
            if(isBottomRow(slot))
            {
                partner1 = getWrapPartners(slot)[1];
                if(getWrapCode(partner1) != 100)
                {
                    cells[partner1][35] = 3;
                    cells[partner1][54] = 73;
                }
            }
        } else
        {
            // 73 pairs with 75 and 74 with 76, so the partner's value leads back to this cell
            // through getWrapPartners.
            int neighborVal = 0;
            switch(value)
            {
                default:
                    break;
    
                case 73:
                    neighborVal = 75;
                    break;
    
                case 74:
                    neighborVal = 76;
                    break;
    
                case 75:
                    neighborVal = 73;
                    break;
    
                case 76:
                    neighborVal = 74;
                    break;
            }
            int partner1 = getWrapPartners(slot)[0];
            cells[partner1][35] = 3;
            cells[partner1][54] = neighborVal;
        }
    }

    /**
     * Returns the wrap-around partner on the far side of the board. For 100 it gives {horizontal
     * partner, vertical partner}; for 73 to 76 only element 0 is used. With 8 columns and 10 rows,
     * leftOffset is 7 and upOffset is 72, so corner cell 0 pairs with 7 and 72.
     */
    private final int[] getWrapPartners(int slot)
    {
        
        int value = cells[slot][54];
        if(value == 100)
        {
            int leftOffset = columns - 1;
            // (rows - 2) * columns + columns equals (rows - 1) * columns, the distance from a
            // top-row cell to the bottom-row cell in the same column.
            int upOffset = (rows - 2) * columns + columns;
            if(isLeftColumnOpen(slot) && isTopRow(slot))
            {
                return new int[] {
                    slot + leftOffset, slot + upOffset
                };
            }
            if(isRightColumnOpen(slot) && isTopRow(slot))
            {
                return new int[] {
                    slot - leftOffset, slot + upOffset
                };
            }
            if(isLeftColumnOpen(slot) && isBottomRow(slot))
            {
                return new int[] {
                    slot + leftOffset, slot - upOffset
                };
            }
            if(isRightColumnOpen(slot) && isBottomRow(slot))
            {
                return new int[] {
                    slot - leftOffset, slot - upOffset
                };
            }
        }
        int offset = 0;
        switch(value)
        {
        case 74:
        case 76:
            offset = columns - 1;
            break;

        case 73:
        case 75:
            offset = (rows - 2) * columns + columns;
            break;
        }
        // Each of 73 to 76 leads back to the cell that wrote it. 74 and 75 step backward and 73
        // and 76 step forward, so a value setWrapCode writes on a partner points to the original
        // cell.
        switch(value)
        {
        case 74:
        case 75:
            return (new int[] {
                slot - offset, 0
            });

        case 73:
        case 76:
            return (new int[] {
                slot + offset, 0
            });
        }
        // A value of 100 on a cell that is not a corner, or any value outside 73 to 76, ends here.
        return (new int[] {
            0, 0
        });
    }


    /** 绘制格子周围的方向箭头 */
    private void drawWrapArrows(Graphics graphics, int i) {
        int arrow = 0;
        // The value 100 shows every legal move. Values 73 to 76 show one arrow for up, right, down
        // or left, matching arrowImages 0, 1, 2 and 3. Any other value draws arrowImages[0] at the
        // centre.
        if (cells[i][54] == 100) {
            if (canMoveUp(i)) {
                int centerX = cellCenterX(i);
                int top = cellCenterY(i) - cellSize2;
                graphics.drawImage(this.wrapArrowImages[0], centerX, top, 3);
            }
            if (canMoveDown(i)) {
                int centerX = cellCenterX(i);
                int bottom = cellCenterY(i) + cellSize2;
                graphics.drawImage(this.wrapArrowImages[2], centerX, bottom, 3);
            }
            if (canMoveLeft(i)) {
                int centerX = cellCenterX(i);
                int centerY = cellCenterY(i);
                int left = centerX - cellSize2;
                graphics.drawImage(this.wrapArrowImages[3], left, centerY, 3);
            }
            if (canMoveRight(i)) {
                int centerX = cellCenterX(i);
                int centerY = cellCenterY(i);
                int right = centerX + cellSize2;
                graphics.drawImage(this.wrapArrowImages[1], right, centerY, 3);
                return;
            }
        } else {
            int centerX = cellCenterX(i);
            int centerY = cellCenterY(i);
            switch (cells[i][54]) {
                case 73:
                    centerY -= cellSize2;
                    arrow = 0;
                    break;
                case 74:
                    centerX += cellSize2;
                    arrow = 1;
                    break;
                case 75:
                    centerY += cellSize2;
                    arrow = 2;
                    break;
                case 76:
                    centerX -= cellSize2;
                    arrow = 3;
                    break;
                default:
                    break;
            }
            graphics.setClip(0, 0, 360, 360);
            graphics.drawImage(this.wrapArrowImages[arrow], centerX, centerY, 3);
        }
    }

    // Wrap code 100 links every board edge the cell lies on to the opposite edge (getNeighbor).
    private boolean canMoveUp(int i) {
        return isTopRow(i);
    }

    private boolean canMoveDown(int i) {
        return isBottomRow(i);
    }

    private boolean canMoveLeft(int i) {
        return isLeftColumn(i);
    }

    private boolean canMoveRight(int i) {
        return isRightColumn(i);
    }

    /**
     * cells[i][1] and [2] are offsets from the board origin.
     */
    private int cellLeft(int i) {
        return scrollOffsetX + cells[i][1];
    }

    private int cellTop(int i) {
        return scrollOffsetY + cells[i][2];
    }

    private int cellCenterX(int i) {
        // With cellSize 21 the half-size is 10, because of integer division.
        return cellLeft(i) + cellSize2 / 2;
    }

    private int cellCenterY(int i) {
        return cellTop(i) + cellSize2 / 2;
    }

    private static void fillArea(Graphics graphics, int x1, int y1, int x2, int y2) {
        // This skips empty or inverted rectangles, so callers may pass edges that have crossed.
        if (x2 > x1 && y2 > y1) {
            graphics.fillRect(x1, y1, x2 - x1, y2 - y1);
            return;
        }
    }

    private void resetMeteors() {
        for (int i = 0; i < meteors.length; i++) {
            meteors[i][0] = 1;
            meteors[i][13] = -1;
        }
    }

    private int[][] initMeteors() {
        int height = meteorImage.getHeight();
        resetCellPool();
        for (int i = 0; i < meteors.length; i++) {
            // The pool gives each of the 5 meteors a different cell, as long as fewer than 80 are
            // taken.
            int cell = takeRandomCell();
            meteors[i][13] = cell;
            meteors[i][3] = cellLeft(cell);
            meteors[i][4] = cellTop(cell);
            // Meteors start fully above the screen, at -height, within cellSize of the target's x.
            // All three trail points start at the spawn point.
            meteors[i][1] = GameCanvas.randomInt(meteors[i][3] - cellSize2, meteors[i][3] + cellSize2);
            meteors[i][2] = -height;
            meteors[i][7] = meteors[i][1];
            meteors[i][8] = -height;
            meteors[i][9] = meteors[i][1];
            meteors[i][10] = -height;
            meteors[i][11] = meteors[i][1];
            meteors[i][12] = -height;
            meteors[i][5] = (meteors[i][3] - meteors[i][1]) / 20;
            meteors[i][6] = GameCanvas.randomInt(3, 6);
        }
        return meteors;
    }

    private boolean meteorLanded(int i) {
        if (meteors[i][0] == 0) {
            return false;
        }
        // Landing needs both coordinates exactly on the target. Landing sets cells[cell][43] and
        // plays the meteor sprite action.
        if (meteors[i][1] == meteors[i][3] && meteors[i][2] == meteors[i][4]) {
            int cell = meteors[i][13];
            cells[cell][43] = 1;
            bombSprite.setAction(0, 1, true);
            return true;
        }
        return false;
    }

    private boolean allMeteorsDone() {
        for (int i = 0; i < meteors.length; i++) {
            if (meteors[i][0] != 0) {
                return false;
            }
        }
        return true;
    }

    private void moveMeteor(int i) {
        if (meteors[i][0] == 0) {
            return;
        }
        int speed = meteors[i][6];
        if (meteors[i][1] < meteors[i][3]) {
            meteors[i][1] += 2;
        } else if (meteors[i][1] > meteors[i][3]) {
            meteors[i][1] -= 2;
        }
        // Snapping when within 2 px makes x reach the target exactly, which meteorLanded needs.
        if (Math.abs(meteors[i][3] - meteors[i][1]) <= 2) {
            meteors[i][1] = meteors[i][3];
        }
        if (meteors[i][2] < meteors[i][4]) {
            meteors[i][2] += speed;
        } else if (meteors[i][2] > meteors[i][4]) {
            meteors[i][2] -= speed;
        }
        // Snapping when within one step lets y land exactly on the target, so the equality test in
        // meteorLanded fires. For example, with target 100, y 95 and speed 6, y goes to 101 and
        // then snaps to 100 instead of swinging back and forth.
        if (Math.abs(meteors[i][4] - meteors[i][2]) <= speed) {
            meteors[i][2] = meteors[i][4];
        }
    }

    /** 每 4 帧把拖尾位置后移一格 */
    private void updateTrail(int i) {
        int hidden = -meteorImage.getHeight();
        // Trail slots are written oldest first, so each copy reads values from before this tick. A
        // y still at -height marks a point that has not left the spawn height.
        if (game.frameCounter % 4 == 0) {
            if (meteors[i][10] != hidden) {
                meteors[i][11] = meteors[i][9];
                meteors[i][12] = meteors[i][10];
            }
            if (meteors[i][8] != hidden) {
                meteors[i][9] = meteors[i][7];
                meteors[i][10] = meteors[i][8];
            }
            if (meteors[i][2] != hidden) {
                meteors[i][7] = meteors[i][1];
                meteors[i][8] = meteors[i][2];
            }
        }
    }

    private void updateMeteors() {
        for (int i = 0; i < meteors.length; i++) {
            if (meteors[i][0] != 0) {
                updateTrail(i);
                moveMeteor(i);
                if (meteorLanded(i)) {
                    meteors[i][0] = 0;
                }
            }
        }
    }

    private void drawMeteor(Graphics graphics, int i) {
        int frameWidth = meteorImage.getWidth() / 4;
        int height = meteorImage.getHeight();
        for (int trail = 2; trail > -1; trail--) {
            // The image is a strip of 4 frames. Clipping to one frame width and shifting the image
            // left by trail * frameWidth shows frame `trail`. The oldest point is drawn first so
            // the head, frame 0, ends up on top.
            graphics.setClip(meteors[i][7 + 2 * trail], meteors[i][8 + 2 * trail], frameWidth, height);
            graphics.drawImage(meteorImage, meteors[i][7 + 2 * trail] - trail * frameWidth, meteors[i][8 + 2 * trail], 0);
        }
        graphics.setClip(meteors[i][1], meteors[i][2], frameWidth, height);
        graphics.drawImage(meteorImage, meteors[i][1], meteors[i][2], 0);
    }

    private void drawMeteors(Graphics graphics) {
        for (int i = 0; i < meteors.length; i++) {
            if (meteors[i][0] != 0) {
                drawMeteor(graphics, i);
            }
        }
    }

    /** 以格子为中心绘制聚光，其余区域涂黑 */
    private void drawSpotlight(Graphics graphics, int i) {
        int centerX = cellCenterX(i);
        int centerY = cellCenterY(i);
        int left = centerX - spotlightImage.getWidth() / 2;
        int top = centerY - spotlightImage.getHeight() / 2;
        graphics.setColor(0);
        // With cellSize 21 this is 90 - 31 - 4 = 55 plus the panel height. Everything above that
        // line is left undrawn.
        int clipTop = 90 - cellSize2 * 3 / 2 - 4 + uiImages[1].getHeight();
        graphics.setClip(0, clipTop, 360, 360);
        graphics.drawImage(spotlightImage, left, top, 0);
        // These four fills blacken the screen around the spotlight image. fillArea skips the sides
        // where the image reaches past the screen edge.
        fillArea(graphics, 0, clipTop, 360, top);
        fillArea(graphics, 0, top + spotlightImage.getHeight(), 360, 360);
        fillArea(graphics, 0, top, left, top + spotlightImage.getHeight());
        fillArea(graphics, left + spotlightImage.getWidth(), top, 360, 360);
        graphics.setClip(0, 0, 360, 360);
    }

    private void centerBannerY() {
        bannerY = (360 - bannerImage.getHeight()) / 2;
    }

    private void setBannerStart(int i) {
        switch (i) {
            case 1:
                bannerX = 360;
                return;
            case 2:
                bannerX = (360 - bannerImage.getWidth()) / 2;
                break;
            default:
                break;
        }
    }

    private void setBannerTarget(int i) {
        switch (i) {
            case 1:
                bannerTargetX = (360 - bannerImage.getWidth()) / 2;
                return;
            case 2:
                bannerTargetX = -bannerImage.getWidth();
                break;
            default:
                break;
        }
    }

    private void moveBanner() {
        // This halves the remaining distance each frame, so 360 toward 100 goes 230, 165, 133 and
        // so on. Integer division stops once the gap is 1 px, so the banner may rest one pixel
        // short of its target.
        bannerX += (bannerTargetX - bannerX) / 2;
    }

    private void showBanner(int i) {
        bannerVisible = true;
        setBannerStart(i);
        setBannerTarget(i);
    }

    private void hideBanner() {
        bannerVisible = false;
    }

    private void resetBossTimer() {
        bossTimer = 0;
        attackFrame = 0;
    }

    private void drawAim(Graphics graphics) {
        bossSprite.drawFrame(graphics, aimX, aimY, attackFrame);
    }

    private void resetCellPool() {
        for (int i = 0; i < cellPool.length; i++) {
            cellPool[i] = i;
        }
        poolSize = cellPool.length;
    }

    private void removeFromPool(int i) {
        if (i >= 0 && i <= poolSize) {
            // Later entries shift down one place to close the gap, so the order of the pool is
            // kept.
            for (int next = i + 1; next < poolSize; next++) {
                cellPool[next - 1] = cellPool[next];
            }
            poolSize--;
            return;
        }
    }

    private int takeFromPool(int i) {
        if (i >= 0 && i <= poolSize) {
            int cell = cellPool[i];
            removeFromPool(i);
            return cell;
        }
        // -1 means the index was out of range. hitCell ignores it.
        return -1;
    }

    /** 从池中随机取出一个不重复的格子 */
    private int takeRandomCell() {
        // Taken cells leave the pool, so repeated calls give distinct cells until resetCellPool.
        return takeFromPool(GameCanvas.randomInt(0, poolSize - 1));
    }

    private void resetAim() {
        // The aim starts below the 360 px screen and eases up from there.
        aimX = 180;
        aimY = 380;
    }

    private void setAimTarget(int mode, int cell) {
        if (mode == 1) {
            aimTargetX = 180;
            aimTargetY = 180;
            return;
        }
        if (mode == 2) {
            aimTargetX = cellCenterX(cell);
            aimTargetY = cellCenterY(cell);
        }
    }

    private void moveAim() {
        // This eases toward the target in the same way as moveBanner and can also stop up to 1 px
        // short.
        aimX += (aimTargetX - aimX) / 2;
        aimY += (aimTargetY - aimY) / 2;
    }

    private boolean isCellHit(int i) {
        if (cells[i][36] > 0) {
            return true;
        }
        return false;
    }

    private void drawHitMarker(Graphics graphics, int i) {
        int centerX = cellCenterX(i);
        int top = cellCenterY(i) - 2;
        // The marker blinks: it is visible 8 ticks out of every 10.
        if (game.frameCounter % 10 < 8) {
            graphics.drawImage(brokenTileImages[0], centerX, top, 3);
        }
    }

    private void drawHitAnimation(Graphics graphics, int i) {
        int x = cellCenterX(i) + 4;
        int y = cellCenterY(i) - 4;
        int frame;
        // tick % 5 maps 0,1,2,3,4 to 0,1,2,1,0, a back-and-forth cycle over brokenTileImages[1..3].
        if ((frame = game.frameCounter % 5) == 3) {
            frame = 1;
        } else if (frame == 4) {
            frame = 0;
        }
        graphics.drawImage(brokenTileImages[1 + frame], x, y, 24);
        // The hit count set by hitCell (2) drops once per stepped frame, and isCellHit is true
        // while it is above zero.
        if (game.throttleReset && cells[i][36] > 0) {
            cells[i][36]--;
        }
    }

    private void hitCell(int i) {
        if (i == -1) {
            return;
        }
        // Only ordinary cells are hit. The -1 returned by an empty pool is ignored above.
        if (!isBlock(i) && !isFilledCrossing(i) && !isLocked(i) && !isEmptyGround(i)) {
            cells[i][36] = 2;
        }
    }

    private void initFlyers() {
        for (int i = 0; i < 5; i++) {
            flyers[i][0] = GameCanvas.randomInt(0, 4);
            // The flyers start 25 px apart, off the left edge.
            flyers[i][1] = -(i * 25);
            flyers[i][2] = 184;
        }
    }

    /**
     * Drawing also moves the flyers: 10 px right per call, even and odd flyers bobbing in opposite
     * phase, and the frame advancing every 4 ticks and wrapping after 4. Call it once per frame.
     */
    private void drawFlyers(Graphics graphics) {
        for (int i = 0; i < 5; i++) {
            flyers[i][1] += 10;
            if (i % 2 == 0) {
                if (game.frameCounter % 20 >= 10) {
                    flyers[i][2]--;
                } else {
                    flyers[i][2]++;
                }
            } else if (game.frameCounter % 20 < 10) {
                flyers[i][2]--;
            } else {
                flyers[i][2]++;
            }
            if (game.frameCounter % 4 == 0) {
                flyers[i][0]++;
            }
            if (flyers[i][0] > 4) {
                flyers[i][0] = 0;
            }
            graphics.drawImage(glowImages[flyers[i][0]], flyers[i][1], flyers[i][2], 3);
        }
    }

    private void markDrop(int i) {
        cells[i][47] = 1;
        startWobble(i);
        setWobblePeak(i, cellSize2 * 2 / 3);
    }

    private boolean hasBallDrop(int i) {
        if (cells[i][47] > 0) {
            return true;
        }
        return false;
    }

    private int pickDropCell() {
        int cell = GameCanvas.randomInt(0, 79);
        // This is a single random try with no retry. It returns -1 unless it lands on an obstacle
        // that is not yet marked.
        if (isBlock(cell) && !hasBallDrop(cell)) {
            return cell;
        }
        return -1;
    }

    private void resetDropY(int i) {
        cells[i][48] = 0;
    }

    private boolean advanceDrop(int i) {
        int centerY = cellCenterY(i);
        if (cells[i][48] == centerY) {
            return true;
        }
        // The drop falls cellSize per call and is clamped to the cell centre. The call returns
        // true only after it is already resting there.
        cells[i][48] += cellSize2;
        if (cells[i][48] >= centerY) {
            cells[i][48] = centerY;
        }
        return false;
    }

    private void drawDropLanding(Graphics graphics, int i, int frame) {
        int centerX = cellCenterX(i);
        int centerY = cellCenterY(i);
        int offset;
        // frame % 8 maps to 0,1,2,3,4,3,2,1, so the effect swings over 13 to 17 and back.
        switch (offset = frame % 8) {
            case 5:
                offset = 3;
                break;
            case 6:
                offset = 2;
                break;
            case 7:
                offset = 1;
                break;
            default:
                break;
        }
        dropSprite.drawFrame(graphics, centerX - 3, centerY + 5, 13 + offset);
    }

    private void drawDrop(Graphics graphics, int i) {
        int centerX = cellCenterX(i);
        int dropY = cells[i][48];
        dropSprite.draw(graphics, centerX, dropY);
    }

    /** 横向滚动的条纹背景 */
    private void drawStripes(Graphics graphics) {
        int width = bossAppearImage.getWidth();
        // Three extra tiles cover the scroll gap. stripeOffsets must hold at least count entries.
        int count = 360 / width + 3;
        int top = (360 - bossAppearImage.getHeight()) / 2;
        for (int i = 0; i < count; i++) {
            stripeOffsets[i] += cellSize2;
            graphics.drawImage(bossAppearImage, stripeOffsets[i], top, 0);
        }
        for (int i = 0; i < count; i++) {
            // A tile past the right edge is put one width left of its neighbour, with the last
            // tile wrapping to tile 0, which keeps the row continuous.
            if (stripeOffsets[i] > 360) {
                if (i == count - 1) {
                    stripeOffsets[i] = stripeOffsets[0] - width;
                } else {
                    stripeOffsets[i] = stripeOffsets[i + 1] - width;
                }
            }
        }
    }

    private void repeatMeteorAttack(Graphics graphics) {
        meteorAttack(graphics);
    }

    private void flyerAttack(Graphics graphics) {
        if (bossTimer > 640) {
            if (bossTimer == 641) {
                int cell;
                if ((cell = pickDropCell()) == -1) {
                    noDropTarget = 1;
                } else {
                    noDropTarget = 0;
                }
                if (noDropTarget != 0) {
                    initFlyers();
                    return;
                }
                markDrop(cell);
                resetDropY(cell);
            } else {
                // When a drop cell was found, the attack ends on the next tick. Only the path with
                // no target flies the flyers.
                if (noDropTarget == 0) {
                    resetBossTimer();
                    return;
                }
                drawFlyers(graphics);
                // Flyer 4 starts furthest left, at -100. Once it is past 380, every flyer has left
                // the 360 px screen.
                if (flyers[4][1] > 380) {
                    resetCellPool();
                    targetCells = new int[5];
                    for (int i = 0; i < 5; i++) {
                        int cell = takeRandomCell();
                        targetCells[i] = cell;
                    }
                    resetBossTimer();
                    for (int i = 0; i < targetCells.length; i++) {
                        hitCell(targetCells[i]);
                    }
                }
            }
        }
    }

    private void spotlightAttack(Graphics graphics) {
        if (bossTimer > 640) {
            if (bossTimer == 641) {
                attackRoll = GameCanvas.randomInt(1, 100);
                return;
            }
            if (attackRoll < 50) {
                drawSpotlight(graphics, cursor);
                // The spotlight stays for the ticks 642 to 800.
                if (bossTimer > 800) {
                    resetBossTimer();
                    return;
                }
            } else {
                // Tick 641 was spent on the roll, so in this branch the meteors launch one tick
                // later than in meteorAttack.
                if (bossTimer == 642) {
                    resetMeteors();
                    int[][] launched = initMeteors();
                    resetCellPool();
                    targetCells = new int[5];
                    for (int i = 0; i < 5; i++) {
                        targetCells[i] = launched[i][13];
                    }
                    return;
                }
                updateMeteors();
                drawMeteors(graphics);
                if (allMeteorsDone()) {
                    resetBossTimer();
                    for (int i = 0; i < targetCells.length; i++) {
                        hitCell(targetCells[i]);
                    }
                }
            }
        }
    }

    private void meteorAttack(Graphics graphics) {
        if (bossTimer > 640) {
            if (bossTimer == 641) {
                resetMeteors();
                int[][] launched = initMeteors();
                resetCellPool();
                targetCells = new int[5];
                for (int i = 0; i < 5; i++) {
                    targetCells[i] = launched[i][13];
                }
                return;
            }
            updateMeteors();
            drawMeteors(graphics);
            if (allMeteorsDone()) {
                resetBossTimer();
                for (int i = 0; i < targetCells.length; i++) {
                    hitCell(targetCells[i]);
                }
            }
        }
    }

    private void waveAttack(Graphics graphics) {
        if (bossTimer > 640) {
            if (bossTimer == 641) {
                bossSprite.setAction(0, 2, true);
                return;
            }
            if (bossTimer < 660) {
                bossSprite.draw(graphics, 180, 180);
                return;
            }
            // Targets are picked at 660 and hit on the next tick, 661.
            if (bossTimer == 660) {
                resetCellPool();
                targetCells = new int[5];
                for (int i = 0; i < 5; i++) {
                    int cell = takeRandomCell();
                    targetCells[i] = cell;
                }
                return;
            }
            resetBossTimer();
            for (int i = 0; i < targetCells.length; i++) {
                hitCell(targetCells[i]);
            }
        }
    }

    private void blastAttack(Graphics graphics) {
        if (bossTimer > 640) {
            if (bossTimer == 641) {
                attackRoll = GameCanvas.randomInt(1, 100);
                if (attackRoll < 50) {
                    resetCellPool();
                    targetCells = new int[5];
                    for (int i = 0; i < 5; i++) {
                        int cell = takeRandomCell();
                        targetCells[i] = cell;
                    }
                    bossSprite.setAction(1, 1, true);
                    attackDuration = 20;
                    return;
                }
                bossSprite.setAction(0, -1, true);
                attackDuration = 60;
                return;
            }
            // The first roll lasts 20 frames and the second lasts 60. In the 60-frame case,
            // addLife(-5) fires at 660, 680 and 700, which is -15 in total.
            if (bossTimer <= 640 + attackDuration) {
                if (attackRoll < 50) {
                    if (game.frameCounter % 2 == 0) {
                        attackFrame++;
                    }
                    for (int i = 0; i < 5; i++) {
                        int centerX = cellCenterX(targetCells[i]);
                        int centerY = cellCenterY(targetCells[i]);
                        // attackFrame rises every second tick, so at most 9 frames are shown
                        // before the 20-frame window ends.
                        if (attackFrame < 9) {
                            bossSprite.drawFrame(graphics, centerX, centerY, attackFrame);
                        }
                    }
                    return;
                }
                int centerX = cellCenterX(cursor);
                int centerY = cellCenterY(cursor);
                bossSprite.draw(graphics, centerX, centerY);
                if (bossTimer % 20 == 0) {
                    game.addLife(-5);
                }
                return;
            }
            resetBossTimer();
            if (attackRoll < 50) {
                for (int i = 0; i < targetCells.length; i++) {
                    hitCell(targetCells[i]);
                }
            }
        }
    }

    private void aimAttack(Graphics graphics) {
        if (bossTimer > 640) {
            if (bossTimer <= 672) {
                drawAim(graphics);
            }
            if (bossTimer < 660) {
                if (attackFrame < 3) {
                    attackFrame++;
                }
            } else if (bossTimer < 680 && attackFrame < 11) {
                attackFrame++;
            }
            moveAim();
            // The target is chosen only at 660. Until then the aim eases toward the screen centre
            // set at 640.
            if (bossTimer == 660) {
                int cell = GameCanvas.randomInt(0, 79);
                setAimTarget(2, cell);
                bossTargetCell = cell;
                return;
            }
            // When this runs, it hits getAdjacentCells of the chosen cell rather than the cell
            // alone.
            if (bossTimer > 672) {
                resetBossTimer();
                int[] adjacent = getAdjacentCells(bossTargetCell);
                for (int i = 0; i < adjacent.length; i++) {
                    hitCell(adjacent[i]);
                }
            }
        }
    }

    /** Boss 出场横幅与按类型分派的攻击 */
    private void updateBoss(Graphics graphics) {
        if (!boss) {
            return;
        }
        // The cycle only advances once introFrame exceeds introLength.
        if (introFrame > introLength) {
            bossTimer++;
        }
        // The boss cycle runs on bossTimer. The banner enters at 600 and leaves at 620, and it is
        // hidden at 640. The attack chosen below acts only from 641 on. Each attack ends by
        // calling resetBossTimer, which starts the cycle again.
        if (bossTimer > 600 && bossTimer <= 640) {
            graphics.drawImage(backdrop, 0, 0, 0);
        }
        if (bossTimer == 600) {
            showBanner(1);
            centerBannerY();
            System.out.println("bossInit");
            game.playMusic(10);
        } else if (bossTimer == 620) {
            showBanner(2);
        } else if (bossTimer == 640) {
            hideBanner();
            resetAim();
            setAimTarget(1, 0);
        }
        switch (game.gameScreen.chapterIndex) {
            case 0:
                aimAttack(graphics);
                break;
            case 1:
                blastAttack(graphics);
                break;
            case 2:
                waveAttack(graphics);
                break;
            case 3:
                meteorAttack(graphics);
                break;
            case 4:
                spotlightAttack(graphics);
                break;
            case 5:
                flyerAttack(graphics);
                break;
            case 6:
                repeatMeteorAttack(graphics);
                break;
            default:
                break;
        }
        // The banner is drawn after the attack, so it covers whatever the attack drew this frame.
        if (bannerVisible) {
            drawStripes(graphics);
            graphics.drawImage(bannerImage, bannerX, bannerY, 0);
            System.out.println(new StringBuffer().append("x=").append(bannerX).toString());
            System.out.println(new StringBuffer().append("y=").append(bannerY).toString());
            System.out.println(new StringBuffer().append("tx=").append(bannerTargetX).toString());
            moveBanner();
        }
    }

    private void startTimer(int i, int slot) {
        if (!sideTimersEnabled) {
            return;
        }
        // cells[i][38] is the flag that lets tickTimer count down any slot of this cell.
        cells[i][38] = 1;
        // With 6 seconds at 60 frames per second, the timer runs for 360 ticks.
        cells[i][slot + 38] = sideTimerSeconds * fillFrames;
    }

    private void clearSideWater(int i, int slot) {
        cells[i][slot + 7] = 0;
        cells[i][slot + 11] = 0;
    }

    private void tickTimer(int i, int slot) {
        if (!sideTimersEnabled) {
            return;
        }
        if (cells[i][38] > 0) {
            cells[i][slot + 38] -= flowSpeed;
            // On expiry the timer is set to -1 and the slot data at slot+7 and slot+11 is cleared.
            // isTimerRunning treats both 0 and -1 as stopped.
            if (cells[i][slot + 38] <= 0) {
                cells[i][slot + 38] = -1;
                clearSideWater(i, slot);
            }
        }
    }

    private boolean isTimerRunning(int i, int slot) {
        if (cells[i][slot + 38] > 0) {
            return true;
        }
        return false;
    }

    // Game board: loads levels from .lang resources and keeps the per-cell state and the links between cells.

	// Claim slots start at index 38 of a cell's record.
	private boolean claimCell(int cell, int slot) {
        // A board without sideTimersEnabled never claims. The slot is stored at 38 + slot. Only a
        // free (0) slot is claimed, and it is marked -2, which is what isClaimed tests.
        if (!sideTimersEnabled) {
            return false;
        }
        slot += 38;
        if (cells[cell][slot] == 0) {
            cells[cell][slot] = -2;
            return true;
        }
        return false;
    }

	private boolean isClaimed(int cell, int slot) {
		slot += 38;
		if (cells[cell][slot] == -2) {
			return true;
		}
		return false;
	}

	private boolean isMustPassTile(int cell) {
		int type;
		if ((type = cells[cell][INDEX_TYPE]) != TYPE_MUST_PASS_1 && type != TYPE_MUST_PASS_2) {
			return false;
		}
		return true;
	}

	private boolean isMustPass(int cell) {
		// A cell is a must-pass pipe once its state is STATE_MUST_PASS, which markMustPass sets.
		if (cells[cell][INDEX_STATE] == STATE_MUST_PASS) {
			return true;
		}
		return false;
	}

	/**
	 * The type drops by 56, so the must-pass types 57 and 58 become 1 and 2.
	 */
	private void markMustPass(int cell) {
		cells[cell][INDEX_STATE] = STATE_MUST_PASS;
		cells[cell][INDEX_TYPE] -= 56;

	}

	private void drawMustPassMark(Graphics graphics, int cell) {
        int x = cellCenterX(cell);
        int y = cellCenterY(cell);

        if (cells[cell][INDEX_TYPE] == 2) {
            y -= 3;
        }

        // Anchor 3 is HCENTER | VCENTER. Cells of type 2 draw the marker 3 pixels higher.
        graphics.drawImage(markerImage, x, y, 3);
    }

	/**
	 * The stream holds a short count, then that many modified-UTF strings. On IOException the
	 * result is null or partly filled with nulls.
	 */
	private String[] readStringArray(String path) {
		String[] result = null;
		try {
			DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));
			short count;
			result = new String[count = stream.readShort()];
			for (int k = 0; k < count; k++) {
				result[k] = stream.readUTF();
			}
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The path depends on the mode; for example, mode 1 with chapter 0 and stage 2 gives
	 * "/world/w1-3.lang". levelLines is cleared before gc so the old array can be collected. A
	 * RuntimeException leaves the board as parsed so far.
	 */
	private void loadLangFile() {
        try {
            levelLines = null;
            System.gc();
            String path = null;

            if (game.gameMode == GameCanvas.NORMAL) {
                path = new StringBuffer().append("/world/w").append(game.gameScreen.chapterIndex + 1).append("-").append(game.gameScreen.chapterLevel + 1).append(".lang").toString();
            } else if (game.gameMode == GameCanvas.ARCADE) {
                path = new StringBuffer().append("/arcad/a").append(game.gameScreen.arcadeIndex + 1).append(".lang").toString();
            } else if (game.gameMode == GameCanvas.SPEEDP) {
                path = "/classic/c1-1.lang";
            } else if (game.gameMode == GameCanvas.BOSS) {
                path = new StringBuffer().append("/bonus/b").append(game.gameScreen.bossSlot + 1).append(".lang").toString();
            }
            levelLines = readStringArray(path);
            parseLevel(levelLines);
            levelLines = null;
            return;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }
    }

	/**
	 * Two passes run here. The first scans for keys; the second reads grid rows from the recorded
	 * layer offsets, so layer blocks may sit anywhere in the file. A NumberFormatException stops
	 * parsing and keeps the fields set so far.
	 */
	private void parseLevel(String[] lines) {
		try {
			int width = 0;
			int height = 0;
			startAtFarEnd = false;
			int[][] parsed = null;
			int layer1Start = 0;
			int layer2Start = 0;
			int layer3Start = 0;
			int layer4Start = 0;
			
			for (int k = 0; k < lines.length; k++) {
				// Keys are matched literally against the level files, spelling included. Keys
				// tested with equals take their value from the next line. Keys tested with
				// startsWith carry it at the end of the same line.
				if (lines[k].equals("widht:")) {
					width = Integer.parseInt(lines[k + 1]);
				} else if (lines[k].equals("height:")) {
					// Width must already be read, because the grid is sized and columns set here.
					// scrollMode becomes 1 for more than 10 columns, else 2 for more than 8 rows,
					// else it keeps its previous value.
					height = Integer.parseInt(lines[k + 1]);
					rows = height;
					this.columns = width;
					parsed = new int[height][width];

					if (this.columns > 10) {
						scrollMode = 1;
					} else if (rows > 8) {
						scrollMode = 2;
					}
				} else if (lines[k].equals("toward:")) {
					// This only takes effect when an earlier size line set scrollMode.
					if (scrollMode != 0 && lines[k + 1].equals("1") && game.gameScreen.arcadeIndex != 13) {
						startAtFarEnd = true;
					}
				} else if (lines[k].startsWith("mission:")) {
					if (game.gameMode == GameCanvas.ARCADE) {
						if (lines[k].endsWith("1")) {
							game.gameScreen.chapterIndex = 0;
						} else if (lines[k].endsWith("2")) {
							game.gameScreen.chapterIndex = 1;
						} else if (lines[k].endsWith("3")) {
							game.gameScreen.chapterIndex = 2;
						} else if (lines[k].endsWith("4")) {
							game.gameScreen.chapterIndex = 3;
						} else if (lines[k].endsWith("5")) {
							game.gameScreen.chapterIndex = 4;
						} else if (lines[k].endsWith("6")) {
							game.gameScreen.chapterIndex = 5;
						} else if (lines[k].endsWith("7")) {
							game.gameScreen.chapterIndex = 6;
						}
					} else if (game.gameMode == GameCanvas.SPEEDP) {
						game.gameScreen.chapterIndex = GameCanvas.randomInt(0, 5);
					}
				} else if (lines[k].startsWith("star3:")) {
					scoreThresholds[0] = Integer.parseInt(lines[k + 1]);
				} else if (lines[k].startsWith("start2:")) {
					scoreThresholds[1] = Integer.parseInt(lines[k + 1]);
				} else if (lines[k].startsWith("start3:")) {
					scoreThresholds[2] = Integer.parseInt(lines[k + 1]);
				} else if (lines[k].startsWith("random:")) {
					if (lines[k].endsWith("no")) {
						allowRandom = false;
					} else {
						allowRandom = true;
					}
				} else if (lines[k].startsWith("corss:")) {
					if (lines[k].endsWith("no")) {
						allowCorner83 = false;
						allowCorner84 = false;
					} else {
						allowCorner83 = true;
						allowCorner84 = true;
					}
				} else if (lines[k].startsWith("single:")) {
					if (lines[k].endsWith("no")) {
						allowOneWay = false;
					} else {
						allowOneWay = true;
					}
				} else if (lines[k].startsWith("brige:")) {
					if (lines[k].endsWith("no")) {
						allowBridge = false;
					} else {
						allowBridge = true;
					}
				} else if (lines[k].startsWith("nopiple:")) {
					if (lines[k].endsWith("yes")) {
						hideQueue = true;
					}
				} else if (lines[k].startsWith("slow:")) {
					if (lines[k].endsWith("no")) {
						allowSlow = false;
					} else {
						allowSlow = true;
					}
				} else if (lines[k].startsWith("teach:")) {
					// tutorialActive is static and survives between boards. With "yes" and the
					// intro already seen, it keeps its previous value. "teach:" must come before
					// "hand:" for the hand times to load.
					if (lines[k].endsWith("yes")) {
						if (!game.introSeen) {
							tutorialActive = true;
						}
					} else {
						tutorialActive = false;
					}
				} else if (lines[k].equals("hand:")) {
					if (tutorialActive) {
						fireCount = 0;
						fireTimes = game.parseIntList(lines[k + 1]);
					}
				} else if (lines[k].startsWith("boss:")) {
					if (lines[k].endsWith("yes")) {
						boss = true;
					}
				} else if (lines[k].startsWith("boxmission:")) {
					if (lines[k].endsWith("yes")) {
						boxMission = true;
						boxNumber = Integer.parseInt(lines[k + 1]);
					}
				} else if (lines[k].equals("winMode:")) {
					if (lines[k + 1].equals("2")) {
						currentSide = MODE_DOUBLE;
					} else {
						currentSide = MODE_SINGLE;
					}
				} else if (lines[k].equals("winStep:")) {
					colorStep = Integer.parseInt(lines[k + 1]);
					colorStep += game.winBonus;
				} else if (lines[k].startsWith("timeLimt:")) {
					// timeLimited is only set here, never cleared. Once it is true, the next line
					// is parsed as the timer on later "timeLimt:" lines too.
					if (lines[k].endsWith("yes")) {
						timeLimited = true;
					}
					if (timeLimited) {
						timeLeft = Integer.parseInt(lines[k + 1]);
					}
				} else if (lines[k].equals("startTime:")) {
					// sourceSlots has 10 rows. A longer list throws after filling them, and that
					// exception is caught here.
					try {
						int[] times = game.parseIntList(lines[k + 1]);
						for (int x = 0; x < times.length; x++) {
							sourceSlots[x][1] = times[x];
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (lines[k].equals("layer1:")) {
					layer1Start = k + 1;
				} else if (lines[k].equals("layer2:")) {
					layer2Start = k + 1;
				} else if (lines[k].equals("layer3:")) {
					layer3Start = k + 1;
				} else if (lines[k].equals("layer4:")) {
					layer4Start = k + 1;
				}
			}
			for (int k = 0; k < height; k++) {
				parsed[k] = game.parseRow(lines[layer1Start + k]);
			}
			this.grid = parsed;
			// In mode 3, layer2 and layer3 only overlay cells whose code is 101..113, converted by
			// toCellType. Other codes leave the base grid cell untouched.
			if (game.gameMode == GameCanvas.BOSS) {
				if (!lines[layer2Start].equals("null")) {
					int[][] layer2 = new int[height][width];
					for (int k = 0; k < height; k++) {
						layer2[k] = game.parseRow(lines[layer2Start + k]);
					}
					for (int k = 0; k < layer2.length; k++) {
						for (int x = 0; x < layer2[0].length; x++) {
							if (isTileCode(layer2[k][x])) {
								layer2[k][x] = toCellType(layer2[k][x]);
								this.grid[k][x] = layer2[k][x];
							}
						}
					}
				}
				int[] itemIds = new int[queueLength];
				for (int k = 0; k < queueLength; k++) {
					itemIds[k] = -1;
				}
				int k = 0;
				if (!lines[layer3Start].equals("null")) {
					int[][] layer3 = new int[height][width];
					for (int x = 0; x < height; x++) {
						layer3[x] = game.parseRow(lines[layer3Start + x]);
					}
					// On a fresh start, layer3 tile codes are queued in row-major order. The queue
					// is then topped up with type 1 to queueLength entries and shifted once per
					// filler. For example, 4 items out of 30 give 26 fillers pushed, then 26
					// shifts.
					if (game.gameScreen.difficultyIndex == 0) {
						clearQueue();
						for (int x = 0; x < layer3.length; x++) {
							for (int y = 0; y < layer3[0].length; y++) {
								if (isTileCode(layer3[x][y])) {
									itemIds[k] = toCellType(layer3[x][y]);
									System.out.println(new StringBuffer().append("item=").append(itemIds[k]).toString());
									pushItem(itemIds[k]);
									k++;
								}
							}
						}
						int remaining = queueLength - k;
						System.out.println(new StringBuffer().append("no=").append(remaining).toString());
						for (int y = 0; y < remaining; y++) {
							pushItem(1);
						}
						for (int y = 0; y < remaining; y++) {
							shiftQueue();
						}
					} else {
						for (int x = 0; x < layer3.length; x++) {
							for (int y = 0; y < layer3[0].length; y++) {
								if (isTileCode(layer3[x][y])) {
									layer3[x][y] = toCellType(layer3[x][y]);
									this.grid[x][y] = layer3[x][y];
								}
							}
						}
					}
				}
				specialGrid = null;
				if (!lines[layer4Start].equals("null")) {
					int[][] layer4 = new int[height][width];
					for (int x = 0; x < height; x++) {
						layer4[x] = game.parseRow(lines[layer4Start + x]);
					}
					specialGrid = layer4;
				}
				return;
			}
			// Outside mode 3, layer2 is kept raw as specialGrid with no code conversion.
			specialGrid = null;
			if (lines[layer2Start].equals("null")) {
				return;
			}
			int[][] layer2 = new int[height][width];
			for (int k = 0; k < height; k++) {
				layer2[k] = game.parseRow(lines[layer2Start + k]);
			}
			specialGrid = layer2;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	private static boolean isTileCode(int code) {
		if (code >= TOKEN_TYPE_1 && code <= TOKEN_TYPE_13) {
			return true;
		}
		return false;
	}

	private boolean isTileCell(int cell) {
		int type;
		if ((type = cells[cell][INDEX_TYPE]) >= TOKEN_TYPE_1 && type <= TOKEN_TYPE_13) {
			return true;
		}
		return false;
	}

	private void markVisited(int cell) {
		cells[cell][INDEX_VISITED_FLAG] = 1;
	}

	/**
	 * Returns the next type in the cycle 1<->2, 3->4->5->6->3 or 83<->84, or -1 if the type does
	 * not rotate. The caller stores the result. For clockwise turns of types 1 and 2 the rotate
	 * flag is remapped too: type 1 maps 1->3 and 2->4, type 2 maps 3->2 and 4->1.
	 */
	private int rotateCell(int cell, boolean clockwise) {
        int type = cells[cell][INDEX_TYPE];
        int state = cells[cell][INDEX_ARROW_DIR];

        switch (type) {
            case 1:
                if (clockwise) {
                    if (state == 1) {
                        cells[cell][INDEX_ARROW_DIR] = 3;
                    } else if (state == 2) {
                        cells[cell][INDEX_ARROW_DIR] = 4;
                    }
                }
                return 2;
            case 2:
                if (clockwise) {
                    if (state == 3) {
                        cells[cell][INDEX_ARROW_DIR] = 2;
                    } else if (state == 4) {
                        cells[cell][INDEX_ARROW_DIR] = 1;
                    }
                }
                return 1;
            case 3:
                return 4;
            case 4:
                return 5;
            case 5:
                return 6;
            case 6:
                return 3;
            case 83:
                return 84;
            case 84:
                return 83;
            default:
                return -1;
        }
    }

	/**
	 * 101..107 become 1..7, 108..111 become 36..39, and 112 and 113 become 83 and 84. Any other
	 * code is returned as is.
	 */
	private static int toCellType(int code) {
		switch (code) {
		case TOKEN_TYPE_1:
			code = 1;
			break;
		case TOKEN_TYPE_2:
			code = 2;
			break;
		case TOKEN_TYPE_3:
			code = 3;
			break;
		case TOKEN_TYPE_4:
			code = 4;
			break;
		case TOKEN_TYPE_5:
			code = 5;
			break;
		case TOKEN_TYPE_6:
			code = 6;
			break;
		case TOKEN_TYPE_7:
			code = 7;
			break;
		case TOKEN_TYPE_8:
			code = 36;
			break;
		case TOKEN_TYPE_9:
			code = 37;
			break;
		case TOKEN_TYPE_10:
			code = 38;
			break;
		case TOKEN_TYPE_11:
			code = 39;
			break;
		case TOKEN_TYPE_12:
			code = 83;
			break;
		case TOKEN_TYPE_13:
			code = 84;
			break;
		default:
			break;
		}
		return code;
	}

	/**
	 * This rewrites the cell's own type from a tile code, as toCellType maps it. Types outside
	 * 101..113 are left unchanged.
	 */
	private void convertTileCell(int cell) {
		int type;
		switch (type = cells[cell][INDEX_TYPE]) {
		case TOKEN_TYPE_1:
			cells[cell][INDEX_TYPE] = 1;
			return;
		case TOKEN_TYPE_2:
			cells[cell][INDEX_TYPE] = 2;
			return;
		case TOKEN_TYPE_3:
			cells[cell][INDEX_TYPE] = 3;
			return;
		case TOKEN_TYPE_4:
			cells[cell][INDEX_TYPE] = 4;
			return;
		case TOKEN_TYPE_5:
			cells[cell][INDEX_TYPE] = 5;
			return;
		case TOKEN_TYPE_6:
			cells[cell][INDEX_TYPE] = 6;
			return;
		case TOKEN_TYPE_7:
			cells[cell][INDEX_TYPE] = 7;
			return;
		case TOKEN_TYPE_8:
			cells[cell][INDEX_TYPE] = 36;
			return;
		case TOKEN_TYPE_9:
			cells[cell][INDEX_TYPE] = 37;
			return;
		case TOKEN_TYPE_10:
			cells[cell][INDEX_TYPE] = 38;
			return;
		case TOKEN_TYPE_11:
			cells[cell][INDEX_TYPE] = 39;
			break;
		case TOKEN_TYPE_12:
			cells[cell][INDEX_TYPE] = 83;
			return;
		case TOKEN_TYPE_13:
			cells[cell][INDEX_TYPE] = 84;
			return;
		default:
			break;
		}
	}

	/**
	 * The path is name + (chapter + 1) + ".png"; for example, chapter 2 gives name + "3.png".
	 * Returns null on IOException.
	 */
	private Image loadImage(String name) { 
		Image image = null;
		try {
			image = Image.createImage(
					new StringBuffer().append(name).append(game.gameScreen.chapterIndex + 1).append(".png").toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	private boolean isExitCell(int cell) {
		int value;
		if ((value = gridValueOfIndex(cell)) == TOKEN_EXIT) {
			return true;
		}
		return false;
	}

	private boolean isColorLinked(int cell) {
		if (cells[cell][INDEX_COLOR_LINKED] > 0) {
			return true;
		}
		return false;
	}

	private int getColorCode(int cell) {
		int value;
		// Only grid codes 77..81 count; anything else reads as 0.
		if ((value = gridValueOfIndex(cell)) >= 77 && value <= 81) {
			return value;
		}
		return 0;
	}

	/**
	 * Side links live at 26 + side, so sides 1..4 use indices 27..30, the same slots as the
	 * INDEX_COLOR_ constants.
	 */
	private int getLinkedColor(int cell, int side) {
		side += 26;
		return cells[cell][side];
	}

	/**
	 * Markers live at 30 + side, indices 31..34 for sides 1..4. setSideColor ignores -1 for either
	 * the cell or the side.
	 */
	private int getSideColor(int cell, int offset) {
		offset += 30;
		return cells[cell][offset];
	}

	private void setSideColor(int cell, int offset, int value) {
		if (cell == -1 || offset == -1) {
		} else {
			offset += 30;
			cells[cell][offset] = value;
		}
	}

	/**
	 * -1 as otherCell means there is no neighbour. The value copied depends on which cell is
	 * marked: the cell's side link, or the neighbour's side link (only when colorsMatch holds, else
	 * false), or else the cell's own marker. It is written only when hasWaterOnSide(cell, side), to
	 * otherSide and to the side given by getDirection.
	 */
	private boolean tryConnect(int cell, int side, int otherCell, int otherSide) {
		if (otherCell == -1) {
			return false;
		}

		if (isColorLinked(cell)) {
			int sideLink = getLinkedColor(cell, side);

			if (hasWaterOnSide(cell, side)) {
				setSideColor(otherCell, otherSide, sideLink);
			}

			int direction = getDirection(otherCell, otherSide);

			if (hasWaterOnSide(cell, side)) {
				setSideColor(otherCell, direction, sideLink);
			}
		} else if (isColorLinked(otherCell)) {
			if (!colorsMatch(cell, side, otherCell, otherSide)) {
				return false;
			}

			int sideLink = getLinkedColor(otherCell, otherSide);

			if (hasWaterOnSide(cell, side)) {
				setSideColor(otherCell, otherSide, sideLink);
			}

			int direction = getDirection(otherCell, otherSide);

			if (hasWaterOnSide(cell, side)) {
				setSideColor(otherCell, direction, sideLink);
			}
		} else {
			int marker = getSideColor(cell, side);

			if (hasWaterOnSide(cell, side)) {
				setSideColor(otherCell, otherSide, marker);
			}

			int direction = getDirection(otherCell, otherSide);

			if (hasWaterOnSide(cell, side)) {
				setSideColor(otherCell, direction, marker);
			}
		}

		return true;
	}

	private boolean colorsMatch(int cell, int side, int otherCell, int otherSide) {
		if (getSideColor(cell, side) == getLinkedColor(otherCell, otherSide)) {
			return true;
		}
		return false;
	}

	private void initSpecialColorLinks(int cell) {
		// Chapter and stage are zero-based, so this matches the world file w6-4. Setting
		// INDEX_COLOR_LINKED makes isColorLinked true for these cells.
		if (game.gameScreen.chapterIndex == 5 && game.gameScreen.chapterLevel == 3) {
			if (cell == 1 || cell == 6) {
				int code = getColorCode(cell);
				cells[cell][INDEX_COLOR_RIGHT] = code;
				cells[cell][INDEX_COLOR_LINKED] = 1;
			} else if (cell == 3 || cell == 8) {
				int code = getColorCode(cell);
				cells[cell][INDEX_COLOR_LEFT] = code;
				cells[cell][INDEX_COLOR_LINKED] = 1;
			}
		}
	}

	/**
	 * Marks the cell and stores each neighbour's colour code (77..81, else 0). The left
	 * neighbour goes to index 27, the one below to 28, the right one to 29 and the one above to
	 * 30.
	 */
	private void initColorLinks(int cell) {
		cells[cell][INDEX_COLOR_LINKED] = 1;

		if (!isLeftColumnOpen(cell)) {
			int code = getColorCode(cell - 1);
			cells[cell][INDEX_COLOR_LEFT] = code;
		}
		if (!isBottomRow(cell)) {
			int code = getColorCode(cell + columns);
			cells[cell][INDEX_COLOR_DOWN] = code;
		}
		if (!isRightColumnOpen(cell)) {
			int code = getColorCode(cell + 1);
			cells[cell][INDEX_COLOR_RIGHT] = code;
		}
		if (!isTopRow(cell)) {
			int code = getColorCode(cell - columns);
			cells[cell][INDEX_COLOR_UP] = code;
		}
	}

	private boolean hasLinkMark(int cell) {
		if (cells[cell][INDEX_LINK_MARK] > 0) {
			return true;
		}
		return false;
	}

	private void setLinkMark(int cell, int value) {
		// Negative indices and indices past the end are ignored, so neighbours beyond the top or
		// bottom edge drop out.
		if (cell < cells.length && cell >= 0) {
			cells[cell][INDEX_LINK_MARK] = value;
		}
	}

	private boolean hasAnyLink(int cell) {
		if (isSwitch2(cell) || isDirectional(cell) || isEmitter(cell) || isReceiver(cell) || isPaired(cell)) {
			return true;
		}
		return false;
	}

	// Marks the neighbouring cells this cell feeds into, according to its markers and its type.
	private void propagateLinks(int cell) {
        int up = cell - columns;
        int down = cell + columns;
        int left = cell - 1;
        int right = cell + 1;
        int type = cells[cell][INDEX_TYPE];

        // All three switches run, so marker and pair directions can mark neighbours in addition to
        // the type-specific marks.
        switch (getMarkerDirection(cell)) {
            case DIRECTION_UP:
                setLinkMark(left, DIRECTION_DOWN);
                break;
            case DIRECTION_DOWN:
                setLinkMark(down, DIRECTION_UP);
                break;
            case DIRECTION_RIGHT:
                setLinkMark(right, DIRECTION_LEFT);
                break;
            case DIRECTION_LEFT:
                setLinkMark(up, DIRECTION_RIGHT);
                break;
        }

        switch (getPairDirection(cell)) {
            case DIRECTION_UP:
                setLinkMark(left, DIRECTION_LEFT);
                break;
            case DIRECTION_DOWN:
                setLinkMark(down, DIRECTION_RIGHT);
                break;
            case DIRECTION_RIGHT:
                setLinkMark(right, DIRECTION_DOWN);
                break;
            case DIRECTION_LEFT:
                setLinkMark(up, DIRECTION_UP);
                break;
        }

        switch (type) {
            case 8:
                setLinkMark(up, DIRECTION_UP);
                return;
            case 9:
                setLinkMark(right, DIRECTION_DOWN);
                return;
            case 10:
                setLinkMark(down, DIRECTION_RIGHT);
                return;
            case 11:
                setLinkMark(left, DIRECTION_LEFT);
                return;
            case 12:
                setLinkMark(up, DIRECTION_RIGHT);
                return;
            case 13:
                setLinkMark(right, DIRECTION_LEFT);
                return;
            case 14:
                setLinkMark(down, DIRECTION_UP);
                return;
            case 15:
                setLinkMark(left, DIRECTION_DOWN);
                return;
            case 26:
                setLinkMark(up, DIRECTION_RIGHT);
                setLinkMark(right, DIRECTION_DOWN);
                setLinkMark(left, DIRECTION_LEFT);
                return;
            case 27:
                setLinkMark(right, DIRECTION_LEFT);
                setLinkMark(up, DIRECTION_UP);
                setLinkMark(down, DIRECTION_RIGHT);
                return;
            case 28:
                setLinkMark(down, DIRECTION_UP);
                setLinkMark(right, DIRECTION_DOWN);
                setLinkMark(left, DIRECTION_LEFT);
                return;
            case 29:
                setLinkMark(left, DIRECTION_DOWN);
                setLinkMark(up, DIRECTION_UP);
                setLinkMark(down, DIRECTION_RIGHT);
                return;
            case 32:
                setLinkMark(up, DIRECTION_UP);
                setLinkMark(right, DIRECTION_LEFT);
                setLinkMark(left, DIRECTION_DOWN);
                return;
            case 33:
                setLinkMark(right, DIRECTION_DOWN);
                setLinkMark(up, DIRECTION_RIGHT);
                setLinkMark(down, DIRECTION_UP);
                return;
            case 34:
                setLinkMark(down, DIRECTION_RIGHT);
                setLinkMark(right, DIRECTION_LEFT);
                setLinkMark(left, DIRECTION_DOWN);
                return;
            case 35:
                setLinkMark(left, DIRECTION_LEFT);
                setLinkMark(up, DIRECTION_RIGHT);
                setLinkMark(down, DIRECTION_UP);
            default:
                return;
        }
    }

    /**
     * Draws and animates the play screen: background per theme, particles, HUD, score popups and the
     * end-of-level bomb sweep. Per-cell data lives in cells[index][field].
     */

    private void drawLinkMark(Graphics g,int ind)
    {
        int linkMark = cells[ind][INDEX_LINK_MARK];
        
        int cX = cellCenterX(ind);
        int cY = cellCenterY(ind);
        
        // Link marks are 1-based, so a 0 in [49] must not reach here.
        g.drawImage(linkArrowImages[linkMark-1],cX,cY, Graphics.HCENTER |
                Graphics.VCENTER);
    }

    private void drawBackground(Graphics g)
    {
     //animated menu
        if(game.gameScreen.chapterIndex == 5)
        {
            int i = backImage.getHeight();
            g.setClip(0,0,360, 180);
            {
                // (-2*frameCounter) % i is zero or negative in Java, so the first copy sits
                // between -(i-1) and 0 and the second copy, one image height lower, fills the gap.
                // With i = 200 and frameCounter = 150, the copies land at -100 and 100.
                g.drawImage(backImage,0, (( -2*game.frameCounter%i)),0);
                g.drawImage(backImage,0, (( -2*game.frameCounter%i)+i),0);
            }
            
            g.setClip(0,180, 360,360);
            {
                // Same trick for the lower half, which scrolls the other way: the remainder is 0
                // to i-1, so the second copy is placed one height above.
                g.drawImage(backImage,0, (( 2*game.frameCounter%i)),0);
                g.drawImage(backImage,0, (( 2*game.frameCounter%i)-i),0);
            }
            
        }  
     //horizontal tiling
        else if(game.gameScreen.chapterIndex == 4)
        {
            int m = backImage.getWidth();
            // One extra tile covers the partial last column. A width of 100 gives 4 tiles, 400 px
            // wide.
            int t= 360/m +1 ;
            
            for(int y=0;y<t;y++)
            {
                g.drawImage(backImage,y*m,0, 0);
            }
        }
     //horizontal tiling
        else if(game.gameScreen.chapterIndex == 7)
        {
            int m = backImage.getWidth();
            int t= 360/m +1;
           
            for(int y=0;y<t;y++)
            {
                g.drawImage(backImage,y*m,0, 0);
            }
        }
     //horizontal and vertical tiling
        else if(game.gameScreen.chapterIndex == 1)
        {
            int m = backImage.getWidth();
            int t = backImage.getHeight();
            
            for(int y=0;y<4;y++)
            {
                g.drawImage(backImage,(game.frameCounter%m) +m,y*t, 0);
                g.drawImage(backImage,(game.frameCounter%m),y*t, 0);
                g.drawImage(backImage,(game.frameCounter%m) -m,y*t, 0);
            }
            
        }
        else
        {
            g.drawImage(backImage,0,0,0);
        }
        
            // Restores the full-screen clip after theme 5 narrowed it.
            g.setClip(0,0,360, 360);  
        
        // Particles are drawn at their current positions and moved afterwards, and the HUD is
        // drawn last so it stays on top.
        drawDecorations(g);
        
        updateParticles();
        
    //HUD
        if(!sweepDone)
        {
            drawHud(g,leftColumnX,rightColumnX,buttonSpacing, upperRowY,lowerRowY);
        }
    }

    private void drawHud(Graphics g,int x1,int x2,int x3, int y1, int y2)
    {
    //top background
         g.drawImage(uiImages[0],0,0,0);
         // Anchor 17 is HCENTER|TOP.
         g.drawImage(game.gameScreen.faceImages[(game.selectedCharacter)],180,1,17);
            
        int cScore;
        
        // With cellSize2 = 21 the bar sits at y = 90 - 31 - 4 = 55.
        g.drawImage(uiImages[1],0,90-(cellSize2*3/2) - 4,0);
    
     //current score, never shown below zero
        if((cScore = bonusScore + penaltyScore) < 0)
                        cScore = 0;
        
        game.smallFont.drawString(g,cScore + "",x1,y1,Graphics.RIGHT |
                Graphics.BOTTOM);
        
        game.smallFont.drawString(g,combo + "",x2,y1,Graphics.LEFT |
                Graphics.BOTTOM);
                
        g.drawImage(markerImage,x3 , y2 - 2,  Graphics.LEFT | Graphics.BOTTOM);
        
        game.smallFont.drawString(g, colorTimer + " / " + colorStep + "",x1,y2,Graphics.RIGHT |
                Graphics.BOTTOM);
        
    //timer
        if(timeLimited)
        {
            String s = formatTime(timeLeft);
            
            game.smallFont.drawString(g,s,x2,y2,Graphics.LEFT |
                    Graphics.BOTTOM);
        
            // The countdown runs inside drawing, so it only advances on painted frames that pass
            // the throttle test, and it stops at 0.
            if(introFrame > introLength && game.throttleReset)
            {
                if(timeLeft > 0)  
                timeLeft--;
            }
        }
    }

    private static String formatTime(int time)
    {
        int h = 0;
        int m = 0;
        
        // Minutes and seconds, zero-padded: 125 gives "02 : 05".
        m = time / 60;
        time-= m*60;
        
        String s1 = null;
        String s2 = null;
        
        if(m == 0)
            s1 = "00";
        else if(m < 10)
            s1 = 0 + "" + m + "";
        else
            s1 = m + "";
        
        
        if(time == 0)
            s2 = "00";
        else if(time < 10)
            s2 = 0+ "" +time + "";
        else
            s2 = time + "";
        
        return s1 + " : " + s2;
    } 

    private void drawSpinners(Graphics g)
    {
        if(game.gameScreen.chapterIndex == 4)
        {
            // A 90-frame cycle split into thirds of 30 frames. The lower row sits 5 px below the
            // board.
            int m = game.frameCounter%90;
            if(m < 30)
            {
                drawDecor(g,90,0);
                drawDecor(g,270,boardY + rows*cellSize2  + 5);
            }
            else if(m < 60)
            {    
                drawDecor(g,2,0);
                drawDecor(g,180,0);
                drawDecor(g,270,0); 
                
                drawDecor(g,90,boardY + rows*cellSize2  + 5);
                drawDecor(g,270,boardY + rows*cellSize2  + 5);
            }    
            else 
            {
                drawDecor(g,270,0); 
                drawDecor(g,180,0);
                drawDecor(g,90,boardY + rows*cellSize2  + 5);
            }        
        }
    }

    private void drawDecorations(Graphics g)
    {
     //background animation (sprite)
        if(game.gameScreen.chapterIndex == 3)
         {   
             int c = 0;
             
             gearSprite.drawFrame(g,172 +c ,113, game.frameCounter%9);
             // 8 - frameCounter%9 plays the 9-frame sprite backwards.
             gearSprite.drawFrame(g,196 +c ,255, 8- game.frameCounter%9);
             
             gearSprite.drawFrame(g,163 +c ,285 , game.frameCounter%9);
             
             gearSprite.drawFrame(g,31 +c ,194, 8- game.frameCounter%9);
             return;
         }
        else if(game.gameScreen.chapterIndex == 4)
        {
            drawSpinners(g);
            return;
        }
        else if (screenDecorImages == null)
            return;
        
        for (int i = 0; i < id.length; i++)
        {
            g.drawImage(screenDecorImages[id[i][0]],id[i][1],id[i][2],0);
        }
    }

    private void updateParticles()
    {
        if(screenImageCount == 0)
            return;
        
        int     iW, iH,ux,uy;
        
        for (int i = 0; i < id.length; i++)
        {
            iW = screenDecorImages[id[i][0]].getWidth();
            iH = screenDecorImages[id[i][0]].getHeight();
            
            ux = id[i][3];
            uy = id[i][4];
            
            id[i][1] += ux;
            id[i][2] += uy;    
            
        //respawn particles that left the screen
            if(ux > 0)
            {
                 if(id[i][1] > 360 )
                    resetParticle(i);
             }
             else if(  id[i][1] < -iW  )
                    resetParticle(i);
                     
            if(uy > 0)
            {
                 if( id[i][2] > 360 )
                    resetParticle(i);
             }
             else if(  id[i][2] < -iH  )
                    resetParticle(i);
        }
    }

    private void resetParticle(int i)
    {
        try
        {
        if(screenImageCount == 0)
            return;
        
                // Slot layout: [0] image index, [1] x, [2] y, [3] x speed, [4] y speed.
                id[i][0] = GameCanvas.randomInt(0,screenImageCount-1);
                int iW = screenDecorImages[id[i][0]].getWidth();
                int iH = screenDecorImages[id[i][0]].getHeight();
                
                int maxSpeed = 0;
                
                int x = Math.abs( GameCanvas.randomInt(0,16) );
                int m = game.gameScreen.chapterIndex;
                {
                    // The speed limit grows with the image index, from 3 to 6. Other indices keep
                    // 0, so those particles stay still.
                    if (id[i][0] == 0)
                        maxSpeed = 3;
                    else if (id[i][0] == 1)
                        maxSpeed = 4;
                    else if (id[i][0] == 2)
                        maxSpeed = 5;
                    else if (id[i][0] == 3)
                        maxSpeed = 6;
                    
                    
                    // Themes 0, 6 and 7 enter from one of the four edges, chosen by x, with a
                    // velocity pointing into the screen.
                    if(m == 0 || m == 6 || m == 7)
                    {
                    //enter from a random screen edge
                        if(x < 4)
                        {
                            id[i][1] = -iW;
                            id[i][2] = GameCanvas.randomInt(0,360);
                            
                             id[i][3] = GameCanvas.randomInt(0,maxSpeed );
                            id[i][4] = GameCanvas.randomInt(-maxSpeed ,maxSpeed );
                        }
                        else if(x < 8)
                        {
                            id[i][1] = 360 ;
                                                    
                            id[i][2] = GameCanvas.randomInt(0,360);
                            
                            id[i][3] = GameCanvas.randomInt(-maxSpeed ,0);
                            id[i][4] = GameCanvas.randomInt(-maxSpeed ,maxSpeed );
                        }
                        else if(x < 12)
                        {
                            id[i][1] = GameCanvas.randomInt(0,360);
                            id[i][2] = -iH ;
                            
                             id[i][3] = GameCanvas.randomInt(-maxSpeed , maxSpeed );
                            id[i][4] = GameCanvas.randomInt(0,maxSpeed );
                        }
                        else 
                        {
                            id[i][1] = GameCanvas.randomInt(0,360);
                            id[i][2] = 360 ;
                            
                            id[i][3] = GameCanvas.randomInt(-maxSpeed ,maxSpeed );
                            id[i][4] = GameCanvas.randomInt(-maxSpeed , 0);
                        }
                    }
                    else if(m == 2)
                    {
                        // Theme 2 spawns to the right of the screen and drifts left and down. In
                        // other themes only the image index changes and the position is kept.
                        id[i][1] = GameCanvas.randomInt(360,360*5);
                        id[i][2] = GameCanvas.randomInt(-360,360);
                            
                            id[i][3] = -2;
                            id[i][4] = 1;
                    }
            }
            } catch(RuntimeException e)
            {
                e.printStackTrace();
            }
    }

    private void resetParticles()
    {
        for (int i = 0; i < id.length; i++)
        {
            resetParticle(i);
        }
    }

    private void drawDecor(Graphics g,int x, int y)
    {
        Image img = null;
        
        // Index 0 is never picked as the body, because screenDecorImages[0] is the cap drawn above
        // and below it.
        int n = GameCanvas.randomInt(1,screenDecorImages.length - 1);
        img = screenDecorImages[n];
        
        // An int % 2 is -1, 0 or 1, which gives a one-pixel jitter.
        int xx = GameCanvas.rand.nextInt()%2;
        int yy = GameCanvas.rand.nextInt()%2;
        int line = img.getWidth()/8 ;
        
        if(n == 3)
        {
           xx += img.getWidth() - (screenDecorImages[0].getWidth());
           line = 0;
        }
        else if (n==2)
            xx += screenDecorImages[0].getWidth()/2;
        else if(n == 5 || n == 6)
        {
            xx -= screenDecorImages[0].getWidth()/2;
            yy += img.getWidth() - (screenDecorImages[0].getWidth());
        }
     
      g.drawImage(screenDecorImages[0],x + xx + line,y -( screenDecorImages[0].getHeight()/2) ,0);
        
        g.drawImage(screenDecorImages[0],x +(yy) ,y + img.getHeight()-( screenDecorImages[0].getHeight()/2) ,0);
        
        g.drawImage(img,x ,y ,0);
    }

    private void markWatered(int ind)
    {
        // Flag [55] makes runBombSweep skip the tile.
        cells[ind][55] = 1;    
    }

    private boolean runBombSweep(Graphics g)
    {
        int t = columns * rows-1;
        
          // -1 is the not-started state. The first call only moves to tile 0 and restarts the
          // animation, drawing nothing.
          if(sweepCell == -1)
        {
           sweepCell++;   
           bombSprite.setAction(0,1,true); 
        }
        else if(!isBasicTile(sweepCell) || hasWater(sweepCell) || cells[sweepCell][19] == 3 ||
            cells[sweepCell][55] == 1)
        {
            bombSprite.setAction(0,1,true);
           
        //skip to the next tile that can be destroyed
            if(sweepCell < t)
            do
            {
                sweepCell++;
                if(sweepCell > t)
                {
                    sweepCell = t;
                    
                    sweepDone = true;
                    
                    return true;
                }
            }
            while(!isBasicTile(sweepCell) || isOnFlowPath(sweepCell));
        }
        else 
        {
            int x = cellCenterX(sweepCell);
            int y = cellCenterY(sweepCell);
    
            bombSprite.drawFrame(g,x,y, game.frameCounter%4);
       
            // The pipe is only destroyed on the last of the four bomb frames, so each tile takes
            // four calls.
            if(game.frameCounter%4 == 3)        //destroy the pipe
            {
                cells[sweepCell][INDEX_TYPE] = 0;
                cells[sweepCell][INDEX_STATE] = 0;
                cells[sweepCell][INDEX_ARROW_DIR] = 0;
                // Each destroyed pipe costs 50. Negative amounts go to penaltyScore, which the HUD
                // subtracts from the shown score.
                addScore(sweepCell,-50,false);
                bombSprite.setAction(0,1,true);
                sweepCell++;
                
                if(sweepCell > t)
                {
                    sweepCell = t;
                    
                     sweepDone = true;
                    return true;
                }
            }
        }
        
            // The return value is true once sweepCell sits on the last index, columns*rows-1, and
            // sweepDone is set then as well, which hides the HUD.
            if(sweepCell == t)
            {
                sweepDone = true;
                
                return true;
            }
            return false;
    }

    private void clearPopup(int ind)
    {
        cells[ind][51] = 0;
        cells[ind][52] = 0;
    }

    private void drawPopup(Graphics g,int ind)
    {
        if(cells[ind][51] == 0)
            return;
        
        int sc = 0;
        int x = cellCenterX(ind);
        int y = cellCenterY(ind);
        sc = cells[ind][52];
    
    //the popup drifts up and right as it ages
        if(cells[ind][51] > 0)
            game.titleFont.drawString(g,cells[ind][51] + "",x + sc, y - sc, Graphics.HCENTER | Graphics.VCENTER);
        else if(cells[ind][51] < 0)
            game.titleFont.drawString(g,"-" + toSymbols(cells[ind][51]),x + sc, y - sc, Graphics.HCENTER | Graphics.VCENTER);
        
            cells[ind][52]++;
        
        if(sc > cellSize2/2)
            clearPopup(ind);
    }

    private void addScore(int ind,int n,boolean b)
    {
        clearPopup(ind);
        
        // A popup value of 0 means no popup, so adding zero shows nothing.
        cells[ind][51] = n;
        
        if(n > 0)
        {
            if(b)
            {
                combo += n;
            }
            else if(bonusScore + n < 0)
            {
                return;
            }
            else
                bonusScore += n;
        }
        else if(n < 0)
        {
            penaltyScore += n;
        }
    }

    private void clearScore()
    {
        bonusScore = 0;
        penaltyScore = 0;
        combo = 0;
        totalScore = 0;
        
        System.out.println("socreClear");
    }

    //maps a digit to its glyph in the popup font
    private static String digitSymbol(int n)
    {
        String s = " ";
        
        switch(n)
        {
            case 0:
                s = ">" ;
                break;

            case 1:
                s = "!";
                break;

            case 2:
                s = "@";
                break;
                
            case 3:
                s = "#";
                break;
                
            case 4:
                s = "$";
                break;
                
            case 5:
                s = "&";
                break;
                
            case 6:
                s = "*";
                break;
                
            case 7:
                s = "(";
                break;

            case 8:
                s = ")";
                break;
                
            case 9:
                s = "<";
                break;
        }

        return s;
    }

    private String toSymbols(int n)
    {
        String s = "";
        int[] x = new int[]{-1 ,-1,-1 };
        
        if(n < 0)
            n = -n;
        
        if(n >= 100)
        {
            x[0] = n/100;
            n -= x[0]*100;
        }
        
        if(n >= 10)
        {
            x[1] =  n/10;
            n -= x[1]*10;
        }
        
        // Digits are split into hundreds, tens and units, and -1 marks an unused slot. 250 gives
        // {2,5,0} and 42 gives {-1,4,2}. The sign is dropped, so callers add their own "-".
        x[2] = n;
        
        for(int j=0;j<x.length;j++)
        {
            if(x[j] > -1)
            s += digitSymbol(x[j]);
        }
        
        return s;
    }
}
