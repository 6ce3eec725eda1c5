/*
 * A LinearLayout that shows ten rows of learning-rank statistics (name, percentage bar, count,
 * arrow), either for one book or for the current knowledge base. init picks book mode when a book
 * id is given and kbase mode otherwise. It first resets every row to its rank name, then creates
 * the matching model, registers this view as its listener, loads and paints. onLoadFinished
 * repaints from the model and tells the AchievItemListener; MemModel notifications trigger
 * reloads. Clicking a row with a positive count hands a KrankInfo, read back from the row's views,
 * to the listener.
 */
package com.zensara.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.zensara.database.mems.RankCountInfo;
import com.zensara.ercet.R;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.model.mems.MemModel;
import com.zensara.model.mems.MemsChangedNotify;
import com.zensara.model.statistic.BookAchievModel;
import com.zensara.model.statistic.KbaseAchievModel;
import com.zensara.model.statistic.StatisticLoadListener;
import com.zensara.theme.Theme;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class AchievView extends LinearLayout implements Observer, StatisticLoadListener, KbaseModel.OnLoadListener
{
	/**
	 * Row indexes 0 to 9. Each one indexes all six id arrays below, so those arrays must keep this
	 * same order and exactly ten entries.
	 */
	public static final int ROW_LEARNED = 0;
	public static final int ROW_FINISHED =1;
	public static final int ROW_WILLFINISHED =2;
	public static final int ROW_LEARNING = 3;
	public static final int ROW_NOTLEARNED = 4;
	public static final int ROW_EMPHAASIS = 5;
	public static final int ROW_IGNORE = 6;
	public static final int ROW_ALL = 7;
	public static final int ROW_UNKNOWN = 8;
	public static final int ROW_REMEMBER = 9;
	
	private static final int rankNameIds[] = 
	   { R.id.learn_level_01_1,
		 R.id.learn_level_02_1,
		 R.id.learn_level_03_1,
		 R.id.learn_level_04_1,
		 R.id.learn_level_05_1,
		 R.id.learn_level_06_1,
		 R.id.learn_level_07_1,
		 R.id.learn_level_08_1,
		 R.id.learn_level_09_1,
		 R.id.learn_level_10_1,
	   };
	
	private static final int progressBarIds[] = 
	   { R.id.learn_level_01_2,
		 R.id.learn_level_02_2,
		 R.id.learn_level_03_2,
		 R.id.learn_level_04_2,
		 R.id.learn_level_05_2,
		 R.id.learn_level_06_2,
		 R.id.learn_level_07_2,
		 R.id.learn_level_08_2,
		 R.id.learn_level_09_2,
		 R.id.learn_level_10_2,
	   };
	
	private static final int countPanelIds[] = { R.id.statisticbar_level_01_3,
										  R.id.statisticbar_level_02_3,
										  R.id.statisticbar_level_03_3,
										  R.id.statisticbar_level_04_3, 
										  R.id.statisticbar_level_05_3,
										  R.id.statisticbar_level_06_3,
										  R.id.statisticbar_level_07_3,
										  R.id.statisticbar_level_08_3,
										  R.id.statisticbar_level_09_3, 
										  R.id.statisticbar_level_10_3
										  };
	/**
	 * Clickable row panels. clickAchievRow finds the selected row by matching the clicked view's
	 * id against this array.
	 */
	private static final int rowIds[] = {R.id.statisticbar_row_01,
										  R.id.statisticbar_row_02,
										  R.id.statisticbar_row_03,
										  R.id.statisticbar_row_04, 
										  R.id.statisticbar_row_05,
										  R.id.statisticbar_row_06,
										  R.id.statisticbar_row_07,
										  R.id.statisticbar_row_08,
										  R.id.statisticbar_row_09, 
										  R.id.statisticbar_row_10
										  };
	
	private static final int rightLayout[] = {
		R.id.layout_row_01,
		R.id.layout_row_02,
		R.id.layout_row_03,
		R.id.layout_row_04,
		R.id.layout_row_05,
		R.id.layout_row_06,
		R.id.layout_row_07,
		R.id.layout_row_08,
		R.id.layout_row_09,
		R.id.layout_row_10,
	};
	
	private static final int rightimages[] = {
		R.id.imageView_row_01,
		R.id.imageView_row_02,
		R.id.imageView_row_03,
		R.id.imageView_row_04,
		R.id.imageView_row_05,
		R.id.imageView_row_06,
		R.id.imageView_row_07,
		R.id.imageView_row_08,
		R.id.imageView_row_09,
		R.id.imageView_row_10,
	};
	
	/**
	 * Index of the selected row, or -1 for none. Set by init through getRow and by row clicks, and
	 * read by getCurRankInfo.
	 */
	private int mCurSelectRow = -1;
	private boolean mHighlightCurrentRow = false;
	
	private KbaseAchievModel mKbaseAchievModel = null;
	private BookAchievModel mBookAchievModel = null;
	private AchievItemListener mListener = null;
	/**
	 * Model total from the last paint. It is copied into KrankInfo.itemCount, not summed from the
	 * rows.
	 */
	private int mTotalCount = 0;
	
	private String mBkid;
	/**
	 * When true, the show methods create and register a model but skip loading, so rows keep the
	 * zeros set by initAchievUI until reload or a MemModel notification.
	 */
	private boolean mNeedDownLoad = false;
	private boolean mbNoteBook = false;
	/**
	 * Set only in kbase mode. update(Observable, Object) uses it to decide which notification type
	 * triggers a reload.
	 */
	private boolean mbKbase = false;
	
	private ProgressBar mLoadDataProgressBar = null;
	
	public void setNoteBook(boolean notebook){mbNoteBook = notebook;}
	public void setNeedDownload(boolean need) {mNeedDownLoad = need;}
	
	/**
	 * This constructor inflates no layout, adds no click listeners and does not observe MemModel.
	 * The null-guarded lookups in update therefore find no views.
	 */
	public AchievView(Context context) 
	{
		super(context);
	}
	
	private void initAchievUI()
	{
		// Rank names are keyed by rank value, so getRank converts each row first. A missing name
		// gives null, which update skips, leaving the layout's text in place.
		Map<Integer, String> _rankNames = KbaseModel.instance().getKrankNames(KbaseModel.instance().getCurKbiid());
		for (int i = 0; i < rowIds.length; i++)
		{
			int rank = getRank(i);
			String rankname = _rankNames.get(rank);
			update(i, rankname, 0, 0);
		}
	}
	
	/**
	 * An unknown rank makes getRow return -1, so getCurRankInfo returns null until a row is
	 * clicked.
	 */
	public void init(String bookid, int kbaseid, int rank)
	{
		mBkid = bookid;
		mCurSelectRow = getRow(rank);
		
		initAchievUI();

		if (mBkid!= null && mBkid.length() > 0 )
		{
			showBookAchiev();
		}
		else
		{
			mbKbase = true;
			showKbaseAchiev();
		}	
	}
	
	public AchievView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		// Both custom attributes are read with a null namespace and default to false.
		boolean isMenuLayout = attrs.getAttributeBooleanValue(null, "is_menu_layout", false);
		if ( isMenuLayout )
			LayoutInflater.from(context).inflate(R.layout.achievview_menu, this, true);
		else
			LayoutInflater.from(context).inflate(R.layout.achievview, this, true);
		
		mHighlightCurrentRow  = attrs.getAttributeBooleanValue(null, "highlight_current_row", false);
		initUI();
		
		if(!isInEditMode())
			Theme.stylizeView(this);
			
		initListener();
			
		// MemModel holds this view as an observer until destroy removes it.
		MemModel.instance().addObserver(this);
	}

	
	public AchievItemListener getListener() {
		return mListener;
	}

	public void setListener(AchievItemListener listener) {
		this.mListener = listener;
	}
	
	/**
	 * Both models may exist, and each one that does is reloaded.
	 */
	public void reload()
	{
		if (mKbaseAchievModel != null)
			mKbaseAchievModel.reload(KbaseModel.instance().getCurKbiid(), false);
		if (mBookAchievModel != null)
			mBookAchievModel.load(mBkid, false);
	}
	
	public void showKbaseAchiev()
	{
		int kbaseId = KbaseModel.instance().getCurKbiid();
		// The old model's listener is cleared with addListener(null) before the model is replaced.
		// This keeps its load callback from reaching this view.
		if (mKbaseAchievModel != null)
		{
			mKbaseAchievModel.addListener(null);
			mKbaseAchievModel = null;
		}
		
		mKbaseAchievModel = new KbaseAchievModel(kbaseId);
		mKbaseAchievModel.addListener(this);
		
		if (!mNeedDownLoad)
		{
			if (mLoadDataProgressBar != null)
				mLoadDataProgressBar.setVisibility(VISIBLE);
			
			// Paints right after load returns, with whatever the model holds at that point.
			// onLoadFinished paints again when the listener is called.
			mKbaseAchievModel.load(false);
			
			updateKbaseAchiev();
		}
	}
	
	private void updateKbaseAchiev()
	{
		SparseArray<RankCountInfo> infos = mKbaseAchievModel.getRankInfos();
		int total = mKbaseAchievModel.getTotal();
		// Each SparseArray key is passed straight to update as a row index, so keys outside 0 to 9
		// are ignored there. Progress uses integer division: count 37, total 120 gives 37*1000/120
		// = 308, then 308/10 = 30 percent.
		for (int i = 0; i < infos.size(); i++)
		{
			int key = infos.keyAt(i);
			RankCountInfo info = infos.valueAt(i);
			if (info != null)
			{
				int nProgress = 0;
				if (total > 0)
				{
					nProgress = (info.count*1000/total)/10;
				}
				update(key, info.rankName , nProgress , info.count);
			}
		}
		// The total is stored after the rows are painted, so KrankInfo reads the value from this
		// pass.
		mTotalCount = total;
	}
	
	private void showBookAchiev()
	{
		// Same flow as showKbaseAchiev: mNeedDownLoad decides whether load runs and the rows are
		// painted now.
		mBookAchievModel = new BookAchievModel();
		mBookAchievModel.setListener(this);
		
		if (!mNeedDownLoad)
		{
			if (mLoadDataProgressBar != null)
				mLoadDataProgressBar.setVisibility(VISIBLE);
			
			mBookAchievModel.load(mBkid,false);
			
			updateBookAchiev();
		}
			
	}
	
	private void updateBookAchiev()
	{
		SparseArray<RankCountInfo> infos = mBookAchievModel.getRankInfos();
		int total = mBookAchievModel.getTotal();
		// Same painting rule as updateKbaseAchiev. A total of 0 leaves every bar at 0 but still
		// shows the counts.
		for (int i = 0; i < infos.size(); i++)
		{
			int key = infos.keyAt(i);
			RankCountInfo info = infos.valueAt(i);
			if (info != null)
			{
				int nProgress = 0;
				if (total > 0)
				{
					nProgress = (info.count*1000/total)/10;
				}
				update(key, info.rankName , nProgress , info.count);
			}
		}
		mTotalCount = total;
	}
	
	/**
	 * Detaches both models and leaves MemModel's observer list. The MemModel singleton keeps a
	 * reference to this view until this runs.
	 */
	public void destroy()
	{
		if (mKbaseAchievModel != null)
		{
			mKbaseAchievModel.addListener(null);
			mKbaseAchievModel = null;
		}
		
		if (mBookAchievModel != null)
		{
			mBookAchievModel.setListener(null);
			mBookAchievModel = null;
		}
		
		MemModel.instance().deleteObserver(this);
	}
	
	private void initUI()
	{
		mLoadDataProgressBar = (ProgressBar)findViewById(R.id.progressBar_loaddata);
	}
	
	private void initListener()
	{
		// The casts and setOnClickListener assume both inflatable layouts contain all ten row ids;
		// a missing row would throw here.
		for (int i = 0; i < rowIds.length; i++)
		{	
			TableRow rowPanel = (TableRow)this.findViewById(rowIds[i]);
			rowPanel.setOnClickListener( new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					clickAchievRow(v.getId());	
				}
			});
		}
	}
	
	// maps a rank value to its row index
	private int getRow (int rank)
	{
		int row;
		// For example, rank 5 gives ROW_LEARNED (0) and rank 255 gives ROW_ALL (7).
		switch (rank)
		{
		case 5:
			row = ROW_LEARNED;
			break;
		case 3:
			row = ROW_WILLFINISHED;
			break;
		case 1:
			row = ROW_LEARNING;
			break;
		case -2:
			row = ROW_EMPHAASIS;
			break;
		case 0:
			row = ROW_NOTLEARNED;
			break;
		case -1:
			row = ROW_IGNORE;
			break;
		case 4:
			row = ROW_FINISHED;
			break;
		case -100:
			row = ROW_UNKNOWN;
			break;
		case 255:
			row = ROW_ALL;
			break;
		case -200:
			row = ROW_REMEMBER;
			break;
		// Unknown ranks give -1, which update and showRow reject.
		default:
			row = -1;
		}
		return row;
	}
	
	// maps a row index to its rank value
	private int getRank (int row)
	{
		int rank;
		switch (row)
		{
		case ROW_LEARNED:
			rank = 5;
			break;
		case ROW_WILLFINISHED:
			rank = 3;
			break;
		case ROW_LEARNING:
			rank = 1;
			break;
		case ROW_EMPHAASIS:
			rank = -2;
			break;
		case ROW_NOTLEARNED:
			rank = 0;
			break;
		case ROW_IGNORE:
			rank = -1;
			break;
		case ROW_FINISHED:
			rank = 4;
			break;
		case ROW_UNKNOWN:
			rank = -100;
			break;
		case ROW_ALL:
			rank = 255;
			break;
		case ROW_REMEMBER:
			rank = -200;
			break;
		// Unknown rows map to 255, the same rank as ROW_ALL.
		default:
			rank = 255;
		}
		return rank;
	}
	
	/**
	 * Values are read back from what the row currently displays, not from the model, so count is
	 * the displayed text. Row must be 0 to 9 or the array lookups throw.
	 */
	private KrankInfo getRankInfo(int row)
	{
		// get rank
		int rank = getRank(row);
		
		KrankInfo rankinfo = new KrankInfo();
		rankinfo.rank = rank;
		rankinfo.itemCount = mTotalCount;
		
		TextView name = (TextView)findViewById(rankNameIds[row]);
		if ( name != null )
			rankinfo.name = name.getText().toString();
		
		ProgressBar progressView = (ProgressBar)findViewById(progressBarIds[row]);
		if ( progressView != null )
			rankinfo.progress = progressView.getProgress();
		
		TextView countView = (TextView)findViewById(countPanelIds[row]);
		if ( countView != null )
			rankinfo.count = countView.getText().toString();
		
		return rankinfo;
	}
	
	public KrankInfo getCurRankInfo()
	{
		KrankInfo rtv = null;
		
		if ( mCurSelectRow >= 0 )
		{
			rtv = getRankInfo(mCurSelectRow);
		}
		return rtv;
	}

	public void update (int row, String rankname, int progress, int count)
	{
		// Rejects indexes outside the ten rows, such as the -1 returned by getRow.
		if (row < 0 || row > 9)
		{
			return ;
		}
		
		TextView  nameView = (TextView)findViewById(rankNameIds[row]);
		if (nameView != null)
		{
			if (rankname != null && rankname.length() > 0)
				nameView.setText(rankname);
		}
		
		ProgressBar progressView = (ProgressBar)findViewById(progressBarIds[row]);
		if (progressView != null)
			progressView.setProgress(progress);
		
		TextView countView = (TextView)findViewById(countPanelIds[row]);
		if (countView != null)
		{
			// The count is always written as a decimal integer, which lets showRow and
			// clickAchievRow parse it back with Integer.parseInt.
			countView.setText(String.format("%d", count));
		}
		
		// In kbase mode (no book id), every call hides row index 4 and restyles the last row, so
		// this repeats for each painted row.
		if (mBkid == null || mBkid.length() == 0)
			hideRow();
		
		showRow(row);
	}
	
	private void hideRow()
	{
		// statisticbar_row_05 is index 4, ROW_NOTLEARNED; it is hidden together with its separator
		// line.
		TableRow unlearnrow = (TableRow)findViewById(R.id.statisticbar_row_05);
		if (unlearnrow != null)
			unlearnrow.setVisibility(View.GONE);
		View viewline = findViewById(R.id.view_line_row_05);
		if (viewline != null)
			viewline.setVisibility(View.GONE);
		TableRow rememberrow = (TableRow)findViewById(R.id.statisticbar_row_10);
		if (rememberrow != null)
		{
			// The tag is set before stylizeView is called on this row, and stylizeView runs again
			// on every kbase-mode update.
			rememberrow.setTag("transRoundTopButton");
			Theme.stylizeView(rememberrow);
		}
	}
	
	public void hideRightLayout()
	{
		for (int i = 0; i < rightLayout.length; i++)
		{
			// INVISIBLE keeps the right-hand areas' space in the row layout, unlike GONE.
			LinearLayout right =(LinearLayout)findViewById(rightLayout[i]);
			if (right != null)
				right.setVisibility(View.INVISIBLE);
		}
	}
	
	public void showRow(int row)
	{
		if (row < 0 || row > 9)
		{
			return;
		}
		TextView ViewCount = (TextView)findViewById(countPanelIds[row]);
		if (ViewCount != null)
		{
			String strCount = ViewCount.getText().toString();
			// Only a non-empty count is parsed. The arrow is hidden for zero and shown for any
			// other count.
			if (strCount != null && strCount.length() > 0)
			{
				int count = Integer.parseInt(strCount);
				ImageView rightArrow = (ImageView)findViewById(rightimages[row]);
				if (count == 0)
				{
					if (rightArrow != null)
						rightArrow.setVisibility(View.INVISIBLE);
				}else
				{
					if (rightArrow != null)
						rightArrow.setVisibility(View.VISIBLE);
				}
				// statisticbar_row_09 is index 8, ROW_UNKNOWN. It and its separator are made
				// visible once the count is positive, and this method never hides them again.
				if (rowIds[row] == R.id.statisticbar_row_09)
				{
				TableRow rowPanel = (TableRow)this.findViewById(rowIds[row]);
				View viewline = findViewById(R.id.view_line_row_09);
				if (count > 0)
				{
					rowPanel.setVisibility(View.VISIBLE);
					viewline.setVisibility(View.VISIBLE);
				}
				}
			}
		}
	}
	
	/**
	 * The selection moves to the clicked row even when its count is zero, but the listener is only
	 * called for a positive count.
	 */
	private   void  clickAchievRow(int id)
	{
		for ( int i=0; i < rowIds.length; ++ i )
		{
			TableRow row = (TableRow)this.findViewById(rowIds[i]);
			
			if (id == rowIds[i])
			{
				mCurSelectRow = i;
				
				TextView ViewCount = (TextView)findViewById(countPanelIds[i]);
				if (ViewCount != null)
				{
					String strCount = ViewCount.getText().toString();
					if (strCount != null && strCount.length() > 0 )
					{
						int count = Integer.parseInt(strCount);
						if (count > 0)
						{
							KrankInfo rankinfo = new KrankInfo();;
							rankinfo  = getRankInfo(mCurSelectRow);
							if (mListener != null)
								mListener.selectRank(rankinfo);
						}
					}
				}
			}
		}
	}


	@Override
	public void update(Observable observable, Object data) 
	{
		if ( observable == MemModel.instance() )
		{
			// Assumes MemModel always sends a MemsChangedNotify or null as data.
			MemsChangedNotify notify = (MemsChangedNotify) data;
			if ( notify != null)
			{
				if (mbKbase)
				{
					// Kbase mode reloads only for kbase statistics changes on the current
					// knowledge base.
					if (notify.m_type == MemsChangedNotify.MEMS_STAT_KBASE)
					{
						if (mKbaseAchievModel != null && notify.kbiid ==  KbaseModel.instance().getCurKbiid())
							mKbaseAchievModel.reload(notify.kbiid, false);
					}
				}
				else
				{
					// Book mode reloads for book changes whose bkid matches ignoring case. With
					// mbNoteBook set, any notification reloads, whatever its type or bkid.
					if (notify.m_type == MemsChangedNotify.MEMS_STAT_BOOK || mbNoteBook)
					{
						if (mBookAchievModel != null && (mbNoteBook || (notify.bkid != null && notify.bkid.compareToIgnoreCase(mBkid) == 0)))
							mBookAchievModel.load(mBkid, false);
					}
				}
			}
		}
		
	}
	
	/**
	 * onLoadFinished fires after each repaint caused by a model load; selectRank fires on clicks
	 * of rows whose count is positive.
	 */
	public static interface AchievItemListener
	{
		public void onLoadFinished();
		public void selectRank(KrankInfo rankinfo);
	}


	public void onCurKbaseChanged() 
	{
		
	}
	
	@Override
	public void onLoadFinished(int error) 
	{
		if (mLoadDataProgressBar != null)
			mLoadDataProgressBar.setVisibility(View.GONE);
		
		// If both models exist, only the kbase model is repainted; the book model is used only
		// when no kbase model is set.
		if (mKbaseAchievModel != null)
		{
			updateKbaseAchiev();
			if (mListener != null)
			{
				mListener.onLoadFinished();
			}
		}
		else
			if (mBookAchievModel != null)
			{
				updateBookAchiev();
				if (mListener != null)
				{
					mListener.onLoadFinished();
				}
			}
	}
	
	@Override
	public void onKbaseChanged(String text, int kbaseid) 
	{
	
	}
}
