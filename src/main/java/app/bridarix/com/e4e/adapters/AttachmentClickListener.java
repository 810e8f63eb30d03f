/*
 * Routes taps on a chat row's attachment controls. It keeps the adapter and the row position it
 * was made for, and reads that message from the adapter's list again on every tap. A video opens
 * in VideoPlayer straight away. Other downloads on Android 6.0 and later first need the storage
 * write permission; if it is missing, Nammu asks for it with an AttachmentPermissionCallback that
 * completes the same choice once granted. A PDF opens in PDFViewer, and anything else goes to the
 * adapter's openAttachment, which opens a downloaded file or downloads it. A tap on the image card
 * opens the gallery.
 */
package app.bridarix.com.e4e.adapters;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.bridarix.com.e4e.PDFViewer;
import app.bridarix.com.e4e.VideoPlayer;

import com.bridarix.ladybird.R;

import pl.tajchert.nammu.Nammu;

class AttachmentClickListener implements View.OnClickListener {

    /**
     * Shared with AttachmentPermissionCallback, which reads both fields after the permission
     * prompt so it acts on the same row.
     */
    final ChatMessageAdapter chatAdapter;
    final int position;

    AttachmentClickListener(ChatMessageAdapter chatAdapter, int position) {
        this.chatAdapter = chatAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_attachment_download && "VIDEO".equals(chatAdapter.messages.get(position).getType())) {
            // A video streams in VideoPlayer, which needs no storage permission.
            Intent intent = new Intent(chatAdapter.activity, VideoPlayer.class);
            intent.putExtra("AttachmentUrl", chatAdapter.messages.get(position).getMedia());
            intent.putExtra("NAME", chatAdapter.messages.get(position).getFileName());
            intent.putExtra("NAME_TO_BE_SAVED", chatAdapter.getMediaFileName(position));
            chatAdapter.activity.startActivity(intent);
        } else if (id == R.id.button_attachment_download) {
            // From API 23 the storage permission is granted at run time, so it is checked here;
            // below that it was granted at install and the check is skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(chatAdapter.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    if (chatAdapter.messages.get(position).getType().equals("PDF")) {
                        Intent intent = new Intent(chatAdapter.activity, PDFViewer.class);
                        String mediaFileName = chatAdapter.getMediaFileName(position);
                        // getMediaFileName returns an empty string when the media link has no
                        // "%2F"…"?" part, so the message's own file name is used instead.
                        if (mediaFileName.length() == 0) {
                            mediaFileName = chatAdapter.messages.get(position).getFileName();
                        }
                        intent.putExtra("CHAT", true);
                        intent.putExtra("NAME", chatAdapter.messages.get(position).getFileName());
                        intent.putExtra("NAME_TO_BE_SAVED", mediaFileName);
                        intent.putExtra("REAL_NAME", chatAdapter.messages.get(position).getFileName());
                        if (chatAdapter.messages.get(position).getMedia() != null)
                            intent.putExtra("AttachmentUrl", chatAdapter.messages.get(position).getMedia());
                        chatAdapter.activity.startActivity(intent);
                    } else
                        chatAdapter.openAttachment(position);
                } else {
                    Nammu.askForPermission(chatAdapter.activity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            new AttachmentPermissionCallback(this));
                }
            } else {
                // Below API 23 the PDF viewer gets only the two names, without the chat flag, the
                // real name or the link.
                if (chatAdapter.messages.get(position).getType().equals("PDF")) {
                    Intent intent = new Intent(chatAdapter.activity, PDFViewer.class);
                    String mediaFileName = chatAdapter.getMediaFileName(position);
                    if (mediaFileName.length() == 0) {
                        mediaFileName = chatAdapter.messages.get(position).getFileName();
                    }
                    intent.putExtra("NAME_TO_BE_SAVED", mediaFileName);
                    intent.putExtra("NAME", chatAdapter.messages.get(position).getFileName());
                    chatAdapter.activity.startActivity(intent);
                } else
                    chatAdapter.openAttachment(position);
            }

        } else if (id == R.id.ivCard) {
            chatAdapter.showImageGallery(position);

        }
    }
}
