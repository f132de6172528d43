package com.braveto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.SeekBar;

import com.braveto.stickers.HsItem;
import com.braveto.stickers.SingleFingerView;

import org.junit.Test;

import java.io.File;

public class EditorTest extends AppTestCase {
	EditorActivity editor;
	FrameLayout frame;

	/** The editor as a camera photo, 750 x 562 once skipped through the crop screen, opens it. */
	void openEditor() throws Exception {
		CropImageActivity crop = cropFromCamera(400, 300);
		crop.findViewById(R.id.iv_Skip).performClick();
		editor = next(crop, EditorActivity.class);
		frame = editor.findViewById(R.id.flEditor);
	}

	SingleFingerView placeSticker(int position) {
		((GridView) editor.findViewById(R.id.horizontal_gridView)).performItemClick(null, position, position);
		waitFor(() -> frame.getChildAt(frame.getChildCount() - 1).getWidth() > 0);
		return (SingleFingerView) frame.getChildAt(frame.getChildCount() - 1);
	}

	void touch(int action, float x, float y) {
		frame.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	static int handle(SingleFingerView sticker) {
		return sticker.getChildAt(1).getVisibility();
	}

	@Test
	public void stickersArePlacedSelectedAndDragged() throws Exception {
		openEditor();
		GridView grid = editor.findViewById(R.id.horizontal_gridView);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("assets://stickers/turbans/turban_blue.png", ((HsItem) grid.getAdapter().getItem(0)).path);

		SingleFingerView blue = placeSticker(0);
		assertEquals(View.VISIBLE, handle(blue));
		SingleFingerView red = placeSticker(1);
		assertEquals(View.GONE, handle(blue));
		assertEquals(View.VISIBLE, handle(red));
		assertSame(red, EditorActivity.sfv);

		// Both sit at the centre; the red one, on top, is dragged 100 px to the left.
		float cx = frame.getWidth() / 2f, cy = frame.getHeight() / 2f;
		float before = red.getChildAt(0).getTranslationX();
		touch(MotionEvent.ACTION_DOWN, cx, cy);
		touch(MotionEvent.ACTION_MOVE, cx - 100, cy);
		touch(MotionEvent.ACTION_UP, cx - 100, cy);
		assertEquals(before - 100, red.getChildAt(0).getTranslationX(), 0.01f);

		// A tap right of the moved red sticker reaches the blue one below and selects it.
		touch(MotionEvent.ACTION_DOWN, cx + 30, cy);
		touch(MotionEvent.ACTION_UP, cx + 30, cy);
		assertSame(blue, EditorActivity.sfv);
		assertEquals(0, EditorActivity.selectedPos);
		assertEquals(View.VISIBLE, handle(blue));
		assertEquals(View.GONE, handle(red));
	}

	@Test
	public void opacityTabSetsTheSelectedStickersAlpha() throws Exception {
		openEditor();
		SingleFingerView sticker = placeSticker(0);
		View stickerBar = editor.findViewById(R.id.frme), opacityBar = editor.findViewById(R.id.skbar);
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
		editor.findViewById(R.id.btnOk).performClick();
		File[] saved = appFolder.listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("IPLSnap_\\d+\\.jpg"));
		Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
		// The photo, fitted to the frame's width, keeps its 750 x 562 shape without the bands
		// above and below it.
		assertEquals(frame.getWidth(), picture.getWidth());
		assertEquals(frame.getWidth() * 562 / 750, picture.getHeight(), 2);
		assertNear(Color.BLUE, picture.getPixel(4, 4));
		int sticker = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
		assertTrue(Color.red(sticker) > 120 && Color.blue(sticker) < 100);

		ShareImageFromAdapterActivity view = next(editor, ShareImageFromAdapterActivity.class);
		assertEquals(saved[0].getPath(), view.getIntent().getStringExtra("ImagePath"));
		startMain();
		assertEquals(saved[0].getPath(), MainActivity.lvImageList.getAdapter().getItem(0));
	}

	@Test
	public void trimKeepsVisiblePixelsOnTheLeftAndTopEdges() {
		Bitmap bitmap = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 6; x++) {
			for (int y = 0; y < 5; y++) {
				bitmap.setPixel(x, y, Color.RED);
			}
		}
		Bitmap trimmed = EditorActivity.TrimBitmap(bitmap);
		assertEquals(6, trimmed.getWidth());
		assertEquals(5, trimmed.getHeight());
	}
}
