/*
 * Draws a scrolling tile map from a one-row atlas image, with some tile cells animated by Renderer
 * sequences. load turns rawData into per-tile atlas x offsets and paints each loaded image side by
 * side into the atlas. step ticks every sequence. When this Scene is a sequence's listener, a
 * change marks it dirty, and the next render copies its current frame into tileMap before drawing
 * the visible tiles.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Scene extends SceneNode implements Updatable {

    int tileCount;
    short[][] copyRanges;
    Renderer[] sequences;
    byte[] rawData;
    byte[][][] frameData;
    byte[] tileTransforms;
    byte[] frameCounts;
    int columns;
    byte[] tileMap;
    private int atlasWidth;
    int frameColumns;
    int sequenceCount;
    private short[] offsetTable;
    int imageCount;
    int tileWidth;
    int tileHeight;
    private Image atlas;

    /**
     * Renderer.dirty starts true, so the first render copies every sequence; after that only a
     * sequence reporting a change is recopied.
     */
    public final void valueChanged(Renderer r) {
        r.dirty = true;
    }

    public final void load(String path, byte[] palette, byte[] transparency) {
        try {
            DataInputStream in = new DataInputStream(openStream(path));
            imageCount = loadGraphics(in);
            offsetTable = new short[tileCount];
            for (int i = 0; i < tileCount; i++) {
                // Masking reads the byte as a tile column 0..255; with tileWidth 16, tile 3
                // starts at atlas x 48.
                offsetTable[i] = (short) (tileWidth * (rawData[i] & 0xFF));
            }
            // The atlas is one tile high and frameColumns tiles wide; images go left to right at
            // the running sum of their widths.
            atlasWidth = frameColumns * tileWidth;
            atlas = Image.createImage(atlasWidth, tileHeight);
            Graphics g = atlas.getGraphics();
            int x = 0;
            for (int i = 0; i < imageCount; i++) {
                Image tile = loadImage(i, palette, null);
                g.drawImage(tile, x, 0, 20); // TOP|LEFT
                x += tile.getWidth();
                System.gc();
            }
            rawData = null;
            finishLoad();
            in.close();
            System.gc();
        } catch (Throwable t) {
            throw $rethrow(t);
        }
    }

    public void render() {
        for (int i = 0; i < sequenceCount; i++) {
            if (sequences[i].dirty) {
                sequences[i].dirty = false;
                try {
                    // Copy the current frame's runs of tile indices into the tile map.
                    short frame = sequences[i].currentValue();
                    byte[] data = frameData[i][frame];
                    int destPos = 0, srcPos = 0;
                    short[] ranges = copyRanges[i];
                    int j = 0;
                    int limit = ranges.length;
                    do {
                        // copyRanges holds (gap, length) pairs read as unsigned 16-bit; each run
                        // starts gap cells after the previous run's end and takes the next frame
                        // bytes, e.g. {2,3,5,1} fills tileMap[2..4] then tileMap[10]. At least one
                        // pair is needed, as the body runs before the check.
                        int offset = destPos + (ranges[j++] & 0xFFFF);
                        int len = ranges[j++] & 0xFFFF;
                        System.arraycopy(data, srcPos, tileMap, offset, len);
                        srcPos += len;
                        destPos = offset + len;
                    } while (j < limit);
                } catch (Exception e) {
                    // dirty was already cleared, so a failed copy is not retried until the
                    // sequence changes again.
                    System.out.println("Exception randanim: " + e);
                }
            }
        }
        int tx = (int) screenX;
        int ty = (int) screenY;
        // With 16-pixel tiles, 20 columns and screen offset (37, 20): col 2, row 1, ox 5, oy 4,
        // starting idx 22, first tile drawn at (-5, -4).
        int col = tx / tileWidth;
        int row = ty / tileHeight;
        int ox = tx % tileWidth;
        int oy = ty % tileHeight;
        // colEnd makes idx advance exactly one row per pass. With 20 columns, clipRight 127, ox 5
        // and tileWidth 16, 9 tiles are drawn and 11 are skipped.
        int colEnd = columns - 1 - ((clipRight + ox) / tileWidth);
        resetClip(graphics);
        int y = -oy;
        int idx = row * columns + col;
        while (y <= clipBottom) {
            int x = -ox;
            while (x <= clipRight) {
                // The byte is read as 0..255 and selects both the atlas x offset and the transform
                // entry for that tile.
                int tile = tileMap[idx++] & 0xFF;
                graphics.drawRegion(atlas, offsetTable[tile], 0, tileWidth, tileHeight, transformTable[tileTransforms[tile]], x, y, 20);
                x += tileWidth;
            }
            y += tileHeight;
            idx += colEnd;
        }
    }

    public void step() {
        for (int i = 0; i < sequenceCount; i++) {
            sequences[i].tick();
        }
    }

    public final void collectVisible(Vector out) {
    }

    /**
     * Any failure passes on unchanged; the unchecked cast to the erased T lets checked exceptions
     * leave load, which declares none.
     */
    private static <T extends Throwable> RuntimeException $rethrow(Throwable t) throws T {
        throw ((T) t);
    }

    int rows;

    public boolean isVisible() {
        return visible;
    }

    public void drawOverlay(int p) {
    }
}
