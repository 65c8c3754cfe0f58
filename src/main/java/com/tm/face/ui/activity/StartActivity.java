/*
 * Runs the launch screen: it obtains the phone-state permission (through a dialog, or through
 * PermissionActivity in STORE_YYB mode), may show a TTAdSdk splash ad, then either shows a
 * three-page GIF intro or goes straight to MainActivity. The permission, activity-result and ad
 * callbacks lead into start(). The isRun flag lets start() run its body only once. start() picks
 * the intro or the jump from the saved isFirstStart flag. jumpMainActivity configures the shared
 * HttpManager from saved device identifiers and a WebView user agent, then fetches the main tab
 * list and hands it to MainActivity, while the intro's dot indicator is a list of three Booleans
 * kept in step with the ViewPager by the page listener.
 */
package com.tm.face.ui.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tm.face.R;
import com.tm.face.http.Http;
import com.tm.face.http.base.HttpLibResult;
import com.tm.face.http.base.HttpManager;
import com.tm.face.http.model.MainTabModel;
import com.tm.face.root.AppConfig;
import com.tm.face.ui.activity.base.BaseActivity;
import com.tm.face.ui.dialog.PermissionDialog;
import com.tm.face.utils.LogUtils;
import com.tm.face.utils.Save;
import com.tm.face.utils.Super;
import com.tm.face.utils.ToastUtils;
import com.tm.face.utils.Time;
import com.tm.face.utils.VivoTimers;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class StartActivity extends BaseActivity {

    private RecyclerView list;
    /**
     * Filled in jumpMainActivity with user agent, base URLs, version, stored identifiers and
     * channel, then passed to HttpManager.get().init.
     */
    private HttpManager.HttpBuilder httpBuilder = new HttpManager.HttpBuilder();
    /**
     * Set by the first start() call, so later calls from the ad, permission or activity-result
     * paths cannot run the intro or the jump a second time.
     */
    private boolean isRun = false;
    /**
     * Kept in a field so onRequestPermissionsResult can dismiss it after a grant; stays null when
     * the permission was already held, below API 23, or in STORE_YYB mode.
     */
    private PermissionDialog permissionDialog;
    private FrameLayout ad_layout;
    private Button start_btn;
    private ViewPager viewPager;
    private RelativeLayout first_layout;
    private Adapter adapter;
    /**
     * Dot state for the three intro pages, with only the selected page true; created in
     * firstStart, the same place the pager gets its adapter, so the page listener never sees it
     * null.
     */
    private ArrayList<Boolean> data;

    @Override
    protected void initView() {
        list = findViewById(R.id.list);
        ad_layout = findViewById(R.id.ad_layout);
        start_btn = findViewById(R.id.start_btn);
        viewPager = findViewById(R.id.viewPager);
        first_layout = findViewById(R.id.first_layout);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_start;
    }

    @Override
    protected void initData() {
        switch (AppConfig.getPhoneMode()) {
            case STORE_YYB:
                // In STORE_YYB mode, permission handling is handed to PermissionActivity after a
                // one-second delay, and the flow resumes only through onActivityResult with
                // request code 200.
                new Handler(Looper.getMainLooper()).postDelayed(() -> startActivityForResult(new Intent(this, PermissionActivity.class), 200), 1000);
                break;
            default:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        // The dialog callback receives a string: "submit" requests the permission
                        // and closes the dialog. Any other value shows a notice that only closes
                        // itself, so this branch neither dismisses permissionDialog nor continues
                        // the launch flow.
                        permissionDialog = new PermissionDialog(this, s -> {
                            if (s.equals("submit")) {
                                checkPermission();
                                permissionDialog.dismiss();
                            } else {
                                new AlertDialog.Builder(this).setMessage("抱歉，您在同意隐私政策与服务条款后方可继续使用本软件").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        dialogInterface.dismiss();
                                    }
                                }).show();
                            }
                        });
                        permissionDialog.show();
                    } else {
                        // Permission already held, so go straight to the ad step; below API 23
                        // runtime permissions do not apply and the else below does the same.
                        startAd();
                    }
                } else {
                    startAd();
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 99 from PermissionActivity continues to start(); any other result
        // leaves the screen without a next step.
        switch (resultCode) {
            case 99:
                start();
                break;
        }
    }

    @Override
    protected void setListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Remembers the previously selected page so the start button reacts only to moves
            // between pages 1 and 2.
            int upIndex = 0;

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Marks only the selected page true, e.g. position 2 gives [false, false, true],
                // then resubmits the list so the dots redraw.
                for (int j = 0; j < 3; j++) {
                    data.set(j, j == position);
                }
                adapter.setNewData(data);
                // Arriving at the last page from page 1 fades the button from alpha 0 to 1 over
                // 300 ms and makes it visible after 100 ms. Going back to page 1 fades it to 0 and
                // sets GONE once alpha reaches exactly 0. Other moves, such as 0 to 2 in one step,
                // leave the button unchanged.
                if (upIndex == 1 && position == 2) {
                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
                    valueAnimator.setDuration(300);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            float fract = ((float) valueAnimator.getAnimatedValue());
                            start_btn.setAlpha(fract);
                        }
                    });
                    valueAnimator.start();
                    new Handler().postDelayed(() -> start_btn.setVisibility(View.VISIBLE), 100);

                } else if (upIndex == 2 && position == 1) {
                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0);
                    valueAnimator.setDuration(300);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            float fract = ((float) valueAnimator.getAnimatedValue());
                            start_btn.setAlpha(fract);
                            if (fract == 0) {
                                start_btn.setVisibility(View.GONE);
                            }
                        }
                    });
                    valueAnimator.start();
                }
                // Updated only after the checks, so they compare against the page that was showing
                // before this selection.
                upIndex = position;

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The button is reachable only on the last intro page and leads to the main screen.
        start_btn.setOnClickListener(view -> jumpMainActivity());
    }

    /**
     * Single entry point after permission and ad handling; the isRun guard matters because several
     * callbacks, e.g. onError and then a retry path, may each call it.
     */
    private void start() {
        if (!isRun) {
            isRun = true;
            // isFirstStart defaults to true and is cleared at the start of jumpMainActivity, so
            // the intro shows until the user first reaches that method, even if the request there
            // then fails.
            if (Save.instance.getBoolean("isFirstStart", true)) {
                firstStart();
            } else {
                notFirstStart();
            }
        }
    }

    private void notFirstStart() {

        // Returning users skip the intro entirely and go straight to the main-list request.
        first_layout.setVisibility(View.GONE);
        jumpMainActivity();
    }

    private void firstStart() {
        first_layout.setVisibility(View.VISIBLE);
        // Starts with the first dot selected, matching the pager's initial page 0.
        data = new ArrayList<>();
        data.add(true);
        data.add(false);
        data.add(false);
        adapter = new Adapter(R.layout.item__start_index);
        list.setAdapter(adapter);
        // Three columns so the three dot items sit in a single row.
        list.setLayoutManager(new GridLayoutManager(this, 3));
        adapter.setNewData(data);
        int[] idsInt = new int[]{
                R.drawable.start_gif_1
                , R.drawable.start_gif_2
                , R.drawable.start_gif_3
        };
        List<ImageView> images = new ArrayList<>();
        // One GifImageView per drawable, built once here; ImageAdapter reuses these same instances
        // instead of creating views per page.
        for (int i = 0; i < 3; i++) {
            GifImageView imageView = new GifImageView(this);
            imageView.setImageResource(idsInt[i]);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            images.add(imageView);
        }
        viewPager.setAdapter(new ImageAdapter(this, images));
    }

    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 200 is the one onRequestPermissionsResult checks before acting.
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE
            }, 200);
        } else {
            startAd();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200) {
            // An empty result array, which Android returns when the request is interrupted, still
            // continues to the ad step.
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    switch (grantResults[i]) {
                        case PackageManager.PERMISSION_GRANTED:
                            // startAd runs on grant and on denial alike; the grant only decides
                            // whether analytics are initialised and device identifiers stored.
                            startAd();
                            if (permissionDialog != null) {
                                if (permissionDialog.isShowing()) {
                                    permissionDialog.dismiss();
                                }
                            }
                            LogUtils.e("权限" + permissions[i] + "  状态：" + grantResults[i] + "同意");
                            // Analytics logging, initialisation and automatic page collection are
                            // set up only on this granted path.
                            UMConfigure.setLogEnabled(true);
                            UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
                            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);


                            // The OAID arrives asynchronously, so identifiers are saved inside
                            // this callback, possibly after startAd has moved on. jumpMainActivity
                            // reads them from Save and gets an empty string for any key not yet
                            // stored.
                            UMConfigure.getOaid(this, oaid -> {
                                if (oaid == null) {
                                    oaid = "";
                                }
                                String mac = Super.getMacAddress(StartActivity.this);
                                String imei = Super.getIMEI(StartActivity.this);
                                String androidId = Super.getAndroidID(StartActivity.this);
                                // The fixed placeholder MAC, with or without colons, is stored as
                                // empty, as are null IMEI and Android ID values, so each saved key
                                // holds a string.
                                if (mac.equals("02:00:00:00:00:00") || mac.equals("020000000000")) {
                                    mac = "";
                                }
                                if (imei == null) {
                                    imei = "";
                                }
                                if (androidId == null) {
                                    androidId = "";
                                }
                                Save.instance.put("imei", imei);
                                Save.instance.put("oaid", oaid);
                                Save.instance.put("mac", mac);
                                Save.instance.put("androidId", androidId);

                            });
                            break;
                        default:
                            startAd();
                            // When the system will no longer show a rationale, the denial is
                            // logged as permanent and the method returns, skipping any remaining
                            // results; otherwise the loop goes on to the next one.
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                                LogUtils.e("权限" + permissions[i] + "  状态：" + grantResults[i] + "永久拒绝");
                                return;
                            } else {
                                LogUtils.e("权限" + permissions[i] + "  状态：" + grantResults[i] + "拒绝");
                            }
                            break;
                    }
                }
            } else {
                startAd();
            }
        }
    }

    private void startAd() {
        // Before the time given by AppConfig.extTime, and also when VivoTimers.isTimer() is true,
        // the ad SDK is never initialised and the flow goes straight to start().
        if (System.currentTimeMillis() < Time.getTime(AppConfig.extTime)) {
            start();
        } else {
            if (VivoTimers.isTimer()) {
                start();
            } else {
                //初始化聚合广告
                TTAdSdk.init(this,
                        new TTAdConfig.Builder()
                                .appId((String) AppConfig.getConfig().get("juhe_appid"))
                                .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                                .appName(Super.getContext().getResources().getString(R.string.app_name))
                                .titleBarTheme(1)
                                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                                .debug(true) //可以通过日志排查问题
                                .directDownloadNetworkType(4) //允许直接下载的网络状态集合
                                .supportMultiProcess(false) //是否支持多进程，true支持
                                .asyncInit(true)
                                .build(), new TTAdSdk.InitCallback() {
                            // With the SDK ready, a splash ad is requested with the code id from
                            // config. Error, timeout, skip and countdown end each hide ad_layout
                            // and call start().
                            @Override
                            public void success() {
                                TTAdNative splashAd = TTAdSdk.getAdManager().createAdNative(StartActivity.this);
                                splashAd.loadSplashAd(new AdSlot.Builder().setCodeId((String) AppConfig.getConfig().get("not_juhe_kaiping"))
                                        .setExpressViewAcceptedSize(1080, 1920)
                                        .build(), new TTAdNative.SplashAdListener() {
                                    @Override
                                    public void onError(int code, String message) {
                                        LogUtils.e("StartAd onError:" + code + ":" + message);
                                        ad_layout.setVisibility(View.GONE);
                                        start();
                                    }

                                    @Override
                                    public void onTimeout() {
                                        ad_layout.setVisibility(View.GONE);
                                        start();
                                    }

                                    @Override
                                    public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                                        // A null ad is treated like a failure and the flow goes
                                        // straight on.
                                        if (ttSplashAd == null) {
                                            start();
                                            return;
                                        }
                                        // Clicks and impressions are ignored; only skip and
                                        // time-over end the ad and continue.
                                        ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                                            @Override
                                            public void onAdClicked(View view, int i) {

                                            }

                                            @Override
                                            public void onAdShow(View view, int i) {

                                            }

                                            @Override
                                            public void onAdSkip() {
                                                ad_layout.setVisibility(View.GONE);
                                                start();
                                            }

                                            @Override
                                            public void onAdTimeOver() {
                                                ad_layout.setVisibility(View.GONE);
                                                start();

                                            }
                                        });
                                        View adView = ttSplashAd.getSplashView();

                                        // The ad view is attached only while the activity is not
                                        // finishing; its interaction callbacks then drive the move
                                        // to start().
                                        if (ad_layout != null && !isFinishing()) {
                                            ad_layout.removeAllViews();
                                            ad_layout.addView(adView);
                                        }
                                    }
                                }, 50000);
                            }

                            @Override
                            public void fail(int code, String e) {
                                LogUtils.e("开屏失败：" + e);
                                // If the SDK fails to initialise, the ad is skipped and the launch
                                // continues.
                                start();
                            }
                        });
            }
        }
    }


    /**
     * Builds the HTTP configuration, requests the main tab list, and opens MainActivity with it;
     * reached from notFirstStart or from the intro's start button.
     */
    private void jumpMainActivity() {
        Save.instance.put("isFirstStart", false);
        // A throwaway WebView supplies the system default browser user agent for the HTTP layer
        // and is destroyed right after it is read.
        WebView webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();
        String userAgent = webSettings.getUserAgentString();
        webView.destroy();
        httpBuilder.setUa(userAgent);
        httpBuilder.setBaseUrl_debug((String) AppConfig.getConfig().get("debug_url"));
        httpBuilder.setBaseUrl_release((String) AppConfig.getConfig().get("release_url"));
        httpBuilder.setVersion(Super.getAppVersion());
        // Each identifier falls back to an empty string when the granted-permission path never
        // saved it.
        httpBuilder.setMac(Save.instance.getString("mac", ""));
        httpBuilder.setAndroidId(Save.instance.getString("androidId", ""));
        httpBuilder.setIMei(Save.instance.getString("imei", ""));
        httpBuilder.setOAid(Save.instance.getString("oaid", ""));
        // The UMENG_CHANNEL manifest metadata serves as both channel and tag.
        httpBuilder.setChannel(Super.getApplicationMeta("UMENG_CHANNEL"));
        httpBuilder.setTag(Super.getApplicationMeta("UMENG_CHANNEL"));
        // The shared HttpManager is initialised with this builder before the main-list request is
        // sent.
        HttpManager.get().init(this, httpBuilder, true);
        Http.get().getMainList(new HttpLibResult<List<MainTabModel>>() {
            @Override
            public void success(List<MainTabModel> mainTabModels) {
                // The cast requires the returned list to be an ArrayList of Parcelable models.
                // MainActivity receives it as the "mainList" extra, and finish() removes this
                // screen so Back does not return to it.
                startActivity(new Intent(StartActivity.this, MainActivity.class).putParcelableArrayListExtra("mainList", (ArrayList<? extends Parcelable>) mainTabModels));
                finish();
            }

            @Override
            public void err(String code, String msg) {
                // On failure only a toast is shown and the activity stays; on the intro path the
                // start button can be tapped again to retry.
                ToastUtils.show(StartActivity.this, msg);
            }

            @Override
            public void over() {

            }
        });
    }

    /**
     * Renders one dot per Boolean: start_index_back_2 for the selected page, start_index_back_1
     * for the others.
     */
    private static class Adapter extends BaseQuickAdapter<Boolean, BaseViewHolder> {

        public Adapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, Boolean item) {
            View view = helper.getView(R.id.view);
            if (item) {
                view.setBackgroundResource(R.drawable.start_index_back_2);
            } else {
                view.setBackgroundResource(R.drawable.start_index_back_1);
            }

        }
    }

    /**
     * Pager adapter over a fixed list of prebuilt image views; the page count is the list size,
     * three here.
     */
    private static class ImageAdapter extends PagerAdapter {
        private List<ImageView> images;
        private Context context;

        public ImageAdapter(Context context, List<ImageView> images) {
            this.context = context;
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // Pages are keyed by the view itself, since instantiateItem returns the view as its
            // object.
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The page's prebuilt view is reused, which relies on destroyItem having removed it
            // from the container before it is added again.
            ImageView contentView = images.get(position);
            container.addView(contentView);
            // Layout params are read after addView because the container assigns default params
            // then; a freshly built view may have none before.
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            contentView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            contentView.setLayoutParams(layoutParams);
            return contentView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Detaches the view but keeps it in the list, so returning to the page re-adds the
            // same instance.
            container.removeView((View) object);
        }

    }

}
