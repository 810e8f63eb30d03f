/*
 * Links the fragment's five annotated view fields to the inflated layout and clears them again.
 * The constructor looks up each view by id and casts it to the field's type;
 * findRequiredViewAsType throws if a view is missing or of another type. unbind sets every field
 * back to null and works once only: the stored target is cleared first, so a second call throws
 * IllegalStateException.
 */
package app.bridarix.com.e4e.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.ladybird.R;
import com.gigamole.navigationtabstrip.NavigationTabStrip;

public class RideChangesFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind; this is what makes a second unbind fail.
     */
    private RideChangesFragment target;

    public RideChangesFragment_ViewBinding(RideChangesFragment target, View source) {
        this.target = target;

        target.navigationTabStrip = Utils.findRequiredViewAsType(source, R.id.navigation_tab_strip, "field 'navigationTabStrip'", NavigationTabStrip.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        target.mainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mainLayout'", LinearLayout.class);
        target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'loadingLayout'", FrameLayout.class);
        target.actionBarToolBar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'actionBarToolBar'", Toolbar.class);
    }


    @Override
    public void unbind() {
        RideChangesFragment target = this.target;
        // Guards against unbinding twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.navigationTabStrip = null;
        target.viewPager = null;
        target.mainLayout = null;
        target.loadingLayout = null;
        target.actionBarToolBar = null;
    }
}
