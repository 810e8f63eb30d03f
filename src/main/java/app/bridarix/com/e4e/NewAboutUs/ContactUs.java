/*
 * Groups a branch's contact details so Gson can fill them from JSON and screens can pass them on
 * as a Parcelable. The outer object writes its two strings and then its three typed lists. The
 * Parcel constructor reads them back in exactly that order, each list through the matching element
 * CREATOR. Phone and Email are one-string wrappers that follow the same pattern, while SocialList
 * has its own class.
 */
package app.bridarix.com.e4e.NewAboutUs;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A branch's contact data. A text may hold several values separated by '~'.
 */
public class ContactUs implements Parcelable {

    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("website")
    @Expose
    private String website;
    /**
     * Stays null when the response has no such key. writeTypedList and createTypedArrayList carry
     * null through, so a parcelled copy also has null here, not an empty list.
     */
    @SerializedName("phones")
    @Expose
    private List<Phone> phones = null;
    @SerializedName("emails")
    @Expose
    private List<Email> emails = null;
    @SerializedName("socialList")
    @Expose
    private List<SocialList> socialList = null;

    public String getAddress() {
        return address;
    }

    public String getWebsite() {
        return website;
    }

    public List<Phone> getPhones() {
        return phones;
    }

    public List<Email> getEmails() {
        return emails;
    }

    public List<SocialList> getSocialList() {
        return socialList;
    }

    protected ContactUs(Parcel in) {
        address = in.readString();
        website = in.readString();
        // Must mirror writeToParcel field for field. Reading in another order would hand the phone
        // entries' bytes to the Email CREATOR and corrupt every value after that point.
        phones = in.createTypedArrayList(Phone.CREATOR);
        emails = in.createTypedArrayList(Email.CREATOR);
        socialList = in.createTypedArrayList(SocialList.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(website);
        dest.writeTypedList(phones);
        dest.writeTypedList(emails);
        dest.writeTypedList(socialList);
    }

    public static final Creator<ContactUs> CREATOR = new Creator<ContactUs>() {
        @Override
        public ContactUs createFromParcel(Parcel in) {
            return new ContactUs(in);
        }

        @Override
        public ContactUs[] newArray(int size) {
            return new ContactUs[size];
        }
    };

    /**
     * Wraps one {"number": ...} entry and keeps the value exactly as sent. Nothing splits or
     * formats it here, and its parcel form is that single string.
     */
    public static class Phone implements Parcelable {

        @SerializedName("number")
        @Expose
        private String number;

        public String getNumber() {
            return number;
        }

        protected Phone(Parcel in) {
            number = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(number);
        }

        public static final Creator<Phone> CREATOR = new Creator<Phone>() {
            @Override
            public Phone createFromParcel(Parcel in) {
                return new Phone(in);
            }

            @Override
            public Phone[] newArray(int size) {
                return new Phone[size];
            }
        };
    }

    /**
     * Wraps one {"email": ...} entry, stored as received and parcelled as its single string.
     */
    public static class Email implements Parcelable {

        @SerializedName("email")
        @Expose
        private String email;

        public String getEmail() {
            return email;
        }

        protected Email(Parcel in) {
            email = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(email);
        }

        public static final Creator<Email> CREATOR = new Creator<Email>() {
            @Override
            public Email createFromParcel(Parcel in) {
                return new Email(in);
            }

            @Override
            public Email[] newArray(int size) {
                return new Email[size];
            }
        };
    }
}
