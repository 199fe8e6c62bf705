/*
 * Computes scale and offset values that fit a video frame into a view, and applies them to 4x4
 * matrices through GlMatrix. setViewSize records the view size on its first call; once a size is
 * known, it computes the scales with updateScale and the offsets with updateOffsets from the size
 * passed in. transform, transformCoords and applyRotation combine a caller's matrix with a
 * translation, scale or rotation in reused scratch arrays and write into the caller's output
 * array. applyRotationDegrees decides whether rotation is kept here, and that choice selects the
 * branch transform takes.
 */
package app.audio;

import android.os.Build;

import com.obnevex.vizmato.opengl.GlMatrix;

public class VideoTransform {
    public float scaleX;
    public float scaleY;
    private float viewHeight;
    private float viewWidth;
    private float offsetX;
    private float offsetY;
    private float rotation;
    private final float[] scaleMatrix = new float[16];
    private final float[] translateMatrix = new float[16];
    private final float[] tempMatrix = new float[16];
    private final float[] rotationMatrix = new float[16];
    private int swapAxes;

    public VideoTransform() {
        this.viewHeight = 0.0f;
        this.viewWidth = 0.0f;
        GlMatrix.setIdentity(this.tempMatrix);
    }

    /**
     * Used when a rotation is set. It translates by (-offsetY, offsetX) and scales by (scaleX,
     * scaleY), the axes swapped relative to the unrotated branch of transform.
     */
    private void transformMirrored(final float[] mMatrix, final float[] mVPMatrix) {
        float[] offset = new float[] { -this.offsetY, this.offsetX, 0.0f };
        final float[] scale = new float[] { this.scaleX, this.scaleY, 0.0f };
        GlMatrix.setTranslation(offset, this.translateMatrix);
        GlMatrix.setScale(scale, this.scaleMatrix);
        GlMatrix.multiply(mMatrix, this.translateMatrix, this.tempMatrix);
        GlMatrix.multiply(this.tempMatrix, this.scaleMatrix, mVPMatrix);
    }

    private void updateOffsets(final float videoHeight, final float videoWidth) {
        // Aspect ratios are compared after times-ten truncation. For example, a 1920 by 1080 view
        // gives 17.77 and a 720 by 1280 video gives 5.62, so the int difference is 12 and offsets
        // are computed; a gap under 0.1 counts as equal.
        final boolean isEqual = (int)(this.viewHeight / this.viewWidth * 10.0f - videoHeight / videoWidth * 10.0f) == 0;
        if (isEqual) {
            this.offsetX = 0.0f;
            this.offsetY = 0.0f;
        }
        else {
            // Half of what each scale falls short of 1, e.g. scaleX 0.316 gives offsetY -0.342.
            this.offsetX = Math.abs((1.0f - this.scaleY) / 2.0f);
            this.offsetY = -Math.abs((1.0f - this.scaleX) / 2.0f);
        }
    }

    /**
     * Leaves one scale at 1 and shrinks the other, so both fall in (0, 1]. For example, a 1000 by
     * 1000 view and a 2000 by 1000 video give 2000 > 1000, so yRatio is 2000, xRatio 1000, scaleY
     * 0.5 and scaleX 1. A zero video size divides by zero.
     */
    private void updateScale(final float videoHeight, final float videoWidth) {
        float yRatio = 0.0f;
        float xRatio = 0.0f;
        final float viewHeight = this.viewHeight;
        final float viewWidth = this.viewWidth;
        if (videoHeight * viewWidth / videoWidth > viewHeight) {
            yRatio = videoHeight * viewWidth / videoWidth;
            xRatio = viewWidth;
        }
        else {
            yRatio = viewHeight;
            xRatio = videoWidth * viewHeight / videoHeight;
        }
        this.scaleY = viewHeight / yRatio;
        this.scaleX = viewWidth / xRatio;
    }

    public void transform(final float[] mMatrix, final float[] mVPMatrix) {
        if (this.rotation != 0.0f) {
            this.transformMirrored(mMatrix, mVPMatrix);
        }
        else {
            // Unrotated path: the scale passes scaleY as x and scaleX as y.
            final float[] translate = { this.offsetX, -this.offsetY, 0.0f };
            final float[] scale = { this.scaleY, this.scaleX, 0.0f };
            GlMatrix.setTranslation(translate, this.translateMatrix);
            GlMatrix.setScale(scale, this.scaleMatrix);
            // The first product goes through tempMatrix, so the two multiplies must stay in this
            // order for mVPMatrix to get the full product.
            GlMatrix.multiply(mMatrix, this.translateMatrix, this.tempMatrix);
            GlMatrix.multiply(this.tempMatrix, this.scaleMatrix, mVPMatrix);
        }
    }

    public void transformCoords(final float[] mMatrix, final float[] mCoordsMatrix, final boolean reversed) {
        final float[] scale = { this.scaleY, this.scaleX, 0.0f };
        float temp = 0.0f;
        // A nonzero swapAxes swaps the two scales, giving (scaleX, scaleY).
        if (this.swapAxes != 0) {
            temp = scale[0];
            scale[0] = scale[1];
            scale[1] = temp;
        }
        GlMatrix.setScale(scale, this.scaleMatrix);
        GlMatrix.multiply(mMatrix, this.scaleMatrix, mCoordsMatrix);
    }

    public void applyRotation(final float[] mMatrix, final float[] mOutputMatrix) {
        GlMatrix.setRotation(this.rotation, this.rotationMatrix);
        GlMatrix.multiply(mMatrix, this.rotationMatrix, mOutputMatrix);
    }

    public float getRotation() {
        return this.rotation;
    }

    // Below API 21 the rotation is kept here and 0 is returned; otherwise the degrees are passed on.
    public int applyRotationDegrees(final int degrees) {
        if (Build.VERSION.SDK_INT < 21) {
            // 90 and 270 set rotations of opposite sign, and any other value clears it. A nonzero
            // value sends transform through transformMirrored.
            if (degrees == 90) {
                this.rotation = -1.570795f;
            }
            else if (degrees == 270) {
                this.rotation = 1.570795f;
            }
            else {
                this.rotation = 0.0f;
            }
            return 0;
        }
        this.rotation = 0.0f;
        return degrees;
    }

    public void setViewSize(final float videoHeight, final float videoWidth, final int swapAxes) {
        this.swapAxes = swapAxes;
        // A zero view dimension means no view is known yet: the size passed in becomes the view
        // and the scales reset to 1. Later calls treat the arguments as the video size.
        final boolean updateNeeded = this.viewHeight != 0.0f && this.viewWidth != 0.0f;
        if (updateNeeded) {
            this.updateScale(videoHeight, videoWidth);
            this.updateOffsets(videoHeight, videoWidth);
        }
        else {
            this.viewHeight = videoHeight;
            this.viewWidth = videoWidth;
            this.scaleX = 1.0f;
            this.scaleY = 1.0f;
            this.offsetX = 0.0f;
            this.offsetY = 0.0f;
        }
    }

    /**
     * Starts with a known view, so the first setViewSize call already computes the scales.
     */
    public VideoTransform(final float viewHeight, final float viewWidth) {
        this.viewHeight = viewHeight;
        this.viewWidth = viewWidth;
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
        GlMatrix.setIdentity(this.tempMatrix);
    }
}
