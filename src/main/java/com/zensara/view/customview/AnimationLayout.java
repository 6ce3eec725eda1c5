/*
 * Moves a toolbar around a learning area in response to fling gestures and keeps that arrangement
 * in the activity's RelativeLayout. The horizontal and vertical toolbars forward their touches to
 * a GestureDetector, and onFling chooses a new mLayoutMode. A fling along the toolbar's own axis
 * plays paired TranslateAnimations on the toolbar and the learn area, and onAnimationEnd then
 * applies the real layout. Other flings call layoutLearnArea at once. layoutLearnArea shows one
 * toolbar and hides the other, rewrites the RelativeLayout rules, re-inserts the learn area and
 * saves the mode to Pref.
 */
package com.zensara.view.customview;

import android.app.Activity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zensara.ercet.R;
import com.zensara.pref.Pref;
import com.zensara.util.device.UnitConverter;

public class AnimationLayout implements View.OnTouchListener, Animation.AnimationListener,
		GestureDetector.OnGestureListener {

	/**
	 * In layoutLearnArea, BOTTOM puts the horizontal bar at the parent top with the learn area
	 * below it, and TOP puts it at the parent bottom. LEFT puts the vertical bar at the right edge
	 * with the learn area to its left, and RIGHT puts it at the left edge.
	 */
	public static final int POSITION_BOTTOM = 0;// 复习向下
	public static final int POSITION_LEFT = 1;// 复习向左
	public static final int POSITION_TOP = 2;// 复习向上
	public static final int POSITION_RIGHT = 3;// 复习向右

	/**
	 * Starts at 0, POSITION_BOTTOM. Each transition method sets it before any layout, and
	 * layoutLearnArea and onAnimationEnd read it.
	 */
	public int mLayoutMode;

	/**
	 * Distance is in pixels and velocity in pixels per second, as GestureDetector reports them. A
	 * fling must pass both thresholds on the same axis.
	 */
	public static final int FLING_MIN_DISTANCE = 30;
	public static final int FLING_MIN_VELOCITY = 100;

	/**
	 * Child index of the learn area, so that layoutLearnArea can put it back in the same place
	 * after removing it.
	 */
	private int mllAnimationPos = 0;
	private RelativeLayout mllmain;
	private LinearLayout mToolHLayout;
	private LinearLayout mToolVLayout;
	private LinearLayout mLearnArea;
	private LinearLayout mMarkLayout;

	private GestureDetector mGestureDetector;

	private Activity mRoot;

    /**
     * Toolbar size as a fraction of the container, used by every animation. Both stay 0 until
     * resetTranslate runs, so the toolbar animations built in initViews cover the whole parent.
     */
    private float mRatioW;
	private float mRatioH;

	/**
	 * Must run after the activity's content view is set. Any exception from initViews is only
	 * logged, so the object can exist with some views still null.
	 */
	public AnimationLayout(Activity parent){
		mRoot = parent;
		try {
			initViews();
		} catch (Exception e) {
			Log.e("Error init learn", e.toString());
		}
	}

	private void initViews() {
		mllmain = (RelativeLayout)mRoot.findViewById(R.id.container_main);

		mMarkLayout = (LinearLayout)mRoot.findViewById(R.id.markLayout);

		// Receives the events passed on by onTouch and calls back the OnGestureListener methods of
		// this class, of which only onFling acts.
		mGestureDetector = new GestureDetector(this);

		mToolHLayout = (LinearLayout) mRoot.findViewById(R.id.ToolButtonsHLayout);
		mToolVLayout = (LinearLayout)mRoot.findViewById(R.id.ToolButtonsVLayout);
		mToolHLayout.bringToFront();
		mToolVLayout.bringToFront();
		mToolHLayout.setOnTouchListener(this);
		// onDown returns false, so onTouch returns false on the down event. Making the bar
		// long-clickable lets the view claim the gesture itself, so the later move and up events
		// still reach onTouch and a fling can be detected.
		mToolHLayout.setLongClickable(true);
		mToolVLayout.setOnTouchListener(this);
		mToolVLayout.setLongClickable(true);

		mLearnArea = (LinearLayout)mRoot.findViewById(R.id.learnArea);

		// Read before any re-layout, so it is the index given in the inflated layout.
		mllAnimationPos = mllmain.indexOfChild(mLearnArea);
		// keep the toolbar buttons from taking focus
		mToolVLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		mToolHLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		initAnimation();
	}

	/**
	 * Call once the views have real sizes. It does nothing while mToolHLayout is null.
	 */
	public void resetTranslate(){
		if(mToolHLayout != null){
			int nH = mToolHLayout.getHeight();
			int nW = mToolVLayout.getWidth();
			int nMW = mllmain.getWidth();
			int nMH = mllmain.getHeight();

			// A zero size means the bar has not been measured yet, so fixed dip sizes are used
			// instead.
			if(nH == 0)
				nH = UnitConverter.dip2px( mRoot, 62.0f);
			if(nW == 0)
				nW = UnitConverter.dip2px( mRoot, 50.0f);

			// For example, a 124 px bar in a 1240 px container gives 124/1240 + 0.014 = 0.114. The
			// small constants make the move slightly larger than the bar.
			mRatioH = (float)nH / nMH + 0.014f;
			mRatioW = (float)nW / nMW + 0.020f;

			// The animations take their distances when they are built, so they are rebuilt here to
			// use the new ratios.
			initAnimation();
		}
	}

	boolean bHor = true;
	boolean bVer = true;

	Animation actFromLeft;
	Animation actFromRight;
	Animation actFromTop;
	Animation actFromBottom;
	Animation midFromLeft;
	Animation midFromRight;
	Animation midFromTop;
	Animation midFromBottom;

	/**
	 * The act animations move a toolbar across the parent, and the mid animations shift the learn
	 * area by one toolbar size the other way. For example, with mRatioW = 0.12, actFromLeft moves
	 * the vertical bar 0.88 of the parent width to the right and midFromRight moves the learn area
	 * 0.12 to the left.
	 */
	private void initAnimation(){
		actFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 1.0f - mRatioW,
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0);
		actFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, mRatioW - 1.0f,
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0);
		actFromTop = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 1.0f - mRatioH);
		actFromBottom = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, mRatioH - 1.0f);
		midFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, mRatioW,
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0);
		midFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, -mRatioW,
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0);
		midFromTop = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, mRatioH);
		midFromBottom = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, -mRatioH);

		// All eight last 300 ms, so the toolbar and learn area moves end together.
		actFromLeft.setDuration(300);
		actFromRight.setDuration(300);
		actFromBottom.setDuration(300);
		actFromTop.setDuration(300);

		midFromLeft.setDuration(300);
		midFromRight.setDuration(300);
		midFromBottom.setDuration(300);
		midFromTop.setDuration(300);

		// Only the toolbar animations get the listener, so onAnimationEnd runs once per animated
		// transition.
		actFromRight.setAnimationListener(this);
		actFromLeft.setAnimationListener(this);
		actFromTop.setAnimationListener(this);
		actFromBottom.setAnimationListener(this);

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * diffX and diffY are start minus end, so a positive value means the finger moved left or up.
	 * For example, a swipe from x=400 to x=100 gives diffX = 300, a leftward fling.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		float diffX = e1.getX() - e2.getX();
		float diffY = e1.getY() - e2.getY();

		boolean isXofHor = false;
		if( Math.abs(diffX) > Math.abs(diffY) )
			isXofHor = true;

		boolean isLeftofHor = false;
		if( diffX > 0.f )
			isLeftofHor = true;

		boolean isYofVer = false;
		if( Math.abs(diffY) > Math.abs(diffX) )
			isYofVer = true;

		boolean isUpofVer = false;
		if( diffY > 0.f )
			isUpofVer = true;

		// Hidden on every fling, even one too short to change the layout.
		mMarkLayout.setVisibility(View.GONE);
		// The horizontal test comes first. The vertical branch runs only when the horizontal
		// thresholds fail.
		if (Math.abs(diffX) > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY ){

			// With the vertical bar visible, a leftward fling acts only in LEFT mode (bar on the
			// right) and a rightward fling acts only in RIGHT mode (bar on the left), so the bar
			// can move only toward the opposite edge.
			if( mToolVLayout.isShown()){
				if( diffX > 0.0f){
					if(mLayoutMode == POSITION_LEFT){
						// If the movement was mostly vertical, the code switches without animation
						// to the horizontal bar: upward gives BOTTOM (bar on top) and downward
						// gives TOP.
						if (!isYofVer)
							rightToLeftAnimal();
						else if (isUpofVer)
							bottomToTopLayout();
						else
							topToBottomLayout();
					}
				} else {
					if(mLayoutMode == POSITION_RIGHT){
						if (!isYofVer)
							leftToRightAnimal();
						else if (isUpofVer)
							bottomToTopLayout();
						else
							topToBottomLayout();
					}
				}
			} else if( mToolHLayout.isShown() ){
				// With the horizontal bar visible, a horizontal fling switches straight to the
				// vertical bar: leftward gives RIGHT (bar at the left edge).
				if( diffX > 0.0f )
				{
					rightToLeftLayout();
				} else
				{
					leftToRightLayout();
				}
			}

		} else if (Math.abs(diffY) > FLING_MIN_DISTANCE
				&& Math.abs(velocityY) > FLING_MIN_VELOCITY ){

			// Mirrors the horizontal case. Upward acts only in TOP mode (bar at the bottom), and
			// downward acts only in BOTTOM mode.
			if( mToolHLayout.isShown() ){
				if( diffY > 0.0f ){
					if(mLayoutMode == POSITION_TOP){
						if (!isXofHor)
							bottomToTopAnimal();
						else if (isLeftofHor)
							rightToLeftLayout();
						else
							leftToRightLayout();
					}
				} else {
					if(mLayoutMode == POSITION_BOTTOM){
						if (!isXofHor)
							topToBottomAnimal();
						else if (isLeftofHor)
							rightToLeftLayout();
						else
							leftToRightLayout();
					}
				}
			} else if( mToolVLayout.isShown() ){
				// With the vertical bar visible, a vertical fling switches to the horizontal bar:
				// up gives BOTTOM (bar on top) and down gives TOP.
				if( diffY > 0.0f ){
					bottomToTopLayout();
				} else {
					topToBottomLayout();
				}
			}
		}
		// This value goes back through onTouch, so a fling never consumes the touch event.
		return false;
	}

	/**
	 * Each animated transition sets the target mode first, because onAnimationEnd builds the
	 * layout from mLayoutMode. Here a BOTTOM bar (at the top) slides down by 1 - mRatioH while the
	 * learn area moves up by mRatioH, ending in TOP.
	 */
	private void topToBottomAnimal() {
		mLayoutMode = POSITION_TOP;

		mToolHLayout.startAnimation(actFromTop);
		mLearnArea.startAnimation(midFromBottom);
	}

	private void bottomToTopAnimal() {
		mLayoutMode = POSITION_BOTTOM;
		mToolHLayout.startAnimation(actFromBottom);
		mLearnArea.startAnimation(midFromTop);
	}

	private void leftToRightAnimal() {
		mLayoutMode = POSITION_LEFT;

		mToolVLayout.startAnimation(actFromLeft);
		mLearnArea.startAnimation(midFromRight);
	}

	private void rightToLeftAnimal() {
		mLayoutMode = POSITION_RIGHT;

		mToolVLayout.startAnimation(actFromRight);
		mLearnArea.startAnimation(midFromLeft);
	}

	/**
	 * These four apply the new arrangement at once, with no animation.
	 */
	private void topToBottomLayout(){
		mLayoutMode = POSITION_TOP;
		layoutLearnArea();
	}

	private void bottomToTopLayout(){
		mLayoutMode = POSITION_BOTTOM;
		layoutLearnArea();
	}

	private void leftToRightLayout(){
		mLayoutMode = POSITION_LEFT;
		layoutLearnArea();
	}

	private void rightToLeftLayout(){
		mLayoutMode = POSITION_RIGHT;
		layoutLearnArea();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * A TranslateAnimation moves views only on screen. Clearing it and then applying the real
	 * layout keeps the views where the animation left them.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		mToolVLayout.clearAnimation();
		mToolHLayout.clearAnimation();
		mLearnArea.clearAnimation();

		layoutLearnArea();
	}

	/**
	 * Rebuilds the rules for mLayoutMode. Any value other than BOTTOM, LEFT or TOP takes the RIGHT
	 * branch.
	 */
	public void layoutLearnArea() {
		// The learn area is removed and re-added so that its new params take effect at its
		// original child index.
		mllmain.removeView(mLearnArea);
		if(mLayoutMode == POSITION_BOTTOM){
			LinearLayout _TV = (LinearLayout)mRoot.findViewById(R.id.ToolButtonsVLayout);
			_TV.setVisibility(View.GONE);

			LinearLayout _TH = (LinearLayout)mRoot.findViewById(R.id.ToolButtonsHLayout);
			_TH.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams thLp = (RelativeLayout.LayoutParams) _TH.getLayoutParams();
			thLp = updateToolbarMargin(thLp, POSITION_BOTTOM);
			// In RelativeLayout, addRule with 0 clears that rule, which removes the alignment left
			// by the TOP mode.
			thLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			thLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

			// The hidden vertical bar loses the right-edge alignment that LEFT mode gave it.
			RelativeLayout.LayoutParams tvLp = (RelativeLayout.LayoutParams) _TV.getLayoutParams();
			tvLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

			// The learn area gets fresh params each time, so no rule from an earlier mode carries
			// over on it.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			lp = updateMargin(lp, POSITION_BOTTOM);
			lp.addRule(RelativeLayout.LEFT_OF, 0);
			lp.addRule(RelativeLayout.BELOW, R.id.ToolButtonsHLayout);

			mLearnArea.setLayoutParams(lp);

			// The saved index keeps the learn area's place among the container's children.
			mllmain.addView(mLearnArea, mllAnimationPos);

		} else if(mLayoutMode == POSITION_LEFT){
			LinearLayout _TV = (LinearLayout)mRoot.findViewById(R.id.ToolButtonsVLayout);
			_TV.setVisibility(View.VISIBLE);

			LinearLayout _TH = (LinearLayout)mRoot.findViewById(R.id.ToolButtonsHLayout);
			_TH.setVisibility(View.GONE);
			RelativeLayout.LayoutParams thLp = (RelativeLayout.LayoutParams) _TH.getLayoutParams();
			thLp = updateToolbarMargin(thLp, POSITION_LEFT);
			thLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);

			RelativeLayout.LayoutParams tvLp = (RelativeLayout.LayoutParams) _TV.getLayoutParams();
			tvLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			tvLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			lp = updateMargin(lp, POSITION_LEFT);
			lp.addRule(RelativeLayout.ABOVE, 0);
			lp.addRule(RelativeLayout.BELOW, 0);
			lp.addRule(RelativeLayout.LEFT_OF, R.id.ToolButtonsVLayout);

			mLearnArea.setLayoutParams(lp);

			mllmain.addView(mLearnArea, mllAnimationPos);

		} else if(mLayoutMode == POSITION_TOP){
			LinearLayout _TV = (LinearLayout)mRoot.findViewById(R.id.ToolButtonsVLayout);
			_TV.setVisibility(View.GONE);
			LinearLayout _TH = (LinearLayout)mRoot.findViewById(R.id.ToolButtonsHLayout);
			_TH.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams thLp = (RelativeLayout.LayoutParams) _TH.getLayoutParams();
			thLp = updateToolbarMargin(thLp, POSITION_TOP);
			thLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			thLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

			RelativeLayout.LayoutParams tvLp = (RelativeLayout.LayoutParams) _TV.getLayoutParams();
			tvLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			lp = updateMargin(lp, POSITION_TOP);
			lp.addRule(RelativeLayout.RIGHT_OF, 0);
			lp.addRule(RelativeLayout.ABOVE, R.id.ToolButtonsHLayout);

			mLearnArea.setLayoutParams(lp);

			mllmain.addView(mLearnArea, mllAnimationPos);

		} else{
			LinearLayout _TV = (LinearLayout)mRoot.findViewById(R.id.ToolButtonsVLayout);
			_TV.setVisibility(View.VISIBLE);
			LinearLayout _TH = (LinearLayout)mRoot.findViewById(R.id.ToolButtonsHLayout);
			_TH.setVisibility(View.GONE);
			RelativeLayout.LayoutParams thLp = (RelativeLayout.LayoutParams) _TH.getLayoutParams();
			thLp = updateToolbarMargin(thLp, POSITION_RIGHT);
			thLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);

			RelativeLayout.LayoutParams tvLp = (RelativeLayout.LayoutParams) _TV.getLayoutParams();
			tvLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			tvLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			lp = updateMargin(lp, POSITION_RIGHT);
			lp.addRule(RelativeLayout.BELOW, 0);
			lp.addRule(RelativeLayout.ABOVE, 0);
			lp.addRule(RelativeLayout.RIGHT_OF, R.id.ToolButtonsVLayout);

			mLearnArea.setLayoutParams(lp);

			mllmain.addView(mLearnArea, mllAnimationPos);
		}

		// Saved on every layout change, whether animated or not.
		Pref.instance().setLearnLayoutMode( mLayoutMode );
	}

	/**
	 * Every position gets all four margins set to 0. The same params object is changed and
	 * returned.
	 */
	private RelativeLayout.LayoutParams updateMargin(RelativeLayout.LayoutParams _para, int position){
		RelativeLayout.LayoutParams para = _para;
		final int deltaValue = 0;
		if( position == POSITION_BOTTOM ){
			para.topMargin = deltaValue;
			para.rightMargin = 0;
			para.bottomMargin = 0;
			para.leftMargin = 0;
		} else if(position == POSITION_LEFT){
			para.topMargin = deltaValue;
			para.rightMargin = 0;
			para.bottomMargin = 0;
			para.leftMargin = 0;
		} else if(position == POSITION_TOP){
			para.topMargin = deltaValue;
			para.rightMargin = 0;
			para.bottomMargin = 0;
			para.leftMargin = 0;
		} else {
			para.topMargin = deltaValue;
			para.rightMargin = 0;
			para.bottomMargin = 0;
			para.leftMargin = 0;
		}
		return para;
	}

	/**
	 * Same as updateMargin but used for the horizontal toolbar: every branch zeroes all four
	 * margins in place.
	 */
	private RelativeLayout.LayoutParams updateToolbarMargin(RelativeLayout.LayoutParams _para, int position){
		RelativeLayout.LayoutParams para = _para;
		final int deltaValue = 0;
		if( position == POSITION_BOTTOM ){
			para.topMargin = deltaValue;
			para.rightMargin = 0;
			para.bottomMargin = 0;
			para.leftMargin = 0;
		} else if(position == POSITION_LEFT){
			para.topMargin = deltaValue;
			para.rightMargin = 0;
			para.bottomMargin = 0;
			para.leftMargin = 0;
		} else if(position == POSITION_TOP){
			para.topMargin = deltaValue;
			para.rightMargin = 0;
			para.bottomMargin = 0;
			para.leftMargin = 0;
		} else {
			para.topMargin = deltaValue;
			para.rightMargin = 0;
			para.bottomMargin = 0;
			para.leftMargin = 0;
		}
		return para;
	}

}
