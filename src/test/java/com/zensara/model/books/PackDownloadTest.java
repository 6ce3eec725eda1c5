/*
 * Runs a real pack download against StubServer on a local port, with Pref's server domain pointed
 * at it. It checks that pack 2 ends up installed, or ends up failed when the server lacks it. Each
 * test deletes pack_2.rdb first so pack 2 needs a download. It then polls syncFlag through
 * TestApp.waitFor, which idles the main looper so that results posted back by background work are
 * delivered.
 */
package com.zensara.model.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zensara.database.books.Pack;
import com.zensara.model.TestApp;
import com.zensara.model.krecord.KrecordModel;
import com.zensara.pref.Pref;
import com.zensara.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackDownloadTest {
	private StubServer mServer = new StubServer();

	@Before
	public void setUp() throws Exception {
		TestApp.start();
		// The server is started on port 0, returns the port it actually listens on, and keeps its
		// state in a new temporary directory.
		int port = mServer.start(0, Files.createTempDirectory("stubserver").toFile());
		Pref.instance().setServerDomain("http://127.0.0.1:" + port + "/");
	}

	@After
	public void tearDown() {
		// Stopping the server after each test lets the next setUp start a new one.
		mServer.stop();
	}

	@Test
	public void aMissingPackIsDownloadedAndInstalled() throws Exception {
		assertTrue(new File(Pref.instance().krecordsDatabaseDir(), "pack_2.rdb").delete());
		final PackModel pm = PackModel.instance();
		pm.initPackModel();
		final List<Object> got = new ArrayList<Object>();
		pm.addObserver((o, data) -> got.add(data));

		assertTrue(pm.startDownload(2));
		final Pack pack = pm.getPackById(2);
		// Waits until the pack leaves DOWNLOADING; waitFor throws after 10 seconds.
		TestApp.waitFor(() -> pack.syncFlag != PackModel.SYNC_PACK_DOWNLOADING);

		assertEquals(PackModel.SYNC_PACK_DOWNLOADED, pack.syncFlag);
		assertTrue(pm.existPack(pack));
		// A successful download ends with a notification carrying Integer 0, whereas cancelling a
		// download notifies with the pkid.
		assertEquals(Integer.valueOf(0), got.get(got.size() - 1));
		assertTrue(BookModel.instance().krecordExist(TestApp.BOOK2));
		// The installed pack gives BOOK2 25 krecord ids.
		assertEquals(25, KrecordModel.instance().getBookKrecords(TestApp.BOOK2, 0, 0, 0, true).ids.size());
	}

	@Test
	public void aPackTheServerDoesNotHaveFails() throws Exception {
		assertTrue(new File(Pref.instance().krecordsDatabaseDir(), "pack_2.rdb").delete());
		// Adding a path segment to the domain points every request at URLs the stub server has no
		// pack for.
		Pref.instance().setServerDomain(Pref.instance().serverDomain() + "nothing/");
		PackModel pm = PackModel.instance();
		pm.initPackModel();
		assertTrue(pm.startDownload(2));
		final Pack pack = pm.getPackById(2);
		TestApp.waitFor(() -> pack.syncFlag != PackModel.SYNC_PACK_DOWNLOADING);
		assertEquals(PackModel.SYNC_PACK_DOWNLOAD_FAILED, pack.syncFlag);
		// A failed pack still counts as needing a download, so the user can try it again.
		assertTrue(pm.needDownload(pack));
	}
}
