/*
 * Static helpers that load, transform, cache and blur bitmaps. Decoding is done in two passes: the
 * first reads only the image bounds to choose a sample size, and the second decodes the pixels.
 * readRotationDegrees supplies the angle that decodeSampledRotated or rotateBitmap applies. blur,
 * saveBitmap and the crop and flip methods each return a new bitmap or path, and most of them
 * return null on failure instead of throwing. blur and saveBitmap recycle the bitmap passed in, so
 * callers must not use it afterwards.
 */
package com.jalsaza.universitypie.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.jalsaza.universitypie.GKApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {

	public static Bitmap blur(Bitmap bitmap) {
		// Below API 17 the method returns null and leaves the input bitmap untouched.
		if (Build.VERSION.SDK_INT >= 17) {
			RenderScript rsScript = null;

			// The output has the same size as the input, and the blurred pixels are copied into it
			// from tmpOut.
			Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			rsScript = RenderScript
					.create(GKApplication. getInstance());
			ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(
					rsScript, Element.U8_4(rsScript));
			Allocation tmpIn = Allocation.createFromBitmap(rsScript, bitmap);
			Allocation tmpOut = Allocation.createFromBitmap(rsScript, output);
			// 25 is the largest radius ScriptIntrinsicBlur accepts.
			theIntrinsic.setRadius(25f);
			theIntrinsic.setInput(tmpIn);
			theIntrinsic.forEach(tmpOut);
			tmpOut.copyTo(output);
			// The source is recycled here, so the caller must switch to the returned bitmap.
			bitmap.recycle();
			rsScript.destroy();
			return output;
		}
		return null;
	}




	/**
	 * 读取图片文件旋转的角度
	 *
	 * @param path
	 * 图片绝对路径
	 * @return 图片旋转的角度
	 */

	public static int readRotationDegrees(String path) {
		int rotationDegrees = 0;
		ExifInterface exifInterface = null;
		try {
			exifInterface = new ExifInterface(path);
		} catch (IOException e) {
			// A file whose EXIF data cannot be read counts as unrotated.
			return rotationDegrees;
		}

		int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
		// A missing tag (-1), a mirrored orientation, or any other value leaves the angle at 0.
		switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotationDegrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotationDegrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotationDegrees = 270;
				break;
		}

		return rotationDegrees;

	}

	/**
	 * 优化加载图片的大小
	 * @param path
	 * @param maxSize
	 * @return
	 */
	@Deprecated
	public static Bitmap decodeSampledFile(String path, float maxSize) {
		Bitmap bitmap = null;
		try {
			// ---取得最佳压縮比例---
			// Get opts without loading the actual bitmap to memory
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			// Resume the bitmap loading with a sizeRate parameter
			if (opts.outWidth > opts.outHeight) {
				// The longer side divided by maxSize, truncated. For example, 4000x3000 with
				// maxSize 1000 gives 4, while 1500x800 gives 1, so the result can still exceed
				// maxSize.
				opts.inSampleSize = (int) (opts.outWidth / maxSize);
			} else {
				opts.inSampleSize = (int) (opts.outHeight / maxSize);
			}
			// A file that could not be measured, or one smaller than maxSize, yields 0 or less
			// here. Forcing 1 keeps the second decode at full size.
			if (opts.inSampleSize <= 0) {
				opts.inSampleSize = 1;
			}

			opts.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, opts);
			return bitmap;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 对图片进行旋转
	 * @param angle
	 * @param mBitMap
	 * @return
	 */
	public static Bitmap rotateBitmap(int angle, Bitmap mBitMap) {
		try {
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			System.out.println("angle2=" + angle);
			return Bitmap.createBitmap(mBitMap, 0, 0,
					mBitMap.getWidth(), mBitMap.getHeight(), matrix, true);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 按最大尺寸采样加载图片并旋转指定角度
	 *
	 * @param degrees
	 * @param path
	 * @param maxSize
	 * @return
	 */
	public static Bitmap decodeSampledRotated(int degrees, String path, float maxSize) {
		Bitmap bitmap = null;
		try {
			// ---取得最佳压縮比例---
			// Get opts without loading the actual bitmap to memory
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			// Resume the bitmap loading with a sizeRate parameter
			if (opts.outWidth > opts.outHeight) {
				opts.inSampleSize = (int) (opts.outWidth / maxSize);
			} else {
				opts.inSampleSize = (int) (opts.outHeight / maxSize);
			}
			if (opts.inSampleSize <= 0) {
				opts.inSampleSize = 1;
			}
			opts.inJustDecodeBounds = false;

			// The decode returns null for an unreadable file. Rotating that null throws, and the
			// catch then returns null.
			bitmap = BitmapFactory.decodeFile(path, opts);
			if (degrees != 0) {

				Matrix matrix = new Matrix();
				matrix.postRotate(degrees);
				// Rotating by 90 or 270 swaps width and height. Filtering smooths the resampled
				// pixels.
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * 将生成的Bitmap图片转成文件缓存
	 *
	 * @param stickerbitmap
	 * @param stickercachename
	 * @return 写入的路径
	 */
	public static String saveBitmap(Bitmap stickerbitmap, String stickercachename) {
		String savedPath = null;
		try {
			if (stickerbitmap != null) {
				// The bitmap is stored under the temp directory with the given name. Opening the
				// output stream truncates any file already there.
				File bmpFile = new File(FileUtils2.getTempPath(), stickercachename);
				LogUtils.debug("filePath", bmpFile.getAbsolutePath());
				if (bmpFile.exists() == false) {
					bmpFile.createNewFile();
				}

				LogUtils.debug("fileLenth", "+" + bmpFile.length());

				FileOutputStream fos = new FileOutputStream(bmpFile);
				Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
				int quality = 100;
				OutputStream stream = null;
				stream = fos;
				if (stickerbitmap.compress(format, quality, stream)) {
					stream.flush();
					stream.close();
				}

				LogUtils.debug("fileLenth", "+" + bmpFile.length());

				// The input bitmap is recycled on this path, so the caller must not draw it
				// afterwards.
				stickerbitmap.recycle();
				savedPath = bmpFile.getAbsolutePath();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return savedPath;

	}

	/**
	 * 获取缓存目录中已存在文件的路径
	 *
	 * @param fileName
	 * @return
	 */
	public static String getCachedFilePath(String fileName) {
		try {
			// Returns the path only if the file already exists, otherwise null. Any error also
			// gives null.
			File file = new File(FileUtils2.getTempPath(), fileName);
			if (file.exists()) {
				return file.getAbsolutePath();
			}
		} catch (Throwable e) {
		}
		return null;
	}

	/**
	 * 将输入的图片按照最短的边居中裁剪为正方形
	 *
	 * @param src
	 * @return
	 */
	public static Bitmap cropToSquare(Bitmap src) {

		Bitmap resizedBitmap = null;
		try {
			// A null source gives null.
			if (src != null) {
				int h, w;
				h = src.getHeight();
				w = src.getWidth();
				// side is the shorter side. Example: 800x600 gives a 600 square at x offset 100,
				// y offset 0.
				int side = Math.min(w, h);
				int ofstW = 0;
				int ofstH = 0;
				if (w > side) {
					ofstW = (w - side) / 2;
				}
				if (h > side) {
					ofstH = (h - side) / 2;
				}
				resizedBitmap = Bitmap.createBitmap(src, ofstW, ofstH, side, side);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return resizedBitmap;
	}

	public static Bitmap flipHorizontal(Bitmap bitmap) {

		Bitmap resizedBitmap = null;
		try {

			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			Matrix matrix = new Matrix();
			// Scaling x by -1 mirrors the image. createBitmap shifts the transformed result back
			// to the origin, so the output keeps the same size.
			matrix.postScale(-1f, 1f);
			resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix,true);

		} catch (Throwable e) {
			e.printStackTrace();
		}

		return resizedBitmap;
	}

}
