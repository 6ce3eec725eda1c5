/*
 * Feeds a ViewPager from a pool of PageView slots. setPageViewCount creates the slots, and
 * commitPagers makes the slots tagged 0, 1 and 2 the pager's items, in that order. getItemPosition
 * reports each slot's new place, or POSITION_NONE when a slot is no longer listed, so
 * notifyDataSetChanged can move or drop pages while reusing the same views.
 */
package com.zensara.easyread.reader.controller;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.zensara.easyread.reader.view.PageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the pager's PageView slots. The pager's items are the slots that show a page, in the
 * order of their page tags; after slots get other pages (startAssign ... commitPagers) the pager
 * is told where each slot moved.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private Context m_context;
	private PageView.PageViewResizeListener m_resizeListener;
	/**
	 * Every slot, whether or not it shows a page.
	 */
	private List<PageView> m_pageViews = new ArrayList<PageView>();
	/**
	 * The pager's items in page tag order, rebuilt by commitPagers; it stays empty until the first
	 * commit.
	 */
	private List<PageView> m_positions = new ArrayList<PageView>();

	public ViewPagerAdapter(Context context) {
		m_context = context;
	}

	public void setResizeListener(PageView.PageViewResizeListener listener) {
		m_resizeListener = listener;
	}

	public PageView getPageView(int index) {
		return index >= 0 && index < m_pageViews.size() ? m_pageViews.get(index) : null;
	}

	public PageView currentPageView() {
		return getPageViewByPageTag(1);
	}

	public PageView getPageViewByPageTag(int pageTag) {
		for (PageView pageView : m_pageViews) {
			if (pageView.pageTag() == pageTag) {
				return pageView;
			}
		}
		return null;
	}

	/** A slot that shows none of the three pages, -1 if every slot does. */
	public int idlePageViewIndex() {
		// A slot is idle when its tag is outside 0 to 2.
		for (int i = 0; i < m_pageViews.size(); ++i) {
			int tag = m_pageViews.get(i).pageTag();
			if (tag < 0 || tag > 2) {
				return i;
			}
		}
		return -1;
	}

	public int pageViewCount() {
		return m_pageViews.size();
	}

	/** 0 drops all slots. */
	public void setPageViewCount(int count) {
		// With count 0 the item list is emptied too, so the pager keeps no items that refer to
		// dropped slots. Otherwise slots are added or removed at the end.
		if (count == 0) {
			m_pageViews.clear();
			m_positions.clear();
		}
		while (m_pageViews.size() < count) {
			m_pageViews.add(new PageView(m_context, m_resizeListener));
		}
		while (m_pageViews.size() > count) {
			m_pageViews.remove(m_pageViews.size() - 1);
		}
	}

	public boolean hasNextPage() {
		return getPageViewByPageTag(2) != null;
	}

	public boolean hasPrevPage() {
		return getPageViewByPageTag(0) != null;
	}

	public void startAssign(ViewPager pager) {
	}

	public void commitPagers(ViewPager pager) {
		// For example, on the book's first page only tags 1 and 2 exist, so the items are
		// [current, next] and the current page is at position 0.
		m_positions = new ArrayList<PageView>();
		for (int tag = 0; tag < 3; ++tag) {
			PageView pageView = getPageViewByPageTag(tag);
			if (pageView != null) {
				m_positions.add(pageView);
			}
		}
		// The first commit attaches the adapter; later commits only notify the pager.
		if (pager.getAdapter() != this) {
			pager.setAdapter(this);
		} else {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return m_positions.size();
	}

	@Override
	public int getItemPosition(Object object) {
		int position = m_positions.indexOf(object);
		// POSITION_NONE tells the pager to drop that item.
		return position >= 0 ? position : POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PageView pageView = m_positions.get(position);
		// A view can have only one parent, so a slot that still sits in a container is detached
		// before it is added.
		if (pageView.getParent() instanceof ViewGroup) {
			((ViewGroup)pageView.getParent()).removeView(pageView);
		}
		container.addView(pageView);
		return pageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
