/**
 * The match ball: a world node, a layer-0 listener (shadow) and the camera's target.
 */
final class Ball extends IndexedActor {
    /**
     * While set, move leaves the position alone and postUpdate pins the ball to this player each
     * tick.
     */
    Player owner;
    /**
     * Changed only in touch, and only when a different player touches, so previousTouch is never
     * the same player as lastTouch.
     */
    Player lastTouch, previousTouch;
    /**
     * Set by kick and cleared by postUpdate when the ball crosses an edge; move clamps the ball
     * only while it is false.
     */
    boolean inPlay;
    /**
     * The last position inside the 2440 by 4016 half-size rectangle; outside it, the mark keeps
     * where the ball left.
     */
    float markX, markZ;
    int motion;
    /**
     * Recomputed only for a nonzero velocity, so a ball at rest keeps its last heading.
     */
    float heading;
    Player passReceiver;
    boolean passPending;

    MatchScreen screen;
    float velX, velY, velZ;
    // a shot on its way (the keeper counts it on target when he reaches it)
    boolean shot;
    // the keeper a shot has beaten: he does not reach it again
    Player beaten;
    // kicked from a restart: the taker may not play it again at once
    boolean restart;
    /**
     * Let pickUp keep the kicker off the ball for 6 ticks, or 20 after a restart.
     */
    private Player kicker;
    private int kickTick;
    /**
     * Start of this tick's path, used by segment.
     */
    private float lastX, lastY, lastZ;

    Ball(MatchScreen s) {
        super(5, Stage.viewCenterX - 4, Stage.viewCenterY - 8);
        screen = s;
        width = 9;
        height = 10;
    }

    static void init() {
    }

    static void release() {
    }

    Player lastKicker() {
        return owner != null ? owner : lastTouch;
    }

    void setVelocity(float vx, float vy, float vz) {
        velX = vx;
        velY = vy;
        velZ = vz;
    }

    void touch(Player p) {
        if (p != lastTouch) {
            previousTouch = lastTouch;
            lastTouch = p;
        }
        // Any touch ends a shot and frees the beaten keeper to reach the ball again.
        shot = false;
        beaten = null;
    }

    // puts the ball at rest on (x, z)
    void place(float x, float z) {
        owner = null;
        posX = x;
        posY = 0f;
        posZ = z;
        setVelocity(0f, 0f, 0f);
        // A zero-length path lets segment measure from the resting point.
        lastX = x;
        lastY = 0f;
        lastZ = z;
        if (Math.abs(x) <= 2440f && Math.abs(z) <= 4016f) {
            markX = x;
            markZ = z;
        }
    }

    void kick(Player by, float vx, float vy, float vz, int motion, Player receiver) {
        // A holder in mode 5 keeps his mode; any other holder goes back to 0.
        if (owner != null && owner.mode != 5) {
            owner.mode = 0;
        }
        owner = null;
        touch(by);
        setVelocity(vx, vy, vz);
        this.motion = motion;
        passReceiver = receiver;
        passPending = receiver != null;
        inPlay = true;
        kicker = by;
        kickTick = frameTicks;
        restart = !screen.running;
        heading = angleOf(vx, vz);
        // With vy 0, the ball stays airborne with light drag for two ticks, then lands on the
        // third with velY -1.8, too slow to bounce, and rolls.
        if (posY < 1f) {
            posY = 1f;
        }
    }

