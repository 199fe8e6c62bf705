/*
 * Wraps an EGL window surface created on a given EglCore, over either an Android Surface or a
 * SurfaceTexture. Only the Surface form can move to another EglCore via setEglCore(), which
 * rebuilds the EGL surface from the stored Surface. release() frees the EGL surface, and frees the
 * Surface itself only when the constructor was told this object owns it.
 */
package com.obnevex.vizmato.opengl;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public class WindowSurface extends Renderer
{
    private Surface surface;
    private boolean releaseSurface;


    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) throws GlException {
        super(eglCore);
        createWindowSurface(surface);
        this.surface = surface;
        this.releaseSurface = releaseSurface;
    }

    public void setEglCore(EglCore eglCore) throws GlException
    {
        if(surface == null)
        {
            throw new GlException("not yet implemented for SurfaceTexture");
        }
        this.eglCore = eglCore;
        createWindowSurface(surface);
    }
    public void release() {
        releaseEglSurface();
        if (surface != null) {
            if (releaseSurface) {
                surface.release();
            }
            surface = null;
        }
    }

    /**
     * Leaves surface null, so setEglCore() throws and release() frees only the EGL surface.
     */
    WindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) throws GlException {
        super(eglCore);
        createWindowSurface(surfaceTexture);
    }
}
