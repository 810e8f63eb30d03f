/*
 * Plays one video in an ExoMedia VideoView, which starts playing as soon as it is prepared. A URL
 * from the "AttachmentUrl" extra is streamed when the network is available. Otherwise a file named
 * by the "NAME_TO_BE_SAVED" or "NAME" extra is looked for in the download directory. Each failure
 * path shows a snackbar instead of closing the screen, and onDestroy stops playback.
 */
package app.bridarix.com.e4e;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.utils.NetworkUtils;
import app.bridarix.com.e4e.utils.SnackbarUtils;

import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.bridarix.ladybird.R;

import java.io.File;

public class VideoPlayer extends AppCompatActivity {
    VideoView videoView;
    private Uri videoUri;

    /**
     * Does nothing if videoUri is still null. Callers set it first, from either the stream URL or
     * the local file.
     */
    private void setupVideoPlayer() {
        if (videoUri != null) {
            videoView = findViewById(R.id.video_view);
            videoView.setVideoURI(videoUri);
            videoView.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared() {
                    videoView.start();
                }
            });
            videoView.setOnErrorListener(new OnErrorListener() {
                @Override
                public boolean onError(Exception e) {
                    SnackbarUtils.showMessage("Cannot play video", VideoPlayer.this);
                    videoView.pause();
                    // The error is shown and the view paused; false is returned from the listener.
                    return false;
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        String videoUrl = getIntent().getStringExtra("AttachmentUrl");

        // Streaming needs both a URL and a network connection. A URL with no connection falls
        // through to the local-file lookup below.
        if (videoUrl != null && NetworkUtils.isNetworkAvailable(this)) {
            try {
                videoUri = Uri.parse(videoUrl);
                setupVideoPlayer();
            } catch (ActivityNotFoundException e) {
                SnackbarUtils.showMessage(getString(R.string.error_play_video), this);
            } catch (Exception e) {
                e.printStackTrace();
                SnackbarUtils.showMessage(getString(R.string.error_play_video), this);
            }
        } else {
            // The local path needs at least one name extra. "NAME_TO_BE_SAVED" wins when both are
            // present.
            if (TextUtils.isEmpty(getIntent().getStringExtra("NAME_TO_BE_SAVED")) && TextUtils.isEmpty(getIntent().getStringExtra("NAME"))) {
                SnackbarUtils.showMessage(getString(R.string.error_play_video), this);
            } else {
                String currentAttachmentToken = getIntent().getStringExtra("NAME_TO_BE_SAVED");
                if (TextUtils.isEmpty(currentAttachmentToken)) {
                    currentAttachmentToken = getIntent().getStringExtra("NAME");
                }
                // Whitespace is stripped from the name before it is appended to the download
                // directory, e.g. "Lesson 1.mp4" becomes "Lesson1.mp4".
                File file = new File(AppConstants.downloadDirectory + (currentAttachmentToken.replaceAll("\\s+", "")));
                try {
                    if (file.exists()) {
                        videoUri = Uri.fromFile(file);
                        setupVideoPlayer();

                    } else {
                        // When no local copy exists, the message tells an offline user about the
                        // missing connection and otherwise reports that the video cannot be
                        // played.
                        if (!NetworkUtils.isNetworkAvailable(this)) {
                            SnackbarUtils.showMessage(getString(R.string.no_internet), this);
                        } else {
                            SnackbarUtils.showMessage(getString(R.string.error_play_video), this);
                        }
                    }

                } catch (ActivityNotFoundException e) {
                    SnackbarUtils.showMessage(getString(R.string.error_play_video), this);
                } catch (Exception e) {
                    SnackbarUtils.showMessage(getString(R.string.error_play_video), this);
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // videoView is set only when setupVideoPlayer ran, so screens that only showed an error
        // skip this cleanup.
        if(videoView!= null)
        {
            videoView.pause();
            videoView.stopPlayback();
            videoView=null;
        }
    }
}
