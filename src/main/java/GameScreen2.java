/*
 * Base class for game screens: it holds a screen's bounds, its list of drawable entities, and an
 * optional scrolling pane and formation list. It repaints those entities over a buffered
 * background image. updateAll either copies the whole buffer and repaints every active entity, or
 * it refreshes and repaints only the dirty ones. Static state is shared by all screens: a back
 * stack of screen and page pairs, the loaded club key and badge sheet, and the save data. Static
 * helpers also build match dialogs and formation drawings, and they reset the mesh pools and
 * projection scales before a scene is built.
 */
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameScreen2 extends Component {

    /**
     * Each element is cast to AbstractEntity by updateAll and resetItems, so any other kind of
     * object here makes those loops throw ClassCastException.
     */
    Vector items = new Vector();
    ItemList tactics;
    /**
     * Row 0 is true only at column 0, and rows 1 to 3 are true only at columns 1 to 3, so index 0
     * pairs only with itself while 1, 2 and 3 pair freely with each other.
     */
    public static final boolean[][] swapAllowed = new boolean[][] {
        {true, false, false, false},
        {false, true, true, true},
        {false, true, true, true},
        {false, true, true, true},
    };
    /**
     * Null until initPane runs, and set back to null by disposePane.
     */
    TileMap scrollPane;
    int cursorIndex;
    int left;
    int top;
    int width;
    int height;
    
    static int[] highlightColors = {15503748, 16757043, 16768627, 16777215, 13695198, 14150143, 16049919, 16376269, 16251341};
    static int[] shadowColors = {0, 12289861, 12755566, 11382189, 10073763, 10136770, 11839678, 12692119, 12040596};
    
    private static Image backgroundImage;
    private static Image bufferImage;
    static Graphics bufferGraphics;
    
    int screenIndex;
    boolean hidden;
    int previousIndex;
    int currentIndex = -1;
    int pendingIndex;
    
    /**
     * Static, so every screen shares one stack; it holds Integer pairs pushed by saveSelection and
     * popped by restoreSelection.
     */
    static Stack returnStack = new Stack();
    /**
     * Set by loadClubs and read by loadSheets, so calling loadSheets alone reuses the last key
     * given to loadClubs.
     */
    private static String clubKey;
    static SaveData dataStore;
    
    /**
     * initPane copies these values when it builds the pane, so calling this later does not move a
     * pane that already exists.
     */
    protected final void setBounds(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        canvas.needsRedraw = true;
    }
    
    protected final void initPane() {
        // Insets the pane by 14 on the left and right, 27 at the top and 8 at the bottom; for
        // example, bounds (0, 0, 176, 208) give a pane at (14, 27) that is 148 by 173.
        scrollPane = new TileMap(this, this.left + 14, this.top + 27, (this.width - 14) - 14, (this.height - 27) - 8);
    }
    
    protected final void disposePane() {
        // The null check makes repeated calls harmless, and clearing the field lets a later
        // initPane build a fresh pane.
        if (scrollPane != null) {
            scrollPane.remove();
            scrollPane = null;
        }
    }
    
    protected final void disposeTactics() {
        if (tactics != null) {
            tactics.remove();
            tactics = null;
        }
    }

    public static void loadBackground(String string) {
        // A new screen-sized buffer and its Graphics are allocated on every call, replacing any
        // earlier pair.
        bufferImage = Image.createImage(screenWidth, screenHeight);
        bufferGraphics = bufferImage.getGraphics();
        // If loading throws, the exception is dropped and backgroundImage keeps whatever it held
        // before this call.
        try {
            backgroundImage = loadImage(new StringBuffer().append(string).append(".png").toString());
        } catch (Exception ex) {
        }
    }

    /**
     * After this, drawBackground and flushBuffer do nothing until loadBackground runs again,
     * because both check bufferImage for null.
     */
    public static void releaseImages() {
        bufferImage = null;
        bufferGraphics = null;
        backgroundImage = null;
        System.gc();
    }

    public static void drawBackground(boolean set) {
        if (bufferImage == null) {
            return;
        } else {
            resetClip(bufferGraphics);
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the background fills the buffer from
            // its origin.
            bufferGraphics.drawImage(backgroundImage, 0, 0, 20);
            // The OR only ever turns a redraw request on; it never clears a pending one.
            canvas.needsRedraw |= set;
            return;
        }
    }

    /**
     * The painter's bounds become the clip, and the buffered background is copied into that area
     * only, which wipes an item's old picture before updateAll paints it again.
     */
    public static void restoreBackground(Painter painter) {
        painter.applyClip(graphics);
        flushBuffer();
    }

    /**
     * Copies the whole buffer at the origin through whatever clip graphics currently has.
     */
    private static void flushBuffer() {
        if (bufferImage != null) {
            graphics.drawImage(bufferImage, 0, 0, 20);
        }
    }
    
    /**
     * Works in one of two modes: a full redraw through the early return, or a dirty-only update
     * with two passes over items.
     */
    public void updateAll(boolean isPartioned) {
        int size = items.size();
        // Full mode resets the clip, copies the entire buffered background, and repaints every
        // active item through resetItems.
        if (isPartioned) {
            resetClip(graphics);
            flushBuffer();
            resetItems();
            return;
        }
        // All refreshes run before any paint, so nothing a refresh draws can land over an item
        // already painted in this call.
        for (int i = 0; i < size; i++) {
            AbstractEntity item;
            if ((item = (AbstractEntity)items.elementAt(i)).dirty) {
                item.refresh();
                // An inactive item leaves this pass clean and is skipped by the paint pass, while
                // an active one stays dirty so it is painted below.
                item.dirty = item.active;
            }
        }
        // The size is read again here, so items added during the refresh pass are also painted if
        // they are active and dirty.
        for (int size2 = items.size(), i = 0; i < size2; i++) {
            AbstractEntity model;
            if ((model = (AbstractEntity)items.elementAt(i)).active && model.dirty) {
                model.paint();
                model.dirty = false;
            }
        }
    }

    /**
     * Inactive items are skipped and keep whatever dirty flag they had; each active one is marked
     * dirty, painted, and then left clean.
     */
    protected final void resetItems() {
        for (int size = items.size(), i = 0; i < size; i++) {
            AbstractEntity item;
            if ((item = (AbstractEntity)items.elementAt(i)).active) {
                item.markDirty();
                item.paint();
                item.dirty = false;
            }
        }
    }

    /**
     * The stack holds objects, so each int is wrapped in an Integer and unwrapped by popIndex.
     */
    private static void pushIndex(int i) {
        returnStack.push(new Integer(i));
    }

    private static int popIndex() {
        return ((Integer)returnStack.pop()).intValue();
    }

    /**
     * Pushes two values, the page and then the screen's index, before switching to screen 3.
     * restoreSelection pops them in reverse order, so every call here must be matched by exactly
     * one restore.
     */
    public final void saveSelection(int page) {
        pushIndex(page);
        pushIndex(screenIndex);
        canvas.setRequestedScreen(3);
    }

    /**
     * Pops the screen id first (the saving screen's index in screens, pushed last), and then the
     * page, which becomes that screen's current page. Calling this on an empty stack
     * throws EmptyStackException.
     */
    public static void restoreSelection() {
        int screenId = popIndex();
        int page = popIndex();
        canvas.screens[screenId].setIndex(page);
        canvas.setRequestedScreen(screenId);
        canvas.needsRedraw = true;
    }

    /**
     * Sets the current and pending index to the same page and keeps the old current index in
     * previousIndex. The first call records -1 as the previous index.
     */
    public final void setIndex(int page) {
        previousIndex = currentIndex;
        pendingIndex = page;
        currentIndex = page;
    }

    public void load() {
        hidden = false;
    }

    public void unload() {
        hidden = true;
    }

    public abstract void onTick();

    public abstract void handleItem(AbstractEntity k, int i);

    /**
     * Stores the club key for loadSheets, then builds the file name "<league
     * prefix><key>_clubs.bin". For example, league 1 and key "a" give "england_a_clubs.bin". A league
     * value outside 0 to 5 leaves the prefix empty.
     */
    public static void loadClubs(String key) throws IOException {
        clubKey = key;
        String fileName = "";
        switch (league) {
            case 0:
                fileName = "france_";
                break;

            case 1:
                fileName = "england_";
                break;

            case 2:
                fileName = "spain_";
                break;

            case 3:
                fileName = "italy_";
                break;

            case 4:
                fileName = "international_";
                break;

            case 5:
                fileName = "germany_";
                break;

        }
        fileName = new StringBuffer().append(fileName).append(key).append("_clubs.bin").toString();
        // The built file name is passed to dataStore.set with a fixed second string; an
        // IOException from set stops the call before loadSheets runs.
        dataStore.set(fileName, "en_PF2011_INDIVIDUAL");
        loadSheets();
    }

    /**
     * Builds "<league prefix><clubKey>_ss.bin" with the same league switch as loadClubs; for
     * example, league 2 and key "b" give "spain_b_ss.bin".
     */
    public static void loadSheets() throws IOException {
        String prefix = "";
        switch (league) {
            case 0:
                prefix = "france_";
                break;

            case 1:
                prefix = "england_";
                break;

            case 2:
                prefix = "spain_";
                break;

            case 3:
                prefix = "italy_";
                break;

            case 4:
                prefix = "international_";
                break;

            case 5:
                prefix = "germany_";
                break;

        }
        // The sheet goes into registry slot 4, replacing any sheet already held there.
        SpriteSheet.loadSheet(4, new StringBuffer().append(prefix).append(clubKey).append("_ss.bin").toString());
        SpriteSheet sheet;
        // The badge size is cached from the new sheet, and createDialog uses it to place badges
        // and names.
        badgeWidth = (sheet = (SpriteSheet) ResourceEntry.registry[4]).width;
        badgeHeight = sheet.height;
        System.gc();
    }
    
    /**
     * Frees slot 4 only; badgeWidth and badgeHeight keep their last values.
     */
    public static void releaseSheets() {
        ResourceEntry.unregister(4);
    }
    
    /**
     * Draws pitch image 13 centred at (i, j), then one marker with a shirt number for each of the
     * 11 players.
     */
    protected static void drawFormation(int i, int j, Graphics g, int[] playerOrder) {
        resetClip(g);
        g.drawImage(getImage(13), i, j, 3);
        short positions[] = new short[22];
        // Fills positions with 11 (x, y) offsets from the pitch centre, scaled by the pitch width
        // times 0.006; a pitch 100 wide gives a scale of 0.6.
        Team.computeFormation(11, dataStore.selectedTeam.formation, 3, positions, getImage(13).getWidth() * 0.006F);
        Image img = getImage(14);
        byte offset = 0;
        for (int k = 0; k < 11; k++) {
            // offset walks positions two entries per player, reaching 22 after the last one.
            int px = i + positions[offset++];
            int py = j + positions[offset++];
            g.drawImage(img, px, py, 3);
            int playerIndex = k;
            // When playerOrder is given, it maps slot k to a squad index; when it is null, slot k
            // shows player k.
            if (playerOrder != null) {
                playerIndex = playerOrder[k];
            }
            smallFont.drawTextFrame(toBytes(String.valueOf(dataStore.selectedTeam.getPlayer(playerIndex).shirtNumber)), px, py - 1, 3, false, g, 1);
            resetClip(g);
        }
        // The pitch and markers go to g directly, so a redraw is requested afterward.
        canvas.needsRedraw = true;
    }
    
    /**
     * The order of the formation labels must match the index stored in the club's formation, because
     * that index is used directly as selectedIndex.
     */
    protected final void createTactics(int i, int j, int k, int l) {
        // Argument i and the last argument l go to the ItemList constructor, while j and k are
        // used only as the position, with anchor 3, which is Graphics.HCENTER | Graphics.VCENTER.
        tactics = new ItemList(this, i, l, new byte[][] {
            toBytes("4-3-3"),
            toBytes("4-5-1"),
            toBytes("3-4-3"),
            toBytes("3-5-2"),
            toBytes("5-4-1"),
            toBytes("5-2-3"),
            toBytes("4-2-4"),
            toBytes("5-3-2"),
            toBytes("4-4-2")
        }, getImage(7), smallFont);
        tactics.focusStep = 1;
        tactics.selectedIndex = dataStore.selectedTeam.formation;
        tactics.setPosition(j, k, 3);
        tactics.attachArrows();
    }

    /**
     * Needs initPane first, because it loads rows into scrollPane.
     */
    protected final void fillSquadList() {
        int rowColors[] = new int[dataStore.squadSize];
        // rowColors is split at index 11: one call gives 6 to the range starting at 0, and the
        // other gives 10 to the range from 11 up to squadSize.
        TileMap.fill(rowColors, 6, 0, 11);
        TileMap.fill(rowColors, 10, 11, dataStore.squadSize);
        // The second column's offset is half the widest name in the team plus 2, and seven headers
        // match seven offsets and seven widths.
        scrollPane.load(dataStore.buildRows(dataStore.selectedTeam, false, null), new byte[][] {
            getText(23), getText(24), getText(25), getText(26), getText(27), getText(28), getText(29)
        }, new int[] {
            2, (dataStore.maxNameWidth(dataStore.selectedTeam) >> 1) + 2, 2, 2, 2, 2, 2
        }, new int[] {
            24, 20, 20, 24, 24, 24, 24
        }, null, rowColors);
    }

    /**
     * Replaces the shared static mesh pools with fresh ones, which drops any earlier contents: 150
     * vertex slots, 100 batches and a visible-node list sized for 75.
     */
    public static ItemScreen createWorld() {
        MeshBatch.usedSlots = new boolean[150];
        MeshBatch.xs = new float[150];
        MeshBatch.ys = new float[150];
        MeshBatch.zs = new float[150];
        MeshBatch.us = new float[150];
        MeshBatch.vs = new float[150];
        MeshBatch.slotFlags = new boolean[150];
        MeshBatch.vertexCount = 0;
        MeshBatch.batches = new MeshBatch[100];
        MeshBatch.batchCount = 0;
        SceneNode.visibleNodes = new Vector(75);
        ItemScreen screen = new ItemScreen();
        // Two overlays are added at the back and three at the front of the new screen.
        screen.addBackOverlay(new EventDispatcher(25, 0));
        screen.addBackOverlay(new EventDispatcher(1, 1));
        screen.addFrontOverlay(new EventDispatcher(1, 2));
        screen.addFrontOverlay(new EventDispatcher(1, 3));
        screen.addFrontOverlay(new EventDispatcher(1, 4));
        return screen;
    }
    
    /**
     * The projection scales are derived from a 27:9 slope. The hypotenuse is sqrt(27² + 9²), about
     * 28.46. That gives Stage.scaleX of about 0.0774, Stage.scaleDepth of about 0.0258, and
     * Stage.scaleY of sqrt(1 - (1/3)²) × 0.097875, about 0.0923.
     */
    public static CameraFollower createCamera() {
        // The camera object is returned as built; the real work here is setting the static Stage
        // scales.
        CameraFollower camera = new CameraFollower();
        float groundFactor = 0.097875F;
        float airFactor = 0.0815625F;
        float rise = 9F;
        float run = 27F;
        float hypotenuse = (float) Math.sqrt((run * run) + (rise * rise));
        // Since run and rise are divided by their hypotenuse, scaleX and scaleDepth form a vector
        // of length airFactor, so sqrt(scaleX² + scaleDepth²) equals 0.0815625.
        Stage.scaleX = (run * airFactor) / hypotenuse;
        Stage.scaleDepth = (rise * airFactor) / hypotenuse;
        float slope = rise / run;
        Stage.scaleY = (float) Math.sqrt(1.0F - (slope * slope)) * groundFactor;
        return camera;
    }

    public static LevelScene createPitch() {
        return new LevelScene();
    }

    /**
     * Cases 1 to 6 read Team.screen, so they need a match screen to be in place; any value outside
     * 0 to 7 returns null.
     */
    public static TileGrid createDialog(int i) {
        switch (i) {
            case 0:
                return new TileGrid(106, 79, getText(5), 94, -15986130, -14719219);

            case 1: {
                MatchScreen match = Team.screen;
                Hud summary = match.hud;
                Team teams[] = match.teams;
                // With badgeWidth 24 and badgeHeight 20, the badges centre at x 28 and x 89 on y
                // 38, the names go at y 49, and the stadium line goes at y 63.
                int halfWidth = badgeWidth >> 1;
                int nameY = (38 + (badgeHeight >> 1)) + 1;
                int leftX = halfWidth + 16;
                int rightX = 101 - halfWidth;
                int venueY = nameY + 14;
                // This cast throws ClassCastException unless the current competition is a
                // RoundRobinSchedule.
                TileGrid dialog = new TileGrid(117, 87, ((RoundRobinSchedule) dataStore.competition).title, 85, -15986130, -14719219);
                Surface surface = dialog.tiles[0].createView();
                fill(surface, 52, 37, 12, 2);
                surface.setBounds(0, 0, 117, 87);
                surface.drawImage(summary.badges[0], leftX, 38, 3);
                surface.drawImage(summary.badges[1], rightX, 38, 3);
                mediumFont.drawTextFrame(teams[0].club.name, leftX, nameY, 17, false, surface, 0);
                mediumFont.drawTextFrame(teams[1].club.name, rightX, nameY, 17, false, surface, 0);
                smallFont.drawTextFrame(format(7, teams[0].club.stadium), 58, venueY, 17, false, surface, 0);
                return dialog;
            }

            case 2:
                return createLineupDialog(0);

            case 3:
                return createLineupDialog(1);

            case 4:
                return createStatsDialog(0);

            case 5:
                return createStatsDialog(1);

            case 6: {
                MatchScreen match = Team.screen;
                Hud summary = match.hud;
                Team teams[] = match.teams;
                // With badgeWidth 24, the badges centre at x 32 and x 75 on y 32, and with
                // badgeHeight 20 the names go at y 45.
                int leftX = (badgeWidth >> 1) + 20;
                int rightX = 87 - (badgeWidth >> 1);
                int nameY = (32 + (badgeHeight >> 1)) + 3;
                TileGrid dialog = new TileGrid(107, 64, getText(10), 85, -15986130, -14719219);
                Surface surface = dialog.tiles[0].createView();
                byte scores[][] = summary.scores;
                // The anchors 24, 17 and 20 match Graphics TOP|RIGHT, TOP|HCENTER and TOP|LEFT,
                // which would end the first score at 50, centre the dash at 53 and start the
                // second score at 56.
                largeFont.drawText(scores[0], 50, 26, 24, true, surface);
                largeFont.drawText(toBytes("-"), 53, 26, 17, true, surface);
                largeFont.drawText(scores[1], 56, 26, 20, true, surface);
                surface.setBounds(0, 0, 107, 64);
                surface.drawImage(summary.badges[0], leftX, 32, 3);
                surface.drawImage(summary.badges[1], rightX, 32, 3);
                mediumFont.drawTextFrame(teams[0].club.name, leftX, nameY, 17, false, surface, 0);
                mediumFont.drawTextFrame(teams[1].club.name, rightX, nameY, 17, false, surface, 0);
                return dialog;
            }

            case 7:
                Image image = getImage(13);
                int imageWidth = image.getWidth();
                int imageHeight = image.getHeight();
                // Centres the 108 by 116 dialog on screen; a screenWidth of 176 gives dialogX 34.
                int dialogX = (screenWidth - 108) >> 1;
                int dialogY = (screenHeight - 116) >> 1;
                // This case also sets the shared MatchScreen.boardY as a side effect.
                MatchScreen.boardY = 67;
                // The image area is centred on x 83 and boardY relative to the dialog origin; with
                // dialogX 34 and an image 60 wide, its x is 83 - 30 - 34 = 19.
                return new TileGrid(dialogX, dialogY, 108, 116, getText(4), 83, -15986130, -14719219, (83 - (imageWidth >> 1)) - dialogX, MatchScreen.boardY - (imageHeight >> 1), imageWidth, imageHeight);
        }
        return null;
    }

    /**
     * Lists onFieldCount starters, then bench players from index 11 up to index 19, capped by the
     * squad size. A squad of 11 or fewer players draws no bench rows.
     */
    private static TileGrid createLineupDialog(int side) {
        MatchScreen match = Team.screen;
        Hud summary = match.hud;
        Team slot = match.teams[side];
        Player lineup[] = slot.lineup;
        TileGrid dialog = new TileGrid(125, 115, slot.club.name, 76, -15986130, -14719219);
        Surface surface = dialog.tiles[0].createView();
        surface.setBounds(0, 0, 125, 115);
        surface.drawImage(summary.badges[side], 12, 11, 3);
        // Starters step down 7 pixels from y 23, so 11 starters end at y 93.
        int y = 23;
        for (int n = 0; n < slot.onFieldCount; n++) {
            Player entry = lineup[n];
            smallFont.drawTextFrame(toBytes(String.valueOf(entry.profile.shirtNumber)), 11, y, 24, false, surface, 0);
            smallFont.drawText(entry.profile.name, 16, y, 20, false, surface);
            y += 7;
        }
        smallFont.drawTextFrame(getText(37), 65, 23, 20, false, surface, 0);
        int benchY = 37;
        // The cap of 20 limits the bench to indexes 11 to 19, which is at most nine rows from y 37
        // to y 93, above the coach line at 102.
        int limit = Math.min(slot.club.order.length, 20);
        for (int n = 11; n < limit; n++) {
            FrameInfo player = slot.club.getPlayer(n);
            smallFont.drawText(toBytes(String.valueOf(player.shirtNumber)), 73, benchY, 24, false, surface);
            smallFont.drawText(player.name, 78, benchY, 20, false, surface);
            benchY += 7;
        }

        smallFont.drawText(format(38, slot.club.coach), 62, 102, 17, false, surface);
        return dialog;
    }

    private static TileGrid createStatsDialog(int side) {
        MatchScreen match = Team.screen;
        Hud summary = match.hud;
        Team slot = match.teams[side];
        ListModel stats = slot.stats;
        byte score[] = summary.scores[side];
        byte scorers[][] = summary.scorers[side];
        // goalEvents is counted in groups of three, and the count is capped at 10 names.
        int scorerCount = Math.min(stats.goalEvents.size() / 3, 10);
        int rows;
        // Above five scorers the names go two to a row, so 7 scorers need (7 + 1) >> 1 = 4 rows.
        if (scorerCount > 5) {
            rows = scorerCount + 1 >> 1;
        } else {
            rows = scorerCount;
        }
        // Each row adds 7 pixels, so 4 rows give a height of 115, while no scorers leaves it at
        // 87.
        int dialogHeight = 87 + (rows * 7);
        TileGrid dialog = new TileGrid(125, dialogHeight, getText(9), 76, -15986130, -14719219);
        Surface surface = dialog.tiles[0].createView();
        surface.setBounds(0, 0, 125, dialogHeight);
        surface.drawImage(summary.badges[side], 15, 24, 3);
        largeFont.drawTextFrame(slot.club.name, 62, 21, 17, false, surface, 0);
        BitmapFont font = smallFont;
        font.drawTextFrame(format(39, score), 21, 32, 20, false, surface, 0);
        int y = 39;
        // With no scorers, the stats start at y 39; otherwise the rows start at 41, and 9 pixels
        // of space follow the last row.
        if (scorerCount > 0) {
            y = 34;
            if (scorerCount > 5) {
                // two scorers per row
                int x = 3;
                for (int n = 0; n < scorerCount; n++) {
                    // An even n starts a new row at x 3, and an odd n takes the right column at x
                    // 63; 7 scorers fill y 41, 48, 55 and 62, so the stats start at 71.
                    if ((n & 1) == 0) {
                        y += 7;
                        x = 3;
                    } else {
                        x += 60;
                    }
                    smallFont.drawTextFrame(scorers[n], x, y, 20, false, surface, 0);
                }
            } else {
                for (int n = 0; n < scorerCount; n++) {
                    smallFont.drawTextFrame(scorers[n], 28, y += 7, 20, false, surface, 0);
                }
            }
            y += 9;
        }

        // Five stat lines follow, 7 pixels apart, and the last one shows yellow and red cards
        // summed.
        font.drawTextFrame(format(43, toBytes(String.valueOf(stats.shots))), 21, y, 20, false, surface, 0);
        y += 7;
        font.drawTextFrame(format(40, toBytes(String.valueOf(stats.shotsOnTarget))), 21, y, 20, false, surface, 0);
        y += 7;
        font.drawTextFrame(format(44, toBytes(String.valueOf(stats.corners))), 21, y, 20, false, surface, 0);
        y += 7;
        font.drawTextFrame(format(41, toBytes(String.valueOf(stats.fouls))), 21, y, 20, false, surface, 0);
        y += 7;
        font.drawTextFrame(format(42, toBytes(String.valueOf(stats.yellowCards + stats.redCards))), 21, y, 20, false, surface, 0);
        return dialog;
    }
    
    /**
     * Each call builds a new array, so a caller may change it freely; any value outside 0 to 5
     * returns null.
     */
    public static short[] getMenuLayout(int k_int) {
        switch (k_int) {
            case 0:
                return new short[] {
                    1, 144, 0, 2, 3, 1,
                    145, 3, 0, 0, 1, 146,
                    3, 0, 1, 1, 147, 3,
                    0, 0, 1, 148, 3, 0,
                    1, 1, 149, 3, 0, 0,
                    1, 150, 3, 0, 1, 1,
                    151, 3, 0, 0, 1, 152,
                    3, 0, 1, 1, 153, 1,
                    154, 3, 0, 0, 1, 155,
                    3, 0, 1, 1, 156, 1,
                    157, 1, 158, 1, 159, 1,
                    160, 3, 0, 0, 1, 161,
                    3, 0, 1, 1, 162, 1,
                    163, 1, 164, 1, 165, 3,
                    0, 0, 1, 166, 3, 0,
                    1, 1, 167, 3, 0, 0,
                    1, 168, 3, 0, 1, 1,
                    169, 1, 170, 3, 0, 0,
                    1, 171, 3, 0, 1, 1,
                    172, 1, 173, 1, 174, 1,
                    175, 1, 176, 1, 177, 3,
                    0, 1, 1, 178, 1, 179,
                    1, 180, 1, 181, 1, 182,
                    1, 183, 1, 184, 1, 185,
                    3, 1, 186, 1, 187
                };
            case 1:
                return new short[] {
                    0, 1, 1, 212, 0, 0,
                    3, 1, 213, 3, 0, 1,
                    1, 214, 0, 0, 3, 1,
                    215, 3, 0, 1, 1, 216,
                    3, 1, 0, 0, 0, 3,
                    1, 217, 3, 0, 1, 1,
                    43, 0, 0, 3, 1, 218,
                    3, 0, 1, 1, 44, 0,
                    0, 3, 1, 219, 3, 0,
                    1, 1, 52, 0, 0, 3,
                    1, 220, 3, 0, 1, 1,
                    1, 0, 0, 3, 1, 222,
                    3, 0, 1, 1, 2, 0,
                    0, 3, 1, 223, 3, 0,
                    1, 1, 55, 0, 0, 3,
                    1, 224, 3, 0, 1, 1,
                    56, 0, 0, 3, 1, 225
                };
            case 2:
                return new short[] {
                    0, 1, 1, 214, 0, 0,
                    3, 1, 215, 3, 0, 1,
                    1, 226, 3, 1, 65, 0,
                    0, 3, 1, 227, 3, 0,
                    1, 1, 57, 0, 0, 3,
                    1, 228, 3, 0, 1, 1,
                    63, 0, 0, 3, 1, 229,
                    3, 0, 1, 1, 1, 0,
                    0, 3, 1, 222, 3, 0,
                    1, 1, 2, 0, 0, 3,
                    1, 223
                };
            case 3:
                return new short[] {
                    0, 0, 1, 191, 3, 2,
                    15, 3, 1, 192, 3, 1,
                    193, 3, 1, 194, 3, 1,
                    195, 3, 1, 196
                };
            case 4:
                return new short[] {
                    0, 0, 1, 197, 3, 2,
                    15, 3, 1, 192, 3, 1,
                    193, 3, 1, 194, 3, 1,
                    195, 3, 1, 196
                };
            case 5:
                return new short[] {
                    1, 198, 3, 2, 16, 0,
                    1, 3, 1, 87
                };
        }
        return null;
    }

}
