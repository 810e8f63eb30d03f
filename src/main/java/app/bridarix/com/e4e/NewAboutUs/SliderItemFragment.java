/*
 * Shows a single image as one page of a slider. newInstance stores a position and a GalleryImage
 * in the fragment arguments; onCreateView reads the image back and has Picasso load its path into
 * mImageView without using the memory cache.
 */
package app.bridarix.com.e4e.NewAboutUs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.ladybird.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

/**
 * Slider item fragment.
 */
public class SliderItemFragment extends Fragment {
    @BindView(R.id.slide_image)
    ImageView mImageView;

    public static Fragment newInstance(int imageNumber, GalleryImage image) {
        Fragment mainFragment = new SliderItemFragment();
        Bundle args = new Bundle();
        args.putInt("Position", imageNumber);
        args.putParcelable("image", image);
        mainFragment.setArguments(args);
        return mainFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_slider_item, container, false);
        // Binding has to come before the load, since mImageView is null until ButterKnife sets it.
        ButterKnife.bind(this, rootView);
        if (getArguments() != null) {
            GalleryImage image = getArguments().getParcelable("image");
            // With no arguments or no image the inflated view is returned empty, with no error
            // raised.
            if (image != null) {
                Picasso.get()
                        .load(image.getImagePath())
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(mImageView);
            }
        }
        return rootView;
    }
}
