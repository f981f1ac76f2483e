/*
 * Shows one image full screen. It inflates a layout holding a zoomable image view and a progress
 * bar, starts the bar, then has Picasso load the URL from the "media_url" argument into the view,
 * and stops the bar whether the load succeeds or fails.
 */
package ru.daldeno.screen.fullPhoto;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import ru.daldeno.R;
import ru.daldeno.util.AppUtils;
import ru.daldeno.view.TouchImageView;

public class FullPhotoFragment extends Fragment {

    private TouchImageView imageView;
    boolean mSwitchActionBar;
    private SmoothProgressBar smoothProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_full_photo, container, false);
        imageView = (TouchImageView) rootView.findViewById(R.id.imageView);
        smoothProgress = (SmoothProgressBar) rootView.findViewById(R.id.smoothProgressBar);

        AppUtils.setupSmoothProgressBar(getActivity(), smoothProgress);

        smoothProgress.progressiveStart();

        // getArguments() must hold a "media_url" string before this runs. The pixel drawable fills
        // the view until the download finishes, and the callback stops the bar on either outcome.
        Picasso.with(getActivity()).load(getArguments().getString("media_url")).placeholder(R.drawable.pixel).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                smoothProgress.progressiveStop();
            }

            @Override
            public void onError() {
                smoothProgress.progressiveStop();
            }
        });


        return rootView;
    }
}
