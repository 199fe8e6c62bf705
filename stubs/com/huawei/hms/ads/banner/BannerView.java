// Stand-in for HMS Ads Kit's BannerView (not served by the registry): an empty view where a banner
// would show. There is no ad server here: a load reports no fill to the listener (on the main
// thread).
package com.huawei.hms.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;

public class BannerView extends FrameLayout {

    /** HMS Ads Kit's error code for "no ad served". */
    private static final int NO_AD = 3;

    private String adId;
    private BannerAdSize adSize;
    private AdListener listener;

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setBannerAdSize(BannerAdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The adParam, id and banner size go unread here, while HMS Ads Kit requests a banner for
     * them; onAdFailed arrives on a later main-loop turn, never during this call.
     */
    public void loadAd(AdParam adParam) {
        final AdListener target = listener;
        if (target == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onAdFailed(NO_AD);
            }
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
