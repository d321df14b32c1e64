/*
 * Fills one flat-colored polygon whose corners are slots in a shared vertex pool, drawn as a
 * triangle strip. collectVisible projects the corners to screen positions in us and vs and queues
 * the face with a depth key if its box is on screen; render then reads those projected values.
 */
import java.util.Vector;

public final class ColoredFace extends MeshBatch {

    private int color;

    public ColoredFace(short[] indices, int color) {
        super(indices, true);
        this.color = color;
    }

    public final void step() {
    }

    public final void saveState() {
        // Walks indices backwards while coords holds three values per index, so with pointCount
        // 4 the offset starts at 9 and steps down by 3.
        int i = pointCount - 1;
        for (int offset = i * 3; i >= 0; offset -= 3) {
            short vertex = indices[i];
            xs[vertex] = coords[offset];
            ys[vertex] = coords[offset + 1];
            zs[vertex] = coords[offset + 2];
            i--;
        }
    }

    public final void collectVisible(Vector list) {
        if (visible) {
            float minU = Float.MAX_VALUE;
            float maxU = -Float.MAX_VALUE;
            float minV = Float.MAX_VALUE;
            float maxV = -Float.MAX_VALUE;
            for (int i = 0; i < pointCount; i++) {
                short j = indices[i];
                // A slot whose flag is already set keeps its earlier us and vs, so a vertex shared
                // by several indices is projected only once while the flag stays set.
                if (!slotFlags[j]) {
                    slotFlags[j] = true;
                    float dx = xs[j] - camX;
                    float dy = ys[j] - camY;
                    float dz = zs[j] - camZ;
                    // dx and dz enter u with opposite signs and v with the same sign, while height
                    // dy shifts only v.
                    us[j] = Stage.viewCenterX + (dx - dz) * scaleX;
                    vs[j] = Stage.viewCenterY + (dx + dz) * scaleDepth - dy * scaleY;
                }
                minU = minU > us[j] ? us[j] : minU;
                maxU = maxU < us[j] ? us[j] : maxU;
                minV = minV > vs[j] ? vs[j] : minV;
                maxV = maxV < vs[j] ? vs[j] : maxV;
            }
            // The face is kept only when its bounding box overlaps the screen, and the vertical
            // midpoint of that box becomes its sort depth.
            if (minU < screenWidth && minV < screenHeight && maxU >= 0.0F && maxV >= 0.0F) {
                depth = (minV + maxV) / 2.0F;
                list.addElement(this);
            }
        }
    }

    public final void render() {
        graphics.setColor(color);
        resetClip(graphics);
        int count = pointCount - 2;
        // Strip order: with pointCount 4 this fills (0,1,2) and (1,2,3); fewer than three points
        // draw nothing.
        for (int j = 0; j < count; j++) {
            short a = indices[j];
            short b = indices[j + 1];
            short c = indices[j + 2];
            graphics.fillTriangle((int) us[a], (int) vs[a], (int) us[b], (int) vs[b], (int) us[c], (int) vs[c]);
        }
    }
}
