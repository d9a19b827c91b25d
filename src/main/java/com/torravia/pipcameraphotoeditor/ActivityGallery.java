/*
 * Hosts a multi-image picker. A folder-list fragment is placed in the holder once storage read
 * access is available, and picked images are handled by the public addImage, changeImage and
 * removeImage methods. Each pick becomes a thumbnail view in a bottom strip, tagged with its Uri,
 * while mSelectedImages keeps the matching paths in the same order, so a strip child's index and
 * its list index line up. The count label is refreshed after every add or remove. Tapping done or
 * the tick checks the count: 1 to 9 images go on to ActivityCollage, possibly after an
 * interstitial, while 0 or more than 9 shows one of two alert dialogs that are built once in
 * onCreate.
 */
package com.torravia.pipcameraphotoeditor;

import ais.application.AdApplication;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arthisoftlib.AISCommon;
import com.bumptech.glide.Glide;
import com.torravia.customviews.CustomGallery;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class ActivityGallery extends Activity implements OnClickListener {
    private static final int REQUEST_PERMISSION = 1;
    /**
     * Static handle to the live instance. It is assigned in onCreate before the dialogs are built,
     * because their sizing reads the screen through it.
     */
    public static Activity act_gallery;
    public static int count;
    int mClickedFrameCount;
    LinearLayout adLayout;
    AdApplication myApp;
    private InterstitialAd interstitial;
    AdRequest adRequest;
    private FragmentTransaction myFragment;
    /**
     * Paths of picked images, kept in the same order as the children of mSelectedImagesContainer;
     * changeImage indexes both by the same position.
     */
    private ArrayList<String> mSelectedImages = new ArrayList<String>();
    private LinearLayout mSelectedImagesContainer;
    private TextView mTvSelectedImageCount;
    private LinearLayout mDoneLayout;
    /**
     * Window sizes for the two alerts. They are computed once at creation and reapplied each time
     * a dialog is shown.
     */
    private WindowManager.LayoutParams lp_dialog_alert, lp_dialog_alert_max;
    private Dialog dialog_alert, dialog_alert_max;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.select_images_activity);

        // Loading starts here so that ShowAdAndChangeActivity can find the interstitial already
        // loaded when done is tapped.
        loadAd();

        // One transaction is begun here. It is committed right away, or, on API 23 and later
        // without granted read access, later in onRequestPermissionsResult; until then the holder
        // stays empty.
        myFragment = getFragmentManager().beginTransaction();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(ActivityGallery.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ActivityGallery.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_PERMISSION);
            } else {
                myFragment.replace(R.id.fragHolder, new GalaryFolderListFragment(), "FOLDER_FRAGMENT");
                myFragment.addToBackStack("");
                myFragment.commit();
            }
        } else {
            myFragment.replace(R.id.fragHolder, new GalaryFolderListFragment(), "FOLDER_FRAGMENT");
            myFragment.addToBackStack("");
            myFragment.commit();
        }
        mSelectedImagesContainer = (LinearLayout) findViewById(R.id.selected_photos_container);
        mTvSelectedImageCount = (TextView) findViewById(R.id.tvImageCount);
        LinearLayout tick = (LinearLayout) findViewById(R.id.buttonTick);
        tick.setOnClickListener(this);
        mDoneLayout = (LinearLayout) findViewById(R.id.doneLayout);
        mDoneLayout.setOnClickListener(this);
        // Must be assigned before the two dialog builders below, which pass act_gallery to
        // AISCommon to measure the screen.
        act_gallery = this;
        DialogSelectImage();
        DialogSelectImageMax();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Once granted, the folder list is shown with the transaction that onCreate kept open.
        if (requestCode == REQUEST_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            myFragment.replace(R.id.fragHolder, new GalaryFolderListFragment(), "FOLDER_FRAGMENT");
            myFragment.addToBackStack("");
            myFragment.commit();
        }
    }

    void loadAd() {
        adRequest = new AdRequest.Builder().build();
        interstitial = new InterstitialAd(ActivityGallery.this);
        interstitial.setAdUnitId(getResources().getString(R.string.inter));
        interstitial.loadAd(adRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void updateImageCount() {
        mTvSelectedImageCount.setText(Integer.toString(mSelectedImages.size()));
    }

    /**
     * Appends a thumbnail to the strip and the resolved path to mSelectedImages. There is no limit
     * check here, so it always returns true; the 9-image cap is applied only when done is tapped.
     */
    public boolean addImage(final Uri uri) {
        CustomGallery mCustomGallery = new CustomGallery();

        View imageHolder = LayoutInflater.from(ActivityGallery.this).inflate(R.layout.list_item_selected_thumbnail, null);
        ImageView thumbnail = (ImageView) imageHolder.findViewById(R.id.selected_photo);
        ImageView iv_close = (ImageView) imageHolder.findViewById(R.id.iv_close);

        // The Uri tag is what removeImage compares against to find this view later.
        imageHolder.setTag(uri);
        mSelectedImagesContainer.addView(imageHolder);
        mSelectedImages.add(getRealPathFromURI(uri));

        // Glide loads a square, center-cropped thumbnail at the selected-image height, falling
        // back to the no_image drawable on error.
        int selected_bottom_size = (int) getResources().getDimension(R.dimen.ted_picker_selected_image_height);
        Glide.with(getApplicationContext())
                .load(uri.toString())
                .override(selected_bottom_size, selected_bottom_size)
                .dontAnimate()
                .centerCrop()
                .error(R.drawable.no_image).into(thumbnail);

        // The close button captures this uri, so tapping it removes exactly this thumbnail.
        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                removeImage(uri);
            }
        });

        updateImageCount();

        // Makes the strip visible; removeImage does not change its visibility.
        mSelectedImagesContainer.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Looks up the MediaStore DATA column for the Uri. If the query or the read throws, for
     * example on a null cursor or a result with no row, it falls back to the Uri's own path
     * component.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            res = cursor.getString(column_index);

        } catch (Exception e) {
            res = contentUri.getPath();
        }
        return res;
    }

    /**
     * Swaps the image in an existing 1-based frame while keeping order and count. For example,
     * frameNo 2 updates strip child 1 and list entry 1. The list entry becomes the Uri string
     * rather than a resolved path.
     */
    public void changeImage(final Uri uri, int frameNo) {
        View imageHolder = LayoutInflater.from(ActivityGallery.this).inflate(R.layout.list_item_selected_thumbnail, null);

        View root = mSelectedImagesContainer.getChildAt(frameNo - 1);
        final ImageView thumbnail = (ImageView) root.findViewById(R.id.selected_photo);
        int selected_bottom_size = (int) getResources().getDimension(R.dimen.ted_picker_selected_image_height);
        Glide.with(getApplicationContext())
                .load(uri.toString())
                .override(selected_bottom_size, selected_bottom_size)
                .dontAnimate()
                .centerCrop()
                .error(R.drawable.no_image).into(thumbnail);
        // Removing and then inserting at the same index replaces the entry in place. frameNo must
        // lie between 1 and the current count for getChildAt and these list calls to find an
        // entry.
        mSelectedImages.remove(frameNo - 1);
        mSelectedImages.add(frameNo - 1, uri.toString());
        // Retagging lets removeImage match this view by its new uri.
        root.setTag(uri);
        ImageView iv_close = (ImageView) root.findViewById(R.id.iv_close);

        // The close button is hidden for a changed frame; its listener is still rebound to the new
        // uri below.
        if (iv_close.isShown()) {
            iv_close.setVisibility(View.GONE);
        }
        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                removeImage(uri);
            }
        });
    }

    /**
     * Refreshes the gallery adapter first. It then removes the first strip child whose tag equals
     * uri, along with the first matching path in mSelectedImages. An unknown uri leaves both
     * untouched, and the call always returns true.
     */
    public boolean removeImage(Uri uri) {
        if (GalleryFragment.mGalleryAdapter != null)
            GalleryFragment.mGalleryAdapter.notifyDataSetChanged();

        for (int i = 0; i < mSelectedImagesContainer.getChildCount(); i++) {
            View root = mSelectedImagesContainer.getChildAt(i);
            if (root.getTag().equals(uri)) {
                mSelectedImagesContainer.removeViewAt(i);
                // Removal is by value: the path is resolved again from the uri and the first equal
                // string is dropped.
                mSelectedImages.remove(getRealPathFromURI(uri));
                break;
            }
        }

        updateImageCount();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.doneLayout:
                changeActivity();
                break;
            case R.id.buttonTick:
                changeActivity();
                break;
        }
    }

    private void changeActivity() {
        // Only 1 to 9 selections proceed; 0 triggers the select-any-image alert and 10 or more the
        // limit alert.
        if (mSelectedImages.size() < 10 && mSelectedImages.size() > 0) {
            ShowAdAndChangeActivity();
            // finish() runs right after, whether the collage screen starts now or only once the ad
            // is closed.
            finish();
        } else if (mSelectedImages.size() == 0) {
            ShowSelectImageDialog();
        } else if (mSelectedImages.size() > 9) {
            ShowSelectImageMaxDialog();
        }
    }

    /**
     * With a loaded interstitial, the collage launch waits for onAdClosed, which also starts
     * loading the next ad; otherwise it launches at once. Both paths pass the paths as all_path
     * and grid_item_no as the count minus one, so 3 images give 2.
     */
    void ShowAdAndChangeActivity() {
        if (interstitial.isLoaded()) {
            interstitial.show();
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadAd();
                    Intent intent = new Intent(ActivityGallery.this, ActivityCollage.class);
                    intent.putStringArrayListExtra("all_path", mSelectedImages);
                    intent.putExtra("grid_item_no", mSelectedImages.size() - 1);
                    LinearLayout tick = (LinearLayout) findViewById(R.id.buttonTick);
                    // Disabling the tick blocks a second launch from a repeated tap.
                    tick.setEnabled(false);
                    startActivity(intent);
                }
            });
        } else {
            Intent intent = new Intent(this, ActivityCollage.class);
            intent.putStringArrayListExtra("all_path", mSelectedImages);
            intent.putExtra("grid_item_no", mSelectedImages.size() - 1);
            LinearLayout tick = (LinearLayout) findViewById(R.id.buttonTick);
            tick.setEnabled(false);
            startActivity(intent);
        }
    }

    /**
     * Builds the empty-selection alert once; ShowSelectImageDialog only shows it.
     */
    private void DialogSelectImage() {
        dialog_alert = new Dialog(this);
        dialog_alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_alert.setContentView(R.layout.dialog_alert_one_button);

        TextView tvAlertMessage = (TextView) dialog_alert.findViewById(R.id.tvAlertMessage);
        LinearLayout btnYes = (LinearLayout) dialog_alert.findViewById(R.id.btnOk);
        tvAlertMessage.setText(getResources().getString(R.string.alt_please_select_any_image));

        // Both text views in the one-button layout get the Roboto Light asset font.
        Typeface tf = Typeface.createFromAsset(getAssets(), "Font/roboto_light.ttf");
        int tvID[] = {R.id.tvAlertMessage, R.id.tvOk};

        for (int i = 0; i < tvID.length; i++)
            ((TextView) dialog_alert.findViewById(tvID[i])).setTypeface(tf);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog_alert.cancel();
            }
        });

        lp_dialog_alert = new WindowManager.LayoutParams();
        lp_dialog_alert.copyFrom(dialog_alert.getWindow().getAttributes());
        int size[] = new AISCommon(act_gallery).getScreenSizeInPixels();
        // Width is three quarters of the first screen value and height is half of it, using
        // integer division; for example, 1080 gives 810 by 540.
        lp_dialog_alert.width = (size[0] - (size[0] / 4));
        lp_dialog_alert.height = (size[0] / 2);
    }

    private void ShowSelectImageDialog() {
        // The background and the size measured at creation are applied after show() each time.
        dialog_alert.show();
        dialog_alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_alert.getWindow().setAttributes(lp_dialog_alert);
    }

    /**
     * Built the same way as DialogSelectImage, but with the limit-reached message.
     */
    private void DialogSelectImageMax() {
        dialog_alert_max = new Dialog(this);
        dialog_alert_max.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_alert_max.setContentView(R.layout.dialog_alert_one_button);

        TextView tvAlertMessage = (TextView) dialog_alert_max.findViewById(R.id.tvAlertMessage);
        LinearLayout btnYes = (LinearLayout) dialog_alert_max.findViewById(R.id.btnOk);
        tvAlertMessage.setText(getResources().getString(R.string.alt_image_select_limit_reached));

        Typeface tf = Typeface.createFromAsset(getAssets(), "Font/roboto_light.ttf");
        int tvID[] = {R.id.tvAlertMessage, R.id.tvOk};

        for (int i = 0; i < tvID.length; i++)
            ((TextView) dialog_alert_max.findViewById(tvID[i])).setTypeface(tf);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog_alert_max.cancel();
            }
        });

        lp_dialog_alert_max = new WindowManager.LayoutParams();
        lp_dialog_alert_max.copyFrom(dialog_alert_max.getWindow().getAttributes());
        int size[] = new AISCommon(act_gallery).getScreenSizeInPixels();
        lp_dialog_alert_max.width = (size[0] - (size[0] / 4));
        lp_dialog_alert_max.height = (size[0] / 2);
    }

    private void ShowSelectImageMaxDialog() {
        dialog_alert_max.show();
        dialog_alert_max.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_alert_max.getWindow().setAttributes(lp_dialog_alert_max);
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity while the folder list fragment is visible; otherwise it goes
        // back as usual: out of an album to the folder list, or, with no list, out of the screen.
        GalaryFolderListFragment myFragment = (GalaryFolderListFragment) getFragmentManager().findFragmentByTag("FOLDER_FRAGMENT");
        if (myFragment != null && myFragment.isVisible()) {
            finish();
        } else if (!getFragmentManager().popBackStackImmediate()) {
            finish();
        }
    }
}
