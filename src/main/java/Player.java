/**
 * A footballer on the pitch (keepers are plain Players, outfielders EnemyControllers).
 */
public class Player extends ActorSprite {
    /**
     * Runs each footballer once per tick. step() records the ball distance and possession and
     * clears the wanted velocity. It then gives control to one branch: an action under way, stun,
     * a mode-5 walk, a scripted team walk, a queued run, keeper logic, user attack, or the team's
     * AI task. integrate() then eases velocity toward the wanted one, moves, turns the body and
     * picks an animation pose. The static fields hold match-wide context that every instance
     * reads: screen, ball, hud, the selected player and the sampled keys. Kicks go through tryFire
     * or kickAlong into Ball.kick and start a short phase-1 action. Standing tackles and slides
     * are phases 2 and 3, resolved in action().
     */
    static MatchScreen screen;
    static Ball ball;
    static Hud hud;
    /**
     * The player the user controls; step() routes it to updateAttack(), and tryPass() can hand
     * selection to the teammate nearest the ball.
     */
    static Player selected;
    static float timeScale;
    static int[] colorWeights;
    /**
     * Filled by init() as [5][4][8] entries of t / 2 + (d + l) / 3 - 1, clamped to 0..3.
     */
    static byte[][][] bandTable;
    static int[] frameLimits = {90, 30, 45, 60};
    static float[] minAngles = {0f, 35f, 30f, 25f};
    static float[] speedScale = {1.3f, 1.15f, 1.0f, 0.9f, 0.8f};
    static boolean[][] passable;

    // pose p shows sheet entries 8p + facing: 0 stand, 1/2 run, 3 kick, 4 header, 5 slide,
    // 6 on the ground, 7 keeper dive, 8 keeper holding, 9 celebrate
    private static final short[][] poseValues = {{0}, {8, 16}, {16}, {24}, {32}, {40}, {48}, {56}, {64}, {72}};
    /**
     * One timing list per pose in poseValues; the run pose has two entries to match its two sheet
     * values.
     */
    private static final short[][] poseTimes = {{1024}, {512, 1024}, {1024}, {1024}, {1024}, {1024}, {1024}, {1024}, {1024}, {1024}};
    /**
     * Degrees to radians (pi / 180); angles here are degrees with x = cos and z = -sin, so 90
     * points toward -z.
     */
    private static final float RAD = 0.017453292f;

    // the user's keys, sampled once a tick
    static float keyX, keyZ;
    /**
     * True only on the tick fire goes from released to pressed; fireHeld keeps the previous tick's
     * level.
     */
    static boolean keyFire;
    private static boolean fireHeld;

    FrameInfo profile;
    Team team, opponents;
    int index;
    int number;
    int reactionTick;
    int outTicks, foulCount, cautionCount;
    /**
     * step() sets 1 while this player owns the ball and 0 otherwise; 2 survives gaining the ball
     * and 5 survives losing it, both set outside this class.
     */
    int mode;
    /**
     * Walk target for mode 5, approached at pace 0.6.
     */
    int pathX = -1, pathZ = -1;
    int state = -1;
    /**
     * 0 no action, 1 kick or dive, 2 standing tackle, 3 slide; actionTicks counts the action down.
     */
    int phase;
    /**
     * While positive and phase is 0, velocity decays by 0.8 per tick, no steering runs, and pose 6
     * is shown.
     */
    int stunTimer;
    /**
     * Row 0 is handled by keeper().
     */
    int row;
    int possessionTicks;
    int charge;
    boolean acted;
    float distance, speed, bodyAngle;
    Player passTarget;
    Object lockedTarget;
    float maxRange = 60f;
    Vector3 attackPlan = new Vector3();
    int shieldTicks;

    float velX, velZ;
    float maxSpeed;
    // AI state chosen by the team: 0 guard, 1 patrol, 3 chase, 4 approach, 5 idle
    int task;
    // formation or situation target, and the team's waypoints reached so far
    float targetX, targetZ;
    int waypoint;
    /**
     * Compared with frameTicks in scripted(); before that frame the player stands.
     */
    int waitUntil;
    /**
     * -1 means no fixed facing; reset at the start of every step().
     */
    float faceAngle = -1f;
    int actionTicks;
    int pose = -1;
    /**
     * A queued run to runX/runZ at runPace, set by tryFlee or tryPlanAttack; cleared when this
     * player gains the ball and ignored for the selected player.
     */
    int runTicks;
    float runX, runZ, runPace;
    /**
     * Ticks the keeper has held the ball; reset whenever he does not own it.
     */
    int holdTicks;
    /**
     * Desired velocity for this tick, zeroed at the start of step() so any branch that does not
     * steer brings the player to a halt.
     */
    private float wantX, wantZ;
    private boolean arrived, faceBall;
    /**
     * Snapshot from readInput(); inFire is cleared by whichever of tryPass or tryAttack uses it.
     */
    private float inX, inZ;
    private boolean inFire;
    /**
     * Velocity the slide began with, scaled down as the slide runs out.
     */
    private float slideX, slideZ;
    /**
     * Limits a tackle or slide to a single contact.
     */
    private boolean hit;
    /**
     * Last pose handed to the renderer, so the animation restarts only when the pose changes.
     */
    private int animPose = -1;

