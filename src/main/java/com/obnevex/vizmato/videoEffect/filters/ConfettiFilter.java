/*
 * Draws a looping confetti frame sequence as an overlay and adjusts its placement to the video's
 * orientation and size. onSizeChanged sets the rotated flag, applySizeInfo turns the view and
 * image sizes into offsetX and offsetY through one of three scale helpers, and applyUniforms
 * uploads a rotated matrix and the current frame texture. The two uniform handles it uses are
 * looked up only in loadFirstFrame, after super.loadFirstFrame has run.
 */
package com.obnevex.vizmato.videoEffect.filters;

import android.graphics.Rect;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlMatrix;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato_framework.resources.VZSequenceResource;

class ConfettiFilter extends SequenceOverlayFilter {
    private int matrixHandle;
    private int textureHandle;
    /**
     * Scratch 4x4 matrix, allocated once and overwritten on every applyUniforms call.
     */
    private final float[] mvpMatrix;

    ConfettiFilter(GlHelper glHelper) {
        super(glHelper, 54, 31);
        looping = true;
        mvpMatrix = new float[16];
    }

    @Override
    protected void loadFirstFrame() throws GlException {
        super.loadFirstFrame();
        matrixHandle = GlUtils.getUniformLocation(program.programHandle, "uOverlayMVPMatrix2");
        textureHandle = GlUtils.getUniformLocation(program.programHandle, "sTexture1");
    }

    @Override
    protected VZSequenceResource getSequence() {
        return VZSequenceResource.CONFETTI;
    }

    @Override
    protected void onSizeChanged() {
        // Mirrored orientations take rotation from the orientation alone; the others decide it
        // from the bounds' aspect ratio.
        if (orientation.isMirrored()) {
            rotated = orientation.isRealLandscape();
        }
        else {
            Rect bounds = glHelper.getBounds();
            final float bw = bounds.right, bh = bounds.bottom;
            // Right and bottom serve as width and height: 1920x1080 gives 1.78 > 1.5, so rotated,
            // while 1440x1080 gives 1.33, so not. A bottom of 0 makes the ratio Infinity, which
            // counts as rotated, or NaN, which does not, when right is 0 too.
            final float boundRatio = bw/bh;
            // it is a landscape video
            rotated = boundRatio > 1.5f;
        }
    }

    @Override
    protected void applySizeInfo(ScaleInfo sizeInfo) {
        // Resetting first means the centered non-mirrored case, which sets neither offset, draws
        // with both at zero.
        offsetY = 0;
        offsetX = 0;

        if (orientation.isMirrored()) {
            if (!orientation.isRealLandscape()) {
                applyMinScale(sizeInfo);
            } else {
                applyMaxScaleReversed(sizeInfo);
                // The helpers always leave offsetY at zero or below, so negating makes it zero or
                // above for mirrored landscape.
                offsetY = -offsetY;
            }
        }
        else {
            if (!orientation.isCentered()) {
                if (sizeInfo.viewWidth < sizeInfo.viewHeight) {
                    applyMinScale(sizeInfo);
                    // In a portrait view the magnitude from applyMinScale moves onto X as a
                    // non-negative offsetX, and Y is cleared.
                    offsetX = -offsetY;
                    offsetY = 0;
                } else {
                    applyMaxScale(sizeInfo);
                }
            }
        }
    }

    /**
     * Offset is the unused fraction of the larger view side. Example: view 1080x1920, image width
     * 1080, scaleX 1, scaleY 0.5 and scale 1 give scaledH 540, freeDy 1380 and offsetY -1380/1920
     * = -0.71875.
     */
    private void applyMinScale(ScaleInfo sizeInfo) {
        final float h = sizeInfo.viewHeight,
                ih = sizeInfo.imageWidth;

        final float scale = Math.min(sizeInfo.scaleX, sizeInfo.scaleY),
                scaledH = ih * scale * sizeInfo.scale,
                divisor;
        if (sizeInfo.viewWidth > sizeInfo.viewHeight) {
            divisor = sizeInfo.viewWidth;
        }
        else {
            divisor = h;
        }
        float freeDy = divisor - scaledH;
        // The abs keeps the result at zero or below whether the image under- or overfills; a zero
        // divisor gives -Infinity or NaN.
        offsetY = -Math.abs(freeDy/divisor);
    }

    /**
     * Uses the larger scale factor and the image height, and divides by the smaller view side.
     */
    private void applyMaxScale(ScaleInfo sizeInfo) {
        final float h = sizeInfo.viewWidth, // X axis instead of Y
                ih = sizeInfo.imageHeight; // Y axis instead of X

        final float scale = Math.max(sizeInfo.scaleX, sizeInfo.scaleY),
                scaledH = ih * scale * sizeInfo.scale,
                divisor;
        if (sizeInfo.viewWidth > sizeInfo.viewHeight) {
            divisor = sizeInfo.viewHeight;
        }
        else {
            divisor = h;
        }
        float freeDy = divisor - scaledH;
        offsetY = -Math.abs(freeDy/divisor);
    }

    /**
     * Picks the scale like applyMaxScale but measures the image width against the larger view
     * side, like applyMinScale.
     */
    private void applyMaxScaleReversed(ScaleInfo sizeInfo) {
        final float h = sizeInfo.viewHeight,
                ih = sizeInfo.imageWidth;

        final float scale = Math.max(sizeInfo.scaleX, sizeInfo.scaleY),
                scaledH = ih * scale * sizeInfo.scale,
                divisor;
        if (sizeInfo.viewWidth > sizeInfo.viewHeight) {
            divisor = sizeInfo.viewWidth;
        }
        else {
            divisor = h;
        }
        float freeDy = divisor - scaledH;
        offsetY = -Math.abs(freeDy/divisor);
    }

    @Override
    protected void applyUniforms() throws GlException {
        super.applyUniforms();
        // Runs after the parent's uniforms; 3.14159 is roughly π, and the result in mvpMatrix goes
        // to uOverlayMVPMatrix2.
        GlMatrix.rotate(overlayMatrix, mvpMatrix, 3.14159f);
        GlUtils.setUniformMatrix4fv(matrixHandle, 1, false, mvpMatrix, 0);
        // Binds the current frame's texture with clamp-to-edge wrapping to the sTexture1 handle
        // found in loadFirstFrame.
        GlUtils.bindTexture(2, textureHandle, currentTextureId, GlHelper.TextureType.CLAMP_TO_EDGE);

    }

    @Override
    public long getDuration() {
        // Returns -1, as the other looping sequence filters in this package do.
        return -1;
    }
}
