/*
 * Holds the game's shared static state: the canvas, graphics, fonts, frame counters, the image
 * table and the texts, plus helpers for storage, text, colour, random numbers and angles. Images
 * come from graphics packs. loadGraphics makes a pack current, loadImage and loadImages wrap each
 * entry's data into an in-memory PNG for Image.createImage, and finishLoad drops the pack again.
 * Because of that, decoding only works between a loadGraphics call and the next finishLoad. Texts
 * must be loaded by loadStage(0) before getText, format or wrapText are used.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Shared state and helpers of the whole game. Every member is static: GameState and unrelated
 * classes use them as Component.x, subclasses reach them unqualified.
 */
public class Component {
    static GameState canvas;
    static Graphics graphics;
    static Random random;
    static final int screenWidth = 128, screenHeight = 160;
    static int clipRight = 127, clipBottom = 159;

    // Trial settings read from the JAD by GameState.run.
    static boolean demoEnabled;
    static String demoUrl;
    static int demoLimitIndex;
    static boolean upsellEnabled;
    static String upsellUrl;

    /**
     * frameTicks counts tick calls; currentFrame flips between 0 and 1 every 8 ticks, and
     * lastFrame keeps the value it had on the tick before.
     */
    static int frameTicks;
    static int currentFrame, lastFrame;

    static BitmapFont defaultFont, boldFont, smallFont, mediumFont, largeFont;

    static int league;
    static int badgeWidth, badgeHeight;

    // Transform code to Sprite transform: bit 0 mirrors X, bit 1 mirrors Y.
    static final int[] transformTable = {Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT180};

    /**
     * Slots indexed by pack entry id; null means not decoded yet, which is how loadImages and
     * loadParts decide what to load.
     */
    private static Image[] images = new Image[40];
    /**
     * One line of bytes per text id, read from texts.txt.
     */
    private static byte[][] texts;

    // The current graphics pack.
    private static int packDepth, packType;
    /**
     * Valid only between loadGraphics and finishLoad; otherwise they are null.
     */
    private static byte[][][] packPalettes;
    private static short[] packWidths, packHeights;
    private static int[] packStarts;
    private static byte[] packData;

    /**
     * Built on the first crc32 call.
     */
    private static int[] crcTable;

    /**
     * Runs once before the audio, the game thread and the screens: the registry, the image table
     * and the splash logos.
     */
    static void init() throws Exception {
        frameTicks = 0;
        currentFrame = 0;
        lastFrame = 0;
        // Eight registry slots, all empty until screens fill them.
        ResourceEntry.registry = new ResourceEntry[8];
        ResourceEntry.count = 8;
        images = new Image[40];
        DataInputStream in = new DataInputStream(openStream("csbgfxs.bin"));
        // Pack csbgfxs stays current only long enough to decode entries 0 to 2; finishLoad then
        // frees it.
        loadGraphics(in);
        in.close();
        loadImages(0, 2);
        finishLoad();
    }

    static void tick() {
        lastFrame = currentFrame;
        frameTicks++;
        // Example: frameTicks 8 to 15 give 1, 16 to 23 give 0.
        currentFrame = (frameTicks >> 3) & 1;
    }

    static void setGraphics(Graphics g) {
        graphics = g;
        resetClip(g);
    }

    static void shutdown() {
        images = new Image[40];
        texts = null;
        defaultFont = boldFont = smallFont = mediumFont = largeFont = null;
        // Drops any half-used pack, so its arrays can be collected by the System.gc below.
        finishLoad();
        if (ResourceEntry.registry != null) {
            for (int i = 0; i < ResourceEntry.registry.length; i++) {
                ResourceEntry.registry[i] = null;
            }
        }
        RleSprite.releaseBuffers();
        MeshBatch.clearBuffers();
        GameScreen2.releaseImages();
        System.gc();
    }

    /**
     * Loads what the front end needs, in the splash screen's order; only what is missing is
     * loaded, so a stage can run again after a match freed part of it.
     */
    static void loadStage(int stage) {
        try {
            loadParts(stage);
        } catch (IOException e) {
            System.out.println(new StringBuffer("loadStage ").append(stage).append(": ").append(e).toString());
        }
    }

