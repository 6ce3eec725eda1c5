/*
 * Drives the ReaderView fragment the way a host does, inside a Robolectric FragmentActivity.
 * openHtml is called before the fragment has a view and must still succeed. The fragment is then
 * committed into the content container and the main looper is run so the deferred open completes.
 * The view is drawn, a touch down and up is dispatched over a word, and the selected word is read
 * back. The second test shows that switching the page mode and jumping to a page with no book open
 * return quietly.
 */
package com.zensara.easyread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.zensara.easyread.core.frame.TextFrame;
import com.zensara.easyread.reader.controller.PageRender;
import com.zensara.easyread.reader.controller.ReaderController;
import com.zensara.easyread.reader.model.page.Page;
import com.zensara.easyread.reader.theme.DefaultReaderTheme;
import com.zensara.easyread.reader.view.ReaderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The reader fragment as a host uses it: open an HTML text once laid out, then tap a word. */
@RunWith(RobolectricTestRunner.class)
public class ReaderViewTest {

	@Test
	public void htmlTextOpensAfterLayoutAndTapSelectsWord() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ReaderView reader = new ReaderView();
		reader.setTheme(new DefaultReaderTheme(1));
		// Without this setting, the single tap below would not be expected to select a word.
		reader.setSelectWordBySingleTap(true);
		// asked before the fragment has a view: done once it is laid out
		assertTrue(reader.openHtml("<html><head><style>p{color:#333333}</style></head><body><center>"
				+ "<div id=\"wrapper\" margin:0 auto;\"><h1>Lesson</h1><p>The quick <krecord>brown</krecord> fox.</p>"
				+ "</div></center></body></html>"));
		// commitNow attaches the fragment at once, so it gets a view within this call.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, reader).commitNow();
		// Runs the tasks waiting on the main looper, including the open that was asked for before
		// the view existed.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(reader.isOpened());
		// The short lesson text fits on one page.
		assertEquals(1, reader.pageCount());
		View root = reader.getView();
		// The draw must happen before hit-testing, and uses a bitmap the size of the laid-out root
		// view.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));

		// The controller is found through the fragment's id.
		PageRender render = ReaderController.getInstance(reader.id()).currentRenders().get(0);
		Page page = render.page();
		// The page's last item is taken as the paragraph "The quick brown fox.", which comes after
		// the heading.
		TextFrame frame = page.item(page.itemCount() - 1).textFrame();
		// Word 2 on that line is "brown" (The 0, quick 1, brown 2); one pixel past its left edge
		// lands inside it.
		int x = frame.drawOrign().x + frame.getLine(0).wordX(2) + 1;
		int y = frame.drawOrign().y + frame.getLine(0).height() / 2;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make a single tap.
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

		assertEquals("brown", reader.selectedTextInfo().word());
	}

	@Test
	public void modeChangeAndPageJumpBeforeAnyBookDoNotCrash() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ReaderView reader = new ReaderView();
		reader.setTheme(new DefaultReaderTheme(1));
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, reader).commitNow();
		shadowOf(Looper.getMainLooper()).idle();

		reader.setDoublePageMode(!reader.doublePageMode());
		// With no book open, a page jump fails and the reader stays closed.
		assertFalse(reader.toPage(1));
		assertFalse(reader.isOpened());
	}
}
