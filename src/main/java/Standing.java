/**
 * One club's row of the league table.
 */
final class Standing {
    int position;
    int points, wins, losses;
    int goalsFor, goalsAgainst;

    /**
     * Larger is better: points, then goal difference, then goals scored.
     */
    int rankKey() {
        // Goal difference is offset by 128; ranks hold only while it stays in -128..127 and goals
        // in 0..255.
        return ((points * 256 + (goalsFor - goalsAgainst + 128)) << 8) + goalsFor;
    }
}