    void move() {
        // Saved before the early return, so the path always spans only this tick.
        lastX = posX;
        lastY = posY;
        lastZ = posZ;
        if (owner != null) {
            return;
        }
        posX += velX;
        posY += velY;
        posZ += velZ;
        if (posY > 0f) {
            velY -= 0.9f;
            velX *= 0.995f;
            velZ *= 0.995f;
        } else {
            posY = 0f;
            // A landing faster than 4 bounces at half speed (velY -10 becomes 5); a slower one
            // rolls, keeping 96% per tick, and stops below speed 0.3.
            if (velY < -4f) {
                velY = -velY * 0.5f;
            } else {
                velY = 0f;
                velX *= 0.96f;
                velZ *= 0.96f;
                if (velX * velX + velZ * velZ < 0.09f) {
                    velX = 0f;
                    velZ = 0f;
                }
            }
        }
        if (velX != 0f || velZ != 0f) {
            heading = angleOf(velX, velZ);
        }
        // A ball in play is never clamped, so postUpdate can see it beyond an edge.
        if (Math.abs(posX) <= 2440f && Math.abs(posZ) <= 4016f) {
            markX = posX;
            markZ = posZ;
        } else if (!inPlay) {
            // out of play: into the net or off the pitch, then it stops
            if (Math.abs(posZ) > 4200f) {
                posZ = posZ > 0f ? 4200f : -4200f;
                velX = velZ = 0f;
            }
            if (Math.abs(posX) > 2700f) {
                posX = posX > 0f ? 2700f : -2700f;
                velX = velZ = 0f;
            }
        }
    }

    void postUpdate() {
        Player p = owner;
        if (p != null) {
            // Mode 2 comes from gain for a ball taken in the hands.
            if (p.mode == 2) {
                posX = p.posX;
                posY = 120f;
                posZ = p.posZ;
            } else {
                // 40 units ahead along bodyAngle, with z using minus the sine as angleOf does:
                // bodyAngle 90 puts the ball at z - 40.
                float a = p.bodyAngle * 0.017453292f;
                posX = p.posX + 40f * (float) Math.cos(a);
                posY = 0f;
                posZ = p.posZ - 40f * (float) Math.sin(a);
            }
            velX = p.velX;
            velY = 0f;
            velZ = p.velZ;
            if (velX != 0f || velZ != 0f) {
                heading = angleOf(velX, velZ);
            }
        } else if (screen.running) {
            pickUp();
        }
        if (inPlay) {
            // Side lines give 3 and are checked first, so they win at corners. Beyond z -4016 the
            // code is 4 when |x| is below 351 and the height below 250, else 1; beyond +4016 it is
            // 5 or 2. Example: x 100, z -4100, height 50 gives 4.
            int edge = 0;
            if (Math.abs(posX) > 2440f) {
                edge = 3;
            } else if (posZ < -4016f) {
                edge = Math.abs(posX) < 351f && posY < 250f ? 4 : 1;
            } else if (posZ > 4016f) {
                edge = Math.abs(posX) < 351f && posY < 250f ? 5 : 2;
            }
            if (edge != 0) {
                inPlay = false;
                if (owner != null) {
                    owner.mode = 0;
                    owner = null;
                }
                screen.onBallOut(edge);
            }
        }
    }

