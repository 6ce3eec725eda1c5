/*
 * Shows the evaluation setup screen, where four radio buttons pick a question-count index kept in
 * EvaluateOptionModel and a popup list picks a knowledge base by its position. onCreate builds the
 * screen in a fixed order: initData creates the model and the button list, initUI finds the
 * bank-name label and bar, initListeners wires the clicks, and initKbase fills the popup.
 * initKbase must come after initUI because it writes to that label. The start button passes the
 * model's kbiid and totalCount to EvaluateActivity and closes this screen, while the history
 * button opens ExamEvaluateHistoryActivity with the same kbiid.
 */
package com.zensara.ercet;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zensara.model.evaluate.EvaluateOptionModel;
import com.zensara.theme.StylizedArrayAdapter;
import com.zensara.theme.Theme;
import com.zensara.util.device.UnitConverter;
import com.zensara.util.view.ViewUtil;
import com.zensara.view.customview.ErActivity;
import com.zensara.view.customview.HeaderBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 设置测评的相关数值.
 *
 */
public class EvaluateOptionActivity extends ErActivity {

    /**
     * Holds every choice made on this screen; it is created in initData and read by all the click
     * listeners, so those listeners rely on initData having run first.
     */
    private EvaluateOptionModel mOptionModel;

    // viewholder

    private List<RadioButton> mOptionList;
    private LinearLayout mKbaseLayout = null;
    private View mKbaseRootView = null;
    private TextView mKbaseNaveView = null;
    private ListView mListView = null;

    private PopupWindow mPopupWindow = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When restartMeIfInvalid returns true, onCreate stops here, before any view or model is
        // set up.
        if (restartMeIfInvalid()) {
            return;
        }

        // inflate views
        mRootView = getLayoutInflater().inflate(R.layout.evaluateoption, null);

        // set content view
        setContentView(mRootView);

        initTheme();

        initData();

        initUI();

        initListeners();

