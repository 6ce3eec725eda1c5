/*
 * Runs one study session: it reads the session options from the launching intent, starts the
 * shared StudyController, and reacts to its notifications by showing each record in a question
 * view chosen by question type. Button presses, the question view's answer callbacks and swipes
 * all feed into onKrecordLearned. It reports the result and the time from StudyTimerController to
 * the controller. It then advances at once, advances after a pause through a Timer that posts to
 * mHandler, or waits for a manual press. mOpDisable blocks input while a result is handled, and
 * mWaitManualNext, mShowAnswer and mOpPass decide the button labels and how the next press is
 * treated. The mark popup, the qtype popup and results from the learn-all screen feed back into
 * the same flow.
 */
package com.zensara.ercet;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zensara.controller.learn.LearnNotify;
import com.zensara.controller.learn.StudyController;
import com.zensara.controller.learn.StudyTimerController;
import com.zensara.controller.speaker.Speaker;
import com.zensara.database.base.EasyRoteBaseDef.QType;
import com.zensara.database.books.Book;
import com.zensara.database.kbase.Kbase;
import com.zensara.database.krecord.Krecord;
import com.zensara.database.user.UserPref;
import com.zensara.fragment.PrefFragment;
import com.zensara.model.books.BookModel;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.model.krecord.KrecordModel;
import com.zensara.model.krecord.NoteKrecordModel;
import com.zensara.model.user.UserModel;
import com.zensara.pref.Pref;
import com.zensara.theme.ChangeThemeNotify;
import com.zensara.theme.Theme;
import com.zensara.util.device.DeviceInfo;
import com.zensara.util.device.UnitConverter;
import com.zensara.util.log.Log;
import com.zensara.util.view.ViewUtil;
import com.zensara.view.customview.AnimationLayout;
import com.zensara.view.customview.DarkTipView;
import com.zensara.view.customview.ErActivity;
import com.zensara.view.customview.ErAlertDialog;
import com.zensara.view.customview.ErProgressDialog;
import com.zensara.view.customview.ImageTextWidget;
import com.zensara.view.customview.QtypeMenuView;
import com.zensara.view.question.QaAudioView;
import com.zensara.view.question.QaCreator;
import com.zensara.view.question.QaView;
import com.zensara.view.sync.SyncDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/*
 * 学习页面
 */

