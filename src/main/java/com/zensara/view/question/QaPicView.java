/*
 * Renders one picture question-and-answer card whose layout is chosen by the display type (dtype)
 * from the base class. The constructor inflates a layout for every dtype except 1. `render` first
 * calls `initUI`, which builds the widgets for that dtype once, and then fills them from the
 * `Krecord` answer text and the picture ids in `notes1`. Dtypes 2, 3, 4 and 7 show pictures
 * through an `ImageFrame`, whose taps come back through `onImgTapUp` to the `QaListener`. Dtype 1
 * builds a compact row whose thumbnail opens `ImageActivity`. The static `getImageForListType`
 * makes sure a small image file exists, by trimming the normal image or by starting a download.
 */
package com.zensara.view.question;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensara.controller.downloader.ImageFileDownloader;
import com.zensara.controller.iamgetrimmer.ImageTrimmer;
import com.zensara.database.krecord.Krecord;
import com.zensara.ercet.ImageActivity;
import com.zensara.ercet.R;
import com.zensara.theme.Theme;
import com.zensara.util.device.ErUtil;
import com.zensara.util.device.UnitConverter;
import com.zensara.util.fileutil.FileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@SuppressLint({ "HandlerLeak", "ViewConstructor" })
public class QaPicView extends QaView implements ImageFrame.ImageFrameListener, View.OnClickListener {
	
	// Created only for dtypes 2, 3, 4 and 7 and stays null for dtype 1, which is why `release`,
	// `render` and `getExcludedViews` check it for null.
	private ImageFrame 						mImageFrame;

	// Created only for dtypes 1, 2 and 4; `render` and `showAnswer` touch it only in those cases.
	private TextView  						mNamePanel;
	private TextView  						mDescPanel;
	
	private ImageCell 						mIconPanel;
	// Icon sizes are in dp and are converted to pixels with `dip2px` in `initUI`.
	private int 							mIconWidth = 60;
	private int 							mIconPanelHeight = 56;
	
	// Each list holds at most one path, for the record's first picture, and `setImgIcon` rebuilds
	// both on every type-1 render.
	private List<String>	 				mSmallImgs;
	private List<String> 					mNormalImgs;
	// Static, so the picture-count label is loaded on the first type-1 render and then shared by
	// every instance.
	private static String 					mCountResStr;
	
	private Context 						mContext;
	
	// For dtype 1 this constructor leaves `mRootView` unset, so `initUI` finds no panes and adds
	// its widgets through `addViewToContainer`; dtype 7 uses the play layout.
	public QaPicView(Context context, int pos, int dtype) {
		super(context, pos, dtype);
		mContext = context;
		if (getDtype() != 1) {
			if(getDtype() == 7) {
				mRootView = LayoutInflater.from(context).inflate(R.layout.qa_picture_play, null);
			} else {
				mRootView = LayoutInflater.from(context).inflate(R.layout.qa_picture, null);
			}
		}
	}
	
	@Override
	public void release() {
		super.release();		
		if (mImageFrame != null) {
			mImageFrame.release();
		}
	}
		
