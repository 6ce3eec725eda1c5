// Stand-in for the chart library org.achartengine (not on Maven Central): the lines of one chart;
// the i-th is drawn with the renderer's i-th series renderer.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
	private final List<XYSeries> m_series = new ArrayList<XYSeries>();

	public void addSeries(XYSeries series) {
		m_series.add(series);
	}

	public int getSeriesCount() {
		return m_series.size();
	}

	public XYSeries getSeriesAt(int index) {
		return m_series.get(index);
	}
}
