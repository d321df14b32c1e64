/*
 * Draws into the pixel array of a PixelBuffer through a clip rectangle held in a Painter. The clip
 * starts as the whole buffer, and every draw is cut to it first. drawImage shifts the image by its
 * anchor bits, then passes each visible pixel through blendPixel. fillRect writes the solid color
 * over the visible area.
 */
import javax.microedition.lcdui.Image;

public final class Surface extends Component {

    private PixelBuffer source;
    Painter clip;
    /**
     * Size of the current clip, which equals the buffer size only until clipTo narrows it.
     */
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

    /**
     * Replaces rather than narrows the clip, because the clip is widened to the whole buffer
     * before the intersection.
     */
    public final void setBounds(int x, int y, int w, int h) {
        resetBounds();
        clipTo(x, y, w, h);
    }

    /**
     * Narrows cumulatively, so two calls leave the overlap of both rectangles.
     */
    public final void clipTo(int x, int y, int w, int h) {
        clip.intersect(x, y, x + w, y + h);
        width = clip.right - clip.left;
        height = clip.bottom - clip.top;
    }

    public final void drawImage(Image image, int x, int y, int anchor) {
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        // Bit 0x20 aligns the bottom edge and bit 2 centres vertically. For example, a
        // 20-pixel-tall image with bit 2 moves up 10 pixels.
        if ((anchor & 0x20) != 0) {
            y -= imageHeight;
        } else if ((anchor & 2) != 0) {
            y -= imageHeight >> 1;
        }
        if ((anchor & 8) != 0) {
            x -= imageWidth;
        } else if ((anchor & 1) != 0) {
            x -= imageWidth >> 1;
        }
        Painter area;
        (area = new Painter(x, y, x + imageWidth, y + imageHeight)).intersectWith(clip);
        int copyWidth;
        if ((copyWidth = area.right - area.left) > 0) {
            int copyHeight;
            if ((copyHeight = area.bottom - area.top) > 0) {
                int srcX = area.left - x;
                int srcY = area.top - y;
                int rgb[] = new int[copyWidth * copyHeight];
                image.getRGB(rgb, 0, copyWidth, srcX, srcY, copyWidth, copyHeight);
                int target[] = source.pixels;
                int targetWidth = source.width;
                int targetIndex = area.top * targetWidth + area.left;
                int srcIndex = 0;
                // After each row the target index jumps over the pixels outside the copied span.
                // For example, a 240-wide buffer with a 50-wide copy skips 190.
                int targetSkip = targetWidth - copyWidth;
                int end = copyHeight * copyWidth;
                while (srcIndex < end) {
                    int rowEnd = srcIndex + copyWidth;
                    while (srcIndex < rowEnd) {
                        target[targetIndex] = blendPixel(rgb[srcIndex], target[targetIndex]);
                        srcIndex++;
                        targetIndex++;
                    }
                    targetIndex += targetSkip;
                }

            }
        }
    }

    public final void fillRect(int x, int y, int w, int h) {
        Painter area;
        (area = new Painter(x, y, x + w, y + h)).intersectWith(clip);
        int fillWidth;
        if ((fillWidth = area.right - area.left) > 0) {
            int fillHeight;
            if ((fillHeight = area.bottom - area.top) > 0) {
                int left = area.left;
                int top = area.top;
                int target[] = source.pixels;
                int targetWidth = source.width;
                int rowSkip = targetWidth - fillWidth;
                int index;
                int end = (index = top * source.width + left) + fillHeight * source.width;
                // Unlike drawImage, pixels are overwritten with color without blending. After the
                // last row, index lands exactly on end, because each row advances by fillWidth
                // plus rowSkip, which is one full buffer width.
                for (; index < end; index += rowSkip) {
                    int rowEnd = index + fillWidth;
                    for (; index < rowEnd; index++) {
                        target[index] = color;
                    }

                }

            }
        }
    }
}
