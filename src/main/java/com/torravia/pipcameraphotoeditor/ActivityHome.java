/*
 * Home screen with an expandable floating-action menu of four actions: settings, collage, glass
 * and edit. Collage, glass and edit each request permission through PermissionUtils with code 9,
 * and act only when the callback reports that same code as granted. Collage opens ActivityGallery
 * directly, while glass and edit record their flow in FROM and launch the system image picker.
 * onActivityResult then routes the picked Uri, as a string under IMAGEPATH, to ActivityGlass or
 * ActivityEdit according to FROM. FROM is saved with the instance state, and the settings dialog
 * is built once in onCreate and only shown on tap.
 */
package com.torravia.pipcameraphotoeditor;

import ais.application.AdApplication;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aispermission.PermissionUtils;
import com.arthisoftlib.AISCommon;
import com.arthisoftlib.ArthisoftActivity;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

public class ActivityHome extends ArthisoftActivity implements OnClickListener {
    private final int INTENT_CAMERA = 115;
    private final int INTENT_GALLERY = 110;
    public static Activity context;
    /**
     * GLASS and EDIT are only distinct tags for FROM. The initial value 0 matches neither, so a
     * picker result that arrives with FROM still 0 opens nothing.
     */
    private int GLASS = 10;
    private int EDIT = 20;
    private int FROM = 0;
    LinearLayout adLayout;
    private Typeface tf_home_title;
    private FloatingActionButton fbHomeSetting, fbHomeCollage, fbHomeGlass, fbHomeEdit;
    private FloatingActionsMenu fbHomeMain;
    private String imageFilename;
    private TextView tvHomeTitle;
    private Dialog dialog;
    private WindowManager.LayoutParams lp;
    AdApplication myApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a pick that outlives this instance still knows its flow
        if (savedInstanceState != null) {
            FROM = savedInstanceState.getInt("FROM");
        }
        setContentView(R.layout.activity_home);

        // Assigned before DefineViews and SettingScreen, because SettingScreen measures the screen
        // with it and its settings actions use it.
        context = this;
        tf_home_title = Typeface.createFromAsset(getAssets(), "Font/ScriptFont.ttf");

