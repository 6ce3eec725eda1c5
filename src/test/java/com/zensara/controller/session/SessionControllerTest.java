package com.zensara.controller.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zensara.database.Database;
import com.zensara.pref.Pref;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SessionControllerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StandIn net;

	@Before
	public void setUp() throws Exception {
		// Each test gets a new server and a new SessionController.
		net = new StandIn(tmp.newFolder("server"));
	}

	@After
	public void tearDown() {
		net.stop();
	}

	@Test
	public void registerActivateLoginAndChangePassword() throws Exception {
		SessionController s = SessionController.instance();
		s.getVerifyCode();
		net.expect(SessionNotify.CAPTCHA_READY);
		// The captcha image is written to a file before CAPTCHA_READY.
		assertTrue(new File(s.checkCodeFileName()).length() > 0);

		// The captcha text is read from the server's outbox, as a user would read it.
		s.regUser("ann@example.com", "ann", "secret1", net.mail("captcha"), "");
		net.expect(SessionNotify.REGISTER_SUCCEED);
		s.login("ann@example.com", "secret1", true);
		net.expect(SessionNotify.LOGIN_SUCCEED);
		int userId = Pref.instance().userId();
		assertEquals(1001, userId);
		assertEquals("ann@example.com", Pref.instance().userEmail());
		assertEquals(userId, Pref.instance().userIdFromEmail("ann@example.com"));
		assertEquals("ann", Database.instance().Users().username(userId));
		// The group is 2 before activation and 3 after activation and a new login.
		assertEquals(2, Database.instance().Users().grpid(userId));
		assertTrue(s.isLoginOnline());
		assertEquals(SessionController.STATUS_ONLINE, s.status());

		s.activateUser(net.mail("activate"));
		net.expect(SessionNotify.ACTIVATE_SUCCEED);

		s.changePassWord("secret1", "secret22");
		net.expect(SessionNotify.PASSWORD_SUCCEED);
		assertEquals("secret22", Pref.instance().userPassword(userId));

		s.logout();
		assertFalse(s.isLoginOnline());
		s.login("ann@example.com", "secret22", true);
		net.expect(SessionNotify.LOGIN_SUCCEED);
		// the activation shows in the account's group after the new login
		assertEquals(3, Database.instance().Users().grpid(userId));
	}

	@Test
	public void refusalsGiveTheNoticesAndCodesTheScreensHandle() throws Exception {
		SessionController s = SessionController.instance();
		s.getVerifyCode();
		net.expect(SessionNotify.CAPTCHA_READY);
		String captcha = net.mail("captcha");
		// The code is whichever of 0000 and 0001 differs from the real captcha, so it is always
		// wrong.
		s.regUser("bob@example.com", "bob", "secret1", captcha.equals("0000") ? "0001" : "0000", "");
		assertTrue(net.expect(SessionNotify.REGISTER_FAILED).m_message.length() > 0);
		// Error 10 follows both the wrong captcha and the refused comment, 12 a wrong password,
		// and 14 an account not yet activated.
		assertEquals(10, s.error());
		// the right answer still works after a wrong one
		s.regUser("bob@example.com", "bob", "secret1", captcha, "");
		net.expect(SessionNotify.REGISTER_SUCCEED);

		s.login("bob@example.com", "wrong-password", true);
		net.expect(SessionNotify.LOGIN_FAILED);
		assertEquals(12, s.error());
		assertFalse(s.isLoginOnline());

		s.login("bob@example.com", "secret1", true);
		net.expect(SessionNotify.LOGIN_SUCCEED);
		// an empty code only asks whether the account is activated yet: it is not
		s.activateUser("");
		assertTrue(net.expect(SessionNotify.ACTIVATE_FAILED).m_message.length() > 0);
		assertEquals(14, s.error());

		s.submitCommentsData("1******typo", "9999x", "b1", "k1");
		net.expect(SessionNotify.COMMENTS_FAILED);
		assertEquals(10, s.error());
	}

	@Test
	public void visitorRunsAsUser27WithoutAccountRights() throws Exception {
		SessionController s = SessionController.instance();
		s.loginVisitor();
		assertTrue(s.isVisitorMode());
		// The visitor's id and open database are set before the login notice arrives.
		assertEquals(27, Pref.instance().userId());
		assertTrue(Database.instance().isOpen());
		net.expect(SessionNotify.LOGIN_SUCCEED);
		assertEquals(SessionController.STATUS_ONLINE, s.status());
		// online, but a visitor neither syncs nor changes account data
		assertFalse(s.isLoginOnline());
	}

	@Test
	public void savedAccountStartsOfflineThenOnlineOrAsksForLogin() throws Exception {
		SessionController s = SessionController.instance();
		net.signUp("cy@example.com", "secret1");
		s.logout();

		// network back: the saved account runs at once and logs in on the server
		assertTrue(s.start(false));
		// start returns at once in offline state, and the server login follows.
		assertEquals(SessionController.STATUS_OFFLINE, s.status());
		net.expect(SessionNotify.LOGIN_SUCCEED);
		assertTrue(s.isLoginOnline());
		assertTrue(s.lastLoginTime() > 0);

		// a re-login while online only refreshes the user
		assertTrue(s.start(true));
		net.expect(SessionNotify.USER_REFRESHED);

		// the server restarted (tokens lost): a request logs in again and goes through
		net.server.stop();
		// Using the same port and data dir keeps the account and the app's address valid.
		net.server.start(net.port, net.dataDir);
		s.resendActivateCode();
		net.expect(SessionNotify.RESEND_CODE_SUCCEED);

		// without the server the app stays offline and says nothing
		s.logout();
		net.server.stop();
		assertTrue(s.start(false));
		// No notice is expected here, so the failed request is given time and the main looper is
		// then run to deliver its result.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(s.isLoginOnline());
		assertEquals(SessionController.ERROR_NETWORK, s.error());
		// The server is restarted so the password case below reaches it.
		net.server.start(net.port, net.dataDir);

		// the saved password was changed elsewhere: the login screen is asked for
		Pref.instance().setUserPassword("old-one");
		assertTrue(s.start(false));
		net.expect(SessionNotify.NEED_LOGIN);
		assertEquals(12, s.error());

		Pref.instance().setAutoLogin(false);
		// With auto-login off, start does not try the saved account.
		assertFalse(s.start(false));
	}
}
