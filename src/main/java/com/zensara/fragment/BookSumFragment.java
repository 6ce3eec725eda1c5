/*
 * Shows a summary screen for one book, chosen by the "bkid" fragment argument: its name, author or
 * item count, directions, pack and voice-pack download controls, a favorite toggle, study and
 * slideshow entry points, and an AchievView statistics chart. initArgs must run first because
 * initUI and initStatView dereference mBook, and initUI must precede initStatView because
 * setDownloadStatus may set mNeedDownload, which the chart is given. The fragment observes
 * MemModel, PackModel, ImageTrimmer and ImageFileDownloader from onCreateView until onDestroy.
 * PackModel notifications for this book's pack refresh the download buttons, and MemModel
 * notifications refresh the chart. mMemChangedTs, kept across instance state, stops the chart from
 * reloading when nothing has changed.
 */
package com.zensara.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zensara.controller.downloader.ImageFileDownloader;
import com.zensara.controller.iamgetrimmer.ImageTrimmer;
import com.zensara.controller.learn.MarkController;
import com.zensara.controller.session.SessionController;
import com.zensara.database.books.Book;
import com.zensara.database.books.Pack;
import com.zensara.ercet.ErFragmentActivity;
import com.zensara.ercet.KrecordSlideshowActivity;
import com.zensara.ercet.R;
import com.zensara.model.books.BookModel;
import com.zensara.model.books.PackModel;
import com.zensara.model.krecord.KrecordModel;
import com.zensara.model.mems.MemModel;
import com.zensara.model.mems.MemsChangedNotify;
import com.zensara.model.user.UserModel;
import com.zensara.theme.Theme;
import com.zensara.util.device.ErUtil;
import com.zensara.util.view.ViewUtil;
import com.zensara.view.customview.AchievView;
import com.zensara.view.customview.DarkTipView;
import com.zensara.view.customview.ErAlertDialog;
import com.zensara.view.customview.ImageTextWidget;
import com.zensara.view.customview.KrankInfo;
import com.zensara.view.customview.SlideshowEntryDlg;
import com.zensara.view.customview.StudyEntryDlg;

import java.util.Observable;
import java.util.Observer;

/**
 * Acts as its own click, touch and Observer listener, so every button and every observed model
 * reports back into onClick, onTouch and update.
 */
