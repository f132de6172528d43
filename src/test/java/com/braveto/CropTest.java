/*
 * Drives the crop flow end to end: main screen, camera or gallery pick, the first and second crop
 * screens, and the editor. Photos reach a crop screen scaled so their longer side is 750, and the
 * tests check those sizes, the files written to temp.jpg, and what happens when a picked file
 * cannot be read.
 */
package com.braveto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.ImageView;

import com.braveto.bitmapUtils.BitmapCompression;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class CropTest extends AppTestCase {

	/**
	 * The crop view comes from the com.edmodo.cropper library; the bitmap is read from its inner
	 * image view.
	 */
	static Bitmap cropShown(Activity crop) {
		return shown((ImageView) crop.findViewById(R.id.cropImageView)
				.findViewById(com.edmodo.cropper.R.id.ImageView_image));
	}

	@Test
	public void cameraPhotoReachesCropScreenAt750() throws Exception {
		// 400 x 300 scaled by 750/400 = 1.875 gives 750 x 562.5, which is expected as 562.
		Bitmap shown = cropShown(cropFromCamera(400, 300));
		assertEquals(750, shown.getWidth());
		assertEquals(562, shown.getHeight());
	}

	@Test
	public void galleryPhotoReachesCropScreen() throws Exception {
		MainActivity main = startMain();
		MainActivity.sunglass.performClick();
		MainActivity.btnGallary.performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = writeJpeg(new File(temp.getParent(), "picked.jpg"), 150, 300, Color.RED);
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Bitmap shown = cropShown(next(main, CropImageActivity.class));
		// The 150 x 300 photo is tall, so its height becomes 750 and its width 150 x 2.5 = 375.
		assertEquals(375, shown.getWidth());
		assertEquals(750, shown.getHeight());
		// (100, 100) lies well inside the 375 x 750 image, away from the edges.
		assertNear(Color.RED, shown.getPixel(100, 100));
	}

	@Test
	public void cropDoneAndSkipOpenEditorOnTheSavedImage() throws Exception {
		CropImageActivity crop = cropFromCamera(400, 300);
		// Done writes the cropped result to temp.jpg, which comes out narrower than the 750-pixel
		// source.
		crop.findViewById(R.id.btnDone).performClick();
		Bitmap saved = BitmapFactory.decodeFile(temp.getPath());
		assertTrue(saved.getWidth() < 750);
		EditorActivity editor = next(crop, EditorActivity.class);
		Bitmap shown = shown((ImageView) editor.findViewById(R.id.ZoomableImageView));
		// The editor shows the saved file at exactly its saved size.
		assertEquals(saved.getWidth(), shown.getWidth());
		assertEquals(saved.getHeight(), shown.getHeight());

		crop = cropFromCamera(400, 300);
		crop.findViewById(R.id.iv_Skip).performClick();
		// Skip writes the whole scaled photo, keeping the full 750 width.
		assertEquals(750, BitmapFactory.decodeFile(temp.getPath()).getWidth());
		next(crop, EditorActivity.class);

		crop = cropFromCamera(400, 300);
		// Back both finishes the crop screen and starts MainActivity.
		crop.findViewById(R.id.imageViewBack).performClick();
		assertTrue(crop.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editorGalleryButtonReplacesThePhoto() throws Exception {
		CropImageActivity crop = cropFromCamera(400, 300);
		crop.findViewById(R.id.iv_Skip).performClick();
		EditorActivity editor = next(crop, EditorActivity.class);

		editor.findViewById(R.id.btnGallery).performClick();
		// The dialog's third item starts no activity.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertNull(shadowOf(editor).getNextStartedActivity());

		editor.findViewById(R.id.btnGallery).performClick();
		// The second item opens the gallery with ACTION_PICK.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = writeJpeg(new File(temp.getParent(), "picked.jpg"), 200, 400, Color.GREEN);
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// A pick made from the editor goes to the second crop screen, CropImageActivity2.
		CropImageActivity2 crop2 = next(editor, CropImageActivity2.class);
		crop2.findViewById(R.id.iv_Skip).performClick();
		EditorActivity replaced = next(crop2, EditorActivity.class);
		Bitmap shown = shown((ImageView) replaced.findViewById(R.id.ZoomableImageView));
		// 200 x 400 is scaled to 375 x 750, as in the first screen's gallery case.
		assertEquals(375, shown.getWidth());
		assertEquals(750, shown.getHeight());

		// A pick left at its crop screen by back does not stay for the next capture.
		replaced.findViewById(R.id.btnGallery).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(replaced).receiveResult(shadowOf(replaced).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		// Back is pressed while the pick is still held for the second crop screen.
		next(replaced, CropImageActivity2.class).findViewById(R.id.imageViewBack).performClick();

		replaced.findViewById(R.id.btnGallery).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent capture = shadowOf(replaced).getNextStartedActivity();
		assertCapturesTo(temp, capture);
		writeJpeg(temp, 300, 300, Color.YELLOW);
		shadowOf(replaced).receiveResult(capture, Activity.RESULT_OK, null);
		// A 300 x 300 photo reaching 750 wide shows the crop screen read the new capture in
		// temp.jpg, not the earlier 200 x 400 pick.
		assertEquals(750, cropShown(next(replaced, CropImageActivity2.class)).getWidth());
	}

	@Test
	public void unreadablePickClosesEitherCropScreenWithAMessage() throws Exception {
		MainActivity main = startMain();
		MainActivity.sunglass.performClick();
		MainActivity.btnGallary.performClick();
		// missing.jpg is never written, so opening it fails.
		Intent missing = new Intent().setData(Uri.fromFile(new File(temp.getParent(), "missing.jpg")));
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, missing);
		assertTrue(next(main, CropImageActivity.class).isFinishing());
		// The first crop screen finishes and shows this toast.
		assertEquals("Unable to load the image", ShadowToast.getTextOfLatestToast());

		CropImageActivity crop = cropFromCamera(400, 300);
		crop.findViewById(R.id.iv_Skip).performClick();
		EditorActivity editor = next(crop, EditorActivity.class);
		editor.findViewById(R.id.btnGallery).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, missing);
		assertTrue(next(editor, CropImageActivity2.class).isFinishing());
		// One toast per crop screen, two in all.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void exifRotationTurnsAWidePhotoTall() throws Exception {
		// A 400 x 200 JPEG tagged with EXIF rotate-90.
		writeJpeg(temp, 400, 200, Color.BLUE);
		ExifInterface exif = new ExifInterface(temp.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		// decodeFile(temp, 470, 320): 400 / 1 / 2 = 200 is below the 320 width, so inSampleSize
		// stays 1 and the full 400 x 200 is decoded; the 90-degree turn then makes it 200 x 400.
		Bitmap turned = BitmapCompression.adjustImageOrientation(temp,
				BitmapCompression.decodeFile(temp, 470, 320));
		assertEquals(200, turned.getWidth());
		assertEquals(400, turned.getHeight());
	}
}
