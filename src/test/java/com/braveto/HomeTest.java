/*
 * These tests drive the home screen and the screens it opens under Robolectric, using the
 * AppTestCase helpers to start MainActivity, write JPEGs into appFolder, wait for views and follow
 * started activities. MainActivity's views are read through static fields, so each assertion
 * checks the most recently started instance. The tests check which files the grid lists, the
 * floating menu, the share and delete flow for one picture, the overflow menu's intents and the
 * privacy page.
 */
package com.braveto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.webkit.WebView;
import android.widget.PopupMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;

public class HomeTest extends AppTestCase {

	@Test
	public void homeListsSavedJpegsLaterNamesFirst() throws Exception {
		MainActivity main = startMain();
		// Nothing is written before this start, so the folder checked here exists after startMain
		// runs, and createnew shows while there are no pictures.
		assertTrue(appFolder.isDirectory());
		assertEquals(View.VISIBLE, MainActivity.createnew.getVisibility());
		// Finishing the first instance lets the next startMain build the grid again after the two
		// JPEGs and the text file have been written.
		main.finish();

		writeJpeg(new File(appFolder, "IPLSnap_1.jpg"), 40, 30, Color.RED);
		writeJpeg(new File(appFolder, "IPLSnap_2.jpg"), 40, 30, Color.BLUE);
		new File(appFolder, "notes.txt").createNewFile();
		startMain();
		GridView grid = MainActivity.lvImageList;
		// The count is 2 of the 3 files, so notes.txt is left out of the grid.
		assertEquals(2, grid.getAdapter().getCount());
		assertTrue(((String) grid.getAdapter().getItem(0)).endsWith("IPLSnap_2.jpg"));
		assertEquals(View.GONE, MainActivity.createnew.getVisibility());
		// The first cell's drawable is null until its thumbnail is set, so its pixels are read
		// only after it appears.
		waitFor(() -> grid.getChildCount() == 2
				&& ((ImageView) grid.getChildAt(0)).getDrawable() != null);
		// A blue pixel at (5,5) shows that cell 0 holds the picture from IPLSnap_2, not just its
		// name.
		assertNear(Color.BLUE, shown((ImageView) grid.getChildAt(0)).getPixel(5, 5));
	}

	@Test
	public void floatingMenuOpensOverTheGridAndCloses() {
		startMain();
		MainActivity.sunglass.performClick();
		assertEquals(View.VISIBLE, MainActivity.blur.getVisibility());
		// With the menu open the grid is disabled, so a tap there does not open a picture.
		assertFalse(MainActivity.lvImageList.isEnabled());
		assertTrue(MainActivity.btnCamera.isClickable() && MainActivity.btnGallary.isClickable());

		MainActivity.sunglass.performClick();
		assertEquals(View.INVISIBLE, MainActivity.blur.getVisibility());
		assertTrue(MainActivity.lvImageList.isEnabled());
		assertFalse(MainActivity.btnCamera.isClickable() || MainActivity.btnGallary.isClickable());
	}

	@Test
	public void savedImageShowsSharesAndDeletes() throws Exception {
		appFolder.mkdirs();
		File saved = writeJpeg(new File(appFolder, "IPLSnap_5.jpg"), 60, 40, Color.GREEN);
		MainActivity main = startMain();
		waitFor(() -> MainActivity.lvImageList.getChildCount() == 1);
		MainActivity.lvImageList.getChildAt(0).performClick();
		ShareImageFromAdapterActivity view = next(main, ShareImageFromAdapterActivity.class);
		// The image shown is 60 pixels wide, the same width as the 60x40 JPEG written above.
		assertEquals(60, shown((ImageView) view.findViewById(R.id.imgDisplay)).getWidth());

		view.findViewById(R.id.imgShareBtn).performClick();
		Intent chooser = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));

		view.findViewById(R.id.imgDeleteBtn).performClick();
		// The negative button must keep the file; the positive button below deletes it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(saved.exists());
		view.findViewById(R.id.imgDeleteBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(saved.exists());
		// The deletion is reported to media under the file's canonical path.
		assertEquals(saved.getCanonicalPath(), media.deleted.get(0));
		assertEquals(MainActivity.class.getName(),
				shadowOf(view).getNextStartedActivity().getComponent().getClassName());

		view.findViewById(R.id.imgBackBtn).performClick();
		assertTrue(view.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(view).getNextStartedActivity().getComponent().getClassName());

		// This grid still lists the deleted file; its screen opens with nothing to show.
		MainActivity.lvImageList.getChildAt(0).performClick();
		view = next(main, ShareImageFromAdapterActivity.class);
		assertNull(shown((ImageView) view.findViewById(R.id.imgDisplay)));
	}

	@Test
	public void unlistableAppFolderLeavesTheGridEmpty() throws Exception {
		// A plain file where the folder should be: it exists, and listing it gives null.
		appFolder.createNewFile();
		startMain();
		assertEquals(0, MainActivity.lvImageList.getAdapter().getCount());
		assertEquals(View.VISIBLE, MainActivity.createnew.getVisibility());
	}

	/**
	 * Opens the overflow popup and calls its listener with the item for id. It returns the next
	 * started intent without taking it off the queue.
	 */
	static Intent clickMenuItem(MainActivity main, int id) {
		main.findViewById(R.id.imageViewMore).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
		return shadowOf(main).peekNextStartedActivity();
	}

	@Test
	public void appMenuItemsStartTheirIntents() {
		MainActivity main = startMain();
		Intent share = clickMenuItem(main, R.id.action_invite);
		assertEquals(Intent.ACTION_SEND,
				((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		assertEquals("market://details?id=com.braveto",
				clickMenuItem(main, R.id.action_rate).getDataString());
		assertEquals("https://play.google.com/store/apps/developer?id=Developer",
				clickMenuItem(main, R.id.action_moreby).getDataString());
		assertEquals(PrivacyPolicyActivity.class.getName(),
				clickMenuItem(main, R.id.privacy_policy).getComponent().getClassName());

		// Nothing here opens market:// links, as on a device without an app store.
		shadowOf(main.getApplication()).checkActivities(true);
		clickMenuItem(main, R.id.action_rate);
	}

	@Test
	public void privacyPolicyShowsBundledPageAndGoesBack() throws Exception {
		MainActivity main = startMain();
		clickMenuItem(main, R.id.privacy_policy);
		PrivacyPolicyActivity policy = next(main, PrivacyPolicyActivity.class);
		String url = shadowOf((WebView) policy.findViewById(R.id.privacypolicyweb)).getLastLoadedUrl();
		assertEquals("file:///android_asset/html/privacypolicy.html", url);
		// open throws if the page is not bundled in the assets, so this line checks that the
		// loaded URL points to a real file.
		policy.getAssets().open("html/privacypolicy.html").close();

		policy.findViewById(R.id.imageViewBack).performClick();
		// The back arrow finishes the policy screen and starts MainActivity again, as the next
		// assertion checks.
		assertTrue(policy.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(policy).getNextStartedActivity().getComponent().getClassName());
	}
}
