/*
 * Builds a settings screen out of PrefGroup objects, each holding PrefGroupItem rows that read and
 * write one stored setting through an OnValueListener, or start an action when clicked. onResume
 * rebuilds every group from the current preferences and lays them out in one of two ways. If the
 * inflated layout has a grouplist view, it uses two columns: a list of group titles beside the
 * selected group's items. Otherwise every group is stacked in one scrolling column. Choosing an
 * item whose fragment class is set opens that editor fragment in a placeholder through the child
 * fragment manager. mCurGroupIndex and mCurItemIndex are shared by the group list, the item
 * clicks, the back button and the saved instance state.
 */
package com.zensara.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.controller.session.SessionController;
import com.zensara.database.user.UserPref;
import com.zensara.ercet.ChangePassWordActivity;
import com.zensara.ercet.EntryActivity;
import com.zensara.ercet.ErFragmentActivity;
import com.zensara.ercet.R;
import com.zensara.ercet.ShareRenrenWeibo;
import com.zensara.ercet.ShareSinaWeibo;
import com.zensara.ercet.ShareTencentWeibo;
import com.zensara.ercet.WebViewActivity;
import com.zensara.model.user.UserModel;
import com.zensara.pref.Pref;
import com.zensara.pref.PrefGroup;
import com.zensara.pref.PrefGroupItem;
import com.zensara.pref.PrefGroupItem.OnGetIconListener;
import com.zensara.pref.PrefGroupItem.OnItemClickListener;
import com.zensara.pref.PrefGroupItem.OnRequireContainerListener;
import com.zensara.pref.PrefGroupItem.OnValueListener;
import com.zensara.theme.StylizedArrayAdapter;
import com.zensara.theme.Theme;
import com.zensara.util.device.DeviceInfo;
import com.zensara.util.device.ErUtil;
import com.zensara.util.view.ViewUtil;
import com.zensara.view.customview.AvatarChanger;
import com.zensara.view.customview.ErActivity;
import com.zensara.view.customview.ErAlertDialog;
import com.zensara.view.customview.ErChangeHeaderDlg;

import java.util.ArrayList;

/**
 * Items that get this fragment as their OnRequireContainerListener can ask it for the placeholder
 * view id and for the child fragment manager that holds editor fragments.
 */
public class PrefFragment extends ErFragment implements OnRequireContainerListener {
	/**
	 * Read from the "pref_study_only" argument in onCreateView. When true, initGroups builds only
	 * the freq group, which then holds just the display mode item, and the study group, and a tips
	 * line is appended under the study settings.
	 */
	private boolean mStudyPrefOnly;
	/**
	 * Replaced by a new list on every initGroups call. Each group's setIndex is called with
	 * mGroups.size() just before it is added, so a group's index always equals its position in
	 * this list.
	 */
	private ArrayList<PrefGroup> mGroups;
	/**
	 * Position in mGroups of the group being shown. showCurGroup clamps it into range before using
	 * it, and it is saved and restored with the instance state.
	 */
	private int mCurGroupIndex;
	/**
	 * Together with mCurGroupIndex it addresses one PrefGroupItem. showFragmentPlaceHolder(false)
	 * resets it, so callers that still need the old index copy it to a local first.
	 */
	private int mCurItemIndex = -1; // >= 0 表示有一项被选中了
	/**
	 * When not in study-only mode the display mode item is built twice, once in the freq group and
	 * once in the display group. Both copies share mDisplayModeOnValueListener, and this list lets
	 * one change refresh every copy.
	 */
	private ArrayList<PrefGroupItem> mDisplayModeItems = new ArrayList<PrefGroupItem>();
	/**
	 * Shared value listener for every display mode item. It maps the per-user "pref_themeMode"
	 * integer straight to the option index.
	 */
	private OnValueListener mDisplayModeOnValueListener = new OnValueListener() {

		@Override
		public int onGetValue() {
			// A user who never chose a mode is reported as mode 1.
			int mode = Pref.instance().getIntOfCurUser("pref_themeMode", 1);
			return mode;
		}

		@Override
		public void onSetValue(int value) {
			// The stored value is read with a default of -1, which no option uses. An unset
			// preference therefore always counts as changed and is written, even when the new
			// value equals the getter's default of 1.
			if (Pref.instance().getIntOfCurUser("pref_themeMode", -1) != value) {
				Pref.instance().setIntOfCurUser("pref_themeMode", value);
				String themeName = Theme.instance().getCurTheme();
				// Value 0 becomes theme mode 0 and any other value becomes mode 1. For example, a
				// value of 2 would be applied as mode 1. Mode 0 is the one for which initTheme
				// picks the *_night group icons.
				if(value == 0) {
					Theme.instance().setCurrentTheme(themeName, 0);
				}else {
					Theme.instance().setCurrentTheme(themeName, 1);
				}
				// Only an ErActivity host re-applies its theme. Other hosts still get the stored
				// preference and the refreshed rows.
				if(getActivity() instanceof ErActivity) {
					((ErActivity)getActivity()).initTheme();
				}
				// Refreshes every registered copy of the display mode row, so both the freq and
				// display groups show the new value.
				for(PrefGroupItem item : mDisplayModeItems) {
					item.updateView();		
				}
			}

		}
		
		
	};
	/**
	 * Option index for a manual pause, stored as a negative pause time. Lower options count whole
	 * seconds (see transPauseTimeToOption).
	 */
	private int PAUSE_TIME_MANUAL_OPTION = 6;

	/**
	 * The arguments and saved state are read before inflating. The inflated view is stored in
	 * mRootView before super.onCreateView runs, and that view is returned while the super call's
	 * result is ignored. Nothing is rendered here; groups are built and drawn in onResume.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reset on every call, so a fragment created without arguments shows the full settings
		// screen.
		mStudyPrefOnly = false;
		Bundle args = this.getArguments();
		if(args != null) {
			mStudyPrefOnly = args.getBoolean("pref_study_only", mStudyPrefOnly);
		}
				
		// Restores the selection saved by onSaveInstanceState. The defaults 0 and -1 mean the
		// first group with no item open.
		if(savedInstanceState != null) {
			mCurGroupIndex = savedInstanceState.getInt("curGroupIndex", 0);
			mCurItemIndex = savedInstanceState.getInt("curItemIndex", -1);
		}
		mRootView = inflater.inflate(R.layout.pref_fragment, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		return mRootView;
	}
	
	/**
	 * Rebuilds and redraws everything on each resume, so every row reflects the current
	 * preferences. initGroups must run before initTheme because initTheme sets icons on the
	 * groups.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Saved because showCurGroup calls showFragmentPlaceHolder(false), which sets
		// mCurItemIndex to -1. Without this copy, the editor open before a rotation could not be
		// reopened.
		int curItemIndex = mCurItemIndex;
		initGroups();
		initTheme();
		if(this.isTwoColsMode()) {
			renderGroupsLand();
			showCurGroup();
		}else {
			renderGroupsPort();
		}
		// Puts the selection back after rendering cleared it, so initBackButton shows the button
		// and showCurItem reopens the editor.
		mCurItemIndex = curItemIndex;
		initBackButton();
		// With a restored index of 2 in group 3, this reopens that item's editor fragment. With -1
		// nothing happens.
		showCurItem();
	}
	
	/**
	 * Stores both indexes under the keys onCreateView reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("curGroupIndex", mCurGroupIndex);
		outState.putInt("curItemIndex", mCurItemIndex);
	}

	/**
	 * Sets each group's icon for the current theme mode, choosing the *_night drawable when the
	 * mode is 0. It does nothing while mGroups is still null, that is, before the first
	 * initGroups.
	 */
	@Override
	protected void initTheme() {
		super.initTheme();
		if(mGroups != null) {
			int mode = Theme.instance().getCurThemeMode();
			for(PrefGroup group : mGroups) {
				// The cases are the string resource ids passed to the PrefGroup constructors in
				// initGroups. Any other id gets the default icon pair.
				switch(group.getId()) {
				case R.string.pref_group_user:
					group.setIcon(mode == 0 ? R.drawable.pref_group_user_night : R.drawable.pref_group_user);
					break;
				case R.string.pref_group_study:
					group.setIcon(mode == 0 ? R.drawable.pref_group_study_night : R.drawable.pref_group_study);
					break;
				case R.string.pref_group_display:
					group.setIcon(mode == 0 ? R.drawable.pref_group_display_night : R.drawable.pref_group_display);
					break;
				case R.string.pref_group_sync:
					group.setIcon(mode == 0 ? R.drawable.pref_group_sync_night : R.drawable.pref_group_sync);
					break;
				case R.string.pref_group_share:
					group.setIcon(mode == 0 ? R.drawable.pref_group_share_night : R.drawable.pref_group_share);
					break;
				case R.string.pref_group_manage:
					group.setIcon(mode == 0 ? R.drawable.pref_group_manage_night : R.drawable.pref_group_manage);
					break;
				case R.string.pref_group_freq:
					group.setIcon(mode == 0 ? R.drawable.pref_group_freq_night : R.drawable.pref_group_freq);
					break;
				default:
					group.setIcon(mode == 0 ? R.drawable.pref_group_default_night : R.drawable.pref_group_default);
					break;
				}
			}
		}
	}

	

