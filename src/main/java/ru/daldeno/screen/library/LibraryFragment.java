/*
 * Shows a fixed three-row menu whose rows open the rules screen, the start tutorial or the EULA
 * screen. onCreateView inflates the layout, opens the "DALDENO_PARAMS" preferences and attaches
 * the inner adapter. The adapter's getView fills each row by its position and gives it a click
 * listener that starts the matching activity. The tutorial row also commits a flag to those
 * preferences first, so mPreferences must be set before the list can be clicked; onCreateView does
 * that before attaching the adapter.
 */
package ru.daldeno.screen.library;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ru.daldeno.KrvdApplication;
import ru.daldeno.R;
import ru.daldeno.screen.eula.EULAActivity;
import ru.daldeno.screen.rules.RulesActivity;
import ru.daldeno.screen.startTutorial.StartTutorialActivity;
import ru.daldeno.util.FontUtils;

public class LibraryFragment extends Fragment {
    private ListView mList;
    private SharedPreferences mPreferences;
    private TextView mTextTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_library, container, false);
        // The click handler for the tutorial entry writes to this file.
        mPreferences = getActivity().getSharedPreferences("DALDENO_PARAMS", Context.MODE_PRIVATE);
        mList = (ListView) rootView.findViewById(R.id.listView);
        // The adapter is attached only after mPreferences is assigned, so no row can be clicked
        // while the field is still null.
        mList.setAdapter(new LibraryAdapter());
        return rootView;
    }

    private class LibraryAdapter extends BaseAdapter {
        private final int ITEM_COUNT = 3;

        @Override
        public int getCount() {
            // This must match the cases in getView's switch (0, 1, 2). A position with no case
            // would return a recycled row still showing another row's title, icon and listener.
            return 3;
        }

        @Override
        public Object getItem(int i) {
            // Rows carry no data object; getView picks each row's content from its position alone.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // The list may hand back a row it already used for another position. Every switch case
            // therefore resets the title, background, icon and click listener, so nothing from the
            // earlier position remains.
            View mView = view;
            // The inflater comes from the application context, not from the hosting activity.
            LayoutInflater lInflater = (LayoutInflater) KrvdApplication.getInstance().getApplicationContext()
                    .getSystemService(KrvdApplication.getInstance().getApplicationContext().LAYOUT_INFLATER_SERVICE);
            if (mView == null) {
                mView = lInflater.inflate(R.layout.item_library, viewGroup, false);
            }
            TextView mTextTitle = (TextView) mView.findViewById(R.id.textTitle);
            FontUtils.setFont(mTextTitle, 1);
            CardView cardView = (CardView) mView.findViewById(R.id.cardView);
            ImageView mImageIcon = (ImageView) mView.findViewById(R.id.imageIcon);
            View mViewBackground = mView.findViewById(R.id.viewBackground);
            // View.setBackground exists only from API 16, so older devices use the deprecated
            // setBackgroundDrawable with the same selector.
            int sdk = Build.VERSION.SDK_INT;
            switch (position) {
                case 0:
                    mTextTitle.setText(getResources().getString(R.string.txt_library_rules));
                    if (sdk < 16) {
                        mViewBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_background_library_rules));
                    } else {
                        mViewBackground.setBackground(getResources().getDrawable(R.drawable.selector_background_library_rules));
                    }
                    mImageIcon.setImageResource(R.drawable.icon_lib_rules);
                    // The listener is on the background view rather than the card, so the pressed
                    // state of the selector and the click come from the same view.
                    mViewBackground.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(getActivity(), RulesActivity.class));
                        }
                    });
                    break;
                case 1:
                    mTextTitle.setText(getResources().getString(R.string.txt_library_rtfm));
                    if (sdk < 16) {
                        mViewBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_background_library_rtfm));
                    } else {
                        mViewBackground.setBackground(getResources().getDrawable(R.drawable.selector_background_library_rtfm));
                    }
                    mImageIcon.setImageResource(R.drawable.icon_lib_rtfm);
                    mViewBackground.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // commit() writes synchronously, so "FROMPREFERENCES" is already
                            // stored when StartTutorialActivity starts and reads the file.
                            SharedPreferences.Editor editor = mPreferences.edit();
                            editor.putBoolean("FROMPREFERENCES", true);
                            editor.commit();
                            startActivity(new Intent(getActivity(), StartTutorialActivity.class));
                        }
                    });
                    break;
                case 2:
                    mTextTitle.setText(getResources().getString(R.string.txt_library_eula));
                    if (sdk < 16) {
                        mViewBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_background_library_eula));
                    } else {
                        mViewBackground.setBackground(getResources().getDrawable(R.drawable.selector_background_library_eula));
                    }
                    mImageIcon.setImageResource(R.drawable.icon_lib_eula);
                    mViewBackground.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(getActivity(), EULAActivity.class));
                        }
                    });
                    break;
            }
            return mView;
        }
    }
}
