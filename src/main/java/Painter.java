import javax.microedition.lcdui.Graphics;

/**
 * Clipping/painting rectangle used during rendering. Tracks the left, top,
 * right and bottom edges of the area to be redrawn. Supports intersection
 * (shrinking) and can apply itself as a graphics clip.
 */
public final class Painter {

    /** Left edge (inclusive). */
    public int left;
    /** Top edge (inclusive). */
    public int top;
    /** Right edge (exclusive). */
    public int right;
    /** Bottom edge (exclusive). */
    public int bottom;

    public Painter() {
    }

    /**
     * Creates a painter with the specified bounds.
     */
    public Painter(int left, int top, int right, int bottom) {
        setBounds(left, top, right, bottom);
    }

    /**
     * Sets all four edges of the painter rectangle.
     */
    public final void setBounds(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Intersects this painter with the given bounds, shrinking it to their
     * overlap. Only edges that are tighter than the current values are
     * applied.
     */
    public final void intersect(int newLeft, int newTop, int newRight, int newBottom) {
        // Edges only ever move inward, so repeated calls can never grow the area. With bounds that
        // do not overlap, left can end up past right.
        if (newLeft > left) {
            left = newLeft;
        }
        if (newTop > top) {
            top = newTop;
        }
        if (newRight < right) {
            right = newRight;
        }
        if (newBottom < bottom) {
            bottom = newBottom;
        }
    }

    /**
     * Intersects this painter with another painter.
     */
    public final void intersectWith(Painter other) {
        intersect(other.left, other.top, other.right, other.bottom);
    }

    /**
     * Applies the painter bounds as the clip region of the given graphics
     * context.
     */
    public final void applyClip(Graphics graphics) {
        // setClip takes a width and height, derived from the exclusive edges; left 10 and right 50
        // give a width of 40.
        graphics.setClip(left, top, right - left, bottom - top);
    }
}
