/*
 * Feeds a Gallery strip with one ImageView per thumbnail name, decoded from the Glass_Thumb assets
 * folder each time a view is asked for. The caller sets the highlighted index with setSel; the
 * change shows only in views built after that call.
 */
package com.torravia.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * The Glass screen's frame strip: one thumbnail from assets/Glass_Thumb per frame, the selected
 * one on a coloured border.
 */
@SuppressWarnings("deprecation")
public class GlassAdapter extends BaseAdapter {

	private final Context context;

	private final String[] thumbNames;

	/**
	 * Index of the highlighted thumbnail; it starts at the first one.
	 */
	private int sel = 0;

	public GlassAdapter(Context context, String[] thumbNames) {
		this.context = context;
		this.thumbNames = thumbNames;
	}

	public void setSel(int sel) {
		this.sel = sel;
	}

	@Override
	public int getCount() {
		return thumbNames.length;
	}

	@Override
	public Object getItem(int position) {
		return thumbNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is made on every call and convertView is ignored, so every call decodes the
		// asset afresh.
		ImageView iv = new ImageView(context);
		// Gallery, the strip's base, needs its own LayoutParams type.
		iv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		iv.setAdjustViewBounds(true);
		// 4dp of padding in pixels, for example 12 at density 3; the highlight colour shows
		// through this padding around the picture.
		int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
		iv.setPadding(pad, pad, pad, pad);
		if (position == sel)
			iv.setBackgroundColor(0xFFFFC107);
		try (InputStream in = context.getAssets().open("Glass_Thumb/" + thumbNames[position])) {
			iv.setImageBitmap(BitmapFactory.decodeStream(in));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return iv;
	}
}
