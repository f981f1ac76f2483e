/*
 * Backs a pager with one page; the group passed to the constructor is stored and handed to that
 * page's fragment when it is created.
 */
package ru.daldeno.screen.misters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Заполняет единственную страницу фрагментом ImprovedMisterFragment для заданной группы.
 *
 */
public class MisterStripePagerAdapter extends FragmentPagerAdapter {
    private static final int PAGE_COUNT_STRIPES = 1;
    private int group;


    public MisterStripePagerAdapter(FragmentManager fm, int group) {
        super(fm);
        this.group = group;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT_STRIPES;
    }

    @Override
    public Fragment getItem(int position) {
        // position is not read: every call builds a new ImprovedMisterFragment for the stored
        // group.
        ImprovedMisterFragment mImprovedMisterFragment = new ImprovedMisterFragment();
        mImprovedMisterFragment.setArguments(group);
        return mImprovedMisterFragment;
    }
}
