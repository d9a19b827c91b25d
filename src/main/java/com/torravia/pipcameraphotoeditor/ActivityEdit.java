package com.torravia.pipcameraphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torravia.sharekit.PhotoShare;
import com.torravia.sharekit.ScanFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the picture handed on under IMAGEPATH (a content Uri, a file Uri or a plain path) and
 * saves it to the pictures folder before opening the share screen.
 */
public class ActivityEdit extends Activity implements View.OnClickListener {
    /**
     * Request code that onActivityResult matches against.
     */
    private final int INTENT_SHARE = 120;
    /** True once the share screen reports that the saved picture was kept. */
    public static boolean saved = false;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        // Reset on every open, so a save from an earlier picture does not count for this one.
        saved = false;

        String imagePath = getIntent().getStringExtra("IMAGEPATH");
        // A plain path is read as a file Uri, the same key that ActivityGlass clears from the cache.
        if (imagePath.startsWith("/")) {
            imagePath = "file://" + imagePath;
        }
        // Loads synchronously. Content Uris and file Uris both go through the image loader.
        bitmap = ImageLoader.getInstance().loadImageSync(imagePath);
        // A picture that cannot be read closes the screen instead of showing it empty.
        if (bitmap == null) {
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.ivEditImage)).setImageBitmap(bitmap);
        findViewById(R.id.btnEditSave).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        // The file is named by the time in milliseconds, so each save makes a new file.
        File file = new File(folder, "PIP_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write stops here, before the scan and the share screen.
            return;
        }
        new ScanFile().refreshGallery(this, file.getPath(), Build.VERSION.SDK_INT);

        Intent intent = new Intent(this, PhotoShare.class);
        // The share screen gets the saved copy in the pictures folder, not the cache file.
        intent.setData(Uri.fromFile(file));
        startActivityForResult(intent, INTENT_SHARE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the share screen marks the picture saved. A cancel leaves the
        // flag false.
        if (requestCode == INTENT_SHARE && resultCode == RESULT_OK) {
            saved = true;
        }
    }
}
