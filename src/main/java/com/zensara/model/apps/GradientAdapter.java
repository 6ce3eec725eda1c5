/*
 * Binds a list of BookappItem entries to bookapp_item rows: a background resource, an icon (a
 * default drawable when the item has no image URI), the item name, and the theme's list text
 * color. A null list counts as empty. A small wrapper class finds each row's child views lazily.
 */
package com.zensara.model.apps;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensara.ercet.R;
import com.zensara.theme.Theme;

import java.util.List;

public class GradientAdapter extends BaseAdapter {
	List<BookappItem> childs = null;
	Context mContext;
	
	/**
	 * Caches child-view lookups for one row; getView creates a new wrapper on every call, so the
	 * cache only lasts for that call.
	 */
	class GradientWrapper {
		View row = null;
		LinearLayout ll = null;
		ImageView ib = null;
		TextView tv = null;
		
		GradientWrapper(View row) {
			this.row = row;
		}
		
		LinearLayout getLinearLayout() {
			if (ll == null) {
				ll = (LinearLayout) row.findViewById(R.id.ll);
			}
				
			return ll;
		}
		
		ImageView getImageView() {
			if (ib == null) {
				ib = (ImageView)row.findViewById(R.id.ItemImage);
			}
			
			return ib;
		}
		
		TextView getTextView() {
			if (tv == null) {
				tv = (TextView)row.findViewById(R.id.ItemText);
			}
			return tv;
		}
	}

	public GradientAdapter(Context context, List<BookappItem> items) {
		super();
		
		childs = items;
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GradientWrapper wrapper;
		if (convertView == null) {
			// A new row is inflated only when no recycled view is supplied; otherwise the recycled
			// row is rebound in place.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.bookapp_item, null);
		}
		wrapper = new GradientWrapper(convertView);
		// With a null list the row is returned without binding any item data.
		if (childs != null) {
			BookappItem appItem = childs.get(position);
			
			int res = appItem.backgroundResource();
			// A resource id of 0 means no background, and any previous background is cleared.
			if (res != 0)
				convertView.setBackgroundResource(appItem.backgroundResource());
			else
				convertView.setBackgroundResource(0);
			
			Uri img = appItem.img();
			if (img == null)
				wrapper.getImageView().setImageResource(R.drawable.app_default_icon);
			else
				wrapper.getImageView().setImageURI(img);
			
			wrapper.getTextView().setText(appItem.name());
			
			Theme.Data theme = Theme.instance().getData();
			wrapper.getTextView().setTextColor(theme.contentListTextColor);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return childs != null ? childs.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return childs != null ? childs.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the hash code of the item's id(), and a position at or past the end of the
		// list yields 0.
		return childs.size() > position ? childs.get(position).id().hashCode() : 0;
	}
}
