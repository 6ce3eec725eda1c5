/*
 * Shows a book's text in one of two modes chosen from the arguments. One is a paged reader view
 * with word lookup, marking, bookmarks, a toolbar and a page seek bar; the other is a plain web
 * view of generated HTML. onCreateView reads the arguments through initArgs, then either builds
 * the reader (initReaderView loads fonts, dictionary and theme, then opens the book file or
 * generated HTML) and the bars that depend on it, or loads the web view. Reader touch and click
 * callbacks share mSkipClick and mLastTouchTs to decide whether a tap toggles the toolbar, and
 * text-selection callbacks drive the floating mark widget. The fragment registers as a download
 * observer when a download starts and unregisters in onDestroy, where it also closes the book.
 */
package com.zensara.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TimingLogger;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zensara.controller.learn.MarkController;
import com.zensara.database.books.Book;
import com.zensara.database.krecord.Krecord;
import com.zensara.database.krecord.SubKrecord;
import com.zensara.easyread.core.box.BoxRect;
import com.zensara.easyread.core.frame.SelectedTextInfo;
import com.zensara.easyread.reader.bookManager.BookDownloadManager;
import com.zensara.easyread.reader.bookManager.BookInfo;
import com.zensara.easyread.reader.bookManager.BookManager;
import com.zensara.easyread.reader.bookManager.Downloader;
import com.zensara.easyread.reader.view.ReaderViewListener;
import com.zensara.easyread.util.fileutil.FileUtil;
import com.zensara.easyreadui.AndroidFontUtil;
import com.zensara.easyreadui.EreadGotoFragment;
import com.zensara.easyreadui.EreadPrefThemeWidget;
import com.zensara.easyreadui.EreadPrefTransWidget;
import com.zensara.easyreadui.MyDictForReader;
import com.zensara.easyreadui.MyMarkModel;
import com.zensara.easyreadui.MyReaderTheme;
import com.zensara.easyreadui.MyReaderView;
import com.zensara.ercet.ErFragmentActivity;
import com.zensara.ercet.MarkWidget;
import com.zensara.ercet.R;
import com.zensara.model.books.BookModel;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.model.krecord.NoteKrecordModel;
import com.zensara.pref.Pref;
import com.zensara.theme.Theme;
import com.zensara.util.device.DeviceInfo;
import com.zensara.util.device.ErUtil;
import com.zensara.util.device.UnitConverter;
import com.zensara.util.view.ViewUtil;
import com.zensara.view.customview.ErAlertDialog;
import com.zensara.view.customview.ImageTextWidget;
import com.zensara.view.customview.NonLeakingWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so that BookDownloadManager notifications arrive in update; the handler-leak
 * lint check is suppressed for the whole class.
 */
@SuppressLint("HandlerLeak")
public class BookTextFragment extends ErFragment implements Observer {
    /**
     * Looked up by the "bkid" argument in initArgs; stays null when no id is given, and both HTML
     * generators then return an empty string.
     */
    private Book mBook;
    /**
     * Taken from the "text" argument, or fetched through BookModel when only a book id was given;
     * stays null when neither source provides it.
     */
    private String mBookText;
    private NonLeakingWebView mWebView;
    private LinearLayout mToolbar;
    private LinearLayout mSeekbar;
    private SeekBar mSeekWidget;
    private TextView mSeekText;
    /**
     * Selects reader mode (true) or web-view mode (false); when the "easyread" argument is absent
     * the current "easyread" feature flag is the default.
     */
    private Boolean mEasyRead;
    /**
     * Child fragment created in initReaderView; stays null in web-view mode, which the null checks
     * in onDestroy and adjustBookmark allow for.
     */
    private MyReaderView mReaderView;
    /**
     * Metadata for mBookPath, read once in initReaderView to derive mLanguage.
     */
    private BookInfo mBookInfo;
    /**
     * Holds word-to-krank marks that the reader view uses when rendering; translateText fills it
     * per page and markText updates it from the mark widget.
     */
    private MyMarkModel mMarkModel;
    private MarkWidget mMarkWidget;
    /**
     * Three-letter ISO 639-2 code of the book language; null or empty means unknown, which keeps
     * translation on in beforePageRender.
     */
    private String mLanguage;
    /**
     * Path of the opened book file, or the empty string when generated HTML was opened instead.
     */
    private String mBookPath = "";

    /**
     * Each preference widget and its popup are created together on first use and then reused for
     * every later display.
     */
    private EreadPrefTransWidget mPrefTransWidget;
    private PopupWindow mPrefTransPopup;   
    private EreadPrefThemeWidget mPrefThemeWidget;
    private PopupWindow mPrefThemePopup;
    
    /**
     * Selection for which the mark widget was last shown; compared in onTextSelected to treat a
     * repeated selection at the same position as a dismissal, and cleared by cancelMark.
     */
    private SelectedTextInfo mSelectedTextInfo;
    
    /**
     * Set when a touch only dismissed the toolbar or the mark widget, so the click that follows
     * does not reopen the toolbar; cleared when a touch comes more than 300 ms after the previous
     * one.
     */
    private boolean mSkipClick;
    /**
     * Event time in milliseconds of the most recent touch, as reported by
     * MotionEvent.getEventTime.
     */
    private long mLastTouchTs = 0;
    
