/*
 * Shows the launch screen: a spinner while the user's stats load, then a greeting and two choices,
 * a walk and the main screen. Once the activity exists, an ApiTask fetches the user by the stored
 * credentials' id. Its success branch picks a beginner or a regular greeting, and its finishing
 * branch reveals the controls and hides the spinner. A choice stores the time in default shared
 * preferences, may store the page, opens the chosen screens and finishes the host.
 */
package ru.daldeno.screen.launch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.TaskStackBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.IOException;

import ru.daldeno.KrvdApplication;
import ru.daldeno.R;
import ru.daldeno.api.Api;
import ru.daldeno.proto.UserResponse;
import ru.daldeno.screen.generateWalk.GenerateWalkActivity;
import ru.daldeno.screen.main.MainActivity;
import ru.daldeno.tasks.ApiTask;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.FontUtils;
import ru.daldeno.util.UserCredentials;
import ru.daldeno.view.TextViewWithImages;

public class LaunchFragment extends Fragment {

    private TextView mTextSoWhat;
    private Button mButtonWalk;
    private Button mButtonIdle;
    private ImageView mImageIdle;
    private ImageView mImageWalk;
    private TextViewWithImages mTextStats;
    private CircularProgressBar mCircularProgressBar;
    private static final int ANIMATION_DURATION = 1_000;

