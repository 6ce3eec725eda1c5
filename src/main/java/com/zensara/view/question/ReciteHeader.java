/*
 * Shows a book's name above its author as two stacked text rows, and QaReciteView uses it as the
 * clickable header of recite questions. updateContent replaces both texts whenever the question's
 * book changes.
 */
package com.zensara.view.question;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensara.ercet.R;
import com.zensara.theme.Theme;

class ReciteHeader extends LinearLayout {
	private TextView bookNamePanel;
	private TextView authorNamePanel;
	
	public ReciteHeader(Context context) {
		super(context);
		
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL);
		
		bookNamePanel = new TextView(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bookNamePanel.setLayoutParams(layoutParams);
		bookNamePanel.setTextAppearance(context, R.style.textsize_small);
		bookNamePanel.setTextColor(Color.BLACK);
		bookNamePanel.setTag("contentText1");
		addView(bookNamePanel);
		
		LinearLayout.LayoutParams layoutParamsauthor = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A large bottom margin separates the author row from the views placed below the header.
		layoutParamsauthor.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.padding_large);
		authorNamePanel = new TextView(context);
		authorNamePanel.setLayoutParams(layoutParamsauthor);
		authorNamePanel.setTextAppearance(context, R.style.textsize_small);
		authorNamePanel.setTextColor(Color.GRAY);
		authorNamePanel.setTag("contentText1");
		addView(authorNamePanel);
		
		Theme.stylizeView(this);
	}
	
	void updateContent(String bookName, String author) {
		bookNamePanel.setText(bookName);
		// String.format renders a null author as the text null.
		authorNamePanel.setText(String.format("%s", author));
	}
}
