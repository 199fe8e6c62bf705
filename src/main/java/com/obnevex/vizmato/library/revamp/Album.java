/*
 * An album's media files, their count, and the strategy that splits them into sections.
 */
package com.obnevex.vizmato.library.revamp;

import com.obnevex.vizmato.model.DZMedia;

import java.util.ArrayList;

@SuppressWarnings("unused")
public interface Album {

    void setOrganizingStrategy(DZFileOrganizingStrategy organizingStrategy);

    int numberOfFiles();

    ArrayList<DZMedia> filesInAlbum();
}
