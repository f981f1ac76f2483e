/*
 * Takes the improved mister at index group in the root fragment's list and adds one card per entry
 * of its arrayMisters, in list order, to the shared container. Each card gets a width of 80% of
 * the screen, a sex-dependent name and image, requirement and effect texts, and a hidden
 * choose-color button registered in the root fragment's mister button list. group is restored in
 * onCreate before onCreateView reads it, and the root fragment is found by the tag
 * FRAGMENT_MISTERS.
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
 * Генерирует содержимое для обычных мистеров группы: по одной карточке на каждого мистера.
 * Нажатие на изображение или имя мистера показывает или скрывает его подробности.
 *
 */
public class MisterFragment extends Fragment {
    private static final float ITEM_WIDTH_SCALE = 0.8f;
    /**
     * Bundle key shared by onSaveInstanceState and onCreate for group.
     */
    private static final String KEY_GROUP = "group";

    private int group;

    private int mScreenWidth = 0;

    private MistersRootFragment mMistersRootFragment;

    /**
     * This overloads Fragment.setArguments(Bundle). group lives in a field and is kept in the saved
     * instance state when the system re-creates the fragment.
     */
    public void setArguments(int group) {
        this.group = group;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the restored group is in place when the cards are
        // built; a fragment recreated by the system never gets setArguments(int), so without this
        // group would be 0.
        if (savedInstanceState != null) {
            group = savedInstanceState.getInt(KEY_GROUP, group);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_GROUP, group);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_mister_container, container, false);

        mMistersRootFragment = (MistersRootFragment) ((MistersActivity) getActivity()).getSupportFragmentManager().findFragmentByTag("FRAGMENT_MISTERS");

        if (mMistersRootFragment != null) {
            // group indexes the root's improved-mister list and must be in range; its arrayMisters
            // supply the cards, and an empty list leaves the container empty.
            final MisterUtils.ImprovedMister mImprovedMister = mMistersRootFragment.getArrayImprovedMisters().get(group);

            LinearLayout mLayoutContainer = (LinearLayout) rootView.findViewById(R.id.layoutContainer);

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            mScreenWidth = metrics.widthPixels;

            // Position of the current card, used below to pick the dividers of the first and last
            // card.
            int index = 0;
            LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (MisterUtils.Mister mMister : mImprovedMister.arrayMisters) {
                final View viewMister = mInflater.inflate(R.layout.view_mister, null);

                RelativeLayout mLayoutMisterRoot = (RelativeLayout) viewMister.findViewById(R.id.layoutMisterRoot);
                ViewGroup.LayoutParams mParams = mLayoutMisterRoot.getLayoutParams();
                mParams.width = (int) (mScreenWidth * ITEM_WIDTH_SCALE);
                mLayoutMisterRoot.setLayoutParams(mParams);

                final LinearLayout layoutMisterDetails = (LinearLayout) viewMister.findViewById(R.id.layoutMisterDetails);

                ImageView mImageMister = (ImageView) viewMister.findViewById(R.id.imageMister);
                mImageMister.setImageResource(MisterUtils.getMisterResourceId(mMister.color, mMistersRootFragment.getSex()));
                mImageMister.setTag(layoutMisterDetails);
                mImageMister.setOnClickListener(onMisterClickListener);

                TextView mTextMister = (TextView) viewMister.findViewById(R.id.textMister);
                FontUtils.setFont(mTextMister, 0);
                // Sex 0 shows nameMale, 1 shows nameFemale, any other value keeps the layout's
                // text; the empty-string prefix turns the name into a String, so null shows as
                // "null".
                switch (mMistersRootFragment.getSex()) {
                    case 0:
                        mTextMister.setText("" + mMister.nameMale);
                        break;
                    case 1:
                        mTextMister.setText("" + mMister.nameFemale);
                        break;
                }

                mTextMister.setTag(layoutMisterDetails);
                mTextMister.setOnClickListener(onMisterClickListener);

                TextView mTextMisterRequirement = (TextView) viewMister.findViewById(R.id.textRequirement);
                FontUtils.setFont(mTextMisterRequirement, 0);
                AppUtils.spanText(mTextMisterRequirement, getResources().getString(R.string.txt_misters_requirements), mMister.requirements);

                TextView mTextMisterEffect = (TextView) viewMister.findViewById(R.id.textEffect);
                AppUtils.spanText(mTextMisterEffect, getResources().getString(R.string.txt_misters_effects), mMister.effects);
                FontUtils.setFont(mTextMisterEffect, 0);

                Button mButtonMisterChooseColor = (Button) viewMister.findViewById(R.id.buttonChooseColor);
                mButtonMisterChooseColor.setAllCaps(true);
                FontUtils.setFont(mButtonMisterChooseColor, 1);
                // The tag hands the Mister to onClick. The button starts hidden and goes into the
                // root fragment's mister button list; this fragment never shows it itself.
                mButtonMisterChooseColor.setTag(mMister);
                mButtonMisterChooseColor.setVisibility(View.GONE);
                mMistersRootFragment.getArrayMisterButtons().add(mButtonMisterChooseColor);
                mButtonMisterChooseColor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the details panel captured for this card before applying the
                        // color.
                        layoutMisterDetails.setVisibility(View.GONE);

                        if (v.getTag() != null) {
                            final MisterUtils.Mister mMister = (MisterUtils.Mister) v.getTag();

                            List<Integer> listColors = mMistersRootFragment.getSpinnerAdapter().getColors();

                            // Linear search for the mister's color in the spinner's color list:
                            // with colors [A, B, C] and color C, k = 2 and the spinner moves to
                            // index 2 right after the update-from-buttons flag is set. With no
                            // match the flag is not set and the spinner stays put.
                            for (int k = 0; k < listColors.size(); k++) {
                                if (mMister.color == listColors.get(k)) {
                                    mMistersRootFragment.setUpdateFromButtons(true);
                                    mMistersRootFragment.getSpinner().setSelection(k);
                                    break;
                                }
                            }
                            // Runs even when the color was not in the spinner list.
                            mMistersRootFragment.selectColor(mMister.color);
                        }
                    }
                });

                View viewMisterDivider1 = viewMister.findViewById(R.id.viewDivider1);
                View viewMisterDivider2 = viewMister.findViewById(R.id.viewDivider2);
                View viewMisterDivider3 = viewMister.findViewById(R.id.viewDivider3);

                // The first card hides divider 1 and shows divider 2, the last card shows divider
                // 3, and middle cards keep the layout's own settings. With a single mister, index
                // 0 is both first and last, so divider 1 is hidden and dividers 2 and 3 are shown.
                if (index == 0) {
                    viewMisterDivider1.setVisibility(View.GONE);
                    viewMisterDivider2.setVisibility(View.VISIBLE);
                }
                if (index == (mImprovedMister.arrayMisters.size() - 1)) {
                    viewMisterDivider3.setVisibility(View.VISIBLE);
                }

                mLayoutContainer.addView(viewMister);
                // Incremented after the checks, so the last card is the one whose index equals
                // size minus 1.
                index++;
            }
        }

        return rootView;
    }

    /**
     * Toggles the details panel stored in the clicked view's tag: GONE becomes VISIBLE, and
     * VISIBLE or INVISIBLE becomes GONE; untagged views do nothing.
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
