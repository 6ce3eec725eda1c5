/*
 * Shows one image file in a padded, centred cell, and lets another component pan and pinch-zoom it
 * by editing an image matrix. setImageFile decodes the file, reads the screen metrics and fits the
 * image to the screen. zoom switches between crop, fit and natural-size presets. The cell consumes
 * its own touches, so the public handlers onDown, onPointerDown, onMove, onPointerUp and onUp must
 * be called from outside, in gesture order. They share mMatrix, mSavedMatrix, mMode, mPrev, mMid
 * and mDist: each drag or pinch rebuilds mMatrix from the copy saved when the gesture started, and
 * the release handlers clamp the scale and choose the next mode.
 */
package com.zensara.ercet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.zensara.util.device.DeviceInfo;
import com.zensara.util.device.UnitConverter;
import com.zensara.util.fileutil.FileUtil;

class FullImageCell extends LinearLayout {
	private ImageView mImgPanel;
    
    private int mBackgroundDrawbleId;
    private int mBackgroundSelectedDrawbleId;
	Bitmap mBitmap;
    DisplayMetrics mDm;
    
	public FullImageCell(Context context) {
		super(context);
        init(context);
	}

	/**
	 * The two background ids are stored before init runs, because init reads the normal id to set
	 * the first background.
	 */
	public FullImageCell(Context context, int backgroundDrawableId, int backgroundSelectedDrawableId, boolean zoomOut) {
		super(context);
		
        mBackgroundDrawbleId = backgroundDrawableId;
        mBackgroundSelectedDrawbleId = backgroundSelectedDrawableId;
        init(context);
	}
	
