/*
 * Shows a photo in a zoomable view and lets the user place sticker views over it, then saves the
 * combined result as a JPEG. The photo comes from the gallery URI held in Utils, or else from the
 * camera temp file. Sticker images are bundled assets followed by files from a local folder, and
 * both are shown in a grid through Universal Image Loader. A tap on the grid inflates a
 * SingleFingerView into flEditor, adds it to the static viewsList and makes it the target of the
 * opacity seekbar. Save captures flEditor, trims transparent borders, writes the file, tells the
 * media scanner and opens the share screen. A new background goes from camera or gallery through
 * CropImageActivity2, and onActivityResult reloads it when that screen returns.
 */
package com.braveto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.braveto.bitmapUtils.BitmapCompression;
import com.braveto.bitmapUtils.Utils;
import com.braveto.stickers.HsItem;
import com.braveto.stickers.SingleFingerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class EditorActivity extends Activity implements OnClickListener, OnItemClickListener
{
	String Tag = EditorActivity.class.getSimpleName();
	
	TextView textViewTitle;
	Typeface typefaceTitle;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult;
	 * RESULT_FROM_STICKER is also used with setResult as this screen's own result code.
	 */
	public static final int RESULT_FROM_CAMERA = 1;
	public static final int RESULT_FROM_GALLERY = 2;
	public static final int RESULT_FROM_STICKER = 4;
	public static final int RESULT_FROM_BACK_GRID = 7;
	public static final int BACK_FROM_ACTIVITY = 98;

	/**
	 * Read as the new background when the crop screen returns while Utils.selectedImageUri2 is
	 * null.
	 */
	File mFileTemp2;
	Uri mImageUri;
	/**
	 * The camera writes its picture here through EXTRA_OUTPUT, and onCreate reads it when
	 * Utils.selectedImageUri is null.
	 */
	File mFileTemp;
	Uri selectedImageUri;
	Uri selectedImageUri2;
	FrameLayout flEditor;
	TouchImageView ivPhotoImages;
	
	ImageView btnback;

	ImageView btnSave;
	ImageView btnOpacity;
	ImageView btnCrown;
	ImageView btnGallery;
	LinearLayout ll_container;
	String applicationName;
	File mGalleryFolder;
	
	private ImageLoader imageLoader;
	GridView gv;
	ImageAdapter adapter;
	DisplayMetrics Dm;
	/**
	 * croppedImage is the background shown in ivPhotoImages; croppedEditImage holds a replacement
	 * while it is decoded, then becomes croppedImage.
	 */
	Bitmap croppedImage, croppedEditImage;

	private Uri mImageSavedUri;
	String[] folders, names, StickerFolder;	
	/**
	 * Index in viewsList of the sticker added last.
	 */
	public static int selectedPos;
	
	String FOLDER_NAME;
	String folderName;
	String pathsign;
	Uri screenshotUri;
	
	RelativeLayout llseekbar,frme;
	ZoomControls ZoomControls;
	TouchImageView CustomZoomView;
	SeekBar Opacity_seekBar;
	ImageButton ib_seekbar_Close;

	/**
	 * The sticker added last; the opacity seekbar changes only this view.
	 */
	public static SingleFingerView sfv;
	int h, w;
	File file;
	
	public ImageView mPushView, mPushDelete;
	FrameLayout.LayoutParams params;
	/**
	 * Static, so it outlives a single screen until onDestroy clears it; each view's tag is the
	 * list size at the moment it was added, which is its index.
	 */
	public static ArrayList<SingleFingerView> viewsList = new ArrayList<SingleFingerView>();
	String path;
	int pos = 0;
	Matrix matrix = new Matrix();
	/**
	 * bmp holds the sticker bitmap last decoded from the grid; selectedImg holds the last captured
	 * and trimmed frame.
	 */
	public static Bitmap selectedImg, bmp;
	
	LinearLayout Include_LL_Seekbar;
	Animation Anim;
	/**
	 * Grid data: asset stickers first, then local sticker files, in that order, which onItemClick
	 * relies on.
	 */
	ArrayList<HsItem> list1 = new ArrayList<HsItem>();
	int BitWidth, BitHeight, BitWidth2, BitHeight2;
	DisplayImageOptions optsFull;
	DisplayImageOptions optsThumb;
	int width;
	Button btnEditSticker, btnEditGallery, btnEditStickerOpacity, btnShare;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor_activity);
		Log.d(Tag, "Name Of Tag is : "+Tag);

		// Keeps the screen awake while editing; onStop clears the flag and onRestart sets it
		// again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(Dm);
		// Screen size in pixels, used as the decode bound for the background and as the size of
		// the sticker layout params.
		h = Dm.heightPixels;
		w = Dm.widthPixels;
		
		typefaceTitle = Typeface.createFromAsset(this.getApplicationContext()
				.getAssets(), Utils.appFontTitle);	
		
		applicationName = getResources().getString(R.string.app_name);
		mGalleryFolder = createFolders();
		

		// Both temp files use the same rule, external storage root when mounted and the app files
		// dir otherwise, so the camera output path and the later read agree.
		String state2 = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state2))
		{
			mFileTemp2 = new File(Environment.getExternalStorageDirectory(),
					"temp2.jpg");
		} else
		{
			mFileTemp2 = new File(getFilesDir(),
					"temp2.jpg");
		}
		
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			mFileTemp = new File(Environment.getExternalStorageDirectory(),
					"temp.jpg");
		} else
		{
			mFileTemp = new File(getFilesDir(), "temp.jpg");
		}
		
		// A non-null Utils.selectedImageUri means the photo was picked from the gallery; otherwise
		// it is read from the camera temp file.
		if (Utils.selectedImageUri != null)
		{
			selectedImageUri = Utils.selectedImageUri;
			try
			{
				croppedImage = BitmapCompression.getCorrectlyOrientedImage(
						getApplicationContext(), selectedImageUri, h);

				BitWidth = croppedImage.getWidth();
				BitHeight = croppedImage.getHeight();
				Log.d(Tag, "bit width" + BitWidth);
				Log.d(Tag, "bit height" + BitHeight);
				croppedImage = Bitmap.createScaledBitmap(croppedImage, BitWidth, BitHeight,
						false);

				// The copy gives a mutable ARGB_8888 bitmap of the same width and height.
				croppedImage = croppedImage.copy(Bitmap.Config.ARGB_8888, true);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);

			} catch (IOException ex)
			{
				// On failure croppedImage stays null, and FIND_VIEW_BY_ID hands that null to the
				// image view.
				ex.printStackTrace();
			}

		} else
		{
			// Decoded with the screen height and width as bounds, then rotated from the file's
			// orientation data.
			croppedImage = BitmapCompression.decodeFile(mFileTemp, h, w);

			croppedImage = BitmapCompression.adjustImageOrientation(mFileTemp,
					croppedImage);

			BitWidth = croppedImage.getWidth();
			BitHeight = croppedImage.getHeight();
			
			croppedImage = Bitmap.createScaledBitmap(croppedImage, BitWidth, BitHeight,
					false);

			croppedImage = croppedImage.copy(Bitmap.Config.ARGB_8888, true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}


		try
		{
			StickerFolder = getAssets().list("stickers");

		} catch (IOException e)
		{
		}

		// Runs after croppedImage is set, since view binding shows it at once.
		FIND_VIEW_BY_ID();
	}// onCreate


	private void FIND_VIEW_BY_ID()
	{

		// Binds views and listeners, builds the sticker list from assets and local files, starts
		// the image loader and opens the sticker tab.
		ll_container = (LinearLayout) findViewById(R.id.ll_container);
		flEditor = (FrameLayout) findViewById(R.id.flEditor);
		ivPhotoImages = (TouchImageView) findViewById(R.id.ZoomableImageView);
		ivPhotoImages.setImageBitmap(croppedImage);
		Log.d(Tag, "ivPhotoImages width" + ivPhotoImages.getWidth());
		Log.d(Tag, "ivPhotoImages height" + ivPhotoImages.getHeight());
		
		btnSave = (ImageView) findViewById(R.id.btnOk);
		btnSave.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				
				// Each sticker's push view is hidden before the frame is captured, so the capture
				// shows the stickers without it.
				for (int i = 0; i < viewsList.size(); i++)
				{
					viewsList.get(i).hidePushView();
					sfv.hidePushView();			
				}

				// saveImage() sets file, and the extra below reads its path, so the save must run
				// first. A failed save keeps the editor open.
				if (!saveImage())
				{
					Toast.makeText(getApplicationContext(), "Unable to save the image",
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The share screen gets the absolute path of the saved JPEG under the key
				// "ImagePath".
				Intent nv = new Intent(getApplicationContext(), ShareImageFromAdapterActivity.class);
				nv.putExtra("ImagePath", file.getAbsolutePath());
				startActivity(nv);
				EditorActivity.this.finish();
				
			}
		});

		btnback = (ImageView) findViewById(R.id.imageViewBack);	
		btnback.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				// Returns to MainActivity with the activities above it cleared; createnew is shown
				// only when MainActivity.imgList is empty.
				Intent newIntent = new Intent(EditorActivity.this, MainActivity.class);
				newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				if(MainActivity.imgList.size() == 0) {
					MainActivity.createnew.setVisibility(View.VISIBLE);
				} else {
					MainActivity.createnew.setVisibility(View.GONE);
				}
				
				startActivity(newIntent);
				
				if(MainActivity.imgList.size() == 0) {
					MainActivity.createnew.setVisibility(View.VISIBLE);
				} else {
					MainActivity.createnew.setVisibility(View.GONE);
				}
	            EditorActivity.this.finish();
				
			}
		});
		

		// The crown and opacity buttons switch between the sticker grid (frme) and the opacity
		// seekbar (llseekbar).
		btnCrown = (ImageView)findViewById(R.id.btnCrown);
		btnCrown.setOnClickListener(this);
		
		btnOpacity = (ImageView)findViewById(R.id.btnOpacity);
		btnOpacity.setOnClickListener(this);
		
		btnGallery = (ImageView)findViewById(R.id.btnGallery);
		btnGallery.setOnClickListener(this);
		
		// Screen-sized, centered frame layout params.
		params = new FrameLayout.LayoutParams(w,
				h);
		params.leftMargin = 0;
		params.topMargin = 0;
		params.gravity = Gravity.CENTER;
	
        llseekbar = (RelativeLayout)findViewById(R.id.skbar);
		frme = (RelativeLayout)findViewById(R.id.frme);
		Opacity_seekBar = (SeekBar)findViewById(R.id.seekBar1);
		// Progress is set before the max, but the default max is already 100, so 70 holds.
		Opacity_seekBar.setProgress(70);
		Opacity_seekBar.setMax(100);
		Opacity_seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
        {			
			@Override
			public void onStopTrackingTouch(SeekBar arg0)
			{
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0)
			{
				
			}
			
			@Override
			public void onProgressChanged(SeekBar arg0, int progress, boolean arg2)
			{
				// With no sticker placed yet, nothing changes; progress 0..100 maps to alpha 0..1,
				// so 70 gives 0.7, and the raw progress is stored in Utils.StickerOpaProgsVal.
				if(sfv!=null)
				{
					float value = (float)progress/100;
					sfv.setStickerAlpha(value);
					Utils.StickerOpaProgsVal = progress;
				}
			}
		});
		
		try
		{
			// Only the first subfolder of assets/stickers feeds the grid.
			folders = getAssets().list("stickers");

		} catch (IOException e1)
		{
		}
		
		// Name of the local sticker subfolder under the app files dir.
		folderName = "turbans";
		
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		textViewTitle.setTypeface(typefaceTitle);
		
		list1.clear();
		names = getNames("stickers" + "/" + folders[0]);

		for (String path : names)
		{
			
			list1.add(new HsItem("assets://" + path, true));

		}
			
		File root = new File(getFilesDir()+ "/Stickers" +"/"+ folderName);
		// Created when missing, so listFiles lists a real directory and the loop below sees an
		// empty array rather than nothing.
		if (!root.exists())
		{
			root.mkdirs();
		}

		File[] localList = root.listFiles();

		for (File path : localList)
		{
			list1.add(new HsItem("file://" + path.getAbsolutePath(), true));
		}		
		// The loader singleton must be initialised before the adapter asks it to display anything.
		initImageLoader();
		imageLoader = ImageLoader.getInstance();
		gv = (GridView) findViewById(R.id.horizontal_gridView);
		adapter = new ImageAdapter(this);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(this);
		// Starts on the sticker grid tab.
		OpenSticker();

		
	}// End of FIND_VIEW_BY_ID()


	@Override
	public void onClick(View v)
	{
		// Handles the three buttons that were given this activity as listener.
		switch (v.getId())
		{
		
		case R.id.btnGallery:
			selectPipPhoto();
			break;			
		case R.id.btnCrown:
			btnOpacity.setImageResource(R.drawable.opacity_unpress);
			btnCrown.setImageResource(R.drawable.turban_press);
			// An empty result intent with RESULT_FROM_STICKER is what the caller receives if this
			// screen finishes.
			Intent it = new Intent();
			setResult(RESULT_FROM_STICKER, it);
			llseekbar.setVisibility(View.GONE);
			frme.setVisibility(View.VISIBLE);
			break;
			
		case R.id.btnOpacity:
            llseekbar.setVisibility(View.VISIBLE);
			frme.setVisibility(View.GONE);
			btnOpacity.setImageResource(R.drawable.opacity_press);
			btnCrown.setImageResource(R.drawable.turban_unpress);
			break;
		default:
			break;
		}		
	}// End of onClick()
	

	/**
	 * Returns a folder named after the app under external storage, falling back to the storage
	 * root when it cannot be created; both branches of the SDK check pick the same base directory.
	 */
	private File createFolders()
	{
		File baseDir;
		if (android.os.Build.VERSION.SDK_INT < 8)
		{
			baseDir = Environment.getExternalStorageDirectory();
		} else
		{
			baseDir = Environment.getExternalStorageDirectory();
		}

		File aviaryFolder;
		if (baseDir == null)
		{
			aviaryFolder = Environment.getExternalStorageDirectory();
		} else
		{
			aviaryFolder = new File(baseDir, applicationName);
			if (!aviaryFolder.exists() && !aviaryFolder.mkdirs())
				aviaryFolder = Environment.getExternalStorageDirectory();
		}

		return aviaryFolder;
	}


	/**
	 * Renders flEditor, the background and every sticker in it, through its drawing cache;
	 * postInvalidate only queues a redraw, and the capture itself comes from buildDrawingCache.
	 */
	public Bitmap getFrameBitmap()
	{	
		flEditor.postInvalidate();
		flEditor.setDrawingCacheEnabled(true);
		flEditor.buildDrawingCache();
		Bitmap bm = Bitmap.createBitmap(flEditor.getDrawingCache());
		flEditor.destroyDrawingCache();		
		return bm;
	}

	/**
	 * Crops away fully transparent borders by scanning columns from the left and right and rows
	 * from the top and bottom for the first pixel that is not Color.TRANSPARENT. For a 100x80
	 * bitmap whose visible pixels span columns 10..89 and rows 5..74, the result starts at (10, 5)
	 * and is 80 wide and 70 high, the size being largeX - smallX + 1 and largeY - smallY + 1.
	 * smallX and smallY start at -1, so a visible first column or row is found at index 0.
	 */
	public static Bitmap TrimBitmap(Bitmap bmp)
	{
		int imgHeight = bmp.getHeight();
		int imgWidth = bmp.getWidth();

		int smallX = -1;
		int largeX = 0;
		int smallY = -1;
		int largeY = 0;

		// BEGIN CROP FROM LEFT

		for (int x = 0; x < imgWidth && smallX == -1; x++)
		{
			for (int y = 0; y < imgHeight; y++)
			{
				// Color.TRANSPARENT is 0, so a pixel counts as empty only when every channel is
				// zero; alpha 0 with any colour bits set still counts as visible.
				if (bmp.getPixel(x, y) != Color.TRANSPARENT)
				{
					smallX = x;
					break;
				}
			}
		}

		// END CROP FROM LEFT

		// BEGIN CROP FROM RIGHT

		for (int x = imgWidth - 1; x >= 0 && largeX == 0; x--)
		{
			// largeX starts at 0 and is the loop's stop test, so if the rightmost visible column
			// is column 0 the scan runs to the end and leaves it 0, giving a width of 1.
			for (int y = 0; y < imgHeight; y++)
			{
				if (bmp.getPixel(x, y) != Color.TRANSPARENT)
				{
					largeX = x;
					break;
				}
			}
		}

		// END CROP FROM RIGHT

		// BEGIN CROP FROM TOP

		for (int y = 0; y < imgHeight && smallY == -1; y++)
		{
			for (int x = 0; x < imgWidth; x++)
			{
				if (bmp.getPixel(x, y) != Color.TRANSPARENT)
				{
					smallY = y;
					break;
				}
			}
		}

		// END CROP FROM TOP

		// BEGIN CROP FROM BOTTOM

		for (int y = imgHeight - 1; y >= 0 && largeY == 0; y--)
		{
			// largeY works like largeX; if no pixel is visible at all, smallX and smallY stay -1,
			// createBitmap throws, and saveImage catches that as a failed save.
			for (int x = 0; x < imgWidth; x++)
			{
				if (bmp.getPixel(x, y) != Color.TRANSPARENT)
				{
					largeY = y;
					break;
				}
			}
		}

		// END CROP FROM BOTTOM

		return Bitmap.createBitmap(bmp, smallX, smallY, largeX - smallX + 1, largeY
				- smallY + 1);

	}


	/**
	 * Returns true only when capture, trim, write and both media notices succeed; file is assigned
	 * before anything can fail, so it names the target path even on failure.
	 */
	private boolean saveImage()
	{
		boolean isSave = false;
		path = getOutPutPath();
		file = new File(path);
		// A file already at that path is deleted, so the write starts from an empty file.
		if (file.exists())
		{
			file.delete();
		}
		try
		{
			selectedImg = getFrameBitmap();

			mImageSavedUri = Uri.parse("file://" + file.getPath());

			// Trimmed before the file is opened, so a failed trim leaves no open stream.
			selectedImg = TrimBitmap(selectedImg);
			FileOutputStream fos = new FileOutputStream(file);
			selectedImg.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			// The file is announced twice, once through MediaScannerConnection and once through
			// the broadcast in refreshGallery.
			MediaScannerConnection.scanFile(this,
					new String[] { file.getAbsolutePath() },
					new String[] { "image/jpg" }, null);

			refreshGallery(file);

			isSave = true;
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return isSave;
	}


	private void refreshGallery(File file)
	{
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(file);
		mediaScanIntent.setData(contentUri);
		sendBroadcast(mediaScanIntent);
	}


	/**
	 * Builds a path such as <storage>/<app name>/IPLSnap_<millis>.jpg in the folder createFolders
	 * makes; the millisecond time gives a new name on each save made at a different millisecond.
	 */
	public String getOutPutPath()
	{
		return Environment.getExternalStorageDirectory() + "/" + applicationName + "/" + "IPLSnap_" + System.currentTimeMillis()+ ".jpg";
	}


	/**
	 * Options are matched by their label text, so the labels in the array and the strings compared
	 * below must stay the same.
	 */
	private void selectPipPhoto()
	{
		final CharSequence[] options = { "Capture Photo",
				"Choose from Gallery", "Cancel" };
		AlertDialog.Builder builder = new AlertDialog.Builder(
				EditorActivity.this);
		builder.setTitle("Select Image From...!");
		builder.setItems(options, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int item)
			{
				if (options[item].equals("Capture Photo"))
				{
					try
					{
					Thread.sleep(500);
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
					}
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					
					// The camera writes to mFileTemp, which onCreate reads when no gallery URI is
					// set.
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(mFileTemp));
					startActivityForResult(intent, RESULT_FROM_CAMERA);
				} else if (options[item].equals("Choose from Gallery"))
				{
					// The picked image's URI comes back in onActivityResult under
					// RESULT_FROM_GALLERY.
					Intent it_gallary = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					it_gallary.setType("image/*");	
			
					startActivityForResult(it_gallary, RESULT_FROM_GALLERY);
					Log.d(Tag, "RESULT_FROM_GALLERY");
				} else if (options[item].equals("Cancel"))
				{
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}


	/**
	 * Scales by the larger of the two ratios so the source covers the target, then centres it; the
	 * part outside the target is cut off. For 200x100 into 100x100, xScale 0.5 and yScale 1 give
	 * scale 1, left -50, so the middle 100 columns are kept.
	 */
	public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth)
	{
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();

		float xScale = (float) newWidth / sourceWidth;
		float yScale = (float) newHeight / sourceHeight;
		float scale = Math.max(xScale, yScale);

		// Now get the size of the source bitmap when scaled
		float scaledWidth = scale * sourceWidth;
		float scaledHeight = scale * sourceHeight;

		// Let's find out the upper left coordinates if the scaled bitmap
		// should be centered in the new size give by the parameters
		float left = (newWidth - scaledWidth) / 2;
		float top = (newHeight - scaledHeight) / 2;

		// The target rectangle for the new, scaled version of the source bitmap
		RectF targetRect = new RectF(left, top, left + scaledWidth, top
				+ scaledHeight);

		// Finally, we create a new bitmap of the specified size and draw our
		// new,
		// scaled bitmap onto it.
		Bitmap dest = Bitmap.createBitmap(newWidth, newHeight,
				source.getConfig());
		Canvas canvas = new Canvas(dest);
		canvas.drawBitmap(source, null, targetRect, null);

		return dest;
	}


	/**
	 * Lists an asset folder and prefixes each entry with it, so "a.png" in "stickers/x" becomes
	 * "stickers/x/a.png".
	 */
	private String[] getNames(String stringExtra)
	{
		String[] names = null;
		try
		{
			names = getAssets().list(stringExtra);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		for (int i = 0; i < names.length; i++)
		{
			names[i] = stringExtra + "/" + names[i];
		}

		return names;
	}


	
	/**
	 * Grid adapter over list1 with square cells a quarter of the screen width minus 14, so 1080
	 * pixels gives 256.
	 */
	private class ImageAdapter extends BaseAdapter
	{
		private LayoutInflater inflater = null;
		public Activity activity;
		int width;

		public ImageAdapter(Activity a)
		{
			activity = a;		
			inflater = LayoutInflater.from(activity);
			inflater = activity.getLayoutInflater();
			
			DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
			int screen_width = displayMetrics.widthPixels;	
			width = screen_width/4 - 14;	
			
		}

		@Override
		public int getCount()
		{
			return list1.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list1.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		public class ViewHolder
		{
			ImageView iv;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// New cells are inflated and sized once; recycled cells reuse the holder stored in
			// their tag.
			if (convertView == null)
			{
				
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.sub_sticker_img_raw,
						null);
							
				convertView.setLayoutParams(new GridView.LayoutParams(width, width));
			
				holder.iv = ((ImageView) convertView.findViewById(R.id.ivpip_tiny));
				holder.iv.setScaleType(ScaleType.CENTER_INSIDE);
				
				convertView.setTag(holder);
			}
			else
			{
				
				holder = (ViewHolder) convertView.getTag();				
			}

			HsItem item = list1.get(position);
			// optsFull loads without scaling and optsThumb scales exactly to the view.
			if (item.isAvailable)
			{
				imageLoader.displayImage(item.path, holder.iv, optsFull);
			}
			else
			{
				imageLoader.displayImage(item.path, holder.iv, optsThumb);
			}

			return convertView;
		}
	}// ImageAdapter


	private void initImageLoader()
	{

		// ARGB_4444 stores two bytes per pixel against four for ARGB_8888, and the weak memory
		// cache lets the garbage collector drop cached bitmaps.
		optsFull = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.imageScaleType(ImageScaleType.NONE).showImageOnLoading(0)
				.bitmapConfig(Bitmap.Config.ARGB_4444).build();
		
		optsThumb = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_4444).build();

		final ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(optsThumb).memoryCache(
				new WeakMemoryCache());

		final ImageLoaderConfiguration config = builder.build();
		ImageLoader.getInstance().init(config);

	}// initImageLoader()

	
	/**
	 * Adds the tapped sticker to the photo as a new SingleFingerView and switches to the opacity
	 * tab, so the seekbar acts on it.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3)
	{
		
			HsItem item = list1.get(position);
			
			pos = position;
			adapter.notifyDataSetChanged();
			
			if(item.isAvailable == true)
			{	
				try
				{
					// names holds only the asset stickers, and they come first in list1, so
					// position indexes names directly for those items. Positions past the end of
					// names are the local files.
					bmp = position < names.length ? BitmapFactory
							.decodeStream(getAssets().open(names[position]))
							: BitmapFactory.decodeFile(item.path.replace("file://", ""));
																
					LayoutInflater inflater = LayoutInflater.from(this);
					llseekbar.setVisibility(View.VISIBLE);
					frme.setVisibility(View.GONE);
					btnOpacity.setImageResource(R.drawable.opacity_press);
					btnCrown.setImageResource(R.drawable.turban_unpress);
					// Inflating with flEditor as root attaches the layout and returns flEditor, so
					// its last child is the newly added sticker.
					FrameLayout frame = (FrameLayout) inflater.inflate(
							R.layout.raw_image_sticker, flEditor);
					sfv = (SingleFingerView) frame.getChildAt(frame
							.getChildCount() - 1);
					sfv.setTag(viewsList.size());
					viewsList.add(sfv);
					selectedPos = (viewsList.size() - 1);
					Log.e("sticker", "" + selectedPos);
					sfv.setDrawable(new BitmapDrawable(bmp));
					// New stickers start at Utils.StickerOpacity, not at the seekbar's current
					// position.
					sfv.setStickerAlpha(Utils.StickerOpacity);
					
					// Every sticker's push view is hidden, then only the new sticker's is shown.
					for (int i = 0; i < viewsList.size(); i++)
					{
						viewsList.get(i).hidePushView();
					}

					if (sfv != null)
					{
						sfv.hidePushView();			
					}

					sfv.showPushView();
				
					Log.e(Tag,"" +pos);
				} catch (Exception e)
				{
					// A sticker that cannot be read is decoded once more from its path
					bmp = BitmapFactory.decodeFile(item.path.replace(
							"file://", ""));
				}
				
				setResult(RESULT_OK);
			}	
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK results are handled; a cancelled camera, gallery or crop screen leaves
		// the editor unchanged.
		if (resultCode == RESULT_OK)
		{
			LayoutInflater inflater;
			FrameLayout frame;
			switch (requestCode)
			{				
			case RESULT_FROM_CAMERA:
				// Clearing the gallery URIs marks this image as coming from the camera file for
				// later reads.
				Utils.selectedImageUri = null;
				Utils.selectedImageUri2 = null;
				Intent newIntent1 = new Intent(getApplicationContext(),CropImageActivity2.class);
				newIntent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The crop screen is opened with isFromMain2 set and returns under
				// BACK_FROM_ACTIVITY.
				newIntent1.putExtra("isFromMain2", true);
				startActivityForResult(newIntent1, BACK_FROM_ACTIVITY);
				Log.d(Tag, "BACK_FROM_ACTIVITY");
				break;
				
			case RESULT_FROM_GALLERY:
				// The picked URI is stored here and in Utils.selectedImageUri2, which the
				// BACK_FROM_ACTIVITY case checks to choose its source.
				selectedImageUri2 = data.getData();
				Utils.selectedImageUri2 = selectedImageUri2;
				Intent intent2 = new Intent(getApplicationContext(),
						CropImageActivity2.class);
				intent2.putExtra("isFromMain2", true);
				startActivityForResult(intent2, BACK_FROM_ACTIVITY);
				Log.d(Tag, "BACK_FROM_ACTIVITY");
				break;

			case RESULT_FROM_STICKER:
				// Adds a sticker view from bmp the same way onItemClick does.
				inflater = LayoutInflater.from(EditorActivity.this);
				frame = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, flEditor);
				sfv = (SingleFingerView) frame.getChildAt(frame.getChildCount() - 1);
				sfv.setTag(viewsList.size());
				viewsList.add(sfv);
				selectedPos = (viewsList.size() - 1);
				
				if (requestCode == RESULT_FROM_STICKER)
				{
					sfv.setDrawable(new BitmapDrawable(bmp));
					sfv.setStickerAlpha(Utils.StickerOpacity);
				} else
				{
					bmp = null;
				}

				for (int i = 0; i < viewsList.size(); i++)
				{

					viewsList.get(i).hidePushView();
				}

				if (sfv != null)
				{
					sfv.hidePushView();					
				}

				sfv.showPushView();
								
				btnCrown.setBackgroundResource(R.drawable.turban_unpress);
				break;

			// Loads the new background from Utils.selectedImageUri2 when set, otherwise from
			// mFileTemp2, and replaces croppedImage with it.
			case BACK_FROM_ACTIVITY:
				Log.d(Tag, "In BACK_FROM_ACTIVITY Yes*****");
				
					if(Utils.selectedImageUri2!= null)
					{
						Log.d(Tag, "Utils.selectedImageUri2 "+Utils.selectedImageUri2);
						selectedImageUri2 = Utils.selectedImageUri2;
						Log.d(Tag, "selectedImageUri2 "+selectedImageUri2);
						try 
						{
							croppedEditImage = BitmapCompression.getCorrectlyOrientedImage(getApplicationContext(), selectedImageUri2, h);
							BitWidth2 = croppedEditImage.getWidth();
							BitHeight2 = croppedEditImage.getHeight();
							croppedEditImage = Bitmap.createScaledBitmap(croppedEditImage, BitWidth2, BitHeight2, false);
							croppedEditImage = croppedEditImage.copy(Bitmap.Config.ARGB_8888, true);
							ByteArrayOutputStream out2 = new ByteArrayOutputStream();
							croppedEditImage.compress(Bitmap.CompressFormat.JPEG, 100, out2);							
							croppedImage = croppedEditImage;
							Log.d(Tag, "croppedEditImage "+croppedEditImage);
							ivPhotoImages.setImageBitmap(null);
							ivPhotoImages.setImageBitmap(croppedImage);		
						}
						catch (Exception e)
						{
							// If the URI cannot be decoded, the current background stays and a
							// toast is shown.
							Toast.makeText(getApplicationContext(), "Unable to load the image",
									Toast.LENGTH_SHORT).show();
						}
										
						break;
					}
					else
					{
						croppedEditImage = BitmapCompression.decodeFile(mFileTemp2, h, w);
						croppedEditImage = BitmapCompression.adjustImageOrientation(mFileTemp2, croppedEditImage);
						BitWidth2 = croppedEditImage.getWidth();
						BitHeight2 = croppedEditImage.getHeight();
						croppedEditImage = Bitmap.createScaledBitmap(croppedEditImage, BitWidth2, BitHeight2, false);
						croppedEditImage = croppedEditImage.copy(Bitmap.Config.ARGB_8888, true);
						ByteArrayOutputStream out2 = new ByteArrayOutputStream();
						croppedEditImage.compress(Bitmap.CompressFormat.JPEG, 100, out2);											
						croppedImage = croppedEditImage;
						ivPhotoImages.setImageBitmap(croppedImage);	
						break;
					}
				
			default:
				break;
			}
		}
	}// onActivityResult


	@Override
	public void onBackPressed()
	{
		// Same as the back button: returns to MainActivity with createnew shown only when imgList
		// is empty.
		Intent newIntent = new Intent(EditorActivity.this, MainActivity.class);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if(MainActivity.imgList.size() == 0) {
			MainActivity.createnew.setVisibility(View.VISIBLE);
		} else {
			MainActivity.createnew.setVisibility(View.GONE);
		}
		
		startActivity(newIntent);
		
		if(MainActivity.imgList.size() == 0) {
			MainActivity.createnew.setVisibility(View.VISIBLE);
		} else {
			MainActivity.createnew.setVisibility(View.GONE);
		}
        EditorActivity.this.finish();
	}
	

	@Override
	protected void onPause()
	{		

		super.onPause();
	}
	
	
	@Override
	protected void onStop()
	{
		
		// Clears the keep-awake flag while the screen is not visible.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onStop();
	}
	
	
	// The camera and the gallery stop this screen; the flag comes back when it returns.
	@Override
	protected void onRestart()
	{
		super.onRestart();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	
	@Override
	protected void onDestroy()
	{
		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The stickers go with the editor that held them.
		viewsList.clear();
		super.onDestroy();
	}
	
	/**
	 * Selects the sticker tab: grid shown, seekbar hidden, and the same RESULT_FROM_STICKER result
	 * as the crown button.
	 */
	private void OpenSticker()
	{
		btnOpacity.setImageResource(R.drawable.opacity_unpress);
		btnCrown.setImageResource(R.drawable.turban_press);
		Intent it = new Intent();
		setResult(RESULT_FROM_STICKER, it);
		llseekbar.setVisibility(View.GONE);
		frme.setVisibility(View.VISIBLE);
	}
	
}// End of main class
