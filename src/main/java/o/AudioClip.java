package o;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Handler;

import java.io.IOException;
import java.util.List;
import app.Logger4;

/**
 * Helper class that plays a simple audio clip, or a list of clips one after another,
 * using the sound player settings.
 */
public class AudioClip implements OnCompletionListener, OnErrorListener {

    /**
     * Link to player that will handle whole process.
     */
    private MediaPlayer player;

    /**
     * Playlist with other clips that will be played automatically.
     */
    private List<Uri> playlist;

    /**
     * Helper that handles right AudioFocus work.
     */
    private AudioFocusHelper afc;

    /**
     * When playing clip, flag indicating if clip should be playing again once
     * finished.
     */
    private boolean looping;

    /**
     * Delay between loops in milliseconds.
     */
    private long loopDelayMs;

    /**
     * Handler that is used to control delayed looping.
     */
    private Handler handler;

    /**
     * Remaining repeats of the current clip.
     */
    private int repeatCount = 0;

    /**
     * Constructor, for input parameters, where we want to link source with clip.
     *
     * @param sourceUri     audio source
     */
    public AudioClip(Uri sourceUri) {
        // After an IOException player is null, and every later play call only logs and returns.
        try {
            // prepare default values
            initPlayer();

            // set data and prepare player
            player.setDataSource(AppContext.get(), sourceUri);
            player.prepare();

        } catch (IOException e) {
            Logger4.e(e, "AudioClip(" + sourceUri + ")");
            player.release();
            player = null;
        }
    }

    /**
     * Constructor to play audio clips in row, one by one.
     *
     * @param sources initial audio resources
     */
    public AudioClip(List<Uri> sources) {
        // An empty list leaves player null; a null list throws before this check can log.
        if (sources.size() == 0) {
            Logger4.e(null, "AudioClip(" + sources + "), invalid parameters");
            return;
        }

        // playlist keeps the caller's list itself: the first entry is removed here, the rest are
        // consumed on completion and cleared on release.
        try {
            // prepare default values
            initPlayer();

            // set playlist
            playlist = sources;

            // set first datasource and complete preparation
            player.setDataSource(AppContext.get(), playlist.remove(0));
            player.prepare();

        } catch (IOException e) {
            Logger4.e(e, "AudioClip(" + sources + ")");
            player.release();
            player = null;
        }
    }

    /**
     * Initialize player.
     */
    private void initPlayer() {
        looping = false;
        // Defaults are no looping and a 1000 ms delay. With handler null, a loop restarts
        // immediately.
        loopDelayMs = 1000L;
        handler = null;

        player = new MediaPlayer();
        player.setAudioStreamType(SoundPlayer.settings.getStreamType());
        player.setVolume(1.0f, 1.0f);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        // reset() leaves the player idle so setDataSource can follow.
        player.reset();
    }

    /**
     * Play audio clip once.
     */
    public void play() {
        synchronized (this) {
            play(1);
        }
    }

    /**
     * Play audio clip in repeated mode.
     *
     * @param repeats number of plays in row
     */
    public void play(int repeats) {
        // check if we are not already playing
        if (isPlaying()) {
            // A call while playing is ignored and repeatCount is kept. Otherwise repeats counts
            // total plays: 3 gives repeatCount 2, and 0 or less still plays once.
            return;
        }

        // define repeats
        repeatCount = repeats - 1;

        // start playback
        startPlayback();
    }

    /**
     * Start playback from player's current position.
     */
    private void startPlayback() {
        synchronized (this) {
            if (player == null) {
                Logger4.e(null, "nowPlay(), player not initialized!");
                return;
            }

            // check if we should play sound
            if (!SoundPlayer.settings.isPlaybackEnabled()) {
                // Disabled playback releases the player, so this clip cannot be played again.
                release();
                return;
            }

            // request AudioFocus
            afc = AudioFocusHelper.Companion.request();
            // Without AudioFocus the clip is released rather than played over other audio.
            if (!afc.isGranted()) {
                Logger4.e(null, "playerPlay(), unable to obtain AudioFocus");
                release();
                return;
            }

            // start playback
            startPlayer();
        }
    }

    /**
     * Handles looping, repeats and the next playlist item once a clip finishes.
     *
     * @param mp link to player that is used
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // stop current player
        stopIfPlaying();

        // Priority order is looping first, then remaining repeats, then the next playlist entry,
        // then release.
        try {
            // check for looping
            if (looping) {
                if (loopDelayMs > 0 && handler != null) {
                    // The delayed restart runs later on the handler's thread, outside this
                    // object's lock.
                    handler.postDelayed(() -> AudioClip.this.startPlayer(), loopDelayMs);
                } else {
                    startPlayer();
                }

                return;
            }

            // handle repeats counter
            if (repeatCount > 0) {
                repeatCount--;
                startPlayer();
                return;
            }

            // check for any subsequent audio file
            if (playlist != null && playlist.size() > 0) {
                // A used player must be reset before it accepts a new data source.
                player.reset();

                // set next file to be played
                player.setDataSource(AppContext.get(), playlist.remove(0));
                player.prepare();
                startPlayer();
                return;
            }

        } catch (Exception e) {
            // Any failure while switching clips falls through to release().
            Logger4.e(e, "onCompletion(" + mp + ")");
        }

        // end player and clear data
        release();
    }

    /**
     * Method that logs errors that occur during playback.
     *
     * @param mp    link to player that is used
     * @param what  code definition about error type
     * @param extra  more detailed information about error
     * @return      always <code>false</code>, so the completion listener is called afterwards
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // create and decode error
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Logger4.e(null, "MEDIA ERROR UNKNOWN " + extra);
                break;

            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Logger4.e(null, "MEDIA ERROR SERVER DIED " + extra);
                break;

            case 200: // MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK
                Logger4.e(null, "MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK " + extra);
                break;

            default:
                Logger4.e(null, "MEDIA ERROR UNDEFINED " + what + ", extra: " + extra);
                break;
        }

        // this will execute onCompletion() method
        return false;
    }

    // *********************************************
    // **************** INTERNAL *******************
    // *********************************************

    /**
     * Check if player is currently playing.
     *
     * @return {@code true} if is playing
     */
    private boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Start player playback, only if is necessary.
     */
    private void startPlayer() {
        if (player != null) {
            if (!isPlaying()) {
                player.start();
            }
        }
    }

    /**
     * Stop player if is playing.
     */
    private void stopIfPlaying() {
        if (isPlaying()) {
            player.stop();
        }
    }

    /**
     * Stop and release the player, give up AudioFocus and clear the playlist.
     */
    private void release() {
        // stop playing (if necessary) and release player
        stopIfPlaying();
        if (player != null) {
            player.release();
        }
        // Nulled unconditionally, so a second release finds no player and the playlist already
        // gone.
        player = null;

        // give up on AudioFocus
        if (afc != null) {
            afc.abandon();
        }

        // clear possible rest of playlist
        if (playlist != null) {
            playlist.clear();
            playlist = null;
        }
    }

    /**
     * Static method that properly destroy particular {@link AudioClip}.
     *
     * @param audioClip audio clip to be destroyed
     */
    public static void destroy(AudioClip audioClip) {
        // release player internally
        if (audioClip != null) {
            try {
                // Exceptions are logged and not thrown, and a null clip is ignored.
                audioClip.release();
            } catch (Exception e) {
                Logger4.e(e, "destroy()");
            }
        }
    }
}
