/*
 * Evaluates a cubic Bézier easing curve at one point by building a Path and asking
 * PathInterpolator for its value.
 */
package com.obnevex.cinema.path;

import android.graphics.Path;
import android.view.animation.PathInterpolator;

public class VZPathGenerator
{
    private static Path sPath = new Path();

    public static float getY(float x1, float y1, float cx1, float cy1, float cx2, float cy2, float x2, float y2, float linearY)
    {
        try {
            sPath.reset();

            sPath.moveTo(x1, y1);
            sPath.cubicTo(cx1,cy1, cx2,cy2, x2,y2);

            // PathInterpolator throws unless the path starts at (0,0) and ends at (1,1); the catch
            // then makes this method return 0.
            return new PathInterpolator(sPath).getInterpolation(linearY);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return 0;
    }
}
