/*
 * Shared base for the app's screens that wires up ads, unlock overlays and permission prompts.
 * Locked content is offered through overlays that the download-more methods build and
 * showRewardOverlay displays. Tapping the overlay's video button calls showRewardedVideo, which
 * stores the callback in pendingRewardListener; the rewarded-video listener methods later run that
 * callback and close the overlay held in mediaDialog. showLoadingDialog and showRewardLoading
 * share one full-screen dialog, timer and tick counter, and their one-second ticks run on the UI
 * thread and show the loading interstitial. initAds must run before either loading method, and
 * initRewardedVideo before showRewardedVideo.
 */
package com.quarevel.goodnighttext;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.quarevel.adapters.FilterAdapter;
import com.quarevel.adapters.StickerAdapter;
import com.quarevel.network.AppHelpers;
import com.quarevel.network.PrefsEditor;
import com.quarevel.network.ViewAnimations;
import com.quarevel.puzzle.ShapeCallbacks;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends AppCompatActivity implements RewardedVideoAdListener {
	
	/**
	 * Created only by initRewardedVideo; while it is null, loading, showing and the lifecycle
	 * forwarding in onResume, onPause and onDestroy are all skipped.
	 */
	private RewardedVideoAd rewardedVideoAd;
	/**
	 * Callback of the unlock that is waiting for a reward; onRewarded runs it once and clears it,
	 * so a repeated reward does nothing.
	 */
	protected ShapeCallbacks.DismissCallback pendingRewardListener;
	/**
	 * Wraps the "Settings" shared preferences opened in onCreate; it stays null until onCreate has
	 * run.
	 */
	protected PrefsEditor settings;
	protected InterstitialAd loadingInterstitialAd;
	/**
	 * Set up by initDownloadInterstitial; its listener shows downloadButton when an ad is ready
	 * and hides it after the ad closes.
	 */
	protected InterstitialAd downloadInterstitialAd;
	/**
	 * Must be set before initDownloadInterstitial for its click listener to be attached; the ad
	 * listener checks it for null on every event.
	 */
	protected Button downloadButton;
	/**
	 * One timer shared by showLoadingDialog and showRewardLoading; the tick tasks cancel it and
	 * set it back to null when they close the dialog.
	 */
	protected Timer loadingTimer = null;
	protected Dialog loadingDialog;
	/**
	 * Ticks since the current loading dialog opened; a tick task resets it to 0 when it closes the
	 * dialog.
	 */
	protected int tickCount = 0;
	/**
	 * Counted down on each reward tick, and the reward loading dialog closes once it falls below
	 * zero. Starting from 4, that is the fifth tick, about four seconds after opening, because the
	 * first tick runs at once.
	 */
	private int remainingTicks = 4;
	/**
	 * Set once the reward loading dialog has shown the interstitial; the same tick then also
	 * closes that dialog.
	 */
	private boolean interstitialShown = false;
	/**
	 * True while the user has asked for a rewarded video that is still loading, so that
	 * onRewardedVideoAdLoaded shows it as soon as it is ready.
	 */
	private boolean rewardPending = false;
	/**
	 * The unlock overlay that is currently open, kept so that a reward or the back key can close
	 * it.
	 */
	protected DialogPlus mediaDialog = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		settings = new PrefsEditor(getSharedPreferences("Settings", 0));
	}
	
	protected void loadBannerAd() {
		AdView mAdView = (AdView) findViewById(R.id.adView);
		
		// Layouts without a view whose id is adView simply get no banner.
		if (mAdView != null) {
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}
	}
	
	protected void initAds() {
		MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
		loadBannerAd();
		initLoadingInterstitial();
	}
	
	protected void initRewardedVideo() {
		if (!"YOUR_REWARDED_VIDEO_AD_UNIT_ID".equals("")) {
			// The activity itself receives the reward events below, and a first video starts
			// loading at once so that a later tap can show it without waiting.
			rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
			rewardedVideoAd.setRewardedVideoAdListener(this);
			loadRewardedVideo();
		} else {
			Toast.makeText(BaseActivity.this, "Please input video reward id", Toast.LENGTH_LONG).show();
		}
	}

	public void showNativeAd(LinearLayout adContainer, int layoutId, ShapeCallbacks.ActionCallback callback) {
		showNativeAd(adContainer, layoutId, callback, "YOUR_FACEBOOK_PLACEMENT_ID");
	}

	public void showNativeAd(final LinearLayout adContainer, final int layoutId,
							 final ShapeCallbacks.ActionCallback callback, String placementId) {
		// isAdsDisabled returns false in this class; an override that returns true skips the
		// request entirely.
		if (isAdsDisabled()) {
			return;
		}
		final NativeAd nativeAd = new NativeAd(this, placementId);
		nativeAd.setAdListener(new NativeAdListener() {
			@Override
			public void onMediaDownloaded(Ad ad) {
				// Native ad finished downloading all assets
				if (nativeAd != null && nativeAd == ad) {
				} else {
					return;
				}
			}

			@Override
			public void onError(Ad ad, AdError adError) {
				// Native ad failed to load
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Only the ad created by this call is accepted. The callback runs and the
				// container is made visible before the ad view is built.
				if (nativeAd != null && nativeAd == ad) {
					if (callback != null) {
						callback.execute();
					}
					adContainer.setVisibility(View.VISIBLE);
				} else {
					return;
				}
				// Native ad is loaded and ready to be displayed
				nativeAd.unregisterView();

				// Add the Ad view into the ad container.
				LayoutInflater inflater = LayoutInflater.from(BaseActivity.this);

				// Inflate the Ad view.
				LinearLayout adView = (LinearLayout) inflater.inflate(layoutId, adContainer, false);
				// The view is inflated against adContainer for its layout params but attached by
				// hand, so each load adds one more child to the container.
				adContainer.addView(adView);

				// Add the AdOptionsView
				NativeAdLayout adChoicesContainer = (NativeAdLayout) findViewById(R.id.ad_choices_container);
				// The choices container is looked up in the whole activity rather than in the
				// inflated ad view. When it is missing, the options view is built but not shown.
				AdOptionsView adOptionsView = new AdOptionsView(BaseActivity.this, nativeAd, adChoicesContainer);
				if (adChoicesContainer != null) {
					adChoicesContainer.removeAllViews();
					adChoicesContainer.addView(adOptionsView, 0);
				}

				// Create native UI using the ad metadata.
				TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
				MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
				TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
				TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
				TextView sponsoredLabel = (TextView) adView.findViewById(R.id.sponsored_label);
				Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

				// Set the Text.
				nativeAdTitle.setText(nativeAd.getAdvertiserName());
				nativeAdBody.setText(nativeAd.getAdBodyText());
				nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
				// INVISIBLE keeps the button's space in the layout when the ad has no call to
				// action.
				nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
				nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
				sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

				// Collect the Title and CTA button
				List<View> clickableViews = new ArrayList();
				clickableViews.add(nativeAdTitle);
				clickableViews.add(nativeAdCallToAction);
				// Register the ad view for interaction
				nativeAd.registerViewForInteraction(adView, nativeAdMedia);
			}

			@Override
			public void onAdClicked(Ad ad) {
				// Native ad clicked
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				// Native ad impression
			}
		});
		// Request an ad
		nativeAd.loadAd();
	}
	
	private void loadRewardedVideo() {
		if (rewardedVideoAd != null) {
			rewardedVideoAd.loadAd("YOUR_REWARDED_VIDEO_AD_UNIT_ID",
					new AdRequest.Builder().build());
		}
	}
	
	public void showRewardedVideo(ShapeCallbacks.DismissCallback callback) {
		// Stored before anything else so that the reward callbacks find it, whether the ad shows
		// now or after a later load.
		pendingRewardListener = callback;
		if (rewardedVideoAd != null) {
			if (rewardedVideoAd.isLoaded()) {
				rewardedVideoAd.show();
				return;
			}
			// Asks onRewardedVideoAdLoaded to show the video as soon as the pending load
			// completes; if the load fails instead, onRewardedVideoAdFailedToLoad grants the
			// unlock.
			rewardPending = true;
			Toast.makeText(getApplicationContext(), getString(R.string.video_reward_loading), Toast.LENGTH_LONG).show();
			loadRewardedVideo();
			return;
		}
		Toast.makeText(BaseActivity.this, "Please init video rewarded", Toast.LENGTH_LONG).show();
	}
	
	public boolean isAdsDisabled() {
		return false;
	}

	public boolean isVideoRewardDisabled() {
		return false;
	}
	
	public void initDownloadInterstitial() {
		downloadInterstitialAd = new InterstitialAd(this);
		downloadInterstitialAd.setAdUnitId("YOUR_DOWNLOAD_INTERSTITIAL_AD_UNIT_ID");
		downloadInterstitialAd.setAdListener(new AdListener() {
			
			@Override
			public void onAdClosed() {
				// Loads the next ad as soon as one closes, so the button can appear again once
				// that ad is ready.
				loadDownloadInterstitial();

				if (downloadButton != null) {
					downloadButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void onAdLoaded() {
				if (downloadButton != null) {
					downloadButton.setVisibility(View.VISIBLE);
					AppHelpers.rotateView(BaseActivity.this, downloadButton);
				}
			}
		});
		loadDownloadInterstitial();

		if (downloadButton != null) {
			downloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDownloadInterstitial();
				}
			});
		}
	}
	
	public void showDownloadInterstitial() {
		// A tap before an ad has loaded does nothing.
		if (downloadInterstitialAd != null && downloadInterstitialAd.isLoaded()) {
			downloadInterstitialAd.show();
		}
	}

	private void loadDownloadInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		downloadInterstitialAd.loadAd(adRequest);
	}

	protected void initLoadingInterstitial() {
		loadingInterstitialAd = new InterstitialAd(this);
		loadingInterstitialAd.setAdUnitId("YOUR_LOADING_INTERSTITIAL_AD_UNIT_ID");
		loadingInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Reloads after each close so the next loading dialog has an ad ready.
				loadLoadingInterstitial();
			}
		});

		loadLoadingInterstitial();
	}

	/**
	 * Tick task for showLoadingDialog. The first tick runs at once; the second, one second later,
	 * shows the interstitial if it has loaded; the third, at two seconds, stops the timer and
	 * closes the dialog. For example, an ad that finishes loading at 1.5 seconds is never shown by
	 * this dialog.
	 */
	private Runnable interstitialTickTask = new Runnable() {
		public void run() {
			BaseActivity.this.tickCount++;

			// loadingInterstitialAd is dereferenced here, so initAds must have created it before
			// the dialog was opened.
			if (tickCount == 2 && loadingInterstitialAd.isLoaded()) {
				loadingInterstitialAd.show();
			}

			// hide overlay
			if (tickCount == 3) {
				// cancel out timer
				if (loadingTimer != null) {
					loadingTimer.cancel();
				}

				loadingTimer = null;
				tickCount = 0;

				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}
		}
	};

	/**
	 * Does nothing in this class; onRequestPermissionsResult calls it with 3 after either request
	 * is granted.
	 */
	protected void onPermissionGranted(int requestCode) {
	}

	public void onItemSelected(String event, String category, String value) {

	}

	private void loadLoadingInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		loadingInterstitialAd.loadAd(adRequest);
	}

	public void showLoadingDialog(Boolean showPopup) {

		// When the device is offline, neither the dialog nor the timer is created.
		if (!AppHelpers.isOnline(this)) {
			return;
		}

		loadingDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		loadingDialog.setContentView(R.layout.dialog_loading);
		loadingDialog.show();
		// The timer thread must not touch views, so each one-second tick only posts
		// interstitialTickTask to the UI thread.
		loadingTimer = new Timer();
		loadingTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				onLoadingTick();
			}

		}, 0, 1000);
	}

	private void onLoadingTick() {
		runOnUiThread(interstitialTickTask);
	}

	protected boolean hasPermissions(Context context, String... permissions) {
		// Below API 23 permissions are granted at install time, so the check passes; a null
		// context or a null permission array also returns true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}

		return true;
	}

	public void showPermissionRationale(final int requestCode) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// Request code 4 means camera plus storage; any other code is treated as the storage-only
		// request and is re-sent with code 3.
		alertDialog.setMessage(getString(requestCode == 4 ? R.string.access_camera_permissions_msg : R.string.access_media_save_permissions_msg));

		alertDialog.setPositiveButton(getString(R.string.continue_txt), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				if (requestCode == 4) {
					ActivityCompat.requestPermissions(BaseActivity.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 4);
				} else {
					ActivityCompat.requestPermissions(BaseActivity.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
				}
			}
		});

		alertDialog.setNegativeButton(getString(R.string.not_now), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				Toast.makeText(BaseActivity.this, getString(R.string.media_access_denied_msg), Toast.LENGTH_SHORT).show();
			}
		});

		alertDialog.show();
	}
	
	public void showStickerDownloadMore(String text, ArrayList<String> stickers, final ShapeCallbacks.DismissCallback callback) {
		
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.sticker_download_more_layout, null);
		// Each download-more layout must contain a TextView tagged "text" and a button tagged
		// "videoReward"; they are found by tag here and in showRewardOverlay.
		TextView v = (TextView)view.findViewWithTag("text");
		v.setText(text);
		StickerAdapter adapter;
	
		GridView gridView = (GridView)view.findViewById(R.id.gridview);
		int cellSize;
		
		// With null stickers the grid gets no adapter, but the overlay is still shown.
		if (stickers != null) {
			float scale = AppHelpers.getWidthScale(BaseActivity.this);
			gridView.setHorizontalSpacing((int)(6 * scale));
			gridView.setVerticalSpacing((int)(6 * scale));
			
			Resources r = getResources();
			int padding = 40;
			// Five columns across the screen width less 40 pixels. On a screen 1080 pixels wide,
			// each cell is (1080 - 40) / 5 = 208 pixels square.
			cellSize = (r.getDisplayMetrics().widthPixels - padding) / 5;
			adapter = new StickerAdapter(this, stickers, new AbsListView.LayoutParams(cellSize, cellSize), 0, false);
			gridView.setAdapter(adapter);
		}
		
		showRewardOverlay(view, callback);
	}
	
	public void showMessageDownloadMore(String text, ArrayList<String> messages, final ShapeCallbacks.DismissCallback callback) {
		
		LayoutInflater inflater = getLayoutInflater();
		final View messageView = inflater.inflate(R.layout.message_download_more_layout, null);
		TextView v = (TextView)messageView.findViewWithTag("text");
		v.setText(text);
		
		RecyclerView recyclerView = (RecyclerView)messageView.findViewById(R.id.recyclerView);
		
		// The adapter gets each row from getView and fills it through applyText. The row layout
		// also holds a native ad slot, which applyText hides before showing the message.
		FilterAdapter adapter = new FilterAdapter(messages, new ShapeCallbacks.TextViewCallback() {
			
			@Override
			public void applyText(View itemView, String text) {
				// Set the Text.
				itemView.findViewById(R.id.native_ad_container).setVisibility(View.GONE);
				LinearLayout messageItemLayout = (LinearLayout) itemView.findViewById(R.id.message_store_item_linear);
				messageItemLayout.setVisibility(View.VISIBLE);
				TextView storeMessageTextView = (TextView) messageItemLayout.findViewById(R.id.store_messaage_text_view);
				storeMessageTextView.setText(text);
				storeMessageTextView.setTextColor(ContextCompat.getColor(messageView.getContext(), R.color.button_text_color));
				storeMessageTextView.setTypeface(storeMessageTextView.getTypeface(), Typeface.NORMAL);
			}

			@Override
			public View getView() {
				Activity activity = (Activity) messageView.getContext();
				LayoutInflater itemInflater = activity.getLayoutInflater();
				return itemInflater.inflate(R.layout.simple_store_message_item2, null, false);
			}
		});
		
		recyclerView.setAdapter(adapter);
		showRewardOverlay(messageView, callback);
	}
	
	public void showImageDownloadMore(final String text, Object image, final ShapeCallbacks.DismissCallback callback) {

		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.one_image_download_more_layout, null);
		TextView v = (TextView)view.findViewWithTag("text");
		v.setText(text);
		
		ImageView mainImageUnlock = (ImageView)view.findViewById(R.id.main_image_unlock);

		// An Integer is taken as a drawable resource id. Anything else goes to Glide, which shows
		// a spinner while loading and skips its memory cache.
		if (image instanceof Integer) {
			mainImageUnlock.setImageResource((Integer)image);
		} else {
			Glide.with(this).load(image).apply(new RequestOptions().dontAnimate().skipMemoryCache(true)
					.placeholder(R.drawable.loading_spinner)).into(mainImageUnlock);
		}
		showRewardOverlay(view, callback);
	}
	
	private void showRewardOverlay(View view, final ShapeCallbacks.DismissCallback callback) {

		// The overlay is cancelable, so it can be closed without earning a reward. It is kept in
		// mediaDialog so that onRewarded and onKeyDown can close it.
		DialogPlus dialog = DialogPlus.newDialog(this).setContentHolder(new ViewHolder(view)).setCancelable(true)
				.setInAnimation(R.anim.abc_fade_in).setOutAnimation(R.anim.abc_fade_out).setContentBackgroundResource(R.color.image_action_bar)
				.setGravity(Gravity.CENTER).setMargin(0, 10, 0, 10).create();
		
		dialog.show();
		mediaDialog = dialog;
		ImageButton videoReward = (ImageButton)view.findViewWithTag("videoReward");
		
		videoReward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without a network the tap only shows a message, and no reward callback is
				// stored.
				if (!ViewAnimations.isNetworkAvailable(getApplicationContext())) {
					Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
					return;
				}

                showRewardedVideo(callback);
			}
		});

		ViewAnimations.pulseView(this, videoReward);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Counts as granted only when every result is granted. An empty result array, as when the
		// request is interrupted, also counts as granted.
		boolean permissionsGranted = true;
		
		for (int grantResult: grantResults) {
			if (grantResult != PackageManager.PERMISSION_GRANTED) {
				permissionsGranted = false;
			}
		}
		
		switch (requestCode) {
		
		// Both request codes report 3 to onPermissionGranted; other codes are ignored.
		case 3:
		case 4:
			if (permissionsGranted) {
				onPermissionGranted(3);
			} else {
				Toast.makeText(this, getString(R.string.media_access_denied_msg), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	public PrefsEditor getSettings() {
		return settings;
	}

	public void showRewardLoading() {

		if (!AppHelpers.isOnline(this)) {
			return;
		}

		loadingDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		loadingDialog.setContentView(R.layout.dialog_loading);
		loadingDialog.show();
		loadingTimer = new Timer();
		loadingTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				onRewardTick();
			}

		}, 0, 1000);
	}

	private void onRewardTick() {
		runOnUiThread(rewardTickTask);
	}

	/**
	 * Tick task for showRewardLoading. It shows the interstitial on the first tick on which it has
	 * loaded and closes the dialog on that same tick, or closes the dialog once remainingTicks
	 * drops below zero.
	 */
	private Runnable rewardTickTask = new Runnable() {
		public void run() {
			BaseActivity.this.tickCount++;
			BaseActivity.this.remainingTicks--;

			// Like the other tick task, this needs initAds to have created loadingInterstitialAd.
			if (!interstitialShown && loadingInterstitialAd.isLoaded()) {
				loadingInterstitialAd.show();
				interstitialShown = true;
			}

			if (interstitialShown || remainingTicks < 0) {

				// cancel out timer
				if (loadingTimer != null) {
					loadingTimer.cancel();
				}

				loadingTimer = null;
				tickCount = 0;

				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}
		}
	};

	@Override
	public void onRewardedVideoAdLeftApplication() {
	}

	@Override
	public void onRewardedVideoAdOpened() {
	}

	@Override
	public void onRewardedVideoCompleted() {
	}

	@Override
	public void onRewardedVideoStarted() {
	}

	@Override
	public void onRewarded(RewardItem item) {
		// A reward with no waiting callback, such as a second one for the same tap, changes
		// nothing.
		if (pendingRewardListener != null) {
			rewardPending = false;
			pendingRewardListener.dismiss();
			pendingRewardListener = null;

			if (mediaDialog != null && mediaDialog.isShowing()) {
				// Once its content is unlocked, the overlay that offered it is closed as well.
				mediaDialog.dismiss();
				mediaDialog = null;
			}
		}
	}

	@Override
	public void onRewardedVideoAdClosed() {
		// Starts loading the next video as soon as one closes, so a later tap finds it loaded if
		// that load has finished.
		loadRewardedVideo();
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {

		// When an unlock is waiting, a failed load still grants it: the loading dialog shows the
		// interstitial instead, and onRewarded(null) runs the callback. When nothing is waiting,
		// the failure is ignored and no reload is started.
		if (pendingRewardListener != null) {
			rewardPending = false;
			showLoadingDialog(true);
			onRewarded(null);
		}
	}

	@Override
	public void onRewardedVideoAdLoaded() {
		// Shows the video only when a tap is waiting for it; otherwise it stays loaded for the
		// next showRewardedVideo.
		if (rewardPending && rewardedVideoAd != null) {
			rewardedVideoAd.show();
		}

		rewardPending = false;
	}

	public void onResume() {

		// The rewarded ad is resumed and paused along with the activity.
		if (rewardedVideoAd != null) {
			rewardedVideoAd.resume(this);
		}

		super.onResume();
	}

	public void onPause() {

		if (rewardedVideoAd != null) {
			rewardedVideoAd.pause(this);
		}

		super.onPause();
	}

	public void onDestroy() {

	    if (rewardedVideoAd != null) {
	        rewardedVideoAd.destroy(this);
        }
		// A loading dialog still open stops ticking and closes with the activity.
		if (loadingTimer != null) {
			loadingTimer.cancel();
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}

		super.onDestroy();
		// Clears Glide's memory cache after the activity has been destroyed.
		Glide.get(this).clearMemory();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back closes an open overlay and consumes the key. Other back presses go on to super.
			if (mediaDialog != null && mediaDialog.isShowing()) {
				mediaDialog.dismiss();
				mediaDialog = null;
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}
}
