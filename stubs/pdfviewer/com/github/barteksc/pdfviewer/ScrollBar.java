// Stand-in for android-pdf-viewer 1.x (com.github.barteksc.pdfviewer, not served by any registry).
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The page scroll bar; the stand-in PDFView scrolls by itself, so this is a plain view. */
public class ScrollBar extends View {
    public ScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
