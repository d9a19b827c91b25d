/*
 * Drives the glass-frame screen from the home screen. setUp picks a red-and-white photo and holds
 * the fake MediaStore's file reads until the screen has been built and laid out. It then waits for
 * the content to show and for timed work to run. Tests check the blurred back image against the
 * sharp masked front, and each frame's mask, shape and hole geometry. They also cover which photo
 * the gallery button replaces, saving to Temp.png for the edit screen, the back confirmation that
 * ActivityEdit.saved skips, and closing when the photo cannot load.
 */
package com.torravia.pipcameraphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torravia.customviews.HorizontalListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GlassTest {
    /**
     * Content Uris of the three test images, each its colour on the left half and white on the
     * right.
     */
    private Uri photo, other, third;
    private ActivityGlass glass;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        photo = Host.addImage("DCIM", "a.png", Color.RED);
        other = Host.addImage("DCIM", "b.png", Color.BLUE);
        third = Host.addImage("DCIM", "c.png", Color.GREEN);
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        Host.click(home.findViewById(R.id.fbHomeGlass));
        Host.answerPermission(home, true);
        Host.pick(home, photo);
        // set up in one go, as Home starts it; as from a slow disk, the photo comes after the first layout
        Host.MediaStoreProvider.slowDisk = new CountDownLatch(1);
        glass = Host.next(home, ActivityGlass.class);
        Host.MediaStoreProvider.slowDisk.countDown();
        View content = glass.findViewById(R.id.rl_glass_content_border);
        Host.settle(() -> content.getVisibility() == View.VISIBLE);
        // Lets any work the screen delayed with timers run before the tests look.
        waitForTimers();
    }

    @After
    public void tearDown() {
        ActivityEdit.saved = false;
        Host.tearDown();
    }

    /**
     * Runs main-looper tasks posted up to two seconds ahead.
     */
    private static void waitForTimers() {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /**
     * Renders a laid-out view into a bitmap of its own size, so composed pixels can be read.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private Bitmap shown(int id) {
        return ((BitmapDrawable) ((ImageView) glass.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * Scans the middle row for any pixel that is neither a nor b; blur mixes red and white at
     * their edge, so a blurred picture has such a pixel and a sharp one has none.
     */
    private static boolean hasMixedColour(Bitmap bitmap, int a, int b) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            int c = bitmap.getPixel(x, bitmap.getHeight() / 2);
            if (c != a && c != b) {
                return true;
            }
        }
        return false;
    }

    private void chooseFrame(int index) {
        ((HorizontalListView) glass.findViewById(R.id.hl_glass_style)).performItemClick(null, index, index);
        waitForTimers();
    }

    /**
     * Top-left pixel of the index-th file in the Frame assets, in list order, used to tell which
     * frame is shown.
     */
    private int frameColour(int index) throws Exception {
        String name = glass.getAssets().list("Frame")[index];
        return BitmapFactory.decodeStream(glass.getAssets().open("Frame/" + name)).getPixel(0, 0);
    }

    @Test
    public void showsThePhotoBlurredBehindAndSharpInsideTheFramesMask() throws Exception {
        // The strip offers 51 frames.
        assertEquals(51, ((HorizontalListView) glass.findViewById(R.id.hl_glass_style)).getAdapter().getCount());
        assertTrue(hasMixedColour(shown(R.id.ivGlassBackBlur), Color.RED, Color.WHITE));
        assertFalse(hasMixedColour(shown(R.id.glass_touch_image_view), Color.RED, Color.WHITE));

        View hole = glass.findViewById(R.id.rl_maskable);
        Bitmap content = draw(glass.findViewById(R.id.rl_glass_content));
        // The composition's corner is the frame's own colour, while the centre of the hole shows
        // the photo's red.
        assertEquals(frameColour(0), content.getPixel(1, 1));
        assertEquals(Color.RED, content.getPixel(hole.getLeft() + hole.getWidth() / 2, hole.getTop() + hole.getHeight() / 2));

        Bitmap masked = draw(glass.findViewById(R.id.glass_maskable));
        // The masked layer is transparent at its corner and shows the photo in its middle.
        assertEquals(0, Color.alpha(masked.getPixel(0, 0)));
        assertEquals(Color.RED, masked.getPixel(masked.getWidth() / 2, masked.getHeight() / 2));
    }

    @Test
    public void eachFrameBringsItsFrameMaskAndShape() throws Exception {
        View content = glass.findViewById(R.id.rl_glass_content);
        // The starting frame gives a square composition.
        assertEquals(content.getWidth(), content.getHeight());

        chooseFrame(20);
        // Frame 20's decoded front image is 800 pixels high, and it makes the content taller than
        // it is wide.
        assertEquals(800, shown(R.id.ivGlassFrontFrame).getHeight());
        assertEquals(frameColour(20), shown(R.id.ivGlassFrontFrame).getPixel(0, 0));
        assertTrue(content.getHeight() > content.getWidth());
        assertEquals(View.VISIBLE, glass.findViewById(R.id.glass_touch_image_view).getVisibility());

        // frames 32 to 50 are square again and share mask 32
        chooseFrame(40);
        assertEquals(frameColour(40), shown(R.id.ivGlassFrontFrame).getPixel(0, 0));
        assertEquals(content.getWidth(), content.getHeight());
        FrameLayout.LayoutParams hole = (FrameLayout.LayoutParams) glass.findViewById(R.id.rl_maskable).getLayoutParams();
        int size = content.getWidth();
        // Hole geometry is scaled from a 600-unit square: at a width of 1080 the hole is 916 × 909
        // at (77, 88), using integer division.
        assertEquals(509 * size / 600, hole.width);
        assertEquals(505 * size / 600, hole.height);
        assertEquals(43 * size / 600, hole.leftMargin);
        assertEquals(49 * size / 600, hole.topMargin);
    }

    @Test
    public void galleryAsksWhichPhotoForFramesWithTheirOwnMaskElseReplacesBoth() throws Exception {
        Host.click(glass.findViewById(R.id.ll_glass_gallery));
        // With the starting frame, a dialog asks which photo to replace.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_ci_background));
        Host.pick(glass, other);
        waitForTimers();
        assertTrue(hasMixedColour(shown(R.id.ivGlassBackBlur), Color.BLUE, Color.WHITE));
        // Choosing the background replaces only the blurred back with blue; the front still starts
        // with red at its left edge.
        assertEquals(Color.RED, shown(R.id.glass_touch_image_view).getPixel(0, 0));

        chooseFrame(40);
        // Clears the earlier dialog, so a null latest dialog proves that none opened.
        ShadowDialog.reset();
        Host.click(glass.findViewById(R.id.ll_glass_gallery));
        assertEquals(null, ShadowDialog.getLatestDialog());
        Host.pick(glass, third);
        waitForTimers();
        // Frame 40 asks nothing, and both layers take the green photo.
        assertEquals(Color.GREEN, shown(R.id.glass_touch_image_view).getPixel(0, 0));
        assertTrue(hasMixedColour(shown(R.id.ivGlassBackBlur), Color.GREEN, Color.WHITE));
    }

    @Test
    public void doneSavesTheCompositionAndOpensEdit() {
        Host.click(glass.findViewById(R.id.ll_glass_done));
        Intent edit = shadowOf(glass).getNextStartedActivity();
        assertEquals(ActivityEdit.class.getName(), edit.getComponent().getClassName());
        File saved = new File(edit.getStringExtra("IMAGEPATH"));
        // The composition goes to the cache as Temp.png, and its path travels as IMAGEPATH.
        assertEquals(new File(glass.getCacheDir(), "Temp.png"), saved);
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        View content = glass.findViewById(R.id.rl_glass_content);
        // The picture is saved at the content view's width.
        assertEquals(content.getWidth(), picture.getWidth());
        // The corner pixel belongs to the frame, not the photo's red.
        assertNotEquals(Color.RED, picture.getPixel(0, 0));
    }

    @Test
    public void backAsksFirstUnlessThePictureWasSaved() {
        // Before any save, back shows a confirmation and keeps the screen open until Yes is
        // tapped.
        glass.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(glass.isFinishing());
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes));
        assertTrue(glass.isFinishing());

        // saved is a static flag, so it carries over to a new screen built from the same intent;
        // tearDown resets it for later tests.
        ActivityEdit.saved = true;
        ShadowDialog.reset();
        ActivityGlass again = Robolectric.buildActivity(ActivityGlass.class, glass.getIntent()).setup().get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void aPhotoThatFailsToLoadClosesTheScreenAndItsWaitDialog() throws Exception {
        ActivityGlass failed = Robolectric.buildActivity(ActivityGlass.class,
                new Intent().putExtra("IMAGEPATH", "file:///missing.png")).setup().get();
        Host.settle(failed::isFinishing);
        assertTrue(failed.isFinishing());
        // The wait dialog must also be dismissed, not left showing over the finishing screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
