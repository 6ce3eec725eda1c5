/*
 * Displays the ErLog singleton's log text, parsed as HTML, and registers this activity with ErLog
 * while it is open. Sending mHandler a message whose what is UPDATE re-reads the whole log into
 * the text view. finish clears the registration by passing null.
 */
package com.zensara.ercet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.widget.TextView;

import com.zensara.model.settings.ErLog;
import com.zensara.view.customview.ErActivity;
import com.zensara.view.customview.HeaderBar;
import com.zensara.view.skin.ErSkinContext;

import java.util.Timer;
import java.util.TimerTask;

public class LogActivity extends ErActivity {
	private TextView mTextView;
	public static final int UPDATE = 1;
	private ErLog	mErlog;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!restartMeIfInvalid()) {
			ErSkinContext.setContentViewEx(this, R.layout.log);
			mTextView = (TextView) findViewById(R.id.editTextLog);
			mErlog = ErLog.instance();
			mErlog.setLogActivity(this);
			
			HeaderBar header = (HeaderBar)findViewById(R.id.header);
			if (header != null)
				header.setActivity(this);
			
			this.updateData();
			
			
			// this code is for test.
			Timer timer = new Timer();
			timer.schedule(new TimerTask(){
				@Override
				public void run() {
					mErlog.recordLogInfo("wirite test ....................................");
				}
			}, 2500);
		}
	}

	private void updateData() {
		String sInfo = mErlog.getLogInfo();
		mTextView.setText(Html.fromHtml(sInfo));
	}
	
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread constructing the
	 * activity, the main thread; messages with other what values are ignored.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LogActivity.UPDATE:
				LogActivity.this.updateData();
				break;
			}
		}
	};
	
	@Override
	public void finish(){
		// mErlog is null when restartMeIfInvalid skipped setup in onCreate.
		if (mErlog != null)
			mErlog.setLogActivity(null);
		super.finish();
	}
}
