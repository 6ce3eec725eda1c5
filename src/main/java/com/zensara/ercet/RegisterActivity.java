/*
 * A registration screen that checks the form locally, sends it to the shared SessionController and
 * reacts to that controller's notifications. The activity registers as an observer in onCreate and
 * removes itself in onDestroy, so update receives the captcha-ready, register-succeeded and
 * failure events while the screen lives. onCreate fetches the first captcha when mobile data or
 * Wi-Fi is on, and the register button runs checkInput and then onReg, which starts registration
 * and opens a progress dialog that update dismisses on the next notification. On success a dialog
 * is shown whose button either returns the email to LoginActivity as a result or hands it to
 * logout.
 */
package com.zensara.ercet;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensara.controller.session.SessionController;
import com.zensara.controller.session.SessionNotify;
import com.zensara.pref.Pref;
import com.zensara.theme.Theme;
import com.zensara.util.device.DeviceInfo;
import com.zensara.util.view.ViewUtil;
import com.zensara.view.customview.ErActivity;
import com.zensara.view.customview.ErAlertDialog;
import com.zensara.view.customview.ErProgressDialog;
import com.zensara.view.customview.HeaderBar;
import com.zensara.view.skin.ErSkinContext;

import java.io.File;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends ErActivity implements Observer {
    /**
     * The extra key under which the entered email is returned or passed on after a successful
     * registration.
     */
    final static String KEY_EMAIL = "email";
    
    final static int MAX_NICKNAME_LENGTH = 32;
    /**
     * The upper bound used by checkPassword and by every length filter set in setUpUI.
     */
    final static int MAX_PASSWORD_LENGTH = 16;
    
    /**
     * Set by onReg and cleared in update on any controller notification, so at most one waiting
     * dialog is tracked.
     */
    private ErProgressDialog progressDialog = null;
    /**
     * Counts failed register or captcha notifications since the last new captcha or success; at 3
     * a new captcha is requested.
     */
    private int              m_checkCodeFailNum = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
       // When restartMeIfInvalid returns true, none of the setup below runs, including observer
       // registration.
       if (!restartMeIfInvalid()) {      
            ErSkinContext.setContentViewEx(this, R.layout.register);
            Theme.stylizeView(findViewById(android.R.id.content));
            
            SessionController sessionCtrl = SessionController.instance();
            // Registered before the captcha request below, so its notification can reach update.
            sessionCtrl.addObserver(this);
            
            Button regsiterBtn = (Button) findViewById(R.id.regsiter_regsiterButton);
            regsiterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A failed local check sends nothing, and checkInput has already shown the
                    // reason.
                    if (checkInput()) {
                        onReg();
                    }
                }
            });
    
            TextView protocolView = (TextView) findViewById(R.id.regsiter_protocalTitle);
            protocolView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the registration agreement URI from Pref in whatever app handles
                    // ACTION_VIEW.
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, Pref.instance().getRegProtocolUri());
                    startActivity(intent1);  
                }
            });
            
            setUpUI();
            
           // Without mobile data or Wi-Fi no captcha is requested; the change-captcha button set
           // up in setUpUI can request one later.
           if (DeviceInfo.isMobileOpen() || DeviceInfo.isWIFIOpen()) {
                sessionCtrl.getVerifyCode();
           } else {
                String message = getResources().getString(R.string.register_no_netowrk_tip);
                ViewUtil.showAlert(message, this, null, ErAlertDialog.Icon.Information);
           }
       } 
    }
    
    @Override
    public void onDestroy() {
        SessionController sessionCtrl = SessionController.instance();
        // Removing the observer stops the singleton controller from calling update on a destroyed
        // activity and from keeping a reference to it.
        sessionCtrl.deleteObserver(this);
        
        super.onDestroy();
    }
    
    @Override
    public void update(Observable observable, Object data) {
        SessionController sessionCtrl = SessionController.instance();        
        
        // Only notifications from the session controller are handled, and any of them ends the
        // waiting dialog.
        if (observable == sessionCtrl) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            
            // The data is cast to SessionNotify, so another type would throw ClassCastException.
            final SessionNotify notifyObject = (SessionNotify) data;
           // A new captcha was fetched. The image is read from the file the
           // controller saved, and if the file is missing the old image stays.
           if (notifyObject.m_id == SessionNotify.CAPTCHA_READY) {
                // A fresh captcha resets the failure count.
                m_checkCodeFailNum = 0;
                String captchaFilePath = sessionCtrl.checkCodeFileName();
               
                ImageView captchaImageView = (ImageView) findViewById(R.id.regsiter_captcha_image);
                File file = new File(captchaFilePath);
                if (file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    captchaImageView.setImageBitmap(bitmap);
               } 
            } else if (notifyObject.m_id == SessionNotify.REGISTER_SUCCEED) {
                m_checkCodeFailNum = 0;
                onRegSucceed();
            } else if (notifyObject.m_id == SessionNotify.REGISTER_FAILED
                    || notifyObject.m_id == SessionNotify.CAPTCHA_FAILED) {
                // error() picks which field gets focus and which message is shown; for example, 10
                // focuses the captcha field with the verification code message, and codes other
                // than 7, 8, 9, 10 and 13 keep the generic network error text.
                int error = sessionCtrl.error();
                String strErroString = getResources().getString(R.string.network_error_message);
                if (error == 7) {
                    EditText editNickname = (EditText) findViewById(R.id.regsiter_nickname);
                    editNickname.requestFocus();
                    strErroString = getResources().getString(R.string.invalid_reg_nickname);
                } else if (error == 8) {
                    EditText editEmail = (EditText) findViewById(R.id.regsiter_email);
                    editEmail.requestFocus();
                    strErroString = getResources().getString(R.string.invalid_reg_mail_adress);
                } else if (error == 9) {
                    EditText editPassword = (EditText) findViewById(R.id.regsiter_password);
                    editPassword.requestFocus();
                    strErroString = getResources().getString(R.string.invalid_reg_password);
                } else if (error == 10) {
                    EditText editCaptcha = (EditText) findViewById(R.id.regsiter_captcha);
                    editCaptcha.requestFocus();
                    strErroString = getResources().getString(R.string.verification_code_error);
                } else if (error == 13) {
                    EditText editInvitationCode = (EditText) findViewById(R.id.invitation_code);
                    editInvitationCode.requestFocus();
                    strErroString = getResources().getString(R.string.invitation_code_error);
                }
                
                // Every failure of either kind counts; after the third, a new captcha is fetched,
                // and because CAPTCHA_READY resets the count the cycle starts over.
                m_checkCodeFailNum++;
                if (m_checkCodeFailNum >= 3) {
                    sessionCtrl.getVerifyCode();
                }
                
                // A non-empty server message is joined in front with an HTML line break, the same
                // markup style onRegSucceed passes to showAlert.
                if (notifyObject.m_message.length() > 0) {
                    strErroString = notifyObject.m_message + "<br>" + strErroString;
                }
                
                ViewUtil.showAlert(strErroString, this, null, ErAlertDialog.Icon.Information);
            }
        }
    }
    
    /**
     * Email and nickname are trimmed, while the password, confirmation, captcha and invitation
     * code are returned as typed.
     */
    private String getEmail() {
        EditText textView = (EditText) findViewById(R.id.regsiter_email);
        return textView.getText().toString().trim();
    }
    
    private String getNickname() {
        EditText textView = (EditText) findViewById(R.id.regsiter_nickname);
        return textView.getText().toString().trim();
    }
    
    private String getPassword() {
        EditText textView = (EditText) findViewById(R.id.regsiter_password);
        String strRetval = textView.getText().toString();
        return strRetval;
    }
    
    private String getConfirmPassword() {
        EditText textView = (EditText) findViewById(R.id.regsiter_confirmPassword);
        String strRetval = textView.getText().toString();
        return strRetval;
    }
    
    private String getCaptch() {
        EditText textView = (EditText) findViewById(R.id.regsiter_captcha);
        return textView.getText().toString();
    }
    
    private String getInvateCode() {
        EditText textView = (EditText) findViewById(R.id.invitation_code);
        return textView.getText().toString();
    }
    
    /**
     * The checks run in a fixed order and stop at the first failure, which gets focus and an
     * alert; for example, a valid email with nickname "a" fails on the nickname check, and the
     * password is never examined.
     */
    private boolean checkInput() {
        boolean rtv = false;
        
        if (!checkEmailAddress(getEmail())) {
            EditText editEmail = (EditText) findViewById(R.id.regsiter_email);
            editEmail.requestFocus();
            ViewUtil.showAlert(getString(R.string.invalid_email_adress), this, null, ErAlertDialog.Icon.Information);
        } else if (!checkNickname(getNickname())) {
            EditText editName = (EditText) findViewById(R.id.regsiter_nickname);
            editName.requestFocus();
            ViewUtil.showAlert(getString(R.string.invalid_nickname), this, null, ErAlertDialog.Icon.Information);
        } else if (!checkPassword(getPassword())) {
            EditText editPassword = (EditText) findViewById(R.id.regsiter_password);
            editPassword.requestFocus();
            ViewUtil.showAlert(getString(R.string.invalid_reg_password), this, null, ErAlertDialog.Icon.Information);
        } else if (!getPassword().equals(getConfirmPassword())) {
            EditText editConfirmPassword = (EditText) findViewById(R.id.regsiter_confirmPassword);
            editConfirmPassword.requestFocus();
            ViewUtil.showAlert(getString(R.string.invalid_confim_password), this, null, ErAlertDialog.Icon.Information);
        } else if (getCaptch().length() <= 0) {
            EditText editCaptch = (EditText) findViewById(R.id.regsiter_captcha);
            editCaptch.requestFocus();
            ViewUtil.showAlert(getString(R.string.input_checkcode_tip), this, null, ErAlertDialog.Icon.Information);
        } else {
            rtv = true;
        }
        
        return rtv;
    }
    
    private void setUpUI() {
        EditText email = (EditText) findViewById(R.id.regsiter_email);
        EditText nickname = (EditText) findViewById(R.id.regsiter_nickname);
        EditText password = (EditText) findViewById(R.id.regsiter_password);
        EditText confirmPassword = (EditText) findViewById(R.id.regsiter_confirmPassword);
        
        // Nickname, password and confirmation are capped at MAX_PASSWORD_LENGTH characters while
        // typing; email has no filter.
        nickname.setFilters(new InputFilter[] {  
             new InputFilter.LengthFilter(MAX_PASSWORD_LENGTH)  
       });

       password.setFilters(new InputFilter[] {  
             new InputFilter.LengthFilter(MAX_PASSWORD_LENGTH)  
       });

       confirmPassword.setFilters(new InputFilter[] {  
             new InputFilter.LengthFilter(MAX_PASSWORD_LENGTH)  
       });
       
        // All four fields feed the same watcher, which enables or disables the register button.
        email.addTextChangedListener(watcher);
        nickname.addTextChangedListener(watcher);
        password.addTextChangedListener(watcher);
        confirmPassword.addTextChangedListener(watcher);
        
        // A manual captcha refresh; the new image is shown by update when CAPTCHA_READY arrives.
        Button changeCaptchaBtn = (Button) findViewById(R.id.regsiter_change_captcha_image);
        changeCaptchaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionController sessionCtrl = SessionController.instance();
                sessionCtrl.getVerifyCode();
            }
        });
        
        HeaderBar headerBar = (HeaderBar)findViewById(R.id.header);
        // The header bar is optional in the layout; when present, its back action cancels
        // registration through onRegCancel.
        if ( headerBar != null ) {
        	headerBar.setActivity(this);
        	headerBar.setTitle(getResources().getString(R.string.register_title));
        	// homebtn is looked up at activity level and is assumed present whenever the header
        	// is.
        	View view = findViewById(R.id.homebtn);
            view.setVisibility(View.INVISIBLE);
            
            headerBar.setOnBackListener(new HeaderBar.backListener(){
                @Override
            	public void goBack() {
            		onRegCancel();
            	}
            	
                @Override
            	public boolean canGoBack() {
            		return true;
            	}
            });
        }
    }

    private boolean checkEmailAddress(String email) {
        boolean tag = true;
        final  String pattern1 = "^[a-zA-Z0-9!#$%&'*+\\/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+\\/=?^_`{|}~-]+)*@(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?$"
; 
        final Pattern pattern = Pattern.compile(pattern1);
        final Matcher mat = pattern.matcher(email);
        if (!mat.find()) {
            tag = false;
        }
        
        return tag;
    }
    
    /**
     * Checks length only, 6 to 16 characters inclusive: 5 characters fail and 16 pass, whatever
     * the content.
     */
    private boolean checkPassword(String password) {
        return (password.length() >= 6) && (password.length() <= MAX_PASSWORD_LENGTH);
    }
    
    private boolean checkNickname(String nickname){  
        // A character class of %, /, *, <, >, space and @; any one occurrence rejects the
        // nickname.
        String strSpeCharaters  ="[%/\\*\\<\\> @]"; 
            
        Pattern pattern = Pattern.compile(strSpeCharaters);  
        Matcher mat = pattern.matcher(nickname);  
        boolean isContainSpeCharacters = mat.find() ; 
          
      // The nickname must be 2 to 30 characters inclusive and contain none of those characters.
      return (nickname.length() >= 2 && nickname.length() <= 30) && !isContainSpeCharacters;  
    }  
    
    private void onReg() {
        SessionController sessionCtrl = SessionController.instance();
        
        // progressDialog is assigned after the request is sent, and update dismisses it when the
        // controller reports back.
        sessionCtrl.regUser(getEmail(), getNickname(), getPassword(), getCaptch(), getInvateCode());
        String message = getResources().getString(R.string.reg_waitting_tip);
        progressDialog = new ErProgressDialog(this, message, false);
    }
    
    private void onRegCancel() {
    	Intent i = new Intent();
        // Returns RESULT_CANCELED with an empty intent to the activity that started this one for a
        // result.
        setResult(RESULT_CANCELED, i);
        finish();
    }
    
    private void onRegSucceed() {
    	String firstline  = getString(R.string.confirm_email_sent_tip);
    	String secondline = getString(R.string.confirm_email_sent_tipex);
    	
    	// The two %s placeholders take the tip strings, and the second line is greyed through an
    	// inline style.
    	String htmlTip = String.format("<html><head></head><body>" +
    								   "<div id=\"firstline\">%s</div>" +
    								   "<br/>" +
    								   "<div id=\"secondline\" style=\"color:#606060\">%s</div>" +
    								   "</body></html>", 
    								   firstline, secondline);  	
    	
    	ViewUtil.showAlert(htmlTip, this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ComponentName callingActivity = getCallingActivity();
                // Compares class names: when LoginActivity started this screen for a result, the
                // email goes back with RESULT_OK; any other caller, or no caller at all, leads to
                // logout with the email bundle.
                if (null != callingActivity && 0 == LoginActivity.class.getName().compareTo(callingActivity.getClassName())) {
                    Intent i = new Intent();
                    Bundle b = new Bundle();
                    b.putString(KEY_EMAIL, getEmail());
                    i.putExtras(b);
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    Bundle b = new Bundle();
                    b.putString(KEY_EMAIL, getEmail());
                    logout(b);
                } 
            }
        }, ErAlertDialog.Icon.Information);
    }
    
    private TextWatcher watcher = new TextWatcher() {  
        public void afterTextChanged(Editable s) {  
        }  
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
        }  
        // Runs on every edit of any watched field and reads all four fields, so the button is
        // enabled only when each is non-empty, with email and nickname trimmed; for example, a
        // nickname of only spaces keeps the button disabled.
        public void onTextChanged(CharSequence s, int start, int before, int count) {  
            boolean enable = false;  
              
            enable = (getEmail().length() > 0) &&
                     (getNickname().length() > 0) && 
                     (getPassword().length() > 0) && 
                     getConfirmPassword().length() > 0;
            
            Button regsiterBtn = (Button) findViewById(R.id.regsiter_regsiterButton);
            regsiterBtn.setEnabled(enable);
        }  
    };  
}
