/*
 * Builds one shared ACTION_SEND intent from a notification's title and body plus a fixed sign-off,
 * and lets the user pick a target app from a custom dialog. shareDrawable and shareBitmap create
 * the intent and make sure the attachment exists as a local file, saving or downloading it first.
 * Every path ends in showShareChooser, which lists matching apps and, on a tap, adds per-package
 * text and a FileProvider stream before starting the activity. Because sIntent is static, a share
 * method must run before showShareChooser, including the chooser reached later from the download
 * callbacks.
 */
package app.bridarix.com.e4e.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.bridarix.com.e4e.adapters.ShareAdapter;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.models.notification.Notifications;
import app.bridarix.com.e4e.models.notification.NotificationsAttachment;

import com.bridarix.ladybird.R;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils {
    /**
     * Shared by the share methods, the asynchronous download callbacks and the dialog's click
     * handler. Each new share replaces it, so a callback that fires late uses whatever intent was
     * built last.
     */
    static Intent sIntent;

    /**
     * Saves the attachment at position under its real name in the download directory, loading it
     * from resultText, and opens the chooser once Ion reports a file. A name that resolves outside
     * the directory is logged and dropped. A failed download gives a null result, so nothing is
     * shown and the exception is ignored.
     */
    public static void downloadAttachment(final Activity activity, final Notifications notification, final int position, String resultText) {

        File folder = new File(AppConstants.downloadDirectory);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        File target = new File(AppConstants.downloadDirectory
                + "/" + notification.getNotificationsAttachmentsList().get(position).getRealName());
        if (!isInsideDirectory(AppConstants.downloadDirectory, target)) {
            Log.e("Share Util", "Attachment name points outside the download directory");
            return;
        }

        Builders.Any.B builder = Ion.with(activity).load(resultText);
        builder.write(target)
                .setCallback(new FutureCallback<File>() {
            @Override
            public void onCompleted(Exception e, File result) {
                if (result != null) {
                    String fileFullPath = result.getPath();
                    showShareChooser(activity, notification, fileFullPath);
                }
            }
        });
    }

    /**
     * First step of a document download: requests uploadAuthUrl plus the attachment's name with
     * the current access token and reads the response body as text. That text is then the address
     * downloadAttachment loads. A null result, as on a failed request, ends the chain silently.
     */
    public static void fetchAttachmentText(final Activity activity, final Notifications notification, final int position) {
        Ion.with(activity)
                .load(AppConstants.uploadAuthUrl
                        + notification.getNotificationsAttachmentsList().get(position).getName())
                .addHeader("Authorization", AppConstants.accessToken)
                .asString()
                .setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if (result != null) {
                    downloadAttachment(activity, notification, position, result);
                }
            }
        });
    }

    /**
     * Same canonical-path check as in FileUtils, except that an IOException counts as outside, so
     * the download is refused instead of throwing.
     */
    private static boolean isInsideDirectory(String directory, File file) {
        try {
            String base = new File(directory + "/.").getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isDocumentAttachment(NotificationsAttachment notificationsAttachment) {
        return ("PDF".equals(notificationsAttachment.getType())
                || "WORD".equals(notificationsAttachment.getType())
                || "EXCEL".equals(notificationsAttachment.getType())
                || "POWERPOINT".equals(notificationsAttachment.getType())
                || "TXT".equals(notificationsAttachment.getType()));
    }

    /**
     * Returns false on every path, whether or not the chooser opens. A file already saved under
     * attachmentName is reused; otherwise the drawable is saved first. A null path from
     * saveDrawable (null drawable, bad name or failed write) ends the call with no dialog. The
     * type is always imageMime, and sMimeType is not read.
     */
    public static boolean shareDrawable(Activity activity, Notifications notification, Drawable drawable, String attachmentName, String sMimeType) {
        sIntent = new Intent(android.content.Intent.ACTION_SEND);
        sIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        // Check if there's a text to share
        if (notification != null) {
            // A trailing newline is appended to both subject and body. Without a notification,
            // only the sign-off text is sent.
            sIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, notification.getTitle() + "\n");
            sIntent.putExtra(android.content.Intent.EXTRA_TEXT, notification.getBody() + "\n" + AppConstants.sentByAppText);
        } else {
            sIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n" + AppConstants.sentByAppText);
        }

        sIntent.setType(AppConstants.imageMime);
        String fileFullPath = AppConstants.downloadDirectory + "/" + attachmentName;
        File imgFile = new File(fileFullPath);

        if (!imgFile.exists()) {
            fileFullPath = FileUtils.saveDrawable(drawable, attachmentName);
            if (fileFullPath == null)
                return false;

            showShareChooser(activity, notification, fileFullPath);
        } else
            showShareChooser(activity, notification, fileFullPath);

        return false;
    }

    public static boolean shareBitmap(Activity activity, String sMimeType, Notifications notification, Bitmap bitmap, String attachmentName, int position) {
        sIntent = new Intent(android.content.Intent.ACTION_SEND);
        sIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        // Check if there's a text to share
        if (notification != null) {
            sIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, notification.getTitle() + "\n");
            sIntent.putExtra(android.content.Intent.EXTRA_TEXT, notification.getBody() + "\n" + AppConstants.sentByAppText);
        } else {
            sIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n" + AppConstants.sentByAppText);
        }

        sIntent.setType(sMimeType);
        if (sMimeType != AppConstants.textPlainMime) {
            String fileFullPath = AppConstants.downloadDirectory + "/" + attachmentName;
            File imgFile = new File(fileFullPath);

            // With no local copy, images are encoded from the bitmap right away. Any other type
            // starts the two-step fetch, and the chooser opens only when that download completes.
            if (!imgFile.exists()) {
                if (sMimeType.equals(AppConstants.imageMime)) {
                    fileFullPath = FileUtils.saveBitmap(bitmap, attachmentName);
                    showShareChooser(activity, notification, fileFullPath);
                } else
                    fetchAttachmentText(activity, notification, position);
            } else {
                showShareChooser(activity, notification, fileFullPath);
            }
        } else {
            // No file is attached for the plain-text type, so the chooser gets a null path.
            showShareChooser(activity, notification, null);
        }

        return false;
    }

    public static void showShareChooser(final Activity hostActivity, final Notifications notification, final String filePath) {
        // Get a list of installed apps that can send text
        List<ResolveInfo> activities = hostActivity.getPackageManager().queryIntentActivities(sIntent, 0);
        List<String> appNames = new ArrayList<>();
        List<Drawable> icons = new ArrayList<>();
        List<ResolveInfo> filteredActivities = new ArrayList<>();
        // Because && binds tighter than ||, an entry is kept when a non-document file is shared or
        // when its task affinity is anything other than "com.facebook.katana". For example, a null
        // filePath together with a PDF attachment removes the entry with that affinity.
        for (ResolveInfo ri : activities) {
            String taskAffinity = ri.activityInfo.taskAffinity;
            // Facebook is offered only when a file that is not a document is shared
            if (filePath != null && (notification == null || notification.getNotificationsAttachment() == null || !isDocumentAttachment(notification.getNotificationsAttachment()))
                    || taskAffinity == null || !taskAffinity.equals("com.facebook.katana")) {
                filteredActivities.add(ri);
                appNames.add(ri.loadLabel(hostActivity.getPackageManager()).toString());
                icons.add(ri.loadIcon(hostActivity.getPackageManager()));
            } else
                Log.e("Share Util", "Cannot share text only on Facebook so don't show it as a share option");
        }

        // Replaces the contents of activities with the kept entries, so the dialog's item index
        // points at the same app as the labels and icons passed to ShareAdapter.
        activities.clear();
        activities.addAll(filteredActivities);
        ShareAdapter allSharingApps = new ShareAdapter(hostActivity, appNames, icons);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(hostActivity);
        dialogBuilder.setTitle("Share Via")
                .setAdapter(allSharingApps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        ResolveInfo info = activities.get(item);
                        /*
                         * Share only the file on Facebook
                         */
                        if (info.activityInfo.packageName.equals("com.facebook.katana")) {
                            if (filePath != null) {
                                sIntent.setType("image/*");
                                // FileProvider turns the path into a content URI under the app's
                                // authority, and throws IllegalArgumentException if the file lies
                                // outside the provider's configured paths.
                                sIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(hostActivity, hostActivity.getString(R.string.file_provider_authority), new File(filePath)));
                            }
                        }
                        else if (info.activityInfo.packageName.equals("com.twitter.android")) {
                            // This package gets title and body together in EXTRA_TEXT, replacing
                            // the body-only text set earlier. The MIME type is left as it was.
                            if (notification != null) {
                                sIntent.putExtra(Intent.EXTRA_TEXT, notification.getTitle() + "\n"
                                        + notification.getBody() + "\n" + AppConstants.sentByAppText);
                            }

                            if (filePath != null) {
                                sIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(hostActivity, hostActivity.getString(R.string.file_provider_authority), new File(filePath)));
                            }
                        }
                        /*
                         * Share both text and image on WhatsApp
                         */
                        else if (info.activityInfo.packageName.equals("com.whatsapp")) {
                            // Check if there's a text to share
                            if (notification != null) {
                                sIntent.putExtra(Intent.EXTRA_TEXT, notification.getTitle() + "\n"
                                        + notification.getBody() + "\n" + AppConstants.sentByAppText);
                            }
                            if (filePath != null) {
                                sIntent.setType("image/*");
                                sIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(hostActivity, hostActivity.getString(R.string.file_provider_authority), new File(filePath)));
                            }
                        }
                        else if (info.activityInfo.packageName.equals("com.instagram.android")) {
                            // Check if there's a text to share
                            if (notification != null) {
                                sIntent.putExtra(Intent.EXTRA_TEXT, notification.getTitle() + "\n"
                                        + notification.getBody() + "\n" + AppConstants.sentByAppText);
                            }
                            // Handled the same way as the "com.whatsapp" branch above.
                            if (filePath != null) {
                                sIntent.setType("image/*");
                                sIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(hostActivity, hostActivity.getString(R.string.file_provider_authority), new File(filePath)));
                            }
                        } else {
                            // Check if there's a text to share
                            if (notification != null) {
                                // Other apps get the body and sign-off without the title, which
                                // remains only in EXTRA_SUBJECT.
                                sIntent.putExtra(Intent.EXTRA_TEXT, notification.getBody() + "\n" + AppConstants.sentByAppText);
                            }
                            if (filePath != null)
                                sIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(hostActivity, hostActivity.getString(R.string.file_provider_authority), new File(filePath)));
                        }
                        // Setting the package sends the intent straight to the chosen app. From
                        // Marshmallow on it is started directly; on older versions it is still
                        // wrapped in a system chooser titled with R.string.share.
                        sIntent.setPackage(info.activityInfo.packageName);
                        if (AppUtils.SdkVersion.isMarshmallowOrLater()) {
                            hostActivity.startActivity(sIntent);
                        } else {
                            hostActivity.startActivity(Intent.createChooser(sIntent, hostActivity.getString(R.string.share)));
                        }
                    }
                });

        AlertDialog shareAlert = dialogBuilder.create();
        shareAlert.show();
    }
}
