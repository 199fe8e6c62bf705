package com.obnevex.vizmato.effectplayer.segmentEditor;

/**
 * Handles the clip switching. Used to call clip switch start and end.
 */

public class ClipSwitchHandler {

    private IClipSwitchListener mClipSwitchListener;

    public ClipSwitchHandler(IClipSwitchListener switchListener) {
        mClipSwitchListener = switchListener;
    }

    /**
     * Function to change clip switch state.
     * @param isClipSwitching True if clip switching has started; if false, clip switching
     *                          has ended
     */
    public void changeSwitchState(boolean isClipSwitching) {
        // True notifies onStartSwitch and false onEndSwitch. The listener is not null-checked, so
        // a null one passed to the constructor throws here.
        if(isClipSwitching) {
            mClipSwitchListener.onStartSwitch();
        } else {
            mClipSwitchListener.onEndSwitch();
        }
    }

    /**
     * Callback listener to know when the clip switch will start and end.
     */
    public interface IClipSwitchListener {
        void onStartSwitch();
        void onEndSwitch();
    }

}
