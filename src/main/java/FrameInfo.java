import java.io.DataInputStream;
import java.io.IOException;

/**
 * One cell record, read from the stream in field order; the stream must follow the same order.
 */
public final class FrameInfo extends Component {

	public byte[] data;
	public byte kind;
	public byte offset;
	public byte count;
	public byte duration;
	public byte delay;
	public byte index;
	public byte level;

	public FrameInfo(DataInputStream stream) throws IOException {
		data = readBytes(stream);
		kind = stream.readByte();
		offset = stream.readByte();
		count = stream.readByte();
		duration = stream.readByte();
		delay = stream.readByte();
		index = stream.readByte();
		level = stream.readByte();
	}

	/**
	 * The sum of three signed bytes, so negative parts lower the total.
	 */
	public final int getLength() {
		int length = count + duration + delay;

		return length;
	}
}