	@Override
	public void render() {
		// The widgets must exist before the switch below writes into them, so `initUI` has to run
		// first.
		initUI();
		super.render();

		switch(getDtype()) {
		case 1:
			// Nulling the lists makes `setImgIcon` create fresh ones instead of clearing the old
			// ones.
			mSmallImgs 		= null;
			mNormalImgs 	= null;
			// Every `<br>` variant becomes a newline before the tags are stripped, so line breaks
			// survive; for example "A<br/>B" becomes "A\nB".
			String answer = ErUtil.stripHtml(getKrecord().answer.replaceAll("<br>", "\n").replaceAll("<br/>", "\n").replaceAll("<br />", "\n").trim());
			mNamePanel.setText(answer);
			mNamePanel.setTag("contentText");
			if (mCountResStr == null) {
				mCountResStr = getResources().getString(R.string.picture_count);
			}
			// With three pictures this shows the label, a colon and "3", for example "label: 3".
			mDescPanel.setText(String.format("%s: %d", mCountResStr, PictureInfoParser.getPictureCount(getKrecord().notes1)));
			mDescPanel.setTag("contentText1");
			setImgIcon();
			break;
		case 2:
		case 4: {	
			Krecord k = getKrecord(); 
			// Dtypes 2 and 4 start on a random picture: with four ids, `index` falls in 0..3, and
			// a null or empty list leaves it at 0.
			List<Integer> resIds = PictureInfoParser.getItems(k.notes1);			
			int index = 0; 
			if (resIds != null) {
				int sz = resIds.size(); 			
				if (sz > 0) {
					index = new Random().nextInt(sz);
				}				
			}			
			mImageFrame.setImgList(k, resIds, index);
			String answer2 = ErUtil.stripHtml(getKrecord().answer.replaceAll("<br>", "\n").replaceAll("<br/>", "\n").replaceAll("<br />", "\n").trim());
			mNamePanel.setGravity(Gravity.CENTER);
			mNamePanel.setText(answer2);
			mNamePanel.setTag("a");
		}
		break;
		case 3: {
			Krecord k = getKrecord(); 
			List<Integer> resIds = PictureInfoParser.getItems(k.notes1);			
			// Dtypes 3 and 7 always open on the first picture.
			mImageFrame.setImgList(k, resIds, 0);
		}
		break;
		case 7:{
			Krecord k = getKrecord(); 
			List<Integer> resIds = PictureInfoParser.getItems(k.notes1);			
			mImageFrame.setImgList(k, resIds, 0);
		}
		break;		
		}
		if (mImageFrame != null) {
			// The image height reserves room for three large text lines and three paddings; with a
			// content height of 800, `textsize_large` of 20 and padding of 10, it gets 800 − 60 −
			// 30 = 710.
			int h3 = getContext().getResources().getDimensionPixelSize(R.dimen.textsize_large)*3;			
			int h4 = getContext().getResources().getDimensionPixelSize(R.dimen.padding)*3;
			mImageFrame.setNormalImgHeight(getMainPaneContentHeight() - h3 - h4);
		}
		// stylize view colors
		Theme.stylizeView(this);

	}

	@Override
	public ArrayList<View> getExcludedViews() {
		// Returns null rather than an empty list when there is no frame or no thumbnail list.
		ArrayList<View> rtv = null;
		
		if (mImageFrame != null) {
			View v = mImageFrame.getThumbnailList();
			if (v != null) {
				rtv = new ArrayList<View>();
				rtv.add(v);
			}
		}
		return rtv;
	}	
	
	// Looks only at the first picture id. If the small file is missing and the normal file exists,
	// it trims the normal file down to thumbnail size; if both are missing, it requests a
	// download; if the small file exists, it does nothing.
	public static void getImageForListType(Context context, Krecord krecord) {
		
		if (krecord != null) {
			krecord.fixMe();
		}
		List<Integer> resIds = PictureInfoParser.getItems(krecord.notes1);
		int sz = resIds.size();
		if (sz > 0) {
			int resId = resIds.get(0);
			
			String krid = krecord.krid;
			// A linked record resolves to the target record's ids, so the paths point at the
			// linked picture.
			if (krecord.isLink()) {
				krid = krecord.linkid; 
			}
			       
			String bkid = krecord.bkid;
			if (krecord.isLink()) {
				bkid = krecord.linkBkid;
			}

			String sPathPic = PictureInfoParser.imgPathFromId(bkid, krid, resId, false);

			if (!FileUtil.fileExist(sPathPic)) {
				String sPathPic2 = PictureInfoParser.imgPathFromId(bkid, krid, resId, true);

				if (!FileUtil.fileExist(sPathPic2)) {
					ImageFileDownloader.instance().downloadSingleForKrecord(krecord, resId);
				} else {
					// The thumbnail column size is given in dp and is converted to pixels for the
					// trimmer's bounds.
					int maxWidth = UnitConverter.dip2px(context, ThumbnailList.mColumnWidth);
					int maxHeight = UnitConverter.dip2px(context, ThumbnailList.mColumnHeight);
					ImageTrimmer.instance().trimImage(sPathPic2, sPathPic, maxWidth, maxHeight, krid, resId);
				}
			}
		} 
	}
	
// image list
	
