/*
 * Gson maps the seven @Expose fields to the chat API's JSON keys, while status, rowID and
 * downloaded hold only app-side state for sending and local storage. Every field has a setter, so
 * a message can be built locally and then updated as its upload or download progresses.
 */
package app.bridarix.com.e4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A chat message. dateTimeSent is epoch milliseconds as text; media is a URL or a local path;
 * type is the attachment kind (e.g. IMAGE, PDF, VIDEO, AUDIO). status ("uploading", "failed"),
 * rowID (local database row) and downloaded are kept by the app.
 */
public class Message {

    /**
     * Boxed, so an absent id stays null; this separates a message with no id yet from one with id
     * 0.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    /**
     * A missing self key leaves this false.
     */
    @SerializedName("self")
    @Expose
    private boolean self;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Text, not a number: compare values after Long.parseLong, because string order breaks across
     * lengths, e.g. "999" sorts after "1000".
     */
    @SerializedName("dateTimeSent")
    @Expose
    private String dateTimeSent;
    @SerializedName("media")
    @Expose
    private String media;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("fileName")
    @Expose
    private String fileName;

    private String status;
    /**
     * Defaults to 0 until setRowID is called.
     */
    private int rowID;
    private boolean downloaded;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDateTimeSent() {
        return dateTimeSent;
    }

    public void setDateTimeSent(String dateTimeSent) {
        this.dateTimeSent = dateTimeSent;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getRowID() {
        return rowID;
    }

    public void setRowID(int rowID) {
        this.rowID = rowID;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
