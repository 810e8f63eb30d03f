/*
 * A report kind that Gson reads from the account's report list, which can also be built locally
 * with setters. Parcelable lets it travel in a Bundle and be rebuilt through CREATOR.
 */
package app.bridarix.com.e4e.models.customReport;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A report kind of the account. period is the report length in days (1, 7, 30, ...); the
 * locally built daily report uses -111.
 */
public class CustomReport implements Parcelable {

    @SerializedName("id")
    @Expose
    private Long id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * Boxed Long: an absent key gives null, and unboxing that in arithmetic throws
     * NullPointerException.
     */
    @SerializedName("period")
    @Expose
    private Long period;

    /**
     * Used by Gson and for building a report field by field.
     */
    public CustomReport() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getPeriod() {
        return period;
    }

    public void setPeriod(Long period) {
        this.period = period;
    }

    /**
     * Reads in writeToParcel's order: id, name, description, period. readValue keeps a null id or
     * period null.
     */
    protected CustomReport(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        name = in.readString();
        description = in.readString();
        period = (Long) in.readValue(Long.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // 0 because nothing written here is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeValue(period);
    }

    public static final Creator<CustomReport> CREATOR = new Creator<CustomReport>() {
        @Override
        public CustomReport createFromParcel(Parcel in) {
            return new CustomReport(in);
        }

        @Override
        public CustomReport[] newArray(int size) {
            return new CustomReport[size];
        }
    };
}
