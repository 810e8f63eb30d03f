/*
 * Looks up the page fragment's comment list, input and status views by id when constructed, and
 * fails if any is missing or has another type. unbind sets those fields back to null and may run
 * only once.
 */
package app.bridarix.com.e4e.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.ladybird.R;

public class ChannelBookPagerFragment_ViewBinding implements Unbinder {
  private ChannelBookPagerFragment target;

  public ChannelBookPagerFragment_ViewBinding(ChannelBookPagerFragment target, View source) {
    this.target = target;

    target.lv = Utils.findRequiredViewAsType(source, R.id.list, "field 'lv'", ListView.class);
    // The input is found under the id etCurrentPass, which does not follow the field name
    // commentText, so renaming either side needs this line updated.
    target.commentText = Utils.findRequiredViewAsType(source, R.id.etCurrentPass, "field 'commentText'", EditText.class);
    target.send = Utils.findRequiredViewAsType(source, R.id.send, "field 'send'", ImageButton.class);
    target.bodyRL = Utils.findRequiredViewAsType(source, R.id.bodyRL, "field 'bodyRL'", RelativeLayout.class);
    target.noComment = Utils.findRequiredViewAsType(source, R.id.noComment, "field 'noComment'", TextView.class);
    target.commentProgressBar = Utils.findRequiredViewAsType(source, R.id.commentProgressBar, "field 'commentProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ChannelBookPagerFragment target = this.target;
    // Clearing target first makes a repeated unbind throw instead of touching the fragment again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lv = null;
    target.commentText = null;
    target.send = null;
    target.bodyRL = null;
    target.noComment = null;
    target.commentProgressBar = null;
  }
}
