/*
 * Full-screen viewer that pages through the images of one record in an ErGallery. It shows an
 * "n/total" counter and a title stripped of HTML. The record keys, picture notes, start index and
 * optional title come from the launching intent's extras, and no gallery is built when the extras
 * are missing. On a configuration change the selected position is kept as a non-configuration
 * instance and replaces the intent's index when the activity is recreated.
 */
package com.zensara.ercet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.zensara.database.krecord.Krecord;
import com.zensara.model.krecord.KrecordModel;
import com.zensara.util.device.ErUtil;
import com.zensara.view.customview.ErActivity;
import com.zensara.view.question.PictureInfoParser;

import java.util.List;

public class ImageActivity extends ErActivity {
	List<Integer> mSubImgIds;
	
	private ErGallery mGallery;
	int mImgIndex;
	String mBkid;
	String mKrid;
	String mTitle;

	/**
	 * Set only by onCreateView; onDestroy checks it but takes no action.
	 */
	private boolean mIsConfigurationChanging = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mRootView = getLayoutInflater().inflate(R.layout.image, null);
		setContentView(mRootView);
		initTheme();
		
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				mBkid = bundle.getString("bkid");
				mKrid = bundle.getString("krid");
				String pictNotes = bundle.getString("notes1");
				
				// A non-null value exists only when the activity is rebuilt after a configuration
				// change. It is always an Integer, because onRetainCustomNonConfigurationInstance
				// returns an int position in both of its branches.
				Object data = getLastCustomNonConfigurationInstance();
				if (data == null) {// 初始化或者手工销毁
					mImgIndex = bundle.getInt("index", 0);
				} else { // 屏幕旋转
					mImgIndex = (Integer)data;
				}
				// The list of image ids to page through is parsed from the notes1 extra.
				mSubImgIds = PictureInfoParser.getItems(pictNotes);
				mTitle = bundle.getString("title");
				
				init();
			}
		}
		
		View vBack = findViewById(R.id.back);
		vBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		updateOrdinal();
	}

	private void init() {
		mGallery = new ErGallery(this);
		LinearLayout lt = (LinearLayout)findViewById(R.id.container);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mGallery.setLayoutParams(lp);
		lt.addView(mGallery);
		
		// The gallery gets the record keys, the image ids and the starting index.
		mGallery.setImgList(mBkid, mKrid, mSubImgIds, mImgIndex);
		
		mGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// On each selection change the counter is refreshed to match the new position.
				mGallery.resetZoomIndex();
				updateOrdinal();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		TextView vTitle = (TextView)findViewById(R.id.title);
		if (vTitle != null) {
			String title = "";
			// title passed by caller?
			if(mTitle != null && mTitle.length() != 0) {
				title = mTitle;
			} else {// if not passed, try query from db
				// Falls back to the answer field of the record stored at the normal location; if
				// no record is found the title stays empty.
				Krecord kr = KrecordModel.instance().getKrecord(mBkid, mKrid, Krecord.KR_LOC_NORMAL);
				if (kr != null) {
					title = kr.answer;
				}
			}
			title = ErUtil.stripHtml(title);
			vTitle.setText(title);
		}
	}
	
	private void updateOrdinal() {
		// gallery exists only when extras were supplied
		if (mGallery == null) {
			return;
		}
		TextView vOrdinal = (TextView)findViewById(R.id.ordinal);
		// Shows the position counting from 1: position 2 of 5 images displays "3/5".
		vOrdinal.setText(String.format("%s/%s", mGallery.getSelectedItemPosition() + 1, mGallery.getCount()));
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Without a gallery, the index taken from the intent is passed on as it was.
		return mGallery != null ? mGallery.getSelectedItemPosition() : mImgIndex;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mIsConfigurationChanging) {

		}
	}

	public void onCreateView() {
		mIsConfigurationChanging = true;
	}
}
