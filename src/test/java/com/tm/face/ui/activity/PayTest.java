/*
 * Tests how PayManager picks the pay screen, its error toasts, and how the pay card screen checks
 * an order. goPay sets the stub's page type for location "2", opens the profile and taps the VIP
 * row, then puts "1" back in finally, so the stub is restored even if a step throws.
 * StubServer.offers is shared as well, so the test that empties it restores the copy in finally.
 */
package com.tm.face.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tm.face.AppTest;
import com.tm.face.R;
import com.tm.face.http.model.PayPage;
import com.tm.face.manager.PayManager;
import com.tm.face.root.AppConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayTest extends AppTest {

    private MineActivity mine() {
        MainActivity main = home();
        click(main.findViewById(R.id.mine_btn));
        return next(main, MineActivity.class);
    }

    /** The VIP row's goPay, with the server's page type for location "2". */
    private MineActivity goPay(String pageType) {
        StubServer.payPages.put("2", pageType);
        try {
            MineActivity mine = mine();
            click(mine.findViewById(R.id.vip_layout));
            // The loading dialog closing shows the page request has returned and the choice has
            // been made.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            return mine;
        } finally {
            StubServer.payPages.put("2", "1");
        }
    }

    @Test
    public void goPayOpensThePayPageByItsType() {
        // Types 1, 3 and 4 each open the pay card screen with a PayPage carrying that type. Type 2
        // opens nothing, and the unknown 9 opens nothing and shows the page-error toast.
        for (String type : new String[]{"1", "3", "4"}) {
            MineActivity mine = goPay(type);
            PayCardActivity pay = next(mine, PayCardActivity.class);
            assertEquals(type, ((PayPage) pay.getIntent().getSerializableExtra("PayIntentInfo")).getPay_page());
        }
        assertNull(started(goPay("2")));
        MineActivity other = goPay("9");
        assertNull(started(other));
        assertEquals("支付页面信息异常，请稍后再试", toast());
    }

    @Test
    public void goPayDialogWarnsWhenThereAreNoOffers() {
        MineActivity mine = mine();
        // With the stub's normal offers, the dialog closes without any toast.
        PayManager.goPayDialog(mine, "");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(toast());
        // A copy is taken before clearing, so the offers can be put back afterwards.
        List<Map<String, Object>> offers = List.copyOf(StubServer.offers);
        StubServer.offers.clear();
        try {
            PayManager.goPayDialog(mine, "");
            waitFor(() -> "支付信息获取异常，请稍后再试".equals(toast()));
        } finally {
            StubServer.offers.addAll(offers);
        }
        // A failing GetPayPage gives the server-busy toast and closes the dialog.
        StubServer.failing.add("GetPayPage");
        PayManager.goPayDialog(mine, "");
        waitFor(() -> "服务器繁忙".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anOrderIsCheckedWhenTheScreenComesBack() throws Exception {
        PayCardActivity pay = next(goPay("1"), PayCardActivity.class);
        RecyclerView cards = pay.findViewById(R.id.pay_list);
        // Three cards, with the first preselected. Tapping the third selects it and deselects the
        // first.
        assertEquals(3, cards.getAdapter().getItemCount());
        assertTrue(cards.findViewHolderForAdapterPosition(0).itemView.isSelected());
        click(cards.findViewHolderForAdapterPosition(2).itemView);
        idle();
        View chosen = cards.findViewHolderForAdapterPosition(2).itemView;
        assertTrue(chosen.isSelected());
        assertEquals("终身会员", ((TextView) chosen.findViewById(R.id.title)).getText());
        assertFalse(cards.findViewHolderForAdapterPosition(0).itemView.isSelected());

        click(pay.findViewById(R.id.pay_btn));
        // orderId is private, so it is read through reflection; the pay tap is done once it
        // becomes non-null.
        java.lang.reflect.Field order = PayCardActivity.class.getDeclaredField("orderId");
        order.setAccessible(true);
        waitFor(() -> field(order, pay) != null);
        // reopen() brings the screen back, which checks the order; while it is unpaid, the screen
        // shows a toast and stays open.
        reopen(pay);
        waitFor(() -> "订单未支付".equals(toast()));
        assertFalse(pay.isFinishing());

        // Once the stub marks the order paid, coming back finishes the screen and makes the user
        // VIP.
        StubServer.markPaid((String) field(order, pay));
        reopen(pay);
        waitFor(pay::isFinishing);
        assertEquals("1", AppConfig.userInfo.getIs_vip());
    }

    /**
     * Field.get throws a checked exception, which the waitFor lambdas cannot throw, so it is
     * rethrown as an AssertionError.
     */
    private static Object field(java.lang.reflect.Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