    /**
     * maxSpeed spans 14.5 to 16.0 from the low two bits of profile.duration; duration 7 gives 3
     * and 16.0. The body starts at 90 degrees (toward -z) when team.direction is positive, else
     * 270.
     */
    public Player(FrameInfo profile, int paletteLayer, int teamIndex, Team team, Team opponents, int index) {
        super(12, 30, paletteLayer);
        this.profile = profile;
        this.team = team;
        this.opponents = opponents;
        this.index = index;
        viewYaw = 22.5f;
        maxSpeed = 14.5f + (profile.duration & 3) * 0.5f;
        animation = new Renderer(null, 1, poseValues, poseTimes, false, false);
        bodyAngle = team.direction > 0f ? 90f : 270f;
    }

    /**
     * Needs ResourceEntry.registry[0] loaded, since it reads that sprite's palette 1.
     */
    static void init() {
        colorWeights = ((RleSprite) ResourceEntry.registry[0]).palettes[1];
        bandTable = new byte[5][4][8];
        for (int l = 0; l < 5; l++) {
            for (int d = 0; d < 4; d++) {
                for (int t = 0; t < 8; t++) {
                    // For l = 0, d = 0, t = 0, v = -1 clamps to 0; for l = 4, d = 3, t = 7, v = 3
                    // + 2 - 1 = 4 clamps to 3.
                    int v = t / 2 + (d + l) / 3 - 1;
                    bandTable[l][d][t] = (byte) (v < 0 ? 0 : v > 3 ? 3 : v);
                }
            }
        }
        // Only [2][15] and [3][15] start true.
        passable = new boolean[4][16];
        passable[2][15] = true;
        passable[3][15] = true;
        selected = null;
        keyFire = fireHeld = false;
    }

    static void release() {
        screen = null;
        ball = null;
        hud = null;
        selected = null;
    }

    /**
     * Clears transient action, run and pass state on every on-field player of every team. A mode-5
     * player and the ball owner keep their mode. Each team then picks its carrier after its own
     * players are reset.
     */
    static void refreshAll() {
        Team[] teams = screen.teams;
        for (int t = 0; t < teams.length; t++) {
            Team team = teams[t];
            for (int i = 0; i < team.onFieldCount; i++) {
                Player p = team.lineup[i];
                p.phase = 0;
                p.stunTimer = 0;
                p.passTarget = null;
                p.runTicks = 0;
                p.reactionTick = 0;
                p.actionTicks = 0;
                if (p.mode != 5 && ball.owner != p) {
                    p.mode = 0;
                }
            }
            team.pickCarrier();
        }
    }

    // reads the keys into keyX, keyZ (world direction) and the fire edge
    static void sampleKeys() {
        boolean f = GameState.firePressed;
        keyFire = f && !fireHeld;
        fireHeld = f;
        float x = 0f, z = 0f;
        // Arrows move along the diagonals of the world axes and keys 1, 3, 7 and 9 along a single
        // axis. The sum is normalised, so up alone gives about (-0.707, -0.707), up plus right
        // gives (0, -1), and opposite keys cancel to zero.
        if (GameState.upPressed) { x -= 1f; z -= 1f; }
        if (GameState.rightPressed) { x += 1f; z -= 1f; }
        if (GameState.downPressed) { x += 1f; z += 1f; }
        if (GameState.leftPressed) { x -= 1f; z += 1f; }
        if (GameState.threePressed) { z -= 1f; }
        if (GameState.onePressed) { x -= 1f; }
        if (GameState.ninePressed) { x += 1f; }
        if (GameState.sevenPressed) { z += 1f; }
        float l = (float) Math.sqrt(x * x + z * z);
        keyX = l > 0f ? x / l : 0f;
        keyZ = l > 0f ? z / l : 0f;
    }

    /**
     * True in mode 2, or within 875 of x = 0 and at least 3470 along team.direction.
     */
    boolean isProtected() {
        return mode == 2 || Math.abs(posX) <= 875f && posZ * team.direction >= 3470f;
    }

