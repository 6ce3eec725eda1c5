/*
 * Shows one image of a record at a time in a vertical layout: an optional thumbnail strip, the
 * large image, a spinner placeholder used while the image file is missing, and an optional
 * caption. setImgList stores the record, shows the selected image, fills the strip and asks the
 * downloader for the record's images. The frame observes the downloader and trimmer singletons. A
 * successful download for the current record makes a thumbnail if none exists and shows the image
 * if it is still selected. A finished trim for that record refreshes the strip. update reads
 * mCurKrecord, so setImgList must run before notifications for this frame can be handled.
 */
package com.zensara.view.question;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zensara.controller.downloader.ImageFileDownloader;
import com.zensara.controller.downloader.StaticFileDownLoadNotify;
import com.zensara.controller.iamgetrimmer.ImageTrimmer;
import com.zensara.controller.iamgetrimmer.ImageTrimmerNotifyData;
import com.zensara.database.krecord.Krecord;
import com.zensara.ercet.R;
import com.zensara.theme.Theme;
import com.zensara.util.device.ErUtil;
import com.zensara.util.device.UnitConverter;
import com.zensara.util.fileutil.FileUtil;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Every constructor registers the frame with both singletons, and only release() unregisters it,
 * so release() must be called when the frame is dropped.
 */
public class ImageFrame extends LinearLayout implements Observer {

    /**
     * Receives the index of the tapped image in the record's image list, the same value as
     * mCurIndex.
     */
    public interface ImageFrameListener {
        public void onImgTapUp(int idx);

    }

    /**
     * Pixel limit for the large image. initUI also uses it once as the fixed height of the spinner
     * placeholder, so later changes do not resize the placeholder.
     */
    private int mNormalImgHeight = 320;// 正常图片的高度

    private ImageFrameListener mListener;

    // the current image in full-screen mode
    private ImageView mNormalImagePanel;
    // image name
    private TextView mNamePanel;
    /**
     * Null when built for exam mode, so every use checks it first.
     */
    private ThumbnailList mThumbnailList;
    /**
     * The record being shown. Every method except the constructors and setters reads its ids and
     * notes1.
     */
    private Krecord mCurKrecord;
    private ProgressBar mProgressBar;

    /**
     * Wraps the spinner so it is centred in an area as tall as the image. It is shown in place of
     * the image while the file is not on disk.
     */
    private LinearLayout mProgressLayout;

    /**
     * Taps still reach the large image through the click listener set in initUI.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // touch listeners are deliberately ignored
    }

    /**
     * Only this constructor applies the theme, and it skips that in the layout editor preview. The
     * caption is off and the thumbnail strip is on.
     */
    public ImageFrame(Context context) {
        super(context);
        initUI(false, false);
        if (!isInEditMode()) {
            Theme.stylizeView(this);
        }
        ImageFileDownloader.instance().addObserver(this);
        ImageTrimmer.instance().addObserver(this);
    }

    /**
     * Unlike the one-argument constructor, this one does not call Theme.stylizeView.
     */
    public ImageFrame(Context context, boolean bShowName) {
        super(context);
        initUI(bShowName, false);
        ImageFileDownloader.instance().addObserver(this);
        ImageTrimmer.instance().addObserver(this);
    }

    public ImageFrame(Context context, boolean bShowName, boolean forExamMode) {
        super(context);
        initUI(bShowName, forExamMode);
        ImageFileDownloader.instance().addObserver(this);
        ImageTrimmer.instance().addObserver(this);
    }

    /**
     * Stops both singletons from calling update on this frame.
     */
    public void release() {
        ImageFileDownloader.instance().deleteObserver(this);
        ImageTrimmer.instance().deleteObserver(this);
    }

    /**
     * 设置正常图片的最大高度
     */
    public void setNormalImgHeight(int h) {
        // The smaller height used when thumbnails are visible is worked out from this value only
        // on the next setImgList call.
        mNormalImgHeight = h;
        if (mNormalImagePanel != null) {
        	mNormalImagePanel.setMaxHeight(mNormalImgHeight);
        }
    }
    
    public void setImageFrameListener(ImageFrameListener listener) {
        mListener = listener;
    }
    
    protected ImageFrameListener getImageFrameListener() {
        return mListener;
    }

