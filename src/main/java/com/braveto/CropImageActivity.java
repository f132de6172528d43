/*
 * Lets the user crop an image picked from the gallery or read from a temp.jpg file, then saves the
 * cropped result, or the whole image on Skip, through Utils.saveBitmapImage. The image source
 * comes from shared static state: Utils.selectedImageUri if set, otherwise temp.jpg in external
 * storage or the app files directory. The "isFromMain" extra decides how the screen leaves. If it
 * is true, Done and Skip open EditorActivity and may show an interstitial ad. If it is false, they
 * return RESULT_OK to the caller. Every exit path also updates MainActivity.createnew from the
 * size of MainActivity.imgList.
 */
package com.braveto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.braveto.bitmapUtils.BitmapCompression;
import com.braveto.bitmapUtils.Utils;

import java.io.File;
import java.io.IOException;

public class CropImageActivity extends Activity{
	/**
	 * Loaded in onCreate but shown only on the isFromMain path of Done or Skip, and only if
	 * loading has finished by then.
	 */
	InterstitialAd mInterstitialAd;
	CropImageView cropImageView;
	ImageView btnDone,imageViewBack, iv_Skip;
	TextView textViewTitle;
	Typeface typefaceTitle;
	/**
	 * Holds the decoded, oriented and resized image given to the crop view; Skip saves this bitmap
	 * uncropped.
	 */
	Bitmap bmp;
	String ImagePath;
	private File mFileTemp;
	Uri selectedImageUri;
	/**
	 * Read from the "isFromMain" intent extra; chooses between launching EditorActivity and
	 * returning a result to the caller.
	 */
	Boolean isFromMain = false;
	int screenWidth, screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Keeps the display awake while cropping; onDestroy clears the flag again.
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.lay_crop_image);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest1 = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest1);

		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.full_ad_unit_id));
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);

		// Must be created before findById, which applies it to the title view.
		typefaceTitle = Typeface.createFromAsset(getApplicationContext().getAssets(), Utils.appFontTitle);

		// findById posts a 500 ms delayed call that reads screenWidth and screenHeight; those are
		// assigned just below, so by the time the call runs they hold the display size.
		findById();
		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();

		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		// Shows MainActivity's "create new" view only while its image list is empty; the same
		// check repeats on every exit path.
		if (MainActivity.imgList.size() == 0) {
			MainActivity.createnew.setVisibility(View.VISIBLE);
		} else {
			MainActivity.createnew.setVisibility(View.GONE);
		}

		isFromMain = getIntent().getBooleanExtra("isFromMain", false);

		// A Uri left in Utils means a gallery pick; without one, the image is read from temp.jpg
		// instead.
		if (Utils.selectedImageUri != null) {
			selectedImageUri = Utils.selectedImageUri;
			try {
				bmp = BitmapCompression.getCorrectlyOrientedImage(
						getApplicationContext(), selectedImageUri, screenHeight);
				// Makes a mutable ARGB_8888 copy; if the load threw IOException, this line never
				// runs and the screen closes below.
				bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Unable to load the image",
						Toast.LENGTH_SHORT).show();
				// The Activity contract still requires super.onCreate before finishing, so it is
				// called on this early-return path too.
				super.onCreate(savedInstanceState);
				finish();
				return;
			}
		} else {
			// temp.jpg is looked up on external storage when it is mounted, and in the app-private
			// files directory otherwise.
			String state = Environment.getExternalStorageState();

			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mFileTemp = new File(Environment.getExternalStorageDirectory(),  "temp.jpg");
			} else {
				mFileTemp = new File(getFilesDir(), "temp.jpg");
			}
			// Decoding is bounded by the screen size, then the bitmap is rotated from the file's
			// orientation data and made mutable.
			bmp = BitmapCompression.decodeFile(mFileTemp, screenHeight, screenWidth);
			bmp = BitmapCompression.adjustImageOrientation(mFileTemp, bmp);
			bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

		}

		// Both sources end here, so every image reaches the crop view with its longer side at 750
		// px.
		bmp = getResizedBitmapp(bmp, 750);
		cropImageView.setImageBitmap(bmp);
		super.onCreate(savedInstanceState);
	}
	/**
	 * Scales so the longer side equals maxSize and keeps the aspect ratio: 1500x1000 gives a ratio
	 * of 1.5 and becomes 750x500, while 1000x2000 gives 0.5 and becomes 375x750. Smaller images
	 * are enlarged the same way.
	 */
	public Bitmap getResizedBitmapp(Bitmap image, int maxSize) {
		int width = image.getWidth();
		int height = image.getHeight();

		float bitmapRatio = (float) width / (float) height;
		// A square image has a ratio of exactly 1 and takes the else branch, giving maxSize by
		// maxSize.
		if (bitmapRatio > 1) {
			width = maxSize;
			height = (int) (width / bitmapRatio);
		} else {
			height = maxSize;
			width = (int) (height * bitmapRatio);
		}
		return Bitmap.createScaledBitmap(image, width, height, true);
	}
	@Override
	public void onBackPressed() {
		// If the screen came from main, it reopens MainActivity with CLEAR_TOP so the activities
		// above it are dropped; otherwise it only closes.
		if (isFromMain) {
			Intent in = new Intent(CropImageActivity.this, MainActivity.class);
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (MainActivity.imgList.size() == 0) {
				MainActivity.createnew.setVisibility(View.VISIBLE);
			} else {
				MainActivity.createnew.setVisibility(View.GONE);
			}
			startActivity(in);
			if (MainActivity.imgList.size() == 0) {

				MainActivity.createnew.setVisibility(View.VISIBLE);
			} else {
				MainActivity.createnew.setVisibility(View.GONE);
			}
			finish();

		}else{
			if (MainActivity.imgList.size() == 0) {

				MainActivity.createnew.setVisibility(View.VISIBLE);
			} else {
				MainActivity.createnew.setVisibility(View.GONE);
			}
			finish();
		}


	}

	// Find View By Id
	void findById() {
		cropImageView = (CropImageView) findViewById(R.id.cropImageView);
		// Cropping starts freeform; the aspect ratio is passed 500 ms later so that onCreate has
		// stored the screen size first.
		cropImageView.setFixedAspectRatio(false);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				cropImageView.setAspectRatio(screenWidth, screenHeight);
			}
		}, 500);
		btnDone = (ImageView) findViewById(R.id.btnDone);
		iv_Skip = (ImageView) findViewById(R.id.iv_Skip);
		imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		textViewTitle.setTypeface(typefaceTitle);

		// The back arrow always returns to MainActivity, whatever isFromMain holds, unlike the
		// hardware back key.
		imageViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(CropImageActivity.this, MainActivity.class);
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (MainActivity.imgList.size() == 0) {
					MainActivity.createnew.setVisibility(View.VISIBLE);
				} else {
					MainActivity.createnew.setVisibility(View.GONE);
				}
				startActivity(in);
				if (MainActivity.imgList.size() == 0) {

					MainActivity.createnew.setVisibility(View.VISIBLE);
				} else {
					MainActivity.createnew.setVisibility(View.GONE);
				}
				finish();


			}
		});


		iv_Skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skip saves the whole resized image without cropping.
				Utils.saveBitmapImage(bmp);

				if (isFromMain) {
					// Clears the shared Uri so a later launch without a new pick falls back to
					// temp.jpg.
					Utils.selectedImageUri = null;
					finish();
					Intent intent = new Intent(CropImageActivity.this,EditorActivity.class);
					intent.putExtra("isFromMain", true);
					startActivity(intent);

					// The ad appears over the just-started editor only if it has loaded; otherwise
					// nothing is shown.
					if (mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
					}
				} else {
					// The result intent carries no data; the image passes only through
					// Utils.saveBitmapImage.
					Intent returnIntent = new Intent();
					setResult(Activity.RESULT_OK, returnIntent);
					finish();
				}
			}
		});
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Takes the region currently selected in the crop view; only this region is saved.
				Bitmap finalBitmap = cropImageView.getCroppedImage();
				Utils.saveBitmapImage(finalBitmap);

				if (isFromMain) {
					Utils.selectedImageUri = null;
					finish();
					Intent intent = new Intent(CropImageActivity.this,EditorActivity.class);
					intent.putExtra("isFromMain", true);
					startActivity(intent);

					if (mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
					}
				} else {
					Intent returnIntent = new Intent();
					setResult(Activity.RESULT_OK, returnIntent);
					finish();
				}
			}

		});

	}
	@Override
	protected void onDestroy() {

		// Undoes the keep-screen-on flag set in onCreate.
		getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

}
