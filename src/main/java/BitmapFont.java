/*
 * Draws text from a single-row glyph sheet whose glyphs have varying widths. drawString steps
 * through the string and advances an x offset by the width of each previous glyph. drawChar maps
 * each character to an index into size, posOf turns that index into the glyph's x position in the
 * sheet, and drawGlyph copies that region. Letters of either case share the uppercase glyphs.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

	public int index;

	
	public char currentChar;
	public Image sheet;
	
	/**
	 * Static, so every instance shares it; an unmapped character advances the next one by this
	 * much, and each space adds one less.
	 */
	public static int spaceWidth = 15; // running text space width	
	public static int lineHeight = 13;
	
	/*
	  these values declare the width of each character
	  in the font sheet. values are 'A' to 'Z', then '0' to '9', then
	  the punctuation that symbolIndex places at 36 to 57
	 */
	private int[] size = { 17, 16, 16, 15, 17, 15, 17, 15, 16, 16, 16, 16, 17, 
		                  16, 16, 16, 16, 16, 16, 16, 16, 16, 17, 16, 16, 15,
		                  7, 7, 9, 13, 11, 8, 11, 11, 11, 11,
		                  11, 11, 5, 11, 5, 5, 5, 9, 9, 13, 6, 6, 13, 11, 11, 5, 9, 11, 7, 11, 11, 15 };
	
	
	public BitmapFont(Image image) {		
		sheet = image;
	}
	
		
	public final void drawString(Graphics g, String s, int a, int b) {
		int xPos = 0;
		// Each step adds the previous character's width, then 14 more if the current one is a
		// space, so "A B" puts B at a + 17 + 14 = 31; a space as previous adds nothing.
		for(index = 0; index < s.length(); ++index) {
			currentChar = s.charAt(index);			
				if(index != 0) {
				    	char previous;
					if((previous = s.charAt(index-1)) != ' ') {
						if(previous >= 65 && previous <= 90){
						xPos += size[previous-65];			
						} else if(previous >= 97 && previous <= 122){
						xPos += size[previous-97];
						} else if(previous >= 48 && previous <=57){
						xPos += size[26 + previous-48];
						}else if(symbolIndex(previous) >0){
						xPos += size[symbolIndex(previous)];
						}else {
						xPos += spaceWidth;
						}
					}
					if(currentChar == ' ') {
					    xPos += (spaceWidth-1);
					}
				}
				
				if(currentChar != ' ') {   
			    	drawChar(g,currentChar, a+xPos, b);					
				}
			}
		}
	

	/**
	 * Characters with no glyph are skipped here, though drawString still advances past them.
	 */
	private void drawChar(Graphics g, char c, int x, int y) {		
			if(c >= 65 && c <= 90){
				drawGlyph(g, sheet, x, y, size[c-65], 
					   lineHeight, posOf(c-65), 0);
			} else if(c >= 97 && c <= 122){
				drawGlyph(g, sheet, x, y, size[c-97],  
					   lineHeight, posOf(c-97), 0);
			} else if(c >=48 && c<=57){
				drawGlyph(g, sheet, x, y, size[26 + c-48],  
					   lineHeight, posOf(26 + c-48), 0);
			}else if(symbolIndex(c) >0){
				drawGlyph(g, sheet, x, y, size[symbolIndex(c)], 
					   lineHeight, posOf(symbolIndex(c)), 0);
			}
			
	}
	
	//positions of the characters
	private int posOf(int s){
		// Sums the widths of all earlier glyphs, so posOf(2) is 17 + 16 = 33.
		int t = 0;		
		for(int i = 0; i < s; i++)	            
			t +=  size[i]; 
		return t;
	}
	
	/**
	 * Returns 0 for an unlisted character; no symbol maps to 0, so callers test for greater than
	 * 0.
	 */
	private static int symbolIndex(char c){
		int s = 0 ;
		switch(c){		
		case '.':s= 40;break;
		case ':':s= 41;break;
		case '/':s= 43;break;
		case ',':s= 42;break;
		case '*':s= 44;break;
		case '#':s= 45;break;
		case '(':s= 46;break;
		case ')':s= 47;break;
		case '&':s= 48;break;
		case '=':s= 49;break;
                case '!':s= 38;break;
		case '+':s= 53;break;
		case '?':s= 36;break;
		case '"':s= 54;break;
		case '-':s= 52;break;
		case '\'':s= 51;break; 
		case '\u00a9':s= 57;break; 
		}
		return s;
	}	
	
	private static void drawGlyph(Graphics g, Image font, int x, int y, 
					  int width, int lineHeight, int u, int v) {
	   g.drawRegion(font, u, v, width, lineHeight,  
			       0, x, y, 
			       Graphics.TOP|Graphics.LEFT);
	}
	
	
}
