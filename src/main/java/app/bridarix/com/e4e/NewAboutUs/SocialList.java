/*
 * Pairs a social page's name and URL so Gson can parse them and a Parcel can carry them between
 * screens. writeToParcel writes name before url, and the Parcel constructor reads them back in
 * that same order, so the two must always change together. The URL is stored exactly as the server
 * sent it and is not checked here.
 */
package app.bridarix.com.e4e.NewAboutUs;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A social page of a branch: name (facebook, instagram or youtube) and URL.
 */
public class SocialList implements Parcelable {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("url")
    @Expose
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    protected SocialList(Parcel in) {
        name = in.readString();
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
    }

    public static final Creator<SocialList> CREATOR = new Creator<SocialList>() {
        @Override
        public SocialList createFromParcel(Parcel in) {
            return new SocialList(in);
        }

        @Override
        public SocialList[] newArray(int size) {
            return new SocialList[size];
        }
    };
}
