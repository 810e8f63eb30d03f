/*
 * Gson model for one day of the food menu: the day label and its Meal list. Both this class and
 * the nested Meal are Serializable, and Java serialization of a day needs Meal to stay
 * Serializable too.
 */
package app.bridarix.com.e4e.models.foodmenu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The meals of one day of the food menu.
 */
public class FoodMenuDaysList implements Serializable {

    @SerializedName("day")
    @Expose
    private String day;
    @SerializedName("meals")
    @Expose
    private List<Meal> meals = null;

    public String getDay() {
        return day;
    }

    public List<Meal> getMeals() {
        return meals;
    }

    /**
     * One meal, e.g. name "Lunch" with description "Rice and chicken".
     */
    public static class Meal implements Serializable {

        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("description")
        @Expose
        private String description;

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }
    }
}
