/*
 * Shows a table whose header and rows are drawn once into an offscreen image, using a shared strip
 * of coloured cell tiles. createStrip must run before any TileMap is built, because its tile size
 * sets the scroll steps and row counts. load then fills the buffer, and updateLayout sizes the
 * view and its arrows. handleInput moves the selected row, redraws row styles, and reports a row
 * after a blink started by fire.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap extends ScrollView {

	private int selectedRow;
	private int rowCount;
	private Image buffer;
	private Graphics bufferGraphics;
	private int totalWidth;
	int maxRow;
	private byte[][][] rows;
	private int[] columnWidths;
	private int[] columnAnchors;
	private int[] rowStyles;
	private int pendingSteps;
	private int savedStyle;
	/**
	 * The strip is a series of colour blocks, each two tiles wide. The right tile also carries the
	 * block's right border, so an even style draws a body cell and style + 1 draws a column end.
	 */
	static Image tileStrip;
	private static int tileWidth;
	private static int tileHeight;

	public TileMap(GameScreen2 screen) {
		super(screen);
		selectedRow = -1;
		setScrollStep(tileHeight, tileHeight);
	}

	public static int[] createArray(int fillValue, int size) {
		int[] array = new int[size];
		fill(array, 6, 0, size);
		return array;
	}

	public static void fill(int[] array, int value, int start, int end) {
		while (start < end) {
			array[start] = value;
			++start;
		}
	}

	public static void createStrip(int width, int height, int[] colors, int[] borders) {
		// Only the first call builds the strip; later sizes and colours are ignored.
		if (tileStrip == null) {
			tileWidth = width;
			tileHeight = height;
			int stripWidth = (width * colors.length) << 1;
			tileStrip = Image.createImage(stripWidth, height);
			Graphics g;
			if ((g = tileStrip.getGraphics()) != null) {
				int i = 0, ii = 0, step = width + width, innerWidth = step - 1, innerHeight = height - 1;

				for (; i < stripWidth; i += step, ii++) {
					g.setColor(borders[ii]);
					g.drawRect(i, 0, innerWidth, innerHeight);
					g.setColor(colors[ii]);
					g.fillRect(i, 0, innerWidth, innerHeight);
				}
			}
		}
	}

	public TileMap(GameScreen2 screen1, int x, int y, int width, int height) {
		super(screen1);
		selectedRow = -1;
		setScrollStep(tileHeight, tileHeight);
		setBounds(x, y, width, height);
	}

	public final void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		// This is the number of rows that fit below the header: height 100 with tileHeight 12
		// gives 8 - 1 = 7.
		maxRow = (height / tileHeight) - 1;
	}

	public final void load(byte[][][] rowData, byte[][] headerData, int[] columnWidths, int[] columnAnchors, int[] rowMultipliers, int[] rowStyles) {
		this.rows = rowData;
		this.columnWidths = columnWidths;
		this.columnAnchors = columnAnchors;
		rowCount = rows.length;
		this.rowStyles = rowStyles;
		totalWidth = 0;
		for (int i = 0; i < columnWidths.length; i++) {
			totalWidth += columnWidths[i];
		}
		contentWidth = totalWidth * tileWidth;
		contentHeight = (rowCount + 1) * tileHeight;
		// The buffer is made only on the first load, sized to that content; later loads draw into
		// the same image.
		if (buffer == null) {
			buffer = Image.createImage(contentWidth, contentHeight);
			bufferGraphics = buffer.getGraphics();
		}
		drawRow(headerData, 0, 0, 0, 0, true, bufferGraphics);
		for (int i = 0; i < rowCount; i++) {
			int style = rowStyles[i];

			drawRow(rows[i], 0/*x*/, 0/*y*/, i + 1/*row + 1*/, style, true, bufferGraphics);
		}

		pendingSteps = 0;
	}

	public final void updateLayout() {
		clampLayout();
		addScrollbars();
	}

	private void drawRow(byte[][] rowData, int x, int y, int row, int style, boolean redraw, Graphics g) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();

		// Each column gets columnWidths[col] - 1 body cells, then an end cell that uses the next
		// strip half (style + 1).
		int innerY = row * tileHeight;
		int textX, anchor;
		for (int col = 0; col < columnWidths.length; col++) {
			textX = x + 2;
			for (int count = 0; count < columnWidths[col] - 1; x += tileWidth) {
				g.setClip(clipX, clipY, clipWidth, clipHeight);
				g.clipRect(x, innerY, tileWidth, tileHeight);
				// Drawing the strip shifted left by tileWidth * style, clipped to one cell, shows
				// only the strip tile for that style.
				g.drawImage(tileStrip, x - tileWidth * style, innerY, 20);
				count++;
			}
			g.setClip(clipX, clipY, clipWidth, clipHeight);
			g.clipRect(x, innerY, tileWidth, tileHeight);
			g.drawImage(tileStrip, x - tileWidth * (style + 1), innerY, 20);
			x += tileWidth;
			if (row > 0) {
				// columnAnchors bit 8 right-aligns the text at the column end and bit 1 centres it. The
				// header row always uses anchor 20 (top-left).
				if (((anchor = columnAnchors[col]) & 8) != 0) {
					textX = x - 2;
				} else if ((anchor & 1) != 0) {
					// Centring averages the padded column start and end: a column starting at 0
					// that is 3 tiles of 10 wide gives (2 + 30 - 2) >> 1 = 15.
					textX = textX + x - 2 >> 1;
				}
			} else {
				anchor = 20;
			}
			g.setClip(clipX, clipY, clipWidth, clipHeight);
			defaultFont.drawTextFrame(rowData[col], textX, innerY, anchor, true, g, 1);
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public final void paint() {
		int bufferX = bounds.left + scrollX;
		graphics.setClip(bounds.left, bounds.top, visibleWidth, tileHeight);

		graphics.drawImage(buffer, bufferX, bounds.top, 20);
		// The body is drawn shifted by scrollY below a fixed header strip. With tileHeight 12 and
		// scrollY -24, buffer row 3 (data row 2) appears first.
		graphics.setClip(bounds.left, bounds.top + tileHeight, visibleWidth, visibleHeight - tileHeight);
		graphics.drawImage(buffer, bufferX, bounds.top + scrollY, 20);
	}

	public final void selectRow(int row) {
		selectedRow = row;
		drawRow(rows[selectedRow], 0, 0, selectedRow + 1, 2, false, bufferGraphics);
		dirty = true;
	}

	private void redrawRow(int row) {
		drawRow(rows[row], 0, 0, row + 1, rowStyles[row], false, bufferGraphics);
		dirty = true;
	}

	/**
	 * There is only one saved style, so unhighlightRow restores correctly only for the row
	 * highlighted last. The selected row keeps its selection look.
	 */
	public final void highlightRow(int row) {
		savedStyle = rowStyles[row];
		rowStyles[row] = 4;
		if (row != selectedRow) {
			redrawRow(row);
		}
	}

	public final void unhighlightRow(int row) {
		rowStyles[row] = savedStyle;
		if (row != selectedRow) {
			redrawRow(row);
		}
	}

	public final void swapRows(int row1, int row2) {
		byte[][] temp = rows[row1];
		rows[row1] = rows[row2];
		rows[row2] = temp;
	}

	public final int handleInput() {
		int selected = -1;
		int dx = 0;
		int dy = 0;
		// After fire, the next four calls alternate plain and selected styles, blinking twice, and
		// the last call returns selectedRow. The other calls return -1, and input is ignored
		// during the blink.
		if (pendingSteps > 0) {
			pendingSteps--;
			if ((pendingSteps & 1) != 0) {
				redrawRow(selectedRow);
			} else {
				selectRow(selectedRow);
			}
			if (pendingSteps == 0) {
				selected = selectedRow;
			}
		} else {
			if (GameState.leftPressed) {
				dx = scrollStepX;
			}
			if (GameState.rightPressed) {
				dx = -scrollStepX;
			}
			if (selectedRow >= 0) {
				if (GameState.upPressed || GameState.upRepeated) {
					GameState.upPressed = false;
					if (selectedRow > 0) {
						redrawRow(selectedRow);
						selectRow(selectedRow - 1);
						// Scrolls up once the selection reaches the first visible body row;
						// scrollY -24 with tileHeight 12 makes that row 2.
						if (selectedRow <= -scrollY / tileHeight) {
							dy = scrollStepY;
						}
						owner.handleItem(this, selectedRow);
					}
				}
				if (GameState.downPressed || GameState.downRepeated) {
					GameState.downPressed = false;
					if (selectedRow < rowCount - 1) {
						redrawRow(selectedRow);
						selectRow(selectedRow + 1);
						// Scrolls down at the first hidden row. With visibleHeight 96, scrollY 0
						// and tileHeight 12 the limit is 8 - 1 = 7, since only rows 0 to 6 fit
						// under the header.
						if (selectedRow >= (-scrollY + visibleHeight) / tileHeight - 1) {
							dy = -scrollStepY;
						}
						owner.handleItem(this, selectedRow);
					}
				}
				if (GameState.firePressed) {
					GameState.firePressed = false;
					pendingSteps = 4;
				}
			} else {
				if (GameState.upPressed) {
					dy = scrollStepY;
				}
				if (GameState.downPressed) {
					dy = -scrollStepY;
				}
			}
		}
		if (dy != 0 || dx != 0) {
			scrollBy(dx, dy);
		} else if (currentFrame != lastFrame) {
			updateScrollbars();
		}
		return selected;
	}

	public final void scrollTo(int row) {
		// Centres the row: row 10 with tileHeight 12 and visibleHeight 96 gives -(120 - 48 + 12) =
		// -84 before clamping. The arrows and dirty are not updated here.
		setScrollY(-((row * tileHeight) - (visibleHeight >> 1) + tileHeight));
	}

	public final void remove() {
		super.remove();
		buffer = null;
		bufferGraphics = null;
		columnWidths = null;
		columnAnchors = null;
		rowStyles = null;
		for (int i = 0; i < rows.length; i++) {
			rows[i] = null;
		}
		rows = null;
		System.gc();
	}
}
