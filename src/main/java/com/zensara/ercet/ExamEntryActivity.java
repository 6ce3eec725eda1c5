/*
 * A screen for setting up an exam: the user picks a book, a question range and a question count,
 * then starts the exam. onCreate restores the book id saved for the current user, builds the
 * option model, radio buttons, count spinner and listeners, then calls updateCurrentBook. A book
 * picked on the bookshelf screen comes back through update(), because this activity observes
 * UserModel and matches the notification's key against mNotifyKey. When the chosen book has no
 * local record, the download screen is launched, and mStartExamAfterDownload lets onResume start
 * the exam once the user returns.
 */
package com.zensara.ercet;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;

import com.zensara.database.books.Book;
import com.zensara.model.books.BookModel;
import com.zensara.model.exam.ExamOptionModel;
import com.zensara.model.user.UserDataChangedNotify;
import com.zensara.model.user.UserModel;
import com.zensara.pref.Pref;
import com.zensara.util.view.ViewUtil;
import com.zensara.view.customview.ErActivity;
import com.zensara.view.customview.ErAlertDialog;
import com.zensara.view.customview.ErSpinner;
import com.zensara.view.customview.HeaderBar;
import com.zensara.view.customview.SelectBookWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 
 * Exam start entry
 *
 */
public class ExamEntryActivity extends ErActivity implements AdapterView.OnItemSelectedListener, Observer {
	private String mBkid;
	private ErSpinner mSpinCount;
	/**
	 * The class name, sent as "key" to the bookshelf picker; update() accepts a book change only
	 * when the notification carries this same key.
	 */
	private String mNotifyKey;
	private boolean mUpdateSelectBook = false;
	/**
	 * Set when Start triggered a download, so that onResume starts the exam on return if the
	 * record now exists.
	 */
	private boolean mStartExamAfterDownload = false;
	private ExamOptionModel mOptionModel;
	private List<RadioButton> mOptonList;
			
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Setup runs only when restartMeIfInvalid() returns false; otherwise no views are built
		// and no observer is registered.
		if( restartMeIfInvalid() == false )
		{
			mRootView = getLayoutInflater().inflate(R.layout.exam_entry, null);
			setContentView(mRootView);
			
			// Falls back to UserModel's current book when no exam book has been saved for this
			// user.
			mBkid = Pref.instance().getStringOfCurUser("pref_exam_bkid", UserModel.instance().getCurBkid());
			mNotifyKey = getClass().getName();
			
			// The order matters: initData creates mOptionModel, which initSpinner reads, and
			// updateCurrentBook may call updateSpinner, which needs mSpinCount from initSpinner.
			initTheme();
			initData();
			initSpinner();
			initListeners();
			updateCurrentBook();
			
			UserModel.instance().addObserver(this);
		}
	}
	
	private void initData() {
		mOptionModel = new ExamOptionModel(mBkid);
		int rangeIndex = mOptionModel.getQuestionRange();
		mOptonList = new ArrayList<RadioButton>();
		mOptonList.add((RadioButton) findViewById(R.id.opt_finished));
		mOptonList.add((RadioButton) findViewById(R.id.opt_learnt));
		mOptonList.add((RadioButton) findViewById(R.id.opt_all));		
		// The stored range is used directly as a list index, so values 0, 1 and 2 must match the
		// order opt_finished, opt_learnt, opt_all, which is the same mapping the click listener
		// writes back.
		mOptonList.get(rangeIndex).setChecked(true);
		
		//header bar
		HeaderBar headerBar = (HeaderBar)findViewById(R.id.header);
		if( headerBar != null ) {
			headerBar.setActivity(this);
			headerBar.hideHomeBtn();
		}
		
		//error message
		Intent intent = getIntent();
		Bundle bl = intent.getExtras();
		if( bl != null ) {
			// getInt returns 0 when the key is absent, so an alert appears only for a non-zero
			// "initFailed" extra; the text depends on the current range.
			int error = bl.getInt("initFailed");
			if( error != 0 ) {
				String message;
				int range = mOptionModel.getQuestionRange();
				if( range == 0 ) {
					message = getResources().getString(R.string.exam_option_1_init_failed);
				} else if( range == 1 ) {
					message = getResources().getString(R.string.exam_option_2_init_failed);
				} else {
					message = getResources().getString(R.string.exam_option_3_init_failed);
				}
				
				// An empty string resource means no alert for that range.
				if( message.length() > 0 ) {
					ViewUtil.showAlert(message, this, null, ErAlertDialog.Icon.Information);
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// The widget is released before super.onDestroy, and the observer is removed afterwards so
		// that no further book notifications reach this activity.
		SelectBookWidget selectBook = (SelectBookWidget)this.findViewById(R.id.selectbook);
		if( selectBook != null ) {
			selectBook.release();
		}
		
		super.onDestroy();
		
		UserModel.instance().deleteObserver(this);
	}
	
	private void initListeners() {
		Button startBtn = (Button)this.findViewById(R.id.cmd_start);
		Button btnHistory = (Button)findViewById(R.id.cmd_history);
		btnHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String bkid = mOptionModel.getBkid();
				// History opens only for a non-empty book id.
				if( bkid != null && bkid.length() > 0 ) {
					Intent intent = new Intent(ExamEntryActivity.this, ExamEvaluateHistoryActivity.class);
					intent.putExtra("bkid", bkid);
					intent.putExtra("type", ExamEvaluateHistoryActivity.DATA_TYPE_EXAM);
					startActivity(intent);
				}
			}
		});
		
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onExamClicked();
			}
		});
		
		Button selectBtn = (Button)this.findViewById(R.id.selectbook_exam_btn);
		selectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectBook();
			}
		});
		
		SelectBookWidget selectBook = (SelectBookWidget)this.findViewById(R.id.selectbook);
		selectBook.setOnSelectBookListener(new SelectBookWidget.OnSelectBookListener() {
			@Override
			public void onBookNameClicked() {
				selectBook();
			}
			
			@Override
			public void onNotebookClicked() {
				// The notebook replaces the chosen book and is saved like any other pick, so it is
				// restored the next time this screen opens.
				mBkid = BookModel.instance().noteBookId();

				updateCurrentBook();
				
				//save to pref
				Pref.instance().setStringOfCurUser("pref_exam_bkid", mBkid);
			}
		});
		
		// Each radio button sets the range index that matches its position in mOptonList.
		for( int i=0; i<mOptonList.size(); ++i ) {
			mOptonList.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch( v.getId() ) {
					case R.id.opt_finished:
						mOptionModel.setQuestionRange(0);
						break;
					case R.id.opt_learnt:
						mOptionModel.setQuestionRange(1);
						break;
					case R.id.opt_all:
						mOptionModel.setQuestionRange(2);
						break;
					default:
						break;
					}
				}
			});
		}
	}
	
	private void selectBook() {
		Intent intent = new Intent(this, BookshelfActivity.class);
		intent.putExtra("pick", true);
		intent.putExtra("key", this.mNotifyKey);
		intent.putExtra("title", getString(R.string.bookshelf_change_book));
		startActivity(intent);
	}
	
	private void updateCurrentBook() {
		SelectBookWidget selectBook = (SelectBookWidget)this.findViewById(R.id.selectbook);
		// The model and the spinner are touched only when the widget shows a different book; the
		// spinner then re-reads the model's count index.
		if( !selectBook.getBkid().equals(mBkid) ) {
			selectBook.setBkid(mBkid);
			mOptionModel.setBkid(mBkid);
			updateSpinner();
		}
		
		//download ?
		final Book book = selectBook.getBook();
		// The download check runs on every call, even when the book did not change, so a book
		// without a local record keeps prompting for download.
		if( book != null && !BookModel.instance().krecordExist(book.bkid) ) {
			onDownloadCurrentBook();
		}
	}
	
	private void onDownloadCurrentBook() {
		Intent intent = new Intent(this, BookDownloadActivity.class);
		intent.putExtra("exam", true);
		intent.putExtra("bkid", mBkid);
		startActivityForResult(intent, 7687);
	}
	
	private void initSpinner() {
		String[] examOptionCounts = getResources().getStringArray(R.array.examOptionCounts);

		int index = mOptionModel.getQuestionNumIndex();
		// A stored count index outside the array is reset to 0 before the spinner shows it; for
		// example, index 5 with 4 entries becomes 0.
		if( index < 0 || index >= examOptionCounts.length ) {
			mOptionModel.setQuestionNumIndex(0);
		}

		mSpinCount = (ErSpinner)this.findViewById(R.id.spinnerExamOptionCount);
		mSpinCount.setActivityContext(this);		
		mSpinCount.setOnItemSelectedListener(this);
		ArrayAdapter<String> couontAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, examOptionCounts);
		couontAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		mSpinCount.setAdapter(couontAdapter);
		
		updateSpinner();
	}

	private void updateSpinner() {
		// Setting the selection can fire onItemSelected, which writes the same index back to the
		// model.
		mSpinCount.setSelection(mOptionModel.getQuestionNumIndex());
	}
	
	public void onExamClicked() {
		SelectBookWidget selectBook = (SelectBookWidget)this.findViewById(R.id.selectbook);
		final Book book = selectBook.getBook();
		// Three cases: no book shows a tip, a book without its record starts a download and defers
		// the exam, and otherwise the exam starts now.
		if( book == null ) {
			String message = getResources().getString(R.string.exam_select_book_tip);
			ViewUtil.showAlert(message, this, null, ErAlertDialog.Icon.Information);
		} else if( !BookModel.instance().krecordExist(book.bkid) ) {
			onDownloadCurrentBook();
			mStartExamAfterDownload = true;
		}  else {
			onExam();
		}
	}
		
	public void onExam() {
		Intent intent = new Intent(this, ExamActivity.class);
		Bundle bl = new Bundle();
		// ExamActivity receives all options as extras; this screen then closes itself.
		bl.putInt("questionNum", mOptionModel.getQuestionNum());
		bl.putInt("questionRange", mOptionModel.getQuestionRange());
		bl.putInt("questionType", mOptionModel.getQuestionType());
		bl.putString("bkid", mOptionModel.getBkid());
		intent.putExtras(bl);
		startActivityForResult(intent, 7687);
		finish();
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the count spinner updates the model.
		if( mSpinCount == parent ) {
			mOptionModel.setQuestionNumIndex(position);
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the event is still passed to super.
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if( mUpdateSelectBook ) {
			mUpdateSelectBook = false;
			updateCurrentBook();
		}else if(mStartExamAfterDownload) {
			// The flag is cleared before the check, so the exam starts at most once; if the record
			// is still missing, the user stays on this screen.
			mStartExamAfterDownload = false;
			
			SelectBookWidget selectBook = (SelectBookWidget)this.findViewById(R.id.selectbook);
			final Book book = selectBook.getBook();
			if( BookModel.instance().krecordExist(book.bkid) ) {
				onExam();
			}
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
		if( observable == UserModel.instance() ) {
			UserDataChangedNotify notifyObject = (UserDataChangedNotify)data;
			if( notifyObject != null && notifyObject.mType == UserDataChangedNotify.USER_BOOK_CHANGED && notifyObject.mArgs != null ) {
				String key = notifyObject.mArgs.getString("key");
				String bkid = notifyObject.mArgs.getString("bkid");
				// Ignores changes not tagged with this screen's key and any pick of the book
				// already shown; an accepted pick is applied and saved as the exam book.
				if( key != null && key.equals(mNotifyKey) ) {
					if( bkid != null && !bkid.equals(mBkid) ) {
						mBkid = bkid;

						updateCurrentBook();
						
						//save to pref
						Pref.instance().setStringOfCurUser("pref_exam_bkid", mBkid);
					}
				}
			}
		}
	}
}
