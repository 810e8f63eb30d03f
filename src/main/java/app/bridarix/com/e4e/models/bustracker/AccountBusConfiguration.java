/*
 * A read-only holder that Gson fills from the account's bus settings; it has getters only and no
 * logic. It is passed whole between screens as a Serializable extra. No serialVersionUID is
 * declared, so the id is computed from the class shape, and adding or removing fields changes it.
 */
package app.bridarix.com.e4e.models.bustracker;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The account's bus windows ("H:mm"), whether and when rides may be changed, and the periods a
 * change may cover. Serializable only: it goes into Intent.putExtra without a cast.
 */
public class AccountBusConfiguration implements Serializable {

    /**
     * Times are text such as "7:30". Compare them only after parsing, because string order puts
     * "10:00" before "7:30".
     */
    @SerializedName("startPickupTime")
    @Expose
    private String startPickupTime;
    @SerializedName("endPickupTime")
    @Expose
    private String endPickupTime;
    @SerializedName("startDropoffTime")
    @Expose
    private String startDropoffTime;
    @SerializedName("endDropoffTime")
    @Expose
    private String endDropoffTime;
    /**
     * Boxed: a missing key leaves null, and unboxing that in a condition throws
     * NullPointerException, so test with Boolean.TRUE.equals.
     */
    @SerializedName("changePickupTimes")
    @Expose
    private Boolean changePickupTimes;
    @SerializedName("changeDropoffTimes")
    @Expose
    private Boolean changeDropoffTimes;
    /**
     * The change window is also text, kept separate from the ride windows above.
     */
    @SerializedName("pickupBusChangeStartTime")
    @Expose
    private String pickupBusChangeStartTime;
    @SerializedName("pickupBusChangeEndTime")
    @Expose
    private String pickupBusChangeEndTime;
    @SerializedName("dropoffBusChangeStartTime")
    @Expose
    private String dropoffBusChangeStartTime;
    @SerializedName("dropoffBusChangeEndTime")
    @Expose
    private String dropoffBusChangeEndTime;
    /**
     * Each period flag is independent: any number of them may be true, and absent ones are null.
     */
    @SerializedName("periodDay")
    @Expose
    private Boolean periodDay;
    @SerializedName("periodWeek")
    @Expose
    private Boolean periodWeek;
    @SerializedName("periodMonth")
    @Expose
    private Boolean periodMonth;
    @SerializedName("periodTomorrow")
    @Expose
    private Boolean periodTomorrow;

    public String getStartPickupTime() {
        return startPickupTime;
    }

    public String getEndPickupTime() {
        return endPickupTime;
    }

    public String getStartDropoffTime() {
        return startDropoffTime;
    }

    public String getEndDropoffTime() {
        return endDropoffTime;
    }

    public Boolean getChangePickupTimes() {
        return changePickupTimes;
    }

    public Boolean getChangeDropoffTimes() {
        return changeDropoffTimes;
    }

    public String getPickupBusChangeStartTime() {
        return pickupBusChangeStartTime;
    }

    public String getPickupBusChangeEndTime() {
        return pickupBusChangeEndTime;
    }

    public String getDropoffBusChangeStartTime() {
        return dropoffBusChangeStartTime;
    }

    public String getDropoffBusChangeEndTime() {
        return dropoffBusChangeEndTime;
    }

    public Boolean getPeriodDay() {
        return periodDay;
    }

    public Boolean getPeriodWeek() {
        return periodWeek;
    }

    public Boolean getPeriodMonth() {
        return periodMonth;
    }

    public Boolean getPeriodTomorrow() {
        return periodTomorrow;
    }
}
