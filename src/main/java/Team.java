/**
 * One side of a match: the line-up, its formation, situations and statistics.
 */
final class Team extends Component {
    static MatchScreen screen;
    static ItemScreen world;
    static Ball ball;
    static Hud hud;

    StrategyRecord club;
    Player[] lineup = new Player[11];
    int onFieldCount;
    int index;
    float direction;
    int sideIndex;
    float goalZ;
    float attackAngle;
    ListModel stats;
    Player ballCarrier, lastCarrier;
    Object controller;
    int altKit;
    int level;
    boolean ready;
    int depth;
    int shots;
    int stance;
    Team opponents;

    Team(int control, StrategyRecord club, float direction, int index) {
        this.club = club;
        this.direction = direction;
        this.index = index;
        goalZ = 4016f * direction;
        sideIndex = direction > 0f ? 1 : 0;
    }

    static void init() {
    }

    static void release() {
        screen = null;
        world = null;
        ball = null;
        hud = null;
    }

    static void computeFormation(int shape, int formation, int view, short[] out, float scale) {
    }

    float randomRange(float lo, float hi) {
        return lo + (hi - lo) * randomInt(1000) / 1000f;
    }

    Player planShot(Player carrier, float bonus) {
        return null;
    }

    void setOpponent(Team t) {
        opponents = t;
    }

    void prepare() {
    }

    void configure(int option) {
    }

    void applyTactic() {
    }

    void think() {
    }

    void update() {
    }

    void updateMinute(int minute) {
    }

    int setAnimation(int n) {
        return 0;
    }

    void setFormation(int shape) {
    }

    void setTargets(short[] xz) {
    }

    void presentPlayers() {
    }

    void startDemo() {
    }

    void flip() {
        direction = -direction;
        goalZ = -goalZ;
        sideIndex ^= 1;
    }

    void swapPlayers(int a, int b) {
    }

    void substitute(int slot, boolean immediate) {
    }

    void refreshLineup() {
    }

    Player pickKicker() {
        return null;
    }

    Player nearestOutfielder(Player exclude, float x, float z) {
        return null;
    }

    Player furthestPlayer(float sign) {
        return null;
    }
}
