/*
 * Holds one camera's connection data as read from the cameras JSON. The constructor sets
 * everything except the channel, which is set separately, and the stream URL is later overwritten
 * in place.
 */
package app.bridarix.com.e4e.models;

/**
 * One class camera, built by ClassViewFragment from the cameras JSON. cURLFormat holds the
 * stream URL once its placeholders are replaced.
 */
public class ClassView {

    private String name;
    private String cUserName;
    private String cPassword;
    /**
     * Kept as text, not a boolean, exactly as passed in.
     */
    private String enabled;
    private String cIP;
    private String cURLFormat;
    private int cTypeId;
    /**
     * Not set by the constructor, so it stays 0 until setChannel is called.
     */
    private int channel;

    public ClassView(String name, String cUserName, String cPassword, String enabled, String cIP, String cURLFormat, int cTypeId) {
        this.name = name;
        this.cUserName = cUserName;
        this.cPassword = cPassword;
        this.enabled = enabled;
        this.cIP = cIP;
        this.cURLFormat = cURLFormat;
        this.cTypeId = cTypeId;
    }

    public String getName() {
        return name;
    }

    public String getcUserName() {
        return cUserName;
    }

    public String getcPassword() {
        return cPassword;
    }

    public String getEnabled() {
        return enabled;
    }

    public String getcIP() {
        return cIP;
    }

    public String getcURLFormat() {
        return cURLFormat;
    }

    /**
     * Replaces the stored format, so once the placeholders are filled in, the unfilled format can
     * no longer be read from this object.
     */
    public void setcURLFormat(String cURLFormat) {
        this.cURLFormat = cURLFormat;
    }

    public int getcTypeId() {
        return cTypeId;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }
}
