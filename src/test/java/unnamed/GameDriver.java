package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;

import game.PipleMidlet;

/**
 * The whole game in-process: PipleMidlet started as a phone starts it, keys fed through the
 * canvas, and frames painted into an image, one paint() per frame.
 */
final class GameDriver {

    // raw key codes, as MicroEmulator delivers them
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /**
     * Polled once per painted frame by until.
     */
    interface Condition {
        boolean holds();
    }

    final PipleMidlet midlet;
    final GameCanvas canvas;
    final Image frame = Image.createImage(360, 360);
    private final Graphics g = frame.getGraphics();

    private GameDriver(PipleMidlet midlet) throws Exception {
        this.midlet = midlet;
        // startApp is not public; it is invoked by reflection the way the platform calls it.
        Method start = PipleMidlet.class.getDeclaredMethod("startApp");
        start.setAccessible(true);
        start.invoke(midlet);
        Field f = PipleMidlet.class.getDeclaredField("canvas");
        f.setAccessible(true);
        canvas = (GameCanvas) f.get(midlet);
    }

    /** Starts the game; with fresh, every record store is deleted first. */
    static GameDriver start(boolean fresh) throws Exception {
        MidpTestEnv.init();
        if (fresh) {
            String[] stores = RecordStore.listRecordStores();
            // listRecordStores returns null when no store exists.
            for (int i = 0; stores != null && i < stores.length; i++) {
                RecordStore.deleteRecordStore(stores[i]);
            }
        }
        KeyInput.reset();
        PipleMidlet midlet = MidpTestEnv.createMidlet(PipleMidlet.class);
        // the game's own threads load images too: they find the MIDlet as the current one
        MIDletBridge.setCurrentMIDlet(midlet);
        return new GameDriver(midlet);
    }

    GameScreen menus() {
        return canvas.gameScreen;
    }

