/*
 * Runs the same crop flow as the other crop screen but keys it on Utils.selectedImageUri2 and the
 * "isFromMain2" extra, and loads no ads. It reads a gallery Uri or falls back to the same temp.jpg
 * path, scales the image to a longer side of 750 px, and saves the cropped or whole image through
 * Utils.saveBitmapImage. When isFromMain2 is true it opens EditorActivity with that extra set;
 * otherwise it returns RESULT_OK. Every exit updates MainActivity.createnew from
 * MainActivity.imgList.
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
import com.braveto.bitmapUtils.BitmapCompression;
import com.braveto.bitmapUtils.Utils;

import java.io.File;
import java.io.IOException;

public class CropImageActivity2 extends Activity{
	CropImageView cropImageView;
	ImageView btnDone,imageViewBack, iv_Skip;
	TextView textViewTitle;
	Typeface typefaceTitle;

	/**
	 * The resized, mutable image shown for cropping; Skip saves it as is.
	 */
	Bitmap bmp;
	Uri selectedImageUri2;
	String ImagePath;
	private File mFileTemp;
	/**
	 * Taken from the "isFromMain2" extra and passed on to EditorActivity under the same key.
	 */
	Boolean isFromMain2 = false;
	int screenWidth, screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Cleared again in onDestroy.
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.lay_crop_image);
		// Created before findById so the title can use it.
		typefaceTitle = Typeface.createFromAsset(getApplicationContext().getAssets(), Utils.appFontTitle);

		// The delayed aspect-ratio call set up here reads the screen sizes stored just after.
		findById();
		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();

		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		if (MainActivity.imgList.size() == 0) {
			MainActivity.createnew.setVisibility(View.VISIBLE);
		} else {
			MainActivity.createnew.setVisibility(View.GONE);
		}

		isFromMain2 = getIntent().getBooleanExtra("isFromMain2", false);
		// Only the second Uri slot in Utils is consulted, so a pick meant for the first crop
		// screen does not show here.
		if (Utils.selectedImageUri2 != null) {
			selectedImageUri2 = Utils.selectedImageUri2;
			try {
				bmp = BitmapCompression.getCorrectlyOrientedImage(
						getApplicationContext(), selectedImageUri2, screenHeight);
				// On IOException the screen closes with a message, back to the editor.
				bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Unable to load the image",
						Toast.LENGTH_SHORT).show();
				// super.onCreate is still required before finishing on this error path.
				super.onCreate(savedInstanceState);
				finish();
				return;
			}
		} else {
			String state = Environment.getExternalStorageState();

			// Same temp.jpg location rule as the other crop screen: external storage when mounted,
			// the files directory otherwise.
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mFileTemp = new File(Environment.getExternalStorageDirectory(),  "temp.jpg");
			} else {
				mFileTemp = new File(getFilesDir(), "temp.jpg");
			}
			// Bounded by the screen size, then rotated from the file's orientation data and copied
			// mutable.
			bmp = BitmapCompression.decodeFile(mFileTemp, screenHeight, screenWidth);
			bmp = BitmapCompression.adjustImageOrientation(mFileTemp, bmp);
			bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

		}

		// Normalizes the longer side to 750 px, for example 3000x4000 to 562x750.
		bmp = getResizedBitmapp(bmp, 750);
		cropImageView.setImageBitmap(bmp);
		super.onCreate(savedInstanceState);
	}
	/**
	 * For a ratio above 1 the width becomes maxSize and the height is width divided by the ratio;
	 * otherwise the height becomes maxSize. Fractions are truncated by the int cast.
	 */
	public Bitmap getResizedBitmapp(Bitmap image, int maxSize) {
		int width = image.getWidth();
		int height = image.getHeight();

		float bitmapRatio = (float) width / (float) height;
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
		// Reopens MainActivity above a cleared stack only when the screen came from main;
		// otherwise it just closes.
		if (isFromMain2) {
			Intent in = new Intent(CropImageActivity2.this, MainActivity.class);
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
		// Free cropping at first; the screen-size ratio is applied 500 ms later.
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

		// Always navigates to MainActivity, independent of isFromMain2.
		imageViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(CropImageActivity2.this, MainActivity.class);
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
				// Saves the uncropped resized image.
				Utils.saveBitmapImage(bmp);

				if (isFromMain2) {
					// Resets the shared Uri so the next launch does not reuse this pick.
					Utils.selectedImageUri2 = null;
					finish();
					Intent intent = new Intent(CropImageActivity2.this,EditorActivity.class);
					intent.putExtra("isFromMain2", true);
					startActivity(intent);
				} else {
					// Returns RESULT_OK with an empty intent; the image is handed over through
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
				// Only the selected region is saved.
				Bitmap finalBitmap = cropImageView.getCroppedImage();
				Utils.saveBitmapImage(finalBitmap);

				if (isFromMain2) {
					Utils.selectedImageUri2 = null;
					finish();
					Intent intent = new Intent(CropImageActivity2.this,EditorActivity.class);
					intent.putExtra("isFromMain2", true);
					startActivity(intent);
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

		// Releases the keep-screen-on flag from onCreate.
		getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

}
