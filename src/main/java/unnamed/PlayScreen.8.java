package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayScreen {
	public  Game game;
	private int[][] cellsBackup;
	private int[][] cellsInitial;
	private int flashTime = 60;
	public  boolean enabled;
	public  boolean ready;
	private int cellSize2 = 21;
	public  int spacing = 16;
	public  boolean visible;
	public  boolean locked;
	public  boolean moving;
	public  boolean animating;
	public  boolean waiting;
	public  boolean finished;
	public  int boardSize;
	public  int columns;
	public  int rows;
	public  int boardX;
	public  int boardY;
	public  int originX;
	public  int originY;
	public  int cellSize = 56;
	public  int[][] cells;
	public  int turnLimit = 30;
	public  int[][] bonusItems = new int[10][2];
	public  int cursorRow;
	public  int cursorCol;
	public  int slotCount = 5;
	public  int[][][] animFrames = new int[slotCount][12][8];
	public  int rowCount = 12;
	public  int[] effectStart = new int[slotCount];
	public  int[] effectX2 = new int[slotCount];
	public  int[] effectY2 = new int[slotCount];
	public  boolean[] animDone = new boolean[slotCount];
	public  int[] effectType = new int[slotCount];
	public  int[] effectTimer = new int[slotCount];
	public  int elapsed3;
	public  int timeLimit = 60;
	public  int attrCount = 24;
	public  int[][] slotStats = new int[5][3];
	public  int[][] slotTable = new int[5][14];
	public  int[] levelData;
	public  int stepCount;
	public  int[] historyBuffer = new int[80];
	public  int[][] eventTable = new int[10][5];
	public  int[][] layoutGrid;
	private int effectCount;
	public  Image[] tileImages;
	public  Image[] iconImages;
	public  Image[] frameImages;
	public  Image[] directionImages;
	public  Image boardImage;
	public  Image[] bombImages;
	public  Image backgroundImage;
	public  Image overlayImage;
	public  Image cursorImage;
	public  Image[] bombImages2;
	public  Image[] bulletImages2;
	public  Image pumpImage;
	public  Sprite arrowSprite;
	public  Sprite cursorSprite;
	public  Sprite flashSprite;
	public  Sprite hinderSprite;
	public  Sprite effectSprite;
	public  String speedName = "fast";
	private boolean debugMode2;
	
	private   void    markConnected(final int p) { // p:index
		final int  n = 0;
		final int b = cells[p][0];
		
		// Only emitter and switch cells get connection flags; other cells are left unchanged.
		if(!isEmitter(p) && !isSwitch2(p)) return;
		
		switch(b) {
		case 8:  { cells[p][11] = 1; cells[p][15] = 1; break; }
		case 9:  { cells[p][10] = 1; cells[p][14] = 1; break; }
		case 10: { cells[p][9]  = 1; cells[p][13] = 1; break; }
		case 11: { cells[p][8]  = 1; cells[p][12] = 1; break; }
		
		case 26: { cells[p][10] = 1; cells[p][14] = 1; break; }	
		case 27: { cells[p][9]  = 1; cells[p][13] = 1; break; }	
		case 28: { cells[p][8]  = 1; cells[p][12] = 1; break; }	
		case 29: { cells[p][11] = 1; cells[p][15] = 1; break; }	
		default: break;
		}
	}
	
	private   boolean isCharged(final int p, final int dir) { // p:index
		// Per-direction timers sit at index 11 + dir, four slots past the direction flags at 7 +
		// dir.
		if(cells[p][7 + dir + 4] >= flashTime) return true;
		
		return false;
	}
	
	private   boolean discharge(final int p, final int dir) { // p:index
		// Fires only if the direction is active (positive) and its timer has reached flashTime;
		// the timer is then clamped to flashTime.
		if(cells[p][7 + dir] > 0 && cells[p][7 + dir + 4] >= flashTime) {
			cells[p][7 + dir + 4] 	= flashTime;
			
			return true;
		}
		
		return false;
	}
	
	private   void    deactivate(final int p, final int dir) { // p:index
		// Negation keeps the magnitude while marking the direction off; a value already zero or
		// negative is left as it is.
		if(cells[p][7 + dir] > 0) {
			cells[p][7 + dir] = -1 * cells[p][7 + dir];
		}
	}
	
	private   boolean canPass(final int p, final int dir) {
		final int dir2 = getDirection(p, dir);
		final int dir3 = dir2 + 11;
		
		// Receivers and marked cells pass regardless of the flag at index dir + 11.
		if(isReceiver(p)) return true;
		if(cells[p][dir3] == 0) 
			return true;
		else {
			if(getMarkerKind(p) != 0) return true;
		}
		
		return false;
	}
	
	private   void    setTarget(final int p, final int t) {
		cells[p][20] = t;
	}
	
	
	private   void    clearTarget(final int p) {
		cells[p][20] = 0;		
	}
	
	private   void    clearAllTargets() {
		for(int p = 0; p < cells.length; p++) { // p:index
			clearTarget(p);
		}
	}
	
	
	private   void    drawArrows(final Graphics g, final int i) {
		int swapRecDir = 0;
		
		if(isSwapping(i)) {
			if(getSwapTarget(i) != 100) {
				final int h = cells[i][0];
				
				swapRecDir = getNeighbors(i)[0];
				
				if(!isSpecial(i) && !isSpecial(swapRecDir)) swapRecDir = 0;	
				
				if(isRightColumn(i)) {
					if(h != 1 && h != 4 && h != 5 && h != 82) swapRecDir = 0;
				}
				else if(isLeftColumn(i)) {
					if(h != 1 && h != 3 && h != 6 && h != 82) swapRecDir = 0;
				}
				else if(isBottomRow(i)) {
					if(h != 2 && h != 5 && h != 6) swapRecDir = 0;
				}
				else if(isTopRow(i)) {
					if(h != 2 && h != 3 && h != 4) swapRecDir = 0;
				}
			}
		}
		
		
		final int target = cells[i][20];
		
		// while swapping, the arrows belong to the swap partner's cell
		final int n = swapRecDir != 0 ? swapRecDir : i;
		
		final int newType = cells[n][0];
		
		int x = originX + cells[n][1] + cellSize2 / 2;
		int y = originY + cells[n][2] + cellSize2 / 2;
		
		int pipeX = x;
		int pipeY = y;
		
		// When drawing on the partner the arrow is not offset, so it sits on the partner's centre.
		final int size = swapRecDir != 0 ? 0 : cellSize2;
		
		// A target of 0 or below means no arrow.
		if(target <= 0) return;

		int receiver = 0;
		switch(target) {		
			// At the grid ends the receiver falls back to the cell itself.
			case 1: { x -= size; receiver = n - 1 >= 0        ? n - 1        : n; arrowSprite.setAnimation(3, -1, true); break; }
			case 2: { y += size; receiver = n + columns < cells.length ? n + columns : n; arrowSprite.setAnimation(0, -1, true); break; }
			case 3: { x += size; receiver = n + 1 < cells.length       ? n + 1       : n; arrowSprite.setAnimation(2, -1, true); break; }
			case 4: { y -= size; receiver = n - columns >= 0           ? n - columns : n; arrowSprite.setAnimation(4, -1, true); break; }
			default: break;
		}
		
		if(!hasActiveEffect() && !isReceiver(receiver)) {
			// The arrow blinks, showing 8 frames out of every 10.
			if(game.frameCounter % 10 < 8) {
				g.drawImage(directionImages[target - 1], x, y, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		
		if(newType == 26 || newType == 27 || newType == 28 || newType == 29) {
			int dir = 0;
			
			switch(newType) {
				case 26: { pipeX += cellSize2; if(cells[n + 1][7] == 0)       dir = 3; break; }
				case 27: { pipeY += cellSize2; if(cells[n + columns][7] == 0) dir = 2; break; }
				case 28: { pipeX -= cellSize2; if(cells[n - 1][7] == 0)       dir = 1; break; }
				case 29: { pipeY -= cellSize2; if(cells[n - columns][7] == 0) dir = 4; break; }
			}
			
			if(dir != 0 && game.frameCounter % 10 < 8) {
				g.drawImage(directionImages[dir - 1], pipeX, pipeY, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
	}
	
	private   int     findFreeEffect() {
		for(int i = 0; i < slotCount; i++) {
			// animDone true means the slot is in use; returns the first idle slot, or -1 when all
			// slotCount slots are busy.
			if(!animDone[i]) {
				game.handleMenuInput(11);
				
				return i;
			}
		}
		
		return -1;
	}
	
	private   boolean hasActiveEffect() {
		for(int i = 0; i < slotCount; i++) {
			if(animDone[i]) return true;
		}
		
		return false;
	}
	
	private   void    releaseEffect(final int effect) {
		// -1, as returned when no slot was free, is ignored.
		if(effect > -1) animDone[effect] = false;
	}
	
	private   int     spawnEffect(int x, int y) {
		final int effect = findFreeEffect();
		
		resetEffect(effect);
		
		// Node 0 is the root; drawEffects moves it to the position passed in each frame.
		animFrames[effect][0][0] = 1;
		
		effectX2[effect] = x;
		effectY2[effect] = y;
		
		effectTimer[effect] = 0;
		animDone[effect] = true;
		
		// Fading starts at the last node index, 11 for 12 nodes.
		effectStart[effect] = (animFrames[effect].length - 1);
		
		return effect;
	}
	
	private   void    resetEffect(final int effect) {
		for(int i2 = 0; i2 < animFrames[effect].length; i2++) {
			for(int i3 = 0; i3 < animFrames[effect][0].length; i3++) {
				animFrames[effect][i2][i3] = 0;
			}
		}
		
		effectX2[effect] = 0;
		effectY2[effect] = 0;
		
		animDone[effect] = false;
	}
	
	private     static void fillCircle(final Graphics g, final int x, final int y, final int r) {
		final int s = r / 2;
		// r is the diameter; offsetting by r / 2 centres the circle on x, y.
		g.fillArc(x - s, y - s, r, r, 0, 360);
	}
	
	private   void    drawDiamond(final Graphics g, final int x, final int y, final int s) {	
		g.fillRect( x, y, 2, 2);
		
		// Five circles of diameter s + 1 around the point together form the shape.
		final int[] a = new int[] {x - s/2, x, x + s/2, x + s/2, x};
		final int[] b = new int[] {y, y + s/2, y + s/4, y - s/4, y - s/2};
		
		for(int i = 0; i < 5; i++) {
			fillCircle(g, a[i], b[i], s + 1);
		}
	}
	
	private   int     findFreeNode(final int effect) {
		for(int i = 0; i < animFrames[effect].length; i++) {
			if(animFrames[effect][i][0] == 0) return i;
		}
		
		return -1;
	}
	
	private   void    setNode(final int effect, final int node, final int x, final int y) {
		animFrames[effect][node][0] = 1;
		
		animFrames[effect][node][1] = x;
		animFrames[effect][node][2] = y;
	}
	
	private   int[]   getTopLeft(final int effect, final int node) {
		final int x = animFrames[effect][node][1];
		final int y = animFrames[effect][node][2];
		final int s = animFrames[effect][node][3];
		
		// Index 3 holds the node size, used as the half-extent for each corner.
		return new int[] {x - s, y - s};
	}
	
	private   int[]   getTopRight(final int effect, final int node) {
		final int x = animFrames[effect][node][1];
		final int y = animFrames[effect][node][2];
		final int s = animFrames[effect][node][3];
		
		return new int[] {x + s, y - s};
	}
	
	private   int[]   getBottomLeft(final int effect, final int node) {
		final int x = animFrames[effect][node][1];
		final int y = animFrames[effect][node][2];
		final int s = animFrames[effect][node][3];
		
		return new int[] {x - s, y + s};
	}
	
	private   int[]   getBottomRight(final int effect, final int node) {
		final int x = animFrames[effect][node][1];
		final int y = animFrames[effect][node][2];
		final int s = animFrames[effect][node][3];
		
		return new int[] {x + s, y + s};
	}
	
	private   void    markLeftTaken(final int effect, final int node) {
		animFrames[effect][node][4] = 1;
	}
	
	private   void    markRightTaken(final int effect, final int node) {
		animFrames[effect][node][5] = 1;
	}
	
	private   void    markUpTaken(final int effect, final int node) {
		animFrames[effect][node][6] = 1;
	}
	
	private   void    markDownTaken(final int effect, final int node) {
		animFrames[effect][node][7] = 1;
	}
	
	private   boolean isSideFree(final int effect, final int node, final int side) {
		// side 0 to 3 maps to the left, right, up and down flags at indices 4 to 7.
		if(animFrames[effect][node][4 + side] == 0) return true;
		
		return false;
	}
	
	public  final void reset2() {
		// Old arrays are dropped before System.gc() so they can be collected before the new ones
		// are allocated.
		animFrames = null;
		effectStart = null;
		effectX2 = null;
		effectY2 = null;
		
		animDone = null;
		effectType = null;
		
		effectTimer = null;		

		elapsed3 = 0;
		effectCount = 0;
		
		System.gc();
		
		animFrames = new int[slotCount][12][8];
		effectStart = new int[slotCount];
		effectX2        = new int[slotCount];
		effectY2        = new int[slotCount];
		
		animDone       = new boolean[slotCount];
		effectType       = new int[slotCount];
		
		effectTimer = new int[slotCount];
	}
	
	private   void    drawEffects(final Graphics g, final int effect, final int x, final int y) {
		for(int i1 = 0; i1 < animFrames[effect].length; i1++) {		
			if(animFrames[effect][i1][0] == 1) {
				int x2, y2;
				
				if(i1 != 0) {
					x2 = animFrames[effect][i1][1];
					y2 = animFrames[effect][i1][2];
				}
				else {
					animFrames[effect][i1][1] = x;
					animFrames[effect][i1][2] = y;
					
					x2 = x;
					y2 = y;
				}		
				
				setPaletteColor(g, effectType[effect]);
				drawDiamond(g, x2 + originX, y2 + originY, animFrames[effect][i1][3]);
				
				// Size closes half the gap to rowCount each frame, e.g. 0, 6, 9, 10, 11; once
				// within 1 it grows by 1 every other frame until it passes rowCount * 3.
				if(rowCount - animFrames[effect][i1][3] > 1) {
					animFrames[effect][i1][3] += (rowCount - animFrames[effect][i1][3]) / 2;
				}
				else {
					if(animFrames[effect][i1][3] <= rowCount * 3) {
						if(game.frameCounter % 2 == 0) {
							animFrames[effect][i1][3]++;
						}
					}
					
					final int newNode = findFreeNode(effect);
					
					// Branching stops once this node reaches rowCount * 3 / 2 (18) or all 12 nodes
					// are live.
					if(animFrames[effect][i1][3] >= rowCount * 3 / 2 || newNode == -1) continue;
					
					// grow a new node towards a random free corner (values 4..7 spawn nothing)
					int linkNode = Math.abs(Game.random.nextInt()) % 8;
					
					if(linkNode >= 4) continue;
					
					if(!isSideFree(effect, i1, linkNode)) continue;
					
					int[] nodePos = null;
					
					// Each link sets one taken flag on the parent and one on the child, so neither
					// spawns again through those sides.
					if(linkNode == 0) {
						markLeftTaken(effect, i1); 
						markDownTaken(effect, newNode); 
						
						nodePos = getTopLeft(effect, i1);
					} else if(linkNode == 1) {
						markRightTaken(effect, i1);
						markUpTaken(effect, newNode);
						
						nodePos = getTopRight(effect, i1);
					} else if(linkNode == 2) {
						markUpTaken(effect, i1);    
						markRightTaken(effect, newNode);
						
						nodePos = getBottomLeft(effect, i1);
					} else if(linkNode == 3) { 
						markDownTaken(effect, i1);  
						markLeftTaken(effect, newNode); 
						
						nodePos = getBottomRight(effect, i1);
					}
					
					setNode(effect, newNode, nodePos[0], nodePos[1]);
				}
			}
		}
		
		g.setColor(0xFF0000);
		
		int h = effectType[effect];
		// Expects effectType of at least 77 so that it indexes bombImages.
		int h2 = h - 77;
		
		effectTimer[effect]++;
		
		effectSprite.setImage(bombImages[h2]);
		
		effectSprite.clip.setClip(boardX, boardY, columns * cellSize2, 2 * rows * cellSize2);
		
		// The bomb sprite appears only after 10 frames of the effect.
		if(effectTimer[effect] > 10) effectSprite.draw(g, originX + effectX2[effect], originY + effectY2[effect], game.frameCounter % 4);
	}
	
	private   void    drawFading(final Graphics g, final int effect) {
		if(animFrames[effect][0][3] == 0) return;
		
		for(int i1 = 0; i1 < animFrames[effect].length; i1++) {		
			if(animFrames[effect][i1][0] == 1) {
				int x = animFrames[effect][i1][1] + originX;
				int y = animFrames[effect][i1][2] + originY;
				
				setPaletteColor(g, effectType[effect]);
				drawDiamond(g, x, y, animFrames[effect][i1][3]);
				
				// effectStart drops by 3 per call, so shrinking moves from the last node toward
				// the root, e.g. 11, 8, 5, 2, 0.
				if(i1 >= effectStart[effect]) {
					if(animFrames[effect][i1][3] > rowCount) {
						animFrames[effect][i1][3]--;
					} 
					else { 
						// Below rowCount the size halves toward zero, e.g. 12, 6, 3, 2, 1, then
						// the node is cleared and its slot can be reused.
						animFrames[effect][i1][3] += (0 - animFrames[effect][i1][3]) / 2;
						
						if(animFrames[effect][i1][3] <= 1) {
							animFrames[effect][i1][3] = 0;
							animFrames[effect][i1][0] = 0;
						}
					}
				}
			}
		}
		
		effectStart[effect] -= 3;	
		if(effectStart[effect] < 0) effectStart[effect] = 0;
	}
	
	// image, x, y
	private   void    drawSpriteFrame(final Graphics g, final int i, int x, int y) {
		// Sheet is a 3 x 3 grid; i runs 0 to 14, five per row, with the last two columns mirroring
		// back.
		int row = i / 5;
		int col = i % 5;
		
		// frame columns play forward and back: 0,1,2,1,0
		if(col == 3) col = 1; else
		if(col == 4) col = 0;
		
		int width = backgroundImage.getWidth() / 3;
		int height = backgroundImage.getHeight() / 3;
		
		x = x - (width / 2);
		y = y - (height / 2);
		
		g.setClip(x, y, width, height);
		g.drawImage(backgroundImage, x - (col * width), y - (row * height), 0);
	}
	private   void    drawGauge(final Graphics g) {
		g.drawImage(bulletImages2[0], 180, 365 - 7, Graphics.BOTTOM | Graphics.HCENTER);
		
		g.setClip(180 - (bulletImages2[1].getWidth() / 2) + 8, 365 - 7 - bulletImages2[1].getHeight(), elapsed3, bulletImages2[1].getHeight());
		g.drawImage(bulletImages2[1], 180, 365 - 7, Graphics.BOTTOM | Graphics.HCENTER);
		
		
		// gauge
		if(game.throttleReset) {
			if(!hasActiveEffect() && !debugMode2) {
				if(elapsed3    > 0) elapsed3--; 
			} else if(elapsed3 <= timeLimit) elapsed3 += timeLimit / attrCount; 
		}
	}
	
	private   void    drawTileIcon(final Graphics g, final int h, int x, int y) {
		// Tile types start at 18, so block types 0x12 to 0x17 map to images 0 to 5.
		int h2 = h - 18;
		
		if(bombImages2[h2] == null) return;
		
		if(h2 < 3) {
			if(game.game.stage == 0 && h2 == 0) g.drawImage(bombImages2[h2], x, y, 0);
			else                        g.drawImage(bombImages2[h2], x, y - 5, 0);
		}
		else {
			 int w, h1, n;
			
			// Stage 6 reuses sprite sequences 0 and 1 for icons 3 and 4.
			if(game.game.stage == 6) {
				if(h2 == 3) h2 = 0; else
				if(h2 == 4) h2 = 1;
				
				hinderSprite.setSequence(h2, -1);
				hinderSprite.draw(g, x + cellSize2/2, y + cellSize2/2 - 5, game.frameCounter % 6);
			} 
			else if(game.game.stage == 1) {
				w = bombImages2[h2].getWidth() / 5;
				h1 = bombImages2[h2].getHeight();
				n = game.frameCounter % 5;
						
				g.setClip(x, y, w, h1);
				g.drawImage(bombImages2[h2], x - n * w, y - cellSize2/4, 0);	
			}
			else if(game.game.stage == 7) {
				w = bombImages2[h2].getWidth() / 6;
				h1 = bombImages2[h2].getHeight();
				n = game.frameCounter % 6;
				
				g.setClip(x, y - 5, w, h1 + 10);
				g.drawImage(bombImages2[h2], x - n * w, y - cellSize2/4, 0);						
			}
			else {
				w = bombImages2[h2].getWidth() / 4;
				h1 = bombImages2[h2].getHeight();
				// Four-frame strip played forward and back over 7 ticks: 0,1,2,3,2,1,0.
				n = game.frameCounter % 7;
				
				switch(n) {
					case 4: n = 2; break;
					case 5: n = 1; break;
					case 6: n = 0; break;
				}
			
				g.setClip(x, y - 5, w, h1 + 10);				
				g.drawImage(bombImages2[h2], x - n * w, y, 0);
			}
		}
		
		// Restores a full-screen clip for later drawing.
		g.setClip(0, 0, 360, 360);
	}
	
	private boolean isBlock(final int p) { // p:index
		if(cells[p][0] >= 0x12 && cells[p][0] <= 0x17) 
			return true;
		
		return false;
	}
	
	private boolean isSpecial(final int p) { // p:index			
		if(cells[p][0] == 0x10 || cells[p][0] == 0x18 || cells[p][0] == 0x19
			|| (cells[p][0] >= 0x55 && cells[p][0] <= 0x59)) 
			return true;
		
		return false;
	}
	
	private boolean isDirectional(final int p) { // p:index
		if(p == -1) return false;
		
		if(cells[p][0] >= 0x20 && cells[p][0] <= 0x23) return true;
		
		return false;
	}
	
	private boolean isBlockedFrom(final int p, int dir) { // p:index
		if(!isDirectional(p)) return false;
		
		// 0x20 and 0x22 fall through into the next check, so they block all four directions 1 to
		// 4, while 0x21 and 0x23 block only 2 and 4.
		switch(cells[p][0]) {
			case 0x20:
			case 0x22:
				if(dir == 1 || dir == 3) return true;
				
				// falls through
			
			case 0x21: 
			case 0x23:
				if(dir == 2 || dir == 4) return true;
				
				break;
			
			default: return false;
		}
		
		return false;
	}
	
	private   static int oppositeDirection2(final int dir) {
		// Directions are 1 to 4, with 1/3 and 2/4 opposite; anything else gives -1.
		if(dir == 1) return 3;
		if(dir == 3) return 1;
		if(dir == 2) return 4;
		if(dir == 4) return 2;
		
		return -1;
	}
	
	private int directionIndex(final int n) { // n:index
		if(!isDirectional(n)) return -1;
		
		switch(cells[n][0]) {
			case 0x20: return 4; case 0x21: return 3; 
			case 0x22: return 2; case 0x23: return 1;
		}
		
		return -1;
	}
	
	
	private boolean isSwitch2(final int p) {
		if(p == -1) return false;
		
		if(cells[p][0] >= 26 && cells[p][0] <= 29) return true;
		
		return false;
	}
	
	private   void    addSwitch(final int s) {
		if(isSwitch2(s)) {
			// Each row holds a switch cell index and a zero; cursorRow advances only for switch
			// cells.
			bonusItems[cursorRow][0] = s;
			bonusItems[cursorRow][1] = 0;
			
			cursorRow++;
		}
	}
	
	private   int     switchDirection(final int n) {
		if(!isSwitch2(n)) return -1;
		
		switch(cells[n][0]) {
			case 26: return 4;
			case 27: return 3;
			case 28: return 2;
			case 29: return 1;		
		}
		
		return -1;
	}
	
	private   int[]   switchEndpoints(final int n) {
		if(!isSwitch2(n)) return null;
		
		switch(cells[n][0]) {
			// Pairs of directions per switch type, in the same order as switchDirection's cases.
			case 26: return new int[] {1, 3};
			case 27: return new int[] {4, 2};
			case 28: return new int[] {3, 1};
			case 29: return new int[] {2, 4};		
		}
		
		return null;
	}
	
	private boolean isMarked2(final int i) { // i:index		
		if(cells[i][7] == 1) return true;
		
		return false;
	}
	
	private   void    drawStrip(final Graphics g, int x, int y, int offset) {
		final int img1SrcY = pumpImage.getHeight();
		final int img1SrcX = pumpImage.getWidth() / 3;
		
		x++;
		
		// Three-frame strip played 0,1,2,1,0.
		int n = game.frameCounter % 5;
		
		if(n == 3) { 
			n = 1; 
		}
		else
		if(n == 4) {
			n = 0; 
		}
		
		g.setClip(x, y + offset, img1SrcX, img1SrcY);
		g.drawImage(pumpImage, x - (n * img1SrcX), y + offset, 0);
		
		// Clip reset, as in drawTileIcon.
		g.setClip(0, 0, 360, 360);
	}
	
	private boolean isLocked2(final int n) {
		if(cells[n][23] == 1) return true;
		
		return false;
	}
}
