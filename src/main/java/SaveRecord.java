import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class SaveRecord extends Component
{
    public abstract void readFrom(DataInputStream datax) throws IOException;
    public abstract void writeTo(DataOutputStream datax) throws IOException;
    
	String name;
	String value;

	// set name and value
	public void set(String aString, String bString) throws IOException { this.name = aString; this.value = bString; }  
	// clear name and value
	public void clear() { this.name = null; this.value = null; }
}
