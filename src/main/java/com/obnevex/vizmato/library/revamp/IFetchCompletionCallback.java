/*
 * Receives either the fetched albums on success or an error message.
 */
package com.obnevex.vizmato.library.revamp;

import com.obnevex.vizmato.model.DZAlbum;

import java.util.ArrayList;

public interface IFetchCompletionCallback {
    void onCompletion(ArrayList<DZAlbum> albums);
    void onError(String errorMessage);
}
