/*
 * Renders one lettered answer option of a question, inflating a picture layout when QType.isPic
 * holds for the question type and a text layout otherwise. Taps on its index, text, layout or
 * picture all report the option's index to a single listener. Callers drive the left and bottom
 * right/wrong markers through showPrefix and showSubLine and the highlight through
 * updateItemBackground; touch feedback runs only after updateOptoionChoice(true). The constructor
 * registers the view as an observer of StaticFileDownloader, so release must be called to
 * unregister it; a matching download notification reloads the picture through updateWpic.
 */
package com.zensara.view.question;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensara.controller.downloader.StaticFileDownLoadNotify;
import com.zensara.controller.downloader.StaticFileDownloader;
import com.zensara.database.base.EasyRoteBaseDef.QType;
import com.zensara.ercet.R;
import com.zensara.theme.Theme;
import com.zensara.util.fileutil.FileUtil;

import java.util.Observable;
import java.util.Observer;

public class CandidateItemView extends FrameLayout implements 
					android.view.View.OnClickListener, View.OnTouchListener, Observer {

	private ImageView			mWrongRightHolder;
	private LinearLayout	mOptionItemLayout;
	private TextView		mIndexPanel;
	private TextView  	mOptionContentPanel;
	private ImageView 	mWrongRightLine;
	private boolean			mChoice;
	
	/**
	 * mShowTextLabel is the caller's preference, stored only when showTextLabel is called with
	 * setfield true; mShowTextLabelAfterDownload keeps the label visible even once the picture
	 * file exists.
	 */
	private boolean mShowTextLabel = false;
	private boolean mShowTextLabelAfterDownload = false;
	// local path of the wpic image, may still be downloading
	private String mWpicFilePath;

	public interface OnOptionItemSelectedListener {
	    /**
	     * Called when an option item is selected.
	     * 
	     * @param itemIndex
	     *            Index of the option that was selected.
	     */
		public void onOptionItemSelected(int itemIndex);
	}

	private OnOptionItemSelectedListener mListener;
	private int   										mIndex;
	private boolean 									mHasLeftDecoration;
	private boolean 									mLeftDecorationOnlyUserSel;
	private int         mQtype;
	
	/**
	 * index is the zero-based option position, used both for the letter label and for the listener
	 * callback.
	 */
	public CandidateItemView(Context context,int index, boolean hasLeftDecoration, 
		boolean mLeftDecorationOnlyUserSel, int qtype) {
		super(context, null);
		
		mIndex = index;
		mChoice =false;
		mHasLeftDecoration = hasLeftDecoration;
		this.mLeftDecorationOnlyUserSel = mLeftDecorationOnlyUserSel;
		mQtype = qtype;
		
		int layoutid = R.layout.candidate_item;
		if ( QType.isPic(mQtype)) layoutid = R.layout.candidate_item_pic;
		// Attaching to this view makes the inflated children reachable by findViewById in init.
		LayoutInflater.from(context).inflate(layoutid, this, true);
		init();
		if ( !this.isInEditMode())
			Theme.stylizeView(this);
		
		// add observer
		StaticFileDownloader.instance().addObserver(this);
	}
	
	/**
	 * Inflates nothing and skips init, so every child field stays null and only the bare
	 * FrameLayout exists.
	 */
	public CandidateItemView(Context context, AttributeSet attrs) {
		super(context, null);
	}
	
	public void release() {
		// clean observer
		StaticFileDownloader.instance().deleteObserver(this);
		
	}
		
	public void updateText(String shortText) {
		mOptionContentPanel.setText(shortText);
	}
	
	/**
	 * The path is stored even when the text layout has no wpic image, so a later download
	 * notification can still compare against it.
	 */
	public void updateWpic(String path) {
		mWpicFilePath = path;
		ImageView img = (ImageView)findViewById(R.id.wpic);
		if ( img != null ) {
			img.setImageURI(Uri.parse(path));
			
			// show the text label unless the image file is available
			if ( FileUtil.fileExist(path)) {
				// If the file is present, the label shows only when either flag asks for it; if it
				// is absent, the text stands in for the picture.
				showTextLabel(( mShowTextLabel || mShowTextLabelAfterDownload)? true : false, false);
			}
			else {
				showTextLabel(true, false);
			}
		}
	}
	
	public void updateOptoionChoice( boolean choice) {
		mChoice = choice;
	}
	
	private void init() {
		mWrongRightHolder = (ImageView)findViewById(R.id.option_wrongright_holder);
		mWrongRightHolder.setBackgroundColor(Color.TRANSPARENT);
		if ( !mHasLeftDecoration) 
			mWrongRightHolder.setVisibility(View.GONE);
		mOptionItemLayout = (LinearLayout)findViewById(R.id.option_layout);
		
		mIndexPanel = (TextView)findViewById(R.id.option_index);
		mOptionContentPanel = (TextView)findViewById(R.id.option_content);
		if ( QType.isPic(mQtype) ) {
			mOptionContentPanel.setVisibility(mShowTextLabel ? View.VISIBLE : View.INVISIBLE);
		}
		else {
			mOptionContentPanel.setVisibility(View.VISIBLE);
		}
		mWrongRightLine = (ImageView)findViewById(R.id.option_rightwrong_line);
		if ( mWrongRightLine != null)
			mWrongRightLine.setBackgroundColor(Color.TRANSPARENT);
		
		// %C upper-cases the letter, so index 0 gives "A." and index 2 gives "C.".
		mIndexPanel.setText(String.format("%C.", (char)('A' + mIndex)));
		mOptionContentPanel.setOnClickListener(this);
		mIndexPanel.setOnClickListener(this);

		mIndexPanel.setOnTouchListener(this);
		mOptionContentPanel.setOnTouchListener(this);
		mOptionItemLayout.setOnTouchListener(this);
		
		mOptionItemLayout.setOnClickListener(this);
		View v = findViewById(R.id.wpic);
		if ( v != null)
			v.setOnClickListener(this);
	}
		
	/**
	 * Has no effect for non-picture types. The label is visible when visible is true or when a
	 * known path has no file on disk yet; for example visible false with a null path gives
	 * INVISIBLE. With setfield false only the visibility changes.
	 */
	public void showTextLabel(boolean visible, boolean setfield) {
		if ( QType.isPic(mQtype)) {
			if ( mOptionContentPanel == null)
				mOptionContentPanel = (TextView)findViewById(R.id.option_content);
			if ( setfield ) {
				mShowTextLabel = visible;
			}
			if ( mOptionContentPanel != null) {
				boolean imgLoaded = false;
				if ( visible || (mWpicFilePath != null && FileUtil.fileExist(mWpicFilePath) == false))
					imgLoaded = true;
				mOptionContentPanel.setVisibility(imgLoaded ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}
	
	public void showTextLabelAfterDownload(boolean show) {
		mShowTextLabelAfterDownload = show;
	}
	
	public void setOnOptionItemSelectedListener(OnOptionItemSelectedListener listener) {
		mListener = listener;
	}
	
	public int getIndex() {
		return mIndex;
	}
	
	/**
	 * When show is true only a correct option draws anything; a wrong one keeps its current look.
	 * Without the line image the whole layout gets a colour background instead, and hiding
	 * restores the same dim background used for an unhighlighted picture option.
	 */
	public void showSubLine( boolean show, boolean correct) {
		if ( show) {
		  if ( correct) {
		  	if ( mWrongRightLine != null ) {
		  		mWrongRightLine.setImageLevel(correct? 1 : 0);
		  		mWrongRightLine.setVisibility(View.VISIBLE);
		  	}
		  	else
		  		mOptionItemLayout.setBackgroundColor(0xCC00CC00);
		  }
		} else {
			if ( mWrongRightLine != null ) {
				mWrongRightLine.setVisibility(View.INVISIBLE);
			}
			else
				mOptionItemLayout.setBackgroundColor(0x30000000);
		}
	}
	
	/**
	 * Does nothing without a left decoration. In user-selection-only mode the marker always uses
	 * level 2 regardless of correct; otherwise level 1 marks correct and 0 wrong.
	 */
	public void showPrefix(boolean show, boolean correct) {
		if ( mHasLeftDecoration) {
			if ( mLeftDecorationOnlyUserSel) {
				if ( show ) {
					mWrongRightHolder.setImageLevel(2);
					mWrongRightHolder.setVisibility(View.VISIBLE);
				}
				else mWrongRightHolder.setVisibility(View.INVISIBLE);
			}
			else {
				if ( show ) {
					mWrongRightHolder.setImageLevel(correct ? 1 : 0);
					mWrongRightHolder.setVisibility(View.VISIBLE);
				}
				else mWrongRightHolder.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// All four child ids forward the same index; wpic exists only in the picture layout.
		switch(v.getId()) {
		case R.id.option_layout:
		case R.id.option_index:
		case R.id.option_content:
		case R.id.wpic:
			if ( mListener != null)
				mListener.onOptionItemSelected(mIndex);
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the click listener still fire after the touch; DOWN applies the
		// same pressed background as updateItemBackground(true), and UP or CANCEL the same as
		// updateItemBackground(false).
		if ( mChoice) {
			switch ( event.getAction()) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if ( QType.isPic(mQtype)) {
					mOptionItemLayout.setBackgroundColor(0x30000000);
				}
				else {
					mOptionItemLayout.setBackgroundResource(0);
				}
				break;
			case MotionEvent.ACTION_DOWN:
				if ( QType.isPic(mQtype)) {
					mOptionItemLayout.setBackgroundColor(0x60000000);
				}
				else {
					mOptionItemLayout.setBackgroundResource(R.drawable.select_bg);
				}
			break;
			}
		}
		return false;
	}
	
	public void updateItemBackground(boolean highlight){
		if( highlight ){
			if ( QType.isPic(mQtype)) {
				mOptionItemLayout.setBackgroundColor(0x60000000);
			}
			else {
				mOptionItemLayout.setBackgroundResource(R.drawable.select_bg);
			}
		}else{
			if ( QType.isPic(mQtype)) {
				mOptionItemLayout.setBackgroundColor(0x30000000);
			}
			else {
				mOptionItemLayout.setBackgroundResource(0);
			}
		}
	}

	
	//Observer
	@Override
	public void update(Observable observable, Object data) {
		// Notifications from other observables are ignored; data is cast to
		// StaticFileDownLoadNotify and only a successful download whose local path equals
		// mWpicFilePath, with the file now present, triggers a refresh.
		if ( observable == StaticFileDownloader.instance()) {
			if ( mWpicFilePath != null && mWpicFilePath.length() > 0 ) {
				StaticFileDownLoadNotify notify = (StaticFileDownLoadNotify)data;
				if ( notify != null &&
						 notify.krecord != null &&
						 notify.downloadSuccess) {
					String infile = StaticFileDownloader.getWpicFileLocalPath(notify.krecord);
				  if ( mWpicFilePath.equals(infile) && FileUtil.fileExist(mWpicFilePath)) {
				  	// the image finished downloading, refresh it
				  	updateWpic(mWpicFilePath);
				  }
				}
			}
		}
	}
}
