/*
 * Drives the pack, exam-pick, achievement and restart screens in Robolectric, each test starting
 * its own stub server, which stop() shuts down after it. Most tests start the app and log in, open
 * a home-pager block by its page's dot, then tap views and poll, sleeping and drawing frames,
 * until a download or load shows on screen. The checks read shown text, files on disk, the sources
 * the shadow media player was asked to play, and the intents the screens started.
 */
package com.zensara.ercet;

import static com.zensara.ercet.ScreensTest.find;
import static com.zensara.ercet.ScreensTest.frames;
import static com.zensara.ercet.ScreensTest.tap;
import static com.zensara.ercet.ScreensTest.tapOpens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.zensara.model.Study;
import com.zensara.model.TestApp;
import com.zensara.model.books.BookModel;
import com.zensara.pref.Pref;
import com.zensara.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The packs and achievement screens and the home blocks' titles, used as a user uses them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PacksScreensTest {
	/**
	 * Found by its text in the packs list and in the bookshelf list.
	 */
	private static final String PACK2 = "日常英语口语常用词";

	private StubServer m_server;
	private EasyroteActivity m_main;

	@After
	public void stop() {
		m_server.stop();
	}

	/** The home pager's block with the title, on the page (tapped in its dot strip). */
	private View block(int title, int page) {
		// The dot strip's views carry their page number as tag; the block is then found in the
		// pager by its title text.
		tap(m_main, m_main.findViewById(R.id.strip).findViewWithTag(page));
		return find(m_main.findViewById(R.id.pager), m_main.getString(title));
	}

	@Test
	public void aPackIsDownloadedFromItsDetail() throws Exception {
		m_server = StartApp.serve();
		LoginActivity login = StartApp.start();
		// the second pack's file is gone (as on a device that never had it)
		assertTrue(new File(Pref.instance().krecordsDatabaseDir(), "pack_2.rdb").delete());
		m_main = StartApp.login(login, StartApp.EMAIL, StartApp.PASSWORD);
		ErFragmentActivity packs = tapOpens(m_main, block(R.string.block_packs, 3), ErFragmentActivity.class);
		View row = (View) find(packs.getWindow().getDecorView(), PACK2).getParent();
		StartApp.snapshot(packs, "packs");
		// not installed: the row shows its download size
		assertNotNull(find(row, "大小"));
		PackDetailActivity detail = tapOpens(packs, row, PackDetailActivity.class);
		StartApp.snapshot(detail, "pack_detail");
		tap(detail, detail.findViewById(R.id.download_pack));
		// Up to 50 rounds of 200 ms (about 10 s), drawing frames each time, until the download
		// button is no longer shown.
		for (int i = 0; i < 50 && detail.findViewById(R.id.download_pack).isShown(); i++) {
			Thread.sleep(200);
			frames(detail);
		}
		StartApp.snapshot(detail, "pack_downloaded");
		// its voices (their size shown) download from the detail too
		assertNotNull(find(detail.findViewById(R.id.pack_voice), "73.42KB"));
		tap(detail, detail.findViewById(R.id.download_voice));
		for (int i = 0; i < 50 && detail.findViewById(R.id.download_voice).isShown(); i++) {
			Thread.sleep(200);
			frames(detail);
		}
		StartApp.snapshot(detail, "pack_voices");
		detail.finish();
		frames(packs);
		StartApp.snapshot(packs, "packs_after");
		// The row view kept from before the detail opened now shows the space used (占用) where it
		// showed the download size (大小).
		assertNotNull(find(row, "占用"));

		// a word of the pack: its speaker (beside the phonetic) plays the word's clip from the voice pack
		List<DataSource> played = new ArrayList<DataSource>();
		// Records every source the shadow player is given and makes each one a 700 ms clip, so
		// playback can be checked.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(700, 10);
		});
		tap(m_main, m_main.findViewById(R.id.tab_bookshelf));
		ErFragmentActivity book = tapOpens(m_main, find(m_main.findViewById(R.id.lv_booklist), PACK2), ErFragmentActivity.class);
		tap(book, find(book.getWindow().getDecorView(), "词条"));
		for (int i = 0; i < 30 && find(book.findViewById(R.id.krecord_list), "appointment") == null; i++) {
			Thread.sleep(200);
			frames(book);
		}
		ErFragmentActivity word = tapOpens(book, find(book.findViewById(R.id.krecord_list), "appointment"), ErFragmentActivity.class);
		frames(word);
		StartApp.snapshot(word, "word_voice");
		// Emptied here so that played.get(0) is the speaker's clip and not anything played
		// earlier.
		played.clear();
		// The speaker is the second child of the phonetic text's parent.
		tap(word, ((ViewGroup) find(word.getWindow().getDecorView(), "əˈpɔɪntmənt").getParent()).getChildAt(1));
		assertEquals(DataSource.toDataSource(Pref.instance().getCommonStaticCacheDir()
				+ "/books/voices/1/5f0000000000000000b20001.mp3"), played.get(0));
	}

	@Test
	public void examPickOfABookOnTheServerDownloadsIt() throws Exception {
		m_server = StartApp.serve();
		m_main = StartApp.startAndLogin();
		ExamEntryActivity entry = tapOpens(m_main, block(R.string.block_exam, 2), ExamEntryActivity.class);
		BookshelfActivity shelf = tapOpens(entry, entry.findViewById(R.id.selectbook_exam_btn), BookshelfActivity.class);
		// 古诗两首's pack is only on the server: picking it opens the download screen
		tap(shelf, find(shelf.getWindow().getDecorView(), "古诗两首"));
		// The download screen is taken from what the exam entry started, not from the shelf.
		Intent next = StartApp.nextStarted(entry);
		assertEquals(BookDownloadActivity.class.getName(), next.getComponent().getClassName());
		BookDownloadActivity download = StartApp.open(BookDownloadActivity.class, next);
		StartApp.snapshot(download, "book_download");
		tap(download, download.findViewById(R.id.btn_download_book));
		// The download screen finishes itself once installed; this waits up to about 10 s for
		// that.
		for (int i = 0; i < 50 && !download.isFinishing(); i++) {
			Thread.sleep(200);
			frames(download);
		}
		// installed, it goes back to the exam
		assertTrue(download.isFinishing());
		assertTrue(BookModel.instance().krecordExist("000000000000000000000b04"));
	}

	@Test
	public void achievementsShowTheCountsPerRank() throws Exception {
		m_server = StartApp.serve();
		m_main = StartApp.startAndLogin();
		// The 3 words set here are the count the 学习中 row must show below.
		Study.words(TestApp.BOOK1, 3, 1); // learning
		AchievKbaseActivity achiev = tapOpens(m_main, block(R.string.block_achiev, 2), AchievKbaseActivity.class);
		// A fixed 2 s of polling with no exit condition, giving the statistics time to load.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(200);
			frames(achiev);
		}
		StartApp.snapshot(achiev, "achiev");
		View learning = (View) find(achiev.findViewById(R.id.curbookstatistic), "学习中").getParent();
		assertNotNull(find(learning, "3"));
	}

	@Test
	public void screensReopenedAfterTheAppsProcessEndedStartItAgain() throws Exception {
		m_server = StartApp.serve();
		// a new process: the settings were never read
		java.lang.reflect.Field pref = Pref.class.getDeclaredField("g_pref");
		pref.setAccessible(true);
		Object kept = pref.get(null);
		pref.set(null, null);
		try {
			for (Class<? extends Activity> screen : List.of(PacksActivity.class, ExamEntryActivity.class, LogActivity.class, SyncActivity.class)) {
				// Each screen is only created and destroyed; with no settings read, its creation
				// must start EntryActivity, which the next line checks.
				Activity a = Robolectric.buildActivity(screen).create().destroy().get();
				assertEquals(EntryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
			}
		} finally {
			pref.set(null, kept);
		}
	}
}
