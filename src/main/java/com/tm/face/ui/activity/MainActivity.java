/*
 * Builds the home screen from the tab models passed in the launching intent. It creates one
 * MainTabs fragment per model and shows them in a ViewPager linked to a sliding tab strip. It then
 * starts two independent network loads: device registration chained to the profile request, and
 * the version/config fetch. The profile button and the registration chain share loadingDialog and
 * the static AppConfig.userInfo. When a profile exists, the button opens MineActivity at once;
 * otherwise the profile callback opens it. Back must be pressed twice within two seconds to leave.
 */
package com.tm.face.ui.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.tm.face.R;
import com.tm.face.http.Http;
import com.tm.face.http.base.HttpLibResult;
import com.tm.face.http.base.HttpManager;
import com.tm.face.http.model.CreateApp;
import com.tm.face.http.model.MainTabModel;
import com.tm.face.http.model.UserInfo;
import com.tm.face.http.model.VersionStat;
import com.tm.face.pos.DataChanger.Constants;
import com.tm.face.pos.DataChanger.DataChangeManager;
import com.tm.face.root.AppConfig;
import com.tm.face.ui.activity.base.BaseActivity;
import com.tm.face.ui.dialog.LoadingDialog;
import com.tm.face.ui.fragment.MainTabs;
import com.tm.face.utils.Save;
import com.tm.face.utils.ToastUtils;
import com.tm.face.wxapi.WeChat;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {
    private SlidingTabLayout tab_layout;
    private ViewPager       viewPager;
    private String[]        titles;
    private TextView        search_tv;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 makes
     * the first press always exceed the 2000 ms window.
     */
    private long            exitTime        = 0;
    private LoadingDialog loadingDialog;
    /**
     * Filled once in initData in tab order and read by position in the adapter, so
     * fragments.get(i) always pairs with titles[i].
     */
    private ArrayList<Fragment> fragments       = new ArrayList<>();

    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        tab_layout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewPage);
        search_tv = findViewById(R.id.search_tv);
    }

    @Override
    protected void initData() {
        // Runs before the intent check, so WeChat is set up even when the tab list is missing; the
        // cast expects the config value to be a String.
        WeChat.getInstance()
              .initWeiXin(this, (String) AppConfig.getConfig()
                                                  .get("wx_appid"));
        ArrayList<MainTabModel> mainList = getIntent().getParcelableArrayListExtra("mainList");
        // Creating the dialog before the early return means the profile button and onStop still
        // find an instance when no tabs are built.
        loadingDialog = new LoadingDialog(this);
        // With no list, the tabs, the profile load and the config load are all skipped.
        if(mainList == null){
            ToastUtils.show(this, "数据错误, 重新启动试试");
            return;
        }
        // Titles and fragments grow in step: three models give titles[0..2] and three fragments in
        // the same order.
        titles = new String[mainList.size()];
        for (int i = 0; i < titles.length; i++){
            titles[i] = mainList.get(i).getTarget_name();
            fragments.add(new MainTabs(mainList.get(i).getId(), mainList.get(i).getTarget_name()));
        }
        // With this behaviour only the visible page reaches the resumed state; neighbouring pages
        // stop at started.
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(adapter);
        tab_layout.setViewPager(viewPager, titles, this, fragments);
        // Keeps one page on each side of the current one attached.
        viewPager.setOffscreenPageLimit(1);
        // Bolds the first title, which is the page the pager opens on.
        tab_layout.getTitleView(0).getPaint().setFakeBoldText(true);

        getUserInfo();
        getHttpConfig();
    }

    /**
     * Registers the device with the stored identifiers, using an empty string for any never saved,
     * then loads the profile. Failures close the loading dialog and leave AppConfig.userInfo
     * unchanged.
     */
    private void getUserInfo() {
        String imei = Save.instance.getString("imei", "");
        String oaid = Save.instance.getString("oaid", "");
        String mac = Save.instance.getString("mac", "");
        String androidId = Save.instance.getString("androidId", "");
        Http.get().createApp(imei, oaid, mac, androidId, new HttpLibResult<CreateApp>() {
            @Override
            public void success(CreateApp createApp) {
                // The uid is saved and put into the request header before the profile request is
                // made.
                Save.instance.put("uid", createApp.getUid());
                HttpManager.get().updateHeader("uid", createApp.getUid());
                Http.get().getUserInfo(new HttpLibResult<UserInfo>() {
                    @Override
                    public void success(UserInfo userInfo) {
                        // A tap on the profile button that found no profile waits under the dialog.
                        boolean tapped = AppConfig.userInfo == null && loadingDialog.isShowing();
                        AppConfig.userInfo = userInfo;
                        // Notifies registered listeners, including an open MineActivity, that the
                        // profile changed.
                        DataChangeManager.get().change(Constants.update_user_info, "");
                        if (tapped) {
                            loadingDialog.dismiss();
                            startActivity(new Intent(MainActivity.this, MineActivity.class));
                        }
                    }

                    @Override
                    public void err(String code, String msg) {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void over() {

                    }
                });
            }

            @Override
            public void err(String code, String msg) {
                loadingDialog.dismiss();
            }

            @Override
            public void over() {
            }
        });
    }


    /**
     * Stores the server's VersionStat in AppConfig.config; errors are ignored, so any earlier
     * value stays.
     */
    private void getHttpConfig() {
        Http.get().getVersionStat(new HttpLibResult<VersionStat>() {
            @Override
            public void success(VersionStat versionStat) {
                AppConfig.config = versionStat;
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
        search_tv.setOnClickListener((v) -> {
            startActivity(new Intent(this, SearchActivity.class));
        });

        findViewById(R.id.mine_btn).setOnClickListener((v) -> {
            // The dialog is dismissed in onStop, once another screen covers this one, or when the
            // profile request below ends.
            if(!loadingDialog.isShowing()){
                loadingDialog.show();
            }
            if(AppConfig.userInfo != null){
                startActivity(new Intent(this, MineActivity.class));
            }else {
                // With no profile yet, this reruns the whole registration chain, which opens the
                // profile page once the profile has loaded.
                getUserInfo();
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        if(loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: with exitTime 0, a press at 10000 ms differs by 10000 > 2000, so it records
            // the time and shows the hint. A second press at 11500 ms differs by 1500 and goes to
            // super, which leaves the screen.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                exitTime = System.currentTimeMillis();
                ToastUtils.show(this, "再按一次退出APP");
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            // Other keys return false without reaching super.
            return false;
        }
    }

    /**
     * Serves pages straight from the fragments list, so the pager always receives the same
     * fragment instances.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * Leaving this empty skips the base class's removal and state saving, so pages that leave
         * the offscreen range keep their fragments.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting POSITION_NONE makes the pager treat every page as changed whenever the
            // data set is notified.
            return POSITION_NONE;
        }
    }
}
