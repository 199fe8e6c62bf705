/*
 * Runs a pooled particle simulation on a clock that the caller drives. The constructor fills a
 * free pool with every Particle up front. activateParticle moves one particle from the pool to the
 * active list: it runs the initializers and places the particle at a random point inside the
 * emitter rectangle. onUpdate returns expired particles to the pool. The emission rate is held as
 * particles per millisecond and compared with a running count of activations, so emit must set
 * bounds and rate before update is called repeatedly with elapsed time. mCurrentTime is the one
 * clock shared by update, pause, resume and the catch-up pass, and the caller renders what
 * getActiveParticles returns.
 */
package com.obnevex.vizmato.videoEffect.particlesystem;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.obnevex.vizmato.videoEffect.particlesystem.initializers.AccelerationInitializer;
import com.obnevex.vizmato.videoEffect.particlesystem.initializers.DecoratorInitializer;
import com.obnevex.vizmato.videoEffect.particlesystem.initializers.DecoratorStaticInitializer;
import com.obnevex.vizmato.videoEffect.particlesystem.initializers.HueInitializer;
import com.obnevex.vizmato.videoEffect.particlesystem.initializers.ParticleInitializer;
import com.obnevex.vizmato.videoEffect.particlesystem.initializers.RotationInitializer;
import com.obnevex.vizmato.videoEffect.particlesystem.initializers.RotationSpeedInitializer;
import com.obnevex.vizmato.videoEffect.particlesystem.initializers.ScaleInitializer;
import com.obnevex.vizmato.videoEffect.particlesystem.initializers.ScaleStaticInitializer;
import com.obnevex.vizmato.videoEffect.particlesystem.initializers.SpeedByComponentsInitializer;
import com.obnevex.vizmato.videoEffect.particlesystem.initializers.SpeedModuleAndRangeInitializer;
import com.obnevex.vizmato.videoEffect.particlesystem.modifiers.AlphaModifier;
import com.obnevex.vizmato.videoEffect.particlesystem.modifiers.ParticleModifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleSystem {

    private static final String TAG = "ParticleSystem";
    /**
     * Particles currently alive; entries move between this list and mParticles, so each particle
     * sits in exactly one of the two.
     */
    private final ArrayList<Particle> mActiveParticles;
    private int mMaxParticles;
    /**
     * Free pool; activateParticle always takes index 0 and retired particles are appended at the
     * end.
     */
    private ArrayList<Particle> mParticles;
    private List<ParticleInitializer> mInitializerList;
    private Random mRandom;
    private List<ParticleModifier> mModifiers;
    private long mTimeToLive;
    private EmitterPoint mEmitterPoint;
    /**
     * Milliseconds on the system clock; setStartTime seeds it, update advances it after each step
     * and resumeEmitting jumps it forward.
     */
    private long mCurrentTime = 0;
    /**
     * -1 means emit with no end; a positive value from pauseEmitting stops spawning from that time
     * on; 0, the initial value, means no spawning at all.
     */
    private long mEmittingTime;
    /**
     * Target rate; createParticles compares mActivatedParticles with this rate times the current
     * time.
     */
    private float mParticlesPerMillisecond;
    /**
     * Activations since the last startEmitting, or the value resumeEmitting sets; isIdle also
     * reads it.
     */
    private long mActivatedParticles;
    /**
     * Cap per createParticles call, default 10; the break fires only once the count exceeds it, so
     * with the default up to 11 particles can start in one call.
     */
    private int mMaxParticlePerUpdate;
    /**
     * Index 0 and 1 hold 3% of the parent width and height; they stay 0 until setParentViewGroup
     * runs.
     */
    private int[] mParentLocation;

    /**
     * Allocating every particle here means updates never create a Particle; both lists get
     * capacity for the full count.
     */
    ParticleSystem(int maxParticles, long timeToLive) {
        mTimeToLive = timeToLive;
        mRandom = new Random();
        mParentLocation = new int[2];

        mMaxParticles = maxParticles;
        mModifiers = new ArrayList<>();
        mInitializerList = new ArrayList<>();
        mParticles = new ArrayList<>(maxParticles);
        mActiveParticles = new ArrayList<>(mMaxParticles);
        mEmitterPoint = new EmitterPoint();
        mMaxParticlePerUpdate = 10;
        for (int i = 0; i < maxParticles; i++) {
            mParticles.add(new Particle());
        }
    }

    /**
     * The pool must not be empty, since remove(0) throws; createParticles checks this first.
     * Initializers run in insertion order after init. The spawn point is a random point in the
     * rectangle, then scaled and offset: with xMin 70, xMax 100, scaleX 2 and offsetX 10, a draw
     * of 85 gives 85*2-10 = 160.
     */
    private void activateParticle(long delay) {
        Particle particle = mParticles.remove(0);
        particle.init();
        for (ParticleInitializer initializer : mInitializerList) {
            initializer.initParticle(particle, mRandom);
        }
        float initialX = getFromRange(EmitterPoint.getXMin(mEmitterPoint), EmitterPoint.getXMax(mEmitterPoint)) *
                EmitterPoint.getScaleX(mEmitterPoint) - EmitterPoint.getOffsetX(mEmitterPoint);
        float initialY = getFromRange(EmitterPoint.getYMin(mEmitterPoint), EmitterPoint.getYMax(mEmitterPoint)) *
                EmitterPoint.getScaleY(mEmitterPoint) - EmitterPoint.getOffsetY(mEmitterPoint);
        particle.configure(mTimeToLive, initialX, initialY);
        particle.activate(delay, mModifiers);
        mActiveParticles.add(particle);
        mActivatedParticles++;
    }

    /**
     * The rectangle spans from (emitterX - mParentLocation[0], emitterY - mParentLocation[1]) to
     * (emitterX, emitterY); with a 1000-wide parent the x range is [emitterX-30, emitterX].
     */
    private void configureEmitter(float emitterX, float emitterY) {
        EmitterPoint.setEmitterBounds(mEmitterPoint, emitterX - mParentLocation[0],
                emitterX,
                emitterY - mParentLocation[1],
                emitterY);
    }

    /**
     * At 20 particles per second the rate is 0.02 per ms, so at currentTime 500 the target is 10
     * activations. The loop tops mActivatedParticles up to that target and stops early if the pool
     * runs dry, the active list reaches mMaxParticles or the per-call cap is passed.
     */
    private void createParticles(long currentTime) {
        float expectedParticles = mParticlesPerMillisecond * currentTime;
        int activeCount = 0;

        while (!mParticles.isEmpty() &&
                mActivatedParticles < expectedParticles &&
                mActiveParticles.size() < mMaxParticles) {
            activateParticle(currentTime);
            ++activeCount;

            if (activeCount > mMaxParticlePerUpdate)
                break;
        }
    }

    /**
     * Takes the bounds in either order: getFromRange(5, 1) gives a value in [1, 5). Equal bounds
     * return that bound without drawing from mRandom.
     */
    private float getFromRange(float a, float b) {
        if (a < b) {
            return mRandom.nextFloat() * (b - a) + a;
        } else if (a > b) {
            return mRandom.nextFloat() * (a - b) + b;
        }
        return a;
    }

    /**
     * Spawns first, then steps every active particle, and any particle whose update returns false
     * goes back to the pool. Exceptions in each phase are printed and swallowed so that one phase
     * failing does not skip the other.
     */
    private void onUpdate(long currentTime) {
        try {
            if ((mEmittingTime > 0 && currentTime < mEmittingTime) || mEmittingTime == -1) {
                createParticles(currentTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Only updates the particles, the rendering will be done by the caller
            int activeCount = mActiveParticles.size();
            // Removing index i shifts later items down, so i and the bound both step back to
            // revisit the same slot.
            for (int i = 0; i < activeCount; ++i) {
                if (!mActiveParticles.get(i).update(currentTime)) {
                    mParticles.add(mActiveParticles.remove(i));
                    --activeCount;
                    --i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the count, sets endless emission, then replays spawning up to mCurrentTime so that a
     * system started late does not begin empty.
     */
    private void startEmitting(int particlesPerSecond) {
        try {
            mActivatedParticles = 0;
            mParticlesPerMillisecond = particlesPerSecond / 1000.0f;
            mEmittingTime = -1;
            updateParticlesBeforeStartTime(particlesPerSecond);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void updateParticlesBeforeStartTime(final int particlesPerSecond) {
        if (particlesPerSecond == 0) {
            return;
        }
        // Example: mCurrentTime 20000 at 10 per second gives 20000/1000/10 = 2 steps and
        // partDuration 10000, so onUpdate runs at 10001 and 20001. Integer division returns 0 for
        // short clocks, such as 5000 ms at 10 per second, and nothing is replayed.
        long numberOfIntSec = mCurrentTime / 1000 / particlesPerSecond;

        if (numberOfIntSec == 0) {
            return;
        }
        long partDuration = mCurrentTime / numberOfIntSec;
        for (int i = 1; i <= numberOfIntSec; i++) {
            onUpdate(partDuration * i + 1);
        }
    }

    /**
     * Null is skipped; the list is applied in order to every newly activated particle.
     */
    public ParticleSystem addInitializer(ParticleInitializer initializer) {
        if (initializer != null) {
            mInitializerList.add(initializer);
        }
        return this;
    }

    public ParticleSystem addModifier(ParticleModifier modifier) {
        mModifiers.add(modifier);
        return this;
    }

    /**
     * Returns all active particles to the pool without stepping them; any exception is ignored.
     */
    void cleanupAnimation() {

        try {
            mParticles.addAll(mActiveParticles);
            mActiveParticles.clear();
        } catch (Exception e) {
        }
    }

    /**
     * activateParticle applies these to the spawn rectangle; until this is called, scales and
     * offsets are 0 and every spawn point is (0, 0).
     */
    public void configureScaleFactor(float scaleX, float offsetX, float scaleY,
            float offsetY) {
        EmitterPoint.setEmitterScaleFactors(mEmitterPoint, scaleX, offsetX, scaleY,
                offsetY);
    }

    /**
     * Bounds are set before startEmitting because its catch-up pass already spawns particles.
     */
    void emit(float emitterX, float emitterY, int particlesPerSecond) {
        configureEmitter(emitterX, emitterY);
        startEmitting(particlesPerSecond);
    }

    ArrayList<Particle> getActiveParticles() {
        return mActiveParticles;
    }

    public EmitterPoint getEmitterPoint() {
        return mEmitterPoint;
    }

    /**
     * False before the first activation, so a fresh system is not reported idle.
     */
    boolean isIdle() {
        return (mActivatedParticles > 0 && mActiveParticles.size() == 0);
    }

    /**
     * Stops spawning at the current clock; onUpdate keeps stepping particles that are already
     * active.
     */
    public void pauseEmitting() {
        mEmittingTime = mCurrentTime;
    }

    /**
     * Skips the clock past the paused span and sets the count 2 below the rate's target at the new
     * time, so the next step spawns only a couple of particles rather than the whole gap; at 0.02
     * per ms and 10000 ms the count becomes 198.
     */
    void resumeEmitting(long duration) {
        mCurrentTime += duration;
        mActivatedParticles = (long) (mParticlesPerMillisecond * mCurrentTime) - 2;
        mEmittingTime = -1;
    }

    /**
     * Min and max get the same value, for both acceleration and angle.
     */
    public ParticleSystem setAcceleration(float acceleration, int angle) {
        mInitializerList.add(new AccelerationInitializer(acceleration, acceleration, angle, angle));
        return this;
    }

    public ParticleSystem setAccelerationModuleAndAndAngleRange(float minAcceleration,
            float maxAcceleration,
            int minAngle, int maxAngle) {
        mInitializerList.add(new AccelerationInitializer(minAcceleration, maxAcceleration, minAngle,
                maxAngle));
        return this;
    }

    public ParticleSystem setDecoratorIndexRange(int maxIndex) {
        mInitializerList.add(new DecoratorInitializer(maxIndex));
        return this;
    }

    public ParticleSystem setDecoratorSequence(int[] decoratorIndex) {
        mInitializerList.add(new DecoratorStaticInitializer(decoratorIndex));
        return this;
    }

    /**
     * The fade ends at the particle lifetime and starts timeToLive earlier: with mTimeToLive 2000
     * and 500 here, alpha runs from 255 to 0 between 1500 and 2000.
     */
    public ParticleSystem setFadeOut(long timeToLive, Interpolator interpolator) {
        mModifiers.add(new AlphaModifier(
                (int) (255), (int) (0), mTimeToLive - timeToLive, mTimeToLive, interpolator));
        return this;
    }

    public ParticleSystem setHueRange(int minHue, int maxHue) {
        mInitializerList.add(new HueInitializer(minHue, maxHue));
        return this;
    }

    public ParticleSystem setInitialRotationRange(int minAngle, int maxAngle) {
        mInitializerList.add(new RotationInitializer(minAngle, maxAngle));
        return this;
    }

    public void setMaxParticlePerUpdate(int maxParticlePerUpdate) {
        mMaxParticlePerUpdate = maxParticlePerUpdate;
    }

    public void setMaxParticles(int maxParticles) {
        mMaxParticles = maxParticles;
    }

    /**
     * Truncated 3% of each size; a width of 1080 gives 32.
     */
    public ParticleSystem setParentViewGroup(int parentWidth, int parentHeight) {
        mParentLocation[0] = (int) (parentWidth * 0.03f);
        mParentLocation[1] = (int) (parentHeight * 0.03f);
        return this;
    }

    public ParticleSystem setRotationSpeed(float rotationSpeed) {
        mInitializerList.add(new RotationSpeedInitializer(rotationSpeed, rotationSpeed));
        return this;
    }

    public ParticleSystem setRotationSpeedRange(float minRotationSpeed, float maxRotationSpeed) {
        mInitializerList.add(new RotationSpeedInitializer(minRotationSpeed, maxRotationSpeed));
        return this;
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        mInitializerList.add(new ScaleInitializer(minScale, maxScale));
        return this;
    }

    public ParticleSystem setScaleSequence(float[] seq) {
        mInitializerList.add(new ScaleStaticInitializer(seq));
        return this;
    }

    public ParticleSystem setSpeedByComponentsRange(float minVelocityX, float maxVelocityX,
            float minVelocityY, float maxVelocityY) {
        mInitializerList.add(new SpeedByComponentsInitializer(minVelocityX, maxVelocityX, minVelocityY,
                maxVelocityY));
        return this;
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float minSpeed, float maxSpeed, int minAngle,
            int maxAngle) {
        // Keeps the range increasing across 0 degrees: min 300 and max 30 become 300 to 390.
        while (maxAngle < minAngle) {
            maxAngle += 360;
        }
        mInitializerList.add(new SpeedModuleAndRangeInitializer(minSpeed, maxSpeed, minAngle, maxAngle));
        return this;
    }

    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        mInitializerList.add(new SpeedModuleAndRangeInitializer(speedMin, speedMax, 0, 360));
        return this;
    }

    /**
     * Call before emit so that updateParticlesBeforeStartTime has a clock to replay.
     */
    ParticleSystem setStartTime(long startTime) {
        mCurrentTime = startTime;
        return this;
    }

    /**
     * Steps at the current clock before advancing it, so the first step runs at the start time.
     */
    void update(long elapsedTime) {
        onUpdate(mCurrentTime);
        mCurrentTime += elapsedTime;
    }

    /**
     * Moves the emitter but leaves rate and counters untouched.
     */
    void updateEmitPoint(float emitterPointX, float emitterPointY) {
        configureEmitter(emitterPointX, emitterPointY);
    }

    public ParticleSystem setFadeOut(long timeToLive) {
        return setFadeOut(timeToLive, new LinearInterpolator());
    }

    public ParticleSystem setSpeedRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        mInitializerList.add(new SpeedModuleAndRangeInitializer(speedMin, speedMax, minAngle, maxAngle));
        return this;
    }

    /**
     * Holds the spawn rectangle and its scale and offset; the outer class reads and writes it only
     * through these static helpers.
     */
    private static class EmitterPoint {
        private float xMin;
        private float xMax;
        private float yMin;
        private float yMax;
        private float scaleX;
        private float offsetX;
        private float scaleY;
        private float offsetY;

        static float getXMax(EmitterPoint emitterPoint) {
            return emitterPoint.xMax;
        }

        static float getXMin(EmitterPoint emitterPoint) {
            return emitterPoint.xMin;
        }

        static float getYMax(EmitterPoint emitterPoint) {
            return emitterPoint.yMax;
        }

        static float getYMin(EmitterPoint emitterPoint) {
            return emitterPoint.yMin;
        }

        static float getOffsetY(EmitterPoint emitterPoint) {
            return emitterPoint.offsetY;
        }

        static float getScaleY(EmitterPoint emitterPoint) {
            return emitterPoint.scaleY;
        }

        static float getScaleX(EmitterPoint emitterPoint) {
            return emitterPoint.scaleX;
        }

        static float getOffsetX(EmitterPoint emitterPoint) {
            return emitterPoint.offsetX;
        }

        /**
         * Stored as given; getFromRange accepts each pair in either order.
         */
        static void setEmitterBounds(EmitterPoint emitterPoint, float xMin, float xMax, float yMin,
                float yMax) {
            emitterPoint.setBounds(xMin, xMax, yMin, yMax);
        }

        static void setEmitterScaleFactors(EmitterPoint emitterPoint, float scaleX, float offsetX,
                float scaleY, float offsetY) {
            emitterPoint.setScaleFactors(scaleX, offsetX, scaleY, offsetY);
        }

        private void setBounds(float xMin, float xMax, float yMin, float yMax) {
            this.xMin = xMin;
            this.xMax = xMax;
            this.yMin = yMin;
            this.yMax = yMax;
        }

        private void setScaleFactors(float scaleX, float offsetX, float scaleY,
                float offsetY) {
            this.scaleX = scaleX;
            this.offsetX = offsetX;
            this.scaleY = scaleY;
            this.offsetY = offsetY;
        }
    }
}
