import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * Football on the pitch as a user meets it: the highlighted player under the keys, the computer
 * players of both sides, the keepers, training.
 */
public class MatchPlayTest {

    @After
    public void leaveTheMatch() {
        MatchRulesTest.leave();
    }

    static void onGame(Runnable r) {
        GameHarness.onGameThreadPause(r);
    }

    @Test
    public void theKeysRunTheHighlightedPlayerFirePassesAndControlGoesWithTheBall() {
        final MatchScreen m = MatchRulesTest.kickOff(1, 2);
        final Team u = m.userTeam;
        // the line-up follows the squad order: the keeper first, then the outfielders
        for (int i = 0; i < 11; i++) {
            assertSame(u.club.getPlayer(i), u.lineup[i].profile);
        }
        assertEquals(Player.class, u.lineup[0].getClass());
        assertEquals(EnemyController.class, u.lineup[10].getClass());
        final Player p = u.lineup[6];
        final Player q = u.lineup[7];
        onGame(new Runnable() {
            public void run() {
                Team o = u.opponents;
                for (int i = 0; i < o.onFieldCount; i++) {
                    o.lineup[i].posX = -2300f;
                }
                p.posX = 0f;
                p.posZ = 0f;
                m.ball.owner = null;
                m.ball.gain(p, false);
            }
        });
        GameHarness.frames(2);
        assertSame(p, Player.selected);
        // right on the screen is +x and -z on the pitch
        GameState.rightPressed = true;
        GameHarness.frames(15);
        GameState.rightPressed = false;
        assertSame(p, m.ball.owner);
        assertTrue(p.posX > 100f);
        assertTrue(p.posZ < -100f);
        assertEquals(45f, p.bodyAngle, 5f);
        // fire passes to the team-mate he faces, who then has the control
        onGame(new Runnable() {
            public void run() {
                for (int i = 1; i < u.onFieldCount; i++) {
                    u.lineup[i].posX = -2000f;
                    u.opponents.lineup[i].posX = -2300f;
                }
                // the passer in his own half: no offside call (a 40% chance) takes the ball
                p.posX = 0f;
                p.posZ = 200f * u.direction;
                // the ball at his feet, where the pass is aimed from
                m.ball.posX = p.posX;
                m.ball.posZ = p.posZ;
                q.posX = p.posX + 350f;
                q.posZ = p.posZ - 350f;
                q.velX = q.velZ = 0f;
            }
        });
        GameHarness.fire();
        assertSame(p, m.ball.lastTouch);
        assertSame(q, m.ball.passReceiver);
        assertSame(q, Player.selected);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return m.ball.owner == q;
            }
        }, 5000);
        // up runs him toward -x, -z
        float x = q.posX, z = q.posZ;
        GameState.upPressed = true;
        GameHarness.frames(10);
        GameState.upPressed = false;
        assertTrue(q.posX < x - 50f && q.posZ < z - 50f);
    }

    @Test
    public void withoutTheBallFireTacklesAndTheNearestMateTakesOver() {
        final MatchScreen m = MatchRulesTest.kickOff(2, 1);
        final Team u = m.userTeam;
        final Player o = u.opponents.lineup[8];
        final Player[] tackler = new Player[1];
        // the tackle lands: he wins the ball or knocks it off the carrier, or he is penalised;
        // set up again when the computer's carrier lets the ball go before the tackle lands
        for (int attempt = 0; attempt == 0 || m.state != 2 && o.stunTimer == 0; attempt++) {
            assertTrue("the carrier always let the ball go first", attempt < 5);
            MatchRulesTest.untilLive();
            onGame(new Runnable() {
                public void run() {
                    // the carrier faces the goal he attacks; the tackler stands in his way, 30 from
                    // the ball, and nobody else is near it (the highlight goes to the team-mate nearest it)
                    float dir = o.team.direction;
                    Player p = tackler[0] = Player.selected;
                    MatchRulesTest.clearAround(0f, 0f);
                    p.posX = 0f;
                    p.posZ = -70f * dir;
                    p.velX = p.velZ = 0f;
                    o.posX = 0f;
                    o.posZ = 0f;
                    o.bodyAngle = dir > 0f ? 90f : 270f;
                    m.ball.owner = null;
                    m.ball.gain(o, false);
                }
            });
            GameHarness.press("firePressed");
            GameHarness.waitFor(new GameHarness.Condition() {
                public boolean holds() {
                    return m.ball.lastTouch == tackler[0] || m.state == 2 || tackler[0].phase == 0;
                }
            }, 3000);
        }
        final Player p = tackler[0];
        if (m.state == 2) {
            assertSame(p, m.offender);
            assertSame(o, m.ballTarget);
        } else {
            assertSame(p, m.ball.lastTouch);
            assertTrue("the carrier stumbles", o.stunTimer > 0);
        }
        MatchRulesTest.untilLive();
        // the ball loose far away: the team-mate nearest to it is highlighted
        final Player q = u.lineup[9];
        onGame(new Runnable() {
            public void run() {
                Ball b = m.ball;
                p.posX = -2000f;
                q.posX = 1500f;
                q.posZ = 1000f;
                b.owner = null;
                b.place(1500f, 1300f);
                b.inPlay = true;
            }
        });
        GameHarness.frames(3);
        assertSame(q, Player.selected);
    }

    @Test
    public void computerPlayersOfBothSidesChasePassDribbleAndShoot() {
        final MatchScreen m = MatchRulesTest.kickOff(3, 4);
        // both sides to the computer
        onGame(new Runnable() {
            public void run() {
                m.userTeam.controller = null;
                m.userTeam.userControlled = false;
                Player.selected = null;
            }
        });
        int[] passes = new int[2];
        int[] gains = new int[2];
        Player last = null;
        float dribble = 0f;
        for (int i = 0; i < 1500; i += 2) {
            GameHarness.frames(2);
            Ball b = m.ball;
            Player t = b.lastTouch;
            if (t != null && t != last) {
                if (last != null && last.team == t.team) {
                    passes[t.team.index]++;
                } else {
                    gains[t.team.index]++;
                }
                last = t;
            }
            Player o = b.owner;
            if (o != null && o.mode == 1 && o.speed > 5f) {
                dribble += o.speed;
            }
            if (m.state != -1 && m.state != 8) {
                GameHarness.frames(40);
            }
            if (passes[0] > 0 && passes[1] > 0 && gains[0] > 1 && gains[1] > 1 && dribble > 300f
                    && m.teams[0].stats.shots + m.teams[1].stats.shots > 0) {
                break;
            }
        }
        int shots = m.teams[0].stats.shots + m.teams[1].stats.shots;
        String s = "passes " + passes[0] + "/" + passes[1] + " gains " + gains[0] + "/" + gains[1] + " shots " + shots;
        assertTrue(s, passes[0] > 0 && passes[1] > 0);
        assertTrue(s, gains[0] > 1 && gains[1] > 1);
        assertTrue(s, shots > 0);
        assertTrue(s, dribble > 300f);
    }

    @Test
    public void theKeeperCatchesAShotHoldsItAndClearsIt() {
        final MatchScreen m = MatchRulesTest.kickOff(4, 0);
        final Team d = m.teams[1];
        final Team a = m.teams[0];
        final Player k = d.lineup[0];
        onGame(new Runnable() {
            public void run() {
                // team 1 defends -z; a shot from 1000 out straight at the keeper
                Ball b = m.ball;
                Player s = a.lineup[10];
                for (int i = 1; i < d.onFieldCount; i++) {
                    d.lineup[i].posX = 2200f;
                }
                k.posX = 0f;
                k.posZ = -3866f;
                s.posX = 0f;
                s.posZ = -2950f;
                b.place(0f, -3000f);
                b.kick(s, 0f, 2f, -39f, 0, null);
                b.shot = true;
            }
        });
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return m.ball.owner == k;
            }
        }, 5000);
        assertEquals(2, k.mode);
        assertEquals(1, a.stats.shotsOnTarget);
        assertTrue(k.isProtected());
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return m.ball.owner != k;
            }
        }, 10000);
        assertSame(k, m.ball.lastTouch);
        assertTrue(m.ball.velZ > 5f);
    }

    @Test
    public void trainingPlaysWithOneTeamAndStartsAgainWhenTheBallGoesOut() {
        final MatchScreen m = GameHarness.startTraining(1, 4);
        GameHarness.frames(5);
        assertEquals(33, m.phase);
        assertEquals(1, m.teams.length);
        final Team t = m.teams[0];
        assertSame(GameScreen2.dataStore.teams[4], t.club);
        assertEquals(19, t.situation);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return m.state == -1 && m.running;
            }
        }, 10000);
        GameHarness.frames(60);
        assertNotNull(m.ball.lastTouch);
        onGame(new Runnable() {
            public void run() {
                Ball b = m.ball;
                b.owner = null;
                b.place(2430f, -1000f);
                b.kick(t.lineup[5], 40f, 0f, 0f, 0, null);
            }
        });
        GameHarness.frames(3);
        assertEquals(9, m.state);
        assertTrue(m.ball.inPlay);
        assertNotNull(m.ball.owner);
        assertEquals(2, m.ball.owner.row);
        assertEquals(0f, m.ball.posX, 60f);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return m.state == -1;
            }
        }, 10000);
        // the pause menu's Quit (the first entry shown is Resume) leads back to the main menu
        GameState.softKey1Pressed = true;
        GameHarness.frames(3);
        GameState.softKey1Pressed = false;
        GameHarness.frames(3);
        assertEquals(2, m.tactics.selectedIndex);
        Front.down(1);
        GameHarness.fire();
        GameHarness.waitForScreen(2, 5000);
        Front.waitForPage(OptionsScreen.PAGE_MAIN);
    }
}
