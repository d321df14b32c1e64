/**
 * Drives a computer-side player through update methods for each behaviour state. Most of them
 * first record a state code through setState, and most skip everything while stunTimer is
 * positive. Moves are chosen from mode, profile.position, team.level and chance rolls out of 1000.
 * setState resets the chase counters and the acted flag on entering state 3, and calls exitState
 * on leaving it. updateShield refreshes passTarget; the passing branches in updateChase and
 * playBall read it, fire type 0 and then call clearPending. pressCarrier is shared by the chase
 * and guard logic.
 */
public final class EnemyController extends Player {
    /**
     * Chance out of 1000, indexed by team level, that updateShield grants the 10.0 bonus. Level 4
     * maps to 0, so that level never gets the bonus.
     */
    private static int[] thresholds;
    /**
     * Counts chase ticks while the ball owner is in a mode other than 2; it is reset when the ball
     * has no owner and on entering state 3, and ticks / 20 gives the time band, capped at 7.
     */
    private int ticks;
    /**
     * Either 10.0 or 0.0; updateShield passes it to team.pickReceiver on every call.
     */
    private float bonus;
    /**
     * One counter per chase band 0 to 3, so every bandTable value used as an index must lie in
     * that range.
     */
    private float[] bandWeights;
    /**
     * Band chosen on the previous chase tick; a change of band zeroes that band's weight.
     */
    private int lastBand;
    /**
     * Hysteresis flag for level-0 guards in positions 1 and 2. It turns on within 150 units of the
     * target, and stays on until the player leaves the 800-unit range or the 400-unit radius.
     */
    private boolean dodging;
    /**
     * Value of frameTicks after which updateShield rolls the bonus again.
     */
    private int nextCheck;

    public EnemyController(FrameInfo profile, int mode, int team, Team home, Team away, int index) {
        super(profile, mode, team, home, away, index);
        // Four slots, indexed by band value.
        this.bandWeights = new float[4];
    }

    /**
     * State 2. In phase 0 it reads input, then passes in mode 0 or handles attack charge in mode
     * 1, and applies the user move after either mode.
     */
    public final void updateAttack() {
        setState(2);
        if (this.stunTimer <= 0) {
            switch (this.phase) {
            case 0:
                this.readInput();
                switch (this.mode) {
                case 0:
                    this.tryPass();
                    break;
                case 1:
                    // Charge grows by 12 per tick only for a row-1 player at level 3 or above,
                    // with |posX| at least 1545 and facing within 60 degrees of its heading;
                    // otherwise it drains by 12. The test runs before adding, so from 0 it climbs
                    // 0, 12, ..., 252, 264 and stops at 264.
                    if (this.row == 1) {
                        if (this.team.level >= 3 && Math.abs(this.posX) >= 1545.0F && absDiff(this.getHeading(), this.bodyAngle) < 60.0F) {
                            if (this.charge < 256) {
                                this.charge += 12;
                            }
                        } else {
                            if (this.charge > 0) {
                                this.charge -= 12;
                            }
                        }
                    } else {
                        this.charge = 0;
                    }

                    this.tryAttack();
                    // The equality test shows message 53 only on the tick possession reaches 30.
                    if (this.possessionTicks == 30) {
                        this.hud.showText(format(53, this.profile.name), 1, 20);
                    }
                    break;
                default:
                    break;
                }

                // Runs for every mode in phase 0, after the mode-specific action.
                this.applyUserMove();
            default:
            }
        }
    }

