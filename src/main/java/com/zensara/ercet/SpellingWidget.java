/*
 * Combines a spelling grid with a soft keyboard from one inflated layout and passes the grid's
 * result on to a single outside listener. The keyboard's key presses go straight to the grid. The
 * grid's cursor changes show or hide the keyboard. setText and showAnswer pass through to the grid
 * and then place its cursor.
 */
package com.zensara.ercet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zensara.theme.Theme;

public class SpellingWidget extends LinearLayout {
	private Context mContext;
	private OnInputDoneListener mListener;
	private String mText;

	public interface OnInputDoneListener {
		void onInputDone(boolean bRight);
	}

	public SpellingWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initUI();
		initListeners();
	}

	public SpellingWidget(Context context) {
		super(context);
		mContext = context;
		initUI();
		initListeners();
	}

	private void initUI() {
		LayoutInflater.from(mContext).inflate(R.layout.spelling_widget, this,
				true);
		if (!this.isInEditMode())
			Theme.stylizeView(this);
	}

	/**
	 * Both children come from the inflated layout, so each lookup is checked for null before it is
	 * wired up.
	 */
	private void initListeners() {
		SpellingGridWidget vGrid = (SpellingGridWidget) findViewById(R.id.spelling_grid_widget);
		KeyboardWidget vKeyboard = (KeyboardWidget) findViewById(R.id.keyboard_widget);
		if (vGrid != null && vKeyboard != null) {
			vKeyboard.setListener(vGrid);
		}
		if (vGrid != null) {
			vGrid.setListener(new SpellingGridWidget.OnGridInputDoneListener() {
				@Override
				public void onInputDone(boolean bRight) {
					// The keyboard is hidden only when an outside listener is set.
					if (mListener != null) {
						KeyboardWidget vKeyboard = (KeyboardWidget) findViewById(R.id.keyboard_widget);
						if (vKeyboard != null) {
							vKeyboard.setVisibility(View.GONE);
						}
						mListener.onInputDone(bRight);
					}
				}

				@Override
				public void onCursorPosChanged(int pos) {
					// A negative cursor means nothing can be typed, so the keyboard is hidden.
					KeyboardWidget vKeyboard = (KeyboardWidget) findViewById(R.id.keyboard_widget);
					if (vKeyboard != null) {
						vKeyboard.setVisibility((pos < 0) ? View.GONE
								: View.VISIBLE);
					}

				}
			});
		}
	}
	
	public OnInputDoneListener getListener() {
		return mListener;
	}
	public void setListener(OnInputDoneListener listener) {
		mListener = listener;
	}

	public void setText(String text, boolean bShowAnswer) {
		mText = text;
		SpellingGridWidget vGrid = (SpellingGridWidget) findViewById(R.id.spelling_grid_widget);
		if (vGrid != null) {
			vGrid.setText(mText, bShowAnswer);
			// Showing the answer leaves no cursor. Otherwise typing starts at the first cell.
			if (bShowAnswer)
				vGrid.setPos(-1);
			else
				vGrid.setPos(0);
		}
	}

	public void showAnswer(boolean bShowAnswer) {
		SpellingGridWidget vGrid = (SpellingGridWidget) findViewById(R.id.spelling_grid_widget);
		if (vGrid != null) {
			vGrid.showAnswer(bShowAnswer);
			// When the answer is hidden again and the grid restored no cursor, the cursor goes to
			// the first cell so the keyboard comes back.
			if (bShowAnswer)
				vGrid.setPos(-1);
			else if (vGrid.getPos() < 0)
				vGrid.setPos(0);
		}
	}
}
