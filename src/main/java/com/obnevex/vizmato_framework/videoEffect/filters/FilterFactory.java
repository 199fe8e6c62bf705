/*
 * Turns a numeric effect id into a new filter instance through one switch, and returns it without
 * calling prepare. Ids 0 through 48 except 2 and 3, plus 201, each have their own case; anything
 * else, such as 2, 49 or -1, logs a warning and falls back to NoOpFilter. Filters such as
 * DualMatrixFilter (case 25) and FlareFilter (case 40) pass the same number as their first
 * superclass argument, so a new id needs both a case here and the matching constructor value.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import android.util.Log;

import com.obnevex.vizmato_framework.opengl.GlHelper;

public class FilterFactory {
  static private final String LOG_TAG = "FilterFactory";

  /**
   * Never returns null: every path through the switch assigns filter before the single return. The
   * helper is only forwarded to the chosen constructor.
   */
  public static AbstractFilter create(int id, GlHelper helper) {
    AbstractFilter filter;
    switch (id) {
      // Id 0 gives the same NoOpFilter as the default branch, but without logging a warning.
      case 0:
        filter = new NoOpFilter(helper);
        break;
      case 1:
        filter = new PassThroughFilter2(helper);
        break;
      case 4:
        filter = new EdgeDetectFilter(helper);
        break;
      case 5:
        filter = new ZoomFilter(helper);
        break;
      case 6:
        filter = new CycleFilter(helper);
        break;
      case 7:
        filter = new CopyFilter(helper);
        break;
      case 8:
        filter = new InvertFilter(helper);
        break;
      case 9:
        filter = new GrayscaleFilter(helper);
        break;
      case 10:
        filter = new JitterFilter2(helper);
        break;
      case 11:
        filter = new PulseFilter(helper);
        break;
      case 12:
        filter = new RandomValueFilter(helper);
        break;
      case 13:
        filter = new WobbleFilter(helper);
        break;
      case 14:
        filter = new DirectDrawFilter(helper);
        break;
      case 15:
        filter = new ClipFilter(helper);
        break;
      case 16:
        filter = new OrientationFilter(helper);
        break;
      case 17:
        filter = new PulseFilter3(helper);
        break;
      case 18:
        filter = new JitterFilter(helper);
        break;
      case 19:
        filter = new RotatingGridFilter(helper);
        break;
      case 20:
        filter = new BoomFilter(helper);
        break;
      case 21:
        filter = new HeartFilter(helper);
        break;
      case 22:
        filter = new SmileyFilter(helper);
        break;
      case 23:
        filter = new KissFilter(helper);
        break;
      case 24:
        filter = new GridMeshFilter(helper);
        break;
      case 25:
        filter = new DualMatrixFilter(helper);
        break;
      case 26:
        filter = new HorrorFilter(helper);
        break;
      case 27:
        filter = new GhostFilter(helper);
        break;
      case 28:
        filter = new FlickerFilter(helper);
        break;
      case 29:
        filter = new ZoomPulseFilter2(helper);
        break;
      case 30:
        filter = new PulseFilter2(helper);
        break;
      case 31:
        filter = new ShadowFilter(helper);
        break;
      case 32:
        filter = new StepZoomFilter(helper);
        break;
      case 33:
        filter = new NoiseFilter(helper);
        break;
      case 34:
        filter = new LeakAddBlendFilter(helper);
        break;
      case 35:
        filter = new PassThroughFilter(helper);
        break;
      case 36:
        filter = new FlashFilter(helper);
        break;
      case 37:
        filter = new RandomShapeFilter(helper);
        break;
      case 38:
        filter = new BlinkFilter(helper);
        break;
      case 39:
        filter = new FlipFilter(helper);
        break;
      case 40:
        filter = new FlareFilter(helper);
        break;
      case 41:
        filter = new LoveYouFilter(helper);
        break;
      case 42:
        filter = new BeMineFilter(helper);
        break;
      case 43:
        filter = new PowFilter(helper);
        break;
      case 44:
        filter = new ValentinesDayFilter(helper);
        break;
      case 45:
        filter = new HeartsFilter(helper);
        break;
      case 46:
        filter = new ChristmasAnimFilter(helper);
        break;
      case 47:
        filter = new XmasWishFilter(helper);
        break;
      case 48:
        filter = new XmasGiftFilter(helper);
        break;
      // 201 stands apart from the consecutive 0–48 block; ids from 49 to 200 reach the default
      // branch.
      case 201:
        filter = new CalloutFilter(helper);
        break;
      // Covers unknown ids, including 2, 3 and any negative value; the id is written to the
      // warning log and the caller still receives a NoOpFilter.
      default:
        Log.w(LOG_TAG, "getFilterNameFromId: Invalid Instant action id " + id + ", setting to default");
        filter = new NoOpFilter(helper);
    }
    return filter;
  }

}
