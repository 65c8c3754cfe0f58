/*
 * Robolectric tests drive the home screen against StubServer: device registration, the tab strip
 * and pager, a theme page's paging and pull-to-refresh, the profile button, recreation,
 * back-to-exit, a launch without theme data, and the search screen. Each test starts from home()
 * and waits for asynchronous results with waitFor instead of asserting at once. StubServer.failing
 * is a shared set of endpoint names that make the stub fail. A test adds a name just before the
 * step it wants to fail and clears the set before the next step must succeed.
 */
package com.tm.face.ui.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tm.face.AppTest;
import com.tm.face.R;
import com.tm.face.adapter.mainTab.SourceAdapter;
import com.tm.face.root.AppConfig;
import com.tm.face.utils.Save;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void registersTheDeviceAndLoadsTheUser() {
        home();
        // User info and config arrive asynchronously after home(), so both must be non-null before
        // either is read.
        waitFor(() -> AppConfig.userInfo != null && AppConfig.config != null);
        // The uid kept in preferences must equal the loaded user's id, and a freshly registered
        // user is not VIP ("0").
        assertEquals(Save.instance.getString("uid", null), AppConfig.userInfo.getId());
        assertEquals("0", AppConfig.userInfo.getIs_vip());
    }

    @Test
    public void tabsFollowTitlesAndPages() {
        MainActivity main = home();
        SlidingTabLayout tabs = main.findViewById(R.id.tab_layout);
        ViewPager pager = main.findViewById(R.id.viewPage);
        // The link is checked both ways: tapping the third title moves the pager to 2, and moving
        // the pager to 1 selects title 1 and deselects title 2.
        click(tabs.getTitleView(2));
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertTrue(tabs.getTitleView(1).isSelected());
        assertFalse(tabs.getTitleView(2).isSelected());
    }

    @Test
    public void aThemeTabPagesRefreshesAndOpensATemplate() {
        MainActivity main = home();
        View page = main.getSupportFragmentManager().getFragments().get(0).getView();
        RecyclerView list = page.findViewById(R.id.source_list);
        TextView footer = page.findViewById(R.id.load_more);
        SmartRefreshLayout refresh = page.findViewById(R.id.refresh_layout);
        // The stub's first page holds 6 items.
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        // Scrolling to the bottom while byMaterialList fails triggers a load-more that fails; the
        // footer must end up hidden and the list must keep its items.
        StubServer.failing.add("byMaterialList");
        list.scrollBy(0, 100000);
        waitFor(() -> footer.getVisibility() == View.GONE);
        StubServer.failing.clear();
        // Scrolling up 100 and down again fires the load-more listener a second time, now without
        // the failure, so the second page brings the count from 6 to 8.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 8);
        list.scrollBy(0, 100000);
        // A further load past the 8 items returns nothing more, so the footer shows the
        // no-more-data text.
        waitFor(() -> "没有更多数据了".equals(footer.getText()));
        list.scrollBy(0, -100000);
        // A failing refresh must leave the 8 items and the end-of-list state alone, which the
        // scroll after it confirms.
        StubServer.failing.add("byMaterialList");
        pull(refresh);
        waitFor(() -> !refresh.isRefreshing());
        StubServer.failing.clear();
        list.scrollBy(0, 100000);
        waitFor(() -> "没有更多数据了".equals(footer.getText()));
        assertEquals(8, list.getAdapter().getItemCount());
        list.scrollBy(0, -100000);
        // A successful refresh goes back to the first 6 items, hides the footer and drops the
        // no-more-data text.
        pull(refresh);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        assertEquals(View.GONE, footer.getVisibility());
        assertFalse("没有更多数据了".equals(footer.getText()));

        // Position 1 on the first tab opens the preview with these extras. The URLs are only
        // checked by suffix, so the stub server's base address does not matter.
        click(list.findViewHolderForAdapterPosition(1).itemView);
        Intent intent = started(main).intent;
        assertEquals(PreviewVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("热门", intent.getStringExtra("title"));
        assertEquals("102", intent.getStringExtra("id"));
        assertEquals("9001", intent.getStringExtra("active_id"));
        assertEquals("阿杰", intent.getStringExtra("userName"));
        assertTrue(intent.getStringExtra("theme_url").endsWith("files/material_2.png"));
        assertTrue(intent.getStringExtra("video_url").endsWith("files/video_102.mp4"));
    }

    /**
     * Fakes a pull-down gesture with one shared timestamp: a down at y 50, fifteen moves in
     * 60-pixel steps from 60 to 900, then an up at 900. That is an 850-pixel drag in total.
     */
    private static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 900; y += 60) view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    @Test
    public void theProfileButtonOpensTheProfileOnceTheUserIsKnown() {
        MainActivity main = home();
        String uid = AppConfig.userInfo.getId();
        // With userInfo cleared and getUserInfo failing, the first tap shows the loading dialog,
        // the fetch fails, and the dialog closes without anything opening.
        AppConfig.userInfo = null;
        StubServer.failing.add("getUserInfo");
        main.findViewById(R.id.mine_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        StubServer.failing.clear();
        // On the second tap nothing starts synchronously. The profile opens only after the user is
        // fetched again, and the restored id is the one from before.
        main.findViewById(R.id.mine_btn).performClick();
        assertNull(started(main));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(uid, AppConfig.userInfo.getId());
        next(main, MineActivity.class);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theTabsComeBackWhenTheScreenIsRecreated() {
        // recreate() tears down and rebuilds the activity from the same intent, and the first
        // tab's list must load its 6 items again.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home().getIntent()).setup().recreate().get();
        RecyclerView list = main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.source_list);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
    }

    @Test
    public void backWarnsThenExits() {
        MainActivity main = home();
        // The first back press returns false and shows the warning toast. A second press right
        // after it returns true.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出APP", toast());
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void aMissingThemeListShowsTheToastAndNoTabs() {
        home();
        // home() runs first so the app state exists. A bare intent carries no theme list, which
        // gives the error toast and a pager without an adapter.
        MainActivity main = open(MainActivity.class, new Intent());
        assertEquals("数据错误, 重新启动试试", toast());
        assertNull(((ViewPager) main.findViewById(R.id.viewPage)).getAdapter());
    }

    @Test
    public void searchShowsTheMatchingThemesMaterials() {
        MainActivity main = home();
        click(main.findViewById(R.id.search_tv));
        SearchActivity search = next(main, SearchActivity.class);
        // An empty search word only shows the prompt toast.
        click(search.findViewById(R.id.search_btn));
        assertEquals("请输入要搜索的内容", toast());
        ((EditText) search.findViewById(R.id.word)).setText("古风");
        click(search.findViewById(R.id.search_btn));
        RecyclerView list = search.findViewById(R.id.result_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // idle() lets the list lay out, so that a view holder exists at position 0.
        idle();
        click(list.findViewHolderForAdapterPosition(0).itemView);
        Intent intent = started(search).intent;
        assertEquals("古风", intent.getStringExtra("title"));
        assertNotNull(intent.getStringExtra("video_url"));
        click(search.findViewById(R.id.return_btn));
        assertTrue(search.isFinishing());
    }

    @Test
    public void aNewSearchDropsTheAnswersOfTheOneBefore() {
        MainActivity main = home();
        click(main.findViewById(R.id.search_tv));
        SearchActivity search = next(main, SearchActivity.class);
        EditText word = search.findViewById(R.id.word);
        // Two searches run back to back. Even if the answer for the first word arrives late, the
        // adapter must hold only the second word's two items, with ids 301 and 302 in that order.
        word.setText("搞笑");
        search.findViewById(R.id.search_btn).performClick();
        word.setText("古风");
        search.findViewById(R.id.search_btn).performClick();
        SourceAdapter results = (SourceAdapter) ((RecyclerView) search.findViewById(R.id.result_list)).getAdapter();
        waitFor(() -> results.getItemCount() >= 2);
        long quiet = System.currentTimeMillis() + 500; // time for any answer to the first word
        waitFor(() -> System.currentTimeMillis() > quiet);
        assertEquals(2, results.getItemCount());
        assertEquals("301", results.getData().get(0).getId());
        assertEquals("302", results.getData().get(1).getId());
    }
}
