/*
 * Runs a timed evaluation quiz over the knowledge records that an EvaluateController supplies for
 * one kbase id. The activity observes the controller; when it reports a non-empty set, update
 * starts the study timer and updateView shows the first question. Each answer is recorded as
 * passed or wrong, the answer is revealed, and a Timer posts UPDATE_NEXT_QUESTION after
 * DELAY_TIME, after which the handler either advances or, once next() returns false, opens the
 * score dialog through onFinish. The m_opDisable flag gates answers and buttons so each question
 * is scored at most once, and one QaView per question type is cached and swapped into the question
 * layout.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zensara.controller.evaluate.EvaluateController;
import com.zensara.controller.learn.StudyTimerController;
import com.zensara.controller.speaker.Speaker;
import com.zensara.database.kbase.Kbase;
import com.zensara.database.krecord.Krecord;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.model.krecord.KrecordModel;
import com.zensara.pref.Pref;
import com.zensara.util.device.ErUtil;
import com.zensara.util.view.ViewUtil;
import com.zensara.view.customview.ErActivity;
import com.zensara.view.customview.ErAlertDialog;
import com.zensara.view.customview.ErProgressDialog;
import com.zensara.view.customview.EvaluateScoreDialog;
import com.zensara.view.customview.MarqueeTextView;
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

@SuppressLint({ "UseSparseArrays", "HandlerLeak", "HandlerLeak" })
public class EvaluateActivity extends ErActivity implements View.OnClickListener,
		Observer {

	// Milliseconds between scoring an answer and showing the next question, giving time to see the
	// revealed answer.
	private static final int DELAY_TIME = 900;

	private EvaluateController mEvaluateController;
	
	private QaView mCurQuestion;
	// One question view per question type, reused across questions and released in onDestroy.
	private Map<Integer, QaView> mQuestions;
	private ErProgressDialog mWaitDlg;

	private int mKbid;
	
	private final int UPDATE_NEXT_QUESTION = 1;
	
	// Starts true so no answer or button counts until updateView shows a question; set again while
	// a result is pending or a dialog is open.
	private boolean m_opDisable = true;
	// Tracks whether the question view already shows its answer, so the reveal after scoring
	// speaks only when it was hidden.
	private boolean mShowAnswer = false;

	private TextView mEvaluateCurIndexView;
	private TextView mEvaluateScoresView;
	private TextView mEvaluateTimeView;
	private StudyTimerController mStudyTimerController;

	// Bound to the looper of the thread creating the activity, so Timer threads can hand question
	// changes back to it.
	private Handler mHandler = new Handler(Looper.myLooper()) {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case UPDATE_NEXT_QUESTION: {
				
				// A delayed message may arrive after the activity has been destroyed.
				if ( mQuestions == null ) {
					break;
				}
				
				// next() returning false means no questions remain, so the score dialog replaces
				// the view update.
				if ( mEvaluateController.next() ) {
					updateView();
				}
				else {
					onFinish();
				}
			}
				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When restartMeIfInvalid returns true, layout and data setup are skipped, which is why
		// the lifecycle methods null-check their fields.
		if ( !restartMeIfInvalid() ) {
		
			mRootView = getLayoutInflater().inflate(R.layout.evaluate, null);
			setContentView( mRootView );
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mQuestions = new HashMap<Integer, QaView>();
	
			initData();
			initTheme();
		}
	}
	
	@Override
	public void onDestroy() {
		
		if ( mQuestions != null ) {
			Iterator<Map.Entry<Integer, QaView>> iterator = mQuestions.entrySet().iterator();  
	        while (iterator.hasNext()) {  
	            Map.Entry<Integer, QaView> entry = iterator.next();  
	            QaView question = entry.getValue();
	            question.release();
	        }
			
			mQuestions.clear();
			// Nulling the map makes any delayed UPDATE_NEXT_QUESTION that is still queued a no-op
			// in the handler.
			mQuestions = null;
		}
		
		// The timer controller is created in initData, which onCreate skips on restart, so it
		// may be null here.
		if ( mStudyTimerController != null ) {
			mStudyTimerController.stop();
			mStudyTimerController.dettachTextView();
		}
		
		if ( mEvaluateController != null ) {
			// Detaching stops controller notifications from reaching this activity after it is
			// gone.
			mEvaluateController.deleteObserver(this);
		}
		
		closeWaitDlg();
		
		super.onDestroy(); 
	}

	private void initData() {
		
		MarqueeTextView tv = (MarqueeTextView) findViewById(R.id.header_title);
		tv.setText( getString(R.string.evaluate_title) );

		mEvaluateCurIndexView = (TextView) findViewById(R.id.evaluateCurIndexView);
		mEvaluateScoresView = (TextView) findViewById(R.id.evaluateScoresView);
		mEvaluateTimeView =  (TextView) findViewById(R.id.evaluateTimeView);
		mStudyTimerController = new StudyTimerController(30);
		mStudyTimerController.attachTextView(mEvaluateTimeView);

		bindListener();

		Intent intent = getIntent();
		Bundle bl = intent.getExtras();
		// Missing extras leave nothing to evaluate, so the activity falls back to the options
		// screen through initFail.
		if (bl != null) {
			mKbid = bl.getInt("kbiid");
			int totalCount = bl.getInt("totalCount");
			
			mWaitDlg = new ErProgressDialog( this, getString( R.string.evaluate_init_data_message ), false);
			
			mEvaluateController = new EvaluateController( mKbid, totalCount );
			// The wait dialog stays up until update receives the first notification from the
			// controller and closes it.
			mEvaluateController.addObserver(this);			// 设置观察者
		}
		else
			initFail();

	}

	// Opens the options screen flagged with initFailed and finishes this activity.
	private void initFail() {
		
		Intent intent = new Intent(this, EvaluateOptionActivity.class);
		Bundle bl = new Bundle();
		bl.putBoolean("initFailed", true);
		intent.putExtras(bl);
		this.startActivityForResult( intent, 7687 );

		this.finish();
	}
	
	private void getMatchedQuestionPanel() {

		Krecord krecord = mEvaluateController.getCurrentItem();
		
		int qType =  initQuestionView(krecord);
		
		int kbaseId = KrecordModel.instance().getKbiid(krecord);
		
		Kbase.TargetViewScheme viewScheme = KbaseModel.instance().getTargetViewScheme( kbaseId, krecord.mem.level );
		
		Bundle extraArgs = new Bundle();
		// With no view scheme the bundle stays empty; otherwise atoq is true only for a scheme
		// with answer 1 and question 0.
		if ( viewScheme != null ) {
			extraArgs.putBoolean("atoq", viewScheme.answer == 1 && viewScheme.question == 0 );
		}
		
		switch( qType ) {
		case 4:
			QaCreator.instance().resetQuestionWithData( mCurQuestion, krecord, null, extraArgs );
			break;
			
		// Types 13 to 16, including choice questions forced to 16 by qTypeFromKrecord, also get
		// three other records sampled from the controller; every other type gets null.
		case 13:
		case 14:
		case 15:
		case 16:
			List<Krecord> additionKrecords = mEvaluateController.randomSampling(3);
			QaCreator.instance().resetQuestionWithData( mCurQuestion, krecord, additionKrecords, extraArgs );
			break;
			
		default:
			QaCreator.instance().resetQuestionWithData( mCurQuestion, krecord, null, extraArgs );
			break;
		}
		
		if (mCurQuestion.getVisibility() != View.VISIBLE) {
			mCurQuestion.setVisibility(View.VISIBLE);
		}
	}
	
	// Example: a record with qtype 4 whose kbase level is marked as an exam choice yields 16;
	// otherwise the record's own qtype is kept.
	private int qTypeFromKrecord( Krecord krecord ) {
		int qtype = krecord.qtype;
		int kbaseId = KrecordModel.instance().getKbiid(krecord);
		boolean isChoiceQuestion = KbaseModel.instance().isExamChoice( kbaseId, krecord.mem.level, true );
		if ( isChoiceQuestion )
			qtype = 16;
		
		return qtype;
	}
	
	// Creates the view only on the first request for a type; answerType affects only that
	// creation, and this activity always passes 5.
	private QaView getQuestion(int qType, int answerType) {
		QaView question = null;

		if (mQuestions.containsKey(qType)) {
			question = mQuestions.get(qType);
		} else {
			question = QaCreator.instance().createQa(this, qType, answerType);
			mQuestions.put(qType, question);
		}

		return question;
	}

	private int initQuestionView(Krecord krecord) {
		
		int qType = qTypeFromKrecord(krecord);
		QaView curQuestion = getQuestion( qType, 5 );
		
		// The container is changed only when the type differs from the current one; the listener
		// is installed only on a swap, so a reused view keeps the listener it got then.
		if (curQuestion != mCurQuestion) {

			if (mCurQuestion == null) {
				
				ViewGroup container = (ViewGroup) EvaluateActivity.this
						.findViewById(R.id.questionLayout);

				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);

				curQuestion.setLayoutParams(params);
				container.addView(curQuestion);
			} else {
				ViewGroup container = (ViewGroup) EvaluateActivity.this
						.findViewById(R.id.questionLayout);

				container.removeView(mCurQuestion);

				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				curQuestion.setLayoutParams(params);
				container.addView(curQuestion);
			}

			mCurQuestion = curQuestion;
			mCurQuestion.setQaListener( new QaView.QaListener() {
				@Override
				public void onHeaderClicked(String bookid) {
				}

				@Override
				public void onPictureClicked(QaView q, String bookid,
						String krid, String sname, String type, int idx) {
				}

				@Override
				public void onSpeakFailed() {
					
				}
				
				@Override
				public void onAnswerDidShown(QaView q) {
					mShowAnswer = true;
				}

				@Override
				public void onAnswerDidHiden(QaView q) {
					mShowAnswer = false;
				}

				@Override
				public void onAnswerDone(boolean right, Bundle args) {

					// The guard and immediate disable ensure only the first result for a question
					// is scored.
					if (!m_opDisable) {
						m_opDisable = true;

						if (right == true)
							mEvaluateController.setPassed();
						else
							mEvaluateController.setWrong();

						// Speaks the answer only if the view had not already shown it.
						showAnswer(true,  false, !mShowAnswer );

						onShowNext();
					}

				}

				@Override
				public void onAnswerMaxNum() {

					// Advances at once, without recording a result or waiting DELAY_TIME.
					if (!m_opDisable) {
						Message msg = new Message();
						msg.what = UPDATE_NEXT_QUESTION;
						mHandler.sendMessage(msg);
					}
				}
			});

		}
		
		return qType;
	}

	private void updateView() {
		
		mStudyTimerController.pressTimer();
		mStudyTimerController.start();
		
		String scoresStr = getResources().getString(R.string.evaluate_scores);
		mEvaluateScoresView.setText( scoresStr + Integer.toString(mEvaluateController.getScores()) );
		// Shows a 1-based position, e.g. index 0 of 20 questions displays 1/20.
		mEvaluateCurIndexView.setText(String.format( "%d/%d",	mEvaluateController.getCurIndex() + 1,
																mEvaluateController.getEvaluateCount()	) );
		
		getMatchedQuestionPanel();

		// Input is re-enabled only after the new question panel is in place.
		m_opDisable = false;
	}

	private void onFinishBtnClicked() {

		String message;
		if (mEvaluateController.getSkipCount() > 0) {
			String formatMessage = getResources()
					.getString(R.string.evaluate_no_finish_message);
			message = String.format(formatMessage,
					mEvaluateController.getSkipCount());
		} else {
			message = getResources().getString(
					R.string.evaluate_finish_message);
		}

		// Answers and buttons are blocked while the confirmation dialog is open; any choice other
		// than 0 re-enables them.
		m_opDisable = true;
		ViewUtil.showAlert("", message, this,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							onFinish();
						} else {
							m_opDisable = false;
						}
					}
				}, ErAlertDialog.Icon.Question);
	}

	// True only when no questions were skipped.
	private boolean needSaveEvaluateResult() {
		int skipCount = mEvaluateController.getSkipCount();
		return skipCount > 0 ? false : true;  // 如果跳过一些单词，则不记录学习历史信息
	}

	private void onFinish() {

		// 弹框，显示总分
		Intent intent = new Intent(this, EvaluateScoreDialog.class);
		Bundle bl = new Bundle();
		mStudyTimerController.pressTimer();
		String strTime = mStudyTimerController.formatTime( mStudyTimerController.getLearnSeconds() );
		bl.putString("time", strTime);
		mStudyTimerController.stop();

		int skipCount = 	mEvaluateController.getSkipCount();
		bl.putInt("skipCount", skipCount );

		boolean saveHistory = needSaveEvaluateResult();
		bl.putBoolean("saveHistory", saveHistory );

		final int score = 	mEvaluateController.getScores();

		bl.putInt("scoresCount", score);
		bl.putInt("rightCount", mEvaluateController.getPassedCount());
		bl.putInt("wrongCount", mEvaluateController.getUnpassedCount());
		intent.putExtras(bl);
		new EvaluateScoreDialog(this, false, intent,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int resCode) {
						// 点击OK 或 Retry
						if (resCode == 0 || resCode == 3) {
							int timeElapsed = EvaluateActivity.this.mStudyTimerController.getLearnSeconds();
							long ts = ErUtil.adjustedNowUtc();
							// Saves with the elapsed study seconds and a UTC timestamp, and also
							// records kbid, score and time as the current user's last evaluation.
							mEvaluateController.saveHistory( ts, timeElapsed );  // 保存学习历史记录
							
							// 记录上次的评测成绩
							Pref.instance().setIntOfCurUser("evaluate_last_kbid", mKbid);
							Pref.instance().setIntOfCurUser("evaluate_last_score", score);
							Pref.instance().setLongOfCurUser("evaluate_last_time", ts);
						}
						
						if (resCode == 1 || resCode == 0) {
							EvaluateActivity.this.finish();
						}
						else if ( resCode == 2 || resCode == 3 ) {
							
							mWaitDlg = new ErProgressDialog( EvaluateActivity.this,
									getString( R.string.evaluate_init_data_message ), false);
							
							// Shows a new wait dialog and restarts both the controller and the
							// study timer for a fresh run.
							mEvaluateController.restart();
							mStudyTimerController.reset();
							mStudyTimerController.start();

							m_opDisable = false;
						}
					}
				});

		m_opDisable = false;
	}
	
	private void onShowNext() {
		mShowAnswer = false;
		
		// A new one-shot Timer per answer; its task sends the message so next() and view updates
		// run on the handler's thread.
		Timer timer =new Timer(); 

		TimerTask task = new TimerTask() { 
			@Override 
			public void run() { 
				Message msg = new Message();
				msg.what = UPDATE_NEXT_QUESTION;
				mHandler.sendMessage(msg);
			} 
		}; 

		timer.schedule(task, DELAY_TIME); 
	}

	private void bindListener() {
		Button btn = (Button) findViewById(R.id.evaluateUnKnowBtn);
		btn.setOnClickListener(this);
		// Hidden until update learns the controller has questions.
		btn.setVisibility(View.GONE);

		Button btn1 = (Button) findViewById(R.id.evaluateFinishBtn);
		btn1.setOnClickListener(this);
	}
	
	private void showAnswer( boolean met, boolean ability, boolean speak ) {
		if ( mCurQuestion != null ) {
			mCurQuestion.showAnswer( met, ability, speak );
		}
	}

	@Override
	public void onClick(View v) {
		if (!m_opDisable) {
			switch (v.getId()) {
			case R.id.evaluateFinishBtn:
				onFinishBtnClicked();
				break;

			case R.id.evaluateUnKnowBtn:
				// Don't-know counts the question as wrong, reveals the answer with speech and
				// advances like a wrong answer.
				m_opDisable = true;

				mEvaluateController.setWrong();
				showAnswer(true, false, true );
				onShowNext();

				break;
			default:
				break;
			}		
		}
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		// Back goes through the same finish confirmation as the finish button.
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			// Back asks for confirmation instead of closing the activity.
			onFinishBtnClicked();
			return true;
		}
		
		return super.onKeyDown( keyCode, event );
	}

	
	@Override
	public void onStart() {
		
		super.onStart();
	}

	@Override
	public void onStop() {
		
		super.onStop();
		
		if ( mStudyTimerController != null ) {
			mStudyTimerController.stop();
		}
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		if ( mStudyTimerController != null ) {
			mStudyTimerController.resume();
		}
	}

	@Override
	public void onPause() {
		
		super.onPause();

		Speaker.instance().cancelSpeak();
		
		// Timer and speech calls are null-guarded because initData may never have run.
		if ( mStudyTimerController != null ) {
			mStudyTimerController.pause();
		}
	}
	
	
	private void closeWaitDlg() {

		if (mWaitDlg != null) {
			mWaitDlg.dismiss();
			// Nulling makes repeated calls harmless, as from both update and onDestroy.
			mWaitDlg = null;
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		
		if (observable == mEvaluateController) {

			// A count of zero means there is nothing to evaluate, so the activity falls back to
			// initFail instead of showing a question.
			if (mEvaluateController.getEvaluateCount() > 0) {
				
				closeWaitDlg();
				
				mStudyTimerController.start();
				Button btn = (Button) findViewById(R.id.evaluateUnKnowBtn);
				btn.setVisibility(View.VISIBLE);
				
				updateView();
			}
			else {
				initFail();
			}
		}
	}
	
}
