package unnamed;
import javax.microedition.lcdui.Image;

/*
 * Gameplay screen. Owns the cell grid, the piece queue and the bonus items.
 *
 * Responsibilities:
 *   - Hold cell state in `cells`, one array of attributes per board cell
 *     (index = row * columns + column).
 *   - Manage `queue` (pieces to place) and `bonusItems`.
 *   - Drive cursor movement and tile placement from the D-pad / fire keys.
 *   - Render the board.
 */
public final class PlayScreen {

   public Game game;
   public int cellCount;
   public boolean paused;
   private int[][] grid;
   private int[][] savedGrid;
   public boolean dirty;
   public boolean finished;
   private boolean ready;
   private int cellSize2 = 0x15;
   public boolean gameOver;
   public boolean won;
   public boolean animating;
   public boolean autoSolve;
   public boolean started;
   public int animFrame = 1;
   public int ballsLeft;
   public int columns;
   public int rows;
   public int boardX;
   public int boardY;
   public int originX;
   public int originY;
   public int scrollLimit;
   public boolean isSelecting;
   public int baseY = 56;
   public int[][] cells;
   public int bulletCount = 0x1e;
   public int[][] queue = new int[bulletCount][6];
   public int[][] bonusItems = new int[0xa][2];
   public int cursorRow;
   public int cursorCol;
   public int[][][] animFrames = new int[slotCount][0xc][8];
   public boolean[] animDone = new boolean[slotCount];
   public int elapsed;
   public int attrCount = 0x18;
   public int timer;
   public int combo;
   public int endY;
   public int moveLimit;
   public int bonusCount;
   public int bombTimer;
   public int cellSize = 20;
   public int[] exitPos = new int[2];
   public int[] entryPos = new int[2];
   private String[] labels;
   private int effectCount;
   public boolean animating3;
   public int barX;
   public int barY;
   public boolean visible;
   public static boolean debugMode;
   public int[] fireTimes;
   public int spawnCount;
   public int[] levelTimes;
   public Image[] tileImages;
   public Image[] bombImages2;
   public Image[] chooseImages;
   public Image backgroundImage2;
   public Image[] bangshouImages;
   public Image[] edgeImages;
   public Image[] barImages;
   public Image[] brokenImages;
   public Assets bombSprite;
   public int drawOrder;
   public boolean enabled;
   public int ballsPerLevel = 6;
   public int cursor;
   private int moveRepeat;

