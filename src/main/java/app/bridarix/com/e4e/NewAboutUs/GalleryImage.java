/*
 * Wraps one entry of a branch's images list so Gson can parse it and it can be put in a Parcel.
 * The parcel form is only the imagePath string. writeToParcel and the Parcel constructor stay in
 * step only as long as any field added later is written and read on both sides, in the same
 * position.
 */
package app.bridarix.com.e4e.NewAboutUs;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One gallery image of a branch. getImagePath and getImageUrl both return its URL.
 */
public class GalleryImage implements Parcelable {

    @SerializedName("imagePath")
    @Expose
    private String imagePath;

    public String getImagePath() {
        return imagePath;
    }

    public String getImageUrl() {
        return imagePath;
    }

    protected GalleryImage(Parcel in) {
        imagePath = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
    }

    public static final Creator<GalleryImage> CREATOR = new Creator<GalleryImage>() {
        @Override
        public GalleryImage createFromParcel(Parcel in) {
            return new GalleryImage(in);
        }

        @Override
        public GalleryImage[] newArray(int size) {
            return new GalleryImage[size];
        }
    };
}
