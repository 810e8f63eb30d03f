/*
 * The scroll view holds one LinearLayout strip of TextView tabs, which setViewPager rebuilds from
 * the adapter's titles. The selected index is shared state: select updates it, marks the tabs and
 * scrolls, and the strip's dispatchDraw reads it to paint the indicator. Page changes from swiping
 * arrive through the pager listener. Tab clicks go out through setCurrentItem and come back the
 * same way.
 */
package app.bridarix.com.e4e.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one per page title of a ViewPager, with an indicator under the selected tab. A
 * tab click selects its page; the row scrolls to keep the selected tab in view.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        /**
         * Color of the indicator under the tab at position; called on every draw of the strip.
         */
        int getIndicatorColor(int position);
    }

    private final LinearLayout strip;
    private final Paint paint = new Paint();
    private boolean distributeEvenly;
    private TabColorizer colorizer;
    /**
     * Index of the selected tab, read by the strip's drawing code.
     */
    private int selected;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the strip to at least the visible width, which evenly distributed
        // tabs need in order to share it.
        setFillViewport(true);
        strip = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                View tab = getChildAt(selected);
                if (tab != null && colorizer != null) {
                    paint.setColor(colorizer.getIndicatorColor(selected));
                    // Drawn after the children so it sits on top: a 3 dp bar along the bottom,
                    // from the tab's left edge to its right edge.
                    canvas.drawRect(tab.getLeft(), getHeight() - 3 * getResources().getDisplayMetrics().density, tab.getRight(), getHeight(), paint);
                }
            }
        };
        strip.setWillNotDraw(false);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Read only when setViewPager builds the tabs, so set it before that call.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        this.colorizer = colorizer;
        strip.invalidate();
    }

    public void setViewPager(final ViewPager pager) {
        strip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter leaves the strip empty.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, padding, padding, padding);
            final int position = i;
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            // Zero width with weight 1 gives every tab an equal share of the strip.
            strip.addView(tab, distributeEvenly ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Marks the pager's current page before any page change arrives.
        select(pager.getCurrentItem());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < strip.getChildCount(); i++) {
            // The selected state lets tab text colors from state lists follow the selection.
            strip.getChildAt(i).setSelected(i == position);
        }
        View tab = strip.getChildAt(position);
        if (tab != null) {
            // Scrolls so the tab's left edge lines up with the view's left edge, within the scroll
            // range.
            smoothScrollTo(tab.getLeft(), 0);
        }
        // Redraws the strip so the indicator moves to the new tab.
        strip.invalidate();
    }
}
