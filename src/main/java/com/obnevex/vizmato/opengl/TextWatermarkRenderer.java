/*
 * Builds a square watermark texture and a centered viewport sized to the video. All work happens
 * in setTexSize and only when the video size changes. It sets a Z rotation from the video's
 * height-to-width angle, renders and flips the watermark bitmap, uploads it as a texture, and
 * derives viewport size and start position from the video size.
 */
package com.obnevex.vizmato.opengl;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.obnevex.multimedia.imageprocessing.BitmapGenerator;

public class TextWatermarkRenderer extends WatermarkRenderer {

    private static final String TAG = "TextWatermarkRenderer";
    private static final boolean VERBOSE = false;
    /**
     * Fraction of the video's shorter side that the watermark spans.
     */
    private static final float MAX_WATERMARK_SIZE = 0.70f;

    /**
     * The texture matrix is set to identity once here; setTexSize does not change it.
     */
    TextWatermarkRenderer() {
        super();
        MatrixUtils.mat4f_LoadIdentity(TEXTURE_MATRIX);
    }

    @Override
    public void setTexSize(int inputTexWidth, int inputTexHeight, float width, float height) {

        // The float arguments are compared with the stored int sizes. An unchanged size keeps the
        // current texture and viewport.
        if (mVideoWidth != width || mVideoHeight != height) {

            MatrixUtils.mat4f_LoadIdentity(MVP_MATRIX);
            // The rotation angle is atan(height / width), e.g. 1920 by 1080 gives about 0.51.
            MatrixUtils.mat4f_LoadZRotation((float)Math.atan(height/width),MVP_MATRIX);

            Bitmap srcBitmap = null;

            // The square watermark is generated at the video's larger dimension.
            if(width > height)
                srcBitmap = BitmapGenerator.getSqaureWatermark(width);
            else
                srcBitmap = BitmapGenerator.getSqaureWatermark(height);

            Matrix mtx = new Matrix();

            // by setting -1 to y you flip the Bitmap vertically
            mtx.postScale(1, -1);

            // The flipped copy is uploaded and later read for its size; the source bitmap is
            // recycled separately.
            Bitmap bitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), mtx, true);

            try{
                // On a GL failure the error is only printed and mWaterMarkTexture keeps its
                // previous value, while sizes are still updated.
                mWaterMarkTexture = GlUtil.loadTexture(bitmap);
            } catch (GlException e) {
                e.printStackTrace();
            }

            try {
                if (!srcBitmap.isRecycled())
                    srcBitmap.recycle();
            }catch(Exception e){

            }
            float initialTexureWidth = bitmap.getWidth();
            float initialTextureHeight = bitmap.getHeight();

            float textureWHRatio = initialTextureHeight / initialTexureWidth;

            mVideoWidth = (int) width;
            mVideoHeight = (int) height;

            mViewPortWidth = initialTexureWidth;
            mViewPortHeight = initialTextureHeight;

            // Portrait sizes by width and landscape by height. Example: 1920 by 1080 with a square
            // bitmap gives a 756 by 756 viewport.
            if (width < height) {
                mViewPortWidth = (int) (width * MAX_WATERMARK_SIZE);
                mViewPortHeight = mViewPortWidth * initialTextureHeight / initialTexureWidth;
            } else {
                mViewPortHeight = (int) (height * MAX_WATERMARK_SIZE * textureWHRatio);
                mViewPortWidth = mViewPortHeight * initialTexureWidth / initialTextureHeight;
            }

            // The viewport is centered, e.g. (960 - 378) = 582 for a 1920 wide video and a 756
            // wide viewport.
            mStartX = (int) ((mVideoWidth / 2.0f) - (mViewPortWidth / 2.0f));
            mStartY  = (int) ((mVideoHeight / 2.0f) - (mViewPortHeight / 2.0f));

        }

    }

}
