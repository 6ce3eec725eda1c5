/*
 * Measuring, placing, drawing and dragging all share a few computed fields. onMeasure builds the
 * on and off text layouts and sizes the thumb and track from them, and getCompoundPaddingRight
 * reserves that width beside the button's text. onLayout then fixes the switch rectangle, which
 * onDraw and hitThumb both read, and onDraw paints the track, the thumb and the text clipped to
 * the track's inner area. Touch events move m_thumbPosition within 0..getThumbScrollRange(), and
 * stopDrag or setChecked snap it to one end. The scroll range depends on m_switchWidth and
 * m_thumbWidth, so it is meaningful only after a measure pass.
 */
package com.zensara.ercet;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;

/**
 * A two-state switch: a thumb that slides over a track, showing the on or the off text.
 * A tap toggles it; the thumb can also be dragged (or flung) to either side.
 * The look comes from R.styleable.Switch (thumb, track, texts, paddings), through the theme's
 * switchStyle when the layout sets none, and from Theme.stylizeView for the day/night drawables.
 */
public class Switch extends CompoundButton {
	/**
	 * IDLE: the switch owns no gesture; DOWN: a press landed on the thumb and has not yet moved
	 * past the slop; DRAGGING: the thumb follows the finger.
	 */
	private static final int TOUCH_MODE_IDLE = 0;
	private static final int TOUCH_MODE_DOWN = 1;
	private static final int TOUCH_MODE_DRAGGING = 2;

	private Drawable m_thumbDrawable;
	private Drawable m_trackDrawable;
	private int m_thumbTextPadding;
	private int m_switchMinWidth;
	private int m_switchPadding;
	private CharSequence m_textOn;
	private CharSequence m_textOff;

	private int m_touchMode;
	private int m_touchSlop;
	private int m_minFlingVelocity;
	/**
	 * Once dragging starts this is reset on every move, so each move adds only its own delta to
	 * the thumb position.
	 */
	private float m_touchX;
	private float m_touchY;
	/**
	 * Obtained once and fed every touch event; it is cleared when each gesture ends so velocities
	 * do not mix across gestures.
	 */
	private VelocityTracker m_velocityTracker = VelocityTracker.obtain();

	// distance of the thumb from its off (left) position, 0..getThumbScrollRange()
	private float m_thumbPosition;

	/**
	 * Width and height come from onMeasure; the four edges below come from onLayout, in this
	 * view's coordinates.
	 */
	private int m_switchWidth;
	private int m_switchHeight;
	/**
	 * Thumb width without the thumb image's own padding, which onDraw draws outside this width.
	 */
	private int m_thumbWidth;
	private int m_switchLeft;
	private int m_switchTop;
	private int m_switchRight;
	private int m_switchBottom;

	private TextPaint m_textPaint;
	private ColorStateList m_textColors;
	/**
	 * Null until onMeasure builds them; setTextOn and setTextOff null them again so the next
	 * measure rebuilds them.
	 */
	private Layout m_onLayout;
	private Layout m_offLayout;

	public Switch(Context context) {
		this(context, null);
	}

