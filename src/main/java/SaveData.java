import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Save state built from a resource read at set(): the clubs and their players, then the selected
 * club and its league season.
 */
public final class SaveData extends SaveRecord {

	int teamCount;
	int squadSize;

	StrategyRecord[] teams;
	FrameInfo[] players;

	int selected;
	StrategyRecord selectedTeam;

	int state;

	SaveRecord competition;

	private long timestamp;

	public SaveData() {
	}

	public final void set(String name, String value) throws IOException {
		super.set(name, value);
		timestamp = new Date().getTime();
		selected = -1;
		// Resource layout: a club count byte, a players-per-club byte, the clubs, and then
		// teamCount*squadSize players.
		DataInputStream in = new DataInputStream(openStream(this.name));
		teamCount = in.readUnsignedByte();
		squadSize = in.readUnsignedByte();
		teams = new StrategyRecord[teamCount];
		for (byte i = 0; i < teamCount; i++) {
			teams[i] = new StrategyRecord(this, i, in);
		}
		int cellCount = teamCount * squadSize;
		players = new FrameInfo[cellCount];
		for (int i = 0; i < cellCount; i++) {
			players[i] = new FrameInfo(in);
		}
		in.close();
		System.gc();
	}

	public final void clear() {
		super.clear();
		teams = null;
		players = null;
		selectedTeam = null;
		competition = null;
		System.gc();
	}

	/**
	 * Reads fields in the order writeTo writes them. set() must have run first so that teamCount
	 * and teams exist.
	 */
	public final void readFrom(DataInputStream from) throws IOException {
		timestamp = from.readLong();
		setSelected(from.readUnsignedByte());
		state = from.readUnsignedByte();
		for (int i = 0; i < teamCount; i++) {
			teams[i].readOrder(from);
		}
		createCompetition(from.readUTF(), from.readUTF());
		// competition stays null unless createCompetition recognised the value, in which case this call fails.
		competition.readFrom(from);
	}

	public final void writeTo(DataOutputStream to) throws IOException {
		to.writeLong(timestamp);
		// writeByte keeps only the low 8 bits, so selected must be between 0 and 255. A value of
		// -1 reads back as 255.
		to.writeByte(selected);
		to.writeByte(state);
		for (int i = 0; i < teamCount; i++) {
			teams[i].write(to);
		}
		to.writeUTF(competition.name);
		to.writeUTF(competition.value);
		competition.writeTo(to);
	}

	public final void setSelected(int index) {
		selected = index;
		selectedTeam = teams[selected];
	}

	public final void createCompetition(String name, String value) throws IOException {
		if (value.equals("en_PF2011_1D_LEAGUE")) {
			competition = new RoundRobinSchedule(this);
			competition.set(name, value);
		}
	}

	/**
	 * Builds one squad table row per squad position: three fields, or seven when not compressed.
	 * selection, when given, maps each row to a squad position.
	 */
	public final byte[][][] buildRows(StrategyRecord group, boolean compressed, int[] selection) {
		int rowLength = 3;
		if (compressed == false) {
			rowLength = 7;
		}

		byte data[][][] = new byte[squadSize][rowLength][];
		for (int col = 0; col < squadSize; col++) {
			int idx = col;
			if (selection != null) {
				idx = selection[col];
			}
			FrameInfo cell = group.getPlayer(idx);

			data[col][0] = toBytes("" + cell.shirtNumber);
			data[col][1] = cell.name;

			data[col][2] = getText(30 + cell.position);

			if (compressed == false) {
				data[col][3] = toBytes("" + cell.delay);
				data[col][4] = toBytes("" + cell.count);
				data[col][5] = toBytes("" + cell.duration);
				data[col][6] = toBytes("" + cell.kind);
			}
		}
		return data;
	}

	public final int maxNameWidth(StrategyRecord group) {
		int max = 0;

		for (int col = 0; col < squadSize; col++) {
			FrameInfo cell = group.getPlayer(col);
			int length;
			if ((length = cell.name.length) > max) {
				max = length;
			}
		}
		return max;
	}
}
