/*
 * Gson model of a school notification, handled through the NotificationItem interface alongside
 * other item kinds such as Permission. The text, date string and attachment data are parsed once
 * and exposed through getters. Only NotificationsReceiver is mutable, so code can change
 * seenByParent or seenByStudent locally after the notification is read.
 */
package app.bridarix.com.e4e.models.notification;

import app.bridarix.com.e4e.interfaces.NotificationItem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A school notification with its attachments and whether it was seen.
 */
public class Notifications implements NotificationItem {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("body")
    @Expose
    private String body;
    /** HTML, optional */
    @SerializedName("styledBody")
    @Expose
    private String styledBody;
    /**
     * Kept as the raw string from the server; nothing here parses it.
     */
    @SerializedName("dateTime")
    @Expose
    private String dateTime;
    /**
     * Null when the key is missing. This list and the single notificationsAttachment below are
     * separate JSON keys, each parsed on its own.
     */
    @SerializedName("notificationsAttachmentsList")
    @Expose
    private ArrayList<NotificationsAttachmentsList> notificationsAttachmentsList = null;
    @SerializedName("notificationsAttachment")
    @Expose
    private NotificationsAttachment notificationsAttachment;
    /**
     * Null when the JSON has no receiver object, so callers reading the seen flags must check it
     * first.
     */
    @SerializedName("notificationsReceiver")
    @Expose
    private NotificationsReceiver notificationsReceiver;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getStyledBody() {
        return styledBody;
    }

    public String getDateTime() {
        return dateTime;
    }

    public ArrayList<NotificationsAttachmentsList> getNotificationsAttachmentsList() {
        return notificationsAttachmentsList;
    }

    public NotificationsAttachment getNotificationsAttachment() {
        return notificationsAttachment;
    }

    public NotificationsReceiver getNotificationsReceiver() {
        return notificationsReceiver;
    }

    /**
     * Whether the parent and the student have seen the notification.
     */
    public static class NotificationsReceiver {

        /**
         * Boxed Booleans, so a missing key leaves null rather than false; the setters change only
         * this local object.
         */
        @SerializedName("seenByParent")
        @Expose
        private Boolean seenByParent;
        @SerializedName("seenByStudent")
        @Expose
        private Boolean seenByStudent;

        public Boolean getSeenByParent() {
            return seenByParent;
        }

        public void setSeenByParent(Boolean seenByParent) {
            this.seenByParent = seenByParent;
        }

        public Boolean getSeenByStudent() {
            return seenByStudent;
        }

        public void setSeenByStudent(Boolean seenByStudent) {
            this.seenByStudent = seenByStudent;
        }
    }
}
