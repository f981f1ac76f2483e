/*
 * Start screen of the tutorial with a button that opens the paged tutorial and a continue link
 * that skips it. One listener switches on the clicked view's id. The FROM_PREFERENCES flag in
 * DALDENO_PARAMS tells whether the tutorial was opened from settings. If it was, onViewCreated
 * clicks the start button itself and skips this screen. If not, continuing opens WelcomeActivity.
 */
package ru.daldeno.screen.startTutorial;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ru.daldeno.R;
import ru.daldeno.screen.welcome.WelcomeActivity;
import ru.daldeno.util.FontUtils;

public class StartTutorialFragment extends Fragment {

    /**
     * Shared by the start button and the continue text; ids other than those two fall through the
     * switch and create an unused transaction.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

            // The four resources are the enter, exit, pop-enter and pop-exit animations, in that
            // order.
            fragmentTransaction.setCustomAnimations(R.anim.transform_right_to_left_out, R.anim.transform_right_to_left_in,
                    R.anim.transform_left_to_right_in, R.anim.transform_left_to_right_out);

            switch (v.getId()) {
                case R.id.buttonStartTutorial:
                    // Replaces this fragment in the activity's content area with the paged
                    // tutorial.
                    fragmentTransaction.replace(android.R.id.content, new TutorialFragment(), "FRAGMENT_TUTORIAL");
                    fragmentTransaction.commit();
                    break;
                case R.id.textContinue:
                    // When opened from settings the activity just closes and returns to its
                    // caller; otherwise WelcomeActivity is started first.
                    boolean isFromPreferences = getActivity().getSharedPreferences("DALDENO_PARAMS", Context.MODE_PRIVATE)
                            .getBoolean(StartTutorialActivity.FROM_PREFERENCES, false);
                    if (!isFromPreferences) {
                        Intent intent = new Intent(getActivity(), WelcomeActivity.class);
                        startActivity(intent);
                    }
                    getActivity().finish();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent; views are wired in onViewCreated.
        View view = inflater.inflate(R.layout.fragment_start_tutorial, null);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button mButtonStartTutorial = (Button) view.findViewById(R.id.buttonStartTutorial);
        mButtonStartTutorial.setOnClickListener(onClickListener);
        FontUtils.setFont(mButtonStartTutorial, 1);

        TextView mTextWelcome = (TextView) view.findViewById(R.id.textWelcomeTutorial);
        FontUtils.setFont(mTextWelcome, 0);
        mTextWelcome.setText(getResources().getString(R.string.txt_tutorial_welcome));

        TextView mTextContinue = (TextView) view.findViewById(R.id.textContinue);
        FontUtils.setFont(mTextContinue, 1);
        mTextContinue.setAllCaps(true);
        mTextContinue.setOnClickListener(onClickListener);

        //Check if it was opened from the preferences
        SharedPreferences sPref = getActivity().getSharedPreferences("DALDENO_PARAMS", Context.MODE_PRIVATE);
        boolean isFromPreferences = sPref.getBoolean(StartTutorialActivity.FROM_PREFERENCES, false);
        // Coming from settings, the start screen is skipped by running the start button's click
        // path, which replaces this fragment with TutorialFragment.
        if (isFromPreferences) {
            //Emulate click on the start button
            view.findViewById(R.id.buttonStartTutorial).performClick();
        }
    }
}