    @Override    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.book_text_fragment,
                container, false);
        // initArgs must run first, since initUI and the branch below both read mEasyRead.
        initArgs();
        initUI();
        if(mEasyRead) {
            // The reader view must exist before the toolbar and seek bar are set up, because those
            // read its theme colours.
            initReaderView();
            initMarkBar();
            initToolbar();
            initBookmark();
            initSeekBar();
        } else {
            initUI();
            // Web-view mode renders the book text as HTML built from the app theme.
            initWebView();
        }
        return mRootView;
    }
    
    @Override
    protected void initTheme() {
        // Toolbar icons are recoloured after the base theme is applied; updateUIToolbar does
        // nothing until the reader view and toolbar exist.
        super.initTheme();
        updateUIToolbar();
    }

    @Override
    public void onDestroy() {
        // Unregisters from the download manager so that notifications stop reaching this fragment
        // once it is destroyed.
        BookDownloadManager.instance().deleteObserver(this);
        if(mWebView != null) {
            // The reference is cleared after destroyMe so that the destroyed view is not used
            // again.
            mWebView.destroyMe();
            mWebView = null;
        }
        if(mReaderView != null) {
            mReaderView.closeBook();
        }
        
        // The dictionary singleton is only set up in reader mode, so its cache is cleared only
        // then.
        if(mEasyRead) {
            MyDictForReader.instance().clearCache();
        }
        super.onDestroy();
    }

    @Override
    public void initArgs() {
        // Fragment arguments take precedence; the hosting activity's intent extras are used only
        // when the fragment was created without arguments.
        Bundle args = getArguments();
        if(args  == null) {
            args = getActivity().getIntent().getExtras();
        }
        if(args != null) {
            String bkid = args.getString("bkid");
            if(bkid != null && bkid.length()>0) {
                mBook = BookModel.instance().getBook(bkid);
            }
            mBookText = args.getString("text");
            // The fallback fetch runs only when the book was found, so a missing book and a
            // missing "text" argument leave mBookText null.
            if(mBookText == null && mBook != null) {
                mBookText = BookModel.instance().bookText(bkid);
            }
            // An explicit "easyread" argument overrides the preference feature flag.
            mEasyRead = args.getBoolean("easyread", 
                    Pref.instance().hasFeature("easyread").booleanValue());
        }
    }

    private void initUI() {
        // The toolbar, seek bar and delete-bookmark views are shown only in reader mode; each
        // lookup is null-checked so a layout without one of these ids is tolerated.
        View v = mRootView.findViewById(R.id.vgToolbar);
        if(v != null) {
            v.setVisibility(mEasyRead ? View.VISIBLE : View.GONE);
        }
        v = mRootView.findViewById(R.id.vgSeekbar);
        if(v != null) {
            v.setVisibility(mEasyRead ? View.VISIBLE : View.GONE);
        }
        v = mRootView.findViewById(R.id.vCmdDelBookmark);
        if(v != null) {
            v.setVisibility(mEasyRead ? View.VISIBLE : View.GONE);
        }
    }
    
    private void initFont() {
        // The font directory must be registered before the reader view lays out any text.
        AndroidFontUtil.setFontPath(Pref.instance().getCommonFontsDir());
    }
    
    private void initDict() {
        // dictPath creates the dictionary folder if it does not exist yet.
        String dictPath = dictPath();
        MyDictForReader.createDictForReader(dictPath);
        // A dictionary that fails to open is only logged; setup continues.
        if(!MyDictForReader.instance().dictOpened()) {
                Log.e(getClass().getSimpleName(), "no dict loaded!");
        }
        MyDictForReader.instance().setBook(mBook);
        
        // initDict is called from initReaderView after mReaderView is assigned, so the reader
        // receives the dictionary here.
        if(mReaderView != null) {
            mReaderView.setDictForReader(MyDictForReader.instance());
        }
    }

    private void initActions() {
        Button downloadBtn = (Button)mRootView.findViewById(R.id.download);
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar is hidden before the download starts.
                showToolbar(false);
                download();
            }
        });
    }
    
    private void initEreadTheme() {
        // The saved brightness, or -1 when none is stored, is applied to the activity window
        // before the reader theme is set up.
        int lastBrightness = Pref.instance().getIntOfCurUser("pref_eread_brightness", -1);
        ErUtil.setBrightness(getActivity(), lastBrightness);
        
        // initTheme must run before getTheme, because the theme object read below is the one it
        // sets up.
        mReaderView.initTheme(getActivity());
        MyReaderTheme readerTheme = mReaderView.getTheme();
        
        mReaderView.setFontFamily(Pref.instance().getStringOfCurUser("pref_eread_text_family", ""));
        // The default is the theme's own current index, so a user with no saved size keeps the
        // theme's size.
        readerTheme.setCurFontSizeIndex(Pref.instance().getIntOfCurUser("pref_eread_text_size", readerTheme.curFontSizeIndex()));
        readerTheme.setSpacingIndex(Pref.instance().getIntOfCurUser("pref_eread_content_spacing", 1));
        
        mReaderView.setTransPos(Pref.instance().getIntOfCurUser("pref_eread_trans_pos", -1));
        mReaderView.setShowExplanation(Pref.instance().getBooleanOfCurUser("pref_eread_trans_visible", true));
        readerTheme.setTransSizeIndex(Pref.instance().getIntOfCurUser("pref_eread_trans_text_size_index", -1));
        readerTheme.setTransColorIndex(Pref.instance().getIntOfCurUser("pref_eread_trans_text_color_index", -1));
        // The named theme, "auto" by default, is applied last, after all size, spacing and
        // translation indexes are set.
        readerTheme.applyTheme(Pref.instance().getStringOfCurUser("pref_eread_theme", "auto"));
    }
    
    private void initMarkBar() {
        // The widget starts INVISIBLE rather than GONE, so it is still laid out and its width and
        // height are known when relayoutMarkWidget positions it.
        mMarkWidget = (MarkWidget) mRootView
                .findViewById(R.id.mark_widget);
        if (mMarkWidget != null) {
            mMarkWidget.setVisibility(View.INVISIBLE);
            mMarkWidget.resetLayout(MarkWidget.NOTEMENU_LAYOUT_ITEM, false);
            Theme.stylizeView(mMarkWidget);
            mMarkWidget.setMarkListener(new MarkWidget.MarkListener() {

                @Override
                public void onButtonClicked(int id) {
                    showToolbar(false);
                    mMarkWidget.setVisibility(View.GONE);
                    // 255 means no krank was chosen
                    int krank = 255;
                    Krecord kr = null;
                    SelectedTextInfo info = mReaderView.selectedTextInfo();
                    ArrayList<String> words = new ArrayList<String>();
                    if(info != null) {
                        String word = info.word().toLowerCase();
                        words.add(word);
                        kr = MyDictForReader.instance().getKrecord(word);
                        if(kr == null) {
                            String word1 = SubKrecord.findPrototype(word);
                            if(!word1.equals(word)) {
                                kr = MyDictForReader.instance().getKrecord(word1);
                                if(kr!=null) {
                                    words.add(kr.question);
                                }
                            }
                        } else if(!kr.question.equals(word)) {
                            words.add(kr.question);
                        }
                    }
                    // Only the rank buttons assign krank; the note buttons leave it at 255, so the
                    // MarkController call below is skipped for them.
                    switch (id) {
                    case R.id.note_btn_ignore:
                        krank = -1;
                        markText(words, krank);
                        break;
                    case R.id.note_btn_remember:
                        krank = -200;
                        markText(words, krank);
                        break;
                    case R.id.note_btn_addnote:
                        if(kr != null) {
                            int r = NoteKrecordModel.instance().addNote(kr);
                            // An addNote result of -1 shows an information alert instead of adding
                            // the note.
                            if (r == -1) {      
                                String message = getResources().getString(R.string.remove_error_tip_1); 
                                ViewUtil.showAlert(message, getActivity(), null, ErAlertDialog.Icon.Information);
                            }
                        }
                        break;
                    case R.id.note_btn_removenote:
                        if(kr != null) {
                            NoteKrecordModel.instance().removeNote(kr.krid);
                        }
                        break;
                    case R.id.note_btn_finishing:
                        krank = 3;
                        markText(words, krank);
                        break;
                    case R.id.note_btn_finished:
                        krank = 4;
                        markText(words, krank);
                        break;
                    case R.id.note_btn_learning:
                        krank = 1;
                        markText(words, krank);
                        break;
                    case R.id.note_btn_learned:
                        krank = 5;
                        markText(words, krank);
                        break;
                    }
                    // The local mark model was already updated by markText; the dictionary
                    // record's rank is changed through MarkController only when a record exists
                    // and a rank button was pressed.
                    if(kr != null 
                            && krank != 255) {
                        MarkController.instance().mark(kr, krank, true);
                    }
                }

                @Override
                public void onMenuButtonClicked(View clickedView, Handler handler, Krecord krecord) {
                }

                @Override
                public void onCloseClicked() {
                    mMarkWidget.setVisibility(View.GONE);
                }
            });
        }
    }

    private void initBookmark() {
        // Starts hidden; adjustBookmark shows it only on pages that carry a bookmark.
        View vCmdDelBookmark = mRootView.findViewById(R.id.vCmdDelBookmark);
        if(vCmdDelBookmark != null) {
            vCmdDelBookmark.setVisibility(View.GONE);
            vCmdDelBookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the bookmark on the current page, which then hides this view again.
                    doBookMark();
                }
            });
        }
    }
    private void initToolbar() {
        // The toolbar starts hidden and takes the reader theme's background colour; onThemeChanged
        // keeps that colour in step afterwards.
        mToolbar = (LinearLayout)mRootView.findViewById(R.id.vgToolbar);
        if(mToolbar != null) {
            mToolbar.setVisibility(View.GONE);
            mToolbar.setBackgroundColor(mReaderView.getTheme().getBackgroundColor());
            
            View vCmdLib = mToolbar.findViewById(R.id.vCmdLib);
            if(vCmdLib != null) {
                // The library, bookmark and contents commands need a real book file, so they are
                // hidden when generated HTML was opened.
                vCmdLib.setVisibility(getBookPath() == null ? View.GONE : View.VISIBLE);
                vCmdLib.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finishing the activity returns to whatever screen launched the reader.
                        getActivity().finish();
                    }});
            }
            
            View vCmdBookmark = mToolbar.findViewById(R.id.vCmdBookmark);
            if(vCmdBookmark != null) {
                vCmdBookmark.setVisibility(getBookPath() == null ? View.GONE : View.VISIBLE);
                vCmdBookmark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doBookMark();
                    }});
            }

            View vPrefTrans = mToolbar.findViewById(R.id.vPrefTrans);
            if(vPrefTrans != null) {
                vPrefTrans.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPrefTransWidget(v);
                    }});
            }

            View vPrefTheme = mToolbar.findViewById(R.id.vPrefTheme);
            vPrefTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPrefThemeWidget(v);
                }});

            View vCmdContent = mToolbar.findViewById(R.id.vCmdContent);
            if(vCmdContent != null) {
                vCmdContent.setVisibility(getBookPath() != null ? View.VISIBLE : View.GONE);
                vCmdContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toolbar is hidden before the contents screen opens, so it is not
                        // left visible on return.
                        showToolbar(false);
                        showBookMark();
                    }});
            }
       }
       // Runs even when the toolbar is missing; updateUIToolbar then does nothing.
       updateUIToolbar();
    }
    
    private void updateUIToolbar() {
        // Both are required; initTheme can call this before either has been created.
        if(mReaderView != null 
                && mToolbar != null) {
            boolean isNight = mReaderView.getTheme().isNight();
            int count = mToolbar.getChildCount();
            // Only ImageTextWidget children are switched between the dark and light styles,
            // following the reader theme's night flag; other children keep their look.
            for(int i=0; i<count; i++) {
                View v = mToolbar.getChildAt(i);
                if(v instanceof ImageTextWidget) {
                    if(isNight) {
                        ((ImageTextWidget)v).setTheme(ImageTextWidget.THEME_DARK);
                    } else {
                        ((ImageTextWidget)v).setTheme(ImageTextWidget.THEME_LIGHT);
                    }
                    ((ImageTextWidget)v).updateUI();
                }
            }
        }
    }

    private void initSeekBar() {
        // The seek bar stays hidden until showToolbar(true), where seek sets its range and
        // position.
        mSeekbar = (LinearLayout)mRootView.findViewById(R.id.vgSeekbar);
        mSeekbar.setBackgroundColor(mReaderView.getTheme().getBackgroundColor());
        mSeekbar.setVisibility(View.GONE);
        
        mSeekWidget = (SeekBar)mRootView.findViewById(R.id.seekbar);
        mSeekWidget.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Keeps the last fromUser flag so that onStopTrackingTouch can tell whether the drag
            // that just ended came from the user.
            private boolean m_fromUser;
            
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                m_fromUser = fromUser;
                if (m_fromUser) {
                    // While dragging, only the page label changes; the reader moves to the page
                    // when the drag ends.
                    onProgress(progress);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d(getClass().getSimpleName(), "onStartTrackingTouch");
            }
                
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (m_fromUser) {
                    onSeek(seekBar.getProgress());
                }
            }
        });
        
        mSeekText = (TextView)mRootView.findViewById(R.id.seekText);
        // The page label uses the reader theme's text colour; onThemeChanged updates it later.
        mSeekText.setTextColor(mReaderView.getTheme().getTextColor());
    }

    private void initWebView() {
        // Web-view mode takes its background colour from the app theme, not from the reader theme.
        Theme.Data theme = Theme.instance().getData();
        int bgColor = theme.contentBgColor;
        mWebView = (NonLeakingWebView)mRootView.findViewById(R.id.booktext_container);
        if(mWebView != null) {
            if(mEasyRead) {
                mWebView.setVisibility(View.GONE);
            } else {
                mWebView.setVisibility(View.VISIBLE);
                mWebView.setBackgroundColor(bgColor);
                mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);  
                String bookHtml = genBookHtml();
                // The generated HTML is loaded with about:blank as its base URL and UTF-8
                // encoding.
                mWebView.loadDataWithBaseURL("about:blank", bookHtml, "text/html","utf-8", null); 
            }
        }
    }

    private void initPrefThemeWidget() {
        // Built once; later calls only return the widget to its main preference page.
        if(mPrefThemeWidget == null) {
            mPrefThemeWidget = new EreadPrefThemeWidget(getActivity());
            mPrefThemeWidget.setReaderView(mReaderView);
            mPrefThemeWidget.setPagingOptVisible(false);
            // Pager options are shown only for a real book file, and the multi-column options only
            // in landscape.
            mPrefThemeWidget.setPagerGroupOptVisible(getBookPath() != null);
            mPrefThemeWidget.setMultiColsGroupOptVisible(DeviceInfo.isLand());
            // The popup is focusable, so it receives touches and key events while it is shown.
            mPrefThemePopup = new PopupWindow(mPrefThemeWidget, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);    
        } 
        mPrefThemeWidget.showMainPrefs();
    }

    private void showPrefThemeWidget(View anchor) {
        initPrefThemeWidget();
        Theme.stylizeView(mPrefThemeWidget);
        // A background drawable is set before display, which PopupWindow needs on older platform
        // versions for an outside touch to dismiss it.
        mPrefThemePopup.setBackgroundDrawable(new BitmapDrawable()); 
        mPrefThemePopup.update();
        mPrefThemePopup.showAsDropDown(anchor);
    }

    private void initPrefTransWidget() {
        if(mPrefTransWidget == null) {
            mPrefTransWidget = new EreadPrefTransWidget(getActivity());
            mPrefTransWidget.setReaderView(mReaderView);
            mPrefTransPopup = new PopupWindow(mPrefTransWidget, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);    
        } 
    }

    private void showPrefTransWidget(View anchor) {
        initPrefTransWidget();
        Theme.stylizeView(mPrefTransWidget);
        mPrefTransPopup.setBackgroundDrawable(new BitmapDrawable()); 
        mPrefTransPopup.update();
        mPrefTransPopup.showAsDropDown(anchor);
    }

    /**
     * Compares two selections by screen position only: two null values match, one null does not,
     * and otherwise the selections match when x and y are equal, whatever words they hold.
     */
    private boolean isSameTextInfo(SelectedTextInfo info1, SelectedTextInfo info2) {
        boolean rtv;
        if (info1 == null && info1 == info2) {
            rtv = true;
        } else if (info1 == null || info2 == null) {
            rtv = false;
        } else if (info1.positionX() == info2.positionX() && info1.positionY() == info2.positionY()) {
            rtv = true;
        } else {
            rtv = false;
        }
        
        return rtv;
    }
    
    /**
     * Centres the mark widget horizontally over the selection and clamps it inside the view.
     * Example with 8 px padding, a 200 px widget in a 1080 px view and x = 1000: left = 1000 - 100
     * - 8 = 892, and 892 + 200 + 8 exceeds 1080, so left becomes 1080 - 200 - 8 = 872.
     */
    private void relayoutMarkWidget(SelectedTextInfo info) {
        int marginX = getActivity().getResources().getDimensionPixelSize((R.dimen.padding));
        int marginY = getActivity().getResources().getDimensionPixelSize((R.dimen.padding));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mMarkWidget.getLayoutParams();
        
        int marginLeft = info.positionX() - mMarkWidget.getWidth() / 2 - marginX;
        if (marginLeft + mMarkWidget.getWidth() + marginX > mReaderView.getView().getWidth()) {
            marginLeft = mReaderView.getView().getWidth() - mMarkWidget.getWidth() - marginX;
        }
        if (marginLeft < marginX) {
            marginLeft = marginX;
        }
        
        
        // The widget goes above the selected line; if that would reach above the top edge, it goes
        // below instead. With y = 50 and a height of 150, 50 - 150 - 8 is negative, so with a 40
        // px line the top becomes 50 + 40 + 8 = 98.
        int marginTop = info.positionY() - mMarkWidget.getHeight() - marginY;
        if (marginTop < 0) {
            marginTop = info.positionY() + info.lineHeight() + marginY;
        }

        // The right and bottom margins are set to the same padding as the horizontal and vertical
        // spacing.
        params.setMargins(marginLeft, marginTop, marginX, marginY);
        mMarkWidget.setLayoutParams(params);
    }

    private void initReaderView() {
        // The reader fragment is created only when the layout has its container; it is added to
        // that container at the end of this method.
        View vEr = mRootView.findViewById(R.id.easyread);
        if(vEr != null) {
            vEr.setVisibility(View.VISIBLE);
            mReaderView = (MyReaderView)Fragment.instantiate(getActivity(), MyReaderView.class.getName());
        }
        if(mReaderView != null) {
            mMarkModel = new MyMarkModel();
            mReaderView.setMarkModel(mMarkModel);
            // A single tap selects a word instead of turning the page, and links are not followed.
            mReaderView.setSelectWordBySingleTap(true);
            mReaderView.setTurnPageBySingleTap(false);
            mReaderView.setFollowLink(false);
            mReaderView.setOnTouchListener(new MyReaderView.OnTouchListener() {
                // Runs for every touch before click handling. Touches closer together than 300 ms
                // keep any pending mSkipClick; for example, touches at 1000 and 1250 ms leave it
                // unchanged, while 1000 and 1400 ms clear it.
                @Override
                public void onTouch(View v, MotionEvent event) {
                    if(event.getEventTime() - mLastTouchTs > 300) {
                        mSkipClick = false;
                    }
                    mLastTouchTs = event.getEventTime();

                    MyReaderTheme theme = mReaderView.getTheme();
                    if(theme != null) {
                        int[] margin = theme.getMargin();
                        // A touch below the top band, whose height is margin[1], hides a visible
                        // toolbar and marks the following click to be skipped, so it does not
                        // reopen the toolbar.
                        if(event.getY() > margin[1] 
                                && mToolbar.getVisibility() == View.VISIBLE) {
                            showToolbar(false);
                            mSkipClick = true;
                        }
                    }
                    // A touch outside the visible mark widget closes it and likewise suppresses
                    // the following click.
                    if(mMarkWidget.getVisibility() == View.VISIBLE) {
                        float x = event.getX();
                        float y = event.getY();
                        if(x <  mMarkWidget.getLeft()
                            || x>mMarkWidget.getRight()
                            || y<mMarkWidget.getTop()
                            || y>mMarkWidget.getBottom()) {
                            mMarkWidget.setVisibility(View.GONE);
                            mSkipClick = true;
                        }
                    } 
                }});
            mReaderView.setReaderViewListener(new ReaderViewListener() {
                @Override
                public boolean onLinkClicked(String link) {
                    android.util.Log.v(getClass().getSimpleName(), "link =" + link);
                    return true;
                }

                @Override
                public boolean filterClick(float x, float y) {
                    boolean rtv = false;
                    if(mReaderView != null) {
                        MyReaderTheme theme = mReaderView.getTheme();
                        if(theme != null) {
                            int[] margin = theme.getMargin();
                            if(y<margin[1]) {
                                if(mToolbar.getVisibility() != View.VISIBLE) {
                                    showToolbar(true);
                                }
                                rtv = true;
                            }
                            if(!rtv && mMarkWidget.getVisibility() == View.VISIBLE) {
                                if(x >= mMarkWidget.getLeft()
                                        && x <= mMarkWidget.getRight()
                                        && y >= mMarkWidget.getTop()
                                        && y <= mMarkWidget.getBottom()) {
                                    rtv = true;
                                }
                            }
                        }
                    }
                    return rtv;
                }
                
                @Override
                public boolean onClick(float x, float y) { 
                    if(!mSkipClick 
                            && mToolbar.getVisibility() != View.VISIBLE) {
                        showToolbar(true);
                    }
                    return true;
                }

                @Override
                public boolean filterLongClick(float x, float y) {
                    return true;
                }
                
                @Override
                public boolean onLongClick(float x, float y) {
                    return true;
                }

                // For a new selection longer than one character, looks the word up, falls back to
                // its prototype, and otherwise builds a placeholder record holding the word and a
                // fixed answer text. The widget is then refilled, positioned and shown, and the
                // toolbar is hidden. No selection, a one-character word, or a repeat at the same
                // position cancels the selection instead, so selecting the same spot twice
                // dismisses the widget.
                public void onTextSelected() {  
                    SelectedTextInfo info = mReaderView.selectedTextInfo();
                    if(info != null 
                            && !isSameTextInfo(info, mSelectedTextInfo)) {
                        mSelectedTextInfo = info;
                        String word = info.word();
                        if(word.length()>1) {   
                            Krecord kr = MyDictForReader.instance().getKrecord(word);
                            if(kr == null) {
                                String word1 = SubKrecord.findPrototype(word);
                                if(!word1.endsWith(word)) {
                                    kr = MyDictForReader.instance().getKrecord(word1);
                                }
                            }
                            if(kr == null) {
                                kr = new Krecord();
                                kr.question = word;
                                kr.answer = "字典中没有这个词。";    
                            }      
                            mMarkWidget.setKrecord(kr);
                            // The note button shows whether the record is already noted, so the
                            // widget offers adding or removing a note accordingly.
                            mMarkWidget.resetLayout(MarkWidget.NOTEMENU_LAYOUT_ITEM, NoteKrecordModel.instance().isNoted(kr.krid));
                            relayoutMarkWidget(info);
                            mMarkWidget.setVisibility(View.VISIBLE);
                            showToolbar(false);
                        } else {
                            cancelMark();
                        }
                    } else {
                        cancelMark();
                    }
                }

                @Override
                public void onIndexBuildBegin(int total) {
                }

                @Override
                public void onIndexBuildProgress(int progress) {
                }

                @Override
                public void onIndexBuildEnd() {
                }

                @Override
                public void onIndexBuildCanceled() {
                }

                @Override
                public void beforePageRender(String[] words) {
                    boolean transIt = true;
                    if(mLanguage != null && mLanguage.length()>0) {
                        if(!mLanguage.equalsIgnoreCase("eng")
                                && !mLanguage.equalsIgnoreCase("und")) {
                            transIt = false;
                        }
                    }
                    if(transIt) {
                        translateText(words);
                    }
                }

                @Override
                public void onPageChanged() {
                    // Keeps the bookmark icon and the delete-bookmark view in step with the newly
                    // shown page.
                    adjustBookmark();
                }
            });

            // Setup order: fonts before rendering, then the dictionary (which needs mReaderView),
            // then the saved theme, then the download button.
            initFont();
            initDict();
            initEreadTheme();
            initActions();

            // The listener uses mToolbar, mSeekbar and mSeekText, which onCreateView assigns in
            // its init calls after this method returns.
            mReaderView.getTheme().setOnThemeChangedListener(new MyReaderTheme.OnThemeChangedListener() {
                @Override
                public void onThemeChanged() {
                    MyReaderTheme readerTheme = mReaderView.getTheme();
                    if(readerTheme != null) {
                        mToolbar.setBackgroundColor(readerTheme.getBackgroundColor());
                        mSeekbar.setBackgroundColor(readerTheme.getBackgroundColor());
                        mSeekText.setTextColor(readerTheme.getTextColor());
                    }
                    updateUIToolbar();
                }});

            
            mReaderView.setShowMultiPage(true);
            // Two-page mode is offered only in landscape, where it defaults to on.
            if(DeviceInfo.isLand()) {
                mReaderView.setDoublePageMode(Pref.instance().getBooleanOfCurUser(
                        "pref_eread_two_cols", true));
            } else {
                mReaderView.setDoublePageMode(false);
            }
            final String bookPath = getBookPath();
            // A real book file uses the saved vertical-flipping preference; generated HTML always
            // pages vertically and leaves mBookPath empty.
            if (bookPath != null) {
                mReaderView.setUseVerticalPager(Pref.instance().getBooleanOfCurUser(
                        "pref_eread_vertical_flipping", false));
                mBookPath = bookPath;
                mReaderView.openBook(mBookPath);
            } else {
                mReaderView.setUseVerticalPager(true);
                String bookHtml = genBookHtmlForEread();
                mReaderView.openHtml(bookHtml);
                mBookPath = "";
            }
            // BookManager is created only if it does not exist yet, then asked for the info of the
            // current path, which may be empty.
            if(BookManager.instance() == null) {
                BookManager.createInstance(getActivity());
            }
            mBookInfo = BookManager.instance().bookInfo(mBookPath);
            
            if(mBookInfo != null) {
                // getISO3Language turns a two-letter code such as "en" into "eng"; when it throws
                // MissingResourceException, mLanguage stays null and translation stays enabled.
                Locale locale = new Locale(mBookInfo.language);
                try {
                    mLanguage = locale.getISO3Language();
                } catch (MissingResourceException e) {    
                }
            }
            MyDictForReader.instance().setLanguage(mLanguage);
            
            // The reader fragment replaces the contents of the easyread container; commit
            // schedules the transaction rather than running it at once.
            getChildFragmentManager().beginTransaction()
                                    .replace(R.id.easyread, mReaderView)
                                    .commit();
        }
    }
    
    /**
     * Reads only the fragment arguments, not intent extras as initArgs does; returns null when
     * "bookPath" is absent, which hides the commands that need a book file.
     */
    private String getBookPath() {
        String rtv = null;
        Bundle args = getArguments();
        if(args != null && args.containsKey("bookPath")) {
            rtv = args.getString("bookPath");
        }
        return rtv;
    }
    
    /**
     * For each word longer than one character: words the dictionary calls simple get rank -1;
     * others are looked up directly or through their prototype. A found record's memory level is
     * turned into a rank for the book's kbiid (1 when there is no book), a record for which isDf
     * is true gets -2, and no record gets -100. The form that was looked up is marked, and the
     * original word too when they differ.
     */
    private void translateText(String[] words) {
        TimingLogger timings = new TimingLogger(getClass().getSimpleName(), "translateText");
        int kbiid;
        if(mBook!=null) {
            kbiid = mBook.kbiid;
        } else {
            kbiid = 1;
        }
        if(words != null) {
            for(int i=0; i<words.length; i++) {
                String word = words[i].toLowerCase();
                if(word.length() > 1) { 
                    if(MyDictForReader.instance().isSimple(word)) {
                        mMarkModel.mark(word, "", -1);
                    } else {
                        Krecord kr = MyDictForReader.instance().getKrecord(word);
                        if(kr == null) {
                            String word1 = SubKrecord.findPrototype(word);
                            if(!word1.equals(word)) {
                                kr = MyDictForReader.instance().getKrecord(word1);
                                // From here on, word holds the prototype form that was looked up,
                                // so that form is marked first and the original word is marked
                                // separately below.
                                word = word1;
                            }
                        }
                        int krank = -100;
                        if(kr != null) {
                            krank = KbaseModel.instance().getKrankFromLevel(kbiid, kr.mem.level);
                            if(kr.isDf()) {
                                krank = -2;
                            }
                        }
                        mMarkModel.mark( word.toLowerCase(), "", krank);
                        if(!word.equalsIgnoreCase(words[i])) {
                            mMarkModel.mark( words[i].toLowerCase(), "", krank);
                        }
                    }
                }
            }
            // TimingLogger only writes its splits when its tag is loggable at VERBOSE level.
            timings.addSplit(String.format("%d words", words.length));
        }
        timings.dumpToLog();
    }
    /**
     * Builds the web-view page: title, author line and the book text in one centred column, or an
     * empty string when there is no book or no text.
     */
    private String genBookHtml() {
        String bookHtml = "";
        Theme.Data theme = Theme.instance().getData();
        // toHexString of an ARGB colour with substring(2) drops the alpha byte; for example
        // 0xFF336699 gives "ff336699" and then "336699".
        String color = Integer.toHexString(theme.contentTextColor).substring(2);
        String color1 = Integer.toHexString(theme.contentTextColor1).substring(2);
        String color2 = Integer.toHexString(theme.contentTextColor1).substring(2);
        String bgColor = Integer.toHexString(theme.contentBgColor).substring(2);
        if(mBook != null && mBookText.length() > 0) {
            // The only format specifier in this template is the %s in the booktext text-align
            // rule, filled below with the chosen alignment.
            String csstemp = "<style type=" + "\"" + "text/css" + "\""
                + ">"
                + "div,body { padding:2px; margin:0;background-color:#" + bgColor + ";}"
                + "#bookname {font-family:HelveticaNeue;font-size:1.25em;color:#" + color + "; text-align:center;padding:2px;}"
                + "#bookauthor {font-family:HelveticaNeue;font-size:1.0em;color:#" + color2 + "; text-align:center;padding:10px 0px 20px 0px;}"
                + "#booktext {font-family:Platino;font-size:1.15em;color:#" + color1 + "; text-align:%s;line-height:1.5em;}"
                + ".border_bottom { border-bottom:solid 1px #cccccc;}"
                + "krecord { padding:0px 0px 6px 0px; display:inline-block;}"
                + "</style>";
            String stralgin = "center";
            // Text is centred only when the character count is at most 16 and the book's knowledge
            // base is a poem; otherwise it is left-aligned.
            if(BookModel.instance().charCount() > 16
                   || !KbaseModel.instance().isPoem(mBook.kbiid)) {                
                   stralgin = "left";
            }
            String css = String.format(csstemp, stralgin);
            bookHtml = String.format("<html><head>%s</head><body><center><div><div id=\"bookname\">%s</div>", 
                    css, mBook.getFullName());
            bookHtml += String.format("<div id=\"bookauthor\">%s %s</div>",
                    getResources().getString(R.string.author), mBook.author);
            // mBookText is inserted without escaping, so any HTML markup it contains is rendered.
            bookHtml += String.format(
                    "<div id=\"wrapper\" margin:0 auto;\"><div id=\"booktext\">%s</div></div></div></center></body></html>", mBookText);
        }
        return bookHtml;
    }
    
    /**
     * Builds the same page for the reader view, without background colours, font families or a
     * booktext rule, so the reader theme controls them; this template has no %s, so String.format
     * returns it as written and ignores the alignment argument.
     */
    private String genBookHtmlForEread() {
        String bookHtml = "";
        Theme.Data theme = Theme.instance().getData();
        String color = Integer.toHexString(theme.contentTextColor).substring(2);
        String color2 = Integer.toHexString(theme.contentTextColor1).substring(2);
        if(mBook != null && mBookText.length() > 0) {
            String csstemp = "<style type=" + "\"" + "text/css" + "\""
                + ">"
                + "div,body { padding:2px; margin:0;}"
                + "#bookname {font-size:1.25em;color:#" + color + "; text-align:center;padding:2px;}"
                + "#bookauthor {font-size:1.0em;color:#" + color2 + "; text-align:center;padding:10px 0px 20px 0px;}"
                + "krecord { padding:0px 0px 6px 0px; display:inline-block;}"
                + "</style>";
            String stralgin = "center";
            if(BookModel.instance().charCount() > 16
                   || !KbaseModel.instance().isPoem(mBook.kbiid)) {                
                   stralgin = "left";
            }
            String css = String.format(csstemp, stralgin);
            bookHtml = String.format("<html><head>%s</head><body><center><div><div id=\"bookname\">%s</div>", 
                    css, mBook.getFullName());
            bookHtml += String.format("<div id=\"bookauthor\">%s %s</div>",
                    getResources().getString(R.string.author), mBook.author);
            bookHtml += String.format(
                    "<div id=\"wrapper\" margin:0 auto;\"><div id=\"booktext\">%s</div></div></div></center></body></html>", mBookText);
        }
        return bookHtml;
    }

   /**
    * Returns the "dicts" folder under the app's files directory; mkdir creates only that last
    * folder, which must already have an existing parent.
    */
   private String dictPath() {
        String path = sdCardDir()+"/dicts";
        File dir = new File(path);
        if(!dir.exists()) {
            dir.mkdir();
        }
        return path;
    }
    
    /**
     * Prefers the app's external files directory; if it is unavailable the resulting exception is
     * caught and the internal files directory is used instead.
     */
    private String sdCardDir() {
        String path = "";
        try {
            path = getActivity().getExternalFilesDir(null).getAbsolutePath();
        } catch(Exception e) {
        }
        if(path.length() == 0) {
            path = getActivity().getFilesDir().getAbsolutePath();
        }
        return path;
    }

    /**
     * Scans every known book for one whose path equals mBookPath and returns the first match, or
     * null when none matches.
     */
    private BookInfo getBookInfo() {
        BookInfo info = null;
        BookManager bookManager = BookManager.createInstance(getActivity());
        int count = bookManager.bookCount();
        for(int i=0; i<count; i++) {
            BookInfo candidate = BookManager.instance().bookInfo(i);
            if(candidate.path.equals(mBookPath)) {
                info = candidate;
                break;
            }
        }
        return info;
    }

    private static final int RequestCode_BookMark = 1;
    /**
     * Opens the contents and bookmark screen in a separate activity, passing the reader id and the
     * book title; the chosen target comes back through onActivityResult with RequestCode_BookMark.
     */
    private void showBookMark() {
        if(!mReaderView.isOpened()) {
            return;
        }
        Bundle args = new Bundle();
        args.putInt("readerId", mReaderView.id());
        
        BookInfo info = getBookInfo();
        String title;
        if(info != null) {
            title = info.title;
        } else {
            // Without matching book info, the file name of the book path serves as the title.
            title = FileUtil.getFileName(mBookPath);
        }
        if(title == null) {
            title = "";
        }
        Intent intent = new Intent(getActivity(), ErFragmentActivity.class);
        intent.putExtra("className", EreadGotoFragment.class.getName());
        intent.putExtra("title", title);
        intent.putExtra("args", args);
        startActivityForResult(intent, RequestCode_BookMark); 
    }

    private void download() {
        // Registers as an observer before starting, so no notification from this download is
        // missed.
        BookDownloadManager.instance().addObserver(this);
        String url = "http://opds-spec.org/2011/06/19/understanding-acquisition-links/";
        BookDownloadManager.instance().downloadHtml(url);
    }
    /**
     * Sets the seek bar to zero-based page indexes with a one-based label; for example, page index
     * 4 of 10 pages gives progress 4 and the label "5/10". Nothing is shown while the book has no
     * pages.
     */
    private void seek() {
        if(!mReaderView.isOpened()) {
            return;
        }
        if(mReaderView.pageCount()>0) {
            mSeekbar.setVisibility(View.VISIBLE);
            mSeekWidget.setMax(mReaderView.pageCount() - 1);
            mSeekWidget.setProgress(mReaderView.pageIndex());
            mSeekText.setText(String.valueOf(mReaderView.pageIndex()+1) + "/" + String.valueOf(mReaderView.pageCount()));
        }
    }

    private void onProgress(int progress) {
        // Shows the page the thumb points at, counting from one.
        mSeekText.setText(String.valueOf(progress+1) + "/" + String.valueOf(mReaderView.pageCount()));
    }
    
    private void onSeek(int progress) {
        int pageIndex = progress;
        // The reader is sent to progress + 1, the same one-based number the label shows; for
        // example, progress 4 goes to page 5.
        mReaderView.toPage(pageIndex + 1);
    }
    
    /**
     * Toggles the bookmark on the current page, then refreshes the bookmark icon and the
     * delete-bookmark view.
     */
    private void doBookMark() {
        if(!mReaderView.isOpened()) {
            return;
        }
        if(mReaderView.currentPageMarked(-1)) {
            mReaderView.removeCurrentBookMark(-1);
        } else {
            mReaderView.createBookMark(-1);
        }
        adjustBookmark();
    }
    
    /**
     * Records the rank for one word form, lets the reader redraw the marked selection, and hides
     * the mark widget.
     */
    private void markText(String word, int krank) {
        mMarkModel.mark(word, "", krank);
        mReaderView.onMarkSelectedText();
        mMarkWidget.setVisibility(View.GONE);
    }
    
    private void markText(ArrayList<String> words, int krank) {
        for(String word : words) {
            markText(word, krank);
        }
    }
    
    /**
     * Drops the reader's selection and the remembered selection, so the next selection at any
     * position is treated as new.
     */
    private void cancelMark() {
        mReaderView.cancelSelectText();
        mSelectedTextInfo = null;
        mMarkWidget.setVisibility(View.GONE);
    }
    
    /**
     * Switches the toolbar bookmark icon between its add and delete images, then places the
     * delete-bookmark view to the left of the page number. Example: a 60 px page number, 10 dp =
     * 30 px at 3x density and a right margin of 40 give a right margin of 130 px. That view shows
     * only on marked pages while the toolbar is hidden.
     */
    private void adjustBookmark() {
        if(mReaderView == null 
                || !mReaderView.isOpened()) {
            return;
        }
        ImageTextWidget vCmdBookmark = (ImageTextWidget)mRootView.findViewById(R.id.vCmdBookmark);
        if(vCmdBookmark != null) {
            if(mReaderView.currentPageMarked(-1)) {
                vCmdBookmark.setImageResource(R.drawable.cmd_del_bookmark, R.drawable.cmd_del_bookmark_night);
            } else {
                vCmdBookmark.setImageResource(R.drawable.cmd_bookmark, R.drawable.cmd_bookmark_night);
            }
        }
        ImageTextWidget vCmdDelBookmark = (ImageTextWidget)mRootView.findViewById(R.id.vCmdDelBookmark);
        if(vCmdDelBookmark != null) {
            BoxRect rect = mReaderView.pageNumberRect(-1);
            if(rect!=null) {
                FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)vCmdDelBookmark.getLayoutParams();
                if(param != null) {
                    int spaceH = UnitConverter.dip2px(getActivity(), 10); 
                    MyReaderTheme theme = mReaderView.getTheme();
                    int[] margin = theme.getMargin();
                    param.rightMargin = rect.size.width + spaceH + margin[2];
                    vCmdDelBookmark.setLayoutParams(param);
                }
            }
            
            vCmdDelBookmark.setVisibility(mReaderView.currentPageMarked(-1) ? View.VISIBLE : View.GONE);
            
            if(mToolbar.getVisibility() == View.VISIBLE) {
                vCmdDelBookmark.setVisibility(View.GONE);
            } 
        }
    }
    
    /**
     * Sets the toolbar visibility before calling adjustBookmark, because adjustBookmark hides the
     * delete-bookmark view while the toolbar is visible; the seek bar is refreshed only when
     * shown.
     */
    private void showToolbar(boolean bShow) {
        mToolbar.clearFocus();
        mToolbar.setVisibility(bShow ? View.VISIBLE : View.GONE);
        adjustBookmark();
        mSeekbar.setVisibility(bShow ? View.VISIBLE : View.GONE);
        if(bShow) {
            seek();
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){ 
        super.onActivityResult(requestCode, resultCode, data);
        
        // A result with "dataPageIndex" goes to pageIndex + 1 when pageIndex is non-negative,
        // otherwise to the data page at offset 0; a result with "bookMarkId" jumps to that
        // bookmark; anything else is ignored.
        switch (requestCode) {
            case RequestCode_BookMark: {
                if(data != null) {
                    Bundle extra = data.getExtras();
                    if(extra != null) {
                        if(extra.containsKey("dataPageIndex")) {
                            int dataPageIndex = extra.getInt("dataPageIndex");
                            int pageIndex = extra.getInt("pageIndex");
                            if(pageIndex >= 0) {
                                mReaderView.toPage(pageIndex + 1);
                            } else {
                                mReaderView.toPage(dataPageIndex, 0);
                            }
                        } else if(extra.containsKey("bookMarkId")){
                            long bookMarkId = extra.getLong("bookMarkId");
                            mReaderView.toPageByBookMark(bookMarkId);
                        }
                    }
                }
                break;
            }
            
            default: {
                break;
            }
        }
    }
    
    @Override
    public void update(Observable observable, Object data) {
        final BookDownloadManager bookDownloadManager = (BookDownloadManager)observable;
        if (bookDownloadManager != null) {
            final BookDownloadManager.BookDownloadNotify notifyObject = (BookDownloadManager.BookDownloadNotify)data;
            Downloader.DownloadFileInfo info = bookDownloadManager.downloadInfo(notifyObject.id);
            switch (notifyObject.type) {
            case 0: {
                android.util.Log.v(getClass().getSimpleName(), "download started, url=" + info.url);
                break;
            }
            case 1: {
                android.util.Log.v(getClass().getSimpleName(), "download progress=" + notifyObject.progress + ", url=" + info.url);
                break;
            }
            case 2: {
                android.util.Log.v(getClass().getSimpleName(), "download succeed, url=" + info.url);
                break;
            }
            case 3: {
                android.util.Log.v(getClass().getSimpleName(), "download failed, url=" + info.url);
                break;
            }
            }
        }
    }
}
