/**
 * One side of a match: the line-up, its formation, situations and statistics.
 */
final class Team extends Component {
    static MatchScreen screen;
    static ItemScreen world;
    static Ball ball;
    static Hud hud;

    // defenders, midfielders, forwards of formations 0..8
    private static final byte[][] lines = {{4, 3, 3}, {4, 5, 1}, {3, 4, 3}, {3, 5, 2}, {5, 4, 1}, {5, 2, 3}, {4, 2, 4}, {5, 3, 2}, {4, 4, 2}};
    private static final int[] levels = {3, 1, 4, 3, 0, 2, 4, 1, 2};
    static final int[] buildUp = {3, 2, 1, 1, 0};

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
    boolean userControlled;
    int depth;
    int buildUpPasses;
    int stance;
    Team opponents;

    int minute;
    // normalised open-play shape, and a set shape (kick-off, restarts)
    private short[] shape = new short[22];
    private short[] shape11 = new short[22];
    // situation of setAnimation; players walk to their targets while scripted
    int situation;
    boolean scripted;
    boolean celebrate;
    float scriptPace = 0.8f;
    float faceAngle = -1f;
    short[] waypoints;
    Player taker;
    private float spotX, spotZ;
    private boolean placed;
    private int waitTicks;
    SpinningSphere arrow;
    private Player leaving;

