/*
 * Gson model of a parent account: each field is filled from the JSON key named in its
 * @SerializedName. @Expose marks every field for Gson setups that only handle exposed fields, and
 * the class offers getters only.
 */
package app.bridarix.com.e4e.models.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A parent login: the parent's id and the children.
 */
public class UserParent {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("studentsList")
    @Expose
    private ArrayList<StudentsList> studentsList = null;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<StudentsList> getStudentsList() {
        return studentsList;
    }
}
