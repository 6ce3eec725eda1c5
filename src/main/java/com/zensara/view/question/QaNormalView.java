/*
 * Shows one knowledge record as a question and answer card. The constructor picks a layout by
 * display type, and render() fills it in. It looks up the panels on first use and refreshes the
 * cached knowledge-base id and rank list. It strips HTML from both texts, swaps them in
 * answer-to-question mode and adds notebook details in the type 1 list layout. applyTheme() then
 * styles display type 7, after which render() sets text sizes for types 1 to 6. showAnswer() stops
 * speech for oral or media records when hiding the answer, then forwards the state to the spelling
 * widget.
 */
package com.zensara.view.question;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zensara.controller.speaker.Speaker;
import com.zensara.database.kbase.Kbase;
import com.zensara.database.krecord.Krecord;
import com.zensara.ercet.R;
import com.zensara.ercet.SpellingWidget;
import com.zensara.model.books.BookModel;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.model.krecord.KrecordModel;
import com.zensara.theme.Theme;
import com.zensara.util.device.ErUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressLint({ "SimpleDateFormat", "ViewConstructor" })
public class QaNormalView extends QaView implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	private Context mContext;

	private TextView mQuestionPanel;

	// Knowledge-base id of the current record; stays 0 until resetRank sees a nonzero id, and
	// every isLanguage and base-type lookup here uses it.
	private int mKbid = 0;
	// Rank ids of the current base with a trailing -1, rebuilt only when the base id changes;
	// empty if the base lookup returns null.
	private List<Integer> m_ranks;
	// Looked up only for display type 1; in other layouts both fields stay null, which render
	// null-checks.
	private TextView mBookName = null;
	private TextView mAddNoteBookTime = null;

	public QaNormalView(Context context, int viewtype, int dtype) {
		super(context, viewtype, dtype);

		mContext = context;

		// Type 1 gets the list layout, type 7 the play layout, and every other type the default
		// layout.
		if (getDtype() == 1) {
			mRootView = LayoutInflater.from(context).inflate(R.layout.qa_normal_list, null);
		} else if (getDtype() == 7) {
			mRootView = LayoutInflater.from(context).inflate(R.layout.qa_normal_play, null);
		} else {
			mRootView = LayoutInflater.from(context).inflate(R.layout.qa_normal, null);
		}

		Theme.stylizeView(mRootView);
	}

	@Override
	public void release() {
		super.release();
	}

	// Acts only for type 7. In a language base, vocabulary keeps the normal colors; other base
	// types swap them, so the question panel takes the answer color.
	private void applyTextColor(int questionDisplayType, boolean isLanguage, Kbase.KBASE_TYPE kbaseType) {
		switch (questionDisplayType) {
		case 7:
			if (isLanguage) {
				if (isLanguage) {
					if (Kbase.KBASE_TYPE.KBASE_TYPE_VOCABULARY == kbaseType) {
						mQuestionPanel.setTextColor(mQuestionColor);
						mAnswerPanel.setTextColor(mAnswerColor);
					} else {
						mQuestionPanel.setTextColor(mAnswerColor);
						mAnswerPanel.setTextColor(mQuestionColor);
					}

					mSoundmarkPanel.setTextColor(mSoundmarkColor);
				} else {
					mQuestionPanel.setTextColor(mQuestionColor);
					mAnswerPanel.setTextColor(mAnswerColor);
				}

			} else {
				mQuestionPanel.setTextColor(mQuestionColor);
				mAnswerPanel.setTextColor(mAnswerColor);
			}
			break;
		default:
			break;
		}
	}

	// Type 7 sizes are in sp scaled by mTextScale; with scale 1.5 a vocabulary question is 57 and
	// its answer 39.
	private void applyTextSize(int questionDisplayType, boolean isLanguage, Kbase.KBASE_TYPE kbaseType) {
		switch (questionDisplayType) {
		case 7:
			if (isLanguage) {
				if (isLanguage) {
					if (Kbase.KBASE_TYPE.KBASE_TYPE_VOCABULARY == kbaseType) {
						mQuestionPanel.setTextSize(38.0F * mTextScale);
						mAnswerPanel.setTextSize(26.0F * mTextScale);
					} else {
						mQuestionPanel.setTextSize(30.0F * mTextScale);
						mAnswerPanel.setTextSize(28.0F * mTextScale);
					}

					mSoundmarkPanel.setTextSize(20.0F * mTextScale);
				} else {
					mQuestionPanel.setTextSize(24.0F * mTextScale);
					mAnswerPanel.setTextSize(24.0F * mTextScale);
				}
			} else {
				// Pixel units because getDimensionPixelSize returns pixels, so the scale
				// multiplies the resolved dimension.
				mQuestionPanel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextScale * getResources().getDimensionPixelSize(R.dimen.textsize_larger));
				mAnswerPanel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextScale * getResources().getDimensionPixelSize(R.dimen.textsize_larger));
			}

			break;
		default:
			break;
		}
	}

	// Switches on getDtype() rather than the parameter. Every branch fades the question in over
	// 500 ms (decelerating) and the answer over 1000 ms (accelerating), so the answer finishes
	// after the question.
	private void applyTextAnimation(int questionDisplayType, boolean isLanguage, Kbase.KBASE_TYPE kbaseType) {
		switch (getDtype()) {
		case 7:
			if (isLanguage) {
				if (isLanguage) {
					AlphaAnimation animQ = new AlphaAnimation(0, 1);
					animQ.setInterpolator(new DecelerateInterpolator());
					animQ.setDuration(500);
					mQuestionPanel.setAnimation(animQ);

					AlphaAnimation animA = new AlphaAnimation(0, 1);
					animA.setInterpolator(new AccelerateInterpolator());
					animA.setDuration(1000);
					mAnswerPanel.setAnimation(animA);
				} else {
					AlphaAnimation animQ = new AlphaAnimation(0, 1);
					animQ.setInterpolator(new DecelerateInterpolator());
					animQ.setDuration(500);
					mQuestionPanel.setAnimation(animQ);

					AlphaAnimation animA = new AlphaAnimation(0, 1);
					animA.setInterpolator(new AccelerateInterpolator());
					animA.setDuration(1000);
					mAnswerPanel.setAnimation(animA);
				}
			} else {
				AlphaAnimation animQ = new AlphaAnimation(0, 1);
				animQ.setInterpolator(new DecelerateInterpolator());
				animQ.setDuration(500);
				mQuestionPanel.setAnimation(animQ);

				AlphaAnimation animA = new AlphaAnimation(0, 1);
				animA.setInterpolator(new AccelerateInterpolator());
				animA.setDuration(1000);
				mAnswerPanel.setAnimation(animA);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void applyTheme() {
		super.applyTheme();

		int questionDisplayType = getDtype();
		boolean isLanguage = KbaseModel.instance().isLanguage(mKbid);
		Kbase.KBASE_TYPE kbaseType = KbaseModel.instance().getKbaseTypeById(mKbid);

		// The question panel comes from initUI and the other two from the base class; unless all
		// three exist, nothing is styled.
		if (mQuestionPanel == null || mAnswerPanel == null || mSoundmarkPanel == null) {
			return;
		}

		applyTextColor(questionDisplayType, isLanguage, kbaseType);
		applyTextSize(questionDisplayType, isLanguage, kbaseType);

		// Only attaches fades when a panel has none, so a call while animations are attached does
		// not replace them.
		if (mQuestionPanel.getAnimation() == null || mAnswerPanel.getAnimation() == null) {
			applyTextAnimation(questionDisplayType, isLanguage, kbaseType);
		}
	}

	@Override
	public void render() {
		// Panels must be found before the base render runs, and resetRank must update mKbid before
		// the base lookups below use it.
		initUI();
		super.render();
		resetRank(getKrecord());

		// get question and answer
		boolean isAtoq = getAtoq();
		String qString = getKrecord().question;
		String aString = getKrecord().answer;

		qString = ErUtil.stripHtml(qString);
		aString = ErUtil.stripHtml(aString);

		// get kbase type
		Kbase.KBASE_TYPE kbaseType = KbaseModel.instance().getKbaseTypeById(mKbid);

		// set up spelling widget
		SpellingWidget vWidget = (SpellingWidget) findViewById(R.id.spelling_widget);
		// The widget gets the question text before any swap. Its listener is attached once, so
		// repeated renders keep the first one. It is shown only for vocabulary in
		// answer-to-question mode.
		if (vWidget != null) {
			vWidget.setText(qString, false);

			if (vWidget.getListener() == null) {
				vWidget.setListener(new SpellingWidget.OnInputDoneListener() {
					@Override
					public void onInputDone(boolean bCorrect) {
						getQaListener().onAnswerDone(bCorrect, null);
					}
				});
			}

			vWidget.setVisibility(kbaseType == Kbase.KBASE_TYPE.KBASE_TYPE_VOCABULARY && isAtoq ? View.VISIBLE : View.GONE);
		}

		// switch question and answer
		if (isAtoq) {
			// With media attached, the question is blanked before the swap, so the answer panel
			// shows nothing. Question "apple" and answer "fruit" display as "fruit" and "" instead
			// of "fruit" and "apple".
			if (KrecordModel.instance().mediaFilesAttached(getKrecord()) && mAnswerPanel != null) {
				qString = "";
			}

			String tmp = qString;
			qString = aString;
			aString = tmp;

			if (kbaseType == Kbase.KBASE_TYPE.KBASE_TYPE_VOCABULARY) {
				// After the swap, qString holds the original answer, which is simplified for
				// display.
				qString = QaView.simplifyAnswer(qString, false, "");
			}
		}

		String mbookname = BookModel.instance().bookFullNameById(getKrecord().bkid);
		// Falls back to the short name when the full name is empty; length() requires the
		// full-name lookup to return non-null.
		if (mbookname.length() == 0)
			mbookname = BookModel.instance().bookNameById(getKrecord().bkid);

		if (getKrecord().isNotebook) {
			if (mbookname != null && mbookname.length() > 0 && mBookName != null) {
				mBookName.setVisibility(View.VISIBLE);
				mBookName.setText(mbookname);
			}
			// The timestamp is in seconds; the > 1000 test skips unset values. It is cast to long
			// before multiplying because 3,000,000 × 1000 already exceeds the int range.
			if (mAddNoteBookTime != null && getKrecord().addNotebookTs > 1000) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis((long) getKrecord().addNotebookTs * 1000);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String strTime = mContext.getResources().getString(R.string.notebook_addtime) + sdf.format(cal.getTime());
				mAddNoteBookTime.setVisibility(View.VISIBLE);
				// Appends a relative "time ago" text from the adjusted current UTC seconds minus
				// the stored seconds.
				strTime += ErUtil.getPastTime(ErUtil.adjustedNowUtc() - getKrecord().addNotebookTs, mContext);
				mAddNoteBookTime.setText(strTime);
			}
		}
		// display items
		if (mQuestionPanel != null)
			mQuestionPanel.setText(qString);
		if (mAnswerPanel != null)
			mAnswerPanel.setText(aString);
		applyTheme();

		boolean isLanguage = KbaseModel.instance().isLanguage(mKbid);
		// Runs after applyTheme, so these sizes win. Type 1 resizes only non-language bases. Types
		// 2–5 enlarge the question in language bases. Type 6 changes only language bases. Types
		// 2–6 assume both panels exist.
		switch (getDtype()) {
		case 1:
			if (!isLanguage) {
				if (mQuestionPanel != null)
					mQuestionPanel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_normal));
				if (mAnswerPanel != null)
					mAnswerPanel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_normal));
			}
			break;
		case 2:
		case 3:
		case 4:
		case 5:
			if (isLanguage) {
				mQuestionPanel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_largest));
				mAnswerPanel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_larger));
			} else {
				mQuestionPanel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_larger));
				mAnswerPanel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_larger));
			}
			break;
		case 6:
			if (isLanguage) {
				mQuestionPanel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_larger));
				mAnswerPanel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_normal));
			}
			break;
		default:
			break;
		}

		// Types 3 and 6 reveal the item count; when the record's count is empty, the text already
		// in the layout is kept.
		switch (getDtype()) {
		case 3:
		case 6:
			TextView itemcount = (TextView) findViewById(R.id.itemCount);
			itemcount.setVisibility(View.VISIBLE);
			if (getKrecord().itemCount != null && getKrecord().itemCount.length() > 0)
				itemcount.setText(getKrecord().itemCount);
			break;
		default:
			break;
		}
	}

	@Override
	public void showAnswer(boolean bSet, boolean showSimple, boolean speak) {
		super.showAnswer(bSet, showSimple, speak);

		// On hiding, speech is cancelled for oral bases or records with media. The base id comes
		// from the record itself, not from mKbid.
		if (!bSet) {
			Krecord krecord = getKrecord();

			int kbiid = KrecordModel.instance().getKbiid(krecord);
			Kbase.KBASE_TYPE kbaseType = KbaseModel.instance().getKbaseTypeById(kbiid);

			if (kbaseType == Kbase.KBASE_TYPE.KBASE_TYPE_ORAL || KrecordModel.instance().mediaFilesAttached(krecord))
				Speaker.instance().cancelSpeak();
		}

		// show answer for spelling widget
		SpellingWidget vWidget = (SpellingWidget) findViewById(R.id.spelling_widget);
		// A hidden widget is left untouched.
		if (vWidget != null && vWidget.getVisibility() == View.VISIBLE) {
			vWidget.showAnswer(bSet);
		}
	}

	private void initQuestionPanel() {
		if (mQuestionPanel == null) {
			mQuestionPanel = (TextView) mRootView.findViewById(R.id.questionPanel);
			// The type 1 list gets no listener. For types 2, 4 and 5 a tap toggles the answer with
			// speech, passing true when the answer is not yet visible.
			if (mQuestionPanel != null && getDtype() != 1) {
				mQuestionPanel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// tapping the question toggles the answer
						if (getDtype() == 2 || getDtype() == 4 || getDtype() == 5)
							showAnswer(mAnswerPanel.getVisibility() != View.VISIBLE, false, true);
					}
				});
			}
		}
	}

	private void initUI() {
		initQuestionPanel();
		// For types other than 1, mBookName stays null, so this branch runs on each render without
		// finding anything.
		if (mBookName == null) {
			switch (getDtype()) {
			case 1:
				mBookName = (TextView) mRootView.findViewById(R.id.vBookName);
				mAddNoteBookTime = (TextView) mRootView.findViewById(R.id.addnotebooktime);
				break;
			default:
				break;
			}
		}
	}

	private void resetRank(Krecord krecord) {
		int kbaseId = KrecordModel.instance().getKbiid(krecord);

		// Keeps the cached ranks for consecutive records of the same base; if the first record's
		// id is 0, m_ranks stays null.
		if (kbaseId == 0 || mKbid == kbaseId)
			return;

		mKbid = kbaseId;
		Kbase kbase = KbaseModel.instance().getKbase(mKbid);

		m_ranks = new ArrayList<Integer>();
		if (kbase != null) {
			for (int j = 0; j < kbase.ranks.size(); j++) {
				m_ranks.add(kbase.ranks.get(j).id);
			}
			m_ranks.add(-1);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are handled entirely by the base class.
		super.onClick(v);
	}
}
