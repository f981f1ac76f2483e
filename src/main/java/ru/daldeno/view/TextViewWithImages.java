package ru.daldeno.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A TextView that shows images inside its text. Each "[img src=NAME/]" in the text is drawn as the
 * drawable named NAME, scaled to the line height. A name with no drawable is left as text.
 */
public class TextViewWithImages extends TextView {

    private static final Pattern IMAGE_TAG = Pattern.compile("\\[img src=([a-zA-Z0-9_]+?)/\\]");

    public TextViewWithImages(Context context) {
        super(context);
    }

    public TextViewWithImages(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewWithImages(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Also called by the TextView constructor for android:text, so nothing here may rely on
        // fields of this class. Text with images is Spannable, so it needs BufferType.SPANNABLE.
        if (text != null && IMAGE_TAG.matcher(text).find()) {
            super.setText(addImages(text), BufferType.SPANNABLE);
        } else {
            super.setText(text, type);
        }
    }

    private Spannable addImages(CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = IMAGE_TAG.matcher(text);
        while (matcher.find()) {
            String name = matcher.group(1);
            int id = getContext().getResources().getIdentifier(name, "drawable", getContext().getPackageName());
            if (id == 0) {
                continue;
            }
            Drawable drawable = getContext().getResources().getDrawable(id);
            int height = getLineHeight();
            int width = drawable.getIntrinsicHeight() > 0
                    ? drawable.getIntrinsicWidth() * height / drawable.getIntrinsicHeight()
                    : height;
            drawable.setBounds(0, 0, width, height);
            builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
                    matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