	@Override
	public void onImgTapUp(int pos) {
		// Without a listener the tap is ignored; `pos` is the picture index reported by
		// `ImageFrame`.
		QaListener qalistener = getQaListener();
		if (qalistener != null) {
			Krecord k = getKrecord();
			String krid = k.krid;
			if (k.isLink()) {
				krid = k.linkid; 
			}
			String bkid = k.isLink() ? k.linkBkid : k.bkid;
			qalistener.onPictureClicked(this, bkid, krid, k.notes1, k.answer, pos);
		}
	}

	@Override
	public void showAnswer(boolean showAnswer, boolean transPanel, boolean animation) {
		boolean b = showAnswer;
		
		// Only dtypes 2 and 4 show or hide the answer label here. `INVISIBLE` keeps its space, so
		// the image frame above does not resize when the answer appears.
		if (getDtype() == 2) {
			mNamePanel.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
		} else if (getDtype() == 4) {
			mNamePanel.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
		}
		// The base class always gets `false` for the panel and animation flags, whatever the
		// caller passed.
		super.showAnswer(showAnswer, false, false);
	}
			
	private void initUI() {
		Context context = getContext();
		
		// These stay null when no root view was inflated (dtype 1); the dtype-1 branch does not
		// use them.
		ViewGroup mainPane = null;
		ViewGroup detailPane = null;
		
		if (mRootView != null) {
			mainPane = (ViewGroup)(mRootView.findViewById(R.id.main_pane));
			detailPane = (ViewGroup)(mRootView.findViewById(R.id.detail_pane));
		}
				
		switch (getDtype()) {
		case 1: {
			int padding1 = getResources().getDimensionPixelSize(R.dimen.padding_small);
			// The null guard keeps repeated `render` calls from adding the widgets again.
			if (mIconPanel == null) {
				mIconPanel = new ImageCell(context, true, true);
								
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UnitConverter.dip2px(context, mIconWidth), UnitConverter.dip2px(context, mIconPanelHeight));
				params.setMargins(padding1, padding1, padding1, padding1);
				mIconPanel.setLayoutParams(params);
				addViewToContainer(mIconPanel);
				
				// Tapping the icon opens the full image viewer at the first picture, using the
				// link-resolved ids.
				mIconPanel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Krecord k = getKrecord();
						String krid = k.krid;
						if (k.isLink()) {
							krid = k.linkid; 
						}
						String bkid = k.isLink() ? k.linkBkid : k.bkid;
						Intent intent = new Intent(mContext, ImageActivity.class);
						
						intent.putExtra("bkid", bkid);
						intent.putExtra("krid", krid);
						intent.putExtra("title", k.answer); 
						intent.putExtra("notes1", k.notes1); 
						intent.putExtra("index", 0); 
						
						mContext.startActivity(intent);
					}
					
				});						
		
