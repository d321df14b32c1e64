/*
 * Holds integer counters and three Vectors of entries; only sentOff is read here, by isSentOff,
 * which reports whether an id is recorded there.
 */
import java.util.Vector;

public final class ListModel 
{
	int goals;
	Vector goalEvents = new Vector();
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
	
	Vector sentOff = new Vector();
	
	/**
	 * Linear scan of sentOff, which must hold only Integer objects.
	 */
	public final boolean isSentOff(int id)
	{
		boolean found = false;
		
		// Scans from the end and stops at the first match; an empty list returns false.
		for(int i = this.sentOff.size() -1; i >= 0; --i)
		{
			if(((Integer)this.sentOff.elementAt(i)).intValue() == id)
			{
				found = true;
				break;
			}
		}
		
		return found;
	}
}
