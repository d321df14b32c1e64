/*
 * Timed splash sequence that shows up to three full-screen logos, each for three seconds or until
 * confirm input, then asks the canvas for screen 2. onTick advances the stage and loads that
 * stage's image and resources. updateAll paints the current logo over a solid fill and, in demo
 * mode, adds a trial label on the third stage.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends GameScreen2 {
    /**
     * Starts at the smallest long, so the first tick advances at once.
     */
    private long                nextChangeTime = -9223372036854775808L;
    private Image               logo;
    private int                 logoTint;

    public SplashScreen() {
    }

    public final void load() {
    }

    public final void unload() {
        super.unload();
        this.logo = null;
        // The splash's own images and resources are freed as it is left.
        this.freeImages(0, 2);
        canvas.screens[1] = null;
        System.gc();
    }

    public final void onTick() {
        long now;
        // The non-short-circuit | calls consumeConfirmInput on every tick, even when the timer
        // alone has already expired.
        if ((now = System.currentTimeMillis()) > this.nextChangeTime|GameState.consumeConfirmInput()) {
            switch (++this.currentIndex) {
            case 0:
                this.logoTint = 0;
                this.logo = this.getImage(0);
                this.loadStage(0);
                this.nextChangeTime = now + 3000L;
                if (GameState.soundManager != null) {
                    GameState.soundManager.play(0, 1);
                }
                break;
            case 1:
                this.logoTint = 16777215;
                this.logo = this.getImage(1);
                this.loadStage(1);
                this.nextChangeTime = now + 3000L;
                break;
            case 2:
                this.logo = this.getImage(2);
                this.loadStage(2);
                // With no third logo the old, already-passed deadline stays, so the next tick
                // moves on at once.
                if (this.logo != null) {
                    this.nextChangeTime = now + 3000L;
                }
                break;
            case 3:
                // Returns without flagging a redraw.
                canvas.setRequestedScreen(2);
                return;
            }
            canvas.needsRedraw = true;
        }
    }

    public final void updateAll(boolean force) {
        if (this.logo != null) {
            resetClip(graphics);
            this.graphics.setColor(this.logoTint);
            this.graphics.fillRect(0, 0, screenWidth, screenHeight);
            // Anchor 3 centres the logo on (64, 80). Anchor 17 below centres the label
            // horizontally by its top edge, placed so its bottom sits one pixel above y 160.
            this.graphics.drawImage(this.logo, 64, 80, 3);
            if (Component.demoEnabled && this.currentIndex == 2) {
                Font font = Font.getFont(0, 1, 8);
                this.graphics.setFont(font);
                this.graphics.setColor(0);
                this.graphics.drawString("Free Trial", 64, 160 - font.getHeight() - 1, 17);
            }
        }
    }

    public final void handleItem(AbstractEntity item, int index) {
    }
}
