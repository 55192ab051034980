/*
 * Tests MusicLoader's next and previous lookups over songs served by the Songs fixture. It covers
 * wrapping in list order, a shuffled order that visits each song once per round, leaving out
 * non-music rows, and an empty device. Each test installs its songs before it gets the loader. The
 * @After step clears the loader's static fields so that no test sees another's songs.
 */
package evdenix.me.player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Next and previous song in list and shuffled order, at the ends of the list and with no songs. */
@RunWith(RobolectricTestRunner.class)
public class MusicLoaderTest {

    /**
     * install first resets the loader's static fields (see Songs.forget), so getInstance runs only
     * after the new rows exist.
     */
    private static MusicLoader load(Object[]... songs) throws Exception {
        Songs.install(songs);
        return MusicLoader.getInstance(RuntimeEnvironment.getApplication().getContentResolver());
    }

    @After
    public void forgetSongs() throws Exception {
        Songs.forget();
    }

    @Test
    public void cycleOrderWrapsAtBothEnds() throws Exception {
        MusicLoader loader = load(new Object[]{1L, "A", "x", 1000}, new Object[]{2L, "B", "x", 1000},
                new Object[]{3L, "C", "x", 1000});
        List<MusicInfo> songs = loader.getMusicList();
        MusicInfo a = songs.get(0), b = songs.get(1), c = songs.get(2);
        // From null, next and previous both give the first song. From the last song, next wraps to
        // the first, and from the first, previous wraps to the last.
        assertEquals(a, loader.nextMusic(null, false));
        assertEquals(b, loader.nextMusic(a, false));
        assertEquals(a, loader.nextMusic(c, false));
        assertEquals(a, loader.prevMusic(null, false));
        assertEquals(a, loader.prevMusic(b, false));
        assertEquals(c, loader.prevMusic(a, false));
    }

    @Test
    public void shuffleOrderPlaysEverySongOnceARound() throws Exception {
        Object[][] rows = new Object[8][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new Object[]{(long) i + 1, "S" + i, "x", 1000};
        }
        MusicLoader loader = load(rows);
        // With eight songs, eight next steps from the first shuffled pick must visit eight
        // distinct songs and land back on the start. prevMusic must undo each of those steps.
        MusicInfo first = loader.nextMusic(null, true);
        Set<MusicInfo> heard = new HashSet<>();
        MusicInfo song = first;
        for (int i = 0; i < rows.length; i++) {
            heard.add(song);
            MusicInfo next = loader.nextMusic(song, true);
            assertEquals(song, loader.prevMusic(next, true));
            song = next;
        }
        assertEquals(rows.length, heard.size());
        assertEquals(first, song);
    }

    @Test
    public void onlyMusicIsListedAndTheSearchClosesItsCursor() throws Exception {
        // The second row has a fifth element of 0, which the fixture stores as is_music 0, so only
        // A is expected in the list.
        MusicLoader loader = load(new Object[]{1L, "A", "x", 1000}, new Object[]{2L, "Ring", "x", 1000, 0});
        assertEquals(1, loader.getMusicList().size());
        assertEquals("A", loader.getMusicList().get(0).getTitle());
        // Songs.last is the cursor from the fixture's most recent query, so this checks that the
        // loader closed it after reading.
        assertTrue(Songs.last.isClosed());
    }

    @Test
    public void noSongsGivesNoNextOrPrevious() throws Exception {
        MusicLoader loader = load();
        // A song with id 5 is not on the device. With no songs, every lookup must give null,
        // whether it starts from null or from this song and in either order.
        MusicInfo gone = new MusicInfo(5L, "gone");
        assertNull(loader.nextMusic(null, false));
        assertNull(loader.nextMusic(gone, true));
        assertNull(loader.prevMusic(null, true));
        assertNull(loader.prevMusic(gone, false));
    }
}