    boolean isInPenaltyArea(float x, float z) {
        // Measuring z along team.direction lets one test cover either end; the area is |x| <= 1545
        // and 2690..4016 deep.
        float d = z * team.direction;
        return Math.abs(x) <= 1545f && d >= 2690f && d <= 4016f;
    }

    float distTo(float x, float z) {
        float dx = x - posX;
        float dz = z - posZ;
        return (float) Math.sqrt(dx * dx + dz * dz);
    }

    public void step() {
        Ball b = ball;
        float d = distTo(b.posX, b.posZ);
        // -1 when the match is not running, so distance checks elsewhere can tell.
        distance = screen.running ? d : -1f;
        speed = (float) Math.sqrt(velX * velX + velZ * velZ);
        if (b.owner == this) {
            // Mode 2 is kept while owning; possessionTicks keeps counting and is not reset here.
            if (mode != 2) {
                mode = 1;
            }
            possessionTicks++;
            // Drops any queued run so it cannot steer the carrier.
            runTicks = 0;
        } else if (mode != 5) {
            mode = 0;
        }
        if (shieldTicks > 0) {
            shieldTicks--;
        }
        wantX = wantZ = 0f;
        faceBall = false;
        faceAngle = -1f;
        if (stunTimer > 0) {
            stunTimer--;
            // During an action, action() sets the velocity itself.
            if (phase == 0) {
                velX *= 0.8f;
                velZ *= 0.8f;
            }
        }
        if (phase != 0) {
            action();
        } else if (stunTimer > 0) {
        } else if (mode == 5) {
            go(pathX, pathZ, 0.6f);
            faceBall = arrived;
        } else if (team.scripted) {
            scripted();
        } else if (runTicks > 0 && this != selected) {
            runTicks--;
            go(runX, runZ, runPace);
        } else if (row == 0) {
            keeper();
        } else if (this == selected && team.controller != null) {
            updateAttack();
        } else {
            if (mode == 1) {
                updateShield();
            }
            switch (task) {
                case 1:
                    updatePatrol();
                    break;
                case 3:
                    updateChase();
                    break;
                case 4:
                    updateRetreat();
                    break;
                case 5:
                    updateIdle();
                    break;
                default:
                    updateGuard();
                    break;
            }
        }
        // Runs every tick whichever branch steered, including none.
        integrate();
    }

    // a walk set by the team's situation (restarts, walk-outs)
    private void scripted() {
        Team t = team;
        // Before waitUntil the player stands still, since want was zeroed in step().
        if (frameTicks < waitUntil) {
            return;
        }
        float x = targetX, z = targetZ;
        short[] w = t.waypoints;
        // Waypoints are x,z pairs, so w.length >> 1 is the pair count and waypoint 1 reads w[2],
        // w[3]. Short.MAX_VALUE as an x, or running out of pairs, falls back to targetX/targetZ.
        if (w != null && waypoint < w.length >> 1 && w[waypoint << 1] != Short.MAX_VALUE) {
            x = w[waypoint << 1];
            z = w[(waypoint << 1) + 1];
        }
        go(x, z, this == t.taker ? 1.2f : t.scriptPace);
        if (arrived) {
            // One waypoint per tick of arrival, capped at the pair count.
            if (w != null && waypoint < w.length >> 1) {
                waypoint++;
            }
            faceBall = true;
            // integrate() prefers faceAngle over faceBall, so a team angle overrides looking at
            // the ball.
            if (t.faceAngle >= 0f) {
                faceAngle = t.faceAngle;
            }
        }
    }

