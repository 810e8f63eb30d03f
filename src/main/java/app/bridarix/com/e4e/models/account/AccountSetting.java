/*
 * A read-only holder that Gson fills from {"settingValue": ...}. The value stays text, so callers
 * parse it; for example, Boolean.parseBoolean gives false for null or for anything other than
 * "true", ignoring case.
 */
package app.bridarix.com.e4e.models.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The value of one account setting, e.g. "true" for the key CAN_SHARE.
 */
public class AccountSetting {

    @SerializedName("settingValue")
    @Expose
    private String settingValue;

    public String getSettingValue() {
        return settingValue;
    }
}
