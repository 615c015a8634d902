package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws and animates the play screen: background per theme, particles, HUD, score popups and the
 * end-of-level bomb sweep. Per-cell data lives in cells[index][field].
 */
public final class PlayScreen
{
    public Game game;
    private int[][] layout;
    public int[][] cells;
    
    private int cellSize2 = 21;
    public int cellSize = 20;
    public boolean animating;
    public boolean won;
    public boolean dirty2;
    public boolean finishFlag;
    public boolean done;
    
    private int cursor2 = -1;
    
    public int boardY;
    
    public int columns;
    public int rows;
    
    public int bulletCount = 30;
    public int[][] id = new int[10][5];
    public int levelCounter;
    private int countB;
    
    public int slotCount = 5;
    public int worldCounter;
    
    public int lives;
    
    public int bonusCount;
    public int countC;
    public int bombTimer;
    public int dropSpeed;
    
    private int combo;
    public int energy;
    public int cooldown;
    
    public Image backImage;
    public Image[] bannerImages;
    public Image[] arrowImages3;
    public Image[] arrowImages4;
    public Image[] edgeImages;
    public Image markerImage;
    public int baseY = 56;
    public int fpsTarget = 60;
    public int elapsed2;
    
    public Assets animator;
    public Assets bombSprite;
    
    public int hudLeft;
    public int hudMid;
    public int hudRight;
    public int handleY;
    public int handleBottom;
    
    public int colorTimer;
    public int colorStep;
    public int finishTimer;
    
    private void drawIcon(Graphics g,int ind)
    {
        int gemType = cells[ind][49];
        
        int cX = getCenterX(ind);
        int cY = getCenterY(ind);
        
        // Gem types are 1-based, so a 0 in [49] must not reach here.
        g.drawImage(arrowImages4[gemType-1],cX,cY, Graphics.HCENTER |
                Graphics.VCENTER);
    }
    
    private void drawBackground(Graphics g)
    {
     //animated menu
        if(game.game.theme == 5)
        {
            int i = backImage.getHeight();
            g.setClip(0,0,360, 180);
            {
                // (-2*frameCounter) % i is zero or negative in Java, so the first copy sits
                // between -(i-1) and 0 and the second copy, one image height lower, fills the gap.
                // With i = 200 and frameCounter = 150, the copies land at -100 and 100.
                g.drawImage(backImage,0, (( -2*game.frameCounter%i)),0);
                g.drawImage(backImage,0, (( -2*game.frameCounter%i)+i),0);
            }
            
            g.setClip(0,180, 360,360);
            {
                // Same trick for the lower half, which scrolls the other way: the remainder is 0
                // to i-1, so the second copy is placed one height above.
                g.drawImage(backImage,0, (( 2*game.frameCounter%i)),0);
                g.drawImage(backImage,0, (( 2*game.frameCounter%i)-i),0);
            }
            
        }  
     //horizontal tiling
        else if(game.game.theme == 4)
        {
            int m = backImage.getWidth();
            // One extra tile covers the partial last column. A width of 100 gives 4 tiles, 400 px
            // wide.
            int t= 360/m +1 ;
            
            for(int y=0;y<t;y++)
            {
                g.drawImage(backImage,y*m,0, 0);
            }
        }
     //horizontal tiling
        else if(game.game.theme == 7)
        {
            int m = backImage.getWidth();
            int t= 360/m +1;
           
            for(int y=0;y<t;y++)
            {
                g.drawImage(backImage,y*m,0, 0);
            }
        }
     //horizontal and vertical tiling
        else if(game.game.theme == 1)
        {
            int m = backImage.getWidth();
            int t = backImage.getHeight();
            
            for(int y=0;y<4;y++)
            {
                g.drawImage(backImage,(game.frameCounter%m) +m,y*t, 0);
                g.drawImage(backImage,(game.frameCounter%m),y*t, 0);
                g.drawImage(backImage,(game.frameCounter%m) -m,y*t, 0);
            }
            
        }
        else
        {
            g.drawImage(backImage,0,0,0);
        }
        
            // Restores the full-screen clip after theme 5 narrowed it.
            g.setClip(0,0,360, 360);  
        
        // Particles are drawn at their current positions and moved afterwards, and the HUD is
        // drawn last so it stays on top.
        drawItems(g);
        
        updateParticles();
        
    //HUD
        if(!done)
        {
            drawHud(g,hudLeft,hudMid,hudRight, handleY,handleBottom);
        }
    }
    
