// Stand-in for NavigationTabStrip (com.gigamole.navigationtabstrip), which no registry serves: called members only.
package com.gigamole.navigationtabstrip;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/** One tab per title; a tap shows that page, and the shown page's title is fully opaque. */
public class NavigationTabStrip extends LinearLayout {
    private ViewPager viewPager;

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds plain TextViews with no strip indicator or animation, both of which the library
     * draws.
     */
    public void setTitles(String... titles) {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setOnClickListener(v -> {
                if (viewPager != null) viewPager.setCurrentItem(page);
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        select(0);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        // Dims inactive titles to 0.6 alpha, whereas the library tints them with its inactive
        // color.
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setAlpha(i == position ? 1f : 0.6f);
    }
}
