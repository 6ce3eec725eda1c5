/*
 * A soft keyboard view that builds rows of key TextViews for one of three layouts (QWERTY,
 * alphabetical, or a phone-style grid) and reports key presses to one SoftKeypressListener. initUI
 * loads the last layout index from the current user's preferences. switchKeyboard then clears the
 * children and calls the matching render method. Every key shares onClickListener, and space keys
 * also share onLongClickListener. Each key stores its raw value as a keyed tag, which the click
 * handler reads to either cycle layouts or translate and forward the key, saving the new index
 * after each switch.
 */
package com.zensara.ercet;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensara.pref.Pref;
import com.zensara.theme.Theme;
import com.zensara.util.device.UnitConverter;

import java.util.ArrayList;

public class KeyboardWidget extends LinearLayout {
	// Constants
	public interface SoftKeypressListener{
		/**
		 * Receives the raw tag of the pressed key, with "done" turned into "\n" and "whitespace"
		 * into " ", and "clear" when a space key is long-pressed; letters, "\b", "symbol" and grid
		 * groups such as "abc" arrive unchanged.
		 */
		public void onSoftKeyPressed(String key);
	}
	
	/**
	 * Layout ids held in mKbs; switchKeyboard maps each to its render method, and the order they
	 * are added to mKbs sets the cycling order.
	 */
	private static final int KB_QWERTY = 1;
	private static final int KB_ABCDE = 2;
	private static final int KB_NINE_GRID = 3;
	
	// Members
	private ArrayList<Integer> mKbs;
	/**
	 * Index into mKbs, not a layout id, for the layout on screen; it is loaded from and saved to
	 * the current user's "pref_softkb_index" preference.
	 */
	private int mCurKbIndex = 0;
	private SoftKeypressListener mListener;
	/**
	 * Used to create the row layouts and key views and for the dip-to-pixel conversion.
	 */
	private Context mContext;
	
	
	// Constructors
	public KeyboardWidget(Context context){
		super(context);
		this.mContext = context;
		
		// Skipped in a layout editor preview, where the preference lookup and row building would
		// otherwise run; the view then stays empty.
		if (!isInEditMode())
			initUI();
	}
	
	public KeyboardWidget(Context context, AttributeSet attrs){
		super(context, attrs);
		this.mContext = context;
		
		if (!isInEditMode())
			initUI();
	}
	
	
	/********************Methods*******************/
	private void initUI(){
		LayoutInflater.from(mContext).inflate(R.layout.keyboard_widget, this, true);
		
		// Fills the parent's width and is only as tall as its rows need, with the rows stacked
		// vertically.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		setOrientation(VERTICAL);
		
		// Must be filled before the stored index is checked against its size.
		mKbs = new ArrayList<Integer>();
		mKbs.add(KB_QWERTY);
		mKbs.add(KB_ABCDE);
		mKbs.add(KB_NINE_GRID);
		
		mCurKbIndex = Pref.instance().getIntOfCurUser("pref_softkb_index", 0);
		// A stored index outside 0..2, for example 5, falls back to 0 (QWERTY).
		if (mCurKbIndex < 0 || mCurKbIndex >= mKbs.size())
        	mCurKbIndex = 0;
		
		switchKeyboard(mKbs.get(mCurKbIndex));
		
		// Styling runs after the rows are built; every key view carries a plain "notheme" tag,
		// separate from the keyed tag that holds its value.
		if (!isInEditMode())
			Theme.stylizeView(this);
	}
	
	/**
	 * Only one listener is held, so a later call replaces the earlier one; with none set, key
	 * presses are dropped, but layout cycling still works.
	 */
	public void setListener(SoftKeypressListener listener){
		mListener = listener;
	}
	
