/*
 * Shows a dialog for choosing how to study a book, notebook or set of knowledge bases, with a
 * count on each study-mode button, and starts StudyActivity with the chosen mode. When a book's
 * records are not stored locally, it shows a download panel instead of the study options. The
 * constructor builds the view and registers with PackModel and UserModel as an Observer, `show()`
 * puts the view in a Dialog, and `dismiss()` unregisters. PackModel updates drive the download
 * button and rebuild the options once the pack is downloaded. UserModel updates switch to another
 * book picked through the change-book button. The build order is always initUI, then
 * initDownLoadUI, then initData and initUnLearnAndReviewCount only when no download is needed.
 */
package com.zensara.view.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensara.controller.session.SessionController;
import com.zensara.database.books.Book;
import com.zensara.database.books.Pack;
import com.zensara.ercet.BookshelfActivity;
import com.zensara.ercet.ErFragmentActivity;
import com.zensara.ercet.R;
import com.zensara.ercet.StudyActivity;
import com.zensara.fragment.BookFragment;
import com.zensara.model.books.BookModel;
import com.zensara.model.books.PackModel;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.model.krecord.KrecordModel;
import com.zensara.model.krecord.NoteKrecordModel;
import com.zensara.model.learn.LearnOptionModel;
import com.zensara.model.user.UserDataChangedNotify;
import com.zensara.model.user.UserModel;
import com.zensara.pref.Pref;
import com.zensara.theme.Theme;
import com.zensara.util.device.ErUtil;
import com.zensara.util.log.Log;
import com.zensara.util.view.ViewUtil;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class StudyEntryDlg implements Observer {
	private View mRootView;
	private Context mContext;
	
	private Dialog mDlg;
	/**
	 * Set once the downloaded pack has triggered a rebuild, so that later PackModel notifications
	 * do not rebuild again; cleared when the book changes.
	 */
	private boolean mRefreshUI = false;
	/**
	 * Passed to BookshelfActivity as "key" and compared with the key in UserModel book-change
	 * notifications, so this dialog only reacts to its own pick.
	 */
	private String mNotifyKey = "";
	/**
	 * 0 when there is no book id, 1 for an ordinary book, 2 for a notebook, as set by initData; it
	 * stays -1 until initData runs, and no count branch matches -1.
	 */
	private int mStatisticAdapterType = -1; 
	private String mBkid = "";
	private LearnOptionModel mOptionModel;
	private String mQryCond;
	/**
	 * Counts of due items and of all items for the query path (no book id, or krank other than
	 * 255), filled by initUnLearnAndReviewCount and read by getCount.
	 */
	private int mReviewCount = 0;
	private int mReviewAllCount = 0;
	/**
	 * Set by the study-all button; it makes getCount use the all-items count and condition instead
	 * of the due ones.
	 */
	private boolean mReviewAll = false;
	/**
	 * Pack whose download state this dialog tracks; chosen by initDownLoadUI and matched against
	 * PackModel notifications.
	 */
	private int mPkid;

	/**
	 * Study mode sent to StudyActivity: 1 new plus review, 2 new only, 3 review only, 4 everything
	 * in the book.
	 */
	private int mOption;

	private ArrayList<Integer> mKbiids;
	/**
	 * A krank of 255 together with a non-empty book id selects the LearnOptionModel counts; any
	 * other combination selects the query-condition counts.
	 */
	private int mKrank;
	private int mKbidOnly = 0;

    private Boolean mHideOpenBookButton;
	/**
	 * Only the study-all button sets this to true, and only on the query path; nothing in this
	 * class sets it back to false.
	 */
	private boolean mKeepOrder = false;
	
	/**
	 * Observers are added here, before the dialog is shown, and are removed only by dismiss().
	 * Counts and data are loaded only when no download panel is needed; listeners are attached in
	 * both cases so the download button works.
	 */
	public StudyEntryDlg(Context context, String bkid, ArrayList<Integer> kbiids, int krank, Boolean hideOpenBookButton) {
		mBkid = bkid;
		mKbiids = kbiids;
		mKrank = krank;
		mContext = context;
		mHideOpenBookButton = hideOpenBookButton;
		
		PackModel.instance().addObserver(this);
        UserModel.instance().addObserver(this);
       
		mRootView = LayoutInflater.from(mContext).inflate(R.layout.dlg_study_entry, null);
		initUI();
		final boolean isNeedDownLoad = initDownLoadUI();
		if (!isNeedDownLoad) {
		    initData();
		    initUnLearnAndReviewCount();
		}
        initListeners();
	}
	
	/**
	 * Call before the user taps the change-book button, since the key is read at click time.
	 */
	public void setNotifyKey(String key) {
		mNotifyKey = key;
	}

	/**
	 * Forwarded to BookshelfActivity as "kbidOnly" when the user changes book.
	 */
	public void setKbidOnly(int kbid) {
		mKbidOnly = kbid;
	}

	
	/**
	 * Creates a new Dialog on each call and shows it before setting the window content.
	 */
	public void show() {
	    // Back is handled by calling StudyEntryDlg.dismiss(), so observers are removed after Back
	    // just as after Cancel, opening a book or starting a study.
	    mDlg = new Dialog(mContext) {
	            @Override  
	            public boolean onKeyDown(int keyCode, KeyEvent event) {
	                boolean rtv;
	                if (keyCode == KeyEvent.KEYCODE_BACK){ 
	                	StudyEntryDlg.this.dismiss();
	                    rtv = true;
	                } else {
	                    rtv = super.onKeyDown(keyCode, event);
	                }
	                return rtv;
	            }
	        };

	    // With cancelable off, the default Back and outside-touch cancel are disabled, so closing
	    // goes through dismiss() and its observer removal.
	    mDlg.setCancelable(false);
        mDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDlg.show();
        
        // Window attributes are changed after show(): the dim level comes from Pref and the
        // background is made fully transparent, so only the themed root view is drawn.
        Window window = mDlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = Pref.instance().getOpacity();
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        Theme.stylizeView(mRootView);
        window.setContentView(mRootView);
	}
	
	/**
	 * Safe to call before show(), because the Dialog is only touched when it exists; the observers
	 * are removed in either case.
	 */
	public void dismiss() {
		PackModel.instance().deleteObserver(this);
		UserModel.instance().deleteObserver(this);

		if (mDlg != null) {
			mDlg.dismiss();
		}
	}
	
	/**
	 * Returns true when the download panel was set up, which tells the caller to skip loading
	 * study counts. Only ids accepted by ErUtil.isMongoId with no local records take this path;
	 * otherwise it returns false and changes nothing.
	 */
	private boolean initDownLoadUI() {
	    boolean rtv = false;
	    if (ErUtil.isMongoId(mBkid)) {
	        if (!BookModel.instance().krecordExist(mBkid)) {
	            rtv = true;
	            
	            // ui
	            LinearLayout layout = (LinearLayout) mRootView.findViewById(R.id.studyoptionlayout);
	            // Study options are hidden while the book must first be downloaded.
	            layout.setVisibility(View.GONE);
	            
	            LinearLayout downloadlayout = (LinearLayout) mRootView.findViewById(R.id.downloadlayout);
	            ImageTextWidget btn = (ImageTextWidget) mRootView.findViewById(R.id.btn_download_book);
	            if (btn != null) {
	                btn.setImageResource(R.drawable.cmd_download);
	                btn.setText(mContext.getResources().getString(R.string.btn_icon_download));
	            }
	            
	            downloadlayout.setVisibility(View.VISIBLE);

	            
	            // data
	            Book book = BookModel.instance().getBook(mBkid);
	            // If the book is unknown, mPkid keeps its earlier value and the title and
	            // description are left as they were.
	            if (book != null) {
	                mPkid = book.pkid;
	                Pack pack = PackModel.instance().getPackById(mPkid);
                    // Prefers the book's own pkid; when PackModel does not know that pack, the
                    // first entry of book.pkids that it knows becomes mPkid. Example: pkid 5
                    // unknown and pkids [5, 8] with 8 known gives mPkid 8.
                    if (pack != null) 
                    {
                        
                    }
                    else
                    {
    	                for (int i = 0; i < book.pkids.size(); ++i) {
                            int pkid = book.pkids.get(i);
                            pack = PackModel.instance().getPackById(pkid);
                            if (pack != null) {
                                mPkid = pkid;
                                break;
                            }
    	                }
                    }
	                
	                // If no pack is found at all, mPkid stays at book.pkid, and the description
	                // below uses an empty pack name.
	                if (pack == null) {
	                    for (int i = 0; i < book.pkids.size(); ++i) {
	                        int pkid = book.pkids.get(i);
	                        pack = PackModel.instance().getPackById(pkid);
	                        if (pack != null) {
                                mPkid = pkid;
	                            break;
	                        }
	                    }
	                }
	                
	                final TextView topBarTitleTextView = (TextView)this.mRootView.findViewById(R.id.title);
	                topBarTitleTextView.setText(book.getFullName());

		            TextView tv = (TextView) mRootView.findViewById(R.id.pack_desc);
		            String descFormat1 = mContext.getResources().getString(R.string.pack_download_desc);
		            String desc1 = String.format(descFormat1, book.name);
		            String descFormat2 = mContext.getResources().getString(R.string.pack_download_desc2);
		            // The two format strings are filled separately, with the book name and the
		            // pack name, and joined with one space.
		            String desc2 = String.format(descFormat2, pack != null ? pack.name : "");
		            String desc = String.format("%s %s", desc1, desc2);
		            tv.setText(desc);

                    // The secondary download text is cleared each time the panel is set up.
                    tv = (TextView) mRootView.findViewById(R.id.download_desc);
                    tv.setText("");
	            }
	        }
	    }
	    
	    return rtv;
	}
	
	/**
	 * Maps the tracked pack's syncFlag and progress onto the download button, or rebuilds the
	 * study options once the pack is downloaded. Called from the button click and from PackModel
	 * notifications for mPkid.
	 */
	private synchronized void updateDownloadStatus() {
	    final Pack pack = PackModel.instance().getPackById(mPkid);
	    final ImageTextWidget btn = (ImageTextWidget) mRootView.findViewById(R.id.btn_download_book);
	    // At or above the downloaded state, the full UI is rebuilt one time only, with mRefreshUI
	    // as the guard.
	    if (pack.syncFlag >= PackModel.SYNC_PACK_DOWNLOADED) {
	        if (!mRefreshUI) {
				mRefreshUI = true;
				
				initUI();
				initData();
				initUnLearnAndReviewCount();
	        }
	    } 
	    else if (pack.syncFlag <= PackModel.SYNC_PACK_NEED_DOWNLOAD) {
	        if (pack.syncFlag == PackModel.SYNC_PACK_DOWNLOAD_FAILED) {
	            btn.setImageResource(R.drawable.cmd_download_fail);
	            btn.setText(mContext.getResources().getString(R.string.btn_icon_download_fail));
	        }
	        else {
	            btn.setImageResource(R.drawable.cmd_download);
	            btn.setText(mContext.getResources().getString(R.string.btn_icon_download));
	        }
	    }
	    else if (pack.progress < 0) {
	        btn.setImageResource(R.drawable.cmd_abort_download);
            btn.setText(mContext.getResources().getString(R.string.btn_icon_download) + ": " + mContext.getResources().getString(R.string.download_waitting_desc)); 
	    }
	    else if (pack.progress >= 0 && pack.progress < 100) {
	        btn.setImageResource(R.drawable.cmd_abort_download);
	        btn.setText(mContext.getResources().getString(R.string.btn_icon_download) + ": " + String.format("%d%%", pack.progress)); 
	    }
	    else if (pack.progress == 100) {
	        btn.setImageResource(0);
	        btn.setText(mContext.getResources().getString(R.string.unzip_voice_progress_desc));
	    }
	}
	
	/**
	 * Each study button sets mOption and mReviewAll before studyOrReview, which reads both through
	 * getCount.
	 */
	private void initListeners() {
        Button reviewstudy = (Button)mRootView.findViewById(R.id.reviewstudynew);
        reviewstudy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	mReviewAll = false;
            	
            	// Mode 1 studies new and due items together.
            	mOption = 1;
            	studyOrReview();
            }
        });
        
        Button studynew = (Button)mRootView.findViewById(R.id.studynew);
        studynew.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	mReviewAll = false;
            	
            	mOption = 2;
            	studyOrReview();
            }
        });
        
        Button review = (Button)mRootView.findViewById(R.id.review);
        review.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	mReviewAll = false;
            	
            	mOption = 3;
            	studyOrReview();
            }
        });
        
        Button studyall = (Button)mRootView.findViewById(R.id.studyall);
        studyall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	mReviewAll = true;
            	
            	// On the LearnOptionModel path, study-all is mode 4. Otherwise it is mode 3
            	// (review) with mReviewAll set, so getCount uses the all-items count and
            	// condition, and the original order is kept.
            	if (mBkid != null && mBkid.length() > 0 && mKrank == 255) {
            		mOption = 4;
            	}
            	else {
            	    mOption = 3;
            	    mKeepOrder = true;
            	}
            	
            	studyOrReview();
            }
        });

        Button vOpenBook = (Button)mRootView.findViewById(R.id.cmd_openbook);
        vOpenBook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Does nothing when the book id is empty or the book is unknown; otherwise it
                // opens BookFragment for the book inside ErFragmentActivity and closes this
                // dialog.
                if (mBkid != null && mBkid.length() > 0) {
                    Book book = BookModel.instance().getBook(mBkid);
                    if (book != null) {
                        Bundle args = new Bundle();
                        args.putString("bkid", mBkid);

                        Intent intent = new Intent(mContext, ErFragmentActivity.class);
                        intent.putExtra("className", BookFragment.class.getName());
                        intent.putExtra("args", args);
                        intent.putExtra("noTitle", true);
                        intent.putExtra("title", book.getFullName());
                        
                        mContext.startActivity(intent);
                        
                        dismiss();
                    }
                }
            }
        });
        
        Button vChangeBook = (Button) mRootView.findViewById(R.id.cmd_change_book);
        vChangeBook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The dialog stays open while the bookshelf is shown; the picked book comes back
            	// through update() as a UserModel notification carrying mNotifyKey.
            	Intent intent = new Intent(mContext, BookshelfActivity.class);
                intent.putExtra("pick", true);
            	intent.putExtra("key", mNotifyKey);
            	intent.putExtra("title", mContext.getString(R.string.bookshelf_change_book));
				intent.putExtra("kbidOnly", mKbidOnly);
            	mContext.startActivity(intent);
            }
        });

        Button btn_cancel = (Button) mRootView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        // In visitor mode downloads are refused with an alert. A negative syncFlag starts a
        // download, and a syncFlag of exactly zero cancels through cancelDownload; other flags do
        // nothing.
        ImageTextWidget btn = (ImageTextWidget) mRootView.findViewById(R.id.btn_download_book);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SessionController.instance().isVisitorMode()) {
                    String message = mContext.getResources().getString(R.string.pack_download_visitor_deny);
                    ViewUtil.showAlert(message, mContext, null, ErAlertDialog.Icon.Information);
                } else {
                    Pack pack = PackModel.instance().getPackById(mPkid);
                    if (pack != null) {
                        // startDownload returning false means the download did not start, and the
                        // user is told so instead of the button being refreshed.
                        if (pack.syncFlag < 0) {
                            if (PackModel.instance().startDownload(mPkid)) {
                                updateDownloadStatus();
                            } else {
                                String message = mContext.getResources().getString(R.string.pack_download_failed);
                                ViewUtil.showAlert(message, mContext, null, ErAlertDialog.Icon.Information);
                            }
                        } else if (pack.syncFlag == 0) {
                            PackModel.instance().cancelDownload(mPkid);

                            updateDownloadStatus();
                        }
                    } else {
                        Log.d("pack", "invalid pkid " + mPkid);
                    }
                }
            }
         });
	}

    /**
     * Chooses between the download panel and the study options, and shows the first two study
     * buttons only when a book id is set. initUnLearnAndReviewCount may hide them again
     * afterwards.
     */
    private void initUI()
    {
        final LinearLayout downloadlayout = (LinearLayout) this.mRootView.findViewById(R.id.downloadlayout);
        final LinearLayout optionlayout = (LinearLayout) mRootView.findViewById(R.id.studyoptionlayout);

        // Unlike initDownLoadUI, this test does not require a Mongo-style id: any non-empty book
        // id without local records shows the download panel.
        boolean needDownloadFlag = mBkid !=null && mBkid.length()> 0 && !BookModel.instance().krecordExist(mBkid);
        if(needDownloadFlag)
        {
            downloadlayout.setVisibility(View.VISIBLE);
            optionlayout.setVisibility(View.GONE);
        }
        else
        {
            downloadlayout.setVisibility(View.GONE);
            optionlayout.setVisibility(View.VISIBLE);
        }

        Button option1 = (Button)this.mRootView.findViewById(R.id.reviewstudynew);
        Button option2 = (Button)this.mRootView.findViewById(R.id.studynew);

        if (mBkid != null && mBkid.length() > 0) {
            option1.setVisibility(View.VISIBLE);
            option2.setVisibility(View.VISIBLE);
        }
        else {
            option1.setVisibility(View.GONE);
            option2.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the statistics type from the book id and resets mOption to 1. The LearnOptionModel is
     * created once and reused, with setBkid pointing it at the current book.
     */
    private void initData() {
        if (mBkid != null && mBkid.length() > 0) {
            if (BookModel.instance().isNotebook(mBkid)) {
                mStatisticAdapterType = 2; //(notebook
            }
            else {
                mStatisticAdapterType = 1; //(books
            }
        }
        else {
            mStatisticAdapterType = 0; //(temp book
        }

        // option
        mOption = 1;
        if ( mOptionModel == null )
        {
            mOptionModel = new LearnOptionModel();
        }
        mOptionModel.setBkid(mBkid);
    }
	
	/**
	 * Sets the title and book buttons, then fills each study button with its count and hides
	 * buttons whose count is zero.
	 */
	private void initUnLearnAndReviewCount() {
	    final View vChangeBook = mRootView.findViewById(R.id.cmd_change_book);
        final View vOpenBook = mRootView.findViewById(R.id.cmd_openbook);
        final TextView vTitle = (TextView)mRootView.findViewById(R.id.title);
        // With a book id, the title is the book's full name and the change-book button is shown;
        // the open-book button follows the constructor flag.
        if (mBkid != null && mBkid.length() > 0 ) {
	        vTitle.setText(BookModel.instance().bookFullNameById(mBkid));
            vChangeBook.setVisibility(View.VISIBLE);
    		if(!mHideOpenBookButton){
    			vOpenBook.setVisibility(View.VISIBLE);
    		}else{
    			vOpenBook.setVisibility(View.GONE);
    		}
		} else {
			String title ;
			// Without a book id, a single knowledge-base id names the title; a null list or
			// several ids use getKbaseName(0). Example: kbiids [7] shows the name of knowledge
			// base 7.
			if (mKbiids != null) {
				if (mKbiids.size() == 1) {
					title = KbaseModel.instance().getKbaseName(
							mKbiids.get(0));
				} else {
					title = KbaseModel.instance().getKbaseName(0);
				}
			} else {
				title = KbaseModel.instance().getKbaseName(0);
			}
			vTitle.setText(title);

			// An empty name hides the title.
			if (title.length() > 0) {
				vTitle.setVisibility(View.VISIBLE);
			} else {
				vTitle.setVisibility(View.GONE);
			}

			vChangeBook.setVisibility(View.GONE);
			vOpenBook.setVisibility(View.GONE);
		}

        // refresh count
		Button option1 = (Button)this.mRootView.findViewById(R.id.reviewstudynew);
        Button option2 = (Button)this.mRootView.findViewById(R.id.studynew);
        Button option3 = (Button)this.mRootView.findViewById(R.id.review);
        Button option4 = (Button)this.mRootView.findViewById(R.id.studyall);
        // LearnOptionModel path: button 1 shows new plus due, 2 shows new, 3 shows due, and 4
        // shows the total. Example: 10 new and 4 due show 14, 10 and 4.
        if (mBkid != null && mBkid.length() > 0 && mKrank == 255) {

            String str = this.mContext.getResources().getString(R.string.learn_option1);
            // Buttons 1 and 2 are only hidden here, never made visible; initUI made them visible
            // beforehand.
            if (mOptionModel.getUnLearnedCount() + mOptionModel.getReviewCount() > 0){
                option1.setText(String.format(str, (mOptionModel.getUnLearnedCount() + mOptionModel.getReviewCount())));
            }
            else
            {
                option1.setVisibility(View.GONE);
            }

            str = this.mContext.getResources().getString(R.string.learn_option2);
            if (mOptionModel.getUnLearnedCount() > 0) {
            	option2.setText(String.format(str, mOptionModel.getUnLearnedCount()));
            }
            else
            {
                option2.setVisibility(View.GONE);
            }

            str = this.mContext.getResources().getString(R.string.learn_option3);
            if (mOptionModel.getReviewCount() > 0) {
                option3.setVisibility(View.VISIBLE);
                option3.setText(String.format(str, mOptionModel.getReviewCount()));
            }
            else
            {
                option3.setVisibility(View.GONE);
            }

            str = this.mContext.getResources().getString(R.string.learn_option4);
            if (mOptionModel.getTotalCount() > 0) {
                option4.setVisibility(View.VISIBLE);
                option4.setText(String.format(str, mOptionModel.getTotalCount()));
            }
            else
            {
                option4.setVisibility(View.GONE);
            }
		} else {
			// Query path: the condition is first built for all items (third argument false) to get
			// mReviewAllCount. The fourth argument is true only for type 0, which counts over
			// knowledge bases instead of a book or notebook.
			if (mStatisticAdapterType == 0) {
				mQryCond = KbaseModel.instance().getLevelCondOfKrank(mKbiids,
						mKrank, false, true);
				mReviewAllCount = KrecordModel.instance()
						.getKbaseKrecordsCount(mKbiids, mQryCond);
			} else if (mStatisticAdapterType == 1) {
				mQryCond = KbaseModel.instance().getLevelCondOfKrank(mKbiids,
						mKrank, false, false);
				mReviewAllCount = KrecordModel.instance()
						.getReviewBookKrecordsCount(mBkid, mQryCond);
			} else if (mStatisticAdapterType == 2) {
				mQryCond = KbaseModel.instance().getLevelCondOfKrank(mKbiids,
						mKrank, false, false);
				mReviewAllCount = NoteKrecordModel.instance()
						.getKrecordCountByCondition(mQryCond);
			}

	        // refresh count
			if (mStatisticAdapterType == 0) {
				// The condition is then rebuilt for due items only (third argument true) to get
				// mReviewCount, so mQryCond ends holding the due-items condition.
				mQryCond = KbaseModel.instance().getLevelCondOfKrank(mKbiids,
						mKrank, true, true);
				mReviewCount = KrecordModel.instance().getKbaseKrecordsCount(
						mKbiids, mQryCond);
			} else if (mStatisticAdapterType == 1) {
				mQryCond = KbaseModel.instance().getLevelCondOfKrank(mKbiids,
						mKrank, true, false);
				mReviewCount = KrecordModel.instance()
						.getReviewBookKrecordsCount(mBkid, mQryCond);
			} else if (mStatisticAdapterType == 2) {
				mQryCond = KbaseModel.instance().getLevelCondOfKrank(mKbiids,
						mKrank, true, false);
				mReviewCount = NoteKrecordModel.instance()
						.getKrecordCountByCondition(mQryCond);
			}

	        // On the query path only review (button 3) and review-all (button 4) are offered,
	        // whatever initUI set earlier.
	        option1.setVisibility(View.GONE);
	        option2.setVisibility(View.GONE);

			String str = this.mContext.getResources().getString(
					R.string.learn_option3);
			if (mReviewCount > 0) {
				option3.setVisibility(View.VISIBLE);
				option3.setText(String.format(str, mReviewCount));
			} else {
				option3.setVisibility(View.GONE);
			}

			str = this.mContext.getResources().getString(R.string.learn_option4);
			if (mReviewAllCount > 0) {
				option4.setVisibility(View.VISIBLE);
				option4.setText(String.format(str, mReviewAllCount));
			} else {
				option4.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Picks the alert text shown when the chosen mode has nothing to study; mode 4 and any other
	 * value use the same text as mode 1.
	 */
	private String getNoNeedLearnTip() {
		String message = null;
    	switch (mOption) {
		case 1: {
			message = mContext.getResources().getString(
					R.string.no_need_learn_review_message);
		}
			break;
		case 2: {
			message = mContext.getResources().getString(
					R.string.no_need_learn_message);
		}
			break;
		case 3: {
			message = mContext.getResources().getString(
					R.string.no_need_review_message);
		}
			break;
		default: {
			message = mContext.getResources().getString(
					R.string.no_need_learn_review_message);
		}
			break;
		}
    	
    	return message;
	}
	
    /**
     * Returns the item count for the current mode. On the query path it also rebuilds mQryCond to
     * match that count, which studyOrReview then sends to StudyActivity.
     */
    private int getCount() {
    	int count = 0;
		// Same test as in initUnLearnAndReviewCount and studyOrReview: a non-empty book id with
		// krank 255 reads LearnOptionModel.
		if(mBkid!= null && mBkid.length() > 0 && mKrank == 255){
			switch (mOption) {
			case 1:
				// The positive-sum test leaves the count at 0 if the sum is zero or negative.
				if (mOptionModel.getUnLearnedCount() + mOptionModel.getReviewCount() > 0) {
					count = mOptionModel.getUnLearnedCount() + mOptionModel.getReviewCount();
				}
				break;
			case 2:
				count = mOptionModel.getUnLearnedCount();
				break;
			case 3:
				count = mOptionModel.getReviewCount();
				break;
			case 4:
				count = mOptionModel.getTotalCount();
				break;
			default:
				break;
			}
		}else if(!mReviewAll){
            // Due-items condition, matching mReviewCount; type 0 passes true as the fourth
            // argument as in the count queries.
            if (mStatisticAdapterType==0){
                mQryCond = KbaseModel.instance().getLevelCondOfKrank(mKbiids, mKrank, true, true);
            }else{
                mQryCond = KbaseModel.instance().getLevelCondOfKrank(mKbiids, mKrank, true, false);
            }
            count = mReviewCount;
        }else{
        	// All-items condition, matching mReviewAllCount; used after the study-all button.
        	count = mReviewAllCount;
            if (mStatisticAdapterType==0){
                mQryCond = KbaseModel.instance().getLevelCondOfKrank(mKbiids, mKrank, false, true);
            }else{
                mQryCond = KbaseModel.instance().getLevelCondOfKrank(mKbiids, mKrank, false, false);
            }
        }
		
		return count;
    }
	
    /**
     * Starts StudyActivity when getCount is positive and closes the dialog; otherwise it shows the
     * nothing-to-study alert and leaves the dialog open.
     */
    private void studyOrReview()
    {
        final int count = getCount();
        
        if ( count > 0 ) {
	    	// LearnOptionModel path: the extras carry counts, and StudyActivity receives no query
	    	// condition.
	    	if(mBkid!= null && mBkid.length() > 0 && mKrank == 255) {	
	    		Intent intent = new Intent(mContext, StudyActivity.class);
	            Bundle bundle = new Bundle();
	            bundle.putInt("option",mOption);
	            // Mode 4 sends the total as learnCount; every other mode sends the unlearned
	            // count.
	            if (mOption != 4) {
	                bundle.putInt("learnCount", mOptionModel.getUnLearnedCount());
	            } else {
	            	bundle.putInt("learnCount", mOptionModel.getTotalCount());
	            }
	            bundle.putInt("reviewCount",mOptionModel.getReviewCount());
	            // The book id sent is the one LearnOptionModel reports, not mBkid, and kbiid is
	            // fixed at 0.
	            bundle.putString("bkid", mOptionModel.getCurBookMongoId());
	            bundle.putInt("kbiid",0);
	            bundle.putBoolean("keepOrder", mKeepOrder);
	            intent.putExtras(bundle);
	            mContext.startActivity(intent);
	            dismiss();
	    	}else {
	            // Query path: the extras carry the condition mQryCond that getCount just built,
	            // together with the knowledge-base id list.
	            Intent intent = new Intent(mContext, StudyActivity.class);
	            Bundle bundle = new Bundle();
	            bundle.putInt("option",mOption);
	            // getCount is called a second time here; it rebuilds the same condition and
	            // returns the same count as before.
	            bundle.putInt("reviewCount", getCount());
	            bundle.putString("qry_cond", mQryCond);
	            // Type 0 sends an empty book id, so the study is driven only by kbiids and
	            // qry_cond.
	            if (mStatisticAdapterType==0){
	                bundle.putString("bkid", "");
	            }else{
	                bundle.putString("bkid", mBkid);
	            }
	            bundle.putIntegerArrayList("kbiids", mKbiids);
				bundle.putBoolean("keepOrder", mKeepOrder);
	            intent.putExtras(bundle);
	            mContext.startActivity(intent);
	            
	            dismiss();
	    	}
        } else {
        	String message = getNoNeedLearnTip();
        	ViewUtil.showAlert("", message, mContext, null, ErAlertDialog.Icon.Information, 1);
        }
    }
    
    /**
     * Both observed models call this method, and the observable instance tells which kind of data
     * it carries.
     */
    @Override
    public void update(Observable observable, Object data){
        if (observable == PackModel.instance()) {
            // PackModel sends the pack id as an Integer; 0 is ignored, and only the tracked pack
            // refreshes the download button.
            final Integer pkid = (Integer) data;
            if ( pkid != 0 && pkid == mPkid) {
                updateDownloadStatus();
            }
        }
        else if (observable == UserModel.instance()) {
            final UserDataChangedNotify notifyObject = (UserDataChangedNotify)data;
            if (notifyObject != null && notifyObject.mType == UserDataChangedNotify.USER_BOOK_CHANGED) {
                if (notifyObject.mArgs != null) {
                    final String key = notifyObject.mArgs.getString("key");
                    final String bkid = notifyObject.mArgs.getString("bkid");
                    // Reacts only to book changes carrying this dialog's key and a book id
                    // different from the current one; the same book or another key leaves
                    // everything unchanged.
                    if (key != null && key.equals(mNotifyKey) &&
                            bkid != null && !bkid.equals(mBkid)) {
                        // Clearing mRefreshUI lets the new book's pack trigger its own one-time
                        // rebuild after download.
                        mBkid = bkid;
                        mRefreshUI = false;
                		
                        // Rebuilds in the same order as the constructor, but without attaching
                        // listeners again; those from the constructor stay on the same views.
                        initUI();
                		
                        final boolean isNeedDownLoad = initDownLoadUI();
                		if (!isNeedDownLoad) {
                    	    initData();
                    	    initUnLearnAndReviewCount();
                		}
                    }
                }
            }
        }
    }
}
