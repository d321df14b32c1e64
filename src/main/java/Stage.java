/**
 * Abstract positioned base requiring saveState and step; static fields share one world, camera,
 * camera position and view scales, which CameraFollower and ActorSprite use.
 */
public abstract class Stage extends Vector3
{
	public abstract void saveState();
	public abstract void step();
	
    static ItemScreen world;
    static CameraFollower camera;
    
    static float camX;
    static float camY;
    static float camZ;
    static float viewCenterX;
    static float viewCenterY;
    static float scaleX;
    static float scaleDepth;
    static float scaleY;
}
