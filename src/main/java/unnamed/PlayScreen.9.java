package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayScreen{
    public GameCanvas game;
    private int[][] grid2;
    public boolean dirty;
    private boolean ready;
    private int cellSize2 = 21;
    
    
    private final void drawDotSprite(javax.microedition.lcdui.Graphics g, int dot, int frame)
    {
        int w = dotImage.getWidth() / 4;
        int drawH = dotImage.getHeight();
        
        
        
        
        // With cellSize2 = 21, half a cell is 10 px, so the sprite centre sits 7 px right of and 5
        // px below the cell's origin.
        int midX = originX + cells[dot][1] + cellSize2 / 2 - 3;
        int midY = originY + cells[dot][2] + 5;
        
        
        int drawX = midX - w / 2;
        int drawY = midY - drawH / 2;

        
        int shiftX = 0;
        // Types 8, 10 and 11 draw 2 px further right; type 9 does not.
        if((cells[dot][0] == 8) || (cells[dot][0] == 10) || (cells[dot][0] == 11))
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


    
    public Image[] bonusIcons;
    public boolean dirty2;
    public boolean animating;
    public boolean gameOver;
    public boolean won;
    public int ballsLeft;
    public int columns;
    public int rows;
    public int boardY;
    public int originX;
    public int originY;
    public int moveCount;
    public int scrollLimit;
    public boolean isSelecting;
    public boolean animating2;
    public Image[] tileImages;
    public Image[] fontImages;
    public Image[] directionImages;
    public Image[] bombImages;
    public Image[] chooseImages;
    public Image dotImage;
    public Image[] bannerImages;
    public Image[] arrowImages2;
    public Image[] bombImages2;
    public Image[] bubbleImages;
    public Image[] arrowImages4;
    /**
     * One row per cell. Columns used here: 0 type, 1 and 2 pixel offset from originX and originY,
     * 23 state, 24 arrow direction, 25 second type, 35 swap flag, 54 swap target.
     */
    public int[][] cells;
    public int elapsed3;
    public int attrCount = 24;
    public boolean bossAlive;
    public boolean boss;
    public int combo3;
    public int cursorCol;
    public int lives;
    public int bonusCount;
    public int countC;
    public int endY;
    public int bombCount;
    public int cameraY;
    public int[][] actorPos;
    public int[] exitPos = new int[2];
    public boolean animating3;
    public boolean autoSolve;
    public static boolean debugMode;
    public int[] levelTimes;
    public int[] fireTimes;
    public int[][] cellPositions = new int[8][2];
    public Image backgroundImage2;
    public Image[] numberImages;
    public Image[] bangshouImages;
    public Image shadowImage;
    public Assets cellRenderer;
    public Assets effectLayer;
    public int effectX;
    public int effectY;
    private final int bonusOffset(int dot)
    {
        // Types 8 to 11 each pair with one isCharged argument (4 down to 1) and one column (15
        // down to 12). The bobbing offset applies only when the cell is not charged and that
        // column is non-zero. Every other case gives 0.
        switch(cells[dot][0])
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

    private final void drawBubble(javax.microedition.lcdui.Graphics g, int x, int y)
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
        g.drawImage(bubbleImages[orientation], x + offsetX, y + offsetY, anchor);
    }

    private final void drawCellBubble(javax.microedition.lcdui.Graphics g, int cell)
    {
        // The bubble is anchored at the cell centre, 10 px in from the cell's origin at cellSize2
        // = 21.
        int x = originX + cells[cell][1] + cellSize2 / 2;
        int y = originY + cells[cell][2] + cellSize2 / 2;
        
        
        int offsetX = 0;
        int offsetY = 0;
        int halfColumns = columns / 2;
        int halfRows = rows / 2;
        int anchor;
        int orientation;
        
        
        // Picks among the same four anchor and image pairs as drawBubble, but by comparing the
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
        g.drawImage(bubbleImages[orientation], x + offsetX, y + offsetY, anchor);
    }

    private final boolean isBasicTile(int dot)
    {
        // Basic tiles are types 1 to 7 and 82 to 84.
        if((cells[dot][0] >= 1) && (cells[dot][0] <= 7) || (cells[dot][0] >= 82) && (cells[dot][0] <= 84))
        {
            return true;
        } else
        {
            return false;
        }
    }

    private final int getArrowDirection(int dot)
    {
        if(cells[dot][0] == 36)
        {
            return 1;
        }
        if(cells[dot][0] == 37)
        {
            return 2;
        }
        if(cells[dot][0] == 38)
        {
            return 3;
        }
        if(cells[dot][0] == 39)
        {
            return 4;
        } else
        {
            return 0;
        }
    }

    private final void drawArrow(javax.microedition.lcdui.Graphics g, int x, int y, int type)
    {
        
        int offsetY = 0;
        
        
        if((type == 3) || (type == 4))
        {
            offsetY = -3;
        }
        // type must be 1 to 4. Anchor 3 is HCENTER|VCENTER. Types 3 and 4 sit 3 px higher.
        g.drawImage(arrowImages2[type - 1], x, y + offsetY, 3);
    }

    private final void drawArrowAt(javax.microedition.lcdui.Graphics g, int cell)
    {
        int x = originX + cells[cell][1] + cellSize2 / 2;
        int y = originY + cells[cell][2] + cellSize2 / 2;
        
        
        // Column 24 must be non-zero (see hasArrow), otherwise the image index is -1.
        int type = cells[cell][24];
        int offsetY = 0;
        
        
        // setArrowDirection turns directions 3 and 4 into type 2, so this 3 px lift matches
        // drawArrow's lift for those directions.
        if(cells[cell][0] == 2)
        {
            offsetY = -3;
        }
        g.drawImage(arrowImages2[type - 1], x, y + offsetY, 3);
    }

    private final boolean hasArrow(int dot)
    {
        if(cells[dot][24] != 0)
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
        cells[dot][24] = getArrowDirection(dot);
        if((cells[dot][24] == 1) || (cells[dot][24] == 2))
        {
            cells[dot][0] = 1;
        } else
        if((cells[dot][24] == 3) || (cells[dot][24] == 4))
        {
            cells[dot][0] = 2;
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
        switch(cells[type][0])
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
        switch(cells[type][24])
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
        switch(cells[type][24])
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
        if((cells[dot][0] >= 47) && (cells[dot][0] <= 54))
        {
            return true;
        } else
        {
            return false;
        }
    }

    private final boolean isTransformed(int dot)
    {
        if(cells[dot][23] == 2)
        {
            return true;
        } else
        {
            return false;
        }
    }

    private final void drawFaller(javax.microedition.lcdui.Graphics g, int faller)
    {
        
        int x = getCenterX(ballsLeft);
        int y = getCenterY(ballsLeft) - 2;
        
        
        int type = cells[faller][0];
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
            cells[dot][23] = 2;
        }
        switch(cells[dot][0])
        {
        case 49:
            cells[dot][0] = 4;
            cells[dot][25] = 5;
            break;

        case 50:
            cells[dot][0] = 5;
            cells[dot][25] = 4;
            break;

        case 48:
            cells[dot][0] = 3;
            cells[dot][25] = 4;
            break;

        case 47:
            cells[dot][0] = 4;
            cells[dot][25] = 3;
            break;

        case 51:
            cells[dot][0] = 5;
            cells[dot][25] = 6;
            break;

        case 52:
            cells[dot][0] = 6;
            cells[dot][25] = 5;
            break;

        case 53:
            cells[dot][0] = 3;
            cells[dot][25] = 6;
            break;

        case 54:
            cells[dot][0] = 6;
            cells[dot][25] = 3;
            break;

        }
    }

    private final void swapTypes(int dot)
    {
        int tmp = cells[dot][0];
        cells[dot][0] = cells[dot][25];
        cells[dot][25] = tmp;
    }

    private final boolean isHoverTile(int dot)
    {
        if((cells[dot][0] >= 40) && (cells[dot][0] <= 46))
        {
            return true;
        } else
        {
            return false;
        }
    }

    
    private final boolean isHidden(int dot)
    {
        if(cells[dot][23] == 4)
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
        cells[dot][23] = 0;
    }


    
    private final void markHidden(int dot)
    {
        cells[dot][23] = 4;
        // Hover types 40 to 46 become basic types 1 to 7; 42 becomes 3.
        cells[dot][0] -= 39;
    }


    
    private final void drawCellEffect(javax.microedition.lcdui.Graphics g, int cell)
    {
        
        int x = getCenterX(cell);
        int y = getCenterY(cell);
        
        
        int offsetY = 0;
        if(cells[cell][0] == 2)
        {
            offsetY = -3;
        }
        cellRenderer.drawFrame(g, x, y + offsetY, game.frameCounter % 5);
    }

    private final void startEffect(int x, int y)
    {
        effectLayer.startAnimation(1, 1, true);
        effectX = x;
        effectY = y;
    }

    private final void drawEffect(javax.microedition.lcdui.Graphics g)
    {
        effectLayer.draw(g, effectX, effectY);
    }


    
    private final boolean isSpecialTile(int dot)
    {
        if((cells[dot][0] == 55) || (cells[dot][0] == 56))
        {
            return true;
        } else
        {
            return false;
        }
    }


    private final boolean isLocked(int dot)
    {
        if(cells[dot][23] == 5)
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
        cells[dot][0] -= 54;
        cells[dot][23] = 5;
    }


    private final void resetPairSlots()
    {
        actorPos = null;
        // There are ten slots, one per digit: marker kinds 63 to 72 and pair kinds 90 to 99 both
        // map to 0 to 9. Column 0 holds the marker cell and column 1 the pair cell. An entry never
        // filled reads 0, the same as cell 0.
        actorPos = new int[10][2];
    }


    private final void markPaired(int dot)
    {
        if(isPairTile(dot))
        {
            cells[dot][23] = 6;
        }
        // Column 25 is set for any type. For pair types 59 to 62 it becomes 8 to 11, the range
        // that drawPairIcon and the direction getters read.
        cells[dot][25] = cells[dot][0];
        cells[dot][25] -= 51;
    }


    private final void drawPairIcon(javax.microedition.lcdui.Graphics g, int dot)
    {
        
        int type = cells[dot][25];
        
        int x = getActorX(dot);
        
        int y = getActorY(dot);
        
        int cx = x + cellSize2 / 2;
        int cy = y + cellSize2 / 2;
        
        
        // Values 8 to 11 select bonusIcons 1 to 4. Pair type 61 is stored as 10 and shows
        // bonusIcons[3].
        switch(type)
        {
            case 8:
                g.drawImage(bonusIcons[1], cx, cy, 3);
                break;

            case 9:
                g.drawImage(bonusIcons[2], cx, cy, 3);
                break;

            case 10:
                g.drawImage(bonusIcons[3], cx, cy, 3);
                break;

            case 11:
                g.drawImage(bonusIcons[4], cx, cy, 3);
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
        g.drawImage(numberImages[pairKind], cx, cy, 3);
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
            actorPos[idx][0] = dot;
        } else
        {
            actorPos[pairKind - 90][1] = dot;
        }
    }


    private final boolean isPairTile(int dot)
    {
        if((cells[dot][0] >= 59) && (cells[dot][0] <= 62))
        {
            return true;
        } else
        {
            return false;
        }
    }


    private final boolean isPaired(int dot)
    {
        if(cells[dot][23] == 6)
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
        if(grid2 == null)
        {
            return 0;
        } else
        {
            return grid2[r][c];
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
        // Uses the same mapping as the isCharged arguments in bonusOffset: 11 gives 1, down to 8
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
        
        int partner = actorPos[idx][1];
        return partner;
        } else
        {
            return -1;
        }
    }


    
    private final int getSpecialGridValue(int r, int c)
    {
        if(grid2 == null)
        {
            return 0;
        }
        int value = grid2[r][c];
        // Passes through only 100 and 73 to 76, the values setSwapTarget works with; everything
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


    
    private final boolean isSwapping(int slot)
    {
        if(cells[slot][35] == 3)
        {
            return true;
        }
        return false;
    }
    

    
    private final int getSwapTarget(int slot)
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
     * swapping (column 35 = 3) and marks its partner or partners too.
     */
    private final void setSwapTarget(int slot, int value)
    {
        if(!isLeftColumnOpen(slot) && !isRightColumnOpen(slot) && !isTopRow(slot) && !isBottomRow(slot))
        {
            return;
        }
        // The target must be stored before any getNeighbors call below, because getNeighbors reads
        // cells[slot][54] to pick the partner it returns.
        cells[slot][35] = 3;
        cells[slot][54] = value;
        // With 100, each open edge's wrap partner gets the value that points back here. A partner
        // already at 100 is left as it is.
        if(value == 100)
        {
            int partner1 = 0;
            if(isLeftColumnOpen(slot))
            {
                partner1 = getNeighbors(slot)[0];
                if(getSwapTarget(partner1) != 100)
                {
                    cells[partner1][35] = 3;
                    cells[partner1][54] = 74;
                }
            }
            if(isRightColumnOpen(slot))
            {
                partner1 = getNeighbors(slot)[0];
                if(getSwapTarget(partner1) != 100)
                {
                    cells[partner1][35] = 3;
                    cells[partner1][54] = 76;
                }
            }
            if(isTopRow(slot))
            {
                partner1 = getNeighbors(slot)[1];
                if(getSwapTarget(partner1) != 100)
                {
                    cells[partner1][35] = 3;
                    cells[partner1][54] = 75;
                }
            }
            if(isBottomRow(slot))
            {
                partner1 = getNeighbors(slot)[1];
                if(getSwapTarget(partner1) != 100)
                {
                    cells[partner1][35] = 3;
                    cells[partner1][54] = 73;
                }
            }
        } else
        {
            // 73 pairs with 75 and 74 with 76, so the partner's value leads back to this cell
            // through getNeighbors.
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
            int partner1 = getNeighbors(slot)[0];
            cells[partner1][35] = 3;
            cells[partner1][54] = neighborVal;
        }
    }


    
    /**
     * Returns the wrap-around partner on the far side of the board. For 100 it gives {horizontal
     * partner, vertical partner}; for 73 to 76 only element 0 is used. With 8 columns and 10 rows,
     * leftOffset is 7 and upOffset is 72, so corner cell 0 pairs with 7 and 72.
     */
    private final int[] getNeighbors(int slot)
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
        // and 76 step forward, so a value setSwapTarget writes on a partner points to the original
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

}
