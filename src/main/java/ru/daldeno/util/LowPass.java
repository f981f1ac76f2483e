/*
 * Exponentially smooths float vectors: the first array fed is cloned as the start state, later
 * arrays are blended into it in place, and null input is ignored.
 */
package ru.daldeno.util;

public class LowPass {
    private float mValues[]=null;
    private float mAlpha;

    public LowPass(float alpha) {
        mAlpha=alpha;
    }

    public void feed(float[] value) {
        if (value!=null) {
            if (mValues==null)
                mValues=value.clone();
            else {
                for (int i=0;i<mValues.length;i++) {
                    // Alpha weights the old value: with 0.8, old 10 and input 20 give 12.
                    mValues[i]=mAlpha*mValues[i]+(1-mAlpha)*value[i];
                }
            }
        }
    }

    public float[] getValues() {
        // Returns the live state array, null until the first feed.
        return mValues;
    }
}