    /**
     * State 3. Mode 0 chases or presses the ball; mode 1 decides what to do with the ball.
     * Entering this state clears ticks, all band weights and acted.
     */
    public final void updateChase() {
        setState(3);
        if (this.stunTimer <= 0) {
            switch (this.phase) {
                case 0:
                    if (this.team.userControlled) {
                        this.readInput();
                    }

                    switch (this.mode) {
                        case 0:
                            if (this.team.userControlled) {
                                // For a user-controlled team a successful pass ends the tick,
                                // because the break leaves the mode switch.
                                if (this.tryPass()) {
                                    break;
                                }
                            }

                            Player player = this.ball.owner;
                            if (player == null) {
                                // A loose ball restarts the press timing, so the next owner is
                                // pressed from time band 0.
                                this.ticks = 0;
                                this.runToBall(0.9F + this.team.randomRange(0.0F, 0.1F));
                                // A slide tackle is tried only within 300 units, above speed 15,
                                // with the ball at height 185 or lower, and when this player is
                                // not the pass receiver. A failed tackle falls through to the pass
                                // check.
                                if (this.distance < 300.0F && this.speed > 15.0F && this.ball.posY <= 185.0F
                                        && this.ball.passReceiver != this && chance(5 + (int)this.team.randomRange(-50.0F, 50.0F), 1000) && this.trySlideTackle()) {
                                    return;
                                }

                                // While a pass is pending, 20% of ticks plan an attack when
                                // canRetreat allows it.
                                if (this.ball.passPending && chance(200, 1000) && this.canRetreat()) {
                                    this.tryPlanAttack(this.attackPlan, 0.0F, 0.0F);
                                }
                            } else if (player.mode == 2) {
                                this.moveToward(0.8F, 0);
                            } else {
                                // Otherwise the press action comes from bandTable by level, depth
                                // band and time band. The cooldown is set to 150 on every such
                                // tick.
                                ++this.ticks;
                                this.setCooldown(150);
                                // Example: after 45 ticks timeBand is 2, and with team.depth 250
                                // depthBand is 2, so the action is bandTable[level][2][2].
                                int timeBand = this.ticks / 20;
                                if (timeBand > 7) {
                                    timeBand = 7;
                                }

                                int depthBand = this.team.depth / 100;
                                if (depthBand > 3) {
                                    depthBand = 3;
                                }

                                byte action = bandTable[this.team.level][depthBand][timeBand];
                                // The increment comes before the change test, so a new band starts
                                // at weight 0 and each repeat then adds 1.
                                this.bandWeights[action] += 1.0F;
                                if (action != this.lastBand) {
                                    this.bandWeights[action] = 0.0F;
                                }

                                this.lastBand = action;
                                float pace = 0.65F;
                                // Band 0 moves to a point 200 units ahead along team.direction.
                                // Band 3 and any other value use a fixed pace of 1.2. Bands 1 and
                                // 2 fall through to the weighted pace below.
                                switch (action) {
                                    case 0:
                                        this.moveTo(1.1F, this.ball.posX, this.ball.posZ + 200.0F * this.team.direction, false, false, 0);
                                        return;
                                    case 1:
                                        break;
                                    case 2:
                                        pace += 0.15F;
                                        break;
                                    default:
                                        this.pressCarrier(1.2F);
                                        return;
                                }

                                // Repeating the same band gradually raises the pace
                                float weight = this.bandWeights[action];
                                // The cap limits the pace bonus to 0.2.
                                if (weight > 100.0F) {
                                    weight = 100.0F;
                                }

                                // Example: band 2 repeated 50 times gives 0.65 + 0.15 + 0.2 * 0.5
                                // = 0.9; band 1 at the cap gives 0.85.
                                this.pressCarrier(pace + 0.2F * (weight / 100.0F));
                            }

                            return;
                        case 1:
                            if (this.team.userControlled) {
                                // The OR keeps acted set once any attack succeeds.
                                this.acted |= this.tryAttack();
                            }

                            // acted is cleared only on entering state 3, so after an action the
                            // rest of this branch is skipped until the state changes.
                            if (!this.acted) {
                                // While build-up passes remain, the player aims at -90 degrees and
                                // plays the ball on 20% of ticks.
                                if (this.team.buildUpPasses > 0) {
                                    this.aimBody(0.6F, -90.0F);
                                    if (chance(200, 1000)) {
                                        this.playBall();
                                        if (this.acted) {
                                            // A build-up pass is consumed only when playBall reports
                                            // that an action happened.
                                            --this.team.buildUpPasses;
                                        }
                                    }

                                    return;
                                }

                                if (this.shouldMelee()) {
                                    // For a user-controlled team with no build-up passes, level 4
                                    // moves forward and every other level aims at 90 degrees.
                                    if (this.team.userControlled && this.team.buildUpPasses == 0) {
                                        switch (this.team.level) {
                                            case 4:
                                                this.moveForward(0.8F);
                                                return;
                                        }

                                        this.aimBody(1.0F, 90.0F);
                                        return;
                                    }

                                    float aim = this.getAimAngle();
                                    // Angle difference between the body and the aim direction; 110
                                    // degrees is the limit for firing type 1.
                                    float reach = absDiff(this.bodyAngle, aim);
                                    // Level 4 fires type 1 on 12% of ticks within reach, otherwise
                                    // passes on 8% when a target exists, otherwise moves forward
                                    // and shows message 51.
                                    if (this.team.level == 4) {
                                        if (reach < 110.0F && chance(120, 1000)) {
                                            this.acted = this.tryFire(1);
                                            return;
                                        }

                                        if (this.passTarget != null && chance(80, 1000)) {
                                            this.acted = this.tryFire(0);
                                            this.clearPending();
                                            return;
                                        }

                                        this.moveForward(0.8F);
                                        this.hud.showText(format(51, this.profile.name));
                                        return;
                                    }

                                    // Levels other than 4 are less direct: 2% for type 1 and 12%
                                    // for a pass, otherwise they aim and show message 52.
                                    if (reach < 110.0F && chance(20, 1000)) {
                                        this.acted = this.tryFire(1);
                                        return;
                                    }

                                    if (this.passTarget != null && chance(120, 1000)) {
                                        this.acted = this.tryFire(0);
                                        this.clearPending();
                                        return;
                                    }

                                    this.aimBody(1.0F, 90.0F);
                                    this.hud.showText(format(52, this.profile.name));
                                    return;
                                }

                                if (this.isInLane()) {
                                    if (this.team.userControlled && this.team.buildUpPasses == 0) {
                                        this.moveForward(1.0F);
                                        return;
                                    }

                                    if (this.isInside()) {
                                        // Example: posX 300 and posZ -3616 give edgeZ 400 and dist
                                        // 500, under 800, so the player fires. posX 0 and posZ
                                        // 2816 give edgeZ 1200 and dist 1200, so the chance is 800
                                        // out of 12000.
                                        float edgeZ = 4016.0F - Math.abs(this.posZ);
                                        float dist = (float)Math.sqrt(this.posX * this.posX + edgeZ * edgeZ);
                                        if (dist < 800.0F || chance((int)(2000.0F - dist), 12000)) {
                                            // Fires type 0 on 30% of ticks when canDodge allows
                                            // it; otherwise fires type 1.
                                            if (this.canDodge() && chance(300, 1000)) {
                                                this.acted = this.tryFire(0);
                                                return;
                                            }

                                            this.acted = this.tryFire(1);
                                            return;
                                        }
                                    }

                                    // Outside the inside zone, or when its roll fails, the player
                                    // passes on 6% of ticks if a target exists.
                                    if (this.passTarget != null && chance(60, 1000)) {
                                        this.acted = this.tryFire(0);
                                        this.clearPending();
                                        return;
                                    }

                                    this.moveForward(1.0F);
                                    this.hud.showText(format(51, this.profile.name), 1, 20);
                                    return;
                                }

                                // profile.position must be 1 to 3 here, or the inline arrays throw an
                                // out-of-bounds exception.
                                int tier = this.profile.position - 1;
                                float aggression = (new float[]{0.7F, 0.7F, 0.8F})[tier];
                                int pressChance = (new int[]{50, 50, 40})[tier];
                                int holdChance = (new int[]{150, 130, 100})[tier];
                                // The value from aimBody gates playBall: when it is negative, only
                                // a possession count above the position's frame limit plays the
                                // ball.
                                float caution = this.aimBody(aggression, 90.0F);
                                // Example: for position 3 the inline arrays give aggression 0.8, a
                                // 40-in-1000 press roll and a 100-in-1000 hold roll, the hold roll
                                // being used only below the position's minimum angle.
                                if (this.possessionTicks > Player.frameLimits[this.profile.position] || caution >= 0.0F && (chance(pressChance, 1000) || caution < Player.minAngles[this.profile.position] && chance(holdChance, 1000))) {
                                    this.playBall();
                                }
                                return;
                            }

                        default:
                    }
                default:
            }
        }
    }