   /**
    * Builds the playfield from a level grid and sets the board layout
    * offsets from the draw order. Also places random start/end tiles in
    * game mode 4 and picks a random box field.
    */
   private void loadLevel(int[][] levelGrid) {
      cells = null;
      System.gc();
      // Each cell carries baseY (56) int attributes. The old array is dropped and collected first
      // so both boards are never held at once. ballsLeft is the running cell index (row * columns
      // + column) for the build loop and goes back to 0 afterwards.
      cells = new int[rows * columns][baseY];
      ballsLeft = 0;
      resetPairSlots();
      clearScore();
      if (game.gameMode == 1) {
         if (game.game.world == 2) {
            enabled = true;
         } else if (game.game.world == 4) {
            if (game.game.level == 1
                  || game.game.level == 6) {
               enabled = true;
            }
         } else if (game.game.world == 5) {
            if (game.game.level == 3) {
               enabled = true;
               ballsPerLevel = 3;
            }
         } else if (game.game.world == 6) {
            if (game.game.level == 5) {
               enabled = true;
            }
         }
      }
      if (drawOrder == 1) {
         // Horizontal scrolling with ten columns visible. With cellSize2 = 21, boardX = 180 - 105
         // = 75, and 16 columns give scrollLimit = -(6 * 21) = -126. When selecting, the view
         // starts unscrolled; otherwise it starts at the far limit.
         boardX = 180 - (10 * cellSize2) / 2;
         boardY = 207 - rows * cellSize2 / 2;
         scrollLimit = -((columns - 10) * cellSize2);
         if (isSelecting) {
            originX = 0;
         } else {
            originX = scrollLimit;
         }
      } else if (drawOrder == 2) {
         // Vertical scrolling with eight rows visible, the same scheme as drawOrder 1 applied to
         // originY.
         boardX = 180 - columns * cellSize2 / 2;
         boardY = 207 - (8 * cellSize2) / 2;
         scrollLimit = -((rows - 8) * cellSize2);
         if (isSelecting) {
            originY = 0;
         } else {
            originY = scrollLimit;
         }
      } else {
         boardX = 180 - columns * cellSize2 / 2;
         boardY = 207 - rows * cellSize2 / 2;
      }
      // Must run before the build loop: it zeroes cursorRow, which the loop uses as the count of
      // entries written into bonusItems.
      resetSpecialCells();
      if (game.gameMode == 4) {
         // The exit goes in index range 0..29 or 50..79 and the entry in the other band. These
         // ranges are fixed numbers and do not follow rows or columns.
         int startSide = Game.randomInt(0, 1);
         for (int pass = 0; pass < 2; pass++) {
            if (pass == 0) {
               if (startSide == 0) {
                  exitPos[0] = Game.randomInt(0, 29);
               } else {
                  exitPos[0] = Game.randomInt(50, 79);
               }
               // The exit type is picked so its single opening faces into the board. A left-column
               // cell gets 9, which only opens toward direction 3 (right). Right gets 11 (left),
               // top gets 10 (down), bottom gets 8 (up). An interior cell gets a random exit type.
               if (isLeftColumnOpen(exitPos[0])) {
                  exitPos[1] = 9;
               } else if (isRightColumnOpen(exitPos[0])) {
                  exitPos[1] = 11;
               } else if (isTopRow(exitPos[0])) {
                  exitPos[1] = 10;
               } else if (isBottomRow(exitPos[0])) {
                  exitPos[1] = 8;
               } else {
                  exitPos[1] = Game.randomInt(8, 11);
               }
            } else if (pass == 1) {
               if (startSide == 0) {
                  entryPos[0] = Game.randomInt(50, 79);
               } else {
                  entryPos[0] = Game.randomInt(0, 9);
               }
               // Entry types follow the same rule with 13/15/14/12 for left/right/top/bottom.
               if (isLeftColumnOpen(entryPos[0])) {
                  entryPos[1] = 13;
               } else if (isRightColumnOpen(entryPos[0])) {
                  entryPos[1] = 15;
               } else if (isTopRow(entryPos[0])) {
                  entryPos[1] = 14;
               } else if (isBottomRow(entryPos[0])) {
                  entryPos[1] = 12;
               } else {
                  entryPos[1] = Game.randomInt(12, 15);
               }
            }
         }
      }
      for (int row = 0; row < rows; row++) {
         for (int col = 0; col < columns; col++) {
            cells[ballsLeft][0] = levelGrid[row][col];
            int swapValue = getSpecialGridValue(row, col);
            // The mode-4 override comes after the level value is copied and before classification,
            // so the replaced type gets its attributes set below.
            if (game.gameMode == 4) {
               if (ballsLeft == exitPos[0]) {
                  cells[ballsLeft][0] = exitPos[1];
               }
               if (ballsLeft == entryPos[0]) {
                  cells[ballsLeft][0] = entryPos[1];
               }
            }
            // Attribute 19 == 3 marks a cell isMovable always rejects. The chain below can
            // overwrite it, and type 16 keeps whatever this line set.
            if (isBlock(ballsLeft) || isEmitter(ballsLeft)
                  || isReceiver(ballsLeft)
                  || isSwitch2(ballsLeft)
                  || isDirectional(ballsLeft)) {
               cells[ballsLeft][19] = 3;
            }
            if (cells[ballsLeft][0] == 24) {
               cells[ballsLeft][19] = 1;
            } else if (cells[ballsLeft][0] == 25) {
               cells[ballsLeft][19] = 2;
            } else if (cells[ballsLeft][0] == 16) {
               /* empty */
            } else if (cells[ballsLeft][0] == 85) {
               cells[ballsLeft][19] = 4;
            } else if (cells[ballsLeft][0] == 86) {
               cells[ballsLeft][19] = 5;
            } else if (cells[ballsLeft][0] == 87) {
               cells[ballsLeft][19] = 6;
            } else if (cells[ballsLeft][0] == 88) {
               cells[ballsLeft][19] = 7;
            } else if (cells[ballsLeft][0] == 89) {
               cells[ballsLeft][19] = 8;
            } else if (cells[ballsLeft][0] == 30) {
               cells[ballsLeft][0] = 1;
               cells[ballsLeft][23] = 1;
               cells[ballsLeft][19] = 3;
            } else if (cells[ballsLeft][0] == 31) {
               cells[ballsLeft][0] = 2;
               cells[ballsLeft][23] = 1;
               cells[ballsLeft][19] = 3;
            } else if (!isSpecial(ballsLeft)) {
               cells[ballsLeft][19] = 3;
            }
            if (swapValue != 0) {
               setSwapTarget(ballsLeft, swapValue);
            }
            if (isExitCell(ballsLeft)) {
               initLinks(ballsLeft);
            }
            initSpecialLinks(ballsLeft);
            // Attributes 31..34 all start at 80.
            for (int slot = 0; slot < 4; slot++) {
               cells[ballsLeft][31 + slot] = 80;
            }
            if (isSwapTile(ballsLeft)) {
               applySwap(ballsLeft);
            } else if (isHoverTile(ballsLeft)) {
               markHidden(ballsLeft);
            } else if (isSpecialTile(ballsLeft)) {
               lockCell(ballsLeft);
            } else if (isPairTile(ballsLeft)) {
               markPaired(ballsLeft);
               registerPair(ballsLeft);
            } else if (isSwitch(ballsLeft)) {
               convertToDone(ballsLeft);
            }
            setArrowDirection(ballsLeft);
            // -1 in attributes 39..42 and 50 marks "not set".
            cells[ballsLeft][39] = -1;
            cells[ballsLeft][40] = -1;
            cells[ballsLeft][41] = -1;
            cells[ballsLeft][42] = -1;
            cells[ballsLeft][50] = -1;
            clearPopup(ballsLeft);
            if (isTileCell(ballsLeft)) {
               markVisited(ballsLeft);
               fromCellType(ballsLeft);
            }
            // Types 8..11 are exits. Each exit is flagged and its index is appended to bonusItems,
            // using cursorRow as the count. bonusItems has ten rows, so an eleventh exit on one
            // board throws.
            if (cells[ballsLeft][0] >= 8
                  && cells[ballsLeft][0] <= 0xb) {
               cells[ballsLeft][7] = 1;
               bonusItems[cursorRow][0] = ballsLeft;
               cursorRow++;
            }
            // Attributes 1 and 2 get a random magnitude 0..3600 with a random sign.
            int sign = 1;
            if (Game.randomInt(0, 100) < 50) {
               sign = -1;
            }
            cells[ballsLeft][1] = sign
                  * Game.randomInt(0, 3600);
            sign = 1;
            if (Game.randomInt(0, 100) < 50) {
               sign = -1;
            }
            cells[ballsLeft][2] = sign
                  * Game.randomInt(0, 3600);
            // Pixel position of the cell's top-left corner. For example, column 3 sits at boardX +
            // 3 * 21 = boardX + 63.
            cells[ballsLeft][3] = boardX + col * cellSize2;
            cells[ballsLeft][4] = boardY + row * cellSize2;
            // Start cursor. drawOrder 1 uses the middle row, at column columns - 6 when selecting
            // or column 4 otherwise. drawOrder 2 uses the middle column, at row rows - 5 when
            // selecting or row 3 otherwise. Any other draw order uses the board centre. With 8
            // rows, "middle" means row 3.
            if (drawOrder == 1) {
               if (isSelecting) {
                  if (row == rows / 2 - 1) {
                     if (col == columns - 5 - 1) {
                        cursor = ballsLeft;
                     }
                  }
               } else if (row == rows / 2 - 1) {
                  if (col == 4) {
                     cursor = ballsLeft;
                  }
               }
            } else if (drawOrder == 2) {
               if (isSelecting) {
                  if (row == rows - 4 - 1) {
                     if (col == columns / 2 - 1) {
                        cursor = ballsLeft;
                     }
                  }
               } else if (row == 3) {
                  if (col == columns / 2 - 1) {
                     cursor = ballsLeft;
                  }
               }
            } else if (row == rows / 2 - 1) {
               if (col == columns / 2 - 1) {
                  cursor = ballsLeft;
               }
            }
            if (needsPropagation(ballsLeft)) {
               propagateLinks(ballsLeft);
            }
            ready = false;
            if (game.game.world == 4
                  || game.game.world == 7) {
               ready = true;
            }
            if (isEmitter(ballsLeft)) {
               effectCount++;
            } else if (isSwitch2(ballsLeft)) {
               effectCount += 2;
            }
            ballsLeft++;
         }
      }
      // This is a separate pass so every cell is fully built before any switch is registered.
      ballsLeft = 0;
      for (int row = 0; row < rows; row++) {
         for (int col = 0; col < columns; col++) {
            if (isSwitch2(ballsLeft)) {
               addSwitch(ballsLeft);
            }
            ballsLeft++;
         }
      }
      if (debugMode) {
         selectSprite();
         game.game.selection = 0;
      }
      // Repeats until it hits a special cell among indices 0..79. If none exists, the loop does
      // not end.
      if (animating3) {
         do {
            barX = Game.randomInt(0, 79);
            System.out.println(new StringBuffer().append("boxfield=").append(barX).toString());
         } while (!isSpecial(barX));
      }
      game.markWorldCleared();
      if (game.game.rotateMode == 1) {
         // Start each rotatable cell at a random orientation.
         for (int cell = 0; cell < cells.length; cell++) {
            // rotateCell(cell, false) returns -1 for cells that cannot rotate. Each true call
            // yields the type one step further on, so 0..3 steps are applied.
            if (rotateCell(cell, false) != -1) {
               int turns = Game.randomInt(0, 3);
               for (int turn = 0; turn < turns; turn++) {
                  cells[cell][0] = rotateCell(cell, true);
               }
            }
         }
      }
   }

