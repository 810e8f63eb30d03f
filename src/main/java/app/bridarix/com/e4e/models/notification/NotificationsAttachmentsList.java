/*
 * Holds one attachment record that Gson fills from JSON, plus two fields with no Gson annotations:
 * a download value that is set only through its setter, and a display name. The display name is
 * derived from name by AppUtils.removePrefixUpToStar. Gson writes fields directly and does not
 * call setName, so after deserialization realName is only correct once setRealName() has been
 * called.
 */
package app.bridarix.com.e4e.models.notification;

import app.bridarix.com.e4e.utils.AppUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotificationsAttachmentsList implements Serializable {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("accountId")
    @Expose
    private Integer accountId;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("url")
    @Expose
    private String url;
    /**
     * Typed as Object, so Gson keeps whatever JSON structure arrives, for example a map, a list or
     * null.
     */
    @SerializedName("user")
    @Expose
    private Object user;

    private String AttachmentDownload;

    private String realName;

    @SerializedName("deleted")
    @Expose
    private Boolean deleted;
    @SerializedName("uploadDate")
    @Expose
    private String uploadDate;
    @SerializedName("notificationsList")
    @Expose
    private Object notificationsList;
    @SerializedName("homeworksList")
    @Expose
    private Object homeworksList;

    public Object getUser() {
        return user;
    }

    public void setUser(Object user) {
        this.user = user;
    }

    public String getAttachmentDownload() {
        return AttachmentDownload;
    }

    public void setAttachmentDownload(String attachmentDownload) {
        AttachmentDownload = attachmentDownload;
    }

    public NotificationsAttachmentsList() {
    }


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getAccountId() {
        return accountId;
    }

    public void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    /**
     * Recomputes realName every time name changes, so the two stay consistent when set through
     * code.
     */
    public void setName(String name) {
        this.name = name;
        this.realName = AppUtils.removePrefixUpToStar(name);
    }
    /**
     * Derives realName from the current name. This is needed after Gson fills name, because Gson
     * leaves realName untouched.
     */
    public void setRealName() {
        this.realName = AppUtils.removePrefixUpToStar(name);
    }
    public String getRealName() {
        return realName;
    }
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }

    public Object getNotificationsList() {
        return notificationsList;
    }

    public void setNotificationsList(Object notificationsList) {
        this.notificationsList = notificationsList;
    }

    public Object getHomeworksList() {
        return homeworksList;
    }

    public void setHomeworksList(Object homeworksList) {
        this.homeworksList = homeworksList;
    }

}
