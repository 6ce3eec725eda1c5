// Stand-in for the chart library org.achartengine (not on Maven Central): the mark drawn at each
// point of a line series.
package org.achartengine.chart;

public enum PointStyle {
	/**
	 * Only SQUARE; achartengine also has X, CIRCLE, TRIANGLE, DIAMOND, POINT.
	 */
	SQUARE
}
