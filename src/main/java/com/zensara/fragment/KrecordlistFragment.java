/*
 * Shows a scrollable list of knowledge records filtered by a memory rank, and acts on them by
 * marking, noting, studying, reviewing and slideshows. The list has one of three types, chosen in
 * init: a set of kbase ids (0), a book id (1) or the notebook (2). mListType then steers almost
 * every method between the two adapters and between the two forms of the query condition built by
 * makeQueryCondition. Batch actions read the adapter's selected indexes, capped at markMaxCount,
 * and may run on the MarkTask background thread, which shares mSellist, mMarkRank and the notebook
 * lists with the UI thread. The fragment registers with several singleton models and the sync
 * service in onCreateView, removes them in onDestroy, and redraws or reloads the list when they
 * report changes.
 */
package com.zensara.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zensara.controller.dataSync.DataSyncServiceController;
import com.zensara.controller.dataSync.SyncNotify;
import com.zensara.controller.dataSync.SyncStatus;
import com.zensara.controller.dataSync.SyncType;
import com.zensara.controller.downloader.ImageFileDownloader;
import com.zensara.controller.downloader.StaticFileDownLoadNotify;
import com.zensara.controller.iamgetrimmer.ImageTrimmer;
import com.zensara.controller.iamgetrimmer.ImageTrimmerNotifyData;
import com.zensara.controller.learn.MarkController;
import com.zensara.database.books.Book;
import com.zensara.database.books.Pack;
import com.zensara.database.kbase.Kbase;
import com.zensara.database.kbase.Kbases;
import com.zensara.database.krecord.Krecord;
import com.zensara.ercet.ErFragmentActivity;
import com.zensara.ercet.KrecordSlideshowActivity;
import com.zensara.ercet.MarkWidget;
import com.zensara.ercet.R;
import com.zensara.ercet.SimpleGestureFilter;
import com.zensara.ercet.StudyActivity;
import com.zensara.model.books.BookModel;
import com.zensara.model.books.PackModel;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.model.krecord.KrecordListAdapter;
import com.zensara.model.krecord.KrecordModel;
import com.zensara.model.krecord.NoteKrecordModel;
import com.zensara.model.krecord.NoteListAdapter;
import com.zensara.model.mems.MemModel;
import com.zensara.model.mems.MemsChangedNotify;
import com.zensara.model.statistic.BookAchievModel;
import com.zensara.model.statistic.KbaseAchievModel;
import com.zensara.model.statistic.StatisticLoadListener;
import com.zensara.model.user.UserModel;
import com.zensara.theme.Theme;
import com.zensara.util.device.DeviceInfo;
import com.zensara.util.device.ErUtil;
import com.zensara.util.device.UnitConverter;
import com.zensara.util.log.Log;
import com.zensara.util.view.ViewUtil;
import com.zensara.view.booklist.KrecordListItem;
import com.zensara.view.customview.AchievView;
import com.zensara.view.customview.CheckItemNotifyListener;
import com.zensara.view.customview.DarkTipView;
import com.zensara.view.customview.ErActivity;
import com.zensara.view.customview.ErAlertDialog;
import com.zensara.view.customview.ErProgressDialog;
import com.zensara.view.customview.ImageTextWidget;
import com.zensara.view.customview.KrankInfo;
import com.zensara.view.customview.SlideshowEntryDlg;
import com.zensara.view.customview.StudyEntryDlg;
import com.zensara.view.question.QaPicView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance serves as click, touch, gesture, sync, Observer and adapter-selection callback, so
 * the adapters, popups and model singletons all call back into this object.
 */
