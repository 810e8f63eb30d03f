/*
 * Shows one image full screen in a zoomable view and, when preferences allow, offers download and
 * share actions. onCreate picks one of two sources from the launching intent: a plain URL string
 * with a file name passed beside it, or a parcelled GalleryImage whose name is cut from its URL.
 * Either way one loader draws the image into the PhotoView while Ion fetches a second copy as a
 * Bitmap into a field. The download action later writes that Bitmap to disk, while share uses
 * whatever drawable the view currently holds.
 */
package app.bridarix.com.e4e;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import app.bridarix.com.e4e.NewAboutUs.GalleryImage;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.FileUtils;
import app.bridarix.com.e4e.utils.LocaleUtils;
import app.bridarix.com.e4e.utils.ShareUtils;
import app.bridarix.com.e4e.utils.StringUtils;
import app.bridarix.com.e4e.utils.ToolbarUtils;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bridarix.ladybird.R;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import timber.log.Timber;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

public class FullScreenViewActivity extends AppCompatActivity {

    /**
     * Zoomable view the image is drawn into; it is looked up in onCreate and cleared in onDestroy
     * after its pending Picasso request is cancelled.
     */
    PhotoView photoView;

    /**
     * Set only when the intent carries an "imageURL" extra; it also decides which of the two
     * loading paths onCreate takes.
     */
    String imageUrl;
    GalleryImage galleryImage;
    /**
     * Filled asynchronously by the Ion callback, so it stays null until that load finishes, or if
     * Ion reports an error with no result; download does nothing while it is null.
     */
    private Bitmap bitmap;
    /**
     * File name under the download directory, used both to check for an existing copy and to save
     * a new one.
     */
    private String imageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_image);
        LocaleUtils.applyLocale(this);
        ButterKnife.bind(this);
        ToolbarUtils.setupToolbar(this, getString(R.string.full_screen), this.getResources().getColor(android.R.color.black), this.getResources().getColor(R.color.white));

        photoView = findViewById(R.id.imgDisplay);

        Intent fullscreanActiviityIntent = getIntent();
        imageUrl = fullscreanActiviityIntent.getExtras().getString("imageURL");

        // A missing "imageURL" extra switches to the gallery path, which reads a parcelled
        // GalleryImage under "imageRes"; if that is also absent nothing is loaded and the view
        // stays empty.
        if (imageUrl == null) {
            galleryImage = fullscreanActiviityIntent.getExtras().getParcelable("imageRes");

            if (galleryImage != null) {

                // NO_CACHE skips Picasso's memory cache, so each opening decodes the image again
                // instead of reusing a cached bitmap.
                Picasso.get().load(galleryImage.getImageUrl()).memoryPolicy(MemoryPolicy.NO_CACHE).into(photoView);

                // If no name can be derived from the URL the screen closes at once, because
                // download would have no file name; the return keeps the Ion fetch below from
                // starting.
                try {
                    imageName = StringUtils.extractPathSegment(galleryImage.getImageUrl(), this);
                } catch (Exception e) {
                    AppUtils.logError(e, "fullscreanActiviityIntent:" + fullscreanActiviityIntent.toString());
                    finish();
                    return;
                }


                // This second fetch only supplies a Bitmap for saving; it runs separately from the
                // display load, so the picture may appear before or after bitmap is set.
                Ion.with(FullScreenViewActivity.this).load(galleryImage.getImageUrl()).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        bitmap = result;
                    }

                });


            }

        } else {

            // In this path the caller supplies the file name directly; if it is absent the name is
            // null and download later does nothing.
            imageName = fullscreanActiviityIntent.getExtras().getString("imageName");

            Glide
                    .with(this)
                    .load(imageUrl)
                    .apply(RequestOptions.fitCenterTransform().placeholder(R.drawable.loading_page).diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(photoView);

            Ion.with(FullScreenViewActivity.this).load(imageUrl).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                @Override
                public void onCompleted(Exception e, Bitmap result) {
                    bitmap = result;
                }

            });


        }


        Timber.tag("imageName").i("onCompleted: " + imageName);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_download_image, menu);

        MenuItem downloadMenuItem = menu.findItem(R.id.menu_download);
        // Both actions stay hidden unless their preference flags are explicitly true; a missing
        // flag reads as false, so neither shows until the flag has been stored.
        boolean canDownload = AppUtils.getAppPreferences(App.getAppContext()).getBoolean("CAN_DOWNLOAD", false);
        if (!canDownload) {
            downloadMenuItem.setVisible(false);
        }

        MenuItem shareMenuItem = menu.findItem(R.id.menu_share);
        boolean canShare = AppUtils.getAppPreferences(App.getAppContext()).getBoolean("CAN_SHARE", false);
        if (!canShare) {
            shareMenuItem.setVisible(false);
        }

        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps Picasso from delivering into the view after the activity is gone.
        Picasso.get().cancelRequest(photoView);
        photoView = null;
        imageName = null;
        bitmap = null;
        galleryImage = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_download) {
            File file = new File(AppConstants.downloadDirectory + "/" + imageName);

            // An existing file is not written again; the media store is only asked to rescan that
            // path so it shows up in galleries.
            if (file.exists()) {
                Timber.tag("imageName").i("exists: " + imageName);
                AppUtils.refreshMediaStore(this, AppConstants.downloadDirectory + "/" + imageName);
            } else {
                // Saving needs both a name and the Ion bitmap; if the fetch has not finished yet,
                // the tap does nothing and can be repeated later.
                if (imageName != null && bitmap != null) {
                    AppUtils.refreshMediaStore(this, FileUtils.saveBitmap(bitmap, imageName));
                    Timber.tag("imageName").i("exists: " + imageName);


                }
            }
            return true;
        }
        if (item.getItemId() == R.id.menu_share) {
            // Share takes the drawable the view is showing rather than the Ion bitmap, so it works
            // as soon as the picture is visible.
            ShareUtils.shareDrawable(this, null, photoView.getDrawable(), imageName, FileUtils.getMimeType(imageUrl));
            return true;
        }

        return false;
    }


}
