/*
 * Decodes run-length-encoded, palette-indexed sprite frames read from a data stream and draws them
 * as ARGB images on a javax.microedition.lcdui Graphics. The constructor reads per-frame sizes,
 * offsets and encoded bytes. allocateBuffers then sizes three static scratch arrays to the largest
 * frame box among the sprites in the inherited registry, and it must run before any draw that
 * reaches decoding; releaseBuffers drops the arrays. Each draw culls and clips the chosen frame
 * against the box from 0 to clipRight and clipBottom, expands the whole frame into index bytes,
 * maps the visible window through the caller's palette (optionally mirrored horizontally), and
 * hands the packed pixels to Image.createRGBImage. Every instance shares the scratch arrays, so
 * two draws running at the same time would overwrite each other's pixels.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The names readArray, registry, count, shortData, byteData, clipRight and clipBottom are used
 * unqualified but not declared here, so they come from ResourceEntry or its ancestors. They are
 * the stream reader, the table scanned for buffer sizing, the per-entry records draw resolves, and
 * the right and bottom limits of the drawing box.
 */
public final class RleSprite extends ResourceEntry
{
    /**
     * Scratch array holding one palette index per pixel of the frame being drawn, row-major with
     * the frame's width as stride. Each decode rewrites all width times height bytes, so indices
     * from an earlier frame never show through.
     */
    private static byte[] pixelIndices;
    /**
     * Never written after allocation, so it stays all zero and serves as the source of index 0
     * bytes that arraycopy puts into pixelIndices for transparent runs and for the unfilled tail
     * of a frame. Those pixels become whatever palette entry 0 holds.
     */
    private static byte[] transparentRow;
    /**
     * Receives the palette-mapped colours of the visible window only, packed with drawWidth as
     * stride, which is the layout createRGBImage reads; entries past drawWidth times drawHeight
     * keep stale values and are not read.
     */
    private static int[] argbBuffer;
    
    /**
     * Width of the box that every frame is placed in, read as an unsigned byte (0 to 255); draw
     * uses it only to reflect a frame's x position when mirroring.
     */
    int frameWidth;
    /**
     * Height of the same box, read as an unsigned byte; draw does not read it, since vertical
     * placement uses offsetsY alone.
     */
    int frameHeight;
    /**
     * Per-frame pixel width (0 to 255), indexed by the frame id that draw takes from shortData; it
     * is also the row stride of the decoded indices in pixelIndices.
     */
    private int[] widths;
    /**
     * Per-frame pixel height; width times height is the number of index bytes a decoded frame
     * fills.
     */
    private int[] heights;
    /**
     * Per-frame x offset of the frame inside the frameWidth box; in mirrored draws it is measured
     * from the right side of the box instead of the left.
     */
    private int[] offsetsX;
    /**
     * Per-frame y offset added to the draw position; mirroring does not change it.
     */
    private int[] offsetsY;
    /**
     * Start position in rleData of each frame's encoded bytes, indexed by frame id.
     */
    private int[] dataOffsets;
    /**
     * Encoded bytes for all frames. A frame starts at its dataOffsets entry with a transparent-run
     * length byte. A value of 255 there marks an empty frame; otherwise literal-length bytes with
     * their index bytes alternate with run lengths until a run length of 0 appears.
     */
    private byte[] rleData;
    /**
     * Colour tables of ints read from the stream. draw takes its palette as an argument and does
     * not read this field, so a caller may pass one of these rows or any other int array.
     */
    int[][] palettes;
    /**
     * Largest entry of widths, kept so allocateBuffers can size the shared arrays without scanning
     * frames again; it stays 0 when the sprite has no frames.
     */
    private int maxWidth;
    /**
     * Largest entry of heights. The two maxima may come from different frames, so their product
     * can exceed any single frame's area; that only makes the buffer larger than needed.
     */
    private int maxHeight;

