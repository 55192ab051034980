package evdenix.me.player;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One local song as read from the media store. Two songs are equal when their ids are equal.
 */
public class MusicInfo implements Parcelable {

    private long id;
    private String title;
    private String displayName;
    private String album;
    private int duration;
    private long size;
    private String artist;
    private String path;

    public MusicInfo(long id, String title) {
        this.id = id;
        this.title = title;
    }

    protected MusicInfo(Parcel in) {
        id = in.readLong();
        title = in.readString();
        displayName = in.readString();
        album = in.readString();
        duration = in.readInt();
        size = in.readLong();
        artist = in.readString();
        path = in.readString();
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    /**
     * Duration in milliseconds.
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    /**
     * The file path the player opens.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof MusicInfo && ((MusicInfo) o).id == id);
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(displayName);
        dest.writeString(album);
        dest.writeInt(duration);
        dest.writeLong(size);
        dest.writeString(artist);
        dest.writeString(path);
    }

    public static final Creator<MusicInfo> CREATOR = new Creator<MusicInfo>() {
        @Override
        public MusicInfo createFromParcel(Parcel in) {
            return new MusicInfo(in);
        }

        @Override
        public MusicInfo[] newArray(int size) {
            return new MusicInfo[size];
        }
    };
}
