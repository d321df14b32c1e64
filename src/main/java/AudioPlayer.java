/*
 * Plays a fixed list of named MIDI tracks through MMAPI, keeping a lazily created Player and
 * VolumeControl per track in parallel arrays indexed by track number. play stops the current track
 * and builds a Player when the slot is empty. It then realizes and prefetches the Player, applies
 * the stored volume and loop count, and starts it. stopTrack releases the Player it stops, so
 * every play of a track builds a fresh one. currentTrack and loopCount are recorded even while
 * disabled, so toggleEnabled can resume later. scheduleEvent only queues (time, track, loops)
 * triples in pendingEvents, which stopAll clears.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class AudioPlayer extends Component {

    VolumeControl[] volumeControls;
    int trackCount;
    private int mediaType;
    int loopCount;
    Vector pendingEvents;
    /**
     * players and volumeControls are parallel per-track slots; a null entry means the track has no
     * live Player, and trackCount bounds every index check against them.
     */
    Player[] players;
    public boolean enabled;
    private int volume;
    /**
     * -1 means nothing has been played yet; stopTrack and releasePlayer ignore out-of-range
     * indices, so passing -1 to them does nothing.
     */
    int currentTrack;
    /**
     * Static, so the 200 ms debounce in play spans all AudioPlayer instances; it only moves after
     * a start that did not throw.
     */
    private static long lastPlayTime;

    public AudioPlayer() {
        currentTrack = -1;
        pendingEvents = new Vector();
        volume = 0;
        enabled = true;
        mediaType = -1;
    }

    /**
     * Deallocate and close are guarded separately so close still runs when deallocate fails;
     * clearing both slots makes play build a new Player next time.
     */
    private void releasePlayer(int i) {
        if (i >= 0 && i < trackCount && players[i] != null) {
            try {
                players[i].deallocate();
                Thread.yield();
            } catch (Exception e) {
            }
            try {
                players[i].close();
                Thread.yield();
            } catch (Exception e) {
            }
            players[i] = null;
            volumeControls[i] = null;
        }
    }

    public final void play(int track, int loops) {
        // While disabled, or for a track outside 0..trackCount-1, nothing plays but the request is
        // remembered so toggleEnabled can replay it.
        if (!enabled || track < 0 || track >= trackCount) {
            currentTrack = track;
            loopCount = loops;
        } else {
            if (loops == 0) {
                // MMAPI rejects a loop count of 0 and treats -1 as endless looping, so 0 is mapped
                // to -1.
                loops = -1;
            }
            // Calls within 200 ms of the last successful start are dropped entirely, leaving
            // currentTrack and loopCount unchanged.
            if (System.currentTimeMillis() - lastPlayTime < 200L) {
                return;
            }
            stopTrack(currentTrack);
            if (currentTrack != track) {
                releasePlayer(currentTrack);
            }
            try {
                if (track >= 0 && track < trackCount && trackNames[track] != null) {
                    String ext = trackNames[track].toLowerCase().substring(trackNames[track].lastIndexOf(46) + 1);
                    mediaType = -1;
                    if (ext.compareTo("mid") == 0 || ext.compareTo("midi") == 0) {
                        mediaType = 1;
                    }
                    // Players are built only for empty slots, and the switch creates one only for
                    // mediaType 1.
                    if (players[track] == null) {
                        String[] mimeTypes = {"x-wav", "midi", "mpeg", "amr", "gen"};
                        String mimeType = "audio/" + mimeTypes[mediaType];
                        InputStream is = openStream(trackNames[track]);
                        switch (mediaType) {
                            case 1:
                                players[track] = Manager.createPlayer(is, mimeType);
                                break;
                        }
                    }
                }
            } catch (Exception e) {
            }
            int state = 0;
            try {
                // If getState throws, for example on an empty slot, state stays 0, which matches
                // neither case below, so realizing and prefetching are skipped.
                state = players[track].getState();
            } catch (Exception e) {
            }
            prepare:
            switch (mediaType) {
                case 0:
                case 1:
                    switch (state) {
                        // An unrealized Player is realized and polled with Thread.yield until
                        // REALIZED; only on this path is its VolumeControl fetched and set to the
                        // stored volume.
                        case Player.UNREALIZED:
                            try {
                                players[track].realize();
                                while (players[track].getState() != Player.REALIZED) {
                                    Thread.yield();
                                }
                            } catch (Exception e) {
                            }
                            try {
                                if (volumeControls[track] == null) {
                                    volumeControls[track] = (VolumeControl) players[track].getControl("VolumeControl");
                                }
                                volumeControls[track].setLevel(volume);
                            } catch (Exception e) {
                            }
                            break;
                        case Player.REALIZED:
                            break;
                        default:
                            // Already prefetched or in another state: skip prefetching.
                            break prepare;
                    }
                    try {
                        players[track].prefetch();
                        while (players[track].getState() != Player.PREFETCHED) {
                            Thread.yield();
                        }
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
            try {
                if (mediaType != 4) {
                    players[track].setLoopCount(loops);
                }
            } catch (Exception e) {
            }
            switch (mediaType) {
                case 1:
                    try {
                        players[track].setMediaTime(-1L);
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
            try {
                players[track].start();
                Thread.yield();
                lastPlayTime = System.currentTimeMillis();
            } catch (Exception e) {
            }
            currentTrack = track;
            loopCount = loops;
        }
    }

    final void stopTrack(int track) {
        try {
            if (enabled && track >= 0 && track < trackCount && players[track] != null) {
                players[track].stop();
                Thread.yield();
                releasePlayer(track);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clamps to 0..100 (150 becomes 100, -5 becomes 0) and updates only the current track's
     * control; other tracks get the level when play realizes them.
     */
    public final void setVolume(int vol) {
        volume = vol;
        if (volume < 0) {
            volume = 0;
        }
        if (volume > 100) {
            volume = 100;
        }
        if (currentTrack >= 0 && currentTrack < trackCount && volumeControls[currentTrack] != null) {
            try {
                volumeControls[currentTrack].setLevel(volume);
                Thread.yield();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Event time is frameTicks plus delay, e.g. frameTicks 100 and delay 30 store 130;
     * out-of-range tracks are not queued.
     */
    public final void scheduleEvent(int track, int loops, int delay) {
        if (track >= 0 && track < trackCount) {
            // Events are stored flat as triples (time, track, loops), so readers must take three
            // elements at a time.
            pendingEvents.addElement(new Integer(frameTicks + delay));
            pendingEvents.addElement(new Integer(track));
            pendingEvents.addElement(new Integer(loops));
        }
    }

    public final void stopAll() {
        stopTrack(currentTrack);
        pendingEvents.removeAllElements();
    }

    public final void toggleEnabled() {
        if (enabled) {
            // Stop while still enabled, since stopTrack does nothing once disabled; on re-enable
            // the remembered track and loop count are played again.
            stopTrack(currentTrack);
        }
        enabled = !enabled;
        if (enabled) {
            play(currentTrack, loopCount);
        }
    }

    static final String[] trackNames = {"s0.mid", "s1.mid", "s2.mid", "s3.mid", "s4.mid", "s5.mid", "s6.mid", "s7.mid", "s8.mid", "s9.mid", "s10.mid"};

    public final void dispose() {
        stopAll();
        for (int i = 0; i < trackCount; i++) {
            releasePlayer(i);
        }
        players = null;
        volumeControls = null;
    }
}
