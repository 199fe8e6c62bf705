/*
 * Declares the callbacks a live preview implements: camera texture hand-off, orientation updates,
 * visibility, EGL core creation and release, open and close notices, and drawing.
 */
package com.obnevex.vizmato.video;

import com.obnevex.vizmato.opengl.EglCore;

public interface IPreviewChangesCallback {

    void setCameraTexture(int textureId);

    void orientationChanged(float mtx[], float angle);

    void onVisibilityChanged(boolean visible);

    boolean isDrawing();

    void createdEglCore(EglCore core);

    void releaseEgl();

    void onClosing();

    void onOpened();

    void drawLivePreview();
}