    /**
     * Adds children in this order: thumbnail strip (skipped in exam mode), large image, spinner
     * placeholder, then caption if requested. Both image and placeholder are always added, and
     * setNormalImage toggles which one is visible.
     */
    private void initUI(boolean bShowName, boolean forExamMode) {
    	setGravity(Gravity.CENTER_HORIZONTAL);
        Context context = getContext();
        LinearLayout.LayoutParams params;

        setOrientation(LinearLayout.VERTICAL);
        if (!forExamMode) {
            // 缩略图
            mThumbnailList = new ThumbnailList(context);
            LayoutParams thumbnaiLayoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mThumbnailList.setLayoutParams(thumbnaiLayoutParams);
            mThumbnailList.setBackgroundColor(getResources().getColor(
                    R.color.thumbnail_list_bg_color));
            addView(mThumbnailList);
            // Choosing a thumbnail swaps the large image to that position.
            mThumbnailList.setPositionChangedListener(new ThumbnailList.ThumbnailListPositionChangedListener() {
                
                @Override
                public void onPositionChanged(int newPos) {
                    setNormalImage(newPos);
                }
            });
        }

        // normal image
        mNormalImagePanel = new ImageView(context);
        // With setMaxHeight this keeps the aspect ratio while capping the height, and FIT_CENTER
        // centres the scaled picture.
        mNormalImagePanel.setAdjustViewBounds(true);
    	params = new LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mNormalImagePanel.setLayoutParams(params);
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_small);
        mNormalImagePanel.setPadding(0,padding,0,padding);
        mNormalImagePanel.setMaxHeight(mNormalImgHeight);
        mNormalImagePanel.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mNormalImagePanel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    mListener.onImgTapUp(mCurIndex);
                }
            }
        });

        addView(mNormalImagePanel);
        
        //创建一个progress bar
        mProgressLayout = new LinearLayout(getContext());
        // The placeholder takes its height once, here, so it matches the image area at build time.
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                mNormalImgHeight);
        mProgressLayout.setLayoutParams(layoutParams);
        mProgressLayout.setGravity(Gravity.CENTER);

        mProgressBar = new ProgressBar(getContext(), null,
                android.R.attr.progressBarStyleInverse);
        mProgressBar.setBackgroundColor(Color.LTGRAY);
        android.widget.LinearLayout.LayoutParams layoutParams1 = new android.widget.LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mProgressBar.setLayoutParams(layoutParams1);
        mProgressLayout.addView(mProgressBar);

        addView(mProgressLayout);

        // A margin of 0 dp converts to 0 px, so the caption sits right under the image.
        int topMargin = 0;
        if (bShowName) {
            mNamePanel  = new TextView(context);
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = UnitConverter.dip2px(context, topMargin);
            params.gravity = Gravity.CENTER;
            mNamePanel.setLayoutParams(params);

            mNamePanel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                    R.dimen.textsize_normal));
            mNamePanel.setGravity(Gravity.CENTER);
            mNamePanel.setTag("a");
            addView(mNamePanel);
        }
    }

    /**
     * Index of the shown image in the list parsed from mCurKrecord.notes1. Only setNormalImage
     * writes it, and the click listener and setNormalImageBySubId read it.
     */
    private int mCurIndex = 0;

    /** 设置全部图片列表 */
    public void setImgList(Krecord krecord, List<Integer> imgList, int curImgIdx) {
        mCurKrecord = krecord;
        setNormalImage(curImgIdx);
        // show or hide the thumbnail list
        if (mThumbnailList != null) {
            // With zero or one image the strip would add nothing, so it is hidden and the image
            // gets the full height.
            if (imgList.size() < 2) {
                mThumbnailList.setVisibility(View.GONE);
                mNormalImagePanel.setMaxHeight(mNormalImgHeight);
            } else {
                mThumbnailList.setVisibility(View.VISIBLE);
                // The strip and its padding come out of the image height. For example, 320 minus 2
                // × padding minus mColumnHeight. Each call starts again from mNormalImgHeight, so
                // repeated calls give the same height.
                int h = mNormalImgHeight;
                h -= getContext().getResources().getDimensionPixelSize(R.dimen.padding) * 2;
                h -= ThumbnailList.mColumnHeight;
                mNormalImagePanel.setMaxHeight(h);
            }
            // 先加缩略图
            String krid = krecord.isLink() ? krecord.linkid : krecord.krid;
            String bkid = krecord.isLink() ? krecord.linkBkid : krecord.bkid;
            mThumbnailList.setImgList(bkid, krid, imgList);
            mThumbnailList.switchTo(curImgIdx);
        }

        // 显示文字
        if (mNamePanel != null) {
            // Turns each of the three br spellings into a newline, trims again so a leading or
            // trailing break leaves no blank line, then strips any other HTML. For example
            // "A<br/>B " becomes "A\nB".
            String s = krecord.answer.trim();
            s = s.replaceAll("<br>", "\n");
            s = s.replaceAll("<br/>", "\n");
            s = s.replaceAll("<br />", "\n");
            s = s.trim();
            s = ErUtil.stripHtml(s);
            mNamePanel.setText(s);
            mNamePanel.setTag("a");
        }

        

        // 加载图片
        ImageFileDownloader.instance().clearWaiting();
        ImageFileDownloader.instance().downloadImageForKrecord(krecord,
                imgList, curImgIdx);
    }
    
    public ThumbnailList getThumbnailList() {
        return mThumbnailList;
    }

    @Override
    public void update(Observable observable, Object data) {
        // The data object is cast according to which singleton sent it.
        if (observable == ImageFileDownloader.instance()) {
            StaticFileDownLoadNotify notifyObject = (StaticFileDownLoadNotify) data;
            // Notifications for other records, matched by id, and failed downloads are ignored.
            if (notifyObject.krecord.id != mCurKrecord.id) {
                return;
            }
            if(!notifyObject.downloadSuccess) {
                return;
            }
            int subId = notifyObject.subId;
            String krid = (mCurKrecord.isLink()? mCurKrecord.linkid: mCurKrecord.krid);
            String bkid = (mCurKrecord.isLink()? mCurKrecord.linkBkid: mCurKrecord.bkid);
            // 找到本地存储路径
            String smallImg = PictureInfoParser.imgPathFromId(bkid,
                    krid, subId, false);
            if (!FileUtil.fileExist(smallImg)) {
                // 剪裁缩略图
                String normalImg = PictureInfoParser.imgPathFromId(bkid,
                        krid, subId, true);
                // Thumbnail bounds come from the strip's column size in dp, converted to pixels.
                int maxWidth = UnitConverter.dip2px(getContext(), ThumbnailList.mColumnWidth);
                int maxHeight = UnitConverter.dip2px(getContext(), ThumbnailList.mColumnHeight);
                ImageTrimmer.instance().trimImage(normalImg, smallImg,
                        maxWidth, maxHeight, krid, subId);
            }
            // The trim runs separately, and its finish comes back through the ImageTrimmer branch
            // below to refresh the strip.
            setNormalImageBySubId(subId);
        } 
        else if(observable == ImageTrimmer.instance()) {
            ImageTrimmerNotifyData notifyData = (ImageTrimmerNotifyData) data;
            // Compares with the id used for trimming, which is the linked id of a linked record.
            if(!notifyData.krid.equals(mCurKrecord.isLink()? mCurKrecord.linkid: mCurKrecord.krid)) {
                return;
            }
            if(mThumbnailList != null) {
                mThumbnailList.refresh();
            }
        }
    }

    // index of the given sub id, 0 if it is not in the list
    private int sub2Idx(int subId) {
        // Parses notes1 again on each call. With duplicate sub ids the first index wins, and an
        // unknown id maps to 0.
        int idx = 0;
        List<Integer> imgList = PictureInfoParser
                .getItems(mCurKrecord.notes1);
        for (int i = 0; i < imgList.size(); i++) {
            // The Integer is unboxed, so this compares values, not references.
            if (imgList.get(i) == subId) {
                idx = i;
                break;
            }
        }

        return idx;
    }
    
    private void setNormalImageBySubId(int subId) {
        int idx = sub2Idx(subId);
        // Ignores downloads for images the user is not looking at. For example, if sub id 9 at
        // index 1 arrives while index 0 is shown, nothing changes, and index 1 is read from disk
        // later when selected.
        if (mCurIndex != idx) {
            return;
        }
        String krid = (mCurKrecord.isLink()? mCurKrecord.linkid: mCurKrecord.krid);
        String bkid = (mCurKrecord.isLink()? mCurKrecord.linkBkid: mCurKrecord.bkid);
        String imgPath = PictureInfoParser.imgPathFromId(bkid,
                krid, subId, true);
        // A present file shows the bitmap and hides the spinner. Otherwise the spinner stays until
        // a later download notification.
        if (FileUtil.fileExist(imgPath)) {
            mNormalImagePanel.setVisibility(View.VISIBLE);
            mProgressLayout.setVisibility(View.GONE);
            Bitmap bmp = BitmapFactory.decodeFile(imgPath);
            mNormalImagePanel.setImageBitmap(bmp);
        } else {
            mNormalImagePanel.setVisibility(View.GONE);
            mProgressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Out-of-range indexes clamp to 0, and an empty list uses sub id 0. For example, list [5, 9]
     * with idx 3 shows sub id 5 at index 0.
     */
    private void setNormalImage(int idx) {
        List<Integer> imgList = PictureInfoParser
                .getItems(mCurKrecord.notes1);
        String krid = (mCurKrecord.isLink()? mCurKrecord.linkid: mCurKrecord.krid);
        String bkid = (mCurKrecord.isLink()? mCurKrecord.linkBkid: mCurKrecord.bkid);
        if (idx < 0 || idx >= imgList.size()) {
            idx = 0;
        }
        int subId = 0;
        if (imgList.size() > 0) {
            subId = imgList.get(idx);
        }
        String imgPath = PictureInfoParser.imgPathFromId(bkid,
                krid, subId, true);
        // Set before the file check, so a later download for this index passes the check in
        // setNormalImageBySubId and fills the image in.
        mCurIndex = idx;
        if (FileUtil.fileExist(imgPath)) {
            mNormalImagePanel.setVisibility(View.VISIBLE);
            mProgressLayout.setVisibility(View.GONE);
            Bitmap bmp = BitmapFactory.decodeFile(imgPath);
            mNormalImagePanel.setImageBitmap(bmp);
        } else {
            mNormalImagePanel.setVisibility(View.GONE);
            mProgressLayout.setVisibility(View.VISIBLE);
        }
    }
}
