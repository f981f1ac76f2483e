/*
 * Shows a quiz photo with the city, the player's guessed-of-total count and the bonus, and offers
 * two ways out: reject the quiz, or switch to the map answer screen. Tapping the photo toggles
 * full-screen viewing by hiding or showing the host's action bar, the bottom panel and the toolbar
 * background, so the host must be QuizActivity. The image loads asynchronously, and the progress
 * bar stops when loading succeeds or fails. Switching to the map replaces this fragment and pushes
 * it onto the back stack, and the map fragment is given this fragment's own arguments. Rejecting
 * confirms first, then IgnoreQuizTask marks the post completed and finishes the activity.
 */
package ru.daldeno.screen.quiz;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.IOException;

import ru.daldeno.DataProvider;
import ru.daldeno.R;
import ru.daldeno.api.Api;
import ru.daldeno.dialog.DialogsMaster;
import ru.daldeno.proto.QuizIgnoreResponse;
import ru.daldeno.tasks.ApiTask;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.FontUtils;
import ru.daldeno.view.TouchImageView;

public class QuizPhotoFragment extends Fragment {

    private SmoothProgressBar mSmoothProgress;
    private String imageURL;
    private FloatingActionMenu mFloatingMenu;
    /**
     * True while the action bar and bottom panel are visible; each photo tap flips it after
     * applying the opposite state.
     */
    private boolean isShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_quiz_photo, null);
        mSmoothProgress = (SmoothProgressBar) mRootView.findViewById(R.id.smoothProgressBar);
        AppUtils.setupSmoothProgressBar(getActivity(), mSmoothProgress);

        // Reset on each view creation to match the visible state of freshly inflated views.
        isShown = true;
        final RelativeLayout mLayoutBottom = (RelativeLayout) mRootView.findViewById(R.id.layoutBottom);
        final TouchImageView mImagePhoto = (TouchImageView) mRootView.findViewById(R.id.imagePhoto);
        mImagePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on the host being QuizActivity; another host would fail this cast on the
                // first tap.
                if (isShown) {
                    ((QuizActivity) getActivity()).getSupportActionBar().hide();
                    mLayoutBottom.setVisibility(View.GONE);
                    ((QuizActivity) getActivity()).getViewToolbarBackground().setAlpha(0.0f);
                } else {
                    ((QuizActivity) getActivity()).getSupportActionBar().show();
                    mLayoutBottom.setVisibility(View.VISIBLE);
                    ((QuizActivity) getActivity()).getViewToolbarBackground().setAlpha(0.4f);
                }
                isShown = !isShown;
            }
        });
        imageURL = getArguments().getString(QuizActivity.IMAGE_URL);
        mSmoothProgress.progressiveStart();
        TextView mTextCity = (TextView) mRootView.findViewById(R.id.textAddress);
        TextView mTextGuessed = (TextView) mRootView.findViewById(R.id.textGuessed);
        TextView mTextKarma = (TextView) mRootView.findViewById(R.id.textKarma);
        FontUtils.setFont(mTextCity, 1);
        mTextCity.setAllCaps(true);
        FontUtils.setFont(mTextGuessed, 0);
        FontUtils.setFont(mTextKarma, 0);
        int successedCount = getArguments().getInt(QuizActivity.SUCCESSED_COUNT);
        int totalCount = getArguments().getInt(QuizActivity.TOTAL_COUNT);

        String city = getArguments().getString(QuizActivity.CITY);
        int karma = getArguments().getInt(QuizActivity.BONUS);

        // Built as count, text, total, text; for example, 3 and 10 give "3 <part1> 10 <part2>".
        mTextGuessed.setText(successedCount + " " +
                getResources().getString(R.string.txt_quiz_guessed_count_part1) + " " +
                totalCount + " " +
                getResources().getString(R.string.txt_quiz_guessed_count_part2));
        mTextCity.setText(city + "");
        // The int is concatenated into a String because TextView.setText(int) would treat the
        // number as a string resource id.
        mTextKarma.setText(karma + "");
        mImagePhoto.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ph_x));
        // The pixel drawable is shown while the image loads. Both callbacks stop the progress bar,
        // so a failed download does not leave it spinning.
        Picasso.with(getActivity()).load(imageURL).placeholder(R.drawable.pixel).into(mImagePhoto, new Callback() {
            @Override
            public void onSuccess() {
                mSmoothProgress.progressiveStop();
            }

            @Override
            public void onError() {
                mSmoothProgress.progressiveStop();
            }
        });

        ImageView mImageDiscard = (ImageView) mRootView.findViewById(R.id.imageDiscard);
        final int id = getArguments().getInt(QuizActivity.ID);
        mImageDiscard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogsMaster.showRejectQuiz(getActivity(), new DialogsMaster.DialogHandler() {
                    @Override
                    public void onOkay(Context context) {
                        // Runs only after the player confirms in the dialog; cancelling does
                        // nothing.
                        new IgnoreQuizTask(getActivity(), id).execute();
                    }

                    @Override
                    public void onCancel(Context context) {
                    }
                });
            }
        });

        ImageView mImageLocate = (ImageView) mRootView.findViewById(R.id.imageLocate);
        mImageLocate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                QuizMapFragment mFragmentQuizMap = new QuizMapFragment();
                // The map fragment gets this fragment's arguments, so ID, LAT, LON and BONUS reach
                // it unchanged.
                mFragmentQuizMap.setArguments(getArguments());
                // In order: enter and exit animations for this switch, then the pop-enter and
                // pop-exit animations used when back returns to the photo.
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                        R.anim.slide_in_left, R.anim.slide_out_right); //replacement animation
                fragmentTransaction.replace(R.id.container, mFragmentQuizMap, "FRAGMENT_QUIZ_MAP");
                // Adding to the back stack lets back or the up arrow return to the photo instead
                // of closing the quiz.
                fragmentTransaction.addToBackStack("FRAGMENT_QUIZ_MAP");
                fragmentTransaction.commit();
            }
        });

        return mRootView;
    }

    /**
     * Sends a refusal for quiz mId. Only a successful reply marks the matching post completed and
     * closes the activity.
     */
    class IgnoreQuizTask extends ApiTask<QuizIgnoreResponse> {
        int mId;

        public IgnoreQuizTask(Context context, int id) {
            super(context);
            mId = id;
        }

        @Override
        protected void onOkay(QuizIgnoreResponse response) {
            //set quiz completed
            ContentValues cv = new ContentValues();
            cv.put("quiz_completed", 1);
            mContext.getContentResolver().update(DataProvider.Posts.CONTENT_URI, cv, "source_id = ?", new String[]{Integer.toString(mId)});

            // The fragment may be detached by the time the reply arrives, so the activity is
            // finished only if it is still attached.
            Activity activity = getActivity();
            if (activity != null)
                activity.finish();
        }

        @Override
        protected QuizIgnoreResponse call() throws IOException {
            return Api.ignoreQuiz(mId);
        }
    }
}
