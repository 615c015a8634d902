package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayScreen {
    public Game game;
    public int cellCount;
    public boolean finished;
    private int[][] scratchGrid;
    private int[][] spareGrid;
    public boolean paused;
    public boolean dirty;
    private boolean busy;
    private int cellSize2 = 21;
    /**
     * There are seventeen entries, so pieceTypeMax (16) is the last valid index.
     */
    public int[] pieceTypes = {1, 2, 3, 4, 5, 6, 7, 82, 83, 84, 55, 56, 36, 37, 38, 39, 115};
    public int pieceTypeMax = 16;
    public boolean dirty2;
    public boolean animating;
    public boolean gameOver;
    public boolean won;
    public int columns;
    public int boardX;
    public int originY;
    public int moveCount;
    public int[][] cells;
    public int[][] queue = new int[queueCapacity][6];
    public int[][] bonusItems = new int[10][2];
    public int cursorRow;
    public int stepCount;
    public int[][][] slotData = new int[slotCount][12][8];
    public int[] slotValues = new int[slotCount];
    public boolean[] slotFlags = new boolean[slotCount];
    public int selectedIndex;
    public boolean toggled;
    public boolean locked;
    public int elapsed;
    public int[] history = new int[80];
    public Image[] tileImages;
    public Image[] pieceImages;
    public Image[] markerImages;
    public Image[] iconImages;
    public Image[] effectImages;
    public Image frameImage;
    public int cursor;

    private int getDirection(int cell, int dir) {
        int entryDir = dir;

        // An out-of-range cell means no exit rather than an exception.
        if (cell < 0 || cell >= cells.length)
            return -1;

        int type = cells[cell][0];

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
        return cells[cell][0] >= 8 && cells[cell][0] <= 11;
    }

    private boolean isReceiver(final int cell) {
        return cells[cell][0] >= 12 && cells[cell][0] <= 15;
    }

    private boolean hasLinks(int id) {
        if (id < 0 || id >= cells.length)
            return false;

        return ((cells[id][8] != 0) || (cells[id][9] != 0) || (cells[id][10] != 0) || (cells[id][11] != 0));
    }

    private boolean isFrozen(int id) {
        if (cells[id][0] != 7)
            return false;
        else if (cells[id][8] < 0 && cells[id][9] < 0 && cells[id][10] < 0 && cells[id][11] < 0)
            return true;
        return false;
    }

    private boolean hasFlag(final int cell, final int dir) {
        if (cell < 0 || cell >= cells.length)
            return false;
        // Sides 1..4 map to columns 8..11, the same columns hasLinks checks.
        return cells[cell][dir + 7] != 0;
    }

    private boolean isRotatable(int instanceId) {
        int type = cells[instanceId][0];
        return type == 3 || type == 4 || type == 5 || type == 6 || type == 82;
    }

    private static void drawArcRing(Graphics g, int x, int y, int startAngle, int arcAngle, int line) {
        int width = arcAngle;
        y--;
        for (int i = -3; i < 8; i++) {
            int currentRadius = (width + i) / 2;
            // Eleven arcs from width-3 to width+7 give a thick stroke. The height is twice the
            // width, so each ring is an ellipse twice as tall as it is wide.
            g.drawArc(x - currentRadius, y - currentRadius, width + i, 2 * (width + i), startAngle, line);
        }
    }

    private static void drawArcFill(Graphics g, int x, int y, int startAngle, int arcAngle, int line) {
        // Arc spans under 10 degrees either way are skipped. The line parameter is passed to
        // drawArc as the arc angle.
        if (line < 10 && line > -10)
            return;

        int width = arcAngle;
        y--;
        for (int i = -3; i < 8; i++) {
            int currentRadius = (width + i) / 2;
            g.drawArc(x - currentRadius, y - currentRadius, width + i, width + i, startAngle, line);
        }
    }

    private static void drawArcPulse(Graphics g, int x, int y, int startAngle, int arcAngle, int line) {
        int segments = 10;

        if (line < 10 && line > -10)
            return;

        int width = arcAngle;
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
        int currentCell;
        int outDir;

        // An emitter leaves in its own direction, whatever the entry side.
        if (isEmitter(cell)) {
            // An emitter is asked with entry side 0 because its exit does not depend on the entry.
            outDir = getDirection(cell, 0);
            currentCell = getNeighbor(cell, outDir);
        } else {
            outDir = getDirection(cell, inDir);
            currentCell = getNeighbor(cell, outDir);
        }

        if (currentCell == -1)
            return new int[] { -1, -1 };

        // The next cell is entered from the side opposite the one just left.
        int targetEntryDir = oppositeDirection(outDir);
        if (isSwitch2(currentCell)) {
            // Entry direction must match this cell's switch direction
            if (targetEntryDir != switchDirection(currentCell))
                return new int[] { -1, targetEntryDir };
        } else if (isDirectional(currentCell)) {
            // Entry into a directional cell is allowed only when isBlockedFrom is true for that
            // side.
            if (!isBlockedFrom(currentCell, targetEntryDir))
                return new int[] { -1, targetEntryDir };
        } else if (hasArrow(currentCell)) {
            // Entry must match the cell's arrow direction
            if (targetEntryDir != toDirectionCode(currentCell))
                return new int[] { -1, targetEntryDir };
        } else if (isPaired(currentCell)) {
            if (getMarkerKind(currentCell) != 0) {
                int opposite;
                int aux = getPairPartner(currentCell);
                int auxDir = getPairDirection(aux);
                opposite = oppositeDirection(auxDir);
                int markerDir = getMarkerDirection(currentCell);
                // Side of the marker cell from which the flow arrives
                int neighbor = 0;
                // The side is taken from where the previous cell sits relative to this one: above
                // gives 4, below 2, left 1 and right 3.
                if (cell == currentCell - columns)
                    neighbor = 4;
                else if (cell == currentCell + columns)
                    neighbor = 2;
                else if (cell == currentCell - 1)
                    neighbor = 1;
                else if (cell == currentCell + 1)
                    neighbor = 3;
                // Flow jumps to the partner cell only when it arrives from the side given by the
                // marker direction. It then enters the partner from the side opposite the
                // partner's own direction. From any other side the step is blocked, but the
                // returned side is still that opposite one.
                if (neighbor == markerDir)
                    return new int[] { aux, opposite };
                return new int[] { -1, opposite };
            }
            return new int[] { -1, targetEntryDir };
        } else if (!canMoveInDirection(currentCell, targetEntryDir))
            return new int[] { -1, targetEntryDir };

        return new int[] { currentCell, targetEntryDir };
    }

    private void propagateFlow() {
        // Flags are cleared before the walk so only cells reached in this pass stay marked.
        clearFlowFlags();
        clearAllTargets();

        // Only the first cursorRow rows of bonusItems are flow sources, so cursorRow must not
        // exceed the 10 rows allocated.
        for (int i = 0; i < cursorRow; i++) {
            int id = bonusItems[i][0];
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
                    // The return value is unused; resolveLink works out the exit side again
                    // itself.
                    getDirection(id, direction);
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
            if (cells[i][0] < 8 || cells[i][0] > 11)
                cells[i][7] = 0;
        }
    }

    private int[] getAdjacentCells(int cellId) {
        int up = -1;
        int down = -1;
        int left = -1;
        int right = -1;

        // Order is up, down, left, right, with -1 on each edge side; updateFlowState relies on -1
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

    private void markReached(int cellId) {
        cells[cellId][6] = 1; // Mark as reached
    }

    private void setPipeCapacity(int cellId, int capacity) {
        cells[cellId][44] = capacity; // Peak level
    }

    private boolean fillFlow(int cellId, int amount) {
        cells[cellId][45] += amount; // Current level
        // The level is clamped to the peak in column 44, and true is returned once the peak is
        // reached.
        if (cells[cellId][45] >= cells[cellId][44]) {
            cells[cellId][45] = cells[cellId][44];
            return true;
        }
        return false;
    }

    private boolean drainFlow(int cellId, int amount) {
        cells[cellId][45] -= amount;
        if (cells[cellId][45] <= 0) {
            cells[cellId][45] = 0;
            return true;
        }
        return false;
    }

    private boolean drainFlowNegative(int cellId, int amount) {
        cells[cellId][45] -= amount;
        if (cells[cellId][45] <= -cells[cellId][44]) {
            cells[cellId][45] = cells[cellId][44];
            return true;
        }
        return false;
    }

    private boolean fillFlowNegative(int cellId, int amount) {
        cells[cellId][45] += amount;
        if (cells[cellId][45] >= 0) {
            cells[cellId][45] = 0;
            return true;
        }
        return false;
    }

    private int getFlow(int cellId) {
        return cells[cellId][45]; // Current level
    }

    private boolean isReached(int cellId) {
        if (cells[cellId][6] == 0)
            return false;
        else
            return true;
    }

    private int fadeStep = 4;

    private void updateFlowState(int cellId) {
        switch (cells[cellId][6]) {
            case 1: // Rising to the peak
                if (fillFlow(cellId, 4)) {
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
                                        int newCapacity = cells[cellId][44] - 4;
                                        if (newCapacity >= 4) {
                                            markReached(neighborId);
                                            setPipeCapacity(neighborId, newCapacity);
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
                if (drainFlow(cellId, 4)) {
                    cells[cellId][6] = 3;
                }
            break;

            case 3: // Falling to the negative peak
                if (drainFlowNegative(cellId, 4)) {
                    cells[cellId][6] = 4;
                }
            break;

            // One wave cycle runs through phases 1→2→3→4 in steps of 4. Each finished cycle lowers
            // the peak by fadeStep and bumps the count in column 46. The cell goes idle when the
            // peak falls to fadeStep or below, or after the second cycle. A peak of 12 drops to 8
            // after the first cycle and resets after the second.
            case 4: // Rising back to zero; then shrink the peak or stop
                if (fillFlowNegative(cellId, 4)) {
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
        int cellX = getActorX(instanceId);
        int cellY = getActorY(instanceId);
        // With cellSize2 at 21 this is 89+21+270-36-42 = 302, so cells below y 294 are hidden.
        int bottomEdge = (89 + cellSize2) + 270 - 36 - (2 * cellSize2);

        // A cell outside the board area moves the cursor back inside
        if (cellX + cellSize2 < cellSize2) {
            if (instanceId == cursor)
                cursor++;
            return false;
        }
        if (cellX > (360 - cellSize2)) {
            if (instanceId == cursor)
                cursor--;
            return false;
        }

        if (cellY < 97) {
            if (instanceId == cursor)
                cursor += columns;
            return false;
        }
        if (cellY > bottomEdge - 8) {
            if (instanceId == cursor)
                cursor -= columns;
            return false;
        }
        return true;
    }

    private void setBoardClip(Graphics g) {
        if (game.gameMode != 2)
            return;
        // With cellSize2 at 21 the clip is x 10, y 103, width 340, height 208. It is applied only
        // in game mode 2 and left unchanged otherwise.
        g.setClip(cellSize2 / 2, 90 + cellSize2 - 2 * 4, 360 - (cellSize2 / 2) * 2, (234 - 2 * cellSize2) + 2 * 8);
    }


}
