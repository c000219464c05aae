/*
 * Writes a Bitmap to a file as JPEG, lowering the quality until the output fits a size limit.
 */
package com.valranix.ems.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片处理工具类
 */
public class ImageUtils {
	private static final String TAG = "ImageUtils";

	/** 压缩后的图片大小上限（KB） */
	private static final int MAX_SIZE_KB = 100;

	/**
	 * 把图片以JPEG格式压缩写入文件：质量从80开始，每次降10，直到不超过100KB或质量降到10。
	 * 图片为空时不写文件，返回false。
	 */
	public static boolean compressBmpToFile(Bitmap bmp, File file) {
		// A null file is refused the same way as a null image.
		if (bmp == null || file == null) {
			return false;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 80;
		bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
		// Example: 250 KB at quality 80 leads to tries at 70, 60 and so on until 100 KB or less,
		// or quality 10. The integer division means 103423 bytes counts as 100 KB and passes.
		while (baos.size() / 1024 > MAX_SIZE_KB && options > 10) {
			baos.reset();
			options -= 10;
			bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		try {
			File dir = file.getParentFile();
			// Missing parent folders are created first; if that fails, the FileOutputStream call
			// throws and the method returns false.
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.flush();
			fos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "图片压缩保存失败");
			return false;
		}
	}
}
