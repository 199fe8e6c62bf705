/*
 * Loads bitmaps, GL texture ids, texture regions and aspect ratios by picking one of two routes
 * and passing the work to GlTextureHelper. It also builds folder paths under
 * AppSettings.getFilesDir(). Resource routes turn a file name into a drawable id through
 * resolveResourceId. File routes join a directory prefix and a file name with nothing added
 * between them, so prefixes such as getThemesPath() end in "/". The resource branches of
 * loadTextureId, loadMappedResourceId and loadMappedIntArray use the appContext field, so
 * setAppContext must run before them; the other loaders use DZDazzleApplication.getAppContext().
 */
package com.obnevex.vizmato_framework.resources;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;

import app.effects.AppSettings;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Static helpers that load bitmaps, textures and aspect ratios from one of two sources: bundled
 * resources, found by name through fields of R.drawable, or files under a path the caller gives.
 * Failures come back as null or -1, not as exceptions.
 */
public class ResourceLoader {

    /**
     * Shared by all callers. It is null until setAppContext and again after clearAppContext, and
     * is passed unchanged to GlTextureHelper in the AppSettings.isEnabled() branches.
     */
    private static Context appContext;

    @NonNull
    public static String getAudioClipsPath() {
        // If getFilesDir() returns "/data/files", this gives "/data/files/AudioClips/" on Android,
        // where File.separator is "/". The trailing slash lets callers append a file name
        // directly.
        return AppSettings.getFilesDir() + File.separator + "AudioClips" + "/";
    }

    @Nullable
    public static Bitmap loadBitmap(@NonNull String file) {
        // Resource route: "frame.png" is looked up as R.drawable.frame, so the name must contain a
        // dot.
        return loadBitmap( null, file, true );
    }

    @Nullable
    public static Bitmap loadBitmap( String path, @NonNull String file ) {
        // File route: loadBitmap("/data/files/Themes/", "bg.png") decodes
        // "/data/files/Themes/bg.png". A null path becomes the text "null" in front of the name.
        return loadBitmap( path, file, false );
    }

    @Nullable
    private static Bitmap loadBitmap( String path, @NonNull String file, boolean storeResource ) {
        try {
            File vizmatoDir = new File( AppSettings.getFilesDir() );
            File[] files = vizmatoDir.listFiles();
            // The directory entries are not used.
            for( File entry : files ) {
            }

            Bitmap bitmap;
            // storeResource picks the route. A GlException from either decoder becomes a null
            // result; other exceptions propagate.
            if( storeResource ) {
                int resourceId = resolveResourceId( file );
                bitmap = GlTextureHelper.decodeResourceBitmap(resourceId, DZDazzleApplication.getAppContext());
            } else {
                bitmap = GlTextureHelper.decodeFileBitmap( path + file );
            }
            return bitmap;
        } catch( GlException e ) {
            return null;
        }
    }


    /**
     * Returns -1 without touching GL when AppSettings.isEnabled() is false. Otherwise it returns
     * the id from loadFlippedTexture, or -1 if that throws GlException. The argument is already a
     * resource id, not a file name.
     */
    public static int loadTextureId( int textureResId ) {
        try {
            if(AppSettings.isEnabled())
                return GlTextureHelper.loadFlippedTexture( textureResId, appContext);
            else
                return -1;
        } catch( GlException e ) {
            return -1;
        }
    }

    /**
     * Turns "name.ext" into the static int field R.drawable.name, so "frame.png" reads
     * R.drawable.frame. Returns 0 when there is no such public field. A name with no dot makes
     * substring throw StringIndexOutOfBoundsException, and that is not caught here.
     */
    static int resolveResourceId( @NonNull String file ) {
        int idOfTexture = 0;
        try {
            Field f = R.drawable.class.getField( file.substring( 0, file.lastIndexOf( '.' ) ) );
            idOfTexture = f.getInt( null );
        } catch( NoSuchFieldException | IllegalAccessException ignored ) {
        }
        return idOfTexture;
    }

    public static int loadTextureRegion( @NonNull String file, float texCenterX, int width, int height, @NonNull RectF overlay ) {
        // Takes the resource route. The helper gets texCenterX, width, height and overlay
        // unchanged and returns its texture id, or -1 on GlException.
        return loadTextureRegion( null, file, true, texCenterX, width, height, overlay);
    }

    private static int loadTextureRegion( String path, @NonNull String file, boolean storeResource, float texCenterX, int width, int height, @NonNull RectF rectF ) {
        try {
            File vizmatoDir = new File( AppSettings.getFilesDir() );
            File[] files = vizmatoDir.listFiles();
            // The directory entries are not used.
            for( File entry : files ) {
            }

            int texture;

            if( storeResource ) {
                int resourceId = resolveResourceId( file );
                texture = GlTextureHelper.loadRotatedTexture(resourceId, DZDazzleApplication.getAppContext(), texCenterX, width, height, rectF);
            } else {
                texture = GlTextureHelper.loadRotatedTextureFile( path + file, texCenterX, width, height, rectF );
            }
            return texture;
        } catch( GlException e ) {
            return -1;
        }
    }

