/*
 * Models one preference row and its view: a title, an optional subtitle, value text or a switch,
 * icons, and an optional fragment to open when the row is tapped. The current value is an index
 * obtained from OnValueListener and shown through the "valueShortTitles" list in the item's
 * argument bundle; for a switch, index 0 means on and 1 means off. getView inflates the layout
 * once and wires up clicks. Click listeners are notified first. The fragment is then placed in the
 * container that OnRequireContainerListener supplies, or opened in ErFragmentActivity. updateView
 * refreshes the icon, title, value and switch on the cached view.
 */
package com.zensara.pref;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zensara.ercet.ErFragmentActivity;
import com.zensara.ercet.R;
import com.zensara.ercet.RoundedImageView;
import com.zensara.ercet.Switch;
import com.zensara.fragment.PrefItemFragment;

import java.util.ArrayList;

public class PrefGroupItem {
	
	/**
	 * Read only when getView inflates the view. 0 shows the arrow only if a fragment class is set,
	 * a negative value hides it, and a positive value shows it.
	 */
	private int mRightArrowVisible;

	public interface OnItemClickListener {
		// fromSwitch: is this event triggered by switch?
		void onItemClick(PrefGroupItem item, Boolean fromSwitch);
	}
	
	public interface OnValueListener {
		int onGetValue();
		void onSetValue(int newValue);
	}
	
	public interface OnRequireContainerListener {
		FragmentManager onRequireFragmentManager();
		int onRequirePlaceholderId();
	}
	
	public interface OnGetIconListener {
		Drawable onGetTitleIcon();
		Drawable onGetValueIcon();
	}

	/**
	 * Created by the first addListener call; until then it stays null and clicks notify nobody.
	 */
	private ArrayList<OnItemClickListener> mListeners;
	private OnValueListener mValueListener;
	private OnRequireContainerListener mRequireContainerListener;
	private OnGetIconListener mGetIconListener;
	
	private Context mContext;
	private int mLayoutId;
	
	private String mTitle;			// title of the item
	private String mSubtitle;		// subtitle which is displayed under title, summary of the title 
	private Class<?> mFragmentClass;
	private Bundle mArgs;
	private View mView;

	private int mGroupIndex;
	private int mItemIndex;
	
	public PrefGroupItem(Context context, int layout) {
		mContext = context;
		mLayoutId = layout;
	}
	
	public void setFragment(Class<?> c, Bundle args) {
		mFragmentClass = c;
		mArgs = args;
		// The default bundle carries the title that is current at this call, so a title set later
		// is not included in it.
		if(mArgs == null) {
			mArgs = new Bundle();
			mArgs.putString("title", mTitle);			
		}
		
	}
	
	public int getGroupIndex() {
		return mGroupIndex;
	}
	
	public void setGroupIndex(int index) {
		mGroupIndex = index;
	}
	
	public int getItemIndex() {
		return mItemIndex;
	}
	
	public void setItemIndex(int index) {
		mItemIndex = index;
	}
	
	public void addListener(OnItemClickListener listener) {
		if (mListeners == null) {
			mListeners = new ArrayList<OnItemClickListener>();
		}
		if (listener != null) {
			mListeners.add(listener);
		}		
	}
	
	public void setOnRequireContainerListener(OnRequireContainerListener listener) {
		// Null is ignored here and in the other listener setters, so a listener once set cannot be
		// cleared through them.
		if (listener != null) {
			mRequireContainerListener = listener;
		}
	}
	
	public void setOnValueListener(OnValueListener listener) {
		if (listener != null) {
			mValueListener = listener;
		}
	}
	
	public OnValueListener getOnValueListener() {
		return mValueListener;
	}
	
	public void setOnGetIconListener(OnGetIconListener listener) {
		if (listener != null) {
			mGetIconListener = listener;
		}
	}
	
	public OnGetIconListener getOnGetIconListener() {
		return mGetIconListener;
	}
	
