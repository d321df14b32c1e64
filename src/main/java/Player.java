/**
 * A footballer on the pitch (keepers are plain Players, outfielders EnemyControllers).
 */
public class Player extends ActorSprite {
    static MatchScreen screen;
    static Ball ball;
    static Hud hud;
    static Player selected;
    static float timeScale;
    static int[] colorWeights;
    static byte[][][] bandTable;
    static int[] frameLimits = {90, 30, 45, 60};
    static float[] minAngles = {0f, 35f, 30f, 25f};
    static float[] speedScale = {1.3f, 1.15f, 1.0f, 0.9f, 0.8f};
    static boolean[][] passable;

    FrameInfo profile;
    Team team, opponents;
    int index;
    int number;
    int reactionTick;
    int outTicks, foulCount, cautionCount;
    int mode;
    int pathX = -1, pathZ = -1;
    int state = -1;
    int phase;
    int stunTimer;
    int row;
    int frame;
    int charge;
    boolean acted;
    float distance, speed, bodyAngle;
    Player pendingShot;
    Object lockedTarget;
    float maxRange = 60f;
    Vector3 attackPlan = new Vector3();
    int ammo;

    public Player(FrameInfo profile, int paletteLayer, int teamIndex, Team team, Team opponents, int index) {
        super(12, 30, paletteLayer);
        this.profile = profile;
        this.team = team;
        this.opponents = opponents;
        this.index = index;
        viewYaw = 22.5f;
    }

    static void init() {
    }

    static void release() {
        screen = null;
        ball = null;
        hud = null;
        selected = null;
    }

    static void refreshAll() {
    }

    boolean isProtected() {
        return false;
    }

    boolean isInPenaltyArea(float x, float z) {
        return false;
    }

    public void step() {
    }

    public void updateGuard() {
    }

    public void updatePatrol() {
    }

    public void updateAttack() {
    }

    public void updateChase() {
    }

    public void updateRetreat() {
    }

    public void updateIdle() {
    }

    public void updateShield() {
    }

    void readInput() {
    }

    boolean tryPass() {
        return false;
    }

    boolean tryAttack() {
        return false;
    }

    void updateWeapon() {
    }

    float getHeading() {
        return 0f;
    }

    float getAimAngle() {
        return 0f;
    }

    void faceTarget(float pace) {
    }

    void moveToward(float pace, int flags) {
    }

    void moveTo(float pace, float x, float z, boolean b1, boolean faceBall, int n) {
    }

    void moveForward(float pace) {
    }

    float aimBody(float pace, float rel) {
        return -1f;
    }

    void settle() {
    }

    boolean tryFire(int kind) {
        return false;
    }

    void clearPending() {
        pendingShot = null;
    }

    boolean tryDash() {
        return false;
    }

    void setMode(int ticks) {
    }

    void setCooldown(int ms) {
    }

    boolean tryFlee() {
        return false;
    }

    boolean tryPlanAttack(Vector3 plan, float dx, float dz) {
        return false;
    }

    boolean shouldMelee() {
        return false;
    }

    boolean isInLane() {
        return false;
    }

    boolean isInside() {
        return false;
    }

    boolean isClear() {
        return false;
    }

    boolean canDodge() {
        return false;
    }

    boolean canRetreat() {
        return false;
    }

    float distanceSqToTarget() {
        return 0f;
    }

    void exitState() {
        lockedTarget = null;
    }

    int randomBias() {
        return (int) team.randomRange(-50f, 50f);
    }
}
