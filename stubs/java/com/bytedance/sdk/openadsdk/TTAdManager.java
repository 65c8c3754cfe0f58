// Stand-in for the splash-ad SDK (an ad service, not rebuilt here): init succeeds, a splash load
// reports that there is no ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return (slot, listener, timeout) -> listener.onError(20001, "no ad");
    }
}
