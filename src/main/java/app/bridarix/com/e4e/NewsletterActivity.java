/*
 * Shows the newsletter layout in a plain Activity. It keeps no state, and onDestroy only calls the
 * framework.
 */
package app.bridarix.com.e4e;

import android.app.Activity;
import android.os.Bundle;

import com.bridarix.ladybird.R;

public class NewsletterActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.newsletter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
