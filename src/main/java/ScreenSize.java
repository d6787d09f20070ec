/**
 * Holds the default screen size, 176 by 220 pixels, as mutable statics.
 */
public final class ScreenSize 
{
	public static int screenWidth = 176;
	public static int screenHeight = 220;
}
