package com.tm.face.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The app's one IWXAPI, registered with the app id of the settings.
 */
public class WeChat {
    private static final WeChat weChat = new WeChat();
    private IWXAPI api;

    public static WeChat getInstance() {
        return weChat;
    }

    public void initWeiXin(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, false);
        api.registerApp(appId);
    }

    public IWXAPI getApi() {
        return api;
    }
}
