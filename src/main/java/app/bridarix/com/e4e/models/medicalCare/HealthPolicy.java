/*
 * Gson model with a single field: the health policy document link, returned as-is and null when
 * the key is missing.
 */
package app.bridarix.com.e4e.models.medicalCare;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The account's health policy document (a file URL).
 */
public class HealthPolicy {

    @SerializedName("healthPolicyURL")
    @Expose
    private String healthPolicyURL;

    public String getHealthPolicyURL() {
        return healthPolicyURL;
    }
}
