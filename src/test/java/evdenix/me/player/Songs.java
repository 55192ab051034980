package evdenix.me.player;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Test fixture: the device's songs, served as MediaStore rows by a provider for authority "media"
 * from an SQLite table, each with a file the MediaPlayer shadow can play. Songs are given as
 * {id, title, artist, duration} and are music; a fifth element 0 marks other audio (a ringtone).
 */
public final class Songs extends ContentProvider {
    private static SQLiteDatabase rows;
    /** The cursor of the last query. */
    public static Cursor last;

    /** Forgets the loader's static songs and resolver, then serves the given songs. */
    public static void install(Object[]... songs) throws Exception {
        forget();
        rows = SQLiteDatabase.create(null);
        rows.execSQL("create table audio (_id integer, title text, _display_name text, _data text, album text,"
                + " artist text, duration integer, _size integer, mime_type text, bucket_display_name text, is_music integer)");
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
        rows.execSQL("insert into audio values (?, ?, ?, ?, null, ?, ?, 1000, 'audio/mpeg', 'Music', ?)", new Object[]{
                song[0], song[1], song[1] + ".mp3", path(song), song[2], song[3], song.length > 4 ? song[4] : 1});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path(song)),
                new ShadowMediaPlayer.MediaInfo((Integer) song[3], 0));
    }

    public static String path(Object[] song) {
        return "/sdcard/Music/" + song[1] + ".mp3";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        last = rows.query("audio", projection, selection, args, null, null, sortOrder);
        return last;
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
