/*
 * A toolbar or menu that marks a record with a rank and shows its question, answer and phonetic
 * text, inflating one of three layouts chosen by a styled integer. initListener tags each rank and
 * note button with its command code and routes every click to onClick, which reports to the
 * MarkListener and sends one NOTEMENU_ACTION_CLICK message to the Handler. The handler is then
 * cleared, so setHandler must be called again before each click. setKrecord relabels and
 * highlights the rank buttons from the record's kbase ranks and memory level, and it depends on
 * initUI having built mMarkButtons first.
 */
package com.zensara.ercet;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensara.controller.speaker.Speaker;
import com.zensara.database.kbase.Kbase;
import com.zensara.database.krecord.Krecord;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.model.krecord.KrecordModel;
import com.zensara.pref.Pref;
import com.zensara.theme.Theme;
import com.zensara.util.device.ErUtil;
import com.zensara.util.log.Log;
import com.zensara.view.customview.ErActivity;
import com.zensara.view.customview.ImageTextWidget;

import java.util.ArrayList;
import java.util.List;

public class MarkWidget extends LinearLayout implements View.OnClickListener {
	private MarkListener mMarkListener;
	private Handler mHandler;
	/**
	 * Outside view that gets the clicked rank's drawable as its background on the next rank click
	 * in the default layout, then is dropped.
	 */
	private View mClickedView;
	/**
	 * The six rank buttons, including remember; the add and remove note buttons are left out, so
	 * rank matching and clearing never touch them.
	 */
	private List<ImageTextWidget> mMarkButtons;
	private Krecord mkrid;
	private Context mContext;
	/**
	 * Once true, setKrecord no longer changes the remember button's visibility.
	 */
	private Boolean mNoRememberButton = false;
	/**
	 * Lets resetLayout hide the minor buttons again after it has changed visibilities.
	 */
	private boolean mHideMinorButtons = false;
	private ImageTextWidget mBtnAddNote;
	private ImageTextWidget mBtnRemoveNote;
	
    /**
     * These values are stored as cmd_id tags on the buttons and compared directly with kbase rank
     * ids and with the ranks passed to setMenuButtonFocus.
     */
    public static final int NOTEMENU_ACTION_IGNORE = -1;    
    public static final int NOTEMENU_ACTION_LEARNING = 1;
    public static final int NOTEMENU_ACTION_NOTEADD = 10;
    public static final int NOTEMENU_ACTION_NOTEREMOVE = 11;
    /**
     * Sent as Message.what on a valid click; the NOTEMENU_LAYOUT_* values are the nType arguments
     * that resetLayout accepts.
     */
    public static int NOTEMENU_ACTION_CLICK = 1100;
    public static int NOTEMENU_LAYOUT_DETAIL = 1101;
    public static int NOTEMENU_LAYOUT_ITEM = 1102;
    public static final int NOTEMENU_ACTION_REMEMBER = -200;
    public static final int NOTEMENU_ACTION_LEARNED = 5; 
    public static final int NOTEMENU_ACTION_FINISHED = 4; 
    public static final int NOTEMENU_ACTION_FINISHING = 3;
    
    public static boolean isValidInstance(Context context) {
    	return context instanceof StudyActivity;
    }
    /**
     * Id of the kbase whose rank names were last applied, starting at 0; a record in kbase 0
     * therefore never triggers relabelling.
     */
    private int mKbaseId;
    public MarkWidget(Context context) {
    	super(context);
    	mContext = context;
    	// In the layout editor nothing is inflated, so the preview shows an empty layout.
    	if (!isInEditMode())
    		initUI();
	}
	
