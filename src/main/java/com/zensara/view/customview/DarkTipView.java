/*
 * Shows a short, semi-transparent popup with an icon and a message after a collect, remember or
 * notebook action, then closes it on its own. The constructor builds the popup once from the
 * collect_tip layout. Each call to showCollectTipView fills the icon and text for the type chosen
 * at construction and shows the popup in the centre. It also posts a delayed dismiss on a Handler.
 */
package com.zensara.view.customview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zensara.ercet.R;
import com.zensara.theme.Theme;
import com.zensara.util.device.UnitConverter;

public class DarkTipView {

	public enum ShowViewType {
		COLLECT,REMEMBER,NOTEBOOK
	}

	private PopupWindow mPopupWindow = null;
	
	private View mRootView = null;
	private ImageView mTopImageView = null;
	private TextView mBottomTextView = null;
	private Context mContext = null;
	private Handler mTimerHandler; 

	/**
	 * Replaced by the constructor's argument, which selects the branch in showCollectTipView.
	 */
	private ShowViewType mViewType = ShowViewType.COLLECT;
	
	
	
	
	public DarkTipView(Context mContext, ShowViewType type) {
		super();
		this.mContext = mContext;
		this.mViewType = type;
		initCollectTipUI();
	}
	
	public void initCollectTipUI(){
		// Bound to the looper of the constructing thread, so the dismiss runs on that thread.
		// Build this object on a thread that has a Looper.
		mTimerHandler = new Handler();
		mRootView = LayoutInflater.from(mContext).inflate(
				R.layout.collect_tip, null, true);
		
		if(mRootView!=null){
			Theme.stylizeView(mRootView);
			mTopImageView = (ImageView)mRootView.findViewById(R.id.five_star);
			mBottomTextView = (TextView)mRootView.findViewById(R.id.collect_text);
			// 204 of 255 makes the background about 80% opaque.
			mRootView.getBackground().setAlpha(204);
		}
		// The popup has a fixed size of 150 × 130 dp, converted to pixels for this screen.
		int imageWidth= UnitConverter.dip2px(mContext, 150.0f);
		int imageHeight= UnitConverter.dip2px(mContext, 130.0f);
		mPopupWindow = new PopupWindow(mRootView,
				imageWidth,imageHeight, true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimationFade);
		mPopupWindow.update();
		// Gives the popup a background so that touches outside it can close it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		
	}
	
	
	public void showCollectTipView(boolean isCollect,View view){
		
		switch (mViewType) {
		case COLLECT:
			// The flag chooses the added or removed icon and text for COLLECT and NOTEBOOK.
			if(isCollect){
				mTopImageView.setBackgroundResource(R.drawable.icon_fav_add);
				mBottomTextView.setText(mContext.getResources().getString(R.string.collect_success));
			}else{
				mTopImageView.setBackgroundResource(R.drawable.icon_fav_del);
				mBottomTextView.setText(mContext.getResources().getString(R.string.cancel_collect));
			}
			break;
		// REMEMBER always shows the same message, whatever isCollect is.
		case REMEMBER:
			mTopImageView.setBackgroundResource(R.drawable.icon_remember_big);
			mBottomTextView.setText(mContext.getResources().getString(R.string.addlearnlist));
			break;
		case NOTEBOOK:
			if(isCollect){
				mTopImageView.setBackgroundResource(R.drawable.notebook);
				mBottomTextView.setText(mContext.getResources().getString(R.string.addtonotebook));
			}else{
				mTopImageView.setBackgroundResource(R.drawable.notebook_del);
				mBottomTextView.setText(mContext.getResources().getString(R.string.removefromnotebook));
			}
			
			break;

		default:
			break;
		}
		
		// Each call posts its own dismiss after 1500 ms. If a tip is shown again within that time,
		// the earlier dismiss closes it sooner.
		mTimerHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mPopupWindow.dismiss();
				
			}
		}, 1500);
		// Centred in the window that holds the given view.
		mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

}
