/*
 * Tests the rules of DataSyncController's job queue through a service bound by
 * DataSyncControllerTest.bind, with a local listener that counts connections and records each
 * SyncNotify. Jobs asked for while signed in run inside a SYNC_ALL batch that reports its start
 * and end around each job's own notifies. stopSync drops queued jobs and fails the batch, and a
 * later job opens a new batch. Record fetches run outside any batch and report only after the
 * cache holds the records, while a fetch cancelled before it starts sends nothing. The last test
 * runs the digest jobs and checks what they leave in preferences, files and pack flags.
 */
package com.zensara.controller.dataSync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.zensara.controller.session.SessionController;
import com.zensara.controller.session.StandIn;
import com.zensara.database.Database;
import com.zensara.model.TestApp;
import com.zensara.model.books.PackModel;
import com.zensara.pref.Pref;
import com.zensara.util.fileutil.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StandIn net;
	private DataSyncServiceController service;
	private DataSyncController sc;
	private final List<SyncNotify> got = new ArrayList<SyncNotify>();
	/**
	 * Counts onSyncServiceConnected calls; bind adds this listener twice, and the first test
	 * expects 1.
	 */
	private int connected = 0;

	private final DataSyncServiceController.DataSyncServiceListener listener = new DataSyncServiceController.DataSyncServiceListener() {
		@Override
		public void onSyncServiceConnected() {
			connected++;
		}

		@Override
		public void onSyncNotify(SyncNotify notify) {
			got.add(notify);
		}
	};

	@Before
	public void setUp() throws Exception {
		net = new StandIn(tmp.newFolder("server"));
		service = DataSyncControllerTest.bind(listener);
		sc = service.syncController;
	}

	@After
	public void tearDown() {
		net.stop();
	}

	/**
	 * Each notify as "TYPE STATUS" from the enum names, in arrival order, so a whole run can be
	 * compared as one list.
	 */
	private List<String> events() {
		List<String> list = new ArrayList<String>();
		for (SyncNotify n : got)
			list.add(n.m_type + " " + n.m_status);
		return list;
	}

	private void waitAll() throws Exception {
		// Waits for the batch to end either way; each test then checks which way.
		TestApp.waitFor(() -> events().contains("SYNC_ALL SYNC_FINISHED") || events().contains("SYNC_ALL SYNC_FAILED"));
	}

	@Test
	public void serviceIsBoundOnceAndListenersAreToldOnce() throws Exception {
		// One connection, although the listener was registered twice.
		assertEquals(1, connected);
		// the visitor (and anyone offline) cannot sync: nothing starts, records are read offline
		assertFalse(sc.syncMems());
		// With no user signed in, the record fetch also returns false instead of starting.
		assertFalse(sc.syncKrecords(Arrays.asList(TestApp.BOOK1), new ArrayList<String>()));
		assertFalse(sc.isSyncing());

		net.signUp("eve@example.com", "secret1");
		// a listener that leaves while being told does not stop the others
		service.addListener(new DataSyncServiceController.DataSyncServiceListener() {
			@Override
			public void onSyncServiceConnected() {
			}

			@Override
			public void onSyncNotify(SyncNotify notify) {
				// Removes itself while the controller is still telling listeners; the other
				// listener must keep receiving, which the full event list below proves.
				service.removeListener(this);
			}
		});
		// The job starts at once, and isSyncing stays true until the batch has ended.
		assertTrue(sc.syncUserInfo(1));
		assertTrue(sc.isSyncing());
		waitAll();
		// Even a single job is wrapped in a SYNC_ALL start and finish.
		assertEquals(Arrays.asList("SYNC_ALL SYNC_STARTED", "SYNC_USERINFO SYNC_STARTED", "SYNC_USERINFO SYNC_FINISHED",
				"SYNC_ALL SYNC_FINISHED"), events());
		assertFalse(sc.isSyncing());
	}

	@Test
	public void stoppedBatchDropsItsQueuedJobsAndFails() throws Exception {
		net.signUp("fay@example.com", "secret1");
		sc.syncUserInfo(0);
		sc.syncMems();
		// Stopped while both jobs are queued, so neither reports anything; only the batch start
		// and its failure arrive.
		sc.stopSync();
		waitAll();
		assertEquals(Arrays.asList("SYNC_ALL SYNC_STARTED", "SYNC_ALL SYNC_FAILED"), events());
	}

	@Test
	public void aJobAskedForAfterAStopRunsInANewBatch() throws Exception {
		net.signUp("hal@example.com", "secret1");
		sc.syncUserInfo(1);
		sc.stopSync();
		assertTrue(sc.syncMems());
		// The prefix matches both SYNC_FINISHED and SYNC_FAILED, so the wait ends however the
		// second batch ends; the list check below tells which.
		TestApp.waitFor(() -> !sc.isSyncing() && events().size() >= 2 && events().get(events().size() - 1).startsWith("SYNC_ALL SYNC_F"));
		// The mems job is followed by a SYNC_MEMS_NOTE job in the same batch.
		assertEquals(Arrays.asList("SYNC_ALL SYNC_STARTED", "SYNC_ALL SYNC_FAILED", "SYNC_ALL SYNC_STARTED",
				"SYNC_MEMS SYNC_STARTED", "SYNC_MEMS SYNC_FINISHED", "SYNC_MEMS_NOTE SYNC_STARTED", "SYNC_MEMS_NOTE SYNC_FINISHED",
				"SYNC_ALL SYNC_FINISHED"), events());
	}

	@Test
	public void recordsAreInTheCacheWhenTheFetchFinishes() throws Exception {
		net.signUp("gus@example.com", "secret1");
		// An array so the anonymous listener can store what it reads.
		final String[] cached = { null };
		service.addListener(new DataSyncServiceController.DataSyncServiceListener() {
			@Override
			public void onSyncServiceConnected() {
			}

			@Override
			public void onSyncNotify(SyncNotify notify) {
				// Reads the cache inside the finish notify itself, which proves the rows are
				// written before listeners are told.
				if (notify.m_type == SyncType.SYNC_KRECORDS && notify.m_status == SyncStatus.SYNC_FINISHED) {
					Cursor c = Database.instance().cacheDb().rawQuery("SELECT count(*), min(bkid) FROM krecords", null);
					c.moveToFirst();
					cached[0] = c.getInt(0) + " " + c.getString(1);
					c.close();
				}
			}
		});
		assertTrue(sc.syncKrecords(Arrays.asList(TestApp.BOOK1), new ArrayList<String>()));
		TestApp.waitFor(() -> events().contains("SYNC_KRECORDS SYNC_FINISHED"));
		assertFalse("a record fetch is no batch", events().contains("SYNC_ALL SYNC_STARTED"));
		// Needs a non-zero count and BOOK1 as the smallest bkid in the cache.
		assertTrue(cached[0], cached[0].endsWith(" " + TestApp.BOOK1) && !cached[0].startsWith("0 "));

		// a cancelled fetch that had not started says nothing
		got.clear();
		// A cancel with no fetch queued sends nothing either.
		sc.cancelSyncKreocrds();
		// A fetch by record id with no book list, cancelled at once, before it can start.
		assertTrue(sc.syncKrecords(new ArrayList<String>(), Arrays.asList("000000000000000000000000")));
		sc.cancelSyncKreocrds();
		// Leaves time for a late notify from the cancelled fetch before checking that none came.
		Thread.sleep(300);
		TestApp.waitFor(() -> true);
		assertEquals(Collections.emptyList(), events());
	}

	@Test
	public void digestJobsInstallTheBooksDbMarkChangedPacksAndSaveMd5smd5() throws Exception {
		net.signUp("hal@example.com", "secret1");
		Pref pref = Pref.instance();
		List<Integer> pkids = PackModel.instance().getInstalledPkids();
		int pkid = pkids.get(0);
		// Gives the first installed pack a .md5 file; that pack must end up flagged
		// SYNC_PACK_NEED_UPDATE, while the second pack, which has no such file, stays
		// SYNC_PACK_DOWNLOADED.
		SessionController.writeFile(pref.md5DirForWrite() + "pack_" + pkid + ".md5", "0123".getBytes("UTF-8"));

		sc.syncBaseData();
		sc.syncAppMd5s();
		sc.syncBook();
		sc.syncApps();
		sc.syncPackMd5s(pkids);
		waitAll();
		assertTrue(events().toString(), events().contains("SYNC_ALL SYNC_FINISHED"));
		String md5smd5 = pref.getString("md5smd5", "");
		// 32 characters, the length of a hex MD5 digest.
		assertEquals(32, md5smd5.length());
		// what SyncDialog compares to skip these jobs next time
		assertEquals(md5smd5, FileUtil.getContentOfFile(String.format("%s/md5sv%s.md5", pref.md5DirForWrite(), pref.getDataVersion())));
		// The book job installs a new books database and writes its digest to books.md5.
		assertTrue(Database.instance().hasNewDb());
		assertEquals(32, FileUtil.getContentOfFile(pref.md5DirForWrite() + "books.md5").length());
		assertEquals(PackModel.SYNC_PACK_NEED_UPDATE, PackModel.instance().getPackById(pkid).syncFlag);
		assertEquals("no .md5: current", PackModel.SYNC_PACK_DOWNLOADED, PackModel.instance().getPackById(pkids.get(1)).syncFlag);
	}
}
