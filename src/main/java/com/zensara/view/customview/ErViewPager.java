/*
 * Extends ViewPager with a row of clickable title labels kept in step with the current page.
 * initPagerStrip, which needs an ErFragmentPagerAdapter already set, adds one TextView per page to
 * the container's horizontal title layout and remembers the container; each page change through
 * scrolling or setCurrentItem then recolors the labels from the current theme.
 */
package com.zensara.view.customview;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensara.ercet.R;
import com.zensara.fragment.ErFragmentPagerAdapter;
import com.zensara.theme.Theme;

public class ErViewPager extends ViewPager {
    /**
     * Null until initPagerStrip runs, which keeps updatePagerStrip a no-op before then.
     */
    View mContainer;

    public ErViewPager(Context context) {
        super(context);
    }
    public ErViewPager(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public void initPagerStrip(View container) {
        mContainer = container;

        // The adapter is set beforehand and of this type; its count and titles drive the labels.
        ErFragmentPagerAdapter adapter = (ErFragmentPagerAdapter)getAdapter();

        Resources resources = container.getResources();
        LinearLayout pageTitleLayout = (LinearLayout)container.findViewById(R.id.layout_page_title_horizontal);
        if(pageTitleLayout != null) {
            for(int i = 0; i < adapter.getCount(); ++i) {
                CharSequence title = adapter.getPageTitle(i);

                TextView v = new TextView(container.getContext());
                int left = resources.getDimensionPixelSize(R.dimen.padding);
                int top = resources.getDimensionPixelSize(R.dimen.padding_smaller);
                int right = resources.getDimensionPixelSize(R.dimen.padding);
                int bottom = resources.getDimensionPixelSize(R.dimen.padding_smaller);
                v.setPadding(left, top, right, bottom);
                v.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.textsize_largest));
                v.setSingleLine();
                v.setText(title);
                
                // Set Title Style
                if(getCurrentItem() != i) {
                    v.setTag("titleText");
                } else {
                    v.setTag("notheme");
                }
                v.setTag(R.id.key_page_item, i);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Jumps without animation; the setCurrentItem override then restyles the
                        // labels.
                        int i = (Integer)v.getTag(R.id.key_page_item);
                        setCurrentItem(i, false);
                    }
                });

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                pageTitleLayout.addView(v, params);
            }
        }
    }

    @Override
    protected void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {
        // Runs on every scroll step, so the highlighted label follows the page as it changes.
        updatePagerStrip();

        super.onPageScrolled (position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
        updatePagerStrip();
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
        updatePagerStrip();
    }

    /**
     * Finds labels by their index tag, so other children of the layout are skipped; the current
     * page gets the theme's current-tab colors and the rest the plain tab and title colors.
     */
    private void updatePagerStrip() {
        if(mContainer != null) {
            Theme.Data theme = Theme.instance().getData();
            int currentItem = getCurrentItem();

            LinearLayout layoutH = (LinearLayout)mContainer.findViewById(R.id.layout_page_title_horizontal);
            if(layoutH != null) {
                int count = layoutH.getChildCount();
                for(int i = 0; i < count; ++i) {
                    View v = layoutH.getChildAt(i);
                    if(v instanceof TextView) {
                        TextView tv = (TextView)v;
                        Object tag = tv.getTag(R.id.key_page_item);
                        if(tag instanceof Integer) {
                            int index = (Integer)tag;
                            if(currentItem == index) {
                                tv.setTag("notheme");
                                tv.setTextColor(theme.tabCurrentTextColor);
                                Theme.setBackground(tv, theme.tabCurrentBgColor, theme.tabCurrentBgImage);
                            } else {
                                tv.setTag("titleText");
                                tv.setTextColor(theme.titleTextColor);
                                Theme.setBackground(tv, theme.tabBgColor, theme.tabBgImage);
                            }
                        }
                    }
                }
            }
        }
    }
}
