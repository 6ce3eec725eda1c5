/*
 * Checks UserModel on the visitor account: loading the user, storing the current book id and the
 * entry book ids, which notifications observers receive, and listing and removing other accounts'
 * data. The second test calls TestApp.start again partway through to get a new UserModel, which
 * then has to read the book back from the database.
 */
package com.zensara.model.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zensara.database.Database;
import com.zensara.model.TestApp;
import com.zensara.pref.Pref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
public class UserModelTest {
	@Before
	public void setUp() throws Exception {
		TestApp.start();
	}

	@Test
	public void loadReadsTheLoggedInUserFromTheDatabase() throws Exception {
		// 99 marks "not reported yet"; load reports later from background work.
		final int[] result = { 99 };
		UserModel model = UserModel.instance();
		model.setListener(new UserModel.OnLoadListener() {
			@Override
			public void onLoadFinished(int error) {
				result[0] = error;
			}

			@Override
			public void onHeaderIconChanged() {
			}
		});
		model.load();
		TestApp.waitFor(() -> result[0] != 99);

		assertEquals(0, result[0]);
		// The bundled visitor is named "游客", is not activated and has icon level 2.
		assertEquals("游客", model.userName());
		assertFalse(model.activated());
		assertEquals(2, model.userIconLevel());
		assertNotNull(model.userPref());
	}

	@Test
	public void currentBookIsStoredAndFallsBackToTheLastBookUsed() throws Exception {
		UserModel model = UserModel.instance();
		// With no book set, the result is an empty string, not null.
		assertEquals("", model.getCurBkid());
		model.addUsedBook(TestApp.BOOK2);
		// With no current book, the last used book is returned.
		assertEquals(TestApp.BOOK2, model.getCurBkid());

		model.setCurBkid(TestApp.BOOK1);
		// Setting the book marks the user data as needing a sync; the third test shows
		// notifySyncFinished clearing that mark.
		assertTrue(model.needSync());
		// a fresh model reads it back from the database
		TestApp.start();
		// The new model returns BOOK1, so setCurBkid wrote it to the database.
		assertEquals(TestApp.BOOK1, UserModel.instance().getCurBkid());

		UserModel.instance().setEntryBkid("block1", TestApp.BOOK2);
		assertEquals(TestApp.BOOK2, UserModel.instance().getEntryBkid("block1"));
		// Entry book ids are kept per key, and a key that was never set gives "".
		assertEquals("", UserModel.instance().getEntryBkid("block2"));
	}

	@Test
	public void observersGetOnlyUserDataChangedNotify() {
		final List<Object> got = new ArrayList<Object>();
		UserModel.instance().addObserver(new Observer() {
			@Override
			public void update(Observable o, Object data) {
				got.add(data);
			}
		});
		// Exactly two observer updates follow, each a UserDataChangedNotify; the book change
		// carries its key and bkid in mArgs.
		UserModel.instance().notifyBookChanged("picker", TestApp.BOOK1);
		UserModel.instance().notifySyncFinished(0);

		UserDataChangedNotify book = (UserDataChangedNotify) got.get(0);
		assertEquals(UserDataChangedNotify.USER_BOOK_CHANGED, book.mType);
		assertEquals("picker", book.mArgs.getString("key"));
		assertEquals(TestApp.BOOK1, book.mArgs.getString("bkid"));
		assertEquals(UserDataChangedNotify.USER_SYNC_FINISHED, ((UserDataChangedNotify) got.get(1)).mType);
		assertFalse(UserModel.instance().needSync());
	}

	@Test
	public void anotherAccountsDataCanBeRemovedButNotTheCurrentOne() throws Exception {
		Pref pref = Pref.instance();
		Database db = Database.instance();
		// The database is closed before each open so that open(40) and then open(41) each create
		// that user's files; the session ends as user 41 with e-mail "me@local".
		pref.setUserId(40);
		pref.setUserEmail("Other@Local");
		db.close();
		assertTrue(db.open(40));					// makes the files of user 40
		pref.setUserId(41);
		pref.setUserEmail("me@local");
		db.close();
		assertTrue(db.open(41));
		File userDir = new File(pref.userDir(40));
		// A directory for user 40 is created so the test can check that removal deletes it.
		userDir.mkdirs();

		List<RegUser> users = UserModel.instance().regUsers();
		assertEquals(2, users.size());				// the visitor is no account
		// The current account is listed first.
		assertEquals("me@local", users.get(0).m_email);
		assertTrue(users.get(0).isCurrentUser());
		assertEquals(40, users.get(1).m_userId);
		assertFalse(users.get(1).isCurrentUser());

		// Removing the current user's e-mail leaves it in place, as the list of one below shows,
		// while "other@local" still removes "Other@Local", so e-mails match regardless of case.
		UserModel.instance().removeUserData("me@local");
		UserModel.instance().removeUserData("other@local");
		users = UserModel.instance().regUsers();
		assertEquals(1, users.size());
		assertEquals(41, users.get(0).m_userId);
		assertFalse(userDir.exists());
		// A user's database file is <appKey>_<userId>_<serverName>.rdb in databaseDir.
		assertFalse(new File(pref.databaseDir(), String.format("%s_%d_%s.rdb", pref.getAppKey(), 40, pref.serverName())).exists());
		assertTrue(new File(pref.databaseDir(), String.format("%s_%d_%s.rdb", pref.getAppKey(), 41, pref.serverName())).exists());
	}
}
