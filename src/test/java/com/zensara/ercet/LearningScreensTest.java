package com.zensara.ercet;

import static com.zensara.ercet.ScreensTest.find;
import static com.zensara.ercet.ScreensTest.frames;
import static com.zensara.ercet.ScreensTest.tap;
import static com.zensara.ercet.ScreensTest.tapOpens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zensara.controller.evaluate.EvaluateController;
import com.zensara.controller.learn.StudyController;
import com.zensara.database.Database;
import com.zensara.database.mems.Mems;
import com.zensara.model.books.PackModel;
import com.zensara.model.krecord.NoteKrecordModel;
import com.zensara.pref.Pref;
import com.zensara.stubserver.StubServer;
import com.zensara.view.customview.PlayAudioView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
		// Back asks first: the exam stays open when the question is declined
		exam.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		exam.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(exam.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.msgbox_btn_cancel).performClick();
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
		assertEquals("词汇量测评", text(option, R.id.header_title));
		tap(option, option.findViewById(R.id.opt_10_items));
		EvaluateActivity evaluate = tapOpens(option, option.findViewById(R.id.startEvaluateBtn), EvaluateActivity.class);
		for (int i = 0; i < 20 && ((TextView) evaluate.findViewById(R.id.evaluateCurIndexView)).length() == 0; i++) {
			Thread.sleep(200);
			frames(evaluate);
		}
		Dialog score = answerAll(evaluate);
		StartApp.snapshot(evaluate, "evaluate_score");
		// the screen's line shows the estimate before the last answer; the dialog the final one
		String estimate = ((TextView) score.findViewById(R.id.scoresView)).getText().toString();
		assertEquals(String.valueOf(((EvaluateController) field(evaluate, "mEvaluateController")).getScores()), estimate);
	}

	@Test
	public void evaluationClosedRightAfterAnAnswer() throws Exception {
		EvaluateOptionActivity option = tapOpens(m_main, block(R.string.block_evaluate), EvaluateOptionActivity.class);
		tap(option, option.findViewById(R.id.startEvaluateBtn));
		ActivityController<EvaluateActivity> run = Robolectric.buildActivity(EvaluateActivity.class, StartApp.nextStarted(option)).setup();
		for (int i = 0; i < 20 && ((TextView) run.get().findViewById(R.id.evaluateCurIndexView)).length() == 0; i++) {
			Thread.sleep(200);
			frames(run.get());
		}
		// the next question is due 0.9 s after the answer; the screen is gone by then
		tap(run.get(), find(run.get().getWindow().getDecorView(), "A."));
		run.pause().stop().destroy();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bookWordListOpensTheWord() throws Exception {
		tap(m_main, m_main.findViewById(R.id.tab_bookshelf));
		ErFragmentActivity book = tapOpens(m_main, find(m_main.findViewById(R.id.lv_booklist), ScreensTest.BOOK_NAME), ErFragmentActivity.class);
		tap(book, find(book.getWindow().getDecorView(), "词条"));
		for (int i = 0; i < 30 && find(book.findViewById(R.id.krecord_list), "abandon") == null; i++) {
			Thread.sleep(200);
			frames(book);
		}
		StartApp.snapshot(book, "book_words");
		ErFragmentActivity word = tapOpens(book, find(book.findViewById(R.id.krecord_list), "abandon"), ErFragmentActivity.class);
		frames(word);
		StartApp.snapshot(word, "word");
		assertNotNull(find(word.getWindow().getDecorView(), "放弃"));
		// 生词本 on the detail adds the word; the home notebook block opens the notebook with it
		tap(word, find(word.findViewById(R.id.noteMarkLayout), "生词本"));
		word.finish();
		book.finish();
		tap(m_main, m_main.findViewById(R.id.tab_home));
		ErFragmentActivity notebook = tapOpens(m_main, m_main.findViewById(R.id.block_notebook), ErFragmentActivity.class);
		StartApp.snapshot(notebook, "notebook");
		assertNotNull(find(notebook.getWindow().getDecorView(), "词条数 1"));
		// the notebook's page (it has no pack) leaves the pack model's observers
		PackModel.instance().deleteObservers();
	}

	@Test
	public void tickedWordsGoToTheNotebook() throws Exception {
		tap(m_main, m_main.findViewById(R.id.tab_bookshelf));
		ErFragmentActivity book = tapOpens(m_main, find(m_main.findViewById(R.id.lv_booklist), "日常英语口语常用词"), ErFragmentActivity.class);
		tap(book, find(book.getWindow().getDecorView(), "词条"));
		ViewGroup list = (ViewGroup) book.findViewById(R.id.krecord_list);
		for (int i = 0; i < 30 && find(list, "appointment") == null; i++) {
			Thread.sleep(200);
			frames(book);
		}
		// the first row is ticked by its number, the second by its box
		tap(book, list.getChildAt(0).findViewById(R.id.krecord_ordinal));
		tap(book, list.getChildAt(1).findViewById(R.id.krecord_checkbox));
		StartApp.snapshot(book, "book_words_ticked");
		assertEquals("已选 2 个", text(book, R.id.Kbase_mark_textview));
		// 加生词本 in the batch menu (a popup window of its own)
		tap(book, book.findViewById(R.id.mark_btn_laytout));
		tap(book, find(shadowOf(book.getApplication()).getLatestPopupWindow().getContentView(), "加生词本"));
		book.finish();
		tap(m_main, m_main.findViewById(R.id.tab_home));
		ErFragmentActivity notebook = tapOpens(m_main, m_main.findViewById(R.id.block_notebook), ErFragmentActivity.class);
		assertNotNull(find(notebook.getWindow().getDecorView(), "词条数 2"));
		// the notebook's page (it has no pack) leaves the pack model's observers
		PackModel.instance().deleteObservers();
	}

	@Test
	public void bookSummaryCountsTheRanks() throws Exception {
		tap(m_main, m_main.findViewById(R.id.tab_bookshelf));
		ErFragmentActivity book = tapOpens(m_main, find(m_main.findViewById(R.id.lv_booklist), ScreensTest.BOOK_NAME), ErFragmentActivity.class);
		TextView all = (TextView) book.findViewById(R.id.statisticbar_level_08_3);
		for (int i = 0; i < 30 && !all.getText().toString().equals("30"); i++) {
			Thread.sleep(200);
			frames(book);
		}
		StartApp.snapshot(book, "book_summary");
		// a new user: all 30 words are 未学; the row of every word (rank 255) is 全部
		assertEquals("未学 30", text(book, R.id.learn_level_05_1) + " " + text(book, R.id.statisticbar_level_05_3));
		assertEquals("全部 30", text(book, R.id.learn_level_08_1) + " " + all.getText());
	}

	@Test
	public void slideshowPlaysTheBook() throws Exception {
		// each word's voice plays for 0.7 s (StartApp tells the host's media player)
		KrecordSlideshowActivity show = StartApp.open(KrecordSlideshowActivity.class, slideshowOfTheBook());
		frames(show);
		assertNotNull(find(show.findViewById(R.id.questionLayout), "abandon"));
		// it goes on by itself through the book's words (each voice fetched from the server first)
		for (int i = 0; i < 50 && Integer.parseInt(text(show, R.id.progressnumber)) <= 5; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			frames(show);
		}
		StartApp.snapshot(show, "slideshow");
		assertNull(find(show.findViewById(R.id.questionLayout), "abandon"));
		assertTrue(Integer.parseInt(text(show, R.id.progressnumber)) > 5);
		// the headset's play/pause key (down, then up) pauses
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			new KrecordSlideshowActivity.RemoteControlReceiver().onReceive(show, new Intent(Intent.ACTION_MEDIA_BUTTON)
					.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
		}
		assertTrue((Boolean) field(show, "mIsPaused"));
	}

	@Test
	public void slideshowGoesOnAfterTurning() throws Exception {
		ActivityController<KrecordSlideshowActivity> show = Robolectric.buildActivity(KrecordSlideshowActivity.class, slideshowOfTheBook()).setup();
		frames(show.get());
		assertNotNull(find(show.get().findViewById(R.id.questionLayout), "abandon"));
		// turned, it shows the saved word and plays on
		show.recreate();
		frames(show.get());
		assertNotNull(field(show.get(), "mCurQuestion"));
		show.pause().stop().destroy();
	}

	@Test
	public void loopedAudioMovesItsSeekBarAgain() throws Exception {
		final int[] at = { 0 };
		PlayAudioView audio = new PlayAudioView(m_main, null);
		audio.setMediaPlayer(new MediaController.MediaPlayerControl() {
			public void start() { }
			public void pause() { }
			public int getDuration() { return 1000; }
			public int getCurrentPosition() { return at[0]; }
			public void seekTo(int pos) { at[0] = pos; }
			public boolean isPlaying() { return true; }
			public int getBufferPercentage() { return 100; }
			public boolean canPause() { return true; }
			public boolean canSeekBackward() { return true; }
			public boolean canSeekForward() { return true; }
			public int getAudioSessionId() { return 0; }
		});
		audio.onPrepared();
		audio.setLoopMode(1);
		audio.start();
		at[0] = 900;
		audio.onMediaCompletion();
		// the clip plays again from the start, and the bar follows it
		at[0] = 300;
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30, ((SeekBar) audio.findViewById(R.id.seekBar)).getProgress());
		audio.stop();
	}

	/** 书架 → the book → 幻灯片 → 全部: the slideshow's intent */
	private Intent slideshowOfTheBook() throws Exception {
		tap(m_main, m_main.findViewById(R.id.tab_bookshelf));
		ErFragmentActivity book = tapOpens(m_main, find(m_main.findViewById(R.id.lv_booklist), ScreensTest.BOOK_NAME), ErFragmentActivity.class);
		tap(book, book.findViewById(R.id.vCmdSlideshow));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnAllItem).performClick();
		return StartApp.nextStarted(book);
	}

	/** 只学新词 of the book, from its page in 书架: the study screen of the round. */
	private StudyActivity studyNewWords(String bookName) throws Exception {
		// study screens left open by earlier tests would also step the round when it is ready
		StudyController.instance().deleteObservers();
		tap(m_main, m_main.findViewById(R.id.tab_bookshelf));
		ErFragmentActivity book = tapOpens(m_main, find(m_main.findViewById(R.id.lv_booklist), bookName), ErFragmentActivity.class);
		tap(book, book.findViewById(R.id.vCmdStudy));
		ShadowDialog.getLatestDialog().findViewById(R.id.studynew).performClick();
		StudyActivity study = StartApp.open(StudyActivity.class, StartApp.nextStarted(book));
		frames(study);
		return study;
	}

	@Test
	public void reciteBookHeaderOpensLearnAll() throws Exception {
		StudyActivity study = studyNewWords("唐诗三首");
		StartApp.snapshot(study, "recite");
		assertNotNull(find(study.findViewById(R.id.questionLayout), "请回忆第一句"));
		// the recite view's header (the book's name) opens 全部学习 with the round's lines
		tap(study, find(study.findViewById(R.id.questionLayout), "唐诗三首"));
		Intent toAll = StartApp.nextStarted(study);
		assertEquals(LearnAllActivity.class.getName(), toAll.getComponent().getClassName());
		LearnAllActivity all = StartApp.open(LearnAllActivity.class, toAll);
		ViewGroup rows = (ViewGroup) all.findViewById(R.id.learnItemList);
		// the first line known (its left mark twice: shown, then right), the second unknown
		tap(all, rows.getChildAt(0).findViewById(R.id.markLeft));
		tap(all, rows.getChildAt(0).findViewById(R.id.markLeft));
		tap(all, rows.getChildAt(1).findViewById(R.id.markRight));
		StartApp.snapshot(all, "learn_all");
		all.onBackPressed();
		shadowOf(study).receiveResult(toAll, Activity.RESULT_OK, shadowOf(all).getResultIntent());
		// both are saved: the known line is passed, the unknown one scored wrong
		frames(study);
		Cursor c = Database.instance().baseDb().rawQuery("SELECT count(*) FROM userDb.mems WHERE bkid = ?",
				new String[] { "000000000000000000000b03" });
		c.moveToFirst();
		assertEquals(2, c.getInt(0));
		c.close();
	}

	@Test
	public void dictationPlaysTheWordFromTheServer() throws Exception {
		StudyActivity study = studyNewWords("日常英语口语常用词");
		StudyController round = (StudyController) field(study, "mStudyController");
		// 听写: 播放 plays the asked word's clip, fetched alone from the server (no voice pack on the device)
		String clip = Pref.instance().getCommonStaticCacheDir() + "/books/voices/1/" + round.getItem().refid + ".mp3";
		List<DataSource> played = new ArrayList<DataSource>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(700, 10);
		});
		tap(study, study.findViewById(R.id.qtype_container));
		tap(study, find(shadowOf(study.getApplication()).getLatestPopupWindow().getContentView(), "听写"));
		for (int i = 0; i < 30 && !new File(clip).isFile(); i++) {
			Thread.sleep(200);
			frames(study);
		}
		tap(study, study.findViewById(R.id.play_pause));
		StartApp.snapshot(study, "dictation");
		assertEquals(DataSource.toDataSource(clip), played.get(played.size() - 1));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The screen's field of the name: what it shows drawn by the chart (no text view). */
	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void clearedSpellingIsNotRight() throws Exception {
		StudyActivity study = studyNewWords("日常英语口语常用词");
		StudyController round = (StudyController) field(study, "mStudyController");
		tap(study, study.findViewById(R.id.qtype_container));
		tap(study, find(shadowOf(study.getApplication()).getLatestPopupWindow().getContentView(), "中译英"));
		View keyboard = study.findViewById(R.id.keyboard_widget);
		for (char letter : round.getItem().question.toCharArray()) {
			tap(study, find(keyboard, String.valueOf(letter)));
		}
		// a long press on the space key clears the grid; 完成 then hands in no word: scored unknown
		find(keyboard, study.getString(R.string.kb_whitespace)).performLongClick();
		tap(study, find(keyboard, "完"));
		assertEquals(Mems.UNKNOWN_LEVEL, round.getItem().mem.level);
	}

	@Test
	@Config(qualifiers = "h640dp") // a 4.5" screen: the mark toolbar keeps its 加生词本
	public void studyRoundSavesLevels() throws Exception {
		StudyActivity study = tapOpens(m_main, m_main.findViewById(R.id.block_book1), StudyActivity.class);
		StudyController round = (StudyController) field(study, "mStudyController");
		// 中译英 in the question-type menu: the grid shows a cell for each letter typed on the keys
		tap(study, study.findViewById(R.id.qtype_container));
		tap(study, find(shadowOf(study.getApplication()).getLatestPopupWindow().getContentView(), "中译英"));
		View keyboard = study.findViewById(R.id.keyboard_widget);
		for (char letter : (round.getItem().question + "完").toCharArray()) {
			tap(study, find(keyboard, String.valueOf(letter))); // 完成 ends the input
		}
		StartApp.snapshot(study, "study_spelling");
		assertNotNull(find(study.findViewById(R.id.spelling_grid_widget), round.getItem().question.substring(0, 1)));
		// 对 marks it known and shows the next word, which the mark toolbar shows and adds by 加生词本
		Thread.sleep(300); // the screen drops a tap within 250 ms of the last
		tap(study, study.findViewById(R.id.vbtnPass));
		Thread.sleep(300);
		tap(study, study.findViewById(R.id.mark_title));
		View toolbar = study.findViewById(R.id.mark_widget);
		assertNotNull(find(toolbar, round.getItem().question));
		tap(study, toolbar.findViewById(R.id.note_btn_addnote));
		assertTrue(NoteKrecordModel.instance().isNoted(round.getItem().krid));
		// 对 shows the answer, 对 again marks it known and shows the next word
		for (int i = 0; i < 2; i++) {
			Thread.sleep(300);
			tap(study, study.findViewById(R.id.vbtnPass));
		}
		assertEquals("2/10", ((TextView) study.findViewById(R.id.learnProgress)).getText().toString());
		Thread.sleep(300);
		tap(study, study.findViewById(R.id.finishLearn));
		ShadowDialog.getLatestDialog().findViewById(R.id.msgbox_btn_ok).performClick();
		assertTrue(study.isFinishing());
		for (int i = 0; i < 20 && find(m_main.findViewById(R.id.block_book1), "在学 2") == null; i++) {
			Thread.sleep(200);
			frames(m_main);
		}
		assertNotNull(find(m_main.findViewById(R.id.block_book1), "在学 2"));
	}
}
