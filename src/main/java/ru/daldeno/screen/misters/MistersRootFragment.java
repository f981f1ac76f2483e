/*
 * A screen that shows the user's name, a spinner of colors and four horizontal pagers, and keeps
 * its color choices in step with the server through `Api`. `onCreateView` builds the views, reads
 * `ImprovedMister` and `Mister` data from parallel resource arrays, and starts `GetColorListTask`.
 * When that task succeeds it refills the color list the spinner adapter shares, hides buttons
 * whose color is not enabled, and shows or removes the fourth pager. It then selects the active
 * color, guarded by `mUpdateFromButtons` so the selection is not echoed back. A later user pick in
 * the spinner goes to `selectColor`, which posts it with `SetColorsTask`. The getters return null
 * or empty values until `onCreateView` has run.
 */
package ru.daldeno.screen.misters;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.daldeno.R;
import ru.daldeno.api.Api;
import ru.daldeno.proto.ColorListResponse;
import ru.daldeno.proto.ColorSetResponse;
import ru.daldeno.proto.entities.Color;
import ru.daldeno.screen.misters.MisterUtils.ImprovedMister;
import ru.daldeno.screen.misters.MisterUtils.Mister;
import ru.daldeno.screen.misters.MisterUtils.MisterGay;
import ru.daldeno.tasks.ViewBlockingApiTask;
import ru.daldeno.util.FontUtils;
import ru.daldeno.util.UserCredentials;
import ru.daldeno.view.ViewPagerWithWrapContent;

/**
 * Fragment that owns the pagers, the spinner and the button lists, and lets other classes reach
 * them through public getters.
 */
public class MistersRootFragment extends Fragment {
    /**
     * Group indexes 0 to 3, passed to each pager adapter and stored as that pager's tag.
     */
    private static final int GROUP_FIRST = 0;
    private static final int GROUP_SECOND = 1;
    private static final int GROUP_THIRD = 2;
    private static final int GROUP_FOURTH = 3;

    private ViewPagerWithWrapContent mPagerFirstGroup;
    private ViewPagerWithWrapContent mPagerSecondGroup;
    private ViewPagerWithWrapContent mPagerThirdGroup;
    private ViewPagerWithWrapContent mPagerFourthGroup;

    /**
     * Set to true to make the spinner listener ignore the next selection instead of sending it to
     * the server.
     */
    public boolean mUpdateFromButtons;

    /**
     * 1 when the saved credentials mark the user as a woman, 0 otherwise; fixed in `onCreateView`
     * and handed to the spinner adapter.
     */
    private int sex = 0;

    public Spinner mSpinner;
    private MisterSpinnerAdapter mMisterSpinnerAdapter;

    /**
     * Both button lists are created empty in `onCreateView` and exposed through getters; nothing
     * in this class adds to them, and `setEnabledColors` walks whatever they hold.
     */
    private List<Button> mArrayMisterButtons;
    private List<Button> mArrayImprovedMisterButtons;
    private List<ImprovedMister> mArrayImprovedMisters;
    /**
     * The single list instance given to `MisterSpinnerAdapter`, so clearing and refilling it in
     * `GetColorListTask` changes what the spinner shows once the adapter is notified.
     */
    private List<Integer> mArrayEnabledColors;
    /**
     * Built as a side effect of `loadMistersFromResources` from index 0 of the improved-mister
     * arrays.
     */
    private MisterGay mMisterGay;

    /**
     * Pixel width of the display, read once in `onCreateView` and used only to size the pager
     * margins.
     */
    private int mScreenWidth = 0;
    private static final float ITEM_WIDTH_SCALE = 0.8f;

