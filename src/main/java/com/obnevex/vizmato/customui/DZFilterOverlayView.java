/*
 * Draws coloured filter bands and their icons along a scrolling timeline strip for the movie's
 * clips. Segment lists are built from each clip's effects, overlays or text effects by turning
 * clip times into pixel offsets with pixelsPerMs, so setupTimeline has to run before any loader or
 * every offset floors to zero. onDraw shifts each segment by the shared translation, which starts
 * with time zero at the screen centre and is moved by scrollBy. textMode decides which loaders act
 * and which list is drawn. onSizeChanged creates the clip rect and matrix that drawing needs.
 */
package com.obnevex.vizmato.customui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import app.timeline.Clip;
import app.timeline.Timeline;
import app.timeline.VideoClip;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.model.ThumbnailLoadTask;
import com.obnevex.vizmato.model.ThumbnailManager;
import com.obnevex.vizmato.utils.EffectCatalog;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class DZFilterOverlayView extends View implements ThumbnailLoadTask.ThumbnailListener {
    Timeline movie;
    private ThumbnailManager thumbnailCache;
    /**
     * Static, so every instance shares one Paint and each init replaces it; its stroke width is
     * the track height, so a line drawn at lineY fills a band trackHeight tall.
     */
    private static Paint overlayPaint;
    private float trackHeight;
    private float iconSize;
    private int viewWidth;
    private float contentWidth;
    /**
     * Pixels per timeline unit, set by setupTimeline as viewWidth divided by durationMs.
     */
    private float pixelsPerMs;
    private long durationMs;
    private Bitmap icon;
    private int selectionColor;
    private Matrix matrix;
    private Rect clipRect;
    private float lineY, lineBottom;
    private ArrayList<FilterSegment> segments;
    private ArrayList<FilterSegment> textSegments;
    private float translationX;
    private float centerOffset;
    /**
     * True reads each clip's effects, false reads its overlays, in both loadSegments and
     * reloadSegments.
     */
    private boolean useStartTime = true;

    private RectF iconBounds;
    private boolean textMode = false;
    private final Rect tmpRect = new Rect(0, 0, 0, 0);
    private final PathMeasure pathMeasure = new PathMeasure();
    private final Path path = new Path();

    /**
     * Guards translationX so getTX and setTX see a consistent value if called from different
     * threads.
     */
    private final Object lock = new Object();

    private final RectF iconRect = new RectF();

    public DZFilterOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        iconBounds = new RectF(0, 0, 0, 0);
    }

    private static class FilterSegment {
        int start;
        int end;
        int imageRes;
        int color;

        /**
         * When the catalog has the filter, the icon resource comes from its "IMAGE" entry and the
         * colour from val or catalog colour 0. Otherwise imageRes stays 0 and only the fallback
         * colour is set. A malformed colour string makes Color.parseColor throw, which the
         * callers' try blocks catch.
         */
        FilterSegment(int s, int e, int id, String val) {
            start = s;
            end = e;
            HashMap<String, Object> filterInfo = EffectCatalog.getFilterById(id);
            if (filterInfo != null){
                imageRes = (Integer) filterInfo.get("IMAGE");
                color = Color.parseColor(val == null ? EffectCatalog.getArgbColor(0) : val);
            }else {
                color = Color.parseColor(EffectCatalog.getArgbColor(0));
            }
        }

        @Override
        public String toString() {
            return "s : " + start + " e " + end;
        }
    }

    private void drawSegments(Canvas canvas) {
        for (FilterSegment segment : segments) {
            // Segment offsets are in content space; adding the translation gives screen x, e.g.
            // start 100 with translation 540 lands at 640.
            float s = segment.start + getTX();
            float e = segment.end + getTX();
            tmpRect.set((int) Math.floor(s), (int) lineY, (int) Math.floor(e), (int) lineBottom);
            // intersect also shrinks tmpRect to the visible part, so tmpRect.right below is the
            // clipped right edge.
            if (!tmpRect.intersect(clipRect)) {
                continue;
            }
            overlayPaint.setColor(segment.color);

            // For a band starting off the left edge, this pins the start near x 0, e.g.
            // translation -250.4 gives 250 + -250.4 = -0.4.
            if (s < 0) {
                s = (float)(Math.floor(Math.abs(getTX())) + getTX());
            }
            // Pins the end to about one screen width past the left edge, e.g. translation -250.4
            // and width 1080 give 1330 - 250.4 = 1079.6.
            if (e > tmpRect.right) {
                e = (int)Math.floor(Math.abs(getTX()) + contentWidth) + getTX();
            }

            path.reset();
            path.moveTo(s, lineY);
            path.lineTo(e, lineY);
            canvas.drawPath(path, overlayPaint);
            pathMeasure.setPath(path, false);
            icon = thumbnailCache.getDrawableThumbnail(segment.imageRes);

            // The icon is drawn only when the visible line is longer than one icon, so short bands
            // show colour alone.
            if(icon!=null && pathMeasure.getLength()>iconSize) {
                iconBounds.set(0,0,icon.getWidth(), icon.getHeight());
                iconRect.set(s, 0, s+iconSize, trackHeight + (int) 0f);
                // Scales the bitmap to fit, centred, in an iconSize-wide box from the band's
                // visible start down to trackHeight.
                matrix.setRectToRect(iconBounds, iconRect, Matrix.ScaleToFit.CENTER);
                canvas.drawBitmap(icon, matrix, null);
            }
        }
    }

    /**
     * Every text band uses the single selection colour, set once before the loop, instead of the
     * segment's own colour.
     */
    private void drawTextSegments(Canvas canvas) {
        if(textSegments.size() > 0) {
            overlayPaint.setColor(selectionColor);
        }

        for (FilterSegment segment : textSegments) {
            int s = segment.start;
            int e = segment.end;
            tmpRect.set((int) Math.floor(s + getTX()), (int) lineY, (int) Math.floor(e + getTX()), (int) lineBottom);
            if (tmpRect.intersect(clipRect)) {
                // The clamping here works in content space and the translation is added when the
                // path is built.
                if((s + getTX()) < 0) {
                    s = (int)Math.floor(Math.abs(getTX()));
                }

                if((e + getTX()) > tmpRect.right) {
                    e = (int)Math.floor(Math.abs(getTX()) + contentWidth);
                }
                path.reset();
                path.moveTo(s + getTX(), lineY);
                path.lineTo(e + getTX(), lineY);
                canvas.drawPath(path, overlayPaint);
                pathMeasure.setPath(path, false);
            }
        }
    }

    private void init(Context context) {
        movie = DZDazzleApplication.getMovie();
        thumbnailCache = new ThumbnailManager(this);
        overlayPaint = new Paint();
        trackHeight  = context.getResources().getDimension(R.dimen.player_timeline_size);
        iconSize = context.getResources().getDimension(R.dimen.player_timeline_icon_size);
        overlayPaint.setStrokeWidth(trackHeight);
        overlayPaint.setStyle(Paint.Style.STROKE);
        segments = new ArrayList<>();
        textSegments = new ArrayList<>();
        selectionColor = Utils.getColor(getContext(), R.color.text_selection_color);
    }

    /**
     * Rebuilds segments from every clip, ending open-ended clips at openEndDuration; any exception
     * is swallowed, leaving whatever was added so far.
     */
    private void loadSegments(long openEndDuration) {
        try {
            if(segments != null) {
                segments.clear();
            }
            ArrayList<VideoClip> videoClips = DZDazzleApplication.getMovie().getClips();
            for(VideoClip clip : videoClips) {
                if(useStartTime) {
                    addSegments(openEndDuration, clip.getEffects().clips);
                }else{
                    addSegments(openEndDuration, clip.getOverlays().clips);
                }
            }
        }catch (Exception e){}
    }

    /**
     * Stores the effects-or-overlays choice before reloading, so the reload reads the chosen list.
     */
    public void refresh(boolean refresh, boolean start) {
        useStartTime = start;
        reloadSegments(refresh);
    }

    public void updateSegments(long openEndDuration) {
        if (!textMode) {
            loadSegments(openEndDuration);
        }
    }

    /**
     * Only acts outside text mode with refresh true. With no clips it returns after clearing and
     * without invalidating, so the old drawing stays until the next redraw.
     */
    private void reloadSegments(boolean refresh) {
        try{
            if (!textMode) {
                if (refresh) {
                    if (segments != null) {
                        segments.clear();
                    }
                    int timelineCount = movie.getClipCount();
                    if (timelineCount < 1) {
                        return;
                    }
                    if(useStartTime) {
                        for (int i = 0; i < timelineCount; i++) {
                            addTextSegments(DZDazzleApplication.getMovie().getClips().get(i).getEffects().clips);
                        }
                    } else {
                        for (int i = 0; i < timelineCount; i++) {
                            addTextSegments(DZDazzleApplication.getMovie().getClips().get(i).getOverlays().clips);
                        }
                    }
                    invalidate();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void addSegments(long openEndDuration, ArrayList<Clip> clips) {
        try {
            for (Clip clip : clips) {
                // Converts the clip start: with pixelsPerMs 0.05 and getOutStart 2,000,000, it is
                // floor(0.05 * 2000) = 100 px.
                int s = (int) Math.floor(pixelsPerMs * (clip.getOutStart() / 1000.0f));
                int e;
                // A clip with no source end that is still open ends at openEndDuration, which is
                // scaled without the divide by 1000.
                if(clip.getSourceEnd() == -1 && clip.isOpen()) {
                    e = (int) Math.floor(pixelsPerMs * openEndDuration);
                }else {
                    e = (int) Math.floor(pixelsPerMs * (clip.getOutEnd() / 1000.0f));
                }
                segments.add(new FilterSegment(s, e, clip.getEffect(), clip.getLabel()));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same conversion as addSegments but always uses getOutEnd; the results go into segments.
     */
    private void addTextSegments(ArrayList<Clip> clips) {
        try {
            for (Clip clip : clips) {
                int s = (int) Math.floor(pixelsPerMs * (clip.getOutStart() / 1000.0f));
                int e = (int) Math.floor(pixelsPerMs * (clip.getOutEnd() / 1000.0f));
                segments.add(new FilterSegment(s, e, clip.getEffect(), clip.getLabel()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setTX(float tx) {
        synchronized (lock) {
            translationX = tx;
        }
    }

    public float getTX() {
        synchronized (lock) {
            return translationX;
        }
    }

    /**
     * Recycles the last bitmap fetched for drawing, then clears the thumbnail cache.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (icon != null){
            icon.recycle();
        }
        thumbnailCache.clearAll();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            if (!textMode) {
                drawSegments(canvas);
            } else {
                drawTextSegments(canvas);
            }
            canvas.translate(getTX(), 0);
        } catch (Exception e) {
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Resources r = DZDazzleApplication.getAppContext().getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // Half the screen width, so time zero starts at the screen centre; contentWidth is the
        // full screen width.
        centerOffset = metrics.widthPixels / 2f;
        contentWidth = 2f * centerOffset;
        lineY = h / 2f;
        lineBottom = lineY * 2f;
        setTX(centerOffset);
        matrix = new Matrix();
        // Visible area is the lower half of the view across the screen width, matching the band
        // drawn from lineY to the bottom.
        clipRect = new Rect(0, h >> 1, metrics.widthPixels, h);
    }

    @Override
    public void onThumbnailReceived(Bitmap bitmap, String filepath, int frameIndex) {
        invalidate();
    }

    public void reset() {
    }

    public void setTextMode(boolean textMode) {
        this.textMode = textMode;
    }

    /**
     * Rebuilds text bands from each clip's text effects using pixelsPerMs, all with a fixed
     * translucent colour label; a failure in one clip's loop skips the rest of that clip only.
     */
    public void refreshTextSegments() {
        try {
            if (textMode) {
                if (textSegments != null) {
                    textSegments.clear();
                }
                for (int i = 0; i < movie.getClipCount(); i++) {
                    ArrayList<Clip> clips = DZDazzleApplication.getMovie().getClips().get(i).getTextEffects().clips;
                    try {
                        for (Clip clip : clips) {
                            int s = (int) Math.floor(pixelsPerMs * (clip.getOutStart() / 1000.0f));
                            int e = (int) Math.floor(pixelsPerMs * (clip.getOutEnd() / 1000.0f));
                            textSegments.add(new FilterSegment(s, e, clip.getEffect(), "#7F1de9b6"));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                invalidate();
            }
        } catch (Exception e){
        }
    }

    public void resetTranslation() {
        setTX(centerOffset);
    }

    /**
     * Assumes FrameLayout.LayoutParams are already set, or the cast or field write throws. The
     * view is made one screen wide and the translation reset to the centre.
     */
    public void setupTimeline(int width, long duration) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
        DisplayMetrics displayMetrics = DZDazzleApplication.getAppContext().getResources().getDisplayMetrics();
        viewWidth = width;
        centerOffset = displayMetrics.widthPixels/2f;
        setTX(centerOffset);
        layoutParams.width = (int) (2 * centerOffset);
        // A duration under 1000 makes durationMs zero, so the float division gives Infinity rather
        // than throwing.
        durationMs = duration/1000;
        pixelsPerMs = (float)viewWidth/(float)durationMs;

        invalidate();
    }

    /**
     * Clamps the translation to [centerOffset - viewWidth, centerOffset], e.g. screen 1080 and
     * viewWidth 3000 give [-2460, 540], so scrolling stops at either end of the content.
     */
    public void scrollBy(int x) {
        float tx = getTX() + x;
        if(tx >= centerOffset) {
            setTX(centerOffset);
        }else{
            setTX(Math.max(tx,centerOffset - viewWidth));
        }
    }

    /**
     * Same layout as refreshTextSegments, computed as viewWidth * time / durationMs. Open-ended
     * clips end at openEndDuration, and the null label gives catalog colour 0.
     */
    public void refreshTextSegmentsForDuration(long openEndDuration){
        try {
            if (textMode) {
                if (textSegments != null) {
                    textSegments.clear();
                }
                Timeline movie = DZDazzleApplication.getMovie();
                for (int i = 0; i < movie.getClipCount(); i++) {
                    ArrayList<Clip> clips = movie.getClips().get(i).getTextEffects().clips;
                    try {
                        for (Clip clip : clips) {
                            int s = (int) Math.floor(viewWidth * (clip.getOutStart() / 1000.0f) / durationMs);
                            int e;
                            if(clip.getSourceEnd() == -1 && clip.isOpen()) {
                                e = (int) Math.floor((float) (viewWidth * openEndDuration) / durationMs);
                            }else {
                                e = (int) Math.floor(viewWidth * (clip.getOutEnd() / 1000.0f) / durationMs);
                            }
                            textSegments.add(new FilterSegment(s, e, clip.getEffect(), null));
                        }
                    } catch (Exception ex) {
                    }
                    // Invalidates after each clip's bands are added.
                    invalidate();
                }
            }
        } catch (Exception e){
        }
    }

}
