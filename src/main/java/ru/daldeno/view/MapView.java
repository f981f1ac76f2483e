package ru.daldeno.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The SDK's map view that also reports every touch passing to the map, so a screen can react to
 * drags (for example by closing its tooltips) without taking the gesture from the map.
 */
public class MapView extends ru.yandex.maps.mapkit.MapView {

    public interface OnTouchInterceptListener {
        void onTouch(MotionEvent event);
    }

    private OnTouchInterceptListener mOnTouchInterceptListener;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTouchInterceptListener(OnTouchInterceptListener listener) {
        mOnTouchInterceptListener = listener;
    }

    /**
     * Only reports the event; the map still gets it as before.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mOnTouchInterceptListener != null) {
            mOnTouchInterceptListener.onTouch(event);
        }
        return super.onInterceptTouchEvent(event);
    }
}
