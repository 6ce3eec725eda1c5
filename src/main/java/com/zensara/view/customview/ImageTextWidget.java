/*
 * A compound button that shows an optional icon, a text label and an optional check mark, with
 * separators between them, inflated from a horizontal or vertical layout depending on
 * android:orientation. The constructors read sizes, text, colour, icon and check mark from the XML
 * attributes into fields and views, then updateUI derives every visibility, the themed icon and
 * the themed text colour from those fields. Each public setter changes one field and then calls
 * updateUI. onTouch turns touches on the child views into pressed state and into a call to the
 * stored click listener. In horizontal mode, onMeasure sums the visible parts to size the widget.
 */
package com.zensara.view.customview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zensara.ercet.R;
import com.zensara.theme.Theme;
import com.zensara.util.device.UnitConverter;

public class ImageTextWidget extends RelativeLayout implements View.OnTouchListener {

        public static int THEME_AUTO = 0;
        public static int THEME_LIGHT = 1;
        public static int THEME_DARK = 2;

        public static int ICON_TYPE_RES = 0;
        public static int ICON_TYPE_DRAWABLE = 1;

        /**
         * Sentinel for "no size given": the size fields keep it when an attribute is absent or
         * unparsable, and updateUI then leaves the layout's own width or height in place. A real
         * size of -100 px would be read as unset.
         */
        private final int DIMEN_INVALID = -100;

        private ImageView mImageView;
        private TextView mTextView;
        private ImageView mCheckMarkView;
        private View mLeftSepView;
        private View mRightSepView;
        private ViewGroup mContainer;

        private OnClickListener mOnClickListener;

        private int mMinWidth = 0;
        private int mIconWidth = DIMEN_INVALID;
        private int mIconHeight = DIMEN_INVALID;
        private int mCheckMarkWidth = DIMEN_INVALID;
        private int mCheckMarkHeight = DIMEN_INVALID;
        /**
         * One of THEME_AUTO, THEME_LIGHT or THEME_DARK. AUTO is resolved against the global Theme
         * on every updateUI.
         */
        private int mTheme = THEME_AUTO;
        /**
         * Selects which pair of icon fields updateUI reads: the resource ids for ICON_TYPE_RES,
         * the drawables for ICON_TYPE_DRAWABLE.
         */
        private int mIconType = ICON_TYPE_DRAWABLE;
        private boolean mHasIcon = false;
        private boolean mHasCheckMark = false;
        /**
         * Applied to the check mark view by updateUI. It starts false, so a check mark declared in
         * XML begins INVISIBLE.
         */
        private boolean mChecked = false;

        private int mResIdLight;
        private int mResIdDark;

        private Drawable mDrawableLight;
        private Drawable mDrawableDark;

        /**
         * Set once in initUI from the inflated orientation. It only switches the width override in
         * onMeasure.
         */
        private boolean mVerticalLayout;


        public ImageTextWidget(Context context) {
                super(context);
                initUI(context, null);
        }

        public ImageTextWidget(Context context, AttributeSet attrs) {
                super(context, attrs);

                initUI(context, attrs);
        }


        private final String namespace = "http://schemas.android.com/apk/res/android";

        /**
         * The child views must be looked up before the read*Attr calls, because those calls write
         * straight into the views. updateUI runs last so that visibilities reflect every attribute
         * read.
         */
        private void initUI(Context context, AttributeSet attrs) {
                String orientation = null;

                if (attrs != null) {
                        orientation = attrs.getAttributeValue(namespace, "orientation");
                }

                // Compiled XML usually stores the orientation enum as its number, and vertical is
                // 1, so both the number and the literal word are accepted.
                if (orientation != null && (orientation.equals("1") || orientation.equals("vertical"))) {
                        mVerticalLayout = true;
                        LayoutInflater.from(context).inflate(R.layout.image_text_widget_vertical, this, true);
                } else {
                        mVerticalLayout = false;
                        LayoutInflater.from(context).inflate(R.layout.image_text_widget, this, true);
                }

                mContainer = (ViewGroup) findViewById(R.id.vgContainer);
                mImageView = (ImageView) findViewById(R.id.vIcon);
                mTextView = (TextView) findViewById(R.id.vText);
                mCheckMarkView = (ImageView) findViewById(R.id.vCheckMark);
                mLeftSepView = findViewById(R.id.vLeftSep);
                mRightSepView = findViewById(R.id.vRightSep);

                // Kept in mMinWidth as well, because onMeasure replaces the measured width and has
                // to apply the minimum again itself.
                mMinWidth = getMinWidth(attrs);
                setMinimumWidth(mMinWidth);

                // These are un-namespaced custom attributes, so a null namespace is passed, unlike
                // the android: attributes below.
                mIconWidth = readDimenAttr(null, "icon_width", attrs);
                mIconHeight = readDimenAttr(null, "icon_height", attrs);
                mCheckMarkWidth = readDimenAttr(null, "checkmark_width", attrs);
                mCheckMarkHeight = readDimenAttr(null, "checkmark_height", attrs);

                readTextAttr(attrs);
                readTextSizeAttr(attrs);
                readTextColorAttr(attrs);
                readDrawableAttr(attrs);
                readCheckMarkAttr(attrs);

                updateUI();

                // A listener is set on the children as well as on this view, so a touch on any of
                // them reaches onTouch and drives the whole widget's pressed state.
                mTextView.setOnTouchListener(this);
                mImageView.setOnTouchListener(this);
                mContainer.setOnTouchListener(this);
                setOnTouchListener(this);

                setClickable(true);
                setFocusable(true);
        }

