/*
 * Base RecyclerView adapter for a searchable list of music tracks: it keeps every track in
 * mMusicInfo and shows mFilteredMusicList, which TrackFilter replaces with title or artist
 * matches. It tracks one active track by model and path, moves the selection to the next or
 * previous entry, and reports changes through IAudioSelectionCallback. Null entries act as
 * placeholders: reloadData adds one to an empty list, and the loops here skip them. Subclasses
 * supply the holders, the binding and the abstract track-navigation, search and cleanup methods.
 */
package com.obnevex.vizmato.adapters;

import android.content.Context;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.model.DZMusicListModel;

import java.util.ArrayList;

 /*
  * DZMusicAbstractAdapter.java - Base adapter for searchable lists of music tracks.
  */

 public abstract class DZMusicAbstractAdapter extends RecyclerView.Adapter<DZMusicAbstractAdapter.MusicHolder> implements Filterable {
     /*=========================================================================================================
     *                                             Data Member
     *=======================================================================================================*/
     private static final boolean VERBOSE = false;
     public static final int MUSIC_HEADER_VIEW_TYPE = 0;
     public static final int MUSIC_SONG_VIEW_TYPE = 1;
     private final String TAG = this.getClass().getSimpleName();
     Context mContext;
     float mCardElevation;
     ArrayList<DZMusicListModel> mMusicInfo;
     ArrayList<DZMusicListModel> mFilteredMusicList;
     IAudioSelectionCallback mCallback;
     /**
      * Index of the active track in mFilteredMusicList when it was found, or -1 when there is
      * none; a later search does not update it.
      */
     int mActivePosStart = -1;
     /**
      * The track at mActivePosStart when it was set, which a search does not change.
      */
     DZMusicListModel mActiveTrack = null;
     /**
      * Currently selected model; its position is found with indexOf on mFilteredMusicList, so it
      * is looked up again after every search.
      */
     DZMusicListModel mActiveAudioInfo = null;
     /**
      * Cleared to an empty string rather than null when a track is deselected.
      */
     String mActiveAudioPath = null;
     /**
      * Set by setActiveAudio once the active track's seek value has been restored.
      */
     boolean mLaunchTime = false;
     private TrackFilter mFilter;

     /**
      * Appends to the shown list only; after an empty search both fields refer to the same list,
      * so the track then also lands in mMusicInfo.
      */
     public void addMusic(DZMusicListModel object) {
         mFilteredMusicList.add(object);
         notifyItemInserted(mFilteredMusicList.size() - 1);
     }

     /**
      * Does nothing when no track is active; otherwise deselects it and redraws every row.
      */
     public void disableActiveTrack() {
         if (mActiveAudioInfo != null) {
             mActiveAudioInfo.setSelected(false);
             mActiveAudioInfo = null;
             mActiveAudioPath = "";
             notifyDataSetChanged();


         }
     }

     public DZMusicListModel getActiveAudioInfo() {
         return mActiveAudioInfo;
     }

     public int getActivePosStart() {
         return mActivePosStart;
     }

     public DZMusicListModel getActiveTrack() {
         // The track stored with mActivePosStart, unlike getActiveTrackPosition, which looks the
         // active model up again.
         return mActiveTrack;
     }

     public String getActiveTrackPath(){
         return mActiveAudioInfo!=null?mActiveAudioInfo.getMusicPath():null;
     }

     /**
      * Gives -1 when the active model is not in the shown list; with no active model, indexOf
      * looks for a null placeholder instead and returns its index if one exists.
      */
     public int getActiveTrackPosition() {
         return mFilteredMusicList.indexOf(mActiveAudioInfo);
     }

     /**
      * One filter is created lazily and reused for every search.
      */
     @Override
     public Filter getFilter() {
         if (mFilter == null) {
             mFilter = new TrackFilter();
         }

         return mFilter;
     }

     public abstract boolean hasMusic();

     public abstract boolean hasNextTrack();

     public abstract boolean hasPreviousTrack();

     public abstract void onDestroy();

     /**
      * An empty list gets a single null placeholder so it still holds one entry.
      */
     public void reloadData() {
         if (mMusicInfo.size() == 0) {
             mMusicInfo.add(0, null);
         }
         notifyDataSetChanged();
     }

     /**
      * Rebuilds the active state from the path the callback reports. The matching track keeps its
      * selected flag and becomes active only if the active flavour info holds
      * track_start_position, and every other track is deselected. Example: if the second of three
      * tracks matches, mActivePosStart becomes 1 and the other two are deselected.
      */
     public void resetActiveMusic() {
         mActiveAudioPath = mCallback.getActivePath();
         mActivePosStart = -1;
         mActiveTrack = null;
         mActiveAudioInfo = null;
         for (DZMusicListModel musicModel : mFilteredMusicList) {
             if (musicModel == null) {
                 continue;
             }
             if (musicModel.getMusicPath().equals(mActiveAudioPath)) {
                 if (DZDazzleApplication.getmActiveFlavourInfo().containsKey("track_start_position")) {
                     mActiveAudioInfo = musicModel;
                     mActivePosStart = mFilteredMusicList.indexOf(musicModel);
                     mActiveTrack = musicModel;
                      }
                 continue;
             }
             musicModel.setSelected(false);
         }
     }

     public abstract void startSearch();

     public abstract void endSearch();

     /**
      * Only the first track with the active path is used; its seek value is restored from
      * track_start_position, which must then be present and an Integer. mActiveAudioInfo is left
      * unchanged.
      */
     void setActiveAudio() {
         for (DZMusicListModel musicModel : mFilteredMusicList) {
             if (musicModel == null) {
                 continue;
             }

             if (musicModel.getMusicPath().equals(mActiveAudioPath)) {
                 mActivePosStart = mFilteredMusicList.indexOf(musicModel);
                 mActiveTrack = musicModel;
                 musicModel.setSeekValue((int) DZDazzleApplication.getmActiveFlavourInfo().get("track_start_position"));
                 mLaunchTime = true;
                 break;
             }
         }
     }

     /**
      * Example: with three tracks and the active one at index 1, it is deselected and index 2
      * becomes active and is reported; at index 2 nothing changes except the redraw. With no
      * active model and no null entry, indexOf gives -1 and the first entry is chosen.
      */
     public void setNextTrackAsActive() {
         int posStart = mFilteredMusicList.indexOf(mActiveAudioInfo);
         if ( mActiveAudioInfo != null && posStart < mFilteredMusicList.size() - 1) {
             mActiveAudioInfo.setSelected(false);
             mActiveAudioInfo = null;
         }

         if (posStart < mFilteredMusicList.size() - 1) {
             DZMusicListModel musicModel = mFilteredMusicList.get(posStart + 1);
             musicModel.setSelected(true);
             mActiveAudioPath = musicModel.getMusicPath();
             mActiveAudioInfo = musicModel;
             mCallback.onAudioSelected(musicModel);
         }
         notifyDataSetChanged();
     }

     /**
      * From the first track (the first entry, or the one after a placeholder), or with nothing
      * active, the track is deselected and the callback is told.
      */
     public void setPreviousTrackAsActive() {

         if(mActiveAudioInfo != null)
             mActiveAudioInfo.setSelected(false);
         // Looked up after the deselect, which does not move the track: with the active track at
         // index 2, index 1 becomes active.
         int posStart = mFilteredMusicList.indexOf(mActiveAudioInfo);
         if (posStart > 0 && mFilteredMusicList.get(posStart - 1) != null) {
             DZMusicListModel musicModel = mFilteredMusicList.get(posStart - 1);
             musicModel.setSelected(true);
             mActiveAudioPath = musicModel.getMusicPath();
             mActiveAudioInfo = musicModel;
             mCallback.onAudioSelected(musicModel);
         } else {
             mCallback.onAudioDeselected(
             );
             mActiveAudioPath = "";
             mActiveAudioInfo = null;
         }
         notifyDataSetChanged();
     }

     /**
      * Redraws only the row of the active track as found in the shown list.
      */
     public void updateActiveTrackAnimation() {
         int posStart = mFilteredMusicList.indexOf(mActiveAudioInfo);
             notifyItemChanged(posStart);
     }

     /**
      * Base for the subclasses' row holders.
      */
     abstract class MusicHolder extends RecyclerView.ViewHolder{
         MusicHolder(View itemView) {
             super(itemView);
         }
     }

     /*=========================================================================================================
             *                                          Music Filter Class
             *=======================================================================================================*/
     private class TrackFilter extends Filter {
         @Override
         protected FilterResults performFiltering(CharSequence constraint) {
             FilterResults results = new FilterResults();
             if (constraint != null && constraint.length() > 0) {
                 ArrayList<DZMusicListModel> filteredMusicList = new ArrayList<>();
                 for (DZMusicListModel musicModel : mMusicInfo) {
                     if (musicModel == null) {
                         continue;
                     }
                     if (musicModel.getMusicTitle().toLowerCase().contains(constraint.toString().toLowerCase()) ||
                             musicModel.getMusicArtist().toLowerCase().contains(constraint.toString().toLowerCase())) {
                         filteredMusicList.add(musicModel);
                     }
                 }
                 results.count = filteredMusicList.size();
                 results.values = filteredMusicList;
             } else {
                 results.count = mMusicInfo.size();
                 results.values = mMusicInfo;
             }
             return results;
         }

         @SuppressWarnings("unchecked")
         @Override
         protected void publishResults(CharSequence constraint, FilterResults results) {
             mFilteredMusicList = (ArrayList<DZMusicListModel>) results.values;
             notifyDataSetChanged();
         }
     }
     /*=========================================================================================================
             *                                   Audio callback Interface
             *=======================================================================================================*/

     public interface IAudioSelectionCallback {
         /**
          * The boolean result is not used by the calls in this class.
          */
         boolean onAudioSelected(DZMusicListModel musicModel);

         void onNoMusicAvailable();

         void onAudioDeselected();

         void pausePlayer();

         void updateMusicControls();

         boolean isPlaying();

         /**
          * Read by resetActiveMusic, which matches this path against each track's music path.
          */
         String getActivePath();
     }
 }
