/*
 * Builds a test movie of ten back-to-back clips, each 60,000,000 long, with 600,000,000 in total,
 * and then drives an EffectObserver over it. createMovieClipObjects runs the steps in order: it
 * adds the clips, creates the observer, adds cut segments, prints whether the movie is valid,
 * removes cuts and finally starts 200 video effects at random timestamps. mMovie must already be
 * set before generateMovieObjects runs, because it is used here without being assigned.
 */
package com.obnevex.multimedia.model;

import com.obnevex.multimedia.EffectObserver;

import java.util.Random;

public class GDModelTestCase implements EffectObserver.IEffecrObserverCallback {
    private static final long DURATION_TEST = 60000000;
    private static final int NO_CLIPS = 10;
    private static final int NO_FILTERS = 200;
    private static final String TAG = ModelTestRunnable.class.getSimpleName();
    private static final boolean VERBOSE = false;
    static long sTotalDuration = 0;
    GDMovie mMovie;
    EffectObserver mObserver;

    private void addEffects() {
        Random random = new Random();
        for (int i = 0; i < NO_FILTERS; i++) {
            // Random timestamps lie in 0..599,939,999.
            addFilterAtTime(nextLong(random, 599940000L));
        }
    }


    private void addFilterAtTime(long timestamp) {
        mObserver.startVideoEffectAtTime(timestamp, 1, "#455666");
    }

    private void createMovieClipObjects() {
        System.out.print("createMovieClipObjects\n");
        System.currentTimeMillis();
        mMovie.mStartTime = 0L;
        long movieClipStartTimeStamp = 0;
        for (int i = 0; i < NO_CLIPS; i++) {
            long movieRelativeEndTimeStamp = movieClipStartTimeStamp + DURATION_TEST;
            GDMovieClip movieClip = new GDMovieClip("path", movieClipStartTimeStamp, movieRelativeEndTimeStamp);
            mMovie.addMovieClip(movieClip, i);
            movieClipStartTimeStamp = movieRelativeEndTimeStamp;
        }
        mMovie.mEndTime = movieClipStartTimeStamp;
        sTotalDuration = movieClipStartTimeStamp;
        // Created only after all clips are added and the movie end time is set.
        mObserver = new EffectObserver(mMovie, this);
        generateCutSegments();
        System.out.print("mMovie.isValidMovie():" + mMovie.isValidMovie() + "\n");
        removeCutSegments();
        addEffects();
        System.currentTimeMillis();
    }

    private void generateCutSegments() {
        for (int i = 0; i < NO_CLIPS; i++) {
            GDMovieClip cuttable = mMovie.getClip(i);
            long cutStart = cuttable.getStartTimeStamp();
            while (cutStart < cuttable.getEndTimeStamp()) {
                // Adds a cut 50,000 long every 10,000,000 inside each clip, six per clip and sixty
                // in total.
                mMovie.addCutSegment(cutStart, 50000 + cutStart);
                cutStart += 10000000;
            }
        }
    }

    private void generateMovieObjects() {
        System.out.print("generateMovieObjects\n");
        createMovieClipObjects();
    }

    private void removeCutSegments() {
        for (int i = 0; i < 10; i++) {
            mMovie.removeCutSegment(250033333L);
        }
    }

    // Uniformly distributed non-negative value below n.
    long nextLong(Random rng, long n) {
        long bits;
        long val;
        do {
            // Shifting left and then unsigned right clears the sign bit, which gives a
            // non-negative 63-bit value.
            bits = (rng.nextLong() << 1) >>> 1;
            val = bits % n;
        } while (bits - val + (n - 1) < 0L);
        return val;
    }

    @Override
    public void onEffectConflict(int videoEffectIndex) {

    }

    private static abstract class ModelTestRunnable implements Runnable {
    }
}