        /**
         * The android:minWidth attribute is tried as a raw attribute first. If it is absent or
         * unparsable, it is resolved through obtainStyledAttributes, which also covers a style or
         * theme reference and defaults to 0.
         */
        private int getMinWidth(AttributeSet attrs) {
                int rtv;
                rtv = readDimenAttr(namespace, "minWidth", attrs);
                if (rtv == DIMEN_INVALID) {
                        int[] sattrs = {android.R.attr.minWidth};
                        TypedArray a = getContext().obtainStyledAttributes(attrs, sattrs);
                        rtv = a.getDimensionPixelSize(0, 0);
                        a.recycle();
                }
                return rtv;
        }

        /**
         * A dimension reference is resolved to pixels through Resources. Otherwise the literal
         * string is parsed. For example, "12dp" goes through UnitConverter.dip2px, "8px" becomes
         * (int) 8.0 = 8, and a bare "10" counts as sp and goes through sp2px. When attrs is null
         * or nothing parses, DIMEN_INVALID is returned.
         */
        private int readDimenAttr(String namespace, String name, AttributeSet attrs) {
                int rtv = DIMEN_INVALID;

                if (attrs == null)
                        return rtv;

                // read from resource
                int resId = attrs.getAttributeResourceValue(namespace, name, 0);
                if (resId > 0) {
                        rtv = getResources().getDimensionPixelSize(resId);
                }

                // read from literal value
                else {
                        String s = attrs.getAttributeValue(namespace, name);
                        Bundle b = parseDimenString(s);
                        if (b != null) {
                                int type = b.getInt("type");
                                float value = b.getFloat("value");

                                // A bare number is reported by parseDimenString as
                                // COMPLEX_UNIT_SP, so it takes the sp branch. Only px values reach
                                // the plain cast, which truncates a fraction, so 7.9px gives 7.
                                if (type == TypedValue.COMPLEX_UNIT_DIP)
                                        rtv = UnitConverter.dip2px(getContext(), value);
                                else if (type == TypedValue.COMPLEX_UNIT_SP)
                                        rtv = UnitConverter.sp2px(getContext(), value);
                                else
                                        rtv = (int) value;
                        }
                }

                return rtv;
        }

        /**
         * The text is chosen by precedence: an android:text resource, then an android:text
         * literal, then an un-namespaced title resource, else the empty string. An empty text
         * makes updateUI hide the text view.
         */
        private void readTextAttr(AttributeSet attrs) {
                if (attrs == null)
                        return;

                int resId = attrs.getAttributeResourceValue(namespace, "text", 0);
                if (resId > 0) {
                        mTextView.setText(resId);
                } else {
                        String text = attrs.getAttributeValue(namespace, "text");
                        if (text != null) {
                                mTextView.setText(text);
                        } else {
                                resId = attrs.getAttributeResourceValue(null, "title", 0);
                                if (resId > 0)
                                        mTextView.setText(resId);
                                else
                                        mTextView.setText("");
                        }
                }
        }

