/*
 * Gson model of a student that mixes server data with local app state. The annotated fields come
 * from the server. The four missed counters and the two report marks have no annotations and hold
 * badge state that the app sets through setters. The nested Classes links the student to a Grade
 * and to the FeaturesList entries enabled for the class. The address and home coordinates have
 * setters so the app can update them locally.
 */
package app.bridarix.com.e4e.models.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A student as the server sends it, plus the badge counters and marks the app keeps locally
 * (saved with the student list in the preferences).
 */
public class StudentsList {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("username")
    @Expose
    private String username;
    /**
     * Boxed, so it is null if the server omits it.
     */
    @SerializedName("branchId")
    @Expose
    private Integer branchId;
    @SerializedName("profileImg")
    @Expose
    private String profileImg;
    /** "dd-MM-yyyy" */
    @SerializedName("creationDate")
    @Expose
    private String creationDate;
    @SerializedName("classes")
    @Expose
    private Classes classes;
    @SerializedName("address")
    @Expose
    private String address;
    /**
     * Boxed Doubles, so missing coordinates are null rather than 0.0, which would be a real point.
     */
    @SerializedName("home_latitude")
    @Expose
    private Double home_latitude;
    @SerializedName("home_longitude")
    @Expose
    private Double home_longitude;

    /**
     * The primitive counters start at 0 and are never null. The setters overwrite the value, so
     * adding one takes a get, an add and a set.
     */
    private int numberOfMissedNotification;
    private int numberOfMissedMessages;
    private int numberOfMissedPermissionNote;
    private int numberOfMissedMedicalCareNotification;
    /** "" or "New" */
    private String newDailyReport;
    private String newCustomReport;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public Integer getBranchId() {
        return branchId;
    }

    public String getProfileImg() {
        return profileImg;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public Classes getClasses() {
        return classes;
    }

    public String getAddress() {
        return address;
    }

    /**
     * This setter and the coordinate setters change only this object.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public Double getHome_latitude() {
        return home_latitude;
    }

    public void setHome_latitude(Double home_latitude) {
        this.home_latitude = home_latitude;
    }

    public Double getHome_longitude() {
        return home_longitude;
    }

    public void setHome_longitude(Double home_longitude) {
        this.home_longitude = home_longitude;
    }

    public int getNumberOfMissedNotification() {
        return numberOfMissedNotification;
    }

    /**
     * Stores the value as given, with no floor at zero.
     */
    public void setNumberOfMissedNotification(int numberOfMissedNotification) {
        this.numberOfMissedNotification = numberOfMissedNotification;
    }

    public int getNumberOfMissedMessages() {
        return numberOfMissedMessages;
    }

    public void setNumberOfMissedMessages(int numberOfMissedMessages) {
        this.numberOfMissedMessages = numberOfMissedMessages;
    }

    public int getNumberOfMissedPermissionNote() {
        return numberOfMissedPermissionNote;
    }

    public void setNumberOfMissedPermissionNote(int numberOfMissedPermissionNote) {
        this.numberOfMissedPermissionNote = numberOfMissedPermissionNote;
    }

    public int getNumberOfMissedMedicalCareNotification() {
        return numberOfMissedMedicalCareNotification;
    }

    public void setNumberOfMissedMedicalCareNotification(int numberOfMissedMedicalCareNotification) {
        this.numberOfMissedMedicalCareNotification = numberOfMissedMedicalCareNotification;
    }

    public String getNewDailyReport() {
        return newDailyReport;
    }

    public void setNewDailyReport(String newDailyReport) {
        this.newDailyReport = newDailyReport;
    }

    public void setNewCustomReport(String newCustomReport) {
        this.newCustomReport = newCustomReport;
    }

    /**
     * The student's class, its grade and the features enabled for it.
     */
    public static class Classes {

        /**
         * The id of the class the student belongs to, boxed so a missing one is null.
         */
        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("name")
        @Expose
        private String name;
        /**
         * Null when the class has no grade object, so getGrade().getName() needs a null check
         * first.
         */
        @SerializedName("grade")
        @Expose
        private Grade grade;
        /**
         * Null when the class JSON has no featuresList; an empty array gives an empty list,
         * meaning no features are enabled.
         */
        @SerializedName("featuresList")
        @Expose
        private List<FeaturesList> featuresList = null;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Grade getGrade() {
            return grade;
        }

        public List<FeaturesList> getFeaturesList() {
            return featuresList;
        }
    }

    /**
     * A static nested class of StudentsList, reached through Classes.getGrade and holding only the
     * grade name.
     */
    public static class Grade {

        @SerializedName("name")
        @Expose
        private String name;

        public String getName() {
            return name;
        }
    }
}
