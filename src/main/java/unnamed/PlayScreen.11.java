package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game board: loads levels from .lang resources and keeps the per-cell state and the links between cells.
public final class PlayScreen
{
	public static final int DIRECTION_DOWN = 2;
	public static final int DIRECTION_LEFT = 4;
	public static final int DIRECTION_RIGHT = 3;
	public static final int DIRECTION_UP = 1;
	private static final int INDEX_DIR_DOWN = 29;
	private static final int INDEX_DIR_LEFT = 30;
	private static final int INDEX_DIR_RIGHT = 28;
	private static final int INDEX_DIR_UP = 27;
	private static final int INDEX_HOLD_TARGET = 27;
	private static final int INDEX_HOLD_VALUE = 26;
	private static final int INDEX_LINK_MARK = 49;
	private static final int INDEX_ROTATE_FLAG = 24;
	private static final int INDEX_STATE = 23;
	private static final int INDEX_TYPE = 0;
	private static final int INDEX_VISITED_FLAG = 53;
	private static final int STATUS_FIRED = 7;
	private static final int STATUS_SWITCH = 57;
	private static final int STATUS_SWITCH2 = 58;
	private static final int TOKEN_EXIT = 114;
	private static final int TOKEN_TYPE_1 = 101;
	private static final int TOKEN_TYPE_10 = 110;
	private static final int TOKEN_TYPE_11 = 111;
	private static final int TOKEN_TYPE_12 = 112;
	private static final int TOKEN_TYPE_13 = 113;
	private static final int TOKEN_TYPE_2 = 102;
	private static final int TOKEN_TYPE_3 = 103;
	private static final int TOKEN_TYPE_4 = 104;
	private static final int TOKEN_TYPE_5 = 105;
	private static final int TOKEN_TYPE_6 = 106;
	private static final int TOKEN_TYPE_7 = 107;
	private static final int TOKEN_TYPE_8 = 108;
	private static final int TOKEN_TYPE_9 = 109;

	public Game game;
	public int cellCount;
	private int[][] grid;
	private int[][] grid2;
	public boolean paused;
	public boolean finished;
	public int cellSize = 16;
	public boolean active;
	public boolean dirty2;
	public boolean animating;
	public boolean gameOver;
	public boolean won;
	public boolean fireHeld;
	public boolean finished2;
	public int animFrame = 1;
	public int originX;
	public int columns;
	public int rows;
	public int barX;
	public int cursorRow;
	public boolean isSelecting;
	public int[][] cells;
	public int bulletCount = 30;
	/**
	 * Ten bonus entries; column 1 holds the start times read from "startTime:".
	 */
	public int[][] bonusItems = new int[10][2];
	public int arrowX;
	public int arrowY;
	public boolean boss;
	public int energy;
	public int timer;
	public int cooldown = 20;
	public int moveCount;
	private String[] labels;
	public int bombCount;
	public boolean animating3;
	public int ballsLeft;
	public int barY;
	public int waitTimer;
	public int levelReady;
	public static boolean debugMode;
	public int bonusCount;
	public int[] fireTimes;
	public int fireCount;
	public Image[] bgImages;
	public Image[] cloudImages;
	public Image[] bulletImages;
	public Image[] bonusSprites;
	public Image[] bannerImages;
	public Image[] brokenImages;
	public Image[] edgeImages;
	public Image[] barImages;
	public Image markerImage;
	public Image bgImage2;
	public Image shadowImage;
	public Assets arrowSprite;
	public int drawOrder;
	public boolean enabled;
	public int currentSide;
	public static int MODE_SINGLE = 1;
	public static int MODE_DOUBLE = 2;
	public int colorStep;
	public boolean finishFlag;
	public int finishTimer;
	public String pressM = "pressM";
	public int[] scoreThresholds;