    /**
     * Faces the target at the given speed, then within 300 units may dash, or may react to a
     * player less than 80 units away (80 squared is 6400). Assumes ball.owner is non-null
     * whenever distance is in range.
     */
    private void pressCarrier(float speed) {
        this.runToBall(speed);
        if (this.distance >= 0.0F && this.distance < 300.0F) {
            Player target = this.ball.owner;
            // A slide-tackle roll returns whether or not the tackle succeeds, skipping the
            // close-range checks.
            if (this.speed > 15.0F && this.ball.posY <= 185.0F && chance(5 + randomBias(), 1000)) {
                this.trySlideTackle();
                return;
            }

            // Owners in row 0 are never tackled or fled from here.
            if (target.row != 0) {
                float deltaX = target.posX - this.posX;
                float deltaZ = target.posZ - this.posZ;
                if (deltaX * deltaX + deltaZ * deltaZ < 6400.0F) {
                    if (target.shieldTicks <= 0) {
                        int duration;
                        // An unshielded target is tackled on 14% of ticks for 6 plus randomInt(6),
                        // scaled by the level's speedScale and truncated, with a 5000 cooldown.
                        if (chance(140, 1000)) {
                            duration = (int)((6 + randomInt(6)) * Player.speedScale[this.team.level]);
                            this.startTackle(duration * 33 / 33);
                            this.setCooldown(5000);
                        } else if (chance(45, 1000)) {
                            this.tryFlee();
                        }
                    } else {
                        // With shield ticks left, the tackle lasts the target's shieldTicks scaled by the
                        // level's speed factor.
                        this.startTackle((int)(target.shieldTicks * Player.speedScale[this.team.level]));
                        this.setCooldown(2500);
                    }
                }
            }
        }

    }

