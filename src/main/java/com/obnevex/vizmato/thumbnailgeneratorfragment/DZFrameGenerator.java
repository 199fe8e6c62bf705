/*
 * Supplies timeline thumbnails keyed by a string built from a time, and keeps them in an LRU cache
 * capped at one eighth of the maximum heap, counted in KB. getFrameForVideo returns the default
 * thumbnail if one was made, otherwise the cached bitmap, otherwise it queues the key as pending,
 * signals the retriever and returns null. Frames come back through onFrameReceived, which caches
 * them and passes a frame on to the outer callback only while its key is still pending.
 * startFrameGeneration must run before requests can reach a retriever, and with a type other than
 * 1 setVideoEditor must come first because key building reads the editor.
 */
package com.obnevex.vizmato.thumbnailgeneratorfragment;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.util.LruCache;

import com.obnevex.multimedia.imageprocessing.BitmapProcess;
import com.obnevex.multimedia.model.GDMovie;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.model.DZMovieWrapperObject;
import com.obnevex.vizmato.model.GDVideoEditor;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.videocreation.DZExtractMpegFramesWrapper;

import java.io.File;
import java.util.ArrayList;

public class DZFrameGenerator implements DZExtractMpegFramesWrapper.FrameManagerCallback{

    private final String TAG=DZFrameGenerator.class.getSimpleName();
    private static final boolean VERBOSE = false;

    /**
     * Outer listener that receives delivered frames, errors and visibility queries; it can be
     * replaced through setFrameManagerCallback.
     */
    private DZExtractMpegFramesWrapper.FrameManagerCallback FRAME_MANAGER_CALLBACK;
    private FrameRetriever mRetriever;
    private Bitmap mDefaultThumbnail;
    private GDVideoEditor mEditor;
    private int mType;
    /**
     * Keys that are already settled, either delivered or returned with a null frame;
     * getFrameForVideo never re-requests these.
     */
    private ArrayList<String> imageKeys;

    private final LruCache<String, Bitmap> THUMBNAIL_CACHE;

    /**
     * Keys asked for but not yet delivered, with no duplicates; a frame is forwarded to the
     * callback only while its key is here.
     */
    private ArrayList<String> mFrameRequest;
    private ArrayList<DZFrameObject> mFrameObjects;



    public DZFrameGenerator(DZExtractMpegFramesWrapper.FrameManagerCallback callback, int type) {

        this.FRAME_MANAGER_CALLBACK = callback;
        // Cache capacity in KB, for example a 256 MB heap gives 262144 KB / 8 = 32768 KB.
        final int maxMemorySize = (int) (Runtime.getRuntime().maxMemory() / 1024)/8;
        mType = type;
        THUMBNAIL_CACHE = new LruCache<String, Bitmap>(maxMemorySize){
            // Integer division truncates, so a 90,000-byte bitmap counts as 87 KB.
            protected int sizeInKb(String id, Bitmap thumbNail){
                return thumbNail.getByteCount()/1024;
            }


            @Override
            protected int sizeOf( String id, Bitmap thumbNail){
                return sizeInKb(id, thumbNail);
            }
        };
        mFrameRequest = new ArrayList<>();
        imageKeys = new ArrayList<>();
    }

    @Override
    public void releaseExtractor() {

    }

    @Override
    public boolean  checkForFrameVisibility(long offsetTime){
        return FRAME_MANAGER_CALLBACK != null && FRAME_MANAGER_CALLBACK.checkForFrameVisibility(offsetTime);
    }

    /**
     * The thumbnail folder is deleted only when a retriever exists; the pending list is cleared in
     * every case.
     */
    public void cleanThumbnails() {
        if(mRetriever!=null){
            mRetriever.stop();
            deleteThumbDir();
        }
        mFrameRequest.clear();
    }

    /**
     * A null result means the frame is not cached yet and has been queued, unless its key is
     * already settled or unresolvable.
     */
    public Bitmap  getFrameForVideo(long timeMills) {

        Bitmap thumbnail = null;
        String path;
        if (mDefaultThumbnail != null) {
            thumbnail = mDefaultThumbnail;
        }else if ((path = getPathAddress(timeMills)) != null) {
            thumbnail = THUMBNAIL_CACHE.get(path);
            if (thumbnail == null) {
                // add path only if not in the list
                if(!imageKeys.contains(path)){
                    // if path is not in the current request , add and signal
                    if(!mFrameRequest.contains(path)) {
                        mFrameRequest.add(path);
                        if (mRetriever != null) {
                            mRetriever.signalNewRequest();
                        }
                    }
                }
            }
        }
        return thumbnail;
    }

