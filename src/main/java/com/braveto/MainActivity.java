/*
 * Runs the home screen: it makes sure the app folder exists and asks the media scanner to index
 * it, lists a folder's jpg files on a background task and shows them in a two-column grid through
 * an image loader. A floating button toggles a small menu with camera and gallery choices; either
 * choice leaves through startActivityForResult, and onActivityResult forwards the result to
 * CropImageActivity. Several views, the image list and the adapter are static so other screens can
 * read and change them, which means onCreate must have run before any of them are used. A popup
 * menu offers sharing, rating, the developer page and the policy page.
 */
package com.braveto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Display;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.braveto.bitmapUtils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

@SuppressWarnings("deprecation")
@SuppressLint("ResourceAsColor")
public class MainActivity extends Activity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
	String Tag = MainActivity.class.getSimpleName();
	/**
	 * Target for the camera's full-size photo, passed as EXTRA_OUTPUT; onCreate points it at
	 * external storage when mounted, else at the app's private files folder.
	 */
	public static File mFileTemp;
	/**
	 * Request codes matched in onActivityResult; they must stay distinct.
	 */
	public static final int RESULT_FROM_CAMERA = 1;
	public static final int RESULT_FROM_GALLERY = 2;
	Typeface typefaceTitle, typefacetext;
	ImageView imageViewMore;
	ImageLoader imgLoader;
	/**
	 * True while the camera/gallery menu is expanded; animateFAB flips it and close resets it to
	 * false.
	 */
	public static Boolean isFabOpen = false;
	private static Animation fab_open, fab_close, rotate_forward,
			rotate_backward;
	/**
	 * Static so the static close and animateFAB, and other activities, can reach them; they hold
	 * the views of the most recently created instance.
	 */
	public static ImageView btnGallary, btnCamera, sunglass, createnew, blur;
	static GridView lvImageList;
	/**
	 * Paths of the jpg files found by loadCursordata; other screens read its size to decide
	 * whether createnew shows.
	 */
	static ArrayList<String> imgList;
	static SaveGallaryAlbumAdapter imageadapter;
	TextView textViewTitle,tv_Gallary,tv_Camera,tv_myCreation;
	LinearLayout rlMore, rlRate, rlSetting, rlShare;
	Context ctx;
	File appFolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		
		// On API 19 and later a scan request is sent for the app folder; older versions get a
		// media-mounted broadcast for the whole external storage, which triggers a full rescan.
		if (Build.VERSION.SDK_INT >= 19) {

			// Adding Media Scanner after KITKAT_19
			Intent mediaScanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			appFolder = new File(Environment.getExternalStorageDirectory()
					+ "/Turban Photo Editor/");
			Uri contentUri = Uri.fromFile(appFolder);
			mediaScanIntent.setData(contentUri);
			sendBroadcast(mediaScanIntent);
		} else {

			sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_MOUNTED,
					Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		}

		// media scanning in file system
		sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/Turban Photo Editor/")))); 
		
		File fol = new File(Environment.getExternalStorageDirectory()
				+ "/Turban Photo Editor/");
		
		// mkdir makes only the last path element, and its boolean result is not checked.
		if (!fol.exists()) {
			fol.mkdir();
		}   
		
		// The task's onPostExecute runs on the main thread only after onCreate returns, so
		// imgLoader, lvImageList and createnew set below are ready by then.
		new loadCursordata().execute();
		Log.d(Tag, "Name Of Tag is : "+ Tag);
		ctx = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		String state = android.os.Environment.getExternalStorageState();
		if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
			mFileTemp = new File(Environment.getExternalStorageDirectory(),
					"temp.jpg");
		} else {
			mFileTemp = new File(getFilesDir(), "temp.jpg");
		}

		typefaceTitle = Typeface.createFromAsset(getApplicationContext().getAssets(),
				Utils.appFontTitle);
		typefacetext = Typeface.createFromAsset(getApplicationContext().getAssets(),
				Utils.appFontText);
		
		// Views must be found before blur is used on the next line and before close or animateFAB
		// can run.
		FIND_VIEW_BY_ID();   
		initImageLoader();
		blur.bringToFront();
	} // onCreate closed
	
	// find Views by id method
	private void FIND_VIEW_BY_ID() {
		btnGallary = (ImageView) findViewById(R.id.gallery);
		btnGallary.setOnClickListener(this);

		btnCamera = (ImageView) findViewById(R.id.camera);
		btnCamera.setOnClickListener(this);
		sunglass = (ImageView) findViewById(R.id.sunglass);
		sunglass.setOnClickListener(this);

		createnew = (ImageView) findViewById(R.id.createnew);
		createnew.setOnClickListener(this);
		blur = (ImageView) findViewById(R.id.blur);
		
		imageViewMore = (ImageView) findViewById(R.id.imageViewMore);
		textViewTitle = (TextView) findViewById(R.id.ttle);
		textViewTitle.setTypeface(typefaceTitle);
		lvImageList = (GridView) findViewById(R.id.lvImageList);
		fab_open = AnimationUtils.loadAnimation(this, R.anim.fab_open); 
		fab_close = AnimationUtils.loadAnimation(this, R.anim.fab_close); 
		rotate_forward = AnimationUtils.loadAnimation(this, R.anim.rotate_forward); 
		rotate_backward = AnimationUtils.loadAnimation(this, R.anim.rotate_backward); 

	}

	// Click Methods ---
	@Override
	public void onClick(View v) {
		 
		switch (v.getId()) {
		
		// The main floating button and the sunglass button both toggle the menu.
		case R.id.createnew:

			animateFAB();
			break;
		case R.id.camera:

			try {
				// Blocks the main thread for 500 ms before the menu closes and the camera opens;
				// an interrupt only prints the trace and carries on.
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			close();
			
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes the photo to mFileTemp instead of returning only
			// a thumbnail in the result intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mFileTemp));
			startActivityForResult(intent, RESULT_FROM_CAMERA);
			break;

		case R.id.gallery:
			 

			close();
			// ACTION_PICK on the images content URI lets the user choose one picture, whose
			// content URI comes back as the result data.
			Intent it_gallary = new Intent(
					Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(it_gallary, RESULT_FROM_GALLERY);

			break;
    
		case R.id.sunglass:
			animateFAB();
			break;  

		}

	}

	// Initilize Gridview with layout properly
	private void InitilizeGridLayout() {
		// Converts 8 dp to pixels and splits the width left after three paddings between two
		// columns; on a 1080 px screen at density 3, padding is 24 px and columnWidth is (1080 -
		// 72) / 2 = 504 px.
		float padding = TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
						getResources().getDisplayMetrics());
		Log.e("", "" + padding);

		columnWidth = (int) ((getScreenWidth() - ((2 + 1) * padding)) / 2);

		lvImageList.setNumColumns(2);
		lvImageList.setColumnWidth(columnWidth);
		lvImageList.setStretchMode(GridView.NO_STRETCH);
		lvImageList.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
		// Both spacing values are raw pixels, not dp.
		lvImageList.setHorizontalSpacing(-1);
		lvImageList.setVerticalSpacing(45);

	}

	/**
	 * Set by InitilizeGridLayout; it stays 0 until the first folder load finishes.
	 */
	static int columnWidth;

	/**
	 * Returns the display width in pixels.
	 */
	public int getScreenWidth() {
	    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    final Display display = wm.getDefaultDisplay();
	    Point point = new Point();
	    try {
	        // Display.getSize is missing on very old platforms; the NoSuchMethodError fallback
	        // reads the deprecated width and height getters instead.
	        display.getSize(point);
	    } catch (NoSuchMethodError ignore) {
	    	
	        point.x = display.getWidth();
	        point.y = display.getHeight();
	    }
	    return point.x;
	}

	/**
	 * Collapses the menu unconditionally, mirroring the closing branch of animateFAB, so the close
	 * animations replay even when the menu is already shut.
	 */
	public static void close() {
		
		blur.setVisibility(View.INVISIBLE);
		MainActivity.lvImageList.setClickable(true);
		MainActivity.lvImageList.setEnabled(true);
		sunglass.setBackgroundResource(R.drawable.folating_ic_turban);
		sunglass.startAnimation(rotate_backward);
		btnCamera.startAnimation(fab_close);
		btnGallary.startAnimation(fab_close);

		btnCamera.setClickable(false);
		btnGallary.setClickable(false);
		isFabOpen = false;
	}

	/**
	 * Toggles on isFabOpen: opening brings up the blur overlay, disables the grid so taps behind
	 * the menu do nothing, swaps the icon to close and makes camera and gallery clickable; closing
	 * reverses each step.
	 */
	public static void animateFAB() {
		
		if (isFabOpen) {
			
			blur.setVisibility(View.INVISIBLE);
			MainActivity.lvImageList.setClickable(true);
			MainActivity.lvImageList.setEnabled(true);
			sunglass.setBackgroundResource(R.drawable.folating_ic_turban);
			sunglass.startAnimation(rotate_backward);
			btnCamera.startAnimation(fab_close);
			btnGallary.startAnimation(fab_close);
			btnCamera.setClickable(false);
			btnGallary.setClickable(false);
			isFabOpen = false;
		} else {
			blur.bringToFront();
			blur.setVisibility(View.VISIBLE);
			MainActivity.lvImageList.setClickable(false);
			MainActivity.lvImageList.setEnabled(false);
			sunglass.setBackgroundResource(R.drawable.close);
			sunglass.startAnimation(rotate_forward);
			btnCamera.startAnimation(fab_open);  
			btnGallary.startAnimation(fab_open);
			btnCamera.setClickable(true);
			btnGallary.setClickable(true);
			isFabOpen = true;
		}
	}

	Bitmap OrientationImage;
    Uri selectedImageUri;

	@SuppressWarnings("unused")   
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers are ignored, leaving this screen as it is.
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {

			case RESULT_FROM_CAMERA:
				
				// A null shared URI with isFromMain true is how the camera path reaches
				// CropImageActivity; the photo itself is in mFileTemp.
				Utils.selectedImageUri = null;
				Intent newIntent1 = new Intent(MainActivity.this,
                        CropImageActivity.class);
				// With CLEAR_TOP, if CropImageActivity is already in the task, every activity
				// above it is closed instead of stacking another copy.
				newIntent1
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				newIntent1.putExtra("isFromMain", true); 
				startActivity(newIntent1);

				break;

			case RESULT_FROM_GALLERY:
				// The picked image's content URI is kept both here and in the shared Utils field
				// for the next screen.
				selectedImageUri =data.getData();
				Utils.selectedImageUri = selectedImageUri; 
				Intent newIntent2 = new Intent(MainActivity.this,
						CropImageActivity.class);
				newIntent2
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				newIntent2.putExtra("isFromMain", true);
				startActivity(newIntent2);

				break;

			}
		}

	}
	
		
	@SuppressWarnings("deprecation")
	public void showPopup(View v) {
	    // Anchored to the tapped view; item choices come back through onMenuItemClick.
	    PopupMenu popup = new PopupMenu(this, v);
	    MenuInflater inflater = popup.getMenuInflater();
	    popup.setOnMenuItemClickListener(this);
	    inflater.inflate(R.menu.main, popup.getMenu());
	    popup.show();
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {

		switch (menuItem.getItemId()) {
		
		// Shares a plain-text message with a store link built from this package name; any
		// exception, such as no app to receive it, is caught and dropped.
		case R.id.action_invite:
			try {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_SUBJECT, "Turban Photo Editor");
				String sAux = "Download Turban Photo Editor app from   - https://play.google.com/store/apps/details?id="
					+ getPackageName();
				i.putExtra(Intent.EXTRA_TEXT, sAux);

				startActivity(Intent.createChooser(i, "Share Application"));
			} catch (Exception e) {
			}

			break;

		case R.id.action_rate:

			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			// A device without an app store has nothing that opens market:// links.
			try {
				startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
			}
			break;

		case R.id.action_moreby:
		 
			// The developer id comes from a string resource and is appended to the store's
			// developer page address.
			String developerid = getString(R.string.developer_id);
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id="
							 + developerid));
			startActivity(browserIntent);
			break;

		case R.id.privacy_policy:
			Intent i=new Intent(MainActivity.this,PrivacyPolicyActivity.class);
			startActivity(i);

			break;
			
		default:
			break; 
			
		}

		// Returns false for every item, including the ones handled above.
		return false;
	}
	

	 // get realpath from URI 
	public String getRealPathFromURI(Uri contentUri) {
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(contentUri, proj, // Which columns to return
					null, // WHERE clause; which rows to return (all rows)
					null, // WHERE clause selection arguments (none)
					null); // Order-by clause (ascending by name)

			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();

			return cursor.getString(column_index);
		} catch (Exception e) {
			return contentUri.getPath();
		}

	}
	
	/**
	 * Scans the folder named by the app_name string off the main thread, then builds the grid on
	 * the main thread; imgList is replaced with a new list on each run.
	 */
	class loadCursordata extends AsyncTask<Void, Void, Boolean> {
		Cursor ecursor = null;
	 
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Void... params)
		{

			String path = Environment.getExternalStorageDirectory().getPath()
					+ "/" + getResources().getString(R.string.app_name);

			imgList = new ArrayList<String>();
		
			File directory = new File(path);
			if (directory.exists()) {
				// list() returns null on an I/O error; the grid then stays empty.
				String[] FileList = directory.list();

				for (String file : FileList == null ? new String[0] : FileList) {

					File imageFile = new File(
							directory.getPath() + "/" + file);

					// Keeps any name ending in jpg, so .jpeg and .png files are left out.
					if (imageFile.getName().endsWith("jpg")) {
						imgList.add(imageFile.getPath());
					}

				}
				// Sorts full paths in descending string order, so img_2.jpg comes before
				// img_1.jpg.
				Collections.sort(imgList, Collections.reverseOrder());
			}

			return true;

		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Boolean result) {

			// The adapter gets the same list object, so later changes to imgList appear after
			// notifyDataSetChanged.
			imageadapter = new SaveGallaryAlbumAdapter(MainActivity.this,
					imgList, imgLoader);

			InitilizeGridLayout();
			lvImageList.setAdapter(imageadapter);

			imageadapter.notifyDataSetChanged();
			// Hides the create-new button once at least one image exists; with an empty folder it
			// keeps the visibility it already has.
			if (imgList.size() > 0) {
				createnew.setVisibility(View.GONE);
			}

		}

	}
	
	// OnActionModeFinished method Over ride----
		@Override
		public void onActionModeFinished(ActionMode mode) {

			// Ending any action mode closes this screen.
			finish();
		}
		// onBackPressed methode override---
		 @Override
		 public void onBackPressed() {
			super.onBackPressed();
		             finish();
		}

		@Override
		protected void onStop()
		{
			// The keep-screen-on flag is held only while this screen is started; onRestart adds it
			// back.
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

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
		protected void onDestroy() {

			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			super.onDestroy();
			if (imgLoader != null) {
				// Clears the shared loader's disk and memory caches whenever this activity is
				// destroyed, so thumbnails are decoded again next time.
				imgLoader.clearDiscCache();
				imgLoader.clearMemoryCache();
			}
		}
		
	// Initialize UIL
		private void initImageLoader() {
			Log.d("test", "init image loader");

			// RGB_565 stores 2 bytes per pixel instead of 4, halving thumbnail memory; each image
			// fades in over 100 ms.
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
					.cacheInMemory().cacheOnDisc()
					.bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new FadeInBitmapDisplayer(100)).build();
			// A weak-reference memory cache lets the garbage collector reclaim bitmaps under
			// memory pressure.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					getApplicationContext()).memoryCache(new WeakMemoryCache())
					.defaultDisplayImageOptions(defaultOptions).build();

			// The loader is a process-wide singleton, so this configuration is shared with any
			// other screen that uses it.
			imgLoader = ImageLoader.getInstance();
			imgLoader.init(config);
		}
		
}
