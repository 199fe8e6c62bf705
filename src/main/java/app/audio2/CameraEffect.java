/*
 * Contract for a camera effect: bind it to an EGL core, feed it the camera texture and transform,
 * then start, stop, pause or resume it.
 */
package app.audio2;

import com.obnevex.vizmato.opengl.EglCore;

public interface CameraEffect {
    void attachRenderer(EglCore core);
    void setTransform(float[] transform, float s);
    void setCameraTexture(int id);
    void setPreview(boolean value);
    void stop();
    void start();
    boolean isReady();

    void pauseEffect();

    void resumeEffect();
}
