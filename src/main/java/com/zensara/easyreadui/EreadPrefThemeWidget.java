/*
 * A reader-settings panel that inflates its own layout and, once given a reader view, wires each
 * control to change that view and save the choice for the current user through Pref. Most option
 * groups follow one pattern: a single click listener applies the clicked option, stores it, then
 * marks only the clicked button selected; at setup the stored value, or the view's current state,
 * picks the starting selection. Two panes share the panel, the main settings and a font-family
 * list, and they are swapped by toggling visibility. Constructing the panel only inflates the
 * layout; setReaderView must be called before any control responds.
 */
package com.zensara.easyreadui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.zensara.database.krecord.Krecord;
import com.zensara.ercet.R;
import com.zensara.pref.Pref;
import com.zensara.theme.StylizedArrayAdapter;
import com.zensara.util.device.ErUtil;
import com.zensara.view.customview.ImageTextWidget;

import java.util.ArrayList;
import java.util.List;

public class EreadPrefThemeWidget extends LinearLayout {
	
	public interface MarkListener {
		public void onButtonClicked(int buttonId);
		public void onMenuButtonClicked(View btnAnchor, Handler hand, Krecord mark);
		public void onPrefClicked();
	}
	
	/**
	 * Used to inflate the layout and, when it is an Activity, as the window whose brightness the
	 * seek bar changes.
	 */
	private Context mContext;
	
	/**
	 * Stays null until setReaderView; the click handlers check it before touching the reader.
	 */
	private MyReaderView mReaderView;
	
	public EreadPrefThemeWidget(Context context) {
		super(context);
		mContext = context;
		// The layout editor's preview runs in edit mode, so inflation is skipped there and the
		// panel stays empty.
		if (!isInEditMode())
			initUI();
	}
	
