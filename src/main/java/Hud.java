/*
 * Draws the match overlay on each draw call: the two badges and the scoreboard with the clock, the
 * subtitle and the selected player, then the timed message and the icon, then two sliding boxes.
 * Before drawing, the score and scorer texts are rebuilt from the teams' stats, but only when a
 * side's goal count has changed. The banner and the two-line box are Projectile boxes. The show
 * methods set a side and an end tick in frameTicks; move then steps each box in, starts its
 * slide-out at the end tick and deactivates it once the slide-out has finished.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The match overlay: scoreboard, clock, banners and messages.
 */
final class Hud extends Component {
    /**
     * Index 0 is drawn on the left at x 10, index 1 on the right at x 118.
     */
    Image[] badges;
    byte[][] scores;
    /**
     * Per side, one text per goal, such as "Name (og) 23'".
     */
    byte[][][] scorers;
    byte[] subtitle;
    boolean clockVisible;

    private MatchScreen screen;
    /**
     * 3 hides the scoreboard and everything under it; 1 also shows the selected player's name.
     */
    private int mode = 3;
    // the goals counted into scores/scorers, per side
    private int[] counted = new int[2];

    // banner (showText) and two-line banner (showLines): text, moving box, side, hold end
    private byte[] text;
    private Projectile banner = new Projectile(0f, 124f, 128f, 14f);
    private int bannerSide;
    private int bannerUntil;
    private byte[][] lines;
    private short[] lineStyles;
    private Projectile lineBox = new Projectile(0f, 36f, 128f, 28f);
    private int linesSide;
    private int linesUntil;

    private byte[] message;
    private int messageUntil;
    private Image icon;

    Hud(MatchScreen s, Image[] badges) {
        screen = s;
        this.badges = badges;
        scores = new byte[][]{toBytes("0"), toBytes("0")};
        scorers = new byte[][][]{{}, {}};
        // Decodes image 29 into the table only if a pack is current and the slot is empty.
        loadImages(29, 29);
    }

    void setMode(int m) {
        mode = m;
    }

    /** Banner sliding in from dir; stays time tenths of a second (<= 1: until cleared or replaced). */
    void showText(byte[] t, int dir, int time) {
        text = t;
        bannerSide = dir;
        // Example: time 20 gives an end 80 ticks after the call; time 0 or 1 gives -1, which move
        // never reaches.
        bannerUntil = time <= 1 ? -1 : frameTicks + 20 + time * 3;
        banner.setTarget(dir);
    }

    void showText(byte[] t) {
        // Does not replace a banner still showing.
        if (!banner.active) {
            showText(t, 1, 20);
        }
    }

    void showMessage(int textId, int ticks) {
        message = getText(textId);
        messageUntil = frameTicks + ticks;
    }

    void showLines(byte[][] lines, short[] styles, int dir) {
        this.lines = lines;
        lineStyles = styles;
        linesSide = dir;
        // Lines always hold for 60 ticks.
        linesUntil = frameTicks + 60;
        lineBox.setTarget(dir);
    }

    void showIcon(int id) {
        icon = getImage(id);
    }

    void clearText() {
        // Only starts the slide-out; each box stays active until move sees its slide-out finish.
        if (banner.active) {
            slideOut(banner, bannerSide);
        }
        if (lineBox.active) {
            slideOut(lineBox, linesSide);
        }
        message = null;
        icon = null;
    }

    private static void slideOut(Projectile p, int dir) {
        // done stops a second slide-out from restarting the motion.
        if (!p.done) {
            p.startMove(0, dir);
            p.done = true;
        }
    }

    /** Moves a box one step; false once it has slid out. */
    private boolean move(Projectile p, int until, int dir) {
        if (!p.mover.finished) {
            // The mover is stepped with the sine of its progress in degrees, which eases its
            // speed.
            p.mover.step((float) Math.sin(p.mover.progress * 0.017453292f));
        } else if (p.done) {
            p.active = false;
            return false;
        } else if (until >= 0 && frameTicks >= until) {
            slideOut(p, dir);
        }
        return true;
    }

