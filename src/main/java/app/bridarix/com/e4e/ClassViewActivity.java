/*
 * Plays a video stream given by the "URL" extra in a VideoView with media controls. onCreate sets
 * AppConstants.isCameraOpen, parses the URL and calls startPlayback, which sets the source and
 * registers this activity for prepared, error and completion events. onPrepared starts playback,
 * and the progress bar is hidden on a video size report. A dying media server triggers
 * reloadVideo, other errors show an error dialog, and onDestroy clears the flag and stops
 * playback.
 */
package app.bridarix.com.e4e;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.utils.LocaleUtils;
import app.bridarix.com.e4e.utils.StringUtils;

import com.bridarix.ladybird.R;
import com.google.android.gms.common.ErrorDialogFragment;

import timber.log.Timber;

import java.io.IOException;

public class ClassViewActivity extends Activity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {

    VideoView videoView;
    private ProgressBar progressBar;
    private String videoUrl;
    private Uri videoUri;
    private MediaController mediaController;

    /**
     * Shows the spinner again and restarts the same URI; the listeners registered in startPlayback
     * stay attached to the view.
     */
    private void reloadVideo() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        videoView.stopPlayback();
        videoView.setVideoURI(videoUri);
    }

    private void startPlayback() {
        // A null URI leaves the view idle with no listeners registered.
        if (videoUri != null) {
            videoView.setVideoURI(videoUri);
            progressBar.setVisibility(View.VISIBLE);
            videoView.requestFocus();
            videoView.setOnPreparedListener(this);
            videoView.setOnErrorListener(this);
            videoView.setOnCompletionListener(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_view);
        LocaleUtils.applyLocale(this);
        // Read by ChatHeadPermission: while a camera plays, a new chat message is only broadcast.
        AppConstants.isCameraOpen = true;
        videoView = this.findViewById(R.id.videoview);
        progressBar = this.findViewById(R.id.progressBar_video);

        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // Keeps the screen awake for as long as the video view is shown.
        videoView.setKeepScreenOn(true);

        Intent i = getIntent();
        // A missing, null or blank URL skips playback and leaves videoUri null.
        if (i != null && i.getStringExtra("URL")!=null && !StringUtils.isBlank(i.getStringExtra("URL"))) {

            Timber.tag("Url").i("onCreate: " + i.getStringExtra("URL"));
            videoUri = Uri.parse(i.getStringExtra("URL"));
            videoUrl = i.getStringExtra("URL");
            startPlayback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared here so that, once the stream closes, ChatHeadPermission starts the chat head
        // service again instead of only broadcasting.
        AppConstants.isCameraOpen = false;
        if (videoView != null) {
            videoView.pause();
            videoView.stopPlayback();
            videoView = null;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Timber.tag("VideoError").e("Media player error " + what + "/" + extra);
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                reloadVideo();
                break;
            // Unknown errors fall through to the default branch and also show the error dialog.
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:

            default:
                ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
                errorDialogFragment.show(getFragmentManager(), "Error");
                break;
        }
        // Returning true marks the error as handled, so VideoView does not call onCompletion
        // afterwards.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        try {
            // Any IOException or IllegalStateException from this call is only printed, and start
            // still runs below.
            mp.setDataSource(this, videoUri);
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
        }
        mp.start();
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                mp.start();
            }
        });
    }

}
