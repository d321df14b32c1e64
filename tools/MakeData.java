// MakeData: writes every resource of the game under src/main/resources in the binary layouts that
// the game's readers take (Component.loadStage and loadGraphics, BitmapFont, SpriteSheet, RleSprite,
// LevelScene.loadLevel, SaveData.set, RoundRobinSchedule.set, AudioPlayer).
// Run from the project root:   java tools/MakeData.java
// Plain placeholder art; java.util.Random with a fixed seed, so reruns give identical bytes.
//
// Text ids >= 230 reserved for the front end (OptionsScreen), line N of texts.txt = id N:
//   230 New league      231 Continue       232 Training       233 Options        234 About
//   235 Help            236 Exit           237 Buy full game  238 More games
//   239 Play match      240 Fixtures       241 Results        242 Standings      243 Scorers
//   244 Squad           245 Tactics        246 Main menu
//   247 Sound           248 Match length   249 Quick finish   250 On             251 Off
//   252 France          253 England        254 Spain          255 Italy          256 International
//   257 Germany
//   258 Pos  259 Club  260 Pts  261 P  262 W  263 D  264 L  265 GF  266 GA  267 Goals  (tables)
//   268 Buy             269 Back           270 trial-over text (buy page)
//   271 Choose a league 272 Choose a club  273 Round %        274 No saved season
//   275 The season is over                 276 Home           277 Away           278 Select
//   279 Yes             280 No             281 Season saved   282 Round
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Builds each resource file in memory with W and saves it under OUT. The generators share static
 * state (TEXT, FONT_W, badgeColours), so the call order in main matters.
 */
public class MakeData {
    /**
     * A relative path, so the tool must run from the project root; main creates the directory when
     * it is absent.
     */
    static final File OUT = new File("src/main/resources");
    /**
     * Directory of the TrueType files that font() loads. A missing file makes Font.createFont
     * throw, which stops the run before cfonts.bin is written.
     */
    static final String FONTS = "/usr/share/fonts/truetype/dejavu/";
    /** Ground projection factor of GameScreen2.createCamera (Stage.scaleX). */
    static final double SX = 27 * 0.0815625 / Math.sqrt(810);

    /**
     * The order is forced by shared state: fonts() fills FONT_W, which textWidth reads inside
     * leagues(), and leagues() fills badgeColours, which badges() reads. Moving either later call
     * ahead of its source gives a NullPointerException.
     */
    public static void main(String[] args) throws Exception {
        // Set before the first AWT call, so fonts and BufferedImage drawing work without a
        // display.
        System.setProperty("java.awt.headless", "true");
        OUT.mkdirs();
        texts();
        fonts();
        images();
        backgrounds();
        pitch();
        players();
        sheets();
        leagues();
        badges();
        sounds();
    }

    // ------------------------------------------------------------------ writers and helpers

    /** DataOutputStream with the A(r,t) writers of Component.readArray(rank, type[, lengthType]). */
    static final class W extends DataOutputStream {
        /**
         * Buffers everything in a ByteArrayOutputStream; data() returns a snapshot once a file is
         * complete.
         */
        W() { super(new ByteArrayOutputStream()); }
        byte[] data() { return ((ByteArrayOutputStream) out).toByteArray(); }
        /**
         * Every array count is a big-endian u16. A larger count throws instead of wrapping: 70000
         * would otherwise be read back as 4464.
         */
        void len(int n) throws IOException {
            if (n > 65535) throw new IllegalStateException("u16 length prefix overflow: " + n);
            writeShort(n);
        }
        void a00(byte[] b) throws IOException { len(b.length); write(b); }            // A(0,0)
        /**
         * Same as a00 but with a 32-bit length, used for image blobs and RLE data that can pass
         * 65535 bytes.
         */
        void a00big(byte[] b) throws IOException { writeInt(b.length); write(b); }    // A(0,0,2)
        /**
         * Only the count is checked; writeShort keeps just the low 16 bits of each value.
         */
        void a01(int[] v) throws IOException { len(v.length); for (int x : v) writeShort(x); }  // A(0,1)
        void a02(int[] v) throws IOException { len(v.length); for (int x : v) writeInt(x); }    // A(0,2)
        /**
         * Rank 2: a u16 row count, then each row as its own length-prefixed array, so rows may
         * differ in length.
         */
        void a20(byte[][] r) throws IOException { len(r.length); for (byte[] b : r) a00(b); }   // A(2,0)
        void a22(int[][] r) throws IOException { len(r.length); for (int[] v : r) a02(v); }     // A(2,2)
        /**
         * Strings are stored as Latin-1 bytes behind a u16 length, one byte per char.
         */
        void str(String s) throws IOException { a00(latin1(s)); }
    }

    /**
     * Maps each char straight to one byte. Any char above U+00FF throws, so every text and name
     * must stay within Latin-1.
     */
    static byte[] latin1(String s) {
        byte[] b = new byte[s.length()];
        for (int i = 0; i < b.length; i++) {
            char c = s.charAt(i);
            if (c > 255) throw new IllegalArgumentException("not Latin-1: " + s);
            b[i] = (byte) c;
        }
        return b;
    }

    /**
     * Writes the whole file at once, replacing any older one, and prints name, size and note as a
     * build log.
     */
    static void save(String name, byte[] data, String note) throws IOException {
        Files.write(new File(OUT, name).toPath(), data);
        System.out.printf("%-28s %7d bytes  %s%n", name, data.length, note);
    }

    static byte[] zlib(byte[] raw) {
        // Level 9 is the strongest setting. The default wrapper produces a zlib stream with header
        // and Adler-32 checksum, which is what a PNG IDAT payload holds.
        Deflater d = new Deflater(9);
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // deflate is called until finished, because one call may fill the 8 KB buffer before all
        // input is compressed.
        byte[] buf = new byte[8192];
        while (!d.finished()) o.write(buf, 0, d.deflate(buf));
        d.end();
        return o.toByteArray();
    }

    /** zlib stream of filter-0 scan lines (the PNG IDAT payload). */
    static byte[] idat(byte[] pix, int w, int h, int bpp) {
        // Each scan line gets one leading filter byte. The array starts zeroed, so every line uses
        // filter 0. A 4x2 RGBA image gives 2 * (1 + 16) = 34 bytes.
        byte[] raw = new byte[h * (1 + w * bpp)];
        // Copies row y from offset y*w*bpp to the position just after its filter byte.
        for (int y = 0; y < h; y++) System.arraycopy(pix, y * w * bpp, raw, y * (1 + w * bpp) + 1, w * bpp);
        return zlib(raw);
    }

