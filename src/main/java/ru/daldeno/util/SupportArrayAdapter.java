/*
 * String ArrayAdapter that restyles the rows the base class creates: white 16 sp medium text for
 * the shown item, and black 16 sp light text with 20 dp side padding for drop-down rows.
 */
package ru.daldeno.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.daldeno.R;

public class SupportArrayAdapter extends ArrayAdapter<String> {

    private Context mContext;
    private int resource;

    public SupportArrayAdapter(Context _context, int _resource, List<String> _items){
        super( _context, _resource, _items );
        resource = _resource;
        mContext = _context;
    }

    @Override
    public View getView(int _position, View _v, ViewGroup _parent ){

        // The base class builds the row from _resource, so the cast needs that layout's root to be
        // a TextView.
        TextView mTextView = (TextView) super.getView( _position, _v, _parent );
        mTextView.setTextSize(16);

        mTextView.setTextColor( getContext().getResources().getColor( R.color.colorWhite ) );

        FontUtils.setFont( mTextView, Definitions.FONT_MEDIUM);
        return mTextView;
    }

    @Override
    public TextView getDropDownView (int _position, View _v, ViewGroup _parent ){

        // Builds drop-down rows through super.getView, so they use the same _resource layout as
        // the closed view rather than a separate drop-down layout.
        TextView mTextView = (TextView) super.getView( _position, _v, _parent );
        mTextView.setPadding( AppUtils.dp2px( 20 ), 0, AppUtils.dp2px( 20 ), 0 );
        mTextView.setTextColor( getContext().getResources().getColor( R.color.colorBlack));
        mTextView.setTextSize(16);
        FontUtils.setFont( mTextView, Definitions.FONT_LIGHT);
        return mTextView;
    }


}
