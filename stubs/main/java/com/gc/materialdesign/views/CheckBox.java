/*
 * Stand-in for the CheckBox view of the MaterialDesign library (com.gc.materialdesign), which no
 * registry serves: a square box that a click toggles, drawn filled when checked and empty when not,
 * and that tells its OnCheckListener of each change. Only the members the app calls.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CheckBox extends View {

    public interface OnCheckListener {
        void onCheck(boolean check);
    }

    private static final int COLOR = 0xFF1E88E5;
    private static final int DISABLED_COLOR = 0xFFBDBDBD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean check;
    private OnCheckListener onCheckListener;

    public CheckBox(Context context) {
        this(context, null);
    }

    /** The XML attribute android:checked gives the first state. */
    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
        if (attrs != null) {
            check = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "checked", false);
        }
    }

    public boolean isCheck() {
        return check;
    }

    /** Changes the state and tells the listener, if one is set, when the state changes. */
    public void setChecked(boolean check) {
        if (this.check == check) return;
        this.check = check;
        invalidate();
        if (onCheckListener != null) onCheckListener.onCheck(check);
    }

    /** Null removes the listener. */
    public void setOncheckListener(OnCheckListener listener) {
        onCheckListener = listener;
    }

    @Override
    public boolean performClick() {
        if (isEnabled()) setChecked(!check);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float side = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) * 0.6f;
        float stroke = Math.max(2f, side / 8);
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setColor(isEnabled() ? COLOR : DISABLED_COLOR);
        paint.setStrokeWidth(stroke);
        paint.setStyle(check ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        canvas.drawRect(cx - side / 2, cy - side / 2, cx + side / 2, cy + side / 2, paint);
    }
}
