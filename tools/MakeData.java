// MakeData: writes every resource of the game under src/main/resources in the binary layouts of
// JOINS.md section 7. Run from the project root:   java tools/MakeData.java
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
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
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

public class MakeData {
    static final File OUT = new File("src/main/resources");
    static final String FONTS = "/usr/share/fonts/truetype/dejavu/";
    /** Projection factors of JOINS 6.5 (GS2.createBallModel). */
    static final double SX = 27 * 0.0815625 / Math.sqrt(810), SY = Math.sqrt(8.0 / 9.0) * 0.097875;

    public static void main(String[] args) throws Exception {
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

    /** DataOutputStream with the A(r,t) writers of JOINS 7.1. */
    static final class W extends DataOutputStream {
        W() { super(new ByteArrayOutputStream()); }
        byte[] data() { return ((ByteArrayOutputStream) out).toByteArray(); }
        void len(int n) throws IOException {
            if (n > 65535) throw new IllegalStateException("u16 length prefix overflow: " + n);
            writeShort(n);
        }
        void a00(byte[] b) throws IOException { len(b.length); write(b); }            // A(0,0)
        void a00big(byte[] b) throws IOException { writeInt(b.length); write(b); }    // A(0,0,2)
        void a01(int[] v) throws IOException { len(v.length); for (int x : v) writeShort(x); }  // A(0,1)
        void a02(int[] v) throws IOException { len(v.length); for (int x : v) writeInt(x); }    // A(0,2)
        void a20(byte[][] r) throws IOException { len(r.length); for (byte[] b : r) a00(b); }   // A(2,0)
        void a22(int[][] r) throws IOException { len(r.length); for (int[] v : r) a02(v); }     // A(2,2)
        void str(String s) throws IOException { a00(latin1(s)); }
    }

    static byte[] latin1(String s) {
        byte[] b = new byte[s.length()];
        for (int i = 0; i < b.length; i++) {
            char c = s.charAt(i);
            if (c > 255) throw new IllegalArgumentException("not Latin-1: " + s);
            b[i] = (byte) c;
        }
        return b;
    }

    static void save(String name, byte[] data, String note) throws IOException {
        Files.write(new File(OUT, name).toPath(), data);
        System.out.printf("%-28s %7d bytes  %s%n", name, data.length, note);
    }

    static byte[] zlib(byte[] raw) {
        Deflater d = new Deflater(9);
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) o.write(buf, 0, d.deflate(buf));
        d.end();
        return o.toByteArray();
    }

