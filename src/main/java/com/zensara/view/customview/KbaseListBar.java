/*
 * A bar holding a single-choice list: an "all" entry followed by the names from KbaseModel, sorted
 * with Chinese-locale collation. A tap maps the chosen row to an id, reports it to KbaseModel
 * under the key set by setKey, optionally makes it the current one, and optionally hides a view.
 * The selected position is kept in mCurSel, so that a later load or setCurSel re-checks it.
 */
package com.zensara.view.customview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zensara.ercet.R;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.theme.StylizedArrayAdapter;
import com.zensara.theme.Theme;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class KbaseListBar extends LinearLayout {
        private String mKey;
        /**
         * When true, a row tap hides mViewToHide. Both fields are set together by setHideOnClick.
         */
        private Boolean mHideOnClick = false;
        private View mViewToHide = null;
        /**
         * When false, a tap only calls setKbaseChanged and leaves KbaseModel's current id
         * unchanged.
         */
        private Boolean mChangeCurrentKbase = true;
        /**
         * A position in the displayed list, where 0 is the "all" entry. -1 means no selection has
         * been made yet.
         */
        private int mCurSel = -1;

        public KbaseListBar(Context context) {
                super(context);
        }

        public KbaseListBar(Context context, AttributeSet attrs) {
                super(context, attrs);
                LayoutInflater.from(context).inflate(R.layout.kbaseselectlist, this, true);
        }

        public void setChangeCurrentKbase(Boolean bSet) {
                mChangeCurrentKbase = bSet;
        }

        public void setKey(String key) {
                mKey = key;
        }

        /**
         * The list is looked up from the root view, so the first kbase_listView in the window is
         * used. Null entries from the filter are dropped before sorting.
         */
        public void load(int bookFilter) {
                initTheme();
                final String[] names;
                ListView listView = (ListView) getRootView().findViewById(R.id.kbase_listView);
                final ArrayList<String> names_list=new ArrayList<String>();
                names=KbaseModel.instance().getKbaseNamesByFilter(bookFilter);
                for(int i = 0;i < names.length;i++){
                        if (names[i] == null) continue;
                        names_list.add(names[i]);
                }

                final Collator cmp = Collator.getInstance(Locale.CHINA);
                if(names_list.size()>1)
                Collections.sort(names_list, new Comparator<String>() {
                        @Override
                        public int compare(String arg0, String arg1) {
                                return cmp.compare(arg0, arg1);
                        }
                });
                // Added after sorting so that "all" always sits at position 0. The click handler
                // relies on this by mapping position 0 to id 0 without a lookup.
                names_list.add(0, KbaseListBar.this.getContext().getString(R.string.label_kbase_all));
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                listView.setDivider(new ColorDrawable(Theme.instance().getData().panelListSepColor));
                listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.sep_width));
                StylizedArrayAdapter adapter = new StylizedArrayAdapter(getContext(), R.layout.kbase_list_item, names_list);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position,
                                        long id) {
                                mCurSel = position;
                                int kbid;
                                if (position == 0) {
                                        kbid = 0;
                                } else {
                                        // Other rows are turned back into an id by their name. The
                                        // list holds only names, so lookup by name is the only
                                        // path back to an id.
                                        kbid = KbaseModel.instance().getKbiidbyName(names_list.get(position));
                                }
                                KbaseModel.instance().setKbaseChanged(mKey, kbid);
                                if(mChangeCurrentKbase)
                                        KbaseModel.instance().setCurrentKbiid(kbid);
                                if (mHideOnClick) {
                                        if (mViewToHide != null)
                                                mViewToHide.setVisibility(View.GONE);
                                }
                        }
                });
                // Restores the previous selection after the adapter has been replaced.
                listView.setItemChecked(mCurSel, true);
        }

        /**
         * The position is found by matching the displayed text, so the name must equal a list
         * entry. Nothing happens before load has set an adapter.
         */
        public void setCurSel(String  name){
                ListView listView = (ListView) getRootView().findViewById(R.id.kbase_listView);
                StylizedArrayAdapter adapter = (StylizedArrayAdapter)listView.getAdapter();
                if(adapter!=null){
                        mCurSel=adapter.getPosition(name);
                        listView.setItemChecked(mCurSel, true);
                }
        }

        private void initTheme() {
                Theme.Data theme = Theme.instance().getData();

                ListView vList = (ListView)findViewById(R.id.kbase_listView);
                if(vList != null) {
                        vList.setDivider(new ColorDrawable(theme.panelListSepColor));
                        vList.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.sep_width));
                }
        }

        /**
         * A null viewToHide makes the bar hide itself on a tap.
         */
        public void setHideOnClick(Boolean bSet, View viewToHide) {
                if (viewToHide != null) {
                        mViewToHide = viewToHide;
                } else {
                        mViewToHide = this;
                }
                mHideOnClick = bSet;
        }
}
