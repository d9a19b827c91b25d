/*
 * Tests the share screen an edited picture reaches: saving to public Pictures, the result it sends
 * back, the chooser, the Instagram and Facebook buttons, and cleanup on destroy. setUp adds one
 * red image to Host's media store. picture() reads that image back as a File under id 1, and
 * share() opens PhotoShare on that file's URI. The tests read the static ActivityEdit.saved flag,
 * so tearDown resets it before Host.tearDown.
 */
package com.torravia.sharekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.torravia.pipcameraphotoeditor.ActivityEdit;
import com.torravia.pipcameraphotoeditor.ActivityHome;
import com.torravia.pipcameraphotoeditor.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoShareTest {
    private Uri photo;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // photo is the URI handed to the home screen when the gallery pick is answered.
        photo = Host.addImage("Pictures", "p.png", Color.RED);
    }

    @After
    public void tearDown() {
        // saved is static, so without this reset a true value would carry into the next test.
        ActivityEdit.saved = false;
        Host.tearDown();
    }

    private static File picture() {
        // Id 1 is taken to be the image added in setUp.
        return Host.MediaStoreProvider.images.get(1L);
    }

    private static ActivityController<PhotoShare> share() {
        // The data is a file URI, not the content URI, so PhotoShare opens the file path itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoShare.class).setData(Uri.fromFile(picture()));
        return Robolectric.buildActivity(PhotoShare.class, intent).setup();
    }

    @Test
    public void editSavesThePictureToPicturesAndSharesIt() throws Exception {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        Host.click(home.findViewById(R.id.fbHomeEdit));
        Host.answerPermission(home, true);
        // Answering the pick with photo leads home to open ActivityEdit, which Host.next then
        // yields.
        Host.pick(home, photo);
        ActivityEdit edit = Host.next(home, ActivityEdit.class);
        assertFalse(ActivityEdit.saved);
        Host.click(edit.findViewById(R.id.btnEditSave));

        // Save starts PhotoShare for a result, and the request's data is the file URI of the
        // written picture.
        ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
        File saved = new File(request.intent.getData().getPath());
        // The file must sit directly in the public Pictures folder, keep the red pixel, and have
        // its URI carried by the first broadcast sent.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saved.getParentFile());
        assertEquals(Color.RED, BitmapFactory.decodeFile(saved.getPath()).getPixel(0, 0));
        assertEquals(Uri.fromFile(saved), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getData());

        // The share screen is built from the same intent the edit screen sent.
        PhotoShare share = Robolectric.buildActivity(PhotoShare.class, request.intent).setup().get();
        Host.click(share.findViewById(R.id.savebtn));
        share.onBackPressed();
        // receiveResult passes the share screen's result code and intent back to the edit screen.
        // Saving in the share screen is what makes saved true there.
        shadowOf(edit).receiveResult(request.intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        assertTrue(ActivityEdit.saved);
        assertTrue(saved.exists());
    }

    @Test
    public void sharesThroughTheChooser() {
        PhotoShare share = share().get();
        Host.click(share.findViewById(R.id.sharebtn));
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT. That inner intent carries the
        // PNG type and the file URI as its stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertEquals(Uri.fromFile(picture()), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void instagramAndFacebookSendWhenInstalledElseToastOrOpenTheSite() {
        PhotoShare share = share().get();
        // With neither app installed, Instagram shows a toast and Facebook falls back to its
        // website.
        Host.click(share.findViewById(R.id.instagram_btn));
        assertEquals("Instagram is not installed in device.", ShadowToast.getTextOfLatestToast());
        Host.click(share.findViewById(R.id.fb_btn));
        assertEquals("http://www.facebook.com", shadowOf(share).getNextStartedActivity().getDataString());

        for (String app : new String[]{"com.instagram.android", "com.facebook.katana"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            // Registering both packages with the shadow package manager makes the same buttons
            // target the apps directly.
            shadowOf(share.getPackageManager()).installPackage(info);
        }
        Host.click(share.findViewById(R.id.instagram_btn));
        assertEquals("com.instagram.android", shadowOf(share).getNextStartedActivity().getPackage());
        Host.click(share.findViewById(R.id.fb_btn));
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals("com.facebook.katana", send.getPackage());
        assertEquals(Intent.ACTION_SEND, send.getAction());
    }

    @Test
    public void saveIsReportedOnceAndBackAnswersWhetherItWasSaved() {
        PhotoShare share = share().get();
        // Back without saving answers RESULT_CANCELED.
        share.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(share).getResultCode());

        share = share().get();
        Host.click(share.findViewById(R.id.savebtn));
        assertEquals("Image Saved successfully.", ShadowToast.getTextOfLatestToast());
        // A second save is refused with a different toast, and back then answers RESULT_OK.
        Host.click(share.findViewById(R.id.savebtn));
        assertEquals("Image already present in SD card.", ShadowToast.getTextOfLatestToast());
        share.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
    }

    @Test
    public void leavingRemovesAnUnsavedPictureAndClearsTheCache() throws Exception {
        ActivityController<PhotoShare> saved = share();
        Host.click(saved.get().findViewById(R.id.savebtn));
        // A saved picture must survive the activity being destroyed.
        saved.pause().stop().destroy();
        assertTrue(picture().exists());

        // The cache is seeded with Temp.png at the top, a text note, and a PNG in a subfolder to
        // see what a destroyed, unsaved share removes.
        File temp = new File(saved.get().getCacheDir(), "Temp.png");
        temp.createNewFile();
        File note = new File(temp.getParent(), "note.txt"), inner = new File(temp.getParent(), "sub/Inner.png");
        note.createNewFile();
        inner.getParentFile().mkdir();
        inner.createNewFile();
        File kept = picture();
        // This share is never saved, so destroying it must delete the picture it was opened on.
        share().pause().stop().destroy();
        assertFalse(kept.exists());
        assertFalse(temp.exists());
        // only pictures go, in subfolders too
        assertFalse(inner.exists());
        assertTrue(note.exists());
    }

    @Test
    public void aPictureThatTheProviderDoesNotListStillOpens() {
        // Id 99 is not listed by the media store, so the URI cannot be resolved to a stored file.
        Uri unlisted = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 99);
        PhotoShare share = Robolectric.buildActivity(PhotoShare.class, new Intent().setData(unlisted)).setup().get();
        // absoluteUri falls back to a file URI built from the content URI's own path, here
        // /external/images/media/99.
        assertEquals(Uri.fromFile(new File(unlisted.getPath())), share.absoluteUri);
    }
}
