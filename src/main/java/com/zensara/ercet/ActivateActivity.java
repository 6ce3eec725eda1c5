/*
 * Screen where a user types an activation code to activate an account or asks for the code to be
 * sent again. Button clicks call SessionController, and each outcome arrives later through the
 * Observer update callback as a SessionNotify, which decides whether to show an alert or finish
 * with a result. The activity registers with SessionController in init and unregisters in
 * onDestroy.
 */
package com.zensara.ercet;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zensara.controller.dataSync.DataSyncServiceController;
import com.zensara.controller.dataSync.SyncNotify;
import com.zensara.controller.dataSync.SyncStatus;
import com.zensara.controller.dataSync.SyncType;
import com.zensara.controller.session.SessionController;
import com.zensara.controller.session.SessionNotify;
import com.zensara.model.user.UserModel;
import com.zensara.pref.Pref;
import com.zensara.util.log.Log;
import com.zensara.util.view.ViewUtil;
import com.zensara.view.customview.ErActivity;
import com.zensara.view.customview.ErAlertDialog;

import java.util.Observable;
import java.util.Observer;

public class ActivateActivity extends ErActivity implements View.OnClickListener, Observer,  DataSyncServiceController.DataSyncServiceListener {
	
	private EditText mactivatecode;
	
	@Override	
	public void onCreate(Bundle savedInstanceState) 
	{
		// Any exception during setup is logged and the activity closes instead of crashing.
		try{
		super.onCreate(savedInstanceState);
		if (!restartMeIfInvalid())
		{		
			mRootView = getLayoutInflater().inflate(R.layout.activate, null);
			setContentView(mRootView);
			initTheme();
			init();
			initListeners();
		}
		} catch (Exception e) {
			Log.e("Error init error correction", e.toString());
			finish();
		}
    }
	
	@Override
	public void onDestroy()
	{
		SessionController sessionCtrl = SessionController.instance();
		// Stops update from being called after the activity is gone.
		sessionCtrl.deleteObserver(this);
		super.onDestroy();
	}
	
	private void init()
	{
		initHeaderBar();
		SessionController sessionCtrl = SessionController.instance();
		// Registered here so update receives the outcomes of activateUser and resendActivateCode.
		sessionCtrl.addObserver(this);
		
		mactivatecode = (EditText)this.findViewById(R.id.input_activatecode);
		TextView emailView = (TextView)findViewById(R.id.sendcode_email_address);
		Pref pref = Pref.instance();		
		emailView.setText(pref.userEmail());
	}
	
    private void initListeners()
    {    	
    	TextView textviewhere = (TextView)this.findViewById(R.id.here_text);
    	Button btnactivate = (Button)this.findViewById(R.id.activate_immediate);  	
    	Button btnretrysendcode = (Button)this.findViewById(R.id.retry_sendactivatecode);
    	
    	textviewhere.setOnClickListener(this);
    	btnactivate.setOnClickListener(this);
		btnretrysendcode.setOnClickListener(this);
    }
    
    private String getActivateCode()
    {
    	return mactivatecode.getText().toString();
    }
    
	@Override
	public void update(Observable observable, Object data) 
	{
		SessionController sessionCtrl = SessionController.instance();
		if( observable== sessionCtrl )
		{	
			// Cast without a type check, relying on SessionController sending a SessionNotify as
			// data.
			SessionNotify notifyObject = (SessionNotify)data;
			
			if(notifyObject.m_id == SessionNotify.ACTIVATE_SUCCEED)
			{
				UserModel userinfo = UserModel.instance();
				// On success the local user is set to group 3 and the activity result to 3 before
				// the confirmation dialog appears.
				int GROUR_ID_NORMAL_USER = 3;
				userinfo.setUserGroupId(GROUR_ID_NORMAL_USER);
					
				final int ACTIVATE_ACTIVITY = 3;
				setResult(ACTIVATE_ACTIVITY);
				
				String message = getString(R.string.activate_ok); 
				
				ErAlertDialog dlg = new ErAlertDialog(this, ErAlertDialog.Icon.Information,
	        			false, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The activity closes only after the user dismisses the success
								// dialog.
								finish();
							}
	        			});
	        	dlg.show(message, 0, "", "", "");
			}
			else if(notifyObject.m_id == SessionNotify.ACTIVATE_FAILED )
			{	
				String strErroString = getResources().getString(R.string.network_error_message);
				// A non-empty message in the notification replaces the generic network error text;
				// an empty one keeps the fallback.
				if( notifyObject.m_message.length() >0 )
				{
					strErroString = notifyObject.m_message;		
				}
				
				ViewUtil.showAlert(strErroString, this, null, ErAlertDialog.Icon.Information);
			}
			else if( notifyObject.m_id == SessionNotify.RESEND_CODE_SUCCEED )
			{
				String strSuccess = getResources().getString(R.string.activatecode_sendsuccess);
				ViewUtil.showAlert(strSuccess, this, null, ErAlertDialog.Icon.Information);
			}
			else if( notifyObject.m_id == SessionNotify.RESEND_CODE_FAILED )
			{
				// Same fallback rule as for a failed activation.
				String strErroString = getResources().getString(R.string.network_error_message);
				if( notifyObject.m_message.length() >0 )
				{
					strErroString = notifyObject.m_message;	
				}
				ViewUtil.showAlert(strErroString, this, null, ErAlertDialog.Icon.Information);
			}
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		SessionController sessionCtrl = SessionController.instance();
		switch (id)
		{
		   case R.id.here_text:
			  sessionCtrl.activateUser(""); 
			  break;
			  
		   case R.id.activate_immediate:
			  // An empty field sends nothing; instead the field gets focus and a prompt is shown.
			  if(  getActivateCode().length() > 0 )
			  {
			      sessionCtrl.activateUser(getActivateCode());
			  }
			  else
			  {
				  mactivatecode.requestFocus();
				  ViewUtil.showAlert(  this.getString(R.string.input_activatecode_tip) , this, null, ErAlertDialog.Icon.Information);
			  }
			  
			  break;
		   case R.id.retry_sendactivatecode:
			  sessionCtrl.resendActivateCode();
			  break;
		   default:
			  break;
		}
	}
	@Override
	public void onSyncServiceConnected() {
		
	}
	
	@Override
	public void onSyncNotify(SyncNotify notify) {
		if( notify.m_type==SyncType.SYNC_KRECORDS){
			if( notify.m_status==SyncStatus.SYNC_STARTED){
			}else if( notify.m_status==SyncStatus.SYNC_FINISHED){
			}else if( notify.m_status==SyncStatus.SYNC_FAILED){
			}
		}
	}
	
}
