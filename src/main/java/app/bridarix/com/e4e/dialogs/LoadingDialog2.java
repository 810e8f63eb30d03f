/*
 * Shows only a bare progress spinner, with no title and no text.
 */
package app.bridarix.com.e4e.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner shown while a request runs; back does not close it, the caller dismisses it.
 */
public class LoadingDialog2 extends Dialog {

    public LoadingDialog2(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The default ProgressBar is the whole content, so the dialog takes the spinner's size.
        setContentView(new ProgressBar(activity));
        setCancelable(false);
    }
}
