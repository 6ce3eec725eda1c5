/*
 * Shows one multiple-choice question: render() builds or reuses the question panel (text, or an
 * image frame), grows up to four CandidateItemView options, puts the right answer in a random slot
 * and fills the other slots from the candidate records. setCandidate must be called before
 * render(), because the option count is derived from mCandidates. showAnswer() switches prefixes,
 * underlines, text labels and the notes web view according to dtype, and option clicks are passed
 * to the QaListener. The view observes Pref to update its text labels, and release() unregisters
 * it and frees child views.
 */
package com.zensara.view.question;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zensara.controller.downloader.StaticFileDownLoadNotify;
import com.zensara.controller.downloader.StaticFileDownloader;
import com.zensara.database.base.EasyRoteBaseDef.QType;
import com.zensara.database.krecord.Krecord;
import com.zensara.ercet.MarkWidget;
import com.zensara.ercet.R;
import com.zensara.model.user.UserModel;
import com.zensara.pref.Pref;
import com.zensara.theme.Theme;
import com.zensara.util.device.DeviceInfo;
import com.zensara.util.device.ErUtil;
import com.zensara.util.device.UnitConverter;
import com.zensara.view.customview.NonLeakingWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

/**
 * The view is only built through the (Context, qtype, dtype) constructor, not the standard XML
 * inflation constructor, so that lint check is suppressed.
 */
