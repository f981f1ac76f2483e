package ru.daldeno.screen.startTutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.daldeno.R;

/**
 * The tutorial tour: a ViewPager over the pages 0..LAST_PAGE. The pages handle the exits
 * themselves.
 */
public class TutorialFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);

        ViewPager mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // The pages belong to the child fragment manager, so they leave together with this
        // fragment.
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return TutorialPageFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return TutorialPageFragment.LAST_PAGE + 1;
            }
        });

        return view;
    }
}
