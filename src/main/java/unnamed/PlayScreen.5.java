package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the bullet queue. Each row keeps the code in column 0, the current x and y in 1 and 2, and
 * the target x and y in 3 and 4. Slots fill from index 0 upward, and the last slot is drawn
 * highlighted.
 */
public final class PlayScreen {

	private int[][] grid;
	public GameCanvas game;
	public boolean dirty;
	private int cellSize2 = 21;
	/**
	 * The 17 codes are indexed 0 to 16, matching tileSize as the largest index addItem uses.
	 */
	public int[] itemCodes = {1,2,3,4,5,6,7,82,83,84,55,56,36,37,38,39,115};
	public int tileSize = 16;
	public boolean active;
	public boolean dirty2;
	public boolean animating;
	public boolean gameOver;
	public boolean won;
	public boolean fireHeld;
	public boolean finished2;
	public int cursorX;
	public int combo2;
	public int animFrame = 1;
	public int columns;
	public int moveCount;
	public int bulletCount = 30;//子弹上限个数
	public int[][] queue = new int[bulletCount][6];
	public int[][] bonusItems = new int[10][2];
	public int slotCount = 5;
	public int[] effectY2 = new int[slotCount];
	private String[] labels;
	public int arrowX;
	public Image[] digitImages;
	public Image[] blinkSprites;
	public Image[] bonusIcons;
	public Image[] ballImages;
	public Image[] arrowImages;
	public Image[] cloudImages;
	public Image[] bulletImages;
	public Image[] bigCellSprites;
	public Image[] ghostSprites;
	public Image[] frozenSprites;
	public Image[] explodeImages;
	public Image[] bonusSprites;
	public Image[] chooseImages;
	public Image backgroundImage;
	public Image cursorImage;	
	
