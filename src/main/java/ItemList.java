import javax.microedition.lcdui.Image;

/**
 * A scrollable list of items with a movable selection.
 * 
 * <p>Manages items as TileWidget instances. When there are more items than
 * fit on screen, a pair of arrow icons is shown above and below the list.</p>
 * 
 * @see TileWidget
 */
public final class ItemList extends AbstractEntity {

	private CounterIcon[] arrows = new CounterIcon[2];
	int selectedIndex;
	private int scrollX;
	private int scrollY;
	private int itemCount;
	private int visibleCount;
	private int firstIndex;
	private int arrowGap;
	private int offset;
	Image image;
	Image arrowImage;
	Image selectedImage;
	int itemHeight;
	int itemWidth;

	int focusStep;
	BitmapFont style;
	private int stride;
	private boolean enabled;
	/** Visible height in pixels */
	int scrollLength;
	int selectorHalfHeight;
	TileWidget[] items;

	/**
	 * List sized to show all items.
	 * 
	 * @param owner owning screen
	 * @param data  per-item data
	 * @param image item background image
	 */
	public ItemList(GameScreen2 owner, byte[][] data, Image image) {
		super(owner, -1);
		enabled = true;
		style = defaultFont;
		selectedIndex = 0;
		focusStep = 1;
		init(0, image, 0);
		createItems(data, null, computeHeight(data.length));
	}

	/**
	 * List with a given height.
	 * 
	 * @param owner       owning screen
	 * @param data        per-item data
	 * @param image       item background image
	 * @param count       available height in pixels
	 * @param visibleRows extra offset for the lower arrow
	 */
	public ItemList(GameScreen2 owner, byte[][] data, Image image, int count,
			int visibleRows) {
		super(owner, -1);
		enabled = true;
		style = defaultFont;
		selectedIndex = 0;
		focusStep = 1;
		init(0, image, visibleRows);
		createItems(data, null, count);
	}

	/**
	 * Styled list sized to show all items, with item spacing.
	 * 
	 * @param owner   owning screen
	 * @param index   index passed to the base entity
	 * @param spacing extra spacing between items
	 * @param data    per-item data
	 * @param image   item background image
	 * @param font    font to use
	 */
	public ItemList(GameScreen2 owner, int index, int spacing, byte[][] data,
			Image image, BitmapFont font) {
		super(owner, index);
		enabled = true;
		style = defaultFont;
		selectedIndex = 0;
		focusStep = 1;
		style = font;
		init(spacing, image, 0);
		createItems(data, null, computeHeight(data.length));
	}

	/**
	 * List with overlays, sized to show all items.
	 * 
	 * @param owner       owning screen
	 * @param labelData   per-item data
	 * @param overlayData per-item overlay data
	 * @param image       item background image
	 */
	public ItemList(GameScreen2 owner, byte[][] labelData,
			byte[][][] overlayData, Image image) {
		super(owner, -1);
		enabled = true;
		style = defaultFont;
		selectedIndex = 0;
		focusStep = 1;
		init(0, image, 0);
		createItems(labelData, overlayData, computeHeight(labelData.length));
	}

	/**
	 * Styled list with overlays, sized to show all items.
	 * 
	 * @param owner       owning screen
	 * @param labelData   per-item data
	 * @param overlayData per-item overlay data
	 * @param image       item background image
	 * @param font        font to use
	 */
	public ItemList(GameScreen2 owner, byte[][] labelData,
			byte[][][] overlayData, Image image, BitmapFont font) {
		super(owner, 0);
		enabled = true;
		style = defaultFont;
		selectedIndex = 0;
		focusStep = 1;
		style = font;
		init(-1, image, 0);
		createItems(labelData, overlayData, computeHeight(labelData.length));
	}

	/**
	 * Styled list with a given height.
	 * 
	 * @param owner       owning screen
	 * @param labelData   per-item data
	 * @param image       item background image
	 * @param visibleRows available height in pixels
	 * @param styleIndex  extra offset for the lower arrow
	 * @param font        font to use (uses the default if null)
	 */
	public ItemList(GameScreen2 owner, byte[][] labelData, Image image,
			int visibleRows, int styleIndex, BitmapFont font) {
		super(owner, -1);
		enabled = true;
		style = defaultFont;
		selectedIndex = 0;
		focusStep = 1;
		if (font != null) {
			style = font;
		}
		init(0, image, styleIndex);
		createItems(labelData, null, visibleRows);
	}

