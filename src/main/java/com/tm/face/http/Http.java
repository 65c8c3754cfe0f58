/*
 * Wraps each HttpApi call in one RxJava pipeline: the request runs on the io scheduler, the result
 * is delivered on the Android main thread, and an HttpLibObserver forwards its onResult, onError
 * and onOver callbacks to the caller's HttpLibResult as success, err and over. Callers reach the
 * single shared instance through get() and never see the Observable. Each public method takes its
 * request arguments plus one HttpLibResult typed to the payload inside HttpLibResultModel.
 * Activation, WeChat login, SMS code, phone login and face upload all share the CreateApp model.
 */
package com.tm.face.http;

import com.tm.face.adapter.mainTab.SourceModel;
import com.tm.face.http.base.HttpLib;
import com.tm.face.http.base.HttpLibObserver;
import com.tm.face.http.base.HttpLibResult;
import com.tm.face.http.model.ChangeFaceSuccess;
import com.tm.face.http.model.CreateApp;
import com.tm.face.http.model.Logout;
import com.tm.face.http.model.MainTabModel;
import com.tm.face.http.model.PayCheck;
import com.tm.face.http.model.PayPage;
import com.tm.face.http.model.ShareModel;
import com.tm.face.http.model.SwStateInfo;
import com.tm.face.http.model.UserInfo;
import com.tm.face.http.model.VersionStat;
import com.tm.face.http.model.WeChatOrder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class Http extends HttpLib {
    /**
     * Created lazily by get() and never reset in this class, so one instance, together with the
     * httpApi that HttpLib holds, serves the whole process.
     */
    private static Http http;

    /**
     * synchronized so that two threads calling get() at once cannot both see null and build two
     * instances; the lock is taken on every call, not only the first.
     */
    public static synchronized Http get() {
        if (http == null) {
            http = new Http();
        }
        return http;
    }

    /**
     * Sends the four device identifiers as form fields to the activation endpoint. httpApi is
     * inherited from HttpLib and cast to HttpApi on every call, so it must implement that
     * interface or every method here throws ClassCastException.
     */
    public void createApp(String imei, String oaid, String mac, String androidid, final HttpLibResult<CreateApp> httpResult) {
        ((HttpApi) httpApi)
                .createApp(imei, oaid, mac, androidid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<CreateApp>() {
                    // Because of observeOn(mainThread) above, this callback and the two below run
                    // on the main thread, so the HttpLibResult may update views directly.
                    @Override
                    protected void onResult(CreateApp createApp) {
                        httpResult.success(createApp);
                    }

                    // The failure arrives already reduced by HttpLibObserver to a code and a
                    // message; it is passed through unchanged, and nothing retries the request.
                    @Override
                    protected void onError(String errorCode, String msg) {
                        httpResult.err(errorCode, msg);
                    }

                    // Forwards the observer's end-of-request signal as-is; when onOver fires
                    // relative to onResult and onError is decided in HttpLibObserver, not here.
                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Takes no arguments and fetches the home card list. HttpApi gives this endpoint an absolute
     * URL, so it goes to a different host from the relative api/ paths.
     */
    public void getMainList(final HttpLibResult<List<MainTabModel>> httpResult) {
        ((HttpApi) httpApi)
                .getMainList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<List<MainTabModel>>() {
                    @Override
                    protected void onResult(List<MainTabModel> mainTabModels) {
                        httpResult.success(mainTabModels);
                    }

                    @Override
                    protected void onError(String errorCode, String msg) {
                        httpResult.err(errorCode, msg);
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * type and page arrive in that order but are passed to HttpApi as (page, type), which matches
     * that method's parameter order. Both become named query parameters, so swapping the call
     * would send each value under the other name. Example: getSourceList("2", "1", r) requests
     * page=1&type=2.
     */
    public void getSourceList(final String type, final String page, final HttpLibResult<List<SourceModel>> httpResult) {
        ((HttpApi) httpApi)
                .getSourceList(page, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<List<SourceModel>>() {
                    @Override
                    protected void onResult(List<SourceModel> sourceModels) {
                        httpResult.success(sourceModels);
                    }

                    @Override
                    protected void onError(String errorCode, String msg) {
                        httpResult.err(errorCode, msg);
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Reads api/user/getUserInfo with no arguments. The reply uses UserInfo, the same model that
     * getVipUserInfo and getTestUserInfo return.
     */
    public void getUserInfo(final HttpLibResult<UserInfo> httpResult) {
        ((HttpApi) httpApi).getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<UserInfo>() {
                    @Override
                    protected void onResult(UserInfo userInfo) {
                        httpResult.success(userInfo);
                    }

                    @Override
                    protected void onError(String errorCode, String msg) {
                        httpResult.err(errorCode, msg);
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Queries the switch-state endpoint with the fixed param TryoutVIP. getSwState calls the same
     * endpoint with TestAccount, so the two differ only in that literal, and the caller knows
     * which answer it has only by which method it called.
     */
    public void getIsVipState(final HttpLibResult<SwStateInfo> httpResult) {
        ((HttpApi) httpApi).getIsVipState("TryoutVIP")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<SwStateInfo>() {
                    @Override
                    protected void onResult(SwStateInfo swStateInfo) {
                        httpResult.success(swStateInfo);
                    }

                    @Override
                    protected void onError(String errorCode, String msg) {
                        httpResult.err(errorCode, msg);
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Calls api/user/getTryoutMembership and decodes the reply as UserInfo, like getUserInfo.
     */
    public void getVipUserInfo(final HttpLibResult<UserInfo> httpResult) {
        ((HttpApi) httpApi).getVipUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<UserInfo>() {
                    @Override
                    protected void onResult(UserInfo userInfo) {
                        httpResult.success(userInfo);
                    }

                    @Override
                    protected void onError(String errorCode, String msg) {
                        httpResult.err(errorCode, msg);
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Same endpoint and reply type as getIsVipState, with the literal TestAccount as param.
     */
    public void getSwState(final HttpLibResult<SwStateInfo> httpResult) {
        ((HttpApi) httpApi).getSwState("TestAccount")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<SwStateInfo>() {
                    @Override
                    protected void onResult(SwStateInfo swStateInfo) {
                        httpResult.success(swStateInfo);
                    }

                    @Override
                    protected void onError(String errorCode, String msg) {
                        httpResult.err(errorCode, msg);
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Calls api/user/getTestUserInfo. The reply is decoded into the same UserInfo model as the
     * other user lookups.
     */
    public void getTestUserInfo(final HttpLibResult<UserInfo> httpResult) {
        ((HttpApi) httpApi).getTestUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<UserInfo>() {
                    @Override
                    protected void onResult(UserInfo userInfo) {
                        httpResult.success(userInfo);
                    }

                    @Override
                    protected void onError(String errorCode, String msg) {
                        httpResult.err(errorCode, msg);
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Exchanges a WeChat authorization code for a CreateApp, the same response type used by device
     * activation and phone login.
     */
    public void weChatLogin(String code, final HttpLibResult<CreateApp> httpResult) {
        ((HttpApi) httpApi)
                .weChatLogin(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<CreateApp>() {
                    // The CreateApp reaches the caller unchanged. Http declares no field besides
                    // the singleton, so keeping anything the login returns is up to the caller.
                    @Override
                    protected void onResult(CreateApp createApp) {
                        httpResult.success(createApp);
                    }

                    @Override
                    protected void onError(String errorCode, String msg) {
                        httpResult.err(errorCode, msg);
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Fetches the share link model; it sends no parameters.
     */
    public void getShareUrl(final HttpLibResult<ShareModel> httpResult) {
        ((HttpApi) httpApi)
                .getShareUrl()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<ShareModel>() {
                    @Override
                    protected void onResult(ShareModel shareModel) {
                        httpResult.success(shareModel);
                    }

                    @Override
                    protected void onError(String errorCode, String msg) {
                        httpResult.err(errorCode, msg);
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Calls HttpApi.getPayMessage (api/azpay/PayMessage), not a method named getOrder. It sends
     * pay_id, pay_type and coupon_id as query parameters and returns a WeChatOrder. Retrofit
     * leaves a null coupon_id out of the query string.
     */
    public void getOrder(String pay_id, String pay_type, String coupon_id, final HttpLibResult<WeChatOrder> httpResult) {
        ((HttpApi) httpApi)
                .getPayMessage(pay_id, pay_type, coupon_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<WeChatOrder>() {
                    @Override
                    protected void onResult(WeChatOrder weChatOrder) {
                        httpResult.success(weChatOrder);
                    }

                    @Override
                    protected void onError(String errorCode, String msg) {
                        httpResult.err(errorCode, msg);
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * location is sent unchanged as the location query parameter, and the reply is decoded as
     * PayPage.
     */
    public void getPayPage(String location, final HttpLibResult<PayPage> httpResult) {
        ((HttpApi) httpApi).getPayPage(location)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<PayPage>() {
                    @Override
                    protected void onResult(PayPage payPage) {
                        httpResult.success(payPage);
                    }

                    @Override
                    protected void onError(String errorCode, String msg) {
                        httpResult.err(errorCode, msg);
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Each call makes exactly one status request for order_id. Nothing here repeats it, so any
     * polling for payment confirmation is up to the caller.
     */
    public void checkPay(String order_id, final HttpLibResult<PayCheck> httpResult) {
        ((HttpApi) httpApi).checkPay(order_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<PayCheck>() {
                    @Override
                    protected void onResult(PayCheck payCheck) {
                        httpResult.success(payCheck);
                    }

                    @Override
                    protected void onError(String errorCode, String msg) {
                        httpResult.err(errorCode, msg);
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * HttpApi declares logout as a POST with no form fields or body parameters, so the request
     * carries no data. This class clears no local state afterwards.
     */
    public void logout(final HttpLibResult<Logout> httpResult) {
        ((HttpApi) httpApi).logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<Logout>() {
                    @Override
                    protected void onResult(Logout logout) {
                        httpResult.success(logout);
                    }

                    @Override
                    protected void onError(String errorCode, String msg) {
                        httpResult.err(errorCode, msg);
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * active is sent as the active_id form field. The returned CreateApp carries, as its id, the job
     * to pass to getChangeFaceProgress.
     */
    public void uploadFaceImg(String active, String id, String url, final HttpLibResult<CreateApp> httpResult) {
        ((HttpApi) httpApi).uploadFaceImg(active, id, url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<CreateApp>() {
                    // The submission reply goes to success as-is; the finished result is fetched
                    // separately through getChangeFaceProgress.
                    @Override
                    protected void onResult(CreateApp createApp) {
                        httpResult.success(createApp);
                    }

                    @Override
                    protected void onError(String errorCode, String msg) {
                        httpResult.err(errorCode, msg);
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * jobId is sent as the job_id form field of a POST. One call is one status query, so the
     * caller polls by calling again until the ChangeFaceSuccess it receives is acceptable.
     */
    public void getChangeFaceProgress(String jobId, final HttpLibResult<ChangeFaceSuccess> httpResult) {
        ((HttpApi) httpApi).getChangeFaceProgress(jobId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<ChangeFaceSuccess>() {
                    @Override
                    protected void onResult(ChangeFaceSuccess changeFaceSuccess) {
                        httpResult.success(changeFaceSuccess);
                    }

                    @Override
                    protected void onError(String errorCode, String msg) {
                        httpResult.err(errorCode, msg);
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Reads the VersionStat model from api/user/service with no parameters.
     */
    public void getVersionStat(final HttpLibResult<VersionStat> httpResult) {
        ((HttpApi) httpApi).getVersionStat()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<VersionStat>() {
                    @Override
                    protected void onResult(VersionStat stat) {
                        httpResult.success(stat);
                    }

                    @Override
                    protected void onError(String errorCode, String msg) {
                        httpResult.err(errorCode, msg);
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Requests a code for tel. The reply uses the CreateApp model, so the SMS request and phone
     * login share one callback type.
     */
    public void getSMSCode(String tel, final HttpLibResult<CreateApp> httpResult) {
        ((HttpApi) httpApi).getSMSCode(tel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<CreateApp>() {
                    @Override
                    protected void onResult(CreateApp createApp) {
                        httpResult.success(createApp);
                    }

                    @Override
                    protected void onError(String errorCode, String msg) {
                        httpResult.err(errorCode, msg);
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Sends tel and code as query parameters of a GET, so both appear in the request URL. The
     * reply is a CreateApp, like the other login paths.
     */
    public void loginPhone(String tel, String code, final HttpLibResult<CreateApp> httpResult) {
        ((HttpApi) httpApi).loginPhone(tel, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<CreateApp>() {
                    @Override
                    protected void onResult(CreateApp createApp) {
                        httpResult.success(createApp);
                    }

                    @Override
                    protected void onError(String errorCode, String msg) {
                        httpResult.err(errorCode, msg);
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }
}
