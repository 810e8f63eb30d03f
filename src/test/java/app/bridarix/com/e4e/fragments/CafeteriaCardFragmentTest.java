/*
 * Checks the cafeteria card screen end to end: it logs in through the auth service, puts the token
 * and the selected student into the static fields of AppConstants, and hosts the fragment in a
 * bare activity. Once loading ends, it checks the balance, the card number, the drawn barcode, the
 * discount and the recharge history. It then clicks a history row and builds the receipt activity
 * from the intent that click started. A second test checks that a student with no card gets the
 * placeholder instead of the statement card.
 */
package app.bridarix.com.e4e.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.bridarix.com.e4e.ReceiptDetailActivity;
import app.bridarix.com.e4e.TestServer;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.models.auth2.Token;
import app.bridarix.com.e4e.models.user.StudentsList;

import com.bridarix.ladybird.R;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The cafeteria card from the stand-in server, and a receipt opened from its history. */
@RunWith(RobolectricTestRunner.class)
public class CafeteriaCardFragmentTest {
    /**
     * A new server is made before each test and stopped after it, so no test sees data written by
     * another.
     */
    private TestServer server;

    @Before
    public void start() {
        server = new TestServer();
    }

    @After
    public void stop() {
        server.server.stop();
    }

    /**
     * The three auth calls must run in this order: credentials give a refresh token, that gives an
     * access token, and the access token fetches the user data. Both results go into static
     * AppConstants fields, which the fragment reads, so they must be set before the fragment is
     * added. A rejected login leaves Retrofit's body() null, and the chained getters then fail the
     * test with a NullPointerException.
     */
    private CafeteriaCardFragment openAs(String username, String password) throws IOException {
        Token refresh = App.getAuthService().getRefreshToken(username, password).execute().body();
        AppConstants.accessToken = "bearer " + App.getAuthService().getAccessToken(refresh.getRefreshToken().getValue()).execute().body().getValue();
        AppConstants.selectedStudent = new Gson().fromJson(App.getAuthService().getUserData("0", username, password, AppConstants.accessToken).execute().body(), StudentsList.class);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CafeteriaCardFragment fragment = new CafeteriaCardFragment();
        // commitNow runs the transaction right away, so the fragment's views exist before the wait
        // below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The card loads asynchronously, and the method only returns once the progress bar is
        // GONE, when the card fields have been filled.
        TestServer.await(() -> fragment.pb_cafeteria.getVisibility() == View.GONE);
        return fragment;
    }

    @Test
    public void cardAndHistoryShownAndReceiptOpens() throws Exception {
        CafeteriaCardFragment fragment = openAs("omar@e4e.example", "omar1234");
        assertEquals("150.5 EGP", fragment.tv_amount.getText().toString());
        assertEquals("CC-000011", fragment.tv_barcode.getText().toString());
        // The drawn barcode reads back as the card number.
        Bitmap barcode = ((BitmapDrawable) fragment.iv_cafeteria_card_barcode.getDrawable()).getBitmap();
        // getPixels copies ARGB values row by row with a stride of the bitmap width.
        // RGBLuminanceSource turns them into grey levels and HybridBinarizer thresholds them.
        // MultiFormatReader tries every format it knows, so the test does not tie the card to one
        // symbology, and decode throws if nothing is readable.
        int[] pixels = new int[barcode.getWidth() * barcode.getHeight()];
        barcode.getPixels(pixels, 0, barcode.getWidth(), 0, 0, barcode.getWidth(), barcode.getHeight());
        BinaryBitmap read = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(barcode.getWidth(), barcode.getHeight(), pixels)));
        assertEquals("CC-000011", new MultiFormatReader().decode(read).getText());
        assertEquals("10%", fragment.tv_discount_amount.getText().toString());
        RecyclerView history = fragment.rv_recharge_history;
        assertEquals(2, history.getAdapter().getItemCount());
        // RecyclerView only binds rows that are laid out, so the row is scrolled into place and
        // the test waits until position 1 has a view holder before clicking it.
        history.scrollToPosition(1);
        TestServer.await(() -> history.findViewHolderForAdapterPosition(1) != null);
        history.findViewHolderForAdapterPosition(1).itemView.performClick();

        // Under Robolectric, startActivity only records the intent; passing that same intent to
        // buildActivity lets the receipt screen read exactly the extras the fragment sent.
        Intent intent = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("position", -1));
        ReceiptDetailActivity receipt = Robolectric.buildActivity(ReceiptDetailActivity.class, intent).setup().get();
        assertEquals("Receipt #8890", ((TextView) receipt.findViewById(R.id.tv_order_title)).getText().toString());
        assertEquals("4 Items", ((TextView) receipt.findViewById(R.id.tv_quantity_total)).getText().toString());
        assertEquals("20.0 EGP", ((TextView) receipt.findViewById(R.id.tv_receipt_total_value)).getText().toString());
        // This receipt has no discount, so its discount title stays hidden.
        assertEquals(View.GONE, receipt.findViewById(R.id.tv_discount_title).getVisibility());
        assertEquals(1, ((RecyclerView) receipt.findViewById(R.id.rv_products)).getAdapter().getItemCount());
    }

    @Test
    public void studentWithoutCardSeesNoCard() throws IOException {
        CafeteriaCardFragment fragment = openAs("lina@e4e.example", "lina1234");
        assertEquals(View.VISIBLE, fragment.tv_no_cafeteria_Card.getVisibility());
        assertEquals(View.GONE, fragment.cv_credit_statement.getVisibility());
    }
}
