/*
 * Gson model of a permission note, handled as a NotificationItem alongside Notifications. JSON
 * fills the event text, the epoch-millisecond times, location, price and the receiver status.
 * descriptionExtended carries no Gson annotations and only holds list state.
 * PermissionNoteReceiver's setters let the app update the parent or student status locally.
 */
package app.bridarix.com.e4e.models.permission;

import app.bridarix.com.e4e.interfaces.NotificationItem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A permission note (an event the parent accepts or declines). Dates are epoch milliseconds.
 */
public class Permission implements NotificationItem {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("body")
    @Expose
    private String body;
    /** image URL */
    @SerializedName("attachment")
    @Expose
    private String attachment;
    /**
     * Boxed Long, so a missing date is null; unboxing it for date arithmetic throws when it is
     * null.
     */
    @SerializedName("startDate")
    @Expose
    private Long startDate;
    @SerializedName("endDate")
    @Expose
    private Long endDate;
    /**
     * Uses the same epoch-millisecond unit as startDate and endDate, so the three can be compared
     * directly.
     */
    @SerializedName("lastReservationDate")
    @Expose
    private Long lastReservationDate;
    @SerializedName("location")
    @Expose
    private String location;
    /**
     * Kept as text, so it is shown as sent and never parsed as a number here.
     */
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("permissionNoteReceiver")
    @Expose
    private PermissionNoteReceiver permissionNoteReceiver;

    /** whether the description is shown in full (list state only) */
    private boolean descriptionExtended;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getAttachment() {
        return attachment;
    }

    public Long getStartDate() {
        return startDate;
    }

    public Long getEndDate() {
        return endDate;
    }

    public Long getLastReservationDate() {
        return lastReservationDate;
    }

    public String getLocation() {
        return location;
    }

    public String getPrice() {
        return price;
    }

    public PermissionNoteReceiver getPermissionNoteReceiver() {
        return permissionNoteReceiver;
    }

    /**
     * Defaults to false, so every note starts not shown in full until setDescriptionExtended(true)
     * is called.
     */
    public boolean getDescriptionExtended() {
        return descriptionExtended;
    }

    public void setDescriptionExtended(boolean descriptionExtended) {
        this.descriptionExtended = descriptionExtended;
    }

    /**
     * Status by parent and by student: "0" new, "1" seen, "2" accepted, "3" declined.
     */
    public static class PermissionNoteReceiver {

        /**
         * The status codes are strings, so checking for accepted means comparing with "2" through
         * equals, not ==.
         */
        @SerializedName("statusByParent")
        @Expose
        private String statusByParent;
        @SerializedName("statusByStudent")
        @Expose
        private String statusByStudent;

        public String getStatusByParent() {
            return statusByParent;
        }

        /**
         * Changes only this local object; the new code, e.g. "2" after accepting, is not sent
         * anywhere from here.
         */
        public void setStatusByParent(String statusByParent) {
            this.statusByParent = statusByParent;
        }

        public String getStatusByStudent() {
            return statusByStudent;
        }

        public void setStatusByStudent(String statusByStudent) {
            this.statusByStudent = statusByStudent;
        }
    }
}
