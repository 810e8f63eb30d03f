/*
 * Keeps the line limit in step with the public collapsed flag. Every setText reapplies the limit,
 * and updateText applies it on demand.
 */
package app.bridarix.com.e4e.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that shows only its first lines while collapsed and all of its text otherwise.
 * Callers flip collapsed and then call updateText.
 */
public class ExpandableTextView extends AppCompatTextView {

    public boolean collapsed = true;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        updateText();
    }

    public void updateText() {
        // Three lines while collapsed; Integer.MAX_VALUE lifts the limit.
        setMaxLines(collapsed ? 3 : Integer.MAX_VALUE);
    }
}
