/*
 * Holds a time-ordered list of points, each a percent position, a state byte and a timestamp, and
 * answers which point applies at a given time. Recording trims points at or after a new timestamp
 * before appending, so re-recording overwrites the tail; lookups start from the index cached by
 * the previous lookup, so forward playback rescans little.
 */
package com.obnevex.vizmato.videoEffect.particlesystem.pathsimulator;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class PathRecorder {

    private static final String TAG = "PathRecorder";
    private static final boolean VERBOSE = false;
    private int mPointsCount;
    private ArrayList<Point> mPoints;
    private int mIndex;

    public PathRecorder(ArrayList<Point> points) {
        // The given list is kept rather than copied, so points added here appear in the caller's
        // list.
        mPoints = points;

        mIndex = 0;

        mPointsCount = points.size();

        //Just in case there is no previously stored points
        if (mPointsCount == 0) {
            // The placeholder has state 4, so the first addPoint sees 4 as the last state and
            // drops an initial state-4 point.
            mPoints.add(new Point(0, 0, 4, 0));
        }

    }

    public void addPoint(float xPercentage, float yPercentage, int state, long timestamp) {
        byte lastState;

        //drop every point at or after the new timestamp
        try {
            // The backward scan relies on ascending timestamps and stops at the first earlier
            // point.
            for (int i = mPointsCount-1; i >= 0; i--) {
                if (mPoints.get(i).timestamp >= timestamp) {
                    mPoints.remove(i);
                    mPointsCount--;
                }else {
                    break;
                }
            }
        } catch (Exception e) {
        }

        try {
            lastState = (mPoints.get(mPoints.size()-1)).state;
        } catch (Exception e) {
            // An empty list makes get(-1) throw, so the last state counts as 1.
            lastState = 1;
        }

        //Prevent state 4 from repeating
        if (state != 4
                || lastState != 4 ) {
            try {
                // Fractions become whole percents held in a byte: 0.456 becomes 45, and values
                // above 1.27 wrap around.
                mPoints.add(new Point((int)( xPercentage*100),(int) (yPercentage*100), state, timestamp));
                mPointsCount = mPoints.size();
            } catch (Exception e) {
            }
        }
    }

    public void addPoint_simple(int xPercentage, int yPercentage, int state, long timestamp) {
        mPoints.add(new Point(xPercentage,yPercentage, state, timestamp));
        mPointsCount = mPoints.size();
    }

    public PathRecorder.Point getPoints(long timestamp) {
        int l = mIndex >= mPointsCount ? mPointsCount -1 : mIndex;

        //advance past the points at or before the timestamp
        try {
            // l ends at the first point later than the timestamp, or at the count.
            while (l < mPointsCount && mPoints.get(l).timestamp <= timestamp) {
                l++;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getPoints:higherIndex "+l+" # "+mPoints.size() );
        }

        int h = l >= mPointsCount ? mPointsCount-1 : l;

        // Stepping back while the timestamp is at or after the target yields the last point
        // strictly earlier, or index 0; with points at 0, 100 and 200, time 150 returns the 100
        // point and time 100 returns the 0 point.
        while (h > 0) {
            try {
                if (mPoints.get(h).timestamp >= timestamp) {
                    h--;
                } else {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "getPoints:lowerIndex "+h+" # "+mPoints.size() );
                break;
            }
        }
        mIndex = h;

        try {
            return mPoints.get(h);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getPoints:get "+h+" # "+mPoints.size() );
            return null;
        }
    }

    public static class Point implements Serializable {
        long timestamp;
        byte x;
        byte y;
        byte state;

        Point(int x, int y, int state, long timestamp) {
            this.timestamp = timestamp;
            this.x = (byte) x;
            this.y = (byte) y;
            this.state = (byte) state;
        }

        @Override
        public String toString() {
            return "Point <" + x + "," + y + "@" + timestamp + " ^ " + state;
        }
    }
}
