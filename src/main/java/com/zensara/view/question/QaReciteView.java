/*
 * Presents a recitation question in a display mode chosen by the dtype given to the constructor.
 * Modes 1, 3 and 7 show the record's answer text. Modes 2 and 4 show a book header, a sentence
 * index in Chinese numerals and recite items that can be revealed or hidden. render builds the
 * mode's widgets on first use through initUI, lets QaView render, then fills the widgets from
 * getKrecord(). Book details are fetched once per book id and cached in associatedBooks.
 */
package com.zensara.view.question;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensara.database.books.BookBase;
import com.zensara.database.krecord.Krecord;
import com.zensara.ercet.R;
import com.zensara.model.books.BookModel;
import com.zensara.theme.Theme;
import com.zensara.util.device.UnitConverter;

import java.util.HashMap;
import java.util.List;

@SuppressLint({"HandlerLeak", "ViewConstructor"})
public class QaReciteView extends QaView implements OnClickListener {

	// Place-value suffixes indexed by digit position, starting with no suffix for the ones digit;
	// getIndexTip wraps back to index 0 after the last entry.
	static String[] g_units = {"", "十", "百", "千", "万", "亿"};
	// Digit names for one through nine, indexed by digit minus one; getIndexTip handles zero
	// digits separately.
	static String[] g_chineseNums = {"一", "二", "三", "四", "五", "六", "七", "八", "九"};
	
	private TextView mAnswerPanel;
	private TextView mIndexTipView;
	private ReciteItem mPromptItem;
	private ReciteItem mPrompter;
	private ReciteHeader mHeader;
	// Books already fetched, keyed by bkid, so a repeated render for the same book skips the
	// BookModel lookup.
	private HashMap<String, BookBase> associatedBooks;
	private List<Krecord> mPromptKrecords;

	public QaReciteView(Context context, int qtype, int dtype) {
		super(context, qtype, dtype);
		
		
		// Mode 1 inflates no layout; initUI creates its answer panel and adds it through
		// addViewToContainer.
		if (getDtype() == 1) {
			return;
		}
		else if (getDtype() == 7) {
			mRootView = LayoutInflater.from(context).inflate(R.layout.qa_recite_play, null);
			Theme.stylizeView(mRootView);
		}
		else {
			mRootView = LayoutInflater.from(context).inflate(R.layout.qa_recite, null);
			Theme.stylizeView(mRootView);
		}
	}
	
	public void release() {
		super.release();
	}
	
	// Gives the answer panel the inherited answer color and a base size of 24 scaled by
	// mTextScale; modes 2 and 4 create no panel, so nothing changes there.
	public void applyTheme() {
		super.applyTheme();
				
		if (mAnswerPanel != null) {
			mAnswerPanel.setTextColor(mAnswerColor);
	    	mAnswerPanel.setTextSize(24f * mTextScale);
		}
	}
	
	public void render() {

		// initUI must run first so the mode's widgets exist before QaView renders and before the
		// switch below writes into them.
		initUI();
		super.render();

		String aString;
		
		switch (getDtype()) {
			case 1:
			case 3:
				// Removes the three spellings of the br tag and trims, so the answer shows as
				// plain text.
				aString = getKrecord().answer.replaceAll("<br>", "").replaceAll("<br/>", "").replaceAll("<br />", "").trim();
    			mAnswerPanel.setText(aString);
    			break;
			case 2:
				mIndexTipView.setText(getIndexTip(getKrecord().ord));
				// A null prompt list counts as empty, which hides the prompt item.
				int promptCount = (mPromptKrecords == null) ? 0 : mPromptKrecords.size();
				if (promptCount > 0) {
					Krecord kr = mPromptKrecords.get(0);
					mPromptItem.updateContent(kr.ord, kr.answer);
					mPromptItem.setVisibility(View.VISIBLE);
				}
				else {
					mPromptItem.setVisibility(View.GONE);
				}
				mPrompter.updateContent(getKrecord().ord, getKrecord().answer);
				showAnswer(needShowAnswer(), false, false);
    			break;
			case 4:
				mIndexTipView.setText(getIndexTip(getKrecord().ord));
				mPrompter.updateContent(getKrecord().ord, getKrecord().answer);
				// The prompter is made operable before showAnswer, which turns this off again when
				// the answer is shown, so the final state follows needShowAnswer.
				mPrompter.setOperable(true);
				showAnswer(needShowAnswer(), false, false);
				break;
			case 7:
				aString = getKrecord().answer.replaceAll("<br>", "").replaceAll("<br/>", "").replaceAll("<br />", "").trim();
    			mAnswerPanel.setText(aString);
				applyTheme();
				break;
		}
		
		if (mAnswerPanel != null) {
    		Theme.stylizeView(mAnswerPanel);
    	}
	}
	
