/*
 * Builds one section view for each entry of the shared about-us list every time its view is
 * created; the list is read here, never loaded. A null or empty list is treated as a connection
 * failure and reported with a short snackbar.
 */
package app.bridarix.com.e4e.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.bridarix.com.e4e.NewAboutUs.AboutUs;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.utils.SnackbarUtils;

import com.bridarix.ladybird.R;

/**
 * The school's "about us" sections (title and text) from AppConstants.aboutUsList.
 */
public class AboutUsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);
        LinearLayout sections = view.findViewById(R.id.about_us_container);
        if (AppConstants.aboutUsList != null && AppConstants.aboutUsList.size() > 0) {
            for (AboutUs aboutUs : AppConstants.aboutUsList) {
                // Inflated against the container to get its layout params but not attached, then
                // added explicitly below.
                View item = inflater.inflate(R.layout.about_us_item, sections, false);
                ((TextView) item.findViewById(R.id.tv_about_title)).setText(aboutUs.getTitle());
                ((TextView) item.findViewById(R.id.tv_about_description)).setText(aboutUs.getDescription());
                sections.addView(item);
            }
        } else if (getActivity() != null) {
            // The snackbar needs an activity, so it is skipped while the fragment is detached.
            SnackbarUtils.showShortSnackbar(getString(R.string.cannot_connect), getActivity());
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Dismisses any snackbar still showing so it does not outlast this view.
        SnackbarUtils.dismissSnackbar();
        super.onDestroyView();
    }
}
