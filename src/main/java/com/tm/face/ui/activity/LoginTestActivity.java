/*
 * Offers two ways to log in: a test account fetched by getTestUserInfo, and a WeChat code
 * delivered through DataChangeManager. Both paths save the uid, put it into the shared HTTP
 * header, set AppConfig.userInfo, broadcast update_user_info with "loginOk", and close the screen
 * 200 ms later. The WeChat path makes two calls in order: weChatLogin turns the code into a uid,
 * then getUserInfo loads the profile with the header already updated.
 */
package com.tm.face.ui.activity;

import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.tm.face.R;
import com.tm.face.http.Http;
import com.tm.face.http.base.HttpLibResult;
import com.tm.face.http.base.HttpManager;
import com.tm.face.http.model.CreateApp;
import com.tm.face.http.model.UserInfo;
import com.tm.face.pos.DataChanger.Constants;
import com.tm.face.pos.DataChanger.DataChangeCallBack;
import com.tm.face.pos.DataChanger.DataChangeManager;
import com.tm.face.root.AppConfig;
import com.tm.face.ui.activity.base.BaseActivity;
import com.tm.face.ui.dialog.LoadingDialog;
import com.tm.face.utils.Save;
import com.tm.face.utils.ToastUtils;

public class LoginTestActivity extends BaseActivity implements DataChangeCallBack {
    private TextView tv_login_test;
    private ImageView return_btn_test;
    private LoadingDialog loadingDialog;

    @Override
    protected int getLayout() {
        // Paired with the unregister in onDestroy, so change callbacks reach this screen only
        // between layout setup and destruction.
        DataChangeManager.get().registerChangCallBack(LoginTestActivity.this);
        return R.layout.activity_login_test;
    }

    @Override
    protected void initView() {
        tv_login_test = findViewById(R.id.tv_login_test);
        return_btn_test = findViewById(R.id.return_btn_test);


    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        return_btn_test.setOnClickListener(v -> {
            finish();
        });
        tv_login_test.setOnClickListener(v -> {

            Http.get().getTestUserInfo(new HttpLibResult<UserInfo>() {
                @Override
                public void success(UserInfo data) {

                    // The uid is saved and set as a header before userInfo and the broadcast are
                    // updated, so listeners that react to "loginOk" already send it with their
                    // requests.
                    String uid = data.getId();
                    Save.instance.put("uid", uid);

                    HttpManager.get().updateHeader("uid", uid);
                    AppConfig.userInfo = data;
                    DataChangeManager.get().change(Constants.update_user_info, "loginOk");
                    ToastUtils.show(LoginTestActivity.this, "测试账号登录成功");
                    new Handler().postDelayed(() -> {
                        finish();
                    }, 200);


                }

                @Override
                public void err(String code, String msg) {

                }

                @Override
                public void over() {

                }
            });
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataChangeManager.get().unregisterChangCallBack(LoginTestActivity.this);
    }

    @Override
    public void change(Constants constants, Object data) {
        // Only get_we_chat_code is handled; its data is the code, which is passed on as a string
        // through toString.
        switch (constants) {
            case get_we_chat_code:
                // Created on the first code and reused for any later code.
                if (loadingDialog == null) loadingDialog = new LoadingDialog(this);
                loadingDialog.show();
                Http.get().weChatLogin(data.toString(), new HttpLibResult<CreateApp>() {
                    @Override
                    public void success(CreateApp weChatLoginModel) {

                        String uid = weChatLoginModel.getUid();
                        Save.instance.put("uid", uid);
                        HttpManager.get().updateHeader("uid", uid);
                        // Runs after the header update, so this profile request, which takes no
                        // uid argument, carries the new uid.
                        Http.get().getUserInfo(new HttpLibResult<UserInfo>() {
                            @Override
                            public void success(UserInfo data) {
                                AppConfig.userInfo = data;
                                DataChangeManager.get().change(Constants.update_user_info, "loginOk");

                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                ToastUtils.show(LoginTestActivity.this, "登录成功");
                                new Handler().postDelayed(() -> {
                                    finish();
                                }, 200);


                            }

                            @Override
                            public void err(String code, String msg) {
                                // Both error paths dismiss without a null check; this works
                                // because the dialog is created before weChatLogin starts.
                                loadingDialog.dismiss();
                                ToastUtils.show(LoginTestActivity.this, msg);
                            }

                            @Override
                            public void over() {

                            }
                        });
                    }

                    @Override
                    public void err(String code, String msg) {
                        loadingDialog.dismiss();
                        ToastUtils.show(LoginTestActivity.this, msg);
                    }

                    @Override
                    public void over() {

                    }
                });
                break;
        }
    }
}
