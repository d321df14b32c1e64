public abstract class TriangleMesh extends SceneNode
{
	public int triangleCount;
	public short[] triangles;
	
	public TriangleMesh() {}
	
	public TriangleMesh(short[] triangles)
	{
		this.triangles = triangles;
		// Three indices per triangle; leftover indices are ignored.
		this.triangleCount = triangles.length / 3;
	}
	public void dispose()
    {
		this.triangles = null;
		super.dispose();
    }
}
