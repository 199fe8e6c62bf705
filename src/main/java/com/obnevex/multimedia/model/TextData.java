/*
 * Holds the state of one text overlay: its string, font index, size, colour, rotation, alignment,
 * pivot, position and measured size within a total canvas size, plus an optional callout with a
 * size, an offset and a render rectangle. Many setters assign only when the value changes, and
 * several log the whole object through toString. updateDimensions rescales the horizontal and
 * vertical geometry when the canvas size changes. storeBitmap and generateBitmap save and reload a
 * PNG named after the identifier, so both must be given the same directory and identifier.
 */
package com.obnevex.multimedia.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;

/**
 * Every instance field is a primitive or a String, so default Java serialization covers the whole
 * state.
 */
public class TextData implements Serializable {
    private static final String TAG = TextData.class.getSimpleName();
    private static final boolean VERBOSE = true;
    private String mText;
    private float mRotation;
    private float mXOffset, mYOffset;
    private float mTextWidth, mTextHeight;
    /**
     * Reference canvas size; updateDimensions divides the new size by these values to get its
     * scale ratios.
     */
    private int mTotalWidth, mTotalHeight;
    private float mPivotX, mPivotY;
    private float mTextSize;
    private int mFontIndex;
    private int mColor;
    private int mAlignment = 0;
    /**
     * Second position pair, printed as OpenGL info by toString and scaled together with mXOffset
     * and mYOffset.
     */
    private float mExtraXOffset, mExtraYOffset;
    private float mCalloutWidth, mCalloutHeight;
    private float mCalloutXOffset, mCalloutYOffset;
    /**
     * Callout render rectangle is stored as an origin plus a size rather than as edges;
     * getCalloutRenderRect and setCalloutRenderRect convert to and from RectF edges.
     */
    private float mCalloutRenderX, mCalloutRenderY;
    private float mCalloutRenderWidth, mCalloutRenderHeight;
    /**
     * -1 means no callout; hasCallout tests for exactly this value, and updateDimensions scales
     * callout geometry only when the value differs.
     */
    private int mCalloutID = -1;
    private boolean mNeedsUpdate = false;
    /**
     * Names the bitmap file in storeBitmap and generateBitmap; until setIdentifier is called, that
     * file name is "-1".
     */
    private int mIdentifier = -1;

    public TextData() {

    }

    /**
     * Private, but the copy constructor still calls it on the source instance, which Java allows
     * within the same class.
     */
    private int getIdentifier() {
        return mIdentifier;
    }

    /**
     * Looks inside the directory filePath for a file named by the identifier, as written by
     * storeBitmap. Returns null without decoding when the file is absent; otherwise it returns
     * BitmapFactory's result, which is itself null if the file cannot be decoded.
     */
    public Bitmap generateBitmap(String filePath) {
        Log.v(TAG, "generateBitmap, "+ getIdentifier());
        File file = new File(filePath, String.valueOf(getIdentifier()));
        if (!file.exists()) {
            Log.w(TAG, "generateBitmap, No Bitmap!");
            return null;
        }
        return BitmapFactory.decodeFile(file.getPath());
    }

    public int getAlignment() {
        return mAlignment;
    }

    public float getCalloutHeight() {
        return mCalloutHeight;
    }

    public int getCalloutID() {
        return mCalloutID;
    }

    public float getCalloutRenderHeight() {
        return mCalloutRenderHeight;
    }

    public RectF getCalloutRenderRect()
    {
        // Rebuilds the edges from origin and size: x 10, y 20, width 100 and height 50 give left
        // 10, top 20, right 110 and bottom 70.
        return new RectF(mCalloutRenderX,mCalloutRenderY,mCalloutRenderX+mCalloutRenderWidth,mCalloutRenderY+mCalloutRenderHeight);
    }

    public float getCalloutRenderWidth() {
        return mCalloutRenderWidth;
    }

    public float getCalloutRenderX() {
        return mCalloutRenderX;
    }

    public float getCalloutRenderY() {
        return mCalloutRenderY;
    }

    public float getCalloutWidth() {
        return mCalloutWidth;
    }

    public float getCalloutXOffset() {
        return mCalloutXOffset;
    }

    public float getCalloutYOffset() {
        return mCalloutYOffset;
    }

    public int getColor() {
        return mColor;
    }

    public float getExtraXOffset() {
        return mExtraXOffset;
    }

    public float getExtraYOffset() {
        return mExtraYOffset;
    }

    public int getFontIndex() {
        return mFontIndex;
    }

    public float getPivotX() {
        return mPivotX;
    }

    public float getPivotY() {
        return mPivotY;
    }

