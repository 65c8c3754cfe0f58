/*
 * Lists the offers of the PayPage passed as "PayIntentInfo" and lets the user pick one; the first
 * is selected by default. Paying asks the server for an order and opens WeChat pay with it,
 * keeping the order id. Each later onResume checks that order. Once it is paid, the screen
 * refreshes the profile, broadcasts update_user_info and closes.
 */
package com.tm.face.ui.activity;

import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tm.face.R;
import com.tm.face.http.Http;
import com.tm.face.http.base.ToastResult;
import com.tm.face.http.model.PayCheck;
import com.tm.face.http.model.PayPage;
import com.tm.face.http.model.UserInfo;
import com.tm.face.http.model.WeChatOrder;
import com.tm.face.pos.DataChanger.Constants;
import com.tm.face.pos.DataChanger.DataChangeManager;
import com.tm.face.root.AppConfig;
import com.tm.face.ui.activity.base.BaseActivity;
import com.tm.face.utils.ToastUtils;
import com.tm.face.wxapi.WeChat;

/**
 * The VIP offers of the "PayIntentInfo" PayPage; the chosen one is ordered and paid with WeChat
 * pay, and the order is checked when the screen comes back to the front.
 */
public class PayCardActivity extends BaseActivity {
    private RecyclerView pay_list;
    private PayPage payPage;
    private final PayAdapter payAdapter = new PayAdapter();
    /**
     * Null until an order is created. From then on it stays set, so every return to this screen
     * checks the same order again.
     */
    private String orderId;

    @Override
    protected int getLayout() {
        return R.layout.activity_pay_card;
    }

    @Override
    protected void initView() {
        pay_list = findViewById(R.id.pay_list);
        // Read in initView because initData uses payPage right after it.
        payPage = (PayPage) getIntent().getSerializableExtra("PayIntentInfo");
    }

    @Override
    protected void initData() {
        pay_list.setAdapter(payAdapter);
        pay_list.setLayoutManager(new LinearLayoutManager(this));
        payAdapter.setNewData(payPage.getPayInfo());
    }

    @Override
    protected void setListener() {
        findViewById(R.id.return_btn).setOnClickListener(v -> finish());
        payAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Stores the tapped index and rebinds every card, so only the card at that index shows
            // as selected.
            payAdapter.selected = position;
            payAdapter.notifyDataSetChanged();
        });
        findViewById(R.id.pay_btn).setOnClickListener(v -> {
            // An empty offer list would make get(selected) below throw, so the tap does nothing.
            if (payAdapter.getData().isEmpty()) return;
            // selected starts at 0, so the first offer is ordered if the user taps none.
            PayPage.PayInfo payInfo = payAdapter.getData().get(payAdapter.selected);
            Http.get().getOrder(payInfo.getPay_id(), payPage.getPay_type(), null, new ToastResult<WeChatOrder>(PayCardActivity.this) {
                @Override
                public void success(WeChatOrder order) {
                    // Saved before WeChat opens, so the onResume that follows its return knows
                    // which order to check.
                    orderId = order.getOrder_id();
                    PayReq req = new PayReq();
                    req.appId = order.getAppid();
                    req.partnerId = order.getPartnerid();
                    req.prepayId = order.getPrepayid();
                    req.packageValue = order.getPackage_value();
                    req.nonceStr = order.getNoncestr();
                    req.timeStamp = order.getTimestamp();
                    req.sign = order.getSign();
                    WeChat.getInstance().getApi().sendReq(req);
                }
            });
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume after creation, and any before an order exists, skip the check.
        if (orderId == null) return;
        Http.get().checkPay(orderId, new ToastResult<PayCheck>(PayCardActivity.this) {
            @Override
            public void success(PayCheck payCheck) {
                // Any pay_status other than "1" shows a toast and keeps the screen open. The next
                // return to the front checks the same order again.
                if (!"1".equals(payCheck.getPay_status())) {
                    ToastUtils.show(PayCardActivity.this, "订单未支付");
                    return;
                }
                // The VIP state lives in the profile, so it is fetched again before other screens
                // are told of the change.
                Http.get().getUserInfo(new ToastResult<UserInfo>(PayCardActivity.this) {
                    @Override
                    public void success(UserInfo userInfo) {
                        AppConfig.userInfo = userInfo;
                        DataChangeManager.get().change(Constants.update_user_info, "pay");
                        finish();
                    }
                });
            }
        });
    }

    private static class PayAdapter extends BaseQuickAdapter<PayPage.PayInfo, BaseViewHolder> {
        /**
         * The index of the chosen offer, 0 by default. It is changed only by the item click
         * handler above.
         */
        int selected;

        PayAdapter() {
            super(R.layout.item_pay_card);
        }

        @Override
        protected void convert(BaseViewHolder holder, PayPage.PayInfo item) {
            ((TextView) holder.getView(R.id.title)).setText(item.getTitle());
            ((TextView) holder.getView(R.id.price)).setText("¥" + item.getPrice());
            ((TextView) holder.getView(R.id.describe)).setText(item.getDescribe());
            // Compares the holder's current position with selected, so the selected state follows
            // the chosen index when rows are recycled.
            holder.itemView.setSelected(holder.getBindingAdapterPosition() == selected);
        }
    }
}
