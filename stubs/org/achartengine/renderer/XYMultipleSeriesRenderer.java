// Stand-in for the chart library org.achartengine (not on Maven Central): how a line chart is
// drawn: margins, axis ranges, titles, labels, colours and one renderer per series.
// This chart has no legend, chart title, pan or zoom, and no automatic x labels (only the text
// labels added with addXTextLabel); their setters are accepted and change nothing.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
	private final List<SimpleSeriesRenderer> m_renderers = new ArrayList<SimpleSeriesRenderer>();
	private final Map<Double, String> m_xTextLabels = new TreeMap<Double, String>();

	private float m_axisTitleTextSize = 12;
	private float m_labelsTextSize = 10;
	private float m_pointSize = 3;
	private boolean m_antialiasing = true;
	private float m_xLabelsAngle = 0;
	private int m_yLabels = 5;
	private Paint.Align m_xLabelsAlign = Paint.Align.CENTER;
	private Paint.Align m_yLabelsAlign = Paint.Align.CENTER;
	private int[] m_margins = { 20, 30, 10, 20 };
	private String m_xTitle = "";
	private String m_yTitle = "";
	private double m_xAxisMin = Double.NaN;
	private double m_xAxisMax = Double.NaN;
	private double m_yAxisMin = Double.NaN;
	private double m_yAxisMax = Double.NaN;
	private int m_axesColor = Color.LTGRAY;
	private int m_labelsColor = Color.LTGRAY;
	private int m_yLabelsColor = Color.LTGRAY;
	private int m_xLabelsColor = Color.LTGRAY;
	private boolean m_applyBackgroundColor = false;
	private int m_backgroundColor = Color.BLACK;
	private int m_marginsColor = Color.TRANSPARENT;
	private boolean m_formatYLabels = false;
	private String m_formatText = "";

	/**
	 * Takes only XYSeriesRenderer here; achartengine's addSeriesRenderer accepts any
	 * SimpleSeriesRenderer.
	 */
	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		m_renderers.add(renderer);
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return m_renderers.get(index);
	}

	public int getSeriesRendererCount() {
		return m_renderers.size();
	}

	public void setAxisTitleTextSize(float size) { m_axisTitleTextSize = size; }
	public float getAxisTitleTextSize() { return m_axisTitleTextSize; }
	public void setLabelsTextSize(float size) { m_labelsTextSize = size; }
	public float getLabelsTextSize() { return m_labelsTextSize; }
	public void setPointSize(float size) { m_pointSize = size; }
	public float getPointSize() { return m_pointSize; }
	public void setAntialiasing(boolean antialiasing) { m_antialiasing = antialiasing; }
	public boolean isAntialiasing() { return m_antialiasing; }

	public void setChartTitleTextSize(float size) { }
	public void setLegendTextSize(float size) { }
	public void setLegendHeight(int height) { }
	public void setShowLegend(boolean show) { }
	public void setXLabels(int count) { }
	public void setPanEnabled(boolean x, boolean y) { }
	public void setZoomEnabled(boolean enabled) { }
	public void setZoomRate(float rate) { }
	/**
	 * Bar spacing is also ignored; in achartengine it sets the gap between the bars of a bar
	 * chart.
	 */
	public void setBarSpacing(double spacing) { }

	public void setXLabelsAngle(float angle) { m_xLabelsAngle = angle; }
	public float getXLabelsAngle() { return m_xLabelsAngle; }
	/** about how many y labels to write; the steps are rounded to 1, 2 or 5 times a power of ten */
	public void setYLabels(int count) { m_yLabels = count; }
	public int getYLabels() { return m_yLabels; }
	public void setXLabelsAlign(Paint.Align align) { m_xLabelsAlign = align; }
	public Paint.Align getXLabelsAlign() { return m_xLabelsAlign; }
	public void setYLabelsAlign(Paint.Align align) { m_yLabelsAlign = align; }
	public Paint.Align getYLabelsAlign() { return m_yLabelsAlign; }

	public void addXTextLabel(double x, String text) { m_xTextLabels.put(x, text); }
	public Map<Double, String> getXTextLabels() { return m_xTextLabels; }

	/** top, left, bottom, right, in pixels */
	public void setMargins(int[] margins) { m_margins = margins; }
	public int[] getMargins() { return m_margins; }

	public void setXTitle(String title) { m_xTitle = title; }
	public String getXTitle() { return m_xTitle; }
	public void setYTitle(String title) { m_yTitle = title; }
	public String getYTitle() { return m_yTitle; }

	public void setXAxisMin(double min) { m_xAxisMin = min; }
	public double getXAxisMin() { return m_xAxisMin; }
	public void setXAxisMax(double max) { m_xAxisMax = max; }
	public double getXAxisMax() { return m_xAxisMax; }
	public void setYAxisMin(double min) { m_yAxisMin = min; }
	public double getYAxisMin() { return m_yAxisMin; }
	public void setYAxisMax(double max) { m_yAxisMax = max; }
	public double getYAxisMax() { return m_yAxisMax; }

	public void setAxesColor(int color) { m_axesColor = color; }
	public int getAxesColor() { return m_axesColor; }
	/** the colour of the axis titles */
	public void setLabelsColor(int color) { m_labelsColor = color; }
	public int getLabelsColor() { return m_labelsColor; }
	/** scale: the y axis (this chart has one, 0) */
	public void setYLabelsColor(int scale, int color) { m_yLabelsColor = color; }
	public int getYLabelsColor() { return m_yLabelsColor; }
	public void setXLabelsColor(int color) { m_xLabelsColor = color; }
	public int getXLabelsColor() { return m_xLabelsColor; }

	public void setApplyBackgroundColor(boolean apply) { m_applyBackgroundColor = apply; }
	public boolean isApplyBackgroundColor() { return m_applyBackgroundColor; }
	public void setBackgroundColor(int color) { m_backgroundColor = color; }
	public int getBackgroundColor() { return m_backgroundColor; }
	public void setMarginsColor(int color) { m_marginsColor = color; }
	public int getMarginsColor() { return m_marginsColor; }

	/** whether the y labels are written with the unit of setFormatText after the number */
	public void setFormatYLables(boolean format) { m_formatYLabels = format; }
	public boolean isFormatYLabels() { return m_formatYLabels; }
	public void setFormatText(String unit) { m_formatText = unit; }
	public String getFormatText() { return m_formatText; }
}
