package com.privenix.utils.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager that shows one page of its adapter at a time. Each page's fragment is made once, in its
 * own container, when the adapter is set. As in the support library's ViewPager, a page more than
 * one away from the current one is detached (its view dropped) until it comes next to it again.
 * Only the current page's menu is visible.
 */
public class SViewPager extends FrameLayout implements ViewGroup.OnHierarchyChangeListener {

    private FragmentPagerAdapter adapter;
    private final List<FrameLayout> pages = new ArrayList<FrameLayout>();
    private final List<Fragment> fragments = new ArrayList<Fragment>();
    private int currentItem;
    PagerSlidingTabStrip tabStrip;

    public SViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            FrameLayout page = new FrameLayout(getContext());
            page.setId(View.generateViewId());
            page.setVisibility(View.GONE);
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            pages.add(page);
            fragments.add(adapter.instantiateItem(page, i));
            page.setOnHierarchyChangeListener(this);
        }
        setCurrentItem(currentItem);
    }

    public FragmentPagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        currentItem = item;
        for (int i = 0; i < pages.size(); i++) {
            Fragment fragment = fragments.get(i);
            boolean near = Math.abs(i - item) <= 1;
            if (near == fragment.isDetached()) {
                android.app.FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
                (near ? transaction.attach(fragment) : transaction.detach(fragment)).commitNow();
            }
            pages.get(i).setVisibility(i == item ? View.VISIBLE : View.GONE);
            if (i != item) {
                fragments.get(i).setMenuVisibility(false);
            }
        }
        // A page whose view is not made yet gets its menu when the view arrives (see
        // onChildViewAdded), since the page may use its view then.
        if (fragments.get(item).getView() != null) {
            fragments.get(item).setMenuVisibility(true);
        }
        if (tabStrip != null) {
            tabStrip.selectTab(item);
        }
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // A page's fragment view was put into its container.
        if (parent == pages.get(currentItem)) {
            fragments.get(currentItem).setMenuVisibility(true);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
    }
}
