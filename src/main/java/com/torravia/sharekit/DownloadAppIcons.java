package com.torravia.sharekit;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Reads one package's store page, writes its title into CustomListAdapter.appNames at position,
 * and fetches its icon into imageDir when no decodable copy is there.
 */
public class DownloadAppIcons extends AsyncTask<String, Void, Void> {
	int position;
	public static Context contxt;
	String title;
	String icon;
	Context context;
	String path = null;

	public DownloadAppIcons(Context context, int i) {
		this.context = context;
		this.position = i;
		contxt = context;
		// storing the path to app_imageDir directory
		path = context.getDir("imageDir", Context.MODE_PRIVATE).getPath();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Void doInBackground(String... params) {
		// check for internet connection to download app icons
		boolean isNetworkAvailable = Utils.isNetworkAvailable(contxt);
		if (isNetworkAvailable) {
			// The scrape runs on a separate thread started from doInBackground, so the task
			// completes before the page is read. Callers cannot wait on the result through this
			// task.
			new Thread() {
				public void run() {

					try {
						// Extracting information from the google play store
						Document doc = Jsoup.connect(
								"https://play.google.com/store/apps/details?id="
										+ params[0]).get();
						// Fetching title from the doc
						Elements previewImage2 = doc
								.select("div.details-info");
						// The title comes from the element whose class attribute is exactly
						// document-title, inside div.details-info.
						Element titleElement = previewImage2.select("[class=document-title]")
								.first();
						// a page without the title is skipped like one that can't be read
						if (titleElement == null) {
							return;
						}
						title = titleElement.text().trim();
						Elements previewImage = doc.select("div.details-info");
						// abs:src resolves the image source against the page URL. If there is no
						// cover image this is empty, new URL fails in DownloadImage, and the error
						// is only logged.
						icon = previewImage.select("img.cover-image").attr(
								"abs:src");
						// Updating String array with app name which used inside
						// custom list adapter to set the app name's to list
						// view
						CustomListAdapter.appNames[position] = title;
						// Check whether the icon is already stored locally
						Bitmap b = loadImageFromStorage(params[0]);
						// The title is written to preferences only when the icon has to be
						// fetched, so a cached icon keeps the name stored earlier. The download
						// itself runs asynchronously after this point.
						if (b == null) {
							// Downloading app icons to local storage
							new DownloadImage(icon, params[0]).execute();
							SharedPreferences appPack = context
									.getSharedPreferences("AppName",
											Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = appPack.edit();
							editor.putString(params[0], title);
							editor.commit();

						}
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

			}.start();
		}
		return null;
	}


	/**
	 * Returns null when the directory is missing, the name resolves outside it, the file cannot be
	 * opened, or decoding fails.
	 */
	private Bitmap loadImageFromStorage(String fileName) {
		Bitmap b = null;
		File fi = new File(path);
		// we need it only if the path exist
		if (fi.exists() && fi.isDirectory()) {
			try {

				File f = new File(path, fileName);
				// fileName comes from the remote list. A name such as ../x would resolve outside
				// imageDir, so it is refused.
				if (!isInsideDirectory(fi, f)) {
					return null;
				}
				try (FileInputStream in = new FileInputStream(f)) {
					b = BitmapFactory.decodeStream(in);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return b;
	}

	private static boolean isInsideDirectory(File directory, File file) {
		try {
			// The trailing separator stops a sibling such as imageDir2 from passing as inside
			// imageDir. The directory itself does not pass either.
			String base = directory.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Writes one icon into imageDir, named after the package. An existing file is never
	 * overwritten.
	 */
	public class DownloadImage extends AsyncTask<Void, String, Void> {

		private String imageUrl = null;
		private String imageName;

		public DownloadImage(String url, String imageName) {
			this.imageUrl = url;
			this.imageName = imageName;
		}

		@Override
		protected Void doInBackground(Void... params) {
			downloadImagesToSdCard();
			return null;
		}

		private void downloadImagesToSdCard() {
			try {
				// Icon URL to download from
				URL downloadImageUrl = new URL(imageUrl);
				// Creating application specific folder to store icons
				ContextWrapper cw = new ContextWrapper(context);
				File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
				// If folder not presents then create new one
				if (!directory.exists()) {
					directory.mkdir();
				}

				File destination = new File(directory, imageName);
				if (!isInsideDirectory(directory, destination)) {
					return;
				}
				if (!destination.exists()) {
					/* Open a connection to that URL. */
					URLConnection ucon = downloadImageUrl.openConnection();

					InputStream inputStream = null;
					HttpURLConnection httpConn = (HttpURLConnection) ucon;
					httpConn.setRequestMethod("GET");
					httpConn.connect();
					// Checking http connection status .if success get input
					// stream
					if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						inputStream = httpConn.getInputStream();
					} else {
						// nothing to save: an empty file would count as a cached icon
						return;
					}

					FileOutputStream fos = new FileOutputStream(destination);
					byte[] buffer = new byte[100];
					int bufferLength = buffer.length;

					// Copies in 100-byte chunks until read returns -1 at end of stream.
					while ((bufferLength = inputStream.read(buffer)) > 0) {
						fos.write(buffer, 0, bufferLength);
					}
					fos.close();
					return;
				}
			} catch (IOException io) {
				io.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}

}
