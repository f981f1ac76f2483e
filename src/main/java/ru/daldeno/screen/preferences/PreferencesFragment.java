/*
 * Shows which content languages are active on the preferences screen and lets the user change them
 * through a dialog. The first time the view is created it stores both language flags as true in
 * the "DALDENO_PREFERENCES" file and clears a first-setup flag; on later creations it only reads
 * the flags back. Both paths render the same comma-joined label into mTextLanguagesList. The
 * dialog's okay and cancel callbacks both re-read the stored flags and redraw that label.
 */
package ru.daldeno.screen.preferences;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.daldeno.R;
import ru.daldeno.dialog.DialogsMaster;
import ru.daldeno.util.FontUtils;

public class PreferencesFragment extends Fragment {
    private RelativeLayout mLayoutLanguage;
    private TextView mTextLanguages, mTextLanguagesList;

    public PreferencesFragment() {
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_preferences, container, false);
        // Looked up before the first-setup check because setDefaultLanguages and
        // setCurrentLanguages both write into this view.
        mTextLanguagesList = (TextView) rootView.findViewById(R.id.textLanguagesList);

        SharedPreferences mPref = getActivity().getSharedPreferences("DALDENO_PREFERENCES", Context.MODE_PRIVATE);
        // The default of true means a missing key counts as first setup, so a fresh install takes
        // the defaults branch exactly once.
        if (mPref.getBoolean("IS_FIRST_LANGUAGE_SETUP", true)) {
            setDefaultLanguages();
            SharedPreferences.Editor mEditor = mPref.edit();
            mEditor.putBoolean("IS_FIRST_LANGUAGE_SETUP", false);
            // The flag is cleared only after the defaults have been written, and commit() stores
            // it synchronously before the view is shown.
            mEditor.commit();
        }
        else {
            setCurrentLanguages();
        }

        FontUtils.setFont(mTextLanguagesList, 7);

        mTextLanguages = (TextView) rootView.findViewById(R.id.textLanguages);
        FontUtils.setFont(mTextLanguages, 0);

        mLayoutLanguage = (RelativeLayout) rootView.findViewById(R.id.layoutLanguage);
        mLayoutLanguage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both outcomes redraw the label from storage, so the text matches whatever flags
                // are stored when the dialog closes.
                DialogsMaster.showLanguageDialog(getActivity(), new DialogsMaster.DialogHandler() {
                    @Override
                    public void onOkay(Context context) {
                        setCurrentLanguages();
                    }

                    @Override
                    public void onCancel(Context context) {
                        setCurrentLanguages();
                    }
                });
            }
        });


        return rootView;
    }

    /**
     * Writes both language flags as true and shows both names, Russian first, matching what
     * setCurrentLanguages would render for those flags. The two puts are committed together after
     * the label is set.
     */
    private void setDefaultLanguages() {
        SharedPreferences mPref = getActivity().getSharedPreferences("DALDENO_PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPref.edit();
        mEditor.putBoolean("IS_LANGUAGE_RUSSIAN_ACTIVE", true);
        mEditor.putBoolean("IS_LANGUAGE_ENGLISH_ACTIVE", true);

        String text = "";
        text += getActivity().getResources().getString(R.string.txt_preferences_language_russian);
        text += ", ";
        text += getActivity().getResources().getString(R.string.txt_preferences_language_english);
        mTextLanguagesList.setText("" + text);
        mEditor.commit();
    }

    /**
     * Builds the label from the stored flags, with missing keys counting as active. Only English
     * active gives just the English name with no separator; both give "<Russian>, <English>";
     * neither gives empty text.
     */
    private void setCurrentLanguages() {
        SharedPreferences mPref = getActivity().getSharedPreferences("DALDENO_PREFERENCES", Context.MODE_PRIVATE);
        boolean isRussianActive = mPref.getBoolean("IS_LANGUAGE_RUSSIAN_ACTIVE", true);
        boolean isEnglishActive = mPref.getBoolean("IS_LANGUAGE_ENGLISH_ACTIVE", true);

        String text = "";
        if (isRussianActive)
            text += getActivity().getResources().getString(R.string.txt_preferences_language_russian);
        if (isEnglishActive) {
            if (isRussianActive)
                text += ", ";
            text += getActivity().getResources().getString(R.string.txt_preferences_language_english);
        }

        mTextLanguagesList.setText("" + text);
    }
}