    private static void loadParts(int stage) throws IOException {
        // Stage 0 reads the texts and the three fonts; cfonts is only opened if one of the fonts
        // is missing, and each font uses one entry under palettes 0 and 3. Stage 1 reloads the
        // whole of csbgfxs once if any slot from 3 to 16 is empty and fills only the empty ones.
        // Any other stage loads nothing.
        if (stage == 0) {
            if (texts == null) {
                texts = readLines(readResource("texts.txt"));
            }
            if (defaultFont == null || boldFont == null || smallFont == null) {
                DataInputStream in = new DataInputStream(openStream("cfonts.bin"));
                loadGraphics(in);
                in.close();
                if (defaultFont == null) {
                    defaultFont = new BitmapFont(new Image[]{loadImage(3, 0), loadImage(3, 3)}, '!', readResource("dfont.bin"), 8, 0f);
                }
                if (boldFont == null) {
                    boldFont = new BitmapFont(new Image[]{loadImage(4, 0), loadImage(4, 3)}, '!', readResource("bfont.bin"), 8, 0f);
                }
                if (smallFont == null) {
                    smallFont = new BitmapFont(new Image[]{loadImage(0, 0), loadImage(0, 3)}, '!', readResource("sfont.bin"), 6, 0f);
                }
                finishLoad();
            }
        } else if (stage == 1) {
            for (int id = 3; id <= 16; id++) {
                if (images[id] == null) {
                    DataInputStream in = new DataInputStream(openStream("csbgfxs.bin"));
                    loadGraphics(in);
                    in.close();
                    loadImages(3, 16);
                    finishLoad();
                    break;
                }
            }
        }
    }

