/*
 * Copies a bundled database out of the app assets on first use, and writes downloaded data,
 * bitmaps and drawables into AppConstants.downloadDirectory. Each writer creates that directory
 * and checks with isInsideDirectory that the resolved target stays inside it before opening a
 * stream. The type from getMimeType decides whether image data is re-encoded as PNG or copied as
 * is, and saveDrawable passes non-GIF images to saveBitmap.
 */
package app.bridarix.com.e4e.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.webkit.MimeTypeMap;

import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.database.DatabaseHelper;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.google.android.gms.common.util.IOUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import timber.log.Timber;

public class FileUtils {
	
	/**
	 * Copies the asset "e4e_education" to the database path only when no file is there yet. Copy
	 * errors are logged, not thrown, so the method still opens the database and returns whatever
	 * DatabaseHelper.checkDatabase reports.
	 */
	@SuppressWarnings("ResultOfMethodCallIgnored")
	public static boolean initDatabase(Activity activity) {

		try {
			String dbPath = activity.getDatabasePath("e4e_education").getPath();
			File dbFile = activity.getDatabasePath("e4e_education");

			if (!dbFile.exists()) {
				InputStream fileStream = activity.getBaseContext().getAssets().open("e4e_education");
				dbFile.getParentFile().mkdirs();
				AppUtils.copyStream(fileStream,new FileOutputStream(dbPath));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Timber.tag("database").d("FileNotFoundException");
		} catch (IOException e) {
			e.printStackTrace();
			Timber.tag("database").d("IOException");
		}

		DatabaseHelper databaseHelper = new DatabaseHelper(activity);
		databaseHelper.openDatabase();
		boolean dbExists = databaseHelper.checkDatabase();
		databaseHelper.closeDatabase();

		return dbExists;
	}

	/**
	 * Run after another student is selected: checks the local database again.
	 */
	public static void refresh(Activity activity) {
		// The result is ignored. An existing database file is kept, so the asset is copied again
		// only if the file is gone.
		initDatabase(activity);
	}

	public static byte[] downloadBytes(String fileUrl) throws IOException {
        // Download the file
		URL url = new URL(fileUrl);
		InputStream is = url.openStream();
		byte[] downloadedImageData = IOUtils.readInputStreamFully(is);
		is.close();
		return downloadedImageData;
	}
	
	private static boolean isInsideDirectory(String directory, File file) throws IOException {
		// Canonicalizing "dir/." resolves the directory itself, following links and "..".
		// Appending a separator stops a sibling such as "/dl2/x" from passing the check for "/dl",
		// and "/dl/../x" resolves to "/x" and fails.
		String base = new File(directory + "/.").getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	public static String getMimeType(String url) {
	    String type = null;
	    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
	    if (extension != null) {
	        MimeTypeMap mime = MimeTypeMap.getSingleton();
	        type = mime.getMimeTypeFromExtension(extension.toLowerCase());
	    }
	    if (type == null) type = "image/*"; // fallback type.
	    return type;
	}
	
	/**
	 * With type "IMAGE", non-GIF data is decoded and re-encoded as PNG, where the quality 100 is
	 * ignored. GIFs and other types' data are written byte for byte, so GIF animation survives.
	 */
	@SuppressWarnings("ResultOfMethodCallIgnored")
	public static void saveFile(byte[] downloadedImageData, String fileName, String type) throws IOException {
		// Save it locally
		File path = new File(AppConstants.downloadDirectory);
        path.mkdirs();
		File file = new File(path.toString()+"/"+fileName);
		// The check runs after mkdirs, so canonical paths resolve against the existing directory.
		// A name whose ".." segments leave that directory throws before anything is written.
		if (!isInsideDirectory(path.toString(), file))
			throw new IOException("File name points outside the download directory: " + fileName);
		
		FileOutputStream 	outputStream = new FileOutputStream(file);
		BufferedOutputStream	bos 	= new BufferedOutputStream(outputStream);
		if(type.equals("IMAGE") && !getMimeType(fileName).equals("image/gif")) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(downloadedImageData, 0, downloadedImageData.length);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		}
		else
			bos.write(downloadedImageData);
		bos.flush();
		bos.close();
	}
	
	@SuppressWarnings("ResultOfMethodCallIgnored")
	public static String saveBitmap(Bitmap bitmap, String fileName) {
		// Save it locally
		File path = new File(AppConstants.downloadDirectory);
        path.mkdirs();
        // Stays null when the name resolves outside the directory or the check itself throws.
        // Callers such as shareDrawable treat null as failure.
        String fileFullPath = null;
        try {
			if (!isInsideDirectory(path.toString(), new File(path.toString() + "/" + fileName)))
				throw new IOException("File name points outside the download directory: " + fileName);
			fileFullPath = path.toString() + "/" + fileName;
        	FileOutputStream 	outputStream = new FileOutputStream(fileFullPath);
			BufferedOutputStream	bos 	= new BufferedOutputStream(outputStream);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
			bos.close();
		}
		catch (FileNotFoundException e) {
			Timber.tag("TAG").e("Error saving image file: " + e.getMessage());
		} catch (IOException e) {
			Timber.tag("TAG").e("Error saving image file: " + e.getMessage());
		}
		
		return fileFullPath;
	}
	
	@SuppressWarnings("ResultOfMethodCallIgnored")
	public static String saveDrawable(Drawable drawable, String fileName) {
		
		if(drawable == null)
			return null;
		else if(getMimeType(fileName).equals("image/gif")) {
			// Save it locally
			File path = new File(AppConstants.downloadDirectory);
			path.mkdirs();
			String fileFullPath = null;
			try {
				// A drawable that is not a GifDrawable throws ClassCastException here. It is
				// caught below and logged, and null is returned because no path has been set yet.
				GifDrawable gifDrawable = (GifDrawable) drawable;
				ByteBuffer bBuffer = gifDrawable.getBuffer();
				if (!isInsideDirectory(path.toString(), new File(path.toString() + "/" + fileName)))
					throw new IOException("File name points outside the download directory: " + fileName);
				fileFullPath = path.toString() + "/" + fileName;
				File imgFile = new File(fileFullPath);
				FileOutputStream fos = new FileOutputStream(imgFile);
				byte[] bytes = new byte[bBuffer.capacity()];

				((ByteBuffer) ((Buffer) bBuffer.duplicate()).clear()).get(bytes);
				fos.write(bytes, 0, bytes.length);
				fos.close();
			} catch (Exception e) {
				Timber.tag("TAG").e("Error saving image file: " + e.getMessage());
			}			
			return fileFullPath;
		}
		else {
			// Save the image in a local file
			BitmapDrawable remoteDraw = (BitmapDrawable)drawable;
	    	Bitmap bitmap = remoteDraw.getBitmap();
	    	return FileUtils.saveBitmap(bitmap, fileName);
		}
	}
}
