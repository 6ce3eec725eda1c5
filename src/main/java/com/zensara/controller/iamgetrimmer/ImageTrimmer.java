package com.zensara.controller.iamgetrimmer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.zensara.util.fileutil.FileUtil;
import com.zensara.util.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton that cuts thumbnails from a record's pictures on a worker thread: the middle of the
 * picture with the shape of the thumbnail cell, scaled down to at most maxWidth x maxHeight (never
 * up). Each finished job is announced on the main thread as an ImageTrimmerNotifyData.
 */
public class ImageTrimmer extends Observable {
	private static ImageTrimmer g_instance = null;

	/**
	 * A single worker thread, so jobs run one at a time in the order given.
	 */
	private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized ImageTrimmer instance() {
		if (g_instance == null)
			g_instance = new ImageTrimmer();
		return g_instance;
	}

	private ImageTrimmer() {
	}

	public void trimImage(final String srcPath, final String dstPath, final int maxWidth, final int maxHeight,
			final String krid, final int subId) {
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				final boolean ok = trim(srcPath, dstPath, maxWidth, maxHeight);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						setChanged();
						notifyObservers(new ImageTrimmerNotifyData(krid, subId, ok));
					}
				});
			}
		});
	}

	/** The part of a w x h picture that has the shape of maxWidth x maxHeight, centred. */
	static Rect cropRect(int w, int h, int maxWidth, int maxHeight) {
		// Without a target size the whole picture is kept.
		if (maxWidth <= 0 || maxHeight <= 0)
			return new Rect(0, 0, w, h);
		// Compares w/h with maxWidth/maxHeight by cross-multiplying in long to avoid int overflow.
		// E.g. 400x300 for a 100x100 cell is too wide, so the crop is 300 wide from left 50.
		if ((long) w * maxHeight > (long) h * maxWidth) {
			int cw = (int) ((long) h * maxWidth / maxHeight);
			int left = (w - cw) / 2;
			return new Rect(left, 0, left + cw, h);
		}
		int ch = (int) ((long) w * maxHeight / maxWidth);
		int top = (h - ch) / 2;
		return new Rect(0, top, w, top + ch);
	}

	static boolean trim(String srcPath, String dstPath, int maxWidth, int maxHeight) {
		if (srcPath == null || dstPath == null || !FileUtil.fileExist(srcPath))
			return false;
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Reads only the size, not the pixels.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
			return false;
		// decode at the smallest power-of-two step that still covers the thumbnail
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		// E.g. 1600x1200 for 100x100 steps through 800x600, 400x300 and 200x150 (sample 8). At
		// 100x75 the height would fall below 100, so it stops at 8.
		while (maxWidth > 0 && maxHeight > 0 && bounds.outWidth / (opts.inSampleSize * 2) >= maxWidth
				&& bounds.outHeight / (opts.inSampleSize * 2) >= maxHeight) {
			opts.inSampleSize *= 2;
		}
		Bitmap src = BitmapFactory.decodeFile(srcPath, opts);
		if (src == null)
			return false;
		Rect crop = cropRect(src.getWidth(), src.getHeight(), maxWidth, maxHeight);
		int outW = crop.width(), outH = crop.height();
		// Only a crop wider than maxWidth is scaled. Because the crop has the target shape, its
		// height becomes maxHeight; a smaller crop is written at its own size.
		if (maxWidth > 0 && outW > maxWidth) {
			outW = maxWidth;
			outH = maxHeight;
		}
		// At least 1x1, because createBitmap rejects a zero size.
		Bitmap dst = Bitmap.createBitmap(Math.max(outW, 1), Math.max(outH, 1), Bitmap.Config.ARGB_8888);
		new Canvas(dst).drawBitmap(src, crop, new Rect(0, 0, dst.getWidth(), dst.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
		// Freed at once; only dst is needed from here on.
		src.recycle();
		File out = new File(dstPath);
		if (out.getParentFile() != null)
			FileUtil.makeDirs(out.getParentFile().getPath());
		OutputStream os = null;
		try {
			os = new FileOutputStream(out);
			// JPEG at quality 85. compress returning false becomes the job's result.
			return dst.compress(Bitmap.CompressFormat.JPEG, 85, os);
		} catch (IOException e) {
			Log.e("ImageTrimmer", "trim failed: " + dstPath, e);
			return false;
		} finally {
			dst.recycle();
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
