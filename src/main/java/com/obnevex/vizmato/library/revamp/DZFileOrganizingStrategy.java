/*
 * Splits media into indexed sections, each with a header, its files, and separate video and photo
 * counts.
 */
package com.obnevex.vizmato.library.revamp;

import com.obnevex.vizmato.model.DZMedia;

import java.util.ArrayList;

public interface DZFileOrganizingStrategy {

    void organize();

    int numberOfSections();

    String headerForSection(int section);

    int videosCount(int section);

    int photosCount(int section);

    ArrayList<DZMedia> filesInSection(int section);

}
