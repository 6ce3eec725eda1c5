package com.zensara.ercet;

import static com.zensara.ercet.ScreensTest.tap;
import static com.zensara.ercet.ScreensTest.tapOpens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zensara.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The account screens as a user goes through them from the login screen: register (captcha from
 * the stand-in's outbox), activate, change the password, log out and in again. Drawn in the host's
 * plain graphics mode: its native mode cannot decode the captcha file (BitmapFactory.decodeFile
 * needs java.io opened to it).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	private StubServer m_server;

	@Before
	public void start() throws Exception {
		m_server = StartApp.serve();
	}

	@After
	public void stop() {
		m_server.stop();
	}

	/** Waits (1 s of frames at a time, up to 30 s) until the activity shows a new alert; its message. */
	static String alert(Activity a, Dialog before) throws Exception {
		for (int i = 0; i < 30; i++) {
			ScreensTest.frames(a);
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d != before && d.isShowing() && d.findViewById(R.id.msgbox_info) != null) {
				return shadowOf((android.webkit.WebView) d.findViewById(R.id.msgbox_info)).getLastLoadDataWithBaseURL().data;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no alert on " + a.getClass().getSimpleName());
	}

	static void type(Activity a, int id, String text) {
		tap(a, a.findViewById(id));
		((EditText) a.findViewById(id)).getText().append(text);
	}

	/** Taps the OK button of the alert shown last. */
	static void confirm(Activity a) {
		ShadowDialog.getLatestDialog().findViewById(R.id.msgbox_btn_ok).performClick();
		ScreensTest.frames(a);
	}

	@Test
	public void registerThenActivate() throws Exception {
		LoginActivity login = StartApp.start();
		RegisterActivity reg = tapOpens(login, login.findViewById(R.id.login_register), RegisterActivity.class);
		// started for a result by the login screen, as the system records it
		shadowOf(reg).setCallingActivity(new ComponentName(login, LoginActivity.class));
		ImageView captcha = (ImageView) reg.findViewById(R.id.regsiter_captcha_image);
		for (int i = 0; i < 100 && captcha.getDrawable() == null; i++) {
			ScreensTest.frames(reg);
		}
		assertNotNull("captcha shown", captcha.getDrawable());
		String email = "new@127.0.0.1.example";
		type(reg, R.id.regsiter_email, email);
		type(reg, R.id.regsiter_nickname, "新用户");
		type(reg, R.id.regsiter_password, "secret1");
		type(reg, R.id.regsiter_confirmPassword, "secret1");
		type(reg, R.id.regsiter_captcha, StartApp.mail("captcha", null));
		StartApp.snapshot(reg, "register");
		Dialog none = ShadowDialog.getLatestDialog();
		tap(reg, reg.findViewById(R.id.regsiter_regsiterButton));
		String message = alert(reg, none);
		assertTrue(message, message.contains(reg.getString(R.string.confirm_email_sent_tip)));
		confirm(reg);
		assertTrue(reg.isFinishing());
		// the login screen gets the new e-mail back
		shadowOf(login).receiveResult(new Intent(login, RegisterActivity.class), Activity.RESULT_OK, shadowOf(reg).getResultIntent());
		assertEquals(email, ((EditText) login.findViewById(R.id.login_email)).getText().toString());
		EasyroteActivity main = StartApp.login(login, email, "secret1");

		// the avatar block's actions offer activation to a new user
		tap(main, main.findViewById(R.id.block_avatar));
		ShadowDialog.getLatestDialog().findViewById(R.id.cmd_activate).performClick();
		ActivateActivity activate = StartApp.open(ActivateActivity.class, StartApp.nextStarted(main));
		type(activate, R.id.input_activatecode, StartApp.mail("activate", email));
		none = ShadowDialog.getLatestDialog();
		tap(activate, activate.findViewById(R.id.activate_immediate));
		assertEquals(activate.getString(R.string.activate_ok), alert(activate, none));
	}

	/** Taps the settings tab's item with this title. */
	static void setting(EasyroteActivity main, int title) throws Exception {
		tap(main, main.findViewById(R.id.tab_pref));
		tap(main, ScreensTest.find(main.getWindow().getDecorView(), main.getString(title)));
	}

	@Test
	public void changePasswordThenLogoutAndLoginAgain() throws Exception {
		EasyroteActivity main = StartApp.startAndLogin();
		setting(main, R.string.pref_user_password);
		ChangePassWordActivity change = StartApp.open(ChangePassWordActivity.class, StartApp.nextStarted(main));
		type(change, R.id.current_password, StartApp.PASSWORD);
		type(change, R.id.new_password, "newpass1");
		type(change, R.id.confirm_password, "newpass1");
		Dialog none = ShadowDialog.getLatestDialog();
		tap(change, change.findViewById(R.id.passwordsend));
		assertEquals(change.getString(R.string.changepassword_success), alert(change, none));
		confirm(change);
		assertTrue(change.isFinishing());

		setting(main, R.string.pref_user_logout);
		alert(main, null);
		confirm(main);
		Intent toLogin = StartApp.nextStarted(main);
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		StartApp.login(StartApp.open(LoginActivity.class, toLogin), StartApp.EMAIL, "newpass1");
	}

	@Test
	public void errorReportWithCaptcha() throws Exception {
		EasyroteActivity main = StartApp.startAndLogin();
		// the word's entry in the dictionary (home page 0) has the report button
		tap(main, main.findViewById(R.id.strip).findViewWithTag(0));
		type(main, R.id.etword, "aban");
		tap(main, ((android.widget.ListView) main.findViewById(R.id.candidates)).getChildAt(0));
		CarperActivity report = tapOpens(main, main.findViewById(R.id.correct), CarperActivity.class);
		ImageView captcha = (ImageView) report.findViewById(R.id.correct_captchImageView);
		for (int i = 0; i < 100 && captcha.getDrawable() == null; i++) {
			ScreensTest.frames(report);
		}
		assertNotNull("captcha shown", captcha.getDrawable());
		type(report, R.id.correct_content, "例句有误");
		type(report, R.id.input_verifycode, StartApp.mail("captcha", null));
		StartApp.snapshot(report, "report");
		Dialog none = ShadowDialog.getLatestDialog();
		tap(report, report.findViewById(R.id.submitbtn));
		assertEquals(report.getString(R.string.carper_submitsuccess), alert(report, none));
		String reports = new String(java.nio.file.Files.readAllBytes(new java.io.File(StartApp.s_dataDir, "reports.txt").toPath()), "UTF-8");
		assertTrue(reports, reports.contains("例句有误"));
	}
}
