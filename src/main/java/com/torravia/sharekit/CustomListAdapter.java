/*
 * Builds the rows of a list of package names. Each row gets an icon from a file named after the
 * package in the app's private imageDir folder. Its name comes from the static appNames array,
 * falling back to the AppName preferences. The static fields are shared with Utils, which checks
 * packageNames against the icon files.
 */
package com.torravia.sharekit;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/* Rows of the more apps list: the icon from app_imageDir and the app name */
public class CustomListAdapter extends BaseAdapter {
	public static String PACKAGE_NAME;
	public static String[] packageNames;
	public static String[] appNames;
	public static boolean moreAppsCatched;
	public static List<String> missingIcons = new ArrayList<String>();

	private Context context;
	/**
	 * Package names, one per row; position indexes both this list and appNames, so the two must
	 * line up.
	 */
	private ArrayList<String> listData;

	public CustomListAdapter(Context context, ArrayList<String> listData) {
		this.context = context;
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when no recycled row is given; a recycled row has its icon and name
			// overwritten below.
			convertView = LayoutInflater.from(context).inflate(R.layout.custom_list_row, parent, false);
		}
		String packageName = listData.get(position);
		// decodeFile returns null when the icon file is missing or unreadable, so such a row shows
		// no picture.
		File icon = new File(context.getDir("imageDir", Context.MODE_PRIVATE), packageName);
		((ImageView) convertView.findViewById(R.id.ivAppIcon))
				.setImageBitmap(BitmapFactory.decodeFile(icon.getPath()));
		// appNames must be at least as long as listData, or this index throws.
		String name = appNames[position];
		if (name == null) {
			// names of earlier downloads are kept in the AppName preferences
			name = context.getSharedPreferences("AppName", Context.MODE_PRIVATE)
					.getString(packageName, null);
		}
		((TextView) convertView.findViewById(R.id.tvAppName)).setText(name);
		return convertView;
	}
}
