/*
 * A bare package-access record that ThumbnailManager fills and reads field by field, with no
 * checks or conversions here.
 */
package com.obnevex.vizmato.model;

/**
 * One pending thumbnail job of ThumbnailManager. Values travel as strings: the media or resource
 * id in url, a boolean in name or localPath, and the caller's key in key.
 */
class ThumbnailRequest {
    EThumbnailManagerRequestType type;
    String url;
    String localPath;
    String name;
    String key;
}
