/*
 * Draws text from a fixed-pitch sheet holding A to Z, then a to z, in cells charSpacing wide.
 * Character i lands at a + charSpacing * i, and each glyph is shown by clipping to its cell and
 * drawing the whole sheet shifted left by the cell's offset.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpacedFont {
	
	public Image sheet;
	public int charSpacing, lineHeight, index;
	
	public char currentChar;

	
	
	public SpacedFont(int spacing, int height) {
		charSpacing = spacing ;
		lineHeight = height;
	}
	
	
	public final void drawString(Image image, Graphics g, String s, int a, int b, int point) {
		sheet = image;
		for(index = 0; index < s.length(); ++index) {
			currentChar = s.charAt(index);
		    	drawChar(g,currentChar, a+charSpacing*index, b,point);	
		}
	}
	

	private void drawChar(Graphics g, char c, int x, int y, int point) {
			if(c >= 65 && c <= 90){
			// Only Q is clipped a row taller; lowercase starts at cell 26, so 'c' is 28 *
			// charSpacing in.
			if(c == 81)
			drawGlyph(g, sheet, x, y, charSpacing, lineHeight + 1, charSpacing*(c-65),0);
			else
			drawGlyph(g, sheet, x, y, charSpacing, lineHeight, charSpacing*(c-65), 0);
			} else if(c >= 97 && c <= 122){
			drawGlyph(g, sheet, x, y, charSpacing, lineHeight, charSpacing*((c-97) +26), 0);
			}
		}
	
	private static void drawGlyph(Graphics g, Image font, int x, int y, 
					  int width, int lineHeight, int u, int v) {
	   g.setClip(x, y, width, lineHeight);
	    g.drawImage(font, x-u,y-v,0);
			       }
	
}
