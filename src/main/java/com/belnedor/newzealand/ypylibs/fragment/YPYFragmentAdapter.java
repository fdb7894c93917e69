package com.belnedor.newzealand.ypylibs.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * Pages over the given fragments, in their order. Pages the system restored into the pager after a
 * re-creation are dropped, so the pager shows the given fragments and not stale copies.
 */
public class YPYFragmentAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    public YPYFragmentAdapter(FragmentManager manager, List<Fragment> fragments, ViewPager pager) {
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment fragment : manager.getFragments()) {
            if (fragment.getId() == pager.getId()) transaction.remove(fragment);
        }
        transaction.commitNow();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
