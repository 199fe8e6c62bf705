/*
 * Builds the list of feature ids the device cannot support by probing AVC codecs at several
 * resolutions and by checking the device model and OS level. Static helpers also read app version,
 * OS and device details. checkDeviceCapability runs the codec probe and then the model filter,
 * both adding to one deduplicated list, which it writes to the capability log and returns. Feature
 * ids map to names through featureName.
 */
package app.capability;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.utils.StorageMonitor;

import java.util.ArrayList;
import java.util.Locale;

public class DeviceCapability {

    private static final String logTag = "DeviceCapability";
    /**
     * Compared case-insensitively against Build.MODEL in filterDeviceByModel.
     */
    private static final String[] blacklistedModels ={ "HTC Desire 620G dual sim", "GT-I9500"};
    static final SparseArray<Rect> resolutions;
    /**
     * Accumulates across calls and is the same list checkDeviceCapability returns; disableFeature
     * keeps it free of duplicates.
     */
    private ArrayList<Integer> disabledFeatures = new ArrayList<>();

    private void disableFeature(int index) {
        if (!disabledFeatures.contains(index)) {
            disabledFeatures.add(index);
        }
    }

    /**
     * Returns false only when the app-wide unsupported list holds both 4 and 5; with just 4
     * listed, the result is true.
     */
    public static boolean isHdPlaybackSupported() {
        ArrayList<Integer> unSupportedFeatures = DZDazzleApplication.getUnSupportedFeatures();

        if (!unSupportedFeatures.contains(4)) {
            return true;
        } else
            return !unSupportedFeatures.contains(5);
    }

    // Resolution keys: 0 = 1080p, 1 = 720p, 2 = 480p, 4 = 2160p
    static {
        resolutions = new SparseArray<>(5);
        resolutions.put(4, new Rect(0, 0, 3840, 2160));
        resolutions.put(0, new Rect(0, 0, 1920, 1080));
        resolutions.put(1, new Rect(0, 0, 1280, 720));
        resolutions.put(2, new Rect(0, 0, 640, 480));
    }


    private final CapabilityLog capabilityLog = new CapabilityLog("/sdcard/deviceCapability.txt");

    // Probes resolution keys and disables the matching feature ids (see featureName())
    private void probeVideoCodecs() {
        // API 21 and up use CodecProbe21, older levels LegacyCodecProbe.
        CodecProbe probe = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            probe = new CodecProbe21();
        }
        else{
            probe = new LegacyCodecProbe();
        }
        // A failed full check at 1080p disables 4, and only then is 1080p decoding retried with a
        // 720p encoder, disabling 8 if that also fails. 720p follows the same pattern with a 480p
        // encoder and ids 5 and 9.
        if (!probe.canDecodeAtResolution(0)) {
            disableFeature(4);
            if (!probe.canEncodeAndDecode(0, 1)) {
                disableFeature(8);
            }
        }

        if (!probe.canDecodeAtResolution(1)) {
            disableFeature(5);
            if (!probe.canEncodeAndDecode(1, 2)) {
                disableFeature(9);
            }
        }

        // 480p and 2160p get only the full check, disabling 1 and 10 respectively.
        if (!probe.canDecodeAtResolution(2)) {
            disableFeature(1);
        }