	// Claim slots start at index 38 of a cell's record.
	private boolean claimCell(int cell, int slot) {
        // A board that is not enabled never claims. The slot is stored at 38 + slot. Only a free
        // (0) slot is claimed, and it is marked -2, which is what isClaimed tests.
        if (!enabled) {
            return false;
        }
        slot += 38;
        if (cells[cell][slot] == 0) {
            cells[cell][slot] = -2;
            return true;
        }
        return false;
    }

	private boolean isClaimed(int cell, int slot) {
		slot += 38;
		if (cells[cell][slot] == -2) {
			return true;
		}
		return false;
	}

	private boolean isSwitch(int cell) {
		int type;
		if ((type = cells[cell][INDEX_TYPE]) != STATUS_SWITCH && type != STATUS_SWITCH2) {
			return false;
		}
		return true;
	}

	private boolean isDone(int cell) {
		// A cell is done once its state is STATUS_FIRED, which convertToDone sets.
		if (cells[cell][INDEX_STATE] == STATUS_FIRED) {
			return true;
		}
		return false;
	}

	/**
	 * The type drops by 56, so the switch types 57 and 58 become 1 and 2.
	 */
	private void convertToDone(int cell) {
		cells[cell][INDEX_STATE] = STATUS_FIRED;
		cells[cell][INDEX_TYPE] -= 56;

	}

	private void drawMarker(Graphics graphics, int cell) {
        int x = getCenterX(cell);
        int y = getCenterY(cell);

        if (cells[cell][INDEX_TYPE] == DIRECTION_DOWN) {
            y -= 3;
        }

        // Anchor 3 is HCENTER | VCENTER. Cells of type 2 draw the marker 3 pixels higher.
        graphics.drawImage(markerImage, x, y, 3);
    }

