import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;

/**
 * Save state built from a resource read at set(): group and cell tables, then the current
 * selection and a sub-view.
 */
public final class SaveData extends SaveRecord {

	int groupCount;
	int columnCount;

	StrategyRecord[] groups;
	FrameInfo[] cells;

	int selected;
	StrategyRecord currentGroup;

	int state;

	SaveRecord view;

	private long timestamp;

	public SaveData() {
		new Hashtable();
	}

	public final void set(String name, String value) throws IOException {
		super.set(name, value);
		timestamp = new Date().getTime();
		selected = -1;
		// Resource layout: a group count byte, a column count byte, the groups, and then
		// groupCount*columnCount cells.
		DataInputStream in = new DataInputStream(openStream(this.name));
		groupCount = in.readUnsignedByte();
		columnCount = in.readUnsignedByte();
		groups = new StrategyRecord[groupCount];
		for (byte i = 0; i < groupCount; i++) {
			groups[i] = new StrategyRecord(this, i, in);
		}
		int cellCount = groupCount * columnCount;
		cells = new FrameInfo[cellCount];
		for (int i = 0; i < cellCount; i++) {
			cells[i] = new FrameInfo(in);
		}
		in.close();
		System.gc();
	}

	public final void clear() {
		super.clear();
		groups = null;
		cells = null;
		currentGroup = null;
		view = null;
		System.gc();
	}

	/**
	 * Reads fields in the order writeTo writes them. set() must have run first so that groupCount
	 * and groups exist.
	 */
	public final void readFrom(DataInputStream from) throws IOException {
		timestamp = from.readLong();
		setSelected(from.readUnsignedByte());
		state = from.readUnsignedByte();
		for (int i = 0; i < groupCount; i++) {
			groups[i].readOrder(from);
		}
		createView(from.readUTF(), from.readUTF());
		// view stays null unless createView recognised the value, in which case this call fails.
		view.readFrom(from);
	}

	public final void writeTo(DataOutputStream to) throws IOException {
		to.writeLong(timestamp);
		// writeByte keeps only the low 8 bits, so selected must be between 0 and 255. A value of
		// -1 reads back as 255.
		to.writeByte(selected);
		to.writeByte(state);
		for (int i = 0; i < groupCount; i++) {
			groups[i].write(to);
		}
		to.writeUTF(view.name);
		to.writeUTF(view.value);
		view.writeTo(to);
	}

	public final void setSelected(int index) {
		selected = index;
		currentGroup = groups[selected];
	}

	public final void createView(String name, String value) throws IOException {
		if (value.equals("en_PF2011_1D_LEAGUE")) {
			view = new RoundRobinSchedule(this);
			view.set(name, value);
		}
	}

	/**
	 * Builds text for each column: three fields per cell, or seven when not compressed. selection,
	 * when given, maps each output column to a cell index.
	 */
	public final byte[][][] buildCells(StrategyRecord group, boolean compressed, int[] selection) {
		int rowLength = 3;
		if (compressed == false) {
			rowLength = 7;
		}

		byte data[][][] = new byte[columnCount][rowLength][];
		for (int col = 0; col < columnCount; col++) {
			int idx = col;
			if (selection != null) {
				idx = selection[col];
			}
			FrameInfo cell = group.getCell(idx);

			data[col][0] = toBytes("" + cell.index);
			data[col][1] = cell.data;

			data[col][2] = getText(30 + cell.offset);

			if (compressed == false) {
				data[col][3] = toBytes("" + cell.delay);
				data[col][4] = toBytes("" + cell.count);
				data[col][5] = toBytes("" + cell.duration);
				data[col][6] = toBytes("" + cell.kind);
			}
		}
		return data;
	}

	public final int maxLength(StrategyRecord group) {
		int max = 0;

		for (int col = 0; col < columnCount; col++) {
			FrameInfo cell = group.getCell(col);
			int length;
			if ((length = cell.data.length) > max) {
				max = length;
			}
		}
		return max;
	}
}
