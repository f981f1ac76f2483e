/*
 * Fills a draft row's title TextView from the "caption" value of a ContentValues row, wrapping the
 * view in a ViewHolder stored as its tag; an empty caption is replaced by a placeholder string
 * shown at reduced opacity.
 */
package ru.daldeno.screen.drafts;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import ru.daldeno.R;
import ru.daldeno.util.FontUtils;

public class DraftBinder {

    private static final String TAG = "DraftFieldsBinder";


    public void bind(View view, Context context, ContentValues cv) {
        ViewHolder holder = null;
        if (holder == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.mTextTitle.setText(cv.getAsString("caption"));
        FontUtils.setFont(holder.mTextTitle, 1);

        // The check reads the TextView rather than the caption, so a missing caption, which
        // setText turns into empty text, also gets the placeholder.
        if (TextUtils.isEmpty(holder.mTextTitle.getText().toString())) {
            holder.mTextTitle.setText(R.string.txt_draft);
            holder.mTextTitle.setAlpha(0.54f);
        } else {
            // Opacity is reset to full because a view that earlier showed the dimmed placeholder
            // may be bound again with a real caption.
            holder.mTextTitle.setAlpha(1.0f);
        }
    }

    public static class ViewHolder {

        public TextView mTextTitle;

        public ViewHolder(View view) {
            mTextTitle = (TextView) view.findViewById(R.id.textTitle);
        }

    }
}