public class KrecordlistFragment extends ErFragment implements MarkWidget.MarkListener, View.OnClickListener, StatisticLoadListener, Observer,
View.OnTouchListener, DataSyncServiceController.DataSyncServiceListener, AchievView.AchievItemListener, SimpleGestureFilter.SimpleGestureListener, CheckItemNotifyListener   {
	/**
	 * Only one adapter is created, chosen by list type: mKrsAdapter for types 0 and 1,
	 * mNbKrsAdapter for type 2. Branches on mListType dereference only the one that exists.
	 */
	private KrecordListAdapter mKrsAdapter;		
	private NoteListAdapter mNbKrsAdapter;
	private KbaseAchievModel  mKbaseAchievModel = null;
	private BookAchievModel   mBookAchievModel = null;
	public static final int REFRESH_STATISTIC_DATA = 989;
	private ListView mListView;								// 卡片记录列表
	private MarkWidget mMarkMenuView;
	/**
	 * Kbase ids used to build query conditions; the bkid form of init sets this to null, so book
	 * and notebook conditions are built with null ids.
	 */
	private ArrayList<Integer> mKbiids;
	private String mBkid = "";		// 词库ID
	/**
	 * Active rank filter, replaced by selectRank; it decides which of the study and review buttons
	 * is shown and which branch startStudy, startReview and startSlideshow take.
	 */
	private int mKrank = 255;			// 要显示的记忆等级
	/**
	 * Rank read from the arguments (default 255) and handed once to init.
	 */
	private int mCurRank = -1001;			
	/**
	 * Set only when the bkid is the notebook; update then reloads the list on every notebook model
	 * change.
	 */
	private boolean mIsNoteBook = false;	
	/**
	 * Caps how many rows the adapters let the user check and how many a batch mark processes.
	 */
	private static final int markMaxCount = 100;
	/**
	 * Up to this many selected rows are marked at once; from 51 to markMaxCount the user must
	 * confirm first.
	 */
	private static final int markStartPromptCount = 50;//标记提示数量
	private int mListType = -1;   // 0 使用kbiid显示；1使用Bkid显示；2显示笔记本
	private Context mContext;
	/**
	 * Time of the last accepted detail click, used to drop a second click that comes within 250
	 * ms.
	 */
	private long mLastClickTime = 0;
	private ImageTextWidget mCmdStudy = null;
	private ImageTextWidget mCmdReview = null;
	private ImageTextWidget mCmdSlideshow = null;
	private LinearLayout mMarkBtnLayout ;
	private View mBatchMarkView = null;
	private PopupWindow mPopupBatchMark = null;
	private PopupWindow mPopupMark = null;
	/**
	 * Read and cleared in onResume; while set it forces a list redraw on return.
	 */
	private boolean mStartReview = false;
	/**
	 * Both counts are recomputed by getReviewCount and getReviewAllCount on each call; startReview
	 * and startReviewActivity read mReviewAllCount as left by the most recent count call.
	 */
	private int mReviewCount = 0;		// 应复习的记录数
	private int mReviewAllCount = 0;	// 全部复习卡片数
	private ProgressBar mLoadDataProgressBar = null;
	/**
	 * mMarkRank and mSellist are set by batchMarkRank on the UI thread and read by
	 * MarkTask.doInBackground, so they must be assigned before the task starts.
	 */
	private int mMarkRank;
	private List<Integer> mSellist;
	private TextView mMarkSelectItemTextView = null;
	/**
	 * Chooses between adding and removing notes in getNoteBookData, noteBookTask,
	 * addRemoveNoteBook and MarkTask.onPostExecute.
	 */
	private boolean mbAddNoteBook = false;
	private ErProgressDialog mWaitDlg;
	/**
	 * Filled by getNoteBookData: records to add to the notebook, or the krids of selected records
	 * already noted, to remove.
	 */
	private List<Krecord> mNotebookRecordList = new ArrayList<Krecord>();
	private List<String> mNoteBookKridList = new ArrayList<String>();
	private DarkTipView mDarkTipView = null;
	private SimpleGestureFilter mDetector;					// 手势检测对象
	/**
	 * Last MemModel change time this fragment has reacted to; it is kept in the instance state so
	 * a recreated fragment does not redraw for changes it already showed.
	 */
	private long mMemChangedTs = 0;		// 已处理过的MemModel最后修改时间
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // A missing saved value gives 0, so the first onResume redraws once if the model reports
        // any later change time.
        if(savedInstanceState!=null)
        	mMemChangedTs = savedInstanceState.getLong("pref_mem_changed_ts",0 );
        
        // mRootView must exist before super.onCreateView, initTheme and initUI, which all look up
        // views beneath it.
        mRootView = inflater.inflate(R.layout.krecordlist_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        // Cancels any krecord sync still running on the controller and removes this listener, so
        // the following add leaves exactly one registration.
        removeService();
		addListenService();
        // mContext must be set before initUI, which casts it to Activity and builds widgets with
        // it.
        mContext = getActivity();
        initTheme();
        initUI();
        initListener();
        ImageTrimmer.instance().addObserver(this);
        ImageFileDownloader.instance().addObserver(this);
        MemModel.instance().addObserver(this);
		PackModel.instance().addObserver(this);
		// init runs after initUI and initListener because initAdapter attaches an adapter to
		// mListView and setNotepadListener needs mMarkMenuView.
		init();
        MemModel.instance().addObserver(this);	
        NoteKrecordModel.instance().addObserver(this);
        return mRootView;
    }

	/**
	 * The list is redrawn when the mark controller reports edits or a review was started.
	 * Otherwise it is redrawn when MemModel's change time is newer than the last one seen.
	 * Example: seen 100, model 140 gives a redraw and seen becomes 140; a later resume with the
	 * model still at 140 does nothing.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Boolean refreshed = false;
		if(MarkController.instance().editFlag() || isStartReview()) {
			MarkController.instance().resetEditFlag();
			if (!refreshed) {
				refreshListViewData();
				refreshed = true;
			}
		}
		if (isStartReview()) {
			setStartReview(false);
			if(mBkid!=null && mBkid.length()>0) {}
		}
		if(!refreshed && mMemChangedTs < MemModel.instance().getMemChangedTs()){//memmodel改了，但没人刷新界面
			mMemChangedTs = MemModel.instance().getMemChangedTs();
			refreshListViewData();
			refreshed = true;
		}
		
	}
	
	/**
	 * Stores the change time that onCreateView reads back after recreation.
	 */
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putLong("pref_mem_changed_ts", mMemChangedTs);// 保存
	}

    @Override
    public void onStop(){
    	super.onStop();
    	// Pending marks are committed whenever the fragment leaves the screen.
    	MarkController.instance().saveAndCommit();
    	pauseMediaPlayer();
    }
    
    @Override 
    public void onDestroy()
    {  
    	// The achievement models are detached from this fragment before their references are
    	// dropped.
    	if(mKbaseAchievModel!=null) {
        	mKbaseAchievModel.addListener(null);
        	mKbaseAchievModel = null;
		}
		if(mBookAchievModel!=null) {
        	mBookAchievModel.setListener(null);
        	mBookAchievModel = null;
		}  
        // Undoes the sync listener registration and cancels a running krecord sync.
        removeService();
        ImageTrimmer.instance().deleteObserver(this);
        ImageFileDownloader.instance().deleteObserver(this);
        // Image requests still queued in the downloader are discarded along with the observer.
        ImageFileDownloader.instance().clearWaiting(); // 删除正在等待中的request
        MemModel.instance().deleteObserver(this);
        NoteKrecordModel.instance().deleteObserver(this);
        PackModel.instance().deleteObserver(this);
        super.onDestroy(); 
    }  
    
    /**
     * Any button in the mark menu closes its popup.
     */
    public void onButtonClicked(int index) {
    	hideNoteMenu();
    }
    
    public void onMenuButtonClicked(View btn, Handler h, Krecord krecord) {
    	showMarkMenuView(btn, h, krecord);
    }
    
	// 初始化对象
	private void init() {
        // Relies on mMarkMenuView, which initUI created through resetMarkMenuView.
        setNotepadListener(this);
        
        Bundle bundle = getArguments();
        if(bundle==null)
        	bundle =getActivity().getIntent().getExtras();
        if(bundle!=null){
        	String bkid = bundle.getString("bkid");			// 词库ID
	        mCurRank = bundle.getInt("krank", 255);			// 要显示的记忆等级
	        mKbiids = bundle.getIntegerArrayList("kbiids");  // Kbase所有kbiids
	        if(mKbiids==null) {
	        	int kbiid = bundle.getInt("kbiid", KbaseModel.instance().getCurKbiid());
	        	mKbiids = new ArrayList<Integer>();
	        	mKbiids.add(kbiid);
	        }
	        if(!ErUtil.isMongoId(bkid)) {		
		        init(mKbiids, 0, mCurRank);
	        }
	        else {
		        mBkid = bkid;
	        	if(BookModel.instance().isNotebook(mBkid)) {
			        mIsNoteBook = true;
		        	init(bkid, 2, mCurRank);
	        	}
	        	else {
			        init(bkid, 1, mCurRank);
	        	}
	        }
        }
        
    }
    
	@Override
	public void onLoadFinished(int bookstat) {
	}
		
	@Override
	protected void initTheme() {
		super.initTheme();

        Theme.Data   theme = Theme.instance().getData();

		// Each themed view is null-checked, so layouts without one of these ids still work.
		ListView vKrecordList = (ListView)mRootView.findViewById(R.id.krecord_list);
		if ( vKrecordList != null ) {
			vKrecordList.setDivider(new ColorDrawable(theme.contentListSepColor));
			vKrecordList.setDividerHeight(this.getResources().getDimensionPixelSize(R.dimen.sep_width));
		}

		View vContentSep = mRootView.findViewById(R.id.content_sep);
		if ( vContentSep != null )
			Theme.setBackground(vContentSep, theme.titlebarSepBgColor1, theme.titlebarSepBgImage1);

		// Mode 0 picks the night drawables; every other mode uses the day ones. The review and
		// study buttons share the same icon.
		int mode = Theme.instance().getCurThemeMode();

		ImageTextWidget vCmdReview = (ImageTextWidget) mRootView.findViewById(R.id.cmd_review);
		if (vCmdReview != null) {
			vCmdReview.setImageResource( mode==0 ? R.drawable.cmd_study_night : R.drawable.cmd_study );
		}
		
		ImageTextWidget vCmdLearn = (ImageTextWidget) mRootView.findViewById(R.id.vCmdStudy);
		if (vCmdLearn != null ) {
			vCmdLearn.setImageResource( mode==0 ? R.drawable.cmd_study_night : R.drawable.cmd_study );
		}
		
		ImageTextWidget vCmdSlideshow = (ImageTextWidget)mRootView.findViewById(R.id.vCmdSlideshow);
		if ( vCmdSlideshow != null ) {
			vCmdSlideshow.setImageResource( mode==0 ? R.drawable.cmd_slideshow_night : R.drawable.cmd_slideshow );
		}
		
		ImageView vDownArrow = (ImageView)mRootView.findViewById(R.id.imageView_mark_arrow);
		if ( vDownArrow != null ) {
			vDownArrow.setImageResource( mode==0 ? R.drawable.popdown_night : R.drawable.popdown );
		}
	}
	
	public boolean isStartReview() {
		return mStartReview;
	}
	
	public void setStartReview(boolean start) {
		mStartReview = start;
	}
	
	/**
	 * Reloads the active adapter and invalidates it so every row is rebuilt; the mark button text
	 * goes back to its default tip.
	 */
	public void load() {
		if(mListType == 2) {
	        mNbKrsAdapter.load();
			mNbKrsAdapter.notifyDataSetInvalidated();
		}
		else {
	        mKrsAdapter.load();
			mKrsAdapter.notifyDataSetInvalidated();
		}
		if (mMarkSelectItemTextView != null)
			mMarkSelectItemTextView.setText(mContext.getString(R.string.statisticbar_mark_btn_tip));
	}
	
	/**
	 * Clears the active adapter; selectRank calls it before swapping the query condition and
	 * reloading.
	 */
	public void emptyListView() {
		if(mListType == 2) {
	        mNbKrsAdapter.emptyData();
			mNbKrsAdapter.notifyDataSetInvalidated();
		}
		else {
	        mKrsAdapter.emptyData();
			mKrsAdapter.notifyDataSetInvalidated();
		}
	}
	
	/**
	 * Notifies every adapter that exists, without reloading, so visible rows redraw from data
	 * already held.
	 */
	public void refreshListViewData() {
		if(mKrsAdapter!=null)
			mKrsAdapter.notifyDataSetChanged();
		if(mNbKrsAdapter!=null)
			mNbKrsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Kbase lists show study only for rank -200 and review for any other rank. Book and notebook
	 * lists show study for 255, 0 and -200 and review otherwise. Example: a book list filtered to
	 * rank 3 shows review.
	 */
	private void changeButtonVisible() {
		if (mListType == 0) {
			if(mKrank == -200) {
				mCmdStudy.setVisibility(View.VISIBLE);
				mCmdReview.setVisibility(View.GONE);
			}
			else {
				mCmdStudy.setVisibility(View.GONE);
				mCmdReview.setVisibility(View.VISIBLE);
			}
		}
		else if(mKrank == 255 || mKrank ==0  || mKrank == -200) {// 显示学习按钮
			mCmdStudy.setVisibility(View.VISIBLE);
			mCmdReview.setVisibility(View.GONE);
		}
		else {// 显示复习按钮
			mCmdStudy.setVisibility(View.GONE);
			mCmdReview.setVisibility(View.VISIBLE);
		}
	}
	
    /**
     * Change fragment to krecord list view. 
     */
    public void init(String bkid, int listType, int krank) {
		mListType = listType;
    	mKrank = krank;
		changeButtonVisible();
    	mBkid = bkid;	
    	mKbiids = null;
    	initAdapter(bkid, mKbiids);	
    	initPopRankView();
    }
    
    /**
     * Same steps as the bkid form, with an empty bkid so initAdapter takes the kbase-adapter
     * branch.
     */
    public void init(ArrayList<Integer> kbiids, int listType, int krank) {
		mListType = listType;
		mKrank = krank;
		changeButtonVisible();
		mBkid = "";
    	mKbiids = kbiids;	
    	initAdapter(mBkid, mKbiids);
    	initPopRankView();
    }

	/**
	 * Builds the batch-mark popup. The add-note button is hidden in the notebook and the
	 * remove-note button everywhere else. Rank button labels come from the ranks of one kbase. If
	 * no kbase is found for the chosen id, the buttons keep their layout text.
	 */
	private void initPopRankView() {
		 mBatchMarkView = LayoutInflater.from(mContext).inflate(R.layout.mark_menu_batch, null, true);
		 if (mBatchMarkView != null) {
			 ImageTextWidget btnLearned = (ImageTextWidget)mBatchMarkView.findViewById(R.id.note_btn_learned);
			 ImageTextWidget btnLearning = (ImageTextWidget)mBatchMarkView.findViewById(R.id.note_btn_learning);
			 ImageTextWidget btnFinished = (ImageTextWidget)mBatchMarkView.findViewById(R.id.note_btn_finished);
			 ImageTextWidget btnFinishing = (ImageTextWidget)mBatchMarkView.findViewById(R.id.note_btn_finishing);
			 ImageTextWidget btnIgnore = (ImageTextWidget)mBatchMarkView.findViewById(R.id.note_btn_ignore);
			 ImageTextWidget btnRemember = (ImageTextWidget)mBatchMarkView.findViewById(R.id.note_btn_remember);
			 ImageTextWidget btnAddNoteBook = (ImageTextWidget)mBatchMarkView.findViewById(R.id.note_btn_addnote);
			 ImageTextWidget btnRemoveNoteBook = (ImageTextWidget)mBatchMarkView.findViewById(R.id.note_btn_removenote);
			 ImageTextWidget btnCancelSelect = (ImageTextWidget)mBatchMarkView.findViewById(R.id.note_btn_cancelselect);
			 if (mListType == 2) {
				 btnAddNoteBook.setVisibility(View.GONE);
			 } else {
			 	 btnRemoveNoteBook.setVisibility(View.GONE);
			 }
			 btnLearned.setOnClickListener(this);
			 btnLearning.setOnClickListener(this);
			 btnFinished.setOnClickListener(this);
			 btnFinishing.setOnClickListener(this);
			 btnIgnore.setOnClickListener(this);
			 btnRemember.setOnClickListener(this);
			 btnAddNoteBook.setOnClickListener(this);
			 btnRemoveNoteBook.setOnClickListener(this);
			 btnCancelSelect.setOnClickListener(this);
			 
			 // A kbase list names one kbase only when it has exactly one kbiid; with several, id 0
			 // is looked up.
			 int kbiid = 0;
			 if (mListType == 0) {
				 if( mKbiids != null && mKbiids.size()==1) {
					 kbiid = mKbiids.get(0);
				 }
			} else if (mListType == 2){
				kbiid = KbaseModel.instance().getDefaultKbiid();
			} else if (mListType == 1) {
				Book book = BookModel.instance().getBook(mBkid);
				kbiid = book.kbiid;
			}
			 Kbase kbase = KbaseModel.instance().getKbase(kbiid);
			 if (kbase != null) {
				 for (int j=0; j<kbase.ranks.size(); j++) {
					 int rank = kbase.ranks.get(j).id;
					 // Only the six rank ids that have a button get a label; other ranks in the
					 // kbase are skipped.
					 switch (rank) {
						 case Kbases.KRANK_REMEMBER:
							 btnRemember.setText(kbase.ranks.get(j).name); 
							 break;
						case Kbases.KRANK_IGNORE:
							btnIgnore.setText(kbase.ranks.get(j).name);
							break;
						case Kbases.KRANK_LEARNING:
							btnLearning.setText(kbase.ranks.get(j).name);
							break;
						case Kbases.KRANK_FINISHING:
							btnFinishing.setText(kbase.ranks.get(j).name);
							break;
						case Kbases.KRANK_FINISHED:
							btnFinished.setText(kbase.ranks.get(j).name);
							break;
						case Kbases.KRANK_LEARNED:
							btnLearned.setText(kbase.ranks.get(j).name);	
							break;
						 default:
							 break;
					 }
				 }
			 }
		 }
		 Theme.stylizeView(mBatchMarkView);
		 // The true argument makes the popup focusable, so it takes input while shown.
		 mPopupBatchMark = new PopupWindow(mBatchMarkView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}    
    
	/**
	 * Forwards to every adapter that exists.
	 */
	public void setCurrentKrecordList(){
		if(this.mKrsAdapter!=null)
			this.mKrsAdapter.setCurrentKrecordList();
		if(this.mNbKrsAdapter!=null)
			this.mNbKrsAdapter.setCurrentKrecordList();	
	}
	
	private void addListenService()
	{
		DataSyncServiceController syncService = DataSyncServiceController.instance();
		syncService.addListener(this);
	}
	
	private void removeService()
	{  
		DataSyncServiceController syncService = DataSyncServiceController.instance();
		if(syncService.syncController != null)
		{
			syncService.syncController.cancelSyncKreocrds();
		} 
		syncService.removeListener(this);
	}	
	
	public void setNotepadListener(MarkWidget.MarkListener lis) {
		if(mMarkMenuView!=null)
			mMarkMenuView.setMarkListener(lis);
	}
	
	/**
	 * The MarkWidget and its popup are created once and reused; each call only resets the layout
	 * to the single-item form with the not-noted state.
	 */
	private void resetMarkMenuView() {
		if (mMarkMenuView == null) {
			mMarkMenuView = new MarkWidget(mContext);
	        mPopupMark = new PopupWindow(mMarkMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
		
        mMarkMenuView.resetLayout(MarkWidget.NOTEMENU_LAYOUT_ITEM, false);
	}

	private void initUI() {
		// The gesture filter reports back through onSwipe, onSingleTap and onDoubleTap on this
		// fragment.
		mDetector = new SimpleGestureFilter((Activity)mContext,this);
		mCmdStudy = (ImageTextWidget)mRootView.findViewById(R.id.vCmdStudy);
		mCmdReview = (ImageTextWidget)mRootView.findViewById(R.id.cmd_review);
		mCmdSlideshow = (ImageTextWidget)mRootView.findViewById(R.id.vCmdSlideshow);
		mListView = (ListView) mRootView.findViewById(R.id.krecord_list);
		mMarkBtnLayout = (LinearLayout) mRootView.findViewById(R.id.mark_btn_laytout);
		mLoadDataProgressBar = (ProgressBar) mRootView.findViewById(R.id.progressBar_loaddata);
		mMarkSelectItemTextView = (TextView) mRootView.findViewById(R.id.Kbase_mark_textview);
		mDarkTipView = new DarkTipView(mContext, DarkTipView.ShowViewType.NOTEBOOK);
		resetMarkMenuView();
	}
	
	/**
	 * Only the adapter that matches the list type is told a sync ended, and only if it exists.
	 */
	public void updateAfterSync() {
		if(mListType == 2) {
			if(mNbKrsAdapter!=null)
				mNbKrsAdapter.updateAfterSync();
		}
		else {
			if(mKrsAdapter!=null)
				mKrsAdapter.updateAfterSync();		
		}
	}

	/**
	 * Opens the record in KrecordViewPagerFragment hosted by ErFragmentActivity. Example: clicks
	 * at 1000 ms and 1200 ms keep only the first; a click at 1300 ms passes, since the stored time
	 * is still 1000. Non-list views and decoration records are ignored.
	 */
	public void showKrecordDetail(View viewClicked) {
		// limit datetime to avoid dual call.
		long now = System.currentTimeMillis();
		if ( now - mLastClickTime < 250 ) return;
		mLastClickTime = now;
		
		if ( !(viewClicked instanceof KrecordListItem) ) 
			return;
				
		KrecordListItem krecordItem = (KrecordListItem)viewClicked;
		if (krecordItem == null) 
			return;
		
		Krecord krecord = krecordItem.krecord();
		if ( krecord == null || krecord.isDecoration()) 
			return;
		
		// 显示当前记录详情	
		Intent intent = new Intent( mContext, ErFragmentActivity.class);
        intent.putExtra("className",KrecordViewPagerFragment.class.getName());
		intent.putExtra("krecord", krecord.id);
		// The notebook and kbase branches below put bkid again, and the later value replaces this
		// one.
		intent.putExtra("bkid", krecord.bkid);
		intent.putExtra("single", false);
		// Book lists pass the book's full name (or short name when empty), the adapter's pkid and
		// the book form of the condition.
		if(mListType == 1) {
			Book book = BookModel.instance().getBook(mBkid);	
			if(book.fullName!=null && book.fullName.length()>0)	
				intent.putExtra("title", book.fullName);				
			else
				intent.putExtra("title", book.name);
			intent.putExtra("pkid", mKrsAdapter.pkid());		
			intent.putExtra("qry_cond", makeQueryCondition(false));		
		}
		else if(mListType == 2) {		
			intent.putExtra("ord",krecord.ord);			
			intent.putExtra("krid",krecord.krid);			
			intent.putExtra("bkid",BookModel.instance().noteBookId());	
			intent.putExtra("title",getResources().getString(R.string.notebook_title));	
			intent.putExtra("qry_cond", makeQueryCondition(false));
		}
		else if(mListType==0) {
			String title = "";
			Context context = getActivity();
			if ( context instanceof ErActivity )
				title = ((ErActivity)context).getHeaderTitle();
			intent.putExtra("title", title);		
			intent.putExtra("krid", krecord.krid);		
			intent.putExtra("bkid", "");	
			intent.putExtra("qry_cond", makeQueryCondition(true));		
		}
		startActivity(intent);	
	}
	
	/**
	 * Shows the progress bar, which loadDataFinish hides when the adapter reports its data loaded.
	 * The adapter is created only once and registers this fragment for selection and item
	 * callbacks, limited to markMaxCount checked rows.
	 */
	private void initAdapter(String bkid, ArrayList<Integer> kbiids) {
		if(mListType == 1 || mListType==0) {
			if(mLoadDataProgressBar != null)
				mLoadDataProgressBar.setVisibility(View.VISIBLE);	
			if(mKrsAdapter == null) {
				// Within types 0 and 1 the constructor follows the bkid: a valid bkid gives a book
				// adapter. Otherwise the total record count of the kbases is computed up front
				// with an empty condition and handed to the kbase adapter.
				if(ErUtil.isMongoId(bkid))
					mKrsAdapter = new KrecordListAdapter(mContext, bkid, mKrank, makeQueryCondition(false), false);
				else {
					int total = KrecordModel.instance().getKbaseKrecordsCount(kbiids, "");
					mKrsAdapter = new KrecordListAdapter(mContext, kbiids, mKrank, total, makeQueryCondition(true), true);
				}
				mKrsAdapter.setListener(this);
				mKrsAdapter.setMaxCheckedItems(markMaxCount);
				mListView.setAdapter(mKrsAdapter);
			}
		}else if(mListType == 2) {
			if(mLoadDataProgressBar != null)
				mLoadDataProgressBar.setVisibility(View.VISIBLE);	
			if(mNbKrsAdapter == null) {
				mNbKrsAdapter = new NoteListAdapter(mContext, makeQueryCondition(false));
				mNbKrsAdapter.setMaxCheckedItems(markMaxCount);
				mNbKrsAdapter.setListener(this);				
				mListView.setAdapter(mNbKrsAdapter);
			}
		}
	}
	
	/**
	 * Touches on the root view go to the gesture detector only while the mark menu is shown and
	 * the touch lands outside its screen bounds; then they are consumed, and a single tap closes
	 * the menu. All other touches are not consumed.
	 */
	private void initListener() {
		mRootView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent me) {
				Boolean rtv = false;
				if(mDetector!=null) {
					float x = me.getRawX();
					float y = me.getRawY();
					if(mMarkMenuView.isShown()) {
					    int[] location = new int[2];
					    mMarkMenuView.getLocationOnScreen(location);
					    // 触点在标记菜单之外时交给手势检测
					    if(x>=location[0] && x<=(location[0]+mMarkMenuView.getWidth()) && 
					        y>=location[1] && y<=(location[1]+mMarkMenuView.getHeight())   ){    
					    }else {
							mDetector.onTouchEvent(me);
							rtv = true;
					    }						
					}
				}
				return rtv;
			}
		});
		mCmdStudy.setOnClickListener(this);
		mCmdReview.setOnClickListener(this);
		mCmdSlideshow.setOnClickListener(this);
		mMarkBtnLayout.setOnClickListener(this);
		// Any touch on the list closes the mark menu; onTouch returns false, so scrolling and
		// clicks still work.
		mListView.setOnTouchListener(this);		

	    // On every scroll state change, more rows are requested when the last visible position is
	    // within 4 of the count. Example: 40 rows with row 36 visible gives 36 >= 36, so loadMore
	    // runs. Extra data for the visible rows is fetched only once scrolling stops.
	    mListView.setOnScrollListener( new AbsListView.OnScrollListener(){
	    	public void onScrollStateChanged(AbsListView view, int scrollState){
				int nCount = 0;
	    		if(mListType == 2) {
	    			nCount = mNbKrsAdapter.getCount();  
					if(view.getLastVisiblePosition()>=(nCount-4))
						mNbKrsAdapter.loadMore();
				}
				else {
	    			nCount = mKrsAdapter.getCount();
	    			if(view.getLastVisiblePosition()>=(nCount-4))
						mKrsAdapter.loadMore();
				}
	    		if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
	    			getExtraData();
	    	}
	    	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
	    	}
	    });
	}

	/**
	 * Asks the active adapter for extra data on the visible range only.
	 */
	private void getExtraData() {
		int firstVisibleItem = mListView.getFirstVisiblePosition();
		int lastVisibleItem = mListView.getLastVisiblePosition();
		if(mListType == 2)
			mNbKrsAdapter.getExtraData(firstVisibleItem, lastVisibleItem);
		else
			mKrsAdapter.getExtraData(firstVisibleItem, lastVisibleItem);
	}
	
	/**
	 * isKbase picks the kbase or the book/notebook form of the condition for mKbiids and mKrank.
	 * The third argument is false here; only getReviewCount passes true.
	 */
	private String makeQueryCondition(boolean isKbase) {
		String qryCond = KbaseModel.instance().getLevelCondOfKrank(mKbiids, mKrank, false, isKbase);
		return qryCond;
	}
	
	/**
	 * Commits pending marks first so the study screen sees them. Book and notebook lists at rank
	 * 255 open StudyEntryDlg; the notebook does so only if it holds notes. Ranks 0 and -200 count
	 * the matching records and start StudyActivity with option 2 when any exist. Kbase lists act
	 * only at rank -200, starting option 3 with their kbiids. Other ranks do nothing.
	 */
	private void startStudy() {
		MarkController.instance().saveAndCommit();
		if(mListType == 1 || mListType==2 ) {
			if(mKrank == 255) {
				if(mListType == 2) {
					if(NoteKrecordModel.instance().itemCount()>0) {
						StudyEntryDlg studyEntryDlg = new StudyEntryDlg(mContext, mBkid, null, mKrank, true);
						studyEntryDlg.show();
					}
				}
				else {
					StudyEntryDlg studyEntryDlg = new StudyEntryDlg(mContext, mBkid, null, mKrank, true);
					studyEntryDlg.show();
					UserModel.instance().setCurBkid(mBkid);
				}
			}
			else if (mKrank == 0 || mKrank == -200 ) {
				// The book/notebook form of the condition is used; the count comes from the book
				// for type 1 and from the notebook for type 2.
				String qryCond = KbaseModel.instance().getLevelCondOfKrank(mKbiids, mKrank, false, false);
				int learnCount = 0;
				if(mListType == 1)			
					learnCount = KrecordModel.instance().getReviewBookKrecordsCount(mBkid, qryCond);
				else
					learnCount = NoteKrecordModel.instance().getKrecordCountByCondition(qryCond);
				if (learnCount > 0) {
					Intent intent = new Intent(mContext, StudyActivity.class);
					Bundle bl = new Bundle();
					bl.putInt("option",  2);
					if(learnCount>0)
						bl.putInt("learnCount", learnCount);
					else
						bl.putInt("learnCount", 30);
					bl.putString("qry_cond", qryCond);
					// The notebook flag is put false and then overwritten with true for notebook
					// lists.
					bl.putBoolean("notebook", false);
					if(mListType == 2)
						bl.putBoolean("notebook", true);
					UserModel.instance().setCurBkid(mBkid);
					bl.putString("bkid", mBkid);
					intent.putExtras(bl);
					startActivity(intent);
				}
			}
		}
		else {
			if(mKrank == -200 ) {
				String qryCond = KbaseModel.instance().getLevelCondOfKrank(mKbiids, mKrank, false, true);
				mReviewAllCount = KrecordModel.instance().getKbaseKrecordsCount(mKbiids, qryCond);
				if(mReviewAllCount>0) {
					Intent intent = new Intent(mContext, StudyActivity.class);
					Bundle bl = new Bundle();
					bl.putInt("option",  3);
					bl.putInt("reviewCount", mReviewAllCount);
					bl.putString("qry_cond", qryCond);
					bl.putString("bkid", "");	
					bl.putIntegerArrayList("kbiids", mKbiids);	
					intent.putExtras(bl);
					startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * True when records match the plain condition but none match the condition built with the
	 * third argument true. Example: all 12, other 0 gives true and review starts directly; all 12,
	 * other 5 gives false. Both count fields are updated as a side effect.
	 */
	private boolean startReviewNow() {
		if(getReviewAllCount() > 0 && getReviewCount() == 0) {
			return true;
		}else
			return false;
	}
	
	/**
	 * Uses the condition form built with the third argument true, counted against kbases, the book
	 * or the notebook by list type; any other list type returns 0.
	 */
	private int getReviewCount() {
		mReviewCount = 0;
		String qryCond;
		if(mListType == 0) {
			qryCond = KbaseModel.instance().getLevelCondOfKrank(mKbiids, mKrank, true, true);
			mReviewCount = KrecordModel.instance().getKbaseKrecordsCount(mKbiids, qryCond);
		}else if(mListType == 1) {
			qryCond = KbaseModel.instance().getLevelCondOfKrank(mKbiids, mKrank, true, false);
			mReviewCount = KrecordModel.instance().getReviewBookKrecordsCount(mBkid, qryCond);	
		}
		else if(mListType == 2) {
			qryCond = KbaseModel.instance().getLevelCondOfKrank(mKbiids, mKrank, true, false);
			mReviewCount = NoteKrecordModel.instance().getKrecordCountByCondition(qryCond);
		}
		return mReviewCount;
	}
	
	/**
	 * Same counting as getReviewCount with the third argument false, stored in mReviewAllCount for
	 * later readers.
	 */
	private int getReviewAllCount() {
		mReviewAllCount = 0;
		String qryCond;
		if(mListType == 0) {
			qryCond = KbaseModel.instance().getLevelCondOfKrank(mKbiids, mKrank, false, true);
			mReviewAllCount = KrecordModel.instance().getKbaseKrecordsCount(mKbiids, qryCond);
		}else if(mListType == 1) {
			qryCond = KbaseModel.instance().getLevelCondOfKrank(mKbiids, mKrank, false, false);		
			mReviewAllCount = KrecordModel.instance().getReviewBookKrecordsCount(mBkid, qryCond);	
		}
		else if(mListType == 2) {
			qryCond = KbaseModel.instance().getLevelCondOfKrank(mKbiids, mKrank, false, false);
			mReviewAllCount = NoteKrecordModel.instance().getKrecordCountByCondition(qryCond);
		}
		return mReviewAllCount;
	}
	
	/**
	 * Ranks -100, 5 and -1 start the review screen whenever any record matches. Other ranks start
	 * it only when startReviewNow agrees; otherwise StudyEntryDlg opens if records exist.
	 * mReviewAllCount is current at that point because startReviewNow always calls
	 * getReviewAllCount first.
	 */
	private void startReview() {
		MarkController.instance().saveAndCommit();
		if (mKrank == -100 || mKrank == 5 || mKrank == -1) {
			if ( getReviewAllCount() > 0) {
				startReviewActivity();
			}
		} else {
			if (startReviewNow()) {
				startReviewActivity();
			} else {
				if (mReviewAllCount > 0) {
					StudyEntryDlg studyEntryDlg;
					if(mListType == 0)
						studyEntryDlg = new StudyEntryDlg(mContext, "", mKbiids, mKrank, true);
					else
						studyEntryDlg = new StudyEntryDlg(mContext, mBkid, mKbiids, mKrank, true);
					studyEntryDlg.show();
				}
			}
		}
		if(mListType==1)
			UserModel.instance().setCurBkid(mBkid);
	}
	
	/**
	 * Sends mReviewAllCount as the review count, so a count method must run first; keepOrder is
	 * set to true. Book and notebook lists also become the user's current book.
	 */
	private void startReviewActivity() {
		String qryCond;
		if(mListType == 0)
			qryCond = KbaseModel.instance().getLevelCondOfKrank(mKbiids, mKrank, false, true);
		else
			qryCond = KbaseModel.instance().getLevelCondOfKrank(mKbiids, mKrank, false, false);
		Intent intent = new Intent(mContext, StudyActivity.class);
		Bundle bl = new Bundle();
		bl.putInt("option",  3);
		bl.putInt("reviewCount", mReviewAllCount);
		bl.putString("qry_cond", qryCond);
		if(mListType == 0) 
			bl.putString("bkid", "");
		else {
			bl.putString("bkid", mBkid);
			UserModel.instance().setCurBkid(mBkid);
		}
		bl.putIntegerArrayList("kbiids", mKbiids);	
		bl.putBoolean("keepOrder", true);
		intent.putExtras(bl);
		startActivity(intent);
	}
	
	/**
	 * Starts the slideshow with option 3, the current rank, the kbiids and the matching condition;
	 * kbase lists send an empty bkid.
	 */
	private void Slideshow() {
        Intent intent = new Intent( mContext, KrecordSlideshowActivity.class);
		Bundle bl = new Bundle();
		bl.putInt("option",  3);
		String qryCond;
		if(mListType == 0) {
			qryCond = KbaseModel.instance().getLevelCondOfKrank(mKbiids, mKrank, false, true);
			bl.putString("bkid", "");	
		}
		else{
			bl.putString("bkid", mBkid);	
			qryCond = KbaseModel.instance().getLevelCondOfKrank(mKbiids, mKrank, false, false);
		}
		bl.putIntegerArrayList("kbiids", mKbiids);	
		bl.putInt("krank", mKrank);	
		bl.putString("qry_cond", qryCond);
		intent.putExtras(bl);
		startActivity(intent);	
	}
	
	/**
	 * Does nothing when no record matches. The nested if/else pairs up so that only book or
	 * notebook lists at rank 255 can open SlideshowEntryDlg, and only when some record has level 1
	 * to 15 or some record is unlearned. Every other case starts the slideshow at once.
	 */
	private void startSlideshow() {
		if(getReviewAllCount()>0) {
			if(mListType == 1 || mListType==2)		
				if(mKrank == 255) {
					int learnedcount;
					if(mListType == 2)
						learnedcount = NoteKrecordModel.instance().getKrecordCountByCondition("(level > 0 and level <16)");
					else
						learnedcount = KrecordModel.instance().getReviewBookKrecordsCount(mBkid, "(level > 0 and level <16)");
					// The unlearned count always uses mBkid, also for the notebook.
					int unlearncount = MemModel.instance().krecordsCountOfUnLearned(mBkid);
					if(learnedcount>0 || unlearncount>0) {
						SlideshowEntryDlg playOptionDlg = new SlideshowEntryDlg(mContext, mBkid);
						playOptionDlg.show();
					}
					else 
						Slideshow();
				}else
					Slideshow();
			else
				Slideshow();
		}
	}
	
	/**
	 * Collects the selection, then alerts when nothing applies. With up to 10 items the notes
	 * change at once on the UI thread and a tip shows. Example: 8 rows to add run at once; 25 go
	 * through MarkTask(true) behind a wait dialog. Only one of the two lists is filled per
	 * operation, so the two-list test checks that one.
	 */
	private void noteBookTask() {
		getNoteBookData();
		if (mNotebookRecordList.size() <= 0 && mNoteBookKridList.size() <=0) {
			String msg = mContext.getString(R.string.statisticbar_msg_noitem_selected);
			ViewUtil.showAlert(msg, mContext, null, ErAlertDialog.Icon.OnlyCancel);				
		} else {
			if(mNotebookRecordList.size() <= 10 && mNoteBookKridList.size() <= 10) {
				addRemoveNoteBook();
				if (mbAddNoteBook) {
					mDarkTipView.showCollectTipView(true, mListView);
					NoteKrecordModel.instance().sendNotify(NoteKrecordModel.NOTIFY_NOTE_ADDED);
				}
				else {
					if (mMarkSelectItemTextView != null)
						mMarkSelectItemTextView.setText(mContext.getString(R.string.statisticbar_mark_btn_tip));
					mDarkTipView.showCollectTipView(false, mListView);
					NoteKrecordModel.instance().sendNotify(NoteKrecordModel.NOTIFY_NOTE_REMOVE);
				}		
			} else {
				mWaitDlg = new ErProgressDialog(mContext, mContext.getString(R.string.statisticbar_notebook_operate_tip), false);
				new MarkTask(true).execute();
			}
		}
	}
	
	/**
	 * Every click first closes the single-record mark menu.
	 */
	public void onClick(View v) {
		hideNoteMenu();
		switch (v.getId()) {
		case R.id.vCmdStudy:
			startStudy();
			break;
		case R.id.vCmdSlideshow:
			startSlideshow();
			break;
		
		case R.id.cmd_review:
			startReview();
			break;
		case R.id.mark_btn_laytout:
			if ( mPopupBatchMark != null ) {
				// Gives the popup a background; older PopupWindow versions need one before outside
				// touches or back will dismiss it.
				mPopupBatchMark.setBackgroundDrawable(new BitmapDrawable());
				// In landscape the popup opens at the right edge of the command container; in
				// portrait it drops down under the mark button.
				if ( DeviceInfo.isLand() ) {
					View vCmdContainer = mRootView.findViewById(R.id.container_cmds);
					int[] loc = new int[2];
					vCmdContainer.getLocationOnScreen(loc);
					
					mPopupBatchMark.showAtLocation(mRootView, Gravity.NO_GRAVITY, loc[0]+vCmdContainer.getWidth(), loc[1]);
				}
				else
					mPopupBatchMark.showAsDropDown(v);
				mPopupBatchMark.update();
			}
			break;
		// Each batch button closes the popup and marks with its rank code: learned 5, learning 1,
		// finished 4, ignore -1, finishing 3, remember -200.
		case R.id.note_btn_learned:
			mPopupBatchMark.dismiss();
			batchMarkRank(5);
			break;
		case R.id.note_btn_learning:
			mPopupBatchMark.dismiss();
			batchMarkRank(1);
			break;
		case R.id.note_btn_finished:
			mPopupBatchMark.dismiss();
			batchMarkRank(4);
			break;
		case R.id.note_btn_ignore:
			mPopupBatchMark.dismiss();
			batchMarkRank(-1);
			break;
		case R.id.note_btn_finishing:
			mPopupBatchMark.dismiss();
			batchMarkRank(3);
			break;
		case R.id.note_btn_remember:
			mPopupBatchMark.dismiss();
			batchMarkRank(-200);
			break;
		case R.id.note_btn_addnote:
			mPopupBatchMark.dismiss();
			mbAddNoteBook = true;
			noteBookTask();
			break;
		case R.id.note_btn_removenote:
			mPopupBatchMark.dismiss();
			mbAddNoteBook = false;
			noteBookTask();
			break;
		case R.id.note_btn_cancelselect:
			mPopupBatchMark.dismiss();
			cancelSelectItems();
			break;		
		default:
			break;
		}
	}
	
	/**
	 * Unchecks all rows in the active adapter and restores the default mark tip.
	 */
	private void cancelSelectItems() {
		if(mListType == 2) {
			mNbKrsAdapter.cancelSelectItem();
		}
		else {
			mKrsAdapter.cancelSelectItem();
		}
		
		if (mMarkSelectItemTextView != null) {
			mMarkSelectItemTextView.setText(mContext.getString(R.string.statisticbar_mark_btn_tip));
		}
	}

	/**
	 * Clears both lists, then reads the checked indexes. Adding keeps every selected record.
	 * Removing keeps only the krids of selected records that are already noted, so unnoted rows
	 * are skipped.
	 */
	private void getNoteBookData() {
		mNotebookRecordList.clear();
		mNoteBookKridList.clear();
		if (mListType == 2) {
			mSellist = mNbKrsAdapter.getSelectItemIndexList();
		} else {
			mSellist = mKrsAdapter.getSelectItemIndexList();
		}
		if (mbAddNoteBook) {
			for (int i=0; i<mSellist.size(); i++) {
				if (mListType == 2) {
					mNotebookRecordList.add(mNbKrsAdapter.getSelectKrecord(mSellist.get(i)));
				} else {
					mNotebookRecordList.add(mKrsAdapter.getSelectKrecord(mSellist.get(i)));
				}
			}
		} else {
			for (int i=0; i<mSellist.size(); i++) {
				Krecord record;
				if (mListType == 2) {
					record = mNbKrsAdapter.getSelectKrecord(mSellist.get(i));
				} else {					
					record = mKrsAdapter.getSelectKrecord(mSellist.get(i));
				}
				if ( record!=null && NoteKrecordModel.instance().isNoted(record.krid) )
					mNoteBookKridList.add(record.krid);
			}	
		}
	}
	
	/**
	 * Adds or removes exactly what getNoteBookData gathered; it may run on the UI thread or inside
	 * MarkTask. Empty lists leave the notebook untouched.
	 */
	private void addRemoveNoteBook() {
		if (mListType == 2) {
			mSellist = mNbKrsAdapter.getSelectItemIndexList();
		}
		else {
			mSellist = mKrsAdapter.getSelectItemIndexList();	
		}
		

		if (mbAddNoteBook) {
			if (mNotebookRecordList.size() > 0) {				
				NoteKrecordModel.instance().addNotes(mNotebookRecordList);
			}
		} else {
			if (mNoteBookKridList.size() > 0) {				
				NoteKrecordModel.instance().removeNotes(mNoteBookKridList);
			}
		}
	}
	
	/**
	 * Marks each selected record with the same rank, then calls saveMems once after the loop. It
	 * runs on MarkTask's background thread.
	 */
	private void startMark(List<Integer> sellist, int rank) {
		for (int i=0; i<sellist.size(); i++) {
			Krecord record;
			if (mListType == 2) {
				record = mNbKrsAdapter.getSelectKrecord(sellist.get(i));
			} else {					
				record = mKrsAdapter.getSelectKrecord(sellist.get(i));
			}
			MarkController.instance().mark(record, rank, false);
		}
		MarkController.instance().saveMems();
	}
	
	/**
	 * The wait dialog is kept in mWaitDlg so MarkTask.onPostExecute can dismiss it.
	 */
	private void markTask() {
		mWaitDlg = new ErProgressDialog(mContext, mContext.getString(R.string.statisticbar_bench_mark_message), false);
		new MarkTask(false).execute();
	}
	
	/**
	 * Stores the rank and selection for MarkTask. Example: 30 selected are marked at once; 70 need
	 * confirmation; 130 produce a prompt formatted with 100, 130 and 30. On confirmation only the
	 * first 100 indexes are kept. The confirming callbacks act only when the dialog reports button
	 * 0.
	 */
	private void batchMarkRank(int rank) {
		mMarkRank = rank;
		if (mListType == 2) {
			mSellist = mNbKrsAdapter.getSelectItemIndexList();
		} else {					
			mSellist = mKrsAdapter.getSelectItemIndexList();	
		}
		
		if ( mSellist.size() > 0) {
			if (mSellist.size() <= markStartPromptCount) {				
				markTask();
			} else if (mSellist.size() > markStartPromptCount && mSellist.size() <= markMaxCount) {
				String strTip = String.format(mContext.getString(R.string.statisticbar_mark_tip), markStartPromptCount);
				ViewUtil.showAlert(strTip, mContext, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0){
							markTask();
						} 
					}
				}, ErAlertDialog.Icon.Question);
			} else {
				String strTip = String.format(mContext.getString(R.string.statisticbar_max_mark_tip), markMaxCount, mSellist.size(), mSellist.size()-markMaxCount);
				ViewUtil.showAlert(strTip, mContext, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0){
							mSellist = mSellist.subList(0, markMaxCount); 
							markTask();
						}
					}
				}, ErAlertDialog.Icon.Question);
			}
		} else {
			String msg = mContext.getString(R.string.statisticbar_msg_noitem_selected);
			ViewUtil.showAlert(msg, mContext, null, ErAlertDialog.Icon.OnlyCancel);				
		}
	}
	 
	/**
	 * Called through onMaxCheckedItemsReached when the adapter refuses a check beyond
	 * markMaxCount.
	 */
	private void showMaxCheckedItemsAlert() {
		String strTip = String.format(mContext.getString(R.string.statisticbar_select_Exceed_tip), markMaxCount);
		ViewUtil.showAlert(strTip, mContext, null, ErAlertDialog.Icon.Information);
	}

	@Override
	public void onSyncServiceConnected() {
		
	}
	
	/**
	 * Only krecord sync events matter; a finished or failed sync redraws the list, while a started
	 * sync is ignored.
	 */
	public void onSyncNotify(SyncNotify notify) {
		if (notify.m_type == SyncType.SYNC_KRECORDS || notify.m_type == SyncType.SYNC_KRECORD) {
			if (notify.m_status != SyncStatus.SYNC_STARTED) {
				if (notify.m_status == SyncStatus.SYNC_FINISHED || notify.m_status == SyncStatus.SYNC_FAILED ) {
					 refreshListViewData();
					 Log.d( getClass().getSimpleName(), "SYNC KRECORD FINISHED.....");
				}
			}
		}
	}

	public void hideNoteMenu() {
		// mPopupMark exists from initUI onward, so this is safe to call only after onCreateView.
		mPopupMark.dismiss();
	}
	
	/**
	 * Loads the record and its noted state into the menu, then anchors the popup top-right. x is
	 * the button width plus large padding, measured from the right edge. y is 120 dp above the
	 * button's top, but never below 60 px. Example: top 500 px at density 2 gives 500 - 240 = 260;
	 * top 200 gives max(-40, 60) = 60.
	 */
	public void showMarkMenuView(View btn, Handler h, Krecord krecord) {
		mMarkMenuView.setKrecord(krecord);
		mMarkMenuView.setClickedView(btn);
		mMarkMenuView.resetLayout(MarkWidget.NOTEMENU_LAYOUT_ITEM, NoteKrecordModel.instance().isNoted(krecord.krid));
		mMarkMenuView.setHandler(h);
		mPopupMark.setBackgroundDrawable(new BitmapDrawable());
		mPopupMark.update();
		
		int[] location = new int[]{0, 0};
		btn.getLocationInWindow(location);
		int x = btn.getWidth() + this.getResources().getDimensionPixelSize(R.dimen.padding_large);
		int y = Math.max(location[1] - UnitConverter.dip2px(mContext, 120), 60);
		mPopupMark.showAtLocation(mRootView, Gravity.TOP|Gravity.RIGHT, x, y);
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		hideNoteMenu();
		return false;
	}
	
	/**
	 * Does nothing when the rank is unchanged. Otherwise it resets the tip, updates the buttons
	 * and empties the list. It then gives the adapter the new condition (the kbase form for type
	 * 0) and reloads.
	 */
	public void selectRank(KrankInfo rankinfo) {
		if( mKrank!=rankinfo.rank) {
			if (mMarkSelectItemTextView != null)
				mMarkSelectItemTextView.setText(mContext.getString(R.string.statisticbar_mark_btn_tip));
			mKrank = rankinfo.rank;
			changeButtonVisible();
			if(mLoadDataProgressBar != null)
				mLoadDataProgressBar.setVisibility(View.VISIBLE);
			emptyListView();
			if(mListType == 2) {
				mNbKrsAdapter.setQueryCondition(makeQueryCondition(false));		
			}
			else if(mListType == 0)
				mKrsAdapter.setQueryCondition(makeQueryCondition(true),true);
			else
				mKrsAdapter.setQueryCondition(makeQueryCondition(false),true);
			load();
		}
	}

	@Override
    public void onLoadFinished() {		
	}
	
	/**
	 * Scans the visible rows for the trimmed record, matching linkid for link records and krid
	 * otherwise. Each match restarts a one-second timer, so a burst of trims yields one redraw.
	 * The timer thread posts message 1 to a Handler, which runs notifyDataSetChanged on the
	 * Handler's thread. The no-argument Handler binds to the looper of the thread that first
	 * creates it.
	 */
	private void trimImages(ImageTrimmerNotifyData data) {
		int firstVisibleItem = mListView.getFirstVisiblePosition();
		int lastVisibleItem = mListView.getLastVisiblePosition();
		for(int i=firstVisibleItem; i<=lastVisibleItem; i++) {
			// Notebook lists have no mKrsAdapter, so this handling stops there.
			if(mKrsAdapter == null)
				return;
			Krecord krecord = (Krecord) mKrsAdapter.getItem(i);
			if(krecord!=null && data.krid.equals(krecord.isLink() ? krecord.linkid : krecord.krid)) {
				Log.v("StatisticView.update", "trim end recv:" + krecord.krid + "," + krecord.answer);
				if (mPictureHandler == null) {
    				mPictureHandler = new Handler() {
    	                public void handleMessage(Message msg) {
    	                    switch (msg.what) {
    	                        case 1:
    	                        	mKrsAdapter.notifyDataSetChanged();
    	                            break;
    	                        default:
    	                            break;
    	                    }
    	   
    	                    super.handleMessage(msg);
    	                }
    	            };
				}

				if (mPictureTimer != null)
                	mPictureTimer.cancel();
            
				mPictureTimer = new Timer();
				mPictureTimer.schedule(new TimerTask()
	    	            {
							@Override
							public void run() {
								Message msg = new Message();
                        		msg.what = 1;
                        		mPictureHandler.sendMessage(msg);
	    	                }
	    	            },1000);
			}
		}
	}
	
	private Handler mPictureHandler;
	private Timer mPictureTimer;
	/**
	 * Dispatches by source. Notebook changes reload only the notebook list, and MemModel changes
	 * redraw only when the notify type asks for it. Downloaded images are loaded for the matching
	 * visible record. A pack that reached the downloaded sync state reloads the list when the
	 * current book belongs to it.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if(observable == NoteKrecordModel.instance() && mIsNoteBook)
			load();
		if(observable == MemModel.instance()) {
			MemsChangedNotify notify = (MemsChangedNotify)data;
			if(notify!=null && MemsChangedNotify.needRefresh(notify.m_type))
				refreshListViewData();
		}
		if(observable == ImageTrimmer.instance()) {
			trimImages((ImageTrimmerNotifyData)data);			
		}
		else if(observable == ImageFileDownloader.instance())
		{
			StaticFileDownLoadNotify notifyData = (StaticFileDownLoadNotify)data;
			int firstVisibleItem = mListView.getFirstVisiblePosition();
			int lastVisibleItem = mListView.getLastVisiblePosition();
			// Only visible rows are checked; the first record whose id matches the download gets
			// its image, and the loop stops.
			for(int i=firstVisibleItem; i<=lastVisibleItem; i++) {
				if(mKrsAdapter == null)
					return;
				Krecord krecord = (Krecord) mKrsAdapter.getItem(i);
				if(krecord!=null && krecord.id == notifyData.krecord.id) {
					QaPicView.getImageForListType(mContext, krecord);										
					break;
				}
			}
			return;
		}else if(observable == PackModel.instance()) {
			Integer pkid = (Integer)data;
			Pack pack = PackModel.instance().getPackById(pkid);
		    // Pack sync flags at or above SYNC_PACK_DOWNLOADED count as downloaded; kbase lists,
		    // which have no valid bkid, never reload here.
		    if(pack!=null && pack.syncFlag>=PackModel.SYNC_PACK_DOWNLOADED) {
		    	if(ErUtil.isMongoId(mBkid) && BookModel.instance().inPack(mBkid, pkid))
					load();
		    }
		}
	}

	@Override
	public void onMaxCheckedItemsReached() {
		showMaxCheckedItemsAlert();
	}


	/**
	 * Adapter callback after each check change: a positive count shows the formatted count, zero
	 * restores the default tip.
	 */
	@Override
	public void setCheckItemCount(int checkCount) {
		if ( checkCount > 0) {
			if (mMarkSelectItemTextView != null)
				mMarkSelectItemTextView.setText(String.format(mContext.getString(R.string.statisticbar_mark_item_count), checkCount));	
		} else {
			if (mMarkSelectItemTextView != null)
				mMarkSelectItemTextView.setText(mContext.getString(R.string.statisticbar_mark_btn_tip));				
		}
	}

	/**
	 * Hides the progress bar shown by initAdapter or selectRank.
	 */
	@Override
	public void loadDataFinish() {
		if(mLoadDataProgressBar != null)
			mLoadDataProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onSwipe(int direction) {
	}

	@Override
	public void onSingleTap() {
		hideNoteMenu();
	}

	@Override
	public void onDoubleTap() {
	}

	@Override
	public void onItemClick(KrecordListItem item) {
		showKrecordDetail(item);
	}

	@Override
	public void onMarkButtonClick(View v, Handler h, Krecord krecord) {
		showMarkMenuView(v, h, krecord);		
	}

	@Override
	public void onCloseClicked() {
	}
	
	/**
	 * Runs a batch mark or a large notebook change off the UI thread, reading the fragment's
	 * shared fields. onPostExecute runs on the UI thread. It sends the note-added or note-removed
	 * notify, or for marks asks MemModel for a sync and redraws. The wait dialog is always
	 * dismissed and cleared at the end.
	 */
	class MarkTask extends  AsyncTask<Void, Void, Integer>  {
		boolean mbNoteBookOperate;
		
		MarkTask(boolean bNoteBook) {
			mbNoteBookOperate = bNoteBook;
		}
		
		protected Integer doInBackground(Void... unused) {
			// The mode is fixed per task by the constructor flag; true means notebook add/remove,
			// false means rank marking of mSellist.
			if(mbNoteBookOperate)
				addRemoveNoteBook();
			else
				startMark(mSellist, mMarkRank);
			return 0;
		}
		
		protected void onPostExecute(Integer result) {
			if(mbNoteBookOperate) {
				if (mbAddNoteBook) {
					NoteKrecordModel.instance().sendNotify(NoteKrecordModel.NOTIFY_NOTE_ADDED);
				}
				else {
					if (mMarkSelectItemTextView != null)
						mMarkSelectItemTextView.setText(mContext.getString(R.string.statisticbar_mark_btn_tip));
					NoteKrecordModel.instance().sendNotify(NoteKrecordModel.NOTIFY_NOTE_REMOVE);
				}
			}
			else {
				MemModel.instance().nofityNeedSync();
				refreshListViewData();
			}
			
			if (mWaitDlg != null) {
				mWaitDlg.dismiss();
				mWaitDlg = null;
			}
		}
	}
}
