/*
 * Robolectric tests of the splash screen, its exit dialog, and the home screen's settings dialog
 * and collage button. Each test builds a fresh activity with setup(), drives it through Host
 * helpers, and checks what Robolectric's shadows recorded: started intents, the latest dialog and
 * the last requested permission. An @After method calls Host.tearDown after every test.
 */
package com.torravia.pipcameraphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashHomeTest {

    /**
     * Runs after each test, whether it passed or failed, so anything Host.tearDown resets is reset
     * even when an assertion throws.
     */
    @After
    public void tearDown() {
        Host.tearDown();
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its views exist and
     * their listeners are wired before the test touches them.
     */
    private static ActivitySplash splash() {
        return Robolectric.buildActivity(ActivitySplash.class).setup().get();
    }

    private static ActivityHome home() {
        return Robolectric.buildActivity(ActivityHome.class).setup().get();
    }

    @Test
    public void splashShowsThePromotionsAndStartOpensHome() {
        ActivitySplash splash = splash();
        // Only the https scheme of the last loaded address is checked, not which page it is.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.webview).getVisibility());
        assertTrue(shadowOf((WebView) splash.findViewById(R.id.webview)).getLastLoadedUrl().startsWith("https://"));
        Host.click(splash.findViewById(R.id.start));
        // The checks below run on the home screen reached from the start button, not on one built
        // directly.
        ActivityHome home = Host.next(splash, ActivityHome.class);
        // The floating action menu must already be open without any tap.
        assertTrue(((FloatingActionsMenu) home.findViewById(R.id.fbHomeMain)).isExpanded());
        // Any typeface other than the default passes, so this proves a custom font was set without
        // pinning which one.
        assertTrue(((TextView) home.findViewById(R.id.tvHomeTitle)).getTypeface() != Typeface.DEFAULT);
    }

    @Test
    public void backOnTheSplashAsksBeforeLeaving() {
        ActivitySplash splash = splash();
        // onBackPressed is called directly, so the exit dialog is what ShadowDialog reports as the
        // latest.
        splash.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        Host.click(exit.findViewById(R.id.btnYes));
        // Yes both opens the publisher's store search and finishes the splash.
        assertEquals("market://search?q=pub:SampleStudio", shadowOf(splash).getNextStartedActivity().getDataString());
        assertTrue(splash.isFinishing());

        // A second splash is built because the first is already finishing. No must finish it too
        // but start nothing.
        splash = splash();
        splash.onBackPressed();
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnNo));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void eachSettingOpensItsPageAndClosesTheDialog() {
        ActivityHome home = home();
        // rows and pages are parallel arrays: rows[i] must open pages[i]. For example, index 2,
        // the rate row, opens the app's own store details page.
        int[] rows = {R.id.ll_st_more, R.id.ll_st_like, R.id.ll_st_rate};
        String[] pages = {"market://search?q=pub:SampleStudio", "https://www.facebook.com/SampleStudio",
                "market://details?id=com.torravia.pipcameraphotoeditor"};
        for (int i = 0; i < rows.length; i++) {
            // The settings button is clicked on every pass because each row click must close the
            // dialog, as the last check of the loop requires.
            Host.click(home.findViewById(R.id.fbHomeSetting));
            Dialog setting = ShadowDialog.getLatestDialog();
            assertTrue(setting.isShowing());
            Host.click(setting.findViewById(rows[i]));
            // getNextStartedActivity removes the intent it returns, so each pass sees only the one
            // its own click started.
            Intent page = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(pages[i], page.getDataString());
            assertFalse(setting.isShowing());
        }
    }

    @Test
    public void collageOpensTheGalleryOnlyOnceStorageIsGranted() {
        ActivityHome home = home();
        Host.click(home.findViewById(R.id.fbHomeCollage));
        // Denying storage must start nothing.
        Host.answerPermission(home, false);
        assertNull(shadowOf(home).getNextStartedActivity());

        Host.click(home.findViewById(R.id.fbHomeCollage));
        // The second tap asks again, and granting it starts the gallery.
        Host.answerPermission(home, true);
        assertEquals(ActivityGallery.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // once held, it is not asked for again
        home = home();
        Host.click(home.findViewById(R.id.fbHomeCollage));
        // Null here means this home activity made no request at all.
        assertNull(shadowOf(home).getLastRequestedPermission());
        assertEquals(ActivityGallery.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
