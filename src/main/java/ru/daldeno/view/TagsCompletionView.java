/*
 * A token input field for tags: typed text becomes a TagCompletion token, and each token is drawn
 * with the item_tag_token layout. It overrides the two TokenCompleteTextView hooks, defaultObject,
 * which builds a token from raw text, and getViewForObject, which renders a token.
 */
package ru.daldeno.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tokenautocomplete.TokenCompleteTextView;

import ru.daldeno.R;
import ru.daldeno.util.FontUtils;

public class TagsCompletionView  extends TokenCompleteTextView {

    public TagsCompletionView (Context context) {
        super(context);
    }

    public TagsCompletionView (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagsCompletionView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Object defaultObject(String completionText) {
        // Keep only the part before the first '@', if any
        int index = completionText.indexOf('@');
        if (index == -1) {
            return new TagCompletion(completionText);
        } else {
            // Example: "travel@home" becomes the token "travel", and "@x" gives an empty tag.
            return new TagCompletion(completionText.substring(0,index));
        }
    }

    @Override
    protected View getViewForObject(Object object) {

        // Objects that reach here must be TagCompletion instances, or the cast throws.
        TagCompletion tag = (TagCompletion)object;

        LayoutInflater l = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent is passed only so the layout's root params are resolved; the view is not
        // attached here.
        LinearLayout view = (LinearLayout)l.inflate(R.layout.item_tag_token, (ViewGroup)getParent(), false);
        ((TextView)view.findViewById(R.id.tag)).setText(tag.getTagText());
        FontUtils.setFont((TextView)view.findViewById(R.id.tag), 0);

        return view;
    }


}
