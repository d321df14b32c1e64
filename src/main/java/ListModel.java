import java.util.Vector;

public final class ListModel 
{
	int rows;
	Vector rowItems = new Vector();
	int cols;
	int cellWidth;
	int cellHeight;
	int padX;
	int padY;
	int startX;
	int startY;
	int selected;
	
	Vector items = new Vector();
	
	int scrollPos;
	
	Vector selectedIds = new Vector();
	
	/**
	 * Linear scan of selectedIds, which must hold only Integer objects.
	 */
	public final boolean containsId(int id)
	{
		boolean found = false;
		
		for(int i = this.selectedIds.size() -1; i >= 0; --i)
		{
			if(((Integer)this.selectedIds.elementAt(i)).intValue() == id)
			{
				found = true;
				break;
			}
		}
		
		return found;
	}
}
