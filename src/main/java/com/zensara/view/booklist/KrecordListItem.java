/*
 * Draws one list row for a Krecord. Depending on the record's location, it shows a loading panel,
 * a failed panel, or the question view plus a mark button. The question view comes from QaCreator
 * for the record's question type, and it is kept and refilled until a record of another type is
 * bound. A user change to the checkbox is offered to the CheckStatusListener, which can veto it;
 * changes the code makes itself run under mAutoCheck so they are not offered. Mark-button clicks
 * pass updateHandler to the listeners, and the handler then adds or removes a note or records a
 * mark for the row's record.
 */
package com.zensara.view.booklist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensara.controller.learn.MarkController;
import com.zensara.database.krecord.Krecord;
import com.zensara.ercet.MarkWidget;
import com.zensara.ercet.R;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.model.krecord.KrecordModel;
import com.zensara.model.krecord.NoteKrecordModel;
import com.zensara.model.mems.MemModel;
import com.zensara.theme.Theme;
import com.zensara.util.view.ViewUtil;
import com.zensara.view.customview.DarkTipView;
import com.zensara.view.customview.ErAlertDialog;
import com.zensara.view.question.QaCreator;
import com.zensara.view.question.QaView;

@SuppressLint("HandlerLeak")
public class KrecordListItem extends LinearLayout implements  View.OnClickListener {
	
	private Krecord mKrecord;
	private QaView mQa;
	private ViewGroup mQaContainer;
	private ViewGroup mMarkContainer;
	private TextView mRankView;
	private boolean mSelected;
	private CheckStatusListener mListener;
	
	private Context mContext;
	
	/**
	 * True from the moment a new question view is built until its note layout has been given this
	 * click listener.
	 */
	private boolean mInit = false;
	
	private int mCurRankIndex = 0;
	
	/**
	 * True while the code changes the checkbox itself, so the change listener neither consults
	 * mListener nor reverts.
	 */
	private boolean mAutoCheck = false;
    protected DarkTipView mDarkTipNoteBookView = null;

	public void setListener(CheckStatusListener listener)
	{
		mListener = listener;
	}
	
	public KrecordListItem(Context context) {
		super(context, null);
		
		mContext = context;

		LayoutInflater.from(context).inflate(R.layout.krecordlist_item,
				this, true);
		
		setBackgroundResource(R.drawable.selector_list_item);

		setOrientation(LinearLayout.HORIZONTAL);
		
		mRankView = (TextView) findViewById(R.id.mark_button);
        mDarkTipNoteBookView = new DarkTipView(context, DarkTipView.ShowViewType.NOTEBOOK);
	}
	
	public Krecord krecord()
	{
		return mKrecord;
	}

	/**
	 * Mark clicks go to the hosting context when it is a MarkListener and also to mListener, so
	 * setListener must have been called before any click on the row, its mark area or the default
	 * branch.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.markContainer:
		case R.id.mark_button:
			if (mContext instanceof MarkWidget.MarkListener) {
				MarkWidget.MarkListener listener = (MarkWidget.MarkListener) mContext;
				listener.onMenuButtonClicked(mRankView, this.updateHandler, mKrecord);
			}
			
			mListener.onMarkButtonClick(mRankView, this.updateHandler, mKrecord);
			break;
		// Decoration records never toggle their checkbox.
		case R.id.ordinalContainer:
			if (mKrecord != null && !mKrecord.isDecoration())
				mQa.mIndexCheckBox.toggle();
			
			break;
		default:
			mListener.onItemClick(this);
		}
	}

	/**
	 * The panels are chosen in this order: location >= 0 with a krid shows the question, -1 shows
	 * loading, and anything else shows failed. For example, location 3 with a null krid fails the
	 * first test and the second, and ends on failed.
	 */
	public void setKrecord(Context context, Krecord krecord, boolean selected) {
		mKrecord = krecord;
		mSelected = selected;
		mContext = context;

		View vProgress = findViewById(R.id.ProgressLayout);
		View vFailed = findViewById(R.id.FailedLayout);
		View vMark = findViewById(R.id.markContainer);
		View vQuestion = findViewById(R.id.questionContainer);
		
		if (mKrecord.location >=0 && mKrecord.krid != null) {
			vProgress.setVisibility(View.GONE);
			vFailed.setVisibility(View.GONE);
			vMark.setVisibility(View.VISIBLE);
			vQuestion.setVisibility(View.VISIBLE);
			
			showKrecord();
		} else if (mKrecord.location == -1) {
			vProgress.setBackgroundColor(Color.LTGRAY);
			vProgress.setVisibility(View.VISIBLE);
			vMark.setVisibility(View.GONE);
			vQuestion.setVisibility(View.GONE);
			vFailed.setVisibility(View.GONE);
		} else if (mKrecord.location <=-2 || mKrecord.krid == null) {
			vProgress.setBackgroundColor(Color.LTGRAY);
			vProgress.setVisibility(View.GONE);
			vMark.setVisibility(View.GONE);
			vQuestion.setVisibility(View.GONE);
			vFailed.setVisibility(View.VISIBLE);
		}
		
		// Decoration records hide the mark area even when the question is shown.
		if (mKrecord.isDecoration())
			findViewById(R.id.markContainer).setVisibility(View.GONE);
	}
	
