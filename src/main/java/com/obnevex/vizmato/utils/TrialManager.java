/*
 * Tracks a three-day trial and reports it as whole remaining days, capped at 3, through static
 * entry points on one shared instance. Two values, the trial start time and an expired flag, are
 * stored encoded with CipherHelper and Base64, both in private SharedPreferences and in an XML
 * file on shared storage. Reads try the preferences first and fall back to the file. getStatus and
 * isExpired return the cached state or compute it. Each computation starts a TimeSyncThread, which
 * fetches the time from a server and updates state and the expired flag in the background.
 */
package com.obnevex.vizmato.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.obnevex.multimedia.utils.CipherHelper;
import com.obnevex.vizmato.YouTubeExplorer.HttpRequests;
import com.obnevex.vizmato.activity.DZDazzleApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TrialManager {
    private static final String TAG = "l";

    // Backup copy of the trial state kept on shared storage
    private static final String SYSTEM_CONF_DIR = "/sdcard/Android/.preference/.app/";
    /**
     * ensureStorageFile creates SYSTEM_CONF_DIR before this file is written, and createStorageFile
     * gives the file an empty map root.
     */
    private static final String SYSTEM_CONF_PATH = "/sdcard/Android/.preference/.app/.system.xml";

    // Trial length: 3 days
    private static final long TRIAL_DURATION_MILLISEC = 259200000L;
    // Minimum interval between automatic re-checks: 4 hours
    private static final long TIME_REFRESH_DURATION = 14400000L;

    /**
     * Shared by the static methods and by TimeSyncThread, which writes currentTime and state from
     * its own thread.
     */
    private static TrialManager instance;

    /**
     * The time used for every remaining-time calculation. It holds the local clock from
     * construction or restart until a TimeSyncThread replaces it with the fetched time.
     */
    private long currentTime;
    /**
     * -101 means not loaded, and updateStartTime reloads for any value at or below -100. Once
     * loaded, a value below 1 means no start is recorded; clearPreferences sets it to 0.
     */
    private long startTime = -101;
    private long lastCheck;
    /**
     * Cached remaining days, or -101 when unknown. computeStatus trusts it only at 0 or above, so
     * a negative day count is recomputed on every call.
     */
    private int state = -101;

    private TrialManager() {
        currentTime = System.currentTimeMillis();
    }

    /**
     * An expired flag above 0 wins and returns 0 at once. A missing start (below 1) returns and
     * caches 3 as a full trial. In both of these cases the started thread only refreshes
     * currentTime, because it has no start time.
     */
    private int computeTimeLeft(Context context) {
        long expiredFlagValue = readStoredTime(context, "key_owuebapauwqbvzdvnwlvjhayupirfiughaek");
        if (expiredFlagValue > 0) {
            Log.w(TAG, "processTimeLeft: already Expired");
            new TimeSyncThread().start();
            return 0;
        }

        long startTimestamp = readStoredTime(context, "key_quywrwruhaiifpuerhggcnfywcfnhivjuencbyufgbaan");
        if (startTimestamp < 1) {
            Log.e(TAG, "processTimeLeft: not yet started");
            new TimeSyncThread().start();
            return state = 3;
        }

        // Cached before the thread starts, so a setCurrentTime call from that thread can recompute
        // state from it.
        startTime = startTimestamp;
        new TimeSyncThread(startTimestamp).start();

        // Uses currentTime, which may still be the local clock. For a trial started 30 hours ago:
        // 259,200,000 - 108,000,000 = 151,200,000 ms, which is 1.75 days, rounded up to 2.
        long difference = TRIAL_DURATION_MILLISEC - (getCurrentTime() - startTime);
        return toRemainingDays(difference);
    }

    /**
     * Tries the preferences first. Only a negative result, meaning a decode or parse failure
     * there, falls back to the file. A null context yields 0 without consulting the file. Any
     * other exception yields 0, the same as an absent value.
     */
    private synchronized static long readStoredTime(Context context, String key) {
        try {
            long result = readPrefTime(context, key);
            if (result < 0) {
                result = readFileTime(key);
            }
            return result;
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Returns -1 for any failure, so readStoredTime knows to try the file.
     */
    private synchronized static long readPrefTime(Context context, String key) {
        if (context == null) return 0L;
        try {
            SharedPreferences mPrefs = context.getSharedPreferences("PREF_IUAIOUISUYBIO", Context.MODE_PRIVATE);
            String value = mPrefs.getString(key, "0");
            return Long.parseLong(decryptValue(value));
        } catch (Exception e) {
            return -1L;
        }
    }

    /**
     * Unlike readPrefTime, a failure here returns 0, which callers treat as not set.
     */
    private synchronized static long readFileTime(String key) {
        try {
            KeyValueStore xmlStore = new XmlStore(SYSTEM_CONF_PATH);
            String value = xmlStore.getString(key, "0");
            return Long.parseLong(decryptValue(value));
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Writes both copies. Each write swallows its own failures, so one can succeed without the
     * other.
     */
    private synchronized static void storeValue(Context context, String key, String value) {
        savePref(context, key, value);
        saveFile(key, value);
    }

    private synchronized static void savePref(Context context, String key, String value) {
        if (context == null) return;

        try {
            SharedPreferences mPrefs = context.getSharedPreferences("PREF_IUAIOUISUYBIO", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = mPrefs.edit();
            edit.putString(key, encryptValue(value));
            edit.apply();
        } catch (Exception e) {

        }
    }


    private synchronized static void saveFile(String key, String value) {
        try {
            KeyValueStore xmlStore = new XmlStore(SYSTEM_CONF_PATH);
            xmlStore.put(key, encryptValue(value));
        } catch (Exception e) {

        }
    }

    /**
     * Called from TimeSyncThread. When startTime holds a loaded value, state is recomputed from
     * the new time, so a cached state follows the fetched clock.
     */
    private void setCurrentTime(long serverTimestamp) {
        currentTime = serverTimestamp;
        if (startTime > -1) {
            long difference = TRIAL_DURATION_MILLISEC - (getCurrentTime() - startTime);
            state = toRemainingDays(difference);
        }
        Log.i(TAG, "setCurrentTime: " + serverTimestamp + " " + state);

    }

    private void setState(int i) {
        state = i;
    }

    /**
     * Forces the start time to be reread from storage. When a start is recorded, state is also
     * recomputed from currentTime.
     */
    public static void refreshTimeLeft(Context context) {
        TrialManager manager = getInstance();
        manager.updateStartTime(context, true);
    }

    // Copies the values held in the preferences into a freshly created storage file
    private static void syncStorage(Context context) {
        long expirationFlag = readPrefTime(context, "key_owuebapauwqbvzdvnwlvjhayupirfiughaek");
        long trialStartTime = readPrefTime(context, "key_quywrwruhaiifpuerhggcnfywcfnhivjuencbyufgbaan");

        // A preference read that failed (-1) is written to the file as 0, which the file treats as
        // not set.
        if (trialStartTime < 0) trialStartTime = 0;
        if (expirationFlag < 0)
            expirationFlag = 0;

        saveFile("key_owuebapauwqbvzdvnwlvjhayupirfiughaek", Long.toString(expirationFlag));
        saveFile("key_quywrwruhaiifpuerhggcnfywcfnhivjuencbyufgbaan", Long.toString(trialStartTime));
    }

    public static void resetAll(Context context) {
        TrialManager manager = getInstance();
        manager.clearPreferences(context);
    }

    /**
     * Clears every key in the trial preferences file, not only the two used here, and deletes the
     * backup file. Afterwards state 3 reports a full trial, and startTime 0 makes isStarted return
     * false without rereading storage.
     */
    private void clearPreferences(Context context) {
        try {
            SharedPreferences mPrefs = context.getSharedPreferences("PREF_IUAIOUISUYBIO", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = mPrefs.edit();
            edit.clear();
            edit.apply();

            File file = new File(SYSTEM_CONF_PATH);
            file.delete();
            state = 3;
            startTime = 0;
        } catch (Exception e) {

        }
    }

    private static String decryptValue(String value) {
        if (value == null) return null;
        return CipherHelper.getInstance().getOrigString(Base64.decode(value, Base64.DEFAULT));
    }

    private static void deleteStorageFile() {
        try {
            File file = new File(SYSTEM_CONF_PATH);
            file.delete();
        } catch (Exception e) {

        }
    }

    private static String encryptValue(String value) {
        return Base64.encodeToString(CipherHelper.getInstance().getNewBytes(value), Base64.DEFAULT);
    }

    /**
     * Rounds up to whole days and caps the result at 3. For example, 1 ms gives 1, 259,200,000
     * gives 3, and -86,400,000 (one day past the end) gives -1, which isExpired counts as expired.
     */
    private static int toRemainingDays(long timeLeft) {
        double days = timeLeft;
        int remainingDays = (int) Math.ceil(days / (1000 * 60 * 60 * 24));

        return (Math.min(remainingDays, 3));
    }

    public static int getStatus(Context context) {
        TrialManager manager = getInstance();
        return manager.computeStatus(context);
    }

    private int computeStatus(Context context) {

        // A recreated backup file is filled from the preferences before anything is read, so the
        // two copies start out matching.
        if (ensureStorageFile()) {
            syncStorage(context);
        }

        // Returns the cached value without touching storage; restart is the only method that sets
        // it back to unknown.
        if (state > -1) {
            return state;
        }

        try {
            return computeTimeLeft(context);
        } catch (Exception e) {
            return 3;
        }
    }

    public static TrialManager getInstance() {
        if (instance == null) {
            instance = new TrialManager();
        }
        return instance;
    }

    // Tries the server three times, 10 seconds apart, then falls back to the local clock
    private static long fetchServerTime() {
        // Captured once on entry. After three failures the fallback is therefore the clock as read
        // at entry, about 30 seconds old.
        long serverTimeStamp = System.currentTimeMillis();

        int i = 0;
        do {
            try {
                // The fourth pass (i == 3) skips the request and breaks out. The response must be
                // a plain decimal number that parses as a long.
                if (i < 3) {
                    String response = HttpRequests.getResponse("http://time.example/datetime");
                    serverTimeStamp = Long.parseLong(response);
                }
                break;
            } catch (Exception e) {
                try {
                    // Blocks the calling thread; its only caller is syncTime on TimeSyncThread.
                    Thread.sleep(10000);
                } catch (InterruptedException e1) {
                }
            }
            i++;
        } while (true);

        return serverTimeStamp;
    }

    /**
     * Writes an empty map root so XmlStore can parse the file and append keys to it.
     */
    private static void createStorageFile() {
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(SYSTEM_CONF_PATH));
            bw.write("<map>\n</map>\n");
            bw.flush();
            bw.close();
        } catch (IOException e) {

        }
    }

    // Returns true when the storage file had to be (re)created
    private static boolean ensureStorageFile() {
        try {
            File privateDir = new File(SYSTEM_CONF_DIR);
            if (!privateDir.exists()) {
                privateDir.mkdirs();
            }

            File file = new File(SYSTEM_CONF_PATH);
            // A zero-length file counts as missing, because it could not be parsed as XML.
            if (!file.exists() || file.length() == 0) {
                file.createNewFile();
                createStorageFile();
                return true;
            }

        } catch (Exception e) {
        }

        // Any exception while creating the file returns false, so callers skip syncStorage.
        return false;
    }

    /**
     * A status below 1 covers both 0 and negative day counts.
     */
    public static boolean isExpired(Context context) {
        return getStatus(context) < 1;
    }

    /**
     * True on the first call, when the clock has gone backwards, or when more than 4 hours have
     * passed since the previous call. Every call resets lastCheck, so calls 3 hours apart never
     * trigger a refresh.
     */
    private synchronized boolean shouldRefresh() {
        if (lastCheck < 1) {
            lastCheck = System.currentTimeMillis();
            return true;
        }

        long duration = System.currentTimeMillis() - lastCheck;
        boolean result = (duration < 0 || duration > TIME_REFRESH_DURATION);

        lastCheck = System.currentTimeMillis();

        return result;
    }

    public static boolean isStarted(Context context) {
        TrialManager manager = getInstance();
        return manager.updateStartTime(context, false);
    }


    /**
     * Returns whether a start time above 0 is known. A recreated backup file is first synced from
     * the preferences.
     */
    private boolean updateStartTime(Context context, boolean isForced) {

        if (ensureStorageFile()) {
            syncStorage(context);
        }

        // Unforced calls reuse a loaded startTime, including the 0 left by resetAll.
        if (startTime <= -100 || isForced) {
            startTime = readStoredTime(context, "key_quywrwruhaiifpuerhggcnfywcfnhivjuencbyufgbaan");
        }

        // Only a forced call recomputes state, and it does so from currentTime, which may still be
        // local time.
        if (isForced && startTime > 1) {
            long difference = TRIAL_DURATION_MILLISEC - (getCurrentTime() - startTime);
            state = toRemainingDays(difference);
        }

        return startTime > 0;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    /**
     * An unforced call acts only when shouldRefresh allows it. It resets the cached start, the
     * state and the local clock; computeStatus then recomputes from storage and starts a new time
     * sync.
     */
    public synchronized void restart(Context context, boolean isForced) {
        try {
            if (isForced || shouldRefresh()) {
                state = -101;
                startTime = -101L;
                currentTime = System.currentTimeMillis();
                computeStatus(context);
            }
        } catch (Exception e) {

        }
    }


    /**
     * Fetches the time off the caller's thread and pushes it into the shared instance. When built
     * with a start time, it also records the expired flag and the state from the fetched time.
     */
    private static class TimeSyncThread extends Thread {
        // -100 means no trial start time is known; the result is then not stored
        private long startTime = -100;

        private TimeSyncThread(long start) {
            startTime = start;
        }

        private TimeSyncThread() {
            super();
        }

        /**
         * Returns the remaining ms clamped at 0, the full trial length when no start time is
         * known, or -1 on failure.
         */
        private long syncTime() {
            long currentTimestamp;
            try {
                currentTimestamp = fetchServerTime();
                TrialManager.getInstance().setCurrentTime(currentTimestamp);
                if (startTime < 1) {
                    return TRIAL_DURATION_MILLISEC;
                }
            } catch (Exception e) {
                return -1;
            }

            // For a start 4 days before the fetched time, 259,200,000 - 345,600,000 is negative,
            // so 0 is returned.
            long remainingTime = TRIAL_DURATION_MILLISEC - (currentTimestamp - startTime);
            return remainingTime > 0 ? remainingTime : 0;
        }

        @Override
        public void run() {
            long amountToBeLeft;
            try {
                amountToBeLeft = syncTime();
                // Without a start time nothing is stored; syncTime has already updated
                // currentTime.
                if (startTime == -100) return;

                // A result of 0 stores the expired flag as 1 and sets state to 0. A positive
                // result stores 0 and sets the day count. A result of -1 leaves both untouched.
                if (amountToBeLeft == 0) {
                    TrialManager.storeValue(DZDazzleApplication.getAppContext(), "key_owuebapauwqbvzdvnwlvjhayupirfiughaek", "1");
                    TrialManager.getInstance().setState(0);
                } else if (amountToBeLeft > 0) {
                    int days = TrialManager.toRemainingDays(amountToBeLeft);
                    TrialManager.getInstance().setState(days);
                    TrialManager.storeValue(DZDazzleApplication.getAppContext(), "key_owuebapauwqbvzdvnwlvjhayupirfiughaek", "0");
                }
            } catch (Exception e) {
                Log.e(TAG, "run: " + e.getMessage());
            }
        }
    }

    /**
     * The minimal interface the backup file is reached through; XmlStore is its only
     * implementation here.
     */
    private interface KeyValueStore {
        void put(String key, String value);

        String getString(String key, String defaultValue);
    }

    /**
     * Each key is an element under the root and its value is that element's text, so keys must be
     * valid XML element names. Every call parses the whole file.
     */
    private static class XmlStore implements KeyValueStore {

        private final String filePath;

        XmlStore(String keyValueFile) {
            filePath = keyValueFile;
        }

        // The file lives on shared storage, so DTDs and entity expansion are refused
        private static void disableExternalEntities(DocumentBuilderFactory factory) {
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // feature not supported by this parser
            }
            factory.setExpandEntityReferences(false);
        }

        /**
         * getElementsByTagName searches all descendants, and the first match wins.
         */
        private String readValue(final String key) {
            try {
                FileInputStream inputStream = new FileInputStream(filePath);

                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                disableExternalEntities(documentBuilderFactory);
                DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                Document document = documentBuilder.parse(inputStream);
                Element rootElement = document.getDocumentElement();
                NodeList list = rootElement.getElementsByTagName(key);
                if (list.getLength() > 0) {
                    return list.item(0).getTextContent();
                }
                inputStream.close();
            } catch (ParserConfigurationException | SAXException | IOException e) {

            }
            return null;
        }

        /**
         * Updates the first element with the key or appends a new one, then rewrites the whole
         * file through a Transformer.
         */
        private void writeValue(String key, String value) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(filePath);

                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                disableExternalEntities(dbFactory);
                DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();
                Document document = documentBuilder.parse(inputStream);
                Element rootElement = document.getDocumentElement();
                NodeList list = rootElement.getElementsByTagName(key);
                if (list.getLength() > 0) {
                    list.item(0).setTextContent(value);
                } else {
                    Element e = document.createElement(key);
                    e.setTextContent(value);
                    rootElement.appendChild(e);
                }
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                StreamResult result = new StreamResult(new File(filePath));
                DOMSource source = new DOMSource(document);
                transformer.transform(source, result);
                inputStream.close();
            } catch (ParserConfigurationException | SAXException | TransformerException e) {
                Log.i(TAG, "putContentByKey: clean file");
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // A file that fails to parse or transform is deleted and recreated empty. This
                // drops every stored key and also this write.
                TrialManager.deleteStorageFile();
                TrialManager.ensureStorageFile();
            } catch (IOException e) {
                // A missing or unreadable file leaves the value unwritten and the file unchanged.
                Log.i(TAG, "putContentByKey: clean file");
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException ignored) {
                }
            }
        }

        @Override
        public void put(String key, String value) {
            writeValue(key, value);
        }

        @Override
        public String getString(String key, String defaultValue) {
            // readValue returns null for a missing key, an empty root or any read error, and all
            // of these map to defaultValue.
            String value = readValue(key);
            return value == null ? defaultValue : value;
        }
    }
}