	/**
	 * The stream holds a short count, then that many modified-UTF strings. On IOException the
	 * result is null or partly filled with nulls.
	 */
	private String[] readStringArray(String path) {
		String[] result = null;
		try {
			DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));
			int index = 0;
			short count;
			result = new String[count = stream.readShort()];
			for (int k = 0; k < count; k++) {
				result[k] = stream.readUTF();
			}
			stream.close();
		} catch (IOException e) {
			IOException ex = e;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The path depends on the mode; for example, mode 1 with chapter 0 and stage 2 gives
	 * "/world/w1-3.lang". labels is cleared before gc so the old array can be collected. A
	 * RuntimeException leaves the board as parsed so far.
	 */
	private void loadLangFile() {
        try {
            labels = null;
            System.gc();
            String path = null;

            if (game.gameMode == 1) {
                path = new StringBuffer().append("/world/w").append(game.state.chapter + 1).append("-").append(game.state.stage + 1).append(".lang").toString();
            } else if (game.gameMode == 2) {
                path = new StringBuffer().append("/arcad/a").append(game.state.arcade + 1).append(".lang").toString();
            } else if (game.gameMode == 4) {
                path = "/classic/c1-1.lang";
            } else if (game.gameMode == 3) {
                path = new StringBuffer().append("/bonus/b").append(game.state.bonus + 1).append(".lang").toString();
            }
            labels = readStringArray(path);
            parseLevel(labels);
            labels = null;
            return;
        } catch (RuntimeException e) {
            RuntimeException ex = e;
            e.printStackTrace();
            return;
        }
    }

	/**
	 * Two passes run here. The first scans for keys; the second reads grid rows from the recorded
	 * layer offsets, so layer blocks may sit anywhere in the file. A NumberFormatException stops
	 * parsing and keeps the fields set so far.
	 */
	private void parseLevel(String[] lines) {
		try {
			int width = 0;
			int height = 0;
			isSelecting = false;
			int[][] parsed = (int[][]) null;
			Object placeholder1 = null;
			Object placeholder2 = null;
			Object placeholder3 = null;
			int layer1Start = 0;
			int layer2Start = 0;
			int layer3Start = 0;
			int layer4Start = 0;
			
			for (int k = 0; k < lines.length; k++) {
				// Keys are matched literally against the level files, spelling included. Keys
				// tested with equals take their value from the next line. Keys tested with
				// startsWith carry it at the end of the same line.
				if (lines[k].equals("widht:")) {
					width = Integer.parseInt(lines[k + 1]);
				} else if (lines[k].equals("height:")) {
					// Width must already be read, because the grid is sized and columns set here.
					// drawOrder becomes 1 for more than 10 columns, else 2 for more than 8 rows,
					// else it keeps its previous value.
					height = Integer.parseInt(lines[k + 1]);
					rows = height;
					this.columns = width;
					parsed = new int[height][width];

					if (this.columns > 10) {
						drawOrder = 1;
					} else if (rows > 8) {
						drawOrder = 2;
					}
				} else if (lines[k].equals("toward:")) {
					// This only takes effect when an earlier size line set drawOrder.
					if (drawOrder != 0 && lines[k + 1].equals("1") && game.state.arcade != 13) {
						isSelecting = true;
					}
				} else if (lines[k].startsWith("mission:")) {
					if (game.gameMode == 2) {
						if (lines[k].endsWith("1")) {
							game.state.chapter = 1;
						} else if (lines[k].endsWith("2")) {
							game.state.chapter = 1;
						} else if (lines[k].endsWith("3")) {
							game.state.chapter = 2;
						} else if (lines[k].endsWith("4")) {
							game.state.chapter = 3;
						} else if (lines[k].endsWith("5")) {
							game.state.chapter = 4;
						} else if (lines[k].endsWith("6")) {
							game.state.chapter = 5;
						} else if (lines[k].endsWith("7")) {
							game.state.chapter = 6;
						}
					} else if (game.gameMode == 4) {
						game.state.chapter = Game.randomInt(0, 5);
					}
				} else if (lines[k].startsWith("star3:")) {
					scoreThresholds[0] = Integer.parseInt(lines[k + 1]);
				} else if (lines[k].startsWith("start2:")) {
					scoreThresholds[1] = Integer.parseInt(lines[k + 1]);
				} else if (lines[k].startsWith("start3:")) {
					scoreThresholds[2] = Integer.parseInt(lines[k + 1]);
				} else if (lines[k].startsWith("random:")) {
					if (lines[k].endsWith("no")) {
						gameOver = false;
					} else {
						gameOver = true;
					}
				} else if (lines[k].startsWith("corss:")) {
					if (lines[k].endsWith("no")) {
						dirty2 = false;
						animating = false;
					} else {
						dirty2 = true;
						animating = true;
					}
				} else if (lines[k].startsWith("single:")) {
					if (lines[k].endsWith("no")) {
						fireHeld = false;
					} else {
						fireHeld = true;
					}
				} else if (lines[k].startsWith("brige:")) {
					if (lines[k].endsWith("no")) {
						active = false;
					} else {
						active = true;
					}
				} else if (lines[k].startsWith("nopiple:")) {
					if (lines[k].endsWith("yes")) {
						finished2 = true;
					}
				} else if (lines[k].startsWith("slow:")) {
					if (lines[k].endsWith("no")) {
						won = false;
					} else {
						won = true;
					}
				} else if (lines[k].startsWith("teach:")) {
					// debugMode is static and survives between boards. With "yes" and the intro
					// already seen, it keeps its previous value. "teach:" must come before "hand:"
					// for the hand times to load.
					if (lines[k].endsWith("yes")) {
						if (!game.introSeen) {
							debugMode = true;
						}
					} else {
						debugMode = false;
					}
				} else if (lines[k].equals("hand:")) {
					if (debugMode) {
						fireCount = 0;
						fireTimes = game.parseCsv(lines[k + 1]);
					}
				} else if (lines[k].startsWith("boss:")) {
					if (lines[k].endsWith("yes")) {
						boss = true;
					}
				} else if (lines[k].startsWith("boxmission:")) {
					if (lines[k].endsWith("yes")) {
						animating3 = true;
						barY = Integer.parseInt(lines[k + 1]);
					}
				} else if (lines[k].equals("winMode:")) {
					if (lines[k + 1].equals("2")) {
						currentSide = MODE_DOUBLE;
					} else {
						currentSide = MODE_SINGLE;
					}
				} else if (lines[k].equals("winStep:")) {
					colorStep = Integer.parseInt(lines[k + 1]);
					colorStep += game.winBonus;
				} else if (lines[k].startsWith("timeLimt:")) {
					// finishFlag is only set here, never cleared. Once it is true, the next line
					// is parsed as the timer on later "timeLimt:" lines too.
					if (lines[k].endsWith("yes")) {
						finishFlag = true;
					}
					if (finishFlag) {
						finishTimer = Integer.parseInt(lines[k + 1]);
					}
				} else if (lines[k].equals("startTime:")) {
					// bonusItems has 10 rows. A longer list throws after filling them, and that
					// exception is caught here.
					try {
						int[] times = game.parseCsv(lines[k + 1]);
						for (int x = 0; x < times.length; x++) {
							bonusItems[x][1] = times[x];
						}
					} catch (Exception e) {
						Exception ex = e;
						e.printStackTrace();
					}
				} else if (lines[k].equals("layer1:")) {
					layer1Start = k + 1;
				} else if (lines[k].equals("layer2:")) {
					layer2Start = k + 1;
				} else if (lines[k].equals("layer3:")) {
					layer3Start = k + 1;
				} else if (lines[k].equals("layer4:")) {
					layer4Start = k + 1;
				}
			}
			for (int k = 0; k < height; k++) {
				parsed[k] = game.parseRow(lines[layer1Start + k]);
			}
			this.grid = parsed;
			// In mode 3, layer2 and layer3 only overlay cells whose code is 101..113, converted by
			// toCellType. Other codes leave the base grid cell untouched.
			if (game.gameMode == 3) {
				if (!lines[layer2Start].equals("null")) {
					int[][] layer2 = new int[height][width];
					for (int k = 0; k < height; k++) {
						layer2[k] = game.parseRow(lines[layer2Start + k]);
					}
					for (int k = 0; k < layer2.length; k++) {
						for (int x = 0; x < layer2[0].length; x++) {
							if (isTileCode(layer2[k][x])) {
								layer2[k][x] = toCellType(layer2[k][x]);
								this.grid[k][x] = layer2[k][x];
							}
						}
					}
				}
				int[] itemIds = new int[bulletCount];
				for (int k = 0; k < bulletCount; k++) {
					itemIds[k] = -1;
				}
				int k = 0;
				if (!lines[layer3Start].equals("null")) {
					int[][] layer3 = new int[height][width];
					for (int x = 0; x < height; x++) {
						layer3[x] = game.parseRow(lines[layer3Start + x]);
					}
					// On a fresh start, layer3 tile codes are queued in row-major order. The queue
					// is then topped up with type 1 to bulletCount entries and shifted once per
					// filler. For example, 4 items out of 30 give 26 fillers pushed, then 26
					// shifts.
					if (game.state.fresh == 0) {
						clearQueue();
						for (int x = 0; x < layer3.length; x++) {
							for (int y = 0; y < layer3[0].length; y++) {
								if (isTileCode(layer3[x][y])) {
									itemIds[k] = toCellType(layer3[x][y]);
									System.out.println(new StringBuffer().append("item=").append(itemIds[k]).toString());
									pushItem(itemIds[k]);
									k++;
								}
							}
						}
						int remaining = bulletCount - k;
						System.out.println(new StringBuffer().append("no=").append(remaining).toString());
						for (int y = 0; y < remaining; y++) {
							pushItem(1);
						}
						for (int y = 0; y < remaining; y++) {
							shiftQueue();
						}
					} else {
						for (int x = 0; x < layer3.length; x++) {
							for (int y = 0; y < layer3[0].length; y++) {
								if (isTileCode(layer3[x][y])) {
									layer3[x][y] = toCellType(layer3[x][y]);
									this.grid[x][y] = layer3[x][y];
								}
							}
						}
					}
				}
				grid2 = (int[][]) null;
				if (!lines[layer4Start].equals("null")) {
					int[][] layer4 = new int[height][width];
					for (int x = 0; x < height; x++) {
						layer4[x] = game.parseRow(lines[layer4Start + x]);
					}
					grid2 = layer4;
				}
				return;
			}
			// Outside mode 3, layer2 is kept raw as grid2 with no code conversion.
			grid2 = (int[][]) null;
			if (lines[layer2Start].equals("null")) {
				return;
			}
			int[][] layer2 = new int[height][width];
			for (int k = 0; k < height; k++) {
				layer2[k] = game.parseRow(lines[layer2Start + k]);
			}
			grid2 = layer2;
		} catch (NumberFormatException e) {
			NumberFormatException ex = e;
			e.printStackTrace();
		}
	}

	private static boolean isTileCode(int code) {
		if (code >= TOKEN_TYPE_1 && code <= TOKEN_TYPE_13) {
			return true;
		}
		return false;
	}

	private boolean isTileCell(int cell) {
		int type;
		if ((type = cells[cell][INDEX_TYPE]) >= TOKEN_TYPE_1 && type <= TOKEN_TYPE_13) {
			return true;
		}
		return false;
	}

	private void markVisited(int cell) {
		cells[cell][INDEX_VISITED_FLAG] = 1;
	}

	/**
	 * Returns the next type in the cycle 1<->2, 3->4->5->6->3 or 83<->84, or -1 if the type does
	 * not rotate. The caller stores the result. For clockwise turns of types 1 and 2 the rotate
	 * flag is remapped too: type 1 maps 1->3 and 2->4, type 2 maps 3->2 and 4->1.
	 */
	private int rotateCell(int cell, boolean clockwise) {
        int type = cells[cell][INDEX_TYPE];
        int state = cells[cell][INDEX_ROTATE_FLAG];

        switch (type) {
            case 1:
                if (clockwise) {
                    if (state == 1) {
                        cells[cell][INDEX_ROTATE_FLAG] = 3;
                    } else if (state == 2) {
                        cells[cell][INDEX_ROTATE_FLAG] = 4;
                    }
                }
                return 2;
            case 2:
                if (clockwise) {
                    if (state == 3) {
                        cells[cell][INDEX_ROTATE_FLAG] = 2;
                    } else if (state == 4) {
                        cells[cell][INDEX_ROTATE_FLAG] = 1;
                    }
                }
                return 1;
            case 3:
                return 4;
            case 4:
                return 5;
            case 5:
                return 6;
            case 6:
                return 3;
            case 83:
                return 84;
            case 84:
                return 83;
            default:
                return -1;
        }
    }

	/**
	 * 101..107 become 1..7, 108..111 become 36..39, and 112 and 113 become 83 and 84. Any other
	 * code is returned as is.
	 */
	private static int toCellType(int code) {
		switch (code) {
		case TOKEN_TYPE_1:
			code = 1;
			break;
		case TOKEN_TYPE_2:
			code = 2;
			break;
		case TOKEN_TYPE_3:
			code = 3;
			break;
		case TOKEN_TYPE_4:
			code = 4;
			break;
		case TOKEN_TYPE_5:
			code = 5;
			break;
		case TOKEN_TYPE_6:
			code = 6;
			break;
		case TOKEN_TYPE_7:
			code = 7;
			break;
		case TOKEN_TYPE_8:
			code = 36;
			break;
		case TOKEN_TYPE_9:
			code = 37;
			break;
		case TOKEN_TYPE_10:
			code = 38;
			break;
		case TOKEN_TYPE_11:
			code = 39;
			break;
		case TOKEN_TYPE_12:
			code = 83;
			break;
		case TOKEN_TYPE_13:
			code = 84;
			break;
		default:
			break;
		}
		return code;
	}

	/**
	 * This rewrites the cell's own type from a tile code. TOKEN_TYPE_12 maps to 82 here but to 83
	 * in toCellType. Types outside 101..113 are left unchanged.
	 */
	private void fromCellType(int cell) {
		int type;
		switch (type = cells[cell][INDEX_TYPE]) {
		case TOKEN_TYPE_1:
			cells[cell][INDEX_TYPE] = 1;
			return;
		case TOKEN_TYPE_2:
			cells[cell][INDEX_TYPE] = 2;
			return;
		case TOKEN_TYPE_3:
			cells[cell][INDEX_TYPE] = 3;
			return;
		case TOKEN_TYPE_4:
			cells[cell][INDEX_TYPE] = 4;
			return;
		case TOKEN_TYPE_5:
			cells[cell][INDEX_TYPE] = 5;
			return;
		case TOKEN_TYPE_6:
			cells[cell][INDEX_TYPE] = 6;
			return;
		case TOKEN_TYPE_7:
			cells[cell][INDEX_TYPE] = 7;
			return;
		case TOKEN_TYPE_8:
			cells[cell][INDEX_TYPE] = 36;
			return;
		case TOKEN_TYPE_9:
			cells[cell][INDEX_TYPE] = 37;
			return;
		case TOKEN_TYPE_10:
			cells[cell][INDEX_TYPE] = 38;
			return;
		case TOKEN_TYPE_11:
			cells[cell][INDEX_TYPE] = 39;
			break;
		case TOKEN_TYPE_12:
			cells[cell][INDEX_TYPE] = 82;
			return;
		case TOKEN_TYPE_13:
			cells[cell][INDEX_TYPE] = 84;
			return;
		default:
			break;
		}
	}

	/**
	 * The path is name + (chapter + 1) + ".png"; for example, chapter 2 gives name + "3.png".
	 * Returns null on IOException.
	 */
	private Image loadImage(String name) { 
		Image image = null;
		try {
			image = Image.createImage(
					new StringBuffer().append(name).append(game.state.chapter + 1).append(".png").toString());
		} catch (IOException e) {
			IOException ex = e;
			e.printStackTrace();
		}
		return image;
	}

	private boolean isExitCell(int cell) {
		int value;
		if ((value = gridValueOfIndex(cell)) == TOKEN_EXIT) {
			return true;
		}
		return false;
	}

	private boolean isMarked(int cell) {
		if (cells[cell][INDEX_HOLD_VALUE] > 0) {
			return true;
		}
		return false;
	}

	private int getOrientedCode(int cell) {
		int value;
		// Only grid codes 77..81 count; anything else reads as 0.
		if ((value = gridValueOfIndex(cell)) >= 77 && value <= 81) {
			return value;
		}
		return 0;
	}

	/**
	 * Side links live at 26 + side, so sides 1..4 use indices 27..30, the same slots as the
	 * INDEX_DIR_ constants.
	 */
	private int getSideLink(int cell, int side) {
		side += 26;
		return cells[cell][side];
	}

	/**
	 * Markers live at 30 + side, indices 31..34 for sides 1..4. setMarker ignores -1 for either
	 * the cell or the side.
	 */
	private int getMarker(int cell, int offset) {
		offset += 30;
		return cells[cell][offset];
	}

	private void setMarker(int cell, int offset, int value) {
		if (cell == -1 || offset == -1) {
		} else {
			offset += 30;
			cells[cell][offset] = value;
		}
	}

	/**
	 * -1 as otherCell means there is no neighbour. The value copied depends on which cell is
	 * marked: the cell's side link, or the neighbour's side link (only when sameLink holds, else
	 * false), or else the cell's own marker. It is written only when hasFlag(cell, side), to
	 * otherSide and to the side given by getDirection.
	 */
	private boolean tryConnect(int cell, int side, int otherCell, int otherSide) {
		if (otherCell == -1) {
			return false;
		}
		int unused1 = 0;
		int unused2 = 0;

		if (isMarked(cell)) {
			int sideLink = getSideLink(cell, side);

			if (hasFlag(cell, side)) {
				setMarker(otherCell, otherSide, sideLink);
			}

			int direction = getDirection(otherCell, otherSide);

			if (hasFlag(cell, side)) {
				setMarker(otherCell, direction, sideLink);
			}
		} else if (isMarked(otherCell)) {
			if (!sameLink(cell, side, otherCell, otherSide)) {
				return false;
			}

			int sideLink = getSideLink(otherCell, otherSide);

			if (hasFlag(cell, side)) {
				setMarker(otherCell, otherSide, sideLink);
			}

			int direction = getDirection(otherCell, otherSide);

			if (hasFlag(cell, side)) {
				setMarker(otherCell, direction, sideLink);
			}
		} else {
			int marker = getMarker(cell, side);

			if (hasFlag(cell, side)) {
				setMarker(otherCell, otherSide, marker);
			}

			int direction = getDirection(otherCell, otherSide);

			if (hasFlag(cell, side)) {
				setMarker(otherCell, direction, marker);
			}
		}

		return true;
	}

	private boolean sameLink(int cell, int side, int otherCell, int otherSide) {
		if (getMarker(cell, side) == getSideLink(otherCell, otherSide)) {
			return true;
		}
		return false;
	}

	private void initSpecialLinks(int cell) {
		int unused = 0;
		// Chapter and stage are zero-based, so this matches the world file w6-4. Setting
		// INDEX_HOLD_VALUE makes isMarked true for these cells.
		if (game.state.chapter == 5 && game.state.stage == 3) {
			if (cell == 1 || cell == 6) {
				int code = getOrientedCode(cell);
				cells[cell][INDEX_DIR_DOWN] = code;
				cells[cell][INDEX_HOLD_VALUE] = 1;
			} else if (cell == 3 || cell == 8) {
				int code = getOrientedCode(cell);
				cells[cell][INDEX_DIR_UP] = code;
				cells[cell][INDEX_HOLD_VALUE] = 1;
			}
		}
	}

	/**
	 * Marks the cell and stores each neighbour's oriented code (77..81, else 0). The left
	 * neighbour goes to index 27, the one below to 28, the right one to 29 and the one above to
	 * 30.
	 */
	private void initLinks(int cell) {
		cells[cell][INDEX_HOLD_VALUE] = 1;
		int unused1 = 0;
		int unused2 = 0;

		if (!isLeftColumnOpen(cell)) {
			int code = getOrientedCode(cell - 1);
			cells[cell][INDEX_HOLD_TARGET] = code;
		}
		if (!isBottomRow(cell)) {
			int code = getOrientedCode(cell + columns);
			cells[cell][INDEX_DIR_RIGHT] = code;
		}
		if (!isRightColumnOpen(cell)) {
			int code = getOrientedCode(cell + 1);
			cells[cell][INDEX_DIR_DOWN] = code;
		}
		if (!isTopRow(cell)) {
			int code = getOrientedCode(cell - columns);
			cells[cell][INDEX_DIR_LEFT] = code;
		}
	}

	private boolean isLinked(int cell) {
		if (cells[cell][INDEX_LINK_MARK] > 0) {
			return true;
		}
		return false;
	}

	private void setLinkMark(int cell, int value) {
		// Cell 0, negative indices and indices past the end are ignored, so neighbours beyond the
		// top or bottom edge drop out.
		if (cell < cells.length && cell > 0) {
			cells[cell][INDEX_LINK_MARK] = value;
		}
	}

	private boolean hasAnyLink(int cell) {
		if (isSwitch2(cell) || isDirectional(cell) || isEmitter(cell) || isReceiver(cell) || isPaired(cell)) {
			return true;
		}
		return false;
	}

	// Marks the neighbouring cells this cell feeds into, according to its markers and its type.
	private void propagateLinks(int cell) {
        int up = cell - columns;
        int down = cell + columns;
        int left = cell - 1;
        int right = cell + 1;
        int type = cells[cell][INDEX_TYPE];

        // All three switches run, so marker and pair directions can mark neighbours in addition to
        // the type-specific marks.
        switch (getMarkerDirection(cell)) {
            case DIRECTION_UP:
                setLinkMark(left, DIRECTION_DOWN);
                break;
            case DIRECTION_DOWN:
                setLinkMark(down, DIRECTION_UP);
                break;
            case DIRECTION_RIGHT:
                setLinkMark(right, DIRECTION_LEFT);
                break;
            case DIRECTION_LEFT:
                setLinkMark(up, DIRECTION_RIGHT);
                break;
        }

        switch (getPairDirection(cell)) {
            case DIRECTION_UP:
                setLinkMark(left, DIRECTION_LEFT);
                break;
            case DIRECTION_DOWN:
                setLinkMark(down, DIRECTION_RIGHT);
                break;
            case DIRECTION_RIGHT:
                setLinkMark(right, DIRECTION_DOWN);
                break;
            case DIRECTION_LEFT:
                setLinkMark(up, DIRECTION_UP);
                break;
        }

        switch (type) {
            case 8:
                setLinkMark(up, DIRECTION_UP);
                return;
            case 9:
                setLinkMark(right, DIRECTION_DOWN);
                return;
            case 10:
                setLinkMark(down, DIRECTION_RIGHT);
                return;
            case 11:
                setLinkMark(left, DIRECTION_LEFT);
                return;
            case 12:
                setLinkMark(up, DIRECTION_RIGHT);
                return;
            case 13:
                setLinkMark(right, DIRECTION_LEFT);
                return;
            case 14:
                setLinkMark(down, DIRECTION_UP);
                return;
            case 15:
                setLinkMark(left, DIRECTION_DOWN);
                return;
            case 26:
                setLinkMark(up, DIRECTION_RIGHT);
                setLinkMark(right, DIRECTION_DOWN);
                setLinkMark(left, DIRECTION_LEFT);
                return;
            case 27:
                setLinkMark(right, DIRECTION_LEFT);
                setLinkMark(up, DIRECTION_UP);
                setLinkMark(down, DIRECTION_RIGHT);
                return;
            case 28:
                setLinkMark(down, DIRECTION_UP);
                setLinkMark(right, DIRECTION_DOWN);
                setLinkMark(left, DIRECTION_LEFT);
                return;
            case 29:
                setLinkMark(left, DIRECTION_DOWN);
                setLinkMark(up, DIRECTION_UP);
                setLinkMark(down, DIRECTION_RIGHT);
                return;
            case 32:
                setLinkMark(up, DIRECTION_UP);
                setLinkMark(right, DIRECTION_LEFT);
                setLinkMark(left, DIRECTION_DOWN);
                return;
            case 33:
                setLinkMark(right, DIRECTION_DOWN);
                setLinkMark(up, DIRECTION_RIGHT);
                setLinkMark(down, DIRECTION_UP);
                return;
            case 34:
                setLinkMark(down, DIRECTION_RIGHT);
                setLinkMark(right, DIRECTION_LEFT);
                setLinkMark(left, DIRECTION_DOWN);
                return;
            case 35:
                setLinkMark(left, DIRECTION_LEFT);
                setLinkMark(up, DIRECTION_RIGHT);
                setLinkMark(down, DIRECTION_UP);
            default:
                return;
        }
    }

}