    private void drawHud(Graphics g,int x1,int x2,int x3, int y1, int y2)
    {
    //top background
         g.drawImage(bannerImages[0],0,0,0);
         // Anchor 17 is HCENTER|TOP.
         g.drawImage(game.game.titleImages[(game.pendingAction)],180,1,17);
            
        int cScore;
        
        // With cellSize2 = 21 the bar sits at y = 90 - 31 - 4 = 55.
        g.drawImage(bannerImages[1],0,90-(cellSize2*3/2) - 4,0);
    
     //current score, never shown below zero
        if((cScore = bonusScore + countB) < 0)
                        cScore = 0;
        
        game.smallFont.drawString(g,cScore + "",x1,y1,Graphics.RIGHT |
                Graphics.BOTTOM);
        
        game.smallFont.drawString(g,combo + "",x2,y1,Graphics.LEFT |
                Graphics.BOTTOM);
                
        g.drawImage(markerImage,x3 , y2 - 2,  Graphics.LEFT | Graphics.BOTTOM);
        
        game.smallFont.drawString(g, colorTimer + " / " + colorStep + "",x1,y2,Graphics.RIGHT |
                Graphics.BOTTOM);
        
    //timer
        if(finishFlag)
        {
            String s = formatTime(finishTimer);
            
            game.smallFont.drawString(g,s,x2,y2,Graphics.LEFT |
                    Graphics.BOTTOM);
        
            // The countdown runs inside drawing, so it only advances on painted frames that pass
            // the throttle test, and it stops at 0.
            if(elapsed2 > fpsTarget && game.throttleReset)
            {
                if(finishTimer > 0)  
                finishTimer--;
            }
        }
    }
    
    private static String formatTime(int time)
    {
        int h = 0;
        int m = 0;
        
        // Minutes and seconds, zero-padded: 125 gives "02 : 05".
        m = time / 60;
        time-= m*60;
        
        String s1 = null;
        String s2 = null;
        
        if(m == 0)
            s1 = "00";
        else if(m < 10)
            s1 = 0 + "" + m + "";
        else
            s1 = m + "";
        
        
        if(time == 0)
            s2 = "00";
        else if(time < 10)
            s2 = 0+ "" +time + "";
        else
            s2 = time + "";
        
        return s1 + " : " + s2;
    } 
    
    private void drawSpinners(Graphics g)
    {
        if(game.game.theme == 4)
        {
            // A 90-frame cycle split into thirds of 30 frames. The lower row sits 5 px below the
            // board.
            int m = game.frameCounter%90;
            if(m < 30)
            {
                drawDecor(g,90,0);
                drawDecor(g,270,boardY + rows*cellSize2  + 5);
            }
            else if(m < 60)
            {    
                drawDecor(g,2,0);
                drawDecor(g,180,0);
                drawDecor(g,270,0); 
                
                drawDecor(g,90,boardY + rows*cellSize2  + 5);
                drawDecor(g,270,boardY + rows*cellSize2  + 5);
            }    
            else 
            {
                drawDecor(g,270,0); 
                drawDecor(g,180,0);
                drawDecor(g,90,boardY + rows*cellSize2  + 5);
            }        
        }
    }

    private void drawItems(Graphics g)
    {
     //background animation (sprite)
        if(game.game.theme == 3)
         {   
             int c = 0;
             
             animator.drawFrame(g,172 +c ,113, game.frameCounter%9);
             // 8 - frameCounter%9 plays the 9-frame sprite backwards.
             animator.drawFrame(g,196 +c ,255, 8- game.frameCounter%9);
             
             animator.drawFrame(g,163 +c ,285 , game.frameCounter%9);
             
             animator.drawFrame(g,31 +c ,194, 8- game.frameCounter%9);
             return;
         }
        else if(game.game.theme == 4)
        {
            drawSpinners(g);
            return;
        }
        else if (edgeImages == null)
            return;
        
        for (int i = 0; i < id.length; i++)
        {
            g.drawImage(edgeImages[id[i][0]],id[i][1],id[i][2],0);
        }
    }
    
    private void updateParticles()
    {
        if(energy == 0)
            return;
        
        int     iW, iH,ux,uy;
        
        for (int i = 0; i < id.length; i++)
        {
            iW = edgeImages[id[i][0]].getWidth();
            iH = edgeImages[id[i][0]].getHeight();
            
            ux = id[i][3];
            uy = id[i][4];
            
            id[i][1] += ux;
            id[i][2] += uy;    
            
        //respawn particles that left the screen
            if(ux > 0)
            {
                 if(id[i][1] > 360 )
                    resetParticle(i);
             }
             else if(  id[i][1] < -iW  )
                    resetParticle(i);
                     
            if(uy > 0)
            {
                 if( id[i][2] > 360 )
                    resetParticle(i);
             }
             else if(  id[i][2] < -iH  )
                    resetParticle(i);
        }
    }
    

