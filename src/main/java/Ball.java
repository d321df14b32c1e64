/**
 * The match ball: a world node, a layer-0 listener (shadow) and the camera's target.
 */
final class Ball extends IndexedActor {
    Player owner;
    Player lastTouch, previousTouch;
    boolean busy;
    float markX, markZ;
    int motion;
    float heading;
    Player targetOwner;
    boolean hasPossession;

    Ball(MatchScreen s) {
        super(5, Stage.spawnX - 4, Stage.spawnY - 8);
    }

    static void init() {
    }

    static void release() {
    }

    Player lastKicker() {
        return owner != null ? owner : lastTouch;
    }

    void setVelocity(float vx, float vy, float vz) {
    }

    void move() {
    }

    void postUpdate() {
    }

    public void update() {
    }

    public void saveState() {
    }

    public void step() {
    }

    public void attachTo(Renderer r) {
    }

    public void draw() {
    }
}
