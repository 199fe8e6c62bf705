package com.obnevex.vizmato.capabilitytest;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.utils.MemoryAnalyser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class DeviceTest {
    private static final String TAG = "DeviceTest";

    /**
     * flags defined for available features
     * POST: post processing
     * SLOW_MOTION_LIVE: slow motion preview while recording
     * SLOW_MOTION_POST: slow motion post process
     * SD_VIDEO: SD (480p) video recording
     * HD_VIDEO: HD (720p) video recording
     * FHD_VIDEO: Full-HD (1080p) video recording
     * 4K_VIDEO: 4K video recording
     * HD_EDIT: in-app editing of HD video
     * FHD_EDIT: in-app editing of Full-HD video
     */
    private static final int FLAG_POST_PROCESSING = 1;
    private static final int FLAG_SLOW_MOTION_LIVE = 2;
    private static final int FLAG_SLOW_MOTION_POST = 3;
    private static final int FLAG_STEREO_AUDIO = 7;

    /**
     * Every FLAG_* value must stay distinct, because they share one list of Integers and are case
     * labels in getFeatureNameFromId, where a duplicate fails to compile. Their numeric order
     * carries no meaning.
     */
    public static final int FLAG_SD_VIDEO = 6;
    public static final int FLAG_HD_VIDEO = 5;
    public static final int FLAG_FHD_VIDEO = 4;
    public static final int FLAG_4K_VIDEO = 10;

    public static final int FLAG_HD_EDIT = 9;
    public static final int FLAG_FHD_EDIT = 8;


    /**
     * value for different capabilities values
     * MIN_CLOCK: minimum clock speed required, below this post-processing will be disabled
     * MIN_MIPS: minimum BogoMIPS required, below this post-processing and slow-motion live will be disabled
     * MIN_CLOCK_DUAL_CORE: this variable is unused (Note: Unused)
     * MIN_CLOCK_QUAD_CORE: this variable is unused (Note: Unused)
     * RAM_THR_POST_PROCESS: minimum RAM(bytes) required, below which post-processing will be disabled
     * RAM_THR_SLOW_MOTION: minimum RAM(bytes) required, below which slow motion effect will be disabled
     */

    private static final float  MIN_CLOCK                   = 30.0f;
    private static final float  MIN_CLOCK_DUAL_CORE         = 30.0f;
    private static final float  MIN_CLOCK_QUAD_CORE         = 30.0f;
    private static final float  MIN_MIPS                    = 30.0f;
    /**
     * 90 * 1024 * 1024 = 94,371,840 bytes, which fits in int before widening to long.
     */
    private static final long   RAM_THR_POST_PROCESS        = 90 * 1024 * 1024; //90MB
    /**
     * 7440 * 1024 = 7,618,560 bytes. It must stay below RAM_THR_POST_PROCESS, because checkRam
     * only tests it inside the post-processing branch.
     */
    private static final long   RAM_THR_SLOW_MOTION         = 7440 * 1024;

    //-------------------------------------------------------------------------------------------------------

    private static final int VIDEO_RESOLUTION_SIZE = 5;
    final static boolean VERBOSE = false;
    /**
     * VIDEO_* ids key RESOLUTION_MAP and are passed to the probe. Id 3 is unused, and
     * VIDEO_RESOLUTION_SIZE of 5 covers ids 0 to 4.
     */
    private static final int VIDEO_4K = 4;
    private static final int VIDEO_FHD = 0;
    private static final int VIDEO_HD = 1;
    private static final int VIDEO_SD = 2;

    /**
     * Device models that don't support Full-HD (1080p) video.
     */
    private static final String[] FHD_BLOCK_OUT_MODELS = new String[]{"HTC Desire 620G dual sim","GT-I9500"};


    /**
     * Returns 0 when the package can't be found.
     */
    public static int getVersionCode(Context context){ try { PackageManager manager = context.getPackageManager(); PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0); return info.versionCode; } catch (PackageManager.NameNotFoundException e) { return 0; }
    }

    /**
     * This method is used for checking whether this app is installed from play-store or not. If it
     * is installed from playstore server on normal device it will return true if it is installed from
     * other playstore or unknown it will return false.
     * If any exception occurred for any case it will return true.
     */
    public static boolean isFromPlayStore(Context context){
        String installerPackageName = null;
        try {
            String packageName = context.getPackageName();
            if (packageName == null){
                return false;
            }

            // Any other package name counts as not from the store, before the installer is even
            // read.
            if(!packageName.equalsIgnoreCase("com.obnevex.vizmato"))
                return false;

            PackageManager pm = context.getPackageManager();
            installerPackageName = pm.getInstallerPackageName(packageName);
            // Null means no installer was recorded, as with sideloaded or adb installs.
            if (installerPackageName == null){
                Log.e(TAG,"isFromPlayStore: install source is null");
                return false;
            }

            // "com.android.vending" is the Play Store installer package, and the match ignores
            // case.
            return installerPackageName.equalsIgnoreCase("com.android.vending");

        } catch (Exception e) {
            // Unlike the null checks above, an exception yields true.
            return true;//for any exception return true
        }
    }

    /**
     * Returns the app version as "versionName(versionCode)", or null if the package isn't found.
     */
    public static String getAppVersionString(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName + "(" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppVersion(Context context){
        String version;
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            int stringId = applicationInfo.labelRes;
            String appName;
            // A labelRes of 0 means the label was given as literal text, held in
            // nonLocalizedLabel.
            if (stringId == 0) {
                appName = applicationInfo.nonLocalizedLabel.toString();
            } else {
                appName = context.getString(stringId);
            }
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionName;
            version = appName+" "+versionName;
        }catch (Exception e){
            // Any failure, including a missing label, falls back to the bundled version string
            // resource.
            version = context.getResources().getString(R.string.about_text_version);
        }
        return version;
    }

    public static String getOsVersion(){
        String osVersion = Build.VERSION.RELEASE +" : "+ Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName();
        return osVersion;
    }

    public static String getDeviceInfo(Context context) {
        MemoryAnalyser memoryAnalyser = new MemoryAnalyser();
        StringBuilder info = new StringBuilder();
        info.append("\nPlease don't delete the content below.");
        try{
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            info.append("\nVersion : ")
                    .append(packageInfo.versionName);
            info.append("\nBuild number : ")
                    .append(packageInfo.versionCode);
        }catch (PackageManager.NameNotFoundException e) {
            info.append("\nVersion: ")
                    .append("null");
            info.append("\nBuild number : ")
                    .append("null");
        }
        info.append("\nOS version : ")
                .append(Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName())
                .append(" - ")
                .append(Build.VERSION.RELEASE);
        info.append("\nDevice model : ")
                .append(Build.BRAND + " - " + Build.MODEL);
        info.append("\nDevice language : ")
                .append(Locale.getDefault().getDisplayLanguage(Locale.ENGLISH));
        info.append("\nDisk space: ")
                .append(String.format(Locale.ENGLISH,"%.2fGB", memoryAnalyser.getTotalMegabytes() / 1024.0f));
        info.append("\nFree disk space: ")
                .append(String.format(Locale.ENGLISH,"%.2fGB", memoryAnalyser.getAvailableMegabytes() / 1024.0f));
        return info.toString();
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private ArrayList<Integer> flagList = new ArrayList<>();

    /**
     * Check Media supported by android media component i.e MediaCodec
     */

    private void checkMedia() {
        MediaCapabilityProbe probe = new MediaCodecProbe();
        // FHD_EDIT is only probed when FHD itself fails, so a device that supports FHD never
        // carries FHD_EDIT. HD follows the same pattern.
        if (!probe.isResolutionSupported(VIDEO_FHD)) {//if fhd is not supported can't upload at all
            addFlag(FLAG_FHD_VIDEO);
            if (!probe.isEditSupported(VIDEO_FHD, VIDEO_HD))//if fhd can't be edited, disable fhd editing
                addFlag(FLAG_FHD_EDIT);
        }

        if (!probe.isResolutionSupported(VIDEO_HD)) {//if hd is not supported can't upload at all
            addFlag(FLAG_HD_VIDEO);
            if (!probe.isEditSupported(VIDEO_HD, VIDEO_SD))//if hd can't be edited, disable hd editing
                addFlag(FLAG_HD_EDIT);
        }

        // An SD failure adds FLAG_POST_PROCESSING rather than FLAG_SD_VIDEO.
        if (!probe.isResolutionSupported(VIDEO_SD)) {//if sd is not supported can't edit
            addFlag(FLAG_POST_PROCESSING);
        }

        if(!probe.isResolutionSupported(VIDEO_4K)){
            addFlag(FLAG_4K_VIDEO);
        }
    }

    /**
     * Checks RAM available in device, to define if hardware features are supported or not.
     * It set flag FLAG_POST_PROCESSING & FLAG_SLOW_MOTION_LIVE
     */
    private void checkRam() {
        // maxMemory is the heap limit this VM may grow to, so both thresholds apply to the app's
        // heap, not to physical RAM.
        long maxMemory = Runtime.getRuntime().maxMemory();
        FILE_LOGGER.log("Mem info: " + Runtime.getRuntime().maxMemory() + " [ " + Runtime.getRuntime().totalMemory() + "/" + Runtime.getRuntime().freeMemory() + " ]\n");
        if (maxMemory < RAM_THR_POST_PROCESS) {
            addFlag(FLAG_POST_PROCESSING);
            Log.w(TAG, "Disabling Post processing since RAM available is < " + RAM_THR_POST_PROCESS);
            // Nested, so slow-motion live is only disabled when post-processing is disabled too.
            if (maxMemory < RAM_THR_SLOW_MOTION){
                Log.w(TAG, "Disabling Slow motion in live since RAM available is < " + RAM_THR_SLOW_MOTION);
                addFlag(FLAG_SLOW_MOTION_LIVE);
            }
        }
    }

    /**
     * Method which checks cpu mips & clock speed, to define if hardware features are supported or not.
     * It set flag FLAG_POST_PROCESSING & FLAG_SLOW_MOTION_LIVE
     */
    private void checkCpu() {
        int cpuCores = getProcessorCores();
        float cpuMinClock = getMinClock();
        // An unreadable clock comes back as -1, which is below MIN_CLOCK and so also disables
        // post-processing. The value is the raw cpuinfo_min_freq number, which the kernel reports
        // in kHz.
        if (cpuMinClock < MIN_CLOCK) {
            addFlag(FLAG_POST_PROCESSING);
            Log.w(TAG, "Disabling Post processing since cpuMinClock is < " + MIN_CLOCK);
        }
        float mipsFromCpuInfo = getBogoMipsFromCpuInfo();
        // Unlike the clock check, a missing or unparsable value (-1) is skipped by requiring a
        // positive result.
        if (mipsFromCpuInfo < MIN_MIPS && mipsFromCpuInfo > 0) {
            addFlag(FLAG_POST_PROCESSING);
            Log.w(TAG, "Disabling Post processing and Slow motion since mips is < " + MIN_MIPS);
            addFlag(FLAG_SLOW_MOTION_LIVE);
        }
    }

    private final FileLogger FILE_LOGGER = new FileLogger("/sdcard/deviceCapability.txt");

    private void addFlag(int flag) {
        // Keeps the list free of duplicates, so several checks may flag the same feature and it is
        // reported once. contains compares boxed Integers by value.
        if (!flagList.contains(flag))
            flagList.add(flag);
    }


    /**
     * Runs the capability checks and fills the list with the flags of unsupported features.
     *
     * @return returns a list of flag values.
     */
    public ArrayList<Integer> checkDeviceCapability() {
        Log.e(TAG, "checkDeviceCapability: ");

        long start = System.currentTimeMillis();

        // Both steps only add flags, so their order affects just the order of ids in the report.
        checkMedia();
        //block Full-HD and 4K on known models
        filterDeviceByModel();

        long end = System.currentTimeMillis();
        String result = getDisabledFeatureString();

        FILE_LOGGER.log("-----" + result);
        FILE_LOGGER.close();
        // This is the instance's own list and is never cleared, so calling again on the same
        // object returns it with earlier flags kept.
        return flagList;
    }

    /**
     * Disables Full-HD and 4K for blocked models, and 4K where no async codec is available.
     */
    private void filterDeviceByModel() {
        for (String blackModel: FHD_BLOCK_OUT_MODELS){
            // The model must match exactly, ignoring case. The first match ends the loop, since
            // every entry adds the same two flags.
            if (blackModel.equalsIgnoreCase(Build.MODEL)){
                addFlag(FLAG_FHD_VIDEO);
                addFlag(FLAG_4K_VIDEO);

                Log.v(TAG, "filterDeviceByModel: this model doesn't support Full-HD(1080p)");
                break;
            }
        }
        // 4K also needs API level 24 or later, regardless of model.
        if(!hasAsyncCodec()){
            addFlag(FLAG_4K_VIDEO);
        }
    }

    /**
     * Builds the features that got disabled into human readable string
     */
    @NonNull
    private String getDisabledFeatureString() {
        if (flagList.isEmpty()) {
            return "Supports all features";
        } else {
            StringBuilder reason = new StringBuilder();
            reason.append("Features disabled: ");
            // Each entry ends with ", ", e.g. "Features disabled: 4:Full-HD(1080p),
            // 10:4K(3840X2160), ".
            for (int id : flagList) {
                reason
                        .append(id)
                        .append(":")
                        .append(getFeatureNameFromId(id))
                        .append(", ");//comma separated
            }
            return reason.toString();
        }
    }

    /**
     * Extracts features names from the feature ID.
     *
     * @param featureId the flag value
     * @return the feature name
     */
    private String getFeatureNameFromId(int featureId) {
        switch (featureId) {
            case FLAG_POST_PROCESSING: return "post-processing";
            case FLAG_SLOW_MOTION_LIVE: return "slow-motion-live";
            case FLAG_SLOW_MOTION_POST: return "slow-motion-post";
            case FLAG_STEREO_AUDIO: return "stereo-audio";

            case FLAG_SD_VIDEO: return "SD(480p)";
            case FLAG_HD_VIDEO: return "HD(720p)";
            case FLAG_FHD_VIDEO: return "Full-HD(1080p)";
            case FLAG_4K_VIDEO: return "4K(3840X2160)";

            case FLAG_HD_EDIT: return "HD(720p) Edit";
            case FLAG_FHD_EDIT: return "Full-HD(1080p) Edit";

            // Any id not listed here prints as "unknown feature" instead of failing.
            default: return "unknown feature";
        }
    }

    /**
     * Get the first BogoMIPS value by reading /proc/cpuinfo
     *
     * @return the BogoMIPS value, or -1 if it can't be read
     */
    private float getBogoMipsFromCpuInfo() {
        String cpuInfo = executeShellCmd(new String[]{"/system/bin/cat", "/proc/cpuinfo"});
        FILE_LOGGER.log("cpuInfo \n" + cpuInfo);

        String toParse = null;
        // The value is taken from the piece after the colon that follows "BogoMIPS". Only the
        // first occurrence is used, so with one BogoMIPS line per core the first core's value is
        // taken.
        String tmp[] = cpuInfo.split(":");
        for (int a = 0; a < tmp.length; a++) {
            if (tmp[a].contains("BogoMIPS")) {
                toParse = tmp[++a];
                break;
            }
        }
        if (toParse == null) {
            Log.e(TAG, "Couldn't get MIPS");
            // -1 marks an unknown value, and checkCpu ignores values that are not positive.
            return -1;
        }
        toParse = toParse.trim();
        try {
            return Float.parseFloat(toParse);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Get the minimum clock of cpu0
     *
     * @return the minimum clock, or -1 if it can't be parsed
     */
    private float getMinClock() {
        String clkInfo = executeShellCmd(new String[]{"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"});
        try {
            // Float.parseFloat trims surrounding whitespace, so the trailing newline from cat is
            // accepted. Empty output from a failed command gives -1.
            return Float.parseFloat(clkInfo);
        } catch (NumberFormatException e) {
            return -1;
        }

    }

    /**
     * Executes shell command and collects its output
     *
     * @param commands commands to be executed
     * @return the output of the execution
     */
    private static String executeShellCmd(String[] commands) {
        InputStream bufferedReader = null;
        String cpuInfo = "";
        try {
            // Only stdout is read. stderr and the exit code are ignored.
            bufferedReader = new ProcessBuilder(commands)
                    .start().getInputStream();

            int i;
            byte[] buffer = new byte[1024];
            while ((i = bufferedReader.read(buffer)) != -1) {
                cpuInfo += new String(buffer, 0, i);
            }
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // On IOException the text read so far is returned. It may be empty but is never null.
        return cpuInfo;
    }

    /**
     * Gets available processor cores
     */
    private int getProcessorCores() {
        return Runtime.getRuntime().availableProcessors();
    }
    //-----------------------------------------------------------------------------------------------------------
    /**
     * Frame sizes for each VIDEO_* resolution id.
     */
    static final SparseArray<Rect> RESOLUTION_MAP = new SparseArray<>(VIDEO_RESOLUTION_SIZE);

    static {
        // SparseArray grows past its initial capacity, so VIDEO_RESOLUTION_SIZE is only a sizing
        // hint.
        RESOLUTION_MAP.put(VIDEO_4K, new Rect(0, 0, 3840, 2160));
        RESOLUTION_MAP.put(VIDEO_FHD, new Rect(0, 0, 1920, 1080));
        RESOLUTION_MAP.put(VIDEO_HD, new Rect(0, 0, 1280, 720));
        RESOLUTION_MAP.put(VIDEO_SD, new Rect(0, 0, 640, 480));
    }

    /**
     * Check can play/upload 720P video.
     *
     * @return boolean Playable
     */
    public static boolean canProcessHdVideo() {
        ArrayList<Integer> unSupportedFeatures = DZDazzleApplication.getUnSupportedFeatures();
        // True when either FHD or HD is supported, and false only when both are flagged. Reads the
        // app-wide list, not an instance's own.
        if (!unSupportedFeatures.contains(FLAG_FHD_VIDEO))
            return true;

        if (!unSupportedFeatures.contains(FLAG_HD_VIDEO))
            return true;

        return false;
    }

    /**
     * Check API level > 23
     */
    static boolean hasAsyncCodec(){
        // API level 24 is Android 7.0, so level 23 and below report no async codec.
        return (Build.VERSION.SDK_INT > 23);
    }
}
