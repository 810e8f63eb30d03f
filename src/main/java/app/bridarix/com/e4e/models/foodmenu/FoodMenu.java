/*
 * Gson model of a weekly food menu answer: the two period bounds plus a list of FoodMenuDaysList
 * entries, each carrying that day's meals, all read-only once parsed.
 */
package app.bridarix.com.e4e.models.foodmenu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The week's food menu: the period it covers ("dd-MM-yyyy", the first five characters are
 * shown) and one entry per school day.
 */
public class FoodMenu {

    @SerializedName("periodFrom")
    @Expose
    private String periodFrom;
    @SerializedName("periodTo")
    @Expose
    private String periodTo;
    @SerializedName("foodMenuDaysList")
    @Expose
    private List<FoodMenuDaysList> foodMenuDaysList = null;

    public String getPeriodFrom() {
        return periodFrom;
    }

    public String getPeriodTo() {
        return periodTo;
    }

    public List<FoodMenuDaysList> getFoodMenuDaysList() {
        return foodMenuDaysList;
    }
}
