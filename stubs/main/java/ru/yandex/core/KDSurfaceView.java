// Stand-in for the map SDK's ru.yandex.core.KDSurfaceView, the engine's drawing surface inside a KDView. Here it
// draws nothing; it takes the view's touches and hands them to the engine's gesture recognizer.
package ru.yandex.core;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class KDSurfaceView extends View {
    private final long gestureRecognizer;

    public KDSurfaceView(Context context, long coreView, long gestureRecognizer) {
        super(context);
        this.gestureRecognizer = gestureRecognizer;
    }

    public void onResume() {}

    public void onPause() {}

    void setRedrawHandler(long redrawHandler) {}

    int kdGFXQueryMainContextYAN(int attribute) {
        return 0;
    }

    void kdGFXRequestRedraw() {
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return onTouchNative(gestureRecognizer, event);
    }

    private static native boolean onTouchNative(long gestureRecognizer, MotionEvent event);
}