    // a kick, tackle or slide under way
    private void action() {
        // Pre-decrement ends the action when the count reaches 0; a finished slide leaves the
        // slider 15 stun ticks.
        if (--actionTicks <= 0) {
            if (phase == 3) {
                stunTimer = 15;
            }
            phase = 0;
            return;
        }
        Ball b = ball;
        if (phase == 2) {
            // standing tackle: at the carrier's ball
            Player c = b.owner;
            // Only against an opposing carrier, and at most once per tackle.
            if (c == null || c.team == team || hit) {
                return;
            }
            go(b.posX, b.posZ, 1f);
            if (distTo(b.posX, b.posZ) < 50f) {
                hit = true;
                // On contact the tackle is cut to 3 more ticks.
                actionTicks = 3;
                if (chance(50, 100)) {
                    // ball first: the tackler takes it, the carrier stumbles
                    reactionTick = 0;
                    c.stunTimer = 10;
                    c.mode = 0;
                    b.owner = null;
                    phase = 0;
                    // Ownership is cleared before gain() so the ball passes straight to the
                    // tackler.
                    b.gain(this, false);
                } else {
                    // Kind 0 marks a standing challenge; slides pass 1 from the front and 2 from
                    // behind.
                    screen.onChallenge(this, c, 0);
                    // The ball is knocked loose only if the carrier still has it after onChallenge
                    // and play continues.
                    if (b.owner == c && screen.running) {
                        c.stunTimer = 10;
                        knock(b, bodyAngle);
                    }
                }
            }
        } else if (phase == 3) {
            // slide: along the slide direction, slowing down
            float f = actionTicks / 20f;
            velX = slideX * (0.4f + f);
            velZ = slideZ * (0.4f + f);
            // integrate() skips easing in phase 3; a nonzero want also keeps its stop-snap from
            // zeroing the slide.
            wantX = velX;
            wantZ = velZ;
            if (hit || !screen.running) {
                return;
            }
            float a = bodyAngle * RAD;
            // Contact is tested at a foot point 20 ahead along the body.
            float fx = posX + 20f * (float) Math.cos(a);
            float fz = posZ - 20f * (float) Math.sin(a);
            // Only a low ball (posY < 60) that is loose or held by an opponent can be won.
            if (b.posY < 60f && (b.owner == null || b.owner.team != team)) {
                float dx = b.posX - fx, dz = b.posZ - fz;
                if (dx * dx + dz * dz < 45f * 45f) {
                    hit = true;
                    reactionTick = 0;
                    if (b.owner != null) {
                        b.owner.stunTimer = 10;
                    }
                    knock(b, bodyAngle);
                    return;
                }
            }
            if (opponents == null) {
                return;
            }
            for (int i = 0; i < opponents.onFieldCount; i++) {
                Player v = opponents.lineup[i];
                // Already stunned opponents cannot be hit again.
                if (v.stunTimer > 0) {
                    continue;
                }
                float dx = v.posX - fx, dz = v.posZ - fz;
                if (dx * dx + dz * dz < 40f * 40f) {
                    hit = true;
                    // Similar facings mean the slider comes from behind: body 90 against victim
                    // 100 differs by 10 < 60, giving kind 2.
                    boolean behind = absDiff(bodyAngle, v.bodyAngle) < 60f;
                    screen.onChallenge(this, v, behind ? 2 : 1);
                    if (b.owner == v && screen.running) {
                        knock(b, bodyAngle);
                    }
                    v.stunTimer = 25;
                    return;
                }
            }
        } else {
            wantX = velX * 0.7f;
            wantZ = velZ * 0.7f;
        }
    }

    private void knock(Ball b, float angle) {
        // The knock leaves at 14 horizontally and 2 up, spread around angle by randomInt(61) - 30
        // degrees.
        float a = (angle + randomInt(61) - 30) * RAD;
        b.kick(this, 14f * (float) Math.cos(a), 2f, -14f * (float) Math.sin(a), 0, null);
    }

    // the keeper: on the ball-goal line in front of his goal, out for loose balls in his area
    private void keeper() {
        Ball b = ball;
        float gz = team.goalZ;
        faceBall = true;
        if (b.owner == this) {
            holdTicks++;
            faceAngle = team.direction > 0f ? 90f : 270f;
            // He holds 15 ticks, or 60 in mode 2, then passes. If no receiver is found or the pass
            // fails he launches a long kick, kind 2. passTarget is cleared so it does not carry
            // into later kicks.
            if (screen.running && holdTicks > (mode == 2 ? 60 : 15)) {
                passTarget = team.pickReceiver(this, 0f);
                if (passTarget == null || !tryFire(0)) {
                    tryFire(2);
                }
                passTarget = null;
            }
            return;
        }
        holdTicks = 0;
        if (!screen.running) {
            // Outside running play he stands 150 in front of his goal line.
            go(0f, gz - 150f * team.direction, 0.6f);
            return;
        }
        // The shot must head toward his goal (velZ along team.direction, so never zero here), and
        // he must not be the keeper already beaten.
        if (b.owner == null && b.shot && (b.velZ * team.direction) > 0f && b.beaten != this) {
            // a shot coming: to the point where it crosses his line
            float lineZ = gz - 100f * team.direction;
            // t is the number of ticks until the ball reaches lineZ, and a negative t uses the
            // current x. From posZ 3000 with velZ 30 toward lineZ 3900, t = 30; posX 100 with velX
            // 5 gives x = 250.
            float t = (lineZ - b.posZ) / b.velZ;
            float x = b.posX + b.velX * (t > 0f ? t : 0f);
            x = x < -420f ? -420f : x > 420f ? 420f : x;
            go(x, lineZ, 1.3f);
            return;
        }
        // A loose ball slower than 20 per tick inside his area is collected.
        if (b.owner == null && isInPenaltyArea(b.posX, b.posZ) && b.velX * b.velX + b.velZ * b.velZ < 400f) {
            go(b.posX, b.posZ, 1f);
            return;
        }
        // Otherwise he stands 150 from the goal centre on the line toward the ball. A ball at x
        // 300 and 400 out gives l = 500 and the point (90, 120 out). A ball at the goal centre
        // gives l = 0 and the point straight out.
        float dx = b.posX, dz = b.posZ - gz;
        float l = (float) Math.sqrt(dx * dx + dz * dz);
        float x = l > 0f ? dx / l * 150f : 0f;
        x = x < -600f ? -600f : x > 600f ? 600f : x;
        go(x, gz + (l > 0f ? dz / l * 150f : -150f * team.direction), 0.9f);
    }

