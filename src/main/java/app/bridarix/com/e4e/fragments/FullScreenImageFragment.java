/*
 * Shows one image full size with Glide and, when allowed, saves a copy of it to external storage
 * with Ion. Tapping the image opens FullScreenViewActivity with the URL and a name taken from it.
 * The two-argument constructor records in the arguments whether a saving activity was given.
 * onCreate reads the URL back and, for a page rebuilt through the empty constructor, takes the
 * hosting activity when saving was requested. Pending Ion requests for that activity are cancelled
 * when the view is destroyed and again on detach.
 */
package app.bridarix.com.e4e.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.bridarix.com.e4e.FullScreenViewActivity;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bridarix.ladybird.R;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;

public class FullScreenImageFragment extends Fragment{

    private String imageUrl;
    private Activity activity;

    /** A restored page is rebuilt through this one, from the arguments the other one stores. */
    public FullScreenImageFragment() {
    }

    @SuppressLint("ValidFragment")
    public FullScreenImageFragment(String imageUrl, Activity activity) {
        this.imageUrl = imageUrl;
        this.activity = activity;
        Bundle args = new Bundle();
        args.putString("imageUrl", imageUrl);
        // Stores only whether an activity was given, since an activity cannot go in a Bundle;
        // onCreate turns this flag back into the hosting activity.
        args.putBoolean("save", activity != null);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the arguments so both constructors end up with the same URL.
        imageUrl = getArguments().getString("imageUrl");
        // A restored page saves its copy through the activity that now hosts it.
        if (activity == null && getArguments().getBoolean("save")) {
            activity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.full_screen_gallery_pager_fragment, container, false);
        ImageView ivImage = rootView.findViewById(R.id.image);

        Glide.with(this)
                .load(imageUrl)
                .apply(RequestOptions.fitCenterTransform()
                        .placeholder(R.drawable.loading_page))
                .into(ivImage);


        ivImage.setOnClickListener (new View.OnClickListener()
        {
                                        @Override
                                        public void onClick(View v) {
                                            // Fire the full screen intent
                                            Intent full_screen_Intent = new Intent(getActivity(), FullScreenViewActivity.class);
                                            full_screen_Intent.putExtra("imageURL", imageUrl);
                                            full_screen_Intent.putExtra("imageName" , StringUtils.extractPathSegment(imageUrl,getActivity()));
                                            getActivity().startActivity(full_screen_Intent);
                                        }
                                    }
        );

        // Saving needs an activity and the CAN_DOWNLOAD preference, which counts as true when it
        // has never been set.
        if(activity != null && AppUtils.getAppPreferences(getContext()).getBoolean("CAN_DOWNLOAD", true)) {
            // The file goes in a folder named after the app and is named from the 9 characters
            // before the URL's last one plus .jpg; for example a URL ending "o_1234.png" gives
            // "o_1234.pn.jpg", so the URL needs at least 10 characters.
            Ion.with(activity).load(imageUrl)
                    .write(new File(Environment.getExternalStorageDirectory().getPath() + "/" + activity.getResources().getString(R.string.app_name) + "/" + imageUrl.substring(imageUrl.length() - 10, imageUrl.length() - 1) + ".jpg"))
                    .setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File file) {
                        }
                    });
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if(activity!=null) {
            // Cancels the Ion requests grouped under this activity, including a save that has not
            // finished.
            Ion.getDefault(activity).cancelAll(activity);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if(activity!=null) {
            Ion.getDefault(activity).cancelAll(activity);
        }
        super.onDetach();
    }
}
