package ru.daldeno.screen.misters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.daldeno.util.FontUtils;

/**
 * Spinner of the enabled mister colors. Each row shows the mister's name and icon for the user's
 * sex. The list is kept as given, so the owner refills it and calls notifyDataSetChanged.
 */
public class MisterSpinnerAdapter extends ArrayAdapter<Integer> {

    private List<Integer> mColors;
    private int mSex;

    public MisterSpinnerAdapter(Context context, int resource, List<Integer> colors, int sex) {
        super(context, resource, android.R.id.text1, colors);
        mColors = colors;
        mSex = sex;
    }

    public List<Integer> getColors() {
        return mColors;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, super.getDropDownView(position, convertView, parent));
    }

    /**
     * Replaces the row's text with the mister's name and puts his icon on the left. A color with
     * no mister name (grey) shows the color's name.
     */
    private View bind(int position, View view) {
        int color = getItem(position);
        TextView mTextName = (TextView) view.findViewById(android.R.id.text1);
        String name = MisterUtils.getName(getContext(), color, mSex);
        if (name == null) {
            name = MisterUtils.getColorName(getContext(), color, mSex);
        }
        mTextName.setText(name);
        mTextName.setCompoundDrawablesWithIntrinsicBounds(MisterUtils.getResourceId(color, mSex), 0, 0, 0);
        FontUtils.setFont(mTextName, 0);
        return view;
    }
}