    /**
     * Recomputed on each color-list response; true when any parsed color equals
     * `MisterUtils.MisterColors.COLOR_STRIPES`.
     */
    boolean hasMisterStripes = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_misters, container, false);

        mUpdateFromButtons = false;

        // These lists must exist before the spinner adapter and `GetColorListTask` use them, so
        // they are created first.
        mArrayMisterButtons = new ArrayList<Button>();
        mArrayImprovedMisterButtons = new ArrayList<Button>();
        mArrayEnabledColors = new ArrayList<Integer>();

        mSpinner = (Spinner) rootView.findViewById(R.id.spinner);
        mSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // While this flag is set, exactly one selection event is swallowed and the flag is
                // cleared. While it is clear, every selection that reaches here sends the chosen
                // color to the server. GetColorListTask.onOkay sets it before its own
                // setSelection.
                if (!mUpdateFromButtons) {
                    // The adapter's items are the `Integer` colors from `mArrayEnabledColors`, so
                    // the position maps straight to a color value.
                    int color = (Integer) mSpinner.getAdapter().getItem(position);
                    selectColor(color);
                } else {
                    mUpdateFromButtons = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // `setPopupBackgroundResource` exists only from API level 16, so older devices keep the
        // default popup background.
        if (Build.VERSION.SDK_INT >= 16)
            mSpinner.setPopupBackgroundResource(R.drawable.bg_list);

        if (UserCredentials.load(getActivity()).getIsWoman()) {
            sex = 1;
        } else {
            sex = 0;
        }

        // The adapter gets `sex`, so `sex` must be set before this line.
        mMisterSpinnerAdapter = new MisterSpinnerAdapter(getActivity(), R.layout.view_mister_spinner, mArrayEnabledColors, sex);
        mSpinner.setAdapter(mMisterSpinnerAdapter);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;

        TextView mTextUserName = (TextView) rootView.findViewById(R.id.textUserName);
        FontUtils.setFont(mTextUserName, 1);
        // Appending an empty string turns a null username into the text "null" rather than passing
        // null to `setText`.
        mTextUserName.setText(UserCredentials.load(getActivity()).getUsername() + "");

        // This must run before the pagers are built, because it also sets `mMisterGay`.
        mArrayImprovedMisters = loadMistersFromResources();

        // negative page margin lets the neighbouring pages show at the edges
        int margin = (int) (mScreenWidth - mScreenWidth * ITEM_WIDTH_SCALE);

        mPagerFirstGroup = (ViewPagerWithWrapContent) rootView.findViewById(R.id.pagerFirstGroup);
        // For a 1080-pixel-wide screen the margin is 1080 − 864 = 216, so the page margin is −216
        // and each page overlaps its neighbour by 216 pixels.
        mPagerFirstGroup.setPageMargin(-margin);
        // Keeps up to three pages on each side of the current one alive instead of destroying and
        // rebuilding them while scrolling.
        mPagerFirstGroup.setOffscreenPageLimit(3);
        // The cast requires the host activity to be a `MistersActivity`; any other host throws
        // `ClassCastException` here.
        MisterPagerAdapter mFirstGroupPagerAdapter = new MisterPagerAdapter(((MistersActivity) getActivity())
                .getSupportFragmentManager(), GROUP_FIRST);
        mPagerFirstGroup.setAdapter(mFirstGroupPagerAdapter);
        mPagerFirstGroup.setTag(GROUP_FIRST);

        mPagerFirstGroup
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int arg0) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                                               int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // When the user starts dragging one of the first three pagers, the other
                        // two animate back to page 0. The fields for pagers created later in this
                        // method are read only when a drag happens, after `onCreateView` has
                        // assigned them.
                        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                            mPagerThirdGroup.setCurrentItem(0, true);
                            mPagerSecondGroup.setCurrentItem(0, true);
                        }
                    }
                });

        mPagerSecondGroup = (ViewPagerWithWrapContent) rootView.findViewById(R.id.pagerSecondGroup);
        mPagerSecondGroup.setPageMargin(-margin);
        mPagerSecondGroup.setOffscreenPageLimit(3);
        MisterPagerAdapter mSecondGroupPagerAdapter = new MisterPagerAdapter(((MistersActivity) getActivity())
                .getSupportFragmentManager(), GROUP_SECOND);
        mPagerSecondGroup.setAdapter(mSecondGroupPagerAdapter);
        mPagerSecondGroup.setTag(GROUP_SECOND);
        mPagerSecondGroup
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int arg0) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                                               int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                            mPagerFirstGroup.setCurrentItem(0, true);
                            mPagerThirdGroup.setCurrentItem(0, true);
                        }
                    }
                });

        mPagerThirdGroup = (ViewPagerWithWrapContent) rootView.findViewById(R.id.pagerThirdGroup);
        mPagerThirdGroup.setPageMargin(-margin);
        mPagerThirdGroup.setOffscreenPageLimit(3);
        MisterPagerAdapter mThirdGroupPagerAdapter = new MisterPagerAdapter(((MistersActivity) getActivity())
                .getSupportFragmentManager(), GROUP_THIRD);
        mPagerThirdGroup.setAdapter(mThirdGroupPagerAdapter);
        mPagerThirdGroup.setTag(GROUP_THIRD);
        mPagerThirdGroup
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int arg0) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                                               int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                            mPagerFirstGroup.setCurrentItem(0, true);
                            mPagerSecondGroup.setCurrentItem(0, true);
                        }
                    }
                });

        mPagerFourthGroup = (ViewPagerWithWrapContent) rootView.findViewById(R.id.pagerFourthGroup);
        mPagerFourthGroup.setPageMargin(-margin);
        mPagerFourthGroup.setOffscreenPageLimit(3);
        // The fourth group uses `MisterStripePagerAdapter` rather than `MisterPagerAdapter`. Its
        // scroll listener does nothing, so dragging it moves no other pager and the other pagers
        // do not reset it.
        MisterStripePagerAdapter mFourthGroupPagerAdapter = new MisterStripePagerAdapter(((MistersActivity) getActivity())
                .getSupportFragmentManager(), GROUP_FOURTH);
        mPagerFourthGroup.setAdapter(mFourthGroupPagerAdapter);
        mPagerFourthGroup.setTag(GROUP_FOURTH);

        mPagerFourthGroup
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int arg0) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                                               int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

        // The control view is null. Visibility is set to `INVISIBLE`, which keeps the pager's
        // space in the layout, until the response sets `VISIBLE` or `GONE`.
        new GetColorListTask(getActivity(), null).execute();
        mPagerFourthGroup.setVisibility(View.INVISIBLE);

        return rootView;
    }

    /**
     * Posts the user's choice: a single active `Color` whose code comes from
     * `MisterUtils.toString(color)`, or an empty list when `color` is −1. Nothing is done with the
     * response.
     */
    public void selectColor(int color) {
        List<Color> colorsToSet = new ArrayList<Color>();
        if (color != -1) {
            colorsToSet.add(new Color.Builder().active(true).code(MisterUtils.toString(color)).build());
        }
        new SetColorsTask(getActivity(), null, colorsToSet).execute();
    }

    public int getSex() {
        return this.sex;
    }

    public MisterSpinnerAdapter getSpinnerAdapter() {
        return mMisterSpinnerAdapter;
    }

    public List<Button> getArrayMisterButtons() {
        return this.mArrayMisterButtons;
    }

    public List<Button> getArrayImprovedMisterButtons() {
        return this.mArrayImprovedMisterButtons;
    }

    public List<ImprovedMister> getArrayImprovedMisters() {
        return this.mArrayImprovedMisters;
    }

    public MisterGay getMisterGay() {
        return mMisterGay;
    }

    public Spinner getSpinner() {
        return mSpinner;
    }

    public void setUpdateFromButtons(boolean v) {
        this.mUpdateFromButtons = v;
    }

    /**
     * Improved-mister arrays are read by the same index, and so are mister arrays. Index 0 of the
     * improved arrays becomes `mMisterGay`; each later index i becomes an `ImprovedMister` holding
     * every `Mister` whose group ID equals improved ID i. For example, if improved ID 1 matches
     * group IDs at j = 2 and j = 5, that entry gets two misters, in that order. An ID with no
     * match gets an empty list. A mister array shorter than `arrayMisterGroupID` throws
     * `ArrayIndexOutOfBoundsException`.
     */
    public List<ImprovedMister> loadMistersFromResources() {
        List<ImprovedMister> arrayImprovedMisters = new ArrayList<ImprovedMister>();

        String[] arrayImprovedMisterID = getResources().getStringArray(R.array.arrayImprovedMisterID);
        String[] arrayImprovedMisterMaleName = getResources().getStringArray(R.array.array_txt_improved_mister_male_name);
        String[] arrayImprovedMisterFemaleName = getResources().getStringArray(R.array.array_txt_improved_mister_female_name);
        int[] arrayImprovedMisterColor = getResources().getIntArray(R.array.arrayImprovedMisterColor);
        String[] arrayImprovedMisterRequirements = getResources().getStringArray(R.array.array_txt_improved_mister_requirements);
        String[] arrayImprovedMisterEffects = getResources().getStringArray(R.array.array_txt_improved_mister_effects);

        String[] arrayMisterID = getResources().getStringArray(R.array.arrayMisterID);
        String[] arrayMisterGroupID = getResources().getStringArray(R.array.arrayMisterGroupID);
        String[] arrayMisterMaleName = getResources().getStringArray(R.array.array_txt_mister_male_name);
        String[] arrayMisterFemaleName = getResources().getStringArray(R.array.array_txt_mister_female_name);
        int[] arrayMisterColor = getResources().getIntArray(R.array.arrayMisterColor);
        String[] arrayMisterRequirements = getResources().getStringArray(R.array.array_txt_mister_requirements);
        String[] arrayMisterEffects = getResources().getStringArray(R.array.array_txt_mister_effects);

        // An empty improved-ID array makes this index 0 throw `ArrayIndexOutOfBoundsException`.
        mMisterGay = new MisterGay(arrayImprovedMisterID[0],
                arrayImprovedMisterColor[0], arrayImprovedMisterMaleName[0], arrayImprovedMisterFemaleName[0],
                arrayImprovedMisterRequirements[0], arrayImprovedMisterEffects[0]);
        // проходи по массиву внутреннего очмерта и создаем его

        for (int i = 1; i < arrayImprovedMisterID.length; i++) {
            List<Mister> arrayMisters = new ArrayList<Mister>();
            // Every improved group scans the whole mister list, so the cost grows as improved
            // count × mister count.
            for (int j = 0; j < arrayMisterGroupID.length; j++) {
                if (arrayImprovedMisterID[i].equals(arrayMisterGroupID[j])) {
                    // если ID группы очмерта совпали с айдишниками мистеров,
                    // то это части одного очмерта
                    Mister mister = new Mister(arrayMisterID[j], arrayMisterColor[j],
                            arrayMisterMaleName[j], arrayMisterFemaleName[j],
                            arrayMisterGroupID[j], arrayMisterRequirements[j],
                            arrayMisterEffects[j]);
                    arrayMisters.add(mister);
                }
            }
            ImprovedMister imp = new ImprovedMister(arrayImprovedMisterID[i],
                    arrayImprovedMisterColor[i], arrayImprovedMisterMaleName[i],
                    arrayImprovedMisterFemaleName[i], arrayImprovedMisterRequirements[i],
                    arrayImprovedMisterEffects[i], arrayMisters);
            arrayImprovedMisters.add(imp);
        }
        return arrayImprovedMisters;
    }

    /**
     * Shows each tagged button whose `Mister` color is in `enabledColors` and hides the rest with
     * `GONE`, so hidden buttons take no layout space. Buttons without a tag are left as they are.
     */
    public void setEnabledColors(List<Integer> enabledColors) {
        List<Button> allButtons = new ArrayList<Button>();
        allButtons.addAll(mArrayMisterButtons);
        allButtons.addAll(mArrayImprovedMisterButtons);
        for (Button button : allButtons) {
            if (button.getTag() != null) { // на всякий случай вообще-то
                // Each non-null tag is cast to `Mister`; a tag of any other type throws
                // `ClassCastException`.
                Mister mister = (Mister) button.getTag();
                // `indexOf` compares with `equals`, so this matches by integer value, not by
                // object identity.
                boolean enabled = enabledColors.indexOf(Integer.valueOf(mister.color)) != -1;
                button.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Posts the given color list to the server. A successful response triggers no further work.
     */
    private class SetColorsTask extends ViewBlockingApiTask<ColorSetResponse> {
        private List<Color> mColors;

        public SetColorsTask(Context context, View control, List<Color> colors) {
            super(context, control);
            mColors = colors;
        }

        @Override
        protected void onOkay(ColorSetResponse response) {
        }

        @Override
        protected ColorSetResponse call() throws IOException {
            return Api.setColors(mColors);
        }
    }

    /**
     * Fetches the server's color list and rebuilds the enabled colors, the button visibility, the
     * fourth pager and the spinner selection from it, on each successful response.
     */
    private class GetColorListTask extends ViewBlockingApiTask<ColorListResponse> {
        public GetColorListTask(Context context, View control) {
            super(context, control);
        }

        @Override
        protected void onOkay(ColorListResponse response) {
            // Cleared in place rather than replaced, because the spinner adapter holds this same
            // list.
            mArrayEnabledColors.clear();
            hasMisterStripes = false;
            int activePosition = 0;
            // activePosition is an index into the parsed colors only; an active entry whose code
            // does not parse is ignored. If several are active, the last one wins; if none is, it
            // stays 0.
            for (Color c : response.colors) {
                Integer color = MisterUtils.fromString(c.code);
                if (c.active && color != null) {
                    // With codes `[A, unparseable, B (active), C]`, B is seen when one color is
                    // already listed, so `activePosition` becomes 1 and the final list is `[A, B,
                    // C]`.
                    activePosition = mArrayEnabledColors.size();
                }
                // A null result means the code did not parse; that color is neither listed nor
                // matched against the stripes color.
                if (color != null) {
                    mArrayEnabledColors.add(color);
                }

                if (color != null && color == MisterUtils.MisterColors.COLOR_STRIPES) {
                    hasMisterStripes = true;
                }
            }
            // Runs after the list is complete so that every button is checked against the full set
            // of enabled colors.
            setEnabledColors(mArrayEnabledColors);

            if (hasMisterStripes) {
                mPagerFourthGroup.setVisibility(View.VISIBLE);
            } else {
                mPagerFourthGroup.setVisibility(View.GONE);
            }

            // The adapter must see the new items before `setSelection`, or the position could fall
            // outside its old contents.
            mMisterSpinnerAdapter.notifyDataSetChanged();
            // The flag is set only when there are items. With an empty list, `setSelection` has
            // nothing to select, so no event would arrive to clear the flag, and the user's first
            // real pick would then be swallowed.
            if (!mArrayEnabledColors.isEmpty()) {
                mUpdateFromButtons = true;
            }
            mSpinner.setSelection(activePosition);
        }

        @Override
        protected ColorListResponse call() throws IOException {
            return Api.getColors();
        }
    }
}
