package com.torravia.sharekit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

public class Utils {

	/* true when there is an active network that is connected */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/* true when every listed app has its icon in the app_imageDir directory */
	public static boolean checkImagePresentOrNot(Context context) {
		// A list that is not set yet counts as icons missing.
		if (CustomListAdapter.packageNames == null) {
			return false;
		}
		File directory = context.getDir("imageDir", Context.MODE_PRIVATE);
		for (String packageName : CustomListAdapter.packageNames) {
			// One missing icon is enough to answer false.
			if (!new File(directory, packageName).exists()) {
				return false;
			}
		}
		// An empty list also gives true.
		return true;
	}
}
