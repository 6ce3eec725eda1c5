/*
 * Shows a title-less single-choice list dialog as soon as it is constructed, then fills its
 * ListView with icon, text and radio-button rows through setListSingleChoice. The adapter tracks
 * the checked row in mLastChkIdx. A tap on a row or on its radio button updates that index and
 * posts message 100 to updateHandler. The handler calls the item listener with the dialog and the
 * index, then dismisses the dialog. Because the message is posted, the current click handling
 * finishes before the listener runs.
 */
package com.zensara.view.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zensara.ercet.R;
import com.zensara.pref.Pref;
import com.zensara.theme.Theme;

public class ErListChoiceDialog
{
	private AlertDialog dlg;
	private Context mContext;
	private EfficientAdapter mAdapter;
	private DialogInterface.OnClickListener mItemListener;
	public ListView mListView;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * the item listener runs on that thread.
	 */
	Handler updateHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// 更新界面
			switch (msg.what)
			{
			case 100:
				// arg1 carries mLastChkIdx as it was when closeDialog() built the message.
				mItemListener.onClick(dlg, msg.arg1);
				dlg.dismiss();
				break;
			default:
				break;
			}
		}
	};

	public ErListChoiceDialog(Context context)
	{
		this(context, R.layout.list_item_dialog);
	}

	public ErListChoiceDialog(Context context, int resourceid)
	{
		init(context, resourceid);
	}

	private void init(Context context, int resourceid)
	{
		// Any exception in this setup is only logged, so mListView can remain null.
		try
		{
			mContext = context;
			AlertDialog.Builder ab = new AlertDialog.Builder(context);
			dlg = ab.create();
			// Requested before show(), because window features cannot be requested once the
			// dialog's content is installed.
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlg.show();
			Window window = dlg.getWindow();
			// Set after show(), this layout replaces the AlertDialog's own content in the window.
			window.setContentView(resourceid);
			Theme.stylizeView(window.getDecorView());
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.dimAmount = Pref.instance().getOpacity();
			window.setAttributes(lp);
			window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			mListView = (ListView)window.findViewById(R.id.msgbox_listView);
		}
		catch (Exception err)
		{
			Log.d("SkinDemo", err.getMessage());
		}
	}

	/**
	 * The images array sets the row count through getCount, so items needs at least as many
	 * entries. A DefaultChkIdx of -1 leaves no row checked at first.
	 */
	public void setListSingleChoice(String items[], Drawable images[], DialogInterface.OnClickListener listener, int DefaultChkIdx)
	{
		mItemListener = listener;
		mAdapter = new EfficientAdapter(mContext, updateHandler);
		mAdapter.setData(items, images, DefaultChkIdx);

		AdapterView.OnItemClickListener il = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index, long id)
			{
				// The radio button checked in updateView can also ask to close; closeDialog keeps a
				// single pending close, so the listener is called once.
				mAdapter.updateView(index, v, parent);
				mAdapter.closeDialog();
			}
		};

		mListView.setOnItemClickListener(il);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Rows index the parallel title and image arrays by position. mLastChkIdx holds the checked
	 * row, or -1. mDefaultChkIdx marks the preselected row and is cleared to -1 once a radio
	 * button reports a check.
	 */
	private static class EfficientAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private String[] mTitles;
		private Drawable[] mImageIds;
		private int mLastChkIdx = -1;
		private int mDefaultChkIdx = -1;
		private Handler mHandle;

		public EfficientAdapter(Context context, Handler handle)
		{
			mHandle = handle;
			mInflater = LayoutInflater.from(context);
		}

		public void setData(String[] titles, Drawable[] imageIds, int DefaultIndex)
		{
			this.mTitles = titles;
			this.mImageIds = imageIds;
			mDefaultChkIdx = DefaultIndex;
		}

		public int getCount()
		{
			return mImageIds.length;
		}

		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		private void closeDialog()
		{
			Message msg = new Message();
			msg.what = 100;
			msg.arg1 = mLastChkIdx;
			// Dropping any queued 100 before sending keeps at most one close pending. Several
			// close requests during one tap therefore produce a single listener call with the
			// newest index.
			mHandle.removeMessages(100);
			mHandle.sendMessage(msg);
		}

		/**
		 * Row views and radio buttons take their position as their view id, and
		 * setOldItemUnChecked depends on that. Recycled views are rebound to their new position.
		 */
		public View getView(final int position, View convertView, final ViewGroup p)
		{
			if (mTitles == null || mImageIds == null)
			{
				return null;
			}

			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.list_item_icon_text, null);

				final CompoundButton.OnCheckedChangeListener lis = new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						if (isChecked)
						{
							// A check with no previous selection only records the row, and the
							// click listener then closes the dialog. A check that replaces an
							// earlier selection unchecks the old row and closes the dialog itself.
							boolean bIsOldItem = (mLastChkIdx != -1);

							if (mLastChkIdx != -1)
							{
								setOldItemUnChecked(p, mLastChkIdx);
							}

							mLastChkIdx = buttonView.getId();
							mDefaultChkIdx = -1;

							if (bIsOldItem)
							{
								closeDialog();
							}
						}
					}

				};

				final View.OnClickListener clkListener = new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						closeDialog();
					}
				};

				ViewHolder holder = new ViewHolder();
				holder.text = (TextView)convertView.findViewById(R.id.listText);
				holder.icon = (ImageView)convertView.findViewById(R.id.listIcon);
				holder.chk = (RadioButton)convertView.findViewById(R.id.listRadioBtn);
				holder.chk.setId(position);

				convertView.setTag(holder);
				convertView.setId(position);

				holder.text.setText(mTitles[position]);
				holder.icon.setBackgroundDrawable(mImageIds[position]);

				// The default is applied before the checked-change listener is attached, so this
				// preselection records mLastChkIdx without triggering a close.
				if ((mDefaultChkIdx > -1) && (mDefaultChkIdx == position))
				{
					holder.chk.setChecked(true);
					mLastChkIdx = position;
				}

				holder.chk.setOnCheckedChangeListener(lis);
				holder.chk.setOnClickListener(clkListener);
			}
			else
			{
				ViewHolder holder = (ViewHolder)convertView.getTag();

				// When a view is reused, it is rebound to its new position and checked state.
				holder.chk.setId(position);
				convertView.setId(position);
				holder.text.setText(mTitles[position]);
				holder.icon.setBackgroundDrawable(mImageIds[position]);
				// Example: with mLastChkIdx 3, position 3 gives bChecked true. With mLastChkIdx -1
				// and mDefaultChkIdx 2, position 2 is the checked one.
				boolean bChecked = (position == mLastChkIdx) || (mLastChkIdx == -1 && position == mDefaultChkIdx);
				int lastIdx = bChecked ? position : mLastChkIdx;
				// mLastChkIdx is cleared around setChecked so the checked-change listener sees no
				// old item. It then neither unchecks another row nor closes the dialog, and the
				// saved index is restored afterwards.
				mLastChkIdx = -1;
				holder.chk.setChecked(bChecked);
				mLastChkIdx = lastIdx;
			}

			Theme.stylizeView(convertView);
			return convertView;
		}

		public void updateView(final int position, View convertView, final ViewGroup p)
		{
			ViewHolder holder = (ViewHolder)convertView.getTag();

			if (mLastChkIdx != -1)
			{
				setOldItemUnChecked(p, mLastChkIdx);
			}

			mLastChkIdx = position;
			holder.chk.setChecked(true);
		}

		private void setOldItemUnChecked(ViewGroup p, int index)
		{
			// The old row is found by its view id, which equals its position. A row that is not
			// currently a child of the list is not found; a recycled view gets its checked state
			// from getView instead.
			View oldV = p.findViewById(index);
			if (oldV != null)
			{
				ViewHolder oldHolder = (ViewHolder)oldV.getTag();
				oldHolder.chk.setChecked(false);
			}
		}
	}
}
