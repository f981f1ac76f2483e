/*
 * Stand-in for the TokenAutoComplete library (com.tokenautocomplete), which no registry serves: an
 * auto-complete text view that turns each completion into a token. A token is a piece of the text
 * ("label,") covered by a span that draws the view getViewForObject gives for the token's object.
 * Picking a completion, performCompletion, or typing ',' or ' ' after some text makes a token;
 * deleting any part of a token (or tapping it, with TokenClickStyle.Delete) removes it. Both are
 * reported to the TokenListener. Serializable token objects survive the view's saved state. Only
 * the members the app calls.
 */
package com.tokenautocomplete;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class TokenCompleteTextView extends MultiAutoCompleteTextView {

    public interface TokenListener {
        void onTokenAdded(Object token);

        void onTokenRemoved(Object token);
    }

    /** Delete: a tap on a token removes it. Without a style set, taps leave tokens alone. */
    public enum TokenClickStyle { Delete }

    private static final String SEPARATORS = ", ";

    private final List<TokenSpan> tokens = new ArrayList<TokenSpan>();
    private TokenListener listener;
    /**
     * The library's TokenClickStyle also has None, Select and SelectDeselect, which this stub
     * lacks.
     */
    private TokenClickStyle clickStyle;
    private Object selectedObject;
    private int editing;
    private int typedSeparator = -1;

    public TokenCompleteTextView(Context context) {
        super(context);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /** The object for text that matches no completion. */
    protected abstract Object defaultObject(String completionText);

    /** The view that shows the token of the object. */
    protected abstract View getViewForObject(Object object);

    /** A token's text runs back and forward to the nearest separator. */
    private final Tokenizer tokenizer = new Tokenizer() {
        public int findTokenStart(CharSequence text, int cursor) {
            while (cursor > 0 && SEPARATORS.indexOf(text.charAt(cursor - 1)) < 0) cursor--;
            return cursor;
        }

        public int findTokenEnd(CharSequence text, int cursor) {
            while (cursor < text.length() && SEPARATORS.indexOf(text.charAt(cursor)) < 0) cursor++;
            return cursor;
        }

        public CharSequence terminateToken(CharSequence text) {
            return text + ",";
        }
    };

    private void init() {
        setTokenizer(tokenizer);
        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editing == 0 && before == 0 && count == 1 && SEPARATORS.indexOf(s.charAt(start)) >= 0) {
                    typedSeparator = start;
                }
            }

            public void afterTextChanged(Editable text) {
                if (editing > 0) return;
                editing++;
                try {
                    if (typedSeparator >= 0) {
                        int at = typedSeparator;
                        typedSeparator = -1;
                        text.delete(at, at + 1);
                        completeTyped(at);
                    }
                    List<Object> removed = new ArrayList<Object>();
                    for (TokenSpan span : new ArrayList<TokenSpan>(tokens)) {
                        int start = text.getSpanStart(span), end = text.getSpanEnd(span);
                        if (start >= 0 && end - start == span.length) continue;
                        // A token partly deleted loses the rest of its text too.
                        if (start >= 0) {
                            text.removeSpan(span);
                            text.delete(start, end);
                        }
                        tokens.remove(span);
                        removed.add(span.object);
                    }
                    if (listener != null) {
                        for (Object object : removed) listener.onTokenRemoved(object);
                    }
                } finally {
                    editing--;
                }
            }
        });
    }

    public void setTokenListener(TokenListener listener) {
        this.listener = listener;
    }

    public void setTokenClickStyle(TokenClickStyle style) {
        clickStyle = style;
    }

    /** Adds a token for the object, showing sourceText, before the text being typed: later, on the view's message queue. */
    public void addObject(final Object object, final CharSequence sourceText) {
        post(new Runnable() {
            public void run() {
                Editable text = getText();
                int at = tokenizer.findTokenStart(text, text.length());
                insertToken(object, sourceText, at, at);
            }
        });
    }

    /** Turns the chosen completion, or else the text being typed, into a token. */
    @Override
    public void performCompletion() {
        if (isPopupShowing() && getListSelection() != ListView.INVALID_POSITION) {
            super.performCompletion();
            return;
        }
        int cursor = getSelectionEnd();
        completeTyped(cursor < 0 ? getText().length() : cursor);
        dismissDropDown();
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        selectedObject = selectedItem;
        return super.convertSelectionToString(selectedItem);
    }

    /** Called by the auto-complete machinery with the text of the completion picked. */
    @Override
    protected void replaceText(CharSequence completion) {
        Object object = selectedObject != null ? selectedObject : defaultObject(completion.toString());
        selectedObject = null;
        Editable text = getText();
        int cursor = Math.max(getSelectionEnd(), 0);
        insertToken(object, completion, tokenizer.findTokenStart(text, cursor),
                tokenizer.findTokenEnd(text, cursor));
    }

    private void completeTyped(int cursor) {
        Editable text = getText();
        int start = tokenizer.findTokenStart(text, cursor), end = tokenizer.findTokenEnd(text, cursor);
        String typed = text.subSequence(start, end).toString();
        if (typed.length() > 0) insertToken(defaultObject(typed), typed, start, end);
    }

    private void insertToken(Object object, CharSequence label, int start, int end) {
        SpannableStringBuilder chunk = new SpannableStringBuilder(label).append(',');
        TokenSpan span = new TokenSpan(object, getViewForObject(object), chunk.length());
        chunk.setSpan(span, 0, chunk.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editing++;
        try {
            getText().replace(start, end, chunk);
        } finally {
            editing--;
        }
        tokens.add(span);
        setSelection(Math.min(start + chunk.length(), getText().length()));
        if (listener != null) listener.onTokenAdded(object);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Layout layout = getLayout();
        TokenSpan tapped = null;
        if (clickStyle == TokenClickStyle.Delete && layout != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
            float x = event.getX() - getTotalPaddingLeft() + getScrollX();
            int line = layout.getLineForVertical((int) (event.getY() - getTotalPaddingTop() + getScrollY()));
            int offset = layout.getOffsetForHorizontal(line, x);
            boolean leftOfOffset = x < layout.getPrimaryHorizontal(offset);
            for (TokenSpan span : getText().getSpans(offset, offset, TokenSpan.class)) {
                int start = getText().getSpanStart(span), end = getText().getSpanEnd(span);
                if ((start < offset && offset < end) || (leftOfOffset ? end == offset : start == offset)) tapped = span;
            }
        }
        boolean handled = super.onTouchEvent(event);
        if (tapped != null && getText().getSpanStart(tapped) >= 0) {
            getText().delete(getText().getSpanStart(tapped), getText().getSpanEnd(tapped));
            return true;
        }
        return handled;
    }

    /** Keeps the token objects (when Serializable) and the typed text; restoring re-adds the tokens. */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("super", super.onSaveInstanceState());
        ArrayList<Serializable> objects = new ArrayList<Serializable>();
        ArrayList<String> labels = new ArrayList<String>();
        SpannableStringBuilder typed = new SpannableStringBuilder(getText());
        for (TokenSpan span : tokens) {
            int start = typed.getSpanStart(span), end = typed.getSpanEnd(span);
            if (start < 0) continue;
            if (span.object instanceof Serializable) {
                objects.add((Serializable) span.object);
                labels.add(typed.subSequence(start, end - 1).toString());
            }
            typed.delete(start, end);
        }
        state.putSerializable("tokens", objects);
        state.putStringArrayList("labels", labels);
        state.putString("typed", typed.toString());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("super"));
        setText(bundle.getString("typed"));
        @SuppressWarnings("unchecked")
        ArrayList<Serializable> objects = (ArrayList<Serializable>) bundle.getSerializable("tokens");
        ArrayList<String> labels = bundle.getStringArrayList("labels");
        for (int i = 0; i < objects.size(); i++) addObject(objects.get(i), labels.get(i));
    }

    /** Draws the token's view in place of the token's text. */
    private class TokenSpan extends ReplacementSpan {
        final Object object;
        final View view;
        final int length;

        TokenSpan(Object object, View view, int length) {
            this.object = object;
            this.view = view;
            this.length = length;
        }

        private void measure() {
            int max = getWidth() - getTotalPaddingLeft() - getTotalPaddingRight();
            view.measure(MeasureSpec.makeMeasureSpec(max > 0 ? max : 10000, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            measure();
            if (fm != null) {
                Paint.FontMetricsInt textFm = paint.getFontMetricsInt();
                fm.descent = fm.bottom = textFm.descent;
                fm.ascent = fm.top = Math.min(textFm.ascent, textFm.descent - view.getMeasuredHeight());
                fm.leading = 0;
            }
            return view.getMeasuredWidth();
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            canvas.save();
            canvas.translate(x, y + paint.getFontMetricsInt().descent - view.getHeight());
            view.draw(canvas);
            canvas.restore();
        }
    }
}