    /** Paints one frame, then gives the game's loader threads a moment. */
    void frame() {
        canvas.paint(g);
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Paints frames until the condition holds; fails after maxFrames. */
    void until(String what, int maxFrames, Condition c) {
        for (int i = 0; i < maxFrames; i++) {
            if (c.holds()) {
                return;
            }
            frame();
        }
        // Checked again so a condition that became true on the last frame still passes.
        if (!c.holds()) {
            throw new AssertionError("no " + what + " after " + maxFrames + " frames (menu state "
                    + (menus() == null ? "-" : "" + menus().state) + ", canvas state " + GameCanvas.currentState + ")");
        }
    }

    /** Paints frames until the menu screen is in the state and done sliding. */
    void untilMenu(final int state) {
        until("menu state " + state, 600, new Condition() {
            public boolean holds() {
                // A menu that is still sliding may not take keys yet, so the wait also covers the
                // animation.
                return menus() != null && menus().state == state && !menus().animating;
            }
        });
    }

    /** A key press and release, each followed by a frame. */
    void press(int keyCode) {
        // Painting after the press and again after the release lets the game see both key states.
        canvas.keyPressed(keyCode);
        frame();
        canvas.keyReleased(keyCode);
        frame();
    }

    PlayScreen play() {
        return canvas.playScreen;
    }

    /** On the main menu: moves to the entry showing the text at index key, and selects it. */
    void openMainMenuEntry(int key) {
        String label = canvas.labels[key];
        // One DOWN at most per entry. If the label never matches, FIRE selects whatever entry is
        // current.
        for (int i = 0; i < menus().mainMenuItems.length && !label.equals(menus().mainMenuItems[menus().selectedIndex]); i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** On the main menu: the cheat sequence * # 1 #, then * opens every level and mode. */
    void cheat() {
        // Characters are passed as key codes; '*', '#' and digits arrive as their character
        // values.
        int[] keys = {'*', '#', '1', '#', '*'};
        for (int i = 0; i < keys.length; i++) {
            press(keys[i]);
        }
    }

    /** On a won round's menu: main menu, and yes to its question. */
    void quitToMainMenu() {
        press(DOWN);
        press(DOWN);
        press(FIRE);
        press(LEFT_SOFT);
        untilMenu(6);
    }

    /** What the store of this name holds under key. */
    static String saved(String store, String key) throws Exception {
        SaveStore s = new SaveStore();
        s.open(store);
        String value = SaveStore.read(key);
        s.close();
        return value;
    }

    /** From the main menu: PLAY, then the mode at index (0 world, 1 arcade, 2 boss, 3 extra). */
    void chooseMode(int index) {
        press(FIRE);
        untilMenu(8);
        for (int i = 0; i < index; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** From the main menu: the world, its first chapter and its first level. */
    void openWorldLevel() {
        chooseMode(0);
        untilMenu(1);       // the chapter map
        press(FIRE);
        untilMenu(2);       // the level list
        press(FIRE);
    }

    /** Paints frames until a level's intro screen is up. */
    void untilIntro() {
        until("level intro", 3000, new Condition() {
            public boolean holds() {
                return GameCanvas.currentState == GameCanvas.LEVEL;
            }
        });
    }

    /** Paints frames until a level's intro screen is up, then starts the level. */
    void startLevel() {
        untilIntro();
        press(FIRE);
        // At most ten DOWN presses, one per tutorial line.
        for (int i = 0; i < 10 && PlayScreen.tutorialActive; i++) {
            press(DOWN);        // a tutorial's next line
        }
        until("play", 600, new Condition() {
            public boolean holds() {
                return GameCanvas.currentState == GameCanvas.PLAY && play().introFrame > play().introLength;
            }
        });
    }

    /** Moves the board cursor to cell with the arrow keys. */
    void moveCursorTo(int cell) {
        PlayScreen p = play();
        // Rows first, then columns, with at most 40 presses; a cursor that cannot reach the cell
        // ends in the error below.
        for (int i = 0; i < 40 && p.cursor != cell; i++) {
            int row = p.cursor / p.columns, col = p.cursor % p.columns;
            if (row < cell / p.columns) {
                press(DOWN);
            } else if (row > cell / p.columns) {
                press(UP);
            } else if (col < cell % p.columns) {
                press(RIGHT);
            } else {
                press(LEFT);
            }
        }
        if (p.cursor != cell) {
            throw new AssertionError("cursor stuck at " + p.cursor + ", wanted " + cell);
        }
    }

    // sides as PlayScreen counts them: 1 left, 2 down, 3 right, 4 up
    private static final int[][] STEP = {{0, 0}, {0, -1}, {1, 0}, {0, 1}, {-1, 0}};

    /** The piece code that joins two sides of a cell: 1 and 2 straight, 3 to 6 corners. */
    private static int pieceFor(int a, int b) {
        // The order of the sides does not matter: (3, 1) gives 1. Left with down (1, 2), and any
        // unlisted pair, gives 6.
        int lo = Math.min(a, b), hi = Math.max(a, b);
        if (lo == 1 && hi == 3) return 1;
        if (lo == 2 && hi == 4) return 2;
        if (lo == 1 && hi == 4) return 3;
        if (lo == 3 && hi == 4) return 4;
        if (lo == 2 && hi == 3) return 5;
        return 6;
    }

    private int neighbour(int cell, int side) {
        PlayScreen p = play();
        // No wrapping here: off the board is -1, so routes never use wrap edges or teleports.
        int row = cell / p.columns + STEP[side][0], col = cell % p.columns + STEP[side][1];
        if (row < 0 || col < 0 || row >= p.rows || col >= p.columns) {
            return -1;
        }
        return row * p.columns + col;
    }

    /**
     * The shortest run of empty cells from the source's outlet to the drain's inlet, with the
     * piece each cell needs: {cell, code} pairs.
     */
    int[][] route() {
        return route(-1);
    }

    /** The same, passing through the cell via (when via is not -1). */
    int[][] route(int via) {
        PlayScreen p = play();
        int from = -1, fromSide = 0, to = -1, toSide = 0;
        for (int i = 0; i < p.cells.length; i++) {
            int t = p.cells[i][0];
            // Sources are types 8-11 with outlets facing sides 4, 3, 2, 1. Type 9 faces right (3).
            // Drains 12-15 map the same way, and the last one found wins.
            if (t >= 8 && t <= 11) {
                from = i;
                fromSide = new int[] {4, 3, 2, 1}[t - 8];
            } else if (t >= 12 && t <= 15) {
                to = i;
                toSide = new int[] {4, 3, 2, 1}[t - 12];
            }
        }
        // The route runs from the cell the outlet faces to the cell the drain's inlet faces.
        int start = neighbour(from, fromSide), goal = neighbour(to, toSide);
        java.util.LinkedList<Integer> cells = new java.util.LinkedList<Integer>();
        if (via < 0) {
            cells = path(start, goal, cells);
        } else {
            // one part first, then the other around it: whichever order leaves room
            java.util.LinkedList<Integer> first = path(start, via, java.util.Arrays.asList(goal));
            java.util.LinkedList<Integer> last = first == null ? null : path(via, goal, first);
            if (last == null) {
                last = path(via, goal, cells);
                first = path(start, via, last);
            }
            if (first == null) {
                cells.add(start);
                // Depth-first fallback, limited to 100000 steps over the whole search.
                walk(via, goal, cells, new int[] {100000});
            } else {
                cells = first;
                // last starts with via, so via is dropped here to appear only once.
                cells.removeLast();
                cells.addAll(last);
            }
        }
        int[][] route = new int[cells.size()][];
        for (int k = 0; k < route.length; k++) {
            int c = cells.get(k);
            // The first cell's previous cell is the source, and the last cell's next is the drain.
            // A cell entered from the left and left downward gets piece 6.
            int prev = k == 0 ? from : cells.get(k - 1), next = k == route.length - 1 ? to : cells.get(k + 1);
            route[k] = new int[] {c, pieceFor(sideOf(c, prev), sideOf(c, next))};
        }
        return route;
    }

    /** A run from the last cell of cells through via to goal, tried depth first, heading for the nearer aim. */
    private boolean walk(int via, int goal, java.util.LinkedList<Integer> cells, int[] steps) {
        PlayScreen p = play();
        int c = cells.getLast();
        boolean passed = cells.contains(via);
        if (c == goal && passed) {
            return true;
        }
        // steps is a shared one-element array, so the budget covers every recursion level.
        if (--steps[0] < 0) {
            return false;
        }
        final int aim = passed ? goal : via;
        Integer[] next = new Integer[4];
        for (int side = 1; side <= 4; side++) {
            next[side - 1] = neighbour(c, side);
        }
        // Nearest to the aim first. Off-board (-1) scores 1000 and sorts last.
        java.util.Arrays.sort(next, new java.util.Comparator<Integer>() {
            public int compare(Integer a, Integer b) {
                return distance(a, aim) - distance(b, aim);
            }
        });
        for (int k = 0; k < 4; k++) {
            int n = next[k];
            // Skip off-board and taken cells, cells whose field 19 is 3, and the goal before via
            // is passed.
            if (n < 0 || cells.contains(n) || p.cells[n][19] == 3 || n == goal && !passed && n != via) {
                continue;
            }
            cells.add(n);
            // on only while the aims can still be reached around the cells taken
            java.util.List<Integer> taken = cells.subList(0, cells.size() - 1);
            // Prunes the step if the remaining aims are cut off by the cells already taken.
            boolean open = passed || n == via ? path(n, goal, taken) != null
                    : path(n, via, taken) != null && path(via, goal, cells) != null;
            if (open && walk(via, goal, cells, steps)) {
                return true;
            }
            cells.removeLast();
        }
        return false;
    }

    private int distance(int a, int b) {
        if (a < 0) {
            return 1000;
        }
        int cols = play().columns;
        return Math.abs(a / cols - b / cols) + Math.abs(a % cols - b % cols);
    }

    /** The shortest run of cells a pipe can stand on from a to b, around the cells taken; null if none. */
    private java.util.LinkedList<Integer> path(int a, int b, java.util.List<Integer> taken) {
        PlayScreen p = play();
        int[] came = new int[p.cells.length];
        // -2 means unseen, -3 taken, -1 the start. a and b are set after the taken cells, so
        // either may be among them.
        java.util.Arrays.fill(came, -2);
        for (int i = 0; i < taken.size(); i++) {
            came[taken.get(i)] = -3;
        }
        java.util.LinkedList<Integer> open = new java.util.LinkedList<Integer>();
        came[b] = -2;
        came[a] = -1;
        open.add(a);
        while (!open.isEmpty() && came[b] == -2) {
            int c = open.removeFirst();
            for (int side = 1; side <= 4; side++) {
                int n = neighbour(c, side);
                int t = n < 0 ? 0 : p.cells[n][0];
                // Breadth first, so the path found has the fewest cells. A field-19 value of 3 is
                // passable only when the cell already holds type 1 to 7.
                if (n >= 0 && came[n] == -2 && (p.cells[n][19] != 3 || t >= 1 && t <= 7)) {
                    came[n] = c;
                    open.add(n);
                }
            }
        }
        if (came[b] == -2) {
            return null;
        }
        java.util.LinkedList<Integer> cells = new java.util.LinkedList<Integer>();
        // Walks back through came until reaching a's -1.
        for (int c = b; c >= 0; c = came[c]) {
            cells.addFirst(c);
        }
        return cells;
    }

    private int sideOf(int cell, int other) {
        for (int side = 1; side <= 4; side++) {
            if (neighbour(cell, side) == other) {
                return side;
            }
        }
        throw new AssertionError(other + " is not beside " + cell);
    }

    /**
     * Lays the route from the queue: each piece goes where the route needs it, any other piece
     * onto a spare cell; then holds '0' so the water runs fast, until the round ends.
     */
    void solve() {
        solve(route());
    }

    /** Lays the given route the same way. */
    void solve(int[][] route) {
        PlayScreen p = play();
        java.util.Vector<Integer> spares = new java.util.Vector<Integer>();
        for (int i = 0; i < p.cells.length; i++) {
            // Spares are cells off the route whose field 19 is not 3.
            if (p.cells[i][19] != 3 && !onRoute(route, i)) {
                spares.add(i);
            }
        }
        int spare = 0;
        // At most 200 placements; stops once the route is laid or the round has ended.
        for (int placed = 0; placed < 200 && !laid(route) && p.roundState == 0; placed++) {
            int piece = p.queue[p.queueLength - 1][0];
            int target = -1;
            for (int k = 0; k < route.length; k++) {
                int need = route[k][1];
                // Piece 7 also serves where a straight (1 or 2) is needed.
                boolean fits = piece == need || piece == 7 && need <= 2;
                // Cells already holding this piece or a 7 are left alone, so each laid cell is
                // kept.
                if (fits && p.cells[route[k][0]][0] != piece && p.cells[route[k][0]][0] != 7) {
                    target = route[k][0];
                    break;
                }
            }
            if (target < 0) {
                // a misfit goes onto a spare cell; in the pieces-list mode a cell takes one piece
                target = spares.get(mode() == 3 ? spare++ : 0);
            }
            moveCursorTo(target);
            press(FIRE);
        }
        runWater();
    }

    /** Holds '0' so the water runs fast, until the round ends. */
    void runWater() {
        // Released only after the round ends, so '0' stays held throughout.
        canvas.keyPressed('0');
        until("the end of the round", 20000, new Condition() {
            public boolean holds() {
                return play().roundState != 0;
            }
        });
        canvas.keyReleased('0');
    }

    private boolean onRoute(int[][] route, int cell) {
        for (int k = 0; k < route.length; k++) {
            if (route[k][0] == cell) {
                return true;
            }
        }
        return false;
    }

    private boolean laid(int[][] route) {
        for (int k = 0; k < route.length; k++) {
            int t = play().cells[route[k][0]][0];
            if (t != route[k][1] && !(t == 7 && route[k][1] <= 2)) {
                return false;
            }
        }
        return true;
    }

    /** Paints frames until the end panel's menu takes keys. */
    void untilEndMenu() {
        until("the end menu", 3000, new Condition() {
            public boolean holds() {
                // A lost round (2) has no panel to wait for; a won one waits until the panel is
                // open.
                return play().sweepDone && (play().roundState == 2 || play().isPanelOpen());
            }
        });
        frame();    // the panel rates the total it added up the frame before
    }

    private int mode() {
        return canvas.gameMode;
    }

    /** Stops the canvas thread; the game quits as on the phone. */
    void stop() throws InterruptedException {
        canvas.threadRunning = false;
        // the thread quits the MIDlet on its way out: it must be gone before another one starts
        canvas.pipeThread.join();
    }

    /** From the start to the player select, with the sound on. */
    void toPlayerSelect() {
        untilMenu(7);
        press(LEFT_SOFT);       // sound: yes
        untilMenu(18);
        press(FIRE);            // cover: press a key
        untilMenu(26);
    }

    /** On name entry: types the name, letters A-Z only, and selects it. */
    void typeName(String name) {
        for (int i = 0; i < name.length(); i++) {
            // Each letter takes one DOWN press more than its distance from 'A': 'A' takes one
            // press, 'C' three.
            for (int k = 0; k <= name.charAt(i) - 'A'; k++) {
                press(DOWN);
            }
            press(RIGHT);
        }
        press(FIRE);
    }

    /** From the first start to the main menu, creating a player named AAAAA in the first slot. */
    void toMainMenu() {
        toPlayerSelect();
        press(FIRE);            // the first, empty, slot
        untilMenu(28);
        typeName("AAAAA");
        untilMenu(29);
        press(FIRE);            // the boy
        untilMenu(6);
    }

    /** From the main menu (cheat on): the world, chapter and stage counted from 0, started. */
    void openWorldLevel(int chapter, int stage) {
        chooseMode(0);
        untilMenu(1);       // the chapter map
        for (int i = 0; i < chapter; i++) {
            press(RIGHT);
        }
        press(FIRE);
        untilMenu(2);       // the level list
        for (int i = 0; i < stage; i++) {
            press(RIGHT);
        }
        press(FIRE);
        startLevel();
    }
}