    /**
     * Sizes the three shared arrays to widest times tallest, the maxima over every RleSprite in
     * registry slots 0 to count-1. Since each frame's width and height are bounded by these
     * maxima, any frame's width times height fits. Example: sprites with maxima 40 by 30 and 64 by
     * 20 give 64 times 30 = 1920 entries per array. It must run again after a sprite with a larger
     * frame enters the registry, or that frame's decode would overrun the arrays.
     */
    public static void allocateBuffers()
    {
        // Dropping the old arrays first lets the collector reclaim them before the new ones are
        // allocated, so both sets need not be held at once.
        releaseBuffers();
        int widest = 0;
        int tallest = 0;
        // Only slots below count are examined; a sprite stored at or beyond count does not affect
        // the size.
        for (int idx = 0; idx < count; idx++) {
            // Empty slots and entries of other ResourceEntry types are skipped.
            if (registry[idx] != null && registry[idx] instanceof RleSprite) {
                RleSprite spr;
                widest = Math.max((spr = (RleSprite)registry[idx]).maxWidth, widest);
                tallest = Math.max(spr.maxHeight, tallest);
            }
        }
        // With no RleSprite registered both maxima stay 0 and all three arrays have length 0, so
        // any later draw that decodes a non-empty frame fails inside arraycopy.
        final int buf_size = widest * tallest;
        argbBuffer = new int[buf_size];
        pixelIndices = new byte[buf_size];
        // A newly created byte array is all zero, and that is the only content transparentRow ever
        // has.
        transparentRow = new byte[buf_size];
        // Requests a collection so the arrays released above can be reclaimed; the platform may
        // ignore the request.
        System.gc();
    }
    
    /**
     * Drops the shared arrays. Until allocateBuffers runs again, any draw that reaches decoding
     * throws NullPointerException. Draws that return early still work: non-positive opacity,
     * off-screen, fully clipped, or an empty frame.
     */
    public static void releaseBuffers() {
        argbBuffer = null;
        pixelIndices = null;
        transparentRow = null;
        System.gc();
    }
    
    /**
     * Reads one sprite from the stream, after whatever the ResourceEntry constructor reads. The
     * order of reads is the stored format: the two box bytes, the four per-frame byte arrays, the
     * data offsets, the run-length data, then the palettes. Reordering any read misreads
     * everything after it.
     */
    public RleSprite(final DataInputStream dIn) throws IOException
    {
        // The superclass reads its part of the record first, so the stream sits at this sprite's
        // fields when it returns.
        super(dIn);
        // readUnsignedByte yields 0 to 255, so the frame box is at most 255 by 255.
        frameWidth = dIn.readUnsignedByte();
        frameHeight = dIn.readUnsignedByte();
        // The four per-frame tables are stored as one byte per frame; they are kept raw here and
        // widened to unsigned ints in the loop below.
        final byte[] rawWidths = (byte[])readArray(0, 0, dIn);
        final byte[] rawHeights = (byte[])readArray(0, 0, dIn);
        final byte[] rawOffsetsX = (byte[])readArray(0, 0, dIn);
        final byte[] rawOffsetsY = (byte[])readArray(0, 0, dIn);
        // Each cast must match the kind of array readArray returns for these arguments; a mismatch
        // throws ClassCastException and ends the load.
        this.dataOffsets = (int[])readArray(0, 2, dIn);
        this.rleData = (byte[])readArray(0, 0, 2, dIn);
        this.palettes = (int[][])readArray(2, 2, dIn);
        final int n;
        // The frame count comes from the widths table alone. Heights and both offset tables are
        // indexed over the same range, so each must hold at least n entries or the loop throws
        // ArrayIndexOutOfBoundsException.
        this.widths = new int[n = rawWidths.length];
        this.heights = new int[n];
        this.offsetsX = new int[n];
        this.offsetsY = new int[n];
        this.maxWidth = 0;
        this.maxHeight = 0;
        // A sprite with zero frames skips the loop, leaving maxWidth and maxHeight at 0, so it
        // adds nothing to the shared buffer size.
        for (int i = 0; i < n; ++i) {
            // Masking with 0xFF undoes Java's sign extension: a stored byte 0xC8 reads as -56 and
            // becomes 200.
            this.widths[i] = (rawWidths[i] & 0xFF);
            this.heights[i] = (rawHeights[i] & 0xFF);
            this.offsetsX[i] = (rawOffsetsX[i] & 0xFF);
            this.offsetsY[i] = (rawOffsetsY[i] & 0xFF);
            // The running maxima feed allocateBuffers; for example widths 12, 40 and 31 end with
            // maxWidth 40.
            this.maxWidth = Math.max(this.maxWidth, this.widths[i]);
            this.maxHeight = Math.max(this.maxHeight, this.heights[i]);
        }
    }
    
