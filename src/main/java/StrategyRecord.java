import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// StrategyRecord.java — One club: name, stadium, coach, home ground, formation, four packed kits
// and the squad order.
//
// The static kitDistance method gives a weighted colour distance between two packed kits.
public final class StrategyRecord extends Component {
	private SaveData owner;
	public  byte     clubIndex;
	public  byte[]   name;
	public  byte[]   stadium;
	public  byte[]   coach;
	public  byte[]   genesD;
	public  byte     homeGround;
	private int      homeKeeperKit;
	public  int      homeKit;
	private int      awayKeeperKit;
	public  int      awayKit;
	public  byte[]   extraGenes;
	public  byte     formation;
	public  byte[]   order;
	/**
	 * Six 5-bit fields are packed into each int, in bits 0 through 29.
	 */
	private static int[] bitShifts = new int[]{ 0, 5, 10, 15, 20, 25 };

	public StrategyRecord(SaveData owner, byte kind, DataInputStream stream) throws IOException {
		this.owner = owner;
		this.clubIndex = kind;
		this.name = readBytes(stream);
		this.stadium = readBytes(stream);
		this.coach = readBytes(stream);
		this.genesD = readBytes(stream);
		this.homeGround = stream.readByte();
		this.formation = stream.readByte();
		this.homeKeeperKit = stream.readInt();
		this.homeKit = stream.readInt();
		this.awayKeeperKit = stream.readInt();
		this.awayKit = stream.readInt();
		this.extraGenes = readBytes(stream);
		// Starts with the identity ordering; readOrder replaces it later.
		int count = this.owner.squadSize;
		this.order = new byte[count];
		for (byte j = 0; j < count; j++) {
			this.order[j] = j;
		}
	}

	// Reads the formation and the squad order from the stream.
	public final void readOrder(DataInputStream stream) throws IOException {
		this.formation = stream.readByte();
		int count = this.owner.squadSize;
		this.order = new byte[count];
		for (int i = 0; i < count; i++) {
			this.order[i] = stream.readByte();
		}
	}

	// Writes the formation and the squad order to the stream.
	public final void write(DataOutputStream stream) throws IOException {
		stream.writeByte(this.formation);
		for (int i = 0; i < this.owner.squadSize; i++) {
			stream.writeByte(this.order[i]);
		}
	}

	// Club rating: the mean rating of all squadSize players.
	public final int rating() {
		int total = 0;
		for (int k = 0; k < this.owner.squadSize; k++) {
			total += this.getPlayer(k).rating();
		}
		// Divides by zero if squadSize is 0.
		return total / this.owner.squadSize;
	}

	// Returns the player at squad position index, through the squad order.
	public final FrameInfo getPlayer(int index) {
		// Players are stored club by club, squadSize per club, in file order.
		return this.owner.players[this.clubIndex * this.owner.squadSize + this.order[index]];
	}

	// Swaps two positions in the ordering permutation.
	public final void swapOrder(int i, int j) {
		byte tmp = this.order[i];
		this.order[i] = this.order[j];
		this.order[j] = tmp;
	}

	// Maps the 5-bit field at the given slot (0–5) of a packed kit to the first of its five shades in
	// the kit colour table (Player.colorWeights).
	private static int bitField(int value, int slot) {
		// Each field value selects a block of 5 table entries starting at 57, e.g. field 3 gives
		// offset 72.
		return 57 + (value >> bitShifts[slot] & 31) * 5;
	}

	// Copies the five shades of each of the chosen kit's six colours into palette, starting at index 19.
	// outfield: 0 = keeper kit, non-zero = outfield kit.
	// altKit: 0 = home kit, non-zero = away kit.
	public final void copyKitColors(byte outfield, int altKit, int[] colorTable, int[] palette) {
		int base;
		if (outfield == 0) {
			if (altKit == 0) {
				base = this.homeKeeperKit;
			} else {
				base = this.awayKeeperKit;
			}
		} else if (altKit == 0) {
			base = this.homeKit;
		} else {
			base = this.awayKit;
		}
		int k = 5;
		int pos = 19;
		// The highest field is copied first, filling 30 slots of palette from index 19 to 48.
		while (k >= 0) {
			System.arraycopy(colorTable, bitField(base, k), palette, pos, 5);
			k--;
			pos += 5;
		}
	}

	// Weighted colour distance of two kits; larger means easier to tell apart.
	public static int kitDistance(int a, int b, int[] colorTable) {
		int[] colorsA = new int[6];
		int[] colorsB = new int[6];
		for (int k = 0; k < 6; k++) {
			// Each colour is represented by its middle shade.
			colorsA[k] = colorTable[bitField(a, k) + 2];
			colorsB[k] = colorTable[bitField(b, k) + 2];
		}
		int meanA = averageColor(new int[]{colorsA[2], colorsA[3], colorsA[4], colorsA[5]});
		int meanB = averageColor(new int[]{colorsB[2], colorsB[3], colorsB[4], colorsB[5]});
		// The weights add up to 365; the averaged colours count for the most.
		return colorDistance(meanA, meanB) * 150 + colorDistance(colorsA[0], colorsB[0]) * 10 + colorDistance(colorsA[1], colorsB[1]) * 25 + colorDistance(colorsA[5], colorsB[5]) * 20 + colorDistance(colorsA[4], colorsB[4]) * 20 + colorDistance(colorsA[3], colorsB[3]) * 20 + colorDistance(colorsA[2], colorsB[2]) * 20 + colorDistance(averageColor(new int[]{meanA, colorsA[0], colorsA[1]}), averageColor(new int[]{meanB, colorsB[0], colorsB[1]})) * 100;
	}

}
