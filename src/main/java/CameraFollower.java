public final class CameraFollower extends Stage
{
	// set by outside? parent?
	Vector3 target;
	
	// is the cam currently following rel to a target point
	private boolean following;
	// starting follow location
	private float startX;
	private float startY;
	// max time to follow a point
	int followDelay;
	// current time moved
	private int timer;
	// desired location to move to
	private float desiredX;
	private float desiredY;

	
	float maxStep;
	float smoothing;
	float minX;
	float maxX;
	float minZ;
	float maxZ;

	public final void saveState()
	{
		camX = posX;
		camY = posY;
		camZ = posZ;
	}
	
	////////////////////////////
	// ACCESSOR METHODS
	////////////////////////////

	// update target
	public final void setTarget(Vector3 target)
	{
		this.target = target;
		this.following = true;
		// reset clears following again, so setTarget leaves no follow offset active.
		this.reset();
	}

	// follow movement to a point
	public final void moveTo(float x, float y)
	{
		this.following = true;
		this.desiredX = x;
		this.desiredY = y;
		
		// A new start point is taken only once the previous follow delay has run out.
		if(this.timer >= this.followDelay)
		{
			this.startX = x;
			this.startY = y;
			this.timer = 0;
		}
	}

	// stop following
	public final void reset()
	{
		if(this.following)
		{
			this.following = false;
			this.desiredX = this.desiredY = this.startX = this.startY = 0;
			// Setting timer to followDelay lets the next moveTo take its start at once.
			this.timer = this.followDelay;
		}
	}

	public final void step()
	{
		float dx = 0;
		float dy = 0;
		float dz = 0;
		
		float ox = this.posX;
		float oy = this.posY;
		float oz = this.posZ;
		
		if(this.target != null)
		{
			float targetX = 0;
			float targetY = 0;
			float targetZ = 0;
			
			// if we have a source to follow
			if(this.following)
			{
				// increase timer every tick
				if(this.timer++ == this.followDelay)
				{
					this.startX = this.desiredX;
					this.startY = this.desiredY;
				}
				
				// offset x and z by the current follow position
				targetX = this.startX + targetX;
				// desiredY/startY offset the Z axis, not Y.
				targetZ = this.startY + targetZ;
			}

			dx = targetX - (this.posX - this.target.posX);
			dy = targetY - (this.posY - this.target.posY);
			dz = targetZ - (this.posZ - this.target.posZ);
			
			float dist;
			// only move when away from the target
			if((dist = (float)Math.sqrt((dx * dx) + (dy * dy) + (dz * dz))) > 0)
			{
				// max movement should be maintained no matter what
				float movement = Math.min(dist / this.smoothing, this.maxStep);
				this.posX += (dx*movement) / dist;
				this.posY += (dy*movement) / dist;
				this.posZ += (dz*movement) / dist;
			}
			
			if(this.posX < this.minX)
			{
				// Clamping X pushes the excess into Z, keeping the camera on a diagonal; Z
				// clamping then does the reverse, so X is clamped once more.
				this.posZ += this.minX - this.posX;
				this.posX = this.minX;
			}
			else if(this.posX > this.maxX)
			{
				this.posZ -= this.posX - this.maxX;
				this.posX = this.maxX;
			}
			
			if(this.posZ < this.minZ)
			{
				this.posX += this.minZ - this.posZ;
				this.posZ = this.minZ;
			}
			else if(this.posZ > this.maxZ)
			{
				this.posX -= this.posZ - this.maxZ;
				this.posZ = this.maxZ;
			}
			
			if(this.posX < this.minX)
			{
				this.posX = this.minX;
			}
			else if(this.posX > this.maxX)
			{
				this.posX = this.maxX;
			}
		}

		// Shared saved position is written only when the camera actually moved.
		if(this.posX != ox || this.posY != oy || this.posZ != oz)
		{
			this.saveState();
		}
	}
}