	// Reveals or hides the prompter in modes 2 and 4; in mode 4, revealing also makes it
	// inoperable, while hiding leaves that unchanged. The speak argument is ignored and QaView
	// always receives false.
	public void showAnswer(boolean yesno, boolean showSimple, boolean speak) {
		if (yesno) {
			if (getDtype() == 2) {
				mPrompter.showContent(yesno);
			}
			else if (getDtype() == 4) {
				mPrompter.setOperable(false);
				mPrompter.showContent(true);
			}
		}
		else {
			if (getDtype() == 2) {
				mPrompter.showContent(false);
			}
			else if (getDtype() == 4) {
				mPrompter.showContent(false);
			}	
		}
		
		super.showAnswer(yesno, showSimple, false);
	}
	
	// Keeps the list for the next render; only its first entry is shown, and only in mode 2.
	public void setPrompts(List<Krecord> prompts) {
		mPromptKrecords = prompts;
	}
	
	// Walks the digits of ord from least significant, putting each non-zero digit with its unit in
	// front and collapsing a run of inner zeros into one 零; trailing zeros add nothing because
	// ordStr is still empty. For 105: 五, then 零五, then 一百零五. For 10 the loop gives 一十, which the
	// check below shortens to 十. An ord of zero or less skips the loop and leaves the numeral
	// empty.
	private String getIndexTip(int ord) {
		int len = g_units.length;
		int i = 0;
		int yuInt = ord;
		String ordStr = "";
		boolean flagZero = true;
		while (yuInt > 0) {
			int yu = yuInt % 10;
			if (yu > 0) {
				String astr = String.format("%s%s", g_chineseNums[yu - 1], g_units[i]);
				ordStr = astr + ordStr;
				flagZero = true;
			}
			else if (ordStr.length() > 0 && flagZero) {
				ordStr = "零" + ordStr;
				flagZero = false;
			}
			
			if (++i == len){
				i = 0;
			}
			
			yuInt /= 10;
		}
		
		// Drops the leading 一 so 12 reads 十二 rather than 一十二.
		if (ordStr.startsWith("一十")) {
			ordStr = ordStr.substring(1);
		}
		
		return String.format("请回忆第%s句:", ordStr);
	}
	
	// Creates the current mode's widgets once, guarded by a null check on its key view. On every
	// call in modes 2 and 4 it also refreshes the book header.
	private void initUI() {
		Context context = this.getContext();
		Resources resources = getResources();
		int padding = resources.getDimensionPixelSize(R.dimen.padding_small);
		
		switch (getDtype()) {
			case 1: {
				if (mAnswerPanel == null) {
					mAnswerPanel = new TextView(context);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					layoutParams.setMargins(padding, padding, padding, padding);
					mAnswerPanel.setLayoutParams(layoutParams);
					mAnswerPanel.setTag("contentText");
					mAnswerPanel.setGravity(Gravity.CENTER_VERTICAL);
					addViewToContainer(mAnswerPanel);
					
					mAnswerPanel.setTextColor(getResources().getColor(R.color.fg1));
					mAnswerPanel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_normal));
				}
				break;
			}
			
