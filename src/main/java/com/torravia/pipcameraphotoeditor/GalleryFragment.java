/*
 * Shows a grid of the images in one folder and sends a tapped image to the hosting
 * ActivityGallery. onCreateView reads the foldername and uri arguments set by the folder list,
 * titles the action bar and starts LoadImagesToGalaryView. That task re-queries every MediaStore
 * image path, newest first, and keeps the non-GIF ones whose parent path equals that of the passed
 * uri. The resulting adapter is stored in the static mGalleryAdapter, which the click listener
 * reads to get the tapped uri. A tap first checks that the file's image size can be decoded, then
 * either changes or adds an image depending on the activity's mClickedFrameCount.
 */
package com.torravia.pipcameraphotoeditor;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GalleryFragment extends Fragment {
    private GridView galleryGridView;
    private ActivityGallery mActivity;
    private String strFolderName;
    private Uri folderUri;
    public static ImageGalleryAdapter mGalleryAdapter ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        Bundle bundle = getArguments();
        strFolderName = bundle.getString("foldername");
        folderUri = bundle.getParcelable("uri");

        // The host activity must be an ActivityGallery, or this cast fails.
        mActivity = (ActivityGallery) getActivity();

        View rootView = inflater.inflate(R.layout.gallery_fragment, container, false);
        galleryGridView = (GridView) rootView.findViewById(R.id.gallery_grid);

        new LoadImagesToGalaryView().execute();

        ((TextView) getActivity().findViewById(R.id.titleActionBar)).setText(strFolderName);
        galleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Uri mUri = mGalleryAdapter.getItem(position);
                if (verifyImageHeightAndWidth(mUri.toString())) {
                    // A positive mClickedFrameCount is passed on to changeImage; zero or less
                    // makes the tap add the image instead.
                    if (mActivity.mClickedFrameCount > 0) {
                        mActivity.changeImage(mUri, mActivity.mClickedFrameCount);
                    } else {
                        mActivity.addImage(mUri);
                    }
                } else {
                    Toast.makeText(getActivity(), "Image format not supported.Please select other image", Toast.LENGTH_SHORT).show();
                }
            }
        });


        return rootView;
    }

    public boolean dontAccept(String filename) {
        if (filename.endsWith(".GIF") || filename.endsWith(".gif")) {
            return true;
        }
        return false;
    }

    /**
     * Reads only the image header, using inJustDecodeBounds, so no pixels are loaded. A width or
     * height of 0 or -1 means the size could not be read, for example when the file is missing or
     * cannot be decoded, and the image is rejected.
     */
    private boolean verifyImageHeightAndWidth(String imagePath) {
        boolean retVal = true;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // An IOException is logged and leaves the bounds unset, so the check below returns false.
        try (FileInputStream in = new FileInputStream(imagePath)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (options.outWidth == 0 || options.outWidth == -1 || options.outHeight == 0 || options.outHeight == -1) {
            retVal = false;
        }
        return retVal;
    }


    public class ImageGalleryAdapter extends ArrayAdapter<Uri> {

        Context context;

        public ImageGalleryAdapter(Context context, List<Uri> images) {
            super(context, 0, images);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.gallery_fragment_thumbnail, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Uri mUri = getItem(position);

            // The holder remembers the uri it last showed, so a recycled cell already bound to the
            // same image is not loaded again.
            if (holder.uri == null || !holder.uri.equals(mUri)) {

                // thumbnail(0.1f) first shows a copy at a tenth of the size while the full cropped
                // image loads, with placeholder and error images as fallbacks.
                Glide.with(context)
                        .load(mUri.toString())
                        .thumbnail(0.1f)
                        .dontAnimate()
                        .centerCrop()
                        .placeholder(R.drawable.place_holder_gallery)
                        .error(R.drawable.no_image)
                        .into(holder.mThumbnail);

                holder.uri = mUri;
            }

            return convertView;
        }

    }

    class ViewHolder {

        Uri uri;
        FrameLayout root;
        ImageView mThumbnail;

        public ViewHolder(View view) {
            root = (FrameLayout) view.findViewById(R.id.root);
            mThumbnail = (ImageView) view.findViewById(R.id.thumbnail_image);
        }
    }

    class LoadImagesToGalaryView extends AsyncTask<Void, Void, List<Uri>> {
        @Override
        protected List<Uri> doInBackground(Void... params) {
            List<Uri> images = new ArrayList<Uri>();
            Cursor imageCursor = null;
            try {
                String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION};
                imageCursor = getActivity().getApplicationContext().getContentResolver()
                        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                while (imageCursor.moveToNext()) {
                    Uri uri = Uri.parse(imageCursor.getString(imageCursor
                            .getColumnIndex(columns[0])));
                    // Both paths are cut at their last "/":
                    // "/storage/emulated/0/DCIM/Camera/a.jpg" becomes
                    // "/storage/emulated/0/DCIM/Camera", while ".../Camera/Sub/b.jpg" gives
                    // ".../Camera/Sub", which does not match, so subfolders and same-named folders
                    // elsewhere are left out.
                    String folder = folderUri.toString().substring(0, folderUri.toString().lastIndexOf("/"));
                    String uriFolder = uri.toString().subSequence(0, uri.toString().lastIndexOf("/")).toString();
                    if (uriFolder.contentEquals(folder)) {
                        if (!dontAccept(uri.toString())) {
                            images.add(uri);
                        }
                    }

                }
            } catch (Exception e) {
                // On a query error the images gathered so far are still returned, and the finally
                // block closes the cursor.
                e.printStackTrace();
            } finally {
                if (imageCursor != null && !imageCursor.isClosed()) {
                    imageCursor.close();
                }
            }
            return images;
        }

        @Override
        protected void onPostExecute(List<Uri> result) {
            super.onPostExecute(result);
            // With no matching images the grid gets no adapter and stays empty.
            if (result != null && result.size() > 0) {
                mGalleryAdapter = new ImageGalleryAdapter(getActivity(), result);
                galleryGridView.setAdapter(mGalleryAdapter);

            }
        }
    }
}
