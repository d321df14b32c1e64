import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// StrategyRecord.java — Stored record of byte-array fields, packed ints and a column ordering.
//
// The static scorePair method compares two packed ints using a weighted sum over
// their decoded fields.
public final class StrategyRecord extends Component {
	private SaveData owner;
	public  byte     kind;
	public  byte[]   ownGenes;
	public  byte[]   genesB;
	public  byte[]   genesC;
	public  byte[]   genesD;
	public  byte     flagByte;
	private int      selfScore;
	public  int      score;
	private int      mateScore;
	public  int      mateIndex;
	public  byte[]   extraGenes;
	public  byte     mode;
	public  byte[]   order;
	/**
	 * Six 5-bit fields are packed into each int, in bits 0 through 29.
	 */
	private static int[] bitShifts = new int[]{ 0, 5, 10, 15, 20, 25 };

	public StrategyRecord(SaveData owner, byte kind, DataInputStream stream) throws IOException {
		this.owner = owner;
		this.kind = kind;
		this.ownGenes = readBytes(stream);
		this.genesB = readBytes(stream);
		this.genesC = readBytes(stream);
		this.genesD = readBytes(stream);
		this.flagByte = stream.readByte();
		this.mode = stream.readByte();
		this.selfScore = stream.readInt();
		this.score = stream.readInt();
		this.mateScore = stream.readInt();
		this.mateIndex = stream.readInt();
		this.extraGenes = readBytes(stream);
		// Starts with the identity ordering; readOrder replaces it later.
		int count = this.owner.columnCount;
		this.order = new byte[count];
		for (byte j = 0; j < count; j++) {
			this.order[j] = j;
		}
	}

	// Reads mode + ordering permutation from the stream.
	public final void readOrder(DataInputStream stream) throws IOException {
		this.mode = stream.readByte();
		int count = this.owner.columnCount;
		this.order = new byte[count];
		for (int i = 0; i < count; i++) {
			this.order[i] = stream.readByte();
		}
	}

	// Writes mode + ordering permutation to the stream.
	public final void write(DataOutputStream stream) throws IOException {
		stream.writeByte(this.mode);
		for (int i = 0; i < this.owner.columnCount; i++) {
			stream.writeByte(this.order[i]);
		}
	}

	// Average cell length across all columns for the current row kind.
	public final int averageCost() {
		int total = 0;
		for (int k = 0; k < this.owner.columnCount; k++) {
			total += this.getCell(k).getLength();
		}
		// Divides by zero if columnCount is 0.
		return total / this.owner.columnCount;
	}

	// Returns the cell for the column at the permuted position index on the current row.
	public final FrameInfo getCell(int index) {
		FrameInfo[] cells = this.owner.cells;
		int pos = index;
		StrategyRecord self = this;
		// Cells are laid out row by row, with one row of columnCount cells per kind.
		return cells[self.kind * self.owner.columnCount + self.order[pos]];
	}

	// Swaps two positions in the ordering permutation.
	public final void swapOrder(int i, int j) {
		byte tmp = this.order[i];
		this.order[i] = this.order[j];
		this.order[j] = tmp;
	}

	// Maps the 5-bit field at the given slot (0–5) of a packed int to an offset into the digit table.
	private static int bitField(int value, int slot) {
		// Each field value selects a block of 5 table entries starting at 57, e.g. field 3 gives
		// offset 72.
		return 57 + (value >> bitShifts[slot] & 31) * 5;
	}

	// Copies five entries per field of the selected packed int into dst, starting at index 19.
	// digitSet: 0 = selfScore/mateScore, non-zero = score/mateIndex.
	// pane: 0 = selfScore/score, non-zero = mateScore/mateIndex.
	public final void copyDigits(byte digitSet, int pane, int[] src, int[] dst) {
		int base;
		if (digitSet == 0) {
			if (pane == 0) {
				base = this.selfScore;
			} else {
				base = this.mateScore;
			}
		} else if (pane == 0) {
			base = this.score;
		} else {
			base = this.mateIndex;
		}
		int k = 5;
		int pos = 19;
		// The highest field is copied first, filling 30 slots of dst from index 19 to 48.
		while (k >= 0) {
			System.arraycopy(src, bitField(base, k), dst, pos, 5);
			k--;
			pos += 5;
		}
	}

	// Computes a weighted score comparing two packed ints.
	public static int scorePair(int a, int b, int[] digits) {
		int[] genes1 = new int[6];
		int[] genes2 = new int[6];
		for (int k = 0; k < 6; k++) {
			// Only the third entry of each 5-entry block is used as the gene value.
			genes1[k] = digits[bitField(a, k) + 2];
			genes2[k] = digits[bitField(b, k) + 2];
		}
		int chain1 = combine(new int[]{genes1[2], genes1[3], genes1[4], genes1[5]});
		int chain2 = combine(new int[]{genes2[2], genes2[3], genes2[4], genes2[5]});
		// The weights add up to 365; the combined chain terms count for the most.
		return compare(chain1, chain2) * 150 + compare(genes1[0], genes2[0]) * 10 + compare(genes1[1], genes2[1]) * 25 + compare(genes1[5], genes2[5]) * 20 + compare(genes1[4], genes2[4]) * 20 + compare(genes1[3], genes2[3]) * 20 + compare(genes1[2], genes2[2]) * 20 + compare(combine(new int[]{chain1, genes1[0], genes1[1]}), combine(new int[]{chain2, genes2[0], genes2[1]})) * 100;
	}

}
