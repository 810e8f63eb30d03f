/*
 * Narrows a wrapped text view to the width of its widest laid-out line. It measures normally
 * first, and then, only when the text spans more than one line and that width is smaller, it
 * measures again with an exact width.
 */
package app.bridarix.com.e4e.view;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView whose width shrinks to its widest line when the text wraps, so a chat bubble has no
 * empty space on the right.
 */
public class TightTextView extends AppCompatTextView {

    public TightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout layout = getLayout();
        if (layout != null && layout.getLineCount() > 1) {
            float widest = 0;
            for (int i = 0; i < layout.getLineCount(); i++)
                widest = Math.max(widest, layout.getLineWidth(i));
            // Line widths cover only the text, so the compound padding is added back. Rounding up
            // with ceil keeps a width such as 120.4 from being cut to 120 and clipping the last
            // glyph.
            int width = (int) Math.ceil(widest) + getCompoundPaddingLeft() + getCompoundPaddingRight();
            if (width < getMeasuredWidth())
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }
}