    private void resetParticle(int i)
    {
        try
        {
        if(energy == 0)
            return;
        
                // Slot layout: [0] image index, [1] x, [2] y, [3] x speed, [4] y speed.
                id[i][0] = Game.randomInt(0,energy-1);
                int iW = edgeImages[id[i][0]].getWidth();
                int iH = edgeImages[id[i][0]].getHeight();
                
                int MAX = 0;
                
                int x = Math.abs( Game.randomInt(0,16) );
                int m = game.game.theme;
                {
                    // The speed limit grows with the image index, from 3 to 6. Other indices keep
                    // 0, so those particles stay still.
                    if (id[i][0] == 0)
                        MAX = 3;
                    else if (id[i][0] == 1)
                        MAX = 4;
                    else if (id[i][0] == 2)
                        MAX = 5;
                    else if (id[i][0] == 3)
                        MAX = 6;
                    
                    
                    // Themes 0, 6 and 7 enter from one of the four edges, chosen by x, with a
                    // velocity pointing into the screen.
                    if(m == 0 || m == 6 || m == 7)
                    {
                    //enter from a random screen edge
                        if(x < 4)
                        {
                            id[i][1] = -iW;
                            id[i][2] = Game.randomInt(0,360);
                            
                             id[i][3] = Game.randomInt(0,MAX );
                            id[i][4] = Game.randomInt(-MAX ,MAX );
                        }
                        else if(x < 8)
                        {
                            id[i][1] = 360 ;
                                                    
                            id[i][2] = Game.randomInt(0,360);
                            
                            id[i][3] = Game.randomInt(-MAX ,0);
                            id[i][4] = Game.randomInt(-MAX ,MAX );
                        }
                        else if(x < 12)
                        {
                            id[i][1] = Game.randomInt(0,360);
                            id[i][2] = -iH ;
                            
                             id[i][3] = Game.randomInt(-MAX , MAX );
                            id[i][4] = Game.randomInt(0,MAX );
                        }
                        else 
                        {
                            id[i][1] = Game.randomInt(0,360);
                            id[i][2] = 360 ;
                            
                            id[i][3] = Game.randomInt(-MAX ,MAX );
                            id[i][4] = Game.randomInt(-MAX , 0);
                        }
                    }
                    else if(m == 2)
                    {
                        // Theme 2 spawns to the right of the screen and drifts left and down. In
                        // other themes only the image index changes and the position is kept.
                        id[i][1] = Game.randomInt(360,360*5);
                        id[i][2] = Game.randomInt(-360,360);
                            
                            id[i][3] = -2;
                            id[i][4] = 1;
                    }
            }
            } catch(RuntimeException e)
            {
                e.printStackTrace();
            }
    }
    
    private void resetParticles()
    {
        for (int i = 0; i < id.length; i++)
        {
            resetParticle(i);
        }
    }
    
    private void drawDecor(Graphics g,int x, int y)
    {
        Image img = null;
        
        // Index 0 is never picked as the body, because edgeImages[0] is the cap drawn above and
        // below it.
        int n = Game.randomInt(1,edgeImages.length - 1);
        img = edgeImages[n];
        
        // An int % 2 is -1, 0 or 1, which gives a one-pixel jitter.
        int xx = Game.random.nextInt()%2;
        int yy = Game.random.nextInt()%2;
        int line = img.getWidth()/8 ;
        
        if(n == 3)
        {
           xx += img.getWidth() - (edgeImages[0].getWidth());
           line = 0;
        }
        else if (n==2)
            xx += edgeImages[0].getWidth()/2;
        else if(n == 5 || n == 6)
        {
            xx -= edgeImages[0].getWidth()/2;
            yy += img.getWidth() - (edgeImages[0].getWidth());
        }
     
      g.drawImage(edgeImages[0],x + xx + line,y -( edgeImages[0].getHeight()/2) ,0);
        
        g.drawImage(edgeImages[0],x +(yy) ,y + img.getHeight()-( edgeImages[0].getHeight()/2) ,0);
        
        g.drawImage(img,x ,y ,0);
    }

    private void markDone(int ind)
    {
        // Flag [55] makes updateCursor skip the tile.
        cells[ind][55] = 1;    
    }
        
