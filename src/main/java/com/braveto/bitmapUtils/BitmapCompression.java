package com.braveto.bitmapUtils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes photos sampled down to the size a screen needs and turns them upright.
 */
public class BitmapCompression {

	/**
	 * Reads the image through the ContentResolver with its longer side at most about maxSize,
	 * turned by the MediaStore orientation column where the Uri has one.
	 */
	public static Bitmap getCorrectlyOrientedImage(Context context, Uri photoUri, int maxSize)
			throws IOException {
		InputStream is = context.getContentResolver().openInputStream(photoUri);
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first pass reads only the size and allocates no pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, o);
		is.close();

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = 1;
		// Doubles until the longer side fits: a 4000 x 3000 photo with maxSize 1024 gets 4, about
		// 1000 x 750.
		while (Math.max(o.outWidth, o.outHeight) / o2.inSampleSize > maxSize) {
			o2.inSampleSize *= 2;
		}
		is = context.getContentResolver().openInputStream(photoUri);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, o2);
		is.close();

		return rotate(bitmap, getOrientation(context, photoUri));
	}

	// The MediaStore orientation in degrees, or 0 where the Uri has no such column.
	private static int getOrientation(Context context, Uri photoUri) {
		try {
			Cursor cursor = context.getContentResolver().query(photoUri,
					new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
			if (cursor == null) {
				return 0;
			}
			// No row gives 0; any exception from the query lands in the catch and also gives 0.
			int orientation = cursor.moveToFirst() ? cursor.getInt(0) : 0;
			cursor.close();
			return orientation;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Decodes the file sampled down by a power of two while it stays at least height x width.
	 */
	public static Bitmap decodeFile(File f, int height, int width) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), o);

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = 1;
		// Halves only while the halved size still covers both: 4000 x 3000 for height 700, width
		// 1000 gives 4, that is 1000 x 750.
		while (o.outWidth / o2.inSampleSize / 2 >= width
				&& o.outHeight / o2.inSampleSize / 2 >= height) {
			o2.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(f.getPath(), o2);
	}

	/**
	 * Turns the bitmap by the file's EXIF orientation; an unreadable file leaves it as it is.
	 */
	public static Bitmap adjustImageOrientation(File f, Bitmap image) {
		// Every other EXIF value, mirrored ones included, leaves the image unturned.
		int degrees = 0;
		try {
			ExifInterface exif = new ExifInterface(f.getPath());
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rotate(image, degrees);
	}

	private static Bitmap rotate(Bitmap image, int degrees) {
		// At 0 degrees the same bitmap object is returned.
		if (degrees == 0) {
			return image;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Filtering smooths the turned pixels; at 90 and 270 the sides swap, 400 x 200 becoming
		// 200 x 400.
		return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
	}
}
