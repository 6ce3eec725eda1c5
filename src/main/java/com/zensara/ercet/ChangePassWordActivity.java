/*
 * Lets a logged-in user change their password. Three fields are checked locally, then the current
 * and new password go to the session controller, whose result comes back as a notification in
 * update. The activity observes the session controller from init until onDestroy and disables the
 * send button while a request is pending. Success shows an alert that closes the screen; failure
 * shows the notification's message or a fallback text. Any exception during creation is logged and
 * the activity finishes.
 */
package com.zensara.ercet;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zensara.controller.session.SessionController;
import com.zensara.controller.session.SessionNotify;
import com.zensara.util.log.Log;
import com.zensara.util.view.ViewUtil;
import com.zensara.view.customview.ErActivity;
import com.zensara.view.customview.ErAlertDialog;
import com.zensara.view.customview.HeaderBar;

import java.util.Observable;
import java.util.Observer;

public class ChangePassWordActivity extends ErActivity implements View.OnClickListener, Observer {
    private EditText mCurrentPassWord;
    private EditText mNewPassWord;
    private EditText mConfirmPassWord;
    private Button mBtnSend;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	try {
    		super.onCreate(savedInstanceState);
    		if (restartMeIfInvalid() == false) {
    			mRootView = getLayoutInflater().inflate(R.layout.changepassword, null);
    			setContentView(mRootView);
    			init();
    			initTheme();
    		}
    	}
    	catch (Exception e) {
    		Log.e("Error init error correction", e.toString());
    		finish();
    	}
    }
    
    @Override
    public void onDestroy() {
    	// Rmove observer.
		SessionController m_sessionCtrl = SessionController.instance();
		m_sessionCtrl.deleteObserver(this);
    	super.onDestroy();
    }

    private void init() {
		HeaderBar headerBar = (HeaderBar)findViewById(R.id.header);
		if(headerBar != null) {
			headerBar.setActivity(this);
			String title = getResources().getString(R.string.changepassword_title);
			headerBar.setTitle(title);
		}
    	
    	// Oberver session controller.
        SessionController m_sessionCtrl = SessionController.instance();
        m_sessionCtrl.addObserver(this);
        
        mCurrentPassWord = (EditText)findViewById(R.id.current_password);
        mNewPassWord = (EditText)findViewById(R.id.new_password);
        mConfirmPassWord = (EditText)findViewById(R.id.confirm_password);
        mBtnSend = (Button)findViewById(R.id.passwordsend);
        mBtnSend.setOnClickListener(this);
        
    	// Hides the view with id homebtn; INVISIBLE keeps its space in the layout.
    	View backbtn = findViewById(R.id.homebtn);
    	backbtn.setVisibility(View.INVISIBLE);
    }


    
    /**
     * Observer Handler
     */
    @Override
    public void update(Observable observable, Object data) {
        // Handle notifications from the session controller.
        SessionController m_sessionCtrl = SessionController.instance();
        if (observable == m_sessionCtrl) {
            SessionNotify notifyObject = (SessionNotify) data;
            // The button is re-enabled on success and on failure so the user can retry.
            if (notifyObject.m_id == SessionNotify.PASSWORD_SUCCEED){
            	// Password changed.
            	mBtnSend.setEnabled(true);
				String strSuccess = ChangePassWordActivity.this.getResources().getString(R.string.changepassword_success);
				ViewUtil.showAlert(strSuccess, ChangePassWordActivity.this,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}, ErAlertDialog.Icon.Information);
            }else if(notifyObject.m_id == SessionNotify.PASSWORD_FAILED){	
            	// Password change failed.
            	mBtnSend.setEnabled(true);
            	String strErroString = getResources().getString(R.string.error_from_server);

				// The server text follows a blank line, and an empty message is replaced by a
				// fallback string, so the alert always carries a detail line under the generic
				// header.
				if(notifyObject.m_message.length()>0) {
					strErroString += "<br><br>" + notifyObject.m_message;
				} else {
				    strErroString += "<br><br>" + getResources().getString(R.string.msg_empty);
				}
				ViewUtil.showAlert(strErroString, this, null, ErAlertDialog.Icon.Information);
			}
        }
    }

    @Override
    public void onClick(View v) {
    	
    	if(v.getId() == R.id.passwordsend)
    	{
			String msg = null;
			final String currentpassword = mCurrentPassWord.getText().toString();
			final String newpassword = mNewPassWord.getText().toString();
			// Checks run in order and only the first failure is shown: empty current password,
			// then a new password outside 6 to 16 characters, then a confirmation mismatch; e.g. a
			// 5-character new password fails the second check even when it is confirmed.
			if(currentpassword.length()==0)
			{
				msg = getResources().getString(R.string.changepassword_currenterrortip);
			}
			else if(newpassword.length()<6 || newpassword.length()>16)
			{
				msg = getResources().getString(R.string.changepassword_inputerrortip);
			}
			else if(!mNewPassWord.getText().toString().equals(mConfirmPassWord.getText().toString())) 
			{
				msg = getResources().getString(R.string.changepassword_confirmerrortip);
			}
			
			if(msg!=null) {
				ViewUtil.showAlert(msg, this, null, ErAlertDialog.Icon.Information);
			} else{
				// When the session is not logged in online, the network error alert is shown and
				// no request is sent.
				if(SessionController.instance().isLoginOnline() == false){
					msg = getResources().getString(R.string.network_error_message);
					ViewUtil.showAlert(msg, this, null, ErAlertDialog.Icon.Information);
				}else{
					// Stays disabled until update receives PASSWORD_SUCCEED or PASSWORD_FAILED.
					mBtnSend.setEnabled(false);
					SessionController.instance().changePassWord(currentpassword,newpassword);
				}
			}
    	}
	}
}