    /**
     * State 4. Beyond 170 units the player walks to the ball; closer in, it settles.
     */
    public final void updateRetreat() {
        this.setState(4);
        if (this.stunTimer <= 0) {
            if (this.distance > 170.0F) {
                this.moveTo(0.8F, this.ball.posX, this.ball.posZ, false, true, 0);
            } else {
                this.settle();
                // The locked target is dropped once the distance exceeds maxRange.
                if (this.distance > this.maxRange) {
                    this.lockedTarget = null;
                }
            }
        }

    }

    /**
     * State 5; the player only settles, and only while not stunned.
     */
    public final void updateIdle() {
        this.setState(5);
        if (this.stunTimer <= 0) {
            this.settle();
        }

    }

    /**
     * Runs without setState and without a stun check, so it can be called in any state.
     */
    public final void updateShield() {
        // The bonus is re-rolled at most every 10 ticks of the clock
        if (this.nextCheck < this.frameTicks) {
            // Bonus applies only with no build-up passes left and within 875 units of centre on X.
            if (this.team.buildUpPasses == 0 && Math.abs(this.posX) < 875.0F && chance(thresholds[this.team.level], 1000)) {
                this.bonus = 10.0F;
            } else {
                this.bonus = 0.0F;
            }

            // Example: a roll at frameTicks 100 sets nextCheck to 110, so the next roll happens at
            // frameTicks 111 or later.
            this.nextCheck = this.frameTicks + 10;
        }

        // The receiver is chosen again on every call using the bonus from the last roll.
        this.passTarget = this.team.pickReceiver(this, this.bonus);
    }

    /**
     * State 0. In phase 0, positions 1 to 3 move toward their spot, and level-0 guards in
     * positions 1 and 2 may press an owned ball; other positions do nothing.
     */
    public final void updateGuard() {
        this.setState(0);
        if (this.stunTimer <= 0) {
            switch (this.phase) {
                case 0:
                    switch (this.profile.position) {
                        case 1:
                        case 2:
                            // This dodging logic runs only at team level 0 and only while someone
                            // owns the ball.
                            if (this.team.level == 0 && this.ball.owner != null) {
                                // 22500 is 150 squared, the radius at which pressing starts.
                                if (!this.dodging) {
                                    this.moveToward(1.0F, 0);
                                    if (this.distance < 800.0F && this.distanceSqToTarget() < 22500.0F) {
                                        this.dodging = true;
                                    }
                                } else if (this.distance < 800.0F && this.distanceSqToTarget() < 160000.0F) {
                                    this.pressCarrier(1.0F);
                                } else {
                                    this.moveToward(1.0F, 0);
                                    this.dodging = false;
                                }

                                return;
                            } else {
                                this.moveToward(1.0F, 0);
                                return;
                            }
                        // Position 3 always only moves toward its spot.
                        case 3:
                            this.moveToward(1.0F, 0);
                        default:
                            return;
                    }
                default:
            }
        }
    }