    /**
     * Buttons and images share this listener and are told apart by their integer tag: 1 for walk,
     * 0 for idle; a view with no tag is ignored.
     */
    private View.OnClickListener OnLaunchButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                int page = (Integer) v.getTag();
                showPage(page);
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_launch, container, false);
        mCircularProgressBar = (CircularProgressBar) rootView.findViewById(R.id.circularProgressBar);
        AppUtils.setupCircularProgressBar(getActivity(), mCircularProgressBar);
        // The spinner starts visible while every other control is hidden below, so the user cannot
        // choose before the greeting has loaded.
        mCircularProgressBar.setVisibility(View.VISIBLE);
        mButtonWalk = (Button) rootView.findViewById(R.id.buttonWalk);
        mButtonWalk.setTag(1);
        mButtonWalk.setAllCaps(true);
        FontUtils.setFont(mButtonWalk, 2);
        mButtonIdle = (Button) rootView.findViewById(R.id.buttonIdle);
        mButtonIdle.setTag(0);
        mButtonIdle.setAllCaps(true);
        FontUtils.setFont(mButtonIdle, 2);
        mButtonWalk.setOnClickListener(OnLaunchButtonClickListener);
        mButtonIdle.setOnClickListener(OnLaunchButtonClickListener);
        mImageIdle = (ImageView) rootView.findViewById(R.id.imageIdle);
        mImageIdle.setTag(0);
        mImageIdle.setOnClickListener(OnLaunchButtonClickListener);
        mImageWalk = (ImageView) rootView.findViewById(R.id.imageWalk);
        mImageWalk.setTag(1);
        mImageWalk.setOnClickListener(OnLaunchButtonClickListener);
        mTextStats = (TextViewWithImages) rootView.findViewById(R.id.textStats);
        FontUtils.setFont(mTextStats, 7);
        mTextSoWhat = (TextView) rootView.findViewById(R.id.textSoWhat);
        FontUtils.setFont(mTextSoWhat, 1);
        mButtonWalk.setVisibility(View.GONE);
        mButtonIdle.setVisibility(View.GONE);
        mImageIdle.setVisibility(View.GONE);
        mImageWalk.setVisibility(View.GONE);
        mTextStats.setVisibility(View.GONE);
        mTextSoWhat.setVisibility(View.GONE);
        return rootView;
    }

    /**
     * A stored page marks a user who has chosen a walk before; the beginner greeting depends on
     * this key being absent.
     */
    private boolean hasLastSelectedPage() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(KrvdApplication.getInstance());
        return pref.contains("lastSelectedPage");
    }

    private void startShowGreetings(Context context) {
        ApiTask<UserResponse> task = new ApiTask<UserResponse>(context) {
            @Override
            protected void onOkay(UserResponse result) {
                // The beginner text is used only when no page has been stored and the level is
                // null or 0; a stored page alone switches to the regular text whatever the level.
                if (!hasLastSelectedPage() && (result.user.attributes.level == null || result.user.attributes.level == 0)) {
                    String formString = mContext.getResources().getString(R.string.txt_launch_screen_noob);
                    // Rating and top position go into the format unchanged here, so null values
                    // reach the formatter as they are, unlike the regular branch below.
                    mTextStats.setText(String.format(formString, result.user.attributes.rating, result.user.attributes.top_position));
                    mTextSoWhat.setText(mContext.getResources().getString(R.string.txt_launch_screen_noob_so_what));
                } else {
                    String formString = mContext.getResources().getString(R.string.txt_launch_screen_user);
                    String stringLost = mContext.getResources().getString(R.string.txt_launch_screen_lost);
                    String stringGained = mContext.getResources().getString(R.string.txt_launch_screen_gained);
                    // Missing numbers default to 0 so the regular format always receives integers.
                    Integer todayKarma = result.user.attributes.today_karma;
                    if (todayKarma == null) {
                        todayKarma = 0;
                    }
                    // Zero counts as gained: today_karma 0 or 5 selects the gained word, while -3
                    // selects the lost word.
                    String word = todayKarma >= 0 ? stringGained : stringLost;
                    Integer topPosition = result.user.attributes.top_position;
                    if (topPosition == null) {
                        topPosition = 0;
                    }
                    Integer rating = result.user.attributes.rating;
                    if (rating == null) {
                        rating = 0;
                    }
                    // Argument order is karma, rating, top position, word, and the regular format
                    // string must use the same order.
                    mTextStats.setText(String.format(formString, todayKarma, rating, topPosition, word));
                    mTextSoWhat.setText(mContext.getResources().getString(R.string.txt_launch_screen_user_so_what));
                }
            }

            @Override
            protected UserResponse call() throws IOException {
                // The request uses the id from the stored credentials, so credentials must already
                // be saved by the time this fragment loads.
                return Api.retrieveUser(UserCredentials.load(mContext).getId());
            }

            @Override
            protected void onFinally() {
                // Controls are revealed and the spinner hidden here, in the finishing branch
                // rather than the success branch.
                mButtonWalk.setVisibility(View.VISIBLE);
                mButtonIdle.setVisibility(View.VISIBLE);
                mImageIdle.setVisibility(View.VISIBLE);
                mImageWalk.setVisibility(View.VISIBLE);
                mTextStats.setVisibility(View.VISIBLE);
                mTextSoWhat.setVisibility(View.VISIBLE);
                mCircularProgressBar.setVisibility(View.GONE);
            }
        };
        task.execute();
    }

    private void showPage(int page) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(KrvdApplication.getInstance());
        SharedPreferences.Editor edit = pref.edit();
        // The time is saved for either choice. lastSelectedPage is first saved by page 1, so
        // choosing the main screen never suppresses the beginner greeting; once saved, either
        // choice overwrites it, so MainActivity opens on the chosen page.
        edit.putLong("lastTimeLaunchScreen", System.currentTimeMillis());
        if (1 == page || hasLastSelectedPage()) {
            edit.putInt("lastSelectedPage", page);
        }
        if (1 == page) {
            // MainActivity is placed beneath GenerateWalkActivity, so leaving the walk screen
            // lands on the main screen instead of the finished launch screen.
            TaskStackBuilder.create(getActivity())
                    .addNextIntent(new Intent(getActivity(), MainActivity.class))
                    .addNextIntent(new Intent(getActivity(), GenerateWalkActivity.class))
                    .startActivities();
        } else {
            getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
        }
        // Preferences are written with a synchronous commit, only after the next screens have been
        // started.
        edit.commit();
        // The launch screen is finished after either choice, so back never returns to it.
        getActivity().finish();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request starts here because the views it fills are already inflated and an activity
        // context is available.
        startShowGreetings(getActivity());
    }
}
