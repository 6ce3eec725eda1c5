package com.zensara.ercet;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensara.fragment.BookFragment;
import com.zensara.model.user.UserModel;
import com.zensara.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Each screen group opened from the start path (launcher → login → main) as the tab or block
 * that reaches it opens it, and showing the sample data: the book 大学英语四级核心词汇 (b01) and its
 * words. Each screen is drawn to target/screens/<name>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
	static final String BOOK = "000000000000000000000b01";
	static final String BOOK_NAME = "大学英语四级核心词汇";

	private StubServer m_server;
	private EasyroteActivity m_main;

	@Before
	public void start() throws Exception {
		m_server = StartApp.serve();
		m_main = StartApp.startAndLogin();
	}

	@After
	public void stop() {
		m_server.stop();
	}

	private static boolean shows(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void assertShows(Activity a, String name, String text) throws Exception {
		StartApp.snapshot(a, name);
		assertTrue(name + " shows " + text, shows(a.getWindow().getDecorView(), text));
	}

	private <T extends Activity> T openFromMain(Class<T> cls, Bundle extras) {
		Intent intent = new Intent(m_main, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		return StartApp.open(cls, intent);
	}

	@Test
	public void homeBlocksShowTheBooksBeingStudied() throws Exception {
		assertShows(m_main, "home", BOOK_NAME);
	}

	@Test
	public void bookshelfTabListsTheBooks() throws Exception {
		m_main.findViewById(R.id.tab_bookshelf).performClick();
		assertShows(m_main, "bookshelf", BOOK_NAME);
	}

	@Test
	public void settingsTabShowsTheUser() throws Exception {
		m_main.findViewById(R.id.tab_pref).performClick();
		assertShows(m_main, "settings", StartApp.EMAIL);
	}

	@Test
	public void bookDetailShowsTheBook() throws Exception {
		// as a row of the bookshelf opens it (BooklistFragment.showChild)
		Bundle args = new Bundle();
		args.putString("bkid", BOOK);
		Bundle extras = new Bundle();
		extras.putString("className", BookFragment.class.getName());
		extras.putBundle("args", args);
		extras.putBoolean("noTitle", true);
		extras.putString("title", BOOK_NAME);
		assertShows(openFromMain(ErFragmentActivity.class, extras), "book", BOOK_NAME);
	}

	@Test
	public void studyShowsTheFirstNewWord() throws Exception {
		// as the home screen's study block opens it (StudyBlock: learn new words of the book)
		Bundle extras = new Bundle();
		extras.putInt("option", 1);
		extras.putInt("learnCount", 30);
		extras.putInt("reviewCount", 0);
		extras.putString("bkid", BOOK);
		extras.putInt("kbiid", 0);
		assertShows(openFromMain(StudyActivity.class, extras), "study", "abandon");
	}

	@Test
	public void examEntryOffersTheCurrentBook() throws Exception {
		// the book being studied, as picking it on the bookshelf sets it
		UserModel.instance().setCurBkid(BOOK);
		assertShows(openFromMain(ExamEntryActivity.class, null), "exam_entry", BOOK_NAME);
	}

	@Test
	public void evaluationOptionsShowTheKbase() throws Exception {
		assertShows(openFromMain(EvaluateOptionActivity.class, null), "evaluate", "英语");
	}

	@Test
	public void trendShowsTheKbase() throws Exception {
		assertShows(openFromMain(TrendActivity.class, null), "trend", "英语");
	}
}
