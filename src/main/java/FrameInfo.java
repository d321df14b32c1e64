import java.io.DataInputStream;
import java.io.IOException;

/**
 * One player of a club, read from the clubs file in field order; the stream must follow the same order.
 */
public final class FrameInfo extends Component {

	public byte[] name;
	public byte kind;
	public byte position;
	public byte count;
	public byte duration;
	public byte delay;
	public byte shirtNumber;
	public byte level;

	public FrameInfo(DataInputStream stream) throws IOException {
		name = readBytes(stream);
		kind = stream.readByte();
		position = stream.readByte();
		count = stream.readByte();
		duration = stream.readByte();
		delay = stream.readByte();
		shirtNumber = stream.readByte();
		level = stream.readByte();
	}

	/**
	 * The sum of three signed bytes, so negative parts lower the total.
	 */
	public final int rating() {
		return count + duration + delay;
	}
}
