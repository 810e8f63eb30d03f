/*
 * Turns the chat message list into rows and handles what their attachment controls trigger.
 * getView inflates each row and wires its listeners. Taps on download buttons and image cards go
 * to AttachmentClickListener, which calls back into openAttachment, downloadAttachment or
 * showImageGallery here. Ion writes downloads into AppConstants.downloadDirectory under a name
 * derived by getMediaFileName and getDownloadFile, shows progress in one shared dialog, and then
 * marks the message downloaded. Audio is prepared on a worker thread and then started, paused and
 * tracked on the UI thread, and a failed upload is resent through ChatAttachmentService.
 */
package app.bridarix.com.e4e.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import app.bridarix.com.e4e.FullScreenGalleryPagerActivity;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.models.Message;
import app.bridarix.com.e4e.service.ChatAttachmentService;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.FileHelper;
import app.bridarix.com.e4e.utils.SnackbarUtils;
import app.bridarix.com.e4e.utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import com.bumptech.glide.Glide;
import com.bridarix.ladybird.R;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.squareup.picasso.Picasso;

import timber.log.Timber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for chat messages. It chooses a right-side layout for the user's own messages and a
 * left-side one for others, then a variant by attachment type. The widget fields are overwritten
 * on every getView call, so they refer to the row bound most recently, until play is tapped on an
 * audio row, which points the player's widgets at that row. One MediaPlayer serves every audio row.
 */
public class ChatMessageAdapter extends BaseAdapter {

    /**
     * Bound to the looper of the thread that builds the adapter; updateProgress posts its
     * one-second ticks to it.
     */
    private final Handler handler = new Handler();
    Activity activity;
    List<Message> messages;

