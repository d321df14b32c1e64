import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * The match screen (screen 3) as the front end starts it: presentation, play, half time, the
 * result, the pause menu, and the rules they rest on. Every match is played at tempo 1 (20
 * ticks per match minute); waits the player would sit out are cut short through nextStateTick.
 */
public class MatchScreenTest {
    static final int TICKS_PER_MINUTE = 1 * 60000 / 2970;

    MatchScreen m;
    // the highlighted row of the squad table (it opens on row 0)
    int row;

    @After
    public void leaveTheMatch() {
        OptionsScreen.quickFinish = false;
        if (GameHarness.screenIndex() == 3) {
            onGame(new Runnable() {
                public void run() {
                    m.scene.outcome = 1;
                    GameScreen2.restoreSelection();
                }
            });
            GameHarness.waitForScreen(2, 5000);
            GameHarness.frames(3);
        }
    }

    static void onGame(Runnable r) {
        GameHarness.onGameThreadPause(r);
    }

    static Object field(String name) {
        try {
            java.lang.reflect.Field f = MatchScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(Component.canvas.screens[3]);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static TileGrid dialog() {
        return (TileGrid) field("dialog");
    }

    void waitPhase(final int phase, long ms) {
        try {
            GameHarness.waitFor(new GameHarness.Condition() {
                public boolean holds() {
                    return m.phase == phase;
                }
            }, ms);
        } catch (AssertionError e) {
            throw new AssertionError("phase " + phase + " not reached, at " + m.phase + "; " + GameHarness.describe());
        }
        GameHarness.frames(2);
    }

    /** Ends the wait of the current timed phase on the next tick. */
    void skipWait() {
        onGame(new Runnable() {
            public void run() {
                m.nextStateTick = Component.frameTicks + 1;
            }
        });
        GameHarness.frames(3);
    }

    /** Timed phases cut short until the phase is reached. */
    void toPhase(int phase) {
        for (int i = 0; i < 40 && m.phase != phase; i++) {
            skipWait();
        }
        assertEquals(phase, m.phase);
    }

    /** Waits for live play; the user's side takes its kick-offs and restarts on fire. */
    void live() {
        for (int i = 0; i < 40 && !(m.running && m.state == -1); i++) {
            if (!m.running) {
                GameHarness.fire();
            }
            GameHarness.frames(10);
        }
        assertTrue(GameHarness.describe(), m.running && m.state == -1);
    }

    /** Live play until the clock shows the minute. */
    void playTo(final int minute) {
        live();
        onGame(new Runnable() {
            public void run() {
                m.tickAccumulator = (minute - (m.phase >= 22 ? 45 : 0)) * TICKS_PER_MINUTE - 1;
            }
        });
        for (int i = 0; i < 40 && m.matchMinute < minute; i++) {
            if (!m.running) {
                GameHarness.fire();
            }
            GameHarness.frames(10);
        }
        assertTrue(GameHarness.describe(), m.matchMinute >= minute);
    }

    /** Plays the half to its end (45 or 90) and through its added time; phase 13 or 24 follows. */
    void endHalf(int end) {
        final int added = end == 45 ? 12 : 23;
        playTo(end);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return m.phase >= added;
            }
        }, 5000);
        if (m.phase == added) {
            playTo(((Integer) field("minuteTarget")).intValue());
        }
        waitPhase(added + 1, 10000);
    }

    /** A match of the league started from the hub, the presentation skipped, the first half live. */
    void kickOff(int league, int club) {
        m = GameHarness.startMatch(league, club, 1);
        GameHarness.frames(5);
        GameHarness.fire();
        toPhase(11);
        live();
    }

    static void softKey() {
        GameState.softKey1Pressed = true;
        GameHarness.frames(3);
        GameState.softKey1Pressed = false;
        GameHarness.frames(3);
    }

    /** Pause menu entry by position: 0 Squad, 1 Tactics, 2 Resume, 3 Quit. */
    void pauseMenu(int entry) {
        softKey();
        assertNotNull(m.tactics);
        assertEquals(0, m.tactics.kind);
        Front.up(m.tactics.selectedIndex);
        Front.down(entry);
        GameHarness.fire();
        GameHarness.frames(3);
    }

    /** Squad table: fire on row a, then on row b (rows counted from the top). */
    void swapRows(int a, int b) {
        if (row > a) {
            Front.up(row - a);
        } else {
            Front.down(a - row);
        }
        Front.fireRow();
        if (a > b) {
            Front.up(a - b);
        } else {
            Front.down(b - a);
        }
        Front.fireRow();
        row = b;
    }

    @Test
    public void nextMatchShowsTheIntroTheLineUpsThenThePitchWithTheClockRunning() {
        m = GameHarness.startMatch(2, 5, 1);
        int home = Front.matchField("homeTeamIndex");
        int away = Front.matchField("awayTeamIndex");
        // the round's fixture, the home club as the home side, at the match length of the options
        RoundRobinSchedule view = Front.view();
        int fixture = view.indexOfTeam(0, (byte) 5);
        assertEquals(view.schedule[0][fixture][0], home);
        assertEquals(view.schedule[0][fixture][1], away);
        int side = home == 5 ? 0 : 1;
        assertEquals(side, Front.matchField("kickoffSide"));
        assertEquals(side ^ 1, Front.matchField("awayTeamId"));
        assertEquals(1, Front.matchField("halfTimeTicks"));
        assertEquals(1, Front.matchField("tempo"));
        assertEquals((GameScreen2.dataStore.teams[home].homeGround & 0xFF) % 4, Front.matchField("seed"));
        assertEquals(OptionsScreen.MATCH_LEAGUE, Front.options().matchKind);
        // the front end let go of its page when it was left
        assertEquals(0, Front.options().items.size());
        waitPhase(1, 10000);
        // the match panel: both badges and both clubs
        assertEquals(117, dialog().width);
        assertNotNull(m.hud.badges[0]);
        assertNotNull(m.hud.badges[1]);
        assertSame(GameScreen2.dataStore.teams[home], m.teams[0].club);
        assertSame(GameScreen2.dataStore.teams[away], m.teams[1].club);
        toPhase(5);
        assertEquals(125, dialog().width);
        toPhase(8);
        assertEquals(125, dialog().width);
        // a key skips the rest of the presentation: kick-off
        GameHarness.fire();
        GameHarness.frames(3);
        assertEquals(11, m.phase);
        assertNull(dialog());
        int players = 0;
        int balls = 0;
        for (int i = 0; i < m.world.count; i++) {
            players += m.world.items[i] instanceof Player ? 1 : 0;
            balls += m.world.items[i] == m.ball ? 1 : 0;
        }
        assertEquals(22, players);
        assertEquals(1, balls);
        live();
        // the last frame drew the visible nodes back to front
        onGame(new Runnable() {
            public void run() {
                java.util.Vector drawn = m.world.allItems;
                assertTrue(drawn.contains(m.ball));
                for (int i = 1; i < drawn.size(); i++) {
                    assertTrue(((SceneNode) drawn.elementAt(i - 1)).depth <= ((SceneNode) drawn.elementAt(i)).depth);
                }
            }
        });
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return m.running && m.matchMinute >= 2;
            }
        }, 10000);
        assertTrue(m.hud.clockVisible);
    }

    @Test
    public void halfTimeStatsSecondHalfWithEndsChangedFullTimeAndTheResultRecorded() {
        kickOff(0, 1);
        final RoundRobinSchedule view = Front.view();
        int round = view.currentRound;
        int match = view.indexOfTeam(round, (byte) 1);
        // a goal by the user's side: the scoreboard and the scorer's line follow the team's stats
        final Team u = m.userTeam;
        final Player scorer = u.lineup[9];
        for (int i = 0; i < 20 && u.stats.goals == 0; i++) {
            live();
            onGame(new Runnable() {
                public void run() {
                    if (m.state == -1) {
                        m.ball.lastTouch = scorer;
                        m.onBallOut(u.sideIndex == 1 ? 4 : 5);
                    }
                }
            });
        }
        GameHarness.frames(3);
        assertEquals(1, u.stats.goals);
        assertEquals("1", new String(m.hud.scores[u.index]));
        assertEquals(1, m.hud.scorers[u.index].length);
        assertTrue(new String(m.hud.scorers[u.index][0]).startsWith(Component.toText(scorer.profile.name)));
        endHalf(45);
        assertFalse(m.running);
        toPhase(15);
        assertEquals(125, dialog().width);
        toPhase(17);
        assertEquals(125, dialog().width);
        toPhase(19);
        assertEquals(-1f, m.teams[0].direction, 0f);
        assertEquals(1f, m.teams[1].direction, 0f);
        toPhase(22);
        assertTrue(m.matchMinute >= 45);
        endHalf(90);
        toPhase(26);
        assertEquals(107, dialog().width);
        int homeGoals = m.teams[0].stats.goals;
        int awayGoals = m.teams[1].stats.goals;
        toPhase(31);
        skipWait();
        GameHarness.waitForScreen(2, 5000);
        assertEquals(round + 1, view.currentRound);
        assertEquals(homeGoals, view.schedule[round][match][2]);
        assertEquals(awayGoals, view.schedule[round][match][3]);
        // the whole round's results show; the user's goals are in the standings and the scorers table
        Front.waitForPage(OptionsScreen.PAGE_RESULTS);
        assertEquals(GameScreen2.dataStore.teamCount / 2, Front.tableRows());
        assertEquals(u.stats.goals, view.standings[GameScreen2.dataStore.selected].goalsFor);
        boolean listed = false;
        byte[][][] scorers = view.getScorerRows();
        for (int i = 0; i < scorers.length; i++) {
            listed |= new String(scorers[i][2]).equals(new String(scorer.profile.name)) && !"0".equals(new String(scorers[i][3]));
        }
        assertTrue("the scorer in the scorers table", listed);
    }

    @Test
    public void quickFinishEndsTheMatchAfterTheFirstHalf() {
        OptionsScreen.quickFinish = true;
        kickOff(1, 2);
        playTo(45);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return m.phase >= 12;
            }
        }, 5000);
        if (m.phase == 12) {
            playTo(((Integer) field("minuteTarget")).intValue());
        }
        // half time goes straight to the end of the second half, without added time
        waitPhase(24, 10000);
        assertEquals(90, m.matchMinute);
        assertEquals(90, ((Integer) field("minuteTarget")).intValue());
        assertEquals(1f, m.teams[0].direction, 0f);
        toPhase(31);
        skipWait();
        GameHarness.waitForScreen(2, 5000);
        assertEquals(0, Front.options().outcome);
    }

    @Test
    public void pauseMenuHoldsTheMatchThenTacticsResumeAndQuit() {
        m = GameHarness.startMatch(3, 0, 1);
        GameHarness.frames(5);
        softKey();
        assertEquals(0, m.tactics.kind);
        // the intro waits 70 ticks; the menu stays open longer and the intro is still there after
        GameHarness.frames(90);
        assertEquals(0, m.phase);
        Front.up(m.tactics.selectedIndex);
        Front.down(2);
        GameHarness.fire();
        GameHarness.frames(3);
        assertNull(m.tactics);
        assertEquals(0, m.phase);
        waitPhase(1, 5000);

        GameHarness.fire();
        toPhase(11);
        pauseMenu(1);
        assertEquals(1, m.tactics.kind);
        int before = GameScreen2.dataStore.selectedTeam.formation;
        Front.down(1);
        assertEquals((before + 1) % 9, GameScreen2.dataStore.selectedTeam.formation);
        assertEquals((before + 1) % 9, m.userTeam.club.formation);
        GameHarness.fire();
        GameHarness.frames(3);
        assertNull(m.tactics);
        int round = Front.view().currentRound;
        pauseMenu(3);
        GameHarness.waitForScreen(2, 5000);
        assertEquals(1, Front.options().outcome);
        // a quit match leaves the round unplayed: back on the hub, nobody has a point
        Front.waitForPage(OptionsScreen.PAGE_HUB);
        assertEquals(round, Front.view().currentRound);
        for (int g = 0; g < GameScreen2.dataStore.teamCount; g++) {
            assertEquals(0, Front.view().standings[g].points + Front.view().standings[g].wins + Front.view().standings[g].losses);
        }
    }

    @Test
    public void squadQueuesASubstitutionThatHappensAtTheNextStoppage() {
        kickOff(4, 3);
        final Team team = m.userTeam;
        final Player old = team.lineup[5];
        pauseMenu(0);
        row = 0;
        assertNotNull(m.scrollPane);
        swapRows(5, 12);
        assertEquals(1, m.pendingSubs);
        assertEquals(12, m.playOrder[5]);
        softKey();
        assertNull(m.scrollPane);
        // still on the pitch until play stops
        GameHarness.frames(10);
        assertSame(old, team.lineup[5]);
        // a throw-in (unless play has stopped already); the user's side takes it on fire
        for (int i = 0; i < 60 && team.lineup[5] == old; i++) {
            onGame(new Runnable() {
                public void run() {
                    if (m.state == -1) {
                        m.ball.lastTouch = team.lineup[3];
                        m.onBallOut(3);
                    }
                }
            });
            GameHarness.frames(10);
            if (!m.running) {
                GameHarness.fire();
            }
        }
        assertEquals(12, team.lineup[5].number);
        assertEquals(1, team.stats.substitutions);
        // the player who came off is listed after the bench, out of reach
        assertEquals(5, m.playOrder[m.playOrder.length - 1]);
    }

    @Test
    public void substitutionsStopAtThreeAndNeverBringASentOffPlayerOrSwapKeeperAndOutfielder() {
        kickOff(5, 4);
        final Team team = m.userTeam;
        onGame(new Runnable() {
            public void run() {
                team.stats.substitutions = 3;
            }
        });
        pauseMenu(0);
        row = 0;
        swapRows(4, 12);
        assertEquals(0, m.pendingSubs);
        assertEquals(4, m.playOrder[4]);
        // a refused swap leaves row 4 marked: fire on 12 (refused again), then on 4 lifts the mark
        swapRows(12, 4);
        onGame(new Runnable() {
            public void run() {
                team.stats.substitutions = 2;
                team.stats.sentOff.addElement(new Integer(13));
            }
        });
        swapRows(6, 13);
        assertEquals(0, m.pendingSubs);
        assertEquals(13, m.playOrder[13]);
        swapRows(13, 6);
        // the keeper (squad 0) and an outfield player of the bench (14, a midfielder)
        swapRows(0, 14);
        assertEquals(0, m.pendingSubs);
        assertEquals(0, m.playOrder[0]);
        swapRows(14, 0);
        swapRows(7, 14);
        assertEquals(1, m.pendingSubs);
        assertEquals(14, m.playOrder[7]);
    }

    @Test
    public void stoppagesAddTimeAtTheEndOfTheHalf() {
        kickOff(2, 6);
        final Team team = m.teams[0];
        // eight throw-ins weigh 8 x 128; at 20 ticks a minute that is 1024 * 0.04 / 20 = 2 minutes
        onGame(new Runnable() {
            public void run() {
                m.ball.lastTouch = team.lineup[4];
                for (int i = 0; i < 8; i++) {
                    m.state = -1;
                    m.onBallOut(3);
                }
                m.state = -1;
                m.running = true;
                m.tickAccumulator = 45 * TICKS_PER_MINUTE - 1;
            }
        });
        waitPhase(12, 5000);
        assertEquals(47, ((Integer) field("minuteTarget")).intValue());
        assertTrue(m.hud.subtitle.length > 0);
        playTo(46);
        assertEquals(12, m.phase);
        playTo(47);
        waitPhase(13, 5000);
    }

    @Test
    public void theCameraStaysWithinThePitchLimits() {
        m = GameHarness.startMatch(0, 2, 1);
        toPhase(4);
        final Vector3 far = new Vector3();
        far.posX = 9000f;
        far.posZ = 9000f;
        onGame(new Runnable() {
            public void run() {
                // phase 4 holds the camera's target for the whole test
                m.nextStateTick = Component.frameTicks + 1000;
                m.camera.setTarget(far);
            }
        });
        GameHarness.frames(80);
        assertEquals(1700f, m.camera.posX, 0.01f);
        assertInside();
        far.posX = -9000f;
        far.posZ = -9000f;
        GameHarness.frames(80);
        assertEquals(-2600f, m.camera.posX, 0.01f);
        assertInside();
        far.posX = 0f;
        far.posZ = -9000f;
        GameHarness.frames(80);
        assertEquals(-4300f, m.camera.posZ, 0.01f);
        assertInside();
    }

    void assertInside() {
        assertTrue("x " + m.camera.posX, m.camera.posX >= -2600f && m.camera.posX <= 1700f);
        assertTrue("z " + m.camera.posZ, m.camera.posZ >= -4300f && m.camera.posZ <= 3400f);
        // the view shows what the camera saw last
        assertEquals(m.camera.posX, Stage.camX, 0f);
        assertEquals(m.camera.posZ, Stage.camZ, 0f);
    }
}
