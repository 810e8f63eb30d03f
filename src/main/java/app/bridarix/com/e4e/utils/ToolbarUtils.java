/*
 * Every overload first runs the two-argument setupToolbar, then adjusts the action bar or the
 * toolbar itself. The layout must contain R.id.toolbar, and the theme must not supply its own
 * action bar, or setSupportActionBar throws IllegalStateException.
 */
package app.bridarix.com.e4e.utils;

import android.graphics.drawable.Drawable;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bridarix.ladybird.R;

/**
 * Installs the layout's R.id.toolbar as the activity's action bar and sets its title.
 */
public class ToolbarUtils {

    public static void setupToolbar(AppCompatActivity activity, String title) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setTitle(title);
    }

    public static void setupToolbar(AppCompatActivity activity, String title, boolean showBack) {
        setupToolbar(activity, title);
        // Shows the up arrow, whose clicks reach the activity as the android.R.id.home menu item.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(showBack);
    }

    public static void setupToolbarWithBack(AppCompatActivity activity, String title, boolean showBack) {
        setupToolbar(activity, title, showBack);
    }

    public static void setupToolbar(AppCompatActivity activity, String title, Drawable icon) {
        setupToolbar(activity, title);
        ActionBar actionBar = activity.getSupportActionBar();
        // setIcon only shows once the home area is enabled.
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(icon);
    }

    public static void setupToolbarWithIcon(AppCompatActivity activity, String title, Drawable icon) {
        setupToolbar(activity, title, icon);
    }

    public static void setupToolbar(AppCompatActivity activity, String title, int backgroundColor, int titleColor) {
        setupToolbar(activity, title);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Both arguments are color values, not resource ids.
        toolbar.setBackgroundColor(backgroundColor);
        toolbar.setTitleTextColor(titleColor);
    }
}
