/*
 * Turns a notification's attachment list into pager pages, looking each one up by its position in
 * the list given at construction. getItem picks the page kind from the attachment's type string.
 * For non-image attachments it copies the fields into an arguments Bundle, so FilePage can rebuild
 * itself after the state pager destroys and recreates it. FilePage then decides, on tap, whether
 * to open an in-app viewer or hand the URL to another app.
 */
package app.bridarix.com.e4e.adapters;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.bridarix.com.e4e.PDFViewer;
import app.bridarix.com.e4e.VideoPlayer;
import app.bridarix.com.e4e.fragments.FullScreenImageFragment;
import app.bridarix.com.e4e.models.notification.NotificationsAttachmentsList;

import com.bridarix.ladybird.R;

import java.util.List;

/**
 * One page per attachment of a notification, page i showing attachment i: an image page for
 * IMAGE, otherwise the file's icon and name, which open the file when tapped.
 */
public class AttachmentPagerAdapter extends FragmentStatePagerAdapter {

    private final List<NotificationsAttachmentsList> attachments;

    public AttachmentPagerAdapter(FragmentManager fragmentManager, List<NotificationsAttachmentsList> attachments, FragmentActivity activity) {
        super(fragmentManager);
        this.attachments = attachments;
    }

    @Override
    public Fragment getItem(int position) {
        NotificationsAttachmentsList attachment = attachments.get(position);
        // No activity is passed, so showing an image does not also save a copy of it.
        if ("IMAGE".equals(attachment.getType()))
            return new FullScreenImageFragment(attachment.getUrl(), null);
        // Stored under the same extra names the viewers read, so FilePage can forward the whole
        // Bundle unchanged. Only FilePage reads "type" and "label".
        Bundle args = new Bundle();
        args.putString("type", attachment.getType());
        args.putString("AttachmentUrl", attachment.getUrl());
        args.putString("NAME", attachment.getName());
        args.putString("NAME_TO_BE_SAVED", attachment.getRealName());
        args.putString("label", attachment.getAttachmentDownload());
        Fragment fragment = new FilePage();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return attachments.size();
    }

    /**
     * PDFs open in PDFViewer and videos in VideoPlayer (both read the extras AttachmentUrl, NAME and
     * NAME_TO_BE_SAVED); other files go to whatever app views their URL.
     */
    public static class FilePage extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Relies on the arguments getItem sets. The click listener below captures this same
            // Bundle and forwards it as extras.
            final Bundle args = getArguments();
            String type = args.getString("type");
            TextView view = new TextView(getActivity());
            view.setGravity(Gravity.CENTER);
            // Shows the saved name, with the label on a second line when one exists. For example,
            // name "a.pdf" with label "x" gives "a.pdf\nx", and with no label just "a.pdf".
            view.setText(args.getString("NAME_TO_BE_SAVED") + (args.getString("label") != null ? "\n" + args.getString("label") : ""));
            // Draws the icon above the text, chosen by type. Any type not listed, including null,
            // falls back to the doc icon.
            view.setCompoundDrawablesWithIntrinsicBounds(0, "PDF".equals(type) ? R.drawable.pdf : "VIDEO".equals(type) ? R.drawable.vidoe
                    : "AUDIO".equals(type) ? R.drawable.audio : "EXCEL".equals(type) ? R.drawable.excel
                    : "POWERPOINT".equals(type) ? R.drawable.ppt : "TXT".equals(type) ? R.drawable.txt : R.drawable.doc, 0, 0);
            view.setOnClickListener(v -> {
                Intent intent;
                // PDF and VIDEO stay inside the app and receive every argument as extras. Every
                // other type becomes an ACTION_VIEW on the attachment URL, handled by another app.
                if ("PDF".equals(type) || "VIDEO".equals(type)) {
                    intent = new Intent(getActivity(), "PDF".equals(type) ? PDFViewer.class : VideoPlayer.class);
                    intent.putExtras(args);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(args.getString("AttachmentUrl")));
                }
                startActivity(intent);
            });
            return view;
        }
    }
}
