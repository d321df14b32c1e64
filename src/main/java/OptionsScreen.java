/*
 * Runs the front-end screen: the main menu, help and about text, options, the new-season and
 * training choice of league and club, the league hub with its fixture, result, table, scorer,
 * squad and tactics pages, and the return from a match. Each page is rebuilt from scratch by
 * showPage (clearPage, setIndex, build), and onTick sends input to the widgets of the current
 * page, which call back into mainAction, hubAction, chooseLeague, chooseClub or back. The options
 * record and the season record are kept in two stores through loadData and saveData. A match is
 * started by setting matchKind, outcome and the stats; load then hands them to takeResult when the
 * screen is entered again.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The front end (screen 2): main menu, options, help and about, new season and training, the
 * league hub with squad, tactics and tables, and the way back from a match. One screen whose
 * pages are chosen by currentIndex; the widgets never poll themselves, onTick does.
 */
public final class OptionsScreen extends GameScreen2 {
    /**
     * Static, so the value read from or written to the options record is shared by every instance;
     * the options page shows it as row 2, where index 1 means on.
     */
    static boolean quickFinish;
    /**
     * Index into the {on, off} choices of the sound row, so 0 means sound on.
     */
    int soundSelected;
    /**
     * Match length setting from 1 to 5; the options page shows it as index tempo - 1.
     */
    int tempo = 3;
    /**
     * Demo play time left, counted down elsewhere and checked before each league match; stored in
     * the options record so it carries over between sessions.
     */
    int demoTicksLeft;
    /**
     * Per-side match stats handed back by the match; takeResult uses empty ListModels when they
     * are null and clears both afterwards.
     */
    ListModel homeStats, awayStats;
    /**
     * Match result read by takeResult: 0 applies a league round, 2 leads to the buy page, and the
     * starters set it to -1 before the match.
     */
    int outcome;

    // Page ids. The ids fix the looks (ItemList, TileWidget, TextPanel switch on them): 0 is the
    // main-menu look, 2-6 and 13 are image rows, the others plain rows.
    static final int PAGE_MAIN = 0, PAGE_TEXT = 1, PAGE_LEAGUE = 2, PAGE_CLUB = 3, PAGE_HUB = 4,
            PAGE_OPTIONS = 5, PAGE_TACTICS = 7, PAGE_FIXTURES = 8, PAGE_RESULTS = 9,
            PAGE_STANDINGS = 10, PAGE_SCORERS = 11, PAGE_SQUAD = 12, PAGE_BUY = 13, PAGE_ROUND = 14;

    // Main-menu actions
    static final int ACT_NEW = 0, ACT_CONTINUE = 1, ACT_TRAINING = 2, ACT_OPTIONS = 3,
            ACT_ABOUT = 4, ACT_HELP = 5, ACT_EXIT = 6, ACT_BUY = 7, ACT_MORE = 8;

    // Hub entries, in list order
    static final int HUB_PLAY = 0, HUB_FIXTURES = 1, HUB_ROUND = 2, HUB_RESULTS = 3,
            HUB_STANDINGS = 4, HUB_SCORERS = 5, HUB_SQUAD = 6, HUB_TACTICS = 7, HUB_MENU = 8;

    /**
     * Values of matchKind; load only calls takeResult when it is not MATCH_NONE.
     */
    static final int MATCH_NONE = 0, MATCH_LEAGUE = 1, MATCH_TRAINING = 2;

    /**
     * Record store names; the options and season records are independent, so either can exist
     * without the other.
     */
    static final String OPTIONS_STORE = "en_PF2011CFG";
    static final String SEASON_STORE = "league_save";
    static final String LEAGUE_VIEW = "en_PF2011_1D_LEAGUE";
    /**
     * Club set key: loadClubs gets it for new seasons and it is written into the season record,
     * but leagueFile always builds the name from this constant.
     */
    static final String CLUB_KEY = "a";
    /**
     * Indexed by league (0 to 5) in leagueFile, so the order must match the six league names from
     * T_LEAGUE_NAMES onwards.
     */
    static final String[] LEAGUE_PREFIXES = {"france_", "england_", "spain_", "italy_", "international_", "germany_"};
    /**
     * Demo time choices in minutes, picked by demoLimitIndex in the constructor.
     */
    private static final int[] DEMO_MINUTES = {3, 5, 7, 10, 15};

