package com.zensara.ercet;

import static com.zensara.ercet.ScreensTest.find;
import static com.zensara.ercet.ScreensTest.frames;
import static com.zensara.ercet.ScreensTest.tap;
import static com.zensara.ercet.ScreensTest.tapOpens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensara.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The learning screens used from the start path as a user uses them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LearningScreensTest {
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

	static void dump(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		String s = indent + v.getClass().getSimpleName() + ((v.getId() >>> 24) == 0x7f ? " " + v.getResources().getResourceEntryName(v.getId()) : "");
		if (v instanceof TextView) s += " '" + ((TextView) v).getText() + "'";
		System.out.println(s);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + " ");
	}

	/** The home pager's block with the title, on page 2 (tapped in its dot strip). */
	private View block(int title) {
		tap(m_main, m_main.findViewById(R.id.strip).findViewWithTag(2));
		return find(m_main.findViewById(R.id.pager), m_main.getString(title));
	}

	/** Taps the first choice of each question until a notice shows; returns it. */
	private static Dialog answerAll(Activity a) throws Exception {
		while (!(ShadowDialog.getLatestDialog() instanceof AlertDialog) || !ShadowDialog.getLatestDialog().isShowing()) {
			tap(a, find(a.getWindow().getDecorView(), "A."));
			Thread.sleep(1000);
			frames(a);
		}
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void examIsHandedInAndListed() throws Exception {
		ExamEntryActivity entry = tapOpens(m_main, block(R.string.block_exam), ExamEntryActivity.class);
		BookshelfActivity shelf = tapOpens(entry, entry.findViewById(R.id.selectbook_exam_btn), BookshelfActivity.class);
		tap(shelf, find(shelf.getWindow().getDecorView(), ScreensTest.BOOK_NAME));
		frames(entry);
		// a new user has learnt no word yet: the exam takes all of the book's words
		tap(entry, entry.findViewById(R.id.opt_all));
		ExamActivity exam = tapOpens(entry, entry.findViewById(R.id.cmd_start), ExamActivity.class);
		for (int i = 0; i < 20 && ((TextView) exam.findViewById(R.id.examCurIndexView)).length() == 0; i++) {
			Thread.sleep(200);
			frames(exam);
		}
		// after the last question 确定 hands in
		answerAll(exam).findViewById(R.id.msgbox_btn_ok).performClick();
		frames(exam);
		Dialog score = ShadowDialog.getLatestDialog();
		StartApp.snapshot(exam, "exam_score");
		assertEquals("未答: 0", ((TextView) score.findViewById(R.id.skipView)).getText().toString());
		score.findViewById(R.id.endBtn).performClick();
		assertTrue(exam.isFinishing());
		entry = tapOpens(m_main, block(R.string.block_exam), ExamEntryActivity.class);
		ExamEvaluateHistoryActivity history = tapOpens(entry, entry.findViewById(R.id.cmd_history), ExamEvaluateHistoryActivity.class);
		StartApp.snapshot(history, "exam_history");
		assertEquals("最近 1 次考试", field(history, "mXTitle"));
	}

	@Test
	public void evaluationShowsTheEstimate() throws Exception {
		EvaluateOptionActivity option = tapOpens(m_main, block(R.string.block_evaluate), EvaluateOptionActivity.class);
		tap(option, option.findViewById(R.id.opt_10_items));
		EvaluateActivity evaluate = tapOpens(option, option.findViewById(R.id.startEvaluateBtn), EvaluateActivity.class);
		for (int i = 0; i < 20 && ((TextView) evaluate.findViewById(R.id.evaluateCurIndexView)).length() == 0; i++) {
			Thread.sleep(200);
			frames(evaluate);
		}
		Dialog score = answerAll(evaluate);
		StartApp.snapshot(evaluate, "evaluate_score");
		String estimate = ((TextView) score.findViewById(R.id.scoresView)).getText().toString();
		assertEquals("估计词汇量：" + estimate, ((TextView) evaluate.findViewById(R.id.evaluateScoresView)).getText().toString());
	}

	/** The screen's field of the name: what it shows drawn by the chart (no text view). */
	private static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void studyRoundSavesLevels() throws Exception {
		dump(m_main.findViewById(R.id.block_review), "");
		StudyActivity study = tapOpens(m_main, m_main.findViewById(R.id.block_book1), StudyActivity.class);
		for (int i = 0; i < 4; i++) {
			tap(study, study.findViewById(R.id.vbtnPass));
			Thread.sleep(300);
			frames(study);
			for (String f : new String[] {"mOpDisable","mShowAnswer","mWaitManualNext","mLearnFinished","mLastClickTime"}) { java.lang.reflect.Field fl = StudyActivity.class.getDeclaredField(f); fl.setAccessible(true); System.out.print(f + "=" + fl.get(study) + " "); }
			System.out.println(((TextView) study.findViewById(R.id.learnProgress)).getText() + " " + ((TextView) study.findViewById(R.id.questionPanel)).getText());
			StartApp.snapshot(study, "study" + i);
		}
		tap(study, study.findViewById(R.id.finishLearn));
		System.out.println(org.robolectric.shadows.ShadowDialog.getLatestDialog());
		android.app.Dialog dlg = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		dlg.findViewById(R.id.msgbox_btn_ok).performClick();
		System.out.println("finishing " + study.isFinishing());
		frames(m_main);
		Thread.sleep(2000);
		frames(m_main);
		dump(m_main.findViewById(R.id.block_review), "");
		dump(m_main.findViewById(R.id.block_book1), "");
		dump(study.getWindow().getDecorView(), "");
	}
}
