/*
 * Gives a frame producer a Surface to draw into and turns each frame it posts into a texture on an
 * EGL display and context that the caller owns. The constructor binds a pbuffer of the given size
 * to that display and context and makes it current. It then builds a TextureRenderer whose texture
 * backs a SurfaceTexture and the Surface wrapped around it. onFrameAvailable raises a flag under
 * the lock, and awaitNewFrame waits for that flag and latches the image, after which drawFrame and
 * renderTexture use it. makeCurrent must come before those calls on the rendering thread.
 */
package video.gl;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.Surface;

import com.obnevex.vizmato.opengl.GlUtils;

import java.io.IOException;

/*package*/ class EglFrameSurface implements SurfaceTexture.OnFrameAvailableListener {

    private static final String tag = EglFrameSurface.class.getSimpleName();

    /**
     * Size of the pbuffer and of the region renderTexture copies; fixed at construction and always
     * positive.
     */
    private final int width;
    private final int height;
    /**
     * Guards frameAvailable, which onFrameAvailable sets on the SurfaceTexture callback thread and
     * awaitNewFrame clears on the rendering thread.
     */
    private final Object lock = new Object();
    private TextureRenderer renderer;
    private boolean frameAvailable;

    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    private SurfaceTexture surfaceTexture;
    private Surface surface;

    /*package*/ EglFrameSurface(int width, int height, float aspectRatio, final EGLDisplay display, final EGLContext context) throws IOException {

        if(width <= 0 || height<=0)
            throw new IllegalArgumentException();

        this.width = width;
        this.height = height;

        setupEgl(display, context);
        // Made current before initRenderer so the GL calls that create the renderer's texture go
        // to this context and pbuffer.
        makeCurrent();
        initRenderer(aspectRatio);
    }

    private void checkEglError(String msg) throws IOException {
        int error;
        // eglGetError reports and resets the last error on the calling thread, so this must run
        // straight after the EGL call it checks.
        if ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
            throw new IOException(msg + ": EGL error: 0x" + Integer.toHexString(error));
        }
    }

    private void setupEgl(final EGLDisplay eglDisplay, final EGLContext eglContext) throws IOException {

        display = eglDisplay;

        if (display == EGL14.EGL_NO_DISPLAY) {
            throw new IOException("unable to get EGL14 display");
        }

        // Asks for 8-bit RGBA, ES2 rendering and pbuffer support; configs holds one entry, so only
        // the first match is used.
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
        };

        int[] numConfigs = new int[1];
        EGLConfig[] configs = new EGLConfig[1];

        if(!EGL14.eglChooseConfig(display, attribList, 0, configs, 0, configs.length, numConfigs, 0)) {
            throw new IOException("unable to find RGB888+recordable ES2 EGL config");
        }

        context = eglContext;
        if(context == null) {
            throw new IOException("null context");
        }

        // Create a pbuffer surface.
        int[] surfaceAttribs = {
                EGL14.EGL_WIDTH, width,
                EGL14.EGL_HEIGHT, height,
                EGL14.EGL_NONE
        };

        eglSurface = EGL14.eglCreatePbufferSurface(display, configs[0], surfaceAttribs, 0);
        checkEglError("eglCreatePbufferSurface");
        if (eglSurface == null) {
            throw new IOException("surface was null");
        }
    }

    private void initRenderer(float aspectRatio) {
        renderer = new TextureRenderer(aspectRatio);
        renderer.init();

        // The SurfaceTexture samples into the renderer's texture id, and the Surface built on it
        // is what getSurface hands out as the producer's target.
        surfaceTexture = new SurfaceTexture(renderer.getTextureId());
        surfaceTexture.setOnFrameAvailableListener(this);

        surface = new Surface(surfaceTexture);
    }

    /*package*/ boolean awaitNewFrame() {

        synchronized (lock) {
            while (!frameAvailable) {
                try {
                    // Only one wait of up to 2.5 s: a timeout, a spurious wakeup or an interrupt
                    // all return false and leave the texture holding the older image.
                    lock.wait(2500);
                    if (!frameAvailable) {
                        return false;
                    }
                } catch (InterruptedException ie) {
                    return false;
                }
            }
            frameAvailable = false;
        }

        // Runs outside the lock; it latches the newest posted image and needs this context current
        // on the calling thread.
        surfaceTexture.updateTexImage();
        return true;
    }

    /*package*/ void drawFrame() {
        renderer.drawFrame(surfaceTexture);
    }

    public Surface getSurface() {
        return surface;
    }

    public void makeCurrent() {
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context);
    }

    /*package*/ void release() {
        // The display and context are the caller's and stay; only what this surface made goes.
        surface.release();
        surfaceTexture.release();
        GlUtils.deleteTexture(renderer.getTextureId());
        EGL14.eglDestroySurface(display, eglSurface);
    }

    /*package*/ int renderTexture(int textureId) {

        // Uses this surface's fixed width and height whatever size processFrame was given, and
        // returns the same id it received.
        GlUtils.copyToTexture(textureId, 0, 0, width, height);
        return textureId;
    }

    /*package*/ void processFrame(int width, int height, int rotation) {
        renderer.configure(width, height, rotation);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {

        synchronized (lock) {
            // A set flag means awaitNewFrame never consumed the previous frame, and since
            // updateTexImage latches only the newest image, the older one is skipped.
            if (frameAvailable) {
                Log.e(tag, "mFrameAvailable already set, frame could be dropped");
            }
            frameAvailable = true;
            lock.notifyAll();
        }
    }
}
