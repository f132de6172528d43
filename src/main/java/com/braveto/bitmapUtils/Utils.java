package com.braveto.bitmapUtils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * State shared between the screens: the fonts, the picked images and the sticker opacity.
 */
public class Utils {
	public static String appFontTitle = "fonts/DejaVuSans-Bold.ttf";
	public static String appFontText = "fonts/DejaVuSans.ttf";

	// A picked image for the first and the second crop screen; null means temp.jpg.
	public static Uri selectedImageUri;
	public static Uri selectedImageUri2;

	// A new sticker starts at the opacity bar's starting value, 70 of 100.
	public static float StickerOpacity = 0.7f;
	/**
	 * Kept in step with StickerOpacity: 70 here is 0.7 there.
	 */
	public static int StickerOpaProgsVal = 70;

	/**
	 * Writes the bitmap to temp.jpg in the external storage directory, the file EditorActivity
	 * reads when Utils.selectedImageUri is null.
	 */
	public static void saveBitmapImage(Bitmap bmp) {
		// The name is fixed, so each save overwrites the previous temp.jpg.
		File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// JPEG keeps no alpha, so transparent pixels come out opaque.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			// A failed write is only printed; nothing reaches the caller.
			e.printStackTrace();
		}
	}
}
