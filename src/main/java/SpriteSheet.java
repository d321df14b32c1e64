/*
 * Reads a sprite sheet from a binary stream and decodes its frames into Images, then drops the raw
 * data. When palettes are present, it builds one row of frame images per palette; otherwise it
 * builds a base row plus one tinted row per layer. loadSheet places the finished sheet in the
 * shared ResourceEntry registry. Drawing maps a frame to a sprite and a transform, then draws that
 * sprite's region of a row-0 frame image with optional mirroring.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet extends ResourceEntry {

    int width;
    int height;
    private byte format;
    private byte flags;
    private byte palettes[][][];
    private int layerCount;
    private int[][] layerOffsets;
    private int frameCount;
    private int[] frameStart;
    private byte[] pixelData;
    private Image frameImages[][];
    private byte[] spriteFrame;
    private int[] spriteWidth;
    int[] spriteHeight;
    private int[] offsetTop;
    private int[] offsetLeft;
    private int[] regionX;
    private int[] regionY;
    private short imageWidths[];
    private short imageHeights[];

    /**
     * The stream is closed only after the constructor returns normally; an IOException from
     * parsing propagates out of this method.
     */
    public static void loadSheet(int index, String fileName) throws IOException {
        DataInputStream dis = new DataInputStream(openStream(fileName));
        ResourceEntry.registry[index] = new SpriteSheet(dis);
        dis.close();
        System.gc();
    }

    private SpriteSheet(DataInputStream dis) throws IOException {
        // The base class reads its part of the stream first, so the reads below must follow the
        // file layout in exactly this order.
        super(dis);
        width = dis.readUnsignedByte();
        height = dis.readUnsignedByte();
        format = dis.readByte();
        flags = dis.readByte();
        // Flags value 3 reads a PLTE and tRNS pair per palette. Every other value reads tint rows of 9 ints per
        // layer, and those layers become extra tinted copies of the base frames.
        if (flags == 3) {
            int paletteCount;
            // A palette count of zero leaves palettes null, so a sheet with flags 3 then builds no
            // images.
            if ((paletteCount = dis.readUnsignedShort()) > 0) {
                palettes = new byte[paletteCount][][];
                for (int i = 0; i < paletteCount; i++) {
                    palettes[i] = (byte[][]) super.readArray(2, 0, dis);
                }
            }
        } else {
            layerOffsets = (int[][]) super.readArray(2, 2, dis);
            if (layerOffsets != null) {
                layerCount = layerOffsets.length;
            }
        }
        // Frame sizes and byte ranges come first; the per-sprite tables follow in the stream.
        imageWidths = (short[]) super.readArray(0, 1, dis);
        imageHeights = (short[]) super.readArray(0, 1, dis);
        frameStart = (int[]) super.readArray(0, 2, dis);
        pixelData = (byte[]) super.readArray(0, 0, 2, dis);
        // The number of frames is taken from imageWidths. frameStart must hold frameCount + 1
        // entries, because each frame's byte length is the next start minus its own.
        frameCount = imageWidths.length;
        spriteFrame = (byte[]) super.readArray(0, 0, dis);
        byte widths[]; byte heights[]; byte offsetsLeft[]; byte offsetsTop[];
        widths = (byte[]) super.readArray(0, 0, dis);
        heights = (byte[]) super.readArray(0, 0, dis);
        offsetsLeft = (byte[]) super.readArray(0, 0, dis);
        offsetsTop = (byte[]) super.readArray(0, 0, dis);
        short reg_x[];
        short reg_y[];
        reg_x = (short[]) super.readArray(0, 1, dis);
        reg_y = (short[]) super.readArray(0, 1, dis);
        // The number of sprites is taken from widths, and every other per-sprite table is read at
        // that length.
        int spritesAmount = widths.length;
        spriteWidth = new int[spritesAmount];
        spriteHeight = new int[spritesAmount];
        offsetLeft = new int[spritesAmount];
        offsetTop = new int[spritesAmount];
        regionX = new int[spritesAmount];
        regionY = new int[spritesAmount];
        for (int i = 0; i < spritesAmount; i++) {
            // The masks turn signed values into unsigned ones, so a stored byte of -56 becomes 200
            // and a short of -1 becomes 65535.
            spriteWidth[i] = widths[i] & 0xff;
            spriteHeight[i] = heights[i] & 0xff;
            offsetLeft[i] = offsetsLeft[i] & 0xff;
            offsetTop[i] = offsetsTop[i] & 0xff;
            regionX[i] = reg_x[i] & 0xffff;
            regionY[i] = reg_y[i] & 0xffff;
        }
        // Images are built only when palettes were read or flags equal 6; otherwise frameImages
        // stays null and the raw arrays are kept.
        if (palettes != null || flags == 6) {
            SpriteSheet spriteSheet = this;
            if (spriteSheet.flags == 3) {
                int i = spriteSheet.palettes.length;
                spriteSheet.frameImages = new Image[i][spriteSheet.frameCount];
                for (int palette = 0; palette < i; palette++) {
                    for (int frame = 0; frame < spriteSheet.frameCount; frame++) {
                        spriteSheet.frameImages[palette][frame] = spriteSheet.decodeImage(
                            (short) spriteSheet.imageWidths[frame], (short) spriteSheet.imageHeights[frame], spriteSheet.format,
                            spriteSheet.flags, spriteSheet.palettes[palette][0], spriteSheet.palettes[palette][1],
                            spriteSheet.pixelData, spriteSheet.frameStart[frame],
                            spriteSheet.frameStart[frame + 1] - spriteSheet.frameStart[frame]);
                    }
                }
            } else {
                // Row 0 holds the plain frames, and each tinted row decodes the frame data again
                // before tinting; 2 layers and 10 frames give 30 images.
                spriteSheet.frameImages = new Image[spriteSheet.layerCount + 1][spriteSheet.frameCount];
                for (int frame = 0; frame < spriteSheet.frameCount; frame++) {
                    spriteSheet.frameImages[0][frame] = spriteSheet.decodeImage(
                        (short) spriteSheet.imageWidths[frame], (short) spriteSheet.imageHeights[frame], spriteSheet.format,
                        spriteSheet.flags, null, null, spriteSheet.pixelData, spriteSheet.frameStart[frame],
                        spriteSheet.frameStart[frame + 1] - spriteSheet.frameStart[frame]);
                }
                for (int layer = 0; layer < spriteSheet.layerCount; layer++) {
                    int tint[] = spriteSheet.layerOffsets[layer];
                    for (int frame = 0; frame < spriteSheet.frameCount; frame++) {
                        spriteSheet.frameImages[layer + 1][frame] = new TintFilter(tint[0], tint[1], tint[2], tint[3], tint[4], tint[5], tint[6], tint[7], tint[8])
                            .tint(spriteSheet.decodeImage((short) spriteSheet.imageWidths[frame], (short) spriteSheet.imageHeights[frame],
                            spriteSheet.format, spriteSheet.flags, null, null, spriteSheet.pixelData,
                            spriteSheet.frameStart[frame], spriteSheet.frameStart[frame + 1] - spriteSheet.frameStart[frame]));
                    }
                }
            }
            // Dropping the raw arrays frees memory, so frames cannot be decoded again after this
            // point.
            spriteSheet.palettes = null;
            spriteSheet.frameStart = null;
            spriteSheet.pixelData = null;
            spriteSheet.imageWidths = null;
            spriteSheet.imageHeights = null;
            spriteSheet.layerOffsets = null;
            System.gc();
        }
    }

    /**
     * The float coordinates are cast to int, which truncates them toward zero.
     */
    public final void drawFrame(float x, float y, int frame, int sequenceIndex, Graphics g) {
        int baseX = (int) x;
        int baseY = (int) y;
        // Each frame index looks up a sprite id in shortData and a transform in byteData.
        short sprite = shortData[frame];
        byte transform = byteData[frame];
        int w = spriteWidth[sprite];
        int h = spriteHeight[sprite];
        int drawX;
        // Bit 0 mirrors horizontally, measuring the offset from the sheet's right edge instead;
        // with width 32, w 10 and offsetLeft 4, drawX is baseX + 18.
        if ((transform & 1) == 0) {
            drawX = baseX + offsetLeft[sprite];
        } else {
            drawX = baseX + (width - w - offsetLeft[sprite]);
        }
        int drawY;
        // Bit 1 does the same vertically, measuring against height from the bottom edge.
        if ((transform & 2) == 0) {
            drawY = baseY + offsetTop[sprite];
        } else {
            drawY = baseY + (height - h - offsetTop[sprite]);
        }
        // Only row 0 of frameImages is drawn here; transformTable turns the bits into the
        // drawRegion transform, and anchor 20 is TOP | LEFT.
        g.drawRegion(frameImages[0][spriteFrame[sprite]], regionX[sprite], regionY[sprite], w, h, transformTable[transform], drawX, drawY, 20);
    }

    /**
     * Crops from the row-0 frame image using the same region and size that drawFrame uses, without
     * mirroring.
     */
    public final Image getSpriteImage(int sprite) {
        return cropImage(frameImages[0][spriteFrame[sprite]], regionX[sprite], regionY[sprite], spriteWidth[sprite], spriteHeight[sprite]);
    }

}
