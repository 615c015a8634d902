package unnamed;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the play state of one level together with all the images and sprites that level draws.
 */
public final class PlayScreen {
    public Game game;
    public int state;
    public boolean imagesLoaded;
    private int[][] board;
    private int[][] boardCopy;
    private int[] hinderFlags;        // 1 where the level uses the hinder image of that index
    private int flowDelay = 60;
    private int flowStep = 1;
    private int flowLimit = 100;
    public boolean paused;
    public boolean finished;
    private boolean flowing;
    private int exitDelay = 21;
    /**
     * lastItemIndex is the last index of this 17-entry array.
     */
    public int[] itemIds = {1, 2, 3, 4, 5, 6, 7, 82, 83, 84, 55, 56, 36, 37, 38, 39, 115};
    public int lastItemIndex = 16;
    public boolean won;
    public boolean lost;
    public boolean showHint;
    public boolean showMenu;
    public boolean bossActive;
    public boolean bossAppearing;
    public boolean bossAttacking;
    public int cursorX;
    public int cursorY;
    public int stage = 1;
    public int score;
    public int steps;
    public int timer;
    public int frame;
    public int selectedItem;
    public int selectedX;
    public int selectedY;
    public int menuIndex;
    public int bossHp;
    public int bossFrame;
    public boolean swapping;
    public boolean rotating;
    public int tileSize = 56;
    public int[][] tiles;
    public int slotCount = 30;
    public int[][] slots = new int[slotCount][6];
    public int[][] waterPoints = new int[10][2];
    public int waterPointCount;
    public int waterFrame;
    public int layerCount = 5;
    /**
     * The 12 here matches layerRows.
     */
    public int[][][] layers = new int[layerCount][12][8];
    public int layerRows = 12;
    public int[] layerX = new int[layerCount];
    public int[] layerY = new int[layerCount];
    public int[] layerFrames = new int[layerCount];
    public boolean[] layerVisible = new boolean[layerCount];
    public int[] layerSpeeds = new int[layerCount];
    public int[] layerTimers = new int[layerCount];
    public int rippleFrame;
    public int rippleDelay = 60;
    public int rippleSize = 24;
    public boolean bombActive;
    public boolean bombExploding;
    public int bombX;
    public int bombY;
    public int bombFrame;
    public int bombTimer;
    public int[][] stars = new int[5][3];
    public int[][] starPaths = new int[5][14];
    public int[] starScores;
    public int starCount;
    public int starFrame;
    public int helperFrame;
    public int helperX;
    public int helperY;
    public int helperTimer;
    public int arrowFrame;
    public int arrowTimer;
    public int arrowDelay = 20;
    public int[] flowPath = new int[80];
    public int[][] brokenPipes = new int[10][5];
    public int screenImageCount;
    public int[][] screenPositions;
    public int[] tunnelEntry = new int[2];
    public int[] tunnelExit = new int[2];
    private String[] messageLines;
    private int lastKey = -1;
    private int keyTimer;
    private int dragStartX;
    private int dragStartY;
    private int dragEndX;
    private int dragEndY;
    private int scrollX;
    private int scrollY;
    private int scrollSpeed;
    public int teachStep;
    public boolean teaching;
    public int teachFrame;
    public int teachTimer;
    public boolean changing;
    public int changeFrame;
    public int changeTimer;
    public static boolean soundOn;
    public int[] randomItems;
    public int randomIndex;
    public int[] pumpLevels;
    public int pumpFrame;
    public int[][] buttonPositions = new int[8][2];
    public int leftColumnX;
    public int rightColumnX;
    public int buttonSpacing;
    public int upperRowY;
    public int lowerRowY;
    public Image[] pipeImages;
    public Image[] darkPipeImages;
    public int pipeImageCount = 10;
    public Image[] openImages;
    public Image[] exitImages;
    public Image[] crossImages;
    public Image[] glowImages;
    public Image[] ringImages;
    public Image[] blueRingImages;
    public Image[] greenRingImages;
    public Image[] pinkRingImages;
    public Image[] redRingImages;
    public Image[] yellowRingImages;
    public Image[] darkRingImages;
    public Image[] lightImages;
    public int lightCount = 9;
    public Image[] groundImages;
    public Image[] waterOutImages;
    public Image backgroundImage;
    public Image[] paperImages;
    public Image[] choiceImages;
    public Image numberImage;
    public Image disableImage;
    public Image switchImage;
    public Image[] uiImages;
    public Image[] singleImages;
    public Image[] hinderImages;
    public Image[] waterGrassImages;
    public Image[] handImages;
    public Image[] tunnelImages;
    public Image[] arrowImages;
    public Image edgeImage;
    public Image[] fontImages;
    public Image[] redGroundImages;
    public Image[] bangshouImages;
    public Image[] brokenTileImages;
    public Image[] screenImages;
    public Image[] teachImages;
    public Image pumpImage;
    public Image bossAttackImage;
    public Image bossSmallImage;
    public Image bossActionImage;
    public Image blackImage;
    public Image markerImage;
    public Image starImage;
    public Image bombImage;
    public Image randomImage;
    public Image bossAppearImage;
    public Image leftKeyImage;
    public Image boxStarImage;
    public Image buttonImage;
    public Image backdrop;             // full-screen translucent shadow overlay
    public int[] bossAppearOffsets;
    public Image zeroImage;
    public Graphics graphics;
    public int fadeLevel;
    public int fadeStep = 15;
    public int fadeMax = 60;
    public Assets inFlowSprite;
    public Assets outFlowSprite;
    public Assets starSprite;
    public Assets starSprite2;
    public Assets animator;
    public Assets hinderSprite;
    public Assets bossSprite;
    public Assets bombSprite;
    public Assets ballSprite;
    public Assets mainFlowSprite;
    public int bossX;
    public int bossY;
    public int bossTimer;
    public boolean bossVisible;
    public int bossAppearFrame;
    public boolean bossDefeated;
    public int bossAppearSpeed = 6;
    public int gameMode;
    public static int normalMode = 1;
    public static int plusMode = 2;
    public int plusCount;
    public int stepCount;
    public boolean outOfSteps;
    public int resultFrame;
    public int resultTimer;
    private int resultDelay;
    public String pressLabel = "pressM";
    public String speedLabel = "fast";
    public boolean firstRun = true;
    private int hintDelay = 4;
    public int hintIndex;
    public int[] hintCells;
    public int hintTimer;
    private boolean hintShown;
    public boolean fastForward;