    Team(int control, StrategyRecord club, float direction, int index) {
        this.club = club;
        this.direction = direction;
        this.index = index;
        // The own goal is at z 4016·direction; the team attacks the other end.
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

    // 11 (x, y) pairs: normalised (view 0: x in -80..80, y 0..134 toward the own goal) or the
    // tactics board (view 3: centred, own goal at the bottom, times scale)
    static void computeFormation(int shape, int formation, int view, short[] out, float scale) {
        // The keeper sits at y 130, the lines at 100, 60 and 25; shape 11 moves them to 55 and 5,
        // shape 12 the forwards to 32.
        byte[] n = lines[formation];
        put(out, 0, 0f, 130f, view, scale);
        int k = 1;
        for (int l = 0; l < 3; l++) {
            float y = l == 0 ? 100f : l == 1 ? (shape == 11 ? 55f : 60f) : (shape == 11 ? 5f : shape == 12 ? 32f : 25f);
            for (int i = 0; i < n[l]; i++) {
                // Each line is spread evenly over -65..65: four players at -48.75, -16.25, 16.25
                // and 48.75, truncated on storing.
                float x = -65f + 130f * (i + 0.5f) / n[l];
                // Three forwards keep 0 and ±43.3; two at ±32.5 close in to ±14.
                if (l == 2 && shape == 11 && x > -40f && x < 40f) {
                    // the central forwards close to the ball, a shirt apart on the board
                    x = x < 0f ? -14f : x > 0f ? 14f : 0f;
                }
                put(out, k++, x, y, view, scale);
            }
        }
    }

    private static void put(short[] out, int k, float x, float y, int view, float scale) {
        if (view == 3) {
            out[k << 1] = (short) (x * scale);
            // Board rows are centred on y 67 before scaling.
            out[(k << 1) + 1] = (short) ((y - 67f) * scale);
        } else {
            out[k << 1] = (short) x;
            out[(k << 1) + 1] = (short) y;
        }
    }

    float randomRange(float lo, float hi) {
        return lo + (hi - lo) * randomInt(1000) / 1000f;
    }

    Player pickReceiver(Player carrier, float bonus) {
        Player best = null;
        float bestScore = 0f;
        for (int i = 1; i < onFieldCount; i++) {
            Player p = lineup[i];
            if (p == carrier) {
                continue;
            }
            float dx = p.posX - carrier.posX, dz = p.posZ - carrier.posZ;
            float d = (float) Math.sqrt(dx * dx + dz * dz);
            // Slot 0 is skipped; receivers must be 150..2000 away.
            if (d < 150f || d > 2000f || blocked(carrier, p, dx, dz, d)) {
                continue;
            }
            float gain = (p.posZ - carrier.posZ) * -direction;
            float near = p.nearestOpponent();
            // 500 forward, 300 clear of the nearest opponent and 800 away scores 5 + 3 - 2 = 6;
            // the bonus goes only to forward passes.
            float score = gain / 100f + (near < 600f ? near : 600f) / 100f - d / 400f + (gain > 0f ? bonus : 0f);
            // Only a score above 0 wins, so the result is null when every option scores 0 or less.
            if (score > bestScore) {
                best = p;
                bestScore = score;
            }
        }
        return best;
    }

    // an opponent within 120 of the pass line
    private boolean blocked(Player from, Player to, float dx, float dz, float d) {
        if (opponents == null) {
            return false;
        }
        for (int i = 0; i < opponents.onFieldCount; i++) {
            Player o = opponents.lineup[i];
            float ox = o.posX - from.posX, oz = o.posZ - from.posZ;
            // t projects the opponent onto the pass, and only those between passer and receiver
            // count; d is at least 150, so no division by zero.
            float t = (ox * dx + oz * dz) / (d * d);
            if (t < 0f || t > 1f) {
                continue;
            }
            float cx = ox - dx * t, cz = oz - dz * t;
            if (cx * cx + cz * cz < 120f * 120f) {
                return true;
            }
        }
        return false;
    }

    void setOpponent(Team t) {
        opponents = t;
    }

    void prepare() {
        int[][] pals = ((RleSprite) ResourceEntry.registry[0]).palettes;
        int[] pal = new int[pals[0].length];
        System.arraycopy(pals[0], 0, pal, 0, pal.length);
        // Outfielders draw on layer 2 + 2·index and the keeper on 3 + 2·index (see create); each
        // starts from a copy so palette 0 stays unchanged.
        club.copyKitColors((byte) 1, altKit, Player.colorWeights, pal);
        pals[2 + 2 * index] = pal;
        pal = new int[pals[0].length];
        System.arraycopy(pals[0], 0, pal, 0, pal.length);
        club.copyKitColors((byte) 0, altKit, Player.colorWeights, pal);
        pals[3 + 2 * index] = pal;
        applyTactic();
        for (int s = 0; s < 11; s++) {
            // Players copy the opponents reference when created, so setOpponent must come before
            // prepare.
            Player p = create(club.getPlayer(s), s);
            p.number = s;
            p.posX = -2500f;
            p.posZ = 100f * direction;
            lineup[s] = p;
            world.add(p);
            world.getListener(0).addListener(p);
        }
        // onFieldCount stays 0 until the line-up is filled, so the refreshLineup inside
        // applyTactic touches no one on the first call.
        onFieldCount = 11;
        refreshLineup();
    }

    private Player create(FrameInfo f, int slot) {
        if (slot == 0) {
            return new Player(f, 3 + 2 * index, index, this, opponents, slot);
        }
        return new EnemyController(f, 2 + 2 * index, index, this, opponents, slot);
    }

    void configure(int option) {
        if (option != 0) {
            controller = new Object();
            userControlled = true;
        }
    }

    void applyTactic() {
        computeFormation(0, club.formation, 0, shape, 1f);
        level = levels[club.formation];
        refreshLineup();
    }

    // the line of a slot in the current formation
    private int rowOf(int slot) {
        byte[] n = lines[club.formation];
        // For 4-3-3: slot 0 row 0, slots 1-4 row 1, 5-7 row 2, 8-10 row 3.
        return slot == 0 ? 0 : slot <= n[0] ? 1 : slot <= n[0] + n[1] ? 2 : 3;
    }

    void think() {
        openTargets();
        for (int i = 1; i < onFieldCount; i++) {
            Player p = lineup[i];
            // a run behind the defence, toward the attacked goal
            float x = p.posX * 0.7f;
            float z = p.posZ - 900f * direction;
            p.attackPlan.posX = x;
            p.attackPlan.posZ = z < -3700f ? -3700f : z > 3700f ? 3700f : z;
        }
        pickCarrier();
    }

    // open-play targets from the formation (centred on its middle) and the ball
    private void openTargets() {
        Ball b = ball;
        for (int i = 1; i < onFieldCount; i++) {
            Player p = lineup[i];
            // Formation y 67 maps to z 0: a defender at y 100 stands 0.7·33·30 ≈ 693 toward the
            // own goal, plus 0.6 of the ball's z.
            float x = 0.8f * shape[i << 1] * 30f + 0.3f * b.posX;
            float z = 0.7f * (shape[(i << 1) + 1] - 67) * 30f * direction + 0.6f * b.posZ;
            if (stance == 1) {
                z -= 400f * direction;
            }
            p.targetX = x < -2300f ? -2300f : x > 2300f ? 2300f : x;
            p.targetZ = z < -3850f ? -3850f : z > 3850f ? 3850f : z;
        }
    }

    // the active player (the user's one on his team) and the chaser; AI states
    void pickCarrier() {
        Ball b = ball;
        Player owner = b.owner;
        Player chaser = null;
        // Chaser: the own owner, else a pending pass receiver, else the outfielder nearest where
        // the ball will be in 6 ticks.
        if (owner != null && owner.team == this) {
            chaser = owner;
        } else if (b.passReceiver != null && b.passReceiver.team == this && b.passPending) {
            chaser = b.passReceiver;
        } else {
            chaser = nearestOutfielder(null, b.posX + 6f * b.velX, b.posZ + 6f * b.velZ);
        }
        if (controller != null) {
            Player s = Player.selected;
            // The user never controls the keeper.
            if (chaser != null && chaser.row == 0) {
                chaser = s != null && s.team == this ? s : nearestOutfielder(null, b.posX, b.posZ);
            }
            // Selection moves only when none is on this team, when the chaser holds or receives
            // the ball, or when the selected player is over 250 farther from the ball; this stops
            // flicker between near equals.
            if (s == null || s.team != this || chaser == owner || chaser == b.passReceiver
                    || chaser != null && s.distTo(b.posX, b.posZ) - chaser.distTo(b.posX, b.posZ) > 250f) {
                Player.selected = chaser;
            }
            chaser = Player.selected;
        }
        if (chaser != ballCarrier) {
            lastCarrier = ballCarrier;
            ballCarrier = chaser;
        }
        for (int i = 1; i < onFieldCount; i++) {
            Player p = lineup[i];
            // The rest patrol in attack (stance 1) and guard otherwise; slot 0 gets no task, since
            // its row runs keeper().
            p.task = p == chaser ? 3 : stance == 1 ? 1 : 0;
        }
    }

    void update() {
        Ball b = ball;
        // z·direction 4016 (own goal line) gives 401, kept at 399; the attacked goal line gives 0.
        int d = (int) ((b.posZ * direction + 4016f) / 20f);
        depth = d < 0 ? 0 : d > 399 ? 399 : d;
        if (controller != null) {
            Player.sampleKeys();
        }
        // A loose ball keeps the last stance.
        if (b.owner != null) {
            stance = b.owner.team == this ? 1 : 0;
        }
        Player off = screen.offender;
        // lineup[off.index] == off holds only until the send-off, so a flag still set on later
        // ticks removes no one else.
        if (screen.stateFlags == 131072 && off != null && off.team == this && off.index < onFieldCount && lineup[off.index] == off) {
            sendOff(off);
        }
        if (taker != null && scripted) {
            setPiece();
        } else if (!scripted && screen.running) {
            // Targets refresh every 8 ticks, the chaser every tick.
            if ((frameTicks & 7) == 0) {
                openTargets();
            }
            pickCarrier();
        }
        for (int i = 0; i < onFieldCount; i++) {
            Player p = lineup[i];
            p.step();
            screen.checkOutOfBounds(p);
        }
        if (leaving != null) {
            // The leaver is no longer in lineup, so he is stepped here; target and run both point
            // at the nearer touchline, so he walks there even while the team is scripted.
            leaving.targetX = leaving.posX < 0f ? -2800f : 2800f;
            leaving.targetZ = leaving.posZ;
            leaving.runX = leaving.targetX;
            leaving.runZ = leaving.targetZ;
            leaving.runTicks = 2;
            leaving.runPace = 0.6f;
            leaving.step();
            if (Math.abs(leaving.posX) > 2700f) {
                world.getListener(0).removeListener(leaving);
                world.remove(leaving);
                leaving = null;
            }
        }
        if (arrow != null) {
            arrow.step();
        }
    }

    // the taker to the spot, the ball placed, then the kick
    private void setPiece() {
        Ball b = ball;
        Player t = taker;
        if (!placed) {
            t.targetX = spotX;
            t.targetZ = spotZ;
            // The taker gets up to 300 ticks to come within 20 of the spot, then is put there.
            if (t.distTo(spotX, spotZ) > 20f && waitTicks++ < 300) {
                return;
            }
            t.posX = spotX;
            t.posZ = spotZ;
            t.velX = t.velZ = 0f;
            b.place(spotX, spotZ);
            b.owner = t;
            t.mode = situation == 2 ? 2 : 1;
            b.inPlay = true;
            placed = true;
            waitTicks = 0;
            t.bodyAngle = aim(t);
            screen.ballPlaced = true;
            if (controller != null && (situation == 5 || situation == 13 || situation == 15)) {
                arrow = new SpinningSphere(spotX, 0f, spotZ, (short) 500, (short) 6, 0, 0xFFFFFF40, 0xFFFF6020, 0x60000000, 10f, t.bodyAngle - 90f);
                arrow.setRotationRange(0f, 45f);
                arrow.startPulse(1.5f, 20);
                world.add(arrow);
                world.getListener(1).addListener(arrow);
            }
            return;
        }
        if (screen.substituting) {
            return;
        }
        // A ball lost while waiting goes back to the taker.
        if (b.owner != t) {
            b.place(spotX, spotZ);
            b.owner = t;
            t.mode = situation == 2 ? 2 : 1;
        }
        t.faceAngle = -1f;
        t.bodyAngle = arrow != null ? arrow.heading + 90f : aim(t);
        waitTicks++;
        // The user kicks on a fresh fire press with input free after 10 ticks; the AI after 30.
        if (controller != null ? !Player.keyFire || screen.inputLocked() || waitTicks < 10 : waitTicks < 30) {
            return;
        }
        // Used up so the same press does nothing else this tick.
        Player.keyFire = false;
        scripted = false;
        boolean shot = arrow != null || situation == 13 || situation == 15;
        if (opponents != null) {
            screen.onRestartKick(shot ? 0 : 1);
        }
        if (arrow != null) {
            // Elevation splits the kick: at 30° and speed 60 it goes 52 along the ground and 20
            // up.
            float e = arrow.elevation * 0.017453292f;
            float v = situation == 15 ? 70f : 60f;
            t.kickAlong(arrow.heading + 90f, v * (float) Math.cos(e), 40f * (float) Math.sin(e), 0);
            b.shot = true;
            stats.shots++;
            world.getListener(1).removeListener(arrow);
            world.remove(arrow);
            arrow = null;
        } else if (shot) {
            t.tryFire(1);
        } else if (situation == 3 || situation == 4) {
            t.tryFire(2);
        } else {
            // The nearest teammate is the default; situations 1 and 19 keep it, the rest take
            // pickReceiver's choice when it has one.
            t.passTarget = nearestOutfielder(t, t.posX, t.posZ);
            if (situation != 1 && situation != 19) {
                Player p = pickReceiver(t, 0f);
                if (p != null) {
                    t.passTarget = p;
                }
            }
            t.tryFire(0);
            t.passTarget = null;
            if (situation == 2) {
                b.motion = 1;
            }
        }
        taker = null;
        screen.resumePlay();
        screen.nextStateTick = frameTicks + 10;
    }

    // the taker faces the goal he attacks (a throw-in faces the pitch; a free kick of
    // MatchScreen.setupFreeKick goes along the angle it set)
    private float aim(Player t) {
        if (situation == 2) {
            // A throw-in faces the middle: at x > 0 it faces 180°, toward -x.
            return t.posX > 0f ? 180f : 0f;
        }
        return situation == 5 || situation == 13 ? attackAngle : t.getAimAngle();
    }

    void updateMinute(int minute) {
        this.minute = minute;
    }

    int setAnimation(int n) {
        int before = situation;
        situation = n;
        scripted = n != 0;
        celebrate = false;
        scriptPace = 0.8f;
        faceAngle = -1f;
        waypoints = null;
        taker = null;
        placed = false;
        waitTicks = 0;
        if (arrow != null) {
            world.getListener(1).removeListener(arrow);
            world.remove(arrow);
            arrow = null;
        }
        for (int i = 0; i < onFieldCount; i++) {
            Player p = lineup[i];
            p.waitUntil = 0;
            p.runTicks = 0;
            p.waypoint = 0;
        }
        if (n == 0) {
            pickCarrier();
            return 0;
        }
        // ballY serves as the z of the spot.
        float sx = screen.ballX, sz = screen.ballY;
        switch (n) {
            case 1:
            case 8:
            case 19:
                sx = sz = 0f;
                computeFormation(n == 8 ? 12 : 11, club.formation, 0, shape11, 1f);
                for (int i = 0; i < onFieldCount; i++) {
                    Player p = lineup[i];
                    p.targetX = shape11[i << 1] * 30f;
                    p.targetZ = shape11[(i << 1) + 1] * 30f * direction;
                    // straight from the tunnel (a skipped walk-out) to the places
                    if (p.distTo(p.targetX, p.targetZ) > 1500f && (before == 17 || n == 19)) {
                        p.posX = p.targetX;
                        p.posZ = p.targetZ;
                    }
                }
                if (n == 1) {
                    // The last slot takes the kick-off.
                    taker = lineup[onFieldCount - 1];
                    if (before == 17) {
                        taker.posX = 0f;
                        taker.posZ = 60f * direction;
                    }
                } else if (n == 19) {
                    taker = ball.owner != null ? ball.owner : lineup[onFieldCount - 1];
                    sx = ball.posX;
                    sz = ball.posZ;
                    taker.posX = sx;
                    taker.posZ = sz + 40f * direction;
                }
                break;
            case 2:
            case 5:
            case 13:
            case 15:
                taker = n == 2 ? nearestOutfielder(null, sx, sz) : screen.ballTarget;
                // For 13 the targets move 600 toward the attacked goal.
                shifted(sx, sz, n == 13 ? -600f : 0f);
                if (n == 15) {
                    outsideArea(-direction);
                }
                break;
            case 3:
                taker = lineup[0];
                shifted(sx, sz, 0f);
                outsideArea(direction);
                break;
            case 4:
                taker = nearestOutfielder(null, sx, sz);
                shifted(sx, sz, 0f);
                for (int i = 1; i < onFieldCount; i++) {
                    Player p = lineup[i];
                    // Midfielders and forwards, except the taker, go into the attacked box at z
                    // beyond 3000 toward that goal.
                    if (p.row >= 2 && p != taker) {
                        p.targetX = randomInt(1601) - 800;
                        p.targetZ = -(3000f + randomInt(700)) * direction;
                    }
                }
                stats.corners++;
                break;
            case 9:
            case 12:
            case 14:
            case 16:
                shifted(sx, sz, 0f);
                away(sx, sz);
                if (n == 14) {
                    wall(sx, sz);
                }
                if (n == 16) {
                    outsideArea(direction);
                    lineup[0].targetX = 0f;
                    lineup[0].targetZ = 4000f * direction;
                }
                break;
            case 10:
                shifted(sx, sz, 0f);
                outsideArea(-direction);
                break;
            case 11:
                shifted(sx, sz, 0f);
                for (int i = 1; i < onFieldCount; i++) {
                    Player p = lineup[i];
                    // Defenders and midfielders drop into the own box; the keeper stands on his
                    // line.
                    if (p.row <= 2) {
                        p.targetX = randomInt(1601) - 800;
                        p.targetZ = (3100f + randomInt(800)) * direction;
                    }
                }
                lineup[0].targetX = 0f;
                lineup[0].targetZ = 3980f * direction;
                away(sx, sz);
                break;
            case 6: {
                celebrate = true;
                Player s = screen.scorer;
                stats.goals++;
                // Each goal adds a triple: the scorer's number, the match minute, and whether the
                // scorer plays for the other team.
                stats.goalEvents.addElement(new Integer(s.number));
                stats.goalEvents.addElement(new Integer(screen.matchMinute));
                stats.goalEvents.addElement(new Boolean(s.team != this));
                for (int i = 1; i < onFieldCount; i++) {
                    Player p = lineup[i];
                    p.targetX = s.posX + randomInt(301) - 150;
                    p.targetZ = s.posZ + randomInt(301) - 150;
                }
                lineup[0].targetX = 0f;
                lineup[0].targetZ = 3900f * direction;
                return 150;
            }
            case 7:
                computeFormation(12, club.formation, 0, shape11, 1f);
                for (int i = 0; i < onFieldCount; i++) {
                    lineup[i].targetX = shape11[i << 1] * 30f;
                    lineup[i].targetZ = shape11[(i << 1) + 1] * 30f * direction;
                }
                scriptPace = 0.4f;
                break;
            case 17:
                ball.place(0f, 0f);
                ball.inPlay = false;
                for (int i = 0; i < onFieldCount; i++) {
                    Player p = lineup[i];
                    // Lined up 30 apart off the pitch from x -2500; the ball sits at the centre,
                    // not in play.
                    p.posX = p.targetX = -2500f - 30f * i;
                    p.posZ = p.targetZ = 100f * direction;
                    p.velX = p.velZ = 0f;
                    p.mode = 0;
                }
                break;
            case 18:
                for (int i = 0; i < onFieldCount; i++) {
                    lineup[i].targetX = -2340f;
                    lineup[i].targetZ = 100f * direction;
                }
                scriptPace = 0.4f;
                break;
            default:
                break;
        }
        spotX = sx;
        spotZ = sz;
        if (taker != null) {
            taker.targetX = spotX;
            taker.targetZ = spotZ;
        }
        return 0;
    }

    // open-play targets with the ball at (x, z), moved dz toward the attacked goal
    private void shifted(float x, float z, float dz) {
        for (int i = 1; i < onFieldCount; i++) {
            Player p = lineup[i];
            float tx = 0.8f * shape[i << 1] * 30f + 0.3f * x;
            float tz = 0.7f * (shape[(i << 1) + 1] - 67) * 30f * direction + 0.6f * z + dz * direction;
            p.targetX = tx < -2300f ? -2300f : tx > 2300f ? 2300f : tx;
            p.targetZ = tz < -3850f ? -3850f : tz > 3850f ? 3850f : tz;
        }
        lineup[0].targetX = 0f;
        lineup[0].targetZ = 3850f * direction;
    }

    // everyone at least 915 from (x, z)
    private void away(float x, float z) {
        for (int i = 1; i < onFieldCount; i++) {
            Player p = lineup[i];
            float dx = p.targetX - x, dz = p.targetZ - z;
            float d = (float) Math.sqrt(dx * dx + dz * dz);
            if (d < 915f) {
                if (d < 1f) {
                    dz = goalZ - z;
                    dx = 0f;
                    d = Math.abs(dz) + 1f;
                }
                // Pushed to 930, 15 past the 915 limit. A target on the ball itself is pushed
                // toward the own goal.
                p.targetX = x + dx / d * 930f;
                p.targetZ = z + dz / d * 930f;
            }
        }
    }

    // a wall of screen.wallSize players 915 from the ball toward the own goal
    private void wall(float x, float z) {
        float dx = -x, dz = goalZ - z;
        float d = (float) Math.sqrt(dx * dx + dz * dz);
        // The wall centre is 915 from the ball on the line to the own goal centre; players stand
        // 45 apart across it, three at -45, 0 and 45. Only rows 1 and 2 join.
        float cx = x + dx / d * 915f, cz = z + dz / d * 915f;
        int n = screen.wallSize;
        int k = 0;
        for (int i = 1; i < onFieldCount && k < n; i++) {
            Player p = lineup[i];
            if (p.row > 2) {
                continue;
            }
            float off = (k - (n - 1) / 2f) * 45f;
            p.targetX = cx + dz / d * off;
            p.targetZ = cz - dx / d * off;
            k++;
        }
        lineup[0].targetX = 0f;
        lineup[0].targetZ = 3980f * direction;
    }

    // nobody but the taker in the area at the end z·side > 0
    private void outsideArea(float side) {
        for (int i = 1; i < onFieldCount; i++) {
            Player p = lineup[i];
            // The test box (|x| 1600, depth 2600) is a margin larger than the area (1545, 2690);
            // anyone inside steps back to 2550.
            if (p != taker && Math.abs(p.targetX) <= 1600f && p.targetZ * side >= 2600f) {
                p.targetZ = 2550f * side;
            }
        }
    }

    void setFormation(int shape) {
        computeFormation(shape, club.formation, 0, shape11, 1f);
        for (int i = 0; i < onFieldCount; i++) {
            lineup[i].targetX = shape11[i << 1] * 30f;
            lineup[i].targetZ = shape11[(i << 1) + 1] * 30f * direction;
        }
    }

    void setTargets(short[] xz) {
        waypoints = xz;
        scripted = true;
        scriptPace = 0.5f;
        for (int i = 0; i < onFieldCount; i++) {
            lineup[i].waypoint = 0;
            // Starts are staggered 4 ticks per slot.
            lineup[i].waitUntil = frameTicks + 4 * i;
        }
    }

    void presentPlayers() {
        scripted = true;
        scriptPace = 0.35f;
        faceAngle = 180f;
        waypoints = null;
        for (int i = 0; i < onFieldCount; i++) {
            Player p = lineup[i];
            p.posX = -2340f - 60f * i;
            p.posZ = 100f * direction;
            p.targetX = -2100f + 160f * i;
            p.targetZ = 250f * direction;
            p.waitUntil = frameTicks + 6 * i;
        }
    }

    void startTraining() {
        Ball b = ball;
        // Set without setAnimation, so scripted, taker and the other situation state stay as they
        // were.
        situation = 19;
        computeFormation(0, club.formation, 0, shape11, 1f);
        for (int i = 0; i < onFieldCount; i++) {
            Player p = lineup[i];
            p.posX = p.targetX = shape11[i << 1] * 30f * 0.8f;
            p.posZ = p.targetZ = shape11[(i << 1) + 1] * 30f * direction * 0.55f;
            p.velX = p.velZ = 0f;
            p.mode = 0;
        }
        lineup[0].posZ = 3850f * direction;
        byte[] n = lines[club.formation];
        // A random slot among the midfielders, which follow the n[0] defenders.
        Player m = lineup[1 + n[0] + randomInt(n[1])];
        m.posX = 0f;
        m.posZ = 40f * direction;
        b.place(0f, 0f);
        b.owner = m;
        m.mode = 1;
        b.inPlay = true;
        b.lastTouch = m;
    }

    void flip() {
        direction = -direction;
        goalZ = -goalZ;
        sideIndex ^= 1;
    }

    void swapPlayers(int a, int b) {
        Player p = lineup[a];
        lineup[a] = lineup[b];
        lineup[b] = p;
        // Index and row follow the slot, so both are re-derived.
        refreshLineup();
    }

    void substitute(int slot, boolean immediate) {
        Player old = lineup[slot];
        int num = screen.playOrder[slot];
        Player p = create(club.getPlayer(num), slot);
        p.number = num;
        p.posX = old.posX;
        p.posZ = old.posZ;
        p.bodyAngle = old.bodyAngle;
        p.targetX = old.targetX;
        p.targetZ = old.targetZ;
        world.getListener(0).removeListener(old);
        world.remove(old);
        world.add(p);
        world.getListener(0).addListener(p);
        lineup[slot] = p;
        // Rows follow slots, so the newcomer takes the slot's row.
        p.row = rowOf(slot);
        if (taker == old) {
            taker = p;
        }
        if (Player.selected == old) {
            Player.selected = p;
        }
        screen.replaceBallRefs(old, p);
        screen.moveToEnd(indexOf(screen.playOrder, old.number));
        stats.substitutions++;
        screen.nextSubstitution(true);
    }

    void refreshLineup() {
        for (int i = 0; i < onFieldCount; i++) {
            lineup[i].index = i;
            lineup[i].row = rowOf(i);
        }
    }

    // the offender leaves; the later slots move up
    private void sendOff(Player p) {
        int i = p.index;
        System.arraycopy(lineup, i + 1, lineup, i, onFieldCount - i - 1);
        lineup[--onFieldCount] = null;
        for (int k = i; k < onFieldCount; k++) {
            lineup[k].index = k;
        }
        if (controller != null) {
            screen.moveToEnd(indexOf(screen.playOrder, p.number));
        }
        if (Player.selected == p) {
            Player.selected = null;
        }
        if (ball.owner == p) {
            ball.owner = null;
        }
        if (taker == p) {
            taker = nearestOutfielder(null, spotX, spotZ);
        }
        // A second send-off removes the earlier leaver at once.
        if (leaving != null) {
            world.getListener(0).removeListener(leaving);
            world.remove(leaving);
        }
        p.phase = 0;
        p.stunTimer = 0;
        p.mode = 0;
        leaving = p;
    }

    Player pickKicker() {
        return nearestOutfielder(null, ball.posX, ball.posZ);
    }

    Player nearestOutfielder(Player exclude, float x, float z) {
        Player best = null;
        float bestD = 0f;
        // Slot 0 is skipped; null with no outfielders.
        for (int i = 1; i < onFieldCount; i++) {
            Player p = lineup[i];
            if (p == exclude) {
                continue;
            }
            float d = p.distTo(x, z);
            if (best == null || d < bestD) {
                best = p;
                bestD = d;
            }
        }
        return best;
    }

    Player furthestPlayer(float sign) {
        Player best = null;
        for (int i = 1; i < onFieldCount; i++) {
            Player p = lineup[i];
            p.depth = 4016f + sign * direction * p.posZ;
            if (best == null || p.depth < best.depth) {
                best = p;
            }
        }
        return best;
    }
}