    // a loose ball: the nearest player who can gets it, a keeper in his area with his hands
    private void pickUp() {
        Team[] teams = screen.teams;
        Player best = null;
        float bestD = 0f;
        boolean hands = false;
        for (int t = 0; t < teams.length; t++) {
            Team team = teams[t];
            for (int i = 0; i < team.onFieldCount; i++) {
                Player p = team.lineup[i];
                if (p.phase != 0 || p.stunTimer > 0 || p.mode == 5 || p == kicker && frameTicks - kickTick < (restart ? 20 : 6)) {
                    continue;
                }
                // A row-0 player in the penalty area is tested against the whole path with reach
                // 80, so a fast ball cannot slip past him between ticks.
                boolean keeper = p.row == 0 && p.isInPenaltyArea(posX, posZ);
                float d;
                if (keeper) {
                    if (p == beaten || posY >= 250f) {
                        continue;
                    }
                    d = segment(p.posX, p.posZ);
                    if (d >= 80f) {
                        continue;
                    }
                } else {
                    float dx = posX - p.posX;
                    float dz = posZ - p.posZ;
                    d = (float) Math.sqrt(dx * dx + dz * dz);
                    if (d >= 60f) {
                        continue;
                    }
                    // The first outfield player in scan order takes the header and ends the
                    // search, even if a nearer one comes later.
                    if (posY >= 120f) {
                        if (posY < 250f) {
                            header(p);
                            return;
                        }
                        continue;
                    }
                }
                if (best == null || d < bestD) {
                    best = p;
                    bestD = d;
                    hands = keeper;
                }
            }
        }
        if (best == null) {
            return;
        }
        if (hands) {
            if (shot && best.opponents != null) {
                best.opponents.stats.shotsOnTarget++;
                int r = randomInt(100);
                float speed = velX * velX + velZ * velZ;
                // A squared speed over 1600 means faster than 40 per tick: r below 20 beats the
                // keeper (20%), 20 to 44 is a parry (25%), and everything else is caught.
                if (speed > 1600f && r < 20) {
                    // beaten
                    beaten = best;
                    best.dive(this);
                    return;
                }
                if (speed > 1600f && r < 45) {
                    // parried
                    best.dive(this);
                    // The parry returns 30% of the speed, adds 8 sideways away from the keeper and
                    // 6 upward.
                    kick(best, -velX * 0.3f + (posX > best.posX ? 8f : -8f), 6f, -velZ * 0.3f, 2, null);
                    return;
                }
            }
        }
        gain(best, hands);
    }

    // distance from (x, z) to the ball's path in this tick
    private float segment(float x, float z) {
        float sx = posX - lastX;
        float sz = posZ - lastZ;
        float l = sx * sx + sz * sz;
        float t = 1f;
        if (l > 0f) {
            // The projection is clamped to the path's ends. Example: a path from (0,0) to (100,0)
            // and the point (50,30) give t 0.5 and distance 30.
            t = ((x - lastX) * sx + (z - lastZ) * sz) / l;
            t = t < 0f ? 0f : t > 1f ? 1f : t;
        }
        float dx = lastX + sx * t - x;
        float dz = lastZ + sz * t - z;
        return (float) Math.sqrt(dx * dx + dz * dz);
    }

    void gain(Player p, boolean hands) {
        // Both callbacks run even when the screen is not running, but then nobody gains the ball.
        screen.onBallReceived(p);
        if (hands) {
            screen.onPlayerContact(p);
        }
        if (!screen.running) {
            return;
        }
        Team team = p.team;
        Player before = lastTouch;
        touch(p);
        owner = p;
        p.mode = hands ? 2 : 1;
        p.possessionTicks = 0;
        p.shieldTicks = 10;
        p.runTicks = 0;
        p.holdTicks = 0;
        // a new possession starts the AI state afresh
        p.state = -1;
        if (hands) {
            motion = 2;
        }
        passReceiver = null;
        passPending = false;
        // The count is kept only if this team touched last and already had stance 1.
        if (before == null || before.team != team || team.stance != 1) {
            team.buildUpPasses = Team.buildUp[team.level];
        }
        team.stance = 1;
        if (team.opponents != null) {
            team.opponents.stance = 0;
        }
    }

    private void header(Player p) {
        screen.onBallReceived(p);
        // randomInt(81) adds an offset of -40 to +40 degrees.
        float a = p.getAimAngle() + randomInt(81) - 40;
        float r = a * 0.017453292f;
        p.phase = 1;
        p.actionTicks = 6;
        p.pose = 4;
        kick(p, 25f * (float) Math.cos(r), 3f, -25f * (float) Math.sin(r), 2, null);
    }

    public void render() {
        sheet.drawFrame(screenX, screenY, 0, 0, graphics);
    }

    public void drawOverlay(int tag) {
        SpriteSheet s = (SpriteSheet) ResourceEntry.registry[6];
        // The shadow drops further as posY grows.
        s.drawFrame(screenX + 1f, screenY + 7f + posY * scaleY, 0, 0, graphics);
    }

    public void saveState() {
    }

    public void step() {
    }

    public void valueChanged(Renderer r) {
    }

    public void draw() {
    }
}
