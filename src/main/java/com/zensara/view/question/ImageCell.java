/*
 * Shows one image file inside a fixed-size cell sized from the ThumbnailList column dimensions,
 * with a rounded border, and shows a spinning progress bar in its place while the file is missing
 * or still decoding. setImage switches between the two children: a missing file shows the progress
 * bar and clears the current path, while an existing file is decoded either on the calling thread
 * or on an AsyncTask. mCurImagePath ties each request to its task's result so only the latest
 * requested path is drawn.
 */
package com.zensara.view.question;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zensara.ercet.R;
import com.zensara.ercet.RoundedImageView;
import com.zensara.theme.Theme;
import com.zensara.util.device.UnitConverter;
import com.zensara.util.fileutil.FileUtil;

public class ImageCell extends LinearLayout {
	
	private RoundedImageView 	mImgPanel;
	private ProgressBar      	mProgressBar;
	private String           	mCurImagePath;
	
	/**
	 * Chooses CENTER_CROP when true and CENTER_INSIDE when false; it must be assigned before init
	 * runs, which is why the constructor sets it first.
	 */
	private boolean						mZoomOut = false;

	public ImageCell(Context context) {
		super(context);
		init(true,context);
	}
	
	public ImageCell(Context context, boolean smallProgressBar,boolean zoomOut) {
		super(context);
		mZoomOut = zoomOut;
		init(smallProgressBar, context);
	}
	
	private void init(boolean smallProgressBar, Context context) {
		LinearLayout.LayoutParams parentparam = null;
		int w = UnitConverter.dip2px(getContext(), ThumbnailList.mColumnWidth);
		int h = UnitConverter.dip2px(getContext(), ThumbnailList.mColumnHeight);
		int space = UnitConverter.dip2px(getContext(), getResources().getDimension(R.dimen.padding_smallest));
		parentparam = new LinearLayout.LayoutParams(w, h);
		parentparam.rightMargin = parentparam.leftMargin = space;
		parentparam.bottomMargin = parentparam.topMargin = space;
		parentparam.gravity = Gravity.CENTER;
		setLayoutParams(parentparam);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);

		mImgPanel = new RoundedImageView(context);
		setBorder(false);
		if ( mZoomOut)
			mImgPanel.setScaleType(ScaleType.CENTER_CROP);
		else
			mImgPanel.setScaleType(ScaleType.CENTER_INSIDE);
		// The image takes the full cell size plus the same margins as the cell itself.
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams( w, h);
		ll.rightMargin = ll.leftMargin = space;
		ll.bottomMargin = ll.topMargin = space;
		ll.gravity = Gravity.CENTER;
		mImgPanel.setLayoutParams(ll);
		this.addView(mImgPanel);

		// The inverse style suits light backgrounds; the small variant is chosen when
		// smallProgressBar is true.
		mProgressBar = new ProgressBar(this.getContext(), null, smallProgressBar ?
				android.R.attr.progressBarStyleSmallInverse : android.R.attr.progressBarStyleInverse);

		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lllp.gravity = Gravity.CENTER;
		mProgressBar.setLayoutParams(lllp);
		this.addView(mProgressBar);
	}
	
	/**
	 * A selected cell gets a 2px border in the same colour in both theme modes; an unselected one
	 * gets 1px, dark translucent in mode 1 and light translucent otherwise. The corner radius is
	 * 8dp in either case.
	 */
	private void setBorder(Boolean selected) {
		int cellw = selected ? 2: 1;
		mImgPanel.setBorderWidth(cellw); 
		if (selected) { 
			if (Theme.instance().getCurThemeMode() == 1) {
				mImgPanel.setBorderColor(0xfffec60d);
			} else {
				mImgPanel.setBorderColor(0xfffec60d);
			}
		}else { 
			if (Theme.instance().getCurThemeMode() == 1) {
				mImgPanel.setBorderColor(0x33000000);
			} else {
				mImgPanel.setBorderColor(0x33ffffff);
			}
		} 
		mImgPanel.setCornerRadius(UnitConverter.dip2px(this.getContext(), 8));
	}
	
	/* bAsyncLoad: whether we should load the image in background.
	 * */
	public void setImage(String path, boolean bAsyncLoad) {
		// The border is refreshed from isSelected on every call, so selection changes show up on
		// the next setImage.
		this.setBorder(this.isSelected());
		if (FileUtil.fileExist(path)) {
			if (bAsyncLoad) {
				// A call with the path already current, compared case-insensitively, starts no new
				// task, even while the first decode is still running.
				if (mCurImagePath == null 
						|| !path.equalsIgnoreCase(mCurImagePath)) {
					if (mImgPanel.getVisibility() == View.VISIBLE)
						mImgPanel.setVisibility(View.GONE);
					if (mProgressBar.getVisibility() != View.VISIBLE)
						mProgressBar.setVisibility(View.VISIBLE);
					mCurImagePath = path;
	
					AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {
						private String curPath;
	
						@Override
						protected Bitmap doInBackground(String... params) {
							curPath = params[0];
							Bitmap bmp = BitmapFactory.decodeFile(curPath);
							return bmp;
						}
	
						@Override
						protected void onPostExecute(Bitmap result) {
							// If another setImage changed mCurImagePath meanwhile, this stale
							// bitmap is dropped; a null result from a failed decode leaves the
							// progress bar showing.
							if (result != null
									&& curPath.equals(mCurImagePath)) {
								if (mProgressBar.getVisibility() == View.VISIBLE)
									mProgressBar.setVisibility(View.GONE);
								if (mImgPanel.getVisibility() != View.VISIBLE)
									mImgPanel.setVisibility(View.VISIBLE);
								mImgPanel.setImageBitmap(result);
							}
							super.onPostExecute(result);
						}
	
					};
					task.execute(mCurImagePath);
				}
			} else {
				// The synchronous branch decodes on the calling thread and shows the image at
				// once, without any progress bar.
				if (mProgressBar.getVisibility() == View.VISIBLE)
					mProgressBar.setVisibility(View.GONE);
				if (mImgPanel.getVisibility() != View.VISIBLE)
					mImgPanel.setVisibility(View.VISIBLE);
				// Decodes on the calling thread. mCurImagePath is updated here.
				mCurImagePath = path;
				Bitmap bmp = BitmapFactory.decodeFile(path);
				mImgPanel.setImageBitmap(bmp);
			}
		} else {
			// Clearing the path means a later call with the same path, once the file exists,
			// starts loading instead of being skipped.
			mCurImagePath = null;
			if (mImgPanel.getVisibility() == View.VISIBLE)
				mImgPanel.setVisibility(View.GONE);
			if (mProgressBar.getVisibility() != View.VISIBLE)
				mProgressBar.setVisibility(View.VISIBLE);
		}
	}
}
