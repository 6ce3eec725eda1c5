/*
 * A ViewPager that keeps a row of page-indicator images inside a given container in step with the
 * current page. initPagerStrip fills the container's strip layout with one clickable ImageView per
 * adapter page, each tagged with its index. Page scrolls and setCurrentItem calls then run
 * updatePagerStrip, which repaints the images so the current page's image differs. initPagerStrip
 * needs an adapter set first; until it runs, updates do nothing.
 */
package com.zensara.view.customview;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zensara.ercet.R;
import com.zensara.fragment.StartPagerAdapter;
import com.zensara.util.device.DeviceInfo;

public class StartViewPager extends ViewPager {

	/**
	 * Held so later updates can look up the strip; while null, updatePagerStrip returns without
	 * doing anything.
	 */
	View mContainer;

	public StartViewPager(Context context) {
		super(context);
	}

	public StartViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initPagerStrip(View container) {
		mContainer = container;
		StartPagerAdapter adapter = (StartPagerAdapter) getAdapter();
		LinearLayout pageTitleLayout = (LinearLayout) container
				.findViewById(R.id.strip);
		if (pageTitleLayout != null) {
			// With a single page the strip is hidden and no images are added.
			if (getAdapter().getCount() == 1) {
				pageTitleLayout.setVisibility(View.GONE);
			} else {
				pageTitleLayout.setVisibility(View.VISIBLE);

				Resources resources = container.getResources();
				for (int i = 0; i < adapter.getCount(); i++) {
					ImageView v = new ImageView(container.getContext());
					v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					// The integer tag maps a click back to its page and lets updatePagerStrip find
					// this view with findViewWithTag.
					v.setTag(i);
					v.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int i = (Integer) v.getTag();
							setCurrentItem(i);
						}
					});

					int padding = resources
							.getDimensionPixelSize(R.dimen.padding);
					int paddingSmaller = resources
							.getDimensionPixelSize(R.dimen.padding_small);

					// Landscape pads top, bottom and right; portrait pads left, right and top.
					if (DeviceInfo.isLand()) {
						v.setPadding(0, padding, paddingSmaller, padding);
					} else {
						v.setPadding(padding, paddingSmaller, padding, 0);
					}

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					pageTitleLayout.addView(v, params);

					// Runs after each image is added, so every image already in the strip gets its
					// drawable at once.
					updatePagerStrip();
				}
			}
		}
	}

	@Override
	protected void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Repaints on each scroll callback, so the highlight also follows swipes, which do not go
		// through setCurrentItem.
		updatePagerStrip();
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
		updatePagerStrip();
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
		updatePagerStrip();
	}

	public void updatePagerStrip() {
		if (mContainer != null) {
			int currentItem = getCurrentItem();
			StartPagerAdapter adapter = (StartPagerAdapter) getAdapter();
			LinearLayout layoutH = (LinearLayout) mContainer
					.findViewById(R.id.strip);
			if (layoutH != null) {
				for (int i = 0; i < adapter.getCount(); i++) {
					// Images that are not found are skipped, for example when the strip was never
					// filled.
					ImageView v = (ImageView) layoutH.findViewWithTag(i);
					if (v != null) {
						// With three pages and current item 1, image 1 gets pagenum_current and
						// images 0 and 2 get pagenum.
						if (currentItem == i) {
							v.setImageResource(R.drawable.pagenum_current);
						} else {
							v.setImageResource(R.drawable.pagenum);
						}
					}
				}
			}
		}
	}

}
