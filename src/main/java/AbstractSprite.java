/**
 * Radial polygon base that adds a layer and an opacity starting at 255.
 */
public abstract class AbstractSprite extends RadialPolygon {
	int layer;
	int opacity = 255;

	public AbstractSprite(float x, float y, int layer) {
		super(8, x, y);
		this.layer = layer;
	}
}
