/*
 * Shows the start screen: a banner ad, a Start button that opens ActivityHome and, when a network
 * is available, a promo web page sized from the display width. onCreate builds the exit dialog
 * once through DialogExit. The back key only shows that dialog, and both of its buttons finish the
 * activity, so back never leaves the screen directly. Links in the web page that use the market
 * scheme are handed to another app, and other links load inside the WebView.
 */
package com.torravia.pipcameraphotoeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arthisoftlib.AISCommon;
import com.torravia.sharekit.CatchMoreApps;
import com.torravia.sharekit.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class ActivitySplash extends Activity {
	private int width;
	private WindowManager.LayoutParams lp_dialog_alert;
	private Dialog dialog_alert;
	WebView mWebview ;
	private Button start;
	InterstitialAd interstitial;
	AdView adView;
	AdRequest adRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// One AdRequest is built and reused for both the interstitial and the banner.
		adRequest = new AdRequest.Builder().build();
		interstitial = new InterstitialAd(this);
		// Insert the Ad Unit ID
		interstitial.setAdUnitId(getResources().getString(R.string.inter));
		interstitial.loadAd(adRequest);
		adView = (AdView) findViewById(R.id.adView);
		mWebview = (WebView) findViewById(R.id.webview);
		adView.loadAd(adRequest);
		// The banner is made visible only in onAdLoaded, so a failed load leaves it in whatever
		// state the layout declares.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				adView.setVisibility(View.VISIBLE);
			}

		});
		// Must run before any back press, because ShowExitDialog uses dialog_alert and
		// lp_dialog_alert, which this creates.
		DialogExit();
		start = (Button) findViewById(R.id.start);
		start.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),ActivityHome.class);
				startActivity(intent);
			}
		});
		boolean isNetworkAvailable = Utils.isNetworkAvailable(this);

		// The promo fetch and the web page setup run only with a network; offline, the WebView
		// keeps its layout state.
		if (isNetworkAvailable) {
	           try{
	        	 new CatchMoreApps(getApplicationContext()).execute();
	   		mWebview = (WebView) findViewById(R.id.webview);
	   		ViewGroup.LayoutParams params =mWebview.getLayoutParams();
	   		Display display = getWindowManager().getDefaultDisplay();
	   		width = display.getWidth();
	   		// Height is 71 percent of the display width, using integer division: a 1080-pixel
	   		// width gives 1080*71/100 = 766 pixels.
	   		params.height = ((width * 71) / 100);
	   		mWebview.setLayoutParams (params);
	   		mWebview.getSettings().setJavaScriptEnabled(true);
	   		mWebview.getSettings().setLoadWithOverviewMode(true);
	   		mWebview.getSettings().setUseWideViewPort(true);
	   		mWebview.setBackgroundColor(Color.TRANSPARENT);
	   		mWebview.setVisibility(View.VISIBLE);
	   		// Set WebView Client
	   		mWebview.setWebViewClient(new MyWebViewClient() {
	   			public boolean shouldOverrideUrlLoading(WebView view,
	   					String url) {
	   				// Market links open through an ACTION_VIEW intent and return true, so the
	   				// WebView does not try to load them; any other URL returns false and the
	   				// WebView loads it itself.
	   				if (url != null && url.startsWith("market://")) {
	   					view.getContext().startActivity(
	   							new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	   					return true;
	   				}
	   				return false;
	   			}
	   		});
	   		openURL();
	           }catch(Exception e){
			
			   }
	     }
	}

	private void openURL() {
		mWebview.loadUrl("https://promo.example/apps/startads/pipcameraphotoeditor.html");
		mWebview.requestFocus();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		ShowExitDialog();
	}

	/**
	 * Applies the size computed in DialogExit on every show and clears the window background so
	 * the layout's own shape shows.
	 */
	private void ShowExitDialog() {
		dialog_alert.show();
		dialog_alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog_alert.getWindow().setAttributes(lp_dialog_alert);
	}

	private void DialogExit() {
		dialog_alert = new Dialog(ActivitySplash.this);
		dialog_alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_alert.setContentView(R.layout.dialog_alert);

		TextView tvAlertMessage = (TextView) dialog_alert
				.findViewById(R.id.tvAlertMessage);
		LinearLayout btnYes = (LinearLayout) dialog_alert
				.findViewById(R.id.btnYes);
		LinearLayout btnNo = (LinearLayout) dialog_alert
				.findViewById(R.id.btnNo);
		tvAlertMessage.setText(getResources().getString(R.string.alt_message_exit));

		// GET AND SET FONTS
		Typeface tf = Typeface.createFromAsset(getAssets(), "Font/roboto_light.ttf");
		// The dialog's message and both button labels get the same asset font.
		int tvID[] = { R.id.tvAlertMessage, R.id.tvYes, R.id.tvNo};
		for (int i = 0; i < tvID.length; i++) {
			((TextView) dialog_alert.findViewById(tvID[i])).setTypeface(tf);
		}

		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Yes opens a store search through a market intent and then finishes this
				// activity; No only closes the dialog and finishes.
				dialog_alert.cancel();
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://search?q=pub:SampleStudio"));
				startActivity(browserIntent);
				finish();
			}
		});
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_alert.cancel();
				finish();
			}
		});
		// Copies the dialog's current window attributes so that only the width and height change.
		lp_dialog_alert = new android.view.WindowManager.LayoutParams();
		lp_dialog_alert.copyFrom(dialog_alert.getWindow().getAttributes());
		AISCommon aisCommon = new AISCommon(this);
		int size[] = aisCommon.getScreenSizeInPixels();
		// Both sizes come from the first value returned by getScreenSizeInPixels: for 1080, the
		// width is 1080 - 270 = 810 and the height is 540.
		lp_dialog_alert.width = size[0] - (size[0] / 4);
		lp_dialog_alert.height = size[0] / 2;
	}

	/**
	 * Keeps every link inside the WebView by loading it there and reporting it as handled.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
