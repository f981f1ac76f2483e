/*
 * Turns gravity and magnetic-field sensor readings into device orientation angles. Each reading is
 * smoothed by its own LowPass, then updateRotation combines the latest smoothed vectors and
 * reports azimuth, pitch and roll to the Callback. Listeners are registered in onResume and
 * removed in onPause, so callers must pair these with their own lifecycle; readings that arrive
 * while no callback is set are computed but not delivered.
 */
package ru.daldeno.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationProvider {
    private Callback mCallback;
    Context mContext;
    SensorManager mSensorManager;
    Sensor mAccelerometer;
    Sensor mMagnetometer;
    /**
     * Alpha 0.8 keeps 80% of the previous value on each reading, damping sensor jitter.
     */
    LowPass mAccelerometerValues=new LowPass(0.8f);
    LowPass mMagnetometerValues=new LowPass(0.8f);

    public void setCallback(Callback callback) {
        mCallback=callback;
    }

    public OrientationProvider(Context context) {
        setContext(context);
        mSensorManager=(SensorManager)getContext().getSystemService(Context.SENSOR_SERVICE);
        // The field named mAccelerometer holds the gravity sensor, whose vector getRotationMatrix
        // uses as the down direction.
        mAccelerometer=mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        mMagnetometer=mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    void setContext(Context context) {
        mContext=context;
    }

    Context getContext() {
        return mContext;
    }

    private void updateRotation() {
        if (mAccelerometerValues==null || mMagnetometerValues==null)
            return;
        float[] Rot = new float[16];
        float[] I=new float[16];
        // No result until both sensors have produced at least one reading.
        if (mAccelerometerValues.getValues()!=null &&
                mMagnetometerValues.getValues()!=null) {
            // getRotationMatrix returns false when the vectors cannot define a rotation, such as
            // near free fall, and nothing is reported then.
            boolean result=SensorManager.getRotationMatrix(Rot,I,
                    mAccelerometerValues.getValues(),mMagnetometerValues.getValues());
            if (result==true) {
                float[] Rout=new float[16];
                // Remaps with AXIS_X and AXIS_Z as the new X and Y axes, the usual choice for a
                // device held upright with its screen facing the user.
                SensorManager.remapCoordinateSystem(Rot, SensorManager.AXIS_X,
                        SensorManager.AXIS_Z, Rout);
                float[] values=new float[3];
                // values receives azimuth, pitch and roll in radians.
                SensorManager.getOrientation(Rout,values);
                if (mCallback!=null)
                    mCallback.orientationChange(values);
            }
        }
    }

    SensorEventListener mAccelerometerListener=new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            mAccelerometerValues.feed(sensorEvent.values);
            updateRotation();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    SensorEventListener mMagnetometerListener=new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            mMagnetometerValues.feed(sensorEvent.values);
            updateRotation();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    public void onResume() {
        // SENSOR_DELAY_UI asks for a rate suited to UI updates; each event from either sensor
        // triggers a full recompute.
        mSensorManager.registerListener(mAccelerometerListener,mAccelerometer,
                SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(mMagnetometerListener,mMagnetometer,
                SensorManager.SENSOR_DELAY_UI);
    }

    public void onPause() {
        mSensorManager.unregisterListener(mAccelerometerListener);
        mSensorManager.unregisterListener(mMagnetometerListener);
    }

    public static interface Callback {
        public void orientationChange(float[] values);
    }
}
