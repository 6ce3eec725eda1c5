/*
 * Shows the user's avatar, name and activation state on both faces of a block and keeps them
 * current from UserModel and SessionController. onCreateView makes this fragment UserModel's
 * listener. onViewCreated draws a placeholder icon, starts UserModel.load and subscribes to the
 * session. Each load completion redraws via refreshUser, a USER_REFRESHED session notice starts
 * another load, and onResume redraws from the model's current data. Model setup is skipped in
 * layout-editor preview, where isInEditMode is true.
 */
package com.zensara.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensara.controller.session.SessionController;
import com.zensara.controller.session.SessionNotify;
import com.zensara.ercet.ActivateActivity;
import com.zensara.ercet.R;
import com.zensara.ercet.RoundedImageView;
import com.zensara.model.user.UserModel;
import com.zensara.pref.Pref;
import com.zensara.theme.Theme;
import com.zensara.util.device.DeviceInfo;
import com.zensara.util.device.UnitConverter;
import com.zensara.view.customview.UserActionsDlg;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

public class AvatarBlock extends BlockFragment implements Observer, UserModel.OnLoadListener {
	/**
	 * This class's own root view, assigned from initView; every view lookup in this class goes
	 * through it.
	 */
	private View mRootView;

	/**
	 * Optional receiver told after the activate link is clicked; it may be null and is checked
	 * before use.
	 */
	private OnUserInfoListener mListener;