	//添加item
    private void addItem(int num)
    {
        for(int i = 0; i < bulletCount; i++)
            if(queue[i][0] == 0)
            {
                // Skips the index used last time, so two neighbours never come from the same
                // index.
                if(num == combo2)
                    num++;
                // itemCodes has 17 entries, so 16 is the last valid index, and a bump past it
                // wraps to index 0.
                if(num > tileSize)
                    num = 0;
                queue[i][0] = itemCodes[num];
                // A special code is only kept while its flag is set. Otherwise it is swapped for 1
                // when muted, 2 in a network game, or a random plain code.
                if(!active && queue[i][0] == 82)
                    if(isSoundMuted())
                        queue[i][0] = 1;
                    else
                    if(isNetworkGame())
                        queue[i][0] = 2;
                    else
                        queue[i][0] = GameCanvas.randomInt(1, 7);
                if(!dirty2 && queue[i][0] == 83)
                    if(isSoundMuted())
                        queue[i][0] = 1;
                    else
                    if(isNetworkGame())
                        queue[i][0] = 2;
                    else
                        queue[i][0] = GameCanvas.randomInt(1, 7);
                if(!animating)
                {
                    if(queue[i][0] == 84)
                        if(isSoundMuted())
                            queue[i][0] = 1;
                        else
                        if(isNetworkGame())
                            queue[i][0] = 2;
                        else
                            queue[i][0] = GameCanvas.randomInt(1, 7);
                    if(queue[i][0] == 0)
                    {
                        System.out.println("44444444444444444");
                        System.out.println((new StringBuffer("i=")).append(i).toString());
                        System.out.println((new StringBuffer("item=")).append(queue[i][0]).toString());
                        System.out.println((new StringBuffer("num=")).append(num).toString());
                    }
                }
                if(!gameOver)
                {
                    if(queue[i][0] == 115)
                        if(isSoundMuted())
                            queue[i][0] = 1;
                        else
                        if(isNetworkGame())
                            queue[i][0] = 2;
                        else
                            queue[i][0] = GameCanvas.randomInt(1, 7);
                    if(queue[i][0] == 0)
                    {
                        System.out.println("555555555555555");
                        System.out.println((new StringBuffer("i=")).append(i).toString());
                        System.out.println((new StringBuffer("item=")).append(queue[i][0]).toString());
                        System.out.println((new StringBuffer("num=")).append(num).toString());
                    }
                }
                if(!won)
                {
                    if(queue[i][0] == 55 || queue[i][0] == 56)
                        if(isSoundMuted())
                            queue[i][0] = 1;
                        else
                        if(isNetworkGame())
                            queue[i][0] = 2;
                        else
                            queue[i][0] = GameCanvas.randomInt(1, 7);
                    if(queue[i][0] == 0)
                    {
                        System.out.println("6666666666666666");
                        System.out.println((new StringBuffer("i=")).append(i).toString());
                        System.out.println((new StringBuffer("item=")).append(queue[i][0]).toString());
                        System.out.println((new StringBuffer("num=")).append(num).toString());
                    }
                }
                if(!fireHeld)
                {
                    if(queue[i][0] == 36 || queue[i][0] == 37 || queue[i][0] == 38 || queue[i][0] == 39)
                        if(isSoundMuted())
                            queue[i][0] = 1;
                        else
                        if(isNetworkGame())
                            queue[i][0] = 2;
                        else
                            queue[i][0] = GameCanvas.randomInt(1, 7);
                    if(queue[i][0] == 0)
                    {
                        System.out.println("17777777777777");
                        System.out.println((new StringBuffer("i=")).append(i).toString());
                        System.out.println((new StringBuffer("item=")).append(queue[i][0]).toString());
                        System.out.println((new StringBuffer("num=")).append(num).toString());
                    }
                }
                // A code equal to the previous one is bumped by one, and anything past 7 wraps to
                // 1. So a repeated special code such as 82 becomes 1.
                if(queue[i][0] == cursorX)
                {
                    queue[i][0]++;
                    if(queue[i][0] > 7)
                        queue[i][0] = 1;
                }
                if(queue[i][0] == 0)
                {
                    System.out.println("888888888888888");
                    System.out.println((new StringBuffer("i=")).append(i).toString());
                    System.out.println((new StringBuffer("item=")).append(queue[i][0]).toString());
                    System.out.println((new StringBuffer("num=")).append(num).toString());
                }
                // The slot step is 21*3/2 = 31. Slot 25 sits at x 10 and the last slot (29) at
                // 134. Lower slots land at negative x and are never drawn.
                queue[i][3] = 10 + (i - bulletCount + 5) * (cellSize2 * 3 / 2);
                // The y target starts at 69. It drops by 3 for codes other than 3 and 4, and by 3
                // more for every code, giving 66 for codes 3 and 4 and 63 otherwise.
                queue[i][4] = 90 - cellSize2;
                //精确调整带棱角的 子弹位置
                if(queue[i][0] != 3 && queue[i][0] != 4)
                    queue[i][4] -= 3;
                if(queue[i][0] == 5 && queue[i][0] == 6)//不对呀，这两个咋不调整
                    queue[i][4] -= 3;
                queue[i][4] -= 3;//还是要调整
                // cursorX and combo2 keep the last code and its index for the duplicate checks of
                // the next call.
                cursorX = queue[i][0];
                combo2 = indexOfTileId(cursorX);
                break;
            }
    }
	
	/**
	 * Places the given code in the first empty slot with the same targets as addItem, but without
	 * flag filtering or index tracking. It still updates cursorX.
	 */
	private void pushItem(int code) {
		for (int row = 0; row < bulletCount; row++) {
			if (queue[row][0] == 0) {
				queue[row][0] = code;
				queue[row][3] = 10 + (row - bulletCount + 5) * (cellSize2 * 3 / 2);
				queue[row][4] = 90 - cellSize2;
				// 精确调整带棱角的 子弹位置
				if (queue[row][0] != 3 && queue[row][0] != 4)
					queue[row][4] -= 3;
				if (queue[row][0] == 5 && queue[row][0] == 6)
					queue[row][4] -= 3;
				queue[row][4] -= 3;
				cursorX = queue[row][0];
				break;
			}
		}
	}

	private void clearQueue() {
		for (int k = 0; k < bulletCount; k++) {
			queue[k][0] = 0;
		}
	}