@SuppressLint("HandlerLeak")
public class BookSumFragment extends ErFragment
           implements View.OnClickListener, Observer, View.OnTouchListener {
    private TextView mIvToolText;
    private LinearLayout mllToolbar;
    private LinearLayout mllListpack;

    private Pack mPack;
    private Book mBook;

    /**
     * Set to true by setDownloadStatus while the pack is not downloaded, passed to the chart in
     * initStatView, and cleared once update sees the download finish.
     */
    private boolean mNeedDownload = false;
    private AchievView mAchievBookView = null;
    /**
     * Starts true and is set to false the first time update sees the pack downloaded, so the
     * reload and initUI rerun happen only once per fragment instance.
     */
    private boolean mDownloadPackFinish = true;
    private DarkTipView mDarkTipView = null;      // 提示收藏视图
    private TextView mTvFavIt = null;           // 收藏按钮
    /**
     * Mirrors the favorite state shown on mTvFavIt; changeButtonFavState is its only writer, and
     * onClick reads it to decide between adding and removing.
     */
    private boolean mbCollect = false;
    /**
     * MemModel change stamp the chart was last reloaded for. At 0, any positive model stamp
     * triggers a reload on the next reload(false).
     */
    private long mMemChangedTs = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // Restoring the stamp means a recreated fragment reloads the chart only if MemModel
        // changed after the stamp was saved.
        if(savedInstanceState != null) {
            mMemChangedTs = savedInstanceState.getLong("pref_mem_changed_ts", 0);
        }

        mRootView = inflater.inflate(R.layout.book_sum_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        // While this screen is in front, the hardware volume keys adjust the music stream.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Every registration here is undone in onDestroy, so update can be called at any point
        // between the two.
        MemModel.instance().addObserver(this);
        PackModel.instance().addObserver(this);
        // 监听图片切割
        ImageTrimmer.instance().addObserver(this);
        // 监听封面图片下载信息
        ImageFileDownloader.instance().addObserver(this);

        // Order matters: initArgs fills mBook and mPack, initUI reads them and may set
        // mNeedDownload through setDownloadStatus, and initStatView then hands that flag to the
        // chart.
        initArgs();
        initUI();
        initStatView();

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing false makes the reload conditional, so returning to the screen reloads the chart
        // only if MemModel's stamp moved since the last reload.
        reload(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreateView reads back.
        outState.putLong("pref_mem_changed_ts", mMemChangedTs);
    }

    @Override
    public void onDestroy() {
        // Each removal pairs with an addObserver in onCreateView.
        MemModel.instance().deleteObserver(this);
        PackModel.instance().deleteObserver(this);
        // 取消切割图片的观察者
        ImageTrimmer.instance().deleteObserver(this);
        // 取消下载图片监听器
        ImageFileDownloader.instance().deleteObserver(this);
        // 取消正在等待未下载的任务
        ImageFileDownloader.instance().clearWaiting();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseMediaPlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks are committed when the screen stops, and also right before the study dialog opens
        // in onClick.
        MarkController.instance().saveAndCommit();
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        View vTopSep = mRootView.findViewById(R.id.content_sep);
        if(vTopSep != null) {
            // A nonzero separator image resource takes precedence over the plain separator color.
            if(mTheme.titlebarSepBgImage2 != 0) {
                vTopSep.setBackgroundResource(mTheme.titlebarSepBgImage2);
            } else {
                vTopSep.setBackgroundColor(mTheme.titlebarSepBgColor2);
            }
        }
        
        // Mode 0 selects the _night drawables for the study and slideshow buttons.
        // setDownloadStatus applies the same rule to the download buttons.
        int mode = Theme.instance().getCurThemeMode();
        
        ImageTextWidget vCmdStudy = (ImageTextWidget)mRootView.findViewById(R.id.vCmdStudy);
        vCmdStudy.setImageResource(mode == 0 ? R.drawable.cmd_study_night : R.drawable.cmd_study);

        ImageTextWidget vCmdPlay = (ImageTextWidget)mRootView.findViewById(R.id.vCmdSlideshow);
        vCmdPlay.setImageResource(mode == 0 ? R.drawable.cmd_slideshow_night : R.drawable.cmd_slideshow);
    }

    /**
     * Runs from onCreateView and again from update after the pack finishes downloading, so each
     * step re-resolves its views and resets listeners and visibility. The study and slideshow
     * visibility set here can then be overridden by setDownloadStatus, through initButtonsState,
     * while the pack is not downloaded.
     */
    private void initUI() {
        // 下载
        ImageTextWidget btnDownload = (ImageTextWidget)mRootView.findViewById(R.id.vCmdDownloadPack);
        if (btnDownload != null) {
            btnDownload.setOnClickListener(BookSumFragment.this);
        }

        // 下载语音包
        ImageTextWidget btnVoice = (ImageTextWidget)mRootView.findViewById(R.id.vCmdDownloadVoice);
        if (btnVoice != null) {
            btnVoice.setOnClickListener(BookSumFragment.this);
        }

        // 学习
        ImageTextWidget btnStudy = (ImageTextWidget)mRootView.findViewById(R.id.vCmdStudy);
        if (btnStudy != null) {
            // The study and slideshow buttons exist only for books with krecords; otherwise they
            // are removed from the layout.
            if (mBook.hasKrecord()) {
                btnStudy.setVisibility(View.VISIBLE);
                btnStudy.setOnClickListener(this);
            } else {
                btnStudy.setVisibility(View.GONE);
            }
        }

        ImageTextWidget btnPlay = (ImageTextWidget)mRootView.findViewById(R.id.vCmdSlideshow);
        if (btnPlay != null) {
            if (mBook.hasKrecord()) {
                btnPlay.setVisibility(View.VISIBLE);
                btnPlay.setOnClickListener(this);
            } else {
                btnPlay.setVisibility(View.GONE);
            }
        }

        mllToolbar = (LinearLayout)mRootView.findViewById(R.id.layout_titlebar_options);
        // onTouch always returns false, so these touch listeners never consume events, and clicks
        // still reach their targets.
        mllToolbar.setOnTouchListener(this);

        View llButtons = mRootView.findViewById(R.id.layout_titlebar_buttons);
        llButtons.setOnTouchListener(this);
        mllListpack = (LinearLayout)mRootView.findViewById(R.id.layout_titlebar_pack);
        mllListpack.setOnTouchListener(this);
        // Descendants of the pack info block cannot take focus, so the block gets focus as a
        // whole.
        mllListpack.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // 标题栏：先模拟一次点击以展开工具栏
        RelativeLayout llMain = (RelativeLayout) mRootView.findViewById(R.id.layout_main_title);
        // Routes through the layout_main_title case of onClick, which hides the expand icon and
        // shows the toolbar before the title gets its own click listener below.
        onClick(llMain);
        // 展开图标
        ImageView ivExpand = (ImageView) mRootView.findViewById(R.id.kbaseitem_expand);
        ivExpand.setBackgroundResource(R.drawable.booklist_expand);

        mllToolbar.setVisibility(View.VISIBLE);
        llMain.setOnClickListener(this);
        llMain.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        mTvFavIt = (TextView) mRootView.findViewById(R.id.cmd_favit);
        // Notebooks get no favorite button, so onClick's cmd_favit case can only run for regular
        // books.
        if (BookModel.instance().isNotebook(mBook.bkid)) {
            mTvFavIt.setVisibility(View.GONE);
        } else {
            mTvFavIt.setVisibility(View.VISIBLE);
            mTvFavIt.setOnClickListener(this);
        }

        mDarkTipView = new DarkTipView(getActivity(), DarkTipView.ShowViewType.COLLECT);
        if(mBook != null) {
            mIvToolText = (TextView)mRootView.findViewById(R.id.kbaseitem_name);
            mIvToolText.setText(mBook.getFullName());
            String strText = null;
            if (BookModel.instance().isNotebook(mBook.bkid)){
                // With an item_count label L and itemCount 12, a notebook shows "L 12". Other
                // books also show the author label and name first, separated by a full-width
                // comma.
                strText = String.format("%s %d", getString(R.string.item_count), mBook.itemCount).toString();
            } else {
                strText = String.format("%s %s，%s %d", getString(R.string.author), mBook.author, getString(R.string.item_count), mBook.itemCount).toString();
            }
            TextView tv = (TextView)mRootView.findViewById(R.id.textview_author);
            tv.setText(strText);

            // Fills the pack text, download buttons, favorite label and directions from the
            // models.
            initButtonsState();
        }
    }

    // 图表
    private void initStatView() {
        mAchievBookView = (AchievView)mRootView.findViewById(R.id.bookstatistic);
        // The chart is built only for books with krecords, matching the visibility rule for the
        // study and slideshow buttons.
        if(mBook.hasKrecord()) {
            mAchievBookView.setVisibility(View.VISIBLE);
            mAchievBookView.setNeedDownload(mNeedDownload);
            mAchievBookView.init(mBook.bkid, 0, -1);
            mAchievBookView.setListener(new AchievView.AchievItemListener() {

                @Override
                public void selectRank(KrankInfo rankinfo) {
                    // Tapping a rank opens KrecordlistFragment in ErFragmentActivity with the rank
                    // and bkid, titled "<book full name>: <rank name>". Request code 989 lets
                    // onActivityResult reload the chart on return.
                    Bundle args = new Bundle();
                    args.putInt("krank", rankinfo.rank);
                    args.putString("bkid", mBook.bkid);

                    Intent intent = new Intent(getActivity(), ErFragmentActivity.class);
                    intent.putExtra("className", KrecordlistFragment.class.getName());
                    intent.putExtra("title", BookModel.instance().bookFullNameById(mBook.bkid) + ": " + rankinfo.name);
                    intent.putExtra("args", args);
                    startActivityForResult(intent, 989);
                }

                @Override
                public void onLoadFinished() {
                }
            });
        } else {
            mAchievBookView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initArgs() {
        super.initArgs();
        Bundle args = getArguments();
        if (args != null) {
            String bkid = args.getString("bkid");
            // Only a bkid that passes isMongoId loads the book; otherwise mBook and mPack stay
            // null. initUI and initStatView then dereference mBook, so a valid bkid argument is a
            // precondition.
            if (ErUtil.isMongoId(bkid)) {
                mBook = BookModel.instance().getBook(bkid);
                // mPack may be null for a book without a pack; setDownloadStatus and both download
                // click cases check for that.
                mPack = PackModel.instance().packByBook(mBook);
            }
        }
    }

    // 显示收藏/取消收藏提示
    private void showCollectTipView(boolean isCollect) {
        // The tip is anchored to the statistics view.
        mDarkTipView.showCollectTipView(isCollect, mAchievBookView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // 收藏
            case R.id.cmd_favit:
                // Toggles the favorite from the current mbCollect, then updates the label and
                // shows the tip for the new state.
                if (mbCollect) {
                    BookModel.instance().removeFavBook(mBook.bkid);
                    changeButtonFavState(false);
                    showCollectTipView(false);
                } else {
                    BookModel.instance().addFavBook(mBook.bkid);
                    changeButtonFavState(true);
                    showCollectTipView(true);
                }
                break;

            // A title click only ever expands: it hides the expand icon and shows the toolbar, and
            // no path here collapses it again.
            case R.id.layout_main_title:
                ImageView ivExpand = (ImageView) mRootView.findViewById(R.id.kbaseitem_expand);
                ivExpand.setVisibility(View.GONE);
                mllToolbar.setVisibility(View.VISIBLE);
                break;

            case R.id.vCmdStudy:
                // Pending marks are committed before the study dialog opens, so the dialog starts
                // from the saved state.
                MarkController.instance().saveAndCommit();

                // A book with zero items ignores the study click, and the current book id is
                // recorded only when the dialog is shown.
                if (mBook.itemCount > 0) {
                    StudyEntryDlg studyEntryDlg = new StudyEntryDlg(getActivity(),
                            mBook.bkid, null, 255, true);
                    studyEntryDlg.show();
                    UserModel.instance().setCurBkid(mBook.bkid);
                }
                break;

            case R.id.vCmdSlideshow:
                if(mBook.itemCount > 0) {
                    // Counts krecords whose level is from 1 to 15 through the condition string. If
                    // there are learned or unlearned items, the user picks an option in
                    // SlideshowEntryDlg; otherwise play starts the slideshow directly.
                    int learnedcount = KrecordModel.instance().getReviewBookKrecordsCount(mBook.bkid, "(level > 0 and level <16)");
                    int unlearncount = MemModel.instance().krecordsCountOfUnLearned(mBook.bkid);
                    if(learnedcount >  0 || unlearncount > 0) {
                        SlideshowEntryDlg playOptionDlg = new SlideshowEntryDlg(getActivity(), mBook.bkid);
                        playOptionDlg.show();
                    } else {
                        play();
                    }
                }
                break;

            case R.id.vCmdDownloadPack:
                // Visitor mode blocks both download buttons with an alert, and the return skips
                // setDownloadStatus.
                if (SessionController.instance().isVisitorMode()) {
                    String message = getResources().getString(R.string.pack_download_visitor_deny);
                    ViewUtil.showAlert(message, getActivity(), null,
                            ErAlertDialog.Icon.Information);
                    return;
                }

                ImageTextWidget vDownload = (ImageTextWidget)mRootView.findViewById(R.id.vCmdDownloadPack);
                if (mPack != null) {
                    // Flags at or below SYNC_PACK_NEED_UPDATE are the idle states (not downloaded,
                    // failed, or outdated), so a click starts the download. A higher flag is an
                    // active download, so a click cancels it and resets the label.
                    if (mPack.syncFlag <= PackModel.SYNC_PACK_NEED_UPDATE) {
                        PackModel.instance().startDownload(mPack.pkid);
                    } else {
                        PackModel.instance().cancelDownload(mPack.pkid);
                        vDownload.setText(getResources().getString(R.string.btn_icon_download));
                    }
                    // Redraws right away; PackModel notifications then keep the label current
                    // through update.
                    setDownloadStatus();
                }
                break;

            case R.id.vCmdDownloadVoice:
                if (SessionController.instance().isVisitorMode()) {
                    String message = getResources().getString(R.string.pack_download_visitor_deny);
                    ViewUtil.showAlert(message, getActivity(), null,
                            ErAlertDialog.Icon.Information);
                    return;
                }

                if (mPack != null) {
                    // The same start-or-stop toggle as the pack button, based on
                    // voicePackSyncFlag.
                    if (mPack.voicePackSyncFlag <= PackModel.SYNC_VOICE_NEED_DOWNLOAD) {
                        PackModel.instance().startDownloadVoice(mPack.pkid);
                    } else {
                        PackModel.instance().stopDownloadVoice(mPack.pkid);
                    }
                }
                setDownloadStatus();
                break;

            default:
                break;
        }
    }

    /**
     * Launches KrecordSlideshowActivity for this book with fixed option and krank extras. It is
     * used when onClick finds neither learned nor unlearned krecords.
     */
    private void play() {
        Intent intent = new Intent(getActivity(), KrecordSlideshowActivity.class);

        Bundle extras = new Bundle();
        extras.putInt("option", 3);
        extras.putString("bkid", mBook.bkid);
        extras.putInt("krank", 255);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * Favorite state comes from BookModel rather than mbCollect, so a fresh initUI pass resyncs
     * the label with the model.
     */
    private void initButtonsState() {
        initPackInfo();
        setDownloadStatus();

        boolean isFav = BookModel.instance().isFavorited(mBook.bkid);
        changeButtonFavState(isFav);

        // 更新Directions
        String bookDirections = BookModel.instance().bookDirections(mBook.bkid);
        TextView directionsView = (TextView) mRootView.findViewById(R.id.directions);
        // An empty directions string hides the view instead of leaving a blank row.
        if(bookDirections.length() > 0) {
            directionsView.setVisibility(View.VISIBLE);
            directionsView.setText(bookDirections);
        } else {
            directionsView.setVisibility(View.GONE);
        }
    }

    // 将字节数格式化为 KB/MB 描述
    private String getSizeDesc(int size) {
    	String sizeDesc = null;
        // 1M
        if (size < 1048576) {
        	sizeDesc = String.format("%.2fKB", size / 1024.0F);
        } else {
        	sizeDesc = String.format("%.2fMB", size / 1024.0F / 1024.0F);
        }
        return sizeDesc;
    }

    private void initPackInfo() {
        if(mPack != null) {
            TextView tvPackNames = (TextView) mRootView.findViewById(R.id.textview_packnames);
            // The pack name is wrapped in double quotes before being formatted with the two book
            // counts into book_pack_info.
            String info = String.format(this.getResources().getString(R.string.book_pack_info), "\"" + mPack.name + "\"", mPack.books0_count, mPack.books_count);
            tvPackNames.setText(info);

            TextView tvPackSize = (TextView) mRootView.findViewById(R.id.textview_packsize);
            // Produces text like "<pack label>: 1.50KB, <voice label>: 3.00MB." from the pack and
            // voice sizes.
            String sInfo = String.format("%s: %s, %s: %s.", this.getResources().getString(R.string.pack_book_info), getSizeDesc(mPack.size), this.getResources().getString(R.string.pack_voice_info), getSizeDesc(mPack.voiceSize));
            tvPackSize.setText(sInfo);
        }
    }

    /**
     * Derives every download-related view from mPack.syncFlag and mPack.voicePackSyncFlag. The
     * pack info rows show only when something can be started and nothing is in progress. Because
     * the voice branch writes showPackInfo last, its state decides whenever the voice pack is not
     * downloaded and matches one of its cases.
     */
    private void setDownloadStatus() {
        ImageTextWidget vCmdDownload = (ImageTextWidget)mRootView.findViewById(R.id.vCmdDownloadPack);
        ImageTextWidget vCmdVoice = (ImageTextWidget)mRootView.findViewById(R.id.vCmdDownloadVoice);
        ImageTextWidget vCmdStudy = (ImageTextWidget)mRootView.findViewById(R.id.vCmdStudy);
        ImageTextWidget vCmdPlay = (ImageTextWidget)mRootView.findViewById(R.id.vCmdSlideshow);
        TextView vPackNames = (TextView)mRootView.findViewById(R.id.textview_packnames);
        TextView vPackSize = (TextView)mRootView.findViewById(R.id.textview_packsize);
        TextView vIntro = (TextView)mRootView.findViewById(R.id.book_intro);

        int mode = Theme.instance().getCurThemeMode();

        String progressText = "";
        boolean showPackInfo = false;

        // Without a pack, both download buttons and the intro are hidden, and study and slideshow
        // keep the visibility initUI gave them.
        if (mPack == null) {
            vCmdDownload.setVisibility(View.GONE);
            vCmdVoice.setVisibility(View.GONE);
            vIntro.setVisibility(View.GONE);
        } else {
            if (mPack.syncFlag >= PackModel.SYNC_PACK_DOWNLOADED) {
                vCmdDownload.setVisibility(View.GONE);
            } else {
                // Until the pack is downloaded, the intro, study and slideshow are hidden and the
                // chart is told that content still needs downloading.
                vIntro.setVisibility(View.GONE);
                vCmdStudy.setVisibility(View.GONE);
                vCmdPlay.setVisibility(View.GONE);
                mNeedDownload = true;

                // Idle pack states show the pack info and a button whose icon and label match
                // failed, outdated, or not-yet-downloaded.
                if (mPack.syncFlag <= PackModel.SYNC_PACK_NEED_UPDATE) {
                    showPackInfo = true;
                    vCmdDownload.setVisibility(View.VISIBLE);
                    if (mPack.syncFlag == PackModel.SYNC_PACK_DOWNLOAD_FAILED) {
                        vCmdDownload.setImageResource(mode == 0 ? R.drawable.cmd_download_fail_night : R.drawable.cmd_download_fail);
                        vCmdDownload.setText(getResources().getString(R.string.btn_icon_download_fail));
                    } else if(mPack.syncFlag == PackModel.SYNC_PACK_NEED_UPDATE) {
                        vCmdDownload.setImageResource(mode == 0 ? R.drawable.cmd_update_night : R.drawable.cmd_update);
                        vCmdDownload.setText(getResources().getString(R.string.btn_icon_update));
                    } else {
                        vCmdDownload.setImageResource(mode == 0 ? R.drawable.cmd_download_night : R.drawable.cmd_download);
                        vCmdDownload.setText(getResources().getString(R.string.btn_icon_download));
                    }
                } else  {
                    // Active pack states: a negative progress means waiting, and 0 to 100 is a
                    // percentage. For example, progress 42 gives "<download label>: 42%". A value
                    // above 100 keeps the previous icon and text.
                    showPackInfo = false;
                    vCmdDownload.setVisibility(View.VISIBLE);
                    if(mPack.progress < 0) {
                        vCmdDownload.setImageResource(mode == 0 ? R.drawable.cmd_abort_download_night : R.drawable.cmd_abort_download);
                        vCmdDownload.setText(this.getResources().getString(R.string.btn_icon_download) + ": " + this.getResources().getString(R.string.download_waitting_desc));
                    } else if(mPack.progress >= 0 && mPack.progress <= 100) {
                        vCmdDownload.setImageResource(mode == 0 ? R.drawable.cmd_abort_download_night : R.drawable.cmd_abort_download);
                        vCmdDownload.setText(this.getResources().getString(R.string.btn_icon_download) + ": " + String.format("%d%%", mPack.progress));
                    }

                }
            }

            // Re-enabled on every pass because the unzipping branch disables it; otherwise one
            // unzip would leave it disabled for good.
            vCmdVoice.setEnabled(true);
            if(mPack.voicePackSyncFlag == PackModel.SYNC_VOICE_DOWNLOADED) {
                vCmdVoice.setVisibility(View.GONE);
            } else {
                // Idle voice states show the voice button and the pack info, with a failure icon
                // and text only for SYNC_VOICE_DOWNLOAD_FAILED.
                if(mPack.voicePackSyncFlag <= PackModel.SYNC_VOICE_NEED_DOWNLOAD) {
                    vCmdVoice.setVisibility(View.VISIBLE);
                    if(mPack.voicePackSyncFlag == PackModel.SYNC_VOICE_DOWNLOAD_FAILED) {
                        vCmdVoice.setImageResource(mode == 0 ? R.drawable.cmd_download_fail_night : R.drawable.cmd_download_fail);
                        vCmdVoice.setText(getResources().getString(R.string.download_voice_failed));
                    } else {
                        vCmdVoice.setImageResource(mode == 0 ? R.drawable.cmd_download_night : R.drawable.cmd_download);
                        vCmdVoice.setText(getResources().getString(R.string.btn_download_voice));
                    }
                    showPackInfo = true;
                } else if(mPack.voicePackSyncFlag == PackModel.SYNC_VOICE_DOWNLOADING
                        || mPack.voicePackSyncFlag == PackModel.SYNC_VOICE_DEPEND_DOWNLOADING) {
                    showPackInfo = false;
                    vCmdVoice.setVisibility(View.VISIBLE);
                    vCmdVoice.setImageResource(mode == 0 ? R.drawable.cmd_abort_download_night : R.drawable.cmd_abort_download);
                    vCmdVoice.setText(this.getResources().getString(R.string.btn_download_voice) + ": " + String.format("%d%%", mPack.voicePackProgress));
                } else if(mPack.voicePackSyncFlag == PackModel.SYNC_VOICE_WAITTING) {
                    showPackInfo = false;
                    vCmdVoice.setVisibility(View.VISIBLE);
                    vCmdVoice.setImageResource(mode == 0 ? R.drawable.cmd_abort_download_night : R.drawable.cmd_abort_download);
                    vCmdVoice.setText(this.getResources().getString(R.string.btn_download_voice) + ": " + this.getResources().getString(R.string.download_waitting_desc));
                } else if(mPack.voicePackSyncFlag == PackModel.SYNC_VOICE_UNZIPING
                        || mPack.voicePackSyncFlag == PackModel.SYNC_VOICE_DEPEND_UNZIPING) {
                    // While unzipping, the button is disabled so it cannot be used to stop the
                    // voice download, and its visibility is left as it was.
                    showPackInfo = false;
                    vCmdVoice.setEnabled(false);
                    vCmdVoice.setImageResource(mode == 0 ? R.drawable.cmd_download_night : R.drawable.cmd_download);
                    vCmdVoice.setText(this.getResources().getString(R.string.btn_download_voice) + ": " + this.getResources().getString(R.string.unzip_voice_progress_desc));
                }
            }
        }

        mllListpack.setVisibility(showPackInfo ? View.VISIBLE : View.GONE);
        vPackNames.setVisibility(showPackInfo ? View.VISIBLE : View.GONE);
        vPackSize.setVisibility(showPackInfo ? View.VISIBLE : View.GONE);

        // progressText is never changed above, so this text view is cleared on every call, and
        // progress appears only on the button labels.
        TextView vProgress = (TextView)mRootView.findViewById(R.id.textview_download_progress);
        vProgress.setText(progressText);
    }

    /**
     * Only writer of mbCollect; the label resource follows the new state.
     */
    private void changeButtonFavState(boolean bFav) {
        mbCollect = bFav;
        if (bFav) {
            mTvFavIt.setText(R.string.collect_fivestar);
        } else {
            mTvFavIt.setText(R.string.cancel_collect_fivestar);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable == PackModel.instance()) {
            // PackModel sends the pack id as its payload; only notifications for this book's own
            // pack are handled.
            Integer pkid = (Integer) data;
            // The Integer is unboxed for the comparison, so a null payload would throw. Books
            // without a pack ignore these notifications.
            if (mPack != null && pkid == mPack.pkid) {
                setDownloadStatus();
                // On the first notification showing the pack downloaded, the chart is told
                // downloading is no longer needed and is force-reloaded. initUI then reruns so the
                // study and slideshow buttons and the intro reflect the downloaded pack.
                if (mPack.syncFlag == PackModel.SYNC_PACK_DOWNLOADED
                        && mDownloadPackFinish) {
                    mDownloadPackFinish =  false;
                    mNeedDownload = false;
                    mAchievBookView.setNeedDownload(mNeedDownload);
                    reload(true);
                    initUI();
                }
            }
        } else if(observable == MemModel.instance()) {
            // MemModel payloads are MemsChangedNotify. A null payload or a type that needRefresh
            // rejects is ignored, and even an accepted one reloads only if the stamp advanced.
            MemsChangedNotify notify = (MemsChangedNotify)data;
            if(notify != null && MemsChangedNotify.needRefresh(notify.m_type)) {
                reload(false);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 989 is the request code used when a chart rank opens the krecord list.
        if(requestCode == 989) {
            reload(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A forced reload always reloads the chart. Otherwise the chart reloads only when MemModel's
     * stamp is newer, and the stamp is stored so repeated calls stay idle. For example, with a
     * stored 100 and a model stamp of 120, it reloads and stores 120, and the next call at 120
     * does nothing. Callers pass literals, because unboxing a null Boolean would throw.
     */
    private void reload(Boolean force) {
        if(mAchievBookView != null) {
            if(force) {
                mAchievBookView.reload();
            } else if(mMemChangedTs < MemModel.instance().getMemChangedTs()) {
                mMemChangedTs = MemModel.instance().getMemChangedTs();
                mAchievBookView.reload();
            }
        }
    }
}
