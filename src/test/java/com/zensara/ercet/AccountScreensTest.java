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
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zensara.model.user.UserDataChangedNotify;
import com.zensara.model.user.UserModel;
import com.zensara.stubserver.StubServer;
import com.zensara.theme.Theme;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;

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
		// Each test gets its own server, stopped after it.
		m_server = StartApp.serve();
	}

	@After
	public void stop() {
		m_server.stop();
		// the screens of this test stay alive in the host; after the logout a later test's theme
		// change would reach their blocks with the database closed
		Theme.instance().deleteObservers();
	}

	/** Waits (1 s of frames at a time, up to 30 s) until the activity shows a new alert; its message. */
	static String alert(Activity a, Dialog before) throws Exception {
		for (int i = 0; i < 30; i++) {
			ScreensTest.frames(a);
			Dialog d = ShadowDialog.getLatestDialog();
			// A new alert is one other than the dialog shown before the action and holding the
			// message view. Its text is the HTML loaded into that web view.
			if (d != null && d != before && d.isShowing() && d.findViewById(R.id.msgbox_info) != null) {
				return shadowOf((android.webkit.WebView) d.findViewById(R.id.msgbox_info)).getLastLoadDataWithBaseURL().data;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no alert on " + a.getClass().getSimpleName());
	}

	static void type(Activity a, int id, String text) {
		// Taps first to give the field focus as a user would, then appends the text.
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
		// The captcha image arrives later; runs up to 100 rounds of frames waiting for it.
		for (int i = 0; i < 100 && captcha.getDrawable() == null; i++) {
			ScreensTest.frames(reg);
		}
		assertNotNull("captcha shown", captcha.getDrawable());
		String email = "new@127.0.0.1.example";
		type(reg, R.id.regsiter_email, email);
		type(reg, R.id.regsiter_nickname, "新用户");
		type(reg, R.id.regsiter_password, "secret1");
		type(reg, R.id.regsiter_confirmPassword, "secret1");
		// The captcha text is read from the mail the server sent.
		type(reg, R.id.regsiter_captcha, StartApp.mail("captcha", null));
		StartApp.snapshot(reg, "register");
		// The dialog showing now, so alert waits for a new one and ignores this.
		Dialog none = ShadowDialog.getLatestDialog();
		tap(reg, reg.findViewById(R.id.regsiter_regsiterButton));
		String message = alert(reg, none);
		assertTrue(message, message.contains(reg.getString(R.string.confirm_email_sent_tip)));
		confirm(reg);
		// OK on the success alert finishes the register screen.
		assertTrue(reg.isFinishing());
		// the login screen gets the new e-mail back
		shadowOf(login).receiveResult(new Intent(login, RegisterActivity.class), Activity.RESULT_OK, shadowOf(reg).getResultIntent());
		assertEquals(email, ((EditText) login.findViewById(R.id.login_email)).getText().toString());
		EasyroteActivity main = StartApp.login(login, email, "secret1");

		// the avatar block's actions offer activation to a new user
		tap(main, main.findViewById(R.id.block_avatar));
		ShadowDialog.getLatestDialog().findViewById(R.id.cmd_activate).performClick();
		ActivateActivity activate = StartApp.open(ActivateActivity.class, StartApp.nextStarted(main));
		// The activation code comes from the mail sent to the new address.
		type(activate, R.id.input_activatecode, StartApp.mail("activate", email));
		none = ShadowDialog.getLatestDialog();
		tap(activate, activate.findViewById(R.id.activate_immediate));
		assertEquals(activate.getString(R.string.activate_ok), alert(activate, none));
	}

	/** Taps the settings tab's item with this title. */
	static void setting(EasyroteActivity main, int title) throws Exception {
		tap(main, main.findViewById(R.id.tab_pref));
		// Finds the setting by its visible title.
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
		// Logout first asks for confirmation; null accepts any alert.
		alert(main, null);
		confirm(main);
		Intent toLogin = StartApp.nextStarted(main);
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		// Logging in with the new password shows the change reached the server.
		StartApp.login(StartApp.open(LoginActivity.class, toLogin), StartApp.EMAIL, "newpass1");
	}

	@Test
	public void errorReportWithCaptcha() throws Exception {
		EasyroteActivity main = StartApp.startAndLogin();
		// the word's entry in the dictionary (home page 0) has the report button
		tap(main, main.findViewById(R.id.strip).findViewWithTag(0));
		type(main, R.id.etword, "aban");
		// The first candidate for "aban" opens that word's entry.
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
		// The server writes each report to reports.txt in StartApp.s_dataDir.
		String reports = new String(java.nio.file.Files.readAllBytes(new java.io.File(StartApp.s_dataDir, "reports.txt").toPath()), "UTF-8");
		assertTrue(reports, reports.contains("例句有误"));
	}

	/**
	 * A web view that loads its pages from the server (Robolectric's loads nothing): each load or
	 * POST is fetched on the main thread's next turn, as a browser answers later, and ends in
	 * onPageFinished or onReceivedError; the page's text is kept. Cookies are kept per test.
	 */
	@Implements(WebView.class)
	public static class FetchingWebView extends ShadowWebView {
		@RealObject
		private WebView m_real;
		String m_page;

		@Implementation
		protected void postUrl(String url, byte[] body) {
			fetch(url, body);
		}

		@Override
		@Implementation
		protected void loadUrl(String url) {
			// Super keeps ShadowWebView's record of the loaded URL.
			super.loadUrl(url);
			fetch(url, null);
		}

		private void fetch(final String url, final byte[] body) {
			// Posted, so the client's callbacks run on the main thread during later frames, never
			// inside loadUrl itself.
			new Handler(Looper.getMainLooper()).post(() -> {
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					if (body != null) {
						con.setDoOutput(true);
						con.getOutputStream().write(body);
					}
					// Any status other than 200 reaches the client as an error carrying that code.
					if (con.getResponseCode() != 200) {
						getWebViewClient().onReceivedError(m_real, con.getResponseCode(), con.getResponseMessage(), url);
						return;
					}
					m_page = new String(con.getInputStream().readAllBytes(), "UTF-8");
					getWebViewClient().onPageFinished(m_real, url);
				} catch (Exception e) {
					// -1 stands for a failure with no HTTP status.
					getWebViewClient().onReceivedError(m_real, -1, e.toString(), url);
				}
			});
		}
	}

	@Test
	@Config(shadows = FetchingWebView.class)
	public void webPagesLoadFromTheServer() throws Exception {
		// HttpURLConnection keeps session cookies only with a default handler. A new one per test
		// drops an earlier test's cookies.
		CookieHandler.setDefault(new CookieManager());
		EasyroteActivity main = StartApp.startAndLogin();
		String[][] pages = { { "block_toplist", "排行榜" }, { "block_products", "软件" }, { "block_followus", "关注我们" },
				{ "block_feedback", "意见反馈" }, { "block_help", "" } };
		for (String[] page : pages) {
			String title = main.getString(main.getResources().getIdentifier(page[0], "string", main.getPackageName()));
			// the block's title on one of the home pages, each shown by its dot in the strip
			View block = page[0].equals("block_toplist") ? main.findViewById(R.id.block_toplist) : null;
			for (int i = 0; block == null; i++) {
				tap(main, main.findViewById(R.id.strip).findViewWithTag(i));
				block = ScreensTest.find(main.findViewById(R.id.pager), title);
				block = block != null && block.getGlobalVisibleRect(new Rect()) ? block : null;
			}
			WebViewActivity web = tapOpens(main, block, WebViewActivity.class);
			ScreensTest.frames(web);
			StartApp.snapshot(web, page[0]);
			FetchingWebView view = Shadow.extract(web.findViewById(R.id.help_container));
			ShadowWebView.LoadDataWithBaseURL shown = view.getLastLoadDataWithBaseURL();
			if (page[1].isEmpty()) {
				assertTrue(title, shown.data.contains("<"));
			} else {
				// Server pages must come through fetch, with no loadDataWithBaseURL call. The
				// message shows whatever was shown.
				assertTrue(title + ": " + (shown == null ? view.m_page : shown.data), shown == null && view.m_page.contains(page[1]));
			}
			// Finished so the next block is tapped on the main screen.
			web.finish();
		}
	}

	@Test
	public void syncTabSyncsWithTheServer() throws Exception {
		// the system binds the app's sync service (the host binds none by itself)
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), DataSyncService.class),
				Robolectric.setupService(DataSyncService.class).onBind(new Intent()));
		EasyroteActivity main = StartApp.startAndLogin();
		// 1 means no sync-finished notice yet. The notice sets the ret value, and 0 is success.
		final int[] result = { 1 };
		UserModel.instance().addObserver((o, notify) -> {
			if (((UserDataChangedNotify) notify).mType == UserDataChangedNotify.USER_SYNC_FINISHED) {
				result[0] = ((UserDataChangedNotify) notify).mArgs.getInt("ret");
			}
		});
		tap(main, main.findViewById(R.id.tab_sync));
		for (int i = 0; i < 60 && result[0] == 1; i++) {
			ScreensTest.frames(main);
			Thread.sleep(100);
		}
		assertEquals("sync finished ok", 0, result[0]);
	}
}