	/**
	 * Every branch removes all current children first so rows from the previous layout do not pile
	 * up; an unknown id falls back to the alphabetical layout.
	 */
	private void switchKeyboard(int keyboard){
		switch(keyboard){
		case KB_QWERTY:
			this.removeAllViews();
			renderQwerty();
			break;
		
		case KB_ABCDE:
			this.removeAllViews();
			renderAbcde();
			break;
			
		case KB_NINE_GRID:
			this.removeAllViews();
			renderNineGrid();
			break;
		
		default:
			this.removeAllViews();
			renderAbcde();
		}
	}
	
	
	/********************OnLongClickListener*******************/
	private OnLongClickListener onLongClickListener = new OnLongClickListener(){
		@Override
		public boolean onLongClick(View v) {
			if (mListener != null)
				mListener.onSoftKeyPressed("clear");
			return true;
		}		
	};
	
	
	/********************OnClickListener*******************/
	private OnClickListener onClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// The keyed tag holds the raw key value set by the render methods, not the label shown
			// on the key.
			String ch = (String)v.getTag(R.id.tag_id);
			if (ch == "keyboard") {
				// Cycles forward with wrap-around: from index 2 (grid) it becomes 3, which is out
				// of range, so it returns to 0 (QWERTY).
				mCurKbIndex++;
				if (mCurKbIndex < 0 || mCurKbIndex >= mKbs.size())
					mCurKbIndex = 0;

				switchKeyboard(mKbs.get(mCurKbIndex));
				
				// store the current keyboard
				Pref.instance().setIntOfCurUser("pref_softkb_index", mCurKbIndex);
			} else {
				// The "done" key goes out as a newline and the grid's "whitespace" key as a single
				// space; every other key goes out as its tag.
				if (ch == "done")
					ch = "\n";
				
				if (ch == "whitespace")
					ch = " ";
					
				if (mListener != null)
					mListener.onSoftKeyPressed(ch);
			}
		}
	};
	
	
	/********************Render*******************/
	private void renderQwerty() {
		// Builds four horizontal rows of equal weight; each key has width 0 and a layout weight,
		// so a row divides its width by weight.
		int textColor = 0xFF606060;
		int textsize_normal = getResources().getDimensionPixelSize(R.dimen.textsize_normal);
		int textsize_small = getResources().getDimensionPixelSize(R.dimen.textsize_small);
		int textsize_smallest = getResources().getDimensionPixelSize(R.dimen.textsize_smallest);
		
		int grid_minheight = UnitConverter.dip2px(mContext, 36);
				
		
		String[] row1 = {"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"};
		// The trailing " " entry is a second space key, labelled and long-pressable like the one
		// in row four.
		String[] row2 = {"a", "s", "d", "f", "g", "h", "j", "k", "l", " "};
		// With "done" at weight 2 this row's weights sum to 7 + 1 + 2 = 10, the same as the ten
		// single-weight keys in the rows above, so key widths line up.
		String[] row3 = {"z", "x", "c", "v", "b", "n", "m", "symbol", "done"};
		// Three equal-width keys: space, backspace ("\b") and the layout-cycling key.
		String[] row4 = {" ", "\b", "keyboard"};
		
		ArrayList<String[]> kb = new ArrayList<String[]>();
		kb.add(row1);
		kb.add(row2);
		kb.add(row3);
		kb.add(row4);
		
		
		for (int i = 0 ; i < kb.size(); i ++){
			// create row layout with equal height
			String[] row = kb.get(i);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Equal weights give the four rows equal shares of any extra vertical space.
			params.weight = 1.0f;
			params.topMargin = 0;
			params.bottomMargin = 0;
			
			LinearLayout vRow = new LinearLayout(mContext);
			vRow.setLayoutParams(params);
			vRow.setOrientation(LinearLayout.HORIZONTAL);
			addView(vRow);
			
			
			// create textview within row with euqal weight
			for (int j = 0 ; j < row.length; j ++){
				String ch = row[j];
				
				// A width of 0 plus a weight makes each key's width its weight's share of the row.
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
				params1.gravity = Gravity.CENTER;
				params1.leftMargin = 0;
				params1.rightMargin = 0;
				
				if (ch.equals("done"))
					params1.weight = 2; 
				else
					params1.weight = 1;
					
				
				int padding = getResources().getDimensionPixelOffset(R.dimen.padding_smaller);
				TextView v = new TextView(mContext);
				v.setLayoutParams(params1);
				// Plain tag for theming; the key value goes under R.id.tag_id, so the two tags do
				// not overwrite each other.
				v.setTag("notheme"); 	// not apply theme
				v.setTag(R.id.tag_id, ch);
				v.setTextColor(textColor);
				v.setBackgroundResource(R.drawable.selector_key_grid);
				// Minimum key height of 36 dp, converted to pixels for this screen.
				v.setMinHeight(grid_minheight);
				v.setPadding(0, padding, 0, padding);
				v.setGravity(Gravity.CENTER);
							
				
				if (ch.length() == 0) {
					v.setBackgroundResource(R.drawable.selector_fn_grid);
				} else if (ch.equals("\b")) {
					// Sizes come from dimension resources in pixels, hence COMPLEX_UNIT_PX;
					// special keys show a resource label while the tag keeps the raw value the
					// click handler reads.
					v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_smallest);
					v.setText(getResources().getString(R.string.kb_backspace));
				} else if (ch.equals(" ")) {
					v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_smallest);
					v.setText(getResources().getString(R.string.kb_whitespace));
					// A long press here sends "clear" through onLongClickListener.
					v.setLongClickable(true);
					v.setOnLongClickListener(onLongClickListener);
				} else if (ch.equals("symbol")){
					v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_smallest);
					v.setText(getResources().getString(R.string.kb_symbol));
				} else if (ch.equals("keyboard")){
					v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_smallest);
					v.setText(getResources().getString(R.string.kb_switch_kb));
				} else if (ch.equals("done")){
					v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_small);
					v.setBackgroundResource(R.drawable.selector_fn_grid);
					v.setText(getResources().getString(R.string.kb_done));
				} else {
					v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_normal);
					v.setText(ch);
				}
				
				vRow.addView(v);
				// One shared handler serves every key and tells keys apart only by their tag.
				v.setOnClickListener(onClickListener);
				
			}	
		}
	}
	
	/**
	 * Same construction as renderQwerty with the letters in alphabetical order; row shapes and
	 * weights match, so row three is again eight single keys plus a double-width "done".
	 */
	private void renderAbcde() {
		int textColor = 0xFF606060;
		int textsize_normal = getResources().getDimensionPixelSize(R.dimen.textsize_normal);
		int textsize_small = getResources().getDimensionPixelSize(R.dimen.textsize_small);
		int textsize_smallest = getResources().getDimensionPixelSize(R.dimen.textsize_smallest);
		
		int grid_minheight = UnitConverter.dip2px(mContext, 36);
		
		
		String[] row1 = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j"};
		String[] row2 = {"k", "l", "m", "n", "o", "p", "q", "r", "s", " "};
		String[] row3 = {"t", "u", "v", "w", "x", "y", "z", "symbol", "done"};
		String[] row4 = {" ", "\b", "keyboard"};
		
		ArrayList<String[]> kb = new ArrayList<String[]>();
		kb.add(row1);
		kb.add(row2);
		kb.add(row3);
		kb.add(row4);
				
		for (int i = 0 ; i < kb.size(); i ++){
			// create row layout with equal height
			String[] row = kb.get(i);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.weight = 1.0f;
			params.topMargin = 0;
			params.bottomMargin = 0;
			
			LinearLayout vRow = new LinearLayout(mContext);
			vRow.setLayoutParams(params);
			vRow.setOrientation(LinearLayout.HORIZONTAL);
			addView(vRow);
			
			// create textview within row with euqal weight
			for (int j = 0 ; j < row.length; j ++){
				String ch = row[j];
				
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
				params1.gravity = Gravity.CENTER;
				params1.leftMargin = 0;
				params1.rightMargin = 0;
				
				if (ch.equals("done"))
					params1.weight = 2; 
				else
					params1.weight = 1;
					
				
				int padding = getResources().getDimensionPixelOffset(R.dimen.padding_smaller);
				TextView v = new TextView(mContext);
				v.setLayoutParams(params1);
				v.setTag("notheme"); 	// not apply theme
				v.setTag(R.id.tag_id, ch);
				v.setTextColor(textColor);
				v.setBackgroundResource(R.drawable.selector_key_grid);
				v.setMinHeight(grid_minheight);
				v.setPadding(0, padding, 0, padding);
				v.setGravity(Gravity.CENTER);
							
				
				if (ch.length() == 0) {
					v.setBackgroundResource(R.drawable.selector_fn_grid);
				} else if (ch.equals("\b")) {
					v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_smallest);
					v.setText(getResources().getString(R.string.kb_backspace));
				} else if (ch.equals(" ")) {
					v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_smallest);
					v.setText(getResources().getString(R.string.kb_whitespace));
					v.setLongClickable(true);
					v.setOnLongClickListener(onLongClickListener);
				} else if (ch.equals("symbol")){
					v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_smallest);
					v.setText(getResources().getString(R.string.kb_symbol));
				} else if (ch.equals("keyboard")){
					v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_smallest);
					v.setText(getResources().getString(R.string.kb_switch_kb));
				} else if (ch.equals("done")){
					v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_small);
					v.setBackgroundResource(R.drawable.selector_fn_grid);
					v.setText(getResources().getString(R.string.kb_done));
				} else {
					v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_normal);
					v.setText(ch);
				}
				
				vRow.addView(v);
				v.setOnClickListener(onClickListener);
			}	
		}
	}
	
	/**
	 * Grid layout built through createTextView; group keys such as "abc" or "pqrs" reach the
	 * listener as those strings.
	 */
	private void renderNineGrid() {
		String[] row1 = {"symbol", "abc", "def", "\b"};
		// The " " key here and the "whitespace" key in row four both produce a space on click;
		// backspace appears in both row one and row four.
		String[] row2 = {"ghi", "jkl", "mno", " "};
		// "done" is single width here, because createTextView doubles only "whitespace".
		String[] row3 = {"pqrs", "tuv", "wxyz", "done"};
		// "whitespace" at weight 2 plus two single keys sums to 4, matching the four single-weight
		// keys of each row above.
		String[] row4 = {"whitespace", "\b", "keyboard"};
		
		ArrayList<String[]> kb = new ArrayList<String[]>();
		kb.add(row1);
		kb.add(row2);
		kb.add(row3);
		kb.add(row4);
		
		for (int i = 0 ; i < kb.size(); i ++){
			// create row layout with equal height
			String[] row = kb.get(i);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.weight = 1.0f;
			params.topMargin = 0;
			params.bottomMargin = 0;
			
			LinearLayout vRow = new LinearLayout(mContext);
			vRow.setLayoutParams(params);
			vRow.setOrientation(LinearLayout.HORIZONTAL);
			addView(vRow);
			
			// create textview within row with euqal weight
			for (int j = 0 ; j < row.length; j ++){
				TextView v = createTextView(row[j]);
				vRow.addView(v);
				v.setOnClickListener(onClickListener);
			}	
		}
	}
	
	/**
	 * Builds one grid key: weight, shared styling, then a label and text size chosen by the key
	 * value.
	 */
	private TextView createTextView(String ch){
		int textColor = 0xFF606060;
		int textsize_normal = getResources().getDimensionPixelSize(R.dimen.textsize_normal);
		int textsize_small = getResources().getDimensionPixelSize(R.dimen.textsize_small);
		int textsize_smallest = getResources().getDimensionPixelSize(R.dimen.textsize_smallest);
		
		int grid_minheight = UnitConverter.dip2px(mContext, 36);
		
		
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		params1.gravity = Gravity.CENTER;
		params1.leftMargin = 0;
		params1.rightMargin = 0;
		
		if (ch.equals("whitespace"))
			params1.weight = 2; 
		else
			params1.weight = 1;
			
		
		int padding = getResources().getDimensionPixelOffset(R.dimen.padding_smaller);
		TextView v = new TextView(mContext);
		v.setLayoutParams(params1);
		v.setTag("notheme"); 	// not apply theme
		v.setTag(R.id.tag_id, ch);
		v.setTextColor(textColor);
		v.setBackgroundResource(R.drawable.selector_key_grid);
		v.setMinHeight(grid_minheight);
		v.setPadding(0, padding, 0, padding);
		v.setGravity(Gravity.CENTER);
		// A 16 sp default that every non-empty key replaces with a pixel size below.
		v.setTextSize(16);
					
		
		if (ch.length() == 0) {
			v.setBackgroundResource(R.drawable.selector_fn_grid);
		} else if (ch.equals("\b")) {
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_smallest);
			v.setText(getResources().getString(R.string.kb_backspace));
		} else if (ch.equals("whitespace")) {
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_smallest);
			v.setText(getResources().getString(R.string.kb_whitespace_tip));
			v.setLongClickable(true);
			v.setOnLongClickListener(onLongClickListener);
		} else if (ch.equals(" ")){
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_smallest);
			v.setText(getResources().getString(R.string.kb_whitespace));
			v.setLongClickable(true);
			v.setOnLongClickListener(onLongClickListener);
		} else if (ch.equals("symbol")){
			// Unlike the letter layouts, "symbol" uses the small size here rather than the
			// smallest.
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_small);
			v.setText(getResources().getString(R.string.kb_symbol));
		} else if (ch.equals("keyboard")){
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_smallest);
			v.setText(getResources().getString(R.string.kb_switch_kb));
		} else if (ch.equals("done")){
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_small);
			v.setBackgroundResource(R.drawable.selector_fn_grid);
			v.setText(getResources().getString(R.string.kb_done));
		} else {
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_normal);
			v.setText(ch);
		}
		
		// The caller adds it to a row and attaches the click handler.
		return v;
	}
}