	/**
	 * Builds the groups in this order: freq, user, display, study, sync, share, manage. In
	 * study-only mode the list is just freq, which then holds only display mode, followed by
	 * study, at indexes 0 and 1. Each item factory creates new PrefGroupItem objects, so rows
	 * never carry over from an earlier resume.
	 */
	private void initGroups() {
		mGroups = new ArrayList<PrefGroup>();
		Context context = getActivity();
		
		PrefGroup group = new PrefGroup(context, R.string.pref_group_freq, R.layout.pref_group);
		group.setIndex(mGroups.size());
		// The display mode item is added in every mode, which makes freq the only group other than
		// study that study-only mode keeps.
		group.addItem(this.initItemDisplayMode());
		if(!mStudyPrefOnly) {
			// The orientation switch is offered only when DeviceInfo reports a physical screen
			// size of at least 6.6. The display group repeats this check.
			if(DeviceInfo.getScreenPhysicalSize() >= 6.6) {
				group.addItem(initItemDisplayOrientation());
			}
			group.addItem(initItemUserLogout());
			// The switch-to-visitor row is hidden for a session that is already in visitor mode.
			if (!SessionController.instance().isVisitorMode()) {
				group.addItem(initItemUserVisitorMode());
			}
		}
		mGroups.add(group);

		if(!mStudyPrefOnly) {
			group = new PrefGroup(context, R.string.pref_group_user, R.layout.pref_group);
			group.setIndex(mGroups.size());
			group.addItem(initItemUserName());
			// Visitors have no email row. The other user rows are still built and check for
			// visitors themselves when clicked.
			if (!SessionController.instance().isVisitorMode()) {
				group.addItem(this.initItemUserEmail());
			}
			group.addItem(initItemUserAvatar());
			group.addItem(initItemUserPassword());
			group.addItem(initItemUserMyrote());
			mGroups.add(group);
		}
		
		if(!mStudyPrefOnly) {
			group = new PrefGroup(context, R.string.pref_group_display, R.layout.pref_group);
			group.setIndex(mGroups.size());
			if(DeviceInfo.getScreenPhysicalSize() >= 6.6) {
				group.addItem(initItemDisplayOrientation());
			}
			group.addItem(this.initItemDisplayMode());
			group.addItem(this.initItemDisplayTheme());
			boolean enableDisplayWallpaper = false;
			if(enableDisplayWallpaper) {
				group.addItem(this.initItemDisplayWallpaper());
			}
			group.addItem(initItemDisplayReverseOrientation());
			group.addItem(initItemDisplayFullscreen());
			mGroups.add(group);
		}
		
		
		// The study group is built in both modes.
		group = new PrefGroup(context, R.string.pref_group_study, R.layout.pref_group);
		group.setIndex(mGroups.size());
		group.addItem(this.initItemStudyFirst());
		group.addItem(this.initItemStudyReviewItemOrder());
		group.addItem(this.initItemStudyNewItemOrder());
		group.addItem(this.initItemStudyPattern());
		group.addItem(this.initItemStudyPauseYes());
		group.addItem(this.initItemStudyPauseNo());
		group.addItem(this.initItemStudyQaExamPicFirst());
		group.addItem(this.initItemStudyQaExamPicShowText());
		group.addItem(this.initItemStudyHelp());
		mGroups.add(group);

		if(!mStudyPrefOnly) {
			group = new PrefGroup(context, R.string.pref_group_sync, R.layout.pref_group);
			group.setIndex(mGroups.size());
			group.addItem(this.initItemSyncConnection());
			mGroups.add(group);
		}
		
		if(!mStudyPrefOnly) {
			group = new PrefGroup(context, R.string.pref_group_share, R.layout.pref_group);
			group.setIndex(mGroups.size());
			group.addItem(initItemShareAuthSinaWeibo());
			mGroups.add(group);
		}
		
		if(!mStudyPrefOnly) {
			group = new PrefGroup(context, R.string.pref_group_manage, R.layout.pref_group);
			group.setIndex(mGroups.size());
			group.addItem(initItemResetTips());
			group.addItem(initItemManageUsers());
			group.addItem(initItemManagePacks());
			group.addItem(initItemManageDevInfo());
			mGroups.add(group);
		}
	}

	/**
	 * Read-only row that shows one value: the visitor label in visitor mode, otherwise the stored
	 * user name. valueTitles has a single entry and onGetValue always returns 0, matching it. With
	 * a null fragment class, showCurItem never opens an editor, and the click listener does
	 * nothing.
	 */
	private PrefGroupItem initItemUserName() {
		PrefGroupItem item = new PrefGroupItem(getActivity(), R.layout.pref_item);
		item.setTitle(getString(R.string.pref_user_name));
		String username = ""; 
		if(SessionController.instance().isVisitorMode()) {
			username = getResources().getString(R.string.visitor_username_text);
		}else{
			username = UserModel.instance().userName();
		}
		
		ArrayList<String> valueTitles = new ArrayList<String>();
		valueTitles.add(username);
		// Refers to the same list object as valueTitles, so both bundle keys carry identical
		// titles.
		ArrayList<String> valueShortTitles = valueTitles;
		ArrayList<Integer> values = ErUtil.makeSeqIntArray(valueTitles.size());
		Bundle args = new Bundle();
		args.putStringArrayList("valueTitles", valueTitles);
		args.putStringArrayList("valueShortTitles", valueShortTitles);
		args.putIntegerArrayList("values", values);
		item.setFragment(null, args);
		item.addListener(new OnItemClickListener() {
			@Override
			public void onItemClick(PrefGroupItem item, Boolean isLongClick) {
						
			}
		});
		item.setOnValueListener(new OnValueListener() {
			@Override
			public int onGetValue() {
				return 0;
			}
			
			@Override
			public void onSetValue(int value) {
				// Only redraws the row. The chosen value is never stored, so the row keeps showing
				// the same single name.
				item.updateView();
			}
		});
		
		return item;
	}
	
