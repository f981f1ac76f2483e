/*
 * Shows the signed-in user's profile (name, level, karma, weight, vote prices, email, post and
 * comment counts, gender and avatar) and lets the user edit name, email, gender and password or
 * log out. onCreateView reads the user id from stored credentials and starts RetrieveUserTask,
 * whose call() gathers the user and both vote prices into a ProfileData. onOkay makes that result
 * the shared mProfileData, copies changed fields into UserCredentials and draws it with
 * showProfileData. onViewCreated binds the views showProfileData writes to and wires the
 * listeners. Name and gender edits rebuild mProfileData.user and send it through UpdateUserTask,
 * while an email edit fetches the whole profile again.
 */
package ru.daldeno.screen.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.materialdesign.views.CheckBox;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.IOException;

import ru.daldeno.R;
import ru.daldeno.api.Api;
import ru.daldeno.dialog.DialogsMaster;
import ru.daldeno.proto.PostVoteResponse;
import ru.daldeno.proto.UserResponse;
import ru.daldeno.proto.entities.User;
import ru.daldeno.screen.misters.MisterUtils;
import ru.daldeno.screen.misters.MistersActivity;
import ru.daldeno.tasks.ApiTask;
import ru.daldeno.tasks.UpdateUserTask;
import ru.daldeno.util.AppLog;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.CheckBoxWrapper;
import ru.daldeno.util.FontUtils;
import ru.daldeno.util.UserCredentials;

public class ProfileFragment extends Fragment {
    private static final String TAG = "ProfileFragment";

    // Network wrapper
    private class RetrieveUserTask extends ApiTask<ProfileData> {
        /**
         * The id is fixed when the task is built, so a task always fetches the user it was created
         * for.
         */
        int mUserId;

        public RetrieveUserTask(Context context, int userId) {
            super(context);
            mUserId = userId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The shared progress bar runs for the length of the request; onFinally stops it
            // again.
            mSmoothProgress.progressiveStart();
        }

        @Override
        protected void onFinally() {
            mSmoothProgress.progressiveStop();
        }

        @Override
        protected void onOkay(ProfileData profileData) {
            mProfileData = profileData;
            // Credentials are touched only when the user request succeeded; the price fields are
            // still shown either way.
            if (profileData.user != null && mContext != null) {
                UserCredentials uc = UserCredentials.load(mContext);
                boolean modified = false;
                // A null woman flag counts as false, the same rule showProfileData uses for the
                // checkbox.
                boolean userIsWoman = profileData.user.woman != null && profileData.user.woman;

                if (uc.getIsWoman() != userIsWoman) {
                    uc.setIsWoman(userIsWoman);
                    modified = true;
                }
                // A null level leaves the stored level as it was.
                if (mProfileData.user.attributes.level != null
                        && uc.getLevel() != mProfileData.user.attributes.level) {
                    uc.setLevel(mProfileData.user.attributes.level);
                    modified = true;
                }
                // A null rating stores karma 0 and always counts as a change, so the credentials
                // are saved on every such fetch.
                if (mProfileData.user.attributes.rating == null) {
                    uc.setKarma(0);
                    modified = true;
                }
                else if (uc.getKarma() != mProfileData.user.attributes.rating) {
                    uc.setKarma(mProfileData.user.attributes.rating);
                    modified = true;
                }
                // A null completion flag counts as not complete.
                boolean isComplete = mProfileData.user.attributes.complete != null
                        && mProfileData.user.attributes.complete;
                if (uc.isCompleted() != isComplete) {
                    uc.setCompleted(isComplete);
                    modified = true;
                }
                if (modified) {
                    uc.save();
                }
            }

            // Called even when the user request failed; showProfileData then leaves the views
            // untouched.
            showProfileData();
        }