    public float getRotation() {
        return mRotation;
    }

    public String getText() {
        return mText;
    }

    public float getTextHeight() {
        return mTextHeight;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public float getTextWidth() {
        return mTextWidth;
    }

    public int getTotalHeight() {
        return mTotalHeight;
    }

    public int getTotalWidth() {
        return mTotalWidth;
    }

    public float getXOffset() {
        return mXOffset;
    }

    public float getYOffset() {
        return mYOffset;
    }

    public boolean hasCallout() {
        return mCalloutID != -1;
    }

    public boolean needsUpdate() {
        return mNeedsUpdate;
    }

    public void setAlignment(int alignment) {
        if (mAlignment != alignment) {
            mAlignment = alignment;
        }
    }

    public void setCalloutHeight(float height) {
        mCalloutHeight = height;
        Log.v(TAG, "Export callout Height:"+mCalloutHeight);
    }

    public void setCalloutID(int id) {
        mCalloutID = id;
    }

    public void setCalloutRenderRect(RectF rect)
    {
        mCalloutRenderX = rect.left;
        mCalloutRenderY = rect.top;
        // Width and height are taken as right minus left and bottom minus top, the inverse of
        // getCalloutRenderRect; rect must not be null.
        mCalloutRenderWidth = rect.right - mCalloutRenderX;
        mCalloutRenderHeight = rect.bottom - mCalloutRenderY;
        Log.v(TAG, "CalloutRenderRect:"+rect.toString());
    }

    public void setCalloutWidth(float width) {
        mCalloutWidth = width;
        Log.v(TAG, "Export callout width:"+mCalloutWidth);
    }

    public void setCalloutXOffset(float offset) {
        mCalloutXOffset = offset;
    }

    public void setCalloutYOffset(float offset) {
        mCalloutYOffset = offset;
    }

    public void setColor(int color) {
        if (mColor != color) {
            Log.v(TAG, "Updating C:" + this);
            mColor = color;
            Log.v(TAG, "Updating C:" + this);
        }
    }

    public void setExtraXOffset(float offset) {
        mExtraXOffset = offset;
        Log.v(TAG, "Export New Pt:" + mExtraXOffset);
    }

    public void setExtraYOffset(float offset) {
        mExtraYOffset = offset;
        Log.v(TAG, "Export New Pt:" + mExtraYOffset);
    }

    public void setFontIndex(int fontIndex) {
            mFontIndex = fontIndex;
    }

    public void setIdentifier(int identifier) {
            mIdentifier = identifier;
    }

    public void setNeedsUpdate(boolean update) {
            mNeedsUpdate = update;
    }

    public void setPivotX(float px) {
        mPivotX = px;
    }

    public void setPivotY(float py) {
        mPivotY = py;
    }

    public void setRotation(float rotation) {
        if (mRotation != rotation) {
            Log.v(TAG, "Updating Rot:" + this);
            mRotation = rotation;
            Log.v(TAG, "Updating Rot:" + this);
        }
    }

    public void setText(String text) {
        // Uses equals only when the current text is non-null. From null, any value (null included)
        // is assigned. A null argument over non-null text also replaces it, since equals(null) is
        // false.
        if (mText != null) {
            if (!mText.equals(text)) {
                mText = text;
                Log.v(TAG, "Updating Text:" + this);
            }
        } else {
            mText = text;
            Log.v(TAG, "Updating Text:" + this);

        }
    }
    /**
     * Takes an int although the field is a float, so a fractional height only arrives through
     * updateDimensions scaling or the copy constructor.
     */
    public void setTextHeight(int h) {
        if (mTextHeight != h) {
            Log.v(TAG, "Updating T H:" + this);
            mTextHeight = h;
            Log.i(TAG, "Updated T H:" + this);
        }
    }

    public void setTextSize(float size) {
        if (mTextSize != size) {
             mTextSize = size;
        }
    }

    public void setTextWidth(int w) {
        if (mTextWidth != w) {
            Log.v(TAG, "Updating T W:" + this);
            mTextWidth = w;
            Log.i(TAG, "Updated T W:" + this);
        }
    }

    public void setTotalHeight(int totalHeight) {
        if (mTotalHeight != totalHeight) {
                mTotalHeight = totalHeight;
        }
    }

    public void setTotalWidth(int totalWidth) {
        if (mTotalWidth != totalWidth) {
                mTotalWidth = totalWidth;
            }
    }

    public void setXOffset(float x) {
        if (mXOffset != x) {
            Log.v(TAG, "Updating X:" + this);
            mXOffset = x;
            Log.i(TAG, "Updated X:" + this);
        }
    }

    public void setYOffset(float y) {
        if (mYOffset != y) {
            Log.v(TAG, "Updating Y:" + this);
            mYOffset = y;
            Log.i(TAG, "Updated Y:" + this);
        }
    }

    /**
     * Creates the directory chain, removes any earlier file for this identifier, then writes the
     * bitmap as PNG, which is lossless, so the quality 100 does not change the output. Any
     * exception, such as a failed open, is printed and the method returns normally.
     */
    public void storeBitmap(Bitmap bitmap, String filePath) {
        File file = new File(filePath);
        file.mkdirs();
        File output = new File(file, String.valueOf(getIdentifier()));
        Log.v(TAG, "storeBitmap, file:"+ output);
        if (output.exists()) {
            output.delete();
        }

        try {
            FileOutputStream fos = new FileOutputStream(output);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // Feeds the log lines of the setters and of updateDimensions; the text spans two lines,
        // and the second line holds the extra offsets.
        return "[Text:" + mText + ", Font:" + mFontIndex + ", Rotation:" + mRotation + ", X:" + mXOffset + " Y:" + mYOffset + ", Text Width:" + mTextWidth + " Height:" + mTextHeight + ", Total Width:" + mTotalWidth + " Height:" + mTotalHeight + "]" + System.getProperty("line.separator") + "[OpenGL info: X:" + mExtraXOffset + " Y:" + mExtraYOffset + "]";
    }

    /**
     * Scales each axis by the new size over the stored total size and skips an axis whose ratio is
     * exactly 1. Example: total width 1000 and newWidth 500 give ratioW 0.5, so mXOffset 200
     * becomes 100, mTextWidth 300 becomes 150 and mTotalWidth becomes 500; a repeat call with 500
     * then leaves the width side untouched.
     */
    public void updateDimensions(int newWidth, int newHeight) {
        float ratioW = (float) newWidth / (float) mTotalWidth;
        float ratioH = (float) newHeight / (float) mTotalHeight;
        Log.v(TAG, "Ratios:" + ratioW + ":" + ratioH);
        Log.v(TAG, "Old:" + toString());
        if (ratioW != 1) {
            mXOffset *= ratioW;
            mExtraXOffset *= ratioW;
            mTextWidth *= ratioW;
            mTotalWidth = newWidth;
            // Only the render origin and size and the callout width are scaled; callout offsets,
            // pivots and text size keep their values.
            if (hasCallout()) {
                mCalloutRenderX *= ratioW;
                mCalloutRenderWidth *= ratioW;
                mCalloutWidth *= ratioW;
            }
        }
        if (ratioH != 1) {
            mYOffset *= ratioH;
            mExtraYOffset *= ratioH;
            mTextHeight *= ratioH;
            mTotalHeight = newHeight;
            if (hasCallout()) {
                mCalloutRenderY *= ratioH;
                mCalloutRenderHeight *= ratioH;
                mCalloutHeight *= ratioH;
            }
        }
        Log.v(TAG, "New:" + toString());
    }

    public void release() {
    }

    /**
     * Copies all fields, including mIdentifier and mNeedsUpdate, so the copy reads and writes the
     * same bitmap file name as its source unless setIdentifier is called on it.
     */
    public TextData(TextData textData)
    {
        mText = textData.getText();
        mRotation = textData.getRotation();
        mXOffset = textData.getXOffset();
        mYOffset = textData.getYOffset();
        mTextWidth = textData.getTextWidth();
        mTextHeight = textData.getTextHeight();
        mTotalWidth = textData.getTotalWidth();
        mTotalHeight = textData.getTotalHeight();
        mPivotX = textData.getPivotX();
        mPivotY = textData.getPivotY();
        mTextSize = textData.getTextSize();
        mFontIndex = textData.getFontIndex();
        mColor = textData.getColor();
        mAlignment = textData.getAlignment();
        mExtraXOffset = textData.getExtraXOffset();
        mExtraYOffset = textData.getExtraYOffset();
        mCalloutWidth = textData.getCalloutWidth();
        mCalloutHeight = textData.getCalloutHeight();
        mCalloutXOffset = textData.getCalloutXOffset();
        mCalloutYOffset = textData.getCalloutYOffset();
        mCalloutRenderX = textData.getCalloutRenderX();
        mCalloutRenderY = textData.getCalloutRenderY();
        mCalloutRenderWidth = textData.getCalloutRenderWidth();
        mCalloutRenderHeight = textData.getCalloutRenderHeight();
        mNeedsUpdate = textData.needsUpdate();
        mIdentifier = textData.getIdentifier();
        mCalloutID = textData.getCalloutID();
}
}
