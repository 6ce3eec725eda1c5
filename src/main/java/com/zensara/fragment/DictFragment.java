/*
 * Drives a dictionary screen: an edit box for the term, a candidate list filled from the EsDicts
 * table as the user types, a search-history panel, and a QaView that shows the looked-up entry
 * with a popup mark menu. Typing in, tapping or clearing the box opens the candidate list and
 * hides history. Picking a candidate or a history row, or pressing Enter, sets mSearchTerm and
 * calls searchTerm. searchTerm loads the entry, merges memory data through Krecords, shows it and,
 * when asked, prepends it to History. The three terms persist per user through Pref, and panel
 * visibility survives through the saved bundle or the fields set in onStop.
 */
package com.zensara.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.EditableListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zensara.controller.learn.MarkController;
import com.zensara.database.Database;
import com.zensara.database.dict.EsDict;
import com.zensara.database.dict.EsDicts;
import com.zensara.database.krecord.Krecord;
import com.zensara.ercet.MarkWidget;
import com.zensara.ercet.R;
import com.zensara.pref.Pref;
import com.zensara.theme.StylizedArrayAdapter;
import com.zensara.util.device.ErUtil;
import com.zensara.util.device.UnitConverter;
import com.zensara.view.question.QaCreator;
import com.zensara.view.question.QaView;

import java.util.ArrayList;
import java.util.List;

public class DictFragment extends ErFragment  {
	
	/**
	 * Bundle keys for candidate-list visibility, history-panel visibility and history edit mode,
	 * written in onSaveInstanceState and read back in onCreateView.
	 */
	private static String STATE_SHOW_CANDIDATES = "show_candidates";
	private static String STATE_SHOW_HISTORY = "show_history";
	private static String STATE_HISTORY_ENABLE_EDIT = "history_enable_edit";
	
	private ArrayAdapter<String> mCandidateAdapter;
	/**
	 * One-shot flag: when true, the next onTextChanged still updates mEditTerm but does not reopen
	 * candidates, and then clears itself; it is set before each programmatic setText.
	 */
	private boolean mIgnoreTextChangedEvent = false;
	private EsDict mDictData = new EsDict();
	
	/**
	 * Handed to the candidate adapter when it is created.
	 */
	private ArrayList<String> mStrings = new ArrayList<String>();
	/**
	 * Entries behind the candidate rows, in row order; a click at position n reads the question of
	 * entry n, so this list must be replaced together with the adapter contents.
	 */
	private List<EsDict> mListItem = new ArrayList<EsDict>();

	/**
	 * Focusable popup holding mMarkMenuView; it stays null until initMarkMenuView runs.
	 */
	private PopupWindow mPopupMarkMenu = null;

	private MarkWidget mMarkMenuView;
	private QaView mQa;
	/**
	 * Visibility recorded in onStop and used by onCreateView when there is no saved bundle.
	 */
	private boolean mShowCandidates = false;
	private boolean mShowHistory = false;
	private boolean mEnableEdit = false;
	private History mHistory;
	/**
	 * mSearchTerm is the last term looked up, mCandidateTerm the text the candidate query uses,
	 * and mEditTerm the live text of the box; savePref stores all three per user.
	 */
	private String mSearchTerm;
	private String mCandidateTerm;
	private String mEditTerm;
	private EditableListAdapter mHistoryAdapter;
	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(R.layout.dict_fragment, container, false);
        
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Init order matters: the search box restores its text under the ignore flag before the
        // candidate adapter exists, and searchTerm needs mQa, so the search runs only after
        // initQaView.
        initSearchView();
        initCandidatesView();
        initHistoryView();
        initQaView();
        initMarkMenuView();
        
        // Redisplays the restored mSearchTerm without adding it to history; an empty term hides
        // the Qa and shows no no-result text.
        searchTerm(false);
        
