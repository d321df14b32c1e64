import java.util.Vector;

/**
 * Dispatches a phase value to a list of listeners, resetting the
 * clip before each notification.
 * 
 * <p>{@link #dispatch()} resets the clip and then calls
 * <code>drawOverlay(int)</code> for each listener whose
 * <code>isVisible()</code> returns true.</p>
 * 
 * @see Component
 * @see Updatable
 */
public final class EventDispatcher extends Component {
	/** The phase value to pass to each listener. */
	private int tag;

	/** Registered listeners. */
	private Vector listeners;

	/**
	 * Creates an EventDispatcher with the given capacity and phase.
	 * 
	 * @param capacity  the initial listener capacity
	 * @param tag      the phase value to pass to listeners
	 */
	public EventDispatcher(int capacity, int tag) {
		listeners = new Vector(capacity);
		this.tag = tag;
	}

	/**
	 * Registers a listener.
	 * 
	 * @param listener the listener to add
	 */
	public final void addListener(Updatable listener) {
		listeners.addElement(listener);
	}

	/**
	 * Removes a listener.
	 * 
	 * @param listener the listener to remove
	 */
	public final void removeListener(Updatable listener) {
		listeners.removeElement(listener);
	}

	/**
	 * Clears all listeners and calls GC.
	 */
	public final void clear() {
		listeners.removeAllElements();
		System.gc();
	}

	/**
	 * Notifies every listener whose <code>isVisible()</code> returns true,
	 * resetting the clip before each one.
	 */
	public final void dispatch() {
		// The size is read once, so listeners added during dispatch wait until the next call;
		// removing one during dispatch can move indices or throw.
		int size = listeners.size();

		for (int i = 0; i < size; i++) {
			Updatable listener;
			if ((listener = (Updatable) listeners.elementAt(i)).isVisible()) {
				// The clip is reset once for each notified listener.
				resetClip(graphics);
				listener.drawOverlay(tag);
			}
		}
	}
}
