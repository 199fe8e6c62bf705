/*
 * Runs a pool of particles on a millisecond clock: tick updates everything at the current clock
 * value and then advances the clock. emit draws from the free list until the cumulative count
 * reaches rate times clock, and particles whose update returns false return to the free list. Each
 * spawn applies the SpawnInitializer list once, places the particle at a random point of the spawn
 * area mapped through the spawn transform, and hands it the shared ParticleAnimator list. start
 * must be called before anything is emitted, because stopTime starts at 0, which blocks emit.
 */
package com.obnevex.vizmato.videoEffect.particlesystem;

import com.obnevex.vizmato.videoEffect.particlesystem.animation.ParticleAnimator;
import com.obnevex.vizmato.videoEffect.particlesystem.spawn.FrameInitializer;
import com.obnevex.vizmato.videoEffect.particlesystem.spawn.OrbitInitializer;
import com.obnevex.vizmato.videoEffect.particlesystem.spawn.PositionJitterInitializer;
import com.obnevex.vizmato.videoEffect.particlesystem.spawn.RotationInitializer;
import com.obnevex.vizmato.videoEffect.particlesystem.spawn.ScaleInitializer;
import com.obnevex.vizmato.videoEffect.particlesystem.spawn.SpawnInitializer;
import com.obnevex.vizmato.videoEffect.particlesystem.spawn.SpeedInitializer;
import com.obnevex.vizmato.videoEffect.particlesystem.spawn.SpreadInitializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleEmitter {
    private float emissionRate;
    private long elapsed = 0;
    private long emittedCount;
    private long duration;
    private long stopTime;
    /**
     * Holds the spawn-time initializers, applied once per particle; the initializers field holds
     * the per-frame animators.
     */
    private List<SpawnInitializer> modifiers;
    private List<ParticleAnimator> initializers;
    private ArrayList<Particle> freeParticles;
    private final ArrayList<Particle> activeParticles;
    private int maxParticles;
    private int burstLimit;
    private Random random;
    /**
     * Extent of the spawn box to the left of and above the emitter point; while both entries are
     * zero the box collapses to a single point.
     */
    private int[] spawnOffset;
    private SpawnArea area;

    /**
     * Spawn rectangle in view pixels, plus the scale and offset that map a point in it to effect
     * coordinates as x * scaleX - offsetX.
     */
    private static class SpawnArea {
        private float minX;
        private float maxX;
        private float minY;
        private float maxY;
        private float scaleX;
        private float offsetX;
        private float scaleY;
        private float offsetY;

        private void setSpawnBounds(float x0, float x1, float y0, float y1) {
            minX = x0;
            maxX = x1;
            minY = y0;
            maxY = y1;
        }

        private void setSpawnTransform(float scaleX, float offsetX, float scaleY, float offsetY) {
            this.scaleX = scaleX;
            this.offsetX = offsetX;
            this.scaleY = scaleY;
            this.offsetY = offsetY;
        }
    }

    ParticleEmitter(int numParticles, long duration) {
        this.duration = duration;
        this.random = new Random();
        this.spawnOffset = new int[2];

        this.maxParticles = numParticles;
        this.initializers = new ArrayList<>();
        this.modifiers = new ArrayList<>();
        this.freeParticles = new ArrayList<>(numParticles);
        this.activeParticles = new ArrayList<>(numParticles);
        this.area = new SpawnArea();

        burstLimit = 10;

        for (int i = 0; i < numParticles; i++)
            freeParticles.add(new Particle());
    }

    /**
     * Only reached when freeParticles is non-empty; walltime is the emitter clock and becomes the
     * particle's start time.
     */
    private void spawnParticle(long walltime) {
        Particle p = freeParticles.remove(0);
        p.reset();

        for (SpawnInitializer modifier : modifiers)
            modifier.apply(p, random);

        // With a 1080x1920 view, pixel x 540 maps to 540 * (2/1080) - 1 = 0 (both terms carry the
        // same extra factor), the horizontal centre.
        float x = randomInRange(area.minX, area.maxX) * area.scaleX - area.offsetX;
        float y = randomInRange(area.minY, area.maxY) * area.scaleY - area.offsetY;
        p.spawn(duration, x ,y);
        p.setup(walltime, initializers);

        activeParticles.add(p);

        emittedCount++;
    }

    private void setEmitterBounds(float x, float y) {
        area.setSpawnBounds(x - spawnOffset[0], x, y - spawnOffset[1], y);
    }

    /**
     * deltatime is the running clock, not a step, so e is the total due since begin; at 15 per
     * second and clock 1000 up to 15 exist in total, at most 11 added in this call.
     */
    private void emit(long deltatime) {
        float e = emissionRate * deltatime;
        int burstCount = 0;

        while (!freeParticles.isEmpty() && emittedCount < e && activeParticles.size() < maxParticles) {
            spawnParticle(deltatime);

            if (++burstCount > burstLimit)
                break;
        }
    }

    private float randomInRange(float min, float max) {
        /*
         * Returns a random value between min and max
         */
        if (min == max)
            return min;
        else if (min < max)
            return min + (max - min) * random.nextFloat();
        else
            return max + (min - max) * random.nextFloat();
    }

    /**
     * Emits only while playing: stopTime is -1 after begin or advance, and after stop emission
     * continues only for clock values below the stop time. Each stage catches its own exceptions,
     * so a spawn failure still lets particles update.
     */
    private void update(long deltatime) {
        try {
            if ((stopTime > 0 && deltatime < stopTime ) || stopTime == -1l)      // emit particles only when playing
                emit(deltatime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Iterate over the active particles, but watch out as particles may be removed during the iteration
            for (int i = 0, count = activeParticles.size(); i < count; i++)
                if (!activeParticles.get(i).update(deltatime)) {      // update returns false to indicate the particle has finished
                    freeParticles.add(activeParticles.remove(i)); // i-- to avoid skipping next particle due to removal
                    i--;
                    count--;
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void begin(int particlesPerSecond) {
        try {
            emittedCount = 0;
            emissionRate = particlesPerSecond / 1000.0f;
            stopTime = -1;
            // Apply any time that has already elapsed
            fastForward(particlesPerSecond);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * Replays clock time that has already elapsed as evenly spaced updates: 40000 ms at 20 per
     * second gives 40000/1000/20 = 2 steps of 20000, updating at 20001 and 40001. Shorter times
     * give zero steps.
     */
    private void fastForward(int particlesPerSecond) {
        if (particlesPerSecond == 0) return;
        long steps = elapsed / 1000 / particlesPerSecond;
        if (steps == 0) return;
        long offset = elapsed / steps;

        for (int i = 1; i <= steps; i++)
            update(i * offset + 1);
    }

    public ParticleEmitter addInitializer(ParticleAnimator initializer) {
        initializers.add(initializer);
        return this;
    }

    /**
     * emittedCount is left unchanged, so isFinished reports true right after this if anything had
     * been emitted.
     */
    void recycleAll() {
        try {
            freeParticles.addAll(activeParticles);
            activeParticles.clear();
        } catch (Exception e) {

        }
    }

    public void setSpawnTransform(float scalex, float offsetx, float scaley, float offsety) {
        area.setSpawnTransform(scalex, offsetx, scaley, offsety);
    }

    void start(float x, float y, int particlesPerSecond) {
        setEmitterBounds(x, y);
        begin(particlesPerSecond);
    }

    ArrayList<Particle> getActiveParticles() {
        return activeParticles;
    }

    boolean isFinished() {
        return emittedCount > 0 && activeParticles.size() == 0;
    }
    /**
     * Records the current clock as the stop time; later updates stop emitting but let live
     * particles run out their lifetime.
     */
    public void stop() {
        stopTime = elapsed;
    }

    /**
     * Jumps the clock and sets emittedCount two below the total due, e.g. 0.02 per ms at 1000 ms
     * gives 18, so the next update spawns up to two; it also resumes emission.
     */
    void advance(long millis) {
        elapsed += millis;
        emittedCount = (long) (emissionRate * elapsed) - 2;
        stopTime = -1;
    }

    public ParticleEmitter addFrameSelect(int maxIndex) {
        modifiers.add(new FrameInitializer(maxIndex));
        return this;
    }

    public ParticleEmitter addRotation(int startMin, int startMax) {
        modifiers.add(new RotationInitializer(startMin, startMax));
        return this;
    }

    public ParticleEmitter addOrbit(int startMin, int startMax) {
        modifiers.add(new OrbitInitializer(startMin, startMax));
        return this;
    }

    public ParticleEmitter addPositionJitter(float maxX, float maxY) {
        modifiers.add(new PositionJitterInitializer(maxX, maxY));
        return this;
    }

    public ParticleEmitter addSpeed(float min, float max) {
        modifiers.add(new SpeedInitializer(min, max));
        return this;
    }
    public ParticleEmitter addSpread(float minx, float maxx, float miny, float maxy) {
        modifiers.add(new SpreadInitializer(minx, maxx, miny, maxy));
        return this;
    }

    public ParticleEmitter addScale(float start, float animTime) {
        modifiers.add(new ScaleInitializer(start, animTime, 0, 360));
        return this;
    }

    /**
     * The update runs at the clock value from before this delta is added, so each delta first
     * takes effect on the next call.
     */
    void tick(long deltatime) {
        update(elapsed);
        elapsed += deltatime;
    }

    void setPosition(float x, float y) {
        setEmitterBounds(x, y);
    }
}
