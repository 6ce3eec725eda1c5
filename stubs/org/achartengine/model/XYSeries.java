// Stand-in for the chart library org.achartengine (not on Maven Central): one line of (x, y)
// points, in the order they were added.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
	private final String m_title;
	private final List<double[]> m_points = new ArrayList<double[]>();

	public XYSeries(String title) {
		m_title = title;
	}

	public String getTitle() {
		return m_title;
	}

	public void add(double x, double y) {
		m_points.add(new double[] { x, y });
	}

	public int getItemCount() {
		return m_points.size();
	}

	public double getX(int index) {
		return m_points.get(index)[0];
	}

	public double getY(int index) {
		return m_points.get(index)[1];
	}
}
