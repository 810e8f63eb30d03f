// Stand-in for MaterialDesignLibrary (com.gc.materialdesign, not served by any registry): a plain
// platform button with the members the app calls.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

public class Button extends android.widget.Button {
    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** This stand-in draws no ripple, so its speed has nothing to change. */
    public void setRippleSpeed(float rippleSpeed) {
    }
}
