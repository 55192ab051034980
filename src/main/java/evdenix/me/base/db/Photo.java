/*
 * Holds a picture's file path and its caption, and makes them Parcelable so lists of them can
 * travel in intent extras, as ImagePagerActivity receives them.
 */
package evdenix.me.base.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture file and the text shown with it.
 */
public class Photo implements Parcelable {

    private String path;
    private String description;

    public Photo(String path, String description) {
        this.path = path;
        this.description = description;
    }

    protected Photo(Parcel in) {
        // The fields are read in the order writeToParcel writes them. Changing either order would
        // swap path and description.
        path = in.readString();
        description = in.readString();
    }

    public String getPath() {
        return path;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        // The parcel holds only two strings, so no special content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(description);
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
