/*
 * Finds the eleven views MedicalCareMainFragment uses in its inflated layout and stores them in
 * the fragment's fields when constructed, then clears them all in unbind. The constructor must run
 * after the layout is inflated, because each lookup throws at once on a missing id or a view of
 * the wrong type. unbind may be called only once per binding and throws on a second call.
 */
package app.bridarix.com.e4e.fragments;

import android.view.View;
import android.widget.FrameLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.ladybird.R;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.q42.android.scrollingimageview.ScrollingImageView;

/**
 * Assigns the bound views of MedicalCareMainFragment from fragment_medical_care_main.
 */
public class MedicalCareMainFragment_ViewBinding implements Unbinder {
    /**
     * Set only between construction and unbind; null afterwards is what marks the binding as
     * cleared.
     */
    private MedicalCareMainFragment target;

    /**
     * source is the root of the inflated layout. Utils.findRequiredViewAsType throws when the id
     * is absent or the view is not of the given class, and the quoted field name goes into that
     * message.
     */
    public MedicalCareMainFragment_ViewBinding(MedicalCareMainFragment target, View source) {
        this.target = target;

        // The two scrolling images come from scroll_view_h and scroll_view_s; the remaining ids
        // follow the field names.
        target.happyScrollingImageView = Utils.findRequiredViewAsType(source, R.id.scroll_view_h, "field 'happyScrollingImageView'", ScrollingImageView.class);
        target.sadScrollingImageView = Utils.findRequiredViewAsType(source, R.id.scroll_view_s, "field 'sadScrollingImageView'", ScrollingImageView.class);
        target.neededMedicationsView = Utils.findRequiredViewAsType(source, R.id.needed_medications_view, "field 'neededMedicationsView'", View.class);
        target.currentIncidentsView = Utils.findRequiredViewAsType(source, R.id.current_incidents_view, "field 'currentIncidentsView'", View.class);
        target.doctorCheckupsView = Utils.findRequiredViewAsType(source, R.id.doctor_checkups_view, "field 'doctorCheckupsView'", View.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.photoHeader = Utils.findRequiredViewAsType(source, R.id.photo_header_container, "field 'photoHeader'", View.class);
        target.shadowView = Utils.findRequiredViewAsType(source, R.id.shadow_view, "field 'shadowView'", View.class);
        target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frame_layout, "field 'frameLayout'", FrameLayout.class);
        target.loadingFrameLayout = Utils.findRequiredViewAsType(source, R.id.loading_frame_layout, "field 'loadingFrameLayout'", FrameLayout.class);
        target.floatingActionsMenu = Utils.findRequiredViewAsType(source, R.id.floating_menu, "field 'floatingActionsMenu'", FloatingActionsMenu.class);
    }

    @Override
    public void unbind() {
        MedicalCareMainFragment target = this.target;
        // A second unbind fails loudly instead of clearing an already detached fragment again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The binding drops the fragment first, then the fragment drops its references to views of
        // the destroyed layout.
        this.target = null;
        target.happyScrollingImageView = null;
        target.sadScrollingImageView = null;
        target.neededMedicationsView = null;
        target.currentIncidentsView = null;
        target.doctorCheckupsView = null;
        target.swipeRefreshLayout = null;
        target.photoHeader = null;
        target.shadowView = null;
        target.frameLayout = null;
        target.loadingFrameLayout = null;
        target.floatingActionsMenu = null;
    }
}
