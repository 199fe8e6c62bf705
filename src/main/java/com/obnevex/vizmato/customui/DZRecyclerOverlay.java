/*
 * Draws translucent red horizontal bars over one clip's thumbnail strip, one per cut segment.
 * refreshSegments and updateSegments each clear and rebuild the segment list from the clip's cut
 * segments in pixel offsets, then invalidate. onDraw offsets each bar by scrollX, which
 * onSizeChanged sets to the view's x position, and clips it to the lower half of the view.
 */
package com.obnevex.vizmato.customui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import app.timeline.CutSegment;
import app.timeline.VideoClip;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;

import java.util.ArrayList;

public class DZRecyclerOverlay extends View {
    /**
     * Static, so all instances share one Paint and each init replaces it; the stroke width makes
     * each bar overlaySize thick.
     */
    private static Paint paint;
    private float overlaySize;
    private float scrollX;
    private float originX;
    private Rect clipRect;
    private float centerY;
    private ArrayList<RecyclerSegment> segments;

    private final Rect tmpRect = new Rect(0, 0, 0, 0);
    private final PathMeasure pathMeasure = new PathMeasure();
    private final Path path = new Path();

    public DZRecyclerOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private static class RecyclerSegment {
        int start;
        int end;

        public RecyclerSegment(int s, int e) {
            start = s;
            end = e;
        }
    }

    private void init(Context context) {
        DZDazzleApplication.getMovie();
        paint = new Paint();
        overlaySize = context.getResources().getDimension(R.dimen.clip_timeline_overlay_size);
        paint.setStrokeWidth(overlaySize);
        paint.setStyle(Paint.Style.STROKE);
        segments = new ArrayList<>();
    }

    /**
     * The clipIndex argument is the scale factor: each position is time * clipIndex /
     * clip.duration. Open-ended segments end at clipDuration. On an exception the list keeps the
     * bars added so far and is still redrawn.
     */
    private void addSegments(VideoClip clip, int clipIndex, long clipDuration) {
        ArrayList<CutSegment> cutSegments = clip.getCutSegments();
        if(segments != null) {
            segments.clear();
        }
        try {
            for (CutSegment segment : cutSegments) {
                    int s = (int) Math.floor((float) (segment.getSourceStart() * (long) clipIndex) / clip.duration);
                    int e = (int) Math.floor((float) (segment.getSourceEnd() * (long) clipIndex) / clip.duration);
                    if (segment.getSourceEnd() == -1 && segment.isOpen()) {
                        e = (int) Math.floor((float) ((long) clipIndex * clipDuration) / clip.duration);
                    } else {
                        e = (int) Math.floor((float) ((long) clipIndex * segment.getSourceEnd()) / clip.duration);
                    }
                    segments.add(new RecyclerSegment(s, e));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        invalidate();
    }

    /**
     * Passes index as the scale factor for addSegments.
     */
    public void refreshSegments(int index, VideoClip clip, long clipDuration) {
        addSegments(clip, index, clipDuration);
    }

    /**
     * Scales source times by widthPerMs over the clip duration, e.g. start 2000, widthPerMs 500
     * and duration 10000 give 100 px.
     */
    public void updateSegments(VideoClip clip, float widthPerMs) {
        ArrayList<CutSegment> cutSegments = clip.getCutSegments();
        if(segments != null) {
            segments.clear();
        }
        try {
            for (CutSegment segment : cutSegments) {
                int s = (int) Math.floor((segment.getSourceStart() * widthPerMs / clip.duration));
                int e = (int) Math.floor((segment.getSourceEnd() * widthPerMs / clip.duration));
                segments.add(new RecyclerSegment(s, e));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setColor(Color.parseColor("#66ff0000"));
        for (RecyclerSegment segment : segments) {
            int s = segment.start;
            int e = segment.end;
            // intersect also clips tmpRect to the lower half, so tmpRect.right below is the
            // visible right edge.
            tmpRect.set((int) Math.floor(s + scrollX), (int) centerY, (int) Math.floor(e + scrollX), (int) (centerY * 2));
            if (tmpRect.intersect(clipRect)) {
                if((s + scrollX) < 0) {
                    s = (int)Math.floor(Math.abs(scrollX));
                }

                // Ends the bar at the clipped right edge by converting it back to segment space.
                if((e + scrollX) > tmpRect.right) {
                    e = (int)Math.floor(tmpRect.right - scrollX);
                }
                path.reset();
                path.moveTo(s + scrollX, centerY);
                path.lineTo(e + scrollX, centerY);
                canvas.drawPath(path, paint);
                pathMeasure.setPath(path, false);
            }
        }
        canvas.translate(scrollX, 0);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Resources r = DZDazzleApplication.getAppContext().getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // The view's own x becomes the starting scroll offset, so bars line up with where the view
        // sits in its parent.
        originX = getX();
        centerY = h >> 1;
        scrollX = originX;
        clipRect = new Rect(0, h >> 1, metrics.widthPixels, h);
    }
}
