/*
 * Shows an image passed in as the launching intent's data Uri and lets the user share it, mark it
 * saved, or send it to Instagram or Facebook, alongside banner and interstitial ads and an
 * optional list of cross-promoted apps. onCreate resolves the incoming content Uri to a file path
 * and file Uri (absoluteUri); API 23+ share actions send that file Uri, while older versions and
 * the Facebook action send the original shareuri. The savedok flag ties the flow together: it
 * picks the result code on back press and decides whether onDestroy removes the image from the
 * media store. onDestroy then clears image files from the cache directory in every case.
 */
package com.torravia.sharekit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoShare extends Activity {

	ImageButton share, save, instashare, fbshare;
	/**
	 * Set only by SaveImage; while false, onBackPressed reports RESULT_CANCELED and onDestroy
	 * removes the shared image.
	 */
	public Boolean savedok = false;
	/**
	 * shareuri is the Uri from the launching intent; absoluteUri is the file Uri that
	 * GetUriFromPath builds from its resolved path, and it stays null until that runs.
	 */
	public Uri shareuri = null, absoluteUri = null;
	String appname;
	private View splitLine2;
	/**
	 * Captured in onCreate and read in onDestroy to choose the deletion and rescan path.
	 */
	private int currentapiVersion;
	AdRequest adRequest;
	InterstitialAd interstitial;
	AdView adView;
	Context context;
	/**
	 * Static handle to the most recently created instance, assigned in onCreate.
	 */
	public static PhotoShare instance;
	private TextView moreAppsTitle;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_share);
		instance = this;
		currentapiVersion = android.os.Build.VERSION.SDK_INT;
		adRequest = new AdRequest.Builder().build();

		interstitial = new InterstitialAd(PhotoShare.this);
		interstitial.setAdUnitId(getResources().getString(R.string.inter));
		interstitial.loadAd(adRequest);

		adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				adView.setVisibility(View.VISIBLE);
			}
		});

		// initiating image buttons
		share = (ImageButton) findViewById(R.id.sharebtn);
		save = (ImageButton) findViewById(R.id.savebtn);
		instashare = (ImageButton) findViewById(R.id.instagram_btn);
		fbshare = (ImageButton) findViewById(R.id.fb_btn);
		moreAppsTitle = (TextView) findViewById(R.id.more_apps_tittle);
		splitLine2=findViewById(R.id.splitLine2);

		appname = getString(R.string.app_name);
		context=this;
		// check whether network is available or not
		boolean isNetworkAvailable = Utils.isNetworkAvailable(PhotoShare.this);
		// Recomputed on every creation so the branch below uses a current value. When the network
		// is up and the flag is false, CatchMoreApps is started; the list is only built in
		// onCreate, so fetched apps appear on a later creation. When names are null but the flag
		// is true, neither branch runs.
		CustomListAdapter.moreAppsCatched = Utils
				.checkImagePresentOrNot(context);
		
		// Checking if packageNames not null and app icons available
		if (CustomListAdapter.packageNames != null
				&& CustomListAdapter.moreAppsCatched) {
			// The click handler indexes this array by list position, so it relies on the adapter
			// showing entries in the same order.
			String[] appPackageNames = CustomListAdapter.packageNames;

			// checking whether the last package name is present and
			// network availability
			if (isNetworkAvailable && appPackageNames[appPackageNames.length-1] != null) {
				List<String> appList = Arrays.asList(CustomListAdapter.packageNames);
			    final ArrayList<String> listData = new ArrayList<String>(appList);
				// More apps from our cross promotion
				// Making the textview and splitline2 visible
				moreAppsTitle.setVisibility(View.VISIBLE);
				splitLine2.setVisibility(View.VISIBLE);
				ListView listView = (ListView) findViewById(R.id.custom_list);
				// Making the list view list visible
				listView.setVisibility(View.VISIBLE);
				// Setting adapter to list view
				listView.setAdapter(new CustomListAdapter(this, listData));
				// Setting click listener to the list item clicks
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
						// Forwarding to google play store
						try {
							// The market: scheme needs a store app to handle it; when none does,
							// ActivityNotFoundException falls through to the web page for the same
							// package.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("market://details?id="
											+appPackageNames[position])));
						} catch (ActivityNotFoundException anfe) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("https://play.google.com/store/apps/details?id="
											+appPackageNames[position])));
						}
					}
				});
			}
		} else if (isNetworkAvailable && CustomListAdapter.moreAppsCatched==false) {
			// Executing crosspromotion task
			new CatchMoreApps(context)
					.execute();
		}

		// getting recent send uri
		shareuri = getIntent().getData();
		// checking if uri is null or not
		if (shareuri == null) {
			Log.e("wrong Uri:", "Please send the image uri.");
			// Without image data the activity closes, and absoluteUri stays null.
			finish();
		} else {
			// Resolves shareuri to a file path, asks the media scanner to index it and fills
			// absoluteUri.
			GetUriFromPath();
		}


		// This button is to share the image
		share.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View view) {
				ShareImage();
			}

		});


		instashare.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View view) {
				InstaShare();
			}
		});

		// This button is to mark the image as saved
		save.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View view) {
				SaveImage();

			}
		});

		fbshare.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View view) {
				FacebookShare();
			}
		});

	}

	public Context getApplicationContext() {
		return super.getApplicationContext();
	}

	private void SaveImage() {
		// The interstitial is shown on every tap, before the saved state is checked.
		interstitial.show();
		// Nothing is written here; setting savedok only stops onDestroy from removing the image. A
		// second tap, or a null shareuri, shows the "already present" message instead.
		if (shareuri != null && savedok == false) {
			Toast.makeText(getApplicationContext(),
					"Image Saved successfully.", Toast.LENGTH_SHORT).show();
			savedok = true;
		}else Toast.makeText(getApplicationContext(),"Image already present in SD card.", Toast.LENGTH_SHORT).show();
	}

	private void ShareImage() {
		// checking current api version is greater or equal to 23
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					if (appname != null) {
						// The app name goes in both as an SMS body and as a subject so messaging
						// and mail targets each receive it.
						shareIntent.putExtra("sms_body", appname);
						shareIntent.putExtra(Intent.EXTRA_SUBJECT, appname);
					}
					shareIntent.setType("image/png");
					// From API 23 the file Uri from GetUriFromPath is sent with a read grant;
					// below that the original content Uri goes out unchanged.
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(Intent.EXTRA_STREAM, absoluteUri);
					startActivity(Intent.createChooser(shareIntent,
							"Share image by..."));
				} else {
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					if (appname != null) {
						shareIntent.putExtra("sms_body", appname);
						shareIntent.putExtra(Intent.EXTRA_SUBJECT, appname);
					}
					shareIntent.setType("image/png");
					shareIntent.putExtra(Intent.EXTRA_STREAM, shareuri);
					startActivity(Intent.createChooser(shareIntent,
							"Share image by..."));
				}
	}

	/**
	 * Used by GetUriFromPath; for example a row whose DATA is /storage/emulated/0/Pictures/a.png
	 * yields that string.
	 */
	private String getRealPathFromURI(Uri contentURI) {
		String result = null;
		Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
		if (cursor != null) {
			// getColumnIndex returns -1 when the provider has no DATA column, which idx >= 0
			// guards against before reading.
			int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (cursor.moveToFirst() && idx >= 0) {
				result = cursor.getString(idx);
			}
			cursor.close();
		}
		if (result == null) { // No content provider result, row or DATA path: use the uri path
			result = contentURI.getPath();
		}
		return result;
	}

	private void InstaShare() {
		// checks if Instagram exists
		Boolean instainstalled = verificaInstagram();
		// if Instagram exists does the share
		if (instainstalled) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
	    		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				shareIntent.putExtra(Intent.EXTRA_STREAM, absoluteUri);
				// setPackage restricts the intent to Instagram, so the verificaInstagram check
				// before it avoids an ActivityNotFoundException.
				shareIntent.setPackage("com.instagram.android");
				startActivity(shareIntent);
			}else{
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, shareuri);
				shareIntent.setPackage("com.instagram.android");
				startActivity(shareIntent);
			}
			// if Instagram is not installed shows a message
		} else {
			Toast.makeText(getApplicationContext(),
					"Instagram is not installed in device.", Toast.LENGTH_SHORT)
					.show();

		}
	}

	private boolean verificaInstagram() {
		boolean instalado;
		try {
			// getApplicationInfo throws NameNotFoundException when the package is absent, so
			// reaching the next line means it is installed.
			getPackageManager().getApplicationInfo("com.instagram.android", 0);
			instalado = true;
		} catch (PackageManager.NameNotFoundException e) {
			instalado = false;
		}
		return instalado;
	}

	private void FacebookShare() {
		Boolean fbinstalled = verificaFacebook();
		if (fbinstalled) {
			Intent shareintent = new Intent(android.content.Intent.ACTION_SEND);
			shareintent.setType("image/*");
			// Unlike the other share paths, this one always sends shareuri, whatever the API
			// level.
			shareintent.putExtra(android.content.Intent.EXTRA_STREAM, shareuri);
			shareintent.setPackage("com.facebook.katana");
			startActivity(shareintent);

		} else {
			// Without the Facebook app, the site opens in a browser and nothing is shared.
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.facebook.com"));
			startActivity(intent);

		}
	}

	private boolean verificaFacebook() {
		boolean installed;
		try {
			// Any exception, not only NameNotFoundException, counts as not installed here.
			getPackageManager().getApplicationInfo("com.facebook.katana", 0);
			installed = true;
		} catch (Exception e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Asks the media scanner to index path; when isDelete is set and the scan reports a media Uri,
	 * that row is deleted in the completion callback, which runs after this method has returned.
	 */
	private void scanFile(String path, final boolean isDelete) {
		try {
			MediaScannerConnection.scanFile(getApplicationContext(),
					new String[] { path }, null,
					new MediaScannerConnection.OnScanCompletedListener() {

						@Override
						public void onScanCompleted(String path, Uri uri) {
							if (isDelete && uri != null) {
								getApplicationContext().getContentResolver()
										.delete(uri, null, null);
							}
							}
					});
		} catch (Exception io) {
			io.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	public void deleteFileFromMediaStore(final ContentResolver contentResolver,
			final File file) {
		String canonicalPath;
		try {
			canonicalPath = file.getCanonicalPath();
		} catch (final IOException e) {
			// When canonicalising fails, the absolute path is used, and the retry below is then
			// skipped since both strings match.
			canonicalPath = file.getAbsolutePath();
		}
		// Deletes rows in the external Files table whose DATA equals the canonical path. If none
		// matched and the absolute path differs, for example when a symbolic link is in the path,
		// it retries with the absolute path.
		final Uri uri = MediaStore.Files.getContentUri("external");
		final int result = contentResolver.delete(uri,
				MediaStore.Files.FileColumns.DATA + "=?",
				new String[] { canonicalPath });
		if (result == 0) {
			final String absolutePath = file.getAbsolutePath();
			if (!absolutePath.equals(canonicalPath)) {
				contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA
						+ "=?", new String[] { absolutePath });
			}
		}
	}

	/**
	 * Called once from onCreate; the scan broadcast asks the system to index the resolved file,
	 * and the file Uri built from that path is what API 23+ share intents send.
	 */
	public void GetUriFromPath() {
		if (shareuri != null) {
			File isfile;
			String path = getRealPathFromURI(shareuri);
			isfile = new File(path);
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUriFile= Uri.fromFile(isfile);
			intent.setData(contentUriFile);
			sendBroadcast(intent);
			absoluteUri=contentUriFile;
		}
	}

	/**
	 * The result code tells the caller whether the user saved the image; System.gc() is only a
	 * request.
	 */
	public void onBackPressed() {
		Intent intent = new Intent();
		if (!savedok) {
			setResult(Activity.RESULT_CANCELED, intent);
		} else {
			setResult(Activity.RESULT_OK, intent);
		}
		super.onBackPressed();
		this.finish();
		System.gc();
	}

	@Override
	protected void onDestroy() {
		// Only unsaved images are removed; a saved one is left in place.
		if (savedok == false) {
			try {
				if (shareuri != null) {
					File isfile;
					isfile = new File(absoluteUri.getPath());
					if (isfile.exists()) {
						// From Honeycomb the media store row is deleted by path; older versions
						// delete the file directly.
						if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
							deleteFileFromMediaStore(
									getApplicationContext()
											.getContentResolver(), isfile);
						} else {
							isfile.delete();
						}
					}

					// On JELLY_BEAN_MR2 and later, a rescan with isDelete also removes any media
					// store entry the scanner reports for the path.
					if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
						scanFile(absoluteUri.getPath(), true);
					}
					// Older versions rescan the whole external storage with a MEDIA_MOUNTED
					// broadcast; newer ones broadcast a scan for just the file.
					if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
						Intent intent = new Intent(
								Intent.ACTION_MEDIA_MOUNTED,
								Uri.parse("file://"
										+ Environment
												.getExternalStorageDirectory()));
						sendBroadcast(intent);
					} else {
						Intent intent = new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						File f = new File(absoluteUri.getPath());

						Uri contentUri = Uri.fromFile(f);
						intent.setData(contentUri);
						sendBroadcast(intent);
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Cache cleanup runs whether or not the image was saved, and clearCache catches its own
		// errors.
		super.onDestroy();
		// removing the cache folder to store images
		new ScanFile().clearCache(context, getCacheDir());
	}
}
