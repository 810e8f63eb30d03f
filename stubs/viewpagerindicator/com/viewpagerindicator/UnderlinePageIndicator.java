// Stand-in for ViewPagerIndicator (com.viewpagerindicator, not served by any registry): a line under
// the pager, as wide as one page's share of the view, that follows the current page.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class UnderlinePageIndicator extends View {

    private final Paint paint = new Paint();
    private ViewPager viewPager;
    private int page;
    private float offset;

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fixed colour, attrs ignored; the library reads its colour and fading from them.
        paint.setColor(0xFF33B5E5);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Unlike the library, no IllegalStateException when the pager lacks an adapter.
        page = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                page = position;
                offset = positionOffset;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        if (count == 0) return;
        float width = (float) getWidth() / count, left = (page + offset) * width;
        canvas.drawRect(left, 0, left + width, getHeight(), paint);
    }
}
