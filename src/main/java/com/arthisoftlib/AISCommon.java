package com.arthisoftlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AISCommon {
    private Context context;

    public AISCommon(Context context) {
        this.context = context;
    }

    /** Returns {width, height} of the screen in pixels. */
    public int[] getScreenSizeInPixels() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** Writes the bitmap as a PNG of that name in the cache folder and returns its path. */
    public String saveTemporaryBitmap(Bitmap bitmap, String name) {
        // The same name overwrites the earlier file, so callers that pass Temp.png share one file.
        File file = new File(context.getCacheDir(), name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            // A write error is only logged, and the path is returned either way.
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }
}
