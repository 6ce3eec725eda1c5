/*
 * Runs an exam over one book's records. initData reads the question count, range, type and book id
 * from the launching intent and builds an ExamController, which this activity observes.
 * Notification 0 from the controller means the items are ready or the exam is empty, and 1 or 2
 * means the first or last item was reached. Each item is drawn by updateView using a QaView cached
 * per question type. An answer locks input through mOpDisable, records the result and advances
 * after a short delay, and finishing opens a score dialog whose result code decides the next step.
 */
package com.zensara.ercet;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensara.controller.exam.ExamController;
import com.zensara.controller.learn.StudyTimerController;
import com.zensara.controller.speaker.Speaker;
import com.zensara.database.base.EasyRoteBaseDef.QType;
import com.zensara.database.books.Book;
import com.zensara.database.kbase.Kbase;
import com.zensara.database.krecord.Krecord;
import com.zensara.model.books.BookModel;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.model.krecord.KrecordModel;
import com.zensara.pref.Pref;
import com.zensara.util.device.DeviceInfo;
import com.zensara.util.device.ErUtil;
import com.zensara.util.device.UnitConverter;
import com.zensara.util.view.ViewUtil;
import com.zensara.view.answercardview.AnswerCardView;
import com.zensara.view.customview.ErActivity;
import com.zensara.view.customview.ErAlertDialog;
import com.zensara.view.customview.ErProgressDialog;
import com.zensara.view.customview.ExamScoreDialog;
import com.zensara.view.customview.MarqueeTextView;
import com.zensara.view.question.QaAudioView;
import com.zensara.view.question.QaCreator;
import com.zensara.view.question.QaView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Swipes, controller notifications, answer-card cell taps and button clicks all end up moving
 * through mExamController and redrawing through updateView.
 */
