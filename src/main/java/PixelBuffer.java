/*
 * Holds a width-by-height int pixel array, initialised through TileMap.fill, that can be wrapped
 * as a Surface or turned into an Image.
 */
import javax.microedition.lcdui.Image;

public final class PixelBuffer extends Component {

    private int pixelCount;
    int width;
    int height;
    int[] pixels;

    public static PixelBuffer create(int w, int h) {
        return new PixelBuffer(w, h);
    }

    private PixelBuffer(int w, int h) {
        width = w;
        height = h;
        pixelCount = w * h;
        pixels = new int[pixelCount];
        TileMap.fill(pixels, 0, 0, pixelCount);
    }

    public final Surface createView() {
        return new Surface(this);
    }

    public final Image toImage() {
        // Passing true makes createRGBImage use each pixel's top byte as alpha.
        return Image.createRGBImage(pixels, width, height, true);
    }
}
