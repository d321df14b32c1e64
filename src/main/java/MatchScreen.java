/*
 * Runs one football match, or a one-team training session. setup or setupTraining stores the
 * parameters, then load builds the world, teams, ball, camera and HUD and enters the first timed
 * state. After that, onTick drives the pause menu, the lineup table, the phase machine and the
 * per-frame simulation. Phases step through the pre-match presentation, the first half, the break,
 * the second half and full time, while state holds the current restart and ends when frameTicks
 * reaches nextStateTick. Player and ball events pass through interruptPlay or onBallOut into
 * stopPlay and changeState, each stoppage adds to stoppageWeight (turned into added minutes at 45
 * and 90), and lineup edits queued by trySwap are applied once play has stopped.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MatchScreen extends GameScreen2 {

    /**
     * Low 16 bits of the value last passed to changeState: -1 while play runs (set by beginPlay),
     * and 2 to 10 for the timed restart and presentation states that onTick ends when
     * nextStateTick is reached.
     */
    int state;
    /**
     * High bits of that same value: 0, 65536 or 131072. While it is nonzero the queued
     * substitutions wait, and either card value turns the camera to the offender.
     */
    int stateFlags;
    /**
     * frameTicks value at which the current timed state expires. onTick compares it with ==, so it
     * must lie ahead of frameTicks when set; closePauseMenu pushes it back by the length of the
     * pause.
     */
    int nextStateTick;
    /**
     * Per-tick drift of the presentation camera, +8 or -8. It is added to posX and subtracted from
     * posZ, so the camera slides diagonally.
     */
    private float cameraSpeed;
    /**
     * Set when the user's team gets a red card. It makes the first pause-menu entry unselectable
     * and is cleared by beginPlay and resumePlay.
     */
    private boolean squadLocked;
    /**
     * Ticks of live play counted by tickTimers since the current half began. It is zeroed when a
     * half kicks off, and matchMinute is derived from it.
     */
    float tickAccumulator;
    /**
     * Passed to userTeam.configure during load; setupTraining sets it to 0.
     */
    private int halfTimeTicks;
    ItemScreen world;
    OptionsScreen scene;
    CameraFollower camera;
    Hud hud;
    LevelScene pitch;
    public Player offender;
    public Player ballTarget;
    Ball ball;
    Player dribbleTarget;
    Player scorer;
    public boolean substituting;
    public boolean ballPlaced;
    /**
     * Squad order as edited in the lineup table: row i shows squad index playOrder[i], and rows
     * below onFieldCount are on the pitch.
     */
    int[] playOrder;
    /**
     * Order the team actually has. trySwap compares playOrder against it to find what changed, and
     * copyOrder makes the two equal.
     */
    private int[] currentOrder;
    /**
     * Number of (slot, from) pairs waiting in subQueue, each a bench player coming on. trySwap
     * caps it at 3 minus the substitutions already made.
     */
    int pendingSubs;
    /**
     * Number of (slot, from) pairs in conflictPairs, each an exchange between two on-field
     * positions, applied by undoConflicts.
     */
    private int conflictCount;
    private Vector subQueue;
    private Vector conflictPairs;
    /**
     * Rows below this count can be clicked. It starts at the squad size, and each moveToEnd call
     * lowers it by one.
     */
    private int selectableCount;
    /**
     * Minute shown by the match clock, recomputed by tickTimers from tickAccumulator; phases 0 and
     * 19 set it to 0 and 45.
     */
    int matchMinute;
    /**
     * Minute at which the added time of the current half runs out. It is set at minute 45 or 90
     * and raised by one for each penalty-area incident passed to interruptPlay.
     */
    private int minuteTarget;
    /**
     * Restart spot set by interruptPlay and onBallOut; ballY holds the z coordinate.
     */
    public float ballX;
    public float ballY;
    /**
     * Number of wall players chosen by setupFreeKick, from 0 to 5.
     */
    int wallSize;
    /**
     * Kind and card flags of the pending restart, built in interruptPlay. The low 16 bits are the
     * restart state, and onRestartKick reads them.
     */
    private int restartFlags;
    private int homeTeamIndex;
    private int awayTeamIndex;
    /**
     * Nonzero makes teams[1] the user's team. When it is 0 the away data gets the random formation
     * in load; otherwise the home data does.
     */
    private int kickoffSide;
    /**
     * Passed as the first Team constructor argument for teams[1].
     */
    private int awayTeamId;
    /**
     * Sets Player.timeScale to 1 / tempo and ticksPerMinute to tempo * 60000 / 2970 in integer
     * arithmetic.
     */
    private int tempo;
    /**
     * Passed to pitch.loadLevel.
     */
    private int seed;
    /**
     * Side that takes the next kickoff: 0 from phase 0, 1 from phase 19, and side ^ 1 after state
     * 8.
     */
    private int lastSide;
    /**
     * Phase that a confirm press jumps to during presentation phases; at phases 10 and 21 play
     * resumes at returnPhase + 1.
     */
    private int returnPhase;
    /**
     * Index into the table of disabled leading pause-menu entries: 0 in a match with a user team,
     * 1 otherwise, 2 from full time on.
     */
    private int menuMode;
    /**
     * Match phase. 0 to 10 lead up to kickoff, 11 and 12 are the first half, 13 to 21 the break
     * and second-half intro, 22 and 23 the second half, 24 to 31 full time, and 33 training.
     */
    int phase;
    private boolean paused;
    /**
     * True while the clock runs and teams think. stopPlay clears it; beginPlay and resumePlay set
     * it.
     */
    public boolean running;
    /**
     * Equals 1 / ticksPerMinute, so matchMinute is tickAccumulator * minutesPerTick. Both values
     * are set in load for matches only.
     */
    private float minutesPerTick;
    private float ticksPerMinute;
    /**
     * Side index of each team, starting {1, 0}. flipSides toggles both at the second-half setup,
     * and onBallOut passes one of them as the side for edge-4 and edge-5 restarts.
     */
    private int[] sideIndices = new int[2];
    /**
     * Panel drawn over the pitch by updateAll, or null.
     */
    private TileGrid dialog;
    /**
     * Static y of the formation board drawn in updateAll; each opening of the board adds the
     * dialog's originY to it.
     */
    public static int boardY;
    Team[] teams;
    Team userTeam;
    /**
     * Player put into mode 5 by setTarget and released by releaseTarget.
     */
    private Player targetSprite;

    // Percent chance that a late challenge goes unpunished, by challenge kind
    private static final int[] reactionChances = {
        60, 30, 0
    };
    /**
     * Set by onRestartKick when the restart being taken is kind 3. While it is set, an edge-4 or
     * edge-5 exit by the matching side becomes restart 6 in onBallOut.
     */
    private boolean indirectShot;
    /**
     * Set when a restart kick is taken; onBallReceived uses it to catch the kicker touching the
     * ball again first.
     */
    private boolean restartTaken;
    /**
     * Camera target saved while substitutions run; nextSubstitution restores it when the queue is
     * empty.
     */
    Vector3 savedCameraTarget;
    /**
     * Sum of stoppage weights in the current half; takeAddedTime turns it into minutes and zeroes
     * it.
     */
    private int stoppageWeight;

    /**
     * Stores the match parameters for load, which must run after it. Phase 0 makes load's
     * changeState(10, 0) start the pre-match presentation. Player.timeScale is 1 / tempo, so tempo
     * 2 gives 0.5.
     */
    public final void setup(int homeTeamIndex, int awayTeamIndex, int kickoffSide, int awayTeamId, int halfTimeTicks, int tempo, int seed) {
        this.homeTeamIndex = homeTeamIndex;
        this.awayTeamIndex = awayTeamIndex;
        this.kickoffSide = kickoffSide;
        this.awayTeamId = awayTeamId;
        this.tempo = tempo;
        this.paused = false;
        this.halfTimeTicks = halfTimeTicks;
        this.seed = seed;
        Player.timeScale = 1.0F / (float) tempo;
        this.phase = 0;
    }

    /**
     * Only the home team is used. With phase 33, load builds a single team and skips the away
     * data, flag images and clock rate, and timeScale is fixed at 0.5 whatever the tempo.
     */
    public final void setupTraining(int homeTeamIndex, int seed) {
        this.homeTeamIndex = homeTeamIndex;
        this.halfTimeTicks = 0;
        this.kickoffSide = 0;
        this.seed = seed;
        this.paused = false;
        Player.timeScale = 0.5F;
        // Phase 33 is training: one team, no match clock, no key skipping.
        this.phase = 33;
    }

    /**
     * Phase 24 makes stopPlay's changeState(10, 0) run the full-time case, which sets menuMode 2
     * and returnPhase 31.
     */
    public final void startFullTime() {
        this.phase = 24;
        this.stopPlay(10, 0);
    }

    // Random goal counts for two teams, weighted by their ratings (the first gets a home bonus)
    public static void simulateGoals(int firstTeam, int secondTeam, ListModel firstStats, ListModel secondStats) {
        // Example: a first-team rating of 275 gives 275 * 110 / 100 = 302, minus 175 is 127,
        // divided by 15 is 8, so goals are the larger of two randomInt(8) draws. Ratings up to 172
        // for the first team, or up to 189 for the second, give range 0.
        int firstRange = Math.max((dataStore.teams[firstTeam].rating() * 110 / 100 - 175) / 15, 0);
        int secondRange = Math.max((dataStore.teams[secondTeam].rating() - 175) / 15, 0);
        // Taking the larger of two draws pushes the count upward compared with a single draw.
        firstStats.goals = Math.max(randomInt(firstRange), randomInt(firstRange));
        secondStats.goals = Math.max(randomInt(secondRange), randomInt(secondRange));
    }

    /**
     * Called from load. Both orders start as the identity (0, 1, 2 and so on for each squad
     * member), every row is selectable, and no changes are queued.
     */
    private void initSquadOrder() {
        this.pendingSubs = 0;
        this.conflictCount = 0;
        this.subQueue = new Vector();
        this.conflictPairs = new Vector();
        this.selectableCount = dataStore.squadSize;
        this.currentOrder = new int[this.selectableCount];
        this.playOrder = new int[this.selectableCount];
        for (int i = 0; i < this.selectableCount; i++) {
            this.playOrder[i] = i;
        }
        this.copyOrder();
    }

    // Apply the rearrangement; roll back and return false if too many
    // players would come on from the bench.
    private boolean trySwap(int first, int second) {
        // The edited order changes first. Both queues are then rebuilt from scratch by comparing
        // each on-field slot with currentOrder; rows from onFieldCount onward are not checked.
        swap(this.playOrder, first, second);
        this.pendingSubs = 0;
        this.conflictCount = 0;
        this.subQueue.removeAllElements();
        this.conflictPairs.removeAllElements();

        for (int slot = 0; slot < this.userTeam.onFieldCount; slot++) {
            if (this.currentOrder[slot] != this.playOrder[slot]) {
                // Check if this displacement is already recorded as a conflict
                boolean recorded = false;
                int from;
                // A player already on the pitch in currentOrder makes this a position change;
                // anyone else comes from the bench and counts against the substitution limit.
                if ((from = indexOf(this.currentOrder, this.playOrder[slot])) < this.userTeam.onFieldCount) {
                    final int size = this.conflictPairs.size();
                    // Pairs are stored as (slot, from), so finding (from, slot) means the reverse
                    // half of the same exchange. Example: swapping on-field rows 2 and 5 records
                    // (2, 5) at slot 2; at slot 5 it finds that pair, so conflictCount stays 1.
                    for (int i = 0; i < size; i += 2) {
                        if (((Integer) this.conflictPairs.elementAt(i)).intValue() == from && ((Integer) this.conflictPairs.elementAt(i + 1)).intValue() == slot) {
                            recorded = true;
                            break;
                        }
                    }
                    if (!recorded) {
                        ++this.conflictCount;
                        this.conflictPairs.addElement(new Integer(slot));
                        this.conflictPairs.addElement(new Integer(from));
                    }
                } else {
                    // Example: with 1 substitution made the limit is 2, so a third bench player
                    // coming on is refused.
                    final int limit = 3 - this.userTeam.stats.substitutions;
                    if (this.pendingSubs < limit) {
                        ++this.pendingSubs;
                        this.subQueue.addElement(new Integer(slot));
                        this.subQueue.addElement(new Integer(from));
                    } else {
                        // Revert and abort
                        this.trySwap(first, second);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    // Move array element at index to the end, shifting the rest up,
    // and take it out of the selectable players.
    public final void moveToEnd(int index) {
        // Example: playOrder {0, 1, 2, 3} with index 1 becomes {0, 2, 3, 1}. copyOrder then makes
        // currentOrder match, so no difference between the two orders survives the call.
        final int length = this.playOrder.length;
        final int moved = this.playOrder[index];
        System.arraycopy(this.playOrder, index + 1, this.playOrder, index, length - index - 1);
        this.playOrder[length - 1] = moved;
        this.copyOrder();
        // The moved entry now sits at or past selectableCount, so row clicks (which must be below
        // selectableCount) can no longer reach it.
        --this.selectableCount;
    }

    /**
     * After this, trySwap sees no change in any slot until the next edit.
     */
    private void copyOrder() {
        System.arraycopy(this.playOrder, 0, this.currentOrder, 0, this.playOrder.length);
    }

    /**
     * Pairs are walked from the last backwards, so removing both halves at i leaves earlier pairs
     * at their indices. A pair touching the ball carrier's index stays queued, and onTick calls
     * this again each tick until conflictCount reaches 0. Example: with conflictCount 2, i starts
     * at (2 - 1) << 1 = 2, then 0.
     */
    private void undoConflicts() {
        // Apply the recorded swaps, except those involving the ball carrier
        int carrierIndex = -1;
        Player carrier;
        if ((carrier = this.userTeam.ballCarrier) != null) {
            carrierIndex = carrier.index;
        }
        for (int i = this.conflictCount - 1 << 1; i >= 0; i -= 2) {
            int first = (Integer) this.conflictPairs.elementAt(i);
            int second = (Integer) this.conflictPairs.elementAt(i + 1);
            if (carrierIndex != first && carrierIndex != second) {
                this.userTeam.swapPlayers(first, second);
                swap(this.currentOrder, first, second);
                --this.conflictCount;
                // Removing at i twice deletes the slot and then its partner, because the second
                // element shifts down into i.
                this.conflictPairs.removeElementAt(i);
                this.conflictPairs.removeElementAt(i);
            }
        }
    }

    /**
     * Repoints each match reference held here and in userTeam from oldPlayer to newPlayer. The
     * ball's owner and last touch are cleared instead of repointed, and Player.refreshAll runs
     * once at the end.
     */
    public final void replaceBallRefs(Player oldPlayer, Player newPlayer) {
        if (this.offender == oldPlayer) {
            this.offender = newPlayer;
        }
        if (this.ballTarget == oldPlayer) {
            this.ballTarget = newPlayer;
        }
        if (this.dribbleTarget == oldPlayer) {
            this.dribbleTarget = newPlayer;
        }
        if (this.userTeam.ballCarrier == oldPlayer) {
            this.userTeam.ballCarrier = newPlayer;
        }
        if (this.userTeam.lastCarrier == oldPlayer) {
            this.userTeam.lastCarrier = newPlayer;
        }
        if (this.scorer == oldPlayer) {
            this.scorer = newPlayer;
        }
        if (this.ball.owner == oldPlayer) {
            this.ball.owner = null;
        }
        if (this.ball.lastTouch == oldPlayer) {
            this.ball.lastTouch = null;
        }
        Player.refreshAll();
    }

    // Dequeue one queued change and execute it.
    // If the queue is exhausted, restore the camera and the view.
    public final void nextSubstitution(boolean immediate) {
        // The post-decrement also runs when the queue is empty, leaving pendingSubs at -1. Every
        // test of it in this class checks > 0 or < 1, and trySwap sets it back to 0.
        if (this.pendingSubs-- > 0) {
            // Each entry is a (slot, from) pair. Only slot is passed to substitute, but both
            // elements are dropped.
            final int slot = (Integer) this.subQueue.elementAt(0);
            this.subQueue.removeElementAt(0);
            this.subQueue.removeElementAt(0);
            this.userTeam.substitute(slot, immediate);
        } else {
            // Queue exhausted: clear the substitution flags, give the camera its saved target back
            // and return the HUD to mode 0.
            this.substituting = false;
            this.ballPlaced = false;
            this.camera.setTarget(this.savedCameraTarget);
            // With immediate, resetCamera snaps the camera onto the restored target at once.
            if (immediate) {
                this.resetCamera();
            }
            this.savedCameraTarget = null;
            this.requestRedraw();
            --this.frameTicks;
            this.userTeam.refreshLineup();
            this.hud.setMode(0);
        }
    }

    /**
     * Sets the camera's pitch bounds and follow parameters; load calls it with null, and state 9
     * calls it with the ball.
     */
    private void setupCamera(Vector3 target) {
        CameraFollower camera;
        (camera = this.camera).minX = -2600.0F;
        camera.minZ = -4300.0F;
        camera.maxX = 1700.0F;
        camera.maxZ = 3400.0F;
        camera.smoothing = 9.0F;
        camera.maxStep = 120.0F;
        camera.followDelay = 10;
        camera.setTarget(target);
    }

    public final void onTick() {
        // Kind 0 is answered with the pause menu's four choices below; kind 1 is the formation
        // board that updateAll draws.
        if (this.tactics != null) {
            switch (this.tactics.kind) {
                case 0:
                    switch (this.tactics.handleInput()) {
                        // First choice: replace the menu with the lineup table built from
                        // playOrder.
                        case 0: {
                            this.clearScene();
                            freeImages(7, 7);
                            System.gc();

                            TileMap.createStrip(defaultFont.getLineHeight(), defaultFont.getLineHeight(), highlightColors, shadowColors);
                            this.cursorIndex = -1;
                            this.scrollPane = new TileMap(this);

                            // Row colours: players on the pitch, the bench, and the rest
                            final int[] colors;
                            // Rows below onFieldCount are on the pitch, rows up to selectableCount are
                            // the bench, and the remaining rows can no longer be chosen.
                            final int squadSize = (colors = new int[dataStore.squadSize]).length;
                            TileMap.fill(colors, 6, 0, this.userTeam.onFieldCount);
                            TileMap.fill(colors, 10, this.userTeam.onFieldCount, this.selectableCount);
                            TileMap.fill(colors, 14, this.selectableCount, squadSize);
                            this.scrollPane.load(dataStore.buildRows(dataStore.selectedTeam, true, this.playOrder), new byte[][]{getText(23), getText(24), getText(25)}, new int[]{2, (dataStore.maxNameWidth(dataStore.selectedTeam) >> 1) + 2, 2}, new int[]{24, 20, 20}, null, colors);

                            // Size the table dialog to its contents
                            final int width = Math.min(this.scrollPane.contentWidth + 14 + 14, 108);
                            final int x = screenWidth - width >> 1;
                            final int y = screenHeight - 102 >> 1;
                            this.setBounds(x, y, width, 102);

                            // Uses the same box as setBounds; the pane is then inset 14 on each
                            // side and 27 from the top.
                            this.dialog = new TileGrid(x, y, width, 102, getText(8), (width << 3) / 10, -15986130, -14719219, 14, 27, width - 14 - 14, 67);
                            this.scrollPane.setBounds(this.left + 14, this.top + 27, this.width - 14 - 14, this.height - 27 - 8);
                            this.scrollPane.updateLayout();
                            this.scrollPane.selectRow(0);
                            break;
                        }
                        // Second choice: open the formation board. Its selection reaches
                        // handleItem, which stores and applies the chosen formation.
                        case 1:
                            this.clearScene();
                            freeImages(12, 12);
                            System.gc();
                            this.loadImages(13, 14);
                            this.openPanel(7);
                            boardY += this.dialog.originY;
                            this.createTactics(1, 34, boardY, -3);
                            break;
                        // The third choice resumes play. The fourth ends the match with outcome 1
                        // and returns before the simulation runs this tick.
                        case 2:
                            closePauseMenu();
                            break;
                        case 3:
                            closePauseMenu();
                            this.scene.outcome = 1;
                            restoreSelection();
                            return;
                        default:
                            break;
                    }
                    break;
                case 1:
                    // On the formation board any non-negative result closes the menu.
                    if (this.tactics.handleInput() >= 0) {
                        closePauseMenu();
                    }
                    break;
                default:
                    break;
            }
        }

        // Row click for swap; locked while changes are still pending
        if (this.scrollPane != null) {
            final int row;
            // A click needs a row below selectableCount and no queued substitutions or on-field
            // changes.
            if ((row = this.scrollPane.handleInput()) >= 0 && row < this.selectableCount && this.pendingSubs < 1 && this.conflictCount < 1) {
                // Two-click swap: the first click marks a row, and the second tries to exchange it
                // with the marked one.
                if (this.cursorIndex >= 0) {
                    final int first;
                    final int second;
                    // swapAllowed is indexed by the two players' positions. When it forbids the
                    // pair the click does nothing and the first row stays marked.
                    if (swapAllowed[this.userTeam.club.getPlayer(first = this.playOrder[this.cursorIndex]).position][this.userTeam.club.getPlayer(second = this.playOrder[row]).position]) {
                        if (this.cursorIndex != row) {
                            // Sent-off players cannot be moved, and trySwap may refuse the change;
                            // in either case the marked row stays marked.
                            if (!this.userTeam.stats.isSentOff(first) && !this.userTeam.stats.isSentOff(second) && this.trySwap(this.cursorIndex, row)) {
                                this.scrollPane.swapRows(this.cursorIndex, row);
                                this.scrollPane.selectRow(row);
                                this.scrollPane.unhighlightRow(this.cursorIndex);
                                this.cursorIndex = -1;
                            }
                        } else {
                            // Clicking the same row deselects it
                            this.scrollPane.unhighlightRow(this.cursorIndex);
                            this.cursorIndex = -1;
                        }
                    }
                } else {
                    this.cursorIndex = row;
                    this.scrollPane.highlightRow(this.cursorIndex);
                }
            }
        }

        // Pause toggle
        if (GameState.softKey1Pressed) {
            GameState.softKey1Pressed = false;
            // The assignment flips paused, and the new value picks which action runs.
            if (this.paused = !this.paused) {
                this.openPauseMenu();
            } else {
                this.closePauseMenu();
            }
        }

        if (!this.paused) {
            // Training keeps no match clock.
            if (this.phase != 33) {
                tickTimers();
            }

            // Presentation phases drift the camera and then fall through into the confirm check;
            // the second group of phases uses only the check.
            switch (this.phase) {
                case 0:
                case 1:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                    this.camera.posX += this.cameraSpeed;
                    this.camera.posZ -= this.cameraSpeed;
                    this.camera.saveState();
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 13:
                case 20:
                case 21:
                case 24:
                    // A confirm press jumps to returnPhase and sets nextStateTick to now, so the
                    // expiry check further down fires on this same tick. Example: in phase 3,
                    // returnPhase is 10, so the phase becomes 10 and the expiry starts the first
                    // half with phase 11.
                    if (GameState.consumeConfirmInput()) {
                        this.dialog = null;
                        this.phase = this.returnPhase;
                        this.nextStateTick = this.frameTicks;
                    }
                    break;
                case 11:
                    // First half
                    if (this.matchMinute >= 45) {
                        final int added = this.takeAddedTime();
                        // Example: 2 added minutes give minuteTarget 47, and a later penalty-area
                        // incident raises it to 48.
                        this.minuteTarget = added + 45;
                        this.hud.showLines(new byte[][]{getText(91), format(92, toBytes(String.valueOf(added)))}, new short[]{1, 1}, 1);
                        this.hud.subtitle = getText(46);
                        ++this.phase;
                    }
                    break;
                case 12:
                    // End of the first half once added time has run out
                    if (this.matchMinute >= this.minuteTarget) {
                        if (GameState.soundManager != null) {
                            GameState.soundManager.stopAll();
                            this.playSound(8, 10);
                            this.playSound(8, 20);
                            GameState.soundManager.scheduleEvent(2, 0, 50);
                        }
                        this.hud.subtitle = null;
                        this.phase = 13;
                        // stopPlay with phase 13 makes changeState(10, 0) start the break screens
                        // with returnPhase 18.
                        this.stopPlay(10, 0);
                        // Skip straight to the end of the second half
                        if (OptionsScreen.quickFinish) {
                            // Quick finish sets phase 22 with the minute already at 90, so the
                            // next tick in that phase starts the second-half added time right
                            // away; the half not played adds no time.
                            this.matchMinute = 90;
                            this.stoppageWeight = 0;
                            this.phase = 22;
                        }
                    }
                    break;
                case 22:
                    // Second half
                    if (this.matchMinute >= 90) {
                        final int added = this.takeAddedTime();
                        this.minuteTarget = added + 90;
                        this.hud.showLines(new byte[][]{getText(91), format(92, toBytes(String.valueOf(added)))}, new short[]{1, 1}, 1);
                        this.hud.subtitle = getText(46);
                        ++this.phase;
                    }
                    break;
                case 23:
                    // End of the second half once added time has run out
                    if (this.matchMinute >= this.minuteTarget) {
                        if (GameState.soundManager != null) {
                            GameState.soundManager.stopAll();
                            this.playSound(8, 10);
                            this.playSound(8, 20);
                            GameState.soundManager.scheduleEvent(2, 0, 50);
                        }
                        this.hud.subtitle = null;
                        this.startFullTime();
                    }
                    break;
                case 33:
                    // In training, a ball no longer in play resets the team and restarts with
                    // state 9 for side 0.
                    if (!this.ball.inPlay) {
                        this.teams[0].startTraining();
                        this.changeState(9, 0);
                    }
                    break;
                default:
                    break;
            }

            if (this.frameTicks == this.nextStateTick) {
                // The timed state has run out
                this.hud.clearText();

                // States 2 to 7 and 9 hand over to live play. State 8 leads to the kickoff state 9
                // for lastSide, and state 10 steps the presentation phases.
                switch (this.state) {
                    case 2:
                    case 3:
                    case 4:
                    case 6:
                    case 7:
                        this.beginPlay();
                        break;
                    case 5:
                        this.beginPlay();
                        // State 5 also copies the restart spot into the ball's mark; onBallOut
                        // reads markZ as the z of an edge-3 restart.
                        this.ball.markX = this.ballX;
                        this.ball.markZ = this.ballY;
                        break;
                    case 8:
                        this.changeState(9, this.lastSide);
                        break;
                    case 9:
                        this.beginPlay();
                        break;
                    case 10:
                        // Most presentation phases move to the next phase and re-enter state 10,
                        // whose case in changeState sets the next timer.
                        switch (this.phase) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                            case 20:
                            case 24:
                            case 25:
                            case 26:
                            case 27:
                            case 28:
                            case 29:
                            case 30:
                                ++this.phase;
                                this.changeState(this.state, 0);
                                break;
                            case 10:
                            case 21:
                                // Phases 10 and 21 start a half: the phase becomes 11 or 22, the
                                // clock restarts from 0 and the kickoff state begins for lastSide.
                                this.phase = this.returnPhase + 1;
                                this.updateMode();
                                this.tickAccumulator = 0.0F;
                                this.hud.clockVisible = true;
                                this.changeState(9, this.lastSide);
                                break;
                            case 31:
                                // The last full-time screen ends the match with outcome 0.
                                this.scene.outcome = 0;
                                restoreSelection();
                                return;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }

            }

            // Start the queued substitutions once play has stopped
            if (this.ballPlaced && !this.substituting) {
                if (this.pendingSubs > 0) {
                    // Substitutions wait while the restart carries a card flag. When they start,
                    // the edited order is committed and the camera target is saved for
                    // nextSubstitution to restore.
                    if (this.stateFlags == 0) {
                        this.substituting = true;
                        this.ballPlaced = false;
                        this.resetCamera2();
                        this.savedCameraTarget = this.camera.target;
                        this.copyOrder();
                        this.hud.showText(getText(95), 2, 10);
                        this.nextSubstitution(false);
                    }
                }
            }

            // Apply pending swaps that don't involve the ball carrier
            if (this.conflictCount > 0) {
                this.undoConflicts();
            }

            // Update the ball
            this.ball.move();

            // Team thinking runs only on frames divisible by 64 (0, 64, 128 and so on) and only
            // while play is running; update runs every frame.
            final boolean think = this.frameTicks % 64 == 0 && this.running;

            // Update teams
            for (int i = 0; i < this.teams.length; i++) {
                if (think) {
                    this.teams[i].think();
                }
                this.teams[i].update();
            }

            this.ball.postUpdate();

            // Snap the camera back while nobody has the ball
            if (this.camera.target == this.ball && this.state == -1 && this.ball.owner == null) {
                this.camera.reset();
            }

            this.world.pitch.step();
            ItemScreen.activeCamera.step();
        }
    }

    /**
     * Records pausedAt so closePauseMenu can extend the timed state, and builds the four-entry
     * menu on the panel from openPanel(0), whose box must exist before setPosition reads it.
     */
    private void openPauseMenu() {
        this.pausedAt = frameTicks;
        this.dialog = null;
        System.gc();
        this.loadImages(7, 12);
        this.resetCamera2();
        this.openPanel(0);
        this.tactics = new ItemList(this, new byte[][]{getText(8), getText(4), getText(35), getText(36)}, new byte[][][]{null, null, null, null}, getImage(7), defaultFont);
        this.tactics.focusStep = 1;
        this.tactics.setPosition(this.dialog.originX + (this.dialog.width >> 1), this.dialog.originY + 27, 17);
        // Leading entries that are unavailable in the current mode
        final int disabled = (new int[]{0, 2, 2})[this.menuMode];
        int item;
        // Example: menuMode 2 disables entries 0 and 1, so selection starts at entry 2. In mode 0
        // with squadLocked set, entry 0 alone is disabled and selection starts at 1.
        for (item = 0; item < disabled; item++) {
            this.tactics.items[item].selectable = false;
        }
        if (this.tactics.items[0].selectable) {
            this.tactics.items[0].selectable = !this.squadLocked;
        }
        // Moves from the first entry not disabled above to the first selectable one; at least one
        // entry must be selectable.
        for (; !this.tactics.items[item].selectable; item++) {
        }
        this.tactics.selectedIndex = item;
        this.tactics.attachArrows();
    }

    // Close the pause menu
    private void closePauseMenu() {
        // frameTicks ran on while the menu was open: the timed state waits as long again
        this.nextStateTick += frameTicks - this.pausedAt;
        freeImages(3, 16);
        TileMap.tileStrip = null;
        System.gc();
        this.clearScene();
        this.requestRedraw();
        this.paused = false;
    }

    /**
     * Drops the panel, the lineup table and the menu, and empties items.
     */
    private void clearScene() {
        this.dialog = null;
        this.disposePane();
        this.disposeTactics();
        this.items.removeAllElements();
        System.gc();
    }

    private void updateMode() {
        // Mode 1 covers training and the case with no user team.
        this.menuMode = 1;
        if (this.userTeam != null && this.phase != 33) {
            this.menuMode = 0;
        }
    }

    /**
     * Runs each unpaused tick outside training, but counts only while running. Example: tempo 2
     * gives ticksPerMinute 120000 / 2970 = 40, so 400 live ticks make minute 10. Teams receive
     * updateMinute only outside phases 22 and 23.
     */
    private void tickTimers() {
        if (this.running) {
            this.flipSideFlags();
            ++this.tickAccumulator;
            // minutesPerTick is 1 / ticksPerMinute, so one match minute passes every ticksPerMinute ticks
            // of live play.
            this.matchMinute = (int) (this.tickAccumulator * this.minutesPerTick);
            switch (this.phase) {
                case 22:
                case 23:
                    this.matchMinute += 45;
                    break;
                default:
                    for (int i = 0; i < this.teams.length; ++i) {
                        this.teams[i].updateMinute(this.matchMinute);
                    }
                    break;
            }
        }
    }

    /**
     * The value packs a state in its low 16 bits and an optional card flag above them. Example:
     * 65536 | 2 gives state 2 with stateFlags 65536, so the camera first turns to the offender and
     * the free-kick message and kicker view are skipped.
     */
    public final void changeState(int flags, int side) {
        this.state = flags & '\uffff';

        switch (this.stateFlags = flags & -65536) {
            case 65536:
                this.camera.setTarget(this.offender);
                this.resetCamera2();
                break;
            case 131072:
                this.camera.setTarget(this.offender);
                this.resetCamera2();
                break;
            default:
                break;
        }

        switch (this.state) {
            // States 2 and 3 set up free kicks. Kind 2 comes from onChallenge; kind 3 comes from
            // contacts, offside, a player staying outside the pitch and a repeated touch after a
            // restart.
            case 2:
                this.clearRequests();
                this.releaseTarget();
                this.hud.setMode(0);
                this.setupFreeKick(side);
                if (this.stateFlags == 0) {
                    this.hud.showMessage(101, 30);
                    this.camera.setTarget(this.ballTarget);
                }
                break;
            case 3:
                this.clearRequests();
                this.releaseTarget();
                this.hud.setMode(0);
                this.setupFreeKick(side);
                if (this.stateFlags == 0) {
                    this.hud.showMessage(101, 30);
                }
                break;
            // interruptPlay picks state 4 for a penalty-area incident whose kind is not 3.
            case 4:
                this.playSound(7, 8);
                this.clearRequests();
                this.releaseTarget();
                this.hud.setMode(0);
                this.teams[side ^ 1].setAnimation(15);
                this.teams[side].setAnimation(16);
                if (this.stateFlags == 0) {
                    this.hud.showMessage(107, 30);
                    this.camera.setTarget(this.ballTarget);
                }
                break;
            // State 5 comes from onBallOut, for edge 3 or a pending dribbleTarget.
            case 5:
                this.clearRequests();
                this.releaseTarget();
                this.hud.showMessage(99, 30);
                this.teams[side].setAnimation(9);
                this.teams[side ^ 1].setAnimation(2);
                break;
            // States 6 and 7 come from onBallOut when the ball crosses edge 1 or 2; state 6 also
            // comes from a disallowed edge-4 or edge-5 exit.
            case 6:
                this.playSound(10, 8);
                this.clearRequests();
                this.releaseTarget();
                this.hud.showMessage(102, 30);
                this.teams[side ^ 1].setAnimation(3);
                this.teams[side].setAnimation(10);
                break;
            case 7:
                this.clearRequests();
                this.releaseTarget();
                this.hud.showMessage(103, 30);
                this.teams[side ^ 1].setAnimation(4);
                this.teams[side].setAnimation(11);
                break;
            // State 8 comes from onBallOut for edges 4 and 5, and the other side kicks off next.
            // The scorer is the last toucher, unless that was a position-0 player of the side
            // kicking off, in which case the previous toucher is taken.
            case 8:
                this.playSound(9, 6);
                this.playSound(7, 50);
                this.releaseTarget();
                this.lastSide = side ^ 1;
                this.hud.setMode(0);
                this.hud.showIcon(29);
                this.pitch.initTimers();
                this.scorer = this.ball.lastTouch;
                if (this.ball.previousTouch != null && this.scorer != null && this.scorer.profile.position == 0 && this.scorer.team == this.teams[this.lastSide]) {
                    this.scorer = this.ball.previousTouch;
                }
                this.teams[this.lastSide].setAnimation(7);
                final int duration = this.teams[side].setAnimation(6);
                // duration * 33 / 33 equals duration, so the state lasts as long as the team
                // animation.
                this.nextStateTick = this.frameTicks + duration * 33 / 33;
                break;
            // Kickoff: the ball stops and the camera follows and jumps to it; in training only the
            // single team animates.
            case 9:
                if (GameState.soundManager != null) {
                    GameState.soundManager.stopAll();
                }
                this.clearRequests();
                this.ball.setVelocity(0.0F, 0.0F, 0.0F);
                this.setupCamera(this.ball);
                this.resetCamera();
                Player.refreshAll();
                if (this.phase != 33) {
                    this.hud.showMessage(98, 30);
                    this.teams[side].setAnimation(1);
                    this.teams[side ^ 1].setAnimation(8);
                } else {
                    this.teams[side].setAnimation(19);
                }
                break;
            case 10:
                // Each call runs one presentation phase. Most cases set their own timer and
                // return; only phases 10 and 21 reach the shared lines at the end.
                switch (this.phase) {
                    // Phase 0 opens the match. Confirm jumps to phase 10, the clock is hidden and
                    // set to 0, and the camera starts at one of two random positions at posY 2800,
                    // drifting in opposite directions.
                    case 0:
                        if (GameState.soundManager != null) {
                            GameState.soundManager.play(2, 0);
                        }
                        this.updateMode();
                        this.returnPhase = 10;
                        this.lastSide = 0;
                        this.hud.setMode(3);
                        this.hud.subtitle = null;
                        this.hud.clockVisible = false;
                        this.pitch.setFlipped(true);
                        this.matchMinute = 0;
                        this.ball.setVelocity(0.0F, 0.0F, 0.0F);
                        switch (randomInt(2)) {
                            case 0:
                                this.camera.posX = 0.0F;
                                this.camera.posY = 2800.0F;
                                this.camera.posZ = 0.0F;
                                this.cameraSpeed = 8.0F;
                                break;
                            case 1:
                                this.camera.posX = 1700.0F;
                                this.camera.posY = 2800.0F;
                                this.camera.posZ = -1700.0F;
                                this.cameraSpeed = -8.0F;
                                break;
                            default:
                                break;
                        }
                        this.camera.saveState();
                        this.teams[0].setAnimation(17);
                        this.teams[1].setAnimation(17);
                        this.hud.showText(getText(89), 1, 1);
                        this.nextStateTick = this.frameTicks + 70;
                        return;
                    case 1:
                        this.openPanel(1);
                        this.nextStateTick = this.frameTicks + 110;
                        return;
                    case 2: {
                        this.dialog = null;
                        final Vector3 target;
                        (target = new Vector3()).posX = -2600.0F;
                        target.posY = 175.0F;
                        target.posZ = 300.0F;
                        this.camera.setTarget(target);
                        this.teams[0].presentPlayers();
                        this.hud.showText(getText(45), 1, 1);
                        this.nextStateTick = this.frameTicks + 120;
                        return;
                    }
                    case 3:
                        this.teams[1].presentPlayers();
                        this.nextStateTick = this.frameTicks + 120;
                        return;
                    case 4:
                        this.nextStateTick = this.frameTicks + 100;
                        return;
                    case 5:
                        this.openPanel(2);
                        this.nextStateTick = this.frameTicks + 150;
                        return;
                    case 6:
                        this.dialog = null;
                        this.nextStateTick = this.frameTicks + 30;
                        return;
                    case 7: {
                        final Vector3 target;
                        (target = new Vector3()).posX = -2600.0F;
                        target.posY = 175.0F;
                        target.posZ = -1400.0F;
                        this.camera.setTarget(target);
                        this.nextStateTick = this.frameTicks + 40;
                        return;
                    }
                    case 8:
                        this.openPanel(3);
                        this.nextStateTick = this.frameTicks + 150;
                        return;
                    case 9:
                    case 16:
                    case 27:
                    case 29:
                        this.dialog = null;
                        this.nextStateTick = this.frameTicks + 40;
                        return;
                    case 10: {
                        // Kickoff line-up: lastSide's team takes formation 11 and the other 12,
                        // after which the camera follows the ball for 230 ticks.
                        this.teams[this.lastSide].setFormation(11);
                        this.teams[this.lastSide ^ 1].setFormation(12);
                        final short[] targets = {Short.MAX_VALUE, Short.MAX_VALUE};
                        this.teams[0].setTargets(targets);
                        this.teams[1].setTargets(targets);
                        break;
                    }
                    case 13:
                        // Break: the menu mode is recomputed and confirm skips to phase 18.
                        this.updateMode();
                        this.camera.setTarget(this.ball);
                        this.camera.reset();
                        this.returnPhase = 18;
                        this.hud.showMessage(109, 50);
                        this.hud.setMode(0);
                        this.hud.showText(getText(93), 0, 1);
                        this.teams[0].setAnimation(18);
                        this.teams[1].setAnimation(18);
                        this.nextStateTick = this.frameTicks + 70;
                        return;
                    case 14:
                        // Phase 14 shows an extra text and then shares phase 25's camera set-up;
                        // phase 15 likewise falls into phase 28.
                        this.hud.showText(getText(11), 0, 1);
                    case 25: {
                        this.hud.clockVisible = false;
                        this.pitch.setFlipped(true);
                        this.ball.setVelocity(0.0F, 0.0F, 0.0F);
                        final Vector3 target;
                        (target = new Vector3()).posX = -2600.0F;
                        target.posY = 175.0F;
                        target.posZ = 300.0F;
                        this.camera.setTarget(target);
                        this.nextStateTick = this.frameTicks + 70;
                        return;
                    }
                    case 15:
                        this.hud.setMode(3);
                    case 28:
                        this.openPanel(4);
                        this.nextStateTick = this.frameTicks + 150;
                        return;
                    case 17:
                    case 30:
                        this.openPanel(5);
                        this.nextStateTick = this.frameTicks + 150;
                        return;
                    case 18:
                    case 31:
                        this.dialog = null;
                        this.nextStateTick = this.frameTicks + 100;
                        return;
                    case 19:
                        // Second-half setup: the clock restarts at minute 45, lastSide 1 kicks
                        // off, flipSides swaps the sides, and confirm jumps to phase 21.
                        this.returnPhase = 21;
                        this.lastSide = 1;
                        this.hud.setMode(3);
                        this.hud.clockVisible = false;
                        this.pitch.setFlipped(true);
                        this.matchMinute = 45;
                        this.ball.setVelocity(0.0F, 0.0F, 0.0F);
                        this.camera.target = null;
                        this.camera.reset();
                        switch (randomInt(2)) {
                            case 0:
                                this.camera.posX = 0.0F;
                                this.camera.posY = 2800.0F;
                                this.camera.posZ = 0.0F;
                                this.cameraSpeed = 8.0F;
                                break;
                            case 1:
                                this.camera.posX = 1700.0F;
                                this.camera.posY = 2800.0F;
                                this.camera.posZ = -1700.0F;
                                this.cameraSpeed = -8.0F;
                                break;
                            default:
                                break;
                        }
                        this.camera.saveState();
                        this.flipSides();
                        this.teams[this.lastSide].setFormation(11);
                        this.teams[this.lastSide ^ 1].setFormation(12);
                        this.teams[0].setAnimation(17);
                        this.teams[1].setAnimation(17);
                        this.hud.showText(getText(90), 1, 1);
                        this.nextStateTick = this.frameTicks + 60;
                        return;
                    case 20: {
                        final Vector3 target;
                        (target = new Vector3()).posX = -2600.0F;
                        target.posY = 175.0F;
                        target.posZ = 300.0F;
                        this.camera.setTarget(target);
                        // Each team gets its own target list, with the second value scaled by that
                        // team's direction.
                        final short[] homeTargets = {-2340, (short) (100.0F * this.teams[0].direction), Short.MAX_VALUE, Short.MAX_VALUE};
                        this.teams[0].setTargets(homeTargets);
                        final short[] awayTargets = {-2340, (short) (100.0F * this.teams[1].direction), Short.MAX_VALUE, Short.MAX_VALUE};
                        this.teams[1].setTargets(awayTargets);
                        this.hud.showText(getText(45), 1, 1);
                        this.nextStateTick = this.frameTicks + 290;
                        return;
                    }
                    case 21:
                        break;
                    case 24:
                        // Full time: menu mode 2 disables two pause entries and confirm skips to
                        // phase 31.
                        this.menuMode = 2;
                        this.camera.setTarget(this.ball);
                        this.camera.reset();
                        this.returnPhase = 31;
                        this.hud.showMessage(108, 50);
                        this.hud.setMode(0);
                        this.hud.showText(getText(10), 0, 1);
                        this.teams[0].setAnimation(18);
                        this.teams[1].setAnimation(18);
                        this.nextStateTick = this.frameTicks + 70;
                        return;
                    case 26:
                        // Phase 26 sets its timer and falls through to the default return.
                        this.hud.setMode(3);
                        this.openPanel(6);
                        this.nextStateTick = this.frameTicks + 100;
                    default:
                        return;
                    case 33:
                        // Training goes straight to the kickoff state for side 0 with the pitch
                        // unflipped.
                        this.updateMode();
                        this.pitch.setFlipped(false);
                        this.teams[0].startTraining();
                        this.changeState(9, 0);
                        return;
                }
                this.camera.setTarget(this.ball);
                this.nextStateTick = this.frameTicks + 230;
                return;
            default:
                break;
        }
    }

    /**
     * Sizes the wall from the restart spot's distance to x 0 at the offender team's goalZ, less an
     * angle term, clamped to 0..5. Example: at distance 1800 with no angle term, (2800 - 1800) *
     * 0.007 = 7 is capped at 5. Beyond 2800 the value is negative and clamps to 0. Walls of 2 or
     * more use animations 14 and 13; smaller ones use 12 and 5.
     */
    private void setupFreeKick(int side) {
        final float dz = this.offender.team.goalZ - this.ballY;
        final float distance = (float) Math.sqrt(this.ballX * this.ballX + dz * dz);
        final float angle = angleOf(-this.ballX, dz);
        this.ballTarget.team.attackAngle = angle;
        // Angles above 180 are negated before they are compared with 90.
        final float folded = angle > 180.0F ? -angle : angle;

        if ((this.wallSize = Math.max(Math.min((int) ((2800.0F - distance) * 0.007F - absDiff(folded, 90.0F) * 0.045F), 5), 0)) > 1) {
            this.teams[side].setAnimation(14);
            this.teams[side ^ 1].setAnimation(13);
        } else {
            this.teams[side].setAnimation(12);
            this.teams[side ^ 1].setAnimation(5);
        }
    }

    /**
     * Hands over to live play: the clock runs again and state -1 marks play in progress. Outside
     * training, the HUD goes to mode 1 and both teams to animation 0.
     */
    public final void beginPlay() {
        this.running = true;
        this.state = -1;
        this.squadLocked = false;
        if (this.phase != 33) {
            this.hud.setMode(1);
            this.teams[0].setAnimation(0);
            this.teams[1].setAnimation(0);
        }
    }

    /**
     * Snaps the camera onto its target instead of following it; the target must be non-null.
     */
    public final void resetCamera() {
        final CameraFollower camera;
        (camera = this.camera).posY = camera.target.posY;
        camera.posX = camera.target.posX;
        camera.posZ = camera.target.posZ;
        camera.saveState();
    }

    /**
     * Draws one frame in layers: the pitch, back overlays, depth-sorted scene nodes, front
     * overlays, the HUD, the current panel, and finally the formation board when it is open.
     */
    public final void updateAll(boolean repaintAll) {
        final ItemScreen world = this.world;
        if (ItemScreen.activeCamera != null) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            for (int i = 0; i < MeshBatch.vertexCount; ++i) {
                MeshBatch.slotFlags[i] = false;
            }
            world.allItems.removeAllElements();
            for (int i = 0; i < world.count; ++i) {
                final SceneNode drawable;
                // Nodes flagged dirty save their state once before being collected.
                if ((drawable = world.items[i]).dirty) {
                    drawable.saveState();
                    drawable.dirty = false;
                }
                drawable.collectVisible(world.allItems);
            }
            // Depth-sort the visible objects
            final int size;
            // The Vector is copied into sortBuffer, sorted over 0 to size - 1 and copied back, so
            // render order follows sortByZ.
            if ((size = world.allItems.size()) > 0) {
                world.allItems.copyInto(world.sortBuffer);
                world.sortByZ(0, size - 1);
                for (int i = 0; i < size; ++i) {
                    world.allItems.setElementAt(world.sortBuffer[i], i);
                }
            }
            resetClip(graphics);
            world.pitch.render();
            for (int count = world.backOverlays.size(), i = 0; i < count; ++i) {
                ((EventDispatcher) world.backOverlays.elementAt(i)).dispatch();
            }
            for (int count = world.allItems.size(), i = 0; i < count; ++i) {
                ((SceneNode) world.allItems.elementAt(i)).render();
            }
            for (int count = world.frontOverlays.size(), i = 0; i < count; ++i) {
                ((EventDispatcher) world.frontOverlays.elementAt(i)).dispatch();
            }
        }
        this.hud.draw();
        if (this.dialog != null) {
            final TileGrid dialog = this.dialog;
            graphics.setClip(dialog.originX, dialog.originY, dialog.width, dialog.height);
            for (int i = 0; i < dialog.tileCount; ++i) {
                final PixelBuffer image = dialog.tiles[i];
                // Anchor 20 is TOP | LEFT in MIDP Graphics, so each tile is drawn from its
                // top-left corner at its offset within the panel.
                graphics.drawImage(image.toImage(), dialog.originX + dialog.offsetX[i], dialog.originY + dialog.offsetY[i], 20);
            }
        }
        this.resetItems();
        if (this.tactics != null && this.tactics.kind == 1) {
            resetClip(graphics);
            // Anchor 3 is HCENTER | VCENTER, so the board image is centred on x 83 and boardY.
            graphics.drawImage(this.getImage(13), 83, boardY, 3);
            drawFormation(83, boardY, graphics, this.playOrder);
        }
    }

    /**
     * Toggles each team's side index, so {1, 0} becomes {0, 1}, and flips both teams.
     */
    private void flipSides() {
        this.sideIndices[0] ^= 1;
        this.sideIndices[1] ^= 1;
        this.teams[0].flip();
        this.teams[1].flip();
    }

    /**
     * Mode 5 marks the chosen player until releaseTarget resets it.
     */
    public final void setTarget(Player sprite) {
        this.targetSprite = sprite;
        this.targetSprite.mode = 5;
    }

    public final void releaseTarget() {
        // Only a player still in mode 5 is reset, with its path cleared to -1; if its mode changed
        // in the meantime, the reference is kept.
        if (this.targetSprite != null && this.targetSprite.mode == 5) {
            this.targetSprite.mode = 0;
            final Player sprite;
            (sprite = this.targetSprite).pathX = -1;
            sprite.pathZ = -1;
            this.targetSprite = null;
        }
    }

    /**
     * Builds the match in a fixed order. The world comes before the pitch, then fonts and sprite
     * sheets, then the squad order. The ball is created and published to Team.ball and Player.ball
     * before the teams are built, followed by the camera and HUD. Finally changeState(10, 0)
     * enters phase 0 or training.
     */
    public final void load() {
        try {
            System.gc();
            Image[] images = null;
            StrategyRecord awayData = null;
            this.scene = (OptionsScreen) canvas.screens[2];
            super.load();

            releaseImages();

            final StrategyRecord homeData = dataStore.teams[this.homeTeamIndex];

            if (this.phase != 33) {
                awayData = dataStore.teams[this.awayTeamIndex];
                // The team not controlled by the user gets a random tactic
                StrategyRecord cpuData = homeData;
                if (this.kickoffSide == 0) {
                    cpuData = awayData;
                }
                // Among the fifteen entries, formations 4 and 5 appear twice and 7 and 8 three
                // times, so they come up more often than 0 to 3 and 6.
                cpuData.formation = new byte[]{0, 1, 2, 3, 4, 4, 5, 5, 6, 7, 7, 7, 8, 8, 8}[randomInt(15)];
                final SpriteSheet flags = (SpriteSheet) ResourceEntry.registry[4];
                images = new Image[]{flags.getSpriteImage(this.homeTeamIndex), flags.getSpriteImage(this.awayTeamIndex)};

                // Example: tempo 2 gives 120000 / 2970 = 40 in integer division, so minutesPerTick
                // is 0.025.
                this.ticksPerMinute = this.tempo * 60000 / 2970;
                this.minutesPerTick = 1.0F / this.ticksPerMinute;
                this.teams = new Team[2];
            } else {
                this.teams = new Team[1];
            }

            // The flag sheet is unregistered once its two images have been taken.
            ResourceEntry.unregister(4);
            Player.screen = this;
            Team.screen = this;
            Team.world = this.world = this.createWorld();
            this.pitch = this.createPitch();
            System.gc();

            final byte ground = homeData.homeGround;
            // The ground byte picks three pitch variants through tables of different lengths
            // (mod 6, 2 and 7), so one value yields a mix of styles.
            this.pitch.loadLevel((new int[]{0, 0, 0, 1, 1, 2})[ground % 6], (new int[]{0, 1})[ground % 2], (new int[]{0, 0, 1, 0, 2, 0, 3})[ground % 7], this.seed);

            System.gc();
            final DataInputStream fontStream;
            this.loadGraphics(fontStream = new DataInputStream(openStream("cfonts.bin")));
            fontStream.close();
            System.gc();

            this.mediumFont = new BitmapFont(new Image[]{this.loadImage(1, 1)}, '!', this.readResource("mfont.bin"), 10, 4.9F);
            this.largeFont = new BitmapFont(new Image[]{this.loadImage(2, 1)}, '!', this.readResource("lfont.bin"), 12, 6.0F);
            dropKeyPresses();
            this.loadMatchFont(2);
            final DataInputStream spriteStream = new DataInputStream(openStream("pl_spr.bin"));
            ResourceEntry.registry[0] = new RleSprite(spriteStream);
            spriteStream.close();
            System.gc();
            SpriteSheet.loadSheet(1, "sj.bin");
            SpriteSheet.loadSheet(2, "india.bin");
            SpriteSheet.loadSheet(3, "banderin.bin");
            SpriteSheet.loadSheet(7, "goals.bin");
            RleSprite.allocateBuffers();
            SpriteSheet.loadSheet(5, "ball.bin");
            SpriteSheet.loadSheet(6, "sball.bin");
            final DataInputStream backgroundStream;
            this.loadGraphics(backgroundStream = new DataInputStream(openStream("csbgfxs.bin")));
            backgroundStream.close();
            System.gc();

            this.initSquadOrder();
            this.loadImages(17, 18);
            System.gc();

            // World creation
            Ball.init();
            Player.init();
            Team.init();

            this.pitch.buildEntities();
            this.world.pitch = this.pitch;
            // Creating the ball object
            final Ball ball = new Ball(this);
            this.ball = ball;
            Team.ball = ball;
            Player.ball = ball;
            this.world.getListener(0).addListener(this.ball);
            this.world.add(this.ball);

            this.teams[0] = new Team(this.kickoffSide, homeData, 1.0F, 0);
            this.scene.homeStats = this.teams[0].stats = new ListModel();

            this.sideIndices[0] = 1;
            this.sideIndices[1] = 0;

            if (this.phase != 33) {
                this.teams[1] = new Team(this.awayTeamId, awayData, -1.0F, 1);
                this.scene.awayStats = this.teams[1].stats = new ListModel();

                this.teams[0].setOpponent(this.teams[1]);
                this.teams[1].setOpponent(this.teams[0]);

                // Pick kits whose colours differ enough; otherwise take the most different pair
                int kitChoice = 0;
                final int[] distances = new int[4];
                // Pairs are tried in order, and the first whose distance reaches 1906000 wins; the
                // two pairs using teams[0]'s alternate kit are charged 220000. If all four fall
                // short, the largest adjusted distance wins, with ties going to the earlier pair.
                distances[0] = StrategyRecord.kitDistance(homeData.homeKit, awayData.homeKit, Player.colorWeights);
                if (distances[0] < 1906000) {
                    distances[1] = StrategyRecord.kitDistance(homeData.homeKit, awayData.awayKit, Player.colorWeights);
                    if (distances[1] < 1906000) {
                        distances[2] = StrategyRecord.kitDistance(homeData.awayKit, awayData.awayKit, Player.colorWeights) - 220000;
                        if (distances[2] < 1906000) {
                            distances[3] = StrategyRecord.kitDistance(homeData.awayKit, awayData.homeKit, Player.colorWeights) - 220000;
                            if (distances[3] < 1906000) {
                                int best = distances[0];
                                for (int i = 1; i < 4; ++i) {
                                    if (distances[i] > best) {
                                        kitChoice = i;
                                        best = distances[i];
                                    }
                                }
                            } else {
                                kitChoice = 3;
                            }
                        } else {
                            kitChoice = 2;
                        }
                    } else {
                        kitChoice = 1;
                    }
                }

                // Choice 2 falls through so both teams wear alternates; choice 1 changes only
                // teams[1], and choice 3 only teams[0].
                switch (kitChoice) {
                    case 2:
                        this.teams[0].altKit = 1;
                    case 1:
                        this.teams[1].altKit = 1;
                        break;
                    case 3:
                        this.teams[0].altKit = 1;
                        break;
                    default:
                        break;
                }

                this.teams[1].prepare();
            } else {
                this.teams[0].setOpponent(null);
            }

            this.teams[0].prepare();
            this.userTeam = this.teams[0];
            // userTeam is the team the user controls. The substitution and lineup logic in
            // this class acts only on this team.
            if (this.kickoffSide != 0) {
                this.userTeam = this.teams[1];
            }

            this.userTeam.configure(this.halfTimeTicks);

            // Create camera
            this.camera = this.createCamera();
            this.world.cameras[this.world.cameraCount++] = this.camera;
            Stage.camera = ItemScreen.activeCamera = this.world.cameras[0];
            this.setupCamera(null);
            final Hud hud = new Hud(this, images);
            this.hud = hud;
            Team.hud = hud;
            Player.hud = hud;
            // Enters phase 0's presentation, or training for phase 33; the flags below are reset
            // afterwards.
            this.changeState(10, 0);
            dropKeyPresses();
            System.gc();
            // running stays false until beginPlay, so the clock does not run during the
            // presentation.
            this.running = false;
            this.indirectShot = false;
            this.restartTaken = false;
            this.squadLocked = false;
            this.ballPlaced = false;
            this.substituting = false;
        } catch (Throwable thrown) {
            // Lets checked exceptions from the streams leave load unchanged, without a throws
            // clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Stops sound, releases fonts, sprite registries and images, and drops references before the
     * static release calls, then clears the scene and the return stack.
     */
    public final void unload() {
        if (GameState.soundManager != null) {
            GameState.soundManager.stopAll();
        }
        super.unload();
        this.mediumFont = null;
        this.largeFont = null;
        smallFont = null;
        ResourceEntry.unregister(5);
        ResourceEntry.unregister(6);
        ResourceEntry.unregister(1);
        ResourceEntry.unregister(2);
        ResourceEntry.unregister(3);
        ResourceEntry.unregister(7);
        ResourceEntry.unregister(0);
        freeImages(3, 39);
        TileMap.tileStrip = null;
        System.gc();
        this.hud = null;
        this.scene = null;
        this.world = null;
        this.camera = null;
        this.savedCameraTarget = null;
        ItemScreen.release();
        this.dribbleTarget = null;
        this.ballTarget = null;
        this.offender = null;
        this.scorer = null;
        this.targetSprite = null;
        Player.release();
        this.ball = null;
        Ball.release();
        this.teams = null;
        this.userTeam = null;
        Team.release();
        this.pitch = null;
        this.clearScene();
        returnStack.removeAllElements();
        System.gc();
    }

    /**
     * Only the formation board (tactics kind 1) acts: its selected index becomes
     * dataStore.selectedTeam's formation, and userTeam applies it again.
     */
    public final void handleItem(AbstractEntity source, int action) {
        if (source == this.tactics) {
            switch (this.tactics.kind) {
                case 1:
                    dataStore.selectedTeam.formation = (byte) ((ItemList) source).selectedIndex;
                    this.userTeam.applyTactic();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The old panel is dropped and collected before the new one is made and centred; for example,
     * a 100-wide panel on a 176-wide screen sits at x 38.
     */
    private void openPanel(int id) {
        this.dialog = null;
        System.gc();
        this.dialog = this.createDialog(id);
        this.dialog.originX = screenWidth - this.dialog.width >> 1;
        this.dialog.originY = screenHeight - this.dialog.height >> 1;
        this.setBounds(this.dialog.originX, this.dialog.originY, this.dialog.width, this.dialog.height);
    }

    /**
     * Called as each restart state begins, so no indirect-kick or repeat-touch check carries over
     * from the previous phase of play.
     */
    private void clearRequests() {
        this.indirectShot = false;
        this.restartTaken = false;
        this.dribbleTarget = null;
    }

    /**
     * Contact with sprite, while the ball was last touched by sprite's own team and its motion is
     * not 2, gives the opponents a kind 3 restart at sprite's position. The flags are 0, so it
     * counts towards interruptPlay's every-third-foul booking.
     */
    public final void onPlayerContact(Player sprite) {
        switch (this.state) {
            // Game in progress
            case -1: {
                if (this.ball.lastTouch.team == sprite.team && this.ball.motion != 2) {
                    this.interruptPlay(sprite, sprite.opponents.pickKicker(), sprite.posX, sprite.posZ, 3, 0);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Kind 2 always stops play with a booking flag. Other kinds stop play only while
     * challenger.reactionTick is still ahead of frameTicks and the reactionChances roll fails; one
     * in five of those gets a booking flag and the rest a plain foul. Reading chance(n, 100) as n
     * in 100, kind 0 is let go 60% of the time, booked 8% and a plain foul 32%.
     */
    public final void onChallenge(Player challenger, Player victim, int kind) {
        switch (this.state) {
            case -1: {
                int flags = -1;
                if (kind == 2) {
                    flags = 65536;
                } else if (challenger.reactionTick > this.frameTicks && !chance(reactionChances[kind], 100)) {
                    if (chance(20, 100)) {
                        flags = 65536;
                    } else {
                        flags = 0;
                    }
                }
                if (flags != -1) {
                    final float x = victim.posX;
                    final float z = victim.posZ;
                    // The spot is read before the victim may change, so a restart handed to the
                    // nearest outfielder is still taken where the position-0 player was; a
                    // protected one turns the call into a booking.
                    if (victim.profile.position == 0) {
                        if (!victim.isProtected()) {
                            victim = victim.team.nearestOutfielder(victim, x, z);
                        } else {
                            flags = 65536;
                        }
                    }
                    this.interruptPlay(challenger, victim, x, z, 2, flags);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Any reception clears indirectShot. If a restart was just taken and the receiver is also the
     * ball's last toucher, the opponents get a kind 3 restart at his position with no card.
     */
    public final void onBallReceived(Player player) {
        this.indirectShot = false;
        if (this.restartTaken) {
            this.restartTaken = false;
            if (this.ball.lastTouch == player) {
                this.interruptPlay(player, player.opponents.pickKicker(), player.posX, player.posZ, 3, -1);
            }
        }
    }

    public final void checkOffside(Player player) {
        Player forward;
        Player defender;
        // The offside check needs: the passer in the attacking half, a ball not in motion
        // mode 1 heading one way, the team's furthest forward being another player short of depth
        // 4016, and the last defender deeper still. The AI forward is caught only 40% of the time,
        // the user-selected one always.
        if (player.posZ * player.team.direction < 0.0F && this.ball.motion != 1 && (this.ball.heading - 180.0F) * player.team.direction < 0.0F
                && (forward = player.team.furthestPlayer(1.0F)) != player && forward.depth < 4016.0F && (Player.selected == forward || chance(40, 100))
                && (defender = player.opponents.furthestPlayer(-1.0F)).depth > forward.depth) {
            // Counts the offside against the forward's team; the deepest defender takes the
            // restart at the forward's spot, with no card.
            forward.team.stats.offsides++;
            this.interruptPlay(forward, defender, forward.posX, forward.posZ, 3, -1);
            this.hud.showMessage(104, 30);
        }
    }

    protected static boolean isOutOfBounds(Player player) {
        // Points exactly on ±2480 in x or ±4056 in z still count as inside.
        if (!(player.posX < -2480.0F) && !(player.posX > 2480.0F) && !(player.posZ < -4056.0F) && !(player.posZ > 4056.0F)) {
            return false;
        }
        return true;
    }

    protected final void checkOutOfBounds(Player player) {
        // A player must stay outside for 12 consecutive checks during live play before play stops.
        // Any check made inside the pitch, during a stoppage or in training resets the count.
        if (isOutOfBounds(player) && this.state == -1 && this.phase != 33) {
            if (++player.outTicks <= 11) {
                return;
            }
            // Restart from the nearest point inside the pitch
            float x = player.posX < -2340.0F ? -2340.0F : player.posX;
            x = x > 2340.0F ? 2340.0F : x;
            float z = player.posZ < -3916.0F ? -3916.0F : player.posZ;
            z = z > 3916.0F ? 3916.0F : z;
            this.interruptPlay(player, player.opponents.pickKicker(), x, z, 3, 65536);
        }
        player.outTicks = 0;
    }

    // Stop play for an offence by offender; kicker takes the restart at (x, z)
    public final void interruptPlay(Player offender, Player kicker, float x, float z, int kind, int flags) {
        // flags -1 means no card. A booking is also dropped when the offender belongs to the
        // user's team and is queued to leave.
        if (flags != -1) {
            // No booking for a player who is about to be substituted
            boolean leaving = false;
            if (this.pendingSubs > 0 && offender.team == this.userTeam) {
                // subQueue holds (slot, from) pairs, so only even indices are slots. The loop
                // starts at (pendingSubs - 1) * 2.
                for (int i = this.pendingSubs - 1 << 1; i >= 0; i -= 2) {
                    if (((Integer) this.subQueue.elementAt(i)).intValue() == offender.index) {
                        leaving = true;
                        break;
                    }
                }
            }
            if (leaving) {
                flags = -1;
            }
        }

        // A kind 2 offence is ignored altogether when the kicker's team has a controller; every
        // other case records the restart.
        if (kind != 2 || kicker.team.controller == null) {
            final Team team = offender.team;
            final int teamIndex = team.index;
            this.offender = offender;
            this.restartFlags = kind;
            this.ballTarget = kicker;

            if (offender.isInPenaltyArea(x, z)) {
                // Adds a minute of added time. It only lasts in phases 12 and 23, because phases
                // 11 and 22 set minuteTarget afresh.
                ++this.minuteTarget;

                if (kind == 3) {
                    // Move the restart to the nearest edge of the area
                    final float lineZ = 2690.0F * team.direction;
                    final float toLeft = Math.abs(x + 1545.0F);
                    final float toRight = Math.abs(x - 1545.0F);
                    final float toLine = Math.abs(z - lineZ);
                    if (toLeft < toRight) {
                        if (toLeft < toLine) {
                            this.ballX = -1545.0F;
                            this.ballY = z;
                        } else {
                            this.ballX = x;
                            this.ballY = lineZ;
                        }
                    } else if (toRight < toLine) {
                        this.ballX = 1545.0F;
                        this.ballY = z;
                    } else {
                        this.ballX = x;
                        this.ballY = lineZ;
                    }
                } else {
                    // Penalty with a 50% chance
                    if (chance(50, 100)) {
                        return;
                    }

                    ++team.stats.penalties;
                    // Restart kind 4 from the spot 3155 along the team's direction, weighted 256
                    // on top of stopPlay's 448.
                    this.restartFlags = 4;
                    this.ballX = 0.0F;
                    this.ballY = 3155.0F * team.direction;
                    this.stoppageWeight += 256;
                }
            } else {
                this.ballX = x;
                this.ballY = z;
            }

            // Check which card flags to set
            switch (flags) {
                // 65536 goes through bumpCounter and may become a sending-off, 131072 is a
                // straight red, and 0 counts towards the every-third-foul booking.
                case -1:
                    break;
                case 65536:
                    this.restartFlags |= bumpCounter(offender);
                    break;
                case 131072:
                    this.restartFlags |= flags;
                    break;
                default:
                    // Every third foul earns a booking
                    this.restartFlags |= ++offender.foulCount % 3 == 0 ? bumpCounter(offender) : 0;
                    break;
            }

            // stoppageWeight collects weights for each stoppage. takeAddedTime later turns the total
            // into added minutes.
            this.stoppageWeight += 128;

            // A booking adds another 128 and a sending-off 256. Example: a booked kind 2 free kick
            // adds 128 + 128 = 256 here, and stopPlay adds nothing for state 2.
            switch (this.restartFlags & -65536) {
                case 65536:
                    team.stats.yellowCards++;
                    this.stoppageWeight += 128;
                    break;
                case 131072: {
                    final ListModel stats = team.stats;
                    stats.redCards++;
                    stats.sentOff.addElement(new Integer(offender.number));
                    this.stoppageWeight += 256;
                    if (offender.team == this.userTeam) {
                        // A red card for the user's team sets squadLocked, which disables the
                        // first pause-menu entry until play resumes.
                        this.squadLocked = true;
                    }
                    break;
                }
                default:
                    break;
            }

            team.stats.fouls++;
            // The offender's team index becomes the side that changeState animates.
            this.stopPlay(this.restartFlags, teamIndex);
            this.playSound(10, 10);
        }
    }

    /**
     * Any action marks the restart as taken; action 0 during a kind 3 restart also marks the shot
     * as indirect.
     */
    public final void onRestartKick(int action) {
        this.restartTaken = true;
        // A shot is only recorded as indirect when the current restart kind is 3 (indirect free kick).
        if (action == 0 && (this.restartFlags & '\uffff') == 3) {
            this.indirectShot = true;
        }
    }

    // Card flag for a booking: the second booking is a sending-off
    private static int bumpCounter(Player player) {
        if (++player.cautionCount >= 2) {
            return 131072;
        }
        return 65536;
    }

    // Restart after the ball has left the pitch over the given edge
    public final void onBallOut(int edge) {
        if (this.state == -1 && this.phase != 33) {
            // A pending dribbleTarget takes precedence: its team gets restart 5 and the target is
            // cleared.
            if (this.dribbleTarget != null) {
                this.stopPlay(5, this.dribbleTarget.team.index);
                this.dribbleTarget = null;
                return;
            }
            final Player last;
            if ((last = this.ball.lastKicker()) != null) {
                final int teamIndex = last.team.index;

                switch (edge) {
                    case 1:
                        if (last.team.direction == -1.0F) {
                            if (this.ball.posX > 0.0F) {
                                this.ballX = 2439.0F;
                            } else {
                                this.ballX = -2439.0F;
                            }
                            this.ballY = -4015.0F;
                            this.stopPlay(7, teamIndex);
                        } else {
                            if (this.ball.posX > 0.0F) {
                                this.ballX = 875.0F;
                            } else {
                                this.ballX = -875.0F;
                            }
                            this.ballY = -3470.0F;
                            this.stopPlay(6, teamIndex);
                        }
                        break;
                    case 2:
                        if (last.team.direction == 1.0F) {
                            if (this.ball.posX > 0.0F) {
                                this.ballX = 2439.0F;
                            } else {
                                this.ballX = -2439.0F;
                            }
                            this.ballY = 4015.0F;
                            this.stopPlay(7, teamIndex);
                        } else {
                            if (this.ball.posX > 0.0F) {
                                this.ballX = 875.0F;
                            } else {
                                this.ballX = -875.0F;
                            }
                            this.ballY = 3470.0F;
                            this.stopPlay(6, teamIndex);
                        }
                        break;
                    case 3:
                        if (this.ball.posX > 0.0F) {
                            this.ballX = 2465.0F;
                        } else {
                            this.ballX = -2465.0F;
                        }
                        this.ballY = this.ball.markZ;
                        this.stopPlay(5, teamIndex);
                        break;
                    case 4:
                        // Edges 4 and 5 are goals. A goal straight from the attacking side's indirect free kick
                        // is disallowed: goal kick (6) for the defending side
                        // from the goal-area spot.
                        if (this.indirectShot && last.team.sideIndex == 1) {
                            this.ballX = this.ball.posX > 0.0F ? 875.0F : -875.0F; this.ballY = -3470.0F; this.stopPlay(6, this.sideIndices[1]);
                        } else {
                            this.stopPlay(8, this.sideIndices[1]);
                        }
                        this.indirectShot = false;
                        break;
                    case 5:
                        if (this.indirectShot && last.team.sideIndex == 0) {
                            this.ballX = this.ball.posX > 0.0F ? 875.0F : -875.0F; this.ballY = 3470.0F; this.stopPlay(6, this.sideIndices[0]);
                        } else {
                            this.stopPlay(8, this.sideIndices[0]);
                        }
                        this.indirectShot = false;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Called once per half, when the minute reaches 45 or 90.
     */
    private int takeAddedTime() {
        // With ticksPerMinute 60, a total of 1500 gives 1500 / 60 * 0.04 = 1 added minute. The total
        // resets after each read, so each half starts from zero.
        final int added = (int) (this.stoppageWeight * this.minutesPerTick * 0.04F);
        this.stoppageWeight = 0;
        return added;
    }

    // Stop play, add to the stoppage-time score and switch state
    private void stopPlay(int flags, int side) {
        // The clock stops first; changeState then applies the state and card flags, and input is
        // locked for 8 ticks.
        this.running = false;
        // Restart weights: penalty and goal 448, goal kick 384, corner 256, throw-in 128.
        switch (flags & '\uffff') {
            case 4:
                this.stoppageWeight += 448;
                break;
            case 5:
                this.stoppageWeight += 128;
                break;
            case 6:
                this.stoppageWeight += 384;
                break;
            case 7:
                this.stoppageWeight += 256;
                break;
            case 8:
                this.stoppageWeight += 448;
                break;
            default:
                break;
        }

        this.changeState(flags, side);
        this.lockInput(8);
    }

    /**
     * Restarts the clock without changing state, clears squadLocked and ballPlaced, and locks
     * input for 8 ticks.
     */
    public final void resumePlay() {
        this.running = true;
        this.squadLocked = false;
        this.ballPlaced = false;
        this.lockInput(8);
    }

    /**
     * The cast to T is unchecked and erased at run time, so the original throwable is rethrown as
     * it is; the RuntimeException return type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * frameTicks value before which inputLocked reports true.
     */
    private int inputLockedUntil;
    /**
     * frameTicks when the pause menu opened, read by closePauseMenu.
     */
    private int pausedAt;

    final void lockInput(int ticks) {
        inputLockedUntil = frameTicks + ticks;
    }

    /**
     * Example: lockInput(8) at tick 100 keeps this true for ticks 100 to 107.
     */
    final boolean inputLocked() {
        return frameTicks < inputLockedUntil;
    }

    /**
     * Drops key presses made while loading.
     */
    private void dropKeyPresses() {
        // Reading the confirm input discards it; both soft-key flags are cleared as well.
        GameState.consumeConfirmInput();
        GameState.softKey1Pressed = false;
        GameState.softKey2Pressed = false;
    }

    private void resetCamera2() {
        // Unlike resetCamera, this leaves the positioning to camera.reset.
        camera.reset();
    }

    private void requestRedraw() {
        canvas.needsRedraw = true;
    }

    /**
     * Meters the demo's play time; when it runs out the match ends.
     */
    private void flipSideFlags() {
        // Runs from tickTimers, so the demo budget drops once per live tick; at zero the clock
        // stops and the match ends with outcome 2.
        if (demoEnabled && running && --scene.demoTicksLeft <= 0) {
            running = false;
            scene.outcome = 2;
            restoreSelection();
        }
    }
}