        if (!probe.canDecodeAtResolution(4)) {
            disableFeature(10);
        }
    }

    private void filterDeviceByModel() {
        for (String model : blacklistedModels) {
            if (model.equalsIgnoreCase(Build.MODEL)) {
                disableFeature(4);
                disableFeature(10);
                Log.v(logTag,"filterDeviceByModel: this model doesn't support Full-HD(1080p)");
                break;
            }
        }
        // Feature 10 is disabled on any API level up to and including M, since isAboveMarshmallow
        // needs a level strictly above it.
        if (!isAboveMarshmallow()) {
            disableFeature(10);
        }
    }

    public static String getAppVersionLabel(Context context) {
        try {
            final ApplicationInfo applicationInfo = context.getApplicationInfo();
            final int stringId = applicationInfo.labelRes;
            // Uses the label resource when set, otherwise the non-localized label, then appends a
            // space and versionName; any exception falls back to a fixed string resource.
            return ((stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() :
                    context.getString(stringId))
                    + " "
                    + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception ex) {
            return context.getResources().getString(R.string.about_text_version);
        }
    }

    public static String getVersionWithCode(Context context) {
        String versionWithCode = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int verCode = packageInfo.versionCode;
            // Produces versionName followed by the code in parentheses, and stays null if the
            // package is not found.
            versionWithCode = packageInfo.versionName + "(" + verCode + ")";
        } catch (PackageManager.NameNotFoundException e) {

        }
        return versionWithCode;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String buildDeviceInfo(Context context) {
        StorageMonitor storageMonitor = new StorageMonitor();
        StringBuilder sbFeedBackInfo = new StringBuilder();
        sbFeedBackInfo.append("\n" + "Please don't delete the content below.");
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            sbFeedBackInfo.append("\n" + "Version : " + pinfo.versionName);
            sbFeedBackInfo.append("\n" + "Build number : " + pinfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            sbFeedBackInfo.append("\n" + "Version" + ": " + "null");
            sbFeedBackInfo.append("\n" + "Build number : " + "null");
        }

        // The OS name is the name of the public VERSION_CODES field at index SDK_INT in getFields
        // order.
        sbFeedBackInfo.append("\n" + "OS version : " + android.os.Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName() + " - " + Build.VERSION.RELEASE);
        sbFeedBackInfo.append("\n" + "Device model : " + android.os.Build.BRAND + " - " + android.os.Build.MODEL);
        sbFeedBackInfo.append("\n" + "Device language : " + Locale.getDefault().getDisplayLanguage(Locale.ENGLISH));
        // Megabyte counts are divided by 1024 and shown with two decimals, so 2048 becomes 2.00GB.
        sbFeedBackInfo.append("\n" + "Disk space: " + String.format(Locale.ENGLISH, "%.2fGB", storageMonitor.getTotalMegabytes() / (float) 1024));
        sbFeedBackInfo.append("\n" + "Free disk space: " + String.format(Locale.ENGLISH, "%.2fGB", storageMonitor.getAvailableMegabytes() / (float) 1024));

        return sbFeedBackInfo.toString();
    }

    private String describeDisabledFeatures() {
        if (disabledFeatures.isEmpty()) {
            return "Supports all features";
        }
        else{
            StringBuilder out = new StringBuilder();
            out.append("Features disabled: ");
            // For ids 4 and 8 this yields "Features disabled: 4:Full-HD(1080p), 8:Full-HD(1080p)
            // Edit, " with the trailing separator kept.
            for (int index : disabledFeatures){
                out.append(index)
                        .append(":")
                        .append(featureName(index))
                        .append(", ");
            }
            return out.toString();
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE + " : "
                + android.os.Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName();
    }

    static boolean isAboveMarshmallow() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
    }

    /**
     * Probing runs before the model filter and both only add ids. The returned list is this
     * instance's own field, so a later call adds to the same list.
     */
    public ArrayList<Integer> checkDeviceCapability() {
        Log.e(logTag, "checkDeviceCapability: ");
        System.currentTimeMillis();
        probeVideoCodecs();
        filterDeviceByModel();
        System.currentTimeMillis();
        String featureList = describeDisabledFeatures();
        this.capabilityLog.write("-----" + featureList);
        this.capabilityLog.close();
        return disabledFeatures;
    }

    private String featureName(int index) {
        switch (index) {
            case 10: return "4K(3840X2160)";
            case 4: return "Full-HD(1080p)";
            case 5: return "HD(720p)";
            case 6: return "SD(480p)";
            case 1: return "post-processing";
            case 2: return "slow-motion-live";
            case 8: return "Full-HD(1080p) Edit";
            case 9: return "HD(720p) Edit";
            case 7: return "stereo-audio";
            case 3: return "slow-motion-post";
            default: return "unknown feature";
        }
    }
}