    // Text ids of the front-end labels (texts.txt, ids >= 230, listed at the top of
    // tools/MakeData.java).
    static final int T_NEW = 230, T_CONTINUE = 231, T_TRAINING = 232, T_OPTIONS = 233,
            T_ABOUT = 234, T_HELP = 235, T_EXIT = 236, T_BUY_GAME = 237, T_MORE_GAMES = 238,
            T_PLAY = 239, T_FIXTURES = 240, T_RESULTS = 241, T_STANDINGS = 242, T_SCORERS = 243,
            T_SQUAD = 244, T_TACTICS = 245, T_MAIN_MENU = 246;
    /**
     * Labels and on/off values of the three options rows.
     */
    static final int T_SOUND = 247, T_LENGTH = 248, T_QUICK = 249, T_ON = 250, T_OFF = 251;
    /**
     * First of six consecutive league name ids; leagueName(i) adds i, so the names use ids 252 to
     * 257.
     */
    static final int T_LEAGUE_NAMES = 252;
    /**
     * Column headers of the standings, scorer, round and results tables.
     */
    static final int T_HEAD_POS = 258, T_HEAD_CLUB = 259, T_HEAD_PTS = 260, T_HEAD_PLAYED = 261,
            T_HEAD_WON = 262, T_HEAD_DRAWN = 263, T_HEAD_LOST = 264, T_HEAD_FOR = 265,
            T_HEAD_AGAINST = 266, T_HEAD_GOALS = 267;
    static final int T_BUY = 268, T_BACK = 269, T_BUY_TEXT = 270, T_CHOOSE_LEAGUE = 271,
            T_CHOOSE_CLUB = 272, T_ROUND = 273, T_SEASON_OVER = 275, T_HEAD_HOME = 276,
            T_HEAD_AWAY = 277, T_ROUND_ENTRY = 282;

    /** Whether a league match or a training session was started from here. */
    int matchKind;
    /** The league and club pages lead to training rather than a new season. */
    boolean trainingFlow;
    /** Squad row marked for a swap, or -1. */
    int markedRow = -1;
    /** First layout of the text group shown on page 1 (0 help, 3 about) and the one shown. */
    int textGroup, textLayout;
    /**
     * Last chosen main-menu and hub entries, used to put the highlight back when those pages are
     * rebuilt.
     */
    int mainEntry, hubEntry;
    /**
     * Actions of the visible main-menu entries in list order; MenuTree entry i runs
     * mainActions[i].
     */
    int[] mainActions;

    /**
     * Widgets of the current page; clearPage nulls them all, so any of them can be null on a page
     * that does not build it.
     */
    MenuTree menu;
    TextPanel titlePanel, textPanel;
    ItemList list;
    ImageToggle selectKey, backKey;

    /**
     * Sets the option defaults, then lets a stored options record replace them; if the record is
     * cut short, the fields read before the failure keep their stored values and the rest keep the
     * defaults.
     */
    public OptionsScreen() {
        dataStore = new SaveData();
        soundSelected = 0;
        tempo = 3;
        quickFinish = false;
        // Minutes turned into milliseconds and divided by 33; for example 3 minutes gives 180000 /
        // 33 = 5454.
        demoTicksLeft = DEMO_MINUTES[demoLimitIndex] * 60000 / 33;
        byte[] record = loadData(OPTIONS_STORE);
        if (record != null) {
            try {
                readFrom(new DataInputStream(new ByteArrayInputStream(record)));
            } catch (IOException e) {
            }
        }
        // Volume is set to full on every construction; whether sound plays at all is set by
        // applyOptions.
        if (GameState.soundManager != null) {
            GameState.soundManager.setVolume(100);
        }
    }

    /** Options record: u8 soundSelected, u8 tempo, boolean quickFinish, s32 demoTicksLeft. */
    void writeTo(DataOutputStream out) throws IOException {
        // Two fields are written as single bytes, so soundSelected and tempo must stay within 0 to
        // 255; readFrom reads them back unsigned in the same order.
        out.writeByte(soundSelected);
        out.writeByte(tempo);
        out.writeBoolean(quickFinish);
        out.writeInt(demoTicksLeft);
    }

    /**
     * Field order must match writeTo exactly; the record carries no version, so adding a field
     * breaks reading older records.
     */
    void readFrom(DataInputStream in) throws IOException {
        soundSelected = in.readUnsignedByte();
        tempo = in.readUnsignedByte();
        quickFinish = in.readBoolean();
        demoTicksLeft = in.readInt();
    }

