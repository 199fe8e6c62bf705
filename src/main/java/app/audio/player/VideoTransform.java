/*
 * Builds 4x4 matrices (16-float arrays through GlMatrix) that scale and offset video content to
 * fit a view, with an optional rotation on older platforms. The first setContentSize call with a
 * zero stored size records the content size; later calls treat their arguments as the view size
 * and compute scale and offsets. transform composes source × translation × scale into the caller's
 * output array and uses swapped axes when a rotation is set. The scratch matrices are instance
 * fields shared by every call.
 */
package app.audio.player;

import android.os.Build;

import com.obnevex.vizmato.opengl.GlMatrix;

public class VideoTransform
{
    private final float[] scaleMatrix;
    /**
     * Scratch matrices overwritten on each call; combinedMatrix holds the intermediate product.
     */
    private final float[] translationMatrix;
    private final float[] combinedMatrix;
    private final float[] rotationMatrix;
    private float rotationRadians;
    private float contentWidth;
    private float contentHeight;
    /**
     * scaleX holds the height ratio and scaleY the width ratio, so the matrix builders pass them
     * in swapped order.
     */
    public float scaleX;
    public float scaleY;
    private float translateX;
    private float translateY;

    public VideoTransform() {
        // The scale fields stay 0 until the first setContentSize call sets them to 1.
        scaleMatrix = new float[16];
        translationMatrix = new float[16];
        combinedMatrix = new float[16];
        rotationMatrix = new float[16];
        contentWidth = contentHeight = 0;
        GlMatrix.setIdentity(combinedMatrix);
    }

    private void applyRotatedTransform(float[] sourceMatrix, float[] combinedMatrix)
    {
        // For the rotated case the offsets swap axes and the scales keep field order, the reverse
        // of transform's unrotated path.
        final float[] translate = new float[]{-translateY, translateX, 0};
        final float[] scale = new float[]{scaleX, scaleY, 0};

        GlMatrix.translate(translate, translationMatrix);
        GlMatrix.scale(scale, scaleMatrix);
        GlMatrix.multiply(sourceMatrix, translationMatrix, this.combinedMatrix);
        GlMatrix.multiply(this.combinedMatrix, scaleMatrix, combinedMatrix);
    }

    private void computeOffsets(float viewWidth, float viewHeight)
    {
        // Compares aspect ratios scaled by 10 and truncated, so a gap under 0.1 means no offset.
        // Example: content 1920×1080 in view 1000×1000 gives 17.7 − 10 → 7, so offsets are
        // computed.
        int widthComparison = (int) (contentWidth/contentHeight * 10 - viewWidth/viewHeight * 10);
        if(widthComparison == 0) {
            translateX = 0;
            translateY = 0;
            return;
        }
        // Continuing the example, scaleX 0.5625 and scaleY 1 give translateX 0 and translateY
        // −0.21875.
        translateX = Math.abs((1f - scaleY)/2f);
        translateY = -Math.abs((1f - scaleX)/2f);
    }

    private void computeScale(float viewWidth, float viewHeight)
    {
        float targetWidth, targetHeight;

        // Keeps the view's aspect at content height: for 1920×1080 in 1000×1000, targetWidth is
        // 1080, which is not above 1920, so the target becomes 1920×1920, giving scaleX 0.5625 and
        // scaleY 1.
        if((targetWidth = viewWidth * contentHeight/viewHeight) > contentWidth)
        {
            targetHeight = contentHeight;
        } else {
            targetHeight = viewHeight * contentWidth/viewWidth;
            targetWidth = contentWidth;
        }

        scaleX = contentHeight / targetHeight;
        scaleY = contentWidth / targetWidth;
    }

    public void transform(float[] sourceMatrix, float[] combinedMatrix) {
        if (rotationRadians != 0) {
            applyRotatedTransform(sourceMatrix, combinedMatrix);
            return;
        }

        final float[] translate = new float[]{translateX, -translateY, 0};
        // In the unrotated path x is scaled by the width ratio and y by the height ratio.
        final float[] scale = new float[]{scaleY, scaleX, 0};

        GlMatrix.translate(translate, translationMatrix);
        GlMatrix.scale(scale, scaleMatrix);
        GlMatrix.multiply(sourceMatrix, translationMatrix, this.combinedMatrix);
        GlMatrix.multiply(this.combinedMatrix, scaleMatrix, combinedMatrix);
    }

    public void transformIgnoreOffset(float[] sourceMatrix, float[] combinedMatrix, boolean isChroma) {
        final float[] translate = new float[]{translateX, -translateY, 0};
        // Chroma planes get scaling only, with no offset.
        if(isChroma) {
            translate[0] = 0;
            translate[1] = 0;
        }
        final float[] scale = new float[]{scaleY, scaleX, 0};

        GlMatrix.translate(translate, translationMatrix);
        GlMatrix.scale(scale, scaleMatrix);
        // Scale comes before translation here, so the offset is applied in scaled units.
        GlMatrix.multiply(sourceMatrix, scaleMatrix, this.combinedMatrix);
        GlMatrix.multiply(this.combinedMatrix, translationMatrix, combinedMatrix);
    }

    public void applyRotation(float[] sourceMatrix, float[] combinedMatrix) {
        // Rotates about Z by the stored angle, which is 0 unless setOrientation set one below API
        // 21.
        GlMatrix.rotateZ(rotationRadians, rotationMatrix);
        GlMatrix.multiply(sourceMatrix, rotationMatrix, combinedMatrix);
    }

    public VideoTransform(float width, float height) {
        combinedMatrix = new float[16];
        scaleMatrix = new float[16];
        translationMatrix = new float[16];
        rotationMatrix = new float[16];
        contentWidth = width;
        contentHeight = height;
        scaleX = scaleY = 1;
        translateX = translateY = 0;
        GlMatrix.setIdentity(this.combinedMatrix);
    }

    public float getRotation() {
        return rotationRadians;
    }

    public int setOrientation(int orientation) {
        // Below API 21, 90 and 270 become opposite-signed rotations held here and 0 is returned;
        // from 21 on no rotation is stored and the orientation is handed back to the caller.
        if(Build.VERSION.SDK_INT < 21) {
            if(orientation == 90)
                rotationRadians = -1.570795f;
            else if(orientation == 270)
                rotationRadians = 1.570795f;
            else
                rotationRadians = 0;
            return 0;
        } else rotationRadians = 0;
        return orientation;
    }

    public void setContentSize(float videoWidth, float videoHeight, int orientation) {
        // A zero stored size means the arguments are the content size; after that, the arguments
        // are the view size.
        if(contentWidth == 0 || contentHeight == 0)
        {
            contentWidth = videoWidth;
            contentHeight = videoHeight;
            scaleX = scaleY = 1;
            translateX = translateY = 0;
        } else {
            computeScale(videoWidth, videoHeight);
            computeOffsets(videoWidth, videoHeight);
        }
    }
}
