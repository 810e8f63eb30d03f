/*
 * Shows a PDF in a full-screen PDFView after Ion downloads it into the app's download directory.
 * onCreate builds the loading dialog and the view, then startLoading picks a source. A direct
 * AttachmentUrl extra goes straight to loadPdf, while a NAME extra first asks an authorized
 * endpoint for the file's URL in downloadByName, and that string is then passed to loadPdf. Both
 * pending futures are kept in fields so that pressing back, cancelling the dialog or destroying
 * the activity can stop whichever download is still running.
 */
package app.bridarix.com.e4e;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.dialogs.LoadingDialog;
import app.bridarix.com.e4e.utils.SnackbarUtils;

import com.bridarix.ladybird.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.ScrollBar;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;

public class PDFViewer extends AppCompatActivity {

    /**
     * Set to this in onCreate. loadPdf reads the intent through it and the callbacks show
     * snackbars through it, so it must be set before startLoading runs.
     */
    Activity activity;
    PDFView pdfView;
    LoadingDialog loadingDialog;
    private Future<String> urlFuture;
    private Future<File> fileFuture;

    /**
     * Requests the PDF location for the NAME extra with all whitespace removed, so "Pay Slip.pdf"
     * is sent as "PaySlip.pdf". The request carries the access token and a 60-second timeout, and
     * the response body itself is used as the download URL.
     */
    private void downloadByName() {
        urlFuture = Ion.with(PDFViewer.this)
                .load(AppConstants.uploadAuthUrl + getIntent().getStringExtra("NAME").replaceAll("\\s+",""))
                .setTimeout(1000 * 60)
                .addHeader("Authorization", AppConstants.accessToken)
                .asString();
        urlFuture.setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                        // A non-null body is passed on and loadPdf keeps the dialog open. On
                        // failure the dialog has to be dismissed here, because no later step runs.
                        if (result != null) {
                            loadPdf(result);
                        } else {
                            if (e != null)
                                Timber.d(e);
                            loadingDialog.dismiss();
                            SnackbarUtils.showShortSnackbar("Failed to load PDF", PDFViewer.this.activity);
                        }
                    }
                });
    }

    /**
     * Downloads url into the download directory and shows the result. It is called directly with
     * an AttachmentUrl or with the string returned by downloadByName. The dialog is dismissed if
     * the path check fails or once the write finishes.
     */
    public void loadPdf(String url) {

        File documentsPath = new File(AppConstants.downloadDirectory);
        if (!documentsPath.exists()) {
            documentsPath.mkdirs();
            MediaScannerConnection.scanFile(this,
                    new String[]{documentsPath.toString()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Timber.i("ExternalStorage", "Scanned " + path + ":");
                            Timber.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        }

        if (!documentsPath.exists()) {
            documentsPath.mkdirs();
        }

        boolean saveFile = getIntent().getBooleanExtra("SAVE_FILE", true);// when false, the file is deleted once it has loaded

        // The name prefers NAME_TO_BE_SAVED over NAME and has its whitespace stripped, the same
        // way downloadByName builds its URL.
        File saveTarget = new File(AppConstants.downloadDirectory + "/" + (activity.getIntent().hasExtra("NAME_TO_BE_SAVED") ? activity.getIntent().getStringExtra("NAME_TO_BE_SAVED") : activity.getIntent().getStringExtra("NAME")) .replaceAll("\\s+",""));
        // Stops before downloading if the resolved target lies outside the download directory, for
        // example a name containing "../". The dialog is closed and a failure snackbar is shown
        // instead.
        if (!isInsideFolder(documentsPath, saveTarget)) {
            loadingDialog.dismiss();
            SnackbarUtils.showShortSnackbar("Failed to load PDF", PDFViewer.this.activity);
            return;
        }

        fileFuture = Ion.with(this)
                .load(url)
                .write(saveTarget);
        fileFuture.setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File file) {
                        loadingDialog.dismiss();

                        if (file != null) {
                            pdfView.fromFile(file)
                                    .enableSwipe(true)
                                    .enableDoubletap(true)
                                    .swipeVertical(false)
                                    .defaultPage(1)
                                    .showMinimap(false)
                                    .onLoad(new OnLoadCompleteListener() {
                                        @Override
                                        public void loadComplete(int nbPages) {
                                            if (!saveFile)
                                                file.delete();
                                        }
                                    })
                                    .onPageChange(new OnPageChangeListener() {
                                        @Override
                                        public void onPageChanged(int page, int pageCount) {

                                        }
                                    })
                                    .onError(new OnErrorListener() {
                                        @Override
                                        public void onError(Throwable t) {
                                            Timber.d(t);
                                            SnackbarUtils.showShortSnackbar("Failed to load PDF", PDFViewer.this.activity);
                                        }
                                    })
                                    .enableAnnotationRendering(false)
                                    .password(null)
                                    .showPageWithAnimation(true)
                                    .load();
                        } else {
                            // A null file without an exception shows no message, and the dialog is
                            // already closed by this point.
                            if (e != null) {
                                SnackbarUtils.showShortSnackbar("Failed to load PDF", PDFViewer.this.activity);
                            }
                        }
                    }
                });
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, and requires the file's
     * path to begin with the folder's path followed by a separator. With folder /d/docs, the file
     * /d/docs/a.pdf passes. /d/docs/../a.pdf resolves to /d/a.pdf and fails. /d/docs2/a.pdf fails
     * because of the added separator. An IOException during resolution returns false.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Shows the dialog, then chooses a source: AttachmentUrl is used when present, and otherwise a
     * non-empty NAME starts the lookup. With neither extra, the dialog stays up with no download
     * behind it until it is cancelled.
     */
    public void startLoading() {
        loadingDialog.show();

        String link = getIntent().getStringExtra("AttachmentUrl");

        if (link != null) {
            loadPdf(link);
        } else {
            if (!TextUtils.isEmpty(getIntent().getStringExtra("NAME"))) {
                downloadByName();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (urlFuture != null) urlFuture.cancel(true);
        if (fileFuture != null) fileFuture.cancel(true);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Downloads still running for this screen are dropped with it, and so is its dialog.
        if (urlFuture != null) urlFuture.cancel(true);
        if (fileFuture != null) fileFuture.cancel(true);
        loadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        activity = this;
        loadingDialog = new LoadingDialog(PDFViewer.this, "Loading...");
        // Cancelling the dialog abandons both downloads and closes the viewer, the same as
        // onBackPressed.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (urlFuture != null) urlFuture.cancel(true);
                if (fileFuture != null) fileFuture.cancel(true);
                finish();
            }
        });
        pdfView = findViewById(R.id.pdfView);

        ScrollBar scrollBar = findViewById(R.id.scrollBar);
        pdfView.setScrollBar(scrollBar);

        // Must run last, because it uses loadingDialog, pdfView and activity, which are all set
        // above.
        startLoading();
    }
}
