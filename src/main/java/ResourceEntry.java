import java.io.DataInputStream;
import java.io.IOException;

/**
 * Abstract base class for resource entries that read a short array
 * and a byte array from a stream.
 * 
 * @see Component
 */
public abstract class ResourceEntry extends Component {
	/** Total number of registered resource entries. */
	public static int count;

	/** The global registry of resource entries. */
	public static ResourceEntry[] registry;

	/** The short data read first. */
	short[] shortData;

	/** The byte data read second. */
	byte[] byteData;

	/**
	 * Unregisters a resource entry at the given index.
	 * 
	 * @param id the registry index
	 */
	public static void unregister(int id) {
		// Nulls the slot without changing count, so later entries keep their indices.
		registry[id] = null;
		System.gc();
	}

	/**
	 * Reads the short data and the byte data from the stream.
	 * 
	 * @param stream the input stream
	 * @throws IOException if read fails
	 */
	public ResourceEntry(DataInputStream stream) throws IOException {
		// The short block must come before the byte block; the stream is read in that fixed order.
		shortData = (short[]) readArray(0, 1, stream);
		byteData = (byte[]) readArray(0, 0, stream);
	}
}
