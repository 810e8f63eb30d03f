/*
 * Wraps CoordinatorLayout with one flag that gates the start of nested scrolling. While the flag
 * is false, onStartNestedScroll reports false, so no child behavior, such as a collapsing app bar,
 * joins the scroll.
 */
package app.bridarix.com.e4e.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * A CoordinatorLayout whose nested scrolling (the app bar collapsing) can be switched off.
 */
public class MyCoordinatorLayout extends CoordinatorLayout {

    private boolean allowForScroll = true;

    public MyCoordinatorLayout(Context context) {
        super(context);
    }

    public MyCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes effect at the next nested-scroll start; a scroll already under way is not stopped.
     */
    public void setAllowForScroll(boolean allowForScroll) {
        this.allowForScroll = allowForScroll;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes, int type) {
        // Short-circuits: with the flag off, the superclass and its behaviors are not consulted at
        // all.
        return allowForScroll && super.onStartNestedScroll(child, target, axes, type);
    }
}
