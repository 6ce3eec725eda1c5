/*
 * Shows a menu of question-type options plus a three-way atoq choice, and reports clicks to a
 * listener as integer codes. Widget ids map to qtype codes through qtypeFromId. The same codes
 * drive setQtype, which checks the matching option, and updateView, which hides the types Krecord
 * does not list as supported for a kbiid and qtype. The static atoq method decides from the qtype,
 * and for qtype 0 from the Kbase type of the kbiid, whether the atoq options are offered.
 */
package com.zensara.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zensara.database.kbase.Kbase;
import com.zensara.database.krecord.Krecord;
import com.zensara.ercet.R;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.theme.Theme;

import java.util.ArrayList;

public class QtypeMenuView extends LinearLayout implements View.OnClickListener {

	private Context mContext;
	public static int QTYPEMENU_ACTION_CLICK = 1130;
	
	private ItemClickListener mListener;
	/**
	 * Receives the codes chosen by a click: a qtype from qtypeFromId, or an atoq of 0 for auto, -1
	 * for yes or 1 for no.
	 */
	public interface ItemClickListener{
		void onQtypeChanged(int qtype);
		void onAtoqChanged(int atoq);
	}
	
	public QtypeMenuView(Context context) {
		super(context);
		mContext = context;
		initUI();
	}

