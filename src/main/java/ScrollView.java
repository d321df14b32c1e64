/**
 * Base class for a scrollable viewport entity that adds itself, and later its arrow icons, to the
 * owner's item list. setBounds stores the view rectangle and resets scrolling. Subclasses then set
 * contentWidth and contentHeight, call clampLayout to centre and shrink the view around smaller
 * content, and call addScrollbars to place the arrows. Scroll offsets stay between visible size
 * minus content size and zero, and updateScrollbars turns each arrow on only while content lies
 * beyond its side.
 */
public abstract class ScrollView extends AbstractEntity {

	private int originX, originY;
	int viewWidth;
	private int viewHeight;
	/**
	 * Scroll offsets are zero or negative: the content is shifted left or up by their size.
	 */
	int scrollX, scrollY;
	int contentWidth, contentHeight;
	int visibleWidth, visibleHeight;
	int scrollStepX = 1, scrollStepY = 1;
	// indices: 0 left, 1 right, 2 up, 3 down
	private CounterIcon[] scrollbars;

	public ScrollView(GameScreen2 screen) {
		super(screen, -1);
		scrollbars = new CounterIcon[4];
		owner.items.addElement(this);
	}

	public ScrollView(GameScreen2 screen, int type, int originX, int originY, int viewWidth, int viewHeight) {
		super(screen, type);
		scrollbars = new CounterIcon[4];

		owner.items.addElement(this);
		setBounds(originX, originY, viewWidth, viewHeight);
	}

	public void setBounds(int x, int y, int width, int height) {
		this.originX = x;
		this.originY = y;
		this.viewWidth = width;
		this.viewHeight = height;
		resetView();
	}

	private void resetView() {
		bounds.setBounds(originX, originY, originX + viewWidth, originY + viewHeight);

		visibleWidth = viewWidth;
		visibleHeight = viewHeight;
		scrollX = 0;
		scrollY = 0;
	}

	protected final void clampLayout() {
		resetView();
		int widthDiff;
		// When content is narrower than the view, half the gap is trimmed from each side. For
		// example, a view of 100 with content of 60 moves left in by 20 and right in by 20.
		if ((widthDiff = visibleWidth - contentWidth) > 0) {
			widthDiff >>= 1;
			bounds.left += widthDiff;
			bounds.right -= widthDiff;
			visibleWidth = contentWidth;
		}
		if ((widthDiff = visibleHeight - contentHeight) > 0) {
			widthDiff >>= 1;
			bounds.top += widthDiff;
			bounds.bottom -= widthDiff;
			visibleHeight = contentHeight;
		}
	}

	public final void setScrollStep(int width, int height) {
		this.scrollStepX = width;
		this.scrollStepY = height;
	}

	protected final void addScrollbars() {
		removeScrollbars();
		int centerX, centerY;
		// up & down (vertical scroll)
		if (contentHeight > visibleHeight) {
			// The arrows are centred on the view, one 7 pixels above the top edge and one at the
			// bottom edge. They start inactive so that updateScrollbars decides their state.
			centerX = ((bounds.left + bounds.right) - 7) >> 1;
			scrollbars[2] = new CounterIcon(owner, centerX, bounds.top - 7, 2);
			scrollbars[2].active = false;
			scrollbars[3] = new CounterIcon(owner, centerX, bounds.bottom, 3);
			scrollbars[3].active = false;
			owner.items.addElement(scrollbars[2]);
			owner.items.addElement(scrollbars[3]);
			updateScrollbars();
		}
		// left & right (horizontal scroll)
		if (kind != 0 && kind != 1 && contentWidth > visibleWidth) {
			centerY = ((bounds.top + bounds.bottom) - 7) >> 1;
			scrollbars[0] = new CounterIcon(owner, bounds.left - 7, centerY, 0);
			scrollbars[0].active = false;
			scrollbars[1] = new CounterIcon(owner, bounds.right, centerY, 1);
			scrollbars[1].active = false;
			owner.items.addElement(scrollbars[0]);
			owner.items.addElement(scrollbars[1]);
			updateScrollbars();
		}
	}

	protected final void scrollBy(int dx, int dy) {
		scrollX += dx;
		// This keeps scrollX between visibleWidth - contentWidth and 0, so content 200 with
		// visible 80 gives -120 to 0. When the content fits, the three steps always end at 0.
		scrollX = Math.min(scrollX, contentWidth - visibleWidth);
		scrollX = Math.max(scrollX, visibleWidth - contentWidth);
		scrollX = Math.min(scrollX, 0); // 0 = maximum

		setScrollY(scrollY + dy);

		updateScrollbars();
		dirty = true;
	}

	protected final void setScrollY(int y) {
		scrollY = y;
		scrollY = Math.min(scrollY, contentHeight - visibleHeight);
		scrollY = Math.max(scrollY, visibleHeight - contentHeight);
		scrollY = Math.min(scrollY, 0); // 0 = maximum
	}

	protected final void updateScrollbars() {
		CounterIcon sb;
		for (int i = 0; i < 4; i++) {
			if ((sb = scrollbars[i]) != null) {
				// An arrow that was active is marked dirty before its state is recomputed, so an
				// arrow that turns off is still redrawn.
				if (sb.active) {
					sb.dirty = true;
				}
				switch (i) {
					case 0:
						sb.active = scrollX < 0;
						break;
					case 1:
						sb.active = visibleWidth < contentWidth + scrollX;
						break;
					case 2:
						sb.active = scrollY < 0;
						break;
					case 3:
						sb.active = visibleHeight < contentHeight + scrollY;
						break;
					default:
						break;
				}
				if (sb.active) {
					sb.dirty = true;
				}
			}
		}
	}

	public final void removeScrollbars() {
		for (int i = 0; i < scrollbars.length; i++) {
			if (scrollbars[i] != null) {
				owner.items.removeElement(scrollbars[i]);
				scrollbars[i] = null;
			}
		}
	}

	public void remove() {
		removeScrollbars();
		super.remove();
		System.gc();
	}
}
