/*
 * Caps the measured height by rewriting the height spec in onMeasure. The cap is stored in pixels
 * after conversion from dp.
 */
package app.bridarix.com.e4e.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that grows with its content up to a maximum height (in dp), then scrolls.
 */
public class MaxSizedRecyclerView extends RecyclerView {
    private int maxHeight;

    public MaxSizedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeightDp) {
        // For example, 200 dp at density 3 gives 600 px. requestLayout makes the new cap apply on
        // the next measure pass.
        maxHeight = (int) (maxHeightDp * getResources().getDisplayMetrics().density);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // AT_MOST lets the list wrap shorter content but never grow past maxHeight. A value of 0,
        // the default, keeps the parent's spec.
        if (maxHeight > 0) heightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, heightSpec);
    }
}