    /**
     * State 1. The phase is checked before the stun timer, and the switch on phase is entered even
     * while stunned.
     */
    public final void updatePatrol() {
        this.setState(1);
        switch (this.phase) {
            case 0:
                if (this.stunTimer <= 0) {
                    // An attack plan is tried only while a pass is pending, team.stance is 1 and
                    // passable[row][15] is set.
                    if (this.ball.passPending && this.team.stance == 1) {
                        if (this.passable[this.row][15]) {
                            planAttack: {
                                if (this.isInLane()) {
                                    // Distance to a point 3470 units along Z on the side opposite
                                    // team.direction. The attack chance is (600 - dist) out of 800
                                    // and falls to zero from 600 units.
                                    float deltaZ = this.posZ - 3470.0F * -this.team.direction;
                                    float dist = (float)Math.sqrt(this.posX * this.posX + deltaZ * deltaZ);
                                    if (!chance((int)(600.0F - dist), 800)) {
                                        break planAttack;
                                    }
                                } else if (!chance(300, 1000) || !this.isClear()) {
                                    break planAttack;
                                }

                                // When a roll passes, the player runs at full speed to the ball
                                // and plans the attack, skipping the position move.
                                this.runToBall(1.0F);
                                this.tryPlanAttack(this.attackPlan, 0.0F, 0.0F);
                                return;
                            }
                        }
                    }

                    // Otherwise each position moves toward its spot at its own speed; positions
                    // outside 1 to 3 stand still.
                    switch (this.profile.position) {
                        case 1:
                            this.moveToward(0.7F, 0);
                            return;
                        case 2:
                            this.moveToward(0.8F, 0);
                            return;
                        case 3:
                            this.moveToward(0.9F, 0);
                        default:
                            return;
                    }
                }
            default:
        }
    }

    /**
     * Shoots, passes or repositions, choosing by position and level; positions outside 1 to 3 do
     * nothing.
     */
    private void playBall() {
        // With the user in control and no build-up passes left it only repositions, choosing how by level. Levels
        // above 4 do nothing here.
        if (this.team.userControlled && this.team.buildUpPasses == 0) {
            switch (this.team.level) {
                case 0:
                    this.aimBody(0.75F, 90.0F);
                    break;
                case 1:
                case 2:
                    this.aimBody(0.7F, 90.0F);
                    break;
                case 3:
                case 4:
                    this.moveForward(0.9F);
                    break;
            }
        } else {
            switch (this.profile.position) {
                case 1:
                    // Only level 0 takes this roll of 20 plus a random shift of up to 80 either
                    // way, out of 1000, and it shows message 54 before firing type 2.
                    if (this.team.level < 1 && chance(20 + (int)this.team.randomRange(-80.0F, 80.0F), 1000)) {
                        this.hud.showText(format(54, this.profile.name), 1, 15);
                        this.acted = this.tryFire(2);
                    } else if (this.passTarget != null) {
                        this.acted = this.tryFire(0);
                        this.clearPending();
                    } else if (this.team.level <= 1 && chance(70, 1000)) {
                        this.acted = this.tryFire(2);
                    } else {
                        this.aimBody(0.75F, 90.0F);
                        this.hud.showText(format(53, this.profile.name));
                    }
                    break;
                case 2:
                    if (this.passTarget != null) {
                        this.acted = this.tryFire(0);
                        this.clearPending();
                    } else {
                        this.aimBody(0.7F, 90.0F);
                        this.hud.showText(format(53, this.profile.name));
                    }
                    break;
                case 3:
                    if (this.passTarget != null) {
                        this.acted = this.tryFire(0);
                        this.clearPending();
                    } else {
                        this.aimBody(0.9F, 90.0F);
                        this.hud.showText(format(53, this.profile.name));
                    }
                    break;
            }
        }
    }

    /**
     * Does nothing when the state is unchanged. On leaving state 3 it calls exitState; on entering
     * state 3 it clears ticks, all four band weights and acted, then falls through to store the
     * new state.
     */
    private void setState(int newState) {
        if (this.state != newState) {
            switch (this.state) {
                case 3:
                    this.exitState();
                default:
            }

            switch (newState) {
                case 3:
                    this.ticks = 0;
                    this.bandWeights[3] = 0.0F;
                    this.bandWeights[2] = 0.0F;
                    this.bandWeights[1] = 0.0F;
                    this.bandWeights[0] = 0.0F;
                    this.acted = false;
                default:
                    this.state = newState;
            }
        }
    }

    static {
        // Index is team.level, 0 to 4.
        thresholds = new int[]{100, 400, 700, 100, 0};
    }
}