@SuppressLint({ "UseSparseArrays", "HandlerLeak" })
public class StudyActivity extends ErActivity implements SimpleGestureFilter.SimpleGestureListener, Observer, View.OnClickListener, 
														 SyncDialog.SyncDialogListener, Animation.AnimationListener
{
	// Request codes checked in onActivityResult; the first one identifies a result coming back
	// from LearnAllActivity.
	private final static int ACTIVITY_LEARN_ALL = 1;
	private final static int ACTIVATE_ACTIVITY = 2;
	
	
	// Message code for mHandler, distinct from MOVE_NEXT and TIME_OUT_ONFINISHED so that all three
	// share one handler.
	private final static int DELAY_ANIMATION = 10;
	
	// Static, so it is not tied to one activity instance; onSyncFinish acts only while it is
	// non-null, and onDestroy clears it.
	private static ErAlertDialog mActivateDlg = null;
	
	private StudyHelper mHelper; //辅助类
	private PopupWindow mPopupMarkMenu = null;
	private PopupWindow mPopupQtypeMenu = null;
	private MarkWidget mMarkToolbar;
	private MarkWidget mMarkMenuView;
	private QtypeMenuView mQtypeMenuView;
	private ErProgressDialog mWaitDlg;
    private QaView mQa; 
    // Cache of question views keyed by qtype, filled lazily by getQuestion so that switching back
    // to a type reuses its view; each entry is released in onDestroy.
    private Map<Integer,QaView> mQas;
    // Records passed with action 1 in this session, collected in onKrecordLearned and handed to
    // shareToWeibo when the session ends.
    private List<Krecord> mRomItemList;
	private StudyController mStudyController; //学习控制
	private StudyTimerController mStudyTimerController; //学习计时
	private TextView mLearnTimeView;
	private TextView mLearnRank; //级别等级
	private TextView mBooknamelabel; //书名标签
	static int g_index = 0; //索引
	private boolean mKeepOrder = false; //学习顺序
	private AnimationLayout mLytAnimal;
	private LinearLayout mProgressLayout; //进度布局
	private LinearLayout mFailedLayout; //失败布局
	private Button mRetryDownloadButton;
	String mQryCond = ""; //筛选的where条件
	String mBkid = ""; //开始学习的书
	private int mLearnOption = 1; //学习种类
	// Last action given to onKrecordLearned: 1 for pass, 0 for fail, -1 for skip, 2 for a mark;
	// onLearnFinished uses it to pick its delay.
	private int mCurAction = 0; //当前行为
	// 0 means no manual step is pending. onKrecordLearned sets it to 1 when a negative pause asks
	// the learner to advance by hand, and resetAnswerButton raises it while the answer is shown.
	// The next result press then reports -2 and moves on.
	private int mWaitManualNext = 0; //等待手动下一个
	// Blocks the answer buttons and the answer callbacks. It is set while a result is processed or
	// after the session ends, and cleared when a new item is shown or a manual wait begins.
	private boolean mOpDisable = true; //操作禁用
	// Set when a pass or fail has already been acted on, so that resetAnswerButton leaves the
	// result labels alone once and then clears it.
	private boolean mOpPass = false; //是否已经操作
	private boolean mShowAnswer = false; //是否显示答案
	private boolean mShowSimpleNotes = false; //是否显示例句笔记
	private boolean mLearnFinished = false; //学习结束
	private boolean mOnClickButton = false;
	private SimpleGestureFilter mDetector;
	
	private static final int MOVE_NEXT = 1;
	private static final int TIME_OUT_ONFINISHED = 2;
	// Record ids reported as known or unknown by LearnAllActivity; moveNext auto-passes any record
	// whose krid is in the known list.
	private List<String> mMarkKnownIds;
	private List<String> mMarkUnKnownIds;
	// Shared by onClick and the header and picture callbacks, so a tap less than 250 ms after the
	// last accepted one is ignored.
	private long mLastClickTime = 0;
	private DarkTipView mDarkTipView = null; //收藏提示
	
	// Created while the activity is constructed on the main thread, so Timer tasks that post here
	// get their work run on the UI thread.
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// End of an automatic pause: the shown record is reported with -2 and the time
				// from pressTimer, then the session advances. Nothing happens if onDestroy has
				// already set the timer controller to null.
				case MOVE_NEXT:
					if (mStudyTimerController == null)
					{
						break;
					}
					mStudyController.learnAs(-2, mStudyTimerController.pressTimer());
					mWaitManualNext = 0;
					moveNext();
					break;
					
				// Posted 500 ms after creation by delayUpdateAnimation.
				case DELAY_ANIMATION:
					mLytAnimal.resetTranslate();
					break;
									
				case TIME_OUT_ONFINISHED:
					timeoutOfLearnFinished();
					break;
					
				default:
					break;
			}
			
			super.handleMessage(msg);
		}
	};
			
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The screen is built only when restartMeIfInvalid returns false. Any exception during
		// setup is logged and the session is stopped, which also finishes the activity.
		if (!restartMeIfInvalid())
		{
			mRootView = getLayoutInflater().inflate(R.layout.study, null);
			setContentView(mRootView);
			
			mHelper = new StudyHelper(this);
			
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			
			mDetector = new SimpleGestureFilter(this, this);
			mDetector.setMode(0);
			
			mRomItemList = new ArrayList<Krecord>();
			//设置主题
			Theme.stylizeView(mRootView);
			// Theme changes arrive in update as a ChangeThemeNotify and trigger initTheme;
			// onDestroy removes this observer.
			Theme.instance().addObserver(this);
			
			try
			{	
				// Must exist before initViews and bindListener run, because they read its layout
				// mode and use it as the touch listener of every toolbar button.
				mLytAnimal = new AnimationLayout(StudyActivity.this);
				delayUpdateAnimation();
				
				initViews();
				bindListener();	
				start();
			}
			catch (Exception e)
			{
				Log.e("Error init learn", e.toString());
				stop();
			}
		}
	}	
	
	@Override
	public void onConfigurationChanged (Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}

	private void delayUpdateAnimation() 
	{
		Message msg = new Message();
		msg.what = DELAY_ANIMATION;
		mHandler.sendMessageDelayed(msg, 500);
	}

	// Releases every cached question view, stops and detaches the timer and drops the popup views.
	// mQas is set to null, so a second pass skips the release loop.
	public void onDestroy()
	{
		StudyController.instance().deleteObserver(this);
		if (mQas != null)
		{
			Iterator<Map.Entry<Integer, QaView>> it = mQas.entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry<Integer, QaView> entry = it.next();
				QaView question = entry.getValue();
				question.release();				
			}
			mQas.clear();
			mQas = null;
		}
		
		if (mStudyTimerController != null)
		{
			mStudyTimerController.stop();
			mStudyTimerController.dettachTextView();
			mStudyTimerController = null;
		}
		
		if (mActivateDlg != null)
		{
			mActivateDlg = null;
		}
		
		if (mMarkMenuView != null)
			mMarkMenuView = null;
		
		if (mQtypeMenuView != null)
			mQtypeMenuView = null;
		
		closeWaitDlg();
		
		Theme.instance().deleteObserver(this);
		super.onDestroy();
	}

	private void initViews()
	{
		mQas = new HashMap<Integer, QaView>();
		mProgressLayout = (LinearLayout)findViewById(R.id.ProgressLayout);
		mFailedLayout = (LinearLayout)findViewById(R.id.FailedLayout);
		mProgressLayout.setVisibility(View.GONE);
    	mFailedLayout.setVisibility(View.GONE);
    	
    	mRetryDownloadButton = (Button)findViewById(R.id.flushLearnItem);
    	mRetryDownloadButton.setOnClickListener(new View.OnClickListener() 
    	{	
			public void onClick(View v) 
			{
				// Retries the current record. The view is rebuilt right away only when the
				// record's location compares below KR_LOC_CACHE.
				mStudyController.reStartDownload();
				
				Krecord krecord = mStudyController.getItem();
				if(krecord.location < Krecord.KR_LOC_CACHE)
					updateItem();
			}
		});
		
		mLearnRank = (TextView)findViewById(R.id.learnRank);
		mStudyController = StudyController.instance();

		mLearnTimeView = (TextView)findViewById(R.id.learnTime);
		mStudyTimerController = new StudyTimerController(30);
		mStudyTimerController.attachTextView(mLearnTimeView);
		
		// The saved layout mode decides the arrangement of the learn area; btnPosition cycles this
		// mode and saves it.
		mLytAnimal.mLayoutMode = Pref.instance().getLearnLayoutMode();
		mLytAnimal.layoutLearnArea();
		
		LinearLayout learnArean = (LinearLayout)findViewById(R.id.learnArea);
		LinearLayout container = (LinearLayout)findViewById(R.id.questionLayout);
		
		learnArean.setLongClickable(true);
		container.setLongClickable(true);
		
		mDarkTipView = new DarkTipView(StudyActivity.this, DarkTipView.ShowViewType.NOTEBOOK);	
	}
	
	// Reads the launch extras: option (default 1), the learn and review counts, bkid, a kbiid list
	// or a single non-zero kbiid wrapped into a list, an optional qry_cond filter, and keepOrder.
	// With neither a list nor a kbiid, kbiids stays null.
	private void start() throws Exception
	{		
		mOpDisable = true;
		int learnCount = 0;
		int reviewCount = 0;
		ArrayList<Integer> kbiids = null;
				
		if (getIntent() != null)
		{
			Bundle extras = getIntent().getExtras();
			if (extras != null)
			{
				mLearnOption = extras.getInt("option", 1);
				learnCount = extras.getInt("learnCount", 0);
				reviewCount = extras.getInt("reviewCount", 0);
				mBkid = extras.getString("bkid");
				kbiids = extras.getIntegerArrayList("kbiids");
				if (kbiids == null)
				{
					int kbiid = extras.getInt("kbiid", 0);
					if (kbiid != 0)
					{
						kbiids = new ArrayList<Integer>();
						kbiids.add(kbiid);
					}
				}
				
				if (extras.containsKey("qry_cond")) 
				{
					mQryCond = extras.getString("qry_cond");
				}
				mKeepOrder = extras.getBoolean("keepOrder", false);
			}
		}	
		
		// Registered before start so that update receives DATA_READY or NOTHING_TO_LEARN. The
		// controller is a process-wide instance, so it is stopped before being started with this
		// session's options.
		mStudyController.addObserver(this);	
		mHelper.showUpdateDlg(mLearnOption);		
		
		// Dismissed by closeWaitDlg once data is ready, or in update when there is nothing to
		// learn.
		mWaitDlg = new ErProgressDialog(this, this.getString(R.string.learn_init_data_message), false);
		
		mStudyController.setQueryCondition(mQryCond);
		mStudyController.setKeepOrder(mKeepOrder);
		
		mStudyController.stop();
		mStudyController.start(mLearnOption, learnCount, reviewCount, mBkid, kbiids);
	}
	
	// Unregisters from the controller before finishing so that later notifications do not reach
	// this activity, then stops the controller and releases the current question view.
	private void stop()
	{
		StudyController.instance().deleteObserver(this);
		this.finish();
		mStudyController.stop();
		
		if (mQa != null)
		{
			mQa.release();
			mQa = null;
		}
	}
	
	// Advances the controller until it yields a record to show. Records already in mMarkKnownIds
	// are passed with learnAs(1, 0) without being shown, and the loop breaks if mLearnFinished has
	// been set meanwhile. For a shown record it restarts the timer, clears mOpPass, rebuilds the
	// view, saves memory state, resets the helper's qtype and atoq, and updates the mark buttons.
	// When next returns false, nothing is shown.
	private void moveNext()
	{	
		while(mStudyController.next())
		{
			if (mMarkKnownIds != null)
			{
				Krecord krecord = mStudyController.getItem();	
				if (mMarkKnownIds.contains(krecord.krid))
				{
					mStudyController.learnAs(1, 0);
					if (mLearnFinished)
					{
						mHelper.updateRankAndProgress();
						break;
					}
					continue;
				}
			}
			
			mStudyTimerController.start();
			mOpPass = false;
			updateItem();
			mStudyController.saveMem();
			mHelper.resetQtypeAndAtoq();
			updateMarkButtons();
			break;
		}
	}
	
	// Re-enables input and picks the qtype. With the user pref pref_study_qaexampic_first on,
	// CHOICE on a record whose default atoq is false is switched to 15, and LISTENING_CHOICE to
	// 14, and the helper is told of the change.
	private void updateItem()
	{	
		updateQtypeMenu();
		mOpDisable = false;	
		
		Krecord krecord = mStudyController.getItem();

		int qtype = mHelper.getQtype(krecord);
		boolean def_atoq = krecord.getDefAtoq();
		
		if (Pref.instance().getBooleanOfCurUser("pref_study_qaexampic_first", false))
		{
			if(!def_atoq && qtype == QType.CHOICE)
			{
				qtype = 15;
				mHelper.setQtype(qtype, false); //自动更新
			}
			
			if (qtype == QType.LISTENING_CHOICE)
			{
				qtype = 14;
				mHelper.setQtype(qtype, false); //自动更新
			}
		}
		
		getMatchedQuestionPanel();

		mHelper.updateLastLearnTime();
		mHelper.updateLevelAndDifficultyLine();
		mHelper.updateRankAndProgress();	
	}
	
	// Shows the current record when both its id and its kbiid are positive. Otherwise it replaces
	// the question view with the progress panel (KR_LOC_NEED_DOWNLOAD) or with the failed panel
	// and its retry button.
	private void getMatchedQuestionPanel()
	{
		
		Krecord krecord = mStudyController.getItem();
		int kbiid = KrecordModel.instance().getKbiid(krecord);
		if (krecord.id > 0 && kbiid > 0)
		{	
			int qtype = initQuestionView(krecord);
			boolean atoq = krecord.getDefAtoq();
			// The menu's stored value for this kbiid and qtype wins, and 0 falls back to the
			// helper. -1 forces atoq true, 1 forces it false, and anything else keeps the record
			// default. Example: menu 0 and helper 1 give atoq false even when the record default
			// is true.
			int atoq2 = QtypeMenuView.atoq(kbiid, qtype);
			if (atoq2 == 0)
			{
				atoq2 = mHelper.getAtoq(krecord);
			}
			
			if (atoq2 == -1)
			{
				atoq = true;
			}
			else if (atoq2 == 1)
			{
				atoq = false;
			}
			
			Bundle content = new Bundle();
			content.putBoolean("atoq", atoq);		

			Kbase.KBASE_TYPE kbaseType = KbaseModel.instance().getKbaseTypeById(kbiid);
			if ((kbaseType == Kbase.KBASE_TYPE.KBASE_TYPE_ORAL 
				|| kbaseType == Kbase.KBASE_TYPE.KBASE_TYPE_VOCABULARY)
					&& qtype == QType.LISTENING)
			{
				content.putBoolean("qa_as_a", true);
			}
			
			// Records with attached media files under NORMAL always get atoq true, overriding the
			// value chosen above.
			if (KrecordModel.instance().mediaFilesAttached(krecord) && qtype == QType.NORMAL)
			{
				content.putBoolean("atoq", true);
			}
						
			// qtype 4 gets sibling records from siblings(1, true), and qtypes 13 to 16 get four
			// records from randomSampling(4) as extra data; every other qtype gets none.
			switch (qtype)
			{
				case 4:
					List<Krecord> list = mStudyController.siblings(1, true);
					QaCreator.instance().resetQuestionWithData(mQa, krecord, list, content);
					break;
					
				case 13:
				case 14:
				case 15:
				case 16:
					List<Krecord> additionKrecords = mStudyController.randomSampling(4);
					QaCreator.instance().resetQuestionWithData(mQa, krecord, additionKrecords, content);
					break;

				default:
					QaCreator.instance().resetQuestionWithData(mQa, krecord, null, content);
					break;
			}
			
			// The view may have been hidden by the else branch while an earlier record was not
			// ready.
			if (mQa.getVisibility() != View.VISIBLE)
			{
				mQa.setVisibility(View.VISIBLE);							
			}
			
			mHelper.showHelpTipDialog();
			
			if (krecord.location == Krecord.KR_LOC_USEREF)
			{
				mHelper.showUseRefTipDialog();							
			}
			
			if (krecord.qtype == QType.RECITE)
			{
				mHelper.showFullStudyTipDialog();
			}
		}
		else
		{
			// Takes the question view out of the container; initQuestionView re-adds it later
			// because it finds the progress or failed panel showing.
			LinearLayout container = (LinearLayout)findViewById(R.id.questionLayout);
			if (mQa != null)
			{
				container.removeView(mQa);
				mQa.setVisibility(View.GONE);
			}
			
			// Both panels are removed before one is added, so the container never holds both
			// panels or the same panel twice.
			if (krecord.location == Krecord.KR_LOC_NEED_DOWNLOAD)
			{
				mProgressLayout.setVisibility(View.VISIBLE);	
				container.removeView(mProgressLayout);
				container.removeView(mFailedLayout);
				container.addView(mProgressLayout);	
			}
			else
			{
				mFailedLayout.setVisibility(View.VISIBLE);
				container.removeView(mProgressLayout);
				container.removeView(mFailedLayout);
				container.addView(mFailedLayout);
				
				TextView tv = (TextView)findViewById(R.id.downloadFailedTip);
				if (krecord.location == Krecord.KR_LOC_DOWNLOAD_FAILED)
				{
					tv.setText(getResources().getString(R.string.learn_item_donwload_failed));
					mRetryDownloadButton.setVisibility(View.VISIBLE);
				}
				else
				{
					tv.setText(getResources().getString(R.string.learn_item_donwload_failed));
					mRetryDownloadButton.setVisibility(View.VISIBLE);
				}
			}
		}
		
		// Checked after every panel rebuild, whether or not the record was shown; option 3 never
		// shows the activation dialog.
		if (mStudyController.checkActivateState(0)
				&& mLearnOption != 3)
		{
			mHelper.showActivateDlg();
		}		
	}
	
	// Returns the cached view for qtype and creates it with displayType only the first time; a
	// cached view ignores displayType.
	public QaView getQuestion(int qtype, int displayType)
	{		
		QaView qa;
		if (mQas.containsKey(qtype))
		{
			qa = mQas.get(qtype);
		}
		else
		{
			qa = QaCreator.instance().createQa(this, qtype, displayType);
			mQas.put(qtype, qa);						
		}
		
		return qa;
	}
	
	// Puts the view for the record's qtype into the question container and returns that qtype,
	// after removing the progress and failed panels. When the view changes, any audio in the old
	// view stops and the listener is attached to the new view. When the view is the same but a
	// panel was showing, the view is re-added, because getMatchedQuestionPanel removed it.
	private int initQuestionView(Krecord krecord) 
	{	
		int qType = mHelper.getQtype(krecord);
		QaView qa = getQuestion(qType, 2);
		
		LinearLayout container = (LinearLayout)findViewById(R.id.questionLayout);		
		
		boolean reAddQuestionView;
		if (mProgressLayout.isShown() || mFailedLayout.isShown())
		{
			reAddQuestionView = true;
		}
		else
		{
			reAddQuestionView = false;
		}
		
		mProgressLayout.setVisibility(View.GONE);
		container.removeView(mProgressLayout);
		container.removeView(mFailedLayout);
		if (qa != mQa)
		{
			if (mQa == null)
			{
				qa.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				container.addView(qa);
			}
			else
			{
				if (mQa instanceof QaAudioView)
				{
					QaAudioView question = (QaAudioView)mQa;
					question.stop();
				}
				
				container.removeView(mQa);
				qa.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				container.addView(qa);
			}
			
			mQa = qa;
			
			mQa.setQaListener(new QaView.QaListener()
			{	
				public void onSpeakFailed()
				{	
					mHelper.showNoVoiceTip();
				}
				
				// Reaching the answer limit advances directly and clears any pending manual step,
				// but only while input is enabled.
				public void onAnswerMaxNum()
				{	
					if (!mOpDisable)
					{
						if (mWaitManualNext > 0)
						{
							mWaitManualNext = 0;
						}
						moveNext();
					}
				}
				
				// Mirrors the pass and fail buttons in onClick. A failed answer is reported as
				// action 0 and a passed one as 1. The exception is a negative pause_yes with the
				// answer still hidden: that case only reveals the answer and re-enables input.
				public void onAnswerDone(boolean passed, Bundle args)
				{
					if (mOpDisable) 
					{
						return;
					}
					
					mOpDisable = true;
					// A pause_no of 0 or more marks the result as acted on, so resetAnswerButton
					// keeps the labels when the answer appears.
					if (!passed)
					{
						int type = 0;
						UserPref pref = UserModel.instance().userPref();
						if (pref.pause_no >= 0)
						{
							mOpPass = true;
						}
						onKrecordLearned(type);
					}
					else
					{
						UserPref pref = UserModel.instance().userPref();
						if (pref.pause_yes >= 0)
						{
							mOpPass = true;
							onKrecordLearned(1);
						}
						else if (!mShowAnswer)
						{
							onTagAnswer();
							mOpDisable = false;
						}
						else
						{
							mOpPass = true;
							onKrecordLearned(1);
						}
					}
				}	
				
				public void onAnswerDidShown(QaView view)
				{
					resetAnswerButton(true);
				}

				public void onAnswerDidHiden(QaView view)
				{
					resetAnswerButton(false);
				}
				
				// Acts only for books whose kbiid is a poem per KbaseModel.isPoem: opens
				// LearnAllActivity with the book and the ids not yet learned, and the result comes
				// back through onActivityResult.
				public void onHeaderClicked(String bkid) 
				{
					long curTime = System.currentTimeMillis();
					if (curTime - mLastClickTime < 250)
					{
						return;
					}
						
					mLastClickTime = curTime;
					
					Book book = BookModel.instance().getBook(bkid, true);
					if (book != null)
					{
						if (KbaseModel.instance().isPoem(book.kbiid))
						{
							Intent intent = new Intent(StudyActivity.this, LearnAllActivity.class);
							intent.putExtra("bkid", bkid);
							String[] ids = mStudyController.unLearnedKrids();
							intent.putExtra("unlearnids", ids);
							startActivityForResult(intent, ACTIVITY_LEARN_ALL);
						}
					}
				}

				public void onPictureClicked(QaView view, String bkid,
						String qdata, String notes1, String title,
						int kr_cnt_in_bk) 
				{	
					long curTime = System.currentTimeMillis();
					if (curTime - mLastClickTime < 250)
					{
						return;
					}
						
					mLastClickTime = curTime;
					
					Intent intent = new Intent(StudyActivity.this, ImageActivity.class);
					intent.putExtra("bkid", bkid);
					intent.putExtra("krid", qdata);
					intent.putExtra("notes1", notes1);
					intent.putExtra("title", title);
					intent.putExtra("index", kr_cnt_in_bk);
					startActivityForResult(intent, 7687);
				}
			});
		}
		else if (reAddQuestionView)
		{
			qa.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			container.addView(qa);
		}
		
		return qType;
	}
	
	// Dismisses the wait dialog the first time; later calls find it null and do nothing.
	private void closeWaitDlg()
	{
		if(mWaitDlg != null)
		{
			mWaitDlg.dismiss();
			mWaitDlg = null;
		}
	}
	
	public void initTheme()
	{
		super.initTheme();

		if (mQa != null)
		{
			mQa.initTheme();
		}
	}
	
	// Observer callback for both the study controller and the theme. Of the unnamed ids, 6 and 7
	// refresh the title (7 also refreshes the item), while 9 shows the use-ref tip.
	public void update(Observable o, Object arg) 
	{
		// Controller notifications carry a LearnNotify, while theme notifications are checked
		// separately below, so both observed objects share this method.
		if (o == mStudyController)
		{
			LearnNotify notifyObject = (LearnNotify)arg;
			if (notifyObject.m_id == LearnNotify.DATA_READY)
			{
				closeWaitDlg();
				// A ready session with zero records ends the same way as NOTHING_TO_LEARN.
				if (mStudyController.totalCount() == 0)
				{	
					onNoLearnedItem();	
				}
				else
				{
					mStudyTimerController.start();
					mLearnFinished = false;
					moveNext();
					mHelper.updateTitle();
				}	
			}
			else if (notifyObject.m_id == 9)
			{
				mHelper.showUseRefTipDialog();
			}
			else if (notifyObject.m_id == LearnNotify.FINISHED)
			{
				onLearnFinished();
			}
			else if (notifyObject.m_id == LearnNotify.NOTHING_TO_LEARN)
			{
				if (mWaitDlg != null)
				{
					mWaitDlg.dismiss();
					mWaitDlg = null;
				}
				
				onNoLearnedItem();				
			}
			else if (notifyObject.m_id == LearnNotify.KBASE_CHANGED)
			{
				onKbaseChanged();
			}
			else if (notifyObject.m_id == 6)
			{
				mHelper.updateTitle();
			}
			else if (notifyObject.m_id == 7)
			{
				mHelper.updateTitle();
				updateItem();
			}
			else if (notifyObject.m_id == LearnNotify.ITEM_CHANGED)
			{
				updateItem();
			}
		}
		if (arg instanceof ChangeThemeNotify)
		{
			initTheme();
		}
	}

	private void bindListener()
	{
		// Each action has a btn and a vbtn variant; both reach the same onClick case and pass
		// their touches to mLytAnimal.
		Button btn = (Button)findViewById(R.id.btnAnswer);
		btn.setOnClickListener(this);
		btn.setLongClickable(true);
		btn.setOnTouchListener(mLytAnimal);
		btn = (Button)findViewById(R.id.vbtnAnswer);
		btn.setOnClickListener(this);
		btn.setLongClickable(true);
		btn.setOnTouchListener(mLytAnimal);
		
		btn = (Button)findViewById(R.id.btnPass);
		btn.setOnClickListener(this);
		btn.setLongClickable(true);
		btn.setOnTouchListener(mLytAnimal);
		btn = (Button)findViewById(R.id.vbtnPass);
		btn.setOnClickListener(this);
		btn.setLongClickable(true);
		btn.setOnTouchListener(mLytAnimal);
		
		btn = (Button)findViewById(R.id.btnFail);
		btn.setOnClickListener(this);
		btn.setLongClickable(true);
		btn.setOnTouchListener(mLytAnimal);
		btn = (Button)findViewById(R.id.vbtnFail);
		btn.setOnClickListener(this);
		btn.setLongClickable(true);
		btn.setOnTouchListener(mLytAnimal);
		
		btn = (Button)findViewById(R.id.btnSkip);
		btn.setOnClickListener(this);
		btn.setLongClickable(true);
		btn.setOnTouchListener(mLytAnimal);
		btn = (Button)findViewById(R.id.vbtnSkip);
		btn.setOnClickListener(this);
		btn.setLongClickable(true);
		btn.setOnTouchListener(mLytAnimal);
		
		btn = (Button)findViewById(R.id.btnMenu);
		btn.setOnClickListener(this);
		btn.setLongClickable(true);
		btn.setOnTouchListener(mLytAnimal);
		btn = (Button)findViewById(R.id.vbtnMenu);
		btn.setOnClickListener(this);
		btn.setLongClickable(true);
		btn.setOnTouchListener(mLytAnimal);
		
		btn = (Button)findViewById(R.id.btnPosition);
		btn.setOnClickListener(this);
		btn.setLongClickable(true);
		btn.setOnTouchListener(mLytAnimal);
		btn = (Button)findViewById(R.id.vbtnPosition);
		btn.setOnClickListener(this);
		btn.setLongClickable(true);
		
		btn = (Button)findViewById(R.id.btnPref);
		btn.setOnClickListener(this);
		btn.setLongClickable(true);
		btn.setOnTouchListener(mLytAnimal);
		btn = (Button)findViewById(R.id.vbtnPref);
		btn.setOnClickListener(this);
		btn.setLongClickable(true);
		btn.setOnTouchListener(mLytAnimal);
		
		btn = (Button)findViewById(R.id.finishLearn);
		btn.setOnClickListener(this);
		btn.setLongClickable(true);
		btn.setOnTouchListener(mLytAnimal);
		
		// The mark container, its title and the rank label all toggle the mark toolbar in onClick.
		LinearLayout ll = (LinearLayout)findViewById(R.id.markContainer);
		TextView tvMark = (TextView)findViewById(R.id.mark_title);
		mLearnRank.setOnClickListener(this);
		tvMark.setOnClickListener(this);
		ll.setOnClickListener(this);
		
		mBooknamelabel = (TextView)findViewById(R.id.vBookName);
		// Opens the book text only when the current record's book exists and bookText returns a
		// non-empty string.
		mBooknamelabel.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				Krecord krecord = mStudyController.getItem();
				Book book = BookModel.instance().getBook(krecord.bkid, true);
				if (book != null)
				{
					String text = BookModel.instance().bookText(krecord.bkid);
					if (text.length() > 0)
					{
						Intent intent = new Intent(StudyActivity.this, BookTextActivity.class);
						intent.putExtra("bkid", krecord.bkid);
						intent.putExtra("text", text);
						intent.putExtra("noHome", true);
						startActivity(intent);
					}
				}
			}
		});
		
		if (mQtypeMenuView == null)
    	{
    		initQtypeMenu();	
    	}
		
		View vQtypeContainer = findViewById(R.id.qtype_container);
		if (vQtypeContainer != null)
		{
			vQtypeContainer.setOnClickListener(new View.OnClickListener() 
			{	
				public void onClick(View v) 
				{
					// The first tap turns off pref_tips_show_qtype and refreshes the
					// last-learn-time line before the qtype popup is shown below the tapped view.
					boolean show = Pref.instance().getBooleanOfCurUser("pref_tips_show_qtype", true);
					if (show)
					{
						Pref.instance().setBooleanOfCurUser("pref_tips_show_qtype", false);
						mHelper.updateLastLearnTime();
					}
					
					if (mPopupQtypeMenu != null)
					{
						mPopupQtypeMenu.setBackgroundDrawable(new BitmapDrawable());
						mPopupQtypeMenu.showAsDropDown(v);
						mPopupQtypeMenu.update();
					}	
				}
			});
		}
	}
	
	
	// The auto icon stands for qtype AUTO with atoq 0; every other combination gets the manual
	// icon.
	private void setQtypeIcon(boolean atoq_def)
	{
		View v = findViewById(R.id.qtype_icon);
		if (v != null)
		{
			if (atoq_def)
			{
				v.setBackgroundResource(R.drawable.qtype_auto);
			}
			else
			{
				v.setBackgroundResource(R.drawable.qtype_manual);
			}
		}
	}
	
	// Updates both answer-button variants. When the answer is shown and nothing has been acted on,
	// pass reads known and fail reads next if a manual step is pending; otherwise they read right
	// and wrong. Example: mWaitManualNext 1 gives known and next, then becomes 2; the next show
	// finds 2 and resets it to 0 first, giving right and wrong. Hiding the answer restores the
	// show-answer, pass and fail labels.
	private void resetAnswerButton(boolean showAnswer)
	{	
		mShowAnswer = showAnswer;
		Button btn = (Button)findViewById(R.id.btnAnswer);
		Button vbtn = (Button)findViewById(R.id.vbtnAnswer);
		
		if(mShowAnswer)
		{		
			btn.setBackgroundResource(R.drawable.learn_ycda_2x);
			vbtn.setBackgroundResource(R.drawable.learn_ycda_2x);
			btn.setText(this.getResources().getString(R.string.learn_hide_answer));
			vbtn.setText(this.getResources().getString(R.string.learn_hide_answer));
			
			if (mWaitManualNext > 1)
			{
				mWaitManualNext = 0;
			}
			
			if (!mOpPass)
			{	
				btn = (Button)findViewById(R.id.btnPass);	
				btn.setText(this.getResources().getString(mWaitManualNext > 0 ? R.string.learn_known : R.string.learn_right));	
				vbtn = (Button)findViewById(R.id.vbtnPass);	
				vbtn.setText(this.getResources().getString(mWaitManualNext > 0 ? R.string.learn_known : R.string.learn_right));	
				
				btn = (Button)findViewById(R.id.btnFail);	
				vbtn = (Button)findViewById(R.id.vbtnFail);	
				if (mWaitManualNext > 0)
				{
					btn.setText(this.getResources().getString(R.string.learn_next));	
					vbtn.setText(this.getResources().getString(R.string.learn_next));	
					btn.setBackgroundResource(R.drawable.learn_xyg_2x);
					vbtn.setBackgroundResource(R.drawable.learn_xyg_2x);
				}
				else
				{	
					btn.setText(this.getResources().getString(R.string.learn_wrong));	
					vbtn.setText(this.getResources().getString(R.string.learn_wrong));	
					btn.setBackgroundResource(R.drawable.learn_bzd_2x);
					vbtn.setBackgroundResource(R.drawable.learn_bzd_2x);
				}
			}
			else
			{
				mOpPass = false;
			}
			
			if (mWaitManualNext > 0)
			{
				mWaitManualNext ++;
			}
		}
		else
		{
			btn.setBackgroundResource(R.drawable.learn_xsda_2x);
			vbtn.setBackgroundResource(R.drawable.learn_xsda_2x);
			btn.setText(this.getResources().getString(R.string.learn_show_answer));
			vbtn.setText(this.getResources().getString(R.string.learn_show_answer))	;		
			btn = (Button)findViewById(R.id.btnPass);	
			btn.setText(this.getResources().getString(R.string.learn_pass));
			vbtn = (Button)findViewById(R.id.vbtnPass);	
			vbtn.setText(this.getResources().getString(R.string.learn_pass));
			
			btn = (Button)findViewById(R.id.btnFail);	
			btn.setText(this.getResources().getString(R.string.learn_fail));
			vbtn = (Button)findViewById(R.id.vbtnFail);	
			vbtn.setText(this.getResources().getString(R.string.learn_fail));
			vbtn.setBackgroundResource(R.drawable.learn_bzd_2x);
			btn.setBackgroundResource(R.drawable.learn_bzd_2x);
		}
	}
	
	// Toggles the answer without simple notes.
	private void onTagAnswer()
	{	
		showAnswer(!mShowAnswer, false);
	}
	
	// Central result handler; action 1 also stores the record for sharing. With a manual step
	// pending, the record is reported as -2 and the session advances. Otherwise the action and the
	// elapsed time go to the controller, and the next step depends on the pause computed below.
	private void onKrecordLearned(int action) 
	{
		int pause_time = 0, spent = 0;
		mCurAction = action;
		
		if (mCurAction == 1)
		{
			Krecord krecord = mStudyController.getItem();
			mRomItemList.add(krecord);
		}
		
		if (mWaitManualNext > 0)
		{
			mStudyController.learnAs(-2, mStudyTimerController.pressTimer());
			
			mWaitManualNext = 0;
			moveNext();
		}
		else
		{
			spent = mStudyTimerController.pressTimer();
			mStudyController.learnAs(action, spent);
			
			if(!mLearnFinished)
			{
				// A pause applies only to pass or fail while the answer is still hidden. It uses
				// pause_no for a fail, or pause_yes clamped at 0 for a pass. Then 0 becomes 50 ms
				// and values over 250 lose 250. Examples: pause_yes 1000 gives 750 ms, 200 stays
				// 200, -5 becomes 0 and then 50; pause_no -1 stays negative.
				if (action != -1 && !mShowAnswer && mWaitManualNext == 0)
				{
					UserPref pref = UserModel.instance().userPref();
					if (action == 0)
					{
						pause_time = pref.pause_no;
					}
					else
					{
						pause_time = pref.pause_yes;
						if (pause_time < 0)
						{
							pause_time = 0;
						}
					}

					if(pause_time == 0)
					{
						pause_time = 50;
					}
					else if(pause_time > 250)
					{
						pause_time -= 250;
					}
				}

				// A positive pause shows the answer, then after pause_time ms a Timer thread posts
				// MOVE_NEXT to mHandler so that the advance runs on the UI thread. A zero pause (a
				// skip, or an answer already shown) advances at once. A negative pause shows the
				// answer and waits for a manual press with mWaitManualNext at 1.
				if (pause_time > 0)
				{
					mWaitManualNext = 0;
					mShowSimpleNotes = (action != 0);
					
					showAnswer(true, mShowSimpleNotes);
					Timer timer = new Timer();
					timer.schedule(new TimerTask() 
					{
						public void run() 
						{
							Message msg = new Message();
							msg.what = MOVE_NEXT;
							mHandler.sendMessage(msg);
						}
					}, pause_time);					
				}
				else if (pause_time == 0)
				{					
					mWaitManualNext = 0;
					mOpDisable = false;
					moveNext();
				}
				else
				{
					mWaitManualNext = 1;
					mShowSimpleNotes = (action != 0);
					mOpDisable = false;
					showAnswer(true, mShowSimpleNotes);
				}
			}
			else
			{
				// After the session has finished, the answer is only revealed and the progress
				// refreshed; the finish flow decides how to go on.
				if (action != -1 && !mShowAnswer)
				{
					mShowSimpleNotes = (action != 0);
					showAnswer(true, mShowSimpleNotes);
				}
				
				mHelper.updateRankAndProgress();
			}
		}
	}
	
	// A mark counts as action 2 only when the controller accepts it; otherwise input is simply
	// re-enabled.
	private void onMarkAs(int mark)
	{
		if (mStudyController.markAs(mark)) 
		{
			onKrecordLearned(2);
		}
		else 
		{
			mOpDisable = false;
		}
	}
	
	// Disables input, stops the timer and shows an alert whose button stops the session.
	private void onNoLearnedItem()
	{
		mOpDisable = true;
		mLearnFinished = true;
		mStudyTimerController.stop();
		
		String msg = this.getResources().getString(R.string.no_need_learn_message);		
		ViewUtil.showAlert("", msg, this, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) 
			{	
				stop();
			}
		}, ErAlertDialog.Icon.Information, 1);	
	}
	
	// Waits before deciding how to continue: pause_yes ms, or 300 ms when that is 0 or less, but 0
	// right after a skip. The Timer posts TIME_OUT_ONFINISHED so that the dialog appears on the UI
	// thread.
	private void onLearnFinished()
	{
		mOpDisable = true;
		mLearnFinished = true;
		mStudyTimerController.stop();
		
		int delay = 0;	
		if(mCurAction != -1)
		{
			UserPref pref = UserModel.instance().userPref();
			delay = pref.pause_yes;
			if (delay <= 0)
			{
				delay = 300;
			}
		}
		
		Timer timer = new Timer();
		timer.schedule(new TimerTask() 
		{
			public void run() 
			{
				Message msg = new Message();
				msg.what = TIME_OUT_ONFINISHED;
				mHandler.sendMessage(msg);
			}
		}, delay);
	}
	
	// With no more records, the session ends after sharing. In option 2 the learner chooses
	// between continuing (which 0) and ending. Other options continue without asking.
	private void timeoutOfLearnFinished()
	{
		if (!mStudyController.hasMore())
		{
			String message = getResources().getString(R.string.learn_finish_message);
			ViewUtil.showAlert(message, StudyActivity.this, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					mHelper.shareToWeibo(mRomItemList);
					stop();
				}
			}, ErAlertDialog.Icon.Information);
		}
		else if (mLearnOption == 2)
		{
			String message = getResources().getString(R.string.learn_finish_and_continue_message);
			ViewUtil.showAlert(message, StudyActivity.this, new DialogInterface.OnClickListener()
			{		
				public void onClick(DialogInterface dialog, int which) 
				{
					if (which == 0)
					{
						mStudyController.continueStudy();
					}
					else
					{
						mHelper.shareToWeibo(mRomItemList);
						stop();
					}
				}
			}, ErAlertDialog.Icon.Question);
		}
		else
		{
			mStudyController.continueStudy();
		}
	}	
	
	// Builds the inline mark toolbar and a popup mark widget that share mMarkListener. The toolbar
	// drops its minor buttons in portrait on screens under 4.2 physical size. Its visibility comes
	// from pref_show_mark_toolbar, and the mark title is shown only while the toolbar is hidden.
	private void initMark()
	{
		mMarkToolbar = (MarkWidget)findViewById(R.id.mark_widget);
		mMarkToolbar.hideRememberButton();
		if (!DeviceInfo.isLand() && DeviceInfo.getScreenPhysicalSize() < 4.2)
		{
			mMarkToolbar.hideMinorButtons();
		}
		mMarkToolbar.setMarkListener(mMarkListener);
		boolean bShow = Pref.instance().getBoolean("pref_show_mark_toolbar", false);
		mMarkToolbar.setVisibility(bShow ? View.VISIBLE : View.GONE);
		showMarkIcon(!bShow);
		
		mMarkMenuView = new MarkWidget(this);
		mMarkMenuView.hideRememberButton();
		mMarkMenuView.setMarkListener(mMarkListener);
		
		mPopupMarkMenu = new PopupWindow(mMarkMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}
	
	// Builds the qtype popup once. Either menu choice updates the helper with true as the flag,
	// hides the answer, rebuilds the panel for the current record, syncs the menu, refreshes the
	// icon and closes the popup.
	private void initQtypeMenu()
	{
		if (mQtypeMenuView == null)
    	{
			mQtypeMenuView = new QtypeMenuView(this);
    		mQtypeMenuView.setItemClickListener(new QtypeMenuView.ItemClickListener() 
    		{	
				public void onQtypeChanged(int qtype) 
				{
					boolean atoq_def = false;
					mHelper.setQtype(qtype, true);	
					
					if (mQa != null)
					{
						mQa.showAnswer(false, false, false);
					}
					
					getMatchedQuestionPanel();
					
					atoq_def = false;
					if (mQtypeMenuView != null)
					{
						mQtypeMenuView.setQtype(qtype);					
					}
					
					if (qtype == QType.AUTO && mHelper.getAtoq() == 0)
					{
						atoq_def = true;
					}
					
					setQtypeIcon(atoq_def);	
					
					if (mPopupQtypeMenu != null)
					{
						mPopupQtypeMenu.dismiss();
					}
				}
				
				public void onAtoqChanged(int atoq) 
				{
					boolean atoq_def = false;
					mHelper.setAtoq(atoq, true);
					
					if (mQa != null)
					{
						mQa.showAnswer(false, false, false);
					}
					
					getMatchedQuestionPanel();
					
					atoq_def = false;
					if (mQtypeMenuView != null)
					{
						mQtypeMenuView.setAtoq(atoq);							
					}
					
					if (mHelper.getQtype() == QType.AUTO && atoq == 0)
					{
						atoq_def = true;
					}
					
					setQtypeIcon(atoq_def);
										
					if (mPopupQtypeMenu != null)
					{
						mPopupQtypeMenu.dismiss();
					}
				}
			});
    		mPopupQtypeMenu = new PopupWindow(mQtypeMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    	}	
	}
	
	// Pushes the helper's session qtype and atoq into both the menu and the helper before a record
	// is shown, then refreshes the menu for the record's kbiid and default qtype. It does nothing
	// before initQtypeMenu has run or when there is no record.
	private void updateQtypeMenu()
    {
    	Krecord krecord = mStudyController.getItem();
    	if (krecord == null || mQtypeMenuView == null)
    	{
    		return;
    	}
    	
    	krecord.fixMe();
   	 	int def_qtype = krecord.getDefQtype();
    	int kbiid = KrecordModel.instance().getKbiid(krecord);
   	 	int qtype, atoq;
		qtype = mHelper.getSessionQtype();
		atoq = mHelper.getSessionAtoq();
		
		mQtypeMenuView.setQtype(qtype);	
		mHelper.setQtype(qtype, false);
		mQtypeMenuView.setAtoq(atoq);
		mHelper.setAtoq(atoq, false);
		setQtypeIcon((qtype == QType.AUTO && atoq == 0));
   	 	mQtypeMenuView.updateView(kbiid, def_qtype);
    }
	
	private void updateMarkButtons()
	{
		if (mMarkToolbar != null)
		{
			Krecord krecord = mStudyController.getItem();
			mMarkToolbar.setKrecord(krecord);
			mMarkToolbar.setMenuButtonFocus(mStudyController.currentRank());
			
			mMarkToolbar.resetLayout(MarkWidget.NOTEMENU_LAYOUT_ITEM, NoteKrecordModel.instance().isNoted(krecord.krid));		
		}
	}
	
	// KBASE_CHANGED is where the mark widgets are first built; after that it re-binds both widgets
	// to the current record and its noted state.
	private void onKbaseChanged()
	{
		if (mMarkMenuView == null)
		{
			initMark();
		}
		
		Krecord krecord = mStudyController.getItem();
		if (krecord != null)
		{
			mMarkMenuView.setKrecord(krecord);	
			mMarkMenuView.resetLayout(MarkWidget.NOTEMENU_LAYOUT_ITEM, NoteKrecordModel.instance().isNoted(krecord.krid));	
			mMarkToolbar.setKrecord(krecord);	
			mMarkToolbar.resetLayout(MarkWidget.NOTEMENU_LAYOUT_ITEM, NoteKrecordModel.instance().isNoted(krecord.krid));		
		}
	}
	
	private void showAnswer(boolean show, boolean show_simple_notes)
	{
		if (mQa != null)
		{
			 mQa.showAnswer(show, show_simple_notes, true);
		}
	}
	
	private void onPref()
	{
		Bundle bundle = new Bundle();
		bundle.putBoolean("pref_study_only", true);
		Intent intent = new Intent(StudyActivity.this, ErFragmentActivity.class);
		intent.putExtra("className", PrefFragment.class.getName());
        intent.putExtra("title", getString(R.string.learn_pref));
        intent.putExtra("noHome", true);
        intent.putExtra("args", bundle);
		startActivity(intent);
	}

	// A tap within 250 ms of the last accepted one is dropped. Every case below runs only while
	// mOpDisable is false, though an accepted tap still updates mLastClickTime.
	public void onClick(View v) 
	{
		long curTime = System.currentTimeMillis();
		if (curTime - mLastClickTime < 250)
		{
			return;
		}
			
		mLastClickTime = curTime;
		mFirstCreated = true;
		
		if (!mOpDisable)
		{
			switch(v.getId())
			{
				case R.id.markContainer:
				case R.id.mark_title:
				case R.id.learnRank: //显示标记
					// Until onKbaseChanged builds the toolbar, the tap opens the mark popup
					// anchored at the title instead; mOnClickButton tells onMenuButtonClicked
					// which anchor to use.
					if (mMarkToolbar != null)
					{
						if (mMarkToolbar.getVisibility() != View.VISIBLE)
						{
							mMarkToolbar.setVisibility(View.VISIBLE);
							showMarkIcon(false);
							Pref.instance().setBoolean("pref_show_mark_toolbar", true);
						}
						else
						{
							mMarkToolbar.setVisibility(View.GONE);	
							showMarkIcon(true);
							Pref.instance().setBoolean("pref_show_mark_toolbar", false);
						}
					}
					else
					{
						mOnClickButton = true;
						onMenuButtonClicked();
						mOnClickButton = false;
					}
					break;
					
				case R.id.finishLearn: //完成当次学习
					if (!mOpDisable)
					{
						mOpDisable = true;						
						onFinishButtonClicked();
					}
					break;
					
				case R.id.vbtnAnswer:
				case R.id.btnAnswer: //show答案
					onTagAnswer();
					break;				
				case R.id.vbtnPass:
				case R.id.btnPass: //答对
					if (!mOpDisable)
					{
						UserPref pref = UserModel.instance().userPref();
						// A non-negative pause_yes reports the pass at once; a negative one first
						// reveals the answer, and only a second press reports the pass.
						if (pref.pause_yes >= 0)
						{
							mOpDisable = true;
							mOpPass = true;
							onKrecordLearned(1);
						}
						else if (!mShowAnswer)
						{
							onTagAnswer();
						}
						else
						{
							mOpDisable = true;
							mOpPass = true;
							onKrecordLearned(1);
						}
					}
					break;
					
				case R.id.vbtnFail:
				case R.id.btnFail: //答错
					if (!mOpDisable)
					{
						mOpDisable = true;
						UserPref pref = UserModel.instance().userPref();
						// As in onAnswerDone, a non-negative pause_no marks the result as acted on
						// before the failure is reported.
						if (pref.pause_no >= 0)
						{
							mOpPass = true;
						}
						onKrecordLearned(0);
					}
					break;
					
				case R.id.vbtnSkip:
				case R.id.btnSkip: //跳过
					if (!mOpDisable)
					{
						mOpDisable = true;
						onKrecordLearned(-1);
					}
					break;
					
				case R.id.vbtnMenu:
				case R.id.btnMenu:
					onMenuButtonClicked();
					break;
					
				case R.id.vbtnPosition:
				case R.id.btnPosition:
					// Cycles the layout modes downward: 0 becomes 4 and then 3, 3 becomes 2, 2
					// becomes 1, and 1 becomes 0. The order is therefore 0, 3, 2, 1, 0; each new
					// mode is saved and applied.
					if (mLytAnimal.mLayoutMode == 0) 
					{
						mLytAnimal.mLayoutMode = 4;
					}
					mLytAnimal.mLayoutMode = (mLytAnimal.mLayoutMode - 1) % 4;
					Pref.instance().setLearnLayoutMode(mLytAnimal.mLayoutMode);
					mLytAnimal.layoutLearnArea();				
					break;
					
				case R.id.vbtnPref:
				case R.id.btnPref: //配置
					onPref();
					break;
			}	
		}		
	}

	private void showMarkIcon(boolean b) 
	{
		View v = findViewById(R.id.mark_title);
		if (v != null)
		{
			v.setVisibility(b ? View.VISIBLE : View.GONE);;
		}
	}

	// Shows the mark popup beside the mark title when opened from it, and otherwise near btnMenu
	// or vbtnMenu according to the layout mode, offset by 20 and 100 dip. Nothing is shown without
	// a question view. The widgets are then re-bound to the current record.
	private void onMenuButtonClicked() 
	{
		if (mPopupMarkMenu != null)
		{
			int[] location = { 0, 0 }; // 初始化一个长度为2的数组
			int locX = location[0];
			int locY = location[1];
			mPopupMarkMenu.setBackgroundDrawable(new BitmapDrawable());
			mPopupMarkMenu.update();
			Button vbtn = (Button)findViewById(R.id.vbtnMenu);
			Button btn = (Button)findViewById(R.id.btnMenu);
			if (mOnClickButton)
			{
				TextView tvMark = (TextView)findViewById(R.id.mark_title);
				tvMark.getLocationInWindow(location);
				locX = location[0] + UnitConverter.dip2px(StudyActivity.this, 20);
				locY = location[1] + tvMark.getHeight() + UnitConverter.dip2px(StudyActivity.this, 20);
				if (mQa != null)
				{
					mPopupMarkMenu.showAtLocation(mQa.getRootView(), Gravity.LEFT | Gravity.TOP, locX, locY);	
				}
			}
			else if (mLytAnimal.mLayoutMode == 2)
			{
				btn.getLocationInWindow(location);
				locX = location[0] - UnitConverter.dip2px(StudyActivity.this, 100);
				locY = btn.getHeight() + UnitConverter.dip2px(StudyActivity.this, 20);
				if (mQa != null)
				{
					mPopupMarkMenu.showAtLocation(mQa.getRootView(), Gravity.LEFT | Gravity.BOTTOM, locX, locY);	
				}
			}
			else if (mLytAnimal.mLayoutMode == 0)
			{
				btn.getLocationInWindow(location);
				locX = location[0] - UnitConverter.dip2px(StudyActivity.this, 100);
				locY = location[1] + btn.getHeight() + UnitConverter.dip2px(StudyActivity.this, 20);
				if (mQa != null)
				{
					mPopupMarkMenu.showAtLocation(mQa.getRootView(), Gravity.LEFT | Gravity.TOP, locX, locY);
				}
			}
			else if (mLytAnimal.mLayoutMode == 1)
			{
				vbtn.getLocationInWindow(location);
				locX = vbtn.getWidth() + UnitConverter.dip2px(StudyActivity.this, 20);
				locY = location[1] - UnitConverter.dip2px(StudyActivity.this, 100);
				if (mQa != null)
				{
					mPopupMarkMenu.showAtLocation(mQa.getRootView(), Gravity.RIGHT | Gravity.TOP, locX, locY);	
				}
			}
			else
			{	
				vbtn.getLocationInWindow(location);
				locX = vbtn.getWidth() + UnitConverter.dip2px(StudyActivity.this, 20);
				locY = location[1] - UnitConverter.dip2px(StudyActivity.this, 100);
				if (mQa != null)
				{
					mPopupMarkMenu.showAtLocation(mQa.getRootView(), Gravity.LEFT | Gravity.TOP, locX, locY);	
				}				
			}	
			
			onKbaseChanged();
		}
	}
	
	// Asks for confirmation, showing how many records are still open: total minus passed minus
	// skipped, so 20, 12 and 3 give 5. Input is re-enabled on any choice, and which 0 shares and
	// stops.
	private void onFinishButtonClicked()
	{
		String message = getResources().getString(R.string.learn_end_message);
		String msg = String.format(message,(mStudyController.totalCount() - mStudyController.passedCount() - mStudyController.skipCount()));		
		ViewUtil.showAlert("", msg, this, new DialogInterface.OnClickListener()
		{	
			public void onClick(DialogInterface dialog, int which) 
			{	
				mOpDisable = false;
				if (which == 0)
				{
					mHelper.shareToWeibo(mRomItemList);
					stop();
				}
			}
		}, ErAlertDialog.Icon.Question);	
	}

	// Back is consumed and routed to the finish confirmation instead of closing the screen.
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;
		
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			onFinishButtonClicked();
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) 
	{	
	}

	public boolean onContextItemSelected(MenuItem item) 
	{		
		return false;
	}
	
	// The timer resumes only while the session is running; onPause always stops it and any speech.
	public void onResume()
	{
		super.onResume();
		
		if (!mLearnFinished)
		{
			mStudyTimerController.resume();
		}
	}
	
	public void onPause()
	{
		super.onPause();
		
		Speaker.instance().cancelSpeak();
		mStudyTimerController.stop();
	}
	
	// Acts only while the activation dialog is pending: once the user is activated the session
	// starts, and otherwise the dialog is shown again.
	public void onSyncFinish(int id)
	{	
		if (mActivateDlg != null)
		{
			if (UserModel.instance().activated())
			{ //激活后开始
				mActivateDlg = null;
				try {
					start();
				}
				catch(Exception e) {					
				}
			}
			else
			{
				mHelper.showActivateDlg();
			}
		}
	}

	// Rebuilds the item view when an animation this activity listens to ends.
	public void onAnimationEnd(Animation animation) 
	{
		updateItem();
	}

	public void onAnimationRepeat(Animation animation) 
	{
		
	}

	public void onAnimationStart(Animation animation) 
	{
	
	}
	
	// Applies the lists from LearnAllActivity to memory state. The lists replace any earlier ones
	// and stay for the session, so moveNext keeps skipping known ids. If the current record is
	// known, it is passed with no time and the session advances unless it has already finished;
	// otherwise only the status lines refresh.
	private void onLearnAllFinished(String[] known_ids, String[] unknown_ids)
	{
		mMarkKnownIds = new ArrayList<String>();
		mMarkUnKnownIds = new ArrayList<String>();
		
		if (known_ids != null)
		{
			for (int i=0; i<known_ids.length; i++)
			{
				mMarkKnownIds.add(known_ids[i]);
			}
		}
		
		if (unknown_ids != null)
		{
			for (int i=0; i<unknown_ids.length; i++)
			{
				mMarkUnKnownIds.add(unknown_ids[i]);
			}
		}
		
		mStudyController.updateMems(mMarkKnownIds, mMarkUnKnownIds);
		
		Krecord krecord = mStudyController.getItem();
		if (mMarkKnownIds.contains(krecord.krid))
		{ //遇到已标记为known的
			mStudyController.learnAs(1, 0);
			if (!mLearnFinished)
			{
				moveNext();
			}
			else
			{
				mHelper.updateRankAndProgress();
			}
		}
		else
		{
			mHelper.updateLastLearnTime();
			mHelper.updateLevelAndDifficultyLine();
			mHelper.updateRankAndProgress();
		}
	}

	// Every touch marks the timer active. Gestures are detected only outside an open mark or qtype
	// popup. Inside the question area, minus a 15 px strip at the bottom, they are detected only
	// when the point misses every view the question excludes. The event always goes on to super.
	public boolean dispatchTouchEvent(MotionEvent me)
	{
		if (mDetector != null)
		{
			mStudyTimerController.active();
			
			float x = me.getRawX();
			float y = me.getRawY();
			if (mMarkMenuView != null && mMarkMenuView.isShown())
			{
				int[] location = new int[2];
				mMarkMenuView.getLocationOnScreen(location);
				if (x >= location[0] && x <= (location[0] + mMarkMenuView.getWidth())
					&& y >= location[1] && y <= (location[1] + mMarkMenuView.getHeight()))
				{
					
				}
				else
				{
					mDetector.onTouchEvent(me);
				}
			}
			else if (mQtypeMenuView != null && mQtypeMenuView.isShown())
			{
				int[] location = new int[2];
				mQtypeMenuView.getLocationOnScreen(location);
				if (x >= location[0] && x <= (location[0] + mQtypeMenuView.getWidth())
					&& y >= location[1] && y <= (location[1] + mQtypeMenuView.getHeight()))
				{
					
				}
				else
				{
					mDetector.onTouchEvent(me);
				}
			}
			else
			{
				LinearLayout container = (LinearLayout) this.findViewById(R.id.questionLayout);
				int[] location = new int[2];
				container.getLocationOnScreen(location);
				if (x >= location[0] && x <= (location[0] + container.getWidth())
					&& y >= location[1] && y <= (location[1] + container.getHeight() - 15))
				{
					boolean locator_in_rect = false;
					if (mQa != null)
					{
						ArrayList<View> views = mQa.getExcludedViews();
						if (views != null)
						{
							for (View view : views)
							{ // 排除的视图上不触发手势
								if (view != null)
								{
									view.getLocationOnScreen(location);
									if (x >= location[0]
											&& x <= (location[0] + view.getWidth())
											&& y >= location[1]
											&& y <= (location[1] + view.getHeight()))
									{
										locator_in_rect = true;
									}
								}
							}
						}
					}
					if (locator_in_rect == false)
					{
						mDetector.onTouchEvent(me);
					}
				}
			}
		}
		return super.dispatchTouchEvent(me);
	}

	@Override
	public void onSwipe(int direction)
	{
		mFirstCreated = true;
		
		switch (direction)
		{
			// Direction 3 acts as a skip (action -1) after showing the swipe tip, and only while
			// input is enabled; other directions do nothing.
			case 3:
				if (!mOpDisable)
				{
					mHelper.showSwipeTipDialog();
			
					mOpDisable = true;
					onKrecordLearned(-1);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onSingleTap()
	{
		mFirstCreated = true;
		// A single tap closes both popups.
		if (mPopupMarkMenu != null)
		{
			mPopupMarkMenu.dismiss();
		}
		if (mPopupQtypeMenu != null)
		{
			mPopupQtypeMenu.dismiss();
		}
	}

	@Override
	public void onDoubleTap()
	{
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{						
		switch(requestCode)
		{
			case ACTIVITY_LEARN_ALL:	
			{
				if (data != null)
				{
					Bundle extra = data.getExtras();
					if (extra != null)
					{
						String[] known_ids = null; 
						String[] unknown_ids = null;
						
						if (extra.containsKey("knownIds"))
						{
							known_ids = extra.getStringArray("knownIds");
						}
						if (extra.containsKey("unknownIds"))
						{
							unknown_ids = extra.getStringArray("unknownIds");
						}
						
						onLearnAllFinished(known_ids, unknown_ids);
					}
				}
				break;				
			}
			
			// After the activation screen returns, the activation check is repeated with the same
			// option-3 exception as in getMatchedQuestionPanel.
			case ACTIVATE_ACTIVITY:
			{
				if (mStudyController.checkActivateState(0) 
						&& mLearnOption != 3)
				{	
					mHelper.showActivateDlg();
				}
				break;
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// Shared by the inline toolbar and the popup mark widget.
	private MarkWidget.MarkListener mMarkListener = new MarkWidget.MarkListener()
	{	
		public void onMenuButtonClicked(View btnView, Handler handler, Krecord kr) 
		{
		}
		
		public void onCloseClicked() 
		{
			
		}

		public void onButtonClicked(int buttonId) 
		{
			int hasNote = 0;
			
			switch (buttonId)
			{
			case R.id.note_btn_learned :
			case R.id.note_btn_learning :
			case R.id.note_btn_finished :
			case R.id.note_btn_ignore:
			case R.id.note_btn_finishing:
				mOpPass = true;
				// The rank comes from the cmd_id tag of the button with the same id in the popup
				// widget, so the popup's tags decide the rank even when the toolbar was tapped.
				int rank = ((Integer)((ImageTextWidget)mMarkMenuView.findViewById(buttonId)).getTag(R.id.cmd_id)).intValue();
				onMarkAs(rank);
				break;	
				
			case R.id.note_btn_addnote :
				Krecord krecord = mStudyController.getItem();
				if (krecord.id > 0)
				{
					// When addNote returns -1, an error alert is shown; the collect tip appears
					// either way.
					if (NoteKrecordModel.instance().addNote(krecord) == -1)
					{
						String str = getResources().getString(R.string.remove_error_tip_1);
						ViewUtil.showAlert(str, StudyActivity.this, null, ErAlertDialog.Icon.Information);
					}
				}
				hasNote = 1;
				mOpDisable = false;

				LinearLayout container = (LinearLayout)findViewById(R.id.questionLayout);
				mDarkTipView.showCollectTipView(true, container);
				break;
																	
			case R.id.note_btn_removenote:
                krecord = mStudyController.getItem();
                NoteKrecordModel.instance().removeNote(krecord.krid);				
				hasNote = -1;
				mOpDisable = false;

				container = (LinearLayout)findViewById(R.id.questionLayout);
				mDarkTipView.showCollectTipView(false, container);
				break;
			}
			
			// A hasNote of 1 or -1 switches the toolbar to the noted or not-noted layout, while
			// mark buttons leave it unchanged; the popup closes after any button.
			if (mMarkToolbar != null)
			{
				if (hasNote != 0)
				{
					mMarkToolbar.resetLayout(MarkWidget.NOTEMENU_LAYOUT_ITEM, hasNote > 0);	
				}
			}
			
			if (mPopupMarkMenu != null)
			{
				mPopupMarkMenu.dismiss();	
			}
		}
	};
}
