import java.util.Vector;

public final class ListModel 
{
	int rows;
	Vector rowItems = new Vector();
	int shots;
	int shotsOnTarget;
	int corners;
	int fouls;
	int yellowCards;
	int redCards;
	int offsides;
	int penalties;
	
	Vector items = new Vector();
	
	int substitutions;
	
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