	/**
	 * The row's value icon is the user's saved avatar image, falling back to a built-in picture. A
	 * click opens a dialog whose choices either pick a photo from the album or take one with the
	 * camera, through the host activity's AvatarChanger. The cast requires the host to be an
	 * ErActivity.
	 */
	private PrefGroupItem initItemUserAvatar(){
		PrefGroupItem item = new PrefGroupItem(getActivity(), R.layout.pref_item);
		item.setTitle(getString(R.string.pref_user_avatar));		
		item.addListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(PrefGroupItem item, Boolean isLongClick) {
				ErActivity activity = (ErActivity)getActivity();
				final AvatarChanger mAvatarChanger = activity.getAvatarChanger();
				Context context = getActivity();
				ErChangeHeaderDlg mheaderdlg = new ErChangeHeaderDlg(context, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Choice 1 opens the album and choice 2 the camera. Choice 0, and any
						// other index, does nothing.
						switch (which) {
						case 0:
							break;
						case 1:
							mAvatarChanger.selectPhotoFromAlbum();
							break;
						case 2:
							mAvatarChanger.selectPhotoFromCamera();
							break;
						}
					}
				});
				mheaderdlg.show();
			}
		});
		item.setOnGetIconListener(new OnGetIconListener() {
			
			@Override
			public Drawable onGetValueIcon() {
				// The file name is the current user id followed by ".jpg", placed in
				// headerIconDir(). For user 42 that is "42.jpg" inside that directory.
				String path = String.format(Pref.instance().headerIconDir() + "%d.jpg", Pref.instance().userId());
				Drawable icon = Drawable.createFromPath(path);
				// A file that is missing or can't be decoded gives null. A decoded bitmap with
				// zero width or height is treated the same way, so it never shows as an empty
				// icon.
				if (icon instanceof BitmapDrawable) {
					if (icon.getIntrinsicWidth() == 0 || icon.getIntrinsicHeight() == 0) {
						icon = null;
					}
				} 
				// Falls back on the user's icon level: 0 is the male picture, 1 the female one and
				// 2 the unspecified one. Any other level leaves the icon null.
				if(icon == null){
					int level = UserModel.instance().userIconLevel();
					if(level == 0){
						icon = getResources().getDrawable(R.drawable.user_male);
					}else if(level == 1){
						icon = getResources().getDrawable(R.drawable.user_female);
					}else if(level == 2){
						icon = getResources().getDrawable(R.drawable.user_secrecy);
					}
				}
				return icon;
			}
			
			@Override
			public Drawable onGetTitleIcon() {
				return null;
			}
		});
		return item;
	}
	
	/**
	 * Both branches set the same title, so visitors and signed-in users see the same text.
	 * Clicking asks for confirmation before switching user.
	 */
	private PrefGroupItem initItemUserLogout() {
		PrefGroupItem item = new PrefGroupItem(getActivity(), R.layout.pref_item);
		if(SessionController.instance().isVisitorMode()) {
			item.setTitle(getString(R.string.pref_user_logout));
		}else {
			item.setTitle(getString(R.string.pref_user_logout));
		}

		item.addListener(new OnItemClickListener() {
			@Override
			public void onItemClick(PrefGroupItem item, Boolean isLongClick) {
				String msg = getResources().getString(R.string.warning_logout);
				ViewUtil.showAlert(msg, getActivity(), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only button index 0 confirms. It calls changeUser with a null bundle,
						// unlike the visitor row, which passes loginVisitor.
						if (which == 0) {
							ErActivity.changeUser(getActivity(), null);
						}
					}
				}, 1);
			}
		});
		return item;
	}

	
	/**
	 * Switches to a visitor login at once, passing loginVisitor=true to ErActivity.changeUser,
	 * with no confirmation dialog.
	 */
	private PrefGroupItem initItemUserVisitorMode() {
		PrefGroupItem item = new PrefGroupItem(getActivity(), R.layout.pref_item);
		item.setTitle(getString(R.string.pref_user_visitor_mode));

		item.addListener(new OnItemClickListener() {
			@Override
			public void onItemClick(PrefGroupItem item, Boolean isLongClick) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("loginVisitor", true);
				ErActivity.changeUser(getActivity(), bundle);
			}
		});
		return item;
	}

	/**
	 * A right arrow marks this row as opening another screen. The password activity starts only
	 * when checkVisitor(context, true) returns false.
	 */
	private PrefGroupItem initItemUserPassword() {
		PrefGroupItem item = new PrefGroupItem(getActivity(), R.layout.pref_item);
		item.setTitle(getString(R.string.pref_user_password));
		item.setRightArrowVisibility(1);
		item.addListener(new OnItemClickListener() {
			@Override
			public void onItemClick(PrefGroupItem item, Boolean isLongClick) {
				Context context = getActivity();
				if(!ErActivity.checkVisitor(context, true)) {
					Intent intent = new Intent(context, ChangePassWordActivity.class);
					context.startActivity(intent);					
				}
			
			}
		});

		return item;
	}
	
	/**
	 * Opens WebViewActivity with type 7 and the row title as its title, again only when
	 * checkVisitor returns false.
	 */
	private PrefGroupItem initItemUserMyrote() {
		PrefGroupItem item = new PrefGroupItem(getActivity(), R.layout.pref_item);
		item.setTitle(getString(R.string.pref_user_myrote));
		item.setRightArrowVisibility(1);
		item.addListener(new OnItemClickListener() {
			@Override
			public void onItemClick(PrefGroupItem item, Boolean isLongClick) {
				if(!ErActivity.checkVisitor(getActivity(), true)) {
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("type", 7);
					intent.putExtra("title", getString(R.string.pref_user_myrote));			
					getActivity().startActivity(intent);					
				}
			}
		});
		
		return item;
	}
	
	/**
	 * Read-only row built like the user name row. It shows the stored email, or an empty string in
	 * visitor mode, although initGroups only adds this row for non-visitors.
	 */
	private PrefGroupItem initItemUserEmail() {
		PrefGroupItem item = new PrefGroupItem(getActivity(), R.layout.pref_item);
		item.setTitle(getString(R.string.pref_user_email));
		String email = "";
		if(SessionController.instance().isVisitorMode()) {
			email = "";
		}else{
			email = UserModel.instance().email();
		}
		
		ArrayList<String> valueTitles = new ArrayList<String>();
		valueTitles.add(email);
		ArrayList<String> valueShortTitles = valueTitles;
		ArrayList<Integer> values = ErUtil.makeSeqIntArray(valueTitles.size());
		Bundle args = new Bundle();
		args.putStringArrayList("valueTitles", valueTitles);
		args.putStringArrayList("valueShortTitles", valueShortTitles);
		args.putIntegerArrayList("values", values);
		item.setFragment(null, args);
		item.addListener(new OnItemClickListener() {
			@Override
			public void onItemClick(PrefGroupItem item, Boolean isLongClick) {
						
			}
		});
		item.setOnValueListener(new OnValueListener() {
			@Override
			public int onGetValue() {
				return 0;
			}
			
			@Override
			public void onSetValue(int value) {
				item.updateView();
			}
		});
		
		return item;
	}

	/**
	 * Switch stored with Pref.getInt and setInt rather than the OfCurUser variants, so it applies
	 * to the whole device rather than to each user. Changing it asks an ErActivity host to apply
	 * the orientation again.
	 */
	private PrefGroupItem initItemDisplayOrientation() {
		PrefGroupItem item = new PrefGroupItem(getActivity(), R.layout.pref_item_switch);
		item.setTitle(getString(R.string.pref_display_orientation));
		ArrayList<String> valueTitles = ErUtil.fromStringArray(R.array.pref_display_orientation);
		ArrayList<String> valueShortTitles = ErUtil.fromStringArray(R.array.pref_display_orientation);
		ArrayList<Integer> values = ErUtil.makeSeqIntArray(valueTitles.size());
		Bundle args = new Bundle();
		args.putStringArrayList("valueTitles", valueTitles);
		args.putStringArrayList("valueShortTitles", valueShortTitles);
		args.putIntegerArrayList("values", values);
		item.setFragment(null, args);
		item.addListener(mOnItemClickListener);
		item.setOnRequireContainerListener(this);
		item.setOnValueListener(new OnValueListener() {
			public int onGetValue() {
				// The default is 1 on screens of physical size 7.0 or more, and 0 otherwise.
				// Stored values outside 0..1 also fall back to it. For example, a stored 5 on a
				// size-8 screen reads as 1.
				int defVal = DeviceInfo.getScreenPhysicalSize() >= 7.0 ? 1 : 0;
				int value = Pref.instance().getInt("pref_displayOrientation", defVal);
				if (value < 0 || value > 1) {
					value = defVal;
				}
				return value;
			}

			public void onSetValue(int value) {
				// Reading with a default of -1 makes the first choice always get stored. The row
				// is redrawn even when nothing changed.
				if (Pref.instance().getInt("pref_displayOrientation", -1) != value) {
					Pref.instance().setInt("pref_displayOrientation", value);
					if(getActivity() instanceof ErActivity) {
						((ErActivity)getActivity()).initOrientation();
					}
				}
				item.updateView();
			}
		});
		return item;
	}
	
	/**
	 * Device-wide switch for reversed orientation. On a change it asks an ErActivity host to apply
	 * the orientation again, just like the orientation row.
	 */
	private PrefGroupItem initItemDisplayReverseOrientation() {
		PrefGroupItem item = new PrefGroupItem(getActivity(), R.layout.pref_item_switch);
		item.setTitle(getString(R.string.pref_display_reverse_orientation));
		item.setSubtitle(getString(R.string.pref_display_reverse_orientation_tips));
		ArrayList<String> valueTitles = ErUtil.fromStringArray(R.array.pref_display_reverse_orientation);
		ArrayList<String> valueShortTitles = ErUtil.fromStringArray(R.array.pref_display_reverse_orientation);
		ArrayList<Integer> values = ErUtil.makeSeqIntArray(valueTitles.size());
		Bundle args = new Bundle();
		args.putStringArrayList("valueTitles", valueTitles);
		args.putStringArrayList("valueShortTitles", valueShortTitles);
		args.putIntegerArrayList("values", values);
		item.setFragment(null, args);
		item.addListener(mOnItemClickListener);
		item.setOnRequireContainerListener(this);
		item.setOnValueListener(new OnValueListener() {
			public int onGetValue() {
				// Any nonzero stored value reads as 1, so a stored 3 shows as on.
				int value = Pref.instance().getInt("pref_displayReverseOrientation", 0);
				if (value != 0) {
					value = 1;
				}
				return value;
			}

			public void onSetValue(int value) {
				// The comparison uses the getter's default of 0. Choosing 0 while nothing is
				// stored therefore writes nothing, and the row still reads as 0.
				if (Pref.instance().getInt("pref_displayReverseOrientation", 0) != value) {
					Pref.instance().setInt("pref_displayReverseOrientation", value);
					if(getActivity() instanceof ErActivity) {
						((ErActivity)getActivity()).initOrientation();
					}
				}
				item.updateView();
			}
		});
		return item;
	}
	
	/**
	 * Device-wide fullscreen switch. A change is stored at once but takes effect only after a
	 * restart, which the user is asked to confirm.
	 */
	private PrefGroupItem initItemDisplayFullscreen() {
		PrefGroupItem item = new PrefGroupItem(getActivity(), R.layout.pref_item_switch);
		item.setTitle(getString(R.string.pref_display_fullscreen));
		ArrayList<String> valueTitles = ErUtil.fromStringArray(R.array.pref_display_fullscreen);
		ArrayList<String> valueShortTitles = ErUtil.fromStringArray(R.array.pref_display_fullscreen);
		ArrayList<Integer> values = ErUtil.makeSeqIntArray(valueTitles.size());
		Bundle args = new Bundle();
		args.putStringArrayList("valueTitles", valueTitles);
		args.putStringArrayList("valueShortTitles", valueShortTitles);
		args.putIntegerArrayList("values", values);
		item.setFragment(null, args);
		item.addListener(mOnItemClickListener);
		item.setOnRequireContainerListener(this);
		item.setOnValueListener(new OnValueListener() {
			public int onGetValue() {
				int value = Pref.instance().getInt("pref_displayFullscreen", 0);
				if (value != 0) {
					value = 1;
				}
				return value;
			}

			public void onSetValue(int value) {
				if (Pref.instance().getInt("pref_displayFullscreen", 0) != value) {
					Pref.instance().setInt("pref_displayFullscreen", value);
					if(getActivity() instanceof ErActivity) {
						String msg = getResources().getString(R.string.msg_fullscreen);
						// Confirming with button 0 starts EntryActivity and finishes the current
						// activity, restarting the app's entry screen. Declining keeps the stored
						// value, which will apply on a later start.
						ViewUtil.showAlert("", msg, getActivity(), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									Intent intent = new Intent(getActivity(), EntryActivity.class);
									startActivity(intent);
									getActivity().finish();
								}
							}
						}, ErAlertDialog.Icon.Question);
					}
					// Redraws only on a real change, unlike the two orientation rows, which redraw
					// every time.
					item.updateView();
				}
			}
		});
		return item;
	}
	
	/**
	 * Switch for day and night mode. Every instance is registered in mDisplayModeItems and shares
	 * mDisplayModeOnValueListener, so a change from either group refreshes both rows.
	 */
	private PrefGroupItem initItemDisplayMode() {
		PrefGroupItem item = new PrefGroupItem(getActivity(), R.layout.pref_item_switch);
		item.setTitle(getString(R.string.pref_display_mode));
		ArrayList<String> valueTitles = ErUtil.fromStringArray(R.array.pref_display_mode);
		// Unlike most rows, the short titles come from a separate array resource, the *_short one.
		ArrayList<String> valueShortTitles = ErUtil.fromStringArray(R.array.pref_display_mode_short);
		ArrayList<Integer> values = ErUtil.makeSeqIntArray(valueTitles.size());
		Bundle args = new Bundle();
		args.putStringArrayList("valueTitles", valueTitles);
		args.putStringArrayList("valueShortTitles", valueShortTitles);
		args.putIntegerArrayList("values", values);
		item.setFragment(null, args);
		item.addListener(mOnItemClickListener);
		item.setOnRequireContainerListener(this);
		item.setOnValueListener(mDisplayModeOnValueListener);
		mDisplayModeItems.add(item);
		return item;
	}
	
	/**
	 * Opens PrefItemOptionsFragment with one option per theme known to Theme, passing each theme's
	 * title and icon colour. The option index is the theme's position, while the stored per-user
	 * "pref_theme" value is the theme's name.
	 */
	private PrefGroupItem initItemDisplayTheme() {
		PrefGroupItem item = new PrefGroupItem(getActivity(), R.layout.pref_item);
		item.setTitle(getString(R.string.pref_display_theme));

		ArrayList<String> valueTitles = new ArrayList<String>();
		ArrayList<Integer> valueIconColors = new ArrayList<Integer>();
		int count = Theme.instance().getCount();
		for (int k = 0; k < count; ++k) {
			valueTitles.add(Theme.instance().getInfo(k).getTitle());
			valueIconColors.add(Theme.instance().getInfo(k).getIconColor());
		}
		ArrayList<String> valueShortTitles = valueTitles;
		ArrayList<Integer> values = ErUtil.makeSeqIntArray(valueTitles.size());
		Bundle args = new Bundle();
		args.putStringArrayList("valueTitles", valueTitles);
		args.putStringArrayList("valueShortTitles", valueShortTitles);
		args.putIntegerArrayList("values", values);
		args.putSerializable("valueIconColors", valueIconColors);
		item.setFragment(PrefItemOptionsFragment.class, args);
		item.addListener(mOnItemClickListener);
		item.setOnRequireContainerListener(this);
		item.setOnValueListener(new OnValueListener() {
			@Override
			public int onGetValue() {
				// A stored name that Theme can't find gives a negative index, which is shown as
				// the first theme.
				int idx = Theme.instance().getThemeIndex(Pref.instance().getStringOfCurUser("pref_theme", ""));
				if (idx < 0) {
					idx = 0;
				}
				return idx;
			}

			@Override
			public void onSetValue(int value) {
				// The current mode is read with the same default of 1 as the display mode row, so
				// switching themes keeps the day or night mode.
				int mode = Pref.instance().getIntOfCurUser("pref_themeMode", 1);
				int idx = Theme.instance().getThemeIndex(Pref.instance().getStringOfCurUser("pref_theme", ""));
				if (idx != value) {
					// An index with no theme name is stored as an empty string instead of null.
					String name = Theme.instance().getThemeName(value);
					if (name == null) {
						name = "";
					}
					Pref.instance().setStringOfCurUser("pref_theme", name);
					Theme.instance().setCurrentTheme(name, mode);
					if(getActivity() instanceof ErActivity) {
						((ErActivity)getActivity()).initTheme();
					}
					
					item.updateView();
				}
			}
		});
		item.setOnGetIconListener(new OnGetIconListener() {
			@Override
			public Drawable onGetValueIcon() {
				// The value icon is a solid swatch of the current theme's main background colour,
				// read when the row is drawn.
				return new ColorDrawable(Theme.instance().getData().mainBgColor);
			}

			@Override
			public Drawable onGetTitleIcon() {
				return null;
			}
		});
		return item;
	}
	
	/**
	 * Options are the wallpapers known to Theme, and the per-user "pref_wallpaper" value stores
	 * the index directly. The getter maps any index outside 0..count-1 to 0.
	 */
	private PrefGroupItem initItemDisplayWallpaper() {
		PrefGroupItem item = new PrefGroupItem(getActivity(), R.layout.pref_item);
		item.setTitle(getString(R.string.pref_display_wallpaper));

		ArrayList<String> valueTitles = new ArrayList<String>();
		ArrayList<Integer> valueIconIds = new ArrayList<Integer>();
		int count = Theme.instance().getWallpaperCount();
		for (int k = 0; k < count; ++k) {
			valueTitles.add(Theme.instance().getWallpaper(k).getTitle());
			valueIconIds.add(Theme.instance().getWallpaper(k).drawableId);
		}
		ArrayList<String> valueShortTitles = valueTitles;
		ArrayList<Integer> values = ErUtil.makeSeqIntArray(valueTitles.size());
		Bundle args = new Bundle();
		args.putStringArrayList("valueTitles", valueTitles);
		args.putStringArrayList("valueShortTitles", valueShortTitles);
		args.putIntegerArrayList("values", values);
		args.putSerializable("valueIconIds", valueIconIds);
		item.setFragment(PrefItemOptionsFragment.class, args);
		item.addListener(mOnItemClickListener);
		item.setOnRequireContainerListener(this);
		item.setOnValueListener(new OnValueListener() {
			@Override
			public int onGetValue() {
				int idx = Pref.instance().getIntOfCurUser("pref_wallpaper", 0);
				if (idx < 0 || idx >= Theme.instance().getWallpaperCount()) {
					idx = 0;
				}
				return idx;
			}

			@Override
			public void onSetValue(int value) {
				// Reading with a default of -1 makes the first choice always get stored.
				// Theme.setWallpaper then applies it before the host re-themes.
				int idx = Pref.instance().getIntOfCurUser("pref_wallpaper", -1);
				if (idx != value) {
					Pref.instance().setIntOfCurUser("pref_wallpaper", value);
					Theme.instance().setWallpaper();
					if(getActivity() instanceof ErActivity) {
						((ErActivity)getActivity()).initTheme();
					}
					
					item.updateView();
				}
			}
		});
		item.setOnGetIconListener(new OnGetIconListener() {
			@Override
			public Drawable onGetValueIcon() {
				return Theme.instance().getCurWallpaper(getActivity());
			}

			@Override
			public Drawable onGetTitleIcon() {
				return null;
			}
		});
		return item;
	}
	
	/**
	 * Option row backed by UserPref.show_first_study_answer and edited in PrefItemOptionsFragment.
	 * The same pattern, read from UserModel, clamp to the option range, save only on change, is
	 * repeated by the other UserPref-backed study rows.
	 */
	private PrefGroupItem initItemStudyFirst() {
		PrefGroupItem item = new PrefGroupItem(getActivity(), R.layout.pref_item);
		item.setTitle(getString(R.string.setting_first_answer));

		ArrayList<String> valueTitles = ErUtil.fromStringArray(R.array.setting_item_display_answer);
		ArrayList<String> valueShortTitles = valueTitles;
		ArrayList<Integer> values = ErUtil.makeSeqIntArray(valueTitles.size());
		Bundle args = new Bundle();
		args.putStringArrayList("valueTitles", valueTitles);
		args.putStringArrayList("valueShortTitles", valueShortTitles);
		args.putIntegerArrayList("values", values);
		item.setFragment(PrefItemOptionsFragment.class, args);
		item.addListener(mOnItemClickListener);
		item.setOnRequireContainerListener(this);
		item.setOnValueListener(new OnValueListener() {
			@Override
			public int onGetValue() {
				UserPref pref = UserModel.instance().userPref();
				int value = pref.show_first_study_answer;
				// values is the local list captured by the listener, so the valid range follows
				// the number of titles in the array resource. A stored value of 7 with 3 options
				// reads as 0.
				if (value < 0 || value >= values.size()) {
					value = 0;
				}
				return value;
			}

			@Override
			public void onSetValue(int value) {
				UserPref pref = UserModel.instance().userPref();
				if (pref.show_first_study_answer != value) {
					pref.show_first_study_answer = value;
					// savePref is called only when the value really changed, and the row is
					// redrawn afterwards.
					UserModel.instance().savePref(pref);
					item.updateView();
				}
			}
		});
		return item;
	}

	/**
	 * Switch whose stored boolean is inverted against the option index: true is option 0 and false
	 * is option 1. An unset preference reads as false and so shows option 1.
	 */
	private PrefGroupItem initItemStudyQaExamPicShowText() {
		PrefGroupItem item = new PrefGroupItem(getActivity(), R.layout.pref_item_switch);
		item.setTitle(getString(R.string.pref_study_qaexampic_show_text));
		ArrayList<String> valueTitles = ErUtil.fromStringArray(R.array.pref_study_qaexampic_show_text);
		ArrayList<String> valueShortTitles = ErUtil.fromStringArray(R.array.pref_study_qaexampic_show_text);
		ArrayList<Integer> values = ErUtil.makeSeqIntArray(valueTitles.size());
		Bundle args = new Bundle();
		args.putStringArrayList("valueTitles", valueTitles);
		args.putStringArrayList("valueShortTitles", valueShortTitles);
		args.putIntegerArrayList("values", values);
		item.setFragment(null, args);
		item.addListener(mOnItemClickListener);
		item.setOnRequireContainerListener(this);
		item.setOnValueListener(new OnValueListener() {
			@Override
			public int onGetValue() {
				return !Pref.instance().getBooleanOfCurUser("pref_study_qaexampic_show_text", false) ? 1 : 0;
			}

			@Override
			public void onSetValue(int value) {
				// Writes only when the choice differs from what is stored. Choosing 0 stores true
				// and choosing 1 stores false.
				if (value != (Pref.instance().getBooleanOfCurUser("pref_study_qaexampic_show_text", false) ? 0 : 1)) {
					Pref.instance().setBooleanOfCurUser("pref_study_qaexampic_show_text", value != 0 ? false : true);
					item.updateView();
				}
			}
		});
		return item;
	}
	
	/**
	 * Same inverted boolean mapping as the show-text switch, backed by the per-user
	 * "pref_study_qaexampic_first" key.
	 */
	private PrefGroupItem initItemStudyQaExamPicFirst() {
		PrefGroupItem item = new PrefGroupItem(getActivity(), R.layout.pref_item_switch);
		item.setTitle(getString(R.string.pref_study_qaexampic_first));
		ArrayList<String> valueTitles = ErUtil.fromStringArray(R.array.pref_study_qaexampic_first);
		ArrayList<String> valueShortTitles = ErUtil.fromStringArray(R.array.pref_study_qaexampic_first);
		ArrayList<Integer> values = ErUtil.makeSeqIntArray(valueTitles.size());
		Bundle args = new Bundle();
		args.putStringArrayList("valueTitles", valueTitles);
		args.putStringArrayList("valueShortTitles", valueShortTitles);
		args.putIntegerArrayList("values", values);
		item.setFragment(null, args);
		item.addListener(mOnItemClickListener);
		item.setOnRequireContainerListener(this);
		item.setOnValueListener(new OnValueListener() {
			@Override
			public int onGetValue() {
				return !Pref.instance().getBooleanOfCurUser("pref_study_qaexampic_first", false) ? 1 : 0;
			}

			@Override
			public void onSetValue(int value) {
				if (value != (Pref.instance().getBooleanOfCurUser("pref_study_qaexampic_first", false) ? 0 : 1)) {
					Pref.instance().setBooleanOfCurUser("pref_study_qaexampic_first", value != 0 ? false : true);
					item.updateView();
				}
			}
		});
		return item;
	}
	
	/**
	 * Option row backed by UserPref.study_item_order, with out-of-range stored values shown as
	 * option 0.
	 */
	private PrefGroupItem initItemStudyReviewItemOrder() {
		PrefGroupItem item = new PrefGroupItem(getActivity(), R.layout.pref_item);
		item.setTitle(getString(R.string.setting_question_order));

		ArrayList<String> valueTitles = ErUtil.fromStringArray(R.array.setting_item_question_order);
		ArrayList<String> valueShortTitles = ErUtil.fromStringArray(R.array.setting_item_question_order);
		ArrayList<Integer> values = ErUtil.makeSeqIntArray(valueTitles.size());
		Bundle args = new Bundle();
		args.putStringArrayList("valueTitles", valueTitles);
		args.putStringArrayList("valueShortTitles", valueShortTitles);
		args.putIntegerArrayList("values", values);
		item.setFragment(PrefItemOptionsFragment.class, args);
		item.addListener(mOnItemClickListener);
		item.setOnRequireContainerListener(this);
		item.setOnValueListener(new OnValueListener() {
			@Override
			public int onGetValue() {
				UserPref pref = UserModel.instance().userPref();
				int value = pref.study_item_order;
				if (value < 0 || value >= values.size()) {
					value = 0;
				}
				return value;
			}

			@Override
			public void onSetValue(int value) {
				UserPref pref = UserModel.instance().userPref();
				if (pref.study_item_order != value) {
					pref.study_item_order = value;
					UserModel.instance().savePref(pref);
					item.updateView();
				}
			}
		});
		return item;
	}

	/**
	 * The per-user "study_order_new_item" value is stored one below the option index, so option 0
	 * is stored as -1. Both the getter's default and the unset state therefore mean option 0.
	 */
	private PrefGroupItem initItemStudyNewItemOrder() {
		PrefGroupItem item = new PrefGroupItem(getActivity(), R.layout.pref_item);
		item.setTitle(getString(R.string.setting_item_order));

		ArrayList<String> valueTitles = ErUtil.fromStringArray(R.array.setting_item_order_option);
		ArrayList<String> valueShortTitles = ErUtil.fromStringArray(R.array.setting_item_order_simple_option);
		ArrayList<Integer> values = ErUtil.makeSeqIntArray(valueTitles.size());
		Bundle args = new Bundle();
		args.putStringArrayList("valueTitles", valueTitles);
		args.putStringArrayList("valueShortTitles", valueShortTitles);
		args.putIntegerArrayList("values", values);
		item.setFragment(PrefItemOptionsFragment.class, args);
		item.addListener(mOnItemClickListener);
		item.setOnRequireContainerListener(this);
		item.setOnValueListener(new OnValueListener() {
			@Override
			public int onGetValue() {
				// Example: a stored 2 reads as option 3, and a stored 10 with four options gives
				// 11, which falls back to 0.
				int value = Pref.instance().getIntOfCurUser("study_order_new_item", -1) + 1;
				
				if(value < 0 || value >= values.size()) {
					value = 0;
				}
				return value;
			}

			@Override
			public void onSetValue(int value) {
				// Example: option 0 is stored as -1 and option 3 as 2.
				int val = value - 1;
				if (Pref.instance().getIntOfCurUser("study_order_new_item", -1) != val) {
					Pref.instance().setIntOfCurUser("study_order_new_item", val);
					// Besides the per-user key, the change sets the "study_order_new_item_changed"
					// flag. The same shifted value is also written into UserPref.skin_id and
					// saved.
					Pref.instance().setBooleanOfCurUser("study_order_new_item_changed", true);
					UserPref pref = UserModel.instance().userPref();
					pref.skin_id = val;
					UserModel.instance().savePref(pref);
					item.updateView();
				}
			}
		});
		return item;
	}
		
	/**
	 * Option row backed by UserPref.study_pattern. It also passes a "comments" string to the
	 * options fragment.
	 */
	private PrefGroupItem initItemStudyPattern() {
		PrefGroupItem item = new PrefGroupItem(getActivity(), R.layout.pref_item);
		item.setTitle(getString(R.string.setting_review_program));

		ArrayList<String> valueTitles = ErUtil.fromStringArray(R.array.setting_item_review_program);
		ArrayList<String> valueShortTitles = ErUtil.fromStringArray(R.array.setting_item_review_program);
		ArrayList<Integer> values = ErUtil.makeSeqIntArray(valueTitles.size());
		Bundle args = new Bundle();
		args.putStringArrayList("valueTitles", valueTitles);
		args.putStringArrayList("valueShortTitles", valueShortTitles);
		args.putIntegerArrayList("values", values);
		args.putString("comments", this.getString(R.string.setting_review_program_comments));
		item.setFragment(PrefItemOptionsFragment.class, args);
		item.addListener(mOnItemClickListener);
		item.setOnRequireContainerListener(this);
		item.setOnValueListener(new OnValueListener() {
			@Override
			public int onGetValue() {
				UserPref pref = UserModel.instance().userPref();
				int value = pref.study_pattern;
				if (value < 0 || value >= values.size()) {
					value = 0;
				}
				return value;
			}

			@Override
			public void onSetValue(int value) {
				UserPref pref = UserModel.instance().userPref();
				if (pref.study_pattern != value) {
					pref.study_pattern = value;
					UserModel.instance().savePref(pref);					
					item.updateView();
				}
			}
		});
		return item;
	}
	
	/**
	 * Switch backed by Pref.autoSpeak(), where on is option 0 and off is option 1.
	 */
	private PrefGroupItem initItemStudyAutoSpeak() {
		PrefGroupItem item = new PrefGroupItem(getActivity(), R.layout.pref_item_switch);
		item.setTitle(getString(R.string.setting_auto_speak));

		ArrayList<String> valueTitles = ErUtil.fromStringArray(R.array.setting_item_auto_speak);
		ArrayList<String> valueShortTitles = ErUtil.fromStringArray(R.array.setting_item_auto_speak_short);
		ArrayList<Integer> values = ErUtil.makeSeqIntArray(valueTitles.size());
		Bundle args = new Bundle();
		args.putStringArrayList("valueTitles", valueTitles);
		args.putStringArrayList("valueShortTitles", valueShortTitles);
		args.putIntegerArrayList("values", values);
		item.setFragment(null, args);
		item.addListener(mOnItemClickListener);
		item.setOnRequireContainerListener(this);
		item.setOnValueListener(new OnValueListener() {
			@Override
			public int onGetValue() {
				return Pref.instance().autoSpeak() ? 0 : 1;
			}

			@Override
			public void onSetValue(int value) {
				if (value != (Pref.instance().autoSpeak() ? 0 : 1)) {
					Pref.instance().setAutoSpeak(value != 0 ? false : true);
					item.updateView();
				}
			}
		});
		return item;
	}
		
	/**
	 * Opens WebViewActivity with type 1 and no title extra. Unlike the account rows, it has no
	 * visitor check.
	 */
	private PrefGroupItem initItemStudyHelp() {
		PrefGroupItem item = new PrefGroupItem(getActivity(), R.layout.pref_item);
		item.setTitle(getString(R.string.pref_study_help));
		item.setRightArrowVisibility(1);
		item.addListener(new OnItemClickListener() {
			@Override
			public void onItemClick(PrefGroupItem item, Boolean isLongClick) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});

		return item;
	}
	/**
	 * Converts a pause in milliseconds to an option index by whole seconds, and any negative pause
	 * to the manual option. For example, 3000 gives 3, 2500 gives 2 because of integer division,
	 * and -1 gives 6.
	 */
	private int transPauseTimeToOption(int pauseTime) {
		return pauseTime >= 0 ? pauseTime/1000 : PAUSE_TIME_MANUAL_OPTION;
	}
	
	/**
	 * Inverse of transPauseTimeToOption: option 6 gives -1 and option 4 gives 4000. A stored 2500
	 * comes back as 2000 only if the user picks option 2 again after another value.
	 */
	private int pauseTimeFromOption(int option) {
		return (option == PAUSE_TIME_MANUAL_OPTION) ? -1 : option * 1000;
	}
	
	/**
	 * Option row for UserPref.pause_yes. Options are whole seconds plus the manual option. A
	 * stored pause whose option index falls outside the list, for example 9000 with seven options,
	 * is shown as option 0.
	 */
	private PrefGroupItem initItemStudyPauseYes() {
		PrefGroupItem item = new PrefGroupItem(getActivity(), R.layout.pref_item);
		item.setTitle(getString(R.string.setting_know_pause_time));

		ArrayList<String> valueTitles = ErUtil.fromStringArray(R.array.setting_item_know_pause_time);
		ArrayList<String> valueShortTitles = ErUtil.fromStringArray(R.array.setting_item_know_pause_time);
		ArrayList<Integer> values = ErUtil.makeSeqIntArray(valueTitles.size());
		Bundle args = new Bundle();
		args.putStringArrayList("valueTitles", valueTitles);
		args.putStringArrayList("valueShortTitles", valueShortTitles);
		args.putIntegerArrayList("values", values);
		item.setFragment(PrefItemOptionsFragment.class, args);
		item.addListener(mOnItemClickListener);
		item.setOnRequireContainerListener(this);
		item.setOnValueListener(new OnValueListener() {
			@Override
			public int onGetValue() {
				UserPref pref = UserModel.instance().userPref();
				int value = transPauseTimeToOption(pref.pause_yes);
				if (value < 0 || value >= values.size()) {
					value = 0;
				}
				return value;
			}

			@Override
			public void onSetValue(int value) {
				UserPref pref = UserModel.instance().userPref();
				// Compares option indexes, not milliseconds. A stored 2500 picked again as option
				// 2 is therefore not rewritten as 2000.
				if (transPauseTimeToOption(pref.pause_yes) != value) {
					pref.pause_yes = pauseTimeFromOption(value);
					UserModel.instance().savePref(pref);
					item.updateView();
				}
			}
		});
		return item;
	}

	/**
	 * Option row for UserPref.pause_no. It uses the same seconds-to-option conversion and clamping
	 * as the pause row before it.
	 */
	private PrefGroupItem initItemStudyPauseNo() {
		PrefGroupItem item = new PrefGroupItem(getActivity(), R.layout.pref_item);
		item.setTitle(getString(R.string.setting_unknow_pause_time));

		ArrayList<String> valueTitles = ErUtil.fromStringArray(R.array.setting_item_unknow_pause_time);
		ArrayList<String> valueShortTitles = ErUtil.fromStringArray(R.array.setting_item_unknow_pause_time);
		ArrayList<Integer> values = ErUtil.makeSeqIntArray(valueTitles.size());
		Bundle args = new Bundle();
		args.putStringArrayList("valueTitles", valueTitles);
		args.putStringArrayList("valueShortTitles", valueShortTitles);
		args.putIntegerArrayList("values", values);
		item.setFragment(PrefItemOptionsFragment.class, args);
		item.addListener(mOnItemClickListener);
		item.setOnRequireContainerListener(this);
		item.setOnValueListener(new OnValueListener() {
			@Override
			public int onGetValue() {
				UserPref pref = UserModel.instance().userPref();
				int value = transPauseTimeToOption(pref.pause_no);
				if (value < 0 || value >= values.size()) {
					value = 0;
				}
				return value;
			}

			@Override
			public void onSetValue(int value) {
				UserPref pref = UserModel.instance().userPref();
				if (transPauseTimeToOption(pref.pause_no) != value) {
					pref.pause_no = pauseTimeFromOption(value);
					UserModel.instance().savePref(pref);
					item.updateView();
				}
			}
		});
		return item;
	}

	
	/**
	 * Option row backed by Pref.getSettingSyncUser and setSettingSyncUser. Out-of-range stored
	 * values are shown as option 0, and the value is written only on a change.
	 */
	private PrefGroupItem initItemSyncConnection() {
		PrefGroupItem item = new PrefGroupItem(getActivity(), R.layout.pref_item);
		item.setTitle(getString(R.string.setting_sync_user_info));

		ArrayList<String> valueTitles = ErUtil.fromStringArray(R.array.setting_item_sync_option);
		ArrayList<String> valueShortTitles = ErUtil.fromStringArray(R.array.setting_item_sync_simple_option);
		ArrayList<Integer> values = ErUtil.makeSeqIntArray(valueTitles.size());
		Bundle args = new Bundle();
		args.putStringArrayList("valueTitles", valueTitles);
		args.putStringArrayList("valueShortTitles", valueShortTitles);
		args.putIntegerArrayList("values", values);
		item.setFragment(PrefItemOptionsFragment.class, args);
		item.addListener(mOnItemClickListener);
		item.setOnRequireContainerListener(this);
		item.setOnValueListener(new OnValueListener() {
			@Override
			public int onGetValue() {
				int value = Pref.instance().getSettingSyncUser();
				if (value < 0 || value >= values.size()) {
					value = 0;
				}
				return value;
			}

			@Override
			public void onSetValue(int value) {
				if (value != Pref.instance().getSettingSyncUser()) {
					Pref.instance().setSettingSyncUser(value);
					item.updateView();
				}
			}
		});
		return item;
	}
	
	/**
	 * Switch stored as a per-user integer under prefKey. Out-of-range values read as 0.
	 */
	private PrefGroupItem initItemSyncAfterStudy() {
		PrefGroupItem item = new PrefGroupItem(getActivity(), R.layout.pref_item_switch);
		item.setTitle(getString(R.string.pref_sync_after_study));
		ArrayList<String> valueTitles = ErUtil.fromStringArray(R.array.pref_sync_after_study);
		ArrayList<String> valueShortTitles = ErUtil.fromStringArray(R.array.pref_sync_after_study_short);
		ArrayList<Integer> values = ErUtil.makeSeqIntArray(valueTitles.size());
		Bundle args = new Bundle();
		args.putStringArrayList("valueTitles", valueTitles);
		args.putStringArrayList("valueShortTitles", valueShortTitles);
		args.putIntegerArrayList("values", values);
		item.setFragment(null, args);
		item.addListener(mOnItemClickListener);
		item.setOnRequireContainerListener(this);
		item.setOnValueListener(new OnValueListener() {
			final String prefKey = "pref_sync_after_study";
			
			@Override
			public int onGetValue() {
				int v = Pref.instance().getIntOfCurUser(prefKey, 0);
				if (v < 0 || v >= values.size()) {
					v = 0;
				}
				return v;
			}

			@Override
			public void onSetValue(int value) {
				if (value != Pref.instance().getIntOfCurUser(prefKey, 0)) {
					Pref.instance().setIntOfCurUser(prefKey, value);
					item.updateView();
				}
			}
		});
		return item;
	}
	
	
	/**
	 * Clears saved authorisation for the three share services. Each service singleton gets the
	 * current context before its session is checked.
	 */
	private PrefGroupItem initItemShareAuthSinaWeibo() {
		PrefGroupItem item = new PrefGroupItem(getActivity(), R.layout.pref_item);
		item.setTitle(getString(R.string.setting_cancelauth));
		item.addListener(new OnItemClickListener() {
			@Override
			public void onItemClick(PrefGroupItem item, Boolean isLongClick) {
				// Records the clicked item's group even though this row opens no editor.
				mCurGroupIndex = item.getGroupIndex();
				String msg ;
				Context context = getActivity();
				ShareSinaWeibo.instance().setContext(context, null);
				ShareTencentWeibo.instance().setContext(context, null);
				ShareRenrenWeibo.instance().setContext(context, null);
				// If any one of the three services reports a valid session, all three are cleared
				// and the success text is shown. Otherwise the "no need" text is shown and nothing
				// is cleared.
				if(ShareSinaWeibo.instance().isSessionValid() || ShareRenrenWeibo.instance().isSessionKeyValid() || ShareTencentWeibo.instance().authorizeValid()) {
					ShareSinaWeibo.instance().emptySaveAuthorize();
					ShareTencentWeibo.instance().emptySaveAuthV2();
					ShareRenrenWeibo.instance().emptyAuthorize();
					msg = getResources().getString(R.string.setting_cancelauth_success);
				}else {
					msg = getResources().getString(R.string.setting_cancelauth_noneed);
				}
				ViewUtil.showAlert(msg, context, null, ErAlertDialog.Icon.Information);
			}
		});

		return item;
	}
	
	/**
	 * Opens ErFragmentActivity hosting UserManFragment, named by its class name, with the user
	 * manager title.
	 */
	private PrefGroupItem initItemManageUsers() {
		PrefGroupItem item = new PrefGroupItem(getActivity(), R.layout.pref_item);
		item.setTitle(getString(R.string.pref_manage_users));
		item.setRightArrowVisibility(1);
		item.addListener(new OnItemClickListener() {
			@Override
			public void onItemClick(PrefGroupItem item, Boolean isLongClick) {
				Intent intent = new Intent(getActivity(), ErFragmentActivity.class);
				intent.putExtra("className", UserManFragment.class.getName());
				intent.putExtra("title", getString(R.string.title_user_manager));
				startActivity(intent);
			}
		});
		return item;
	}

	/**
	 * Sets each tip flag back to true, both the per-user keys and the Pref setters, then shows a
	 * confirmation message.
	 */
	private PrefGroupItem initItemResetTips() {
		PrefGroupItem item = new PrefGroupItem(getActivity(), R.layout.pref_item);
		item.setTitle(getString(R.string.pref_manage_reset_tips));
		item.addListener(new OnItemClickListener() {
			@Override
			public void onItemClick(PrefGroupItem item, Boolean isLongClick) {
				Pref.instance().setBooleanOfCurUser("pref_tips_show_qtype", true);
				Pref.instance().setBooleanOfCurUser("pref_tips_study_help", true);
				Pref.instance().setShowFullStudyTip(true);
				Pref.instance().setShowNoVoiceTip(true);
				Pref.instance().setShowSwipeTip(true);
				Pref.instance().setShowUseRefIdTip(true);
				ViewUtil.messageBox(R.string.reset_tips_done, getActivity());
			}
		});
		return item;
	}
	
	/**
	 * Opens ErFragmentActivity hosting PackManFragment. In landscape it also passes noTitle=true.
	 */
	private PrefGroupItem initItemManagePacks() {
		PrefGroupItem item = new PrefGroupItem(getActivity(), R.layout.pref_item);
		item.setTitle(getString(R.string.pref_manage_packs));
		item.setRightArrowVisibility(1);
		item.addListener(new OnItemClickListener() {
			@Override
			public void onItemClick(PrefGroupItem item, Boolean isLongClick) {
				Intent intent = new Intent(getActivity(), ErFragmentActivity.class);
				intent.putExtra("className", PackManFragment.class.getName());
				if(DeviceInfo.isLand()) {
					intent.putExtra("noTitle", true);
				}
				intent.putExtra("title", getString(R.string.packs_title));
				startActivity(intent);
			}
		});
		return item;
	}

	/**
	 * Row with an arrow whose click does nothing.
	 */
	private PrefGroupItem initItemManageCache() {
		PrefGroupItem item = new PrefGroupItem(getActivity(), R.layout.pref_item);
		item.setTitle(getString(R.string.pref_manage_cache));
		item.setRightArrowVisibility(1);
		item.addListener(new OnItemClickListener() {
			@Override
			public void onItemClick(PrefGroupItem item, Boolean isLongClick) {
			}
		});
		return item;
	}

	/**
	 * Opens ErFragmentActivity hosting DevInfoFragment, with noTitle=true in landscape like the
	 * packs row.
	 */
	private PrefGroupItem initItemManageDevInfo() {
		PrefGroupItem item = new PrefGroupItem(getActivity(), R.layout.pref_item);
		item.setTitle(getString(R.string.pref_manage_dev_info));
		item.setRightArrowVisibility(1);
		item.addListener(new OnItemClickListener() {
			@Override
			public void onItemClick(PrefGroupItem item, Boolean isLongClick) {
				Intent intent = new Intent(getActivity(), ErFragmentActivity.class);
				intent.putExtra("className", DevInfoFragment.class.getName());
				if(DeviceInfo.isLand()) {
					intent.putExtra("noTitle", true);
				}
				intent.putExtra("title", getString(R.string.pref_manage_dev_info));
				startActivity(intent);
			}
		});
		return item;
	}

	


	/**
	 * Two-column layout: fills the grouplist ListView with group titles in mGroups order, so a
	 * list position is also a group index.
	 */
	private void renderGroupsLand() {
		ListView vList = (ListView) mRootView.findViewById(R.id.grouplist);
		ArrayList<String> groupNames = new ArrayList<String>();
		for (int i = 0; i < mGroups.size(); ++i) {
			PrefGroup group = mGroups.get(i);
			groupNames.add(group.getTitle());
		}
		
		StylizedArrayAdapter adapter = new StylizedArrayAdapter(mRootView.getContext(), R.layout.pref_group_list_item, groupNames);
		vList.setAdapter(adapter);
		vList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the clicked position. Selecting a group closes any open editor, which
				// also clears the item index and hides the back button.
				mCurGroupIndex = arg2;
				showCurGroup();
				mCurItemIndex = -1;
				updateBackButton();
			}
		});		
	}
	
	/**
	 * One-column layout: stacks the full view of every group, getView(true), inside vg_content. If
	 * the layout has no vg_content, the groups go into the root view itself.
	 */
	private void renderGroupsPort() {
		ViewGroup container = (ViewGroup) mRootView;
		
		View v = mRootView.findViewById(R.id.vg_content);
		if(v instanceof ViewGroup) {
			container = (ViewGroup)v;
			// Cleared first because onResume runs this again with newly built groups. Without this
			// each resume would append another full copy.
			container.removeAllViews();
		}
		for (int i = 0; i < mGroups.size(); ++i) {
			PrefGroup group = mGroups.get(i);
			View vGroup = group.getView(true);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Only the first group gets a top margin. Every group gets a larger bottom margin,
			// which separates consecutive groups.
			if(i == 0) {
				params.topMargin = getResources().getDimensionPixelSize(R.dimen.padding);
			}
			params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.padding_large);
			container.addView(vGroup, params);
		}
		if (mStudyPrefOnly) {
			container.addView(createStudyPrefTips());
		}
		
		// Styling runs after all rows and the tips line are added, so they all pick up the current
		// theme.
		Theme.stylizeView(container);		
	}

	/**
	 * Centred text line telling the user that only study settings are shown here. It is used at
	 * the bottom of the one-column list and under the study group in two-column mode.
	 */
	private TextView createStudyPrefTips() {
		TextView v = new TextView(getActivity());
		v.setText(getString(R.string.study_pref_only_tips));
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		int padding = this.getResources().getDimensionPixelSize(R.dimen.padding);
		params.setMargins(0, padding, 0, padding);
		v.setLayoutParams(params);
		v.setGravity(Gravity.CENTER);
		// getDimensionPixelSize already returns pixels, so the size is set in PX units to avoid
		// scaling it a second time.
		v.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_small));
		v.setTag("contextText1");
		return v;
	}
	
	/**
	 * The mode depends only on whether the inflated layout contains grouplist. The layout resource
	 * Android picks for the device's configuration therefore decides it.
	 */
	private Boolean isTwoColsMode() {
		return mRootView.findViewById(R.id.grouplist) != null;
	}
	
	/**
	 * Shows the items of group mCurGroupIndex, getView(false), in the group_items container and
	 * uses the group title as the heading. It does nothing when the layout has no such container.
	 */
	private void showCurGroup() {
		ViewGroup container = null;
		View v = mRootView.findViewById(R.id.group_items);
		if(v instanceof ViewGroup) {
			container = (ViewGroup)v;
		}
		if(container != null) {
			// Clamps a stale index. For example, a saved index of 5 restored in study-only mode
			// with two groups becomes 1.
			if(mCurGroupIndex < 0) {
				mCurGroupIndex = 0;
			}
			if(mCurGroupIndex >= mGroups.size()) {
				mCurGroupIndex = mGroups.size() - 1;
			}
			PrefGroup group = mGroups.get(mCurGroupIndex);
			View vItems = group.getView(false);
			container.removeAllViews();
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			container.addView(vItems, params);
			// Hides any open editor. As a side effect, this sets mCurItemIndex to -1.
			this.showFragmentPlaceHolder(false);
			setTitleText(group.getTitle());
			if(mStudyPrefOnly) {
				if(group.getId() == R.string.pref_group_study) {
					container.addView(createStudyPrefTips());
				}
			}
			
			Theme.stylizeView(container);
		}		
	}
	
	/**
	 * Wires the back button that closes an open editor, then sets its first visibility from
	 * mCurItemIndex. onResume calls it after restoring the index.
	 */
	private void initBackButton() {
		Button btnBack = (Button) mRootView.findViewById(R.id.backbtn);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copied before showCurGroup or showFragmentPlaceHolder sets mCurItemIndex to -1.
				// It is then used to find the row that was being edited and redraw it with the
				// value just chosen.
				int curItemIndex = mCurItemIndex;
				if(isTwoColsMode()) {
					showCurGroup();
				}else {
					showFragmentPlaceHolder(false);
				}
				updateBackButton();
				
				// The button is visible only while an item index is set, so this lookup uses the
				// group and item that were open.
				PrefGroup group = mGroups.get(mCurGroupIndex);
				PrefGroupItem item = group.getItem(curItemIndex);
				item.updateView();
			}
		});
		updateBackButton();
	}

	/**
	 * Shows the back button only while an item is selected. It is hidden with GONE, not INVISIBLE,
	 * so it takes no space.
	 */
	private void updateBackButton() {
		Button btnBack = (Button) mRootView.findViewById(R.id.backbtn);
		if (mCurItemIndex >= 0) {
			btnBack.setVisibility(View.VISIBLE);
		} else {
			btnBack.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing when the layout has no item_title view or that view is not a TextView.
	 */
	private void setTitleText(String text) {
		View vTitle = mRootView.findViewById(R.id.item_title);
		if(vTitle instanceof TextView) {
			((TextView) vTitle).setText(text);
		}
	}
	
	/**
	 * Uses the selected item's title as the heading. A null title leaves the current heading
	 * unchanged.
	 */
	private void setCurTitle() {
		if (mCurItemIndex >= 0) {
			PrefGroup group = mGroups.get(mCurGroupIndex);
			PrefGroupItem item = group.getItem(mCurItemIndex);
			String title = item.getTitle();
			if (title != null) {
				setTitleText(title);
			}			
		}		
	}
	
	/**
	 * Reopens the selected item's editor. When the item has a fragment class, the placeholder is
	 * shown and a new instance of that fragment is created with the item's args. Items without a
	 * fragment class, such as the switches, only get their title shown.
	 */
	private void showCurItem() {
		if (mCurItemIndex >= 0) {
			PrefGroup group = mGroups.get(mCurGroupIndex);
			PrefGroupItem item = group.getItem(mCurItemIndex);
			if (item.getFragmentClass() != null) {
				int placeholderId = showFragmentPlaceHolder(true);
				String className = item.getFragmentClass().getName();
				Bundle args = item.getArgs();
				// Fragment.instantiate creates the fragment from its class name and attaches args
				// as its arguments.
				Fragment frag = Fragment.instantiate(mRootView.getContext(), className, args);
				// The editor reports choices straight to the item's value listener, so a pick is
				// stored by the same code the row uses.
				if (frag instanceof PrefItemFragment) {
					((PrefItemFragment) frag).setOnValueListener(item.getOnValueListener());
				}
				// Uses the child fragment manager, the same one onRequireFragmentManager hands to
				// items, so an editor opened either way replaces the previous one.
				FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
				ft.replace(placeholderId, frag);
				ft.commit();
			}
			setCurTitle();
		}
	}

	/**
	 * Returns R.id.fragment_placeholder when the layout has both container_fragment and that
	 * placeholder, and 0 otherwise. When both exist, it shows either the editor container or
	 * vg_content_container and hides the other. It uses INVISIBLE, so the hidden view keeps its
	 * space.
	 */
	private int showFragmentPlaceHolder(Boolean showIt) {
		int placeholderId = 0;
		View v = mRootView.findViewById(R.id.container_fragment);
		if(v != null) {
			placeholderId = R.id.fragment_placeholder; 
			
			View vPlaceholder = mRootView.findViewById(placeholderId);
			if(vPlaceholder != null) {
				v.setVisibility(showIt ? View.VISIBLE : View.INVISIBLE);
				View vContainer = mRootView.findViewById(R.id.vg_content_container);
				if(vContainer != null) {
					vContainer.setVisibility(showIt ? View.INVISIBLE : View.VISIBLE);
				}
			}else {
				placeholderId = 0;
			}
		}
		// Every hide request clears the selected item, even when the layout has no editor views.
		if(!showIt) mCurItemIndex = -1;
		return placeholderId;
	}
	
	/**
	 * Shared click listener for rows that edit a value. It records which group and item were
	 * picked, shows that item's title as the heading and shows the back button. It does not open
	 * the editor itself.
	 */
	OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(PrefGroupItem item, Boolean isLongClick) {
			mCurGroupIndex = item.getGroupIndex();
			mCurItemIndex = item.getItemIndex();
			setCurTitle();
			updateBackButton();
		}
	};

	//implements OnRequireContainerListener
	@Override
	public int onRequirePlaceholderId() {
		// Requesting the placeholder also makes it visible and hides the item list. It returns 0
		// when the layout has no placeholder.
		return showFragmentPlaceHolder(true);
	}
	
	@Override
	public FragmentManager onRequireFragmentManager() {
		// Hands out this fragment's child fragment manager, so editor fragments are owned by and
		// nested in this fragment.
		return this.getChildFragmentManager();
	}
}
