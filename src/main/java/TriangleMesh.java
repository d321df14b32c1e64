public abstract class TriangleMesh extends SceneNode
{
	public int pointCount;
	public short[] coords;
	
	public TriangleMesh() {}
	
	public TriangleMesh(short[] coords)
	{
		this.coords = coords;
		// Three coordinates per point; leftover values are ignored.
		this.pointCount = coords.length / 3;
	}
	public void dispose()
    {
		this.coords = null;
		super.dispose();
    }
}