			case 2: {
				if (mPrompter == null) {
					ViewGroup vgMain = (ViewGroup) mRootView.findViewById(R.id.main_pane);
					mHeader = new ReciteHeader(context);
					mHeader.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							QaListener listener = getQaListener();
							if (listener != null) {
								listener.onHeaderClicked(getKrecord().bkid);
							}
						}
					});
					int pos = 0;
					// Header, index tip and recite items are inserted from position 0 so they sit
					// above the children main_pane already has from the layout.
					vgMain.addView(mHeader, pos++);
					
					mIndexTipView = new TextView(context);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					layoutParams.leftMargin = UnitConverter.dip2px(context, 0);
					layoutParams.topMargin = UnitConverter.dip2px(context, 4);
					mIndexTipView.setLayoutParams(layoutParams);
					mIndexTipView.setTextAppearance(context, R.style.textsize_small);
					mIndexTipView.setTextColor(Theme.instance().getData().contentTextColor1);
					vgMain.addView(mIndexTipView, pos++);
					
					mPromptItem = new ReciteItem(context, false, false);
					mPrompter = new ReciteItem(context, true, false);
					
					LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					layoutParams1.leftMargin = UnitConverter.dip2px(context, 0);
					
					mPromptItem.setLayoutParams(layoutParams1);
					mPrompter.setLayoutParams(layoutParams1);
					vgMain.addView(mPromptItem, pos++);
					vgMain.addView(mPrompter, pos++);
					
					associatedBooks = new HashMap<String, BookBase>();
				}
				
				// BookModel is queried only on a cache miss. A null result is not cached, so the
				// lookup is retried on the next render and the header keeps its previous text.
				if (!associatedBooks.containsKey(getKrecord().bkid)) {
					BookBase book = BookModel.instance().getBook(getKrecord().bkid, true);
					if (book != null) {
						associatedBooks.put(book.bkid, book);
					}
				}
				
				BookBase book = associatedBooks.get(getKrecord().bkid);
				if (book != null) {
					mHeader.updateContent(book.name, book.author);
				}
				
				break;
			}
			
			case 3: {
				if (mAnswerPanel == null) {
					// Modes 3 and 7 take the answer panel from the inflated layout rather than
					// building one.
					mAnswerPanel = (TextView) mRootView.findViewById(R.id.answerPanel);
				}
				break;
			}
			
			case 7: {
				if (mAnswerPanel == null) {
					mAnswerPanel = (TextView) mRootView.findViewById(R.id.answerPanel);
					mAnswerPanel.setGravity(Gravity.CENTER);
				}
				break;
			}
			
			case 4: {
				if (mPrompter == null) {
					ViewGroup vgMain = (ViewGroup) mRootView.findViewById(R.id.main_pane);
					mHeader = new ReciteHeader(context);
					mHeader.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							QaListener listener = getQaListener();
							if (listener != null) {
								listener.onHeaderClicked(getKrecord().bkid);
							}
						}
					});
					int pos = 0;
					vgMain.addView(mHeader, pos++);
					
					mIndexTipView = new TextView(context);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					layoutParams.leftMargin = UnitConverter.dip2px(context, 0);
					mIndexTipView.setLayoutParams(layoutParams);
					mIndexTipView.setTextColor(Color.GRAY);
					mIndexTipView.setTextAppearance(context, R.style.textsize_small);
					vgMain.addView(mIndexTipView, pos++);
					
					associatedBooks = new HashMap<String, BookBase>();
					
					mPrompter = new ReciteItem(context, true, true);
					LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					layoutParams1.leftMargin = UnitConverter.dip2px(context, 0);
					mPrompter.setLayoutParams(layoutParams1);
					vgMain.addView(mPrompter, pos++);
				}
				
				if (!associatedBooks.containsKey(getKrecord().bkid)) {
					BookBase book = BookModel.instance().getBook(getKrecord().bkid, true);
					if (book != null) {
						associatedBooks.put(book.bkid, book);
					}
				}
				
				BookBase book = associatedBooks.get(getKrecord().bkid);
				if (book != null) {
					mHeader.updateContent(book.name, book.author);
				}
				
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
}
