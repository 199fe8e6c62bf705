/*
 * A Clip subclass for ordinary effects; it adds no state and hands every clip setting to Clip.
 */
package app.timeline;

public class PlainEffect extends Clip {

    public PlainEffect() {
        super();
    }

    @Override
    public void setClip(long startTime,long endTime,boolean open, int effectId, String info) {
        super.setClip(startTime,endTime,open,effectId,info);
    }
}
