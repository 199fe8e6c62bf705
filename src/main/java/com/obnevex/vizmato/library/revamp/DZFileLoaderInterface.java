package com.obnevex.vizmato.library.revamp;

import com.obnevex.vizmato.utils.Utils;

@SuppressWarnings("unused")
public interface DZFileLoaderInterface {

        // in the gallery this returns a single album containing all the files
    Album albumAtIndex(int index);

    /**
     * Completion is reported through the callback; read albums only after it fires.
     */
    void load(Utils.MediaType mediaType,IFileLoaderCallback callback);

    int numberOfAlbums();
}
