/*
 * Lists the device's image folders, each with a thumbnail and an image count, and opens a folder's
 * grid on tap. onCreateView sets the action bar title and starts LoadImagesFromGalary. That task
 * reads every image path from MediaStore, newest first, off the main thread, drops GIF files and
 * hands the list to getListViewItems on the main thread. getListViewItems groups the paths by
 * parent folder name and fills the uris field, which the click listener reads by the same position
 * as the adapter rows. A tap replaces the fragHolder content with GalleryFragment, passing the
 * folder name and a sample image uri, and adds it to the back stack so back returns here.
 */
package com.torravia.pipcameraphotoeditor;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class GalaryFolderListFragment extends Fragment {

    private ListView mListView;
    private List<Uri> uris;
    private Context mContext;
    private ProgressDialog dialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.galary_folder_fragment, container, false);

        mListView = (ListView) rootView.findViewById(R.id.listViewImageFolders);
        mContext = getActivity();

        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_light.ttf");
        ((TextView) getActivity().findViewById(R.id.titleActionBar)).setText("Album");
        ((TextView) getActivity().findViewById(R.id.titleActionBar)).setTypeface(type);

        // The progress dialog from onPreExecute blocks the screen until the load finishes, and the
        // list has no adapter until then.
        new LoadImagesFromGalary().execute();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {


                GalleryFragment mFragment = new GalleryFragment();

                Bundle bundle = new Bundle();
                // uris is only set after the load, and its positions match the rows because the
                // adapter was built from the same list.
                bundle.putString("foldername", getFolderName(uris.get(position)));
                // GalleryFragment derives the folder path from this image's path, so any image in
                // the folder would serve.
                bundle.putParcelable("uri", uris.get(position));
                mFragment.setArguments(bundle);
                // Added to the back stack so that back restores the folder list instead of leaving
                // the activity.
                getActivity().getFragmentManager().beginTransaction()
                        .replace(R.id.fragHolder, mFragment)
                        .addToBackStack("")
                        .commit();

            }
        });


        return rootView;
    }

    public boolean dontaccept(String filename) {
        // Only these two exact spellings are matched, so a name ending in ".Gif" is kept.
        return filename.endsWith(".GIF") || filename.endsWith(".gif");
    }

    /**
     * Shows one row per folder from three inputs: names and sample uris share positions, and
     * counts are looked up by name.
     */
    class MyGalaryAdapter extends BaseAdapter {

        List<String> listFolderName;
        List<Uri> listUri;
        Hashtable<String, Integer> imageCount;

        public MyGalaryAdapter(List<String> listFolderName, List<Uri> listUri, Hashtable<String, Integer> imageCount) {
            this.listFolderName = listFolderName;
            this.listUri = listUri;
            this.imageCount = imageCount;
        }

        @Override
        public int getCount() {
            return listFolderName.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MyViewHolder mViewHolder;

            if (convertView == null) {

                convertView = LayoutInflater.from(mContext).inflate(R.layout.galary_list_items, null);
                mViewHolder = new MyViewHolder();

                mViewHolder.imgViewThumbnail = (ImageView) convertView.findViewById(R.id.imageViewThumbnail);
                mViewHolder.tvFolderName = (TextView) convertView.findViewById(R.id.textViewFolderName);

                convertView.setTag(mViewHolder);

            } else {

                // A recycled row reuses its holder, so findViewById runs only when a row is first
                // inflated.
                mViewHolder = (MyViewHolder) convertView.getTag();
            }

            // The label is the folder name followed by its count in brackets, for example
            // "Camera(12)".
            mViewHolder.tvFolderName.setText(listFolderName.get(position) + "(" + String.valueOf(imageCount.get(listFolderName.get(position))) + ")");

            int selected_bottom_size = (int) getResources().getDimension(R.dimen.picmaker_topbg_height);
            // Glide loads the folder's sample image as a square of picmaker_topbg_height pixels,
            // cropped to fill, and shows no_image if the load fails.
            Glide.with(mContext.getApplicationContext())
                    .load(listUri.get(position).toString())
                    .override(selected_bottom_size, selected_bottom_size)
                    .dontAnimate()
                    .centerCrop()
                    .error(R.drawable.no_image)
                    .into(mViewHolder.imgViewThumbnail);

            return convertView;
        }

        class MyViewHolder {
            ImageView imgViewThumbnail;
            TextView tvFolderName;
        }
    }

    private void getListViewItems(List<Uri> imageUris) {

        List<String> listFolderName = new ArrayList<String>();
        uris = new ArrayList<Uri>();
        Hashtable<String, Integer> imageCount = new Hashtable<String, Integer>();

        // One pass over the newest-first list: three images in Camera and one in Screenshots give
        // two rows, with counts 3 and 1.
        for (Uri uri : imageUris) {

            String strFolderName = getFolderName(uri);

            if (strFolderName != null) {
                /* Check for folder names in list */
                if (listFolderName.contains(strFolderName)) {
                    // A folder already listed only has its count raised by one.
                    int count = imageCount.get(strFolderName) + 1;
                    imageCount.remove(strFolderName);
                    imageCount.put(strFolderName, count);
                } else {
                    // The first image seen for a folder is its newest, because the query sorts by
                    // DATE_ADDED descending, so that image becomes the folder's thumbnail and the
                    // uri passed on a tap.
                    listFolderName.add(strFolderName);
                    uris.add(uri);
                    imageCount.put(strFolderName, 1);
                }
            }
        }

        mListView.setAdapter(new MyGalaryAdapter(listFolderName, uris, imageCount));
    }

    /* Return Folder Name from parsed images content path */
    private String getFolderName(Uri uri) {
        // Takes the second-to-last "/" segment: "/storage/emulated/0/DCIM/Camera/a.jpg" ends with
        // "DCIM", "Camera", "a.jpg", so it returns "Camera". Grouping uses only this name, so two
        // folders named Camera in different places share one row.
        String valueReturn = null;
        String[] array = uri.toString().split("/");
        if (array.length >= array.length - 2)
            valueReturn = array[(array.length - 2)];
        return valueReturn;
    }

    class LoadImagesFromGalary extends AsyncTask<Void, Void, List<Uri>> {

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the user waits for the query; onPostExecute
            // dismisses it.
            dialog = new ProgressDialog(mContext);
            dialog.setMessage("Loading Gallery Images...");
            dialog.show();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected List<Uri> doInBackground(Void... params) {

            List<Uri> imageUris = new ArrayList<Uri>();

            Cursor imageCursor = null;

            try {
                String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION};
                imageCursor = mContext.getApplicationContext().getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");

                // Each row's DATA value, a file path, is turned into a Uri with Uri.parse, so the
                // Uri holds a plain path rather than a content uri.
                while (imageCursor.moveToNext()) {
                    Uri uri = Uri.parse(imageCursor.getString(imageCursor
                            .getColumnIndex(columns[0])));
                    if (!dontaccept(uri.toString())) {
                        imageUris.add(uri);
                    }
                }
            } catch (Exception e) {
                // A failed query still returns whatever paths were gathered so far, and the
                // finally block closes the cursor either way.
                e.printStackTrace();
            } finally {
                if (imageCursor != null && !imageCursor.isClosed()) {
                    imageCursor.close();
                }
            }

            return imageUris;
        }

        @Override
        protected void onPostExecute(List<Uri> result) {
            super.onPostExecute(result);

            if (dialog != null && dialog.isShowing())
                dialog.dismiss();

            // An empty result leaves the list without an adapter, so no folders are shown.
            if (result != null && result.size() > 0) {

                getListViewItems(result);
            }
        }
    }
}
