import java.util.Vector;

/**
 * A container node that manages child {@link SceneNode} instances.
 * Provides hierarchical dirty-flag propagation and visibility collection.
 * 
 * @see SceneNode
 */
public class GroupNode extends SceneNode {

	/** Number of children currently held. */
	int childCount;

	/** Fixed-size array of child nodes. */
	SceneNode[] children;

	/**
	 * @param capacity maximum number of children
	 */
	public GroupNode(int capacity) {
		children = new SceneNode[capacity];
		childCount = 0;
	}

	/**
	 * Marks this group and all its descendants dirty.
	 */
	public void markAllDirty() {
		// Marks the path to the root first, then sets flags downward without going back up.
		markDirty();

		for (int i = 0; i < childCount; i++) {
			SceneNode child;
			if ((child = children[i]) instanceof GroupNode) {
				((GroupNode) child).markAllDirty();
			} else {
				child.dirty = true;
			}
		}
	}

	/** Disposes all children and then itself. */
	public void dispose() {
		for (int i = 0; i < childCount; i++) {
			// Children are disposed but stay in the array and in childCount.
			children[i].dispose();
		}

		super.dispose();
	}

	/**
	 * Saves the state of all dirty children.
	 * For each dirty child, calls <code>child.saveState()</code>
	 * and then clears its dirty flag.
	 */
	public void saveState() {
		for (int i = 0; i < childCount; i++) {
			SceneNode child;
			if ((child = children[i]).dirty) {
				child.saveState();
				// The flag is cleared after saveState, so a child marking itself dirty during saveState
				// is cleared too.
				child.dirty = false;
			}
		}
	}

	/**
	 * Collects visible children if this group is visible.
	 * 
	 * @param target the Vector to add visible nodes to (may be null)
	 */
	public void collectVisible(Vector target) {
		if (visible) {
			for (int i = 0; i < childCount; i++) {
				// The group's own screen position is never computed; only the leaves project and
				// cull.
				children[i].collectVisible(target);
			}
		}
	}

	/** Draws all child nodes. */
	public final void render() {
		for (int i = 0; i < childCount; i++) {
			children[i].render();
		}
	}

	/** Override to handle group-level per-tick logic. */
	public void step() {}
}
