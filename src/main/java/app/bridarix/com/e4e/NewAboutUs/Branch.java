/*
 * Holds one branch's name, image list, contact details and about-us entries, and carries them
 * between Android components as a Parcelable. A Branch is made either through BranchBuilder, whose
 * with... calls set fields on one shared instance, or rebuilt from a Parcel by CREATOR.
 * writeToParcel and the Parcel constructor must handle the five fields in the same order for the
 * round trip to work.
 */
package app.bridarix.com.e4e.NewAboutUs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * This class holds the details of the  branch
 */
public class Branch implements Parcelable {
    private String branchId;
    private String branchName;
    private List<GalleryImage> images;
    private ContactUs contactUs;
    private List<AboutUs> aboutUsList;

    public List<AboutUs> getAboutUsList() {
        return aboutUsList;
    }

    public String getBranchName() {
        return branchName;
    }

    public ContactUs getContactUs() {
        return contactUs;
    }

    public List<GalleryImage> getImages() {
        return images;
    }

    public void setAboutUsList(List<AboutUs> aboutUsList) {
        this.aboutUsList = aboutUsList;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public void setContactUs(ContactUs contactUs) {
        this.contactUs = contactUs;
    }

    public void setImages(List<GalleryImage> images) {
        this.images = images;
    }

    @Override
    public String toString() {
        // Images appear as a count, or null when the list is null, and contactUs and aboutUsList
        // are left out, so a branch with three images prints images=3.
        return "Branch{" +
                "branchId='" + branchId + '\'' +
                ", branchName='" + branchName + '\'' +
                ", images=" + (images != null ? images.size() : null) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is id, name, images, contactUs, aboutUsList; Branch(Parcel) reads in exactly
        // this order, so a change on one side must be mirrored on the other or fields will be read
        // into the wrong slots.
        dest.writeString(this.branchId);
        dest.writeString(this.branchName);
        dest.writeTypedList(this.images);
        dest.writeParcelable(this.contactUs, flags);
        dest.writeTypedList(this.aboutUsList);
    }

    public static class BranchBuilder {
        /**
         * One Branch is created per builder and each with... call mutates it; build returns that
         * same instance every time, so with... calls made after build also change the Branch
         * already returned.
         */
        Branch branch = new Branch();

        public Branch build() {
            return branch;
        }

        public BranchBuilder withBranchName(String branchName) {
            branch.setBranchName(branchName);
            return this;
        }

        public BranchBuilder withImages(List<GalleryImage> images) {
            branch.setImages(images);
            return this;
        }

        public BranchBuilder withContactUs(ContactUs contactUs) {
            branch.setContactUs(contactUs);
            return this;
        }

        public BranchBuilder withAboutUs(List<AboutUs> aboutUs) {
            branch.setAboutUsList(aboutUs);
            return this;
        }
    }

    /**
     * Private, so outside code obtains a Branch only from BranchBuilder or from CREATOR.
     */
    private Branch() {
    }

    protected Branch(Parcel in) {
        this.branchId = in.readString();
        this.branchName = in.readString();
        this.images = in.createTypedArrayList(GalleryImage.CREATOR);
        // The ContactUs class loader is passed so the nested Parcelable's class can be resolved
        // while unmarshalling.
        this.contactUs = in.readParcelable(ContactUs.class.getClassLoader());
        this.aboutUsList = in.createTypedArrayList(AboutUs.CREATOR);
    }

    public static final Creator<Branch> CREATOR = new Creator<Branch>() {
        @Override
        public Branch createFromParcel(Parcel source) {
            return new Branch(source);
        }

        @Override
        public Branch[] newArray(int size) {
            return new Branch[size];
        }
    };
}
