/*
 * Tests the profile screen: redrawing when user info changes, the VIP-only watermark switch, the
 * list rows leading to the web, feedback, logout and login screens, and the trial. The main field
 * holds the home screen that mine() opened the profile from. become() swaps AppConfig.userInfo and
 * broadcasts update_user_info. This lets tests move between non-VIP, VIP and other account states
 * without the server.
 */
package com.tm.face.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tm.face.AppTest;
import com.tm.face.R;
import com.tm.face.http.model.UserInfo;
import com.tm.face.pos.DataChanger.Constants;
import com.tm.face.pos.DataChanger.DataChangeManager;
import com.tm.face.root.AppConfig;
import com.tm.face.utils.Save;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineActivityTest extends AppTest {
    private MainActivity main;

    private MineActivity mine() {
        main = home();
        click(main.findViewById(R.id.mine_btn));
        return next(main, MineActivity.class);
    }

    private static void become(String json) {
        AppConfig.userInfo = new Gson().fromJson(json, UserInfo.class);
        // The empty-payload change notice makes the listeners for update_user_info redraw, and
        // idle() runs their posted work before the test asserts.
        DataChangeManager.get().change(Constants.update_user_info, "");
        idle();
    }

    private static RecyclerView list(MineActivity mine) {
        return mine.findViewById(R.id.mine_more_list);
    }

    /** Taps the list item with this label (the header is position 0). */
    private static void tap(MineActivity mine, String label) {
        // The row position is the label's index in the adapter data plus one, because position 0
        // is the header. A missing label gives -1 + 1 = 0, which would tap the header.
        int position = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list(mine).getAdapter()).getData().indexOf(label) + 1;
        // Rows may be off screen, so the list scrolls and lays out first, giving a view holder to
        // click.
        list(mine).scrollToPosition(position);
        idle();
        click(list(mine).findViewHolderForAdapterPosition(position).itemView);
    }

    private static int badge(MineActivity mine) {
        // Returns the resource id the badge drawable was created from, so tests can compare it
        // with mipmap ids.
        return shadowOf(((ImageView) mine.findViewById(R.id.vip_img)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheUserAndRedrawsOnChange() {
        MineActivity mine = mine();
        assertEquals(AppConfig.userInfo.getNickname(), ((TextView) mine.findViewById(R.id.nickname)).getText());
        // A fresh non-VIP user gets the first badge, the open-now text and 5 rows.
        assertEquals(R.mipmap.vip_state_img_1, badge(mine));
        assertEquals("立即开通", ((TextView) mine.findViewById(R.id.vip_go_in)).getText());
        assertEquals(5, list(mine).getAdapter().getItemCount());
        // A VIP with an end date gets the second badge, the renew text, the date, and 7 rows.
        become("{is_vip:'1',vip_time:'2027-01-01',is_weixin:'1',is_tel:'2',nickname:'n'}");
        assertEquals(R.mipmap.vip_state_img_2, badge(mine));
        assertEquals("续费VIP", ((TextView) mine.findViewById(R.id.vip_go_in)).getText());
        assertEquals("2027-01-01", ((TextView) mine.findViewById(R.id.vip_time)).getText());
        assertEquals(7, list(mine).getAdapter().getItemCount());
        // The lifetime text as vip_time gives the third badge and hides the renew button.
        become("{is_vip:'1',vip_time:'终身会员',is_weixin:'2',is_tel:'1',nickname:'n'}");
        assertEquals(R.mipmap.vip_state_img_3, badge(mine));
        assertEquals(View.GONE, mine.findViewById(R.id.vip_go_in).getVisibility());
    }

    @Test
    public void theWatermarkSwitchIsForVipOnly() {
        MineActivity mine = mine();
        // For a non-VIP user, the tap leaves the switch at "关" and asynchronously opens the pay
        // screen.
        click(mine.findViewById(R.id.onOffView));
        assertEquals("关", ((TextView) mine.findViewById(R.id.onOffView)).getText());
        waitFor(() -> shadowOf(mine).peekNextStartedActivity() != null);
        assertEquals(PayCardActivity.class.getName(), started(mine).intent.getComponent().getClassName());
        become("{is_vip:'1',vip_time:'终身会员',is_weixin:'1',is_tel:'1'}");
        // As a VIP, the tap turns the switch to "开" and saves ai_check_switch as false. A result
        // screen opened afterwards then hides its watermark.
        click(mine.findViewById(R.id.onOffView));
        assertEquals("开", ((TextView) mine.findViewById(R.id.onOffView)).getText());
        assertFalse(Save.instance.getBoolean("ai_check_switch", true));
        PreviewVideoResultActivity result = open(PreviewVideoResultActivity.class, new Intent().putExtra("video_url", "http://127.0.0.1:18080/files/video_101.mp4"));
        assertEquals(View.GONE, result.findViewById(R.id.watermark).getVisibility());
    }

    @Test
    public void agreementPagesOpenInTheWebScreen() {
        MineActivity mine = mine();
        tap(mine, "隐私政策");
        WebActivity web = next(mine, WebActivity.class);
        assertEquals("隐私政策", ((TextView) web.findViewById(R.id.title)).getText());
        // The page loads the yinsi_url value from the config.
        assertEquals(AppConfig.getConfig().get("yinsi_url"), shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void feedbackGoesToTheMailApp() {
        MineActivity mine = mine();
        tap(mine, "问题反馈");
        FeedBackActivity feedback = next(mine, FeedBackActivity.class);
        // Empty content only shows a toast; with text, a SENDTO mail intent is started and
        // feedback finishes.
        click(feedback.findViewById(R.id.send_btn));
        assertEquals("请输入反馈内容", toast());
        ((EditText) feedback.findViewById(R.id.content)).setText("很好用");
        click(feedback.findViewById(R.id.send_btn));
        Intent mail = started(feedback).intent;
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@face.example", mail.getDataString());
        assertEquals("很好用", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void logoutShowsTheServersTextAndCloses() {
        MineActivity mine = mine();
        // For this user the 注销 row shows the server's text and keeps the screen open, while the
        // 退出登录 row finishes it.
        become("{is_vip:'0',vip_time:'',is_weixin:'1',is_tel:'2'}");
        tap(mine, "注销");
        waitFor(() -> "已退出登录".equals(toast()));
        assertFalse(mine.isFinishing());
        tap(mine, "退出登录");
        waitFor(mine::isFinishing);
    }

    @Test
    public void theTrialMakesTheUserVip() {
        MineActivity mine = mine();
        // The trial button appears only after an asynchronous step, so the test waits for it.
        waitFor(() -> mine.findViewById(R.id.tv_vip_tryout).getVisibility() == View.VISIBLE);
        click(mine.findViewById(R.id.tv_vip_tryout));
        waitFor(mine::isFinishing);
        assertEquals("1", AppConfig.userInfo.getIs_vip());
        // The trial login saves the new user's id as uid and makes the user VIP.
        assertEquals(AppConfig.userInfo.getId(), Save.instance.getString("uid", null));
        assertEquals("测试账号登录成功", toast());
    }

    @Test
    public void theRowsOpenLoginAndPay() {
        MineActivity mine = mine();
        // For the unknown user, the info row opens login and the VIP row opens pay once its
        // request returns.
        click(mine.findViewById(R.id.user_info_layout));
        next(mine, LoginActivity.class);
        click(mine.findViewById(R.id.vip_layout));
        waitFor(() -> shadowOf(mine).peekNextStartedActivity() != null);
        next(mine, PayCardActivity.class);
        // After this user is set, the info row starts nothing.
        become("{is_vip:'0',vip_time:'',is_weixin:'2',is_tel:'1'}");
        click(mine.findViewById(R.id.user_info_layout));
        assertEquals(null, started(mine));
        click(mine.findViewById(R.id.return_btn));
        assertTrue(mine.isFinishing());
    }
}
