/*
 * Keeps the media store in step with image files that are added or removed: refreshGallery
 * triggers a rescan for one path, and clearCache walks a directory deleting image files through
 * the media store or, when no row matches, from disk. The chain runs clearCache, then
 * DeleteRecursive, then deleteFromGallery for each matching entry, which falls back to
 * refreshGallery. PhotoShare calls clearCache on its cache directory when it is destroyed.
 */
package com.torravia.sharekit;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class ScanFile {

	/*
	 * for refreshing / scanning the saved or deleted photos to and from SD
	 * card.
	 */
	public void refreshGallery(Context pContext, String pResult, int currentapiVersion) {

		File file = new File(pResult);
		// A path that no longer exists is skipped entirely, so when deleteFromGallery calls this
		// after deleting a file, it only acts if the delete left the file in place.
		if (file.exists()) {

			// The two branches cover disjoint ranges: above JELLY_BEAN_MR2 the single file is
			// scanned through both MediaScannerConnection and a scan broadcast; at or below it, a
			// MEDIA_MOUNTED broadcast asks for a rescan of all external storage.
			if (currentapiVersion > Build.VERSION_CODES.JELLY_BEAN_MR2) {
				MediaScannerConnection.scanFile(pContext,
						new String[] { file.toString() }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							public void onScanCompleted(String path, Uri uri) {
							}
						});

				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(file);
				intent.setData(contentUri);
				pContext.sendBroadcast(intent);

			}

			if (currentapiVersion <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://"
								+ Environment.getExternalStorageDirectory()));
				pContext.sendBroadcast(intent);
			}
		}
	}

    void DeleteRecursive(Context context, File fileOrDirectory) {


        if (fileOrDirectory.isDirectory()) {
            // listFiles returns null for an unreadable directory; the resulting exception is
            // caught in clearCache.
            for (File child : fileOrDirectory.listFiles()) {
                // Only subdirectories and files ending in .jpeg, .JPEG, .png or .PNG are handled,
                // so a.jpg, b.Png or notes.txt are left alone. Children are cleared before their
                // parent is passed to deleteFromGallery, and the top-level directory itself is
                // kept.
                if (child.isDirectory() || child.getAbsolutePath().endsWith(".jpeg") || child.getAbsolutePath().endsWith(".JPEG")
                        || child.getAbsolutePath().endsWith(".png") || child.getAbsolutePath().endsWith(".PNG")) {
                    DeleteRecursive(context, child);
                    deleteFromGallery(context, child.getPath());
                }

            }
        }
    }
    public void clearCache(Context context,File cache) {
        try {
            // Catching everything means a failure partway through leaves the remaining files in
            // place without reaching the caller.
            DeleteRecursive(context, cache);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteFromGallery(Context context, String path) {

        String[] projection = {MediaStore.Images.Media._ID};

        // Match on the file path
        String selection = MediaStore.Images.Media.DATA + " = ?";
        String[] selectionArgs = {path};

        // Query for the ID of the media matching the file path
        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);

        // A matching _ID row is deleted by its content Uri; with no row, the file is deleted
        // directly and a rescan is requested.
        if (c.moveToFirst()) {
            // We found the ID. Deleting the item via the content provider will also remove the file
            long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            contentResolver.delete(deleteUri, null, null);
        } else {
            // File not found in media store DB, but the file still exists in the file system
            new File(path).delete();

            refreshGallery(context.getApplicationContext(), path, android.os.Build.VERSION.SDK_INT);
        }
        c.close();
    }




}
