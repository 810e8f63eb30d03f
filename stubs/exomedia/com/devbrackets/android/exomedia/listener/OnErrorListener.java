// Stand-in for ExoMedia 4.x (com.devbrackets.android.exomedia, not served by any registry).
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    boolean onError(Exception e);
}
