/*
 * A process-wide singleton that reads music tracks from the MediaStore audio table into a static
 * list and keeps a shuffled copy of that list. The first getInstance call stores the
 * ContentResolver and runs one synchronous search with no callback. Later doMusicSearch calls add
 * new rows and rebuild the shuffled copy. nextMusic and prevMusic walk either list with
 * wrap-around, and findMusicInfoById scans the list by id. Every query uses the stored resolver,
 * so getInstance must succeed first.
 */
package evdenix.me.player;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class MusicLoader {
    private static final String TAG = "MusicLoader";

    /**
     * The instance and the resolver are static and set together, only once, in getInstance.
     */
    private static MusicLoader musicLoader;
    private static ContentResolver contentResolver;
    private Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    private String[] projection = {"_id",
            "title",
            "_display_name",
            "_data",
            "album",
            "artist",
            "duration",
            "_size"};

    /**
     * Keeps only MP3 or WMA files whose bucket is not named "audio" and that MediaStore flags as
     * music.
     */
    private String where = "mime_type" + " in ('audio/mpeg','audio/x-ms-wma') "
        + "and " + "bucket_display_name" + " <> 'audio' " + "and "
        + "is_music" + " > 0 ";

    private String sortOrder = "title";

    /**
     * Static and only ever appended to, so it holds every track found across all searches. The
     * contains check depends on MusicInfo's equals, which decides what counts as a duplicate.
     */
    private static List<MusicInfo> musicList = new ArrayList<MusicInfo>();

    /**
     * Replaced by a freshly shuffled copy of the whole musicList after each search that returns
     * rows; it is left unchanged when a search fails.
     */
    private static List<MusicInfo> shuffleList = new ArrayList<MusicInfo>();

    private MusicLoader() {
        super();
        doMusicSearch(null);
    }

    /**
     * On the first call, a null resolver returns null and creates nothing. Once an instance
     * exists, the argument is ignored and the first resolver stays in use.
     */
    public static MusicLoader getInstance(ContentResolver cr) {
        if (musicLoader == null) {
            if (cr == null) {
                return null;
            }
            contentResolver = cr;
            musicLoader = new MusicLoader();
        }
        return musicLoader;
    }

    /**
     * Calls back at most once. onFail runs if the query throws or returns no rows, and onFinish
     * runs after rows are merged. A failed search leaves both lists as they were. The cursor is
     * closed on both non-throwing paths.
     */
    public void doMusicSearch(final SearchCallback callback) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(contentUri,
                projection,
                where,
                null,
                sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFail();
            }
            return;
        }

        if (cursor != null && cursor.moveToFirst()) {
            // Column indexes are looked up once, before the loop, and reused for every row.
            int titleColumn = cursor.getColumnIndex("title");
            int displayColumn = cursor.getColumnIndex("_display_name");
            int albumColumn = cursor.getColumnIndex("album");
            int idColumn = cursor.getColumnIndex("_id");
            int durationColumn = cursor.getColumnIndex("duration");
            int sizeColumn = cursor.getColumnIndex("_size");
            int artistColumn = cursor.getColumnIndex("artist");
            int pathColumn = cursor.getColumnIndex("_data");
            do {

                String title = cursor.getString(titleColumn);
                String display = cursor.getString(displayColumn);
                String album = cursor.getString(albumColumn);
                long id = cursor.getLong(idColumn);
                int duration = cursor.getInt(durationColumn);
                long size = cursor.getLong(sizeColumn);
                String artist = cursor.getString(artistColumn);
                String path = cursor.getString(pathColumn);
                MusicInfo musicInfo = new MusicInfo(id, title);
                musicInfo.setDisplayName(display);
                musicInfo.setAlbum(album);
                musicInfo.setDuration(duration);
                musicInfo.setSize(size);
                musicInfo.setArtist(artist);
                musicInfo.setPath(path);
                if (!musicList.contains(musicInfo)) {
                    musicList.add(musicInfo);
                }
            } while (cursor.moveToNext());

            // Shuffling a copy leaves musicList in title order for cycle mode, while shuffle mode
            // walks this list instead.
            shuffleList = new ArrayList<MusicInfo>(musicList);
            Collections.shuffle(shuffleList);

            if (callback != null) {
                callback.onFinish();
            }
        } else {
            if (callback != null) {
                callback.onFail();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    public List<MusicInfo> getMusicList() {
        return musicList;
    }

    /**
     * Returns null when musicList is empty, even in shuffle mode. A null current track selects the
     * first entry of the chosen list.
     */
    public MusicInfo nextMusic(MusicInfo musicInfo, boolean isShuffle) {
        if (musicInfo == null) {
            if (CollectionUtils.isEmpty(musicList)) {
                return null;
            }
            return nextMusic(null, isShuffle ? shuffleList : musicList);
        }
        if (CollectionUtils.isEmpty(musicList)) {
            return null;
        }
        return nextMusic(musicInfo, isShuffle ? shuffleList : musicList);
    }

    /**
     * Wraps to the start. With 3 entries and current at index 2, nextIndex is 3, which is greater
     * than 2, so the result is index 0. If current is not in the list, indexOf gives -1, so the
     * result is also index 0.
     */
    private MusicInfo nextMusic(MusicInfo current, List<MusicInfo> list) {
        MusicInfo reslut;
        if (current == null) {
            reslut = list.get(0);
        } else {
            int maxIndex = list.size() - 1;
            int nextIndex = list.indexOf(current) + 1;
            if (nextIndex > maxIndex) {
                nextIndex = 0;
            }

            reslut = list.get(nextIndex);
        }
        return reslut;
    }

    public MusicInfo prevMusic(MusicInfo current, boolean isShuffle) {
        if (current == null) {
            if (CollectionUtils.isEmpty(musicList)) {
                return null;
            }
            return prevMusic(null, isShuffle ? shuffleList : musicList);
        }
        if (CollectionUtils.isEmpty(musicList)) {
            return null;
        }
        return prevMusic(current, isShuffle ? shuffleList : musicList);
    }

    /**
     * Wraps to the end. With 3 entries and current at index 0, prevIndex is -1, so the result is
     * index 2. If current is not found, -1 minus 1 gives -2, which also yields the last entry. A
     * null current returns the first entry, not the last.
     */
    private MusicInfo prevMusic(MusicInfo current, List<MusicInfo> list) {
        MusicInfo reslut;
        if (current == null) {
            reslut = list.get(0);
        } else {
            int maxIndex = list.size() - 1;
            int prevIndex = list.indexOf(current) - 1;
            if (prevIndex < 0) {
                prevIndex = maxIndex;
            }

            reslut = list.get(prevIndex);
        }
        return reslut;
    }

    /**
     * A linear scan that compares ids with ==. It returns the first match, or null if no track has
     * that id.
     */
    public MusicInfo findMusicInfoById(long songId) {
        for(MusicInfo musicInfo: musicList){
            if(musicInfo.getId()==songId){
                return musicInfo;
            }
        }
        return null;
    }

    /**
     * onFinish means at least one row was read. onFail covers both a query exception and an empty
     * result.
     */
    public interface SearchCallback {
        void onFinish();

        void onFail();
    }
}
