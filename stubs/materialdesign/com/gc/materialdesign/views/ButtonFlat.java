// Stand-in for MaterialDesignLibrary (com.gc.materialdesign, not served by any registry).
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

public class ButtonFlat extends Button {
    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
