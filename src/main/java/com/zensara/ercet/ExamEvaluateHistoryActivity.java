/*
 * Draws a line chart of the latest records, up to mLimit (10): exam scores for a book, or
 * vocabulary-estimate quantities for a knowledge-base item, chosen by the "type" extra. onCreate
 * calls initData, which reads the extras, sets the header title and calls getData to fill mValues
 * and mXLabels. updateHistogram then builds the renderer through buildBarRenderer and
 * setChartSettings, places one text label at each x position and adds the chart view to the
 * barchart layout.
 */
package com.zensara.ercet;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zensara.database.Database;
import com.zensara.database.books.Book;
import com.zensara.database.evaluate.Estvocab;
import com.zensara.database.exam.Exam;
import com.zensara.database.kbase.Kbase;
import com.zensara.model.books.BookModel;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.theme.Theme;
import com.zensara.util.device.UnitConverter;
import com.zensara.view.customview.ErActivity;
import com.zensara.view.customview.HeaderBar;
import com.zensara.view.skin.ErSkinContext;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ExamEvaluateHistoryActivity extends ErActivity {
	private double mMaxYValue;
	private String mBkid = "";
	private int mKbiid;
	/**
	 * Defaults to exam data when the intent has no "type" extra.
	 */
	private int mDataType = DATA_TYPE_EXAM;
	private List<String> mXLabels;
	private String mXTitle;
	/**
	 * The number of x slots: one per record plus a blank slot at each end.
	 */
	private int mXlabelCount;
	private String mYTitle;
	private List<Integer> mValues;	
	private GraphicalView mChartView;
	private XYMultipleSeriesRenderer mRenderer;
	private int mLimit = 10;
	
	public static int DATA_TYPE_EXAM = 1;
	public static int DATA_TYPE_EST = 2;
	private static final int FCOLOR = Color.rgb(104, 168, 24);
	
	@Override 
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if( restartMeIfInvalid() == false ) {
        	ErSkinContext.setContentViewEx(this, R.layout.exam_evaluate_history);
        	Theme.stylizeView(findViewById(android.R.id.content));
            initData();
            updateHistogram();
        }
	}
	
	private void initData() {
		Bundle extralBundle = getIntent().getExtras();
		if( extralBundle != null ) {
			// When extras exist but carry no "kbiid", getInt returns 0, so the header title comes
			// from the book.
			mDataType = extralBundle.getInt("type", DATA_TYPE_EXAM);
			mBkid = extralBundle.getString("bkid");
			mKbiid = extralBundle.getInt("kbiid");
		}
		
		//title bar
		HeaderBar headerBar = (HeaderBar)findViewById(R.id.header);
		if( headerBar != null ) {
			headerBar.setActivity(this);
			headerBar.hideHomeBtn();
			// A positive kbiid selects the knowledge-base name for the title; otherwise the book
			// name is used, if the book is found.
			if( mKbiid > 0 ) {
				Kbase kbase = KbaseModel.instance().getKbase(mKbiid);
				headerBar.setTitle(kbase.name);
			} else {
				Book book = BookModel.instance().getBook(mBkid);
				if( book != null ) {
					headerBar.setTitle(book.name);
				}
			}
		}
		
		this.getData();		
	}
	
	private void getData() {
		mYTitle = "";
		// Both lists begin with padding: a 0 value and a blank label. Only the labels get a
		// trailing blank. With 3 exams, the labels are ["", l1, l2, l3, ""], the values are [0,
		// s1, s2, s3] and mXlabelCount is 5.
		mValues = new ArrayList<Integer>();
		mXLabels = new ArrayList<String>();
		mMaxYValue = 0;
		int score = 0;
		
		if( mDataType == DATA_TYPE_EXAM ) {
			List<Exam> exams;
			exams = Database.instance().Exams().queryExams(mBkid, mLimit);
			mXlabelCount = exams.size() + 2;

			//y lable
			mValues.add(0);
			mXLabels.add("");
			for (int i = 0; i < exams.size(); i++) {
				score = exams.get(i).score;
				if( mMaxYValue < score )
					mMaxYValue = score;
				mValues.add(score);

				long ts = exams.get(i).ts;
				// ts holds seconds, and Date expects milliseconds.
				Date dt = new Date(ts*1000);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(dt);				
				// The label is the 1-based record number followed by a two-digit year (the year
				// minus 2000), a month (plus 1, because Calendar months start at 0) and a day,
				// each zero-padded.
				String xLabel = String.format("%d(%02d-%02d-%02d)", (i+1), (calendar.get(Calendar.YEAR)-2000), (calendar.get(Calendar.MONTH)+1), calendar.get(Calendar.DAY_OF_MONTH));
				mXLabels.add(xLabel);
			}
			mXLabels.add("");
			// For exams, the maximum computed in the loop is replaced by a fixed 100, so the y
			// axis tops out at 110 after the 1.1 factor in updateHistogram.
			mMaxYValue = 100;
			mXTitle = String.format(getResources().getString(R.string.evaluate_exam_result), exams.size());
		} else {
			List<Estvocab> estvocabs;
			estvocabs = Database.instance().Estvocabs().queryEstvocabs(mKbiid, mLimit);
			mXlabelCount = estvocabs.size() + 2;

			//y lable
			mValues.add(0);
			mXLabels.add("");
			for (int i = 0; i < estvocabs.size(); i++) {
				score = estvocabs.get(i).quantity;
				if( mMaxYValue < score )
					mMaxYValue = score;
				mValues.add(score);
				
				long ts = estvocabs.get(i).ts;
				Date dt = new Date(ts*1000);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(dt);				
				String xLabel = String.format("%d(%02d-%02d-%02d)", (i+1), (calendar.get(Calendar.YEAR)-2000), (calendar.get(Calendar.MONTH)+1), calendar.get(Calendar.DAY_OF_MONTH));
				mXLabels.add(xLabel);
			}
			// For estimates, the largest quantity gets 10% headroom; for example, a maximum of 200
			// becomes 220, and the chart's y limit becomes 242.
			mMaxYValue += (mMaxYValue*10)/100;
			mXLabels.add("");
			mXTitle = String.format(getResources().getString(R.string.evaluate_evaluate_result), estvocabs.size());
		}
	}
	
	private void updateHistogram() {
		String[] titles = new String[] {getResources().getString(R.string.category_title_time)};
		XYMultipleSeriesRenderer renderer = buildBarRenderer(new int[] {FCOLOR});
		renderer.getSeriesRendererAt(0).setDisplayChartValues(false);
		renderer.getSeriesRendererAt(0).setChartValuesTextAlign(Paint.Align.RIGHT);
		// The x axis spans slots 1 to mXlabelCount, and the y axis runs from 0.
		setChartSettings(renderer, mXTitle, mYTitle, 1, mXlabelCount, 0, mMaxYValue*1.1f, Color.DKGRAY, Color.DKGRAY);
		renderer.setYLabels(5);
		// Passing 0 hides the numeric x labels, so only the text labels added below appear.
		renderer.setXLabels(0);
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false);
		renderer.setZoomRate(1.0f);
		renderer.setFormatYLables(true);
		renderer.setFormatText(getResources().getString(R.string.evaluate_exam_unit));
		renderer.setMargins(new int[]{40, 60, 10, 20});

		// Slot i gets label i-1, so the first and last slots show the blank padding labels.
		for( int i=1; i<=mXlabelCount; ++i ) {
			renderer.addXTextLabel(i, mXLabels.get(i-1));
		}
		
		if( mValues.size() > 0 ) {
			LinearLayout barchart = (LinearLayout)findViewById(R.id.barchart);
			mChartView = ChartFactory.getLineChartView(this, buildBarDataset(titles, mValues), renderer);
			// Existing children are removed first, so a later call replaces the chart instead of
			// stacking a second one.
			barchart.removeAllViews();
			barchart.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
	}
	
	private XYMultipleSeriesDataset buildBarDataset(String[] titles,
			List<Integer> values) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		int length = titles.length;
		// One series per title; each series is filled from the same values list.
		for (int i = 0; i < length; i++) {
			CategorySeries series = new CategorySeries(titles[i]);
			List<Integer> v = values;
			int seriesLength = v.size();
			for (int k = 0; k < seriesLength; k++) {
				series.add(v.get(k));
			}
			dataset.addSeries(series.toXYSeries());
		}
		return dataset;
	}
	
	private XYMultipleSeriesRenderer buildBarRenderer(int[] colors) {
		// The renderer is also kept in mRenderer, and the same object is returned.
		mRenderer = new XYMultipleSeriesRenderer();
		mRenderer.setAxisTitleTextSize(UnitConverter.dip2px(this, 16));
		mRenderer.setChartTitleTextSize(UnitConverter.dip2px(this, 18));
		mRenderer.setLabelsTextSize(UnitConverter.dip2px(this, 12));
		mRenderer.setLegendTextSize(UnitConverter.dip2px(this, 12));
		mRenderer.setAntialiasing(true);
		mRenderer.setPointSize(UnitConverter.dip2px(this, 3));
		mRenderer.setShowLegend(false);
		mRenderer.setLegendHeight(UnitConverter.dip2px(this, 110));
		// The labels are tilted so that the long number-and-date labels fit.
		mRenderer.setXLabelsAngle(-45);
		mRenderer.setPointSize(UnitConverter.dip2px(this, 4));
		
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setFillPoints(true);
			r.setPointStyle(PointStyle.SQUARE);
			r.setLineWidth(UnitConverter.dip2px(this, 2));
			mRenderer.addSeriesRenderer(r);
		}
		
		return mRenderer;
	}
	
	private void setChartSettings(XYMultipleSeriesRenderer renderer, String xTitle, String yTitle, 
			double xMin, double xMax, double yMin, double yMax, int axesColor, int labelsColor) {
		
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
		
		// The chart background and its margins both use bg_color.
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(getResources().getColor(R.color.bg_color));
		renderer.setMarginsColor(getResources().getColor(R.color.bg_color));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
