/*
 * Shows one saved image, whose file path arrives in the ImagePath extra, with an ad banner and
 * buttons to share, delete or go back. The back button, the back key and a confirmed delete all
 * start MainActivity with NEW_TASK and CLEAR_TOP, and both back paths also finish this screen.
 * Before leaving, the back paths set MainActivity's static createnew button from the size of its
 * static imgList, so MainActivity must already have loaded its list. Deleting removes the file
 * first and then its MediaStore row.
 */
package com.braveto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.braveto.bitmapUtils.Utils;

import java.io.File;
import java.io.IOException;

public class ShareImageFromAdapterActivity extends Activity {
	ImageView iv_image, btnShare, btnback, img_delete;
	String ImagePath;
	Uri selectedImageUri;
	Typeface typefaceTitle;
	TextView textViewTitle;
	Bitmap bmp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.setContentView(R.layout.activity_viewimage);
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		typefaceTitle = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), Utils.appFontTitle);

		findById();

		// Get Image Path From Saved Gallery.
		ImagePath = getIntent().getStringExtra("ImagePath");
		// Hidden when the grid has images, shown when it is empty.
		if (MainActivity.imgList.size() == 0) {
			MainActivity.createnew.setVisibility(View.VISIBLE);
		}

		else {
			MainActivity.createnew.setVisibility(View.GONE);
		}
		textViewTitle = (TextView) findViewById(R.id.txtTop);
		textViewTitle.setTypeface(typefaceTitle);

		// Show the Image from System.
		if (ImagePath != null) {

			// Only with a path are the image shown and the back and delete buttons wired; the
			// share button is wired in findById either way.
			Log.d("ImagePath", "ImagePath : " + ImagePath);
			bmp = BitmapFactory.decodeFile(ImagePath);
			// decodeFile returns null for a missing or unreadable file, which then shows nothing.
			if (bmp != null) {
				// Copies into a mutable ARGB_8888 bitmap, and only the copy is kept.
				bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
			}

			iv_image.setImageBitmap(bmp);
			btnback = (ImageView) findViewById(R.id.imgBackBtn);
			img_delete = (ImageView) findViewById(R.id.imgDeleteBtn);
			btnback.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent newIntent = new Intent(
							ShareImageFromAdapterActivity.this,
							MainActivity.class);
					newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					if (MainActivity.imgList.size() == 0) {
						MainActivity.createnew.setVisibility(View.VISIBLE);
					}

					else {
						MainActivity.createnew.setVisibility(View.GONE);
					}
					startActivity(newIntent);
					if (MainActivity.imgList.size() == 0) {
						MainActivity.createnew.setVisibility(View.VISIBLE);
					}

					else {
						MainActivity.createnew.setVisibility(View.GONE);
					}
					finish();
				}
			});

			img_delete.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Only the positive button acts; No falls through the switch and the dialog
					// just closes.
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// The adapter refresh redraws the grid from its current list; in
								// the default launch mode, starting MainActivity with CLEAR_TOP
								// creates it again, which reruns the folder scan.
								deleteImageFile();
								MainActivity.imageadapter
										.notifyDataSetChanged();

								Intent newIntent = new Intent(
										ShareImageFromAdapterActivity.this,
										MainActivity.class);
								newIntent
										.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

								startActivity(newIntent);
								MainActivity.imageadapter
										.notifyDataSetChanged();

								break;

							}
						}
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(
							ShareImageFromAdapterActivity.this);
					builder.setMessage("Are you sure You want to delete?")
							.setPositiveButton("Yes", dialogClickListener)
							.setNegativeButton("No", dialogClickListener)
							.show();
				}
			});
		}

	}

	/**
	 * Deletes the image file and its MediaStore row. The toast says whether the file was removed.
	 */
	public void deleteImageFile() {

		// The delete is tried only when the file exists, and the MediaStore row is removed only
		// after the file is gone.
		File file = new File(ImagePath);
		boolean deleted = file.exists() && file.delete();
		if (deleted) {

			deleteFileFromMediaStore(getApplicationContext()
					.getContentResolver(), file);

		}

		Toast.makeText(getApplicationContext(), deleted ? "Deleted Successfully.."
				: "Could not delete the image", Toast.LENGTH_SHORT).show();

	}

	public static void deleteFileFromMediaStore(
			final ContentResolver contentResolver, final File file) {
		// The canonical path is tried first; if it matches no row and the absolute path differs,
		// such as /sdcard/a.jpg resolving to /storage/emulated/0/a.jpg, the absolute path is tried
		// instead.
		String canonicalPath;
		try {
			canonicalPath = file.getCanonicalPath();
		} catch (IOException e) {
			canonicalPath = file.getAbsolutePath();
		}
		// The external Files table spans all media types, so the row is matched whatever kind of
		// file it is.
		final Uri uri = MediaStore.Files.getContentUri("external");
		final int result = contentResolver.delete(uri,
				MediaStore.Files.FileColumns.DATA + "=?",
				new String[] { canonicalPath });
		if (result == 0) {
			final String absolutePath = file.getAbsolutePath();
			if (!absolutePath.equals(canonicalPath)) {
				contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA
						+ "=?", new String[] { absolutePath });
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {

		// Replaces the default back action: MainActivity is started again rather than this screen
		// simply being popped.
		Intent newIntent = new Intent(ShareImageFromAdapterActivity.this,
				MainActivity.class);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (MainActivity.imgList.size() == 0) {
			MainActivity.createnew.setVisibility(View.VISIBLE);
		}

		else {
			MainActivity.createnew.setVisibility(View.GONE);
		}
		startActivity(newIntent);
		if (MainActivity.imgList.size() == 0) {
			MainActivity.createnew.setVisibility(View.VISIBLE);
		}

		else {
			MainActivity.createnew.setVisibility(View.GONE);
		}
		finish();
	}

	/**
	 * Finds the image view and wires the share button; it must run before onCreate uses iv_image.
	 */
	void findById() {

		iv_image = (ImageView) findViewById(R.id.imgDisplay);
		btnShare = (ImageView) findViewById(R.id.imgShareBtn);

		btnShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String app_name = getResources().getString(R.string.app_name);
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, app_name);

				// Shares through a file URI built from ImagePath, typed as JPEG.
				Uri screenshotUri = Uri.fromFile(new File(ImagePath));

				sharingIntent.setType("image/jpeg");
				sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
				startActivity(Intent.createChooser(sharingIntent, "Share Image"));
			} // end of on click
		});
	} // end of find by id--

	@Override
	protected void onDestroy() {

		// Removes the keep-screen-on flag added in onCreate.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onDestroy();
	}

}
