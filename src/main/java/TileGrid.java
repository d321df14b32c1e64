/**
 * Pre-renders a bordered panel, with an optional centred and underlined title, into one or more
 * PixelBuffer tiles. The simple constructor makes one tile covering the whole panel. The other
 * keeps up to four tiles around a central area that is left out. It draws the full panel into each
 * tile at a negative offset, so every tile holds only its own slice.
 */
public final class TileGrid extends Component {

	int originX, originY;
	int width, height;

	int tileCount;
	PixelBuffer[] tiles = new PixelBuffer[4];
	int[] offsetX = new int[4], offsetY = new int[4];
	private int[] widths = new int[4];
	private int[] heights = new int[4];

	public static void drawPanel(int x, int y, int width, int height, byte[] title, int titleWidth, int borderColor, int backgroundColor, Object buffer) {
		drawBox(buffer, x, y, width, height, new int[]{borderColor, backgroundColor}, new int[]{1, 1}, new int[]{600, 1024}, true);

		if (title != null) {
			int centerX = x + (width >> 1);

			// Anchor 17 centres the title horizontally at its top. The one-pixel underline is
			// titleWidth wide, centred, and sits 19 pixels below y.
			defaultFont.drawTextFrame(title, centerX, y + 4, 17, false, buffer, 0);
			fill(buffer, centerX - (titleWidth >> 1), y + 19, titleWidth, 1);
		}
	}

	public TileGrid(int width, int height, byte[] title, int titleWidth, int borderColor, int backgroundColor) {
		tileCount = 1;
		originX = 0;
		originY = 0;
		offsetX[0] = 0;
		offsetY[0] = 0;
		widths[0] = width;
		this.width = width;
		heights[0] = height;
		this.height = height;
		tiles[0] = PixelBuffer.create(this.width, this.height);
		drawPanel(0, 0, this.width, this.height, title, titleWidth, borderColor, backgroundColor, tiles[0].createView());
	}

	// Splits the panel into up to four tiles around a centre area that is left out
	public TileGrid(int containerX, int containerY, int containerWidth, int containerHeight, byte[] title, int titleWidth, int borderColor, int backgroundColor, int leftWidth, int topHeight, int centerWidth, int centerHeight) {
		originX = containerX;
		originY = containerY;
		width = containerWidth;
		height = containerHeight;

		tileCount = 0;
		// Example: a 100x80 container with leftWidth 10, topHeight 20 and an 80x50 centre gives
		// four tiles: top (0,0,100,20), bottom (0,70,100,10), left (0,20,10,50) and right
		// (90,20,10,50).
		int bottomY = topHeight + centerHeight;
		int bottomHeight = containerHeight - bottomY;
		int rightX = leftWidth + centerWidth;
		int rightWidth = containerWidth - rightX;
		if (topHeight > 0) {
			offsetX[tileCount] = 0;
			offsetY[tileCount] = 0;
			widths[tileCount] = containerWidth;
			heights[tileCount++] = topHeight;
		}
		if (bottomHeight > 0) {
			offsetX[tileCount] = 0;
			offsetY[tileCount] = bottomY;
			widths[tileCount] = containerWidth;
			heights[tileCount++] = bottomHeight;
		}
		if (leftWidth > 0) {
			offsetX[tileCount] = 0;
			offsetY[tileCount] = topHeight;
			widths[tileCount] = leftWidth;
			heights[tileCount++] = centerHeight;
		}
		if (rightWidth > 0) {
			offsetX[tileCount] = rightX;
			offsetY[tileCount] = topHeight;
			widths[tileCount] = rightWidth;
			heights[tileCount++] = centerHeight;
		}

		for (int i = 0; i < tileCount; i++) {
			tiles[i] = PixelBuffer.create(widths[i], heights[i]);
			// Drawing at minus the tile offset shifts the panel so that the tile's slice lands at
			// the buffer origin.
			drawPanel(-offsetX[i], -offsetY[i], width, height, title, titleWidth, borderColor, backgroundColor, tiles[i].createView());
		}
	}
}
