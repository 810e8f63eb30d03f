/*
 * Gson model of a dosage unit offered as an autocomplete suggestion. The id and type pair is
 * parsed from JSON and copied through a Parcel by writeToParcel and the protected Parcel
 * constructor, with CREATOR rebuilding instances on the receiving side.
 */
package app.bridarix.com.e4e.models.medicalCare;

import android.os.Parcel;

import app.bridarix.com.e4e.interfaces.AutoCompleteSuggestion;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A dosage unit, e.g. "tablet" or "ml".
 */
public class DosageType implements Serializable, AutoCompleteSuggestion {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("type")
    @Expose
    private String type;

    /**
     * Needed next to the Parcel constructor so that Gson and other callers still have a
     * no-argument constructor.
     */
    public DosageType() {
    }

    public Integer getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    protected DosageType(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        type = in.readString();
    }

    /**
     * These overrides come from AutoCompleteSuggestion, because Serializable, the only other
     * supertype, declares no methods.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(type);
    }

    public static final Creator<DosageType> CREATOR = new Creator<DosageType>() {
        @Override
        public DosageType createFromParcel(Parcel in) {
            return new DosageType(in);
        }

        @Override
        public DosageType[] newArray(int size) {
            return new DosageType[size];
        }
    };
}
