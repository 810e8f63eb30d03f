/*
 * Finds the five views of the edit activity's layout by id and stores them in its annotated
 * fields. unbind clears them again.
 */
package app.bridarix.com.e4e;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.ladybird.R;
import com.gc.materialdesign.views.ButtonIcon;

public class MedicalCareEditActivity_ViewBinding implements Unbinder {
    private MedicalCareEditActivity target;

    public MedicalCareEditActivity_ViewBinding(MedicalCareEditActivity target, View view) {
        this.target = target;

        // Each lookup throws if the id is missing from the layout or the view has a different
        // type. A layout change must keep all five ids.
        target.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.btn_close = Utils.findRequiredViewAsType(view, R.id.btn_close, "field 'btn_close'", ButtonIcon.class);
        target.btn_save = Utils.findRequiredViewAsType(view, R.id.btn_save, "field 'btn_save'", ButtonIcon.class);
        target.loadingFrameLayout = Utils.findRequiredViewAsType(view, R.id.container_loading, "field 'loadingFrameLayout'", FrameLayout.class);
        target.frameLayout = Utils.findRequiredViewAsType(view, R.id.container, "field 'frameLayout'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        MedicalCareEditActivity target = this.target;
        // A second unbind does nothing: the first one nulls the target, and the check here then
        // returns early.
        if (target == null) {
            return;
        }
        this.target = null;

        target.toolbar = null;
        target.btn_close = null;
        target.btn_save = null;
        target.loadingFrameLayout = null;
        target.frameLayout = null;
    }
}
