/*
 * Abstract record holding a name and value string; subclasses supply stream reading and writing,
 * while set and clear replace or null both fields together.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class SaveRecord extends Component
{
    public abstract void readFrom(DataInputStream in) throws IOException;
    public abstract void writeTo(DataOutputStream out) throws IOException;
    
	String name;
	String value;

	// set name and value
	public void set(String name, String value) throws IOException { this.name = name; this.value = value; }  
	// clear name and value
	public void clear() { this.name = null; this.value = null; }
}