    /** Brings scores and scorers in step with the teams' statistics. */
    private void countGoals() {
        Team[] teams = screen.teams;
        for (int i = 0; teams != null && i < teams.length; i++) {
            ListModel stats = teams[i].stats;
            // goalEvents holds triples of shirt number, minute and own-goal flag. An own goal
            // takes the name from the other side's club (i ^ 1) when there are two teams.
            if (stats != null && stats.goals != counted[i]) {
                counted[i] = stats.goals;
                scores[i] = toBytes(new StringBuffer().append(stats.goals).toString());
                int n = stats.goalEvents.size() / 3;
                byte[][] list = new byte[n][];
                for (int k = 0; k < n; k++) {
                    int number = ((Integer) stats.goalEvents.elementAt(3 * k)).intValue();
                    int minute = ((Integer) stats.goalEvents.elementAt(3 * k + 1)).intValue();
                    boolean own = ((Boolean) stats.goalEvents.elementAt(3 * k + 2)).booleanValue();
                    StrategyRecord club = own && teams.length > 1 ? teams[i ^ 1].club : teams[i].club;
                    list[k] = toBytes(new StringBuffer(toText(club.getPlayer(number).name)).append(own ? " (og) " : " ").append(minute).append('\'').toString());
                }
                scorers[i] = list;
            }
        }
    }

    void draw() {
        Graphics g = graphics;
        countGoals();
        resetClip(g);
        if (mode != 3) {
            if (badges != null) {
                if (badges[0] != null) {
                    g.drawImage(badges[0], 10, 9, Graphics.HCENTER | Graphics.VCENTER);
                }
                if (badges[1] != null) {
                    g.drawImage(badges[1], 118, 9, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            Image board = getImage(17);
            if (board != null) {
                g.drawImage(board, 26, 3, Graphics.LEFT | Graphics.TOP);
            }
            // Every drawText is followed by resetClip, so the next drawing starts from the full
            // screen.
            mediumFont.drawText(scores[0], 45, 4, 17, false, g);
            resetClip(g);
            mediumFont.drawText(scores[1], 83, 4, 17, false, g);
            resetClip(g);
            if (clockVisible) {
                smallFont.drawText(toBytes(new StringBuffer().append(screen.matchMinute).append('\'').toString()), 64, 17, 17, false, g);
                resetClip(g);
            }
            if (subtitle != null) {
                smallFont.drawText(subtitle, 64, 24, 17, false, g);
                resetClip(g);
            }
            if (mode == 1 && Player.selected != null) {
                smallFont.drawText(Player.selected.profile.name, 2, 152, 20, false, g);
                resetClip(g);
            }
        }
        if (message != null) {
            if (frameTicks >= messageUntil) {
                message = null;
            } else {
                mediumFont.drawText(message, 64, 62, 17, false, g);
                resetClip(g);
            }
        }
        if (icon != null) {
            g.drawImage(icon, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
        }
        // move runs before drawing, so a box that ends its slide-out this frame is not drawn. Each
        // line is a 14-pixel row with its text centred in it: (14 - lineHeight) >> 1, which is 3
        // for a height of 8. Style 0 uses the small font, any other style the medium one.
        if (lineBox.active && move(lineBox, linesUntil, linesSide)) {
            int x = (int) lineBox.targetX, y = (int) lineBox.targetY;
            Image back = getImage(18);
            for (int i = 0; i < lines.length; i++) {
                if (back != null) {
                    g.drawImage(back, x, y + 14 * i, Graphics.LEFT | Graphics.TOP);
                }
                BitmapFont font = lineStyles[i] == 0 ? smallFont : mediumFont;
                // clipped: a sliding banner is partly off the screen
                font.drawText(lines[i], x + 64, y + 14 * i + (14 - font.getLineHeight() >> 1), 17, true, g);
                resetClip(g);
            }
        }
        // Drawn after the line box, so the banner lies on top of it.
        if (banner.active && move(banner, bannerUntil, bannerSide)) {
            int x = (int) banner.targetX, y = (int) banner.targetY;
            Image back = getImage(18);
            if (back != null) {
                g.drawImage(back, x, y, Graphics.LEFT | Graphics.TOP);
            }
            mediumFont.drawText(text, x + 64, y + 2, 17, true, g);
            resetClip(g);
        }
    }
}
