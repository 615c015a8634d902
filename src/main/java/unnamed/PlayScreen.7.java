package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs one round on a 360 by 360 screen. update() and draw() both branch on cellCount, and the win
 * and lose panels slide in over the frozen board.
 */
public final class PlayScreen {

    public GameCanvas game;
    public int cellCount;
    public boolean finished;
    private int[][] grid;
    private int[][] grid2;
    private int dropDelay = 1;
    private int fastDropDelay = 100;
    public boolean paused;
    public boolean dirty;
    private boolean ready;
    private int cellSize2 = 21;
    public int tileSize = 16;
    public boolean active;
    public boolean dirty2;
    public boolean animating;
    public boolean gameOver;
    public boolean won;
    public boolean fireHeld;
    public boolean finished2;
    public int combo2;
    public int ballsLeft;
    public int columns;
    public int originX;
    public int originY;
    public int bonus;
    public int moveCount;
    public boolean animating2;
    public int baseY = 56;
    public int[][] cells;
    public int bulletCount = 30;
    public int cursorRow;
    public int timer;
    public int slotCount = 5;
    public int rowCount = 12;
    public int[] effectX2 = new int[slotCount];
    public int elapsed3;
    public int timeLimit = 60;
    public boolean bossAlive;
    public boolean boss;
    public int cursorCol;
    public int lives;
    public int bonusCount;
    public int bombCount;
    private String[] labels;
    private int cursor2 = -1;
    private int panelFrame;
    private int loseSlide;
    private int menuY;
    private int menuW;
    private int effectCount;
    private int bonusScore;
    private int countB;
    private int combo;
    public int cooldown;
    public boolean animating3;
    public boolean autoSolve;
    public static boolean debugMode;
    public int[] levelTimes;
    public int animIndex;
    public int[] fireTimes;
    public int fireCount;
    public int[][] cellPositions = new int[8][2];
    public Image[] digitImages;
    public Image disableImage;
    public Image[] barImages;
    public Image bgImage;
    public Image groundImage;
    public Image shadowImage;
    public Image frameOverlay;
    public int elapsed2;
    public int fpsTarget = 60;
    public int pauseDelay;
    public boolean flagA;
    public int drawOrder;
    public boolean enabled;
    public int ballsPerLevel = 6;
    public int currentSide;
    public static int MODE_SINGLE = 1;
    public int colorTimer;
    public int colorStep;
    public boolean finishFlag;
    public int finishTimer;
    public int cursor;
    private int moveRepeatCount;
    public boolean visible = true;
    public int[] scoreThresholds;
    public int endTick;
    public boolean done;