@SuppressLint("ViewConstructor")
public class QaExamChoiceView extends QaView implements CompoundButton.OnCheckedChangeListener,
		Observer {

	/**
	 * Distractor records; their count plus one, capped at four, sets how many option slots exist.
	 */
	private List<Krecord> mCandidates;
	/**
	 * Option views indexed by slot number; getItems() only appends to this list, so views are
	 * reused across renders.
	 */
	private ArrayList<CandidateItemView> mItems;
	private Context mContext;
	/**
	 * Current question container; its id is Q_CONTAINER_ID_BEGIN plus the record's qtype, which
	 * decides both reuse and how it is cast.
	 */
	private View mQPanel;
	private TextView mDetailAnswer;
	private NonLeakingWebView mNotesPanel;
	private TextView mRightAnswerPanel;
	private ImageView mRightAnswerDecoration;

	/**
	 * Makes the background pass in render() run only on the first render.
	 */
	private boolean mInitItemBackgroundFlag = false;

	/**
	 * Container ids are this base plus qtype, e.g. qtype 15 gives 115, the second text-panel id
	 * tested in render().
	 */
	private static final int Q_CONTAINER_ID_BEGIN = 100;
	/**
	 * Layout ids of children are replaced with these small ids so that mQPanel.findViewById(1)
	 * finds the question text.
	 */
	private static final int Q_CONTAINER_CHILD_QPANELID = 1;
	private static final int QUESTION_CONTAINER_CHILD_SOUNDMARKID = 2;
	private static final int QUESTION_CONTAINER_CHILD_SPEAKERID = 3;
	private static final int QUESTION_CONTAINER_CHILD_AUTO_SPEAKEID = 4;

	/**
	 * Registering with Pref here means release() must run to remove the observer again.
	 */
	public QaExamChoiceView(Context context, int qtype, int dtype) {
		super(context, qtype, dtype);

		mContext = context;
		Pref.instance().addObserver(this);
	}

	@Override
	public void release() {
		super.release();

		Pref.instance().deleteObserver(this);

		if (mDetailAnswer != null) {
			mDetailAnswer.setOnTouchListener(null);
		}

		// Only a container whose id marks qtype offset 1 is treated as an ImageFrame, matching the
		// image branch in render().
		if (mQPanel != null && mQPanel.getId() == Q_CONTAINER_ID_BEGIN + 1) {
			ImageFrame imageFrame = (ImageFrame) mQPanel;
			imageFrame.release();
		}

		// Nulling the web view makes later showAnswer() and initTheme() calls skip it.
		if (mNotesPanel != null) {
			mNotesPanel.destroyMe();
			mNotesPanel = null;
		}

		if (mItems != null) {
			for (CandidateItemView vItem : mItems) {
				vItem.release();
			}
		}
	}

	@Override
	public void render() {

		// initUI() also creates the option views that the code below indexes.
		initUI();

		super.render(); // Call parent render after we inflate our custom layout

		// =======================================================
		// Set question panel
		// =======================================================
		if (mQPanel.getId() == Q_CONTAINER_ID_BEGIN
				|| mQPanel.getId() == (Q_CONTAINER_ID_BEGIN + 15)) {
			// Containers 100 and 115 hold a plain text question panel, found by the renumbered
			// child id.
			TextView qPanel = (TextView) mQPanel.findViewById(Q_CONTAINER_CHILD_QPANELID);

			String qStr = ErUtil.stripHtml(getKrecord().question);
			String aStr = ErUtil.stripHtml(getKrecord().answer);

			// In answer-to-question mode the panel shows the simplified answer instead of the
			// question.
			if (getAtoq()) {
				qStr = QaView.simplifyAnswer(aStr, false, "");
			}

			qPanel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimensionPixelSize(R.dimen.textsize_largest));
			qPanel.setText(qStr);

		} else if (mQPanel.getId() == (Q_CONTAINER_ID_BEGIN + 1)) {

			ImageFrame imageFrame = (ImageFrame) mQPanel;

			// The image branch shows one sub-picture from notes1, chosen at random, so the list
			// must hold at least one entry.
			List<Integer> subIds = PictureInfoParser.getItems(getKrecord().notes1);

			Random random = new Random();
			imageFrame.setImgList(getKrecord(), subIds,
					random.nextInt(subIds.size()));
		}

        // =======================================================
        // show answer item
        // =======================================================

        // Randomly assign the right answer location if it hasn't been assigned
        int rightAnswer = getRightAnswer();
        // A stored right-answer slot is kept across re-renders while it is valid; e.g. with 3
        // candidates the count is 4, so a stored 5 is redrawn from 0 to 3.
        if (rightAnswer < 0 || rightAnswer >= getItemCount()) {
            Random random = new Random();
            rightAnswer = random.nextInt(getItemCount());
            setRightAnswer(rightAnswer);
        }

        // Get right answer text item
        Krecord krecord = getKrecord();

        String qStr = ErUtil.stripHtml(krecord.question);
        String aStr = ErUtil.stripHtml(krecord.answer);
        // The correct option text is the question in answer-to-question mode, otherwise the
        // simplified answer; the flag passed is false only for dtype 4.
        String rAnswer = getAtoq() ? qStr : QaView.simplifyAnswer(aStr,
                (getDtype() != 4), "");

		CandidateItemView vItem = mItems.get(rightAnswer);
		// A user preference of 1 makes the right option reveal its label once its picture has
		// downloaded.
		if(UserModel.instance().userPref().show_first_study_answer == 1) {
            vItem.showTextLabelAfterDownload(true);
        }
		vItem.updateText(rAnswer);
		vItem.updateWpic(StaticFileDownloader.getWpicFileLocalPath(krecord));
		vItem.updateOptoionChoice(getQtype() == QType.CHOICE || getQtype() == QType.EXAM_CHOICE_PIC);

		// =======================================================
		// Show candidates; a slot is only used once a candidate with
		// a non-empty answer has been found for it
		// =======================================================
		int i = 0, index = 0;
		// i walks the slots and index walks the candidates; a candidate whose text comes out empty
		// is used up without taking a slot, so with right slot 1 and candidates A, empty, B, C the
		// result is A at 0, B at 2 and C at 3.
		while (i < getItemCount() && index < mCandidates.size()) {
			if (i == rightAnswer) {  // Skip right answer set above.
				i++;
				continue;
			}

			krecord = mCandidates.get(index++);
			qStr = ErUtil.stripHtml(krecord.question);
			aStr = ErUtil.stripHtml(krecord.answer);
			String answer = getAtoq() ? qStr : QaView.simplifyAnswer(aStr,
                    (getDtype() != 4), rAnswer);
			// Empty texts are skipped so that no blank option appears; if the candidates run out
			// first, the remaining slots keep their previous content.
			if (answer.length() > 0) {
				// Get item
				vItem = mItems.get(i++);
				// Update item view
				vItem.updateText(answer);
				vItem.updateWpic(StaticFileDownloader.getWpicFileLocalPath(krecord));
				vItem.updateOptoionChoice(getQtype() == QType.CHOICE || getQtype() == QType.EXAM_CHOICE_PIC);
			}
		}

		// =======================================================
		// call after each item is rendered to update the item background
		// =======================================================
		if(!mInitItemBackgroundFlag) {
		    // Set before the loop so that later renders skip this pass.
		    mInitItemBackgroundFlag = true;
		    for(int itemIndex = 0; itemIndex < getItemCount(); itemIndex++) {
		        vItem = mItems.get(itemIndex);
		        // Choice types get the true background first, and every item then also gets the
		        // false call.
		        if(getQtype() == QType.CHOICE || getQtype() == QType.EXAM_CHOICE_PIC) {
		            vItem.updateItemBackground(true);
		        }
		        vItem.updateItemBackground(false);
		    }
		}

		// =======================================================
		// Show answer if needed
		// =======================================================
		showAnswer(needShowAnswer(), false, false);

		Theme.stylizeView(this);
	}

	/**
	 * Applies the text-label setting to every option, passing true as the second argument; it is
	 * called from initUI() and when the preference changes.
	 */
	public void showTextLabel(boolean bShow) {
		if (mItems != null) {
			for(int i = 0; i < mItems.size(); i++) {
				CandidateItemView candidteItemView = mItems.get(i);
				candidteItemView.showTextLabel(bShow, true);
			}
		}
	}
	
	/**
	 * Remembers the last reveal state so that a tap on the question panel can toggle it.
	 */
	private boolean mCurShowAnswer = false;

	@Override
	public void showAnswer(boolean bShow, boolean showSimple, boolean speak) {

		mCurShowAnswer = bShow;

		if (bShow) {

			for (int i = 0; i < mItems.size(); i++) {
				CandidateItemView candidateItemView = mItems.get(i);
				boolean right = (i == getRightAnswer());
				boolean showSubline = false;
				// dtype 2 underlines only the right option; dtypes 4 and 5 underline both the
				// user's pick and the right one; other dtypes underline nothing.
				switch (getDtype()) {
				case 2:
					showSubline = (i == getRightAnswer());
					break;
				case 4:
					showSubline = (i == getUserAnswer() || i == getRightAnswer());
					break;
				case 5:
					showSubline = (i == getUserAnswer() || i == getRightAnswer());
					break;
				default:
					break;
				}

				// The prefix marks the slot the user picked; a negative user answer means nothing
				// is picked, so no prefix is shown.
				boolean showPrefix = false;
				if (getUserAnswer() >= 0 && getUserAnswer() == i) {
					showPrefix = true;
				}
				if (getDtype() == 4) {
					if (getUserAnswer() == i) {
						showPrefix = true;
					} else {
						showPrefix = false;
					}
				}
				candidateItemView.showPrefix(showPrefix, right);
				candidateItemView.showSubLine(showSubline, right);

				// The right option's label is forced visible when the answer is revealed, whatever
				// the preference says.
				if (right) {
					candidateItemView.showTextLabel(true, false);
				}
			}

			// The notes panel exists only for dtype 2, where getNotesArea() creates it.
			if (mNotesPanel != null) {
				mNotesPanel.setVisibility(View.VISIBLE);
				setNotes(showSimple);
			}

		} else { // Hide the answer

			// Hiding blanks the detail text and loads an empty page into the notes view before
			// making it invisible.
			if (mDetailAnswer != null) {
				mDetailAnswer.setText("");

				if (mNotesPanel != null) {
					mNotesPanel.loadDataWithBaseURL("about:blank", "", "text/html",
							"utf-8", null);
					mNotesPanel.setVisibility(View.INVISIBLE);
				}
			}

			if (mRightAnswerDecoration != null) {
				mRightAnswerDecoration.setImageLevel(100);
				mRightAnswerPanel.setText("");
			}

			for (int i = 0; i < getItemCount(); i++) {
				CandidateItemView candidateItemView = mItems.get(i);

				boolean showUserSel = false;
				// While the answer is hidden, only dtype 4 keeps the prefix on the user's pick, so
				// the selection stays visible before the reveal.
				if (getDtype() == 4) {
					if (getUserAnswer() == i) {
						showUserSel = true;
					} else {
						showUserSel = false;
					}
				}
				candidateItemView.showPrefix(showUserSel, false);

				candidateItemView.showSubLine(false, false);
				
                boolean right = (i == getRightAnswer());
                // When hidden, the right option's label goes back to the per-user preference
                // instead of being forced on.
                if (right) {
                    boolean showText = Pref.instance().getBooleanOfCurUser("pref_study_qaexampic_show_text", false);
                    candidateItemView.showTextLabel(showText, false);
                }
			}
		}

		// The parent is called last, after the option state has been set.
		super.showAnswer(bShow, showSimple, speak);
	}

	/**
	 * Stores the distractors, and for picture exams starts downloading their pictures so that
	 * option images can load.
	 */
	public void setCandidate(List<Krecord> candidates) {
		mCandidates = candidates;

		if(getQtype() == QType.EXAM_CHOICE_PIC) {
			StaticFileDownloader.instance().downloadFiles(candidates,
					StaticFileDownLoadNotify.WPIC_DOWNLOAD, true);
		}

	}

	/**
	 * For example, 2 candidates give 3 options, 6 give 4, and an empty list gives 1, the right
	 * answer alone.
	 */
	private int getItemCount() {
		int count = mCandidates.size() + 1; // One for right answer

		if (count > 4) {
			count = 4; // We only support max 4 options.
		}

		return count;
	}

	// =============================================================
	//
	// For Layout Setup
	//
	// =============================================================
	private void initUI() {

		// The container is swapped only when getQuestionPanel() returns a view other than the
		// current one.
		View qPanel = getQuestionPanel();

		if (qPanel != mQPanel) {
			if (mQPanel != null) {
				removeViewFromContainer(mQPanel);
			}

			// Explicitly set layout information.
			ViewGroup.LayoutParams params = qPanel.getLayoutParams();
			// A freshly inflated panel has no layout params, so it is given match-parent params
			// before it is inserted.
			if (params == null) {
				params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				qPanel.setLayoutParams(params);
			}

			// Inserting at index 0 puts the question panel first in the container.
			insertViewToContainer(qPanel, 0);
			mQPanel = qPanel;
			Theme.stylizeView(mQPanel);

			TextView questionPanel = (TextView) mQPanel
					.findViewById(Q_CONTAINER_CHILD_QPANELID);
			if (questionPanel != null) {
				questionPanel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping the question toggles the answer only for dtypes 2, 4 and 5.
						if (getDtype() == 2
								|| getDtype() == 4
								|| getDtype() == 5) {
							showAnswer(!mCurShowAnswer, false, true);
						}
					}
				});
			}

		}

		// The options are created or topped up on every render, after the panel exists, because
		// getItems() adds them into mQPanel.
		getItems();
		showTextLabel(Pref.instance().getBooleanOfCurUser("pref_study_qaexampic_show_text", false));

		if (getDtype() == 2) {
			getNotesArea();
		}

	}

	private View getQuestionPanel() {
		View qContainer = null;

		// The panel is reused when its id matches the current record's qtype; only NORMAL and
		// EXAM_CHOICE_PIC inflate a new layout, and any other qtype leaves the result null.
		if (mQPanel != null
				&& mQPanel.getId() == (Q_CONTAINER_ID_BEGIN + getKrecord().qtype)) {
			qContainer = mQPanel;
		} else {
			switch (getKrecord().qtype) {
			case QType.NORMAL:
			case QType.EXAM_CHOICE_PIC:
				Context context = getContext();
				View rootView = LayoutInflater.from(context).inflate(
						R.layout.qa_exam_choice, null);
				// The id records the qtype so that the next call can recognize the panel and reuse
				// it.
				rootView.setId(Q_CONTAINER_ID_BEGIN + getKrecord().qtype);

				TextView qPart = (TextView) rootView.findViewById(R.id.questionPanel);
				qPart.setId(Q_CONTAINER_CHILD_QPANELID);
				
				mSoundMarkLayout = (LinearLayout)rootView.findViewById(R.id.soundMarkLayout);
				
				ImageView speakerView = (ImageView)rootView.findViewById(R.id.speaker);
				speakerView.setClickable(true);
				speakerView.setId(QUESTION_CONTAINER_CHILD_SPEAKERID);
                speakerView.setOnClickListener(new OnClickListener() {
					
                    @Override
                    public void onClick(View v) {
                        speak();
                    }
                });

				// The soundmark panel and the auto-speak toggle are wired only once per view;
				// later inflations keep the first ones.
				if(mSoundmarkPanel == null) {
					mSoundmarkPanel = (TextView)rootView.findViewById(R.id.soundmarkPanel);
					mSoundmarkPanel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							speak();
						}
					});
					
					mSoundmarkPanel.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							speak();
						}
					});
					mSoundmarkPanel.setId(QUESTION_CONTAINER_CHILD_SOUNDMARKID);
					
					ToggleButton autoSpeakBtn = (ToggleButton)rootView.findViewById(R.id.autoSpeak);
					autoSpeakBtn.setOnCheckedChangeListener(this);
					// The handler is also called directly because setChecked() does not notify the
					// listener when the state does not change, and the padding must be set either
					// way.
					autoSpeakBtn.setChecked(autoSpeak());
					onCheckedChanged(autoSpeakBtn, autoSpeak());
					autoSpeakBtn.setId(QUESTION_CONTAINER_CHILD_AUTO_SPEAKEID);
				}

				// The exam layout hides its answer and note-mark areas; answers are shown through
				// the options instead.
				View v = rootView.findViewById(R.id.answerPanel);
				if (v != null) {
					v.setVisibility(View.GONE);
				}

				v = rootView.findViewById(R.id.noteMarkLayout);
				if (v != null) {
					v.setVisibility(View.GONE);
				}

				qContainer = rootView;
				break;
			}
		}

		return qContainer;
	}

	// =============================================================
	//
	// Candidate Items
	//
	// =============================================================

	private long mLastClickTime = 0;

	/**
	 * Height comes from the view width, or before layout from 7/8 of the screen width, halved in
	 * landscape; e.g. a 1080 portrait width gives 945 and h = 354, a 1920 landscape width gives
	 * 840 and h = 236, with a floor of 60.
	 */
	private int getItemHeight() {
		int w = getWidth();
		if (w == 0) {
			w = DeviceInfo.getScreenWidth();
			w = w * 7 / 8;
			if (DeviceInfo.isLand())
				w /= 2;
		}

		int h;
		if (DeviceInfo.isLand()) {
			h = w * 9 / 32;
		} else {
			h = w * 3 / 8;
		}

		if (h < 60)
			h = 60;

		return h;
	}

	/**
	 * New views are appended until the current item count is reached and none are removed; each
	 * view gets its slot index at construction.
	 */
	private void getItems() {

		if (mCandidates == null)
			return;

		if (mItems == null) {
			mItems = new ArrayList<CandidateItemView>();
		}

		Context context = getContext();

		int itemCount = getItemCount();
		CandidateItemView vItem = null;
		LinearLayout.LayoutParams params = null;
		ViewGroup vgMain = null;
		LinearLayout.LayoutParams itemParam = null;
		LinearLayout row = null;
		int itemSize1 = 0;
		int i = 0;

		itemSize1 = getItemHeight();

		while (mItems.size() < itemCount) {

			// dtype 4 options show only the user's selection.
			boolean onlyUserSel = getDtype() == 4;
			vItem = new CandidateItemView(context, mItems.size(), true, onlyUserSel , getQtype());

			// Picture options get a fixed height from getItemHeight(); text options wrap their
			// content with a 2dp top margin.
			if (getQtype() == QType.EXAM_CHOICE_PIC) {
				params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemSize1);
			} else {
				params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				params.topMargin = UnitConverter.dip2px(context, 2);
			}

			vItem.setLayoutParams(params);

			// Options go into main_pane when the panel has one, otherwise into the panel itself.
			vgMain = (ViewGroup) mQPanel.findViewById(R.id.main_pane);
			if (vgMain == null) {
				vgMain = (ViewGroup) mQPanel;
			}

			if (getQtype() != QType.EXAM_CHOICE_PIC) {
				vgMain.addView(vItem);
			} else {

				// Two items per row
				if (i % 2 == 0) {
					// A new horizontal row starts at every even count; the pairing relies on i
					// starting at 0 in each call.
					row = new LinearLayout(mContext);
					params = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);

					params.topMargin = 1;
					params.bottomMargin = 1;

					row.setOrientation(LinearLayout.HORIZONTAL);
					row.setLayoutParams(params);

					vgMain.addView(row);
				}

				LinearLayout col = new LinearLayout(mContext);
				itemParam = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Weight 1 splits each row equally between its two columns, with a one-pixel gap
				// between them.
				itemParam.weight = 1;
				if (i % 2 == 0) {
					itemParam.rightMargin = 1;
					itemParam.leftMargin = 0;
				} else {
					itemParam.leftMargin = 1;
					itemParam.rightMargin = 0;
				}

				col.setOrientation(LinearLayout.VERTICAL);
				col.setLayoutParams(itemParam);

				col.addView(vItem);
				row.addView(col);
				i++;
			}

			vItem.setOnOptionItemSelectedListener(new CandidateItemView.OnOptionItemSelectedListener() {
				@Override
				public void onOptionItemSelected(int index) {
					// A second click within 200 ms of the last accepted one is ignored.
					long now = System.currentTimeMillis();
					if(now - mLastClickTime < 200) {
						return;
					}
					mLastClickTime = now;
					
					setUserAnswer(index);

					// In dtype 4 the prefixes are updated at once to move the mark to the new
					// pick.
					if (getDtype() == 4) {
						int nCount = getItemCount();
						for(int i = 0; i < nCount; i++) {
							CandidateItemView candidateItemView = mItems.get(i);
							candidateItemView.showPrefix(
									(i == getUserAnswer()),
									(i == getRightAnswer()));
						}
					}

					if (getQaListener() != null) {
						QaListener listener = getQaListener();

						// The listener receives whether the pick is correct, and the picked slot
						// under the key "userAnswer".
						Bundle args = new Bundle();
						args.putInt("userAnswer", index);
						listener.onAnswerDone(index == getRightAnswer(), args);
					}
				}
			});

			mItems.add(vItem);
			vItem.setVisibility(View.VISIBLE);
		}
	}

	// =============================================================
	//
	// For notes
	//
	// =============================================================
	private void getNotesArea() {

		// The notes area is inflated once, and only for dtype 2.
		if (getDtype() == 2 && mDetailAnswer == null) {

			View v = LayoutInflater.from(mContext).inflate(R.layout.exam_notes,
					null);

			mDetailAnswer = (TextView) v.findViewById(R.id.detailAnswer);

			mNotesPanel = (NonLeakingWebView) v.findViewById(R.id.notesPanel);

			// Long-click on the notes is enabled only when MarkWidget reports a valid instance.
			if (MarkWidget.isValidInstance(mContext)) {
				mDetailAnswer.setLongClickable(true);
				mNotesPanel.setLongClickable(true);
			}

			mNotesPanel.setBackgroundColor(Theme.instance().getData().contentBgColor);

			Theme.stylizeView(v);

			// Notes go into detail_pane when the panel has one, otherwise into the panel itself.
			ViewGroup vgRight = (ViewGroup) mQPanel
					.findViewById(R.id.detail_pane);

			if (vgRight != null) {
				vgRight.addView(v);
			} else {
				((ViewGroup) mQPanel).addView(v);
			}
		}
	}

	@Override
	public void initTheme() {
		super.initTheme();

		// The notes web view keeps its own background, so a theme change has to reapply it here.
		if (mNotesPanel != null) {
			mNotesPanel.setBackgroundColor(Theme.instance().getData().contentBgColor);
		}
	}

	private void setNotes(boolean simple) {
		// Records of qtype 1 get no detail text or notes.
		if (getDtype() == 2
				&& getKrecord().qtype != 1) {

			String answerStr = ErUtil.stripHtml(getKrecord().answer);
			mDetailAnswer.setText(answerStr);

			String html = getNotesWithDict(simple);

			mNotesPanel.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null);
		}
	}
	
	/**
	 * Stores the auto-speak setting and shifts the toggle's padding to one side, using the on or
	 * off dimension.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		Pref.instance().setAutoSpeak(isChecked);
		if(isChecked) {
			int nOff = (int)getResources().getDimension(R.dimen.learn_toggle_on);
			buttonView.setPadding(nOff, 5, 5, 5);
		} else {
			int nOff = (int)getResources().getDimension(R.dimen.learn_toggle_off);
			buttonView.setPadding(5, 5, nOff, 5);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only bundles from Pref that carry the text-label key change the option labels.
		if (observable == Pref.instance() && data instanceof Bundle) {
			Bundle args = (Bundle) data;
			if (args != null && args.containsKey("pref_study_qaexampic_show_text"))
			{
				showTextLabel(args.getBoolean("pref_study_qaexampic_show_text"));
			}
		}
	}

}
