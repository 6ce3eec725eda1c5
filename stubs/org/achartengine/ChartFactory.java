// Stand-in for the chart library org.achartengine (not on Maven Central): makes the chart views.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
	private ChartFactory() {
	}

	/** A view that draws each series of the dataset as a line, with its renderer's look. */
	public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		// Dataset and renderer are not checked here, unlike AChartEngine, which throws
		// IllegalArgumentException when either is null or their series counts differ.
		return new GraphicalView(context, dataset, renderer);
	}
}
