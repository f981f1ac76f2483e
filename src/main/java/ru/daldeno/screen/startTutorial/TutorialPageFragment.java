/*
 * One page of the tutorial pager, built with newInstance(position) and configured in onViewCreated
 * from that position. Pages 0 to 3 each set a colour, image and message and keep the bottom panel
 * hidden. LAST_PAGE shows the panel with a sign-up or done action. The FROM_PREFERENCES flag in
 * DALDENO_PARAMS and the stored UserCredentials decide the labels and where leaving the tutorial
 * leads. Leaving from settings resets that flag to false.
 */
package ru.daldeno.screen.startTutorial;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.TaskStackBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.daldeno.R;
import ru.daldeno.screen.welcome.WelcomeActivity;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.FontUtils;
import ru.daldeno.util.UserCredentials;

public class TutorialPageFragment extends Fragment {

    // Индекс последней страницы ViewPager
    static final int LAST_PAGE = 4;
    // Ключ аргумента с номером позиции в ViewPager
    static final String POSITION = "position";

    // Переменная хранения номера позиции
    private int position;

    // newInstance constructor для создания фрагмента
    // с передачей номера позиции
    public static TutorialPageFragment newInstance(int position) {
        // The position is stored in the arguments bundle, which the framework keeps when it
        // re-creates the fragment, rather than in a constructor parameter.
        TutorialPageFragment pageFragment = new TutorialPageFragment();
        Bundle args = new Bundle();
        args.putInt(POSITION, position);
        pageFragment.setArguments(args);
        return pageFragment;
    }

