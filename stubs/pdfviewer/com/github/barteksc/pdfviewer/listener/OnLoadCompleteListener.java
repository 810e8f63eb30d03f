// Stand-in for android-pdf-viewer 1.x (com.github.barteksc.pdfviewer, not served by any registry).
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
