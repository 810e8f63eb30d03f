/*
 * A plain holder filled field by field through setters. Nothing is set at construction, so a new
 * object starts with null for the strings and the type, and 0 for the numbers.
 */
package app.bridarix.com.e4e.models;

/**
 * One row of a branch's contact list: its text, kind, icon and link.
 */
public class Contact {

    public enum ContactType { ADDRESS, WEBSITE, MOBILE, EMAIL, FACEBOOK, INSTAGRAM, YOUTUBE }

    private int branchNumber;
    private String contactUsString;
    private ContactType type;
    /**
     * An int handle for the row's icon; it is 0 until setImage is called.
     */
    private int image;
    /**
     * Null until setUrl is called, so a row built without a link carries no url.
     */
    private String url;

    public int getBranchNumber() {
        return branchNumber;
    }

    public void setBranchNumber(int branchNumber) {
        this.branchNumber = branchNumber;
    }

    public String getContactUsString() {
        return contactUsString;
    }

    public void setContactUsString(String contactUsString) {
        this.contactUsString = contactUsString;
    }

    public ContactType getType() {
        return type;
    }

    public void setType(ContactType type) {
        this.type = type;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
