/*
 * Wraps a string into lines and shows them a page at a time over the canvas's menu image, with
 * arrows for scrolling and help pages. The constructor loads the pointer images and calls
 * wrapText, which fills lines and sets lineCount and visibleLines. paintText and paintMenu draw
 * the lines from firstLine up to visibleLines. scrollDown and scrollUp move that window by one
 * line. lineCount, firstLine and linesPerPage are static, so the most recently built pager sets
 * them for every instance.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextPager
{
	private static int lineCount = 0;
	private static int firstLine = 0;
	private static int linesPerPage = 0;
	private int wordStart;
	private int charIndex;
	private int textLength;
	private int lastLineIndex;
	/**
	 * Exclusive end of the shown lines. The window runs from firstLine up to here and holds
	 * linesPerPage lines when the text is longer than a page.
	 */
	private int visibleLines;
	private int margin;
	public  String[] lines;
	public int lineSpacing;
	public int pageHeight;
	private String text;
	private String currentLine;
	private Image pointerUpImage;
	private Image pointerDownImage;
	private GameCanvas canvas;
	public TextPager(final GameCanvas canvas, final GMIDlet midlet, final String text)
	{
		this.lastLineIndex = -1;
		this.pageHeight = 150;
		this.lineSpacing = 13;
		this.canvas = canvas;
		this.text = text;
		try
		{
			this.pointerDownImage = Image.createImage("/pointerDown.png");
			this.pointerUpImage = Image.createImage("/pointerUp.png");
		}
		catch (Exception ex) 
		{
		}
		// Resets the shared paging state before wrapping. With pageHeight 150 and lineSpacing 13,
		// linesPerPage becomes 11.
		TextPager.firstLine = TextPager.linesPerPage = (this.visibleLines = (TextPager.lineCount = 0));
		TextPager.linesPerPage = this.pageHeight / this.lineSpacing;
		this.margin = 3;
		this.wrapText();
	}
	/**
	 * Sets up the pager exactly as the other constructor does, with s as the text.
	 */
	public TextPager(final GameCanvas canvas, final GMIDlet midlet, final String s, final String anotherString)
	{
		this.lastLineIndex = -1;
		this.pageHeight = 150;
		this.lineSpacing = 13;
		this.canvas = canvas;
		this.text = s;
		try 
		{
			this.pointerDownImage = Image.createImage("/pointerDown.png");
			this.pointerUpImage = Image.createImage("/pointerUp.png");
		} 
		catch (Exception ex)
		{
		
		}
		TextPager.firstLine = TextPager.linesPerPage = (this.visibleLines = (TextPager.lineCount = 0));
		TextPager.linesPerPage = this.pageHeight / this.lineSpacing;
		this.margin = 3;
		this.wrapText();
	}
	// Splits the text into lines at separators; ';' and '|' force a line break
	private void wrapText() 
	{
		final int lineWidth = this.canvas.getWidth();
		this.lines = new String[200];
		// The appended space ends the last word, so that word is flushed like any other.
		this.text = this.text + " ";
		this.textLength = this.text.length();
		this.wordStart = 0;
		this.charIndex = -1;
		this.lastLineIndex = -1;
		this.currentLine = "";
		++this.lastLineIndex;
		this.lines[this.lastLineIndex] = "";
		for (int i = 0; i < this.textLength; ++i) 
		{
			++this.charIndex;
			if (this.text.charAt(i) == ' ' || this.text.charAt(i) == ',' || this.text.charAt(i) == '.'
					|| this.text.charAt(i) == '\n'|| this.text.charAt(i) == '?'
					|| this.text.charAt(i) == ';' || this.text.charAt(i) == '|') 
			{
				// Width is estimated at 9 pixels per character. On a 176-pixel canvas with margin
				// 3 the limit is 173, so a line of 19 characters (171) fits and one of 20 (180)
				// wraps.
				final String testLine = this.currentLine + this.text.substring(this.wordStart, this.charIndex + 1);
				// An overflowing word starts the next line, where it keeps its separator and
				// a ';' or '|' after it still ends the line.
				if (testLine.length()*9 > lineWidth - this.margin) 
				{
					this.lines[this.lastLineIndex] = this.currentLine;
					this.currentLine = "";
					++this.lastLineIndex;
				}
				if (this.text.charAt(i) == ';' || this.text.charAt(i) == '|')
				{
					// The ';' or '|' itself is dropped, since the substring stops before
					// charIndex. Other separators, including '\n', stay in the line and do not
					// break it.
					this.lines[this.lastLineIndex] = this.currentLine + this.text.substring(this.wordStart, this.charIndex);
					this.currentLine = "";
					++this.lastLineIndex;
				}
				else 
				{
					this.currentLine = this.currentLine + this.text.substring(this.wordStart, this.charIndex + 1);
				}
				this.wordStart = this.charIndex + 1;
			}
		}
		// The last line is stored even when it is empty. lines has 200 entries, which caps the
		// number of lines.
		this.lines[this.lastLineIndex] = this.currentLine;
		TextPager.lineCount = this.lastLineIndex + 1;
		if (TextPager.lineCount <= TextPager.linesPerPage)
		{
			this.visibleLines = TextPager.lineCount;
		}
		else
		{
			this.visibleLines = TextPager.linesPerPage;
		}
	}
	/**
	 * Draws lines at x 10 from y 110, 12 pixels apart, then help and scroll arrows and the BACK
	 * label. The left and right arrow images are loaded again on every call.
	 */
	public final void paintText(final Graphics graphics)
	{
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
		graphics.drawImage(this.canvas.menuImage, 0, 0, 0);
		int lineY = 10;
		for (int i = TextPager.firstLine; i < this.visibleLines; ++i)
		{
			this.canvas.textRenderer.drawString(graphics, this.lines[i], 10, lineY + 100);
			lineY += 12;
		}
		Image nextPageArrow = null;
		Image prevPageArrow = null;
		try
		{
			nextPageArrow = Image.createImage("/pointerRight.png");
			prevPageArrow = Image.createImage("/pointerLeft.png");
		}
		catch (Exception ex)
		{
		}
		// On help page 0 only the next arrow shows, on page 3 only the previous one, and on other
		// pages both.
		if(this.canvas.menuIndex == 3)
		{
			if(this.canvas.helpPageIndex == 0)
			{
				graphics.drawImage(nextPageArrow, this.canvas.screenWidth/2 + 20, 
								   this.canvas.getHeight() - 10, 0x14);
			}
			else if(this.canvas.helpPageIndex == 3 && this.canvas.helpPageIndex != 0)
			{
				graphics.drawImage(prevPageArrow, this.canvas.screenWidth/2 - 15, 
								   this.canvas.getHeight() - 10, 0x14);
			}
			else
			{
				graphics.drawImage(nextPageArrow, this.canvas.screenWidth/2 + 20, 
								   this.canvas.getHeight() - 10, 0x14);
				graphics.drawImage(prevPageArrow, this.canvas.screenWidth/2 - 15, 
								   this.canvas.getHeight() - 10, 0x14);
			}
		}
		// Shows the down arrow while the window is at the top, the up arrow once it reaches the
		// last line, and both in between.
		if (TextPager.lineCount > TextPager.linesPerPage) 
		{
			if (this.visibleLines == TextPager.linesPerPage) 
			{
				graphics.drawImage(this.pointerDownImage, this.canvas.screenWidth / 2 - 5, 
								   this.canvas.getHeight() - 10 , 0x14);
			}
			else if (this.visibleLines == TextPager.lineCount)
			{
				graphics.drawImage(this.pointerUpImage, this.canvas.screenWidth / 2 + 5, 
								   this.canvas.getHeight() - 10 , 0x14);
			}
			else 
			{
				graphics.drawImage(this.pointerUpImage, this.canvas.screenWidth /2 + 5, 
								   this.canvas.getHeight() - 10 , 0x14);
				graphics.drawImage(this.pointerDownImage, this.canvas.screenWidth / 2 - 5, 
								   this.canvas.getHeight() - 10 , 0x14);
			}
		}

		
		// The BACK label's x is four character spacings from the right edge, the length of "Menu".
		this.canvas.softKeyBar.drawString(this.canvas.softKeyImage, graphics, "BACK", 
										  this.canvas.getWidth() - "Menu".length()*canvas.softKeyBar.charSpacing,
										  GameCanvas.softKeyY, 0x28);
	}
	
	/**
	 * Uses the same line drawing as paintText but starts 10 pixels lower. It adds no help arrows
	 * and shows START and MENU soft-key labels.
	 */
	public final void paintMenu(final Graphics graphics)
	{
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
		graphics.drawImage(this.canvas.menuImage, 0, 0, 0);
		int lineY = 10;
		for (int i = TextPager.firstLine; i < this.visibleLines; ++i)
		{
			this.canvas.textRenderer.drawString(graphics, this.lines[i], 10, lineY + 110);
			lineY += 12;
		}
		if (TextPager.lineCount > TextPager.linesPerPage)
		{
			if (this.visibleLines == TextPager.linesPerPage)
			{
				graphics.drawImage(this.pointerDownImage, this.canvas.screenWidth / 2 - 5,
								   this.canvas.screenHeight - 5, 0x14);
			}
			else if (this.visibleLines == TextPager.lineCount)
			{
				graphics.drawImage(this.pointerUpImage, this.canvas.screenWidth /2 + 5,
								   this.canvas.screenHeight - 5, 0x14);
			}
			else
			{
				graphics.drawImage(this.pointerUpImage, this.canvas.screenWidth / 2 + 5,
							   this.canvas.screenHeight - 5, 0x14);
				graphics.drawImage(this.pointerDownImage, this.canvas.screenWidth / 2 - 5,
							   this.canvas.screenHeight - 5, 0x14);
			}
		}
		this.canvas.softKeyBar.drawString(this.canvas.softKeyImage, graphics, "START", 0, GameCanvas.softKeyY, 0x28);
		this.canvas.softKeyBar.drawString(this.canvas.softKeyImage, graphics, "MENU",
										  this.canvas.getWidth() - "Menu".length()*canvas.softKeyBar.charSpacing,
										  GameCanvas.softKeyY, 0x28);
	}
	
	
	/**
	 * Moves both ends of the window so it keeps linesPerPage lines, and stops once the last line
	 * is shown. With 15 lines and 11 per page, at most four steps are possible.
	 */
	public final void scrollDown()
	{
		if (TextPager.lineCount > TextPager.linesPerPage)
		{
			if (this.visibleLines != TextPager.lineCount)
			{
				++TextPager.firstLine;
				++this.visibleLines;
				this.canvas.repaint();
			}
		}
	}
	/**
	 * Stops at firstLine 0, but still repaints whenever the text is longer than a page.
	 */
	public final void scrollUp()
	{
		if (TextPager.lineCount > TextPager.linesPerPage)
		{
			if (TextPager.firstLine > 0) 
			{
				--TextPager.firstLine;
				--this.visibleLines;
			}
			this.canvas.repaint();
		}
	}
	
	/**
	 * The right soft key in state 5 switches the canvas to state 2.
	 */
	public final void onKey(final int keyCode)
	{
		if (this.canvas.state == 5 && 
			keyCode == this.canvas.rightSoftKeyCode)
		{
			this.canvas.state = 2;
			this.canvas.repaint();
		}
	}
}