        DefineViews();
        SettingScreen();
    }

    private void DefineViews() {
        adLayout = (LinearLayout) findViewById(R.id.ll_home_ads);
        // The Application is cast to AdApplication, and the settings actions call through it.
        myApp = (AdApplication) getApplication();
        fbHomeMain = (FloatingActionsMenu) findViewById(R.id.fbHomeMain);
        fbHomeSetting = (FloatingActionButton) findViewById(R.id.fbHomeSetting);
        fbHomeCollage = (FloatingActionButton) findViewById(R.id.fbHomeCollage);
        fbHomeGlass = (FloatingActionButton) findViewById(R.id.fbHomeGlass);
        fbHomeEdit = (FloatingActionButton) findViewById(R.id.fbHomeEdit);
        tvHomeTitle = (TextView) findViewById(R.id.tvHomeTitle);

        tvHomeTitle.setTypeface(tf_home_title);

        fbHomeSetting.setOnClickListener(this);
        fbHomeCollage.setOnClickListener(this);
        fbHomeGlass.setOnClickListener(this);
        fbHomeEdit.setOnClickListener(this);

        fbHomeMain.expand();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fbHomeSetting:
                Setting();
                break;
            case R.id.fbHomeCollage:
                Collage();
                break;
            case R.id.fbHomeGlass:
                Glass();
                break;
            case R.id.fbHomeEdit:
                Edit();
                break;
        }
    }

    private void Setting() {
        ShowSettingDialog();
    }

    private void Collage() {
        // Code 9 is both passed in and checked in the callback; a denied or different result does
        // nothing.
        PermissionUtils.requestPermission(context, 9, new PermissionUtils.OnRequestedPermissionListener() {
            @Override
            public void onPermissionResult(int responsePermission, boolean isPermissionGranted) {
                if (responsePermission == 9 && isPermissionGranted) {
                    startActivity(new Intent(ActivityHome.this, ActivityGallery.class));
                }
            }
        });
    }

    private void Glass() {
        PermissionUtils.requestPermission(context, 9, new PermissionUtils.OnRequestedPermissionListener() {
            @Override
            public void onPermissionResult(int responsePermission, boolean isPermissionGranted) {
                if (responsePermission == 9 && isPermissionGranted) {
                    // FROM is set only after permission is granted, just before the picker is
                    // launched, so onActivityResult knows which screen to open.
                    FROM = GLASS;
                    Intent i1 = new Intent(Intent.ACTION_PICK, Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i1, INTENT_GALLERY);
                }
            }
        });


    }

    private void Edit() {
        PermissionUtils.requestPermission(context, 9, new PermissionUtils.OnRequestedPermissionListener() {
            @Override
            public void onPermissionResult(int responsePermission, boolean isPermissionGranted) {
                if (responsePermission == 9 && isPermissionGranted) {
                    FROM = EDIT;
                    Intent i1 = new Intent(Intent.ACTION_PICK, Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i1, INTENT_GALLERY);
                }
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case INTENT_CAMERA:
                // The camera branch starts ActivityEdit with no extras and without checking
                // resultCode.
                Log.i("Image File Name", imageFilename);
                Intent i = new Intent(getApplicationContext(), ActivityEdit.class);
                startActivity(i);
                break;
            case INTENT_GALLERY:
                // Only an OK result that carries data is routed; a cancelled pick leaves the home
                // screen as it is.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        if (FROM == EDIT) {
                            Intent in = new Intent(getApplicationContext(), ActivityEdit.class);
                            // The Uri string is passed as picked, not resolved to a file path.
                            in.putExtra("IMAGEPATH", selectedImage.toString());
                            startActivity(in);
                        } else if (FROM == GLASS) {
                            Intent in = new Intent(getApplicationContext(), ActivityGlass.class);
                            in.putExtra("IMAGEPATH", selectedImage.toString());
                            startActivity(in);
                        }
                    }
                }
                break;
        }
    }

    void loadAd() {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate under the same FROM key.
        outState.putInt("FROM", FROM);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAd();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds the settings dialog once. Each of the more-apps, like and rate rows calls the
     * matching AdApplication helper with context and then cancels the dialog.
     */
    private void SettingScreen() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_setting);

        LinearLayout ll_st_more = (LinearLayout) dialog.findViewById(R.id.ll_st_more);
        LinearLayout ll_st_like = (LinearLayout) dialog.findViewById(R.id.ll_st_like);
        LinearLayout ll_st_rate = (LinearLayout) dialog.findViewById(R.id.ll_st_rate);

        Typeface tf = Typeface.createFromAsset(getAssets(), "Font/roboto_light.ttf");
        int tvID[] = {R.id.tvStTitile, R.id.tvMore, R.id.tvLike,
                R.id.tvRate};

        for (int i = 0; i < tvID.length; i++)
            ((TextView) dialog.findViewById(tvID[i])).setTypeface(tf);

        ll_st_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myApp.showMoreApps(context);
                dialog.cancel();
            }
        });

        ll_st_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myApp.likeOnFacebook(context);
                dialog.cancel();
            }
        });

        ll_st_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myApp.rateApp(context);
                dialog.cancel();
            }
        });

        lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        int size[] = new AISCommon(context).getScreenSizeInPixels();
        lp.width = (size[0] - (size[0] / 4));
        // Width is three quarters of the first screen value and height a third of the second; for
        // example, 1080 and 1920 give 810 by 640.
        lp.height = size[1] / 3;
    }

    private void ShowSettingDialog() {
        dialog.show();
        // The transparent background and stored size are applied after each show().
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setAttributes(lp);
    }
}
