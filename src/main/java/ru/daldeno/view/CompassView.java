/*
 * Draws a fixed compass dial with a pointer image that turns to follow the user's finger, and
 * reports that direction. Each touch-down or move stores the touch point, works out the screen
 * angle from the view centre and schedules a redraw. onDraw then rotates the pointer by that
 * angle. A short vibration is posted through a Handler whenever the angle has moved more than 5
 * degrees since the last vibration.
 */
package ru.daldeno.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ru.daldeno.KrvdApplication;
import ru.daldeno.R;

public class CompassView extends View {
    PointF mCenter;
    Bitmap mCompassImage;
    Bitmap mAngleImage;
    Paint mPaint;
    Paint mBackgroundPaint;
    private static final int MSG_VIBRATE = 1;
    double mAngle = 0;
    private double mPreviousAngle = 0;
    private Vibrator mVibrator;
    private Handler mHandlerVibration;
    public CompassView(Context context) {
        super(context);
        init();
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mCenter = new PointF(10, 10);
        mPaint = new Paint();
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(Color.argb(76, 51, 51, 51));
        mCompassImage = BitmapFactory.decodeResource(getResources(), R.drawable.image_compass);
        mAngleImage = BitmapFactory.decodeResource(getResources(), R.drawable.icon_angle);

        // A SecurityException from the vibrator is swallowed in the handler below, so touches keep
        // working without vibration.
        mVibrator = (Vibrator) KrvdApplication.getInstance().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        mHandlerVibration = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_VIBRATE:
                        try {
                            mVibrator.vibrate(10);
                        } catch (SecurityException ignored) {

                        }
                        break;
                }
            }
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(mCompassImage, getWidth()/2 - mCompassImage.getWidth()/2, getHeight()/2 - mCompassImage.getHeight()/2, mPaint);
        canvas.save();
        // The rotation is about the view centre and is wrapped in save/restore, so only the
        // pointer turns, not the dial drawn above it.
        canvas.rotate((float)mAngle, getWidth()/2, getHeight()/2);
        canvas.drawBitmap(mAngleImage, getWidth()/2 - mAngleImage.getWidth()/2, getHeight()/2  - mAngleImage.getHeight()/2, mPaint);
        canvas.restore();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            // CREATE A POINTF AT THE SPOT THAT WAS TOUCHED
            mCenter = new PointF(event.getX(), event.getY());
            invalidate();
            // Screen y grows downward, so atan2 gives 0 for a touch right of centre, 90 below it,
            // -90 above it and 180 to its left.
            mAngle = Math.toDegrees(Math.atan2(mCenter.y - getHeight()/2, mCenter.x - getWidth()/2));

            // This compares with the angle at the last vibration, not the last event. Crossing the
            // left side, for example from 179 to -179, differs by 358 and also vibrates.
            if ((Math.abs(mAngle - mPreviousAngle) > 5)) {
                mHandlerVibration.sendEmptyMessage(MSG_VIBRATE);
                mPreviousAngle = mAngle;
            }
        }
        return true;
    }

    public PointF getCoords() {

        return mCenter;
    }
    public double getAngle() {

        // Shifts the result so 0 points up and clockwise is positive. A touch on the left gives
        // 180 + 90 = 270, which wraps to -90. A touch below gives 180.
        double angle = mAngle + 90;
        if (angle > 180) {
            angle = angle - 360;
        } else if (angle <= -180) {
            angle = angle + 360;
        }
        return angle;
    }

}
