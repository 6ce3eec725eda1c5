/*
 * Shows one pack chosen by the "pkid" intent extra and lets the user start or cancel downloads of
 * the pack and of its voice data. onCreate inflates the layout, subscribes to the PackModel
 * singleton, then init reads the id, fills in the title, HTML description and sizes, and draws the
 * buttons. updateStatus always re-reads the pack from PackModel and maps its flags and progress to
 * each button's visibility, icon and label. Button clicks and model notifications both end in
 * updateStatus, and the subscription is removed in onDestroy.
 */
package com.zensara.ercet;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zensara.controller.session.SessionController;
import com.zensara.controller.speaker.Speaker;
import com.zensara.database.books.Pack;
import com.zensara.model.books.PackModel;
import com.zensara.theme.Theme;
import com.zensara.util.view.ViewUtil;
import com.zensara.view.customview.ErActivity;
import com.zensara.view.customview.ErAlertDialog;
import com.zensara.view.customview.ImageTextWidget;

import java.util.Observable;
import java.util.Observer;

public class PackDetailActivity extends ErActivity implements Observer, View.OnClickListener {

	/**
	 * Id of the pack on screen, set once in init; every later lookup passes it back to PackModel,
	 * so the buttons reflect the model's current state rather than a held Pack.
	 */
	private int m_pkid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When restartMeIfInvalid returns true, no layout is set and no observer is registered;
		// onDestroy still calls deleteObserver.
		if (restartMeIfInvalid()) {
			return;
		}
		
		mRootView = getLayoutInflater().inflate(R.layout.pack_detail, null);
		setContentView(mRootView);
		
		initHeaderBar();
		
		initTheme();
		
		// update() compares notifications against m_pkid, which init sets right after this
		// registration.
		PackModel.instance().addObserver(this);