    private static byte[][] readLines(byte[] data) {
        // One more line than there are newlines, so a trailing newline yields a final empty line;
        // a CR before each newline is dropped. Example: "a\r\nb\n" gives "a", "b" and "".
        int count = 1;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == '\n') {
                count++;
            }
        }
        byte[][] lines = new byte[count][];
        int start = 0;
        int n = 0;
        for (int i = 0; i <= data.length; i++) {
            if (i == data.length || data[i] == '\n') {
                int end = i;
                if (end > start && data[end - 1] == '\r') {
                    end--;
                }
                byte[] line = new byte[end - start];
                System.arraycopy(data, start, line, 0, line.length);
                lines[n++] = line;
                start = i + 1;
            }
        }
        return lines;
    }

    static void saveData(String store, byte[] data) throws Exception {
        // A single-record store: the first save adds record 1, which is the first id MIDP gives,
        // and later saves overwrite it.
        RecordStore rs = RecordStore.openRecordStore(store, true);
        try {
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } finally {
            rs.closeRecordStore();
        }
    }

    static byte[] loadData(String store) {
        try {
            // A missing store, an empty one or any failure all give null.
            RecordStore rs = RecordStore.openRecordStore(store, false);
            try {
                return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    // Images, packs and drawing

    static Image getImage(int id) {
        return images[id];
    }

    static Image loadImage(String name) throws IOException {
        return Image.createImage(new StringBuffer("/").append(name).toString());
    }

    /**
     * Reads a graphics pack and makes it the current one; returns its entry count.
     */
    static int loadGraphics(DataInputStream in) throws IOException {
        // Layout: depth and colour type bytes, a u16 palette count, each palette a list of byte
        // arrays (PLTE, then an optional tRNS), then widths, heights and starts with u16 lengths,
        // and the data with an s32 length.
        packDepth = in.readUnsignedByte();
        packType = in.readUnsignedByte();
        int paletteCount = in.readUnsignedShort();
        packPalettes = new byte[paletteCount][][];
        for (int i = 0; i < paletteCount; i++) {
            packPalettes[i] = (byte[][]) readArray(2, 0, in);
        }
        packWidths = (short[]) readArray(0, 1, in);
        packHeights = (short[]) readArray(0, 1, in);
        packStarts = (int[]) readArray(0, 2, in);
        packData = (byte[]) readArray(0, 0, 2, in);
        return packWidths.length;
    }

    static Image loadImage(int entry, int palette) {
        if (packPalettes == null || packPalettes.length == 0) {
            return loadImage(entry, null, null);
        }
        // Without palettes no PLTE chunk is written.
        byte[][] pal = packPalettes[palette];
        return loadImage(entry, pal[0], pal.length > 1 ? pal[1] : null);
    }

    static Image loadImage(int entry, byte[] plte, byte[] trns) {
        // Width 0 marks an empty entry. An entry's data runs from its start to the next one, so
        // starts holds one more value than the last entry used.
        int w = packWidths[entry] & 0xFFFF;
        if (w == 0) {
            return null;
        }
        return decodeImage(w, packHeights[entry] & 0xFFFF, packDepth, packType, plte, trns, packData,
                packStarts[entry], packStarts[entry + 1] - packStarts[entry]);
    }

    static void finishLoad() {
        packPalettes = null;
        packWidths = null;
        packHeights = null;
        packStarts = null;
        packData = null;
    }

    /**
     * Decodes entries first..last of the current pack into the empty slots of the image table.
     */
    static void loadImages(int first, int last) {
        if (packWidths == null) {
            return;
        }
        for (int id = first; id <= last; id++) {
            // Filled slots and ids beyond the pack are skipped, so calling this twice decodes
            // nothing new.
            if (images[id] == null && id < packWidths.length) {
                images[id] = loadImage(id, 0);
            }
        }
    }

    static void freeImages(int first, int last) {
        for (int id = first; id <= last; id++) {
            images[id] = null;
        }
        System.gc();
    }

    /**
     * The light small font of the match dialogs, from the current pack (cfonts).
     */
    static void loadMatchFont(int palette) throws IOException {
        // Entry 0 belongs to the current pack, so cfonts must be current when this is called.
        smallFont = new BitmapFont(new Image[]{loadImage(0, palette), loadImage(0, 3)}, '!', readResource("sfont.bin"), 6, 0f);
    }

    static Image cropImage(Image src, int x, int y, int w, int h) {
        return Image.createImage(src, x, y, w, h, Sprite.TRANS_NONE);
    }

    /**
     * Builds a PNG file in memory around the given IDAT payload and decodes it.
     */
    static Image decodeImage(int w, int h, int bitDepth, int colourType, byte[] plte, byte[] trns, byte[] data, int off, int len) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(len + 128);
        // The fixed eight-byte signature the PNG format requires.
        byte[] signature = {(byte) 137, 80, 78, 71, 13, 10, 26, 10};
        out.write(signature, 0, 8);
        // IHDR: width and height big-endian, bit depth, colour type, then compression, filter and
        // interlace bytes, all 0. The data slice is used as the IDAT payload as it is.
        byte[] header = {(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h,
                (byte) bitDepth, (byte) colourType, 0, 0, 0};
        writeChunk(out, "IHDR", header, 0, header.length);
        if (plte != null) {
            writeChunk(out, "PLTE", plte, 0, plte.length);
        }
        if (trns != null) {
            writeChunk(out, "tRNS", trns, 0, trns.length);
        }
        writeChunk(out, "IDAT", data, off, len);
        // IEND has no data; len 0 writes nothing from the array.
        writeChunk(out, "IEND", data, 0, 0);
        byte[] png = out.toByteArray();
        return Image.createImage(png, 0, png.length);
    }

    private static void writeChunk(ByteArrayOutputStream out, String type, byte[] data, int off, int len) {
        byte[] head = {(byte) (len >> 24), (byte) (len >> 16), (byte) (len >> 8), (byte) len,
                (byte) type.charAt(0), (byte) type.charAt(1), (byte) type.charAt(2), (byte) type.charAt(3)};
        out.write(head, 0, 8);
        out.write(data, off, len);
        // The CRC covers the chunk type and data but not the length; it starts at all ones and is
        // inverted at the end, as PNG requires.
        int crc = crc32(-1, head, 4, 4);
        crc = ~crc32(crc, data, off, len);
        byte[] tail = {(byte) (crc >> 24), (byte) (crc >> 16), (byte) (crc >> 8), (byte) crc};
        out.write(tail, 0, 4);
    }

    private static int crc32(int crc, byte[] data, int off, int len) {
        // The standard reflected CRC-32 table. Because the running value goes in and comes out,
        // two calls in a row give the same result as one call over both parts.
        if (crcTable == null) {
            crcTable = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
                }
                crcTable[n] = c;
            }
        }
        for (int i = off; i < off + len; i++) {
            crc = crcTable[(crc ^ data[i]) & 0xFF] ^ (crc >>> 8);
        }
        return crc;
    }

    static void resetClip(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Fills a rectangle on a Graphics or a Surface in its current colour.
     */
    static void fill(Object target, int x, int y, int w, int h) {
        // Any target that is not a Graphics must be a Surface, or the cast throws
        // ClassCastException.
        if (target instanceof Graphics) {
            ((Graphics) target).fillRect(x, y, w, h);
        } else {
            ((Surface) target).fillRect(x, y, w, h);
        }
    }

    private static void setColor(Object target, int argb) {
        if (target instanceof Graphics) {
            ((Graphics) target).setColor(argb & 0xFFFFFF);
        } else {
            ((Surface) target).color = argb;
        }
    }

    /**
     * Panel: filled with colors[1], framed by widths[0] pixels of colors[0]; levels give each
     * layer's alpha out of 1024. Leaves the target colour at colors[0], opaque.
     */
    static void drawBox(Object target, int x, int y, int w, int h, int[] colors, int[] widths, int[] levels, boolean rounded) {
        int b = widths[0];
        int r = rounded ? 1 : 0;
        // Alpha from a level is level * 255 / 1024: 1024 gives 255, 512 gives 127. Only a Surface
        // honours it. The fill stops at the border, so the layers never overlap.
        setColor(target, (colors[1] & 0xFFFFFF) | (levels[1] * 255 / 1024) << 24);
        fill(target, x + b, y + b, w - 2 * b, h - 2 * b);
        setColor(target, (colors[0] & 0xFFFFFF) | (levels[0] * 255 / 1024) << 24);
        // When rounded is true, the top and bottom strips are inset by one pixel at each end, so
        // the corner pixels stay unpainted.
        fill(target, x + r, y, w - 2 * r, b);
        fill(target, x + r, y + h - b, w - 2 * r, b);
        fill(target, x, y + b, b, h - 2 * b);
        fill(target, x + w - b, y + b, b, h - 2 * b);
        setColor(target, colors[0] | 0xFF000000);
    }

    /**
     * ARGB source-over.
     */
    static int blendPixel(int src, int dst) {
        int sa = src >>> 24;
        if (sa == 255) {
            return src;
        }
        if (sa == 0) {
            return dst;
        }
        // The destination's weight is its alpha scaled by what the source lets through. Example:
        // 0x80FF0000 over 0xFF0000FF gives sa 128, da 127, oa 255 and the result 0xFF80007F. Over
        // a fully transparent destination, da is 0 and the source colour comes out unchanged.
        int da = (dst >>> 24) * (255 - sa) / 255;
        int oa = sa + da;
        int result = oa << 24;
        for (int shift = 0; shift < 24; shift += 8) {
            int c = (((src >> shift) & 0xFF) * sa + ((dst >> shift) & 0xFF) * da) / oa;
            result |= c << shift;
        }
        return result;
    }

    // Text

    static byte[] getText(int id) {
        return texts[id];
    }

    /**
     * Text id with its first '%' replaced by arg; without '%', arg follows after a space.
     */
    static byte[] format(int id, byte[] arg) {
        byte[] text = getText(id);
        int p = 0;
        // Only the first '%' is replaced. Example: "Goal %!" with "X" gives "Goal X!" (p 5, rest
        // 1); "Half" with "2" gives "Half 2".
        while (p < text.length && text[p] != '%') {
            p++;
        }
        boolean append = p == text.length;
        int rest = append ? 0 : text.length - p - 1;
        byte[] out = new byte[p + (append ? 1 : 0) + arg.length + rest];
        System.arraycopy(text, 0, out, 0, p);
        int pos = p;
        if (append) {
            out[pos++] = ' ';
        }
        System.arraycopy(arg, 0, out, pos, arg.length);
        System.arraycopy(text, text.length - rest, out, pos + arg.length, rest);
        return out;
    }

    static byte[] toBytes(String s) {
        byte[] b = new byte[s.length()];
        for (int i = 0; i < b.length; i++) {
            // Keeps only the low 8 bits of each char; toText maps each byte back to a char from 0
            // to 255.
            b[i] = (byte) s.charAt(i);
        }
        return b;
    }

    static String toText(byte[] b) {
        StringBuffer sb = new StringBuffer(b.length);
        for (int i = 0; i < b.length; i++) {
            sb.append((char) (b[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Text id word-wrapped into lines no wider than maxWidth pixels.
     */
    static byte[][] wrapText(int id, BitmapFont font, int maxWidth) {
        byte[] text = getText(id);
        java.util.Vector lines = new java.util.Vector();
        int lineStart = 0;
        int lineEnd = 0;
        int pos = 0;
        // Greedy: at each space, and at the end, the text from lineStart is measured. If it is too
        // wide and an earlier break exists, the line is closed at that break and the next one
        // starts after its space. A single word wider than maxWidth stays whole on its own line.
        while (pos <= text.length) {
            if (pos == text.length || text[pos] == ' ') {
                byte[] candidate = slice(text, lineStart, pos);
                if (lineEnd > lineStart && font.measureText(candidate) > maxWidth) {
                    lines.addElement(slice(text, lineStart, lineEnd));
                    lineStart = lineEnd + 1;
                }
                lineEnd = pos;
            }
            pos++;
        }
        // Adds the rest of the text; an empty text still yields one empty line.
        if (lineStart < text.length || lines.size() == 0) {
            lines.addElement(slice(text, lineStart, text.length));
        }
        byte[][] out = new byte[lines.size()][];
        lines.copyInto(out);
        return out;
    }

    private static byte[] slice(byte[] b, int from, int to) {
        byte[] out = new byte[to - from];
        System.arraycopy(b, from, out, 0, out.length);
        return out;
    }

    // Resource IO

    static InputStream openStream(String name) throws IOException {
        // The leading slash resolves the name from the root of the jar. A missing resource becomes
        // an IOException carrying the name.
        InputStream in = Component.class.getResourceAsStream(new StringBuffer("/").append(name).toString());
        if (in == null) {
            throw new IOException(name);
        }
        return in;
    }

    static byte[] readResource(String name) throws IOException {
        InputStream in = openStream(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static Object readArray(int rank, int type, DataInputStream in) throws IOException {
        return readArray(rank, type, 0, in);
    }

    /**
     * Rank 0: one length-prefixed array of bytes (type 0), shorts (1) or ints (2). Rank 2: a
     * count, then that many rank-0 arrays. Prefixes are u16, or s32 with lengthType 2.
     */
    static Object readArray(int rank, int type, int lengthType, DataInputStream in) throws IOException {
        // Any nonzero rank is read as a list of rank-0 arrays, all using the same length type.
        // Values are big-endian, as DataInputStream reads them.
        int n = lengthType == 2 ? in.readInt() : in.readUnsignedShort();
        if (rank != 0) {
            Object[] rows = type == 0 ? (Object[]) new byte[n][] : type == 1 ? (Object[]) new short[n][] : new int[n][];
            for (int i = 0; i < n; i++) {
                rows[i] = readArray(0, type, lengthType, in);
            }
            return rows;
        }
        if (type == 0) {
            byte[] b = new byte[n];
            in.readFully(b);
            return b;
        }
        if (type == 1) {
            short[] s = new short[n];
            for (int i = 0; i < n; i++) {
                s[i] = in.readShort();
            }
            return s;
        }
        int[] v = new int[n];
        for (int i = 0; i < n; i++) {
            v[i] = in.readInt();
        }
        return v;
    }

    static byte[] readBytes(DataInputStream in) throws IOException {
        return (byte[]) readArray(0, 0, in);
    }

    // Random and math

    static int randomInt(int n) {
        // n of 0 or less gives 0 without creating the generator, which is otherwise seeded from
        // the clock on first use.
        if (n <= 0) {
            return 0;
        }
        if (random == null) {
            random = new Random(System.currentTimeMillis());
        }
        return random.nextInt(n);
    }

    static boolean chance(int num, int den) {
        // True with probability num/den; chance(1, 4) is true when randomInt(4) gives 0.
        return randomInt(den) < num;
    }

    /**
     * Degrees in [0, 360) of atan2(-y, x): 0 = +x, 90 = -y.
     */
    static float angleOf(float x, float y) {
        float dy = -y;
        float ax = Math.abs(x);
        float ay = Math.abs(dy);
        if (ax == 0f && ay == 0f) {
            return 0f;
        }
        // The angle is folded into the first quadrant, using the ratio that stays within [0, 1],
        // then mirrored by the signs. Example: (0, 1) gives 90 in the quadrant, and since -y is
        // negative the result is 270; (-1, 0) gives 180. The zero vector gives 0.
        float a = ax >= ay ? atanDegrees(ay / ax) : 90f - atanDegrees(ax / ay);
        if (x < 0f) {
            a = 180f - a;
        }
        if (dy < 0f) {
            a = 360f - a;
        }
        return a >= 360f ? a - 360f : a;
    }

    // arctangent of t in [0, 1], in degrees (polynomial, error below 0.001 degree)
    private static float atanDegrees(float t) {
        float t2 = t * t;
        float r = t * (0.9998660f + t2 * (-0.3302995f + t2 * (0.1801410f + t2 * (-0.0851330f + t2 * 0.0208351f))));
        // The multiplier converts radians to degrees.
        return r * 57.29578f;
    }

    /**
     * The smallest angle between a and b, 0..180.
     */
    static float absDiff(float a, float b) {
        // Java's % keeps the sign of a - b, hence the negation. Example: a 10 and b 350 give -340,
        // then 340, then 20.
        float d = (a - b) % 360f;
        if (d < 0f) {
            d = -d;
        }
        return d > 180f ? 360f - d : d;
    }

    static int indexOf(int[] a, int v) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] == v) {
                return i;
            }
        }
        return -1;
    }

    static void swap(int[] a, int i, int j) {
        int t = a[i];
        a[i] = a[j];
        a[j] = t;
    }

    /**
     * Component-wise average of RGB colours.
     */
    static int averageColor(int[] rgb) {
        int r = 0, g = 0, b = 0;
        for (int i = 0; i < rgb.length; i++) {
            r += (rgb[i] >> 16) & 0xFF;
            g += (rgb[i] >> 8) & 0xFF;
            b += rgb[i] & 0xFF;
        }
        int n = rgb.length;
        // Channels are truncated by integer division; an empty array divides by zero and throws
        // ArithmeticException.
        return (r / n) << 16 | (g / n) << 8 | b / n;
    }

    /**
     * Squared RGB distance.
     */
    static int colorDistance(int a, int b) {
        // Alpha is ignored.
        int dr = ((a >> 16) & 0xFF) - ((b >> 16) & 0xFF);
        int dg = ((a >> 8) & 0xFF) - ((b >> 8) & 0xFF);
        int db = (a & 0xFF) - (b & 0xFF);
        return dr * dr + dg * dg + db * db;
    }

    /**
     * Plays a track once after delay frames.
     */
    static void playSound(int track, int delay) {
        // Without a sound manager nothing plays and no error is raised.
        if (GameState.soundManager != null) {
            GameState.soundManager.scheduleEvent(track, 1, delay);
        }
    }
}
