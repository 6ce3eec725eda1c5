/*
 * Shows a tile with a front and a back face that reacts to taps with 3D animations. initView
 * inflates the layout, fills both faces' title and icon, and routes container touches through a
 * GestureDetector. onViewCreated then shows whichever face was saved for this tile's tag. A tap in
 * the left or right third flips the tile through applyRotation, DisplayNextView and SwapViews,
 * which swap the faces mid-turn and save the new side. A middle tap, or any tap when isHomeBlock
 * is true or the size is small or wide, runs blockDown then blockUp and finally calls
 * onMiddleClick with the current side.
 */
package com.zensara.fragment;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensara.ercet.R;
import com.zensara.pref.Pref;
import com.zensara.theme.Theme;
import com.zensara.util.device.DeviceInfo;

public class BlockFragment extends ErFragment {

	/**
	 * Values of the "viewSize" argument read by initArgs; small and wide tiles never flip, and
	 * every tap on them acts as a press (see onSingleTapUp).
	 */
	public static final int VIEW_SIZE_NORMAL = 0;
	public static final int VIEW_SIZE_SMALL = 1;
	public static final int VIEW_SIZE_WIDE = 2;
	
    /**
     * Assigned in initListener right after the touch listener that feeds every container event
     * into it is installed.
     */
    protected GestureDetector mDetector;
            
    /**
     * Direction codes passed from onSingleTapUp through rotate, DisplayNextView and SwapViews; a
     * right turn goes 0 to 90 then 270 to 360, a left turn 0 to -90 then 90 to 0.
     */
    private static int ROTATION_RIGHT = 0;
    private static int ROTATION_LEFT = 1;

    /**
     * Faces found by id inside mContainer in onViewCreated; when both exist, one is VISIBLE and
     * the other GONE once the saved side is applied.
     */
    protected View mFrontView;
    protected View mBackView;
    protected ViewGroup mContainer;
    
    protected int mIconResId;
    protected int mNightIconResId;
    protected int mTitleResId;
    protected int mViewSize;
    /**
     * Tile identity from the "blockTag" argument; it completes the per-user preference key that
     * stores which face is showing, so tiles with the same tag share a saved side.
     */
    protected String mTag;
    
    /**
     * Prefix of the saved-side key; the stored int is 0 for front and 1 for back, as written by
     * SwapViews from getCurrentSide.
     */
    private static String PREF_SIDE_KEY = "blockSide_";

    /**
     * Full length of a flip; each of its two halves, away and back in, runs for half of it, 250
     * ms.
     */
    private int 	mAnimDuration = 500;
    /**
     * Full length of a press; blockDown and blockUp each take half, 200 ms, before onMiddleClick
     * fires.
     */
    private int 	mClickAnimDuration = 400;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	super.onCreateView(inflater, container, savedInstanceState);
    	
