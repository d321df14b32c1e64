import java.util.Vector;

public final class ItemScreen extends Component
{
	
	
	int count;
	private int capacity;
	SceneNode[] items;
	Vector allItems = SceneNode.visibleNodes;
	
	int cursor;
	
	CameraFollower[] layers;
	public static CameraFollower defaultLayer;
	
	SceneNode focused;
	
	Vector topListeners;
	Vector bottomListeners;
	
	/**
	 * Sized once from the visible node list's capacity; more nodes than that would overrun it.
	 */
	SceneNode[] sortBuffer = new SceneNode[ SceneNode.visibleNodes.capacity() ];
	
	public static void release()
	{
		Stage.camera       = null;
		defaultLayer = null;
		Stage.track      = null;
		MeshBatch.clearBuffers();
		SceneNode.visibleNodes    = null;
		System.gc();
	}
	
	public ItemScreen()
	{
		Stage.spawnX = 0.0F + screenWidth  / 2.0F;
		Stage.spawnY = 0.0F + screenHeight / 2.0F;
		
		capacity = 84;
		count    = 0;
		items    = new SceneNode[ capacity ];
		cursor    = 0;
		layers = new CameraFollower[ 1 ];
		Stage.track = this;
		topListeners = new Vector();
		bottomListeners = new Vector();	
	}
	
	

	
	public final boolean add( SceneNode node )
	{
		// Fixed capacity of 84; further nodes are refused, never grown.
		if ( count < capacity)
		{
			items[ count++ ] = node;
			return true;
		}
		return false;
	}
	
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
				// Shifts the tail down so the first count slots stay packed and in order.
				System.arraycopy( items, i + 1, items, i, remaining );
			}
			// The removed node is disposed here, so callers must not reuse it.
			item1.dispose();
			return true;
		}
		}
		return false;
	}
	
	public final void addTopListener( EventDispatcher listener)
	{
		topListeners.addElement(listener);
	}
	
	public final void addBottomListener( EventDispatcher listener )
	{
		bottomListeners.addElement(listener);
	}
	
	public final EventDispatcher getListener(int index )
	{
		// Indices run through the top listeners first, then continue into the bottom ones.
		return index >= topListeners.size() ? (EventDispatcher) bottomListeners.elementAt(index - topListeners.size())
		:  (EventDispatcher) topListeners.elementAt(index);
	}
	
	/**
	 * Quicksort by ascending depth over the inclusive range left to right.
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
