/*
 * Runs the game's whole front end on one canvas as an integer state machine. paint draws the
 * screen chosen by state, keyPressed moves between states, and one-shot timers move the logo and
 * loading screens forward. The first call to run, with initStep at 1, makes the canvas current. It
 * then starts a second thread on this same object, which loads the images, fonts, cursors and the
 * about and help texts, and then builds a GameEngine. State, animTicks, inGame, newGameRequested
 * and newLevelPending are shared by paint, the key handlers and the timer threads. Play in state
 * 10 is handed to GameEngine, and music goes through MusicPlayer, gated by soundEnabled.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Screen selector read by paint and keyPressed: 0 logo, 1 splash loading, 2 main menu, 3 new
     * game/hiscores, 4 options, 5 text pages, 7 loading bar, 8 intro, 10 play, 11 all levels done,
     * 12 game over, 22 hiscores, 24 leave-game confirm, 25 quit confirm.
     */
    public int state = 0;
    public Image logoImage = null;
    public Image splashImage = null;
    public Image menuImage = null;
    public Image fontImage = null;
    public Image softKeyImage = null;
    public Image scoreFontImage = null;
    public Image selectorImage = null;
    public GMIDlet midlet;
    public Display display;
    public SpacedFont softKeyBar = null;
    public BitmapFont2 textRenderer = null;
    private String helpTitle = null;
    public String[] hiscores;
    public int stageProgress = 0;
    public String[] menuItems = null;
    public String[] hiscoreItems = null;
    /**
     * paint spaces the main-menu rows by menuSpan/5, which gives rows at 115, 141, 167, 193 and
     * 219, while the cursor steps a fixed 25 pixels, landing at 115, 140, 165, 190 and 215.
     */
    public int menuTopY = 115;
    public int menuSpan = 131;
    public int totalScore = 0;
    public Sprite mainCursor = null;
    public Sprite hiscoreCursor = null;
    public Sprite optionsCursor = null;
    public String leftSoftLabel = "SELECT";
    public String rightSoftLabel = "BACK";
    public String changeLabel = "CHANGE";
    public String soundLabel = "SOUND";
    /**
     * Static text shown as the options value; the toggle in state 4 changes it only together with
     * soundEnabled.
     */
    public static String soundValue = "ON";
    public int screenHeight;
    public int screenWidth;
    private String aboutText = null;
    public TextPager textPage;
    public TextPager introPage;
    public Thread loaderThread;
    public String introText = "Start Amazing Dave.; Complete all the missions.;Best Of Luck!!";
    public int score = 0;
    /**
     * Raw key codes for left soft, right soft and fire, compared against keycode directly rather
     * than against the game action.
     */
    public int leftSoftKeyCode = -6;
    public int rightSoftKeyCode = -7;
    public int fireKeyCode = -5;
    /**
     * Raised once by every scheduleScreenChangeCounted call, so once per paint of state 1 or 7.
     * The bar draws animTicks/5 segments and the timers leave the loading screen only once it
     * exceeds 225. At 226 that is 45 segments, the last at x offset 4 + 44*2 = 92.
     */
    public int animTicks = 0;
    public MusicPlayer soundManager;
    private String currentText = null;
    public Graphics graphics;
    public GameEngine gameEngine = null;
    public Image[] loadBarImages = null;
    /**
     * Baseline for the soft-key labels, set in run to 13 pixels above the bottom of the menu
     * image.
     */
    public static int softKeyY;
    public boolean inGame = false;
    public Vector helpPages = null;
    /**
     * 1 on the first run call and 0 in the loader thread that call starts, so one Runnable serves
     * both phases.
     */
    private int initStep = 1;
    public BitmapFont bitmapFont;
    /**
     * menuIndex is the selected main-menu row, counted from 1 to 5; lastMenuIndex is the row
     * number it came from and is used when moving up.
     */
    public int menuIndex = 1;
    public int lastMenuIndex = 1;
    public int hiscoreIndex = 1;
    public int helpPageIndex = 0;
    public boolean newGameRequested;
    public boolean canStart = true;
    public boolean soundEnabled = true;
    public int savedSoundState = 0;
    public int cursorTempY = 0;
    public boolean paused;
    public boolean newLevelPending = false;

	 /**
	  * Only the logo and the two loading-bar images are loaded here, because state 0 and the
	  * loading screens need them before the loader thread finishes. A failed load is only printed,
	  * which leaves the later images null.
	  */
	 public GameCanvas(GMIDlet midlet) {
	  this.midlet = midlet;
	  this.screenWidth = super.getWidth();
	  this.screenHeight = super.getHeight();
	  this.loadBarImages = new Image[2];
	  try {
		   this.logoImage = Image.createImage("/logo_smaller.png");
		   this.loadBarImages[0] = Image.createImage("/loadbarImg.png");
		   this.loadBarImages[1] = Image.createImage("/loadbar.png");
	  } catch (Exception e1) {
		   System.out.println("Image1111 not found");
	  }
	  this.display = Display.getDisplay(midlet);
	  this.state = 0;
	  this.soundManager = new MusicPlayer();
	 }
	 /**
	  * When the canvas is hidden during play, the engine is paused, inGame is set so the menu
	  * offers RESUME, and the screen switches to the menu with the music stopped. Nothing is done
	  * in any other state.
	  */
	 public final void hideNotify() {
	  if (this.state == 10) {
	   this.inGame = true;
	   this.gameEngine.pause();
	   // Centred x of the label minus 35 puts the selector to the left of the text; this pattern
	   // is used for every cursor move.
	   this.mainCursor.x = (this.getWidth() - "RESUME".length() * BitmapFont.spaceWidth) / 2 - 35;
	   this.state = 2;
	   MusicPlayer.stop();
	   this.repaint();
	  }
	 }
	 public final void showNotify() {
	 }
	 /**
	  * The Graphics is also published in graphics and GMIDlet.screenGraphics, so code outside
	  * paint can reach the current context.
	  */
	 public final void paint(Graphics g) {
	  this.graphics = g;
	  GMIDlet.screenGraphics = g;
	  
	  switch(this.state) {
	   case 0: {
	    g.setColor(255, 255, 255);
	    g.fillRect(0, 0, this.getWidth(), this.getHeight());
	    // Subtraction binds tighter than >>, so this is (width - logo width) / 2, which centres
	    // the logo; anchor 20 is TOP|LEFT.
	    g.drawImage(this.logoImage, this.getWidth() - this.logoImage.getWidth() >> 1, this.getHeight() - this.logoImage.getHeight() >> 1, 20);
	    // Each paint of the logo starts a new one-second timer that sets state 1, so extra
	    // repaints in this state add extra timers.
	    this.scheduleScreenChange(1, 1, 1);

	    return;
	   }

	   case 1: {
	    g.setColor(0, 0, 0);
	    g.fillRect(0, 0, this.getWidth(), this.getHeight());
	    g.drawImage(this.splashImage, 2, 0, 20);
	    // Draws the 130x16 frame of the bar image, centred across the screen and 28 pixels above
	    // the bottom.
	    g.drawRegion(this.loadBarImages[0], 0, 0, 130, 16, 0, (this.getWidth() - this.loadBarImages[0].getWidth()) / 2, this.getHeight() - 28, 20);
	    // Each segment is a 4x8 slice placed 2 pixels after the previous one, starting 4 pixels
	    // inside the frame.
	    for(int i = 0; i < this.animTicks / 5; ++i) {
	     g.drawRegion(this.loadBarImages[1], 0, 0, 4, 8, 0, (this.getWidth() - this.loadBarImages[0].getWidth()) / 2 + 4 + i * 2, this.getHeight() - 24, 20);
	    }
	    // Schedules an immediate task that calls repaint, so each paint queues the next one. This
	    // loop keeps the bar growing until animTicks passes 225, when the task switches to the
	    // menu.
	    scheduleScreenChangeCounted(1,2);
	    return;
	   }

	   case 2: {
	    g.setColor(0, 0, 0);
	    g.fillRect(0, 0, this.getWidth(), this.getHeight());
	    g.drawImage(this.menuImage, 2, 0, 20);
	    // In a game, menuItems is replaced so that the cursor x values computed in keyPressed
	    // follow the RESUME and MENU labels.
	    if(this.inGame) {
	     this.menuItems = new String[]{"RESUME", "OPTIONS", "HELP", "MENU", "EXIT"};
	    }
	    if(this.inGame) {
	     this.bitmapFont.drawString(g, "RESUME", (this.getWidth() - "RESUME".length() * BitmapFont.spaceWidth) / 2, this.menuTopY);
	    } else {
	     this.bitmapFont.drawString(g, "START", (this.getWidth() - "START".length() * BitmapFont.spaceWidth) / 2, this.menuTopY);
	    }
	    this.bitmapFont.drawString(g, "OPTIONS", (this.getWidth() - "OPTIONS".length() * BitmapFont.spaceWidth) / 2, this.menuTopY + this.menuSpan / 5);
	    this.bitmapFont.drawString(g, "HELP", (this.getWidth() - "HELP".length() * BitmapFont.spaceWidth) / 2, this.menuTopY + 2 * this.menuSpan / 5);
	    if(this.inGame) {
	     this.bitmapFont.drawString(g, "MENU", (this.getWidth() - "MENU".length() * BitmapFont.spaceWidth) / 2, this.menuTopY + 3 * this.menuSpan / 5);
	    } else {
	     this.bitmapFont.drawString(g, "ABOUT", (this.getWidth() - "ABOUT".length() * BitmapFont.spaceWidth) / 2, this.menuTopY + 3 * this.menuSpan / 5);
	    }
	    this.bitmapFont.drawString(g, "EXIT", (this.getWidth() - "EXIT".length() * BitmapFont.spaceWidth) / 2, this.menuTopY + 4 * this.menuSpan / 5);
	    this.mainCursor.draw(g);
	    // The left label is given x 0, and softKeyBar receives the RIGHT|BOTTOM anchor along with
	    // it.
	    softKeyBar.drawString(softKeyImage, g, leftSoftLabel, 0, softKeyY, Graphics.RIGHT | Graphics.BOTTOM);
	    return;
	   }

	   case 3: {
	    g.setColor(0, 0, 0);
	    g.fillRect(0, 0, this.getWidth(), this.getHeight());
	    g.drawImage(this.menuImage, 2, 0, 20);
	    // Rows at menuTopY+20 and +55 match the two y values hiscoreCursor takes in keyPressed, 35
	    // pixels apart.
	    this.bitmapFont.drawString(g, "NEW GAME", (this.getWidth() - "NEW GAME".length() * BitmapFont.spaceWidth) / 2, this.menuTopY + 20);
	    this.bitmapFont.drawString(g, "HISCORES", (this.getWidth() - "HISCORES".length() * BitmapFont.spaceWidth) / 2, this.menuTopY + 55);
	    this.hiscoreCursor.draw(g);
	    softKeyBar.drawString(softKeyImage, g, leftSoftLabel, 0, softKeyY, Graphics.RIGHT | Graphics.BOTTOM);
	    softKeyBar.drawString(softKeyImage, g, rightSoftLabel, this.getWidth() - rightSoftLabel.length() * softKeyBar.charSpacing, softKeyY, Graphics.RIGHT | Graphics.BOTTOM);
	    return;
	   }

	   // Unlike the other screens, the background is not cleared first; the menu image is drawn
	   // straight over the previous frame.
	   case 4: {
	    g.drawImage(this.menuImage, 2, 0, 20);
	    // The label sits at half height and the value 25 pixels below it, on the same row as
	    // optionsCursor.
	    this.bitmapFont.drawString(g, this.soundLabel, (this.getWidth() - this.soundLabel.length() * BitmapFont.spaceWidth) / 2, this.getHeight() / 2);
	    this.bitmapFont.drawString(g, soundValue, (this.getWidth() - soundValue.length() * BitmapFont.spaceWidth) / 2, this.getHeight() / 2 + 25);
	    this.optionsCursor.draw(g);
	    this.softKeyBar.drawString(this.softKeyImage, g, this.changeLabel, 0, softKeyY, Graphics.RIGHT | Graphics.BOTTOM);
	    this.softKeyBar.drawString(this.softKeyImage, g, this.rightSoftLabel, this.getWidth() - this.rightSoftLabel.length() * this.softKeyBar.charSpacing, softKeyY, Graphics.RIGHT | Graphics.BOTTOM);
	    return;
	   }

	   case 5: {
	    this.textPage.paintText(this.graphics);
	    return;
	   }

	   case 7: {
	    g.setColor(0, 0, 0);
	    g.fillRect(0, 0, this.getWidth(), this.getHeight());
	    g.drawImage(this.menuImage, 2, 0, 20);
	    // Same bar as state 1 but centred vertically, and the counted timer here uses mode 3,
	    // which leads to the intro screen.
	    g.drawRegion(this.loadBarImages[0], 0, 0, 130, 16, 0, (this.getWidth() - this.loadBarImages[0].getWidth()) / 2, (this.getHeight() - this.loadBarImages[0].getHeight()) / 2, 20);
	    for(int i = 0; i < this.animTicks / 5; ++i) {
	     g.drawRegion(this.loadBarImages[1], 0, 0, 4, 8, 0, (this.getWidth() - this.loadBarImages[0].getWidth()) / 2 + 4 + i * 2, (this.getHeight() - this.loadBarImages[0].getHeight()) / 2 + 4, 20);
	    }
	    scheduleScreenChangeCounted(1,3);
	    return;
	   }

	   case 8: {
	    this.introPage.paintMenu(g);
	    return;
	   }

	   case 10: {
	    // Draws the game only once the engine has a tile map; otherwise break leaves the frame
	    // undrawn.
	    if(this.gameEngine.tileMap != null) {
	     this.gameEngine.render(g);
	     return;
	    }
	    break;
	   }

	   case 11: {
	    g.setColor(0, 0, 0);
	    g.fillRect(0, 0, this.getWidth(), this.getHeight());
	    g.drawImage(this.menuImage, 2, 0, 20);
	    String scoreText = String.valueOf(this.totalScore);
	    // Text is laid out from a block five font lines tall, centred vertically, with each line
	    // offset from its top.
	    this.textRenderer.drawString(g, "Total Score", (this.getWidth() - "Total Score".length() * BitmapFont2.spaceWidth) / 2, (this.getHeight() - BitmapFont2.lineHeight * 5) / 2 - 10);
	    this.textRenderer.drawString(g, scoreText, (this.getWidth() - scoreText.length() * BitmapFont2.spaceWidth) / 2, (this.getHeight() - BitmapFont2.lineHeight * 5) / 2 + 2);
	    String[] messages = new String[]{"Congratulations!!", "You have succeeded", "to go through all", "the levels!", "Now try again", "From the Beginning.."};
	    int offset = 20;
	    for(int j = 0; j < messages.length; ++j) {
	     this.textRenderer.drawString(g, messages[j], (this.getWidth() - messages[j].length() * BitmapFont2.spaceWidth) / 2, (this.getHeight() - BitmapFont2.lineHeight * 5) / 2 + offset);
	     offset += 15;
	    }
	    this.softKeyBar.drawString(this.softKeyImage, g, "MENU", this.getWidth() - "MENU".length() * this.softKeyBar.charSpacing, softKeyY, Graphics.RIGHT | Graphics.BOTTOM);
	    return;
	   }

	   case 12: {
	    g.setColor(0, 0, 0);
	    g.fillRect(0, 0, this.getWidth(), this.getHeight());
	    g.drawImage(this.menuImage, 2, 0, 20);
	    this.textRenderer.drawString(g, "Total score", (this.getWidth() - "Total score".length() * BitmapFont2.spaceWidth) / 2, (this.getHeight() - BitmapFont2.lineHeight * 5) / 2 + 4);
	    String scoreText = String.valueOf(this.score);
	    this.textRenderer.drawString(g, scoreText, (this.getWidth() - scoreText.length() * BitmapFont2.spaceWidth) / 2, this.getHeight() / 2 - 14);
	    String[] messages = new String[]{"Game Over!!!!!", "you have no more", "lives, Try again to", "complete the mission."};
	    int offset = 36;
	    // Four lines at offsets 36, 51, 66 and 81.
	    for(int line = 0; line <= 3; ++line) {
	     this.textRenderer.drawString(g, messages[line], (this.getWidth() - messages[line].length() * BitmapFont2.spaceWidth) / 2, (this.getHeight() - BitmapFont2.lineHeight * 5) / 2 + offset);
	     offset += 15;
	    }
	    this.softKeyBar.drawString(this.softKeyImage, g, "MENU", this.getWidth() - "MENU".length() * this.softKeyBar.charSpacing, softKeyY, Graphics.RIGHT | Graphics.BOTTOM);

	    return;
	   }

	   case 22: {
	    g.setColor(0, 0, 0);
	    g.fillRect(0, 0, this.getWidth(), this.getHeight());
	    g.drawImage(this.menuImage, 2, 0, 20);
	    // Scores are reloaded from ScoreStore on every paint of this screen.
	    this.hiscores = ScoreStore.loadScores();
	    int offset = 10;
	    if(this.hiscores.length != 0) {
	     g.setColor(255, 0, 0);
	     // Each entry shows its rank, counted from 1, at a quarter of the width, with the score
	     // centred on the same row.
	     for(int rank = 0; rank < this.hiscores.length; ++rank) {
	      String scoreText = String.valueOf(this.hiscores[rank]);
	    
	      String rankText = String.valueOf(rank + 1);
	      this.textRenderer.drawString(g, rankText, this.getWidth() / 4, (this.getHeight() - BitmapFont2.lineHeight * 5) / 2 + offset);
	      this.textRenderer.drawString(g, scoreText, (this.getWidth() - scoreText.length() * BitmapFont2.spaceWidth) / 2, (this.getHeight() - BitmapFont2.lineHeight * 5) / 2 + offset);
	      offset += 15;
	     }
	    } else {
	     // An empty score list shows a single centred EMPTY instead of the table.
	     this.textRenderer.drawString(g, "EMPTY", (this.getWidth() - "EMPTY".length() * BitmapFont2.spaceWidth) / 2, (this.getHeight() - BitmapFont2.lineHeight) / 2 + 4);
	    }
	    this.softKeyBar.drawString(this.softKeyImage, g, "BACK", this.getWidth() - "BACK".length() * this.softKeyBar.charSpacing, softKeyY, Graphics.RIGHT | Graphics.BOTTOM);

	    return;
	   }

	   case 24: {
	    g.setColor(0, 0, 0);
	    g.fillRect(0, 0, this.getWidth(), this.getHeight());
	    g.drawImage(this.menuImage, 2, 0, 20);
	    // State 24 asks before leaving a running game; YES sits on the left soft key and NO on the
	    // right, as handled in keyPressed.
	    this.textRenderer.drawString(g, "Are U sure to Exit?", (this.getWidth() - "Are U sure to Exit?".length() * BitmapFont2.spaceWidth) / 2, this.getHeight() / 2);
	    this.softKeyBar.drawString(this.softKeyImage, g, "YES", 0, softKeyY, Graphics.RIGHT | Graphics.BOTTOM);
	    this.softKeyBar.drawString(this.softKeyImage, g, "NO", this.getWidth() - "NO".length() * this.softKeyBar.charSpacing, softKeyY, Graphics.RIGHT | Graphics.BOTTOM);

	    return;
	   }

	   case 25: {
	    g.setColor(0, 0, 0);
	    g.fillRect(0, 0, this.getWidth(), this.getHeight());
	    g.drawImage(this.menuImage, 2, 0, 20);

	    // The quit prompt uses the same YES/NO layout as state 24 but ends the application.
	    this.textRenderer.drawString(g, "Do u want to exit?", (this.getWidth() - "Do u want to exit?".length() * BitmapFont2.spaceWidth) / 2, this.getHeight() / 2);
	    this.softKeyBar.drawString(this.softKeyImage, g, "YES", 0, softKeyY, Graphics.RIGHT | Graphics.BOTTOM);
	    this.softKeyBar.drawString(this.softKeyImage, g, "NO", this.getWidth() - "NO".length() * this.softKeyBar.charSpacing, softKeyY, Graphics.RIGHT | Graphics.BOTTOM);
	   }
	  }
	 }
	 /**
	  * On the first call, the canvas is made current and the loading work is handed to a new
	  * thread. On that thread, initStep is 0, so the second branch loads the resources.
	  */
	 public final void run() {
	  if(this.initStep == 1) {
	   if(this.display.getCurrent() != this) {
	    this.display.setCurrent(this);
	   }
	   this.initStep = 0;
	   // The new thread runs this same method, and because initStep is already 0 it takes the
	   // loading branch.
	   this.loaderThread = new Thread(this);
	   this.loaderThread.start();
	   return;
	  }
	  if(this.initStep == 0) {
	   try {
	    // loadDataImage returns null on failure rather than throwing. Any exception in this block
	    // is only printed, and the steps after it still run and read the values set here.
	    this.splashImage = this.loadDataImage("/datasplash");
	    this.menuImage = this.loadDataImage("/datamenu");
	    this.fontImage = this.loadDataImage("/dataf18");
	    this.softKeyImage = this.loadDataImage("/datafb");
	    this.scoreFontImage = this.loadDataImage("/datafs");
	    this.selectorImage = Image.createImage("/menu_sel.png");
	    softKeyY = this.menuImage.getHeight() - 13;
	    this.textRenderer = new BitmapFont2(this.scoreFontImage);
	    this.softKeyBar = new SpacedFont(7, 12);
	    this.bitmapFont = new BitmapFont(this.fontImage);
	    // Labels used to centre the cursors; paint draws its own strings and does not read these
	    // arrays.
	    String[] menuLabels = new String[]{"START", "OPTIONS", "HELP", "ABOUT", "EXIT"};
	    String[] hiscoreLabels = new String[]{"NEW GAME", "HISCORES"};
	    this.menuItems = menuLabels;
	    this.hiscoreItems = hiscoreLabels;
	   } catch (Exception e1) {
	    System.out.println("The images222 are not found");
	   }
	   this.mainCursor = new Sprite(this.selectorImage);
	   // Each cursor starts on the first row of its screen, 35 pixels left of the centred label,
	   // or 45 for the options value.
	   this.mainCursor.x = (this.getWidth() - this.menuItems[0].length() * BitmapFont.spaceWidth) / 2 - 35;
	   this.mainCursor.y = this.menuTopY;
	   this.hiscoreCursor = new Sprite(this.selectorImage);
	   this.hiscoreCursor.x = (this.getWidth() - this.hiscoreItems[0].length() * BitmapFont.spaceWidth) / 2 - 35;
	   this.hiscoreCursor.y = this.menuTopY + 20;
	   this.optionsCursor = new Sprite(this.selectorImage);
	   this.optionsCursor.y = this.getHeight() / 2 + 25;
	   this.optionsCursor.x = (this.getWidth() - soundValue.length() * BitmapFont.spaceWidth) / 2 - 45;
	   StringBuffer textBuffer = new StringBuffer();
	   try {
	    // The about text is read one byte at a time, and each byte is turned into a String on its
	    // own with the platform default encoding.
	    InputStream aboutStream = this.getClass().getResourceAsStream("/about.txt");
	    byte[] byteArray = new byte[1];
	    while(aboutStream.read(byteArray) != -1) {
	     textBuffer.append(new String(byteArray));
	    }
	    aboutStream.close();
	   } catch (Exception e1) {
	    System.out.println("Imagetxt not found");
	   }
	   this.aboutText = textBuffer.toString();
	   StringBuffer[] helpBuffers = new StringBuffer[4];
	   this.helpPages = new Vector<Object>();
	   // Four help files, help0 to help3, are read the same way. A file that fails is printed and
	   // not added, so helpPages can hold fewer than four pages.
	   for(int i = 0; i <= 3; ++i) {
	    try {
	     InputStream helpStream = this.getClass().getResourceAsStream("/help" + i + ".txt");
	     byte[] bChar = new byte[1];
	     helpBuffers[i] = new StringBuffer();
	     while(helpStream.read(bChar) != -1) {
	      helpBuffers[i].append(new String(bChar));
	     }
	     helpStream.close();
	     this.helpPages.addElement(helpBuffers[i].toString());
	    } catch (Exception e1) {
	     System.out.println("The error is:" + e1);
	    }
	   }

	   // The engine is created here so the plain start path in the intro screen can call start
	   // without building one.
	   this.gameEngine = new GameEngine(this);
	   // Requests a paint now that the fonts and cursors exist.
	   this.repaint();
	  }
	 } 
	 // Fires once after the given delay in seconds; switches screen when the countdown reaches zero
	 private void scheduleScreenChange(final int ticks, final int screenMode, final int secondsDelay) {
	     // The delay is in seconds, and Calendar only turns the millisecond time into the Date
	     // that Timer.schedule takes.
	     long now = System.currentTimeMillis();
	     long fireAt = now + secondsDelay * 1000;
	     Calendar cal = Calendar.getInstance();
	     cal.setTime(new Date(fireAt));
	     
	     // Each call makes its own Timer, and the task cancels that Timer itself once its
	     // countdown reaches zero.
	     final Timer timer = new Timer();
	     timer.schedule(new TimerTask() {
	    	 
		    	private Timer ownTimer = timer;
		    	private int mode = screenMode;
		    	// With ticks 1, as both callers pass, remaining reaches zero on the first run, so
		    	// each task acts once.
		    	public int remaining = ticks;
		    	
		 		public final void run() {
		 			// The task runs on the Timer thread, so it writes state and animTicks from
		 			// outside the event thread. Mode 1 leads to splash, mode 2 to menu, and mode 3
		 			// to intro.
		 			if(this.mode == 1) {
		 				this.remaining--;
		 				if(this.remaining == 0) {
		 					repaint();
		 					ownTimer.cancel();
		 					state = 1;
		 					return;
		 				}
		 			} else if(this.mode == 2) {
		 				this.remaining--;
		 				if(this.remaining == 0) {
		 					repaint();
		 					ownTimer.cancel();
		 					// Below the threshold, the timer is still cancelled and only a repaint
		 					// is requested. The next paint then schedules a new task, which keeps
		 					// the loop going.
		 					if(animTicks > 225) {
		 						state = 2;
		 						if(soundEnabled) {
		 							// Track 2 is the one started on entering the menu here, in the
		 							// intro back key and after game end.
		 							soundManager.play(2);
		 						}
		 						animTicks = 0;
		 						return;
		 					}
		 				}
		 			} else if(this.mode == 3) {
		 				this.remaining--;
		 				if(this.remaining == 0) {
		 					repaint();
		 					ownTimer.cancel();
		 					if(animTicks > 225) {
		 						state = 8;
		 						animTicks = 0;
		 					}
		 				}
		 			}
		 		}
		 }, cal.getTime());
	 }
	 // Fires immediately and advances the loading bar by one step
	  private void scheduleScreenChangeCounted(final int ticks, final int screenMode) {
	    // The fire time is the current time, so the task runs as soon as the Timer thread can take
	    // it. The task body is the same as in scheduleScreenChange.
	    long fireAt = System.currentTimeMillis();
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(new Date(fireAt));
	    
	    final Timer timer = new Timer();
	    timer.schedule(new TimerTask() {
	   	 
		    	private Timer ownTimer = timer;
		    	private int mode = screenMode;
		    	public int remaining = ticks;
		    	
		        public final void run() {
		        	if(this.mode == 1) {
		        		this.remaining--;
		        		if(this.remaining == 0) {
		        			repaint();
		        			ownTimer.cancel();
		        			state = 1;
		        			return;
		        		}
		        	} else if(this.mode == 2) {
		        		this.remaining--;
		        		if(this.remaining == 0) {
		        			repaint();
		        			ownTimer.cancel();
		        			if(animTicks > 225) {
		        				state = 2;
		        				if(soundEnabled) {
		        					soundManager.play(2);
		        				}
		        				animTicks = 0;
		        				return;
		        			}
		        		}
		        	} else if(this.mode == 3) {
		        		this.remaining--;
		        		if(this.remaining == 0) {
		        			repaint();
		        			ownTimer.cancel();
		        			if(animTicks > 225) {
		        				state = 8;
		        				animTicks = 0;
		        			}
		        		}
		        	}
		        }
	    }, cal.getTime());
	    
	    // The count is raised on the calling thread after scheduling, so the task may see the
	    // value from before or after this increment.
	    animTicks++;
}  

	 /**
	  * Directions come from getGameAction, while fire and the soft keys are matched by raw code.
	  * The meaning of each key depends on state.
	  */
	 public final void keyPressed(int keycode) {
	  int action = this.getGameAction(keycode);
	  switch(this.state) {
	   case 2: {
	    // The cursor moves 25 pixels a row and, from the last row, wraps back to the first.
	    if(action == DOWN) {
	     // The guard covers y from 115 to 190, the first four rows. For example, from row 1
	     // (menuIndex 1, y 115), pressing down sets lastMenuIndex 1, puts x at the OPTIONS label
	     // menuItems[1], sets menuIndex 2 and moves y to 140.
	     if(this.mainCursor.y >= this.menuTopY && this.mainCursor.y <= this.menuTopY + 75) {
	      if(this.menuIndex >= 1 && this.menuIndex <= 4) {
	       this.lastMenuIndex = this.menuIndex;
	       this.mainCursor.x = (this.getWidth() - this.menuItems[this.menuIndex].length() * BitmapFont.spaceWidth) / 2 - 35;
	       ++this.menuIndex;
	      }
	      // The y step happens even when menuIndex is outside 1 to 4.
	      this.cursorTempY = this.mainCursor.y + 25;
	      this.mainCursor.y = this.cursorTempY;
	     } else if(this.menuIndex == 5) {
	      this.menuIndex = 1;
	      this.mainCursor.y = this.menuTopY;
	      this.mainCursor.x = (this.getWidth() - this.menuItems[0].length() * BitmapFont.spaceWidth) / 2 - 35;
	     }
	    }
	    // From the first row the cursor wraps to the fifth, 100 pixels below the top.
	    if(action == UP) {
	     // Moving up makes the remembered row current and decrements lastMenuIndex, which then
	     // equals the zero-based index of the new row's label. For example, from row 3 (menuIndex
	     // 3, lastMenuIndex 2), the result is menuIndex 2, lastMenuIndex 1, and x from
	     // menuItems[1].
	     if(this.mainCursor.y > this.menuTopY) {
	      if(this.lastMenuIndex >= 1 && this.lastMenuIndex <= 4) {
	       this.menuIndex = this.lastMenuIndex;
	       --this.lastMenuIndex;
	       this.mainCursor.x = (this.getWidth() - this.menuItems[this.lastMenuIndex].length() * BitmapFont.spaceWidth) / 2 - 35;
	      }
	      this.cursorTempY = this.mainCursor.y - 25;
	      this.mainCursor.y = this.cursorTempY;
	     } else if(this.menuIndex == 1) {
	      this.menuIndex = 5;
	      this.lastMenuIndex = 4;
	      this.mainCursor.y = this.menuTopY + 100;
	      this.mainCursor.x = (this.getWidth() - this.menuItems[4].length() * BitmapFont.spaceWidth) / 2 - 35;
	     }
	    }
	    // The action depends only on menuIndex, and the fifth row always opens the quit prompt.
	    if(keycode == this.fireKeyCode || keycode == this.leftSoftKeyCode) {
	     switch (this.menuIndex) {
	      case 1: {
	       // The splash and logo images are dropped on first use of row 1, since no state reached
	       // from here draws them.
	       this.splashImage = null;
	       this.logoImage = null;
	       // Resuming restarts the paused engine and its music and goes straight back to play.
	       // Outside a game, row 1 opens the new game/hiscores screen.
	       if(this.inGame) {
	        this.gameEngine.resume();
	        this.paused = true;
	        if(this.soundEnabled)
	        	soundManager.play(10);
	        this.state = 10;
	       } else {
	        this.state = 3;
	       	}
	       break;
	      }
	      case 2: {
	       this.state = 4;
	       break;
	      }
	      case 3: {
	       helpTitle = "HELP";
	       // Help always opens at page 0; case 5 later tells help from about by menuIndex 3.
	       this.helpPageIndex = 0;
	       this.currentText = this.helpPages.elementAt(0).toString();
	       this.textPage = new TextPager(this, this.midlet, this.currentText);
		     this.state = 5;
		     this.repaint();
		     break;
	      }
	      case 4: {
	       // In a game, row 4 is MENU and asks for confirmation; otherwise it is ABOUT and opens
	       // the about text in the same pager state as help.
	       if(this.inGame) {
	        this.state = 24;
	        this.repaint();
	        break;
	       }
	       this.currentText = this.aboutText;
	       this.textPage = new TextPager(this, this.midlet, this.currentText);
		      this.state = 5;
		      this.repaint();
		      break;
	      }
	      case 5: {
	       this.state = 25;
	       break;
	      }
	     }
	    }
	    this.repaint();
	    return;
	   }
	   case 3: {
	    if(action == DOWN) {
	     // Two rows at menuTopY+20 and +55; both directions wrap, so from either row up and down
	     // land on the other one.
	     if(this.hiscoreIndex <= 1) {
	      ++this.hiscoreIndex;
	      this.cursorTempY = this.hiscoreCursor.y + 35;
	     } else {
	      this.cursorTempY = this.menuTopY + 20;
	      this.hiscoreIndex = 1;
	     }
	     this.hiscoreCursor.y = this.cursorTempY;
	    }
	    if(action == UP) {
	     if(this.hiscoreIndex == 2) {
	      --this.hiscoreIndex;
	      this.cursorTempY = this.hiscoreCursor.y - 35;
	     } else {
	      this.hiscoreIndex = 2;
	      this.cursorTempY = this.menuTopY + 55;
	     }
	     this.hiscoreCursor.y = this.cursorTempY;
	    }
	    
	    if(keycode == this.fireKeyCode || keycode == this.leftSoftKeyCode) {
	     switch(this.hiscoreIndex) {
	      case 1: {
	       // NEW GAME stops the menu music and goes through the loading bar (state 7) to the intro
	       // (state 8), where the engine is actually started. stageProgress is cleared first when
	       // a finished run left newLevelPending set.
	       MusicPlayer.stop();
	       canStart = true;
	       if(this.newLevelPending) {
	        this.stageProgress = 0;
	       }
	       this.introPage = new TextPager(this, this.midlet, this.introText, null);
	       this.state = 7;
	       this.repaint();
	       break;
	      }
	      case 2: {
	       this.state = 22;
	      }
	     }
	    }
	    // The right soft key returns to the main menu no matter what else this press did.
	    if(keycode == this.rightSoftKeyCode) {
	     this.state = 2;
	    }
	    this.repaint();
	    return;
	   }

	   case 4: {
	    if(keycode == this.fireKeyCode || keycode == this.leftSoftKeyCode) {
	     // Both fields are checked, so the toggle only acts while soundValue and soundEnabled
	     // agree. Turning sound off while trackId is 2 saves MusicPlayer.currentTrack and stops
	     // playback, and turning it back on replays that saved track only outside a game.
	     if(soundValue.equals("ON") && this.soundEnabled) {
	      soundValue = "OFF";
	      this.soundEnabled = false;
	      if(this.soundManager.trackId == 2) {
	       this.savedSoundState = MusicPlayer.currentTrack;
	       MusicPlayer.stop();
	      }
	     } else if(soundValue.equals("OFF") && !this.soundEnabled) {
	      soundValue = "ON";
	      this.soundEnabled = true;
	      if(!this.inGame && this.soundManager.trackId == 2) {
	       this.soundManager.play(savedSoundState);
	      }
	     }
	     // The cursor is re-centred because OFF is one character longer than ON.
	     this.optionsCursor.x = (this.getWidth() - soundValue.length() * BitmapFont.spaceWidth) / 2 - 45;
	     this.state = 4;
	    }
	    if(keycode == this.rightSoftKeyCode) {
	     this.state = 2;
	    }
	    // No break follows, so the same key also runs case 5. State 4 is only entered from menu
	    // row 2, so menuIndex is 2 here and neither branch of case 5 runs.
	    this.repaint();
	   }
	   case 5: {
	    // Help and about share state 5, and menuIndex, still 3 or 4 from the main menu, tells them
	    // apart.
	    if(this.menuIndex == 3) {
	     if(keycode == this.rightSoftKeyCode) {
		      // The right soft key is handed to the pager's onKey, which decides what leaving the
		      // text does.
		      this.textPage.onKey(keycode);
		     }
	     if(action == UP) {
		      this.textPage.scrollUp();
		      this.state = 5;
		      this.repaint();
		     }
		     if(action == DOWN) {
		      this.textPage.scrollDown();
		      this.state = 5;
		      this.repaint();
		     }
		     // Help pages are clamped to 0 through 3 and the pager is rebuilt on the page, which
		     // also returns it to the top.
		     if(action == RIGHT) {
		      if(this.helpPageIndex < 3) {
		       ++this.helpPageIndex;
		       this.currentText = this.helpPages.elementAt(this.helpPageIndex).toString();
		      }
		      this.textPage = new TextPager(this, this.midlet, this.currentText);
		      this.state = 5;
		      this.repaint();
		     }
		     if(action == LEFT) {
		      if(this.helpPageIndex > 0) {
		       --this.helpPageIndex;
		       this.currentText = this.helpPages.elementAt(this.helpPageIndex).toString();
		      }
		      this.textPage = new TextPager(this, this.midlet, this.currentText);
		      this.state = 5;
		      this.repaint();
		      return;
		     }
	    } else if(this.menuIndex == 4) {
	     if(keycode == this.rightSoftKeyCode) {
	      this.textPage.onKey(keycode);
	     }
	     if(action == UP) {
	      this.textPage.scrollUp();
	      this.state = 5;
	      this.repaint();
	     }
	     if(action == DOWN) {
	      this.textPage.scrollDown();
	      this.state = 5;
	      this.repaint();
	     }
	     // About is a single page, so left and right only rebuild the pager on the same text.
	     if(action == RIGHT) {
	      this.textPage = new TextPager(this, this.midlet, this.aboutText);
	      this.state = 5;
	      this.repaint();
	     }
	     if(action == LEFT) {
	      this.textPage = new TextPager(this, this.midlet, this.aboutText);
	      this.state = 5;
	      this.repaint();
	      return;
	     }
	    }
	    break;
	   }
	   case 8: {
	    // Starting from the intro takes one of three paths. After a finished run
	    // (newLevelPending), a fresh engine is built. After game over or leaving a game
	    // (newGameRequested with canStart), the old engine is stopped, stageProgress is reset and
	    // a fresh engine is built. Otherwise, the engine built in run is started.
	    if(keycode == this.leftSoftKeyCode || keycode == this.fireKeyCode) {
	     if(this.newLevelPending) {
	      this.gameEngine = new GameEngine(this);
	      this.gameEngine.start();
	      this.state = 10;
	      if(this.soundEnabled) {
	    	  this.soundManager.play(10);
	      }
	      this.newLevelPending = false;
	     } else if(this.newGameRequested && this.canStart) {
	      if(this.gameEngine != null) {
	    	  this.gameEngine.stop();
	       this.gameEngine = null;
	      }
	      this.stageProgress = 0;
	      this.gameEngine = new GameEngine(this);
	      this.gameEngine.start();
	      if(this.inGame) {
	       this.inGame = false;
	      }
	      if(this.soundEnabled) {
	    	 this.soundManager.play(10);
	    
	      }
	      this.state = 10;
	      this.newGameRequested = false;
	      this.repaint();
	     } else {
	      // This path reuses the existing engine, so it relies on run having created one.
	      this.gameEngine.start();
	      if(this.soundEnabled) {
	    	  MusicPlayer.stop();
	    	  this.soundManager.play(10);
	      }
	      this.state = 10;
	      this.repaint();
	     }
	    }
	    if(action == UP) {
	     this.introPage.scrollUp();
	     this.state = 8;
	     this.repaint();
	    }
	    if(action == DOWN) {
	     this.introPage.scrollDown();
	     this.state = 8;
	     this.repaint();
	    }
	    // Backing out of the intro returns to the menu with menu music, without starting the
	    // engine.
	    if(keycode == this.rightSoftKeyCode) {
	     if(this.soundEnabled)
	    	 this.soundManager.play(2);
	     this.state = 2;
	     this.repaint();
	    }
	    this.repaint();
	    return;
	   }

	   case 10: {
	    // During play, every key goes to the engine; leaving play happens through hideNotify or
	    // the engine itself.
	    this.gameEngine.keyPressed(keycode);
	    return;
	   }

	   case 11: {
	    // After all levels are done, MENU restores the outside-game menu and sets newLevelPending.
	    // The next NEW GAME then resets stageProgress and the intro builds a new engine.
	    if(keycode == this.rightSoftKeyCode) {
	     this.menuItems = new String[]{"START", "OPTIONS", "HELP", "ABOUT", "EXIT"};
	     if(this.soundEnabled) {
	      this.soundManager.play(2);
	     }
	     this.newLevelPending = true;
	     this.state = 2;
	     this.repaint();
	     return;
	    }
	    break;
	   }

	   case 12: {
	    // After game over, the menu returns to its outside-game form and newGameRequested makes
	    // the intro build a fresh engine from stage 0.
	    if(keycode == this.rightSoftKeyCode) {
	     this.menuItems = new String[]{"START", "OPTIONS", "HELP", "ABOUT", "EXIT"};
	     this.inGame = false;
	     this.newGameRequested = true;
	     if(this.soundEnabled) {
	      this.soundManager.play(2);
	     }
	     this.state = 2;
	     this.stageProgress = 0;
	     this.repaint();
	     return;
	    }
	    break;
	   }

	   case 22: {
	    if(keycode == this.rightSoftKeyCode) {
	     this.state = 3;
	     this.repaint();
	     return;
	    }
	    break;
	   }

	   case 24: {
	    if(keycode == this.rightSoftKeyCode) {
	     this.state = 2;
	     this.repaint();
	     return;
	    }
	    // Confirming leaves the game: the engine is stopped, the menu reverts to its outside-game
	    // labels, the cursor y returns to row 1, and the next intro builds a new engine.
	    if(keycode == this.leftSoftKeyCode) {
	     this.gameEngine.stop();
	     this.menuItems = new String[]{"START", "OPTIONS", "HELP", "ABOUT", "EXIT"};
	     this.inGame = false;
	     this.newGameRequested = true;
	     if(this.soundEnabled) {
	      this.soundManager.play(2);
	     }
	     this.menuIndex = 1;
	     this.cursorTempY = this.menuTopY;
	     this.mainCursor.y = this.menuTopY;
	     this.state = 2;
	     this.stageProgress = 0;
	     
	     this.repaint();
	     return;
	    }
	    break;
	   }

	   case 25: {
	    // YES stops the music and hands over to the MIDlet's quit.
	    if(keycode == this.leftSoftKeyCode) {
	     MusicPlayer.stop();
	     this.midlet.quit();
	     return;
	    }
	    // NO returns to the menu on row 1, replaying menu music only when no game is suspended.
	    if(keycode == this.rightSoftKeyCode) {
	     MusicPlayer.stop();
	     if(this.soundEnabled && !this.inGame) {
	    	 this.soundManager.play(2);
	     }
	     this.menuIndex = 1;
	     this.cursorTempY = this.menuTopY;
	     this.mainCursor.y = this.menuTopY;
	     this.mainCursor.x = (this.getWidth() - this.menuItems[0].length() * BitmapFont.spaceWidth) / 2 - 35;
	     this.state = 2;
	     this.repaint();
	    }
	   }
	  }
	 }
	 /**
	  * Key releases reach the engine in every state, as long as one exists.
	  */
	 public final void keyReleased(int keycode) {
	  if(this.gameEngine != null) {
	   this.gameEngine.keyReleased(keycode);
	  }
	 }
	 /**
	  * Stops the engine and drops the reference, so the next start path in state 8 has to build a
	  * new one.
	  */
	 public final void releaseGame() {
	  this.gameEngine.stop();
	  this.gameEngine = null;
	 }
	 // Reads an image stored as a length-prefixed byte block
	 private Image loadDataImage(String fileName) {
	  Image img = null;
	  try {
	   // The resource starts with a 2-byte big-endian signed length followed by that many image
	   // bytes. A length of zero or less gives null, and so does any exception, including a
	   // missing resource, because the catch is empty.
	   DataInputStream is = new DataInputStream(this.getClass().getResourceAsStream(fileName));
	   short length;
	   if((length = is.readShort()) > 0) {
	    byte[] imgData = new byte[length];
	    is.readFully(imgData, 0, length);
	    img = Image.createImage(imgData,0,length);
	   }
	   is.close();
	  } catch (Exception e) {
	  } 
	  return img;
	 }
	}
