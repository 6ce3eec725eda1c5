/*
 * A list row that shows one download pack: its name, its size, its book count, and a download,
 * update or progress state. setPackIndex looks the pack up in the PackModel singleton and
 * remembers its pkid. After that, PackModel notifications that carry that pkid redraw the row. The
 * row adds itself as an observer while it is being built, so release must be called to remove it
 * from the model.
 */
package com.zensara.view.booklist;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensara.database.books.Pack;
import com.zensara.ercet.R;
import com.zensara.model.books.PackModel;
import com.zensara.theme.Theme;

import java.util.Observable;
import java.util.Observer;

public class PackListItem extends LinearLayout implements Observer {

	private Context mContext;

	private int mPkid;
	/**
	 * Passed to PackModel when a pack is looked up by index. The AttributeSet constructor leaves
	 * it at 0.
	 */
	private int mFilter;

	private TextView mPackNamePanel;
	private TextView mPackCommentPanel;
	private TextView mPackSizePanel;
	private TextView mPackNumberPanel;
	private ImageView mIVDownlowd;

	public PackListItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		initUI();
	}

	public PackListItem(Context context, int filter) {
		super(context, null);

		mContext = context;
		mFilter = filter;
		initUI();

	}

	public void release() {
		PackModel.instance().deleteObserver(this);
	}

	private void initUI() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.packlist_item, this, true);
		Theme.stylizeView(view);

		mPackNamePanel = (TextView) this.findViewById(R.id.packitem_name);
		mPackCommentPanel = (TextView) this.findViewById(R.id.pack_comment);
		mPackSizePanel = (TextView) this.findViewById(R.id.packitem_size);
		mPackNumberPanel = (TextView) this.findViewById(R.id.packitem_number);
		mIVDownlowd = (ImageView) this.findViewById(R.id.pack_download);   
		PackModel.instance().addObserver(this);
	}

	private String getPackSizeStr(Pack pack) {
		String strSize = "";
		float fSixe = 0;

		boolean bFlag = PackModel.instance().existPack(pack);
		// A pack already on the device shows dbSize, otherwise it shows size. Below 1 MiB the
		// value is shown in whole KB, so 512000 becomes 500KB. Above that it is shown in MB with
		// two decimals, so 3145728 becomes 3.00MB. Each case is then placed in its own string
		// resource.
		int size = bFlag ? pack.dbSize : pack.size;

		if (size < 1024 * 1024) {
			fSixe = (float) size / 1024;
			strSize = String.format("%.0fKB", fSixe);
		} else {
			fSixe = (float) size / 1024 / 1024;
			strSize = String.format("%.2fMB", fSixe);

		}

		if (bFlag)
			strSize = String
					.format(getResources().getString(R.string.pack_ram_size),
							strSize);
		else
			strSize = String.format(getResources().getString(R.string.pack_size),
					strSize);

		return strSize;
	}

	private void setPackData(Pack pack) {
		boolean bDownloadVoice = PackModel.instance().needDownloadVoice(pack);
		boolean bNeedDownload = PackModel.instance().needDownload(pack);
		boolean bNeedUpdate =  PackModel.instance().needUpdate(pack);
		// Theme mode 0 selects the _night icon variants.
		int NightMode = Theme.instance().getCurThemeMode();
		String strComment = "";
		
		// If the pack is on the device, the icon is shown only when a voice download or an update
		// is pending. An update takes the update icon; otherwise the download icon is used.
		if (PackModel.instance().existPack(pack)) { // 表示下载完成；
			//有语音包或需要更新情况下，图标显示可以下载
			mPackCommentPanel.setVisibility(View.GONE);
			mIVDownlowd
					.setVisibility(bDownloadVoice||bNeedUpdate ? View.VISIBLE : View.GONE);
			if(bNeedUpdate)
				mIVDownlowd
					.setImageResource(NightMode == 0 ? R.drawable.icon_update_night
							: R.drawable.icon_update);
			else
			    mIVDownlowd
					.setImageResource(NightMode == 0 ? R.drawable.icon_download_night
							: R.drawable.icon_download);
		} else if( bNeedDownload){// 需要下载,显示等待下载
			mPackCommentPanel.setVisibility(View.GONE);
			mIVDownlowd.setVisibility(View.VISIBLE);
			mIVDownlowd.setImageResource(NightMode == 0 ? R.drawable.icon_download_night
					: R.drawable.icon_download);
		}  
		else {// 显示等待下载或下载百分比；
			mIVDownlowd.setImageResource(NightMode == 0 ? R.drawable.icon_download_night
					: R.drawable.icon_download);
			
			// A negative progress means the pack is waiting, and exactly 100 means it is being
			// unpacked. Any other value is shown as a percentage, so 42 gives "42%".
			if (pack.progress < 0) // 等待状态；
				strComment = mContext
						.getString(R.string.download_waitting_desc);
			else if (pack.progress == 100)
				strComment = mContext
						.getString(R.string.unzip_voice_progress_desc);
			else {
				strComment = String.format(
						mContext.getString(R.string.do_downloading_tip),
						pack.progress + "%");
			}
		}

		mPackNamePanel.setText(pack.name);
		// The comment panel is shown only when one of the progress texts was chosen. The first two
		// branches hide it.
		if (!TextUtils.isEmpty(strComment)) {
			mPackCommentPanel.setVisibility(View.VISIBLE);
			mPackCommentPanel.setText(strComment);
		}

		mPackSizePanel.setText(getPackSizeStr(pack));

		strComment = String.format(
				getResources().getString(R.string.pack_book_number),
				pack.books0_count);
		mPackNumberPanel.setText(strComment);
	}

	public void setPackIndex(int index) {
		Pack pack = PackModel.instance().getPackBySyncFlag(index, mFilter);
		// Remembered so that update can match PackModel notifications to this row.
		mPkid = pack.pkid;

		setPackData(pack);
	}

	@Override
	public void update(Observable observable, Object data) {
		if ( observable == PackModel.instance() ) {
			// The notification data is expected to be the pkid of the pack that changed, and it is
			// unboxed for the comparison.
			Integer pkid = (Integer) data;
			if ( pkid == mPkid ) {
				Pack pack = PackModel.instance().getPackById(mPkid);
				setPackData(pack);				
			}
		}
	}
	
	
}
