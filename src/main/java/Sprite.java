/*
 * Mutable record of one game object's position, animation, firing and path fields, read and set
 * directly by other classes; draw blits image at x, y clipped to the image's size.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
	public Image image;
	public int x, y, dx, dy, homeCol, homeRow, riseSteps;
	public byte state, direction, facing;
	public int tick;
	public boolean dying;
	public byte deathFrames, phase;
	public boolean firing;	
	public byte shotType;
	public int waypoint, waypointCount;
	public int[][] pattern;	
	public int offsetX, offsetY;  
	public int enemyType;           //selects the enemy sheet used by GameRenderer.drawEnemies
	public boolean visible;

	
	
	public Sprite(Image i) {
		image = i;
	}
	
	/**
	 * Leaves image null, so draw needs one assigned first.
	 */
	public Sprite() {	
		
	}
	
	public final void draw(Graphics g) {		
		g.setClip(x, y, image.getWidth(), image.getHeight());
		g.drawImage(image, x, y, 0x14);
	}
	

	
}
