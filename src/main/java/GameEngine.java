/*
 * Runs a tile-based platform level on its own thread. run() loads a level from a binary resource
 * and then loops at about one frame per 70 ms. Each frame it applies the held-key bitmask to the
 * player, advances jumping, falling and climbing, and scores item pickups. It also kills the
 * player on contact with enemies, movers or mover shots, and moves the shots. Key handlers on the
 * UI thread write keyState, and render() draws from the same fields; render also writes scrollX
 * and the player's blink counter, which the loop then reads. Level state 10 is play, and state 11
 * walks the player across an interstitial image before the next stage loads.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameEngine implements Runnable
{
    /**
     * Taken from the canvas once, in the constructor; camera limits, scrolling and shot bounds are
     * all derived from them.
     */
    public int screenWidth;
    public int screenHeight;

    /**
     * Map-pixel position of the view's centre. run() clamps it to the min/max range every frame,
     * and render turns it into the view's top-left corner by subtracting half the screen.
     */
    private int cameraX;
    private int cameraY;

    /**
     * The camera is a centre point, so the limits sit half a screen in from each map edge and the
     * view never shows past the map. Example: screenWidth 176 and a 1200-pixel-wide map give
     * minCameraX 88 and maxCameraX 1112.
     */
    private int minCameraX;
    private int minCameraY;
    private int maxCameraX;
    private int maxCameraY;

    /**
     * Negated map offset of the view, so it is zero or negative. Sprite x is kept in screen
     * pixels, and dx - scrollX gives the map pixel used to index tiles. render() writes scrollX;
     * within this class scrollY is only ever set to 0.
     */
    public int scrollX = 0;
    public int scrollY = 0;

    /**
     * Decremented once per death, when the 30-frame death sequence ends; the game ends when it
     * reaches 0.
     */
    public int lives = 6;
    public int score;
    /**
     * Map size in tiles, as read from the level file; tiles is indexed [row][col].
     */
    public int cols, rows;
    /**
     * Read from the level file as signed bytes, so each count must be 0 to 127 to size its array.
     */
    public byte itemCount, enemyCount, movingCount;
    /**
     * Position of the player's single shot. dropX is a map pixel (screen x minus scrollX), and
     * dropY is the player's y plus one tile.
     */
    public int dropX, dropY;

    /**
     * Indexed by level - 1, so levels 1 to 5 each pick the tile-image resource "data" plus their
     * entry.
     */
    public String levelSuffixes[] = { "0", "0", "0", "1", "5" };
    
    /**
     * Frames left in the direction-4 mode. An item of state 6 sets it to 225, about 15.75 s at 70
     * ms per frame.
     */
    public int invincibleTimer;
    /**
     * Bitmask of held actions from keyToAction: 1 right, 2 left, 4 up, 8 down, 16 fire, plus the
     * raw codes of '1' and '5'. The key handlers OR bits in and mask them out.
     */
    public int keyState;
    /**
     * Volatile because pause() and resume() run on another thread while the game loop polls
     * paused.
     */
    public volatile boolean atGoal, paused;
    public static int currentLevel;

    /**
     * state is 10 while playing and 11 during the walk between stages. animFrame steps by 24 each
     * play frame through 0, 24, 48, 72, 96, 120 and back to 0.
     */
    public int 
		state, 
		
		animFrame = 0;

    public static Image moverImage;
    /**
     * Interstitial image drawn in state 11; its width is also the x the walking player must reach
     * before the next stage loads.
     */
    public Image preLevelImage = null;
    public Image overlayImage = null;

    /**
     * Tile values per [row][col]. The player moves only into cells holding 1. On stage 5, values
     * 54 to 61 are also passable and 30 to 53 are climbable.
     */
    public int[][] tiles;

    public Sprite[] items, enemies, movers;
    public Sprite player;

    /**
     * The loop in run() keeps going only while this equals its own thread, so clearing it or
     * starting a new thread ends the old loop.
     */
    public Thread gameThread;
    public GameCanvas gameScreen;
    public static TileMap tileMap;

    /**
     * Screen size is read after the GameRenderer is built with this engine; the renderer object is
     * not kept in a field here.
     */
    public GameEngine(GameCanvas c)
    {
        gameScreen = c;
        new GameRenderer(this);
        screenWidth = c.getWidth();
        screenHeight = c.getHeight();
    }

    /**
     * Each call starts a fresh thread, and run() advances stageProgress by one on entry, so every
     * start begins the next stage.
     */
    public final void start()
    {
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Only clears the thread field; the running loop sees this at its next check, so the current
     * frame and any pending wait of up to 70 ms still finish.
     */
    public final void stop()
    {
        gameThread = null;
        System.gc();
    }

    /**
     * Level format: rows, cols, then rows*cols tile bytes. Then items (x, y, state), the player's
     * home column and row, enemies (x, y, type), and movers (waypoint count, then x/y pairs).
     * Sizes and positions are unsigned bytes; tiles and counts are signed.
     */
    private void loadLevel(int level)
    {
        DataInputStream dis = null;

        try {
            TileMap.createBuffer(screenWidth, screenHeight);
            // The resource name is built from the level number, so level 3 reads "/LEVEL3.BIN".
            // Any failure here is dropped, and the next block then fails on its first read.
            dis = new DataInputStream(getClass().getResourceAsStream("/LEVEL" + String.valueOf(level) + ".BIN"));
            TileMap.tileImage = loadImage("data" + levelSuffixes[level-1]);
        } catch (Exception ignored) {}

        try {
            // The first read failure stops the parse and prints the exception; the fields already
            // filled keep their values.
            rows = dis.readUnsignedByte();
            cols = dis.readUnsignedByte();

            tiles = new int[rows][cols];

            for(int yy = 0; yy < rows; yy++)
                for(int cc = 0; cc < cols; cc++)
                    tiles[yy][cc] = dis.readByte();

            itemCount = dis.readByte();
            items = new Sprite[itemCount];

            for(int u = 0; u < itemCount; u++) {
                items[u] = new Sprite();
                items[u].dx = dis.readUnsignedByte();
                items[u].dy = dis.readUnsignedByte();
                items[u].state = dis.readByte();
                items[u].visible = true;
            }

            player = new Sprite();
            player.homeCol = dis.readByte();
            player.homeRow = dis.readByte();

            cameraX = player.homeCol;
            cameraY = player.homeRow;
            tileMap = new TileMap(screenWidth, screenHeight);
            tileMap.setTiles(tiles, rows, cols);
            tileMap.configure(0, 0, 1, 1);

            // Half the screen in from each edge, so the centred view stays inside the map (see the
            // field comments).
            minCameraX = (screenWidth >> 1);
            minCameraY = (screenHeight >> 1);
            maxCameraX = tileMap.pixelWidth - (screenWidth >> 1);
            maxCameraY = tileMap.pixelHeight - (screenHeight >> 1);

            enemyCount = dis.readByte();
            enemies = new Sprite[enemyCount];

            for(int u = 0; u < enemyCount; u++) {
                enemies[u] = new Sprite();
                enemies[u].dx = dis.readUnsignedByte();
                enemies[u].dy = dis.readUnsignedByte();
                enemies[u].enemyType = dis.readByte();
            }

            movingCount = dis.readByte();
            movers = new Sprite[movingCount];

            for(int u = 0; u < movingCount; u++) {
                movers[u] = new Sprite();
                // Each waypoint is a tile column/row pair. resetMovers takes waypoint 0 as the
                // spawn point.
                movers[u].waypointCount = dis.readUnsignedByte();
                movers[u].pattern = new int[movers[u].waypointCount][2];
                for(int cc = 0; cc < movers[u].waypointCount; cc++) {
                    movers[u].pattern[cc][0] = dis.readUnsignedByte();
                    movers[u].pattern[cc][1] = dis.readUnsignedByte();
                }
            }
            dis.close();
        } catch(Exception ex) {
            System.out.println("All are wrong"+ex.toString());
        }

        try {
            // The mover image exists only from stage 3 on, numbered from 1 (stage 3 loads 1).
            if(gameScreen.stageProgress>2) 
				moverImage = loadImage("datasatru"+String.valueOf(level-2));
        } catch(Exception ex) {
            System.out.println("Hi u r here but sorry no soln");
        }
    }

    /**
     * Converts the home tile to pixels at 12 per tile, so home (3, 10) puts the player at (36,
     * 120). phase 4 makes render blink the player for its next four paints, and dying is cleared
     * so input works again.
     */
    private static void resetPlayer(Sprite c)
    {
        c.dx = (c.homeCol*12);
        c.dy = (c.homeRow*12);

        c.tick = 0;
        c.direction = 0;
        c.firing = false;
        c.facing = 7;
        c.state = 7;
        c.deathFrames = 0;
        c.dying = false;
        c.phase = 4;
    }

    /**
     * The right soft key stops music, sets inGame and calls hideNotify. The '1' key toggles the
     * direction-4 mode: it enters only if a state-6 item has been collected and invincibleTimer is
     * still running, and pressing it again inside the mode switches to falling.
     */
    public final void keyPressed(int k)
    {
        if(k == gameScreen.rightSoftKeyCode) {
            MusicPlayer.stop();
            gameScreen.inGame = true;
            gameScreen.hideNotify();
        }
        else if(k == '1')
        {
        	// The loop returns on the first collected state-6 item; if none qualifies, control
        	// falls through to the general bit update below.
        	if(player.direction != 4)
        	{
        		for(int u = 0; u < itemCount; u++) {
                	if (items[u].state == 6 && !items[u].visible && invincibleTimer > 0) {
                    	player.direction = 4;
                    	keyState |= keyToAction(k);
                    	return;
                	} else {
                    	continue;
                	}
            	}
        	}
            else
        	{
        		// Leaving direction 4 drops the player into the fall handled by updateFall on the
        		// next frame.
        		player.direction = 3;
        	}
        }

        // Every key, including '1' after the branch above, adds its action bits to the held mask.
        keyState |= keyToAction(k);
    }

    /**
     * Maps key codes to action bits. The negative codes -4, -3, -1, -2 and the digits '6', '4',
     * '2', '8' map to the same right, left, up and down bits. '1' and '5' return their own
     * character codes, which match the '1' and '5' cases elsewhere. Anything else gives 0, so it
     * adds and clears nothing.
     */
    private int keyToAction(int k)
    {
        if(k == -4) {
            return 1;
        } else if(k == -3) {
            return 2;
        } else if(k == -1) {
            return 4;
        } else if(k == -2) {
            return 8;
        } else if(k == gameScreen.fireKeyCode) {
            return 16;
        } else if(k == '1') {
            return '1';
        } else if(k == '8') {
            return 8;
        } else if(k == '2') {
            return 4;
        } else if(k == '4') {
            return 2;
        } else if(k == '6') {
            return 1;
        } else if(k == '5') {
            return '5';
        }
	else
        {
			return 0;
        }
    }
    /**
     * Switches on the whole held mask, so only a mask holding exactly one action matches a case.
     * For example, right plus up gives 5, which matches nothing, so no move happens. Each move is
     * 6 pixels, half a tile.
     */
    private void movePlayer(int c)
    {
        // Input is ignored while player.dying is set. The frame loop sets it on contact with an
        // enemy or a shot and clears it only through resetPlayer after 30 frames.
        if (!player.dying) 
        {
            switch (c)
            {
                case 1 : case '6':
                    // The player spans two tile rows above a floor row at +2, and the probe looks
                    // two columns right. Example: dy 120 and scrollY 0 give (126 / 12) + 1 = row
                    // 11.
                    int rightTile = tiles[(((player.dy + 6) - scrollY) / 12) + 1][(((player.dx) - scrollX) / 12) + 2];
                    int rightFloorTile = tiles[(((player.dy) - scrollY) / 12) + 2][(((player.dx) - scrollX) / 12) + 2];
                    player.state = 1;

                    // On stage 5, open and 54–61 cells let the player walk. Climbable 30–53 cells
                    // also allow the step, and set the climb direction 6 only when the floor cell
                    // below is climbable as well.
                    if (gameScreen.stageProgress == 5) 
                    {
                        if (rightTile == 1 || (rightTile > 53 && rightTile < 62)) 
                        {
                            player.dx += 6;
                            player.facing = player.state;
                        } 
                        else if (rightTile > 29 && rightTile < 54 && rightFloorTile > 29 && rightFloorTile < 54)
                        {
							player.dx += 6;
                            player.facing = player.state;
                            player.direction = 6;
                        } 
                        else if (rightTile > 29 && rightTile < 54 && (rightFloorTile <= 29 || rightFloorTile >= 54))
                        {
                            player.dx += 6;
                            player.facing = player.state;
                        }
                    } 
                    else 
                    {
                        // On other stages the only passable value is 1.
                        if (tiles[((((player.dy + 6) - scrollY) / 12) + 1)][(((player.dx) - scrollX) / 12) + 2] == 1) 
                        {
                            player.dx += 6;
                            player.facing = player.state;
                        }
                    }

                    // tick advances the walk animation only while the player is not rising or
                    // falling.
                    if (player.direction != 3 && player.direction != 2)
                        ++player.tick;

                    break;

                case 2 : case '4':
                    // The left probe uses the player's own column rather than two columns over,
                    // because the player's x is its left edge.
                    int leftTile = tiles[((((player.dy + 6) - scrollY) / 12) + 1)][(((player.dx) - scrollX) / 12)];

                    int leftFloorTile = tiles[((((player.dy) - scrollY) / 12) + 2)][(((player.dx) - scrollX) / 12)];
                    player.state = 0;

                    if (gameScreen.stageProgress == 5)
                    {
                        if (leftTile == 1 || (leftTile > 53 && leftTile < 62))
                        {
                            player.dx -= 6;
                            player.facing = player.state;
                        } 
                        else if (leftTile > 29 && leftTile < 54 && leftFloorTile > 29 && leftFloorTile < 54)
                        {
                            player.dx -= 6;
                            player.facing = player.state;
                            player.direction = 6;
                        } 
                        else if (leftTile > 29 && leftTile < 54 && (leftFloorTile <= 29 || leftFloorTile >= 54))
                        {
                            player.dx -= 6;
                            player.facing = player.state;
                        }
                    } 
					else 
					{
                        // Outside stage 5, the probe uses the column the 6-pixel step would land
                        // in.
                        if (tiles[(((player.dy + 6) - scrollY) / 12) + 1] [(((player.dx - 6) - scrollX) / 12)] == 1) 
                        {
   							player.dx -= 6;
							player.facing = player.state;
                        }
                    }

                    if (player.direction != 3 && player.direction != 2)
                        ++player.tick;
					
                    break;

                case 4 : case '2':
                    // In direction 4 the up key moves freely through passable cells. Otherwise, a
                    // player who is neither rising nor falling starts a jump.
                    if (player.direction == 4) {
                        if (gameScreen.stageProgress == 5)
                        {
                            int aboveTile;

                            if ((aboveTile = tiles[(((player.dy - 6) - scrollY) / 12)][(((player.dx + 0) - scrollX) / 12) + 1]) == 1 || aboveTile > 53 && aboveTile < 62)
                                player.dy -= 6;
                        } 
						else if (tiles[(((player.dy - 6) - scrollY) / 12)][((player.dx - scrollX) / 12)] == 1 && tiles[(((player.dy - 6) - scrollY) / 12)][(((player.dx - scrollX) + 4) / 12)] == 1) 
						{
                               player.dy -= 6;
                        }
                    } 
					else if (player.direction != 3 && player.direction != 2) 
					{
                        // Starts a jump; updateRise counts its steps in riseSteps.
                        player.riseSteps = 0;
                        player.facing = player.state;
                        player.direction = 2;
                    }

                    // This check runs after the jump start, so on stage 5 a climbable cell above
                    // or at body height replaces direction 2 with climb direction 6.
                    if (gameScreen.stageProgress == 5)
                    {
                        int aboveRightTile = tiles[(((player.dy - 4) - scrollY) / 12)][(((player.dx + 0) - scrollX) / 12) + 1];
                        int aboveLeftTile = tiles[(((player.dy - 4) - scrollY) / 12)][(((player.dx + 6) - scrollX) / 12) + 0];

                        if ((aboveRightTile > 29 && aboveRightTile < 54) || (aboveLeftTile > 29 && aboveLeftTile < 54)) 
                        {
                            player.direction = 6;
                            player.dy -= 6;
                            ++player.tick;
                        } 
                        else 
                        {
                            int bodyTile = tiles[(((player.dy - 0) - scrollY) / 12) + 1][(((player.dx + 0) - scrollX) / 12) + 1];

                            if (bodyTile > 29 && bodyTile < 54)
                            {
                                player.direction = 6;
                                ++player.tick;
                            }
                        }
                    }

                    break;

                case 8 : case '8':
                    // The cell two rows down from the player's top is the floor under the player.
                    int belowTile = tiles[(((player.dy + 0) - scrollY) / 12) + 2][(((player.dx + 0) - scrollX) / 12) + 1];

                    if (player.direction == 4) 
                    {
                        if (gameScreen.stageProgress == 5) 
                        {
                            if (belowTile == 1 || (belowTile > 53 && belowTile < 62))
                                player.dy += 6;
                        } 
                        else if (belowTile == 1)
                        {
                            player.dy += 6;
                        }
                    } 
                    else 
                    {
                        // On stage 5, down descends a climbable cell or starts a fall. On other
                        // stages, down does nothing outside direction 4.
                        if (gameScreen.stageProgress == 5)
                        {
                            int belowRightTile = tiles[(((player.dy - 0) - scrollY) / 12) + 2][(((player.dx + 0) - scrollX) / 12) + 1];
                            int belowLeftTile = tiles[(((player.dy - 0) - scrollY) / 12) + 2][(((player.dx + 6) - scrollX) / 12) + 0];

                            if ((belowRightTile > 29 && belowRightTile < 54) || (belowLeftTile > 29 && belowLeftTile < 54)) 
                            {
                                player.direction = 6;
                                player.dy += 6;
                                ++player.tick;
                            } 
                            else 
                            {
                                player.direction = 3;
                            }
                        }
                    }
                    break;

                // Firing requires a collected (hidden) item of state 8 and no shot already in
                // flight. The break stops at the first such item.
                case 16: case '5':
                    for(int i = 0; i < itemCount; i++)
                    {
                        if (items[i].state == 8 && !items[i].visible)
                        {
                            if (!player.firing)
                            {
                                if (player.state == 0)
                                    player.shotType = 1;
                                else
                                    player.shotType = 2;

                                player.firing = true;
                                // The shot direction follows the player's last horizontal state:
                                // left (state 0) gives shotType 1, and right gives 2. run() then
                                // moves the shot.
                                dropX = player.dx-scrollX;
                                dropY = player.dy+12;
                            }
							break;
                        }
					}
                    break;
            }
        }

        gameScreen.repaint();
    }

    /**
     * Drawn on the UI thread. Case 10 also sets scrollX and counts down the player's blink phase,
     * so both advance per paint rather than per game frame.
     */
    public final void render(Graphics g)
    {
        switch(state)
        {
            case 11:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, gameScreen.getWidth(), gameScreen.getHeight());

                g.drawImage(preLevelImage, 0, 0, 0);
                GameRenderer.drawHud(g);
                GameRenderer.drawLevelComplete(g);

                GameRenderer.drawWalkingPlayer(g, player);
                break;

            case 10:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);

                // Top-left of the view in map pixels. Example: cameraX 200 on a 176-wide screen
                // gives extraX 112, so scrollX becomes -112.
                int extraY = (cameraY-(screenHeight>>1));
                int extraX = (cameraX-(screenWidth>>1));

                try
                {
                    // Resets the shared graphics translation to the origin before the tile map
                    // paints at the view offset.
                    GMIDlet.screenGraphics.translate((0-GMIDlet.screenGraphics.getTranslateX()), (0-GMIDlet.screenGraphics.getTranslateY()));

                    tileMap.paint(extraX, extraY);
                } catch (Exception ignored) {}

                GMIDlet.screenGraphics.setClip(0, 0, screenWidth, screenHeight);

                // This is where the game thread's screen-to-map offset comes from; until the next
                // paint it lags behind any camera change made in run().
                scrollX = -extraX;
                
                GameRenderer.drawItems(g, items);

                GameRenderer.drawEnemies(g, enemies);

                GameRenderer.drawMovers(g);

                GameRenderer.drawPlayerShot(g, player);
                GameRenderer.drawEnemyBullets(g);

				// the player blinks while the spawn phase counts down
				if(player.phase > 0)
                {
                    // Phase 4 draws, 3 skips, 2 draws, 1 skips, and from 0 on the player is drawn
                    // on every paint.
                    if(player.phase%2 == 0)
            			GameRenderer.drawPlayer(g, player);
                    --player.phase;
                }
                else
                {
                    synchronized(this) {
            			GameRenderer.drawPlayer(g, player);
                    }
                }

                GameRenderer.drawHud(g);
                GameRenderer.drawMessages(g, items);
        }
    }

    private void resetScroll() {
        scrollX = 0;
        scrollY = 0;
    }

    /**
     * Puts every mover back on its first waypoint tile in pixels, in state 5, which is the state
     * updateHazards patrols.
     */
    private void resetMovers()
    {
        for(int n = 0; n < movingCount; n++)
        {
            movers[n].homeCol = movers[n].pattern[0][0];
            movers[n].homeRow = movers[n].pattern[0][1];

            movers[n].dx = (movers[n].homeCol * 12);
            movers[n].dy = (movers[n].homeRow * 12);

            movers[n].waypoint = 0;
            movers[n].tick = 0;
            movers[n].direction = 0;
            movers[n].state = 5;
        }
    }

    /**
     * Clearing the mask stops a key held when pausing from moving the player after resume.
     */
    public final void pause()
    {
        keyState = 0;
        paused = true;
    }

    public final void resume()
    {
        keyState = 0;
        paused = false;
    }

    /**
     * Loads the stage numbered stageProgress + 1, then loops until gameThread no longer names this
     * thread. The references are released after the loop ends.
     */
    public void run()
    {
        state = 10;
        gameScreen.stageProgress += 1;
        currentLevel = gameScreen.stageProgress;

        loadLevel(currentLevel);
        resetScroll();
        resetPlayer(player);
        resetMovers();

        long lastTime, delayTime;
        boolean touchingEnemy = false;

        gameScreen.repaint();

        Thread ct = Thread.currentThread();

        while(gameThread == ct)
        {
            // Skips the whole frame, including the 70 ms wait, until resume() clears the flag.
            if(paused)
                continue;

            lastTime = System.currentTimeMillis();

            if(state == 10)
            {
                if (animFrame == 120)
                    animFrame = 0;
                else 
					animFrame += 24;

                // When the canvas reports a pause, it is given the held mask to release, and
                // movement is skipped for this frame.
                if(gameScreen.paused)
                {
                    gameScreen.keyReleased(keyState);
                    gameScreen.paused = false;
                }
                else
                {
                    if(keyState != 0)
                        movePlayer(keyState);
                }

                // direction holds the player's motion mode. 0 is standing, 2 rising, 3 falling, 4
                // the timed '1' mode, 5 dying and 6 climbing.
                switch(player.direction)
                {
                    case 0: 
                        // Probes the floor under the left edge and 18 pixels right of it. Only
                        // when both cells are open does the standing player start to fall.
                        int floorLeftTile = tiles[(((player.dy - scrollY) / 12) + 2)][(((player.dx - scrollX) / 12) + 0)];
       			        int floorRightTile = tiles[(((player.dy - scrollY) / 12) + 2)][(((player.dx + 18) - scrollX) / 12) + 0];

                       	if (floorLeftTile == 1 && floorRightTile == 1)
                            player.direction = 3;
                        break;

                    case 2:
                        updateRise(player);
                        break;

                    case 3:
                        updateFall(player);
                        break;

                    case 4:
                        // The '1' mode lasts while invincibleTimer counts down one per frame; at 0
                        // the player returns to standing.
                        if (invincibleTimer > 0)
                            invincibleTimer--;
                        else
                            player.direction = 0;
                        break;

                    case 6:
                       	// On stage 5 a climber whose body row is open at both edges has left the
                       	// climbable cells and falls.
                       	if (gameScreen.stageProgress == 5)
                       	{
                       	    int bodyLeftTile = tiles[(((player.dy - scrollY) / 12) + 1)][(((player.dx - scrollX) / 12) + 0)];
                           	int bodyRightTile = tiles[(((player.dy - scrollY) / 12) + 1)][(((player.dx + 18) - scrollX) / 12) + 0];

                            if (bodyLeftTile == 1 && bodyRightTile == 1)
                                player.direction = 3;
                      	}
					    break;
                }
                
                int u;

                // Goal detection only runs once a state-9 item has been collected, that is, when
                // it is hidden.
                for(u = 0; u < itemCount; u++)
                {
                    if(items[u].state == 9)
                    {
                        if (!items[u].visible)
                        {
                            // nearGoal searches the tiles around the player's map position for the
                            // goal values.
                            atGoal = nearGoal(player);

                            if (atGoal)
                            {
                                MusicPlayer.stop();

                                // Reaching the goal on stage 4 saves the score and ends the game;
                                // on any other stage the walk-off in state 11 starts from x 24,
                                // facing right.
                                if (gameScreen.stageProgress != 4)
                                {
                                    try
                                    {
                                        preLevelImage = loadImage("prelevel");
                                    } 
									catch(Exception ignored) {}

                                    player.dx = 24;
                                    player.dy = 168;
                                    player.state = 1;
                                    overlayImage = null;
                                    state = 11;
                                } 
								else 
								{
                                    ScoreStore scoreStore = new ScoreStore();
                                    scoreStore.saveScore(String.valueOf(score));
                                    gameScreen.inGame = false;
                                    gameScreen.totalScore = score;
                                    gameScreen.state = 11;
                                    stop();
                                }
                            }
                        }
					}
					// Each item is collected once: it is hidden on contact, and a hidden item
					// scores no more. States 6 and 8 score nothing but unlock the '1' mode and
					// firing.
					if (isOverlapping((player.dx - scrollX), (player.dy - scrollY), items[u].dx, items[u].dy)) 
					{
	                	if (items[u].visible) 
						{
                    		items[u].visible = false;
                    		
							switch (items[u].state) 
							{
			                    case 0:
			                        score += 50;
			                        break;
		                    	case 1:
		                        	score += 150;
		                        	break;
		                    	case 2:
		                        	score += 100;
		                        	break;
		                    	case 3:
		                        	score += 250;
		                        	break;
		                    	case 4:
		                        	score += 500;
		                        	break;
		                    	case 5:
		                        	score += 300;
		                        	break;
		                    	case 6:
		                    	    score += 0;
		                    	    // 225 frames at 70 ms is about 15.75 s of direction-4 time.
		                    	    invincibleTimer = 225;
		                    	    break;
                        	case 9:
                        	    score += 1000;
                        	    break;
                        	case 8:
                        	    score += 0;
                        	    break;
	                		}
						}
					}
				}
            
				// Enemy ticks advance every frame whether or not the player is alive.
				for(u = 0; u < enemyCount; u++)
					enemies[u].tick++;
			
				if (!player.dying) 
				{
                	for(u = 0; u < enemyCount; u++) 
					{
						touchingEnemy = isNear((player.dx - scrollX), (player.dy - scrollY), enemies[u].dx, enemies[u].dy);

						if (touchingEnemy) 
                            break;
					}

                	// Enemy contact is ignored on stage 1; elsewhere it starts the death sequence
                	// at deathFrames 0.
                	if (touchingEnemy && gameScreen.stageProgress!=1) 
					{
                    	player.dying = true;
                    	player.deathFrames = 0;
                    	player.tick = 0;
                    	player.direction = 5;
                    	player.facing = player.state;
                    	
						// facing is taken from state: 1 is right. That picks
						// death state 4, and any other facing picks 5.
						if (player.facing == 1)
                        	player.state = 4;
                    	else
                        	player.state = 5;
					}
                }
				else
				{
                	// The death animation runs 30 frames, about 2.1 s. tick advances every 6
                	// frames, so it rises 5 times, at frames 6, 12, 18, 24 and 30.
                	++player.deathFrames;
                
					if(player.deathFrames%6 == 0)
                    	++player.tick;

                	// Respawning resets the view to the map's left edge (the minimum camera
                	// position) and the player to home.
                	if(player.deathFrames == 30) 
					{
	                    scrollX = scrollY = 0;
    	                cameraX = (screenWidth >> 1);
        	            cameraY = (screenHeight >> 1);
            	        resetPlayer(player);
				        --lives;
					}
                }
                
                // gameOver clears gameThread, but the rest of this frame still runs; the loop
                // leaves at the thread check further down.
                if (lives == 0) 
				{
                	if (gameScreen.inGame)
	                	gameScreen.inGame = false;

    	            MusicPlayer.stop();
					
        	        gameOver(false);
				}

                // Moves movers along their patrols and advances their shots before the hit tests
                // below use the positions.
                updateHazards(player);
                
                // The shot moves a whole tile per frame. It stops at the first non-open cell, or
                // at the screen edge: the right edge minus a tile, or x 0 on the left.
                if (player.firing)
                {
                    if (player.shotType == 2) 
					{
                    	// dropY is a screen y, but with scrollY at 0 it also indexes the map row.
                    	if ((tiles[(dropY / 12)][(dropX / 12) + 1] == 1) && ((dropX + scrollX) < (gameScreen.getWidth() - 12)))
                        	dropX += 12;
                    	else
                        	player.firing = false;
					} 
					else if(player.shotType == 1) 
					{
                    	if ((tiles[(dropY / 12)][(dropX / 12) - 1] == 1) && ((dropX + scrollX) > 0))
                        	dropX -= 12;
                    	else
                        	player.firing = false;
					}
				}
				
				// Movers that have been hit (state 6) or retired (direction not 0) take no part in
				// collisions.
				for(u = 0; u < movingCount; u++)
				{
					if (movers[u].direction == 0 && movers[u].state != 6)
	       			{
                    	// The mover's shot position is in pixels and is converted to tiles here.
                    	// It kills only while the shot is still flying.
                    	if (isNear((player.dx - scrollX), (player.dy - scrollY), (movers[u].offsetX / 12), (movers[u].offsetY / 12)))
 						{
							if (!player.dying && movers[u].firing)
 							{
 								player.dying = true;
 								player.tick = 0;
 								player.deathFrames = 0;
 								player.direction = 5;
 								player.state = 4;
							}
                     	}
  						// Touching a mover's body kills the player and also marks that mover hit,
  						// so it retires 20 frames later.
  						if (isNear((player.dx - scrollX), (player.dy - scrollY), (movers[u].dx / 12), (movers[u].dy / 12)))
 						{
                        	if (!player.dying && movers[u].direction == 0)
 							{
 								player.dying = true;
 								player.tick = 0;
 								player.deathFrames = 0;
 								player.direction = 5;
 								player.state = 4;
 								movers[u].state = 6;
 								movers[u].tick = 0;
 								movers[u].firing = false;
							}
                     	}
 						// Here the mover's pixel position is the first pair and the shot's tile
 						// position the second, matching isNear's parameter order.
 						if (player.firing && isNear(movers[u].dx, movers[u].dy, (dropX / 12), (dropY / 12)))
 						{
                        	movers[u].state = 6;
 							movers[u].tick = 0;
 							movers[u].firing = false;
						}
					}
				}
            }
			else
			{
    	    	// The walk ends only when player.dx equals the image width exactly. dx starts at
    	    	// 24 and steps by 6, so the width must be 24 plus a multiple of 6.
    	    	if (player.dx == preLevelImage.getWidth()) 
				{
                	++gameScreen.stageProgress;
                	
					if (overlayImage != null)
                    	overlayImage = null;

                	loadLevel(gameScreen.stageProgress);
                	resetScroll();
                	resetPlayer(player);
                	resetMovers();

                	MusicPlayer.stop();
                
					if (gameScreen.soundEnabled) {
                    	gameScreen.soundManager.play(10);
                	}
                
					state = 10;
				} 
				else 
				{
					// During the walk, tick cycles 0 to 5 for the walk animation.
					player.dx += 6;
					player.direction = 0;

					if(player.tick < 5)
						++player.tick;
					else
						player.tick = 0;                	
                }
            }
        
			// While any key is held, the view scrolls instead of the player nearing a screen edge.
			// Moving left, the player's 6-pixel step is undone on screen and the camera moves 6
			// left, as long as the view isn't at the left edge.
			if (keyState != 0)
			{
                if(player.state == 0) 
				{
                    if(player.dx < (screenWidth*4/5) && scrollX < 0)
					{
                        player.dx += 6;
                        cameraX -= 6;
                    }
				} 
				else if(player.state == 1 && player.dx > (screenWidth>>1) && (scrollX+(cols*12)) > gameScreen.getWidth())
				{
                    player.dx -= 6;
                    cameraX += 6;
				}
            }

            // The clamp also corrects the tile-based start position set in loadLevel and any
            // scroll that overshot.
            if (cameraY < minCameraY)
                cameraY = minCameraY;
            else if (cameraY > maxCameraY)
                cameraY = maxCameraY;

            if (cameraX < minCameraX)
                cameraX = minCameraX;
            else if (cameraX > maxCameraX)
                cameraX = maxCameraX;
            
			gameScreen.repaint();
        
      		// The thread check comes before scrolling, so a stop or game over does not move the
      		// tile map again.
      		if (gameThread != ct)
        	   	break;

            tileMap.scrollTo((cameraX-(screenWidth>>1)), 0);
            gameScreen.repaint();

            try
            {
                // Frames aim for 70 ms. Example: a frame that took 25 ms waits 45 ms on this
                // object's monitor, and an overlong frame only yields.
                if ((delayTime = (lastTime+70L)-System.currentTimeMillis()) > 0)
                {
                    synchronized(this) {
                        wait(delayTime);
                    }
                } else {
                    Thread.yield();
                }
            } 
			catch (Exception err)
			{}
        }

        // Released after the loop so the level's arrays can be collected.
        player = null;
        items = null;
        movers = null;
        enemies = null;
        tiles = null;
    }

    /**
     * With keepState false the canvas is set to state 12. The score is saved, handed to the
     * canvas, and the game is released there.
     */
    private void gameOver(boolean keepState)
    {
        gameThread = null;
        if (!keepState)
            gameScreen.state = 12;

        ScoreStore scoreStore = new ScoreStore();
        scoreStore.saveScore(String.valueOf(score));
        gameScreen.score = score;
        gameScreen.releaseGame();
    }

    /**
     * px and py are pixels, converted to tiles here. The test accepts a 3-column by 2-row block:
     * columns tileX-1 to tileX+1, rows tileY-1 to tileY.
     */
    private static boolean isNear(int px, int py, int tileX, int tileY)
    {
        boolean found = false;

        int hdx = (px / 12);        int hdy = (py / 12);

        if ((hdx == tileX+1 || hdx == tileX || hdx == tileX-1) 
			&& (hdy == tileY || hdy == tileY-1))
            found = true;

        return found;
    }

    /**
     * A wider test than isNear, accepting columns tileX-2 to tileX+1 and rows tileY-2 to tileY.
     * Example: an item at tile (10, 5) is touched with the player's top-left tile anywhere in
     * columns 8–11 and rows 3–5.
     */
    private static boolean isOverlapping(int px, int py, int tileX, int tileY)
    {
        boolean found = false;
        int hdx = (px / 12);        int hdy = (py / 12);

        if ((hdx == tileX+1 || hdx == tileX || hdx == tileX-1 || hdx == tileX-2) 
			&& (hdy == tileY || hdy == tileY-1 || hdy == tileY-2))
            found = true;

        return found;
    }

    /**
     * A jump rises 6 pixels per frame for at most 9 steps (54 pixels), while both cells above are
     * open. A blocked cell sets riseSteps to 9, so the next frame turns the rise into a fall.
     */
    private void updateRise(Sprite e)
    {
        int aboveLeftTile = tiles[(((e.dy - 6) - scrollY) / 12)][(((e.dx + 6) - scrollX) / 12)+0];
        int aboveRightTile = tiles[(((e.dy - 6) - scrollY) / 12)][(((e.dx + 12) - scrollX) / 12)+0];

        if(e.riseSteps < 9)
        {
            if(aboveLeftTile == 1 && aboveRightTile == 1)
            {
                e.dy -= 6;
                ++e.riseSteps;
            }
			else
            {
                e.riseSteps = 9;
            }
        }
        else
        {
            if(e.riseSteps == 9)
            {
                e.direction = 3;
                e.riseSteps = 0;
            }
        }
    }

    /**
     * Falls 6 pixels per frame while both floor cells are open, or both in 54–61 on stage 5.
     * Otherwise the player lands: direction 0 and state 7.
     */
    private void updateFall(Sprite e)
    {
        int belowLeftTile = tiles[(((e.dy - 0) - scrollY) / 12)+2][(((e.dx + 6) - scrollX) / 12)+0];
        int belowRightTile = tiles[(((e.dy - 0) - scrollY) / 12)+2][(((e.dx + 12) - scrollX) / 12)+0];

        if (gameScreen.stageProgress == 5)
        {
            if ((belowLeftTile == 1 && belowRightTile == 1) || (belowLeftTile > 53 && belowLeftTile < 62 && belowRightTile > 53 && belowRightTile < 62))
            {
                e.dy += 6;
            }
            else
            {
                e.direction = 0;
                e.state = 7;
            }
        }
		else if(belowLeftTile == 1 && belowRightTile == 1)
        {
            e.dy += 6;
        }
        else
        {
            e.direction = 0;
            e.state = 7;
        }
    }

    /**
     * Scans a 2-row by 4-column block around the player's map tile for values 9 to 12. It needs
     * the player at least one column from the left edge and three from the right so every index
     * exists.
     */
    private boolean nearGoal(Sprite sprite)
    {
        boolean found = false;

        int hdx = ((sprite.dx-scrollX) / 12);
        int hdy = ((sprite.dy - scrollY) / 12);

        if ((tiles[hdy][hdx] == 9 || tiles[hdy][hdx] == 10 || tiles[hdy][hdx] == 11 || tiles[hdy][hdx] == 12)
         || (tiles[hdy+1][hdx] == 9 || tiles[hdy+1][hdx] == 10 || tiles[hdy+1][hdx] == 11 || tiles[hdy+1][hdx] == 12)
         || (tiles[hdy][hdx-1] == 9 || tiles[hdy][hdx-1] == 10 || tiles[hdy][hdx-1] == 11 || tiles[hdy][hdx-1] == 12)
         || (tiles[hdy+1][hdx-1] == 9 || tiles[hdy+1][hdx-1] == 10 || tiles[hdy+1][hdx-1] == 11 || tiles[hdy+1][hdx-1] == 12)
         || (tiles[hdy][hdx+1] == 9 || tiles[hdy][hdx+1] == 10 || tiles[hdy][hdx+1] == 11 || tiles[hdy][hdx+1] == 12)
         || (tiles[hdy+1][hdx+1] == 9 || tiles[hdy+1][hdx+1] == 10 || tiles[hdy+1][hdx+1] == 11 || tiles[hdy+1][hdx+1] == 12)
         || (tiles[hdy][hdx+2] == 9 || tiles[hdy][hdx+2] == 10 || tiles[hdy][hdx+2] == 11 || tiles[hdy][hdx+2] == 12)
         || (tiles[hdy+1][hdx+2] == 9 || tiles[hdy+1][hdx+2] == 10 || tiles[hdy+1][hdx+2] == 11 || tiles[hdy+1][hdx+2] == 12))
        {
            found = true;
        }

        return found;
    }

    /**
     * Advances each patrolling mover one step toward its waypoint and retires movers hit 20 frames
     * ago. It starts shots at fixed per-stage columns, aims them toward the target, and moves the
     * shots in flight.
     */
    private void updateHazards(Sprite target)
    {    
        for(int u = 0; u < movingCount; u++)
        {
            if (movers[u].direction == 0 && movers[u].state == 5)
            {
                // Waypoints are tile coordinates, so they are scaled by 12 to compare with the
                // mover's pixel position. The mover steps one whole tile per axis per frame. It
                // starts on a tile and every target is a tile, so it lands exactly on each
                // waypoint and toTargetX and toTargetY both reach 0.
                int toTargetX = (movers[u].pattern[movers[u].waypoint][0] * 12) - movers[u].dx;
                int toTargetY = (movers[u].pattern[movers[u].waypoint][1] * 12) - movers[u].dy;

                    if (toTargetX > 0)
                        movers[u].dx += 12;
                    else if (toTargetX < 0)
                        movers[u].dx -= 12;

                    if (toTargetY > 0)
                        movers[u].dy += 12;
                    else if (toTargetY < 0)
                        movers[u].dy -= 12;

                // Both axes move in the same frame, so travel is diagonal until one axis matches.
                // Example: from tile (5, 3) to (8, 5) takes 3 frames: (6,4), (7,5), (8,5).
                if (toTargetX == 0 && toTargetY == 0) {
                    ++movers[u].waypoint;
                    // After the last waypoint the index wraps to 1, not 0. Waypoint 0 is only the
                    // spawn point, and the patrol cycles through 1..waypointCount-1. With 4 waypoints
                    // the index runs 0,1,2,3,1,2,3,… A mover therefore needs at least two
                    // waypoints, or pattern[1] does not exist.
                    if (movers[u].waypoint == movers[u].waypointCount)
                        movers[u].waypoint = 1;
                }

            }
            else if(movers[u].direction == 0 && movers[u].state == 6 && movers[u].tick == 20)
                movers[u].direction = 1;

            // tick counts frames for every mover. It is reset to 0 when a mover is hit, so the
            // direction change above happens 20 frames later.
            ++movers[u].tick;
        }

        // per-stage tile columns at which a mover starts shooting
        if(gameScreen.stageProgress == 3)
        {
            // Stage 3 uses movers 0 and 1, so its level must define at least two; stage 4 needs
            // one and stage 5 four. A shot starts at the mover's pixel position.
            if (!movers[0].firing && movers[0].direction == 0)
            {
                if((movers[0].dx/12 == 68 || movers[0].dx/12 == 78 || movers[0].dx/12 == 86) && movers[0].dy/12 < 12)
                {
                    movers[0].firing = true;
                    movers[0].offsetX = movers[0].dx;
                    movers[0].offsetY = movers[0].dy;
                }

                // Compares the mover's map x with the target's map x (dx - scrollX): a mover to
                // the right shoots left (1), otherwise right (2).
                if ((movers[0].dx - target.dx + scrollX) > 0)
                    movers[0].shotType = 1;
                else
                    movers[0].shotType = 2;
            }

            if (!movers[1].firing && movers[1].direction == 0)
            {
                if((movers[1].dx/12 == 98 || movers[1].dx/12 == 114 || movers[1].dx/12 == 121) && movers[1].dy/12 < 12)
                {
                    movers[1].firing = true;
                    movers[1].offsetX = movers[1].dx;
                    movers[1].offsetY = movers[1].dy;
                }

                if ((movers[1].dx - target.dx + scrollX) > 0)
                    movers[1].shotType = 1;
                else
                    movers[1].shotType = 2;
            }
        }
        else if(gameScreen.stageProgress == 4)
        {
            if (!movers[0].firing && movers[0].direction == 0)
            {
                if((movers[0].dx/12 == 60 || movers[0].dx/12 == 52 || movers[0].dx/12 == 58 || movers[0].dx/12 == 66))
                {
                    movers[0].firing = true;
                    movers[0].offsetX = movers[0].dx;
                    movers[0].offsetY = movers[0].dy;
                }

                if ((movers[0].dx - target.dx + scrollX) > 0)
                    movers[0].shotType = 1;
                else
                    movers[0].shotType = 2;
            }
        }
        else if(gameScreen.stageProgress == 5)
        {
            if (!movers[0].firing && movers[0].direction == 0)
            {
                if((movers[0].dx/12 == 26 || movers[0].dx/12 == 33))
                {
                    movers[0].firing = true;
                    movers[0].offsetX = movers[0].dx;
                    movers[0].offsetY = movers[0].dy;
                }

                if ((movers[0].dx - target.dx + scrollX) > 0)
                    movers[0].shotType = 1;
                else
                    movers[0].shotType = 2;
            }

            if (!movers[1].firing && movers[1].direction == 0)
            {
                if((movers[1].dx/12 == 62 || movers[1].dx/12 == 69))
                {
                    movers[1].firing = true;
                    movers[1].offsetX = movers[1].dx;
                    movers[1].offsetY = movers[1].dy;
                }

                if ((movers[1].dx - target.dx + scrollX) > 0)
                    movers[1].shotType = 1;
                else
                    movers[1].shotType = 2;
            }

            if (!movers[2].firing && movers[2].direction == 0)
            {
                if((movers[2].dx/12 == 97 || movers[2].dx/12 == 103))
                {
                    movers[2].firing = true;
                    movers[2].offsetX = movers[2].dx;
                    movers[2].offsetY = movers[2].dy;
                }

                if ((movers[2].dx - target.dx + scrollX) > 0)
                    movers[2].shotType = 1;
                else
                    movers[2].shotType = 2;
            }

            if (!movers[3].firing && movers[3].direction == 0)
            {
                if((movers[3].dx/12 == 180 || movers[3].dx/12 == 188))
                {
                    movers[3].firing = true;
                    movers[3].offsetX = movers[3].dx;
                    movers[3].offsetY = movers[3].dy;
                }

                if ((movers[3].dx - target.dx + scrollX) > 0)
                    movers[3].shotType = 1;
                else
                    movers[3].shotType = 2;
            }
        }

        // Mover shots move 18 pixels (1.5 tiles) per frame and end when they leave the screen or
        // reach a non-open cell.
        for(int y = 0; y < movingCount; y++)
        {
            if (movers[y].firing && movers[y].direction == 0)
            {
                if ((movers[y].offsetX+scrollX) > 0 && (movers[y].offsetX+scrollX) < gameScreen.getWidth())
                {
                    if (movers[y].shotType == 1)
                    {
                        // The left-moving shot tests the cell just left of its column; the
                        // right-moving shot tests three columns ahead.
                        if ((tiles[(movers[y].offsetY / 12)][(movers[y].offsetX / 12) - 1] == 1) 
						    && (movers[y].offsetX + scrollX) > 0)
                        	movers[y].offsetX -= 18;
                        else
                        	movers[y].firing = false;
					}
                	else
                	{
                        if ((tiles[(movers[y].offsetY / 12)][(movers[y].offsetX / 12) + 3] == 1) 
							&& (movers[y].offsetX + scrollX) < gameScreen.getWidth())
                        	movers[y].offsetX += 18;
                        else
                        	movers[y].firing = false;
                	}
                } 
				else
                {
                    movers[y].firing = false;
                }
            }
        }
    }

    /**
     * Clears only this key's bits, so other held keys stay active. Example: right plus fire is 17,
     * and releasing fire leaves 17 & ~16 = 1.
     */
    public final void keyReleased(int k)
    {
        int actionType = keyToAction(k);

        keyState = (keyState & ~actionType);
    }

    /**
     * Reads a two-byte big-endian length followed by that many bytes of encoded image data. A
     * length of 0 or less, or any failure, gives null.
     */
    private Image loadImage(String name)
    {
        DataInputStream dis;
        Image image = null;

        try
        {
            dis = new DataInputStream(getClass().getResourceAsStream("/" + name));
            short length;

            if ((length = dis.readShort()) > 0)
            {
                byte[] bytes = new byte[length];
                dis.readFully(bytes, 0, length);
                image = Image.createImage(bytes, 0, length);
            }

            dis.close();
        } catch (Exception ignored) {}
        
        return image;
    }
}
