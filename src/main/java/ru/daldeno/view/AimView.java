package ru.daldeno.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A crosshair laid over the map. It starts in the middle of the view and can be dragged; touches
 * that do not start on it pass through to the map below, so the map can still be panned.
 */
public class AimView extends View {
    PointF mCenter;
    Paint mPaint;
    float mRadius;
    private boolean mDragging = false;
    private boolean mMoved = false;

    public AimView(Context context) {
        super(context);
        init();
    }

    public AimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mCenter = new PointF(0, 0);
        // 24 dp in pixels; a touch within twice this distance picks the aim up.
        mRadius = 24 * getResources().getDisplayMetrics().density;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Until the user moves it, the aim stays in the middle.
        if (!mMoved) {
            mCenter = new PointF(w / 2f, h / 2f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(mCenter.x, mCenter.y, mRadius, mPaint);
        canvas.drawLine(mCenter.x - mRadius * 1.5f, mCenter.y, mCenter.x + mRadius * 1.5f, mCenter.y, mPaint);
        canvas.drawLine(mCenter.x, mCenter.y - mRadius * 1.5f, mCenter.x, mCenter.y + mRadius * 1.5f, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float dx = event.getX() - mCenter.x;
                float dy = event.getY() - mCenter.y;
                mDragging = dx * dx + dy * dy <= 4 * mRadius * mRadius;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    mCenter = new PointF(event.getX(), event.getY());
                    mMoved = true;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    return true;
                }
                break;
        }
        // Only a touch that picked up the aim is kept; any other goes to the views below.
        return mDragging;
    }

    /**
     * Returns the aim's point in this view's pixels. Laid over the map with the same bounds, it
     * is also the map view's screen point.
     */
    public PointF getCoords() {
        return mCenter;
    }
}
