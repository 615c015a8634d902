package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayScreen {

    public GameCanvas game;
    // 0 = 进行中, 1 = 胜利, 2 = 失败
    public int cellCount;
    public boolean finished;
    private int[][] grid;
    private int[][] grid2;
    public boolean paused;
    public boolean dirty;
    public int cellSize2 = 21; //组件边长
    public int tileSize = 16;
    public boolean fireLit;
    public boolean gameOver;
    public boolean won;
    public boolean animating;
    public int positionId;
    public int ballsLeft;
    public int columns;
    public int rows;
    public int positionX;
    public int positionY;
    public int boardX2;
    public int boardY2;
    public int boardX;
    public int boardY;
    /**
     * Lower bound for boardX2 and boardY2, which stay in [scrollLimit, 0].
     */
    public int scrollLimit;
    public boolean isSelecting;
    public boolean animating2;
    public int baseY = 56;
    /**
     * One row per cell at index row * columns + col. Column 0 is the tile id, 1 and 2 the current
     * offset, 3 and 4 the target, 19 the grass image, 50 the effect slot or -1.
     */
    public int[][] cells;
    public int bulletCount = 30;
    /**
     * The last row (index bulletCount - 1) supplies the tile previewed at the cursor.
     */
    public int[][] queue = new int[bulletCount][6];
    public int[][] bonusItems = new int[10][2];
    public int cursorRow;
    public int timer;
    public int slotCount = 5;
    public int rowCount = 12;
    public int[] effectStart = new int[slotCount];
    public int[] effectX2 = new int[slotCount];
    public int[] effectY2 = new int[slotCount];
    public boolean[] animDone = new boolean[slotCount];
    public int[] effectType = new int[slotCount];
    public boolean bossAlive;
    public int bossY;
    public int combo3;
    public int cursorCol;
    public int[][] clouds = new int[5][3];
    public int countC;
    public int highlightCol;
    public int bombCount;
    public int difficultyLevel;
    public int difficultyTimer;
    public int preloadIndex;
    public int cameraY;
    public int[][] actorPos;
    private int effectCount;
    public boolean animating3;
    public int barX;
    public int barY;
    public boolean autoSolve;
    public int arrowX;
    public int arrowY;
    public static boolean debugMode;
    //选择处放的图片坐标
    public int[][] cellPositions = new int[8][2];
    public Image[] rockImages;
    public Image[] cloudImages;
    public Image[] surfaceImages;
    public Image[] dogImages;
    public Image[] numberImages;
    public Image[] tileImages;
    public Image[] grassImages;
    public Image[] decorImages;
    public Image bgImage;
    public Image disableImage;
    public Image[] numberImages2;
    public Image[] arrowImages2;
    public Image[] arrowImages3;
    public Image[] arrowImages4;
    public Image backgroundImage2;
    public Image[] heartImages;
    public Image bgImage2;
    public Image boxStarImage;
    public Image shadowImage;
    public int elapsed2;
    /**
     * Phases of elapsed2: up to introEnd the hint bubble shows, below fpsTarget the board scrolls,
     * at fpsTarget it snaps into place, and above it play overlays start.
     */
    public int introEnd = 15;
    public int fpsTarget = 60;

    public GameState explodeSprite;
    public GameState iconSprite;
    public int pauseDelay;
    public boolean flagA;
    public int drawOrder;
    public boolean enabled;
    public int currentSide;
    public static int MODE_SINGLE = 1;
    public int colorTimer;
    public int colorStep;

    public int cursor;
    private boolean activeFound;

    /**
     * Draws and updates the whole board in three row-major passes: base tiles, then connection
     * logic and pieces, then overlays. It then runs the intro phases and draws the frame.
     */
    private void drawBoard(Graphics g) {
       
        int boardWidthCells = columns;  // 游戏板宽度(单位:格子)
        int boardHeightCells = rows; // 游戏板高度(单位:格子)
        
        ballsLeft = 0;
        int v1, v2, v3;
        // Reset each frame, then set when any hit actor cell has links.
        activeFound = false; 

        // 1. 处理移动逻辑
        if (animating2 && game.throttleReset && this.cellCount == 0) {
            if (this.drawOrder == 1) {
                if (this.isSelecting) {
                    ++this.boardX2;
                    if (this.boardX2 > 0) {
                        this.boardX2 = 0;
                    } else {
                        ++this.boardX;
                    }
                } else {
                    --this.boardX2;
                    if (this.boardX2 < this.scrollLimit) {
                        this.boardX2 = this.scrollLimit;
                    } else {
                        --this.boardX;
                    }
                }
            } else if (this.drawOrder == 2) {
                if (this.isSelecting) {
                    ++this.boardY2;
                    if (this.boardY2 > 0) {
                        this.boardY2 = 0;
                    } else {
                        ++this.boardY;
                    }
                } else {
                    --this.boardY2;
                    if (this.boardY2 < this.scrollLimit) {
                        this.boardY2 = this.scrollLimit;
                    } else {
                        --this.boardY;
                    }
                }
            }
        }
        
        // 3. 绘制游戏板
        g.setClip(0, 90, 360, 234);
        setBoardClip(g);
        for (int row = 0; row < boardHeightCells; ++row) {
            for (int col = 0; col < boardWidthCells; ++col) {
                int tempY;
                // The flow offset is advanced only in this first pass. Later passes read getFlow
                // without updating, so it moves once per frame.
                if (isReached(ballsLeft)) {
                    updateFlowState(ballsLeft);
                    tempY = getFlow(ballsLeft);
                } else {
                    tempY = 0;
                }

                if (isVisibleCell(ballsLeft)) {
                    if (isActorHit(ballsLeft)) {
                        if (hasLinks(ballsLeft)) {
                            activeFound = true;
                        }
                        // 两帧交替闪烁
                        if (game.frameCounter % 10 < 8) {
                            g.drawImage(heartImages[0],
                                    boardX2 + cells[ballsLeft][1],
                                    boardY2 + cells[ballsLeft][2]
                                    + tempY, 0);
                        } else {
                            g.drawImage(heartImages[1],
                                    boardX2 + cells[ballsLeft][1],
                                    boardY2 + cells[ballsLeft][2]
                                    + tempY, 0);
                        }
                    } else {

                        g.drawImage(grassImages[cells[ballsLeft][19]],
                                boardX2 + cells[ballsLeft][1],
                                boardY2 + cells[ballsLeft][2]
                                + tempY, 0);

                        if (this.animating3 && elapsed2 > introEnd && elapsed2 < fpsTarget) {

                            if (this.game.game.boxOpened[this.barY - 1] == 0) {

                                int sparkleType = GameCanvas.randomInt(0, 1);
                                drawCursor(g, ballsLeft, sparkleType);
                            }

                        }
                    }
                    if (isSwapping(ballsLeft)) {
                        drawActorArrows(g, ballsLeft);
                    }
                    if (isLinked(ballsLeft)) {
                        drawIcon(g, ballsLeft);
                    }
                }
                ++ballsLeft;
            }
        }
        // ballsLeft is reused as the running cell index (row * columns + col), so it must be reset
        // to 0 before each pass.
        ballsLeft = 0;
        g.setColor(64, 224, 224);
        if (this.drawOrder == 1) {
            // With drawOrder 1 the clip extends a third of a cell to the left. With cellSize2 21
            // that is x - 7 and width 360 - 14.
            g.setClip(this.positionX - this.cellSize2 / 3, this.positionY, 360 - cellSize2 * 2 / 3, rows * cellSize2);
        } else {
            g.setClip(positionX, positionY, columns * cellSize2, rows * cellSize2);
        }

        for (int si = 0; si < slotCount; si++) {
            if (animDone[si]) {
                drawEffects(g, si, effectX2[si], effectY2[si]);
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
                int tempY;
                if (isReached(ballsLeft)) {
                    tempY = getFlow(ballsLeft);
                } else {
                    tempY = 0;
                }
                if (isVisibleCell(ballsLeft)) {
                    if (isBlock(ballsLeft)) {
                        drawTileIcon(g, cells[ballsLeft][0],
                                boardX2 + cells[ballsLeft][1],
                                boardY2 + cells[ballsLeft][2]
                                + tempY);

                    }

                    if (isLocked(ballsLeft)) {
                        drawItem(g, cells[ballsLeft][0],
                                boardX2 + cells[ballsLeft][1],
                                boardY2 + cells[ballsLeft][2]
                                + tempY, 2);
                    } else if (isPaired(ballsLeft)) {
                        drawPairIcon(g, ballsLeft);
                    } else {
                        drawCell(g, cells[ballsLeft][0],
                                boardX2 + cells[ballsLeft][1],
                                boardY2 + cells[ballsLeft][2] + tempY, 2,
                                false);
                        if (isTransformed(ballsLeft)) {
                            drawCursorMark(g, ballsLeft);
                        }
                    }
                }

                // 5. 处理移动动画: 当前位置向目标位置逼近一半
                if (GameCanvas.randomInt(0, 100) < 60) {
                    if (cells[ballsLeft][1] != cells[ballsLeft][3]) {
                        // Each pass moves the cell half the remaining distance toward its target
                        // in cells[][3] and cells[][4], because integer division truncates. For
                        // example, 0 toward 21 goes 10, 15, 18, 19, 20, then snaps to 21. The snap
                        // matters because a gap of 1 halves to 0 and would never close.
                        cells[ballsLeft][1] += (cells[ballsLeft][3] - cells[ballsLeft][1]) / 2;
                        if (Math.abs(cells[ballsLeft][3] - cells[ballsLeft][1]) <= 1) {
                            cells[ballsLeft][1] = cells[ballsLeft][3];
                        }
                    }
                    if (cells[ballsLeft][2] != cells[ballsLeft][4]) {
                        cells[ballsLeft][2] += (cells[ballsLeft][4] - cells[ballsLeft][2]) / 2;
                        if (Math.abs(cells[ballsLeft][4] - cells[ballsLeft][2]) <= 1) {
                            cells[ballsLeft][2] = cells[ballsLeft][4];
                        }
                    }
                }

                for (int dir = 1; dir <= 4; ++dir) {
                    int nextTileId;
                    if (discharge(ballsLeft, dir)) {
                        if (enabled) {
                            activateSlot(ballsLeft, dir);
                        }

                        if (canPass(ballsLeft, dir)) {
                            if (!isDirectional(ballsLeft)) {
                                deactivate(ballsLeft, dir);

                            }

                            // 处理传送点
                            if (getMarkerKind(ballsLeft) != 0) {
                                v1 = getPairPartner(ballsLeft);
                                v2 = getPairDirection(v1);
                                // For a direction d in 1..4, columns d + 7 (8..11) and d + 11
                                // (12..15) are set together. Column d + 11 is what later decides
                                // whether drawUnit runs.
                                cells[v1][v2 + 7] = 1;
                                cells[v1][v2 + 11] = 1;
                            } else if (!isDirectional(ballsLeft)) {
                                v1 = getDirection(ballsLeft, dir);
                                if (!isReceiver(ballsLeft)) {
                                    cells[ballsLeft][v1 + 7] = 1;
                                    cells[ballsLeft][v1 + 11] = 1;
                                }
                            } else {
                                // A directional cell only passes through when the flag on the side
                                // opposite the incoming direction is set.
                                v3 = oppositeDirection2(dir);
                                if (hasFlag(ballsLeft, v3)) {
                                    deactivate(ballsLeft, dir);
                                    v2 = getDirection(ballsLeft, dir);
                                    cells[ballsLeft][v2 + 7] = 1;
                                    cells[ballsLeft][v2 + 11] = 1;
                                }
                            }

                            if (isSwitch2(ballsLeft)) {
                                markConnected(ballsLeft);
                            } else if (isHidden(ballsLeft)) {
                                clearState(ballsLeft);
                                startEffect(getCenterX(ballsLeft),
                                        getCenterY(ballsLeft));
                                flagA = true;

                                // Hidden cells score 600 when paused, otherwise 500.
                                v1 = paused ? 600 : 500;
                                addScore(ballsLeft, v1, false);
                            } else if (isReceiver(ballsLeft)) {
                                
                                System.out.println(" at end");

                                effectCount--;
                                System.out.println("win_num=" + effectCount);
                                
                                if(currentSide ==MODE_SINGLE){
                                	colorTimer++;
                                }
                                
                                // When effectCount reaches zero, colorTimer decides the outcome:
                                // below colorStep sets cellCount 2 and sends input 9, otherwise it
                                // sets cellCount 1 and sends input 8.
                                if (effectCount <= 0) {
                                	if(colorTimer<colorStep){
                                		this.cellCount = 2;
                                		  game.handleMenuInput(9);
                                	}else{
                                		System.out.println("you win");
                                		
                                		this.cellCount = 1;
                                		 game.handleMenuInput(8);
                                	}
                                 
                                }
                               
                            }
                        } else {
                            v1 = getNeighbor(ballsLeft, dir);
                            v3 = oppositeDirection(dir);
                            boolean hasPrev = tryConnect(ballsLeft, dir, v1, v3);
                            // Connecting into a neighbour that already has the opposite flag set
                            // ends the round as failed, unless this cell is directional.
                            if (hasFlag(v1, v3) && !isDirectional(ballsLeft)) {
                                this.cellCount = 2;
                                 game.handleMenuInput(9);
                            } else if ((!canMoveInDirection(v1, v3) && !isBlockedFrom(v1, v3))
                                    && v3 != getMarkerDirection(v1)
                                    && v3 != switchDirection(v1)
                                    && v3 != toArrowIndex(v1)
                                    && v3 != toDirectionCode(v1) || !hasPrev
                                    || isEmitter(v1)) {
                                // 无法连通时播放动画

                                if (cells[ballsLeft][50] == -1) {
                                    // getNeighbor may return -1. In that case the effect is
                                    // centred on this cell's own target position instead, offset
                                    // by cellSize2 / 2 (10 with 21) to reach the centre.
                                    if (v1 != -1) {
                                        nextTileId = spawnEffect(cells[v1][3] + cellSize2 / 2, cells[v1][4] + cellSize2 / 2);
                                    } else {

                                        nextTileId = spawnEffect(cells[ballsLeft][3] + cellSize2 / 2, cells[ballsLeft][4] + cellSize2 / 2);

                                    }
                                    cells[ballsLeft][50] = nextTileId;

                                    // A negative slot id from spawnEffect leaves effectType
                                    // untouched.
                                    if (nextTileId > -1) {
                                        if (isMarked(ballsLeft)) {
                                            effectType[nextTileId] = getSideLink(ballsLeft, dir);
                                        } else {
                                            effectType[nextTileId] = getMarker(ballsLeft, dir);
                                        }
                                    }
                                }
                            } else {
                                // 处理命中逻辑
                                deactivate(ballsLeft, dir);
                                if (cells[v1][v3 + 7] == 0) {
                                    cells[v1][v3 + 7] = 1;
                                    cells[v1][v3 + 11] = 1;
                                    markDone(v1);
                                }

                                releaseEffect(cells[ballsLeft][50]);
                                cells[ballsLeft][50] = -1;

                                // 处理延迟
                                if (isLocked2(v1)) {
                                    pauseDelay += 3;
                                } else if (pauseDelay > 0) {
                                    pauseDelay--;
                                }

                                // 处理分数
                                boolean doubled = false;
                                // Score per hit is 100, or 200 when paused or dirty. isFrozen
                                // multiplies it by 4 (400 or 800) and passes the doubled flag.
                                v1 = 100;
                                if (paused || dirty) {
                                    v1 += 100;
                                }
                                if (isFrozen(ballsLeft)) {
                                    v1 *= 4;
                                    doubled = true;
                                }
                                addScore(ballsLeft, v1, doubled);

                                // In MODE_SINGLE every hit counts toward colorTimer. Otherwise
                                // only hits on cells where isDone is true count.
                                if (currentSide == MODE_SINGLE) {
                                    colorTimer++;
                                } else if (isDone(ballsLeft)) {
                                    colorTimer++;
                                }
                            }

                            if (isDirectional(ballsLeft)) {
                                effectCount--;

                            }

                            if (this.animating3 && this.barX == ballsLeft) {
                                System.out.println("boxnum=" + barY);
                                // barY is 1-based into boxOpened. The box is opened only once, a
                                // save is requested, and the rising arrow starts from this cell.
                                if (this.game.game.boxOpened[this.barY - 1] == 0) {
                                    this.game.game.boxOpened[this.barY - 1] = 1;
                                    this.game.saveRequested = true;

                                    showArrowAt(ballsLeft);

                                }

                            }

                            if (isFrozen(ballsLeft)) {
                                startEffect(getCenterX(ballsLeft),
                                        getCenterY(ballsLeft));
                                flagA = true;
                            }

                            // If the cell stopped being visible during discharge, the round ends
                            // as failed.
                            if (!isVisibleCell(ballsLeft)) {
                                this.cellCount = 2;
                                 game.handleMenuInput(9);
                            }
                        }
                    }

                    // Slots only tick and claim while no effect is active.
                    if (isSlotActive(ballsLeft, dir) && enabled
                            && !hasActiveEffect()) {
                        tickSlot(ballsLeft, dir);
                        claimCell(ballsLeft, dir);
                    }

                    if (cells[ballsLeft][dir + 11] > 0 && !isClaimed(ballsLeft, dir)) {
                        drawUnit(g, ballsLeft, dir);
                    }
                }

                if (isVisibleCell(ballsLeft)) {
                    if (cells[ballsLeft][7] == 1) {
                        drawCell(g, cells[ballsLeft][0], ballsLeft,
                                boardX2 + cells[ballsLeft][1],
                                boardY2 + cells[ballsLeft][2] + tempY, 2);
                    } else {
                        drawCell(g, cells[ballsLeft][0], ballsLeft,
                                boardX2 + cells[ballsLeft][1],
                                boardY2 + cells[ballsLeft][2] + tempY, 1);
                    }

                    if (isActorHit(ballsLeft)) {
                        drawHeart(g, ballsLeft);
                    }
                    if (isActorHit(ballsLeft) && hasLinks(ballsLeft)) {
                        int effX, effY;
                        effX = getCenterX(ballsLeft);
                        effY = getCenterY(ballsLeft);
                        explodeSprite.drawFrame(g, effX, effY, 12 + game.frameCounter % 8);
                    }
                    if (isActorAttacking(ballsLeft)) {
                        if (advanceActorProgress(ballsLeft)) {
                            drawStatusIcon(g, ballsLeft, game.frameCounter);
                        } else {
                            drawProgressBar(g, ballsLeft);
                        }
                    }
                }
                ++ballsLeft;
            }
        }
       
        ballsLeft = 0;
        setBoardClip(g);
        // 9. 绘制交互提示
        for (int row = 0; row < boardHeightCells; ++row) {
            for (int col = 0; col < boardWidthCells; ++col) {
                int tempY;
                int anim;

                if (isVisibleCell(ballsLeft)) {
                    if (isReached(ballsLeft)) {
                        tempY = getFlow(ballsLeft);
                    } else {
                        tempY = 0;
                    }
                    // Overlays may extend past the board, so this pass draws with the full 360x360
                    // clip.
                    g.setClip(0, 0, 360, 360);
                    if (cells[ballsLeft][20] != 0) {
                        drawArrows(g, ballsLeft);
                    }
                    if (cells[ballsLeft][24] != 0) {
                        drawArrowAt(g, ballsLeft);
                    }
                    if (isHidden(ballsLeft)) {
                        drawCellEffect(g, ballsLeft);
                    }
                    if (this.animating3 && this.game.game.boxOpened[this.barY - 1] == 0 && elapsed2 > fpsTarget && ballsLeft == this.barX) {
                        for (int j = 0; j < 3; ++j) {
                            anim = j % 2;
                            drawCursor(g, ballsLeft, anim);//选中光圈
                        }
                    }
                    if (isEmitter(ballsLeft) || isReceiver(ballsLeft)) {
                        if (isEmitter(ballsLeft)) {
                            drawDotSprite(g, ballsLeft, bonusOffset(ballsLeft));
                        }

                        if (elapsed2 > introEnd && elapsed2 < fpsTarget) {
                            drawCellBubble(g, ballsLeft);
                        }
                    }

                    if (cells[ballsLeft][23] == 1) {
                        drawStrip(g, boardX2 + cells[ballsLeft][1],
                                boardY2 + cells[ballsLeft][2], tempY);
                    }

                    // 倒计时数字
                    if (elapsed2 > fpsTarget && bonusItems[timer][0] == ballsLeft) {
                        if (bonusItems[timer][1] > 0) {
                            game.titleFont.drawText(g, bonusItems[timer][1] + "",
                                    boardX2 + cells[ballsLeft][1],
                                    boardY2 + cells[ballsLeft][2], 20);
                            // The countdown only ticks on frames where paused, dirty or
                            // game.throttleReset is set.
                            if (this.paused || dirty || game.throttleReset) {
                                bonusItems[timer][1]--;
                            }
                        } else if (bonusItems[timer][1] == 0) {
                            if (!isSwitch2(ballsLeft)) {
                                bonusItems[timer][1]--;
                                markConnected(bonusItems[timer][0]);
                            }
                            if (this.drawOrder != 0) {
                                this.animating2 = true;
                            }
                        }
                        ++timer;
                    }
                    // 绘制选中格子
                    if (this.cursor == ballsLeft && elapsed2 > fpsTarget) {
                        g.setClip(0, 0, 360, 360);
                        if (!isMovable(cursor)) {
                            if (game.game.fadeMode == 1) {
                                if (rotateCell(cursor, false) != -1 && !hasLinks(cursor)) {
                                    g.drawImage(backgroundImage2,
                                            boardX2 + cells[ballsLeft][1],
                                            boardY2 + cells[ballsLeft][2], 0);
                                } else {
                                    g.drawImage(
                                            disableImage,
                                            boardX2 + cells[ballsLeft][1],
                                            boardY2 + cells[ballsLeft][2], 0);
                                }
                            } else {
                                if (isActorHit(ballsLeft)) {
                                    drawGauge(g, ballsLeft);
                                } else if (isTransformed(ballsLeft) && !hasLinks(ballsLeft)) {
                                    g.drawImage(backgroundImage2,
                                            boardX2 + cells[ballsLeft][1],
                                            boardY2 + cells[ballsLeft][2], 0);
                                } else if ((cells[cursor][0] == 82 && queue[bulletCount - 1][0] == 2)
                                        || (cells[cursor][0] == 2 && queue[bulletCount - 1][0] == 82)) {
                                    drawCell(g, queue[bulletCount - 1][0],
                                            boardX2 + cells[ballsLeft][1],
                                            boardY2 + cells[ballsLeft][2], 100, false);
                                    drawCell(g, queue[bulletCount - 1][0], ballsLeft,
                                            boardX2 + cells[ballsLeft][1],
                                            boardY2 + cells[ballsLeft][2], 100);
                                } else {
                                    g.drawImage(disableImage,
                                            boardX2 + cells[ballsLeft][1],
                                            boardY2 + cells[ballsLeft][2], 0);
                                }
                            }
                        } else if (game.gameMode == 3) {
                            if (isSpecial(cursor)) {
                                drawCell(g, queue[bulletCount - 1][0],
                                        boardX2 + cells[ballsLeft][1],
                                        boardY2 + cells[ballsLeft][2], 100, false);
                                drawCell(g, queue[bulletCount - 1][0], ballsLeft,
                                        boardX2 + cells[ballsLeft][1],
                                        boardY2 + cells[ballsLeft][2], 100);
                            } else {
                                g.drawImage(disableImage,
                                        boardX2 + cells[ballsLeft][1],
                                        boardY2 + cells[ballsLeft][2], 0);
                            }
                        } else {
                            if (isActorHit(ballsLeft)) {
                                drawGauge(g, ballsLeft);
                            } else {
                                drawCell(g, queue[bulletCount - 1][0],
                                        boardX2 + cells[ballsLeft][1],
                                        boardY2 + cells[ballsLeft][2], 100, false);
                                drawCell(g, queue[bulletCount - 1][0], ballsLeft,
                                        boardX2 + cells[ballsLeft][1],
                                        boardY2 + cells[ballsLeft][2], 100);
                            }
                        }
                    }

                    if (isDone(ballsLeft)) {
                        drawMarker(g, ballsLeft);
                    }

                    if (cells[ballsLeft][43] == 1) {
                        int effX, effY;
                        // 绘制特效
                        effX = getCenterX(ballsLeft);
                        effY = getCenterY(ballsLeft);
                        // The flag in column 43 is cleared once iconSprite.draw returns true.
                        if (iconSprite.draw(g, effX, effY)) {
                            cells[ballsLeft][43] = 0;
                        }
                    }
                    drawPopup(g, ballsLeft);
                }
                ++ballsLeft;
            }
        }
        // 开场动画: 先显示提示, 再把棋盘滚动到位
        if (elapsed2 <= introEnd) {
            // The hint bubble waits until frameCounter exceeds 30, then advances once every second
            // frame. With debugMode set this branch never advances elapsed2.
            if (game.frameCounter > 30 && !debugMode) {
            
                if (game.frameCounter % 2 == 0) {
                    elapsed2++;
                }
                drawBubble(g, elapsed2, 180, 180);
            }
           
        } else if (elapsed2 < fpsTarget) {
            int b;

            elapsed2++;
            // Per-frame scroll step for the intro slide. With the defaults the divisor is 60 - 15
            // = 45, so a scrollLimit of -135 gives -3 + 1 = -2. Java division truncates toward
            // zero.
            b = scrollLimit / (fpsTarget - introEnd) + 1;

            if (isSelecting) {
                if (drawOrder == 1) {
                   boardX2 += b;
                    if (boardX2 < scrollLimit) {
                        boardX2 = scrollLimit;
                    }
                } else if (drawOrder == 2) {
                	boardY2 += b;
                    if (boardY2 < scrollLimit) {
                        boardY2  = scrollLimit;
                    }
                }
            } else {
                if (this.boardX2 != 0) {
                    boardX2 -= b;
                    if (Math.abs(boardX2) <= 1) {
                        boardX2 = 0;
                    }
                } else if (this.boardY2 != 0) {
                    boardY2 -= b;
                    if (Math.abs(boardY2) <= 1) {
                        boardY2 = 0;
                    }
                }
            }
        } else if (elapsed2 == fpsTarget) {
            elapsed2++;
            if (isSelecting) {
                if (drawOrder == 1) {
                    boardX2 = scrollLimit;
                } else if (drawOrder == 2) {
                    boardY2 = scrollLimit;
                }
            } else if (boardX2 != 0) {
                boardX2 = 0;
            } else if (boardY2 != 0) {
                boardY2 = 0;
            }
        } 
        timer = 0;
        ballsLeft = 0;
        if (flagA) {
            drawEffect(g);
        }
           
        // Two nested rectangles, the second one pixel further out on every side. With cellSize2 21
        // they are (10, 103, 340, 208) and (9, 102, 342, 210).
        if (drawOrder != 0) {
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
        
        // dirty only affects scoring and countdowns for the frame in which it was set.
        dirty = false;
    }

//绘制闪烁的星星
    private void drawCursor(Graphics g, int cellIndex, int animType) {
        int x = getActorX(cellIndex);
        int y = getActorY(cellIndex);
        x = GameCanvas.randomInt(x, x + cellSize2);
        y = GameCanvas.randomInt(y, y + cellSize2);
        x -= 3;
        y -= 3;
        int t = game.frameCounter % 2;
        if (animType != 0) {
            t = 1 - t;
        }
        g.setClip(x - 3, y, 7, 7);
        g.drawImage(boxStarImage, x - 3 - t * 7, y, 0);
        // The clip is reset so later drawing isn't cut to the star.
        g.setClip(0, 0, 360, 360);
    }

    private void showArrowAt(int cell) {
        this.arrowX = getCenterX(cell);
        this.arrowY = getCenterY(cell);
        this.autoSolve = true;
    }

    /**
     * Anchor 3 centres the pointer image both ways. It rises 10 pixels per call and stops once it
     * passes the top edge.
     */
    private void drawArrow(Graphics g) {
        g.drawImage(game.game.pointerImages[1], this.arrowX, this.arrowY, 3);
        this.arrowY -= 10;
        if (this.arrowY < 0) {
            this.autoSolve = false;
        }
    }

    public int[] itemCodes = {1, 2, 3, 4, 5, 6, 7, 0x52, 0x53, 0x54, 0x37, 0x38, 0x24, 0x25, 0x26, 0x27, 0x73};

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

}
