/*
 * Tests the more-apps flow against the local PromoServer. The splash fetches the publisher's app
 * list, saves each name into the AppName preferences and each icon into the private imageDir, and
 * the share screen then lists those apps. The list and names live in static CustomListAdapter
 * fields, which setUp clears along with missingIcons before each test. Host.settle is given a
 * condition that must hold before the tests read the files and preferences directly.
 */
package com.torravia.sharekit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torravia.pipcameraphotoeditor.ActivitySplash;
import com.torravia.pipcameraphotoeditor.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import promoserver.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {
    /**
     * ONE sorts before TWO, which is the order the server lists them in.
     */
    private static final String ONE = "com.torravia.sampleone", TWO = "com.torravia.sampletwo";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Icons are stored here as files named by package alone, with no extension.
     */
    private final File icons = app.getDir("imageDir", Context.MODE_PRIVATE);
    private final SharedPreferences names = app.getSharedPreferences("AppName", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        Host.setUp();
        CustomListAdapter.packageNames = null;
        CustomListAdapter.missingIcons.clear();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    /**
     * A download counts only when the name is stored and the icon file has the same byte count as
     * the served icon.png. Only lengths are compared, so a missing file (length 0) fails unless
     * the served icon is also empty.
     */
    private boolean downloaded(String app) {
        File served = new File("stubs/promoserver/apps/" + app + "/icon.png");
        return names.contains(app) && new File(icons, app).length() == served.length();
    }

    @Test
    public void splashFetchesTheMoreAppsThatTheShareScreenLists() throws Exception {
        // An icon and a name are planted for a package the server does not list. The fetch must
        // remove both, as the asserts below check.
        new File(icons, "com.torravia.unlisted").createNewFile();
        names.edit().putString("com.torravia.unlisted", "Gone").commit();
        PromoServer server = PromoServer.start(new File("stubs/promoserver/apps"));
        try {
            Robolectric.buildActivity(ActivitySplash.class).setup();
            // Only the splash is launched. The condition waits until both names are stored and
            // both icons are fully written.
            Host.settle(() -> downloaded(ONE) && downloaded(TWO));
        } finally {
            // finally stops the server even when settle fails, which frees ports 80 and 443 for
            // later tests.
            server.stop();
        }
        assertArrayEquals(new String[]{ONE, TWO}, CustomListAdapter.packageNames);
        assertEquals("Sample One", names.getString(ONE, null));
        assertFalse(new File(icons, "com.torravia.unlisted").exists());
        assertNull(names.getString("com.torravia.unlisted", null));

        Uri picture = Uri.fromFile(new File(app.getCacheDir(), "p.png"));
        PhotoShare share = Robolectric.buildActivity(PhotoShare.class, new Intent().setData(picture)).setup().get();
        ListView list = share.findViewById(R.id.custom_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Builds the second row, the one for TWO, directly from the adapter.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Sample Two", ((TextView) row.findViewById(R.id.tvAppName)).getText());
        // The top-left pixel of the row's bitmap must match the served icon, showing that the row
        // displays the downloaded file.
        assertEquals(0xFFCC3333, ((android.graphics.drawable.BitmapDrawable)
                ((ImageView) row.findViewById(R.id.ivAppIcon)).getDrawable()).getBitmap().getPixel(0, 0));
        // Clicking row 1 opens TWO's store page, so rows map to packageNames by position.
        list.performItemClick(row, 1, 1);
        assertEquals("market://details?id=" + TWO, shadowOf(share).getNextStartedActivity().getDataString());
    }

    @Test
    public void theListStaysHiddenUntilEveryIconIsAtHand() throws Exception {
        // The static fields are filled by hand, so no server is needed. Only ONE has an icon file,
        // which leaves TWO missing, so the list must be GONE.
        CustomListAdapter.packageNames = new String[]{ONE, TWO};
        CustomListAdapter.appNames = new String[2];
        new File(icons, ONE).createNewFile();
        Uri picture = Uri.fromFile(new File(app.getCacheDir(), "p.png"));
        PhotoShare share = Robolectric.buildActivity(PhotoShare.class, new Intent().setData(picture)).setup().get();
        assertEquals(View.GONE, share.findViewById(R.id.custom_list).getVisibility());
    }

    @Test
    public void onlyMissingIconsAreFetchedEachNamedInItsOwnRowAndAnIconNotServedLeavesNoFile() throws Exception {
        // ONE's icon is already present as an exact copy, so only TWO should be fetched.
        Files.copy(new File("stubs/promoserver/apps/" + ONE + "/icon.png").toPath(), new File(icons, ONE).toPath());
        PromoServer server = PromoServer.start(new File("stubs/promoserver/apps"));
        try {
            new CatchMoreApps(app).readPackageNames();
            Host.settle(() -> downloaded(TWO));
            // The server returns 404 for an unknown icon. doInBackground runs on this thread, and
            // the failed download must leave no file named none.
            new DownloadAppIcons(app, 0).new DownloadImage("https://play.google.com/icon/none.png", "none").doInBackground();
        } finally {
            server.stop();
        }
        // Each name goes in its package's own slot. ONE's slot stays null because its icon was not
        // fetched.
        assertArrayEquals(new String[]{null, "Sample Two"}, CustomListAdapter.appNames);
        assertFalse(new File(icons, "none").exists());
    }

    @Test
    public void withTheServerDownTheFetchFailsQuietly() throws Exception {
        // No server is running, so the list request fails. readPackageNames must return without
        // throwing, leave packageNames null and write no icon.
        new CatchMoreApps(app).readPackageNames();
        assertNull(CustomListAdapter.packageNames);
        assertEquals(0, icons.list().length);
    }
}
