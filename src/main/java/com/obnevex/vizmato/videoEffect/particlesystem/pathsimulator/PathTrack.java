/*
 * Keeps a time-ordered list of sampled positions, each with a state code, and answers which sample
 * applies at a given time. addPoint removes everything at or after the new sample's time before
 * appending, so the list stays sorted by time. findPoint starts from the index it returned last,
 * which keeps lookups short when times move forward step by step.
 */
package com.obnevex.vizmato.videoEffect.particlesystem.pathsimulator;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class PathTrack {
    private static final String TAG = "PathTrack";

    /**
     * Coordinates are held as hundredths in a byte, so only values whose scaled form fits
     * -128..127 round-trip; for example 0.5 is stored as 50.
     */
    public static class PathPoint implements Serializable {
        long time;
        byte x;
        byte y;
        byte state;

        PathPoint(int x, int y, int state, long time) {
            this.time = time;
            this.x = (byte) x;
            this.y = (byte) y;
            this.state = (byte) state;
        }

        @Override
        public String toString() {
            return "Point <" + x + "," + y + "@" + time + " ^ " + state;
        }
    }

    private ArrayList<PathPoint> points;
    private int lastIndex, count;

    public PathTrack(ArrayList<PathPoint> points) {
        this.points = points;
        lastIndex = 0;
        count = this.points.size();
        if(count == 0) {
            this.points.add(new PathPoint(0,0,4, 0));
        }
    }

    /**
     * With points at times 10, 20 and 30, adding one at time 20 removes 30 and 20 first, then
     * appends the new point.
     */
    public void addPoint(float x, float y, int state, long time) {
        byte lastState = 1;

        // Drop every point at or after the new time before appending
        for(int i = count -1 ; i >= 0; i--) {
            try {
                if (points.get(i).time < time)
                    break;
                points.remove(i);
                count = points.size();
            } catch (Exception e) {
                break;
            }
        }

        try {
            lastState = points.get(points.size() - 1).state;
        } catch (Exception e) {
        }

        // A new state-4 point is skipped when the last stored point is also state 4, so runs of
        // state 4 collapse into one. With an empty list, lastState stays 1 and the point is added.
        if(state != 4 || lastState != 4) {
            try {
                points.add(new PathPoint((int) (x * 100), (int) (y * 100), state, time));
                count = points.size();
            } catch (Exception e) {
            }
        }
    }

    public PathPoint findPoint(long time) {
        int higherIndex = lastIndex, lowerIndex;

        higherIndex = (higherIndex < count) ? higherIndex : count - 1;
        try {
            while (higherIndex < count && points.get(higherIndex).time <= time)
                higherIndex++;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getPoints:higherIndex " + higherIndex + " # " + points.size());
        }
        higherIndex = (higherIndex < count) ? higherIndex : count - 1;
        lowerIndex = higherIndex;
        try {
            // Walks back to the last point strictly earlier than the query, stopping at index 0.
            // With times 0, 10 and 20, a query of 15 returns the point at 10 and a query of 10
            // returns the point at 0.
            while (lowerIndex > 0 && points.get(lowerIndex).time >= time)
                lowerIndex--;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getPoints:lowerIndex " + lowerIndex + " # " + points.size());
        }

        lastIndex = lowerIndex;
        try {
            return points.get(lastIndex);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getPoints:get " + lastIndex + " # " + points.size());
        }

        return null;
    }
}