   private void releaseCells() {
      cells = null;
      System.gc();
   }

   private void resetSpecialCells() {
      cursorRow = 0;
      for (int index = 0; index < bonusItems.length; index++) {
         bonusItems[index][0] = -1;
      }
   }

   /**
    * A cell is movable when it is not fixed (attribute 19 != 3) and is either a basic tile with no
    * links or a special cell.
    */
   private boolean isMovable(int cell) {
      if (cells[cell][19] == 3) {
         return false;
      }
      if (isBasicTile(cell) && !hasLinks(cell)
            || isSpecial(cell)) {
         return true;
      }
      return false;
   }

   /**
    * While keys are locked, only a fresh press counts; otherwise holding the key repeats.
    */
   private boolean isKeyDown(int key) {
      if (game.keyLocked) {
         return Input.isKeyPressed(key);
      }
      return Input.isKeyHeld(key);
   }

   private void handleInput() {
      if (Input.noKeyHeld()) {
         moveRepeat = 0;
      }
      // Key-repeat: the first frame moves, frames 2..9 of a hold are ignored, and from frame 10 on
      // it moves every frame. Releasing all keys resets the count. Keys 1/8/2/4 are
      // up/right/down/left.
      if (isKeyDown(1)) {
         moveRepeat++;
         if (moveRepeat > 1 && moveRepeat < 10) {
            return;
         }
         if (cursor - columns >= 0) {
            cursor -= columns;
            isVisibleCell(cursor);
         }
         game.handleMenuInput(2);
      } else if (isKeyDown(8)) {
         moveRepeat++;
         if (moveRepeat > 1 && moveRepeat < 10) {
            return;
         }
         // The cursor is a flat index, so right and left run on into the next or previous row
         // instead of stopping at the edge.
         if (cursor < cells.length - 1) {
            cursor++;
            isVisibleCell(cursor);
         }
         game.handleMenuInput(2);
      } else if (isKeyDown(2)) {
         moveRepeat++;
         if (moveRepeat > 1 && moveRepeat < 10) {
            return;
         }
         if (cursor + columns < cells.length) {
            cursor += columns;
            isVisibleCell(cursor);
         }
         game.handleMenuInput(2);
      } else if (isKeyDown(4)) {
         moveRepeat++;
         if (moveRepeat > 1 && moveRepeat < 10) {
            return;
         }
         if (cursor > 0) {
            cursor--;
            isVisibleCell(cursor);
         }
         game.handleMenuInput(2);
      }
      if (Input.isKeyPressed(262144)) {
         boolean dispensed = false;
         if (isMovable(cursor)) {
            cells[cursor][23] = 0;
            cells[cursor][24] = 0;
            if (!isSpecial(cursor) || isActorAttacking(cursor)) {
               if (game.gameMode != 3) {
                  // Placing a 2 on an 82, or an 82 on a 2, merges them into a crossing below, so
                  // this charge of -25 is skipped for that case. The queue's current piece is
                  // always the last slot, queue[bulletCount - 1].
                  if ((cells[cursor][0] != 82
                         || queue[bulletCount - 1][0] != 2)
                        && (cells[cursor][0] != 2
                        || queue[bulletCount - 1][0] != 82)) {
                     markReached(cursor);
                     setPipeCapacity(cursor, cellSize2 * 2 / 3);
                     cells[cursor][43] = 1;
                     bombSprite.play(0, 1, true);
                     addScore(cursor, -25, false);
                  }
                  game.handleMenuInput(5);
                  dispensed = true;
               }
            }
            // An attacking actor needs three presses. The third press resets its counters and
            // replaces the cell with the current piece.
            if (isActorAttacking(cursor)) {
               cells[cursor][47]++;
               if (cells[cursor][47] > 2) {
                  cells[cursor][47] = 0;
                  cells[cursor][48] = 0;
                  // Piece type 115 places animFrame instead of itself.
                  if (queue[bulletCount - 1][0] == 115) {
                     cells[cursor][0] = animFrame;
                  } else {
                     cells[cursor][0] = queue[bulletCount - 1][0];
                  }
                  cells[cursor][36] = 0;
                  game.handleMenuInput(5);
                  dispensed = true;
               }
            } else if (game.gameMode != 3) {
               // 82 lets flow go left/right and 2 up/down, so combining them gives 7, which opens
               // all four ways.
               if (cells[cursor][0] == 82
                     && queue[bulletCount - 1][0] == 2
                     || cells[cursor][0] == 2
                     && queue[bulletCount - 1][0] == 82) {
                  cells[cursor][0] = 7;
                  cells[cursor][36] = 0;
               } else {
                  if (queue[bulletCount - 1][0] == 115) {
                     cells[cursor][0] = animFrame;
                  } else if (queue[bulletCount - 1][0] == 55
                        || queue[bulletCount - 1][0] == 56) {
                     cells[cursor][0] = queue[bulletCount - 1][0];
                     cells[cursor][36] = 0;
                     lockCell(cursor);
                  } else if (queue[bulletCount - 1][0] == 36
                        || queue[bulletCount - 1][0] == 37
                        || queue[bulletCount - 1][0] == 38
                        || queue[bulletCount - 1][0] == 39) {
                     cells[cursor][0] = queue[bulletCount - 1][0];
                     cells[cursor][36] = 0;
                     setArrowDirection(cursor);
                  } else {
                     cells[cursor][0] = queue[bulletCount - 1][0];
                  }
                  cells[cursor][36] = 0;
               }
            } else if (isSpecial(cursor)) {
               if (queue[bulletCount - 1][0] == 36
                     || queue[bulletCount - 1][0] == 37
                     || queue[bulletCount - 1][0] == 38
                     || queue[bulletCount - 1][0] == 39) {
                  cells[cursor][0] = queue[bulletCount - 1][0];
                  cells[cursor][36] = 0;
                  setArrowDirection(cursor);
               } else {
                  if (queue[bulletCount - 1][0] == 115) {
                     cells[cursor][0] = animFrame;
                  } else {
                     cells[cursor][0] = queue[bulletCount - 1][0];
                  }
                  cells[cursor][36] = 0;
               }
               shiftQueue();
            }
            if (!dispensed) {
               game.handleMenuInput(4);
            }
            propagateFlow();
         } else {
            // On a non-movable cell, fire rotates it if rotation mode is on and the cell has no
            // links.
            if (game.game.rotateMode == 1
                  && rotateCell(cursor, false) != -1
                  && !hasLinks(cursor)) {
               cells[cursor][0] = rotateCell(cursor, true);
               propagateFlow();
            }
            if (cells[cursor][0] == 82
                  && queue[bulletCount - 1][0] == 2
                  || cells[cursor][0] == 2
                  && queue[bulletCount - 1][0] == 82) {
               cells[cursor][0] = 7;
               cells[cursor][36] = 0;
               shiftQueue();
               propagateFlow();
               game.handleMenuInput(4);
            } else {
               game.handleMenuInput(6);
            }
         }
         if (isTransformed(cursor) && !hasLinks(cursor)) {
            swapTypes(cursor);
            propagateFlow();
         }
      }
   }

