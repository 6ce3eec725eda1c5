/*
 * Hosts the main screen: a container that shows one sub-screen fragment at a time, keyed by string
 * tags, and a toolbar of tab buttons whose icons mark the shown tab. onCreate opens the database
 * and, only when that succeeds, starts sync, a repeating alarm, model observers and login.
 * onResume then builds the tab table and picks the sub-screen to show. Sub-screens are switched
 * through startSubapp, which accepts only tags present in mTabs and hands off to showFragment;
 * that method detaches every other tracked fragment and attaches or creates the requested one.
 * Session and memory changes arrive through update, and sync completion through onSyncFinish.
 */
package com.zensara.ercet;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zensara.controller.dataSync.AutoSyncController;
import com.zensara.controller.session.SessionController;
import com.zensara.controller.session.SessionNotify;
import com.zensara.database.Database;
import com.zensara.easyreadui.EreadFragment;
import com.zensara.fragment.BookshelfFragment;
import com.zensara.fragment.DictFragment;
import com.zensara.fragment.DictInstaller;
import com.zensara.fragment.PrefFragment;
import com.zensara.fragment.ShareBlock;
import com.zensara.fragment.StartFragment;
import com.zensara.fragment.SyncFragment;
import com.zensara.fragment.UpdateFragment;
import com.zensara.fragment.VoiceInstaller;
import com.zensara.model.books.BookModel;
import com.zensara.model.books.PackModel;
import com.zensara.model.krecord.NoteKrecordModel;
import com.zensara.model.mems.MemModel;
import com.zensara.model.mems.MemsChangedNotify;
import com.zensara.model.reminder.ReminderModel;
import com.zensara.model.user.UserModel;
import com.zensara.pref.Pref;
import com.zensara.theme.Theme;
import com.zensara.util.device.DeviceInfo;
import com.zensara.util.device.ErUtil;
import com.zensara.util.view.ViewUtil;
import com.zensara.view.customview.ErActivity;
import com.zensara.view.customview.ErAlertDialog;
import com.zensara.view.sync.SyncDialog;
import com.zensara.widget.ErImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class EasyroteActivity extends ErActivity implements Observer, View.OnClickListener, SyncDialog.SyncDialogListener {
	
	/**
	 * Bundle keys under which onCreate reads back the orientation and the shown sub-screen tag.
	 */
	static final String 						STATE_CURRENT_ORIENTATION = "currentOrientation";	
	static final String 						STATE_CURRENT_FRAGMENT_TAG = "currentFragmentTag";
	
	public static final int ACTIVATE_ACTIVITY = 3;  
	
	/**
	 * Sub-screen tags, used both as fragment tags in the FragmentManager and as keys of mTabs;
	 * SUBAPP_HOME and SUBAPP_SEARCH get no mTabs entry, so startSubapp does nothing for them.
	 */
	public static final String SUBAPP_HOME = "home";
	public static final String SUBAPP_START = "start";
	public static final String SUBAPP_BOOKSHELF = "bookshelf";
	public static final String SUBAPP_SEARCH = "search";
	public static final String SUBAPP_EREAD = "eread";
	public static final String SUBAPP_PREFS = "prefs";
	
	/**
	 * Static, so it outlives activity recreation within the process and keeps initAlarm from
	 * registering the repeating alarm more than once.
	 */
	private static boolean 						mInitAlarmed = false;
		
	/**
	 * Maps sub-screen tags to their tab button, icons and fragment class; rebuilt on every
	 * onResume.
	 */
	protected HashMap<String, TabInfo> mTabs;
	protected int                               mOrientation;
	
	protected int 								mContainerId;	
	/**
	 * Tags of fragments this activity has added; showFragment detaches each of them that is not
	 * the target.
	 */
	protected ArrayList<String> 				mTags;
	/**
	 * Tag of the sub-screen currently shown; empty means none yet, which makes onResume open the
	 * start screen.
	 */
	protected String 							mCurFragTag = "";
	/**
	 * Set only when the user confirms exit; onDestroy then cancels the alarm, releases models,
	 * closes the database and ends the process.
	 */
	private boolean 							mExit = false;
	
	/**
	 * Time of the last accepted click, used by validClick to drop taps that come within 250 ms of
	 * it.
	 */
	private long                                mLastClickTime = 0;
	
	DictInstaller 								mDictInstaller;
	VoiceInstaller								mVoiceInstaller;
	private SyncFragment 						mSyncFrag;

	/**
	 * Create the View and init data.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// When restartMeIfInvalid returns true, no layout, database or observer setup runs here.
		if (restartMeIfInvalid()) return;	
		
		mRootView = getLayoutInflater().inflate(R.layout.main, null);		
		setContentView(mRootView);    
		
		initTheme();	
		// Sync, alarm, observers and login all need the database, so they run only when it opens;
		// otherwise the installed flag is cleared and an alert is shown.
		boolean dbOpenned = Database.instance().open();
		if (dbOpenned){
			initSync();
			initAlarm();
			initObservers();
			autoLogin();				
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
		else{	
		   Pref.instance().setDbInstalled(false);
		   String message = getResources().getString((dbOpenned) ? 
                  R.string.open_db_fail_tip : R.string.init_fail_tip);		
		   ViewUtil.showAlert(message, this, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  // Button index 0 leads to the login screen; other buttons take no action here.
                  if (which == 0){
                     showLoginActivity(null);
                  }                	
               }		    	   
           }, ErAlertDialog.Icon.Information);
		}				
		
		checkVisitor(this, false);		
		
		mContainerId = R.id.subapp_container;
		// Restores the shown tag and seeds mTags with it, so showFragment can later detach the
		// fragment the framework recreated under that tag.
		if (savedInstanceState != null) {
			mOrientation = savedInstanceState.getInt(STATE_CURRENT_ORIENTATION, -1);
			mCurFragTag = savedInstanceState.getString(STATE_CURRENT_FRAGMENT_TAG);	//restore current fragment
			if (mCurFragTag != null && mCurFragTag.length() > 0){
				mTags = new ArrayList<String>();
				mTags.add(mCurFragTag);				
			}
		}		
	}
	
	@Override
	public void onResume(){

		Boolean backToMe = false;
		// When the stored backToActivity preference names this class, the start screen is shown
		// again even if another sub-screen was current.
		if (Pref.instance().getString("backToActivity", "").equals(this.getClass().getName()))
			backToMe = true;
		
		super.onResume();		
		
		initTheme();	//first init theme.
		initTabButtons();
		initTabs();

		// Example: on first launch mCurFragTag is empty, so the start screen opens on page 1; page
		// 0 is the search page used by the search tab.
		if (backToMe || mCurFragTag == null || mCurFragTag.length() == 0){
			Bundle args = new Bundle();
			args.putInt("currentPage", 1);
			startSubapp(SUBAPP_START, args);
		}
		else if (isOrientationChanged()){	//rotate screen
			if (mCurFragTag.equals(SUBAPP_START)){
				startSubapp(SUBAPP_HOME, null);
			}
			else				
				startSubapp(mCurFragTag, null);
		}		
		
		showWeiboDlg();		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Store the current fragment tag.
		super.onSaveInstanceState(outState);
		// Read back in onCreate to restore the shown sub-screen.
		outState.putString(STATE_CURRENT_FRAGMENT_TAG, mCurFragTag);
	}
	
	@Override
	public void onStop(){
	   super.onStop();
	   System.gc(); 
	}
	
	@Override
	public void onDestroy(){
		// Removes this activity from the same five observables initObservers subscribed it to, so
		// those singletons keep no reference to it.
		SessionController.instance().deleteObserver(this);
		MemModel.instance().deleteObserver(this);
		UserModel.instance().deleteObserver(this);
		PackModel.instance().deleteObserver(this);
		BookModel.instance().deleteObserver(this);

		if (mVoiceInstaller != null)
			mVoiceInstaller.release();
		if (mDictInstaller != null)
			mDictInstaller.release();
		if (mSyncFrag != null)
		   mSyncFrag.release();
		
		super.onDestroy();
		// Full teardown runs only on a user-confirmed exit; a plain destroy, such as on rotation,
		// keeps the alarm, models and database alive.
		if (mExit){
			closeAlarm();
			
			PackModel.instance().release();
			Database.instance().close();
			System.exit(0); 
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: off the start screen it returns there; on the start screen it
		// first goes back to page 1, and only from page 1 asks to confirm exit.
		Boolean rtv = true;
		
		Boolean bExit = false;
		//按返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mCurFragTag.equals(SUBAPP_START)){
				FragmentManager fm = getSupportFragmentManager();			
				StartFragment curFrag = (StartFragment)fm.findFragmentByTag(mCurFragTag);
				if (curFrag.getCurrentPage() != 1)
					curFrag.setCurrentPage(1);
				else
					bExit = true;
			}
			else
				startSubapp(SUBAPP_START, null);
			
			if (bExit){
				//确定退出
				String msg = getResources().getString(R.string.warning_exit);	
				String appName = String.format(msg, getResources().getString(R.string.app_name));		
				ViewUtil.showAlert(appName, this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 confirms; mExit must be set before finish so onDestroy performs
						// the full teardown.
						if (which == 0){
							mExit = true;							
							finish();
						}						
					}		    	   
				}, 1);
			}
		} else {
			rtv = super.onKeyDown(keyCode, event);
		}
		
		return rtv;
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// Only session and memory notifications are handled; user, pack and book observables are
		// subscribed but their notifications are ignored here.
		if (observable == SessionController.instance()){
			SessionNotify notifyObject = (SessionNotify) data;
			// Other ids are ignored.
			if (notifyObject.m_id == SessionNotify.LOGIN_SUCCEED){
				onLoginSucceed();
			}
			else if (notifyObject.m_id == SessionNotify.NEED_LOGIN){
				showLoginActivity(null);
			}
		}
		else if (observable == MemModel.instance()){
			MemsChangedNotify notify = (MemsChangedNotify) data;
			// Memory changes that MemsChangedNotify.needSync accepts mark sync as pending, which
			// swaps the sync icon and stores the flag.
			if (notify != null && MemsChangedNotify.needSync(notify.m_type)){
				setSyncIconState(true); //sync by pending
			}
		}
	}	
	
	/**
	 * Keeps the sync icon and the per-user pref_sync_pending flag in step; initTabButtons reads
	 * the flag back to restore the icon.
	 */
	private void setSyncIconState(Boolean isPending){
		ErImageView btnSync = (ErImageView)findViewById(R.id.tab_sync);
		if (btnSync != null){
			if (isPending)
				btnSync.setImageResource(R.drawable.icon_sync_sync, R.drawable.icon_sync_night_sync);
			else
				btnSync.setImageResource(R.drawable.icon_sync, R.drawable.icon_sync_night);				
		}
		
		Pref.instance().setBooleanOfCurUser("pref_sync_pending", isPending);
	}
	
	private void initObservers(){
		PackModel.instance().initPackModel();
		NoteKrecordModel.instance().reset();
		
		//add observer.
		SessionController.instance().addObserver(this);
		UserModel.instance().addObserver(this);
		MemModel.instance().addObserver(this);
		PackModel.instance().addObserver(this);
		BookModel.instance().addObserver(this);
	}
	
	@Override
	public void initTheme(){
		super.initTheme();
		
		// Applies the toolbar background and sizes the separator: width in landscape, height in
		// portrait; a theme size of 0 hides it.
		Theme.Data theme =  Theme.instance().getData();
		View vNavibar = findViewById(R.id.toolbar);
		if (vNavibar != null){
			Theme.setBackground(vNavibar, theme.navibarBgColor, theme.navibarBgImage);
		}
		
		View vNavibarSep =  findViewById(R.id.main_navibar_sep);
		if (vNavibarSep != null){
			if (DeviceInfo.isLand()){
				if (theme.navibarSepSizeLand != 0){
					ViewGroup.LayoutParams params = vNavibarSep.getLayoutParams();
					params.width = theme.navibarSepSizeLand;
					vNavibarSep.setLayoutParams(params);
				}
				else
					vNavibarSep.setVisibility(View.GONE);
			}
			else{
				if (theme.navibarSepSizePort != 0){
					ViewGroup.LayoutParams params = vNavibarSep.getLayoutParams();
					params.height = theme.navibarSepSizePort;
					vNavibarSep.setLayoutParams(params);
				}
				else
					vNavibarSep.setVisibility(View.GONE);
			}
			Theme.setBackground(vNavibarSep, theme.navibarSepColor, theme.navibarSepImage);
		}
	}
	
	void initAlarm(){
		if (!mInitAlarmed){
			mInitAlarmed = true;
			
			Intent intent = new Intent(this,OnAlarmReceiver.class);
			// Request code 110 with this intent identifies the PendingIntent; closeAlarm builds it
			// the same way so cancel matches it.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
					110, intent, 0);

			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			// Fires first at once and then every 15 * 60 * 1000 = 900000 ms (15 minutes) of time
			// since boot; ELAPSED_REALTIME does not wake a sleeping device.
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
			SystemClock.elapsedRealtime(),
			15 * 60 * 1000,				
			pendingIntent);
		}
	}
	
	void closeAlarm(){
		Intent intent = new Intent(this,OnAlarmReceiver.class);
			
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
				110, intent, 0);
	
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}
	
	public void initTabButtons(){		
		// Each button below is looked up in the toolbar layout and skipped if absent.
		View parentView = findViewById(R.id.toolbar_layout);
		
		View btn = parentView.findViewById(R.id.container_tab_sync);
		if (btn != null){			
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sync starts only when initSync created mSyncFrag, which happens only after
					// the database opened.
					if(validClick() && mSyncFrag != null)
						mSyncFrag.startSync();
				}
			});
		}
		
		//init tab_sync pending image
		setSyncIconState(Pref.instance().getBooleanOfCurUser("pref_sync_pending", false));
		
		
		// With the easyread feature the reading tab shows and the search tab hides; without it the
		// reverse.
		btn = parentView.findViewById(R.id.container_tab_eread);
		if (btn != null){
			btn.setVisibility((Pref.instance().hasFeature("easyread")) ? View.VISIBLE : View.GONE);
		}
		
		btn = parentView.findViewById(R.id.container_tab_search);
		if (btn != null){
			btn.setVisibility((Pref.instance().hasFeature("easyread")) ? View.GONE : View.VISIBLE);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(validClick()){
						// On the start screen search is page 0 of the start fragment, so only the
						// page and the icons change; elsewhere the start screen is opened with
						// currentPage 0.
						if (mCurFragTag.equals(SUBAPP_START)){
							StartFragment curFrag = (StartFragment)getSupportFragmentManager().findFragmentByTag(SUBAPP_START);
							curFrag.setCurrentPage(0);
							setCurSubapp(mCurFragTag, false);
							setCurSubapp(SUBAPP_SEARCH, true);
						}
						else{
							Bundle args = new Bundle();
							args.putInt("currentPage", 0);
							startSubapp(SUBAPP_START, args);
							
							FragmentManager fm = getSupportFragmentManager();			
							// Found by mCurFragTag, which startSubapp has just set to the start
							// tag, so the cast matches.
							StartFragment curFrag = (StartFragment)fm.findFragmentByTag(mCurFragTag);
							curFrag.setCurrentPage(0);
						}				
					}
				}
			});
		}
	}
	
	private void initSync(){
		AutoSyncController.instance().start();
		// The sync fragment is created once and kept; this activity listens for its finish through
		// onSyncFinish.
		if (mSyncFrag == null){
		   mSyncFrag = new SyncFragment();
		   mSyncFrag.setActivity(this);
		   mSyncFrag.addListener(this);
		}
	}
		
	public void initTabs(){
		// TabInfo argument order: view id, day icon, day selected icon, night icon, night selected
		// icon, fragment class.
		mTabs = new HashMap<String, TabInfo>();
		mTabs.put(SUBAPP_START, new TabInfo(R.id.tab_home, 
				R.drawable.icon_home, R.drawable.icon_home_c, R.drawable.icon_home_night, R.drawable.icon_home_night_c, StartFragment.class));
		mTabs.put(SUBAPP_BOOKSHELF, new TabInfo(R.id.tab_bookshelf, 
				R.drawable.icon_bookshelf, R.drawable.icon_bookshelf_c, R.drawable.icon_bookshelf_night, R.drawable.icon_bookshelf_night_c, BookshelfFragment.class));
		mTabs.put(SUBAPP_EREAD, new TabInfo(R.id.tab_eread, 
				R.drawable.icon_eread, R.drawable.icon_eread_c, R.drawable.icon_eread_night, R.drawable.icon_eread_night_c, EreadFragment.class));
		mTabs.put(SUBAPP_PREFS, new TabInfo(R.id.tab_pref, 
				R.drawable.icon_pref, R.drawable.icon_pref_c, R.drawable.icon_pref_night, R.drawable.icon_pref_night_c, PrefFragment.class));
	
		View parentView = findViewById(R.id.toolbar_layout);
		for (final Map.Entry<String, TabInfo> info : mTabs.entrySet()){
			View btn = parentView.findViewById(info.getValue().viewResId);
			if (btn != null){
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (validClick()){
							// Home tab: on the start screen it returns to page 1; elsewhere it
							// shows the start screen and raises its page to 1 if it was lower.
							if (info.getKey().equals(SUBAPP_START)){
								if (mCurFragTag.equals(SUBAPP_START)){
									FragmentManager fm = getSupportFragmentManager();			
									StartFragment curFrag = (StartFragment)fm.findFragmentByTag(mCurFragTag);
									curFrag.setCurrentPage(1);
								}
								else{									
									startSubapp(info.getKey(),null);
									
									FragmentManager fm = getSupportFragmentManager();			
									StartFragment curFrag = (StartFragment)fm.findFragmentByTag(mCurFragTag);
									if (curFrag.getCurrentPage() < 1)
										curFrag.setCurrentPage(1);
								}
							}
							else
								startSubapp(info.getKey(),null);
						}
					}
				});
			}	
		}
	}
	
	/**
	 * Swaps a tab icon between selected and normal; search has no mTabs entry, so its TabInfo is
	 * built here, and other unknown tags change nothing.
	 */
	private void setCurSubapp(String tag, Boolean bSet){
		TabInfo tab = mTabs.get(tag);
		if (tab == null && tag.equals(SUBAPP_SEARCH))
			tab = new TabInfo(R.id.tab_search, 
					R.drawable.icon_search, R.drawable.icon_search_c, R.drawable.icon_search_night, R.drawable.icon_search_night_c, DictFragment.class);
		
		if (tab != null){	
			final ErImageView v = (ErImageView)findViewById(tab.viewResId);
			if (bSet)
				v.setImageResource(tab.curImageResIdDay, tab.curImageResIdNight);
			else
				v.setImageResource(tab.imageResIdDay, tab.imageResIdNight);
		}
	}
	
	private void showFragment(String tag, Bundle args){
		ErUtil.hideSoftKeyboard(this);
		
		// pageIndex stays -1 unless the start tag comes with a currentPage argument; page 0
		// selects the search icon, any other value selects the tag's own icon and clears search.
		// Example: start with currentPage 1 selects home and unselects search.
		int pageIndex = -1;
		if (tag.equals(SUBAPP_START) && args != null)
			pageIndex = args.getInt("currentPage", pageIndex);
		if (pageIndex == 0)
			setCurSubapp(SUBAPP_SEARCH, true);
		else{
			setCurSubapp(tag, true);
			setCurSubapp(SUBAPP_SEARCH, false);
		}
		
		if (!tag.equals(mCurFragTag))
			setCurSubapp(mCurFragTag, false);
			
		FragmentManager fm = getSupportFragmentManager();
		// Without explicit args the activity's launch extras go to a newly created fragment.
		if (args == null)
			args = getIntent().getExtras();
		
		Fragment currentFragment = fm.findFragmentByTag(mCurFragTag);
		Boolean doNothing = false;
		// Showing the tag that is already attached changes no fragments, so repeated taps do not
		// rebuild the screen.
		if (mCurFragTag.equals(tag) && currentFragment != null && !currentFragment.isDetached()){
			doNothing = true;
		}		
		if (!doNothing){
			FragmentTransaction ft = fm.beginTransaction();
			
			// Detaches every other tracked fragment so only one sub-screen stays attached;
			// detached fragments keep their state and are reattached by tag later.
			if (mTags != null){
				for(int i=0; i<mTags.size();i++){
					String t = mTags.get(i);			
					Fragment fragment = fm.findFragmentByTag(t);
					if (fragment != null && !fragment.isDetached() && !t.equals(mCurFragTag)){
						if (ft == null){
							ft = fm.beginTransaction();
						}
						ft.detach(fragment);
					}				
				}
			}	
			
			if (currentFragment != null && !currentFragment.isDetached()){
				ft.detach(currentFragment);
				ft.setTransition(FragmentTransaction.TRANSIT_NONE);
			}		
						
			Fragment fragment = fm.findFragmentByTag(tag);			
			// A new fragment is added under its tag and remembered in mTags; an existing one is
			// reattached.
			if (fragment == null){
				fragment = createFragment(tag, args);					
				if (fragment != null){
					ft.replace(mContainerId, fragment, tag);
					if (mTags == null)
						mTags = new ArrayList<String>();
					mTags.add(tag);
				}
			}
			else{
				ft.attach(fragment);					
			}
			
			mCurFragTag = tag;				
			ft.setTransition(FragmentTransaction.TRANSIT_NONE);
			ft.commit();
			// Runs the transaction now, so callers can find the new fragment by tag right after
			// startSubapp, as the tab handlers do.
			fm.executePendingTransactions();
		}
	}
	
	/**
	 * Copies the call's args first and the tab's own args last, so the tab's values win on equal
	 * keys.
	 */
	private Fragment createFragment(String tag, Bundle args){
		Fragment fragment = null;
		TabInfo info = mTabs.get(tag);
		if (info != null){
			Bundle bundle = new Bundle();
			if (args != null)
				bundle.putAll(args);
			if (info.args != null)
				bundle.putAll(info.args);
			
			fragment = Fragment.instantiate(this, info.clss.getName(), bundle);
			if (fragment instanceof StartFragment){
				StartFragment f = (StartFragment)fragment;
				// Keeps the home and search icons in step as the start fragment's pages change,
				// but only while it is the shown sub-screen.
				f.setOnPageSelectedListener(new StartFragment.OnPageSelectedListener() {
					@Override
					public void onPageSelected(int index) {
						if (mCurFragTag.equals(SUBAPP_START)){
							if (index == 0){
								setCurSubapp(mCurFragTag, false);
								setCurSubapp(SUBAPP_SEARCH, true);
							}
							else{
								setCurSubapp(mCurFragTag, true);
								setCurSubapp(SUBAPP_SEARCH, false);
							}
						}
						
					}					
				});
			}
		}
		return fragment;	
	}
	
	private Boolean isOrientationChanged(){
		Configuration config = getResources().getConfiguration();
		// Compares the current configuration orientation with the value restored in onCreate.
		return config.orientation != mOrientation;
	}
	
	public void startSubapp(String tag, Bundle args){
		TabInfo info = mTabs.get(tag);
		if (info != null){
			showFragment(tag, args);
		}
	}
	
	protected boolean validClick(){
		long now = System.currentTimeMillis();
		// Example: taps at 1000 ms and 1200 ms: the second is 200 ms later and dropped; one at
		// 1300 ms is 300 ms after the last accepted tap and passes.
		if (now - mLastClickTime < 250){
			return false;
		}
		mLastClickTime = now;
		return true;
	}
	
	private void autoLogin(){
		Intent intent = getIntent();
		SessionController sessionCtrl =
				SessionController.instance();
		// A login extra of true means login already happened before launch; otherwise the session
		// is started and a failed start opens the login screen.
		boolean login = intent.getBooleanExtra("login", false);
		if (!login) {
			if (!sessionCtrl.start(false)) {
				showLoginActivity(null);
			}
		}
		else{
			onLoginSucceed();
		}
	}
	
	@Override
	protected void showLoginActivity(Bundle bundle){
		super.showLoginActivity(bundle);
	}
	
	private void onLoginSucceed(){
		SessionController sessionCtrl =
				SessionController.instance();
		// Online logins that have not synced reset the current book, notebook and memory state,
		// then sync only while mRecreateTs is below 1000.
		if (sessionCtrl.isLoginOnline()) {
			if (!mSyncFrag.isSynced()){
		          // sync
				Database.instance().resetCurrentBook();
				BookModel.instance().resetNotebook();
				MemModel.instance().resetAfterSync();
				if (mRecreateTs < 1000){
					Log.d(this.getClass().getSimpleName(), "*** start mSyncFrag.syncData()...");
					mSyncFrag.syncData();
				}
			}
		}
		
		// Reminders and the user's theme load after every login, online or not.
		ReminderModel.instance().load();
		Theme.instance().loadCurThemeOfCurUser();
	}
	
	public void showWeiboDlg() {
		// One-shot flag: cleared before showing, so the share dialog appears at most once per
		// setting, and not in visitor mode.
		int showWeiboDlg = Pref.instance().getIntOfCurUser("show_weibo_dlg", 0);
		if (showWeiboDlg > 0) {
			// show weibo dlg
			Pref.instance().setIntOfCurUser("show_weibo_dlg", 0);

			if (!SessionController.instance().isVisitorMode()) {
				ShareBlock.showWeiboDlg(this, false);
			}
		}
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Per-tab data: the button view id, normal and selected icons for day and night themes, and
	 * the fragment class to create.
	 */
	static final class TabInfo {
		final int                 viewResId;
		int                       imageResIdDay;
		int                       imageResIdNight;
		int					  	  curImageResIdDay;
		int					  	  curImageResIdNight;
		private final Class<?>    clss;
		private final Bundle      args;

		TabInfo(int _resid, int _imageResIdDay, int _curImageResIdDay, 
				int _imageResIdNight, int _curImageResIdNight, Class<?> _class) {
			viewResId = _resid;
			imageResIdDay = _imageResIdDay;
			imageResIdNight = _imageResIdNight;
			
			curImageResIdDay = _curImageResIdDay;
			curImageResIdNight = _curImageResIdNight;
			clss = _class;
			args = null;
		}
	}

	@Override
	public void onSyncFinish(int result) {
		// for SyncDialog callback.
		if (Pref.instance().hasFeature("dict")){
			if (mDictInstaller == null)			
				mDictInstaller = new DictInstaller(this);
			mDictInstaller.checkDict();
			
			if (mVoiceInstaller == null)
				mVoiceInstaller = new VoiceInstaller(this);
			mVoiceInstaller.checkAudio();				
		}
		
		UpdateFragment updateFrag = new UpdateFragment();
		updateFrag.setActivity(this);				
		updateFrag.checkUpdate();					
	}
}
