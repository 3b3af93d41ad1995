/*
 * Converts between bitmaps, PNG bytes and Base64 text, and snapshots a laid-out view. The string
 * methods pair up: stringtoBitmap can read what bitmaptoString writes.
 */
package com.dalneren.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * 图片与Base64文本、字节数组之间的转换，以及把界面绘制成图片
 */
public class BitmapUtils {

	/**
	 * 图片转Base64的PNG文本，null返回null
	 */
	public static String bitmaptoString(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// NO_WRAP keeps the text on one line, and stringtoBitmap's DEFAULT decoding accepts it.
		return Base64.encodeToString(bitmap2ByteArray(bitmap), Base64.NO_WRAP);
	}

	/**
	 * Base64文本转图片，无法解码时返回null
	 */
	public static Bitmap stringtoBitmap(String string) {
		if (string == null || string.length() == 0) {
			return null;
		}
		try {
			byte[] bytes = Base64.decode(string, Base64.DEFAULT);
			// Valid Base64 that is not an image makes BitmapFactory return null rather than throw.
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IllegalArgumentException e) {
			Logst.e("图片解码失败：" + e.getMessage());
			return null;
		}
	}

	/**
	 * 把已布局的界面绘制成图片，界面尚无大小时返回null
	 */
	public static Bitmap getBitmap(View view) {
		if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * 图片转PNG字节
	 */
	public static byte[] bitmap2ByteArray(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * 按解码参数把字节转成图片，null返回null
	 */
	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		if (bytes == null) {
			return null;
		}
		// opts may be null for default decoding.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
	}
}
