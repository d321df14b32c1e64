import javax.microedition.lcdui.Image;

public final class Surface extends Component {

    private PixelBuffer source;
    Painter clip;
    int width;
    int height;
    int color;

    public Surface(PixelBuffer pixelbuffer) {
        clip = new Painter();
        color = 0;
        source = pixelbuffer;
        resetBounds();
    }

    private void resetBounds() {
        width = source.width;
        height = source.height;
        clip.setBounds(0, 0, width, height);
    }

    public final void setBounds(int i, int j, int k, int l) {
        // The bounds are reset first, so each call clips against the full buffer rather than the
        // previous bounds. clipTo on its own can only shrink them.
        resetBounds();
        clipTo(i, j, k, l);
    }

    public final void clipTo(int i, int j, int k, int l) {
        clip.intersect(i, j, i + k, j + l);
        width = clip.right - clip.left;
        height = clip.bottom - clip.top;
    }

    public final void drawImage(Image image, int i, int j, int k) {
        int l = image.getWidth();
        int i1 = image.getHeight();
        // These bits are the MIDP Graphics anchors BOTTOM, VCENTER, RIGHT and HCENTER. They shift
        // the top-left corner, so a BOTTOM anchor at y draws from y minus the height.
        if ((k & 0x20) != 0) {
            j -= i1;
        } else if ((k & 2) != 0) {
            j -= i1 >> 1;
        }
        if ((k & 8) != 0) {
            i -= l;
        } else if ((k & 1) != 0) {
            i -= l >> 1;
        }
        Painter qr;
        (qr = new Painter(i, j, i + l, j + i1)).intersectWith(clip);
        int j1;
        if ((j1 = qr.right - qr.left) > 0) {
            int k1;
            if ((k1 = qr.bottom - qr.top) > 0) {
                // This is the offset of the clipped area inside the image, so only the visible
                // pixels are read.
                int l1 = qr.left - i;
                int i2 = qr.top - j;
                int ai[] = new int[j1 * k1];
                image.getRGB(ai, 0, j1, l1, i2, j1, k1);
                int ai1[] = source.pixels;
                int j2 = source.width;
                // This is the row-major start in the target. With a buffer 100 wide and a copy 30
                // wide, 70 pixels are skipped after each row.
                int k2 = qr.top * j2 + qr.left;
                int i3 = k1;
                int j3 = j1;
                int k3 = j1;
                int l3 = 0;
                int ai2[] = ai;
                // The source stride equals the copy width, so this is always 0.
                int i4 = k3 - j3;
                int j4 = j2 - j1;
                int k4 = i3 * k3;
                while (l3 < k4) {
                    int l4 = l3 + j3;
                    while (l3 < l4) {
                        ai1[k2] = blendPixel(ai2[l3], ai1[k2]);
                        l3++;
                        k2++;
                    }
                    l3 += i4;
                    k2 += j4;
                }

            }
        }
    }

    public final void fillRect(int i, int j, int k, int l) {
        Painter qr;
        (qr = new Painter(i, j, i + k, j + l)).intersectWith(clip);
        int j1;
        if ((j1 = qr.right - qr.left) > 0) {
            int k1;
            if ((k1 = qr.bottom - qr.top) > 0) {
                int l1 = qr.left;
                int i2 = qr.top;
                int ai[] = source.pixels;
                int j2 = source.width;
                int k2 = j2 - j1;
                int l2;
                // End index, one past the last clipped row.
                int i3 = (l2 = i2 * source.width + l1) + k1 * source.width;
                for (; l2 < i3; l2 += k2) {
                    int j3 = l2 + j1;
                    for (; l2 < j3; l2++) {
                        ai[l2] = color;
                    }

                }

            }
        }
    }
}
