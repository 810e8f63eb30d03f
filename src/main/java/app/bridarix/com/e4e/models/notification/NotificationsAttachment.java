/*
 * Gson model with one field, the attachment kind string; nothing here checks it against the listed
 * kinds.
 */
package app.bridarix.com.e4e.models.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The attachment kind of a notification: IMAGE, PDF, WORD, EXCEL, POWERPOINT or TXT.
 */
public class NotificationsAttachment {

    @SerializedName("type")
    @Expose
    private String type;

    public String getType() {
        return type;
    }
}