        // Runs last because it needs the model from initData and the name label from initUI.
        initKbase();
    }

    private void initData() {
        mOptionModel = new EvaluateOptionModel();
        mOptionList = new ArrayList<RadioButton>();

        // The list order must match the indices set in initListeners, from position 0 for the
        // 10-item button to position 3 for 200 items, so that the stored index checks the right
        // button.
        mOptionList.add((RadioButton) findViewById(R.id.opt_10_items));
        mOptionList.add((RadioButton) findViewById(R.id.opt_50_items));
        mOptionList.add((RadioButton) findViewById(R.id.opt_100_items));
        mOptionList.add((RadioButton) findViewById(R.id.opt_200_items));

        // 检查测评题目数量的合法范围
        int index = mOptionModel.getTotalCountIndex();
        // Example: a stored index of 4 with four buttons fails this check, so 0 is used and
        // written back to the model, which keeps the model and the checked button in agreement.
        if (index >= mOptionList.size() || index < 0) {
            // reset to the first option
            index = 0;
            mOptionModel.setTotalCountIndex(index);
        }

        // 设置测评题目选项的选中状态
        mOptionList.get(index).setChecked(true);

        HeaderBar headerBar = (HeaderBar) findViewById(R.id.header);
        if (headerBar != null) {
            headerBar.setActivity(this);
            headerBar.hideHomeBtn();
        }

        // get extras
        final Intent intent = getIntent();
        // The caller may pass initFailed, and only a true value shows the no-bank message; a
        // missing Bundle or key shows nothing.
        final Bundle bl = intent.getExtras();
        if (bl != null) {
            boolean flag = bl.getBoolean("initFailed");
            if (flag) {
                //There's no Kbank
                String message = getResources().getString(R.string.evaluate_option_nobook);
                ViewUtil.messageBox(message, this);
            }
        }
    }

    /**
     * 初始化题库选择列表.
     */
    private void initKbase() {
        mKbaseRootView = LayoutInflater.from(this).inflate(R.layout.kbaseselectlist, null, true);

        Theme.stylizeView(mKbaseRootView);

        mListView = (ListView) mKbaseRootView.findViewById(R.id.kbase_listView);

        final Vector<String> names = mOptionModel.getKbasesString();
        // Position that is shown in the label and checked in the list at start; it is fixed at 0
        // here.
        int selected = 0;

        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setDivider(new ColorDrawable(Theme.instance().getData().panelListSepColor));
        mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.sep_width));

        final StylizedArrayAdapter adapter = new StylizedArrayAdapter(this,
                R.layout.checked_text_view, names);

        // Vector.elementAt throws ArrayIndexOutOfBoundsException when the name list is empty, so
        // an empty bank list leaves the label blank instead of crashing.
        try {
            mKbaseNaveView.setText(names.elementAt(selected));
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.d(getClass().getSimpleName(),
                    String.format("invalid kbase index %d", selected));
            mKbaseNaveView.setText("");
        }

        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index,
                                    long id) {
                // Stores the clicked row position as the kbase id, so the model must map positions
                // to banks in the same order in which getKbasesString returned the names.
                mOptionModel.setKbaseId(index);
                mKbaseNaveView.setText(names.elementAt(index));
                mPopupWindow.dismiss();

            }
        };

        mListView.setAdapter(adapter);

        // Keeps setItemChecked within the adapter's range, so an empty list checks nothing.
        if (selected > -1 && selected < mListView.getCount()) {
            mListView.setItemChecked(selected, true);
            mListView.setSelection(selected);
        }

        mListView.setOnItemClickListener(itemClickListener);

        // The last argument makes the popup focusable, and its height wraps the list; the bar's
        // click listener shows it and a row click dismisses it.
        mPopupWindow = new PopupWindow(mKbaseRootView,
                UnitConverter.dip2px(this, 160), LayoutParams.WRAP_CONTENT, true);
    }

    private void initUI() {
        mKbaseNaveView = (TextView) findViewById(R.id.textview_kbase_name);
        mKbaseLayout = (LinearLayout) findViewById(R.id.container_kbasebar);
    }

    /**
     * 初始化监控器.
     */
    private void initListeners() {
        mKbaseLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Gives the popup a background before it is shown, which PopupWindow needs on
                // older platforms to close on outside touches. It then applies the
                // AnimationLeftEnter style and anchors the list below the tapped bar.
                mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                mPopupWindow.setAnimationStyle(R.style.AnimationLeftEnter);
                mPopupWindow.showAsDropDown(v);
                mPopupWindow.update();
            }
        });

        Button startBtn = (Button) findViewById(R.id.startEvaluateBtn);
        Button btnHistory = (Button) findViewById(R.id.cmd_history);

        btnHistory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EvaluateOptionActivity.this,
                        ExamEvaluateHistoryActivity.class);
                intent.putExtra("kbiid", mOptionModel.getKbiid());
                intent.putExtra("type", ExamEvaluateHistoryActivity.DATA_TYPE_EST);
                startActivity(intent);
            }
        });

        startBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EvaluateOptionActivity.this,
                        EvaluateActivity.class);

                Bundle bl = new Bundle();
                bl.putInt("kbiid", mOptionModel.getKbiid());
                bl.putInt("totalCount", mOptionModel.getTotalCount());

                intent.putExtras(bl);
                // The activity finishes right after the launch, so this setup screen does not stay
                // on the back stack behind the evaluation.
                EvaluateOptionActivity.this.startActivityForResult(intent,
                        7687);
                EvaluateOptionActivity.this.finish();
            }
        });

        for (int i = 0; i < mOptionList.size(); i++) {
            mOptionList.get(i).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.opt_10_items:
                            // Button ids map to indices 0 to 3 in the same order as mOptionList;
                            // any other id falls to the default, which picks index 1.
                            mOptionModel.setTotalCountIndex(0);
                            break;
                        case R.id.opt_50_items:
                            mOptionModel.setTotalCountIndex(1);
                            break;
                        case R.id.opt_100_items:
                            mOptionModel.setTotalCountIndex(2);
                            break;
                        case R.id.opt_200_items:
                            mOptionModel.setTotalCountIndex(3);
                            break;
                        default:
                            mOptionModel.setTotalCountIndex(1);
                            break;
                    }
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the activity explicitly, and the event is still passed on to the
        // superclass afterward.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the superclass; no request code or result is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
