/*
 * Gson model of one enabled class feature, carrying only its numeric id; setId lets the app build
 * or change an entry locally.
 */
package app.bridarix.com.e4e.models.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One feature enabled for a class, e.g. id 1 notifications or 35 medical care.
 */
public class FeaturesList {

    @SerializedName("id")
    @Expose
    private Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