	/**
	 * List with overlays and a given height.
	 * 
	 * @param owner       owning screen
	 * @param labelData   per-item data
	 * @param overlayData per-item overlay data
	 * @param image       item background image
	 * @param rows        available height in pixels
	 */
	public ItemList(GameScreen2 owner, byte[][] labelData,
			byte[][][] overlayData, Image image, int rows) {
		super(owner, -1);
		enabled = true;
		style = defaultFont;
		selectedIndex = 0;
		focusStep = 1;
		init(0, image, -2);
		createItems(labelData, overlayData, rows);
	}

	/**
	 * List with separate selector and arrow images.
	 * 
	 * @param owner       owning screen
	 * @param index       not used
	 * @param labelData   per-item data
	 * @param image       item background image
	 * @param selectedImg selector image
	 * @param arrowImg    arrow image
	 * @param visibleRows available height in pixels
	 * @param styleIndex  not used
	 * @param flipImgIndex extra offset for the lower arrow
	 * @param font        font to use (uses the default if null)
	 */
	public ItemList(GameScreen2 owner, int index, byte[][] labelData,
			Image image, Image selectedImg, Image arrowImg,
			int visibleRows, int styleIndex, int flipImgIndex, BitmapFont font) {

		super(owner, -1);
		enabled = true;
		style = defaultFont;
		selectedIndex = 0;
		focusStep = 1;
		if (font != null) {
			style = font;
		}
		this.image = image;
		itemHeight = image.getHeight();
		selectedImage = selectedImg;
		arrowImage = arrowImg;

		if (selectedImage != null) {
			selectorHalfHeight = selectedImage.getHeight() / 2;
		}

		// Only case 0 halves the height here, unlike init, which halves it for several more
		// screens.
		switch (this.owner.currentIndex) {
		case 0:
			itemHeight = image.getHeight() / 2;
		}

		offset = 0;
		stride = itemHeight + offset;
		// This constructor never sets the item spacing argument, so stride equals itemHeight.
		arrowGap = flipImgIndex;
		createItems(labelData, null, visibleRows);
	}

	/**
	 * Common initialization helper.
	 * 
	 * @param offset        extra spacing between items
	 * @param image         shared item image
	 * @param arrowGapValue extra offset for the lower arrow
	 */
	private void init(int offset, Image image, int arrowGapValue) {
		this.image = image;
		itemHeight = this.image.getHeight();

		// These screens use an image holding two stacked states, so one row is half the image
		// height.
		switch (owner.currentIndex) {
		case 0:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 13:
			itemHeight = this.image.getHeight() / 2;
		}

		this.offset = offset;
		stride = itemHeight + this.offset;
		arrowGap = arrowGapValue;
	}

	/**
	 * Creates all TileWidget items.
	 * 
	 * @param labelData   per-item data
	 * @param overlayData per-item overlay data
	 * @param scrollLen   available height in pixels
	 */
	private void createItems(byte[][] labelData, byte[][][] overlayData,
			int scrollLen) {

		itemCount = labelData.length;
		// Example: scrollLen 100, stride 30, itemHeight 28 gives 3 rows with 10 px left over; 10
		// is below 28, so no fourth row.
		visibleCount = scrollLen / stride; // Convert pixel length to row count
		// A last row counts if its item fits without the spacing
		if (scrollLen - visibleCount * stride >= itemHeight) {
			visibleCount++;
		}
		// Clamped to at least one row and at most every item; an empty data array leaves
		// visibleCount at 0 and the modulo in layoutItems divides by zero.
		visibleCount = Math.min(Math.max(visibleCount, 1), itemCount);
		firstIndex = 0;
		items = new TileWidget[itemCount];
		itemWidth = 0;

		for (int i = 0; i < itemCount; i++) {
			byte[][] overlayEntry = null;
			if (overlayData != null) {
				overlayEntry = overlayData[i];
			}
			items[i] = new TileWidget(owner, i, this, labelData[i],
					overlayEntry);
			itemWidth = itemWidth > items[i].dataSize 
					? itemWidth : items[i].dataSize;
		}

		// The widest item sets the list width, plus a fixed 14 px margin.
		itemWidth += 14;
		scrollLength = computeHeight(visibleCount);
		owner.items.addElement(this);
	}

	private int computeHeight(int rows) {
		switch (owner.currentIndex) {
		case 0:
			// Screen 0 leaves out two further rows: 5 rows at stride 20 and height 18 give 20 * 2
			// + 18 = 58.
			return stride * (rows - 1 - 2) + itemHeight;
		default:
			return stride * (rows - 1) + itemHeight;
		}
	}

