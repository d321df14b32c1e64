/**
 * A world node drawn from one of frameCount facings: yaw (plus viewYaw) picks directionFrame,
 * animation adds the frame group.
 */
public abstract class RadialPolygon extends SceneNode implements Updatable {
    int frameCount;
    float angleStep;
    float yaw, viewYaw;
    int directionFrame;
    Renderer animation = Renderer.EMPTY;

    public RadialPolygon(int facings, float originX, float originY) {
        frameCount = facings;
        // Each facing covers an equal slice: 12 facings give 30° apiece.
        angleStep = 360f / facings;
        this.originX = originX;
        this.originY = originY;
    }

    public boolean isVisible() {
        return visible;
    }

    public void drawOverlay(int phase) {
    }
}
