/*
 * Base FragmentActivity that sets up each screen and coordinates it with the rest of the app
 * through shared singletons. On a first create it applies the orientation and fullscreen
 * preferences, but only while Pref reports valid; if Pref is invalid it starts EntryActivity and
 * finishes itself. The lifecycle callbacks keep Pref's program-front flag current, and every
 * activity launch stops the shared audio player first. Navigation back to a chosen screen uses the
 * "backToActivity" pref, and closing the whole stack uses a "quit_all" result extra. It also
 * handles avatar picking through request codes 500 to 502, logout, visitor-mode prompts and theme
 * changes it observes from Theme.
 */
package com.zensara.view.customview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensara.controller.dataSync.AutoSyncController;
import com.zensara.controller.session.SessionController;
import com.zensara.database.Database;
import com.zensara.ercet.EasyroteActivity;
import com.zensara.ercet.EntryActivity;
import com.zensara.ercet.LoginActivity;
import com.zensara.ercet.R;
import com.zensara.ercet.RegisterActivity;
import com.zensara.ercet.ShareRenrenWeibo;
import com.zensara.ercet.ShareSinaWeibo;
import com.zensara.ercet.ShareTencentWeibo;
import com.zensara.model.krecord.NoteKrecordModel;
import com.zensara.model.user.UserModel;
import com.zensara.pref.Pref;
import com.zensara.theme.ChangeThemeNotify;
import com.zensara.theme.Theme;
import com.zensara.util.device.DeviceInfo;
import com.zensara.util.view.ViewUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

public class ErActivity extends FragmentActivity implements Observer {

    /**
     * Subclasses can set this to false before super.onCreate to skip initOrientation on a fresh
     * create; it is not read when the activity is recreated from saved state.
     */
    protected Boolean mInitOrientation = true;
    /**
     * True until the first onPause, and false from the start when the activity is rebuilt from
     * saved state; resetFirstCreated makes it true again.
     */
    protected Boolean mFirstCreated = true;
    protected String mTitleText = "";
    /**
     * Milliseconds between the last onSaveInstanceState and this recreation, or 0 when no
     * timestamp was saved; it is only logged.
     */
    @SuppressWarnings("unused")
    protected long mRecreateTs;
    /**
     * Set by subclasses; initTheme restyles this view and does nothing while it is null.
     */
    protected View mRootView;

    /**
     * Created lazily by getAvatarChanger and reused by the avatar request codes in
     * onActivityResult.
     */
    AvatarChanger mAvatarChanger;

    /**
     * Lets pauseMediaPlayer stop the player only once per visit; onResume clears it.
     */
    protected Boolean mIsMediaPlayerPaused = false;
    public static final int REQUEST_CODE_GO_HOME = 7687;
    public static final int REQUEST_CODE_QUIT_ALL = 7688;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features are requested before super.onCreate and before any setContentView,
        // because requestWindowFeature must come before content is added to the window.
        if (Pref.instance().isValid()) {
            if (savedInstanceState != null) {
                mFirstCreated = false;
                // Example: saved at 1,000,000 ms and recreated at 1,003,000 ms gives mRecreateTs
                // 3000.
                long lastStopTs = savedInstanceState.getLong("last_stop_ts", 0);
                if (lastStopTs > 0){
                    mRecreateTs = Calendar.getInstance().getTimeInMillis() - lastStopTs;
                } else {
                    mRecreateTs = 0;
                }
                Log.d(this.getClass().getSimpleName(), String.format("^^^^^^ recreate ts: %d", mRecreateTs));
            } else if (mInitOrientation) {
                initOrientation();
            }

            if (Pref.instance().getInt("pref_displayFullscreen", 0) != 0) {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
           }
        }
        super.onCreate(savedInstanceState);

