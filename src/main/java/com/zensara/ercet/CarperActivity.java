/*
 * Collects a correction report for a book entry: the user picks a question type, writes a comment
 * and types a captcha, and the report is sent through the session controller. The activity
 * observes the session controller from init until onDestroy. Captcha requests and submissions
 * return nothing directly; their results arrive as notifications in update. A ready captcha is
 * loaded from the controller's file, success shows an alert that closes the screen, and failures
 * show an error and fetch a fresh captcha.
 */
package com.zensara.ercet;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensara.controller.session.SessionController;
import com.zensara.controller.session.SessionNotify;
import com.zensara.theme.Theme;
import com.zensara.util.log.Log;
import com.zensara.util.view.ViewUtil;
import com.zensara.view.customview.ErActivity;
import com.zensara.view.customview.ErAlertDialog;
import com.zensara.view.customview.HeaderBar;
import com.zensara.view.skin.ErSkinContext;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

public class CarperActivity extends ErActivity implements View.OnClickListener, Observer {
    /**
     * Taken from the "bkid" and "krid" extras and passed with each submission.
     */
    private String mBookId;    
    private String mkrid;
    /**
     * Index of the last chosen type, preselected the next time the choice dialog opens.
     */
    private int mselected = 0;
    private Button m_submitbtn;
    private String[] mQuestionTypeArray;
    private Button mbtnType;
    /**
     * Empty until the user picks a type; getComments then falls back to the last entry of the type
     * array.
     */
    private String mselquestiontype = "";
    /**
     * Time of the last accepted submit click, used by validClick to drop clicks that come within
     * 500 ms.
     */
    private long m_lastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Any exception thrown during setup is logged and the activity finishes.
    	try {
    		super.onCreate(savedInstanceState);
    		if (restartMeIfInvalid() == false) {
    			// Set skin.
    			ErSkinContext.setContentViewEx(this, R.layout.carper);
    			Theme.stylizeView(findViewById(android.R.id.content));
    			init();
    			initListeners();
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
		if(headerBar != null)
		{
			headerBar.setActivity(this);
			headerBar.hideHomeBtn();
		}
		
        Bundle extras = getIntent().getExtras();        
        mBookId = extras.getString("bkid");
        mkrid = extras.getString("krid");
        mQuestionTypeArray = getResources().getStringArray(R.array.errortype);
        
        // Oberver session controller.
        SessionController m_sessionCtrl = SessionController.instance();
        // The observer is registered before the first captcha request so that its CAPTCHA_READY
        // notification reaches update.
        m_sessionCtrl.addObserver(this);
        
        // Retrieve check code from session controller
        getCheckCode();
    }
        
    private void initListeners() {
    	TextView inputView = (TextView)findViewById(R.id.verification_input_change);
        m_submitbtn = (Button)findViewById(R.id.submitbtn);
        mbtnType = (Button)findViewById(R.id.btn_question_type);
        
        // Set button clicking listener 
        inputView.setOnClickListener(this);
        m_submitbtn.setOnClickListener(this);
        mbtnType.setOnClickListener(this);
    }

    private void getCheckCode() {
        SessionController m_sessionCtrl = SessionController.instance();
        m_sessionCtrl.getVerifyCode();
    }    
    
    /**
     * @return captcha input by user.
     */
    private String getCaptch() {
        EditText textView = (EditText)findViewById(R.id.input_verifycode);
        return textView.getText().toString();
    }
    
    /**
     * @return feedback comments input by user, prefixed with the question type.
     */
    private String getComments() {
    	EditText textView = (EditText)findViewById(R.id.correct_content);
        String strRtv = "";
              
        // Whitespace-only input counts as empty and yields an empty string, which checkInput
        // rejects. Otherwise the result is the type, "******", then the trimmed text, e.g.
        // "Typo******wrong word".
        String strContent = textView.getText().toString().trim();
        if(strContent.length()>0)
        {
        	if(mselquestiontype.length()>0)
        	{
        		strRtv = mselquestiontype + "******" + strContent;
        	}
        	else
        	{
        		// An empty type array leaves the result empty.
        		if(mQuestionTypeArray.length > 0) {
        			strRtv = mQuestionTypeArray[mQuestionTypeArray.length - 1] + "******" + strContent;
        		}
        	}
        }
        return strRtv;
    }
    
    /**
     * @return true if valid.
     */
    private boolean checkInput() {
    	boolean rtv = false;
    	
    	// The comment is checked before the captcha, so only the first problem is alerted; a
    	// missing captcha also moves focus to its field.
    	if(getComments().length() <= 0) {
            String strSuccess = getString(R.string.carper_unempty);
            ViewUtil.showAlert(strSuccess, this, null, ErAlertDialog.Icon.Information);
    	}
    	else if (getCaptch().length() <= 0) {
            EditText editCaptch = (EditText)findViewById(R.id.input_verifycode);
            editCaptch.requestFocus();
            String strSuccess = getString(R.string.input_checkcode_tip);
            ViewUtil.showAlert(strSuccess, this, null, ErAlertDialog.Icon.Information);
		}
		else
		{
			rtv = true;
		}
    	
    	return rtv;
    }
    
    private boolean validClick() {
    	boolean result = true;
    	long now = System.currentTimeMillis();
    	// A click less than 500 ms after the last accepted one is rejected without moving the
    	// timestamp, e.g. accepted at 1000, rejected at 1300, accepted at 1600.
    	if (now - m_lastClickTime < 500) {
    		result = false;
    	} else {
    		m_lastClickTime = now;
    	}
    	
    	return result;
    }
    
    @Override
    public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.btn_question_type: {
					String strTitle = getResources().getString(
							R.string.change_kbase_title);
		
					ViewUtil.showChoice(strTitle, mQuestionTypeArray, this,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									
									// Set selected item index so that it can
									// be displayed on dialog next time
									mselected = which;
									// The chosen label is both stored for getComments and shown on
									// the button.
									mselquestiontype = mQuestionTypeArray[which];
									mbtnType.setText(mQuestionTypeArray[which]);
								}
							}, mselected);
				}
				break;
			case R.id.verification_input_change:
				getCheckCode();
				break;
			
			case R.id.submitbtn:
				// The submit button stays disabled until update receives a comment success or
				// failure notification.
				if(validClick()) {
					if(checkInput())
					{
						// Pass comments to session controller for submit
						m_submitbtn.setEnabled(false);
						SessionController m_sessionCtrl = SessionController.instance();
						m_sessionCtrl.submitCommentsData(getComments(), getCaptch(), mBookId, mkrid);
					}
				}
				break;
		}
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
            // data is cast to SessionNotify, so the controller must notify with that type.
            if (notifyObject.m_id == SessionNotify.CAPTCHA_READY) {
                // Check code image is ready.
                String captchaFilePath = m_sessionCtrl.checkCodeFileName();
                ImageView captchaImageView = (ImageView)findViewById(R.id.correct_captchImageView);
                File file = new File(captchaFilePath);
                // The image is replaced only when the captcha file exists; otherwise the previous
                // image stays.
                if (file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    captchaImageView.setImageBitmap(bitmap);                        
                }
            } else if(notifyObject.m_id == SessionNotify.COMMENTS_SUCCEED){
            	// Submit succeeded.
            	m_submitbtn.setEnabled(true);
				String strSuccess = CarperActivity.this.getResources().getString(R.string.carper_submitsuccess);
				ViewUtil.showAlert(strSuccess, this,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}, ErAlertDialog.Icon.Information);
            }else if(notifyObject.m_id == SessionNotify.COMMENTS_FAILED || 
            		 notifyObject.m_id == SessionNotify.CAPTCHA_FAILED){	
            	// Submit or check code request failed.
            	m_submitbtn.setEnabled(true);
				int error = m_sessionCtrl.error();
				String strErroString = getResources().getString(R.string.network_error_message);
				// Error code 10 from the controller selects the verification-code message and
				// refocuses the captcha field; every other code keeps the network error message.
				if (error == 10) {
					EditText editCaptcha = (EditText)findViewById(R.id.input_verifycode);	
					editCaptcha.requestFocus();
					strErroString = getResources().getString(R.string.verification_code_error);
				}
				
				// A new captcha is requested after every failure, so the user retypes against a
				// fresh image.
				getCheckCode();
				// A non-empty message from the notification is placed before the local text,
				// separated by a <br>.
				if(notifyObject.m_message.length()>0) {
					strErroString = notifyObject.m_message + "<br>" + strErroString;
				}
				ViewUtil.showAlert(strErroString, this, null, ErAlertDialog.Icon.Information);
			}
        }
    }
}
