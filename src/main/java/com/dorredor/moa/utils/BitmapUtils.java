/*
 * Saves bitmaps as JPEG files, reads a photo's EXIF rotation, and rotates or scales bitmaps.
 * readPictureDegree and rotateBitmapByDegree pair up: the angle read from a file can be passed
 * straight to the rotation. The two transforms differ in ownership: rotation recycles the source
 * when it makes a new bitmap, while zoom leaves the source to the caller.
 */
package com.dorredor.moa.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的保存、旋转和缩放
 */
public class BitmapUtils {

	/**
	 * 保存为 JPEG 文件 dir/name，目录不存在时创建
	 * @return 文件路径，失败时为null
	 */
	public static String saveBitmap(String dir, String name, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		File folder = new File(dir);
		// The mkdirs result is ignored; if the folder cannot be made, opening the file fails with
		// an IOException caught below.
		folder.mkdirs();
		File file = new File(folder, name);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 90 of 100 trades a little detail for a smaller file.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			FileUtils.close(out);
		}
	}

	public static String saveBitmap(Context context, String dir, String name, Bitmap bitmap) {
		return saveBitmap(dir, name, bitmap);
	}

	/**
	 * 读取照片 EXIF 中的旋转角度
	 * @return 0、90、180 或 270
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// A file without an orientation tag reads as ORIENTATION_NORMAL and so gives 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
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
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 按角度旋转图片；生成新图片时回收原图
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
		// Any multiple of 360, such as 0, 360 or -360, returns the same bitmap object unchanged.
		if (bitmap == null || degree % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		// createBitmap can return its source unchanged, and recycling it then would break the
		// result.
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/**
	 * 缩放到 width x height（宽或高不大于0时保持原尺寸），总是返回新图片，原图由调用者回收
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		Bitmap zoomed = bitmap;
		if (width > 0 && height > 0) {
			Matrix matrix = new Matrix();
			// Scale factors are target over source, for example 400x300 to 200x150 gives 0.5 and
			// 0.5.
			matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
			zoomed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		}
		// This covers a non-positive width or height, or createBitmap returning the source. Either
		// way a copy is made, so the caller always gets a separate bitmap.
		if (zoomed == bitmap) {
			// getConfig can return null for some bitmap formats, so ARGB_8888 is used then.
			Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
			zoomed = bitmap.copy(config, false);
		}
		return zoomed;
	}
}