        @Override
        protected ProfileData call() throws IOException {
            ProfileData profileData = new ProfileData();

            // Get user information
            UserResponse userResponse = Api.retrieveUser(mUserId);
            if (userResponse.status.success) {
                profileData.user = userResponse.user;
            }

            // Get voteDownPrice
            PostVoteResponse postVoteResponse = Api.getVotePostPrice(0, false);
            if (postVoteResponse.status.success) {
                profileData.voteDownPrice = postVoteResponse.price;
            }

            // Get voteUpPrice
            postVoteResponse = Api.getVotePostPrice(0, true);
            if (postVoteResponse.status.success) {
                profileData.voteUpPrice = postVoteResponse.price;
            }

            return profileData;
        }
    }

    /**
     * Holder for one fetch result; both prices stay 0.0 until a successful price request fills
     * them.
     */
    private class ProfileData {
        User user;
        double voteDownPrice;
        double voteUpPrice;
    }

    int mUserId;
    /**
     * Starts as an empty holder, so mProfileData is never null, though its user stays null until
     * the first successful fetch.
     */
    private ProfileData mProfileData = new ProfileData();

    private TextView mTextCommentCount, mTextPostCount;
    private TextView mTextPostTitle, mTextCommentTitle;
    private TextView mTextUserName, mTextLevel, mTextKarma;
    private TextView mTextWeight;
    private TextView mTextVoteUpPrice;
    private TextView mTextVoteDownPrice;
    private TextView mTextUserEmail;
    private ImageView mImageUserPic;
    private CheckBox mCheckSex;
    private CheckBoxWrapper mCheckSexWrapper;
    private SmoothProgressBar mSmoothProgress;