    /**
     * Unpacks getRGB's ARGB ints into R, G, B, A byte order, the order of PNG colour type 6.
     */
    static byte[] rgbaBytes(BufferedImage im) {
        int w = im.getWidth(), h = im.getHeight();
        byte[] p = new byte[w * h * 4];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int c = im.getRGB(x, y), o = (y * w + x) * 4;
                p[o] = (byte) (c >> 16); p[o + 1] = (byte) (c >> 8); p[o + 2] = (byte) c; p[o + 3] = (byte) (c >>> 24);
            }
        return p;
    }

    /** One pack image: size and IDAT payload (null = empty entry). */
    record Img(int w, int h, byte[] idat) {
        /**
         * The whole image as RGBA, 4 bytes per pixel.
         */
        static Img rgba(BufferedImage im) { return new Img(im.getWidth(), im.getHeight(), MakeData.idat(rgbaBytes(im), im.getWidth(), im.getHeight(), 4)); }
        /**
         * One byte per pixel holding a palette index, as colour type 3 needs.
         */
        static Img indexed(byte[] pix, int w, int h) { return new Img(w, h, MakeData.idat(pix, w, h, 1)); }
    }

    /** widths, heights, starts (n+1), IDAT blob: the common tail of packs and sprite sheets. */
    static void imageTable(W w, List<Img> imgs) throws IOException {
        // starts has n+1 entries, so image i spans starts[i]..starts[i+1] in the blob, and the
        // last entry is the blob length.
        int n = imgs.size();
        int[] ws = new int[n], hs = new int[n], starts = new int[n + 1];
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        for (int i = 0; i < n; i++) {
            Img im = imgs.get(i);
            starts[i] = blob.size();
            // A null entry keeps width and height 0 and adds no bytes, so its span is empty. For
            // entries {A, null, B}, starts is {0, |A|, |A|, |A|+|B|}.
            if (im != null) { ws[i] = im.w; hs[i] = im.h; blob.write(im.idat); }
        }
        starts[n] = blob.size();
        // Widths and heights go as shorts and starts as ints. The blob takes a 32-bit length,
        // since all images together can exceed 65535 bytes.
        w.a01(ws); w.a01(hs); w.a02(starts); w.a00big(blob.toByteArray());
    }

    /** Graphics pack (Component.loadGraphics). */
    static byte[] pack(int depth, int type, byte[][][] pals, List<Img> imgs) throws IOException {
        W w = new W();
        // Header: depth and colour type as bytes, then the palette count as a short; each palette
        // follows as a rank-2 byte array, then the image table.
        w.writeByte(depth); w.writeByte(type); w.writeShort(pals.length);
        for (byte[][] p : pals) w.a20(p);
        imageTable(w, imgs);
        return w.data();
    }

    /**
     * SpriteSheet file (ResourceEntry and SpriteSheet constructors) as RGBA (flags 6, no tint rows). sprites: {image, regionX,
     * regionY, w, h, offsetX, offsetY}; frames: {sprite, transform}.
     */
    static void sheet(String name, int boxW, int boxH, List<BufferedImage> imgs, int[][] sprites, int[][] frames, String note) throws IOException {
        // The frame columns come first: sprite index as shorts, transform as bytes.
        W w = new W();
        w.a01(col(frames, 0)); w.a00(bcol(frames, 1));
        // Box size, depth 8 and colour type 6 are single bytes, so a box side must stay below 256.
        w.writeByte(boxW); w.writeByte(boxH); w.writeByte(8); w.writeByte(6);
        // An empty rank-2 int array, meaning no tint rows.
        w.a22(new int[0][]);
        List<Img> list = new ArrayList<>();
        for (BufferedImage im : imgs) list.add(Img.rgba(im));
        imageTable(w, list);
        // Image index, width, height and offsets of each sprite are single bytes. Region x and y
        // follow as shorts.
        w.a00(bcol(sprites, 0)); w.a00(bcol(sprites, 3)); w.a00(bcol(sprites, 4));
        w.a00(bcol(sprites, 5)); w.a00(bcol(sprites, 6));
        w.a01(col(sprites, 1)); w.a01(col(sprites, 2));
        save(name, w.data(), note);
    }

    /** A sheet of single-image sprites (sprite i = image i, frame i = sprite i). */
    static void simpleSheet(String name, int boxW, int boxH, List<BufferedImage> imgs, String note) throws IOException {
        // Identity mapping: sprite i shows all of image i at offset 0, and frame i is sprite i
        // with transform 0.
        int n = imgs.size();
        int[][] sprites = new int[n][], frames = new int[n][];
        for (int i = 0; i < n; i++) {
            sprites[i] = new int[]{i, 0, 0, imgs.get(i).getWidth(), imgs.get(i).getHeight(), 0, 0};
            frames[i] = new int[]{i, 0};
        }
        sheet(name, boxW, boxH, imgs, sprites, frames, note);
    }

    /**
     * Extracts column c of a row table, for example the sprite index of every frame.
     */
    static int[] col(int[][] a, int c) { int[] r = new int[a.length]; for (int i = 0; i < a.length; i++) r[i] = a[i][c]; return r; }
    /**
     * Same as col, but narrowed to bytes by the cast, which keeps only the low 8 bits.
     */
    static byte[] bcol(int[][] a, int c) { byte[] r = new byte[a.length]; for (int i = 0; i < a.length; i++) r[i] = (byte) a[i][c]; return r; }

    static BufferedImage img(int w, int h) { return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB); }

    /**
     * Turns off anti-aliasing, text anti-aliasing and fractional metrics. Edges get no partial
     * coverage and glyph advances are whole pixels, which the glyph threshold and the flat
     * placeholder art rely on.
     */
    static Graphics2D gfx(BufferedImage im) {
        Graphics2D g = im.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        return g;
    }

    /**
     * The true flag keeps the alpha byte of argb, which the see-through nets and shadows need.
     */
    static Color c(int argb) { return new Color(argb, true); }

    /**
     * Loads a TrueType file from FONTS and scales it to the given point size.
     */
    static Font font(String file, float size) throws Exception {
        return Font.createFont(Font.TRUETYPE_FONT, new File(FONTS + file)).deriveFont(size);
    }

    // ------------------------------------------------------------------ texts.txt (Component.loadStage)

    static final String[] TEXT = new String[283];

    /**
     * Each id may be set only once. A duplicate throws, so two texts can never quietly share a
     * line.
     */
    static void t(int id, String s) {
        if (TEXT[id] != null) throw new IllegalStateException("text id twice: " + id);
        TEXT[id] = s;
    }

    /**
     * Ids left unset stay null and become empty lines, which keeps line N of texts.txt equal to id
     * N.
     */
    static void texts() throws IOException {
        // labels of the help layouts (GameScreen2.getMenuLayout 1, 2, 5)
        t(0, "Passing"); t(1, "Tactics"); t(2, "Options");
        t(4, "Tactics"); t(5, "Pause"); t(7, "Stadium: %"); t(8, "Squad"); t(9, "Statistics");
        t(10, "Full time"); t(11, "Half-time stats");
        t(23, "No."); t(24, "Name"); t(25, "Pos."); t(26, "Skill"); t(27, "Pace"); t(28, "Power"); t(29, "Age");
        t(30, "GK"); t(31, "DF"); t(32, "MF"); t(33, "FW");
        t(35, "Resume"); t(36, "Quit match"); t(37, "Bench"); t(38, "Coach: %"); t(39, "Goals: %");
        t(40, "On target:"); t(41, "Fouls:"); t(42, "Cards:"); t(43, "Shots:"); t(44, "Corners:");
        t(45, "The teams"); t(46, "Added time");
        t(51, "% runs forward"); t(52, "Dribbling:"); t(53, "% holds the ball"); t(54, "% plays a long ball");
        t(55, "Tackling"); t(56, "Pause"); t(57, "Standings"); t(63, "Squad"); t(65, "Fixtures");
        t(87, "Arrows move, fire passes, shoots and tackles. The left soft key pauses.");
        t(89, "Welcome to the match"); t(90, "Second half"); t(91, "Added time:"); t(92, "+% min"); t(93, "Half time");
        t(95, "Substitution");
        t(98, "Kick-off"); t(99, "Throw-in"); t(101, "Free kick"); t(102, "Goal kick"); t(103, "Corner");
        t(104, "Offside"); t(107, "Penalty"); t(108, "Full time"); t(109, "Half time");
        // help, layout 0 (144 default, 145 small, then default headings with bold lines)
        String[] help = {
            "How to play",
            "Win the league with your club: play each round, follow the table and manage your squad.",
            "Menus", "Up and down choose, fire or the left soft key selects, the right soft key goes back.",
            "Moving", "The arrow keys move the player you control. A marker shows who he is.",
            "Passing", "Press fire to pass to a team-mate in the direction you face.",
            "Shooting", "Near the goal, face it and press fire to shoot.", "Keepers catch the shots they reach.",
            "Defending", "Press fire close to the player with the ball to tackle.",
            "When running fast, fire makes a slide tackle.",
            "Away from the ball, fire switches to the team-mate nearest to it.",
            "Tackles from behind can be fouls.", "Fouls give free kicks, penalties and cards.",
            "Set pieces", "Kick-offs, throw-ins, corners and free kicks wait for the taker.",
            "Press fire to take the kick.", "Near the goal an arrow shows where a free kick goes.",
            "The computer takes its own set pieces.",
            "Pause menu", "Left soft key: squad, tactics, resume or quit the match.",
            "Substitutes", "In the squad list pick a player, then the one to swap him with.",
            "Changes are made at the next stoppage.",
            "League", "Every club meets every other club twice.", "A win is worth 3 points, a draw 1.",
            "Play match starts your next fixture.", "Fixtures, Results, Standings and Scorers show the season.",
            "Squad and Tactics set up your team.", "The season is saved after each match.",
            "Options", "Sound: music and whistles on or off.",
            "Match length: 1 to 5, about the minutes of play in a match.",
            "Quick finish: after half time the match goes straight to the final whistle.",
            "Training", "Training shows a club practising on its own.",
            "Continue", "Continue loads the saved season.",
            "Good luck!", "Have fun."};
        // Help lines take consecutive ids from 144 upward.
        for (int i = 0; i < help.length; i++) t(144 + i, help[i]);
        // 44 lines fill exactly ids 144..187. Any other count throws after the writes but before
        // texts.txt is saved.
        if (help.length != 44) throw new IllegalStateException("help text 144..187");
        // about / credits / quick guide, layouts 3-5
        t(191, "About"); t(192, "A football league game for MIDP 2.0 phones.");
        t(193, "Pick a league and a club, play a full season and top the table.");
        t(194, "Version 1.0"); t(195, "Made by the project team."); t(196, "Thanks for playing!");
        t(197, "Credits"); t(198, "Quick guide");
        // help topics, layouts 1 and 2
        t(212, "Controls");
        t(213, "Arrow keys or 2, 4, 6, 8 run with your player; 1, 3, 7, 9 run diagonally. Fire is the centre key or 5.");
        t(214, "Soft keys"); t(215, "Left soft key: select, or pause in a match. Right soft key: back.");
        t(216, "In a match");
        t(217, "Press fire with the ball to pass to the team-mate in front of you.");
        t(218, "Face the goal and press fire near the box to shoot.");
        t(219, "At corners and free kicks wait for your team-mates, then press fire.");
        t(220, "Keep moving with the ball to get past defenders.");
        t(222, "Choose a formation in the pause menu or under Tactics in the league menu.");
        t(223, "Sound, match length and quick finish are set under Options.");
        t(224, "Press fire near the ball carrier to tackle; tackles from behind can be fouls.");
        t(225, "The left soft key opens the pause menu: squad, tactics, resume or quit.");
        t(226, "Your league");
        t(227, "Every club plays every other club at home and away.");
        t(228, "A win gives 3 points, a draw 1. Goal difference splits ties.");
        t(229, "Pick two players in the squad list to swap them. The first eleven start.");
        // front end (>= 230), see the comment at the top
        String[] fe = {"New league", "Continue", "Training", "Options", "About", "Help", "Exit", "Buy full game",
            "More games", "Play match", "Fixtures", "Results", "Standings", "Scorers", "Squad", "Tactics",
            "Main menu", "Sound", "Match length", "Quick finish", "On", "Off", "France", "England", "Spain",
            "Italy", "International", "Germany", "Pos", "Club", "Pts", "P", "W", "D", "L", "GF", "GA", "Goals",
            "Buy", "Back", "Trial time is over. Buy the full game to keep playing.", "Choose a league",
            "Choose a club", "Round %", "No saved season", "The season is over", "Home", "Away", "Select",
            "Yes", "No", "Season saved", "Round"};
        // The front-end list fills ids from 230. Its 53 entries reach id 282, the last slot of
        // TEXT, so one more would throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fe.length; i++) t(230 + i, fe[i]);
        StringBuilder sb = new StringBuilder();
        // Every slot, empty or not, ends with a newline, so the file always has 283 lines.
        for (String s : TEXT) sb.append(s == null ? "" : s).append('\n');
        save("texts.txt", latin1(sb.toString()), TEXT.length + " lines (ids 0.." + (TEXT.length - 1) + ")");
    }

    // ------------------------------------------------------------------ fonts (Component.loadStage, BitmapFont)

    /** Glyph widths per pack entry (0 small, 1 medium, 2 large, 3 default, 4 bold), as BitmapFont measures. */
    static final byte[][] FONT_W = new byte[5][];

    /**
     * Sums glyph widths as the strip layout uses them. Bytes 33..255 use their own entry, the
     * space (32) uses the extra entry 223, and lower bytes count 0. In font 0, "Ab" measures
     * FONT_W[0][32] + FONT_W[0][65].
     */
    static int textWidth(int font, String s) {
        int w = 0;
        // The byte is masked to 0..255 before subtracting 33, so Latin-1 letters above 127 land on
        // their own entries.
        for (byte b : latin1(s)) { int i = (b & 255) - 33; w += i >= 0 ? FONT_W[font][i] : i == -1 ? FONT_W[font][223] : 0; }
        return w;
    }

    /**
     * For each of the five fonts, renders glyphs 33..255 with Java2D, thresholds them and packs
     * them into a 256-pixel-wide strip of palette indices 0 and 1. The widths alone are saved as
     * the per-font file, and all strips go together into cfonts.bin.
     */
    static void fonts() throws Exception {
        // pack entry order: 0 small, 1 medium, 2 large, 3 default, 4 bold
        String[] files = {"sfont.bin", "mfont.bin", "lfont.bin", "dfont.bin", "bfont.bin"};
        String[] ttf = {"DejaVuSans.ttf", "DejaVuSansCondensed-Bold.ttf", "DejaVuSans-Bold.ttf", "DejaVuSans.ttf", "DejaVuSans-Bold.ttf"};
        // Cell height of each font. The glyph is drawn at baselines[f] inside the cell, so ink
        // below the cell is cut off.
        int[] heights = {6, 10, 12, 8, 8};
        float[] sizes = {7f, 9f, 12f, 8f, 8f};
        int[] baselines = {5, 8, 9, 6, 6};
        // 223 glyphs cover codes 33..255; the width array gets one more slot for the space.
        final int n = 223, stripW = 256;
        List<Img> strips = new ArrayList<>();
        for (int f = 0; f < 5; f++) {
            Font font = font(ttf[f], sizes[f]);
            int h = heights[f];
            byte[] widths = new byte[n + 1];
            boolean[][][] ink = new boolean[n][][];
            BufferedImage probe = img(1, 1);
            // The space width comes from the font metrics and is reused for the blank codes
            // 127..160.
            int space = gfx(probe).getFontMetrics(font).charWidth(' ');
            for (int i = 0; i < n; i++) {
                int code = 33 + i;
                // Codes 127..160 (DEL, the C1 controls and the no-break space) get a blank glyph
                // of space width.
                if (code >= 127 && code <= 160) { widths[i] = (byte) space; ink[i] = new boolean[h][space]; continue; }
                // The soft hyphen (173) is drawn as a plain hyphen so it shows.
                char ch = code == 173 ? '-' : (char) code;
                BufferedImage g = img(40, h);
                Graphics2D g2 = gfx(g);
                g2.setFont(font);
                g2.setColor(Color.WHITE);
                g2.drawString(String.valueOf(ch), 0, baselines[f]);
                // A pixel counts as ink when its alpha exceeds 127. right is the last inked
                // column, or -1 when there is none.
                int adv = g2.getFontMetrics().charWidth(ch), right = -1, cut = 127;
                for (int y = 0; y < h; y++) for (int x = 0; x < 40; x++) if ((g.getRGB(x, y) >>> 24) > cut) right = Math.max(right, x);
                // The width is the advance, widened when ink reaches past it, so no ink is lost.
                int w = Math.max(adv, right + 1);
                // When the ink touches the last column, the glyph gets one more blank column
                // unless it is already 12 wide or wider. An advance of 5 with ink in columns 0..4
                // becomes 6.
                if (right >= 0 && right + 1 >= w && w < 12) w++;   // keep one pixel between glyphs
                widths[i] = (byte) w;
                ink[i] = new boolean[h][w];
                for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) ink[i][y][x] = (g.getRGB(x, y) >>> 24) > cut;
            }
            // The extra final slot holds the space width, which textWidth reads for byte 32.
            widths[n] = (byte) space;
            FONT_W[f] = widths;
            // BitmapFont layout: left to right, new row of h pixels when the next glyph would pass the width
            int x = 0, y = 0;
            int[] gx = new int[n], gy = new int[n];
            for (int i = 0; i < n; i++) {
                // Glyph positions are not stored, only the widths, so any reader must repeat this
                // exact wrap rule to find the glyphs.
                if (x + widths[i] > stripW) { x = 0; y += h; }
                gx[i] = x; gy[i] = y; x += widths[i];
            }
            // The strip height is the top of the last row plus one cell.
            int stripH = y + h;
            byte[] pix = new byte[stripW * stripH];
            for (int i = 0; i < n; i++)
                for (int yy = 0; yy < h; yy++)
                    for (int xx = 0; xx < widths[i]; xx++)
                        if (ink[i][yy][xx]) pix[(gy[i] + yy) * stripW + gx[i] + xx] = 1;
            // Pixels are 1 where inked and 0 elsewhere, indices into the palettes below.
            strips.add(Img.indexed(pix, stripW, stripH));
            int sum = 0;
            // The average a..z width only feeds the log line.
            for (int i = 'a' - 33; i <= 'z' - 33; i++) sum += widths[i];
            save(files[f], widths, String.format("%d glyph widths + space %d, height %d, avg a-z %.1f px, strip %dx%d",
                    n, space, h, sum / 26.0, stripW, stripH));
        }
        // palettes: 0 dark text, 1 white, 2 light, 3 highlight; index 0 transparent
        int[] ink = {0x101820, 0xFFFFFF, 0xE8E4B0, 0x0030A0};
        byte[][][] pals = new byte[4][][];
        for (int p = 0; p < 4; p++)
            pals[p] = new byte[][]{{0, 0, 0, (byte) (ink[p] >> 16), (byte) (ink[p] >> 8), (byte) ink[p]}, {0}};
        // Depth 8 with colour type 3. Strip f follows the order of files, so strip f goes with
        // files[f].
        save("cfonts.bin", pack(8, 3, pals, strips), "5 font strips, colour type 3, 4 palettes");
    }

    // ------------------------------------------------------------------ csbgfxs.bin (Component.getImage ids)

    static final int NAVY = 0xFF1C2A5A, LIGHT = 0xFFE6EEDC, FOCUS = 0xFFFFD860, GRASS = 0xFF2E8B3E, WHITE = 0xFFFFFFFF;

    /**
     * A w x h image filled with one colour, alpha included.
     */
    static BufferedImage solid(int w, int h, int argb) {
        BufferedImage im = img(w, h);
        Graphics2D g = gfx(im);
        g.setColor(c(argb)); g.fillRect(0, 0, w, h);
        return im;
    }

    /** Two states of w x h, two solid halves: stacked (top normal, bottom highlighted) or side by side. */
    static BufferedImage twoState(int w, int h, boolean stacked, int normal, int focus) {
        // The stacked menu item, 120x14 per state, becomes 120x28. The soft keys, 20x11 side by
        // side, become 40x11.
        BufferedImage im = solid(stacked ? w : 2 * w, stacked ? 2 * h : h, normal);
        Graphics2D g = gfx(im);
        g.setColor(c(focus));
        if (stacked) g.fillRect(0, h, w, h); else g.fillRect(w, 0, w, h);
        return im;
    }

    /**
     * Slots are fixed image ids. Unset slots (11, 19..28 and 30..39) enter the pack as empty
     * entries, so later ids keep their positions.
     */
    static void images() throws IOException {
        BufferedImage[] im = new BufferedImage[40];
        // 0 studio logo, 1 game logo, 2 third splash picture, 3 main-menu title
        im[0] = solid(96, 48, NAVY);
        im[1] = solid(112, 64, GRASS);
        im[2] = solid(100, 60, GRASS);
        im[3] = solid(128, 40, NAVY);
        // 4 menu item, 5/6 corner entries (help, exit), 7 focus bar, 8/9 soft keys back/select, 10 image row
        im[4] = twoState(120, 14, true, LIGHT, FOCUS);
        im[5] = twoState(32, 12, true, LIGHT, FOCUS);
        im[6] = twoState(32, 12, true, LIGHT, FOCUS);
        im[7] = solid(40, 12, FOCUS);
        im[8] = twoState(20, 11, false, NAVY, 0xFFE09020);
        im[9] = twoState(20, 11, false, NAVY, 0xFFE09020);
        im[10] = twoState(150, 14, true, LIGHT, FOCUS);
        // 12 arrow strip (7x7 cells left, right, up, down: CounterIcon columns 0..3), 13 tactics pitch board, 14 shirt marker
        im[12] = solid(28, 7, NAVY);
        im[13] = solid(56, 80, GRASS);
        im[14] = solid(9, 9, 0xFFFFF4C0);
        // 15 about picture, 16 help picture (keypad), 17 scoreboard, 18 banner, 29 GOAL panel
        im[15] = solid(64, 40, GRASS);
        im[16] = solid(64, 40, 0xFFD0D8E0);
        im[17] = solid(76, 12, 0xFF101830);
        im[18] = solid(128, 14, 0xC0101830);
        im[29] = solid(64, 24, FOCUS);
        List<Img> list = new ArrayList<>();
        int used = 0;
        // 19 of the 40 slots hold images: 0..10, 12..18 and 29.
        for (BufferedImage b : im) { list.add(b == null ? null : Img.rgba(b)); if (b != null) used++; }
        // No palettes: colour type 6 carries RGBA directly.
        save("csbgfxs.bin", pack(8, 6, new byte[0][][], list), "40 entries (" + used + " images), colour type 6");
    }

    // ------------------------------------------------------------------ bg_menu.png, bg_page.png

    static void backgrounds() throws IOException {
        // Two flat backgrounds, k = 0 for the menu and k = 1 for pages, differing only in colour.
        for (int k = 0; k < 2; k++) {
            int col = k == 0 ? 0xDDE9D3 : 0xE8EEF2;
            byte[] rgb = new byte[128 * 160 * 3];
            for (int o = 0; o < rgb.length; o += 3) { rgb[o] = (byte) (col >> 16); rgb[o + 1] = (byte) (col >> 8); rgb[o + 2] = (byte) col; }
            byte[] png = png(128, 160, rgb);
            save(k == 0 ? "bg_menu.png" : "bg_page.png", png, "128x160 RGB PNG");
        }
    }

    /**
     * Writes a minimal complete PNG: signature, IHDR, one IDAT and IEND.
     */
    static byte[] png(int w, int h, byte[] rgb) throws IOException {
        W o = new W();
        // The fixed eight-byte PNG file signature.
        o.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        W hdr = new W();
        // Bit depth 8 and colour type 2 (RGB), then compression, filter and interlace methods, all
        // 0.
        hdr.writeInt(w); hdr.writeInt(h); hdr.write(new byte[]{8, 2, 0, 0, 0});
        chunk(o, "IHDR", hdr.data());
        chunk(o, "IDAT", idat(rgb, w, h, 3));
        chunk(o, "IEND", new byte[0]);
        return o.data();
    }

    /**
     * A PNG chunk: data length, type, data, then a CRC-32 over type and data but not the length.
     */
    static void chunk(W o, String type, byte[] data) throws IOException {
        o.writeInt(data.length);
        byte[] t = latin1(type);
        o.write(t); o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t); crc.update(data);
        // CRC32 returns the unsigned value in a long; the int cast keeps its 32 bits for writeInt.
        o.writeInt((int) crc.getValue());
    }

    // ------------------------------------------------------------------ pitch (LevelScene.loadLevel, Scene.update)
    // Map pixel (px, py) of world (x, 0, z): px = 540 + (x - z)sX, py = 386 + (x + z)sX/3. At a pixel
    // centre A = px + 3py = 1698 + 2x sX and B = px - 3py = -618 - 2z sX are integers, so lines of
    // constant x or z are bands |A - a0| <= 1 or |B - b0| <= 1 and repeat every 16 px.

    static int aOf(double x) { return (int) Math.round(1698 + 2 * SX * x); }
    /**
     * Gives the B band value of world z. With SX about 0.0774, the goal line z = 4016 maps to
     * about -1240 and z = -4016 to about 4.
     */
    static int bOf(double z) { return (int) Math.round(-618 - 2 * SX * z); }

    /** Pitch colour index at a map pixel (85-colour tile palette): 1 white marking, 48 grass. */
    static int pitchColour(int a, int b) {
        // Recovers world x and z from the band values by inverting aOf and bOf. For example, a =
        // 2076 gives x about 2443, inside the band of the touchline x = 2440, whose aOf is 2076.
        double x = (a - 1698) / (2 * SX), z = (-618 - b) / (2 * SX);
        return onLine(a, b, x, z) ? 1 : 48;
    }

    /**
     * Straight markings compare the integer band value with the line's own band within 1, so each
     * is three band values wide. x and z only bound where a segment starts and ends, with e = 8
     * units of slack.
     */
    static boolean onLine(int a, int b, double x, double z) {
        double ax = Math.abs(x), az = Math.abs(z), e = 8;
        // s = -1 and s = 1 draw each marking at both ends of the pitch, mirrored in x or z.
        for (int s = -1; s <= 1; s += 2) {
            if (Math.abs(a - aOf(s * 2440)) <= 1 && az <= 4016 + e) return true;                         // touchlines
            if (Math.abs(b - bOf(s * 4016)) <= 1 && ax <= 2440 + e) return true;                         // goal lines
            if (Math.abs(a - aOf(s * 1545)) <= 1 && az >= 2690 - e && az <= 4016) return true;           // penalty areas
            if (Math.abs(b - bOf(s * 2690)) <= 1 && ax <= 1545 + e) return true;
            if (Math.abs(a - aOf(s * 875)) <= 1 && az >= 3470 - e && az <= 4016) return true;            // goal areas
            if (Math.abs(b - bOf(s * 3470)) <= 1 && ax <= 875 + e) return true;
            // Distance from the penalty spot at z = s * 3155.
            double d = Math.hypot(x, z - s * 3155);
            // Only the part of the 730-unit circle outside the penalty area is drawn, 7 units
            // either side of the radius.
            if (az < 2690 && Math.abs(d - 730) <= 7) return true;                                       // penalty arcs
            if (d < 22) return true;                                                                     // penalty spots
        }
        // The halfway line is z = 0, so its band is bOf(0) = -618.
        if (Math.abs(b - bOf(0)) <= 1 && ax <= 2440) return true;                                        // halfway line
        double d = Math.hypot(x, z);
        // The centre circle uses radius 730 with 7 units of tolerance, and the spot is everything
        // within 22 units.
        return Math.abs(d - 730) <= 7 || d < 22;                                                         // centre circle, spot
    }

    /**
     * Renders the pitch as a 68 x 49 map of 16-pixel tiles by sampling pitchColour at each pixel
     * and merging identical tiles. It then writes the map file, the tile images and the tile
     * palettes.
     */
    static void pitch() throws IOException {
        // 68 x 49 tiles make a 1088 x 784 pixel map.
        final int cols = 68, rows = 49, ts = 16;
        Map<String, Integer> ids = new HashMap<>();
        List<byte[]> tiles = new ArrayList<>();
        byte[] map = new byte[cols * rows];
        for (int ty = 0; ty < rows; ty++)
            for (int tx = 0; tx < cols; tx++) {
                byte[] t = new byte[256];
                for (int j = 0; j < ts; j++)
                    for (int i = 0; i < ts; i++) {
                        int px = tx * ts + i, py = ty * ts + j;
                        // Passes A and B at the pixel centre (px + 0.5, py + 0.5): px + 0.5 + 3(py
                        // + 0.5) = px + 3py + 2, and px + 0.5 - 3(py + 0.5) = px - 3py - 1.
                        t[j * 16 + i] = (byte) pitchColour(px + 3 * py + 2, px - 3 * py - 1);
                    }
                // Repeated content, such as plain grass, reuses the id of its first occurrence.
                map[ty * cols + tx] = (byte) tileId(ids, tiles, t);
            }
        int n = tiles.size();
        // Map cells are single bytes, so at most 256 distinct tiles can be addressed.
        if (n > 256) throw new IllegalStateException("too many tiles: " + n);
        W o = new W();
        // Header: map size as bytes, tile size as shorts, then the tile count twice.
        o.writeByte(cols); o.writeByte(rows); o.writeShort(ts); o.writeShort(ts);
        o.writeShort(n); o.writeShort(n);
        o.a00(map);
        // the two animated layers Scene.update copies (2 and 3 frames): each puts the top-left tile back
        o.writeByte(2);
        // The first layer gets 2 frames and the second 3; each starts with the short array {0, 1}.
        for (int frames = 2; frames <= 3; frames++) {
            o.a01(new int[]{0, 1});
            // Frame count as a byte, then each frame as a one-byte array holding cell 0's tile id.
            o.writeByte(frames); for (int f = 0; f < frames; f++) o.a00(new byte[]{map[0]});
        }
        // An identity table mapping tile i to image i, followed by n zero bytes.
        byte[] raw = new byte[n];
        for (int i = 0; i < n; i++) raw[i] = (byte) i;
        o.a00(raw);
        o.a00(new byte[n]);
        save("tilesmap.bin", o.data(), cols + "x" + rows + " map of 16x16 tiles, " + n + " tile ids, animated layers 2 + 3 still frames");
        List<Img> imgs = new ArrayList<>();
        for (byte[] t : tiles) imgs.add(Img.indexed(t, ts, ts));
        // Tiles are indexed images with no palettes in the pack; their colours come from
        // tilepals.bin.
        save("tiles.bin", pack(8, 3, new byte[0][][], imgs), n + " tiles, colour type 3, indices 1 and 48");
        tilePalettes();
    }

    static int tileId(Map<String, Integer> ids, List<byte[]> tiles, byte[] t) {
        // The tile's contents as a string are the key, so equal pixel arrays share the id first
        // given in row-major order.
        return ids.computeIfAbsent(Arrays.toString(t), k -> { tiles.add(t); return tiles.size() - 1; });
    }

    /** 21 rows: 0..11 grass (pull 0..2 x row 0..3), 12..19 (variant 0..1 x row 0..3), 20 base colours; all flat. */
    static void tilePalettes() throws IOException {
        // 85 entries, all grass except index 1, the marking white.
        int[] p = new int[85];
        Arrays.fill(p, 0x3C9A44);
        p[1] = 0xF0F0F0;
        byte[][] rows = new byte[21][];
        // Rows 0..11 each take 32 entries starting at index 48, which is 96 bytes.
        for (int r = 0; r < 12; r++) rows[r] = rgbBytes(p, 48, 32);
        for (int r = 12; r < 20; r++) rows[r] = rgbBytes(p, 80, 5);
        // Only row 20 starts at index 0, so only it carries the white of index 1.
        rows[20] = rgbBytes(p, 0, 48);
        W o = new W();
        o.a20(rows);
        save("tilepals.bin", o.data(), "21 RGB rows (rows 0-11: 96 bytes, 12-19: 15, 20: 144)");
    }

    /**
     * Writes count entries from index from as R, G, B bytes.
     */
    static byte[] rgbBytes(int[] p, int from, int count) {
        byte[] b = new byte[count * 3];
        for (int i = 0; i < count; i++) {
            int v = p[from + i];
            b[3 * i] = (byte) (v >> 16); b[3 * i + 1] = (byte) (v >> 8); b[3 * i + 2] = (byte) v;
        }
        return b;
    }

    // ------------------------------------------------------------------ kit colours (Player.colorWeights, StrategyRecord)

    static final int[] KIT = {0xF4F4F4, 0x202020, 0xD02020, 0x901818, 0x2040D0, 0x182860, 0x60A8E8, 0x20A040,
        0x106030, 0xF0D020, 0xF08020, 0x7030A0, 0x909090, 0x801840, 0xF080B0, 0xC8A030, 0x805030, 0x108080,
        0x90D030, 0xC8C8C8, 0x484848, 0xF0E8C0, 0x601020, 0x2858F0, 0x30D0E0, 0x708030, 0xA060E0, 0xF09070,
        0xF0B020, 0xB0B8C0, 0x284820, 0xF8F060};

    // ------------------------------------------------------------------ pl_spr.bin (RleSprite)

    static final int SHIRT = 19, SHORTS = 29;

    /**
     * Builds 50 RLE body frames and an 80-entry table that maps pose and facing to a frame plus a
     * mirror flag. The palette rows are added last, and everything goes into pl_spr.bin.
     */
    static void players() throws IOException {
        // poses: 0 stand, 1 run A, 2 run B, 3 kick, 4 header, 5 slide, 6 on the ground, 7 keeper dive,
        // 8 keeper holding, 9 celebrate; frame = 5 * pose + facing type. Upright frames: a shirt block
        // over a shorts block (the header one 4 px up); 5-7 the same blocks lying down (7 in the air,
        // head to the right).
        int frames = 50;
        // Per frame: size, drawing offset, and the start of its RLE data in the shared blob.
        int[] ws = new int[frames], hs = new int[frames], ox = new int[frames], oy = new int[frames], offs = new int[frames];
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int f = 0; f < frames; f++) {
            int pose = f / 5;
            boolean lying = pose >= 5 && pose <= 7;
            // Upright frames are 6 x 18; lying frames are 18 x 6.
            ws[f] = lying ? 18 : 6; hs[f] = lying ? 6 : 18;
            // Offsets place the body in the 24 x 32 box. Upright x = 9 centres a 6-wide body,
            // since (24 - 6) / 2 = 9.
            ox[f] = lying ? 3 : 9; oy[f] = pose == 7 ? 16 : lying ? 25 : pose == 4 ? 9 : 13;
            byte[] pix = new byte[ws[f] * hs[f]];
            for (int i = 0; i < pix.length; i++) {
                int x = i % ws[f], y = i / ws[f];
                // Upright frames have shirt on the top 10 rows. Lying frames have shirt on the
                // left 10 columns, except the dive (pose 7), which has shirt from column 8
                // rightward.
                boolean shirt = lying ? (pose == 7 ? x >= 8 : x < 10) : y < 10;
                // Pixel values are kit slots 21 and 31, inside the 19..48 kit range of the
                // palettes.
                pix[i] = (byte) (shirt ? SHIRT + 2 : SHORTS + 2);
            }
            offs[f] = data.size();
            data.write(rleEncode(pix));
        }
        // entry = 8 * pose + facing k; facing k shows body angle 45(k+1): k 0 right, 1 right-up (back
        // three-quarter), 2 up (back), 3 left-up, 4 left, 5 left-down, 6 down (front), 7 right-down
        int[] type = {2, 3, 4, 3, 2, 1, 0, 1}, mirror = {0, 0, 0, 1, 1, 1, 0, 0};
        int[] entryFrame = new int[80];
        byte[] entryFlags = new byte[80];
        // e = 11 gives pose 1 and facing 3, so frame 5 * 1 + type[3] = 8, mirrored. Facing 1 uses
        // the same frame 8 unmirrored.
        for (int e = 0; e < 80; e++) { entryFrame[e] = 5 * (e / 8) + type[e % 8]; entryFlags[e] = (byte) mirror[e % 8]; }
        // palettes (Team.prepare): row 0 base (0 transparent, 19..48 kit slots), row 1 kit colour
        // table (Player.colorWeights: five flat shades of colour v at 57 + 5v), rows 2-5 copies of row 0
        int[] base = new int[57];
        // Index 0 stays 0 (transparent); slots 1..56 hold one opaque colour.
        for (int i = 1; i < 57; i++) base[i] = 0xFF000000 | KIT[12];
        // The last shade slot is 57 + 5 * 31 + 4 = 216, so the table needs 217 entries; its first
        // 57 copy base.
        int[] table = Arrays.copyOf(base, 217);
        // Each kit colour v gets five equal shades starting at index 57 + 5v.
        for (int v = 0; v < 32; v++) for (int s = 0; s < 5; s++) table[57 + 5 * v + s] = 0xFF000000 | KIT[v];
        int[][] pals = {base, table, base.clone(), base.clone(), base.clone(), base.clone()};
        W o = new W();
        o.a01(entryFrame); o.a00(entryFlags);
        o.writeByte(24); o.writeByte(32);
        o.a00(bytes(ws)); o.a00(bytes(hs)); o.a00(bytes(ox)); o.a00(bytes(oy));
        o.a02(offs); o.a00big(data.toByteArray());
        // Six palette rows of unequal length (57 or 217 ints), written as a rank-2 int array.
        o.a22(pals);
        save("pl_spr.bin", o.data(), "80 entries (10 poses x 8 facings), 50 RLE frames, box 24x32, 6 palette rows");
    }

    /**
     * Keeps the low 8 bits of each value.
     */
    static byte[] bytes(int[] v) { byte[] b = new byte[v.length]; for (int i = 0; i < v.length; i++) b[i] = (byte) v[i]; return b; }

    /** RleSprite runs: [zero run][literal count][literals]..., run 0 ends; first run <= 254. */
    static byte[] rleEncode(byte[] pix) {
        // Trailing zeros are dropped; the closing 0 byte stands in for them.
        int end = pix.length;
        while (end > 0 && pix[end - 1] == 0) end--;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // An all-zero sprite is the single byte 255. Capping the first run at 254 keeps that byte
        // from meaning anything else.
        if (end == 0) { o.write(255); return o.toByteArray(); }
        int p = 0;
        boolean first = true;
        while (p < end) {
            int run = 0;
            while (p + run < end && pix[p + run] == 0) run++;
            int limit = first ? 254 : 255;
            // A longer zero run splits into (limit, 0 literals) pairs. A first run of 600 writes
            // 254 0 and then 255 0, leaving 91 for the normal pair.
            while (run > limit) { o.write(limit); o.write(0); run -= limit; p += limit; limit = 255; }
            // After the first pair, a run of 0 reads as the end. A stretch of more than 255
            // non-zero pixels therefore cannot be encoded and throws.
            if (!first && run == 0) throw new IllegalStateException("literal longer than 255");
            // Pixels 0 0 5 5 0 encode as 2, 2, 5, 5 followed by the closing 0.
            o.write(run); p += run;
            int lit = 0;
            while (p + lit < end && pix[p + lit] != 0 && lit < 255) lit++;
            o.write(lit);
            for (int i = 0; i < lit; i++) {
                // Literal values must be 0..127, since a Java byte above 127 is negative.
                if (pix[p + i] < 0) throw new IllegalStateException("index > 127");
                o.write(pix[p + i]);
            }
            p += lit;
            first = false;
        }
        o.write(0);
        return o.toByteArray();
    }

    // ------------------------------------------------------------------ sprite sheets (SpriteSheet, MatchScreen registry slots 1-7)

    static void sheets() throws IOException {
        Graphics2D g;
        // Each simple sheet holds one image, and its box equals the image size.
        BufferedImage shadow = img(14, 5);
        g = gfx(shadow); g.setColor(c(0x70000000)); g.fillOval(0, 0, 14, 5);
        simpleSheet("sj.bin", 14, 5, List.of(shadow), "player shadow 14x5, centre (7,2) on the feet");
        BufferedImage marker = img(7, 5);
        g = gfx(marker); g.setColor(c(0xFFFFE020)); g.fillPolygon(new int[]{0, 7, 3}, new int[]{0, 0, 5}, 3);
        simpleSheet("india.bin", 7, 5, List.of(marker), "marker 7x5, tip at (3,4)");
        BufferedImage flag = img(24, 24);
        g = gfx(flag); g.setColor(c(0xFFFFD020)); g.fillPolygon(new int[]{12, 19, 19, 13, 13, 12}, new int[]{4, 4, 9, 9, 19, 19}, 6);
        simpleSheet("banderin.bin", 24, 24, List.of(flag), "corner flag, box 24x24, foot at (12,18)");
        BufferedImage ballImg = img(9, 10);
        g = gfx(ballImg); g.setColor(c(WHITE)); g.fillOval(2, 3, 5, 5);
        simpleSheet("ball.bin", 9, 10, List.of(ballImg), "ball 9x10, ground point (4,8)");
        BufferedImage sball = img(7, 3);
        g = gfx(sball); g.setColor(c(0x80000000)); g.fillOval(0, 0, 7, 3);
        simpleSheet("sball.bin", 7, 3, List.of(sball), "ball shadow 7x3, centre (3,1)");
        goals();
    }

    /**
     * Goal props (LevelScene.buildEntities): frame f % 7 = 0..2 net roof, 3 side net, 4 front post,
     * 5 back post, 6 back net; frames 0-6 the far goal (-z), 7-13 the near goal (+z). Box 14x32,
     * hotspot (7,16) = the prop's world point; a post (250 units) is 24 px high. One solid
     * rectangle {x, y, w, h, argb} per kind: white posts, see-through nets.
     */
    static void goals() throws IOException {
        // Indexed by f % 7, so both goals use the same pictures. Post kinds 4 and 5 are opaque;
        // the net kinds have alpha 0x50.
        int[][] shape = {{4, 14, 6, 4, 0x50FFFFFF}, {4, 14, 6, 4, 0x50FFFFFF}, {4, 14, 6, 4, 0x50FFFFFF},
            {4, 4, 6, 24, 0x50FFFFFF}, {7, 4, 2, 24, WHITE}, {7, 5, 1, 24, 0xFFB0B0B0}, {4, 4, 6, 24, 0x50FFFFFF}};
        List<BufferedImage> list = new ArrayList<>();
        // Frames 7..13 for the near goal repeat frames 0..6.
        for (int f = 0; f < 14; f++) {
            int[] r = shape[f % 7];
            BufferedImage im = img(24, 32);
            Graphics2D g = gfx(im);
            g.setColor(c(r[4])); g.fillRect(r[0], r[1], r[2], r[3]);
            list.add(im);
        }
        int[][] sprites = new int[14][], frames = new int[14][];
        // Images are 24 pixels wide while the box is 14. Each sprite uses the whole image at
        // offset 0.
        for (int i = 0; i < 14; i++) { sprites[i] = new int[]{i, 0, 0, 24, 32, 0, 0}; frames[i] = new int[]{i, 0}; }
        sheet("goals.bin", 14, 32, list, sprites, frames, "14 goal-frame props 24x32, box 14x32, hotspot (7,16)");
    }

    // ------------------------------------------------------------------ leagues (SaveData.set, RoundRobinSchedule.set)

    static final String[] PREFIX = {"france_", "england_", "spain_", "italy_", "international_", "germany_"};
    /**
     * Title and short code of each league, in PREFIX order.
     */
    static final String[] TITLE = {"French League", "English League", "Spanish League", "Italian League", "International Cup", "German League"};
    static final String[] SHORT = {"FRA", "ENG", "ESP", "ITA", "INT", "GER"};
    static final String[][] CLUBS = {
        {"Belcourt", "Montrive", "Valbrune", "Sablonne", "Rocheval", "Corvenne", "Lisamont", "Pradelle", "Vernaise", "Aubrelle"},
        {"Oakmere", "Hollowby", "Kestwick", "Brindlow", "Thornby", "Redholm", "Wexley", "Ashgrove", "Fallowby", "Moorfold"},
        {"Valdoria", "Montesal", "Riocerro", "Albarena", "Castaluz", "Sierrana", "Pinaroja", "Bravera", "Olmedal", "Cruzalta"},
        {"Valombra", "Montevio", "Borluce", "Castelio", "Petrasca", "Lagonero", "Savera", "Ventalba", "Miracoli", "Torrasco"},
        {"Norvania", "Estovia", "Calderra", "Marovia", "Sundara", "Veltland", "Oskaria", "Pelagon", "Drevnia", "Lunaris"},
        {"Eichtal", "Steinrod", "Wolfsau", "Falkheim", "Heidberg", "Lindwald", "Rabental", "Moorbach", "Kiefholz", "Sternhof"}};
    /**
     * Prefix and suffix placed around a club name to form the stadium name.
     */
    static final String[][] STADIUM = {{"Stade ", ""}, {"", " Park"}, {"Estadio ", ""}, {"Stadio ", ""}, {"", " National"}, {"", " Arena"}};
    static final String[][] SYL1 = {
        {"Ber", "Lan", "Mor", "Del", "Gau", "Rou", "Fon", "Mar", "Che", "Val", "Bou", "Tes"},
        {"Ash", "Brad", "Cal", "Dun", "Hart", "Kel", "Mor", "Pen", "Ral", "Thorn", "Wes", "Gil"},
        {"Gar", "Rod", "Mon", "Cas", "Fer", "Alv", "Ber", "Sol", "Nav", "Lor", "Ur", "Va"},
        {"Ros", "Bian", "Col", "Fer", "Gal", "Mar", "Ric", "Sant", "Vit", "Lom", "Ten", "Cap"},
        {"Kar", "Ol", "Mik", "Tor", "Ed", "Jan", "Sva", "Dra", "Luk", "Ivo", "Nel", "Pav"},
        {"Brau", "Hof", "Kel", "Lang", "Mai", "Rich", "Schul", "Wag", "Zim", "Fisch", "Kra", "Ost"}};
    static final String[][] SYL2 = {
        {"nard", "tier", "eau", "in", "ot", "ard", "elle", "ier", "as", "on"},
        {"ley", "ton", "well", "by", "more", "ham", "son", "wick", "ridge", "den"},
        {"ero", "ado", "illo", "ez", "ano", "ales", "ino", "ega", "ura", "eda"},
        {"elli", "oni", "etti", "ini", "ato", "ardi", "uzzi", "ello", "esi", "ari"},
        {"ssen", "ovic", "ander", "ek", "sson", "as", "inen", "escu", "ov", "an"},
        {"mann", "er", "berg", "ler", "hardt", "stein", "ke", "rich", "bach", "holz"}};
    /**
     * The nine formations as defender, midfielder and forward counts. Each sums to 10, the
     * outfield players.
     */
    static final int[][] SHAPE = {{4, 3, 3}, {4, 5, 1}, {3, 4, 3}, {3, 5, 2}, {5, 4, 1}, {5, 2, 3}, {4, 2, 4}, {5, 3, 2}, {4, 4, 2}};
    /**
     * HOME lists the ten KIT indices handed out as first colours; KEEPER lists eight indices tried
     * for keeper kits.
     */
    static final int[] HOME = {2, 4, 9, 7, 0, 1, 10, 11, 6, 13}, KEEPER = {7, 9, 12, 10, 26, 1, 24, 18};
    /**
     * Filled by leagues() with each club's first colour and read by badges().
     */
    static int[][] badgeColours = new int[6][];

    /**
     * Packs six 5-bit KIT indices into one int, shirt in bits 25..29 down to the second sock
     * colour in bits 0..4. Each index must be below 32.
     */
    static int kit(int shirt, int shirt2, int shorts, int shorts2, int socks, int socks2) {
        return shirt << 25 | shirt2 << 20 | shorts << 15 | shorts2 << 10 | socks << 5 | socks2;
    }

    /**
     * A colour counts as light when its weighted brightness (3R + 6G + B) / 10 exceeds 150; that
     * choice picks the contrast colours.
     */
    static boolean light(int v) { int c = KIT[v]; return ((c >> 16 & 255) * 3 + (c >> 8 & 255) * 6 + (c & 255)) / 10 > 150; }

    /**
     * For each league, writes the clubs file (all club records, then every squad) and the schedule
     * file. The seed 1000 + l keeps the bytes identical across runs.
     */
    static void leagues() throws IOException {
        // 10 clubs of 18 players each: 11 starters and 7 on the bench.
        final int n = 10, p = 18;
        for (int l = 0; l < 6; l++) {
            Random r = new Random(1000 + l);
            W o = new W();
            o.writeByte(n); o.writeByte(p);
            // A shuffle of HOME, so each club in a league gets a different first colour.
            int[] perm = shuffled(r, HOME.length);
            int[] mode = new int[n], strength = new int[n];
            badgeColours[l] = new int[n];
            for (int c = 0; c < n; c++) {
                // The second colour contrasts with the first: a light first colour gets index 5
                // (or 1 when the first is 9), a dark one gets 0.
                int home = HOME[perm[c]], sec = light(home) ? (home == 9 ? 5 : 1) : 0;
                int shorts = c % 3 == 0 ? sec : c % 3 == 1 ? home : (light(home) ? 5 : 0);
                // The away shirt comes from a light or a dark list picked by club. A clash with
                // the home colour falls back to 1 or 0.
                int away = light(home) ? new int[]{5, 3, 8, 11, 20}[c % 5] : new int[]{0, 9, 21, 6, 31}[c % 5];
                if (away == home) away = light(home) ? 1 : 0;
                int awaySec = light(away) ? home : 0;
                int[] gk = {-1, -1};
                // Walks KEEPER cyclically from position c and keeps the first two indices that
                // differ from home, away and each other. At most three of the eight are excluded,
                // so the loop ends.
                for (int k = 0, i = c; k < 2; i++) {
                    int v = KEEPER[i % KEEPER.length];
                    if (v != home && v != away && v != gk[0]) gk[k++] = v;
                }
                mode[c] = r.nextInt(9);
                // A base strength of 62..85 drives the player ratings below.
                strength[c] = 62 + r.nextInt(24);
                badgeColours[l][c] = home;
                String name = CLUBS[l][c];
                o.str(name);
                // International clubs play at grounds named after themselves. The others borrow
                // the name of the club three places on, so club 8 uses club 1.
                o.str(STADIUM[l][0] + (l == 4 ? name : CLUBS[l][(c + 3) % n]) + STADIUM[l][1]);
                // Coach name, drawn with a fresh list, so it is not checked against the players.
                o.str(person(r, l, new ArrayList<>()));
                o.str("");
                o.writeByte(r.nextInt(128));
                o.writeByte(mode[c]);
                o.writeInt(kit(gk[0], 1, 1, gk[0], gk[0], 1));                 // homeKeeperKit
                o.writeInt(kit(home, sec, shorts, shorts == sec ? home : sec, home, sec));   // homeKit
                o.writeInt(kit(gk[1], 0, gk[1], 0, gk[1], 0));                 // awayKeeperKit
                o.writeInt(kit(away, awaySec, away, awaySec, away, awaySec));  // awayKit
                // This empty string ends the club record. Squads follow only after all ten clubs.
                o.str("");
            }
            int minSum = 999, maxSum = 0, nameW = 0;
            for (int c = 0; c < n; c++) {
                // Outfield positions come from the club's formation. With {4, 3, 3}, slots 1..4
                // are DF, 5..7 MF and 8..10 FW, while slot 0 stays 0 (GK).
                int[] s = SHAPE[mode[c]];
                int[] pos = new int[p];
                int k = 1;
                for (int line = 0; line < 3; line++) for (int i = 0; i < s[line]; i++) pos[k++] = line + 1;
                int[] bench = {0, 1, 1, 2, 2, 3, 3};
                // Bench slots 11..17 get one keeper and two of each outfield line.
                for (int i = 0; i < bench.length; i++) pos[11 + i] = bench[i];
                // Names are unique within one squad only.
                List<String> used = new ArrayList<>();
                for (int i = 0; i < p; i++) {
                    int[] v = new int[3];
                    // Each rating is strength plus or minus 4, and bench players lose 4 more.
                    for (int j = 0; j < 3; j++) v[j] = strength[c] + r.nextInt(9) - 4 - (i >= 11 ? 4 : 0);
                    int sum = v[0] + v[1] + v[2];
                    // Sums below 175 are raised one point at a time, cycling through the three
                    // ratings: 58 + 58 + 58 = 174 becomes 59, 58, 58.
                    for (int j = 0; sum < 175; j = (j + 1) % 3, sum++) v[j]++;
                    for (int j = 0; sum > 275; j = (j + 1) % 3, sum--) v[j]--;
                    minSum = Math.min(minSum, sum); maxSum = Math.max(maxSum, sum);
                    String name = person(r, l, used);
                    nameW = Math.max(nameW, textWidth(0, name));
                    o.str(name);
                    o.writeByte(18 + r.nextInt(16));   // kind: age
                    o.writeByte(pos[i]);               // offset: 0 GK, 1 DF, 2 MF, 3 FW
                    o.writeByte(v[0]); o.writeByte(v[1]); o.writeByte(v[2]);   // count, duration, delay
                    o.writeByte(i + 1);                // index: shirt number
                    o.writeByte(0);                    // level (unused)
                }
            }
            int clubW = 0;
            for (String name : CLUBS[l]) clubW = Math.max(clubW, textWidth(1, name));
            // The limits are 48 px for club names in the medium font and 46 px for player names in
            // the small font. Failing either throws before the league is saved.
            if (clubW > 48 || nameW > 46) throw new IllegalStateException("names too wide for the match dialogs");
            save(PREFIX[l] + "a_clubs.bin", o.data(), n + " clubs x " + p + " players, ratings " + minSum + ".." + maxSum
                    + ", widest club name " + clubW + " px (medium), player name " + nameW + " px (small)");
            // schedule: circle method, N-1 rounds of N/2 pairs (the return rounds are mirrored by the reader)
            W s = new W();
            s.str(TITLE[l]); s.str(SHORT[l]);
            int[] team = new int[n];
            for (int i = 0; i < n; i++) team[i] = i;
            // Circle method: team[0] stays put while the rest rotate one place per round, so each
            // pair meets once in 9 rounds.
            for (int round = 0; round < n - 1; round++) {
                for (int m = 0; m < n / 2; m++) {
                    // Pairs the m-th team with its mirror position from the end.
                    int a = team[m], b = team[n - 1 - m];
                    // The fixed team's home side alternates with the round; the other pairs swap
                    // on odd m.
                    boolean swap = m == 0 ? round % 2 == 1 : m % 2 == 1;
                    s.writeByte(swap ? b : a); s.writeByte(swap ? a : b);
                }
                int last = team[n - 1];
                // Shifts team[1..n-2] one place right and puts the old last team at index 1:
                // {0,1,...,9} becomes {0,9,1,...,8}.
                System.arraycopy(team, 1, team, 2, n - 2);
                team[1] = last;
            }
            save(PREFIX[l] + "a_ls.bin", s.data(), "\"" + TITLE[l] + "\", " + (n - 1) + " rounds x " + n / 2 + " matches");
        }
    }

    static int[] shuffled(Random r, int n) {
        int[] a = new int[n];
        for (int i = 0; i < n; i++) a[i] = i;
        // Fisher-Yates shuffle driven by the league's Random.
        for (int i = n - 1; i > 0; i--) { int j = r.nextInt(i + 1), t = a[i]; a[i] = a[j]; a[j] = t; }
        return a;
    }

    /** Invented "X. Surname" from the league's syllables, unique within the list. */
    static String person(Random r, int l, List<String> used) {
        // The international league picks a name language for each person.
        int lang = l == 4 ? r.nextInt(6) : l;
        while (true) {
            String s = (char) ('A' + r.nextInt(26)) + ". " + SYL1[lang][r.nextInt(SYL1[lang].length)] + SYL2[lang][r.nextInt(SYL2[lang].length)];
            // Retries until the name is at most 46 px wide in the small font and not yet in the
            // list, then records it there.
            if (textWidth(0, s) <= 46 && !used.contains(s)) { used.add(s); return s; }
        }
    }

    /**
     * One 160 x 16 atlas per league, with club c's 16 x 16 shield at x = 16c, so frame c shows
     * region (16c, 0).
     */
    static void badges() throws IOException {
        for (int l = 0; l < 6; l++) {
            int n = badgeColours[l].length;
            BufferedImage atlas = img(16 * n, 16);
            Graphics2D g = gfx(atlas);
            int[][] sprites = new int[n][], frames = new int[n][];
            for (int c = 0; c < n; c++) {
                int x = 16 * c;
                g.setColor(c(0xFF000000 | KIT[badgeColours[l][c]]));
                g.fillPolygon(new int[]{x + 1, x + 14, x + 14, x + 8, x + 7, x + 1}, new int[]{1, 1, 9, 15, 15, 9}, 6);
                // Every sprite uses image 0; they differ only in region x.
                sprites[c] = new int[]{0, x, 0, 16, 16, 0, 0};
                frames[c] = new int[]{c, 0};
            }
            sheet(PREFIX[l] + "a_ss.bin", 16, 16, List.of(atlas), sprites, frames, n + " badges 16x16 in one atlas, a shield in the club's first colour");
        }
    }

    // ------------------------------------------------------------------ sounds (AudioPlayer.trackNames)

    static void sounds() throws IOException {
        // Eleven identical files, s0.mid to s10.mid.
        for (int i = 0; i <= 10; i++) {
            W o = new W();
            // MIDI header chunk: length 6, format 0, one track, 96 ticks per quarter note.
            o.write(latin1("MThd")); o.writeInt(6); o.writeShort(0); o.writeShort(1); o.writeShort(96);
            byte[] track = {0, (byte) 0xFF, 0x51, 3, 0x07, (byte) 0xA1, 0x20,    // tempo 500000 us per quarter
                0x60, (byte) 0x80, 60, 0,                                          // after 96 ticks (0.5 s): note off
                0, (byte) 0xFF, 0x2F, 0};                                          // end of track
            // Track chunk, preceded by its byte length.
            o.write(latin1("MTrk")); o.writeInt(track.length); o.write(track);
            save("s" + i + ".mid", o.data(), "silent MIDI, format 0, 0.5 s");
        }
    }
}