   private boolean isLeftColumnOpen(int cell) {
      // Swap target 76 makes the left edge count as not open, so getNeighbor follows the swap link
      // instead of stopping.
      if (getSwapTarget(cell) == 76) {
         return false;
      }
      if (cell % columns == 0) {
         return true;
      }
      return false;
   }

   private boolean isLeftColumn(int cell) {
      if (cell % columns == 0) {
         return true;
      }
      return false;
   }

   private boolean isRightColumnOpen(int cell) {
      if (getSwapTarget(cell) == 74) {
         return false;
      }
      if (cell % columns == columns - 1) {
         return true;
      }
      return false;
   }

   private boolean isRightColumn(int cell) {
      if (cell % columns == columns - 1) {
         return true;
      }
      return false;
   }

   private boolean isTopRow(int cell) {
      if (cell / columns == 0) {
         return true;
      }
      return false;
   }

   private boolean isBottomRow(int cell) {
      if (cell / columns == rows - 1) {
         return true;
      }
      return false;
   }

   /**
    * Directions are 1 = left, 3 = right, 4 = up, 2 = down. Returns -1 when the step leaves the
    * board or the index is out of range.
    */
   private int getNeighbor(int cellIndex, int direction) {
      int nextCell = 0;
      if (cellIndex < 0 || cellIndex >= cells.length) {
         return -1;
      }
      switch (direction) {
         case 1:
            // Left and right need this explicit edge test because a flat ±1 step would otherwise
            // land on the neighbouring row. Up and down fall off the array and are caught by the
            // bounds checks.
            if (getSwapTarget(cellIndex)
                  != 100
                  && isLeftColumnOpen(cellIndex)) {
               return -1;
            }
            // Swap targets 76/74/73/75 redirect left/right/up/down to getNeighbors()[0]. Target
            // 100 on the matching edge wraps to the linked cell, [0] for columns and [1] for rows.
            if (getSwapTarget(cellIndex) == 76) {
               nextCell = getNeighbors(cellIndex)[0];
            } else if (getSwapTarget(cellIndex)
                  == 100
                  && isLeftColumnOpen(cellIndex)) {
               nextCell = getNeighbors(cellIndex)[0];
            } else {
               nextCell = cellIndex - 1;
            }
            if (nextCell >= 0) {
               return nextCell;
            }
            break;
         case 3:
            if (getSwapTarget(cellIndex)
                  != 100
                  && isRightColumnOpen(cellIndex)) {
               return -1;
            }
            if (getSwapTarget(cellIndex) == 74) {
               nextCell = getNeighbors(cellIndex)[0];
            } else if (getSwapTarget(cellIndex)
                  == 100
                  && isRightColumnOpen(cellIndex)) {
               nextCell = getNeighbors(cellIndex)[0];
            } else {
               nextCell = cellIndex + 1;
            }
            if (nextCell < cells.length) {
               return nextCell;
            }
            break;
         case 4:
            if (getSwapTarget(cellIndex) == 73) {
               nextCell = getNeighbors(cellIndex)[0];
            } else if (getSwapTarget(cellIndex)
                  == 100
                  && isTopRow(cellIndex)) {
               nextCell = getNeighbors(cellIndex)[1];
            } else {
               nextCell = cellIndex - columns;
            }
            if (nextCell >= 0) {
               return nextCell;
            }
            break;
         case 2:
            if (getSwapTarget(cellIndex) == 75) {
               nextCell = getNeighbors(cellIndex)[0];
            } else if (getSwapTarget(cellIndex)
                  == 100
                  && isBottomRow(cellIndex)) {
               nextCell = getNeighbors(cellIndex)[1];
            } else {
               nextCell = cellIndex + columns;
            }
            if (nextCell < cells.length) {
               return nextCell;
            }
            break;
         default:
            return -1;
      }
      return -1;
   }