	/**
	 * Type 0 with attached media becomes 6, so such a record is built as a different question view
	 * from a plain type 0 record.
	 */
	private int qTypeFromKrecord(Krecord krecord) {
		int type = krecord.qtype;
		
		// type 0 with attached media files is shown as type 6
		if (type == 0 
				&& KrecordModel.instance().mediaFilesAttached(krecord))
			type = 6;
		
		return type;
	}
	
	private void showKrecord() 	{
		mQaContainer = (ViewGroup) findViewById(R.id.questionContainer);
		mMarkContainer = (ViewGroup)findViewById(R.id.markContainer);
		
		int qType = qTypeFromKrecord(mKrecord);

		// A new view is built only on the first bind or when the type differs. For example,
		// rebinding from a plain type 0 record to one with media (type 6) removes the old view and
		// builds a new one.
		if ( mQa == null || mQa.getQtype() != qType) {
			if (mQa != null) {
				mQaContainer.removeView(mQa);
				mQa = null;
			}
			mInit = true; 
			mQa = QaCreator.instance().createQa(mContext, qType, 1);
			// If QaCreator returns no view, the row is left without a question, and later rebinds
			// try again.
			if (mQa == null)
				return;
			
            mQa.mIndexCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {	
                @Override
                public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
                	boolean canceled;
                	
                	if (mAutoCheck || mListener == null)
                		canceled = false;
                	else
                		canceled = !mListener.onCheckStatus(isChecked, mKrecord.ord - 1);
                	
                	if (! canceled) {
                		// Setting the checkbox to the state it already has does not fire this
                		// listener again.
                		setCheckBox(isChecked);
                		setItemSelectBackgroundColor(isChecked);
                	} else {
                		// A vetoed change is reverted. The nested setChecked fires this listener
                		// again under mAutoCheck, so the listener is not asked.
                		mAutoCheck = true;
                		mQa.mIndexCheckBox.setChecked(!mQa.mIndexCheckBox.isChecked());
                		mAutoCheck = false;
                	}
                }
            });
            
            // The click listeners are set only when a view is built, because a reused view keeps
            // them.
            mQaContainer.addView(mQa);
            Theme.stylizeView(this);

			this.setOnClickListener(this);
			mMarkContainer.setOnClickListener(this);
			mRankView.setOnClickListener(this);

			View ordinalContainer = findViewById(R.id.ordinalContainer);

