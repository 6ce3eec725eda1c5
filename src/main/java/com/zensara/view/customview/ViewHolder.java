package com.zensara.view.customview;

import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * The views of one row of ErListChoiceDialog (layout list_item_icon_text), kept as its tag.
 */
class ViewHolder {
	/**
	 * Kept as the row's tag, so a recycled row reuses these views instead of finding them again.
	 */
	TextView text;
	ImageView icon;
	RadioButton chk;
}
