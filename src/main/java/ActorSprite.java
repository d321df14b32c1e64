import java.util.Vector;

public class ActorSprite extends AbstractSprite
{
    RleSprite sheet;

    public final void valueChanged(Renderer renderer)
	{
		
	}

    public ActorSprite(float x, float y, int rot)
    {
    	// Position is stored relative to the view centre, mirrored by the subtraction.
    	super(Stage.viewCenterX - x, Stage.viewCenterY - y, rot);
        // Registry slot 0 must hold an RleSprite or the cast throws.
        this.sheet = (RleSprite) ResourceEntry.registry[0];
        
		this.width = this.sheet.frameWidth;
		this.height = this.sheet.frameHeight;
    }
	
	public final void saveState()
	{
		
	}
	
	public void draw()
	{
		
	}
	
	public void step()
	{
	}
	
    // pick the facing frame and queue the sprite for drawing
    public final void collectVisible(Vector renderList)
	{
		if( this.visible && this.isOnScreen())
		{
			// grab facing angle between player and object
			float absoluteRotation = this.yaw + this.viewYaw + 315.0F;
			// calculate which rotation to use in terms of rotation indices
			int frameIndex = (int) (absoluteRotation / this.angleStep) % this.frameCount;

			this.directionFrame = frameIndex; // save frame to use in update
			if(renderList != null)
			{
				renderList.addElement(this);
			}
		}
	}
    
    public void render()
	{
		resetClip(graphics);

		// Direction frame is added to the animation frame, so sheet frames are grouped per facing.
		int frameIndex = this.animation.currentValue() + this.directionFrame;
		
		int[] faceIndex = this.sheet.palettes[this.layer];
		
		this.sheet.draw(this.screenX, this.screenY, frameIndex, faceIndex, this.opacity, graphics);
	}
}
