/*
 * Drives the login screen end to end against the stub server. Each test reaches it from the home
 * screen through the mine screen, then logs in by SMS code, by a built WeChat answer, or through
 * the test-account screen. It checks the user fields and the saved uid. Failures are forced
 * through StubServer.failing, which is cleared before the retry.
 */
package com.tm.face.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tm.face.AppTest;
import com.tm.face.R;
import com.tm.face.root.AppConfig;
import com.tm.face.utils.Save;
import com.tm.face.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends AppTest {

    /**
     * Each call registers a fresh device through home(), so every login starts from a new user.
     */
    private LoginActivity login() {
        MainActivity main = home();
        click(main.findViewById(R.id.mine_btn));
        MineActivity mine = next(main, MineActivity.class);
        click(mine.findViewById(R.id.user_info_layout));
        return next(mine, LoginActivity.class);
    }

    private static void type(LoginActivity login, int field, String text) {
        ((EditText) login.findViewById(field)).setText(text);
    }

    @Test
    public void phoneCodeLogin() {
        LoginActivity login = login();
        // With the phone field empty, the first press only shows a toast asking for the number.
        click(login.findViewById(R.id.get_code_btn));
        assertEquals("请输入手机号", toast());
        type(login, R.id.phone, "13800000001");
        click(login.findViewById(R.id.get_code_btn));
        // The code the stub server issued is read back from smsCodes and typed in, as a user would
        // type it from the SMS.
        waitFor(() -> StubServer.smsCodes.containsKey("13800000001"));
        type(login, R.id.code, StubServer.smsCodes.get("13800000001"));
        click(login.findViewById(R.id.login_btn));
        waitFor(login::isFinishing);
        // After the phone login, is_tel is expected to be "2", and the uid saved in preferences
        // must match the logged-in user.
        assertEquals("2", AppConfig.userInfo.getIs_tel());
        assertEquals(AppConfig.userInfo.getId(), Save.instance.getString("uid", null));
    }

    @Test
    public void aWrongCodeLogsNobodyIn() {
        LoginActivity login = login();
        type(login, R.id.phone, "13800000002");
        StubServer.failing.add("getCode");
        click(login.findViewById(R.id.get_code_btn));
        // With getCode failing, the server-busy toast must appear; clearing failing lets the
        // second press get a real code.
        waitFor(() -> "服务器繁忙".equals(toast()));
        StubServer.failing.clear();
        click(login.findViewById(R.id.get_code_btn));
        waitFor(() -> StubServer.smsCodes.containsKey("13800000002"));
        type(login, R.id.code, "wrong");
        click(login.findViewById(R.id.login_btn));
        waitFor(() -> "验证码错误".equals(toast()));
        // A wrong code keeps the screen open and leaves is_tel at "1".
        assertFalse(login.isFinishing());
        assertEquals("1", AppConfig.userInfo.getIs_tel());
        click(login.findViewById(R.id.return_btn));
        assertTrue(login.isFinishing());
    }

    @Test
    public void weChatLogin() {
        LoginActivity login = login();
        click(login.findViewById(R.id.wechat_btn));
        weChatAnswers("wx-code-1");
        waitFor(login::isFinishing);
        assertEquals("2", AppConfig.userInfo.getIs_weixin());
    }

    /** WeChat's answer to the login request, as the WeChat app hands it to WXEntryActivity. */
    private void weChatAnswers(String code) {
        // Built the way the WeChat app sends an answer: the response is serialized into a Bundle,
        // and the message extras the SDK checks are added before dispatch.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        String content = "weixin://sendresp";
        open(WXEntryActivity.class, new Intent().putExtras(answer)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a(content, 1, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", 1));
    }

    @Test
    public void aWeChatCodeOnTheTestAccountScreenLogsInThatWeChatUser() {
        home();
        LoginTestActivity test = open(LoginTestActivity.class, new Intent());
        // The first answer fails at WxSignIn and must leave the toast with no dialog showing. The
        // second must log in that WeChat user and finish the test-account screen.
        StubServer.failing.add("WxSignIn");
        weChatAnswers("wx-code-2");
        waitFor(() -> "服务器繁忙".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        StubServer.failing.clear();
        weChatAnswers("wx-code-2");
        waitFor(test::isFinishing);
        assertEquals("2", AppConfig.userInfo.getIs_weixin());
    }

    @Test
    public void theTestAccountEntryFollowsItsSwitch() {
        LoginActivity login = login();
        // The switch starts at 0, so the entry is hidden at first. The finally block sets it back
        // to 0 so later tests also see it hidden.
        waitFor(() -> login.findViewById(R.id.test_login).getVisibility() == View.GONE);
        StubServer.switches.put("TestAccount", "1");
        try {
            LoginActivity shown = login();
            waitFor(() -> shown.findViewById(R.id.test_login).getVisibility() == View.VISIBLE);
            click(shown.findViewById(R.id.test_login));
            LoginTestActivity test = next(shown, LoginTestActivity.class);
            click(test.findViewById(R.id.tv_login_test));
            waitFor(test::isFinishing);
            assertEquals("测试账号", AppConfig.userInfo.getNickname());
            assertEquals("测试账号登录成功", toast());
        } finally {
            StubServer.switches.put("TestAccount", "0");
        }
    }
}
