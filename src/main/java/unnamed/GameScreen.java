/*
 * Runs the menu layer of a 360 by 360 MIDP game: the boot screens, loading bars, main and mode
 * menus, level grids, help, credits, a grid of 14 boxes that open story pages, player and name
 * entry, sound settings, stats, and the in-game pause, win, lose and confirm overlays. A single
 * state number picks which draw and input method runs each frame through renderCurrentState and
 * updateCurrentState, and enterState resets the shared cursor, timer and text scroll whenever it
 * changes. Most screen changes go through a slide: a handler calls slideUp or slideDown and stores
 * the destination in nextState, updateScroll eases scrollPos until the old screen is gone, enters
 * the new state and slides it back to rest, and most draws add scrollPos to their y. Player data
 * and menu images load on background threads while progress bars advance faster once the ready
 * flags turn true. Game data such as worldArr, boneArr, labels and fonts lives on the owning
 * GameCanvas and is read and written directly.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * State numbers handled here: 1 chapter map, 2 chapter stage grid, 3, 4, 37, 38 and 35 the boot
 * chain, 5 menu image loading, 6 main menu, 7 sound prompt, 8 mode menu, 9 help, 10 credits, 11
 * exit confirmation, 18 cover, 19 arcade grid, 20 to 22 boss difficulty, size and stage rows, 23
 * box grid, 24 and 25 box stories, 26 player slots, 27 player data loading, 28 and 29 name entry
 * and confirmation, 30 sound settings, 31 stats, 33 a wait for key 262144. States 12 to 17 draw
 * nothing and take no input; 100, entered before play is handed to the canvas, falls to the
 * default branches.
 */
public final class GameScreen {

    // ── constants ────────────────────────────────────────────────────────────

    private static final int SCREEN_W = 360;
    /**
     * SCREEN_W, equal to this, also serves as the vertical slide distance: slideUp and slideDown
     * aim scrollPos at minus and plus SCREEN_W, and snapScroll parks an incoming screen there.
     */
    private static final int SCREEN_H = 360;
    /**
     * Number of name positions; it must match the five entries of letterIndices and nameChars,
     * because handleNameEntry wraps charIndex over 0 to MAX_NAME_CHARS - 1 and indexes both arrays
     * with it.
     */
    private static final int MAX_NAME_CHARS = 5;

    /**
     * Application property name read by loadServerUrl. When the property gives a usable value,
     * loadAllImages adds the MORE_GAMES entry to the main menu, and selecting that entry passes
     * the value to platformRequest.
     */
    public static final String URL_ECAP_GMG = "URL_ECAP_GMG";
    /**
     * X position drawDialog eases dialogLeft toward. Halving the gap with integer division ends
     * one pixel short: from -270 the dialog passes -113, -34, 5, 25, 35, 40, 42, 43 and comes to
     * rest at 44, where (45 - 44) / 2 is 0.
     */
    static final int TARGET_OFFSET = 45;

    // ── cross-screen access ──────────────────────────────────────────────────

    public GameCanvas midlet;

    // ── menu state ───────────────────────────────────────────────────────────

    public int selectedIndex;
    /**
     * Current screen number, read by both switch statements every frame. Change it through
     * enterState so the cursor, timer, text scroll, list offset and key state are reset together.
     */
    public int state;
    /**
     * Per-state frame counter zeroed by enterState. States 5 and 27 treat it as a 0 to 100
     * percentage, states 4 and 38 count display frames, and the credits screen uses its first
     * value to run initCredits once.
     */
    public int timer;
    /**
     * Horizontal shift of the loading wave strip; drawWaves adds 16 per frame and sets it back to
     * 0 once it passes 360.
     */
    public int scrollX;
    /**
     * Chapter on the world map, 0 to 6 for the seven chapterNames entries; handleStageInput sets
     * it to 7 when a boss game starts. World slots in worldArr are chapterIndex * 8 + stage, so
     * chapter 2 stage 3 is slot 19.
     */
    public int chapterIndex;
    /**
     * Arcade stage from the 16-button grid, 0 to 15; 15 is treated as the last stage, which has no
     * next game.
     */
    public int arcadeIndex;
    /**
     * Boss slot in boneArr, computed as sizeIndex * 7 + stage, so the three size pages give 0 to
     * 20; slot 20 has no next game.
     */
    public int bossSlot;
    public int stagesPerMission = 8;
    /**
     * Stage within a world chapter, 0 to 7; 7 is the last stage of a chapter and, together with
     * chapterIndex 6, the last world game.
     */
    public int chapterLevel;
    /**
     * Destination of the running slide. Handlers store it right after slideUp or slideDown;
     * updateScroll only reads it when the outgoing slide finishes, so both lines just have to run
     * in the same frame.
     */
    private int nextState;
    /**
     * Upper bound for moving right on the chapter stage grid. Slot arithmetic elsewhere uses a
     * literal 8 per chapter, so the two must agree.
     */
    public int stagesPerChapter = 8;
    public int difficultyIndex;
    /**
     * Boss size page, 0 to 2, one per sizeItems entry; each page covers seven boneArr slots. It is
     * also the page drawLevelButtons shows on screens 20 and 22.
     */
    private int sizeIndex;
    /**
     * Boss stage highlighted while screens 20 and 21 are drawn, and copied into selectedIndex when
     * screen 22 is entered from the size row.
     */
    private int levelCursor;
    /**
     * True once loadAllImages has finished. enterState and removeImages clear it; updateSplash
     * waits for it before leaving the loading screen.
     */
    public boolean menuImagesReady;
    /**
     * Set after the first loadAllImages run; later runs skip the one-time block that creates the
     * player slots, stars, menu frames, arrows, small font, medals and boxes and reads the server
     * URL.
     */
    public boolean loaded;
    /**
     * When set, the splash screen leaves for the chapter map in NORMAL mode and for the main menu
     * otherwise, instead of its usual choice.
     */
    public boolean exitFlag;
    /**
     * Rows drawMenuList shows at once; drawHeaderMenu clamps its pointer to the same last row so
     * it stays beside the selected entry.
     */
    public int visibleItems = 5;
    /**
     * Index of the first row drawMenuList shows, recomputed from the selection on every call.
     */
    public int scrollOffset = 0;

    // ── transition state ─────────────────────────────────────────────────────

    public boolean atRest = true;
    /**
     * While true, updateCurrentState advances the slide and handles no input; several screens also
     * repaint the tiled background behind themselves while it is set.
     */
    public boolean animating;
    public boolean pauseHelpOpen;
    /**
     * A confirmation dialog is showing. drawSoftKeys relabels both keys YES and NO, and the menu
     * handlers only open a dialog while this is false.
     */
    public boolean dialogOpen;
    /**
     * Which confirmation the dialog asks, set by setDialogAction: 0 restart, 1 exit, 2 quit, 3
     * rename, going by the title label each one loads. handleDialogInput branches on it when the
     * dialog is accepted.
     */
    public int actionType;
    public int dialogLeft;
    public int dialogTop;
    public String title;
    /**
     * 1 while sliding out upward, -1 while sliding out downward, 0 otherwise; updateScroll reads
     * it to place the incoming screen on the opposite edge.
     */
    public int direction;
    /**
     * Vertical offset added to the y of most drawn content: 0 at rest, -360 or 360 when a screen
     * is fully off an edge. Speech strips, credits and the story intro text draw only while it is
     * 0.
     */
    public int scrollPos;
    /**
     * Value scrollPos eases toward: 0 for rest, -360 or 360 for a screen leaving.
     */
    public int scrollTarget;

    // ── level layout ─────────────────────────────────────────────────────────

    public int[][] housePositions;
    /**
     * Chooses the longer main menu that includes DEMO and creates optionItems; loadAllImages sets
     * it to false just before the test.
     */
    public boolean extraItems;
    /**
     * With keyLocked, a value of 1 makes arcade and world stage selection slide to state 13
     * instead of starting a game. enterState(6) resets it to 0.
     */
    public int unlockLevel;

    // ── credits ──────────────────────────────────────────────────────────────

    public int[] itemYs;
    /**
     * Pixel height of all wrapped credit lines; a line that scrolls 150 pixels above the panel
     * jumps down by this plus 50.
     */
    public int totalHeight;
    public String[] creditLines;
    public String[] helpPageLabels;
    /**
     * Text area of the credits panel, set by initCredits and drawCreditsScreen and passed to
     * drawScrollingCredits.
     */
    public int listX;
    public int listY;
    public int listWidth;
    public int listHeight;

    /**
     * Open state of the 14 boxes, 0 or 1; the value doubles as the index into the two-entry
     * boxImages. Entries 1 to 4 also gate the play modes: 1 arcade, 2 or 3 boss, 4 extra.
     */
    public int[] unlockStates = new int[14];
    public String boxSaveText;
    /**
     * Which story the box screen opened, 0 to 9 for boxes 5 to 14; drawStoryScreen picks its
     * picture and text by it.
     */
    private int storyLevel;
    /**
     * Set on every main menu input frame and never cleared in this class.
     */
    private boolean menuVisited;

    // blink frames of the selection box: image offset x/y, clip width/height, clip offset x/y
    private int[][] slotCoords = {
        {5, 4, 36, 32, 5, 4},
        {41, 7, 32, 28, 2, 1},
        {73, 8, 28, 25, 1, 1}
    };

    /**
     * Popup flag shared by the box screen, where it shows the info of boxes 1 to 4, and the name
     * screen, where it shows the taken-name notice; both handlers clear it after 50 frames or any
     * key, with popupTimer counting the frames.
     */
    public boolean showPopup;
    public int popupTimer;
    /**
     * Recomputed by each drawMenuList call: true when the selected row is drawn in the locked
     * colour. drawPauseOverlay reads it right after drawing to hide the select key.
     */
    public boolean selectionLocked;

    // ── name entry ───────────────────────────────────────────────────────────

    public int charIndex;
    /**
     * CHARSET index per name position, with -1 meaning the position has not been set and still
     * shows a space.
     */
    public int[] letterIndices = {-1, -1, -1, -1, -1};
    /**
     * Letters, a dash and digits in the order handleNameEntry cycles through; 37 entries, so
     * stepping up from A wraps to 9.
     */
    public static final String[] CHARSET = {
        "A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P",
        "Q","R","S","T","U","V","W","X","Y","Z","-","0","1","2","3","4","5","6","7","8","9"
    };
    /**
     * Characters shown in the name field; String.valueOf turns them into the five-character name,
     * padding spaces included.
     */
    public char[] nameChars = {' ', ' ', ' ', ' ', ' '};

    public int highlightColor = 3707060;
    public TextRenderer textRenderer = new TextRenderer();

    // ── string arrays ───────────────────────────────────────────────────────

    public String[] mainMenuItems;
    public String[] settingsItems;
    public String[] subMenuItems;
    public String[] optionItems;
    public String[] chapterNames;
    public String[] pauseMenuItems;
    public String[] loseMenuItems;
    public String[] winMenuItems;
    public String[] difficultyItems;
    public String[] sizeItems;

    // ── stats ───────────────────────────────────────────────────────────────

    public String statPlayerName;
    public int statWorldBest;
    public int statArcadeBest;
    public int statBossBest;

    public String serverUrl;
    /**
     * Horizontal offset added to menu rows, list arrows and the header column; it stays 0 in this
     * class.
     */
    public int shakeOffset = 0;

    // ── shared UI images ────────────────────────────────────────────────────

    public Image logoImage;
    public Assets logoAnimation;
    public Image coverImage;
    public Image backgroundImage;
    public Image waveImage;
    public Image smallMenuImage;
    public Image winImage;
    public Image[] chooseImages;
    public Image[] menuImages = new Image[5];
    public Image[] characterImages = new Image[3];
    public Image[] shadowImages = new Image[2];
    public Image levelBackground;
    public Image keyImage;
    public Image[] houseImages;
    public Image[] arrowImages = new Image[4];
    public Image menuArrowImage;
    public Image[] helpImages;
    public Image[] exitImages;
    public Image[] bodyImages;
    public Image[] boxImages = new Image[2];
    public Image[] characterSmallImages = new Image[2];
    public Image boxBlinkImage;
    public Image boxBgImage;
    public Image[] talkingImages = new Image[2];
    public Image[] faceImages = new Image[2];
    public Image[] medalImages = new Image[3];
    public Image[] pauseImages = new Image[2];
    public Image[] hiImages = new Image[2];
    public Image[] nameImages;

    /**
     * Cleared at the start of each renderCurrentState call and set again by the help and credits
     * draws, so it is true only for frames that drew those screens. isBusy is cleared on the same
     * call.
     */
    public static boolean isRenderingScene;
    public static boolean isBusy;

    /**
     * Vertical offset of scrolling text, shared by the help pages, mode info, box stories and
     * intro. enterState and every page change reset it to 0 so new text starts at the top.
     */
    public int textScroll;

    /**
     * The first render after construction runs state 3, which creates the fonts and logo animation
     * before any other screen draws.
     */
    public GameScreen(GameCanvas owner) {
        midlet = owner;
        enterState(3);
    }