        /**
         * A resource size is already in pixels, so it is applied as PX. A literal such as "14.5sp"
         * keeps its own unit, and a bare "14" is applied as sp.
         */
        private void readTextSizeAttr(AttributeSet attrs) {
                if (attrs == null)
                        return;

                int resId = attrs.getAttributeResourceValue(namespace, "textSize", 0);
                if (resId > 0) {
                        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(resId));
                } else {
                        String s = attrs.getAttributeValue(namespace, "textSize");
                        Bundle b = parseDimenString(s);
                        if (b != null) {
                                mTextView.setTextSize(
                                        b.getInt("type"),
                                        b.getFloat("value"));
                        }
                }
        }

        /**
         * The colour is chosen by precedence: an android:textColor resource, then a literal such
         * as "#FF0000" parsed by Color.parseColor, then an un-namespaced textColor resource. While
         * mTheme is THEME_AUTO this colour survives updateUI. After setTheme with LIGHT or DARK,
         * updateUI replaces it with a themed state list.
         */
        private void readTextColorAttr(AttributeSet attrs) {
                if (attrs == null)
                        return;

                int resId = attrs.getAttributeResourceValue(namespace, "textColor", 0);
                if (resId > 0) {
                        int color = getResources().getColor(resId);
                        mTextView.setTextColor(color);
                } else {
                        String s = attrs.getAttributeValue(namespace, "textColor");
                        if (s != null) {
                                try {
                                        int color = Color.parseColor(s);
                                        mTextView.setTextColor(color);
                                } catch (IllegalArgumentException exp) {
                                        // ignore illegal format
                                }
                        } else {
                            // fall back to a textColor attribute without namespace
                            int textColor = attrs.getAttributeResourceValue(null, "textColor", 0);
                            if (textColor > 0) {
                                int color = getResources().getColor(textColor);
                                mTextView.setTextColor(color);
                            }
                        }
                }
        }

        /**
         * The light icon comes from android:drawableLeft, then src_light, then src. The dark icon
         * comes only from src_dark, and without it the light id is used for both themes. Going
         * through setImageResource also sets mIconType to ICON_TYPE_RES and runs updateUI.
         */
        private void readDrawableAttr(AttributeSet attrs) {
                if (attrs == null)
                        return;

                int resIdLight = attrs.getAttributeResourceValue(namespace, "drawableLeft", 0);
                if (resIdLight == 0)
                        resIdLight = attrs.getAttributeResourceValue(null, "src_light", 0);
                if (resIdLight == 0)
                        resIdLight = attrs.getAttributeResourceValue(null, "src", 0);

                int resIdDark = attrs.getAttributeResourceValue(null, "src_dark", 0);
                if (resIdLight > 0) {
                        if (resIdDark > 0) {
                                setImageResource(resIdLight, resIdDark);
                        } else {
                                setImageResource(resIdLight);
                        }
                        mHasIcon = true;
                } else {
                        mHasIcon = false;
                }
        }

        /**
         * A declared check mark starts INVISIBLE rather than GONE, so its space is reserved and
         * the width does not jump when it is checked. The right separator is shown only together
         * with a check mark.
         */
        private void readCheckMarkAttr(AttributeSet attrs) {
                if (attrs == null)
                        return;

                int resId = attrs.getAttributeResourceValue(namespace, "checkMark", 0);
                if (resId > 0) {
                        mCheckMarkView.setImageResource(resId);
                        mCheckMarkView.setVisibility(mChecked ? View.VISIBLE : View.INVISIBLE);
                        mHasCheckMark = true;
                } else {
                        mCheckMarkView.setVisibility(View.GONE);
                        mHasCheckMark = false;
                }

                mRightSepView.setVisibility(mHasCheckMark ? View.VISIBLE : View.GONE);
        }

        /**
         * The listener is only stored and is not passed to super. It is called from onTouch, which
         * consumes every event, so the framework's own click dispatch for this view is not
         * reached.
         */
        @Override
        public void setOnClickListener(OnClickListener listener) {
                mOnClickListener = listener;
        }


        /**
         * Accepts THEME_AUTO, THEME_LIGHT or THEME_DARK, and refreshes the icon and text colour at
         * once.
         */
        public void setTheme(int theme) {
                mTheme = theme;
                updateUI();
        }

        /**
         * mHasIcon becomes true only for View.VISIBLE, and updateUI then sets GONE for any other
         * value, so INVISIBLE ends up as GONE.
         */
        public void setImageVisible(int visible) {
                mImageView.setVisibility(visible);
                mHasIcon = visible == View.VISIBLE;
                updateUI();
        }

        public void setText(int resid) {
                mTextView.setText(resid);
                updateUI();
        }

        public void setText(String text) {
                mTextView.setText(text);
                updateUI();
        }

        /**
         * updateUI is not called here, so the colours stay until an updateUI with an explicit
         * theme replaces them.
         */
        public void setTextColor(ColorStateList colors) {
                mTextView.setTextColor(colors);
        }

        public void setChecked(boolean checked) {
                mChecked = checked;
                updateUI();
        }

        /**
         * Passing one id for both themes makes the icon the same in light and dark.
         */
        public void setImageResource(int resId) {
                setImageResource(resId, resId);
        }

        /**
         * An id of 0 or less counts as "no icon", and updateUI then hides the image view.
         */
        public void setImageResource(int resIdLight, int resIdDark) {
                mResIdLight = resIdLight;
                mResIdDark = resIdDark;
                mIconType = ICON_TYPE_RES;
                mHasIcon = resIdLight > 0;
                updateUI();
        }

        public void setImage(Drawable drawable) {
                setImage(drawable, drawable);
        }

        /**
         * A null light drawable counts as "no icon". The dark drawable is not checked and may be
         * null while the light one is set.
         */
        public void setImage(Drawable drawableLight, Drawable drawableDark) {
                mDrawableLight = drawableLight;
                mDrawableDark = drawableDark;
                mIconType = ICON_TYPE_DRAWABLE;
                mHasIcon = drawableLight != null;
                updateUI();
        }

        /**
         * This derives the whole visible state from the fields, so it can be called any number of
         * times. n counts the visible text and icon. The left separator is hidden only when
         * exactly one of them shows, and stays visible when both show or when neither does.
         */
        public void updateUI() {
                mImageView = (ImageView) findViewById(R.id.vIcon);
                mTextView = (TextView) findViewById(R.id.vText);

                int theme = getTheme();
                int n = 0;

                if (mTextView.getText().length() == 0) {
                        mTextView.setVisibility(View.GONE);
                } else {
                        // Under THEME_AUTO the text colour is left as set from XML or
                        // setTextColor. Only an explicit theme swaps in the day or night state
                        // list.
                        if (mTheme != THEME_AUTO) {
                                ColorStateList csl;
                                if (theme == THEME_DARK)
                                        csl = getResources().getColorStateList(R.drawable.btn_textcolor_state_night);
                                else
                                        csl = getResources().getColorStateList(R.drawable.btn_textcolor_state_day);
                                mTextView.setTextColor(csl);
                        }

                        mTextView.setVisibility(View.VISIBLE);
                        n++;
                }


                if (mHasIcon) {
                        if (mIconType == ICON_TYPE_DRAWABLE) {
                                // The resolved theme picks the dark or light variant, so under
                                // THEME_AUTO a later call after a global theme change switches the
                                // icon.
                                mImageView.setImageDrawable(theme == THEME_DARK ? mDrawableDark : mDrawableLight);
                        } else {
                                mImageView.setImageResource(theme == THEME_DARK ? mResIdDark : mResIdLight);
                        }

                        // Only sizes that were given override the layout params. A missing width
                        // or height keeps the inflated value.
                        ViewGroup.LayoutParams params = mImageView.getLayoutParams();
                        if (mIconWidth != DIMEN_INVALID)
                                params.width = mIconWidth;
                        if (mIconHeight != DIMEN_INVALID)
                                params.height = mIconHeight;
                        mImageView.setLayoutParams(params);
                        mImageView.setVisibility(View.VISIBLE);
                        n++;
                } else {
                        mImageView.setVisibility(View.GONE);
                }

                if (n == 1) {
                        mLeftSepView.setVisibility(View.GONE);
                } else {
                        mLeftSepView.setVisibility(View.VISIBLE);
                }

                mRightSepView.setVisibility(mHasCheckMark ? View.VISIBLE : View.GONE);

                if (mHasCheckMark) {
                        ViewGroup.LayoutParams params = mCheckMarkView.getLayoutParams();
                        if (mCheckMarkWidth != DIMEN_INVALID)
                                params.width = mCheckMarkWidth;
                        if (mCheckMarkHeight != DIMEN_INVALID)
                                params.height = mCheckMarkHeight;
                        mCheckMarkView.setLayoutParams(params);
                        mCheckMarkView.setVisibility(mChecked ? View.VISIBLE : View.INVISIBLE);
                } else {
                        // Without a declared check mark the view is GONE while unchecked, but it
                        // is still made VISIBLE when mChecked is true.
                        mCheckMarkView.setVisibility(mChecked ? View.VISIBLE : View.GONE);
                }
        }

        /**
         * Returns mTheme unchanged when it is explicit. THEME_AUTO is mapped to THEME_DARK or
         * THEME_LIGHT by querying the global Theme singleton on each call.
         */
        private int getTheme() {
                int rtv = mTheme;

                if (mTheme == THEME_AUTO) {
                        int mode = Theme.instance().getCurThemeMode();
                        // theme mode 0 is the dark mode
                        if (mode == 0)
                                rtv = THEME_DARK;
                        else
                                rtv = THEME_LIGHT;
                }

                return rtv;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
                // A press stays set until ACTION_UP or ACTION_CANCEL, and ACTION_MOVE is ignored.
                // The click fires on every ACTION_UP, whatever the pointer position.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        setPressed(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        setPressed(false);
                        if (mOnClickListener != null) {
                                mOnClickListener.onClick(this);
                        }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        setPressed(false);
                }

                return true;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec,
                                 int heightMeasureSpec) {
                // super.onMeasure runs first, because the sum below reads the children's measured
                // widths and keeps the measured height.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                // for a horizontal layout with an AT_MOST width spec, the width is the sum of
                // the paddings and the measured widths of all visible parts, at least mMinWidth
                if (!mVerticalLayout && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
                        // For example, padding 4+4, container padding 2+2, text 60, icon 24 and a
                        // left separator of 1 give 97. With mMinWidth 120 the result becomes 120.
                        // Vertical layouts and EXACTLY or UNSPECIFIED specs keep super's result.
                        int width = 0;

                        width += this.getPaddingLeft() + this.getPaddingRight();
                        width += mContainer.getPaddingLeft() + mContainer.getPaddingRight();

                        if (mTextView.getVisibility() != View.GONE)
                                width += mTextView.getMeasuredWidth();
                        if (mImageView.getVisibility() != View.GONE)
                                width += mImageView.getMeasuredWidth();
                        if (mCheckMarkView.getVisibility() != View.GONE)
                                width += mCheckMarkView.getMeasuredWidth();

                        if (mLeftSepView.getVisibility() != View.GONE)
                                width += mLeftSepView.getMeasuredWidth();
                        if (mRightSepView.getVisibility() != View.GONE)
                                width += mRightSepView.getMeasuredWidth();

                        if (width < mMinWidth)
                                width = mMinWidth;

                        this.setMeasuredDimension(width, getMeasuredHeight());
                }
        }

        /**
         * The "dp" check must come before "px" and "sp" only by suffix. "dip" is tested separately
         * because it does not end in "dp". On a parse failure null is returned, as for a null
         * string.
         */
        private Bundle parseDimenString(String s) {
                Bundle rtv = null;

                float textSize = 0;
                int type = 0;

                if (s != null) {
                        try {
                                // The suffix is cut by its length, 2 for "dp", "px" and "sp" and 3
                                // for "dip". The rest must parse as a float, so "12.5dp" gives
                                // 12.5 with COMPLEX_UNIT_DIP.
                                if (s.endsWith("dp")) {
                                        textSize = Float.parseFloat(s.substring(0, s.length() - 2));
                                        type = TypedValue.COMPLEX_UNIT_DIP;
                                } else if (s.endsWith("dip")) {
                                        textSize = Float.parseFloat(s.substring(0, s.length() - 3));
                                        type = TypedValue.COMPLEX_UNIT_DIP;
                                } else if (s.endsWith("px")) {
                                        textSize = Float.parseFloat(s.substring(0, s.length() - 2));
                                        type = TypedValue.COMPLEX_UNIT_PX;
                                } else if (s.endsWith("sp")) {
                                        textSize = Float.parseFloat(s.substring(0, s.length() - 2));
                                        type = TypedValue.COMPLEX_UNIT_SP;
                                } else {
                                        // A string with no known suffix is taken as a plain number
                                        // in sp. Something like "abc" throws
                                        // NumberFormatException, which the catch turns into null.
                                        textSize = Float.parseFloat(s);
                                        type = TypedValue.COMPLEX_UNIT_SP;
                                }
                        } catch (Exception e) {
                                e.printStackTrace();
                                return null;
                        }

                        // The callers read the keys "type" (a TypedValue COMPLEX_UNIT_* constant)
                        // and "value" (the number before the unit).
                        rtv = new Bundle();
                        rtv.putInt("type", type);
                        rtv.putFloat("value", textSize);
                }

                return rtv;
        }
}
