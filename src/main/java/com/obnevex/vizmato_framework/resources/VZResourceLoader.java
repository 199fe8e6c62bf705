/*
 * Resolves textures, bitmaps, scaling values and audio paths either from packaged Android
 * resources or from files on disk, and hands the decoding to GlUtil. Overloads that take only a
 * file name look the name up among the drawable resources. Those that take a path load path plus
 * file name. Those that take a VZResourceMapping choose between the two by
 * VZInitializerInternal.useLocalResource(). A GlException becomes -1 for texture ids and scales,
 * and null for bitmaps and texture-scale arrays. The static context from setContext is used by the
 * mapping-based and resource-id paths, so it must be set before them, and release drops it.
 */
package com.obnevex.vizmato_framework.resources;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlUtil;
import com.obnevex.vizmato_framework.utils.VZInitializerInternal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VZResourceLoader {
    private static final String TAG = "VZResourceLoader";
    private static final boolean VERBOSE = false;
    /**
     * Context used for raw resources and mapped resource ids; it is null until setContext and
     * again after release, and convert dereferences it directly, so it must be set before getAudio
     * runs with local resources.
     */
    private static Context sContext;

    /**
     * Deletes each direct entry of the text directory; a missing or unlistable directory is left
     * alone, and since File.delete does not remove non-empty directories, subdirectories with
     * content remain.
     */
    public static void clearTextData() {
        File mChaptersDirectory = new File(getTextDirectory());
        if (mChaptersDirectory.exists() && mChaptersDirectory.listFiles() != null) {
            File[] chapters = mChaptersDirectory.listFiles();
            for (File f : chapters) {
                f.delete();
            }
        }
    }

    /**
     * Copies a raw resource byte for byte into file in 2048-byte chunks, replacing any previous
     * content; read returning -1 marks the end of the resource.
     */
    private static void convert(File file, int rawResource) throws IOException {
        InputStream inputStream = sContext.getResources().openRawResource(rawResource);

        OutputStream out = new FileOutputStream(file);

        byte[] buf = new byte[2048];
        int len;
        while ((len = inputStream.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        out.close();
    }

    /**
     * With local resources the mapped raw resource is first copied to the data directory plus the
     * mapping's file name, and that copy's path is returned; otherwise the path comes from
     * VZInitializerInternal.getResourcePath for the given folder.
     */
    public static String getAudio(String audioFolder, VZResourceMapping mapping) {
        String path = "";
        if (VZInitializerInternal.useLocalResource()) {
            File internalFile = new File(VZInitializerInternal.getDataDirectory() + File.separator + mapping.getFileName());
            try {
                convert(internalFile, VZInitializerInternal.getResourceId(mapping));
            } catch (IOException e) {
                // the path is returned even if copying the resource failed
            }
            path = VZInitializerInternal.getDataDirectory() + File.separator + mapping.getFileName();
        } else {
            path = VZInitializerInternal.getResourcePath(audioFolder, mapping);
        }
        return path;
    }

    /**
     * Like the other directory getters, the result ends with a slash so a file name can be
     * appended directly.
     */
    public static String getAudioClipsDirectory() {
        return VZInitializerInternal.getDataDirectory() + File.separator + "AudioClips/";
    }

    /**
     * Loads by drawable resource name, so fileName must carry an extension, for example
     * "frame.png".
     */
    public static Bitmap getBitmap(String fileName) {
        return getBitmap(null, fileName, true);
    }

    /**
     * The local branch loads the mapped resource id with sContext; the other reads frameFolder
     * plus the mapping's file name, so frameFolder must end with a separator. Returns -1 on
     * GlException.
     */
    public static int getFlippedTexture(String frameFolder, VZResourceMapping mapping) {
        try {
            // the data directory is listed, its entries are not used
            File[] files = new File(VZInitializerInternal.getDataDirectory()).listFiles();
            for (File f : files) {
            }

            if (VZInitializerInternal.useLocalResource()) {
                return GlUtil.loadFlippedTexture(VZInitializerInternal.getResourceId(mapping), sContext);
            } else {
                return GlUtil.loadFlippedTexture(frameFolder + mapping.getFileName());
            }

        } catch (GlException ex) {
            return -1;
        }
    }

    /**
     * Maps a file name to an R.drawable field by reflection: "logo.png" is cut at its last dot to
     * "logo", and that static field's int value is returned. The name must contain a dot,
     * otherwise lastIndexOf gives -1 and substring throws; a name with no matching field gives 0.
     */
    static int getResourceIDFromName(String fileNameWithoutExtension) {
        int resourceID = 0;
        //remove extension
        int extPos = fileNameWithoutExtension.lastIndexOf('.');
        String name = fileNameWithoutExtension.substring(0, extPos);
        try {
            java.lang.reflect.Field field = R.drawable.class.getField(name);
            resourceID = field.getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException nsfe) { /*NOP*/ }
        return resourceID;
    }

    /**
     * Resource-name variant: fileName is resolved through getResourceIDFromName and rotated by
     * degree into a texture of the given size.
     */
    public static int getRotatedTexture(String fileName, float degree, int textureWidth, int textureHeight, RectF scaleRect) {
        return getRotatedTexture(null, fileName, true, degree, textureWidth, textureHeight, scaleRect);
    }

    public static float getScalingValue(String assetName) {
        return getScalingValue(null, assetName, true);
    }

    public static String getTextDirectory() {
        return VZInitializerInternal.getDataDirectory() + File.separator + "Text/";
    }

    public static int getTexture(String fileName) {
        return getTexture(null, fileName, true);
    }

    /**
     * Returns whatever array GlUtil.loadTextureAndScaling produces for the mapped resource or
     * file, or null on GlException.
     */
    public static int[] getTextureAndScaling(String frameFolder, VZResourceMapping mapping) {
        try {
            // the data directory is listed, its entries are not used
            File[] files = new File(VZInitializerInternal.getDataDirectory()).listFiles();
            for (File f : files) {
            }

            if (VZInitializerInternal.useLocalResource()) {
                return GlUtil.loadTextureAndScaling(VZInitializerInternal.getResourceId(mapping), sContext);
            } else
                return GlUtil.loadTextureAndScaling(frameFolder + mapping.getFileName());

        } catch (GlException ex) {
            return null;
        }
    }

    public static String getThemesDirectory() {
        return VZInitializerInternal.getDataDirectory() + File.separator + "Themes/";
    }

    public static String getViztunesDirectory() {
        return VZInitializerInternal.getDataDirectory() + File.separator + "Viztunes/";
    }

    /**
     * Nested under the Viztunes directory.
     */
    public static String getViztunesDownloadDirectory() {
        return VZInitializerInternal.getDataDirectory() + File.separator + "Viztunes/Download/";
    }

    /**
     * After this, calls that rely on sContext see null until setContext runs again.
     */
    public static void release() {
        sContext = null;
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    /**
     * Path variant: loads path concatenated with fileName, so path needs a trailing separator.
     */
    public static Bitmap getBitmap(String path, String fileName) {
        return getBitmap(path, fileName, false);
    }

    public static int getRotatedTexture(String path, String fileName, float degree, int textureWidth, int textureHeight, RectF scaleRect) {
        return getRotatedTexture(path, fileName, false, degree, textureWidth, textureHeight, scaleRect);
    }

    public static float getScalingValue(String path, String assetName) {
        return getScalingValue(path, assetName, false);
    }

    public static int getTexture(String path, String fileName) {
        return getTexture(path, fileName, false);
    }

    /**
     * Shared worker for the bitmap overloads: hasResource picks a drawable resource looked up by
     * name with the application context, otherwise a file read from path plus fileName;
     * GlException becomes null.
     */
    private static Bitmap getBitmap(String path, String fileName, boolean hasResource) {
        try {
            // the data directory is listed, its entries are not used
            File[] files = new File(VZInitializerInternal.getDataDirectory()).listFiles();
            for (File f : files) {
            }
            if (hasResource) {
                int resourceId = getResourceIDFromName(fileName);
                return GlUtil.loadBitmap(resourceId, DZDazzleApplication.getAppContext());
            } else
                return GlUtil.loadBitmap(path + fileName);

        } catch (GlException ex) {
            return null;
        }
    }

    /**
     * Worker for the sized rotation overloads; resource lookups use the application context rather
     * than sContext, so they do not depend on setContext.
     */
    private static int getRotatedTexture(String path, String fileName, boolean hasResource, float degree, int textureWidth, int textureHeight, RectF scaleRect) {
        try {
            // the data directory is listed, its entries are not used
            File[] files = new File(VZInitializerInternal.getDataDirectory()).listFiles();
            for (File f : files) {
            }

            if (hasResource) {
                int resourceId = getResourceIDFromName(fileName);
                return GlUtil.getRotatedTexture(resourceId, DZDazzleApplication.getAppContext(), degree, textureWidth, textureHeight, scaleRect);
            } else
                return GlUtil.getRotatedTexture(path + fileName, degree, textureWidth, textureHeight, scaleRect);

        } catch (GlException ex) {
            return -1;
        }
    }

    /**
     * Returns -1 on GlException, which callers must tell apart from a real scale value.
     */
    private static float getScalingValue(String path, String assetName, boolean hasResource) {
        try {
            // the data directory is listed, its entries are not used
            File[] files = new File(VZInitializerInternal.getDataDirectory()).listFiles();
            for (File f : files) {
            }

            if (hasResource)
                return GlUtil.getScalingValue(getResourceIDFromName(assetName), DZDazzleApplication.getAppContext());
            else
                return GlUtil.getScalingValue(path + assetName);
        } catch (GlException ex) {
            return -1;
        }
    }

    /**
     * Public worker behind the two getTexture overloads; with hasResource true the path argument
     * is ignored.
     */
    public static int getTexture(String path, String fileName, boolean hasResource) {
        try {
            // the data directory is listed, its entries are not used
            File[] files = new File(VZInitializerInternal.getDataDirectory()).listFiles();
            for (File f : files) {
            }

            if (hasResource) {
                int resourceId = getResourceIDFromName(fileName);
                return GlUtil.loadTexture(resourceId, DZDazzleApplication.getAppContext());
            } else
                return GlUtil.loadTexture(path + fileName);
        } catch (GlException ex) {
            return -1;
        }
    }

    /**
     * Loads only when local resources are in use; otherwise, or on GlException, the result is -1.
     */
    public static int getFlippedTexture(int resourceId) {
        try {
            if (VZInitializerInternal.useLocalResource()) {
                return GlUtil.loadFlippedTexture(resourceId, sContext);
            }
        } catch (GlException e) {
            /*IGNORE*/
        }
        return -1;
    }

    /**
     * Loads the file at filePath plus fileName with a fixed 90-degree rotation and no target size,
     * unlike the seven-argument overload.
     */
    public static int getRotatedTexture(String filePath, String fileName) {
        try {
            return GlUtil.loadTexture(filePath + fileName, 90.0F);
        } catch (GlException ex) {
            return -1;
        }
    }

    /**
     * Same local-or-folder choice as getTexture with a mapping, returning the scale or -1.
     */
    public static float getScalingValue(String frameFolder, VZResourceMapping mapping) {
        try {
            // the data directory is listed, its entries are not used
            File[] files = new File(VZInitializerInternal.getDataDirectory()).listFiles();
            for (File f : files) {
            }

            if (VZInitializerInternal.useLocalResource()) {
                return GlUtil.getScalingValue(VZInitializerInternal.getResourceId(mapping), sContext);
            } else
                return GlUtil.getScalingValue(frameFolder + mapping.getFileName());
        } catch (GlException ex) {
            return -1;
        }
    }

    public static int getTexture(String frameFolder, VZResourceMapping mapping) {
        try {
            // the data directory is listed, its entries are not used
            File[] files = new File(VZInitializerInternal.getDataDirectory()).listFiles();
            for (File f : files) {
            }

            if (VZInitializerInternal.useLocalResource()) {
                return GlUtil.loadTexture(VZInitializerInternal.getResourceId(mapping), sContext);
            } else
                return GlUtil.loadTexture(frameFolder + mapping.getFileName());
        } catch (GlException ex) {
            return -1;
        }
    }

    /**
     * Fixed 90-degree variant of the resource-name-or-path choice; -1 on GlException.
     */
    public static int getRotatedTexture(String path, String fileName, boolean hasResource) {
        try {
            // the data directory is listed, its entries are not used
            File[] files = new File(VZInitializerInternal.getDataDirectory()).listFiles();
            for (File f : files) {
            }
            if (hasResource) {
                int resourceId = getResourceIDFromName(fileName);
                return GlUtil.loadTexture(resourceId, DZDazzleApplication.getAppContext(), 90.0F);
            } else
                return GlUtil.loadTexture(path + fileName, 90.0F);
        } catch (GlException ex) {
            return -1;
        }
    }
}