				LinearLayout p = new LinearLayout(context);
				p.setGravity(Gravity.CENTER_VERTICAL);
				// A weight of 1 lets the text column take the width left beside the fixed-size
				// icon.
				LinearLayout.LayoutParams paramsp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				paramsp.setMargins(padding1, padding1, padding1, padding1);
				paramsp.gravity = Gravity.CENTER_VERTICAL;
				p.setLayoutParams(paramsp);
				p.setOrientation(LinearLayout.VERTICAL);
				mNamePanel = new TextView(context);
				LinearLayout.LayoutParams paramst = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				paramst.bottomMargin = padding1;
				mNamePanel.setLayoutParams(paramst);
				mNamePanel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_normal));
				mNamePanel.setEllipsize(TextUtils.TruncateAt.END);
				mNamePanel.setMaxLines(2);

				mDescPanel = new TextView(context);
				LinearLayout.LayoutParams paramst1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				mDescPanel.setLayoutParams(paramst1);
				mDescPanel.setTextColor(getResources().getColor(R.color.fg3));
				mDescPanel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_smaller));
				mDescPanel.setSingleLine();
				
				p.addView(mNamePanel);
				p.addView(mDescPanel);
				addViewToContainer(p);
			}
			} break;
		case 2:
		case 4: {
			if (mImageFrame == null) {
				// The third argument is true only for dtype 4.
				mImageFrame = new ImageFrame(getContext(), false, (getDtype() == 4));
				mImageFrame.setImageFrameListener(this);
				// A height of 0 with a weight of 1 makes the frame fill the vertical space left
				// after the answer row.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
				lp.weight = 1;
				mImageFrame.setLayoutParams(lp);
				mainPane.addView(mImageFrame);
				
				mNamePanel = new TextView(getContext());				
				LinearLayout.LayoutParams paramst = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				paramst.bottomMargin = getContext().getResources().getDimensionPixelSize(R.dimen.padding);
				mNamePanel.setLayoutParams(paramst);
				mNamePanel.setTextAppearance(getContext(), R.style.textsize_normal);
				mNamePanel.setTextColor(getResources().getColor(R.color.fg1));
				
				LinearLayout answerContainer = new LinearLayout(getContext());
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);				
				answerContainer.setLayoutParams(lp2);

				answerContainer.addView(mNamePanel);
				
				// The answer goes just before `notesView` in the detail pane, or at index 0 when
				// that view is absent. Without a detail pane it is appended, centred, to the main
				// pane.
				if (detailPane != null) {
					View vNotes = detailPane.findViewById(R.id.notesView);
					int seq = 0;
					if (vNotes != null) {
						seq = detailPane.indexOfChild(vNotes);						
					}
					detailPane.addView(answerContainer, seq);
				} else {
					answerContainer.setGravity(Gravity.CENTER_HORIZONTAL);
					mainPane.addView(answerContainer);
				}

				// Since `bEnable` is false, only dtype 4 gets the tap-to-toggle answer; for dtype
				// 2 this `break` leaves the switch before the listener is attached.
				boolean bEnable = false;
				if (!bEnable && (getDtype() != 4)) {
					break;
				}
				answerContainer.setClickable(true);
					
				answerContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showAnswer(!getAnswerShown(), false, false);
					}
					
				});
				
			}
		} break;
		case 3: {
			if (mImageFrame == null) {
				// Dtypes 3 and 7 build the same full-size frame and pass touches to the base
				// class's `mTouchListener`.
				mImageFrame = new ImageFrame(context, true);
				mImageFrame.setImageFrameListener(this);
				mImageFrame.setOnTouchListener(mTouchListener);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				mImageFrame.setLayoutParams(lp);
				mainPane.addView(mImageFrame);
			}
			} break;
		case 7: {
			if (mImageFrame == null) {
				mImageFrame = new ImageFrame(context, true);
				mImageFrame.setImageFrameListener(this);
				mImageFrame.setOnTouchListener(mTouchListener);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				mImageFrame.setLayoutParams(lp);
				mainPane.addView(mImageFrame);
			}
		} break;
		}
	}
	
	// Builds the small and the normal path for the record's first picture and shows the small one
	// in the icon. With no pictures it passes an empty path with the flag set.
	private void setImgIcon() {
		if (mSmallImgs == null) {
			mSmallImgs = new ArrayList<String>();
			mNormalImgs = new ArrayList<String>();
		} else {
			mSmallImgs.clear();
			mNormalImgs.clear();
		}
		
		// The ids come from `notes1`, and linked records use the target's book and record ids
		// below.
		List<Integer> resIds = PictureInfoParser.getItems(getKrecord().notes1);
		int sz = resIds.size();
		if (sz > 0) {
			int resId = resIds.get(0);
			
			Krecord k = getKrecord(); 

			String krid = k.krid;
			if (k.isLink()) {
				krid = k.linkid; 
			}
			
			String linkBkid = k.bkid;
			if (k.isLink()) {
				linkBkid = k.linkBkid;
			}
			
			String imgPath = PictureInfoParser.imgPathFromId(linkBkid, krid,  resId, false);

			mSmallImgs.add(imgPath);
			
			imgPath = PictureInfoParser.imgPathFromId(linkBkid, krid,  resId, true);

			mNormalImgs.add(imgPath);
		}

		if (mSmallImgs.size() > 0) {
			mIconPanel.setImage(mSmallImgs.get(0), false);
		} else {
			mIconPanel.setImage("", true);
		}
		
	}


	// Simply delegates to the base class, so clicks are handled exactly as `QaView` handles them.
	@Override
	public void onClick(View v) {		
		super.onClick(v);
	}

}
