/*
 * Shows a comma-separated tag string as a wrapping row of clickable TextViews, each of which opens
 * the feed for its tag. Views are pooled. setTags splits the string and grows the pool through
 * newTextView, which adds each new view to this layout once. setTextViewCount shows the first n
 * views and hides the rest, so repeated calls reuse views instead of adding more.
 */
package ru.daldeno.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

import ru.daldeno.R;
import ru.daldeno.screen.feed.FeedActivity;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.FontUtils;

public class TagListView extends FlowLayout {
    private static final String TAG ="TagListView";
    /**
     * The pool is kept in child order. It only grows, and hidden views stay in the layout as
     * children.
     */
    List<TextView> mViews = new ArrayList<>();

    public TagListView(Context context) {
        super(context);
    }

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }



    private void setTextViewCount(int count) {
        for (int i = mViews.size(); i < count; i++) {
            mViews.add(newTextView(getContext()));
        }
        for (int i = 0; i < mViews.size(); i++) {
            int visibility = i < count ? View.VISIBLE : View.GONE;

            if (mViews.get(i).getVisibility() != visibility) {
                mViews.get(i).setVisibility(visibility);
            }
        }
    }

    public void setTags(String tags) {
        // The literal text "null" counts as no tags and hides the whole layout, just as an empty
        // or null string does.
        boolean hasTags = !TextUtils.isEmpty(tags) && !tags.equals("null");

        setVisibility(!hasTags ? View.GONE : View.VISIBLE);

        if (hasTags) {
            // Example: "a, b,,c" splits into four entries, shown as "a, ", "b, " and "c", with the
            // empty third view hidden. split drops trailing empty entries, so "a,b," gives two.
            String[] aTags = tags.split(",");

            setTextViewCount(aTags.length);


            for (int index = 0; index < aTags.length; index++) {
                String tagvalue = aTags[index].trim();

                if (!TextUtils.isEmpty(tagvalue)) {
                    TextView tag = mViews.get(index);

                    // The view's tag holds the trimmed value that the click listener reads back.
                    tag.setTag(tagvalue);

                    if (aTags.length - 1 == index) {
                        tag.setText(tagvalue);
                    } else {
                        tag.setText(tagvalue + ", ");
                    }
                } else {
                    // A blank entry hides its view, and filling goes on with the next entry.
                    mViews.get(index).setVisibility(View.GONE);
                }
            }
        }

    }
    private TextView newTextView(Context context) {
        final TextView tag = new TextView(context);
        // The view starts hidden; setTextViewCount makes it visible once it falls within the
        // requested count.
        tag.setVisibility(View.GONE);
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tag.setTextColor(getResources().getColor(R.color.text_blue_highlighter));
        FontUtils.setFont(tag, 0);

        tag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedActivity.startForTag(getContext(), (String)v.getTag());
            }
        });

        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                AppUtils.dp2px(20));

        tag.setLayoutParams(layoutparams);

        addView(tag);

        return tag;
    }

}
