package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The music player: one MIDI track at a time through MMAPI. Track t plays files[ids[t][0]].
 * Sound is never allowed to stop the game, so every media call is guarded: a track whose player
 * cannot be made stays silent.
 */
public class MenuScreen {

    private final String[] files;
    private final int[][] ids;
    private final Player[] players;

    private Player current;
    private boolean paused;
    private int volume = 100;

    /**
     * files: the MIDI resources; ids[t][0]: the file of track t; settings[t]: make track t's
     * player now instead of on its first play. The last argument is not used.
     */
    public MenuScreen(String[] files, int[][] ids, boolean[] settings, boolean flag) {
        this.files = files;
        this.ids = ids;
        players = new Player[files.length];
        // The loop is bounded by settings, so settings must not be longer than ids.
        for (int t = 0; t < settings.length; t++) {
            if (settings[t]) {
                // Making players up front moves the realize and prefetch delay out of the first
                // play.
                player(t);
            }
        }
    }

    /** Plays a track from its start; loops -1 repeats it forever. */
    public void play(int track, int loops) {
        // stop() also clears paused, so a resume after a new play does not restart the old track.
        stop();
        Player p = player(track);
        // current is set even when the player is null, so getState reports CLOSED and pause and
        // resume do nothing.
        current = p;
        if (p == null) {
            return;
        }
        try {
            // MMAPI rejects a loop count of 0 with IllegalArgumentException, so 0 plays the track
            // once.
            p.setLoopCount(loops == 0 ? 1 : loops);
            // A cached player keeps its position, so it is rewound to play from the beginning.
            p.setMediaTime(0);
        } catch (Throwable t) {
            // a player that cannot take these starts as it is
        }
        try {
            applyVolume(p);
            p.start();
        } catch (Throwable t) {
            System.out.println("music: " + t);
        }
    }

    public void stop() {
        paused = false;
        if (current != null) {
            try {
                current.stop();
            } catch (Throwable t) {
                // already stopped or closed
            }
        }
    }

    /** Stops the music where it is, for resume(). */
    public void pause() {
        // Only a playing track is paused, so resume never starts a track that had already ended on
        // its own.
        if (current != null && getState() == Player.STARTED) {
            try {
                current.stop();
                paused = true;
            } catch (Throwable t) {
                // leave it as it is
            }
        }
    }

    /** Goes on with music stopped by pause(). */
    public void resume() {
        if (paused && current != null) {
            paused = false;
            try {
                current.start();
            } catch (Throwable t) {
                // stays silent
            }
        }
    }

    /**
     * The MMAPI state of the last track asked for (Player.STARTED = 400 while it plays),
     * Player.CLOSED when there is none or it cannot be played.
     */
    public int getState() {
        if (current == null) {
            return Player.CLOSED;
        }
        try {
            return current.getState();
        } catch (Throwable t) {
            return Player.CLOSED;
        }
    }

    /** Volume 0..100, for the track playing now and the ones played later. */
    public void setVolume(int level) {
        volume = level;
        if (current != null) {
            applyVolume(current);
        }
    }

    private void applyVolume(Player p) {
        try {
            // MMAPI accepts the short name for controls in javax.microedition.media.control.
            VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
            if (vc != null) {
                vc.setLevel(volume);
            }
        } catch (Throwable t) {
            // no volume control: the track plays at its own level
        }
    }

    /** The prefetched player of a track, made on first use; null if it cannot be made. */
    private Player player(int track) {
        int f = ids[track][0];
        // Players are kept per file, so tracks that share a file share one player.
        if (players[f] == null) {
            try {
                InputStream in = getClass().getResourceAsStream(files[f]);
                Player p = Manager.createPlayer(in, "audio/midi");
                p.realize();
                p.prefetch();
                players[f] = p;
            } catch (Throwable t) {
                System.out.println("music " + files[f] + ": " + t);
            }
        }
        return players[f];
    }
}