        // When Pref is invalid, this call has already started EntryActivity and finished, so the
        // theme is not set and no Theme observer is registered.
        if (!restartMeIfInvalid()) {
            setTheme(R.style.themeNormal);
            Theme.instance().addObserver(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Pref.instance().setProgramFront(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing mFirstCreated on the first pause means isFirstCreated is true only until the
        // activity has been paused once.
        Pref.instance().setProgramFront(false);
        if (mFirstCreated) {
            mFirstCreated = false;
        }
    }

    @Override
    protected void onResume() {
        // If another activity is the target of the "backToActivity" pref, this one finishes and
        // does not mark the program as in front.
        if (!finishMeIfGoBack()) {
            Pref.instance().setProgramFront(true);
        }
        super.onResume();
        // Reset so the next launch from this screen stops the audio player again.
        mIsMediaPlayerPaused = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("firstLaunch", false);
        long now = Calendar.getInstance().getTimeInMillis();
        // Read back in onCreate to compute mRecreateTs.
        outState.putLong("last_stop_ts", now);
    }

    @Override
    protected void onDestroy() {
        Log.d(getClass().getSimpleName(), "onDestroy()");
        super.onDestroy();

        // Unregisters so Theme stops sending change notices to this destroyed activity.
        Theme.instance().deleteObserver(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Both launch paths stop audio first; pauseMediaPlayer acts only once until the next
        // onResume.
        pauseMediaPlayer();
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivity(Intent intent) {
        pauseMediaPlayer();
        super.startActivity(intent);
    }

    /**
     * Marks the player as paused without stopping it, so the next launch from this screen leaves
     * it playing.
     */
    public void setMediPlayerPaused(){
        mIsMediaPlayerPaused = true;
    }

    public Boolean isMediaPlayerPaused(){
        return mIsMediaPlayerPaused;
    }

    protected void pauseMediaPlayer() {
        if (!mIsMediaPlayerPaused){
            PlayAudioView.stopCurrentPlayer();
            mIsMediaPlayerPaused = true;
        }
    }

    /**
     * The text is stored even when the layout has no header, and it is shown only if both the
     * header and its title view exist.
     */
    public void setTitleText(final String text){
        mTitleText = text;
        View vHeader = findViewById(R.id.header);
        if (vHeader != null){
            TextView vHeaderText = (TextView) vHeader.findViewById(R.id.header_title);
            if (vHeaderText != null){
                vHeaderText.setText(mTitleText);
            }
        }
    }

    /**
     * Configures the header from intent extras: "noTitle" hides it, "title" sets the text,
     * "kbaseName" is prefixed, and "noBack" or "noHome" hide those buttons. Example: title "Notes"
     * with kbaseName "Work" shows "Work - Notes". Theme mode 0 picks the night icons and any other
     * mode picks the day icons.
     */
    protected void initHeaderBar() {
        View vHeader = findViewById(R.id.header);
        if (vHeader != null  && getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.getBoolean("noTitle")) {
                    vHeader.setVisibility(View.GONE);
                } else {
                    vHeader.setVisibility(View.VISIBLE);
                    
                    mTitleText = bundle.getString("title");
                    if (bundle.containsKey("kbaseName")){
                        mTitleText = bundle.getString("kbaseName") + " - " + mTitleText;
                    }
                    
                    if (mTitleText != null) {
                        TextView vHeaderText = (TextView) vHeader.findViewById(R.id.header_title);
                        if (vHeaderText != null){
                            vHeaderText.setText(mTitleText);
                        }
                    }
                    
                    int mode = Theme.instance().getCurThemeMode();
                    ImageView vBack = (ImageView)findViewById(R.id.backbtn);
                    if (vBack != null){
                        if (bundle.getBoolean("noBack")){
                            vBack.setVisibility(View.INVISIBLE);
                        } else {
                            vBack.setVisibility(View.VISIBLE);
                            vBack.setImageResource(mode == 0 ? R.drawable.titlebar_back_night : R.drawable.titlebar_back_day);
                            if (vBack != null){
                                vBack.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                            }
                        }
                    }

                    ImageView vHome = (ImageView)findViewById(R.id.homebtn);
                    if (vHome != null){
                        if (bundle.getBoolean("noHome")){
                            vHome.setVisibility(View.INVISIBLE);
                        } else {
                            vHome.setVisibility(View.VISIBLE);
                            vHome.setImageResource(mode == 0 ? R.drawable.titlebar_home_night : R.drawable.titlebar_home_day);
                            // Home writes EasyroteActivity's class name into "backToActivity" and
                            // finishes. Each activity that resumes below this one then finishes in
                            // finishMeIfGoBack until EasyroteActivity clears the value.
                            vHome.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Pref.instance().setString("backToActivity", EasyroteActivity.class.getName());
                                    finish();
                                }
                            });
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Returns "" when there are no extras or no "title" extra, never null; it expects getIntent to
     * be non-null.
     */
    public String getHeaderTitle(){
        String title = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title");
            if (title == null) title = "";
        }
        return title;
    }

    /*
     * Hook for subclasses to register their main background view.
     */
    public void setMainBgView(View bgView){};

    protected String getLogTag() {
        return getClass().getSimpleName();
    }

    /**
     * Returns true when Pref is invalid, after starting EntryActivity and finishing, so callers
     * can skip the rest of their setup.
     */
    public boolean restartMeIfInvalid() {
        boolean rtv = false;
        if (!Pref.instance().isValid()) {
            Log.d(getLogTag(), "restartMeIfInvalid..........................");
            final Intent intent = new Intent(this, EntryActivity.class);
            this.startActivity(intent);
            this.finish();
            rtv = true;
        }

        return rtv;
    }
    
    /**
     * An empty "backToActivity" means no navigation is pending. A different class name finishes
     * this activity and returns true. A matching name clears the value, which stops the cascade
     * here.
     */
    private Boolean finishMeIfGoBack(){
        Boolean rtv = false;
        String backTo = Pref.instance().getString("backToActivity", "");
        if (backTo.length() > 0){
            if (!backTo.equals(this.getClass().getName())){
                rtv = true;
                this.finish();
            } else {
                Pref.instance().setString("backToActivity", "");
            }
        }
        return rtv;
    }

    public AvatarChanger getAvatarChanger() {
        if (mAvatarChanger == null) {
            mAvatarChanger = new AvatarChanger(this);
        }
        return mAvatarChanger;
    }
    
    /**
     * A result carrying "quit_all" makes this activity finish with the same extra, so the one that
     * started it repeats the step and the whole stack closes. The request-code handling below
     * still runs afterwards.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            Bundle b = data.getExtras();
            if (b != null) {
                if (b.containsKey("quit_all")) {
                    Intent intent = new Intent();
                    intent.putExtra("quit_all", "");
                    this.setResult(RESULT_OK, intent);
                    this.finish();
                }
            }
        }

        switch (requestCode) {
        // Code 500 passes the returned content Uri to AvatarChanger for cropping.
        case 500:
            if (data != null) {
                mAvatarChanger = getAvatarChanger();
                mAvatarChanger.startPhotoZoom(data.getData());
            }
            break;

        // Code 501 crops the returned Uri on RESULT_OK; when no Uri comes back it falls back to
        // avatar.jpg at the external storage root, if that file exists.
        case 501:
            if (resultCode == RESULT_OK) {
                Uri uri = null;
                if (data != null) {
                    uri = data.getData();
                }
                if (uri != null) {
                    if (resultCode == RESULT_OK) {
                        mAvatarChanger = getAvatarChanger();
                        mAvatarChanger.startPhotoZoom(uri);
                    }
                } else {
                    File temp = new File(Environment.getExternalStorageDirectory()
                            + "/" + "avatar.jpg");
                    if (temp.exists()) {
                        mAvatarChanger = getAvatarChanger();
                        mAvatarChanger.startPhotoZoom(Uri.fromFile(temp));
                    }
                }
            }
            break;

        // Code 502 applies the cropped result, and a non-null bitmap triggers a reload of the user
        // model.
        case 502:
            if (data != null) {
                mAvatarChanger = getAvatarChanger();
                Bitmap photo = mAvatarChanger.setPicToView(data);
                if (photo != null){
                    UserModel.instance().load();
                }
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Stops auto sync and closes the database before the login screen opens; the bundle, if given,
     * is forwarded as extras.
     */
    protected void showLoginActivity(final Bundle bundle) {
        AutoSyncController.instance().stop();
        Database.instance().close();

        final Intent intent = new Intent(ErActivity.this, LoginActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        ErActivity.this.startActivity(intent);
    }

    /**
     * Finishes with "quit_all" so the activities below unwind as well. It then resets records,
     * logs out the session, clears the context and stored authorization of each of the three share
     * singletons, and opens the login screen.
     */
    public void logout(final Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtra("quit_all", "");
        this.setResult(RESULT_OK, intent);
        this.finish();

        NoteKrecordModel.instance().reset();
        SessionController sessionCtrl = SessionController.instance();
        sessionCtrl.logout();

        ShareSinaWeibo.instance().setContext(this, null);
        ShareTencentWeibo.instance().setContext(this, null);
        ShareRenrenWeibo.instance().setContext(this, null);

        ShareSinaWeibo.instance().emptySaveAuthorize();
        ShareTencentWeibo.instance().emptySaveAuthV2();
        ShareRenrenWeibo.instance().emptyAuthorize();

        showLoginActivity(bundle);
    }

    public static void showLoginActivity(Context context, final Bundle bundle) {
        AutoSyncController.instance().stop();
        Database.instance().close();

        Intent intent = new Intent(context, LoginActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * Static form of logout: the "quit_all" result is set only when the context is an Activity,
     * and it does not open the login screen; changeUser adds that step.
     */
    public static void logout(final Context context, final Bundle bundle) {
        if (context instanceof Activity){
            Activity act = (Activity)context;
            Intent intent = new Intent();
            intent.putExtra("quit_all", "");
            act.setResult(RESULT_OK, intent);
            act.finish();
        }


        NoteKrecordModel.instance().reset();
        SessionController sessionCtrl = SessionController.instance();
        sessionCtrl.logout();

        ShareSinaWeibo.instance().setContext(context, null);
        ShareTencentWeibo.instance().setContext(context, null);
        ShareRenrenWeibo.instance().setContext(context, null);

        ShareSinaWeibo.instance().emptySaveAuthorize();
        ShareTencentWeibo.instance().emptySaveAuthV2();
        ShareRenrenWeibo.instance().emptyAuthorize();
    }

    public static void changeUser(Context context, Bundle bundle) {
        ErActivity.logout(context, bundle);
        ErActivity.showLoginActivity(context, bundle);
    }

    /**
     * Keeps at most one visitor dialog open, because checkVisitor dismisses any previous one
     * before creating a new one.
     */
    public static VisitorDlg gVisitorDlg;
    /**
     * Returns true in visitor mode so callers can block the action; otherwise it returns false and
     * shows nothing. A simple alert shows the warning text. The full dialog maps button 0 to
     * changeUser, 1 to staying a visitor (entering visitor mode if it is not already active) and 2
     * to RegisterActivity.
     */
    public static boolean checkVisitor(final Context context, boolean isSimpleDialog){
        boolean rtv = false;
        SessionController sessionCtrl = SessionController.instance();
        if (sessionCtrl.isVisitorMode()){
            rtv = true;
            if (isSimpleDialog) {
                String message = context.getResources().getString(R.string.visitor_warning_text);
                ViewUtil.showAlert(message, context, null, ErAlertDialog.Icon.Information);
            } else {
                if (gVisitorDlg != null) {
                    gVisitorDlg.dismiss();
                }

                gVisitorDlg = new VisitorDlg(context,
                                             context.getResources().getString(R.string.visitor_login_text),
                                             new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            ErActivity.changeUser(context, null);
                        } else if (which == 1) {
                            if (!SessionController.instance().isVisitorMode()) {
                                SessionController.instance().enterVisitorMode();
                            }
                        } else if (which == 2) {
                            Intent intent = new Intent(context, RegisterActivity.class);
                            context.startActivity(intent);
                        }
                    }
                });
                gVisitorDlg.show();
            }
        }

        return rtv;
    }

    public void initTheme() {
        if (mRootView != null) {
            Theme.stylizeView(mRootView);
        }
    }

    /**
     * Pref index 0 means portrait and 1 landscape, and an out-of-range value falls back to
     * getBestOrientation. Screens under 6.6 inches are forced to portrait, and a nonzero reverse
     * pref flips the side. Example: a 7.5-inch screen with no pref picks 1, so landscape, or
     * reverse landscape if reverse is set. A 5-inch screen with pref 1 still gets portrait. A new
     * orientation is requested only when it differs from the current one.
     */
    public void initOrientation() {
        int orientation = getBestOrientation();
        int valueIndex = Pref.instance().getInt(
                "pref_displayOrientation", orientation);
        if (valueIndex < 0 || valueIndex > 1) {
            valueIndex = orientation;
        }

        boolean reverse = Pref.instance().getInt(
                "pref_displayReverseOrientation", 0) == 0 ? false : true;
        double screenPhysicalSize = DeviceInfo.getScreenPhysicalSize();
        try {
            if (screenPhysicalSize < 6.6)
                valueIndex = 0;
            if (valueIndex == 0) {
                if (reverse) {
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    }
                } else {
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            } else {
                if (reverse) {
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                } else {
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 1 (landscape) for screens of at least 7.0 inches and 0 otherwise. A 6.8-inch screen
     * therefore defaults to portrait but may still use a landscape pref in initOrientation.
     */
    public static int getBestOrientation(){
        int orientation = 0;
        double screenPhysicalSize = DeviceInfo.getScreenPhysicalSize();
        if (screenPhysicalSize >= 7.0) {
            orientation = 1;
        }
        return orientation;
    }

    /**
     * Compares the requested orientation with plain portrait or landscape only; screen size and
     * the reverse pref are not consulted here.
     */
    public Boolean isWrongOrientation() {
        Boolean rtv = false;
        int orientation = getBestOrientation();
        int valueIndex = Pref.instance().getInt(
                "pref_displayOrientation", orientation);
        if (valueIndex < 0 || valueIndex > 1) {
            valueIndex = orientation;
        }

        if (valueIndex == 0) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                rtv = true;
            }
        } else {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                rtv = true;
            }
        }

        return rtv;
    }

    public Boolean isFirstCreated(){
        return mFirstCreated;
    }

    public void resetFirstCreated(){
        mFirstCreated = true;
    }

    /**
     * Only ChangeThemeNotify payloads restyle the root view; other notices are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof ChangeThemeNotify){
            initTheme();
        }
    }

}