	public EreadPrefThemeWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		if (!isInEditMode())
			initUI();
	}
	
	/**
	 * Every control is wired here rather than in the constructor. The argument must be non-null,
	 * because initTheme calls getTheme on it without a check. initFontList also needs the layout
	 * to contain vFontList.
	 */
	public void setReaderView(MyReaderView view) {
		mReaderView = view;
		initCmdFont();
		initCmdPrefs();
		initCmdEnlargeText();
		initCmdReduceText();
		initSpacing();
		initTheme();
		
		initFontList();
		initPaging();
		initFlipping();
		initMultiCols();
		initBrightness();
	}
	
	private void initUI() {
		// Attaching to this layout makes the inflated views its children, which is why the plain
		// findViewById calls throughout the class can reach them.
		LayoutInflater.from(mContext).inflate(R.layout.eread_pref_theme, this, true);
		View v = findViewById(R.id.vgPrefs);
		if (v != null)
			v.setVisibility(View.VISIBLE);
		v = findViewById(R.id.vgFontList);
		if (v != null)
			v.setVisibility(View.GONE);
	}
	
	private void initCmdFont() {
		View vFont = findViewById(R.id.vCmdFont);
		if (vFont != null) {
			vFont.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Fixes the layout width at the current pixel width before the panes swap, so
					// showing the font list does not resize the panel to the list's own width.
					int w = getWidth();
					ViewGroup.LayoutParams p = getLayoutParams();
					p.width = w;
					setLayoutParams(p);
					
					View vg = findViewById(R.id.vgPrefs);
					if (vg != null)
						vg.setVisibility(View.GONE);
					
					vg = findViewById(R.id.vgFontList);
					if (vg != null)
						vg.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	/**
	 * This is the reverse of the font button's handler and matches the state set up by initUI, so
	 * a host can return the panel to its main pane.
	 */
	public void showMainPrefs() {
		View v = findViewById(R.id.vgPrefs);
		if (v != null)
			v.setVisibility(View.VISIBLE);
		
		v = findViewById(R.id.vgFontList);
		if (v != null)
			v.setVisibility(View.GONE);
	}
	
	private void initCmdPrefs() {
		View v = findViewById(R.id.vCmdPrefs);
		if (v != null) {
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showMainPrefs();
				}
			});
		}
	}
	
	private void initCmdEnlargeText() {
		View v = findViewById(R.id.vCmdEnlargeText);
		if (v != null) {
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The theme's own validity check stops growth at its largest size. The stored
					// value is the size index from curFontSizeIndex, not a pixel size, so it must
					// be read back as an index.
					if (mReaderView != null && mReaderView.getTheme().increaseFontSizeValid()) {
						mReaderView.getTheme().increaseFontSize();
						int index = mReaderView.getTheme().curFontSizeIndex();
						Pref.instance().setIntOfCurUser("pref_eread_text_size", index);
					}
				}
			});
		}
	}
	
	private void initCmdReduceText() {
		View v = findViewById(R.id.vCmdReduceText);
		if (v != null) {
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Same flow as enlarging, bounded at the smallest size by
					// decreaseFontSizeValid.
					if (mReaderView != null && mReaderView.getTheme().decreaseFontSizeValid()) {
						mReaderView.getTheme().decreaseFontSize();
						int index = mReaderView.getTheme().curFontSizeIndex();
						Pref.instance().setIntOfCurUser("pref_eread_text_size", index);
					}
				}
			});
		}
	}
	
	private void initTheme() {
		// The theme object is captured once at setup, so later clicks apply themes to this same
		// object.
		final MyReaderTheme readerTheme = mReaderView.getTheme();
		final int[] buttons = {R.id.vRadioThemeAuto, R.id.vRadioThemeLight, R.id.vRadioThemeDark, R.id.vRadioThemeWarm};
		
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int myId = v.getId();
				
				switch (myId) {
				case R.id.vRadioThemeAuto:
					if (mReaderView != null)
						readerTheme.applyTheme("auto");
					break;
				case R.id.vRadioThemeLight:
					if (mReaderView != null)
						readerTheme.applyTheme("light");
					break;
				case R.id.vRadioThemeDark:
					if (mReaderView != null)
						readerTheme.applyTheme("dark");
					break;
				case R.id.vRadioThemeWarm:
					if (mReaderView != null)
						readerTheme.applyTheme("warm");
					break;
				default:
					break;
				}
				
				// Gives the group radio behaviour: after a click only the clicked button is
				// selected. For example, clicking Dark deselects Auto, Light and Warm.
				for (int i = 0; i < buttons.length; i++) {
					ImageTextWidget r = (ImageTextWidget) findViewById(buttons[i]);
					if (r != null)
						r.setSelected(buttons[i] == myId);
				}
			}
		};
		
		for (int i = 0; i < buttons.length; i++) {
			ImageTextWidget b = (ImageTextWidget) findViewById(buttons[i]);
			if (b != null) {
				b.setOnClickListener(listener);
				if (mReaderView != null) {
					// A theme name that matches none of the four strings leaves every button
					// unselected.
					String theme = readerTheme.getThemeName();
					if (theme.equals("auto") && buttons[i] == R.id.vRadioThemeAuto)
						b.setSelected(true);
					else if (theme.equals("light") && buttons[i] == R.id.vRadioThemeLight)
						b.setSelected(true);
					else if (theme.equals("dark") && buttons[i] == R.id.vRadioThemeDark)
						b.setSelected(true);
					else if (theme.equals("warm") && buttons[i] == R.id.vRadioThemeWarm)
						b.setSelected(true);
					else
						b.setSelected(false);
				}
			}
		}
	}
	
	/**
	 * Unlike the theme group, spacing is applied by index: 0 small, 1 middle, 2 large.
	 */
	private void initSpacing() {
		final int[] buttons = {R.id.vRadioSpacingSmall, R.id.vRadioSpacingMiddle, R.id.vRadioSpacingLarge};
		
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int myId = v.getId();
				
				switch (myId) {
				case R.id.vRadioSpacingSmall:
					if (mReaderView != null)
						mReaderView.getTheme().setSpacingIndex(0);
					break;
				case R.id.vRadioSpacingMiddle:
					if (mReaderView != null)
						mReaderView.getTheme().setSpacingIndex(1);
					break;
				case R.id.vRadioSpacingLarge:
					if (mReaderView != null)
						mReaderView.getTheme().setSpacingIndex(2);
					break;
				default:
					break;
				}
				
				for (int i = 0; i < buttons.length; i++) {
					ImageTextWidget r = (ImageTextWidget) findViewById(buttons[i]);
					if (r != null)
						r.setSelected(buttons[i] == myId);
				}
			}
		};
		
		for (int i = 0; i < buttons.length; i++) {
			ImageTextWidget b = (ImageTextWidget) findViewById(buttons[i]);
			if (b != null) {
				b.setOnClickListener(listener);
				if (mReaderView != null) {
					// Spacing is read from Pref, not from the theme, with 1 (middle) as the
					// default when nothing is stored. A stored value outside 0 to 2 leaves all
					// three buttons unselected.
					int spacing = 1;
					spacing = Pref.instance().getIntOfCurUser("pref_eread_content_spacing", spacing);
					if (spacing == 0 && buttons[i] == R.id.vRadioSpacingSmall)
						b.setSelected(true);
					else if (spacing == 1 && buttons[i] == R.id.vRadioSpacingMiddle)
						b.setSelected(true);
					else if (spacing == 2 && buttons[i] == R.id.vRadioSpacingLarge)
						b.setSelected(true);
					else
						b.setSelected(false);
				}
			}
		}
	}
	
	private void initFontList() {
		final ListView vFontList = (ListView) findViewById(R.id.vFontList);
		final List<String> fontNames = new ArrayList<String>();
		AndroidFontUtil.fillFamiliesList(fontNames, true);
		StylizedArrayAdapter adapter = new StylizedArrayAdapter(mContext, R.layout.fontlistitem, fontNames);
		vFontList.setAdapter(adapter);
		vFontList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		String lastFamily = Pref.instance().getStringOfCurUser("pref_eread_text_family", "");
		// The loop bound comes from the list's count, and fontNames is indexed directly, which
		// relies on the adapter having been built from that same list. The first exact match is
		// checked and scrolled into view; if no entry matches, nothing is checked.
		for (int i = 0, cnt = vFontList.getCount(); i < cnt; i++) {
			String family = fontNames.get(i);
			if (family.equals(lastFamily)) {
				vFontList.setItemChecked(i, true);
				vFontList.setSelection(i);
				break;
			}
		}
		
		vFontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position maps straight into fontNames because the adapter wraps that
				// list. The reader is changed first, then the family is saved for the current
				// user.
				String fontFamily = fontNames.get(position);
				vFontList.setItemChecked(position, true);
				mReaderView.applyFontFamily(fontFamily);
				Pref.instance().setStringOfCurUser("pref_eread_text_family", fontFamily);
			}
		});
	}
	
	/**
	 * Hides or shows only the paging row; setPagerGroupOptVisible also covers its label and the
	 * flipping row.
	 */
	public void setPagingOptVisible(boolean visible) {
		View v = findViewById(R.id.vgPaging);
		if (v != null)
			v.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	private void initPaging() {
		final int[] buttons = {R.id.vRadioPaging, R.id.vRadioContinuous};
		
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int myId = v.getId();
				
				switch (myId) {
				case R.id.vRadioPaging:
					if (mReaderView != null) {
						// Paging mode stores true and continuous mode stores false under the same
						// key, which initPaging reads back at setup.
						Pref.instance().setBooleanOfCurUser("pref_eread_paging", true);
						mReaderView.setShowMultiPage(true);
					}
					break;
				case R.id.vRadioContinuous:
					if (mReaderView != null) {
						Pref.instance().setBooleanOfCurUser("pref_eread_paging", false);
						mReaderView.setShowMultiPage(false);
					}
					break;
				default:
					break;
				}
				
				for (int i = 0; i < buttons.length; i++) {
					ImageTextWidget r = (ImageTextWidget) findViewById(buttons[i]);
					if (r != null)
						r.setSelected(buttons[i] == myId);
				}
			}
		};
		
		for (int i = 0; i < buttons.length; i++) {
			ImageTextWidget b = (ImageTextWidget) findViewById(buttons[i]);
			if (b != null) {
				b.setOnClickListener(listener);
				if (mReaderView != null) {
					// The reader's current mode serves only as the fallback. For example, if the
					// reader shows continuous but Pref holds true, the Paging button starts
					// selected.
					boolean paging = mReaderView.showMultiPage();
					paging = Pref.instance().getBooleanOfCurUser("pref_eread_paging", paging);
					if (paging && buttons[i] == R.id.vRadioPaging)
						b.setSelected(true);
					else if (!paging && buttons[i] == R.id.vRadioContinuous)
						b.setSelected(true);
					else
						b.setSelected(false);
				}
			}
		}
	}
	
	/**
	 * Toggles the pagination label together with both the flipping and paging rows, so the whole
	 * section appears or disappears as one.
	 */
	public void setPagerGroupOptVisible(boolean visible) {
		View v = findViewById(R.id.vLabelPagination);
		if (v != null)
			v.setVisibility(visible ? View.VISIBLE : View.GONE);
		
		setFlippingOptVisible(visible);
		setPagingOptVisible(visible);
	}
	
	public void setFlippingOptVisible(boolean visible) {
		View v = findViewById(R.id.vgFlipping);
		if (v != null)
			v.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	private void initFlipping() {
		final int[] buttons = {R.id.vRadioFlippingH, R.id.vRadioFlippingV};
		
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int myId = v.getId();
				
				switch (myId) {
				case R.id.vRadioFlippingH:
					if (mReaderView != null) {
						// Horizontal is stored as false and vertical as true under one key. This
						// is the same boolean initFlipping reads to pick which button starts
						// selected.
						Pref.instance().setBooleanOfCurUser("pref_eread_vertical_flipping", false);
						mReaderView.setUseVerticalPager(false);
					}
					break;
				case R.id.vRadioFlippingV:
					if (mReaderView != null) {
						Pref.instance().setBooleanOfCurUser("pref_eread_vertical_flipping", true);
						mReaderView.setUseVerticalPager(true);
					}
					break;
				default:
					break;
				}
				
				for (int i = 0; i < buttons.length; i++) {
					ImageTextWidget r = (ImageTextWidget) findViewById(buttons[i]);
					if (r != null)
						r.setSelected(buttons[i] == myId);
				}
			}
		};
		
		for (int i = 0; i < buttons.length; i++) {
			ImageTextWidget b = (ImageTextWidget) findViewById(buttons[i]);
			if (b != null) {
				b.setOnClickListener(listener);
				if (mReaderView != null) {
					// A stored preference overrides the pager's current orientation, which only
					// supplies the default.
					boolean vertical = mReaderView.getUseVerticalPager();
					vertical = Pref.instance().getBooleanOfCurUser("pref_eread_vertical_flipping", vertical);
					if (vertical && buttons[i] == R.id.vRadioFlippingV)
						b.setSelected(true);
					else if (!vertical && buttons[i] == R.id.vRadioFlippingH)
						b.setSelected(true);
					else
						b.setSelected(false);
				}
			}
		}
	}
	
	/**
	 * The label and the button row are toggled together so neither is left showing alone.
	 */
	public void setMultiColsGroupOptVisible(boolean visible) {
		View v = findViewById(R.id.vLabelMultiCols);
		if (v != null)
			v.setVisibility(visible ? View.VISIBLE : View.GONE);
		
		v = findViewById(R.id.vgMultiCols);
		if (v != null)
			v.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	private void initMultiCols() {
		final int[] buttons = {R.id.vRadioOneCol, R.id.vRadioTwoCols};
		
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int myId = v.getId();
				
				switch (myId) {
				case R.id.vRadioOneCol:
					if (mReaderView != null) {
						// One column stores false and two columns store true, matching how
						// doublePageMode is read back below.
						Pref.instance().setBooleanOfCurUser("pref_eread_two_cols", false);
						mReaderView.setDoublePageMode(false);
					}
					break;
				case R.id.vRadioTwoCols:
					if (mReaderView != null) {
						Pref.instance().setBooleanOfCurUser("pref_eread_two_cols", true);
						mReaderView.setDoublePageMode(true);
					}
					break;
				default:
					break;
				}
				
				for (int i = 0; i < buttons.length; i++) {
					ImageTextWidget r = (ImageTextWidget) findViewById(buttons[i]);
					if (r != null)
						r.setSelected(buttons[i] == myId);
				}
			}
		};
		
		for (int i = 0; i < buttons.length; i++) {
			ImageTextWidget b = (ImageTextWidget) findViewById(buttons[i]);
			if (b != null) {
				b.setOnClickListener(listener);
				if (mReaderView != null) {
					// As with paging and flipping, the stored choice wins over the reader's
					// current double-page state.
					boolean multi = mReaderView.doublePageMode();
					multi = Pref.instance().getBooleanOfCurUser("pref_eread_two_cols", multi);
					if (!multi && buttons[i] == R.id.vRadioOneCol)
						b.setSelected(true);
					else if (multi && buttons[i] == R.id.vRadioTwoCols)
						b.setSelected(true);
					else
						b.setSelected(false);
				}
			}
		}
	}
	
	private void initBrightness() {
		final SeekBar seek = (SeekBar) findViewById(R.id.vBrightness);
		final int min = 0;
		if (seek != null) {
			seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				// Holds the latest value from onProgressChanged, starting at -1. The stop-of-touch
				// callback saves whatever it holds at that moment, so the preference is written
				// once per drag rather than on every step.
				int brightness = -1;
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					Pref.instance().setIntOfCurUser("pref_eread_brightness", brightness);
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// With min at 0 the brightness equals the progress, from 0 to 255. For
					// example, progress 128 sets brightness 128.
					brightness = min + seekBar.getProgress();
					// Window brightness can only be set through an Activity. With any other
					// context, the value is tracked and saved but not applied.
					if (mContext instanceof Activity) {
						ErUtil.setBrightness((Activity)mContext, brightness);
					}
				}
			});
			
			// The maximum is set before the progress because SeekBar's default maximum is 100,
			// which would cut a stored value such as 200 down to 100.
			seek.setMax(255);
			// The current screen brightness is only the default; a stored preference replaces it.
			int last = ErUtil.getScreenBrightness(mContext);
			last = Pref.instance().getIntOfCurUser("pref_eread_brightness", last);
			
			// keep the stored value within the seek bar range
			if (last > 255)
				last = 255;
			if (last < 0)
				last = 0;
			
			// The listener is already attached, so this call can fire onProgressChanged and apply
			// the stored brightness to the Activity straight away. For example, a stored 300 is
			// clamped to 255 and applied as 255.
			seek.setProgress(min + last);
		}
		
	}
	
}
