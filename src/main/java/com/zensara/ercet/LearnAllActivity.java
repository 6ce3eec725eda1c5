/*
 * Shows the items of one book, chosen by the "bkid" extra, in a list backed by
 * LearnAllListAdapter, which also receives the optional "unlearnids" array. It hands back the ids
 * the adapter reports as known and unknown. Both the hardware back key and the header's back
 * button call setReturnResult before leaving, so the caller gets the same result either way.
 * onDestroy calls the adapter's resetMems.
 */
package com.zensara.ercet;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.database.books.Book;
import com.zensara.model.books.BookModel;
import com.zensara.model.learn.LearnAllListAdapter;
import com.zensara.theme.Theme;
import com.zensara.view.customview.ErActivity;
import com.zensara.view.customview.HeaderBar;
import com.zensara.view.skin.ErSkinContext;

import java.util.List;

public class LearnAllActivity extends ErActivity {
	private ListView mListView;
	private LearnAllListAdapter m_adapter;
	private String mBkid;
	private String[] mUnLearnedIds;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout and list are set up only when restartMeIfInvalid returns false.
		if (!restartMeIfInvalid()) {
			ErSkinContext.setContentViewEx(this, R.layout.learn_all);
			Theme.stylizeView(findViewById(android.R.id.content));
			
			init();
		}
	}
	
	@Override
	public void onBackPressed() {
		setReturnResult();
		super.onBackPressed();
	}
	
	@Override
	public void onDestroy() {
		if (m_adapter != null)
			m_adapter.resetMems();
		super.onDestroy();
	}
	
	
	/********************Init*******************/
	private void init(){
		HeaderBar headerBar = (HeaderBar)findViewById(R.id.header);
		if (headerBar != null){
			headerBar.setActivity(this);
			headerBar.hideHomeBtn();
			headerBar.setOnBackListener(new HeaderBar.backListener() {
				
				@Override
				public void goBack() {
					setReturnResult();
					finish();
				}
				
				@Override
				public boolean canGoBack() {
					
					return true;
				}
			});
		}
		
		final Bundle bundle = getIntent().getExtras();
		// Without a "bkid" extra, or when the book lookup returns null, no adapter is created and
		// the result carries no ids.
		if (bundle != null && bundle.containsKey("bkid")) {
			mBkid = bundle.getString("bkid");
			mUnLearnedIds = bundle.getStringArray("unlearnids");
			
			Book book = BookModel.instance().getBook(mBkid, true);
			if (book != null){
				TextView bookName = (TextView)findViewById(R.id.vBookName);
				headerBar.setTitle(book.name);
				bookName.setText(book.name);
				
				TextView author = (TextView)findViewById(R.id.author);
				author.setText(book.author);

				mListView = (ListView)findViewById(R.id.learnItemList);
				
				m_adapter = new LearnAllListAdapter(LearnAllActivity.this, mBkid, mUnLearnedIds);
				mListView.setAdapter(m_adapter);
			}
		}
	}
	
	
	/********************Methods*******************/
	private void setReturnResult(){
		Intent resultIntent = new Intent();
		
		if (m_adapter != null){
			List<String> hits = m_adapter.knownKrids();
			List<String> miss = m_adapter.unknownKrids();
			
			// Each array is added only when non-empty, so the caller must treat a missing
			// "knownIds" or "unknownIds" extra as an empty list.
			if (hits.size() > 0){
				String[] knownIds = new String[hits.size()];
				hits.toArray(knownIds);
				resultIntent.putExtra("knownIds", knownIds);
			}
			
			if (miss.size() > 0){
				String[] unknownIds = new String[miss.size()];
				miss.toArray(unknownIds);
				resultIntent.putExtra("unknownIds", unknownIds);
			}
		}
		
		// RESULT_OK is set even when no adapter exists.
		setResult(RESULT_OK, resultIntent);
	}
}
