// Stand-in for android-pdf-viewer 1.x (com.github.barteksc.pdfviewer, not served by any registry).
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