    /**
     * Draws frame shortData[entry] with its box's top-left at (xPos, yPos), mirrored horizontally
     * when bit 0 of byteData[entry] is set, and turns indices into colours with palette. The work
     * runs in four stages: cull against the clip box, trim the visible window, decode the whole
     * frame into pixelIndices, then map the window into argbBuffer and draw it. With a null
     * graphics every stage except the final drawImage still runs.
     */
    public final void draw(final float xPos, final float yPos, final int entry, final int[] palette, final int opacity, final Graphics graphics) {
        // An opacity of zero or less skips the whole draw. This method uses the value for no
        // other purpose.
        if (opacity <= 0) {
            return;
        }
        // entry selects a per-entry record from the inherited tables, not a frame directly; the
        // frame id stored there indexes every per-frame array.
        final short frameId = shortData[entry];
        // Only bit 0 of the flag byte counts: 0x03 and 0x01 both mirror, and 0x02 does not.
        final int mirrorMode = byteData[entry] & 0x1;
        // width and height stay at the frame's full size while the visible sizes shrink during
        // clipping; width also remains the source row stride.
        final int width = this.widths[frameId];
        final int height = this.heights[frameId];
        // These are kept as floats so clipping works on fractional positions; they are truncated
        // to whole pixels only after clipping.
        float visibleWidth = width;
        float visibleHeight = height;
        // Mirroring reflects the frame inside the frameWidth box, so its offset is measured from
        // the right edge. Example: frameWidth 40, width 10 and offsetsX 5 place the frame at
        // xPos+5 normally and at xPos+25 mirrored; both spans sit 5 pixels from their nearest box
        // edge.
        float destX = (mirrorMode == 0) ? (xPos + this.offsetsX[frameId]) : (xPos + (this.frameWidth - visibleWidth - this.offsetsX[frameId]));
        // Vertical placement is the same for mirrored and normal draws.
        float destY = yPos + this.offsetsY[frameId];
        // right and bottom are exclusive edges: a frame at destX 0 with width 10 covers pixels 0
        // to 9, and right is 10.
        final float right = destX + visibleWidth;
        final float bottom = destY + visibleHeight;
        // The frame is skipped unless it overlaps 0 to clipRight horizontally and 0 to clipBottom
        // vertically. Merely touching an edge counts as outside, as with right equal to 0 or destX
        // equal to clipRight.
        if (!(destX < clipRight && destY < clipBottom && right > 0.0f && bottom > 0.0f)) {
            return;
        }
        // skipX and skipY count the source pixels cut off at the left and at the top.
        float skipX = 0.0f;
        float skipY = 0.0f;
        // Right overflow is cut from the width. Example: clipRight 176, destX 170 and width 10
        // give right 180, so visibleWidth becomes 6. The left edge is examined only when this
        // branch does not run.
        if (right > clipRight) {
            visibleWidth -= right - clipRight;
        }
        else if (destX < 0.0f) {
            skipX = 0.0f - destX;
            visibleWidth -= skipX;
            destX = 0.0f;
        }
        // Bottom overflow shortens the height. Example: destY 200, height 12 and clipBottom 208
        // give bottom 212, so visibleHeight becomes 8.
        if (bottom > clipBottom) {
            visibleHeight -= bottom - clipBottom;
        }
        else if (destY < 0.0f) {
            skipY = 0.0f - destY;
            visibleHeight -= skipY;
            destY = 0.0f;
        }
        // Casting truncates toward zero. In the left-clip example, 6.5 becomes drawWidth 6, and
        // skipX 3.5 below becomes startX 3.
        final int drawWidth = (int)visibleWidth;
        final int drawHeight = (int)visibleHeight;
        // A window thinner than a pixel, such as visibleWidth 0.4, truncates to 0 and draws
        // nothing; this also keeps the image size passed to createRGBImage positive.
        if (drawWidth <= 0 || drawHeight <= 0) {
            return;
        }
        // Frame bytes are read in order from this position; only the local advances, and
        // dataOffsets is left unchanged.
        int dataOffsetPos = this.dataOffsets[frameId];
        // step is the move from one source pixel to the next within a row: +1 reads left to right,
        // -1 reads right to left for mirrored draws.
        int step = 1;
        int startX = (int)skipX;
        final int startY = (int)skipY;
        if (mirrorMode != 0) {
            step = -1;
            // In a mirrored draw the leftmost screen column shows the rightmost source column, so
            // the screen pixels clipped at the left are the rightmost source ones. Example: width
            // 10 and skipX 3 give startX 6, and each row is read 6, 5, 4 and so on.
            startX = -startX + width - 1;
        }
        byte[] data = this.rleData;
        // The first byte of a frame is the length of its leading transparent run, 0 to 255.
        int runLength = data[dataOffsetPos++] & 0xFF;
        // A first byte of 255 marks a frame with nothing to draw; returning here also leaves the
        // shared buffers untouched.
        if (runLength == 255) {
            return;
        }
        // Expand the run-length data: transparent runs alternate with literal palette indices
        int filled = 0;
        // Each pass writes one transparent run followed by one literal run. Because the do-while
        // tests the run length only after the first pass, a frame can begin directly with literal
        // pixels by storing a first run of 0.
        do {
            // Transparent pixels are index 0 bytes taken from transparentRow. Runs may cross row
            // boundaries because pixelIndices is one flat row-major array.
            System.arraycopy(RleSprite.transparentRow, 0, RleSprite.pixelIndices, filled, runLength);
            filled += runLength;
            // The literal-length byte, 0 to 255; a value of 0 gives a transparent run with no
            // literal after it.
            final int literalLength = data[dataOffsetPos++] & 0xFF;
            // Literal bytes are copied unchanged from rleData and become palette indices.
            System.arraycopy(data, dataOffsetPos, RleSprite.pixelIndices, filled, literalLength);
            dataOffsetPos += literalLength;
            filled += literalLength;
        } while ((runLength = (data[dataOffsetPos++] & 0xFF)) > 0);
        // Pads the rest of the frame with index 0, so the encoding can leave out trailing
        // transparency; in the example above the last 2 pixels become index 0. The whole frame is
        // decoded even when clipping shows only part of it.
        System.arraycopy(RleSprite.transparentRow, 0, RleSprite.pixelIndices, filled, width * height - filled);
        final int[] argbBuffer = RleSprite.argbBuffer;
        final byte[] pixelIndices = RleSprite.pixelIndices;
        // Map the visible indices through the palette, 24 pixels per unrolled block plus the remainder
        int src = startY * width + startX - step;
        // After a row's drawWidth reads, src has moved step times drawWidth; adding rowAdvance
        // puts it one step before the next row's first visible pixel, so each row start is exactly
        // width further on. Example: width 10 and drawWidth 6 give 4 when step is 1 and 16 when
        // step is -1.
        final int rowAdvance = width - step * drawWidth;
        // Row starts grow by width in both directions, so the loop ends after exactly drawHeight
        // rows. With start 22, width 10 and drawHeight 4, srcEnd is 62, and src passes 32, 42, 52
        // and then 62.
        final int srcEnd = src + width * drawHeight;
        // argbBuffer is filled densely from 0, so row r of the output starts at r times drawWidth.
        int dst = 0;
        // The number of whole 24-pixel blocks per row; for example drawWidth 53 gives 2 blocks.
        final int blocks = drawWidth / 24;
        // The remainder picks a case that follows the blocks with that many single writes, so each
        // row writes blocks times 24 plus the remainder, which equals drawWidth; 53 selects case
        // 5. Every case shares src, dst and rowAdvance and differs only in tail length.
        switch (drawWidth % 24) {
            // Case 0: drawWidth is a multiple of 24, so rows are blocks only; 48 gives two blocks
            // and no tail.
            case 0: {
                // One row per pass until src reaches srcEnd; every case uses this same row loop.
                while (src < srcEnd) {
                    // blocks is the same for every row because drawWidth does not change during a
                    // draw.
                    for (int block = 0; block < blocks; ++block) {
                        // Each write reads one index and stores that palette entry. The byte is
                        // used directly as the array index, so every index in the frame, read as a
                        // signed byte, must fall within 0 to palette.length - 1.
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    }
                    // Moves src past the unread part of the row (or back across it when mirrored)
                    // to one step before the next row's first visible pixel.
                    src += rowAdvance;
                }
                break;
            }
            // Case 1: drawWidth 1 gives blocks 0, so the for loop is skipped and each row is the
            // single tail write; 25 adds one block in front.
            case 1: {
                while (src < srcEnd) {
                    for (int block = 0; block < blocks; ++block) {
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    }
                    // This single write ends every row whose width leaves a remainder of 1, such
                    // as 1, 25 or 49.
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    src += rowAdvance;
                }
                break;
            }
            // Case 2: drawWidth 26 runs one block then 2 tail writes. With width 30, startX 0 and
            // step 1, rowAdvance is 30 - 26 = 4, so each row reads 26 source pixels and skips the
            // frame's last 4 columns.
            case 2: {
                while (src < srcEnd) {
                    for (int block = 0; block < blocks; ++block) {
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    }
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    src += rowAdvance;
                }
                break;
            }
            // Case 3: drawWidth 3 leaves blocks at 0, so each row is only the 3 tail writes.
            // Mirrored with width 8 and startX 7, src starts at 8 and a row reads 7, 6, 5;
            // rowAdvance 8 + 3 = 11 takes src from 5 to 16, one step before the next row's column
            // 7 at 15.
            case 3: {
                while (src < srcEnd) {
                    for (int block = 0; block < blocks; ++block) {
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    }
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    src += rowAdvance;
                }
                break;
            }
            // Case 4: drawWidth 28, one block plus 4. dst ends the first row at 28 and the second
            // at 56, so argbBuffer rows follow each other with no padding.
            case 4: {
                while (src < srcEnd) {
                    for (int block = 0; block < blocks; ++block) {
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    }
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    src += rowAdvance;
                }
                break;
            }
            // Case 5: drawWidth 5 or 53. For 53 blocks is 2, and each row writes 48 block pixels
            // followed by these 5.
            case 5: {
                while (src < srcEnd) {
                    for (int block = 0; block < blocks; ++block) {
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    }
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    src += rowAdvance;
                }
                break;
            }
            // Case 6: drawWidth 30, as when a 40-wide frame crosses clipRight by 10. The single
            // block covers source columns startX to startX + 23 and the tail covers the next 6.
            case 6: {
                while (src < srcEnd) {
                    for (int block = 0; block < blocks; ++block) {
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    }
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    src += rowAdvance;
                }
                break;
            }
            // Case 7: drawWidth 7. With step 1, width 7 and no skip, rowAdvance is 0, so src runs
            // straight on through consecutive rows of the frame.
            case 7: {
                while (src < srcEnd) {
                    for (int block = 0; block < blocks; ++block) {
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    }
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    src += rowAdvance;
                }
                break;
            }
            // Case 8: drawWidth 8 or 32. When a 32-wide frame is drawn whole, rowAdvance is 0 and
            // srcEnd is src plus 32 times drawHeight.
            case 8: {
                while (src < srcEnd) {
                    for (int block = 0; block < blocks; ++block) {
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    }
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    src += rowAdvance;
                }
                break;
            }
            // Case 9: drawWidth 9 after a left clip, such as destX -1 on a 10-wide frame. skipX 1
            // gives startX 1, src starts at startY times 10, and rowAdvance 1 skips only column 0
            // of each row.
            case 9: {
                while (src < srcEnd) {
                    for (int block = 0; block < blocks; ++block) {
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    }
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    src += rowAdvance;
                }
                break;
            }
            // Case 10: drawWidth 34 gives one block and 10 tail writes; a 3-row window fills
            // argbBuffer indices 0 to 101.
            case 10: {
                while (src < srcEnd) {
                    for (int block = 0; block < blocks; ++block) {
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    }
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    src += rowAdvance;
                }
                break;
            }
            // Case 11: drawWidth 11. Mirrored with width 13 and skipX 2, startX is 10 and each row
            // reads columns 10 down to 0; columns 12 and 11 are the ones past the left screen
            // edge.
            case 11: {
                while (src < srcEnd) {
                    for (int block = 0; block < blocks; ++block) {
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    }
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    src += rowAdvance;
                }
                break;
            }
            // Case 12: drawWidth 12 or 36. With 36 and drawHeight 2 the loop makes 2 block passes
            // and 24 tail writes, 72 pixels in total.
            case 12: {
                while (src < srcEnd) {
                    for (int block = 0; block < blocks; ++block) {
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    }
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    src += rowAdvance;
                }
                break;
            }
            // Case 13: a 20-wide frame with destX at clipRight - 13 has right at clipRight + 7, so
            // visibleWidth drops by 7 to 13 and rowAdvance 7 skips the rightmost 7 source columns.
            case 13: {
                while (src < srcEnd) {
                    for (int block = 0; block < blocks; ++block) {
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    }
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    src += rowAdvance;
                }
                break;
            }
            // Case 14: drawWidth 38 is one block and 14 tail writes; src moves 38 steps per row
            // before rowAdvance repositions it.
            case 14: {
                while (src < srcEnd) {
                    for (int block = 0; block < blocks; ++block) {
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    }
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    src += rowAdvance;
                }
                break;
            }
            // Case 15: drawWidth 15. A float window of 15.9 also lands here, because the cast to
            // int drops the fraction before the remainder is taken.
            case 15: {
                while (src < srcEnd) {
                    for (int block = 0; block < blocks; ++block) {
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    }
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    src += rowAdvance;
                }
                break;
            }
            // Case 16: drawWidth 16 or 40. For a 16 by 16 frame drawn whole, src starts at -1 and
            // srcEnd is 255, so the loop stops after 16 rows with src at 255.
            case 16: {
                while (src < srcEnd) {
                    for (int block = 0; block < blocks; ++block) {
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    }
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    src += rowAdvance;
                }
                break;
            }
            // Case 17: drawWidth 41 is one block plus 17. The block writes and the tail writes use
            // the same expression, so the output matches a plain loop of 41 reads per row.
            case 17: {
                while (src < srcEnd) {
                    for (int block = 0; block < blocks; ++block) {
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    }
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    src += rowAdvance;
                }
                break;
            }
            // Case 18: drawWidth 18. Top clipping enters through startY: destY -4 on a frame 18
            // wide gives startY 4, so unmirrored src begins at 4 times 18 + 0 - 1 = 71.
            case 18: {
                while (src < srcEnd) {
                    for (int block = 0; block < blocks; ++block) {
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    }
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    src += rowAdvance;
                }
                break;
            }
            // Case 19: drawWidth 19 or 43. With 43 and drawHeight 5 the image passed to
            // createRGBImage is 43 by 5, covering argbBuffer indices 0 to 214.
            case 19: {
                while (src < srcEnd) {
                    for (int block = 0; block < blocks; ++block) {
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    }
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    src += rowAdvance;
                }
                break;
            }
            // Case 20: a mirrored, unclipped 20-wide frame has startX 19 and src starting at 20; a
            // row reads 19 down to 0, and rowAdvance 40 moves src from 0 to 40, one step before
            // the next row's column 19 at 39.
            case 20: {
                while (src < srcEnd) {
                    for (int block = 0; block < blocks; ++block) {
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    }
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    src += rowAdvance;
                }
                break;
            }
            // Case 21: drawWidth 21 is tail only, 45 is one block plus 21, and 69 is two blocks
            // plus 21.
            case 21: {
                while (src < srcEnd) {
                    for (int block = 0; block < blocks; ++block) {
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    }
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    src += rowAdvance;
                }
                break;
            }
            // Case 22: drawWidth 22 or 46. Clipping only narrows the window, so every read stays
            // inside the decoded frame: columns span drawWidth pixels from startX in the step
            // direction within 0 to width-1, and rows run from startY to startY + drawHeight - 1.
            case 22: {
                while (src < srcEnd) {
                    for (int block = 0; block < blocks; ++block) {
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    }
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    src += rowAdvance;
                }
                break;
            }
            // Case 23, the largest remainder: drawWidth 23 or 47. One more pixel would move the
            // width to case 0 with an extra block.
            case 23: {
                while (src < srcEnd) {
                    for (int block = 0; block < blocks; ++block) {
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                        argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    }
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    argbBuffer[dst++] = palette[pixelIndices[src += step]];
                    // Every case ends its row with this same step, so the cases differ only in how
                    // many tail writes precede it.
                    src += rowAdvance;
                }
                break;
            }
        }
        // With a null Graphics the frame is still decoded and mapped into argbBuffer, but nothing
        // is drawn.
        if (graphics != null) {
            // processAlpha true keeps each palette entry's alpha byte, so index 0 pixels show as
            // palette[0]'s alpha allows. Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4), so
            // the image's top-left corner goes at the truncated destX and destY, which clipping
            // has already made non-negative.
            graphics.drawImage(javax.microedition.lcdui.Image.createRGBImage(argbBuffer, drawWidth, drawHeight, true), (int)destX, (int)destY, 20);
        }
    }
}
