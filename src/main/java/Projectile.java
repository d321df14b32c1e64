/**
 * Holds an origin and a range and builds a Transition with 20 toward one of four points chosen by
 * a direction code: 0 gives x = -rangeX at originY, 1 gives x = 128 at originY, 2 gives y =
 * -rangeY at originX, and any other code gives originX at defaultY. setTarget stores that point in
 * targetX and targetY, builds the Transition at the origin and sets active.
 */
public final class Projectile extends Component {
    static float defaultY;
    private float originX;
    private float originY;
    float rangeX;
    float rangeY;
    float targetX;
    float targetY;
    Transition mover;
    boolean active;
    boolean fired;
    boolean done;

    public Projectile(float _x, float _y, float _w, float _h) {
        this.originX = _x;
        this.originY = _y;
        this.rangeX = _w;
        this.rangeY = _h;
    }

    public final void setTarget(int direction) {
        switch (direction) {
            case 0:
                this.targetX = -this.rangeX;
                this.targetY = this.originY;
                break;
            case 1:
                this.targetX = 128.0F;
                this.targetY = this.originY;
                break;
            case 2:
                this.targetX = this.originX;
                this.targetY = 0.0F - this.rangeY;
                break;
            default:
                this.targetX = this.originX;
                this.targetY = defaultY;
        }

        // The Transition starts from the origin, not from the target just stored.
        this.mover = new Transition(this, this.originX, this.originY, 20);
        this.done = false;
        this.active = true;
    }

    public final void startMove(int dx, int direction) {
        float y;
        float x;
        switch (direction) {
            case 0:
                x = -this.rangeX;
                y = this.originY;
                break;
            case 1:
                x = 128.0F;
                y = this.originY;
                break;
            case 2:
                x = this.originX;
                y = 0.0F - this.rangeY;
                break;
            default:
                x = this.originX;
                y = defaultY;
        }

        // Unlike setTarget, the point goes straight to the Transition and the target fields and
        // active stay as they were.
        this.mover = new Transition(this, x, y, 20);
        this.done = false;
    }
}
