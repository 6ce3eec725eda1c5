package com.zensara.ercet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zensara.easyread.TestBooks;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.pref.Pref;
import com.zensara.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;

/**
 * Each screen group opened from the start path (launcher → login → main) by tapping what a user
 * taps: a tab, a dot of the home pager's strip, a home block (after its press animation), a list
 * row; and showing the sample data: the book 大学英语四级核心词汇 (b01), its words, the dictionary.
 * Each screen is drawn to target/screens/<name>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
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

	/** The first shown text view under v whose text contains the text; null when there is none. */
	static TextView find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static <T extends Activity> T assertShows(T a, String name, String text) throws Exception {
		StartApp.snapshot(a, name);
		assertNotNull(name + " shows " + text, find(a.getWindow().getDecorView(), text));
		return a;
	}

	/**
	 * A finger's tap on the middle of the view, given to its window (the screen's, or a popup's)
	 * after scrolling the view into sight; then 1 s of frames.
	 */
	static void tap(Activity a, View v) {
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		frames(a);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		frames(a);
	}

	private void tap(View v) {
		tap(m_main, v);
	}

	/**
	 * 1 s of the main thread, the screen drawn each frame as a display draws it (a pager scrolls
	 * as it is drawn).
	 */
	static void frames(Activity a) {
		View root = a.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
			root.draw(canvas);
		}
	}

	/** Taps the view and opens the screen it starts. */
	static <T extends Activity> T tapOpens(Activity a, View v, Class<T> cls) throws Exception {
		tap(a, v);
		Intent next = StartApp.nextStarted(a);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return StartApp.open(cls, next);
	}

	private <T extends Activity> T tapOpens(View v, Class<T> cls) throws Exception {
		return tapOpens(m_main, v, cls);
	}

	/** Shows the home pager's page by tapping its dot in the strip above the pages. */
	private void page(int index) {
		tap(m_main.findViewById(R.id.strip).findViewWithTag(index));
	}

	@Test
	public void homeBlocksShowTheBooksBeingStudied() throws Exception {
		assertShows(m_main, "home", BOOK_NAME);
	}

	@Test
	public void bookshelfRowOpensTheBook() throws Exception {
		tap(m_main.findViewById(R.id.tab_bookshelf));
		assertShows(m_main, "bookshelf", BOOK_NAME);
		// back on the shelf after another tab, each of its book lists listens to the kbases once
		tap(m_main.findViewById(R.id.tab_home));
		tap(m_main.findViewById(R.id.tab_bookshelf));
		List<?> listeners = (List<?>) LearningScreensTest.field(KbaseModel.instance(), "mListeners");
		assertEquals(new HashSet<Object>(listeners).size(), listeners.size());
		assertShows(tapOpens(find(m_main.findViewById(R.id.lv_booklist), BOOK_NAME), ErFragmentActivity.class), "book", BOOK_NAME);
	}

	@Test
	public void settingsTabShowsTheUser() throws Exception {
		tap(m_main.findViewById(R.id.tab_pref));
		assertShows(m_main, "settings", StartApp.EMAIL);
		// 显示模式 to 夜间: the page turns dark and its texts light
		TextView mode = find(m_main.findViewById(R.id.subapp_container), "显示模式");
		tap(((View) mode.getParent().getParent()).findViewById(R.id.value_switch));
		StartApp.snapshot(m_main, "settings_night");
		View page = (View) m_main.findViewById(R.id.item_title).getParent().getParent();
		assertTrue(Color.luminance(((ColorDrawable) page.getBackground()).getColor()) < 0.2f);
		assertTrue(Color.luminance(mode.getCurrentTextColor()) > 0.7f);
	}

	@Test
	public void usersPageOffersNoDeleteForTheLoggedInUser() throws Exception {
		tap(m_main.findViewById(R.id.tab_pref));
		TextView manage = find(m_main.findViewById(R.id.subapp_container), m_main.getString(R.string.pref_manage_users));
		ErFragmentActivity users = assertShows(tapOpens(manage, ErFragmentActivity.class), "users", StartApp.EMAIL);
		// the logged-in user's row is its email alone: it has no 删除
		View row = (View) find(users.findViewById(R.id.listview), StartApp.EMAIL).getParent().getParent();
		assertNull(find(row, "删除"));
	}

	@Test
	public void studyBlockStartsTheFirstNewWord() throws Exception {
		// the small block of the book being studied starts learning its new words
		assertShows(tapOpens(m_main.findViewById(R.id.block_book1), StudyActivity.class), "study", "abandon");
	}

	@Test
	public void trendBlockShowsTheKbase() throws Exception {
		assertShows(tapOpens(m_main.findViewById(R.id.block_trend), TrendActivity.class), "trend", "英语");
	}

	@Test
	public void blocksPageOpensExamAndEvaluation() throws Exception {
		page(2);
		View exam = find(m_main.findViewById(R.id.pager), m_main.getString(R.string.block_exam));
		ExamEntryActivity examEntry = tapOpens(exam, ExamEntryActivity.class);
		// a new user has no current book: 选书 picks one on the bookshelf
		BookshelfActivity shelf = tapOpens(examEntry, examEntry.findViewById(R.id.selectbook_exam_btn), BookshelfActivity.class);
		assertShows(shelf, "pick", BOOK_NAME);
		tap(shelf, find(shelf.getWindow().getDecorView(), BOOK_NAME));
		frames(examEntry);
		assertShows(examEntry, "exam_entry", BOOK_NAME);
		View evaluate = find(m_main.findViewById(R.id.pager), m_main.getString(R.string.block_evaluate));
		assertShows(tapOpens(evaluate, EvaluateOptionActivity.class), "evaluate", "英语");
	}

	@Test
	public void dictLooksUpAWord() throws Exception {
		// page 0 of the home pager (the search tab is hidden while the easyread feature is on)
		page(0);
		EditText term = (EditText) m_main.findViewById(R.id.etword);
		tap(term);
		// the keyboard commits the text; the first edit opens the candidates of "aban" only
		term.getText().append("aban");
		frames(m_main);
		ListView candidates = (ListView) m_main.findViewById(R.id.candidates);
		assertEquals(1, candidates.getCount());
		assertShows(m_main, "dict_candidates", "abandon");
		tap(candidates.getChildAt(0));
		assertShows(m_main, "dict", "放弃");
		// a second word; then 历史 lists both looked-up words
		tap(m_main.findViewById(R.id.vClearTerm));
		term.getText().append("abil");
		frames(m_main);
		tap(candidates.getChildAt(0));
		assertShows(m_main, "dict_word2", "能力");
		tap(m_main.findViewById(R.id.vCmdHistory));
		assertShows(m_main, "dict_history", "abandon");
		assertNotNull(find(m_main.findViewById(R.id.history), "ability"));
	}

	/**
	 * Android's own TabHost and TabSpec, which FragmentTabHost builds on: Robolectric's stand-ins
	 * keep tabs in a list, keep no indicator and look for the TabWidget only in the activity's window.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Test
	@Config(shadows = { RealTabHost.class, RealTabSpec.class })
	public void ereadTabListsTheEbooksFolder() throws Exception {
		// the list shows the EPUB files of the books folder on the card (Pref.getCommonEbooksDir),
		// empty until a user copies or downloads one there; none is bundled
		TestBooks.makeEpub(new File(Pref.instance().getCommonEbooksDir()));
		tap(m_main.findViewById(R.id.tab_eread));
		assertShows(m_main, "eread", "Two Rivers");
		ErFragmentActivity reader = tapOpens(find(m_main.findViewById(R.id.vBookList), "Two Rivers"), ErFragmentActivity.class);
		// a tap on the top margin shows the toolbar and the page number; a swipe turns the page
		touch(reader, 100, 5, 100);
		assertShows(reader, "ebook", "1/");
		touch(reader, 300, 300, 20);
		touch(reader, 100, 5, 100);
		assertShows(reader, "ebook_page2", "2/");
	}

	/** A finger from (x, y) to (toX, y) in 0.2 s; then 1 s of frames. */
	static void touch(Activity a, float x, float y, float toX) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 4, y, 0));
		}
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, y, 0));
		frames(a);
	}
}
