/*
 * Base for the Robolectric app tests. Before each test it marks external storage as mounted,
 * computes the app folder and temp.jpg paths, and registers a fake media store. After each test it
 * tears down the ImageLoader singleton and clears the static fields the screens share, so one test
 * cannot leak into the next. The helpers advance the main looper and move from screen to screen
 * through the intent each activity last started: startMain, then next, with cropFromCamera joining
 * them to reach the first crop screen.
 */
package com.braveto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.braveto.bitmapUtils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** A device with mounted storage, and the app's screens reached as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * appFolder is where saved pictures are expected; temp is the camera capture target and the
	 * file the crop screens write.
	 */
	File appFolder, temp;
	MediaProvider media;

	/** The device's media store, which the app does not hold: it notes the files scanned and the rows deleted. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * scanned keeps each path passed to call(), in order; deleted keeps the first selection
		 * argument of each delete.
		 */
		List<String> scanned = new ArrayList<>(), deleted = new ArrayList<>();

		public boolean onCreate() { return true; }
		/**
		 * Queries return no cursor, so a reader of this provider sees no rows.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		/**
		 * Each call answers with a content Uri numbered by the scan count: the first scan gets
		 * .../file/1, the second .../file/2. assertCapturesTo depends on this numbering.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			scanned.add(arg);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + scanned.size()));
			return out;
		}
		public int delete(Uri u, String s, String[] a) {
			// Only a[0] is recorded, so a delete must pass at least one selection argument.
			deleted.add(a[0]);
			return 1;
		}
	}

	@Before
	public void mountStorage() {
		// Must be set before the app looks for or writes to external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		appFolder = new File(Environment.getExternalStorageDirectory(), "Turban Photo Editor");
		temp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
		// Registering under the "media" authority, which MediaStore content Uris use, sends the
		// app's media store calls to this instance.
		media = Robolectric.setupContentProvider(MediaProvider.class, "media");
	}

	@After
	public void resetStatics() {
		// The loader is a process-wide singleton; destroying it leaves the next test's activity to
		// initialise it afresh.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		// Static fields outlive a test within the same JVM, so each one is reset here.
		Utils.selectedImageUri = null;
		Utils.selectedImageUri2 = null;
		EditorActivity.viewsList.clear();
		MainActivity.isFabOpen = false;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs at most 500 rounds, each advancing the main looper by 20 ms of clock and sleeping 10 ms
	 * of real time so background loader threads can post their results. On reaching the limit it
	 * returns without failing, leaving the caller's next assertion to fail.
	 */
	static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The manifest's launcher activity, started as the device's launcher starts it. */
	static MainActivity startMain() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.braveto");
		// Confirms that the manifest's launcher entry is MainActivity.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// The grid adapter is set asynchronously, so the wait ends only once it exists.
		waitFor(() -> MainActivity.lvImageList.getAdapter() != null);
		return main;
	}

	/** The activity that {@code from} started last, which must be of the given class, created and shown. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// 600 ms of looper time lets the new activity's delayed and posted work run before the
		// test reads its views.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		return activity;
	}

	/** The file:// output, which the device's media store turns into its own content Uri. */
	void assertCapturesTo(File file, Intent capture) {
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The capture must target the path scanned last, and its EXTRA_OUTPUT must be the Uri
		// numbered for that scan.
		assertEquals(file.getPath(), media.scanned.get(media.scanned.size() - 1));
		assertEquals("content://media/external/file/" + media.scanned.size(),
				capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
	}

	/** The camera button's capture, answered with a photo written where it asked. */
	CropImageActivity cropFromCamera(int width, int height) throws Exception {
		MainActivity main = startMain();
		// The camera button is pressed after the sunglass one, the same order a user follows on
		// the main screen.
		MainActivity.sunglass.performClick();
		MainActivity.btnCamera.performClick();
		Intent capture = shadowOf(main).getNextStartedActivity();
		assertCapturesTo(temp, capture);
		// The photo is written after the capture intent and before the result arrives, as a camera
		// app would write it.
		writeJpeg(temp, width, height, Color.BLUE);
		// The result carries no data, so the app has to read the file it asked the camera to
		// write.
		shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
		return next(main, CropImageActivity.class);
	}

	static File writeJpeg(File file, int width, int height, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		return file;
	}

	/** JPEG keeps colours only nearly. */
	static void assertNear(int expected, int pixel) {
		// Each channel must lie within 11 of the expected value.
		assertTrue(Math.abs(Color.red(expected) - Color.red(pixel)) < 12
				&& Math.abs(Color.green(expected) - Color.green(pixel)) < 12
				&& Math.abs(Color.blue(expected) - Color.blue(pixel)) < 12);
	}

	static Bitmap shown(ImageView view) {
		// Throws ClassCastException if the view is not showing a BitmapDrawable.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}
}
