/*
 * Drives the gallery screen through Robolectric, starting from the home screen. setUp lists four
 * images in two folders, one of them a GIF, in the fake MediaStore. It then taps the collage
 * button, grants storage and waits for the album list. The tests check album grouping, picking
 * with its one-to-nine limit, and the hand-off to the collage screen and on to the edit screen.
 * They also cover back navigation between the album grid and the list, and the permission path
 * when the screen is reopened without storage.
 */
package com.torravia.pipcameraphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private ActivityGallery gallery;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // Each image is its colour on the left half and white on the right; ids follow insertion
        // order, and DCIM ends up holding a, b and the GIF.
        Host.addImage("DCIM", "a.png", Color.RED);
        Host.addImage("DCIM", "b.png", Color.BLUE);
        Host.addImage("DCIM", "c.gif", Color.GREEN);
        Host.addImage("Pics", "d.png", Color.YELLOW);
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        Host.click(home.findViewById(R.id.fbHomeCollage));
        // Answers the storage request that the collage tap raised; the gallery is then the next
        // screen the home screen started.
        Host.answerPermission(home, true);
        gallery = Host.next(home, ActivityGallery.class);
        ListView albums = gallery.findViewById(R.id.listViewImageFolders);
        // The album list gets its adapter only after background work reports back on the main
        // looper, so setUp polls for it.
        Host.settle(() -> albums.getAdapter() != null);
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    /**
     * Clicks an album row, then polls until the grid view exists and has an adapter, since right
     * after the click it may be absent or empty.
     */
    private AdapterView<?> openAlbum(int position) throws Exception {
        ((ListView) gallery.findViewById(R.id.listViewImageFolders)).performItemClick(null, position, position);
        Host.settle(() -> gallery.findViewById(R.id.gallery_grid) != null
                && ((AdapterView<?>) gallery.findViewById(R.id.gallery_grid)).getAdapter() != null);
        return gallery.findViewById(R.id.gallery_grid);
    }

    private static void tap(AdapterView<?> grid, int position) {
        grid.performItemClick(null, position, position);
    }

    /**
     * Reads an album label from a row view freshly built by the adapter, not from the list's
     * laid-out children.
     */
    private String album(int position) {
        ListView albums = gallery.findViewById(R.id.listViewImageFolders);
        return ((TextView) albums.getAdapter().getView(position, null, albums)
                .findViewById(R.id.textViewFolderName)).getText().toString();
    }

    /**
     * Fails unless the latest dialog is still showing, and returns its message text.
     */
    private String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.tvAlertMessage)).getText().toString();
    }

    private void tick() {
        Host.click(gallery.findViewById(R.id.buttonTick));
    }

    @Test
    public void picksImagesFromAnAlbumAndOpensTheCollageWithThem() throws Exception {
        AdapterView<?> grid = openAlbum(0);
        for (int i = 0; i < 3; i++) {
            // Taps positions 0, 1, 0: picking the same image twice counts twice, so the count
            // reads 3 and the strip holds 3 views.
            tap(grid, i % 2);
        }
        assertEquals("3", ((TextView) gallery.findViewById(R.id.tvImageCount)).getText());
        assertEquals(3, ((LinearLayout) gallery.findViewById(R.id.selected_photos_container)).getChildCount());
        Host.click(gallery.findViewById(R.id.doneLayout));
        assertTrue(gallery.isFinishing());

        ActivityCollage collage = Host.next(gallery, ActivityCollage.class);
        ArrayList<String> paths = collage.getIntent().getStringArrayListExtra("all_path");
        assertEquals(3, paths.size());
        // Only the first path's name is checked, against either DCIM image.
        assertTrue(new File(paths.get(0)).getName().matches("[ab].png"));
        // grid_item_no is the last index, so 3 picks give 2.
        assertEquals(2, collage.getIntent().getIntExtra("grid_item_no", -1));
        ViewGroup cells = collage.findViewById(R.id.glCollage);
        assertEquals(3, cells.getChildCount());
        // Waits for the first cell's image to load before Done draws the grid.
        Host.settle(() -> ((ImageView) cells.getChildAt(0)).getDrawable() != null);
        Host.click(collage.findViewById(R.id.btnCollageDone));
        Intent edit = shadowOf(collage).getNextStartedActivity();
        assertEquals(ActivityEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals(new File(collage.getCacheDir(), "Temp.png").getPath(), edit.getStringExtra("IMAGEPATH"));
        int cell = cells.getChildAt(0).getWidth();
        // Centre-crop scales the 200×150 picture to the cell's height, making it 4/3 of a cell
        // wide and shifted left by 1/6 of a cell. So x = cell/4 maps to picture x ≈ (0.25 + 0.167)
        // / 1.333 × 200 ≈ 62, inside the red left half (0 to 99).
        assertEquals(Color.RED, BitmapFactory.decodeFile(edit.getStringExtra("IMAGEPATH")).getPixel(cell / 4, cell / 2));
    }

    @Test
    public void albumsAreGroupedByFolderWithTheirCountsLeavingGifsOut() throws Exception {
        // Two albums from three readable images: the GIF is left out, and each label shows the
        // folder with its count in brackets.
        assertEquals(2, ((ListView) gallery.findViewById(R.id.listViewImageFolders)).getAdapter().getCount());
        assertEquals("DCIM(2)", album(0));
        assertEquals("Pics(1)", album(1));
        // Opening DCIM shows only its two PNGs.
        assertEquals(2, openAlbum(0).getAdapter().getCount());
    }

    @Test
    public void selectionMustHoldOneToNineImages() throws Exception {
        // Tick with nothing picked shows the empty-selection alert.
        tick();
        assertEquals(gallery.getString(R.string.alt_please_select_any_image), alert());
        AdapterView<?> grid = openAlbum(1);
        // Ten taps on Pics' single image give ten picks, one over the limit.
        for (int i = 0; i < 10; i++) {
            tap(grid, 0);
        }
        tick();
        assertEquals(gallery.getString(R.string.alt_image_select_limit_reached), alert());
        // Neither alert starts the collage.
        assertNull(shadowOf(gallery).getNextStartedActivity());

        LinearLayout strip = gallery.findViewById(R.id.selected_photos_container);
        // Removing one pick through the strip's close button brings the count down to nine, which
        // tick then accepts.
        Host.click(strip.getChildAt(0).findViewById(R.id.iv_close));
        assertEquals("9", ((TextView) gallery.findViewById(R.id.tvImageCount)).getText());
        tick();
        assertEquals(ActivityCollage.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backLeavesAnAlbumForTheListAndClosesFromTheList() throws Exception {
        openAlbum(0);
        // The first back leaves the album grid for the folder list without finishing; the second
        // one closes the screen.
        gallery.onBackPressed();
        assertFalse(gallery.isFinishing());
        assertTrue(gallery.getFragmentManager().findFragmentByTag("FOLDER_FRAGMENT").isVisible());
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void reopenedWithoutStorageItListsTheAlbumsOnceGrantedElseBackCloses() throws Exception {
        for (boolean grant : new boolean[]{true, false}) {
            // Each round revokes storage first, so the reopened screen has to ask for it itself.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            ActivityGallery reopened = Robolectric.buildActivity(ActivityGallery.class).setup().get();
            Host.answerPermission(reopened, grant);
            ShadowLooper.idleMainLooper();
            ListView albums = reopened.findViewById(R.id.listViewImageFolders);
            // When refused there is nothing to wait for, so the poll ends at once.
            Host.settle(() -> !grant || albums.getAdapter() != null);
            // Only a granted round may end with both albums listed.
            assertEquals(grant, albums != null && albums.getAdapter().getCount() == 2);
            if (!grant) {
                reopened.onBackPressed();
                assertTrue(reopened.isFinishing());
            }
        }
    }
}