    /** zlib stream of filter-0 scan lines (the PNG IDAT payload). */
    static byte[] idat(byte[] pix, int w, int h, int bpp) {
        byte[] raw = new byte[h * (1 + w * bpp)];
        for (int y = 0; y < h; y++) System.arraycopy(pix, y * w * bpp, raw, y * (1 + w * bpp) + 1, w * bpp);
        return zlib(raw);
    }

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
        static Img rgba(BufferedImage im) { return new Img(im.getWidth(), im.getHeight(), MakeData.idat(rgbaBytes(im), im.getWidth(), im.getHeight(), 4)); }
        static Img indexed(byte[] pix, int w, int h) { return new Img(w, h, MakeData.idat(pix, w, h, 1)); }
    }

    /** widths, heights, starts (n+1), IDAT blob: the common tail of packs and sprite sheets. */
    static void imageTable(W w, List<Img> imgs) throws IOException {
        int n = imgs.size();
        int[] ws = new int[n], hs = new int[n], starts = new int[n + 1];
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        for (int i = 0; i < n; i++) {
            Img im = imgs.get(i);
            starts[i] = blob.size();
            if (im != null) { ws[i] = im.w; hs[i] = im.h; blob.write(im.idat); }
        }
        starts[n] = blob.size();
        w.a01(ws); w.a01(hs); w.a02(starts); w.a00big(blob.toByteArray());
    }

    /** Graphics pack (JOINS 7.4, Component.loadGraphics). */
    static byte[] pack(int depth, int type, byte[][][] pals, List<Img> imgs) throws IOException {
        W w = new W();
        w.writeByte(depth); w.writeByte(type); w.writeShort(pals.length);
        for (byte[][] p : pals) w.a20(p);
        imageTable(w, imgs);
        return w.data();
    }

    /**
     * SpriteSheet file (JOINS 7.5) as RGBA (flags 6, no tint rows). sprites: {image, regionX,
     * regionY, w, h, offsetX, offsetY}; frames: {sprite, transform}.
     */
    static void sheet(String name, int boxW, int boxH, List<BufferedImage> imgs, int[][] sprites, int[][] frames, String note) throws IOException {
        W w = new W();
        w.a01(col(frames, 0)); w.a00(bcol(frames, 1));
        w.writeByte(boxW); w.writeByte(boxH); w.writeByte(8); w.writeByte(6);
        w.a22(new int[0][]);
        List<Img> list = new ArrayList<>();
        for (BufferedImage im : imgs) list.add(Img.rgba(im));
        imageTable(w, list);
        w.a00(bcol(sprites, 0)); w.a00(bcol(sprites, 3)); w.a00(bcol(sprites, 4));
        w.a00(bcol(sprites, 5)); w.a00(bcol(sprites, 6));
        w.a01(col(sprites, 1)); w.a01(col(sprites, 2));
        save(name, w.data(), note);
    }

    /** A sheet of single-image sprites (sprite i = image i, frame i = sprite i). */
    static void simpleSheet(String name, int boxW, int boxH, List<BufferedImage> imgs, String note) throws IOException {
        int n = imgs.size();
        int[][] sprites = new int[n][], frames = new int[n][];
        for (int i = 0; i < n; i++) {
            sprites[i] = new int[]{i, 0, 0, imgs.get(i).getWidth(), imgs.get(i).getHeight(), 0, 0};
            frames[i] = new int[]{i, 0};
        }
        sheet(name, boxW, boxH, imgs, sprites, frames, note);
    }

    static int[] col(int[][] a, int c) { int[] r = new int[a.length]; for (int i = 0; i < a.length; i++) r[i] = a[i][c]; return r; }
    static byte[] bcol(int[][] a, int c) { byte[] r = new byte[a.length]; for (int i = 0; i < a.length; i++) r[i] = (byte) a[i][c]; return r; }

    static BufferedImage img(int w, int h) { return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB); }

    static Graphics2D gfx(BufferedImage im) {
        Graphics2D g = im.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        return g;
    }

    static Color c(int argb) { return new Color(argb, true); }

    static Font font(String file, float size) throws Exception {
        return Font.createFont(Font.TRUETYPE_FONT, new File(FONTS + file)).deriveFont(size);
    }

    // ------------------------------------------------------------------ texts.txt (JOINS 7.9)

    static final String[] TEXT = new String[283];

    static void t(int id, String s) {
        if (TEXT[id] != null) throw new IllegalStateException("text id twice: " + id);
        TEXT[id] = s;
    }

    static void texts() throws IOException {
        // labels of the help layouts (GS2.getMenuLayout 1, 2, 5)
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
        for (int i = 0; i < help.length; i++) t(144 + i, help[i]);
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
        for (int i = 0; i < fe.length; i++) t(230 + i, fe[i]);
        StringBuilder sb = new StringBuilder();
        for (String s : TEXT) sb.append(s == null ? "" : s).append('\n');
        save("texts.txt", latin1(sb.toString()), TEXT.length + " lines (ids 0.." + (TEXT.length - 1) + ")");
    }

    // ------------------------------------------------------------------ fonts (JOINS 7.4)

    /** Glyph widths per pack entry (0 small, 1 medium, 2 large, 3 default, 4 bold), as BitmapFont measures. */
    static final byte[][] FONT_W = new byte[5][];

    static int textWidth(int font, String s) {
        int w = 0;
        for (byte b : latin1(s)) { int i = (b & 255) - 33; w += i >= 0 ? FONT_W[font][i] : i == -1 ? FONT_W[font][223] : 0; }
        return w;
    }

    static void fonts() throws Exception {
        // pack entry order: 0 small, 1 medium, 2 large, 3 default, 4 bold
        String[] files = {"sfont.bin", "mfont.bin", "lfont.bin", "dfont.bin", "bfont.bin"};
        String[] ttf = {"DejaVuSans.ttf", "DejaVuSansCondensed-Bold.ttf", "DejaVuSans-Bold.ttf", "DejaVuSans.ttf", "DejaVuSans-Bold.ttf"};
        int[] heights = {6, 10, 12, 8, 8};
        float[] sizes = {7f, 9f, 12f, 8f, 8f};
        int[] baselines = {5, 8, 9, 6, 6};
        final int n = 223, stripW = 256;
        List<Img> strips = new ArrayList<>();
        for (int f = 0; f < 5; f++) {
            Font font = font(ttf[f], sizes[f]);
            int h = heights[f];
            byte[] widths = new byte[n + 1];
            boolean[][][] ink = new boolean[n][][];
            BufferedImage probe = img(1, 1);
            int space = gfx(probe).getFontMetrics(font).charWidth(' ');
            for (int i = 0; i < n; i++) {
                int code = 33 + i;
                if (code >= 127 && code <= 160) { widths[i] = (byte) space; ink[i] = new boolean[h][space]; continue; }
                char ch = code == 173 ? '-' : (char) code;
                BufferedImage g = img(40, h);
                Graphics2D g2 = gfx(g);
                g2.setFont(font);
                g2.setColor(Color.WHITE);
                g2.drawString(String.valueOf(ch), 0, baselines[f]);
                int adv = g2.getFontMetrics().charWidth(ch), right = -1, cut = 127;
                for (int y = 0; y < h; y++) for (int x = 0; x < 40; x++) if ((g.getRGB(x, y) >>> 24) > cut) right = Math.max(right, x);
                int w = Math.max(adv, right + 1);
                if (right >= 0 && right + 1 >= w && w < 12) w++;   // keep one pixel between glyphs
                widths[i] = (byte) w;
                ink[i] = new boolean[h][w];
                for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) ink[i][y][x] = (g.getRGB(x, y) >>> 24) > cut;
            }
            widths[n] = (byte) space;
            FONT_W[f] = widths;
            // BitmapFont layout: left to right, new row of h pixels when the next glyph would pass the width
            int x = 0, y = 0;
            int[] gx = new int[n], gy = new int[n];
            for (int i = 0; i < n; i++) {
                if (x + widths[i] > stripW) { x = 0; y += h; }
                gx[i] = x; gy[i] = y; x += widths[i];
            }
            int stripH = y + h;
            byte[] pix = new byte[stripW * stripH];
            for (int i = 0; i < n; i++)
                for (int yy = 0; yy < h; yy++)
                    for (int xx = 0; xx < widths[i]; xx++)
                        if (ink[i][yy][xx]) pix[(gy[i] + yy) * stripW + gx[i] + xx] = 1;
            strips.add(Img.indexed(pix, stripW, stripH));
            int sum = 0;
            for (int i = 'a' - 33; i <= 'z' - 33; i++) sum += widths[i];
            save(files[f], widths, String.format("%d glyph widths + space %d, height %d, avg a-z %.1f px, strip %dx%d",
                    n, space, h, sum / 26.0, stripW, stripH));
        }
        // palettes: 0 dark text, 1 white, 2 light, 3 highlight; index 0 transparent
        int[] ink = {0x101820, 0xFFFFFF, 0xE8E4B0, 0x0030A0};
        byte[][][] pals = new byte[4][][];
        for (int p = 0; p < 4; p++)
            pals[p] = new byte[][]{{0, 0, 0, (byte) (ink[p] >> 16), (byte) (ink[p] >> 8), (byte) ink[p]}, {0}};
        save("cfonts.bin", pack(8, 3, pals, strips), "5 font strips, colour type 3, 4 palettes");
    }

    // ------------------------------------------------------------------ csbgfxs.bin (JOINS 7.7)

    static final int NAVY = 0xFF1C2A5A, DARK = 0xFF101820, LIGHT = 0xFFE6EEDC, EDGE = 0xFF4A6A48,
            FOCUS = 0xFFFFD860, FOCUS_EDGE = 0xFF9A6A10, GRASS = 0xFF2E8B3E, WHITE = 0xFFFFFFFF;

    static void fillRound(Graphics2D g, int x, int y, int w, int h, int r, int fill, int edge) {
        g.setColor(c(fill)); g.fillRoundRect(x, y, w, h, r, r);
        g.setColor(c(edge)); g.drawRoundRect(x, y, w - 1, h - 1, r, r);
    }

    static void ball(Graphics2D g, int cx, int cy, int r) {
        g.setColor(c(WHITE)); g.fillOval(cx - r, cy - r, 2 * r, 2 * r);
        g.setColor(c(DARK)); g.drawOval(cx - r, cy - r, 2 * r - 1, 2 * r - 1);
        g.fillRect(cx - r / 3, cy - r / 3, Math.max(1, 2 * r / 3), Math.max(1, 2 * r / 3));
    }

    /** Two stacked states: top normal, bottom highlighted. */
    static BufferedImage twoState(int w, int h, int r) {
        BufferedImage im = img(w, 2 * h);
        Graphics2D g = gfx(im);
        fillRound(g, 0, 0, w, h, r, LIGHT, EDGE);
        fillRound(g, 0, h, w, h, r, FOCUS, FOCUS_EDGE);
        return im;
    }

    static BufferedImage symbolTwoState(int w, int h, String sym) throws Exception {
        BufferedImage im = twoState(w, h, 6);
        Graphics2D g = gfx(im);
        g.setFont(font("DejaVuSans-Bold.ttf", 10f));
        int sw = g.getFontMetrics().stringWidth(sym);
        for (int s = 0; s < 2; s++) {
            g.setColor(c(s == 0 ? NAVY : 0xFF603000));
            g.drawString(sym, (w - sw) / 2, s * h + h - 2);
        }
        return im;
    }

    static BufferedImage softKey(boolean back) {
        BufferedImage im = img(40, 11);
        Graphics2D g = gfx(im);
        for (int f = 0; f < 2; f++) {
            int x = f * 20;
            fillRound(g, x, 0, 20, 11, 5, f == 0 ? NAVY : 0xFFE09020, DARK);
            g.setColor(c(WHITE));
            if (back) g.fillPolygon(new int[]{x + 6, x + 12, x + 12}, new int[]{5, 1, 9}, 3);
            else { g.setStroke(new BasicStroke(2)); g.drawPolyline(new int[]{x + 5, x + 9, x + 15}, new int[]{5, 8, 2}, 3); }
        }
        return im;
    }

    static void images() throws Exception {
        BufferedImage[] im = new BufferedImage[40];
        Graphics2D g;
        // 0 studio logo (on black), 1 game logo (on white), 2 third splash picture
        im[0] = img(96, 48); g = gfx(im[0]);
        fillRound(g, 0, 0, 96, 48, 12, NAVY, 0xFF8090C0);
        g.setColor(c(0xFFE08020)); g.fillOval(10, 8, 32, 32);
        g.setColor(c(NAVY)); g.fillOval(18, 16, 16, 16);
        g.setColor(c(0xFF8090C0)); g.fillRect(50, 14, 36, 6); g.fillRect(50, 26, 28, 6);
        im[1] = img(112, 64); g = gfx(im[1]);
        fillRound(g, 0, 0, 112, 64, 10, GRASS, 0xFF1E5A28);
        g.setColor(c(WHITE)); g.drawRect(8, 8, 95, 47); g.drawLine(56, 8, 56, 55); g.drawOval(46, 22, 20, 20);
        ball(g, 84, 40, 7);
        im[2] = img(100, 60); g = gfx(im[2]);
        g.setColor(c(GRASS)); g.fillRect(0, 36, 100, 24);
        g.setColor(c(0xFF3A9A4A)); for (int x = 0; x < 100; x += 20) g.fillRect(x, 36, 10, 24);
        g.setColor(c(WHITE)); g.setStroke(new BasicStroke(3)); g.drawRect(56, 6, 40, 30);
        g.setStroke(new BasicStroke(1)); g.setColor(c(0x80FFFFFF)); for (int x = 60; x < 96; x += 5) g.drawLine(x, 8, x, 35);
        ball(g, 24, 44, 9);
        // 3 main-menu title 128x40
        im[3] = img(128, 40); g = gfx(im[3]);
        g.setColor(c(NAVY)); g.fillRect(0, 0, 128, 40);
        g.setColor(c(GRASS)); g.fillRect(0, 30, 128, 10);
        g.setColor(c(0xFF3A9A4A)); for (int x = 0; x < 128; x += 16) g.fillRect(x, 30, 8, 10);
        g.setColor(c(WHITE)); g.fillRect(0, 29, 128, 1);
        g.setColor(c(0xFFFFD860)); g.fillRect(40, 8, 78, 5); g.fillRect(40, 17, 56, 5);
        ball(g, 20, 16, 11);
        // 4 menu item, 5/6 corner entries (help, exit), 7 focus bar, 8/9 soft keys, 10 image row
        im[4] = twoState(120, 14, 8);
        im[5] = symbolTwoState(32, 12, "?");
        im[6] = symbolTwoState(32, 12, "x");
        im[7] = img(40, 12); g = gfx(im[7]);
        fillRound(g, 0, 0, 26, 12, 8, FOCUS, FOCUS_EDGE);
        g.setColor(c(FOCUS)); g.fillRect(4, 1, 15, 10);   // middle tile 4..18 without caps
        im[8] = softKey(true);
        im[9] = softKey(false);
        im[10] = twoState(150, 14, 8);
        // 12 arrow strip: 7x7 cells left, right, up, down
        im[12] = arrows();
        // 13 tactics pitch board (own goal at the bottom), 14 shirt marker
        im[13] = img(56, 80); g = gfx(im[13]);
        g.setColor(c(GRASS)); g.fillRect(0, 0, 56, 80);
        g.setColor(c(0xFF3A9A4A)); for (int y = 0; y < 80; y += 16) g.fillRect(0, y, 56, 8);
        g.setColor(c(WHITE));
        g.drawRect(2, 2, 51, 75); g.drawLine(2, 40, 53, 40); g.drawOval(21, 33, 14, 14);
        g.drawRect(14, 2, 27, 12); g.drawRect(14, 65, 27, 12); g.drawRect(21, 2, 13, 5); g.drawRect(21, 72, 13, 5);
        im[14] = img(9, 9); g = gfx(im[14]);
        g.setColor(c(0xFFFFF4C0)); g.fillOval(0, 0, 9, 9);
        g.setColor(c(DARK)); g.drawOval(0, 0, 8, 8);
        // 15 about picture, 16 help picture (keypad)
        im[15] = img(64, 40); g = gfx(im[15]);
        g.setColor(c(GRASS)); g.fillRect(0, 0, 64, 40);
        g.setColor(c(WHITE)); g.setStroke(new BasicStroke(2)); g.drawRect(30, 6, 28, 20);
        g.setStroke(new BasicStroke(1)); g.setColor(c(0x80FFFFFF)); for (int x = 34; x < 58; x += 4) g.drawLine(x, 7, x, 25);
        ball(g, 16, 28, 7);
        im[16] = img(64, 40); g = gfx(im[16]);
        fillRound(g, 0, 0, 64, 40, 8, 0xFFD0D8E0, NAVY);
        for (int k = 0; k < 12; k++) {
            int kx = 14 + (k % 3) * 13, ky = 3 + (k / 3) * 9;
            boolean arrow = k == 1 || k == 3 || k == 5 || k == 7, fire = k == 4;
            fillRound(g, kx, ky, 11, 7, 4, fire ? 0xFFE09020 : arrow ? 0xFF6080D0 : 0xFFF4F4F4, DARK);
        }
        // 17 scoreboard, 18 banner, 29 GOAL
        im[17] = img(76, 12); g = gfx(im[17]);
        fillRound(g, 0, 0, 76, 12, 4, 0xFF101830, 0xFF8090B0);
        g.setColor(c(0xFF8090B0)); g.fillRect(37, 2, 1, 8);
        im[18] = img(128, 14); g = gfx(im[18]);
        g.setColor(c(0xC0101830)); g.fillRect(0, 0, 128, 14);
        g.setColor(c(0xFFFFD860)); g.fillRect(0, 0, 128, 1); g.fillRect(0, 13, 128, 1);
        im[29] = img(64, 24); g = gfx(im[29]);
        fillRound(g, 0, 0, 64, 24, 8, 0xFFFFD860, 0xFF9A3A10);
        g.setFont(font("DejaVuSans-Bold.ttf", 15f)); g.setColor(c(0xFF9A1A10));
        g.drawString("GOAL!", (64 - g.getFontMetrics().stringWidth("GOAL!")) / 2, 18);
        List<Img> list = new ArrayList<>();
        int used = 0;
        for (BufferedImage b : im) { list.add(b == null ? null : Img.rgba(b)); if (b != null) used++; }
        save("csbgfxs.bin", pack(8, 6, new byte[0][][], list), "40 entries (" + used + " images), colour type 6");
    }

    /** Solid triangles, one per 7x7 cell: left, right, up, down (CounterIcon columns 0..3). */
    static BufferedImage arrows() {
        BufferedImage im = img(28, 7);
        for (int cell = 0; cell < 4; cell++)
            for (int y = 0; y < 7; y++)
                for (int x = 0; x < 7; x++) {
                    int d = cell == 0 ? x - Math.abs(y - 3) : cell == 1 ? (6 - x) - Math.abs(y - 3)
                            : cell == 2 ? y - Math.abs(x - 3) : (6 - y) - Math.abs(x - 3);
                    if (d >= 1 && (cell < 2 ? x >= 1 && x <= 5 : y >= 1 && y <= 5)) im.setRGB(cell * 7 + x, y, NAVY);
                }
        return im;
    }

    // ------------------------------------------------------------------ bg_menu.png, bg_page.png

    static void backgrounds() throws IOException {
        for (int k = 0; k < 2; k++) {
            byte[] rgb = new byte[128 * 160 * 3];
            for (int y = 0; y < 160; y++)
                for (int x = 0; x < 128; x++) {
                    int col = k == 0 ? ((y / 12) % 2 == 0 ? 0xDDE9D3 : 0xD2E2C6)
                            : (y < 20 || y >= 148 ? 0xC8D8E8 : 0xE8EEF2);
                    if (k == 1 && (y == 20 || y == 147)) col = 0x8098B8;
                    int o = (y * 128 + x) * 3;
                    rgb[o] = (byte) (col >> 16); rgb[o + 1] = (byte) (col >> 8); rgb[o + 2] = (byte) col;
                }
            byte[] png = png(128, 160, rgb);
            save(k == 0 ? "bg_menu.png" : "bg_page.png", png, "128x160 RGB PNG");
        }
    }

    static byte[] png(int w, int h, byte[] rgb) throws IOException {
        W o = new W();
        o.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        W hdr = new W();
        hdr.writeInt(w); hdr.writeInt(h); hdr.write(new byte[]{8, 2, 0, 0, 0});
        chunk(o, "IHDR", hdr.data());
        chunk(o, "IDAT", idat(rgb, w, h, 3));
        chunk(o, "IEND", new byte[0]);
        return o.data();
    }

    static void chunk(W o, String type, byte[] data) throws IOException {
        o.writeInt(data.length);
        byte[] t = latin1(type);
        o.write(t); o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t); crc.update(data);
        o.writeInt((int) crc.getValue());
    }

    // ------------------------------------------------------------------ pitch (JOINS 7.3, 6.5)
    // Map pixel (px, py) of world (x, 0, z): px = 540 + (x - z)sX, py = 386 + (x + z)sX/3. At a pixel
    // centre A = px + 3py = 1698 + 2x sX and B = px - 3py = -618 - 2z sX are integers, so lines of
    // constant x or z are bands |A - a0| <= 1 or |B - b0| <= 1 and repeat every 16 px.

    static int aOf(double x) { return (int) Math.round(1698 + 2 * SX * x); }
    static int bOf(double z) { return (int) Math.round(-618 - 2 * SX * z); }

    /** Pitch colour index at a map pixel (85-colour tile palette). */
    static int pitchColour(int a, int b) {
        double x = (a - 1698) / (2 * SX), z = (-618 - b) / (2 * SX), ax = Math.abs(x), az = Math.abs(z);
        double bx = 2440 + 420, bz = 4016 + 520;                 // inner edge of the advertising boards
        if (ax > bx + 90 || az > bz + 90) return 51;             // dark surround
        if (ax > bx || az > bz) return ((ax > bx && az <= bz ? Math.floorDiv(b, 48) : Math.floorDiv(a, 48)) & 1) == 0 ? 80 : 81;
        if (onLine(a, b, x, z)) return 1;
        return (Math.floorDiv(b + 570, 96) & 1) == 0 ? 48 : 49;  // mowing stripes across the pitch
    }

    static boolean onLine(int a, int b, double x, double z) {
        double ax = Math.abs(x), az = Math.abs(z), e = 8;
        for (int s = -1; s <= 1; s += 2) {
            if (Math.abs(a - aOf(s * 2440)) <= 1 && az <= 4016 + e) return true;                         // touchlines
            if (Math.abs(b - bOf(s * 4016)) <= 1 && ax <= 2440 + e) return true;                         // goal lines
            if (Math.abs(a - aOf(s * 1545)) <= 1 && az >= 2690 - e && az <= 4016) return true;           // penalty areas
            if (Math.abs(b - bOf(s * 2690)) <= 1 && ax <= 1545 + e) return true;
            if (Math.abs(a - aOf(s * 875)) <= 1 && az >= 3470 - e && az <= 4016) return true;            // goal areas
            if (Math.abs(b - bOf(s * 3470)) <= 1 && ax <= 875 + e) return true;
            double d = Math.hypot(x, z - s * 3155);
            if (az < 2690 && Math.abs(d - 730) <= 7) return true;                                       // penalty arcs
            if (d < 22) return true;                                                                     // penalty spots
        }
        if (Math.abs(b - bOf(0)) <= 1 && ax <= 2440) return true;                                        // halfway line
        double d = Math.hypot(x, z);
        return Math.abs(d - 730) <= 7 || d < 22;                                                         // centre circle, spot
    }

    /** Crowd tile: heads on dark seats; variant v raises every third column group (a wave). */
    static byte[] crowdTile(int v) {
        byte[] t = new byte[256];
        Arrays.fill(t, (byte) 16);
        Random r = new Random(77);
        for (int gy = 0; gy < 4; gy++)
            for (int gx = 0; gx < 4; gx++) {
                int colour = 7 + r.nextInt(9), x = gx * 4 + (gy & 1) * 2, y = gy * 4 + 1 - ((gx + v) % 3 == 0 ? 1 : 0);
                for (int dy = 0; dy < 2; dy++)
                    for (int dx = 0; dx < 2; dx++) t[(y + dy) * 16 + ((x + dx) & 15)] = (byte) (dy == 0 ? colour : 17);
            }
        return t;
    }

    static byte[] bannerTile(int f) {
        byte[] t = new byte[256];
        for (int i = 0; i < 256; i++) t[i] = (byte) ((i / 16 >= 5 && i / 16 <= 10) ^ (f == 1) ? 84 : 83);
        return t;
    }

    static void pitch() throws IOException {
        final int cols = 68, rows = 49, ts = 16, w = cols * ts;
        Map<String, Integer> ids = new HashMap<>();
        List<byte[]> tiles = new ArrayList<>();
        byte[] map = new byte[cols * rows];
        int[] crowd = new int[3];
        for (int v = 0; v < 3; v++) crowd[v] = tileId(ids, tiles, crowdTile(v));
        int bannerA = tileId(ids, tiles, bannerTile(0)), bannerB = tileId(ids, tiles, bannerTile(1));
        boolean[] isCrowd = new boolean[cols * rows];
        for (int ty = 0; ty < rows; ty++)
            for (int tx = 0; tx < cols; tx++) {
                int cx = tx * ts + 8, cy = ty * ts + 8;
                double x = (cx + 3 * cy + 2 - 1698) / (2 * SX), z = (-618 - (cx - 3 * cy - 1)) / (2 * SX);
                int cell = ty * cols + tx;
                if (Math.abs(x) > 2440 + 900 || Math.abs(z) > 4016 + 900) {
                    isCrowd[cell] = true;
                    map[cell] = (byte) crowd[(tx + ty) % 3];
                    continue;
                }
                byte[] t = new byte[256];
                for (int j = 0; j < ts; j++)
                    for (int i = 0; i < ts; i++) {
                        int px = tx * ts + i, py = ty * ts + j;
                        t[j * 16 + i] = (byte) pitchColour(px + 3 * py + 2, px - 3 * py - 1);
                    }
                map[cell] = (byte) tileId(ids, tiles, t);
            }
        // layer 0 (2 frames, switched when the teams change ends): a banner in the far stand
        int bRow = 2, bCol = 26, bLen = 16;
        byte[][] l0 = new byte[2][bLen];
        for (int i = 0; i < bLen; i++) {
            if (!isCrowd[bRow * cols + bCol + i]) throw new IllegalStateException("banner outside the stand");
            map[bRow * cols + bCol + i] = (byte) bannerA;
            l0[0][i] = (byte) bannerA; l0[1][i] = (byte) bannerB;
        }
        // layer 1 (3 frames, a crowd wave): rows 5 and 46, whole width
        int[] waveRows = {5, 46};
        byte[][] l1 = new byte[3][cols * 2];
        for (int f = 0; f < 3; f++)
            for (int k = 0; k < 2; k++)
                for (int tx = 0; tx < cols; tx++) {
                    int ty = waveRows[k];
                    if (!isCrowd[ty * cols + tx]) throw new IllegalStateException("wave outside the stand");
                    l1[f][k * cols + tx] = (byte) crowd[(tx + ty + f) % 3];
                }
        int n = tiles.size();
        if (n > 256) throw new IllegalStateException("too many tiles: " + n);
        W o = new W();
        o.writeByte(cols); o.writeByte(rows); o.writeShort(ts); o.writeShort(ts);
        o.writeShort(n); o.writeShort(n);
        o.a00(map);
        o.writeByte(2);
        o.a01(new int[]{bRow * cols + bCol, bLen});
        o.writeByte(2); for (byte[] fr : l0) o.a00(fr);
        o.a01(new int[]{waveRows[0] * cols, cols, (waveRows[1] - waveRows[0] - 1) * cols, cols});
        o.writeByte(3); for (byte[] fr : l1) o.a00(fr);
        byte[] raw = new byte[n];
        for (int i = 0; i < n; i++) raw[i] = (byte) i;
        o.a00(raw);
        o.a00(new byte[n]);
        save("tilesmap.bin", o.data(), cols + "x" + rows + " map of 16x16 tiles, " + n + " tile ids, animated layers 2 + 3 frames");
        List<Img> imgs = new ArrayList<>();
        for (byte[] t : tiles) imgs.add(Img.indexed(t, ts, ts));
        save("tiles.bin", pack(8, 3, new byte[0][][], imgs), n + " tiles, colour type 3, indices < 85");
        tilePalettes();
        if (System.getProperty("preview") != null) previewPitch(map, tiles, cols, rows);
    }

    static int tileId(Map<String, Integer> ids, List<byte[]> tiles, byte[] t) {
        return ids.computeIfAbsent(Arrays.toString(t), k -> { tiles.add(t); return tiles.size() - 1; });
    }

    /** 21 rows: 0..11 grass blocks (pull 0..2 x row 0..3), 12..19 board blocks, 20 base colours. */
    static int[] tileColours(int pull, int variant, int row) {
        int[] p = new int[85];
        int[] base = {0x000000, 0xF0F0F0, 0xC0C0C0, 0x808080, 0x404040, 0xA09A90, 0x706A60,
            0xC03030, 0x3050C0, 0xE0C030, 0xE0E0E0, 0xE0B090, 0x905030, 0x30A040, 0xE07020, 0x8040A0,
            0x383040, 0x282028};
        for (int i = 0; i < 48; i++) p[i] = i < base.length ? base[i] : 0x808080;
        int[][] grass = {{0x3C9A44, 0x2F8238}, {0x48A048, 0x3A8A3A}, {0x3A9450, 0x2E7C42}};
        double[] light = {1.0, 1.1, 0.9, 0.78};
        for (int i = 48; i < 80; i++) p[i] = 0x606060;
        p[48] = scale(grass[pull][0], light[row]);
        p[49] = scale(grass[pull][1], light[row]);
        p[50] = scale(0x2A6A30, light[row]);
        p[51] = scale(new int[]{0x50505A, 0x4A4A60, 0x5A4A4A}[pull], light[row]);
        int[][] boards = {{0x2050C0, 0xF0F0F0, 0xFFD040, 0xC03030, 0xF0F0F0}, {0xC03030, 0xF0F0F0, 0x2050C0, 0x20A040, 0xFFD040}};
        for (int i = 0; i < 5; i++) p[80 + i] = scale(boards[variant][i], light[row]);
        return p;
    }

    static int scale(int rgb, double f) {
        int r = Math.min(255, (int) (((rgb >> 16) & 255) * f)), g = Math.min(255, (int) (((rgb >> 8) & 255) * f)),
                b = Math.min(255, (int) ((rgb & 255) * f));
        return r << 16 | g << 8 | b;
    }

    static void tilePalettes() throws IOException {
        byte[][] rows = new byte[21][];
        for (int pull = 0; pull < 3; pull++)
            for (int r = 0; r < 4; r++) rows[4 * pull + r] = rgbBytes(tileColours(pull, 0, r), 48, 32);
        for (int v = 0; v < 2; v++)
            for (int r = 0; r < 4; r++) rows[12 + 4 * v + r] = rgbBytes(tileColours(0, v, r), 80, 5);
        rows[20] = rgbBytes(tileColours(0, 0, 0), 0, 48);
        W o = new W();
        o.a20(rows);
        save("tilepals.bin", o.data(), "21 RGB rows (rows 0-11: 96 bytes, 12-19: 15, 20: 144)");
    }

    static byte[] rgbBytes(int[] p, int from, int count) {
        byte[] b = new byte[count * 3];
        for (int i = 0; i < count; i++) {
            int v = p[from + i];
            b[3 * i] = (byte) (v >> 16); b[3 * i + 1] = (byte) (v >> 8); b[3 * i + 2] = (byte) v;
        }
        return b;
    }

    /** -Dpreview: writes /tmp/pitch.png, the whole map with palette (0, 0, 0). */
    static void previewPitch(byte[] map, List<byte[]> tiles, int cols, int rows) throws IOException {
        int[] pal = tileColours(0, 0, 0);
        BufferedImage im = new BufferedImage(cols * 16, rows * 16, BufferedImage.TYPE_INT_RGB);
        for (int ty = 0; ty < rows; ty++)
            for (int tx = 0; tx < cols; tx++) {
                byte[] t = tiles.get(map[ty * cols + tx] & 255);
                for (int i = 0; i < 256; i++) im.setRGB(tx * 16 + i % 16, ty * 16 + i / 16, pal[t[i]]);
            }
        javax.imageio.ImageIO.write(im, "png", new File("/tmp/pitch.png"));
    }

    // ------------------------------------------------------------------ kit colours (JOINS 7.6, 7.8)

    static final int[] KIT = {0xF4F4F4, 0x202020, 0xD02020, 0x901818, 0x2040D0, 0x182860, 0x60A8E8, 0x20A040,
        0x106030, 0xF0D020, 0xF08020, 0x7030A0, 0x909090, 0x801840, 0xF080B0, 0xC8A030, 0x805030, 0x108080,
        0x90D030, 0xC8C8C8, 0x484848, 0xF0E8C0, 0x601020, 0x2858F0, 0x30D0E0, 0x708030, 0xA060E0, 0xF09070,
        0xF0B020, 0xB0B8C0, 0x284820, 0xF8F060};

    /** Shade s (0 dark .. 2 mid .. 4 light) of kit colour v. */
    static int shade(int v, int s) {
        int rgb = KIT[v], out = 0xFF000000;
        double[] f = {0.55, 0.78, 1.0, 0.3, 0.55};
        for (int sh = 16; sh >= 0; sh -= 8) {
            int ch = (rgb >> sh) & 255;
            int o = s < 3 ? (int) (ch * f[s]) : (int) (ch + (255 - ch) * f[s]);
            out |= Math.min(255, o) << sh;
        }
        return out;
    }

    // ------------------------------------------------------------------ pl_spr.bin (JOINS 7.6, RleSprite)

    static final int BOOT = 1, SKIN = 3, SKIN_D = 4, HAIR = 5, BALL = 6,
            SHIRT = 19, SHIRT2 = 24, SHORTS = 29, SHORTS2 = 34, SOCKS = 39, SOCKS2 = 44;
    static byte[][] grid;

    static void put(int x, int y, int v) { if (x >= 0 && x < 24 && y >= 0 && y < 32) grid[y][x] = (byte) v; }
    static void rect(int x0, int y0, int x1, int y1, int v) { for (int y = y0; y <= y1; y++) for (int x = x0; x <= x1; x++) put(x, y, v); }

    /** Leg from the hip row down to the foot row (knee skin, sock band, socks, boots). */
    static void leg(int x, int hip, int foot) {
        put(x, hip, SKIN); put(x + 1, hip, SKIN);
        for (int y = hip + 1; y <= foot - 2; y++) { put(x, y, y == hip + 1 ? SOCKS2 + 2 : SOCKS + 2); put(x + 1, y, y == hip + 1 ? SOCKS2 + 2 : SOCKS + 1); }
        rect(x, foot - 1, x + 1, foot, BOOT);
    }

    /** Leg drawn along a slope: dx pixels sideways per row. */
    static void slantLeg(int x, int hip, int rowsDown, double dx) {
        for (int i = 0; i < rowsDown; i++) {
            int xx = x + (int) Math.round(i * dx);
            int v = i == 0 ? SKIN : i >= rowsDown - 2 ? BOOT : i == 1 ? SOCKS2 + 2 : SOCKS + 2;
            put(xx, hip + i, v); put(xx + 1, hip + i, v);
        }
    }

    /**
     * Upright figure, facing type t (0 front, 1 front-right, 2 right, 3 back-right, 4 back); legs 0
     * together, 1/2 running, 3 kick, 4 tucked; arms 0 down, 1/2 swing, 3 up, 4 holding the ball.
     */
    static void upright(int t, int lift, int legs, int arms) {
        boolean side = t == 2, back = t == 4 || t == 3;
        int top = 13 - lift, ty0 = top + 4, ty1 = top + 9, hip = ty1 + 3, foot = 30 - lift;
        // head
        rect(10, top, 13, top, HAIR);
        rect(10, top + 1, 13, top + 3, back ? HAIR : SKIN);
        if (t == 1) { put(10, top + 1, HAIR); put(13, top + 3, SKIN_D); }
        if (t == 2) { rect(10, top + 1, 11, top + 2, HAIR); put(14, top + 2, SKIN); }
        if (t == 3) { put(13, top + 2, SKIN); put(13, top + 3, SKIN); }
        // torso and shorts
        int tx0 = side ? 10 : 9, tx1 = side ? 13 : 14;
        rect(tx0, ty0, tx1, ty1, SHIRT + 2);
        rect(t <= 1 ? tx1 : tx0, ty0, t <= 1 ? tx1 : tx0, ty1, SHIRT + 1);
        if (t == 0 || t == 1) rect(11, ty0, 12, ty0, SHIRT2 + 2);
        if (t == 4) rect(11, ty0 + 1, 12, ty0 + 4, SHIRT2 + 3);
        if (side) rect(11, ty0, 12, ty0 + 1, SHIRT2 + 2);
        rect(tx0, ty1 + 1, tx1, ty1 + 2, SHORTS + 2);
        put(tx0, ty1 + 1, SHORTS2 + 2); put(tx1, ty1 + 1, SHORTS2 + 2);
        // legs
        if (!side) {
            int upL = legs == 1 ? 2 : legs == 4 ? 1 : 0, upR = legs == 2 ? 2 : legs == 4 ? 1 : 0;
            leg(10, hip, foot - upL);
            if (legs == 3) { rect(12, hip, 13, hip, SKIN); rect(14, hip, 17, hip + 1, SOCKS + 2); rect(18, hip, 19, hip + 1, BOOT); }
            else leg(12, hip, foot - upR);
        } else if (legs == 1) { slantLeg(11, hip, foot - hip + 1, 0.6); slantLeg(11, hip, foot - hip + 1, -0.6); }
        else if (legs == 2) { slantLeg(11, hip, foot - hip + 1, 0.0); slantLeg(11, hip, foot - hip - 1, -0.9); }
        else if (legs == 3) { leg(11, hip, foot); rect(13, hip, 17, hip + 1, SOCKS + 2); rect(18, hip - 1, 19, hip + 1, BOOT); put(13, hip, SKIN); }
        else leg(11, hip, foot - (legs == 4 ? 1 : 0));
        // arms
        if (!side) {
            for (int s = 0; s < 2; s++) {
                int x = s == 0 ? 8 : 15, dy = arms == 1 ? (s == 0 ? -1 : 1) : arms == 2 ? (s == 0 ? 1 : -1) : 0;
                if (arms == 3) { rect(x, ty0 - 1, x, ty0 + 1, SHIRT2 + 2); rect(x, top - 2, x, ty0 - 2, SKIN); }
                else { rect(x, ty0 + dy, x, ty0 + 1 + dy, SHIRT2 + 2); rect(x, ty0 + 2 + dy, x, ty0 + 4 + dy, SKIN); }
            }
            if (arms == 4) { rect(9, ty0 + 4, 14, ty0 + 4, SKIN); rect(11, ty0 + 1, 13, ty0 + 3, BALL); }
        } else {
            if (arms == 3) { rect(12, top - 3, 12, ty0 - 1, SKIN); put(12, ty0, SHIRT2 + 2); }
            else if (arms == 4) { rect(12, ty0 + 3, 16, ty0 + 3, SKIN); rect(15, ty0, 17, ty0 + 2, BALL); }
            else {
                double dx = arms == 1 ? 0.8 : arms == 2 ? -0.8 : 0.1;
                for (int i = 0; i < 5; i++) put(12 + (int) Math.round(i * dx), ty0 + i, i < 2 ? SHIRT2 + 1 : SKIN);
            }
        }
    }

    /** Horizontal figure (head on the left): slide (5), lying (6), keeper dive (7, head right). */
    static void lying(int pose) {
        int y = pose == 7 ? 17 : 26;
        rect(2, y, 4, y, HAIR); rect(2, y + 1, 4, y + 2, SKIN);
        rect(5, y, 11, y + 3, SHIRT + 2); rect(5, y + 3, 11, y + 3, SHIRT + 1); rect(7, y, 8, y, SHIRT2 + 2);
        rect(12, y, 13, y + 3, SHORTS + 2);
        rect(14, y + 1, 14, y + 2, SKIN); rect(15, y + 1, 18, y + 2, SOCKS + 2); rect(19, y + 1, 20, y + 2, BOOT);
        if (pose == 5) { rect(13, y - 2, 15, y - 1, SOCKS + 2); rect(16, y - 3, 17, y - 2, BOOT); rect(4, y + 4, 9, y + 4, SKIN); }
        if (pose == 6) rect(6, y + 4, 10, y + 4, SKIN);
        if (pose == 7) {
            rect(0, y, 1, y, SKIN); rect(0, y + 2, 1, y + 2, SKIN);   // arms stretched past the head
            for (byte[] row : grid) for (int i = 0; i < 12; i++) { byte tmp = row[i]; row[i] = row[23 - i]; row[23 - i] = tmp; }
        }
    }

    static void players() throws IOException {
        // poses: 0 stand, 1 run A, 2 run B, 3 kick, 4 header, 5 slide, 6 on the ground, 7 keeper dive,
        // 8 keeper holding, 9 celebrate; frame = 5 * pose + facing type
        int[][] upr = {{0, 0, 0}, {0, 1, 1}, {0, 2, 2}, {0, 3, 1}, {4, 4, 1}, null, null, null, {0, 0, 4}, {0, 0, 3}};
        List<byte[]> rle = new ArrayList<>();
        int frames = 50;
        int[] ws = new int[frames], hs = new int[frames], ox = new int[frames], oy = new int[frames], offs = new int[frames];
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int f = 0; f < frames; f++) {
            int pose = f / 5, t = f % 5;
            grid = new byte[32][24];
            if (upr[pose] != null) upright(t, upr[pose][0], upr[pose][1], upr[pose][2]); else lying(pose);
            int x0 = 24, y0 = 32, x1 = -1, y1 = -1;
            for (int y = 0; y < 32; y++) for (int x = 0; x < 24; x++)
                if (grid[y][x] != 0) { x0 = Math.min(x0, x); y0 = Math.min(y0, y); x1 = Math.max(x1, x); y1 = Math.max(y1, y); }
            ws[f] = x1 - x0 + 1; hs[f] = y1 - y0 + 1; ox[f] = x0; oy[f] = y0;
            byte[] pix = new byte[ws[f] * hs[f]];
            for (int y = 0; y < hs[f]; y++) for (int x = 0; x < ws[f]; x++) pix[y * ws[f] + x] = grid[y0 + y][x0 + x];
            offs[f] = data.size();
            data.write(rleEncode(pix));
        }
        // entry = 8 * pose + facing k; facing k shows body angle 45(k+1): k 0 right, 1 right-up (back
        // three-quarter), 2 up (back), 3 left-up, 4 left, 5 left-down, 6 down (front), 7 right-down
        int[] type = {2, 3, 4, 3, 2, 1, 0, 1}, mirror = {0, 0, 0, 1, 1, 1, 0, 0};
        int[] entryFrame = new int[80];
        byte[] entryFlags = new byte[80];
        for (int e = 0; e < 80; e++) { entryFrame[e] = 5 * (e / 8) + type[e % 8]; entryFlags[e] = (byte) mirror[e % 8]; }
        // palettes: row 0 base, row 1 kit colour table (Player.colorWeights), rows 2-5 copies of row 0
        int[] base = new int[57];
        int[] fixed = {0x00000000, 0xFF141414, 0xFFF0C8A0, 0xFFD8A078, 0xFFA87050, 0xFF3A2414, 0xFFFFFFFF, 0xFF808080};
        for (int i = 0; i < 57; i++) base[i] = i < fixed.length ? fixed[i] : 0xFF808080;
        for (int k = 0; k < 6; k++) for (int s = 0; s < 5; s++) base[19 + 5 * k + s] = shade(12, s);
        int[] table = Arrays.copyOf(base, 217);
        for (int v = 0; v < 32; v++) for (int s = 0; s < 5; s++) table[57 + 5 * v + s] = shade(v, s);
        int[][] pals = {base, table, base.clone(), base.clone(), base.clone(), base.clone()};
        W o = new W();
        o.a01(entryFrame); o.a00(entryFlags);
        o.writeByte(24); o.writeByte(32);
        o.a00(bytes(ws)); o.a00(bytes(hs)); o.a00(bytes(ox)); o.a00(bytes(oy));
        o.a02(offs); o.a00big(data.toByteArray());
        o.a22(pals);
        save("pl_spr.bin", o.data(), "80 entries (10 poses x 8 facings), 50 RLE frames, box 24x32, 6 palette rows");
    }

    static byte[] bytes(int[] v) { byte[] b = new byte[v.length]; for (int i = 0; i < v.length; i++) b[i] = (byte) v[i]; return b; }

    /** RleSprite runs: [zero run][literal count][literals]..., run 0 ends; first run <= 254. */
    static byte[] rleEncode(byte[] pix) {
        int end = pix.length;
        while (end > 0 && pix[end - 1] == 0) end--;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        if (end == 0) { o.write(255); return o.toByteArray(); }
        int p = 0;
        boolean first = true;
        while (p < end) {
            int run = 0;
            while (p + run < end && pix[p + run] == 0) run++;
            int limit = first ? 254 : 255;
            while (run > limit) { o.write(limit); o.write(0); run -= limit; p += limit; limit = 255; }
            if (!first && run == 0) throw new IllegalStateException("literal longer than 255");
            o.write(run); p += run;
            int lit = 0;
            while (p + lit < end && pix[p + lit] != 0 && lit < 255) lit++;
            o.write(lit);
            for (int i = 0; i < lit; i++) {
                if (pix[p + i] < 0) throw new IllegalStateException("index > 127");
                o.write(pix[p + i]);
            }
            p += lit;
            first = false;
        }
        o.write(0);
        return o.toByteArray();
    }

    // ------------------------------------------------------------------ sprite sheets (JOINS 7.5)

    static void sheets() throws IOException {
        Graphics2D g;
        BufferedImage shadow = img(14, 5);
        g = gfx(shadow); g.setColor(c(0x70000000)); g.fillOval(0, 0, 14, 5);
        simpleSheet("sj.bin", 14, 5, List.of(shadow), "player shadow 14x5, centre (7,2) on the feet");
        BufferedImage marker = img(7, 5);
        g = gfx(marker); g.setColor(c(0xFFFFE020)); g.fillPolygon(new int[]{0, 7, 3}, new int[]{0, 0, 5}, 3);
        simpleSheet("india.bin", 7, 5, List.of(marker), "marker 7x5, tip at (3,4)");
        BufferedImage flag = img(24, 24);
        g = gfx(flag);
        g.setColor(c(0xFFE0E0E0)); g.fillRect(12, 4, 1, 15);
        g.setColor(c(0xFFFFD020)); g.fillRect(13, 4, 6, 5);
        g.setColor(c(0xFFD02020)); g.fillRect(13, 4, 3, 5);
        simpleSheet("banderin.bin", 24, 24, List.of(flag), "corner flag, box 24x24, foot at (12,18)");
        BufferedImage ballImg = img(9, 10);
        g = gfx(ballImg);
        g.setColor(c(0xFFFFFFFF)); g.fillOval(2, 3, 5, 5);
        g.setColor(c(0xFF303030)); g.fillRect(4, 5, 1, 1); g.drawLine(3, 7, 5, 7);
        simpleSheet("ball.bin", 9, 10, List.of(ballImg), "ball 9x10, ground point (4,8)");
        BufferedImage sball = img(7, 3);
        g = gfx(sball); g.setColor(c(0x80000000)); g.fillOval(0, 0, 7, 3);
        simpleSheet("sball.bin", 7, 3, List.of(sball), "ball shadow 7x3, centre (3,1)");
        goals();
    }

    /**
     * Goal props (LevelScene.buildEntities): frame f % 7 = 0..2 net roof, 3 side net, 4 front post,
     * 5 back post, 6 back net; frames 0-6 the far goal (-z), 7-13 the near goal (+z). Box 14x32,
     * hotspot (7,16) = the prop's world point; pixels left of the box are cut off, so the far roof
     * stops 30 units behind its crossbar.
     */
    static void goals() throws IOException {
        List<BufferedImage> list = new ArrayList<>();
        for (int f = 0; f < 14; f++) {
            int kind = f % 7;
            double s = f < 7 ? 1 : -1;   // +dz points toward the pitch for the far goal
            BufferedImage im = img(24, 32);
            Graphics2D g = gfx(im);
            if (kind <= 2) {
                double front = f < 7 ? 55 : -87, back = f < 7 ? -87 : 55;
                quad(g, 0x50FFFFFF, -38.65, 0, back, 38.65, 0, back, 38.65, 0, front, -38.65, 0, front);
                if (kind == 1) { g.setColor(c(WHITE)); line(g, -38.65, 0, front, 38.65, 0, front); line(g, -38.65, -12, front, 38.65, -12, front); }
            } else if (kind == 3) {
                quad(g, 0x50FFFFFF, 0, -122, -38.65 * s, 0, -122, 38.65 * s, 0, 128, 38.65 * s, 0, 128, -38.65 * s);
                g.setColor(c(0xA0FFFFFF));
                for (int y = -122; y <= 128; y += 40) line(g, 0, y, -38.65, 0, y, 38.65);
            } else if (kind == 4) {
                g.setColor(c(WHITE)); line(g, 0, -122, 0, 0, 128, 0); line(g, 0.5 / SX, -122, 0, 0.5 / SX, 128, 0);
            } else if (kind == 5) {
                g.setColor(c(0xFFB0B0B0)); line(g, 0, -134, 0, 0, 116, 0);
            } else {
                quad(g, 0x50FFFFFF, -38.65, -122, 0, 38.65, -122, 0, 38.65, 128, 0, -38.65, 128, 0);
                g.setColor(c(0xA0FFFFFF));
                for (int y = -122; y <= 128; y += 40) line(g, -38.65, y, 0, 38.65, y, 0);
            }
            list.add(im);
        }
        int[][] sprites = new int[14][], frames = new int[14][];
        for (int i = 0; i < 14; i++) { sprites[i] = new int[]{i, 0, 0, 24, 32, 0, 0}; frames[i] = new int[]{i, 0}; }
        sheet("goals.bin", 14, 32, list, sprites, frames, "14 goal-frame props 24x32, box 14x32, hotspot (7,16)");
    }

    /** Sprite pixel of a world offset from the prop (hotspot 7,16). */
    static int sx(double dx, double dz) { return (int) Math.round(7 + (dx - dz) * SX); }
    static int sy(double dx, double dy, double dz) { return (int) Math.round(16 + (dx + dz) * SX / 3 - dy * SY); }

    static void line(Graphics2D g, double x0, double y0, double z0, double x1, double y1, double z1) {
        g.drawLine(sx(x0, z0), sy(x0, y0, z0), sx(x1, z1), sy(x1, y1, z1));
    }

    static void quad(Graphics2D g, int argb, double... p) {
        Polygon q = new Polygon();
        for (int i = 0; i < 12; i += 3) q.addPoint(sx(p[i], p[i + 2]), sy(p[i], p[i + 1], p[i + 2]));
        g.setColor(c(argb)); g.fillPolygon(q);
        g.setColor(c(0xC0FFFFFF)); g.drawPolygon(q);
    }

    // ------------------------------------------------------------------ leagues (JOINS 7.8)

    static final String[] PREFIX = {"france_", "england_", "spain_", "italy_", "international_", "germany_"};
    static final String[] TITLE = {"French League", "English League", "Spanish League", "Italian League", "International Cup", "German League"};
    static final String[] SHORT = {"FRA", "ENG", "ESP", "ITA", "INT", "GER"};
    static final String[][] CLUBS = {
        {"Belcourt", "Montrive", "Valbrune", "Sablonne", "Rocheval", "Corvenne", "Lisamont", "Pradelle", "Vernaise", "Aubrelle"},
        {"Oakmere", "Hollowby", "Kestwick", "Brindlow", "Thornby", "Redholm", "Wexley", "Ashgrove", "Fallowby", "Moorfold"},
        {"Valdoria", "Montesal", "Riocerro", "Albarena", "Castaluz", "Sierrana", "Pinaroja", "Bravera", "Olmedal", "Cruzalta"},
        {"Valombra", "Montevio", "Borluce", "Castelio", "Petrasca", "Lagonero", "Savera", "Ventalba", "Miracoli", "Torrasco"},
        {"Norvania", "Estovia", "Calderra", "Marovia", "Sundara", "Veltland", "Oskaria", "Pelagon", "Drevnia", "Lunaris"},
        {"Eichtal", "Steinrod", "Wolfsau", "Falkheim", "Heidberg", "Lindwald", "Rabental", "Moorbach", "Kiefholz", "Sternhof"}};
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
    static final int[][] SHAPE = {{4, 3, 3}, {4, 5, 1}, {3, 4, 3}, {3, 5, 2}, {5, 4, 1}, {5, 2, 3}, {4, 2, 4}, {5, 3, 2}, {4, 4, 2}};
    static final int[] HOME = {2, 4, 9, 7, 0, 1, 10, 11, 6, 13}, KEEPER = {7, 9, 12, 10, 26, 1, 24, 18};
    static int[][] badgeColours = new int[6][];

    static int kit(int shirt, int shirt2, int shorts, int shorts2, int socks, int socks2) {
        return shirt << 25 | shirt2 << 20 | shorts << 15 | shorts2 << 10 | socks << 5 | socks2;
    }

    static boolean light(int v) { int c = KIT[v]; return ((c >> 16 & 255) * 3 + (c >> 8 & 255) * 6 + (c & 255)) / 10 > 150; }

    static void leagues() throws IOException {
        final int n = 10, p = 18;
        for (int l = 0; l < 6; l++) {
            Random r = new Random(1000 + l);
            W o = new W();
            o.writeByte(n); o.writeByte(p);
            int[] perm = shuffled(r, HOME.length);
            int[] mode = new int[n], strength = new int[n];
            badgeColours[l] = new int[2 * n];
            for (int c = 0; c < n; c++) {
                int home = HOME[perm[c]], sec = light(home) ? (home == 9 ? 5 : 1) : 0;
                int shorts = c % 3 == 0 ? sec : c % 3 == 1 ? home : (light(home) ? 5 : 0);
                int away = light(home) ? new int[]{5, 3, 8, 11, 20}[c % 5] : new int[]{0, 9, 21, 6, 31}[c % 5];
                if (away == home) away = light(home) ? 1 : 0;
                int awaySec = light(away) ? home : 0;
                int[] gk = {-1, -1};
                for (int k = 0, i = c; k < 2; i++) {
                    int v = KEEPER[i % KEEPER.length];
                    if (v != home && v != away && v != gk[0]) gk[k++] = v;
                }
                mode[c] = r.nextInt(9);
                strength[c] = 62 + r.nextInt(24);
                badgeColours[l][2 * c] = home; badgeColours[l][2 * c + 1] = sec == home ? 1 : sec;
                String name = CLUBS[l][c];
                o.str(name);
                o.str(STADIUM[l][0] + (l == 4 ? name : CLUBS[l][(c + 3) % n]) + STADIUM[l][1]);
                o.str(person(r, l, new ArrayList<>()));
                o.str("");
                o.writeByte(r.nextInt(128));
                o.writeByte(mode[c]);
                o.writeInt(kit(gk[0], 1, 1, gk[0], gk[0], 1));                 // selfScore: home keeper kit
                o.writeInt(kit(home, sec, shorts, shorts == sec ? home : sec, home, sec));   // score: home kit
                o.writeInt(kit(gk[1], 0, gk[1], 0, gk[1], 0));                 // mateScore: away keeper kit
                o.writeInt(kit(away, awaySec, away, awaySec, away, awaySec));  // mateIndex: away kit
                o.str("");
            }
            int minSum = 999, maxSum = 0, nameW = 0;
            for (int c = 0; c < n; c++) {
                int[] s = SHAPE[mode[c]];
                int[] pos = new int[p];
                int k = 1;
                for (int line = 0; line < 3; line++) for (int i = 0; i < s[line]; i++) pos[k++] = line + 1;
                int[] bench = {0, 1, 1, 2, 2, 3, 3};
                for (int i = 0; i < bench.length; i++) pos[11 + i] = bench[i];
                List<String> used = new ArrayList<>();
                for (int i = 0; i < p; i++) {
                    int[] v = new int[3];
                    for (int j = 0; j < 3; j++) v[j] = strength[c] + r.nextInt(9) - 4 - (i >= 11 ? 4 : 0);
                    int sum = v[0] + v[1] + v[2];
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
            if (clubW > 48 || nameW > 46) throw new IllegalStateException("names too wide for the match dialogs");
            save(PREFIX[l] + "a_clubs.bin", o.data(), n + " clubs x " + p + " players, ratings " + minSum + ".." + maxSum
                    + ", widest club name " + clubW + " px (medium), player name " + nameW + " px (small)");
            // schedule: circle method, N-1 rounds of N/2 pairs (the return rounds are mirrored by the reader)
            W s = new W();
            s.str(TITLE[l]); s.str(SHORT[l]);
            int[] team = new int[n];
            for (int i = 0; i < n; i++) team[i] = i;
            for (int round = 0; round < n - 1; round++) {
                for (int m = 0; m < n / 2; m++) {
                    int a = team[m], b = team[n - 1 - m];
                    boolean swap = m == 0 ? round % 2 == 1 : m % 2 == 1;
                    s.writeByte(swap ? b : a); s.writeByte(swap ? a : b);
                }
                int last = team[n - 1];
                System.arraycopy(team, 1, team, 2, n - 2);
                team[1] = last;
            }
            save(PREFIX[l] + "a_ls.bin", s.data(), "\"" + TITLE[l] + "\", " + (n - 1) + " rounds x " + n / 2 + " matches");
        }
    }

    static int[] shuffled(Random r, int n) {
        int[] a = new int[n];
        for (int i = 0; i < n; i++) a[i] = i;
        for (int i = n - 1; i > 0; i--) { int j = r.nextInt(i + 1), t = a[i]; a[i] = a[j]; a[j] = t; }
        return a;
    }

    /** Invented "X. Surname" from the league's syllables, unique within the list. */
    static String person(Random r, int l, List<String> used) {
        int lang = l == 4 ? r.nextInt(6) : l;
        while (true) {
            String s = (char) ('A' + r.nextInt(26)) + ". " + SYL1[lang][r.nextInt(SYL1[lang].length)] + SYL2[lang][r.nextInt(SYL2[lang].length)];
            if (textWidth(0, s) <= 46 && !used.contains(s)) { used.add(s); return s; }
        }
    }

    static void badges() throws IOException {
        for (int l = 0; l < 6; l++) {
            int n = badgeColours[l].length / 2;
            BufferedImage atlas = img(16 * n, 16);
            Graphics2D g = gfx(atlas);
            int[][] sprites = new int[n][], frames = new int[n][];
            for (int c = 0; c < n; c++) {
                int x = 16 * c, main = 0xFF000000 | KIT[badgeColours[l][2 * c]], second = 0xFF000000 | KIT[badgeColours[l][2 * c + 1]];
                Polygon shield = new Polygon(new int[]{x + 1, x + 14, x + 14, x + 8, x + 7, x + 1}, new int[]{1, 1, 9, 15, 15, 9}, 6);
                g.setClip(null);
                g.setColor(c(main)); g.fillPolygon(shield);
                g.setClip(shield);
                g.setColor(c(second));
                switch (c % 3) {
                    case 0 -> g.fillRect(x + 6, 0, 4, 16);
                    case 1 -> g.fillRect(x, 6, 16, 4);
                    default -> g.fillPolygon(new int[]{x + 1, x + 8, x + 15}, new int[]{1, 8, 1}, 3);
                }
                g.setClip(null);
                g.setColor(c(0xFF101010)); g.drawPolygon(shield);
                sprites[c] = new int[]{0, x, 0, 16, 16, 0, 0};
                frames[c] = new int[]{c, 0};
            }
            sheet(PREFIX[l] + "a_ss.bin", 16, 16, List.of(atlas), sprites, frames, n + " badges 16x16 in one atlas");
        }
    }

    // ------------------------------------------------------------------ sounds (JOINS 7.11)

    static void sounds() throws IOException {
        for (int i = 0; i <= 10; i++) {
            W o = new W();
            o.write(latin1("MThd")); o.writeInt(6); o.writeShort(0); o.writeShort(1); o.writeShort(96);
            byte[] track = {0, (byte) 0xFF, 0x51, 3, 0x07, (byte) 0xA1, 0x20,    // tempo 500000 us per quarter
                0x60, (byte) 0x80, 60, 0,                                          // after 96 ticks (0.5 s): note off
                0, (byte) 0xFF, 0x2F, 0};                                          // end of track
            o.write(latin1("MTrk")); o.writeInt(track.length); o.write(track);
            save("s" + i + ".mid", o.data(), "silent MIDI, format 0, 0.5 s");
        }
    }
}