	public Bundle getArgs() {
		return mArgs;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public void setTitle(String title) {
		mTitle = title;
		updateTitle();
	}
	
	public void setSubtitle(String subtitle) {
		mSubtitle = subtitle;
		updateSubtitle();
	}
	
	private String getSubtitle() {
		return mSubtitle;
	}
	
	private void updateTitle() {
		if (mView != null) {
			View vTitle = mView.findViewById(R.id.title);
			if (vTitle instanceof TextView) {
				((TextView)vTitle).setText(mTitle);
				vTitle.setTag("panelText");
			}
		}
	}
	
	private void updateSubtitle() {
		if (mView == null) {
			return;
		}
		
		TextView vSubtitle = (TextView)mView.findViewById(R.id.subtitle);
		if (null == vSubtitle) {
			return;
		}
		
		// A null subtitle clears the text and hides the view, so the row shows the title alone.
		if (mSubtitle != null) {
			vSubtitle.setText(mSubtitle);
			vSubtitle.setVisibility(View.VISIBLE);
		} else {
			vSubtitle.setText("");
			vSubtitle.setVisibility(View.GONE);
		}
	}
	
	public Class<?> getFragmentClass() {
		return mFragmentClass;
	}
	
	private void updateValue() {
		if (mView == null) {
			return;
		}
		
		View vValue = mView.findViewById(R.id.value);
		if (vValue instanceof TextView) {
			String value = "";
			if (mValueListener != null) {
				// Example: index 1 with valueShortTitles ["On", "Off"] shows "Off". The text stays
				// empty when no value listener is set.
				int valueIndex = mValueListener.onGetValue();				
				if (mArgs != null) {
					ArrayList<String> valueShortTitles = mArgs.getStringArrayList("valueShortTitles"); 
					value = valueShortTitles.get(valueIndex);
				}					
			}
			((TextView)vValue).setText(value);			
		}		
	}
	
	private void updateIcon() {
		if (mView == null) {
			return;
		}
		
		View vTitleIcon = mView.findViewById(R.id.icon_title);
		if (vTitleIcon != null) {
			Drawable icon = null;
			// Icons are applied only to RoundedImageView slots; any slot left without a drawable
			// is hidden.
			if (vTitleIcon instanceof RoundedImageView) {
				if (mGetIconListener != null) {
					icon = mGetIconListener.onGetTitleIcon();
				}			    					    					
			}
			if (icon != null) {
				((RoundedImageView)vTitleIcon).setImageDrawable(icon);
				vTitleIcon.setVisibility(View.VISIBLE);
			} else {
				vTitleIcon.setVisibility(View.GONE);
			}
				
		}
		
		View vValueIcon = mView.findViewById(R.id.icon_value);
		if (vValueIcon != null) {
			Drawable icon = null;
			if (vValueIcon instanceof RoundedImageView) {
				if (mGetIconListener != null) {
					icon = mGetIconListener.onGetValueIcon();
				}			    					    					
			}
			if (icon != null) {
				((RoundedImageView)vValueIcon).setImageDrawable(icon);
				vValueIcon.setVisibility(View.VISIBLE);
			} else {
				vValueIcon.setVisibility(View.GONE);
			}
				
		}
		
	}
	
	public void updateView() {
		// Subtitle and arrow are not refreshed here. setSubtitle updates the subtitle itself, and
		// the arrow is fixed when the view is inflated.
		updateIcon();
		updateTitle();
		updateValue();
		updateSwitch();
	}
	
	public void setRightArrowVisibility(int visibility) {
		mRightArrowVisible = visibility;
	}
	
	public View getView() {
		if (mView != null) {
			return mView;
		}
		
		// Built once and cached; later calls return the same view with its existing click wiring
		// and arrow state.
		mView = LayoutInflater.from(mContext).inflate(mLayoutId, null);
		if (mView != null) {			
			updateIcon();
			updateTitle();
			updateSubtitle();
			updateValue();					
			View vMore = mView.findViewById(R.id.icon_more);
			
			if(mRightArrowVisible == 0) {
				if (mFragmentClass != null) {
					vMore.setVisibility(View.VISIBLE);
				} else {
					vMore.setVisibility(View.GONE);
				}
			}else if(mRightArrowVisible < 0) {
				vMore.setVisibility(View.GONE);
			}else {
				vMore.setVisibility(View.VISIBLE);
			}
			
			mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					if (mListeners != null) {
						for (int i = 0; i < mListeners.size(); i++) {
							mListeners.get(i).onItemClick(PrefGroupItem.this, false);
						}						
					}
					
					// If the container listener supplies both a fragment manager and a non-zero
					// placeholder id, the fragment replaces that container's contents and receives
					// this item's value listener. Otherwise a new ErFragmentActivity is started,
					// with the class name, arguments and title as extras.
					if (mFragmentClass != null) {
						FragmentManager fm = null;
						int id = 0;
						if (mRequireContainerListener != null) {
							fm = mRequireContainerListener.onRequireFragmentManager();
							id = mRequireContainerListener.onRequirePlaceholderId();
						}
						
						if (id != 0 && fm != null) {
							Fragment frag = Fragment.instantiate(mContext, mFragmentClass.getName(), mArgs);
							if (frag instanceof PrefItemFragment) {
								((PrefItemFragment)frag).setOnValueListener(mValueListener);
							}
							FragmentTransaction ft = fm.beginTransaction();
							ft.replace(id, frag);
							ft.commit();
						}
						else {
							Intent intent = new Intent(mContext, ErFragmentActivity.class);
							intent.putExtra("className", mFragmentClass.getName());
							intent.putExtra("args", mArgs);
							intent.putExtra("title", mTitle);							
							mContext.startActivity(intent);
						}
					}
				}
			});
			
