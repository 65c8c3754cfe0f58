/*
 * Shows the profile screen built from AppConfig.userInfo: avatar, nickname, VIP status, and a
 * settings list whose header holds a watermark switch. It stays current by listening for
 * update_user_info changes through DataChangeManager from initData until onDestroy. Menu taps are
 * mapped by label text to ModeState, then to the feedback screen, a web page whose URL comes from
 * config, or a logout request. A server switch controls a tryout button that logs in with a test
 * account and broadcasts the new profile. Account state is read from the Is_vip, Is_weixin and
 * Is_tel strings. The logout entries appear only when Is_weixin or Is_tel is "2".
 */
package com.tm.face.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tm.face.R;
import com.tm.face.http.Http;
import com.tm.face.http.base.HttpLibResult;
import com.tm.face.http.base.HttpManager;
import com.tm.face.http.model.Logout;
import com.tm.face.http.model.SwStateInfo;
import com.tm.face.http.model.UserInfo;
import com.tm.face.manager.PayManager;
import com.tm.face.pos.DataChanger.Constants;
import com.tm.face.pos.DataChanger.DataChangeCallBack;
import com.tm.face.pos.DataChanger.DataChangeManager;
import com.tm.face.root.AppConfig;
import com.tm.face.ui.activity.base.BaseActivity;
import com.tm.face.ui.layout.OnOffView;
import com.tm.face.utils.Save;
import com.tm.face.utils.ToastUtils;
import com.tm.face.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class MineActivity extends BaseActivity implements DataChangeCallBack {
    private TextView        nickname;
    private RecyclerView    mine_more_list;
    private MineAdapter     mineAdapter;
    private ImageView       icon, vip_img, return_btn;
    private TextView        vip_time, vip_go_in, tv_vip_tryout;
    private LinearLayout    user_info_layout;
    private RelativeLayout  vip_layout;
    private OnOffView       onOffView;


    @Override
    protected int getLayout() {
        return R.layout.activity_mine;
    }

    @Override
    protected void initView() {
        mine_more_list = findViewById(R.id.mine_more_list);
        icon = findViewById(R.id.icon);
        vip_layout = findViewById(R.id.vip_layout);
        nickname = findViewById(R.id.nickname);
        user_info_layout = findViewById(R.id.user_info_layout);
        vip_img = findViewById(R.id.vip_img);
        vip_go_in = findViewById(R.id.vip_go_in);
        vip_time = findViewById(R.id.vip_time);
        return_btn = findViewById(R.id.return_btn);
        tv_vip_tryout = findViewById(R.id.tv_vip_tryout);
    }

    @Override
    protected void initData() {
        mineAdapter = new MineAdapter();
        mine_more_list.setAdapter(mineAdapter);
        mine_more_list.setLayoutManager(new LinearLayoutManager(this));
        // Pairs with the unregister in onDestroy. Until then, change() can be invoked, for example
        // by MainActivity's profile load or by this screen's own test-account login.
        DataChangeManager.get().registerChangCallBack(this);

        // updateUserInfo dereferences AppConfig.userInfo, so the screen needs a loaded profile.
        // Both paths in MainActivity that open it do so only after the field is set.
        updateUserInfo();

        // In STORE_YYB mode the VIP panel is hidden and the nickname is replaced by the app name.
        // Other modes keep what updateUserInfo drew.
        switch (AppConfig.getPhoneMode()) {
            case STORE_YYB:
                vip_layout.setVisibility(View.GONE);
                nickname.setText(getResources().getString(R.string.app_name));
                break;
        }
        /* 调用接口判断是否显示测试账号登录入口*/
        Http.get()
            .getIsVipState(new HttpLibResult<SwStateInfo>() {
                @Override
                public void success(SwStateInfo swStateInfo) {
                    // The tryout button shows only when sw_state is exactly "1" and the user is
                    // not VIP; any other value hides it.
                    if (swStateInfo.getSw_state()
                                   .equals("1") && !UserUtils.isVip()) {
                        tv_vip_tryout.setVisibility(View.VISIBLE);
                    } else {
                        tv_vip_tryout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void err(String code, String msg) {

                }

                @Override
                public void over() {

                }
            });
    }


    @Override
    protected void setListener() {
        return_btn.setOnClickListener((v) -> finish());

        // Stores the inverse of the switch state under ai_check_switch, the same key
        // updateUserInfo reads for setDefOff. Turning the switch on therefore saves false.
        onOffView.setCheckBoxCall((isOn) -> {
            Save.instance
                .put("ai_check_switch", !isOn);
        });

        // The returned flag goes back to OnOffView. VIP users get true; anyone else is sent to
        // payment and gets false.
        onOffView.setOnClick(() -> {
            if (UserUtils.isVip()) {
                return true;
            } else {
                PayManager.goPay(this);
                return false;
            }
        });
        /* 点击使用测试账号登录*/
        tv_vip_tryout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Http.get()
                    .getVipUserInfo(new HttpLibResult<UserInfo>() {
                        @Override
                        public void success(UserInfo data) {
                            // The test account's id becomes the uid, both in storage and in the
                            // request header, and its data replaces the global profile.
                            String uid = data.getId();
                            Save.instance
                                .put("uid", uid);
                            HttpManager.get()
                                       .updateHeader("uid", uid);

                            AppConfig.userInfo = data;

                            // Broadcasting "loginOk" reaches this activity's own change(), which
                            // redraws the profile.
                            DataChangeManager.get()
                                             .change(Constants.update_user_info, "loginOk");

                            ToastUtils.show(MineActivity.this, "测试账号登录成功");

                            // Closes the screen 200 ms later instead of immediately.
                            new Handler().postDelayed(() -> finish(), 200);
                        }

                        @Override
                        public void err(String code, String msg) {

                        }

                        @Override
                        public void over() {

                        }
                    });
            }
        });
        user_info_layout.setOnClickListener((v) -> {
            switch (AppConfig.getPhoneMode()) {
                case STORE_YYB:
                    break;
                default:
                    // Taps open the login screen unless Is_weixin or Is_tel is already "2". In
                    // STORE_YYB mode a tap does nothing.
                    if (!AppConfig.userInfo.getIs_weixin()
                                           .equals("2") && !AppConfig.userInfo.getIs_tel()
                                                                              .equals("2")) {
                        startActivity(new Intent(this, LoginActivity.class));
                    }
                    break;
            }
        });

        vip_layout.setOnClickListener((v) -> {
            PayManager.goPay(this);
        });

        // Labels must match the strings added in updateUserInfo exactly; any other text maps to
        // none and does nothing. Both account entries map to logout and are told apart later by
        // label.
        mineAdapter.setOnItemClickListener((adapter, view, position) -> {
            String          label = mineAdapter.getData()
                                               .get(position);
            final ModeState modeState;
            switch (label) {
                case "问题反馈":
                    modeState = ModeState.feedback;
                    break;
                case "服务协议":
                    modeState = ModeState.fuwu;
                    break;
                case "隐私政策":
                    modeState = ModeState.yinsi;
                    break;
                case "版权声明":
                    modeState = ModeState.banquan;
                    break;
                case "退出登录":
                    modeState = ModeState.logout;
                    break;
                case "注销":
                    modeState = ModeState.logout;
                    break;
                default:
                    modeState = ModeState.none;
                    break;
            }
            switch (modeState) {
                case feedback:
                    startActivity(new Intent(this, FeedBackActivity.class));
                    break;
                case fuwu:
                    // Each web entry passes its title and the URL read from config under its own
                    // key. A missing key puts a null URL into the extra.
                    startActivity(new Intent(this, WebActivity.class).putExtra("title", "服务协议")
                                                                     .putExtra("url", (String) AppConfig.getConfig()
                                                                                                        .get("fuwu_url")));
                    break;
                case yinsi:
                    startActivity(new Intent(this, WebActivity.class).putExtra("title", "隐私政策")
                                                                     .putExtra("url", (String) AppConfig.getConfig()
                                                                                                        .get("yinsi_url")));
                    break;
                case banquan:
                    startActivity(new Intent(this, WebActivity.class).putExtra("title", "版权声明")
                                                                     .putExtra("url", (String) AppConfig.getConfig()
                                                                                                        .get("banquan_url")));
                    break;
                case logout:
                    Http.get()
                        .logout(new HttpLibResult<Logout>() {
                            @Override
                            public void success(Logout logout) {
                                // Both account entries show the server's logout text. Only "退出登录"
                                // also broadcasts "logout" and closes the screen 500 ms later,
                                // while "注销" leaves the screen open.
                                ToastUtils.showLong(MineActivity.this, logout.getLogout_text());
                                if (label.equals("退出登录")) {
                                    DataChangeManager.get()
                                                     .change(Constants.update_user_info, "logout");
                                    new Handler().postDelayed(() -> {
                                        finish();
                                    }, 500);
                                }
                            }

                            @Override
                            public void err(String code, String msg) {

                            }

                            @Override
                            public void over() {

                            }
                        });
                    break;
                case none:
                    break;
            }
        });
    }

    /**
     * Redraws everything from AppConfig.userInfo. It replaces the list data and header on each
     * call and rebinds onOffView to the switch in the newly inflated header.
     */
    private void updateUserInfo() {
        Glide.with(this)
             .load(AppConfig.userInfo.getAvatar())
             .into(icon);

        nickname.setText(AppConfig.userInfo.getNickname());
        // Is_vip "1" means VIP. A Vip_time containing any of the three lifetime words gets the
        // top-tier image, an empty date and no button. Any other VIP time shows the date with a
        // renew label. Non-VIP users get the first-tier image and an open label.
        if(AppConfig.userInfo.getIs_vip()
                        .equals("1")){

            if(AppConfig.userInfo.getVip_time()
                                 .contains("终身") || AppConfig.userInfo.getVip_time()
                                                                        .contains("终生") || AppConfig.userInfo.getVip_time()
                                                                                                               .contains("永久")){
                vip_img.setImageResource(R.mipmap.vip_state_img_3);
                vip_time.setText("");
                vip_go_in.setVisibility(View.GONE);
            }else {
                vip_img.setImageResource(R.mipmap.vip_state_img_2);
                vip_time.setVisibility(View.VISIBLE);
                vip_time.setText(AppConfig.userInfo.getVip_time());
                vip_go_in.setVisibility(View.VISIBLE);
                vip_go_in.setText("续费VIP");
            }
        }else{
            vip_img.setImageResource(R.mipmap.vip_state_img_1);
            vip_time.setText("");
            vip_go_in.setVisibility(View.VISIBLE);
            vip_go_in.setText("立即开通");
        }

        // Both branches build the same header and switch and differ only in the list. For example,
        // Is_weixin "1" and Is_tel "1" give four items, while Is_weixin "2" adds the two account
        // entries for six.
        if (!AppConfig.userInfo.getIs_weixin()
                               .equals("2") && !AppConfig.userInfo.getIs_tel()
                                                                  .equals("2")) {
            List<String> mineItems = new ArrayList<>();
            mineItems.add("问题反馈");
            mineItems.add("服务协议");
            mineItems.add("隐私政策");
            mineItems.add("版权声明");
            mineAdapter.setNewData(mineItems);
            View view = LayoutInflater.from(this)
                                      .inflate(R.layout.item_mine_list_header, null);
            mineAdapter.setHeaderView(view);

            onOffView = view.findViewById(R.id.onOffView);
            // With nothing saved the default is true, so the switch starts off. Once a value has
            // been saved, the stored flag is what this reads.
            onOffView.setDefOff(Save.instance
                                    .getBoolean("ai_check_switch", true));

            onOffView.setCheckBoxCall((isOn) -> {
                Save.instance
                    .put("ai_check_switch", !isOn);
            });

            onOffView.setOnClick(() -> {
                if (UserUtils.isVip()) {
                    return true;
                } else {
                    PayManager.goPay(this);
                    return false;
                }
            });
            ((TextView) view.findViewById(R.id.title)).setText("AI一键换脸水印");
        } else {
            List<String> mineItems = new ArrayList<>();
            mineItems.add("问题反馈");
            mineItems.add("服务协议");
            mineItems.add("隐私政策");
            mineItems.add("版权声明");
            mineItems.add("退出登录");
            mineItems.add("注销");
            mineAdapter.setNewData(mineItems);
            View view = LayoutInflater.from(this)
                                      .inflate(R.layout.item_mine_list_header, null);
            mineAdapter.setHeaderView(view);

            onOffView = view.findViewById(R.id.onOffView);
            onOffView.setDefOff(Save.instance
                                    .getBoolean("ai_check_switch", true));

            // Same storage and VIP gate as the listeners set in setListener, applied here to the
            // switch of the new header.
            onOffView.setCheckBoxCall((isOn) -> {
                Save.instance
                    .put("ai_check_switch", !isOn);
            });

            onOffView.setOnClick(() -> {
                if (UserUtils.isVip()) {
                    return true;
                } else {
                    PayManager.goPay(this);
                    return false;
                }
            });
            ((TextView) view.findViewById(R.id.title)).setText("AI一键换脸水印");
        }
    }

    @Override
    public void change(Constants constants, Object value) {
        // Only update_user_info is handled, and the value is ignored, so "", "loginOk" and
        // "logout" all trigger the same redraw.
        switch (constants) {
            case update_user_info:
                updateUserInfo();
                // Reapplies the STORE_YYB app-name override, because updateUserInfo has just
                // written the real nickname again.
                if (AppConfig.getPhoneMode() == AppConfig.PhoneMode.STORE_YYB) {
                    nickname.setText(getResources().getString(R.string.app_name));
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataChangeManager.get()
                         .unregisterChangCallBack(this);
    }

    /**
     * Binds each label string to the title view of one item_mine_list row.
     */
    private static class MineAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public MineAdapter() {
            super(R.layout.item_mine_list);
        }

        @Override
        protected void convert(BaseViewHolder holder, String s) {
            TextView tvName = holder.getView(R.id.title);
            tvName.setText(s);
        }
    }

    /**
     * Intermediate step between label text and action. logout is shared by two labels, and none
     * covers any label not listed.
     */
    enum ModeState {
        feedback,
        fuwu,
        yinsi,
        banquan, logout, none
    }
}
