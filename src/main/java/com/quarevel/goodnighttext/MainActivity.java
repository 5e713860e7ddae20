/*
 * Runs the photo editor screen. The intent's PhotoStyle decides which action buttons go on the
 * default toolbar. It also decides how the StickerView background and pieces are filled once the
 * view is laid out. Tool panels are built on first use by ensureToolbarCreated and switched by
 * showToolbar, which keeps one open panel in currentToolbarId and returns to an earlier panel when
 * crop or the message store closes. Picked images come back through onImagesPicked and go where
 * the addingToGrid and addingPhoto flags point, so those flags must be set before openImagePicker
 * is called. Saving first checks that every piece is filled and that storage permission is
 * granted, then runs SaveTask; onSaveFinished passes the file path on to DetailActivity.
 */
package com.quarevel.goodnighttext;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.reward.RewardItem;
import com.quarevel.adapters.ColorPickerAdapter;
import com.quarevel.components.BlurImageView;
import com.quarevel.components.ComboFilter;
import com.quarevel.components.CropImageCtrlView;
import com.quarevel.components.EffectView;
import com.quarevel.components.GridtBackgroundView;
import com.quarevel.components.IconTextSmartTab;
import com.quarevel.components.SelectBackgroundView;
import com.quarevel.components.StickerTabView;
import com.quarevel.editortabs.FontPageFragment;
import com.quarevel.editortabs.GridSettingsFragment;
import com.quarevel.editortabs.MessageStoreFragment;
import com.quarevel.editortabs.StickerSettingFragment;
import com.quarevel.editortabs.StickerStyleFragment;
import com.quarevel.editortabs.TextStyleFragment;
import com.quarevel.network.FileUtils;
import com.quarevel.network.ViewAnimations;
import com.quarevel.puzzle.MessageStore;
import com.quarevel.puzzle.ShapeCallbacks.CompleteCallback;
import com.quarevel.puzzle.ShapeCallbacks.DismissCallback;
import com.quarevel.puzzle.ShapeCallbacks.ImageSaveCallback;
import com.quarevel.puzzle.ShapeCallbacks.ShapeListCallback;
import com.quarevel.puzzle.ShapeCallbacks.StartStopCallback;
import com.quarevel.puzzle.ShapeConfig;
import com.quarevel.puzzle.StickerFolder;
import com.quarevel.puzzle.StickerPack;
import com.quarevel.sticker.ClipSticker;
import com.quarevel.sticker.DrawableSticker;
import com.quarevel.sticker.OutlineSticker;
import com.quarevel.sticker.Sticker;
import com.quarevel.sticker.StickerView;
import com.quarevel.sticker.TextSticker;
import com.quarevel.util.BitmapLoadUtils;
import com.quarevel.util.BitmapUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Uses members not declared here but inherited from MediaActivity, such as settings, mediaDialog,
 * openImagePicker, hasPermissions and the ad and reward helpers like showLoadingDialog and
 * showStickerDownloadMore.
 */
public class MainActivity extends MediaActivity {
	/**
	 * Created with the activity on the main thread, so the runnables it posts
	 * (setupToolbarsForMode after 500 ms, filter preselection after 700 ms) also run on the UI
	 * thread.
	 */
	final Handler uiHandler = new Handler();
	/**
	 * onKeyDown treats two back presses less than 1200 ms apart as an exit and calls exitToHome.
	 */
	private final int exitIntervalMs = 1200;
	private final static String TAG = "MainActivity";
	private StickerView stickerView;
	/**
	 * Colour given to new text stickers. A colour click in the editor replaces it, and the choice
	 * carries over to later openings of the editor.
	 */
	private int textColor;
	/**
	 * Cleared by openTextEditor and set by a colour click, so addTextSticker recolours an edited
	 * sticker only if a colour was picked during this editing session.
	 */
	private boolean textColorPicked;
	/**
	 * Static, but setupToolbarButtons reloads both fontName and defaultText from resources each
	 * time the activity is created.
	 */
	private static String fontName;
	private static String defaultText;
	private long lastBackPressTime;
	/**
	 * Set to the absolute path of the written JPEG by saveCanvasToFile. It is null until then or
	 * after a failure.
	 */
	private String savedPhotoPath = null;
	/**
	 * Sticker the panels act on. Fragments read it through getSelectedSticker, and onToolbarShown
	 * casts it to ClipSticker or OutlineSticker depending on which panel opens.
	 */
	private Sticker selectedSticker;
	/**
	 * Filled only for styles 0, 1, 4 and 6 when the intent has a Folder. The frame, card and
	 * background panels list from it.
	 */
	private ArrayList<StickerPack> frameItems;
	/**
	 * Read from the PhotoStyle extra and defaults to 3. It picks buttons, background loading,
	 * panels and picking sizes all through this class.
	 */
	private int photoStyle;
	/**
	 * From the ExtraSetting extra. In setupToolbarsForMode, 1 opens the blur panel at start, and 2
	 * or 3 opens the filter panel with a preselected filter.
	 */
	private int extraSetting;
	/**
	 * True only after a double tap on a text sticker. addTextSticker then edits the current
	 * sticker instead of creating a new one.
	 */
	private boolean editingExistingText;
	/**
	 * Running counts of added text and image stickers. The loading-dialog roll only starts from
	 * the second addition.
	 */
	private int textAddCount = 0;
	private int imageAddCount = 0;
	/**
	 * Together with addingPhoto, routes the next picked image in applyLoadedBitmap: grid flag adds
	 * a new piece, photo flag adds an OutlineSticker, neither replaces the current sticker's
	 * image. Both are cleared after each pick.
	 */
	private boolean addingToGrid = false;
	private boolean addingPhoto = false;
	/**
	 * Panel that was open when crop opened. Hiding crop restores it as currentToolbarId.
	 */
	private int previousToolbarId;
	/**
	 * Id of the panel treated as open. Back key, root tap and showToolbar all use it to decide
	 * what to close.
	 */
	private int currentToolbarId=R.id.defaultToolbar;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, otherwise the framework
		// rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		// Reads photoStyle from the intent, so it has to run before the style-based roll below.
		setupToolbarButtons();
		initAds();
	
