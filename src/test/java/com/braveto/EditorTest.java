/*
 * Opens EditorActivity as the app does, then exercises it. Stickers are placed from the grid and
 * driven by synthetic touches dispatched to the flEditor frame, checking the selection statics,
 * handle visibility and transforms. The photo's one-finger pan and two-finger zoom are checked
 * through its image matrix, and the opacity bar through the sticker's alpha. Saving is checked
 * both for the picture it writes and for a folder that cannot be written, and TrimBitmap is tested
 * on its own.
 */
package com.braveto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.braveto.stickers.HsItem;
import com.braveto.stickers.SingleFingerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class EditorTest extends AppTestCase {
	/**
	 * Set by openEditor, or directly by a test that needs the activity's controller.
	 */
	EditorActivity editor;
	/**
	 * The editor frame that holds the photo and the stickers; touches are sent here so it routes
	 * them to its children.
	 */
	FrameLayout frame;

	/** Opens the editor as the app does: a 400 x 300 camera photo, skipped through the crop screen at 750 x 562. */
	void openEditor() throws Exception {
		CropImageActivity crop = cropFromCamera(400, 300);
		crop.findViewById(R.id.iv_Skip).performClick();
		editor = next(crop, EditorActivity.class);
		frame = editor.findViewById(R.id.flEditor);
	}

	/**
	 * Clicking a grid item adds a new SingleFingerView as the frame's last child. The wait ends
	 * once that child has a nonzero width, since the sticker image loads asynchronously.
	 */
	SingleFingerView placeSticker(int position) {
		((GridView) editor.findViewById(R.id.horizontal_gridView)).performItemClick(null, position, position);
		waitFor(() -> frame.getChildAt(frame.getChildCount() - 1).getWidth() > 0);
		return (SingleFingerView) frame.getChildAt(frame.getChildCount() - 1);
	}

	void touch(int action, float x, float y) {
		// A single-pointer event with down time 0. A sticker that rejects the DOWN lets the frame
		// offer it to the views beneath.
		frame.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** Two fingers on one line, at x0 and x1. */
	void touch2(int action, float x0, float x1, float y) {
		// Pointer IDs 0 and 1 match the pointer indices, which lets ACTION_POINTER_DOWN name index
		// 1.
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(),
				new MotionEvent.PointerProperties() };
		ids[0].id = 0;
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = x0;
		at[1].x = x1;
		at[0].y = at[1].y = y;
		// Two pointers with xPrecision and yPrecision of 1; all other fields are zero.
		frame.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 2, ids, at,
				0, 0, 1, 1, 0, 0, 0, 0));
	}

	static int handle(SingleFingerView sticker) {
		// Child 1 is the push handle, added after the sticker image at child 0.
		return sticker.getChildAt(1).getVisibility();
	}

	@Test
	public void stickersArePlacedSelectedAndDragged() throws Exception {
		openEditor();
		GridView grid = editor.findViewById(R.id.horizontal_gridView);
		// Three stickers ship in the assets; a local one would follow them.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("assets://stickers/turbans/turban_blue.png", ((HsItem) grid.getAdapter().getItem(0)).path);

		SingleFingerView blue = placeSticker(0);
		assertEquals(View.VISIBLE, handle(blue));
		SingleFingerView red = placeSticker(1);
		assertEquals(View.GONE, handle(blue));
		assertEquals(View.VISIBLE, handle(red));
		// The sticker placed last becomes EditorActivity.sfv.
		assertSame(red, EditorActivity.sfv);

		// Both sit at the centre; the red one, on top, is dragged 100 px to the left.
		float cx = frame.getWidth() / 2f, cy = frame.getHeight() / 2f;
		// The image's translation X is centerX minus half the width, so moving the centre by -100
		// moves it by -100.
		float before = red.getChildAt(0).getTranslationX();
		touch(MotionEvent.ACTION_DOWN, cx, cy);
		touch(MotionEvent.ACTION_MOVE, cx - 100, cy);
		touch(MotionEvent.ACTION_UP, cx - 100, cy);
		assertEquals(before - 100, red.getChildAt(0).getTranslationX(), 0.01f);

		// A tap right of the moved red sticker reaches the blue one below and selects it.
		touch(MotionEvent.ACTION_DOWN, cx + 30, cy);
		touch(MotionEvent.ACTION_UP, cx + 30, cy);
		assertSame(blue, EditorActivity.sfv);
		// Blue was placed first, so its index in viewsList is 0.
		assertEquals(0, EditorActivity.selectedPos);
		assertEquals(View.VISIBLE, handle(blue));
		assertEquals(View.GONE, handle(red));

		// The blue sticker's handle, at its lower right corner, dragged to twice the distance from
		// the centre and a quarter turn on, doubles and turns the sticker.
		touch(MotionEvent.ACTION_DOWN, cx + 50, cy + 50);
		// From the centre, the handle at (50, 50) is about 70.7 away at 45 degrees; the point
		// (-100, 100) is about 141.4 away at 135 degrees, so the scale doubles and the angle grows
		// by 90.
		touch(MotionEvent.ACTION_MOVE, cx - 100, cy + 100);
		assertEquals(2f, blue.getChildAt(0).getScaleX(), 0.01f);
		assertEquals(90f, blue.getChildAt(0).getRotation(), 0.01f);
	}

	@Test
	public void localStickerIsPlacedAfterTheAssetOnes() throws Exception {
		// Written under the app's files dir before the editor opens, so the grid lists it after
		// the three asset stickers, at position 3.
		File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Stickers/turbans/own.jpg");
		local.getParentFile().mkdirs();
		writeJpeg(local, 20, 10, Color.GREEN);
		openEditor();
		SingleFingerView sticker = placeSticker(3);
		assertSame(sticker, EditorActivity.sfv);
		// The shown bitmap keeps the file's 20-pixel width; only the view's layout size is fitted
		// to the frame.
		assertEquals(20, shown((ImageView) sticker.getChildAt(0)).getWidth());
	}

	@Test
	public void destroyedEditorLeavesNoStickersBehind() throws Exception {
		CropImageActivity crop = cropFromCamera(400, 300);
		crop.findViewById(R.id.iv_Skip).performClick();
		ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class,
				shadowOf(crop).getNextStartedActivity()).setup();
		editor = controller.get();
		frame = editor.findViewById(R.id.flEditor);
		placeSticker(0);
		editor.onBackPressed();
		controller.pause().stop().destroy();
		// viewsList is static, so the editor's destruction must empty it.
		assertTrue(EditorActivity.viewsList.isEmpty());
	}

	@Test
	public void photoPansWithOneFingerAndZoomsWithTwo() throws Exception {
		openEditor();
		ImageView photo = editor.findViewById(R.id.ZoomableImageView);
		float[] fitted = new float[9], moved = new float[9];
		// The matrix fitImage set before any touch.
		photo.getImageMatrix().getValues(fitted);
		float y = frame.getHeight() / 2f;
		touch(MotionEvent.ACTION_DOWN, 70, y);
		// The finger moves +30 in x and +20 in y, and the photo's translation follows by the same
		// amounts.
		touch(MotionEvent.ACTION_MOVE, 100, y + 20);
		photo.getImageMatrix().getValues(moved);
		assertEquals(fitted[Matrix.MTRANS_X] + 30, moved[Matrix.MTRANS_X], 0.01f);
		assertEquals(fitted[Matrix.MTRANS_Y] + 20, moved[Matrix.MTRANS_Y], 0.01f);

		// The span grows from 240 to 300 once the pinch has begun.
		touch2(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 250, y);
		touch2(MotionEvent.ACTION_MOVE, 40, 280, y);
		touch2(MotionEvent.ACTION_MOVE, 10, 310, y);
		photo.getImageMatrix().getValues(moved);
		// Only the scale is compared, because postScale about the moving focus point also shifts
		// the translation.
		assertEquals(fitted[Matrix.MSCALE_X] * 1.25f, moved[Matrix.MSCALE_X], 0.01f);
	}

	@Test
	public void opacityTabSetsTheSelectedStickersAlpha() throws Exception {
		openEditor();
		SingleFingerView sticker = placeSticker(0);
		View stickerBar = editor.findViewById(R.id.frme), opacityBar = editor.findViewById(R.id.skbar);
		// The opacity tab shows the seek bar in place of the sticker grid.
		editor.findViewById(R.id.btnOpacity).performClick();
		assertEquals(View.VISIBLE, opacityBar.getVisibility());
		assertEquals(View.GONE, stickerBar.getVisibility());
		((SeekBar) editor.findViewById(R.id.seekBar1)).setProgress(30);
		assertEquals(0.3f, sticker.getChildAt(0).getAlpha(), 0.001f);

		editor.findViewById(R.id.btnCrown).performClick();
		assertEquals(View.VISIBLE, stickerBar.getVisibility());
		assertEquals(View.GONE, opacityBar.getVisibility());
	}

	@Test
	public void saveWritesTheTrimmedPictureAndShowsIt() throws Exception {
		openEditor();
		placeSticker(1);
		// Saving writes one file into appFolder, then starts ShareImageFromAdapterActivity.
		editor.findViewById(R.id.btnOk).performClick();
		File[] saved = appFolder.listFiles();
		assertEquals(1, saved.length);
		// The name is IPLSnap_ followed by digits and .jpg.
		assertTrue(saved[0].getName().matches("IPLSnap_\\d+\\.jpg"));
		Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
		// The photo, fitted to the frame's width, keeps its 750 x 562 shape without the bands
		// above and below it.
		assertEquals(frame.getWidth(), picture.getWidth());
		// The height is the width times 562/750, within 2 pixels; a frame 750 pixels wide would
		// give 562.
		assertEquals(frame.getWidth() * 562 / 750, picture.getHeight(), 2);
		// A pixel near the corner is photo blue, since the bands around the photo were trimmed
		// away.
		assertNear(Color.BLUE, picture.getPixel(4, 4));
		int sticker = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
		// The centre shows the red sticker (grid position 1), whose red is high and blue low.
		assertTrue(Color.red(sticker) > 120 && Color.blue(sticker) < 100);

		ShareImageFromAdapterActivity view = next(editor, ShareImageFromAdapterActivity.class);
		assertEquals(saved[0].getPath(), view.getIntent().getStringExtra("ImagePath"));
		startMain();
		// After a fresh start, the home grid lists the saved file.
		assertEquals(saved[0].getPath(), MainActivity.lvImageList.getAdapter().getItem(0));
	}

	@Test
	public void saveThatCannotWriteStaysInTheEditor() throws Exception {
		openEditor();
		// A plain file where the app folder should be: nothing can be written into it.
		appFolder.delete();
		// A plain file takes the folder's path, so the save cannot create its output there.
		appFolder.createNewFile();
		editor.findViewById(R.id.btnOk).performClick();
		assertFalse(editor.isFinishing());
		assertNull(shadowOf(editor).getNextStartedActivity());
		assertEquals("Unable to save the image", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trimKeepsVisiblePixelsOnTheLeftAndTopEdges() {
		// A new ARGB_8888 bitmap starts fully transparent, so only the 6 x 5 red block at the top
		// left is visible.
		Bitmap bitmap = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 6; x++) {
			for (int y = 0; y < 5; y++) {
				bitmap.setPixel(x, y, Color.RED);
			}
		}
		Bitmap trimmed = EditorActivity.TrimBitmap(bitmap);
		// The trim keeps every column and row from 0 that holds a visible pixel, leaving exactly 6
		// x 5.
		assertEquals(6, trimmed.getWidth());
		assertEquals(5, trimmed.getHeight());
	}
}