		// A saved bundle wins over the fields set in onStop; a saved true for history maps to 1
		// (show) and false to -1 (hide) in showHistoryView's scheme.
		if (savedInstanceState != null) {
			showCandidatesView(savedInstanceState.getBoolean(STATE_SHOW_CANDIDATES, false));
			showHistoryView(savedInstanceState.getBoolean(STATE_SHOW_HISTORY, false) ? 1 : -1);
			mEnableEdit = savedInstanceState.getBoolean(STATE_HISTORY_ENABLE_EDIT, mEnableEdit);
		} else {
			showCandidatesView(mShowCandidates);
			showHistoryView(mShowHistory ? 1 : -1);
		}
        return mRootView;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Visibility is read straight from the views; a view missing from the layout leaves its
        // key out, so the restore falls back to false.
        if (mRootView != null) {
	        View vCandidates = mRootView.findViewById(R.id.candidates);
	        if (vCandidates != null)
	        	outState.putBoolean(STATE_SHOW_CANDIDATES, vCandidates.getVisibility() == View.VISIBLE);
	        View vHistory = mRootView.findViewById(R.id.history);
	        if (vHistory != null)
	        	outState.putBoolean(STATE_SHOW_HISTORY, vHistory.getVisibility() == View.VISIBLE);
        }
        outState.putBoolean(STATE_HISTORY_ENABLE_EDIT, mEnableEdit);
		super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void loadPref() {
    	mSearchTerm = Pref.instance().getStringOfCurUser("dict_search_term", "");
    	mCandidateTerm = Pref.instance().getStringOfCurUser("dict_candidate_term", "");
    	mEditTerm = Pref.instance().getStringOfCurUser("dict_edit_term", "");
    }
    
    @Override
    protected void savePref() {
    	Pref.instance().setStringOfCurUser("dict_search_term", mSearchTerm);
    	Pref.instance().setStringOfCurUser("dict_candidate_term", mCandidateTerm);
    	Pref.instance().setStringOfCurUser("dict_edit_term", mEditTerm);
    }
    
	@Override
    public void onStop() {
        // Captures the panel states on the instance, so a view recreated without a bundle reopens
        // them as they were.
        View vCandidates = mRootView.findViewById(R.id.candidates);
        if (vCandidates != null)
        	mShowCandidates = vCandidates.getVisibility() == View.VISIBLE;
        
        View vgHistory = mRootView.findViewById(R.id.vgHistory);
        if (vgHistory != null)
        	mShowHistory = vgHistory.getVisibility() == View.VISIBLE;
        
        // Flushes MarkController's pending state on every stop.
        MarkController.instance().saveAndCommit();
		super.onStop();
    }

    @Override
    public void onDestroy() {
        // mQa is created in onCreateView, so it can be null if the view was never built.
        if (mQa != null)
            mQa.release();
        super.onDestroy();
    }
	
