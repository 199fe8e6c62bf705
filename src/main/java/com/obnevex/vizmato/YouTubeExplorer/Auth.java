package com.obnevex.vizmato.YouTubeExplorer;

import com.google.api.services.youtube.YouTubeScopes;

/**
 * The OAuth scopes UploadService asks the signed-in account for: uploading to its channel.
 */
class Auth {
    static final String[] SCOPES = {YouTubeScopes.YOUTUBE_UPLOAD};
}
