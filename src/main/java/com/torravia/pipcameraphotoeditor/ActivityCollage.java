/*
 * Lays the picked image paths out in a grid of square cells sized to the screen width, loading
 * each image through the shared image loader. The Done tap draws the grid into a bitmap, stores it
 * as Temp.png in the cache folder, and opens ActivityEdit with that path under IMAGEPATH.
 */
package com.torravia.pipcameraphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.arthisoftlib.AISCommon;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Shows the pictures chosen in ActivityGallery together, one grid cell each; Done hands the
 * collage on to ActivityEdit.
 */
public class ActivityCollage extends Activity implements View.OnClickListener {
    private GridLayout glCollage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage);

        ArrayList<String> allPath = getIntent().getStringArrayListExtra("all_path");
        // grid_item_no is the last index, so the collage has one cell more.
        int cells = getIntent().getIntExtra("grid_item_no", 0) + 1;
        // Columns are the ceiling of the square root of the cell count: 3 cells give 2 columns, 9
        // give 3, and 10 give 4.
        int columns = (int) Math.ceil(Math.sqrt(cells));
        // Each cell is square, with a side of screen width over columns; for example 1080 / 2 =
        // 540 pixels.
        int size = getResources().getDisplayMetrics().widthPixels / columns;

        glCollage = (GridLayout) findViewById(R.id.glCollage);
        glCollage.setColumnCount(columns);
        for (int i = 0; i < cells; i++) {
            ImageView cell = new ImageView(this);
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            glCollage.addView(cell, size, size);
            // cells must not exceed the size of allPath, or get(i) throws; images arrive
            // asynchronously, so a cell can stay empty until its image loads.
            ImageLoader.getInstance().displayImage("file://" + allPath.get(i), cell);
        }
        findViewById(R.id.btnCollageDone).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Sized from the laid-out grid, so the capture reflects the grid as drawn at tap time;
        // cells still loading are drawn empty.
        Bitmap collage = Bitmap.createBitmap(glCollage.getWidth(), glCollage.getHeight(),
                Bitmap.Config.ARGB_8888);
        glCollage.draw(new Canvas(collage));
        // The same cache name is used every time, so each collage overwrites the previous one.
        String imagePath = new AISCommon(this).saveTemporaryBitmap(collage, "Temp.png");

        Intent intent = new Intent(getApplicationContext(), ActivityEdit.class);
        intent.putExtra("IMAGEPATH", imagePath);
        startActivity(intent);
    }
}
