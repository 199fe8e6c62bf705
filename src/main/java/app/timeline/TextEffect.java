/*
 * A Clip that carries a TextData. initTextEffect gives each non-null TextData a bitmap id from a
 * static counter that the whole class shares and that is only ever incremented. It then sets the
 * clip with a null info string.
 */
package app.timeline;

public class TextEffect extends Clip {
    private TextData textData;
    private static int nextTextIndex=0;

    public TextEffect() {
        super();
    }

    public TextData getTextData() {
        return textData;
    }

    void initTextEffect(long startTime, long endTime, boolean open, int effectId, TextData textData) {
        this.textData=textData;
        if (textData!=null) {
            this.textData.setBitmapId(nextTextIndex++);
        }
        super.setClip(startTime,endTime,open,effectId,null);
    }

    public void setTextData(TextData textData) {
        this.textData = textData;
    }

    @Override
    public String toString() {
        return super.toString()+ " TextData:"+getTextData();
    }
}