		init();
	}
	
	@Override
	public void onDestroy() {
		PackModel.instance().deleteObserver(this);
		
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Stops any speech from the Speaker singleton whenever the screen leaves the foreground.
		Speaker.instance().cancelSpeak();
		
		super.onPause();
	}
	
	private void init() {
		if (this.getIntent() != null) {
			Bundle bundle = this.getIntent().getExtras();			
			// Without a "pkid" extra the views keep their inflated content and neither button gets
			// a click listener.
			if (bundle == null || !bundle.containsKey("pkid")) {
				return;
			}

			m_pkid = bundle.getInt("pkid");
			Pack pack = PackModel.instance().getPackById(m_pkid);
			
			TextView tvTitle = (TextView)findViewById(R.id.pack_title);
			tvTitle.setText(pack.name);
			
			ImageTextWidget vDownload = (ImageTextWidget)findViewById(R.id.download_pack);
			vDownload.setOnClickListener(this);
			
			ImageTextWidget vVoice = (ImageTextWidget)findViewById(R.id.download_voice);
			vVoice.setOnClickListener(this);
			
			String desc = PackModel.instance().descOfPack(pack);
			TextView tvDesc = (TextView)findViewById(R.id.pack_desc);
			tvDesc.setText(Html.fromHtml(desc));
			
			TextView vPackInfo = (TextView)findViewById(R.id.pack_book);
			TextView vVoiceInfo = (TextView)findViewById(R.id.pack_voice);
			// Builds "label：size" with a full-width colon; for example pack.size 2621440 gives
			// "2.50MB" after the label.
			String sInfo = String.format("%s：%s",
					getResources().getString(R.string.pack_book_info),
					getSizeDesc(pack.size));
			
			vPackInfo.setText(sInfo);
			// The voice line is written only for a positive voiceSize; otherwise the TextView
			// keeps its layout text.
			if (pack.voiceSize > 0) {
				sInfo = String.format("%s：%s", getResources().getString(R.string.pack_voice_info),
						getSizeDesc(pack.voiceSize));
				vVoiceInfo.setText(sInfo);
			}
			
			updateStatus();
		}
	}
	
	/**
	 * Recomputes both buttons from the model, where theme mode 0 picks the night drawables. Pack
	 * flags are compared by range, so the order of the SYNC_PACK constants matters: at or above
	 * DOWNLOADED hides the button, at or below NEED_UPDATE offers download, update or retry, and
	 * anything between counts as downloading.
	 */
	private void updateStatus() {
		ImageTextWidget vCmdDownload = (ImageTextWidget)findViewById(R.id.download_pack);
		ImageTextWidget vCmdVoice = (ImageTextWidget)findViewById(R.id.download_voice);
		int mode = Theme.instance().getCurThemeMode();
		
		Pack pack = PackModel.instance().getPackById(m_pkid);
		if (pack.syncFlag >= PackModel.SYNC_PACK_DOWNLOADED) {
			vCmdDownload.setVisibility(View.GONE);
		} else if (pack.syncFlag <= PackModel.SYNC_PACK_NEED_UPDATE){
			vCmdDownload.setVisibility(View.VISIBLE);
			if (pack.syncFlag == PackModel.SYNC_PACK_DOWNLOAD_FAILED) {
				vCmdDownload.setImageResource(mode == 0 ? R.drawable.cmd_download_fail_night : R.drawable.cmd_download_fail);
				vCmdDownload.setText(getResources().getString(R.string.btn_icon_download_fail));
			} else if (pack.syncFlag == PackModel.SYNC_PACK_NEED_UPDATE) {
				vCmdDownload.setImageResource(mode == 0 ? R.drawable.cmd_update_night : R.drawable.cmd_update);
				vCmdDownload.setText(getResources().getString(R.string.btn_icon_update));
			} else {
				vCmdDownload.setImageResource(mode == 0 ? R.drawable.cmd_download_night : R.drawable.cmd_download);
				vCmdDownload.setText(getResources().getString(R.string.btn_icon_download));
			}
		} else {  // 下载中
			vCmdDownload.setVisibility(View.VISIBLE);
			// A negative progress means queued, 0 to 99 shows a percentage (42 gives ": 42%"), and
			// exactly 100 shows the unzip label with no icon; above 100 nothing changes.
			if (pack.progress < 0) {
				vCmdDownload.setImageResource(mode == 0 ? R.drawable.cmd_abort_download_night : R.drawable.cmd_abort_download);
				vCmdDownload.setText(getResources().getString(R.string.btn_icon_download) + ": " + 
						getResources().getString(R.string.download_waitting_desc));
			} else if (pack.progress >= 0 && pack.progress < 100) {
				vCmdDownload.setImageResource(mode == 0 ? R.drawable.cmd_abort_download_night : R.drawable.cmd_abort_download);
				vCmdDownload.setText(getResources().getString(R.string.btn_icon_download) + ": " + 
						String.format("%d%%", pack.progress));
			} else if (pack.progress == 100) {
				vCmdDownload.setImageResource(0);
				vCmdDownload.setText(getResources().getString(R.string.unzip_voice_progress_desc));
			}
		}
		
		// Re-enabled on each call because the unzip branch disables it, and it would otherwise
		// stay disabled after unzipping ends.
		vCmdVoice.setEnabled(true);
		if (pack.voicePackSyncFlag == PackModel.SYNC_VOICE_DOWNLOADED) {
			vCmdVoice.setVisibility(View.GONE);
		} else if (pack.voicePackSyncFlag <= PackModel.SYNC_VOICE_NEED_DOWNLOAD) {
			vCmdVoice.setVisibility(View.VISIBLE);
			if (pack.voicePackSyncFlag == PackModel.SYNC_VOICE_DOWNLOAD_FAILED) {
				vCmdVoice.setImageResource(mode == 0 ? R.drawable.cmd_download_fail_night :R.drawable.cmd_download_fail);
				vCmdVoice.setText(getResources().getString(R.string.download_voice_failed));
			} else {
				vCmdVoice.setImageResource(mode == 0 ? R.drawable.cmd_download_night : R.drawable.cmd_download);
				vCmdVoice.setText(getResources().getString(R.string.btn_download_voice));
			}
		} else if (pack.voicePackSyncFlag == PackModel.SYNC_VOICE_DOWNLOADING || pack.voicePackSyncFlag == PackModel.SYNC_VOICE_DEPEND_DOWNLOADING) {
			vCmdVoice.setVisibility(View.VISIBLE);
			vCmdVoice.setImageResource(mode == 0 ? R.drawable.cmd_abort_download_night : R.drawable.cmd_abort_download);
			vCmdVoice.setText(getResources().getString(R.string.btn_download_voice) + ": " + 
					String.format("%d%%", pack.voicePackProgress));
		} else if (pack.voicePackSyncFlag == PackModel.SYNC_VOICE_WAITTING) {
			vCmdVoice.setVisibility(View.VISIBLE);
			vCmdVoice.setImageResource(mode == 0 ? R.drawable.cmd_abort_download_night : R.drawable.cmd_abort_download);
			vCmdVoice.setText(getResources().getString(R.string.btn_download_voice) + ": " + 
					getResources().getString(R.string.download_waitting_desc));
		} else if (pack.voicePackSyncFlag == PackModel.SYNC_VOICE_UNZIPING || pack.voicePackSyncFlag == PackModel.SYNC_VOICE_DEPEND_UNZIPING) {
			// This branch leaves visibility as the previous call set it and only disables the
			// button.
			vCmdVoice.setEnabled(false);
			vCmdVoice.setImageResource(mode == 0 ? R.drawable.cmd_download_night : R.drawable.cmd_download);
			vCmdVoice.setText(getResources().getString(R.string.btn_download_voice) + ": " + 
					getResources().getString(R.string.unzip_voice_progress_desc));
		}
	}
	
	/**
	 * Sizes are in bytes: below 1 MiB they print as KB, otherwise as MB, with two decimals in the
	 * default locale. For example 512000 gives "500.00KB" and 1048576 gives "1.00MB".
	 */
	private String getSizeDesc(int size) {
		String sizeDesc = "";
		
		if (size < 1024 * 1024) {
			sizeDesc = String.format("%.2fKB", size / 1024.0f);
		} else {
			sizeDesc = String.format("%.2fMB", size / 1024.0f / 1024.0f);
		}
		
		return sizeDesc;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.download_pack: {
			// In visitor mode both buttons only show an alert and leave the model untouched.
			if (SessionController.instance().isVisitorMode()) {
				String message = getResources().getString(R.string.pack_download_visitor_deny);
				ViewUtil.showAlert(message, this, null, ErAlertDialog.Icon.Information);
				return;
			}
			
			Pack pack = PackModel.instance().getPackById(m_pkid);
			// Starts a download for any flag at or below NEED_UPDATE and cancels only on exactly
			// DOWNLOADING; for any other flag the click just redraws.
			if (pack.syncFlag <= PackModel.SYNC_PACK_NEED_UPDATE) {
				PackModel.instance().startDownload(m_pkid);
			} else if (pack.syncFlag == PackModel.SYNC_PACK_DOWNLOADING) {
				PackModel.instance().cancelDownload(m_pkid);
			}
			// Redraws at once instead of waiting for the model to notify.
			updateStatus();
		} break;
		case R.id.download_voice: {
			if (SessionController.instance().isVisitorMode()) {
				String message = getResources().getString(R.string.pack_download_visitor_deny);
				ViewUtil.showAlert(message, this, null, ErAlertDialog.Icon.Information);
				return;
			} 
			
			Pack pack = PackModel.instance().getPackById(m_pkid);
			// Any voice flag above NEED_DOWNLOAD, including waiting and downloading, goes to
			// stopDownloadVoice.
			if (pack.voicePackSyncFlag <= PackModel.SYNC_VOICE_NEED_DOWNLOAD) {
				PackModel.instance().startDownloadVoice(m_pkid);
			} else {
				PackModel.instance().stopDownloadVoice(m_pkid);
			}
			updateStatus();
		} break;
		default:
			break;
		}
	}
	
	@Override
	public void update(Observable observable, Object object) {
		if (observable == PackModel.instance()) {
			Integer pkid = (Integer)object;
			if (pkid.intValue() == m_pkid) {
				updateStatus();
			} else {
				Pack pack = PackModel.instance().getPackById(m_pkid);
				if (pack.pkid == pkid.intValue()) {
					updateStatus();
				}
			}
		}
	}
}
