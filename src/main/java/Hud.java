import javax.microedition.lcdui.Image;

/**
 * The match overlay: scoreboard, clock, banners and messages.
 */
final class Hud extends Component {
    Image[] badges;
    byte[][] scores;
    byte[][][] scorers;
    byte[] subtitle;
    boolean clockVisible;

    Hud(MatchScreen s, Image[] badges) {
        this.badges = badges;
        scores = new byte[][]{toBytes("0"), toBytes("0")};
        scorers = new byte[][][]{{}, {}};
    }

    void setMode(int m) {
    }

    void showText(byte[] t, int dir, int time) {
    }

    void showText(byte[] t) {
    }

    void showMessage(int textId, int ticks) {
    }

    void showLines(byte[][] lines, short[] styles, int dir) {
    }

    void showIcon(int id) {
    }

    void clearText() {
    }

    void draw() {
    }
}
