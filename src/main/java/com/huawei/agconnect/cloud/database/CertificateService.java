/*
 * Gathers what the cloud database layer needs to reach its server: app identifiers and the gateway
 * host and port from the AGConnect configuration, a client token, the user's id and access token,
 * and a directory of .pem certificates copied out of the app's pem asset folder into its files
 * directory. getAppInfo and getUserInfo build their result step by step and return it partly
 * filled, after logging the cause, as soon as a lookup fails. Both token lookups go through
 * getToken, which blocks the calling thread for at most three seconds when the token is not yet
 * available.
 */
package com.huawei.agconnect.cloud.database;

import android.content.Context;
import android.util.Log;

import c.b.d.a.g;
import c.b.d.a.h;
import c.b.d.a.j;
import c.b.d.a.l;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.AGConnectOptions;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.agconnect.core.service.auth.AuthProvider;
import com.huawei.agconnect.core.service.auth.CredentialsProvider;
import com.huawei.agconnect.core.service.auth.Token;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class CertificateService {
    /**
     * Used when the gateway url carries no explicit port.
     */
    private static final int DEFAULTL_HTTPS_PORT = 443;
    /**
     * Seconds getToken waits before giving up and returning an empty token.
     */
    private static final long DEFAULT_TIMEOUT = 3;
    private static final String DEFAULT_TOKEN = "";
    private static final String END_FILE_TYPE = ".pem";
    private static final boolean IS_LOGIN_USER = true;
    /**
     * Upper bound in bytes for one certificate asset; a larger file makes copyFile return false
     * and getCertPath return an empty path.
     */
    private static final int MAX_CERT_LENGTH = 8192;
    private static final String TAG = "CertificateService";

    protected CertificateService() {
    }

    /**
     * Close errors are logged and swallowed so cleanup in copyFile never replaces its own result
     * or rethrown exception; a null stream is ignored.
     */
    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.e(TAG, "[closeStream] Close Stream failed.");
            }
        }
    }

    /**
     * Copies assets/pem/fileName into the app's private files directory (mode 0 is
     * Context.MODE_PRIVATE). Returns false on an IOException or when the asset is over
     * MAX_CERT_LENGTH; any other Throwable is rethrown after both streams are closed.
     */
    private static boolean copyFile(Context context, String fileName) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            // A file already present at new File(fileName) counts as copied, so the asset is not
            // opened at all.
            if (new File(fileName).exists()) {
                closeStream(null);
                closeStream(null);
                return true;
            }

            inputStream = context.getAssets().open("pem/" + fileName);
            // The code treats available() as the whole asset length and sizes the buffer from it.
            int len = inputStream.available();
            if (len <= MAX_CERT_LENGTH) {
                outputStream = context.openFileOutput(fileName, 0);
                byte[] buffer = new byte[len];
                int count = 0;
                int read;
                // read may return fewer bytes than asked, so the loop keeps filling from offset
                // count; e.g. len 1500 read as 1024 then 476 ends with count 1500. It also stops
                // early when read returns 0 or -1, and only count bytes are written.
                while (count < len && (read = inputStream.read(buffer, count, len - count)) > 0) {
                    count += read;
                }
                outputStream.write(buffer, 0, count);
                outputStream.flush();
                Log.i(TAG, "[getCertPath] The cert File move success. file size is " + count);
                closeStream(outputStream);
                closeStream(inputStream);
                return true;
            }

            Log.w(TAG, "[getCertPath] The cert File size is bigger than max file size.");
            closeStream(null);
            closeStream(inputStream);
            return false;
        } catch (IOException e) {
            Log.e(TAG, "[getCertPath] The file copy failed.");
            closeStream(outputStream);
            closeStream(inputStream);
            return false;
        } catch (Throwable e) {
            closeStream(outputStream);
            closeStream(inputStream);
            throw e;
        }
    }

    /**
     * Fills app id, client id, product id, gateway host and port, then client token, in that
     * order; the first empty config value ends the method, so later fields stay at AppInfo's
     * defaults. A missing Context or config ends it before any field is set.
     */
    static AppInfo getAppInfo() {
        AppInfo appInfo = new AppInfo();
        Context context = AGConnectInstance.getInstance().getContext();
        if (context == null) {
            Log.e(TAG, "[getAppInfo] The Context is invalid.");
            return appInfo;
        }

        AGConnectOptions config = AGConnectServicesConfig.fromContext(context);
        if (config == null) {
            Log.e(TAG, "[getAppInfo] The config is null.");
            return appInfo;
        }

        String appId = config.getString("client/app_id");
        if (!isFiledValidate(appId, "appId")) {
            return appInfo;
        }
        appInfo.setAppId(appId);

        String clientId = config.getString("client/client_id");
        if (!isFiledValidate(clientId, "clientId")) {
            return appInfo;
        }
        appInfo.setClientId(clientId);

        String productId = config.getString("client/product_id");
        if (!isFiledValidate(productId, "productId")) {
            return appInfo;
        }
        appInfo.setProductId(productId);

        String url = config.getString("agcgw/url");
        if (!isFiledValidate(url, "url")) {
            return appInfo;
        }
        parseServerUrl(url, appInfo);

        CredentialsProvider provider = AGConnectInstance.getInstance().getService(CredentialsProvider.class);
        if (provider == null) {
            Log.e(TAG, "[getAppInfo] The client token is null.");
            return appInfo;
        }
        // An interrupted wait leaves the client token unset but still returns the fields already
        // filled.
        try {
            appInfo.setClientToken(getToken(provider.getTokens()));
        } catch (InterruptedException e) {
            Log.e(TAG, "[getAppInfo] Interrupted failed.");
        }
        return appInfo;
    }

    /**
     * Copies every asset whose name ends in .pem, ignoring case, and returns the files directory
     * with a trailing slash. It returns an empty string if the Context is missing, listing fails,
     * the folder is empty or any single copy fails; other names are only logged.
     */
    static String getCertPath() {
        String folderName = "pem";
        Context context = AGConnectInstance.getInstance().getContext();
        if (context == null) {
            Log.e(TAG, "[getCertPath] The Context is invalid.");
            return "";
        }

        String[] fileNameArray;
        try {
            fileNameArray = context.getAssets().list(folderName);
            if (fileNameArray == null || fileNameArray.length == 0) {
                Log.e(TAG, "[getCertPath] The pem file is invalidate.");
                return "";
            }

            for (String fileName : fileNameArray) {
                if (!fileName.toLowerCase(Locale.ENGLISH).endsWith(END_FILE_TYPE)) {
                    Log.w(TAG, "[getCertPath] The file isn't the certification. The file name is " + fileName);
                } else if (!copyFile(context, fileName)) {
                    Log.e(TAG, "[getCertPath] The pem file is copy failed.");
                    return "";
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "[getCertPath] Get the file list failed.");
            return "";
        }

        return context.getFilesDir() + "/";
    }

    /**
     * When isSuccessful is false the token is reported as an empty string instead of reading
     * getResult.
     */
    private static String getResult(j<Token> task) {
        if (task.isSuccessful()) {
            return task.getResult().getTokenString();
        }

        Log.e(TAG, "[getResult] Task execute failed.");
        return "";
    }

    /**
     * Returns at once when isComplete already reports true; otherwise one TaskWaiter is registered
     * for both success and failure so the latch is released either way, then the thread waits up
     * to DEFAULT_TIMEOUT seconds. A timeout yields an empty string; after release getResult
     * decides between the token and an empty string. InterruptedException is left to the callers,
     * which log it.
     */
    private static String getToken(j<Token> task) throws InterruptedException {
        if (task.isComplete()) {
            return getResult(task);
        }

        TaskWaiter<Token> waiter = new TaskWaiter<Token>();
        task.addOnSuccessListener(l.b(), waiter)
                .addOnFailureListener(l.b(), waiter);
        if (!waiter.awaitWithTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)) {
            Log.e(TAG, "[getToken] Timeout failed.");
            return "";
        }

        return getResult(task);
    }

    /**
     * Returns an empty UserInfo when there is no AuthProvider or its uid is empty; otherwise sets
     * the uid, the login flag and, unless the wait is interrupted, the access token, which is
     * empty after a failure or timeout.
     */
    static UserInfo getUserInfo() {
        UserInfo userInfo = new UserInfo();
        AuthProvider authProvider = AGConnectInstance.getInstance().getService(AuthProvider.class);
        if (authProvider == null) {
            Log.w(TAG, "[getUserInfo] The provider is null.");
            return userInfo;
        }

        if (CloudDBUtils.isEmpty(authProvider.getUid())) {
            Log.w(TAG, "[getUserInfo] The user isn't login.");
            return userInfo;
        }

        userInfo.setUserId(authProvider.getUid());
        userInfo.setIsLoginUser(IS_LOGIN_USER);
        try {
            userInfo.setAccessToken(getToken(authProvider.getTokens()));
        } catch (InterruptedException e) {
            Log.e(TAG, "[getUserInfo] Interrupted failed.");
        }
        return userInfo;
    }

    /**
     * Returns false and logs filedName when filed is null or empty as judged by
     * CloudDBUtils.isEmpty.
     */
    static boolean isFiledValidate(String filed, String filedName) {
        if (CloudDBUtils.isEmpty(filed)) {
            Log.e(TAG, "[getAppInfo] The " + filedName + " value is empty or null.");
            return false;
        }
        return true;
    }

    private static void parseServerUrl(String url, AppInfo appInfo) {
        String urlHostSource = "";
        int port = 0;

        String[] urlSplit = url.split("//");
        String urlFull = urlSplit.length > 1 ? urlSplit[1] : urlSplit[0];
        String[] urlFullSplit = urlFull.split(":");
        if (urlFullSplit.length > 1) {
            urlHostSource = urlFullSplit[0];
            String urlPortSource = urlFullSplit[1];
            try {
                port = Integer.parseInt(urlPortSource.trim());
            } catch (NumberFormatException e) {
                urlHostSource = "";
            }
        } else {
            urlHostSource = urlFullSplit[0];
            port = DEFAULTL_HTTPS_PORT;
        }
        appInfo.setDomainURL(urlHostSource);
        appInfo.setHttpsPort(port);
    }

    /**
     * Latch of count one, released by whichever of onSuccess or onFailure runs first; a later call
     * has no further effect.
     */
    private static class TaskWaiter<TResult> implements h<TResult>, g {
        private final CountDownLatch latch = new CountDownLatch(1);

        TaskWaiter() {
        }

        /**
         * True when released within the timeout, false when it elapsed.
         */
        boolean awaitWithTimeout(long timeout, TimeUnit unit) throws InterruptedException {
            return latch.await(timeout, unit);
        }

        @Override
        public final void onFailure(Exception exception) {
            Log.e(TAG, "[getToken] SyncListener onFailure. exception message is " + exception.getMessage());
            latch.countDown();
        }

        @Override
        public final void onSuccess(TResult resultSuccess) {
            latch.countDown();
        }
    }
}