	/**
	 * Sets the scroll position based on the anchor point.
	 * 
	 * @param x      left edge (or center if horizontal anchor)
	 * @param y      top edge (or center if vertical anchor)
	 * @param anchor anchor flags (TOP, BOTTOM, LEFT, RIGHT, HCENTER, VCENTER)
	 */
	public final void setPosition(int x, int y, int anchor) {
		// Bit 32 is the bottom anchor and bit 2 the vertical center, so y becomes the top edge.
		if ((anchor & 32) != 0) {
			y -= scrollLength;
		} else if ((anchor & 2) != 0) {
			y -= scrollLength >> 1;
		}

		// Bit 8 is the right anchor and bit 1 the horizontal center, so x becomes the left edge.
		if ((anchor & 8) != 0) {
			x -= itemWidth;
		} else if ((anchor & 1) != 0) {
			x -= itemWidth >> 1;
		}

		scrollX = x;
		scrollY = y;
		layoutItems();
	}

	/**
	 * Repositions all visible items based on current scroll position.
	 */
	private void layoutItems() {
		int start = firstIndex;
		// The visible window wraps around the array, so end may be smaller than start; when
		// visibleCount equals itemCount, end equals start and the do-while still visits every item
		// once.
		int end = (firstIndex + visibleCount) % itemCount;
		int xPos = scrollY;
		TileWidget item;
		
		do {
			item = items[start];
			int currentX = scrollX;
			int width = itemWidth;
			int height = itemHeight;
			int currentY = xPos;
			// Every item gets the same width so highlights line up, even for short labels.
			item.dataSize = width;

			switch (item.theme.owner.currentIndex) {
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 13:
				// These screens widen the frame by 60 px past the measured width.
				width += 60;
				break;
			}

			item.bounds.setBounds(currentX, currentY, currentX + width,
					currentY + height);
			
			if (item.valueLabels != null) {
				currentX += 6;
				currentY++;
				// Overlay icons are created again on every layout, replacing the ones from the
				// previous position.
				item.leftArrow = new CounterIcon(item.owner,
						currentX + item.imageOffset, currentY, 0);
				item.rightArrow = new CounterIcon(item.owner,
						currentX + item.endOffset, currentY, 1);
			}

			start = (start + 1) % itemCount;
			xPos += stride;
		} while (start != end);
	}

	/**
	 * Adds the scroll arrows when not all items fit, then updates
	 * the highlights of the visible items.
	 */
	public final void attachArrows() {
		if (itemCount > visibleCount) {
			// Equal to (2 * scrollX + itemWidth - 7) / 2, centering a 7 px arrow over the list.
			int centerX = scrollX + scrollX + itemWidth - 7 >> 1;
			arrows[0] = new CounterIcon(owner, centerX, scrollY - 7, 2);
			// The lower arrow sits below the last row, moved further by arrowGap.
			arrows[1] = new CounterIcon(owner, centerX, scrollY + scrollLength + arrowGap, 3);
			owner.items.addElement(arrows[0]);
			owner.items.addElement(arrows[1]);
		}
		updateHighlights();
	}

	/**
	 * Handles key input for the list.
	 * 
	 * @return the chosen item index, or -1 if none was chosen
	 */
	public final int handleInput() {
		int chosen = -1;
		TileWidget item = items[selectedIndex];
		if (GameState.firePressed) {
			GameState.firePressed = false;
			chosen = selectedIndex;
		} else if (GameState.upPressed) {
			// The key flag is cleared only when the selection moved, so a blocked move keeps it
			// pending.
			GameState.upPressed = !moveSelection(-1);
		} else if (GameState.downPressed) {
			GameState.downPressed = !moveSelection(1);
		} else if (item.valueLabels != null) {
			if (GameState.leftPressed) {
				GameState.leftPressed = false;
				item.stepValue(-1);
				dirty = true;
				owner.handleItem(this, 1);
			} else if (GameState.rightPressed) {
				GameState.rightPressed = false;
				item.stepValue(1);
				dirty = true;
				owner.handleItem(this, 1);
			}
			// On animation frames the selected item repaints, so its overlays keep animating.
			if (currentFrame != lastFrame) {
				dirty = true;
				item.dirty = true;
			}
		}
		if (itemCount > visibleCount && currentFrame != lastFrame
				&& arrows[0] != null && arrows[1] != null) {
			CounterIcon upper = arrows[0];
			arrows[1].dirty = true;
			upper.dirty = true;
		}
		return chosen;
	}

