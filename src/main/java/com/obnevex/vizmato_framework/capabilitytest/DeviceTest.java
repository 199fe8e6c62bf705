/*
 * Probes the device and collects integer flags for features it should not offer. Constructing an
 * instance writes a build-info dump through FILE_LOGGER. checkDeviceCapability then runs the media
 * playback and edit probe and the model blocklist, and each of these adds flags to the instance's
 * flagList through addFlag. It then writes a readable summary, flushes the logger and returns that
 * list. The static helpers do not touch that state: canProcessHdVideo reads the
 * unsupported-feature list held by DZDazzleApplication, and the others report app version, install
 * source and a device description from package and build info.
 */
package com.obnevex.vizmato_framework.capabilitytest;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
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

	private static final String TAG = DeviceTest.class.getSimpleName();

	// Disabling features based on CPU speed

	private static final float MIN_CLOCK = 30f;
	private static final float MIN_CLOCK_QUAD_CORE = 30f;
	private static final float MIN_CLOCK_DUAL_CORE = 30f;
	/// CPU Mips test
	private static final float MIN_MIPS = 30f;

	// Disabling features based on RAM available
	private static final long RAM_THR_POST_PROCESS = (long) (90 * 1024 * 1024);
	/**
	 * Compared against Runtime.maxMemory in checkRam. The post-processing threshold above is 90
	 * MiB (94,371,840 bytes), and this one is only tested inside that branch, so live slow motion
	 * is flagged only when the heap limit is below both.
	 */
	private static final long RAM_THR_SLOW_MOTION = 7618560L;

	/**
	 * Feature ids stored in flagList; getFeatureNameFromId maps each one back to a label for the
	 * log summary.
	 */
	private static final int FLAG_POST_PROCESSING = 1;
	private static final int FLAG_SLOW_MOTION_LIVE = 2;
	private static final int FLAG_SLOW_MOTION_POST = 3;
	public static final int FLAG_FHD_VIDEO = 4;
	public static final int FLAG_HD_VIDEO = 5;
	public static final int FLAG_SD_VIDEO = 6;
	private static final int FLAG_STEREO_AUDIO = 7;
	public static final int FLAG_FHD_EDIT = 8;
	public static final int FLAG_HD_EDIT = 9;

	/**
	 * Indexes into RESOLUTION_MAP and arguments to the media probe; VIDEO_RESOLUTION_SIZE is the
	 * entry count and sets the map's initial capacity.
	 */
	static final int VIDEO_FHD = 0, VIDEO_HD = 1, VIDEO_SD = 2,
			VIDEO_RESOLUTION_SIZE = 3;

	// Flags of the features that are not supported
	private ArrayList<Integer> flagList = new ArrayList<Integer>();

	// Devices listed here automatically get Full-HD blocked
	private static final String[] FHD_BLOCK_OUT_MODELS = {
        "HTC Desire 620G dual sim",
        "GT-I9500",
    };

	static final boolean VERBOSE = false;

	// Debugging
	private final FileLogger FILE_LOGGER = new FileLogger("/sdcard/deviceCapability.txt");

	static final SparseArray<Rect> RESOLUTION_MAP = new SparseArray<Rect>(
			VIDEO_RESOLUTION_SIZE);

	static {
		// Each rect starts at the origin, so its width and height equal the frame size; for
		// example, VIDEO_HD gives 1280x720.
		RESOLUTION_MAP.put(VIDEO_FHD, new Rect(0, 0, 1920, 1080));
		RESOLUTION_MAP.put(VIDEO_HD, new Rect(0, 0, 1280, 720));
		RESOLUTION_MAP.put(VIDEO_SD, new Rect(0, 0, 640, 480));
	}

	/**
	 * Every construction writes the build dump before any check runs.
	 */
	public DeviceTest() {
		logDeviceInfo();
	}

	/**
	 * Keeps flagList free of duplicates, so a flag raised by several checks, such as
	 * FLAG_POST_PROCESSING, appears only once.
	 */
	private void addFlag(int flag) {
		if (!flagList.contains(flag))
			flagList.add(flag);
	}

	/// Checks whether HD video can be processed in this device
	public static boolean canProcessHdVideo()
	{
        // Reads the application-wide list, not this class's flagList. The result is true if either
        // FHD or HD is not blocked: {4} gives true through the HD branch, and {4,5} gives false.
        ArrayList<Integer> unSupportedFeatureList = DZDazzleApplication.getUnSupportedFeatures();
        if(!unSupportedFeatureList.contains(DeviceTest.FLAG_FHD_VIDEO))
            return true;
        else if(!unSupportedFeatureList.contains(DeviceTest.FLAG_HD_VIDEO))
            return true;
        else
            return false;
	}
	
	/**
	 * Flags post-processing when the minimum clock is under MIN_CLOCK. It flags both
	 * post-processing and live slow motion when BogoMIPS is positive but under MIN_MIPS.
	 */
	private void checkCpu() {

		getProcessorCores();

		// getMinClock returns -1 when the value can't be read, which is below MIN_CLOCK, so the
		// flag is set in that case too.
		if (getMinClock() < MIN_CLOCK) {
			addFlag(FLAG_POST_PROCESSING);
			Log.w(TAG, "Disabling Post processing since cpuMinClock is < " + MIN_CLOCK);
		}

		// CPU MIPS check
		float mips = getBogoMipsFromCpuInfo();
		// ignore -1
		if (mips < MIN_MIPS && mips > 0) {
			addFlag(FLAG_POST_PROCESSING);
			Log.w(TAG, "Disabling Post processing and Slow motion since mips is < " + MIN_MIPS);
			addFlag(FLAG_SLOW_MOTION_LIVE);
		}
	}

	/**
	 * Edit support at a size is only probed after playback at that size fails, and its second
	 * argument is the next smaller size (FHD with HD, HD with SD). SD has no lower size, so an SD
	 * playback failure flags post-processing rather than FLAG_SD_VIDEO.
	 */
	private void checkMedia()
	{
		MediaCapabilityChecker checkMedia = new MediaCapabilityProbe();

		if (!checkMedia.isPlaybackSupported(VIDEO_FHD)) {
			addFlag(FLAG_FHD_VIDEO);

			if (!checkMedia.isEditSupported(VIDEO_FHD, VIDEO_HD))
				addFlag(DeviceTest.FLAG_FHD_EDIT);
		}

		if (!checkMedia.isPlaybackSupported(VIDEO_HD)) {
			addFlag(FLAG_HD_VIDEO);
            if (!checkMedia.isEditSupported(VIDEO_HD, VIDEO_SD))
				addFlag(DeviceTest.FLAG_HD_EDIT);
        }

        if (!checkMedia.isPlaybackSupported(VIDEO_SD))
            addFlag(FLAG_POST_PROCESSING);

	}

	private void checkRam() {

		// maxMemory is the heap limit of this process, not the device's physical RAM.
		long ram = Runtime.getRuntime().maxMemory();

		FILE_LOGGER.write("Mem info: " + Runtime.getRuntime().maxMemory() + " [ " + Runtime.getRuntime().totalMemory() + "/" +
				Runtime.getRuntime().freeMemory() + " ]\n");


		if (ram < RAM_THR_POST_PROCESS) {
			addFlag(FLAG_POST_PROCESSING);
			Log.w(TAG, "Disabling Post processing since RAM available is < " + RAM_THR_POST_PROCESS);

			if (ram < RAM_THR_SLOW_MOTION) {
				Log.w(TAG, "Disabling Slow motion in live since RAM available is < " + RAM_THR_SLOW_MOTION);
				addFlag(FLAG_SLOW_MOTION_LIVE);
			}

		}
	}

	/**
	 * Executes a shell command
	 * 
	 * @param command
	 *            The command to execute
	 * @return Standard output of the command
	 */
	private static String executeShellCmd(String[] command) {
		Process p = null;
		InputStream out = null;
		String out_str = "";
		try {

			// Reads standard output in 1024-byte chunks until end of stream. On IOException,
			// whatever was collected so far is returned, which is an empty string if the process
			// failed to start.
			p = new ProcessBuilder(command).start();
			out = p.getInputStream();
			byte data[] = new byte[1024];
			while (out.read(data) != -1) {
				out_str += new String(data);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		return out_str;
	}

	/**
	 * Get minimum frequency with which device's CPU can run
	 */
	private float getMinClock() {
		// Reads the value for cpu0 only. Empty output, as executeShellCmd returns after an
		// IOException, fails to parse and yields -1.
		String[] command = { "/system/bin/cat",
				"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq" };
		float speed = -1;
		try {
			speed = Float.parseFloat(executeShellCmd(command));
		} catch (NumberFormatException nfe) {
		}
		return speed;
	}

	private void filterDeviceByModel()
	{
		// Matches Build.MODEL against the blocklist exactly but ignoring case, and stops at the
		// first hit since one flag is enough.
		for (String model: DeviceTest.FHD_BLOCK_OUT_MODELS) {
			if (model.equalsIgnoreCase(Build.MODEL)) {
				addFlag(DeviceTest.FLAG_FHD_VIDEO);
				Log.v(TAG, "filterDeviceByModel: this model doesn't support Full-HD(1080p)");
				break;
			}
		}
	}

	/**
	 * Get number of processor cores available
	 */
	private int getProcessorCores() {
		return Runtime.getRuntime().availableProcessors();
	}


	private float getBogoMipsFromCpuInfo() {
		// Splits the whole cpuinfo text on ':', so the value is taken from the token after the
		// first token containing BogoMIPS. Returns -1 if no such token exists or the value doesn't
		// parse as a float, and checkCpu skips that case.
		String[] command = { "/system/bin/cat", "/proc/cpuinfo" };
		String value = executeShellCmd(command);
		FILE_LOGGER.write("cpuInfo \n" + value);
		String[] tokens = value.split(":");
		String bogoMip = null;
		for (int i = 0; i < tokens.length; ++i) {
			if (tokens[i].contains("BogoMIPS")) {
				bogoMip = tokens[i + 1];
				break;
			}
		}

		if (bogoMip == null) {
			Log.e(TAG, "Couldn't get MIPS");
			return -1;
		} else {
			bogoMip = bogoMip.trim();
			try {
				return Float.parseFloat(bogoMip);
			} catch (NumberFormatException nfe) {
				return -1;
			}
		}
	}

	/**
	 * Checks capability of the device to support things
	 */
	public ArrayList<Integer> checkDeviceCapability() {

		Log.e(TAG, "checkDeviceCapability: ");

		long currTime = System.currentTimeMillis();

		// The media probe runs before the model filter; when both raise FLAG_FHD_VIDEO, addFlag
		// keeps a single entry.
		checkMedia();

		filterDeviceByModel();

		currTime = System.currentTimeMillis();
		String disabledFeatureStr = getDisabledFeatureString();
		FILE_LOGGER.write("-----" + disabledFeatureStr);
		FILE_LOGGER.flush();

		// Returns the instance's own list, so a second call on the same object keeps the earlier
		// flags.
		return flagList;
	}

	@NonNull
	private String getDisabledFeatureString() {
		// Example: flags [4, 8] produce "Features disabled: 4:Full-HD(1080p), 8:Full-HD(1080p)
		// Edit, " with a trailing separator.
		if(flagList.isEmpty())
			return "Supports all features";

		StringBuilder sb = new StringBuilder();
		sb.append("Features disabled: ");
		for(int flag : flagList) {
			sb.append(flag);
			sb.append(":");
			sb.append(getFeatureNameFromId(flag));
			sb.append(", ");
		}
		return sb.toString();
	}

	/**
	 * Ids outside the declared flags fall through to "unknown feature".
	 */
	private String getFeatureNameFromId(int id) {
		switch (id) {
		case FLAG_SLOW_MOTION_LIVE:
			return "slow-motion-live";
		case FLAG_SLOW_MOTION_POST:
			return "slow-motion-post";
		case FLAG_FHD_VIDEO:
			return "Full-HD(1080p)";
		case FLAG_HD_VIDEO:
			return "HD(720p)";
		case FLAG_SD_VIDEO:
			return "SD(480p)";
		case FLAG_POST_PROCESSING:
			return "post-processing";
		case FLAG_STEREO_AUDIO:
			return "stereo-audio";
        case FLAG_FHD_EDIT:
            return "Full-HD(1080p) Edit";
        case FLAG_HD_EDIT:
            return "HD(720p) Edit";
		}
		return "unknown feature";
	}

	/**
	 * Logs device's build information
	 */
	private void logDeviceInfo() {

		// Copies Build fields into locals and builds a full key/value list. It then appends that
		// list after a shorter summary and writes the whole block through FILE_LOGGER.
		String VERSION_RELEASE = Build.VERSION.RELEASE;
		String VERSION_INCREMENTAL = Build.VERSION.INCREMENTAL;
		int VERSION_SDK_NUMBER = Build.VERSION.SDK_INT;
		String BOARD = Build.BOARD;
		String BOOTLOADER = Build.BOOTLOADER;
		String BRAND = Build.BRAND;
		String CPU_ABI = Build.CPU_ABI;
		String CPU_ABI2 = Build.CPU_ABI2;
		String DISPLAY = Build.DISPLAY;
		String FINGERPRINT = Build.FINGERPRINT;
		String HARDWARE = Build.HARDWARE;
		String HOST = Build.HOST;
		String ID = Build.ID;
		String MANUFACTURER = Build.MANUFACTURER;
		String MODEL = Build.MODEL;
		String PRODUCT = Build.PRODUCT;
		String SERIAL = Build.SERIAL;
		String TAGS = Build.TAGS;
		long TIME = Build.TIME;
		String TYPE = Build.TYPE;
		String UNKNOWN = Build.UNKNOWN;
		String USER = Build.USER;

		StringBuilder sb = new StringBuilder();
		sb.append("VERSION.RELEASE : ").append(VERSION_RELEASE).append("\n");
		sb.append("VERSION.INCREMENTAL : ").append(VERSION_INCREMENTAL)
				.append("\n");
		sb.append("VERSION.SDK.NUMBER : ").append(VERSION_SDK_NUMBER)
				.append("\n");
		sb.append("BOARD : ").append(BOARD).append("\n");
		sb.append("BOOTLOADER : ").append(BOOTLOADER).append("\n");
		sb.append("BRAND : ").append(BRAND).append("\n");
		sb.append("CPU_ABI : ").append(CPU_ABI).append("\n");
		sb.append("CPU_ABI : ").append(CPU_ABI).append("\n");
		sb.append("CPU_ABI2 : ").append(CPU_ABI2).append("\n");
		sb.append("DISPLAY : ").append(DISPLAY).append("\n");
		sb.append("FINGERPRINT : ").append(FINGERPRINT).append("\n");
		sb.append("HARDWARE : ").append(HARDWARE).append("\n");
		sb.append("HOST : ").append(HOST).append("\n");
		sb.append("ID : ").append(ID).append("\n");
		sb.append("MANUFACTURER : ").append(MANUFACTURER).append("\n");
		sb.append("MODEL : ").append(MODEL).append("\n");
		sb.append("PRODUCT : ").append(PRODUCT).append("\n");
		sb.append("SERIAL : ").append(SERIAL).append("\n");
		sb.append("TAGS : ").append(TAGS).append("\n");
		sb.append("TIME : ").append(TIME).append("\n");
		sb.append("TYPE : ").append(TYPE).append("\n");
		sb.append("UNKNOWN : ").append(UNKNOWN).append("\n");
		sb.append("USER : ").append(USER);
		String buildInfo = sb.toString();

		// Device information
		StringBuilder sbFinal = new StringBuilder();
		sbFinal.append("--------------Device info---------------").append("\n");
		sbFinal.append("\tManufacturer: ").append(MANUFACTURER).append("\n");
		sbFinal.append("\tBoard: ").append(BOARD).append("\n");
		sbFinal.append("\tBrand: ").append(BRAND).append("\n");
		sbFinal.append("\tHardware: ").append(HARDWARE).append("\n");
		sbFinal.append("\tProduct: ").append(PRODUCT).append("\n");
		sbFinal.append("\tBootloader: ").append(BOOTLOADER).append("\n");
		sbFinal.append("\tID: ").append(ID).append("\n");
		sbFinal.append("\tSerial: ").append(SERIAL).append("\n");
		sbFinal.append("\tDisplay ID: ").append(DISPLAY).append("\n");
		sbFinal.append("\tModel: ").append(MODEL).append("\n");
		sbFinal.append("\tRelease: ").append(VERSION_RELEASE).append("\n");
		sbFinal.append("\tVersion: ")
				.append(Build.VERSION_CODES.class.getFields()[VERSION_SDK_NUMBER]
						.getName());
		sbFinal.append("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~")
				.append(buildInfo).append("\n");

		sbFinal.append("---------------------------------------").append("\n");

		FILE_LOGGER.write(sbFinal.toString());
	}

	public static String getAppVersion(Context context) {
		try {
			// Uses the label resource when labelRes is non-zero and the non-localized label
			// otherwise, then appends a space and versionName, as in "Editor 2.1". Any exception
			// along the way returns the about_text_version string instead.
			ApplicationInfo applicationInfo = context.getApplicationInfo();
			int stringId = applicationInfo.labelRes;
			String appNameVersion = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
			appNameVersion += " " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return appNameVersion;
		} catch (Exception e) { //just in case none of the above works.
			return context.getResources().getString(R.string.about_text_version);
		}
	}

	public static String getAppVersionString(Context context){
		// Stays null when the package manager can't find this package.
		String version = null;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return version;
	}

	public static String getDeviceInfo(Context context){
		MemoryAnalyser memAnalyser = new MemoryAnalyser();
		StringBuilder sb = new StringBuilder();

		// Disk sizes come from MemoryAnalyser in megabytes and are divided by 1024 to two
		// decimals; for example, 30720 MB prints "30.00GB". The default locale decides the decimal
		// separator.
		sb.append("\nPlease don't delete the content below.");
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			sb.append("\nVersion : " + pInfo.versionName);
			sb.append("\nBuild number : " + pInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			sb.append("\nVersion: null");
			sb.append("\nBuild number : null");
		}
		sb.append("\nOS version : " + Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName() + " - " + Build.VERSION.RELEASE);
		sb.append("\nDevice model : " + Build.BRAND + " - " + Build.MODEL);
		sb.append("\nDevice language : " + Locale.getDefault().getDisplayName());
		sb.append("\nDisk space: " + String.format(Locale.getDefault(), "%.2fGB",memAnalyser.getTotalMegabytes()/1024f));
		sb.append("\nFree disk space: " + String.format(Locale.getDefault(), "%.2fGB",memAnalyser.getAvailableMegabytes()/1024f));
		return sb.toString();
	}

	public static boolean isFromPlayStore(Context context){
		try {
			String pkgName = context.getPackageName();

			// Returns false for a null or different package name and for a null installer, and
			// true only when the installer name equals com.android.vending ignoring case. Any
			// exception returns true.
			if (pkgName == null)
				return false;
			if (!pkgName.equalsIgnoreCase("com.obnevex.vizmato"))
				return false;

			String source = context.getPackageManager().getInstallerPackageName(pkgName);
			if (source == null) {
				Log.e(TAG, "isFromPlayStore: install source is null");
				return false;
			}

			return source.equalsIgnoreCase("com.android.vending");
		}
		catch (Exception e){
			return true;
		}
	}

}