   /**
    * Pairs 1 with 3 and 2 with 4. Any other value gives -1, which canMoveInDirection rejects.
    */
   private static int oppositeDirection(int direction) {
      switch (direction) {
         case 1:
            return 3;
         case 2:
            return 4;
         case 3:
            return 1;
         case 4:
            return 2;
         default:
            return -1;
      }
   }

   private boolean canMoveInDirection(int cell, int direction) {
      if (cell == -1 || direction == -1) {
         return false;
      }
      // A non-zero attribute 24 closes every side of the cell.
      if (cells[cell][24] != 0) {
         return false;
      }
      int type = cells[cell][0];
      switch (type) {
         // Openings per type: 1 and 82 left/right; 2 up/down; 4 right/up; 3 left/up; 6 down/left;
         // 5 right/down; 83, 84 and 7 all sides. Exits and entries open one side only: 8 and 12
         // up, 9 and 13 right, 10 and 14 down, 11 and 15 left. Unlisted types are closed.
         case 1:
            if (direction == 1 || direction == 3) {
               return true;
            }
            return false;
         case 82:
            if (direction == 1 || direction == 3) {
               return true;
            }
            return false;
         case 2:
            if (direction == 2 || direction == 4) {
               return true;
            }
            return false;
         case 4:
            if (direction == 3 || direction == 4) {
               return true;
            }
            return false;
         case 3:
            if (direction == 1 || direction == 4) {
               return true;
            }
            return false;
         case 6:
            if (direction == 2 || direction == 1) {
               return true;
            }
            return false;
         case 5:
            if (direction == 3 || direction == 2) {
               return true;
            }
            return false;
         case 83:
            if (direction == 1 || direction == 2 || direction == 3
                  || direction == 4) {
               return true;
            }
            return false;
         case 84:
            if (direction == 1 || direction == 2 || direction == 3
                  || direction == 4) {
               return true;
            }
            return false;
         case 7:
            if (direction == 1 || direction == 2 || direction == 3
                  || direction == 4) {
               return true;
            }
            return false;
         case 11:
            if (direction == 1) {
               return true;
            }
            return false;
         case 9:
            if (direction == 3) {
               return true;
            }
            return false;
         case 8:
            if (direction == 4) {
               return true;
            }
            return false;
         case 10:
            if (direction == 2) {
               return true;
            }
            return false;
         case 12:
            if (direction == 4) {
               return true;
            }
            return false;
         case 15:
            if (direction == 1) {
               return true;
            }
            return false;
         case 13:
            if (direction == 3) {
               return true;
            }
            return false;
         case 14:
            if (direction == 2) {
               return true;
            }
            return false;
      }
      return false;
   }
}
