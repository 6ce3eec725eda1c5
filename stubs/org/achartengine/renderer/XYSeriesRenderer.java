// Stand-in for the chart library org.achartengine (not on Maven Central): how one line series is
// drawn: line width and the mark at each point.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
	private boolean m_fillPoints = false;
	/**
	 * Defaults to null; achartengine's default is POINT.
	 */
	private PointStyle m_pointStyle = null;
	private float m_lineWidth = 1;

	public boolean isFillPoints() {
		return m_fillPoints;
	}

	public void setFillPoints(boolean fill) {
		m_fillPoints = fill;
	}

	/** null: no marks at the points */
	public PointStyle getPointStyle() {
		return m_pointStyle;
	}

	public void setPointStyle(PointStyle style) {
		m_pointStyle = style;
	}

	public float getLineWidth() {
		return m_lineWidth;
	}

	public void setLineWidth(float width) {
		m_lineWidth = width;
	}
}
