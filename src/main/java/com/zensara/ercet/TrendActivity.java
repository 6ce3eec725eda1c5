/*
 * Shows a study-history line chart for the current knowledge base, with either three count series
 * (finished, studied, reviewed) or one study-time series over a chosen period. onCreate must run
 * initData before bindListener and updateHistogram: getData fills the four raw lists from MemModel
 * and then getCountValues or getTimeValues puts the plotted lists into mValues and sets mMaxYValue
 * and mYTitle. updateHistogram reads mCurSettingId, mCurTimeType, mXlabelCount and mValues to
 * build a renderer, axis labels and dataset, then swaps the chart into the barchart layout. Tab
 * clicks, the knowledge-base popup or dialog, and the series toggles change that shared state and
 * then refetch and redraw, or only recolor the existing renderer.
 */
package com.zensara.ercet;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zensara.model.kbase.KbaseModel;
import com.zensara.model.mems.MemModel;
import com.zensara.theme.StylizedArrayAdapter;
import com.zensara.theme.Theme;
import com.zensara.util.device.UnitConverter;
import com.zensara.util.view.ViewUtil;
import com.zensara.view.customview.ErActivity;
import com.zensara.view.customview.HeaderBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class TrendActivity extends ErActivity implements CompoundButton.OnCheckedChangeListener,
		android.view.View.OnClickListener {
	/**
	 * Series colors for finished, studied and reviewed counts; RCOLOR is also the single series
	 * color in time mode.
	 */
	private final static int FCOLOR = Color.rgb(0x6F, 0xD4, 0x61);
	private final static int SCOLOR = Color.rgb(0x43, 0xA5, 0xEA);
	private final static int RCOLOR = Color.rgb(0xEF, 0x99, 0x55);
	
	/**
	 * Raw per-slot lists filled by MemModel in getData; the count lists are placed into mValues by
	 * reference, and mTimeValues is rescaled in place by getTimeValues.
	 */
	private List<Double> mLearnValues, mReviewValues, mFinishedValues, mTimeValues;
	/**
	 * Lists actually plotted, in the same order as the titles and renderer colors built in
	 * updateHistogram: three lists in count mode, one in time mode.
	 */
	private List<List<Double>> mValues;
	
	/**
	 * Visibility flags for the three count series, indexed 0, 1, 2 in the renderer; they survive
	 * rebuilds, so a hidden series stays transparent after a period or base change.
	 */
	private boolean mShowFinishCount = true;
	private boolean mShowStudyCount = true;
	private boolean mShowReviewCount = true;
	
	private GraphicalView  mChartView;
	private String mYTitle;
	/**
	 * Rounded y maximum from getCountValues or getTimeValues; updateHistogram adds 10% headroom on
	 * top of it.
	 */
	private double mMaxYValue;
	/**
	 * Either R.id.time or R.id.count; selects both the data preparation in getData and the
	 * renderer layout in updateHistogram.
	 */
	private int mCurSettingId;
	/**
	 * Period index 0 to 6, matching the today, twoDay, week, month, halfYear, oneYear and twoYear
	 * tabs; drives both the slot count and the label text.
	 */
	private int mCurTimeType;
	/**
	 * Number of x slots, one more than the period length (getXLabelCount), also passed to MemModel
	 * as the number of values to fetch.
	 */
	private int mXlabelCount;
	
	/**
	 * Currently highlighted period tab; must be non-null before setCurBtnBackground runs, which
	 * bindListener guarantees by setting it to the week tab.
	 */
	private TextView mCurTimeView;
	
	/**
	 * Last renderer built by buildBarRenderer; onCheckedChanged recolors its series directly
	 * instead of rebuilding the chart.
	 */
	private XYMultipleSeriesRenderer mRenderer;
	
	private PopupWindow mPopupWindow = null;
	private View mKbaseRootView = null;
	private ListView mListView = null;
	private TextView mKbaseNaveView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stops setup when restartMeIfInvalid reports that the activity is being restarted, so no
		// view lookups run against a missing layout.
		if (restartMeIfInvalid())
			return;
		
		mRootView = getLayoutInflater().inflate(R.layout.trend, null);
		setContentView(mRootView);
		
		// initData must precede bindListener and updateHistogram because it sets the default
		// period (week, type 2) and count mode and fills mValues; bindListener must precede
		// setCurBtnBackground because it assigns mCurTimeView.
		initHeaderBar();
		initData();
		initTheme();
		bindListener();
		initKbase();
		setCurBtnBackground();
		updateHistogram();
	}
	
	/**
	 * Builds the dropdown list of knowledge-base names shown from the kbase title bar; picking an
	 * entry switches the current base, updates the title text, closes the popup and refetches and
	 * redraws the chart.
	 */
	private void initKbase(){
		mKbaseRootView = LayoutInflater.from(this).inflate(R.layout.kbaseselectlist, null, true);
		mListView = (ListView)mKbaseRootView.findViewById(R.id.kbase_listView);
		Theme.stylizeView(mKbaseRootView);
		final String[] names = KbaseModel.instance().getKbaseNames();
		int selected = KbaseModel.instance().getCurrentKbaseIndex();

		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		Theme.Data theme = Theme.instance().getData();
		mListView.setDivider(new ColorDrawable(theme.panelListSepColor));
		mListView.setDividerHeight( getResources().getDimensionPixelSize(R.dimen.sep_width) );
		StylizedArrayAdapter adapter = new StylizedArrayAdapter(this, R.layout.checked_text_view, names);

		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// names is captured when the popup is built, so position maps to the names array
				// as it was at creation time.
				KbaseModel.instance().setCurrentKbiidByName(names[position]);
				mKbaseNaveView.setText(names[position]);
				mPopupWindow.dismiss();
				getData();
				updateHistogram();
			}
		};

		mListView.setAdapter(adapter);
		// Only pre-checks the current base when its index is within the list, so an index of -1
		// (no current base) leaves nothing checked.
		if( selected > -1 && selected < mListView.getCount() ) {
			mListView.setItemChecked(selected, true);
			mListView.setSelection(selected);
		}
		mListView.setOnItemClickListener(itemClickListener);
		// Popup is 160dip wide and focusable; it is created once here and shown from onClick on
		// each tap of the kbase title.
		mPopupWindow= new PopupWindow(mKbaseRootView, UnitConverter.dip2px(this, 160f), ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}
	  
	private void initData() {
		mCurSettingId = R.id.count;
		mCurTimeType = 2;
		mValues = new ArrayList<List<Double>>();
		getData();
	}

	/**
	 * Refetches the raw lists for the current base, period and slot count, then derives mValues
	 * and mMaxYValue for the current mode; fresh lists are allocated each time, so mValues never
	 * points at lists from an earlier fetch after this returns.
	 */
	private void getData() {
		mXlabelCount = getXLabelCount();
		mLearnValues = new ArrayList<Double>();
		mReviewValues = new ArrayList<Double>();
		mFinishedValues = new ArrayList<Double>();
		mTimeValues = new ArrayList<Double>();
		int kbaseId = KbaseModel.instance().getCurKbiid();
		MemModel.instance().getStudyInfoByTime(kbaseId, mXlabelCount, mCurTimeType, mLearnValues, 
									mReviewValues, mFinishedValues, mTimeValues);
		
		switch (mCurSettingId) {
		case R.id.time:
			getTimeValues();
			break;
		case R.id.count:
			getCountValues();
			break;
		default:
				break;
		}
	}
	
	/**
	 * Registers this activity as click listener on every period and mode tab and clears their
	 * backgrounds, then highlights the week tab to match the type 2 default set in initData.
	 */
	private void bindListener() {
		TextView today=(TextView) findViewById(R.id.today);
		today.setOnClickListener(this);
		today.setBackgroundResource(0);
		
		TextView twoDay=(TextView) findViewById(R.id.twoDay);
		twoDay.setOnClickListener(this);
		twoDay.setBackgroundResource(0);
		
		TextView week=(TextView) findViewById(R.id.week);
		week.setOnClickListener(this);
		mCurTimeView = week;
		week.setBackgroundResource(0);
		
		TextView month=(TextView) findViewById(R.id.month);
		month.setOnClickListener(this);
		month.setBackgroundResource(0);
		
		TextView halfYear=(TextView) findViewById(R.id.halfYear);
		halfYear.setOnClickListener(this);
		halfYear.setBackgroundResource(0);
		
		TextView oneYear=(TextView) findViewById(R.id.oneYear);
		oneYear.setOnClickListener(this);
		oneYear.setBackgroundResource(0);
		
		TextView twoYear=(TextView) findViewById(R.id.twoYear);
		twoYear.setOnClickListener(this);
		twoYear.setBackgroundResource(0);
		
		TextView time=(TextView) findViewById(R.id.time);
		time.setOnClickListener(this);
		time.setBackgroundResource(0);
		
		TextView count=(TextView) findViewById(R.id.count);
		count.setOnClickListener(this);
		count.setBackgroundResource(0);
		
		mCurSettingId = count.getId();
		setCurBtnBackground();
		
		CompoundButton finishToggleBtn = (CompoundButton)findViewById(R.id.finishToggleButton);
		// Toggles are checked before their listener is attached, so onCheckedChanged does not fire
		// here, before mRenderer and mChartView exist.
		finishToggleBtn.setChecked(true);
		finishToggleBtn.setOnCheckedChangeListener(this);
		
		CompoundButton studyToggleBtn = (CompoundButton)findViewById(R.id.studyToggleButton);
		studyToggleBtn.setChecked(true);
		studyToggleBtn.setOnCheckedChangeListener(this);
		
		CompoundButton reviewToggleBtn = (CompoundButton)findViewById(R.id.reviewToggleButton);
		reviewToggleBtn.setChecked(true);
		reviewToggleBtn.setOnCheckedChangeListener(this);
		
		setToggleLayoutVisible(true);
		
		//绑定点击选择知识库
		View vKbase = findViewById(R.id.layout_kbases_title);
		vKbase.setOnClickListener(this);
		mKbaseNaveView = (TextView)findViewById(R.id.textview_kbase_name);
		mKbaseNaveView.setText(KbaseModel.instance().getCurrentKbaseName() );
	}
	
	@Override
	public void initTheme() {
		super.initTheme();
		
		int mode = Theme.instance().getCurThemeMode();
		// Mode 0 selects the night drawables for the three switches; any other mode uses the day
		// set. Each switch gets a track matching its series.
		if( mode == 0) {
			Switch t = ((Switch) findViewById(R.id.finishToggleButton));
			t.setSwitchTrackDrawable(getResources().getDrawable(R.drawable.trend_finish_track_night));
			t.setSwitchThumbDrawable(getResources().getDrawable(R.drawable.switch_thumb_night));
			t.setSwitchTextColors(getResources().getColorStateList(R.drawable.switch_textcolor_state_night));
			
			t = ((Switch) findViewById(R.id.studyToggleButton));
			t.setSwitchTrackDrawable(getResources().getDrawable(R.drawable.trend_study_track_night));
			t.setSwitchThumbDrawable(getResources().getDrawable(R.drawable.switch_thumb_night));
			t.setSwitchTextColors(getResources().getColorStateList(R.drawable.switch_textcolor_state_night));
			
			t = ((Switch) findViewById(R.id.reviewToggleButton));
			t.setSwitchTrackDrawable(getResources().getDrawable(R.drawable.trend_review_track_night));
			t.setSwitchThumbDrawable(getResources().getDrawable(R.drawable.switch_thumb_night));
			t.setSwitchTextColors(getResources().getColorStateList(R.drawable.switch_textcolor_state_night));
		}
		else {
			Switch t = ((Switch) findViewById(R.id.finishToggleButton));
			t.setSwitchTrackDrawable(getResources().getDrawable(R.drawable.trend_finish_track_day));
			t.setSwitchThumbDrawable(getResources().getDrawable(R.drawable.switch_thumb_day));
			t.setSwitchTextColors(getResources().getColorStateList(R.drawable.switch_textcolor_state_day));
			
			t = ((Switch) findViewById(R.id.studyToggleButton));
			t.setSwitchTrackDrawable(getResources().getDrawable(R.drawable.trend_study_track_day));
			t.setSwitchThumbDrawable(getResources().getDrawable(R.drawable.switch_thumb_day));
			t.setSwitchTextColors(getResources().getColorStateList(R.drawable.switch_textcolor_state_day));
			
			t = ((Switch) findViewById(R.id.reviewToggleButton));
			t.setSwitchTrackDrawable(getResources().getDrawable(R.drawable.trend_review_track_day));
			t.setSwitchThumbDrawable(getResources().getDrawable(R.drawable.switch_thumb_day));
			t.setSwitchTextColors(getResources().getColorStateList(R.drawable.switch_textcolor_state_day));
		}
	}

	/**
	 * Mode tabs (time, count) and the kbase title set bValid false so the period highlight is left
	 * alone; period tabs move the highlight. Data is refetched only when the period or mode
	 * actually changed, but the chart is redrawn on every click except header_title, whose dialog
	 * refetches and redraws itself.
	 */
	@Override
	public void onClick(View v) {
		boolean bValid = true;
		int oldTimeType = mCurTimeType;
		int oldSettingId = mCurSettingId;
		
		switch (v.getId()) {
		case R.id.time:
			bValid = false;
			mCurSettingId = v.getId();
			// Hiding the toggles in time mode also recolors the time and count tabs, so
			// mCurSettingId must already be updated.
			setToggleLayoutVisible(false);
			break;
		case R.id.count:
			bValid = false;
			mCurSettingId = v.getId();
			setToggleLayoutVisible(true);
			break;
		case R.id.today:
			mCurTimeType = 0;
			break;
		case R.id.twoDay:
			mCurTimeType = 1;
			break;
		case R.id.week:
			mCurTimeType = 2;
			break;
		case R.id.month:
			mCurTimeType = 3;
			break;
		case R.id.halfYear:
			mCurTimeType = 4;
			break;
		case R.id.oneYear:
			mCurTimeType = 5;
			break;
		case R.id.twoYear:
			mCurTimeType = 6;
			break;
		case R.id.header_title:
			bValid = false;
			selectKbase();
			break;
		case R.id.layout_kbases_title:
			bValid = false;
			// Opening the popup changes neither period nor mode, so the code after the switch just
			// redraws the same data; the real switch happens in the list's item click.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setAnimationStyle(R.style.AnimationLeftEnter);
			mPopupWindow.showAsDropDown(v); 
			mPopupWindow.update();
			break;
		default:
		}
		
		if ( v.getId() != R.id.header_title ) {
			if ( bValid ) {
				removeCurBtnBackground();
				if ( v.getId() != R.id.time &&  v.getId() != R.id.count ){
					// Only period tabs become the highlighted tab; this guard prevents a mode tab
					// from being stored as mCurTimeView.
					mCurTimeView = (TextView)findViewById(v.getId());
				}
				setCurBtnBackground();
			}
			if ( oldTimeType != mCurTimeType || oldSettingId != mCurSettingId )
				getData();
			updateHistogram();
		}
	}
	
	private void setCurBtnBackground() {
		Theme.Data theme = Theme.instance().getData();
		Theme.setBackground(mCurTimeView, theme.tabCurrentBgColor, theme.tabCurrentBgImage);
		mCurTimeView.setTextColor(theme.tabCurrentTextColor);
	}
	
	private void removeCurBtnBackground() {
		Theme.Data theme = Theme.instance().getData();
		Theme.setBackground(mCurTimeView, theme.tabBgColor, theme.tabBgImage);
		mCurTimeView.setTextColor(theme.tabTextColor);
	}
	
	/**
	 * Shows or hides the three series toggles, which only apply in count mode, and highlights
	 * whichever of the count or time tab matches mCurSettingId.
	 */
	private void setToggleLayoutVisible(boolean visible) {
		View v = findViewById(R.id.finishToggleButton);
		v.setVisibility(visible?View.VISIBLE:View.GONE);
		v = findViewById(R.id.studyToggleButton);
		v.setVisibility(visible?View.VISIBLE:View.GONE);
		v = findViewById(R.id.reviewToggleButton);
		v.setVisibility(visible?View.VISIBLE:View.GONE);
		setToggleButtonTextColor(visible);
	}
	
	private void setToggleButtonTextColor(boolean visible) {
		Theme.Data theme = Theme.instance().getData();
		TextView btn = (TextView)findViewById(R.id.count);
		TextView btn2 = (TextView)findViewById(R.id.time);
		if( mCurSettingId == R.id.time ) {
			btn.setBackgroundColor(0);
			Theme.setBackground(btn2, theme.tabCurrentBgColor, theme.tabCurrentBgImage);
			btn2.setTextColor(theme.tabCurrentTextColor);
			btn.setTextColor(theme.tabTextColor);
		} else if (mCurSettingId == R.id.count) {
			btn2.setBackgroundColor(0);
			Theme.setBackground(btn, theme.tabCurrentBgColor, theme.tabCurrentBgImage);
			btn2.setTextColor(theme.tabTextColor);
			btn.setTextColor(theme.tabCurrentTextColor);
		}
	}
	
	/**
	 * Returns the axis label for slot x (1-based) or an empty string so that only every few slots
	 * carry text. Slot index i = x-1 counts forward from the start of the period; for example, in
	 * mode 0 at hour 14, i=4 gives "18:00", and i=24 (the extra last slot) stays blank.
	 */
	private String getXLabelText(int x, Calendar cal){
		int i = x-1;
		String text = "";
		
		switch(mCurTimeType){
		case 0:
			int hh = cal.get(Calendar.HOUR_OF_DAY);
			hh = (hh+i)%24;
			if ( i%4 == 0 && i != 24 ) {
				text = hh+":00";
			}
			break;
		case 1:
			hh = cal.get(Calendar.HOUR_OF_DAY);
			hh = (hh+i)%24;
			if ( i%8 == 0 ) {
				text = hh+":00";
			}
			break;
		case 2:
			String[] weeks = getResources().getStringArray(R.array.stat_history_week_name);
			// Week mode labels seven slots only. DAY_OF_WEEK-1 runs 0 to 6, and the +1 shift makes
			// slot i=6 land on today: with DAY_OF_WEEK 4, w=3, so i=0 gives weeks[4] and i=6 gives
			// weeks[3].
			if ( i>=0 && i<7) {
				int w = cal.get(Calendar.DAY_OF_WEEK)-1;
				if ( w<0 ) w = 0;
				w = (w + i+1)%7;
				text = weeks[w];
			}
			break;
		case 3:
			// Month mode labels every fourth slot with the day of month 30-i days before now, so
			// i=0 shows the day 30 days ago and i=28 the day two days ago.
			if ( i%4 == 0 || i == 0) {
				Calendar c1 = Calendar.getInstance();//现在时间
				int day = c1.get(Calendar.DAY_OF_MONTH);
				c1.add(Calendar.DAY_OF_MONTH, i-30);
				int d = c1.get(Calendar.DAY_OF_MONTH);
				text = ""+d;
			}
			break;
		case 4:
			// Half-year mode labels every fourth slot with the week-of-year number 26-i weeks
			// before now.
			if ( i%4 == 0 ) {
				Calendar c1 = Calendar.getInstance();//现在时间
				int day = c1.get(Calendar.WEEK_OF_YEAR);
				c1.add(Calendar.WEEK_OF_YEAR, i-26);
				int d = c1.get(Calendar.WEEK_OF_YEAR);
				text = ""+d;
			}
			break;
		case 5: 
			// Year mode labels every second month, formatted as two-digit year and month. With
			// current month 3, i=0 gives month 4, which is greater than 3 and so falls in the
			// previous year, while i=10 gives (3+1+10)%12 = 2 in the current year; a zero
			// remainder means month 12.
			if ( i%2 == 0 && i<12) {
				int cmonth = cal.get(Calendar.MONTH)+1;
				int cyear = cal.get(Calendar.YEAR);
				int m = (cmonth +1 + i)%12;
				if ( m == 0 ) m = 12;
				int y = (m>cmonth)?(cyear-1):cyear;
				text = String.format(Locale.US, "%02d-%02d", y-2000, m);
			}
			break;
		case 6:
			// Two-year mode labels every third month; the first twelve slots are one year earlier
			// than the same month in the second twelve, so months after the current one go back
			// two years in the first half and one in the second.
			if ( i%3 == 0 && i<24) {
				int cmonth = cal.get(Calendar.MONTH)+1;
				int cyear = cal.get(Calendar.YEAR);
				int m = (cmonth +1 + i)%12;
				if ( m == 0 ) m = 12;
				int y =  ( i<12 ? ( (m>cmonth) ? (cyear-2) : (cyear-1) ) : 
							( (m>cmonth) ? (cyear-1):cyear ) );
				text = String.format(Locale.US, "%02d-%02d",  y-2000, m);
			}
			break;
		}
		return text;
	}
	
	/**
	 * Slot count per period (24 hours, 48 hours, 7 days, 30 days, 26 weeks, 12 or 24 months) plus
	 * one extra slot; for example, week mode yields 8. An unknown type yields 1.
	 */
	private int getXLabelCount(){
		int xLabelCount = 0;
		switch(mCurTimeType){
		case 0:
			xLabelCount = 24;
			break;
		case 1:
			xLabelCount = 48;
			break;
		case 2:
			xLabelCount = 7;
			break;
		case 3:
			xLabelCount = 30;
			break;
		case 4:
			xLabelCount = 26;
			break;
		case 5:
			xLabelCount = 12;
			break;
		case 6:
			xLabelCount = 24;
			break;
		}
		
		xLabelCount = xLabelCount + 1;
		return xLabelCount;
	}
	
	/**
	 * Rebuilds the whole chart from current state: titles and colors per mode, axis ranges from 1
	 * to mXlabelCount and 0 to 1.1 times mMaxYValue, and one text label per slot. The titles array
	 * length must not exceed mValues.size(), since buildBarDataset indexes mValues by title
	 * position.
	 */
	private void updateHistogram() {
		XYMultipleSeriesRenderer renderer = null;
	    String[] titles = null;
	    
	    switch (mCurSettingId) {
	    case R.id.time:
	    	//显示学习用时
	    	titles = new String[] { getResources().getString(R.string.category_title_time) };
	    	int[] colors1 = new int[] { RCOLOR };
	    	renderer = buildBarRenderer(colors1);
	    	renderer.getSeriesRendererAt(0).setDisplayChartValues(false);
	    	renderer.getSeriesRendererAt(0).setChartValuesTextAlign(Paint.Align.RIGHT);
	    	break;
	    case R.id.count:
	    	//显示学习数量
	    	mYTitle = "";
	    	titles = new String[] { getResources().getString(R.string.category_title_finish_num),
	    							getResources().getString(R.string.category_title_study_num),
	    							getResources().getString(R.string.category_title_review_num) };
	    	// Hidden series are drawn in transparent color rather than removed, so series indexes
	    	// 0 to 2 stay fixed for onCheckedChanged.
	    	int[] colors = new int[] { 
	    								mShowFinishCount? FCOLOR : Color.TRANSPARENT,
	    								mShowStudyCount? SCOLOR : Color.TRANSPARENT,
	    								mShowReviewCount? RCOLOR : Color.TRANSPARENT
	    							 };

	    	renderer = buildBarRenderer(colors);
	    	renderer.getSeriesRendererAt(0).setDisplayChartValues(false);
	    	renderer.getSeriesRendererAt(0).setChartValuesTextAlign(Paint.Align.RIGHT);
	    	renderer.getSeriesRendererAt(1).setDisplayChartValues(false);
	    	renderer.getSeriesRendererAt(1).setChartValuesTextAlign(Paint.Align.RIGHT);
	    	renderer.getSeriesRendererAt(2).setDisplayChartValues(false);
	    	renderer.getSeriesRendererAt(2).setChartValuesTextAlign(Paint.Align.RIGHT);
	    	break;
	    }
	    
	    Theme.Data theme = Theme.instance().getData();
		int axesColor = theme.fgColor2;
		int labelsColor = theme.fgColor2;
		
	    setChartSettings(renderer, "", mYTitle, 1, mXlabelCount, 0, mMaxYValue*1.1f,
	        axesColor, labelsColor);
	    
	    renderer.setYLabels(5);
	    // Zero numeric x labels so only the text labels added below appear on the x axis.
	    renderer.setXLabels(0);
	    renderer.setXLabelsAlign(Paint.Align.CENTER);
	    renderer.setYLabelsAlign(Paint.Align.RIGHT);
	    renderer.setPanEnabled(false, false);
	    renderer.setZoomEnabled(false);
	    renderer.setZoomRate(1.0f);
	    renderer.setBarSpacing(0.5);
	    
	    renderer.setFormatYLables(true);
	    renderer.setFormatText(getResources().getString(R.string.evaluate_exam_unit));
	    
	    // Margins in achartengine order top, left, bottom, right; the left margin leaves room for
	    // the right-aligned y labels.
	    renderer.setMargins(new int[] { 
	    		UnitConverter.dip2px(this, 40f), 
	    		UnitConverter.dip2px(this, 40f), 
	    		10, 20 });
	   
	    int i = 1;
	    Calendar cal = Calendar.getInstance();
	    while( i <= mXlabelCount ) {
	    	renderer.addXTextLabel(i, getXLabelText(i, cal));
	    	i ++;
	    }

	    // With an empty mValues the previous chart view is left in place instead of being
	    // replaced.
	    if(mValues.size() > 0) {
		    mChartView = ChartFactory.getLineChartView(this,
		    		buildBarDataset(titles, mValues), renderer);
	    
		    LinearLayout chart = (LinearLayout) findViewById(R.id.barchart);
		    chart.removeAllViews();
		    chart.addView(mChartView, new ViewGroup.LayoutParams(
		        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	    }
	}
	  
	/**
	 * Picks hours or minutes for the time series from the largest raw value and rescales
	 * mTimeValues in place. Example: max 5400 exceeds 3600, so the y max becomes floor(1.5)+1 = 2
	 * with the hour title; max 1800 gives floor(30)+10 = 40 with the minute title; all zeros give
	 * 10.
	 */
	private void getTimeValues() {
	    mValues.clear();
	    
	    mMaxYValue = 0;
	    for (int j = 0; j < mTimeValues.size(); j++) {
	    	double value = mTimeValues.get(j);
	    	if ( mMaxYValue < value) {
	    		mMaxYValue = value;
	    	}
	    }
	    
	    if ( mMaxYValue > 60*60 ) {
	    	if(mMaxYValue > 0) {
	    		mMaxYValue = Math.floor(mMaxYValue/3600) + 1f;
	    	}
	    	else {
		    	mMaxYValue = 1;
	    	}
	    	
	    	mYTitle = getResources().getString(R.string.ylabel_title_hour);
	    	for (int j = 0; j < mTimeValues.size(); j++) { 
	    		double value = mTimeValues.get(j) / 3600;
	    		mTimeValues.set(j, value);
	    	}
	    }
	    else {
	    	if(mMaxYValue > 0) {
	    		mMaxYValue =  Math.floor(mMaxYValue/60) + 10f;
	    	}
	    	else {
		    	mMaxYValue = 10f;
	    	}
	    	mYTitle = getResources().getString(R.string.ylabel_title_minute);
	    	for (int j = 0; j < mTimeValues.size(); j++) { 
	    		double value = mTimeValues.get(j) / 60;
	    		mTimeValues.set(j, value);
	    	}
	    }
	    // Because the list was rescaled in place, calling this twice on the same fetch would
	    // divide again; getData always refetches before calling it.
	    mValues.add(mTimeValues);
	}
	  
	/**
	 * Plots finished, studied and reviewed lists in that order, matching the toggle indexes 0, 1,
	 * 2, and rounds the overall maximum up to a multiple of ten: 23 gives 30, 40 stays 40, and 0
	 * or negative gives 10.
	 */
	private void getCountValues() {
	    mValues.clear();
	    mYTitle = "";
	    mValues.add(mFinishedValues);
	    mValues.add(mLearnValues);
	    mValues.add(mReviewValues);
	    
	    mMaxYValue = 0;
	    for (int i=0; i<mValues.size(); i++) {
	    	for (int j=0; j < mValues.get(i).size(); j++) {
	    		double value = mValues.get(i).get(j);
	    		if ( mMaxYValue < value) {
		    		mMaxYValue = value;
		    	}
	    	}
	    }
	    
	    if( mMaxYValue > 0 ) {
	    	mMaxYValue = ( Math.floor(mMaxYValue/10.0)*10 + ( (mMaxYValue%10>0) ? 10 : 0) );	
	    }
	    else {
	    	mMaxYValue = 10f;
	    }

	}

	/**
	 * Builds one series per title from the list at the same index; each value's x position is its
	 * order in the list.
	 */
	private XYMultipleSeriesDataset buildBarDataset(String[] titles, List<List<Double>> values) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		int length = titles.length;
		for (int i = 0; i < length; i++) {
			CategorySeries series = new CategorySeries(titles[i]);
			List<Double> v = values.get(i);
			int seriesLength = v.size();
			for (int k = 0; k < seriesLength; k++) {
				series.add(v.get(k));
			}
			dataset.addSeries(series.toXYSeries());
		}
		return dataset;
	}

	/**
	 * Creates a fresh renderer with one series renderer per color and stores it in mRenderer,
	 * replacing the one the toggles recolor.
	 */
	private XYMultipleSeriesRenderer buildBarRenderer(int[] colors) {
	    mRenderer = new XYMultipleSeriesRenderer();
	    mRenderer.setAxisTitleTextSize( UnitConverter.dip2px(this, 16f) );
	    mRenderer.setChartTitleTextSize( UnitConverter.dip2px(this, 18f) );
	    mRenderer.setLabelsTextSize( UnitConverter.dip2px(this, 12f) );
	    mRenderer.setLegendTextSize( UnitConverter.dip2px(this, 12f) );
	    mRenderer.setShowLegend(false);
	    mRenderer.setXLabelsAngle(-45f);
	    
	    mRenderer.setPointSize( UnitConverter.dip2px(this, 4f) );
	    int length = colors.length;
	    for (int i = 0; i < length; i++) {
	    	XYSeriesRenderer r = new XYSeriesRenderer();
	    	r.setColor(colors[i]);
	    	r.setFillPoints(true);
	    	r.setPointStyle(PointStyle.SQUARE);
	    	r.setLineWidth( UnitConverter.dip2px(this, 2f) );
	    	mRenderer.addSeriesRenderer(r);
	    }
	    return mRenderer;
	}
	  
	/**
	 * Applies axis ranges, titles and colors, and paints both the plot and the margins with the
	 * theme's content background.
	 */
	private void setChartSettings(XYMultipleSeriesRenderer renderer, String xTitle,
			String yTitle, double xMin, double xMax, double yMin, double yMax,
			int axesColor, int labelsColor) {
		
		Theme.Data theme = Theme.instance().getData();
		
	    renderer.setXTitle(xTitle);
	    renderer.setYTitle(yTitle);
	    renderer.setXAxisMin(xMin);
	    renderer.setXAxisMax(xMax);
	    renderer.setYAxisMin(yMin);
	    renderer.setYAxisMax(yMax);
	    renderer.setAxesColor(axesColor);
	    renderer.setLabelsColor(labelsColor);
	    renderer.setYLabelsColor(0, labelsColor);
	    renderer.setXLabelsColor(labelsColor);
	    
	    renderer.setApplyBackgroundColor(true);
	    renderer.setBackgroundColor(theme.contentBgColor);
	    renderer.setMarginsColor(theme.contentBgColor);
	}
	  
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		switch(id) {
		case R.id.finishToggleButton:
			mShowFinishCount = isChecked;
			((XYSeriesRenderer) mRenderer.getSeriesRendererAt(0)).setColor( mShowFinishCount? FCOLOR : Color.TRANSPARENT);
			break;
		case R.id.studyToggleButton:
			mShowStudyCount = isChecked;
			((XYSeriesRenderer) mRenderer.getSeriesRendererAt(1)).setColor( mShowStudyCount? SCOLOR : Color.TRANSPARENT);
			break;
		case R.id.reviewToggleButton:
			mShowReviewCount = isChecked;
			((XYSeriesRenderer) mRenderer.getSeriesRendererAt(2)).setColor( mShowReviewCount? RCOLOR : Color.TRANSPARENT);
			break;
		}
		mChartView.repaint();
	}
	
	/**
	 * Dialog alternative to the popup: switching the base here updates the header title instead of
	 * the kbase label, then refetches and redraws.
	 */
	private void selectKbase() {
		final String[] names = KbaseModel.instance().getKbaseNames();
		int selected = KbaseModel.instance().getCurrentKbaseIndex();
		String strTitle = getResources().getString(R.string.change_kbase_title);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				KbaseModel.instance().setCurrentKbiidByName(names[which]);
				HeaderBar header = (HeaderBar)findViewById(R.id.header);
				if( header != null ) {
					header.setTitle( KbaseModel.instance().getCurrentKbaseName() );
				}
				getData();
				updateHistogram();
			}
		};
		
		ViewUtil.showChoice(strTitle, names, this, listener, selected);
	}
}
