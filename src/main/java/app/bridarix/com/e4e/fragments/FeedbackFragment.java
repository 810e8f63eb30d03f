/*
 * Lets the user type feedback and send it by email. A TextWatcher on the input enables and colors
 * the send button only while the text is not blank. The button builds an ACTION_SEND intent with a
 * fixed recipient, a subject made from the app name and the typed text, and shows it through a
 * chooser so the user picks the mail app.
 */
package app.bridarix.com.e4e.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.bridarix.com.e4e.utils.StringUtils;

import com.bridarix.ladybird.R;

public class FeedbackFragment  extends Fragment {
    private EditText feedbackInput;
    private Button sendButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = null;

        try {
            view = inflater.inflate(R.layout.fragment_send_feedback,
                    container, false);

            sendButton = view.findViewById(R.id.btnSend);

            feedbackInput = view.findViewById(R.id.etFeedback);
            feedbackInput.setHintTextColor(getResources().getColor(R.color.md_black_1000));

            // Sets the button state once for the initial text, since the watcher only reacts to
            // later edits.
            updateSendButton(feedbackInput.getText().toString());

            feedbackInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateSendButton(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }

            });

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendFeedbackEmail();
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    private void updateSendButton(String s) {
        // Blank or empty text disables the button and gives it a gray background; any other text
        // enables it and restores the main button drawable.
        if (StringUtils.isBlank(s) || StringUtils.isEmpty(s)) {
            sendButton.setEnabled(false);
            sendButton.setBackground(getResources().getDrawable(android.R.color.darker_gray));
        }
        else {
            sendButton.setEnabled(true);
            sendButton.setBackground(getResources().getDrawable(R.drawable.button_main));
        }
    }

    void sendFeedbackEmail() {
        String[] recipients = { "support@feedback.example"};

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser toward email apps.
        sendIntent.setType("message/rfc822");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
        // The subject reads "Android <app name> Feedback", using the app_name string.
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Android " + getActivity().getResources().getString(R.string.app_name) + " Feedback");
        // The Editable is passed as a CharSequence, so the text in the field at the time of the
        // click is sent.
        sendIntent.putExtra(Intent.EXTRA_TEXT, feedbackInput.getText());
        startActivity(Intent.createChooser(sendIntent, "Send Email"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the input reference is released here.
        feedbackInput = null;
    }

}
