/*
 * Checks that the feedback screen's send button is enabled only while the input has non-blank
 * text. Sending starts a chooser that wraps an ACTION_SEND e-mail carrying the support address, a
 * fixed subject and the typed text.
 */
package app.bridarix.com.e4e.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.bridarix.ladybird.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Feedback goes out as an e-mail to the support address; blank feedback cannot be sent. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {

    @Test
    public void feedbackIsSentByEmailAndBlankIsRefused() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FeedbackFragment()).commitNow();
        EditText input = activity.findViewById(R.id.etFeedback);
        Button send = activity.findViewById(R.id.btnSend);
        // The button starts disabled and stays disabled for whitespace only, so the check ignores
        // spaces and not just empty input.
        assertFalse(send.isEnabled());
        input.setText("   ");
        assertFalse(send.isEnabled());

        input.setText("Please add a vegetarian menu.");
        assertTrue(send.isEnabled());
        send.performClick();
        // Robolectric records the chooser instead of showing it; the mail intent inside it is read
        // from EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@feedback.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Android E4E Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Please add a vegetarian menu.", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }
}