    private boolean updateCursor(Graphics g)
    {
        int t = columns * rows-1;
        
          // -1 is the not-started state. The first call only moves to tile 0 and restarts the
          // animation, drawing nothing.
          if(cursor2 == -1)
        {
           cursor2++;   
           bombSprite.setFrames(0,1,true); 
        }
        else if(!isBasicTile(cursor2) || hasLinks(cursor2) || cells[cursor2][19] == 3 ||
            cells[cursor2][55] == 1)
        {
            bombSprite.setFrames(0,1,true);
           
        //skip to the next tile that can be destroyed
            if(cursor2 < t)
            do
            {
                cursor2++;
                if(cursor2 > t)
                {
                    cursor2 = t;
                    
                    done = true;
                    
                    return true;
                }
            }
            while(!isBasicTile(cursor2) || isMarked2(cursor2));
        }
        else 
        {
            int x = getCenterX(cursor2);
            int y = getCenterY(cursor2);
    
            bombSprite.drawFrame(g,x,y, game.frameCounter%4);
       
            // The gem is only destroyed on the last of the four bomb frames, so each tile takes
            // four calls.
            if(game.frameCounter%4 == 3)        //destroy the gem
            {
                cells[cursor2][0] = 0;
                cells[cursor2][23] = 0;
                cells[cursor2][24] = 0;
                // Each destroyed gem costs 50. Negative amounts go to countB, which the HUD
                // subtracts from the shown score.
                addScore(cursor2,-50,false);
                bombSprite.setFrames(0,1,true);
                cursor2++;
                
                if(cursor2 > t)
                {
                    cursor2 = t;
                    
                     done = true;
                    return true;
                }
            }
        }
        
            // The return value is true once the cursor sits on the last index, columns*rows-1, and
            // done is set then as well, which hides the HUD.
            if(cursor2 == t)
            {
                done = true;
                
                return true;
            }
            return false;
    }
    
    private void clearPopup(int ind)
    {
        cells[ind][51] = 0;
        cells[ind][52] = 0;
    }
    
    private void drawPopup(Graphics g,int ind)
    {
        if(cells[ind][51] == 0)
            return;
        
        int sc = 0;
        int x = getCenterX(ind);
        int y = getCenterY(ind);
        sc = cells[ind][52];
    
    //the popup drifts up and right as it ages
        if(cells[ind][51] > 0)
            game.titleFont.drawString(g,cells[ind][51] + "",x + sc, y - sc, Graphics.HCENTER | Graphics.VCENTER);
        else if(cells[ind][51] < 0)
            game.titleFont.drawString(g,"-" + toSymbols(cells[ind][51]),x + sc, y - sc, Graphics.HCENTER | Graphics.VCENTER);
        
            cells[ind][52]++;
        
        if(sc > cellSize2/2)
            clearPopup(ind);
    }
    
    private void addScore(int ind,int n,boolean b)
    {
        clearPopup(ind);
        
        // A popup value of 0 means no popup, so adding zero shows nothing.
        cells[ind][51] = n;
        
        if(n > 0)
        {
            if(b)
            {
                combo += n;
            }
            else if(bonusScore + n < 0)
            {
                return;
            }
            else
                bonusScore += n;
        }
        else if(n < 0)
        {
            countB += n;
        }
    }
    
    private int bonusScore;
    private void clearScore()
    {
        bonusScore = 0;
        countB = 0;
        combo = 0;
        cooldown = 0;
        
        System.out.println("socreClear");
    }

    //maps a digit to its glyph in the popup font
    private static String digitSymbol(int n)
    {
        String s = " ";
        
        switch(n)
        {
            case 0:
                s = ">" ;
                break;

            case 1:
                s = "!";
                break;

            case 2:
                s = "@";
                break;
                
            case 3:
                s = "#";
                break;
                
            case 4:
                s = "$";
                break;
                
            case 5:
                s = "&";
                break;
                
            case 6:
                s = "*";
                break;
                
            case 7:
                s = "(";
                break;

            case 8:
                s = ")";
                break;
                
            case 9:
                s = "<";
                break;
        }

        return s;
    }
    
    private String toSymbols(int n)
    {
        String s = "";
        int[] x = new int[]{-1 ,-1,-1 };
        
        if(n < 0)
            n = -n;
        
        if(n >= 100)
        {
            x[0] = n/100;
            n -= x[0]*100;
        }
        
        if(n >= 10)
        {
            x[1] =  n/10;
            n -= x[1]*10;
        }
        
        // Digits are split into hundreds, tens and units, and -1 marks an unused slot. 250 gives
        // {2,5,0} and 42 gives {-1,4,2}. The sign is dropped, so callers add their own "-".
        x[2] = n;
        
        for(int j=0;j<x.length;j++)
        {
            if(x[j] > -1)
            s += digitSymbol(x[j]);
        }
        
        return s;
    }
}
