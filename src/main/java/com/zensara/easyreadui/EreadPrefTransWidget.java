/*
 * Builds a scrolling settings panel with four groups of selectable buttons that control how
 * explanations are shown in a MyReaderView: visibility, position, text size and color. The
 * constructors only inflate the layout, and no button gets a click listener or a selected state
 * until setReaderView runs one setup method per group. Each setup method gives its buttons one
 * shared listener and marks the button matching the current setting. Each listener writes the new
 * setting to the reader view, its theme or the per-user preferences, then leaves only the clicked
 * button of that group selected.
 */
package com.zensara.easyreadui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

import com.zensara.database.krecord.Krecord;
import com.zensara.easyread.reader.theme.ExplanationStyle;
import com.zensara.ercet.R;
import com.zensara.pref.Pref;
import com.zensara.view.customview.ImageTextWidget;

public class EreadPrefTransWidget extends ScrollView {
	public interface MarkListener
	{

		//control
		public void onButtonClicked(int id);

		//theme
		public void onPrefClicked();
		public void onMenuButtonClicked(View panel, Handler handler, final Krecord rec);
	}
	private Context mContext;
	/**
	 * Null until setReaderView is called; the click handlers check it before changing any setting.
	 */
	private MyReaderView mReaderView;
	public EreadPrefTransWidget(Context context) {
		super(context);
		this.mContext = context;

		// Skips inflation in a layout editor preview, so the panel shows nothing there.
		if (!isInEditMode())
			this.initUI();
	}

	public EreadPrefTransWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;

