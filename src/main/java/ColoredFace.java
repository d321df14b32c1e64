import java.util.Vector;

public final class ColoredFace extends MeshBatch {

    private int color;

    public ColoredFace(short[] indices, int color) {
        super(indices, true);
        this.color = color;
    }

    /**
     * Has no per-frame behaviour of its own.
     */
    public final void step() {
    }

    public final void saveState() {
        // Walks indices backwards while positions holds three floats per index, so with indexCount
        // 4 the offset starts at 9 and steps down by 3.
        int i = triangleCount - 1;
        for (int i1 = i * 3; i >= 0; i1 -= 3) {
            short s = indices[i];
            xs[s] = triangles[i1];
            ys[s] = triangles[i1 + 1];
            zs[s] = triangles[i1 + 2];
            i--;
        }
    }

    public final void collectVisible(Vector vector) {
        if (visible) {
            float f = Float.MAX_VALUE;
            float f1 = -Float.MAX_VALUE;
            float f2 = Float.MAX_VALUE;
            float f3 = -Float.MAX_VALUE;
            for (int i = 0; i < triangleCount; i++) {
                short s;
                short j = s = indices[i];
                // Each shared vertex is projected only once. Later faces reuse us/vs while its
                // slot flag stays set.
                if (!slotFlags[j]) {
                    slotFlags[j] = true;
                    float f4 = xs[j] - camX;
                    float f5 = ys[j] - camY;
                    float f6 = zs[j] - camZ;
                    us[j] = Stage.viewCenterX + (f4 - f6) * scaleX;
                    vs[j] = Stage.viewCenterY + (f4 + f6) * scaleDepth - f5 * scaleY;
                }
                // The min and max of the projected u and v form the face's screen bounding box.
                f = f > us[s] ? us[s] : f;
                f1 = f1 < us[s] ? us[s] : f1;
                f2 = f2 > vs[s] ? vs[s] : f2;
                f3 = f3 < vs[s] ? vs[s] : f3;
            }
            // The face is kept only if its bounding box overlaps the screen. Depth is the vertical
            // midpoint, used as the sort key.
            if (f < screenWidth && f2 < screenHeight && f1 >= 0.0F && f3 >= 0.0F) {
                depth = (f2 + f3) / 2.0F;
                vector.addElement(this);
            }
        }
    }

    public final void render() {
        graphics.setColor(color);
        resetClip(graphics);
        // Indices form a triangle strip, so n indices give n-2 triangles. Fewer than 3 indices
        // draw nothing.
        int i = triangleCount - 2;
        for (int j = 0; j < i; j++) {
            short s = indices[j];
            short s1 = indices[j + 1];
            short s2 = indices[j + 2];
            graphics.fillTriangle((int) us[s], (int) vs[s], (int) us[s1], (int) vs[s1], (int) us[s2], (int) vs[s2]);
        }
    }
}
