/*
 * Completes an attachment tap once Nammu reports the storage permission granted. It uses the
 * listener's adapter and position to pick the same action: PDF rows open in PDFViewer and others
 * go to openAttachment.
 */
package app.bridarix.com.e4e.adapters;

import android.content.Intent;

import app.bridarix.com.e4e.PDFViewer;

import pl.tajchert.nammu.PermissionCallback;

class AttachmentPermissionCallback implements PermissionCallback {

    /**
     * Supplies the adapter and row position, which are read when the grant arrives, not when the
     * request was made.
     */
    final AttachmentClickListener clickListener;

    AttachmentPermissionCallback(AttachmentClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void permissionGranted() {
        // Unlike the click path, the viewer here gets no chat flag or real name; an empty saved
        // name falls back to the message's file name.
        if(clickListener.chatAdapter.messages.get(clickListener.position).getType().equals("PDF")){
            Intent intent = new Intent(clickListener.chatAdapter.activity, PDFViewer.class);
            String mediaFileName = clickListener.chatAdapter.getMediaFileName(clickListener.position);
            if (mediaFileName.length() == 0) {
                mediaFileName = clickListener.chatAdapter.messages.get(clickListener.position).getFileName();
            }
            intent.putExtra("NAME_TO_BE_SAVED", mediaFileName);
            intent.putExtra("NAME", clickListener.chatAdapter.messages.get(clickListener.position).getFileName());
            if(clickListener.chatAdapter.messages.get(clickListener.position).getMedia() != null)
                intent.putExtra("AttachmentUrl", clickListener.chatAdapter.messages.get(clickListener.position).getMedia());
            clickListener.chatAdapter.activity.startActivity(intent);
        }
        else
            clickListener.chatAdapter.openAttachment(clickListener.position);
    }

    @Override
    public void permissionRefused() {

    }
}
