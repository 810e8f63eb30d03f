/*
 * Gson model of a medication instruction used as an autocomplete suggestion. id and name come from
 * JSON and are copied through a Parcel in a fixed order, with CREATOR rebuilding instances.
 */
package app.bridarix.com.e4e.models.medicalCare;

import android.os.Parcel;

import app.bridarix.com.e4e.interfaces.AutoCompleteSuggestion;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An instruction for taking a medication, e.g. "after meals".
 */
public class Instruction implements Serializable, AutoCompleteSuggestion {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;

    /**
     * Kept so that a no-argument constructor exists next to the Parcel one.
     */
    public Instruction() {
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Reads id, then name, in the order writeToParcel writes them; changing one side alone
     * corrupts every rebuilt Instruction.
     */
    protected Instruction(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(name);
    }

    public static final Creator<Instruction> CREATOR = new Creator<Instruction>() {
        @Override
        public Instruction createFromParcel(Parcel in) {
            return new Instruction(in);
        }

        @Override
        public Instruction[] newArray(int size) {
            return new Instruction[size];
        }
    };
}
