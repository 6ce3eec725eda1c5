/*
 * Shows a word as a grid of one-letter cells that the user fills from a soft keyboard, and on
 * Enter marks each cell right or wrong. render rebuilds the cells to fit the view's width. Each
 * cell's view id is its index plus one and its tag holds the index, and setPos, getUserText,
 * renderDone and the key handler find cells that way. The cursor index, with -1 meaning no cursor,
 * picks the cell the next key fills. Enter locks the grid and reports whether the typed text
 * matches the target.
 */
package com.zensara.ercet;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensara.theme.Theme;
import com.zensara.util.device.UnitConverter;

public class SpellingGridWidget extends LinearLayout implements
		KeyboardWidget.SoftKeypressListener {
	private Context mContext;
	/**
	 * Target word; each index lines up with the grid cell of the same index.
	 */
	private String mText = "";
	/**
	 * Snapshot of every cell, one character per cell with blank cells as spaces, rebuilt by
	 * getUserText after each edit.
	 */
	private String mUserText = "";
	/**
	 * Cursor index, -1 for none; it can reach mGridCount after the last cell is filled, and no
	 * cell has that index, so none is selected.
	 */
	private int mPos = -1;
	private int mSavedPos = -1;
	private OnGridInputDoneListener mListener;
	private boolean mInputDone = false;
	/**
	 * Zero means the grid has not yet been built at a real width; the layout listener checks this
	 * to decide whether to run the first render.
	 */
	private int mGridCount;
	private boolean mAnswerShown = false;

	public interface OnGridInputDoneListener {
		void onInputDone(boolean bRight);

		void onCursorPosChanged(int pos);
	}

	public SpellingGridWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initUI();
	}

	public SpellingGridWidget(Context context) {
		super(context);
		mContext = context;
		initUI();
	}

	private void initUI() {
		LayoutInflater.from(mContext).inflate(R.layout.spelling_grid_widget,
				this, true);
		LayoutParams layoutparams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(layoutparams);
		setOrientation(VERTICAL);

		// render needs a real width to compute columns, so the first render is retried once after
		// the first layout pass that gives the grid a width (none while it is GONE).
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (getWidth() == 0)
							return;
						ViewTreeObserver obs = getViewTreeObserver();
						obs.removeGlobalOnLayoutListener(this);
						if (mGridCount == 0) {
							render(mText, mAnswerShown);
							setPos(mPos);
						}
					}
				});

		if (!this.isInEditMode())
			Theme.stylizeView(this);
	}

	public void setListener(OnGridInputDoneListener listener) {
		mListener = listener;
	}

	/**
	 * If the view has no width yet, render returns at once and the global layout listener builds
	 * the grid later.
	 */
	public void setText(String text, boolean bAnswer) {
		mText = text;
		mUserText = "";
		mInputDone = false;
		mGridCount = 0;
		mAnswerShown = bAnswer;
		render(mText, bAnswer);
	}

	public void showAnswer(boolean bAnswer) {
		if (mInputDone)
			return;
		if (bAnswer) {
			mSavedPos = mPos;
			render(mText, bAnswer);
			setPos(-1); // No cursor position for showing answer.
		} else {
			// Restores the cursor saved when the answer was shown, so the user continues where
			// they left off.
			int nPos = (mSavedPos == -1) ? mPos : mSavedPos;
			// Passes true so the cells show the user's own letters rather than blanks; cells that
			// were empty come back holding a space.
			render(mUserText, true);
			setPos(nPos);
		}
	}

	public int getPos() {
		return mPos;
	}

	/**
	 * The old cell is deselected before mPos changes, because its id is computed from mPos.
	 */
	public void setPos(int pos) {
		if (mPos >= 0) {
			View vOld = findViewById(mPos + 1);
			if (vOld != null)
				vOld.setSelected(false);
		}
		mPos = pos;
		if (mPos >= 0) {
			View vNew = findViewById(mPos + 1);
			if (vNew != null)
				vNew.setSelected(true);
		}
		if (mListener != null) {
			mListener.onCursorPosChanged(mPos);
		}
	}

	/**
	 * Example: width 1080, text size 60 and padding 10 give cells 80 wide, so 1080 / 80 = 13
	 * columns.
	 */
	private void calcGridMatrix(int textsize, int[] grid_matrix) {
		int w = getWidth();
		int grid_width = textsize;
		grid_width += 2
				* mContext.getResources().getDimensionPixelSize(
						R.dimen.padding_smaller);
		int ncols = w / grid_width;
		// Integer division plus one: 5 letters in 13 columns give 1 row, and 13 letters give 2.
		int nrows = (mText.length() / ncols + 1);
		grid_matrix[0] = nrows;
		grid_matrix[1] = ncols;
	}

	private void render(String text, boolean bShowAnswer) {
		if (getWidth() == 0) // Wait for the initialization to be done.
			return;

		removeAllViews();

		int nTextSize = mContext.getResources().getDimensionPixelSize(
				R.dimen.textsize_large);
		int grid_matrix[] = new int[2];
		calcGridMatrix(nTextSize, grid_matrix);
		int nrows = grid_matrix[0];
		int ncols = grid_matrix[1];
		mGridCount = nrows * ncols;
		int nPos = 0;

		for (int row = 0; row < nrows; row++) {
			LayoutParams rowlayout = new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			rowlayout.weight = 1.0f;
			rowlayout.topMargin = 1;
			rowlayout.bottomMargin = 1;
			final LinearLayout vRow = new LinearLayout(mContext);
			vRow.setLayoutParams(rowlayout);
			vRow.setOrientation(LinearLayout.HORIZONTAL);
			addView(vRow);
			for (int col = 0; col < ncols; col++) {
				LayoutParams layoutparams = new LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutparams.gravity = Gravity.CENTER;
				layoutparams.leftMargin = 1;
				layoutparams.rightMargin = 1;
				layoutparams.weight = 1.0f;
				final TextView v = new TextView(mContext);
				v.setLayoutParams(layoutparams);
				v.setTag("notheme");
				v.setTag(R.id.tag_id, nPos);
				v.setId(nPos + 1);
				v.setTextColor(Color.BLUE);
				v.setBackgroundResource(R.drawable.selector_char_grid);
				v.setMinHeight(UnitConverter.dip2px(mContext, 32));
				v.setGravity(Gravity.CENTER);
				v.setTextSize(TypedValue.COMPLEX_UNIT_PX, nTextSize);
				// Cells past the word stay empty, and cells inside it stay blank unless the answer
				// is shown.
				if (nPos < text.length()) {
					String string = "";
					if (bShowAnswer) {
						string = text.substring(nPos, nPos + 1);
					}
					v.setText(string);
				}
				nPos++;
				vRow.addView(v);
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mInputDone)
							return;
						int pos = (Integer) v.getTag(R.id.tag_id);
						setPos(pos);
					}
				});
			}
		}
	}

	/**
	 * Cells inside the word turn green when they match the target ignoring case, and red
	 * otherwise.
	 */
	private void renderDone() {
		int nLength = mText.length();
		for (int pos = 0; pos < nLength; pos++) {
			TextView v = (TextView) findViewById(pos + 1);
			if (v == null)
				continue;
			CharSequence c = v.getText();
			if (mText.substring(pos, pos + 1)
					.compareToIgnoreCase(c.toString()) == 0) {
				v.setBackgroundColor(0xFF00CC00);
			} else {
				v.setBackgroundColor(Color.RED);
			}
			v.setTextColor(Color.WHITE);
		}

		// Cells past the word turn red only if the user typed something other than a space there.
		for (int pos = nLength; pos < mGridCount; pos++) {
			TextView v = (TextView) findViewById(pos + 1);
			if (v == null)
				continue;
			CharSequence c = v.getText();
			if (c.length() > 0 && !c.toString().equals(" ")) {
				v.setBackgroundColor(Color.RED);
			}
			v.setTextColor(Color.WHITE);
		}
	}

	/**
	 * Returns exactly mGridCount characters, so trailing spaces pad the result past the word.
	 */
	private String getUserText() {
		mUserText = "";
		for (int i = 0; i < mGridCount; i++) {
			CharSequence ch = " ";
			TextView v = (TextView) findViewById(i + 1);
			if (v != null) {
				ch = v.getText();
				if (ch.length() == 0)
					ch = " ";
			}
			mUserText += ch;
		}
		return mUserText;
	}

	@Override
	public void onSoftKeyPressed(String ch) {
		if (mInputDone)
			return;
		String strChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		if (mPos >= 0) {
			TextView v = (TextView) findViewById(mPos + 1);
			if (v != null
					&& !ch.equals("\n")
					&& !ch.equals("\b")
					&& !ch.equals("clear")) {
				// If a key sends more than one letter, the target letter is used when it is one of
				// them. For example, key "def" at a target 'e' gives "e", and at a target 'x' it
				// gives "d".
				ch = ch.toLowerCase();
				String def_char;
				if (ch.equals("symbol"))
					def_char = ",";
				else
					def_char = ch.substring(0, 1);

				if (mPos < mText.length()) {
					String match_char = mText.substring(mPos, mPos + 1)
							.toLowerCase();
					// The symbol key puts in the target's character whenever that character is not
					// a letter, and a comma otherwise.
					if (ch.equals("symbol")) {
						if (strChars.contains(match_char)) {
							def_char = ",";
						} else {
							def_char = match_char;
						}
					} else {
						if (ch.contains(match_char)) {
							def_char = match_char;
						}
					}
				}
				v.setText(def_char);
				getUserText();
				// After the last cell the cursor moves to mGridCount, which has no cell, so it
				// stays non-negative.
				if (mPos < mGridCount)
					setPos(mPos + 1);
				else
					setPos(-1); // last char.
			}
		}
		boolean bRight = false;
		if (ch.equals("\n")) {
			setPos(-1);
			renderDone();
			mInputDone = true;
			// trim removes the space padding that getUserText adds. For example, "cat" in 13 cells
			// is read as "cat" plus ten spaces and then trims back to "cat".
			bRight = (mUserText.trim().compareToIgnoreCase(mText) == 0) ? true
					: false;
			if (mListener != null)
				mListener.onInputDone(bRight);
		} else if (ch.equals("\b")) {
			// Ids are index plus one, so looking up id nPos finds the cell just before the cursor.
			// With no cursor, nPos is mGridCount, which is the last cell.
			int nPos = mPos;
			if (mPos < 0)
				nPos = mGridCount; // last pos.
			TextView v = (TextView) findViewById(nPos);
			// nPos > 0 stops backspace at the first cell, because no cell has id 0.
			if (v != null && nPos > 0) {
				v.setText("");
				setPos(nPos - 1);
				getUserText();
			}
		} else if (ch.equals("clear")) {
			// Renders with the answer hidden, which empties every cell.
			render(mText, false);
			mUserText = "";
			setPos(0);
		}
	}
}
