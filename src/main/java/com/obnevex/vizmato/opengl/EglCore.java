/*
 * Sets up EGL once, in the constructor: the display, an RGBA8888 ES2 config chosen with the
 * recordable attribute when asked, and a context that shares with the given one. Every surface
 * call then uses that display, config and context: surfaces are made with the config, made current
 * with the context, swapped and stamped on the display. Setup failures become a GlException.
 * release must come last; after it, the fields hold the EGL NO values.
 */
package com.obnevex.vizmato.opengl;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL display and a GLES 2 context on it, optionally sharing with another context. With
 * FLAG_RECORDABLE the config can feed a MediaCodec input surface. Surfaces made here are used
 * through Renderer.
 */
public class EglCore {
    /** The surfaces will be handed to a video encoder. */
    public static final int FLAG_RECORDABLE = 0x01;

    /**
     * The attribute key of the EGL_ANDROID_recordable extension, which EGL14 has no constant for.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /**
     * These hold the NO values until setup and again after release. release checks the display
     * first, so a second release makes no EGL calls.
     */
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLConfig eglConfig;

    public EglCore(EGLContext sharedContext, int flags) throws GlException {
        // Null becomes EGL_NO_CONTEXT, so the new context shares objects with no other context.
        if (sharedContext == null) {
            sharedContext = EGL14.EGL_NO_CONTEXT;
        }
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new GlException("unable to get EGL14 display");
        }
        int[] version = new int[2];
        // The major and minor versions go into slots 0 and 1 of the same array. On failure, the
        // display goes back to EGL_NO_DISPLAY.
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            eglDisplay = EGL14.EGL_NO_DISPLAY;
            throw new GlException("unable to initialize EGL14");
        }
        // EGL reads key and value pairs up to the first EGL_NONE. The EGL_NONE, 0 pair therefore
        // ends the list unless the recordable flag overwrites it.
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE, 0,
                EGL14.EGL_NONE
        };
        if ((flags & FLAG_RECORDABLE) != 0) {
            // the slot before the end marker
            attributes[attributes.length - 3] = EGL_RECORDABLE_ANDROID;
            // The array has 13 entries. Indices 10 and 11 (the EGL_NONE, 0 pair) become the
            // recordable key and 1, and the EGL_NONE at index 12 still ends the list.
            attributes[attributes.length - 2] = 1;
        }
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Asks for at most one config. A call that succeeds but matches nothing leaves numConfigs
        // at 0, and that is also treated as failure.
        if (!EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, configs.length, numConfigs, 0) || numConfigs[0] == 0) {
            throw new GlException("unable to find an RGBA8888 ES2 EGL config");
        }
        eglConfig = configs[0];
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        eglContext = EGL14.eglCreateContext(eglDisplay, eglConfig, sharedContext, contextAttributes, 0);
        // A pending EGL error throws before the returned context is checked.
        checkEglError("eglCreateContext");
        if (eglContext == null || eglContext == EGL14.EGL_NO_CONTEXT) {
            throw new GlException("null context");
        }
    }

    /** Ends the context and the display connection; the object must not be used afterwards. */
    public void release() {
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            // Nothing is left current when the context is destroyed. After that, this thread's EGL
            // state is released and the display is terminated.
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(eglDisplay);
        }
        // Reset even when the display was already gone, so the getters report EGL_NO_DISPLAY and
        // EGL_NO_CONTEXT afterwards.
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglConfig = null;
    }

    public EGLDisplay getEglDisplay() {
        return eglDisplay;
    }

    public EGLContext getEglContext() {
        return eglContext;
    }

    /** A window surface for a Surface or SurfaceTexture. */
    public EGLSurface createWindowSurface(Object surface) throws GlException {
        // Only these two types reach EGL; anything else, null included, throws here.
        if (!(surface instanceof Surface) && !(surface instanceof SurfaceTexture)) {
            throw new GlException("invalid surface: " + surface);
        }
        int[] surfaceAttributes = {EGL14.EGL_NONE};
        // Uses the config chosen in the constructor, so the window gets the RGBA8888 format and,
        // if asked, the recordable one.
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, surface, surfaceAttributes, 0);
        checkEglError("eglCreateWindowSurface");
        if (eglSurface == null) {
            throw new GlException("surface was null");
        }
        return eglSurface;
    }

    public EGLSurface createOffscreenSurface(int width, int height) throws GlException {
        int[] surfaceAttributes = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
        EGLSurface eglSurface = EGL14.eglCreatePbufferSurface(eglDisplay, eglConfig, surfaceAttributes, 0);
        checkEglError("eglCreatePbufferSurface");
        if (eglSurface == null) {
            throw new GlException("surface was null");
        }
        return eglSurface;
    }

    public void releaseSurface(EGLSurface eglSurface) {
        EGL14.eglDestroySurface(eglDisplay, eglSurface);
    }

    public void makeCurrent(EGLSurface eglSurface) throws GlException {
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new GlException("eglMakeCurrent failed");
        }
    }

    public void makeNothingCurrent() throws GlException {
        if (!EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)) {
            throw new GlException("eglMakeCurrent failed");
        }
    }

    public boolean swapBuffers(EGLSurface eglSurface) {
        // Returns EGL's result instead of throwing, so the caller decides what to do about a
        // failed swap.
        return EGL14.eglSwapBuffers(eglDisplay, eglSurface);
    }

    /** Stamps the next frame of the surface, in nanoseconds, for the encoder. */
    public void setPresentationTime(EGLSurface eglSurface, long nsecs) {
        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, nsecs);
    }

    public int querySurface(EGLSurface eglSurface, int what) {
        int[] value = new int[1];
        // value[0] starts at 0 and stays 0 if EGL does not write it.
        EGL14.eglQuerySurface(eglDisplay, eglSurface, what, value, 0);
        return value[0];
    }

    private static void checkEglError(String msg) throws GlException {
        // Reads this thread's last EGL error. Anything other than EGL_SUCCESS becomes a
        // GlException with the code in hex.
        int error = EGL14.eglGetError();
        if (error != EGL14.EGL_SUCCESS) {
            throw new GlException(msg + ": EGL error: 0x" + Integer.toHexString(error));
        }
    }
}