    /**
     * Type 1 returns the time itself, so 3000 gives "3000". Otherwise the time is multiplied by
     * 1000, the clip covering that point is looked up, and the offset from the clip start is
     * appended to its media path. For example, 2000 gives 2,000,000, and a clip starting at
     * 1,500,000 gives path + "500000". Returns null when no clip or movie matches.
     */
    private String getPathAddress(long timeMills) {

        if (mType==1){
            return String.valueOf(timeMills);
        }
        DZMovieWrapperObject videoList =  mEditor.getMOVIE_CLIP_LIST();
        String path = null;
        long timeStampInMills = timeMills * 1000;
        DZMovieWrapperObject.GDWrapperMovie movieWrapperObject = videoList.getClipInTimeRange(timeStampInMills);
        if (movieWrapperObject != null) {
            if (movieWrapperObject.getMovie() != null) {

                path = movieWrapperObject.getMovie().getMediaPath();
                if (movieWrapperObject.getMovie() != null) {
                    timeMills = (timeStampInMills - movieWrapperObject
                            .getMovie().getStartTimeStamp());
                    path += timeMills;
                }

            }
        }
        return path;
    }

    /**
     * The time string is parsed as a long and mapped through the same key scheme, so frames match
     * the keys queued by getFrameForVideo.
     */
    @Override
    public void onFrameReceived(Bitmap frame, String time, int times) {

        String path = getPathAddress(Long.parseLong(time));

        if(path != null) {
            if(frame == null){
                // A null frame still settles the key, which stops it from being requested again.
                imageKeys.add(path);
            }else {
                // An existing cache entry is kept rather than replaced.
                if (THUMBNAIL_CACHE.get(path) == null) {
                    THUMBNAIL_CACHE.put(path, frame);
                }
                if (mFrameRequest.contains(path)) {
                    mFrameRequest.remove(path);
                    if(FRAME_MANAGER_CALLBACK!=null) {
                        FRAME_MANAGER_CALLBACK.onFrameReceived(frame, path, times);
                    }
                    imageKeys.add(path);
                }
            }
        }
    }

    /**
     * The outer callback is told first, then the retriever is stopped.
     */
    @Override
    public void onFrameGenerationError() {
        if(FRAME_MANAGER_CALLBACK != null) {
            FRAME_MANAGER_CALLBACK.onFrameGenerationError();
        }
        mRetriever.stop();
    }

    public void releaseBitmap() {
        THUMBNAIL_CACHE.evictAll();
        imageKeys.clear();
    }

    public void setFrameManagerCallback(DZExtractMpegFramesWrapper.FrameManagerCallback callback) {
        this.FRAME_MANAGER_CALLBACK = callback;
    }

    /**
     * Returns null when the source fails to load or yields no frame, because every exception is
     * swallowed. The full-size frame is recycled once it has been scaled to the timeline
     * dimension.
     */
    public static Bitmap createVideoThumbnail(String filePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            // A negative time lets the retriever return any frame it considers representative.
            bitmap = retriever.getFrameAtTime(-1);
        } catch (RuntimeException e) {
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // Fail silently
            }
        }
        if (bitmap == null) return null;
        Bitmap scaledThumbnail = BitmapProcess.scaledBitmap(bitmap, DZDazzleApplication.getAppContext().getResources().getDimension(R.dimen.player_timeline_size));
           bitmap.recycle();
        return scaledThumbnail;

    }

    /**
     * Movies that don't show thumbnails get one shared frame from their first clip. Otherwise a
     * retriever is created, started and only then handed the frame list.
     */
    public void startFrameGeneration(GDMovie movie, ArrayList<DZFrameObject> mFrameObjects, boolean isCreator) {
        if(!movie.isShowThumbNails()){
    try {
         mDefaultThumbnail = createVideoThumbnail(movie.getClip(0).getMediaPath());
    }catch(Exception e){
        e.printStackTrace();
        mDefaultThumbnail = null;
    }

        }else {
            mDefaultThumbnail = null;
            this.mFrameObjects = mFrameObjects;
            mRetriever = new FrameRetriever(movie, this,isCreator);
            mRetriever.start();
            initFetchOfFrames();
        }

    }

    private void initFetchOfFrames(){
        mRetriever.fetchFrames(mFrameObjects);
    }

    /**
     * Empties the hidden thumbnail folder on a background thread but leaves the folder itself in
     * place; errors are ignored.
     */
    private void deleteThumbDir() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String dest = Environment.getExternalStorageDirectory() + "/.thumbnailDirectory";
                    File dirFile = new File(dest);
                    File[] files = dirFile.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            if (file.isDirectory()) {
                                Utils.deleteFolder(file);
                            } else {
                                file.delete();
                            }
                        }
                    }
                }catch (Exception e){

                }
            }
        });
        thread.start();
    }


    public void setVideoEditor(GDVideoEditor mEditor) {
        this.mEditor = mEditor;
    }
}