@SuppressLint({ "UseSparseArrays", "HandlerLeak" })
public class ExamActivity extends ErActivity implements SimpleGestureFilter.SimpleGestureListener,
		Observer, AdapterView.OnItemClickListener, View.OnClickListener {
	// Delay in milliseconds between recording an answer and advancing to the next item; onShowNext
	// passes it to Timer.schedule.
	private static final int DELAY_TIME = 300;
	// exam condition
	private int mQuestionNum;
	// Both exam limits come from the intent extras and are only handed to the ExamController
	// constructor.
	private int mQuestionRange;

	// about answer card
	private AnswerCardView mAnswerCardView;
	// One QaView per question type, so each type is created once and reused as items change.
	// onDestroy releases every entry and nulls the map, and handler message 2 checks for that
	// null.
	private Map<Integer, QaView> mQuestions;

	// exam controller
	private ExamController mExamController;
	// Becomes true only when the score dialog returns 4 or 5. It hides the answer buttons, shows
	// answers at once, ignores answering, and makes the finish button simply close the screen.
	private boolean mViewMode = false;

	// about question display
	private QaView mQa;

	// 控件
	private TextView mExamCurIndexView;
	private TextView mExamTimeView;

	// 锁
	private boolean mOpDisable = true;

	// Created in initData and paused, resumed or stopped by the lifecycle methods except in view
	// mode. Its learned seconds go to the score dialog and to the saved history.
	private StudyTimerController mLearnTimerController;

	// about gesture
	private SimpleGestureFilter mDetector;
	// Shown while the controller prepares items. It is dismissed by closeWaitDlg on notification 0
	// or in onDestroy, and it is recreated on restart.
	private ErProgressDialog mWaitDlg;
	// Book id from the "bkid" extra. It sets the header title, selects the controller's records
	// and is stored as the last examined book.
	private String mBookMongoId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When a restart is triggered, no views or controller are created. onDestroy skips the
		// fields that initData did not set.
		if (restartMeIfInvalid()) {
			return;
		}

		// The layout must be set before initData, because initData and bindListener look up views
		// by id.
		mRootView = getLayoutInflater().inflate(R.layout.exam, null);
		this.setContentView(mRootView);

		// Hardware volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		initData();
		initAnswerCardHeight();
		initTheme();

		// Created last; until then dispatchTouchEvent skips gesture handling because mDetector is
		// null.
		mDetector = new SimpleGestureFilter(this, this);
	}

	@Override
	public void onDestroy() {
		// Every cached view is released before the map is cleared. Nulling the map lets a message
		// 2 still queued from onShowNext skip advancing after destruction.
		if (mQuestions != null) {
			Iterator<Map.Entry<Integer, QaView>> iter = mQuestions.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, QaView> entry = iter.next();
				QaView question = entry.getValue();
				question.release();
			}

			mQuestions.clear();
			mQuestions = null;
		}

		if (mLearnTimerController != null) {
			mLearnTimerController.stop();
			mLearnTimerController.dettachTextView();
		}

		// Removing the observer stops the controller from calling update on a destroyed activity.
		if (mExamController != null) {
			mExamController.deleteObserver(this);
		}

		closeWaitDlg();

		super.onDestroy();
	}

	// 初始化数据
	private void initData() {
		// Runs once from onCreate, after the layout is set.
		mViewMode = false;
		mQuestions = new HashMap<Integer, QaView>();

		mExamCurIndexView = (TextView) findViewById(R.id.examCurIndexView);
		mExamTimeView = (TextView) findViewById(R.id.examTimeView);

		mLearnTimerController = new StudyTimerController(30);
		// The timer writes its elapsed time into mExamTimeView, so it is attached right after that
		// view is looked up.
		mLearnTimerController.attachTextView(mExamTimeView);

		bindListener();

		Intent intent = getIntent();
		// The launching intent must carry these extras. A missing int key reads as 0.
		Bundle bl = intent.getExtras();
		mQuestionNum = bl.getInt("questionNum");
		mQuestionRange = bl.getInt("questionRange");
		int questionType = bl.getInt("questionType");
		mBookMongoId = bl.getString("bkid");

		MarqueeTextView tv = (MarqueeTextView) findViewById(R.id.header_title);
		Book book = BookModel.instance().getBook(mBookMongoId);
		if (book != null) {
			tv.setText(book.getFullName());
		}

		// The answer buttons stay hidden until the first item's question type decides their
		// visibility in getMatchedQuestionPanel.
		findViewById(R.id.container_answer_buttons).setVisibility(View.GONE);

		mWaitDlg = new ErProgressDialog(this,
				getString(R.string.exam_init_data_message), false);

		// The controller is built last and observed right away. Everything after this arrives
		// through update(), and the wait dialog stays up until notification 0.
		mExamController = new ExamController(mQuestionNum, mQuestionRange,
				questionType, mBookMongoId);
		mExamController.addObserver(this);
	}

	// Returns to ExamEntryActivity with the error code under "initFailed", then closes this
	// screen.
	private void initFail(int error) {
		Intent target = new Intent(this, ExamEntryActivity.class);
		Bundle arg = new Bundle();
		arg.putInt("initFailed", error);
		target.putExtras(arg);
		this.startActivityForResult(target, 7687);
		finish();
	}

	// Loads the controller's current record, swaps in the matching QaView and fills it. "atoq" is
	// set true only when the view scheme has answer 1 and question 0, and it is left out when
	// there is no scheme.
	private void getMatchedQuestionPanel() {
		Krecord krecord = mExamController.getExamModel().getItem();
		int qType = initQuestionView(krecord);
		View bottomBtnLayout = findViewById(R.id.container_answer_buttons);
		int kbaseId = KrecordModel.instance().getKbiid(krecord);
		Kbase.TargetViewScheme viewScheme = KbaseModel.instance()
				.getTargetViewScheme(kbaseId, krecord.mem.level);
		Bundle additionArgs = new Bundle();
		if (viewScheme != null) {
			additionArgs
					.putBoolean("atoq", viewScheme.answer == 1
							&& viewScheme.question == 0);
		}

		// Types 0, 1, 4 and 6 are graded with the right and wrong buttons, which stay hidden in
		// view mode. Types 13 to 16 grade themselves inside the view. For example, a record whose
		// knowledge base counts as an exam choice gets type 16 from qTypeFromKrecord and takes the
		// 13–16 branch.
		switch (qType) {
		case 0:
		case 1:
		case 6:
			bottomBtnLayout.setVisibility(mViewMode ? View.GONE : View.VISIBLE);
			QaCreator.instance().resetQuestionWithData(mQa, krecord, null,
					additionArgs);
			break;
		case 4:
			bottomBtnLayout.setVisibility(mViewMode ? View.GONE : View.VISIBLE);
			QaCreator.instance().resetQuestionWithData(mQa, krecord, null,
					additionArgs);
			break;
		case 13:
		case 14:
		case 15:
		case 16: {
			bottomBtnLayout.setVisibility(View.GONE);
			// The choice view gets three more sampled records, plus the right answer index as
			// "r_a" and the stored user answer as "u_a".
			List<Krecord> additionKrecords = mExamController.getExamModel()
					.randomSampling(3);
			additionArgs.putInt("r_a",
					mExamController.getExamModel().getCurRightAnswer());
			additionArgs.putInt("u_a", mExamController.getCurUserAnswer());
			QaCreator.instance().resetQuestionWithData(mQa, krecord,
					additionKrecords, additionArgs);
			break;
		}
		default:
			bottomBtnLayout.setVisibility(View.GONE);
			QaCreator.instance().resetQuestionWithData(mQa, krecord, null,
					additionArgs);
			break;
		}

		if (mQa.getVisibility() != View.VISIBLE) {
			mQa.setVisibility(View.VISIBLE);
		}

		// In review, the answer is revealed as soon as the item is drawn.
		if (mViewMode) {
			mQa.showAnswer(true, false, true);
		}
	}

	// The choice override is applied first, so a choice record always yields 16. Only a non-choice
	// record of type NORMAL that has media files attached becomes 6. Any other record keeps its
	// stored qtype.
	private int qTypeFromKrecord(Krecord krecord) {
		int qtype = krecord.qtype;
		int kbaseId = KrecordModel.instance().getKbiid(krecord);
		boolean isChoiceQuestion = KbaseModel.instance().isExamChoice(kbaseId,
				krecord.mem.level, true);

		if (isChoiceQuestion) {
			qtype = 16;
		}

		if (qtype == QType.NORMAL
				&& KrecordModel.instance().mediaFilesAttached(krecord)) {
			qtype = 6;
		}

		return qtype;
	}

	// The cache is keyed by type alone, so displayType only matters the first time a type is
	// created. Every caller here passes 4.
	private QaView getQuestion(int type, int displayType) {
		QaView question = null;
		if (mQuestions.containsKey(type)) {
			question = mQuestions.get(type);
		} else {
			question = QaCreator.instance().createQa(this, type, displayType);
			mQuestions.put(type, question);
		}

		return question;
	}

	// The view is swapped only when the type's cached view differs from the one on screen. An
	// outgoing QaAudioView is stopped before it is removed. The listener is attached only on a
	// swap and reads mQa, so it always acts on the view currently shown.
	private int initQuestionView(Krecord krecord) {
		// add question view if necessary
		int qType = qTypeFromKrecord(krecord);

		// get question by qType
		QaView curQuestion = getQuestion(qType, 4);
		if (curQuestion != mQa) {

			if (mQa == null) {
				LinearLayout container = (LinearLayout) findViewById(R.id.questionLayout);

				curQuestion.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				container.addView(curQuestion);
			} else {
				if (mQa instanceof QaAudioView) {
					QaAudioView question = (QaAudioView) mQa;
					question.stop();
				}

				LinearLayout container = (LinearLayout) findViewById(R.id.questionLayout);
				container.removeView(mQa);

				curQuestion.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				container.addView(curQuestion);
			}

			mQa = curQuestion;
			mQa.setQaListener(new QaView.QaListener() {
				@Override
				public void onPictureClicked(QaView q, String bkid,
						String krid, String notes1, String title, int index) {
					Intent intent = new Intent(ExamActivity.this,
							ImageActivity.class);

					intent.putExtra("bkid", bkid);
					intent.putExtra("krid", krid);
					intent.putExtra("notes1", notes1);
					intent.putExtra("title", title);
					intent.putExtra("index", index);
					startActivity(intent);
				}

				@Override
				public void onHeaderClicked(String bookid) {
					// Tapping the header toggles the answer in both exam and view mode.
					mQa.showAnswer(!mQa.getAnswerShown(), false, false);
				}

				@Override
				public void onAnswerDidShown(QaView q) {
					Button btn = (Button) findViewById(R.id.cmd_show_answer);
					if (btn != null) {
						btn.setText(getResources().getString(
								R.string.exam_hideanswer_btn));
					}
				}

				@Override
				public void onAnswerDidHiden(QaView q) {
					Button btn = (Button) findViewById(R.id.cmd_show_answer);
					if (btn != null) {
						btn.setText(getResources().getString(
								R.string.exam_showanswer_btn));
					}
				}

				@Override
				public void onSpeakFailed() {
				}

				@Override
				public void onAnswerMaxNum() {
				}

				@Override
				public void onAnswerDone(boolean result, Bundle args) {
					// Ignored in review and while input is locked. Setting the lock first means a
					// second callback for the same item cannot record twice.
					if (mViewMode || mOpDisable) {
						return;
					}

					mOpDisable = true;

					if (Pref.instance().autoSpeak()) {
						mQa.speak();
					}

					if (args != null) {
						// A userAnswer of -1 means the view supplied none, so the controller keeps
						// its current value.
						int userAnswer = args.getInt("userAnswer", -1);
						if (userAnswer != -1) {
							mExamController.setCurUserAnswer(userAnswer);
						}
					}

					mAnswerCardView.setAnswer(mExamController.getCurIndex(),
							result);

					if (result) {
						mExamController.setPassed();
					} else {
						mExamController.setWrong();
					}

					// The lock stays set until updateView draws the next item.
					onShowNext(DELAY_TIME);
				}
			});
		}

		return qType;
	}

	// Redraws the current item and then unlocks input. The counter is 1-based: for curIndex 0 in
	// an exam of 20 it shows "1/20".
	private void updateView() {
		mLearnTimerController.pressTimer();
		mLearnTimerController.start();

		mExamCurIndexView.setText(String.format("%d/%d",
				(mExamController.getCurIndex() + 1),
				mExamController.getExamCount()));

		mAnswerCardView.scrollToPosition(mExamController.getCurIndex());
		getMatchedQuestionPanel();

		mOpDisable = false;
	}

	private void initAnswerCardHeight() {
		mAnswerCardView = (AnswerCardView) findViewById(R.id.answer_card);
		if (mAnswerCardView != null) {
			DisplayMetrics dm = DeviceInfo.getScreenOrgWidthHeight();
			// The answer card is shrunk to 80dp on short screens. For example, a height of 800px
			// at density 2.0 is 400dp, which is at most 500, so the card is shrunk.
			if ((dm.heightPixels / dm.density) <= 500f) {
				ViewGroup.LayoutParams p = mAnswerCardView.getLayoutParams();
				p.height = UnitConverter.dip2px(this, 80f);
			}
		}
	}

	// Runs only after notification 0, because the cell count comes from the controller's exam
	// count.
	private void initAnswerCard() {
		mAnswerCardView = (AnswerCardView) findViewById(R.id.answer_card);
		if (mAnswerCardView != null) {
			mAnswerCardView.setView(mExamController.getExamCount());
			mAnswerCardView.getGridView().setOnItemClickListener(this);
		}
	}

	// In exam mode it asks for confirmation, mentioning the skipped count when items were skipped.
	// Only button index 0 goes on to onFinish.
	private void onFinishBtnClicked() {
		if (mViewMode) {
			finish();
			return;
		}

		String message;
		if (mExamController.getSkipCount() > 0) {
			String formatMessage = getResources().getString(
					R.string.exam_no_finish_message);
			message = String.format(formatMessage, mExamController
					.getSkipCount());
		} else {
			message = getResources().getString(R.string.exam_finish_message);
		}

		ViewUtil.showAlert("", message, this,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							onFinish();
						}
					}
				}, ErAlertDialog.Icon.Question);
	}

	// History is marked for saving only when no item was skipped.
	private boolean needSaveExamResult() {
		int skipCount = mExamController.getSkipCount();
		return skipCount > 0 ? false : true;
	}

	private void onFinish() {
		Intent intent = new Intent(this, ExamScoreDialog.class);
		Bundle bl = new Bundle();

		// pressTimer runs before the seconds are read, so the shown time includes the current
		// item.
		mLearnTimerController.pressTimer();
		String strTime = mLearnTimerController.formatTime(mLearnTimerController
				.getLearnSeconds());
		bl.putString("time", strTime);
		mLearnTimerController.stop();

		int skipCount = mExamController.getSkipCount();

		bl.putInt("skipCount", skipCount);

		boolean saveHistory = needSaveExamResult();
		bl.putBoolean("saveHistory", saveHistory);

		int score = mExamController.getExamScores();
		bl.putInt("scoresCount", score);
		bl.putInt("rightCount", mExamController.getPassedCount());
		bl.putInt("wrongCount", mExamController.getUnpassedCount());

		intent.putExtras(bl);

		new ExamScoreDialog(this, false, intent,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int resultCode) {
						// Codes 0, 3 and 5 save history and the last-exam preferences. After that,
						// 0 and 1 close the screen, 2 and 3 restart the exam, and 4 and 5 enter
						// review from the first item.
						if (resultCode == 0
								|| resultCode == 3
								|| resultCode == 5) {
							int actionSeconds = mLearnTimerController
									.getLearnSeconds();
							final long ts = ErUtil.adjustedNowUtc();
							mExamController.saveHistory(ts, actionSeconds);

							Pref.instance().setStringOfCurUser("exam_last_bkid",
                                    mBookMongoId);
							Pref.instance().setIntOfCurUser("exam_last_score", score);
							Pref.instance().setLongOfCurUser("exam_last_time", ts);									
						}

						if (resultCode == 1
								|| resultCode == 0) {
							finish();
						} else if (resultCode == 2
								|| resultCode == 3) {
							mWaitDlg = new ErProgressDialog(
									ExamActivity.this,
									getString(R.string.exam_init_data_message),
									false);
							// On restart the card marks are cleared, the controller restarts, the
							// timer restarts from zero and input is unlocked.
							mAnswerCardView.reset();
							mExamController.restart();
							mLearnTimerController.reset();
							mLearnTimerController.start();
							mOpDisable = false;
						} else if (resultCode == 4
								|| resultCode == 5) {
							Button button = (Button) findViewById(R.id.examFinishBtn);
							button.setText(R.string.exam_end_view_btn);
							// Review mode is set before updateView so the item draws with the
							// buttons hidden and the answer shown.
							mViewMode = true;
							mAnswerCardView.setViewMode(mViewMode);

							mLearnTimerController.reset();
							mExamController.moveTo(0);
							updateView();
						}
					}
				});
	}

	// The TimerTask runs on a timer thread, so it only posts message 2. The handler then advances
	// on the thread whose looper it was built with.
	private void onShowNext(int delayTime) {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);
			}
		}, delayTime);
	}

	private void bindListener() {
		Button btn = (Button) findViewById(R.id.examFinishBtn);
		btn.setOnClickListener(this);

		Button rightBtn = (Button) findViewById(R.id.cmd_right);
		rightBtn.setOnClickListener(this);

		Button wrongBtn = (Button) findViewById(R.id.cmd_wrong);
		wrongBtn.setOnClickListener(this);

		Button showAnswerBtn = (Button) findViewById(R.id.cmd_show_answer);
		showAnswerBtn.setOnClickListener(this);
	}

	private long m_lastClickTime = 0;
	// Debounces the finish button with a 500ms window. For clicks at 1000, 1300 and 1600 ms, the
	// second is rejected without updating m_lastClickTime, and the third passes.
	private boolean validClick() {
		long now = System.currentTimeMillis();
		if ((now - m_lastClickTime) < 500 ) {
			return false;
		}
		
		m_lastClickTime = now;
		return true;
	}
	
	@Override
	public void onClick(View v) {
		// Every button is ignored while an answer is being recorded, a tip alert is open, or the
		// items are not ready yet.
		if (mOpDisable) {
			return;
		}

		switch (v.getId()) {
		case R.id.examFinishBtn:
			if (validClick())
				onFinishBtnClicked();
			break;
		case R.id.cmd_show_answer:
			if (!mViewMode) {
				if (mQa.getAnswerShown()) {
					mQa.showAnswer(false, false, true);
				} else {
					mQa.showAnswer(true, false, true);
				}
			}
			break;
		case R.id.cmd_right:
			if (!mViewMode) {
				// Input is locked before recording so a quick second tap cannot mark the same item
				// twice. The answer is then passed back to the view.
				mOpDisable = true;
				mAnswerCardView.setAnswer(mExamController.getCurIndex(), true);
				mExamController.onRight();
				mQa.setUserAnswer(mExamController.getCurUserAnswer());

				Krecord krecord = mExamController.getExamModel().getItem();
				int kbaseId = KrecordModel.instance().getKbiid(krecord);
				// For poem knowledge bases the answer is revealed before the delayed advance.
				if (KbaseModel.instance().isPoem(kbaseId)) {
					mQa.showAnswer(true, false, true);
					onShowNext(DELAY_TIME);
				} else {
					onShowNext(DELAY_TIME);
				}
			}
			break;
		case R.id.cmd_wrong:
			if (!mViewMode) {
				mOpDisable = true;
				mAnswerCardView.setAnswer(mExamController.getCurIndex(), false);
				mExamController.onWrong();
				mQa.setUserAnswer(mExamController.getCurUserAnswer());

				Krecord krecord = mExamController.getExamModel().getItem();
				int kbaseId = KrecordModel.instance().getKbiid(krecord);
				if (KbaseModel.instance().isPoem(kbaseId)) {
					mQa.showAnswer(true, false, true);
					onShowNext(DELAY_TIME);
				} else {
					onShowNext(DELAY_TIME);
				}
			}
			break;
		}
	}

	// 处理一些消息
	private Handler mHandler = new Handler(Looper.myLooper()) {
		// Message 1 comes from an answer-card tap and redraws at the new position. Message 2 comes
		// from onShowNext and redraws only if the activity is alive and the controller accepts
		// moving to the next item.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				updateView();
				break;
			case 2:
				if (mQuestions != null && mExamController.nextBtnClicked()) {
					updateView();
				}
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back triggers the finish flow and is consumed, so the default key handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onFinishBtnClicked();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Jumping from the answer card does not check the input lock; the screen redraws only when the
	// controller accepts the position.
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mExamController.moveTo(position)) {
			Message msg = new Message();
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	// In review the timer was already reset, so the lifecycle methods leave it alone.
	@Override
	public void onStop() {
		super.onStop();
		if (!mViewMode) {
			mLearnTimerController.stop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!mViewMode) {
			mLearnTimerController.resume();
		}		
	}

	// Any speech in progress is cancelled when the screen loses focus.
	@Override
	public void onPause() {
		super.onPause();
		Speaker.instance().cancelSpeak();
		if (!mViewMode) {
			mLearnTimerController.pause();
		}
	}

	// Error code passed back to ExamEntryActivity when the controller reports no items.
	public static final int NO_EXAM_ITEMS = 1;

	// data is the controller's notification id as an Integer. For ids 1 and 2, input stays locked
	// until the tip alert is dismissed. On the last item in exam mode, button index 0 also
	// finishes the exam.
	@Override
	public void update(Observable observable, Object data) {

		if (observable == mExamController) {
			int notifyId = (Integer) data;
			if (2 == notifyId) {
				mOpDisable = true;

				if (!mViewMode) {
					String message = getResources().getString(
							R.string.exam_last_item_tip);
					ViewUtil.showAlert(message, this,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mOpDisable = false;
									if (which == 0) {
										onFinish();
									}
								}
							}, ErAlertDialog.Icon.Question);
				} else {
					String message = getResources().getString(
							R.string.view_exam_last_item_tip);
					ViewUtil.showAlert(message, this,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mOpDisable = false;
								}
							}, ErAlertDialog.Icon.Information);
				}
			} else if (1 == notifyId) {
				mOpDisable = true;

				String message = getResources().getString(
						R.string.exam_first_item_tip);
				ViewUtil.showAlert(message, this,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mOpDisable = false;
							}
						}, ErAlertDialog.Icon.Information);
			} else if (notifyId == 0) {
				// An empty exam leaves this screen through initFail. Otherwise the card is sized,
				// the timer started and the first item drawn.
				if (mExamController.getExamCount() == 0)
					this.initFail(NO_EXAM_ITEMS);
				else {
					closeWaitDlg();
					initAnswerCard();
					mOpDisable = false;
					mLearnTimerController.start();

					updateView();
				}
			}
		}
	}

	// The field is nulled after dismissing, so repeated calls from onDestroy or update do nothing.
	private void closeWaitDlg() {
		if (mWaitDlg != null) {
			mWaitDlg.dismiss();
			mWaitDlg = null;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		if (mDetector != null) {
			float x = me.getRawX();
			float y = me.getRawY();

			View container = findViewById(R.id.examTopLayout);

			int[] location = new int[2];
			container.getLocationOnScreen(location);

			// Only touches inside examTopLayout reach the gesture filter, excluding its bottom 15
			// pixels. Every event still goes on to the normal dispatch.
			if (x >= location[0]
					&& x <= location[0] + container.getWidth()
					&& y >= location[1]
					&& y <= location[1] + container.getHeight() - 15) {
				mDetector.onTouchEvent(me);
			}
		}

		return super.dispatchTouchEvent(me);
	}

	// Direction 4 moves to the previous item and 3 to the next. Both are ignored while input is
	// locked, and the screen redraws only when the controller accepts the move.
	@Override
	public void onSwipe(int direction) {
		switch (direction) {
		case 4:
			if ((!mOpDisable) && mExamController.previousBtnClicked()) {
				updateView();
			}
			break;

		case 3:
			if ((!mOpDisable) && mExamController.nextBtnClicked()) {
				updateView();
			}
			break;

		default:
			break;
		}
	}

	// Taps are not used on this screen.
	@Override
	public void onDoubleTap() {
	}

	@Override
	public void onSingleTap() {
	}
}
