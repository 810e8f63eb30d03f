/*
 * A ViewPager subclass that adds no behaviour: both constructors only pass to the superclass, and
 * the two-argument one is the one layout inflation calls.
 */
package app.bridarix.com.e4e.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The gallery's image pager.
 */
public class ViewPagerCustomDuration extends ViewPager {

    public ViewPagerCustomDuration(Context context) {
        super(context);
    }

    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
