package com.torravia.sharekit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Background task that fetches the promoted package list, fills the static arrays in
 * CustomListAdapter, and brings the icon directory in line with the list.
 */
public class CatchMoreApps extends AsyncTask<Void, Void, Void> {
    Context context;
    boolean download = true;
    String path = null;

	public CatchMoreApps(Context context) {
		this.context = context;
		path = context.getDir("imageDir", Context.MODE_PRIVATE).getPath();
		// Remember the current app package name
		CustomListAdapter.PACKAGE_NAME = context.getPackageName();

	}

	@Override
	protected Void doInBackground(Void... params) {

		readPackageNames();

		return null;
	}

	void readPackageNames() {
		// download is set to true just before the check, so the fetch runs on every call. It is
		// cleared only after a full pass with no exception.
		download = true;
		if (download) {
            InputStream is;
			// Embedded URL for fetching the package list
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(
					"http://apps-host.example/wp-content/uploads/apps/shareads.txt");
			try {
				// Getting response
				HttpResponse response = httpclient.execute(httpget);
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "iso-8859-1"), 8);
				// Lines equal to this app's own package are dropped, so the list never promotes
				// the app itself. Blank or repeated lines are kept as they are.
				List<String> name = new ArrayList<String>();
				String line = "";
				while ((line = reader.readLine()) != null) {
					// Current app package name should not retrieved
					if (!CustomListAdapter.PACKAGE_NAME.equals(line)) {
						name.add(line);
					}
				}

				// Adding the retrieved package names in array
				CustomListAdapter.packageNames = name.toArray(new String[name
						.size()]);
				// Initializing app names array
				CustomListAdapter.appNames = new String[name.size()];

				// checking bitmap icons availability
				CustomListAdapter.moreAppsCatched = Utils.checkImagePresentOrNot(context);
				//Download app icons for missing app only
				for (int i = 0; i < countMissingIcons().length; i++) {
					// countMissingIcons() runs again on every pass and lists the directory each
					// time. Names already in missingIcons are not added twice, so each call
					// returns the same names in the same order unless new names appear.
					downloadAppIcons(context, countMissingIcons(), i);
				 }
				// This runs after packageNames is replaced, so any icon file not named after a
				// package in the new list is deleted, along with its stored app name.
				deleteUnusedIcons();

				is.close();
				download = false;
			} catch (Exception e) {
				Log.w("Test", "Download Exception : " + e.toString());
			}

		}

	}
    /**
     * Returns the listed packages that have no file of that name in path. The results build up in
     * the static missingIcons, which is only ever added to here. If path is missing or is not a
     * directory, every listed package counts as missing.
     */
    String[] countMissingIcons() {
		// if path exist and is a valid directory
		if (new File(path).exists() && new File(path).isDirectory()) {
			// getting list of files pointed to path
			File[] listOfFiles = new File(path).listFiles();
			List<String> localPackageNamesWithIconList = new ArrayList<>();
			for (int i = 0; i < listOfFiles.length; i++) {
				// Adding package name with app icon in a string array
				localPackageNamesWithIconList.add(listOfFiles[i].getName());
			}
			for (int j = 0; j < CustomListAdapter.packageNames.length; j++) {
				// checking the users saved files list with our package list
				if (!localPackageNamesWithIconList
						.contains(CustomListAdapter.packageNames[j])
						&& !CustomListAdapter.missingIcons
								.contains(CustomListAdapter.packageNames[j])) {
					// store the missing app package names to the list
					CustomListAdapter.missingIcons
							.add(CustomListAdapter.packageNames[j]);

				}
			}
			return CustomListAdapter.missingIcons
					.toArray(new String[CustomListAdapter.missingIcons.size()]);
		} else {
			// else Simply return whole package list
			return CustomListAdapter.packageNames;
		}
	}
    /**
     * url holds package names, and i indexes into it. The name is stored at the package's position
     * in packageNames, so appNames lines up with the list rows.
     */
    public void downloadAppIcons(Context context, String[] url, int i) {

		SharedPreferences pref = context.getSharedPreferences("AppName",
				Context.MODE_PRIVATE);

		// we need to download app icons for missing or ignore apps only;
		// names go in the row of the app's package, and apps no longer listed are skipped
		int position = Arrays.asList(CustomListAdapter.packageNames).indexOf(url[i]);
		// A name left in missingIcons from an earlier list but absent from the current one gives
		// -1 and is skipped.
		if (position < 0) {
			return;
		}
		// Package name, position of app
		new DownloadAppIcons(context, position).execute(url[i]);
		// Retrieve app name from pref and storing it in a string array
		CustomListAdapter.appNames[position] = pref.getString(url[i], null);
	}
    /**
     * Deletes icon files whose names are not current package names, and removes the matching
     * AppName preference entries.
     */
    void deleteUnusedIcons() {
		SharedPreferences pref = context.getSharedPreferences("AppName",
				Context.MODE_PRIVATE);
		// getting list of files pointed by path
		File[] listOfFiles = new File(path).listFiles();
		// icon directory may not exist yet
		if (listOfFiles == null) {
			return;
		}
		for (int i = 0; i < listOfFiles.length; i++) {
			if (!Arrays.asList(CustomListAdapter.packageNames).contains(
					listOfFiles[i].getName())) {
				listOfFiles[i].delete();
				// Removing the app from shared preferences when its deleted
				pref.edit().remove(listOfFiles[i].getName()).commit();
			}
		}
	}

}
