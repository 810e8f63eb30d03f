// Stand-in for MaterialDesignLibrary (com.gc.materialdesign, not served by any registry).
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

public class ButtonIcon extends Button {
    public ButtonIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
