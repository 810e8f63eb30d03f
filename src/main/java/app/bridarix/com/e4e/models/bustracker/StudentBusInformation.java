/*
 * Gson fills a student's bus answer into this holder and its nested Bus, AccountBusConfiguration
 * and LocationListener objects. Putting it in an Intent as Serializable writes the whole object
 * graph. Every nested class must therefore also be Serializable, or writing throws
 * NotSerializableException.
 */
package app.bridarix.com.e4e.models.bustracker;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A student's buses and the account's bus configuration. Serializable only: it goes into
 * Intent.putExtra without a cast. defaultPickup / defaultDropoff are only tested for null.
 */
public class StudentBusInformation implements Serializable {

    @SerializedName("accountBusConfiguration")
    @Expose
    private AccountBusConfiguration accountBusConfiguration;
    /**
     * Typed Object, so Gson stores whatever JSON value it finds in a generic form.
     */
    @SerializedName("defaultPickup")
    @Expose
    private Object defaultPickup;
    @SerializedName("defaultDropoff")
    @Expose
    private Object defaultDropoff;
    @SerializedName("pickupBus")
    @Expose
    private Bus pickupBus;
    @SerializedName("dropOffBus")
    @Expose
    private Bus dropOffBus;
    /**
     * Declared as ArrayList so the field's own type is Serializable; it is null when the key is
     * absent.
     */
    @SerializedName("location_listenerList")
    @Expose
    private ArrayList<LocationListener> location_listenerList = null;

    public AccountBusConfiguration getAccountBusConfiguration() {
        return accountBusConfiguration;
    }

    public Object getDefaultPickup() {
        return defaultPickup;
    }

    public Object getDefaultDropoff() {
        return defaultDropoff;
    }

    public Bus getPickupBus() {
        return pickupBus;
    }

    public Bus getDropOffBus() {
        return dropOffBus;
    }

    public ArrayList<LocationListener> getLocation_listenerList() {
        return location_listenerList;
    }

    /**
     * A bus: its number, its owner (matched with LocationListener.groupName) and its id in the
     * owner's location system.
     */
    public static class Bus implements Serializable {

        @SerializedName("busNumber")
        @Expose
        private String busNumber;
        @SerializedName("busOwner")
        @Expose
        private String busOwner;
        /**
         * Boxed; null when the answer leaves it out.
         */
        @SerializedName("systemId")
        @Expose
        private Integer systemId;

        public String getBusNumber() {
            return busNumber;
        }

        public String getBusOwner() {
            return busOwner;
        }

        public Integer getSystemId() {
            return systemId;
        }
    }
}
