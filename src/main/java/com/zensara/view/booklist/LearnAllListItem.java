/*
 * A list row that shows one Krecord's answer in a RecitePrompter and two mark buttons that step
 * the record through the mark states. The mark state is not held here: each read and write goes
 * through the adapter, keyed by the record's krid, and the row only redraws from it. setAdapter
 * must come before setKrecord, because setKrecord redraws at once and that needs both the adapter
 * and the record.
 */
package com.zensara.view.booklist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zensara.database.krecord.Krecord;
import com.zensara.ercet.R;
import com.zensara.model.learn.LearnAllListAdapter;
import com.zensara.view.question.RecitePrompter;

@SuppressLint("HandlerLeak")
public class LearnAllListItem extends LinearLayout implements View.OnClickListener {
	private Context m_context;
	private RecitePrompter m_prompter;
	private Krecord m_krecord;
	/**
	 * Owns the mark state for each krid and is told of final marks; it is left unset until
	 * setAdapter is called.
	 */
	private LearnAllListAdapter m_adapter;
	
	private Button m_leftMarkBtn;
	private Button m_rightMarkBtn;
	
	public LearnAllListItem(Context context) {
		super(context, null);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.learn_all_item, this, true);
		m_context = context;
		
		m_leftMarkBtn = (Button)findViewById(R.id.markLeft);
		m_leftMarkBtn.setOnClickListener(this);		
		m_rightMarkBtn = (Button)findViewById(R.id.markRight);
		m_rightMarkBtn.setOnClickListener(this);
		
		// init prompt
		m_prompter = new RecitePrompter(m_context);
		// The prompter is added into the inflated itemContainer, so it fills the row's width
		// beneath the layout's own views.
		m_prompter.setPrompt(true, false);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		m_prompter.setLayoutParams(layoutParams);
		
		LinearLayout promptContainer = (LinearLayout)findViewById(R.id.itemContainer);
		promptContainer.addView(m_prompter);
	}
	
	public void setAdapter(LearnAllListAdapter adapter) {
		m_adapter = adapter;
	}
	
	public Krecord krecord() {
		return m_krecord;
	}
	
	// mark states: 0 none, 1 tip, 2 known, 3 right, 4 wrong
	@Override
	public void onClick(View view) {		
		// Only states 1 and 2 react to clicks, so clicks in states 0, 3 and 4 change nothing. Left
		// on 1 moves to 2 and only stores it. Left on 2 moves to 3, and right on 1 or 2 moves to
		// 4. Only 3 and 4 are also reported through markAs.
		int leftMarkInfo = getMarkInfo();
		switch (view.getId()) {
		case R.id.markLeft:
			if (leftMarkInfo == 1) {
				setMarkInfo(2);
				resetBtnBackground();
			}
			else if (leftMarkInfo == 2) {
				setMarkInfo(3);
				m_adapter.markAs(3, m_krecord);
				resetBtnBackground();
			}
			break;
		case R.id.markRight:
			if (leftMarkInfo == 1) {
				setMarkInfo(4);
				m_adapter.markAs(4, m_krecord);
				resetBtnBackground();
			}
			else if (leftMarkInfo == 2) {
				setMarkInfo(4);
				m_adapter.markAs(4, m_krecord);
				resetBtnBackground();
			}
			break;
		}
	}
	
	/**
	 * The prompts are replaced only when the record has a non-negative location and a krid.
	 * Otherwise setPrompts is skipped and only the buttons and the content mode are refreshed.
	 */
	public void setKrecord(Krecord krecord, boolean selected, boolean isRight) {		
		m_krecord = krecord;
		if (m_krecord.location >= 0 && m_krecord.krid != null) {
			m_prompter.setPrompts(m_krecord.answer, isRight);
		}
		
		resetBtnBackground();
	}

	private void resetBtnBackground() {
		// set background resource
		int status = getMarkInfo();
		// State 0 shows the content read-only, and state 1 calls showContent(false). States 2, 3
		// and 4 call showContent(true). A value outside 0 to 4 leaves the prompter and the buttons
		// as they were.
		switch (status) {
		case 0:
		    m_prompter.showContentReadOnly();			
			m_leftMarkBtn.setBackgroundResource(R.drawable.learn_all_null);
			m_rightMarkBtn.setBackgroundResource(R.drawable.learn_all_null);
			break;
		case 1:
		    m_prompter.showContent(false);
			m_leftMarkBtn.setBackgroundResource(R.drawable.learn_all_tip);
			m_rightMarkBtn.setBackgroundResource(R.drawable.learn_all_unknown);
			break;
		case 3:
			m_prompter.showContent(true);
			m_leftMarkBtn.setBackgroundResource(R.drawable.learn_all_right);
			m_rightMarkBtn.setBackgroundResource(R.drawable.learn_all_null);
			break;
		case 4:
			m_prompter.showContent(true);
			m_leftMarkBtn.setBackgroundResource(R.drawable.learn_all_wrong);
			m_rightMarkBtn.setBackgroundResource(R.drawable.learn_all_null);
			break;
		case 2:
			m_prompter.showContent(true);
			m_leftMarkBtn.setBackgroundResource(R.drawable.learn_all_known);
			m_rightMarkBtn.setBackgroundResource(R.drawable.learn_all_unknown);	
		}
	}
		
	private int getMarkInfo() {
		return m_adapter.getKrecordMarkInfo(m_krecord.krid);
	}
	
	private void setMarkInfo(int markInfo) {
		m_adapter.setKrecordMarkInfo(m_krecord.krid, markInfo);
	}
}
