/*
 * Uploads a local file to an OSS bucket whose endpoint, bucket and credentials come from
 * AppConfig, building a new client on each call. Both outcomes are posted to a main-looper
 * handler, so the callback and the toast run on the UI thread. Success gives the caller a URL;
 * failure only shows a toast and never calls back.
 */
package com.tm.face.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.tm.face.root.AppConfig;

/**
 * Uploads a file to the OSS bucket of the settings.
 */
public class AliUploadUtils {

    public interface UploadCallBack {
        void call(String url);
    }

    /**
     * Starts the upload of the file as face/objectName; on success the object's URL goes to
     * callBack on the main thread.
     */
    public static OSSAsyncTask get(Context context, String objectName, String filePath, UploadCallBack callBack) {
        String key = "face/" + objectName;
        String endpoint = (String) AppConfig.getConfig().get("oss_endpoint");
        String bucket = (String) AppConfig.getConfig().get("oss_bucket");
        ClientConfiguration conf = new ClientConfiguration();
        // The endpoint's authority is given to the client configuration, so the endpoint must be a
        // full URL for Uri.parse to find it.
        conf.setIpWithHeader(Uri.parse(endpoint).getAuthority());
        OSSClient oss = new OSSClient(context.getApplicationContext(), endpoint, new OSSPlainTextAKSKCredentialProvider(
                (String) AppConfig.getConfig().get("oss_key_id"), (String) AppConfig.getConfig().get("oss_key_secret")), conf);
        Handler main = new Handler(Looper.getMainLooper());
        // The returned task lets the caller cancel the upload.
        return oss.asyncPutObject(new PutObjectRequest(bucket, key, filePath), new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                main.post(() -> callBack.call(endpoint + "/" + bucket + "/" + key));
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                main.post(() -> ToastUtils.show(context, "图片上传失败，请稍后再试"));
            }
        });
    }
}
