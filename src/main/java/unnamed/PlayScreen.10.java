package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayScreen {
    public GameCanvas canvas;
    private int[][] layout;
    private int[][] layoutBackup;
    private int framesPerSecond = 60;
    private int timerStep = 1;
    public boolean active;
    private boolean locked;
    /** 格子边长 */
    private int cellSize = 21;
    public boolean started;
    public boolean finished;
    public boolean won;
    public int boardX;
    public int boardY;
    public int selectedCell;
    /** 每个格子的数据项数 */
    public int cellDataSize = 56;
    public int[][] cells;
    public int effectCapacity = 30;
    public int[][] effects = new int[effectCapacity][6];
    public int effectCount;
    public int effectIndex;
    public int layerCount = 5;
    public int[][][] layers = new int[layerCount][12][8];
    public int layerRows = 12;
    public boolean[] layerActive = new boolean[layerCount];
    public int layerIndex;
    public int timeLimit = 60;
    public int rowHeight = 24;
    public boolean bannerVisible;
    public boolean bossEnabled;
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
    public int[] selection = new int[2];
    public Image[] flyerImages;
    public Image[] tileImages;
    public Image[] panelImages;
    public Image[] iconImages;
    public Image[] digitImages;
    public Image[] arrowImages;
    public Image[] effectImages;
    public Image[] buttonImages;
    public Image[] itemImages;
    public Image[] hitImages;
    public Image bannerImage;
    public Image meteorImage;
    public Image spotlightImage;
    public Image stripeImage;
    public Image bossBackground;
    public int[] stripeOffsets;
    public Image bufferImage;
    public Graphics bufferGraphics;
    public int elapsed;
    public int bossDelay = 60;
    public Sprite effectSprite;
    public Sprite bossSprite;
    public Sprite meteorSprite;
    public Sprite dropSprite;
    public boolean timersEnabled;
    public int effectSeconds = 6;
    public int focusCell;
    public boolean visible = true;
    public int noDropTarget;
    private boolean loaded;
    public boolean ready;

    /** 绘制格子周围的方向箭头 */
    private void drawArrows(Graphics graphics, int i) {
        int arrow = 0;
        // The value 100 shows every legal move. Values 73 to 76 show one arrow for up, right, down
        // or left, matching arrowImages 0, 1, 2 and 3. Any other value draws arrowImages[0] at the
        // centre.
        if (cells[i][54] == 100) {
            if (canMoveUp(i)) {
                int centerX = cellCenterX(i);
                int top = cellCenterY(i) - cellSize;
                graphics.drawImage(this.arrowImages[0], centerX, top, 3);
            }
            if (canMoveDown(i)) {
                int centerX = cellCenterX(i);
                int bottom = cellCenterY(i) + cellSize;
                graphics.drawImage(this.arrowImages[2], centerX, bottom, 3);
            }
            if (canMoveLeft(i)) {
                int centerX = cellCenterX(i);
                int centerY = cellCenterY(i);
                int left = centerX - cellSize;
                graphics.drawImage(this.arrowImages[3], left, centerY, 3);
            }
            if (canMoveRight(i)) {
                int centerX = cellCenterX(i);
                int centerY = cellCenterY(i);
                int right = centerX + cellSize;
                graphics.drawImage(this.arrowImages[1], right, centerY, 3);
                return;
            }
        } else {
            int centerX = cellCenterX(i);
            int centerY = cellCenterY(i);
            switch (cells[i][54]) {
                case 73:
                    centerY -= cellSize;
                    arrow = 0;
                    break;
                case 74:
                    centerX += cellSize;
                    arrow = 1;
                    break;
                case 75:
                    centerY += cellSize;
                    arrow = 2;
                    break;
                case 76:
                    centerX -= cellSize;
                    arrow = 3;
                    break;
                default:
                    break;
            }
            graphics.setClip(0, 0, 360, 360);
            graphics.drawImage(this.arrowImages[arrow], centerX, centerY, 3);
        }
    }

    /**
     * cells[i][1] and [2] are offsets from the board origin.
     */
    private int cellX(int i) {
        return boardX + cells[i][1];
    }

    private int cellY(int i) {
        return boardY + cells[i][2];
    }

    private int cellCenterX(int i) {
        // With cellSize 21 the half-size is 10, because of integer division.
        return cellX(i) + cellSize / 2;
    }

    private int cellCenterY(int i) {
        return cellY(i) + cellSize / 2;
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
        meteorImage.getWidth();
        int height = meteorImage.getHeight();
        resetCellPool();
        for (int i = 0; i < meteors.length; i++) {
            // The pool gives each of the 5 meteors a different cell, as long as fewer than 80 are
            // taken.
            int cell = takeRandomCell();
            meteors[i][13] = cell;
            meteors[i][3] = cellX(cell);
            meteors[i][4] = cellY(cell);
            // Meteors start fully above the screen, at -height, within cellSize of the target's x.
            // All three trail points start at the spawn point.
            meteors[i][1] = GameCanvas.randomInt(meteors[i][3] - cellSize, meteors[i][3] + cellSize);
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
            meteorSprite.setAction(0, 1, true);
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
        if (canvas.tick % 4 == 0) {
            if (meteors[i][10] != hidden) {
                meteors[i][11] = meteors[i][7];
                meteors[i][12] = meteors[i][8];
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
        int clipTop = 90 - cellSize * 3 / 2 - 4 + panelImages[1].getHeight();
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

    private boolean isHitActive(int i) {
        if (cells[i][36] > 0) {
            return true;
        }
        return false;
    }

    private void drawHitMarker(Graphics graphics, int i) {
        int centerX = cellCenterX(i);
        int top = cellCenterY(i) - 2;
        // The marker blinks: it is visible 8 ticks out of every 10.
        if (canvas.tick % 10 < 8) {
            graphics.drawImage(hitImages[0], centerX, top, 3);
        }
    }

    private void drawHitAnimation(Graphics graphics, int i) {
        int x = cellCenterX(i) + 4;
        int y = cellCenterY(i) - 4;
        int frame;
        // tick % 5 maps 0,1,2,3,4 to 0,1,2,1,0, a back-and-forth cycle over hitImages[1..3].
        if ((frame = canvas.tick % 5) == 3) {
            frame = 1;
        } else if (frame == 4) {
            frame = 0;
        }
        graphics.drawImage(hitImages[1 + frame], x, y, 24);
        // The hit count set by hitCell (2) drops once per stepped frame, and isHitActive is true
        // while it is above zero.
        if (canvas.frameStepped && cells[i][36] > 0) {
            cells[i][36]--;
        }
    }

    private void hitCell(int i) {
        if (i == -1) {
            return;
        }
        // Only ordinary cells are hit. The -1 returned by an empty pool is ignored above.
        if (!isObstacle(i) && !isFrozenCell(i) && !isLockedCell(i) && !isEmptyCell(i)) {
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
                if (canvas.tick % 20 >= 10) {
                    flyers[i][2]--;
                } else {
                    flyers[i][2]++;
                }
            } else if (canvas.tick % 20 < 10) {
                flyers[i][2]--;
            } else {
                flyers[i][2]++;
            }
            if (canvas.tick % 4 == 0) {
                flyers[i][0]++;
            }
            if (flyers[i][0] > 4) {
                flyers[i][0] = 0;
            }
            graphics.drawImage(flyerImages[flyers[i][0]], flyers[i][1], flyers[i][2], 3);
        }
    }

    private void markDrop(int i) {
        cells[i][47] = 1;
        resetCell(i);
        setCellShift(i, cellSize * 2 / 3);
    }

    private boolean isDropMarked(int i) {
        if (cells[i][47] > 0) {
            return true;
        }
        return false;
    }

    private int pickDropCell() {
        int cell = GameCanvas.randomInt(0, 79);
        // This is a single random try with no retry. It returns -1 unless it lands on an obstacle
        // that is not yet marked.
        if (isObstacle(cell) && !isDropMarked(cell)) {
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
        cells[i][48] += cellSize;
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
        dropSprite.drawEffect(graphics, centerX - 3, centerY + 5, 13 + offset);
    }

    private void drawDrop(Graphics graphics, int i) {
        int centerX = cellCenterX(i);
        int dropY = cells[i][48];
        dropSprite.draw(graphics, centerX, dropY);
    }

    /** 横向滚动的条纹背景 */
    private void drawStripes(Graphics graphics) {
        int width = stripeImage.getWidth();
        // Three extra tiles cover the scroll gap. stripeOffsets must hold at least count entries.
        int count = 360 / width + 3;
        int top = (360 - stripeImage.getHeight()) / 2;
        stripeImage.getWidth();
        for (int i = 0; i < count; i++) {
            stripeOffsets[i] += cellSize;
            graphics.drawImage(stripeImage, stripeOffsets[i], top, 0);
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
                drawSpotlight(graphics, focusCell);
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
                    if (canvas.tick % 2 == 0) {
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
                int centerX = cellCenterX(focusCell);
                int centerY = cellCenterY(focusCell);
                bossSprite.draw(graphics, centerX, centerY);
                if (bossTimer % 20 == 0) {
                    canvas.addLife(-5);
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
        if (!bossEnabled) {
            return;
        }
        // The cycle only advances once elapsed exceeds bossDelay.
        if (elapsed > bossDelay) {
            bossTimer++;
        }
        // The boss cycle runs on bossTimer. The banner enters at 600 and leaves at 620, and it is
        // hidden at 640. The attack chosen below acts only from 641 on. Each attack ends by
        // calling resetBossTimer, which starts the cycle again.
        if (bossTimer > 600 && bossTimer <= 640) {
            graphics.drawImage(bossBackground, 0, 0, 0);
        }
        if (bossTimer == 600) {
            showBanner(1);
            centerBannerY();
            System.out.println("bossInit");
            canvas.playSound(10);
        } else if (bossTimer == 620) {
            showBanner(2);
        } else if (bossTimer == 640) {
            hideBanner();
            resetAim();
            setAimTarget(1, 0);
        }
        switch (canvas.stage.bossType) {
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
        if (!timersEnabled) {
            return;
        }
        // cells[i][38] is the flag that lets tickTimer count down any slot of this cell.
        cells[i][38] = 1;
        // With 6 seconds at 60 frames per second, the timer runs for 360 ticks.
        cells[i][slot + 38] = effectSeconds * framesPerSecond;
    }

    private void clearSlot(int i, int slot) {
        cells[i][slot + 7] = 0;
        cells[i][slot + 11] = 0;
    }

    private void tickTimer(int i, int slot) {
        if (!timersEnabled) {
            return;
        }
        if (cells[i][38] > 0) {
            cells[i][slot + 38] -= timerStep;
            // On expiry the timer is set to -1 and the slot data at slot+7 and slot+11 is cleared.
            // isTimerRunning treats both 0 and -1 as stopped.
            if (cells[i][slot + 38] <= 0) {
                cells[i][slot + 38] = -1;
                clearSlot(i, slot);
            }
        }
    }

    private boolean isTimerRunning(int i, int slot) {
        if (cells[i][slot + 38] > 0) {
            return true;
        }
        return false;
    }
}
