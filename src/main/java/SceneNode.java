import java.util.Vector;

/**
 * Abstract base class for nodes in a scene graph, providing screen-space
 * position tracking and visibility culling for the isometric renderer.
 * 
 * <p>Each SceneNode stores its depth and screen position, which are computed
 * by {@link #isOnScreen()} using the camera's isometric projection parameters
 * inherited from {@link Stage}.</p>
 * 
 * <p>Subclasses must implement {@link #render()} to draw themselves.</p>
 * 
 * @see GroupNode
 * @see Stage
 */
public abstract class SceneNode extends Stage {

	float screenX;
	float screenY;
	float originX;
	float originY;
	float width;
	float height;
	static Vector visibleNodes;
	GroupNode parent;
	float depth;
	boolean dirty = true;

	boolean visible = true;

	/**
	 * Tests whether this node is within the visible viewport.
	 * As a side effect, updates {@link #depth}, {@link #screenX},
	 * and {@link #screenY} from the node's offset to the camera.
	 * 
	 * @return <code>true</code> if the node overlaps the screen area
	 */
	protected final boolean isOnScreen() {
		// The offset runs from camera to node, so nodes behind the camera origin give negative
		// deltas and may still land on screen.
		float dx = posX - camX;
		float dy = posY - camY;
		float dz = posZ - camZ;
		// Isometric depth
		depth = (dx + dz) * scaleDepth;
		// Screen X position
		screenX = originX + (dx - dz) * scaleX;
		// Screen Y position, accounting for height
		screenY = originY + depth - dy * scaleY;
		// Depth adjusted by the camera height for z-ordering
		depth -= -camY * scaleY;
		// Viewport bounds check
		return screenX > screenWidth || screenY > screenHeight || screenX + width < 0.0F
				|| screenY + height < 0.0F ? false : true;
	}

	/**
	 * Collects this node into the given vector if it is visible and
	 * within the viewport.
	 * 
	 * @param target the vector to collect visible nodes into
	 */
	public void collectVisible(Vector target) {
		// The visibility flag is tested first, so a hidden node skips the projection and keeps its
		// old screen position.
		if (visible && isOnScreen()) {
			if (target != null) {
				target.addElement(this);
			}
		}
	}

	/**
	 * Propagates the dirty flag upward through parent groups.
	 */
	public final void markDirty() {
		// Stops at the first ancestor already dirty; this assumes a dirty node's ancestors are
		// dirty too.
		if (!dirty) {
			dirty = true;
			if (parent != null) {
				parent.markDirty();
			}
		}
	}

	/** Per-frame draw, implemented by subclasses. */
	public abstract void render();

	/**
	 * Clears references and invokes garbage collection.
	 * Subclasses should call <code>super.dispose()</code>.
	 */
	public void dispose() {
		parent = null;
		System.gc();
	}
}
