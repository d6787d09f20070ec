import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
	public Image image;
	public int x, y, dx, dy, hitWidth, hitHeight, lives;
	public byte state, direction, animFrame;
	public int tick;
	public boolean alive;
	public byte kind, phase;
	public boolean firing;	
	public byte shotType;
	public int ammo, cooldown;
	public int[][] pattern;	
	public int offsetX, offsetY;  
	public int level;            //selects the enemy sheet used by GameRenderer.drawEnemies
	public boolean visible;

	
	
	public Sprite(Image i) {
		image = i;
	}
	
	public Sprite() {	
		
	}
	
	/**
	 * Sets the clip to the image bounds, so later drawing with the same Graphics stays clipped
	 * until reset. Anchor 0x14 is TOP|LEFT.
	 */
	public final void draw(Graphics g) {		
		g.setClip(x, y, image.getWidth(), image.getHeight());
		g.drawImage(image, x, y, 0x14);
	}
	

	
}