	public interface OnUserInfoListener {
		public void onLogoutClicked();
		public void onHeaderImageClicked(Context context);
		public void onActivate();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		mRootView = initView(inflater, container, R.layout.block_avatar);
		if( !mRootView.isInEditMode() )
			UserModel.instance().setListener(this);
		initLocalTheme();

		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if( !mRootView.isInEditMode() ) {
			initTheme();
			initListener();

			// Level 0 is the drawable level used when no saved header image exists.
			setUserIcon(0);
			UserModel.instance().load();

			SessionController.instance().addObserver(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// 刷新界面
		refreshUser();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Matches the addObserver in onViewCreated; in edit mode nothing was added, and Observable
		// ignores deleting an absent observer.
		SessionController.instance().deleteObserver(this);
	}

	@Override
	protected void onMiddleClick(int side) {
		super.onMiddleClick(side);

		UserActionsDlg dlg = new UserActionsDlg(getActivity());
		dlg.show();
	}

	protected void initLocalTheme(){
		Theme.Data theme = Theme.instance().getData();

		RoundedImageView vAvatarFront = (RoundedImageView) mRootView.findViewById(R.id.avatar_front);
		vAvatarFront.setBorderColor(theme.avatarBorderColor);
		vAvatarFront.setBorderWidth(UnitConverter.dip2px(getActivity(), theme.avatarBorderSize));

		// 小屏幕上缩小头像
		if( DeviceInfo.getScreenPhysicalSize() <= 3.5 ) {
			ViewGroup.LayoutParams params = vAvatarFront.getLayoutParams();
			params.width *= 0.8;
			params.height *= 0.8;
			vAvatarFront.setLayoutParams(params);
		}

		RoundedImageView vAvatarBack = (RoundedImageView) mRootView.findViewById(R.id.avatar_back);
		vAvatarBack.setBorderColor(theme.avatarBorderColor);
		vAvatarBack.setBorderWidth(UnitConverter.dip2px(getActivity(), theme.avatarBorderSize));

		if( DeviceInfo.getScreenPhysicalSize() <= 3.5 ) {
			ViewGroup.LayoutParams params = vAvatarBack.getLayoutParams();
			params.width *= 0.8;
			params.height *= 0.8;
			vAvatarBack.setLayoutParams(params);
		}
	}

	/**
	 * Only starts a reload; the redraw happens in onLoadFinished, because this fragment is the
	 * model's listener.
	 */
	public void refresh(){
		UserModel userinfo = UserModel.instance();
		userinfo.load();
	}

	/**
	 * A null bitmap is ignored; otherwise the front and back avatars get the same image.
	 */
	public void setHearderImage(Bitmap bm){
		if(bm != null){
			RoundedImageView vAvatarFront = (RoundedImageView) mRootView.findViewById(R.id.avatar_front);
			vAvatarFront.setImageBitmap(bm);

			RoundedImageView vAvatarBack = (RoundedImageView) mRootView.findViewById(R.id.avatar_back);
			vAvatarBack.setImageBitmap(bm);
		}
	}

	public OnUserInfoListener getOnUserInfoListener() {
		return mListener;
	}

	public void setOnUserInfoListener(OnUserInfoListener listener) {
		this.mListener = listener;
	}
	
	private void setUser(String name, String title){
		UserModel userinfo = UserModel.instance();
		
		// Visitor mode takes precedence over activation and sets both texts to the visitor name.
		// An inactive user gets the inactive title and a short suffix on the name.
		if( SessionController.instance().isVisitorMode() ) {
			title = getString(R.string.visitor_username_text);
			name = title;
		} else if( !userinfo.activated() ) {
			title = getString(R.string.user_inactivate);
			name += getString(R.string.user_inactivate_short);
		}
		
		// 离线时在名字前加标记
		if( !SessionController.instance().isLoginOnline() ) {
			name = "\u25e6 " + name;
			title = "\u25e6 " + title;
		}
		
		TextView front = (TextView)mRootView.findViewById(R.id.front_view_title);
		if( front != null )
			front.setText(name);
		
		TextView back = (TextView)mRootView.findViewById(R.id.back_view_title);
		if( back != null )
			back.setText(title);
	}

	private void setUserIcon(int level){
		// The image file is named after the user id, e.g. id 42 gives headerIconDir() + "42.jpg".
		String path = String.format(Pref.instance().headerIconDir() + "%d.jpg", Pref.instance().userId());
		File file = new File(path);

		RoundedImageView vAvatarFront = (RoundedImageView) mRootView.findViewById(R.id.avatar_front);
		// A decoded image also replaces the small title icons on both faces. If the file exists
		// but fails to decode, the avatar keeps its current image instead of switching to the
		// level.
		if(file.exists() && vAvatarFront != null) {
			Bitmap pic = BitmapFactory.decodeFile(file.getAbsolutePath());
			if(pic != null){
				vAvatarFront.setImageBitmap(pic);
				
				ImageView front = (ImageView)mRootView.findViewById(R.id.front_view_icon);
				if( front != null )
					front.setImageBitmap(pic);

				ImageView back = (ImageView)mRootView.findViewById(R.id.back_view_icon);
				if( back != null )
					back.setImageBitmap(pic);
			}
		} else {
			vAvatarFront.setImageLevel(level);
		}

		RoundedImageView vAvatarBack = (RoundedImageView) mRootView.findViewById(R.id.avatar_back);
		// Repeats the front-avatar steps for the back avatar and decodes the file a second time.
		if(file.exists() && vAvatarBack != null) {
			Bitmap pic = BitmapFactory.decodeFile(file.getAbsolutePath());
			if(pic != null){
				vAvatarBack.setImageBitmap(pic);
				
				ImageView front = (ImageView)mRootView.findViewById(R.id.front_view_icon);
				if( front != null )
					front.setImageBitmap(pic);

				ImageView back = (ImageView)mRootView.findViewById(R.id.back_view_icon);
				if( back != null )
					back.setImageBitmap(pic);
			}
		} else {
			vAvatarBack.setImageLevel(level);
		}
	}
	
	private void setActivateEnable(boolean benable){
		TextView activateview = (TextView)mRootView.findViewById(R.id.useractivate);
		if(activateview != null){
			// GONE also frees the link's layout space; refreshUser shows the link only for users
			// not yet activated.
			if(benable){
				activateview.setVisibility(View.VISIBLE);
			}else{
				activateview.setVisibility(View.GONE);
			}
		}
	}

	private void initListener() {
		TextView activate = (TextView)mRootView.findViewById(R.id.useractivate);
		if( activate != null ){
			activate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// On each click this fragment starts ActivateActivity first and then tells the
					// listener.
					onActivate();
					if(mListener != null)
						mListener.onActivate();
				}
			});
		}
	}

	@Override
	public void onHeaderIconChanged() {
		String path = String.format(Pref.instance().headerIconDir() + "%d.jpg", Pref.instance().userId());
		File file = new File(path);
		// Only the two round avatars are updated here; the small front and back title icons keep
		// their old image.
		if( file.exists() ) {
			Bitmap pic = BitmapFactory.decodeFile(file.getAbsolutePath());
			
			RoundedImageView vAvatarFront = (RoundedImageView) mRootView.findViewById(R.id.avatar_front);
	        if(vAvatarFront != null) {
	        	vAvatarFront.setImageBitmap(pic);
	        }

			RoundedImageView vAvatarBack = (RoundedImageView) mRootView.findViewById(R.id.avatar_back);
			if(vAvatarBack != null) {
		        vAvatarBack.setImageBitmap(pic);
			}
		}
	}

	private void onActivate() {
		Intent intent = new Intent(getActivity(), ActivateActivity.class);
		// Request code 3 tags the result returned to this fragment.
		intent.putExtra("noHome", true);
		startActivityForResult(intent, 3);
	}
	
	private void refreshUser() {
		UserModel userinfo = UserModel.instance();
		// Redraws name, icon and the activate link from what UserModel holds now, without loading.
		setUser(userinfo.userName(), userinfo.userString());

		setUserIcon(userinfo.userIconLevel());

		setActivateEnable(!userinfo.activated());
	}

	@Override
	public void onLoadFinished(int error) {
		// Load results can arrive after detach; setUser calls getString, which needs an attached
		// fragment.
		if( getActivity() != null )
			refreshUser();
	}

	@Override
    public void update(Observable observable, Object data) {
	    if (observable == SessionController.instance()) {
	        // Assumes every SessionController notification carries a SessionNotify; USER_REFRESHED reloads
	        // the user.
	        SessionNotify notifyObject = (SessionNotify)data;
	            if (notifyObject.m_id == SessionNotify.USER_REFRESHED) {
                    refresh();
	            }
	    }
	}
}
