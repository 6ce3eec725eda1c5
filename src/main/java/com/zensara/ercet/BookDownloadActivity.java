/*
 * Shows a book's download screen: it reads the book id from the launching intent, finds which pack
 * holds the book, and shows that pack's sync state on a single download button. The activity
 * observes the pack model from onCreate until onDestroy, so each pack change whose id matches the
 * resolved pack redraws the button through updateDownloadStatus. A click starts a download when
 * the pack's sync flag is negative and cancels it when the flag is zero, while visitors get an
 * alert instead. In exam mode the activity closes once the pack reaches the downloaded state.
 */
package com.zensara.ercet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zensara.controller.session.SessionController;
import com.zensara.database.books.Book;
import com.zensara.database.books.Pack;
import com.zensara.model.books.BookModel;
import com.zensara.model.books.PackModel;
import com.zensara.theme.Theme;
import com.zensara.util.view.ViewUtil;
import com.zensara.view.customview.ErActivity;
import com.zensara.view.customview.ErAlertDialog;
import com.zensara.view.customview.HeaderBar;
import com.zensara.view.customview.ImageTextWidget;
import com.zensara.view.skin.ErSkinContext;

import java.util.Observable;
import java.util.Observer;

public class BookDownloadActivity extends ErActivity implements Observer {
	private String mBkid;
	/**
	 * Pack id resolved in init; every later lookup, click and observer notification is keyed on
	 * it, and it stays 0 when the book is not found.
	 */
	private int mPkid;
	/**
	 * Target codes compared against mGotoActivity; only the exam value changes behavior, by
	 * finishing the activity once the pack is downloaded.
	 */
	private static int GOTO_LEARNOPTION_ACTIVITY = 0;
	private static int GOTO_EXAMOPTION_ACTIVITY = 1;
	private int mGotoActivity = GOTO_LEARNOPTION_ACTIVITY;
	/**
	 * Latches true the first time the pack is seen as downloaded, so the completion step runs once
	 * even though pack updates keep arriving.
	 */
	private boolean mGoto = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Layout, observer registration and listeners are set up only when the base class does not
		// restart the activity.
		if (restartMeIfInvalid() == false) {
			ErSkinContext.setContentViewEx(this, R.layout.book_download);
			Theme.stylizeView(findViewById(android.R.id.content));

			// Oberver pack model.
			PackModel.instance().addObserver(this);
			// init must run before updateDownloadStatus, since it resolves mPkid, which the status
			// update looks up.
			init();
			initListener();

			// Update download status.
			updateDownloadStatus();
		}
	}

	@Override
	public void onDestroy() {
		// Delete observer.
		PackModel.instance().deleteObserver(this);

		super.onDestroy();
	}

	private void init() {
		HeaderBar headerBar = (HeaderBar) findViewById(R.id.header);
		if (headerBar != null) {
			headerBar.setActivity(this);
		}

		// Read argument and initialize the data.
		Intent intent = getIntent();
		if (intent != null) {
			// An "exam" extra set to true switches to exam mode; a missing extra keeps learn mode.
			if (intent.getBooleanExtra("exam", false)) {
				mGotoActivity = GOTO_EXAMOPTION_ACTIVITY;
			}

			mBkid = intent.getStringExtra("bkid");
		}

		Book book = BookModel.instance().getBook(mBkid);
		if (book != null) {
			// The book's own pkid is preferred; if the pack model does not know it, the loop takes
			// the first id in book.pkids that resolves to a pack, e.g. pkid 7 unknown and pkids
			// [7, 12] with 12 known gives mPkid 12. If none resolves, mPkid keeps the unresolved
			// value and pack stays null.
			mPkid = book.pkid;

			// Check whether book is contained in pack, if not, select one default.
			Pack pack = PackModel.instance().getPackById(mPkid);
			if (pack == null) {
				for (int ii = 0; ii < book.pkids.size(); ++ii) {
					int pkid = book.pkids.get(ii);
					pack = PackModel.instance().getPackById(pkid);
					if (pack != null) {
						mPkid = pkid;
						break;
					}
				}
			}

			// Set name and description.
			TextView tv = (TextView) findViewById(R.id.pack_title);
			tv.setText(book.getFullName());

			TextView tv1 = (TextView) findViewById(R.id.pack_desc);

			String desc = String.format(getResources().getString(R.string.pack_download_desc), book.name);
			// With no resolved pack, the second sentence is formatted with an empty pack name.
			String desc2 = String.format(getResources().getString(R.string.pack_download_desc2), pack != null ? pack.name : "");
			String s = String.format("%s %s", desc, desc2);
			tv1.setText(s);
		}
	}

	/**
	 * Synchronized, so calls from the click handler and from observer callbacks do not interleave.
	 * The checks run from downloaded, to needing download or failed, to waiting (progress below
	 * 0), to downloading (0 to 99), to unpacking at exactly 100; e.g. progress 42 shows the
	 * download label followed by ": 42%".
	 */
	private synchronized void updateDownloadStatus() {
		Pack pack = PackModel.instance().getPackById(mPkid);
		if (pack == null) {
			// Leaves the button untouched when mPkid has no pack, e.g. when the book lookup
			// failed.
			return;
		}
		ImageTextWidget downloadBtn = (ImageTextWidget) findViewById(R.id.btn_download_book);

		// Flags at or above the downloaded level count as finished; only exam mode closes the
		// screen, while learn mode just sets mGoto.
		if (pack.syncFlag >= PackModel.SYNC_PACK_DOWNLOADED) {
			if (mGoto == false) {
				mGoto = true;
				if (mGotoActivity == GOTO_EXAMOPTION_ACTIVITY) {
					finish();
				}
			}
		} else if (pack.syncFlag <= PackModel.SYNC_PACK_NEED_DOWNLOAD) {
			// Failure lies inside the need-download range, so it is tested within that branch to
			// swap in the failure icon and label.
			if (pack.syncFlag == PackModel.SYNC_PACK_DOWNLOAD_FAILED) {
				downloadBtn.setImageResource(R.drawable.cmd_download_fail);
				downloadBtn.setText(getResources().getString(
						R.string.btn_icon_download_fail));
			} else {
				downloadBtn.setImageResource(R.drawable.cmd_download);
				downloadBtn.setText(getResources().getString(R.string.btn_icon_download));
			}
		} else if (pack.progress < 0) { // Waitting
			downloadBtn.setImageResource(R.drawable.cmd_abort_download);
			downloadBtn.setText(getResources().getString(
					R.string.btn_icon_download)
					+ ": "
					+ getResources().getString(R.string.download_waitting_desc));
		} else if (pack.progress >= 0 && pack.progress < 100) { // Downloading.
			downloadBtn.setImageResource(R.drawable.cmd_abort_download);
			downloadBtn.setText(getResources().getString(
					R.string.btn_icon_download)
					+ ": "
					+ String.format("%d%%", pack.progress));
		} else if (pack.progress == 100) {
			// Progress 100 means the download is over but unpacking continues, so the icon is
			// cleared and an unzip message is shown.
			downloadBtn.setImageResource(0);
			downloadBtn
					.setText(getResources().getString(R.string.unzip_voice_progress_desc));
		}
	}

	private void initListener() {
		ImageTextWidget btn = (ImageTextWidget) findViewById(R.id.btn_download_book);

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SessionController.instance().isVisitorMode()) {
					String message = BookDownloadActivity.this.getResources()
							.getString(R.string.pack_download_visitor_deny);
					ViewUtil.showAlert(message, BookDownloadActivity.this, null,
							ErAlertDialog.Icon.Information);
				} else {
					Pack pack = PackModel.instance().getPackById(mPkid);
					if (pack == null) {
						return;
					}

					// Negative flags start a download, a zero flag cancels the running one, and
					// positive flags do nothing on click.
					if (pack.syncFlag < 0) {
						// The button is redrawn at once on success; later progress arrives through
						// update.
						if (PackModel.instance().startDownload(mPkid)) {
							updateDownloadStatus();
						} else {
							// Alert that the download could not be started.
							String message = BookDownloadActivity.this
									.getResources().getString(
											R.string.pack_download_failed);
							ViewUtil.showAlert(message,
									BookDownloadActivity.this, null,
									ErAlertDialog.Icon.Information);
						}
					} else if (pack.syncFlag == 0) {
						PackModel.instance().cancelDownload(mPkid);

						updateDownloadStatus();
					}
				}
			}
		});
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// Data from the pack model is read as the changed pack id; only changes to this screen's
		// pack redraw the button.
		if (observable == PackModel.instance()) {
			Integer pkid = (Integer) data;
			if (pkid == mPkid) {
				updateDownloadStatus();
			}
		}
	}
}
