/*
 * Builds one card for the improved mister at index group in the root fragment's list: an image and
 * name that toggle a details panel, requirement and effect texts, and a hidden choose-color
 * button. The button is registered in the root fragment's improved-mister button list; when
 * clicked it closes the details, moves the root's spinner to the mister's color if that color is
 * listed, and calls selectColor. The root fragment is looked up by the tag FRAGMENT_MISTERS on
 * each onCreateView.
 */
package ru.daldeno.screen.misters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import ru.daldeno.R;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.FontUtils;

/**
 * Генерирует содержимое для мистера, который может менять свой цвет.
 *
 */
public class ImprovedMisterFragment extends Fragment {
    private static final float ITEM_WIDTH_SCALE = 0.8f;

    /**
     * Bundle key under which onSaveInstanceState stores group and onCreateView reads it back.
     */
    private static final String KEY_GROUP = "group";

    private int group;

    private int mScreenWidth = 0;

    private MistersRootFragment mMistersRootFragment;

    /**
     * This overloads Fragment.setArguments(Bundle) and keeps group in a field, which is saved in the
     * instance state so a fragment re-created by the system keeps its group.
     */
    public void setArguments(int group) {
        this.group = group;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_GROUP, group);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment the system recreates is built without setArguments(int), so group would stay
        // 0; the saved value restores it, with the current field value as the fallback if the key
        // is missing.
        if (savedInstanceState != null) {
            group = savedInstanceState.getInt(KEY_GROUP, group);
        }

        View rootView = inflater.inflate(R.layout.fragment_mister_container, container, false);

        mMistersRootFragment = (MistersRootFragment)((MistersActivity)getActivity()).getSupportFragmentManager().findFragmentByTag("FRAGMENT_MISTERS");

        if (mMistersRootFragment != null) {
            // group is used directly as a list index, so it must be below the size of
            // getArrayImprovedMisters() or get throws.
            final MisterUtils.ImprovedMister mImprovedMister = mMistersRootFragment.getArrayImprovedMisters().get(group);

            LinearLayout mLayoutContainer = (LinearLayout) rootView.findViewById(R.id.layoutContainer);

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            mScreenWidth = metrics.widthPixels;

            LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View viewImprovedMister = mInflater.inflate(R.layout.view_improved_mister, null);


            final LinearLayout layoutImprovedMisterDetails = (LinearLayout) viewImprovedMister.findViewById(R.id.layoutImprovedMisterDetails);


            RelativeLayout mLayoutMisterRoot = (RelativeLayout) viewImprovedMister.findViewById(R.id.layoutMisterRoot);
            ViewGroup.LayoutParams mParams = mLayoutMisterRoot.getLayoutParams();
            // Card width is 80% of the screen width in pixels, e.g. 720 pixels on a 900-pixel
            // screen.
            mParams.width = (int) (mScreenWidth * ITEM_WIDTH_SCALE);
            mLayoutMisterRoot.setLayoutParams(mParams);

            // Group 3 hides the second divider; every other group shows it.
            if (group == 3) {
                viewImprovedMister.findViewById(R.id.viewDivider2).setVisibility(View.GONE);
            } else {
                viewImprovedMister.findViewById(R.id.viewDivider2).setVisibility(View.VISIBLE);
            }

            ImageView mImageImprovedMister = (ImageView) viewImprovedMister.findViewById(R.id.imageMister);
            mImageImprovedMister.setImageResource(MisterUtils.getMisterResourceId(mImprovedMister.color, mMistersRootFragment.getSex()));
            // Image and name both carry the details panel as their tag, which is how the shared
            // toggle listener knows which panel to open or close.
            mImageImprovedMister.setTag(layoutImprovedMisterDetails);
            mImageImprovedMister.setOnClickListener(onMisterClickListener);

            TextView mTextImprovedMister = (TextView) viewImprovedMister.findViewById(R.id.textMister);
            FontUtils.setFont(mTextImprovedMister, 0);
            switch (mMistersRootFragment.getSex()) {
                case 0:
                    mTextImprovedMister.setText("" + mImprovedMister.nameMale);
                    break;
                case 1:
                    mTextImprovedMister.setText("" + mImprovedMister.nameFemale);
                    break;
            }

            mTextImprovedMister.setTag(layoutImprovedMisterDetails);
            mTextImprovedMister.setOnClickListener(onMisterClickListener);

            TextView mTextImprovedMisterRequirement = (TextView) viewImprovedMister.findViewById(R.id.textRequirement);
            AppUtils.spanText(mTextImprovedMisterRequirement, getResources().getString(R.string.txt_misters_requirements), mImprovedMister.requirements);
            FontUtils.setFont(mTextImprovedMisterRequirement, 0);

            TextView mTextImprovedMisterEffect = (TextView) viewImprovedMister.findViewById(R.id.textEffect);
            AppUtils.spanText(mTextImprovedMisterEffect, getResources().getString(R.string.txt_misters_effects), mImprovedMister.effects);
            FontUtils.setFont(mTextImprovedMisterEffect, 0);


            Button mButtonImprovedMisterChooseColor = (Button) viewImprovedMister.findViewById(R.id.buttonChooseColor);
            mButtonImprovedMisterChooseColor.setAllCaps(true);
            FontUtils.setFont(mButtonImprovedMisterChooseColor, 1);
            // The tag carries the mister into onClick. The button starts hidden and is added to
            // the root fragment's shared list; nothing in this fragment makes it visible again.
            mButtonImprovedMisterChooseColor.setTag(mImprovedMister);
            mButtonImprovedMisterChooseColor.setVisibility(View.GONE);
            mMistersRootFragment.getArrayImprovedMisterButtons().add(mButtonImprovedMisterChooseColor);
            mButtonImprovedMisterChooseColor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this card's details before the color is applied.
                    layoutImprovedMisterDetails.setVisibility(View.GONE);

                    if (v.getTag() != null) {
                        final MisterUtils.ImprovedMister mImprovedMister = (MisterUtils.ImprovedMister) v.getTag();

                        List<Integer> listColors = mMistersRootFragment.getSpinnerAdapter().getColors();

                        // Searches the spinner adapter's colors for the mister's color: with
                        // colors [A, B, C] and the mister's color B, k = 1. The flag is raised
                        // only on a match, just before the spinner moves to that index.
                        for (int k = 0; k < listColors.size(); k++) {
                            if (mImprovedMister.color == listColors.get(k)) {
                                mMistersRootFragment.setUpdateFromButtons(true);
                                mMistersRootFragment.getSpinner().setSelection(k);
                                break;
                            }
                        }
                        // Called whether or not the color was found, so an unlisted color still
                        // reaches the root fragment while the spinner keeps its selection.
                        mMistersRootFragment.selectColor(mImprovedMister.color);
                    }


                }
            });

            mLayoutContainer.addView(viewImprovedMister);

        }

        return rootView;
    }

    /**
     * Shared by image and name: a GONE panel becomes VISIBLE, and any other state, INVISIBLE
     * included, becomes GONE. Views without a tag are ignored.
     */
    private View.OnClickListener onMisterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                LinearLayout layoutMisterDetails = (LinearLayout) v.getTag();
                if (layoutMisterDetails.getVisibility() == View.GONE) {
                    layoutMisterDetails.setVisibility(View.VISIBLE);
                } else {
                    layoutMisterDetails.setVisibility(View.GONE);
                }

            }
        }
    };

}
