package com.zensara.view.customview;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SpinnerAdapter;
import android.widget.Spinner;

/**
 * A Spinner whose choices open in the app's own choice dialog (ErListChoiceDialog) rather than
 * the system drop-down. The dialog needs the Activity, given with setActivityContext.
 */
public class ErSpinner extends Spinner {
	private Context m_activityContext;

	public ErSpinner(Context context) {
		this(context, null);
	}

	public ErSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActivityContext(Context ctx) {
		m_activityContext = ctx;
	}

	/** Opens the choice dialog; a choice selects its row, which tells the item-selected listener. */
	@Override
	public boolean performClick() {
		SpinnerAdapter adapter = getAdapter();
		// With nothing to choose, the plain Spinner behaviour is kept.
		if (adapter == null || adapter.getCount() == 0) {
			return super.performClick();
		}
		String[] items = new String[adapter.getCount()];
		for (int i = 0; i < items.length; i++) {
			Object item = adapter.getItem(i);
			// A null item shows as an empty row.
			items[i] = item != null ? item.toString() : "";
		}
		// Uses the view's own context when no Activity was given.
		Context ctx = m_activityContext != null ? m_activityContext : getContext();
		ErListChoiceDialog dlg = new ErListChoiceDialog(ctx);
		// the dialog counts its rows by the images: one (empty) per item
		dlg.setListSingleChoice(items, new Drawable[items.length], new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Indexes outside the items are ignored.
				if (which >= 0 && which < items.length) {
					setSelection(which);
				}
			}
		}, getSelectedItemPosition());
		// true: the click is handled, so the system drop-down never opens.
		return true;
	}
}
