/*
 * Initialises the shared image loader with default settings once per process, and gives screens
 * three helpers. Each helper opens an address through a VIEW intent started from the given
 * activity: a store search for the maker's apps, the maker's social page, or this app's own store
 * listing.
 */
package ais.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's Application: sets up the image loader once and opens the maker's pages.
 */
public class AdApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any screen calls displayImage or loadImageSync on the shared loader; the
        // tests destroy the loader after each test so this call can set it up again.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public void showMoreApps(Activity activity) {
        open(activity, "market://search?q=pub:SampleStudio");
    }

    public void likeOnFacebook(Activity activity) {
        open(activity, "https://www.facebook.com/SampleStudio");
    }

    public void rateApp(Activity activity) {
        // The listing is built from the running package's name, so it points at whichever package
        // is installed.
        open(activity, "market://details?id=" + activity.getPackageName());
    }

    private void open(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
