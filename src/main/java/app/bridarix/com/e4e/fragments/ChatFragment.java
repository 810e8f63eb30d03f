/*
 * Keeps a chat list built from two sources. On every loadMessages, messages is rebuilt from the
 * server and then extended with pending, the local attachment rows not yet confirmed. Sending text
 * posts it and reloads. Picking a file goes through onActivityResult, copyToCache and
 * sendAttachment, which adds a pending row and queues ChatAttachmentService. The service's status
 * broadcasts are received only between onResume and onPause; each one updates or drops the
 * matching pending row by row id and triggers a reload, and all callbacks return early once
 * getView() is null.
 */
package app.bridarix.com.e4e.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.bridarix.com.e4e.adapters.ChatMessageAdapter;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.models.Message;
import app.bridarix.com.e4e.service.ChatAttachmentService;
import app.bridarix.com.e4e.utils.SnackbarUtils;

import com.bridarix.ladybird.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The conversation of AppConstants.selectedStudent with the school: the server's messages, then
 * the attachments still uploading or failed (kept here by row id). A text is sent at once; a
 * picked file is copied to the cache and handed to ChatAttachmentService. While the screen is
 * showing, AppConstants.isChatVisible is set and every NEW_MESSAGE broadcast (a push, or an upload
 * status) reloads the list.
 */
public class ChatFragment extends Fragment {

    /**
     * Request code that onActivityResult matches against the file picker started from the attach
     * button.
     */
    private static final int PICK_FILE = 21;
    /**
     * Static, so row ids keep growing across fragment instances in the process and a late status
     * for an old upload never matches a new row; starting at 1 keeps the receiver's default of -1
     * from matching anything.
     */
    private static int nextRowId = 1;