			initSwitch(mView);			
		}
		
		return mView;
	}
	
	private void updateSwitch() {
		if (mView == null) {
			return;
		}
		
		View v = mView.findViewById(R.id.value_switch);
		if (v instanceof Switch) {
			Switch vSwitch = (Switch)v;
			Boolean checked = false;
			
			if (mValueListener != null) {
				int valueIndex = mValueListener.onGetValue();
        		// Index 0 means checked; with no value listener the switch shows unchecked.
        		checked = valueIndex == 0 ? true : false;
			}
			
			vSwitch.setChecked(checked);
		}
	}
	
	private void initSwitch(View container) {
		View v = container.findViewById(R.id.value_switch);
		if (v instanceof Switch) {
			Switch vSwitch = (Switch)v;
			
			if (mArgs != null) {
				ArrayList<String> valueShortTitles = mArgs.getStringArrayList("valueShortTitles");
				if (valueShortTitles != null) {
					// Element 0 labels the on state and element 1 the off state, matching the 0/1
					// mapping in onCheckedChanged.
					vSwitch.setTextOn(valueShortTitles.get(0));
					vSwitch.setTextOff(valueShortTitles.get(1));
				}
			}
			
			vSwitch.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (mValueListener != null) {
						// Checked maps to 0 and unchecked to 1, the same indices that updateSwitch
						// reads back.
						int value = isChecked ? 0 : 1;						
						mValueListener.onSetValue(value);
					}
				}				
			});
			
			vSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					if (mListeners != null) {
						for (int i = 0; i < mListeners.size(); i++) {
							mListeners.get(i).onItemClick(PrefGroupItem.this, true);
						}						
					}				
				}				
			});
			
			vSwitch.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Every touch event, not only a tap, notifies listeners with fromSwitch true.
					// Returning false lets the switch still handle the touch, so one gesture can
					// reach listeners several times and again through onClick.
					if (mListeners != null) {
						for (int i = 0; i < mListeners.size(); i++) {
							mListeners.get(i).onItemClick(PrefGroupItem.this, true);
						}						
					}
					return false;
				}				
			});
			// Sets the switch from the current value index once its listeners are attached.
			updateSwitch();
		}
	}
	
}
