package com.zenvetia.colorpen;

import java.util.ArrayList;

/**
 * The touch path of one stroke, with the arc length to each point, so that DrawingView can place
 * brush spots at even distances along it.
 */
public class TouchActionHandle {

    private ArrayList<XYT> mPoints = new ArrayList<XYT>();

    /**
     * Holds, for each entry of mPoints at the same index, the arc length from the first point to
     * that point.
     */
    private ArrayList<Float> mDistances = new ArrayList<Float>();

    /**
     * Only moves forward within a stroke, which is why d must not decrease. startPath resets it.
     */
    private int mSegment;

    /**
     * Starts a new path; t is ms since the finger went down.
     */
    public void startPath(float x, float y, long t) {
        mPoints.clear();
        mDistances.clear();
        mSegment = 0;
        mPoints.add(new XYT(x, y, t));
        mDistances.add(0f);
    }

    /**
     * Adds a point; moving is false for the point where the finger goes up.
     */
    public void addToPath(float x, float y, long t, boolean moving) {
        // startPath must have run first; otherwise the list is empty and get(-1) throws.
        XYT last = mPoints.get(mPoints.size() - 1);
        float d = (float) Math.hypot(x - last.mX, y - last.mY);
        mPoints.add(new XYT(x, y, t));
        mDistances.add(mDistances.get(mDistances.size() - 1) + d);
    }

    /**
     * Fills xyv with x, y and the velocity in px per ms at arc length d from the start, and
     * returns false once d is past the end of the path. d never decreases within a stroke.
     */
    public boolean getXYVAtDistance(float d, float[] xyv) {
        int last = mPoints.size() - 1;
        if (d > mDistances.get(last)) {
            return false;
        }
        // Advances to the segment whose end is at or beyond d.
        while (mSegment < last && mDistances.get(mSegment + 1) < d) {
            mSegment++;
        }
        XYT a = mPoints.get(mSegment);
        // Reached only when d equals the total length; the last point has no next point, so its
        // velocity is 0.
        if (mSegment == last) {
            xyv[0] = a.mX;
            xyv[1] = a.mY;
            xyv[2] = 0;
            return true;
        }
        XYT b = mPoints.get(mSegment + 1);
        float start = mDistances.get(mSegment);
        float length = mDistances.get(mSegment + 1) - start;
        // A repeated point gives a zero-length segment, and the guard here avoids dividing by
        // zero.
        float f = length == 0 ? 0 : (d - start) / length;
        xyv[0] = a.mX + (b.mX - a.mX) * f;
        xyv[1] = a.mY + (b.mY - a.mY) * f;
        long dt = b.mTime - a.mTime;
        // Velocity is the whole segment's length over its time: 10 px in 5 ms gives 2 px/ms. Equal
        // or out-of-order times give 0.
        xyv[2] = dt > 0 ? length / dt : 0;
        return true;
    }
}