    /**
     * Serialises the four option fields and stores them; any failure is ignored, so the previous
     * record stays.
     */
    void saveOptions() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            writeTo(new DataOutputStream(bytes));
            saveData(OPTIONS_STORE, bytes.toByteArray());
        } catch (Exception e) {
        }
    }

    // ------------------------------------------------------------------ season save

    static RoundRobinSchedule schedule() {
        // The competition of the shared SaveData is cast to the round-robin type; null before a
        // season is created or loaded.
        return dataStore == null ? null : (RoundRobinSchedule) dataStore.competition;
    }

    /** Season record "league_save": u8 league, UTF club key, then SaveData.writeTo. */
    static boolean saveSeason() {
        // Nothing is stored without a competition and a chosen club, so a saved record always has
        // both.
        if (schedule() == null || dataStore.selected < 0) {
            return false;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Header read back by loadSeason in the same order: league byte, club key, then the
            // SaveData body.
            out.writeByte(league);
            out.writeUTF(CLUB_KEY);
            dataStore.writeTo(out);
            out.close();
            saveData(SEASON_STORE, bytes.toByteArray());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static boolean hasSavedSeason() {
        // Only checks that a record exists, not that it can be read; loadSeason can still return
        // false for a record that exists.
        return loadData(SEASON_STORE) != null;
    }

    /** Continue: league, clubs and badges, then the saved season. False when there is none. */
    static boolean loadSeason() {
        // Restores league before loadClubs so that the clubs of the stored league are loaded
        // before the season data is read over them.
        byte[] record = loadData(SEASON_STORE);
        if (record == null) {
            return false;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
            league = in.readUnsignedByte();
            loadClubs(in.readUTF());
            dataStore.readFrom(in);
            // A record that reads without error but leaves no competition still counts as no
            // season.
            return schedule() != null;
        } catch (Exception e) {
            return false;
        }
    }

    static String leagueFile() {
        // For example league 1 gives "england_a_ls.bin".
        return LEAGUE_PREFIXES[league] + CLUB_KEY + "_ls.bin";
    }

    // ------------------------------------------------------------------ screen life cycle

    /** ENTER (GameState.run, on the screen that becomes current): reload what a match freed, take its result, build the page. */
    public void load() {
        // The two loadStage calls come before anything else so the images and fonts that build
        // needs are present again after a match.
        super.load();
        loadStage(0);
        loadStage(1);
        // The highlight strip is sized from the font line height, so it is skipped until a default
        // font exists.
        if (defaultFont != null) {
            TileMap.createStrip(defaultFont.getLineHeight(), defaultFont.getLineHeight(), highlightColors, shadowColors);
        }
        // A negative index means no page has been chosen yet, so the main menu is shown.
        int page = currentIndex < 0 ? PAGE_MAIN : currentIndex;
        if (matchKind != MATCH_NONE) {
            page = takeResult(page);
        }
        showPage(page);
        canvas.needsRedraw = true;
    }

    /** LEAVE (GameState.run, on the screen that is left): drop every widget and the background buffer. */
    public void unload() {
        super.unload();
        clearPage();
        releaseImages();
    }

    /** Applies what the match left in outcome and the stats; returns the page to show. */
    int takeResult(int page) {
        // matchKind is cleared before anything else, so a later load does not apply the same
        // result twice.
        int kind = matchKind;
        matchKind = MATCH_NONE;
        if (kind == MATCH_LEAGUE) {
            RoundRobinSchedule view = schedule();
            // A league result counts only for outcome 0 and while rounds remain; for example with
            // 38 slots and currentRound 37, the round is applied, currentRound becomes 38 and the
            // final standings are shown instead of the results.
            if (outcome == 0 && view != null && view.currentRound < view.roundSlots) {
                // Empty ListModels stand in when the match left no stats, so applyResults always
                // gets two lists.
                view.applyResults(homeStats != null ? homeStats : new ListModel(), awayStats != null ? awayStats : new ListModel());
                view.currentRound++;
                saveSeason();
                page = view.currentRound >= view.roundSlots ? PAGE_STANDINGS : PAGE_RESULTS;
            } else if (outcome == 2) {
                page = PAGE_BUY;
            } else {
                page = PAGE_HUB;
            }
        } else if (outcome == 2) {
            page = PAGE_BUY;
        }
        homeStats = awayStats = null;
        // Options are saved after each match so that the demo time spent in it is kept.
        saveOptions();
        return page;
    }

    void showPage(int page) {
        // The old page is torn down before setIndex and build, so build always starts from an
        // empty items list.
        clearPage();
        setIndex(page);
        build(page);
        canvas.needsRedraw = true;
    }

    /**
     * Closes the menu view and disposes the scroll pane and tactics widget before dropping the
     * references; markedRow is reset so a swap mark never carries over to another page.
     */
    private void clearPage() {
        if (menu != null) {
            menu.closeView();
            menu = null;
        }
        disposePane();
        disposeTactics();
        titlePanel = textPanel = null;
        list = null;
        selectKey = backKey = null;
        markedRow = -1;
        items.removeAllElements();
    }

    // ------------------------------------------------------------------ page building

    private void build(int page) {
        // The main menu has its own background; every other page shares one.
        loadBackground(page == PAGE_MAIN ? "bg_menu" : "bg_page");
        drawBackground(true);
        RoundRobinSchedule view = schedule();
        switch (page) {
            case PAGE_MAIN:
                buildMainMenu();
                return;
            case PAGE_TEXT:
                // textGroup chooses the title: 0 is help, anything else is about.
                title(textGroup == 0 ? getText(T_HELP) : getText(T_ABOUT));
                // The layout textLayout is run through TextPanel and what drain returns becomes
                // the panel's content.
                TextPanel.run(getMenuLayout(textLayout), 0);
                textPanel = new TextPanel(this, 4, 24, 120, 124, 1, 17, TextPanel.drain());
                textPanel.setScrollStep(1, 2);
                break;
            case PAGE_LEAGUE: {
                title(getText(T_CHOOSE_LEAGUE));
                // Exactly six leagues, matching LEAGUE_PREFIXES and the six name ids.
                byte[][] names = new byte[6][];
                for (int i = 0; i < 6; i++) {
                    names[i] = leagueName(i);
                }
                list = new ItemList(this, names, getImage(10));
                // The highlight starts on the league already chosen.
                list.selectedIndex = league;
                placeList(36);
                break;
            }
            case PAGE_CLUB: {
                title(getText(T_CHOOSE_CLUB));
                // One row per club loaded by loadClubs for the chosen league.
                byte[][] names = new byte[dataStore.teamCount][];
                for (int i = 0; i < names.length; i++) {
                    names[i] = dataStore.teams[i].name;
                }
                list = new ItemList(this, names, getImage(10), 110, 0);
                placeList(24);
                break;
            }
            case PAGE_HUB:
                title(dataStore.selectedTeam.name);
                // Rows are in the order of the HUB_ constants, which hubAction and the stored
                // hubEntry rely on.
                list = new ItemList(this, new byte[][] {
                    getText(T_PLAY), getText(T_FIXTURES), getText(T_ROUND_ENTRY),
                    getText(T_RESULTS), getText(T_STANDINGS), getText(T_SCORERS),
                    getText(T_SQUAD), getText(T_TACTICS), getText(T_MAIN_MENU)
                }, getImage(10));
                list.selectedIndex = hubEntry;
                placeList(18);
                break;
            case PAGE_OPTIONS: {
                title(getText(T_OPTIONS));
                byte[] on = getText(T_ON);
                byte[] off = getText(T_OFF);
                // Each row has its own choices; the sound row lists on first and the quick row
                // lists off first, so index 0 is on for sound but off for quick finish.
                list = new ItemList(this, new byte[][] {
                    getText(T_SOUND), getText(T_LENGTH), getText(T_QUICK)
                }, new byte[][][] {
                    {on, off},
                    {toBytes("1"), toBytes("2"), toBytes("3"), toBytes("4"), toBytes("5")},
                    {off, on}
                }, getImage(10));
                list.setOptionValue(0, soundSelected);
                // tempo runs from 1 to 5 and the choices from 0 to 4; applyOptions adds the 1
                // back.
                list.setOptionValue(1, tempo - 1);
                list.setOptionValue(2, quickFinish ? 1 : 0);
                placeList(50);
                break;
            }
            case PAGE_TACTICS:
                title(getText(T_TACTICS));
                createTactics(1, 34, 80, -3);
                break;
            case PAGE_FIXTURES: {
                title(getText(T_FIXTURES));
                // One row per round; rows already played get style 14, the current round style 4
                // and later rounds style 6, so with currentRound 2 rows 0 and 1 get 14, row 2 gets
                // 4 and the rest 6.
                byte[][][] rows = view.getMatchList();
                int[] styles = TileMap.createArray(6, rows.length);
                for (int r = 0; r < rows.length; r++) {
                    styles[r] = r < view.currentRound ? 14 : r == view.currentRound ? 4 : 6;
                }
                // The current round is passed as the row to scroll to; showTable only scrolls when
                // it is above 0.
                showTable(rows, new byte[][] {toBytes("R"), toBytes("Match")}, new int[] {8, 0}, styles, view.currentRound);
                break;
            }
            case PAGE_ROUND: {
                // After the last round currentRound equals roundSlots, so it is clamped to show
                // the last round; the title shows the number plus 1.
                int round = Math.min(view.currentRound, view.roundSlots - 1);
                title(format(T_ROUND, toBytes("" + (round + 1))));
                byte[][][] rows = view.getRoundRows(round);
                showTable(rows, new byte[][] {getText(T_HEAD_HOME), getText(T_HEAD_AWAY)}, new int[] {0, 0}, clubStyles(rows, new int[] {0, 1}), 0);
                break;
            }
            case PAGE_RESULTS: {
                // currentRound has already been advanced past the round just played, so it equals
                // that round's 1-based number.
                title(format(T_RESULTS, toBytes("" + view.currentRound)));
                byte[][][] rows = view.getPreviousRoundRows();
                // Four columns, with the two unlabeled middle ones right-aligned (8); columns 0
                // and 3 hold the club names checked by clubStyles.
                showTable(rows, new byte[][] {getText(T_HEAD_HOME), toBytes(""), toBytes(""), getText(T_HEAD_AWAY)}, new int[] {0, 8, 0, 0}, clubStyles(rows, new int[] {0, 3}), 0);
                break;
            }
            case PAGE_STANDINGS: {
                // Once every round is played the same table is titled as the end of the season.
                title(view.currentRound >= view.roundSlots ? getText(T_SEASON_OVER) : getText(T_STANDINGS));
                byte[][][] rows = view.getStandingsRows();
                showTable(rows, new byte[][] {
                    getText(T_HEAD_POS), getText(T_HEAD_CLUB), getText(T_HEAD_PTS), getText(T_HEAD_PLAYED),
                    getText(T_HEAD_WON), getText(T_HEAD_DRAWN), getText(T_HEAD_LOST), getText(T_HEAD_FOR), getText(T_HEAD_AGAINST)
                }, new int[] {8, 0, 8, 8, 8, 8, 8, 8, 8}, clubStyles(rows, new int[] {1}), 0);
                break;
            }
            case PAGE_SCORERS: {
                title(getText(T_SCORERS));
                byte[][][] rows = view.getScorerRows();
                showTable(rows, new byte[][] {
                    getText(T_HEAD_POS), getText(23), getText(24), getText(T_HEAD_GOALS), getText(25)
                }, new int[] {8, 8, 0, 8, 0}, TileMap.createArray(6, rows.length), 0);
                break;
            }
            case PAGE_SQUAD:
                title(getText(T_SQUAD));
                // Uses the same pane area as showTable, but fills it from the squad instead of
                // table rows.
                setBounds(0, 0, 128, 150);
                initPane();
                fillSquadList();
                scrollPane.updateLayout();
                scrollPane.selectRow(0);
                break;
            case PAGE_BUY:
                title(getText(T_BUY_GAME));
                // The buy text is wrapped to 112 px so it fits inside the 120-px panel with its
                // margins.
                textPanel = new TextPanel(this, 4, 20, 120, 90, 1, 17, new Object[] {
                    wrapText(T_BUY_TEXT, defaultFont, 112)
                });
                list = new ItemList(this, new byte[][] {getText(T_BUY), getText(T_BACK)}, getImage(10));
                placeList(116);
                break;
            default:
                break;
        }
        // Every page except the main menu, which returns earlier, gets both soft-key images.
        selectKey = new ImageToggle(this, 1, getImage(9));
        backKey = new ImageToggle(this, 0, getImage(8));
    }

    private void buildMainMenu() {
        // Three entry lists: demo builds start with Buy and have no Continue or Training, upsell
        // builds start with More games, and full builds have neither.
        if (demoEnabled) {
            mainActions = new int[] {ACT_BUY, ACT_NEW, ACT_OPTIONS, ACT_ABOUT, ACT_HELP, ACT_EXIT};
        } else if (upsellEnabled) {
            mainActions = new int[] {ACT_MORE, ACT_NEW, ACT_CONTINUE, ACT_TRAINING, ACT_OPTIONS, ACT_ABOUT, ACT_HELP, ACT_EXIT};
        } else {
            mainActions = new int[] {ACT_NEW, ACT_CONTINUE, ACT_TRAINING, ACT_OPTIONS, ACT_ABOUT, ACT_HELP, ACT_EXIT};
        }
        // Slot 0 holds the menu title and the entry labels follow, so MenuTree entry i matches
        // data[i + 1].
        Object[] data = new Object[mainActions.length + 1];
        data[0] = getText(T_MAIN_MENU);
        for (int i = 0; i < mainActions.length; i++) {
            data[i + 1] = mainLabel(mainActions[i]);
        }
        // TextPanel.paint centres the title image by hand, so the anchor is TOP|LEFT (20)
        titlePanel = new TextPanel(this, 0, 0, 128, 48, 0, 20, new Object[] {null, null, getImage(3)});
        // Images 4, 5 and 6 go to MenuTree with the title panel so the menu draws its own frame
        // and corner entries.
        menu = new MenuTree(this, data, getImage(4), getImage(5), getImage(6), titlePanel);
        menu.style = boldFont;
        boolean canContinue = hasSavedSeason();
        int continueEntry = indexOf(mainActions, ACT_CONTINUE);
        // The remembered entry is reset to 0 when it no longer exists in the current list, or when
        // it points at Continue while no season is saved.
        if (mainEntry < 0 || mainEntry >= mainActions.length || (mainEntry == continueEntry && !canContinue)) {
            mainEntry = 0;
        }
        menu.select(mainEntry);
        menu.activate();
        // Continue stays in its place (the corner entries have fixed kinds, TileWidget.drawFrame)
        // but the highlight skips it while no season is saved.
        if (continueEntry >= 0) {
            // The highlight rule is set on the ItemList that MenuTree added to items, because
            // menu.activate creates that list.
            ItemList view = menuView();
            if (view != null) {
                view.items[continueEntry].selectable = canContinue;
            }
        }
    }

    /** The ItemList that MenuTree shows (it adds it to this screen's items). */
    ItemList menuView() {
        // Returns the first ItemList in items, so it relies on the menu's list being the only one
        // or the first one on the main page.
        for (int i = 0; i < items.size(); i++) {
            if (items.elementAt(i) instanceof ItemList) {
                return (ItemList) items.elementAt(i);
            }
        }
        return null;
    }

    /**
     * Help and Exit get empty labels; every other action gets its text id.
     */
    private static byte[] mainLabel(int action) {
        switch (action) {
            case ACT_NEW:
                return getText(T_NEW);
            case ACT_CONTINUE:
                return getText(T_CONTINUE);
            case ACT_TRAINING:
                return getText(T_TRAINING);
            case ACT_OPTIONS:
                return getText(T_OPTIONS);
            case ACT_ABOUT:
                return getText(T_ABOUT);
            case ACT_BUY:
                return getText(T_BUY_GAME);
            case ACT_MORE:
                return getText(T_MORE_GAMES);
            default:
                // Help and Exit are the corner entries, shown by images 5 and 6
                return new byte[0];
        }
    }

    static byte[] leagueName(int i) {
        return getText(T_LEAGUE_NAMES + i);
    }

    /**
     * Replaces whatever titlePanel holds; on the main menu the title panel instead comes from
     * buildMainMenu.
     */
    private void title(byte[] label) {
        titlePanel = new TextPanel(this, 0, 2, 128, 12, 0, 17, new Object[] {boldFont, label});
    }

    /**
     * Scroll is clamped before positioning so a stored selectedIndex cannot leave the list
     * scrolled past its end; the list is centred at x 64 with its top at the given y.
     */
    private void placeList(int top) {
        list.clampScroll();
        list.setPosition(64, top, 17);
        list.attachArrows();
    }

    /** A table page: the pane of initPane filled with rows. */
    private void showTable(byte[][][] rows, byte[][] headers, int[] aligns, int[] styles, int row) {
        // The pane gets the whole 128 x 150 area below the soft keys before initPane creates it.
        setBounds(0, 0, 128, 150);
        initPane();
        scrollPane.load(rows, headers, columnWidths(rows, headers), aligns, null, styles);
        scrollPane.updateLayout();
        if (row > 0) {
            scrollPane.scrollTo(row);
            scrollPane.updateScrollbars();
        }
    }

    /** Column widths in tiles: the widest cell plus the 2-px margins on both sides. */
    static int[] columnWidths(byte[][][] rows, byte[][] headers) {
        // Widths are in units of the font line height. For example with a 10-px line and a widest
        // cell of 23 px, (23 + 4 + 9) / 10 gives 3 tiles; an empty column still gets 1.
        int tile = defaultFont.getLineHeight();
        int[] widths = new int[headers.length];
        for (int c = 0; c < headers.length; c++) {
            int w = defaultFont.measureText(headers[c]);
            for (int r = 0; r < rows.length; r++) {
                w = Math.max(w, defaultFont.measureText(rows[r][c]));
            }
            widths[c] = Math.max(1, (w + 4 + tile - 1) / tile);
        }
        return widths;
    }

    /** Row styles: 4 (marked) for the rows that hold the user's club in one of the columns. */
    static int[] clubStyles(byte[][][] rows, int[] columns) {
        // Starts every row at style 6, as the plain table pages do.
        int[] styles = TileMap.createArray(6, rows.length);
        byte[] own = dataStore.selectedTeam.name;
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < columns.length; c++) {
                // Compares array references, not bytes, so only cells that hold the selected
                // team's own name array are marked.
                if (rows[r][columns[c]] == own) {
                    styles[r] = 4;
                }
            }
        }
        return styles;
    }

    // ------------------------------------------------------------------ input

    public void onTick() {
        // The main menu has its own input path through MenuTree, so the soft-key widgets are not
        // read there.
        int page = currentIndex;
        if (page == PAGE_MAIN) {
            tickMainMenu();
            return;
        }
        // Both soft keys are polled before either is acted on, so back takes precedence when both
        // fire in the same tick.
        boolean select = selectKey != null && selectKey.handleInput() >= 0;
        boolean back = backKey != null && backKey.handleInput() >= 0;
        if (back) {
            back(page);
            return;
        }
        if (select) {
            // the left soft key selects like fire
            GameState.firePressed = true;
        }
        switch (page) {
            case PAGE_TEXT:
                textPanel.handleInput();
                // Up scrolls by a positive step and down by a negative one, moving the text the
                // opposite way to the key.
                if (GameState.upPressed || GameState.upRepeated) {
                    textPanel.scrollBy(0, textPanel.scrollStepY);
                } else if (GameState.downPressed || GameState.downRepeated) {
                    textPanel.scrollBy(0, -textPanel.scrollStepY);
                }
                if (GameState.firePressed) {
                    GameState.firePressed = false;
                    // Fire moves through the three layouts of the group and wraps round: with
                    // textGroup 3 the layouts go 3, 4, 5, 3.
                    textLayout = textLayout + 1 < textGroup + 3 ? textLayout + 1 : textGroup;
                    showPage(PAGE_TEXT);
                }
                break;
            case PAGE_LEAGUE: {
                // A non-negative index means an entry was chosen with fire.
                int i = list.handleInput();
                if (i >= 0) {
                    chooseLeague(i);
                }
                break;
            }
            case PAGE_CLUB: {
                int i = list.handleInput();
                if (i >= 0) {
                    chooseClub(i);
                }
                break;
            }
            case PAGE_HUB: {
                int i = list.handleInput();
                if (i >= 0) {
                    // Stored first so the hub comes back with the same entry highlighted after a
                    // sub page or a match.
                    hubEntry = i;
                    hubAction(i);
                }
                break;
            }
            case PAGE_OPTIONS: {
                // left/right change the value of the row (handleItem); fire steps it on
                int i = list.handleInput();
                if (i >= 0) {
                    // Fire moves the value one step; the list repaints and the change takes effect
                    // at once, but options are only stored on back or after a match.
                    list.items[i].stepValue(1);
                    list.markDirty();
                    applyOptions();
                }
                break;
            }
            case PAGE_TACTICS:
                // Any result from the tactics widget leaves the page; the formation itself is set
                // in handleItem.
                if (tactics.handleInput() >= 0) {
                    back(page);
                }
                break;
            case PAGE_SQUAD: {
                int row = scrollPane.handleInput();
                if (row >= 0) {
                    pickSquadRow(row);
                }
                break;
            }
            case PAGE_BUY: {
                int i = list.handleInput();
                // Buy opens the demo link; the second entry works like the back key.
                if (i == 0) {
                    openUrl(demoUrl);
                } else if (i == 1) {
                    back(page);
                }
                break;
            }
            default:
                // The table pages only scroll, and fire is cleared so it does not reach the next
                // page built.
                if (scrollPane != null) {
                    scrollPane.handleInput();
                }
                GameState.firePressed = false;
                break;
        }
    }

    private void tickMainMenu() {
        // Soft key 1 becomes fire so MenuTree selects the highlighted entry in this same poll.
        if (GameState.softKey1Pressed) {
            GameState.softKey1Pressed = false;
            GameState.firePressed = true;
        }
        if (GameState.softKey2Pressed) {
            // Soft key 2 moves the menu up one level instead of leaving the screen.
            GameState.softKey2Pressed = false;
            menu.moveToParent();
        }
        int entry = menu.poll();
        // Only entries within mainActions run an action; other poll results are ignored.
        if (entry >= 0 && entry < mainActions.length) {
            mainEntry = entry;
            mainAction(mainActions[entry]);
        }
    }

    void mainAction(int action) {
        switch (action) {
            // New season and training share the league and club pages; trainingFlow decides what
            // chooseClub does at the end.
            case ACT_NEW:
                trainingFlow = false;
                showPage(PAGE_LEAGUE);
                break;
            case ACT_TRAINING:
                trainingFlow = true;
                showPage(PAGE_LEAGUE);
                break;
            case ACT_CONTINUE:
                // When the saved season cannot be read, the main menu is rebuilt instead of the
                // hub.
                if (loadSeason()) {
                    hubEntry = 0;
                    showPage(PAGE_HUB);
                } else {
                    showPage(PAGE_MAIN);
                }
                break;
            case ACT_OPTIONS:
                showPage(PAGE_OPTIONS);
                break;
            case ACT_HELP:
                // Help uses layouts 0 to 2 and about uses layouts 3 to 5.
                textGroup = textLayout = 0;
                showPage(PAGE_TEXT);
                break;
            case ACT_ABOUT:
                textGroup = textLayout = 3;
                showPage(PAGE_TEXT);
                break;
            case ACT_BUY:
                showPage(PAGE_BUY);
                break;
            case ACT_MORE:
                openUrl(upsellUrl);
                break;
            case ACT_EXIT:
                GameState.app.exit();
                break;
            default:
                showPage(PAGE_MAIN);
                break;
        }
    }

    /** platformRequest; a MIDlet that must close first for the request (true) exits. */
    private void openUrl(String url) {
        // Stays false when the URL is null or the request throws, so the app keeps running.
        boolean mustExit = false;
        try {
            mustExit = url != null && GameState.app.platformRequest(url);
        } catch (Exception e) {
        }
        if (mustExit) {
            GameState.app.exit();
        } else if (currentIndex == PAGE_MAIN) {
            showPage(PAGE_MAIN);
        }
    }

    private void back(int page) {
        switch (page) {
            case PAGE_CLUB:
                showPage(PAGE_LEAGUE);
                break;
            case PAGE_HUB:
                // Leaving the hub stores the season, so Continue finds the latest state.
                saveSeason();
                showPage(PAGE_MAIN);
                break;
            case PAGE_OPTIONS:
                saveOptions();
                showPage(PAGE_MAIN);
                break;
            case PAGE_TACTICS:
            case PAGE_FIXTURES:
            case PAGE_ROUND:
            case PAGE_RESULTS:
            case PAGE_STANDINGS:
            case PAGE_SCORERS:
            case PAGE_SQUAD:
                // Sub pages lead back to the hub only while a season and a club exist; otherwise
                // to the main menu.
                showPage(schedule() != null && dataStore.selected >= 0 ? PAGE_HUB : PAGE_MAIN);
                break;
            default:
                showPage(PAGE_MAIN);
                break;
        }
    }

    void chooseLeague(int i) {
        // If the clubs cannot be loaded, the old league is restored and the league page is shown
        // again.
        int previous = league;
        league = i;
        try {
            loadClubs(CLUB_KEY);
            showPage(PAGE_CLUB);
        } catch (Exception e) {
            league = previous;
            showPage(PAGE_LEAGUE);
        }
    }

    void chooseClub(int i) {
        // The club is selected before the branch, so training and league play both use it.
        dataStore.setSelected(i);
        if (trainingFlow) {
            startTraining(i);
            return;
        }
        try {
            // Builds the round-robin season from the league file; on failure the club page is
            // rebuilt and nothing is saved.
            dataStore.createCompetition(leagueFile(), LEAGUE_VIEW);
        } catch (Exception e) {
            showPage(PAGE_CLUB);
            return;
        }
        // The new season is saved at once, replacing any earlier saved season.
        saveSeason();
        hubEntry = 0;
        showPage(PAGE_HUB);
    }

    void hubAction(int entry) {
        RoundRobinSchedule view = schedule();
        switch (entry) {
            case HUB_PLAY:
                startLeagueMatch();
                break;
            case HUB_FIXTURES:
                showPage(PAGE_FIXTURES);
                break;
            case HUB_ROUND:
                showPage(PAGE_ROUND);
                break;
            case HUB_RESULTS:
                // there are results once a round has been played
                if (view.currentRound > 0) {
                    showPage(PAGE_RESULTS);
                }
                break;
            case HUB_STANDINGS:
                showPage(PAGE_STANDINGS);
                break;
            case HUB_SCORERS:
                showPage(PAGE_SCORERS);
                break;
            case HUB_SQUAD:
                showPage(PAGE_SQUAD);
                break;
            case HUB_TACTICS:
                showPage(PAGE_TACTICS);
                break;
            default:
                back(PAGE_HUB);
                break;
        }
    }

    /** Next match: the fixture of the current round, the home club as the home side. */
    void startLeagueMatch() {
        RoundRobinSchedule view = schedule();
        // Once currentRound reaches roundSlots no fixture remains.
        if (view.currentRound >= view.roundSlots) {
            // the season is over: the final table; a new season needs New season
            showPage(PAGE_STANDINGS);
            return;
        }
        // In the demo, a used-up time allowance sends the user to the buy page instead of the
        // match.
        if (demoEnabled && demoTicksLeft <= 0) {
            showPage(PAGE_BUY);
            return;
        }
        int r = view.currentRound;
        // Finds the user's fixture in the current round; side is 0 when the user's club plays at
        // home and 1 otherwise, and side ^ 1 is the other side.
        int m = view.indexOfTeam(r, (byte) dataStore.selected);
        int home = view.schedule[r][m][0];
        int away = view.schedule[r][m][1];
        int side = home == dataStore.selected ? 0 : 1;
        try {
            // Sheets are loaded only when registry slot 4 is empty; if loading fails no match
            // starts and the hub stays.
            if (ResourceEntry.registry[4] == null) {
                loadSheets();
            }
        } catch (IOException e) {
            return;
        }
        // Stored before the match so a season left during the match resumes at the same round.
        saveSeason();
        ((MatchScreen) canvas.screens[3]).setup(home, away, side, side ^ 1, 1, tempo, (dataStore.teams[home].homeGround & 0xFF) % 4);
        // Set after setup, so takeResult handles the result when this screen is entered again; the
        // hub is the page to return to.
        matchKind = MATCH_LEAGUE;
        outcome = -1;
        homeStats = awayStats = null;
        // The home club's homeGround byte is read unsigned and reduced mod 4 for the setup above,
        // giving 0 to 3; for example a byte of -3 becomes 253, and 253 % 4 = 1.
        saveSelection(PAGE_HUB);
    }

    /** Training: the one-team match mode with the chosen club. */
    void startTraining(int club) {
        ((MatchScreen) canvas.screens[3]).setupTraining(club, randomInt(4));
        // No season is involved: takeResult only checks outcome 2 for training.
        matchKind = MATCH_TRAINING;
        outcome = -1;
        homeStats = awayStats = null;
        saveSelection(PAGE_MAIN);
    }

    /**
     * Squad: fire marks a row, fire on a second row swaps the two players when swapAllowed allows
     * their positions (keepers only with keepers), as the squad page of MatchScreen.onTick.
     */
    void pickSquadRow(int row) {
        // Marks are kept in markedRow, which clearPage resets when the page changes.
        StrategyRecord club = dataStore.selectedTeam;
        if (markedRow < 0) {
            markedRow = row;
            scrollPane.highlightRow(row);
        } else if (markedRow == row) {
            scrollPane.unhighlightRow(row);
            markedRow = -1;
        } else if (swapAllowed[club.getPlayer(markedRow).position][club.getPlayer(row).position]) {
            // The club order and the pane rows are swapped together, so the pane keeps showing the
            // club's order.
            club.swapOrder(markedRow, row);
            scrollPane.swapRows(markedRow, row);
            scrollPane.selectRow(row);
            scrollPane.unhighlightRow(markedRow);
            markedRow = -1;
        }
        canvas.needsRedraw = true;
    }

    public void handleItem(AbstractEntity item, int code) {
        // Code 1 from the options list is a left/right change of a value; it is applied the same
        // way as fire.
        if (item == list && list != null && currentIndex == PAGE_OPTIONS && code == 1) {
            applyOptions();
        } else if (item == tactics && tactics != null && code == 0) {
            // The chosen formation index is written straight into the selected club.
            dataStore.selectedTeam.formation = (byte) tactics.selectedIndex;
        }
        canvas.needsRedraw = true;
    }

    /** Options page: each change takes effect at once. */
    void applyOptions() {
        // Sound is toggled only when the chosen state differs from the player's current state,
        // since toggleEnabled flips it.
        soundSelected = list.getOptionValue(0);
        AudioPlayer audio = GameState.soundManager;
        if (audio != null && (soundSelected == 0) != audio.enabled) {
            audio.toggleEnabled();
        }
        tempo = list.getOptionValue(1) + 1;
        // Option index 1 is on, as in the {off, on} choices of that row.
        quickFinish = list.getOptionValue(2) == 1;
    }

    public void updateAll(boolean force) {
        super.updateAll(force);
        // The formation is drawn on top of the widgets only on the tactics page, and only once
        // image 13 is available.
        if (currentIndex == PAGE_TACTICS && tactics != null && getImage(13) != null) {
            drawFormation(94, 80, graphics, null);
        }
    }
}
