/*
 * Stand-in for the Android support library's FragmentPagerAdapter
 * (android.support.v4.app.FragmentPagerAdapter), served only as an AAR. Used by
 * com.privenix.utils.ui.SViewPager.
 */
package android.support.v4.app;

import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {

    private final FragmentManager manager;

    public FragmentPagerAdapter(FragmentManager manager) {
        this.manager = manager;
    }

    // the page's fragment
    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public abstract CharSequence getPageTitle(int position);

    /**
     * Adds the page's fragment to the container with its menu hidden, and runs the transaction at
     * once so the fragment is attached and created when this returns. A page fragment the
     * framework restored after the activity was re-created is dropped, since its container is
     * gone.
     */
    public Fragment instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        fragment.setMenuVisibility(false);
        String tag = "page:" + position;
        android.app.FragmentTransaction transaction = manager.fragmentManager.beginTransaction();
        android.app.Fragment restored = manager.fragmentManager.findFragmentByTag(tag);
        if (restored != null) {
            transaction.remove(restored);
        }
        transaction.add(container.getId(), fragment, tag).commit();
        manager.fragmentManager.executePendingTransactions();
        return fragment;
    }
}
