/*
 * Text effect segment carrying a TextData payload; startSegment stamps each non-null payload with
 * the next value of a class-wide counter, and resetIdentifier restarts numbering at 0.
 */
package com.obnevex.multimedia.model;

public class GDTextEffectTrackSegment extends GDEffectTrackSegment {

	private TextData mTextData;
	private static int sTextId =0; 
	
	@Override
	public String toString() {
		return super.toString() + " TextData:"+getTextData();
	}
	
	public TextData getTextData() {
		return mTextData;
	}

	public static void resetIdentifier(){
		sTextId = 0;
	}
	
	void startSegment(long time, long endtime, boolean enable, int effectId,
			TextData data) {
		mTextData = data;
		if(data!=null){
			mTextData.setIdentifier(sTextId++);
		}
		super.startSegment(time, endtime, enable, effectId, null);
	}
	
	public void updateTextData(TextData data) {
		mTextData = data;
	}

}