	/**
	 * Moves the selection to the next selectable item in the given
	 * direction, scrolling when it leaves the visible range.
	 * 
	 * @param step -1 for up, 1 for down
	 * @return <code>true</code> if the selection changed
	 */
	private boolean moveSelection(int step) {
		int previous = selectedIndex;
		TileWidget oldItem = items[selectedIndex];
		do {
			// Adding itemCount keeps the index non-negative when stepping up from 0. If no item is
			// selectable, this loop never ends.
			selectedIndex = (selectedIndex + step + itemCount) % itemCount;
		} while (!items[selectedIndex].selectable);

		if (previous != selectedIndex) {
			boolean inView = true;
			if (itemCount > visibleCount) {
				int end = (firstIndex + visibleCount) % itemCount;
				// When the window wraps (end at or below firstIndex), visible indices are those at
				// least firstIndex or below end.
				if (firstIndex < end) {
					if (selectedIndex < firstIndex || selectedIndex >= end) {
						inView = false;
					}
				} else if (selectedIndex < firstIndex && selectedIndex >= end) {
					inView = false;
				}
			}
			if (!inView) {
				if (step < 0) {
					firstIndex = selectedIndex;
				} else {
					// Moving down, the window ends at the new selection: itemCount 10,
					// visibleCount 4, selection 7 gives firstIndex 4, showing rows 4 to 7.
					firstIndex = (selectedIndex + itemCount - visibleCount + 1) % itemCount;
				}
				// Scrolling moves every row, so the whole list is laid out again and repainted;
				// otherwise only the two changed rows repaint.
				layoutItems();
				markDirty();
			} else {
				oldItem.dirty = true;
				TileWidget newItem = items[selectedIndex];
				dirty = true;
				newItem.dirty = true;
			}
			updateHighlights();
			owner.handleItem(this, 0);
			return true;
		}
		return false;
	}

	/**
	 * Highlights the overlays of the selected visible item only.
	 */
	private void updateHighlights() {
		int start = firstIndex;
		int end = (firstIndex + visibleCount) % itemCount;

		do {
			TileWidget item = items[start];
			boolean focused = start == selectedIndex;
			if (item.rightArrow != null) {
				item.leftArrow.active = focused;
				item.rightArrow.active = focused;
			}
			start = (start + 1) % itemCount;
		} while (start != end);
	}

	public final void setOptionValue(int index, int height) {
		items[index].valueIndex = height;
	}

	public final int getOptionValue(int index) {
		return items[index].valueIndex;
	}

	/**
	 * Refreshes scroll position to keep the selected item visible.
	 */
	public final void clampScroll() {
		// Unlike moveSelection, this does not wrap around the array and does not lay out the items
		// again.
		if (firstIndex > selectedIndex) {
			firstIndex = selectedIndex;
			return;
		}

		if (selectedIndex >= firstIndex + visibleCount) {
			firstIndex = selectedIndex - visibleCount + 1;
		}
	}

	/**
	 * Paints all visible items that need repainting.
	 */
	public final void paintUnfocused() {
		int start = firstIndex;
		int end = (firstIndex + visibleCount) % itemCount;

		do {
			TileWidget item;
			if ((item = items[start]).dirty) {
				item.paint();
			}

			start = (start + 1) % itemCount;
		} while (start != end);
	}

	/**
	 * Draws all dirty visible items, the selected one with focus,
	 * and clears their dirty flags.
	 */
	public final void paint() {
		boolean showFocus = enabled;
		int start = firstIndex;
		int end = (firstIndex + visibleCount) % itemCount;

		do {
			TileWidget item;
			if ((item = items[start]).dirty) {
				// Focus is drawn only on the selected item, and only while the list is enabled.
				item.drawFrame(start == selectedIndex && showFocus);
				item.dirty = false;
			}

			start = (start + 1) % itemCount;
		} while (start != end);
	}

	/**
	 * Marks all visible items as needing repaint.
	 */
	public final void markDirty() {
		// Runs the base marking first, then marks only the rows in the visible window; hidden rows
		// stay clean.
		super.markDirty();
		int start = firstIndex;
		int end = (firstIndex + visibleCount) % itemCount;

		do {
			items[start].markDirty();
			start = (start + 1) % itemCount;
		} while (start != end);
	}

	/**
	 * Removes the arrow overlays from the scene and releases the images.
	 */
	public final void remove() {
		for (int i = 0; i < arrows.length; i++) {
			CounterIcon arrow;
			if ((arrow = arrows[i]) != null) {
				// Arrows are removed only from the owner's list; the array still holds them.
				owner.items.removeElement(arrow);
			}
		}

		if (image != null) {
			image = null;
		}

		if (selectedImage != null) {
			selectedImage = null;
		}

		if (arrowImage != null) {
			arrowImage = null;
		}

		super.remove();
		System.gc();
	}
}