    // beaten or parrying: a dive toward the ball
    void dive(Ball b) {
        // With phase 1 and pose 7, integrate() does not turn the body, so the dive stays aimed.
        // action() then damps the zeroed velocity.
        phase = 1;
        actionTicks = 12;
        pose = 7;
        bodyAngle = angleOf(b.posX - posX, b.posZ - posZ);
        velX = velZ = 0f;
    }

    private void go(float x, float z, float pace) {
        float dx = x - posX, dz = z - posZ;
        float d = (float) Math.sqrt(dx * dx + dz * dz);
        // Within 12 counts as arrived; want stays at its zeroed value.
        if (d < 12f) {
            arrived = true;
            return;
        }
        arrived = false;
        float s = pace * maxSpeed;
        if (mode == 1) {
            s *= 0.85f;
        }
        // Capping speed at half the remaining distance slows the approach: with maxSpeed 15, pace
        // 1 and d = 20, speed 15 drops to 10.
        if (s > d * 0.5f) {
            s = d * 0.5f;
        }
        wantX = dx / d * s;
        wantZ = dz / d * s;
    }

    /**
     * Same speed rule as go() without the distance cap; it never reports arrival.
     */
    private void goAngle(float angle, float pace) {
        float s = pace * maxSpeed;
        if (mode == 1) {
            s *= 0.85f;
        }
        float a = angle * RAD;
        wantX = (float) Math.cos(a) * s;
        wantZ = -(float) Math.sin(a) * s;
        arrived = false;
    }

    private void integrate() {
        if (phase != 3) {
            // Velocity closes 30% of the gap to want each tick, except during a slide.
            velX += (wantX - velX) * 0.3f;
            velZ += (wantZ - velZ) * 0.3f;
        }
        // Below speed 0.5 with no want, velocity snaps to zero so players come to rest.
        if (velX * velX + velZ * velZ < 0.25f && wantX == 0f && wantZ == 0f) {
            velX = velZ = 0f;
        }
        posX += velX;
        posY = 0f;
        posZ += velZ;
        speed = (float) Math.sqrt(velX * velX + velZ * velZ);
        float want = -1f;
        // Facing priority: none while sliding or diving, the direction of travel above speed 1.5,
        // then faceAngle, then the ball.
        if (phase == 3 || phase == 1 && pose == 7) {
        } else if (speed > 1.5f) {
            want = angleOf(velX, velZ);
        } else if (faceAngle >= 0f) {
            want = faceAngle;
        } else if (faceBall) {
            want = angleOf(ball.posX - posX, ball.posZ - posZ);
        }
        bodyAngle = bodyAngle < 0f ? bodyAngle + 360f : bodyAngle >= 360f ? bodyAngle - 360f : bodyAngle;
        if (want >= 0f) {
            float diff = want - bodyAngle;
            if (diff > 180f) {
                diff -= 360f;
            } else if (diff < -180f) {
                diff += 360f;
            }
            // Turning is capped per tick at 25 degrees with the ball and 45 without. From 350
            // toward 30, diff is 40, so a carrier turns to 375 and wraps to 15.
            float turn = mode == 1 ? 25f : 45f;
            bodyAngle += diff > turn ? turn : diff < -turn ? -turn : diff;
            if (bodyAngle < 0f) {
                bodyAngle += 360f;
            } else if (bodyAngle >= 360f) {
                bodyAngle -= 360f;
            }
        }
        yaw = bodyAngle;
        int p;
        // Pose priority: stunned, slide, the action's pose (kick if unset), mode 2, scripted
        // celebration, running, standing.
        if (stunTimer > 0 && phase == 0) {
            p = 6;
        } else if (phase == 3) {
            p = 5;
        } else if (phase != 0) {
            p = pose >= 0 ? pose : 3;
        } else if (mode == 2) {
            p = 8;
        } else if (team.celebrate && team.scripted) {
            p = 9;
        } else if (speed > 1.5f) {
            p = 1;
        } else {
            p = 0;
        }
        if (p != animPose) {
            animPose = p;
            // The run pose passes 150 where every other pose passes 128.
            animation.addStep(0, 1, p, 0, p == 1 ? 150 : 128);
            animation.start();
        }
        animation.tick();
    }