	private void initSearchView() {
        final EditText vTerm = (EditText)mRootView.findViewById(R.id.etword); 
        vTerm.setInputType(InputType.TYPE_CLASS_TEXT);
        
        vTerm.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
            	// Enter searches, records the term in history and is consumed; any other key
            	// returns false so the box handles it normally.
            	boolean rtv = true;
        		if (keyCode == KeyEvent.KEYCODE_ENTER) {
        			mSearchTerm = vTerm.getText().toString();
        			searchTerm(true);
        		} else {
        			rtv = false;
        		}
        		
        		return rtv;
            }
        });
        
        vTerm.addTextChangedListener(new TextWatcher() {
        	public void afterTextChanged(Editable s) {
        	}

        	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        	}

        	public void onTextChanged(CharSequence s, int start, int before, int count) {
        		// mEditTerm follows every change, flagged ones included, so the typed text is
        		// saved even when the candidates stay closed.
        		mEditTerm = vTerm.getText().toString();
        		if (!mIgnoreTextChangedEvent) {
        			mCandidateTerm = mEditTerm;
	            	showCandidatesView(true);
	            	showHistoryView(-1);
	            }
        		// Cleared on each call, so the flag suppresses exactly one change event.
        		mIgnoreTextChangedEvent = false;
        	}
        });
        
        // The flag makes the next onTextChanged skip opening candidates, so restoring the saved
        // text on creation does not pop the list up. The watcher is added first, so it clears it.
        mIgnoreTextChangedEvent = true;
        vTerm.setText(mEditTerm);
        
        // Tapping the box closes the mark popup and reopens candidates for the current text;
        // returning false lets the EditText still take focus and place the cursor.
        vTerm.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
            	hideMarkMenu();
            	mCandidateTerm = vTerm.getText().toString();
                showCandidatesView(true);
            	showHistoryView(-1);
            	return false;
            }
        });
        
        View.OnClickListener onClearTextClick = new View.OnClickListener() {
        	
            public void onClick(View v) {
            	switch (v.getId()) {
            	case R.id.vgClearTerm:
            	case R.id.vClearTerm:
            		// The flag stops the watcher's own candidate update for this change; the calls
            		// below then show the candidate list, refilled from mCandidateTerm as it
            		// stands, and hide history.
            		mIgnoreTextChangedEvent = true;
            		vTerm.setText("");
                	hideMarkMenu();
                    showCandidatesView(true);
                	showHistoryView(-1);
            		break;
            	}
            }
        };
        
        // The clear action is wired to both the layout group and the button inside it, so either
        // hit area works; the switch ignores any other id.
        LinearLayout vgClearTerm = (LinearLayout)mRootView.findViewById(R.id.vgClearTerm);
		Button vClearTerm = (Button)mRootView.findViewById(R.id.vClearTerm);
        vgClearTerm.setOnClickListener(onClearTextClick);
        vClearTerm.setOnClickListener(onClearTextClick);
	}
	
	private void initCandidatesView() {
		ListView vCandidates = (ListView)mRootView.findViewById(R.id.candidates);
		
		// The adapter starts empty; its rows are filled only by showCandidatesView.
		mCandidateAdapter = new StylizedArrayAdapter(getActivity(), R.layout.dict_word_list, mStrings);
		vCandidates.setAdapter(mCandidateAdapter);
		showCandidatesView(false);
		vCandidates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		// Relies on mListItem matching the rows as last filled; the chosen entry is
        		// searched and saved to history.
        		mSearchTerm = mListItem.get(position).question;
        		searchTerm(true);
	        }
	    });
	}
	
	private void initHistoryView() {
		// History is loaded from the path Pref gives, and the adapter holds a string snapshot that
		// is reset after every change to mHistory.
		mHistory = new History(Pref.instance().getSearchHistoryPath());
		ListView vHistory = (ListView)mRootView.findViewById(R.id.history);
		mHistoryAdapter = new EditableListAdapter(getActivity());
		mHistoryAdapter.setStringList(mHistory.toStringList());
		mHistoryAdapter.enableEdit(mEnableEdit);
		vHistory.setAdapter(mHistoryAdapter);
		vHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		// searchTerm runs first and hides candidates; the box is then filled under the
        		// ignore flag so the text change does not reopen them, and mCandidateTerm is
        		// synced so a later tap lists candidates for this term.
        		mSearchTerm = mHistory.get(position).q;
        		searchTerm(true);
    			EditText vTerm = (EditText)mRootView.findViewById(R.id.etword);
        		mIgnoreTextChangedEvent = true;
        		vTerm.setText(mSearchTerm);
        		mCandidateTerm = mSearchTerm;
	        }
	    });
		showHistoryView(-1);
		
		View.OnClickListener onClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// 0 toggles the panel; the soft keyboard is hidden each time it is toggled.
				showHistoryView(0);
				ErUtil.hideSoftKeyboard(getActivity());
			}
		};
		
    	View vCmdHistory = mRootView.findViewById(R.id.vCmdHistory);
    	if (vCmdHistory != null)
            vCmdHistory.setOnClickListener(onClickListener);
    	
    	View vgCmdHistory = mRootView.findViewById(R.id.vgCmdHistory);
    	if (vgCmdHistory != null)
    		vgCmdHistory.setOnClickListener(onClickListener);
    	
		final Button vCmdEdit = (Button)mRootView.findViewById(R.id.vCmdEdit);
		if (vCmdEdit != null) {
			// The label names what the next tap does: done while editing, edit otherwise.
			vCmdEdit.setText(mEnableEdit ? R.string.dict_edit_history_done : R.string.dict_edit_history);
			vCmdEdit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The adapter's own state decides the toggle; mEnableEdit copies it so it goes
					// into the saved bundle.
					boolean bEnabled = mHistoryAdapter.isEditEnabled();
					mEnableEdit = !bEnabled;
					mHistoryAdapter.enableEdit(mEnableEdit);
					vCmdEdit.setText(mEnableEdit ? R.string.dict_edit_history_done : R.string.dict_edit_history);
				}
			});
		}
		
		mHistoryAdapter.setOnEditListener(new EditableListAdapter.OnEditListener() {
			public void onDelete(int position) {
				// The adapter position indexes mHistory directly, which holds because the adapter
				// list is rebuilt from mHistory after each change.
				mHistory.remove(position);
				mHistoryAdapter.setStringList(mHistory.toStringList());
			}
		});
		
		View vCmdClear = mRootView.findViewById(R.id.vCmdClear);
		if (vCmdClear != null) {
			vCmdClear.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mHistory.clear();
					// Empties the stored history, then passes null as the adapter's list.
					mHistoryAdapter.setStringList(null);
				}
			});
		}
	}
	
	private void initQaView() {
		// Builds the QaView that displays results and makes it fill vg_content, reusing its
		// existing layout params object when it has one.
		mQa = QaCreator.instance().createQa(getActivity(), 0, 6);
		LinearLayout container = (LinearLayout)mRootView.findViewById(R.id.vg_content);
		ViewGroup.LayoutParams params = mQa.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		} else { 
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		mQa.setLayoutParams(params);
		container.addView(mQa);
        // Mark actions from the Qa come back to mMarkListener; mMarkMenuView is not built yet
        // here, but the listener reads it only when a menu button is clicked.
        mQa.setMarkListener(mMarkListener);
        // A tap on the background closes the popup, the candidates and the history.
        mRootView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideMarkMenu();
				showCandidatesView(false);
            	showHistoryView(-1);
			}
		});
	}
	
	private void initMarkMenuView() {
        // The widget and the popup are made once, the popup as focusable; later calls only reset
        // the widget layout.
        if (mMarkMenuView == null) {
            mMarkMenuView = new MarkWidget(getActivity());
            mMarkMenuView.setMarkListener(mMarkListener);
            mPopupMarkMenu = new PopupWindow(mMarkMenuView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        mMarkMenuView.resetLayout(MarkWidget.NOTEMENU_LAYOUT_DETAIL, false);
	}
	
	/**
	 * Looks up mSearchTerm and shows the result; bSave adds a hit to history. Returns false when
	 * the dict feature is off or the lookup returns null, and true whenever it returns an object,
	 * even one without a question.
	 */
	private boolean searchTerm(boolean bSave) {
		boolean result = false;
		if (Pref.instance().hasFeature("dict")) {
			TextView vNoResult = (TextView)mRootView.findViewById(R.id.vNoResult);
			// Resets the Qa buttons before new content is loaded.
			mQa.resetButton(true);
			// query db.
			EsDicts dicts = Database.instance().EsDicts();
			mDictData = dicts.getItemContent(mSearchTerm);
    		
			// A hit needs both an entry and a question; the entry fields are copied into a Krecord
			// so Krecords can attach memory data, and the returned record is the one displayed and
			// saved.
			if ((mDictData != null) && (mDictData.question != null)) {
				// search mem.
				Krecord krecord = new Krecord();
				krecord.id = mDictData.id;
				krecord.krid = mDictData.mongoId;
				krecord.refid = mDictData.refId;
				krecord.question = mDictData.question;
				krecord.answer = mDictData.answer;
				krecord.bkid = mDictData.book_mongoId;
				krecord.notes = mDictData.notes;
				krecord.notes1 = mDictData.notes1;
				krecord = Database.instance().Krecords().memsByKrecord(krecord);
				
				mQa.setVisibility(View.VISIBLE);
				QaCreator.instance().resetQuestionWithData(mQa, krecord, null, null);
				if (bSave) {
	    			// History stores the record id, question and answer, and the adapter is
	    			// refreshed from it.
	    			mHistory.prepend(krecord.krid, krecord.question, krecord.answer);
					mHistoryAdapter.setStringList(mHistory.toStringList());
				}
				
				if (vNoResult != null)
					vNoResult.setVisibility(View.GONE);
			} else {
				mQa.setVisibility(View.GONE);
				
				if (vNoResult != null) {
					// The no-result text appears only for a non-blank term, so a blank or empty
					// box shows an empty area instead.
					if (mSearchTerm.trim().length() > 0)
						vNoResult.setVisibility(View.VISIBLE);
					else
						vNoResult.setVisibility(View.GONE);
				}
			}
			
			// Every search ends with candidates and history hidden and the keyboard closed.
			showCandidatesView(false);
        	showHistoryView(-1);
			ErUtil.hideSoftKeyboard(getActivity());
			
			result = (mDictData == null) ? false : true;
		}
		
		return result;
	}
	
	/**
	 * Shows and refills the candidate list for mCandidateTerm, or hides it; with the dict feature
	 * off, a show request hides it. Hiding uses INVISIBLE, so the list keeps its layout space, and
	 * leaves the rows untouched.
	 */
	private void showCandidatesView(boolean bShow) {
		View vCandidates = mRootView.findViewById(R.id.candidates);
		if (vCandidates != null) {
			if (bShow && Pref.instance().hasFeature("dict")) {
				vCandidates.setVisibility(View.VISIBLE);
				// The adapter is cleared and mListItem replaced together so row positions keep
				// matching entries.
				mCandidateAdapter.clear();
				EsDicts dicts = Database.instance().EsDicts();
				mListItem = dicts.getListItems(mCandidateTerm, 15);
				if (mListItem.size() > 0) {
					for (int i = 0 ; i < mListItem.size(); i ++)
						mCandidateAdapter.add(mListItem.get(i).question);
				}
			} else {
				vCandidates.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * nShow follows a three-way rule: 0 toggles, positive shows, negative hides. For example, 0
	 * while the panel is visible makes it INVISIBLE and deselects vCmdHistory. The button's
	 * selected state always mirrors the result and is cleared when vgHistory is missing.
	 */
	private void showHistoryView(int nShow) {
		boolean bSelected = false;
		View vgHistory = mRootView.findViewById(R.id.vgHistory);
		if (vgHistory != null) {
			if (nShow == 0) {
				if (vgHistory.getVisibility() != View.VISIBLE) {
					vgHistory.setVisibility(View.VISIBLE);
					bSelected = true;
				} else {
					vgHistory.setVisibility(View.INVISIBLE);
					bSelected = false;
				}
			} else if (nShow > 0) {  
				vgHistory.setVisibility(View.VISIBLE);
				bSelected = true;
			} else {
				vgHistory.setVisibility(View.INVISIBLE);
				bSelected = false;
			}
		}
		
    	View vCmdHistory = mRootView.findViewById(R.id.vCmdHistory);
    	if (vCmdHistory != null)
    		vCmdHistory.setSelected(bSelected);
	}
	
	/**
	 * Needs initMarkMenuView to have run, since mPopupMarkMenu is created there.
	 */
	private void hideMarkMenu() {
		mPopupMarkMenu.dismiss();
	}
	
	/**
	 * Shared by the Qa view and the mark widget: the Qa's menu button opens the popup, and a
	 * widget button closes it.
	 */
	private MarkWidget.MarkListener mMarkListener = new MarkWidget.MarkListener() {
	  
        public void onMenuButtonClicked(View clickedView, Handler h, Krecord krecord) {
        	// Hands the widget the record, the tapped view and the caller's handler before showing
        	// it.
        	mMarkMenuView.setKrecord(krecord);
        	mMarkMenuView.setClickedView(clickedView);
        	mMarkMenuView.setHandler(h);
        	
        	// A non-null background is set before update so touches outside the focusable popup
        	// dismiss it.
        	mPopupMarkMenu.setBackgroundDrawable(new BitmapDrawable());
            mPopupMarkMenu.update();

            int[] location = new int[] {0, 0};
            clickedView.getLocationInWindow(location);
            // Places the popup to the right of and above the tapped view, in window coordinates:
            // with the view at (100, 500), 60 px wide, and dip2px giving 40 and 180 px, it opens
            // at (200, 320).
            int x = location[0] + clickedView.getWidth() + UnitConverter.dip2px(clickedView.getContext(), 20.0F);
            int y = location[1] - UnitConverter.dip2px(clickedView.getContext(), 90.0F);
            mPopupMarkMenu.showAtLocation(mQa.getRootView(), Gravity.TOP | Gravity.LEFT, x, y);
        }

		public void onButtonClicked(int buttonId) {
			// Any widget button closes the popup; onCloseClicked does nothing.
			hideMarkMenu();
		}

        public void onCloseClicked() {
        }
    };
    
}
