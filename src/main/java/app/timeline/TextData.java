/*
 * Holds the layout of one text item: the string, its position in two coordinate pairs (x/y and
 * glX/glY), its measured size, the size of the area it sits in, its font and color, and optional
 * callout geometry. resize rescales sizes and positions by the ratio of new to old total size.
 * saveBitmap and loadBitmap write and read a PNG whose file name is the bitmapId, so setBitmapId
 * must be called before either; otherwise both use the name of the default id -1. Most setters log
 * the object before and after a change.
 */
package app.timeline;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;

public class TextData implements Serializable {
    private static final String TAG = TextData.class.getSimpleName();

    private String text;
    private float rotation;
    private float x,y;
    private float textWidth,textHeight;
    private int totalWidth,totalHeight;
    private float lineSpacing,padding;
    private int fontId;
    private int color;
    private float glX,glY;
    /**
     * Version counter for the text; it starts at 0 and changes only through setRevision or the
     * copy constructor.
     */
    private int revision = 0;
    /**
     * -1 means no callout. hasCallout tests for this value, and resize uses it to decide whether
     * the callout geometry is scaled.
     */
    private int calloutIndex = -1;

    private float calloutWidth,calloutHeight;
    private float calloutOffsetX,calloutOffsetY;
    /**
     * The callout render area is stored as left, top, width and height. setRenderRect converts
     * RectF edges into these values, and getRenderRect converts them back.
     */
    private float renderLeft,renderTop,renderWidth,renderHeight;

    private float fontScale;

    private boolean locked = false;

    /**
     * Stays -1 until setBitmapId is called. The value, turned into a string, is the bitmap file
     * name used by saveBitmap and loadBitmap.
     */
    private int bitmapId=-1;


    public float getCalloutWidth() {
        return calloutWidth;
    }

    public float getCalloutOffsetX() {
        return calloutOffsetX;
    }

    public float getCalloutOffsetY() {
        return calloutOffsetY;
    }

    public int getColor() {
        return color;
    }

    public float getGlX() {
        return glX;
    }

    public float getGlY() {
        return glY;
    }

    public TextData() {}

