/*
 * Scrolls a grid of 12-pixel tiles by keeping the visible block of them in a static off-screen
 * buffer that wraps around in both directions. createBuffer sizes that buffer, and setTiles and
 * configure set the map and its scroll limits. scrollTo redraws only the tiles that came into view
 * and moves the wrap offsets. paint copies the buffer to GMIDlet.screenGraphics in up to four
 * pieces so the seam falls in the right place. configure must run before the first scrollTo, and
 * scrollTo before paint.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap 
{
	private int tilesAcross;
	private int tilesDown;
	public int xOffset;
	public int pixelWidth;
	public int pixelHeight;
	private int minCol;
	private int minRow;
	private int maxCol;
	private int maxRow;
	public int viewWidth;
	private int viewHeight;
	/**
	 * Map column and row drawn at the buffer cell given by offsetX and offsetY.
	 */
	private int lastCol;
	private int lastRow;
	private int offsetX;
	private int offsetY;
	public int[][] tiles;
	private int visibleCols;
	private int visibleRows;
	private static Image buffer;
	private static Graphics bufferGraphics;
	public static Image tileImage;

	// Off-screen buffer covering the view plus one extra tile, in 12-pixel tiles
	public static void createBuffer(final int width, final int height) 
	{
		// Example: a 176 by 220 view gives (183/12 + 1) * 12 = 192 by (227/12 + 1) * 12 = 228
		// pixels, room for 16 by 19 tiles.
		buffer = Image.createImage(((width + 6 + 1) / 12 + 1) * 12, ((height + 6 + 1) / 12 + 1) * 12);
		bufferGraphics = buffer.getGraphics();
	}

	/**
	 * Returns i modulo n in the range 0 to n - 1, for example wrap(-1, 16) = 15 and wrap(17, 16) =
	 * 1. n must be positive.
	 */
	private static int wrap(int i, final int n) 
	{
		while (i < 0) 
		{
			i += n;
		}
		if (i >= n) 
		{
			i %= n;
		}
		return i;
	}

	public TileMap(final int width, final int height) 
	{
		this.viewWidth = width;
		this.viewHeight = height;
	}

	/**
	 * Converts the position to a tile column and row clamped to the configured limits. It returns
	 * false when the column is unchanged, so purely vertical moves redraw nothing. Example: x 50
	 * with xOffset 0 gives column 4.
	 */
	public final boolean scrollTo(final int xPos, final int yPos) 
	{
		final int xPosition = xPos + this.xOffset;
		final int previousCol = this.lastCol;
		final int previousRow = this.lastRow;
		this.lastCol = xPosition / 12;
		this.lastRow = yPos / 12;
		if (this.lastCol < this.minCol) 
		{
			this.lastCol = this.minCol;
		}
		if (this.lastRow < this.minRow) 
		{
			this.lastRow = this.minRow;
		}
		if (this.lastCol > this.maxCol) 
		{
			this.lastCol = this.maxCol;
		}
		if (this.lastRow > this.maxRow) 
		{
			this.lastRow = this.maxRow;
		}
		final int colDiff = this.lastCol - previousCol;
		final int rowDiff = this.lastRow - previousRow;
		if (colDiff == 0) 
		{
			return false;
		}
		// The row is reset to 0 after the difference is taken, so each redraw starts from map row
		// 0.
		this.lastRow = 0;
		final int endCol = this.lastCol + this.visibleCols;
		final int endRow = this.lastRow + this.visibleRows;
		// A step of one tile only redraws the newly exposed edge of the wrapped buffer
		if (Math.abs(colDiff) < 2 && Math.abs(rowDiff) < 2) 
		{
			// The offset moves with the step, so the tiles that left the view are overwritten by
			// the newly exposed edge.
			this.offsetX = wrap(this.offsetX + colDiff, this.visibleCols);
			this.offsetY = wrap(this.offsetY + rowDiff, this.visibleRows);
			if (rowDiff > 0) 
			{
				for (int col = this.lastCol; col < endCol; ++col) 
				{
					this.drawTile(col, endRow - 1);
				}
			}
			if (rowDiff < 0) 
			{
				for (int col = this.lastCol; col < endCol; ++col) 
				{
					this.drawTile(col, this.lastRow);
				}
			}
			if (colDiff > 0) 
			{
				for (int row = this.lastRow; row < endRow; ++row) 
				{
					this.drawTile(endCol - 1, row);
				}
			}
			if (colDiff < 0) 
			{
				for (int row = this.lastRow; row < endRow; ++row) 
				{
					this.drawTile(this.lastCol, row);
				}
			}
			return true;
		}
		// Jumps of two or more tiles, and the first call after configure, redraw the whole visible
		// block with the seam at the buffer's origin.
		this.offsetX = 0;
		this.offsetY = 0;
		for (int col = this.lastCol; col < endCol; ++col) 
		{
			for (int row = this.lastRow; row < endRow; ++row) 
			{
				this.drawTile(col, row);
			}
		}
		return true;
	}

	// Copies the wrapped buffer to the screen in up to four pieces
	public final void paint(final int xPos, final int yPos) 
	{
		final int xPosition = xPos + this.xOffset;
		final int bufferX = xPosition - this.lastCol * 12;
		final int bufferY = yPos - this.lastRow * 12;
		// Pixels from the view's left edge to the buffer's right edge, capped at the view width.
		// With 16 columns, offsetX 3 and bufferX 5, this is 13 * 12 - 5 = 151, leaving 25 pixels
		// of a 176-pixel view for the piece taken from the buffer's left side.
		final int topRightWidth = Math.min(this.viewWidth, (this.visibleCols - this.offsetX) * 12 - bufferX);
		final int bottomLeftHeight = Math.min(this.viewHeight, (this.visibleRows - this.offsetY) * 12 - bufferY);
		final int bottomRightWidth = this.viewWidth - topRightWidth;
		final int topLeftHeight = this.viewHeight - bottomLeftHeight;
		if (topRightWidth > 0 && bottomLeftHeight > 0) 
		{
			GMIDlet.screenGraphics.setClip(0, 0, topRightWidth, bottomLeftHeight);
			GMIDlet.screenGraphics.drawImage(buffer, -(bufferX + this.offsetX * 12), 
					-(bufferY + this.offsetY * 12), 0x14);
		}
		if (topRightWidth > 0 && bottomLeftHeight > 0) 
		{
			GMIDlet.screenGraphics.setClip(0, 0, topRightWidth, bottomLeftHeight);
			GMIDlet.screenGraphics.drawImage(buffer, -(bufferX + this.offsetX * 12), 
					-(bufferY + this.offsetY * 12), 0x14);
		}
		// The part past the seam comes from the buffer's left edge, drawn at screen x
		// topRightWidth.
		if (bottomRightWidth > 0 && bottomLeftHeight > 0) 
		{
			GMIDlet.screenGraphics.setClip(topRightWidth, 0, bottomRightWidth, bottomLeftHeight);
			GMIDlet.screenGraphics.drawImage(buffer, topRightWidth, 
					-(bufferY + this.offsetY * 12), 0x14);
		}
		if (topRightWidth > 0 && topLeftHeight > 0) 
		{
			// The part below the horizontal seam comes from the buffer's top, drawn at screen y
			// bottomLeftHeight.
			GMIDlet.screenGraphics.setClip(0, bottomLeftHeight, topRightWidth, topLeftHeight);
			GMIDlet.screenGraphics.drawImage(buffer, -(bufferX + this.offsetX * 12), 
					bottomLeftHeight, 0x14);
		}
		if (bottomRightWidth > 0 && topLeftHeight > 0) 
		{
			GMIDlet.screenGraphics.setClip(topRightWidth, bottomLeftHeight, bottomRightWidth, topLeftHeight);
			GMIDlet.screenGraphics.drawImage(buffer, topRightWidth, bottomLeftHeight, 0x14);
		}
	}

	/**
	 * Tiles past the map edge are skipped and leave the old buffer contents in place. tileImage is
	 * a vertical strip, so tile value v is drawn from strip row v - 1, and value 1 is the top
	 * tile.
	 */
	private void drawTile(final int col, final int row) 
	{
		if (col >= this.tilesAcross || row >= this.tilesDown) 
		{
			return;
		}
		final int value = this.tiles[row][col];
		final int screenX = wrap(col - this.lastCol + this.offsetX, this.visibleCols) * 12;
		final int screenY = wrap(row - this.lastRow + this.offsetY, this.visibleRows) * 12;
		bufferGraphics.setClip(screenX, screenY, 12, 12);
		bufferGraphics.drawImage(tileImage, screenX - 0, screenY - 12 * (value - 1), 0x14);
	}

	public final void setTiles(final int[][] tiles, final int rows, final int columns) 
	{
		this.tilesAcross = columns;
		this.tilesDown = rows;
		this.tiles = tiles;
	}

	/**
	 * Bounds are multiples of the map size. With 20 columns, left 0 and right 1 give 20 columns
	 * and a pixelWidth of 240, and with 16 visible columns maxCol is 4. The visible block uses the
	 * same formula as createBuffer, capped at the map size.
	 */
	public final void configure(final int left, final int top, final int right, final int bottom) 
	{
		final int columnCount = (right - left) * this.tilesAcross;
		final int rowCount = (bottom - top) * this.tilesDown;
		this.pixelWidth = columnCount * 12;
		this.pixelHeight = rowCount * 12;
		this.visibleCols = (this.viewWidth + 6 + 1) / 12 + 1;
		this.visibleRows = (this.viewHeight + 6 + 1) / 12 + 1;
		if (this.visibleCols > columnCount) 
		{
			this.visibleCols = columnCount;
		}
		if (this.visibleRows > rowCount) 
		{
			this.visibleRows = rowCount;
		}
		this.minCol = left * this.tilesAcross;
		this.minRow = top * this.tilesDown;
		this.maxCol = right * this.tilesAcross - this.visibleCols;
		this.maxRow = bottom * this.tilesDown - this.visibleRows;
		// A far-off column makes the next scrollTo see a large jump and redraw every tile.
		this.lastCol = -1073741824;
	}
}
