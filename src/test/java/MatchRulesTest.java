import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * The rules of a league match started from the front end: where the ball leaves the pitch and who
 * restarts, fouls and the penalty area, bookings and sending off, offside, goals, kit clashes.
 */
public class MatchRulesTest {
    static MatchScreen m;

    @After
    public void leaveTheMatch() {
        leave();
    }

    static void leave() {
        GameState.firePressed = false;
        if (GameHarness.screenIndex() == 3) {
            onGame(new Runnable() {
                public void run() {
                    ((MatchScreen) Component.canvas.screens[3]).scene.outcome = 1;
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

    /** A league match from the hub, the presentation skipped, until the ball is in play. */
    static MatchScreen kickOff(int league, int club) {
        m = GameHarness.startMatch(league, club, 1);
        GameHarness.frames(5);
        untilLive();
        return m;
    }

    /** Fire (the user's restarts wait for it) until play runs again. */
    static void untilLive() {
        long end = System.currentTimeMillis() + 30000;
        while (!(m.state == -1 && m.running)) {
            assertTrue("no live play: phase " + m.phase + " state " + m.state, System.currentTimeMillis() < end);
            GameHarness.fire();
            GameHarness.frames(2);
        }
    }

    static Team user() {
        return m.userTeam;
    }

    static Team cpu() {
        return m.teams[m.userTeam.index ^ 1];
    }

    /** On the game thread: every player within 300 of (x, z) moved 700 aside. */
    static void clearAround(float x, float z) {
        for (int t = 0; t < 2; t++) {
            for (int i = 0; i < m.teams[t].onFieldCount; i++) {
                Player o = m.teams[t].lineup[i];
                if (o.distTo(x, z) < 300f) {
                    o.posX = x > 0f ? x - 700f : x + 700f;
                }
            }
        }
    }

    /** The ball kicked by p from (x, z) with velocity (vx, vz). */
    static void kick(final Player p, final float x, final float z, final float vx, final float vz) {
        onGame(new Runnable() {
            public void run() {
                Ball b = m.ball;
                // nobody else near enough to touch it on its way out
                clearAround(x, z);
                p.posX = x;
                p.posZ = z;
                b.place(x, z);
                b.kick(p, vx, 0f, vz, 0, null);
            }
        });
        GameHarness.frames(3);
    }

    @Test
    public void theBallOverAnEdgeRestartsFromThereWithTheOtherSide() {
        kickOff(1, 3);
        Team a = m.teams[0];
        Team b = m.teams[1];
        // touchline, last touched by team 0: throw-in to team 1 at the point on the line
        kick(a.lineup[4], 2420f, -700f, 40f, 0f);
        assertEquals(5, m.state);
        assertEquals(2, b.situation);
        assertEquals(9, a.situation);
        assertEquals(2465f, m.ballX, 0.1f);
        assertEquals(-700f, m.ballY, 1f);
        assertSame(b, b.taker.team);
        untilLive();
        // the -z goal line wide, last touched by team 1 who defend it: corner to team 0
        assertEquals(-1f, b.direction, 0f);
        int corners = a.stats.corners;
        kick(b.lineup[3], -1200f, -4000f, 0f, -40f);
        assertEquals(7, m.state);
        assertEquals(4, a.situation);
        assertEquals(11, b.situation);
        assertEquals(-2439f, m.ballX, 0f);
        assertEquals(-4015f, m.ballY, 0f);
        assertEquals(corners + 1, a.stats.corners);
        untilLive();
        // the same line by team 0, who attack it: goal kick to team 1, their keeper on the spot
        kick(a.lineup[9], 1200f, -4000f, 0f, -40f);
        assertEquals(6, m.state);
        assertEquals(3, b.situation);
        assertEquals(10, a.situation);
        assertSame(b.lineup[0], b.taker);
        assertEquals(875f, m.ballX, 0f);
        assertEquals(-3470f, m.ballY, 0f);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return m.ball.owner == m.teams[1].lineup[0];
            }
        }, 10000);
        assertEquals(875f, m.teams[1].lineup[0].posX, 1f);
    }

    @Test
    public void goalsCountWithScorerMinuteAndOwnGoalThenTheOtherSideKicksOff() {
        kickOff(2, 5);
        final Team a = m.teams[0];
        final Team b = m.teams[1];
        onGame(new Runnable() {
            public void run() {
                b.lineup[0].posX = 2000f;
            }
        });
        Player scorer = a.lineup[10];
        kick(scorer, 0f, -3900f, 0f, -60f);
        assertEquals(8, m.state);
        assertEquals(1, a.stats.goals);
        assertEquals(0, b.stats.goals);
        assertEquals(scorer.number, ((Integer) a.stats.goalEvents.elementAt(0)).intValue());
        assertEquals(m.matchMinute, ((Integer) a.stats.goalEvents.elementAt(1)).intValue());
        assertEquals(Boolean.FALSE, a.stats.goalEvents.elementAt(2));
        // after the goal team 1 kicks off
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return m.state == 9;
            }
        }, 15000);
        assertEquals(1, b.situation);
        assertEquals(8, a.situation);
        untilLive();
        // a defender of team 1 into his own goal (+z for team 1 is the goal of team 0: -z)
        onGame(new Runnable() {
            public void run() {
                b.lineup[0].posX = 2000f;
            }
        });
        Player unlucky = b.lineup[2];
        kick(unlucky, 0f, -3900f, 0f, -60f);
        assertEquals(8, m.state);
        assertEquals(2, a.stats.goals);
        assertEquals(unlucky.number, ((Integer) a.stats.goalEvents.elementAt(3)).intValue());
        assertEquals(Boolean.TRUE, a.stats.goalEvents.elementAt(5));
    }

    @Test
    public void foulsGiveFreeKicksWithAWallNearGoalAndPenaltiesInTheArea() {
        kickOff(3, 2);
        final Team a = cpu();
        final Team d = user();
        // far from goal: a free kick to the fouled side, no wall (a slide from behind is booked)
        final Player v = a.lineup[6];
        onGame(new Runnable() {
            public void run() {
                v.posX = 0f;
                v.posZ = 0f;
                m.onChallenge(d.lineup[5], v, 2);
            }
        });
        assertEquals(2, m.state);
        assertEquals(5, a.situation);
        assertEquals(12, d.situation);
        assertSame(v, a.taker);
        untilLive();
        // 1616 in front of the goal a attacks, outside the area: a wall of wallSize players 915 from the ball
        onGame(new Runnable() {
            public void run() {
                v.posX = 0f;
                v.posZ = -2400f * a.direction;
                m.onChallenge(d.lineup[6], v, 2);
            }
        });
        assertEquals(2, m.state);
        assertEquals(13, a.situation);
        assertEquals(14, d.situation);
        assertTrue(m.wallSize > 1);
        int inWall = 0;
        for (int i = 1; i < d.onFieldCount; i++) {
            Player p = d.lineup[i];
            float dz = p.targetZ - m.ballY;
            float dist = (float) Math.sqrt(p.targetX * p.targetX + dz * dz);
            if (dist > 900f && dist < 930f && dz * a.direction < 0f && Math.abs(p.targetX) < 150f) {
                inWall++;
            }
        }
        assertEquals(m.wallSize, inWall);
        untilLive();
        // a foul in the user's own area: a penalty (half of the calls are waved on)
        final Player f = a.lineup[9];
        final Player c = d.lineup[3];
        onGame(new Runnable() {
            public void run() {
                f.posX = 300f;
                f.posZ = 3000f * d.direction;
                for (int i = 0; i < 80 && m.state == -1; i++) {
                    c.reactionTick = Component.frameTicks + 100;
                    m.onChallenge(c, f, 0);
                }
            }
        });
        assertEquals(4, m.state);
        assertEquals(15, a.situation);
        assertEquals(16, d.situation);
        assertSame(f, a.taker);
        assertEquals(0f, m.ballX, 0f);
        assertEquals(3155f * d.direction, m.ballY, 0f);
        assertEquals(1, d.stats.penalties);
        int shots = a.stats.shots;
        untilLive();
        Ball b = m.ball;
        assertTrue(b.lastTouch == f || b.previousTouch == f);
        assertEquals(shots + 1, a.stats.shots);
    }

    @Test
    public void aSecondBookingSendsThePlayerOffAndHisTeamPlaysOnWithTen() {
        kickOff(0, 1);
        final Team d = user();
        final Player off = d.lineup[4];
        final Player v = cpu().lineup[8];
        onGame(new Runnable() {
            public void run() {
                v.posX = 0f;
                v.posZ = 0f;
                m.onChallenge(off, v, 2);
            }
        });
        assertEquals(65536, m.stateFlags);
        assertEquals(1, off.cautionCount);
        assertEquals(11, d.onFieldCount);
        untilLive();
        onGame(new Runnable() {
            public void run() {
                v.posX = 0f;
                v.posZ = 0f;
                m.onChallenge(off, v, 2);
            }
        });
        GameHarness.frames(2);
        assertEquals(131072, m.stateFlags);
        assertEquals(1, d.stats.redCards);
        assertTrue(d.stats.isSentOff(off.number));
        assertEquals(10, d.onFieldCount);
        for (int i = 0; i < d.onFieldCount; i++) {
            assertNotSame(off, d.lineup[i]);
            assertEquals(i, d.lineup[i].index);
        }
        // he walks off to the nearer touchline
        float x = Math.abs(off.posX);
        untilLive();
        GameHarness.frames(30);
        assertEquals(10, d.onFieldCount);
        assertTrue(Math.abs(off.posX) > x + 100f);
    }

    @Test
    public void offsideOnlyBeyondTheLastDefenderAndItsIndirectFreeKickScoresOnlyAfterATouch() {
        kickOff(5, 2);
        final Team a = user();
        final Team d = cpu();
        final float dir = a.direction;
        final Player passer = a.lineup[6];
        final Player forward = a.lineup[10];
        // level with the last defender: play on
        pass(passer, forward, dir, -2000f, -2000f);
        assertEquals(-1, m.state);
        assertEquals(0, a.stats.offsides);
        // beyond him: offside, an indirect free kick to the defenders where the forward stood
        pass(passer, forward, dir, -2600f, -2000f);
        assertEquals(3, m.state);
        assertEquals(1, a.stats.offsides);
        assertEquals(5, d.situation);
        assertSame(d, m.ballTarget.team);
        assertEquals(-2600f * dir, m.ballY, 100f);
        untilLive();
        // the computer's forward offside: the user's indirect free kick, aimed with the arrow
        // (left/right lift it within its range), fire kicks along it
        for (int i = 0; i < 40 && m.state == -1; i++) {
            pass(d.lineup[6], d.lineup[10], d.direction, -2600f, -2000f);
        }
        assertEquals(3, m.state);
        assertEquals(1, d.stats.offsides);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return a.arrow != null;
            }
        }, 10000);
        GameState.rightPressed = true;
        GameHarness.frames(60);
        GameState.rightPressed = false;
        assertEquals(45f, a.arrow.elevation, 0f);
        float aim = a.arrow.heading + 90f;
        GameHarness.fire();
        final Player taker = m.ball.lastTouch;
        assertSame(a, taker.team);
        assertEquals(aim, m.ball.heading, 5f);
        assertTrue(m.ball.velY > 20f);
        assertTrue(a.arrow == null);
        GameHarness.Condition live = new GameHarness.Condition() {
            public boolean holds() {
                return m.state == -1 && m.running;
            }
        };
        GameHarness.waitFor(live, 5000);
        // the free kick straight into the goal (its flight cut short: the taker's ball just in
        // front of the line, untouched): no goal, a goal kick for the defenders
        int goals = a.stats.goals;
        kick(taker, 0f, -3900f * dir, 0f, -60f * dir);
        assertEquals(6, m.state);
        assertEquals(3, d.situation);
        assertSame(d.lineup[0], d.taker);
        assertEquals(-3470f * dir, m.ballY, 0f);
        assertEquals(goals, a.stats.goals);
        untilLive();
        // the next one touched by a team-mate before his shot: a goal
        for (int i = 0; i < 40 && m.state == -1; i++) {
            pass(d.lineup[6], d.lineup[10], d.direction, -2600f, -2000f);
        }
        assertEquals(3, m.state);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return a.arrow != null;
            }
        }, 10000);
        // lifted as before (the taker waits ten ticks before he takes a kick), so that no
        // team-mate takes it before the header
        GameState.rightPressed = true;
        GameHarness.frames(60);
        GameState.rightPressed = false;
        GameHarness.fire();
        GameHarness.waitFor(live, 5000);
        final Player mate = a.lineup[9];
        onGame(new Runnable() {
            public void run() {
                // the ball dropped at header height onto the mate: his header is the touch
                clearAround(0f, -2000f * dir);
                mate.posX = 0f;
                mate.posZ = -2000f * dir;
                m.ball.place(0f, -2000f * dir);
                m.ball.posY = 180f;
            }
        });
        GameHarness.frames(2);
        assertSame(mate, m.ball.lastTouch);
        kick(mate, 0f, -3900f * dir, 0f, -60f * dir);
        assertEquals(8, m.state);
        assertEquals(goals + 1, a.stats.goals);
    }

    @Test
    public void theKeeperTakingATeamMatesPassInHisHandsGivesTheOpponentsAnIndirectFreeKick() {
        kickOff(1, 4);
        final Team d = cpu();
        final float dir = d.direction;
        final Player k = d.lineup[0];
        onGame(new Runnable() {
            public void run() {
                k.posX = 200f;
                k.posZ = 3700f * dir;
            }
        });
        // a ground pass back to him from 400 in front
        kick(d.lineup[3], 200f, 3300f * dir, 0f, 25f * dir);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return m.state != -1;
            }
        }, 5000);
        assertEquals(3, m.state);
        assertSame(user(), m.ballTarget.team);
        // taken inside the area: the free kick is on the area's line in front of him
        assertEquals(200f, m.ballX, 100f);
        assertEquals(2690f * dir, m.ballY, 0f);
    }

    /** Everyone of d behind z = defLine (as seen by a), the forward at fwdZ, then the pass. */
    static void pass(final Player passer, final Player forward, final float dir, final float fwdZ, final float defLine) {
        onGame(new Runnable() {
            public void run() {
                Team a = passer.team;
                Team d = a.opponents;
                for (int i = 1; i < a.onFieldCount; i++) {
                    a.lineup[i].posZ = -500f * dir;
                }
                for (int i = 1; i < d.onFieldCount; i++) {
                    d.lineup[i].posZ = defLine * dir + (i == 1 ? 0f : 300f * dir);
                    d.lineup[i].posX = -2000f + 150f * i;
                }
                passer.posX = 0f;
                passer.posZ = -300f * dir;
                forward.posX = 800f;
                forward.posZ = fwdZ * dir;
                m.ball.owner = null;
                m.ball.gain(passer, false);
                passer.bodyAngle = Component.angleOf(forward.posX - passer.posX, forward.posZ - passer.posZ);
                if (a.controller != null) {
                    Player.selected = forward;
                }
                passer.passTarget = forward;
                passer.tryFire(0);
            }
        });
        GameHarness.frames(2);
    }

    @Test
    public void clashingKitsPutOneSideInItsAwayKit() {
        Front.start();
        Front.newSeason(1, 0);
        final RoundRobinSchedule view = Front.view();
        final int match = view.indexOfTeam(0, (byte) 0);
        final StrategyRecord home = GameScreen2.dataStore.teams[view.schedule[0][match][0]];
        final StrategyRecord away = GameScreen2.dataStore.teams[view.schedule[0][match][1]];
        onGame(new Runnable() {
            public void run() {
                // the same home kits; the away club's second kit far from it
                away.homeKit = home.homeKit;
                away.awayKit = ~home.homeKit & 0x3FFFFFFF;
            }
        });
        Front.up(Front.options().list.selectedIndex);
        GameState.firePressed = true;
        GameHarness.waitForScreen(3, 10000);
        GameState.firePressed = false;
        m = (MatchScreen) Component.canvas.screens[3];
        GameHarness.frames(5);
        assertEquals(0, m.teams[0].altKit);
        assertEquals(1, m.teams[1].altKit);
        int[][] pals = ((RleSprite) ResourceEntry.registry[0]).palettes;
        int[] homeKit = pals[2];
        int[] awayKit = pals[4];
        assertTrue(homeKit[19 + 2] != awayKit[19 + 2] || homeKit[24 + 2] != awayKit[24 + 2]);
        assertEquals(Player.colorWeights[57 + 5 * (away.awayKit >> 25 & 31) + 2], awayKit[19 + 2]);
    }
}
