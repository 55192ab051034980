/*
 * Drives MusicService through its playback notification. A play broadcast starts the first song.
 * The test then fires the notification's Previous, Pause/Play and Next action intents, and after
 * each it checks the playback state, the song shown and the middle button's label. The first
 * notification is read from the service shadow; later ones come from NotificationManager under the
 * last foreground id. Each send is followed by idling the main looper so the intent is handled
 * before the asserts.
 */
package evdenix.me.player;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The playback notification: shown when playback starts, its buttons drive the service. */
@RunWith(RobolectricTestRunner.class)
public class MusicNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetSongs() throws Exception {
        Songs.forget();
    }

    @Test
    public void notificationShowsTheSongAndItsButtonsControlPlayback() throws Exception {
        // Two songs, Alpha by Ann and Beta by Bob. The notification shows the artist as its title
        // and the song as its text.
        Songs.install(new Object[]{1L, "Alpha", "Ann", 185000}, new Object[]{2L, "Beta", "Bob", 200000});
        MusicService music = Robolectric.buildService(MusicService.class).create().get();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // setPackage addresses the broadcast to this app's own package.
        app.sendBroadcast(new Intent(MusicIntentKey.ACTION_PLAY).setPackage(app.getPackageName()));
        idle();
        assertTrue(music.isPlaying());
        Notification shown = shadowOf(music).getLastForegroundNotification();
        assertEquals("Ann", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Alpha", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Arrays.asList("Previous", "Pause", "Next"), labels(shown));

        // Action index 2 is Next, so Beta should now play.
        shown.actions[2].actionIntent.send();
        idle();
        assertEquals("Beta", music.getLastMusicInfo().getTitle());
        assertTrue(music.isPlaying());
        Notification next = shadowOf(nm).getNotification(shadowOf(music).getLastForegroundNotificationId());
        assertEquals("Bob", next.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Beta", next.extras.getString(Notification.EXTRA_TEXT));

        // While playing, index 1 is Pause. After the pause, the rebuilt notification shows Play in
        // its place.
        next.actions[1].actionIntent.send();
        idle();
        assertFalse(music.isPlaying());
        // After a pause the button offers Play, which resumes the song, and then Pause again.
        Notification paused = shadowOf(nm).getNotification(shadowOf(music).getLastForegroundNotificationId());
        assertEquals(Arrays.asList("Previous", "Play", "Next"), labels(paused));
        paused.actions[1].actionIntent.send();
        idle();
        assertTrue(music.isPlaying());
        assertEquals("Pause", shadowOf(nm).getNotification(shadowOf(music).getLastForegroundNotificationId()).actions[1].title.toString());
        // next was captured while the song was playing, so its middle action sends Pause again.
        // This leaves the service paused before Previous is pressed.
        next.actions[1].actionIntent.send();
        idle();

        // Previous while paused moves back to Alpha without starting it, so the middle button
        // still reads Play.
        next.actions[0].actionIntent.send();
        idle();
        Notification prev = shadowOf(nm).getNotification(shadowOf(music).getLastForegroundNotificationId());
        assertEquals("Alpha", prev.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Arrays.asList("Previous", "Play", "Next"), labels(prev));
        assertFalse(music.isPlaying());

        // Play on the paused Alpha resumes it.
        prev.actions[1].actionIntent.send();
        idle();
        assertTrue(music.isPlaying());
        assertEquals("Alpha", music.getLastMusicInfo().getTitle());
    }

    /**
     * Gathers the action titles in button order so a whole row of buttons can be compared in one
     * assert.
     */
    private static List<String> labels(Notification n) {
        String[] labels = new String[n.actions.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = n.actions[i].title.toString();
        }
        return Arrays.asList(labels);
    }

    /**
     * Runs everything queued on the main looper, including the broadcasts and intents just sent.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