    	// Returns whatever mRootView holds after the superclass call; within this class it is
    	// assigned only by initView.
    	return mRootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) 
    {
    	super.onViewCreated(view, savedInstanceState);
    	
        // Nothing to set up when initView has not run, because mContainer is assigned only there.
        if (mContainer == null) {
        	return;
        }

        if (mContainer instanceof ViewGroup) {
            mContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
        }

        // Faces are looked up in mContainer, which is the inflated root when no parent was given,
        // or the parent otherwise.
        View vFrontView = mContainer.findViewById(R.id.front_view);
        mFrontView = vFrontView;

        View vBackView = mContainer.findViewById(R.id.back_view);
        mBackView = vBackView;

        // Restores the face saved by SwapViews for this tag, defaulting to 0 (front) for a new
        // tile; any non-zero value shows the back. Each face is null-checked because a layout may
        // lack one.
        int side = Pref.instance().getIntOfCurUser(PREF_SIDE_KEY + mTag, 0);
        if(side == 0)
        {
            if (vFrontView != null)
                vFrontView.setVisibility(View.VISIBLE);
            if (vBackView != null)
                vBackView.setVisibility(View.GONE);
        }else
        {
            if (vFrontView != null)
                vFrontView.setVisibility(View.GONE);
            if (vBackView != null)
                vBackView.setVisibility(View.VISIBLE);
        }

    }
    
    @Override
    protected void initArgs() {
    	super.initArgs();
    	
        Bundle args = getArguments();
        if (args != null) {
            mTag = args.getString("blockTag");
            mTitleResId = args.getInt("blockTitle");
            mIconResId = args.getInt("blockIcon");
            // A missing or zero night icon falls back to the day icon, so the same image serves
            // both themes.
            mNightIconResId = args.getInt("blockNightIcon", 0);
            if(mNightIconResId == 0)
            	mNightIconResId = mIconResId;
            // Defaults to VIEW_SIZE_NORMAL, the only size whose side thirds flip the tile instead
            // of pressing it.
            mViewSize = args.getInt("viewSize", 0);
        }
    }

    protected ViewGroup initView(LayoutInflater inflater, ViewGroup container, int resid)
    {
    	// Inflated without attaching; the caller receives the root and decides where it goes.
    	mRootView = inflater.inflate(resid, container, false);
        
        // With no parent, the root itself becomes the touch target and animation host; otherwise
        // the parent does. initListener below depends on mContainer being set here first.
        if (container == null) {
            mContainer = (ViewGroup) mRootView;
        } else {
            mContainer = container;
        }
        
        initTheme();
        initTextIcon();
        initListener();
        
        return (ViewGroup)mRootView;
    }
    
    private void initTextIcon() {
        TextView title = (TextView) mRootView.findViewById(R.id.front_view_title);
        if (title != null) {
            title.setText(getString(mTitleResId));
        }
        
        ImageView icon = (ImageView) mRootView.findViewById(R.id.front_view_icon);
        if (icon != null) {
            Theme.setBlockImageResource(icon, mIconResId, mNightIconResId);
            icon.setContentDescription(getString(mTitleResId));
            // Icons shrink to 80% on screens whose reported physical size is at most 3.5; a 100 px
            // width becomes 80 and a 77 px one becomes 61, since the cast truncates.
            if(DeviceInfo.getScreenPhysicalSize() <= 3.5)
            {
            	ViewGroup.LayoutParams params = icon.getLayoutParams();
            	params.width = (int)(params.width*0.8);
            	params.height = (int)(params.height*0.8);
            	icon.setLayoutParams(params);
            }
        }

        // The back face's content depends on whether the layout contains a watermark view.
        View watermarkView = mRootView.findViewById(R.id.back_view_watermark);
        if (watermarkView != null) {
            // back view is a watermark: blank title and a fully transparent icon.
            title = (TextView) mRootView.findViewById(R.id.back_view_title);
            if (title != null) {
                title.setText("\t");
            }

            icon = (ImageView) mRootView.findViewById(R.id.back_view_icon);
            if (icon != null) {
                Theme.setBlockImageResource(icon, mIconResId, mNightIconResId);
                // Alpha 0 makes the image invisible while the view keeps its layout space and its
                // content description.
                icon.setAlpha(0); 
                icon.setContentDescription(getString(mTitleResId));
            }
        } else {
            // Otherwise make back view content same with front view.
            title = (TextView) mRootView.findViewById(R.id.back_view_title);
            if (title != null) {
                title.setText(getString(mTitleResId));
            }

            icon = (ImageView) mRootView.findViewById(R.id.back_view_icon);
            if (icon != null) {
                Theme.setBlockImageResource(icon, mIconResId, mNightIconResId);
                icon.setContentDescription(getString(mTitleResId));
                // Same 80% shrink as the front icon, so both faces match on small screens.
                if(DeviceInfo.getScreenPhysicalSize() <= 3.5)
                {
                	ViewGroup.LayoutParams params = icon.getLayoutParams();
                	params.width = (int)(params.width*0.8);
                	params.height = (int)(params.height*0.8);
                	icon.setLayoutParams(params);
                }
            }
        }

    }
    
    private void initListener()
    {
        // Setting a click listener, even null, marks the container clickable, so its own touch
        // handling claims the down event that the detector's onDown declines and the rest of the
        // gesture keeps arriving for onSingleTapUp.
        mContainer.setOnClickListener(null);
        
        mContainer.setOnTouchListener(new View.OnTouchListener(){
        	@Override
        	public boolean onTouch (View v, MotionEvent event){
        		// The detector reports true only when onSingleTapUp ran, since every other
        		// callback below returns false or nothing.
        		return mDetector.onTouchEvent(event);
        	}
        });
        
        // Final local so the anonymous listener can read the container's width.
        final ViewGroup view = mContainer;
        mDetector = new GestureDetector(mContainer.getContext(), 
        		new GestureDetector.OnGestureListener() {

        	@Override
        	public boolean onDown(MotionEvent event) {
        		return false;
        	}

        	@Override
        	public boolean onFling(MotionEvent event1, MotionEvent event2,
        			float velocityX, float velocityY) {
        		return false;
        	}

        	@Override
        	public void onLongPress(MotionEvent e) {
        	}

        	@Override
        	public boolean onScroll(MotionEvent e1, MotionEvent e2,
        			float distanceX, float distanceY) {
        		return false;
        	}

        	@Override
        	public void onShowPress(MotionEvent e) {
        	}

        	@Override
        	public boolean onSingleTapUp(MotionEvent e) {
        		int viewSize = getViewSize();
        		// When isHomeBlock is true or the tile is small or wide, the whole surface acts as
        		// a press and the tile never flips.
        		if(isHomeBlock() || viewSize == VIEW_SIZE_SMALL || viewSize == VIEW_SIZE_WIDE)
        		{
        			blockDown();
        			return true;
        		}
        		
                // left third rotates left, right third rotates right, middle presses the block
                int[] location = new int[]{0, 0};
                view.getLocationOnScreen(location);
                // getX is relative to the container, so the thirds are measured from its left edge
                // at 0.
                int x = 0;
                int w = view.getWidth();
                float ex = e.getX();
                // Example with width 300: x below 100 flips left, x above 200 flips right, and 100
                // through 200 inclusive presses; w*2/3 is integer math, so width 100 splits at 33
                // and 66.
                if (ex >= x && ex < x + w/3) {
                    rotate(ROTATION_LEFT);
                } else if(ex > x + w*2/3 && ex <= x + w) {
                    rotate(ROTATION_RIGHT);
                } else {
                    blockDown();
                }

        		return true;
        	}
        });
    }
    
    /**
     * Returns 1 only when the back face exists and is VISIBLE, else 0; this is the value saved per
     * tag and passed to onMiddleClick.
     */
    public int getCurrentSide(){
        int rtv = 0;
        if (mBackView != null && mBackView.getVisibility() == View.VISIBLE) {
            rtv = 1;
        }
        return rtv;
    }
    
    /**
     * True when the arguments carry "blockLargeView" set to true; false without arguments. It is
     * read from the arguments again on every tap.
     */
    public Boolean isHomeBlock()
    {
    	Boolean largeView = false;

    	Bundle args = getArguments();
    	if(args != null)
    		largeView = args.getBoolean("blockLargeView");
    	
    	return largeView;
    }
    
    public int getViewSize()
    {
    	return mViewSize;
    }
    
    /**
     * Hook for subclasses, called after the full press animation with 0 for the front face or 1
     * for the back; does nothing here.
     */
    protected void onMiddleClick(int sideIndex)
    {
    }
    
    private void rotate(int directory) {
        // The first half turns 0 to 90 for right and 0 to -90 for left; SwapViews completes the
        // turn in the same direction.
        if (directory == ROTATION_RIGHT)
        	applyRotation(directory, 0, 90);
        else
        	applyRotation(directory, 0, -90);
    }
	
    private void blockDown()
    {  
        // The container's center is the pivot; start and end angles are both 0, so the tile does
        // not turn and the press comes only from the fifth argument, 50 here and 0 in blockUp.
        final float centerX = mContainer.getWidth() / 2.0f;
        final float centerY = mContainer.getHeight() / 2.0f;
        Rotate3dAnimation rotation = new Rotate3dAnimation(0, 0, centerX, centerY, 50.0f, true);
        rotation.setDuration(mClickAnimDuration / 2);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new DecelerateInterpolator());
        // blockUp starts the second half when this one ends; fill-after holds the pressed state
        // until then.
        rotation.setAnimationListener(new blockUp());

        mContainer.startAnimation(rotation);
    }

    private void applyRotation(int directory, float start, float end) {
        // Find the center of the container
        final float centerX = mContainer.getWidth() / 2.0f;
        final float centerY = mContainer.getHeight() / 2.0f;
        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 50.0f, true);
        // Half a flip, 250 ms, accelerating up to the 90-degree point where DisplayNextView takes
        // over.
        rotation.setDuration(mAnimDuration / 2);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView(directory));

        mContainer.startAnimation(rotation);
    }
 
    // reverse the pressed block to normal
    private final class blockUp implements Animation.AnimationListener
    {

        @Override
        public void onAnimationEnd(Animation animation)
        {
            // Returns the tile over another 200 ms with the fifth argument back at 0, then
            // blockAction fires the click.
            final float centerX = mContainer.getWidth() / 2.0f;
            final float centerY = mContainer.getHeight() / 2.0f;
            Rotate3dAnimation rotation = new Rotate3dAnimation(0, 0, centerX, centerY, 0.0f, true);
            rotation.setDuration(mClickAnimDuration / 2);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new AccelerateInterpolator());
            rotation.setAnimationListener(new blockAction());

            mContainer.startAnimation(rotation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }
    
    private final class blockAction implements Animation.AnimationListener
    {

        @Override
        public void onAnimationEnd(Animation animation)
        {
            // The side is read only after the press finishes, so it reflects the face actually
            // showing.
            onMiddleClick(getCurrentSide());
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    private final class DisplayNextView implements Animation.AnimationListener
    {
        private final int mDirectory;

        private DisplayNextView(int directory)
        {
            mDirectory = directory;
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            // Posted to the container's queue instead of run here, so the face swap and the next
            // animation start after this callback returns.
            mContainer.post(new SwapViews(mDirectory));
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    private final class SwapViews implements Runnable
    {
        private final int mDirectory;

        public SwapViews(int directory) 
        {
            mDirectory = directory;
        }

        @Override
        public void run()
        {
            final float centerX = mContainer.getWidth() / 2.0f;
            final float centerY = mContainer.getHeight() / 2.0f;
            View visibleView = null, invisibleView = null;

            // Whichever face is showing is hidden and the other is shown, at the midpoint of the
            // turn.
            if (mFrontView.getVisibility() == View.VISIBLE) {
                visibleView = mFrontView;
                invisibleView = mBackView;
            } else {
                invisibleView = mFrontView;
                visibleView = mBackView;
            }

            visibleView.setVisibility(View.GONE);
            invisibleView.setVisibility(View.VISIBLE);
            invisibleView.requestFocus();
            
            Rotate3dAnimation rotation = null;
            // The second half continues in the same direction: right goes 270 to 360 after 0 to
            // 90, and left goes 90 back to 0 after 0 to -90.
            if (mDirectory == ROTATION_RIGHT) {
                rotation = new Rotate3dAnimation(270, 360, centerX, centerY, 50.0f, false);
            } else {
                rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 50.0f, false);
            }
            rotation.setDuration(mAnimDuration / 2);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());

            mContainer.startAnimation(rotation);
            
            // Saved after the swap so getCurrentSide reports the new face; onViewCreated reads
            // this key the next time the view is created.
            Pref.instance().setIntOfCurUser(PREF_SIDE_KEY + mTag, getCurrentSide());
        }
    }
    
    private long m_lastClickTime = 0;
    /**
     * Debounce for subclasses: returns false when called within 250 ms of the last accepted call,
     * and a rejected call does not reset the timer. The first call is always accepted because the
     * timestamp starts at 0.
     */
    protected boolean validClick()
    {
        long now = System.currentTimeMillis();
        if (now - m_lastClickTime < 250)
            return false;
        m_lastClickTime = now;
        
        return true;
    }
}