    public void drawOverlay(int tag) {
        SpriteSheet s = (SpriteSheet) ResourceEntry.registry[1];
        // Draws frame 0 of registry[1] at a fixed offset below the sprite; tag is not read.
        s.drawFrame(screenX + 5f, screenY + 28f, 0, 0, graphics);
    }

    public void render() {
        super.render();
        if (this == selected) {
            // A marker from registry[2] is drawn over the selected player only.
            SpriteSheet s = (SpriteSheet) ResourceEntry.registry[2];
            s.drawFrame(screenX + 9f, screenY + 5f, 0, 0, graphics);
        }
    }

    /**
     * These hooks do nothing in this class; step() calls them for the AI task. Without an override
     * the player stands, because want stays zero.
     */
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
        // While input is locked, movement and fire are cleared, so nothing fires on a later tick.
        if (screen.inputLocked()) {
            inX = inZ = 0f;
            inFire = false;
            return;
        }
        inX = keyX;
        inZ = keyZ;
        inFire = keyFire;
    }

    boolean tryPass() {
        if (!inFire) {
            return false;
        }
        inFire = false;
        Player c = ball.owner;
        // An opposing carrier within 120 draws an 8-tick standing tackle and at least a 1000 ms
        // (30-tick) cooldown.
        if (c != null && c.team != team && distTo(c.posX, c.posZ) < 120f) {
            startTackle(8);
            setCooldown(1000);
            return true;
        }
        // Above speed 15 the press becomes a slide instead.
        if (speed > 15f) {
            return trySlideTackle();
        }
        // Otherwise selection moves to the outfielder nearest the ball; true is returned even if
        // that is this player.
        Player n = team.nearestOutfielder(null, ball.posX, ball.posZ);
        if (n != null && n != this) {
            selected = n;
            team.ballCarrier = n;
        }
        return true;
    }

    boolean tryAttack() {
        if (!inFire || ball.owner != this) {
            return false;
        }
        inFire = false;
        // Shoots when within 2000 of the attacked goal and facing within 60 degrees of it. A
        // charge of at least 252 out wide (|x| > 1545) gives kind 2 instead.
        if (isInside() && absDiff(bodyAngle, getAimAngle()) < 60f) {
            return tryFire(charge >= 252 && Math.abs(posX) > 1545f ? 2 : 1);
        }
        Player best = null;
        float bestScore = 0f;
        // Lineup[0] is skipped. Candidates must be 100..2500 away and within 50 degrees of the
        // facing, and the lowest angle + distance / 50 wins. At 20 degrees and 1000 away the score
        // is 40, which beats 40 degrees at 200 (44).
        for (int i = 1; i < team.onFieldCount; i++) {
            Player p = team.lineup[i];
            if (p == this) {
                continue;
            }
            float dx = p.posX - posX, dz = p.posZ - posZ;
            float d = (float) Math.sqrt(dx * dx + dz * dz);
            if (d < 100f || d > 2500f) {
                continue;
            }
            float diff = absDiff(bodyAngle, angleOf(dx, dz));
            if (diff > 50f) {
                continue;
            }
            float score = diff + d / 50f;
            if (best == null || score < bestScore) {
                best = p;
                bestScore = score;
            }
        }
        if (best == null) {
            // With no candidate the ball is played ahead along the body at 28, rising 4.
            kickAlong(bodyAngle, 28f, 4f, 0);
            return true;
        }
        passTarget = best;
        boolean done = tryFire(0);
        passTarget = null;
        return done;
    }

    void applyUserMove() {
        if (inX != 0f || inZ != 0f) {
            // No input leaves want zero, so the player slows to a stop.
            goAngle(angleOf(inX, inZ), 1.1f);
        }
    }

    float getHeading() {
        return angleOf(velX, velZ);
    }

    float getAimAngle() {
        // The attacked goal is at z = -4016 * team.direction, the end opposite the one
        // isInPenaltyArea tests.
        return angleOf(0f - posX, -4016f * team.direction - posZ);
    }

    void runToBall(float pace) {
        // Aims 8 ticks ahead of the ball along its velocity.
        go(ball.posX + 8f * ball.velX, ball.posZ + 8f * ball.velZ, pace);
    }

    void moveToward(float pace, int flags) {
        go(targetX, targetZ, pace);
        faceBall = arrived;
    }

    void moveTo(float pace, float x, float z, boolean b1, boolean faceBall, int n) {
        go(x, z, pace);
        this.faceBall = faceBall && arrived;
    }

    void moveForward(float pace) {
        goAngle(team.direction > 0f ? 90f : 270f, pace);
    }

    float aimBody(float pace, float rel) {
        // rel 90 runs straight at the goal, and each degree below 90 turns the run one degree
        // lower.
        float a = getAimAngle() + (rel - 90f);
        if (a < 0f) {
            a += 360f;
        } else if (a >= 360f) {
            a -= 360f;
        }
        // A probe 300 ahead tells whether the run would leave |x| <= 2300, |z| <= 3900.
        float x = posX + 300f * (float) Math.cos(a * RAD);
        float z = posZ - 300f * (float) Math.sin(a * RAD);
        // along the touchlines the run turns toward the goal
        if (Math.abs(x) > 2300f || Math.abs(z) > 3900f) {
            a = getAimAngle();
        }
        goAngle(a, pace);
        // Returns the smallest angle below 90 between the run and any opponent within 400, or -1
        // if none is in front.
        float least = -1f;
        if (opponents != null) {
            for (int i = 0; i < opponents.onFieldCount; i++) {
                Player o = opponents.lineup[i];
                float dx = o.posX - posX, dz = o.posZ - posZ;
                if (dx * dx + dz * dz > 400f * 400f) {
                    continue;
                }
                float diff = absDiff(a, angleOf(dx, dz));
                if (diff < 90f && (least < 0f || diff < least)) {
                    least = diff;
                }
            }
        }
        return least;
    }

    void settle() {
        wantX = wantZ = 0f;
        faceBall = true;
    }

    boolean tryFire(int kind) {
        // Only the owner with mode 1 or 2 can kick; otherwise nothing changes.
        if (mode < 1 || ball.owner != this) {
            return false;
        }
        float goalZ = -4016f * team.direction;
        switch (kind) {
            case 0: {
                Player to = passTarget != null ? passTarget : team.pickReceiver(this, 0f);
                if (to == null) {
                    return false;
                }
                // The pass leads the receiver by 8 ticks. Speed is d / 25 + 6, clamped to 14..50,
                // so d = 500 gives 26 and d = 200 gives 14. Beyond 1400, or in mode 2, it is
                // lofted at 12 up with speed d / 30, and 2100 gives 70.
                float x = to.posX + to.velX * 8f, z = to.posZ + to.velZ * 8f;
                float dx = x - posX, dz = z - posZ;
                float d = (float) Math.sqrt(dx * dx + dz * dz);
                float v = d / 25f + 6f;
                v = v < 14f ? 14f : v > 50f ? 50f : v;
                float vy = 0f;
                if (d > 1400f || mode == 2) {
                    vy = 12f;
                    v = d / 30f;
                }
                bodyAngle = angleOf(dx, dz);
                ball.kick(this, dx / d * v, vy, dz / d * v, mode == 2 ? 2 : 0, to);
                phase = 1;
                actionTicks = 6;
                pose = 3;
                break;
            }
            case 1: {
                // The shot targets x = randomInt(581) - 290 on the goal line, and its angle error
                // is scaled by 1 + d / 1500 so far shots stray more.
                float x = randomInt(581) - 290;
                float dx = x - posX, dz = goalZ - posZ;
                float d = (float) Math.sqrt(dx * dx + dz * dz);
                float a = angleOf(dx, dz) + (randomInt(9) - 4) * (1f + d / 1500f);
                float v = 70f + randomInt(21);
                float vy = 2f + randomInt(5) + d / 400f;
                kickAlong(a, v, vy, 0);
                ball.shot = true;
                team.stats.shots++;
                break;
            }
            default: {
                float a;
                // Wide (|x| > 1545) and over 2000 into the attacked half, a cross goes toward z =
                // -3155 * team.direction. Otherwise the ball is hoisted up-field with a random
                // spread.
                if (Math.abs(posX) > 1545f && posZ * -team.direction > 2000f) {
                    // a cross toward the penalty spot
                    a = angleOf((randomInt(601) - 300) - posX, -3155f * team.direction - posZ);
                } else {
                    a = (team.direction > 0f ? 90f : 270f) + randomInt(61) - 30;
                }
                kickAlong(a, 38f, 13f, mode == 2 ? 2 : 0);
                break;
            }
        }
        // Passes and long balls, not shots, are checked for offside, only while screen.state is -1
        // and there are opponents.
        if (kind != 1 && screen.state == -1 && opponents != null) {
            screen.checkOffside(this);
        }
        return true;
    }

    // kicks along angle a; the kick pose follows
    void kickAlong(float a, float v, float vy, int motion) {
        float r = a * RAD;
        // A single wrap, so a must lie within -360..720.
        bodyAngle = a < 0f ? a + 360f : a >= 360f ? a - 360f : a;
        ball.kick(this, v * (float) Math.cos(r), vy, -v * (float) Math.sin(r), motion, null);
        phase = 1;
        actionTicks = 6;
        pose = 3;
    }

    void clearPending() {
        passTarget = null;
    }

    boolean trySlideTackle() {
        if (phase != 0 || stunTimer > 0) {
            return false;
        }
        phase = 3;
        actionTicks = 20;
        hit = false;
        // Slides go at least 13: speed 5 gives 13, and speed 20 gives 26.
        float s = (speed > 10f ? speed : 10f) * 1.3f;
        float a = bodyAngle * RAD;
        slideX = s * (float) Math.cos(a);
        slideZ = -s * (float) Math.sin(a);
        // Holds the slider's reactions for 20 ticks.
        reactionTick = frameTicks + 20;
        return true;
    }

    void startTackle(int ticks) {
        // Refused during an action, while stunned, or for a non-positive length.
        if (phase != 0 || stunTimer > 0 || ticks <= 0) {
            return;
        }
        phase = 2;
        actionTicks = ticks;
        pose = 3;
        hit = false;
    }

    void setCooldown(int ms) {
        // ms is converted at 33 ms per tick (1000 gives 30), and only ever extends the cooldown.
        int t = frameTicks + ms / 33;
        if (t > reactionTick) {
            reactionTick = t;
        }
    }

    boolean tryFlee() {
        runX = posX;
        // Backs 250 toward his own end, along +team.direction, for 20 ticks at pace 0.8; always
        // succeeds.
        runZ = posZ + 250f * team.direction;
        runTicks = 20;
        runPace = 0.8f;
        return true;
    }

    boolean tryPlanAttack(Vector3 plan, float dx, float dz) {
        // Runs to the plan point plus the offset for 60 ticks at full pace.
        runX = plan.posX + dx;
        runZ = plan.posZ + dz;
        runTicks = 60;
        runPace = 1f;
        return true;
    }

    boolean shouldMelee() {
        return nearestOpponent() < 150f;
    }

    float nearestOpponent() {
        // 99999 when there are no opponents, so shouldMelee is then false.
        float least = 99999f;
        if (opponents != null) {
            for (int i = 0; i < opponents.onFieldCount; i++) {
                Player o = opponents.lineup[i];
                float d = distTo(o.posX, o.posZ);
                if (d < least) {
                    least = d;
                }
            }
        }
        return least;
    }

    boolean isInLane() {
        // Central (|x| < 1545) and more than 1340 into the attacked half.
        return Math.abs(posX) < 1545f && -posZ * team.direction > 1340f;
    }

    boolean isInside() {
        return distTo(0f, -4016f * team.direction) < 2000f;
    }

    boolean isClear() {
        if (opponents != null) {
            for (int i = 0; i < opponents.onFieldCount; i++) {
                Player o = opponents.lineup[i];
                // Only opponents on the attacked-goal side within 300 count as blocking.
                if ((o.posZ - posZ) * -team.direction > 0f && distTo(o.posX, o.posZ) < 300f) {
                    return false;
                }
            }
        }
        return true;
    }

    boolean canDodge() {
        if (passTarget == null) {
            return false;
        }
        float z = -4016f * team.direction;
        // True when the pass target is nearer the attacked goal than this player.
        return passTarget.distTo(0f, z) < distTo(0f, z);
    }

    boolean canRetreat() {
        Player t = ball.passReceiver;
        return t != null && t != this && t.team == team;
    }

    float distanceSqToTarget() {
        float dx = targetX - ball.posX, dz = targetZ - ball.posZ;
        return dx * dx + dz * dz;
    }

    void exitState() {
        if (phase == 2) {
            phase = 0;
        }
        // Only a standing tackle is cancelled; kicks and slides run on.
        lockedTarget = null;
    }

    int randomBias() {
        // A random bias from -50 to 50, truncated toward zero.
        return (int) team.randomRange(-50f, 50f);
    }
}
