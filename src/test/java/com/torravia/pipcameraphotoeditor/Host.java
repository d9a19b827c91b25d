/*
 * Stands in for the host system in Robolectric tests. A ContentProvider registered under
 * MediaStore's authority serves image rows and file reads from a static map. Static helpers add
 * test images, answer permission and pick requests, tap views, open the next started screen and
 * poll the main looper. setUp must run before each test to clear the map and register the
 * provider. tearDown destroys the image loader so the next test's application can set it up again.
 */
package com.torravia.pipcameraphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** The host's parts that the tests play: MediaStore's provider, the picker, the user's taps. */
public class Host {

    /** MediaStore's provider: one row per image file. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Row id to file, kept in insertion order; addImage assigns each id as the map's size plus
         * one.
         */
        public static final Map<Long, File> images = new LinkedHashMap<>();
        /** Files open only once this is counted down, as from a slow disk. */
        public static volatile CountDownLatch slowDisk = new CountDownLatch(0);

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // When no projection is asked for, rows carry the id and the file path.
            if (projection == null) {
                projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map.Entry<Long, File> row : images.entrySet()) {
                if (matches(row, uri, args)) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        // Only _ID and DATA get real values; any other requested column reads 0.
                        values[i] = projection[i].equals(MediaStore.Images.Media._ID) ? row.getKey()
                                : projection[i].equals(MediaStore.Images.Media.DATA) ? row.getValue().getPath() : 0;
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int count = 0;
            // Iterates over a copy of the entries, so rows can be removed from the map inside the
            // loop.
            for (Map.Entry<Long, File> row : images.entrySet().toArray(new Map.Entry[0])) {
                if (matches(row, uri, args)) {
                    // Deletes the file on disk as well as its row.
                    row.getValue().delete();
                    images.remove(row.getKey());
                    count++;
                }
            }
            return count;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            try {
                // Blocks the reading thread while a test holds slowDisk; the default zero latch
                // lets the read pass at once.
                slowDisk.await();
            } catch (InterruptedException e) {
                throw new java.io.FileNotFoundException(e.toString());
            }
            // The Uri's trailing id picks the file from the map.
            return ParcelFileDescriptor.open(images.get(ContentUris.parseId(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        private static boolean matches(Map.Entry<Long, File> row, Uri uri, String[] args) {
            String id = uri.getLastPathSegment();
            // A numeric last segment selects one row and a collection Uri matches every row:
            // …/media/2 matches only id 2. When args are given, args[0] must equal the file path;
            // the selection text itself is ignored.
            return (!id.matches("\\d+") || Long.parseLong(id) == row.getKey())
                    && (args == null || args[0].equals(row.getValue().getPath()));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Registers MediaStore's provider with no images. */
    public static void setUp() {
        MediaStoreProvider.images.clear();
        // Resets to an open latch, so no test inherits a held disk.
        MediaStoreProvider.slowDisk = new CountDownLatch(0);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Each test is a new process: the next AdApplication sets the image loader up again. */
    public static void tearDown() {
        ImageLoader.getInstance().destroy();
    }

    /** Writes a PNG, left half color and right half white, into folder and lists it in MediaStore. */
    public static Uri addImage(String folder, String name, int color) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // The bitmap is 200×150 and painted white first; the clip then limits the colour fill to x
        // 0 to 99, the left half.
        canvas.clipRect(0, 0, 100, 150);
        canvas.drawColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        long id = MediaStoreProvider.images.size() + 1;
        MediaStoreProvider.images.put(id, file);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    /** The permission dialog: grants or refuses the storage permission that the activity asked for. */
    public static void answerPermission(Activity activity, boolean grant) {
        String permission = android.Manifest.permission.READ_EXTERNAL_STORAGE;
        // Takes one entry off the started-activity queue before reading the for-result queue for
        // the permission request.
        shadowOf(activity).getNextStartedActivity();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
        // Delivered as the permission result extras, with 0 for granted and -1 for denied, the
        // values of PERMISSION_GRANTED and PERMISSION_DENIED.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grant ? 0 : -1}));
    }

    /** The system picker: the activity's pick request answered with uri. */
    public static void pick(Activity activity, Uri uri) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Fails the test unless the newest for-result request is a pick.
        assertEquals(Intent.ACTION_PICK, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
    }

    public static void click(View view) {
        view.performClick();
        // Runs posted main-thread work, so the click's effects are visible when this returns.
        ShadowLooper.idleMainLooper();
    }

    /** Opens the screen that activity started last, checking that it is a cls. */
    public static <T extends Activity> T next(Activity activity, Class<T> cls) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Builds the screen from the very intent it was started with, so its extras reach
        // onCreate.
        T screen = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** Runs the main looper, where the image loader's and AsyncTasks' work comes back, until done. */
    public static void settle(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times, 20 ms apart (about 10 seconds), and returns quietly on timeout,
        // leaving callers to assert afterwards.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
