/**
 * Steps through queued segments, each giving a delay, a mode, a row of durationTable and
 * valueTable, a starting index and a per-tick increment, while currentValue reads valueTable at
 * the current row and index. tick does nothing until start is called. It first counts the delay
 * down, then adds stepSize to accumulator and moves to the next index when a duration threshold is
 * reached. Index changes go to listener.valueChanged when notifyOnChange is set, and loading a
 * segment calls listener.draw when notifyOnEnd is set.
 */
public final class Renderer {

    public boolean finished;
    public int stepSize;
    private boolean changed;
    private int[] stepSizes;
    private int[] tableIndices;
    private boolean running;
    private int[] delays;
    private boolean notifyOnChange;
    private short[][] valueTable;
    private int delayRemaining;
    private int index;
    private int mode;
    private short[][] durationTable;
    int accumulator;
    public int tableIndex;
    private int[] modes;
    boolean dirty;
    public int stepIndex;
    private boolean notifyOnEnd;
    private int count;
    private int[] stepIndices;
    private Updatable listener;
    static final short[][] zeroTable = {{0}};
    static final short[][] constTable = {{1024}};
    static final short[][] ramp01Table = {{0, 1}};
    static final short[][] ramp1024Table = {{1024, 2048}};
    /**
     * EMPTY has no listener, one step slot and zeroTable values, so its currentValue is 0.
     */
    static final Renderer EMPTY = new Renderer(null, 1, zeroTable, constTable, false, false);

    /**
     * Sign-extends the low 22 bits of a value.
     */
    public static int signExtend10(int v) {
        // Bit 21 acts as the sign: 0x200000 shifts to Integer.MIN_VALUE and back to -2097152,
        // while 0x1FFFFF stays 2097151.
        return v << 10 >> 10;
    }

    public Renderer(Updatable listener, int maxSteps, short[][] valueTable, short[][] durationTable, boolean notifyOnChange, boolean notifyOnEnd) {
        dirty = true;
        this.listener = listener;
        this.notifyOnChange = notifyOnChange;
        this.notifyOnEnd = notifyOnEnd;
        delays = new int[maxSteps];
        modes = new int[maxSteps];
        tableIndices = new int[maxSteps];
        stepIndices = new int[maxSteps];
        stepSizes = new int[maxSteps];
        this.valueTable = valueTable;
        this.durationTable = durationTable;
        reset();
    }

    public final void tick() {
        if (!running) return;
        changed = false;
        // While a delay counts down nothing advances; when it reaches 0 the step's fields are
        // reloaded, or a mode -1 step is skipped to the next one.
        if (delayRemaining > 0) {
            delayRemaining--;
            if (delayRemaining == 0) {
                mode = modes[index];
                if (mode != -1) {
                    tableIndex = tableIndices[index];
                    stepIndex = stepIndices[index];
                    stepSize = stepSizes[index];
                    accumulator = 0;
                    changed = true;
                } else {
                    index++;
                    advance();
                }
            }
        } else {
            // Thresholds within a row are cumulative because accumulator is not cleared between
            // indices: with ramp1024Table and stepSize 256, index 1 is reached after 4 ticks and
            // the row ends after 8.
            accumulator += stepSize;
            if (accumulator >= durationTable[tableIndex][stepIndex]) {
                if (stepIndex < durationTable[tableIndex].length - 1) {
                    stepIndex++;
                    changed = true;
                } else {
                    switch (mode) {
                        case 1:
                            stepIndex = 0;
                            // Mode 1 loops the row, keeping only the overshoot below stepSize;
                            // mode 2 also sets finished before moving to the next step.
                            accumulator %= stepSize;
                            changed = true;
                            break;
                        case 2:
                            finished = true;
                            index++;
                            advance();
                            break;
                        default:
                            index++;
                            advance();
                            break;
                    }
                }
            }
        }
        // In a Scene, valueChanged marks this renderer dirty so its tiles are recopied.
        if (changed && notifyOnChange && listener != null) {
            listener.valueChanged(this);
        }
    }

    public final void addStep(int delay, int mode, int tableIndex, int stepIndex, int stepSize) {
        // The queue is cleared first, so the new step becomes the only one.
        reset();
        this.delays[this.count] = delay;
        this.modes[this.count] = mode;
        this.tableIndices[this.count] = tableIndex;
        this.stepIndices[this.count] = stepIndex;
        this.stepSizes[this.count++] = stepSize;
        // After reset index is 0 and count is 1, so the step loads at once; reset also cleared
        // running, so start must follow for tick to progress.
        if (this.index + 1 == this.count) {
            this.advance();
        }
    }

    private void advance() {
        // Past the last step the sequence resets and stops ticking; tableIndex and stepIndex are
        // kept, so currentValue keeps returning the last value.
        if (index < count) {
            delayRemaining = delays[index];
            mode = modes[index];
            tableIndex = tableIndices[index];
            stepIndex = stepIndices[index];
            stepSize = stepSizes[index];
            accumulator = 0;
            changed = true;
            if (!notifyOnEnd || listener == null) return;
            listener.draw();
        } else {
            reset();
        }
    }

    public final void start() {
        running = true;
        finished = false;
    }

    public final void reset() {
        running = false;
        changed = false;
        index = 0;
        count = 0;
        accumulator = 0;
    }

    public final short currentValue() {
        return valueTable[tableIndex][stepIndex];
    }
}
