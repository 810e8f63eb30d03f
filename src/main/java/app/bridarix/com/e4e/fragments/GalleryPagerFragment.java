/*
 * Shows one branch's gallery images in a two-column vertical staggered grid. newInstance stores
 * the Branch in the arguments, and onCreateView binds the views and calls loadImages. loadImages
 * reads the branch back and either passes its image list to showImages, which builds the grid with
 * a GalleryAdapter, or shows the retry layout with a cannot_connect hint when the list is null.
 */
package app.bridarix.com.e4e.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.bridarix.com.e4e.NewAboutUs.Branch;
import app.bridarix.com.e4e.NewAboutUs.GalleryAdapter;
import app.bridarix.com.e4e.NewAboutUs.GalleryImage;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.ladybird.R;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import timber.log.Timber;

import java.util.List;

public class GalleryPagerFragment extends Fragment {

    List<GalleryImage> images;
    @BindView(R.id.tvHint)
    TextView tvHint;
    @BindView(R.id.btnTryAgain)
    Button btnTryAgain;
    @BindView(R.id.retryRelativeLayout)
    RelativeLayout retryRelativeLayout;
    @BindView(R.id.progressBar)
    ProgressBarCircularIndeterminate progressBar;
    @BindView(R.id.my_recycler_view)
    RecyclerView mRecyclerView;

    public static Fragment newInstance(int pos, Branch branch) {
        Fragment fragmentFirst = new GalleryPagerFragment();
        Bundle args = new Bundle();
        args.putParcelable("branch_item", branch);
        args.putInt("position", pos);

        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }


    private void showImages(List<GalleryImage> images) {
        Timber.i("Images", "showImages: " + images.size());
        // Two columns laid out vertically, with item heights set by their content.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemViewCacheSize(20);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The adapter gets the images field, not the parameter; both hold the same list, because
        // loadImages sets the field before calling here.
        GalleryAdapter adapter = new GalleryAdapter(getActivity(), this.images);
        mRecyclerView.setAdapter(adapter);
        // The progress bar is hidden only here, on the path where images exist.
        progressBar.setVisibility(View.GONE);
    }


    private void loadImages() {
        Branch branch = getArguments().getParcelable("branch_item");

        // With no branch in the arguments nothing is shown and the progress bar keeps spinning.
        if (branch != null) {
            images = branch.getImages();
            if (images != null) {
                showImages(images);
            } else {
                // A branch without an image list is treated as a connection error.
                showError(getActivity().getResources().getString(R.string.cannot_connect));
            }
        }
    }

    //show an error hint to the user and show retry button
    private void showError(String hint) {
        // Shows the retry layout and sets its hint, but the progress bar is left as it is.
        retryRelativeLayout.setVisibility(View.VISIBLE);
        tvHint.setText(hint);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        ButterKnife.bind(this, view);
        loadImages();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
