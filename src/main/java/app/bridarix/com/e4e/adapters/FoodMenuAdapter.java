/*
 * Lists one day's meals, copying them at construction into the adapter's own list so later changes
 * to the day object do not reach the adapter. A null day or a null meal list leaves that copy
 * empty. getItemCount still reports one row in that case, and onBindViewHolder fills it with the
 * no-menu text without reading any meal. Views are inflated from the passed activity, not from the
 * parent's context.
 */
package app.bridarix.com.e4e.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.bridarix.com.e4e.models.foodmenu.FoodMenuDaysList;

import com.bridarix.ladybird.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The meals of one day, a name and a description each; a day without meals shows one row saying
 * there is no menu.
 */
public class FoodMenuAdapter extends RecyclerView.Adapter<FoodMenuAdapter.MealViewHolder> {
    private final List<FoodMenuDaysList.Meal> meals = new ArrayList<>();
    private final FragmentActivity activity;

    public FoodMenuAdapter(FoodMenuDaysList days, FragmentActivity activity) {
        if (days != null && days.getMeals() != null) meals.addAll(days.getMeals());
        this.activity = activity;
    }

    @NonNull
    @Override
    public MealViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MealViewHolder(LayoutInflater.from(activity).inflate(R.layout.food_menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MealViewHolder holder, int position) {
        if (meals.isEmpty()) {
            holder.name.setText(R.string.no_food_menu_day);
            // Clears the description so a recycled holder does not keep a previous meal's text.
            holder.description.setText("");
            return;
        }
        holder.name.setText(meals.get(position).getName());
        holder.description.setText(meals.get(position).getDescription());
    }

    @Override
    public int getItemCount() {
        // Never below 1: zero meals give one placeholder row, and three meals give three rows.
        return Math.max(meals.size(), 1);
    }

    static class MealViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView description;

        MealViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.meal_name);
            description = view.findViewById(R.id.meal_description);
        }
    }
}
