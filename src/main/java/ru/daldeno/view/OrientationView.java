/*
 * Renders a translucent panel with a horizon and compass letters, driven by an array of at least
 * three angles in radians passed to setOrientation. Element 0 is printed in degrees and slides the
 * N, E, S and W labels sideways. Element 1 moves the horizon and the labels vertically, at 100 px
 * per unit. Element 2, together with the display rotation, tilts the whole scene.
 */
package ru.daldeno.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import ru.daldeno.R;

public class OrientationView  extends View {

    Paint mPaint,mTextPaint,mBgPaint;
    float [] mOrientation;
    Bitmap mItem;
    public OrientationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setColor(Color.rgb(150, 150, 150));
        mPaint.setAntiAlias(true);
        mTextPaint = new Paint();
        mTextPaint.setColor(Color.rgb(200, 200, 200));
        mTextPaint.setTextSize(50);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setFakeBoldText(true);
        mBgPaint = new Paint();
        mBgPaint.setColor(Color.BLACK);
        mBgPaint.setAlpha(100);
        mBgPaint.setStyle(Paint.Style.FILL);

        mItem = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.pin);

    }

    @Override
    public void onDraw (Canvas canvas) {
        // This is filled before the null check, so the dim background shows even before any values
        // arrive.
        canvas.drawRect(0,0, getWidth(), getHeight(), mBgPaint);

        if (mOrientation!=null) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            // getRotation returns a quarter-turn count from 0 to 3, which is converted to degrees
            // here.
            int rotation = wm.getDefaultDisplay().getRotation() * 90;
            canvas.drawText(String.format("%.2f", mOrientation[0]/3.14*180), 20, getHeight()/2, mTextPaint);
            canvas.rotate(-rotation - mOrientation[2]*180/3.14f, canvas.getWidth()/2, canvas.getHeight()/2);
            for (int i = 0; i < 5; i++) {
                mPaint.setAlpha(255-i*40);
                canvas.drawLine(0, getHeight()/2+i*10-mOrientation[1]*100, getWidth(), getHeight()/2+i*10-mOrientation[1]*100, mPaint);
            }
            mPaint.setAlpha(255);
            // The labels sit half a width apart across a band two widths wide. With element 0 at
            // zero, N is at the centre, E at the right edge, S off-screen and W at 0.
            canvas.drawText("N", getWidth()*(0.5f -  mOrientation[0]/3.14f)  % (getWidth()*2), getHeight()/2 - mOrientation[1]*100, mTextPaint);
            canvas.drawText("E", getWidth()*(1.f  -  mOrientation[0]/3.14f)  % (getWidth()*2), getHeight()/2 - mOrientation[1]*100, mTextPaint);
            canvas.drawText("S", getWidth()*(1.5f -  mOrientation[0]/3.14f)  % (getWidth()*2), getHeight()/2 - mOrientation[1]*100, mTextPaint);
            canvas.drawText("W", getWidth()*(2.f  -  mOrientation[0]/3.14f)  % (getWidth()*2), getHeight()/2 - mOrientation[1]*100, mTextPaint);
            canvas.drawBitmap(mItem, getWidth() * (2.f - mOrientation[0]/3.14f)  % (getWidth()*2), getHeight()/2 - mOrientation[1]*100, mPaint);

        }
    }

    public void setOrientation(float[] values) {
        // The array is cloned, so later writes to the caller's array do not change what is drawn.
        mOrientation = values.clone();
        invalidate();
    }

}
