/*
 * Runs the payment entry flow: goPay and goPayDialog each show a loading dialog, ask the server
 * for the pay page through Http.getPayPage, then dismiss the dialog and either open
 * PayCardActivity or show a toast. During the audit window reported by VivoTimers, goPay opens
 * LoginActivity and fetches nothing. Both entry points share one static loadingDialog, so each new
 * request first closes any dialog an earlier request left showing and then creates its own.
 */
package com.tm.face.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tm.face.http.Http;
import com.tm.face.http.base.HttpLibResult;
import com.tm.face.http.model.PayPage;
import com.tm.face.ui.activity.LoginActivity;
import com.tm.face.ui.activity.PayCardActivity;
import com.tm.face.ui.dialog.LoadingDialog;
import com.tm.face.utils.LogUtils;
import com.tm.face.utils.ToastUtils;
import com.tm.face.utils.VivoTimers;

public class PayManager {

    /**
     * Shared by both entry points; each request replaces it, and the response callbacks dismiss
     * whatever instance the field holds when the reply arrives.
     */
    private static LoadingDialog loadingDialog;

    // 跳转支付界面
    public static void goPay(Context activity) {
        LogUtils.e("点击了前往支付页面");
        // The audit check comes before checkPayModel and before any network call, so in that
        // window no dialog appears and the method returns right after starting LoginActivity.
        if (VivoTimers.isAudit()) {
            LogUtils.e("审核时间内，且未登录");
            activity.startActivity(new Intent(activity, LoginActivity.class));
            return;
        }
        if (!checkPayModel(activity)) return;

        // Closes and drops a dialog left showing by an earlier request, so only one loading dialog
        // is on screen at a time.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;

        }
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        Http.get().getPayPage("2", new HttpLibResult<PayPage>() {
            @Override
            public void success(PayPage data) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // pay_page values "1", "3" and "4" all open PayCardActivity with the whole PayPage
                // as the PayIntentInfo extra, and values outside "1" to "4" show an error toast;
                // getPay_page() must be non-null because equals is called on it.
                if (data.getPay_page().equals("1")) {
                    activity.startActivity(new Intent(activity, PayCardActivity.class)
                            .putExtra("PayIntentInfo", data));

                } else if (data.getPay_page().equals("3")) {
                    activity.startActivity(new Intent(activity, PayCardActivity.class)
                            .putExtra("PayIntentInfo", data));

                } else if (data.getPay_page().equals("2")) {

                } else if (data.getPay_page().equals("4")) {
                    activity.startActivity(new Intent(activity, PayCardActivity.class)
                            .putExtra("PayIntentInfo", data));

                } else {
                    ToastUtils.show(activity, "支付页面信息异常，请稍后再试");
                }
            }

            @Override
            public void err(String code, String msg) {
                // The failure path also dismisses the dialog and shows the server's message as a
                // toast.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.show(activity, msg);
            }

            @Override
            public void over() {

            }
        });
    }

    // dialog形式
    public static void goPayDialog(Activity activity, String message) {

        if (!checkPayModel(activity)) return;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;

        }
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        // Unlike goPay there is no audit check here, and "1" is the request argument; on success
        // this path only warns when the pay info list is null or empty.
        Http.get().getPayPage("1", new HttpLibResult<PayPage>() {
            @Override
            public void success(PayPage payPage) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (payPage.getPayInfo() == null || payPage.getPayInfo().size() <= 0) {
                    ToastUtils.show(activity, "支付信息获取异常，请稍后再试");
                }
            }

            @Override
            public void err(String code, String msg) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.show(activity, msg);
            }

            @Override
            public void over() {

            }
        });

    }

    /**
     * Returns true, so both entry points always pass this check.
     */
    private static boolean checkPayModel(Context context) {
        return true;
    }

}
