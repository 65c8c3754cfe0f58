/*
 * Runs the app as the "yyb" channel. The channel meta-data is written into the package info before
 * each test and set back to "official" after it, so later test classes do not inherit it. Under
 * this channel, the launch goes through PermissionActivity for result, the profile hides the VIP
 * row and shows the app name, and a non-VIP user's photo goes straight to upload without the pay
 * gate.
 */
package com.tm.face.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tm.face.AppTest;
import com.tm.face.R;
import com.tm.face.root.AppConfig;
import com.tm.face.ui.dialog.LoadingDialogClose;
import com.tm.face.utils.Save;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class YybChannelTest extends AppTest {

    private static void channel(String name) {
        // Writes UMENG_CHANNEL into the package's meta-data, and the @Before check confirms
        // getPhoneMode picks it up.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.tm.face").applicationInfo.metaData.putString("UMENG_CHANNEL", name);
    }

    @Before
    public void yyb() {
        channel("yyb");
        assertEquals(AppConfig.PhoneMode.STORE_YYB, AppConfig.getPhoneMode());
    }

    @After
    public void official() {
        channel("official");
    }

    private PermissionActivity permission(StartActivity start) {
        // The consent screen is started for result asynchronously, so the test waits for it.
        waitFor(() -> shadowOf(start).peekNextStartedActivityForResult() != null);
        return next(start, PermissionActivity.class);
    }

    @Test
    public void theConsentScreenReturns99AndTheGuideFollows() {
        StartActivity start = launch();
        PermissionActivity permission = permission(start);
        choose("submit");
        answerPermission(permission, true);
        assertTrue(permission.isFinishing());
        // Agreeing and granting finishes the consent screen with 99. Feeding 99 back to the start
        // screen shows the guide.
        assertEquals(99, shadowOf(permission).getResultCode());
        shadowOf(start).receiveResult(new android.content.Intent(start, PermissionActivity.class), 99, null);
        assertEquals(View.VISIBLE, start.findViewById(R.id.first_layout).getVisibility());
    }

    @Test
    public void disagreeingStaysOnTheConsentScreen() {
        PermissionActivity permission = permission(launch());
        choose("cancel");
        assertTrue(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertFalse(permission.isFinishing());
    }

    @Test
    public void theProfileHasNoVipRow() {
        MainActivity main = home();
        click(main.findViewById(R.id.mine_btn));
        MineActivity mine = next(main, MineActivity.class);
        assertEquals(View.GONE, mine.findViewById(R.id.vip_layout).getVisibility());
        // The nickname shows the app name.
        assertEquals(mine.getString(R.string.app_name), ((TextView) mine.findViewById(R.id.nickname)).getText());
    }

    @Test
    public void aNonVipUsersPhotoGoesToUploadWithoutThePayGate() {
        MainActivity main = home();
        // The seeded path does not exist, so the upload fails. Position 1 is that photo, after the
        // add tile.
        Save.instance.put("select_face_img", Set.of("/no/such/photo.jpg"));
        FaceSelectActivity face = open(FaceSelectActivity.class, new Intent(main, FaceSelectActivity.class));
        click(((RecyclerView) face.findViewById(R.id.select_photo_list)).findViewHolderForAdapterPosition(1).itemView);
        // The loading dialog is a LoadingDialogClose, and the failure toast follows with no screen
        // started.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialogClose);
        waitFor(() -> "图片上传失败，请稍后再试".equals(toast()));
        assertNull(started(face));
    }
}
