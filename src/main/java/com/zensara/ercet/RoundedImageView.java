/*
 * Clips an ImageView's picture to a rounded rectangle or an oval and can stroke a border on top,
 * with settings read from XML attributes or set in code. onDraw works out the rectangle the scaled
 * drawable actually covers, clips to that shape before ImageView draws, and then draws the border
 * inset by half its width. With round_background set, draw also clips the whole view, background
 * included, to a shape over the full view bounds. One Path and one RectF are reused for every
 * shape instead of being allocated on each draw.
 */
package com.zensara.ercet;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture with rounded corners (or as an oval) and an optional
 * border, as for avatars, picture cells and preference icons.
 * XML: R.styleable.RoundedImageView (android:scaleType, corner_radius, border_width,
 * border_color, round_background: clip the background too, is_oval).
 */
public class RoundedImageView extends ImageView {
	/**
	 * The order matches the values of the android:scaleType enum, so the integer read from XML
	 * indexes this array directly.
	 */
	private static final ScaleType[] SCALE_TYPES = {
		ScaleType.MATRIX, ScaleType.FIT_XY, ScaleType.FIT_START, ScaleType.FIT_CENTER,
		ScaleType.FIT_END, ScaleType.CENTER, ScaleType.CENTER_CROP, ScaleType.CENTER_INSIDE
	};

	private int m_cornerRadius;
	private int m_borderWidth;
	private int m_borderColor = 0xFF000000;
	private boolean m_roundBackground;
	private boolean m_isOval;

	/**
	 * shape() rebuilds this single path on each call, so a returned path is only valid until the
	 * next call.
	 */
	private final Path m_path = new Path();
	private final RectF m_rect = new RectF();
	private final Paint m_borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
		// The value is -1 when the attribute is absent, which leaves the current scale type in
		// place.
		int index = a.getInt(R.styleable.RoundedImageView_android_scaleType, -1);
		if (index >= 0 && index < SCALE_TYPES.length) {
			setScaleType(SCALE_TYPES[index]);
		}
		m_cornerRadius = a.getDimensionPixelSize(R.styleable.RoundedImageView_corner_radius, 0);
		m_borderWidth = a.getDimensionPixelSize(R.styleable.RoundedImageView_border_width, 0);
		m_borderColor = a.getColor(R.styleable.RoundedImageView_border_color, m_borderColor);
		m_roundBackground = a.getBoolean(R.styleable.RoundedImageView_round_background, false);
		m_isOval = a.getBoolean(R.styleable.RoundedImageView_is_oval, false);
		a.recycle();
		// Stroke style makes the border an outline that never covers the picture's middle.
		m_borderPaint.setStyle(Paint.Style.STROKE);
	}

	public void setBorderColor(int color) {
		m_borderColor = color;
		invalidate();
	}

	public void setBorderWidth(int px) {
		m_borderWidth = px;
		invalidate();
	}

	public void setCornerRadius(int px) {
		m_cornerRadius = px;
		invalidate();
	}

	/** The round_background clip takes the background in as well as the picture. */
	@Override
	public void draw(Canvas canvas) {
		if (!m_roundBackground) {
			super.draw(canvas);
			return;
		}
		// The full view bounds are used, ignoring padding, so the background's corners are rounded
		// too.
		m_rect.set(0, 0, getWidth(), getHeight());
		canvas.save();
		canvas.clipPath(shape(m_rect, m_cornerRadius));
		super.draw(canvas);
		canvas.restore();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		pictureRect(d, m_rect);
		// Nothing is drawn, not even the border, when the picture lies entirely outside the
		// content area.
		if (m_rect.isEmpty()) {
			return;
		}
		canvas.save();
		canvas.clipPath(shape(m_rect, m_cornerRadius));
		super.onDraw(canvas);
		canvas.restore();

		if (m_borderWidth > 0) {
			float half = m_borderWidth / 2f;
			// A stroke is centred on its path, so insetting by half the width keeps it inside the
			// picture rectangle. For example, a width of 4 insets by 2 and turns a corner radius
			// of 10 into 8.
			m_rect.inset(half, half);
			m_borderPaint.setStrokeWidth(m_borderWidth);
			m_borderPaint.setColor(m_borderColor);
			// the stroke's outer edge follows the picture's corners
			canvas.drawPath(shape(m_rect, Math.max(0, m_cornerRadius - half)), m_borderPaint);
		}
	}

	/** Where the picture shows: the drawable's scaled bounds within the content area. */
	private void pictureRect(Drawable d, RectF out) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		out.set(left, top, right, bottom);
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		// FIT_XY stretches the drawable over the content area, so the padded rectangle is used as
		// it is; a drawable with no intrinsic size, such as a colour, also fills it.
		if (w > 0 && h > 0 && getScaleType() != ScaleType.FIT_XY) {
			RectF pic = new RectF(0, 0, w, h);
			// The image matrix maps drawable coordinates into the content area, so the result is
			// shifted by the padding to give view coordinates.
			getImageMatrix().mapRect(pic);
			pic.offset(left, top);
			// intersect leaves the rectangle unchanged when there is no overlap, so it must be
			// emptied explicitly.
			if (!out.intersect(pic)) {
				out.setEmpty();
			}
		}
	}

	private Path shape(RectF rect, float radius) {
		m_path.reset();
		if (m_isOval) {
			m_path.addOval(rect, Path.Direction.CW);
		} else {
			// One radius is used for both the x and y corner curves; ovals ignore it.
			m_path.addRoundRect(rect, radius, radius, Path.Direction.CW);
		}
		return m_path;
	}
}
