/*
 * Builds and shows a pop-up of account actions for the current session: logout, change password,
 * switch to visitor login, activate and change avatar. The constructor inflates the layout once,
 * and each init method wires one button, hiding the ones that do not apply in visitor mode or to
 * an already activated user. Visibility is decided from SessionController and UserModel state at
 * construction time, so later session changes are not reflected until a new instance is built.
 * show() creates a fresh Dialog around the same root view each time, and dismiss() closes the
 * current one.
 */
package com.zensara.view.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.zensara.controller.session.SessionController;
import com.zensara.ercet.ActivateActivity;
import com.zensara.ercet.ChangePassWordActivity;
import com.zensara.ercet.R;
import com.zensara.model.user.UserModel;
import com.zensara.pref.Pref;
import com.zensara.theme.Theme;

public class UserActionsDlg {

	private Context mContext;
	private View mRootView;
	private Dialog mDlg;

	ErPromptDlg mLoginDlg = null;

	/**
	 * The init methods only read session state and attach listeners; nothing is displayed until
	 * show() is called.
	 */
	public UserActionsDlg(Context context) {
		mContext = context;
		mRootView = LayoutInflater.from(mContext).inflate(
				R.layout.dlg_user_actions, null);

		initCmdCancel();
		initCmdLogout();
		initCmdChangePassword();
		initCmdLoginVisitor();
		initCmdActivate();
		initCmdChangeAvatar();
	}

	private void initCmdCancel() {
		View vCmd = (Button) mRootView.findViewById(R.id.cmd_cancel);
		vCmd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void initCmdLogout() {
		View vCmd = (Button) mRootView.findViewById(R.id.cmd_logout);
		// The same logout button gets a different label in visitor mode, but its click action is
		// identical in both modes.
		if (SessionController.instance().isVisitorMode()) {
			((Button) vCmd).setText(mContext
					.getString(R.string.dlg_useroptions_logout_visitor));
		} else {
			((Button) vCmd).setText(mContext
					.getString(R.string.dlg_useroptions_logout));
		}

		vCmd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes a null bundle, whereas the visitor-login button passes a "loginVisitor"
				// flag; this handler does not dismiss the dialog itself.
				ErActivity.changeUser(mContext, null);
			}
		});
	}

	private void initCmdChangePassword() {
		View vCmd = (Button) mRootView.findViewById(R.id.cmd_change_password);
		// In visitor mode the button is hidden and no listener is attached.
		if (SessionController.instance().isVisitorMode()) {
			vCmd.setVisibility(View.GONE);
		} else {
			vCmd.setVisibility(View.VISIBLE);
			vCmd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The activity starts only when checkVisitor returns false; the second
					// argument is passed as true.
					if (!ErActivity.checkVisitor(mContext, true)) {
						Intent intent = new Intent(mContext,
								ChangePassWordActivity.class);
						mContext.startActivity(intent);
					}
				}
			});
		}
	}

	private void initCmdLoginVisitor() {
		View vCmd = (Button) mRootView.findViewById(R.id.cmd_login_visitor);
		if (SessionController.instance().isVisitorMode()) {
			vCmd.setVisibility(View.GONE);
		} else {
			vCmd.setVisibility(View.VISIBLE);
			vCmd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// This dialog is closed first, then a bundle with loginVisitor=true is handed
					// to changeUser.
					dismiss();
					Bundle bundle = new Bundle();
					bundle.putBoolean("loginVisitor", true);
					ErActivity.changeUser(mContext, bundle);
				}
			});
		}
	}

	private void initCmdActivate() {

		View vCmd = (Button) mRootView.findViewById(R.id.cmd_activate);
		if (SessionController.instance().isVisitorMode()) {
			vCmd.setVisibility(View.GONE);
		} else {
			// The model is captured as final so the click handler reads its state at click time,
			// not construction time.
			final UserModel userinfo = UserModel.instance();
			if (userinfo.activated()) {
				vCmd.setVisibility(View.GONE);
			} else {
				vCmd.setVisibility(View.VISIBLE);
				vCmd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Activation is checked again on click because it can change between
						// building the dialog and the click; if already activated, an information
						// alert with the no_need_activate text is shown instead.
						if (!userinfo.activated()) {
							Intent intent = new Intent(mContext,
									ActivateActivity.class);
							// The "noHome" extra is set to true for ActivateActivity.
							intent.putExtra("noHome", true);
							mContext.startActivity(intent);
						} else {
							String msg = mContext
									.getString(R.string.no_need_activate);
							new ErAlertDialog(mContext,
									ErAlertDialog.Icon.Information, true, null)
									.show(msg, 0, "", "", "");
						}
					}
				});
			}
		}

	}

	private void initCmdChangeAvatar() {
		View vCmd = (Button) mRootView.findViewById(R.id.cmd_change_avatar);
		if (SessionController.instance().isVisitorMode()) {
			vCmd.setVisibility(View.GONE);
		} else {

			vCmd.setVisibility(View.VISIBLE);
			vCmd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The callback maps which to an action: 0 does nothing, 1 picks from the
					// album, 2 uses the camera; mContext must be an ErActivity or the cast throws
					// ClassCastException.
					ErChangeHeaderDlg dlg = new ErChangeHeaderDlg(mContext,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ErActivity activity = (ErActivity) mContext;
									AvatarChanger mAvatarChanger = activity
											.getAvatarChanger();
									switch (which) {
									case 0:
										break;
									case 1:

										mAvatarChanger.selectPhotoFromAlbum();
										break;
									case 2:

										mAvatarChanger.selectPhotoFromCamera();
										break;

									}
								}

							});
					// The avatar chooser is shown before this dialog is dismissed, so the two
					// briefly overlap.
					dlg.show();

					dismiss();
				}
			});
		}
	}

	public void show() {
		mDlg = new Dialog(mContext);
		mDlg.setCancelable(true);
		// requestWindowFeature must precede show(), because Android rejects feature requests once
		// content has been added.
		mDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

		mDlg.show();

		Window window = mDlg.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Dim strength comes from the stored opacity preference and only takes effect together
		// with FLAG_DIM_BEHIND.
		lp.dimAmount = Pref.instance().getOpacity();
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// ColorDrawable(0) is fully transparent, so only the layout's own background is drawn.
		window.setBackgroundDrawable(new ColorDrawable(0));
		// A view can have only one parent; without detaching it from the previous dialog, a second
		// show() would throw IllegalStateException.
		if (mRootView.getParent() instanceof ViewGroup)
			((ViewGroup)mRootView.getParent()).removeView(mRootView);
		window.setContentView(mRootView);
		Theme.stylizeView(mRootView);
	}

	public void dismiss() {
		// mDlg is null until show() has run, so calling this earlier throws NullPointerException.
		mDlg.dismiss();
	}

}
