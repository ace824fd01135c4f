/*
 * Image helpers for picked photos. They resolve a Uri to a file path, read the EXIF rotation from
 * that path, and decode the image downsampled so its longer side is at most MAX_SIDE. Failures are
 * reported as null or 0 rather than thrown.
 */
package com.sina.rwxchina.aichediandianbussiness.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/**
 * 取图片的文件路径、拍摄方向，并按大小取样读出图片
 */
public class BitmapUtil {

	private static final int MAX_SIDE = 1280;

	public static String getImageAbsolutePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			// A non-file Uri is looked up through the content resolver's DATA column; if no row
			// comes back, the method returns null.
			cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (RuntimeException e) {
			return null;
		} finally {
			if (cursor != null) cursor.close();
		}
		return null;
	}

	public static int getBitmapDegree(String path) {
		if (path == null) {
			return 0;
		}
		try {
			// Orientation tags other than 90, 180 and 270, including flips and a missing tag,
			// count as 0.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	public static Bitmap getBitmapFormUri(Context context, Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only width and height without allocating pixels. The stream is
			// then reopened, because the first one has been read through.
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			// Doubles the sample until the longer side fits. A 4000x3000 image gives 4000, then
			// 2000, then 1000, so sample ends at 4.
			while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}
}