			if (ordinalContainer != null)
                ordinalContainer.setOnClickListener(this);
		}

		QaCreator.instance().resetQuestionWithData(mQa, mKrecord, null, null);
		
		if (mInit) {
			LinearLayout llNote = (LinearLayout) mQa.findViewById(R.id.noteMarkLayout);
			if (llNote != null)
				llNote.setOnClickListener(this);
			mInit = false;
		}
		
		// Applies the bound selection without offering it to mListener, since this comes from data
		// and not from the user.
		mAutoCheck = true;
		setItemSelectBackgroundColor(mSelected);
		setCheckBox(mSelected);
		mAutoCheck = false;

		setRankTitle(mContext, mKrecord);
			
	}

	private void setCheckBox(boolean isChecked)
	{
		mQa.mIndexCheckBox.setChecked(isChecked);
		// theme mode 0 uses the night drawables
		int mode = Theme.instance().getCurThemeMode();
		
		if (isChecked) {
			if (mode == 0)
				mQa.mIndexCheckBox.setBackgroundDrawable(mContext.getResources().
						getDrawable(R.drawable.checkbox_list_selected_night));
			else
				mQa.mIndexCheckBox.setBackgroundDrawable(mContext.getResources().
					getDrawable(R.drawable.checkbox_list_selected));
		} else {
			if (mode == 0)
				mQa.mIndexCheckBox.setBackgroundDrawable(mContext.getResources().
						getDrawable(R.drawable.checkbox_list_night));
			else
				mQa.mIndexCheckBox.setBackgroundDrawable(mContext.getResources().
					getDrawable(R.drawable.checkbox_list));
		}
	}

	/**
	 * Clears the backgrounds of the question and mark areas so that the row's own background,
	 * either the selected color or the selector, shows through.
	 */
	private void setItemSelectBackgroundColor(boolean bselect) {
		if(mQa != null)
		{
			mQa.setBackgroundColor(Color.TRANSPARENT);
		}
		if(mMarkContainer != null)
		{
			mMarkContainer.setBackgroundColor(Color.TRANSPARENT);
		}
        if (bselect) {
            setBackgroundColor(Theme.getSelectedBgColor());
        } else {
            setBackgroundResource(R.drawable.selector_list_item);
        }
    }
	
	/**
	 * When the knowledge-base id is 0, the rank image is left unchanged. A record with no memory
	 * data gets rank image 0 and level 0 gets -200. Any other level is mapped to a rank, using the
	 * last level from MarkController unless that returns -2, in which case the stored level is
	 * used.
	 */
	private void setRankTitle(Context context, Krecord krecord) {
		int kbid = KrecordModel.instance().getKbiid(krecord);
		if (kbid == 0)
			return;
		
		if (krecord.mem == null || krecord.mem.krid == null) {
			mRankView.setBackgroundDrawable(MarkWidget.getRankBackgroundImg(0));
		} else {
			if (krecord.mem.level == 0) {
				mRankView.setBackgroundDrawable(MarkWidget.getRankBackgroundImg(-200));
			}
			else	{
				// -2: no last level recorded, fall back to the stored level
				int level = MarkController.instance().lastLevel(krecord);
				if(level == -2)
					level = krecord.mem.level;
				
				int rank = KbaseModel.instance().getKrankFromLevel(kbid, level);
				mRankView.setBackgroundDrawable(MarkWidget.getRankBackgroundImg(rank));
			}
		}
	}

    /**
     * Created when the row is constructed, so it handles messages on that thread's looper.
     */
    Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MarkWidget.NOTEMENU_ACTION_CLICK)
			{
				// The menu choice arrives in arg2. A choice equal to mCurRankIndex, which is 0 in
				// this class, does nothing.
				int which = msg.arg2;
				if(mCurRankIndex != which)
				{
					// 11 removes the note, 10 adds it, any other value is a rank
					if (which == 11) {
						mDarkTipNoteBookView.showCollectTipView(false, mMarkContainer);
                        NoteKrecordModel.instance().removeNote(mKrecord.krid);
					} else if (which == 10) {
                        mDarkTipNoteBookView.showCollectTipView(true, mMarkContainer);
				        int noteIdx = NoteKrecordModel.instance().addNote(mKrecord);
						
				        // When addNote returns -1, the user sees an alert instead of a note.
				        if (noteIdx == -1) {
                            String title = getResources().getString(R.string.remove_error_tip_1);
                            ViewUtil.showAlert(title, mContext, null, ErAlertDialog.Icon.Information);
                        }
					} else {
						// 现在全部认为是level
						int rank = which;
						MarkController.instance().mark(mKrecord, rank, true);
						// Listeners of MemModel are told about the record after the mark so that
						// other views can refresh it.
						MemModel.instance().nofityItemChanged(mKrecord);
					}
				}	
			}
		}
	};
}
