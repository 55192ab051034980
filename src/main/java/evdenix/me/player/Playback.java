package evdenix.me.player;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one song at a time from its file with a MediaPlayer and reports its state to the
 * service. States follow PlaybackStateCompat: 0 none, 1 stopped, 2 paused, 3 playing. A song
 * counts as playing from the play call on, also while its file is being prepared.
 */
public class Playback {

    public static final int STATE_NONE = 0;
    public static final int STATE_STOPPED = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_PLAYING = 3;

    private static final String TAG = LogHelper.makeLogTag(Playback.class);

    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private MusicInfo currentMusic;
    // Where the stream starts once prepared, and the position kept while no player is prepared.
    private int currentPosition;
    private int state = STATE_NONE;
    private Callback callback;

    /**
     * The player needs nothing from the service; the service only owns this object.
     */
    public Playback(MusicService service) {
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public int getCurrentStreamPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : currentPosition;
    }

    public void setCurrentStreamPosition(int pos) {
        currentPosition = pos;
        if (prepared) {
            mediaPlayer.seekTo(pos);
        }
    }

    public void seekTo(int pos) {
        setCurrentStreamPosition(pos);
    }

    /**
     * Starts the song from its beginning, or resumes it when it is the song already loaded. A
     * null song does nothing.
     */
    public void play(MusicInfo musicInfo) {
        if (musicInfo == null) {
            return;
        }
        boolean sameSong = musicInfo.equals(currentMusic);
        if (sameSong && mediaPlayer != null) {
            if (prepared && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
            setState(STATE_PLAYING);
            return;
        }
        if (!sameSong) {
            currentMusic = musicInfo;
            currentPosition = 0;
        }
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(playerListener);
        mediaPlayer.setOnCompletionListener(playerListener);
        mediaPlayer.setOnErrorListener(playerListener);
        mediaPlayer.setOnSeekCompleteListener(playerListener);
        try {
            mediaPlayer.setDataSource(musicInfo.getPath());
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            LogHelper.w(TAG, "Cannot open ", musicInfo.getPath(), ": ", e);
            fail("Cannot play " + musicInfo.getTitle());
            return;
        }
        setState(STATE_PLAYING);
    }

    public void pause() {
        if (state != STATE_PLAYING) {
            return;
        }
        if (prepared) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            currentPosition = mediaPlayer.getCurrentPosition();
        }
        setState(STATE_PAUSED);
    }

    /**
     * Releases the player and keeps the song and its position, so play resumes from there.
     */
    public void stop(boolean notifyListeners) {
        currentPosition = getCurrentStreamPosition();
        releasePlayer();
        state = STATE_STOPPED;
        if (notifyListeners && callback != null) {
            callback.onPlaybackStatusChanged(state);
        }
    }

    private void setState(int state) {
        this.state = state;
        if (callback != null) {
            callback.onPlaybackStatusChanged(state);
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    private void fail(String error) {
        releasePlayer();
        setState(STATE_STOPPED);
        if (callback != null) {
            callback.onError(error);
        }
    }

    private final MediaPlayerDelegate playerListener = new MediaPlayerDelegate() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (mp != mediaPlayer) {
                return;
            }
            prepared = true;
            if (currentPosition > 0) {
                mp.seekTo(currentPosition);
            }
            // A pause during preparation leaves the song loaded but not started.
            if (state == STATE_PLAYING) {
                mp.start();
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            currentPosition = 0;
            // The state is still playing here, so the service can go on to the next song.
            if (callback != null) {
                callback.onCompletion();
            }
            // Nothing new was started: the finished song stays loaded, stopped at its end.
            if (mp == mediaPlayer && !mp.isPlaying() && state == STATE_PLAYING) {
                setState(STATE_STOPPED);
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            LogHelper.w(TAG, "MediaPlayer error ", what, " (", extra, ")");
            if (mp != mediaPlayer) {
                return true;
            }
            fail("MediaPlayer error " + what + " (" + extra + ")");
            return true;
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // Seeks need no follow-up: a started player goes on playing from the new position.
        }
    };

    public interface Callback {
        /**
         * The song played to its end.
         */
        void onCompletion();

        /**
         * One of the four state values.
         */
        void onPlaybackStatusChanged(int state);

        void onError(String error);
    }
}
