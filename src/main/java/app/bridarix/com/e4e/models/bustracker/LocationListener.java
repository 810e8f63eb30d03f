/*
 * Gson fills this read-only holder from one entry of location_listenerList. It is Serializable
 * because it travels inside StudentBusInformation, and it pairs with a Bus whose busOwner equals
 * groupName.
 */
package app.bridarix.com.e4e.models.bustracker;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The location web service of one bus owner (groupName) and its credentials.
 */
public class LocationListener implements Serializable {

    @SerializedName("groupName")
    @Expose
    private String groupName;
    @SerializedName("webServiceName")
    @Expose
    private String webServiceName;
    @SerializedName("username")
    @Expose
    private String username;
    /**
     * Kept as received, in plain text.
     */
    @SerializedName("password")
    @Expose
    private String password;

    public String getGroupName() {
        return groupName;
    }

    public String getWebServiceName() {
        return webServiceName;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
