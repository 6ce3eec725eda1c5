package com.zensara.fragment;

import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zensara.database.krecord.KbaseKrecords;
import com.zensara.model.books.BookModel;
import com.zensara.model.krecord.KrecordDetailModel;

/**
 * One KrecordFragment page per record of the list the user came from. The list adapters keep
 * that list in KrecordDetailModel; the host activity's extras say which list it is ("bkid": a
 * book, the notebook, or "" for kbases) and which record was tapped ("krecord" id or "krid").
 * With "single" only that record is shown.
 */
public class KrecordViewPagerAdapter extends FragmentStatePagerAdapter {
	private Context mContext;
	private String mBkid;
	private boolean mSingle;
	private int mKrecordId;
	private int mCount;
	private int mInitIndex;

	public KrecordViewPagerAdapter(FragmentManager fm, FragmentActivity ctx) {
		super(fm);
		mContext = ctx;
		Intent intent = ctx.getIntent();
		mBkid = intent.getStringExtra("bkid");
		if (mBkid == null) {
			mBkid = "";
		}
		mSingle = intent.getBooleanExtra("single", false);
		mKrecordId = intent.getIntExtra("krecord", 0);
		String krid = intent.getStringExtra("krid");

		KrecordDetailModel model = KrecordDetailModel.instance();
		// A single record gives one page, and the first page stays index 0.
		if (mSingle) {
			mCount = 1;
		} else if (mBkid.length() == 0) {
			mCount = model.mKbaseKrecords.ids.size();
			// The kbase and notebook lists are matched by krid, the book list by record id.
			mInitIndex = indexOfKrid(model.mKbaseKrecords.ids, krid);
		} else if (BookModel.instance().isNotebook(mBkid)) {
			mCount = model.mNotebookKrecords.ids.size();
			mInitIndex = indexOfKrid(model.mNotebookKrecords.ids, krid);
		} else {
			mCount = model.mBookKrecords.ids.size();
			// indexOf gives -1 for a record not in the list; max turns that into the first page.
			mInitIndex = Math.max(0, model.mBookKrecords.ids.indexOf(Integer.valueOf(mKrecordId)));
		}
	}

	private static int indexOfKrid(List<KbaseKrecords.Info> ids, String krid) {
		for (int i = 0; i < ids.size(); i++) {
			if (ids.get(i).krid != null && ids.get(i).krid.equals(krid)) {
				return i;
			}
		}
		// An unknown or null krid opens the first page.
		return 0;
	}

	public int getInitPageIndex() {
		return mInitIndex;
	}

	@Override
	public Fragment getItem(int position) {
		Bundle args = new Bundle();
		args.putString("bkid", mBkid);
		// The page position is passed as krIndex into the same list that set mCount.
		args.putInt("krIndex", position);
		args.putBoolean("noDecoration", false);
		args.putBoolean("single", mSingle);
		args.putInt("krecord", mKrecordId);
		return Fragment.instantiate(mContext, KrecordFragment.class.getName(), args);
	}

	@Override
	public int getCount() {
		// The count is fixed when the adapter is built; later changes to the list do not show.
		return mCount;
	}
}
