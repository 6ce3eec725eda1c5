/*
 * Displays one learning record as a question-and-answer card inside a LinearLayout, in one of the
 * display modes listed in Dtype. It also builds the HTML for its notes web view from the record's
 * extended notes and dictionary data. A caller constructs it with a question type and display
 * mode, calls initWithKrecord, then calls render. render runs initUI once, which attaches
 * mRootView when it has been set along with the directions, speaker and notes panels; it then
 * fills each panel and, for STUDY and EXAM, decides whether the answer starts visible. showAnswer
 * toggles the answer, notes and soundmark panels and reports the change through QaListener,
 * onClick handles the remember, rank-menu, correction and notebook actions, and the static helpers
 * at the end reduce a raw answer string to a short comma-joined word list.
 */
package com.zensara.view.question;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zensara.controller.downloader.StaticFileDownLoadNotify;
import com.zensara.controller.downloader.StaticFileDownloader;
import com.zensara.controller.learn.MarkController;
import com.zensara.controller.speaker.Speaker;
import com.zensara.database.books.Book;
import com.zensara.database.kbase.Kbase;
import com.zensara.database.krecord.AudioFileInfo;
import com.zensara.database.krecord.Krecord;
import com.zensara.ercet.CarperActivity;
import com.zensara.ercet.MarkWidget;
import com.zensara.ercet.R;
import com.zensara.ercet.SimpleGestureFilter;
import com.zensara.model.books.BookModel;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.model.krecord.KrecordModel;
import com.zensara.model.krecord.NoteKrecordModel;
import com.zensara.model.user.UserModel;
import com.zensara.pref.Pref;
import com.zensara.theme.Theme;
import com.zensara.util.device.DeviceInfo;
import com.zensara.util.device.ErUtil;
import com.zensara.util.fileutil.FileUtil;
import com.zensara.util.view.ViewUtil;
import com.zensara.view.customview.DarkTipView;
import com.zensara.view.customview.ErActivity;
import com.zensara.view.customview.ErAlertDialog;
import com.zensara.view.customview.ImageTextWidget;
import com.zensara.view.customview.NonLeakingWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The view is its own click listener for the action buttons wired in renderActions, and its own
 * checked-change listener for the auto-speak toggle wired in initSpeakerPanel.
 */