	/**
	 * Shifts the codes and current positions one slot toward the end and empties slot 0. It
	 * returns the code that was in the last slot. Target columns 3 and 4 stay with the slot, so a
	 * shifted item glides from its old spot to the new slot's target.
	 */
	private int shiftQueue() {
		int num = 0;
		num = queue[bulletCount - 1][0];
		for (int k = bulletCount - 1; k > -1; k--) {
			if (k != 0) {
				queue[k][0] = queue[k - 1][0];
				queue[k][1] = queue[k - 1][1];
				queue[k][2] = queue[k - 1][2];
			} else {
				queue[k][0] = 0;
				queue[k][1] = 0;
				queue[k][2] = 0;
			}
		}

		return num;
	}

	/**
	 * Refills every slot unless gameMode is 3, then reloads the level. The fixed bullets are
	 * written after the refill, so they overwrite the random codes in the last slots. A
	 * RuntimeException is printed and swallowed, leaving the queue as far as it got.
	 */
	private void refillQueue() {
		try {
			// 重刷队列
			if (game.gameMode != 3) {
				clearQueue();
				for (int j = 0; j < bulletCount; j++) {
					addItem(GameCanvas.randomInt(0, tileSize));
				}
			}
			// 重刷关卡
			loadLevel(grid);
			
			// 固定关卡子弹
			if (game.game.race == 1 && game.game.levelIndex == 0)
				queue[bulletCount - 1][0] = 115;
			else if (game.game.race == 0 && game.game.levelIndex == 0) {
				queue[bulletCount - 1][0] = 1;
				queue[bulletCount - 2][0] = 6;
			}
		} catch (RuntimeException runtimeexception) {
			runtimeexception.printStackTrace();
		}
	}

	/**
	 * 绘子弹
	 * 
	 * @param g
	 */
	private void paintQueue(Graphics g) {
		if (finished2)
			return;

		for (int k = 0; k < bulletCount; k++) {
			if (queue[k][0] > 0) {
				// Only the last five slots are drawn. The last one gets state 100, which adds the
				// selection background and the blink.
				if (k >= bulletCount - 5) {
					if (k == bulletCount - 1) {

						drawCell(g, queue[k][0], queue[k][1], queue[k][2],
								100, true);
						drawCellSprite(g, queue[k][0], -1, queue[k][1], queue[k][2],
								100);
					} else {

						drawCell(g, queue[k][0], queue[k][1], queue[k][2], 0,
								true);
						drawCellSprite(g, queue[k][0], -1, queue[k][1], queue[k][2],
								0);
					}
				}
			} else if (queue[k][0] == 0) {
				// Empty slots are refilled while painting, except in gameMode 3, so the queue tops
				// itself up every frame.
				if (game.gameMode != 3) {
					addItem(GameCanvas.randomInt(0, tileSize));
				}
			}
			if (queue[k][1] != queue[k][3]) {
				// Each frame moves half the remaining gap. For example, x going from 10 toward 134
				// steps through 72, 103, 118, 126, 130, 132 and 133, then snaps to 134.
				queue[k][1] += (queue[k][3] - queue[k][1]) / 2;
				// A gap of 1 halves to 0 in integer division, so without this snap the item would
				// stop one pixel short.
				if (Math.abs(queue[k][3] - queue[k][1]) <= 1)
					queue[k][1] = queue[k][3];
			}
			if (queue[k][2] != queue[k][4]) {
				queue[k][2] += (queue[k][4] - queue[k][2]) / 2;
				if (Math.abs(queue[k][4] - queue[k][2]) <= 1)
					queue[k][2] = queue[k][4];
			}
		}

		// Resets the clip to the full 360x360 area for whatever is painted next.
		g.setClip(0, 0, 360, 360);
	}

