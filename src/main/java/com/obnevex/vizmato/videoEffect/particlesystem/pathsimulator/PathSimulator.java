/*
 * Simulates a wandering point inside a surface: each step moves it by the current velocity along
 * the current heading, turns the heading by an angular speed, and bounces it off the edges.
 * Angular speed and acceleration are re-drawn at random at scheduled times, and velocity is
 * clamped between 10 and 20 units per step. setSurfaceSize must run before the first update, which
 * places the point at random; getX and getY report the position as fractions of the surface size.
 */
package com.obnevex.vizmato.videoEffect.particlesystem.pathsimulator;

import android.util.Log;

import com.obnevex.vizmato.videoEffect.particlesystem.ParticleSystemController;

import java.util.Random;

public class PathSimulator implements ParticleSystemController {
    private static final String TAG = "PathSimulator";
    private static final boolean VERBOSE = false;
    private static final int MAX_ANGLE_CHANGE_TIME = 3000;
    private static final int MIN_ANGLE_CHANGE_TIME = 1000;
    private static final float MAX_ANGLE_CHANGE = 1.5f;

    private static final float MAX_VELOCITY = 20;
    private static final float MIN_VELOCITY = 10;
    private static final float MAX_ACCELERATION = MAX_VELOCITY * 0.75f;
    private static final int MIN_CO_ORDINATE = 0;

    private float mAngularSpeed;
    private Random mRandom;
    private float mSurfaceWidth;
    private float mSurfaceHeight;
    private float mAcceleration;
    private float mPositionX;
    private float mPositionY;
    private float mVelocity;
    private float mDirection;

    private long mCurrentTime;
    private long mNextAngleChangeTime;
    private long mNextAccelerationChangeTime;

    private int mState;

    public PathSimulator () {
        mRandom = new Random();

        // Velocity starts at MAX_ACCELERATION, 15, inside the 10..20 band.
        mVelocity = MAX_ACCELERATION;
        // The heading is in radians, as it feeds cos and sin.
        mDirection = 0.349066f;
        mState = 1;

        loadAngularSpeed();
        loadAcceleration();
    }

    private void changeDirection (CollisionDirection normal) {
        // The CollisionDirection of the wall that was hit computes the new heading from the
        // current one.
        mDirection = normal.getTangentDirection(mDirection);
    }

    private void checkForVelocityBound () {
        if (mVelocity > MAX_VELOCITY) {
            mVelocity = MAX_VELOCITY;
            // Pinning the velocity sets acceleration to full strength, 150, back toward the band,
            // and delays the next turn change by 6000 ms.
            mAcceleration = -MAX_ACCELERATION*10;
        }else if (mVelocity < MIN_VELOCITY) {
            mVelocity = MIN_VELOCITY;
            mAcceleration = MAX_ACCELERATION*10 ;
        }else {
            return;
        }
        mNextAngleChangeTime = mCurrentTime + MAX_ANGLE_CHANGE_TIME*2;
    }

    /** Moves the coordinate along the current direction and bounces it off the surface bounds. */
    private float getNewPosition ( float coordinate, boolean isX) {
        double dCoordinate;

        if (isX) {
            // The step is velocity units per call, not scaled by elapsed time.
            dCoordinate = Math.cos(mDirection) * mVelocity;
            coordinate += dCoordinate;
        } else {
            dCoordinate = Math.sin(mDirection) * mVelocity;
            coordinate += dCoordinate;
        }

        float bound;
        if (isX) {
            bound = mSurfaceWidth;
        }else {
            bound = mSurfaceHeight;
        }

        // Past an edge the coordinate is pinned to it, the heading is bounced and the turning rate
        // halved.
        if (coordinate > bound) {
            changeDirection(isX? CollisionDirection.positiveX : CollisionDirection.positiveY);
            mAngularSpeed /= 2;
            coordinate = bound;
        }

        if (coordinate < 0) {
            changeDirection(isX? CollisionDirection.negativeX : CollisionDirection.negativeY);
            mAngularSpeed /= 2;
            coordinate = 0;
        }
        return coordinate;
    }

    private void initPosition () {
        // Random.nextInt needs a positive bound, so a zero-sized surface throws here.
        mPositionX = mRandom.nextInt((int) mSurfaceWidth);
        mPositionY = mRandom.nextInt((int) mSurfaceHeight);
    }

    private void loadAcceleration () {
        float accelerationFactor = (2 * mRandom.nextFloat()) - 1;
        // A factor in [-1, 1) scales to an acceleration between -150 and 150.
        mAcceleration = accelerationFactor * MAX_ACCELERATION * 10;
        mNextAccelerationChangeTime = updateNextDirectionChange(Math.abs(accelerationFactor));
    }

    /* Angular speed should be between -MAX_ANGLE_CHANGE and +MAX_ANGLE_CHANGE Randomly*/
    private void loadAngularSpeed () {
        float angularFactor = (2 * mRandom.nextFloat()) - 1;
        mAngularSpeed = angularFactor * MAX_ANGLE_CHANGE;
        mNextAngleChangeTime = updateNextDirectionChange(Math.abs(angularFactor));
    }

    private long updateNextDirectionChange (float factor) {
        // Stronger factors change sooner: factor 0.5 gives 1000 + 1500 = 2500 ms from now, factor
        // 0 gives 4000 ms.
        return (MIN_ANGLE_CHANGE_TIME + (long)((MAX_ANGLE_CHANGE_TIME * (1f - factor)))) + mCurrentTime;
    }

    private long updateNextDirectionChange () {
        // Picks a delay from 1000 to 3999 ms after the current time.
        return mRandom.nextInt(MAX_ANGLE_CHANGE_TIME) + MIN_ANGLE_CHANGE_TIME + mCurrentTime;
    }

    private void updatePoints ( long currentTimeMillis) {
        try {
            float dt = (currentTimeMillis - mCurrentTime) / 1000f;

            // Clamping dt to 0..0.5 s keeps long pauses or backward time from causing jumps; a
            // 2000 ms gap counts as 0.5 s.
            if (dt > .5f) {
                dt = .5f;
            }
            if (dt < 0) {
                dt = 0;
            }

            mCurrentTime = currentTimeMillis;
            // Velocity grows by acceleration times dt squared, so 150 at dt 0.1 adds 1.5.
            mVelocity += mAcceleration  * dt * dt;

            mDirection += mAngularSpeed * dt;
            mPositionX = getNewPosition(mPositionX, true);
            mPositionY = getNewPosition(mPositionY, false);

            if (currentTimeMillis > mNextAngleChangeTime) {
                loadAngularSpeed();
            }

            if (currentTimeMillis > mNextAccelerationChangeTime) {
                loadAcceleration();
            }

            // Clamping after the re-draws lets an out-of-band velocity override a freshly drawn
            // acceleration.
            checkForVelocityBound();
        } catch (Exception e) {
            Log.i(TAG, "update: collision detected");
        }
    }

    @Override
    public int getState () {
        return mState;
    }

    @Override
    public float getX() {
        return mPositionX / mSurfaceWidth;
    }

    @Override
    public float getY() {
        return mPositionY / mSurfaceHeight;
    }

    @Override
    public void setSurfaceSize(int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
    }

    @Override
    public void update(long milisecond) {
        // State 1 places the point once, 2 advances it on each call, and 3 moves to 4, which then
        // does nothing.
        switch (mState) {
            case 1:
                initPosition();
                mState = 2;
                break;
            case 3:
                mState = 4;
                break;
            case 2:
                updatePoints(milisecond);
        }
    }

}