    /**
     * Created on the first audio bind and shared by every audio row; the play, stop, seek,
     * buffering and completion handlers all act on it.
     */
    private MediaPlayer mediaPlayer;
    /** The media the player was last given, so a tap on another audio row starts that one afresh. */
    private String playerMedia;
    /**
     * Point at the row that last took over playback, or failing that at the last audio row bound.
     */
    private Button playButton, stopButton;
    private SeekBar seekBar;
    /**
     * Length of the current audio in milliseconds, read from the player after it is prepared; the
     * seek and progress math both divide by it.
     */
    private int duration;
    private ImageView attachmentImage;
    private TextView attachmentName;
    private Button downloadButton;
    private Button retryButton;
    /**
     * One dialog for the whole adapter, built in the constructor and shown by each download until
     * that download's callback dismisses it.
     */
    private ProgressDialog downloadDialog;
    private ProgressBar uploadProgressBar;
    private ProgressBar attachmentProgressBar;
    /**
     * Holds the latest Ion download; each new download overwrites it.
     */
    private Future<File> downloadFuture;
    /**
     * Stopping ends and resets the shared player, then restores the play icon and empties the seek
     * bar on whichever row the widget fields point at.
     */
    View.OnClickListener stopClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.button_attachment_stop) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                playButton.setBackground(activity.getResources().getDrawable(R.drawable.playp));
                seekBar.setProgress(0);
            }

        }

    };

    View.OnTouchListener seekTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.seekBar_attachment) {
                if (mediaPlayer.isPlaying()) {
                    SeekBar sb = (SeekBar) v;
                    // Maps the bar's 0–99 value to milliseconds in whole hundredths of the
                    // duration: for a 250000 ms clip, duration / 100 is 2500, so progress 40 seeks
                    // to 100000 ms. Touches while paused or stopped do not move playback.
                    int playPositionInMillisecconds = (duration / 100) * sb.getProgress();
                    mediaPlayer.seekTo(playPositionInMillisecconds);
                }
            }
            // Returning false leaves the touch unconsumed, so the SeekBar still handles it and
            // moves its thumb.
            return false;
        }

    };
    /**
     * When the clip ends, the row the widget fields point at falls back to the play icon and zero
     * progress.
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mp != null && App.getAppContext() != null) {
                playButton.setBackground(activity.getResources().getDrawable(R.drawable.playp));
                seekBar.setProgress(0);
            }
        }
    };
    private ImageView cardImage;
    /**
     * Set during each bind of a non-image attachment and read in that same bind to label the
     * button "open".
     */
    boolean isPdf;
    /**
     * Shows the buffered share of the stream, 0–100, as the seek bar's secondary progress.
     */
    MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            seekBar.setSecondaryProgress(percent);
        }
    };

    /**
     * The list is kept as given, so later changes the caller makes to it show after
     * notifyDataSetChanged.
     */
    public ChatMessageAdapter(List<Message> msgList, Activity activity) {
        this.activity = activity;
        this.messages = msgList;
        downloadDialog = new ProgressDialog(activity);
        downloadDialog.setTitle("Downloading ...");
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setIndeterminate(false);
        // The dialog cannot be cancelled, so it stays up until the download callback dismisses it.
        downloadDialog.setCancelable(false);
    }

    /**
     * Sets the seek bar to the played percentage and, while the player runs, reschedules itself
     * one second later; it stops by itself once playback pauses or ends.
     */
    private void updateProgress() {
        // The float division keeps fractions: 30000 ms played of 120000 gives 0.25, and times 100
        // that is 25.
        seekBar.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / duration) * 100));
        if (mediaPlayer.isPlaying()) {
            Runnable progressUpdate = new Runnable() {
                @Override
                public void run() {
                    updateProgress();
                }
            };
            handler.postDelayed(progressUpdate, 1000);
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int location) {
        return messages.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change when messages are inserted above.
        return position;
    }

    /**
     * Every call inflates a fresh row instead of reusing convertView, then overwrites the shared
     * widget fields with that row's views. The first try block picks the layout, and the second
     * fills it and attaches listeners.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Own messages with both a link and a type get an attachment layout; those lacking
            // either use the plain right-side text layout.
            if (messages.get(position).isSelf()) {
                if (messages.get(position).getMedia() != null && messages.get(position).getType() != null) {
                    // A media value without "http" is a local path, so its type is derived again
                    // from the file; remote media keeps the type it came with.
                    if (!messages.get(position).getMedia().contains("http"))
                        messages.get(position).setType(FileHelper.detectAttachmentType(messages.get(position)));
                    if (messages.get(position).getType().equals("IMAGE")) {
                        view = inflater.inflate(R.layout.chat_list_item_message_image_right, null);
                        cardImage = (ImageView) view.findViewById(R.id.ivCard);
                    } else if (messages.get(position).getType().equals("AUDIO")) {
                        view = inflater.inflate(R.layout.chat_list_item_message_player_right, null);
                        attachmentImage = (ImageView) view.findViewById(R.id.imageview_attachment_image);
                        attachmentName = (TextView) view.findViewById(R.id.textView_attachment_name);
                        seekBar = (SeekBar) view.findViewById(R.id.seekBar_attachment);
                        playButton = (Button) view.findViewById(R.id.button_attachment_play);
                        playButton.setBackground(activity.getResources().getDrawable(R.drawable.playp));
                        stopButton = (Button) view.findViewById(R.id.button_attachment_stop);
                        stopButton.setBackground(activity.getResources().getDrawable(R.drawable.stopp));
                        attachmentProgressBar = (ProgressBar) view.findViewById(R.id.progressbar_attachment);
                    } else {
                        view = inflater.inflate(R.layout.chat_list_item_message_download_right, null);
                        attachmentImage = (ImageView) view.findViewById(R.id.imageview_attachment_image);
                        attachmentName = (TextView) view.findViewById(R.id.textView_attachment_name);
                        downloadButton = (Button) view.findViewById(R.id.button_attachment_download);
                    }
                    // Upload state is read from the status text: "uploading" shows the spinner and
                    // disables the download button, "failed" shows retry, and anything else,
                    // including null, hides both.
                    uploadProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                    retryButton = (Button) view.findViewById(R.id.button_attachment_retry);
                    if (messages.get(position).getStatus() != null &&
                            messages.get(position).getStatus().contains("uploading")) {
                        uploadProgressBar.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.INVISIBLE);
                        if (downloadButton != null) {
                            downloadButton.setEnabled(false);
                        }
                    } else if (messages.get(position).getStatus() != null &&
                            messages.get(position).getStatus().contains("failed")) {
                        uploadProgressBar.setVisibility(View.INVISIBLE);
                        retryButton.setVisibility(View.VISIBLE);
                    } else {
                        uploadProgressBar.setVisibility(View.INVISIBLE);
                        retryButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    view = inflater.inflate(R.layout.chat_list_item_message_right, null);
                }
                CircleImageView userImage = (CircleImageView) view.findViewById(R.id.userImage);
                // The avatar on own rows is the selected student's profile image; it is left as
                // laid out when that link is blank.
                if (!StringUtils.isBlank(AppConstants.selectedStudent.getProfileImg()))
                    Picasso.get().load(AppConstants.selectedStudent.getProfileImg())
                            .placeholder(R.drawable.main_img)
                            .error(R.drawable.main_img)
                            .into(userImage);
            } else {
                // Other people's messages are chosen by media alone: no link means a text row,
                // even when a type is set.
                if (messages.get(position).getMedia() == null)
                    view = inflater.inflate(R.layout.chat_list_item_message_left, null);
                else {
                    if (!messages.get(position).getMedia().contains("http"))
                        messages.get(position).setType(FileHelper.detectAttachmentType(messages.get(position)));
                    // A linked attachment of no type is offered as a download.
                    if ("IMAGE".equals(messages.get(position).getType())) {
                        view = inflater.inflate(R.layout.chat_list_item_message_image_left, null);
                        cardImage = (ImageView) view.findViewById(R.id.ivCard);
                    } else if ("AUDIO".equals(messages.get(position).getType())) {
                        view = inflater.inflate(R.layout.chat_list_item_message_player_left, null);
                        attachmentImage = (ImageView) view.findViewById(R.id.imageview_attachment_image);
                        attachmentName = (TextView) view.findViewById(R.id.textView_attachment_name);
                        seekBar = (SeekBar) view.findViewById(R.id.seekBar_attachment);
                        playButton = (Button) view.findViewById(R.id.button_attachment_play);
                        playButton.setBackground(activity.getResources().getDrawable(R.drawable.playp));
                        stopButton = (Button) view.findViewById(R.id.button_attachment_stop);
                        stopButton.setBackground(activity.getResources().getDrawable(R.drawable.stopp));
                        attachmentProgressBar = (ProgressBar) view.findViewById(R.id.progressbar_attachment);
                    } else {
                        view = inflater.inflate(R.layout.chat_list_item_message_download_left, null);
                        attachmentImage = (ImageView) view.findViewById(R.id.imageview_attachment_image);
                        attachmentName = (TextView) view.findViewById(R.id.textView_attachment_name);
                        downloadButton = (Button) view.findViewById(R.id.button_attachment_download);
                    }
                }

            }

        } catch (NullPointerException e) {
            e.printStackTrace();
            // A null met while choosing the layout ends the call early and hands back convertView
            // unchanged.
            return view;
        }
        try {
            // Text and date are filled only when the message text is non-null; the date is a
            // numeric string parsed to long and formatted by AppUtils.
            if (messages.get(position).getMessage() != null) {
                TextView txtMsg = view.findViewById(R.id.txtMsg);
                TextView txtDate = view.findViewById(R.id.tvDate);
                // A missing txtMsg is skipped, but a missing tvDate throws the
                // NullPointerException caught at the end of the method.
                if (txtMsg != null)
                    txtMsg.setText(messages.get(position).getMessage());
                txtDate.setText(AppUtils.formatDate(Long.parseLong(messages.get(position).getDateTimeSent())));
            }
            if (messages.get(position).getMedia() != null) {
                if (!messages.get(position).getMedia().contains("http"))
                    messages.get(position).setType(FileHelper.detectAttachmentType(messages.get(position)));
                // One listener serves both the download button and the image card; it tells them
                // apart by view id.
                View.OnClickListener clickListener = new AttachmentClickListener(this, position);
                // An audio row's own widgets, set above in this call.
                final Button rowPlayButton = playButton, rowStopButton = stopButton;
                final SeekBar rowSeekBar = seekBar;
                final ProgressBar rowProgressBar = attachmentProgressBar;
                View.OnClickListener playButtonClkListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.button_attachment_play) {
                            // Another row's audio is stopped, and this row's widgets take over.
                            if (!messages.get(position).getMedia().equals(playerMedia)) {
                                mediaPlayer.reset();
                                playButton.setBackground(activity.getResources().getDrawable(R.drawable.playp));
                                seekBar.setProgress(0);
                                playerMedia = messages.get(position).getMedia();
                            }
                            playButton = rowPlayButton;
                            stopButton = rowStopButton;
                            seekBar = rowSeekBar;
                            attachmentProgressBar = rowProgressBar;
                            // Stop is disabled and the spinner shown while the background thread
                            // prepares the source.
                            stopButton.setEnabled(false);
                            attachmentProgressBar.setVisibility(View.VISIBLE);
                            // prepare() blocks until the stream is ready, so it runs off the UI
                            // thread; the player calls that follow run back on the UI thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // A paused player is not in the Idle state, so setDataSource
                                    // throws IllegalStateException, which is caught here; start()
                                    // below then resumes from the paused position. After stop()
                                    // and reset() the player is Idle again, so the source is set
                                    // and prepared afresh. Any other failure resets the player and
                                    // shows an error instead of playing.
                                    boolean failed = false;
                                    if (!mediaPlayer.isPlaying()) {
                                        try {
                                            mediaPlayer.setDataSource(messages.get(position).getMedia());
                                            mediaPlayer.prepare();
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            mediaPlayer.reset();
                                            failed = true;
                                        }
                                    }
                                    final boolean prepareFailed = failed;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs on every outcome, so stop and the spinner
                                            // always return to normal.
                                            stopButton.setEnabled(true);
                                            attachmentProgressBar.setVisibility(View.INVISIBLE);
                                            if (prepareFailed) {
                                                SnackbarUtils.showShortSnackbar(activity.getString(R.string.error, ""), activity);
                                                return;
                                            }
                                            // The duration is read here, after preparing, so the
                                            // seek and progress math uses this clip's length.
                                            duration = mediaPlayer.getDuration();
                                            // The same button toggles: a player that is already
                                            // playing is paused here, because the thread skipped
                                            // preparing.
                                            if (!mediaPlayer.isPlaying()) {
                                                mediaPlayer.start();
                                                playButton.setBackground(activity.getResources().getDrawable(R.drawable.pausep));
                                            } else {
                                                mediaPlayer.pause();
                                                playButton.setBackground(activity.getResources().getDrawable(R.drawable.playp));
                                            }

                                            // Starts the one-second progress loop; after a pause
                                            // it draws once and stops.
                                            updateProgress();
                                        }
                                    });
                                }
                            }).start();
                        }

                    }
                };

                // Retry resends the stored file. It marks the row uploading and derives the MIME
                // type from the file extension, for example "notes.pdf" gives "pdf" and then
                // "application/pdf". It then hands path, type, row id and student id to
                // ChatAttachmentService.
                View.OnClickListener retryClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        messages.get(position).setStatus("uploading");
                        Intent intent = new Intent(activity, ChatAttachmentService.class);
                        intent.putExtra("mFilePath", messages.get(position).getMedia());
                        String filePath = messages.get(position).getMedia();
                        String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        intent.putExtra("mFileType", mimeType);
                        intent.putExtra("mRowId", messages.get(position).getRowID());
                        intent.putExtra("mStudentId", Integer.toString(AppConstants.selectedStudent.getId()));
                        ChatAttachmentService.enqueueUpload(activity, intent);
                        // Redrawing makes the row show the upload spinner straight away.
                        notifyDataSetChanged();
                    }
                };

                // Only own attachment rows have a retry button; other rows would reach a stale one.
                if (messages.get(position).isSelf())
                    retryButton.setOnClickListener(retryClickListener);

                // Remote images load from the URL and local ones from the file path, each fitted
                // to the card with a loading placeholder; tapping the card opens the gallery.
                if (messages.get(position) != null && messages.get(position).getType() != null && messages.get(position).getType().equals("IMAGE")) {
                    if (messages.get(position).getMedia().contains("http")) {
                        Glide.with(activity)
                                .load(messages.get(position).getMedia())
                                .apply(com.bumptech.glide.request.RequestOptions.fitCenterTransform()
                                        .placeholder(R.drawable.loading_page))
                                .into(cardImage);
                    } else {
                        Glide.with(activity)
                                .load(new File(messages.get(position).getMedia()))
                                .apply(com.bumptech.glide.request.RequestOptions.fitCenterTransform()
                                        .placeholder(R.drawable.loading_page))
                                .into(cardImage);
                    }
                    cardImage.setOnClickListener(clickListener);
                } else if (messages.get(position) != null) {
                    // Reset on every bind so that a PDF row does not change the label of the next
                    // row.
                    isPdf = false;
                    if ("PDF".equals(messages.get(position).getType())) {
                        isPdf = true;
                        attachmentImage.setImageResource(R.drawable.pdf);
                        // Each document type gets its icon and the download listener here; video
                        // and audio only get an icon, and their buttons are wired further down.
                        downloadButton.setOnClickListener(clickListener);
                    } else if ("WORD".equals(messages.get(position).getType())) {
                        attachmentImage.setImageResource(R.drawable.doc);
                        downloadButton.setOnClickListener(clickListener);
                    } else if ("EXCEL".equals(messages.get(position).getType())) {
                        attachmentImage.setImageResource(R.drawable.excel);
                        downloadButton.setOnClickListener(clickListener);
                    } else if ("POWERPOINT".equals(messages.get(position).getType())) {
                        attachmentImage.setImageResource(R.drawable.ppt);
                        downloadButton.setOnClickListener(clickListener);
                    } else if ("TXT".equals(messages.get(position).getType())) {
                        attachmentImage.setImageResource(R.drawable.txt);
                        downloadButton.setOnClickListener(clickListener);
                    } else if ("VIDEO".equals(messages.get(position).getType())) {
                        attachmentImage.setImageResource(R.drawable.vidoe);
                    } else if ("AUDIO".equals(messages.get(position).getType())) {
                        attachmentImage.setImageResource(R.drawable.audio);
                    }
                    attachmentName.setText(messages.get(position).getFileName());
                    // PDF buttons read "open" whatever the download state, because
                    // AttachmentClickListener sends PDFs to PDFViewer rather than downloading them
                    // here.
                    if (isPdf)
                        downloadButton.setText(activity.getResources().getString(R.string.open));
                    else if ("AUDIO".equals(messages.get(position).getType())) {
                        playButton.setOnClickListener(playButtonClkListener);
                        stopButton.setOnClickListener(stopClickListener);
                        // A maximum of 99 gives the bar 100 steps, matching the whole-number
                        // percentages from updateProgress and the seek math.
                        seekBar.setMax(99);
                        seekBar.setOnTouchListener(seekTouchListener);
                        // The player is created on the first bind of an audio row, and the listeners
                        // are attached before any data source is set.
                        if (mediaPlayer == null)
                            mediaPlayer = new MediaPlayer();
                        // Both listeners reach the row through the shared widget fields.
                        mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
                        mediaPlayer.setOnCompletionListener(completionListener);
                    } else {
                        // Reached by video rows and by rows of other types. The button label
                        // follows isDownloaded, and AttachmentClickListener sends a video tap to
                        // VideoPlayer.
                        downloadButton.setText(messages.get(position).isDownloaded() ? activity.getResources().getString(R.string.open) :
                                activity.getString(R.string.download));
                        downloadButton.setOnClickListener(clickListener);
                    }
                }
            }
        } catch (NullPointerException e) {
            // A null met while filling the row leaves the rest unfilled, but the inflated row is
            // still returned.
            e.printStackTrace();
        }

        return view;
    }

    /*This method will check whether file is already downloaded then open otherwise download*/
    public void openAttachment(int position) {
        if (messages.get(position).isDownloaded()) {
            String mediaFileName = getMediaFileName(position);
            // An empty name from getMediaFileName falls back to the message's file name, the same
            // rule downloadAttachment uses, so both reach the same file.
            if (mediaFileName.length() == 0) {
                mediaFileName = messages.get(position).getFileName();
            }
            File mediaFile = getDownloadFile(mediaFileName);
            try {
                // If no activity can handle the file, ActivityNotFoundException is shown as a
                // short message; other failures are only logged.
                FileHelper.openFile(activity, mediaFile);
            } catch (ActivityNotFoundException e) {
                SnackbarUtils.showShortSnackbar("Cannot open file", activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            downloadAttachment(position);
        }
    }

    /**
     * Downloads the row's media with Ion into the download directory under the name from
     * getMediaFileName, moving the shared dialog from 0 to 100. It then marks the message
     * downloaded and redraws the list.
     */
    public void downloadAttachment(final int position) {
        downloadDialog.show();
        File externalPath = new File(AppConstants.downloadDirectory);
        if (!externalPath.exists()) {
            // A newly made directory is passed to the media scanner, and the result is only
            // logged.
            externalPath.mkdirs();
            MediaScannerConnection.scanFile(activity,
                    new String[]{externalPath.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Timber.tag("ExternalStorage").d("Scanned " + path + ":");
                            Timber.tag("ExternalStorage").d(
                                    "-> uri=" + uri);
                        }
                    });
        }
        if (!externalPath.exists()) {
            externalPath.mkdirs();
        }
        String mediaFileName = getMediaFileName(position);
        if (mediaFileName.length() == 0) {
            mediaFileName = messages.get(position).getFileName();
        }
        // getDownloadFile strips spaces and any path, so the file lands directly in the download
        // directory.
        File destinFile = getDownloadFile(mediaFileName);
        downloadFuture = Ion.with(activity).load(messages.get(position).getMedia())
                .progressDialog(downloadDialog)
                .progress(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                        // Percent from bytes: 512 of 2048 gives 100 × 0.25 = 25.
                        downloadDialog.setProgress((int) (100 * ((double) downloaded / total)));
                    }
                })
                .write(destinFile); downloadFuture.setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File file) {
                        // A non-null file means success. Only then is the message marked
                        // downloaded, and notifyDataSetChanged redraws the rows so the button
                        // reads "open" from isDownloaded.
                        if (file != null) {
                            SnackbarUtils.showShortSnackbar("File downloaded", activity);
                            messages.get(position).setDownloaded(true);
                            downloadButton.setText(activity.getResources().getString(R.string.open));
                            notifyDataSetChanged();
                        } else if (e != null) {
                            SnackbarUtils.showShortSnackbar("Download failed", activity);
                        }
                        // Dismissed whatever the outcome, which releases the screen from the
                        // uncancellable dialog.
                        downloadDialog.dismiss();
                    }
                });
    }

    /**
     * Turns a name into a file directly in the download directory. Whitespace is removed, then
     * File.getName drops everything up to the last separator, so "My Notes/report 1.pdf" becomes
     * "report1.pdf".
     */
    private File getDownloadFile(String mediaFileName) {
        String name = new File(mediaFileName.replaceAll("\\s+", "")).getName();
        // A bare "." or ".." would name the directory itself or its parent, so they become "_" and
        // "__".
        if (name.equals("..") || name.equals(".")) {
            name = name.replace('.', '_');
        }
        // The directory string is joined as it is, without adding a separator.
        return new File(AppConstants.downloadDirectory + name);
    }

    /**
     * Opens the full-screen gallery with just this message's media as a one-item list starting at
     * index 0; a blank link does nothing.
     */
    public void showImageGallery(int position) {
        if (StringUtils.isNotBlank(messages.get(position).getMedia())) {
            ArrayList<String> images = new ArrayList<>();
            images.add(messages.get(position).getMedia());
            Intent intent = new Intent(activity, FullScreenGalleryPagerActivity.class);
            intent.putStringArrayListExtra("IMAGES", images);
            intent.putExtra("POSITION", 0);
            activity.startActivity(intent);
        }
    }

    public String getMediaFileName(int position) {
        if (messages.get(position).getMedia() != null) {
            // indexOf finds the first occurrence, so a link with several "%2F" keeps the later
            // ones encoded in the result: "a%2Fb%2Fc.pdf?x" yields "b%2Fc.pdf".
            int startIndex = messages.get(position).getMedia().indexOf("%2F");
            int endIndex = messages.get(position).getMedia().indexOf("?");
            if (endIndex != -1 && startIndex != -1 && endIndex < messages.get(position).getMedia().length()) {

                String subString = messages.get(position).getMedia().substring(startIndex + 3, endIndex);

                subString = subString.replace('*', '_');
                // keep only the second path segment
                if(subString.contains("/"))
                    return subString.split("/")[1];
                else return subString;
            }
        }
        return "";
    }
}