    public static float loadFloat( @NonNull String file ) {
        return loadFloat( null, file, true );
    }

    /**
     * Reads the ratio from the file at path + file, so path needs its trailing separator.
     */
    public static float loadFloatFromPath( String path, @NonNull String file ) {
        return loadFloat( path, file, false );
    }

    private static float loadFloat( String path, @NonNull String file, boolean storeResource ) {
        try {
            File vizmatoDir = new File( AppSettings.getFilesDir() );
            File[] files = vizmatoDir.listFiles();
            // The directory entries are not used.
            for( File entry : files ) {
            }

            // Whichever branch runs overwrites this start value. The catch returns the same -1, so
            // callers see -1 for any GlException.
            float aspectRatio = -1;
            if( storeResource ) {
                int resourceId = resolveResourceId( file );
                aspectRatio = GlTextureHelper.getResourceAspectRatio(resourceId, DZDazzleApplication.getAppContext());
            } else {
                aspectRatio = GlTextureHelper.getFileAspectRatio( path + file );
            }
            return aspectRatio;
        } catch( GlException e ) {
            return -1;
        }
    }

    @NonNull
    public static String getTextPath() {
        return AppSettings.getFilesDir() + File.separator + "Text" + "/";
    }

    /**
     * AppSettings.isEnabled() picks the route. When true, it loads the resource that AppSettings
     * maps from resourceMapping, using appContext. When false, it loads the file texureFileName +
     * resourceMapping.getFileName(), e.g. "/data/files/Themes/" + "glow.png", so the first
     * argument is a directory prefix. Returns -1 on GlException.
     */
    public static int loadMappedResourceId( String texureFileName, @NonNull VZResourceMapping resourceMapping ) {
        try {
            File vizmatoDir = new File(AppSettings.getFilesDir());
            File[] files = vizmatoDir.listFiles();
            // The directory entries are not used.
            for( File entry : files ) {
            }
            int textureId;
            if(AppSettings.isEnabled())
                textureId = GlTextureHelper.loadTextureFromResource(AppSettings.getResourceId(resourceMapping), appContext);
            else
                textureId = GlTextureHelper.loadTextureFromFile(texureFileName + resourceMapping.getFileName());
            return textureId;
        } catch( GlException e ) {
            return -1;
        }
    }

    public static int loadIdFromPath( @NonNull String path, @NonNull String file ) {
        return loadIdInternal( path, file, false );
    }

    /**
     * With storeResource true, path is ignored and file is resolved to a drawable id. With false,
     * the texture comes from path + file. Returns -1 on GlException.
     */
    public static int loadIdInternal( @NonNull String path, @NonNull String file, boolean storeResource ) {
        try {
            File vizmatoDir = new File(AppSettings.getFilesDir());
            File[] files = vizmatoDir.listFiles();
            // The directory entries are not used.
            for( File entry : files ) {
            }
            int resourceId;
            int textureId;
            if( storeResource ) {
                resourceId = resolveResourceId( file );
                textureId = GlTextureHelper.loadTextureFromResource(resourceId, DZDazzleApplication.getAppContext());
            } else {
                textureId = GlTextureHelper.loadTextureFromFile( path + file );
            }
            return textureId;
        } catch( GlException e ) {
            return -1;
        }
    }

    /**
     * Same route choice and prefix rule as loadMappedResourceId, with fontName as the prefix. It
     * returns the int array from the aspect-aware loaders instead, or null on GlException.
     */
    public static int[] loadMappedIntArray( String fontName, @NonNull VZResourceMapping textResourceMapping ) {
        try {
            File vizmatoDir = new File(AppSettings.getFilesDir());
            File[] files = vizmatoDir.listFiles();
            // The directory entries are not used.
            for( File entry : files ) {
            }
            if(AppSettings.isEnabled())
            return GlTextureHelper.loadTextureWithAspect(AppSettings.getResourceId(textResourceMapping), appContext);
            else
            return GlTextureHelper.loadTextureWithAspectFromFile(fontName + textResourceMapping.getFileName());
        } catch( GlException e ) {
            return null;
        }
    }

    @NonNull
    public static String getThemesPath() {
        return AppSettings.getFilesDir() + File.separator + "Themes" + "/";
    }

    @NonNull
    public static String getViztunesPath() {
        return AppSettings.getFilesDir() + File.separator + "Viztunes" + "/";
    }

    @NonNull
    public static String getViztunesDownloadPath() {
        // Nested under the Viztunes folder: "/data/files" gives "/data/files/Viztunes/Download/".
        return AppSettings.getFilesDir() + File.separator + "Viztunes/Download" + "/";
    }

    /**
     * After this call, the appContext-based branches pass null until setAppContext runs again.
     */
    public static void clearAppContext(){
        appContext = null;
    }

    public static void setAppContext(Context mAppcontext){
        appContext = mAppcontext;
    }
}
