/*
 * Lets ArrayAdapter build each row and drop-down row as usual, then passes the finished view to
 * Theme.stylizeView on every call, so a row view reused from another position is restyled too.
 */
package com.zensara.theme;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * An ArrayAdapter of strings whose rows (and drop-down rows) take the current theme's colours.
 */
public class StylizedArrayAdapter extends ArrayAdapter<String> {
	public StylizedArrayAdapter(Context ctx, int layoutRes, String[] items) {
		super(ctx, layoutRes, items);
	}

	public StylizedArrayAdapter(Context ctx, int layoutRes, List<String> items) {
		super(ctx, layoutRes, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		Theme.stylizeView(v);
		return v;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View v = super.getDropDownView(position, convertView, parent);
		// ArrayAdapter builds drop-down rows separately from getView, so they need their own
		// styling call.
		Theme.stylizeView(v);
		return v;
	}
}
