/*
 * Supplies three pages for one group: page 0 is the MisterFragment list, page 1 the
 * ImprovedMisterFragment card and page 2 the GayMisterFragment card, each given the same group.
 */
package ru.daldeno.screen.misters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Генерирует содержимое страниц для мистеров, здесь определено принадлежит ли страница
 * к обычному или апгрейд-мистеру.
 *
 */
public class MisterPagerAdapter extends FragmentPagerAdapter {
    private static final int PAGE_COUNT = 3;

    /**
     * Passed unchanged to the fragment of every page.
     */
    private int group;

    public MisterPagerAdapter(FragmentManager fm, int group) {
        super(fm);
        this.group = group;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    /**
     * FragmentPagerAdapter calls this only when it holds no fragment for the position yet;
     * fragments restored by the system skip it and must get their group from saved state.
     * Positions outside 0 to 2 fall back to a MisterFragment.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                MisterFragment mMisterFragment = new MisterFragment();
                fragment = mMisterFragment;
                mMisterFragment.setArguments(group);
                break;
            case 1:
                ImprovedMisterFragment mImprovedMisterFragment = new ImprovedMisterFragment();
                mImprovedMisterFragment.setArguments(group);
                fragment = mImprovedMisterFragment;
                break;
            case 2:
                GayMisterFragment mGayMisterFragment = new GayMisterFragment();
                mGayMisterFragment.setArguments(group);
                fragment = mGayMisterFragment;
                break;
            default:
                MisterFragment mDefaultMisterFragment = new MisterFragment();
                mDefaultMisterFragment.setArguments(group);
                fragment = mDefaultMisterFragment;
                break;
        }
        return fragment;
    }
}
