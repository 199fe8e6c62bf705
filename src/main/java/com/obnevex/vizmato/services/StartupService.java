/*
 * Runs one-shot startup jobs on the IntentService worker thread, each chosen by a boolean flag in
 * the start intent's extras and run in a fixed order in onHandleIntent. Most fetches go through
 * fetchUrlText, a blocking GET whose text is stored in DazzlePrefs: server config, recommended
 * video config and list, freebies reward config, S3 access keys and per-genre music lists all end
 * up there. Music genres are downloaded asynchronously with UrlDownloadTask, chained one after
 * another, while thumbnails are downloaded with the S3 TransferUtility. An optional ResultReceiver
 * taken from the intent is told once when the recommended list has been refreshed.
 */
package com.obnevex.vizmato.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import app.download.S3Transfer;
import app.download.UrlDownloadTask;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.obnevex.vizmato.InApp.store.FreebiesList;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.model.RemoteVideoEntry;
import com.obnevex.vizmato.utils.DazzlePrefs;
import com.obnevex.vizmato.utils.RewardsConfigUrls;
import com.obnevex.vizmato.utils.TrialManager;
import com.obnevex.vizmato.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.agconnect.crash.AGConnectCrash;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StartupService extends IntentService {

    private static final String TAG = StartupService.class.getSimpleName();

    /**
     * Set from S3Transfer.getUploader() each time a missing thumbnail is fetched, so
     * S3Transfer.initUploader must have run first, as downloadThumbnails does.
     */
    private TransferUtility transferUtility;
    /**
     * Kept only between captureReceiver and handleRecommendedList, which sends one result and then
     * clears the field so the same receiver is never notified twice.
     */
    private ResultReceiver receiver;

    public StartupService() {
        super("Startup service");
    }

    private void captureReceiver(Intent intent) {
        // When the extra is absent, any receiver kept from an earlier intent is left in place.
        if ( intent.getParcelableExtra("receiverTag") != null) {
            receiver = intent.getParcelableExtra("receiverTag");
        }
    }


    /*************************************************************************************
     *	Server Configurations
     ************************************************************************************/

    private void handleServerConfig(String response) {
        // A null or unparsable response leaves jsonObject null; the store and freebies refreshes
        // further down still run in that case.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
        } catch (NullPointerException | JSONException e) {
            e.printStackTrace();
        }

        DazzlePrefs prefs = DazzlePrefs.getInstance(this);
        String currentVersion = prefs.getVersion();

        try {
            if (null != jsonObject) {
                // getString throws JSONException when feedback_service is missing, and that skips
                // every later step in this try, including the three store and freebies refreshes.
                prefs.setFeedbackService(jsonObject.getString("feedback_service"));
                // Content is fetched again when no version is stored, when the server's
                // api_version differs from the stored one, or when no encoded store product is
                // cached; the cloud path is saved before the fetch.
                if (null == currentVersion || !jsonObject.getString("api_version").equals(currentVersion)
                        || DazzlePrefs.getInstance(this).getStoreProductEncoded() == null) {
                    DazzlePrefs.getInstance(this).setCloudPath(jsonObject.getString("cloud_path"));
                    fetchAndSaveContent(Utils.buildApiQuery(Utils.inAppsRewardQuery));
                }
            }
            // These three calls run whenever no JSONException was thrown above, even when the
            // response did not parse at all.
            GateKeepClass.getInstance(this).fetchStoreInfo();
            FreebiesList.getInstance(this).fetchFreebiesInfo();
            GateKeepClass.getInstance(this).updateStoreInfo();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }



     /************************************************************************************
     *	Recommend Configurations
     ************************************************************************************/

    private void handleRecommendedConfig(String response) {
        // Parse errors, including a null response, are dropped silently and leave jsonObject null.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
        } catch (NullPointerException | JSONException e) {
        }

        DazzlePrefs prefs = DazzlePrefs.getInstance(this);
        String currentVersion = prefs.getApiVersionRecommendedVideo();
        // The parsed object, which may be null, is stored before the version check is made.
        prefs.setRecommendedVideoInfo(jsonObject);
        try {
            if (null != jsonObject) {
                // The list is fetched again when no version is stored, when the server's version
                // string differs (for example stored "3" and server "4"), or when no list is
                // cached.
                if (null == currentVersion || !jsonObject.getString("version").equals(currentVersion)
                        || DazzlePrefs.getInstance(this).getRecommendedVideoData() == null) {
                    handleRecommendedList("https://api.moviemaker.example/api_2_0.php?query=recommended_list", jsonObject.getString("version"));
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }



    /************************************************************************************
     *  Fetch Url Data
     ************************************************************************************/

    private String readStream(InputStream stream) {
        // Reads the stream line by line with the platform default charset and appends '\n' after
        // each line, so all line endings come back as '\n'. An IOException in the middle of a read
        // returns the text read so far, and the stream is closed in every case.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder resultBuilder = new StringBuilder();

        try {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                resultBuilder.append(line);
                resultBuilder.append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return resultBuilder.toString();
    }

    private String fetchAndSaveContent(String url) {
        // The fetched text, which is null on any failure, is stored as the freebies product with
        // no null check and is also returned.
        String content = fetchUrlText(url);
        DazzlePrefs.getInstance(this).setFreebiesProduct(content);
        return content;
    }


    /**
     * The genre is upper-cased into the query, and the task downloads JSON into memory
     * asynchronously and reports it to the listener. An exception while setting up or starting the
     * task is ignored, and the listener is then never called.
     */
    private void fetchViztunesGenre(final String genre, UrlDownloadTask.DownloadCallback listener) {
        try {
            UrlDownloadTask downloadTask = new UrlDownloadTask();
            downloadTask.setExpectedType("application/json");
            downloadTask.setInMemory(true);
            downloadTask.setListener(listener);
            downloadTask.execute("https://api.moviemaker.example/api_2_0.php?query=viztunes&genre=" + genre.toUpperCase());
        } catch (Exception ignored) {

        }
    }

    private void fetchGenreChain(final String[] genres) {
        if(genres == null || genres.length == 0)
            return;

        // The listener keeps its own index: each success stores the result under the current genre
        // string as given, not upper-cased, and then starts the next genre with the same listener.
        // Downloads therefore run one at a time in array order. For example, with ["pop","rock"],
        // rock is fetched only after pop has been stored. onFailure does nothing, so a failed
        // download stops the chain and leaves the later genres unfetched.
        UrlDownloadTask.DownloadCallback listener = new UrlDownloadTask.DownloadCallback() {
            int index = 0;
            @Override
            public void onSuccess(String result) {
                DazzlePrefs.getInstance(StartupService.this).putValue(genres[index], result);
                index ++;
                if(index < genres.length) {
                    fetchViztunesGenre(genres[index], this);
                }
            }

            @Override
            public void onFailure() {

            }
        };

        fetchViztunesGenre(genres[0], listener);
    }


    private void handleRecommendedList(String url, String version) {
        // The version is saved even when the fetch fails, while the stored list is replaced only
        // when text came back.
        String content = fetchUrlText(url);
        DazzlePrefs.getInstance(this).setApiVersionRecommendedVideo(version);
        if (null != content) {
            DazzlePrefs.getInstance(this).setRecommendedVideoData(content);
        }

        // The receiver gets result code 105 with serverupdate_videos set to true whether or not
        // the fetch succeeded, and is then cleared.
        if (receiver != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("serverupdate_videos", true);
            receiver.send(105, bundle);
            receiver = null;
        }
    }

    /**
     * The file name comes from the cached recommended list. Its resolved path must stay inside the
     * thumbnails directory, and a file that already exists locally is not downloaded again. The
     * bucket is read from DazzlePrefs and the key is built by Utils.buildFilePath.
     */
    private void downloadThumbnail(final String fileName) {
        try {
            File dir = new File(Utils.sdThumbsDir);
            if (!dir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                dir.mkdirs();
            }

            File localFile = new File(dir.getPath() + File.separator + fileName);
            // A name such as "../x.jpg" resolves outside dir and is rejected here, before any file
            // is written.
            if (!isInsideDirectory(dir, localFile)) {
                Log.w(TAG, "downloadThumbnail: invalid file name " + fileName);
                return;
            }
            if (!localFile.exists()) {
                transferUtility = S3Transfer.getUploader();
                String bucket = DazzlePrefs.getInstance(this).getBucket();
                String key = Utils.buildFilePath(this, fileName);
                transferUtility.download(bucket, key, localFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator is appended
     * to the base so that a sibling such as "/thumbs2/a" does not match the base "/thumbs". The
     * directory itself also returns false.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Blocking GET that returns the response body as text, or null on any exception. This includes
     * HTTP error statuses, because getInputStream throws for them. It must not run on the main
     * thread; here it runs on the IntentService worker.
     */
    private String fetchUrlText(String urlString) {
        try {
            URL myUrl = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) myUrl.openConnection();
            urlConnection.setRequestMethod("GET");
            InputStream experienceInputStream = new BufferedInputStream(urlConnection.getInputStream());
            return readStream(experienceInputStream);
        } catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException: " + e.getMessage());
        } catch (ProtocolException e) {
            Log.e(TAG, "ProtocolException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        return null;
    }

    /************************************************************************************
     *	Thumbnail Fetcher
     ************************************************************************************/

    private void downloadThumbnails() {
        // The uploader is set up first because downloadThumbnail reads it through
        // S3Transfer.getUploader. At most the first four entries get thumbnails; for example, a
        // list of 10 downloads entries 0 to 3. A null cached list throws NullPointerException at
        // size(), which the catch absorbs.
        try {
            S3Transfer.initUploader(this, true);
            ArrayList<RemoteVideoEntry> list = getCachedRecommendedList();
            if (list.size() > 0) {
                for (int i = 0; i < 4 && i < list.size(); i++) {
                    downloadThumbnail(list.get(i).getThumbnailUrl());
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


    }

    private void fetchFreebiesRewardConfig() {
        // Stored only when the fetch succeeded, so a failed fetch keeps the earlier config.
        String content = fetchUrlText(RewardsConfigUrls.defaultRewardsConfigUrl);
        if (content != null)
            DazzlePrefs.getInstance(this).setFreebiesRewardConfig(content);
    }

    private void initMusicUpdate(Bundle bundle) {
        // With key_init_keys_update set, the S3 access keys are fetched first and the genre chain
        // starts only after both keys are saved. A failed key download, or a JSON object missing
        // either key, means no genres are fetched. Without that flag the chain starts at once, and
        // a missing genre list makes fetchGenreChain return at once.
        final String[] genres = bundle.getStringArray("key_init_genre_list_update");
        if(bundle.getBoolean("key_init_keys_update", false)) {
            UrlDownloadTask downloadTask = new UrlDownloadTask();
            downloadTask.setInMemory(true);
            downloadTask.setExpectedType("application/json");
            downloadTask.setListener(new UrlDownloadTask.DownloadCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String tkn = jsonObject.getString("access_key");
                        String key = jsonObject.getString("secret_access_key");
                        DazzlePrefs.getInstance(StartupService.this).setAccessKeys(tkn, key);
                        fetchGenreChain(genres);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {

                }
            });

            downloadTask.execute("https://api.moviemaker.example/api_2_0.php?query=s3config");
        } else {
            fetchGenreChain(genres);
        }
    }


    private void fetchRecommendedConfig() {
        // A null response from a failed fetch still reaches handleRecommendedConfig, which then
        // stores a null info object and skips the list fetch.
        handleRecommendedConfig(fetchUrlText("http://api.moviemaker.example/api_2_0.php?query=recommended_config"));
    }

    private void fetchServerUpdate() {
        // Unlike the recommended config, a failed fetch here skips handling entirely, so no store
        // or freebies refresh happens through this path.
        String response = fetchUrlText(Utils.apiUrl);
        if (null != response) {
            handleServerConfig(response);
        }
    }

    /**
     * Parses the same stored JSON as RecommendedListLoader, but synchronously on the calling
     * thread. It returns null when parsing throws or Gson is given a null string.
     */
    public ArrayList<RemoteVideoEntry> getCachedRecommendedList() {
        try {
            String rsp = DazzlePrefs.getInstance(this).getRecommendedVideoData();
            return new Gson().fromJson(rsp, new TypeToken<ArrayList<RemoteVideoEntry>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // The flags are independent and checked in this fixed order, so one intent can ask for
        // several jobs. For example, key_init_recomdded_video_update together with
        // key_thumbnail_download refreshes the list before thumbnails are taken from it. An
        // exception ends all remaining jobs for this intent.
        try {
            if (null == intent) {
                Log.w(TAG, "onHandleIntent: no intent found");
                return;
            }

            Bundle bundle = intent.getExtras();
            if (null == bundle) {
                Log.w(TAG, "onHandleIntent: no bundle found");
                return;
            }

            if (bundle.getBoolean("key_update_system_time", false)) {
                TrialManager.getInstance().restart(getApplicationContext(), true);
            }

            if (bundle.getBoolean("key_init_recomdded_video_update", false)) {
                // The receiver must be captured before the fetch, since handleRecommendedList
                // sends the result to it.
                captureReceiver(intent);
                fetchRecommendedConfig();
            }

            if (bundle.getBoolean("key_thumbnail_download", false)) {
                downloadThumbnails();
            }

            if (bundle.getBoolean("key_init_fabric", false)) {
                // Crash tracking is on unless the preference is stored as false, and the stored
                // advertising_id, which may be null, becomes the crash-report user id.
                if(Utils.getVizmatoPrefs(DZDazzleApplication.getAppContext()).getBoolean("track_crash_data", true)) {
                    try {
                        SharedPreferences analyticsPrefs = Utils.getVizmatoPrefs(DZDazzleApplication.getAppContext());
                        AGConnectCrash.getInstance().setUserId(analyticsPrefs.getString("advertising_id", null));
                    } catch(Exception ignore) { ignore.printStackTrace(); }
                }
            }

            if (bundle.getBoolean("key_init_server_update", false)) {
                fetchServerUpdate();
                GateKeepClass.getInstance(this).getServerUpdate();
                GateKeepClass.getInstance(this).fetchProductInfo();
                FreebiesList.getInstance(this).fetchFreebiesInfo();
            }

            if (bundle.getBoolean("key_reset_receipt_validation", false)) {
                // Same refresh as the server update above, with the receipt validation reset done
                // last, after the store data has been fetched again.
                fetchServerUpdate();
                GateKeepClass.getInstance(this).getServerUpdate();
                GateKeepClass.getInstance(this).fetchProductInfo();
                FreebiesList.getInstance(this).fetchFreebiesInfo();
                GateKeepClass.getInstance(this).resetReceiptValidation();
            }


            if (bundle.getBoolean("key_init_music_update", false)) {
                // The server config is refreshed before the music keys and genres are fetched.
                fetchServerUpdate();
                initMusicUpdate(bundle);
            }

            if (bundle.getBoolean("key_init_freebies_reward_config", false)) {
                fetchFreebiesRewardConfig();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
