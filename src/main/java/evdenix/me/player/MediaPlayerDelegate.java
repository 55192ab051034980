/*
 * Abstract base that combines four MediaPlayer listener interfaces for one subclass to implement,
 * with no members of its own.
 */
package evdenix.me.player;

import android.media.MediaPlayer;

public abstract class MediaPlayerDelegate implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

}
