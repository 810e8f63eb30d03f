/*
 * Gson model of a notification tag: a read-only id and display name, each null when its key is
 * missing from the JSON.
 */
package app.bridarix.com.e4e.models.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A branch's notification tag.
 */
public class Tag {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