	public MarkWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		TypedArray arr = context.obtainStyledAttributes(attrs,
				R.styleable.MarkWidget);
		// The first MarkWidget attribute picks the layout: 1 is the toolbar, 2 the detail menu,
		// and any other value the plain menu.
		mLayoutMode = arr.getInteger(0, 0);
		arr.recycle();
		if (!isInEditMode())
			initUI();
	}
	
	private void initUI() {
		if (mLayoutMode == 1) 
			LayoutInflater.from(mContext).inflate(R.layout.mark_toolbar, this, true);
		else if (mLayoutMode == 2) 
			LayoutInflater.from(mContext).inflate(R.layout.mark_menu_detail, this, true);
		else
			LayoutInflater.from(mContext).inflate(R.layout.mark_menu, this, true);
		// initListener uses every button it finds without null checks, so each of the three
		// layouts must contain all of those button ids.
		initListener();
		Theme.stylizeView(this);
		
	}

	public void setKrecord(Krecord krecord) {
		try {
			mkrid = krecord;
			
			// Rank names are reapplied only when the kbase changes, so showing records from the
			// same kbase one after another skips that loop.
			int kbaseId = KrecordModel.instance().getKbiid(krecord);
			if (mKbaseId != kbaseId) {
				mKbaseId = kbaseId;
				Kbase kbase = KbaseModel.instance().getKbase(kbaseId);
				if (kbase != null) {
					for(int j = 0; j < kbase.ranks.size(); j++) {
						int rank = kbase.ranks.get(j).id;
						Log.d(getClass().getSimpleName(), rank + ":" + kbase.ranks.get(j).name);
						for (ImageTextWidget btn : mMarkButtons) {
							// A button matches when its tag equals the kbase rank id, for example
							// rank 3 matches the finishing button tagged
							// NOTEMENU_ACTION_FINISHING.
							if ((btn.getTag(R.id.cmd_id) != null) && (Integer)btn.getTag(R.id.cmd_id) == rank) {
								btn.setTag(R.id.cmd_id, rank);
								btn.setImage(getRankBackgroundImg(rank));
								// Only the plain menu shows kbase rank names; the toolbar and
								// detail layouts keep their own labels.
								if (mLayoutMode != 1 && mLayoutMode != 2) {
									btn.setText(kbase.ranks.get(j).name);
								}
								break;
							}
						}
					}
				}
			}
			
			// Every selection is cleared first, so a record with no memory shows no selected rank.
			for(int j = 0; j < mMarkButtons.size(); j++) {
				mMarkButtons.get(j).setSelected(false);
			}
		
			if ( krecord.mem != null) {
				int level = krecord.mem.level;
				// The memory level is mapped to a rank of this kbase, and the first button tagged
				// with that rank is selected.
				int rank = KbaseModel.instance().getKrankFromLevel(kbaseId, level);
				for(int j = 0; j < mMarkButtons.size(); j++) {
					if ((mMarkButtons.get(j).getTag(R.id.cmd_id) != null) && (Integer)mMarkButtons.get(j).getTag(R.id.cmd_id) == rank) {
						mMarkButtons.get(j).setSelected(true);
						
						break;
					}
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		if (krecord != null && !mNoRememberButton) {
			ImageTextWidget btn = (ImageTextWidget)findViewById(R.id.note_btn_remember);
			// Remember shows only when the record has a memory whose krid is null; otherwise the
			// toolbar and detail layouts collapse it while the plain menu keeps its space.
			if (krecord.mem!=null && krecord.mem.krid == null)
				btn.setVisibility(View.VISIBLE);
			else {
				if (mLayoutMode == 1 || mLayoutMode == 2) {
					btn.setVisibility(View.GONE);
				} else {
					btn.setVisibility(View.INVISIBLE);
				}
			}
		}
		
		TextView vQ = (TextView)findViewById(R.id.vQ);
		if (vQ != null)
			vQ.setText(krecord.question);
		TextView vA = (TextView)findViewById(R.id.vA);
		if (vA != null)
			vA.setText(ErUtil.stripHtml(krecord.answer));
		
		// The font is loaded from assets once per widget and reused for later records.
		if (mFace == null) {
			mFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/segoeui.ttf");
		}
		// The speaker icon and the phonetic text exist only in layouts that contain vgP, and both
		// share one listener that speaks the current record.
		LinearLayout vgP = (LinearLayout)findViewById(R.id.vgP);
		if (vgP != null) {
			View.OnClickListener listener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					speak();
				}
			};
			ImageView vSpeakerSign = (ImageView)findViewById(R.id.speaker);
			if( vSpeakerSign != null) {
				vSpeakerSign.setClickable(true);
				vSpeakerSign.setOnClickListener(listener);
			}
			TextView vPhonetic = (TextView)findViewById(R.id.vP);
			if (vPhonetic != null) {
				vPhonetic.setOnClickListener(listener);
				if (krecord.notes1 != null && krecord.notes1.length() > 0) {  
					vPhonetic.setTypeface(mFace);
					// Phonetic text is shown in brackets with &nbsp; turned into spaces, for
					// example "a&nbsp;b" becomes "[a b]". An empty value still leaves the view
					// visible with blank text.
					vPhonetic.setText(String.format("[%s]", krecord.notes1.replace("&nbsp;", " ")));
					vPhonetic.setVisibility(View.VISIBLE);
				} else {
					vPhonetic.setText("");
					vPhonetic.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	private void speak() {
		// Speaks mkrid, the record from the latest setKrecord call.
		Speaker.instance().speakForMe(mkrid, true);
	}
	
	public void hideRememberButton() {
		View vRemember = findViewById(R.id.note_btn_remember);
		if (vRemember != null) {
			if (mLayoutMode == 1 || mLayoutMode == 2) {
				vRemember.setVisibility(View.GONE);
			} else {
				vRemember.setVisibility(View.INVISIBLE);
			}
			// The flag is set only when the button exists, so a layout without it leaves
			// setKrecord's handling unchanged.
			mNoRememberButton = true;
		}
	}
	
	public void hideFeedbackButton() {
		View v = findViewById(R.id.note_btn_correct);
		if(v!=null)
			if (mLayoutMode == 1 || mLayoutMode == 2) {
				v.setVisibility(View.GONE);
			} else {
				v.setVisibility(View.INVISIBLE);
			}
	}
	
	public void hideMinorButtons() {
		// These are hidden with GONE in every layout mode, unlike the remember and feedback
		// buttons.
		int[] ids = {R.id.note_btn_correct, R.id.note_btn_addnote, R.id.note_btn_removenote};
		for (int i = 0; i < ids.length; i++) {
			View v = findViewById(ids[i]);
			if(v!=null)
				v.setVisibility(View.GONE);
		}
		mHideMinorButtons = true;
	}

	private void initListener() {
		ImageTextWidget btnLearned = (ImageTextWidget)findViewById(R.id.note_btn_learned);
		ImageTextWidget btnLearning = (ImageTextWidget)findViewById(R.id.note_btn_learning);
		ImageTextWidget btnFinished = (ImageTextWidget)findViewById(R.id.note_btn_finished);
		ImageTextWidget btnFinishing = (ImageTextWidget)findViewById(R.id.note_btn_finishing);
		ImageTextWidget btnIgnore = (ImageTextWidget)findViewById(R.id.note_btn_ignore);
		ImageTextWidget btnRemember = (ImageTextWidget)findViewById(R.id.note_btn_remember);
		ImageTextWidget btnCorrect = (ImageTextWidget)findViewById(R.id.note_btn_correct);
		// The feedback button shows only its text, with its image hidden.
		btnCorrect.setImageVisible(View.GONE);
		this.mBtnAddNote = (ImageTextWidget)findViewById(R.id.note_btn_addnote);
		this.mBtnRemoveNote = (ImageTextWidget)findViewById(R.id.note_btn_removenote);
		
		btnLearned.setOnClickListener(this);
		btnLearning.setOnClickListener(this);
		btnFinished.setOnClickListener(this);
		btnFinishing.setOnClickListener(this);
		btnIgnore.setOnClickListener(this);
		btnRemember.setOnClickListener(this);
		btnCorrect.setOnClickListener(this);
		this.mBtnAddNote.setOnClickListener(this);
		this.mBtnRemoveNote.setOnClickListener(this);
		btnLearned.setTag(R.id.cmd_id, NOTEMENU_ACTION_LEARNED);
		btnLearning.setTag(R.id.cmd_id, NOTEMENU_ACTION_LEARNING);
		btnFinished.setTag(R.id.cmd_id, NOTEMENU_ACTION_FINISHED);
		btnFinishing.setTag(R.id.cmd_id, NOTEMENU_ACTION_FINISHING);
		btnIgnore.setTag(R.id.cmd_id, NOTEMENU_ACTION_IGNORE);
		btnRemember.setTag(R.id.cmd_id, NOTEMENU_ACTION_REMEMBER);
		mMarkButtons = new ArrayList<ImageTextWidget>();
		mMarkButtons.add(btnLearned);
		mMarkButtons.add(btnLearning);
		mMarkButtons.add(btnFinished);
		mMarkButtons.add(btnFinishing);
		mMarkButtons.add(btnIgnore);
		mMarkButtons.add(btnRemember);
		this.mBtnAddNote.setTag(R.id.cmd_id, NOTEMENU_ACTION_NOTEADD);
		this.mBtnRemoveNote.setTag(R.id.cmd_id, NOTEMENU_ACTION_NOTEREMOVE);
		
		// The close control is optional; when it is present its clicks go to onCloseClicked
		// instead of onClick.
		View vgClose = findViewById(R.id.vgClose);
		if (vgClose != null) {
			vgClose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mMarkListener != null){
						mMarkListener.onCloseClicked();
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		boolean bValid = false;
		int id = v.getId();
		switch (id) {
		case R.id.note_btn_learned:
		case R.id.note_btn_learning:
		case R.id.note_btn_finished:
		case R.id.note_btn_ignore:
		case R.id.note_btn_finishing:
		case R.id.note_btn_remember:
			if (v.getTag(R.id.cmd_id) != null) {
				if (mLayoutMode != 1 && mLayoutMode != 2) {
					setClickedViewBackground((Integer)v.getTag(R.id.cmd_id));
				}
				bValid = true;
			}
			break;
		case R.id.note_btn_correct:
			if(mMarkListener != null){
				mMarkListener.onButtonClicked(id);
			}
			if (!ErActivity.checkVisitor(mContext, true)) {
				Intent intent = new Intent(mContext, CarperActivity.class);
				intent.putExtra("bkid", mkrid.bkid);
				intent.putExtra("krid", mkrid.krid);
				mContext.startActivity(intent);
			}
			break;
		case R.id.note_btn_addnote:
		case R.id.note_btn_removenote:
			bValid = true;
			break;
		default:
			break;
		}
		// For example, the learned button gives arg1 = its view id and arg2 = 5. The handler is
		// cleared after one send, so later clicks reach only the listener until setHandler is
		// called again.
		if (bValid) {
			if(mMarkListener != null){
				mMarkListener.onButtonClicked(id);
			}
			if(mHandler != null){
				Message msg = new Message();
				msg.what = NOTEMENU_ACTION_CLICK;
				msg.obj = v;
				msg.arg1 = id;
				msg.arg2 = (Integer)v.getTag(R.id.cmd_id);
				mHandler.sendMessage(msg);
				mHandler = null;
			}
		}
	}
	
	/**
	 * Used once per setClickedView: the stored view is cleared after its background is set.
	 */
	void setClickedViewBackground(int index){
		if(mClickedView != null){
			mClickedView.setBackgroundDrawable(getRankBackgroundImg(index));
			mClickedView = null;
		}
	}

	public void setHandler(Handler h){
		mHandler = h;
	}

	public void setMarkListener(MarkListener lis){
		mMarkListener = lis;
	}
	
	public void setClickedView(View v){
		mClickedView = v;
	}
	
	/**
	 * Clears every rank selection and then selects the button for the given rank constant. An
	 * unknown rank leaves btnId at 0, so nothing ends up selected.
	 */
	public void setMenuButtonFocus(int rank) {
		for(int j=0; j<mMarkButtons.size(); j++) {
			mMarkButtons.get(j).setSelected(false);
		}
		int btnId = 0;
		switch(rank) {
		case NOTEMENU_ACTION_REMEMBER:
			btnId = R.id.note_btn_remember;
			break;
		case NOTEMENU_ACTION_IGNORE:
			btnId = R.id.note_btn_ignore;
			break;
		case NOTEMENU_ACTION_LEARNING:
			btnId = R.id.note_btn_learning;
			break;
		case NOTEMENU_ACTION_FINISHING:
			btnId = R.id.note_btn_finishing;
			break;
		case NOTEMENU_ACTION_FINISHED:
			btnId = R.id.note_btn_finished;
			break;
		case NOTEMENU_ACTION_LEARNED:
			btnId = R.id.note_btn_learned;
			break;
		}
		if (btnId > 0) {
			ImageTextWidget btn = ((ImageTextWidget)findViewById(btnId));
			if (btn != null)
				btn.setSelected(true);
		}
	}
	
	/**
	 * onButtonClicked receives the clicked view's id, and onCloseClicked fires from the vgClose
	 * control.
	 */
	public interface MarkListener{
		void onButtonClicked(int id);
		void onMenuButtonClicked(View v, Handler h, Krecord k);	
		void onCloseClicked();
	}
	/**
	 * For item layouts, bAdd true shows the remove note button and hides add, and false does the
	 * reverse. Detail layouts hide the feedback button, notepad, line and tableRow4, all of which
	 * must exist. In both cases minor buttons hidden earlier stay hidden.
	 */
	public void resetLayout(int nType, boolean bAdd)
	{
		if(NOTEMENU_LAYOUT_ITEM == nType)
		{
			if(bAdd)
			{
				this.mBtnAddNote.setVisibility(View.GONE);	
				this.mBtnRemoveNote.setVisibility(View.VISIBLE);	
			}
			else
			{
				this.mBtnAddNote.setVisibility(View.VISIBLE);	
				this.mBtnRemoveNote.setVisibility(View.GONE);	
			}			
		}
		else if(NOTEMENU_LAYOUT_DETAIL == nType)
		{
			ImageTextWidget btnCorrect = (ImageTextWidget)findViewById(R.id.note_btn_correct);
			btnCorrect.setVisibility(View.GONE);	
			LinearLayout ll = (LinearLayout)findViewById(R.id.layout_notepad);
			ll.setVisibility(View.GONE);	
			View view = findViewById(R.id.view_line);
			view.setVisibility(View.GONE);
			view = findViewById(R.id.tableRow4);
			view.setVisibility(View.GONE);
		}
		if (mHideMinorButtons)
			hideMinorButtons();
	}
	
	/**
	 * Returns the selector drawable id for a rank, falling back to the learning selector for any
	 * other value.
	 */
	public int getRankBackgroundColorResourceId(int rank) {
		int resoureId = R.drawable.selector_menu_learning;
		switch(rank) {
		case NOTEMENU_ACTION_REMEMBER:
			resoureId = R.drawable.selector_menu_remember;
			break;
		case NOTEMENU_ACTION_IGNORE:
			resoureId = R.drawable.selector_menu_ignore;
			break;
		case NOTEMENU_ACTION_LEARNING:
			resoureId = R.drawable.selector_menu_learning;
			break;
		case NOTEMENU_ACTION_FINISHING:
			resoureId = R.drawable.selector_menu_finishing;
			break;
		case NOTEMENU_ACTION_FINISHED:
			resoureId = R.drawable.selector_menu_finished;
			break;
		case NOTEMENU_ACTION_LEARNED:
			resoureId = R.drawable.selector_menu_learned;
			break;
		}
		
		return resoureId;
	}
	
	/**
	 * Static, so it resolves drawables through the Pref context rather than the widget's own. The
	 * unlearn drawable is loaded first and is the result for any rank not listed.
	 */
	public static Drawable getRankBackgroundImg(int rank) {
		Context context = Pref.instance().getContext();
		Drawable resoureId = context.getResources().getDrawable(R.drawable.cmd_krank_unlearn);
		switch(rank) {
		case NOTEMENU_ACTION_REMEMBER:
			resoureId = context.getResources().getDrawable(R.drawable.cmd_krank_remember);
			break;
		case NOTEMENU_ACTION_IGNORE:
			resoureId = context.getResources().getDrawable(R.drawable.cmd_krank_ignored) ;
			break;
		case NOTEMENU_ACTION_LEARNING:
			resoureId = context.getResources().getDrawable(R.drawable.cmd_krank_working);
			break;
		case NOTEMENU_ACTION_FINISHING:
			resoureId = context.getResources().getDrawable(R.drawable.cmd_krank_almost);
			break;
		case NOTEMENU_ACTION_FINISHED:
			resoureId = context.getResources().getDrawable(R.drawable.cmd_krank_done);
			break;
		case NOTEMENU_ACTION_LEARNED:
			resoureId = context.getResources().getDrawable(R.drawable.cmd_krank_mastered);
			break;
		}
		
		return resoureId;
	}
	private Typeface mFace;
	private int mLayoutMode = 0;

}
