/*
 * Supplies a fixed number of day tabs, numOfTabs, whatever number of days the menu holds. getItem
 * looks the day up by tab index and passes null for tabs past the end of getFoodMenuDaysList.
 * getPageTitle indexes weekDays directly, so that array needs at least numOfTabs entries, and
 * foodMenu must carry a non-null day list.
 */
package app.bridarix.com.e4e.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.bridarix.com.e4e.fragments.FoodMenuPagerFragment;
import app.bridarix.com.e4e.models.foodmenu.FoodMenu;

/**
 * One tab per week day, titled from weekDays; tab i shows the i-th day of the menu, or no meals
 * when the menu has fewer days.
 */
public class FoodMenuPagerAdapter extends FragmentStatePagerAdapter {
    private final CharSequence[] weekDays;
    private final int numOfTabs;
    private final FoodMenu foodMenu;

    public FoodMenuPagerAdapter(FragmentManager fm, CharSequence[] weekDays, int numOfTabs, FoodMenu foodMenu, FragmentActivity activity) {
        super(fm);
        this.weekDays = weekDays;
        this.numOfTabs = numOfTabs;
        this.foodMenu = foodMenu;
    }

    @Override
    public Fragment getItem(int position) {
        // For example, with 5 tabs and 3 days, tabs 0 to 2 get days 0 to 2, while tabs 3 and 4 get
        // null.
        return new FoodMenuPagerFragment(position < foodMenu.getFoodMenuDaysList().size() ? foodMenu.getFoodMenuDaysList().get(position) : null);
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return weekDays[position];
    }
}
