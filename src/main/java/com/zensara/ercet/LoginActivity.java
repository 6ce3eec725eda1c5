/*
 * Runs the login screen. On create it fills the e-mail field (the extra first, else the saved
 * address) and the auto-login box, wires the login, visitor and register buttons, and subscribes
 * to SessionController. Login is asynchronous: onLogin shows a progress dialog and starts the
 * request, and update handles the controller's success or failure notice by dismissing the dialog
 * and then either opening the main screen or showing an alert. A finished registration comes back
 * through onActivityResult with the new e-mail. onDestroy unsubscribes and dismisses any dialog.
 */
package com.zensara.ercet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zensara.controller.session.SessionController;
import com.zensara.controller.session.SessionNotify;
import com.zensara.pref.Pref;
import com.zensara.theme.Theme;
import com.zensara.util.view.ViewUtil;
import com.zensara.view.customview.ErActivity;
import com.zensara.view.customview.ErAlertDialog;
import com.zensara.view.customview.ErProgressDialog;
import com.zensara.view.skin.ErSkinContext;

import java.util.Observable;
import java.util.Observer;

/**
 * The login screen: log in with e-mail and password (with or without auto-login), enter visitor
 * mode, or register. Extras: "email" fills the e-mail field, "loginVisitor" enters visitor mode
 * at once. A good login opens the main screen with "login" = true.
 */
public class LoginActivity extends ErActivity implements Observer {
	private static final int REQUEST_REGISTER = 1;

	private ErProgressDialog mProgressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When restartMeIfInvalid returns true, nothing below runs, so no observer is added and no
		// views are looked up.
		if (restartMeIfInvalid()) {
			return;
		}
		ErSkinContext.setContentViewEx(this, R.layout.login);
		Theme.stylizeView(findViewById(android.R.id.content));
		// The observer is added before any login can start, so a result notice cannot arrive
		// unobserved; onDestroy removes it.
		SessionController.instance().addObserver(this);

		Intent intent = getIntent();
		String email = intent.getStringExtra(RegisterActivity.KEY_EMAIL);
		getEmailView().setText(email != null ? email : Pref.instance().userEmail());
		((CheckBox) findViewById(R.id.login_auto)).setChecked(Pref.instance().autoLogin());

		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLogin();
			}
		});
		findViewById(R.id.visitor_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onVisitor();
			}
		});
		findViewById(R.id.login_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), REQUEST_REGISTER);
			}
		});

		// Visitor mode from the extra runs after all listeners are set and leaves this screen at
		// once through showMain.
		if (intent.getBooleanExtra("loginVisitor", false)) {
			onVisitor();
		}
	}

	@Override
	public void onDestroy() {
		SessionController.instance().deleteObserver(this);
		dismissProgress();
		super.onDestroy();
	}

	private EditText getEmailView() {
		return (EditText) findViewById(R.id.login_email);
	}

	private void onLogin() {
		String email = getEmailView().getText().toString().trim();
		String password = ((EditText) findViewById(R.id.login_password)).getText().toString();
		// Only the e-mail is trimmed, so a password made of spaces still counts as entered.
		if (email.length() == 0 || password.length() == 0) {
			ViewUtil.showAlert(getString(R.string.input_email_password_tip), this, null, ErAlertDialog.Icon.Information);
			return;
		}
		boolean auto = ((CheckBox) findViewById(R.id.login_auto)).isChecked();
		// The dialog is kept in a field so that either outcome in update, or onDestroy, can
		// dismiss it.
		mProgressDialog = new ErProgressDialog(this, getString(R.string.login_waitting_tip), false);
		SessionController.instance().login(email, password, auto);
	}

	// the visitor works offline as well, so the main screen opens at once
	private void onVisitor() {
		SessionController.instance().loginVisitor();
		showMain();
	}

	private void showMain() {
		Intent intent = new Intent(this, EasyroteActivity.class);
		intent.putExtra("login", true);
		startActivity(intent);
		// Finishing removes the login screen, so going back from the main screen does not return
		// here.
		finish();
	}

	private void dismissProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Notices from any other observable go to the base activity's handler.
		if (observable != SessionController.instance()) {
			super.update(observable, data);
			return;
		}
		SessionNotify notify = (SessionNotify) data;
		if (notify.m_id == SessionNotify.LOGIN_SUCCEED) {
			dismissProgress();
			// A success that arrives while this screen is already finishing does not open the main
			// screen again.
			if (!isFinishing()) {
				showMain();
			}
		} else if (notify.m_id == SessionNotify.LOGIN_FAILED) {
			dismissProgress();
			String message = getString(R.string.login_failed_tip);
			// A non-empty message from the session is placed before the fixed tip, separated by a
			// <br>.
			if (notify.m_message.length() > 0) {
				message = notify.m_message + "<br>" + message;
			}
			ViewUtil.showAlert(message, this, null, ErAlertDialog.Icon.Information);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful registration that returns an e-mail replaces the field's text.
		if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK && data != null) {
			String email = data.getStringExtra(RegisterActivity.KEY_EMAIL);
			if (email != null) {
				getEmailView().setText(email);
			}
		}
	}
}
