/*
 * Lists the registered users from UserModel in a ListView, with one row per user that shows the
 * email and a delete control. The delete control is hidden when the row's email matches the email
 * stored in Pref. Confirming a delete removes that user's data through UserModel, then resets the
 * adapter so every row is rebuilt. The adapter reports no rows in visitor mode. It keeps its own
 * per-position cache of row views instead of reusing convertView.
 */
package com.zensara.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.controller.session.SessionController;
import com.zensara.ercet.R;
import com.zensara.model.user.RegUser;
import com.zensara.model.user.UserModel;
import com.zensara.pref.Pref;
import com.zensara.theme.Theme;
import com.zensara.util.view.ViewUtil;
import com.zensara.view.customview.ErAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public class UserManFragment extends ErFragment implements Observer {
	private ListView mListView;
	private UserListAdapter mAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is inflated before the superclass call and before initUI, which looks up
		// the list view inside it.
		mRootView = inflater.inflate(R.layout.userman_fragment, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		initUI();
		
		return mRootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void initUI() {
		mAdapter = new UserListAdapter(getActivity());
		mListView = (ListView)mRootView.findViewById(R.id.listview);
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * One row view per registered user; setUser can be called after construction, which re-runs
	 * initUI to bind the new user.
	 */
	class UserListItem extends LinearLayout {
		private Context mContext;
		private RegUser mUser;
		
		public UserListItem(Context context){
			super(context, null);
			mContext = context;
			initUI();
		}
		
		public UserListItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			mContext = context;
			initUI();
		}
		
		public void setUser(RegUser user) {
			mUser = user;
			initUI();
		}
		
		private void initUI() {
			// initUI runs from both the constructor and setUser, so the child-count check keeps
			// the row layout from being inflated twice; with attachToRoot true the layout is added
			// inside this row.
			if (getChildCount() == 0) {
				View view = LayoutInflater.from(mContext).inflate(R.layout.userlist_item, this, true);
				Theme.stylizeView(view);
			}
			
			TextView vEmail = (TextView)findViewById(R.id.email);
			if (vEmail != null) {
				if (mUser != null) {
					vEmail.setText(mUser.m_email);
				} else { 
					vEmail.setText("");
				}
			}
			
			View vDelete = findViewById(R.id.delete);
			if (vDelete != null) {
				if (mUser != null) {
					// The user whose email equals the stored Pref email cannot be deleted from the
					// list, so the control is hidden for that row.
					if (Pref.instance().userEmail().equals(mUser.m_email)) {
						vDelete.setVisibility(View.GONE);
					} else {
						vDelete.setVisibility(View.VISIBLE);
					}
				} else {
					vDelete.setVisibility(View.GONE);
				}
				
				// The listener is installed again on every initUI call, replacing the previous
				// one, and reads mUser when clicked rather than when installed.
				vDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mUser.isCurrentUser())
							return;
						
						String message = getResources().getString(R.string.remove_user_data_tip);
						ViewUtil.showAlert(message, mContext, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dlg, int which) {
								// Only button index 0 removes the data; any other choice leaves
								// the user in place.
								if (which == 0) {
									UserModel.instance().removeUserData(mUser.m_email);
									// Positions shift after a removal, so the cached rows are
									// dropped and rebuilt from the model on the next layout.
									mAdapter.reset();
								}
							}
						}, ErAlertDialog.Icon.Question);
					}
				});
			}
		}
	}
	
	class UserListAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * Indexed by list position, with null placeholders for positions that have not been built
		 * yet.
		 */
		private List<UserListItem> mUserListItems = new ArrayList<UserListItem>();
		
		UserListAdapter(Context context) {
			mContext = context;
		}
		
		public void reset() {
			mUserListItems.clear();
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			int rtv = 0;
			
			// In visitor mode the count is 0, so no rows are requested at all.
			if (!SessionController.instance().isVisitorMode()) {
				rtv = UserModel.instance().regUsers().size();
			}
			return rtv;
		}

		@Override
		public Object getItem(int position) {
			return UserModel.instance().regUsers().get(position);
		}

		@Override
		public long getItemId(int position) {
			return UserModel.instance().regUsers().get(position).m_userId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserListItem view;
			
			// A cached row is returned whenever one exists for the position, and convertView is
			// ignored. Example: the first request for position 3 on an empty cache pads indexes 0
			// to 3 with null, then stores the new row at index 3, leaving the size at 4.
			if (position >= 0 && position < mUserListItems.size() && mUserListItems.get(position) != null) {
				view = mUserListItems.get(position);
			} else {
				RegUser user = (RegUser)getItem(position);
			
				view = new UserListItem(mContext);
				view.setUser(user);
				while (mUserListItems.size() <= position) {
					mUserListItems.add(null);
				}
				mUserListItems.set(position, view);
			}
			
			return view;
		}
	}
}
