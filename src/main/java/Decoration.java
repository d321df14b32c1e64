/*
 * A fixed decoration placed relative to the view centre and sized from the shared sheet; step,
 * draw, saveState and valueChanged do nothing. collectVisible picks a direction frame only while
 * visible and on screen, and may append itself to a list; render then draws that frame, offset by
 * the animation's current value, from the sheet.
 */
import java.util.Vector;

public class Decoration extends IndexedActor {
    public Decoration(int kind, float offsetX, float offsetY) {
        super(kind, Stage.viewCenterX - offsetX, Stage.viewCenterY - offsetY);
        this.width = sheet.width;
        this.height = sheet.height;
    }

    public void step() {
    }

    public final void draw() {
    }

    public final void saveState() {
    }

    public final void valueChanged(Renderer renderer) {
    }

    public final void collectVisible(Vector output) {
        if (this.visible && this.isOnScreen()) {
            // The angle is shifted by 315 degrees and divided into angleStep-wide steps, then
            // wrapped by frameCount to pick the frame.
            this.directionFrame = (int)((this.yaw + this.viewYaw + 315.0F) / this.angleStep) % this.frameCount;
            // A null list still updates directionFrame, so render keeps a current frame.
            if (output != null) {
                output.addElement(this);
            }

        }
    }

    public final void render() {
        resetClip(graphics);
        sheet.drawFrame(this.screenX, this.screenY, this.directionFrame + this.animation.currentValue(), 0, this.graphics);
    }

}