    /**
     * Loads the logo sheet and its animation, the wave strip and the background tile. An
     * IOException is printed and leaves the fields after the failing load unset.
     */
    private void loadLogoAssets() {
        try {
            logoImage = Image.createImage("/logo.png");
            logoAnimation = new Assets("/logoanimation.dat", logoImage);

            logoAnimation.setAction(0, 1);

            waveImage = Image.createImage("/wave.png");
            backgroundImage = Image.createImage("/bg.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the thread started by updateLoading. On the first run, with ready still false, it
     * builds and saves the name before loading every stored record from the canvas.
     */
    private void loadPlayerData() {
        try {
            if (!midlet.ready) {
                midlet.buildNameString();
                midlet.saveName();
            }

            System.out.println("TTTTTTTTTTTTTTTT");
            midlet.loadScore();
            midlet.loadBossBoard();
            midlet.loadArcade();
            midlet.loadBox();
            midlet.loadEff();
            // Set last so updateLoading only leaves once all loads have returned; a
            // RuntimeException skips it, and the progress stays at 100 without moving on.
            midlet.ready = true;
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  Initialization
    // ══════════════════════════════════════════════════════════════════════════

    private void loadAllImages() {
        // Runs on the thread started by updateSplash. It loads every image the menus draw, then
        // builds each menu's label list from midlet.labels, so it must run after state 35 has
        // loaded those labels.
        try {
            // The per-screen arrays are recreated first because removeImages sets them to null.
            allocateImageArrays();

            if (!loaded) {
                // Player slots start as three EMPTY_SLOT labels; the player select screen treats
                // that label as an empty slot and offers name entry for it.
                midlet.playerNames = new String[] {
                        midlet.labels[TextKeys.EMPTY_SLOT], midlet.labels[TextKeys.EMPTY_SLOT],
                        midlet.labels[TextKeys.EMPTY_SLOT]
                };

                if (!midlet.ready) {
                    midlet.loadName();
                }

                midlet.starImages = new Image[3];
                for (int slot = 0; slot < midlet.starImages.length; slot++) {
                    midlet.starImages[slot] = Image.createImage("/star_" + slot + ".png");
                }
                for (int i = 0; i < menuImages.length; i++) {
                    menuImages[i] = Image.createImage("/menu" + (i + 1) + ".png");
                }
                for (int i = 0; i < characterImages.length; i++) {
                    characterImages[i] = Image.createImage("/character" + i + ".png");
                }
                for (int i = 0; i < shadowImages.length; i++) {
                    shadowImages[i] = Image.createImage("/shadow" + i + ".png");
                }
                for (int i = 0; i < arrowImages.length; i++) {
                    arrowImages[i] = Image.createImage("/arrowM" + i + ".png");
                }

                midlet.smallFont = new BitmapFont("/smallfont.ssf");

                smallMenuImage = Image.createImage("/small_menu.png");

                for (int i = 0; i < pauseImages.length; i++) {
                    pauseImages[i] = Image.createImage("/pause" + i + ".png");
                }

                for (int i = 0; i < medalImages.length; i++) {
                    medalImages[i] = Image.createImage("/medal" + (i + 1) + ".png");
                }
                for (int i = 0; i < faceImages.length; i++) {
                    faceImages[i] = Image.createImage("/face" + i + ".png");
                }
                for (int i = 0; i < characterSmallImages.length; i++) {
                    characterSmallImages[i] = Image.createImage("/character_" + i + ".png");
                }
                for (int i = 0; i < boxImages.length; i++) {
                    boxImages[i] = Image.createImage("/box" + i + ".png");
                }

                // Read inside the one-time block, before the menu lists below, because the main
                // menu choice depends on serverUrl.
                loadServerUrl();
            }

            menuArrowImage = Image.createImage("/menuArrow.png");

            for (int i = 0; i < chooseImages.length; i++) {
                chooseImages[i] = Image.createImage("/choose-" + (i + 1) + ".png");
            }

            for (int i = 0; i < hiImages.length; i++) {
                hiImages[i] = Image.createImage("/hi" + i + ".png");
            }
            for (int i = 0; i < nameImages.length; i++) {
                nameImages[i] = Image.createImage("/name" + i + ".png");
            }
            boxBlinkImage = Image.createImage("/box_blink.png");
            boxBgImage = Image.createImage("/boxbg.png");
            levelBackground = Image.createImage("/level_chooseBG.png");
            for (int i = 0; i < houseImages.length; i++) {
                houseImages[i] = Image.createImage("/house" + (i + 1) + ".png");
            }
            for (int i = 0; i < helpImages.length; i++) {
                helpImages[i] = Image.createImage("/help" + i + ".png");
            }
            for (int i = 0; i < exitImages.length; i++) {
                exitImages[i] = Image.createImage("/exit" + i + ".png");
            }
            for (int i = 0; i < talkingImages.length; i++) {
                talkingImages[i] = Image.createImage("/talking" + i + ".png");
            }
            for (int i = 0; i < bodyImages.length; i++) {
                bodyImages[i] = Image.createImage("/body" + i + ".png");
            }
            keyImage = Image.createImage("/key.png");
            housePositions = new int[][]{
                {124, 163},{70, 178},{49, 127},
                {144, 115},{208, 55},{221, 150},{305, 127}
            };
            extraItems = false;

            // With extraItems false, the else branch builds the main menu without DEMO and leaves
            // optionItems unset.
            if (extraItems) {
                // serverUrl counts as absent when null, empty, a single space, or the text null or
                // 0; only a present value adds MORE_GAMES.
                if ((serverUrl == null) || (serverUrl.equals("")) || (serverUrl.equals("null")) || (serverUrl.equals(" ")) || (serverUrl.equals("0"))) {
                    mainMenuItems = new String[] {
                            midlet.labels[TextKeys.PLAY],
                            midlet.labels[TextKeys.DEMO],
                            midlet.labels[TextKeys.STATS],
                            midlet.labels[TextKeys.HELP],
                            midlet.labels[TextKeys.BOX],
                            midlet.labels[TextKeys.SOUND],

                            midlet.labels[TextKeys.CREDITS],
                            midlet.labels[TextKeys.EXIT]
                    };
                } else {
                    mainMenuItems = new String[] {
                            midlet.labels[TextKeys.PLAY],
                            midlet.labels[TextKeys.DEMO],
                            midlet.labels[TextKeys.STATS],
                            midlet.labels[TextKeys.HELP],
                            midlet.labels[TextKeys.BOX],
                            midlet.labels[TextKeys.SOUND],

                            midlet.labels[TextKeys.MORE_GAMES],
                            midlet.labels[TextKeys.CREDITS],
                            midlet.labels[TextKeys.EXIT]
                    };
                }

                optionItems = new String[] {
                        midlet.labels[TextKeys.MODE_WORLD],
                        midlet.labels[TextKeys.MODE_ARCADE]
                };
            } else {
                // Same absence test as above, choosing between the seven and eight entry menus.
                if ((serverUrl == null) || (serverUrl.equals("")) || (serverUrl.equals("null")) || (serverUrl.equals(" ")) || (serverUrl.equals("0"))) {
                    mainMenuItems = new String[] {
                            midlet.labels[TextKeys.PLAY],
                            midlet.labels[TextKeys.STATS],
                            midlet.labels[TextKeys.HELP],
                            midlet.labels[TextKeys.BOX],
                            midlet.labels[TextKeys.SOUND],

                            midlet.labels[TextKeys.CREDITS],
                            midlet.labels[TextKeys.EXIT]
                    };
                } else {
                    mainMenuItems = new String[] {
                            midlet.labels[TextKeys.PLAY],
                            midlet.labels[TextKeys.STATS],
                            midlet.labels[TextKeys.HELP],
                            midlet.labels[TextKeys.BOX],
                            midlet.labels[TextKeys.SOUND],

                            midlet.labels[TextKeys.MORE_GAMES],
                            midlet.labels[TextKeys.CREDITS],
                            midlet.labels[TextKeys.EXIT]
                    };
                }
            }

            // Row 0 is the sound label, later rewritten by handleSoundMenu with an ON or OFF
            // suffix; row 1 shows the volume as text.
            settingsItems = new String[] {
                    midlet.labels[TextKeys.SOUND_LABEL],
                    midlet.musicVolume + " / 100"
            };
            // Mode menu entries; drawMenuList, getModeInfo and handleSubMenuInput recognise each
            // one by comparing label text, not position.
            subMenuItems = new String[] {
                    midlet.labels[TextKeys.MODE_WORLD],
                    midlet.labels[TextKeys.MODE_ARCADE],
                    midlet.labels[TextKeys.MODE_BOSS],
                    midlet.labels[TextKeys.MODE_EXTRA]
            };
            String[] localModes = {
                midlet.labels[TextKeys.SINGLE_PLAYER],
                midlet.labels[TextKeys.MULTI_PLAYER]
            };
            // Seven chapters, matching the seven houses on the map and chapterIndex 0 to 6.
            chapterNames = new String[] {
                    midlet.labels[TextKeys.CHAPTER_1],
                    midlet.labels[TextKeys.CHAPTER_2],
                    midlet.labels[TextKeys.CHAPTER_3],
                    midlet.labels[TextKeys.CHAPTER_4],
                    midlet.labels[TextKeys.CHAPTER_5],
                    midlet.labels[TextKeys.CHAPTER_6],
                    midlet.labels[TextKeys.CHAPTER_7]
            };
            // PAUSE_MENU[3] is left out. handlePauseOverlayInput compares the selected text with
            // these labels, so the order here only sets the display order.
            pauseMenuItems = new String[] {
                    midlet.labels[TextKeys.PAUSE_MENU[0]],
                    midlet.labels[TextKeys.PAUSE_MENU[1]],
                    midlet.labels[TextKeys.PAUSE_MENU[2]],
                    midlet.labels[TextKeys.PAUSE_MENU[4]],
                    midlet.labels[TextKeys.PAUSE_MENU[5]]
            };
            // drawMenuList greys the NEXT_LEVEL row at the last game of a mode, and
            // handleLoseMenuInput ignores select on it there.
            loseMenuItems = new String[] {
                    midlet.labels[TextKeys.NEXT_LEVEL],
                    midlet.labels[TextKeys.PAUSE_MENU[1]],
                    midlet.labels[TextKeys.MAIN_MENU]
            };
            // The first entry joins NEXT and STAGE with a space so drawMenuList and
            // handleWinMenuInput can both spot it with startsWith(NEXT).
            winMenuItems = new String[] {
                    midlet.labels[TextKeys.NEXT] + " " + midlet.labels[TextKeys.STAGE],
                    midlet.labels[TextKeys.PAUSE_MENU[1]],
                    midlet.labels[TextKeys.MAIN_MENU]
            };
            // Two difficulties; handleDifficultyInput wraps its cursor over exactly 0 and 1.
            difficultyItems = new String[] {
                    midlet.labels[TextKeys.DIFFICULTY_NORMAL],
                    midlet.labels[TextKeys.DIFFICULTY_HARD]
            };
            // One entry per boss page; sizeIndex * 7 picks the first boneArr slot of that page.
            sizeItems = new String[] {"3 X 3", "4 X 4", "5 X 5"};
            // Page counters for the help screen; entry k labels help page k.
            helpPageLabels = new String[] {
                    "1 / 10","2 / 10","3 / 10","4 / 10","5 / 10",
                    "6 / 10","7 / 10","8 / 10","9 / 10","10 / 10"
            };
            // Credit lines copied from the labels in CREDIT_LINES order; an entry whose text is
            // VERSION gets the application version appended the first time it is drawn.
            creditLines = new String[TextKeys.CREDIT_LINES.length];
            for (int c2 = 0; c2 < TextKeys.CREDIT_LINES.length; c2++) {
                creditLines[c2] = midlet.labels[TextKeys.CREDIT_LINES[c2]];
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Set even when an IOException stopped loading partway, so updateSplash still moves on.
        menuImagesReady = true;
        loaded = true;
    }

    /**
     * Sizes match the number of numbered image files loadAllImages loads into each array.
     */
    private void allocateImageArrays() {
        chooseImages = new Image[3];
        houseImages = new Image[7];
        helpImages = new Image[4];
        exitImages = new Image[3];
        talkingImages = new Image[2];
        hiImages = new Image[2];
        nameImages = new Image[2];
        bodyImages = new Image[2];
    }

    /**
     * Drops menu images so their memory can be reclaimed, and clears menuImagesReady;
     * loadAllImages must run again before screens that draw them.
     */
    public final void removeImages() {
        chooseImages = null;
        hiImages = null;
        nameImages = null;
        characterImages = null;
        levelBackground = null;
        houseImages = null;
        keyImage = null;
        helpImages = null;
        exitImages = null;
        bodyImages = null;
        talkingImages = null;
        characterSmallImages = null;
        boxBgImage = null;
        boxBlinkImage = null;
        menuImagesReady = false;
        menuArrowImage = null;
        System.gc();
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  Transition helpers
    // ══════════════════════════════════════════════════════════════════════════

    private void updateScroll(int pendingState) {
        // A no-op once at the target, so the state switch below happens only on the call that
        // closes the gap.
        if (scrollPos == scrollTarget) return;

        // Moves half the remaining distance each frame: from 0 toward -360, scrollPos goes -180,
        // -270, -315, -337, -348, -354, -357, -358, -359, then snaps to -360.
        scrollPos += (scrollTarget - scrollPos) / 2;

        // Within one pixel the slide snaps to the target and finishes in the same call.
        if (Math.abs(scrollTarget - scrollPos) > 1) return;

        scrollPos = scrollTarget;

        if (pendingState != -1) {
            // An incoming slide has ended: stop animating and keep the state.
            if (atRest) {
                animating = false;
                return;
            }
            // An outgoing slide has ended: the next screen is parked on the opposite edge, the
            // state switches, and resetScroll starts sliding it to 0. Leaving upward brings the
            // new screen in from below.
            if (direction == 1) {
                snapScroll(-1);
            } else if (direction == -1) {
                snapScroll(1);
            }
            enterState(pendingState);
            resetScroll();
        }
    }

    /**
     * Starts an outgoing slide upward; the destination must be stored in nextState by the
     * caller, because updateScroll reads it when the slide ends.
     */
    private void slideUp() {
        animating = true;
        atRest = false;
        direction = 1;
        scrollTarget = -SCREEN_W;
    }

    /**
     * Starts the incoming half of a transition toward 0; atRest true tells updateScroll that the
     * end of this slide needs no state change.
     */
    private void resetScroll() {
        animating = true;
        atRest = true;
        direction = 0;
        scrollTarget = 0;
    }

    /**
     * Starts an outgoing slide downward, the reverse of slideUp; the caller stores the destination
     * in nextState, and the next screen then enters from above.
     */
    public final void slideDown() {
        animating = true;
        atRest = false;
        direction = -1;
        scrollTarget = SCREEN_W;
    }

    /**
     * Places the incoming screen off one edge: -1 puts it below the bottom edge (+360) and 1 above
     * the top edge (-360).
     */
    private void snapScroll(int newDir) {
        switch (newDir) {
            case -1: scrollPos = SCREEN_W; break;
            case  0: scrollPos = 0; return;
            case  1: scrollPos = -SCREEN_W; return;
            default: break;
        }
    }

    /**
     * Draws a vertical list of menu rows at x, y, each a filled bar with shadows, slider caps and
     * a label, and returns whether the selected row is locked. n names one row index that gets
     * volume arrows; -1 gives none. Locked rows, chosen by label text and unlock state, are drawn
     * in colour 8028805.
     */
    private boolean drawMenuList(Graphics g, String[] getItems, int x, int y, int SelectedIndex, int n) {
        // Row pitch is 9/7 of the cap height: a 28 pixel cap gives 36 pixels per row.
        int h = menuImages[0].getHeight() * 9 / 7;
        int width = 200 + menuImages[0].getWidth();
        int offset = 0;
        selectionLocked = false;
        // Keeps the selection on the last visible row once it passes it: with five visible rows
        // and selection 6, rows 2 to 6 show.
        scrollOffset = SelectedIndex - (visibleItems - 1);
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        // Resets any clip a previous draw left, since rows span the full width.
        g.setClip(0, 0, SCREEN_W, SCREEN_H);
        for (int i = scrollOffset; i < scrollOffset + visibleItems && i <= getItems.length - 1; i++) {
            int yy = 0;
            // The selected row is shifted 5 pixels left.
            if (SelectedIndex == i)
                yy = -5;
            int index = i - scrollOffset;
            int h2 = midlet.bigFont.getHeight() + midlet.bigFont.lineSpacing;
            g.drawImage(shadowImages[0], x + menuImages[0].getWidth() / 2 + yy + shakeOffset + offset, y + scrollPos + index * h + 5, 0);
            g.setColor(5406362);
            g.fillRect(x + menuImages[0].getWidth() / 2 + yy + shadowImages[0].getWidth() + shakeOffset + offset, y + scrollPos + index * h + shadowImages[0].getHeight(), width - 5, 5);
            g.drawImage(shadowImages[1], x + menuImages[0].getWidth() / 2 + yy + shadowImages[0].getWidth() + width + shakeOffset + offset, y + scrollPos + index * h + 5, Graphics.RIGHT | Graphics.TOP);
            // A selected row is locked when its mode is not yet unlocked (unlockStates 1 arcade, 2
            // or 3 boss, 4 extra) without allUnlocked or keyLocked, when resume or restart is
            // picked under keyLocked, or when it offers a next game after the last one of the
            // current mode.
            if (SelectedIndex == i) {
                if (getItems[i].equals(midlet.labels[TextKeys.MODE_ARCADE])
                        && unlockStates[1] == 0 && !midlet.allUnlocked
                        && !midlet.keyLocked) {
                    g.setColor(8028805);
                    selectionLocked = true;
                } else if (getItems[i].equals(midlet.labels[TextKeys.MODE_BOSS])
                        && unlockStates[2] == 0 && unlockStates[3] == 0
                        && !midlet.allUnlocked
                        && !midlet.keyLocked) {
                    g.setColor(8028805);
                    selectionLocked = true;
                } else if (getItems[i].equals(midlet.labels[TextKeys.MODE_EXTRA])
                        && unlockStates[4] == 0 && !midlet.allUnlocked
                        && !midlet.keyLocked) {
                    g.setColor(8028805);
                    selectionLocked = true;
                } else if (getItems[i].equals(midlet.labels[TextKeys.PAUSE_MENU[1]])
                        && midlet.keyLocked) {
                    g.setColor(8028805);
                    selectionLocked = true;
                } else if (getItems[i].equals(midlet.labels[TextKeys.PAUSE_MENU[0]])
                        && midlet.keyLocked) {
                    g.setColor(8028805);
                    selectionLocked = true;
                } else if (getItems[i].equals(midlet.labels[TextKeys.NEXT_LEVEL])
                        && ((chapterLevel == 7 && midlet.gameMode == GameCanvas.NORMAL)
                        || (bossSlot == 20 && midlet.gameMode == GameCanvas.BOSS)
                        || (arcadeIndex == 15 && midlet.gameMode == GameCanvas.ARCADE))) {
                    g.setColor(8028805);
                    selectionLocked = true;
                } else if (getItems[i].startsWith(midlet.labels[TextKeys.NEXT])
                        && ((chapterIndex == 6 && chapterLevel == 7 && midlet.gameMode == GameCanvas.NORMAL)
                        || (bossSlot == 20 && midlet.gameMode == GameCanvas.BOSS)
                        || (arcadeIndex == 15 && midlet.gameMode == GameCanvas.ARCADE))) {
                    g.setColor(8028805);
                    selectionLocked = true;
                } else {
                    // An unlocked selection blinks between two colours, switching every 4 frames.
                    g.setColor(highlightColor);
                    if (midlet.frameCounter % 8 < 4) {
                        g.setColor(3707060);
                    } else {
                        g.setColor(226500);
                    }
                }
            } else {
                // Unselected rows use the same locked tests, with 14156 as the normal colour and
                // the locked colour otherwise; they do not change selectionLocked.
                if (getItems[i].equals(midlet.labels[TextKeys.MODE_ARCADE])
                        && !midlet.allUnlocked && !midlet.keyLocked) {
                    if (unlockStates[1] == 0)
                        g.setColor(8028805);
                    else
                        g.setColor(14156);
                } else if (getItems[i].equals(midlet.labels[TextKeys.MODE_BOSS])
                        && !midlet.allUnlocked && !midlet.keyLocked) {
                    if (unlockStates[2] == 0 && unlockStates[3] == 0)
                        g.setColor(8028805);
                    else
                        g.setColor(14156);
                } else if (getItems[i].equals(midlet.labels[TextKeys.MODE_EXTRA])
                        && !midlet.allUnlocked && !midlet.keyLocked) {
                    if (unlockStates[4] == 0)
                        g.setColor(8028805);
                    else
                        g.setColor(14156);
                } else if (getItems[i].equals(midlet.labels[TextKeys.PAUSE_MENU[1]])
                        && midlet.keyLocked) {
                    g.setColor(8028805);
                } else if (getItems[i].equals(midlet.labels[TextKeys.NEXT_LEVEL])
                        && ((chapterLevel == 7 && midlet.gameMode == GameCanvas.NORMAL)
                        || (bossSlot == 20 && midlet.gameMode == GameCanvas.BOSS)
                        || (arcadeIndex == 15 && midlet.gameMode == GameCanvas.ARCADE))) {
                    g.setColor(8028805);
                } else if (getItems[i].startsWith(midlet.labels[TextKeys.NEXT])
                        && ((chapterIndex == 6 && chapterLevel == 7 && midlet.gameMode == GameCanvas.NORMAL)
                        || (bossSlot == 20 && midlet.gameMode == GameCanvas.BOSS)
                        || (arcadeIndex == 15 && midlet.gameMode == GameCanvas.ARCADE))) {
                    g.setColor(8028805);
                } else if (getItems[i].equals(midlet.labels[TextKeys.PAUSE_MENU[0]])
                        && midlet.keyLocked) {
                    g.setColor(8028805);
                } else {
                    g.setColor(14156);
                }
            }

            // Row background fill; the slider frame is drawn over it next.
            g.fillRect(x + menuImages[0].getWidth() / 2 + yy + shakeOffset, y + scrollPos + index * h, width - 2, menuImages[0].getHeight());
            // Volume arrows go on row n or on a sound row whose text is not an ON or OFF toggle.
            boolean flag = false;
            if (i == n || getItems[i].startsWith(midlet.labels[TextKeys.SOUND_LABEL] + ": "))
                if (getItems[i].endsWith(midlet.labels[TextKeys.ON]) || getItems[i].endsWith(midlet.labels[TextKeys.OFF]))
                    flag = false;
                else
                    flag = true;
            drawSliderBar(g, x + yy + shakeOffset, scrollPos + y + index * h, flag);

            // The player-select screen may hold null slots, shown as EMPTY_SLOT, and uses the
            // boxed drawText form; other screens use the overload that takes the row index first.
            if (state == 26) {
                if (getItems[i] == null) {
                    midlet.bigFont.drawText(g, midlet.labels[TextKeys.EMPTY_SLOT],
                            x + 10 + yy + shakeOffset, y + scrollPos + index * h + 4, width, h2, 3);
                } else {
                    midlet.bigFont.drawText(g, getItems[i],
                            x + 10 + yy + shakeOffset, y + scrollPos + index * h + 4, width, h2, 3);
                }
            } else {
                midlet.bigFont.drawText(i, g,
                        getItems[i],
                        width - menuImages[0].getWidth() - 3 + offset,
                        x + 10 + yy + width / 2 + 3 + shakeOffset - 1,
                        y + scrollPos + index * h + 4 + h2 / 2, 3);
            }
        }
        // Up and down arrows appear above and below the list only when there are more items than
        // visible rows.
        if (getItems.length > visibleItems) {
            g.drawImage(arrowImages[0],
                    x + width / 2 + shakeOffset + 12,
                    scrollPos + y - 2,
                    Graphics.HCENTER | Graphics.BOTTOM);
            g.drawImage(arrowImages[2],
                    x + width / 2 + shakeOffset + 12,
                    scrollPos + y + visibleItems * h,
                    Graphics.HCENTER | Graphics.TOP);
        }
        // Reflects only the selected row of this call.
        return selectionLocked;
    }

    /**
     * Moves selectedIndex with keys 2 (next) and 1 (previous), wrapping at both ends.
     */
    private void handleItemNavigation(String[] itemList) {
        int len = itemList.length;
        int arrowLen = 0;
        // Only the run of leading non-null entries counts, so the cursor wraps at the first null:
        // for slots A, B, null it cycles 0, 1, 0.
        for (int i = 0; i < len && itemList[i] != null; i++) {
            arrowLen += 1;
        }
        if (KeyInput.isPressed(2)) {
            selectedIndex += 1;
            if (selectedIndex == arrowLen) {
                selectedIndex = 0;
            }
        }
        if (KeyInput.isPressed(1)) {
            selectedIndex -= 1;
            if (selectedIndex < 0) {
                selectedIndex = arrowLen - 1;
            }
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  Soft keys
    // ══════════════════════════════════════════════════════════════════════════

    public final int drawSoftKeys(Graphics g, String left, String right) {
        // Draws the left and right soft key buttons at the bottom edge, shifted by scrollPos, and
        // returns the y just above them. A null label leaves that button out; an open dialog
        // relabels them YES and NO.
        int u = scrollPos;
        int kw = smallMenuImage.getWidth();
        int kh = smallMenuImage.getHeight();
        int y = 358 + u;
        int midX = 2 + kw / 2;
        int y_2 = y - kh / 2;
        // Enough bar tiles to cover the width left of the right button, plus one.
        int tiles = (SCREEN_W - smallMenuImage.getWidth()) / menuImages[3].getWidth() + 1;

        // The bar behind the buttons is drawn only when both labels are present, and never on the
        // box screen (state 23).
        if (state != 23 && (left != null & right != null)) {
            for (int i = 0; i < tiles; i++) {
                g.drawImage(menuImages[3],
                        midX + i * menuImages[3].getWidth(),
                        y_2 + 3,
                        Graphics.BOTTOM | Graphics.LEFT);
            }
        }

        g.setColor(14156);

        if (left != null) {
            g.fillRect(3, 358 - kh + 1 + u, kw - 2, kh - 2);
            if (dialogOpen) {
                left = midlet.labels[TextKeys.YES];
            }
            midlet.smallFont.drawText(18, g, left,
                    kw - 16, 2 + kw / 2, y_2 - 1, 3);
            g.drawImage(smallMenuImage, 2, 358 + u, Graphics.BOTTOM | Graphics.LEFT);
        }

        g.setColor(14156);

        if (right != null) {
            g.fillRect(SCREEN_W - kw, 358 - kh + 1 + u, kw - 4, kh - 2);
            if (dialogOpen) {
                right = midlet.labels[TextKeys.NO];
            }
            midlet.smallFont.drawText(19, g, right,
                    kw - 16, 358 - kw / 2, y_2 - 1, 3);
            g.drawImage(smallMenuImage, 358, 358 + u, Graphics.BOTTOM | Graphics.RIGHT);
        }

        // Top of the soft key area, 2 pixels above the button image, for callers placing content
        // above it.
        return 358 + u - smallMenuImage.getHeight() - 2;
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  Slider / arrow helpers
    // ══════════════════════════════════════════════════════════════════════════

    private int drawSliderBar(Graphics graphics, int n, int ty, boolean boo) {
        // Draws one slider frame at n, ty: left cap, as many middle tiles as fit in 200 pixels,
        // and a right cap, mirroring the left cap with transform 8192 when menuImages[2] is
        // absent. With 20 pixel tiles that is 10 tiles and the right cap at n plus cap width plus
        // 200. Returns the width of the middle part.
        int n2 = 200 / menuImages[1].getWidth();
        int x2 = n + menuImages[0].getWidth() + n2 * menuImages[1].getWidth();
        graphics.drawImage(menuImages[0], n, ty, 0);
        if (menuImages[2] != null) {
            graphics.drawImage(menuImages[2], x2, ty, 0);
        } else {
            // no right cap image: draw the left cap transformed instead
            GraphicsUtil.wrap(graphics).drawImage(menuImages[0], x2, ty, 0, 8192);
        }
        for (int i = 0; i < n2; i++) {
            graphics.drawImage(menuImages[1], n + menuImages[0].getWidth() + i * menuImages[1].getWidth(), ty, 0);
        }
        // Volume arrows show only in the direction the volume can still move: none on the left at
        // 0, none on the right at 100.
        if (boo) {
            if (midlet.musicVolume > 0) {
                graphics.drawImage(arrowImages[3], n + n2 - 6, ty + 2, 0);
            }
            if (midlet.musicVolume < 100) {
                graphics.drawImage(arrowImages[1], x2 + n2 - 7, ty + 2, 0);
            }
        }
        return n2 * menuImages[1].getWidth();
    }

    /**
     * Draws one labelled row, like a drawMenuList row but without scrolling, with arrows at both
     * ends for rows the player cycles left and right. flag marks the row being edited.
     */
    private void drawTextRow(Graphics g, String[] getItems, int x, int y, int i, boolean flag) {
        int n = 200 / menuImages[1].getWidth();
        int n2 = x + menuImages[0].getWidth() + n * menuImages[1].getWidth();
        // The edited row blinks, switching colour every 5 frames; other rows use 14156.
        if (state != 2 && state != 19 && flag) {
            if (midlet.frameCounter % 10 < 5) {
                g.setColor(4376820);
            } else {
                g.setColor(14156);
            }
        } else {
            g.setColor(14156);
        }
        g.fillRect(x + menuImages[0].getWidth() / 2, y, 195 + menuImages[0].getWidth(), menuImages[0].getHeight());
        g.drawImage(menuImages[0], x, y, 0);
        if (menuImages[2] != null) {
            g.drawImage(menuImages[2], n2, y, 0);
        } else {
            GraphicsUtil.wrap(g).drawImage(menuImages[0], n2, y, 0, 8192);
        }
        for (int j = 0; j < n; j++) {
            g.drawImage(menuImages[1], x + menuImages[0].getWidth() + j * menuImages[1].getWidth(), y, 0);
        }

        int offset = menuImages[0].getWidth() / 4;

        // The arcade row has no alternatives, so it gets no arrows.
        if (!getItems[i].equals(midlet.labels[TextKeys.MODE_ARCADE])) {
            g.drawImage(arrowImages[3], x + offset - 3, y + 2, 0);
            g.drawImage(arrowImages[1], n2 + offset + 6 - 2, y + 2, 0);
        }

        midlet.bigFont.drawText(g, getItems[i], x + menuImages[0].getWidth() + 2,
                y, n * menuImages[1].getWidth(), menuImages[0].getHeight(), 3);
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  Navigation helpers
    // ══════════════════════════════════════════════════════════════════════════

    private void handleGridNavigation(String[] itemList) {
        // Keys 4 and 8 move left and right, wrapping over itemList.
        if (KeyInput.isPressed(4)) {
            selectedIndex -= 1;
            if (selectedIndex < 0) {
                selectedIndex = itemList.length - 1;
                return;
            }
        } else if (KeyInput.isPressed(8)) {
            selectedIndex += 1;
            if (selectedIndex > itemList.length - 1) {
                selectedIndex = 0;
            }
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  Miscellaneous UI draw helpers
    // ══════════════════════════════════════════════════════════════════════════

    private void drawHeaderMenu(Graphics g, int index, int y) {
        // Tiles the left header column down the screen, draws the header image at the top and a
        // pointer beside row index. Level-grid screens override the index and row pitch so the
        // pointer sits at a fixed row; an index of -1 hides it.
        int vCount = SCREEN_H / chooseImages[1].getHeight() + 1;
        int h = menuImages[0].getHeight() * 9 / 7;
        for (int i = 0; i < vCount; i++) {
            g.drawImage(chooseImages[1], 3 + shakeOffset, i * chooseImages[1].getHeight(), 0);
        }
        g.drawImage(chooseImages[0], shakeOffset, scrollPos + 10, 0);
        // Index 50 puts the pointer far below the screen on the chapter screens.
        if (state == 1 || state == 2) {
            index = 50;
            h = menuImages[0].getHeight() * 8 / 7;
        } else if (state == 19 || state == 20) {
            index = 2;
            h = menuImages[0].getHeight() * 8 / 7;
        } else if (state == 21 || state == 22) {
            index = 4;
            h = menuImages[0].getHeight() * 8 / 7;
        } else if (index > visibleItems - 1) {
            index = visibleItems - 1;
        }
        if (index > -1) {
            g.drawImage(chooseImages[2], 3 + chooseImages[1].getWidth() * 3 / 4 + shakeOffset,
                    scrollPos + y + index * h - 3, 0);
        }
    }

    /**
     * Fills the screen behind the logo animation of state 4.
     */
    private static void clearScreen(Graphics g) {
        g.setColor(7342641);
        g.fillRect(0, 0, SCREEN_W, SCREEN_H);
    }

    /**
     * Cover image with the press-key text shown 8 of every 10 frames.
     */
    private void drawCoverScreen(Graphics g) {
        g.drawImage(coverImage, 0, 0, 0);
        String text = midlet.labels[TextKeys.PRESS_KEY];
        if (midlet.frameCounter % 10 < 8) {
            midlet.bigFont.drawText(g, text, 10, 0, 340, SCREEN_H, 3);
        }
    }

    /**
     * Draws count numbered level buttons from x, y rightward, up to 8 per row with the rest on a
     * second row. On the chapter map, stage grid and boss screens it reads worldArr or boneArr to
     * draw star images and grey out locked buttons; selected is the highlighted button, blinking
     * when blink is set.
     */
    private void drawLevelButtons(Graphics g, int selected, int x, int y, int count, boolean blink) {
        boolean[] unlocked = new boolean[count];
        int capWidth = menuImages[3].getWidth();
        int keyWidth = keyImage.getWidth();
        int step = capWidth + keyWidth;
        int rowGap = menuImages[0].getHeight() * 8 / 7 * 2;
        int overflow = 0;
        if (state == 1 || state == 2 || state == 22 || state == 20 || state == 21) {
            int page = 0;
            int first;
            // First board slot shown: the highlighted chapter on the map, the opened chapter on
            // the stage grid, and on the boss screens the size page times 7, where state 21 uses
            // its own cursor as the page.
            if (state == 1) {
                first = selectedIndex * 8;
            } else if (state == 2) {
                first = chapterIndex * 8;
            } else {
                if (state == 20) {
                    page = sizeIndex;
                } else if (state == 21) {
                    page = selectedIndex;
                } else if (state == 22) {
                    page = sizeIndex;
                }
                first = page * 7;
            }
            for (int i = 0; i < count; i++) {
                String[][] board = null;
                // The board is chosen from gameMode; any mode other than NORMAL or BOSS leaves it
                // null and the parse below throws.
                if (midlet.gameMode == GameCanvas.NORMAL) {
                    board = midlet.worldArr;
                } else if (midlet.gameMode == GameCanvas.BOSS) {
                    board = midlet.boneArr;
                }
                // Row fields: 0 is "1" when unlocked, 1 is the value maxScore parses as a score, 2
                // the star count 0 to 2. An unlocked row with a nonzero score gets starImages[2 -
                // stars], so 2 stars show starImages[0].
                int slot = first + i;
                int stars = Integer.parseInt(board[slot][2]);
                if (stars >= 0 && stars <= 2) {
                    if (board[slot][0].equals("1") && !board[slot][1].equals("0")) {
                        g.drawImage(midlet.starImages[2 - stars], x + i * step + 2, y, Graphics.BOTTOM | Graphics.LEFT);
                    }
                    // A button is locked when its row is not unlocked and keyLocked is off; slot 0
                    // is always open. Rows with a star count outside 0 to 2 leave the button
                    // locked.
                    if (!board[slot][0].equals("1") && !midlet.keyLocked) {
                        unlocked[i] = false;
                    } else {
                        unlocked[i] = true;
                    }
                    if (slot == 0) {
                        unlocked[i] = true;
                    }
                }
            }
        }
        // more than 8 buttons continue on a second row
        if (count > 8) {
            overflow = count - 8;
            count = 8;
        }
        // Buttons are drawn from last to first. Locked ones use colour 8028805 except on the
        // arcade grid (state 19) or with allUnlocked.
        for (int i = count - 1; i > -1; i--) {
            if (!unlocked[i] && state != 19 && !midlet.allUnlocked) {
                g.setColor(8028805);
            } else if (selected == i && blink) {
                if (midlet.frameCounter % 8 < 4) {
                    g.setColor(4376820);
                } else {
                    g.setColor(610966);
                }
            } else {
                g.setColor(610966);
            }
            g.fillRect(x + i * step + 2, y + 1, keyImage.getWidth() - 4, keyImage.getHeight() - 2);
            if (i == 0) {
                g.drawImage(menuImages[4], x + i * step, y + 4, Graphics.RIGHT | Graphics.TOP);
            } else {
                g.drawImage(menuImages[3], x + i * step, y + 4, Graphics.RIGHT | Graphics.TOP);
            }
            g.drawImage(keyImage, x + i * step, y, 0);
            midlet.bigFont.drawString(g, (i + 1) + "",
                    x + i * step + keyWidth / 4 - 1, y + 3, Graphics.TOP | Graphics.LEFT);
        }
        // Second row: always eight buttons numbered from overflow + 1; for the 16-button arcade
        // grid that is 9 to 16, highlighted when selected equals i + 8. These are never drawn as
        // locked.
        if (overflow != 0) {
            int rowY = y + rowGap;
            for (int i = 7; i > -1; i--) {
                if (selected == i + overflow) {
                    if (midlet.frameCounter % 8 < 4) {
                        g.setColor(4376820);
                    } else {
                        g.setColor(610966);
                    }
                } else {
                    g.setColor(610966);
                }
                g.fillRect(x + i * step + 2, rowY + 1, keyImage.getWidth() - 4, keyImage.getHeight() - 2);
                if (i == 0) {
                    g.drawImage(menuImages[4], x + i * step, rowY + 4, Graphics.RIGHT | Graphics.TOP);
                } else {
                    g.drawImage(menuImages[3], x + i * step, rowY + 4, Graphics.RIGHT | Graphics.TOP);
                }
                g.drawImage(keyImage, x + i * step, rowY, 0);
                int shift = -1;
                // Two-digit numbers shift one more pixel left to stay centred on the key.
                if (i + 1 + overflow > 9) {
                    shift = -2;
                }
                midlet.bigFont.drawString(g, (i + 1 + overflow) + "",
                        x + i * step + keyWidth / 4 + shift, rowY + 3, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Draws house idx at its map position, moving with the slide.
     */
    private void drawHouse(Graphics g, int idx) {
        g.drawImage(houseImages[idx], housePositions[idx][0], scrollPos + housePositions[idx][1], 0);
    }

    /**
     * World chapter map: the landscape, the seven houses with the highlighted one blinking, the
     * chapter name row and the eight stage buttons of the highlighted chapter, shown without a
     * cursor.
     */
    public void drawChapterMap(Graphics g) {
        // During a slide the tiled background is drawn first, behind the moving map.
        if (animating) {
            drawBackground(g);
        }

        g.setColor(5932694);
        g.fillRect(0, scrollPos + levelBackground.getHeight(), SCREEN_W, SCREEN_H -
            levelBackground.getHeight());

        g.drawImage(levelBackground, 0, scrollPos, 0);

        for (int hi = 0; hi < houseImages.length; hi++) {
            // The highlighted house is hidden 2 of every 10 frames, making it blink.
            if (selectedIndex != hi || midlet.frameCounter % 10 < 8) {
                drawHouse(g, hi);
            }
        }
        g.setColor(16776960);
        drawHeaderMenu(g, selectedIndex, 36);

        // Layout below the map: the chapter row sits five row pitches down and the buttons seven,
        // both shifted 40 pixels further.
        int h = menuImages[0].getHeight() * 8 / 7;
        int offset = 3 + chooseImages[1].getWidth() * 3 / 4 + chooseImages[2].getWidth() * 2 / 3;
        int y = scrollPos + 36 + 5 * h - 3 + 40;

        drawTextRow(g, chapterNames, offset, y, selectedIndex, true);

        drawLevelButtons(g, -1, 3 + chooseImages[1].getWidth(), scrollPos + 36 + 7 * h - 13 + 40, 8, false);
        drawSoftKeys(g, midlet.labels[TextKeys.SELECT], midlet.labels[TextKeys.BACK]);
    }

    /**
     * Stage grid for chapterIndex: the same map with that chapter's house blinking, the chapter
     * row fixed, the eight buttons with selectedIndex blinking, and the score panel of the
     * highlighted stage.
     */
    public void drawStageSelect(Graphics g) {
        if (animating) {
            drawBackground(g);
        }

        g.drawImage(levelBackground, 0, scrollPos, 0);

        g.setColor(5932694);
        g.fillRect(0, scrollPos + levelBackground.getHeight(), SCREEN_W, SCREEN_H -
            levelBackground.getHeight());

        for (int hi = 0; hi < houseImages.length; hi++) {
            if (hi != chapterIndex || midlet.frameCounter % 10 < 8) {
                drawHouse(g, hi);
            }
        }

        g.setColor(16776960);
        drawHeaderMenu(g, selectedIndex, 36);
        int h = menuImages[0].getHeight() * 8 / 7;
        int offset = 3 + chooseImages[1].getWidth() * 3 / 4
                + chooseImages[2].getWidth() * 2 / 3;
        int y = scrollPos + 36 + 5 * h - 3 + 40;
        drawTextRow(g, chapterNames, offset, y, chapterIndex, false);
        int offset2 = 3 + chooseImages[1].getWidth();
        y = scrollPos + 36 + 7 * h - 13 + 40;
        drawLevelButtons(g, selectedIndex, offset2, y, 8, true);

        // Stage slot in worldArr: chapter 3 stage 5 is 3 * 8 + 5 = 29. A locked stage hides the
        // select key unless allUnlocked.
        int selectLessonNo = chapterIndex * 8 + selectedIndex;

        if (!midlet.worldArr[selectLessonNo][0].equals("1")
                && !midlet.allUnlocked) {
            drawSoftKeys(g, null, midlet.labels[TextKeys.BACK]);
        } else {
            drawSoftKeys(g, midlet.labels[TextKeys.SELECT],
                    midlet.labels[TextKeys.BACK]);
        }

        final int n9 = chapterIndex * 8 + selectedIndex;
        // The score panel sits 274 pixels down and moves with the slide.
        int y_2 = 264 + scrollPos + 10;

        midlet.drawScorePanel(g, 10, y_2, 340, midlet.worldArr, n9);
    }

    /**
     * Tiles backgroundImage over the whole screen with one extra column and row so partial tiles
     * reach the edges: a 64 pixel tile gives 6 by 6 tiles covering 384 pixels. Draws nothing
     * before the image is loaded.
     */
    public void drawBackground(Graphics g) {
        if (backgroundImage == null) {
            return;
        }

        final int hCount = (SCREEN_W / backgroundImage.getWidth()) + 1;
        final int vCount = (SCREEN_H / backgroundImage.getHeight()) + 1;

        for (int y = 0; y < vCount; y++) {
            for (int x = 0; x < hCount; x++) {
                g.drawImage(backgroundImage, x * backgroundImage.getWidth(), y * backgroundImage.getHeight(), 0);
            }
        }
    }

    /**
     * State 33 waits for key 262144: it restarts the menu music when enabled, then returns to the
     * main menu if it has been visited or slides to the player slots otherwise.
     */
    private void handleSelectPress() {
        if (KeyInput.isPressed(262144)) {
            if (midlet.musicOn) {
                midlet.playMusic(0);
            }

            if (menuVisited) {
                enterState(6);
                return;
            }

            slideUp();
            nextState = 26;
        }
    }

    /**
     * Draws four copies of the wave strip resting on offsetY, one image width apart, and advances
     * scrollX by 16 so they drift right each frame.
     */
    private void drawWaves(Graphics g, int offsetY) {
        final int wWidth = waveImage.getWidth();
        final int y = offsetY - waveImage.getHeight();

        scrollX += 16;

        g.drawImage(waveImage, scrollX + wWidth, y, 0);
        g.drawImage(waveImage, scrollX, y, 0);
        g.drawImage(waveImage, scrollX - wWidth, y, 0);
        g.drawImage(waveImage, scrollX - 2 * wWidth, y, 0);

        if (scrollX > SCREEN_W) {
            scrollX = 0;
        }
    }

    /**
     * Draws the loading screen for percentage p: background, a filled block rising from the bottom
     * edge with the wave strip on top, and the loading text and percentage centred.
     */
    public void drawLoadingProgress(Graphics g, int p) {
        // Music that is playing (Player.STARTED) is stopped while loading.
        if (midlet.musicOn && !midlet.pauseState && !midlet.musicStopped
                && midlet.musicPlayer.getState() == Player.STARTED) {
            midlet.musicPlayer.stop();
        }
        drawBackground(g);
        // Top of the block: p 0 gives 360, p 50 gives 180, p 100 gives 0.
        final int offsetY = SCREEN_H - SCREEN_H * (p * 10000) / 100 / 10000;
        drawWaves(g, offsetY);
        g.setColor(5932694);
        g.fillRect(0, offsetY, SCREEN_W, SCREEN_H - offsetY);
        midlet.titleFont.drawString(g, midlet.labels[TextKeys.LOADING] + " . . .", 180, 160, 3);
        midlet.titleFont.drawString(g, p + "%", 180, 180, 3);
    }

    /**
     * Drives state 27: fills the bar one step per frame while player data loads and 15 per frame
     * once ready, capped at 100. From 40 after ready it reads 55, 70, 85, 100, then slides to the
     * main menu.
     */
    private void updateLoading() {
        if (timer < 100) {
            if (!midlet.ready)
                timer += 1;
            else
                timer += 15;

            if (timer > 100) {
                timer = 100;
            }
        }

        // loadPlayerData runs on its own thread, so midlet.ready can turn true on any later frame.
        if (timer == 1) {
            // Started only when timer reaches exactly 1. When ready is already true on entry the
            // first step is 15, so loadPlayerData is not started again.
            new Thread(new Runnable() {
                public void run() {
                    loadPlayerData();
                }
            }).start();
        }

        if (timer == 100 && midlet.ready) {
            slideUp();
            nextState = 6;
        }
    }

    /**
     * Same pacing as updateLoading, but the second step starts loadAllImages, whose end sets
     * menuImagesReady. The first frame drops the logo and cover images before loading begins.
     */
    private void updateSplash() {
        if (this.timer < 100) {
            if (!menuImagesReady) {
                this.timer += 1;
            } else {
                this.timer += 15;
            }

            if (this.timer > 100) {
                this.timer = 100;
            }
        }

        if (this.timer == 1) {
            logoImage = null;
            coverImage = null;
            System.gc();
        } else if (this.timer == 2) {
            new Thread(new Runnable() {
                public void run() {
                    loadAllImages();
                }
            }).start();
        }

        if (this.timer == 100 && menuImagesReady) {
            // With exitFlag the splash goes to the chapter map in NORMAL mode and to the main menu
            // otherwise.
            if (exitFlag) {
                if (midlet.gameMode == GameCanvas.NORMAL) {
                    enterState(1);
                } else {
                    enterState(6);
                }
                exitFlag = true;
                return;
            }
            // Each listed mode goes straight to the main menu without a slide; any other gameMode
            // slides to the player slot screen.
            if (midlet.gameMode == GameCanvas.NORMAL) {
                enterState(6);
                return;
            }
            if (midlet.gameMode == GameCanvas.ARCADE) {
                enterState(6);
                return;
            }
            if (midlet.gameMode == GameCanvas.SPEEDP) {
                enterState(6);
                return;
            }
            if (midlet.gameMode == GameCanvas.BOSS) {
                enterState(6);
                return;
            }
            slideUp();
            nextState = 26;
        }
    }

    /**
     * Black screen asking whether to play sound, with YES and NO drawn directly at the bottom
     * corners.
     */
    private void drawSoundPrompt(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, SCREEN_W, SCREEN_H);
        midlet.titleFont.drawText(graphics, midlet.labels[TextKeys.SOUND_PROMPT], 10, 120 + scrollPos, 340, 60, 3);
        midlet.bigFont.drawString(graphics, midlet.labels[TextKeys.YES],
                2, 358, Graphics.BOTTOM | Graphics.LEFT);
        midlet.bigFont.drawString(graphics, midlet.labels[TextKeys.NO],
                358, 358, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * State 7 answer: the select keys turn music on and start it, key 131072 turns it off and
     * zeroes the volume. Either way the first visit continues to the cover screen (18).
     */
    private void handleSoundPromptInput() {
        // While midlet.pauseState is set, pending keys are dropped so no answer is taken.
        if (midlet.pauseState) {
            KeyInput.clear();
            return;
        }

        if (!KeyInput.isPressed(65536) && !KeyInput.isPressed(262144)) {
            if (KeyInput.isPressed(131072)) {
                if (menuVisited) {
                    enterState(6);
                } else {
                    enterState(18);
                }
                midlet.musicOn = false;
                midlet.musicVolume = 0;
            }
            return;
        }
        if (menuVisited) {
            enterState(6);
        } else {
            enterState(18);
        }
        midlet.musicOn = true;
        midlet.playMusic(0);
    }

    /**
     * Draws a title across three title-font lines near the top, indented 10 pixels when
     * isSmallFont is 0 and 20 otherwise, with n as an extra y offset.
     */
    private void drawTitledLabel(Graphics graphics, String text, int isSmallFont, int n) {
        int n2;
        if (isSmallFont == 0) {
            n2 = 10;
        } else {
            n2 = 20;
        }
        final int n3 = 3 * (midlet.titleFont.getHeight() + midlet.titleFont.lineSpacing);
        midlet.titleFont.drawText(graphics, text, n2, scrollPos + 5 + n, 340, n3, 3);
    }

    /**
     * Main menu: header column, title, the main list with its pointer, and only a select key.
     */
    private void drawMainMenu(Graphics g) {
        midlet.debugKeys = false;
        drawBackground(g);
        drawHeaderMenu(g, selectedIndex, 90);
        drawTitledLabel(g, midlet.labels[TextKeys.MAIN_MENU], 1, 0);
        drawMenuList(g, mainMenuItems, 50, 90, selectedIndex, -1);
        drawSoftKeys(g, midlet.labels[TextKeys.SELECT], null);
    }

    /**
     * Pause overlay: either the pause list, with select hidden when the highlighted entry is
     * locked, or the help panel when pauseHelpOpen is set.
     */
    public void drawPauseOverlay(Graphics g) {
        if (!pauseHelpOpen) {
            drawTitledLabel(g, midlet.labels[TextKeys.PAUSE], 0, 0);
            drawMenuList(g, pauseMenuItems, 60, 110, selectedIndex, -1);

            String backLabel = midlet.labels[TextKeys.BACK];
            String selectLabel = midlet.labels[TextKeys.SELECT];

            if (selectionLocked) {
                drawSoftKeys(g, null, backLabel);
                return;
            }

            drawSoftKeys(g, selectLabel, backLabel);
        } else {
            drawTitledLabel(g, midlet.labels[TextKeys.HELP], 0, -10);
            drawHelpPanel(g);
            drawSoftKeys(g, null, midlet.labels[TextKeys.BACK]);
        }
    }

    /**
     * Lost round list, placed 20 pixels below the height of pauseImages[0].
     */
    public void drawLoseList(Graphics g) {
        drawMenuList(g, loseMenuItems, 60, pauseImages[0].getHeight() + 20, selectedIndex, -1);
    }

    // The play screen's end panel has finished opening: its menu starts on the first entry.
    public void onPanelOpened() {
        selectedIndex = 0;
    }

    /**
     * Won round list, placed the same way as the lost round list.
     */
    public void drawWinList(Graphics g) {
        int y = pauseImages[0].getHeight();
        drawMenuList(g, winMenuItems, 60, y + 20, selectedIndex, -1);
    }

    /**
     * Select on the lost round's list either advances, after blocking when the final game of the
     * mode is finished, or asks through the confirm dialog. Nothing responds while the play screen
     * has its menu disabled.
     */
    public void handleLoseMenuInput() {
        // Cursor movement runs even while sweepDone is false; only select waits for it.
        handleItemNavigation(loseMenuItems);
        if (!midlet.playScreen.sweepDone) {
            return;
        }
        if (KeyInput.isPressed(262144) || KeyInput.isPressed(65536)) {
            if (loseMenuItems[selectedIndex].startsWith(midlet.labels[TextKeys.NEXT_LEVEL])) {
                // World level 7 (the last in a chapter), arcade stage 15 and boss item 20 are the
                // ends that have no next game.
                if (midlet.gameMode == GameCanvas.NORMAL && chapterLevel == 7) {
                    return;
                }
                if (midlet.gameMode == GameCanvas.ARCADE && arcadeIndex == 15) {
                    return;
                }
                if (bossSlot == 20 && midlet.gameMode == GameCanvas.BOSS) {
                    return;
                }
                // Flags the score as changed and asks for the next game before recording the high
                // score and restarting.
                midlet.scoreChanged = true;
                midlet.advanceRequested = true;
                midlet.recordHighScore();
                midlet.setState(GameCanvas.RESTART);
                return;
            }
            if (loseMenuItems[selectedIndex].startsWith(midlet.labels[TextKeys.PAUSE_MENU[1]])) {
                if (midlet.keyLocked) {
                    return;
                }
                // Restart asks first: the dialog opens, keys are cleared so the same press is not
                // read again, and the score is recorded now.
                if (!dialogOpen) {
                    setDialogAction(0);
                    KeyInput.clear();
                    midlet.scoreChanged = true;
                    midlet.recordHighScore();
                    return;
                }
            } else if (loseMenuItems[selectedIndex].startsWith(midlet.labels[TextKeys.PAUSE_MENU[4]]) && !dialogOpen) {
                // Dialog action 2 is the quit confirmation; handleDialogInput saves and leaves
                // play when it is accepted.
                setDialogAction(2);
                KeyInput.clear();
            }
        }
    }

    /**
     * Same as the lost round's list, but for the won round's list; the world end check here also
     * needs chapter 6, the last chapter.
     */
    public void handleWinMenuInput() {
        handleItemNavigation(winMenuItems);
        if (!midlet.playScreen.sweepDone) {
            return;
        }
        if (KeyInput.isPressed(262144) || KeyInput.isPressed(65536)) {
            // Select waits until the play screen reports its end panel open.
            if (!midlet.playScreen.isPanelOpen()) {
                return;
            }
            if (winMenuItems[selectedIndex].startsWith(midlet.labels[TextKeys.NEXT])) {
                if (bossSlot == 20 && midlet.gameMode == GameCanvas.BOSS) {
                    return;
                }
                if (arcadeIndex == 15 && midlet.gameMode == GameCanvas.ARCADE) {
                    return;
                }
                if (chapterIndex == 6 && chapterLevel == 7 && midlet.gameMode == GameCanvas.NORMAL) {
                    return;
                }
                midlet.scoreChanged = true;
                midlet.advanceRequested = true;
                midlet.recordHighScore();
                midlet.setState(GameCanvas.RESTART);
                // SPEEDP games count up challengeLevel on each advance, stopping at 32.
                if (midlet.gameMode == GameCanvas.SPEEDP && midlet.challengeLevel < 32) {
                    midlet.challengeLevel++;
                }
                return;
            }
            if (winMenuItems[selectedIndex].startsWith(midlet.labels[TextKeys.PAUSE_MENU[1]])) {
                if (midlet.keyLocked) {
                    return;
                }
                if (!dialogOpen) {
                    setDialogAction(0);
                    KeyInput.clear();
                    midlet.scoreChanged = true;
                    midlet.recordHighScore();
                    return;
                }
            } else if (winMenuItems[selectedIndex].startsWith(midlet.labels[TextKeys.PAUSE_MENU[4]]) && !dialogOpen) {
                setDialogAction(2);
                KeyInput.clear();
            }
        }
    }

    /**
     * Puts the slide state at rest at once, with no animation.
     */
    private void resetTransition() {
        atRest = true;
        animating = false;
        direction = 0;
        scrollPos = 0;
        scrollTarget = 0;
    }

    /**
     * Handles the in-game pause menu, and while pauseHelpOpen is set, paging through the help text.
     * The help pages run from 0 to HELP_PAGES.length, where page 0 is the intro.
     */
    public void handlePauseOverlayInput() {
        if (!pauseHelpOpen) {
            handleItemNavigation(pauseMenuItems);

            // Key 131072 resumes play, like the PAUSE_MENU[0] entry.
            if (KeyInput.isPressed(131072)) {
                enterState(100);
                GameCanvas.pauseMenuOpen = false;
            }

            if (KeyInput.isPressed(262144) || KeyInput.isPressed(65536)) {
                // Every pause action starts with the slide state at rest so the overlay and dialog
                // draw in place.
                resetTransition();

                if (pauseMenuItems[selectedIndex].equals(midlet.labels[TextKeys.PAUSE_MENU[0]])) {
                    enterState(100);
                    GameCanvas.pauseMenuOpen = false;
                    KeyInput.clear();
                }

                if (pauseMenuItems[selectedIndex].equals(midlet.labels[TextKeys.PAUSE_MENU[1]])) {
                    // Restart is refused under keyLocked.
                    if (midlet.keyLocked) {
                        return;
                    }

                    if (!dialogOpen) {
                        setDialogAction(0);
                        KeyInput.clear();
                        return;
                    }
                } else if (pauseMenuItems[selectedIndex].startsWith(midlet.labels[TextKeys.SOUND_LABEL])) {
                    // Sound toggle: switching off stores the volume in savedVolume and zeroes it;
                    // switching on restores it and restarts the music, raising a restored volume
                    // of 0 to 10.
                    if (midlet.musicOn) {
                        midlet.savedVolume = midlet.musicVolume;
                        midlet.musicVolume = 0;
                        midlet.musicOn = false;
                    } else {
                        midlet.musicOn = true;
                        midlet.musicVolume = midlet.savedVolume;
                    }
                    if (midlet.musicOn) {
                        midlet.playMusic(1);
                        if (midlet.musicVolume == 0) {
                            midlet.musicVolume = 10;
                            return;
                        }
                    }
                } else {
                    if (pauseMenuItems[selectedIndex].equals(midlet.labels[TextKeys.PAUSE_MENU[2]])) {
                        // Opens the help pages at page 0, the intro.
                        pauseHelpOpen = true;
                        textScroll = 0;
                        selectedIndex = 0;
                        return;
                    }
                    if (pauseMenuItems[selectedIndex].equals(midlet.labels[TextKeys.PAUSE_MENU[4]])) {
                        if (!dialogOpen) {
                            setDialogAction(2);
                            KeyInput.clear();
                            return;
                        }
                    } else if (pauseMenuItems[selectedIndex].equals(midlet.labels[TextKeys.PAUSE_MENU[5]]) && !dialogOpen) {
                        setDialogAction(1);
                        KeyInput.clear();
                        return;
                    }
                }
            }
        } else {
            if (KeyInput.isPressed(131072)) {
                pauseHelpOpen = false;
                selectedIndex = 0;
                KeyInput.clear();
                return;
            }
            // Keys 4 and 8 page through 0 to HELP_PAGES.length with wrap and restart the text at
            // the top.
            if (KeyInput.isPressed(4)) {
                textScroll = 0;
                selectedIndex -= 1;
                if (selectedIndex < 0) {
                    selectedIndex = TextKeys.HELP_PAGES.length;
                    return;
                }
            } else if (KeyInput.isPressed(8)) {
                textScroll = 0;
                selectedIndex += 1;
                if (selectedIndex > TextKeys.HELP_PAGES.length) {
                    selectedIndex = 0;
                }
            }
        }
    }

    /**
     * Main menu actions. menuVisited records that later screens were opened from here, so the sound
     * and intro screens return to the menu instead of moving on.
     */
    private void handleMainMenuInput() {
        // Most entries slide out upward to their screen. Credits, help, sound and exit also stop
        // the music and set musicStopped, so renderCurrentState, which still sees state 6 during
        // the slide, does not restart it.
        handleItemNavigation(mainMenuItems);
        menuVisited = true;

        if (KeyInput.isPressed(262144) || KeyInput.isPressed(65536)) {
            if (mainMenuItems[selectedIndex].equals(midlet.labels[TextKeys.PLAY])) {
                slideUp();
                nextState = 8;
                return;
            }

            // DEMO also sets keyLocked, which locks resume and restart and sends the chapter map
            // and arcade back keys to state 15.
            if (mainMenuItems[selectedIndex].equals(midlet.labels[TextKeys.DEMO])) {
                slideUp();
                nextState = 12;
                midlet.keyLocked = true;
                return;
            }

            if (mainMenuItems[selectedIndex].equals(midlet.labels[TextKeys.CREDITS])) {
                slideUp();
                nextState = 10;
                if (midlet.musicOn) {
                    midlet.musicPlayer.stop();
                    midlet.musicStopped = true;
                    return;
                }
            } else if (mainMenuItems[selectedIndex].equals(midlet.labels[TextKeys.HELP])) {
                slideUp();
                nextState = 9;
                if (midlet.musicOn) {
                    midlet.musicPlayer.stop();
                    midlet.musicStopped = true;
                    return;
                }
            } else {
                // MORE_GAMES opens serverUrl in place, with no slide.
                if (mainMenuItems[selectedIndex].equals(midlet.labels[TextKeys.MORE_GAMES])) {
                    openUrlIfSet();
                    return;
                }

                // Sound and stats entries are matched with endsWith, unlike the others.
                if (mainMenuItems[selectedIndex].endsWith(midlet.labels[TextKeys.SOUND])) {
                    slideUp();
                    nextState = 30;
                    if (midlet.musicOn) {
                        midlet.musicPlayer.stop();
                        midlet.musicStopped = true;
                        return;
                    }
                } else {
                    // Stats are captured once on selection, after midlet.clearEff: the player
                    // name, the best world and boss scores from maxScore, and the arcade score.
                    if (mainMenuItems[selectedIndex].endsWith(midlet.labels[TextKeys.STATS])) {
                        slideUp();
                        midlet.clearEff();
                        nextState = 31;
                        statPlayerName = midlet.name;
                        statWorldBest = maxScore(midlet.worldArr);
                        statArcadeBest = midlet.arcadeScore;
                        statBossBest = maxScore(midlet.boneArr);
                        return;
                    }
                    if (mainMenuItems[selectedIndex].equals(midlet.labels[TextKeys.BOX])) {
                        slideUp();
                        nextState = 23;
                        return;
                    }
                    if (mainMenuItems[selectedIndex].equals(midlet.labels[TextKeys.EXIT])) {
                        slideUp();
                        nextState = 11;
                        if (midlet.musicOn) {
                            midlet.musicPlayer.stop();
                            midlet.musicStopped = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Speech bubble strip at x, y with talking images as end caps and wrapped scrolling text;
     * skipped unless scrollPos is 0, so it appears only once a slide has finished.
     */
    private void drawSpeechStrip(Graphics graphics, int x, int y, int width, String text) {
        if (scrollPos != 0) {
            return;
        }

        final int stripHeight = talkingImages[0].getHeight() - 1;
        graphics.setColor(8625597);
        graphics.fillRect(x, y, width, stripHeight);
        graphics.setColor(0);
        graphics.drawLine(x, y, x + width, y);
        graphics.drawLine(x, y + stripHeight, x + width, y + stripHeight);
        graphics.drawImage(talkingImages[0], x, y, Graphics.RIGHT | Graphics.TOP);
        graphics.drawImage(talkingImages[1], x + width, y, Graphics.LEFT | Graphics.TOP);

        drawWrappedText(graphics, x, y, width, stripHeight, text);
    }

    /**
     * Draws text wrapped to width - 10 in a box clipped through the small font, offset by
     * textScroll, and turns the clip off at the end. With height 100, text taller than 80 pixels
     * moves up one pixel per call and, once fully above, restarts at 80.
     */
    public void drawWrappedText(Graphics g, int x, int y, int width, int height, String text) {
        midlet.smallFont.setClipping(true, x, y + 2, width, height - 10);
        final int lineCount = midlet.smallFont.wrapLines(text, width - 10).length;
        final int n6 = lineCount * (midlet.smallFont.getHeight() + midlet.smallFont.lineSpacing);
        midlet.smallFont.drawText(g, text, x + 5, y + textScroll + 10, width - 10, n6, 3);
        // text taller than the box scrolls upwards and wraps around
        if (n6 > height - 20) {
            textScroll--;
            if (textScroll < -n6) {
                textScroll = height - 20;
            }
        }

        midlet.smallFont.setClipping(false, x, y + 2, width, height - 4);
    }

    /**
     * Returns the info text for the highlighted mode; on the mode menu (state 8) a locked mode
     * gives its locked text instead. Any item that is not world, arcade or boss gets the extra
     * mode text.
     */
    private String getModeInfo() {
        String[] items;
        if (state == 8) {
            items = subMenuItems;
        } else {
            items = optionItems;
        }

        // Keys -1 or -2 restart the info text at the top.
        if (KeyInput.isPressed(-1) || KeyInput.isPressed(-2)) {
            textScroll = 0;
        }

        String label;

        if (items[selectedIndex].equals(midlet.labels[TextKeys.MODE_WORLD])) {
            label = midlet.labels[TextKeys.MODE_WORLD_INFO];
        } else if (items[selectedIndex].equals(midlet.labels[TextKeys.MODE_ARCADE])) {
            label = midlet.labels[TextKeys.MODE_ARCADE_INFO];
            if (state == 8 && unlockStates[1] == 0) {
                label = midlet.labels[TextKeys.MODE_ARCADE_LOCKED];
            }
        } else if (items[selectedIndex].equals(midlet.labels[TextKeys.MODE_BOSS])) {
            label = midlet.labels[TextKeys.MODE_BOSS_INFO];
            if (state == 8 && unlockStates[2] == 0 && unlockStates[3] == 0) {
                label = midlet.labels[TextKeys.MODE_BOSS_LOCKED];
            }
        } else {
            label = midlet.labels[TextKeys.MODE_EXTRA_INFO];
            if (state == 8 && unlockStates[4] == 0) {
                label = midlet.labels[TextKeys.MODE_EXTRA_LOCKED];
            }
        }

        return label;
    }

    /**
     * Mode menu: list, info bubble for the highlighted mode and the chosen character's body image;
     * select is hidden while the highlighted mode is locked.
     */
    private void drawSubMenu(Graphics g) {
        drawBackground(g);
        drawHeaderMenu(g, selectedIndex, 90);
        drawTitledLabel(g, midlet.labels[TextKeys.PLAY], 1, 0);

        final boolean selected = drawMenuList(g, subMenuItems, 50, 90, selectedIndex, -1);

        final int infoY = scrollPos + SCREEN_H - 2 - smallMenuImage.getHeight();

        final String infoText = getModeInfo();
        final int dialogX = 118 + chooseImages[1].getWidth() + talkingImages[0].getWidth() + 2 - 30;
        drawSpeechStrip(g, dialogX, infoY - bodyImages[0].getHeight(), 110, infoText);

        g.drawImage(bodyImages[midlet.selectedCharacter], SCREEN_W, infoY + 3, Graphics.BOTTOM | Graphics.RIGHT);

        if (!selected) {
            drawSoftKeys(g, midlet.labels[TextKeys.SELECT], midlet.labels[TextKeys.BACK]);
            return;
        }
        drawSoftKeys(g, null, midlet.labels[TextKeys.BACK]);
    }

    /**
     * Back slides down to the main menu. Select on an unlocked mode opens its screen (world 1,
     * arcade 19, boss 20) or, for the extra mode, starts a SPEEDP game directly; on a locked mode
     * it does nothing.
     */
    private void handleSubMenuInput() {
        handleItemNavigation(subMenuItems);

        if (KeyInput.isPressed(131072)) {
            slideDown();
            nextState = 6;
            return;
        }

        if (KeyInput.isPressed(262144) || KeyInput.isPressed(65536)) {
            if (subMenuItems[selectedIndex].equals(midlet.labels[TextKeys.MODE_WORLD])) {
                slideUp();
                nextState = 1;
                return;
            }

            if (subMenuItems[selectedIndex].equals(midlet.labels[TextKeys.MODE_ARCADE])
                    && (unlockStates[1] == 1 || midlet.allUnlocked)) {
                slideUp();
                nextState = 19;
                return;
            }
            if (subMenuItems[selectedIndex].equals(midlet.labels[TextKeys.MODE_EXTRA])
                    && (unlockStates[4] == 1 || midlet.allUnlocked)) {
                midlet.gameMode = GameCanvas.SPEEDP;
                enterState(100);
                midlet.setState(GameCanvas.NEXT);
                return;
            }
            if (subMenuItems[selectedIndex].equals(midlet.labels[TextKeys.MODE_BOSS])
                    && (unlockStates[2] == 1 || unlockStates[3] == 1
                    || midlet.allUnlocked)) {
                midlet.gameMode = GameCanvas.BOSS;
                slideUp();
                nextState = 20;
            }
        }
    }

    /**
     * Boss screen 20: the difficulty row is live, and the size row and the page's seven buttons
     * show as they stand. Screens 21 and 22 share the layout, each making a different row live.
     */
    private void drawDifficultyMenu(Graphics g) {
        drawBackground(g);
        drawHeaderMenu(g, selectedIndex, 36);
        drawTitledLabel(g, midlet.labels[TextKeys.MODE_BOSS], 1, 0);
        int h = menuImages[0].getHeight() * 8 / 7;
        int y = scrollPos + 36 + 6 * h - 3;
        int n3 = 3 + chooseImages[1].getWidth();
        int offset = 3 + chooseImages[1].getWidth() * 3 / 4 + chooseImages[2].getWidth() * 2 / 3;
        // Rows sit two row pitches down, the size row two more, the buttons at six.
        int n6 = scrollPos + 36 + 2 * h - 3;

        drawTextRow(g, difficultyItems, offset, n6, selectedIndex, true);
        drawTextRow(g, sizeItems, offset, n6 + 2 * h, sizeIndex, false);
        drawLevelButtons(g, levelCursor, n3, y, 7, false);

        drawSoftKeys(g, midlet.labels[TextKeys.SELECT], midlet.labels[TextKeys.BACK]);
    }

    private void drawSizeMenu(Graphics g) {
        drawBackground(g);
        drawHeaderMenu(g, selectedIndex, 36);
        drawTitledLabel(g, midlet.labels[TextKeys.MODE_BOSS], 1, 0);
        int h = menuImages[0].getHeight() * 8 / 7;
        int y = scrollPos + 36 + 6 * h - 3;
        int n3 = 3 + chooseImages[1].getWidth();
        int n6 = scrollPos + 36 + 2 * h - 3;
        int offset = 3 + chooseImages[1].getWidth() * 3 / 4 + chooseImages[2].getWidth() * 2 / 3;
        drawTextRow(g, difficultyItems, offset, n6, difficultyIndex, false);
        drawTextRow(g, sizeItems, offset, n6 + 2 * h, selectedIndex, true);
        drawLevelButtons(g, levelCursor, n3, y, 7, false);
        drawSoftKeys(g, midlet.labels[TextKeys.SELECT], midlet.labels[TextKeys.BACK]);
    }

    /**
     * Boss screen 22: the seven buttons of page sizeIndex are live, with the score panel of the
     * highlighted slot and select hidden on a locked slot.
     */
    private void drawStageMenu(Graphics graphics) {
        drawBackground(graphics);
        drawHeaderMenu(graphics, selectedIndex, 36);
        drawTitledLabel(graphics, midlet.labels[TextKeys.MODE_BOSS], 1, 0);

        final int h = menuImages[0].getHeight() * 8 / 7;
        final int y = scrollPos + 36 + 6 * h - 3;
        final int n3 = 3 + chooseImages[1].getWidth();
        final int n6 = scrollPos + 36 + 2 * h - 3;
        final int offset = 3 + chooseImages[1].getWidth() * 3 / 4 + chooseImages[2].getWidth() * 2 / 3;

        drawTextRow(graphics, difficultyItems, offset, n6, difficultyIndex, false);
        drawTextRow(graphics, sizeItems, offset, n6 + 2 * h, sizeIndex, false);
        drawLevelButtons(graphics, selectedIndex, n3, y, 7, true);

        // Slot on the page: size 1 stage 4 is 1 * 7 + 4 = 11.
        final int n8 = sizeIndex * 7 + selectedIndex;

        if (midlet.boneArr[n8][0].equals("0")) {
            drawSoftKeys(graphics, null, midlet.labels[TextKeys.BACK]);
        } else {
            drawSoftKeys(graphics, midlet.labels[TextKeys.SELECT], midlet.labels[TextKeys.BACK]);
        }

        final int n9 = sizeIndex * 7 + selectedIndex;

        midlet.drawScorePanel(graphics, 10, 264, 340, midlet.boneArr, n9);
    }

    /**
     * Difficulty row: keys 8 and 4 toggle between the two entries; select or key 2 stores it and
     * moves to the size row. Back slides down to the mode menu.
     */
    private void handleDifficultyInput() {
        if (KeyInput.isPressed(131072)) {
            slideDown();
            nextState = 8;
            return;
        }
        if (KeyInput.isPressed(8)) {
            selectedIndex += 1;
            if (selectedIndex > 1) {
                selectedIndex = 0;
                return;
            }
        } else if (KeyInput.isPressed(4)) {
            selectedIndex -= 1;
            if (selectedIndex < 0) {
                selectedIndex = 1;
                return;
            }
        } else if (KeyInput.isPressed(65536) || KeyInput.isPressed(262144) || KeyInput.isPressed(2)) {
            difficultyIndex = selectedIndex;
            enterState(21);
            // Set after enterState, which zeroes selectedIndex, so the size row opens on the
            // stored size.
            selectedIndex = sizeIndex;
        }
    }

    /**
     * Size row: 8 and 4 cycle the three sizes; select stores the size and moves to the stage
     * buttons. Key 131072 or 1 stores the size too and returns to the difficulty row with its
     * cursor restored.
     */
    private void handleSizeInput() {
        if (!KeyInput.isPressed(131072) && !KeyInput.isPressed(1)) {
            if (KeyInput.isPressed(8)) {
                selectedIndex += 1;
                if (selectedIndex > sizeItems.length - 1) {
                    selectedIndex = 0;
                    return;
                }
            } else if (KeyInput.isPressed(4)) {
                selectedIndex -= 1;
                if (selectedIndex < 0) {
                    selectedIndex = sizeItems.length - 1;
                    return;
                }
            } else if (KeyInput.isPressed(262144) || KeyInput.isPressed(65536)) {
                sizeIndex = selectedIndex;
                enterState(22);
                selectedIndex = levelCursor;
            }
            return;
        }
        sizeIndex = selectedIndex;
        enterState(20);
        selectedIndex = difficultyIndex;
    }

    /**
     * Stage selection in the 7-slot boss grid. Without allUnlocked, the cursor steps back when it
     * lands on a locked slot, so it stays on unlocked slots.
     */
    private void handleStageInput() {
        // Back returns to the size row at the stored size.
        if (KeyInput.isPressed(131072)) {
            enterState(21);
            selectedIndex = sizeIndex;
            return;
        }
        if (KeyInput.isPressed(8)) {
            selectedIndex += 1;
            if (selectedIndex > 6) {
                selectedIndex = 0;
            }
            if (!midlet.allUnlocked) {
                final int n2 = sizeIndex * 7 + selectedIndex;
                if (midlet.boneArr[n2][0].endsWith("0")) {
                    selectedIndex -= 1;
                }
            }
            return;
        }
        if (KeyInput.isPressed(4)) {
            selectedIndex -= 1;
            if (selectedIndex < 0) {
                selectedIndex = 6;
            }
            if (!midlet.allUnlocked) {
                final int n4 = sizeIndex * 7 + selectedIndex;
                // Moving left onto a locked slot steps right again, except that a wrap onto a
                // locked slot 6 goes to 0.
                if (midlet.boneArr[n4][0].endsWith("0")) {
                    if (selectedIndex == 6) {
                        selectedIndex = 0;
                        return;
                    }
                    selectedIndex += 1;
                }
            }
            return;
        }
        if (KeyInput.isPressed(262144) || KeyInput.isPressed(65536)) {
            // Select ignores locked slots unless allUnlocked.
            if (!midlet.allUnlocked) {
                final int n5 = sizeIndex * 7 + selectedIndex;
                if (midlet.boneArr[n5][0].endsWith("0")) {
                    return;
                }
            }
            midlet.gameMode = GameCanvas.BOSS;
            // bossSlot from page and stage: size 2 stage 6 gives 20, the last boss slot.
            bossSlot = sizeIndex * 7 + selectedIndex;
            enterState(100);
            midlet.setState(GameCanvas.NEXT);
            chapterIndex = 7;
        }
    }

    /**
     * Arcade screen 19: a fixed arcade row and sixteen buttons in two rows of eight.
     */
    private void drawArcadeGrid(Graphics g) {
        drawBackground(g);
        drawTitledLabel(g, midlet.labels[TextKeys.MODE_ARCADE], 1, 0);
        drawHeaderMenu(g, selectedIndex, 36);
        int h = menuImages[0].getHeight() * 8 / 7;
        int y = scrollPos + 36 + 4 * h - 3;
        int n3 = 3 + chooseImages[1].getWidth();
        String[] modeRow = new String[] {
            midlet.labels[TextKeys.MODE_ARCADE],
            ""
        };
        int n6 = scrollPos + 36 + 2 * h - 3;

        drawTextRow(g, modeRow, 3 + chooseImages[1].getWidth() * 3 / 4 + chooseImages[2].getWidth() * 2 / 3, n6, 0, false);
        drawLevelButtons(g, selectedIndex, n3, y, 16, true);
        g.setClip(0, 0, SCREEN_W, SCREEN_H);
        drawSoftKeys(g, midlet.labels[TextKeys.SELECT], midlet.labels[TextKeys.BACK]);
    }

    /**
     * Arcade grid input over 0 to 15: 4 and 8 step by one, 1 and 2 jump a row of 8, none wrapping.
     * Select starts the arcade game at that index, or under keyLocked with unlockLevel 1 slides to
     * state 13; back goes to state 15 under keyLocked and to the mode menu otherwise.
     */
    private void handleLevelGridInput() {
        if (KeyInput.isPressed(4)) {
            if (selectedIndex > 0) {
                selectedIndex -= 1;
                return;
            }
        } else if (KeyInput.isPressed(8)) {
            if (selectedIndex < 15) {
                selectedIndex += 1;
                return;
            }
        } else if (KeyInput.isPressed(1)) {
            if (selectedIndex - 8 >= 0) {
                selectedIndex -= 8;
                return;
            }
        } else if (KeyInput.isPressed(2)) {
            if (selectedIndex + 8 <= 15) {
                selectedIndex += 8;
                return;
            }
        } else {
            if (KeyInput.isPressed(262144) || KeyInput.isPressed(65536)) {
                midlet.gameMode = GameCanvas.ARCADE;
                arcadeIndex = selectedIndex;
                if (midlet.keyLocked && unlockLevel == 1) {
                    slideUp();
                    nextState = 13;
                    return;
                }
                enterState(100);
                midlet.setState(GameCanvas.NEXT);
                return;
            }
            if (KeyInput.isPressed(131072)) {
                slideDown();
                if (midlet.keyLocked) {
                    nextState = 15;
                    return;
                }
                nextState = 8;
            }
        }
    }

    /**
     * Draws the wide text panel at y 45: left cap, tiles filling all but three tile widths of the
     * screen, right cap or the mirrored left cap, and a bottom edge row. With 20 pixel tiles that
     * is 15 tiles, 300 pixels, centred. Returns the text top, 5 pixels inside the panel.
     */
    private int drawTextPanel(Graphics g) {
        int vCount = SCREEN_W / helpImages[2].getWidth() - 3;
        int barWidth = helpImages[0].getWidth() + helpImages[0].getWidth() + vCount * helpImages[2].getWidth();
        int x = (SCREEN_W - barWidth) / 2 + 1;
        int x2 = x + helpImages[0].getWidth();
        int height = helpImages[0].getHeight();
        g.setColor(2960949);
        g.fillRect(x + helpImages[0].getWidth() / 2, 45 + scrollPos, barWidth - helpImages[0].getWidth(), height);
        g.drawImage(helpImages[0], x, 45 + scrollPos, 0);
        if (helpImages[1] != null) {
            g.drawImage(helpImages[1], x + barWidth - 5, 45 + scrollPos, Graphics.TOP | Graphics.RIGHT);
        } else {
            GraphicsUtil.wrap(g).drawImage(helpImages[0],
                    x + barWidth - helpImages[0].getWidth(), 45 + scrollPos, 0, 8192);
        }
        for (int k = 0; k < vCount; k++) {
            g.drawImage(helpImages[2], x2 + k * helpImages[2].getWidth(), 45 + scrollPos, 0);
            g.drawImage(helpImages[3], x2 + k * helpImages[2].getWidth(), 45 + scrollPos + height,
                    Graphics.BOTTOM | Graphics.LEFT);
        }

        return 45 + scrollPos + 5;
    }

    /**
     * Help screen 9: the panel with the current page text and a page counter row. Page 0 shows the
     * intro label with a speed-up note appended; page k shows HELP_PAGES[k - 1].
     */
    private void drawHelpMenu(Graphics g) {
        isRenderingScene = true;
        midlet.musicStopped = false;
        int h = SCREEN_W / helpImages[2].getWidth() - 3;
        int x = (SCREEN_W - (helpImages[0].getWidth() + helpImages[0].getWidth() + h * helpImages[2].getWidth())) / 2;
        int x2 = x + helpImages[0].getWidth();
        int n4 = helpImages[0].getHeight() - 10;
        int width = h * helpImages[2].getWidth();

        drawBackground(g);
        drawHeaderMenu(g, 10, 0);

        int y = drawTextPanel(g);

        if (selectedIndex < 1) {
            String text = midlet.labels[TextKeys.HELP_INTRO[1]];
            drawWrappedText(g, x2, y, width, n4,
                    text + "0 = SPEED UP");
        } else {
            drawWrappedText(g, x2, y, width, n4,
                    midlet.labels[TextKeys.HELP_PAGES[selectedIndex - 1]]);
        }

        drawTextRow(g, helpPageLabels, x2 + 20, y + n4 + 5, selectedIndex, true);
        drawSoftKeys(g, null, midlet.labels[TextKeys.BACK]);
    }

    /**
     * Help inside the pause overlay: a panel from drawPanel holding the page text and a < k / 10 >
     * counter. Page 0 uses a larger text area than the later pages.
     */
    private void drawHelpPanel(Graphics g) {
        int width = pauseImages[0].getWidth();
        int height = pauseImages[0].getHeight();
        int x = (SCREEN_W - (width + width + 270)) / 2;
        int x2 = x + width;
        if (state == 9) {
            drawBackground(g);
        }
        g.setColor(2960949);
        g.fillRect(x2 + 2, 62, 266, height - 4);
        midlet.drawPanel(g, x2, 60, 270);
        if (selectedIndex < 1) {
            String text = midlet.labels[TextKeys.HELP_INTRO[1]];
            drawWrappedText(g, x2 + 5, 65, 260, height - 25, text + "0: SPEED UP");
        } else {
            drawWrappedText(g, x2 + 10, 70, 250, height - 40, midlet.labels[TextKeys.HELP_PAGES[selectedIndex - 1]]);
        }
        midlet.bigFont.drawString(g, "< " + (selectedIndex + 1) + " / " + 10 + " >", 180,
                60 + height - 2 * midlet.bigFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
        drawSoftKeys(g, null, midlet.labels[TextKeys.BACK]);
    }

    /**
     * Keys 4 and 8 or side taps page through 0 to HELP_PAGES.length with wrap; key 131072 or a
     * back tap slides down to the main menu and restarts the music when enabled. KeyInput.reset
     * drops the press so it is handled once.
     */
    private void handleHelpInput() {
        if (!KeyInput.isPressed(131072) && !KeyInput.backTapped) {
            if (KeyInput.isPressed(4) || KeyInput.leftTapped) {
                KeyInput.reset();
                selectedIndex -= 1;
                if (selectedIndex < 0) {
                    selectedIndex = TextKeys.HELP_PAGES.length;
                }
                textScroll = 0;
                return;
            }
            if (KeyInput.isPressed(8) || KeyInput.rightTapped) {
                KeyInput.reset();
                selectedIndex += 1;
                if (selectedIndex > TextKeys.HELP_PAGES.length) {
                    selectedIndex = 0;
                }
                textScroll = 0;
            }
        } else {
            KeyInput.reset();
            slideDown();
            nextState = 6;
            if (midlet.musicOn) {
                midlet.playMusic(0);
            }
        }
    }

    /**
     * Measures each credit line once: its start y is the wrapped height of all earlier lines. With
     * 12 pixel lines and a first entry wrapping to two lines, itemYs starts 0, 24; totalHeight is
     * the sum.
     */
    private void initCredits() {
        final int logoW = helpImages[0].getWidth();
        final int logoH = helpImages[0].getHeight();
        final int repeatW = helpImages[2].getWidth();

        final int count = SCREEN_W / repeatW - 3;
        int x2 = (SCREEN_W - (logoW + logoW + count * repeatW)) / 2;
        listX = x2 + logoW;

        int width = count * repeatW;
        listWidth = width;
        listHeight = logoH;

        int n2 = TextKeys.CREDIT_LINES.length;
        itemYs = new int[n2];

        int lineH = midlet.smallFont.getHeight() + midlet.smallFont.lineSpacing;

        totalHeight = 0;
        for (int idx = 0; idx < n2; idx++) {
            String text = midlet.labels[TextKeys.CREDIT_LINES[idx]];
            int nl = midlet.smallFont.wrapLines(text, width).length;
            itemYs[idx] = totalHeight;
            totalHeight += nl * lineH;
        }
    }

    /**
     * Draws the visible credit lines at their own y plus 80 and scrolls all of them up by spd per
     * frame, clipped to the panel. Only lines from 150 above y to 100 above the panel bottom are
     * drawn.
     */
    private void drawScrollingCredits(Graphics g, String[] items,
            int x, int y, int width, int height) {

        int spd = 1;
        if (KeyInput.isHeld(2)) {
            spd = 10;
        }
        midlet.smallFont.setClipping(true, x, y + 6, width, height - 20);
        for (int i = 0; i < items.length; i++) {

            if (itemYs[i] > y - 150
                    && itemYs[i] < y + height - 100) {

                // The array entry itself is rewritten, so the version suffix is added only once.
                if (items[i].equals("VERSION")) {
                    items[i] = items[i] + ": " +
                            midlet.midlet.getAppProperty("MIDlet-Version");
                }

                midlet.smallFont.drawText(g, items[i],
                    x, itemYs[i] + 80, width, height + 50,
                    Graphics.TOP | Graphics.HCENTER);
            }
            itemYs[i] -= spd;
            // lines scrolled off the top re-enter below the last one
            if (itemYs[i] - y < -150)
                itemYs[i] += totalHeight + 50;
        }
        midlet.smallFont.setClipping(false, x, y + 3, width, height - 6);
    }

    /**
     * Credits screen 10: timer is 1 on the first frame, which measures the lines; later frames
     * scroll them, but only while no slide is moving.
     */
    private void drawCreditsScreen(Graphics g) {
        isRenderingScene = true;
        midlet.musicStopped = false;
        drawBackground(g);
        drawHeaderMenu(g, 3, 0);
        listY = drawTextPanel(g);
        timer += 1;
        if (timer == 1) {
            initCredits();
        } else if (scrollPos == 0) {
            drawScrollingCredits(g, creditLines,
                  listX, listY, listWidth, listHeight);
        }
        g.drawImage(arrowImages[2], 180, scrollPos + SCREEN_H - 40, Graphics.HCENTER | Graphics.VCENTER);
        drawSoftKeys(g, null, midlet.labels[TextKeys.BACK]);
    }

    /**
     * Sets a clip whose bottom edge is clipY, matching the bottom anchor used for the blink image.
     */
    private static void setClipRect(Graphics g, int clipX, int clipY, int clipW, int clipH) {
        g.setClip(clipX, clipY - clipH, clipW, clipH);
    }

    /**
     * Draws the selection frame around a box: frameCounter % 5 gives 0 to 4, mapped to frames 0,
     * 1, 2, 1, 0 so it grows and shrinks. Each slotCoords row offsets and clips the blink sheet to
     * one frame.
     */
    private void drawBlinkBox(Graphics g, int clipX, int clipY) {
        int blinkFrame = midlet.frameCounter % 5;
        if (blinkFrame == 3) {
            blinkFrame = 1;
        } else if (blinkFrame == 4) {
            blinkFrame = 0;
        }
        int box1 = slotCoords[blinkFrame][0];
        int box2 = slotCoords[blinkFrame][1];
        int box3 = slotCoords[blinkFrame][2];
        int box4 = slotCoords[blinkFrame][3];
        setClipRect(g, clipX - slotCoords[blinkFrame][4], clipY + slotCoords[blinkFrame][5], box3, box4);
        g.drawImage(boxBlinkImage, clipX - box1, clipY + box2, Graphics.BOTTOM | Graphics.LEFT);
        g.setClip(0, 0, SCREEN_W, SCREEN_H);
    }

    /**
     * Box screen 23: fourteen boxes in rows of five over the box background, the selection frame,
     * an info popup for boxes 1 to 4, and select hidden on unopened boxes unless allBoxesOpenable.
     */
    private void drawBoxScreen(Graphics g) {
        if (animating) {
            drawBackground(g);
            drawHeaderMenu(g, selectedIndex, 0);
        }
        g.drawImage(boxBgImage, 0, scrollPos, 0);
        drawTitledLabel(g, midlet.labels[TextKeys.BOX_TITLE], 0, -15);

        for (int i = 0; i < unlockStates.length; i++) {
            int cx = i % 5;
            int cy = i / 5;
            // Columns step 4/3 of a box width from x 94 and rows 30 pixels apart: with 30 pixel
            // boxes, box 7 (column 2, row 1) sits at x 174.
            int posX = 24 + cx * boxImages[0].getWidth() * 4 / 3 + 70;
            int posY = scrollPos + 193 + cy * 30 + boxImages[0].getHeight() + 20;

            if (i == selectedIndex) {
                drawBlinkBox(g, posX, posY);
            }
            // unlockStates picks the closed or open image.
            g.drawImage(boxImages[unlockStates[i]], posX, posY, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (showPopup) {
            int h2 = 4 * (midlet.smallFont.getHeight() + midlet.smallFont.lineSpacing);
            String text;
            if (selectedIndex == 1) {
                text = midlet.labels[TextKeys.BOX_INFO_1];
            } else if (selectedIndex == 2) {
                text = midlet.labels[TextKeys.BOX_INFO_2];
            } else if (selectedIndex == 3) {
                text = midlet.labels[TextKeys.BOX_INFO_3];
            } else {
                text = midlet.labels[TextKeys.BOX_INFO_4];
            }

            midlet.drawTextBox(g, 20, 270, 320, h2, 0, midlet.smallFont, text);
        }

        if (!midlet.allBoxesOpenable && unlockStates[selectedIndex] != 1) {
            drawSoftKeys(g, null, midlet.labels[TextKeys.BACK]);
            return;
        }
        drawSoftKeys(g, midlet.labels[TextKeys.SELECT], midlet.labels[TextKeys.BACK]);
    }

    /**
     * An open popup only counts down its 50 frames or closes on any key. Otherwise 4 and 8 step, 1
     * and 2 jump five, without wrapping; select on an open box goes to the intro (box 0), shows a
     * popup (1 to 4) or opens story box minus 5 (5 to 14).
     */
    private void handleBoxInput() {
        if (showPopup) {
            popupTimer += 1;
            if (popupTimer > 50) {
                showPopup = false;
                popupTimer = 0;
            }
            if (KeyInput.anyKeyPressed()) {
                showPopup = false;
                popupTimer = 0;
            }
        } else {
            if (KeyInput.isPressed(131072)) {
                slideDown();
                nextState = 6;
            } else if (KeyInput.isPressed(8)) {
                if (selectedIndex < unlockStates.length - 1) {
                    selectedIndex += 1;
                }
            } else if (KeyInput.isPressed(4)) {
                if (selectedIndex > 0) {
                    selectedIndex -= 1;
                }
            } else if (KeyInput.isPressed(1)) {
                if (selectedIndex - 5 >= 0) {
                    selectedIndex -= 5;
                }
            } else if (KeyInput.isPressed(2)) {
                if (selectedIndex + 5 <= unlockStates.length - 1)
                    selectedIndex += 5;
            } else if (KeyInput.isPressed(262144) || KeyInput.isPressed(65536)) {
                if (!midlet.allBoxesOpenable && unlockStates[selectedIndex] == 0) {
                    return;
                }
                if (selectedIndex == 0) {
                    slideUp();
                    nextState = 24;
                } else if (selectedIndex >= 1 && selectedIndex <= 4) {
                    showPopup = true;
                } else if (selectedIndex >= 5 && selectedIndex <= 14) {
                    storyLevel = selectedIndex - 5;
                    slideUp();
                    nextState = 25;
                }
            }
            // After the cheat sequence, key 16384 makes every box selectable.
            if (midlet.cheatUnlocked && KeyInput.isPressed(16384)) {
                midlet.allBoxesOpenable = true;
            }
        }
    }

    /**
     * Story intro screen 24: a title and the scrolling intro text inside the text panel, the text
     * shown only at rest.
     */
    private void drawStoryIntro(Graphics g) {
        drawBackground(g);
        drawHeaderMenu(g, 1, 90);

        int h = SCREEN_W / helpImages[2].getWidth() - 3;
        int x = (SCREEN_W - (helpImages[0].getWidth() + helpImages[0].getWidth() + h * helpImages[2].getWidth())) / 2;
        int x2 = x + helpImages[0].getWidth();
        int height = helpImages[0].getHeight();
        int width = h * helpImages[2].getWidth();

        final int n5 = midlet.titleFont.getHeight() + midlet.titleFont.letterSpacing;

        final int sy = drawTextPanel(g);
        midlet.bigFont.drawText(g, midlet.labels[TextKeys.INTRO_TITLE],
                40, sy + 15, 280, 3 * n5,
                Graphics.TOP | Graphics.HCENTER);

        if (scrollPos == 0) {
            String infoText = midlet.labels[TextKeys.INTRO_TEXT];
            midlet.smallFont.setClipping(true, x2 + 10, sy + 2, width - 20, height - 4);
            drawWrappedText(g, x2 + 10, sy + 2 + 25, width - 20, height - 4 - 25, infoText);
            midlet.smallFont.setClipping(false, x2, sy + 2, width, height - 4);
        }

        drawSoftKeys(g, null, midlet.labels[TextKeys.BACK]);
    }

    private void handleStoryIntroInput() {
        if (KeyInput.isPressed(131072)) {
            slideDown();
            nextState = 23;
        }
    }

    /**
     * Story screen 25. selectedIndex, zeroed by enterState, serves as a frame counter: the first
     * frame loads the picture for storyLevel (0 and 1 fixed images, 2 to 9 boss pictures 1 to 8),
     * later frames draw it with the text box below.
     */
    private void drawStoryScreen(Graphics g) {
        drawBackground(g);
        selectedIndex += 1;
        int imageX = chooseImages[2].getWidth() * 3 / 4 + 3 + chooseImages[1].getWidth() * 3 / 4;
        int n4 = midlet.smallFont.getHeight() + midlet.smallFont.lineSpacing;
        drawHeaderMenu(g, 0, 35);
        int h2 = 0;

        // the first frame loads the picture, later frames draw the story text
        if (selectedIndex == 1) {
            try {
                if (storyLevel == 0) {
                    winImage = Image.createImage("/man_win.png");
                } else if (storyLevel == 1) {
                    winImage = Image.createImage("/girl_win.png");
                } else {
                    winImage = Image.createImage("/boss_small_lv" + (storyLevel - 1) + ".png");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            String resText = midlet.labels[TextKeys.STORY_TEXTS[storyLevel]];
            h2 = winImage.getHeight();
            midlet.smallFont.setClipping(true, 25, scrollPos + 39 + h2 + 8, 310, 11 * n4 - 16);

            final int n7 = midlet.smallFont.wrapLines(resText, 310).length
                    * (midlet.smallFont.getHeight() + midlet.smallFont.lineSpacing);
            // Text taller than nine lines scrolls up one pixel per frame and restarts seven lines
            // down once fully gone.
            if (n7 > n4 * 9) {
                textScroll--;
                if (textScroll < -n7) {
                    textScroll = n4 * 7;
                }
            }

            midlet.drawTextBox(g, 20, scrollPos + 39 + h2, 320, 11 * n4, textScroll + 10, midlet.smallFont, resText);
            g.drawImage(winImage, imageX + 4, 39 + scrollPos, 0);
        }
        midlet.smallFont.setClipping(false, 20, scrollPos + 39 + h2 + 2, 320, 10 * n4 - 4);
        drawSoftKeys(g, null, midlet.labels[TextKeys.BACK]);
    }

    private void handleStoryInput() {
        if (KeyInput.isPressed(131072)) {
            slideDown();
            nextState = 23;
        }
    }

    /**
     * Caption panel at y 90 built from exitImages like drawTextPanel, with the text drawn inside.
     */
    private void drawCaptionBar(Graphics g, String text) {
        int h = SCREEN_W / exitImages[2].getWidth() - 3;
        int width = exitImages[0].getWidth() + exitImages[0].getWidth() + h * exitImages[2].getWidth();
        int x = (SCREEN_W - width) / 2;
        int x2 = x + exitImages[0].getWidth();
        int height = exitImages[0].getHeight();
        g.setColor(2960949);
        g.fillRect(x + 2, 90 + scrollPos, width - 4, height);
        g.drawImage(exitImages[0], x, 90 + scrollPos, 0);
        if (exitImages[1] != null) {
            g.drawImage(exitImages[1], x + width, 90 + scrollPos, Graphics.TOP | Graphics.RIGHT);
        } else {
            GraphicsUtil.wrap(g).drawImage(exitImages[0],
                    x + width - exitImages[0].getWidth(), 90 + scrollPos, 0, 8192);
        }

        for (int k = 0; k < h; k++) {
            g.drawImage(exitImages[2], x2 + k * exitImages[2].getWidth(), 90 + scrollPos, 0);
        }

        midlet.bigFont.drawText(g, text, x + 10, 90 + scrollPos + 2, width - 20,
                height - 4, 3);
    }

    /**
     * Credits input: back slides to the main menu and restarts the music when enabled.
     */
    private void handleEndInput() {
        if (KeyInput.isPressed(131072)) {
            slideDown();
            nextState = 6;
            if (midlet.musicOn) {
                midlet.playMusic(0);
            }
        }
    }

    private void drawExitConfirm(Graphics g) {
        midlet.musicStopped = false;
        drawBackground(g);
        drawCaptionBar(g, midlet.labels[TextKeys.EXIT_CONFIRM]);
        drawSoftKeys(g, midlet.labels[TextKeys.YES], midlet.labels[TextKeys.NO]);
    }

    /**
     * Exit screen: back slides to the menu with music; the select keys clear threadRunning on the
     * canvas.
     */
    private void handleExitConfirmInput() {
        if (KeyInput.isPressed(131072)) {
            slideDown();
            nextState = 6;
            if (midlet.musicOn) {
                midlet.playMusic(0);
            }
        } else if (KeyInput.isPressed(65536) || KeyInput.isPressed(262144)) {
            midlet.threadRunning = false;
        }
    }

    /**
     * Resets the clip before drawing the medal anchored at its bottom-left.
     */
    public final void drawMedal(final Graphics graphics, final int clipX, final int clipY, final int index) {
        graphics.setClip(0, 0, SCREEN_W, SCREEN_H);
        graphics.drawImage(medalImages[index], clipX, clipY, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Draws the name field: title, a frame from nameImages, the five letters 20 pixels apart from
     * x 154, a blinking dash and the arrow under the cursor. Returns the y just below the frame
     * without scrollPos, since callers add it back.
     */
    private int drawNameEntry(Graphics graphics) {
        drawTitledLabel(graphics, midlet.labels[TextKeys.ENTER_NAME], 1, -15);
        final BitmapFont font = midlet.bigFont;
        final int n3 = 90 + font.getHeight() - 20 - 15;
        final int n5 = n3 - font.getHeight() + scrollPos + 3;
        final int n6 = nameImages[0].getHeight() - 1;

        graphics.setColor(3641267);
        graphics.fillRect(72, n5 + 2, 236, n6 - 4);
        GameCanvas.drawFrame(graphics, nameImages, 70, n5, 240);

        font.drawString(graphics, "" + nameChars[0], 154, n3 + scrollPos, Graphics.TOP | Graphics.HCENTER);
        font.drawString(graphics, "" + nameChars[1], 174, n3 + scrollPos, Graphics.TOP | Graphics.HCENTER);
        font.drawString(graphics, "" + nameChars[2], 194, n3 + scrollPos, Graphics.TOP | Graphics.HCENTER);
        font.drawString(graphics, "" + nameChars[3], 214, n3 + scrollPos, Graphics.TOP | Graphics.HCENTER);
        font.drawString(graphics, "" + nameChars[4], 234, n3 + scrollPos, Graphics.TOP | Graphics.HCENTER);
        if (midlet.frameCounter % 10 < 8) {
            // Cursor x is 180 + (charIndex - 2) * 20 + 14: position 0 gives 154 and position 4
            // gives 234, the letter centres.
            font.drawString(graphics, "-", 180 + ((charIndex - 2) * 20 + 14),
                    n3 + scrollPos + 8, Graphics.TOP | Graphics.HCENTER);
        }

        graphics.drawImage(menuArrowImage, 180 + ((charIndex - 2) * 20 + 14),
                n3 + scrollPos + 8 + midlet.bigFont.getHeight(),
                Graphics.TOP | Graphics.HCENTER);

        return n5 + 2 + n6 + 10 - scrollPos;
    }

    /**
     * One key per call: 1 and 2 step the current letter down or up through CHARSET with wrap, 4
     * and 8 move the cursor with wrap, and select copies the letters into midlet.name.
     */
    private void handleNameEntry() {
        if (KeyInput.isPressed(1)) {
            // A blank position (-1) steps down to the last entry or up to A.
            if (letterIndices[charIndex] != 0 && letterIndices[charIndex] != -1) {
                letterIndices[charIndex]--;
            } else {
                letterIndices[charIndex] = CHARSET.length - 1;
            }
            nameChars[charIndex] = CHARSET[letterIndices[charIndex]].charAt(0);
            return;
        }
        if (KeyInput.isPressed(2)) {
            if (letterIndices[charIndex] != CHARSET.length - 1 && letterIndices[charIndex] != -1) {
                letterIndices[charIndex]++;
            } else {
                letterIndices[charIndex] = 0;
            }
            nameChars[charIndex] = CHARSET[letterIndices[charIndex]].charAt(0);
            return;
        }
        if (KeyInput.isPressed(4)) {
            if (charIndex == 0) {
                charIndex = MAX_NAME_CHARS - 1;
                return;
            }
            charIndex--;
            return;
        }
        if (KeyInput.isPressed(8)) {
            if (charIndex == MAX_NAME_CHARS - 1) {
                charIndex = 0;
                return;
            }
            charIndex++;
            return;
        }
        // Select copies the name, padding spaces included, into name for the taken and blank
        // checks.
        if (KeyInput.isPressed(65536) || KeyInput.isPressed(262144)) {
            midlet.name = String.valueOf(nameChars);
        }
    }

    /**
     * Draws the current state. The boot states also load fonts, images and labels and advance
     * themselves by frame counts, and the method restarts the menu music when it has stopped
     * outside the silent screens.
     */
    public void renderCurrentState(Graphics g) {
        isRenderingScene = false;
        isBusy = false;

        // Music restarts only when on, not paused or stopped and not playing, outside sound
        // settings, help, credits, exit and the loading screens, with the pause menu closed and
        // the canvas not in its LOADING state.
        if (state != 30 && !GameCanvas.pauseMenuOpen && state != 9 && state != 10 && state != 11
                && state != 5 && state != 27 && GameCanvas.currentState != GameCanvas.LOADING
                && midlet.musicOn && !midlet.pauseState && !midlet.musicStopped
                && midlet.musicPlayer.getState() != Player.STARTED) {
            midlet.playMusic(0);
        }

        switch (state) {
            case 1:
                drawChapterMap(g);
                return;
            case 2:
                drawStageSelect(g);
                return;
            // Boot chain: 3 loads fonts and the logo, 4 plays the logo for 50 frames, 37 loads
            // another image, 38 shows it for 35 frames, 35 loads the cover and labels, then the
            // sound prompt.
            case 3:
                midlet.initFonts();
                loadLogoAssets();
                enterState(4);
                return;
            case 4:
                timer += 1;
                clearScreen(g);
                // When draw returns true the animation is switched to action 1.
                if (logoAnimation.draw(g, 180, 180)) {
                    logoAnimation.setAction(1, -1);
                }
                g.fillRect(0, 0, SCREEN_W, 65);
                if (timer > 50) {
                    enterState(37);
                    return;
                }
                break;
            case 5:
            case 27:
                drawLoadingProgress(g, timer);
                return;
            case 6:
                drawMainMenu(g);
                return;
            case 7:
                drawSoundPrompt(g);
                return;
            case 8:
                drawSubMenu(g);
                return;
            case 9:
                drawHelpMenu(g);
                return;
            case 10:
                drawCreditsScreen(g);
                return;
            case 11:
                drawExitConfirm(g);
                break;
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                return;
            case 18:
                drawCoverScreen(g);
                return;
            case 19:
                drawArcadeGrid(g);
                return;
            case 20:
                drawDifficultyMenu(g);
                return;
            case 21:
                drawSizeMenu(g);
                return;
            case 22:
                drawStageMenu(g);
                return;
            case 23:
                drawBoxScreen(g);
                return;
            case 24:
                drawStoryIntro(g);
                return;
            case 25:
                drawStoryScreen(g);
                return;
            case 26:
                drawPlayerSelect(g);
                return;
            case 28:
                drawNameScreen(g);
                return;
            case 29:
                drawNameConfirm(g);
                return;
            case 30:
                drawSoundMenu(g);
                return;
            case 31:
                if (midlet.selectedEffort == -1) {
                    drawStatsScreen(g);
                } else {
                    drawEffortPage(g);
                }
                if (midlet.selectedEffort != -1 && midlet.effCount > 0) {
                    midlet.bigFont.drawString(g,
                            midlet.effortCursor + " / " + midlet.effCount, 180,
                            288 + scrollPos, Graphics.BOTTOM | Graphics.HCENTER);
                    return;
                }
                break;
            case 33:
                midlet.drawPauseScreen(g);
                return;
            case 34:
                return;
            case 35:
                // Labels load here, so every screen that reads midlet.labels comes after this
                // state.
                logoImage = null;
                System.gc();
                try {
                    coverImage = Image.createImage("/cover.png");
                    midlet.labels = textRenderer.loadStrings("/txt.lang");
                    enterState(7);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            case 37:
                logoImage = null;
                System.gc();
                try {
                    logoImage = Image.createImage("/copy.png");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                enterState(38);
                return;
            case 38:
                timer += 1;
                g.setColor(16646144);
                g.fillRect(0, 0, SCREEN_W, SCREEN_H);
                g.drawImage(logoImage, 180, 180, Graphics.HCENTER | Graphics.VCENTER);
                if (timer > 35) {
                    enterState(35);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Per-frame input and logic. A running slide takes the whole frame; otherwise the cheat
     * sequence is watched before the current state's handler runs.
     */
    public void updateCurrentState() {
        if (animating) {
            updateScroll(nextState);
            return;
        }
        // Once the cheat sequence has been entered, key 16384 turns on allUnlocked, which unlocks
        // all levels in these menus.
        if (midlet.cheatUnlocked) {
            if (KeyInput.isPressed(16384)) {
                midlet.allUnlocked = true;
            }
        } else if (KeyInput.matchSequence(midlet.cheatSequence)) {
            midlet.cheatUnlocked = true;
        }
        switch (state) {
            case 1:
                handleChapterMapInput();
                return;
            case 2:
                handleStageSelectInput();
                return;
            case 5:
                updateSplash();
                return;
            case 6:
                handleMainMenuInput();
                return;
            case 7:
                handleSoundPromptInput();
                return;
            case 8:
                handleSubMenuInput();
                return;
            case 9:
                handleHelpInput();
                return;
            case 10:
                handleEndInput();
                return;
            case 11:
                handleExitConfirmInput();
                return;
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                return;
            case 18:
                // Cover screen: key 262144 starts loading the menu images.
                if (KeyInput.isPressed(262144)) {
                    enterState(5);
                    return;
                }
                break;
            case 19:
                handleLevelGridInput();
                return;
            case 20:
                handleDifficultyInput();
                return;
            case 21:
                handleSizeInput();
                return;
            case 22:
                handleStageInput();
                break;
            case 23:
                handleBoxInput();
                return;
            case 24:
                handleStoryIntroInput();
                return;
            case 25:
                handleStoryInput();
                return;
            case 26:
                handlePlayerSelectInput();
                return;
            case 27:
                updateLoading();
                return;
            case 28:
                handleNameScreenInput();
                return;
            case 29:
                handleConfirmInput();
                return;
            case 30:
                handleSoundMenu();
                return;
            case 31:
                handleStatsInput();
                return;
            case 33:
                handleSelectPress();
                return;
            default:
                break;
        }
    }

    /**
     * Shows the selected unlocked effort: its title and description inside the text panel, chosen
     * by selectedEffort 0 to 14.
     */
    private void drawEffortPage(Graphics g) {
        drawBackground(g);
        drawHeaderMenu(g, -1, 90);
        int top = drawTextPanel(g);
        int lineH = midlet.bigFont.getHeight() + midlet.bigFont.lineSpacing;
        int height = helpImages[1].getHeight();
        switch (midlet.selectedEffort) {
            case 0:
                midlet.bigFont.drawString(g, midlet.labels[TextKeys.EFFORT_1], 180, scrollPos + top + 3 * lineH, 3);
                midlet.bigFont.drawText(g, midlet.labels[TextKeys.EFFORT_1_INFO], 35, top + scrollPos + 3 * lineH, 290, height - 5 * lineH, 3);
                break;
            case 1:
                midlet.bigFont.drawString(g, midlet.labels[TextKeys.EFFORT_2], 180, scrollPos + top + 3 * lineH, 3);
                midlet.bigFont.drawText(g, midlet.labels[TextKeys.EFFORT_2_INFO], 35, top + scrollPos + 3 * lineH, 290, height - 5 * lineH, 3);
                break;
            case 2:
                midlet.bigFont.drawString(g, midlet.labels[TextKeys.EFFORT_3], 180, scrollPos + top + 3 * lineH, 3);
                midlet.bigFont.drawText(g, midlet.labels[TextKeys.EFFORT_3_INFO], 35, top + scrollPos + 3 * lineH, 290, height - 5 * lineH, 3);
                break;
            case 3:
                midlet.bigFont.drawString(g, midlet.labels[TextKeys.EFFORT_4], 180, scrollPos + top + 3 * lineH, 3);
                midlet.bigFont.drawText(g, midlet.labels[TextKeys.EFFORT_4_INFO], 35, top + scrollPos + 3 * lineH, 290, height - 5 * lineH, 3);
                break;
            case 4:
                midlet.bigFont.drawString(g, midlet.labels[TextKeys.EFFORT_5], 180, scrollPos + top + 3 * lineH, 3);
                midlet.bigFont.drawText(g, midlet.labels[TextKeys.EFFORT_5_INFO], 35, top + scrollPos + 3 * lineH, 290, height - 5 * lineH, 3);
                break;
            case 5:
                midlet.bigFont.drawString(g, midlet.labels[TextKeys.EFFORT_6], 180, scrollPos + top + 3 * lineH, 3);
                midlet.bigFont.drawText(g, midlet.labels[TextKeys.EFFORT_6_INFO], 35, top + scrollPos + 3 * lineH, 290, height - 5 * lineH, 3);
                break;
            case 6:
                midlet.bigFont.drawString(g, midlet.labels[TextKeys.EFFORT_7], 180, scrollPos + top + 3 * lineH, 3);
                midlet.bigFont.drawText(g, midlet.labels[TextKeys.EFFORT_7_INFO], 35, top + scrollPos + 3 * lineH, 290, height - 5 * lineH, 3);
                break;
            case 7:
                midlet.bigFont.drawString(g, midlet.labels[TextKeys.EFFORT_8], 180, scrollPos + top + 3 * lineH, 3);
                midlet.bigFont.drawText(g, midlet.labels[TextKeys.EFFORT_8_INFO], 35, top + scrollPos + 3 * lineH, 290, height - 5 * lineH, 3);
                break;
            case 8:
                midlet.bigFont.drawString(g, midlet.labels[TextKeys.EFFORT_9], 180, scrollPos + top + 3 * lineH, 3);
                midlet.bigFont.drawText(g, midlet.labels[TextKeys.EFFORT_9_INFO], 35, top + scrollPos + 3 * lineH, 290, height - 5 * lineH, 3);
                break;
            case 9:
                midlet.bigFont.drawString(g, midlet.labels[TextKeys.EFFORT_10], 180, scrollPos + top + 3 * lineH, 3);
                midlet.bigFont.drawText(g, midlet.labels[TextKeys.EFFORT_10_INFO], 35, top + scrollPos + 3 * lineH, 290, height - 5 * lineH, 3);
                break;
            case 10:
                midlet.bigFont.drawString(g, midlet.labels[TextKeys.EFFORT_11], 180, scrollPos + top + 3 * lineH, 3);
                midlet.bigFont.drawText(g, midlet.labels[TextKeys.EFFORT_11_INFO], 35, top + scrollPos + 3 * lineH, 290, height - 5 * lineH, 3);
                break;
            case 11:
                midlet.bigFont.drawString(g, midlet.labels[TextKeys.EFFORT_12], 180, scrollPos + top + 3 * lineH, 3);
                midlet.bigFont.drawText(g, midlet.labels[TextKeys.EFFORT_12_INFO], 35, top + scrollPos + 3 * lineH, 290, height - 5 * lineH, 3);
                break;
            case 12:
                midlet.bigFont.drawString(g, midlet.labels[TextKeys.EFFORT_13], 180, scrollPos + top + 3 * lineH, 3);
                midlet.bigFont.drawText(g, midlet.labels[TextKeys.EFFORT_13_INFO], 35, top + scrollPos + 3 * lineH, 290, height - 5 * lineH, 3);
                break;
            case 13:
                midlet.bigFont.drawString(g, midlet.labels[TextKeys.EFFORT_14], 180, scrollPos + top + 3 * lineH, 3);
                midlet.bigFont.drawText(g, midlet.labels[TextKeys.EFFORT_14_INFO], 35, top + scrollPos + 3 * lineH, 290, height - 5 * lineH, 3);
                break;
            case 14:
                midlet.bigFont.drawString(g, midlet.labels[TextKeys.EFFORT_15], 180, scrollPos + top + 3 * lineH, 3);
                midlet.bigFont.drawText(g, midlet.labels[TextKeys.EFFORT_15_INFO], 35, top + scrollPos + 3 * lineH, 290, height - 5 * lineH, 3);
                break;
            default:
                break;
        }
        drawSoftKeys(g, midlet.labels[TextKeys.SELECT], midlet.labels[TextKeys.BACK]);
    }

    /**
     * Stats overview: labels in a left column and the values captured on entry in a right column,
     * each row three lines apart.
     */
    public void drawStatsScreen(Graphics g) {
        drawBackground(g);
        drawHeaderMenu(g, -1, 90);
        int lineH = midlet.bigFont.getHeight() + midlet.bigFont.letterSpacing;
        int top = drawTextPanel(g);
        int y = top + 3 * lineH;
        midlet.bigFont.drawString(g, midlet.labels[TextKeys.STATS], 180, scrollPos + y, 3);
        y += 3 * lineH;
        midlet.bigFont.drawString(g, midlet.labels[TextKeys.PLAYER] + " : ", 30, scrollPos + y, Graphics.TOP | Graphics.LEFT);
        y += 3 * lineH;
        midlet.bigFont.drawString(g, midlet.labels[TextKeys.MODE_WORLD] + " : ", 30, scrollPos + y, Graphics.TOP | Graphics.LEFT);
        y += 3 * lineH;
        midlet.bigFont.drawString(g, midlet.labels[TextKeys.MODE_ARCADE] + " : ", 30, scrollPos + y, Graphics.TOP | Graphics.LEFT);
        midlet.bigFont.drawString(g, midlet.labels[TextKeys.MODE_BOSS] + " : ", 30, scrollPos + (y + 3 * lineH), Graphics.TOP | Graphics.LEFT);
        int valueY = top + 3 * lineH + 3 * lineH;
        midlet.bigFont.drawString(g, statPlayerName, 185, scrollPos + valueY, Graphics.TOP | Graphics.LEFT);
        valueY += 3 * lineH;
        midlet.bigFont.drawString(g, statWorldBest + "", 185, scrollPos + valueY, Graphics.TOP | Graphics.LEFT);
        valueY += 3 * lineH;
        midlet.bigFont.drawString(g, statArcadeBest + "", 185, scrollPos + valueY, Graphics.TOP | Graphics.LEFT);
        midlet.bigFont.drawString(g, statBossBest + "", 185, scrollPos + (valueY + 3 * lineH), Graphics.TOP | Graphics.LEFT);
        drawSoftKeys(g, null, midlet.labels[TextKeys.BACK]);
    }

    /**
     * Right steps forward to the next unlocked effort, or back to the overview (-1) when none is
     * left; left steps back the same way. effortCursor counts the page shown, from 0 to
     * effCount.
     */
    public void handleStatsInput() {
        handleItemNavigation(midlet.playerNames);
        if (KeyInput.isPressed(131072)) {
            slideDown();
            nextState = 6;
            return;
        }
        if (KeyInput.isPressed(8)) {
            // move to the next unlocked effort, or back to the overview
            int from = midlet.selectedEffort;
            // With effArr 1, 0, 1 and selectedEffort -1: right goes to 0, then to 2 past the
            // locked 1, then back to -1 because no later effort exists.
            while (midlet.selectedEffort < midlet.effArr.length - 1) {
                midlet.selectedEffort++;
                if (midlet.effArr[midlet.selectedEffort] == 1) {
                    break;
                }
            }
            // Reaching the end of the list without finding an unlocked effort, or pressing on the
            // last one, goes back to the overview.
            if (midlet.effArr[midlet.selectedEffort] == 0 || midlet.selectedEffort == from) {
                midlet.selectedEffort = -1;
            }
            if (midlet.effortCursor < midlet.effCount) {
                midlet.effortCursor++;
            }
            if (midlet.selectedEffort == -1) {
                midlet.effortCursor = 0;
            }
            return;
        }
        if (KeyInput.isPressed(4)) {
            // Left walks back to the previous unlocked effort or to the overview.
            while (midlet.selectedEffort > -1) {
                midlet.selectedEffort--;
                if (midlet.selectedEffort == -1 || midlet.effArr[midlet.selectedEffort] == 1) {
                    break;
                }
            }
            if (midlet.selectedEffort != -1 && midlet.effArr[midlet.selectedEffort] == 0) {
                midlet.selectedEffort = -1;
            }
            if (midlet.effortCursor > 0) {
                midlet.effortCursor--;
            }
            if (midlet.selectedEffort == -1) {
                midlet.effortCursor = 0;
            }
        }
    }

    /**
     * Highest value of field 1 over all rows of board; the board needs at least one row, and a
     * non-numeric field throws NumberFormatException.
     */
    private static int maxScore(String[][] board) {
        int best = Integer.parseInt(board[0][1]);
        for (int i = 1; i < board.length; i++) {
            int score = Integer.parseInt(board[i][1]);
            if (score > best) {
                best = score;
            }
        }
        return best;
    }

    /**
     * Sound settings screen 30: row 0 toggles music, row 1 has volume arrows (n = 1); the change
     * key appears only on row 0.
     */
    private void drawSoundMenu(Graphics g) {
        midlet.musicStopped = false;
        drawBackground(g);
        drawHeaderMenu(g, selectedIndex, 90);
        drawMenuList(g, settingsItems, 50, 90, selectedIndex, 1);
        if (selectedIndex == 0) {
            drawSoftKeys(g, midlet.labels[TextKeys.CHANGE], midlet.labels[TextKeys.BACK]);
            return;
        }
        drawSoftKeys(g, null, midlet.labels[TextKeys.BACK]);
    }

    /**
     * Runs every frame: back returns to the main menu, holding 4 or 8 on row 1 changes the volume
     * by 10 per frame, and select on row 0 toggles music with the saved volume. Afterwards both
     * row labels are rebuilt and the volume is applied to the player.
     */
    private void handleSoundMenu() {
        handleItemNavigation(settingsItems);
        if (KeyInput.isPressed(131072)) {
            slideDown();
            nextState = 6;
            if (midlet.musicOn) {
                midlet.playMusic(0);
            }
        } else if (!KeyInput.isPressed(65536) && !KeyInput.isPressed(262144)) {
            if (KeyInput.isHeld(4)) {
                if (selectedIndex == 1) {
                    if (midlet.musicVolume > 0) {
                        midlet.musicVolume -= 10;
                        midlet.savedVolume = midlet.musicVolume;
                    }
                    // Reaching 0 turns music off.
                    if (midlet.musicVolume == 0) {
                        midlet.musicOn = false;
                    }
                }
            } else if (KeyInput.isHeld(8) && selectedIndex == 1) {
                if (midlet.musicVolume < 100) {
                    midlet.musicVolume += 10;
                    midlet.savedVolume = midlet.musicVolume;
                }
                // Raising from 0 turns music on and starts it at the first step, volume 10.
                if (midlet.musicVolume > 0) {
                    midlet.musicOn = true;
                    if (midlet.musicOn && midlet.musicVolume == 10) {
                        midlet.playMusic(1);
                    }
                }
            }
        } else if (selectedIndex == 0) {
            // Turning on with both volumes at 0 sets 10 so the music can be heard.
            midlet.musicOn = !midlet.musicOn;
            if (midlet.musicOn) {
                midlet.playMusic(1);
            }
            if (!midlet.musicOn) {
                midlet.savedVolume = midlet.musicVolume;
                midlet.musicVolume = 0;
            } else {
                midlet.musicVolume = midlet.savedVolume;
            }
            if (midlet.musicOn && midlet.musicVolume == 0 && midlet.savedVolume == 0) {
                midlet.musicVolume = 10;
            }
        }
        if (midlet.musicOn) {
            settingsItems[0] = midlet.labels[TextKeys.SOUND_LABEL] + ": " + midlet.labels[TextKeys.ON];
        } else {
            settingsItems[0] = midlet.labels[TextKeys.SOUND_LABEL] + ": " + midlet.labels[TextKeys.OFF];
        }
        settingsItems[1] = midlet.musicVolume + " / 100";
        midlet.musicPlayer.setVolume(midlet.musicVolume);
    }

    /**
     * Player slots screen 26: the three slots with CHANGE, plus RENAME on a filled slot; while the
     * dialog is open drawSoftKeys shows YES and NO instead.
     */
    private void drawPlayerSelect(Graphics g) {
        drawBackground(g);
        drawHeaderMenu(g, selectedIndex, 90);
        drawMenuList(g, midlet.playerNames, 50, 90, selectedIndex, -1);
        if (dialogOpen) {
            drawSoftKeys(g, midlet.labels[TextKeys.SELECT], midlet.labels[TextKeys.BACK]);
        } else if (midlet.playerNames[selectedIndex] != null
                && !midlet.playerNames[selectedIndex].equals(midlet.labels[TextKeys.EMPTY_SLOT])) {
            drawSoftKeys(g, midlet.labels[TextKeys.CHANGE], midlet.labels[TextKeys.RENAME]);
        } else {
            drawSoftKeys(g, midlet.labels[TextKeys.CHANGE], null);
        }
        drawTitledLabel(g, midlet.labels[TextKeys.PLAYER_SELECT_TITLE], 1, 0);
    }

    /**
     * Select on an empty slot opens name entry for it; on a filled slot it takes that name and
     * character and loads player data (state 27). Key 131072 on a filled slot asks to rename it.
     */
    private void handlePlayerSelectInput() {
        handleItemNavigation(midlet.playerNames);
        if (!KeyInput.isPressed(262144) && !KeyInput.isPressed(65536)) {
            if (KeyInput.isPressed(131072)
                    && !midlet.playerNames[selectedIndex].equals(midlet.labels[TextKeys.EMPTY_SLOT])
                    && !dialogOpen) {
                setDialogAction(3);
                KeyInput.clear();
            }
            return;
        }
        if (midlet.playerNames[selectedIndex].equals(midlet.labels[TextKeys.EMPTY_SLOT])) {
            midlet.editSlot = selectedIndex;
            slideUp();
            nextState = 28;
            return;
        }
        midlet.name = midlet.playerNames[selectedIndex];
        midlet.selectedCharacter = midlet.slotCharacters[selectedIndex];
        enterState(27);
    }

    /**
     * Draws a bar from the character images, left cap, middle tiles and right cap, with the
     * character name centred at x 195. Returns the text y.
     */
    private int drawCharacterNameBar(Graphics g, int x, int y, int width, int character) {
        int inner = width - 2 * characterImages[0].getWidth();
        g.drawImage(characterImages[0], x, y, 0);
        int x2 = x + characterImages[0].getWidth();
        // One extra tile covers the remainder; the right cap is drawn after, over any excess.
        int tiles = inner / characterImages[2].getWidth() + 1;
        for (int i = 0; i < tiles; i++) {
            g.drawImage(characterImages[2], x2 + i * characterImages[2].getWidth(), y, 0);
        }
        g.drawImage(characterImages[1], x2 + inner, y, 0);
        int textY = y + characterImages[1].getHeight() - midlet.bigFont.getHeight() - 3 * midlet.bigFont.lineSpacing;
        String name;
        if (character == 0) {
            name = midlet.labels[TextKeys.CHARACTER_BOY];
        } else {
            name = midlet.labels[TextKeys.CHARACTER_GIRL];
        }
        midlet.bigFont.drawString(g, name, 195, textY + 2, Graphics.TOP | Graphics.HCENTER);
        return textY;
    }

    /**
     * Character preview below the name field: four copies of the small image around cx, the chosen
     * body image, the name bar and, on the confirm screen (frame 1), arrows for switching
     * character.
     */
    private void drawCharacterPreview(Graphics g, int frame, int y) {
        int cx = 180 + (3 + chooseImages[1].getWidth()) / 2;
        g.drawImage(characterSmallImages[frame], cx, y + scrollPos, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(characterSmallImages[frame], cx, y + scrollPos, Graphics.TOP | Graphics.LEFT);
        g.drawImage(characterSmallImages[frame], cx, y + scrollPos + characterSmallImages[frame].getHeight(), Graphics.TOP | Graphics.RIGHT);
        g.drawImage(characterSmallImages[frame], cx, y + scrollPos + characterSmallImages[frame].getHeight(), Graphics.TOP | Graphics.LEFT);
        g.drawImage(bodyImages[midlet.selectedCharacter], cx, y + characterSmallImages[0].getHeight() / 4 + scrollPos, Graphics.TOP | Graphics.HCENTER);
        int barWidth = 180 - 2 * characterImages[0].getWidth();
        int barCenter = 180 + (3 + chooseImages[1].getWidth()) / 2;
        int textY = drawCharacterNameBar(g, barCenter - barWidth / 2, y + scrollPos, barWidth, midlet.selectedCharacter);
        if (frame == 1) {
            g.drawImage(arrowImages[1], 180 + barWidth / 2 + 13, textY + scrollPos, Graphics.TOP | Graphics.RIGHT);
            g.drawImage(arrowImages[3], 180 - barWidth / 2 + 17, textY + scrollPos, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Name screen 28: name field, preview, tip bubble and taken-name popup; select shows only
     * while the name is not all spaces and no popup is up.
     */
    private void drawNameScreen(Graphics g) {
        drawBackground(g);
        drawHeaderMenu(g, -1, 90);
        drawCharacterPreview(g, 0, drawNameEntry(g));
        int height = smallMenuImage.getHeight();
        int y = 358 + scrollPos - height;
        String tip = midlet.labels[TextKeys.NAME_TIP];
        drawSpeechStrip(g, 118 + chooseImages[1].getWidth() + talkingImages[0].getWidth() + 2, y - bodyImages[0].getHeight(), 80, tip);
        g.drawImage(bodyImages[0], SCREEN_W, y + 3, Graphics.BOTTOM | Graphics.RIGHT);
        String name = String.valueOf(nameChars);
        if (showPopup) {
            int h = 4 * (midlet.smallFont.getHeight() + midlet.smallFont.lineSpacing);
            midlet.drawTextBox(g, 20, 270, 320, h, 0, midlet.smallFont, midlet.labels[TextKeys.NAME_TAKEN]);
        }
        if (!name.equals("     ") && !showPopup) {
            drawSoftKeys(g, midlet.labels[TextKeys.SELECT], midlet.labels[TextKeys.BACK]);
            return;
        }
        drawSoftKeys(g, null, midlet.labels[TextKeys.BACK]);
    }

    /**
     * Exact text match against every slot; a name with padding spaces only matches a slot stored
     * with the same padding.
     */
    private boolean isNameTaken(String name) {
        for (int i = 0; i < midlet.playerNames.length; i++) {
            if (name.equals(midlet.playerNames[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * A taken-name popup blocks input until 50 frames pass or a key is pressed. Otherwise letters
     * are edited, back clears the field and slides to the slots, and select checks the name.
     */
    private void handleNameScreenInput() {
        if (showPopup) {
            popupTimer += 1;
            if (popupTimer > 50) {
                KeyInput.clear();
                showPopup = false;
                popupTimer = 0;
            }
            if (KeyInput.anyKeyPressed()) {
                KeyInput.clear();
                showPopup = false;
                popupTimer = 0;
            }
        } else {
            // handleNameEntry runs first so a select press has already copied the letters into
            // midlet.name before the checks below read it.
            handleNameEntry();
            if (KeyInput.isPressed(131072)) {
                slideDown();
                nextState = 26;
                letterIndices = new int[]{-1, -1, -1, -1, -1};
                nameChars = new char[]{' ', ' ', ' ', ' ', ' '};
                charIndex = 0;
                return;
            }
            if (KeyInput.isPressed(262144) || KeyInput.isPressed(65536)) {
                if (isNameTaken(midlet.name)) {
                    showPopup = true;
                    return;
                }
                if (!midlet.name.equals("     ")) {
                    enterState(29);
                }
            }
        }
    }

    private void drawNameConfirm(Graphics g) {
        drawBackground(g);
        drawHeaderMenu(g, -1, 90);
        drawCharacterPreview(g, 1, drawNameEntry(g));
        int y = 358 + scrollPos - smallMenuImage.getHeight();
        String tip = midlet.labels[TextKeys.NAME_TIP];
        drawSpeechStrip(g, 118 + chooseImages[1].getWidth() + talkingImages[0].getWidth() + 2, y - bodyImages[0].getHeight(), 80, tip);
        g.drawImage(bodyImages[0], SCREEN_W, y + 3, Graphics.BOTTOM | Graphics.RIGHT);
        drawSoftKeys(g, midlet.labels[TextKeys.SELECT], midlet.labels[TextKeys.BACK]);
    }

    /**
     * Confirm screen 29: back returns to editing with the letters kept, 4 or 8 switch the
     * character between 0 and 1, and select stores name and character in editSlot and loads player
     * data.
     */
    private void handleConfirmInput() {
        if (KeyInput.isPressed(131072)) {
            enterState(28);
            return;
        }
        if (!KeyInput.isPressed(4) && !KeyInput.isPressed(8)) {
            if (KeyInput.isPressed(262144) || KeyInput.isPressed(65536)) {
                midlet.playerNames[midlet.editSlot] = midlet.name;
                midlet.slotCharacters[midlet.editSlot] = midlet.selectedCharacter;
                enterState(27);
            }
            return;
        }
        midlet.selectedCharacter = ++midlet.selectedCharacter % 2;
    }

    /**
     * Select or key 2 opens the stage grid of the highlighted chapter; back slides to state 15
     * under keyLocked, else to the mode menu. Grid movement runs last in every case.
     */
    private void handleChapterMapInput() {
        if (!KeyInput.isPressed(262144) && !KeyInput.isPressed(65536) && !KeyInput.isPressed(2)) {
            if (KeyInput.isPressed(131072)) {
                slideDown();
                if (midlet.keyLocked) {
                    nextState = 15;
                } else {
                    nextState = 8;
                }
            }
        } else {
            chapterIndex = selectedIndex;
            enterState(2);
        }
        handleGridNavigation(chapterNames);
    }

    /**
     * Chapter stage grid. Without allUnlocked or key lock, a move that lands on a locked slot is
     * undone.
     */
    private void handleStageSelectInput() {
        if (KeyInput.isPressed(4)) {
            if (selectedIndex > 0) {
                selectedIndex--;
            }
            if (!midlet.allUnlocked && !midlet.keyLocked) {
                // Slot example: chapter 1 stage 2 is 10; landing on a locked slot undoes the move.
                int slot = chapterIndex * 8 + selectedIndex;
                if (midlet.worldArr[slot][0].equals("0")) {
                    selectedIndex++;
                }
                return;
            }
        } else if (KeyInput.isPressed(8)) {
            if (selectedIndex < stagesPerChapter - 1) {
                selectedIndex++;
            }
            if (!midlet.allUnlocked && !midlet.keyLocked) {
                int slot = chapterIndex * 8 + selectedIndex;
                if (midlet.worldArr[slot][0].equals("0")) {
                    selectedIndex--;
                }
                return;
            }
        } else {
            if (KeyInput.isPressed(262144) || KeyInput.isPressed(65536)) {
                chapterLevel = selectedIndex;
                if (midlet.keyLocked && unlockLevel == 1) {
                    slideUp();
                    nextState = 13;
                    return;
                }
                int slot = chapterIndex * 8 + selectedIndex;
                // Starts the game only on an unlocked slot or with allUnlocked.
                if (midlet.worldArr[slot][0].equals("1") || midlet.allUnlocked) {
                    enterState(100);
                    midlet.setState(GameCanvas.NEXT);
                }
                return;
            }
            if (KeyInput.isPressed(131072) || KeyInput.isPressed(1)) {
                // enterState resets selectedIndex, so the map opens with the first chapter
                // highlighted.
                chapterLevel = selectedIndex;
                enterState(1);
            }
        }
    }

    /**
     * Reads the URL property from the MIDlet; a failure is printed and leaves serverUrl as it was,
     * and the value is then printed.
     */
    public void loadServerUrl() {
        try {
            serverUrl = midlet.midlet.getAppProperty(URL_ECAP_GMG);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.out.println(serverUrl);
    }

    /**
     * Asks the platform to open serverUrl unless it is null, empty, "0" or "NULL"; a
     * ConnectionNotFoundException is printed.
     */
    private void openUrl() {
        if ((serverUrl == null) || (serverUrl.equals("0")) || (serverUrl.equals("NULL")) || (serverUrl.equals(""))) {
            return;
        }

        try {
            midlet.midlet.platformRequest(serverUrl);
        } catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    private void openUrlIfSet() {
        if (serverUrl != null) {
            openUrl();
        }
    }

    /**
     * Opens the confirmation dialog off screen at x -270, y 60 and loads the title for action.
     */
    public void setDialogAction(int action) {
        dialogOpen = true;
        dialogLeft = -270;
        dialogTop = 60;
        actionType = action;
        switch (actionType) {
            case 0: title = midlet.labels[TextKeys.RESTART_CONFIRM]; return;
            case 1: title = midlet.labels[TextKeys.EXIT_CONFIRM]; return;
            case 2: title = midlet.labels[TextKeys.QUIT_CONFIRM]; return;
            case 3: title = midlet.labels[TextKeys.RENAME_CONFIRM]; break;
            default: break;
        }
    }

    /**
     * Back closes the dialog and reopens the pause menu when playScreen.roundState is 0. Select
     * runs the action: 0 restarts, 1 clears threadRunning, 2 saves the boxes and quits play, 3
     * opens name entry for the highlighted slot.
     */
    public void handleDialogInput() {
        if (KeyInput.isPressed(131072)) {
            dialogOpen = false;
            selectedIndex = 0;
            if (midlet.playScreen != null && midlet.playScreen.roundState == 0) {
                GameCanvas.pauseMenuOpen = true;
            }
            KeyInput.clear();
        } else if (KeyInput.isPressed(65536) || KeyInput.isPressed(262144)) {
            KeyInput.clear();
            dialogOpen = false;
            GameCanvas.pauseMenuOpen = false;
            switch (actionType) {
                case 0:
                    enterState(100);
                    GameCanvas.pauseMenuOpen = false;
                    midlet.setState(GameCanvas.RESTART);
                    break;
                case 1:
                    midlet.threadRunning = false;
                    if (midlet.keyLocked) {}
                    break;
                case 2:
                    midlet.pauseState = false;
                    midlet.saveBox();

                    // roundState 1: the current world or boss slot and the one after it are marked
                    // unlocked, then the score is recorded and saved.
                    if (midlet.playScreen != null && midlet.playScreen.roundState == 1) {
                        GameCanvas.pauseMenuOpen = false;
                        midlet.setState(GameCanvas.QUIT);

                        if (midlet.gameMode == GameCanvas.NORMAL) {
                            // World slot is 8 * chapter + stage; the next slot is skipped only for
                            // chapter 6 stage 7, slot 55, the last.
                            int worldSlot = 8 * chapterIndex + chapterLevel;

                            System.out.println("mission=" + worldSlot);

                            midlet.worldArr[worldSlot][0] = "1";
                            if (chapterLevel != 7 || chapterIndex != 6) {
                                midlet.worldArr[worldSlot + 1][0] = "1";
                            }
                        } else if (midlet.gameMode == GameCanvas.BOSS) {
                            // Boss slots unlock the next one up to slot 20.
                            midlet.boneArr[bossSlot][0] = "1";
                            int k = bossSlot + 1;
                            if (bossSlot < 20) {
                                midlet.boneArr[k][0] = "1";
                            }
                        }

                        midlet.scoreChanged = true;
                        midlet.advanceRequested = true;
                        midlet.recordHighScore();

                        // Saved only if recordHighScore left scoreChanged set.
                        if (midlet.scoreChanged) {
                            midlet.buildSaveStrings();
                            midlet.saveScore();
                            midlet.scoreChanged = false;
                        }
                        break;
                    }
                    if (midlet.playScreen != null && midlet.playScreen.roundState == 2) {
                        GameCanvas.pauseMenuOpen = false;
                        midlet.setState(GameCanvas.QUIT);
                        break;
                    }
                    GameCanvas.pauseMenuOpen = false;
                    midlet.setState(GameCanvas.QUIT);
                    if (chapterLevel != 7 && chapterIndex != 6) {
                        if (midlet.gameMode == GameCanvas.NORMAL) {
                            int worldSlot = 8 * chapterIndex + chapterLevel;

                            midlet.worldArr[worldSlot][0] = "1";
                        }

                        midlet.scoreChanged = true;
                        midlet.recordHighScore();
                    }
                    break;
                case 3:
                    midlet.editSlot = selectedIndex;
                    GameCanvas.pauseMenuOpen = false;
                    slideUp();
                    nextState = 28;
                    break;
                default:
                    break;
            }
        }
        // Keys are cleared on every call so no other handler sees this frame's press.
        KeyInput.clear();
    }

    /**
     * Draws the confirmation panel at dialogLeft, dialogTop, moving it halfway to TARGET_OFFSET
     * each frame, with the title wrapped inside.
     */
    public void drawDialog(Graphics g) {
        int height = pauseImages[0].getHeight();

        // slides in from the left towards TARGET_OFFSET
        dialogLeft += (TARGET_OFFSET - dialogLeft) / 2;

        g.setColor(3707060);
        g.fillRect(dialogLeft + 2, dialogTop + 2, 266, height - 4);
        midlet.drawPanel(g, dialogLeft, dialogTop, 270);

        midlet.bigFont.drawText(g, title, dialogLeft + 15, dialogTop + 10, 240, height - 20, 3);
    }

    /**
     * Switches to newState and resets the shared per-screen fields. Entering the main menu also
     * clears the game mode, chapter, boss and arcade selections and keyLocked; entering 23 drops
     * the story picture.
     */
    public void enterState(int newState) {
        selectedIndex = 0;
        timer = 0;
        state = newState;
        scrollOffset = 0;
        // Clearing menuImagesReady here means any screen relying on loadAllImages having finished
        // must wait for it to set menuImagesReady again.
        menuImagesReady = false;
        BitmapFont.clearCache();
        KeyInput.reset();
        textScroll = 0;

        if (newState == 6) {
            unlockLevel = 0;
            midlet.keyLocked = false;
            midlet.gameMode = 0;
            chapterIndex = 0;
            bossSlot = 0;
            arcadeIndex = 0;
            midlet.advanceRequested = false;
            return;
        }

        if (newState == 16) {
            return;
        }

        // Entering the chapter grid fixes gameMode to NORMAL, which drawLevelButtons uses to pick
        // worldArr.
        if (newState == 1) {
            midlet.gameMode = GameCanvas.NORMAL;
            return;
        }

        if (newState == 23) {
            winImage = null;
        }
    }
}
