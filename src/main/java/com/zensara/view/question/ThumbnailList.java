/*
 * Keeps one ImageCell per picture sub id in a horizontal row inside the scroll view. mCells and
 * mPaths are parallel lists: index i of each belongs to the same picture. setImgList rebuilds both
 * and loads the thumbnails. switchTo marks one cell selected, reloads every image and scrolls to
 * that cell. A tap runs switchTo for the tapped cell and then reports its index to the listener.
 */
package com.zensara.view.question;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * The strip of thumbnails above a record's large picture: one ImageCell per picture. Tapping a
 * cell selects it and reports its position.
 */
public class ThumbnailList extends HorizontalScrollView implements View.OnClickListener {
	// a cell's size in dip
	public static int mColumnWidth = 60;
	public static int mColumnHeight = 60;

	public interface ThumbnailListPositionChangedListener {
		void onPositionChanged(int newPos);
	}

	private LinearLayout mRow;
	private List<ImageCell> mCells = new ArrayList<ImageCell>();
	private List<String> mPaths = new ArrayList<String>();
	private ThumbnailListPositionChangedListener mListener;

	public ThumbnailList(Context context) {
		super(context);
		setHorizontalScrollBarEnabled(false);
		mRow = new LinearLayout(context);
		mRow.setOrientation(LinearLayout.HORIZONTAL);
		addView(mRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setPositionChangedListener(ThumbnailListPositionChangedListener l) {
		mListener = l;
	}

	public void setImgList(String bkid, String krid, List<Integer> subIds) {
		mRow.removeAllViews();
		mCells.clear();
		mPaths.clear();
		for (Integer subId : subIds) {
			ImageCell cell = new ImageCell(getContext(), true, true);
			cell.setOnClickListener(this);
			mRow.addView(cell);
			mCells.add(cell);
			// normal is false, so this is the thumbnail path, <krid>_<subId>_s.jpg, beside the
			// full image.
			mPaths.add(PictureInfoParser.imgPathFromId(bkid, krid, subId, false));
		}
		refresh();
	}

	public void switchTo(int index) {
		for (int i = 0; i < mCells.size(); i++) {
			mCells.get(i).setSelected(i == index);
		}
		refresh();
		if (index >= 0 && index < mCells.size()) {
			final View cell = mCells.get(index);
			// Posted so that the scroll runs after the pending layout, when cell.getLeft() holds
			// the cell's laid-out position.
			post(new Runnable() {
				public void run() {
					smoothScrollTo(cell.getLeft(), 0);
				}
			});
		}
	}

	// shows the thumbnails that exist now (ImageTrimmer makes them after a download)
	public void refresh() {
		for (int i = 0; i < mCells.size(); i++) {
			mCells.get(i).setImage(mPaths.get(i), true);
		}
	}

	@Override
	public void onClick(View v) {
		// Each cell's listener is this view, so v is one of mCells and its index matches mPaths.
		int pos = mCells.indexOf(v);
		switchTo(pos);
		if (mListener != null) {
			mListener.onPositionChanged(pos);
		}
	}
}
