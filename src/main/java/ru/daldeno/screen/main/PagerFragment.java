/*
 * Hosts a two-page NonSwipeableViewPager with an IdleFragment at position 0 and a WalkFragment at
 * position 1, and opens it at the page passed to setArguments(int). The map hint is shown at most
 * once, guarded by the IS_MAP_HINT_SHOWN flag in DALDENO_PREFERENCES. That check runs both when
 * the pager starts on page 1 and when page 1 is later selected. Every later selection is reported
 * to the hosting MainActivity as its current tab and stored as lastSelectedPage.
 */
package ru.daldeno.screen.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.daldeno.R;
import ru.daldeno.hint.HintMaster;
import ru.daldeno.view.NonSwipeableViewPager;

public class PagerFragment extends Fragment{
		
	private NonSwipeableViewPager mViewPager;
	private final int PAGE_COUNT = 2;	
	private int page = 0;
	/**
	 * Returns null until onCreateView has run.
	 */
	public ViewPager getViewPager() {
		return mViewPager;
	}
	/**
	 * Overload taking a page index rather than a Bundle. It only has an effect if called before
	 * onCreateView, because page is read there once.
	 */
	public void setArguments(int page) {
		this.page = page;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_pager, container,
				false);
		
		mViewPager = (NonSwipeableViewPager) rootView.findViewById(R.id.viewPager);
		
		// FragmentPagerAdapter calls getItem only when no fragment for that position exists yet in
		// the child fragment manager, so each page is built once per manager.
		mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

			@Override
			public int getCount() {
				return PAGE_COUNT;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return "";
			}

			@Override
			public Fragment getItem(int position) {
				Fragment fragment;
				switch (position) {
				case 0:
					fragment = new IdleFragment();
					break;
				case 1:
					fragment = new WalkFragment();
					break;
				// Unreachable while getCount returns PAGE_COUNT, which is 2.
				default:
					fragment = new IdleFragment();
				}
				return fragment;
			}
		});
		
		// A limit of 2 covers both pages, so neither page's fragment is destroyed when the user
		// switches between them.
		mViewPager.setOffscreenPageLimit(2);
		// The page-change listener is attached only further down, so this initial selection does
		// not fire onPageSelected. The switch below repeats the page-1 hint check for that reason.
		mViewPager.setCurrentItem(page,true);
		switch (page) {
		case 0:
			break;
		case 1:
			final SharedPreferences mPref = getActivity().getSharedPreferences("DALDENO_PREFERENCES", Context.MODE_PRIVATE);
			boolean isMapHintShown = mPref.getBoolean("IS_MAP_HINT_SHOWN", false);
			if (!isMapHintShown) {
				SharedPreferences.Editor mEditor = mPref.edit();
				// The flag is committed synchronously before the dialog appears, so the hint will
				// not show again even if the dialog is never answered.
				mEditor.putBoolean("IS_MAP_HINT_SHOWN", true);
				mEditor.commit();
				// Both callbacks are empty, so the dialog's outcome changes nothing here.
				HintMaster.showMapHint(getActivity(), new HintMaster.HintDialogHandler() {
					@Override
					public void onOkay(Context context) {
						
					}
					@Override
					public void onCancel(Context context) {
						
					}
				});
			}
			break;
		default:
			break;
		}
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageSelected(int position) {
				final SharedPreferences mPref = getActivity().getSharedPreferences("DALDENO_PREFERENCES", Context.MODE_PRIVATE);
				// Positions 0 and 1 become MainActivity tabs 0 and 1. The cast requires this
				// fragment to be hosted by a MainActivity.
				switch (position) {
				case 0:
					((MainActivity) PagerFragment.this.getActivity()).setCurrentTab(0);
					break;
				case 1:
					((MainActivity) PagerFragment.this.getActivity()).setCurrentTab(1);
					// Same one-time check as at startup, so whichever route reaches page 1 first
					// shows the hint.
					boolean isMapHintShown = mPref.getBoolean("IS_MAP_HINT_SHOWN", false);
					if (!isMapHintShown) {
						SharedPreferences.Editor mEditor = mPref.edit();
						mEditor.putBoolean("IS_MAP_HINT_SHOWN", true);
						mEditor.commit();
						HintMaster.showMapHint(getActivity(), new HintMaster.HintDialogHandler() {
							@Override
							public void onOkay(Context context) {}
							@Override
							public void onCancel(Context context) {}
						});
					}
					break;
				default:
					break;
				}
				// The page is saved in the default preferences, not in the DALDENO_PREFERENCES
				// file that holds the hint flag.
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editor = sp.edit();
				// Written on every selection, including selections of page 0.
				editor.putInt("lastSelectedPage", position);
				editor.commit();
			}
		});		
		return rootView;
	}	
}
