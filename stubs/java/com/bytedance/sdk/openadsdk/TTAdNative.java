// Stand-in for the splash-ad SDK (an ad service, not rebuilt here): init succeeds, a splash load
// reports that there is no ad.
package com.bytedance.sdk.openadsdk;

public interface TTAdNative {

    interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout);
}
