/*
 * Callback contract between a camera preview and its host, covering texture and EGL context
 * hand-off, lifecycle and visibility changes, orientation updates and drawing.
 */
package com.obnevex.vizmato_framework.video;

import com.obnevex.vizmato.opengl.EglCore;

public interface IPreviewChangesCallback {
    void setCameraTexture(int cameraTextureId);
    void createdEglCore(EglCore eglCore);
    void onOpened();
    void onClosing();
    void onVisibilityChanged(boolean isVisible);
    void orientationChanged(float[] matrix, float theta);
    void drawLivePreview();
    boolean isDrawing();
    void releaseEgl();
}