    public int getFontId() {
        return fontId;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public float getFontScale() {
        return fontScale;
    }

    public float getRotation() {
        return rotation;
    }

    public String getText() {
        return text;
    }

    public float getTextHeight() {
        return textHeight;
    }

    public float getPadding() {
        return padding;
    }

    public float getTextWidth() {
        return textWidth;
    }

    public int getTotalHeight()
    {
        return totalHeight;
    }

    public int getTotalWidth()
    {
        return totalWidth;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public boolean hasCallout()
    {
        return (calloutIndex!=-1);
    }

    /**
     * This getter is private, yet the copy constructor can still call it on another instance
     * because both belong to the same class.
     */
    private int getBitmapId() {
        return bitmapId;
    }

    /**
     * Looks up the file named after bitmapId inside filePath. It returns null when that file is
     * missing. Otherwise it returns whatever BitmapFactory.decodeFile gives, which is also null if
     * the file cannot be decoded.
     */
    public Bitmap loadBitmap(String filePath)
    {
        Log.v(TAG,"generateBitmap, "+getBitmapId());

        String fileName = String.valueOf(getBitmapId());
        File file = new File(filePath,fileName);
        if (!file.exists())
        {
            Log.w(TAG,"generateBitmap, No Bitmap!");
            return null;
        }
        else
        {
            return BitmapFactory.decodeFile(file.getPath());
        }
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * The ratio is the new total divided by the stored total. For example, totalWidth 1000 resized
     * to 500 gives 0.5, so x 200 becomes 100 and textWidth 300 becomes 150. The stored totals must
     * be non-zero, because a zero divisor makes the float ratio infinite or NaN. Padding, line
     * spacing, font scale and callout offsets are never scaled.
     */
    public void resize(int totalWidth,int totalHeight)
    {
        float widthRatio = (float)totalWidth/this.totalWidth;
        float heightRatio = (float)totalHeight/this.totalHeight;
        Log.v(TAG,"Ratios:"+widthRatio+":"+heightRatio);
        Log.v(TAG,"Old:"+toString());

        // An axis whose ratio is exactly 1 is skipped completely, so its positions and its stored
        // total stay as they are.
        if (widthRatio!=1.0f)
        {
            this.x*=widthRatio;
            this.glX *=widthRatio;
            this.textWidth*=widthRatio;

            this.totalWidth = totalWidth;

            // Callout geometry is scaled only when a callout index is set; without one, the
            // callout values are left unchanged.
            if (hasCallout())
            {
                this.renderLeft*=widthRatio;
                this.renderWidth*=widthRatio;
                this.calloutWidth*=widthRatio;
            }
        }

        if (heightRatio != 1.0f)
        {
            y*=heightRatio;
            glY *=heightRatio;

            textHeight*=heightRatio;

            this.totalHeight = totalHeight;

            if (hasCallout())
            {
                this.renderTop*=heightRatio;
                this.renderHeight*=heightRatio;
                this.calloutHeight*=heightRatio;
            }
        }

        Log.v(TAG,"New:"+toString());


    }

    public float getRenderHeight()
    {
        return renderHeight;
    }

    public float getRenderLeft()
    {
        return renderLeft;
    }

    /**
     * Rebuilds the right and bottom edges from the stored width and height. For example, left 10
     * with width 50 gives right 60.
     */
    public RectF getRenderRect()
    {
        return new RectF(renderLeft,renderTop,renderLeft+renderWidth, renderTop+renderHeight);
    }

    public float getCalloutHeight() {
        return calloutHeight;
    }

    public int getCalloutIndex() {
        return calloutIndex;
    }

    public float getRenderWidth() {
        return renderWidth;
    }

    public float getRenderTop() {
        return renderTop;
    }

    public int getRevision() {
        return revision;
    }

    /**
     * Creates the directory if it is missing and ignores the result of mkdirs. It deletes any
     * existing file with the same id name, then writes the bitmap as PNG. Any exception is caught
     * and printed, and the method returns normally either way, so callers get no sign of a failed
     * write.
     */
    public void saveBitmap(Bitmap bitmap, String path)
    {
        File file = new File(path);
        file.mkdirs();

        String fileName = String.valueOf(getBitmapId());
        File imageFile = new File(file,fileName);
        Log.v(TAG,"storeBitmap, file:"+imageFile);
        if (imageFile.exists())
        {
            imageFile.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(imageFile);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * TextEffect passes its running counter here, which gives each text effect its own file name.
     */
    public void setBitmapId(int nextTextIndex) {
        this.bitmapId = nextTextIndex;
    }

    public void setCalloutHeight(float calloutHeight) {
        this.calloutHeight = calloutHeight;
        Log.v(TAG,"Export callout Height:"+this.calloutHeight);
    }

    public void setCalloutIndex(int calloutIndex) {
        this.calloutIndex = calloutIndex;
    }

    public void setCalloutOffsetX(float calloutOffsetX) {
        this.calloutOffsetX = calloutOffsetX;
    }

    public void setCalloutOffsetY(float calloutOffsetY) {
        this.calloutOffsetY = calloutOffsetY;
    }

    public void setCalloutWidth(float calloutWidth) {
        this.calloutWidth = calloutWidth;
        Log.v(TAG,"Export callout width:"+this.calloutWidth);
    }

    /**
     * The color is assigned and logged only when the new value differs; an equal value changes
     * nothing.
     */
    public void setColor(int color) {
        if (this.color !=color)
        {
            Log.v(TAG,"Updating C:"+this);
            this.color = color;
            Log.v(TAG,"Updating C:"+this);
        }
    }

    public void setFontId(int fontId) {
        this.fontId = fontId;
    }

    public void setFontScale(float fontScale) {
        this.fontScale = fontScale;
    }

    public void setGlX(float glX) {
        this.glX = glX;
        Log.v(TAG,"Export New Pt:"+this.glX);
    }

    public void setGlY(float glY) {
        this.glY = glY;
        Log.v(TAG,"Export New Pt:"+this.glY);
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setPadding(float padding) {
        if (this.padding!=padding) {
            this.padding = padding;
        }
    }

    /**
     * Converts the rectangle's edges into left, top, width and height. For example, left 10 with
     * right 60 is stored as width 50.
     */
    public void setRenderRect(RectF calloutRenderRect)
    {
        this.renderLeft = calloutRenderRect.left;
        this.renderTop = calloutRenderRect.top;
        this.renderWidth = calloutRenderRect.right - calloutRenderRect.left;
        this.renderHeight = calloutRenderRect.bottom - calloutRenderRect.top;

        Log.v(TAG,"CalloutRenderRect:"+calloutRenderRect.toString());
    }

    public void setRevision(int revision) {
        if (this.revision!=revision) {
            this.revision = revision;
        }
    }

    public void setRotation(float rotation) {
        if (this.rotation !=rotation)
        {
            Log.v(TAG,"Updating Rot:"+this);
            this.rotation = rotation;
            Log.v(TAG,"Updating Rot:"+this);
        }
    }

    /**
     * The null branch keeps equals from being called on a missing current text. Passing null while
     * text is set replaces it with null, because equals(null) returns false.
     */
    public void setText(String text) {

        if (this.text == null)
        {
            this.text = text;
            Log.v(TAG,"Updating Text:"+this);
        }
        else
        {
            if (!this.text.equals(text))
            {
                this.text = text;
                Log.v(TAG,"Updating Text:"+this);
            }
        }
    }

    /**
     * Takes an int and stores it as a float, so the comparison is made in float.
     */
    public void setTextHeight(int textHeight) {
        if (this.textHeight !=(float)textHeight)
        {
            Log.v(TAG,"Updating T H:"+this);
            this.textHeight = (float)textHeight;
            Log.i(TAG,"Updated T H:"+this);
        }
    }

    /**
     * Same conversion as setTextHeight, applied to the width.
     */
    public void setTextWidth(int textWidth) {
        if (this.textWidth !=(float)textWidth)
        {
            Log.v(TAG,"Updating T W:"+this);
            this.textWidth = (float)textWidth;
            Log.i(TAG,"Updated T W:"+this);
        }
    }

    public void setTotalHeight(int totalHeight) {
        if (this.totalHeight !=totalHeight) {
            this.totalHeight = totalHeight;
        }
    }

    public void setTotalWidth(int totalWidth) {
        if (this.totalWidth !=totalWidth) {
            this.totalWidth = totalWidth;
        }
    }

    public void setX(float x) {
        if (this.x !=x)
        {
            Log.v(TAG,"Updating X:"+this);
            this.x = x;
            Log.i(TAG,"Updated X:"+this);
        }
    }

    public void setY(float y) {
        if (this.y !=y)
        {
            Log.v(TAG,"Updating Y:"+this);
            this.y = y;
            Log.i(TAG,"Updated Y:"+this);
        }
    }

    @Override
    public String toString()
    {
        // Leaves out the color, padding and all callout data. It places the platform line
        // separator between the layout part and the OpenGL coordinates.
        return ("[Text:"+this.text+", Font:"+this.fontId+", Rotation:"+this.rotation+", X:"+this.x+" Y:"+this.y+", Text Width:"+this.textWidth+" Height:"+this.textHeight+", Total Width:"+this.totalWidth+" Height:"+this.totalHeight+"]"
            +System.getProperty("line.separator")+"[OpenGL info: X:"+this.glX+" Y:"+this.glY+"]");
    }


    /**
     * Copies every instance field, including bitmapId. The copy and the source therefore save to
     * and load from the same file name until setBitmapId is called on one of them.
     */
    public TextData(TextData textData) {
        this.text = textData.getText();
        this.rotation = textData.getRotation();
        this.x = textData.getX();
        this.y = textData.getY();
        this.textWidth = textData.getTextWidth();
        this.textHeight = textData.getTextHeight();
        this.totalWidth = textData.getTotalWidth();
        this.totalHeight = textData.getTotalHeight();
        this.lineSpacing = textData.getLineSpacing();
        this.fontScale = textData.getFontScale();
        this.padding = textData.getPadding();
        this.fontId = textData.getFontId();
        this.color = textData.getColor();
        this.revision = textData.getRevision();
        this.glX = textData.getGlX();
        this.glY = textData.getGlY();
        this.calloutWidth = textData.getCalloutWidth();
        this.calloutHeight = textData.getCalloutHeight();
        this.calloutOffsetX = textData.getCalloutOffsetX();
        this.calloutOffsetY = textData.getCalloutOffsetY();
        this.renderLeft = textData.getRenderLeft();
        this.renderTop = textData.getRenderTop();
        this.renderWidth = textData.getRenderWidth();
        this.renderHeight = textData.getRenderHeight();
        this.locked = textData.isLocked();
        this.bitmapId = textData.getBitmapId();
        this.calloutIndex = textData.getCalloutIndex();
    }
}
