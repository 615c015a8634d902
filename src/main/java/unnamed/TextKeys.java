/*
 * Gives each string of one flat text table a fixed index, so code asks for text by number instead
 * of holding it inline. The scalars take 0 to 112 with no gaps, and the int[] tables go on from
 * 113 to 183, each over its own unbroken run. Nothing here is computed at run time; every value
 * must line up with the order of strings in the loaded table.
 */
package unnamed;

/**
 * Indexes into the string table loaded from /txt.lang (TextRenderer.loadStrings): scalars
 * name one string, the int[] tables list the strings of a menu, page set or tutorial.
 */
public final class TextKeys {

    /**
     * Only static constants live here, so the private constructor keeps the class from being
     * instantiated.
     */
    private TextKeys() {
    }

    /**
     * Indexes are positional: adding or removing a string anywhere in the table moves every later
     * string, and then every constant and table entry after that point has to be renumbered to
     * match.
     */
    public static final int PLAY = 0;
    public static final int DEMO = 1;
    public static final int STATS = 2;
    public static final int HELP = 3;
    public static final int BOX = 4;
    public static final int SOUND = 5;
    public static final int MORE_GAMES = 6;
    public static final int CREDITS = 7;
    public static final int EXIT = 8;
    public static final int MAIN_MENU = 9;
    public static final int PAUSE = 10;
    public static final int SELECT = 11;
    public static final int BACK = 12;
    public static final int YES = 13;
    public static final int NO = 14;
    public static final int ON = 15;
    public static final int OFF = 16;
    public static final int SOUND_LABEL = 17;
    public static final int SOUND_PROMPT = 18;
    public static final int NEXT_LEVEL = 19;
    public static final int NEXT = 20;
    public static final int STAGE = 21;
    public static final int LOADING = 22;
    public static final int PRESS_KEY = 23;
    public static final int SOFT_KEY_LEFT = 24;
    public static final int SOFT_KEY_RIGHT = 25;
    public static final int MODE_WORLD = 26;
    public static final int MODE_ARCADE = 27;
    public static final int MODE_BOSS = 28;
    public static final int MODE_EXTRA = 29;
    public static final int MODE_WORLD_INFO = 30;
    public static final int MODE_ARCADE_INFO = 31;
    public static final int MODE_ARCADE_LOCKED = 32;
    public static final int MODE_BOSS_INFO = 33;
    public static final int MODE_BOSS_LOCKED = 34;
    public static final int MODE_EXTRA_INFO = 35;
    public static final int MODE_EXTRA_LOCKED = 36;
    public static final int SINGLE_PLAYER = 37;
    public static final int MULTI_PLAYER = 38;
    public static final int DIFFICULTY_NORMAL = 39;
    public static final int DIFFICULTY_HARD = 40;
    /**
     * Seven chapter labels; the DIALOG tables below number their chapters from 0 to 6, which is
     * also seven values.
     */
    public static final int CHAPTER_1 = 41;
    public static final int CHAPTER_2 = 42;
    public static final int CHAPTER_3 = 43;
    public static final int CHAPTER_4 = 44;
    public static final int CHAPTER_5 = 45;
    public static final int CHAPTER_6 = 46;
    public static final int CHAPTER_7 = 47;
    public static final int PLAYER = 48;
    public static final int PLAYER_SELECT_TITLE = 49;
    public static final int EMPTY_SLOT = 50;
    public static final int CHANGE = 51;
    public static final int RENAME = 52;
    public static final int ENTER_NAME = 53;
    public static final int NAME_TIP = 54;
    public static final int NAME_TAKEN = 55;
    public static final int CHARACTER_BOY = 56;
    public static final int CHARACTER_GIRL = 57;
    public static final int RESTART_CONFIRM = 58;
    public static final int EXIT_CONFIRM = 59;
    public static final int QUIT_CONFIRM = 60;
    public static final int RENAME_CONFIRM = 61;
    public static final int BOX_TITLE = 62;
    public static final int BOX_INFO_1 = 63;
    public static final int BOX_INFO_2 = 64;
    public static final int BOX_INFO_3 = 65;
    public static final int BOX_INFO_4 = 66;
    public static final int INTRO_TITLE = 67;
    public static final int INTRO_TEXT = 68;
    public static final int WIN_MESSAGE = 69;
    public static final int LOSE_MESSAGE = 70;
    public static final int BONUS_SCORE = 71;
    public static final int COUNT_SCORE = 72;
    public static final int COMBO_SCORE = 73;
    public static final int TOTAL_SCORE = 74;
    /**
     * Each effort has a name and an info string at the next index, so EFFORT_k is 73 + 2k and its
     * info is 74 + 2k; for k = 3 that gives 79 and 80, as declared.
     */
    public static final int EFFORT_1 = 75;
    public static final int EFFORT_1_INFO = 76;
    public static final int EFFORT_2 = 77;
    public static final int EFFORT_2_INFO = 78;
    public static final int EFFORT_3 = 79;
    public static final int EFFORT_3_INFO = 80;
    public static final int EFFORT_4 = 81;
    public static final int EFFORT_4_INFO = 82;
    public static final int EFFORT_5 = 83;
    public static final int EFFORT_5_INFO = 84;
    public static final int EFFORT_6 = 85;
    public static final int EFFORT_6_INFO = 86;
    public static final int EFFORT_7 = 87;
    public static final int EFFORT_7_INFO = 88;
    public static final int EFFORT_8 = 89;
    public static final int EFFORT_8_INFO = 90;
    public static final int EFFORT_9 = 91;
    public static final int EFFORT_9_INFO = 92;
    public static final int EFFORT_10 = 93;
    public static final int EFFORT_10_INFO = 94;
    public static final int EFFORT_11 = 95;
    public static final int EFFORT_11_INFO = 96;
    public static final int EFFORT_12 = 97;
    public static final int EFFORT_12_INFO = 98;
    public static final int EFFORT_13 = 99;
    public static final int EFFORT_13_INFO = 100;
    public static final int EFFORT_14 = 101;
    public static final int EFFORT_14_INFO = 102;
    public static final int EFFORT_15 = 103;
    public static final int EFFORT_15_INFO = 104;

