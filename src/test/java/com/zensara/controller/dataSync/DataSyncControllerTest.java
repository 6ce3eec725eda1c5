/*
 * Checks that study data survives a round trip through sync. A user signs up, studies words, marks
 * a favourite book and builds up study time, then runs every sync job as one batch. The test then
 * wipes the app's folders and preferences, restarts the app, logs the same user in and syncs
 * again. It expects the same memory rows, favourite and study time to come back. Each binding
 * resets the DataSyncServiceController singleton through reflection, and the test itself is the
 * listener that collects each SyncNotify into got, which syncAll and status read to learn how a
 * batch ended.
 */
package com.zensara.controller.dataSync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.zensara.controller.session.SessionController;
import com.zensara.controller.session.SessionNotify;
import com.zensara.controller.session.StandIn;
import com.zensara.database.Database;
import com.zensara.database.krecord.Krecord;
import com.zensara.ercet.DataSyncService;
import com.zensara.model.Study;
import com.zensara.model.TestApp;
import com.zensara.model.books.BookModel;
import com.zensara.model.books.PackModel;
import com.zensara.model.mems.MemModel;
import com.zensara.pref.Pref;
import com.zensara.util.fileutil.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataSyncControllerTest implements DataSyncServiceController.DataSyncServiceListener {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Built over a temporary server folder in setUp and stopped in tearDown; the tests sign up,
	 * log in and open sessions through it.
	 */
	private StandIn net;
	/**
	 * Every notify in arrival order; syncAll clears it so status only sees the current batch.
	 */
	private final List<SyncNotify> got = new ArrayList<SyncNotify>();

	@Before
	public void setUp() throws Exception {
		net = new StandIn(tmp.newFolder("server"));
		bindService();
	}

	@After
	public void tearDown() {
		net.stop();
	}

	@Override
	public void onSyncServiceConnected() {
	}

	@Override
	public void onSyncNotify(SyncNotify notify) {
		got.add(notify);
	}

	private DataSyncController bindService() throws Exception {
		return bind(this).syncController;
	}

	/** A new DataSyncServiceController bound to a new DataSyncService, as in a new process. */
	static DataSyncServiceController bind(DataSyncServiceController.DataSyncServiceListener listener) throws Exception {
		// Clears the static g_controller so instance() builds a new controller instead of
		// returning one bound in an earlier test or before freshInstall.
		Field f = DataSyncServiceController.class.getDeclaredField("g_controller");
		f.setAccessible(true);
		f.set(null, null);
		Context app = RuntimeEnvironment.getApplication();
		DataSyncService service = Robolectric.setupService(DataSyncService.class);
		// Robolectric hands back this binder when DataSyncService is bound, so startService
		// connects to the service set up above.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, DataSyncService.class), service.onBind(new Intent()));
		final DataSyncServiceController c = DataSyncServiceController.instance();
		// The same listener is added twice; SyncRulesTest expects a single onSyncServiceConnected
		// call for it.
		c.addListener(listener);
		c.addListener(listener);
		c.startService(app);
		// syncController is set once the service connects, and callers read it as soon as this
		// returns.
		TestApp.waitFor(() -> c.syncController != null);
		// bound already: no second connection
		c.startService(app);
		// Gives the second startService a pass through TestApp.waitFor before returning, so a
		// duplicate connection callback would be counted by the listener.
		TestApp.waitFor(() -> true);
		return c;
	}

	/** The jobs in the order SyncDialog.startSync asks for them; the end of the batch. */
	private SyncStatus syncAll() throws Exception {
		DataSyncController sc = DataSyncServiceController.instance().syncController;
		got.clear();
		sc.syncBaseData();
		// 0 once MemModel reports a past mems sync, 2 otherwise.
		sc.syncUserInfo(MemModel.instance().hasSynced() ? 0 : 2);
		// syncMems returns true only when a sync starts, which needs a signed-in user, as
		// SyncRulesTest shows for the visitor.
		assertTrue(sc.syncMems());
		sc.syncAppMd5s();
		sc.syncBook();
		sc.syncApps();
		sc.syncPackMd5s(PackModel.instance().getInstalledPkids());
		// The jobs join one batch reported as SYNC_ALL, and its last status is the result.
		return waitEnd(SyncType.SYNC_ALL);
	}

	private SyncStatus waitEnd(final SyncType type) throws Exception {
		// Done once the type has a status other than SYNC_STARTED, so both SYNC_FINISHED and
		// SYNC_FAILED end the wait.
		TestApp.waitFor(() -> status(type) != null && status(type) != SyncStatus.SYNC_STARTED);
		return status(type);
	}

	/**
	 * The last status reported for the type in got, or null if none came.
	 */
	private SyncStatus status(SyncType type) {
		SyncStatus last = null;
		for (SyncNotify n : got) {
			if (n.m_type == type)
				last = n.m_status;
		}
		return last;
	}

	private static int intOf(String sql, String... args) {
		Cursor c = Database.instance().baseDb().rawQuery(sql, args);
		// -1 means no row; a count(*) query with no GROUP BY returns one row, so only lookups such
		// as the level query can give -1.
		int value = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		return value;
	}

	/** Clears the app's data folders and settings, then starts it as a new install does. */
	private void freshInstall() throws Exception {
		// Closed first so its files can be deleted with the folders.
		Database.instance().close();
		Context app = RuntimeEnvironment.getApplication();
		for (File dir : new File[] { app.getFilesDir(), app.getExternalFilesDir(null) }) {
			FileUtil.delFolder(dir.getAbsolutePath());
			// Recreated empty, as a new install has them.
			dir.mkdirs();
		}
		app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().clear().commit();
		TestApp.start();
		// A new server session and a new binding, since the old controller belongs to the wiped
		// install.
		net.newSession();
		bindService();
	}

	@Test
	public void studiedWordsSyncUpAndComeBackIntoAFreshInstall() throws Exception {
		net.signUp("dee@example.com", "secret1");
		// Read after signUp; logging in on the fresh install must give the same id back.
		int userId = Pref.instance().userId();
		// Three BOOK1 words at level 5, as the later count of 3 and the level checks expect.
		List<Krecord> words = Study.words(TestApp.BOOK1, 3, 5);
		BookModel.instance().addFavBook(TestApp.BOOK2);
		int studyTime = Database.instance().MemStat().totalStudyTime(userId);
		assertTrue(studyTime > 0);

		assertEquals(SyncStatus.SYNC_FINISHED, syncAll());
		// The batch start is the very first notify, before any job's own.
		assertEquals(SyncType.SYNC_ALL, got.get(0).m_type);
		assertEquals(SyncStatus.SYNC_STARTED, got.get(0).m_status);
		assertEquals(SyncStatus.SYNC_FINISHED, status(SyncType.SYNC_MEMS));
		// No memory row is left with sync = 0 once the upload has finished.
		assertEquals(0, intOf("SELECT count(*) FROM userDb.mems WHERE sync = 0"));
		assertTrue(MemModel.instance().hasSynced());

		freshInstall();
		SessionController.instance().login("dee@example.com", "secret1", true);
		net.expect(SessionNotify.LOGIN_SUCCEED);
		assertEquals(userId, Pref.instance().userId());
		// The fresh install has not synced mems and holds no memory rows, so whatever appears
		// after the next sync came from the server.
		assertFalse(MemModel.instance().hasSynced());
		assertEquals(0, intOf("SELECT count(*) FROM userDb.mems"));

		assertEquals(SyncStatus.SYNC_FINISHED, syncAll());
		// Each word comes back at the level it was studied to.
		for (Krecord kr : words)
			assertEquals(5, intOf("SELECT level FROM userDb.mems WHERE krid = ?", kr.refid));
		assertEquals(3, intOf("SELECT count(*) FROM userDb.mems"));
		assertTrue(Database.instance().FavBooks().isFavorited(userId, TestApp.BOOK2));
		// Study time is restored to its value before the wipe.
		assertEquals(studyTime, Database.instance().MemStat().totalStudyTime(userId));
		assertTrue(MemModel.instance().hasSynced());
	}
}
