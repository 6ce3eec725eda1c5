package com.zensara.util.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.zensara.view.customview.ErAlertDialog;

/**
 * The app's message boxes, all built on ErAlertDialog. Messages are HTML. The listener hears
 * which = 0 for the left (OK) button and 1 for the right (cancel) one; for a choice, the index of
 * the chosen item.
 */
public class ViewUtil {
	private ViewUtil() {
	}

	public static void showAlert(String msg, Context ctx, DialogInterface.OnClickListener l, ErAlertDialog.Icon icon) {
		// Empty title and button texts keep the dialog's defaults; align 0 means left.
		showAlert("", msg, ctx, l, icon, 0, "", "");
	}

	/** A question with both buttons; align: 0 left, 1 centre, 2 right. */
	public static void showAlert(String msg, Context ctx, DialogInterface.OnClickListener l, int align) {
		showAlert("", msg, ctx, l, ErAlertDialog.Icon.Question, align, "", "");
	}

	public static void showAlert(String title, String msg, Context ctx, DialogInterface.OnClickListener l, ErAlertDialog.Icon icon) {
		showAlert(title, msg, ctx, l, icon, 0, "", "");
	}

	public static void showAlert(String title, String msg, Context ctx, DialogInterface.OnClickListener l, ErAlertDialog.Icon icon, int align) {
		showAlert(title, msg, ctx, l, icon, align, "", "");
	}

	/** yesText and noText, when not empty, name the two buttons. */
	public static void showAlert(String title, String msg, Context ctx, DialogInterface.OnClickListener l,
			ErAlertDialog.Icon icon, int align, String yesText, String noText) {
		ErAlertDialog dlg = new ErAlertDialog(ctx, icon, true, l);
		dlg.show(msg, align, title, yesText, noText);
	}

	/** An information box with an OK button only. */
	public static void messageBox(String msg, Context ctx) {
		showAlert(msg, ctx, null, ErAlertDialog.Icon.Information);
	}

	public static void messageBox(int strResId, Context ctx) {
		messageBox(ctx.getResources().getString(strResId), ctx);
	}

	/** A list to pick one item from; selected starts checked (-1: none). */
	public static void showChoice(String title, String[] items, Context ctx, DialogInterface.OnClickListener l, int selected) {
		// The choice reaches l through the list rows, so the dialog gets no button listener.
		ErAlertDialog dlg = new ErAlertDialog(ctx, ErAlertDialog.Icon.NoIcon, true, null);
		dlg.setListSingleChoice(items, l);
		// -1 leaves every row unchecked.
		dlg.setItemDefaultChecked(selected);
		// The title row is shown only when a title is given.
		if (!TextUtils.isEmpty(title)) {
			dlg.mTVTitle.setVisibility(View.VISIBLE);
			dlg.mTVTitle.setText(title);
		}
	}
}
