// Stand-in for the chart library org.achartengine (not on Maven Central): a list of values, one
// per category; as a line its n-th value (from 1) sits at x = n.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {
	private final String m_title;
	private final List<Double> m_values = new ArrayList<Double>();

	public CategorySeries(String title) {
		m_title = title;
	}

	public void add(double value) {
		m_values.add(value);
	}

	public XYSeries toXYSeries() {
		XYSeries series = new XYSeries(m_title);
		for (int i = 0; i < m_values.size(); i++) {
			series.add(i + 1, m_values.get(i));
		}
		return series;
	}
}
