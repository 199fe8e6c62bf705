/*
 * Holds the string and integer constants for a local SQLite store: the content authority and URIs,
 * URI path segments with matching numeric codes, and the table and column names. No code here
 * touches the database itself. Each nested interface groups the constants for one table or one
 * concern, and a private constructor keeps the holder from being instantiated.
 */
package com.obnevex.vizmato.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class DazzleDBContract {

    /**
     * Sort clause on the platform's _id column in ascending order, with spaces on both sides of
     * ASC.
     */
    public static final String DEFAULT_SORT = BaseColumns._ID + " ASC ";
    /**
     * MIME type in the vnd.android.cursor.dir form, which by platform convention marks a result of
     * several rows.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.stryke.groups";
    public static final String CONTENT_AUTHORITY = "com.obnevex.gameyourvideo.db";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    public static final Uri DELETE_TABLE_URI = Uri.parse("content://"+CONTENT_AUTHORITY+"/table");

    /**
     * Path segment strings, one per resource; several pair by name with a code in UriIds, such as
     * COMMENTS with 300.
     */
    public interface UriSegment {
        String COMMENTS = "comments";
        String SHARE_LATER_COMMENT = "share_later_comment";
        String COMMENTS_LOCAL_TIME = "comments_local_time";
        String SHARE_LATER_COMMENT_LOCAL_TIME = "share_later_comment_local_time";
        String SORTED_COMMENTS = "sorted_comments";
        String SORTED_COMMENTS_WITH_PARTICULAR_TYPE = "sorted_comment_with_particular_type";
        String FRIENDS ="friends";
        String GROUPS ="groups";
        String GROUPS_MEMBERS ="group_members";
        String FB_FRIENDS ="fb_friends";
        String USER_INFO ="user_info";
        String BLOCKED_USERS ="blocked_users";
        String STRYKE ="stryke";
        String STRYKE_INFO_USERS ="stryke_user_score_info";
        String CLIP_COLLECTION = "clip_collection";
        String RAW_SQL_QUERY = "raw_sql_query";
        String GROUPS_ADD = "groups_add";

    }

    /**
     * Codes are grouped by hundreds per resource: 100s groups, 200s friends, 300s comments, 400s
     * share-later comments, 500s Facebook friends, 600s user info, 700s stryke info, 800s clip
     * collection and raw query, and 900s blocked users. Every value is distinct, and a new code
     * must not reuse an existing one.
     */
    public interface UriIds {
        int COMMENTS = 300;
        int COMMENTS_GROUP_ID = 301;
        int COMMENTS_LOCAL_TIME = 302;
        int SORTED_COMMENTS = 304;
        int SORTED_COMMENTS_WITH_PARTICULAR_TYPE = 305;
        int SHARE_LATER_COMMENT = 400;
        int SHARE_LATER_COMMENT_USER_ID = 401;
        int SHARE_LATER_COMMENT_LOCAL_TIME = 402;
        int FRIENDS =200;
        int FRIENDS_ID =201;
        int GROUPS =100;
        int GROUPS_MEMBERS =103;
        int GROUPS_ID =101;
        int FB_FRIENDS =500;
        int FB_ID =501;
        int USER_INFO =600;
        int USER_INFO_ID =601;
        int BLOCKED_USERS =900;
        int BLOCKED_USERS_ID =901;
        int STRYKE_INFO =701;
        int STRYKE_INFO_USERS =702;
        int CLIP_COLLECTION = 800;
        int CLIP_COLLECTION_ID = 801;
        int RAW_SQL_QUERY = 802;
        int GROUPS_ADD = 102;
    }

    /**
     * Column names of the Media table, in mixed case unlike the snake_case names of the friend and
     * user interfaces.
     */
    public interface MediaColumns {
        String ID = "id";
        String URL = "URL";
        String WIDTH = "Width";
        String HEIGHT = "Height";
        String ORIENTATION = "Orientation";
        String FRAME_RATE = "FrameRate";
        String DURATION = "Duration";
        String VIDEO_CLOUD_ID = "VideoCloudId";
        /**
         * Same string as VIDEO_CLOUD_ID, so both constants name one column.
         */
        String VIDEP_CLOUD_ID = "VideoCloudId";
        String CLOUD_USER_ID = "CloudUserId";
        String IS_FAVOURITE = "IsFavorite";
        String IS_DATA_SAVED = "IsDataSaved";
        String VIEW_COUNT = "ViewCount";
        String MEDIA_SAVE_LOCATION_TYPE = "MediaSaveLocationType";
        String IS_SYNCHED = "IsSynched";
        String CREATION_DATE = "CreationDate";
        String LATITUDE="Latitude";
        String LONGITUDE="Longitude";
        String FILE_SIZE="FileSize";
    }

    public interface PlaybackFiltersColumns{
        String FILTER_ID = "FilterID";
    }

    public interface MediaTagRelationColumns {
        String MEDIA_ID = "MediaID";
        String TAG_ID = "TagID";
    }

    public interface TagsColumns {
        /**
         * Same string as MediaTagRelationColumns.TAG_ID, so the tag table and the media-tag
         * relation use one column name for the tag key.
         */
        String TAG_ID = "TagID";
        String TAG = "Tag";
    }

    public interface FBFriendsColumns {
        /**
         * Differs from UriSegment.FB_FRIENDS, which has an underscore, so the two strings are not
         * interchangeable.
         */
        String FRIENDS ="fbfriends";
        String FB_ID = "fb_id";
        String FB_NAME = "fb_name";
        String IS_INVITED = "is_invited";
        String STRYKE_USER_ID = "stryke_user_id";
        String FB_IS_STRYKE_USER = "fb_is_stryke_user";
    }

    public interface UserInfoColumns {
        String USER_INFO ="user_info";
        String USER_ID = "user_id";
    }

    public interface StrykeColumns {
        String USER_ID_1 ="user_id_1";
        String USER_ID_2 ="user_id_2";
        String SRYKE_INFO_FAVOR ="stryke_info_favor";
        String SRYKE_INFO_AGAINST = "stryke_info_against";
    }

    public interface ClipCollectionColumns {
        String KEY_PATH = "keyPath";
        String RETAIN_COUNT = "retainCount";
        String MODIFIED_TIME = "modifiedTime";
        String IS_REUSE_CLIP = "isReuseClip";
    }

    public interface BlockedUsersColumns {
        /**
         * This is userID, whereas UserInfoColumns.USER_ID is user_id, so these two columns do not
         * share a name.
         */
        String USER_ID = "userID";
        String RESERVED_1 = "reserved_1";
        String RESERVED_2 = "reserved_2";
        String RESERVED_3 = "reserved_3";
    }

    /**
     * Names of the media tables: base tables plus relation tables, each named after Media and one
     * other table.
     */
    public interface Tables {
        String MEDIA = "Media";
        String PLAY_BACK_FILTERS = "PlaybackFilters";
        String MEDIA_PLAYBACK_FILTER_RELATION = "MediaPlaybackFilterRelation";
        String MEDIA_TAG_RELATION = "MediaTagRelation";
        String FLAVOURS = "Flavors";
        String MEDIA_FLAVOUR_RELATION = "MediaFlavorRelation";
        String FILTERS = "Filters";
        String MEDIA_FILTER_RELATION = "MediaFilterRelation";
        String AUDIO_FILTERS = "AudioFilters";
        String MEDIA_AUDIO_FILTER_RELATION = "MediaAudioFilterRelation";
    }

    private DazzleDBContract() {
    }
}