    public PlayScreen(Game game) {
        int[] table = {1, 1, 9, 8, 4, 4, 3};
        hintIndex = 0;
        hintCells = new int[3];
        this.game = game;
    }

    /**
     * Loads every image and sprite for the current game.game.level and places the on-screen
     * buttons. Levels are numbered from 0, and file names use level + 1.
     */
    public final void loadImages() {
        try {
            // The loading loops below are bounded by the lengths of arrays made here, so this call
            // has to come first or they would fail on null arrays.
            allocateImages();
            initBoard();
            initSlots();
            pipeImages = new Image[pipeImageCount];
            darkPipeImages = new Image[pipeImageCount];
            lightImages = new Image[lightCount];
            // Level 3 has 9 ground images and level 7 has 5; all other levels have 4.
            if (game.game.level == 3) {
                groundImages = new Image[9];
            } else if (game.game.level == 7) {
                groundImages = new Image[5];
            } else {
                groundImages = new Image[4];
            }
            for (int i = 0; i < pipeImageCount; i++) {
                // Entry 0 stays null and files are numbered from 1. The same holds for the dark
                // pipe, open, exit, cross and light sets, so index 0 of these arrays must never be
                // drawn.
                if (i == 0) {
                    pipeImages[i] = null;
                } else {
                    pipeImages[i] = Image.createImage(new StringBuffer().append("/pipe").append(i).append("_lv1.png")
                            .toString());
                }
            }
            for (int i = 0; i < darkPipeImages.length; i++) {
                if (i == 0) {
                    darkPipeImages[i] = null;
                } else {
                    darkPipeImages[i] = Image.createImage(new StringBuffer().append("/Dpipe").append(i).append("_lv1.png")
                            .toString());
                }
            }
            for (int i = 0; i < openImages.length; i++) {
                if (i == 0) {
                    openImages[i] = null;
                } else {
                    openImages[i] = Image.createImage(new StringBuffer().append("/open").append(i).append("_lv1.png")
                            .toString());
                }
            }
            for (int i = 0; i < exitImages.length; i++) {
                if (i == 0) {
                    exitImages[i] = null;
                } else {
                    exitImages[i] = Image.createImage(new StringBuffer().append("/exit").append(i).append("_lv1.png")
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
            // All six ring colours share this loop and are bounded by ringImages.length, so each
            // colour array must be at least as long as ringImages.
            for (int i = 0; i < ringImages.length; i++) {
                ringImages[i] = Image.createImage(new StringBuffer().append("/ring").append(i).append("_lv1.png").toString());
                blueRingImages[i] = Image.createImage(new StringBuffer().append("/Bring").append(i).append("_lv1.png").toString());
                greenRingImages[i] = Image.createImage(new StringBuffer().append("/Gring").append(i).append("_lv1.png").toString());
                pinkRingImages[i] = Image.createImage(new StringBuffer().append("/Pring").append(i).append("_lv1.png").toString());
                redRingImages[i] = Image.createImage(new StringBuffer().append("/Rring").append(i).append("_lv1.png").toString());
                yellowRingImages[i] = Image.createImage(new StringBuffer().append("/Yring").append(i).append("_lv1.png").toString());
            }
            for (int i = 0; i < darkRingImages.length; i++) {
                darkRingImages[i] = Image.createImage(new StringBuffer().append("/Dring").append(i).append("_lv1.png").toString());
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
            for (int i = 0; i < arrowImages.length; i++) {
                arrowImages[i] = Image.createImage(new StringBuffer().append("/arrow").append(i).append(".png").toString());
            }
            for (int i = 0; i < glowImages.length; i++) {
                glowImages[i] = Image.createImage(new StringBuffer().append("/nlight").append(i).append(".png").toString());
            }
            for (int i = 0; i < brokenTileImages.length; i++) {
                brokenTileImages[i] = Image.createImage(new StringBuffer().append("/broken").append(i).append(".png").toString());
            }
            // black full-screen layer turned into a translucent overlay
            backdrop = Image.createImage(360, 360);
            // The graphics field keeps the backdrop's Graphics after the fill.
            graphics = backdrop.getGraphics();
            graphics.setColor(0);
            graphics.fillRect(0, 0, 360, 360);
            // The black 360 by 360 fill is passed through Game.applyAlpha to make the translucent
            // overlay kept in backdrop.
            backdrop = Game.applyAlpha(-1157627904, backdrop);
            // Each of levels 0 to 7 picks its own flags, and the hinder loop below reads them by
            // index, so the level must be within 0 to 7 when this runs.
            if (game.game.level == 0) {
                hinderFlags = new int[]{1, 1, 0, 1, 0, 0};
            } else if (game.game.level == 1) {
                hinderFlags = new int[]{1, 1, 1, 1, 0, 0};
            } else if (game.game.level == 2) {
                hinderFlags = new int[]{1, 1, 1, 0, 0, 0};
            } else if (game.game.level == 3) {
                hinderFlags = new int[]{1, 1, 1, 0, 0, 0};
            } else if (game.game.level == 4) {
                hinderFlags = new int[]{1, 1, 1, 0, 0, 0};
            } else if (game.game.level == 5) {
                hinderFlags = new int[]{1, 1, 0, 1, 0, 0};
                ballSprite = new Assets("/ball.dat", "/ball.png");
                ballSprite.setAction(1, -1);
            } else if (game.game.level == 6) {
                hinderFlags = new int[]{1, 0, 0, 1, 0, 0};
            } else if (game.game.level == 7) {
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
            if (game.game.level == 6) {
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
            for (int i = 0; i < tunnelImages.length; i++) {
                tunnelImages[i] = Image.createImage(new StringBuffer().append("/tunnel").append(i).append(".png").toString());
            }
            for (int i = 0; i < uiImages.length; i++) {
                uiImages[i] = Image.createImage(new StringBuffer().append("/ui").append(i).append(".png").toString());
            }
            for (int i = 0; i < teachImages.length; i++) {
                teachImages[i] = Image.createImage(new StringBuffer().append("/teach").append(i).append(".png").toString());
            }
            // Font and bangshou files are numbered from 1, so index i loads file i + 1.
            for (int i = 0; i < fontImages.length; i++) {
                fontImages[i] = Image.createImage(new StringBuffer().append("/number_").append(i + 1).append(".png").toString());
            }
            for (int i = 0; i < bangshouImages.length; i++) {
                bangshouImages[i] = Image.createImage(new StringBuffer().append("/bangshou").append(i + 1).append(".png")
                        .toString());
            }
            // This is reset to 0 so that levels 1, 3 and 5, which have no screen images, skip the
            // loop. For level 4 it loads /screen0_lv5.png through /screen6_lv5.png.
            screenImageCount = 0;
            if (game.game.level == 0) {
                screenImageCount = 4;
            } else if (game.game.level == 2) {
                screenImageCount = 3;
            } else if (game.game.level == 4) {
                screenImageCount = 7;
            } else if (game.game.level == 6) {
                screenImageCount = 4;
            } else if (game.game.level == 7) {
                screenImageCount = 2;
            }
            if (screenImageCount != 0) {
                screenImages = new Image[screenImageCount];
                for (int i = 0; i < screenImageCount; i++) {
                    screenImages[i] = Image.createImage(new StringBuffer().append("/screen").append(i).append("_lv")
                            .append(game.game.level + 1).append(".png").toString());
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
            edgeImage = Image.createImage("/change.png");
            numberImage = Image.createImage("/number.png");
            pumpImage = Image.createImage("/pump.png");
            starImage = Image.createImage("/star.png");
            // gameMode must already be set, since it decides whether the plus marker or the step
            // marker is loaded.
            if (gameMode == plusMode) {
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
            starSprite2 = new Assets("/star.dat", starImage);
            starSprite2.setAction(1, 1);
            zeroImage = Image.createImage("/zero.png");
            // All three flow sprites share paperImages[3], so paperImages must have at least 4
            // entries.
            mainFlowSprite = new Assets("/shuiliu.dat", paperImages[3]);
            mainFlowSprite.setAction(1, -1);
            inFlowSprite = new Assets("/shuiliu.dat", paperImages[3]);
            outFlowSprite = new Assets("/shuiliu.dat", paperImages[3]);
            // Level numbers are zero-based while file names start at 1, so level 0 loads
            // /bg_lv1.png.
            backgroundImage = Image.createImage(new StringBuffer().append("/bg_lv").append(game.game.level + 1).append(".png").toString());
            // Only levels below 7 have boss attack and small images. Level 7 shows /man_win.png
            // instead and leaves bossAttackImage unset.
            if (game.game.level < 7) {
                bossAttackImage = Image.createImage(new StringBuffer().append("/boss_attack_lv").append(game.game.level + 1).append(".png")
                        .toString());
                bossSmallImage = Image.createImage(new StringBuffer().append("/boss_small_lv").append(game.game.level + 1).append(".png")
                        .toString());
            } else {
                bossSmallImage = Image.createImage("/man_win.png");
            }
            // Levels 3 to 6 use still boss images, and level 5 gets no action image at all. Levels
            // 0 to 2 get an animated bossSprite whose .dat and .png names end in level + 1. Level
            // 7 matches none of the inner cases and loads nothing here.
            if (game.game.level != 0 && game.game.level != 1 && game.game.level != 2) {
                if (game.game.level == 3) {
                    bossActionImage = Image.createImage("/boss_action4.png");
                    bossAppearImage = Image.createImage("/bossapear1.png");
                } else if (game.game.level == 4) {
                    bossActionImage = Image.createImage("/boss_action5.png");
                    blackImage = Image.createImage("/black.png");
                    bossAppearImage = Image.createImage("/bossapear3.png");
                } else if (game.game.level == 5) {
                    bossAppearImage = Image.createImage("/bossapear3.png");
                } else if (game.game.level == 6) {
                    bossAppearImage = Image.createImage("/bossapear2.png");
                    bossActionImage = Image.createImage("/boss_action7.png");
                }
            } else {
                bossSprite = new Assets(new StringBuffer().append("/boss_action").append(game.game.level + 1).append(".dat").toString(),
                        new StringBuffer().append("/boss_action").append(game.game.level + 1).append(".png").toString());
                bossSprite.mode = 1;
                if (game.game.level == 0) {
                    bossAppearImage = Image.createImage("/bossapear0.png");
                } else if (game.game.level == 1) {
                    bossAppearImage = Image.createImage("/bossapear1.png");
                } else if (game.game.level == 2) {
                    bossAppearImage = Image.createImage("/bossapear2.png");
                }
            }
            if (game.game.level == 3) {
                animator = new Assets("/gear.dat", "/gear.png");
            } else {
                loadLevelSprite();
            }
            // Level 7 sets no bossAppearImage in the branches above, so this guard keeps getWidth
            // from being called on null.
            if (game.game.level < 7) {
                // x offsets of the boss-appear tiles across the screen width
                int count = 360 / bossAppearImage.getWidth() + 3;
                bossAppearOffsets = new int[count];
                for (int index = 0; index < count; index++) {
                    bossAppearOffsets[index] = (index - 1) * bossAppearImage.getWidth();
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
            // slotCount is 30), so initSlots must have run before this point.
            buttonPositions[4][0] = slots[slotCount - 2][3];
            buttonPositions[4][1] = slots[slotCount - 2][4];
            buttonPositions[5][0] = slots[slotCount - 1][3];
            buttonPositions[5][1] = slots[slotCount - 1][4];
            buttonPositions[6][0] = 180;
            // This button sits just above a water grass image drawn against the bottom of the
            // screen.
            buttonPositions[6][1] = 358 - waterGrassImages[0].getHeight();
            buttonPositions[7][0] = 180;
            buttonPositions[7][1] = 5;
            // This is set only after every image has loaded. If an IOException occurs, it stays
            // false, while the images loaded before the failure remain assigned.
            imagesLoaded = true;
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
        openImages = new Image[5];
        exitImages = new Image[5];
        crossImages = new Image[5];
        glowImages = new Image[5];
        ringImages = new Image[3];
        blueRingImages = new Image[3];
        greenRingImages = new Image[3];
        pinkRingImages = new Image[3];
        redRingImages = new Image[3];
        yellowRingImages = new Image[3];
        darkRingImages = new Image[3];
        lightCount = 9;
        waterOutImages = new Image[4];
        paperImages = new Image[5];
        choiceImages = new Image[2];
        uiImages = new Image[2];
        singleImages = new Image[4];
        hinderImages = new Image[6];
        waterGrassImages = new Image[2];
        handImages = new Image[4];
        tunnelImages = new Image[4];
        arrowImages = new Image[4];
        fontImages = new Image[4];
        redGroundImages = new Image[2];
        bangshouImages = new Image[4];
        brokenTileImages = new Image[4];
        teachImages = new Image[2];
    }

    /**
     * Drops the image and sprite references and asks for garbage collection. imagesLoaded turns
     * false, so loadImages has to run again before drawing.
     */
    public final void releaseImages() {
        pipeImages = null;
        darkPipeImages = null;
        openImages = null;
        ringImages = null;
        blueRingImages = null;
        greenRingImages = null;
        pinkRingImages = null;
        redRingImages = null;
        yellowRingImages = null;
        darkRingImages = null;
        lightImages = null;
        groundImages = null;
        waterOutImages = null;
        backgroundImage = null;
        paperImages = null;
        choiceImages = null;
        numberImage = null;
        waterGrassImages = null;
        hinderImages = null;
        disableImage = null;
        crossImages = null;
        switchImage = null;
        handImages = null;
        singleImages = null;
        arrowImages = null;
        tunnelImages = null;
        uiImages = null;
        edgeImage = null;
        pumpImage = null;
        bossAttackImage = null;
        bossSmallImage = null;
        bossActionImage = null;
        blackImage = null;
        starImage = null;
        screenImages = null;
        teachImages = null;
        fontImages = null;
        markerImage = null;
        bombImage = null;
        randomImage = null;
        bossAppearImage = null;
        leftKeyImage = null;
        buttonImage = null;
        boxStarImage = null;
        redGroundImages = null;
        bangshouImages = null;
        inFlowSprite = null;
        outFlowSprite = null;
        starSprite = null;
        hinderSprite = null;
        bossSprite = null;
        zeroImage = null;
        glowImages = null;
        mainFlowSprite = null;
        imagesLoaded = false;
        System.gc();
    }
}