public class QaView extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Display modes compared against getDtype() throughout. LIST inflates qa_list and lays the
	 * container out horizontally; every other mode inflates qa and gets a header and footer.
	 */
	public final static class Dtype { public static final int BEGIN = -1, ONLYDATA = 0, LIST = 1, STUDY = 2, DETAIL = 3, EXAM = 4, EVALUTE = 5, DICT = 6, PLAY = 7, END = 8; }
	/**
	 * Shared by all instances. It is loaded from the fonts asset the first time any instance runs
	 * initSpeakerPanel, then used for the soundmark text.
	 */
	protected static Typeface mFace = null;
	
	
	/**
	 * The QuestionContainer from the inflated layout, or this view itself when the layout has
	 * none. addViewToContainer, removeViewFromContainer and insertViewToContainer all work on it.
	 */
	private LinearLayout mContainer;
	private int mQtype;
	private int mQaDiplayType;
	protected View.OnTouchListener mTouchListener;
	/**
	 * Cache for getExtendNotes. An empty string means "not loaded yet", so initWithKrecord resets
	 * it to force a reload for the new record.
	 */
	private String mExtendNotes;
	private boolean mCanSpeak;
	private boolean mNotes1NeedHide = false; // 如果有例句，则答案区是否隐藏音标
	private LinearLayout mFooter;
	private LinearLayout mHeader;
	protected TextView mIndexPanel;
	public CheckBox mIndexCheckBox;
	private boolean mAtoq = false; // 是否将答案放到题目区
	private boolean mQaasa = false;
    protected int mQuestionColor;
    protected int mAnswerColor;
    protected  int mNotesColor;
    protected int mSoundmarkColor;
    protected float mTextScale = 1f;
	public void setAtoq(boolean bset) { mAtoq = bset; }
	public void setQaasa(boolean bset) { mQaasa = bset; }
	public boolean getAtoq() { return mAtoq; }
	public boolean getQaasa() { return mQaasa; }
	/**
	 * Receives rank-menu requests in addition to the hosting context, when that context itself
	 * implements MarkListener.
	 */
	protected MarkWidget.MarkListener mMarkListener; 
    public void setMarkListener(MarkWidget.MarkListener onMarkListener){
    	mMarkListener =onMarkListener;
    }
    public void setQaTextColor(int questionColor, int answerColor, int notesColor, int soundmarkColor) {
        mQuestionColor = questionColor;
        mAnswerColor = answerColor;
        mNotesColor = notesColor;
        mSoundmarkColor = soundmarkColor;
    }
    public void setQaTextScale(float fScale) {
        mTextScale = fScale;
    }
    public void applyTheme() {
    }
    private SimpleGestureFilter mDetector;
    /**
     * Once set, the detector sees every touch event passed through dispatchTouchEvent.
     */
    public void setDetectorListener(Activity context,
            					 	SimpleGestureFilter.SimpleGestureListener listener) {
    	mDetector = new SimpleGestureFilter(context, listener);
    }
	@Override
	public boolean dispatchTouchEvent (MotionEvent me) {
		// The detector only observes the event; the return value still comes from the normal
		// dispatch, so child views keep receiving touches.
		if (mDetector != null) {
			mDetector.onTouchEvent(me);
		}
		return super.dispatchTouchEvent(me);
	}
    /**
     * Detaches touch listeners and destroys the notes web view. Afterwards mNotesPanel is null, so
     * renderNotes and showAnswer skip the notes panel.
     */
    public void release() {
    	if (mContainer != null) {
    		mContainer.setOnTouchListener(null);
    	}
    	if (mRootView != null) {
    		mRootView.setOnTouchListener(null);
    	}
    	if (mAnswerPanel != null) {
    		mAnswerPanel.setOnTouchListener(null);
    	}
    	if (mNotesPanel != null) {
    		mNotesPanel.setOnTouchListener(null);
    		mNotesPanel.destroyMe();
    		mNotesPanel = null;
    	}
    }
	public void initWithKrecord(Krecord krecord) {
		mKrecord = krecord;
		mKrecord.fixMe();
		mExtendNotes = "";
	}
	
	private Krecord mKrecord;
	public Krecord getKrecord() {
		if (mKrecord != null) {
			mKrecord.fixMe();
		}
		return mKrecord;
	}
	public int getQtype() {
		return mQtype;
	}
	protected boolean mResetButton;
	public void resetButton(boolean bReset) {
		mResetButton = bReset;
	}
	public int getDtype() {
		return mQaDiplayType;
	}
	private boolean mAnswerShown;
	public boolean getAnswerShown() {
		return mAnswerShown;
	}

	private int mUserAnswer;
	public void setUserAnswer(int userAnswer) {
		mUserAnswer = userAnswer;
	}
	public int getUserAnswer() {
		return mUserAnswer;
	}
	
	private int mRightAnswer;
	public void setRightAnswer(int right) {
		mRightAnswer = right;
	}
	public int getRightAnswer() {
		return mRightAnswer;
	}
	
	public void setCanSpeak(boolean bSet) {
		mCanSpeak = bSet;
	}
	public boolean canSpeak() {
		return mCanSpeak;
	}
	public void setNotes1NeedHide(boolean bSet) {
		mNotes1NeedHide = bSet;
	}
	/**
	 * Does nothing unless canSpeak() is true. If Speaker reports the record cannot be spoken, the
	 * listener (if any) gets onSpeakFailed.
	 */
	public void speak() {
		if (canSpeak()) {
	        boolean isSpeakable = Speaker.instance().speakForMe(getKrecord(), true);
	        if (!isSpeakable && mQaListener != null) {
	            mQaListener.onSpeakFailed();
	        }
		}
	}
	public boolean getNotes1NeedHide() {
		return mNotes1NeedHide;
	}

	// Updates the rank name and marks the krecord when a rank is picked from the mark menu
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg2 carries the rank picked in the mark menu. The name label is refreshed only
			// while it is shown, but the record is marked either way.
			if (msg.what == MarkWidget.NOTEMENU_ACTION_CLICK) {
				int rank = msg.arg2;
				TextView nameview = (TextView) findViewById(R.id.mark_title_name);
				if (nameview.getVisibility() == View.VISIBLE) {
					int kbaseId = KrecordModel.instance().getKbiid(getKrecord());
					Map<Integer, String> ranknames = KbaseModel.instance().getKrankNames(kbaseId);
					String rankname = ranknames.get(rank);
					nameview.setText(rankname);
				}
				Krecord k = getKrecord();
				MarkController.instance().mark(k, rank, true);
			}
		}
	};

	/**
	 * simple=true gives the memory method plus one random sample (getSamples with -1).
	 * simple=false gives a titled memory method, the dictionary answer from getDictAnswer, and
	 * every sample under its own title. Both forms start with the same inline stylesheet.
	 */
	public String getNotesWithDict(boolean simple) {
		String notes = getExtendNotes();
		String html = "<style type=\"text/css\">body {color:#4d4d4d;line-height:1.5em;padding:0;margin:0;}" +
				"#dict_notes p{line-height:1.2em; margin-top:2px;margin-bottom:2px;}" +
				"#notes_mmethod p{line-height:1.2em; margin-top:2px;margin-bottom:2px;}" +
				"#notes_samples p{line-height:1.2em; margin-top:2px;margin-bottom:4px;}" +
				"#notes_samples ul{padding:0;margin:0}" +
				"#notes_samples li{margin-left:0px;list-style-type: none;}" +
				"#notes_samples {margin-top:2px;}" +
				"#notes_samples p:nth-child(3n){color:#cccccc;margin-bottom:12px;}" +
				".title {padding-left:10px;padding-right:10px;padding-top:2px;padding-bottom:2px;margin-bottom:2px;background-color: #ececec;min-width:60px; display:inline-block; text-align:center;}" +
				"img.tipimg {margin-bottom:10px;}" +
				"p{color:#6e6e6e;}" +
				"</style>";
		String rtv;
		if (simple) {
			html += getMemMethod(notes) + getSamples(notes, -1);
			rtv = html;
		}
		else {
			StringBuffer sb = new StringBuffer(html);
			String mms = getMemMethod(notes);
			if (mms.length() > 0) {
				mms = "<span class=\"title\">" + getContext().getResources().getString(R.string.dict_mem) + "</span><br>" + mms;
			}
			// Normalises the self-closing break forms to <br> so the following replaceFirst and
			// tail trimming see a single spelling.
			mms = mms.replaceAll("<br/>", "<br>");
			mms = mms.replaceAll("<br />", "<br>");
			// Removes the first <br> in the string. When the title span was prepended, this is the
			// break right after the title, so the memory text follows the title on the same line.
			mms = mms.replaceFirst("<br>", "");
			// remove duplicate <br> at tail and make sure tail has one <br>
			while (mms.endsWith("<br>")) {
				mms = mms.substring(0, mms.length()-4);
			}
			// A single tail break is appended even when there is no memory method, so the
			// dictionary answer always starts on a new line.
			mms += "<br>";
			if (mms.length() > 0) {
				sb.append(mms);
			}
			sb.append(getDictAnswer());
			// Passing 0 matches neither the 1 nor the -1 branch in getSamples, so every sample is
			// joined.
			String samples = getSamples(notes, 0);
			if (samples.length() > 0) {
				String tmpl = "<span class=\"title\">%s</span><br>%s";
				sb.append(String.format(tmpl, getContext().getString(R.string.dict_exmaples), samples));
			}
			rtv = sb.toString();
		}
		return rtv;
	}

	/**
	 * Returns text only when the notes contain the notes_mmethod div. It takes everything from the
	 * start of the notes up to the notes_samples div, or the whole notes when that div is absent,
	 * then drops the 【记】 marker line. Null notes give "".
	 */
	private String getMemMethod(String notes) {

		int pos;
		String memMethod = "";
		if (notes != null){
			pos = notes.indexOf("<div id=\"notes_mmethod\">");
			if (pos != -1) {
				pos = notes.indexOf("<div id=\"notes_samples\">");
				if (pos != -1){
					memMethod = notes.substring(0, pos);
				}
				else
					memMethod = notes;
				memMethod = memMethod.replace("【记】<br>", "").replace("【记】<br />", "");
			}
		}
		return memMethod.trim();
	}
	
	/**
	 * The do/while(false) block acts as a breakable block: each break leaves the empty string.
	 * That happens when refid or krid is null, when the dictionary has no record for refid, when
	 * the dictionary answer is null, and when the record refers to itself or has the same answer,
	 * unless a word picture file exists locally.
	 */
	private String getDictAnswer() {
		String dictAnswer = "";
		do {
			if (mKrecord.refid == null || mKrecord.krid == null) break;
			String answerStr = getKrecord().answer;
			int kbiid = KrecordModel.instance().getKbiid(mKrecord);
			Krecord refKrecord = KrecordModel.instance().getKrecordFromDict(kbiid, mKrecord.refid);
			if (refKrecord == null) break;
			String wpic = StaticFileDownloader.getWpicFileLocalPath(mKrecord);
			boolean wpicExists = FileUtil.fileExist(wpic);

			String answer = refKrecord.answer;
			if (mKrecord.refid.equals(mKrecord.krid) && !wpicExists) break;
			if (answer == null) break;
			if (answer.equals(answerStr) && !wpicExists) break;	

			String refQuestion;
			// The dictionary question is printed above its answer only when it differs from this
			// record's question.
			if (refKrecord.question.equals(getKrecord().question)) {
				refQuestion = "";
			}
			else {
				refQuestion = refKrecord.question + "<br>";
			}
			
			String answerHtml;
			// With a local picture, the answer is laid out as a two-column table with the image in
			// the left half. The %% in the format string yields a literal % in the width styles.
			if (FileUtil.fileExist(wpic)) {
				String fmt = "<table><tr><td style='width:50%%;vertical-align:top'><img src='file://%s' width='100%%' /></td><td style='vertical-align:top'><p>%s</p></td></tr></table>";
				answerHtml = String.format(fmt, wpic, refQuestion + answer);
			}
			else {
				String fmt = "<p>%s</p>";
				answerHtml = String.format(fmt, refQuestion + answer);
			}
			dictAnswer = "<span class=\"title\">" + getContext().getResources().getString(R.string.dict_answer) + 
						 "</span><br><div id=\"dict_notes\">" + answerHtml + "</div>" +
					     "<br>";
		}while(false);
		return dictAnswer;
	}

	/**
	 * Collects the text between each <li> and </li> after the notes_samples div, up to 30 items.
	 * which=1 wraps the first item, which=-1 wraps one random item, and any other value wraps all
	 * items joined. notes must not be null. Example: "<div
	 * id=\"notes_samples\"><ul><li>A</li><li>B</li></ul>" with which 0 gives "<div
	 * id=\"notes_samples\">AB</div>"; with no div or no items it gives "".
	 */
	private String getSamples(String notes, int which) { 
		String rtv = "";
		int pos = notes.indexOf("<div id=\"notes_samples\">");
		if (pos == -1) return rtv;

		String s = notes.substring(pos).trim();
		s = s.replaceFirst("^<br>", "");
		String tmpSample;
		int start;
		int end;
		int num = 0;
		ArrayList<String> samples = new ArrayList<String>();
		while (true) {
			start = s.indexOf("<li>");
			if (start == -1) break;
			end = s.indexOf("</li>");
			if (end == -1) break;
			// start+4 skips the "<li>" tag. Stray "<p >" spellings are normalised so the
			// #notes_samples p styles apply to them.
			tmpSample = s.substring(start+4, end).trim();
			tmpSample = tmpSample.replaceAll("<p >", "<p>");
			samples.add(tmpSample);
			// Cutting past "</li>" (5 characters) makes the next indexOf calls find the following
			// item.
			s = s.substring(end + 5);	
			if (++num >= 30) break;
		}
		if (samples.size() > 0) {
			if (which == 1) {
				tmpSample = samples.get(0);
				String tmpl = "<div id=\"notes_samples\">%s</div>";
				rtv = String.format(tmpl, tmpSample.toString());
				return rtv;
			}
			else if (which == -1) {
				Random r = new Random();
				int n = r.nextInt(samples.size());
				tmpSample = samples.get(n);
				String tmpl = "<div id=\"notes_samples\">%s</div>";
				rtv = String.format(tmpl, tmpSample.toString());
				return rtv;
			}	
			
			String s1 = "";
			for (String sample : samples) {
				s1 += sample;
			}
			String tmpl = "<div id=\"notes_samples\">%s</div>";
			rtv = String.format(tmpl, s1);
		}
		return rtv;
	}

	/**
	 * Used for non-vocabulary knowledge bases. The body text takes the theme's note colour. When
	 * qtype is 4, notes that lack the notes_notes div are wrapped in one, inside a paragraph.
	 */
	public String getNotesFormatted() {
		String notes = getExtendNotes();
		String html;
		Theme.Data theme = Theme.instance().getData();
		String color = ErUtil.colorToString(theme.nColor);
		
		if (4 == mQtype) {
			html = "<style type=\"text/css\">body {color:" + color + ";line-height:1.5em;padding:0;margin:0;}#notes_notes p{}#notes_trans p{}</style>" ;
			if(!notes.contains("<div id=\"notes_notes\">")) {
				notes = String.format("<div id=\"notes_notes\"><p>%s</p></div>", notes);
			}
		}else {
			html = "<style type=\"text/css\">";
			html += "body {color:" + color + ";line-height:1.5em;padding:0;margin:0;}";
			html += "</style>";
		}

		// Plain-text notes with no break tag of any spelling get their newlines converted. For
		// example, "a\nb" becomes "a<br>b"; notes that already contain HTML breaks are left alone.
		if (!notes.contains("<br>") && !notes.contains("<br />") && !notes.contains("<br/>")) {
			notes = notes.replaceAll("\n", "<br>");
		}

		html += "<div>"+notes+"</div>";
		return html;
	}

	protected TextView mAnswerPanel;
	public interface QaListener {
		public void onAnswerDone(boolean bCorrect, Bundle bundle);
		public void onAnswerMaxNum();
		public void onSpeakFailed();
		public void onHeaderClicked(String word);
		public void onPictureClicked(QaView qaView, 
	                   String bkId, String kbaseId, String krId, 
	                   String picPath, int directoryType);
		public void onAnswerDidHiden(QaView qaView);
		public void onAnswerDidShown(QaView qaView);
	}
	private QaListener mQaListener;
	public void setQaListener(QaListener qaListener) {
		mQaListener = qaListener;
	}
	protected QaListener getQaListener() {
		return mQaListener;
	}
	
	/**
	 * Starts from the screen height and subtracts each visible piece above the main pane: the
	 * activity header bar, the book-title line, the directions tip, one padding, then a number of
	 * large-text lines that depends on the display mode. Example: PLAY in landscape subtracts 8 ×
	 * textsize_large, in portrait 5 ×, and STUDY or EXAM subtract 2 ×.
	 */
	public int getMainPaneContentHeight() {
		int height = DeviceInfo.getScreenHeight();

		Context context = getContext();
		if (context instanceof Activity) {
			Activity a = (Activity)context;
			View v = a.findViewById(R.id.header);
			if (v != null && v.getVisibility() == View.VISIBLE) {
				height -= context.getResources().getDimensionPixelSize(R.dimen.headerbar_height);
			}
		}
		
		View v = findViewById(R.id.layout_booktitle);
		if (v != null && v.getVisibility() == View.VISIBLE) {
			height -= context.getResources().getDimensionPixelSize(R.dimen.padding_smallest);
			height -= context.getResources().getDimensionPixelSize(R.dimen.textsize_smaller);
		}
		v = mDirectionsTipView;
		if (v != null && v.getVisibility() == View.VISIBLE) {
			height -= context.getResources().getDimensionPixelSize(R.dimen.padding_small);
			height -= context.getResources().getDimensionPixelSize(R.dimen.textsize_small);
		}
		
		height -= context.getResources().getDimensionPixelSize(R.dimen.padding);
		
		int questionDisplayType = getDtype();
		// DETAIL, STUDY, EXAM and PLAY each subtract their own number of text lines; other
		// display types subtract nothing more.
		if (questionDisplayType == Dtype.DETAIL) {
			height -= context.getResources().getDimensionPixelSize(R.dimen.textsize_large);
		}
		else if (questionDisplayType == Dtype.STUDY) {
			height -= context.getResources().getDimensionPixelSize(R.dimen.textsize_large)*2;
		}
		else if (questionDisplayType == Dtype.EXAM) {
			height -= context.getResources().getDimensionPixelSize(R.dimen.textsize_large)*2;
		}
		else if (questionDisplayType == Dtype.PLAY) {
			if (DeviceInfo.isLand()) {
				height -= context.getResources().getDimensionPixelSize(R.dimen.textsize_large)*8;
			}
			else {
				height -= context.getResources().getDimensionPixelSize(R.dimen.textsize_large)*5;
			}
		}
		return height;
	}

	/**
	 * Chooses the layout from displayType. mHeader and mFooter are looked up only for non-LIST
	 * modes and stay null for LIST. Both dark tip views are created here because onClick uses them
	 * for the remember and notebook actions.
	 */
	public QaView(Context context, 
	    		  int qtype,
	    		  int displayType) {
	    super(context, null);
	    
	    if (displayType == Dtype.LIST) {
	        LayoutInflater.from(context).inflate(R.layout.qa_list, this,true);
	    } else {
	    	LayoutInflater.from(context).inflate(R.layout.qa, this,true);

	    	mHeader = (LinearLayout) findViewById(R.id.QuestionHeader);
	    	mFooter = (LinearLayout) findViewById(R.id.QuestionFooter);
	    }
	    mContainer = (LinearLayout) findViewById(R.id.QuestionContainer);
	    // Falls back to this view when the inflated layout has no QuestionContainer, so later
	    // container calls still have a parent.
	    if (mContainer == null) {
	    	mContainer = this;
	    }

	    Theme.stylizeView(mContainer);
	    
	    mQtype = qtype;
	    mQaDiplayType = displayType;

	    if (mQaDiplayType == Dtype.LIST) {
	    	mContainer.setOrientation(LinearLayout.HORIZONTAL);
	    }
	    
		mDarkTipView = new DarkTipView(context,DarkTipView.ShowViewType.REMEMBER);
		mDarkTipNoteBookView = new DarkTipView(context,DarkTipView.ShowViewType.NOTEBOOK);
	    
	    // Only LIST rows have an ordinal label and a selection checkbox; renderOrdinal fills and
	    // shows or hides them.
	    if (getDtype() == Dtype.LIST) {
	    	mIndexPanel = (TextView) findViewById(R.id.krecord_ordinal);    	
	    	mIndexCheckBox = (CheckBox) findViewById(R.id.krecord_checkbox);
	    	Drawable chkBoxBg = context.getResources().getDrawable(R.drawable.checkbox_list);
	    	mIndexCheckBox.setBackgroundDrawable(chkBoxBg);	    	
	    	mIndexCheckBox.setWidth(mIndexCheckBox.getHeight());
	    }
	}

	// DarkTipView
	protected DarkTipView mDarkTipView = null; 
	protected DarkTipView mDarkTipNoteBookView = null;
	
	/**
	 * The content view added to the container by initUI. initUI also looks for answerPanel inside
	 * it, and initDirectionsPanel looks for main_pane inside it; while it is null, neither
	 * happens.
	 */
	protected View mRootView = null;
	/**
	 * The web view that shows the notes HTML. It stays null for LIST and PLAY because
	 * initNotesPanel skips those modes.
	 */
	protected NonLeakingWebView mNotesPanel;
	protected TextView mSoundmarkPanel;
	protected TextView mDirectionsTipView;
	protected LinearLayout mSoundMarkLayout;
	public void initTheme() {
		if (mNotesPanel != null) {
			mNotesPanel.setBackgroundColor(Theme.instance().getData().contentBgColor);
		}
	}	
	/**
	 * Makes initUI run its setup only once, so repeated render calls do not add mRootView or the
	 * directions tip to the container twice.
	 */
	boolean mUIinited = false;
	/**
	 * Nothing is looked up for LIST and PLAY, so mNotesPanel stays null there and every
	 * notes-related step is skipped.
	 */
	private void initNotesPanel() {
		int questionDisplayType = getDtype();
		if (questionDisplayType == Dtype.LIST || 
			questionDisplayType == Dtype.PLAY) {
			return;
		}
		
	    mNotesPanel = (NonLeakingWebView) findViewById(R.id.notesView);
	    if (mNotesPanel != null) {
	    	mNotesPanel.setBackgroundColor(Theme.instance().getData().contentBgColor);

	    	// disable dialog popup window
	    	mNotesPanel.setOnLongClickListener (new View.OnLongClickListener(){
				// Consuming the long click stops the web view from opening its own long-press
				// popup.
				public boolean onLongClick (View view){return true;}
			});
	    }
	}
	    
	/**
	 * Creates the directions tip once, for any mode but LIST and PLAY. It is placed at the top of
	 * main_pane inside mRootView, or appended to the container when main_pane is missing. It is
	 * attached only when mRootView is already set; otherwise the view exists but is not in the
	 * hierarchy.
	 */
	private void initDirectionsPanel() {
		int questionDisplayType = getDtype();
		if (questionDisplayType == Dtype.LIST || 
				questionDisplayType == Dtype.PLAY) {
			return;
		}

		if(mDirectionsTipView == null) {
		    mDirectionsTipView = new TextView(getContext());
		    LinearLayout.LayoutParams layoutParams =
		    		new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.padding_small);
		    if(questionDisplayType == Dtype.PLAY) {
		    	layoutParams.gravity = Gravity.CENTER;
		    }
		    mDirectionsTipView.setLayoutParams(layoutParams);
		    mDirectionsTipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_small)); 
		    mDirectionsTipView.setTextColor(getResources().getColor(R.color.fg2));
		    mDirectionsTipView.setTag("n");
	   		if (mRootView != null) {
	   			ViewGroup vgMain = (ViewGroup) mRootView.findViewById(R.id.main_pane);
	   			if (vgMain != null) {
	   				vgMain.addView(mDirectionsTipView, 0);
	   			}
	   			else {
	   				addViewToContainer(mDirectionsTipView);
	   			}
	   		}
		}
	}
	
	/**
	 * Runs its lookups while mSoundMarkLayout is still null. One click listener makes both the
	 * speaker icon and the soundmark text call speak(). The three children get fixed small ids,
	 * which renderSpeakerPanel later uses to find the toggle.
	 */
	private void initSpeakerPanel() {     		
		if(mSoundMarkLayout == null) {
			if (mFace == null) {
	    		AssetManager am = getContext().getAssets();
	    		mFace = Typeface.createFromAsset(am,"fonts/segoeui.ttf");
			}	
			mSoundMarkLayout = (LinearLayout) findViewById(R.id.soundMarkLayout);
	        if (mSoundMarkLayout != null) {
	        	
	        	View.OnClickListener onClickListener = new View.OnClickListener() {
	        	    public void onClick(View v) {
	        	    	speak();
	        	    }
	        	};
	        	
	        	
		        ImageView speakertn = (ImageView) findViewById(R.id.speaker);
		        if (speakertn != null) {
		        	speakertn.setClickable(true);
		        	speakertn.setId(QA_CONTAINER_CHILD_SPEAKERID);
		        	speakertn.setOnClickListener(onClickListener);
		        }
		        
		        // Soundmark panel
		        mSoundmarkPanel = (TextView) findViewById(R.id.soundmarkPanel);
		        if (mSoundmarkPanel != null) {
		        	mSoundmarkPanel.setOnClickListener(onClickListener);
		        	mSoundmarkPanel.setId(QA_CONTAINER_CHILD_SOUNDMARKID);
		        }
		        
		     // Auto speak button
		        ToggleButton autoSpeakBtn = (ToggleButton) findViewById(R.id.autoSpeak);
		        if (autoSpeakBtn != null) {
		        	autoSpeakBtn.setOnCheckedChangeListener(this);
		        	// setChecked notifies the listener only when the state actually changes, so
		        	// onCheckedChanged is called directly to apply the padding that matches the
		        	// stored preference.
		        	autoSpeakBtn.setChecked(autoSpeak());
		        	onCheckedChanged(autoSpeakBtn, autoSpeak());
		        	autoSpeakBtn.setId(QA_CONTAINER_CHILD_AUTO_SPEAKEID);
		        }

	        }
		}
	}
	
	/**
	 * A view added without layout params fills the container in both directions.
	 */
	protected void addViewToContainer(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.MATCH_PARENT);
			view.setLayoutParams(params);
		}
		mContainer.addView(view);
	}
    protected void removeViewFromContainer(View view) {
    	mContainer.removeView(view);
    }
    protected void insertViewToContainer(View view, int index) {
    	mContainer.addView(view, index);
    }

    protected void addHeader(View view) {
    	mHeader.addView(view);
    }
    
    protected void addFooter(View view) {
    	mFooter.addView(view);
    }

    protected LinearLayout getHeader() {
    	return mHeader;
    }

    protected LinearLayout getFooter() {
    	return mFooter;
    }
    
    /**
     * The auto-speak preference read by initSpeakerPanel, renderSpeakerPanel and showAnswer.
     */
    protected boolean autoSpeak() {
    	return Pref.instance().autoSpeak();
    }
	
	/**
	 * Decides whether STUDY/EXAM open with the answer visible. It is false for EXAM, EVALUTE, a
	 * null record, and any memory level other than 0. At level 0, a preference of 1 shows the
	 * answer; a preference of 0 defers to the knowledge base's view scheme for that level (shown
	 * when its answer value is > 0); other preference values hide it.
	 */
	protected boolean needShowAnswer() {
		boolean show = false;
		
		do {
			if(mQaDiplayType == QaView.Dtype.EXAM || mQaDiplayType == QaView.Dtype.EVALUTE)
				break;
			
			Krecord krecord = mKrecord;
			if(krecord == null)
				break;
			
			int prefOption = UserModel.instance().userPref().show_first_study_answer;
			int level = krecord.mem.level;
			if (level == 0) {
				if(prefOption == 1)
					show = true;
				else if(prefOption == 0) {
					int kbaseId = KrecordModel.instance().getKbiid(krecord);
					Kbase.TargetViewScheme scheme = KbaseModel.instance().getTargetViewScheme(kbaseId, level);
					if (scheme != null) {
						if(scheme.answer > 0)
							show = true;
						else
							show = false;
					}
				}
			}
		} while (false);

		return show;
	}
	/**
	 * Resets both possible scroll containers, whichever ones the inflated layout has.
	 */
	private void scrollToTop() {
	    ScrollView scrollView = (ScrollView)findViewById(R.id.QuestionScroller);
	    if (scrollView != null) {
	    	scrollView.scrollTo(0, 0);
	    }
	    scrollView = (ScrollView)findViewById(R.id.main_pane_scroll);
	    if (scrollView != null) {
	    	scrollView.scrollTo(0, 0);
	    }
	}
	
    /**
     * Order matters: the directions tip is attached before mRootView is added, the speaker and
     * notes panels are looked up afterwards so they can be found inside it, and the mode-specific
     * hiding runs last on the finished hierarchy.
     */
    private void initUI() {
    	if (!mUIinited) {
    		initDirectionsPanel();
    		if (mRootView != null) {
    	    	if (mAnswerPanel == null) {
    	    		mAnswerPanel = (TextView)mRootView.findViewById(R.id.answerPanel);
    	    	}
    	    	
    	    	if(getDtype() == QaView.Dtype.LIST) {
    	    		int padding = getResources().getDimensionPixelSize(R.dimen.padding_small);
    	    		mRootView.setPadding(padding, padding, padding, padding);
    	    		addViewToContainer(mRootView);
    	    		
    	    	}else {
        	    	addViewToContainer(mRootView);
    	    	}
    		}
    
    		initSpeakerPanel();
    		
    		initNotesPanel();
    		switch (getDtype()) {
	    		case QaView.Dtype.STUDY:
	    		case QaView.Dtype.EXAM:
	    		{
					View v = findViewById(R.id.noteMarkLayout);
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					v = findViewById(R.id.layout_booktitle);
					if (v != null) {
						v.setVisibility(View.GONE);
					}
	    		}
	    		break;
	    		case QaView.Dtype.EVALUTE:
	    		{
					View v = findViewById(R.id.noteMarkLayout);
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					v = findViewById(R.id.layout_booktitle);
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					v = findViewById(R.id.mid_divider);
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					v = findViewById(R.id.detail_pane);
					if (v != null) {
						v.setVisibility(View.GONE);
					}
	    		}
	    		break;
	    		case QaView.Dtype.DICT:
    			{
						View v = findViewById(R.id.layout_booktitle);
						if (v != null) {
							v.setVisibility(View.GONE);
						}
    			}
	    		break;
	    		case QaView.Dtype.PLAY:
	    		{
					View v = findViewById(R.id.noteMarkLayout);
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					v = findViewById(R.id.notesView);
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					v = findViewById(R.id.layout_booktitle);
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					v = findViewById(R.id.mid_divider);
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					v = findViewById(R.id.detail_pane);
					if (v != null) {
						v.setVisibility(View.GONE);
					}
	    		}
				break;
	        }
    		mUIinited = true;
    	}
    }
    
    /**
     * Always null here, so callers must handle null.
     */
    public ArrayList<View> getExcludedViews() { 
        return null;
    }
    
    /**
     * Per-record refresh. It first resets scroll and builds the UI once. For non-LIST modes other
     * than QaAudioView, it requests the voice file only when the database has no file name, and
     * requests the word picture on every render. Then it fills each panel and, for STUDY and EXAM,
     * sets the initial answer visibility with speaking allowed. Theme styling runs last so views
     * created above are styled too.
     */
    public void render() {
    	scrollToTop();
        initUI();
        int qaDisplayType = getDtype();
        if (qaDisplayType != Dtype.LIST) {
        	Krecord kr = getKrecord();
        	if (!(this instanceof QaAudioView)) {
	        	AudioFileInfo info = KrecordModel.instance().getAudioFileFromDb(kr);
	        	if (info.fileName == null) {
	        		StaticFileDownloader.instance().downloadFile(kr, StaticFileDownLoadNotify.VOICE_DOWNLOAD, true);
	        	}
        	}
        	if (!(this instanceof QaAudioView)) {
        		StaticFileDownloader.instance().downloadFile(kr, StaticFileDownLoadNotify.WPIC_DOWNLOAD, true);
        	}
        	
        }
        renderBooktitle();
        renderOrdinal();
        renderDirections();
        renderSpeakerPanel();
        renderNotes();
        renderActions();
        
        if (qaDisplayType == Dtype.STUDY || 
        	qaDisplayType == Dtype.EXAM) {
        	boolean showAnswer = needShowAnswer();
    		showAnswer(showAnswer, false,true);
        }

        Theme.stylizeView(mContainer);
    }
    
    /**
     * Empty notes make the panel INVISIBLE rather than GONE, so it still takes up its layout
     * space.
     */
    private void renderNotes() {
        if (mNotesPanel != null) {
    		String html = getNotes();
    		
			if (html.length() > 0) {
				mNotesPanel.setVisibility(View.VISIBLE);
				mNotesPanel.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null);
			}
			else {
				mNotesPanel.setVisibility(View.INVISIBLE);
			}
        }  
    }
    
    /**
     * Vocabulary knowledge bases get the full dictionary form (getNotesWithDict(false)); all other
     * types get getNotesFormatted.
     */
    private String getNotes() {
		Kbase.KBASE_TYPE kbaseType = KbaseModel.instance().getKbaseTypeById(getKrecord().kbiid);
		
		String notes;
		if (kbaseType == Kbase.KBASE_TYPE.KBASE_TYPE_VOCABULARY) {
			notes = getNotesWithDict(false);
		}
		else {
			notes = getNotesFormatted();	
		}
		return notes;
    }
 	/**
 	 * mAnswerShown is updated before anything else. Auto-speak happens only in STUDY, EXAM and
 	 * EVALUTE, when the preference is on and speak is true; any current speech is cancelled first.
 	 * showSimple affects only vocabulary knowledge bases.
 	 */
 	public void showAnswer(boolean bShow, boolean showSimple,boolean speak) {
 		mAnswerShown = bShow;
		if (bShow) {
	        int dtype = getDtype();
	        if ((dtype == Dtype.STUDY || 
	        	dtype == Dtype.EXAM || 
	        	dtype == Dtype.EVALUTE) && 
	        	autoSpeak() && speak) {
	        	Speaker.instance().cancelSpeak();
		        speak();
	        }

	        if (mSoundmarkPanel != null) {
	        	mSoundmarkPanel.setVisibility(View.VISIBLE);
	        }
			if (mNotesPanel != null) {
				Kbase.KBASE_TYPE kbaseType = KbaseModel.instance().getKbaseTypeById(getKrecord().kbiid);
	    		
				String notes;
				if (kbaseType == Kbase.KBASE_TYPE.KBASE_TYPE_VOCABULARY) {
				
					notes = getNotesWithDict(showSimple);
				}
				else {	
					notes = getNotes();	
				}
			
				mNotesPanel.setVisibility(View.VISIBLE);
				mNotesPanel.loadDataWithBaseURL("about:blank", notes, "text/html", "utf-8", null);
			}
			if (mAnswerPanel != null) {
				mAnswerPanel.setVisibility(View.VISIBLE);
			}
			
			// Scrolls to the top both now (at the end of the method) and again 500 ms later.
			postDelayed(new Runnable(){
			    public void run() {
			    	scrollToTop();
			    }
			}, 500);
			
	
		}
		else {
	        // When hiding, the soundmark stays visible; with atoq it is blanked instead.
	        if (mSoundmarkPanel != null) {
	        	if (getAtoq()) {
	        		mSoundmarkPanel.setText("");
	        		mSoundmarkPanel.setVisibility(View.VISIBLE);
	        	}
	        	else {
	        		mSoundmarkPanel.setVisibility(View.VISIBLE);
	        	}
	        }
			if (mNotesPanel != null) {
				mNotesPanel.setVisibility(View.INVISIBLE);
				// Loading an empty page clears the previous answer's notes from the web view, not
				// just hides them.
				mNotesPanel.loadDataWithBaseURL("about:blank", "", "text/html", "utf-8", null);
			}
			if (mAnswerPanel != null) {
				mAnswerPanel.setVisibility(View.INVISIBLE);
			}
		}
		
	    // The listener is told only after all panels have been updated.
	    if (mQaListener != null) { 
	    	if (bShow == true) {
	    		mQaListener.onAnswerDidShown(this);	
	    	}
	    	else {
	    		mQaListener.onAnswerDidHiden(this);
	    	}
	    }
		
		scrollToTop();
    }

 	/**
 	 * Example: a record at memory level 0 gives -200. Otherwise the level comes from
 	 * MarkController's last level, or from the record when that returns -2, and is mapped to a
 	 * knowledge-base rank. A record without mem gives 0.
 	 */
 	private int getRank(){
 		int IMMATURE = 200;
 		int kbaseId = KrecordModel.instance().getKbiid(getKrecord());
 		int level =MarkController.instance().lastLevel(getKrecord());
 		
 		if(level == -2)
 			level = getKrecord().mem.level;
 		
 		Krecord krecord = getKrecord();
 		if (krecord.mem != null) {
 			if(krecord.mem.level == 0){
 				return -IMMATURE;
 			}else
 				return KbaseModel.instance().getKrankFromLevel(kbaseId, level);
 		}
 		else
 			return 0;
 	}
 	
 	
	/**
	 * Looks up the display name for getRank() in the knowledge base's rank-name map. The name
	 * label and the rank's background image are set from the same rank value.
	 */
	private void setKrecordRankBackground() {
		TextView tv = (TextView) findViewById(R.id.mark_title);

		int kbaseId = KrecordModel.instance().getKbiid(getKrecord());

		Map<Integer, String> ranknames = KbaseModel.instance().getKrankNames(kbaseId);
		int rank = getRank();
		String rankname = ranknames.get(rank);
		TextView markname = (TextView) findViewById(R.id.mark_title_name);	
		markname.setText(rankname);
		
		tv.setBackgroundDrawable(MarkWidget.getRankBackgroundImg(rank));
	}
    /**
     * Only DETAIL and DICT show the action row. A mem.id of 0 shows the remember button instead of
     * the rank label and name. Theme mode 0 selects the night drawables. On screens under 4
     * physical size units in landscape, the remember text and rank name are dropped to save width.
     */
    private void renderActions() {
    	if (getDtype() == Dtype.DETAIL || 
    		getDtype() == Dtype.DICT) {
    		ImageTextWidget noteBtn = (ImageTextWidget) findViewById(R.id.addRemoveNote);
    		ImageTextWidget remBtn = (ImageTextWidget) findViewById(R.id.cmd_remember);
    		ImageTextWidget correctBtn = (ImageTextWidget) findViewById(R.id.correct);
    		TextView tv = (TextView) findViewById(R.id.mark_title);
    		TextView markname = (TextView) findViewById(R.id.mark_title_name);
    		LinearLayout ll = (LinearLayout) findViewById(R.id.markContainer);
    		int mode = Theme.instance().getCurThemeMode();
    		remBtn.setVisibility(View.VISIBLE);
    		noteBtn.setVisibility(View.VISIBLE);
    		correctBtn.setVisibility(View.VISIBLE);
    		correctBtn.setImageResource(mode == 0 ? R.drawable.cmd_correct_night : R.drawable.cmd_correct);
    		noteBtn.setOnClickListener(this);
    		remBtn.setOnClickListener(this);
    		correctBtn.setOnClickListener(this);
    		tv.setOnClickListener(this);
    		ll.setOnClickListener(this);
    		if(getKrecord().mem.id == 0){
    			remBtn.setVisibility(View.VISIBLE);
    			tv.setVisibility(View.GONE);
    			markname.setVisibility(View.GONE);
    		} else {
    			remBtn.setVisibility(View.GONE);
    			tv.setVisibility(View.VISIBLE);
    			markname.setVisibility(View.VISIBLE);
    			setKrecordRankBackground();
    		}
    		NoteKrecordModel instance = NoteKrecordModel.instance();
    		// The note button shows "add" for records not in the notebook and "delete" for noted
    		// ones; onClick swaps the icon after each change.
    		if(!instance.isNoted(getKrecord().krid)) {
    			noteBtn.setImageResource(mode == 0 ? R.drawable.cmd_addnote_night : R.drawable.cmd_addnote);		
    		}
    		else
    			noteBtn.setImageResource(mode == 0 ? R.drawable.cmd_delnote_night : R.drawable.cmd_delnote);
    		
    		if(getKrecord().mem.id == 0) {
    			remBtn.setVisibility(View.VISIBLE);
    			tv.setVisibility(View.GONE);
    			markname.setVisibility(View.GONE);
    		}
    		else {
    			remBtn.setVisibility(View.GONE);
    			tv.setVisibility(View.VISIBLE);
    			markname.setVisibility(View.VISIBLE);
    		}
    		
    		if (DeviceInfo.getScreenPhysicalSize() < 4 && DeviceInfo.isLand()) {
    			remBtn.setText("");
    			markname.setVisibility(View.GONE);
    		}
    	}
    }
	
	/**
	 * The book's directions are hidden for QaNormalView records that have media attached, and
	 * whenever the book has no directions text.
	 */
	private void renderDirections() {
		if (mDirectionsTipView != null) {
			boolean bShow = true;
			
			// this kind of hint should displayed if only the question has no photo and audio.
			if (this instanceof QaNormalView && 
				KrecordModel.instance().mediaFilesAttached(getKrecord())) {
				bShow = false;
			}
			
			String directions = "";
			if (bShow) {
				directions = BookModel.instance().bookDirections(getKrecord().bkid);
				if (directions.length() == 0) {
					bShow = false;
				}
			}
			if (bShow) {
				mDirectionsTipView.setVisibility(View.VISIBLE);
				mDirectionsTipView.setText(directions);
			}
			else {
				mDirectionsTipView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Decoration records hide the ordinal and checkbox with INVISIBLE, so LIST rows keep their
	 * alignment.
	 */
	private void renderOrdinal() {
        if (mIndexPanel != null) {
    		mIndexPanel.setText(String.format("%d",getKrecord().ord));
        }
        
        if(getKrecord() != null)
        {
        	if(getKrecord().isDecoration()){
        		if(mIndexPanel != null)
        			mIndexPanel.setVisibility(View.INVISIBLE);
        		if(mIndexCheckBox != null)
        			mIndexCheckBox.setVisibility(View.INVISIBLE);
        	}else{
        		if(mIndexPanel != null)
        			mIndexPanel.setVisibility(View.VISIBLE);
        		if(mIndexCheckBox != null)
        			mIndexCheckBox.setVisibility(View.VISIBLE);
        	}
        }
            
	}

	/**
	 * Used only in DETAIL and DICT. Notebook records use the book's full name, falling back to its
	 * short name when that is empty. Other records take the full name from the Book object, or
	 * leave the label empty when there is no book.
	 */
	private void renderBooktitle() {
        int questionDisplayType = getDtype();
		if (questionDisplayType == Dtype.DETAIL || 
			questionDisplayType == Dtype.DICT) {
			
			TextView tvBookname = (TextView) findViewById(R.id.bookname);
			if (tvBookname != null) {
		        String bookName = "";
		        if (getKrecord().isNotebook) {
		        	bookName = BookModel.instance().bookFullNameById(getKrecord().bkid);
		        	if (bookName.length() == 0) {
		        		bookName = BookModel.instance().bookNameById(getKrecord().bkid);
		        	}
		        }
		        else {
		        	Book book = BookModel.instance().getBook(getKrecord().bkid,true);
		        	if (book != null) {
		        		bookName = book.getFullName();
		        	}
		        }
		        tvBookname.setText(bookName);
			}
			TextView itemcount = (TextView)findViewById(R.id.itemCount);
			itemcount.setVisibility(View.VISIBLE);
			// An empty itemCount leaves whatever text the label already had.
			if(getKrecord().itemCount != null && getKrecord().itemCount.length() > 0)
				itemcount.setText(getKrecord().itemCount);
		}
	}

	/**
	 * With speaking enabled, the soundmark shows notes1 in square brackets with &nbsp; turned into
	 * spaces, or is blank when notes1 is empty or atoq is set. The auto-speak toggle is visible
	 * only in STUDY, EXAM and EVALUTE. The spacer between question and answer is shown only when
	 * the speaker panel is hidden.
	 */
	private void renderSpeakerPanel() {
		// Sound mark panel
		if (mSoundMarkLayout != null) {
			if (canSpeak()) {
				mSoundMarkLayout.setVisibility(View.VISIBLE);
				// Found by the id assigned in initSpeakerPanel, not by its layout id.
				ToggleButton autoBtn = (ToggleButton) findViewById(QA_CONTAINER_CHILD_AUTO_SPEAKEID);
				if (autoBtn != null) {
					autoBtn.setChecked(autoSpeak());
				
		         if (getDtype() == Dtype.STUDY || 
		            	getDtype() == Dtype.EXAM || 
		            	getDtype() == Dtype.EVALUTE) {
		        	 autoBtn.setVisibility(View.VISIBLE);
		         }
		         else {
		        
		        	 autoBtn.setVisibility(View.GONE);
		         }
				}
				if (mSoundmarkPanel != null) {
					if (getKrecord().notes1 != null && getKrecord().notes1.length() > 0) {
						mSoundmarkPanel.setTypeface(mFace);
						mSoundmarkPanel.setText(String.format("[%s]", getKrecord().notes1.replace("&nbsp;", " ")));
						mSoundmarkPanel.setVisibility(View.VISIBLE);
					} else {
						mSoundmarkPanel.setText("");
						mSoundmarkPanel.setVisibility(View.VISIBLE);
					}
		        	if (getAtoq()) {
		        		mSoundmarkPanel.setText("");
		        		mSoundmarkPanel.setVisibility(View.VISIBLE);
					}
				}
				View v = findViewById(R.id.spacing_between_qa);
				if (v != null) {
					v.setVisibility(View.GONE);
				}
			} else { 
				mSoundMarkLayout.setVisibility(View.GONE);
				View v = findViewById(R.id.spacing_between_qa);
				if (v != null) {
					v.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		Context context = getContext();
	    switch (v.getId()) {
	        // Puts the record into memory at level 0, saves, and shows the rank label with the
	        // remember name and background without waiting for a new render.
	        case R.id.cmd_remember:
	        {
	        	ImageTextWidget remBtn = (ImageTextWidget) findViewById(R.id.cmd_remember);
				remBtn.setVisibility(View.GONE);
	        	
	        	Krecord k = getKrecord();
	        	MarkController.instance().markLevel(k, 0);
	    		MarkController.instance().saveMems();
	    		
	            TextView tv = (TextView) findViewById(R.id.mark_title);
	            tv.setVisibility(View.VISIBLE);

	            TextView markname = (TextView) findViewById(R.id.mark_title_name);
	            markname.setVisibility(View.VISIBLE);
	    		String remember = getResources().getString(R.string.statisticbar_level_10);
	    		markname.setText(remember);
	    		
	    		tv.setBackgroundResource(R.drawable.cmd_krank_remember);
	    		
	    		
	        	mDarkTipView.showCollectTipView(true, this);
	    		break;
	        }
	        case R.id.markContainer:
	        case R.id.mark_title:
	        case R.id.mark_title_name:
	        {
	        	TextView tv = (TextView) findViewById(R.id.mark_title);
	        	// The rank menu opens only when the rank label is visible, that is, when the
	        	// record already has a memory entry. updateHandler receives the rank the user
	        	// picks.
	        	if(tv.getVisibility()==View.VISIBLE){
		        	if (context instanceof MarkWidget.MarkListener) {
		        		MarkWidget.MarkListener lis = (MarkWidget.MarkListener)context;
		        		lis.onMenuButtonClicked(tv, updateHandler, getKrecord());
		        	}
		        	if (mMarkListener != null)
		        		mMarkListener.onMenuButtonClicked(tv, updateHandler, getKrecord());
	        	}
	        	break;
	        }
	        case R.id.correct:
	        {
	    		// checkVisitor returning false means a logged-in user. Only then is the correction
	    		// screen started with the record's bkid and krid.
	    		boolean bLogin = !ErActivity.checkVisitor(context, true);
	    		if (bLogin) {
	            	Krecord k = getKrecord();
	            	Intent intent = new Intent(context,CarperActivity.class);
	        		intent.putExtra("bkid", k.bkid);
	        		intent.putExtra("krid", k.krid);
	        		context.startActivity(intent);
	    		}
	    		break;
	        }
	        case R.id.addRemoveNote:
	        {
	        	Krecord k = getKrecord();
	    		
	        	NoteKrecordModel instance = NoteKrecordModel.instance();
	    		if(!instance.isNoted(k.krid)) {
	        		mDarkTipNoteBookView.showCollectTipView(true, this);
	    			
    				// addNote returning 0 or more counts as success and switches the icon to
    				// "delete"; -1 shows an error alert; other negative values change nothing.
    				int r = instance.addNote(k);
    				if(r >= 0) {
    	    			ImageTextWidget noteBtn = (ImageTextWidget) v;
    	    			noteBtn.setImageResource(R.drawable.cmd_delnote);    			
    	    		}
    				if(r == -1){
    					String message = getResources().getString(R.string.remove_error_tip_1);
    					ViewUtil.showAlert(message, context, null, ErAlertDialog.Icon.Information);
    				}
    			}
    			else {
            		mDarkTipNoteBookView.showCollectTipView(false, this);
    				if(instance.removeNote(k.krid)) {
    	    			ImageTextWidget noteBtn = (ImageTextWidget) v;
    	    			noteBtn.setImageResource(R.drawable.cmd_addnote);
    	    		}
    			}
	    		break;
	        }
	    }
   	
	}

	/**
	 * Loads the extended notes on first use. When the record has its own notes, the first line of
	 * the memory-method paragraph (up to the first <br>) and the first sample paragraph are cut.
	 * Example: "<div id=\"notes_mmethod\"><p>X<br>Y" becomes "<div id=\"notes_mmethod\"><p>Y". A
	 * loaded value that is empty triggers a fresh load on the next call.
	 */
	private String getExtendNotes() {
		if(mExtendNotes.length() == 0){
			mExtendNotes = KrecordModel.instance().getKrecordExtendNotes(mKrecord);
			
			if(mKrecord.notes != null && mKrecord.notes.length() > 0){
				mExtendNotes = mExtendNotes.replaceAll("<div id=\"notes_mmethod\"><p>.*?<br>" , "<div id=\"notes_mmethod\"><p>");
				mExtendNotes = mExtendNotes.replaceAll("<div id=\"notes_samples\"><p>.*?</p>", "<div id=\"notes_samples\">");
			}
		}
		
		return mExtendNotes;
	}
	
	
	
    /**
     * Ids given to the speaker-panel children in initSpeakerPanel so they can be found again with
     * findViewById.
     */
    private static final int QA_CONTAINER_CHILD_SOUNDMARKID = 2;
    private static final int QA_CONTAINER_CHILD_SPEAKERID = 3;
    private static final int QA_CONTAINER_CHILD_AUTO_SPEAKEID = 4;
	/**
	 * Stores the new auto-speak choice and moves the text padding to the side matching the state:
	 * the left gets learn_toggle_on when checked, the right gets learn_toggle_off when unchecked,
	 * and the other sides get 5 px.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
 		Pref.instance().setAutoSpeak(isChecked);
		if(isChecked) {
			int nOff = (int) getResources().getDimension(R.dimen.learn_toggle_on);
			buttonView.setPadding(nOff, 5, 5, 5);
		}
		else {
			int nOff = (int) getResources().getDimension(R.dimen.learn_toggle_off);
			buttonView.setPadding(5, 5, nOff, 5);
		}		
	}	
	
	/**
	 * Picks an index with linearly falling weights, where index i has weight theCount - i.
	 * Example, theCount=3: sum is 6, and sel 0–2 gives 0, 3–4 gives 1, 5 gives 2, so earlier words
	 * are favoured 3:2:1. It returns -1 when theCount ≤ 0.
	 */
	static int indexOfWeightRandom(int theCount) {
	    int ret = -1;
	   
	    if (theCount > 0) {
	    	int sum = 0, i;
	    	for (i = 0; i < theCount; ++i) {
	    		sum += i+1;
	    	}
	    	
	    	Random random = new Random();
	    	int sel = random.nextInt(sum);
	    	
	    	int scope = 0;
			for (i = 0; i < theCount; ++i) {
				scope += (theCount - i);
				if (sel < scope) {
					ret = i;
					break;
				}
			}
	    }
		
		return ret;
	}
	
	private static String randChoiceWord(String multiWord, boolean random)
	{
		String words[] = multiWord.split("[,，]");
		String word = "";
		int index = 0;
		if (random) {
		    index = indexOfWeightRandom(words.length);
        } 
        if (index >= 0 && words.length > 0) {
        	word = words[index].replace("∴", ";").replace("∵", ",");
        	int pos = word.indexOf(".");
        	if (pos > 0) {
        		boolean hasPrefix = true;
				for (int i = 0; i < pos; ++i) {
					if (word.charAt(i) > '\u0100') {
						hasPrefix = false;
						break;
					}
				}
        		if (hasPrefix) {
        			word = word.substring(pos + 1);
        		}
        	}
        }
		if (word.length() > 20) {
			words = word.split("[;；∴∵]");
			if (words.length > 0) {
				word = words[0];
			}
		}
		return word.trim();
	}
	
	/**
	 * True when any character falls in U+4E00–U+9FFF, the CJK Unified Ideographs block. The loop
	 * stops at the first hit.
	 */
	private static boolean hasChinese(String value) {
		boolean ret = false;
		for (int i = 0; i < value.length() && !ret; ++i) {
			char c = value.charAt(i);
			if (c >= 0x4e00 && c <= 0x9fff) {
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Strips [], (), <>, 【】 and （） groups at the very start and end, and those next to '.', ',' or
	 * ';', keeping the punctuation (full-width forms come out as ASCII). Example:
	 * "(n.)apple,(v.)eat" loses "(n.)" in the first pass and ",(v.)" becomes "," in the sixth,
	 * giving "apple,eat".
	 */
	private static String removeBracketOfAnswer(String answer) {
		String ret = answer;
			ret = ret.replaceAll("^\\[[^\\]]*\\]|^\\([^)]*\\)|^<[^>]*>|^【[^】]*】|^（[^）]*）", "").
				replaceAll("\\[[^\\]]*\\]$|\\([^)]*\\)$|<[^>]*>$|【[^】]*?】$|（[^）]*?）$", "").
				replaceAll("\\.\\[[^\\]]*\\]|\\.\\([^)]*\\)|\\.<[^>]*>|\\.【[^】]*】|\\.（.*）", ".").
				replaceAll("\\[[^\\]]*\\][,，]|\\([^)]*\\)[,，]|<[^>]*>[,，]|【[^】]*】[,，]|（[^）]*）[,，]", ",").
				replaceAll("\\[[^\\]]*\\][;；]|\\([^)]*\\)[;；]|<[^>]*>[;；]|【[^】]*】[;；]|（[^）]*）[;；]", ";").
				replaceAll("[,，]\\[[^\\]]*\\]|[,，]\\([^)]*\\)|[,，]<[^>]*>|[,，]【[^】]*】|[,，]（[^）]*）", ",").
				replaceAll("[;；]\\[[^\\]]*\\]|[;；]\\([^)]*\\)|[;；]<[^>]*>|[;；]【[^】]*】|[;；]（[^）]*）", ";");
		return ret;
	}
	
	// if the answer contains bracketed parts, drops them and masks ';' and ',' as '∴' and '∵'
	private static String replaceInnerRacketOfAnswer(String answer) {
		String[] strArray = answer.split("\\[[^\\]]*\\]|\\([^)]*\\)|<[^>]*>|【[^】]*】|（[^）]*）");
		// A lone bracket at the very end leaves a single piece, because split drops trailing empty
		// strings, so such an answer is returned unchanged. Example: "a(b,c);d" splits into "a"
		// and ";d" and becomes "a∴d".
		if (strArray.length != 1) {
			StringBuilder builder = new StringBuilder(answer.length());
			String value;
			for (int i = 0; i < strArray.length; ++i) {
				value = strArray[i].replace(";", "∴").replace("；", "∴").replace(",", "∵").replace("，", "∵");
				builder.append(value);
			}
			answer = builder.toString();
		}
		return answer;
	}
	
	/**
	 * Pipeline: strip outer brackets (keeping the original if nothing is left), mask inner
	 * separators, split into senses on ';', take one word from each of the first three senses,
	 * drop duplicates, and join with ','. Example: "n.苹果;v.吃" without random gives "苹果,吃".
	 * excludeAnswer must not be null.
	 */
	public static String simplifyAnswer(String answer, boolean random, String excludeAnswer) {
		if (answer == null) return "";
		String result = "";
		String simpleAnswer = answer.trim();
        String tempAnswer = removeBracketOfAnswer(answer);
		if (tempAnswer.length() > 0) {
			simpleAnswer = tempAnswer;
		}
		simpleAnswer = replaceInnerRacketOfAnswer(simpleAnswer);
		
		List<String> words = new ArrayList<String>();
		String[]strArray = simpleAnswer.split("[;；]");
		
		int tryNum = 0;
		// Up to three attempts are made to avoid excludeAnswer. words is not cleared between
		// attempts, so later attempts can only add new distinct words.
		while (tryNum++ < 3) {
			int i;
			for (i = 0; i < strArray.length && i < 3; ++i) {
				String word = randChoiceWord(strArray[i], random);
				// 去重
				if (!words.contains(word)) {
					words.add(word);
				}
			}
			
			StringBuilder builder = new StringBuilder();
			for (i = 0; i < words.size(); ++i) {
				builder.append(words.get(i));
		        if (i < words.size() - 1) {
		        	builder.append(",");
		        }
			}
			String result1 = builder.toString();
			
			// A single word with no Chinese is treated as too lossy, and the whole original answer
			// is used instead.
			if (words.size() < 2 && !hasChinese(result1)) {
				result1 = answer;
			}
			
			result = trimMark(result1);
			if (excludeAnswer.length() == 0 || !result.equals(excludeAnswer)) {
				break;
			}
		}
		
		// If trimming left nothing, the trimmed original answer is returned.
		if (result.length() == 0) result = answer.trim();
		
		return result;
	}
	
	public static void testSimplifyAnswer() {
	}
	
	/**
	 * Drops leading characters that are neither letters nor CJK ideographs. Example: "..,apple"
	 * becomes "apple"; a string with no such character becomes "".
	 */
	private static String trimMark(String value) {
		int pos = 0;
		for (int i = 0; i < value.length(); ++i) {
			char c = value.charAt(i);
			if ((c < 0x4e00 || c > 0x9fff) && !Character.isLetter(c)) {
				pos++;
			}
			else {
				break;
			}
		}
		String result = value.substring(pos);
		return result;
	}
}
