/*
 * Holds the client and cloud-storage settings read once from the AGConnect services configuration,
 * plus a User-Agent string describing the library, device and installed HMS Core version. A single
 * instance is built eagerly when the class initializes and is shared through getInstance(), so the
 * AGConnect instance must already have a context by the time this class is first used.
 */
package com.huawei.agconnect.cloud.storage.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.AGConnectOptions;
import com.huawei.agconnect.config.AGConnectServicesConfig;

/**
 * 获取配置
 */
public final class StorageConfig {

    /**
     * Built during class initialization: if the constructor throws, the first use of the class
     * fails with an ExceptionInInitializerError that wraps the IllegalArgumentException.
     */
    private static final StorageConfig instance = new StorageConfig();

    /**
     * App信息
     */
    public final String appId;

    /**
     * 客户端Id
     */
    public final String clientId;

    /**
     * 产品Id
     */
    public final String productId;

    /**
     * 请求url
     */
    public final String storageUrl;

    /**
     * 默认的已存储的
     */
    public final String defaultStorage;

    /**
     * userAgent
     */
    public final String userAgent;

    private StorageConfig() {
        Context context = AGConnectInstance.getInstance().getContext();
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        // Each value is looked up by its slash-separated path in the services configuration, and
        // all of them are read only here into final fields, so this instance never sees later
        // configuration changes.
        AGConnectOptions options = AGConnectServicesConfig.fromContext(context);
        this.appId = options.getString("client/app_id");
        this.clientId = options.getString("client/client_id");
        this.productId = options.getString("client/product_id");
        this.storageUrl = options.getString("service/cloudstorage/storage_url");
        this.defaultStorage = options.getString("service/cloudstorage/default_storage");
        // Resulting form: library/version (OS release; model; manufacturer; display build)
        // HMS/<version>, where the HMS part comes from getHmsVersion.
        this.userAgent = "com.huawei.agconnect.cloud.storage/1.3.1.100 (OS " + Build.VERSION.RELEASE + "; "
                + Build.MODEL + "; " + Build.MANUFACTURER + "; " + Build.DISPLAY + ") HMS/" + getHmsVersion(context);
    }

    /**
     * getInstance
     *
     * @return StorageConfig
     */
    public static StorageConfig getInstance() {
        return instance;
    }

    /**
     * Reads the versionName of the com.huawei.hwid package. A missing package is logged and, like
     * a null versionName, yields the placeholder text, so the result is never null.
     */
    private static String getHmsVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        String versionName;
        try {
            versionName = pm.getPackageInfo("com.huawei.hwid", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AGConnectStorageConfig", "Unable to find HMSCore in package manager", e);
            versionName = null;
        }
        if (versionName == null) {
            return "[No HMS native app]";
        } else {
            return versionName;
        }
    }
}
