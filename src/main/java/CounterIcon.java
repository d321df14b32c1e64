/**
 * Entity that ignores input and, once its frame is non-zero, clips to a 7-pixel box and draws
 * image 12 shifted left by column times 7, so one cell of the strip shows.
 */
public final class CounterIcon extends AbstractEntity {
    private int                 column;

    public CounterIcon(GameScreen2 screen, int x, int y, int column) {
        super(screen, -1);
        this.bounds.setBounds(x, y, x + 7, y + 7);
        this.column = column;
    }

    public final int handleInput() {
        return -1;
    }

    public final void paint() {
        if (currentFrame != 0) {
            this.bounds.applyClip(this.graphics);
            this.graphics.drawImage(this.getImage(12), this.bounds.left - this.column * 7, this.bounds.top, 20);
        }
    }
}
