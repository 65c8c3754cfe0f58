/*
 * Login screen. Phone login asks the server for an SMS code, then sends phone and code. WeChat
 * login sends an auth request, and the code comes back as a get_we_chat_code event through
 * DataChangeManager, which this activity listens to from initData until onDestroy. Both ways end
 * in loginOk. It saves and sends the uid, then fetches the profile before broadcasting
 * update_user_info and closing.
 */
package com.tm.face.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tm.face.R;
import com.tm.face.http.Http;
import com.tm.face.http.base.ToastResult;
import com.tm.face.http.base.HttpManager;
import com.tm.face.http.model.CreateApp;
import com.tm.face.http.model.SwStateInfo;
import com.tm.face.http.model.UserInfo;
import com.tm.face.pos.DataChanger.Constants;
import com.tm.face.pos.DataChanger.DataChangeCallBack;
import com.tm.face.pos.DataChanger.DataChangeManager;
import com.tm.face.root.AppConfig;
import com.tm.face.ui.activity.base.BaseActivity;
import com.tm.face.utils.Save;
import com.tm.face.utils.ToastUtils;
import com.tm.face.wxapi.WeChat;

/**
 * Login by phone code or by WeChat, and the entry to the test account when its switch is on.
 */
public class LoginActivity extends BaseActivity implements DataChangeCallBack {
    private EditText phone, code;
    private View test_login;

    @Override
    protected int getLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        phone = findViewById(R.id.phone);
        code = findViewById(R.id.code);
        test_login = findViewById(R.id.test_login);
    }

    @Override
    protected void initData() {
        // Registered before any request goes out, so the WeChat code event can reach this screen;
        // onDestroy removes it again.
        DataChangeManager.get().registerChangCallBack(this);
        Http.get().getSwState(new ToastResult<SwStateInfo>(LoginActivity.this) {
            @Override
            public void success(SwStateInfo swStateInfo) {
                // Any sw_state other than "1", null included, keeps the test-login entry hidden.
                test_login.setVisibility("1".equals(swStateInfo.getSw_state()) ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void setListener() {
        findViewById(R.id.return_btn).setOnClickListener(v -> finish());
        test_login.setOnClickListener(v -> startActivity(new Intent(this, LoginTestActivity.class)));
        findViewById(R.id.get_code_btn).setOnClickListener(v -> {
            String tel = phone.getText().toString().trim();
            if (tel.isEmpty()) {
                ToastUtils.show(this, "请输入手机号");
                return;
            }
            Http.get().getSMSCode(tel, new ToastResult<CreateApp>(LoginActivity.this) {
                @Override
                public void success(CreateApp createApp) {
                    ToastUtils.show(LoginActivity.this, "验证码已发送");
                }
            });
        });
        // Phone and code are sent as typed, trimmed. On success, the same loginOk path as the
        // WeChat login runs.
        findViewById(R.id.login_btn).setOnClickListener(v -> Http.get().loginPhone(phone.getText().toString().trim(),
                code.getText().toString().trim(), new ToastResult<CreateApp>(LoginActivity.this) {
                    @Override
                    public void success(CreateApp createApp) {
                        loginOk(createApp);
                    }
                }));
        // Starts WeChat's auth screen with the snsapi_userinfo scope and the state "login".
        // Nothing further happens here: the result arrives later through change().
        findViewById(R.id.wechat_btn).setOnClickListener(v -> {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "login";
            WeChat.getInstance().getApi().sendReq(req);
        });
    }

    @Override
    public void change(Constants constants, Object value) {
        // Only the WeChat code event is handled; update_user_info, which loginOk itself
        // broadcasts, is ignored here. value.toString() is taken as the auth code.
        if (constants == Constants.get_we_chat_code) {
            Http.get().weChatLogin(value.toString(), new ToastResult<CreateApp>(LoginActivity.this) {
                @Override
                public void success(CreateApp createApp) {
                    loginOk(createApp);
                }
            });
        }
    }

    /** Saves the uid, sends it as the header, loads the profile, tells the screens and closes. */
    private void loginOk(CreateApp createApp) {
        // The uid is stored with Save and also set as a header. The header must be set first,
        // because the getUserInfo request below is sent with the headers current at that moment.
        Save.instance.put("uid", createApp.getUid());
        HttpManager.get().updateHeader("uid", createApp.getUid());
        Http.get().getUserInfo(new ToastResult<UserInfo>(LoginActivity.this) {
            @Override
            public void success(UserInfo userInfo) {
                AppConfig.userInfo = userInfo;
                // Other registered screens learn of the login only after AppConfig.userInfo holds
                // the new profile, so they read fresh data. If getUserInfo fails, a toast shows
                // and the screen stays open.
                DataChangeManager.get().change(Constants.update_user_info, "loginOk");
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, DataChangeManager would keep a reference to the destroyed activity and
        // keep calling it.
        DataChangeManager.get().unregisterChangCallBack(this);
    }
}
