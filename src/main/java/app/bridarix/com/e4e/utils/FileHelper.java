/*
 * File helpers for chat media: creating a target file, opening a file in another app through a
 * content URI, and classifying an attachment by its extension. Classification scans the TYPES
 * table in order and falls back to the type the message already carries.
 */
package app.bridarix.com.e4e.utils;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.FileProvider;

import app.bridarix.com.e4e.models.Message;

import com.bridarix.ladybird.R;

import java.io.File;
import java.io.IOException;

public class FileHelper {

    /**
     * Each row holds a category name first, followed by its lowercase extensions. No extension
     * appears in two rows, so the first match is the only match.
     */
    private static final String[][] TYPES = {
            {"IMAGE", "jpg", "jpeg", "png", "gif", "bmp", "webp"},
            {"AUDIO", "mp3", "m4a", "aac", "wav", "ogg", "amr"},
            {"VIDEO", "mp4", "3gp", "mkv", "webm", "avi", "mov"},
            {"PDF", "pdf"}, {"WORD", "doc", "docx"}, {"EXCEL", "xls", "xlsx"},
            {"POWERPOINT", "ppt", "pptx"}, {"TXT", "txt"}};

    /**
     * Makes sure the file and its folder exist, so the media scan that follows finds it.
     */
    public static void writeFile(Activity activity, File file) throws IOException {
        // mkdirs returns false when the folder already exists, so its result is not checked; the
        // result of createNewFile is.
        file.getParentFile().mkdirs();
        if (!file.exists() && !file.createNewFile())
            throw new IOException("Cannot create " + file);
    }

    /**
     * Throws ActivityNotFoundException when no app opens this type.
     */
    public static void openFile(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FileProvider maps the file to a content URI under the authority taken from resources.
        // That authority must match the provider declared in the manifest, or getUriForFile throws
        // IllegalArgumentException.
        intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_authority), file), FileUtils.getMimeType(file.getName()));
        // Lets the viewing app read the content URI without its own storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    /**
     * The type from the extension of the message's media path, else the type it already has.
     */
    public static String detectAttachmentType(Message message) {
        String media = message.getMedia().toLowerCase();
        // Without a dot, lastIndexOf gives -1 and the whole path is compared. For example,
        // "docs/Report.PDF" is lowercased, yields "pdf" and returns PDF.
        String extension = media.substring(media.lastIndexOf('.') + 1);
        for (String[] type : TYPES)
            for (int i = 1; i < type.length; i++)
                if (type[i].equals(extension))
                    return type[0];
        return message.getType();
    }
}