	public QtypeMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initUI();
	}

	private void initUI() {
		LayoutInflater.from(mContext).inflate(R.layout.qtype_menu, this, true);

		initListener();

        Theme.stylizeView(this);
	}

	private void initListener() {
		ImageTextWidget vQtypeAuto = (ImageTextWidget) findViewById(R.id.qtype_auto);
		ImageTextWidget vQypeNormal = (ImageTextWidget) findViewById(R.id.qtype_normal);
		ImageTextWidget vQypeChoice = (ImageTextWidget) findViewById(R.id.qtype_choice);
		ImageTextWidget vQypeChoicePic = (ImageTextWidget) findViewById(R.id.qtype_exam_choice_pic);
		ImageTextWidget vQypeListening = (ImageTextWidget) findViewById(R.id.qtype_listening);
		ImageTextWidget vQypeListeningChoice = (ImageTextWidget) findViewById(R.id.qtype_listening_choice);
		ImageTextWidget vQypeListeningChoicePic = (ImageTextWidget) findViewById(R.id.qtype_listening_choice_pic);
		
		ImageTextWidget vAtoqAuto = (ImageTextWidget) findViewById(R.id.atoq_auto);
		ImageTextWidget vQtoqYes = (ImageTextWidget) findViewById(R.id.atoq_yes);
		ImageTextWidget vAtoqNo = (ImageTextWidget) findViewById(R.id.atoq_no);

		vQtypeAuto.setOnClickListener(this);
		vQypeNormal.setOnClickListener(this);
		vQypeChoice.setOnClickListener(this);
		vQypeChoicePic.setOnClickListener(this);
		vQypeListening.setOnClickListener(this);
		vQypeListeningChoice.setOnClickListener(this);
		vQypeListeningChoicePic.setOnClickListener(this);
		
		vAtoqAuto.setOnClickListener(this);
		vQtoqYes.setOnClickListener(this);
		vAtoqNo.setOnClickListener(this);
		

		// Auto starts checked until setQtype changes the selection.
		vQtypeAuto.setChecked(true);
	}

	/**
	 * Checks only the widget whose mapped code equals qtype, so -1 checks auto and an unmapped
	 * value leaves all seven unchecked.
	 */
	public void setQtype(int qtype) {
		ArrayList<Integer> qtypeIds = new ArrayList<Integer>();
		qtypeIds.add(R.id.qtype_auto);
		qtypeIds.add(R.id.qtype_normal);
		qtypeIds.add(R.id.qtype_choice);
		qtypeIds.add(R.id.qtype_exam_choice_pic);
		qtypeIds.add(R.id.qtype_listening);
		qtypeIds.add(R.id.qtype_listening_choice);
		qtypeIds.add(R.id.qtype_listening_choice_pic);

		for (int id : qtypeIds) {
			ImageTextWidget v = (ImageTextWidget) findViewById(id);
			if (v != null) {
				v.setChecked(qtype == qtypeFromId(id));
			}
		}
	}

	public void setAtoq(int atoq) {
		int[] ids = { R.id.atoq_auto, R.id.atoq_yes, R.id.atoq_no };
		for (int i = 0; i < ids.length; i++) {
			ImageTextWidget v = (ImageTextWidget) findViewById(ids[i]);
			if (v != null) {
				v.setChecked(false);
			}
		}

		// Uses the same codes onClick sends (0 auto, -1 yes, 1 no); any other value leaves all
		// three unchecked.
		if (atoq == 0) {
			ImageTextWidget v = (ImageTextWidget) findViewById(R.id.atoq_auto);
			if (v != null) {
				v.setChecked(true);
			}
		}

		if (atoq == -1) {
			ImageTextWidget v = (ImageTextWidget) findViewById(R.id.atoq_yes);
			if (v != null) {
				v.setChecked(true);
			}
		}

		if (atoq == 1) {
			ImageTextWidget v = (ImageTextWidget) findViewById(R.id.atoq_no);
			if (v != null) {
				v.setChecked(true);
			}
		}
	}

	public void updateView(int kbiid, int qtype) {
		ArrayList<Integer> qtypeIds = new ArrayList<Integer>();
		qtypeIds.add(R.id.qtype_auto);
		qtypeIds.add(R.id.qtype_normal);
		qtypeIds.add(R.id.qtype_choice);
		qtypeIds.add(R.id.qtype_exam_choice_pic);
		qtypeIds.add(R.id.qtype_listening);
		qtypeIds.add(R.id.qtype_listening_choice);
		qtypeIds.add(R.id.qtype_listening_choice_pic);

		// 隐藏除自动以外的所有题形
		for (int id : qtypeIds) {
			View v = findViewById(id);
			if (v != null) {
				if (v.getId() != R.id.qtype_auto) {
					v.setVisibility(GONE);
				}
			}
		}

		// 显示当前支持的题形
		ArrayList<Integer> qtypes = Krecord.getSupportQtypes(kbiid, qtype);
		// Auto was not hidden above, and here it is only set visible if -1 is among the supported
		// codes.
		for (int id : qtypeIds) {
			if (qtypes.contains(qtypeFromId(id))) {
				View v = findViewById(id);
				if (v != null) {
					v.setVisibility(VISIBLE);
				}
			}
		}

		// 显示 atoq
		int atoq = atoq(kbiid, qtype);
		// The three atoq options and their separator show only when atoq gives 0. For qtype 13,
		// atoq gives -1 and they are hidden.
		int[] ids = { R.id.atoq_auto, R.id.atoq_yes, R.id.atoq_no,
				R.id.sep_menu };
		for (int i = 0; i < ids.length; i++) {
			View v = findViewById(ids[i]);
			if (v != null) {
				v.setVisibility(atoq == 0 ? VISIBLE : GONE);
			}
		}
	}

	/**
	 * qtype_auto and any id not listed give -1.
	 */
	public static int qtypeFromId(int qtypeId) {
		int qtype;
		switch (qtypeId) {
		case R.id.qtype_normal:
			qtype = 0;
			break;

		case R.id.qtype_choice:
			qtype = 16;
			break;

		case R.id.qtype_exam_choice_pic:
			qtype = 15;
			break;

		case R.id.qtype_listening:
			qtype = 6;
			break;

		case R.id.qtype_listening_choice:
			qtype = 13;
			break;

		case R.id.qtype_listening_choice_pic:
			qtype = 14;
			break;

		default:
			qtype = -1;
			break;
		}

		return qtype;
	}

	/**
	 * Qtype 0 gives 0 only for a vocabulary Kbase and 1 for any other type. Qtypes 1 to 6 and 15
	 * give 1, 13 and 14 give -1, and any other value, including 16 and -1, gives 0.
	 */
	public static int atoq(int kbiid, int qtype) {
		int rtv = 0;

		switch (qtype) {
		case 0: {
			KbaseModel kbaseModel = KbaseModel.instance();
			Kbase.KBASE_TYPE kbaseType = kbaseModel.getKbaseTypeById(kbiid);

			if (kbaseType == Kbase.KBASE_TYPE.KBASE_TYPE_ORAL) {
				rtv = 1;
			} else if (kbaseType == Kbase.KBASE_TYPE.KBASE_TYPE_VOCABULARY) {
				rtv = 0;
			} else {
				rtv = 1;
			}
			break;
		}
		case 1:
			rtv = 1;
			break;
		case 2:
			rtv = 1;
			break;
		case 3:
			rtv = 1;
			break;
		case 4:
			rtv = 1;
			break;
		case 5:
			rtv = 1;
			break;
		case 6:
			rtv = 1;
			break;
		case 13:
			rtv = -1;
			break;
		case 14:
			rtv = -1;
			break;
		case 15:
			rtv = 1;
			break;
		}

		return rtv;
	}

	public void setItemClickListener(ItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.qtype_auto:
		case R.id.qtype_normal:
		case R.id.qtype_choice:
		case R.id.qtype_exam_choice_pic:
		case R.id.qtype_listening:
		case R.id.qtype_listening_choice:
		case R.id.qtype_listening_choice_pic:
			// mListener is used without a null check, so setItemClickListener must be called
			// before any item can be clicked.
			mListener.onQtypeChanged(qtypeFromId(id));
			break;
		case R.id.atoq_auto:
			mListener.onAtoqChanged(0);
			break;
		case R.id.atoq_yes:
			mListener.onAtoqChanged(-1);
			break;
		case R.id.atoq_no:
			mListener.onAtoqChanged(1);
			break;
		}
	}
}
