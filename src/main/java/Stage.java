public abstract class Stage extends Vector3
{
	public abstract void saveState();
	public abstract void step();
	
    /**
     * Shared by all stages; CameraFollower.saveState writes the saved position here.
     */
    static ItemScreen track;
    static CameraFollower camera;
    
    static float savedX;
    static float savedY;
    static float savedZ;
    static float spawnX;
    static float spawnY;
    static float spawnZ;
    static float spawnR;
    static float spawnH;
}