		Random rand = new Random();
		// nextInt(80)==2 matches one value out of 80, so styles 0 and 1 show the reward loading
		// with a 1-in-80 chance, and other styles with a 1-in-60 chance.
		if (photoStyle==0||photoStyle==1) {
			if (rand.nextInt(80) == 2) {
				showRewardLoading();
			}
		} else {
			if (rand.nextInt(60) == 2) {
				showRewardLoading();
			}
		}
		initRewardedVideo();
	}
	
	/**
	 * Buttons appear on the bar in the order addActionButton is called. Tracing style 3: Blur,
	 * Crop, Sticker, Photo, Text, Filter, Effect. Style 4 or 6: Background, Photo, Sticker, Text,
	 * Filter, Effect. Style 1 with a folder: Text, Card, Sticker, Photo, Filter, Effect, Blur,
	 * Crop.
	 */
	private void setupToolbarButtons() {
		textColor = ContextCompat.getColor(this, R.color.button_text_color);
		fontName = getString(R.string.default_font);
		defaultText = getString(R.string.default_edit_text);
		// Defaults to 3 when the extra is absent. That value gets the Blur and Crop buttons and
		// loads the first selected image at screen size.
		photoStyle = getIntent().getIntExtra("PhotoStyle", 3);
		extraSetting=getIntent().getIntExtra("ExtraSetting", 0);
		// getExtras() returns null when the intent carries no extras, so this line and the later
		// SelectedImages reads expect the launching intent to supply extras. Folder itself may be
		// null.
		String folder = getIntent().getExtras().getString("Folder");
		// Change photo
		if (photoStyle==4||photoStyle==6) {
			addActionButton(R.drawable.ic_change_photo, "Background",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showToolbar(R.id.backgroundToolbar, true);
						}
					});		
		}
		// Add Frame
		if (photoStyle==0) {
			addActionButton(R.drawable.ic_filter_frames, "Frame",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showToolbar(R.id.frameToolbar, true);
						}
					});
		}
		// Add Text and Card
		if (photoStyle==1) {
			addActionButton(R.drawable.ic_text_fields, "Text",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							editingExistingText = false;
							// The text editor's content is inflated by buildTextEditor only while
							// its container is empty, so repeated taps reuse one editor.
							if (((ViewGroup) findViewById(R.id.editTextToolbar))
									.getChildCount() == 0) {
								buildTextEditor();
							}
							openTextEditor(defaultText);
						}
					});
			if (folder!=null) {
				addActionButton(R.drawable.ic_card_giftcard, "Card",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showToolbar(R.id.cardToolbar, true);
							}
						});
			}
		}
		
		// Blur
		if (photoStyle==3||photoStyle==5) {
			addActionButton(R.drawable.ic_blur_on, "Blur",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showToolbar(R.id.blurToolbar, true);
						}
					});
			
			addActionButton(R.drawable.ic_crop, "Crop",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The crop panel is shown first so ensureToolbarCreated has added the
							// CropImageCtrlView before it is looked up. The background drawable
							// must be a BitmapDrawable for the cast to succeed. A cropped result
							// replaces the background through fitBackground.
							showToolbar(R.id.cropToolbar, true);
							((CropImageCtrlView) findViewById(R.id.cropToolbar)).setImage(((BitmapDrawable)stickerView.getBackgroundSticker().getDrawable()).getBitmap(), new CompleteCallback() {
								
								@Override
								public void onCompleteWithBitmap(Bitmap bitmap) {
									stickerView.fitBackground(new DrawableSticker(new BitmapDrawable(getResources(), bitmap)));
									stickerView.invalidate();
									showToolbar(R.id.cropToolbar, false);
								}
								
								@Override
								public void onComplete() {
									showToolbar(R.id.cropToolbar, false);
								}
							});
						}
					});
		}
		// Display Grid
		if (photoStyle==2) {
			addActionButton(R.drawable.ic_collage, "Grid",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showToolbar(R.id.gridToolbar, true);
						}
					});
		}
		// Sticker and Photo
		if (photoStyle!=4&&photoStyle!=6) {
			if (photoStyle!=5) {
				addActionButton(R.drawable.ic_insert_emoticon, "Sticker",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showToolbar(R.id.stickerToolbar, true);
							}
						});
			}
			addActionButton(R.drawable.ic_person_pin, "Photo",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Photo button path: addingPhoto makes applyLoadedBitmap add the
							// picked image as a new OutlineSticker and open its panel.
							addingPhoto = true;
							addingToGrid = false;
							openImagePicker(false);
						}
					});
		} else {
			addActionButton(R.drawable.ic_person_pin, "Photo",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							addingPhoto = true;
							addingToGrid = false;
							openImagePicker(false);
						}
					});
			addActionButton(R.drawable.ic_insert_emoticon, "Sticker",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showToolbar(R.id.stickerToolbar, true);
						}
					});
		}
		// Add Text
		if (photoStyle!=1) { 
			addActionButton(R.drawable.ic_text_fields, "Text",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						editingExistingText = false;
						if (((ViewGroup) findViewById(R.id.editTextToolbar))
								.getChildCount() == 0) {
							buildTextEditor();
						}
						openTextEditor(defaultText);
					}
				});
		}
		
		// Filter && Effect
		if (photoStyle!=2&&photoStyle!=0) {
			addActionButton(R.drawable.ic_photo_filter, "Filter",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The filter panel's handler works on the background sticker, so the
							// selection is pointed there before it opens.
							selectedSticker = stickerView.getBackgroundSticker();
							showToolbar(R.id.filterToolbar, true);
						}
					});
		}
		
		// Effect is added for every style, always after the buttons above.
		addActionButton(R.drawable.ic_filter_vintage, "Effect",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showToolbar(R.id.effectToolbar, true);
					}
				});
		
		// Blur
		if (photoStyle==1) {
			addActionButton(R.drawable.ic_blur_on, "Blur",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showToolbar(R.id.blurToolbar, true);
						}
					});
			
			addActionButton(R.drawable.ic_crop, "Crop",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showToolbar(R.id.cropToolbar, true);
							((CropImageCtrlView) findViewById(R.id.cropToolbar)).setImage(((BitmapDrawable)stickerView.getBackgroundSticker().getDrawable()).getBitmap(), new CompleteCallback() {
								
								@Override
								public void onCompleteWithBitmap(Bitmap bitmap) {
									stickerView.fitBackground(new DrawableSticker(new BitmapDrawable(getResources(), bitmap)));
									stickerView.invalidate();
									showToolbar(R.id.cropToolbar, false);
								}
								
								@Override
								public void onComplete() {
									showToolbar(R.id.cropToolbar, false);
								}
							});
						}
					});
		}
			
		if (photoStyle==2) {
			addActionButton(R.drawable.ic_add_photo, "Add",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// In clip mode the picked image becomes an extra grid piece; outside
							// it, the image is added as an OutlineSticker.
							addingToGrid = stickerView.isClipMode();
							addingPhoto = !stickerView.isClipMode();
							openImagePicker(false);
						}
					});
			// Hide the add button once nine pieces are selected
			String[] selectedImages = getIntent().getExtras().getStringArray("SelectedImages");
			int count = selectedImages.length;
			if (count >= 9)
				findViewById(R.id.defaultToolbar).findViewWithTag("Add").setVisibility(View.GONE);
		}
		
		// Frame, card and background lists come from "<Folder>.xml", so frameItems stays null when
		// the folder is missing.
		if (photoStyle==0||photoStyle==1||photoStyle==4||photoStyle==6) {
			if (folder!=null)
				frameItems = StickerPack.loadStickerPacks(this, folder + ".xml");
		}
		// Runs after all buttons exist. initStickerView registers the layout listener that later
		// loads the background.
		setupOpacitySeekBar();
		initStickerView();
		// A tap on the root view closes whichever panel is open. The default toolbar is never
		// hidden this way.
		findViewById(R.id.activity_main)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (currentToolbarId!=R.id.defaultToolbar)
							showToolbar(currentToolbarId, false);
					}
				});
	}
	
	/**
	 * Saves the canvas as a JPEG under "HappySunNightPhoto" in external storage. savedPhotoPath
	 * stays null on failure, and onSaveFinished checks for that.
	 */
	public void saveCanvasToFile() {
		// Try to save photo
		savedPhotoPath = null;
		// mkdir creates only the last directory level. If that fails, createTempFile below throws
		// IOException and savedPhotoPath stays null.
		String root = Environment.getExternalStorageDirectory() + "/HappySunNightPhoto/";
		File dir = new File(root);
		if (!dir.exists()) {
			dir.mkdir();
		}
		try {
			// createTempFile picks a unique name with the CTJ prefix and .jpg suffix, so earlier
			// saves are never overwritten.
			File file = File.createTempFile("CTJ", ".jpg", new File(root));
			if (file != null) {
				stickerView.saveImage(file);
				savedPhotoPath = file.getAbsolutePath();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The add-more asset opens a reward download offering up to 12 more stickers from the
	 * category. Any other URL is decoded with Glide and added as a DrawableSticker.
	 */
	public void loadStickerImage(final String url , final StickerFolder category) {
		onItemSelected("use_sticker", "sticker", FileUtils.lastPathSegment(url));
		if (url.equals("file:///android_asset/Shape/btn_addmore.png")) {
			String message = String.format(getResources().getString(R.string.sticker_download_more), category.folder);
			// The unlocked count is the larger of the saved value and category.count. With saved
			// 0, count 12 and 30 stickers: start 12, offers indexes 12 to 23, and dismiss saves
			// 24.
			final int start = Math.max(settings.getInt("Sticker"+category.folder), category.count);
			showStickerDownloadMore(message, new ArrayList<String>(category.stickers.subList(start,Math.min(start+12, category.stickers.size()))), new DismissCallback() {
				
				@Override
				public void dismiss() {
					// Save the downloaded pack
					int end = Math.min(start+12, category.stickers.size());
					settings.putInt("Sticker" + category.folder, end);
					settings.commit();
					((StickerTabView) findViewById(R.id.stickerToolbar)).refreshTab(category);
					onItemSelected("video_reward", "type", "sticker_more");
				}
			});
		} else {
			// Glide loads asynchronously while skipping its memory cache, and onResourceReady runs
			// later on the main thread.
			Glide.with(this).asBitmap().load(url).apply(new RequestOptions().skipMemoryCache(true))
					.into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap bitmap,
								Transition<? super Bitmap> anim) {
							// The loaded bitmap goes in through addDrawableSticker, which counts
							// additions for the odds there.
							addDrawableSticker(new BitmapDrawable(getResources(), bitmap));
						}
					});
		}
	}
	
	
	/**
	 * On success, opens DetailActivity with the path and finishes this screen, so back from the
	 * detail screen does not return to the editor.
	 */
	public void onSaveFinished() {
		if (savedPhotoPath == null) {
			Toast.makeText(this, "Error when save file", Toast.LENGTH_LONG)
					.show();
			return;
		} else {
			Toast.makeText(this, "saved in " + savedPhotoPath,
					Toast.LENGTH_LONG).show();
			Intent downIntent = new Intent(this, DetailActivity.class);
			downIntent.putExtra("ImagePath", savedPhotoPath);
			startActivity(downIntent);
			finish();
		}
	}
	
	/**
	 * Pass null when calling from code. A non-null view is disabled so a second tap cannot start
	 * another save.
	 */
	public void onSavePhoto(View view) {
		if (!stickerView.allPiecesFilled()) {
			Toast.makeText(this, getString(R.string.no_select_image_for_frame), Toast.LENGTH_LONG).show();
			return;
		}
		// The fill check comes first, so an unfilled piece blocks saving before any permission
		// prompt. Without permission, onPermissionGranted later starts the same SaveTask.
		if (!hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			showPermissionRationale(3);
		} else {
			if (view!=null)
				view.setEnabled(false);
			new SaveTask(this).execute();
		}
	}
	
	private void initStickerView() {
		// Requests a garbage collection before loading full-size bitmaps.
		System.gc();
		// The background loads in a global-layout listener registered below, so the StickerView
		// has its final size when fitBackground runs.
		stickerView = (StickerView) findViewById(R.id.sticker_view);
		// Setting image for background
		stickerView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						Bitmap photo = null;
						// The listener removes itself before doing any work, so the background is
						// loaded once even though layouts happen again later. Below Jelly Bean
						// only the older method name exists.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							stickerView
									.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						} else {
							stickerView
									.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}
						// Non-grid styles start from the first SelectedImages entry.
						if (photoStyle!=2) {
							// Load bitmap with window size
							String path = getIntent().getExtras().getStringArray(
									"SelectedImages")[0];
							Object imagePath = path;
							boolean isLocal = getIntent().getExtras().getBoolean("IS_SELECT_LOCAL");
							// Longest screen side, capped at 1920: 1080x2340 gives 1920 and
							// 720x1280 gives 1280.
							int width = Math.min(Math.max(getResources()
									.getDisplayMetrics().widthPixels, getResources()
									.getDisplayMetrics().heightPixels), 1920);
							int height = width;
							// For styles other than 3 and 5 with a non-local pick, the bounds are
							// fixed at 1920 square. A non-asset path then resolves to a file of
							// that name in the cache directory, or, for style 6, to a fixed asset
							// image.
							if (photoStyle!=3&&photoStyle!=5&&!isLocal) {
								width = 1920;
								height = width;
								// Paths carrying the android_asset prefix are later decoded with
								// decodeAsset after the prefix is stripped. Everything else goes
								// to loadBitmap with the width and height bounds.
								if (!path.contains("file:///android_asset/")) {
									if(photoStyle==6)
										imagePath="file:///android_asset/FreeStyleBg/Large/FreeStyleBg01.png";
									else
										imagePath = new File(getCacheDir(), path);
								}
							}
							// Load photo
							photo = imagePath.toString()
									.contains("file:///android_asset/") ?
									BitmapLoadUtils.decodeAsset(MainActivity.this, imagePath.toString().replace("file:///android_asset/", "")) :
										BitmapLoadUtils.loadBitmap(imagePath, width, height);
							// addBackgroundImage also sets up pieces, the style-6 stickers, the
							// default text and the delayed panel setup, so it must run after the
							// background bitmap exists.
							addBackgroundImage(new BitmapDrawable(getResources(),photo));
						} else { 
							// Grid style starts from a fixed drawable, and its pieces are loaded
							// in addBackgroundImage.
							addBackgroundImage(ContextCompat.getDrawable(MainActivity.this, R.drawable.photogrid_background_1_1));
						}
					}
				});
		// Set listeners
		stickerView.setLocked(false);
		// Constrained mode is switched on for the view. Its exact effect is decided inside
		// StickerView.
		stickerView.setConstrained(true);
		stickerView
				.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
					@Override
					public void onStickerAdded(Sticker sticker) {
						Log.d(TAG, "onStickerAdded");
					}

					@Override
					public void onStickerTouched(Sticker sticker) {
						System.out.println("OnStickerClick");
						// Every touch records the sticker so panels and fragments act on it.
						selectedSticker = sticker;
						// The checks go from ClipSticker through DrawableSticker, so a sticker
						// that matches more than one type opens the panel of the first match.
						// Non-editable clip pieces open nothing.
						if (sticker instanceof ClipSticker) {
							if (((ClipSticker) sticker).editable) {
								showToolbar(R.id.frameActionToolbar, true);	
							}
							
						} else if (sticker instanceof OutlineSticker){
							showToolbar(R.id.userStickerToolbar, true);
						} else if (sticker instanceof TextSticker) {
							showToolbar(R.id.textToolbar, true);
						} else if (sticker instanceof DrawableSticker) {
							showToolbar(R.id.imageToolbar, true);
						}
					}

					@Override
					public void onStickerDeleted(Sticker sticker) {
						Log.d(TAG, "onStickerDeleted");
						// Closes the panel matching the deleted sticker's type, clears the
						// selection, then shows the loading dialog with a 1-in-36 chance.
						if (sticker instanceof TextSticker) {
							showToolbar(R.id.textToolbar, false);
						} else if (sticker instanceof ClipSticker) {
							showToolbar(R.id.frameActionToolbar, false);	
						} else if (sticker instanceof OutlineSticker) {
							showToolbar(R.id.userStickerToolbar, false);
						} else if (sticker instanceof DrawableSticker) {
							showToolbar(R.id.imageToolbar, false);
						}
						selectedSticker = null;
						Random rand = new Random();
						if (rand.nextInt(36) == 2) {
							showLoadingDialog(false);
						}
					}

					@Override
					public void onStickerDragFinished(Sticker sticker) {
						Log.d(TAG, "onStickerDragFinished");
					}
					
					@Override
					public void onStickerZoomFinished(Sticker sticker) {
						Log.d(TAG, "onStickerZoomFinished");
					}

					@Override
					public void onStickerFlipped(Sticker sticker) {
						Log.d(TAG, "onStickerFlipped");
					}

					@Override
					public void onStickerDoubleTapped(Sticker sticker) {
						Log.d(TAG,
								"onDoubleTapped: double tap will be with two click");
						// A text sticker reopens the editor with its text and editing mode on. A
						// clip piece toggles its flipped flag and is laid out again in place.
						if (sticker instanceof TextSticker) {
							editingExistingText = true;
							openTextEditor(((TextSticker) sticker).getText());
						} else if (sticker instanceof ClipSticker) {
							ClipSticker st=(ClipSticker) sticker;
							st.flipped = !st.flipped;
							stickerView.layoutClipSticker(st, false);
						}
							
					}

					@Override
					public void onEmptyAreaTouched() {
						Log.d(TAG, "onBackgroundOnClick");
					}

					@Override
					public void onClipStickerSelected(Sticker sticker) {
						// Both flags cleared means the picked image replaces the touched piece's
						// image in applyLoadedBitmap's last branch.
						addingToGrid = addingPhoto = false;
						openImagePicker(false);
					}
				});

	}
	
	private void addBackgroundImage(Drawable drawable) {
		// Add background drawable
		PointF point = stickerView.fitBackground(new DrawableSticker(drawable));
		// fitBackground returns a point in view coordinates, and the image toolbar's bottom margin
		// is derived from its y value.
		stickerView.invalidate();
		// Example: view height 1600 px, point.y 1200 and 230 dp at density 2 (460 px) give a
		// bottom margin of 1600 - 1200 - 230 = 170 px.
		int size = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 230, getResources()
						.getDisplayMetrics());
		View toolbar = findViewById(R.id.imageToolbar);
		android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) toolbar
				.getLayoutParams();
		params.setMargins(0, 0, 0, (int) (stickerView.getHeight()
				- point.y - size / 2));
		toolbar.requestLayout();

		// Load shape config
		if (photoStyle==2) {
			// Grid layout comes from Grid/<n>/<n>_000.json, where n is the number of selected
			// images, so each count from 1 to 9 needs its own asset.
			String[] selectedImages = getIntent().getExtras().getStringArray("SelectedImages");
			int count = selectedImages.length;
			ArrayList<ShapeConfig> pieces = ShapeConfig.loadConfigs(this, "Grid/" + count + "/" + count + "_000.json");
			stickerView.setPieces(pieces);
			stickerView.enterGridMode();
			// Texture size shrinks with more pieces: 4 images give 1920/3 = 640. A single image
			// keeps 1920, which also avoids dividing by zero.
			int maxTextureSize = 1920;
			if (count > 1) {
				maxTextureSize = 1920/(count-1);
				System.out.println("First Image Size:"+maxTextureSize);
			}
			int photoSize = Math.max(getResources()
					.getDisplayMetrics().widthPixels, getResources()
					.getDisplayMetrics().heightPixels);
			// The larger of texture size and longest screen side wins. With 4 images on a 1920 px
			// screen each piece loads at up to 1920, and 640 only applies on screens smaller than
			// that.
			int loadWidth = Math.max(maxTextureSize, photoSize);
			int loadHeight = loadWidth;
			// Fill in images
			for (int i = 0; i < count; i++) {
				// Piece i receives selectedImages[i], so the configs must have at least as many
				// pieces as images.
				Bitmap photo = BitmapLoadUtils.loadBitmapLimited(selectedImages[i], loadWidth, loadHeight);
				stickerView.replaceClipImage(i, new BitmapDrawable(getResources(),photo));
			}
			stickerView.setPhotoGridDistance(0.05f);
			stickerView.invalidate();
		} else if (photoStyle==0) {
			// The frame is found by matching the first selection against the packs' large names.
			// Without frameItems, or without a match, item is unusable here.
			String name = getIntent().getExtras().getStringArray("SelectedImages")[0];
			// Load grid config
			StickerPack item = StickerPack.findByLargeName(frameItems, name);
			// A pack without configs gets one piece of type 1 spanning points (0,0) to (1,1).
			List<ShapeConfig> pieces = null;
			if (item.configs!=null) {
				pieces=item.configs;
			} else {
				ShapeConfig config=new ShapeConfig();
				config.type=1;
				config.points=Arrays.asList(new PointF(0,0),new PointF(1,1));
				pieces=Arrays.asList(config);
			}
			stickerView.setPieces(pieces);
		} else if (photoStyle==6) {
			// Style 6 turns every selected image into a centred OutlineSticker, limited to the
			// longest screen side, then arranges them all together.
			String[] selectedImages = getIntent().getExtras().getStringArray("SelectedImages");
			int count = selectedImages.length;
			int max = Math.max(getResources()
					.getDisplayMetrics().widthPixels, getResources()
					.getDisplayMetrics().heightPixels);
			for (int i = 0; i < count; i++) {				
				Bitmap loadedBitmap = BitmapLoadUtils.loadBitmapLimited(selectedImages[i], max, max);
				OutlineSticker sticker = new OutlineSticker(new BitmapDrawable(getResources(),loadedBitmap));
				stickerView.addStickerCentered(sticker);
			}
			stickerView.arrangeDecorStickers();
			stickerView.invalidate();
		}
		
		
		// Non-grid styles build their panels and the text editor 500 ms later. Grid style skips
		// this, so its panels are built on first showToolbar and its editor on the first Text tap.
		if (photoStyle!=2) {
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setupToolbarsForMode();
				}
			}, 500);
		}
		
		// Style 1 starts with a centred text sticker showing the default text, in textColor and
		// the default font asset.
		if (photoStyle==1) {
			// Add default text
			TextSticker text = new TextSticker(
					this, Typeface.createFromAsset(getAssets(), fontName));
			text.setText(defaultText);
			text.updateLayout();
			text.setTextColor(textColor);
			text.setAlignment(Layout.Alignment.ALIGN_CENTER);
			stickerView.addStickerCentered(text);
		}
		
		System.out.println("Add background");
	}

	/**
	 * Only a user drag changes opacity, and only on a DrawableSticker. The setProgress call in
	 * onToolbarShown passes fromUser false, so syncing the bar does not write back.
	 */
	private void setupOpacitySeekBar() {
		SeekBar seekBar = (SeekBar) findViewById(R.id.seekBarOpacity);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				System.out.println("Change alpha");
				if (fromUser) {
					if (stickerView.getCurrentSticker() instanceof DrawableSticker) {
						System.out.println("Change alpha 2:" + progress);
						
						stickerView.getCurrentSticker().setAlpha(progress);
						stickerView.invalidate();
					}
				}
			}
		});
	}

	/**
	 * The icon and title arrays pair by index, giving eight tabs. On every page change the
	 * fragment refreshes its controls from the current sticker.
	 */
	private void setupTextToolbar() {
		IconTextSmartTab tab = (IconTextSmartTab) findViewById(R.id.textToolbar);
		Object[] iconsTab = new Object[] { R.drawable.format, R.drawable.font,
				R.drawable.color, R.drawable.ic_text_shadow,
				R.drawable.stroke, R.drawable.spacing , R.drawable.ic_change_photo, R.drawable.ic_border_style };
		String[] titlesTab = new String[] { getString(R.string.text_toolbar_format),
				getString(R.string.text_toolbar_font),
				getString(R.string.text_toolbar_color),
				getString(R.string.text_toolbar_shadow),
				getString(R.string.text_toolbar_stroke),
				getString(R.string.text_toolbar_spacing) ,getString(R.string.background),getString(R.string.border)
		};
		tab.addTabs(iconsTab, titlesTab, TextStyleFragment.class);
		final ViewPager pager = tab.getViewPager();
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				TextStyleFragment.restoreSettingView(pager, position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * The folder's free item count comes from an integer resource named after the folder.
	 * getIdentifier returns 0 when none exists, and getInteger then throws
	 * Resources.NotFoundException.
	 */
	private void setupFrameToolbar() {
		// Select frame
		String folder = getIntent().getExtras().getString("Folder");
		int folderResId = getResources().getIdentifier(folder, "integer",
				getPackageName());
		int folderTotal = getResources().getInteger(folderResId);
		// Allowed count is the larger of the saved unlock count and the free total. With rewards
		// disabled every item is shown.
		int countAllow = Math.max(settings.getInt(folder), folderTotal);
		if (isVideoRewardDisabled())
			countAllow=frameItems.size();
		ArrayList<StickerPack> currentFrameItems = frameItems;
		// When items stay locked, the list is the first countAllow items with the add-more item at
		// both ends. Example: total 10, saved 0, 25 items gives 12 entries: add-more, items 0 to
		// 9, add-more.
		if (countAllow < frameItems.size()) {
			currentFrameItems = new ArrayList<>(frameItems.subList(0, countAllow));
			// Add Add More Button
			StickerPack item = new StickerPack();
			item.thumb = "file:///android_asset/Shape/btn_addmore.png";
			item.large = "file:///android_asset/Shape/btn_addmore.png";
			currentFrameItems.add(item);
			currentFrameItems.add(0, item);
		}
		SelectBackgroundView frameToolbar = (SelectBackgroundView) findViewById(R.id.frameToolbar);
		frameToolbar.showBackgrounds(currentFrameItems, new ShapeListCallback() {
			@Override
			public void onShapesLoaded(Bitmap bitmap, final String url, List<ShapeConfig> config) {
				onItemSelected("use_sticker", "frame", FileUtils.lastPathSegment(url));
				// Add-more offers the next 10 thumbnails from the unlocked count. After dismiss it
				// saves the new end and rebuilds this panel by calling the setup method again.
				if (url.equals("file:///android_asset/Shape/btn_addmore.png")) {
					String message = String.format(getResources().getString(R.string.frame_download_more), getIntent().getExtras().getString("CategoryName"));
					final String folder = getIntent().getExtras().getString("Folder");
					int folderResId = getResources().getIdentifier(folder, "integer",
							getPackageName());
					int folderTotal = getResources().getInteger(folderResId);
					// Example: free total 10, nothing saved, 25 items: offers items 10 to 19, then
					// saves 20, so the rebuilt list holds 20 items plus the two add-more entries.
					final int start = Math.max(settings.getInt(folder),folderTotal);
					showStickerDownloadMore(message, StickerPack.extractThumbs(new ArrayList<>(frameItems.subList(start, Math.min(start+10, frameItems.size())))),new DismissCallback() {
						@Override
						public void dismiss() {
							// Save the downloaded pack
							int end = Math.min(start+10, frameItems.size());
							settings.putInt(folder, end);
							settings.commit();
							setupFrameToolbar();
							onItemSelected("video_reward", "type", "frame_more");
						}
					});
				} else {
					// A frame with its own config replaces the pieces before the new background
					// image is fitted.
					if (config!=null) // Setting new config
						stickerView.setPieces(config);
					
					// Add to display
					replaceBackgroundImage(new BitmapDrawable(getResources(), bitmap));
					// A normal pick shows the loading dialog with a 1-in-136 chance.
					Random rand = new Random();
					if (rand.nextInt(136) == 2) {
						showLoadingDialog(false);
					}
				}
					
			}
		});
		frameToolbar.showCloseButton();
	}
	
	/**
	 * Same locking and add-more scheme as the frame panel, with card wording. A picked card only
	 * replaces the background and never changes pieces.
	 */
	private void setupCardToolbar() {
		String folder = getIntent().getExtras().getString("Folder");
		int folderResId = getResources().getIdentifier(folder, "integer",
				getPackageName());
		int folderTotal = getResources().getInteger(folderResId);
		int countAllow = Math.max(settings.getInt(folder), folderTotal);
		if (isVideoRewardDisabled())
			countAllow=frameItems.size();
		ArrayList<StickerPack> currentFrameItems = frameItems;
		if (countAllow < frameItems.size()) {
			currentFrameItems = new ArrayList<>(frameItems.subList(0, countAllow));
			// Add Add More Button
			StickerPack item = new StickerPack();
			item.thumb = "file:///android_asset/Shape/btn_addmore.png";
			item.large = "file:///android_asset/Shape/btn_addmore.png";
			currentFrameItems.add(item);
			currentFrameItems.add(0,item);
		}
		
		SelectBackgroundView cardToolbar = (SelectBackgroundView) findViewById(R.id.cardToolbar);
		cardToolbar.showBackgrounds(currentFrameItems, new ShapeListCallback() {
			@Override
			public void onShapesLoaded(Bitmap bitmap, final String url, List<ShapeConfig> config) {
				onItemSelected("use_sticker", "card", FileUtils.lastPathSegment(url));
				if (url.equals("file:///android_asset/Shape/btn_addmore.png")) {
					String message = String.format(getResources().getString(R.string.card_download_more), getIntent().getExtras().getString("CategoryName"));
					final String folder = getIntent().getExtras().getString("Folder");
					int folderResId = getResources().getIdentifier(folder, "integer",
							getPackageName());
					int folderTotal = getResources().getInteger(folderResId);
					final int start = Math.max(settings.getInt(folder),folderTotal);
					showStickerDownloadMore(message, StickerPack.extractThumbs(new ArrayList<>(frameItems.subList(start, Math.min(start+10, frameItems.size())))),new DismissCallback() {
						@Override
						public void dismiss() {
							// Save the downloaded pack
							int end = Math.min(start+10, frameItems.size());
							settings.putInt(folder, end);
							settings.commit();
							setupCardToolbar();
							onItemSelected("video_reward", "type", "card_more");
						}
					});
				} else {
					// Add to display
					replaceBackgroundImage(new BitmapDrawable(getResources(), bitmap));
					Random rand = new Random();
					if (rand.nextInt(136) == 2) {
						showLoadingDialog(false);
					}
				}
			}
		});
		cardToolbar.showCloseButton();
	}
	
	/**
	 * Same locking and add-more scheme as the frame panel, used by styles 4 and 6. A pick replaces
	 * the background image.
	 */
	private void setupBackgroundToolbar() {
		String folder = getIntent().getExtras().getString("Folder");
		int folderResId = getResources().getIdentifier(folder, "integer",
				getPackageName());
		int folderTotal = getResources().getInteger(folderResId);
		int countAllow = Math.max(settings.getInt(folder), folderTotal);
		if (isVideoRewardDisabled())
			countAllow=frameItems.size();
		ArrayList<StickerPack> currentFrameItems = frameItems;
		if (countAllow < frameItems.size()) {
			currentFrameItems = new ArrayList<>(frameItems.subList(0, countAllow));
			// Add Add More Button
			StickerPack item = new StickerPack();
			item.thumb = "file:///android_asset/Shape/btn_addmore.png";
			item.large = "file:///android_asset/Shape/btn_addmore.png";
			currentFrameItems.add(item);
			currentFrameItems.add(0,item);
		}
		
		SelectBackgroundView backgroundToolbar = (SelectBackgroundView) findViewById(R.id.backgroundToolbar);
		backgroundToolbar.showBackgrounds(currentFrameItems,  new ShapeListCallback() {
			@Override
			public void onShapesLoaded(Bitmap bitmap, final String url, List<ShapeConfig> config) {
				onItemSelected("use_sticker", "free_style", FileUtils.lastPathSegment(url));
				if (url.equals("file:///android_asset/Shape/btn_addmore.png")) {
					String message = String.format(getResources().getString(R.string.background_download_more), getIntent().getExtras().getString("CategoryName"));
					final String folder = getIntent().getExtras().getString("Folder");
					int folderResId = getResources().getIdentifier(folder, "integer",
							getPackageName());
					int folderTotal = getResources().getInteger(folderResId);
					final int start = Math.max(settings.getInt(folder),folderTotal);
					showStickerDownloadMore(message, StickerPack.extractThumbs(new ArrayList<>(frameItems.subList(start, Math.min(start+10, frameItems.size())))),new DismissCallback() {
						@Override
						public void dismiss() {
							// Save the downloaded pack
							int end = Math.min(start+10, frameItems.size());
							settings.putInt(folder, end);
							settings.commit();
							setupBackgroundToolbar();
							onItemSelected("video_reward", "type", "background_more");
						}
					});
				} else {
					// Add to display
					replaceBackgroundImage(new BitmapDrawable(getResources(), bitmap));
					Random rand = new Random();
					if (rand.nextInt(136) == 2) {
						showLoadingDialog(false);
					}
				}
			}
		});
		backgroundToolbar.showCloseButton();
	}

	/**
	 * The ComboFilter reads preview and thumbnail bitmaps from the background sticker and writes
	 * filtered results back into it through these callbacks.
	 */
	private void setupFilterToolbar() {
		ComboFilter filterToolbar = (ComboFilter) findViewById(R.id.filterToolbar);
		filterToolbar.setHandler(new ImageSaveCallback() {
			@Override
			public void onSave(Bitmap previewBitmap, String filterName) {
				// The first save stores the preview as the filter drawable. Later saves overwrite
				// the displayed drawable, so the first stored version stays the thumbnail source.
				if (stickerView.getBackgroundSticker().getFilterDrawable()==null)
					stickerView.getBackgroundSticker().setFilterDrawable(new BitmapDrawable(getResources(), previewBitmap));
				else
					stickerView.getBackgroundSticker().setDrawable(new BitmapDrawable(getResources(), previewBitmap));
				stickerView.invalidate();
				if (filterName!=null)
					onItemSelected("use_sticker", "filter", filterName);
			}

			@Override
			public void onRefresh() {
				stickerView.getBackgroundSticker().resetFilter();
				stickerView.invalidate();
			}

			// Returns the displayed drawable as a bitmap, so a new filter starts from the current
			// look.
			@Override
			public Bitmap getPreview() {
				return BitmapUtils.toBitmap(stickerView.getBackgroundSticker().getDrawable());
			}

			// Prefers the stored filter drawable, so thumbnails show the state from the first save
			// when one exists.
			@Override
			public Bitmap getThumbnail() {
				Drawable filterDrawable = stickerView.getBackgroundSticker().getFilterDrawable();
				return BitmapUtils.toBitmap(filterDrawable == null ? stickerView
						.getBackgroundSticker().getDrawable()
						: filterDrawable);
			}
		});
		// Closing the panel resets the filter.
		filterToolbar.bindActions(new StartStopCallback() {
			
			@Override
			public void onStop() {
				stickerView.getBackgroundSticker().resetFilter();
			}
			
			@Override
			public void onStart() {
				// Apply keeps the result: the kept unfiltered drawable is dropped, so a later close
				// no longer restores it.
				stickerView.getBackgroundSticker().recycle();
			}
		});
	}
	
	/**
	 * The effect handler only logs the chosen name and shows the loading dialog with a 1-in-136
	 * chance.
	 */
	private void setupEffectToolbar() {
		EffectView effectToolbar = (EffectView) findViewById(R.id.effectToolbar);
		effectToolbar.setHandler(new ShapeListCallback() {
			@Override
			public void onShapesLoaded(Bitmap bitmap, String name, List<ShapeConfig> pieces) {
				onItemSelected("use_sticker", "effect", FileUtils.lastPathSegment(name));
				Random rand = new Random();
				if (rand.nextInt(136) == 2) {
					showLoadingDialog(false);
				}
			}
		});
	}
	
	/**
	 * Five tabs pair icons and titles by index. Page changes update the stroke view for the
	 * selected page.
	 */
	private void setupGridToolbar() {
		IconTextSmartTab tab = (IconTextSmartTab) findViewById(R.id.gridToolbar);
		Object[] iconsTab = new Object[] {R.drawable.ic_collage, R.drawable.ic_aspect_ratio,  R.drawable.format,
				R.drawable.stroke,R.drawable.ic_change_photo};
		String[] titlesTab = new String[] { getString(R.string.grid_layout) ,getString(R.string.ratio),
				getString(R.string.text_toolbar_format), 
				getString(R.string.text_toolbar_stroke),
				getString(R.string.background)
		};
		tab.addTabs(iconsTab, titlesTab, GridSettingsFragment.class);
		final ViewPager pager=tab.getViewPager();
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				GridSettingsFragment.updateStrokeView(pager, position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	/**
	 * Six tabs for OutlineSticker styling, paired by index.
	 */
	private void setupUserStickerToolbar() {
		IconTextSmartTab tab = (IconTextSmartTab) findViewById(R.id.userStickerToolbar);
		Object[] iconsTab = new Object[] { R.drawable.format, 
				R.drawable.ic_shape, R.drawable.ic_border_style , R.drawable.ic_photo_advance_filter, R.drawable.ic_filter_frames ,R.drawable.ic_box_shadow
				};
		String[] titlesTab = new String[] { getString(R.string.text_toolbar_format),getString(R.string.shape) ,getString(R.string.border) ,getString(R.string.Filter),getString(R.string.frame),getString(R.string.text_toolbar_shadow)
		};
		tab.addTabs(iconsTab, titlesTab, StickerStyleFragment.class);
		final ViewPager pager = tab.getViewPager();
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The restore is skipped unless an OutlineSticker is selected, since the fragment
				// needs that type.
				if (selectedSticker instanceof OutlineSticker)
					StickerStyleFragment.restoreSettingView(pager, position, (OutlineSticker) selectedSticker);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	/**
	 * Lists are used here because grid style appends extra tabs.
	 */
	private void setupFrameActionToolbar() {
		IconTextSmartTab tab = (IconTextSmartTab) findViewById(R.id.frameActionToolbar);
		List<Integer> tabsIcon = new ArrayList<>(Arrays.asList(
				R.drawable.format, R.drawable.ic_photo_advance_filter));
		List<String> tabsTitle = new ArrayList<>(Arrays.asList(getString(R.string.text_toolbar_format), getString(R.string.Filter)));
		// Grid style appends shadow and then shape, so the shape tab sits at index 3.
		// onToolbarShown shows or hides that index.
		if (photoStyle==2) {
			tabsIcon.add(R.drawable.ic_box_shadow);
			tabsTitle.add(getString(R.string.text_toolbar_shadow));
			tabsIcon.add(R.drawable.ic_shape);
			tabsTitle.add(getString(R.string.shape));
		}
			
		// The page-change cast below assumes a ClipSticker is selected whenever this panel is in
		// use.
		tab.addTabs(tabsIcon.toArray(), tabsTitle.toArray(new String[tabsTitle.size()]), StickerSettingFragment.class);
		final ViewPager pager = tab.getViewPager();
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				StickerSettingFragment.restorePageState(pager,
						position, (ClipSticker) selectedSticker);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	/**
	 * Builds each panel view once and adds it to maingroup bottom-aligned at full width, then
	 * wires it. Ids already present, such as views in the layout or panels built earlier, return
	 * at once.
	 */
	private void ensureToolbarCreated(int toolbarId) {
		View view = findViewById(toolbarId);
		if (view!=null)
			return;
		
		// Height is wrap_content unless a branch sets a dimension. The tab panels use the large
		// toolbar height and the filter uses the medium one.
		RelativeLayout maingroup = (RelativeLayout) findViewById(R.id.maingroup);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		if (toolbarId==R.id.stickerToolbar) {
			view=new StickerTabView(this);
		} else if (toolbarId==R.id.userStickerToolbar) {
			view=new IconTextSmartTab(this);
			params.height = (int) getResources().getDimension(R.dimen.toolbar_large_height);
		} else if (toolbarId==R.id.gridToolbar) {
			view=new IconTextSmartTab(this);
			params.height = (int) getResources().getDimension(R.dimen.toolbar_large_height);
		} else if (toolbarId==R.id.effectToolbar) {
			view=new EffectView(this);
			view.setBackgroundColor(ContextCompat.getColor(this, R.color.image_action_bar));
		} else if (toolbarId==R.id.textToolbar) {
			view=new IconTextSmartTab(this);
			params.height = (int) getResources().getDimension(R.dimen.toolbar_large_height);
		} else if (toolbarId==R.id.frameToolbar) {
			view=new SelectBackgroundView(this);
			view.setBackgroundColor(ContextCompat.getColor(this, R.color.image_action_bar));
		} else if (toolbarId==R.id.cardToolbar) {
			view=new SelectBackgroundView(this);
			view.setBackgroundColor(ContextCompat.getColor(this, R.color.image_action_bar));
		} else if (toolbarId==R.id.filterToolbar) {
			view=new ComboFilter(this);
			params.height = (int) getResources().getDimension(R.dimen.toolbar_medium_height);
			view.setBackgroundColor(ContextCompat.getColor(this, R.color.image_action_bar));
		} else if (toolbarId==R.id.frameActionToolbar) {
			view=new IconTextSmartTab(this);
			params.height = (int) getResources().getDimension(R.dimen.toolbar_large_height);
		} else if (toolbarId==R.id.cropToolbar) {
			// Crop fills the whole group's height instead of sitting as a bottom bar.
			view=new CropImageCtrlView(this);
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		} 	else if (toolbarId==R.id.blurToolbar) {
			view=new BlurImageView(this);
		}  else if (toolbarId==R.id.backgroundToolbar) {
			view=new SelectBackgroundView(this);
			view.setBackgroundColor(ContextCompat.getColor(this, R.color.image_action_bar));
		}
		
		
		// An id with no matching branch leaves view null, so nothing is added. The setup call
		// below then finds no view.
		if (view!=null) {
			view.setId(toolbarId);
			view.setVisibility(View.INVISIBLE);
			view.setLayoutParams(params);
	
			maingroup.addView(view);
		}
		// Setup runs after addView, because each setup method looks its panel up by id.
		if (toolbarId==R.id.stickerToolbar)
			setupStickerToolbar();
		else if (toolbarId==R.id.userStickerToolbar) {
			setupUserStickerToolbar();
		} else if (toolbarId==R.id.gridToolbar) {
			setupGridToolbar();
		} else if (toolbarId==R.id.effectToolbar) {
			setupEffectToolbar();
		} else if (toolbarId==R.id.textToolbar) {
			setupTextToolbar();
		} else if (toolbarId==R.id.frameToolbar) {
			setupFrameToolbar();
		}  else if (toolbarId==R.id.cardToolbar) {
			setupCardToolbar();
		}  else if (toolbarId==R.id.filterToolbar) {
			setupFilterToolbar();
		}  else if (toolbarId==R.id.frameActionToolbar) {
			setupFrameActionToolbar();
		} else if (toolbarId==R.id.backgroundToolbar) {
			setupBackgroundToolbar();
		}
	}

	/**
	 * Builds the panel if needed, then animates it in or out and keeps currentToolbarId in step,
	 * so callers can pass any panel id directly.
	 */
	public void showToolbar(int toolbarId, boolean visible) {
		ensureToolbarCreated(toolbarId);
		View view = findViewById(toolbarId);
		if (visible) {
			// Opening a panel closes the current one first, unless nothing but the default is
			// open, the same panel is reopened, or the new one is the message store or crop, which
			// sit on top of what is open.
			if (toolbarId!=R.id.defaultToolbar&&currentToolbarId!=R.id.defaultToolbar&&currentToolbarId!=toolbarId&&toolbarId!=R.id.message_store_group&&toolbarId!=R.id.cropToolbar) {
				showToolbar(currentToolbarId, false);
			}
			
			// Crop remembers the panel below it so hiding crop can make that panel current again.
			if (toolbarId==R.id.cropToolbar)
				previousToolbarId=currentToolbarId;
			currentToolbarId = toolbarId;
			int resId = R.anim.slide_in_bottom;
			// Editor, message store, crop and blur fade in; all other panels slide up from the
			// bottom.
			if (toolbarId == R.id.editTextToolbar||toolbarId==R.id.message_store_group||toolbarId==R.id.cropToolbar	||toolbarId==R.id.blurToolbar	) {
				resId = R.anim.abc_fade_in;
			}
			// These tab panels open with their pagers gone, showing only the tab row until a tab
			// is chosen.
			if (toolbarId == R.id.textToolbar || toolbarId == R.id.frameActionToolbar || toolbarId == R.id.userStickerToolbar) {
				((IconTextSmartTab)view).getViewPager().setVisibility(View.GONE);
			}
			ViewAnimations.showWithAnimation(this, view, resId);
			onToolbarShown(toolbarId);
		} else {
			// The image toolbar fades out along with the editor, message store, crop and blur; the
			// rest slide down.
			int resId = R.anim.slide_out_bottom;
			if (toolbarId == R.id.imageToolbar||toolbarId==R.id.editTextToolbar||toolbarId==R.id.message_store_group||toolbarId==R.id.cropToolbar||toolbarId==R.id.blurToolbar) {
				resId = R.anim.abc_fade_out;
			}
			ViewAnimations.hideWithAnimation(this, view, resId);
			// Closing the store makes the editor current again, and closing crop restores the
			// remembered panel. Hiding the default toolbar leaves currentToolbarId as it was.
			if (toolbarId==R.id.message_store_group) {
				currentToolbarId=R.id.editTextToolbar;
			} else if (toolbarId==R.id.cropToolbar) {
				currentToolbarId=previousToolbarId;
			} else if (toolbarId!=R.id.defaultToolbar)
				currentToolbarId = R.id.defaultToolbar;
			
			// Every hide shows the loading dialog with a 1-in-160 chance.
			Random rand = new Random();
			if (rand.nextInt(160) == 2) {
				showLoadingDialog(false);
			}
		}
	}

	/**
	 * Syncs a panel's controls with the current selection each time it opens.
	 */
	private void onToolbarShown(int toolbarId) {
		switch(toolbarId) {
		case R.id.imageToolbar:
			View view = findViewById(R.id.imageToolbar);
			SeekBar seekBar = (SeekBar) view
					.findViewById(R.id.seekBarOpacity);
			// With no current sticker, the bar keeps its previous value.
			if (stickerView.getCurrentSticker()!=null) {
				seekBar.setProgress(stickerView
						.getCurrentSticker().getAlpha());
			}
			break;	
		case R.id.textToolbar:
			IconTextSmartTab tab = (IconTextSmartTab) findViewById(R.id.textToolbar);
			ViewPager pager = tab.getViewPager();
			TextStyleFragment.restoreSettingView(pager,
					pager.getCurrentItem());
			break;
		case R.id.userStickerToolbar:
			tab = (IconTextSmartTab) findViewById(R.id.userStickerToolbar);
			pager = tab.getViewPager();
			StickerStyleFragment.restoreSettingView(pager,
					pager.getCurrentItem(),(OutlineSticker)selectedSticker);
			break;
		case R.id.frameActionToolbar:
			tab = (IconTextSmartTab) findViewById(R.id.frameActionToolbar);
			pager = tab.getViewPager();
			StickerSettingFragment.restorePageState(pager,
					pager.getCurrentItem(), (ClipSticker) selectedSticker);
			// Shape tab at index 3 is shown only for editable pieces. It exists only in grid
			// style, as added in setupFrameActionToolbar.
			if (photoStyle==2) {
				boolean showShapeTab  = ((ClipSticker) selectedSticker).isEditable();
				tab.getTabViews().getTabAt(3).setVisibility(showShapeTab?View.VISIBLE:View.GONE);
			}
			break;
		case R.id.gridToolbar:
			tab = (IconTextSmartTab) findViewById(R.id.gridToolbar);
			pager = tab.getViewPager();
			GridSettingsFragment.updateStrokeView(pager, pager.getCurrentItem());
			break;
		case R.id.blurToolbar:
			// blur effect
			BlurImageView blurToolbar = (BlurImageView) findViewById(R.id.blurToolbar);
			// Blur works on the background bitmap, so the background must be a BitmapDrawable. A
			// result replaces the background and closes the panel.
			blurToolbar.setSourceBitmap(((BitmapDrawable)stickerView.getBackgroundSticker().getDrawable()).getBitmap(),new CompleteCallback() {
				
				@Override
				public void onCompleteWithBitmap(Bitmap bitmap) {
					stickerView.fitBackground(new DrawableSticker(new BitmapDrawable(getResources(), bitmap)));
					stickerView.invalidate();
					showToolbar(R.id.blurToolbar, false);
				}
				
				@Override
				public void onComplete() {
					showToolbar(R.id.blurToolbar, false);
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Creates a new centred text sticker or edits the current one, depending on
	 * editingExistingText.
	 */
	public void addTextSticker(String text, int color) {
		// Add Sticker
		boolean textChanged = false;
		TextSticker textSticker;
		// The edit path casts the current sticker, so it needs a TextSticker to still be current.
		if (editingExistingText) {
			textSticker = (TextSticker) stickerView.getCurrentSticker();
			textChanged = !textSticker.getText().equals(text);
		} else
			textSticker = new TextSticker(this,
					Typeface.createFromAsset(getAssets(), fontName));
		// textChanged was computed from the raw input, before this swap. Editing "Hello" to ""
		// counts as changed and the sticker shows the default text.
		if (text.equals(""))
			text = defaultText;
		selectedSticker = textSticker;
		textSticker.setText(text);
		textSticker.updateLayout();

		// New stickers take the passed colour and centre alignment, open the text panel and count
		// toward the loading roll.
		if (!editingExistingText) {
			textSticker.setTextColor(color);
			textSticker.setAlignment(Layout.Alignment.ALIGN_CENTER);
			stickerView.addStickerCentered(textSticker);
			showToolbar(R.id.textToolbar, true);
			textAddCount++;
			Random rand = new Random();
			// From the second text sticker on, each addition shows the loading dialog with a
			// 1-in-48 chance.
			if (textAddCount >= 2 && rand.nextInt(48) == 2) {
				showLoadingDialog(false);
			}
		} else {
			// An edited sticker keeps its colour unless one was picked after openTextEditor. It is
			// re-centred through centerTextSticker only when its text changed.
			if (textColorPicked) {
				textSticker.setTextColor(color);
				stickerView.invalidate();
			} else {
				if (textChanged)
					stickerView.centerTextSticker(textSticker);
				stickerView.invalidate();
			}
		}
	}

	/**
	 * Wraps the drawable, adds it centred, and from the second image on shows the loading dialog
	 * with a 1-in-48 chance.
	 */
	private void addDrawableSticker(Drawable drawable) {
		DrawableSticker sticker = new DrawableSticker(drawable);
		// Add Sticker
		stickerView.addStickerCentered(sticker);
		imageAddCount++;
		Random rand = new Random();
		if (imageAddCount >= 2 && rand.nextInt(48) == 2) {
			showLoadingDialog(false);
		}
	}

	public void OnFlipHorizontal(View view) {
		stickerView.flipCurrentSticker(1);
	}

	public void OnFlipVertical(View view) {
		stickerView.flipCurrentSticker(2);
	}

	public void OnRotate90(View view) {
		stickerView.rotateCurrentSticker(90.0f);
	}

	public void OnBringToFront(View view) {
		stickerView.bringCurrentToFront();
	}

	/**
	 * Clearing textColorPicked here scopes a colour pick to this editing session.
	 */
	private void openTextEditor(String text) {
		textColorPicked = false;
		LinearLayout textEditor = (LinearLayout) findViewById(R.id.editTextToolbar);
		EditText editText = (EditText) textEditor
				.findViewById(R.id.add_text_edit_text);
		// The default text and invalid text leave the field empty, so the user types fresh instead
		// of deleting the placeholder.
		if (isValidText(text) && !defaultText.equals(text))
			editText.setText(text);
		else
			editText.setText("");
		// A textColor of 0 shows the input in white.
		editText.setTextColor(textColor == 0 ? getResources().getColor(
				R.color.white) : textColor);

		showToolbar(R.id.editTextToolbar, true);

		// Open keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED toggles the keyboard open right after the editor appears.
		imm.toggleSoftInputFromWindow(editText.getApplicationWindowToken(),
				InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * Rejects null, the literal string "null" and blank or whitespace-only text.
	 */
	private boolean isValidText(String text) {
		return text != null && !text.equals("null") && !text.trim().equals("");
	}

	/**
	 * Closes an open font dialog before changing the typeface, and changes only a current
	 * TextSticker.
	 */
	public void setTextTypeface(Typeface font) {
		if (mediaDialog != null && mediaDialog.isShowing()) {
			mediaDialog.dismiss();
			mediaDialog=null;
		}
		if (stickerView.getCurrentSticker() instanceof TextSticker) {
			((TextSticker) stickerView.getCurrentSticker()).setTypeface(font);
			stickerView.invalidate();
		}
	}

	/**
	 * Unlike the seek bar, this applies to any current sticker type.
	 */
	public void setStickerOpacity(int i) {
		if (stickerView.getCurrentSticker() != null){
			stickerView.getCurrentSticker().setAlpha(i);
			stickerView.invalidate();
			Log.i("StickerView", "opacity:"+i);
		}
	}

	/**
	 * Back goes through three stages in order: close the dialog, close a visible non-default
	 * panel, then the double-press exit.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The dialog is dismissed and the field cleared, so the next press moves on to the
			// panels.
			if (mediaDialog != null && mediaDialog.isShowing()) {
				mediaDialog.dismiss();
				mediaDialog=null;
			} else if (findViewById(currentToolbarId).getVisibility() == View.VISIBLE&&currentToolbarId!=R.id.defaultToolbar) { // Cancel the current toolbar
				showToolbar(currentToolbarId, false);
			} else {
				// Example: presses at 1000 ms and 1800 ms are 800 apart, under 1200, so exitToHome
				// runs. Presses at 1000 and 2500 show the toast instead. The time is stored every
				// press, so each press measures from the one before.
				currentToolbarId=R.id.defaultToolbar;
				long thisTime = SystemClock.uptimeMillis();
				if (thisTime - lastBackPressTime < exitIntervalMs) {
					exitToHome();
				} else {
					Toast.makeText(this,
							getString(R.string.press_again_to_exit),
							Toast.LENGTH_SHORT).show();
				}
				lastBackPressTime = thisTime;
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void OnAlignLeft(View view) {
		stickerView.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
	}

	public void OnAlignCenter(View view) {
		stickerView.setTextAlign(Layout.Alignment.ALIGN_CENTER);
	}

	public void OnAlignRight(View view) {
		stickerView.setTextAlign(Layout.Alignment.ALIGN_OPPOSITE);
	}

	public void OnBold(View view) {
		stickerView.setTextStyle(0);
	}

	public void OnUnderline(View view) {
		stickerView.setTextStyle(2);
	}

	public void OnItalic(View view) {
		stickerView.setTextStyle(1);
	}

	public void OnStrikeThrough(View view) {
		stickerView.setTextStyle(3);
	}

	/**
	 * Builds a two-page tabbed font picker in a centred dialog stored in mediaDialog, so back and
	 * the close button can dismiss it.
	 */
	private void showFontDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View fontDialog = inflater.inflate(R.layout.select_font_dlg, null);
		// Each name becomes a tab title, and both tabs use FontPageFragment.
		String[] fonts = new String[] { "Default", "System"};

		com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems pages = new com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems(this);
		for (String font : fonts) {
			pages.add(com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem.of(font, FontPageFragment.class));
		}

		com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter pageAdapter = new com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter(
				getSupportFragmentManager(), pages);
		ViewPager viewPager = (ViewPager) fontDialog
				.findViewById(R.id.viewpagerSelectFont);
		viewPager.setAdapter(pageAdapter);

		SmartTabLayout viewPagerTab = (SmartTabLayout) fontDialog
				.findViewById(R.id.viewpagerSelectFonttab);
		viewPagerTab.setViewPager(viewPager);

		mediaDialog= DialogPlus.newDialog(this).setContentHolder(new ViewHolder(fontDialog))
				.setGravity(Gravity.CENTER).setCancelable(true).setMargin(10, 5, 10, 5)
				.setInAnimation(R.anim.abc_fade_in).setOutAnimation(R.anim.abc_fade_out).create();
		mediaDialog.show();
	}

	public void openFontDialog() {
		showFontDialog();
	}
	
	public void OnCloseDialogFontClick(View view) {
		mediaDialog.dismiss();
		mediaDialog=null;
	}

	/**
	 * Only the first picked path is used. The bounds depend on where the image is going.
	 */
	@Override
	protected void onImagesPicked(String[] filePaths) {
		Bitmap bitmap;
		int defaultSize = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
		int maxWidth = defaultSize;
		int maxHeight = defaultSize;
		// A new photo sticker loads at the longest screen side. Style 0 frame images match the
		// background sticker's size.
		if (addingPhoto) {
			int photoSize = Math.max(getResources()
					.getDisplayMetrics().widthPixels, getResources()
					.getDisplayMetrics().heightPixels);
			maxWidth = photoSize;
			maxHeight = photoSize;
			System.out.println("load bitmap 2:"+maxWidth+","+maxHeight);
		} else if (photoStyle==0) {
			// Image frame
			maxWidth = stickerView.getBackgroundSticker().getWidth();
			maxHeight = stickerView.getBackgroundSticker().getHeight();
			System.out.println("load bitmap 2:"+maxWidth+","+maxHeight);
		} else if (photoStyle==2) {
			// Grid example: 5 pieces give 1920/4 = 480, and a 1920 px screen raises both bounds to
			// 1920. The count is taken before a new piece is added.
			int maxTextureSize = 1920;
			if (stickerView.getClipStickerCount() > 1) {
				maxTextureSize = 1920/(stickerView.getClipStickerCount()-1);
			}
			
			int photoSize = Math.max(getResources()
					.getDisplayMetrics().widthPixels, getResources()
					.getDisplayMetrics().heightPixels);
			maxWidth = Math.max(maxTextureSize, photoSize);
			maxHeight = Math.max(maxTextureSize, photoSize);
		}  
		// loadBitmapLimited keeps the bitmap within these bounds. The log line below reads the
		// bitmap's size, so a null result would fail there.
		bitmap = BitmapLoadUtils.loadBitmapLimited(filePaths[0],	maxWidth, maxHeight);
		
		
		System.out.println("load bitmap:"+bitmap.getWidth()+","+bitmap.getHeight()+"***max:"+maxWidth+","+maxHeight);
		applyLoadedBitmap(bitmap);
	}

	/**
	 * Uses the flags set before the picker opened and clears them at the end, so every pick is
	 * routed once.
	 */
	private void applyLoadedBitmap(Bitmap bitmap) {
		if (addingToGrid) {
			// A grid add loads the layout for one more piece and resets the view with it before
			// the new image goes into the last slot. Example: 3 pieces load Grid/4/4_000.json.
			int totalPieces = stickerView.getClipStickerCount() + 1;
			ArrayList<ShapeConfig> pieces = ShapeConfig.loadConfigs(this, "Grid/" + totalPieces + "/" + totalPieces + "_000.json");
			stickerView.setPieces(pieces); // reset the sticker view
			if (totalPieces == 9)
				findViewById(R.id.defaultToolbar).findViewWithTag("Add").setVisibility(View.GONE);
			// The new last piece is selected and its panel opened so it can be styled at once.
			stickerView.setLastFrameImage(new BitmapDrawable(getResources(), bitmap));
			selectedSticker = stickerView.getCurrentSticker();
			showToolbar(R.id.frameActionToolbar, true);
			
			
			Random rand = new Random();
			if (rand.nextInt(160) == 2) {
				showLoadingDialog(false);
			}
		} else if (addingPhoto) {
			// Add decor element
			OutlineSticker photoSticker = new OutlineSticker(new BitmapDrawable(
					getResources(), bitmap));
			// A new photo is centred, selected and opened in the OutlineSticker panel.
			stickerView.addStickerCentered(photoSticker);
			selectedSticker = photoSticker;
			// show Outline toolbar
			showToolbar(R.id.userStickerToolbar, true);
			
			
			Random rand = new Random();
			if (rand.nextInt(144) == 2) {
				showLoadingDialog(false);
			}
		} else {
			// Add frame image
			selectedSticker = stickerView.getCurrentSticker();
			// A clip piece gets the image through setCurrentFrameImage. Any other current sticker
			// has its drawable replaced. Either way a sticker must be current.
			if (stickerView.getCurrentSticker() instanceof ClipSticker) {
				stickerView.setCurrentFrameImage(new BitmapDrawable(	getResources(), bitmap));
				showToolbar(R.id.frameActionToolbar,true);
			} else {
				stickerView.getCurrentSticker().replaceDrawable(new BitmapDrawable(getResources(), bitmap));
				showToolbar(R.id.userStickerToolbar, true);
			}
			
			Random rand = new Random();
			if (rand.nextInt(160) == 2) {
				showLoadingDialog(false);
			}
		}
		stickerView.invalidate();
		// The grid background tab is refreshed after the piece count changes.
		if (addingToGrid)
			refreshGridBackgroundView();
		// Both flags are reset, so a later pick from a sticker touch defaults to replacing the
		// current sticker.
		addingToGrid = addingPhoto = false;
	}
	
	/**
	 * After removal the grid reloads the layout for the remaining count. Example: 4 pieces drop to
	 * 3 and Grid/3/3_000.json is loaded.
	 */
	public void removeSelectedPiece() {
		stickerView.removeCurrentSticker();
		int totalPieces = stickerView.getClipStickerCount();
		ArrayList<ShapeConfig> pieces = ShapeConfig.loadConfigs(this, "Grid/" + totalPieces + "/" + totalPieces + "_000.json");
		stickerView.setPieces(pieces); // reset the sticker view
		stickerView.invalidate();
		showToolbar(R.id.frameActionToolbar, false);
		refreshGridBackgroundView();
	}
	
	/**
	 * The grid panel may not have been built yet, and its background page may not be attached.
	 * Both cases are skipped.
	 */
	private void refreshGridBackgroundView() {
		IconTextSmartTab tab = (IconTextSmartTab) findViewById(R.id.gridToolbar);
		if (tab!=null) {
			ViewPager pager = tab.getViewPager();
			GridtBackgroundView bgView = (GridtBackgroundView) pager
					.findViewById(R.id.gridBackgroundViewId);
			if (bgView!=null)
				bgView.loadGrid();
		}
	}

	/**
	 * Starts the save for any request code. showPermissionRationale(3) in onSavePhoto is the only
	 * request made here.
	 */
	@Override
	protected void onPermissionGranted(int requestCode) {
		new SaveTask(this).execute();
	}
	
	/**
	 * Shows a non-cancelable centred dialog that offers cancel, discard or save before leaving the
	 * editor.
	 */
	public void OnBackClick(View view) {
		final View dlgView = getLayoutInflater().inflate(
				R.layout.ask_save_dlg, null);
		final ViewHolder dialogContent = new ViewHolder(dlgView);
		LinearLayout nativeAdContainer = (LinearLayout) dlgView.findViewById(R.id.native_ad_container);
		ViewGroup.LayoutParams layoutParams = nativeAdContainer.getLayoutParams();
		// The ad container takes a third of the screen height.
		layoutParams.height = getResources().getDisplayMetrics().heightPixels/3;
		showNativeAd(nativeAdContainer, R.layout.facebook_native,null);
		mediaDialog = DialogPlus.newDialog(this)
				.setContentHolder(dialogContent).setCancelable(false).setInAnimation(R.anim.abc_fade_in)
				.setOutAnimation(R.anim.abc_fade_out).setContentBackgroundResource(R.color.image_action_bar)
				.setGravity(Gravity.CENTER)
				.setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
					@Override
					public void onClick(DialogPlus dlg,
							View v) {
						// Cancel closes the dialog. Discard leaves through exitToHome without
						// saving. Save runs onSavePhoto with no button to disable.
						if (v.getId() == R.id.dlg_cancel) {
							dlg.dismiss();
							dlg.onBackPressed(dlg);
						} else if (v.getId() == R.id.dlg_discard) {
							exitToHome();
						} else if (v.getId() == R.id.dlg_save) {
							onSavePhoto(null);
						}
					}
				}).create();
		mediaDialog.show();
	}
	
	/**
	 * Reads PhotoStyle from the intent again, hiding the field of the same name. Styles 2 to 6, or
	 * no folder with a non-local pick, go home. Any other case returns to photo selection with the
	 * same folder, style and category name.
	 */
	private void exitToHome() {
		Intent upIntent = null;
		int photoStyle=getIntent().getIntExtra("PhotoStyle", 3);
		boolean selectLocalImages = getIntent().getBooleanExtra("IS_SELECT_LOCAL",false);
		if (photoStyle == 3 || photoStyle == 5 || photoStyle==2 || photoStyle==4||photoStyle==6 || (getIntent().getStringExtra("Folder")==null&&!selectLocalImages)) {
			upIntent = new Intent(this, HomeActivity.class);
			upIntent.putExtra("GoHome", true);
		} else {
			upIntent = new Intent(this, SelectPhotoActivity.class);
			upIntent.putExtra("Folder", getIntent().getStringExtra("Folder"));
			upIntent.putExtra("CategoryName", getIntent().getStringExtra("CategoryName"));
			upIntent.putExtra("PhotoStyle", photoStyle);
		}
		upIntent.putExtra("PhotoStyle", photoStyle);
		
		startActivity(upIntent);
		finish();
	}

	public StickerView getStickerView() {
		return stickerView;
	}

	/**
	 * Same fit and toolbar placement as addBackgroundImage, but with a 250 dp offset and no piece,
	 * sticker or panel setup.
	 */
	public void replaceBackgroundImage(Drawable drawable) {
		PointF point = stickerView.fitBackground(new DrawableSticker(
				drawable));
		stickerView.invalidate();
		// Example: view height 1600, point.y 1100, 250 dp at density 2 (500 px) gives a bottom
		// margin of 1600 - 1100 - 250 = 250 px.
		int size = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 250, getResources()
						.getDisplayMetrics());
		View toolbar = findViewById(R.id.imageToolbar);
		android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) toolbar
				.getLayoutParams();
		params.setMargins(0, 0, 0, (int) (stickerView.getHeight()
				- point.y - size / 2));
		toolbar.requestLayout();
	}

	/**
	 * Inflates the text editor and message store into editTextToolbar. The Text button builds it
	 * only while that container is empty.
	 */
	public void buildTextEditor() {
		ArrayList<Integer> colorList = ViewAnimations.loadColors(this,
				R.array.basic_color_list);

		LinearLayout addTextPopupToolbar = (LinearLayout) findViewById(R.id.editTextToolbar);
		LayoutInflater layoutInflater = getLayoutInflater();
		View addTextPopupWindowRootView = layoutInflater.inflate(
				R.layout.add_text_popup_window, null, false);
		final EditText addTextEditText = (EditText) addTextPopupWindowRootView
				.findViewById(R.id.add_text_edit_text);
		TextView addTextDoneTv = (TextView) addTextPopupWindowRootView
				.findViewById(R.id.add_text_done_tv);
		TextView addTextCloseTv = (TextView) addTextPopupWindowRootView
				.findViewById(R.id.add_text_close_tv);
		RecyclerView addTextColorPickerRecyclerView = (RecyclerView) addTextPopupWindowRootView
				.findViewById(R.id.add_text_color_picker_recycler_view);

		addTextColorPickerRecyclerView.setLayoutManager(new LinearLayoutManager(
				this, LinearLayoutManager.HORIZONTAL, false));
		addTextColorPickerRecyclerView.setHasFixedSize(true);
		ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(this, colorList);
		// A colour click tints the input, becomes the colour for future text, and marks this
		// session as picked.
		colorPickerAdapter.setOnColorClickListener(
				new ColorPickerAdapter.OnColorClickListener() {
					@Override
					public void onColorClick(int colorCode) {
						addTextEditText.setTextColor(colorCode);
						
						textColor = colorCode;
						textColorPicked = true;
					}
				});
		addTextColorPickerRecyclerView.setAdapter(colorPickerAdapter);
		// Done passes the typed text to addTextSticker, hides the keyboard, then closes the
		// editor.
		addTextDoneTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addTextSticker(addTextEditText.getText().toString(), textColor);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				showToolbar(R.id.editTextToolbar, false);
			}
		});

		addTextCloseTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// hide keyboard
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				showToolbar(R.id.editTextToolbar, false);
			}
		});
		// The store link hides the keyboard and opens the message store on top of the editor.
		TextView storeTextView = (TextView) addTextPopupWindowRootView.findViewById(R.id.add_text_store);
		storeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("Select Store");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				showToolbar(R.id.message_store_group, true);
			}
		});
		// Added before the store tabs are filled, so the tab views are attached when their
		// handlers run.
		addTextPopupToolbar.addView(addTextPopupWindowRootView);
		
		
		
		// Each store's unlocked count is the larger of its saved value and its built-in number.
		final ArrayList<MessageStore> stores = MessageStore.loadMessageStores(this);
		final IconTextSmartTab storeTab = (IconTextSmartTab) addTextPopupWindowRootView.findViewById(R.id.message_store_tab);
		storeTab.inflateLayout(this, R.layout.tab_text_layout);
		String[] tabTitles = MessageStore.extractTitles(stores);
		// Locks a store only when it has no unlocked messages and both ads and rewards are
		// enabled. The callback array is created only if at least one store is locked.
		final boolean[] disabledFlags = new boolean[tabTitles.length];
		DismissCallback[] callbacks = null;
		for (int i=0;i<tabTitles.length;i++) {
			// Locked stores need a reward before they open
			int count = Math.max(settings.getInt("MessageStore"+stores.get(i).title), stores.get(i).number);
			if (count==0 && !isAdsDisabled() && !isVideoRewardDisabled()) {
				if (callbacks==null)
					callbacks = new DismissCallback[tabTitles.length];
				disabledFlags[i] = true;
				final int position = i;
				callbacks[i] = new DismissCallback() {
					@Override
					public void dismiss() {
						String message = String.format(getResources().getString(R.string.message_unlock), stores.get(position).title);
						// Unlocking offers up to the first 25 messages. On dismiss it hides the
						// lock icon, clears the flag, saves 25 and rebinds that store's list.
						ArrayList<String> downloads = new ArrayList<>(stores.get(position).messages.subList(0,Math.min(stores.get(position).messages.size(), 25)));
						showMessageDownloadMore(message, downloads, new DismissCallback() {
							@Override
							public void dismiss() {
								// Remove the lock icon here
								View tabView = storeTab.getTabViews().getTabAt(position);
								View lockView = tabView.findViewById(R.id.image_lock);
								lockView.setVisibility(View.GONE);
								disabledFlags[position] = false;
								settings.putInt("MessageStore"+stores.get(position).title, 25);
								settings.commit();
								
								// Refresh text list
								View storeLayoutView = storeTab.getViewPager().getChildAt(position);
								MessageStoreFragment.bindMessageStoreList(storeLayoutView,stores.get(position));
							}
						});
					}
				};
			}
		}
		// Handlers are set only when some store is locked. nextViewPagerId gives this pager its
		// own id.
		if (callbacks!=null)
			storeTab.setTabHandlers(disabledFlags, callbacks);
		storeTab.addTabsWithId(null, tabTitles, MessageStoreFragment.class, getSupportFragmentManager(), storeTab.nextViewPagerId());
		// The pager's tag holds the store list so handleStoreText can find a store's page index.
		storeTab.getViewPager().setTag(stores);
		
		addTextPopupWindowRootView.findViewById(R.id.close_store).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showToolbar(R.id.message_store_group, false);
			}
		});
	}
	
	/**
	 * The sentinel row opens a download of the next 20 messages. Any other text fills the editor
	 * field and closes the store.
	 */
	public void handleStoreText(String text, final MessageStore store) {
		if (text.equals("Click here to download more ...")) {
			final int start = Math.max(settings.getInt("MessageStore"+store.title), store.number);
			// Example: number 20, nothing saved, 50 messages: start 20, offers messages 20 to 39,
			// and dismiss saves 40.
			ArrayList<String> downloads = new ArrayList<>(store.messages.subList(start,Math.min(start+20, store.messages.size())));
			showMessageDownloadMore(String.format(getResources().getString(R.string.message_download_more), store.title),downloads , new DismissCallback() {
				@Override
				public void dismiss() {
					// Save the downloaded pack
					int end = Math.min(start+20, store.messages.size());
					settings.putInt("MessageStore" + store.title, end);
					settings.commit();
					// Refresh text list
					IconTextSmartTab storeTab = (IconTextSmartTab) findViewById(R.id.message_store_tab);
					// The page index comes from the list stored in the pager's tag in
					// buildTextEditor.
					ArrayList<MessageStore> stores = (ArrayList<MessageStore>) storeTab.getViewPager().getTag();
					View storeLayoutView = storeTab.getViewPager().getChildAt(stores.indexOf(store));
					MessageStoreFragment.bindMessageStoreList(storeLayoutView,store);
				}
			});
			return;
		}
		
		// Closing the store makes the editor current again, as set in showToolbar.
		EditText addTextEditText = (EditText) findViewById(R.id.add_text_edit_text);
		addTextEditText.setText(text);
		showToolbar(R.id.message_store_group, false);
	}
	
	/**
	 * Inflates one button into the first child row of the default toolbar. The title doubles as
	 * the view's tag for findViewWithTag lookups.
	 */
	private void addActionButton(int resId,String title, View.OnClickListener listener) {
		LinearLayout buttonRow = (LinearLayout) ((ViewGroup)findViewById(R.id.defaultToolbar)).getChildAt(0);
		View buttonItem = getLayoutInflater().inflate(
				R.layout.button_text_view, buttonRow, false);
		buttonItem.setTag(title);
		buttonItem.setOnClickListener(listener);
		ImageView iv = (ImageView) buttonItem
				.findViewById(R.id.button_image_id);
		iv.setBackgroundResource(resId);
		TextView text = (TextView) buttonItem.findViewById(R.id.button_text_id);
		text.setText(title);
		// add it to bottom action bot
		buttonRow.addView(buttonItem);
	}
	
	public Sticker getSelectedSticker() {
		return selectedSticker;
	}

	/**
	 * Builds the panels a style needs ahead of time, then opens a starting panel chosen by the
	 * intent, and finally builds the text editor.
	 */
	private void setupToolbarsForMode() {
		List<Integer> toolbarIds = new ArrayList<>(Arrays.asList(R.id.stickerToolbar,R.id.userStickerToolbar,R.id.effectToolbar,R.id.textToolbar,R.id.filterToolbar));
		// Styles 4 and 6 put the background panel first and open it at start.
		if (photoStyle==4||photoStyle==6) { 
			toolbarIds.add(0, R.id.backgroundToolbar);
		} else if (photoStyle==0) {
			toolbarIds.add(R.id.frameToolbar);
		} else if (photoStyle==1) {
			String folderName = getIntent().getExtras().getString("Folder");
			if (folderName!=null && !folderName.equals(""))
				toolbarIds.add(R.id.cardToolbar);
		} else if (photoStyle==2) {
			toolbarIds.add(R.id.gridToolbar);
		}
		// Crop is built for every style, and blur only for styles 3, 5 and 1.
		if (photoStyle==3||photoStyle==5||photoStyle==1)
			toolbarIds.add(R.id.blurToolbar);
		
		if (photoStyle==0||photoStyle==2)
			toolbarIds.add(R.id.frameActionToolbar);
		toolbarIds.add(R.id.cropToolbar);
		boolean isDisplayBackground = getIntent().getBooleanExtra("IS_DISPLAY_BACKGROUND", false);
		// Starting panels are made visible directly, without animation or closing the others. Of
		// several, the last one in list order ends up as currentToolbarId.
		for (int toolbarId:toolbarIds) {
			ensureToolbarCreated(toolbarId);
			if (toolbarId==R.id.backgroundToolbar) {
				if (photoStyle==4||photoStyle==6) { 
					currentToolbarId = toolbarId;
					findViewById(toolbarId).setVisibility(View.VISIBLE);
				}
			} else if (toolbarId==R.id.blurToolbar) {
				// Runs onToolbarShown as well, so blur gets its source bitmap even though
				// showToolbar is bypassed.
				if (extraSetting==1) {
					currentToolbarId = toolbarId;
					findViewById(toolbarId).setVisibility(View.VISIBLE);
					onToolbarShown(toolbarId);
				}
			} else if (toolbarId==R.id.filterToolbar) {
				if (extraSetting==2||extraSetting==3) {
					currentToolbarId = toolbarId;
					findViewById(toolbarId).setVisibility(View.VISIBLE);
					onToolbarShown(toolbarId);
					
					// The filter index is chosen 700 ms after the panel opens, 4 for setting 2 and
					// 23 for setting 3.
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							ComboFilter filterToolbar = (ComboFilter) findViewById(R.id.filterToolbar);
							if (extraSetting==2)
								filterToolbar.selectFilter(4);
							else 
								filterToolbar.selectFilter(23);
						}
					}, 700);
				}
			} else if (toolbarId==R.id.cardToolbar) {
				// The card panel opens at start only when IS_DISPLAY_BACKGROUND is true.
				if (isDisplayBackground) {
					currentToolbarId = toolbarId;
					findViewById(toolbarId).setVisibility(View.VISIBLE);
				}
			}
		}
		// Builds the editor content here for non-grid styles.
		buildTextEditor();
		stickerView.invalidate();
	}
	/**
	 * Closes any open dialog before the parent handles the reward.
	 */
	@Override
	public void onRewarded(RewardItem reward) {
		if (mediaDialog != null && mediaDialog.isShowing()) {
			mediaDialog.dismiss();
			mediaDialog=null;
		}
		super.onRewarded(reward);
		
	}
	
	/**
	 * A dialog is closed only while a reward is pending, then the parent handles the failure.
	 */
	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
		if (pendingRewardListener != null) { // If reward Ad, make sure the dialog is hidden
			if (mediaDialog != null && mediaDialog.isShowing()) {
				mediaDialog.dismiss();
				mediaDialog=null;
			}
		}
		super.onRewardedVideoAdFailedToLoad(errorCode);
	}
	
	/**
	 * Below Jelly Bean the fullscreen flag is set again. Later versions re-hide the system UI now
	 * and on every visibility change.
	 */
	@SuppressLint("NewApi") 
	@SuppressWarnings("deprecation") 
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);

	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	        getWindow().setFlags(
	                WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    } else {
	    	hideSystemUi();
	        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
	            @Override
	            public void onSystemUiVisibilityChange(int visibility) {
	            	hideSystemUi();
	            }
	        });
	    }
	}
	
	/**
	 * Immersive sticky lets swiped-in system bars hide again on their own, keeping the canvas full
	 * screen.
	 */
	@SuppressWarnings("deprecation")
	private void hideSystemUi() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
	
	/**
	 * Focus changes do not cover every return to the screen, so the system UI is hidden again on
	 * each resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		hideSystemUi();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	private void setupStickerToolbar() {
	}
}
