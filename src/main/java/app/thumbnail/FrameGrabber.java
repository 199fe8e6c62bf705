/*
 * Turns frames that a producer writes into a Surface into small thumbnail bitmaps through an
 * off-screen OpenGL ES 2.0 pbuffer. The constructor sets up the EGL display, context and pbuffer,
 * makes them current, then creates the renderer texture, a SurfaceTexture on it and the Surface
 * that producers draw into. For each frame, onFrameAvailable raises a flag under lock, awaitFrame
 * waits for it and latches the image, updateTexture draws it, and captureFrame reads the pbuffer
 * back, scales it, mirrors it and saves it. GL calls must stay on the thread where makeCurrent
 * ran.
 */
package app.thumbnail;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.opengl.SurfaceTextureRenderer;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Renders frames arriving on a SurfaceTexture into an off-screen EGL surface
 * and reads them back as thumbnail bitmaps.
 */
public class FrameGrabber implements SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = FrameGrabber.class.getSimpleName();


    /**
     * Monitor for frameAvailable, since onFrameAvailable can run on a different thread from the
     * one blocked in awaitFrame.
     */
    private final Object lock = new Object();

    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private SurfaceTextureRenderer renderer;
    /**
     * The handles start at the EGL_NO_* sentinels so release can tell whether a display was ever
     * obtained.
     */
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    private int height, width;

    /**
     * Tracks a single unconsumed frame; onFrameAvailable sets it and awaitFrame clears it.
     */
    private boolean frameAvailable;

    /**
     * Reused for every capture and sized at 4 bytes per pixel, matching both the RGBA read-back
     * and the ARGB_8888 bitmap.
     */
    private ByteBuffer pixelBuffer;
    private Bitmap bitmap;

    public FrameGrabber(int width, int height, float rotationDegrees) throws IOException {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException();
        }
        this.width = width;
        this.height = height;

        // The renderer's GL setup in initSurfaces needs the context to be current, so makeCurrent
        // must come first.
        initEgl();
        makeCurrent();
        initSurfaces(rotationDegrees);
    }

    /**
     * EGL reports failures through a per-thread error code rather than exceptions; any code other
     * than EGL_SUCCESS becomes an IOException with the code in hex.
     */
    private void checkError(String message) throws IOException {
        int err = EGL14.eglGetError();
        if (err != EGL14.EGL_SUCCESS) {
            throw new IOException(message + ": EGL error: 0x" + Integer.toHexString(err));
        }
    }

    private void initEgl() throws IOException {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY) {
            throw new IOException("unable to get EGL14 display");
        }

        int[] version = new int[2];
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            display = null;
            throw new IOException("unable to initialize EGL14");
        }
        // Configure EGL for pbuffer (off-screen) and OpenGL ES 2.0, no depth, no stencil.
        int[] configAttribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
        };

        // Choose an EGL configuration.
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Only the first matching config is requested, and it serves both the context and the
        // pbuffer.
        if (!EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, configs.length,
                numConfigs, 0)) {
            throw new IOException("unable to find RGB888+recordable ES2 EGL config");
        }

        int[] attribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, attribs, 0);
        checkError("eglCreateContext");
        if (context == null) {
            throw new IOException("null context");
        }

        int[] surfaceAttribs = {
                EGL14.EGL_WIDTH, width,
                EGL14.EGL_HEIGHT, height,
                EGL14.EGL_NONE
        };
        eglSurface = EGL14.eglCreatePbufferSurface(display, configs[0], surfaceAttribs, 0);
        checkError("eglCreatePbufferSurface");
        if (eglSurface == null) {
            throw new IOException("surface was null");
        }

    }

    /**
     * Scales the bitmap so its longer side equals the timeline dimension, and mirrors it
     * horizontally. For example, a 640x360 capture with a 120-pixel dimension gets ratio 120/640 =
     * 0.1875 and comes out about 120x68. The RGB_565 copy halves memory per pixel; the
     * intermediate is recycled, but the input is left alone for reuse.
     */
    private Bitmap prepareBitmap(Bitmap bitmap) {

        float size = DZDazzleApplication.getAppContext().getResources().getDimension(R.dimen.player_timeline_size);
        float ratio = size / ((bitmap.getHeight() > bitmap.getWidth()) ? bitmap.getHeight() : bitmap.getWidth());
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        // flip with respect to X
        matrix.preScale(-1, 1);
        Bitmap outbmp = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        Bitmap copy = outbmp.copy(Bitmap.Config.RGB_565, false);
        outbmp.recycle();
        return copy;
    }

    private void initSurfaces(float rotationDegrees) {
        renderer = new SurfaceTextureRenderer(rotationDegrees);
        renderer.setupGl();

        surfaceTexture = new SurfaceTexture(renderer.getTextureId());
        surfaceTexture.setOnFrameAvailableListener(this);

        surface = new Surface(surfaceTexture);

        // For example, 320x180 needs 320 * 180 * 4 = 230,400 bytes.
        pixelBuffer = ByteBuffer.allocateDirect(width * height * 4);
        pixelBuffer.order(ByteOrder.LITTLE_ENDIAN);

        bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
    }


    /**
     * Failures to open or close the file are swallowed, so a missing PNG is the only sign that
     * saving failed.
     */
    private void saveBitmap(Bitmap b, String strFileName) {
        if (b != null) {
            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(strFileName));
                b.compress(Bitmap.CompressFormat.PNG, 100, bos);
            } catch (FileNotFoundException e) {
            } finally {
                try {
                    bos.flush();
                    bos.close();
                } catch (IOException | NullPointerException e) {
                }
            }
        }
    }

    /**
     * Blocks until the next frame from the Surface is available.
     *
     * @return true if a new frame is available, false if a timeout has been reached
     */
    public boolean awaitFrame() {
        synchronized (lock) {
            while (!frameAvailable) {
                try {
                    // wait up to 2.5 seconds for the next frame
                    lock.wait(2500);
                } catch (InterruptedException ie) {
                    return false;
                }
                // Any wait that ends without a frame, whether by the 2.5 s timeout or a spurious
                // wakeup, returns false instead of waiting again.
                if (!frameAvailable) {
                    // Couldn't get a frame.
                    return false;
                }
            }
            // The flag is cleared under lock so the next frame is counted; the texture is latched
            // outside the lock, on the GL thread.
            frameAvailable = false;
        }
        surfaceTexture.updateTexImage();
        return true;
    }

    /**
     * Latches the newest image and draws it into the pbuffer; captureFrame reads back whatever was
     * drawn last.
     */
    public void updateTexture() {
        surfaceTexture.updateTexImage();
        renderer.drawFrame(surfaceTexture);
    }

    public Surface getSurface() {
        return surface;
    }

    /**
     * Makes our EGL context and surface current.
     */
    public void makeCurrent() {
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context);
    }

    /**
     * EGL objects are destroyed only if a display was obtained; afterwards the handles are reset
     * and the grabber cannot be used.
     */
    public void release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglDestroySurface(display, eglSurface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }

        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;

        surface.release();

        renderer = null;
        surface = null;
        surfaceTexture = null;
    }

    public Bitmap captureFrame(String path) throws IOException {
        // Rewinding before the read and again before the copy makes both start at byte 0. Returns
        // the scaled, mirrored copy that is also written to path, or null if copying or scaling
        // throws.
        pixelBuffer.rewind();
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                pixelBuffer);
        try {
            pixelBuffer.rewind();
            bitmap.copyPixelsFromBuffer(pixelBuffer);
            Bitmap bmp = prepareBitmap(bitmap);
            saveBitmap(bmp, path);

            return bmp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (lock) {
            // A flag that is still set means awaitFrame never consumed the previous frame, and
            // this one replaces it.
            if (frameAvailable) {
                Log.e(TAG, "mFrameAvailable already set, frame could be dropped");
            }
            frameAvailable = true;
            lock.notifyAll();
        }
    }

}
