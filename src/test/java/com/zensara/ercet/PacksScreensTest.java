package com.zensara.ercet;

import static com.zensara.ercet.ScreensTest.find;
import static com.zensara.ercet.ScreensTest.frames;
import static com.zensara.ercet.ScreensTest.tap;
import static com.zensara.ercet.ScreensTest.tapOpens;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zensara.model.Study;
import com.zensara.model.TestApp;
import com.zensara.pref.Pref;
import com.zensara.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The packs and achievement screens and the home blocks' titles, used as a user uses them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PacksScreensTest {
	private static final String PACK2 = "日常英语口语常用词";

	private StubServer m_server;
	private EasyroteActivity m_main;

	@After
	public void stop() {
		m_server.stop();
	}

	/** The home pager's block with the title, on the page (tapped in its dot strip). */
	private View block(int title, int page) {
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
		for (int i = 0; i < 50 && detail.findViewById(R.id.download_pack).isShown(); i++) {
			Thread.sleep(200);
			frames(detail);
		}
		StartApp.snapshot(detail, "pack_downloaded");
		detail.finish();
		frames(packs);
		StartApp.snapshot(packs, "packs_after");
		assertNotNull(find(row, "占用"));
	}

	@Test
	public void achievementsShowTheCountsPerRank() throws Exception {
		m_server = StartApp.serve();
		m_main = StartApp.startAndLogin();
		Study.words(TestApp.BOOK1, 3, 1); // learning
		AchievKbaseActivity achiev = tapOpens(m_main, block(R.string.block_achiev, 2), AchievKbaseActivity.class);
		for (int i = 0; i < 10; i++) {
			Thread.sleep(200);
			frames(achiev);
		}
		StartApp.snapshot(achiev, "achiev");
		View learning = (View) find(achiev.findViewById(R.id.curbookstatistic), "学习中").getParent();
		assertNotNull(find(learning, "3"));
	}
}