		if (!isInEditMode())
			this.initUI();
	}

	/**
	 * Must be called after construction for the buttons to respond; a second call replaces each
	 * button's listener and reads the current settings again.
	 */
	public void setReaderView(MyReaderView readerView)
	{
		mReaderView = readerView;
		initTransVisibility();
		initTransPos();
		initTransSize();
		initTransColor();
	}

	private void initUI()
	{
		LayoutInflater inflater = LayoutInflater.from(mContext);
		inflater.inflate(R.layout.eread_pref_trans, this, true);
	}

	private void initTransVisibility()
	{
		// Both buttons share one listener, so the handler tells them apart by view id.
		final int[] buttons = {R.id.vRadioTransVisibilityVisible, R.id.vRadioTransVisibilityInvisible};

		final OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
				case R.id.vRadioTransVisibilityVisible:
					if (mReaderView != null)
					{
						// Saves the choice for the current user before applying it, which is where
						// initTransVisibility reads it back on the next setup.
						Pref.instance().setBooleanOfCurUser("pref_eread_trans_visible", true);
						mReaderView.setShowExplanation(true);
					}				
					break;
				case R.id.vRadioTransVisibilityInvisible:
					if (mReaderView != null)
					{
						Pref.instance().setBooleanOfCurUser("pref_eread_trans_visible", false);
						mReaderView.setShowExplanation(false);
					}	
					break;
				default:
					break;
				}

				// Selects only the clicked button, so the pair acts like a radio group.
				for (int i = 0; i < buttons.length; ++i)
				{
					ImageTextWidget btn = (ImageTextWidget)findViewById(buttons[i]);
					if (btn != null)
					{
						btn.setSelected(buttons[i] == id);
					}
				}
			}
		};

		for (int i = 0; i < buttons.length; ++i)
		{
			ImageTextWidget btn = (ImageTextWidget)findViewById(buttons[i]);
			if (btn != null)
			{
				btn.setOnClickListener(onClickListener);
				if (mReaderView != null)
				{
					// The saved preference wins, and the theme's showExplanation value is used
					// only when nothing has been saved for this user.
					boolean visible = Pref.instance().getBooleanOfCurUser("pref_eread_trans_visible", mReaderView.getTheme().showExplanation());
					if (visible && buttons[i] == R.id.vRadioTransVisibilityVisible )
						btn.setSelected(true);
					else if (!visible && buttons[i] == R.id.vRadioTransVisibilityInvisible)
						btn.setSelected(true);
					else
						btn.setSelected(false);
				}
			}
		}	
	}

	private void initTransPos()
	{
		final int[] buttons = {R.id.vRadioTransPosBottom, R.id.vRadioTransPosRight};
		final OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				int pos = -1;
				int id = v.getId();
				switch (id) {
				case R.id.vRadioTransPosBottom:
					// Bottom passes 3 and Right passes 2 to setTransPos; unlike visibility, no
					// preference is written here, and the selection on the next setup comes from
					// getLastTransPos.
					pos = 3;
					break;
				case R.id.vRadioTransPosRight:
					pos = 2;
					break;
				default:
					break;
				}

				if (mReaderView != null)
				{
					mReaderView.setTransPos(pos);
				}

				for (int i = 0; i < buttons.length; ++i)
				{
					ImageTextWidget btn = (ImageTextWidget)findViewById(buttons[i]);
					if (btn != null)
					{
						btn.setSelected(buttons[i] == id);
					}
				}
			}
		};

		for (int i = 0; i < buttons.length; ++i)
		{
			ImageTextWidget btn = (ImageTextWidget)findViewById(buttons[i]);
			if (btn != null)
			{
				btn.setOnClickListener(onClickListener);

				if (mReaderView != null)
				{
					// Any direction other than bottom or right leaves both buttons unselected.
					ExplanationStyle.EXP_DIRECTION pos = mReaderView.getLastTransPos();
					if (pos == ExplanationStyle.EXP_DIRECTION.EXP_BOTTOM && buttons[i] == R.id.vRadioTransPosBottom )
						btn.setSelected(true);
					else if (pos == ExplanationStyle.EXP_DIRECTION.EXP_RIGHT && buttons[i] == R.id.vRadioTransPosRight)
						btn.setSelected(true);
					else
						btn.setSelected(false);
				}
			}
		}
	}

	private void initTransSize()
	{
		// The theme is fetched once and captured by the listener, so later clicks change this same
		// object and commitTheme applies it.
		final MyReaderTheme readerTheme = mReaderView.getTheme();

		final int[] buttons = {R.id.vRadioTransLarge, R.id.vRadioTransNormal, R.id.vRadioTransSmall};
		final OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				// Mapping is Large 3, Normal 0, Small 1, and the switch further down must reverse
				// it exactly or the wrong button is marked on the next setup.
				switch (id) {
				case R.id.vRadioTransLarge:
					if (mReaderView != null)
					{
						readerTheme.setTransSizeIndex(3);
						mReaderView.commitTheme();
					}
					break;
				case R.id.vRadioTransNormal:
					if (mReaderView != null)
					{
						readerTheme.setTransSizeIndex(0);
						mReaderView.commitTheme();
					}	
					break;
				case R.id.vRadioTransSmall:
					if (mReaderView != null)
					{
						readerTheme.setTransSizeIndex(1);
						mReaderView.commitTheme();
					}	
					break;
				default:
					break;
				}

				for (int i = 0; i < buttons.length; ++i)
				{
					ImageTextWidget btn = (ImageTextWidget)findViewById(buttons[i]);
					if (btn != null)
					{
						btn.setSelected(buttons[i] == id);
					}
				}
			}
		};

		for (int i = 0; i < buttons.length; ++i)
		{
			ImageTextWidget btn = (ImageTextWidget)findViewById(buttons[i]);
			if (btn != null)
			{
				btn.setOnClickListener(onClickListener);

				if (mReaderView != null)
				{
					int index = readerTheme.getTransSizeIndex();
					// An index other than 3, 0 or 1 leaves id at 0, which matches no button, so
					// none is selected.
					int id = 0;
					switch(index)
					{
					case 3:
						id = R.id.vRadioTransLarge;
						break;
					case 0:
						id = R.id.vRadioTransNormal;
						break;
					case 1:
						id = R.id.vRadioTransSmall;
						break;
					}
					if (id == buttons[i])
						btn.setSelected(true);
					else
						btn.setSelected(false);
				}
			}
		}
	}

	private void initTransColor()
	{
		final MyReaderTheme readerTheme = mReaderView.getTheme();

		final int[] buttons = {R.id.vRadioTransDark, R.id.vRadioTransLight, R.id.vRadioTransLighter};
		final OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				// Mapping is Dark 2, Light 0, Lighter 1, mirrored by the switch in the setup loop
				// below.
				switch (id) {
				case R.id.vRadioTransDark:
					if (mReaderView != null)
					{
						readerTheme.setTransColorIndex(2);
						mReaderView.commitTheme();
					}	
					break;
				case R.id.vRadioTransLight:
					if (mReaderView != null)
					{
						readerTheme.setTransColorIndex(0);
						mReaderView.commitTheme();
					}	
					break;
				case R.id.vRadioTransLighter:
					if (mReaderView != null)
					{
						readerTheme.setTransColorIndex(1);
						mReaderView.commitTheme();
					}	
					break;
				default:
					break;
				}

				for (int i = 0; i < buttons.length; ++i)
				{
					ImageTextWidget btn = (ImageTextWidget)findViewById(buttons[i]);
					if (btn != null)
					{
						btn.setSelected(buttons[i] == id);
					}
				}
			}


		};

		for (int i = 0; i < buttons.length; ++i)
		{
			ImageTextWidget btn = (ImageTextWidget)findViewById(buttons[i]);
			if (btn != null)
			{
				btn.setOnClickListener(onClickListener);

				if (mReaderView != null)
				{
					int index = readerTheme.getTransColorIndex();
					// As with size, an unknown index leaves id at 0 and no button selected.
					int id = 0;
					switch(index)
					{
					case 2:
						id = R.id.vRadioTransDark;
						break;
					case 0:
						id = R.id.vRadioTransLight;
						break;
					case 1:
						id = R.id.vRadioTransLighter;
						break;
					}
					if (id == buttons[i])
						btn.setSelected(true);
					else
						btn.setSelected(false);
				}
			}
		}
	}
}
