/*
 * Holds one branch as Gson maps it from the server's JSON keys: a name, a ContactUs, gallery
 * images and about-us sections. Nothing here changes the fields after parsing. Each list keeps its
 * null initializer when its key is missing from the response, so callers must check for null
 * before iterating.
 */
package app.bridarix.com.e4e.NewAboutUs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One branch of the school as the server sends it. getAboutUs and getAboutUsList both return
 * aboutUsList.
 */
public class BranchData {

    @SerializedName("branchName")
    @Expose
    private String branchName;
    @SerializedName("contactUs")
    @Expose
    private ContactUs contactUs;
    @SerializedName("images")
    @Expose
    private List<GalleryImage> images = null;
    @SerializedName("aboutUsList")
    @Expose
    private List<AboutUs> aboutUsList = null;

    public String getBranchName() {
        return branchName;
    }

    public ContactUs getContactUs() {
        return contactUs;
    }

    public List<GalleryImage> getImages() {
        return images;
    }

    public List<AboutUs> getAboutUs() {
        return aboutUsList;
    }

    public List<AboutUs> getAboutUsList() {
        return aboutUsList;
    }
}