	public Switch(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.switchStyle);
	}

	public Switch(Context context, AttributeSet attrs, int defStyle) {
		// without a switchStyle in the theme it is still a clickable compound button
		super(context, attrs, defStyle, android.R.style.Widget_CompoundButton);

		m_textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		m_textPaint.density = getResources().getDisplayMetrics().density;

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Switch, defStyle, 0);
		m_thumbDrawable = a.getDrawable(R.styleable.Switch_thumb);
		m_trackDrawable = a.getDrawable(R.styleable.Switch_track);
		m_textOn = a.getText(R.styleable.Switch_textOn);
		m_textOff = a.getText(R.styleable.Switch_textOff);
		m_thumbTextPadding = a.getDimensionPixelSize(R.styleable.Switch_thumbTextPadding, 0);
		m_switchMinWidth = a.getDimensionPixelSize(R.styleable.Switch_switchMinWidth, 0);
		m_switchPadding = a.getDimensionPixelSize(R.styleable.Switch_switchPadding, 0);
		int appearance = a.getResourceId(R.styleable.Switch_switchTextAppearance, 0);
		a.recycle();
		if (appearance != 0) {
			setSwitchTextAppearance(context, appearance);
		} else {
			m_textPaint.setTextSize(getTextSize());
		}
		if (m_thumbDrawable != null) {
			// The callback lets drawable invalidations reach this view; verifyDrawable must then
			// accept these drawables.
			m_thumbDrawable.setCallback(this);
		}
		if (m_trackDrawable != null) {
			m_trackDrawable.setCallback(this);
		}

		ViewConfiguration config = ViewConfiguration.get(context);
		m_touchSlop = config.getScaledTouchSlop();
		m_minFlingVelocity = config.getScaledMinimumFlingVelocity();

		// At this point m_switchWidth is still 0, so setChecked puts the thumb at 0; onLayout sets
		// the real position later.
		refreshDrawableState();
		setChecked(isChecked());
	}

	/** Reads the text colour, size and face of the on/off text from a TextAppearance style. */
	private void setSwitchTextAppearance(Context context, int resid) {
		TypedArray a = context.obtainStyledAttributes(resid, R.styleable.Android);
		ColorStateList colors = a.getColorStateList(R.styleable.Android_android_textColor);
		m_textColors = colors != null ? colors : getTextColors();
		int ts = a.getDimensionPixelSize(R.styleable.Android_android_textSize, 0);
		m_textPaint.setTextSize(ts != 0 ? ts : getTextSize());
		// Both stay -1 when the style does not set them.
		int typefaceIndex = a.getInt(R.styleable.Android_android_typeface, -1);
		int styleIndex = a.getInt(R.styleable.Android_android_textStyle, -1);
		a.recycle();

		Typeface tf = null;
		// Any other index leaves tf null, so the paint keeps the default typeface unless a style
		// is requested.
		switch (typefaceIndex) {
			case 1: tf = Typeface.SANS_SERIF; break;
			case 2: tf = Typeface.SERIF; break;
			case 3: tf = Typeface.MONOSPACE; break;
		}
		if (styleIndex > 0) {
			tf = tf == null ? Typeface.defaultFromStyle(styleIndex) : Typeface.create(tf, styleIndex);
			// These are the style bits the typeface cannot provide, faked on the paint: for
			// example, styleIndex 3 (bold and italic) on a face whose style is 1 (bold) gives need
			// 2, so only the italic skew is applied.
			int need = ~tf.getStyle() & styleIndex;
			m_textPaint.setFakeBoldText((need & Typeface.BOLD) != 0);
			m_textPaint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
		}
		m_textPaint.setTypeface(tf);
	}

	public void setTextOn(CharSequence textOn) {
		m_textOn = textOn;
		m_onLayout = null;
		requestLayout();
	}

	public void setTextOff(CharSequence textOff) {
		m_textOff = textOff;
		m_offLayout = null;
		requestLayout();
	}

	public void setSwitchTrackDrawable(Drawable track) {
		m_trackDrawable = replaceDrawable(m_trackDrawable, track);
	}

	public void setSwitchThumbDrawable(Drawable thumb) {
		m_thumbDrawable = replaceDrawable(m_thumbDrawable, thumb);
	}

	/**
	 * Detaches the old drawable, attaches and state-syncs the new one (null is allowed), and
	 * requests layout because the sizes derive from intrinsic sizes; the caller stores the
	 * returned drawable.
	 */
	private Drawable replaceDrawable(Drawable old, Drawable d) {
		if (old != null) {
			old.setCallback(null);
		}
		if (d != null) {
			d.setCallback(this);
			d.setState(getDrawableState());
		}
		requestLayout();
		return d;
	}

	public void setSwitchTextColors(ColorStateList colors) {
		m_textColors = colors;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (m_onLayout == null) {
			m_onLayout = makeLayout(m_textOn);
		}
		if (m_offLayout == null) {
			m_offLayout = makeLayout(m_textOff);
		}
		Rect padding = trackPadding();
		// The thumb is sized to the wider text so it keeps one size in both states.
		int maxTextWidth = Math.max(m_onLayout.getWidth(), m_offLayout.getWidth());
		int textHeight = Math.max(m_onLayout.getHeight(), m_offLayout.getHeight());
		// the texts set the size; a switch drawn by its images alone takes their size
		m_thumbWidth = Math.max(maxTextWidth + m_thumbTextPadding * 2, intrinsicWidth(m_thumbDrawable));
		// For example, with texts 40 and 30 wide and thumbTextPadding 8, the text term is 56; a
		// 70-wide thumb image with 5+5 padding gives 60, so m_thumbWidth is 60. With track padding
		// 4+4 the switch is 128 wide, leaving a scroll range of 128-60-8 = 60.
		m_switchWidth = Math.max(Math.max(m_switchMinWidth, m_trackDrawable != null ? m_trackDrawable.getIntrinsicWidth() : 0),
				m_thumbWidth * 2 + padding.left + padding.right);
		m_switchHeight = Math.max(textHeight + padding.top + padding.bottom,
				Math.max(intrinsicHeight(m_trackDrawable), intrinsicHeight(m_thumbDrawable)));

		// m_switchWidth must be set before this call, because super measures with
		// getCompoundPaddingRight, which adds it.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getMeasuredHeight() < m_switchHeight) {
			setMeasuredDimension(getMeasuredWidth(), m_switchHeight);
		}
	}

	private static int intrinsicHeight(Drawable d) {
		// Clamps the -1 that a drawable without an intrinsic size reports.
		return d != null ? Math.max(0, d.getIntrinsicHeight()) : 0;
	}

	/** the width of a thumb image within its padding */
	private static int intrinsicWidth(Drawable d) {
		if (d == null) {
			return 0;
		}
		Rect padding = new Rect();
		d.getPadding(padding);
		return Math.max(0, d.getIntrinsicWidth() - padding.left - padding.right);
	}

	private Rect trackPadding() {
		Rect padding = new Rect();
		if (m_trackDrawable != null) {
			m_trackDrawable.getPadding(padding);
		}
		return padding;
	}

	private Layout makeLayout(CharSequence text) {
		CharSequence t = text != null ? text : "";
		// The ceiled desired width lets the text fit on one line; null text becomes an empty
		// layout 0 wide.
		int width = (int) Math.ceil(Layout.getDesiredWidth(t, m_textPaint));
		return new StaticLayout(t, m_textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.f, 0, true);
	}

	/** The switch sits right of the button's own text, so it counts as right padding. */
	@Override
	public int getCompoundPaddingRight() {
		int padding = super.getCompoundPaddingRight() + m_switchWidth;
		// The gap between the text and the switch is only added when there is text to separate.
		if (!TextUtils.isEmpty(getText())) {
			padding += m_switchPadding;
		}
		return padding;
	}

	private int getThumbScrollRange() {
		Rect padding = trackPadding();
		// Clamped at 0, which is the value before the first measure.
		return Math.max(0, m_switchWidth - m_thumbWidth - padding.left - padding.right);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The range is known only once measured, so the thumb is put back at the end matching
		// isChecked() on each layout.
		m_thumbPosition = isChecked() ? getThumbScrollRange() : 0;

		m_switchRight = getWidth() - getPaddingRight();
		m_switchLeft = m_switchRight - m_switchWidth;
		switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
			case Gravity.TOP:
				m_switchTop = getPaddingTop();
				break;
			case Gravity.BOTTOM:
				m_switchTop = getHeight() - getPaddingBottom() - m_switchHeight;
				break;
			default:
				// Centred in the padded height: for example, with no padding, a height of 100 and
				// a switch 40 high, the top is 30.
				m_switchTop = (getPaddingTop() + getHeight() - getPaddingBottom() - m_switchHeight) / 2;
				break;
		}
		m_switchBottom = m_switchTop + m_switchHeight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (m_trackDrawable != null) {
			m_trackDrawable.setBounds(m_switchLeft, m_switchTop, m_switchRight, m_switchBottom);
			m_trackDrawable.draw(canvas);
		}
		Rect padding = trackPadding();
		int innerLeft = m_switchLeft + padding.left;
		int innerTop = m_switchTop + padding.top;
		int innerRight = m_switchRight - padding.right;
		int innerBottom = m_switchBottom - padding.bottom;

		canvas.save();
		// Clips horizontally to the track's inner area but keeps the full height, so the thumb's
		// padding and the text cannot spill past the track's sides.
		canvas.clipRect(innerLeft, m_switchTop, innerRight, m_switchBottom);
		// Rounds the fractional drag position to the nearest pixel; hitThumb uses the same
		// rounding.
		int thumbLeft = innerLeft + (int) (m_thumbPosition + 0.5f);
		int thumbRight = thumbLeft + m_thumbWidth;
		if (m_thumbDrawable != null) {
			Rect thumbPadding = new Rect();
			m_thumbDrawable.getPadding(thumbPadding);
			// The bounds are widened by the thumb's padding so its visible body covers
			// thumbLeft..thumbRight.
			m_thumbDrawable.setBounds(thumbLeft - thumbPadding.left, m_switchTop, thumbRight + thumbPadding.right, m_switchBottom);
			m_thumbDrawable.draw(canvas);
		}
		ColorStateList colors = m_textColors != null ? m_textColors : getTextColors();
		if (colors != null) {
			m_textPaint.setColor(colors.getColorForState(getDrawableState(), colors.getDefaultColor()));
		}
		m_textPaint.drawableState = getDrawableState();
		// The text follows the nearer side rather than isChecked(), so it flips mid-drag as the
		// thumb crosses the middle.
		Layout layout = getTargetCheckedState() ? m_onLayout : m_offLayout;
		if (layout != null) {
			canvas.translate((thumbLeft + thumbRight) / 2 - layout.getWidth() / 2,
					(innerTop + innerBottom) / 2 - layout.getHeight() / 2);
			layout.draw(canvas);
		}
		canvas.restore();
	}

	/** The side the thumb is nearer to: the state a release would settle on. */
	private boolean getTargetCheckedState() {
		// With a range of 60, position 30 reads as on and 29 as off; the >0 term keeps a zero
		// range (0 >= 0) reading as off.
		return m_thumbPosition >= getThumbScrollRange() / 2f && m_thumbPosition > 0;
	}

	private boolean hitThumb(float x, float y) {
		Rect padding = trackPadding();
		int thumbLeft = m_switchLeft + padding.left + (int) (m_thumbPosition + 0.5f);
		// The thumb rectangle is widened by the touch slop on every side.
		return x > thumbLeft - m_touchSlop && x < thumbLeft + m_thumbWidth + m_touchSlop
				&& y > m_switchTop - m_touchSlop && y < m_switchBottom + m_touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		m_velocityTracker.addMovement(ev);
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Only a press on the thumb can start a drag; any other press goes to super, where
				// a tap toggles.
				if (isEnabled() && hitThumb(x, y)) {
					m_touchMode = TOUCH_MODE_DOWN;
					m_touchX = x;
					m_touchY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (m_touchMode == TOUCH_MODE_DOWN) {
					// A horizontal move past the slop starts the drag and stops the parent from
					// stealing the gesture; returning true keeps super from seeing the move.
					if (Math.abs(x - m_touchX) > m_touchSlop) {
						m_touchMode = TOUCH_MODE_DRAGGING;
						if (getParent() != null) {
							getParent().requestDisallowInterceptTouchEvent(true);
						}
						m_touchX = x;
						return true;
					}
					// A vertical move past the slop abandons the drag so the parent can scroll.
					if (Math.abs(y - m_touchY) > m_touchSlop) {
						m_touchMode = TOUCH_MODE_IDLE;
					}
				} else if (m_touchMode == TOUCH_MODE_DRAGGING) {
					// For example, at position 50 with a range of 60, a +20 move is clamped to 60.
					float pos = Math.max(0, Math.min(m_thumbPosition + x - m_touchX, getThumbScrollRange()));
					if (pos != m_thumbPosition) {
						m_thumbPosition = pos;
						invalidate();
					}
					m_touchX = x;
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (m_touchMode == TOUCH_MODE_DRAGGING) {
					stopDrag(ev);
					return true;
				}
				// Without a drag, super handles the release, so a tap toggles through the normal
				// click path.
				m_touchMode = TOUCH_MODE_IDLE;
				m_velocityTracker.clear();
				break;
		}
		return super.onTouchEvent(ev);
	}

	/** Ends a drag: a fling decides the side by its direction, otherwise the nearer side wins. */
	private void stopDrag(MotionEvent ev) {
		m_touchMode = TOUCH_MODE_IDLE;
		// Only a release on an enabled switch picks a side; a cancel keeps the current
		// isChecked().
		boolean commit = ev.getActionMasked() == MotionEvent.ACTION_UP && isEnabled();

		// the button's own press and click handling must not toggle it once more
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();

		boolean newState = isChecked();
		if (commit) {
			// Velocity is in pixels per second, the same unit as the scaled minimum fling
			// velocity.
			m_velocityTracker.computeCurrentVelocity(1000);
			float xvel = m_velocityTracker.getXVelocity();
			// A fast fling wins by direction (positive is rightward, which is on); otherwise the
			// thumb's nearer side decides.
			newState = Math.abs(xvel) > m_minFlingVelocity ? xvel > 0 : getTargetCheckedState();
		}
		m_velocityTracker.clear();
		setChecked(newState);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		m_thumbPosition = checked ? getThumbScrollRange() : 0;
		invalidate();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Both images follow pressed, checked and enabled states.
		int[] state = getDrawableState();
		if (m_thumbDrawable != null) {
			m_thumbDrawable.setState(state);
		}
		if (m_trackDrawable != null) {
			m_trackDrawable.setState(state);
		}
		invalidate();
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		// Without this, invalidations scheduled by the thumb or track would be ignored.
		return super.verifyDrawable(who) || who == m_thumbDrawable || who == m_trackDrawable;
	}
}
