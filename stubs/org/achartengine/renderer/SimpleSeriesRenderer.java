// Stand-in for the chart library org.achartengine (not on Maven Central): how one series is
// drawn: its colour, and whether each point's value is written beside it.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

public class SimpleSeriesRenderer {
	private int m_color = Color.BLUE;
	private boolean m_displayChartValues = false;
	private Paint.Align m_chartValuesTextAlign = Paint.Align.CENTER;

	public int getColor() {
		return m_color;
	}

	public void setColor(int color) {
		m_color = color;
	}

	public boolean isDisplayChartValues() {
		return m_displayChartValues;
	}

	public void setDisplayChartValues(boolean display) {
		m_displayChartValues = display;
	}

	public Paint.Align getChartValuesTextAlign() {
		return m_chartValuesTextAlign;
	}

	public void setChartValuesTextAlign(Paint.Align align) {
		m_chartValuesTextAlign = align;
	}
}
