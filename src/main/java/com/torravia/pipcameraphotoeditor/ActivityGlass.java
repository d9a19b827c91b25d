/*
 * Lets the user place a photo inside one of many decorative frame styles. The same photo appears
 * twice: blurred as a backdrop, and sharp inside a masked, touch-movable window positioned over
 * the frame. onCreate loads the photo from the IMAGEPATH extra, blurs it and sizes the content
 * area to the current frame bitmap's aspect ratio. Tapping a style in the horizontal list swaps
 * frame and mask, then repositions the masked window using per-frame pixel boxes scaled to the
 * on-screen size. Gallery picks routed by FROM replace the background, the foreground or both, and
 * Done snapshots the composition into ActivityEdit, after an interstitial ad if one has loaded.
 */
package com.torravia.pipcameraphotoeditor;

import ais.application.AdApplication;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arthisoftlib.AISCommon;
import com.arthisoftlib.ArthisoftActivity;
import com.christophesmet.android.views.maskableframelayout.MaskableFrameLayout;
import com.torravia.adapter.GlassAdapter;
import com.torravia.customviews.HorizontalListView;
import com.torravia.customviews.TouchImageView;
import com.torravia.util.GPUImageFilterTools;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class ActivityGlass extends ArthisoftActivity implements View.OnClickListener {

	/**
	 * Helper used to save the Done snapshot and to read the screen size for dialog sizing.
	 */
	AISCommon aisCommon;
	AdRequest adRequest;
	/**
	 * Replaced by every loadAd call; ShowAdAndChangeActivity checks isLoaded on whichever instance
	 * is current.
	 */
	private InterstitialAd interstitial;
	LinearLayout adLayout;
	AdApplication myApp;

	private ActivityGlass context;

	/**
	 * Last layout params given to rl_maskable by SetMaskLayoutSize.
	 */
	private FrameLayout.LayoutParams lp1;

	private LinearLayout ll_glass_back, ll_glass_done, ll_glass_gallery;

	private RelativeLayout rl_glass_content_border, rl_glass_content, rl_maskable;

	private MaskableFrameLayout glass_maskable;

	private TouchImageView glass_touch_image_view;

	private GPUImageView glass_gpuimage;

	private ImageView ivGlassBackBlur, ivGlassFrontFrame;

	private HorizontalListView hl_glass_style;

	private GPUImageFilter mFilter;

	private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;

	private Dialog dialog;

	private String[] basiclist;

	private String[] frameList;

	private String[] frameMaskList;

	private String ASSET_FOLDER_GLASS_FRAME = "Frame";

	private String ASSET_FOLDER_GLASS_MASK = "Frame_mask";

	/**
	 * Scratch values of SetLayoutParams; width and height end up as the frame bitmap's size fitted
	 * into the content area.
	 */
	private float ratio, imgRatio, height, width;

	/**
	 * Written by SetMaskLayoutSize: bwd/bhe are the frame bitmap size, imgw/imgh the content view
	 * size, width_p/height_p the scaled mask box.
	 */
	private int bwd = 0, bhe = 0, imgw = 0, imgh = 0, width_p = 0, height_p = 0;

	/**
	 * scaleBitmap is the current frame bitmap, whose pixel size is the reference for arrays_params
	 * and for the aspect ratio in SetLayoutParams; bitmap holds the last loaded photo or snapshot.
	 */
	private Bitmap scaleBitmap, bitmap;

	// Per frame: mask width, mask height, left margin, top margin (in frame bitmap pixels)
	private int arrays_params[][] = { { 286, 385, 251, 113 },
			{ 308, 374, 240, 180 }, { 354, 356, 44, 191 },
			{ 322, 327, 181, 246 }, { 423, 441, 10, 159 },
			{ 351, 409, 74, 191 }, { 480, 420, 60, 180 }, { 402, 403, 100, 99 },
			{ 600, 600, 1, 1 }, { 403, 411, 140, 80 }, { 420, 530, 90, 70 },
			{ 464, 525, 136, 75 }, { 294, 326, 240, 151 },
			{ 262, 560, 240, 40 }, { 294, 291, 180, 275 }, { 441, 442, 60, 40 },
			{ 208, 162, 86, 500 }, { 403, 417, 171, 100 },
			{ 465, 487, 60, 311 }, { 347, 539, 193, 91 }, { 386, 270, 90, 170 },
			{ 324, 277, 221, 424 }, { 332, 392, 262, 158 }, { 600, 800, 1, 1 },
			{ 299, 559, 33, 241 }, { 201, 263, 190, 131 }, { 339, 348, 40, 200 },
			{ 472, 420, 56, 229 }, { 216, 213, 210, 360 },
			{ 241, 231, 180, 451 }, { 426, 409, 120, 217 },
			{ 302, 290, 240, 249 }, { 375, 599, 129, 1 }, { 473, 490, 1, 1 },
			{ 269, 302, 269, 178 }, { 468, 414, 72, 61 }, { 445, 270, 78, 148 },
			{ 293, 322, 240, 220 }, { 560, 479, 20, 71 }, { 493, 511, 55, 37 },
			{ 509, 505, 43, 49 }, { 433, 437, 101, 57 }, { 305, 314, 231, 80 },
			{ 533, 519, 31, 55 }, { 539, 419, 33, 117 }, { 259, 197, 175, 55 },
			{ 328, 337, 100, 99 }, { 366, 367, 38, 48 }, { 414, 426, 89, 92 },
			{ 600, 600, 1, 1 }, { 500, 387, 100, 118 } };

	private int cnt_layset = 0;

	// Content display
	private GlassAdapter adapterGlass;

	/**
	 * Records which style group was last laid out: positions 16–31 set FLAG_PO, 0–15 and 32 onward
	 * set FLAG_SQ; only a switch between groups triggers a full relayout.
	 */
	private boolean FLAG_SQ = true, FLAG_PO = false;

	private final int INTENT_GALLERY = 100;

	/**
	 * Which gallery pick is pending: 0 replaces the background, 1 the foreground, 2 both.
	 */
	private int FROM = 0;

	private WindowManager.LayoutParams lp, lp_dialog_alert;

	private Dialog dialog_alert;

	/**
	 * Shared by every image load here: memory and disk caching, EXIF orientation applied,
	 * ARGB_8888 decoding.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.showImageOnLoading(R.drawable.icon_loading)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.ARGB_8888).build();

	private String imageFilename;

	/**
	 * Index of the last clicked style; the gallery button's behaviour depends on it.
	 */
	private int SELECTED_FRAME = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_glass);
		context = this;
		aisCommon = new AISCommon(context);

		// DefineViews runs first because GlassAdapter inside it loads scaleBitmap, which
		// SetLayoutParams needs once the photo arrives.
		DefineViews();
		ChangeImageDialog();
		DialogBack();
		loadAd();

		Typeface tf = Typeface.createFromAsset(getAssets(),
				"Font/roboto_light.ttf");
		((TextView) findViewById(R.id.tv_glass_header)).setTypeface(tf);

		// The extra is used directly as the image loader URI, so it must carry a scheme the loader
		// understands.
		String imagePath = getIntent().getExtras().getString("IMAGEPATH");
		ImageLoader.getInstance().loadImage(imagePath, options,
				new ImageLoadingListener() {

					ProgressDialog progressDialog;

					@Override
					public void onLoadingStarted(String imageUri, View view) {

						// Keeps the bordered area hidden until the photo and its layout are in
						// place.
						rl_glass_content_border.setVisibility(View.INVISIBLE);
						progressDialog = ProgressDialog.show(
								ActivityGlass.this.context,
								"",
								getResources().getString(
										R.string.alt_please_wait), false);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// Nothing to edit, as with a null bitmap: the screen closes.
						onLoadingComplete(imageUri, view, null);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

						bitmap = loadedImage;
						if (bitmap == null) {
							ActivityGlass.this.finish();
						} else {
							// The photo feeds three views: the backdrop image, the movable touch
							// view, and the GPU view that produces the blur.
							ivGlassBackBlur.setImageBitmap(bitmap);
							glass_touch_image_view.setImageBitmap(bitmap);
							glass_gpuimage.setImage(bitmap);
							// Replaces the sharp backdrop just set with the blurred GPU capture.
							ImageBlur();
							SetLayoutParams();
						}
						// The border is shown again even on the null path, just before the
						// finishing activity closes.
						if (progressDialog.isShowing())
							progressDialog.dismiss();
						rl_glass_content_border.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Requests a fresh interstitial every time the screen comes back to the foreground.
		loadAd();
	}

	private void DefineViews() {

		adLayout = (LinearLayout) findViewById(R.id.adLayout);
		myApp = (AdApplication) getApplication();
		loadAd();

		ll_glass_back = (LinearLayout) findViewById(R.id.ll_glass_back);
		ll_glass_done = (LinearLayout) findViewById(R.id.ll_glass_done);
		ll_glass_gallery = (LinearLayout) findViewById(R.id.ll_glass_gallery);

		ll_glass_back.setOnClickListener(this);
		ll_glass_done.setOnClickListener(this);
		ll_glass_gallery.setOnClickListener(this);

		rl_glass_content_border = (RelativeLayout) findViewById(R.id.rl_glass_content_border);
		rl_glass_content = (RelativeLayout) findViewById(R.id.rl_glass_content);
		rl_maskable = (RelativeLayout) findViewById(R.id.rl_maskable);

		glass_gpuimage = (GPUImageView) findViewById(R.id.glass_gpuimage);
		ivGlassBackBlur = (ImageView) findViewById(R.id.ivGlassBackBlur);
		ivGlassFrontFrame = (ImageView) findViewById(R.id.ivGlassFrontFrame);
		hl_glass_style = (HorizontalListView) findViewById(R.id.hl_glass_style);
		glass_maskable = (MaskableFrameLayout) findViewById(R.id.glass_maskable);
		glass_touch_image_view = (TouchImageView) findViewById(R.id.glass_touch_image_view);

		// The touch view stays hidden until LayoutParamsFixer's one-second timer reveals it, so
		// the photo is not shown before the mask box is positioned.
		glass_touch_image_view.setVisibility(View.INVISIBLE);

		GlassAdapter();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.ll_glass_back:

			onBackPressed();
			break;

		case R.id.ll_glass_done:

			ShowAdAndChangeActivity();
			break;

		case R.id.ll_glass_gallery:

			// Styles 0–31, which have their own mask file, offer a choice between replacing the
			// background or the foreground; later styles pick one image that replaces both (FROM =
			// 2).
			if (SELECTED_FRAME >= 0 && SELECTED_FRAME < 32) {
				ShowChangeImageDialog();
			} else {
				FROM = 2;
				Intent i = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, INTENT_GALLERY);
			}
			break;

		default:
			break;
		}
	}

	void ShowAdAndChangeActivity() {
		// Draws the content view, which holds the backdrop, masked photo and frame, into a new
		// bitmap at its on-screen size.
		bitmap = getSnap(rl_glass_content);


		final String imagePath = aisCommon.saveTemporaryBitmap(bitmap,
				"Temp.png");
		
		removeimagecache("file://" + imagePath);

		if (interstitial.isLoaded()) {
			interstitial.show();

			// The listener is attached after show; when the ad closes it requests the next ad and
			// opens the editor with FROM 1.
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {

					loadAd();
					Intent intent = new Intent(getApplicationContext(),
							ActivityEdit.class);
					intent.putExtra("FROM", 1);
					intent.putExtra("IMAGEPATH", imagePath);
					startActivity(intent);
				}
			});
		} else {

			// With no ad loaded, the editor opens at once with the same extras.
			Intent intent = new Intent(getApplicationContext(),
					ActivityEdit.class);
			intent.putExtra("FROM", 1);
			intent.putExtra("IMAGEPATH", imagePath);
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {

		// Unless the static ActivityEdit.saved flag is set, leaving asks for confirmation through
		// the prepared alert dialog.
		if (!ActivityEdit.saved) {

			ShowBackDialog();
		} else {

			super.onBackPressed();
		}
	}

	private void ImageBlur() {

		GPUImageGaussianBlurFilter gpu_blur = new GPUImageGaussianBlurFilter();
		mFilter = gpu_blur;
		// The adjuster maps the value 300 onto the blur filter's own parameter range.
		mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);
		mFilterAdjuster.adjust(300);
		glass_gpuimage.setFilter(gpu_blur);
		try {
			// capture returns the GPU view's rendered, filtered frame; if interrupted, the
			// backdrop keeps its previous image.
			ivGlassBackBlur.setImageBitmap(glass_gpuimage.capture());
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void SetLayoutParams() {

		// Posted so the content view has been measured before its size is read.
		rl_glass_content.post(new Runnable() {

			@Override
			public void run() {
				ratio = (rl_glass_content.getWidth() * 1.0f)
						/ rl_glass_content.getHeight();
				imgRatio = (scaleBitmap.getWidth() * 1.0f)
						/ scaleBitmap.getHeight();

				// Fits the frame's aspect ratio into the content area: with content 1000x1500
				// (0.667) and frame 600x800 (0.75), the else branch gives width 1000 and height
				// 1000*800/600 = 1333.3.
				if (ratio > imgRatio) {

					height = rl_glass_content.getHeight();
					width = (height * scaleBitmap.getWidth())
							/ scaleBitmap.getHeight();

				} else {
					width = rl_glass_content.getWidth();
					height = (width * scaleBitmap.getHeight())
							/ scaleBitmap.getWidth();
				}
				Log.e("SetLayoutParams", "SetLayoutParams: ActualWidth:"
						+ width + " ActualHeight:" + height);
				// The border is 50 px smaller than the fitted size and the content 70 px smaller,
				// so the centred border shows 10 px around the content on each side; for the
				// example, 950x1283 and 930x1263.
				RelativeLayout.LayoutParams params_border = new RelativeLayout.LayoutParams(
						(int) width - 50, (int) height - 50);
				params_border.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				rl_glass_content_border.setLayoutParams(params_border);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						(int) width - 70, (int) height - 70);
				params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				rl_glass_content.setLayoutParams(params);
			}
		});
	}

	private void ResetLayoutParams() {
		// Undoes the fixed sizes from SetLayoutParams, returning both boxes to centred
		// wrap-content before it runs again for a different frame shape.
		RelativeLayout.LayoutParams params_border = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params_border.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		rl_glass_content_border.setLayoutParams(params_border);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		rl_glass_content.setLayoutParams(params);
	}

	private void GlassAdapter() {

		// The thumbnail folder drives the list, while the frame and mask folders are indexed by
		// the same list position.
		AssetManager assetManagerfilter = getAssets();
		try {
			basiclist = assetManagerfilter.list("Glass_Thumb");
			frameList = assetManagerfilter.list("Frame");
			frameMaskList = assetManagerfilter.list(ASSET_FOLDER_GLASS_MASK);
		} catch (IOException e) {

			e.printStackTrace();
		}

		adapterGlass = new GlassAdapter(this, basiclist);
		hl_glass_style.setAdapter(adapterGlass);

		// scaleBitmap must hold the first frame before the posted runnables of SetMaskLayoutSize
		// and SetLayoutParams read it.
		scaleBitmap = ImageLoader.getInstance().loadImageSync(
				"assets://" + ASSET_FOLDER_GLASS_FRAME + "/" + frameList[0],
				options);
		ivGlassFrontFrame.setImageBitmap(scaleBitmap);

		glass_maskable.setMask(new BitmapDrawable(getResources(), ImageLoader
				.getInstance().loadImageSync(
						"assets://" + ASSET_FOLDER_GLASS_MASK + "/"
								+ frameMaskList[0], options)));

		SetMaskLayoutSize(arrays_params[0][0], arrays_params[0][1],
				arrays_params[0][2], arrays_params[0][3]);
		// Re-applies the first frame's mask box a second later and then reveals the touch view.
		LayoutParamsFixer(0);

		FLAG_SQ = true;
		FLAG_PO = false;

		hl_glass_style.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {

				SELECTED_FRAME = position;
				adapterGlass.setSel(position);
				adapterGlass.notifyDataSetChanged();

				// Positions 0–50 load their own frame file; any later position uses frameList[51].
				if (position >= 0 && position < 51) {
					ivGlassFrontFrame.setImageBitmap(ImageLoader
							.getInstance().loadImageSync(
									"assets://" + ASSET_FOLDER_GLASS_FRAME
											+ "/" + frameList[position], options));
				} else {
					ivGlassFrontFrame.setImageBitmap(ImageLoader
							.getInstance().loadImageSync(
									"assets://" + ASSET_FOLDER_GLASS_FRAME
											+ "/" + frameList[51], options));
				}
				// Positions 0–31 use their own mask, 32–50 share mask 32, and later positions use
				// the thumbnail image itself as the mask, with a 600x600 box at margin 1.
				if (position >= 0 && position < 32) {
					glass_maskable.setMask(new BitmapDrawable(
							getResources(), ImageLoader.getInstance()
									.loadImageSync(
											"assets://"
													+ ASSET_FOLDER_GLASS_MASK
													+ "/" + frameMaskList[position],
											options)));
					SetMaskLayoutSize(arrays_params[position][0],
							arrays_params[position][1], arrays_params[position][2],
							arrays_params[position][3]);
					LayoutParamsFixer(position);
				} else if (position >= 32 && position < 51) {
					glass_maskable.setMask(new BitmapDrawable(
							getResources(), ImageLoader.getInstance()
									.loadImageSync(
											"assets://"
													+ ASSET_FOLDER_GLASS_MASK
													+ "/" + frameMaskList[32],
											options)));
					SetMaskLayoutSize(arrays_params[position][0],
							arrays_params[position][1], arrays_params[position][2],
							arrays_params[position][3]);
					LayoutParamsFixer(position);
				} else {
					glass_maskable.setMask(new BitmapDrawable(
							getResources(), ImageLoader.getInstance()
									.loadImageSync(
											"assets://Glass_Thumb/"
													+ basiclist[position], options)));
					SetMaskLayoutSize(600, 600, 1, 1);
					LayoutParamsFixer(position);

				}
				// Within a group scaleBitmap is not reloaded, so the mask box is scaled against
				// the frame size loaded when the group was last entered.
				if ((position >= 0 && position < 16) || (position >= 32)) {

					if (!FLAG_SQ) {
						glass_touch_image_view
								.setVisibility(View.INVISIBLE);
						// Hides the photo while LayoutParamsFixerOnItemClick loads the new frame
						// and recomputes the content size; LayoutParamsFixer reveals it again.
						LayoutParamsFixerOnItemClick(position);
					}
					FLAG_SQ = true;
					FLAG_PO = false;

				} else if (position >= 16 && position < 32) {

					if (!FLAG_PO) {
						glass_touch_image_view
								.setVisibility(View.INVISIBLE);
						LayoutParamsFixerOnItemClick(position);
					}
					FLAG_SQ = false;
					FLAG_PO = true;
				}
			}
		});
	}

	private void LayoutParamsFixer(final int position) {

		// Only onFinish does work: one second after the call, the box is recomputed against the
		// content size as left by any SetLayoutParams pass posted in between.
		new CountDownTimer(1000, 500) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {

				// Styles past the table keep the fixed 600x600 mask that their click set.
				if (position < arrays_params.length) {
					SetMaskLayoutSize(arrays_params[position][0],
							arrays_params[position][1], arrays_params[position][2],
							arrays_params[position][3]);
				} else {
					SetMaskLayoutSize(600, 600, 1, 1);
				}
				// This is what makes the photo visible after DefineViews or a group switch hides
				// it.
				glass_touch_image_view.setVisibility(View.VISIBLE);
			}
		}.start();
	}

	private void LayoutParamsFixerOnItemClick(int position) {

		// Loads the clicked frame as the new reference bitmap for sizing, then resets and
		// recomputes the content box around its aspect ratio.
		scaleBitmap = ImageLoader.getInstance().loadImageSync(
				"assets://" + ASSET_FOLDER_GLASS_FRAME + "/" + frameList[position],
				options);
		ResetLayoutParams();
		SetLayoutParams();
	}

	private void SetMaskLayoutSize(final int req_width, final int req_height,
			final int req_margin_left, final int req_margin_top) {

		// Posted so the content view's current size is used.
		rl_glass_content.post(new Runnable() {

			@Override
			public void run() {

				bwd = scaleBitmap.getWidth();
				bhe = scaleBitmap.getHeight();
				Log.e("bwd : bhe  = ", bwd + " : " + bhe);

				// Besides the blur taken when the photo loads, the first mask layout takes it once;
				// ChangeBackground and ChangeForeground reset the counter to 0 so the next layout
				// pass blurs again.
				if (cnt_layset == 0) {
					ImageBlur();
					cnt_layset++;
				}

				imgw = rl_glass_content.getWidth();
				imgh = rl_glass_content.getHeight();

				Log.e("imgw : imgh  = ", imgw + " : " + imgh);

				// Scales the frame-pixel box to view pixels with truncating integer division:
				// frame 600x800, content 930x1263 and entry {286,385,251,113} give a 443x607 box
				// at margins 389 and 178.
				width_p = ((req_width * imgw) / bwd);
				height_p = ((req_height * imgh) / bhe);

				Log.e("width_p : height_p  = ", width_p + " : " + height_p);

				int margin_left = ((req_margin_left * imgw) / bwd);
				int margin_top = ((req_margin_top * imgh) / bhe);

				// FrameLayout params, so rl_maskable is expected to sit inside a FrameLayout.
				lp1 = new FrameLayout.LayoutParams(width_p, height_p);
				lp1.setMargins(margin_left, margin_top, 0, 0);
				rl_maskable.setLayoutParams(lp1);
				// Keeps the frame drawn above the masked photo after the relayout.
				ivGlassFrontFrame.bringToFront();

				rl_maskable.invalidate();
				glass_maskable.invalidate();
				Log.e("glass_maskable = ",
						glass_maskable.getWidth() + " : "
								+ glass_maskable.getHeight());

			}
		});

	}

	private Bitmap getSnap(View v) {

		// The view must already be laid out; a zero width or height makes createBitmap throw.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.draw(c);
		return b;
	}

	private void ChangeImageDialog() {

		// Built once in onCreate and only shown later by ShowChangeImageDialog.
		dialog = new Dialog(ActivityGlass.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_glass_change_image);

		TextView tvCiTitile = (TextView) dialog.findViewById(R.id.tvCiTitile);
		TextView tvBackground = (TextView) dialog
				.findViewById(R.id.tvBackground);
		TextView tvForeground = (TextView) dialog
				.findViewById(R.id.tvForeground);

		tvCiTitile.setTextSize(25F);
		tvBackground.setTextSize(20F);
		tvForeground.setTextSize(20F);

		LinearLayout ll_ci_background = (LinearLayout) dialog
				.findViewById(R.id.ll_ci_background);
		LinearLayout ll_ci_foreground = (LinearLayout) dialog
				.findViewById(R.id.ll_ci_foreground);

		Typeface tf = Typeface.createFromAsset(getAssets(),
				"Font/roboto_light.ttf");
		int[] tvID = { R.id.tvCiTitile, R.id.tvBackground, R.id.tvForeground };
		for (int i = 0; i < tvID.length; i++) {

			((TextView) dialog.findViewById(tvID[i])).setTypeface(tf);
		}

		ll_ci_background.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				FROM = 0;
				Intent i = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, INTENT_GALLERY);
				dialog.cancel();
			}
		});
		ll_ci_foreground.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				FROM = 1;
				Intent i = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, INTENT_GALLERY);
				dialog.cancel();
			}
		});

		// Width is three quarters of the screen width and height half of it: a 1080 px wide screen
		// gives 810x540.
		lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		int[] size = new AISCommon(context).getScreenSizeInPixels();
		lp.width = size[0] - (size[0] / 4);
		lp.height = size[0] / 2;
	}

	private void ShowChangeImageDialog() {

		dialog.show();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The attributes are applied after show, each time the dialog is opened.
		dialog.getWindow().setAttributes(lp);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case INTENT_GALLERY:

			// Cancelled or empty picks change nothing.
			if (resultCode == RESULT_OK && null != data) {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				// Reads the file path from the MediaStore DATA column of the first row; with no row
				// nothing changes.
				if (cursor == null) {
					break;
				} else if (!cursor.moveToFirst()) {
					cursor.close();
					break;
				}
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				imageFilename = cursor.getString(columnIndex);
				cursor.close();

				// FROM 2 loads the same file into both the touch view and the backdrop.
				if (FROM == 0) {
					ChangeBackground(imageFilename);
				} else if (FROM == 1) {
					ChangeForeground(imageFilename);
				} else if (FROM == 2) {
					ChangeForeground(imageFilename);
					ChangeBackground(imageFilename);
				}
			}
			break;
		}
	}

	private void ChangeBackground(String imageFilename) {

		cnt_layset = 0;
		// Loads synchronously on the calling thread; the GPU view gets the new photo as the blur
		// source.
		bitmap = ImageLoader.getInstance().loadImageSync("file://" + imageFilename, options);
		ivGlassBackBlur.setImageBitmap(bitmap);
		glass_gpuimage.setImage(bitmap);

		// The blur runs after one second; until then the backdrop shows the sharp picture.
		new CountDownTimer(1000, 500) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {

				ImageBlur();
			}
		}.start();
	}

	private void ChangeForeground(String imageFilename) {
		cnt_layset = 0;
		// Only the movable photo changes; the backdrop and its blur stay as they were.
		bitmap = ImageLoader.getInstance().loadImageSync("file://" + imageFilename, options);
		glass_touch_image_view.setImageBitmap(bitmap);
	}

	private void DialogBack() {

		// Confirmation shown by onBackPressed: Yes finishes the activity, No only closes the
		// dialog.
		dialog_alert = new Dialog(ActivityGlass.this);
		dialog_alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_alert.setContentView(R.layout.dialog_alert);

		TextView tvAlertMessage = (TextView) dialog_alert
				.findViewById(R.id.tvAlertMessage);
		LinearLayout btnYes = (LinearLayout) dialog_alert
				.findViewById(R.id.btnYes);
		LinearLayout btnNo = (LinearLayout) dialog_alert
				.findViewById(R.id.btnNo);

		tvAlertMessage
				.setText(getResources().getString(R.string.alt_go_back_msg));

		Typeface tf = Typeface.createFromAsset(getAssets(),
				"Font/roboto_light.ttf");
		int[] tvID = { R.id.tvAlertMessage, R.id.tvYes, R.id.tvNo };
		for (int i = 0; i < tvID.length; i++) {

			((TextView) dialog_alert.findViewById(tvID[i])).setTypeface(tf);
		}

		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
				dialog_alert.cancel();
			}
		});
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog_alert.cancel();
			}
		});

		// Same sizing rule as the change-image dialog: three quarters of the screen width wide,
		// half of it tall.
		lp_dialog_alert = new WindowManager.LayoutParams();
		lp_dialog_alert.copyFrom(dialog_alert.getWindow().getAttributes());
		int[] size = new AISCommon(context).getScreenSizeInPixels();
		lp_dialog_alert.width = size[0] - (size[0] / 4);
		lp_dialog_alert.height = size[0] / 2;
	}

	private void ShowBackDialog() {

		dialog_alert.show();
		dialog_alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog_alert.getWindow().setAttributes(lp_dialog_alert);
	}

	/* ads functions */
	void loadAd() {
		// Each call builds a new interstitial for the ad unit in R.string.inter and starts loading
		// it, replacing the previous instance and any listener set on it.
		adRequest = new AdRequest.Builder().build();
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(R.string.inter));
		interstitial.loadAd(adRequest);
	}
	public void removeimagecache(final String imagepath) {
		// The same URI key is removed from both the memory and the disk cache.
		MemoryCacheUtils.removeFromCache(imagepath, ImageLoader.getInstance().getMemoryCache());
		DiskCacheUtils.removeFromCache(imagepath, ImageLoader.getInstance().getDiskCache());
	}
}
