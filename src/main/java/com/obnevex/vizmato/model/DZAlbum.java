/*
 * Album model holding a folder's path, thumbnail path, name, file count, size and media list,
 * exposed through the Album interface. The count is stored separately from the media list, so
 * numberOfFiles reports whatever count was set, not the list's size.
 */
package com.obnevex.vizmato.model;

import com.obnevex.vizmato.library.revamp.Album;
import com.obnevex.vizmato.library.revamp.DZFileOrganizer;
import com.obnevex.vizmato.library.revamp.DZFileOrganizingStrategy;

import java.util.ArrayList;

public class DZAlbum implements Album {

    private static final String TAG = DZAlbum.class.getSimpleName();

    private long dateTaken;
    private String name;
    private String thumbnailPath;
    private String path;
    private long size;
    private long lastModified;
    private int count;
    private DZFileOrganizer fileOrganizer;
    private ArrayList<DZMedia> mediaInAlbum;

    /**
     * Size stays 0 and the organizer null until set; the media list starts empty.
     */
    public DZAlbum(String path, String thumbnailPath, String name, int count){
        this.path = path;
        this.thumbnailPath=thumbnailPath;
        this.name = name;
        this.count = count;
        mediaInAlbum=new ArrayList<>();
    }

    @Override
    public ArrayList<DZMedia> filesInAlbum(){
        // Returns the album's own list object, so a caller's changes to it show in the album.
        return getMediaInAlbum();
    }

    @Override
    public void setOrganizingStrategy(DZFileOrganizingStrategy strategy) {
        // The cast makes any strategy that is not a DZFileOrganizer throw ClassCastException.
        fileOrganizer = (DZFileOrganizer) strategy;
    }

    @Override
    public int numberOfFiles() {
        return getCount();
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public DZFileOrganizer getFileOrganizer() {
        return fileOrganizer;
    }


    public ArrayList<DZMedia> getMediaInAlbum(){
        return mediaInAlbum;
    }

    /**
     * Replaces the list reference without updating count.
     */
    public void setMediaInAlbum(ArrayList<DZMedia> dzMediaArrayList){
        mediaInAlbum=dzMediaArrayList;
    }

    public String getName(){
        return name;
    }
    public void setName(String name){
        this.name = name;
    }

    public String getPath(){
        return path;
    }

    public void setPath(String path){
        this.path=path;
    }


    public long getSize(){
        return size;
    }

    public void setSize(long size){
        this.size=size;
    }
}
