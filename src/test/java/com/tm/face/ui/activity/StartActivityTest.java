/*
 * Tests the launch screen: the consent dialog, the READ_PHONE_STATE request, the first-run guide
 * with its dots and start button, the later-start path, and a failed theme load. Each test uses
 * launch() for a fresh start, or home() for a start that has already passed the guide. Preferences
 * are read to check what the launch saved.
 */
package com.tm.face.ui.activity;

import android.Manifest;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.tm.face.AppTest;
import com.tm.face.R;
import com.tm.face.utils.Save;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartActivityTest extends AppTest {

    @Test
    public void firstStartGoesThroughTheGuideToOneTabPerTheme() {
        StartActivity start = launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Agreeing requests READ_PHONE_STATE. Once it is granted, the dialog closes and an oaid
        // entry is saved, while isFirstStart stays true until the guide is done.
        choose("submit");
        assertEquals("android.permission.READ_PHONE_STATE", shadowOf(start).getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(start, true);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", Save.instance.getString("oaid", null));
        assertTrue(Save.instance.getBoolean("isFirstStart", true));

        View startButton = start.findViewById(R.id.start_btn);
        ViewPager guide = start.findViewById(R.id.viewPager);
        RecyclerView dots = start.findViewById(R.id.list);
        assertEquals(View.VISIBLE, start.findViewById(R.id.first_layout).getVisibility());
        // The guide has three pages, and the start button shows only on the last one.
        assertEquals(3, guide.getAdapter().getCount());
        guide.setCurrentItem(1);
        guide.setCurrentItem(2);
        idle();
        assertEquals(View.VISIBLE, startButton.getVisibility());
        // The third dot's view gets a background when the third page is current.
        assertTrue(dots.getChildAt(2).findViewById(R.id.view).getBackground() != null);
        guide.setCurrentItem(1);
        // Going back a page hides the button, which is waited for rather than asserted at once.
        waitFor(() -> startButton.getVisibility() == View.GONE);

        guide.setCurrentItem(2);
        waitFor(() -> startButton.getVisibility() == View.VISIBLE);
        // The start button opens the home screen, finishes this one and saves isFirstStart as
        // false. The home tabs then carry the theme titles, with the first one bold.
        click(startButton);
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        MainActivity main = next(start, MainActivity.class);
        assertTrue(start.isFinishing());
        assertFalse(Save.instance.getBoolean("isFirstStart", true));
        SlidingTabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals("热门", tabs.getTitleView(0).getText());
        assertEquals("古风", tabs.getTitleView(2).getText());
        assertTrue(tabs.getTitleView(0).getPaint().isFakeBoldText());
    }

    @Test
    public void disagreeingShowsTheNoticeAndStays() {
        StartActivity start = launch();
        choose("cancel");
        // Disagreeing shows an AlertDialog notice, requests no permission, starts nothing and
        // keeps the screen open.
        assertTrue(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertNull(shadowOf(start).getLastRequestedPermission());
        assertNull(started(start));
        assertFalse(start.isFinishing());
    }

    @Test
    public void aDeniedPermissionStillGoesOnWithoutDeviceIds() {
        StartActivity start = launch();
        choose("submit");
        // A denied permission still shows the guide, but no imei is saved.
        answerPermission(start, false);
        assertEquals(View.VISIBLE, start.findViewById(R.id.first_layout).getVisibility());
        assertNull(Save.instance.getString("imei", null));
    }

    @Test
    public void aLaterStartSkipsTheGuide() {
        MainActivity main = home();
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewPage)).getAdapter().getCount());
    }

    @Test
    public void aThemeListThatFailsToLoadIsReported() {
        // The guide is skipped and the permission pre-granted, so the launch goes straight to
        // loading themes. When that load fails, the launch shows the server-busy toast and starts
        // nothing.
        StubServer.failing.add("byHomeCardList");
        Save.instance.put("isFirstStart", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        StartActivity start = launch();
        waitFor(() -> "服务器繁忙".equals(toast()));
        assertNull(started(start));
    }
}
