/*
 * Shows the licence text from its layout with font 0, styles an all-caps OK label with font 1, and
 * closes the whole hosting activity, not just this fragment, when OK is tapped.
 */
package ru.daldeno.screen.eula;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.daldeno.R;
import ru.daldeno.util.FontUtils;

public class EULAFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_eula, null);
        FontUtils.setFont((TextView) mRootView.findViewById(R.id.textEULA), 0);
        TextView mTextOK = (TextView) mRootView.findViewById(R.id.textOK);
        mTextOK.setAllCaps(true);
        FontUtils.setFont(mTextOK, 1);
        mTextOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() ends the activity that holds this fragment, so the user returns to the
                // previous screen.
                getActivity().finish();
            }
        });

        return mRootView;
    }
}
