// Stand-in for Q42 AndroidScrollingImageView (com.q42.android.scrollingimageview), which no registry
// serves: an image that slides sideways, wrapping around, while started.
package com.q42.android.scrollingimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScrollingImageView extends ImageView {
    private boolean started;
    private float offset;

    public ScrollingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    public void start() {
        started = true;
        postInvalidateOnAnimation();
    }

    public void stop() {
        started = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        if (width == 0) return;
        // Moves a fixed one pixel per frame, whereas the library reads its speed from the view's
        // attributes.
        offset = (offset + (started ? 1 : 0)) % width;
        canvas.save();
        canvas.translate(-offset, 0);
        super.onDraw(canvas);
        canvas.translate(width, 0);
        super.onDraw(canvas);
        canvas.restore();
        if (started) postInvalidateOnAnimation();
    }
}
