/*
 * Static draw routines for the game screen. The constructor stores the GameEngine in the static
 * gameState, builds the HUD font and loads the sprite sheets into static fields. Each draw method
 * then reads counts, scroll offsets and sprite arrays from gameState and blits frames with
 * drawRegion, picking a frame from a tick modulo a frame count times the frame width. Because all
 * of this is static, a second instance replaces the engine and sheets for every caller, and no
 * draw method works before the first instance exists, since gameState starts null.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameRenderer{

    
    
    /**
     * Shared by every static draw method; set only by the constructor.
     */
    public static GameEngine gameState = null;
    public static BitmapFont2 hudFont = null;
   
   /**
    * Filled by the constructor; each is cut into frames by the draw methods below.
    */
   public static Image itemSheet,playerSheet,gunSheet2,gunSheet1,jaalSheet;
   public static Image barrierSheet,tarSheet,enemyBulletImage,playerBulletImage;
   public static Image cupGunImage,agunSheet;
   
      public GameRenderer(GameEngine gameEngine) {
	
	gameState = gameEngine;
	// Reads gameEngine.gameScreen, so the engine's screen must already be set.
	hudFont= new BitmapFont2(gameEngine.gameScreen.scoreFontImage);
        
            
             try {
                    // A failure in any load skips every load after it, leaving those images null.
                    itemSheet = loadImage("/datab");
                    // loadImage catches its own exceptions and returns null, so only the
                    // createImage calls below can end the sequence early.
                    playerSheet = loadImage("/datap");
                    gunSheet2   = loadImage("/dataagun2");
                    gunSheet1   = loadImage("/dataagun1");
                    jaalSheet   = loadImage("/datajaal");
                    barrierSheet= loadImage("/databarajaal");
                    tarSheet    = loadImage("/datataar");
                    enemyBulletImage = Image.createImage("/enemy_bullet.png");
                    playerBulletImage = Image.createImage("/player_bullet.png");
                    cupGunImage = Image.createImage("/cupGun.png");
                    agunSheet   = loadImage("/dataagun");
                 } catch (Exception e) {
            System.out.println("The files are invalid");        
		}
       
    }
    
      /**
       * Only the first enemyCount slots are drawn. Map cells are 12 px, so dx and dy are cell
       * indices. For example dx = 3 gives scrollX + 36. Anchor 20 is TOP|LEFT.
       */
      public static final void drawEnemies(Graphics graphics, Sprite[] sprite) {
        // The array must hold enemyCount non-null sprites; an enemyType without a case draws
        // nothing.
        for (byte b = 0; b < gameState.enemyCount; b++) {
           
          switch(sprite[b].enemyType){
                case 1: 
                        // Holds each of four 12 px frames for two ticks: tick 5 gives 5 % 8 = 5, 5
                        // / 2 = 2, source x 24.
                        graphics.drawRegion(gunSheet2, sprite[b].tick % 8 / 2 * 12, 0, 12, 12, 0,gameState.scrollX + sprite[b].dx*12, gameState.scrollY + sprite[b].dy*12, 20);
                        break;
                case 2: 
                        // Four 24 px frames, one per tick: tick 6 gives 6 % 4 * 24 = 48.
                        graphics.drawRegion(gunSheet1, sprite[b].tick % 4 * 12 * 2, 0, 24, 24, 0,gameState.scrollX + sprite[b].dx*12, gameState.scrollY + sprite[b].dy*12, 20);
                        break;
                case 3: 
                        graphics.drawRegion(jaalSheet, sprite[b].tick % 4 * 12 , 0, 12, 12, 0,gameState.scrollX +  sprite[b].dx*12, gameState.scrollY + sprite[b].dy*12, 20);
                        break;
                case 4: graphics.drawRegion(barrierSheet, sprite[b].tick % 4 * 12 *2, 0, 24, 24, 0,gameState.scrollX +  sprite[b].dx*12, gameState.scrollY + sprite[b].dy*12, 20);
                        break;
                case 5: graphics.drawRegion(tarSheet, sprite[b].tick % 4 * 12 * 2, 0, 24, 24, 0,gameState.scrollX + sprite[b].dx*12, gameState.scrollY + sprite[b].dy*12, 20);  
                        break;
                // Steps like the other 24 px sheets, but each frame is 48 px tall.
                case 6: graphics.drawRegion(agunSheet, sprite[b].tick % 4 * 12 * 2, 0, 24, 48, 0,gameState.scrollX + sprite[b].dx*12, gameState.scrollY + sprite[b].dy*12, 20);
                        break;
                }
          
        }
    }
      
     
        /**
         * An item state with no case (7, or above 9) draws nothing. Hidden sprites are skipped,
         * and drawMessages handles them instead.
         */
        public static final void drawItems(Graphics graphic, Sprite[] sprite) {
         for (int sprindex = 0; sprindex < gameState.itemCount; sprindex++) {
            if(sprite[sprindex].visible){
                // Frames lie 24 px apart in state order, except that state 8 takes the slot after
                // state 6 at 168, and state 9 starts at 192.
                switch (sprite[sprindex].state) {
                case 0:
                		graphic.drawRegion(itemSheet, 0, 0, 24, 24, 0, gameState.scrollX + sprite[sprindex].dx*12, gameState.scrollY + sprite[sprindex].dy*12, 20);
                		break;

                case 1:
                graphic.drawRegion(itemSheet, 24, 0, 24, 24, 0, gameState.scrollX + sprite[sprindex].dx*12 , gameState.scrollY + sprite[sprindex].dy*12, 20);
                break;

          case 2:
	      	graphic.drawRegion(itemSheet, 48, 0, 24, 24, 0, gameState.scrollX + sprite[sprindex].dx*12, gameState.scrollY + sprite[sprindex].dy*12, 20);
	      	break;
            case 3:
	        graphic.drawRegion(itemSheet, 72, 0, 24, 24, 0, gameState.scrollX + sprite[sprindex].dx*12, gameState.scrollY + sprite[sprindex].dy*12, 20);
	        break;

            case 4:
	        graphic.drawRegion(itemSheet, 96, 0, 24, 24, 0, gameState.scrollX + sprite[sprindex].dx*12, gameState.scrollY + sprite[sprindex].dy*12, 20);
	        break;

            case 5:
	        graphic.drawRegion(itemSheet, 120, 0, 24, 24, 0, gameState.scrollX + sprite[sprindex].dx*12, gameState.scrollY + sprite[sprindex].dy*12, 20);
	        break;

            case 6:
	        graphic.drawRegion(itemSheet, 144, 0, 24, 24, 0, gameState.scrollX + sprite[sprindex].dx*12, gameState.scrollY + sprite[sprindex].dy*12, 20);
	        break;

            case 8:
               graphic.drawRegion(itemSheet, 168, 0, 24, 24, 0, gameState.scrollX + sprite[sprindex].dx*12, gameState.scrollY + sprite[sprindex].dy*12, 20);
	       break;
                
	    case 9:
               // animFrame shifts the frame for state 9 along the sheet.
               graphic.drawRegion(itemSheet, 192 + gameState.animFrame, 0, 24, 24, 0, gameState.scrollX + sprite[sprindex].dx*12, gameState.scrollY + sprite[sprindex].dy*12, 20);
               
               break;
          }
            }
        }
    }
        
 /**
  * Movers use pixel positions, not cell indices like enemies and items.
  */
 public static final void drawMovers(Graphics graphic) {
        for (byte sprite = 0; sprite < gameState.movingCount; sprite++)
            if (gameState.movers[sprite].direction == 0) {
                switch (gameState.movers[sprite].state) {
                // Six 24 px frames, one per tick, at source x 0 to 120.
                case 5: graphic.drawRegion(GameEngine.moverImage, gameState.movers[sprite].tick % 6 * 24, 0, 24, 24, 0, gameState.movers[sprite].dx + gameState.scrollX, gameState.movers[sprite].dy + gameState.scrollY, 20);
                		break;

                // Starts at 144, just past state 5's six frames, and holds each of four frames for
                // five ticks: tick 12 gives 12 % 20 = 12, 12 / 5 = 2, x = 144 + 48 = 192.
                case 6: graphic.drawRegion(GameEngine.moverImage, 144 + gameState.movers[sprite].tick % 20 / 5 * 24, 0, 24, 24, 0, gameState.movers[sprite].dx + gameState.scrollX, gameState.movers[sprite].dy + gameState.scrollY, 20);
                		break;
                }
            }
    }
 
 /**
  * Walks the same movers as drawMovers but skips its direction test and draws only those firing in
  * state 5, at offsetX and offsetY plus the scroll. shotType 1 alternates the two 24 by 5 frames
  * at 0 and 24, and shotType 2 those at 48 and 72; tick 3 with shotType 2 gives 48 + 24 = 72.
  */
 public static final void drawEnemyBullets(Graphics graphic) {
        for (byte sprite = 0; sprite < gameState.movingCount; sprite++)
            if (gameState.movers[sprite].firing && gameState.movers[sprite].state == 5) {
                if(gameState.movers[sprite].shotType == 1) 
                   graphic.drawRegion(enemyBulletImage, gameState.movers[sprite].tick % 2 * 24, 0, 24, 5, 0, gameState.movers[sprite].offsetX +gameState.scrollX, gameState.movers[sprite].offsetY +gameState.scrollY, 20);
                else if(gameState.movers[sprite].shotType ==2)   
                   graphic.drawRegion(enemyBulletImage, 48 + gameState.movers[sprite].tick % 2 * 24, 0, 24, 5, 0, gameState.movers[sprite].offsetX +gameState.scrollX, gameState.movers[sprite].offsetY +gameState.scrollY, 20);  
            }    
    }
    
 /**
  * Draws at raw screen coordinates without adding scrollX and scrollY.
  */
 public static final void drawWalkingPlayer(Graphics graphics, Sprite sprite) {
	// Uses the same frames as drawPlayer's state 1, at source x 24 to 96.
	graphics.drawRegion(playerSheet, 24 + sprite.tick % 4 * 24, 0, 24, 24, 0, sprite.dx, sprite.dy, 20);
    }    
    
    
        /**
         * The direction picks a special pose first, and cases 3, 5 and 6 pass anchor 0 rather than
         * 20; any direction without a case falls to the state-based poses.
         */
        public static final void drawPlayer(Graphics graphics, Sprite sprite) {
        switch (sprite.direction) {
        
        case 2: if (sprite.facing == 0) graphics.drawRegion(playerSheet, 240, 0, 24, 24, 0, sprite.dx, sprite.dy, 20);
                else graphics.drawRegion(playerSheet, 216, 0, 24, 24, 0, sprite.dx, sprite.dy, 20); break;
        
        case 3: if (sprite.facing == 0) graphics.drawRegion(playerSheet, 240, 0, 24, 24, 0, sprite.dx, sprite.dy, 0);
                else graphics.drawRegion(playerSheet, 216, 0, 24, 24, 0, sprite.dx, sprite.dy, 0); break;
        
        // Only this case advances tick itself, so its three-frame cycle moves on every draw; state
        // 1 uses frames from 456, others from 528.
        case 4: if (sprite.state == 1) graphics.drawRegion(playerSheet, 456 + sprite.tick % 3 * 24, 0, 24, 24, 0, sprite.dx, sprite.dy, 20);
                else graphics.drawRegion(playerSheet, 528 + sprite.tick % 3 * 24, 0, 24, 24, 0, sprite.dx, sprite.dy, 20);
                sprite.tick++; break;
        
        case 5: if (sprite.state == 4){ graphics.drawRegion(playerSheet, 264 + sprite.tick % 4 * 24, 0, 24, 24, 0, sprite.dx, sprite.dy, 0);
		}else graphics.drawRegion(playerSheet, 358 + sprite.tick % 4 * 24, 0, 24, 24, 0, sprite.dx, sprite.dy, 0); break;                
        
	// Steps 25 px per frame while copying 24 px, so tick 2 gives 602 + 50 = 652.
	case 6: graphics.drawRegion(playerSheet, 602 + sprite.tick % 4 * 25, 0, 24, 24, 0, sprite.dx, sprite.dy, 0);
                break;
        default:
            // States outside 0 to 7 draw nothing.
            switch (sprite.state) {
            
            
            case 0: graphics.drawRegion(playerSheet, 120 + sprite.tick % 4 * 24, 0, 24, 24, 0, sprite.dx, sprite.dy, 20); break;
            case 1: graphics.drawRegion(playerSheet, 24 + sprite.tick % 4 * 24, 0, 24, 24, 0, sprite.dx, sprite.dy, 20); break;
            // States 2 and 3 share one two-frame pose picked by facing.
            case 2: 
            case 3: if (sprite.facing == 0) graphics.drawRegion(playerSheet, 160, 0, 24, 24, 0, sprite.dx, sprite.dy, 20);
                    else graphics.drawRegion(playerSheet, 144, 0, 24, 24, 0, sprite.dx, sprite.dy, 20); break;
            // Steps 16 px per tick while copying 24 px wide regions: tick 2 gives 176 + 32 = 208.
            case 4: graphics.drawRegion(playerSheet, 176 + sprite.tick % 6 * 16, 0, 24, 24, 0, sprite.dx, sprite.dy, 20);
                    break;
            case 5: graphics.drawRegion(playerSheet, 272 + sprite.tick % 6 * 16, 0, 24, 24, 0, sprite.dx, sprite.dy, 20);
                    break;
            case 6: graphics.drawRegion(playerSheet,0 + sprite.tick % 3 * 16, 0, 24, 24, 0, sprite.dx, sprite.dy, 20); 
                    break;
            case 7: graphics.drawRegion(playerSheet, 0, 0, 24, 24, 0, sprite.dx, sprite.dy, 20); break;
            }
            break;
        }
    }
        
    
   /**
    * Draws at the engine's dropX and dropY plus the scroll, not at the sprite's own position;
    * shotType 2 cycles the three 13 px frames from 0, shotType 1 those from 39, and other values
    * draw nothing.
    */
   public static final void drawPlayerShot(Graphics graphic, Sprite sprite) {
        if (sprite.firing) {
            if(sprite.shotType == 2) graphic.drawRegion(playerBulletImage, sprite.tick % 3 * 13, 0, 13, 5, 0, gameState.dropX +gameState.scrollX, gameState.dropY +gameState.scrollY, 20);
            else if(sprite.shotType ==1)    graphic.drawRegion(playerBulletImage, 39 + sprite.tick % 3 * 13, 0, 13, 5, 0, gameState.dropX +gameState.scrollX, gameState.dropY +gameState.scrollY, 20);            
        }
    }      
    
    
       /**
        * Lays out the HUD in steps of BitmapFont2.spaceWidth per character. The score starts five
        * steps plus 4 px from the left edge, and LIVES starts ten steps from the right edge. The
        * life icon sits five steps after LIVES, the x 24 px past the icon less one pixel, and the
        * life count one step further.
        */
       public static final void drawHud(Graphics graphic) {
        hudFont.drawString(graphic, "SCORE", 0, 0);
        String str = String.valueOf(gameState.score);
        int sX = BitmapFont2.spaceWidth * "SCORE".length() ;
        hudFont.drawString(graphic, str, sX+4, 0);
        
        int lX = gameState.gameScreen.getWidth() - BitmapFont2.spaceWidth * ("LIVES".length() +5) ;
        hudFont.drawString(graphic, "LIVES", lX, 0);
        lX = lX + BitmapFont2.spaceWidth * 5;
        graphic.drawRegion(itemSheet, 337, 4, 23,18, 0, lX, 0, 20);
        lX += 24;
        hudFont.drawString(graphic,"x", lX-1, 0);
        lX = lX + BitmapFont2.spaceWidth;
        str = String.valueOf(gameState.lives);
        hudFont.drawString(graphic, str, lX, 0);
              
        
    }  
       
       
         /**
          * The stages left are 4 minus stageProgress, so stageProgress 1 shows "Good Work.3 More
          * To Go.".
          */
         public static final void drawLevelComplete(Graphics graphic) { 
        String str = "Good Work."+String.valueOf(4 - gameState.gameScreen.stageProgress)+" More To Go.";
        hudFont.drawString(graphic, str, 5,110);
        hudFont.drawString(graphic, "Wait..............", 5,125);
        
    }
    
       /**
        * Draws overlays for items that are counted but hidden: state 6 draws a bar, state 8 an
        * icon, and state 9 a door message between two icons. Each sits 16 to 20 px higher when
        * stageProgress is 3. The pointer image is drawn at the end of every call, whatever the
        * items.
        */
       public static final void drawMessages(Graphics graphic, Sprite[] items) {
        
        String msg= null;
        for (int sprite = 0; sprite < gameState.itemCount; sprite++){
            if (items[sprite].state == 6 && !items[sprite].visible){
                if(gameState.gameScreen.stageProgress!=3){
                graphic.drawRegion(gameState.gameScreen.loadBarImages[0], 0, 0, 130,16, 0,5,  gameState.gameScreen.getHeight() -32, 20 );
                }else
                graphic.drawRegion(gameState.gameScreen.loadBarImages[0], 0, 0, 130,16, 0,5,  gameState.gameScreen.getHeight() -52, 20 );
                
                // Draws one 4 px segment per 7 health, e.g. invincibleTimer 70 gives 10 segments.
                for(int i=0; i<gameState.invincibleTimer/7;i++){
                    if(gameState.gameScreen.stageProgress!=3){
                     graphic.drawRegion(gameState.gameScreen.loadBarImages[1], 0, 0, 4,8, 0,8 + i*4, gameState.gameScreen.getHeight() -28, 20);
                    }else
                     graphic.drawRegion(gameState.gameScreen.loadBarImages[1], 0, 0, 4,8, 0,8 + i*4, gameState.gameScreen.getHeight() -48, 20);
                }
                
            }
            if (items[sprite].state == 8 && !items[sprite].visible){
                if(gameState.gameScreen.stageProgress!=3){
                graphic.drawRegion(cupGunImage, 0, 0, 16, 16, 0, gameState.gameScreen.getWidth()- 31, gameState.gameScreen.getHeight() -32, 20);
                }else{
                graphic.drawRegion(cupGunImage, 0, 0, 16, 16, 0, gameState.gameScreen.getWidth()- 31, gameState.gameScreen.getHeight() -52, 20);
                }
            }
            msg ="GO THRU THE DOOR";
            if (items[sprite].state == 9 && !items[sprite].visible){
                int sX;
                if(gameState.gameScreen.stageProgress!=3){
                 // sX starts 48 px left of where the 16-character message would begin if centred
                 // by spaceWidth; the text goes 35 px past sX, and the right icon sits at that
                 // centred message's right end.
                 sX = (gameState.gameScreen.getWidth() - msg.length() * BitmapFont2.spaceWidth ) / 2-48;
                 graphic.drawRegion(cupGunImage, 16, 0, 16, 16, 0, sX+5, gameState.gameScreen.getHeight() -16, 20);
                 hudFont.drawString(graphic, msg, sX+35, gameState.gameScreen.getHeight() -12);
                 sX = (gameState.gameScreen.getWidth() + msg.length() * BitmapFont2.spaceWidth ) / 2;
                 graphic.drawRegion(cupGunImage, 16, 0, 16, 16, 0, sX, gameState.gameScreen.getHeight() -16, 20);
                }
                 else{
                 sX = (gameState.gameScreen.getWidth() - msg.length() * BitmapFont2.spaceWidth ) / 2-48;
                 graphic.drawRegion(cupGunImage, 16, 0, 16, 16, 0, sX+5, gameState.gameScreen.getHeight() -32, 20);
                 hudFont.drawString(graphic, msg, sX+35, gameState.gameScreen.getHeight() -28);
                 sX = (gameState.gameScreen.getWidth() + msg.length() * BitmapFont2.spaceWidth ) / 2;
                 graphic.drawRegion(cupGunImage, 16, 0, 16, 16, 0, sX, gameState.gameScreen.getHeight() -32, 20); 
                }
            }  
        }  
	     // Reloaded from the resource on every call; the clip begins 5 px above the bottom edge,
	     // so for an image at least 5 px tall only its bottom 5 rows show, in the bottom-right
	     // corner.
	     Image pointerImage=null;
		try {
		pointerImage = Image.createImage("/pointerDown.png");
		} catch (Exception e) { }
		
graphic.setClip(gameState.gameScreen.getWidth()-pointerImage.getWidth(), gameState.gameScreen.getHeight()-5,pointerImage.getWidth(),pointerImage.getHeight());
		graphic.drawImage(pointerImage,gameState.gameScreen.getWidth()-pointerImage.getWidth(),gameState.gameScreen.getHeight()-pointerImage.getHeight(), Graphics.TOP|Graphics.LEFT);
       
    }
           
        // resource holds a short length followed by the encoded image bytes
        private Image loadImage(String str)
    {
        Image image= null;
        DataInputStream stream = null;
        try
        {
            stream = new DataInputStream(getClass().getResourceAsStream(str));
            int length;
            // readShort gives a signed 16-bit length, so at most 32767 bytes, and zero or below
            // returns null. Any exception, including one from a missing resource, is swallowed and
            // also returns null.
            if((length = stream.readShort()) > 0)
            {
                byte bytes[] = new byte[length];
                stream.readFully(bytes, 0, length);
                image= Image.createImage(bytes, 0, length);
            }
            stream.close();
        }
        catch(Exception exception) { }
        return image;
    }
     
}
