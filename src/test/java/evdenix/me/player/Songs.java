package evdenix.me.player;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Test fixture: the device's songs, served as MediaStore rows by a provider for authority "media",
 * each with a file the MediaPlayer shadow can play. Songs are given as {id, title, artist, duration}.
 */
public final class Songs extends ContentProvider {
    private static final List<Object[]> rows = new ArrayList<>();

    /** Forgets the loader's static songs and resolver, then serves the given songs. */
    public static void install(Object[]... songs) throws Exception {
        forget();
        rows.clear();
        Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
        for (Object[] song : songs) {
            add(song);
        }
    }

    /** Clears the loader's static state, which outlives a test, so the next one starts without songs. */
    public static void forget() throws Exception {
        for (String name : new String[]{"musicLoader", "contentResolver"}) {
            Field f = MusicLoader.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        for (String name : new String[]{"musicList", "shuffleList"}) {
            Field f = MusicLoader.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, new ArrayList<MusicInfo>());
        }
    }

    /** One more song on the device. */
    public static void add(Object... song) {
        rows.add(song);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path(song)),
                new ShadowMediaPlayer.MediaInfo((Integer) song[3], 0));
    }

    public static String path(Object[] song) {
        return "/sdcard/Music/" + song[1] + ".mp3";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] song : rows) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case "_id": row[i] = song[0]; break;
                    case "title": row[i] = song[1]; break;
                    case "_display_name": row[i] = song[1] + ".mp3"; break;
                    case "artist": row[i] = song[2]; break;
                    case "duration": row[i] = song[3]; break;
                    case "_data": row[i] = path(song); break;
                    case "_size": row[i] = 1000L; break;
                    default: row[i] = null;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
