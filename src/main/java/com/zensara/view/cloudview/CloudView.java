/*
 * A RelativeLayout that places numbered text items left to right in rows and wraps them, stopping
 * at the first item that would overflow the height. The layout is rebuilt from m_data only in
 * onSizeChanged and removeItem, so items added with addItem appear at the next rebuild. A click on
 * an item's text reports that text view's position in the list of placed views.
 */
package com.zensara.view.cloudview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zensara.ercet.R;

import java.util.ArrayList;
import java.util.List;

public class CloudView extends RelativeLayout {

	/**
	 * Only text is read by the layout code here.
	 */
	public static final class ER_CLOUD_ITEM {
		public int level;
		public String text;
		public int itemData;
		public int rank;
		public int ordinal;
	}

	private Context mContext;
	private RelativeLayout mCloudLayout;
	private List<ER_CLOUD_ITEM> m_data = new ArrayList<ER_CLOUD_ITEM>();
	/**
	 * Holds only the placed text views, in data order, so a position in this list equals the index
	 * of its item in m_data.
	 */
	private ArrayList<View> mCloudTextView = new ArrayList<View>();
	private int mWidth = 0;
	private int mHeight = 0;
	private int m_crrentItemData;

	public CloudView(Context context) {
		super(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.cloudview, this, true);
		mContext = context;
		mCloudLayout = (RelativeLayout) findViewById(R.id.cloudlayout);
	}

	public CloudView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.cloudview, this, true);
		mContext = context;
		mCloudLayout = (RelativeLayout) findViewById(R.id.cloudlayout);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mWidth = w;
		mHeight = h;
		mCloudTextView.clear();
		mCloudLayout.removeAllViews();
		update();
	}

	public static interface cloudViewListener {
		public void onItemClicked(int index);
	}

	private cloudViewListener mListener;

	private void bindListener() {
		for (int i = 0; i < mCloudTextView.size(); i++) {
			mCloudTextView.get(i).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					if (mCloudTextView.contains(view)) {
						int index = mCloudTextView.indexOf(view);
						mListener.onItemClicked(index);
					}
				}
			});
		}
	}

	// lays the items out left to right, wrapping lines, until the height is used up
	private void update() {
		int lastX = 0;
		int lastY = 0;
		for (int i = 0; i < m_data.size(); i++) {
			TextView tv0 = new TextView(mContext);
			tv0.setTextColor(Color.BLUE);
			tv0.setText((i + 1) + ".");

			TextView tv = new TextView(mContext);
			tv.setText(m_data.get(i).text);
			tv.setTextAppearance(mContext, R.style.AnswerCardViewTextView);

			// Width is estimated at 20 px for each text character and 10 px for each label
			// character. For example, "apple" with the label "1." needs 120 px from lastX, and it
			// wraps to a new row if that exceeds mWidth.
			if ((lastX + m_data.get(i).text.length() * 20 + tv0.getText()
					.length() * 10) > mWidth) {
				lastY = (int) (lastY + tv.getTextSize() + 8);
				lastX = 0;
			}
			// Each row is the text size plus 8 px high. The first item that would overflow the
			// height ends the loop, so it and all later items are not placed.
			if ((lastY + tv.getTextSize() + 8) > mHeight) {
				break;
			} else {
				RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params0.leftMargin = lastX;
				// The number label is shifted 15 px down from the text's top, and the text starts
				// right after the label's estimated width.
				params0.topMargin = lastY + 15;
				mCloudLayout.addView(tv0, params0);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lastX = lastX + tv0.getText().length() * 10;
				params.leftMargin = lastX;
				params.topMargin = lastY;
				mCloudLayout.addView(tv, params);
				mCloudTextView.add(tv);

				lastX = lastX + tv.getText().length() * 20;
				if (lastX > mWidth) {
					lastY = (int) (lastY + tv.getTextSize() + 8);
					lastX = 0;

				}

			}
		}
		bindListener();
	}

	public void addItem(ER_CLOUD_ITEM item) {
		m_data.add(item);
	}

	/**
	 * itemData is used as an index into m_data. Out-of-range values are ignored, and a valid one
	 * causes a full relayout.
	 */
	public void removeItem(int itemData) {
		if (itemData >= m_data.size() || itemData < 0)
			return;
		mCloudTextView.clear();
		mCloudLayout.removeAllViews();
		m_data.remove(itemData);
		update();

		if (m_crrentItemData == itemData)
			m_crrentItemData = -1;
	}

	public void setCloudListener(cloudViewListener listener) {
		mListener = listener;
	};
}