    /**
     * Draws one link segment in the cell given by dir. It exits early unless the cell can move, is
     * paired or has an arrow, and it also exits when the cell is off screen. w0x picks the edge: 1
     * is left, 2 is bottom, 3 is right and 4 is top. w0y and w1y together decide whether the
     * segment runs from that edge to the centre or from the centre out to it.
     */
    private void drawSlot(Graphics g, int dir, int w0x, int w0y, int w1x, int w1y) {
        // Only the magnitude of w1x is passed on to drawLinkLines, so a negative value acts like
        // its positive twin.
        if (w1x < 0)
            w1x = -w1x;
        if (!canMoveInDirection(dir, w0x) && !isPaired(dir) && !hasArrow(dir))
            return;
        int x0 = 0, y0 = 0;
        int x1 = getActorX(dir);
        int y1 = getActorY(dir);
        int x2 = x1 + cellSize2;
        int y2 = y1 + cellSize2;
        // The centre uses integer division. With cellSize2 = 21, xh = x1 + 10.
        int xh = x1 + cellSize2 / 2;
        int yh = y1 + cellSize2 / 2;

        if (!isVisibleCell(dir))
            return;
        if (w1y == 1) {
            if (w0y == 1) {
                switch (w0x) {
                    case 1:
                        drawLinkLines(g, w1x, x1, yh, xh, yh);
                        break;
                    case 2:
                        drawLinkLines(g, w1x, xh, y2, xh, yh);
                        break;
                    case 3:
                        drawLinkLines(g, w1x, x2, yh, xh, yh);
                        break;
                    case 4:
                        drawLinkLines(g, w1x, xh, y1, xh, yh);
                        break;
                }
            } else if (w0y == 2) {
                switch (w0x) {
                    case 1:
                        drawLinkLines(g, w1x, xh, yh, x1, yh);
                        break;
                    case 2:
                        drawLinkLines(g, w1x, xh, yh, xh, y2);
                        break;
                    case 3:
                        drawLinkLines(g, w1x, xh, yh, x2, yh);
                        break;
                    case 4:
                        drawLinkLines(g, w1x, xh, yh, xh, y1);
                        break;
                }
            } else {
                switch (w0x) {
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
            // With w1y not 1, the directions for w0y 1 and 2 are swapped, and any other w0y draws
            // nothing.
            if (w0y == 1) {
                switch (w0x) {
                    case 1:
                        drawLinkLines(g, w1x, xh, yh, x1, yh);
                        break;
                    case 2:
                        drawLinkLines(g, w1x, xh, yh, xh, y2);
                        break;
                    case 3:
                        drawLinkLines(g, w1x, xh, yh, x2, yh);
                        break;
                    case 4:
                        drawLinkLines(g, w1x, xh, yh, xh, y1);
                        break;
                }
            } else if (w0y == 2) {
                switch (w0x) {
                    case 1:
                        drawLinkLines(g, w1x, x1, yh, xh, yh);
                        break;
                    case 2:
                        drawLinkLines(g, w1x, xh, y2, xh, yh);
                        break;
                    case 3:
                        drawLinkLines(g, w1x, x2, yh, xh, yh);
                        break;
                    case 4:
                        drawLinkLines(g, w1x, xh, y1, xh, yh);
                        break;
                }
            }
        }
    }

    private void drawBackground2(Graphics g) {
        drawBackground(g);
        if (cellCount == 0)
            g.drawImage(groundImage, 0, 360 - groundImage.getHeight(), 0);

        // The frame overlay is drawn with its bottom-right corner at 360,360 (anchor 40 is BOTTOM
        // | RIGHT), and not during debug mode.
        if (cellCount == 0 && !debugMode) {
            g.drawImage(frameOverlay, 360, 360, 40);
        }
    }

    /**
     * Clears all per-round fields first. The three calls at the end then run against that cleared
     * state.
     */
    public final void reset() {
        ballsLeft = 0;
        elapsed2 = 0;
        done = false;
        boss = false;
        bonusCount = 0;
        stopBossEntry();
        flagA = false;
        gameOver = false;
        dirty2 = false;
        animating = false;
        fireHeld = false;
        active = false;
        won = false;
        debugMode = false;
        debugMode = false;
        animating3 = false;
        finishFlag = false;
        finishFlag = false;
        finishTimer = 0;
        autoSolve = false;
        visible = true;
        drawOrder = 0;
        pauseDelay = 0;
        ballsPerLevel = 6;
        enabled = false;
        animating2 = false;
        currentSide = MODE_SINGLE;
        colorTimer = 0;
        colorStep = 0;
        bonus = 0;
        moveCount = 0;
        originX = 0;
        originY = 0;
        fireTimes = null;
        finished2 = false;
        fireCount = 0;
        animIndex = 0;
        dirty = false;
        moveRepeatCount = 0;

        resetSpecialCells();
        releaseCells();
        prepareRound();
    }

    // cellCount: 0 playing, 1 won, 2 lost
    public final void update() {
        switch (cellCount) {
            case 0:
                // While debug mode is on, only the dialog advances and the round does not update.
                if (debugMode) {
                    advanceFrame();
                    return;
                }

                // These shortcut keys end the round directly, but only while game.animating is
                // set.
                if (game.animating) {
                    if (KeyInput.isPressed(16384)) {
                        System.out.println("you win");

                        cellCount = 1;
                        game.handleMenuInput(8);
                    } else if (KeyInput.isPressed(32768)) {
                        cellCount = 2;
                        game.handleMenuInput(9);
                    }
                }
                updatePlaying();
                return;
            case 1:
                paused = false;
                resumeScene();
                break;
            case 2:
                paused = false;
                pauseScene();
                return;
        }
    }

    private void selectSprite() {

        levelTimes = null;

        if (game.cells.chapter == 0) {
            if (game.cells.stage == 0) {
                levelTimes = TextKeys.DIALOG_0_0;
            } else if (game.cells.stage == 1) {
                levelTimes = TextKeys.DIALOG_0_1;
            } else if (game.cells.stage == 2) {
                levelTimes = TextKeys.DIALOG_0_2;
            } else if (game.cells.stage == 3) {
                levelTimes = TextKeys.DIALOG_0_3;
            } else if (game.cells.stage == 4) {
                levelTimes = TextKeys.DIALOG_0_4;
            } else if (game.cells.stage == 5) {
                levelTimes = TextKeys.DIALOG_0_5;
            } else if (game.cells.stage == 7) {
                levelTimes = TextKeys.DIALOG_0_7;
            }
        } else if (game.cells.chapter == 1) {
            if (game.cells.stage == 0) {
                levelTimes = TextKeys.DIALOG_1_0;
            } else if (game.cells.stage == 1) {
                levelTimes = TextKeys.DIALOG_1_1;
            } else if (game.cells.stage == 2) {
                levelTimes = TextKeys.DIALOG_1_2;
            } else if (game.cells.stage == 4) {
                levelTimes = TextKeys.DIALOG_1_4;
            } else if (game.cells.stage == 5) {
                levelTimes = TextKeys.DIALOG_1_5;
            } else if (game.cells.stage == 7) {
                levelTimes = TextKeys.DIALOG_1_7;
            }
        } else if (game.cells.chapter == 2) {
            if (game.cells.stage == 0) {
                levelTimes = TextKeys.DIALOG_2_0;
            } else if (game.cells.stage == 1) {
                levelTimes = TextKeys.DIALOG_2_1;
            } else if (game.cells.stage == 2) {
                levelTimes = TextKeys.DIALOG_2_2;
            } else if (game.cells.stage == 3) {
                levelTimes = TextKeys.DIALOG_2_3;
            } else if (game.cells.stage == 4) {
                levelTimes = TextKeys.DIALOG_2_4;
            } else if (game.cells.stage == 6) {
                levelTimes = TextKeys.DIALOG_2_6;
            } else if (game.cells.stage == 7) {
                levelTimes = TextKeys.DIALOG_2_7;
            }
        } else if (game.cells.chapter == 3) {
            if (game.cells.stage == 0) {
                levelTimes = TextKeys.DIALOG_3_0;
            } else if (game.cells.stage == 2) {
                levelTimes = TextKeys.DIALOG_3_2;
            } else if (game.cells.stage == 3) {
                levelTimes = TextKeys.DIALOG_3_3;
            } else if (game.cells.stage == 5) {
                levelTimes = TextKeys.DIALOG_3_5;
            } else if (game.cells.stage == 7) {
                levelTimes = TextKeys.DIALOG_3_7;
            }
        } else if (game.cells.chapter == 4) {
            if (game.cells.stage == 0) {
                levelTimes = TextKeys.DIALOG_4_0;
            } else if (game.cells.stage == 2) {
                levelTimes = TextKeys.DIALOG_4_2;
            } else if (game.cells.stage == 7) {
                levelTimes = TextKeys.DIALOG_4_7;
            }
        } else if (game.cells.chapter == 5) {
            if (game.cells.stage == 0) {
                levelTimes = TextKeys.DIALOG_5_0;
            } else if (game.cells.stage == 4) {
                levelTimes = TextKeys.DIALOG_5_4;
            } else if (game.cells.stage == 7) {
                levelTimes = TextKeys.DIALOG_5_7;
            }
        } else if (game.cells.chapter == 6) {
            if (game.cells.stage == 0) {
                levelTimes = TextKeys.DIALOG_6_0;
            } else if (game.cells.stage == 7) {
                levelTimes = TextKeys.DIALOG_6_7;
            }
        }
    }

    private void drawHud(Graphics g) {
        g.drawImage(bgImage, 360, 360, 40);

        // frameCounter % 5 bobs the shadow between 0 and 4 pixels down.
        g.drawImage(shadowImage, 360, 350 + game.frameCounter % 5, 40);
        int w, h, y, x;
        h = 0;

        w = 360 - bgImage.getWidth();
        int[] results;
        x = (results = drawBar(g, 15, 360 - barImages[0].getHeight() + 0,
                w))[0];
        y = results[1];
        int barInnerW = results[2];
        int barInnerH = results[3];
        // levelTimes must be non-null here. selectSprite leaves it null for any chapter and stage
        // pair it does not list.
        game.cells.drawTextBox(g, x + 3, y, barInnerW - 6, barInnerH, game.labels[levelTimes[animIndex]]);

        if (fireTimes != null) {

            // A positive entry n marks cell n - 1. A negative entry -n uses cellPositions[n - 1],
            // so -1 through -8 are valid.
            if (fireTimes[fireCount] > 0) {
                drawCellBubble(g, fireTimes[fireCount] - 1);

            } else { // -를 한경우는 0셀번호를 표시하고자 했을때의 대응

                // These two values show no bubble at all.
                if (fireTimes[fireCount] == -99 || fireTimes[fireCount] == -7) {

                } else {
                    int a = -fireTimes[fireCount];
                    drawBubble(g, cellPositions[a - 1][0], cellPositions[a - 1][1]);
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
                    .toDirect(g)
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

    private void advanceFrame() {
        if (KeyInput.isPressed(131072)
                || KeyInput.isPressed(2)) {
            animIndex++;
            game.cells.textScroll = 0;
            // The last entry of levelTimes is never shown as a line. Reaching it ends debug mode
            // and rewinds animIndex to 0.
            if (animIndex > levelTimes.length - 2) {
                debugMode = false;
                animIndex = 0;
            }
            // fireCount stops at the last index and is not rewound here.
            if (fireTimes != null && fireCount < fireTimes.length - 1) {
                fireCount++;
            }
        }
    }

    private void updatePlaying() {
        // Gameplay input waits until elapsed2 has reached fpsTarget and while bossAlive is set.
        if (elapsed2 < fpsTarget || bossAlive)
            return;

        handleInput();

        // dropDelay is 1 by default and 15 while the drop is sped up. When ready is set,
        // fastDropDelay replaces either value.
        dropDelay = 1;
        if (ready) {
            dropDelay = fastDropDelay;
        }

        paused = false;

        if (KeyInput.isPressed(16)) {
            // a fresh press does not speed up the drop
        } else if ((KeyInput.isHeld(16) || KeyInput.isHeld(131072)) && !dirty) {
            dropDelay = 15;
            if (ready) {
                dropDelay = fastDropDelay;
            }
            paused = true;
        } else if (!KeyInput.isPressed(131072) && dirty) {
            dropDelay = 15;
            if (ready) {
                dropDelay = fastDropDelay;
            }
        }

        // A pending pauseDelay forces the sped-up delay and sets paused whatever the keys say.
        if (pauseDelay > 0) {
            dropDelay = 15;

            if (ready) {
                dropDelay = fastDropDelay;
            }
            paused = true;
        }

        if (KeyInput.isPressed(262144) && isMovable(cursor)) {
            // Game mode 3 never shifts the queue or adds a new item.
            if (game.gameMode != 3) {
                shiftQueue();
                addItem(GameCanvas.randomInt(0, tileSize));
            }
        }
    }

    private void resumeScene() {
        game.cells.updateWinMenu();
    }

    private void pauseScene() {
        game.cells.updateLoseMenu();
    }

    public final void draw(Graphics g) {
        switch (cellCount) {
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

        if (drawOrder != 2)
            drawGauge(g);

        drawBoard(g);

        // propagateFlow runs only on the frame where elapsed2 equals fpsTarget exactly.
        if (elapsed2 == fpsTarget) {
            propagateFlow();
        }

        // Earlier draws may narrow the clip, so it is widened back to the full screen before the
        // arrow and the late gauge.
        g.setClip(0, 0, 360, 360);

        if (autoSolve) {
            drawArrow(g);
        }

        // drawOrder 2 moves the gauge from under the board to on top of everything drawn so far.
        if (drawOrder == 2)
            drawGauge(g);

        g.setClip(0, 0, 360, 360);

        if (debugMode) {
            drawHud(g);
        }

        updateBoss(g);

        // time limit
        if (elapsed3 > timeLimit) {
            // When time runs out, elapsed3 is pinned at 100 and the round switches to the lose
            // state.
            elapsed3 = 100;

            cellCount = 2;
            game.handleMenuInput(9);
        }

        if (finishFlag && finishTimer == 0) {
            cellCount = 2;
            game.handleMenuInput(9);
        }

        if (debugMode) {
            // In debug mode elapsed2 is cleared every frame, which keeps updatePlaying's gate
            // closed.
            elapsed2 = 0;
        }
    }

    /**
     * True only when the win panel has finished both animations, meaning menuW has reached the
     * panel image height and menuY is 300.
     */
    public final boolean isPanelOpen() {
        int d = game.cells.panelImages[0].getHeight();
        if (menuW == d && menuY == 300)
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
                countB + "",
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
        // On the lose screen menuY never animates, so it is forced to 300 here and the divider
        // spans x = 40 to 320.
        if (cellCount == 2)
            menuY = 300;

        // The divider is four one-pixel lines at 20 + 3t through 20 + 3t + 3. The outer two are
        // black and the inner two coloured.
        g.drawLine(
                40,
                20 + t * 3,
                40 + menuY - 20,
                20 + t * 3);
        g.drawLine(
                40,
                20 + t * 3 + 3,
                40 + menuY - 20,
                20 + t * 3 + 3);
        g.setColor(15698485);
        g.drawLine(
                40,
                20 + t * 3 + 1,
                40 + menuY - 20,
                20 + t * 3 + 1);
        g.setColor(14581297);
        g.drawLine(
                40,
                20 + t * 3 + 2,
                40 + menuY - 20,
                20 + t * 3 + 2);

        game.smallFont.drawText(
                14,
                g,
                game.labels[TextKeys.TOTAL_SCORE],
                160,
                40,
                20 + t * 4,
                20);
        // cooldown doubles as the total score. It is clamped at 0 and later compared against
        // scoreThresholds for the rank.
        cooldown = bonusScore + countB + combo;
        if (cooldown < 0)
            cooldown = 0;
        game.bigFont.drawString(g,
                cooldown + "",
                40,
                20 + t * 5,
                20);

        System.out.println("score " + t);
    }

    public final void initialize() {
        cursor2 = -1;
        panelFrame = 0;
        loseSlide = 0;
        menuY = 0;
        menuW = 0;
        effectCount = 0;
        // Resets the panel animation and puts the screen back into the playing state.
        cellCount = 0;
    }

    private void drawWinScreen(Graphics g) {
        drawBackground2(g);
        drawBoard(g);
        g.setClip(0, 0, 360, 360);
        int wh = game.cells.panelImages[0].getHeight();
        if (updateCursor(g)) {
            panelFrame++;
            // On the first frame updateCursor allows, only the start values are set. The panel is
            // drawn from the next frame on.
            if (panelFrame == 1) {
                initWinSlide();
            } else {
                if (menuY != 300) {
                    // Each frame closes half the gap to 300 and snaps once it is within 1.
                    // Starting at 10 it goes 155, 227, 263, 281, 290, 295, 297, 298, then 299
                    // snaps to 300, nine frames in all.
                    menuY += (300 - menuY) / 2;
                    if (300 - menuY <= 1) {
                        menuY = 300;
                    }
                }
                // menuW grows toward the panel image height in the same way. onPanelOpened fires
                // only on the frame it snaps, because after that menuW equals wh and this branch
                // is skipped.
                if (menuW != wh) {
                    menuW += (wh - menuW) / 2;
                    if (wh - menuW <= 1) {
                        menuW = wh;
                        game.cells.onPanelOpened();
                    }
                }
                g.setColor(462929);
                // menuY is used as the panel width and menuW as its height. Everything after this
                // is clipped to the growing box until the clip is reset below.
                g.setClip(30,
                        10,
                        menuY,
                        menuW);
                g.fillRect(
                        33,
                        10 + 3,
                        menuY - 3 * 2,
                        menuW - 3 * 2);
                g.drawImage(
                        bgImage,
                        30 + menuY - 3,
                        10 + menuW - 3,
                        40);
                game.drawPanel(g, 30, 10, menuY);

                if (isPanelOpen()) {
                    // Rank 0 is the best. scoreThresholds must hold at least three entries, and
                    // only indices 1 and 2 are read here.
                    if (cooldown >= scoreThresholds[2])
                        endTick = 0;
                    else if (cooldown >= scoreThresholds[1])
                        endTick = 1;
                    else
                        endTick = 2;

                    game.cells.drawRank(
                            g, 40,
                            10 + menuW - 3 - game.cells.rankImages[0].getHeight(), endTick);
                    game.game.drawString(g, game.labels[TextKeys.WIN_MESSAGE], 40, 10 + menuW - 2 + 0, 36);
                }
                g.setClip(0, 0, 360, 360);
            }
            if (isPanelOpen()) {
                drawScore(g);
                game.cells.drawWinMenu(g);
            }
        }

        // Soft keys are drawn only if none of the early returns apply. The left-only soft key
        // additionally needs done.
        if (game.cells.menuState == 1 && game.overlayShown) return;
        if (game.cells.confirmVisible) {
            game.cells.drawSoftKeys(g, game.labels[TextKeys.SOFT_KEY_LEFT], game.labels[TextKeys.SOFT_KEY_RIGHT]);
            return;
        }
        if (game.cells.stage == 7 && game.cells.chapter == 6 && game.cells.menuState == 0 && game.gameMode == 1) return;
        if (game.cells.stageProgress == 15 && game.cells.menuState == 0) return;
        if (game.cells.levelProgress == 20 && game.cells.menuState == 0) return;
        if (done)
            game.cells.drawSoftKeys(g, game.labels[TextKeys.SOFT_KEY_LEFT], null);
    }

    private void drawLoseScreen(Graphics g) {
        drawBackground2(g);
        drawBoard(g);
        g.setClip(0, 0, 360, 360);
        int wh = game.cells.panelImages[0].getHeight();
        if (updateCursor(g)) {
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
                        game.cells.onPanelOpened();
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
                        bgImage,
                        30 + 300 - 3,
                        loseSlide + wh - 3,
                        40);
                game.drawPanel(g, 30, loseSlide, 300);
                game.game.drawString(g, game.labels[TextKeys.LOSE_MESSAGE], 40, loseSlide + wh - 2, 36);
                g.setClip(0, 0, 360, 360);
            }
            // Rank, score and lose menu only appear once the slide has settled at 10.
            if (10 == loseSlide) {
                if (cooldown >= scoreThresholds[2])
                    endTick = 0;
                else if (cooldown >= scoreThresholds[1])
                    endTick = 1;
                else
                    endTick = 2;

                game.cells.drawRank(g, 40, 10 + wh - 3 - game.cells.rankImages[0].getHeight(), endTick);
                drawScore(g);
                game.cells.drawLoseMenu(g);
            }
        }
        if (game.cells.menuState == 1 && game.overlayShown) return;
        if (game.cells.confirmVisible) {
            game.cells.drawSoftKeys(g, game.labels[TextKeys.SOFT_KEY_LEFT], game.labels[TextKeys.SOFT_KEY_RIGHT]);
            return;
        }
        if (game.cells.stage == 7 && game.gameMode == 1 && game.cells.menuState == 0) return;
        if (game.cells.stageProgress == 15 && game.cells.menuState == 0) return;
        if (game.cells.levelProgress == 20 && game.cells.menuState == 0) return;
        if (done)
            game.cells.drawSoftKeys(g, game.labels[TextKeys.SOFT_KEY_LEFT], null);
    }

    private void initLoseSlide() {
        loseSlide = -180;
    }

    private void initWinSlide() {
        menuY = 10;
        menuW = 10;
    }

    public final void paintOverlay(Graphics g) {
        game.cells.paint(g);

        // Restores the full-screen clip that the overlay may have changed.
        g.setClip(0, 0, 360, 360);
    }


}
