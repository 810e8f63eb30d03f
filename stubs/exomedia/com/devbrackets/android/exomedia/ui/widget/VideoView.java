// Stand-in for ExoMedia 4.x (com.devbrackets.android.exomedia, not served by any registry).
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

/** ExoMedia's video view, playing through the platform VideoView it holds. */
public class VideoView extends FrameLayout {

    private final android.widget.VideoView video;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        video = new android.widget.VideoView(context);
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setVideoURI(Uri uri) {
        video.setVideoURI(uri);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        video.setOnPreparedListener(mp -> listener.onPrepared());
    }

    public void setOnErrorListener(OnErrorListener listener) {
        // The exception is built from what and extra, whereas ExoMedia passes on the player's own
        // exception.
        video.setOnErrorListener((mp, what, extra) -> listener.onError(new Exception("Media error " + what + "/" + extra)));
    }

    public void start() {
        video.start();
    }

    public void pause() {
        video.pause();
    }

    public void stopPlayback() {
        video.stopPlayback();
    }
}