	private void init(Context context)
    {
	    this.setGravity(Gravity.CENTER);
        mImgPanel = new ImageView(context);
        mImgPanel.setScaleType(ScaleType.MATRIX);

        
        // A zero id means no background; the one-argument constructor leaves both ids at zero, so
        // its cells start without one.
        if (mBackgroundDrawbleId > 0)
        {
            this.setBackgroundResource(mBackgroundDrawbleId);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        lp.gravity = Gravity.CENTER;
        // 6 dip of horizontal padding on each side, converted to pixels for the current density.
        mImgPanel.setPadding(UnitConverter.dip2px(this.getContext(), 6), 0, UnitConverter.dip2px(this.getContext(), 6), 0);                
        mImgPanel.setLayoutParams(lp);
        this.addView(mImgPanel);
    }

	/**
	 * This must run before any gesture handler or zoom call, because it is the first place that
	 * creates mMatrix and mSavedMatrix. The background is chosen from the selected state at load
	 * time only.
	 */
	public void setImageFile(String imgFile)
    {
        if (this.isSelected())
        {
            this.setBackgroundResource(mBackgroundSelectedDrawbleId);
        } else
        {
            this.setBackgroundResource(mBackgroundDrawbleId);
        }
        mMatrix = new Matrix();
        mSavedMatrix = new Matrix();
        mMode = NONE;
        // For a missing file the panel is hidden, and mBitmap and mDm keep whatever an earlier
        // call left in them.
        if (FileUtil.fileExist(imgFile))
        {
        	if (mImgPanel.getVisibility() != View.VISIBLE) {
        		mImgPanel.setVisibility(View.VISIBLE);
        	}
            mBitmap = BitmapFactory.decodeFile(imgFile);
            mImgPanel.setImageBitmap(mBitmap);
            // mDm is set in the same branch that sets mBitmap, so any code that checks mBitmap for
            // null can also use mDm.
            mDm = DeviceInfo.getScreenWidthHeight();
            onCenterFit();
        } else {
        	if (mImgPanel.getVisibility() == View.VISIBLE) {
        		mImgPanel.setVisibility(View.GONE);
            }
        }
    }

	/**
	 * Returning true claims every touch on this cell without changing the matrix; panning and
	 * zooming happen only through the public gesture methods.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
    {
		// We do NOT process here. Let parent handles all.
        return true;
    }
    
	Matrix mMatrix;
	Matrix mSavedMatrix;
	
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	
	/**
	 * NONE means the image fits the screen and does not move, DRAG allows panning, and ZOOM means
	 * a pinch is in progress or has just ended.
	 */
	int mMode = NONE;
	
	PointF mPrev = new PointF();
	PointF mMid = new PointF();
	float mDist = 1f;
	/**
	 * Scale factor last applied by a fit or crop preset.
	 */
	float mScaleR;

	private void onCenterFit() {
		mMatrix = new Matrix();
		mMode = NONE;
		scaleCenterFit();
		mImgPanel.setImageMatrix(mMatrix);
	}
	
	private void onCenterCrop() {
		mMatrix = new Matrix();
		mMode = NONE;
		scaleCenterCrop();
		mImgPanel.setImageMatrix(mMatrix);
	}
	
	/**
	 * Keeps the bitmap at 1:1 pixels and only centres it; zoom then recomputes the mode.
	 */
	private void onNoScale() {
		mMatrix = new Matrix(); // default matrix
		center(true, true);
		mImgPanel.setImageMatrix(mMatrix);
	}
	
	/**
	 * Ordinal 0 crops, 1 fits, and any other value shows the image at natural size. Any of the
	 * three is followed by a mode update, so an image larger than the screen becomes draggable.
	 */
	public void zoom(int ordinal) {
		if (ordinal == 0) 
			onCenterCrop();
		else if (ordinal == 1)
			onCenterFit();
		else 
			onNoScale();
		resetDragMode();
	}

	private void resetDragMode() {
		float mMinScale = getMinScale();
		
        float[] values = new float[9];
        mMatrix.getValues(values);
        
        float currentScale = values[Matrix.MSCALE_X];

        // Panning is enabled only when the image is scaled above the fit scale. The 0.01 margin
        // absorbs float rounding right after a fit preset.
        if (currentScale > mMinScale + 0.01)
        {
            mMode = DRAG;
        } else 
        {
            mMode = NONE;
        }
	}
	
	/**
	 * Returns the fit scale, the smaller of the screen-to-bitmap width and height ratios, or 1
	 * when there is no bitmap. Example: a 1080x1920 screen and a 2160x1920 bitmap give ratios of
	 * 0.5 and 1.0, so the result is 0.5.
	 */
	private float getMinScale() {
		float mMinScale = 1.f;
		if (mBitmap != null) {
			float scaleY = (float)mDm.widthPixels / mBitmap.getWidth();
			float scaleX = (float)mDm.heightPixels / mBitmap.getHeight();
			mMinScale = Math.min(scaleX, scaleY);
		}
		
        return mMinScale;
	}
	
	/**
	 * Returns the crop scale, the larger of the same two ratios; for the example above this is
	 * 1.0.
	 */
	private float getMaxScale() {
		float mMaxScale = 1.f;
		if (mBitmap != null) {
			float scaleY = (float)mDm.widthPixels / mBitmap.getWidth();
			float scaleX = (float)mDm.heightPixels / mBitmap.getHeight();
			mMaxScale = Math.max(scaleX, scaleY);
		}
        return mMaxScale;
	}
	
	/**
	 * Clamping happens only right after a pinch. The upper bound is never below 6x and the lower
	 * bound never above 0.5x. Example: a scale of 8 against a bound of 6 is corrected by
	 * postScale(0.75) about the pinch midpoint, and the result is also copied into mSavedMatrix.
	 */
	private void checkView()
    {
        float[] p = new float[9];
        mMatrix.getValues(p);
        if (mMode == ZOOM)
        {
            float currentScale = p[Matrix.MSCALE_X];

            float mMaxScale = getMaxScale();
            mMaxScale = Math.max(6.0f, mMaxScale);

            float mMinScale = getMinScale();
            mMinScale = Math.min(0.5f, mMinScale);
            
            if (currentScale > mMaxScale)
            {
                mMatrix.postScale(mMaxScale / currentScale, mMaxScale / currentScale, mMid.x, mMid.y);
                mImgPanel.setImageMatrix(mMatrix);
                mSavedMatrix.set(mMatrix);
            }
            if (currentScale < mMinScale)
            {
                mMatrix.postScale(mMinScale / currentScale, mMinScale / currentScale, mMid.x, mMid.y);
                mImgPanel.setImageMatrix(mMatrix);
                mSavedMatrix.set(mMatrix);
            }
        }
    }

	private void scaleCenterFit()
    {
        if (mBitmap != null)
        {
            mScaleR = getMinScale();
            mMatrix.setScale(mScaleR, mScaleR);
            center(true, true);
        }
    }
	
	private void scaleCenterCrop()
    {
        if (mBitmap != null)
        {
            mScaleR = getMaxScale();
            mMatrix.setScale(mScaleR, mScaleR);
            center(true, true);
        }
    }
	
	/**
	 * Maps the bitmap bounds through a copy of mMatrix, then post-translates mMatrix. The
	 * rectangle returned holds the bounds as they were before that translation, and a null bitmap
	 * returns an empty rectangle with no change.
	 */
	protected RectF center(boolean horizontal, boolean vertical)
    {
        if (mBitmap == null)
            return new RectF(0, 0, 0, 0);
        Matrix m = new Matrix();
        m.set(mMatrix);

        RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        m.mapRect(rect);
        float deltaX = 0, deltaY = 0;
        float height = rect.height();
        float width = rect.width();
        if (vertical)
        {
            int height2 = mDm.heightPixels;
            if (height < height2)
            {
                deltaY = (height2 - height) / 2.0f - rect.top;
            } else if (rect.top > 0)
                deltaY = -rect.top;
            else if (rect.bottom < height2)
                deltaY = mImgPanel.getHeight() - rect.bottom;
            // The vertical offset actually applied is set here: it centres the mapped image on the
            // screen height. Example: screen height 1920, image height 1000 and top 0 give deltaY
            // 460.
            deltaY = (height2 - height) / 2.0f - rect.top;
        }
        if (horizontal)
        {
            int width2 = mDm.widthPixels;
            if (width < width2)
            {
                 deltaX = (width2 - rect.width()) / 2.0f - rect.left;
            } else if (rect.left > 0)
                deltaX = -rect.left;
            else if (rect.right < width2)
                deltaX = width2 - rect.right;
            // The same centring is applied across the screen width.
            deltaX = (width2 - width) / 2.0f - rect.left;
        }
        mMatrix.postTranslate(deltaX, deltaY);
        return rect;
    }
	
	    @SuppressLint("FloatMath")
	    private float spacing(MotionEvent event)
        {
            float dist = 0;
            // Returns 0 when fewer than two pointers are down, which keeps the 10-pixel checks in
            // the callers false.
            if (event.getPointerCount() >= 2)
            {
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                dist = FloatMath.sqrt(x * x + y * y);
            }
            return dist;
        }

        /**
         * Reads pointer index 1, so callers use it only after spacing has confirmed a second
         * finger.
         */
        private void midPoint(PointF point, MotionEvent event)
        {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
        }

        public boolean isZoomMode() {
        	return mMode == ZOOM;
        }
        
        public boolean isDragMode() {
        	return mMode == DRAG;
        }

        /**
         * The matrix and touch point are saved here so that each later drag move is measured from
         * the gesture start rather than piled onto the last move.
         */
        public void onDown(MotionEvent event) {
        	mSavedMatrix.set(mMatrix);
            mPrev.set(event.getX(), event.getY());
            resetDragMode();
        }

        public void onPointerDown(MotionEvent event){
            // mDist is the starting finger distance that onMove divides by to get the pinch ratio.
            mDist = spacing(event);
            if (spacing(event) > 10f)
            {// 大于10才认为是多指操作
                mSavedMatrix.set(mMatrix);
                midPoint(mMid, event);
                mMode = ZOOM;
            }
            else {
            	resetDragMode();
            }
        }
        
        public void onUp() {
        	mImgPanel.setImageMatrix(mMatrix);
            checkView();
            resetDragMode();
        }
        
        /**
         * The mode stays ZOOM after a finger lifts. With one finger left, spacing returns 0, so
         * onMove ignores the movement until the gesture ends.
         */
        public void onPointerUp() {        	
        	mImgPanel.setImageMatrix(mMatrix);
            checkView();
            mMode = ZOOM;
        }
        
        public void onMove(MotionEvent event)
        {
            if (mMode == DRAG)
            { // onTouch Drag
                mMatrix.set(mSavedMatrix);
                mMatrix.postTranslate(event.getX() - mPrev.x, event.getY() - mPrev.y);
                mImgPanel.setImageMatrix(mMatrix);
            }
            else if (mMode == ZOOM)
            { // pinch zooming
                float newDist = spacing(event);
                if (newDist > 10f)
                {
                    // The ratio is always taken against the starting distance and applied to the
                    // saved matrix. Example: a spacing of 200 at pinch start and 300 now gives a
                    // 1.5x scale about mMid.
                    float tScale = newDist / mDist;
                    mMatrix.set(mSavedMatrix);
                    mMatrix.postScale(tScale, tScale, mMid.x, mMid.y);
                    
                    mImgPanel.setImageMatrix(mMatrix);
                }
            }
        }
}
