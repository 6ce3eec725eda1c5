// Stand-in for the chart library org.achartengine (not on Maven Central): a View that draws a
// line chart on a Canvas: background, axes, axis titles, the x text labels under the x axis
// (with room kept for them and the x title below them), y labels over the y range (with the unit
// when the renderer asks for it), and each series as a line with marks.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.Map;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Unlike the library's GraphicalView, which wraps any chart type and also handles touch panning
 * and zooming, this view only draws a line chart from the dataset and renderer and has no touch
 * handling; it also draws no legend, which the library shows by default.
 */
public class GraphicalView extends View {
	private final XYMultipleSeriesDataset m_dataset;
	private final XYMultipleSeriesRenderer m_renderer;
	private final Paint m_paint = new Paint();

	private float m_left, m_top, m_right, m_bottom;
	private double m_xMin, m_xMax, m_yMin, m_yMax;

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		m_dataset = dataset;
		m_renderer = renderer;
	}

	/** Draws again, e.g. after a series colour changed; may be called from any thread. */
	public void repaint() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		XYMultipleSeriesRenderer r = m_renderer;
		int[] margins = r.getMargins();
		m_top = margins[0];
		m_left = margins[1];
		m_bottom = getHeight() - margins[2] - belowAxis();
		m_right = getWidth() - margins[3];
		if (m_right <= m_left || m_bottom <= m_top) {
			return;
		}
		m_paint.reset();
		m_paint.setAntiAlias(r.isAntialiasing());
		if (r.isApplyBackgroundColor()) {
			canvas.drawColor(r.getMarginsColor());
			m_paint.setColor(r.getBackgroundColor());
			canvas.drawRect(m_left, m_top, m_right, m_bottom, m_paint);
		}
		computeRanges();

		m_paint.setColor(r.getAxesColor());
		m_paint.setStrokeWidth(1);
		canvas.drawLine(m_left, m_bottom, m_right, m_bottom, m_paint);
		canvas.drawLine(m_left, m_top, m_left, m_bottom, m_paint);

		drawYLabels(canvas);
		drawXLabels(canvas);
		drawTitles(canvas);
		// Series past the shorter of the two lists are skipped here; the library's ChartFactory
		// instead throws IllegalArgumentException when the dataset and renderer hold different
		// numbers of series.
		for (int i = 0; i < m_dataset.getSeriesCount() && i < r.getSeriesRendererCount(); i++) {
			drawSeries(canvas, m_dataset.getSeriesAt(i), r.getSeriesRendererAt(i));
		}
	}

	/** Room under the x axis for the x labels, turned by their angle, and the x title under them. */
	private float belowAxis() {
		m_paint.setTextSize(m_renderer.getLabelsTextSize());
		float widest = 0;
		for (String label : m_renderer.getXTextLabels().values()) {
			widest = Math.max(widest, m_paint.measureText(label));
		}
		float room = m_paint.getTextSize() * 5 / 3 + widest * (float) Math.abs(Math.sin(Math.toRadians(m_renderer.getXLabelsAngle())));
		String xTitle = m_renderer.getXTitle();
		if (xTitle != null && xTitle.length() > 0) {
			room += m_renderer.getAxisTitleTextSize() * 4 / 3;
		}
		return room;
	}

	/** The renderer's axis ranges; a range it leaves unset spans the data. */
	private void computeRanges() {
		double xMin = Double.MAX_VALUE, xMax = -Double.MAX_VALUE, yMin = Double.MAX_VALUE, yMax = -Double.MAX_VALUE;
		for (int i = 0; i < m_dataset.getSeriesCount(); i++) {
			XYSeries s = m_dataset.getSeriesAt(i);
			for (int k = 0; k < s.getItemCount(); k++) {
				xMin = Math.min(xMin, s.getX(k));
				xMax = Math.max(xMax, s.getX(k));
				yMin = Math.min(yMin, s.getY(k));
				yMax = Math.max(yMax, s.getY(k));
			}
		}
		m_xMin = pick(m_renderer.getXAxisMin(), xMin, 0);
		m_xMax = pick(m_renderer.getXAxisMax(), xMax, 1);
		m_yMin = pick(m_renderer.getYAxisMin(), yMin, 0);
		m_yMax = pick(m_renderer.getYAxisMax(), yMax, 1);
		if (m_xMax <= m_xMin) {
			m_xMax = m_xMin + 1;
		}
		if (m_yMax <= m_yMin) {
			m_yMax = m_yMin + 1;
		}
	}

	private static double pick(double set, double data, double none) {
		if (!Double.isNaN(set)) {
			return set;
		}
		return Math.abs(data) == Double.MAX_VALUE ? none : data;
	}

	private float toX(double x) {
		return (float) (m_left + (x - m_xMin) / (m_xMax - m_xMin) * (m_right - m_left));
	}

	private float toY(double y) {
		return (float) (m_bottom - (y - m_yMin) / (m_yMax - m_yMin) * (m_bottom - m_top));
	}

	private void drawYLabels(Canvas canvas) {
		m_paint.setTextSize(m_renderer.getLabelsTextSize());
		m_paint.setTextAlign(m_renderer.getYLabelsAlign());
		m_paint.setColor(m_renderer.getYLabelsColor());
		double step = niceStep((m_yMax - m_yMin) / Math.max(1, m_renderer.getYLabels()));
		float x = m_paint.getTextAlign() == Paint.Align.RIGHT ? m_left - 4
				: m_paint.getTextAlign() == Paint.Align.LEFT ? 4 : m_left / 2;
		for (double y = Math.ceil(m_yMin / step) * step; y <= m_yMax + step / 1000; y += step) {
			canvas.drawText(yLabel(y), x, toY(y) + m_paint.getTextSize() / 3, m_paint);
		}
	}

	/** A step of 1, 2 or 5 times a power of ten, at least the given one. */
	static double niceStep(double raw) {
		if (raw <= 0) {
			return 1;
		}
		double power = Math.pow(10, Math.floor(Math.log10(raw)));
		double f = raw / power;
		return (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * power;
	}

	private String yLabel(double y) {
		double rounded = Math.round(y * 100) / 100.0;
		String text = rounded == Math.rint(rounded) ? String.valueOf((long) rounded) : String.valueOf(rounded);
		return m_renderer.isFormatYLabels() ? text + m_renderer.getFormatText() : text;
	}

	private void drawXLabels(Canvas canvas) {
		m_paint.setTextSize(m_renderer.getLabelsTextSize());
		float angle = m_renderer.getXLabelsAngle();
		// a turned label hangs from its tick (ends there, or starts there), so it stays under the axis
		m_paint.setTextAlign(angle < 0 ? Paint.Align.RIGHT : angle > 0 ? Paint.Align.LEFT : m_renderer.getXLabelsAlign());
		m_paint.setColor(m_renderer.getXLabelsColor());
		float y = m_bottom + m_paint.getTextSize() * 4 / 3;
		for (Map.Entry<Double, String> label : m_renderer.getXTextLabels().entrySet()) {
			double x = label.getKey();
			if (x < m_xMin || x > m_xMax) {
				continue;
			}
			float px = toX(x);
			canvas.save();
			canvas.rotate(angle, px, y);
			canvas.drawText(label.getValue(), px, y, m_paint);
			canvas.restore();
		}
	}

	private void drawTitles(Canvas canvas) {
		m_paint.setTextSize(m_renderer.getAxisTitleTextSize());
		m_paint.setTextAlign(Paint.Align.CENTER);
		m_paint.setColor(m_renderer.getLabelsColor());
		String xTitle = m_renderer.getXTitle();
		if (xTitle != null && xTitle.length() > 0) {
			canvas.drawText(xTitle, (m_left + m_right) / 2, getHeight() - 4, m_paint);
		}
		String yTitle = m_renderer.getYTitle();
		if (yTitle != null && yTitle.length() > 0) {
			float x = m_paint.getTextSize();
			float y = (m_top + m_bottom) / 2;
			canvas.save();
			canvas.rotate(-90, x, y);
			canvas.drawText(yTitle, x, y, m_paint);
			canvas.restore();
		}
	}

	private void drawSeries(Canvas canvas, XYSeries series, SimpleSeriesRenderer sr) {
		XYSeriesRenderer xr = sr instanceof XYSeriesRenderer ? (XYSeriesRenderer) sr : null;
		m_paint.setColor(sr.getColor());
		m_paint.setStrokeWidth(xr != null ? xr.getLineWidth() : 1);
		m_paint.setStyle(Paint.Style.STROKE);
		Path path = new Path();
		for (int k = 0; k < series.getItemCount(); k++) {
			float px = toX(series.getX(k));
			float py = toY(series.getY(k));
			if (k == 0) {
				path.moveTo(px, py);
			} else {
				path.lineTo(px, py);
			}
		}
		canvas.drawPath(path, m_paint);

		float half = m_renderer.getPointSize() / 2;
		m_paint.setTextSize(m_renderer.getLabelsTextSize());
		m_paint.setTextAlign(sr.getChartValuesTextAlign());
		for (int k = 0; k < series.getItemCount(); k++) {
			float px = toX(series.getX(k));
			float py = toY(series.getY(k));
			if (xr != null && xr.getPointStyle() == PointStyle.SQUARE) {
				m_paint.setStyle(xr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
				canvas.drawRect(px - half, py - half, px + half, py + half, m_paint);
			}
			if (sr.isDisplayChartValues()) {
				m_paint.setStyle(Paint.Style.FILL);
				canvas.drawText(yLabel(series.getY(k)), px, py - half - 2, m_paint);
			}
		}
		m_paint.setStyle(Paint.Style.FILL);
	}
}
