/*
 * Checks BookModel and PackModel against the bundled data that TestApp.start installs. The tests
 * cover the current book and its pack, how pack lists and counts change when a pack file is
 * deleted from the krecords directory and initPackModel runs again, and how queueing and
 * cancelling a download moves a pack's syncFlag and notifies observers. setUp gives each test new
 * model singletons and new files, so a file deleted in one test is back for the next.
 */
package com.zensara.model.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zensara.database.books.Book;
import com.zensara.database.books.Pack;
import com.zensara.model.TestApp;
import com.zensara.model.user.UserModel;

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
public class BookAndPackModelTest {
	@Before
	public void setUp() throws Exception {
		TestApp.start();
	}

	@Test
	public void currentBookAndItsPackLoad() {
		// currentBook is expected to follow the book id set here, so this call has to come first.
		UserModel.instance().setCurBkid(TestApp.BOOK1);
		Book book = BookModel.instance().currentBook();
		assertEquals(TestApp.BOOK1, book.bkid);
		assertEquals(30, book.itemCount);

		PackModel pm = PackModel.instance();
		// Each test calls initPackModel before querying packs, and calls it again after deleting a
		// file, because the installed state is what it reads.
		pm.initPackModel();
		Pack pack = pm.packByBook(book);
		assertEquals(book.pkid, pack.pkid);
		assertTrue(pm.existPack(pack));
		assertEquals(PackModel.SYNC_PACK_DOWNLOADED, pack.syncFlag);
		assertTrue(BookModel.instance().krecordExist(TestApp.BOOK1));
		assertEquals(pack.name, BookModel.instance().packNames(TestApp.BOOK1, true).get(0));
		// The description is expected to contain the bundled pack's Chinese title.
		assertTrue(pm.descOfPack(pack).contains("大学英语四级核心词汇"));
	}

	@Test
	public void packListsFollowWhichPackFilesAreInstalled() {
		PackModel pm = PackModel.instance();
		pm.initPackModel();
		// pack 4 is only on the server: every other pack is installed at first start
		int all = pm.getCountByFilter(PackModel.FILTER_ALL);
		// All packs but pack 4 have their file, so the installed count is one less than the count
		// under FILTER_ALL.
		assertEquals(all - 1, pm.installedCount());
		assertEquals(4, pm.getPackBySyncFlag(0, PackModel.FILTER_IN_CLOUD).pkid);
		assertEquals(all - 1, pm.getInstalledPkids().size());

		Pack pack = pm.getPackById(2);
		// Pack files are named pack_<pkid>.rdb in krecordsDatabaseDir; deleting the file for pkid
		// 2 and rerunning initPackModel makes pack 2 count as needing a download.
		File file = new File(com.zensara.pref.Pref.instance().krecordsDatabaseDir(), "pack_2.rdb");
		assertTrue(file.delete());
		pm.initPackModel();
		pack = pm.getPackById(2);
		assertEquals(PackModel.SYNC_PACK_NEED_DOWNLOAD, pack.syncFlag);
		assertTrue(pm.needDownload(pack));
		// The two uninstalled packs are now pack 4 and pack 2.
		assertEquals(2, pm.unInstalledCount());
		// In the cloud list pack 2 is at index 0, ahead of pack 4, and index 2 is past the end of
		// that two-pack list, so it gives null.
		assertEquals(2, pm.getPackBySyncFlag(0, PackModel.FILTER_IN_CLOUD).pkid);
		assertFalse(pm.getInstalledPkids().contains(2));
		assertNull(pm.getPackBySyncFlag(2, PackModel.FILTER_IN_CLOUD));
		// BOOK2 belongs to pack 2, so its krecords no longer exist.
		assertFalse(BookModel.instance().krecordExist(TestApp.BOOK2));
	}

	@Test
	public void cancellingAQueuedDownloadRestoresTheStateAndNotifiesThePkid() {
		PackModel pm = PackModel.instance();
		pm.initPackModel();
		assertTrue(new File(com.zensara.pref.Pref.instance().krecordsDatabaseDir(), "pack_2.rdb").delete());
		pm.initPackModel();
		final List<Object> got = new ArrayList<Object>();
		pm.addObserver(new Observer() {
			@Override
			public void update(Observable o, Object data) {
				got.add(data);
			}
		});
		// An unknown pkid is refused with false rather than queued.
		assertFalse(pm.startDownload(99));			// no such pack
		assertTrue(pm.startDownload(2));
		Pack pack = pm.getPackById(2);
		assertTrue(pm.isPackDownloading(pack));
		assertTrue(BookModel.instance().downloading(TestApp.BOOK2));
		// cancelDownload runs straight after startDownload, and the main looper is never idled, so
		// the test sees the state set when the download was queued.
		pm.cancelDownload(2);
		assertEquals(PackModel.SYNC_PACK_NEED_DOWNLOAD, pack.syncFlag);
		// Observers receive the pkid as an Integer, both at the first notification and at the
		// last.
		assertEquals(Integer.valueOf(2), got.get(0));
		assertEquals(Integer.valueOf(2), got.get(got.size() - 1));
	}
}
