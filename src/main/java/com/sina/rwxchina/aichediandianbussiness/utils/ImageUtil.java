/*
 * Prepares photos for upload: loads an image and shrinks it to screen width, rotates it by an EXIF
 * angle, and encodes it as JPEG Base64 text.
 */
package com.sina.rwxchina.aichediandianbussiness.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.ByteArrayOutputStream;

/**
 * 图片的缩放、旋转与 Base64 编码（上传给服务器）
 */
public class ImageUtil {

	/** 读出图片，缩到不宽于屏幕 */
	public static Bitmap scaleToScreen(Context context, Uri uri) {
		Bitmap bitmap = BitmapUtil.getBitmapFormUri(context, uri);
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		if (bitmap == null || screenWidth <= 0 || bitmap.getWidth() <= screenWidth) {
			return bitmap;
		}
		// Keeps the aspect ratio with integer math: a 2000x1500 bitmap on a 1080-wide screen
		// becomes 1080x810, and the height never drops below 1.
		int height = Math.max(1, bitmap.getHeight() * screenWidth / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, screenWidth, height, true);
	}

	public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static String Base64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		// Compresses at JPEG quality 80; NO_WRAP keeps the Base64 text on one line, with no
		// newlines.
		return android.util.Base64.encodeToString(out.toByteArray(), android.util.Base64.NO_WRAP);
	}

	public static String Bitmap2StrByBase64(Bitmap bitmap) {
		// Gives the same output as Base64.
		return Base64(bitmap);
	}
}
