/**
 * Moves a Projectile's target point from its start toward an end point. The constructor works out
 * the direction and distance and splits a 90-unit progress range (180 in mode 3) into equal steps.
 * Each step call places the target at a caller-given scale along that line until progress is full.
 */
public final class Transition extends Component {

	int mode = 1;
	public boolean finished;
	Projectile target;
	private float startX, startY;
	float endX, endY;
	private float sinAngle, cosAngle;
	private float distance;
	float progress;
	private float maxProgress;
	private float progressStep;
	float stepX, stepY;

	int frameCount;

	public Transition(Projectile target, float endX, float endY, float steps) {
		this.target = target;
		startX = this.target.targetX;
		startY = this.target.targetY;
		this.endX = endX;
		this.endY = endY;
		finished = false;
		float dx = this.endX - startX;
		float dy = this.endY - startY;
		maxProgress = 0;
		switch (mode) {
			case 0:
				stepX = dx / steps;
				stepY = dy / steps;
				frameCount = 20;
				return;
			case 3:
				maxProgress = 90;
				// falls through
			case 1:
			case 2:
				// degrees to radians
				float angle = angleOf(dx, dy) * 0.017453292F;
				sinAngle = (float) Math.sin(angle);
				cosAngle = (float) Math.cos(angle);
				distance = (float) Math.sqrt(dx * dx + dy * dy);
				progress = 0;
				maxProgress += 90;
				progressStep = maxProgress / steps;
				break;
			default:
				break;
		}
	}

	final void step(float scale) {
		// finished is set one call after progress reaches its maximum: steps 3 gives 30, 60 and
		// 90, and the fourth call sets finished.
		if (progress == maxProgress) {
			finished = true;
			return;
		}
		progress += progressStep;
		progress = progress > maxProgress ? maxProgress : progress;
		target.targetX = startX + (distance * cosAngle) * scale;
		target.targetY = startY - distance * sinAngle * scale;
	}
}
