/*
 * Draws text with a bitmap font whose glyphs sit side by side in one strip image, each 13 pixels
 * high. drawString walks the string and advances by the width of each previous glyph. drawChar
 * maps a character to a strip index: upper and lower case letters share the A-Z glyphs, digits
 * start at 26, and specialCharIndex places punctuation. widthBefore sums widths to find a glyph's
 * x in the strip, and drawGlyph copies that region. index and currentChar are instance state that
 * every call reuses.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont2 
{
	public Image fontImage;
	public int index;
	public char currentChar;
	public static int spaceWidth = 9;
	public static int lineHeight = 13;
	// Glyph widths in strip order: A-Z, 0-9, then punctuation
	public int charWidths[];

	public BitmapFont2(Image target) 
	{
		this.charWidths = new int[]{10, 10, 9, 10, 9, 9, 10, 10, 7, 9, 9, 8, 11, 10, 9, 9,
				10, 9, 9, 10, 9, 9, 12, 10, 9, 9, 10, 7, 9, 9, 9, 9, 10, 9, 9, 10, 9, 9, 5,
				6, 5, 5, 6, 11, 11, 11, 6, 7, 12, 8, 5, 6, 8, 10, 6, 10, 9, 15, 8, 8, 8, 8};
		this.fontImage = target;
	}

	/**
	 * Each glyph is drawn at xOffset plus the summed widths of the glyphs before it. A space adds
	 * spaceWidth - 1 and draws nothing. For "A B", 'A' is drawn at 0; the space adds 10 for 'A'
	 * and 8 for itself, so 'B' lands at 18.
	 */
	public final void drawString(final Graphics graphics, final String text, final int xOffset, final int yOffset) 
	{
		int spacing = 0;
		this.index = 0;
		while (this.index < text.length()) 
		{
			this.currentChar = text.charAt(this.index);
			if (this.index != 0) 
			{
				final char previousChar;
				// A space before this character adds no width, because the space's own width was
				// added when it was current.
				if ((previousChar = text.charAt(this.index - 1)) != ' ') 
				{
					if (previousChar >= 'A' && previousChar <= 'Z') 
					{
						spacing += this.charWidths[previousChar - 'A'];
					}
					else if (previousChar >= 'a' && previousChar <= 'z') 
					{
						spacing += this.charWidths[previousChar - 'a'];
					}
					else if (previousChar >= '0' && previousChar <= '9') 
					{
						spacing += this.charWidths[26 + (previousChar - '0')];
					}
					else 
					{
						// A character with no glyph still advances by spaceWidth, though drawChar
						// draws nothing for it.
						if (specialCharIndex(previousChar) > 0) 
						{
							spacing += this.charWidths[specialCharIndex(previousChar)];
						}
						else
						{
							spacing += spaceWidth;
						}
					}
				}
				if (this.currentChar == ' ') 
				{
					spacing += spaceWidth - 1;
				}
			}
			if (this.currentChar != ' ') 
			{
				drawChar(graphics, this.currentChar, xOffset + spacing, yOffset);
			}
			++this.index;
		}
	}

	private void drawChar(final Graphics graphics, final char c, final int xPos, final int yPos) 
	{
		final int charHeight = lineHeight;
		if (c >= 'A' && c <= 'Z') 
		{
			// Example: 'B' is 10 pixels wide and starts at strip x 10, the width of 'A'.
			drawGlyph(graphics, this.fontImage, xPos, yPos, this.charWidths[c - 'A'], charHeight, widthBefore(c - 'A'), 0);
			return;
		}
		if (c >= 'a' && c <= 'z') 
		{
			drawGlyph(graphics, this.fontImage, xPos, yPos, this.charWidths[c - 'a'], charHeight, widthBefore(c - 'a'), 0);
			return;
		}
		if (c >= '0' && c <= '9') 
		{
			// The digit '3' is glyph 29, so its region starts at the sum of the first 29 widths.
			drawGlyph(graphics, this.fontImage, xPos, yPos, this.charWidths[26 + (c - '0')], charHeight, widthBefore(26 + (c - '0')), 0);
			return;
		}

		else if (specialCharIndex(c) > 0) 
		{
			drawGlyph(graphics, this.fontImage, xPos, yPos, 
					this.charWidths[specialCharIndex(c)], charHeight, 
					widthBefore(specialCharIndex(c)), 0);
		}
	}

	// X position of glyph n in the font strip
	private int widthBefore(final int n) 
	{
		int totalWidth = 0;
		for (int i = 0; i < n; ++i) 
		{
			totalWidth += this.charWidths[i];
		}
		return totalWidth;
	}

	// Glyph index of a punctuation character, 0 when the font has none
	private static int specialCharIndex(final char c) 
	{
		int index = 0;
		switch (c) 
		{
		case '?':
			index = 36;
			break;
		case '!':
			index = 38;
			break;
		case ':':
			index = 41;
			break;
		case '.':
			index = 40;
			break;
		case '*':
			index = 44;
			break;
		case ',':
			index = 42;
			break;
		case ')':
			index = 47;
			break;
		case '(':
			index = 46;
			break;
		case '/':
			index = 43;
			break;
		case '#':
			index = 45;
			break;
		case '&':
			index = 48;
			break;
		case '=':
			index = 49;
			break;
		case '\'':
			index = 51;
			break;
		case '-':
			index = 52;
			break;
		case '+':
			index = 53;
			break;
		case '\"':
			index = 54;
			break;
		case '\u00a9':
			index = 57;
			break;
		}
		return index;
	}

	/**
	 * Transform 0 copies the region unchanged, and every caller passes yOffset 0, so glyphs are
	 * always read from the strip's top.
	 */
	private static void drawGlyph(final Graphics g, final Image source, final int xPos, final int yPos, final int width, final int height, final int xOffset, final int yOffset) 
	{
		g.drawRegion(source, xOffset, yOffset, width, height, 0, xPos, yPos, 0);
	}
}
