package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws grid cells as sprite arms and overlays. It also animates per-side progress stored in
 * cells[actor], drawn as coloured arcs.
 */
public final class PlayScreen {
    public Game game;
    public int cellCount;
    public boolean ready;
    private int[][] grid2;
    /**
     * The counter ceiling for each side's animation in drawUnit.
     */
    private int flashTime = 60;
    /**
     * How much a side's counter advances per frame when it is not locked.
     */
    private int dropDelay = 1;
    public boolean paused;
    public boolean dirty;
    private boolean finished;
    /**
     * The cell edge length in pixels. It is used for arm placement, arc radius and corner offsets.
     */
    private int cellSize2 = 21;
    public int tileSize = 16;
    public boolean dirty2;
    public boolean animating;
    public boolean gameOver;
    public boolean won;
    public int[][] cells;
    public int offsetX;
    public int offsetY;
    public int[] actorValues = new int[actorCount];
    public int cursorRow;
    public int cursorColumn;
    public Image[] bulletImages;
    public Image[] tileImages;
    public Image[] fontImages;
    public Image[] bombImages;

    /**
     * Draws the arms of one cell. drawMode 2 adds a blinking centre overlay, and drawMode 100
     * flashes highlight tiles over the arms. Types not listed draw nothing.
     */
    private void drawCell(Graphics g, int cellType, int adjacency, int x, int y, int drawMode) {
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
        int bombHalfH = bulletImages[2].getHeight() / 2;
        switch (cellType) {
        case 1:
        case 36:
        case 37:
        case 55: {
            if (drawMode == 2)
                drawOverlay(g, 1, centerX, centerY, 3);
            // left
            drawSprite(g, adjacency, 1, x, centerY, Graphics.LEFT | Graphics.VCENTER);
            // right
            drawSprite(g, adjacency, 3, right, centerY, Graphics.RIGHT | Graphics.VCENTER);

            // The highlight shows on frames 6-9 of every 10, giving a 4-in-10 blink.
            if (drawMode == 100
                    && game.frameCounter % 10 > 5) {
                g.drawImage(tileImages[0], x, centerY,
                        Graphics.LEFT | Graphics.VCENTER);
                g.drawImage(tileImages[0], right, centerY,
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
                    if (isLocked(adjacency)) {
                        // locked head
                        drawOverlay(g, 8, centerX, centerY - bombHalfH + 1, 3);
                    } else {
                        drawOverlay(g, 2, centerX, centerY - bombHalfH + 1, 3);
                    }
                }

                // top
                drawSprite(g, adjacency, 4, centerX, y - bombHalfH, Graphics.HCENTER | Graphics.TOP);
                // bottom
                drawSprite(g, adjacency, 2, centerX, bottom + 1, Graphics.HCENTER
                        | Graphics.BOTTOM);

                if (drawMode == 100 && game.frameCounter % 10 > 5) {
                    g.drawImage(tileImages[1], centerX, y - bombHalfH, Graphics.HCENTER
                            | Graphics.TOP);
                    g.drawImage(tileImages[2], centerX, bottom + 1,
                            Graphics.HCENTER | Graphics.BOTTOM);
                }

                break;
            }
            case 3: {

                if (drawMode == 2) {
                    drawOverlay(g, 3, centerX, centerY - bombHalfH + 2, 3);
                }
                // left
                g.drawImage(bulletImages[0], x, centerY, Graphics.LEFT
                        | Graphics.VCENTER);
                // top
                g.drawImage(bulletImages[1], centerX, y - bombHalfH, Graphics.HCENTER
                        | Graphics.TOP);
                if (drawMode == 100 && game.frameCounter % 10 > 5) {
                    g.drawImage(tileImages[0], x, centerY, Graphics.LEFT | Graphics.VCENTER);
                    g.drawImage(tileImages[1], centerX, y - bombHalfH, Graphics.HCENTER
                            | Graphics.TOP);
                }
                break;
            }
            case 4: {
                if (drawMode == 2) {
                    drawOverlay(g, 4, centerX, centerY - bombHalfH, 3);
                }
                // right
                g.drawImage(bulletImages[0], right - 1, centerY, Graphics.RIGHT | Graphics.VCENTER);
                // top
                g.drawImage(bulletImages[1], centerX, y - bombHalfH, Graphics.HCENTER
                        | Graphics.TOP);
                if (drawMode == 100
                        && game.frameCounter % 10 > 5) {
                    g.drawImage(tileImages[0], right - 1, centerY, Graphics.RIGHT | Graphics.VCENTER)
                            ;
                    g.drawImage(tileImages[1], centerX, y - bombHalfH, Graphics.HCENTER
                            | Graphics.TOP);
                }
                break;
            }
            case 5: {

                if (drawMode == 2) {
                    drawOverlay(g, 5, centerX, centerY + 1, 3);
                }
                // right
                g.drawImage(bulletImages[0], right, centerY, Graphics.RIGHT | Graphics.VCENTER);
                // bottom
                g.drawImage(bulletImages[2], centerX, bottom + 1, Graphics.HCENTER | Graphics.BOTTOM);
                if (drawMode == 100 && game.frameCounter % 10 > 5) {
                    g.drawImage(tileImages[0], right, centerY, Graphics.RIGHT | Graphics.VCENTER);
                    g.drawImage(tileImages[2], centerX, bottom + 1, Graphics.HCENTER
                            | Graphics.BOTTOM);
                }
                break;
            }
            case 6: {
                if (drawMode == 2) {
                    drawOverlay(g, 6, centerX, centerY + 1, 3);
                }
                // left
                g.drawImage(bulletImages[0], x, centerY, Graphics.LEFT | Graphics.VCENTER);
                // bottom
                g.drawImage(bulletImages[2], centerX, bottom + 1, Graphics.HCENTER | Graphics.BOTTOM);
                if (drawMode == 100 && game.frameCounter % 10 > 5) {
                    g.drawImage(tileImages[0], x, centerY, Graphics.LEFT | Graphics.VCENTER);
                    g.drawImage(tileImages[2], centerX, bottom + 1, Graphics.HCENTER
                            | Graphics.BOTTOM);
                }
                break;
            }
            case 7: {
                g.drawImage(bulletImages[0], x, centerY, Graphics.LEFT | Graphics.VCENTER);
                g.drawImage(bulletImages[0], right, centerY, Graphics.RIGHT | Graphics.VCENTER);
                if (drawMode == 2) {
                    // The overlay sits 5 pixels above centre, clear of the crossing arms.
                    drawOverlay(g, 7, centerX, centerY - 5, 3);
                }
                // top
                g.drawImage(bulletImages[1], centerX, y - bombHalfH, Graphics.HCENTER | Graphics.TOP);
                // bottom
                g.drawImage(bulletImages[2], centerX, bottom + 1, Graphics.HCENTER | Graphics.BOTTOM);
                if (drawMode == 100 && game.frameCounter % 10 > 5) {
                    g.drawImage(tileImages[1], centerX, y - bombHalfH, Graphics.HCENTER
                            | Graphics.TOP);
                    g.drawImage(tileImages[2], centerX, bottom + 1, Graphics.HCENTER
                            | Graphics.BOTTOM);
                }
                break;
            }

            case 8:
            case 12:
            case 59: {
                // top
                drawSprite(g, adjacency, 4, centerX, y - bombHalfH, Graphics.HCENTER
                        | Graphics.TOP);
                break;
            }
            case 9:
            case 13:
            case 60: {
                // right
                drawSprite(g, adjacency, 3, right, centerY, Graphics.RIGHT | Graphics.VCENTER);
                break;
            }
            case 10:
            case 14:
            case 61: {
                // bottom
                drawSprite(g, adjacency, 2, centerX, bottom + 1, Graphics.HCENTER | Graphics.BOTTOM);
                break;
            }
            case 11:
            case 15:
            case 62: {
                // left
                drawSprite(g, adjacency, 1, x, centerY, Graphics.LEFT | Graphics.VCENTER);
                break;
            }

            case 26:

            case 32: {
                drawSprite(g, adjacency, 1, x, centerY, Graphics.LEFT | Graphics.VCENTER);
                drawSprite(g, adjacency, 3, right, centerY, Graphics.RIGHT | Graphics.VCENTER);
                drawSprite(g, adjacency, 4, centerX, y - bombHalfH, Graphics.HCENTER
                        | Graphics.TOP);
                break;
            }
            case 27:
            case 33: {
                drawSprite(g, adjacency, 3, right, centerY, Graphics.RIGHT | Graphics.VCENTER);
                drawSprite(g, adjacency, 4, centerX, y - bombHalfH, Graphics.HCENTER
                        | Graphics.TOP);
                drawSprite(g, adjacency, 2, centerX, bottom + 1, Graphics.HCENTER | Graphics.BOTTOM);
                break;
            }
            case 28:
            case 34: {
                drawSprite(g, adjacency, 1, x, centerY, Graphics.LEFT | Graphics.VCENTER);
                drawSprite(g, adjacency, 3, right, centerY, Graphics.RIGHT | Graphics.VCENTER);
                drawSprite(g, adjacency, 2, centerX, bottom + 1, Graphics.HCENTER | Graphics.BOTTOM);
                break;
            }
            case 29:
            case 35: {
                drawSprite(g, adjacency, 4, centerX, y - bombHalfH, Graphics.HCENTER
                        | Graphics.TOP);
                drawSprite(g, adjacency, 2, centerX, bottom + 1, Graphics.HCENTER | Graphics.BOTTOM);
                drawSprite(g, adjacency, 1, x, centerY, Graphics.LEFT | Graphics.VCENTER);
                break;
            }

            case 82:

                g.drawImage(bulletImages[0], x, centerY, Graphics.LEFT | Graphics.VCENTER);
                g.drawImage(bulletImages[0], right, centerY, Graphics.RIGHT | Graphics.VCENTER);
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
                    drawOverlay(g, 4, centerX, centerY - bombHalfH, 3);
                }
                // left
                g.drawImage(bulletImages[0], x, centerY, Graphics.LEFT | Graphics.VCENTER);
                // bottom
                g.drawImage(bulletImages[2], centerX, bottom + 1, Graphics.HCENTER | Graphics.BOTTOM)
                        ;
                // right
                g.drawImage(bulletImages[0], right, centerY, Graphics.RIGHT | Graphics.VCENTER);
                // top
                g.drawImage(bulletImages[1], centerX, y - bombHalfH, Graphics.HCENTER | Graphics.TOP)
                        ;
                if (drawMode == 100 && game.frameCounter % 10 > 5) {
                    g.drawImage(tileImages[0], x, centerY, Graphics.LEFT | Graphics.VCENTER);
                    g.drawImage(tileImages[2], centerX, bottom + 1, Graphics.HCENTER
                            | Graphics.BOTTOM);
                    g.drawImage(tileImages[0], right, centerY, Graphics.RIGHT | Graphics.VCENTER);
                    g.drawImage(tileImages[1], centerX, y - bombHalfH, Graphics.HCENTER
                            | Graphics.TOP);
                }
                break;
            }
            case 84: {
                if (drawMode == 2) {
                    drawOverlay(g, 5, centerX, centerY + 1, 3);
                    // Code 84 reuses the overlays of shapes 5 and 3 at their usual offsets.
                    drawOverlay(g, 3, centerX, centerY - bombHalfH + 2, 3);
                }
                // right
                g.drawImage(bulletImages[0], right, centerY, Graphics.RIGHT | Graphics.VCENTER);
                // bottom
                g.drawImage(bulletImages[2], centerX, bottom + 1, Graphics.HCENTER | Graphics.BOTTOM)
                        ;
                // left
                g.drawImage(bulletImages[0], x, centerY, Graphics.LEFT | Graphics.VCENTER);
                // top
                g.drawImage(bulletImages[1], centerX, y - bombHalfH, Graphics.HCENTER | Graphics.TOP)
                        ;
                if (drawMode == 100 && game.frameCounter % 10 > 5) {
                    g.drawImage(tileImages[0], right, centerY, Graphics.RIGHT | Graphics.VCENTER);
                    g.drawImage(tileImages[2], centerX, bottom + 1, Graphics.HCENTER
                            | Graphics.BOTTOM);
                    g.drawImage(tileImages[0], x, centerY, Graphics.LEFT | Graphics.VCENTER);
                    g.drawImage(tileImages[1], centerX, y - bombHalfH, Graphics.HCENTER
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
            g.drawImage(fontImages[index], x, y, anchor);
    }

    // Returns the side index (1-4) for a direction code (8-11), or -1 otherwise
    private static int toSlot(int direction) {
        switch (direction) {
            case 8:  return 1;
            case 9:  return 2;
            case 10: return 3;
            case 11: return 4;
            default: return -1;
        }
    }

    // Draw a directional indicator for the actor at the given slot direction
    private void drawUnit(Graphics graphics, int actor, int direction) {
        // An actor that cannot move this way, has no arrow, and is not paired, a switch or
        // directional has nothing to show.
        if (!canMoveInDirection(actor, direction) && !hasArrow(actor)
                && !isPaired(actor) && !isSwitch2(actor) && !isDirectional(actor))
            return;

        int displayCell = 0, displayDirection = 0;

        if (hasArrow(actor))
            displayCell = toOppositeCode(actor);
        else
            displayCell = getDirection(actor, direction);

        // A negative slot would index cells[actor] below zero in the progress step, so
        // bonusFrameOf(direction) must give a valid index here.
        int slot = bonusFrameOf(direction);
        int slot2 = bonusFrameOf(displayCell);

        // displayDirection is 1 when displayCell has no side index. Otherwise paired actors choose
        // by marker kind, and all others choose by whether that side's value has been started
        // (non-zero).
        if (slot2 == -1)
            displayDirection = 1;
        else {
            if (isPaired(actor)) {
                if (getMarkerKind(actor) == 0)
                    displayDirection = 2;
                else
                    displayDirection = 1;
            } else {
                if (cells[actor][slot2] == 0)
                    displayDirection = 1;
                else
                    displayDirection = 2;
            }
        }

        // Advance the progress counter of this side
        int p = slot + 4;
        // Each side keeps two entries in cells[actor]. The displayed value sits at slot and its
        // frame counter at slot + 4. A side animates only after it has been started (a value above
        // 0) and stops once its counter reaches flashTime.
        if (cells[actor][p] < flashTime && cells[actor][slot] > 0) {
            // Counters advance only while cellCount is 0. The clamp to 1 below still applies
            // otherwise.
            if (cellCount == 0) {
                // When paused or dirty, a counter still at 0 is bumped to 1 before the step, so it
                // moves by dropDelay + 1 on that frame.
                if (paused || dirty) {
                    if (cells[actor][p] == 0)
                        cells[actor][p] = 1;
                    cells[actor][p] += dropDelay;
                } else {
                    if (isLocked(actor)) {
                        // Locked actors advance only every fifth frame
                        if (game.frameCounter % 5 == 0)
                            cells[actor][p]++;
                    } else
                        cells[actor][p] += dropDelay;
                }
                if (isRotatable(actor)) {
                    // Maps the counter range 0-60 onto a 0-45 degree sweep using fixed-point math
                    // scaled by 10000. A counter of 30 gives 300000 / 60 = 5000, then 5000 * 45 /
                    // 10000 = 22. A counter of 60 gives 45. The divisor is the literal 60, not
                    // flashTime.
                    cells[actor][slot] = ((cells[actor][p] * 10000 / 60) * 45) / 10000;
                } else {
                    // Maps the counter onto half a cell. A counter of 60 gives 600000 / 120 =
                    // 5000, then 5000 * 21 / 10000 = 10, which is cellSize2 / 2. A counter of 30
                    // gives 5.
                    cells[actor][slot] = ((cells[actor][p] * 10000 / (2 * flashTime)) * cellSize2)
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
        int direction2 = toSlot(slot);
        setPaletteColor(graphics, getMarker(actor, direction2));
        // The colour is set even when the arcs are skipped. For emitters, receivers and paired
        // actors, only the colour state changes.
        if(!(isEmitter(actor) || isReceiver(actor) || isPaired(actor))){
                // For slot 8-11, toSlot returns 1-4, so direction2 + 7 equals slot. The progress
                // drawn is then the value just computed above.
                if (isRotatable(actor))
                    drawDirectional(graphics, actor, direction2, displayDirection,
                            cells[actor][direction2 + 7], 1);
                else
                    drawSlot(graphics, actor, direction2, displayDirection, cells[actor][direction2 + 7], 1);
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

    private void drawDirectional(Graphics g, int actor, int direction, int drawMode, int progress, int mirror) {
        if (!canMoveInDirection(actor, direction))
            return;
        // Only the magnitude is kept. Each case below applies its own sign, so the sign the caller
        // passes has no effect.
        if (progress < 0)
            progress = 0 - progress;

        // Entry 0 of cells[actor] holds the shape code. These codes are the same values drawCell
        // switches on.
        int adjacency = cells[actor][0];
        int baseX = getActorX(actor);
        int baseY = getActorY(actor);
        if (!isVisibleCell(actor))
            return;
        // With progress between 0 and 45, mode 1 starts one arc at each arm's angle and extends it
        // by the signed progress toward the shared middle angle. For example, 270 + p and 0 - p
        // both end at 315 when p = 45. Mode 2 starts both arcs at the middle angle and extends
        // them outward. Any other mode draws the full spans with no animation.
        if (mirror == 1)
            switch (adjacency) {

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
            switch (adjacency) {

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

}
