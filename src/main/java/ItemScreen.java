/*
 * Holds up to 84 scene nodes in insertion order, one camera-follower slot, and two overlay lists,
 * back then front. The constructor centres the stage view on the screen and registers this
 * instance as Stage.world. release() clears that registration and the other static scene
 * references. sortByZ orders sortBuffer by depth, so the caller must first copy the nodes to be
 * sorted into that buffer.
 */
import java.util.Vector;

public final class ItemScreen extends Component
{
	
	
	int count;
	private int capacity;
	SceneNode[] items;
	Vector allItems = SceneNode.visibleNodes;
	
	int cameraCount;
	
	CameraFollower[] cameras;
	public static CameraFollower activeCamera;
	
	SceneNode pitch;
	
	Vector backOverlays;
	Vector frontOverlays;
	
	/**
	 * Sized from the visibleNodes capacity read at construction time, so it can hold every visible
	 * node at once.
	 */
	SceneNode[] sortBuffer = new SceneNode[ SceneNode.visibleNodes.capacity() ];
	
	/**
	 * Drops the static camera, world and visible-node references and clears the mesh buffers, so
	 * the scene can be collected before the explicit GC request.
	 */
	public static void release()
	{
		Stage.camera       = null;
		activeCamera = null;
		Stage.world      = null;
		MeshBatch.clearBuffers();
		SceneNode.visibleNodes    = null;
		System.gc();
	}
	
	public ItemScreen()
	{
		Stage.viewCenterX = 0.0F + screenWidth  / 2.0F;
		Stage.viewCenterY = 0.0F + screenHeight / 2.0F;
		
		capacity = 84;
		count    = 0;
		items    = new SceneNode[ capacity ];
		cameraCount    = 0;
		cameras = new CameraFollower[ 1 ];
		Stage.world = this;
		backOverlays = new Vector();
		frontOverlays = new Vector();	
	}
	
	

	
	/**
	 * Appends without growing the array; once count reaches capacity it returns false and the node
	 * is not stored.
	 */
	public final boolean add( SceneNode node )
	{
		if ( count < capacity)
		{
			items[ count++ ] = node;
			return true;
		}
		return false;
	}
	
	/**
	 * Matches by reference and shifts the tail left to keep the order. For example, with count 5
	 * and the match at index 1, count becomes 4 and items 2..4 move to 1..3. The removed node is
	 * disposed, and false means it was not present.
	 */
	public final boolean remove( SceneNode item1 )
	{
		for ( int i = 0; i < count; ++i)
		{
			if ( items[ i ] == item1 )
		{
			--count;
			int remaining;
			if ( (remaining = count - i) > 0 )
			{
				System.arraycopy( items, i + 1, items, i, remaining );
			}
			item1.dispose();
			return true;
		}
		}
		return false;
	}
	
	public final void addBackOverlay( EventDispatcher listener)
	{
		backOverlays.addElement(listener);
	}
	
	public final void addFrontOverlay( EventDispatcher listener )
	{
		frontOverlays.addElement(listener);
	}
	
	public final EventDispatcher getListener(int index )
	{
		// Indices run through the back overlays first, then continue into the front ones.
		return index >= backOverlays.size() ? (EventDispatcher) frontOverlays.elementAt(index - backOverlays.size())
		:  (EventDispatcher) backOverlays.elementAt(index);
	}
	
	/**
	 * Quicksort over the inclusive range left..right, ascending by depth, so the smallest depth
	 * ends up first. Every slot in that range must be non-null.
	 */
	final void sortByZ( int left, int right )
	{
		int i   = left;
		int j   = right;
		float pivot = ( sortBuffer[left + right >> 1] ).depth;
		
		while ( true)
		{
			while ( sortBuffer[i].depth < pivot)
				i++;
			while ( sortBuffer[j].depth > pivot)
				j--;
			
			if ( i <= j )
			{
				SceneNode tmp = sortBuffer[ i ];
				sortBuffer[ i ] = sortBuffer[ j ];
				sortBuffer[ j ] = tmp;
				i++;
				j--;
			}
			
			if ( i > j)
			{
				if ( left < j )
					sortByZ( left, j );
				if ( i < right )
					sortByZ( i, right );
				return;
			}
		}
	}
}
