/*
 * Relays WeChat's answers: onCreate passes the incoming intent to the shared API with this
 * activity as the handler, then finishes, so the screen never stays open.
 */
package com.tm.face.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tm.face.pos.DataChanger.Constants;
import com.tm.face.pos.DataChanger.DataChangeManager;

/**
 * Receives WeChat's answer to a login request and hands its code on as get_we_chat_code.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WeChat.initWeiXin must have run first, or getApi() returns null.
        WeChat.getInstance().getApi().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Cancelled, denied or non-login answers are dropped silently, so the waiting screen gets
        // no event.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            DataChangeManager.get().change(Constants.get_we_chat_code, ((SendAuth.Resp) resp).code);
        }
    }
}