    // При создании фрагмента указываем его макет
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_page, null);
        // position is read here, before onViewCreated uses it in the switch; getArguments() is
        // null if the fragment was created without newInstance.
        position = getArguments().getInt(POSITION);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ImageView mImageIllustration = (ImageView) view.findViewById(R.id.imageIllustration);
        final TextView mTextTutorialMessage = (TextView) view.findViewById(R.id.textTutorialMessage);
        FontUtils.setFont(mTextTutorialMessage, 0);

        final TextView mTextContinue = (TextView) view.findViewById(R.id.textContinue);
        FontUtils.setFont(mTextContinue, 1);
        mTextContinue.setAllCaps(true);

        final RelativeLayout mLayoutBottomPanel = (RelativeLayout) view.findViewById(R.id.layoutBottomPanel);
        // Panel and shadow start hidden; only the LAST_PAGE branch shows them.
        mLayoutBottomPanel.setVisibility(View.GONE);
        final View mViewShadow = view.findViewById(R.id.viewShadow);
        mViewShadow.setVisibility(View.GONE);

        //Code's for texttostartscreen
        final TextView mTextToStartScreen = (TextView) view.findViewById(R.id.textToStartScreen);
        FontUtils.setFont(mTextToStartScreen, 1);
        mTextToStartScreen.setAllCaps(true);

        //Code's for textcontinue
        mTextContinue.setText(R.string.txt_tutorial_thats_enough);
        // The "that's enough" action: a first-run user goes to WelcomeActivity; a user from
        // settings has the flag reset and the activity closes, returning to the caller.
        mTextContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Set value of variable back to false
                SharedPreferences sPref = getActivity().getSharedPreferences("DALDENO_PARAMS", Context.MODE_PRIVATE);
                boolean isFromPreferences = sPref.getBoolean(StartTutorialActivity.FROM_PREFERENCES, false);
                if (!isFromPreferences) {
                    Intent intent = new Intent(getActivity(), WelcomeActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
                else {
                    SharedPreferences.Editor editor = sPref.edit();
                    editor.putBoolean(StartTutorialActivity.FROM_PREFERENCES, false);
                    editor.commit();
                    getActivity().finish();
                }
            }
        });

        // Page index maps to images out of numeric order: 0 shows tour_5, 1 shows tour_3, 2 shows
        // tour_2, 3 shows tour_1, and LAST_PAGE (4) shows tour_4.
        switch (position) {
            case 0:
                mImageIllustration.setBackgroundColor(getResources().getColor(R.color.colorTutorial5));
                mTextToStartScreen.setVisibility(View.GONE);
                mLayoutBottomPanel.setVisibility(View.GONE);
                mViewShadow.setVisibility(View.GONE);
                mImageIllustration.setImageResource(R.drawable.tour_5);
                mTextTutorialMessage.setText(R.string.txt_tutorial_page_1);
                break;
            case 1:
                mImageIllustration.setBackgroundColor(getResources().getColor(R.color.colorTutorial3));
                mTextToStartScreen.setVisibility(View.GONE);
                mLayoutBottomPanel.setVisibility(View.GONE);
                mViewShadow.setVisibility(View.GONE);
                mTextTutorialMessage.setText(R.string.txt_tutorial_page_2);
                mImageIllustration.setImageResource(R.drawable.tour_3);
                break;
            case 2:
                mImageIllustration.setBackgroundColor(getResources().getColor(R.color.colorTutorial2));
                mTextToStartScreen.setVisibility(View.GONE);
                mLayoutBottomPanel.setVisibility(View.GONE);
                mViewShadow.setVisibility(View.GONE);
                mImageIllustration.setImageResource(R.drawable.tour_2);
                mTextTutorialMessage.setText(R.string.txt_tutorial_page_3);
                break;
            case 3:
                mImageIllustration.setBackgroundColor(getResources().getColor(R.color.colorTutorial1));
                mTextToStartScreen.setVisibility(View.GONE);
                mLayoutBottomPanel.setVisibility(View.GONE);
                mViewShadow.setVisibility(View.GONE);
                mImageIllustration.setImageResource(R.drawable.tour_1);
                mTextTutorialMessage.setText(R.string.txt_tutorial_page_4);
                break;
            case LAST_PAGE:
                // Read once when the page view is built and captured as finals by the click
                // listener below, so changes to these values afterwards are not seen by it.
                final SharedPreferences sPref = getActivity().getSharedPreferences("DALDENO_PARAMS", Context.MODE_PRIVATE);
                final boolean isFromPreferences = sPref.getBoolean(StartTutorialActivity.FROM_PREFERENCES, false);
                final UserCredentials uc = UserCredentials.load(getActivity());
                // The label is "sign me up" on first run or for an anonymous user from settings,
                // and "now it's clear" only for a non-anonymous user from settings.
                if (!isFromPreferences) {
                    mTextToStartScreen.setText(R.string.txt_tutorial_ok_sign_me_up);
                }
                else if (uc.getIsAnonymous()){
                    mTextToStartScreen.setText(R.string.txt_tutorial_ok_sign_me_up);
                }
                else {
                    mTextToStartScreen.setText(R.string.txt_tutorial_now_its_clear);
                }
                mImageIllustration.setImageResource(R.drawable.tour_4);
                mImageIllustration.setBackgroundColor(getResources().getColor(R.color.colorTutorial4));
                mTextToStartScreen.setVisibility(View.VISIBLE);
                mLayoutBottomPanel.setVisibility(View.VISIBLE);
                mViewShadow.setVisibility(View.VISIBLE);
                // First run: open WelcomeActivity and close. From settings: reset the flag, then
                // an anonymous user has credentials cleared and a new task rooted at
                // WelcomeActivity (TaskStackBuilder clears the current task), while any other user
                // just closes the activity.
                mTextToStartScreen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isFromPreferences) {
                            Intent intent = new Intent(getActivity(), WelcomeActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        } else {
                            SharedPreferences.Editor editor = sPref.edit();
                            editor.putBoolean(StartTutorialActivity.FROM_PREFERENCES, false);
                            editor.commit();
                            if (uc.getIsAnonymous()) {
                                UserCredentials.unset(getActivity());
                                Intent intent = new Intent(getActivity(), WelcomeActivity.class);
                                TaskStackBuilder.create(getActivity())
                                        .addNextIntent(intent)
                                        .startActivities();
                            } else {
                                getActivity().finish();
                            }
                        }
                    }
                });
                mTextTutorialMessage.setText(R.string.txt_tutorial_page_5);
                // 48 dp converted to pixels by AppUtils.dp2px and used as bottom padding only; the
                // other paddings are set to 0.
                int padding =AppUtils.dp2px(48);
                mTextTutorialMessage.setPadding(0, 0, 0, padding);
                // Both branches leave the continue text GONE; on first run its label and listener
                // are also replaced with autoregistration, overriding the listener set earlier.
                if (!isFromPreferences) {
                    mTextContinue.setVisibility(View.GONE);
                    mTextContinue.setText(R.string.txt_tutorial_autoregistration);
                    mTextContinue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.autoregister(getActivity(), v);
                        }
                    });
                }
                else
                    mTextContinue.setVisibility(View.GONE);
                break;
            // Positions outside 0 to LAST_PAGE keep the layout defaults and only hide the
            // start-screen text.
            default:
                mTextToStartScreen.setVisibility(View.GONE);
        }

    }
}
