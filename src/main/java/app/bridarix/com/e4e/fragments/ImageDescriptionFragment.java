/*
 * Shows one question's image on a pager page and offers two actions: tapping the image opens
 * FullScreenGalleryPagerActivity over all the questions' images starting at this one, and the
 * download button saves the image file into AppConstants.downloadDirectory. The three-argument
 * constructor stores a copy of the question list and the position in the arguments. onCreate
 * restores them for a page rebuilt through the empty constructor and builds the progress dialog
 * that the download later shows. On Android M and later the download first checks storage write
 * permission and, if needed, asks for it through Nammu, and onRequestPermissionsResult forwards
 * the answer back to Nammu. Downloads still running are cancelled in onDestroy.
 */
package app.bridarix.com.e4e.fragments;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.bridarix.com.e4e.FullScreenGalleryPagerActivity;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.models.medicalCare.ImageWithDescriptionQuestion;
import app.bridarix.com.e4e.utils.SnackbarUtils;

import com.bridarix.ladybird.R;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import timber.log.Timber;
import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import java9.util.stream.Collectors;
import java9.util.stream.StreamSupport;

public class ImageDescriptionFragment extends Fragment {

    private ImageView imageView;
    private ImageWithDescriptionQuestion currentQuestion;
    private com.koushikdutta.async.future.Future<String> stringDownload;
    private com.koushikdutta.async.future.Future<File> fileDownload;
    private ProgressDialog progressDialog;
    private List<ImageWithDescriptionQuestion> questions;
    /**
     * The activity that permission checks and requests go through; set by the constructor or,
     * after a restore, from getActivity.
     */
    private Activity hostActivity;
    private int position;

    /** A restored page is rebuilt through this one, from the arguments the other one stores. */
    public ImageDescriptionFragment() {
    }

    @SuppressLint("ValidFragment")
    public ImageDescriptionFragment(FragmentActivity hostActivity, List<ImageWithDescriptionQuestion> imageQuestions, int position){
        this.questions = imageQuestions;
        this.hostActivity = hostActivity;
        // position must be a valid index into imageQuestions, or get throws here.
        currentQuestion = imageQuestions.get(position);
        this.position=position;
        Bundle args = new Bundle();
        // Copied into an ArrayList so the Bundle receives a Serializable list whatever list type
        // was passed in.
        args.putSerializable("questions", new java.util.ArrayList<>(imageQuestions));
        args.putInt("position", position);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null question means the empty constructor was used, so the list, position and activity
        // come from the arguments.
        if (currentQuestion == null) {
            questions = (List<ImageWithDescriptionQuestion>) getArguments().getSerializable("questions");
            position = getArguments().getInt("position");
            currentQuestion = questions.get(position);
            hostActivity = getActivity();
        }
        // Built once per fragment and reused for every download; it cannot be cancelled, so it
        // stays up until onDownloadFinished dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Downloading ...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_images_with_description_pager, container, false);
        imageView = rootView.findViewById(R.id.ivCard);

        // One listener serves both the image and the download button; onImageClicked tells them
        // apart by view id.
        View.OnClickListener listener = v -> onImageClicked(v);

        if(currentQuestion!=null){
            // Skips Picasso's memory cache on load, and a failed load keeps the loading
            // placeholder.
            Picasso.get()
                    .load(currentQuestion.url)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .placeholder(R.drawable.loading_page)
                    .error(R.drawable.loading_page)
                    .into(imageView);
            imageView.requestLayout();
            imageView.setOnClickListener(listener);
            rootView.findViewById(R.id.button_attachment_download).setOnClickListener(listener);
        }
        return rootView;
    }

    private void onImageClicked(View v) {
        int id = v.getId();
        if (id == R.id.button_attachment_download) {
            // Below M the permission is granted at install, so the download starts at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int writePermissionCheck = ContextCompat.checkSelfPermission(hostActivity, WRITE_EXTERNAL_STORAGE);
                if (writePermissionCheck != PackageManager.PERMISSION_GRANTED) {
                    Nammu.askForPermission(hostActivity, WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                        @Override
                        public void permissionRefused() {
                        }

                        @Override
                        public void permissionGranted() {
                            downloadAttachment();
                        }
                    });
                } else {
                    downloadAttachment();
                }
            }
            else {
                downloadAttachment();
            }
        }
        else if (id == R.id.ivCard) {
            openGallery();
        }
    }

    public void downloadAttachment() {
        startDownload();
    }

    public void startDownload() {

        File directory = new File(AppConstants.downloadDirectory);

        // The directory is created and scanned only when it is missing; the scan callback only
        // logs.
        if (!directory.exists()) {
            directory.mkdirs();
            MediaScannerConnection.scanFile(
                    getActivity(),
                    new String[]{directory.toString()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Timber.tag("ExternalStorage").d("Scanned " + path + ":");
                            Timber.tag("ExternalStorage").d("-> uri=" + uri);
                        }
                    });
        }

        File path = new File(directory + "");

        if (!path.exists()) {
            path.mkdirs();
        }

        // Whitespace is removed and only the last path segment is kept, so "My Scan/Page 1.png"
        // becomes "Page1.png"; a name that reduces to empty, "." or ".." stops the download with a
        // failure message.
        String fileName = new File(currentQuestion.name.replaceAll("\\s+", "")).getName();
        if (fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) {
            SnackbarUtils.showShortSnackbar("Download failed", getActivity());
            return;
        }
        // Joined without a separator, so downloadDirectory needs to end with one.
        String realPath = AppConstants.downloadDirectory + fileName;

        progressDialog.show();
        fileDownload = Ion.with(getActivity())
                .load(currentQuestion.url)
                .progressDialog(progressDialog)
                .progress(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                        // Percent of bytes received; for example 512 of 2048 bytes gives 25.
                        progressDialog.setProgress((int) (downloaded / (double) total * 100));
                    }
                })
                .write(new File(realPath));
        fileDownload.setCallback((e, file) -> onDownloadFinished(e, file));

    }

    /**
     * A file means success; with neither a file nor an exception, only the dialog is dismissed.
     */
    private void onDownloadFinished(Exception e, File file) {
        if (file != null)
            SnackbarUtils.showShortSnackbar("File downloaded", getActivity());
        else if (e != null) {
            SnackbarUtils.showShortSnackbar("Download failed", getActivity());
        }
        progressDialog.dismiss();
    }

    public void openGallery() {
        Intent intent = new Intent(getActivity(), FullScreenGalleryPagerActivity.class);

        // Both lists follow the order of questions, so index i of images matches index i of
        // description, and POSITION selects this page in each.
        List<String>images= StreamSupport.stream(questions).map(question -> question.url).collect(Collectors.toList());
        List<String>description= StreamSupport.stream(questions).map(question -> question.description).collect(Collectors.toList());

        intent.putExtra("IMAGES", (Serializable) images);
        intent.putExtra("description", (Serializable) description);
        intent.putExtra("POSITION", position);
        getActivity().startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SnackbarUtils.dismissSnackbar();

        if (stringDownload != null) {
            stringDownload.cancel();
            stringDownload = null;
        }
        // Cancels a file download still in progress when the fragment is destroyed.
        if (fileDownload != null) {
            fileDownload.cancel(true);
            fileDownload = null;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so Nammu can resolve the request made in onImageClicked.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
