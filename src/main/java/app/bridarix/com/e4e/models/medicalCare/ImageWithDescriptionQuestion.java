/*
 * Plain Serializable holder whose three public mutable fields are set and read directly, with no
 * accessors or checks.
 */
package app.bridarix.com.e4e.models.medicalCare;

/**
 * An image with a name and a description, shown by ImageDescriptionFragment.
 */
public class ImageWithDescriptionQuestion implements java.io.Serializable {

    public String url;
    public String name;
    public String description;
}
