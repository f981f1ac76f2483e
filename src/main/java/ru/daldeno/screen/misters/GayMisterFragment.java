/*
 * Builds one card for the root fragment's gay mister inside the shared mister container, sized to
 * 80% of the screen width, with its name and image chosen by the sex value read from
 * MistersRootFragment. The root fragment is found by the tag FRAGMENT_MISTERS in the activity's
 * fragment manager; if it is absent, the container is returned empty.
 */
package ru.daldeno.screen.misters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.daldeno.R;
import ru.daldeno.util.FontUtils;

/**
 * Генерирует содержимое для гэй-мистера.
 *
 */
public class GayMisterFragment extends Fragment {
    private static final float ITEM_WIDTH_SCALE = 0.8f;

    private int group;

    private int mScreenWidth = 0;

    private MistersRootFragment mMistersRootFragment;

    public void setArguments(int group) {
        this.group = group;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_mister_container, container, false);

        // The cast to MistersActivity means this fragment can only be hosted by that activity; any
        // other host throws ClassCastException here.
        mMistersRootFragment = (MistersRootFragment) ((MistersActivity) getActivity()).getSupportFragmentManager().findFragmentByTag("FRAGMENT_MISTERS");

        if (mMistersRootFragment != null) {
            LinearLayout mLayoutContainer = (LinearLayout) rootView.findViewById(R.id.layoutContainer);

            LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewGainsboroughMister = mInflater.inflate(R.layout.view_mister_gay, null);

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            mScreenWidth = metrics.widthPixels;
            RelativeLayout mLayoutMisterRoot = (RelativeLayout) viewGainsboroughMister.findViewById(R.id.layoutGainsborough);
            ViewGroup.LayoutParams mParams = mLayoutMisterRoot.getLayoutParams();
            // On a 1080-pixel-wide screen the card is (int) (1080 * 0.8) = 864 pixels wide.
            mParams.width = (int) (mScreenWidth * ITEM_WIDTH_SCALE);
            mLayoutMisterRoot.setLayoutParams(mParams);


            ImageView mImageGainsborough = (ImageView) viewGainsboroughMister.findViewById(R.id.imageMister);
            TextView mTextGainsborough = (TextView) viewGainsboroughMister.findViewById(R.id.textMister);
            FontUtils.setFont(mTextGainsborough, 0);

            // Sex 0 picks nameMale and 1 picks nameFemale; any other value leaves the text from
            // the layout. Prepending an empty string makes a String of the name, so a null name
            // shows as "null".
            switch (mMistersRootFragment.getSex()) {
                case 0:
                    mTextGainsborough.setText("" + mMistersRootFragment.getMisterGay().nameMale);
                    break;
                case 1:
                    mTextGainsborough.setText("" + mMistersRootFragment.getMisterGay().nameFemale);
                    break;
            }

            // The image is chosen from the mister's color together with the same sex value.
            mImageGainsborough.setImageResource(MisterUtils.getMisterResourceId(mMistersRootFragment.getMisterGay().color, mMistersRootFragment.getSex()));


            mLayoutContainer.addView(viewGainsboroughMister);
        }

        return rootView;
    }
}
