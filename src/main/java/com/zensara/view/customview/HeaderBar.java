/*
 * Provides a header strip, inflated from XML, with a title and optional back and home icons whose
 * clicks go to pluggable callbacks. The attribute constructor inflates the layout and reads a
 * "title" resource from XML. onFinishInflate then calls init, which picks icons by theme mode,
 * attaches click handlers and pushes the stored title into the panel. The back button goes to a
 * backListener if one is set and otherwise finishes the activity set with setActivity. The home
 * button does nothing unless a homeListener is set.
 */
package com.zensara.view.customview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensara.ercet.R;
import com.zensara.theme.Theme;

public class HeaderBar extends LinearLayout {
    private String      mTitle;
    private View        mRootView;
    private TextView    mTitlePanel;
    private ImageView   mBackButton;
    private ImageView   mHomeButton;
    private Activity    mActivity;
    /**
     * When set, it takes full charge of the back button, and mActivity is then never finished.
     */
    private backListener  mBackListener;
    private homeListener  mHomeListener;

    public HeaderBar(Context context) {
        super(context);
    }
    public HeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attaching to this lets findViewById below find the inflated children; the one-argument
        // constructor skips inflation, so there the title panel stays null and setTitle only
        // stores the text.
        mRootView = LayoutInflater.from(context).inflate(R.layout.header_back_title, this, true);
        mTitlePanel = (TextView)findViewById(R.id.header_title);
        mTitlePanel.setPadding(10, 3, 10, 3);

        // The null namespace reads an unqualified title attribute; only a resource reference gives
        // an id above 0, so a literal string leaves mTitle null.
        int resouceId = attrs.getAttributeResourceValue(null, "title", 0);
        if (resouceId > 0)
            mTitle = context.getResources().getString(resouceId);

        // Theme styling is skipped in the layout editor preview.
        if (!isInEditMode()) {
            Theme.stylizeView(mRootView);
        }
    }
    /**
     * Called from onFinishInflate, after the constructor has set mTitle, so setTitle(mTitle) at
     * the end shows the XML title.
     */
    private void init() {
        int mode = Theme.instance().getCurThemeMode();

        mBackButton = (ImageView) findViewById(R.id.backbtn);
        if (mBackButton != null) {
            // Theme mode 0 selects the night icons, and any other value selects the day icons.
            mBackButton.setImageResource(mode == 0 ? R.drawable.titlebar_back_night : R.drawable.titlebar_back_day);
            mBackButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if(v == mBackButton) {
                        if (mBackListener != null) {
                            // When canGoBack returns false, the click is ignored and the activity
                            // is left open.
                            if (mBackListener.canGoBack())
                                mBackListener.goBack();
                        }
                        else
                        if (mActivity != null) {
                            mActivity.setResult(Activity.RESULT_OK);
                            mActivity.finish();
                        }
                    }
                }
            });
        }

        mHomeButton = (ImageView) findViewById(R.id.homebtn);
        if (mHomeButton != null) {
            mHomeButton.setImageResource(mode == 0 ? R.drawable.titlebar_home_night : R.drawable.titlebar_home_day);
            mHomeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v == mHomeButton) {
                        // With no home listener, or when canGoHome returns false, the click does
                        // nothing.
                        if (mHomeListener != null && mHomeListener.canGoHome()) {
                            mHomeListener.goHome();
                        }
                    }
                }
            });
        }

        setTitle(mTitle);
    }

    public void setTitle(String title) {
        mTitle = title;
        if (mTitlePanel != null) {
            mTitlePanel.setText(title);
        }
    }
    public String getTitle() {
        return mTitle;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setOnBackListener(backListener listener) {
        mBackListener = listener;
    }

    public void setOnHomeListener(homeListener listener) {
        mHomeListener = listener;
    }

    public void hideBackBtn() {
        // INVISIBLE keeps the button's space in the layout, so the title does not shift.
        mBackButton.setVisibility(INVISIBLE);
    }

    public void hideHomeBtn() {
        mHomeButton.setVisibility(INVISIBLE);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.init();
    }
    public interface backListener {
        public boolean canGoBack();
        public void goBack();
    }
    public interface homeListener {
        public boolean canGoHome();
        public void goHome();
    }
}
