package com.braveto;

import android.widget.TextView;

import org.junit.Test;

/**
 * Starts the app here, with Robolectric as its host: the manifest's launcher activity opens on
 * the home screen. Run by name: mvn -B test -Dtest=StartApp
 */
public class StartApp extends AppTestCase {

	@Test
	public void start() {
		// This asserts nothing; it prints the title, the number of saved pictures and the folder.
		MainActivity main = startMain();
		System.out.println("Started " + main.getLocalClassName() + ": "
				+ ((TextView) main.findViewById(R.id.ttle)).getText() + ", "
				+ MainActivity.lvImageList.getAdapter().getCount() + " saved pictures in "
				+ appFolder);
	}
}
