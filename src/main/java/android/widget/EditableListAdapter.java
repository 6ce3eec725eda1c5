/*
 * Shows a list of tab-separated strings as rows with a title, a subtitle and an id stored as a
 * view tag. Each row has a delete button that appears only while edit mode is on. A tap on it
 * reports the row position to the registered listener. setStringList and enableEdit both call
 * notifyDataSetChanged, so the list view rebinds every row with the new data or the new button
 * visibility.
 */
package android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zensara.ercet.R;
import com.zensara.theme.Theme;

import java.util.ArrayList;

public class EditableListAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<String> mStrings;
	private boolean mEnableEdit = false;
	private OnEditListener mListener;

	public interface OnEditListener{
		public void onDelete(int id);
	}
	
	public EditableListAdapter(Context context) {
		mContext = context;
		mStrings = new ArrayList<String>();
	}
	
	public int getCount() {
		return mStrings.size();
	}

	/**
	 * An out-of-range position gives null instead of throwing.
	 */
	public Object getItem(int position) {
		String rtv = null;
		if (position >= 0 && position < getCount()) {
			rtv = mStrings.get(position);
		}
		return rtv;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.editable_list_item, null);
		
		String strId = "", strTitle = "", strSubtitle = "";
		// For example, "7\tApples\tFresh" gives id "7", title "Apples" and subtitle "Fresh".
		// "Apples\tFresh" gives an empty id with the same title and subtitle, and a string without
		// a tab becomes the title alone.
		String[] cols = mStrings.get(position).split("\t");
		if (cols.length >= 1)
			strTitle = cols[0];
		if (cols.length >= 2)
			strSubtitle = cols[1];

		// With three or more columns, the first column becomes the id and the two assignments
		// above are overwritten.
		if (cols.length >= 3) { // id \t title \t subtitle
			strId = cols[0];
			strTitle = cols[1];
			strSubtitle = cols[2];
		}

		// set id
		convertView.setTag(R.id.list_item_id, strId);

		// set title and show it
		TextView vTitle = (TextView)convertView.findViewById(R.id.vTitle);
		if (vTitle != null) { 
			vTitle.setText(strTitle);
		}

		// set subtitle and show it
		TextView vSubtitle = (TextView)convertView.findViewById(R.id.vSubtitle);
		if (vSubtitle != null) { 
			vSubtitle.setText(strSubtitle);
		}
		
		// delete button
		View vCmdDelete = convertView.findViewById(R.id.vCmdDelete);
		if (vCmdDelete != null) {
			vCmdDelete.setVisibility(mEnableEdit ? View.VISIBLE : View.GONE);

			// The click listener is replaced on every bind because convertView is reused across
			// positions. The listener receives the row position, not the id tag.
			final int pos = position;
			vCmdDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mListener != null)
						mListener.onDelete(pos);
				}
			});
		}
		
		// stylize if necessary
		Theme.stylizeView(convertView);

		return convertView;
	}

	/**
	 * A non-null list is held by reference, so the caller's list is what gets displayed. A null
	 * argument empties whichever list is held now, which may be one a caller passed in earlier.
	 */
	public void setStringList(ArrayList<String> strings) {
		if (strings != null)
			mStrings = strings;
		else
			mStrings.clear();
		notifyDataSetChanged();
	}
	
	public void enableEdit(boolean bEnable) {
		mEnableEdit = bEnable;
		notifyDataSetChanged();
	}

	public boolean isEditEnabled() {
		return mEnableEdit;
	}

	public void setOnEditListener(OnEditListener listener) {
		mListener = listener;
	}
}
