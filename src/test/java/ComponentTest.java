/*
 * Checks static Component helpers and the mesh vertex pool under an emulator started once for the
 * class. Covered are the binary array reader, text formatting and wrapping from loaded stage text,
 * PNG decoding from raw chunk bytes, the angle helpers, and vertex compaction after face batches
 * are disposed. Each test builds its input in memory, so the cases depend only on the code and the
 * loaded stage text.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the start rests on: the generic array reader, text formatting, the PNG assembly,
 * the angle helpers, the vertex pool that the free-kick arrow's faces share.
 */
public class ComponentTest {

    @BeforeClass
    public static void startEmulator() {
        // Runs once before any test, since the image, text and world code need the emulator.
        GameHarness.start();
    }

    private static DataInputStream stream(byte[] b) {
        return new DataInputStream(new ByteArrayInputStream(b));
    }

    @Test
    public void readArrayLayouts() throws IOException {
        // All five arrays share one stream in order, so each read must consume exactly its own
        // bytes. The final read of -1 proves nothing was left over.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(2); out.writeByte(-1); out.writeByte(7);           // A(0,0)
        // 40000 does not fit a short; it is written as its 16-bit pattern and expected back as
        // (short) 40000.
        out.writeShort(2); out.writeShort(-2); out.writeShort(40000);     // A(0,1), signed
        out.writeShort(1); out.writeInt(123456789);                       // A(0,2)
        // Two dimensions: a row count, then each row's own count and bytes, so an empty row is
        // allowed.
        out.writeShort(2); out.writeShort(0); out.writeShort(1); out.writeByte(5); // A(2,0): {}, {5}
        out.writeInt(3); out.writeByte(1); out.writeByte(2); out.writeByte(3);     // A(0,0,2)
        DataInputStream in = stream(bytes.toByteArray());
        assertArrayEquals(new byte[]{-1, 7}, (byte[]) Component.readArray(0, 0, in));
        assertArrayEquals(new short[]{-2, (short) 40000}, (short[]) Component.readArray(0, 1, in));
        assertArrayEquals(new int[]{123456789}, (int[]) Component.readArray(0, 2, in));
        byte[][] rows = (byte[][]) Component.readArray(2, 0, in);
        assertEquals(0, rows[0].length);
        assertArrayEquals(new byte[]{5}, rows[1]);
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) Component.readArray(0, 0, 2, in));
        assertEquals(-1, in.read());
    }

    @Test
    public void formatAndWrap() {
        // Stage 0 must be loaded before getText can return its strings.
        Component.loadStage(0);
        String kickOff = Component.toText(Component.getText(98));
        // '%' is replaced; without it the argument follows after a space
        byte[] withMark = Component.format(92, Component.toBytes("3"));
        assertEquals(Component.toText(Component.getText(92)).replace("%", "3"), Component.toText(withMark));
        assertEquals(kickOff + " 7", Component.toText(Component.format(98, Component.toBytes("7"))));
        // Only lines containing a space must fit width 92; a single word longer than the width
        // cannot be broken.
        byte[][] lines = Component.wrapText(144, Component.defaultFont, 92);
        for (int i = 0; i < lines.length; i++) {
            if (Component.toText(lines[i]).indexOf(' ') > 0) {
                assertEquals(true, Component.defaultFont.measureText(lines[i]) <= 92);
            }
        }
    }

    @Test
    public void assembledPngDecodesToItsPixels() {
        // 2x1 indexed image, bit depth 8: one stored zlib block of the filter-0 scan line 0, 0, 1
        byte[] idat = {0x78, 0x01, 0x01, 0x03, 0x00, (byte) 0xFC, (byte) 0xFF, 0x00, 0x00, 0x01, 0x00, 0x04, 0x00, 0x02};
        byte[] plte = {(byte) 0xFF, 0, 0, 0, 0, (byte) 0xFF};
        byte[] trns = {(byte) 0xFF, (byte) 0x80};
        // Width 2, height 1, bit depth 8, PNG colour type 3 (palette indexed), then the palette,
        // transparency and image data.
        Image image = Component.decodeImage(2, 1, 8, 3, plte, trns, idat, 0, idat.length);
        int[] rgb = new int[2];
        image.getRGB(rgb, 0, 2, 0, 0, 2, 1);
        assertEquals(0xFFFF0000, rgb[0]);
        // Only the colour of the second pixel is checked; its alpha is masked off.
        assertEquals(0x0000FF, rgb[1] & 0xFFFFFF);
    }

    @Test
    public void anglesWrapAround() {
        // Zero lies along +x and 90 along -z, so angles turn counterclockwise when z points down.
        assertEquals(0f, Component.angleOf(1f, 0f), 0.01f);
        assertEquals(90f, Component.angleOf(0f, -1f), 0.01f);
        assertEquals(180f, Component.angleOf(-1f, 0f), 0.01f);
        assertEquals(270f, Component.angleOf(0f, 1f), 0.01f);
        assertEquals(315f, Component.angleOf(1f, 1f), 0.01f);
        assertEquals(30f, Component.angleOf((float) Math.cos(Math.PI / 6), -0.5f), 0.01f);
        assertEquals(20f, Component.absDiff(350f, 10f), 0.001f);
        // -270 is the same heading as 90, so it is 10 from 80; inputs outside 0..360 are allowed.
        assertEquals(10f, Component.absDiff(-270f, 80f), 0.001f);
        assertEquals(20f, Component.absDiff(10f, -330f), 0.001f);
        assertEquals(180f, Component.absDiff(0f, 180f), 0.001f);
    }

    @Test
    public void disposedBatchesLeaveTheLaterOnesOnTheirOwnVertices() {
        GameScreen2.createWorld();
        // Three shorts make one vertex, so these batches hold 2, 1 and 2 vertices.
        ColoredFace first = new ColoredFace(new short[] {1, 2, 3, 4, 5, 6}, 0);
        ColoredFace second = new ColoredFace(new short[] {7, 8, 9}, 0);
        ColoredFace third = new ColoredFace(new short[] {10, 11, 12, 13, 14, 15}, 0);
        first.dispose();
        second.dispose();
        // After the first two batches are disposed, only the third's 2 vertices remain. Its
        // indices are remapped onto them, and they keep x = 10 + 3i and z = 12 + 3i.
        assertEquals(2, MeshBatch.vertexCount);
        for (int i = 0; i < 2; i++) {
            int v = third.indices[i];
            assertEquals(10 + 3 * i, MeshBatch.xs[v], 0f);
            assertEquals(12 + 3 * i, MeshBatch.zs[v], 0f);
        }
    }
}