	/**
	 * 绘itemDraw
	 * 
	 * @param g
	 * @param item
	 * @param x
	 * @param y
	 */
	private void drawItem(Graphics g, int item, int x, int y, int num) {
		int i2 = ((bulletImages[2]).getHeight()) / 2;
		x += (cellSize2 / 2);
		y += (cellSize2 / 2);
		switch (item) {
		case 1:
			g.drawImage(digitImages[8], x, y, Graphics.HCENTER | Graphics.VCENTER);
			if (num == 100) {
				// frameCounter % 10 > 5 holds for 6 to 9, so the blink overlay shows 4 frames out
				// of every 10.
				if (game.frameCounter % 10 > 5)
					g.drawImage(blinkSprites[8], x, y, Graphics.HCENTER
							| Graphics.VCENTER);
			}
			break;
		case 2:
			g.drawImage(digitImages[9], x, y-i2+2, Graphics.HCENTER | Graphics.VCENTER);
			if (num == 100) {
				if (game.frameCounter % 10 > 5)
					g.drawImage(blinkSprites[9], x, y-i2+2, Graphics.HCENTER
							| Graphics.VCENTER);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 绘picDraw
	 * 
	 * @param g
	 * @param item
	 * @param i
	 * @param j
	 * @param state
	 */
	private void drawCell(Graphics g, int item, int i, int j, int state, boolean engIsNew) {

		int i2 = ((bulletImages[2]).getHeight()) / 2;
		//添加子弹背景
		if (state != 0 && state != 1 && state != 2) {
			if (game.game.controlState != 1 && game.keyLocked) {
				if (game.game.controlState == 2)
					g.drawImage(chooseImages[1], i, j, 0);
			} else {
				g.drawImage(chooseImages[0], i, j, 0);
			}
		}
		// j2 is the bottom edge of the cell, taken before j moves to the centre.
		int j2 = j + cellSize2;
		j += (cellSize2 / 2);
		i += (cellSize2 / 2);

		switch (item) {
		case 1:
			g.drawImage(digitImages[1], i, j, Graphics.HCENTER | Graphics.VCENTER);
			if (state == 100) {
				if (game.frameCounter % 10 > 5)
					g.drawImage(blinkSprites[1], i, j, Graphics.HCENTER
							| Graphics.VCENTER);
			}
			break;
		case 2:
			
			g.drawImage(digitImages[2], i, j - i2 + 1, Graphics.HCENTER | Graphics.VCENTER);
			if (state == 100) {
				if (game.frameCounter % 10 > 5)
					g.drawImage(blinkSprites[2], i, j - i2 + 1, Graphics.HCENTER
							| Graphics.VCENTER);
			}
			break;
		case 3:
			
			g.drawImage(digitImages[3], i + (0), j - i2 + 1, Graphics.HCENTER
					| Graphics.VCENTER);
			if (state == 100) {
				if (game.frameCounter % 10 > 5)
					g.drawImage(blinkSprites[3], i + (0), j - i2 + 1,
							Graphics.HCENTER | Graphics.VCENTER);
			}
			break;
		case 4:
			g.drawImage(digitImages[4], i, j - i2 + 1, Graphics.HCENTER | Graphics.VCENTER);
			if (state == 100) {
				if (game.frameCounter % 10 > 5)
					g.drawImage(blinkSprites[4], i, j - i2 + 1, Graphics.HCENTER
							| Graphics.VCENTER);
			}
			break;
		case 5:
			g.drawImage(digitImages[5], i, j+1, Graphics.HCENTER | Graphics.VCENTER);
			if (state == 100) {
				if (game.frameCounter % 10 > 5)
					g.drawImage(blinkSprites[5], i, j+1, Graphics.HCENTER
							| Graphics.VCENTER);
			}
			break;
		case 6:

			g.drawImage(digitImages[6], i - 1 + (0), j +1 -(0),
					Graphics.HCENTER | Graphics.VCENTER);
			if (state == 100) {
				if (game.frameCounter % 10 > 5)
					g.drawImage(blinkSprites[6], i - 1, j + 1,
							Graphics.HCENTER | Graphics.VCENTER);
			}
			break;
		case 7:
			g.drawImage(digitImages[2], i, j - i2, Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(digitImages[7], i + 1 + (0), j - 4, Graphics.HCENTER
					| Graphics.VCENTER);
			if (state == 100) {
				if (game.frameCounter % 10 > 5) {
					g.drawImage(blinkSprites[2], i, j - i2, Graphics.HCENTER
							| Graphics.VCENTER);
					g.drawImage(blinkSprites[7], i + 1 + (0), j - 4,
							Graphics.HCENTER | Graphics.VCENTER);
				}
			}
			break;
		case 8:
			g.drawImage(bonusIcons[1], i, j, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 9:
			g.drawImage(bonusIcons[2], i, j, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 10:
			g.drawImage(bonusIcons[3], i, j, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 11:
			g.drawImage(bonusIcons[4], i, j, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 12:
			// 17 is HCENTER|TOP, so the image is anchored by its top centre above the cell.
			g.drawImage(ballImages[1], i, j - (cellSize2 / 2) - i2, 17);
			break;
		case 13:
			// 6 is VCENTER|LEFT, so the image is anchored at the cell's left edge.
			g.drawImage(ballImages[2], i - (cellSize2 / 2), j, 6);
			break;
		case 14:
			// 33 is HCENTER|BOTTOM, so the image is anchored by its bottom centre below the cell's
			// bottom edge.
			g.drawImage(ballImages[3], i, j2 + i2, 33);
			break;
		case 15:
			g.drawImage(ballImages[4], i - (cellSize2 / 2), j, 6);
			break;
		case 26:
		case 32:
			g.drawImage(arrowImages[1], i, j - 2, Graphics.HCENTER
					| Graphics.VCENTER);
			break;
		case 27:
		case 33:
			g.drawImage(arrowImages[2], i + 1, j, Graphics.HCENTER
					| Graphics.VCENTER);
			break;
		case 28:
		case 34:
			g.drawImage(arrowImages[3], i, j, Graphics.HCENTER
					| Graphics.VCENTER);
			break;
		case 29:
		case 35:
			g.drawImage(arrowImages[4], i - 1, j, Graphics.HCENTER
					| Graphics.VCENTER);
			break;
		case 36:
			g.drawImage(digitImages[1], i, j, Graphics.HCENTER | Graphics.VCENTER);
			if (state == 100) {
				if (game.frameCounter % 10 > 5)
					g.drawImage(blinkSprites[1], i, j, Graphics.HCENTER
							| Graphics.VCENTER);
			}
			drawArrowMark(g, i, j, 1);
			break;
		case 37:
			g.drawImage(digitImages[1], i, j, Graphics.HCENTER | Graphics.VCENTER);
			if (state == 100) {
				if (game.frameCounter % 10 > 5)
					g.drawImage(blinkSprites[1], i, j, Graphics.HCENTER
							| Graphics.VCENTER);
			}
			drawArrowMark(g, i, j, 2);
			break;
		case 38:
			g.drawImage(digitImages[2], i, j - i2+1, Graphics.HCENTER
					| Graphics.VCENTER);
			if (state == 100) {
				if (game.frameCounter % 10 > 5)
					g.drawImage(blinkSprites[2], i, j - i2+1, Graphics.HCENTER
							| Graphics.VCENTER);
			}
			drawArrowMark(g, i, j, 3);
			break;
		case 39:
			g.drawImage(digitImages[2], i, j - i2+1, Graphics.HCENTER
					| Graphics.VCENTER);
			if (state == 100) {
				if (game.frameCounter % 10 > 5)
					g.drawImage(blinkSprites[2], i, j - i2+1, Graphics.HCENTER
							| Graphics.VCENTER);
			}
			drawArrowMark(g, i, j, 4);
			break;
		case 55:
			g.drawImage(digitImages[8], i+1, j, Graphics.HCENTER | Graphics.VCENTER);
			if (state == 100) {
				if (game.frameCounter % 10 > 5)
					g.drawImage(blinkSprites[8], i+1, j, Graphics.HCENTER
							| Graphics.VCENTER);
			}
			break;
		case 56:
			g.drawImage(digitImages[9], i, j - i2+1, Graphics.HCENTER
					| Graphics.VCENTER);
			if (state == 100) {
				if (game.frameCounter % 10 > 5)
					g.drawImage(blinkSprites[9], i, j - i2+1,
							Graphics.HCENTER | Graphics.VCENTER);
			}
			break;
		case 82:

			g.drawImage(digitImages[7], i+1 + (0), j - i2, Graphics.HCENTER
					| Graphics.VCENTER);
			if (state == 100) {
				if (game.frameCounter % 10 > 5)
					g.drawImage(blinkSprites[7], i+1 + (0), j - 4,
							Graphics.HCENTER | Graphics.VCENTER);
			}
			break;
		case 83:
			
			g.drawImage(digitImages[6], i-1 + (0), j+1, Graphics.HCENTER
					| Graphics.VCENTER);
			g.drawImage(digitImages[4], i, j - i2, Graphics.HCENTER
					| Graphics.VCENTER);
			if (state == 100) {
				if (game.frameCounter % 10 > 5){
					g.drawImage(blinkSprites[6], i-1, j + 1, Graphics.HCENTER
							| Graphics.VCENTER);
					g.drawImage(blinkSprites[4], i, j - i2, Graphics.HCENTER
							| Graphics.VCENTER);
				}
			}
			break;
		case 84:
			
			g.drawImage(digitImages[5], i, j+1, Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(digitImages[3], i + (0), j - i2+1, Graphics.HCENTER
					| Graphics.VCENTER);
			if (state == 100) {
				if (game.frameCounter % 10 > 5){
					g.drawImage(blinkSprites[5], i, j + 1, Graphics.HCENTER
							| Graphics.VCENTER);
					g.drawImage(blinkSprites[3], i + (0), j - i2+1,
							Graphics.HCENTER | Graphics.VCENTER);
				}
			}
			break;
		case 115:
				// Without engIsNew, the cell cycles through codes 1 to 7, advancing only on frames
				// where throttleReset is set. The recursive call always passes 1 to 7, never 115,
				// so it cannot recurse again. The coordinates go back to the corner because
				// drawCell recentres them.
				if (engIsNew) {
					g.drawImage(cursorImage, i, j , Graphics.HCENTER
							| Graphics.VCENTER);
				} 
				else {
					// 依次轮换显示 1~7 号子弹
					if (game.throttleReset) {
						animFrame++;
					}
					if (animFrame > 7) {
						animFrame = 1;

					}
					drawCell(g, animFrame, i - (cellSize2 / 2), j - (cellSize2 / 2), state, false);
					drawCellSprite(g, animFrame, -1, i - (cellSize2 / 2), j - (cellSize2 / 2), 0);
				}
			break;
		}
	}

	/**
	 * Maps codes 1 to 4 to frames 8 to 11; any other code gives -1.
	 */
	private static int getBonusFrame(int item) {
		switch (item) {
		case 1:
			return 8;
		case 2:
			return 9;
		case 3:
			return 10;
		case 4:
			return 11;
		}
		return -1;
	}

	/**
	 * 绘drawSprite
	 * 
	 * @param g
	 * @param item
	 * @param side
	 * @param x
	 * @param y
	 * @param anchor
	 */
	private void drawSprite(Graphics g, int item, int side, int x, int y,
			int anchor) {
		Image[] frameimg = null;
		int k = 0;
		int l = 0;
		// Side 1 or 3 uses frame 0, side 2 frame 2 and side 4 frame 1; any other side falls back
		// to frame 0.
		if (side == 1 || side == 3)
			k = 0;
		else if (side == 2)
			k = 2;
		else if (side == 4)
			k = 1;
		// The link value picks the sprite set. An item of -1, an unmarked item, or a link outside
		// 77 to 81 uses bulletImages.
		if (item != -1 && isMarked(item)) {
			l = getSideLink(item, side);
			if (l == 80) {
				frameimg = bigCellSprites;
			} else if (l == 79) {
				frameimg = ghostSprites;
			} else if (l == 78) {
				frameimg = frozenSprites;
			} else if (l == 77) {
				frameimg = explodeImages;
			} else if (l == 81) {
				frameimg = bonusSprites;
			} else {
				frameimg = bulletImages;
			}

		} else {
			frameimg = bulletImages;
		}
		if (frameimg != null)
			g.drawImage(frameimg[k], x, y, anchor);
	}

}
