/*
 * Builds a horizontal row of equal-width text tabs from an SViewPager's adapter and keeps the
 * selected tab in step with the pager. setViewPager reads the adapter, so the pager's adapter must
 * be set first. It registers the strip on the pager, rebuilds one tab per page whose click sets
 * the pager's current item, and then marks the current tab. The pager then calls selectTab
 * whenever its item changes.
 */
package com.privenix.utils.ui;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of an SViewPager, each titled by the pager's adapter. A tap on a
 * tab shows that page; the current page's tab is selected.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(final SViewPager pager) {
        // Registered before the tabs are built, so every later setCurrentItem on the pager reaches
        // selectTab.
        pager.tabStrip = this;
        removeAllViews();
        FragmentPagerAdapter adapter = pager.getAdapter();
        // 12 dp in pixels; at density 2.0 this is 24 px, and the int cast drops any fraction.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the row evenly, so three tabs each get a third.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        selectTab(pager.getCurrentItem());
    }

    /**
     * Treats every child as a tab: the one at position is selected and fully opaque, and the rest
     * are dimmed to 0.6. A position outside the range leaves all of them dimmed.
     */
    void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == position);
            tab.setAlpha(i == position ? 1f : 0.6f);
        }
    }
}
