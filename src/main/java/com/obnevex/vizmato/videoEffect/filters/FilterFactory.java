/*
 * Maps a numeric effect id to a new filter instance. createFilter is a single switch, and each
 * call builds a fresh object, so callers own the result and matching ids never share an instance.
 * Several ids lead to the same class: 201 and 55 to CalloutFilter, 18 and 31 to JitterFilter, 65
 * and 66 to SpotLightFilter, and 0 plus every unlisted id to PassThroughFilter3.
 */
package com.obnevex.vizmato.videoEffect.filters;

import android.util.Log;

import com.obnevex.vizmato.opengl.GlHelper;

public class FilterFactory {
    private static final String TAG = "FilterFactory";

    /**
     * Never returns null, because every path ends in a constructor call. Ids with no case, such as
     * 2, 3, 49, 50 or negative values, log a warning and fall back to PassThroughFilter3.
     */
    public static AbstractFilter createFilter(int filterId, GlHelper glHelper) {
        // The cases are not in numeric order (201 comes first, 29 and 31 sit among the teens, 35
        // comes before 34). Matching does not depend on that order, so a new id can go anywhere,
        // but it must not repeat an existing label, which would not compile.
        switch (filterId) {
            case 201:
                return new CalloutFilter(glHelper);
            case 1:
                return new PassThroughFilter(glHelper);
            case 0:
                return new PassThroughFilter3(glHelper);
            case 4:
                return new EdgeDetectFilter(glHelper);
            case 5:
                return new EdgeEnhanceFilter(glHelper);
            case 6:
                return new CyclicValueFilter(glHelper);
            case 7:
                return new PassThroughFilter2(glHelper);
            case 8:
                return new InvertFilter(glHelper);
            case 9:
                return new GrayscaleFilter(glHelper);
            case 10:
                return new JitterFilter2(glHelper);
            case 11:
                return new PulseFilter2(glHelper);
            case 12:
                return new ValueTimerFilter(glHelper);
            case 13:
                return new JitterFilter3(glHelper);
            case 14:
                return new SimpleDrawFilter(glHelper);
            case 15:
                return new OrientationOverlayFilter(glHelper);
            case 16:
                return new OrientationFilter(glHelper);
            case 17:
                return new PulseFilter(glHelper);
            case 18:
                return new JitterFilter(glHelper);
            case 29:
                return new PulseZoomFilter(glHelper);
            // 31 builds the same class as 18, but each call still returns a separate instance.
            case 31:
                return new JitterFilter(glHelper);
            case 19:
                return new RotatedMeshFilter(glHelper);
            case 20:
                return new BoomFilter(glHelper);
            case 21:
                return new HeartFilter(glHelper);
            case 22:
                return new SmileyFilter(glHelper);
            case 23:
                return new KissFilter(glHelper);
            case 24:
                return new GridWarpFilter(glHelper);
            case 25:
                return new DualMatrixFilter(glHelper);
            case 26:
                return new HorrorFilter(glHelper);
            case 27:
                return new GhostFilter(glHelper);
            case 28:
                return new ToggleFlickerFilter(glHelper);
            case 30:
                return new RandomValueFilter(glHelper);
            case 32:
                return new ShadowPulseFilter(glHelper);
            case 33:
                return new RandomSparkleFilter(glHelper);
            case 35:
                return new PlainOverlayFilter(glHelper);
            case 34:
                return new LeakBlendFilter(glHelper);
            case 36:
                return new BlinkFilter(glHelper);
            case 37:
                return new RandomShapeFilter(glHelper);
            case 38:
                return new ToggleFadeFilter(glHelper);
            case 39:
                return new GlitchFilter(glHelper);
            case 40:
                return new FlareFilter(glHelper);
            case 41:
                return new LoveYouFilter(glHelper);
            case 42:
                return new BeMineFilter(glHelper);
            case 43:
                return new PowFilter(glHelper);
            case 44:
                return new ValentinesDayFilter(glHelper);
            case 45:
                return new HeartsSequenceFilter(glHelper);
            case 46:
                return new ChristmasAnimFilter(glHelper);
            case 47:
                return new XmasWishFilter(glHelper);
            case 48:
                return new XmasGiftFilter(glHelper);
            case 51:
                return new ChromaShiftFilter(glHelper);
            case 52:
                return new FlamesFilter(glHelper);
            case 53:
                return new FireBallFilter(glHelper);
            case 54:
                return new ConfettiFilter(glHelper);
            // 55 builds the same CalloutFilter as 201 at the top of the switch.
            case 55:
                return new CalloutFilter(glHelper);
            case 56:
                return new FallingPetalsFilter(glHelper);
            case 57:
                return new PathWaveFilter(glHelper);
            case 58:
                return new ColorBombParticleFilter(glHelper);
            case 59:
                return new HappyMojiParticleFilter(glHelper);
            case 60:
                return new FlutterParticleFilter(glHelper);
            case 61:
                return new HalloweenParticleFilter(glHelper);
            case 62:
                return new SplitKernelFilter(glHelper);
            case 63:
                return new BubblePopFilter(glHelper);
            case 64:
                return new DefaultDrawFilter(glHelper);
            case 65:
                return new SpotLightFilter(glHelper);
            // 66 repeats 65; both construct SpotLightFilter with only glHelper, so the two ids
            // give filters of the same kind.
            case 66:
                return new SpotLightFilter(glHelper);
            case 67:
                return new UsFlagMaskFilter(glHelper);
            default:
                break;
        }

        // Reached only through the default break. The warning carries the rejected id, and the
        // returned filter is of the same class as the one id 0 gives.
        Log.w(TAG, "getFilterNameFromId: Invalid Instant action id " + filterId + ", setting to default");
        return new PassThroughFilter3(glHelper);
    }
}