    private final List<Message> messages = new ArrayList<>();
    /**
     * Attachment rows added locally; they survive each reload until a broadcast marks them
     * uploaded.
     */
    private final List<Message> pending = new ArrayList<>();
    private ChatMessageAdapter adapter;
    private ListView listView;
    private EditText messageText;
    private ImageButton sendButton;
    private ProgressBar progressBar;
    private TextView noMessagesText;

    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without mRowId gets -1, which no row has, so it only triggers the
            // reload.
            int rowId = intent.getIntExtra("mRowId", -1);
            for (Message message : pending)
                if (message.getRowID() == rowId)
                    message.setStatus(intent.getStringExtra("status"));
            // Uploaded rows are dropped because the reload brings the same file from the server;
            // rows with any other status stay visible.
            pending.removeIf(message -> "uploaded".equals(message.getStatus()));
            loadMessages();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        listView = view.findViewById(R.id.list);
        messageText = view.findViewById(R.id.etMessage);
        sendButton = view.findViewById(R.id.send);
        progressBar = view.findViewById(R.id.progressBar);
        noMessagesText = view.findViewById(R.id.tvNoResults);
        // The adapter is given the messages list itself, so refilling that list and calling
        // notifyDataSetChanged is how every change reaches the screen.
        adapter = new ChatMessageAdapter(messages, getActivity());
        listView.setAdapter(adapter);
        sendButton.setOnClickListener(v -> sendMessage());
        // CATEGORY_OPENABLE limits the picker to documents that can be opened as a stream, which
        // copyToCache relies on.
        view.findViewById(R.id.attach).setOnClickListener(v -> startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT)
                .setType(AppConstants.anyMime).addCategory(Intent.CATEGORY_OPENABLE), PICK_FILE));
        loadMessages();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set and cleared in step with the receiver registration in onPause.
        AppConstants.isChatVisible = true;
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(messageReceiver, new IntentFilter(ChatAttachmentService.ACTION_STATUS));
    }

    @Override
    public void onPause() {
        AppConstants.isChatVisible = false;
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(messageReceiver);
        super.onPause();
    }

    private void loadMessages() {
        // Requires a selected student, because it reads the student's id.
        App.getApiService().getMessages(AppConstants.selectedStudent.getId(), AppConstants.accessToken).enqueue(new Callback<List<Message>>() {
            @Override
            public void onResponse(Call<List<Message>> call, Response<List<Message>> response) {
                if (getView() == null) return;
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    // Server messages come first and pending rows after, so local uploads always
                    // sit at the bottom after a reload.
                    messages.clear();
                    messages.addAll(response.body());
                    messages.addAll(pending);
                    adapter.notifyDataSetChanged();
                    // Scrolls to the newest row.
                    listView.setSelection(messages.size() - 1);
                    noMessagesText.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
                } else
                    SnackbarUtils.showShortSnackbar(getString(R.string.error, ""), getActivity());
            }

            @Override
            public void onFailure(Call<List<Message>> call, Throwable t) {
                // On failure the current list stays as it was.
                if (getView() == null) return;
                progressBar.setVisibility(View.GONE);
                SnackbarUtils.showShortSnackbar(getString(R.string.error_network), getActivity());
            }
        });
    }

    private void sendMessage() {
        String text = messageText.getText().toString().trim();
        // A blank text shows an error on the field and sends nothing.
        if (text.isEmpty()) {
            messageText.setError(getString(R.string.chat_empty_message));
            return;
        }
        // Disabled while the request runs so one tap sends once; both callbacks re-enable it.
        sendButton.setEnabled(false);
        App.getApiService().sendMessage(AppConstants.selectedStudent.getId(), text, AppConstants.accessToken).enqueue(new Callback<Message>() {
            @Override
            public void onResponse(Call<Message> call, Response<Message> response) {
                if (getView() == null) return;
                sendButton.setEnabled(true);
                if (response.isSuccessful()) {
                    messageText.setText("");
                    // The returned message is not appended; the full reload shows it in the
                    // server's order.
                    loadMessages();
                } else
                    SnackbarUtils.showShortSnackbar(getString(R.string.error, ""), getActivity());
            }

            @Override
            public void onFailure(Call<Message> call, Throwable t) {
                if (getView() == null) return;
                sendButton.setEnabled(true);
                SnackbarUtils.showShortSnackbar(getString(R.string.error_network), getActivity());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a result without a uri, is ignored.
        if (requestCode == PICK_FILE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try {
                sendAttachment(copyToCache(data.getData()));
            } catch (IOException e) {
                SnackbarUtils.showShortSnackbar(getString(R.string.chat_upload_failed), getActivity());
            }
        }
    }

    /** Shows the file as an uploading row of its own and queues its upload. */
    private void sendAttachment(File file) {
        Message message = new Message();
        message.setSelf(true);
        message.setMedia(file.getPath());
        message.setFileName(file.getName());
        message.setType("FILE");
        // The receiver replaces this status string, and "uploaded" removes the row.
        message.setStatus("uploading");
        message.setRowID(nextRowId++);
        // Added to pending so reloads keep it, and to messages so it shows before any reload.
        pending.add(message);
        messages.add(message);
        adapter.notifyDataSetChanged();
        noMessagesText.setVisibility(View.GONE);
        Intent intent = new Intent(getActivity(), ChatAttachmentService.class);
        intent.putExtra("mFilePath", file.getPath());
        // The MIME type is guessed from the file extension; an unknown extension gives null.
        intent.putExtra("mFileType", MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName())));
        intent.putExtra("mRowId", message.getRowID());
        // The service receives the student id as a String.
        intent.putExtra("mStudentId", Integer.toString(AppConstants.selectedStudent.getId()));
        ChatAttachmentService.enqueueUpload(getActivity(), intent);
    }

    /** The service reads a plain file path, so a picked document is copied under the cache folder. */
    private File copyToCache(Uri uri) throws IOException {
        ContentResolver resolver = requireContext().getContentResolver();
        String name = uri.getLastPathSegment();
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // The provider's display name is preferred; the uri's last path segment is the
            // fallback when the provider gives none.
            if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
        }
        // getName strips any folder parts from the name, so the copy always lands directly in
        // cache/chat; a file with the same name there is overwritten.
        File file = new File(new File(requireContext().getCacheDir(), "chat"), new File(name).getName());
        file.getParentFile().mkdirs();
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until the end of the stream. Try-with-resources closes both
            // streams even on an IOException, which then propagates to onActivityResult.
            for (int read; (read = in.read(buffer)) != -1; )
                out.write(buffer, 0, read);
        }
        return file;
    }
}
