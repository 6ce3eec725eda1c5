/*
 * Compound view that displays the user's name, title, avatar, a login/logout label and an
 * activation link. The two-argument constructor inflates the layout and registers the view as
 * UserModel's load listener; onFinishInflate then wires click handlers, shows placeholder state
 * and starts a load. When the load completes, onLoadFinished fills every field from UserModel.
 * Clicks are forwarded to an optional OnUserInfoListener and ignored when none is set. In
 * layout-editor mode all model and session calls are skipped.
 */
package com.zensara.view.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensara.controller.session.SessionController;
import com.zensara.ercet.R;
import com.zensara.model.user.UserModel;
import com.zensara.pref.Pref;

import java.io.File;

public class UserInfoView extends LinearLayout implements UserModel.OnLoadListener {
	public Context mContext;
	private ImageView headPanel;

	/**
	 * Unlike the two-argument constructor, this one inflates nothing and leaves mContext and
	 * headPanel null.
	 */
	public UserInfoView(Context context) {
		super(context, null);
	}

	public UserInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.userinfo, this, true);

		// version text
		TextView textView = (TextView) findViewById(R.id.version);
		textView.setText(mContext.getResources().getString(R.string.beta_version));

		headPanel = (ImageView) findViewById(R.id.userhead);
		if (!isInEditMode()) {
			// Skipped in edit mode so layout previews do not touch the model singleton.
			UserModel.instance().setListener(this);
		}
	}

	public void refresh() {
		UserModel userinfo = UserModel.instance();
		// Results are delivered asynchronously through onLoadFinished, not returned here.
		userinfo.load();
	}

	public void setHearderImage(Bitmap bm) {
		// A null bitmap is ignored and the current image is kept.
		if (bm != null) headPanel.setImageBitmap(bm);
	}

	public interface OnUserInfoListener {
		void onActivate();

		void onLogoutClicked();

		void onHeaderImageClicked(Context context);
	}

	private OnUserInfoListener listener;

	public OnUserInfoListener getOnUserInfoListener() {
		return listener;
	}

	public void setOnUserInfoListener(OnUserInfoListener listener) {
		this.listener = listener;
	}

	private void setUser(String name, String title) {
		TextView userNamePanel = (TextView) findViewById(R.id.username);
		userNamePanel.setText(name);

		TextView userTitlePanel = (TextView) findViewById(R.id.usertitle);
		// In visitor mode a fixed visitor text replaces the model's title.
		if (SessionController.instance().isVisitorMode()) {
			userTitlePanel.setText(mContext.getResources().getString(R.string.visitor_username_text));
		} else {
			userTitlePanel.setText(title);
		}
	}

	private void setUserIcon(int level) {

		// The avatar path is the header directory followed by the user id and ".jpg"; for example,
		// directory "/icons/" and id 42 give "/icons/42.jpg".
		String path = String.format(Pref.instance().headerIconDir() + "%d.jpg",
				Pref.instance().userId());
		File file = new File(path);
		if (file.exists()) {
			Bitmap pic = BitmapFactory.decodeFile(file.getAbsolutePath());
			// If the file exists but cannot be decoded, the image is left unchanged.
			if (pic != null)
				headPanel.setImageBitmap(pic);

		} else {
			// Without a saved avatar, the drawable level selects the built-in icon.
			headPanel.setImageLevel(level);
		}

	}

	private void setUserLoginInfo() {
		String html = String.format(" %s", getResources().getString(R.string.userinfo_login));
		// A status() of 2 selects the logout text; any other value keeps the login text.
		if (SessionController.instance().status() == 2) {
			html = String.format(" %s", getResources().getString(R.string.userinfo_logout));
		}

		TextView logoutPanel = (TextView) findViewById(R.id.logout);
		logoutPanel.setText(html);

	}

	private void setActivateEnable(boolean benable) {
		TextView activateview = (TextView) findViewById(R.id.useractivate);
		if (benable) {
			activateview.setVisibility(View.VISIBLE);
		} else {
			activateview.setVisibility(View.GONE);
		}
	}

	private void initListener() {

		TextView logoutPanel = (TextView) findViewById(R.id.logout);
		logoutPanel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onLogoutClicked();
				}
			}
		});

		TextView activate = (TextView) findViewById(R.id.useractivate);
		activate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onActivate();
				}
			}
		});

		headPanel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onHeaderImageClicked(mContext);
				}
			}
		});

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Order matters: listeners, then default label and level-0 icon, then a load whose
		// completion calls onLoadFinished.
		if (!isInEditMode()) {
			initListener();

			setUserLoginInfo();
			setUserIcon(0);
			UserModel.instance().load();
		}
	}

	@Override
	public void onLoadFinished(int error) {
		final UserModel userinfo = UserModel.instance();

		setUser(userinfo.userName(), userinfo.userString());
		setUserIcon(userinfo.userIconLevel());
		setUserLoginInfo();
		// The activation link is visible only while the user is not activated.
		setActivateEnable(!userinfo.activated());
	}

	@Override
	public void onHeaderIconChanged() {
		String path = String.format(Pref.instance().headerIconDir() + "%d.jpg",
				Pref.instance().userId());
		File file = new File(path);
		if (file.exists()) {
			Bitmap pic = BitmapFactory.decodeFile(file.getAbsolutePath());
			// Unlike setUserIcon, the decode result is applied even if it is null, which clears
			// the image.
			headPanel.setImageBitmap(pic);
		}
	}
}
