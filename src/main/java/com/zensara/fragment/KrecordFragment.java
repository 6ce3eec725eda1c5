/*
 * Shows one knowledge record at a time in a question panel, picked by index from one of three
 * shared lists held by KrecordDetailModel: a cross-book list when no book id is given, the
 * notebook list, or a book list. onCreateView registers with the sync service, then init reads the
 * arguments and calls jumpTo. jumpTo resolves the record, requests a download for entries not yet
 * local, and hands the result to showKrecord. showKrecord keeps one QaView per question type in
 * mQPanels and swaps it into the container. A finished record sync re-runs jumpTo at the same
 * index, and onDestroy releases every cached panel and unregisters from the service.
 */
package com.zensara.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zensara.controller.dataSync.DataSyncServiceController;
import com.zensara.controller.dataSync.SyncNotify;
import com.zensara.controller.dataSync.SyncStatus;
import com.zensara.controller.dataSync.SyncType;
import com.zensara.controller.speaker.Speaker;
import com.zensara.database.krecord.BookKrecords;
import com.zensara.database.krecord.KbaseKrecords;
import com.zensara.database.krecord.Krecord;
import com.zensara.database.krecord.NotebookKrecords;
import com.zensara.ercet.ImageActivity;
import com.zensara.ercet.KrecordSlideshowActivity;
import com.zensara.ercet.MarkWidget;
import com.zensara.ercet.R;
import com.zensara.model.books.BookModel;
import com.zensara.model.krecord.KrecordDetailModel;
import com.zensara.model.krecord.KrecordModel;
import com.zensara.model.krecord.NoteKrecordModel;
import com.zensara.util.device.UnitConverter;
import com.zensara.util.log.Log;
import com.zensara.view.question.QaCreator;
import com.zensara.view.question.QaView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KrecordFragment extends ErFragment implements View.OnClickListener, MarkWidget.MarkListener, DataSyncServiceController.DataSyncServiceListener {

	private String mBkid;
	
	/**
	 * Position in the active list; stays -1 when there are no arguments, which leaves init showing
	 * nothing.
	 */
	private int mCurKrIndex = -1;
	
	/**
	 * These are the model's own list objects, taken in init; jumpTo reads only the one that
	 * matches mBkid.
	 */
	private BookKrecords mBookKrecords = null;
	private KbaseKrecords mKbaseKrecords = null;
	private NotebookKrecords mNotebookKrecords = null;
	
	private PopupWindow mPopupMarkMenu = null;
	private MarkWidget mMarkMenuView;
	/**
	 * Sent to the slideshow as "qry_cond" by play().
	 */
	private String mQrycond = "";
	
	private QaView mCurQpanel;
	/**
	 * Panel cache keyed by the type from qTypeFromKrecord, so records of the same type reuse one
	 * view; created in init only when the activity has an intent.
	 */
	private HashMap<Integer, QaView> mQPanels;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is inflated before the superclass call, so that call runs with mRootView
		// already set.
		mRootView = inflater.inflate(R.layout.krecord_fragment, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);	
		addListenService();
		init();
		// Must run during creation: hideNoteMenu and onMenuButtonClicked use the popup with no
		// null check.
		resetNoteMenuView();
		
		return mRootView;
	}
	
	@Override
	public void onPause() {
		// Stops any speech that is still playing when the screen leaves the foreground.
		Speaker.instance().cancelSpeak();
		super.onPause();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		// mQPanels is null when init found no intent; each cached panel is released before the map
		// is dropped.
		if (mQPanels != null) {
			Iterator<Map.Entry<Integer, QaView> > it = mQPanels.entrySet().iterator();
	        while(it.hasNext()){
	        	Map.Entry<Integer, QaView> entry = it.next();
	        	QaView question = entry.getValue();
	        	question.release();
	        }
	        mQPanels.clear();
	        mQPanels = null;
		}
		
		removeService();
		super.onDestroy();
	}
	
	private void addListenService () {
		DataSyncServiceController syncService = DataSyncServiceController.instance();
		syncService.addListener(this);	
	}
	
	/**
	 * Cancels pending record downloads started by jumpTo, if a controller exists, and then stops
	 * receiving sync notifications.
	 */
	private void removeService () {
		DataSyncServiceController syncService = DataSyncServiceController.instance();
		if (syncService.syncController != null)
			syncService.syncController.cancelSyncKreocrds();
		
		syncService.removeListener(this);
	}

	@Override
	public void onSyncServiceConnected() {
	}

	@Override
	public void onSyncNotify(SyncNotify notify) {			
		// Only a finished record sync redraws, at the same index, now that the downloaded copy can
		// be read; a single record, loaded by id, stays. Started and failed states change nothing.
		if (notify.m_type == SyncType.SYNC_KRECORDS && notify.m_status != SyncStatus.SYNC_STARTED) {
			if (notify.m_status == SyncStatus.SYNC_FINISHED) {
				Bundle args = getArguments();
				if (args == null || !args.getBoolean("single", false))
					jumpTo(mCurKrIndex);
			} else if (notify.m_status == SyncStatus.SYNC_FAILED) {
				
			}
		}
	}

	
	@SuppressLint("UseSparseArrays")
	private void init() {
		// Only the presence of the activity intent is checked; every value comes from the fragment
		// arguments.
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			mQPanels = new HashMap<Integer, QaView>();
			
			boolean noDecoration = false;
			Bundle args = getArguments();
			if (args != null) {
				mBkid = args.getString("bkid");
				// With arguments the index defaults to 0, so the first record shows.
				mCurKrIndex = args.getInt("krIndex", 0);
				mBkid = args.getString("bkid");
				noDecoration = args.getBoolean("noDecoration", false);
			}

			mNotebookKrecords = KrecordDetailModel.instance().mNotebookKrecords;
			// "noDecoration" swaps only the book list; the notebook and cross-book lists are the
			// same either way.
			if (noDecoration) {
				mBookKrecords = KrecordDetailModel.instance().mBookKrecordsNoDecoration;
			} else {
				mBookKrecords = KrecordDetailModel.instance().mBookKrecords;
			}
			
			mKbaseKrecords = KrecordDetailModel.instance().mKbaseKrecords;

			if (mCurKrIndex >= 0) {
				// args is non-null here, because mCurKrIndex only becomes non-negative after the
				// arguments were read.
				boolean singleItem = args.getBoolean("single", false);
				if (!singleItem) {
					jumpTo(mCurKrIndex);
				} else {
					// Single mode hides the toolbar and loads the record by its "krecord" id from
					// book mBkid, bypassing the lists.
					LinearLayout toolbar = (LinearLayout)mRootView.findViewById(R.id.toolbar);
					toolbar.setVisibility(View.GONE);
					
					int krecordId = args.getInt("krecord", 0);
					Krecord krecord = KrecordModel.instance().krecordById(mBkid, krecordId);
					showKrecord(krecord);
				}
			}
		}
	}
	
	private void resetNoteMenuView() {
		// Create the popup menu once.
		if(mMarkMenuView == null) {
			mMarkMenuView = new MarkWidget(getActivity());
			mMarkMenuView.setMarkListener(this);
	        mPopupMarkMenu = new PopupWindow(mMarkMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
        // The layout is reset on every creation, including when the popup already existed.
        mMarkMenuView.resetLayout(MarkWidget.NOTEMENU_LAYOUT_DETAIL, false);
	}
	
	/**
	 * Returns false when the index found no record, or when the record has a krid but both
	 * question and answer are empty; an out-of-range index leaves krecord null and changes nothing
	 * on screen.
	 */
	private boolean jumpTo(int index) {
		boolean result = true;
		Krecord krecord = null;
		
		DataSyncServiceController syncService = DataSyncServiceController.instance();
		// A null or empty book id selects the cross-book list mKbaseKrecords.
		if (mBkid == null || mBkid.length() == 0) {
			if (mKbaseKrecords != null && (index >= 0 && index < mKbaseKrecords.ids.size())) {
				List<String> bookIds = new ArrayList<String>();
				List<String> krecordIds = new ArrayList<String>();

				KbaseKrecords.Info info = mKbaseKrecords.ids.get(index);
				
				int location = info.location;				
				String bkid = info.bkid;
				String krid = info.krid;
				// Locations below KR_LOC_CACHE are not local yet: a download is requested for this
				// one record. When there is no controller, or syncKrecords returns false, the
				// lookup switches to KR_LOC_OFFLINE. On success the current lookup still uses the
				// old location, and onSyncNotify later calls jumpTo again to load the downloaded
				// copy.
				if (location < Krecord.KR_LOC_CACHE) {
					bookIds.add(bkid);
					krecordIds.add(krid);
					
					Log.v(getClass().getSimpleName(), "try to download krecord: " + krid);
					if (syncService.syncController == null) {
						location = Krecord.KR_LOC_OFFLINE;
						Log.v(getClass().getSimpleName(), "syncController is null, offline?");
					} else if (!syncService.syncController.syncKrecords(bookIds, krecordIds)) {
						location = Krecord.KR_LOC_OFFLINE;
						Log.v(getClass().getSimpleName(), "offline!");
					}
				}

				krecord = KrecordModel.instance().getKrecord(bkid, krid, location);
				// Fallback for an entry whose refid differs from its krid: when nothing is found
				// under the krid, the referenced record is read from the normal location and
				// relabelled with the entry's krid.
				if (krecord.krid == null && !info.refid.equals(info.krid)) {
					Krecord krRef = KrecordModel.instance().getKrecord(info.bkid, info.refid, Krecord.KR_LOC_NORMAL);
					if (krRef.krid != null) {
						krecord = krRef;
						krecord.krid = info.krid;
					}
				}

				// One-based position label; for example, index 4 of 20 entries gives "5/20".
				krecord.itemCount = String.format("%d/%d", index + 1, mKbaseKrecords.ids.size());		
				showKrecord(krecord);
			}
		} else {
			if (BookModel.instance().isNotebook(mBkid)) {
				if (mNotebookKrecords != null && (index >= 0 && index < mNotebookKrecords.ids.size())) {
					if(mNotebookKrecords != null && mNotebookKrecords.ids.size() >0){
						// Same download-or-offline step as the cross-book branch, but the record
						// is read through NoteKrecordModel.
						int location = mNotebookKrecords.ids.get(index).location;
						String bkid = mNotebookKrecords.ids.get(index).bkid;
						String krid = mNotebookKrecords.ids.get(index).krid;

						List<String> bookIds = new ArrayList<String>();
						List<String> krecordIds = new ArrayList<String>();

						if (location < Krecord.KR_LOC_CACHE) {
							bookIds.add(bkid);
							krecordIds.add(krid);

							Log.v(getClass().getSimpleName(), "try to download krecord: " + krid);
							if (syncService.syncController == null) {
								location = Krecord.KR_LOC_OFFLINE;
								Log.v(getClass().getSimpleName(), "syncController is null, offline?");
							} else if (!syncService.syncController.syncKrecords(bookIds, krecordIds)) {
								location = Krecord.KR_LOC_OFFLINE;
								Log.v(getClass().getSimpleName(), "offline!");
							}
						}

						krecord = NoteKrecordModel.instance().getKrecord(bkid, krid, location);
						// Flags the record as coming from the notebook before it is shown.
						krecord.isNotebook = true;
						krecord.itemCount = String.format("%d/%d", index + 1, mNotebookKrecords.ids.size());		
						showKrecord(krecord);
					}
				}
			} else {
				if (mBookKrecords != null && (index >= 0 && index < mBookKrecords.ids.size())) {
					// Book lists hold integer record ids, which are looked up together with the
					// list's pack id and book id.
					int krecordId = mBookKrecords.ids.get(index).intValue();
					krecord = KrecordModel.instance().getKrecord(mBookKrecords.pkid, mBookKrecords.bkid, krecordId);
					krecord.itemCount = String.format("%d/%d", index + 1, mBookKrecords.ids.size());
					showKrecord(krecord);
				}
			}
		}

		if (krecord == null || (krecord.krid != null && krecord.answer.length() == 0 && krecord.question.length() == 0))
			result = false;

		return result;
	}

	/**
	 * The returned type also keys mQPanels and selects the panel class that QaCreator builds.
	 */
	private int qTypeFromKrecord(Krecord krecord) {
		int type = krecord.qtype;
		// Plain records with attached media are shown as media-only questions.
		if (type == 0 && KrecordModel.instance().mediaFilesAttached(krecord))
			type = 6;
		
		return type;
	}
	
	private void showKrecord(Krecord krecord) {
		// A null record, or one with an id of 0 or less, only hides the current panel (see the
		// else branch).
		if (krecord != null && krecord.id > 0) {
			krecord.fixMe();		
			
			int qType = qTypeFromKrecord(krecord);
			QaView qPanel;
			if(mQPanels.containsKey(qType)) {
				qPanel = mQPanels.get(qType);
			}
			else {
				qPanel = QaCreator.instance().createQa(getActivity(), qType, 3);
				
				mQPanels.put(qType, qPanel);
			}
			
			qPanel.setMarkListener(this);			
			// A panel is swapped only when the type changes: the old one is removed and hidden,
			// and the new one is added at full size. A reused panel is just made visible again,
			// since an earlier invalid record may have hidden it.
			if (mCurQpanel != qPanel) {
				LinearLayout container = (LinearLayout)mRootView.findViewById(R.id.question_container);
				container.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				if (qPanel != null) {
					if (mCurQpanel != null) {
						container.removeView(mCurQpanel);
						mCurQpanel.setVisibility(View.INVISIBLE);
					}
					qPanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					container.addView(qPanel);
					
					mCurQpanel = qPanel;
					mCurQpanel.setVisibility(View.VISIBLE);
				}
				
				// The listener is set again on each swap. Only picture clicks act, opening
				// ImageActivity with the book, record, title, notes and picture index.
				mCurQpanel.setQaListener(new QaView.QaListener() {
					@Override
					public void onAnswerDone(boolean result, Bundle args) {
					}

					@Override
					public void onSpeakFailed() {
						
					}

					@Override
					public void onAnswerDidShown(QaView q) {
					}

					@Override
					public void onAnswerDidHiden(QaView q) {
					}
					@Override
					public void onPictureClicked(QaView q, String bookId,
							String krid, String notes1, String title, int index) {
						Intent intent = new Intent(getActivity(), ImageActivity.class);
		    			intent.putExtra("bkid", bookId);
		    			intent.putExtra("krid", krid);
		    			intent.putExtra("title", title);
		    			intent.putExtra("notes1", notes1);
						intent.putExtra("index", index);
						startActivity(intent);
					}
					@Override
					public void onHeaderClicked(String bookid) {
						
					}
					@Override
					public void onAnswerMaxNum() {
					}
				});
				
			} else
				mCurQpanel.setVisibility(View.VISIBLE);			
			// Data is loaded after the panel is in place, for both new and reused panels.
			QaCreator.instance().resetQuestionWithData(qPanel, krecord, null, null);
		} else {
			if (mCurQpanel != null)
				mCurQpanel.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		hideNoteMenu();
	}

	/**
	 * Opens the slideshow at the current index for the same book and query condition.
	 */
	private void play() {
		Intent intent = new Intent(getActivity(), KrecordSlideshowActivity.class);
		Bundle bl = new Bundle();
		bl.putInt("option", 3);
		bl.putString("bkid", mBkid);
		bl.putString("qry_cond", mQrycond);
		bl.putBoolean("playlistcontent", true);
		bl.putInt("startindex", mCurKrIndex);
		intent.putExtras(bl);
		startActivity(intent);
	}

	
	@Override
	public void onButtonClicked(int index) {
		hideNoteMenu();
	}

	@Override
	public void onMenuButtonClicked(View clickedView, Handler h, Krecord k) {
		mMarkMenuView.setKrecord(k);
		mMarkMenuView.setHandler(h);
		mMarkMenuView.setClickedView(clickedView);
	    
        mPopupMarkMenu.setBackgroundDrawable(new BitmapDrawable());
        mPopupMarkMenu.update();
        
        int[] location = new int[]{0,0};
        clickedView.getLocationInWindow(location);
        int x = location[0] + clickedView.getWidth() + UnitConverter.dip2px(clickedView.getContext(), 20);
        int y = location[1] - UnitConverter.dip2px(clickedView.getContext(), 90);
        // The coordinates are window-absolute, measured against the current panel's root view.
        mPopupMarkMenu.showAtLocation(mCurQpanel.getRootView(), Gravity.TOP | Gravity.LEFT, x, y);
	}
	
	@Override
	public void onCloseClicked() {
	}
	
	/**
	 * Called on any click and on any widget button, so the popup closes after each choice.
	 */
	private void hideNoteMenu () {
        mPopupMarkMenu.dismiss();
	}
}
