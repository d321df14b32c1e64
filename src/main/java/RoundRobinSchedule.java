/*
 * Loads a double round-robin league from a named stream and tracks its progress: standings per
 * team, goals per squad player, and the score of each match. set() must run first, because it
 * builds the schedule and allocates every array that the other methods fill. readFrom and writeTo
 * then store the mutable state, round counter, standings, player goals and scores, in the same
 * order. applyResults fills in the current round's scores and re-sorts the table. The get...Rows
 * methods turn this state into byte-string rows for display.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class RoundRobinSchedule extends SaveRecord
{
	
	
	SaveData owner;
	
	byte[]   title;
	byte[]   fixtures;
	int      roundSlots;
	int      matchesPerRound;
	/**
	 * Indexed by round, then match; the four bytes are home team, away team, home goals and away
	 * goals.
	 */
	byte[][][] schedule;
	/**
	 * Maps a table position to a team index; sortStandings keeps it ordered, and it starts as the
	 * identity.
	 */
	private byte[] tableOrder;
	
	
	int currentRound;
	int bonus;
	int penalty;
	Standing[] standings;
	private short[]  playerGoals;
	
	
	public RoundRobinSchedule( SaveData owner ) {this.owner = owner;}
	
	public final void set( String key, String value ) throws IOException
	{
		super.set( key, value );
		
		currentRound = 0;
		// Stream order is fixed: title, fixtures, then pivot * matchesPerRound pairs of home and
		// away bytes.
		DataInputStream in = new DataInputStream( openStream( name ) );
		
		title = readBytes( in );
		fixtures = readBytes( in );
		
		// A double round robin of n clubs takes 2 * (n - 1) rounds of n / 2 matches, for example
		// 8 clubs give 14 rounds of 4 matches.
		roundSlots = (owner.teamCount - 1) << 1;
		matchesPerRound = owner.teamCount >> 1;
		schedule = new byte[ roundSlots ][ matchesPerRound ][ 4 ];
		
		// The stream holds only the first half of the rounds. Each of those matches is copied to
		// round r + pivot with home and away swapped. With 8 clubs, pivot is 7, so round 0 is
		// mirrored into round 7.
		byte pivot = (byte)(roundSlots >> 1);
		
		for ( int r = 0; r < pivot; r++ )
		{
			for ( int m = 0; m < matchesPerRound; m++ )
			{
				schedule[ r ][ m ][ 0 ] = schedule[ r + pivot ][ m ][ 1 ] = in.readByte();
				schedule[ r ][ m ][ 1 ] = schedule[ r + pivot ][ m ][ 0 ] = in.readByte();
			}
		}
		
		tableOrder = new byte[ owner.teamCount ];
		standings = new Standing[ owner.teamCount ];
		
		// Team g starts at position g until the first sort.
		for ( byte g = 0; g < owner.teamCount; g++ )
		{
			standings[ g ] = new Standing();
			( standings[ g ] ).position = tableOrder[ g ] = g;
		}
		
		playerGoals = new short[ owner.squadSize ];
		in.close();
		System.gc();
	}
	
	/**
	 * Reads fields in exactly the order writeTo writes them, and relies on set() having allocated
	 * standings, playerGoals and schedule. Only the score bytes of the schedule are restored. The
	 * table order is then rebuilt from the loaded points.
	 */
	public final void readFrom( DataInputStream in ) throws IOException
	{
		currentRound = in.readByte();
		bonus = in.readByte();
		penalty = in.readByte();
		
		for ( int i = 0; i < owner.teamCount; i++ )
		{
			Standing s = standings[ i ];
			s.points = in.readByte();
			s.wins = in.readByte();
			s.losses = in.readByte();
			s.goalsFor = in.readShort();
			s.goalsAgainst = in.readShort();
		}
		
		for ( int i = 0; i < owner.squadSize; i++ )
		{
			playerGoals[ i ] = in.readShort();
		}
		
		for ( int r = 0; r < roundSlots; r++ )
		{
			for ( int m = 0; m < matchesPerRound; m++ )
			{
				schedule[ r ][ m ][ 2 ] = in.readByte();
				schedule[ r ][ m ][ 3 ] = in.readByte();
			}
		}
		
		sortStandings();
	}
	
	public final void writeTo( DataOutputStream out ) throws IOException
	{
		out.writeByte( currentRound );
		out.writeByte( bonus );
		out.writeByte( penalty );
		
		for ( int i = 0; i < owner.teamCount; i++ )
		{
			Standing s = standings[ i ];
			out.writeByte( s.points );
			out.writeByte( s.wins );
			out.writeByte( s.losses );
			out.writeShort( s.goalsFor );
			out.writeShort( s.goalsAgainst );
		}
		
		for ( int i = 0; i < owner.squadSize; i++ )
		{
			out.writeShort( playerGoals[ i ] );
		}
		
		for ( int r = 0; r < roundSlots; r++ )
		{
			for ( int m = 0; m < matchesPerRound; m++ )
			{
				// write(int) emits the low byte, the same as writeByte, so readByte reads it back.
				out.write( schedule[ r ][ m ][ 2 ] );
				out.write( schedule[ r ][ m ][ 3 ] );
			}
		}
	}
	
	/** Sorts the seat order descending by rank key and reassigns positions. */
	private void sortStandings()
	{
		// Selection sort: each pass moves the lowest key within 0..i to slot i, so the lowest keys
		// collect at the end. Among equal minima, the one found first, at the highest index, is
		// kept. The loop stops at 1, so slot 0 gets its position after the loop.
		for ( byte i = (byte)( owner.teamCount - 1); i > 0; i--)
		{
			byte minIdx = i;
			int minKey = ( standings[ tableOrder[ minIdx ] ]).rankKey();
			
			for ( byte j = (byte)( i - 1); j >= 0; j--)
			{
				int key;
				if ( ( key = ( standings[ tableOrder[ j ] ]).rankKey()) < minKey)
			{
				minIdx = j;
				minKey = key;
			}
			}
			
			byte swap = tableOrder[ i ];
			tableOrder[ i ] = tableOrder[ minIdx ];
			tableOrder[ minIdx ] = swap;
			
			( standings[ tableOrder[ i ] ]).position = i;
		}
		
		(standings[tableOrder[0]]).position = 0;
	}
	
    /**
     * Scores every match of currentRound without advancing currentRound. Matches without the
     * selected team are simulated, with both stat holders reused across matches. The selected
     * team's match takes its goals from the given models.
     */
    public final void applyResults(ListModel home, ListModel away)
    {
        ListModel homeStats = new ListModel();
        ListModel awayStats = new ListModel();
        Standing[] s = standings;
        byte[][] matches = schedule[currentRound];
        byte awayTeam;
        
        for (int m = 0; m < matchesPerRound; m++) {
            byte homeTeam = matches[m][0];
            awayTeam = matches[m][1];
            int selectedSide = -1;
            if (homeTeam == owner.selected) {
                selectedSide = 0;
            } else if (awayTeam == owner.selected) {
                selectedSide = 1;
            }
            int homeGoals;
            int awayGoals;
            if (selectedSide == -1) {
                MatchScreen.simulateGoals(homeTeam, awayTeam, homeStats, awayStats);
                homeGoals = homeStats.goals;
                awayGoals = awayStats.goals;
            } else {
                homeGoals = home.goals;
                awayGoals = away.goals;
                Vector vec = selectedSide == 0 ? home.goalEvents : away.goalEvents;
                // Goal events are stored in triples: the scorer's squad position, the minute, then an
                // own-goal flag.
                for (int i = 0; i < vec.size(); i += 3) {
                	boolean ownGoal = ((Boolean)vec.elementAt(i + 2)).booleanValue();
                    if (!ownGoal) {
                    	// The event's first value is a squad slot, mapped through the team's order
                    	// array to a playerGoals index; own goals credit nobody.
                    	playerGoals[owner.selectedTeam.order[((Integer)vec.elementAt(i)).intValue()]]++;
                    }
                }
            }   
            matches[m][2] = (byte)homeGoals;
            matches[m][3] = (byte)awayGoals;
            Standing homeStanding = s[homeTeam];
            Standing awayStanding = s[awayTeam];
            // A win is worth 3 points and a draw 1 each. For a 2-1 result the home side gets 3
            // points and a win, and the away side gets a loss. Goal totals are added whatever the
            // result.
            if (homeGoals > awayGoals) {
                homeStanding.points += 3;
                homeStanding.wins++;
                awayStanding.losses++;
            } else {
                if (homeGoals == awayGoals) {
                    homeStanding.points++;
                    awayStanding.points++;
                } else {
                    awayStanding.points += 3;
                    awayStanding.wins++;
                    homeStanding.losses++;
                }
            }
            homeStanding.goalsFor += homeGoals;
            homeStanding.goalsAgainst += awayGoals;
            awayStanding.goalsFor += awayGoals;
            awayStanding.goalsAgainst += homeGoals;
        }
        sortStandings();
    }
		
	/**
	 * Returns the index of the first match in the round involving team, or matchesPerRound if that
	 * team has no match in it.
	 */
	public final int indexOfTeam( int round, byte team )
	{
		byte[][] matches = schedule[ round ];
		int i;
		for ( i = 0; i < matchesPerRound && matches[ i ][ 0 ] != team && matches[ i ][ 1 ] != team; i++ )
		{
			
		}
		return i;
	}

	
	
	/**
	 * One row per round: the 1-based round number and the selected team's fixture as home name, a
	 * dash, then away name.
	 */
	public final byte[][][] getMatchList()
	{
		byte[][][] rows = new byte[ roundSlots ][ 2 ][];
		byte selected = (byte)owner.selected;
		
		for ( int r = 0; r < roundSlots; r++ )
		{
			int matchIndex = indexOfTeam( r, selected );
			rows[ r ][ 0 ] = toBytes( "" + (r + 1) );
			rows[ r ][ 1 ] = toBytes(
					toText( (owner.teams[ schedule[ r ][ matchIndex ][ 0 ] ]).name)
							+ " " + "-" + " "
							+ toText( (owner.teams[ schedule[ r ][ matchIndex ][ 1 ] ]).name) );
		}
		
		return rows;
	}
	
	public final byte[][][] getRoundRows( int round )
	{
		byte[][][]  rows    = new byte[ matchesPerRound ][2][];
		byte[][]    matches = schedule[ round ];
		
		for ( int i = 0; i < matchesPerRound; i++ )
		{
			rows[ i ][ 0 ] = (owner.teams[ matches[ i ][ 0 ] ]).name;
			rows[ i ][ 1 ] = (owner.teams[ matches[ i ][ 1 ] ]).name;
		}
		
		return rows;
	}
	

	/**
	 * Rows follow table order; the columns are position, name, points, played, wins, draws,
	 * losses, goals for and goals against. Played is currentRound for every team, and draws are
	 * derived from it. For example, round 10 with 6 wins and 1 loss gives 3 draws.
	 */
	public final byte[][][] getStandingsRows()
	{
		byte[][][] rows = new byte[ owner.teamCount ][ 9 ][];
		
		for ( int i = 0; i < owner.teamCount; i++ )
		{
			byte g = tableOrder[ i ];
			Standing s = standings[ g ];
			rows[ i ][1] = (owner.teams[ g ]).name;
			rows[ i ][0] = toBytes( "" + (i + 1) );
			rows[ i ][2] = toBytes( "" + s.points );
			rows[ i ][3] = toBytes( "" + currentRound );
			rows[ i ][4] = toBytes( "" + s.wins );
			rows[ i ][5] = toBytes( "" + (currentRound - s.wins - s.losses) );
			rows[ i ][6] = toBytes( "" + s.losses );
			rows[ i ][7] = toBytes( "" + s.goalsFor );
			rows[ i ][8] = toBytes( "" + s.goalsAgainst );
		}
		
		return rows;
	}
	

	/**
	 * Reads round currentRound - 1, so at least one round must have been played.
	 */
	public final byte[][][] getPreviousRoundRows()
	{
		byte[][][] rows = new byte[ matchesPerRound ][ 4 ][];
		byte[][]   matches = schedule[ currentRound - 1 ];
		
		for ( int m = 0; m < matchesPerRound; m++ )
		{
			rows[ m ][ 0 ] = (owner.teams[ matches[ m ][ 0 ] ]).name;
			rows[ m ][ 3 ] = (owner.teams[ matches[ m ][ 1 ] ]).name;
			rows[ m ][ 1 ] = toBytes( "" + matches[ m ][ 2 ] );
			rows[ m ][ 2 ] = toBytes( "" + matches[ m ][ 3 ] );
		}
		
		return rows;
	}
	

	/**
	 * Ranks the selected team's squad slots by goals, highest first, with the same selection-sort
	 * pattern as sortStandings. Goals are looked up through the team's order array, as in
	 * applyResults.
	 */
	public final byte[][][] getScorerRows()
	{
		int len = owner.squadSize;
		byte[][][] rows = new byte[ len ][ 5 ][];
		int[] order = new int[ len ];
		
		int i;
		for ( i = 0; i < len; i++ )
		{
			order[ i ] = i;
		}
		
		byte[] squadOrder = owner.selectedTeam.order;
		
		for ( i = len - 1; i > 0; i-- )
		{
			int maxIdx = i;
			short maxScore = playerGoals[ squadOrder[ order[ maxIdx ] ] ];
			
			for ( int j = i - 1; j >= 0; j-- )
			{
				short score;
				if ( ( score = playerGoals[ squadOrder[ order[ j ] ] ]) < maxScore )
				{
					maxIdx = j;
					maxScore = score;
				}
			}
			
			int swap = order[ i ];
			order[ i ] = order[ maxIdx ];
			order[ maxIdx ] = swap;
		}
		
		for ( i = 0; i < len; i++ )
		{
			FrameInfo entry = owner.selectedTeam.getPlayer( order[ i ] );
			rows[ i ][ 2 ] = entry.name;
			rows[ i ][ 0 ] = toBytes( "" + (i + 1) );
			rows[ i ][ 1 ] = toBytes( "" + entry.shirtNumber );
			rows[ i ][ 3 ] = toBytes( "" + playerGoals[ squadOrder[ order[ i ] ] ] );
			rows[ i ][ 4 ] = getText( 30 + entry.position );
		}
		
		return rows;
	}
}