    // GameCanvas's names
    public static final int pHIGHSCORE = 105;
    /**
     * Kept under these names as they stand; they take 105 to 112, straight after the last effort
     * string at 104.
     */
    public static final int pMAISSION = 106;
    public static final int pLEVEL = 107;
    public static final int pARCADE = 108;
    public static final int pBONEEATER = 109;
    public static final int pSPEEDPIPE = 110;
    /**
     * A separate string from SOFT_KEY_LEFT at 24, so the two soft-key labels can read differently.
     */
    public static final int pSOFTKEY_LEFT = 111;
    public static final int pSOFTKEY_RIGHT = 112;

    /**
     * A table's length is its number of strings: PAUSE_MENU covers 113 to 118, six entries, and
     * HELP_PAGES below covers 121 to 129, nine pages.
     */
    public static final int[] PAUSE_MENU = {113, 114, 115, 116, 117, 118};
    public static final int[] HELP_INTRO = {119, 120};
    public static final int[] HELP_PAGES = {121, 122, 123, 124, 125, 126, 127, 128, 129};
    public static final int[] CREDIT_LINES = {130, 131, 132, 133};
    public static final int[] STORY_TEXTS = {134, 135, 136, 137, 138, 139, 140, 141, 142, 143};

    // tutorial lines of world chapter c, stage s; the last entry ends the dialog and is not shown
    public static final int[] DIALOG_0_0 = {144, 145, 146, 144};
    /**
     * In every dialog table the closing entry repeats the first one; DIALOG_0_0 shows 144, 145 and
     * 146, and its fourth entry is 144 again.
     */
    public static final int[] DIALOG_0_1 = {147, 148, 147};
    /**
     * With two entries only one line is shown: 149 is displayed, and the second 149 is the closing
     * entry.
     */
    public static final int[] DIALOG_0_2 = {149, 149};
    public static final int[] DIALOG_0_3 = {150, 151, 150};
    public static final int[] DIALOG_0_4 = {152, 153, 152};
    public static final int[] DIALOG_0_5 = {154, 155, 154};
    /**
     * Chapter 0 has no table named for stage 6, so the stage numbers in these names skip from 5 to
     * 7; other chapters skip stages too.
     */
    public static final int[] DIALOG_0_7 = {156, 156};
    public static final int[] DIALOG_1_0 = {157, 157};
    public static final int[] DIALOG_1_1 = {158, 158};
    public static final int[] DIALOG_1_2 = {159, 159};
    public static final int[] DIALOG_1_4 = {160, 160};
    public static final int[] DIALOG_1_5 = {161, 161};
    public static final int[] DIALOG_1_7 = {162, 162};
    public static final int[] DIALOG_2_0 = {163, 164, 163};
    public static final int[] DIALOG_2_1 = {165, 165};
    public static final int[] DIALOG_2_2 = {166, 166};
    public static final int[] DIALOG_2_3 = {167, 167};
    public static final int[] DIALOG_2_4 = {168, 168};
    public static final int[] DIALOG_2_6 = {169, 169};
    public static final int[] DIALOG_2_7 = {170, 170};
    public static final int[] DIALOG_3_0 = {171, 171};
    public static final int[] DIALOG_3_2 = {172, 172};
    public static final int[] DIALOG_3_3 = {173, 173};
    public static final int[] DIALOG_3_5 = {174, 174};
    public static final int[] DIALOG_3_7 = {175, 175};
    public static final int[] DIALOG_4_0 = {176, 176};
    public static final int[] DIALOG_4_2 = {177, 177};
    public static final int[] DIALOG_4_7 = {178, 178};
    public static final int[] DIALOG_5_0 = {179, 179};
    public static final int[] DIALOG_5_4 = {180, 180};
    public static final int[] DIALOG_5_7 = {181, 181};
    public static final int[] DIALOG_6_0 = {182, 182};
    /**
     * 183 is the highest index named in this class, so the loaded table needs at least 184 strings
     * for every constant here to resolve.
     */
    public static final int[] DIALOG_6_7 = {183, 183};
}