    /**
     * One listener handles four views, told apart by id; onViewCreated registers it on the email
     * and name edit icons and the password and exit texts.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Context context = v.getContext();

            switch (v.getId()) {
                case R.id.imageEditUsername:
                    DialogsMaster.showUsernameEditDialog(context, new DialogsMaster.DialogHandler() {
                        @Override
                        public void onOkay(Context context) {
                            // The user is rebuilt from the current one with the name entered in
                            // the dialog, shown at once, then sent to the server with the same
                            // progress bar.
                            mProfileData.user = new User.Builder(mProfileData.user).name(DialogsMaster.username).build();
                            mTextUserName.setText(mProfileData.user.name);
                            new UpdateUserTask(context, mProfileData.user, mSmoothProgress).execute();
                        }

                        @Override
                        public void onCancel(Context context) { }
                    });
                    break;
                case R.id.imageEditEmail:
                    // After an email change the whole profile is fetched again instead of being
                    // patched locally.
                    DialogsMaster.showEmailEnterDialog(context, new DialogsMaster.DialogHandler() {
                        @Override
                        public void onOkay(Context context) {
                            // Update user information
                            new RetrieveUserTask(context, mUserId).execute();
                        }

                        @Override
                        public void onCancel(Context context) { }
                    });
                    break;
                case R.id.textChangePassword:
                    // No handler is passed, so nothing on this screen is refreshed after a
                    // password change.
                    DialogsMaster.showChangePasswordDialog(v.getContext(), null);
                    break;
                case R.id.textExit:
                    // DALDENO_PARAMS is a different preferences file from DALDENO_PREFERENCES.
                    // commit() writes synchronously, so the flag is stored before AppUtils.exit
                    // runs.
                    SharedPreferences mPref = v.getContext().getSharedPreferences("DALDENO_PARAMS", Context.MODE_PRIVATE);
                    SharedPreferences.Editor mEditor = mPref.edit();
                    mEditor.putBoolean("TUTORIAL_COMPLETE_SERVER", true);
                    mEditor.commit();
                    AppUtils.exit(v.getContext());
                    break;
            }
        }
    };

    public ProfileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        FontUtils.setFont(rootView);

        // Fetch userId
        UserCredentials uc = UserCredentials.load(inflater.getContext());
        // This id drives every RetrieveUserTask started from this fragment, including the one
        // after an email change.
        mUserId = uc.getId();

        // Setup SmoothProgressBar
        mSmoothProgress = (SmoothProgressBar) rootView.findViewById(R.id.smoothProgressBar);
        // The bar must be assigned and set up before the task below starts, because onPreExecute
        // calls progressiveStart on it.
        AppUtils.setupSmoothProgressBar(getActivity(), mSmoothProgress);

        // Refreshing user data
        new RetrieveUserTask(inflater.getContext(), mUserId).execute();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTextUserName = (TextView)view.findViewById(R.id.textUserName);
        FontUtils.setFont(mTextUserName, 1);

        mTextLevel = (TextView)view.findViewById(R.id.textLevel);
        mTextKarma = (TextView)view.findViewById(R.id.textKarma);

        FontUtils.setFont(mTextKarma, 1);
        FontUtils.setFont(mTextLevel, 1);

        TextView mTextLevelTitle = (TextView)view.findViewById(R.id.textLevelTitle);
        TextView mTextKarmaTitle = (TextView)view.findViewById(R.id.textKarmaTitle);

        mTextKarmaTitle.setAllCaps(true);
        mTextLevelTitle.setAllCaps(true);

        FontUtils.setFont(mTextKarmaTitle, 0);
        FontUtils.setFont(mTextLevelTitle, 0);

        mTextWeight = (TextView) view.findViewById(R.id.textWeight);
        mTextVoteUpPrice = (TextView) view.findViewById(R.id.textVoteUpPrice);
        mTextVoteDownPrice = (TextView) view.findViewById(R.id.textVoteDownPrice);

        FontUtils.setFont(mTextWeight, 1);
        FontUtils.setFont(mTextVoteUpPrice, 1);
        FontUtils.setFont(mTextVoteDownPrice, 1);

        TextView mTextWeightTitle = (TextView) view.findViewById(R.id.textWeightTitle);
        TextView mTextVoteUpPriceTitle = (TextView) view.findViewById(R.id.textVoteUpPriceTitle);
        TextView mTextVoteDownPriceTitle = (TextView) view.findViewById(R.id.textVoteDownPriceTitle);

        mTextWeightTitle.setAllCaps(true);
        mTextVoteUpPriceTitle.setAllCaps(true);
        mTextVoteDownPriceTitle.setAllCaps(true);

        FontUtils.setFont(mTextVoteUpPriceTitle, 0);
        FontUtils.setFont(mTextVoteDownPriceTitle, 0);
        FontUtils.setFont(mTextWeightTitle, 0);

        mTextPostCount = (TextView)view.findViewById(R.id.textPostCount);
        mTextCommentCount = (TextView)view.findViewById(R.id.textCommentsCount);

        FontUtils.setFont(mTextPostCount, 1);
        FontUtils.setFont(mTextCommentCount, 1);

        mTextPostCount.setAllCaps(true);
        mTextCommentCount.setAllCaps(true);

        mTextPostTitle = (TextView)view.findViewById(R.id.textPostTitle);
        mTextCommentTitle = (TextView)view.findViewById(R.id.textCommentsTitle);

        mTextPostTitle.setAllCaps(true);
        mTextCommentTitle.setAllCaps(true);

        FontUtils.setFont(mTextPostTitle, 0);
        FontUtils.setFont(mTextCommentTitle, 0);

        mTextUserEmail = (TextView)view.findViewById(R.id.textUserEmail);
        FontUtils.setFont(mTextUserEmail, 7);

        TextView mTextUserEmailTitle = (TextView)view.findViewById(R.id.textUserEmailTitle);
        FontUtils.setFont(mTextUserEmailTitle, 0);

        mCheckSex = (CheckBox) view.findViewById(R.id.checkGender);
        // The wrapper separates the two ways the box changes: showProfileData sets it through
        // silentlySetChecked, while user taps reach the check listener registered below.
        mCheckSexWrapper = new CheckBoxWrapper(mCheckSex);

        mImageUserPic = (ImageView)view.findViewById(R.id.imageUserpic);

        TextView mTextSex = (TextView)view.findViewById(R.id.textSex);
        FontUtils.setFont(mTextSex, 0);

        mImageUserPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar opens MistersActivity.
                Intent mIntent = new Intent(v.getContext(), MistersActivity.class);
                startActivity(mIntent);
            }
        });

        TextView mTextChangePassword = (TextView) view.findViewById(R.id.textChangePassword);
        FontUtils.setFont(mTextChangePassword, 0);

        TextView mTextExit = (TextView) view.findViewById(R.id.textExit);
        FontUtils.setFont(mTextExit, 0);

        // Adding listeners
        view.findViewById(R.id.imageEditEmail).setOnClickListener(onClickListener);
        view.findViewById(R.id.imageEditUsername).setOnClickListener(onClickListener);
        mTextExit.setOnClickListener(onClickListener);
        mTextChangePassword.setOnClickListener(onClickListener);

        // Each toggle rebuilds the user with the new gender and sends it to the server right away.
        mCheckSexWrapper.setOnCheckListener(new CheckBox.OnCheckListener() {
            @Override
            public void onCheck(boolean b) {
                AppLog.d(TAG, "mCheckSex clicked");
                mProfileData.user = new User.Builder(mProfileData.user).woman(b).build();
                new UpdateUserTask(mCheckSex.getContext(), mProfileData.user, mSmoothProgress).execute();
            }
        });
    }

    /**
     * Writes mProfileData into the views. It does nothing without a user or an attached activity,
     * since getResources() throws on a fragment that is not attached.
     */
    private void showProfileData() {
        if (mProfileData.user != null && getActivity() != null) {
            // A missing level shows the txt_profile_no string instead of a number.
            if (mProfileData.user.attributes.level == null)
                mTextLevel.setText(getResources().getString(R.string.txt_profile_no));
            else
                mTextLevel.setText(Integer.toString(mProfileData.user.attributes.level));

            mTextUserName.setText(mProfileData.user.name);

            // A missing rating shows "?", while onOkay stores karma 0 for the same case.
            if (mProfileData.user.attributes.rating == null)
                mTextKarma.setText("?");
            else
                mTextKarma.setText("" + AppUtils.formatInteger(mProfileData.user.attributes.rating));


            mTextWeight.setText(Integer.toString(mProfileData.user.attributes.power));

            // TextUtils.isEmpty covers both null and "", so either shows the unconfirmed-address
            // text.
            if (TextUtils.isEmpty(mProfileData.user.email)) {
                mTextUserEmail.setText(getResources().getString(R.string.txt_profile_no_confirmed_address));
            } else {
                mTextUserEmail.setText(mProfileData.user.email);
            }

            boolean isWoman = mProfileData.user.woman != null && mProfileData.user.woman;

            // Set silently so that showing loaded data does not fire the check listener and send
            // an update back to the server.
            mCheckSexWrapper.silentlySetChecked(isWoman);

            // Prices are rounded to whole numbers with Math.round, so 2.5 shows "3" and 2.4 shows
            // "2"; a price that failed to load shows "0".
            mTextVoteUpPrice.setText(Long.toString(Math.round(mProfileData.voteUpPrice)));
            mTextVoteDownPrice.setText(Long.toString(Math.round(mProfileData.voteDownPrice)));

            mTextPostCount.setText(""+ AppUtils.formatInteger(mProfileData.user.attributes.posts_count));
            mTextCommentCount.setText(""+ AppUtils.formatInteger(mProfileData.user.attributes.comments_count));
            // The plural form of each title is picked from the same count shown beside it.
            mTextPostTitle.setText("" + getResources().getQuantityString(R.plurals.posts, mProfileData.user.attributes.posts_count));
            mTextCommentTitle.setText("" + getResources().getQuantityString(R.plurals.comments, mProfileData.user.attributes.comments_count));

            // Set user pic
            int resId = MisterUtils.getFeedResourceId(MisterUtils.fromString(mProfileData.user.color.code), (isWoman) ? 1 : 0);
            mImageUserPic.setImageResource(resId);
        }
    }
}
